package com.veltetra.ui.elements;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The ViewGroup counterpart of BaseSurfaceView: dispatches visibility changes to the OnViewVisible
 * and OnViewHidden hooks, which pages use to subscribe to and unsubscribe from values.
 */
public abstract class BaseView extends ViewGroup {

	public BaseView(Context context) {
		super(context);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// INVISIBLE and GONE both count as hidden; changedView may be an ancestor, so hiding a
		// parent also reaches these hooks.
		if (visibility == View.VISIBLE)
		{
			OnViewVisible();
		}
		else
		{
			OnViewHidden();
		}
	}

	protected void OnViewVisible()
	{
		
	}
	
	protected void OnViewHidden()
	{
		
	}
}
