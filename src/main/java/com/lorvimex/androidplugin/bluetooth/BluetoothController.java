package com.lorvimex.androidplugin.bluetooth;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Fragment added by BlueToothPlugin so it can start system activities for results and follow the
 * activity lifecycle. mHandler is created when the fragment is constructed on the UI thread, so
 * chat service messages are handled there.
 */
public class BluetoothController extends Fragment {

	private static final String TAG = "BluetoothChatFragment";

	private String mConnectedDeviceName = null;
	private String mConnectedDeviceAddress = null;
	private StringBuffer mOutStringBuffer;

	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothChatService mChatService = null;
	private static final int REQUEST_ENABLE_BT = 3;
	private static final int REQUEST_DISCOVERABLE_ENABLE_BT = 4;
	private IConnectionCallback iconnectionCallback = null;
	private IDataCallback iDataCallback = null;
	/**
	 * Fetches the adapter lazily because this can be called before onCreate has run.
	 */
	public boolean checkIfEnable() {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		return mBluetoothAdapter.isEnabled();

	}

	public void connectDevice(String macAddress,boolean isSecure) {
		// Relies on mBluetoothAdapter from onCreate and mChatService from initServer.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);
		mChatService.connect(device, isSecure);
	}

	public void disConnect() {
		if (mChatService != null) {
			mChatService.disConnect();
		}
	}

	public void ensureDiscoverable() {
		// Ensure this device is discoverable by others
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			// Only asks when not already connectable and discoverable, so in that case no result
			// and no initServer follow. The 300 seconds requested here come back as the result
			// code checked in onActivityResult.
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(
					BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivityForResult(discoverableIntent,
					REQUEST_DISCOVERABLE_ENABLE_BT);
		}
	}

	public String getDeviceAddress() {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		return mBluetoothAdapter.getAddress();
	}

	public String getDeviceName() {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		return mBluetoothAdapter.getName();
	}

	public String getPairedDevices() {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		List<BluetoothDevice> listOfPairedDevices = new ArrayList<BluetoothDevice>();
		String devices ="";
		// Builds "name_address" entries joined by commas; two devices give "A_addr1,B_addr2".
		// Names are inserted as-is.
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				listOfPairedDevices.add(device);
				 if(devices.equalsIgnoreCase("")){
					 devices  = devices + device.getName()+"_"+device.getAddress();
				 }else{
					 devices  = devices +","+ device.getName()+"_"+device.getAddress();
				 }
			}
		}
		Log.d(TAG, "listOfPairedDevices: "+devices);
		return devices;
	}

	public void initServer() {
		Log.d(TAG, "initServer()");
		
		// Repeat calls keep the existing service and buffer. The service is not started here;
		// onResume or resumeServer starts it when idle.
		if(mChatService==null){
			mChatService = new BluetoothChatService(getActivity(), mHandler);
			mOutStringBuffer = new StringBuffer("");
		}
	}

	public void notifyUserToEnableBlueTooth() {
		Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				initServer();
			} else {
				Log.d(TAG, "BT not enabled");
				// bluetooth was not enabled.
				if(iDataCallback!=null){
					iDataCallback.LogMessage("Bluetooth was not enabled.");
				}
			}
			break;
			
		case REQUEST_DISCOVERABLE_ENABLE_BT:
			
			if(iDataCallback!=null){
				iDataCallback.LogMessage("Bluetooth discoverable result code " + resultCode);
			}
			
			// the result code carries the requested discoverable duration
			if (resultCode == 300) {
				initServer();
				// discoverability was enabled.
				if(iDataCallback!=null){
					iDataCallback.LogMessage("Bluetooth discoverable was enabled.");
				}
			}else{
				// discoverability was not enabled.
				if(iDataCallback!=null){
					iDataCallback.LogMessage("Bluetooth discoverable was not enabled.");
				}
			}
			
			
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		getActivity();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the chat service together with the fragment.
		if (mChatService != null) {
			mChatService.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mChatService != null) {
			// Only if the service is idle (state 0) do we know that we
			// haven't started already
			if (mChatService.getState() == 0) {
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void resumeServer() {
		if (mChatService != null) {
			// Only if the service is idle (state 0) do we know that we
			// haven't started already
			if (mChatService.getState() == 0) {
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}
	}
	
	/**
	 * Sends a message.
	 * 
	 * @param message
	 *            A string of text to send.
	 */
	public void sendMessage(String message) {
		// Check that we're actually connected (state 3) before trying anything
		if (mChatService.getState() != 3) {
			// mChatService must exist (initServer) before the state check above. When not
			// connected the message is dropped, not queued.
			if (iDataCallback != null) {
				iDataCallback.LogMessage("You are not connected to a device");
			}
			return;
		}

		// Check that there's actually something to send
		if (message.length() > 0) {
			// Get the message bytes and tell the BluetoothChatService to write
			byte[] send = message.getBytes();
			// getBytes uses the default charset; the read and write echoes are decoded with new
			// String, which uses the same default.
			mChatService.write(send);

			// Reset out string buffer to zero
			mOutStringBuffer.setLength(0);
		}
	}

	private void setStatus(String status) {
	}

	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Read once, so the failure and lost cases only report while the fragment is attached
			// to an activity.
			Activity activity = getActivity();
			switch (msg.what) {
			case 1: // connection state changed
				switch (msg.arg1) {
				case 3: // connected
				
					if (iconnectionCallback != null) {
						iconnectionCallback.Connected("connected");
					}
					setStatus("Connected");
					break;
				case 2: // connecting
					
					if (iconnectionCallback != null) {
						iconnectionCallback.Connecting("connecting");
					}
					
					setStatus("Connecting..");
					break;
				case 1: // listening
				case 0: // idle
					if (iconnectionCallback != null) {
						iconnectionCallback.NotConnected("not connected");
					}
					setStatus("Not Connected");
					break;
				}
				break;
			case 3: // data written
				// Echo of the bytes just written, handed to the data callback as sent data.
				byte[] writeBuf = (byte[]) msg.obj;
				// construct a string from the buffer
				String writeMessage = new String(writeBuf);
				if (iDataCallback != null) {

					iDataCallback.SentData(writeMessage);
				}

				break;
			case 2: // data read
				// The buffer can be longer than the data; only the first msg.arg1 bytes are
				// decoded.
				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				String readMessage = new String(readBuf, 0, msg.arg1);


				if (iDataCallback != null) {
					iDataCallback.RecievedData(readMessage);
				}
				break;
			case 4: // connected device info
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(
						"device_name");
				mConnectedDeviceAddress = msg.getData().getString(
						"device_mac_address");
				
				
				if (iconnectionCallback != null) {
					// Same name_address form as the getPairedDevices entries.
					iconnectionCallback.ConnectToDevice(mConnectedDeviceName+"_"+mConnectedDeviceAddress);
				}

				break;

			case 6: // connection failed
				if (activity != null) {
					if (iconnectionCallback != null) {
						iconnectionCallback.ConnectionFailed("connection failed");
					}
				}
				break;
			case 7: // connection lost
				if (activity != null) {
					if (iconnectionCallback != null) {
						iconnectionCallback.ConnectionLost("connection lost");
					}
				}
				break;
				
			}
		}
	};
	
	public void setConnectionCallbackListener(IConnectionCallback iconnectionCallback){
		this.iconnectionCallback = iconnectionCallback;
	}
	
	public void setDataCallbackListener(IDataCallback idataCallback){
		this.iDataCallback = idataCallback;
	}

	public void stopServer() {
		if (mChatService != null) {
			mChatService.stop();
		}
	}
	
	
	
	public void testConnect(IBluetooth ibluetooth){
		
		ibluetooth.onConnect("aguy agoy");
	}
	
}
