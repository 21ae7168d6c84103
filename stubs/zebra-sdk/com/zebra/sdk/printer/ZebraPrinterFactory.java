// Stand-in for Zebra's Link-OS SDK (not served by any registry): a printer is a device file.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.UsbConnection;

public class ZebraPrinterFactory {
	public static ZebraPrinter getInstance(Connection connection)
			throws ConnectionException, ZebraPrinterLanguageUnknownException {
		if (!(connection instanceof UsbConnection usb)) {
			throw new ZebraPrinterLanguageUnknownException();
		}
		return new ZebraPrinter(usb.address);
	}
}
