// Stand-in for Zebra's Link-OS SDK (not served by any registry): a printer is a device file.
package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.UsbConnection;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DiscoveredUsbPrinter {
	public String address;

	DiscoveredUsbPrinter(String address) {
		this.address = address;
	}

	public Connection getConnection() throws ConnectionException {
		return new UsbConnection(address);
	}

	/** MODEL and SERIAL_NUMBER, where the device reports them. */
	public Map<String, String> getDiscoveryDataMap() {
		Map<String, String> data = new HashMap<>();
		try {
			Properties properties = UsbConnection.deviceProperties(address);
			for (String key : new String[] { "MODEL", "SERIAL_NUMBER" }) {
				if (properties.containsKey(key)) {
					data.put(key, properties.getProperty(key));
				}
			}
		} catch (ConnectionException e) {
			// unreadable report: no data
		}
		return data;
	}
}
