/*
 * Manages the Bluetooth link to an OBD adapter for the activities built on it, and shows progress
 * in the window title. A device chosen in the picker activity comes back through onActivityResult
 * and starts ConnectToDevice, which blinks the title and subscribes to the connector. Connector
 * events arrive in OnBlueToothEvent, which disposes socket traffic at once and queues everything
 * else on BTHandler, so status changes run on the thread that ran onCreate. There, an attached
 * device starts the OBD service on its socket, and readiness selects a vehicle profile. Failures
 * stop the blink and offer to reopen the picker.
 */
package com.veltetra.obd.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.CydaLin.MockupSocket.MockupSocketFactory;
import com.CydaLin.OBDService;
import com.CydaLin.exceptions.OBDExceptionNeedServiceRestart;
import com.zenlenix.clerks.StringClerk;
import com.zenlenix.useful.DebugSetting;
import com.renvoro.AttachedBluetoothDevice;
import com.renvoro.BluetoothConnector;
import com.renvoro.BluetoothEnums;
import com.renvoro.SocketMessage;
import com.renvoro.interfaces.IBluetoothEventSubscriber;
import com.veltetra.CanBusSniffActivity;
import com.veltetra.R;
import com.veltetra.obd.preference.OBDPreference;
import com.jalnenix.ui.dialogs.DialogFactory;

/**
 * Base class that operates bluetooth connections and related states, to be 
 * used by the different activity classes
 */
public class OBDBluetoothActivityBase extends PIDServiceActivity implements IBluetoothEventSubscriber{

    /**
     * Owned by this activity: it is subscribed in ConnectToDevice and destroyed in onDestroy.
     */
    private final BluetoothConnector Connector = new BluetoothConnector();
    private String _BT_MACaddress = null;
    /**
     * Last text put in the title by UpdateStatus, with the debug prefix included.
     */
    private String _BT_STATUS = "";
    private String _BT_DeviceName = null;
    /**
     * Created in onCreate with no Looper argument, so it delivers on the main thread; it is nulled
     * in onDestroy.
     */
    private BlueToothEventHandler BTHandler = null;

    private Handler TitleUpdateHandler = null;
    private Runnable TitleAnimationTask = null;
    /**
     * Colour the blink returns to; it is captured once in onCreate and restored by
     * StopTitleAnimation.
     */
    private int DefaultTitleTextColor = 0;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        DefaultTitleTextColor = getTitleColor();
        // A reported title colour of 0 is replaced with white, so the blink in StartTitleAnimation
        // alternates between two visible colours instead of starting from 0.
        if (DefaultTitleTextColor ==0){
        	this.setTitleColor(Color.WHITE);
        	DefaultTitleTextColor = getTitleColor();
        }
        BTHandler = new BlueToothEventHandler();

        // Subscribes to service notifications for the activity's whole lifetime; the matching
        // detach is in onDestroy.
        OBDService.Instance().AttachNotifyHandler(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        OBDService.Instance().DetachNotifyHandler(this);

       // Runs after the service handler is detached. BTHandler is nulled afterwards, so an event
       // that arrives later with a default id would throw in OnBlueToothEvent. Events and the
       // service start already queued for it are dropped, and a blinking title stops.
       Connector.Destroy();
        BTHandler.removeCallbacksAndMessages(null);
        StopTitleAnimation();
        BTHandler = null;
    }

    @Override
    public void OnBlueToothEvent(int MsgId, int Arg1, int Arg2, Object O) {
        switch (MsgId) {
            // Received and sent messages never reach the Handler. A SocketMessage carried by either
            // is disposed at once on the calling thread.
            case BluetoothEnums.BT_MESSAGE_RECIEVED:
            case BluetoothEnums.BT_MESSAGE_SENT:
              // Socket messages that reached the end of the notifier chain undisposed are disposed here
                if ( O instanceof SocketMessage)
                    ((SocketMessage)O).DisposeMessage();
                break;
            default:
               // Any other event is copied into a Message for BTHandler, so handleMessage runs on
               // the handler's thread rather than on the thread that raised the event.
               BTHandler.obtainMessage(MsgId, Arg1, Arg2,O).sendToTarget();
               break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The request code matches the one used in RunConnectDeviceActivity. On any other result
            // code the stored name and address stay as they were.
            case BluetoothConnectActivity.REQUEST_CONNECT_DEVICE:
                if ( resultCode == RESULT_OK)
                 {
                     this.SetDeviceName(data.getExtras()
                        .getString(BluetoothConnectActivity.EXTRA_DEVICE_NAME));
                     this.SetMACaddress(data.getExtras()
                        .getString(BluetoothConnectActivity.EXTRA_DEVICE_ADDRESS));
                     // Uses the name and address just stored: the name only feeds the title text,
                     // while the address picks the device.
                     ConnectToDevice();
                 }
        }
    }

    /**
     * Writes the title, adding a debug marker when debug mode is on; for example, S = "Connected"
     * gives the title "(Dbg)Connected" in debug mode and "Connected" otherwise.
     */
    protected void UpdateStatus(String S){
        if (DebugSetting.Instance().IsDebugMode()){
           _BT_STATUS = "(Dbg)" + S;
        } else {
           _BT_STATUS = S;
        }
        setTitle(_BT_STATUS);
    }

    protected void RunConnectDeviceActivity(){
        Intent I = new Intent(OBDBluetoothActivityBase.this ,BluetoothConnectActivity.class);
        // The result returns to onActivityResult, which on RESULT_OK connects to the picked
        // device.
        startActivityForResult(I,BluetoothConnectActivity.REQUEST_CONNECT_DEVICE);
    }

    protected void RunErrorCodeActivity(){
    	Intent I = new Intent(this,OBDErrorCodeActivity.class);
    	startActivityForResult(I,OBDErrorCodeActivity.REQUEST_DISPLAY_ERROR_CODES);
    }

    protected void RunLogPlayerActivity(){
    	Intent I = new Intent(this,OBDLogPlayerActivity.class);
    	startActivityForResult(I,OBDLogPlayerActivity.REQUEST_RUN_LOG_PLAYER);
    }

	protected void RunErrorCANSniffActivity(){
		Intent I = new Intent(this,CanBusSniffActivity.class);
		// This request code equals both REQUEST_DISPLAY_ERROR_CODES and REQUEST_RUN_LOG_PLAYER, so
		// a result cannot tell these three activities apart. None of them is REQUEST_CONNECT_DEVICE.
		startActivityForResult(I,CanBusSniffActivity.REQUEST_LOG_CAN_BUS);
	}

    private String GetDeviceName(){
        return _BT_DeviceName;
    }

    private void SetDeviceName(String S){
        _BT_DeviceName = S;
    }

    private void SetMACaddress(String S){
        _BT_MACaddress = S;
    }

    private String GetMACadress(){
        return _BT_MACaddress;
    }

    private void ConnectToDevice(){
        // The title reads the connecting text followed by the stored device name, and it keeps
        // blinking until a ready or failure event stops it.
        UpdateStatus(String.format("%s %s",getString(R.string.msg_str_connecting_to),GetDeviceName()));
        StartTitleAnimation();
        // Subscribing happens before any connect call, so events the connector raises from then on
        // come back through OnBlueToothEvent.
        Connector.AttachNotifyHandler(this);
        // The comparison ignores letter case, and a null address simply falls to the
        // real-connection branch.
        if (BluetoothConnectActivity.DEMO_DEVICE_ADDRESS.equalsIgnoreCase(GetMACadress())){
        	// Use the mock interface
        	Connector.SetCustomFactory(new MockupSocketFactory());
        } else {
        	Connector.connectDevice(GetMACadress(),true); // Connect to the selected device
        }
    }

    /**
     * The text put into the failure format depends on the payload: a String is used as is, an
     * AttachedBluetoothDevice gives its Name, and null gives "Unknown".
     */
    private void HandleConnectFailed(Message msg){
        UpdateStatus(getString(R.string.msg_connect_failed));
        String fmt = getString(R.string.msg_fmt_connect_failed);
        String Message;
        if (msg.obj instanceof String){
        	Message = (String) msg.obj;
        } else if (msg.obj != null){
        	Message = ((AttachedBluetoothDevice)msg.obj).Name;
        } else {
        	Message = "Unknown";
        }
        Message = String.format(fmt, Message);
        MaybeReconnect(Message);
    }

    private void HandleConnectionLost(Message msg){
        UpdateStatus(getString(R.string.msg_connection_lost));
        String fmt = getString(R.string.msg_fmt_connection_lost);
        // A null payload is shown as "No Error" in the format.
        fmt = String.format(fmt,msg.obj != null ? (String)msg.obj:"No Error");
        MaybeReconnect(fmt);
    }

    /**
     * Asks whether to reconnect: Yes reopens the device picker, whose OK result runs
     * ConnectToDevice again, and No only closes the dialog.
     */
    private void MaybeReconnect(String Message){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        RunConnectDeviceActivity();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        StringClerk SC =	StringClerk.Instance();
        Dialog D = DialogFactory.CreateAlertDialog(this,SC.GetString(R.string.Dlg_Title_Bluetooth),
            Message,SC.GetString(R.string.Dlg_btn_Yes), dialogClickListener,SC.GetString(R.string.Dlg_btn_No),dialogClickListener);
        D.show();
    }

    /**
     * Posted by BTHandler so the service start runs on a later pass of the handler's queue, after
     * the current message has finished.
     */
    class ServiceStarter implements Runnable{
         public AttachedBluetoothDevice A = null;
        public ServiceStarter(AttachedBluetoothDevice A) {
            this.A = A;
        }

        public void run(){
        	try {
				// Hands the attached device's socket to the OBD service.
				OBDService.Instance().StartService(A.Socket);
			} catch (OBDExceptionNeedServiceRestart e) {

			}
	 	 }
    }

    /**
     * A running blink is stopped first so only one task toggles the colour. The first toggle comes
     * after 100 ms and each later one 500 ms after the previous, swapping between the default
     * colour and light grey.
     */
    private void StartTitleAnimation(){
       if ( TitleUpdateHandler != null)
           StopTitleAnimation();
       TitleUpdateHandler = new Handler();
       TitleAnimationTask = new Runnable() {
           public void run() {
                int Col = getTitleColor();
                // Any colour other than the default, including one set elsewhere, flips back to
                // the default.
                int NewColor = (Col == DefaultTitleTextColor)?Color.LTGRAY:DefaultTitleTextColor;
                setTitleColor(NewColor);
                TitleUpdateHandler.postDelayed(this, 500/* Update every 1/2 second */);
           }
       };
       TitleUpdateHandler.postDelayed(TitleAnimationTask, 100 );
   }

    /**
     * TitleUpdateHandler is kept after stopping, so later calls still restore the default colour
     * even when nothing is blinking.
     */
    private void StopTitleAnimation(){
       if ( TitleUpdateHandler != null ) {
           TitleUpdateHandler.removeCallbacks(TitleAnimationTask);
           TitleAnimationTask = null;
           this.setTitleColor(DefaultTitleTextColor);
       }
   }

   /**
    * Reads the VIN from the running service and activates the profile that matches it; when none
    * matches, a new profile is added and activation is tried again. A restart exception from the
    * service skips profile selection and is only printed.
    */
   private void SelectCurrentVehicleProfile(){
       try {
		    String VIN = OBDService.Instance().GetVinNumber();
            OBDPreference Prefs = OBDPreference.Instance();
            if ( Prefs.SetActiveProfileByVIN(VIN) == false){
                //-- First time we connect, create a profile for this vehicle
                Prefs.AddNewProfileFromVIN(VIN);
                Prefs.SetActiveProfileByVIN(VIN);
            }
       } catch (OBDExceptionNeedServiceRestart e) {
		   e.printStackTrace();
	   }
	   
   }

    class BlueToothEventHandler extends Handler {
            @Override
            public void handleMessage(Message msg){
              // The connector's message ids map to title text. The first four errors end the blink
              // and show their status string, or the connect-failed text when they carry none.
              switch (msg.what) {
                   case BluetoothEnums.BT_ERROR_EXCEPTION:
                   case BluetoothEnums.BT_ERROR_BLUETOOTH_SOCKET_CREATE_EXCEPTION:
                   case BluetoothEnums.BT_ERROR_BLUETOOTH_NOT_SUPPORTED:
                   case BluetoothEnums.BT_ERROR_INCORRECT_DEVICE_ADDRESS:
                       UpdateStatus(msg.obj != null ? (String) msg.obj : getString(R.string.msg_connect_failed));
                       StopTitleAnimation();
                       break;

                   // Records the attached device's name so later status lines use it, then queues
                   // the service start instead of running it inside this message.
                   case BluetoothEnums.BT_DEVICE_ATTACHED: {
                       AttachedBluetoothDevice A = (AttachedBluetoothDevice) msg.obj;
                       SetDeviceName(A.Name);
                       UpdateStatus(A.Name + " " + getString(R.string.msg_str_attached));
                       ServiceStarter Starter = new ServiceStarter(A);
                       post(Starter);
                       break;
                   }

                   case BluetoothEnums.BT_CONNECT_FAILED:
                       HandleConnectFailed(msg);
                       StopTitleAnimation();
                       break;

                   // The blink keeps running here; only the ready event or an error stops it.
                   case BluetoothEnums.BT_SOCKET_CONNECTED:
                       UpdateStatus(GetDeviceName() + " " + getString(R.string.msg_str_connected));
                       break;

                   case BluetoothEnums.BT_ERROR_CONNECTION_LOST:
                       HandleConnectionLost(msg);
                       StopTitleAnimation();
                       break;

                   // Profile selection runs only now, reading the VIN from the service that has
                   // just reported ready.
                   case BluetoothEnums.BT_OBD_DEVICE_READY:
                       UpdateStatus(GetDeviceName() + " " + getString(R.string.msg_str_running));
                       StopTitleAnimation();
                       SelectCurrentVehicleProfile();
                       break;

                   // Ids not listed above are dropped, after freeing any SocketMessage they carry.
                   default:
                        if ( msg.obj instanceof SocketMessage)
                            ((SocketMessage)msg.obj).DisposeMessage();
                       break;
               }
            }
        }
}
