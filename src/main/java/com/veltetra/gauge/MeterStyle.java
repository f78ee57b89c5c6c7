package com.veltetra.gauge;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.zenlenix.clerks.StringClerk;
import com.veltetra.R;

import junit.framework.Assert;

/**
 * Manages persistent and common settings and methods for all instruments.
 *
 * This class manages:
 * - generic color settings of instruments
 * - text sizes and styles for meters
 * - text sizes and styles for  charts
 */
public class MeterStyle
{
    /**
     * Created eagerly when the class loads, so the NoDataText string lookup runs then.
     */
    private static MeterStyle theMeterStyle = new MeterStyle();

    /** No pictures as frame. Look alike a modern minimalistic digital meter.*/
    static public final int CIRCLE_STYLE1 = 0;

    /** Second style of circular gauge frames */
    static public final int CIRCLE_STYLE2 = 1;

    /** Picture based meter frames */
    static public final int CIRCLE_STYLE3 = 2;

    /** Last style of circular gauge frames */
    static public final int CIRCLE_STYLE_LAST = 3;
    
    /** The selected style for meters with cicular frames */
    public int CircularFrameStyle = CIRCLE_STYLE3;

    
    /**
     * A gradient is on by default; the single-colour setter switches it off but keeps the second
     * colour.
     */
    private StyleColor BackgroundColor = new StyleColor(Color.argb(255, 4, 162, 34),
                                                        Color.BLACK, true);
    private StyleColor ScaleTextColor = new StyleColor(Color.WHITE, Color.BLACK, false);
    
    private float TitleTextSize = -1;
    private float ScaleTextSize = -1;
    private float ValueTextSize = -1;

    static final public int BKG_LINEAR_GRADIENT = 0;
    static final public int BKG_RADIAL_GRADIENT = 1;
    static final public int BKG_LAST_GRADIENT = 2;

    private int BackgroundGradient = BKG_LINEAR_GRADIENT;
    
    
    public int TitleTextColor = Color.WHITE;
    public int ScaleBackgroundColor = Color.GRAY;
    public int NoDataTextColor = Color.WHITE;
    /** Only default color, you can change any time */
    public int ChartLineColor = Color.LTGRAY;
    /** Only default color, you can change any time */
    public int ChartRefLineColor = Color.YELLOW;
    /** default background color for chart frames */
    public int WindowBackgroundColor = Color.CYAN;

    public final String NoDataText = StringClerk.Instance().GetString(R.string.str_NO_DATA);
    
    /**
     * Returns the singleton instance
     */
    static public final MeterStyle GetInstance()
    {
        return theMeterStyle;
    }

    public void SetCircularGaugeFrameStyle(int Style)
    {
        // Out-of-range styles are silently ignored; CIRCLE_STYLE_LAST itself is not a valid style.
        if( Style>=0 && Style<CIRCLE_STYLE_LAST )
        {
            CircularFrameStyle = Style;
        }
    }
    
    public int GetCircularGaugeFrameStyle()
    {
        return CircularFrameStyle;
    }
    
    /**
     * Changes the background color of the gauges.
     * Gradient will not be used.
     */
    public void SetBackgoundColor(int Color)
    {
        BackgroundColor.Set(Color, BackgroundColor.GetColor2(), false);
    }
    
    /**
     * Changes the background color of the gauges.
     * Gradient will be used.
     */
    public void SetBackgoundColor(int Color1, int Color2)
    {
        BackgroundColor.Set(Color1, Color2, true);
    }

    /**
     * Changes the scale text color.
     * Gradient will not be used.
     */
    public void SetScaleTextColor(int Color)
    {
        ScaleTextColor.Set(Color, ScaleTextColor.GetColor2(), false);
    }

    /**
     * Changes the scale text color.
     * Gradient will be used.
     */
    public void SetScaleTextColor(int Color1, int Color2)
    {
        ScaleTextColor.Set(Color1, Color2, true);
    }

    /** Returns constant background color based on selected background setting */
    public StyleColor GetBackgoundColor()
    {
        return BackgroundColor;
    }
    
    /**
     * Sets the right color according parameters to paint P. 
     */
    public void SetUpBackground(Paint P, int Width, int Height)
    {
        P.setStyle(Paint.Style.FILL);
        SetupColor(P, Width, Height, GetBackgoundColor(), false);
    }

    /**
     * Sets the right color according parameters to paint P. 
     */
    public void SetUpScaleText(Paint P, float TextSize, int Width, int Height)
    {
        P.setTextSize(TextSize);
        P.setStyle(Paint.Style.STROKE);
        SetupColor(P, Width, Height, ScaleTextColor, true);
        P.setSubpixelText(true);
        // The shader set by SetupColor stays on the paint, so later users of the same paint must
        // clear it.
        P.setTypeface(GetScaleTypeface());
    }

    /**
     * Sets the right text size, color and style to paint P. 
     */
    public void SetUpTitleText(Paint P, float TextSize)
    {
        P.setTextSize(TextSize);
        P.setStyle(Paint.Style.STROKE);
        P.setColor(TitleTextColor);
        P.setShader(null);
        P.setSubpixelText(true);
        P.setTypeface(GetTitleTypeface());
        P.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Sets the right text size, color and style to paint P including the size.
     */
    public void SetUpNoDataText(Paint P, Rect R)
    {
        SetUpTextSize(NoDataText, P, R);
    }

    /**
     * Sets the right text size, color and style to paint P including the size.
     */
    public void SetUpTextSize(String Text, Paint P, Rect R)
    {
        // Size is measured with title settings and then overwritten, so the colour and fill set
        // below apply to drawing only.
        P.setTextSize(GetTextSize(Text, P, R));
        P.setStyle(Paint.Style.FILL);
        P.setColor(NoDataTextColor);
        P.setShader(null);
        P.setSubpixelText(true);
        P.setTypeface(GetTitleTypeface());
        P.setTextAlign(Paint.Align.LEFT);
    }
    
    /**
     * Sets the right text size, color and style to paint P. 
     */
    public void SetUpValueText(Paint P, float TextSize)
    {
        P.setTextSize(TextSize);
        P.setStyle(Paint.Style.STROKE);
        P.setColor(TitleTextColor);
        P.setShader(null);
        P.setSubpixelText(true);
        P.setTypeface(GetTitleTypeface());
        P.setTextAlign(Paint.Align.CENTER);
    }

    /** Returns the cached title text size value. -1 if not calculated yet */
    public float GetTitleTextSize()
    {
        return TitleTextSize;
    }
    
    /** Returns the cached scale text size value. -1 if not calculated yet */
    public float GetScaleTextSize()
    {
        return ScaleTextSize;
    }
    
    public void SetTitleTextSize(float Size)
    {
        TitleTextSize = Size;
    }
    
    public void SetScaleTextSize(float Size)
    {
        ScaleTextSize = Size;
    }

    /**
     * Calculates the proper text size for titles according to supplied gauge rect and paint object.
     * Caches the result.
     *
     * NOTE: Title height is calculated linked to gauge geometry. Title width is not taken into account!
     */
    public float GetTitleTextSize(Paint P, Rect R)
    {
        // Size 10 is only a starting value; the paint must carry the title typeface before
        // measuring.
        SetUpTitleText(P, 10);
        // Title height is a fifteenth of the gauge height; a gauge under 15 px gives 0 and fails
        // the assertion.
        SetTitleTextSize(CalcClosestTextSize(P, R.height()/15));
        return GetTitleTextSize();
    }

    /**
     * Calculates the proper text size for scales according to supplied gauge rect and paint object.
     * Caches the result.
     *
     *
     * NOTE: Scale text height is calculated linked to gauge geometry. Title width is not taken into account!
     */
    public float GetScaleTextSize(Paint P, Rect R)
    {
        SetUpScaleText(P, 10, 0, 0);
        // Scale text is a twentieth of the gauge height; a height under 20 px fails the assertion.
        SetScaleTextSize(CalcClosestTextSize(P, R.height()/20));
        return GetScaleTextSize();
    }

    /**
     * Calculated smallest text size that fits in the given text height.
     * It assumes constant text height for single character text!
     *
     * NOTE: Configure paint before calling this method.
     *
     * @param P Paint object to have font related parameters
     * @param MaxHeight Maximal height of the text under paint configuration
     * @return Closest text size to MaxHeight
     */
    public float CalcClosestTextSize(Paint P, int MaxHeight)
    {
        // A bound of zero or less would let the measuring loops give a meaningless size.
        Assert.assertTrue(MaxHeight>0);

        float TextSize = 2;

        // text reference is important to use for the correct height
        final String S = "W";
        
        Rect R = new Rect();
        
        // The size is doubled until "W" is at least MaxHeight, then lowered one step at a time
        // until it fits, e.g. target 30 may go 4, 8, 16, 32, then down.
        while( R.height()<MaxHeight )
        {
            TextSize = TextSize*2;
            P.setTextSize(TextSize);
            P.getTextBounds(S, 0, S.length(), R);
        }

        while( R.height()>MaxHeight )
        {
            TextSize = TextSize-1;
            P.setTextSize(TextSize);
            P.getTextBounds(S, 0, S.length(), R);
        }

        return TextSize;
    }

    /** Sets up the color based on settings */
    private void SetupColor(Paint P, int Width, int Height, StyleColor Col, boolean InverseGradient)
    {
        // Gradients are only built for a non-zero area; otherwise the plain first colour is used.
        if( Col.IsGradient() && ((Width*Height)>0) )
        {
            switch(BackgroundGradient)
            {
                case BKG_LINEAR_GRADIENT:
                {
                    // linear
                    LinearGradient Gradient = new LinearGradient(0, 0, Width, Height,
                                                                 Col.GetColor2(), Col.GetColor1(), Shader.TileMode.CLAMP);
                    P.setShader(Gradient);
                }
                break;
                case BKG_RADIAL_GRADIENT:
                {
                    float GradCenterX = InverseGradient?0:Width;
                    // Inverse places the radial centre above the top-left corner instead of below
                    // the right edge, reversing the shading on scale text.
                    float GradCenterY = InverseGradient?(-Height/3.0f):(Height*4)/3.0f;
                    RadialGradient Gradient = new RadialGradient(GradCenterX, GradCenterY, Width*2, Col.GetColor1(), Col.GetColor2(), Shader.TileMode.CLAMP);
                    P.setShader(Gradient);
                }
                break;
                default:
                    // invalid type of gradient
                    throw new IllegalArgumentException();
            }
        }
        else
        {
            P.setShader(null);
            P.setColor(Col.GetColor1());
        }
    }
    
    private Typeface GetScaleTypeface()
    {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    private Typeface GetTitleTypeface()
    {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    
    /**
     * Calculated biggest text size that fits on given rect with given text.
     *
     * NOTE: Configure paint before calling this method.
     *
     * @param Text The text to calculate the size for
     * @param P Paint object to have font related parameters
     * @param R Reactangle the text needs to fit
     * @return Calculated optimal text size
     */
    private float GetTextSize(String Text, Paint P, Rect R)
    {
        SetUpTitleText(P, 10);
        
        // The text may take up to 80% of the width; a rect narrower than 2 px fails the assertion.
        int MaxWidth = 4*R.width()/5;
        
        Assert.assertTrue(MaxWidth>0);

        float TextSize = 2;

        Rect TextR = new Rect();
        
        while( TextR.width()<MaxWidth )
        {
            TextSize = TextSize*2;
            P.setTextSize(TextSize);
            P.getTextBounds(Text, 0, Text.length(), TextR);
        }

        while( TextR.width()>MaxWidth )
        {
            TextSize = TextSize-1;
            P.setTextSize(TextSize);
            P.getTextBounds(Text, 0, Text.length(), TextR);
        }

        return TextSize;
    }
}
