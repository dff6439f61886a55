/*
 * Robolectric tests of BlueToothPlugin against the shadow BluetoothAdapter. setUp builds and
 * initialises the plugin on a fresh activity. It registers one Recorder as both connection and
 * data callback, so every callback appends a short tag to events in call order. Assertions compare
 * the whole list or slices of it. waitFor idles the main looper and sleeps in steps until a given
 * count of events has arrived, for callbacks that don't come back synchronously.
 */
package com.lorvimex.androidplugin.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BlueToothPluginTest {
	Activity activity;
	BlueToothPlugin plugin;
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Shared by the Recorder and the assertions; a new test instance starts it empty.
	 */
	final List<String> events = new ArrayList<String>();

	class Recorder implements IConnectionCallback, IDataCallback {
		public void Connected(String m) { events.add("Connected"); }
		public void Connecting(String m) { events.add("Connecting"); }
		public void NotConnected(String m) { events.add("NotConnected"); }
		public void ConnectToDevice(String d) { events.add("Device " + d); }
		public void ConnectionFailed(String m) { events.add("Failed"); }
		public void ConnectionLost(String m) { events.add("Lost"); }
		/**
		 * Log messages go in verbatim, so the tests can match their exact text.
		 */
		public void LogMessage(String m) { events.add(m); }
		public void SentData(String d) { events.add("Sent " + d); }
		public void RecievedData(String d) { events.add("Got " + d); }
	}

	@Before
	public void setUp() {
		UnityPlayer.currentActivity = activity = Robolectric.buildActivity(Activity.class).setup().get();
		plugin = new BlueToothPlugin();
		BlueToothPlugin.initBlueTooth();
		idle();
		Recorder r = new Recorder();
		BlueToothPlugin.setConnectionCallbackListener(r);
		BlueToothPlugin.setDataCallbackListener(r);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void waitFor(int count) throws Exception {
		// Waits up to 500 × 10 ms, about 5 s. The check is then exact, so surplus events fail the
		// test as well as missing ones.
		for (int i = 0; i < 500 && events.size() < count; i++) {
			idle();
			Thread.sleep(10);
		}
		assertEquals(count, events.size());
	}

	BluetoothDevice device(String name, String address) {
		BluetoothDevice d = adapter.getRemoteDevice(address);
		shadowOf(d).setName(name);
		return d;
	}

	/** the adapter's state, name, address, paired devices, enable/discoverable requests, testConnect. */
	@Test
	public void adapter() {
		shadowOf(adapter).setEnabled(false);
		assertFalse(BlueToothPlugin.checkBlueTooth());
		shadowOf(adapter).setEnabled(true);
		assertTrue(BlueToothPlugin.checkBlueTooth());
		adapter.setName("MyPhone");
		shadowOf(adapter).setAddress("00:11:22:33:44:55");
		assertEquals("MyPhone", BlueToothPlugin.getDeviceName());
		assertEquals("00:11:22:33:44:55", BlueToothPlugin.getDeviceAddress());
		BluetoothDevice a = ShadowBluetoothDevice.newInstance("AA:AA:AA:AA:AA:01");
		BluetoothDevice b = ShadowBluetoothDevice.newInstance("AA:AA:AA:AA:AA:02");
		shadowOf(a).setName("Alpha");
		shadowOf(b).setName("Beta");
		// A LinkedHashSet keeps Alpha before Beta, which fixes the order of the joined string.
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(a, b)));
		// Each device appears as name_address, and devices are joined by commas.
		assertEquals("Alpha_AA:AA:AA:AA:AA:01,Beta_AA:AA:AA:AA:AA:02", BlueToothPlugin.getPairedDevices());

		BlueToothPlugin.notifyUserToEnableBlueTooth();
		Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		// Cancelling the enable request logs "Bluetooth was not enabled.".
		shadowOf(activity).receiveResult(enable, Activity.RESULT_CANCELED, null);
		BlueToothPlugin.ensureDiscoverable();
		Intent discover = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(300, discover.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
		// The discoverable result arrives with result code 300. It logs that code and then reports
		// discoverable as enabled.
		shadowOf(activity).receiveResult(discover, 300, null);
		idle();
		assertEquals(Arrays.asList("Bluetooth was not enabled.", "Bluetooth discoverable result code 300",
				"Bluetooth discoverable was enabled."), events);

		plugin.testConnect(m -> events.add("onConnect " + m));
		// Index 3 follows the three log messages checked above.
		assertEquals("onConnect aguy agoy", events.get(3));
	}

	/** Rule: one paired device has no comma, none gives ""; asked before the fragment's onCreate too. */
	@Test
	public void pairedDevicesJoin() {
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>());
		assertEquals("", BlueToothPlugin.getPairedDevices());
		shadowOf(adapter).setBondedDevices(Collections.singleton(device("Solo", "AA:AA:AA:AA:AA:03")));
		// getPairedDevices runs right after a second init with no looper idle, so its answer can't
		// depend on anything posted to the main looper.
		BlueToothPlugin.initBlueTooth();
		assertEquals("Solo_AA:AA:AA:AA:AA:03", BlueToothPlugin.getPairedDevices());
	}

	/** the chat: connect, receive, send, link lost, failed reconnect, disConnect, stopServer. */
	@Test
	public void chat() throws Exception {
		BluetoothDevice peer = device("Peer", "AA:BB:CC:DD:EE:01");
		BlueToothPlugin.initServer();
		// Neither a send with no link nor a connect with an empty address connects, and together
		// they log exactly one message.
		BlueToothPlugin.sendMessage("early");
		BlueToothPlugin.connectDevice("", true);
		idle();
		assertEquals(Arrays.asList("You are not connected to a device"), events);

		BlueToothPlugin.connectDevice("AA:BB:CC:DD:EE:01", true);
		// Four events: the earlier message, then Connecting, Connected and the Device tag.
		waitFor(4);
		assertEquals(Arrays.asList("Connecting", "Connected", "Device Peer_AA:BB:CC:DD:EE:01"), events.subList(1, 4));

		// The test plays the remote peer: it writes to this socket's input feeder and reads what
		// the plugin sent from its output sink.
		BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
		OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
		feeder.write("hi".getBytes());
		waitFor(5);
		BlueToothPlugin.sendMessage("hello");
		waitFor(6);
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		byte[] sent = new byte[5];
		// Exactly five bytes, "hello", with nothing added.
		assertEquals(5, sink.read(sent));
		assertEquals("hello", new String(sent));

		// Closing the feeder ends the incoming stream. That yields Lost and NotConnected, which
		// brings the count to 8.
		feeder.close();
		waitFor(8);
		BlueToothPlugin.connectDevice("AA:BB:CC:DD:EE:01", true);
		// The reconnect adds Connecting, Failed and NotConnected, for 11 in all. disConnect and
		// stopServer then add one NotConnected each.
		waitFor(11);
		BlueToothPlugin.disConnect();
		BlueToothPlugin.stopServer();
		idle();
		assertEquals(Arrays.asList("Got hi", "Sent hello", "Lost", "NotConnected", "Connecting", "Failed",
				"NotConnected", "NotConnected", "NotConnected"), events.subList(4, events.size()));
	}
}
