/*
 * Holds one process-wide style object that forwards every style getter and setter to an
 * ApplicationStyleAdapter built from the application context, and caches one shared background
 * bitmap. Create must run before Instance, because Instance only returns the stored object and
 * gives null until then. GetBackground decodes the bitmap named by the adapter's application
 * background id on its first call and hands out that same drawable afterwards. UnbindDrawables
 * detaches that drawable's callback without dropping it.
 */
package com.jalnenix.style;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.zenlenix.interfaces.ISingleton;
import com.jalnenix.ui.widgets.interfaces.ApplicationStyleAdapter;
import com.jalnenix.ui.widgets.interfaces.IApplicationStylable;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyle;

public class ApplicationStyle implements ISingleton, IApplicationStyle {

    /**
     * Guards only the creation in Create; Instance reads the field without it.
     */
    private static final Object Lock = new Object();
    private static ApplicationStyle theApplicationStyle = null;
    /**
     * Shared background built by the first GetBackground call; it is static, so it outlives any
     * view that drew it.
     */
    private static BitmapDrawable Bkg = null;
    /**
     * Resources of the application context, set by the constructor and used both to decode and to
     * wrap Bkg.
     */
    private static Resources Res = null;
    /**
     * Receiver of every IApplicationStyle call below; each override passes its arguments and
     * result through unchanged.
     */
    private ApplicationStyleAdapter AppStyle = null;

    /**
     * Both the adapter and Res take the application context rather than Ctxt itself, so an
     * Activity passed in here is not what the singleton keeps.
     */
    private ApplicationStyle(Context Ctxt) {
        AppStyle = new ApplicationStyleAdapter(Ctxt.getApplicationContext());
        Res = Ctxt.getApplicationContext().getResources();
    }

    /**
     * Only the first call builds the object; later calls, even with another Context, leave it and
     * its Res unchanged.
     */
    public static void Create(Context Ctxt) {
        synchronized (Lock) {
            if (theApplicationStyle == null) {
                theApplicationStyle = new ApplicationStyle(Ctxt);
            }
        }
    }

    /**
     * Returns null until Create has run once.
     */
    public static final ApplicationStyle Instance() {
        return theApplicationStyle;
    }

    /**
     * Clears the drawable's callback so it no longer refers to the view it was drawn in; Bkg stays
     * cached and the next GetBackground returns it again.
     */
    public final void UnbindDrawables() {
        if (Bkg != null) {
            Bkg.setCallback(null);
        }
    }

    /**
     * Width and Height only count on the first call, when the bitmap is decoded and its bounds
     * set; e.g. GetBackground(480, 800) then GetBackground(720, 1280) returns the drawable still
     * bounded to 480 by 800. A later SetApplicationBackgroundDrawable does not rebuild it either.
     */
    public final BitmapDrawable GetBackground(int Width, int Height) {
        if (Bkg == null) {
            Bkg = new BitmapDrawable(Res, BitmapFactory.decodeResource(Res, AppStyle.GetApplicationBackgroundDrawable()));
            Bkg.setBounds(0, 0, Width, Height);
        }
        return Bkg;
    }

    /**
     * The update-block pair and Subscribe/UnSubscribe go straight to the adapter, so any batching
     * or notification is the adapter's behaviour.
     */
    @Override
    public void StartUpdateBlock() {
        AppStyle.StartUpdateBlock();
    }

    @Override
    public void EndUpdateBlock() {
        AppStyle.EndUpdateBlock();
    }

    @Override
    public void Subscribe(IApplicationStylable S) {
        AppStyle.Subscribe(S);
    }

    @Override
    public void UnSubscribe(IApplicationStylable S) {
        AppStyle.UnSubscribe(S);
    }

    @Override
    public int GetViewShape() {
        return AppStyle.GetViewShape();
    }

    @Override
    public void SetViewShape(int Shape) {
        AppStyle.SetViewShape(Shape);
    }

    @Override
    public int GetViewStyle() {
        return AppStyle.GetViewStyle();
    }

    @Override
    public void SetViewStyle(int Style) {
        AppStyle.SetViewStyle(Style);
    }

    @Override
    public int GetTextStyle() {
        return AppStyle.GetTextStyle();
    }

    @Override
    public void SetTextStyle(int TextStyle) {
        AppStyle.SetTextStyle(TextStyle);
    }

    @Override
    public int GetTextColor() {
        return AppStyle.GetTextColor();
    }

    @Override
    public void SetTextColor(int Color) {
        AppStyle.SetTextColor(Color);
    }

    @Override
    public int GetOutlineColor() {
        return AppStyle.GetOutlineColor();
    }

    @Override
    public void SetOutlineColor(int Color) {
        AppStyle.SetOutlineColor(Color);
    }

    @Override
    public int GetStrokeWidth() {
        return AppStyle.GetStrokeWidth();
    }

    @Override
    public void SetStrokeWidth(int StrokeWidth) {
        AppStyle.SetStrokeWidth(StrokeWidth);
    }

    @Override
    public int GetViewShapeRadius() {
        return AppStyle.GetViewShapeRadius();
    }

    @Override
    public void SetViewShapeRadius(int Radius) {
        AppStyle.SetViewShapeRadius(Radius);
    }

    @Override
    public void SetButtonTextSize(int ButtonTextSize) {
        AppStyle.SetButtonTextSize(ButtonTextSize);
    }

    @Override
    public int GetButtonTextSize() {
        return AppStyle.GetButtonTextSize();
    }

    @Override
    public void SetMenuBackgroundColor(int Color) {
        AppStyle.SetMenuBackgroundColor(Color);
    }

    @Override
    public int GetMenuBackgroundColor() {
        return AppStyle.GetMenuBackgroundColor();
    }

    @Override
    public void SetMenuBackgroundDrawable(int DrawableId) {
        AppStyle.SetMenuBackgroundDrawable(DrawableId);
    }

    @Override
    public int GetMenuBackgroundDrawable() {
        return AppStyle.GetMenuBackgroundDrawable();
    }

    @Override
    public void SetDialogBackgroundColor(int Color) {
        AppStyle.SetDialogBackgroundColor(Color);
    }

    @Override
    public int GetDialogBackgroundColor() {
        return AppStyle.GetDialogBackgroundColor();
    }

    @Override
    public void SetDialogBackgroundDrawable(int DrawableId) {
        AppStyle.SetDialogBackgroundDrawable(DrawableId);
    }

    @Override
    public int GetDialogBackgroundDrawable() {
        return AppStyle.GetDialogBackgroundDrawable();
    }

    @Override
    public void SetApplicationBackgroundDrawable(int DrawableId) {
        AppStyle.SetApplicationBackgroundDrawable(DrawableId);
    }

    @Override
    public int GetApplicationBackgroundDrawable() {
        return AppStyle.GetApplicationBackgroundDrawable();
    }

    @Override
    public int GetDefaultItemMargin() {
        return AppStyle.GetDefaultItemMargin();
    }

    @Override
    public int GetTitleTextStyle() {
        return AppStyle.GetTitleTextStyle();
    }

    @Override
    public void SetTitleTextStyle(int TextStyle) {
        AppStyle.SetTitleTextStyle(TextStyle);
    }

    @Override
    public int GetTitleTextColor() {
        return AppStyle.GetTitleTextColor();
    }

    @Override
    public void SetTitleTextColor(int Color) {
        AppStyle.SetTitleTextColor(Color);
    }

    @Override
    public int GetTitleOutlineColor() {
        return AppStyle.GetTitleOutlineColor();
    }

    @Override
    public void SetTitleOutlineColor(int Color) {
        AppStyle.SetTitleOutlineColor(Color);
    }
}
