/*
 * Runs one Bluetooth RFCOMM link at a time, across three kinds of worker thread. AcceptThreads
 * listen, one secure and one insecure. A ConnectThread dials out, and a ConnectedThread reads and
 * writes the open socket. mState and the thread fields are guarded by this object's monitor. Each
 * transition cancels the threads of the phases it leaves before starting the next one, and reports
 * the new state to the handler. A failure or lost link from the current thread falls back to
 * start(), so the service returns to listening rather than idling.
 */
package com.lorvimex.androidplugin.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One RFCOMM chat link at a time. Listens on a secure and an insecure server socket, or connects
 * out to a device, and reports every event to the handler as a Message: 1 state changed (arg1
 * the state: 0 idle, 1 listening, 2 connecting, 3 connected), 2 data read (arg1 bytes, obj
 * buffer), 3 data written (obj bytes), 4 connected device (device_name, device_mac_address), 6
 * connection failed, 7 connection lost. Blocking accept, connect and read run on their own
 * threads.
 */
public class BluetoothChatService {
	private static final String TAG = "BluetoothChatService";

	private static final String NAME_SECURE = "AndroidPluginChatSecure";
	private static final String NAME_INSECURE = "AndroidPluginChatInsecure";
	/**
	 * A client reaches a server by the service record's UUID, so both peers must use the same
	 * pair: secure with secure, insecure with insecure.
	 */
	private static final UUID UUID_SECURE = UUID.fromString("5a1f6c52-9d1e-4c1b-8f6e-3b2a7d4e9c01");
	private static final UUID UUID_INSECURE = UUID.fromString("5a1f6c52-9d1e-4c1b-8f6e-3b2a7d4e9c02");

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mSecureAcceptThread;
	private AcceptThread mInsecureAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState = 0;

	public BluetoothChatService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
	}

	/**
	 * Each state change posts message 1 with the new state in arg1; arg2 is unused.
	 */
	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(1, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Ends any connection or attempt and listens for an incoming connection.
	 */
	public synchronized void start() {
		// Accept threads are not cancelled here, so calling start while already listening keeps
		// the open server sockets instead of reopening them.
		cancelConnecting();
		cancelConnected();
		setState(1);
		// The fields are null at first and after cancelAccepting, so listening threads are only
		// recreated when connected() or stop() has torn them down.
		if (mSecureAcceptThread == null) {
			mSecureAcceptThread = new AcceptThread(true);
			mSecureAcceptThread.start();
		}
		if (mInsecureAcceptThread == null) {
			mInsecureAcceptThread = new AcceptThread(false);
			mInsecureAcceptThread.start();
		}
	}

	public synchronized void connect(BluetoothDevice device, boolean secure) {
		cancelConnecting();
		cancelConnected();
		// The thread is started before state 2 is set, but its callbacks are synchronized on this
		// object, so they cannot run until connect returns.
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		setState(2);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelConnecting();
		cancelConnected();
		// Once linked, listening stops, so no second peer is accepted while this link is up.
		cancelAccepting();
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(3);

		// Message 4 carries the peer's name and address in a Bundle rather than in arg fields.
		Message msg = mHandler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		bundle.putString("device_mac_address", device.getAddress());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Closes the current connection and listens again, so the peer can reconnect.
	 */
	public void disConnect() {
		// start() cancels the connected thread, so the link closes and the service returns to
		// state 1.
		start();
	}

	public synchronized void stop() {
		cancelConnecting();
		cancelConnected();
		cancelAccepting();
		setState(0);
	}

	/**
	 * Dropped unless connected.
	 */
	public void write(byte[] out) {
		// The thread is copied under the lock and written to outside it, so a slow socket write
		// does not hold the monitor against state changes.
		ConnectedThread connectedThread;
		synchronized (this) {
			if (mState != 3) {
				return;
			}
			connectedThread = mConnectedThread;
		}
		connectedThread.write(out);
	}

	private void cancelConnecting() {
		if (mConnectThread != null) {
			// The field is cleared before cancel, so the cancelled thread's connectionFailed sees
			// it is no longer current and reports nothing.
			ConnectThread thread = mConnectThread;
			mConnectThread = null;
			thread.cancel();
		}
	}

	private void cancelConnected() {
		if (mConnectedThread != null) {
			ConnectedThread thread = mConnectedThread;
			mConnectedThread = null;
			thread.cancel();
		}
	}

	/**
	 * Closing a server socket makes its blocking accept throw, which ends that AcceptThread's
	 * loop.
	 */
	private void cancelAccepting() {
		if (mSecureAcceptThread != null) {
			mSecureAcceptThread.cancel();
			mSecureAcceptThread = null;
		}
		if (mInsecureAcceptThread != null) {
			mInsecureAcceptThread.cancel();
			mInsecureAcceptThread = null;
		}
	}

	/**
	 * Reported only for the current attempt; one cancelled on purpose stays silent.
	 */
	private synchronized void connectionFailed(ConnectThread thread) {
		// The identity check drops reports from threads already replaced or cancelled.
		if (mConnectThread != thread) {
			return;
		}
		mConnectThread = null;
		mHandler.obtainMessage(6).sendToTarget();
		start();
	}

	private synchronized void connectionLost(ConnectedThread thread) {
		if (mConnectedThread != thread) {
			return;
		}
		mConnectedThread = null;
		mHandler.obtainMessage(7).sendToTarget();
		start();
	}

	private static void close(Closeable socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "close() failed", e);
		}
	}

	private class AcceptThread extends Thread {
		private BluetoothServerSocket mServerSocket;

		AcceptThread(boolean secure) {
			try {
				// If listening fails, mServerSocket stays null and run ends at once without
				// accepting.
				mServerSocket = secure
						? mAdapter.listenUsingRfcommWithServiceRecord(NAME_SECURE, UUID_SECURE)
						: mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME_INSECURE, UUID_INSECURE);
			} catch (IOException e) {
				Log.e(TAG, "listen() failed", e);
			}
		}

		@Override
		public void run() {
			while (mServerSocket != null) {
				BluetoothSocket socket;
				try {
					socket = mServerSocket.accept();
				} catch (IOException e) {
					// Reached when cancel closed the server socket, among other failures; the
					// thread then ends.
					break;
				}
				synchronized (BluetoothChatService.this) {
					// A link is accepted only while listening or connecting; an incoming socket
					// during an outgoing attempt wins, since connected() cancels the
					// ConnectThread. In any other state the socket is closed.
					if (mState == 1 || mState == 2) {
						connected(socket, socket.getRemoteDevice());
						// connected() has already closed this thread's server socket through
						// cancelAccepting, so the thread just ends.
						return;
					}
					close(socket);
				}
			}
		}

		void cancel() {
			close(mServerSocket);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private volatile BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		@Override
		public void run() {
			// Discovery is cancelled first because an ongoing scan slows a connection attempt.
			mAdapter.cancelDiscovery();
			try {
				mSocket = mSecure
						? mDevice.createRfcommSocketToServiceRecord(UUID_SECURE)
						: mDevice.createInsecureRfcommSocketToServiceRecord(UUID_INSECURE);
				mSocket.connect();
			} catch (IOException e) {
				// mSocket is still null if socket creation threw; close ignores null.
				close(mSocket);
				connectionFailed(this);
				return;
			}
			synchronized (BluetoothChatService.this) {
				// An attempt that was cancelled or replaced while connecting does not take over
				// the link.
				if (mConnectThread != this) {
					return;
				}
				// Cleared before connected(), whose cancelConnecting would otherwise close the
				// socket just opened.
				mConnectThread = null;
				connected(mSocket, mDevice);
			}
		}

		void cancel() {
			close(mSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private InputStream mInStream;
		private OutputStream mOutStream;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
			try {
				mInStream = socket.getInputStream();
				mOutStream = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "streams not created", e);
			}
		}

		@Override
		public void run() {
			while (true) {
				// A fresh buffer for each read, because the buffer itself goes to the handler;
				// reusing it would let the next read overwrite bytes the handler has not processed
				// yet.
				byte[] buffer = new byte[1024];
				int bytes;
				try {
					bytes = mInStream.read(buffer);
				} catch (IOException e) {
					// An IOException, such as the socket being closed by cancel, is treated like
					// end of stream.
					bytes = -1;
				}
				// End of stream closes the socket and reports message 7, unless this thread was
				// cancelled on purpose and is no longer current.
				if (bytes < 0) {
					close(mSocket);
					connectionLost(this);
					return;
				}
				mHandler.obtainMessage(2, bytes, -1, buffer).sendToTarget();
			}
		}

		void write(byte[] buffer) {
			try {
				mOutStream.write(buffer);
				mOutStream.flush();
				// Message 3 is sent only after a successful flush; a failed write is only logged.
				mHandler.obtainMessage(3, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "write() failed", e);
			}
		}

		void cancel() {
			close(mSocket);
		}
	}
}
