/*
 * Composes a titled list: a TextStyleTextView header above a ListView, both built from the same
 * attributes, inside a shape kept by a ViewShapeAdapter. onMeasure gives the header its natural
 * height and the list what is left, and onLayout stacks them. dispatchDraw draws the shape, clips
 * to its path, shades the header band and then draws the children inside the clip. When the
 * context provides an application style, the view subscribes, restyles the shape and header on
 * each change, and unsubscribes when detached. Listener and adapter methods forward to the
 * ListView.
 */
package com.jalnenix.ui.widgets;

import com.jalnenix.ui.effects.WidgetShapeFactory;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenlenix.interfaces.IContextClerk;
import com.jalnenix.ui.widgets.helpers.ApplicationStylableHelper;
import com.jalnenix.ui.widgets.interfaces.IApplicationStylable;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyle;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyleProvider;
import com.jalnenix.ui.widgets.interfaces.IViewShape;
import com.jalnenix.ui.widgets.interfaces.ViewShapeAdapter;

public class TitleListView extends LinearLayout implements IViewShape, IContextClerk, IApplicationStylable
{
	/**
	 * Paint for the band behind the title. 0x80000000 is translucent black.
	 */
	private Paint TitleBkgPaint = new Paint();
	
	protected ViewShapeAdapter VSA = null;
	private TextStyleTextView Title = null;
	private ListView LV = null;
	
	// The application style
	private IApplicationStyle AppStyle = null;

	public TitleListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		VSA = new ViewShapeAdapter(this);
		// This shape and a stroke width of 4 are the defaults until an application style replaces
		// them.
		VSA.SetViewShape(WidgetShapeFactory.SHAPE_ROUND_CORNER_CHAMFER);
		// VSA is created first because every shape call and OnAppstyleChanged go through it.
		VSA.SetStrokeWidth(4);
		
		Title = new TextStyleTextView(context, attrs);
		Title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		LV = new ListView(context, attrs);
		LV.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// A transparent cache colour hint keeps the list's background from covering the shape.
		LV.setCacheColorHint(Color.argb(0, 0, 0, 0));
		
		addView(Title);
		addView(LV);
		
		TitleBkgPaint.setColor(0x80000000);
		
		if (context instanceof IApplicationStyleProvider)
			SetApplicationStyle((IApplicationStyleProvider)context);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Unsubscribing stops the style from calling this view. The list's item click listener is
		// cleared while LV is still set, and only then are the references dropped.
		if (AppStyle != null)
		{
			AppStyle.UnSubscribe(this);
			AppStyle = null;
		}
		
		setOnItemClickListener(null);
		
		TitleBkgPaint = null;
		VSA = null;
		Title = null;
		LV = null;
		AppStyle = null;
	}
	
	@Override
	public void SetApplicationStyle(IApplicationStyleProvider Provider)
	{
		SetApplicationStyle(Provider.GetApplicationStyle());
	}

	@Override
	public void SetApplicationStyle(IApplicationStyle AppStyle_)
	{
		// A style set before this one stops calling this view.
		if (AppStyle != null) AppStyle.UnSubscribe(this);
		AppStyle = AppStyle_;
		AppStyle.Subscribe(this);
		OnAppstyleChanged();
	}
	
	@Override
	public void OnAppstyleChanged() 
	{
		// After the style is copied into VSA and the title, the current size is passed to VSA
		// again, the same call that onSizeChanged makes, and then a redraw is posted.
		ApplicationStylableHelper.SetStyleFromApplication(VSA, AppStyle);
		ApplicationStylableHelper.SetTitleStyleFromApplication(Title, AppStyle);
		VSA.OnSizeChanged(getWidth(), getHeight());
		this.postInvalidate();
	}	
	
	@Override
	public void SetViewShape(int Shape) 
	{
		VSA.SetViewShape(Shape);
	}

	@Override
	public int GetViewShape() 
	{
		return VSA.GetViewShape();
	}

	@Override
	public void SetViewShapeRadius(int Radius) 
	{
		VSA.SetViewShapeRadius(Radius);
	}

	@Override
	public int GetViewShapeRadius() 
	{
		return VSA.GetViewShapeRadius();
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener listener)
	{
		// Clicks are set on the list, not on this layout.
		LV.setOnClickListener(listener);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		LV.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener)
	{
		LV.setOnItemLongClickListener(listener);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener)
	{
		LV.setOnItemSelectedListener(listener);
	}
	
	public void DisableClickHighlight()
	{
		// Disable the highlight set on the listview when selecting items ...
		LV.setSelector(new StateListDrawable ());
	}
	
	/**
	 * This override does not call the superclass. The children are already added in the
	 * constructor.
	 */
	@Override
	protected void onFinishInflate()
	{
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The title is measured with an unspecified height. The list gets what remains of the
		// parent's height in the parent's mode; for example, an exact 400 with a title 48 high
		// gives the list an exact 352.
		int RemainingHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		int WidthSpec = widthMeasureSpec;
		int HeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		
		Title.measure(WidthSpec, HeightSpec);
		
		RemainingHeight -= Title.getMeasuredHeight();
		
		WidthSpec = widthMeasureSpec;
		HeightSpec = MeasureSpec.makeMeasureSpec(RemainingHeight, MeasureSpec.getMode(heightMeasureSpec));
		
		LV.measure(WidthSpec, HeightSpec);
				
		int W = Math.max(Title.getMeasuredWidth(), LV.getMeasuredWidth());
		// The height is at least the parent's spec size, even when the children need less.
		int H = Math.max(Title.getMeasuredHeight() + LV.getMeasuredHeight(), MeasureSpec.getSize(heightMeasureSpec));
		
		setMeasuredDimension(W, H);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		VSA.OnSizeChanged(w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int W = r - l;
		int H = b - t;
		
		int TitleHeight = Title.getMeasuredHeight();
		
		MarginLayoutParams Tlp = (MarginLayoutParams) Title.getLayoutParams();
		MarginLayoutParams LVlp = (MarginLayoutParams) LV.getLayoutParams();
		
		// The title is shifted right by the x of VSA's top chamfer margin plus its left margin,
		// and the list starts at the title's height. Both end at the full width.
		Point ShapeMargins = VSA.GetChamferMarginTop();
		Title.layout(ShapeMargins.x + Tlp.leftMargin, Tlp.topMargin, W, TitleHeight);
		LV.layout(LVlp.leftMargin, TitleHeight, W, H);
	}
    
	@Override
	public void dispatchDraw(Canvas canvas) 
	{
		// The shape is drawn first, then the canvas is clipped to its path so the title band and
		// the children stay inside it. The restore in finally undoes the clip.
		canvas.save();
		try
		{
			VSA.DrawShape(canvas);
			Path ShapeClipPath = VSA.GetCurrentPathClip();
			canvas.clipPath(ShapeClipPath);
			// The band starts 3 pixels below the top and ends at the title's bottom.
			canvas.drawRect(0, 3, getWidth(), Title.getBottom(), TitleBkgPaint);
			
			super.dispatchDraw(canvas); 
		}
		finally
		{
			canvas.restore();
		}
	}

	public void setAdapter(ArrayAdapter<String> adapter) 
	{
		LV.setAdapter(adapter);
	}

	public void setAdapter(ListAdapter adapter) 
	{
		LV.setAdapter(adapter);
	}

	public Adapter getAdapter() 
	{
		return LV.getAdapter();
	}

	public void setTitle(String string) 
	{
		Title.setText(string);
	}

}
