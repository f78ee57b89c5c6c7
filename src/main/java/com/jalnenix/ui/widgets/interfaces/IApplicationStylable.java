/*
 * Contract for widgets that take an application style and hear of its changes.
 */
package com.jalnenix.ui.widgets.interfaces;

public interface IApplicationStylable {
	public void SetApplicationStyle(IApplicationStyle AppStyle);
	public void SetApplicationStyle(IApplicationStyleProvider StyleProvider);
	public void OnAppstyleChanged();
}
