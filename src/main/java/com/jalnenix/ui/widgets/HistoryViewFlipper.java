package com.jalnenix.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.jalnenix.ui.widgets.interfaces.IBackButtonEventListener;

// Implements functionality of backbutton. It can either go to default screen or use the provided IBackbuttonEventListener.
public class HistoryViewFlipper extends ViewFlipper
{
   /**
    * Back returns to this child when no listener is set.
    */
   private int DefaultScreenIdx = 0;
   private boolean EnableBackbuttonAction = true;

   private IBackButtonEventListener BackListener = null;

   public HistoryViewFlipper(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      // Focus is needed because key events reach this view only while it or a child has focus.
      setFocusable(true);
      setFocusableInTouchMode(true);
   }

   @Override
   protected void onDetachedFromWindow()
   {
      super.onDetachedFromWindow();
      BackListener = null;
   }


   public void SetBackButtonListener(IBackButtonEventListener Listener)
   {
      BackListener = Listener;
   }

   public void EnableBackButtonAction(boolean Enable)
   {
      EnableBackbuttonAction = Enable;
   }

   // Default behaviour is to perform a backbutton action as long as the children to not consume the event
   @Override
   public boolean dispatchKeyEvent(KeyEvent event)
   {
      boolean dispatchKeyEvent;
      if (EnableBackbuttonAction)
      {
         // Children get the event first; only an unconsumed back key triggers the back action.
         dispatchKeyEvent = super.dispatchKeyEvent(event);

         // If children did not consume the backbutton event then perform the action
         if (!dispatchKeyEvent && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            dispatchKeyEvent = PerformBackButtonAction(event);
      }
      else
      {
         dispatchKeyEvent = super.dispatchKeyEvent(event);
      }

      return dispatchKeyEvent;
   }

   @Override
   protected void onVisibilityChanged(View changedView, int visibility)
   {
      // Taking focus when shown keeps the back key handled here.
      if (changedView == this && (visibility == View.VISIBLE))
         requestFocus();
   }

   /**
    * A listener, if set, fully replaces the default jump; returns false on the default screen so
    * the back key goes on to the caller.
    */
   private boolean PerformBackButtonAction(KeyEvent event)
   {
      boolean handled = false;
      if (BackListener != null)
         handled = BackListener.OnBackButtonEvent(event);
      else if (getDisplayedChild() != DefaultScreenIdx)
      {
         setDisplayedChild(DefaultScreenIdx);
         handled = true;
      }

      return handled;
   }
}
