package com.ixnetro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Classic Bluetooth link to one device: it bonds first if the name is not yet bonded, then opens
 * an RFCOMM socket and reports the result through handler.
 */
class ClassicBT extends BTGeneric
{
	private BluetoothSocket btSock = null;

	private BTReader reader = null;
	private BTWriter  writer = null;

	private final BluetoothDevice device;
	private final Context context;
	private final Handler handler;
	/**
	 * Holds device names, not addresses, so any bonded device sharing the target's name counts as
	 * bonded.
	 */
	private final Set<String> BONDEDDEVS;

	public ClassicBT(Context ctx, BluetoothDevice device, Handler handler)
	{
		this.device = device;
		this.handler = handler;
		this.context = ctx;

		// collect the names of the bonded devices
		Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

		BONDEDDEVS = new HashSet<>();
		for (BluetoothDevice d : pairedDevices)
			BONDEDDEVS.add(d.getName());
	}

	/**
	 * reader exists only between a successful connect and closeConnection; before or after that
	 * this throws NullPointerException.
	 */
	@Override
	public void setHandler(Handler h, int state)
	{
		reader.setHandler(h, state);
	}

	@Override
	public void write(byte[] data)
	{
		writer.write_buf(data);
	}

	@Override
	public void run()
	{
		// Register for broadcasts on BluetoothDevice.BOND_STATE_CHANGED
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// Registered before createBond so the bond broadcast cannot be missed; connect() unregisters
		// it, and so does a bond that fails or cannot start.
		context.registerReceiver( receiver, filter);

		done = false;
		// See if the device is already bonded, ie. in the list of BONDEDDEVS
		if (!BONDEDDEVS.contains(device.getName()))
		{
			// Start the pairing process; the connection follows on the bond state broadcast
			try
			{
				logMsg("Trying to bond ... ");
				// If createBond fails, it is only shown as a toast and no connect follows.
				Method m = device.getClass().getMethod("createBond", (Class[]) null);
				m.invoke(device, (Object[]) null);
			} catch (Exception e)
			{
				context.unregisterReceiver(receiver);
				Toast.makeText(context, String.format("createBond: %s", e.getMessage()), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			logMsg("Trying to connect ... ");
			connect(device);
		}
		// closeConnection runs only after idle() returns, so the socket, reader and writer stay in
		// use until then.
		idle();
		closeConnection();
		logMsg("Thread ... completed ");
	}

	private void connect(BluetoothDevice device)
	{
		logMsg ("CONNECT");
		// Unregistering first means later bond broadcasts cannot start a second connect.
		context.unregisterReceiver(receiver);

		int what = connectBluetooth(device);

		// arg2 is SEARCH_OK with the socket on success, or SEARCH_FAILED with null on failure.
		handler.obtainMessage(MainActivity.HANDLER_SEARCH_BT, MainActivity.SEARCH_BT_CLASSIC, what, this.btSock).sendToTarget();
	}

	/**
	 * reader and writer are cleared even when there is no socket; once btSock is null, a repeat
	 * call does nothing more.
	 */
	private void closeConnection()
	{
		reader = null;
		writer = null;
		// Cancel any existing connections
		if (this.btSock == null)
			return;

		try
		{
			this.btSock.close();
		}
		catch (IOException e)
		{
			logMsg("unable to close the sockect - " + e.toString());
		}
		this.btSock = null;
	}

	private int connectBluetooth(BluetoothDevice devo)
	{
		// Standard Serial Port Profile UUID.
		final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		try {
			this.btSock = devo.createRfcommSocketToServiceRecord(MY_UUID);
			try {
				this.btSock.connect();
				InputStream in = this.btSock.getInputStream();
				OutputStream out = this.btSock.getOutputStream();
				writer = new BTWriter(out);
				reader = new BTReader(in);
				reader.start();
				return MainActivity.SEARCH_OK;
			}
			catch (IOException e2)
			{
				logMsg(String.format("%s", "unable to connect") );
				closeConnection(); // cannot connect to socket so close it ...
			}
		}
		catch (Exception e1)
		{
			logMsg("failed to create RFsocket");
		}
		// Also covers the path where socket creation threw before btSock was set.
		this.btSock = null;
		return MainActivity.SEARCH_FAILED;
	}

	private void logMsg(String msg)
	{
		if (MainActivity.DEBUG_OPT)
			Log.e(this.getClass().getCanonicalName(), msg);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			logMsg ("onReceive " + action);
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
			{
				int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
				final BluetoothDevice devo = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);


				logMsg("ACTION_BOND_STATE_CHANGED trying to connect ... ");

				// connect once bonding of this link's device has just completed, off the main thread
				// since the socket connect blocks; a failed or cancelled bond only unregisters
				if ((state == BluetoothDevice.BOND_BONDED) && (prevState == BluetoothDevice.BOND_BONDING) && device.equals(devo))
				{
					new Thread(() -> connect(devo)).start();
				}
				else if ((state == BluetoothDevice.BOND_NONE) && (prevState == BluetoothDevice.BOND_BONDING) && device.equals(devo))
					ClassicBT.this.context.unregisterReceiver(receiver);
			}
		}
	};
}
