package com.veltetra.gauge;

/**
 * Manages persistent color settings.
 */
class StyleColor
{
    /**
     * When Gradient is false, only Color1 is used for drawing.
     */
    private boolean Gradient = false;
    private int Color1 = 0;
    private int Color2 = 0;
    
    /** Creates a two color settings based StyleColor */
    public StyleColor(int Col1, int Col2, boolean _Gradient)
    {
        Set(Col1, Col2, _Gradient);
    }

    /** Copies A to this */
    public StyleColor(StyleColor A)
    {
        // Copies the fields one by one, so later Set calls on either object do not affect the
        // other.
        Gradient = A.Gradient;
        Color1 = A.Color1;
        Color2 = A.Color2;
    }

    /** 
     * Sets color and color mode
     *
     * @param Col1 Color 1
     * @param Col2 Color 2 (if gradient)
     * @param Grad TRUE if you want color gradient
     */
    public void Set(int Col1, int Col2, boolean Grad)
    {
        // The second colour is kept even when the gradient is off, so turning the gradient back on
        // can use it again.
        Gradient = Grad;
        Color1 = Col1;
        Color2 = Col2;
    }
    
    public boolean IsGradient()
    {
        return Gradient;
    }
    
    public int GetColor1()
    {
        return Color1;
    }
    
    public int GetColor2()
    {
        return Color2;
    }
}
