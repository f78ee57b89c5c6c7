/*
 * Getters and setters for dialog and menu backgrounds, each as a color value and as a drawable
 * value.
 */
package com.jalnenix.ui.widgets.interfaces;

public interface IMenuAndDialogStyle 
{
 int GetDialogBackgroundColor();

 void SetDialogBackgroundColor(int value);

 int GetDialogBackgroundDrawable();

 void SetDialogBackgroundDrawable(int value);

 int GetMenuBackgroundColor();

 void SetMenuBackgroundColor(int value);

 int GetMenuBackgroundDrawable();

 void SetMenuBackgroundDrawable(int value);
}
