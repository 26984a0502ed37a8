/*
 * RFCOMM (classic Bluetooth) connection to a meter. The constructor starts a ReaderThread at once.
 * That thread opens the socket, sends an initial command, reports onConnected, and then reads
 * bytes until a carriage return completes a line. Each line is split into commands for a
 * ProtocolParser: type-1 results become measurements, and pending notifications trigger another
 * command. disconnect stops the loop by clearing the running flag and closing the socket. Device
 * names are recognised with the same rules as LeicaLeConnection.
 */
package com.ml.planik.android.activity.plan.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.ml.planik.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import util.LineBuffer;

public class LeicaConnection extends ConnectionBase {
	private static final UUID serviceUuid = UUID.fromString("");

	private final boolean secure;
	private final BluetoothDevice device;
	private final ConnectionListener listener;
	/**
	 * The thread is created and already running before the constructor returns.
	 */
	private final ReaderThread reader;

	static String extractDeviceName(String name, byte[] scanRecord) {
		return LeicaLeConnection.extractDeviceName(name, scanRecord);
	}

	public LeicaConnection(BluetoothDevice device, String address, ConnectionListener listener, boolean secure) {
		super(address);
		this.device = device;
		this.secure = secure;
		this.listener = listener;
		// This must come after device and listener are assigned, because the thread's constructor
		// calls start() and run() uses both.
		reader = new ReaderThread();
	}

	@Override
	public void disconnect() {
		reader.close();
		listener.onClosed(this);
	}

	@Override
	public boolean startMeasurement() {
		// This connection has no remote trigger, so it always reports that no measurement was
		// started.
		return false;
	}

	@Override
	DeviceType deviceType() {
		return DeviceType.LEICA;
	}

	private class ReaderThread extends Thread {
		private final BluetoothSocket socket;
		private final ProtocolParser parser;
		private OutputStream output;
		/**
		 * Cleared by close, so errors caused by a deliberate close are not reported to the
		 * listener.
		 */
		private boolean running;

		public ReaderThread() {
			parser = new ProtocolParser();
			running = true;
			BluetoothSocket bs;
			try {
				bs = device.createInsecureRfcommSocketToServiceRecord(serviceUuid);
			} catch (IOException e) {
				// A null socket is handled in run, which reports a connect error instead of
				// throwing.
				bs = null;
			}
			socket = bs;
			start();
		}

		private void close() {
			running = false;
			try {
				// Closing the socket makes a blocked connect or read throw IOException, which ends
				// run. The cleared running flag then keeps that error from being reported.
				socket.close();
			} catch (IOException ignore) {
			}
		}

		private void sendCommand(int command) throws IOException {
			// Commands the parser does not know are skipped silently; known ones are sent followed
			// by CRLF.
			if (parser.hasCommand(command)) {
				output.write(parser.getCommand(command).getBytes());
				output.write("\r\n".getBytes());
			}
		}

		private void pause(int milliseconds) {
			try {
				Thread.sleep(milliseconds);
			} catch (InterruptedException e) {
			}
		}

		@Override
		public void run() {
			if (socket == null) {
				listener.onError(LeicaConnection.this, R.string.bluetooth_err_connect);
				return;
			}
			pause(70);
			try {
				socket.connect();
				pause(50);
			} catch (IOException e) {
				if (running) {
					listener.onError(LeicaConnection.this, R.string.bluetooth_err_connect);
				}
				return;
			}

			try {
				InputStream in = socket.getInputStream();
				output = socket.getOutputStream();
				// Each read takes up to 4048 bytes, and the LineBuffer collects up to 8000 bytes
				// until a line ends.
				byte[] buffer = new byte[4048];
				final LineBuffer line = new LineBuffer(8000);

				sendCommand(5);
				listener.onConnected(LeicaConnection.this, device.getName(), secure);
				while (running) {
					int bytes = in.read(buffer);
					line.append(buffer, bytes);
					// A complete line is taken out only once a carriage return has arrived.
					// Partial input stays buffered for the next read.
					if (line.contains((byte)'\r')) {
						line.strip("".getBytes(""));
						int len = line.read(buffer, (byte)'\r');
						String[] cmds = new String(buffer, 0, len).split("");
						for (String cmd : cmds) {
							parser.parse(cmd);
							if (parser.type == 1) {
								// Parsed distances are divided by 10 before reporting; for
								// example, 12345 is reported as 1234.5.
								listener.onMeasurement(parser.distance / 10d);
							}
						}
						if (parser.notificationCount > 0 && parser.notificationMode != 0) {
							sendCommand(9);
						}
					}
				}
				in.close();
				output.close();
			} catch (IOException e) {
				// Read or write failures are reported with the device, so the listener can offer a
				// retry. A deliberate close is not reported.
				if (running) {
					listener.onFailure(LeicaConnection.this, R.drawable.ic_error, R.string.bluetooth_err_connect,
							R.string.bluetooth_err_connect, device);
				}
			}
		}

	}

}
