/*
 * Stand-in for the native serial port library that the app loads on its Android device (not
 * this project's code): it opens the tty for reading and writing and sets it raw at the baud rate
 * with stty.
 */
package android_ttceserialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
	private final FileInputStream mFileInputStream;
	private final FileOutputStream mFileOutputStream;

	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		try {
			Process stty = new ProcessBuilder("stty", "-F", device.getPath(), "raw", "-echo",
					String.valueOf(baudrate)).redirectErrorStream(true).start();
			if (stty.waitFor() != 0)
				throw new IOException("cannot set up " + device + ": "
						+ new String(stty.getInputStream().readAllBytes()).trim());
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		mFileInputStream = new FileInputStream(device);
		mFileOutputStream = new FileOutputStream(device);
	}

	public InputStream getInputStream() {
		return mFileInputStream;
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	public void close() {
		try {
			mFileInputStream.close();
			mFileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
