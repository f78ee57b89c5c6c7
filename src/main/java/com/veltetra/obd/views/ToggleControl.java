/*
 * Draws a vertical list of titled on/off rows and toggles them on touch. With more than one row,
 * tapping an off row makes it the only row on, and an on row turns off only while another row is
 * also on. Members are added before measuring. onMeasure sizes the rows from the titles and the
 * toggle image. onLayout positions the first row's text and image rectangles and fits the titles.
 * onDraw shifts those rectangles down row by row. A tap that lifts on the row it pressed calls
 * UpdateToggles and notifies the listener.
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zenlenix.useful.GoldenCut;
import com.zenlenix.useful.TextSizeHelper;
import com.veltetra.R;
import com.veltetra.general.interfaces.ISettingsChangedListener;
import com.jalnenix.ui.effects.TextStyle;
import com.jalnenix.ui.widgets.helpers.DrawableCache;
import com.jalnenix.ui.widgets.interfaces.IApplicationStylable;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyle;
import com.jalnenix.ui.widgets.interfaces.IApplicationStyleProvider;

import java.util.ArrayList;

public class ToggleControl extends View implements IApplicationStylable {
	private IApplicationStyle AppStyle = null;
	private TextStyle TS = new TextStyle();
	private Paint P = new Paint();

	/**
	 * GetMembers returns this list itself, so callers read each IsSet state directly.
	 */
	private ArrayList<SettingsSet.ToggleMember> Members = new ArrayList<SettingsSet.ToggleMember>();
	/**
	 * Titles fitted to TextRect, in the same order as Members, rebuilt on each layout.
	 */
	private ArrayList<String> DisplayTitles = new ArrayList<String>();
	private int RowHeight = 0;
	private Rect TextRect = new Rect();
	private Rect ImgRect = new Rect();
	/**
	 * Row under the finger since ACTION_DOWN, or -1 for none. onDraw highlights it.
	 */
	private int PressedRow = -1;

	private ISettingsChangedListener Listener = null;

	public ToggleControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof IApplicationStyleProvider) {
			SetApplicationStyle((IApplicationStyleProvider) context);
		}
		// Sets the text size to 20 sp.
		TS.SetTextSize(TypedValue.COMPLEX_UNIT_SP, 20, context);
	}

	public void SetSettingsChangedListener(ISettingsChangedListener Listener) {
		this.Listener = Listener;
	}

	public ArrayList<SettingsSet.ToggleMember> GetMembers() {
		return Members;
	}

	@Override
	public void SetApplicationStyle(IApplicationStyleProvider Provider) {
		SetApplicationStyle(Provider.GetApplicationStyle());
	}

	@Override
	public void SetApplicationStyle(IApplicationStyle Style) {
		// A style set before this one stops calling this view.
		if (AppStyle != null) AppStyle.UnSubscribe(this);
		AppStyle = Style;
		// Subscribing makes the style call OnAppstyleChanged when it changes.
		AppStyle.Subscribe(this);
		OnAppstyleChanged();
	}

	@Override
	public void OnAppstyleChanged() {
		TS.SetTextStyle(AppStyle.GetTextStyle());
		TS.SetTextColor(AppStyle.GetTextColor());
		TS.SetOutlineColor(AppStyle.GetOutlineColor());
		// postInvalidate also works when the style changes from a non-UI thread.
		postInvalidate();

	}

	public void AddControlMember(String Title, boolean Set, int ItemId) {
		if (Title == null) {
			// Null titles are rejected because measuring and layout read every title.
			throw new IllegalArgumentException();
		}

		Members.add(new SettingsSet.ToggleMember(Title, Set, ItemId));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int Row;
		boolean Handled = true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// GetPressedRow returns -1 before the first measure, because RowHeight is still 0.
			PressedRow = GetPressedRow(event);
			if (PressedRow != -1) {
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			Row = GetPressedRow(event);
			// A toggle only counts if the finger is lifted on the same row it went down on, and
			// that row holds a member.
			if (Row == PressedRow && Row >= 0 && Row < Members.size()) {
				UpdateToggles(Row);
				if (Listener != null) {
					Listener.OnSettingsChanged();
				}
			}
			PressedRow = -1;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			PressedRow = -1;
			invalidate();
			break;
		default:
			Handled = false;
		}
		return Handled;
	}

	private void UpdateToggles(int Row) {
		SettingsSet.ToggleMember M;
		SettingsSet.ToggleMember T = Members.get(Row);

		// A single member can be turned on or off freely.
		if (Members.size() == 1) {
			// Assume we want to toggle this one always
			T.IsSet = !(T.IsSet);
		} else {
			// With three rows and row 0 on, tapping row 2 clears all rows and then sets row 2, so
			// exactly one row is on.
			if (T.IsSet == false) {
				// Turn off all
				int Cnt = Members.size();

				for (int i = 0; i < Cnt; i++) {
					M = Members.get(i);
					M.IsSet = false;
				}
				T.IsSet = !T.IsSet;

			} else {
				// If row 0 is the only row on, tapping it finds no other set row, so it stays on.
				boolean CanToggle = false;

				int Cnt = Members.size();

				for (int i = 0; i < Cnt && CanToggle == false; i++) {
					if (i == Row) {
						continue;
					}
					M = Members.get(i);
					CanToggle |= M.IsSet;
				}
				if (CanToggle == true) {
					T.IsSet = !T.IsSet;
				}
			}

		}

	}

	private int GetPressedRow(MotionEvent event) {
		int Row = -1;

		if (RowHeight > 0) {
			float YCoord = event.getY();
			// Integer division maps y to a row. With RowHeight 60, y=130 gives row 2. Rows past
			// the last member are filtered out on ACTION_UP.
			Row = (int) (YCoord / RowHeight);
		}
		return Row;
	}

	@Override
	public void onDraw(Canvas C) {

		DrawableCache DrCache = DrawableCache.Instance();

		// Both rectangles are moved back to the first row, because the previous draw left them
		// shifted down. The image is centred vertically in the row.
		ImgRect.offset(0, -ImgRect.top + ((RowHeight - ImgRect.height()) / 2));
		TextRect.offset(0, -TextRect.top);

		TS.SetupPaint(P, true);
		// Half the text height minus the descent gives the baseline offset from the row centre.
		// With ascent -30 and descent 10, the baseline sits 10 px below the centre.
		int TxtCenterOffset = (int) (((P.descent() - P.ascent()) / 2) - P.descent());

		int ResId;
		int Cnt = Members.size();

		for (int i = 0; i < Cnt; i++) {
			SettingsSet.ToggleMember T = Members.get(i);
			ResId = (T.IsSet == true) ? R.drawable.toggle_on : R.drawable.toggle_off;

			TS.DrawString(DisplayTitles.get(i), TextRect.left, TextRect.centerY() + TxtCenterOffset, C, P,
					T.IsSet);

			Drawable D = DrCache.GetDrawable(ResId);
			D.setBounds(ImgRect);
			D.draw(C);

			if (i == PressedRow) {
				// Translucent white (alpha 128) over the pressed row, from the text's left edge to
				// the image's right edge.
				Paint TmpP = new Paint();
				float[] hsv = new float[3];
				Color.colorToHSV(Color.WHITE, hsv);
				TmpP.setColor(Color.HSVToColor(128, hsv));
				TmpP.setStyle(Paint.Style.FILL);

				C.drawRect(TextRect.left, TextRect.top, ImgRect.right, TextRect.bottom, TmpP);
			}

			// Moves both rectangles to the next row.
			ImgRect.offset(0, RowHeight);
			TextRect.offset(0, RowHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int W = MeasureSpec.getSize(widthMeasureSpec);

		int RequestedWidth = 0;
		int RequestedHeight = 0;

		if (Members != null) {
			Drawable D = DrawableCache.Instance().GetDrawable(R.drawable.toggle_off);

			TS.SetupPaint(P, true);

			// Both margins derive from the standard text height of the current paint.
			int LeftRightMargins = GoldenCut.GetSmallPart(TextSizeHelper.GetStandardHeight(P));
			int TopBottomMargins = GoldenCut.GetLargePart(TextSizeHelper.GetStandardHeight(P)) / 2;

			int Cnt = Members.size();
			int MaxWidth = 0;

			RowHeight = 0;
			for (int i = 0; i < Cnt; i++) {
				SettingsSet.ToggleMember T = Members.get(i);

				Rect TmpR = TextSizeHelper.GetRequiredSize(P, T.Title);
				MaxWidth = Math.max(MaxWidth, TmpR.width());
				RowHeight = Math.max(RowHeight, TmpR.height());
			}

			// A row is at least the tallest title plus margins, and at least GetTotalFromLargePart
			// of the image height.
			RowHeight = Math.max(RowHeight + TopBottomMargins,
					GoldenCut.GetTotalFromLargePart(D.getIntrinsicHeight()));

			RequestedWidth = (LeftRightMargins * 3) + MaxWidth + D.getIntrinsicWidth();
			RequestedHeight = RowHeight * Members.size();

			// Never reports less than the available width.
			RequestedWidth = Math.max(RequestedWidth, W);
		}

		setMeasuredDimension(RequestedWidth, RequestedHeight);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		SettingsSet.ToggleMember T;
		int Cnt;

		int W = r - l;

		TS.SetupPaint(P, true);
		int LeftRightMargins = GoldenCut.GetSmallPart(TextSizeHelper.GetStandardHeight(P));

		Drawable D = DrawableCache.Instance().GetDrawable(R.drawable.toggle_off);

		ImgRect.set(0, 0, D.getIntrinsicWidth(), D.getIntrinsicHeight());
		// Right-aligns the image with one margin. The text takes the space to its left, less
		// another margin.
		ImgRect.offset(W - ImgRect.width() - LeftRightMargins, (RowHeight - ImgRect.height()) / 2);

		TextRect.set(LeftRightMargins, 0, ImgRect.left - LeftRightMargins, RowHeight);

		DisplayTitles.clear();
		Cnt = Members.size();
		for (int i = 0; i < Cnt; i++) {
			T = Members.get(i);
			// Each title is fitted to TextRect by GetAdjustedString. onDraw draws these fitted
			// titles, not the raw ones.
			DisplayTitles.add(TextSizeHelper.GetAdjustedString(P, T.Title, TextRect));
		}

	}

}
