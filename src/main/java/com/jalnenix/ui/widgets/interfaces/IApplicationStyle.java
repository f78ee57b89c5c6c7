/*
 * Declares the application-wide style contract: it merges view shape and menu and dialog settings
 * with getters and setters for colors, text styles, stroke width and sizes. It also lets
 * IApplicationStylable objects be registered.
 */
package com.jalnenix.ui.widgets.interfaces;

public interface IApplicationStyle extends IViewShape , IMenuAndDialogStyle 
{
 void StartUpdateBlock();
 
 void EndUpdateBlock();
 
 void SetApplicationBackgroundDrawable( int ResId );
 
 int GetApplicationBackgroundDrawable();
 
 void SetViewStyle( int value);

 int GetViewStyle();

 int GetOutlineColor();

 void SetOutlineColor(int value);

 int GetTitleTextStyle();

 void SetTitleTextStyle( int Style );

 int GetDefaultItemMargin();

 int GetStrokeWidth();

 void SetStrokeWidth(int value);

 int GetTextStyle();

 void SetTextStyle(int value);

 int GetTextColor();

 void SetTextColor(int value );

 int GetTitleTextColor();

 void SetTitleTextColor(int value);


 int GetButtonTextSize();

 void SetButtonTextSize(int value );

 int GetTitleOutlineColor();

 void SetTitleOutlineColor(int value);
 
 
 /**
  * Subscribe pairs with UnSubscribe, which takes the same stylable type to remove it.
  */
 void Subscribe(IApplicationStylable Stylable);
 
 void UnSubscribe(IApplicationStylable Stylable);

}
