/*
 * Sends OBD commands over the OBD service's shared socket and shows the raw replies. Each press of
 * the send button writes the typed command, or the next of eight presets when the field is empty,
 * after starting a background reader if none is recorded. The reader splits incoming bytes into
 * lines at carriage returns, logs every line and posts every tenth one to a UI-thread handler for
 * display. All sent, received and error text goes to one SimpleSocketLogger file, and pausing the
 * activity tells the reader to stop.
 */
package com.veltetra;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.CydaLin.OBDService;
import com.CydaLin.exceptions.OBDExceptionNeedServiceRestart;
import com.jalnenix.ui.widgets.helpers.WidgetFactory;

import java.io.IOException;
import java.io.InputStream;

public class CanBusSniffActivity extends Activity
{
	public static final int REQUEST_LOG_CAN_BUS = 1;
	
	private static final int ACTION_SEND = 1;
	private TextView   Display      = null;
	private EditText   CommandEdit  = null;
	private Button     SendBtn      = null;
	/**
	 * Polled by the reader thread and written from the UI thread, hence volatile.
	 */
	private volatile boolean Running = false;
	private long StartTime  = 0;
	SimpleSocketLogger SLog = new SimpleSocketLogger();
	private Handler UpdateHandler = null;
	private Thread ReaderThread = null;
	private ReaderRunnable Reader = null;
	private int Toggle = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);

		CanBusSniffPage Page = new CanBusSniffPage(this);
		setContentView(Page);

		Display     = new TextView(this);
		CommandEdit = new EditText(this);
		SendBtn     = WidgetFactory.Instance().CreateButton(this);
		
		Page.InitUI();
		
		StartTime = SystemClock.uptimeMillis();
		// Created on the UI thread, so handleMessage runs there and may touch the display; the
		// reader sends reply strings as msg.obj.
		UpdateHandler =  new Handler()
		{
        	@Override
            public void handleMessage(Message msg) 
            {
        		DisplayText(false, (String) msg.obj, true);
            }
		};

	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Only clears the flag; the reader ends after its current blocking read returns.
		StopReader();		
	}

	protected void DisplayText(boolean Send, String S, boolean Add)
	{		
		long Time = SystemClock.uptimeMillis();

		// A reply 41 0C at 1530 ms since onCreate becomes "1530: R : 41 0C" plus a newline.
		String Msg = Time-StartTime+": "+(Send? "S: ": "R : ")+S+"\n";
		
		if(Add)
		{
			Display.append(Msg);
			int Cnt = Display.getLineCount();
			// Keeps the newest 20 lines in view: 25 lines of 30 px scroll to 150 px, hiding the
			// first five.
			if(Cnt > 20)
			{
				Display.scrollTo(0, (Cnt-20)*Display.getLineHeight());
			}
		}
		else
		{
			Display.setText(Msg);
		}
	}
	
	protected void DisplayError(final Exception e)
	{
		SLog.WriteToFile("E", e.getMessage());
		// The reader thread reports here too, so the display is changed on the UI thread; an
		// interrupt has no message.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Display.setText("Exception:");
				Display.append(String.valueOf(e.getMessage()));
			}
		});
	}

	private void OnButtonClicked(int ActionId)
	{
		switch(ActionId)
		{
			case ACTION_SEND:
			{
				SendCommand();
			}
		}
	}
	
	class CanBusSniffPage extends ViewGroup
	{
		public CanBusSniffPage(Context context) 
		{
			super(context);
		}
		
		public void InitUI()
		{			
			addView(Display);
			addView(CommandEdit);
			
			SendBtn.setText("S");
			SendBtn.setOnClickListener(new ButtonClickListener(ACTION_SEND));
			addView(SendBtn);											
		}		

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) 
		{
			Rect EditRect = null;
			int  H = b-t;
			int  W = r-l;

			EditRect      = new Rect();
			// The top row is one ninth of the height; with l and t 0, W 800 and H 900 the field
			// spans x 0 to 600 and y 0 to 100.
			EditRect.set(l, t, l+3*W/4, t+ H/9);
			CommandEdit.layout(EditRect.left, EditRect.top, EditRect.right, EditRect.bottom);
			
			// offsetTo keeps the width, so the rectangle is moved to the field's right edge and
			// then stretched to r, giving the button x 600 to 800 in the example.
			EditRect.offsetTo(EditRect.right, t);
			EditRect.right = r;
			SendBtn.layout(EditRect.left, EditRect.top, EditRect.right, EditRect.bottom);
			
			Rect DisplayRect = new Rect();
			DisplayRect.set(l, t, r, b);
			// offsetTo also shifted the bottom, so it is reset to b; in the example the display
			// gets y 100 to 900.
			DisplayRect.offsetTo(l, EditRect.bottom);
			DisplayRect.bottom = b;
			Display.layout(DisplayRect.left, DisplayRect.top, DisplayRect.right, DisplayRect.bottom);
		}
		
		class ButtonClickListener implements android.view.View.OnClickListener
		{
			private int ActionId = 0;

			public ButtonClickListener(int ActionId)
			{
				this.ActionId = ActionId;
			}

			public void onClick(View v)
			{
				OnButtonClicked(ActionId);
			}
		}		
	}
	
	/**
	 * ReadBuf keeps bytes not yet ended by a carriage return, and WritePos counts them.
	 */
	class ReaderRunnable implements Runnable
	{
		private int WritePos = 0;
		private byte[] ReadBuf = new byte[1024];
		private char[] CharBuf = new char[512];
		/**
		 * Counts lines across calls; only lines counted 0, 10, 20 and so on reach the screen,
		 * though every line is logged.
		 */
		private int MsgCnt = 0;

		public void run()
		{			
			OBDService service = OBDService.Instance();
			InputStream In = null;
			
			try
			{			
				In = service.GetSocket().getInputStream();								
				
				while(Running)
				{
					int Len = In.read(ReadBuf, WritePos, ReadBuf.length - WritePos);
					
					if(Len > 0)
					{
						WritePos += Len;
						SplitAndPostMessages(ReadBuf, WritePos);						
					}
					
					Thread.sleep(1);
				}		
			}
			catch(IOException e)
			{
				DisplayError(e);
			}
			catch(InterruptedException e)
			{
				DisplayError(e);
			}
			catch(Exception e)
			{
				DisplayError(e);
			}
			finally
			{				
				SLog.WriteToFile("E", "Reader terminated");
				Reader       = null;
				ReaderThread = null;	
				Running      = false;
			}			
		}
		
		/**
		 * Rescans from index 0 on each call, so a line split across reads is rebuilt whole once
		 * its carriage return arrives. With 41 0C, a carriage return and 41 in the buffer and Len
		 * 8, the line is emitted at index 5, NextMsgStart becomes 6 and the 2 trailing bytes move
		 * to the front, leaving WritePos 2.
		 */
		public void SplitAndPostMessages(byte [] ReadBuf, int Len)
		{
			int Msglen = 0;
			int NextMsgStart = 0;
			
			for (int i = 0; i < Len; i++) 
			{
				if(ReadBuf[i] == '\r')
				{
					String S = new String(CharBuf, 0, Msglen);
					SLog.WriteToFile("R", S);
					if(MsgCnt % 10 == 0)
					{						
						UpdateHandler.obtainMessage(1, S).sendToTarget();
					}
					
					MsgCnt++;
					Msglen    = 0;
					NextMsgStart = i+1;
				}
				else
				{
					CharBuf[Msglen++] = (char) ReadBuf[i];
				}
			}
			
			if(NextMsgStart > 0)
			{
				System.arraycopy(ReadBuf, NextMsgStart, ReadBuf, 0, WritePos - NextMsgStart);
				WritePos -= NextMsgStart;
			}		
		}
	}

	private void SendCommand() 
	{		
		String Cmd = CommandEdit.getText().toString();
		
		// An empty field sends the preset at Toggle; for example Toggle 7 sends 01 0C 43 10 0C 43
		// 10 and then wraps Toggle back to 0.
		if(Cmd.length() == 0)
		{
			switch(Toggle)
			{
				case 0:
				{
					Cmd = "01 05";
				}
				break;
				
				case 1:
				{
					Cmd = "01 0C";
				}
				break;				
				
				case 2:
				{
					Cmd = "01 05 0C";
				}
				break;
				case 3:
				{
					Cmd = "01 05 0C 0D";
				}
				break;
				
				case 4:
				{
					Cmd = "01 04 05 0B 0C";
				}
				break;
								
				case 5:
				{
					Cmd = "01 04 05 0B 0C 0D";
				}
				break;
				
				case 6:
				{
					Cmd = "01 04 05 0B 0C 0D 11";
				}
				break;
				
				case 7:
				{
					Cmd = "01 0C 43 10 0C 43 10";
				}
				break;
			}
			
			Toggle++;
			Toggle = Toggle % 8;
		}
		
		MaybeStartReader();
		
		Cmd = Cmd.toUpperCase();
		DisplayText(true, Cmd, true);
		SLog.WriteToFile("S", Cmd);		
		
		// The command goes to the adapter without its spaces, ended by a carriage return; the
		// reader thread shows the reply.
		try
		{
			OBDService.Instance().GetSocket().getOutputStream().write((Cmd.replace(" ", "") + "\r").getBytes());
		}
		catch (IOException e)
		{
			DisplayError(e);
		}
	}
	
	private void InitCANBusSniffer()
	{
		String ATZ    = "ATZ";
		String ATDP   = "ATDP";
		String ATH1   = "ATH1";
		String ATMA   = "ATMA";
		String ATSP0  = "ATSP0";
		String ATMR2  = "ATMR 02";
		
		byte[] Reply = new byte[1024];
		
		try
		{
			StopReader();
			Thread.sleep(100);
			                                                              
			OBDService.Instance().SendCommand(ATZ.getBytes(),    Reply);
			
			OBDService.Instance().SendCommand(ATSP0.getBytes(),    Reply);			
			
			OBDService.Instance().SendCommand(ATDP.getBytes(),   Reply);
			
			OBDService.Instance().SendCommand(ATH1.getBytes(),   Reply);
			
			OBDService.Instance().SendCommand(ATMR2.getBytes(),   Reply);
			
			MaybeStartReader();
			
			SLog.WriteToFile("S", ATMA);					
			assert(false);
			throw new IOException();
		}
		catch (OBDExceptionNeedServiceRestart e) 
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			DisplayError(e);
		}		
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a reader only when none is recorded; Running is set before start so the new thread's
	 * loop does not exit at once.
	 */
	private void MaybeStartReader() 
	{
		if(ReaderThread == null)
		{
			Reader       = new ReaderRunnable();
			ReaderThread = new Thread(Reader);
			Running      = true;
			ReaderThread.start();
		}			
	}

	/**
	 * Signals and forgets the reader without waiting, so it may still be blocked in read for a
	 * while.
	 */
	private void StopReader() 
	{
		Running      = false;
		ReaderThread = null;
		Reader       = null;
	}
}
