/*
 * Shows a titled list of onboard test results that fills all the space this view is given. The
 * constructor builds the list and its adapter. Callers then pass a new status object to
 * UpdateStatus, which replaces the adapter's rows and makes the list redraw. Both onMeasure and
 * onLayout run CalcLayout on a rectangle of the available size, so the list rectangle always
 * equals the full bounds. Detaching sets the list to null, and UpdateStatus depends on it.
 */
package com.veltetra.obd.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.CydaLin.pid.OnboardTestStatus;
import com.zenlenix.clerks.StringClerk;
import com.veltetra.R;
import com.veltetra.ui.elements.BaseView;
import com.jalnenix.ui.widgets.TitleListView;

import java.util.ArrayList;

public class TestStatusView extends BaseView {

	private TitleListView Lv = null;
	/**
	 * Target bounds for the list. CalcLayout fills it, and both onMeasure and onLayout read it.
	 */
	private Rect ListViewRect = new Rect();

	/**
	 * Scratch rectangle reused on every pass, so the available size reaches CalcLayout without a
	 * new allocation.
	 */
	private Rect TmpR = new Rect();

	public TestStatusView(Context context) {
		super(context);
		InitUI();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setBackgroundDrawable(null);
		Lv = null;
		ListViewRect = null;
		TmpR = null;
	}

	public void InitUI() {
		StringClerk SC = StringClerk.Instance();

		Lv = new TitleListView(getContext(), null);
		Lv.setTitle(SC.GetString(R.string.LL_onboardtests));
		Lv.setAdapter(new TestStatusAdapter());
		Lv.DisableClickHighlight();
		addView(Lv);
	}

	public void UpdateStatus(OnboardTestStatus Status) {
		// The cast holds because InitUI is the only place that sets the adapter, and it always
		// sets a TestStatusAdapter.
		TestStatusAdapter Adapter = (TestStatusAdapter) Lv.getAdapter();
		Adapter.UpdateStatus(Status);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		TmpR.set(0, 0, MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		CalcLayout(TmpR);

		// EXACTLY forces the list to the full rectangle. A 480x800 spec yields a 480x800 list, and
		// this view reports the same size.
		int WidthSpec = MeasureSpec.makeMeasureSpec(ListViewRect.width(), MeasureSpec.EXACTLY);
		int HeightSpec = MeasureSpec.makeMeasureSpec(ListViewRect.height(), MeasureSpec.EXACTLY);

		Lv.measure(WidthSpec, HeightSpec);

		int W = Lv.getMeasuredWidth();
		int H = Lv.getMeasuredHeight();

		setMeasuredDimension(W, H);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int Height = b - t;
		int Width = r - l;

		TmpR.set(0, 0, Width, Height);

		CalcLayout(TmpR);

		Lv.layout(ListViewRect.left, ListViewRect.top, ListViewRect.right, ListViewRect.bottom);

	}

	private void CalcLayout(Rect Bounds) {
		// Copies the bounds unchanged, so the list gets no margins.
		ListViewRect.set(Bounds.left, Bounds.top, Bounds.right, Bounds.bottom);

	}

	/**
	 * Backs the list with the test entries from the most recent status. Each row is a
	 * TestStatusItem filled from one entry.
	 */
	public class TestStatusAdapter extends BaseAdapter {

		private ArrayList<OnboardTestStatus.OnBoardTestStatus> List = new ArrayList<OnboardTestStatus.OnBoardTestStatus>();

		@Override
		public int getCount() {
			return List.size();
		}

		@Override
		public Object getItem(int position) {
			return List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View Rtn;

			// Reuses a recycled row when the list offers one. A new TestStatusItem is created only
			// when convertView is null.
			if (convertView == null) {
				Rtn = new TestStatusItem(parent.getContext(), null);
			} else {
				Rtn = convertView;
			}

			((TestStatusItem) Rtn).UpdateStatus(List.get(position));

			return Rtn;
		}

		public void clear() {
			List.clear();
			notifyDataSetChanged();
		}

		public void UpdateStatus(OnboardTestStatus Status) {
			// Clearing first means each call replaces the rows instead of appending to them.
			// notifyDataSetChanged then makes the list call getView again for the new entries.
			List.clear();
			List.addAll(Status.GetOnBoardTests());
			notifyDataSetChanged();
		}

	}

}
