/*
 * Gets and sets a view's text color, style, size and outline color as int and float values.
 */
package com.jalnenix.ui.interfaces;

public interface ITextStylable {
	public int GetTextColor();
	public int GetTextStyle();
	public float GetTextSize();
	public int GetOutlineColor();
	
	public void SetTextColor(int TextColor);
	public void SetTextStyle(int Style);
	public void SetTextSize(float Size);
	public void SetOutlineColor(int Color);
}
