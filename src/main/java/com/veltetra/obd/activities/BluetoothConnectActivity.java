package com.veltetra.obd.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoro.BluetoothAdapterWrapper;
import com.veltetra.R;
import com.veltetra.obd.views.DeviceView;
import com.veltetra.obd.views.PerformanceFrameLayout;
import com.jalnenix.ui.activities.StylableActivity;
import com.jalnenix.ui.widgets.TitleListView;

import java.util.Set;

/**
 * This Activity lists any paired devices and devices detected in the
 * area after discovery. When a device is chosen by the user, its name
 * and address are sent back to the parent Activity in the result Intent.
 */
public class BluetoothConnectActivity extends StylableActivity 
{
    //
    // The demo adapter entry
    public static String  DEMO_DEVICE_NAME         	    =  "Performance Demo Adapter";
    /**
     * Shown as the second line of the demo entry, in the place a real device address would go.
     */
    public static String  DEMO_DEVICE_ADDRESS      	 =  "(Emulates random values)";
    //
    // Return Intent extra
    public static String  EXTRA_DEVICE_ADDRESS          = "device_address";
    public static String  EXTRA_DEVICE_NAME          	= "device_name";
    //
    // Member fields
    private MyBroadcastReceiver DiscoveryReceiver 		   = null;
    //
    // The device view
    private DeviceView DV					   			   = null;
    //
    // The paired adapter
    private ArrayAdapter<String> PairedAdapter			   = null;
    private ArrayAdapter<String> NewDeviceAdapter		   = null;
    //
    // Request codes
    private static final int REQUEST_ENABLE_BT 		   = 1;
    public  static final int REQUEST_CONNECT_DEVICE  = 2;
    //
    // Handles clicks on the device lists
    class DeviceClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// Each list row is a TextView holding "name\naddress", so the row text is passed on to
			// be parsed.
			OnItemClicked(((TextView) view).getText().toString());
		}
	}
    //
    // Bluetooth broadcast receiver
    class MyBroadcastReceiver extends BroadcastReceiver 
    {            
        public void onReceive(Context context, Intent intent) 
        {               
            String action = intent.getAction();                
            // One receiver instance is registered for both actions, so each branch must check the
            // action.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) 
            {                     
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);                     
                AddNewDevice(device);
            }                   
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) 
            {
                // Discovery has ended, so the scanning indicator and title set in doDiscovery are
                // reverted.
                setProgressBarIndeterminateVisibility(false);                  
                setTitle(R.string.select_device);  
                OnDiscoveryFinished();
            }        
        }   
    }
    //
    // Successful device connection
    public void OnItemClicked(String Info)
    {
    	int NewLine;
    	
    	// The "none found" row names no device.
    	if (Info.equals(getResources().getText(R.string.none_found).toString()))
    		return;
    	// Discovery is stopped before returning the choice, so a scan does not keep running after
    	// the pick.
    	BluetoothAdapterWrapper.Instance().CancelDiscovery();
        //
        // Get the device MAC address
    	String DemoAdapter = GetDemoAdapterString();
        String Name;
        String Address;
        // The address was chosen.
        NewLine  = Info.indexOf('\n');
        // The demo entry has no real address, so it is split at the newline into its name and its
        // placeholder text.
        if  (Info.equalsIgnoreCase(DemoAdapter))
        {
         	Name 	   = Info.substring(0, NewLine);
         	Address  = Info.substring(NewLine + 1);
         }
        else
        {
        	//
        	// The address is at the end
        	int AddressStart = Info.length() - 17; // 17 characters format of address
        	AddressStart = Math.max(0, AddressStart);
        	//
        	// The title is before the address
        	if  (NewLine == -1)
        		NewLine = AddressStart;
        	//
         	Name 	   = Info.substring(0, NewLine);
         	// For a real device row the name still ends with its newline separator, because the
         	// substring ends at AddressStart.
         	Address  = Info.substring(AddressStart);
        }
        // Create the result Intent and include the MAC address
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_NAME, Name);
        intent.putExtra(EXTRA_DEVICE_ADDRESS, Address);
        // Set result and finish this Activity
        setResult(Activity.RESULT_OK, intent);
        finish(); 
    }
    //
    // Create the activity
    @Override
    public void onCreate(Bundle SavedInstanceState)
    {
        // Do the base class
    	super.onCreate(SavedInstanceState);
        //
        // Set up the UI
        SetUpUI();
        //
        // Initialize result in case the user backs out
        setResult(Activity.RESULT_CANCELED);
        //
        // Enable Bluetooth if available
        EnableBlueTooth();
        //
        // Set up for scanning
        if (BluetoothAdapterWrapper.Instance().IsBluetoothEnabled())
        	SetUpForScanning();
    }
    //
    // Called when an activity is finished
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        switch (requestCode) 
        {
        // Only the enable request is handled here; other request codes are ignored.
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) 
            {
                //
            	// Tell the Manager that the user enabled bluetooth
            	BluetoothAdapterWrapper.Instance().SetWasUserEnabled();
            	//
            	// Set up for finding devices
            	SetUpForScanning();
            }
            else 
            {
                //
            	// User did not enable Bluetooth or an error occurred
                Toast.makeText(this, R.string.Error_Bluetooth_not_enabled, Toast.LENGTH_SHORT).show();
                // Without Bluetooth the list cannot be filled, so the activity closes with the
                // cancelled result.
                finish();
            }
        }
    }
    //
    // Set up for scanning
    private void SetUpForScanning() 
    {
        //
        // Set up everything for discovery
        SetUpBluetoothDiscovery();
    }
    //
    // Enabling blue tooth
    private void EnableBlueTooth()
    {
        //
    	// If it doesn't have a blue tooth adapter then finish
        if (BluetoothAdapterWrapper.Instance().GetAdapter() == null) 
        {
        	Toast.makeText(this, R.string.Error_Bluetooth_not_avaliable, Toast.LENGTH_LONG).show();
            // Finishing here means the enabled check in onCreate fails and no scanning is set up.
            finish();
        }
        //
        // if it isn't enabled enable it
        else if (!BluetoothAdapterWrapper.Instance().IsBluetoothEnabled())
        {
            final  Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    // Set up for doing the discovery
    private void SetUpBluetoothDiscovery() 
    {
        /* Create a BroadcastReceiver for ACTION_FOUND */
    	DiscoveryReceiver = new MyBroadcastReceiver();
    	//
    	// Register the broadcast receiver for ACTION_FOUND
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered with two filters, and a single unregister in onDestroy
        // removes both.
        registerReceiver(DiscoveryReceiver , filter); 
        //
        // Register for ACTION_DISCOVERY_FINISHED
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(DiscoveryReceiver , filter);
        //
        // Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = BluetoothAdapterWrapper.Instance().GetAdapter().getBondedDevices();
        //
        // Initialize the paired devices
        InitPairedDevices(pairedDevices);
        
    }
    //
    // Called when destroying the application
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        //
        // Stop any future discoveries
        BluetoothAdapterWrapper.Instance().CancelDiscovery();
        //
        // Unregister any broadcast receivers
        if (DiscoveryReceiver != null)
        	unregisterReceiver(DiscoveryReceiver);
        //
        // Clear all the fields
        DV 				  = null;
        PairedAdapter  	  = null;
        NewDeviceAdapter  = null;
    } 

    // Start device discover with the BluetoothAdapter
    private void doDiscovery() 
    {
        //
    	// Indicate scanning in the title
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);
        //
        // If we're already discovering, stop it
        BluetoothAdapterWrapper.Instance().CancelDiscovery();
        ClearNewDeviceList();
        //
        // Request discover from BluetoothAdapter
        BluetoothAdapterWrapper.Instance().StartDiscovery();
    }
    //
    // Set up the user interface
    private void SetUpUI()
    {	 
        // Create the device view
    	DV 				  = new DeviceView(this);
    	final PerformanceFrameLayout Frame = new PerformanceFrameLayout(this, null);
    	Frame.addView(DV);
    	//
    	// Set the content
    	setContentView(Frame);
    	//
        TitleListView PairedList     = DV.GetPairedList();
        TitleListView NewDeviceList  = DV.GetUnPairedList();
        Button SearchButton    		 = DV.GetButton();
        
        //
        // The adapters
        PairedAdapter    = new ArrayAdapter<String>(this, R.layout.device_list_item);
        NewDeviceAdapter = new ArrayAdapter<String>(this, R.layout.device_list_item);
        
        // Set up the click listeners for the paired adapter	
        final DeviceClickListener Listener = new DeviceClickListener();
        PairedList.setAdapter(PairedAdapter);
        NewDeviceList.setAdapter(NewDeviceAdapter);
        PairedList.setOnItemClickListener(Listener);
        NewDeviceList.setOnItemClickListener(Listener);
 
        // Search for bluetooth
        SearchButton.setOnClickListener(new Button.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	BluetoothConnectActivity.this.doDiscovery();
            	// The search button stays hidden until ACTION_DISCOVERY_FINISHED shows it again.
            	BluetoothConnectActivity.this.ShowSearchButton(false);
            }
        });
    }
    //
    // Show the search button for discoveries
    protected void ShowSearchButton(boolean Show)
    {
        DV.GetButton().setVisibility(Show == true ? View.VISIBLE : View.GONE);

    }
    // Add the known paired devices and the demo adapter to the list
    protected void InitPairedDevices(Set<BluetoothDevice> PairedDevices)
    {
        //
    	// Make sure the list is visible
    	DV.GetPairedList().setVisibility(View.VISIBLE);
    	//
    	// Add them to the array adapter
        if (PairedDevices.size() > 0) 
        {
        	
            for (BluetoothDevice device : PairedDevices) 
            {
                device.getName();
                device.getAddress();
                // Each row is "name\naddress", which OnItemClicked relies on when it splits the
                // text back apart.
                PairedAdapter.add(String.format("%s\n%s", device.getName(), device.getAddress()));
            }
        }
 		// The demo entry is always added, even when there are no paired devices.
 		PairedAdapter.add(GetDemoAdapterString());
    }
    //
    // Clears the new device list. This is used when a scan is restarted
    protected void ClearNewDeviceList()
    {
    	NewDeviceAdapter.clear();

    }
    //
    // Add a newly discovered device to the list, ignoring ones marked paired
    protected void  AddNewDevice(BluetoothDevice device)
    {
        //
    	// If it is not already paired show it
        if (device.getBondState() != BluetoothDevice.BOND_BONDED)
        {
        	DV.GetUnPairedList().setVisibility(View.VISIBLE);
        	NewDeviceAdapter.add(device.getName() + "\n" + device.getAddress());
        }
    }
    //
    // Called when the scan has completed
    protected void OnDiscoveryFinished()
    {
        //
    	// This makes the search button visible
    	ShowSearchButton(true);
        //
        // If no devices were found say so
       	if (NewDeviceAdapter.getCount() == 0)
        {
            String noDevices = getResources().getText(R.string.none_found).toString();
            // The "none found" text becomes a row; OnItemClicked ignores a tap on it.
            NewDeviceAdapter.add(noDevices);
        }
    }
    //
    // Get the string for the demo adapter
    private String GetDemoAdapterString()
    {
    	// OnItemClicked compares row text to this exact string, ignoring case, to detect the demo
    	// adapter.
    	return String.format("%s\n%s", DEMO_DEVICE_NAME, DEMO_DEVICE_ADDRESS);
    }
}
