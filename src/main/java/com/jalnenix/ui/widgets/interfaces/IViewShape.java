/*
 * Get and set pairs for a view's shape and its corner radius.
 */
package com.jalnenix.ui.widgets.interfaces;

public interface IViewShape
{
	void SetViewShapeRadius(int value);

	int GetViewShapeRadius(); 
	
	void SetViewShape(int shape);
			
	int GetViewShape();
}
