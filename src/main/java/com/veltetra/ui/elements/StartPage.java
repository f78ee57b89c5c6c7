/*
 * A page of icon buttons that are arranged in a single centred column, or in a grid that is at
 * most two columns wide when one column is too tall. Buttons added as needing the OBD service are
 * enabled only while its reader service runs, and this state is re-checked on the Bluetooth events
 * the page receives after registering with OBDService in its constructor. onMeasure decides
 * SingleColumn, ChildWidth, ChildHeight and Margin, and onLayout uses them. A click is passed on
 * to the listener with the action id the button was created with.
 */
package com.veltetra.ui.elements;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.CydaLin.OBDService;
import com.zenlenix.useful.GoldenCut;
import com.renvoro.BluetoothEnums;
import com.renvoro.SocketMessage;
import com.renvoro.interfaces.IBluetoothEventSubscriber;
import com.jalnenix.ui.navigation.interfaces.IButtonClickListener;
import com.veltetra.ui.navigation.INavigation;
import com.jalnenix.ui.widgets.IconButton;
import com.jalnenix.ui.widgets.helpers.WidgetFactory;

import java.util.ArrayList;

public class StartPage extends BaseView implements INavigation , IBluetoothEventSubscriber
{
	private IButtonClickListener		Listener			= null ;
	/**
	 * Buttons whose enabled state follows the reader service.
	 */
	private ArrayList<IconButton>		VoilatileButtons	= null ;
	private boolean						LastOBDRunningState	= false ;
	
	int         ChildWidth		= 0 ;		
	int         ChildHeight		= 0 ;		
	int 		Margin			= 0 ;
	Rect		TmpR			= new Rect() ;
	Point		P				= new Point() ;
	boolean		SingleColumn	= true ;	

	public StartPage(Context context)
	{
		super(context);
		// Read before registering, so buttons added before the first event already match the
		// service.
		LastOBDRunningState = OBDService.Instance().IsReaderServiceRunning(); 
		OBDService.Instance().AttachNotifyHandler(this);

	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow() ;

		// Unregisters so the service stops notifying this detached page.
		OBDService.Instance().DetachNotifyHandler(this);
		Listener = null ;
		if(VoilatileButtons != null)
		{
			VoilatileButtons.clear();
			VoilatileButtons = null ;
		}
		
		TmpR  = null ;
		P	  = null ;

	}

	
	@Override
	public void AddButton(int ActionId, String Label, int IconResId, boolean RequireOBDService)
	{
		IconButton B = WidgetFactory.Instance().CreateIconButton(getContext()) ;
		if(RequireOBDService)
		{
			if(VoilatileButtons == null)
			{
				VoilatileButtons = new ArrayList<IconButton>();
			}

			// New buttons take the last known service state.
			B.setEnabled(LastOBDRunningState);
			VoilatileButtons.add(B) ;
		}
		
		B.setText(Label) ;
		B.setOnClickListener(new ButtonClickListener(ActionId));

		B.SetIcon(getContext().getResources().getDrawable(IconResId));

		addView(B);
	}

	@Override
	public void SetButtonClickListener(IButtonClickListener Listener)
	{
		this.Listener = Listener ;
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		int AvaliableWidth		= MeasureSpec.getSize(widthMeasureSpec) ;
		int AvaliableHeight		= MeasureSpec.getSize(heightMeasureSpec) ;

		int Cnt					= getChildCount() ;
		int MaxWidth			= 0 ;
		int MaxHeight			= 0 ;
		int WSpec				= MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) ;
		int HSpec				= MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) ;

		//calculate max child width and height, we assume all cells are of those size
		for (int i = 0  ; i < Cnt ; ++i )
		{
			View V = getChildAt(i);
			// An unspecified spec lets each button report its natural size.
			V.measure(WSpec, HSpec);

			MaxWidth	= Math.max(MaxWidth , V.getMeasuredWidth());
			MaxHeight	= Math.max(MaxHeight , V.getMeasuredHeight());
		}

		ChildWidth	= MaxWidth ;
		ChildHeight	= MaxHeight ;

		//Margin between elements is the "small" golden cut of the child height

		Margin= GoldenCut.GetSmallPart(MaxHeight) ;

		// Assume that best case is a single column encompassing all the 
		// avalible height
		SingleColumn = true ; 

		// GetRowAndColsCnt fills the field P and returns it, so the later assignments point at the
		// same object.
		P = GetRowAndColsCnt(Cnt) ;

		// Four 100 high buttons with a margin of m need 400 + 5m in one column.
		int RequredHeight = ( (ChildHeight * Cnt) + ((Cnt + 1) * Margin) );
		if ( RequredHeight > AvaliableHeight )
		{
			SingleColumn = false ; 
			P = GetRowAndColsCnt(Cnt) ;
			
			if(P.x * ChildWidth + (P.x + 1) * Margin > AvaliableWidth)
			{
				//Reset margin, by golden cut
				int TargetValue = (AvaliableWidth - (P.x  * ChildWidth)) / (P.x + 1) ;
				Margin = GoldenCut.GetClosestGoldenCutValue(AvaliableWidth , TargetValue) ;
			}
		}
		else
		{
			//set child width to avaliable width by golden cut
			SingleColumn = true ;
			// In one column, the button width is derived from the available width minus both side
			// margins.
			int TargetValue = AvaliableWidth - (Margin * 2) ;
			ChildWidth = GoldenCut.GetClosestGoldenCutValue(AvaliableWidth, TargetValue);
		}

		RequredHeight	= (P.y  * ChildHeight)	+ (( P.y  + 1) * Margin) ;
		int RequredWidth= (P.x  * ChildWidth)	+ (( P.x  + 1) * Margin);
		int	w			= MeasureSpec.getSize(widthMeasureSpec)  ;
		int	h			= MeasureSpec.getSize(heightMeasureSpec) ;
		
		// The measured size is never smaller than the size the spec offers.
		int Width       = Math.max(RequredWidth		, w) ;
		int Height      = Math.max(RequredHeight	, h) ;
		setMeasuredDimension(Width, Height);	
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int 		Cnt				= getChildCount() ;
		Point		P				= GetRowAndColsCnt(Cnt) ;
		TmpR.set(0, 0, ChildWidth, ChildHeight);

		// The block is centred: 500 wide with two 200 wide columns and a 20 margin leaves 40 on
		// each side.
		int LeftMargin	= (r - l - ( (P.x  * ChildWidth) + ((P.x - 1) * Margin))) / 2 ;
		int TopMargin	= (b - t - ( (P.y  * ChildHeight) + ((P.y - 1) * Margin))) / 2 ;

		TmpR.offset(LeftMargin, TopMargin);

		int LayedOutCnt = 0 ;
		int YMax = 0 ;
		// Fills column by column from the top; the counter also passes empty grid cells, so only
		// the first Cnt cells get buttons.
		for(int x = 0 ; x < P.x ; ++x)
		{
			for(int y = 0 ; y < P.y ; ++y)
			{
				if(LayedOutCnt < Cnt)
				{
					getChildAt(LayedOutCnt).layout(TmpR.left, TmpR.top, TmpR.right, TmpR.bottom) ;
					YMax = Math.max(YMax, TmpR.bottom) ;
				}

				TmpR.offset(0, Margin + ChildHeight) ;
				LayedOutCnt++ ;
			}//for y

			// Starts the next column back at the top margin.
			TmpR.offsetTo( ((x + 1) * (ChildWidth + Margin)) + LeftMargin , TopMargin) ;
		}//for x

	}

	private Point GetRowAndColsCnt(int Cnt)
	{

		if(Cnt > 0)
		{
			if(SingleColumn)
			{
				P.set(1, Cnt) ;
			}
			else
			{
				// Rows is Cnt / 2 rounded up: 5 buttons give 3 rows and 2 columns.
				int Rows = (Cnt / 2)  + (Cnt % 2) ;
				int Cols = (Cnt / Rows )  + (((Cnt % Rows) != 0 ) ? 1 : 0) ; 

				P.x = Cols ;
				P.y = Rows;
			}

		}
		else
		{
			P.x = 0 ; 
			P.y = 0 ;
		}
		return P ;

	}

	class ButtonClickListener implements View.OnClickListener
	{
		private int ActionId = 0 ;

		public ButtonClickListener(int ActionId)
		{
			this.ActionId = ActionId ;
		}

		@Override
		public void onClick(View v)
		{
			OnButtonClicked(ActionId) ;
		}
	}

	private void OnButtonClicked(int Action)
	{
		// Clicks arriving before a listener is set are dropped.
		if(Listener != null)
		{
			Listener.OnButtonClicked(Action);
		}
	}

	private void MaybeChangeButtonState()
	{
		boolean CurrState = OBDService.Instance().IsReaderServiceRunning();
		// Buttons are touched only when the running state actually changes.
		if(CurrState != LastOBDRunningState)
		{
			LastOBDRunningState = CurrState ;
			if(VoilatileButtons != null)
			{
				for(IconButton B : VoilatileButtons)
				{
					B.setEnabled(LastOBDRunningState);
				}
			}

		}//if state has changed
	}

	@Override
	public void OnBlueToothEvent(int MsgId , int Arg1 , int Arg2 , Object O)
	{
		switch(MsgId)
		{
			// Failure, closure and ready events all re-read the service state instead of inferring
			// it from the event.
			case BluetoothEnums.BT_ERROR_BLUETOOTH_SOCKET_CREATE_EXCEPTION:
			case BluetoothEnums.BT_ERROR_BLUETOOTH_NOT_SUPPORTED:
			case BluetoothEnums.BT_ERROR_INCORRECT_DEVICE_ADDRESS:
			case BluetoothEnums.BT_ERROR_CREATING_DEVICE_SOCKET:
			case BluetoothEnums.BT_ERROR_CONNECTION_LOST:
			case BluetoothEnums.BT_CONNECT_FAILED:
			case BluetoothEnums.BT_CONNECTION_CLOSED:

				MaybeChangeButtonState() ;
				break ;
			case BluetoothEnums.BT_OBD_DEVICE_READY:
				MaybeChangeButtonState() ;
				break ;
			default:
				// Any other event carrying a SocketMessage has that message disposed here.
				if(O instanceof SocketMessage)
				{
					((SocketMessage)O) .DisposeMessage() ;
				}
		}//switch


	} //onBluetoothEvent

}
