/*
 * Lays out a dialog body that stacks a title, a message, an edit box and one or two buttons, and
 * draws a fading line above and below the message. Callers fill it through the setters and read
 * the result with GetEditedText. onMeasure sizes every child and stores the shared margin and
 * whether the buttons fit side by side. onLayout then places the children from those fields and
 * the measured sizes, so it relies on a measure pass having run first. The divider gradient is
 * cached and cleared at each layout, so it is rebuilt for the current width.
 */
package com.jalnenix.ui.dialogs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zenlenix.useful.GoldenCut;
import com.jalnenix.ui.widgets.GlassButton;
import com.jalnenix.ui.widgets.ShapeViewGroupBase;
import com.jalnenix.ui.widgets.TextStyleTextView;
import com.jalnenix.ui.widgets.TitleEditTextView;
import com.jalnenix.ui.widgets.helpers.WidgetFactory;

public class SimpeEditDialogView
        extends ShapeViewGroupBase
{
    
    private TextStyleTextView TitleDisplay          = null;
    private TextStyleTextView TextDisplay           = null;
    private TitleEditTextView EditBox               = null;

    private GlassButton PosButton                   = null;
    private GlassButton NegButton                   = null;
    
    /**
     * Set by onMeasure and read by onLayout; true puts the buttons in one row, false stacks them.
     */
    private boolean     ButtonSideBySide            = true;

    /**
     * Gap between elements, derived in onMeasure from the button height and reused by onLayout.
     */
    private int         ElementMargin               = 0;
    /**
     * Cached horizontal gradient for both divider lines; null means GetDivider builds a new one on
     * the next draw.
     */
    private LinearGradient Divider                  = null;

    private Paint       P                           = new Paint();
    
    public SimpeEditDialogView( Context context, AttributeSet attrs )
    {
        super( context, attrs, 8 );
        SetupUi( context );
    }
    
    public void SetTitle( String Title ) { TitleDisplay.setText( Title ); }

    public void SetMessage( String Message ) { TextDisplay.setText( Message ); }

    public void SetCurrentText( String CurrentText ) { EditBox.setText( CurrentText ); }
    
    public void SetPosButtonText( String Text ) { PosButton.setText( Text ); }
    
    /**
     * A null text hides the button with GONE, which also drops it from the width and height
     * decisions in onMeasure; any non-null text shows it.
     */
    public void SetNegButtonText( String Text ) {
        NegButton.setText( Text );
        NegButton.setVisibility( ( Text != null ) ? View.VISIBLE : View.GONE );
    }

    public void SetPosButtonListener( OnClickListener posButtonListener ) { PosButton.setOnClickListener( posButtonListener ); }

    public void SetNegButtonListener( OnClickListener negButtonListener ) { NegButton.setOnClickListener( negButtonListener ); }
    
    public String GetEditedText() { return EditBox.getText().toString(); }
    
    @Override
    public void dispatchDraw( Canvas canvas )
    {
        // Children are drawn first, so the two divider lines go on top of them, along the top and
        // bottom edges of the message view.
        super.dispatchDraw( canvas );
        
        // Draw Divider                
        VSA.SetBorderPaint( P );
        P.setShader( GetDivider() );
        canvas.drawLine( 0, TextDisplay.getTop(), getWidth(), TextDisplay.getTop(), P );
        canvas.drawLine( 0, TextDisplay.getBottom(), getWidth(), TextDisplay.getBottom(), P );
    }

    /**
     * The gradient fades from the border color at x = 0 to fully transparent (color 0) at the
     * right edge and is clamped beyond it; it depends on getWidth(), hence the reset in onLayout.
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

        // First pass: the text views get the parent's width spec with unbounded height, and the
        // buttons are unbounded both ways, giving their natural sizes.
        TitleDisplay.measure( widthMeasureSpec, HeightSpec );
        TextDisplay.measure( widthMeasureSpec, HeightSpec );
        EditBox.measure( widthMeasureSpec, HeightSpec );
        PosButton.measure( WidthSpec, HeightSpec );
        NegButton.measure( WidthSpec, HeightSpec );

        // Get required sizes of Title display, Text display and Buttons
        int TitleHeight = TitleDisplay.getMeasuredHeight();

        int PosHeight = PosButton.getMeasuredHeight();
        int PosButtonWidth = PosButton.getMeasuredWidth();
        int NegHeight = 0;
        int NegButtonWidth = 0;
        // A hidden negative button adds nothing to the button height or width.
        if ( NegButton.getVisibility() != View.GONE )
        {
            NegHeight = NegButton.getMeasuredHeight();
            NegButtonWidth = NegButton.getMeasuredWidth();
        }
        int ButtonHeight = Math.max( PosHeight, NegHeight );
        int ButtonWidth = Math.max( PosButtonWidth, NegButtonWidth );

        // The margin is the small part GoldenCut gives for the tallest button, so spacing scales
        // with the button size.
        ElementMargin = GoldenCut.GetSmallPart( ButtonHeight );

        // Try Side-By-Side
        int ReqWidth = Math.max( TitleDisplay.getMeasuredWidth(),
                                 TextDisplay.getMeasuredWidth() ) + ElementMargin;
        // getDefaultSize returns ReqWidth only for an UNSPECIFIED spec; under AT_MOST or EXACTLY
        // the dialog takes the full spec size.
        int DefaultWidth = getDefaultSize( ReqWidth, widthMeasureSpec );

        // Reset on every pass, since an earlier measure may have switched to stacked mode.
        ButtonSideBySide = true;
        // Buttons stack when the widest one needs more than half the width, and each then spans
        // the width less one margin per side. Example: DefaultWidth 600 and margin 20 give stacked
        // buttons 560 wide.
        if ( ButtonWidth > ( DefaultWidth / 2 ) )
        {
            ButtonSideBySide = false;
            ButtonWidth = DefaultWidth - 2 * ElementMargin;
        }
        else if ( NegButton.getVisibility() != View.GONE )
        {
            // Two buttons share one row with three margins; width 600 and margin 20 make each (600
            // - 60) / 2 = 270 wide.
            ButtonWidth = ( DefaultWidth - 3 * ElementMargin ) / 2;
        }
        else
        {
            // A lone button is at least half the dialog width.
            ButtonWidth = Math.max( ButtonWidth, ( DefaultWidth / 2 ) );
        }

        int CombinedButtonHeight;

        // Two stacked buttons need two rows, each with its own margin; every other case is one row
        // plus one margin.
        if ( !ButtonSideBySide && ( NegButton.getVisibility() != View.GONE ) )
        {
            CombinedButtonHeight = 2 * ( ElementMargin + ButtonHeight );
        }
        else
        {
            CombinedButtonHeight = ButtonHeight + ElementMargin;
        }

        // Measure Text Views and Buttons
        WidthSpec = View.MeasureSpec.makeMeasureSpec( DefaultWidth, View.MeasureSpec.EXACTLY );
        // Second pass fixes every child to its final size; the title and message keep the heights
        // from the first pass but span the full dialog width.
        HeightSpec = View.MeasureSpec.makeMeasureSpec( TitleHeight, View.MeasureSpec.EXACTLY );
        TitleDisplay.measure( WidthSpec, HeightSpec );

        HeightSpec = View.MeasureSpec.makeMeasureSpec( TextDisplay.getMeasuredHeight(), View.MeasureSpec.EXACTLY );
        TextDisplay.measure( WidthSpec, HeightSpec );

        // The edit box is one margin in from each side.
        HeightSpec = View.MeasureSpec.makeMeasureSpec( EditBox.getMeasuredHeight(), View.MeasureSpec.EXACTLY );
        EditBox.measure( View.MeasureSpec.makeMeasureSpec( DefaultWidth - 2 * ElementMargin, View.MeasureSpec.EXACTLY ), HeightSpec );

        WidthSpec = View.MeasureSpec.makeMeasureSpec( ButtonWidth, View.MeasureSpec.EXACTLY );
        HeightSpec = View.MeasureSpec.makeMeasureSpec( ButtonHeight, View.MeasureSpec.EXACTLY );
        PosButton.measure( WidthSpec, HeightSpec );
        // The negative button is measured even when GONE; onLayout places it only when it is
        // visible.
        NegButton.measure( WidthSpec, HeightSpec );

        // The margins cover the gaps onLayout leaves after the title, message and edit box, plus
        // one more on top of the button block.
        int ReqHeight = TitleDisplay.getMeasuredHeight() + TextDisplay.getMeasuredHeight() + EditBox.getMeasuredHeight()
                + CombinedButtonHeight + 4 * ElementMargin;

        setMeasuredDimension( DefaultWidth, ReqHeight );
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom )
    {
        // Cleared so the next draw builds the gradient for the new width.
        Divider = null;
        
        int Width = right - left;

        // AccTop is the running top edge; each element moves it down by its height plus one
        // margin.
        int AccTop = 0;
        
        int ElementHeight = TitleDisplay.getMeasuredHeight();
        TitleDisplay.layout( 0, AccTop, Width, AccTop + ElementHeight );
        
        AccTop += ( ElementMargin + ElementHeight );

        ElementHeight = TextDisplay.getMeasuredHeight();
        // Centers the message horizontally within the dialog.
        int LeftMargin = ( Width - TextDisplay.getMeasuredWidth() ) / 2;
        TextDisplay.layout( LeftMargin, AccTop, LeftMargin + TextDisplay.getMeasuredWidth(), AccTop +
                ElementHeight );

        AccTop += ( ElementMargin + ElementHeight );
        
        ElementHeight = EditBox.getMeasuredHeight();
        EditBox.layout( ElementMargin, AccTop, ElementMargin + EditBox.getMeasuredWidth(), AccTop +
                ElementHeight );

        AccTop += ( ElementMargin + ElementHeight );
        
        if ( ButtonSideBySide )
        {
            ElementHeight = PosButton.getMeasuredHeight();
            if ( NegButton.getVisibility() != View.GONE )
            {
                // The spare width is split into three equal gaps: left, middle and right. Width
                // 600 with two 270-wide buttons gives (600 - 540) / 3 = 20, so the buttons sit at
                // 20..290 and 310..580.
                int ButtonPadding = ( Width - ( PosButton.getMeasuredWidth() + NegButton
                        .getMeasuredWidth() ) ) / 3;
                PosButton.layout( ButtonPadding, AccTop, ButtonPadding + PosButton
                        .getMeasuredWidth(), AccTop + ElementHeight );
                NegButton.layout( Width - ButtonPadding - NegButton.getMeasuredWidth(), AccTop, Width
                        - ButtonPadding, AccTop + ElementHeight );
            }
            else
            {
                // A lone button is centered horizontally.
                int ButtonPadding = ( Width - PosButton.getMeasuredWidth() )
                        / 2;
                PosButton.layout( ButtonPadding, AccTop, ButtonPadding + PosButton.getMeasuredWidth(),
                                  AccTop + ElementHeight );
            }
        }
        else
        {
            // Stacked buttons are each centered, and the negative one sits one margin below the
            // positive one.
            int ButtonPadding = (Width - PosButton.getMeasuredWidth()) / 2;
            ElementHeight = PosButton.getMeasuredHeight();
            
            PosButton.layout( ButtonPadding, AccTop, ButtonPadding + PosButton.getMeasuredWidth(),
                              AccTop + ElementHeight );

            AccTop += ( ElementMargin + ElementHeight );

            if ( NegButton.getVisibility() != View.GONE )
            {
                ButtonPadding = ( Width - NegButton.getMeasuredWidth() ) / 2;
                ElementHeight = NegButton.getMeasuredHeight();

                NegButton.layout( ButtonPadding, AccTop, ButtonPadding + NegButton.getMeasuredWidth(),
                                  AccTop + ElementHeight );
            }
        }
    }
    
    private void SetupUi( Context context )
    {
        TitleDisplay    = new TextStyleTextView( context, null );
        TextDisplay     = new TextStyleTextView( context, null );
        EditBox         = new TitleEditTextView( context, null );

        PosButton       = WidgetFactory.Instance().CreateGlassButton( context );
        NegButton       = WidgetFactory.Instance().CreateGlassButton( context );
        
        // Gives the edit box the fixed id DialogFactory.DLG_EDIT_VIEW_ID.
        EditBox.setId( DialogFactory.DLG_EDIT_VIEW_ID );
        EditBox.SetTitle("");

        // Title text is 30 sp; the message uses the large part GoldenCut gives for that size, so
        // the two sizes stay in proportion.
        int TitleTestSize = 30; 

        TitleDisplay.setTextSize( TypedValue.COMPLEX_UNIT_SP, TitleTestSize );
        TextDisplay.setTextSize( TypedValue.COMPLEX_UNIT_SP, GoldenCut.GetLargePart( TitleTestSize ));

        // Hidden until SetNegButtonText gets non-null text; the positive button starts with the
        // label OK.
        NegButton.setVisibility( View.GONE );

        PosButton.setText( "OK" );

        // Children are drawn in this order, and the dividers are drawn after all of them.
        addView( TitleDisplay );
        addView( TextDisplay );
        addView( EditBox );
        addView( PosButton );
        addView( NegButton );

        // With an app style, a drawable id of -1 means no drawable, and the style's menu color is
        // used instead; without a style the background is opaque black.
        if ( AppStyle != null )
        {
            int DrawableId = AppStyle.GetMenuBackgroundDrawable();
            if ( DrawableId != -1 ) setBackgroundResource( DrawableId );
            else setBackgroundColor( AppStyle.GetMenuBackgroundColor() );
        }
        else
        {
            setBackgroundColor( 0xFF000000 );
        }
    }
}
