/*
 * Shows trouble codes from the OBD service in a titled list under a status header, with buttons to
 * fetch and to clear them. A click goes through ButtonClickListener to OnButtonClicked, which asks
 * OBDService for codes and passes them to UpdateErrorCodes to refill the adapter and set the
 * header's LED and text. Clearing asks the service to clear and then fetches again. Sizing uses
 * CalcLayout, which fills shared Rect fields that onMeasure and onLayout both read, so the
 * children need a measured height before it runs.
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.CydaLin.OBDService;
import com.CydaLin.OBDTroubleCodes;
import com.CydaLin.exceptions.OBDExceptionNeedServiceRestart;
import com.zenlenix.clerks.StringClerk;
import com.zenlenix.useful.GoldenCut;
import com.veltetra.ErrorCodeAdapter;
import com.veltetra.R;
import com.veltetra.ui.elements.BaseView;
import com.jalnenix.style.ApplicationStyle;
import com.jalnenix.ui.widgets.TitleListView;
import com.jalnenix.ui.widgets.helpers.WidgetFactory;

import java.util.ArrayList;

public class ErrorCodeView extends BaseView
{
    /**
     * These are the action ids given to each button's listener and dispatched in OnButtonClicked.
     */
    private static final int ACTION_GET_CODES = 1;
    private static final int ACTION_CLEAR_CODES = 2;

    private TitleListView Lv = null;
    private Button GetCodesBtn = null;
    private Button ClearCodesBtn = null;
    private HeaderTextView Header = null;
    private ErrorCodeAdapter Adapter = null;
    /**
     * These hold child bounds computed by CalcLayout, relative to this view's top-left corner;
     * TmpR only carries the size handed to CalcLayout.
     */
    private Rect HeaderRect = new Rect();
    private Rect ListViewRect = new Rect();
    private Rect GetCodesBtnRect = new Rect();
    private Rect ClearCodesBtnRect = new Rect();
    private Rect TmpR = new Rect();

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        setBackgroundDrawable(null);
        
        Lv = null;
        GetCodesBtn = null;
        ClearCodesBtn = null;
        Header = null;
        Adapter = null;
        HeaderRect = null;
        ListViewRect = null;
        GetCodesBtnRect = null;
        ClearCodesBtnRect = null;
        TmpR = null;
    }

    public ErrorCodeView(Context context)
    {
        super(context);
        InitUI();
    }
    public void InitUI()
    {
        Header = new HeaderTextView(getContext());
        addView(Header);
        StringClerk SC = StringClerk.Instance();
        Lv = new TitleListView(getContext(), null);
        Lv.setTitle(SC.GetString(R.string.LL_errorcodes));
        AddAdapter();
        addView(Lv);
        GetCodesBtn = AddButton(SC.GetString(R.string.btn_txt_get_error_codes), ACTION_GET_CODES);
        ClearCodesBtn = AddButton(SC.GetString(R.string.btn_txt_clear_error_codes), ACTION_CLEAR_CODES);
    }
    public void UpdateErrorCodes(OBDTroubleCodes Codes)
    {
        // A failed exchange gives no codes; the list shown stays as it was.
        if (Codes == null)
            return;

        // Clearing first makes each call replace the list rather than append to it.
        Adapter.clear();
        ArrayList<OBDTroubleCodes.TroubleCode> List = Codes.GetErrorCodes();

        for (OBDTroubleCodes.TroubleCode S : List)
        {
            Adapter.add(S);
        }
        StringClerk SC = StringClerk.Instance();

        // The header has three cases. A lit MIL shows red with the check-engine text whatever the
        // code count. Otherwise any codes give yellow with the count formatted into the message,
        // so 3 codes fill the format with 3, and no codes give green.
        if (Codes.IsMILOn())
        {
            Header.ShowRedLed();
            Header.setText(SC.GetString(R.string.msg_check_engine) );
        }
        else
        {
            if (List.size() > 0)
            {
                Header.ShowYellowLed();
                String Fmt = SC.GetString(R.string.msg_error_msg_fmt);
                Header.setText(String.format(Fmt, List.size() ));
            }
            else
            {
                Header.ShowGreenLed();
                Header.setText(SC.GetString(R.string.msg_no_error));
            }
        }
    }


    private Button AddButton(String Label, int ActionId)
    {
        Button B = WidgetFactory.Instance().CreateGlassButton(getContext());
        B.setText(Label);
        B.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        B.setOnClickListener(new ButtonClickListener(ActionId));
        addView(B);
        return B;
    }
    /**
     * This listener carries one action id, so both buttons share one click path into
     * OnButtonClicked.
     */
    class ButtonClickListener implements View.OnClickListener
    {
        private int ActionId = 0;
        public ButtonClickListener(int ActionId)
        {
            this.ActionId = ActionId;
        }
        @Override
        public void onClick(View v)
        {
            ErrorCodeView.this.OnButtonClicked(ActionId);
        }
    }
    private void AddAdapter()
    {
        Adapter = new ErrorCodeAdapter();
        Lv.setAdapter(Adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int Width = MeasureSpec.getSize(widthMeasureSpec);
        int WidthSpec = widthMeasureSpec;
        int HeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The first pass measures the header at full width with free height and the buttons at
        // most half the width, only to learn the natural heights CalcLayout reads.
        Header.measure(WidthSpec, HeightSpec);

        WidthSpec = MeasureSpec.makeMeasureSpec(Width / 2, MeasureSpec.AT_MOST);
        HeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        GetCodesBtn.measure(WidthSpec, HeightSpec);
        ClearCodesBtn.measure(WidthSpec, HeightSpec);

        TmpR.set(0,0,MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        CalcLayout(TmpR);

        // The second pass fixes every child to the rect CalcLayout gave it.
        WidthSpec = MeasureSpec.makeMeasureSpec(HeaderRect.width(), MeasureSpec.EXACTLY);
        HeightSpec = MeasureSpec.makeMeasureSpec(HeaderRect.height(), MeasureSpec.EXACTLY);
        Header.measure(WidthSpec, HeightSpec);

        WidthSpec = MeasureSpec.makeMeasureSpec(ListViewRect.width(), MeasureSpec.EXACTLY);
        HeightSpec = MeasureSpec.makeMeasureSpec(ListViewRect.height(), MeasureSpec.EXACTLY);
        Lv.measure(WidthSpec, HeightSpec);

        WidthSpec = MeasureSpec.makeMeasureSpec(GetCodesBtnRect.width(), MeasureSpec.EXACTLY);
        HeightSpec = MeasureSpec.makeMeasureSpec(GetCodesBtnRect.height(), MeasureSpec.EXACTLY);
        GetCodesBtn.measure(WidthSpec, HeightSpec);

        WidthSpec = MeasureSpec.makeMeasureSpec(ClearCodesBtnRect.width(), MeasureSpec.EXACTLY);
        HeightSpec = MeasureSpec.makeMeasureSpec(ClearCodesBtnRect.height(), MeasureSpec.EXACTLY);
        ClearCodesBtn.measure(WidthSpec, HeightSpec);

        int W = Lv.getMeasuredWidth();
        // The height sums the header, the list and one button row, since the buttons sit side by
        // side.
        int H = Header.getMeasuredHeight() + Lv.getMeasuredHeight() + GetCodesBtn.getMeasuredHeight();
        setMeasuredDimension(W, H);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // CalcLayout uses only this rect's width and height, so the children are placed relative
        // to this view, not at l and t.
        TmpR.set(l,t,r,b);
        CalcLayout(TmpR);

        Header.layout(HeaderRect.left, HeaderRect.top, HeaderRect.right, HeaderRect.bottom);
        Lv.layout(ListViewRect.left, ListViewRect.top, ListViewRect.right, ListViewRect.bottom);
        GetCodesBtn.layout(GetCodesBtnRect.left, GetCodesBtnRect.top, GetCodesBtnRect.right, GetCodesBtnRect.bottom);
        ClearCodesBtn.layout(ClearCodesBtnRect.left, ClearCodesBtnRect.top, ClearCodesBtnRect.right,ClearCodesBtnRect.bottom);
    }

    private void CalcLayout(Rect R)
    {
        // The button row height is the taller button's natural height, adjusted by GoldenCut
        // against the total height; the header row is adjusted the same way.
        int ButtonHeight = Math.max(GetCodesBtn.getMeasuredHeight(), ClearCodesBtn.getMeasuredHeight());
        ButtonHeight = GoldenCut.GetClosestGoldenCutValue(R.height(), ButtonHeight);
        int Margins = ApplicationStyle.Instance().GetDefaultItemMargin();
        // The two buttons are equal, with a margin left, between and right: width 480 and margin
        // 10 give (480 - 30) / 2 = 225 each.
        int ButtonWidth = (R.width() - (Margins * 3)) / 2;
        int HeaderRowHeight = GoldenCut.GetClosestGoldenCutValue(R.height(), Header.getMeasuredHeight());

        HeaderRect.set(0, 0, R.width(), HeaderRowHeight);

        GetCodesBtnRect.set(0, 0, ButtonWidth, ButtonHeight);
        ClearCodesBtnRect.set(GetCodesBtnRect);
        // The list takes whatever height the header, the button row and two margins leave.
        ListViewRect.set(0, 0, R.width(), R.height() - (HeaderRowHeight + ButtonHeight + (Margins * 2)));



        HeaderRect.offsetTo(0,0);
        ListViewRect.offset(0, HeaderRect.bottom);
        GetCodesBtnRect.offset(Margins, ListViewRect.bottom + Margins);
        // The clear button is right-aligned, so 480 - 10 - 225 places it from 245 to 470; both
        // buttons sit one margin below the list.
        ClearCodesBtnRect.offset(R.width() - Margins - GetCodesBtnRect.width(), ListViewRect.bottom + Margins);
    }

    private void ClearTroubleCodes()
    {
        try
        {
            // Fetching right after clearing refreshes the list; if clearing throws, the fetch is
            // skipped and the list stays as it was.
            OBDService.Instance().ClearTroubleCodes();
            GetTroubleCodes();
        }
        catch (OBDExceptionNeedServiceRestart e)
        {
            e.printStackTrace();
        }
    }
    private void GetTroubleCodes()
    {
        try
        {
            UpdateErrorCodes(OBDService.Instance().GetTroubleCodes());
        } catch (OBDExceptionNeedServiceRestart e) {
            e.printStackTrace();
        }
    }
    protected void OnButtonClicked(int Action)
    {
        switch (Action)
        {
            case ACTION_GET_CODES:
                GetTroubleCodes();
                break;
            case ACTION_CLEAR_CODES:
                ClearTroubleCodes();
                break;
        }
    }
}
