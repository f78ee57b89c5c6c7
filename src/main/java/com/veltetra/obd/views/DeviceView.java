/*
 * Builds a section that stacks two titled lists above a search button and sizes all three itself.
 * The constructor creates the children through SetUpUI, so the getters return them from then on.
 * onMeasure splits the height left after the button between the two lists, and onLayout places
 * them top to bottom in that order, with margins between rows.
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;

import com.zenlenix.clerks.StringClerk;
import com.zenlenix.useful.GoldenCut;
import com.veltetra.R;
import com.veltetra.ui.elements.BaseView;
import com.jalnenix.style.ApplicationStyle;
import com.jalnenix.ui.widgets.TitleListView;
import com.jalnenix.ui.widgets.helpers.WidgetFactory;

public class DeviceView extends BaseView
{
    private TitleListView Paired = null;
    private TitleListView UnPaired = null;
    private Button SearchBtn = null;
    public DeviceView(Context context)
    {
        super(context);
        SetUpUI();
    }
    /**
     * These expose the child widgets; this class sets no adapter on the lists and no click
     * listener on the button.
     */
    public TitleListView  GetPairedList()
    {
        return Paired;
    }
    public TitleListView GetUnPairedList()
    {
        return UnPaired;
    }
    public Button GetButton()
    {
        return SearchBtn;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        Paired = null;
        UnPaired = null;
        SearchBtn = null;
        SearchBtn = null;
    }
    public void SetUpUI()
    {
        StringClerk SC = StringClerk.Instance();
        Paired = new TitleListView(getContext(), null);
        UnPaired = new TitleListView(getContext(), null);
        SearchBtn = WidgetFactory.Instance().CreateGlassButton(getContext());
        SearchBtn.setText(SC.GetString(R.string.Button_scan));
        SearchBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        Paired.setTitle(SC.GetString(R.string.Title_connected_devices));
        UnPaired.setTitle(SC.GetString(R.string.Title_new_devices));
        SearchBtn.setText(SC.GetString(R.string.Button_scan));


        addView(Paired);
        addView(UnPaired);
        addView(SearchBtn);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int W = MeasureSpec.getSize(widthMeasureSpec);
        int H = MeasureSpec.getSize(heightMeasureSpec);
        int UnspecifiedSpecs = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int Margin = ApplicationStyle.Instance().GetDefaultItemMargin();
        // A first pass with no limits gives each child its natural size; only the button's natural
        // height and width are used afterwards.
        Paired.measure(UnspecifiedSpecs, UnspecifiedSpecs);
        UnPaired.measure(UnspecifiedSpecs, UnspecifiedSpecs);
        SearchBtn.measure(UnspecifiedSpecs, UnspecifiedSpecs);

        // This is the height left for the lists after the button and three margins: H 800, button
        // 60 and margin 10 give 800 - 60 - 30 = 710, which GoldenCut splits with the larger share
        // to the paired list.
        int RemainingHeight = H - SearchBtn.getMeasuredHeight() - (Margin * 3);
        int PairedHeight = GoldenCut.GetLargePart(RemainingHeight);
        int UnPairedHeight = GoldenCut.GetSmallPart(RemainingHeight);

        int HeightSpecs = MeasureSpec.makeMeasureSpec(PairedHeight, MeasureSpec.EXACTLY);
        int WidthSpecs = MeasureSpec.makeMeasureSpec(W, MeasureSpec.AT_MOST);
        Paired.measure(WidthSpecs,HeightSpecs);
        HeightSpecs = MeasureSpec.makeMeasureSpec(UnPairedHeight, MeasureSpec.EXACTLY );
        UnPaired.measure(WidthSpecs, HeightSpecs);

        HeightSpecs = MeasureSpec.makeMeasureSpec(SearchBtn.getMeasuredHeight(), MeasureSpec.EXACTLY);
        // The button keeps its natural height and may be at most its natural width less two
        // margins, matching the inset it gets in onLayout.
        WidthSpecs = MeasureSpec.makeMeasureSpec(SearchBtn.getMeasuredWidth() - (2 * Margin), MeasureSpec.AT_MOST);
        SearchBtn.measure(WidthSpecs, HeightSpecs);

        int TotW = Paired.getMeasuredWidth();
        int TotH = Paired.getMeasuredHeight() + UnPaired.getMeasuredHeight() + SearchBtn.getMeasuredHeight() + (Margin * 3);
        setMeasuredDimension(TotW, TotH);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int W = (r - l);
        int Top = 0;
        int Margin = ApplicationStyle.Instance().GetDefaultItemMargin();
        // Rows are placed from the top by measured height, each list spanning the full width given
        // to this view and followed by one margin.
        Paired.layout(0, Top, W, Top + Paired.getMeasuredHeight());
        Top += Paired.getMeasuredHeight() + Margin;

        UnPaired.layout(0, Top, W, Top + UnPaired.getMeasuredHeight());
        Top += UnPaired.getMeasuredHeight() + Margin;

        // The button is inset by one margin on each side, so its laid-out width is W minus two
        // margins whatever its measured width.
        SearchBtn.layout(Margin, Top, W - Margin, Top + SearchBtn.getMeasuredHeight());
    }
}
