/*
 * Lays out and draws a progress dialog body: a title across the top and, below it, a rotating
 * spinner image on the left with the message to its right. The spinner and the message are each
 * centered vertically in the space under the title. onMeasure derives the shared margin and the
 * square spinner size from the title's height and clamps the text widths to fit, then onLayout
 * places the children from those sizes. A fading divider line is drawn under the title, with its
 * gradient cached until the next layout. The spinner animation starts as soon as the view is
 * built.
 */
package com.jalnenix.ui.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zenlenix.useful.GoldenCut;
import com.jalnenix.ui.widgets.ShapeViewGroupBase;
import com.jalnenix.ui.widgets.TextStyleTextView;

public class SimpeProgressDialogView
        extends ShapeViewGroupBase
{
    private TextStyleTextView TitleDisplay          = null;
    private TextStyleTextView TextDisplay           = null;
    private ImageView         SpinnerView           = null;
    
    /**
     * Set in onMeasure from the title height and used by onLayout for the spinner's left inset and
     * the message offset.
     */
    private int         ElementMargin               = 0;
    private LinearGradient Divider                  = null;
    
    private Paint       P                           = new Paint();

    /**
     * Spinner is the image shown in the rotating view.
     */
    public SimpeProgressDialogView( Context context, Drawable Spinner )
    {
        super( context, null, 8 );
        SetupUI( context, Spinner );
    }
    
    public void SetTitle( String Title ) { TitleDisplay.setText( Title ); }
    public void SetMessage( String Message ) { TextDisplay.setText( Message ); }
    
    @Override
    public void dispatchDraw( Canvas canvas )
    {
        super.dispatchDraw( canvas );

        // Draw Divider                
        VSA.SetBorderPaint( P );
        // Drawn after the children: one line along the title's bottom edge, using the cached
        // gradient.
        P.setShader( GetDivider() );
        canvas.drawLine( 0, TitleDisplay.getBottom(), getWidth(), TitleDisplay.getBottom(), P );
    }

    /**
     * Fades from the border color at the left edge to transparent (color 0) at the right; onLayout
     * clears it so it is rebuilt for the current width.
     */
    private LinearGradient GetDivider()
    {
        if ( Divider == null )
        {
            Divider = new LinearGradient( 0, 0, getWidth(), 0, VSA.GetBorderColor(), 0,
                          Shader.TileMode.CLAMP );
        }
        return Divider;
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        // Measure all child views
        int WidthSpec = View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED );
        int HeightSpec = View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED );

        // First pass gives natural sizes: the texts use the parent's width spec with unbounded
        // height, and the spinner is unbounded both ways.
        TitleDisplay.measure( widthMeasureSpec, HeightSpec );
        TextDisplay.measure( widthMeasureSpec, HeightSpec );
        SpinnerView.measure( WidthSpec, HeightSpec );

        // Get required sizes of Title display, Text display and Spinner
        int TitleHeight = TitleDisplay.getMeasuredHeight();
        
        // The margin is the small part GoldenCut gives for the title height.
        ElementMargin = GoldenCut.GetSmallPart( TitleHeight );
        
        // Try Side-By-Side
        int TitleWidth = TitleDisplay.getMeasuredWidth();
        int MessageWidth = TextDisplay.getMeasuredWidth();
        // The spinner is a square whose side is the total GoldenCut gives when the title height is
        // the large part.
        int SpinnerWidth = GoldenCut.GetTotalFromLargePart( TitleHeight );
        int ReqHeight = TitleDisplay.getMeasuredHeight() + SpinnerWidth + ( 2 * ElementMargin );
        // The width fits the wider of the title and the spinner-plus-message row, plus a margin on
        // each side.
        int ReqWidth = Math.max( TitleWidth, MessageWidth + SpinnerWidth + ElementMargin ) + (2 * ElementMargin);
        int DefaultWidth = getDefaultSize( ReqWidth, widthMeasureSpec );

        // Clamp the texts to the chosen width; the message also loses the spinner and three
        // margins. Example: width 500, margin 15 and spinner 80 leave 500 - 80 - 45 = 375 for the
        // message.
        TitleWidth = Math.min( TitleWidth, DefaultWidth - 2*ElementMargin );
        MessageWidth = Math.min( MessageWidth, DefaultWidth - SpinnerWidth - 3*ElementMargin );
        
        // Measure Text Views and Spinner
        WidthSpec = View.MeasureSpec.makeMeasureSpec( TitleWidth, View.MeasureSpec.EXACTLY );
        HeightSpec = View.MeasureSpec.makeMeasureSpec( TitleHeight, View.MeasureSpec.EXACTLY );
        TitleDisplay.measure( WidthSpec, HeightSpec );

        WidthSpec = View.MeasureSpec.makeMeasureSpec( MessageWidth, View.MeasureSpec.EXACTLY );
        // Unbounded height lets the message wrap at its clamped width; the next measure fixes it
        // to the height that wrap produced.
        HeightSpec = View.MeasureSpec.makeMeasureSpec( 0, View.MeasureSpec.UNSPECIFIED );
        TextDisplay.measure( WidthSpec, HeightSpec );

        HeightSpec = View.MeasureSpec.makeMeasureSpec( TextDisplay.getMeasuredHeight(), View.MeasureSpec.EXACTLY );

        TextDisplay.measure( WidthSpec, HeightSpec );

        // The height also fits a wrapped message taller than the spinner.
        ReqHeight = Math.max( ReqHeight, TitleHeight + TextDisplay.getMeasuredHeight() + ( 2 * ElementMargin ) );
        int DefaultHeight = getDefaultSize( ReqHeight, heightMeasureSpec );
        // The dialog never grows past ReqHeight, even when the parent offers more height.
        DefaultHeight = Math.min( DefaultHeight, ReqHeight );

        // The spinner is measured as an exact SpinnerWidth square.
        HeightSpec = View.MeasureSpec.makeMeasureSpec( SpinnerWidth, View.MeasureSpec.EXACTLY );
        WidthSpec = View.MeasureSpec.makeMeasureSpec( SpinnerWidth, View.MeasureSpec.EXACTLY );

        SpinnerView.measure( WidthSpec, HeightSpec );

        setMeasuredDimension( DefaultWidth, DefaultHeight );
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom )
    {
        Divider = null;
        
        int Width = right - left;

        int AccTop = 0;
        
        int ElementHeight = TitleDisplay.getMeasuredHeight();
        TitleDisplay.layout( 0, AccTop, Width, AccTop + ElementHeight );

        int TitleBottom = ElementHeight;

        // Space below the title, where the spinner and the message are each centered; 130 left
        // over with an 80-tall spinner gives a top margin of 25.
        int RemainingHeight = bottom - top - TitleBottom;

        // Center Spinner
        int SpinnerTopMargin = ( RemainingHeight - SpinnerView.getMeasuredHeight() ) / 2;
        
        ElementHeight = SpinnerView.getMeasuredHeight();
        
        SpinnerView.layout( ElementMargin, TitleBottom + SpinnerTopMargin, 
                            ElementMargin + SpinnerView.getMeasuredWidth(), 
                            TitleBottom + SpinnerTopMargin + ElementHeight );

        // The message starts one margin to the right of the spinner, which itself sits one margin
        // from the left edge.
        int MessageLeft = 2*ElementMargin + SpinnerView.getMeasuredWidth();
        
        // Center Text View
        int MessageTopMargin = ( RemainingHeight - TextDisplay.getMeasuredHeight() ) / 2;
        
        ElementHeight = TextDisplay.getMeasuredHeight();
        
        TextDisplay.layout( MessageLeft, TitleBottom + MessageTopMargin,
                            MessageLeft + TextDisplay.getMeasuredWidth(),
                            TitleBottom + MessageTopMargin + ElementHeight );

    }

    private void SetupUI( Context context, Drawable Spinner )
    {
        TitleDisplay    = new TextStyleTextView( context, null );
        TextDisplay     = new TextStyleTextView( context, null );
        SpinnerView     = new ImageView( context, null );
        
        SpinnerView.setImageDrawable( Spinner );

        // One full turn about the image center every 900 ms at constant speed, repeating forever;
        // fillAfter keeps the last rotation applied.
        final RotateAnimation SpinnerAnim = new RotateAnimation( 0, 360, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
        SpinnerAnim.setInterpolator( new LinearInterpolator() );
        SpinnerAnim.setDuration( 900 );
        SpinnerAnim.setRepeatCount( Animation.INFINITE );
        SpinnerAnim.setFillAfter( true );

        // The animation starts here, while the view is still being built.
        SpinnerView.startAnimation( SpinnerAnim );

        int TitleTestSize = 30;

        TitleDisplay.setTextSize( TypedValue.COMPLEX_UNIT_SP, TitleTestSize );
        TextDisplay.setTextSize( TypedValue.COMPLEX_UNIT_SP, GoldenCut.GetLargePart( TitleTestSize ));

        addView(TitleDisplay);
        addView(TextDisplay);
        addView( SpinnerView );

        if ( AppStyle != null )
        {
            int DrawableId = AppStyle.GetMenuBackgroundDrawable();
            if (DrawableId != -1) setBackgroundResource( DrawableId );
            else setBackgroundColor( AppStyle.GetMenuBackgroundColor() );
        }
        else
        {
            setBackgroundColor( 0xFF000000 );
        }
    }
}
