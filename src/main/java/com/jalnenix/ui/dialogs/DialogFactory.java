/*
 * Builds ready-to-show Android dialogs: from a layout resource, as a spinner progress dialog, or
 * from the custom message and text-entry views. The int-id overloads look up their strings through
 * StringClerk and pass them to the String overloads, where an id of zero or less becomes null. The
 * custom-view builders drop the window title, paint the window black and fill the view. They then
 * wrap each button listener so the caller's callback runs before the dialog closes, while a null
 * listener only dismisses. In edit dialogs the positive callback can keep the dialog open by
 * returning false.
 */
package com.jalnenix.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import com.zenlenix.clerks.StringClerk;

public class DialogFactory {
	/**
	 * The content must be set before the cancel-button lookup, because findViewById on the dialog
	 * only finds views after setContentView; a CancelButtonId of zero or less adds no cancel
	 * handling.
	 */
	public static Dialog CreateDialog(Context Ctxt, int LayoutId, int CancelButtonId) {
		
		
		Dialog D = new Dialog(Ctxt);
		
		D.setContentView(LayoutId);
		
		FixWidthProblemOnOldAndroidVersions(D);
		MaybeAddCancelButton(D, CancelButtonId);

		return D;
	}
	
	public static int DLG_EDIT_VIEW_ID = 4747;
	
	public static ProgressDialog CreateProgressDialog(Context Ctxt, int TitleId, int MessageId) {
		StringClerk SC = StringClerk.Instance();
		
		// Both ids are resolved unconditionally here, unlike CreateAlertDialog, so each must be a
		// valid string id.
		return CreateProgressDialog(Ctxt, SC.GetString(TitleId), SC.GetString(MessageId));
	}
	
	public static ProgressDialog CreateProgressDialog(Context Ctxt, String Title, String Message) {
		ProgressDialog Dlg = ProgressDialog.show(Ctxt, "Title", "Loading...", true);
		Dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Dlg.show();
		
		// Reuses the indeterminate drawable of a throwaway ProgressBar, so the custom view spins
		// with the platform's own spinner.
		SimpeProgressDialogView DlgV = new SimpeProgressDialogView(Ctxt, (new ProgressBar(Ctxt)).getIndeterminateDrawable());
		
		
		    DlgV.SetTitle(Title);
		    DlgV.SetMessage(Message);
		    
		
		// Swapping in the custom view replaces the window content that show() built, so the
		// caller's Title and Message are what the user sees.
		Dlg.setContentView(DlgV);
		return Dlg;
	}
	/**
	 * Any id of zero or less yields a null string; a null negative text hides that button in
	 * SimpeDialogView, so passing 0 for NegButtonStringID gives a one-button dialog.
	 */
	public static Dialog CreateAlertDialog(Context Ctxt, int TitleId, int MessageId, int PosButtonStringID, DialogInterface.OnClickListener PosButtonListener, int NegButtonStringID,
			DialogInterface.OnClickListener NegButtonListener) {

		String Title = null;
		String Message = null;
		String PosButtonText = null;
		String Neg = null;

	    StringClerk SC = StringClerk.Instance();

		if(TitleId > 0)
			Title = SC.GetString(TitleId);

		if(MessageId > 0)
			Message = SC.GetString(MessageId);

		if(PosButtonStringID > 0)
			PosButtonText = SC.GetString(PosButtonStringID);

		if(NegButtonStringID > 0)
			Neg = SC.GetString(NegButtonStringID);

		return CreateAlertDialog(Ctxt, Title, Message, PosButtonText, PosButtonListener, Neg, NegButtonListener);
	}

	public static Dialog CreateAlertDialog(Context Ctxt, String Title, String Message, String PosButtonText,
		DialogInterface.OnClickListener PosButtonListener, String NegButtonText, DialogInterface.OnClickListener NegButtonListener) {

		final Dialog D = new Dialog(Ctxt);

		D.requestWindowFeature(Window.FEATURE_NO_TITLE);
		D.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));

		final SimpeDialogView DlgV = new SimpeDialogView(Ctxt, null);

		DlgV.SetTitle(Title);
		DlgV.SetMessage(Message);
		DlgV.SetPosButtonText(PosButtonText);
		DlgV.SetNegButtonText(NegButtonText);

		View.OnClickListener DismissListener = new View.OnClickListener() {

			public void onClick(View v) {
				D.dismiss();
			}
		};

		// With no caller listener, a button only closes the dialog.
		View.OnClickListener PosListener = DismissListener;
		if(PosButtonListener != null) {
			PosListener = new View.OnClickListener() {

				public void onClick(View v) {

					// The callback receives a null DialogInterface, so it must not touch its
					// dialog argument; the dismissal after it happens regardless.
					PosButtonListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
					D.dismiss();
				}
			};
		}
		DlgV.SetPosButtonListener(PosListener);

		View.OnClickListener NegListener = DismissListener;
		if(NegButtonListener != null) {
			NegListener = new View.OnClickListener() {

				public void onClick(View v) {

					NegButtonListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
					D.dismiss();
				}
			};
		}
		DlgV.SetNegButtonListener(NegListener);

		D.setContentView(DlgV);

		return D;
	}
	
	public static Dialog CreateEditDialog(final Context Ctxt, final String Title, final String Message, final String CurrentText, final Object State, final String PosButtonText,
		final OnEditDialogClickListener PosButtonListener, final String NegButtonText, final OnEditDialogClickListener NegButtonListener) {

		final Dialog D = new Dialog(Ctxt);

		D.requestWindowFeature(Window.FEATURE_NO_TITLE);
		D.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));

		final SimpeEditDialogView DlgV = new SimpeEditDialogView(Ctxt, null);

		DlgV.SetTitle(Title);
		DlgV.SetMessage(Message);
		DlgV.SetCurrentText(CurrentText);
		DlgV.SetPosButtonText(PosButtonText);
		DlgV.SetNegButtonText(NegButtonText);

		View.OnClickListener DismissListener = new View.OnClickListener() {

			public void onClick(View v) {
				D.dismiss();
			}
		};

		View.OnClickListener PosListener = DismissListener;
		if(PosButtonListener != null) {
			PosListener = new View.OnClickListener() {

				public void onClick(View v) {

					// The caller gets the dialog, the State object handed in, and the current
					// edited text; the dialog closes only if the callback returns true, which lets
					// input be rejected while the dialog stays open.
					if(PosButtonListener.onClick(D, DialogInterface.BUTTON_POSITIVE, State, DlgV.GetEditedText()))
						D.dismiss();
				}
			};
		}
		DlgV.SetPosButtonListener(PosListener);

		View.OnClickListener NegListener = DismissListener;
		if(NegButtonListener != null) {
			NegListener = new View.OnClickListener() {

				public void onClick(View v) {

					// Cancelling passes null content and ignores the callback's return value, so
					// the dialog always closes.
					NegButtonListener.onClick(D, DialogInterface.BUTTON_NEGATIVE, State, null);
					D.dismiss();
				}
			};
		}
		DlgV.SetNegButtonListener(NegListener);

		D.setContentView(DlgV);

		return D;
	}


	/**
	 * The id must name a Button in the dialog's layout, because the result of findViewById is cast
	 * and used directly.
	 */
	private static void MaybeAddCancelButton(final Dialog D, int CancelButtonId) {
		if(CancelButtonId > 0) {
			Button cancle_btn = (Button)D.findViewById(CancelButtonId);
			cancle_btn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					D.dismiss();
				}
			});
		}
	}
	
	/**
	 * The window spans the full width and wraps its content in height, instead of shrinking to the
	 * content's width.
	 */
	private static void FixWidthProblemOnOldAndroidVersions(final Dialog D) {
		D.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Returning true from onClick lets an edit dialog's positive button close it, while returning
	 * false keeps it open.
	 */
	public static interface OnEditDialogClickListener {

		boolean onClick(DialogInterface dialog, int which, Object state, String content);

	}
}
