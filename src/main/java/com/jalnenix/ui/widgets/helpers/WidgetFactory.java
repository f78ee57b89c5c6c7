/*
 * Eager singleton that builds a fresh widget on every call, with no caching.
 */
package com.jalnenix.ui.widgets.helpers;

import android.content.Context;
import android.widget.Button;

import com.zenlenix.interfaces.ISingleton;
import com.jalnenix.ui.widgets.GlassButton;
import com.jalnenix.ui.widgets.IconButton;
import com.jalnenix.ui.widgets.LetterPressButton;

// this is a basic selection of overridden widgets
// create as required.
public class WidgetFactory implements ISingleton {
	private static WidgetFactory theFactory = new WidgetFactory();
	
	private WidgetFactory() {	
	}
	
	public static final WidgetFactory Instance() {
		return theFactory;
	}
	
	public Button CreateButton(Context Ctxt) {
		// Plain buttons are LetterPressButton instances returned as Button.
		Button Rtn = new LetterPressButton(Ctxt);
		return Rtn;
	}
	
	public IconButton CreateIconButton(Context Ctxt) {
		// A null AttributeSet, as for a view built in code rather than inflated from XML.
		IconButton Rtn = new IconButton(Ctxt, null);
		return Rtn;
	}
	
	public GlassButton CreateGlassButton(Context Ctxt) {
		GlassButton Rtn = new GlassButton(Ctxt, null);
		return Rtn;
	}
}
