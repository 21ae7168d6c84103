// Stand-in for Zebra's Link-OS SDK (not served by any registry): a printer is a device file.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
	public ConnectionException(String message) {
		super(message);
	}
}
