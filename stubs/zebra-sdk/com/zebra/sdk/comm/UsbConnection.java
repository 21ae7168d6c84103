// Stand-in for Zebra's Link-OS SDK (not served by any registry): a printer is a device file.
package com.zebra.sdk.comm;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A connection to the printer's device file (as usblp gives one: /dev/usb/lp0); written bytes are appended.
 */
public class UsbConnection implements Connection {
	public final String address;
	private OutputStream out;

	public UsbConnection(String address) throws ConnectionException {
		this.address = address;
	}

	public void open() throws ConnectionException {
		try {
			out = new FileOutputStream(address, true);
		} catch (IOException e) {
			throw new ConnectionException("Cannot open " + address + ": " + e.getMessage());
		}
	}

	public void write(byte[] data) throws ConnectionException {
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			throw new ConnectionException("Cannot write to " + address);
		}
	}

	public void close() throws ConnectionException {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	/** What the device reports of itself: the file "<device>.properties" beside it, empty when there is none. */
	public static Properties deviceProperties(String address) throws ConnectionException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(address + ".properties")) {
			properties.load(in);
		} catch (FileNotFoundException e) {
			// no report: nothing to say
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		}
		return properties;
	}
}
