/*
 * Screen listing the stored profiles above a full-width add button, with edit dialogs for creating
 * and renaming profiles and a long-press popup menu for copying or renaming one. Profiles are read
 * from and written to the shared preference singleton, which also serves as the list adapter. Menu
 * items carry the profile position as id and the action code as group id. Dialogs carry an
 * ActionButtonData tag that the positive-button listener reads to choose between creating and
 * renaming.
 */
package com.veltetra.obd.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenlenix.clerks.StringClerk;
import com.veltetra.GlobalValues;
import com.veltetra.R;
import com.veltetra.obd.preference.OBDPreference;
import com.veltetra.obd.preference.Profile;
import com.veltetra.obd.preference.ui.ProfileListView;
import com.jalnenix.style.ApplicationStyle;
import com.jalnenix.ui.dialogs.DialogFactory;
import com.jalnenix.ui.interfaces.IPopupMenuClickListener;
import com.jalnenix.ui.interfaces.IPopupMenuItem;
import com.jalnenix.ui.popupmenu.FastPopupMenu;
import com.jalnenix.ui.widgets.GlassButton;

public class ProfilesScreen extends ViewGroup implements View.OnClickListener, AdapterView.OnItemLongClickListener,IPopupMenuClickListener
{
	private GlassButton 	AddButton = null;
	
	/**
	 * Menu codes travel as group ids; GlobalValues.CANCEL marks the cancel item.
	 */
	private final static int MENU_COPY_PROFILE  =1;
	private final static int MENU_RENAME_PROFILE=2;
	
	
	/**
	 * Tag passed through the edit dialog so the shared positive listener knows which command to
	 * run and, for renames, which profile to change.
	 */
	class ActionButtonData
	{
		int ActionButtonCommand = 0;
		Profile P               = null;
		
		public ActionButtonData(int Cmd,Profile P)
		{
			ActionButtonCommand = Cmd;
			this.P              = P;
		}
	}
	
	
	private final static int BUTTON_CREATE_PROFILE = 1;
	private final static int BUTTON_RENAME_PROFILE = 2;
	     
	private Dialog Dlg = null;
	/**
	 * Open popup menu; set by ShowPopupMenu and cleared when the menu reports its dismissal.
	 */
	private FastPopupMenu Menu = null;
	
	
	
	public ProfilesScreen(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		SetUpUI();
	}
	
	
	@Override
	protected void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		
		setBackgroundDrawable(null);
		
		PL        = null;
		AddButton = null;
		Dlg       = null;
		Menu      = null;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Children are first measured unconstrained to learn their natural sizes.
		int WidthSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		int HeightSpec= MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		
		PL.measure(WidthSpec, HeightSpec);
		AddButton.measure(WidthSpec, HeightSpec);
		
		int TotWidth = MeasureSpec.getSize(widthMeasureSpec);
		int H        = MeasureSpec.getSize(heightMeasureSpec);
		// Height grows to fit both the list and the button when the given size is smaller; width
		// is taken from the spec size whatever its mode.
		H            = Math.max( PL.getMeasuredHeight() + AddButton.getMeasuredHeight() , H );
			
		setMeasuredDimension(TotWidth,H);
	}	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int W        = r-l;
		int H        = b-t;
		
		int ABHeight = AddButton.getMeasuredHeight();
		
		int Margins  = ApplicationStyle.Instance().GetDefaultItemMargin();
		
		// The list fills the top and ends two margins above the button's bottom edge; the button
		// sits one margin in from the left, right and bottom edges. E.g. H 800, button 60, margin
		// 8: list spans 0..724, button 732..792.
		PL.layout       ( 	     				  0	, 0,	 W,        H-ABHeight-Margins*2);
		AddButton.layout(         Margins, H-ABHeight-Margins, W -Margins, H-Margins);
	}
	
	
	private ProfileListView PL = null;
	
	private void SetUpUI()
	{	
		// Add profile list
		PL        = new ProfileListView(getContext(),null);
		AddButton = new GlassButton(getContext(),null);
		
		addView(PL);
		addView(AddButton);
		
		// The preference singleton is the adapter, so the list shows its profiles.
		PL.setAdapter(OBDPreference.Instance());
		
		// Setup long click listener for popupmenus
		PL.setOnItemLongClickListener(this);
		
		StringClerk SC = StringClerk.Instance(); 
		AddButton.setOnClickListener(this);
		AddButton.setText(SC.GetString(R.string.btn_txt_addProfile));
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) 
	{
		ShowPopupMenu(position);
		// Returning true consumes the long press so it is not also handled as a click.
		return true;
	}
	
	
	
	private void ShowPopupMenu(int ProfileId)
	{
		Menu = new FastPopupMenu(getContext());
    	
		// Cancel uses the CANCEL value as both id and group; the other items carry the list
		// position as id so the handler can fetch that profile.
		Menu.AddItem(R.string.menustr_cancel           ,GlobalValues.CANCEL,GlobalValues.CANCEL);
		Menu.AddItem(R.string.menustr_copy_profile     , ProfileId,MENU_COPY_PROFILE   );
		Menu.AddItem(R.string.menustr_rename_profile   , ProfileId,MENU_RENAME_PROFILE );
		
		Menu.SetMenuClickListener(this); // Get notified when user clicks an item
		Menu.ShowCentered(this);
	}
	
	
	@Override
	public void onClick(View v)
	{
		if( v==AddButton )
			ShowAddDlg();
	}


	@Override
	public boolean onMenuItemClick(IPopupMenuItem item) 
	{
		// Switches on the group id, which holds the action code; the id holds the list position
		// given when the menu was built.
		switch( item.GetGroupId() )
		{
		case GlobalValues.CANCEL:
			Menu.dismiss();				
			break;
			
		case MENU_COPY_PROFILE:
			{
				Menu.dismiss();				
				// Copy the profile
				OBDPreference OBDPref= OBDPreference.Instance();
				Profile P  = OBDPref.GetProfile(item.GetId());
				
				// Built with the copy constructor from the pressed profile, then named after it
				// with " copy" appended, e.g. "Daily" becomes "Daily copy".
				Profile PCopy = new Profile(P);
				String CopyName = P.GetName() + " copy";
				PCopy.SetName(CopyName);
				
				OBDPref.AddProfile(PCopy);
			}
			break;
			
		case MENU_RENAME_PROFILE:
			{
				Menu.dismiss();				
				
				OBDPreference OBDPref= OBDPreference.Instance();
				Profile P  = OBDPref.GetProfile(item.GetId());
				
				ShowRenameDlg(P);
			}
			break;
		}				
		
		// Returns false for every item; each handled branch dismisses the menu itself.
		return false;
	}
	
	
	@Override
	public boolean onSubMenuOpened(IPopupMenuItem item) 
	{
		return true; // Accept Sub Menu
	}

	@Override
	public void onMenuDismissed() 
	{
		Menu = null;			
	}
	
	
	
	private void ShowAddDlg()
	{
		StringClerk SC      = StringClerk.Instance();
		String Title        = SC.GetString(R.string.Dlg_Title_NewProfile);
		String ActionBtnText= SC.GetString(R.string.Dlg_btn_Create);
		
		ActionButtonData Tag = new ActionButtonData(BUTTON_CREATE_PROFILE, null);   
		DoShowDialog(Title,ActionBtnText,Tag,null);
	}
	
	
	private void ShowRenameDlg(Profile P)
	{
		StringClerk SC      = StringClerk.Instance();
		String Title        = SC.GetString(R.string.Dlg_Title_RenameProfile);
		String ActionBtnText= SC.GetString(R.string.Dlg_btn_Rename);
		
		ActionButtonData Tag = new ActionButtonData(BUTTON_RENAME_PROFILE, P);
		// Rename carries the profile and prefills the field with its current name.
		DoShowDialog(Title,ActionBtnText,Tag,P.GetName());
	}
	
	
	private void DoShowDialog(String DlgTitle,String ActionButtonStr,ActionButtonData ActionButtonData,String TextFieldStr)
	{
    	// Any dialog still held is dismissed before a new one is built.
    	if( Dlg!=null )
    	{
    		Dlg.dismiss();
    	}
		Dlg = null;
	
		StringClerk SC=StringClerk.Instance();
		// The action tag goes in as the dialog's user data and comes back as State in the button
		// listeners.
		Dialog Dlg = 
		DialogFactory.CreateEditDialog(getContext(),
                DlgTitle,                                        // Title
                SC.GetString(R.string.Dlg_Enter_profile_name_msg),             //Msg
                TextFieldStr,                                         // Initial display string
                ActionButtonData,                                         // User data for user
                ActionButtonStr,                                   // Positive button text string
                PosButtonListener,                              // Pos button listener
                SC.GetString(R.string.Dlg_btn_Cancel),                           //Negative button text string
                NegButtonListener);                             // Neg button listener
		
		 Dlg.show();
	}
	
	
	private DialogFactory.OnEditDialogClickListener PosButtonListener = new DialogFactory.OnEditDialogClickListener()
	{
		public boolean onClick(DialogInterface Dlg, int Which, Object State, String EditedText)
		{
			boolean Close              = true;
			ActionButtonData ActionData= (ActionButtonData)State;
			// Surrounding whitespace is trimmed, so a name made only of spaces counts as empty.
			String S = EditedText.trim();
			
			// An empty name shows an alert on top of the edit dialog instead of creating or
			// renaming anything.
			if( S.length()==0 )
			{
				// Inform user that the entered name is empty
				Dialog D = DialogFactory.CreateAlertDialog( getContext(), 
						                                    R.string.Dlg_Title_ProfileNameEmpty,
						                                    R.string.Dlg_Profile_name_too_short_msg,
						                                    R.string.Dlg_btn_OK,null,
						                                   -1,null);
				D.show();
				Close     = false; // Don't close the edit dialog
			}
			else if( ActionData.ActionButtonCommand==BUTTON_CREATE_PROFILE )
			{
				OBDPreference.Instance().AddProfile(S);
			}
			else if( ActionData.ActionButtonCommand==BUTTON_RENAME_PROFILE )
			{
				// Rename the profile
				ActionData.P.SetName(S);
			}
			// True closes the edit dialog; only the empty-name case returns false.
			return Close;
		}
	};
		
	private DialogFactory.OnEditDialogClickListener NegButtonListener = new DialogFactory.OnEditDialogClickListener()
	{
		public boolean onClick(DialogInterface Dlg, int Which, Object State, String EditedText)
		{
			// Cancel lets the dialog close and changes nothing.
			return true;
		}
	};
}
