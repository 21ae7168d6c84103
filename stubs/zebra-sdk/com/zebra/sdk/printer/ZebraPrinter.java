// Stand-in for Zebra's Link-OS SDK (not served by any registry): a printer is a device file.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.UsbConnection;

public class ZebraPrinter {
	private final String address;

	ZebraPrinter(String address) {
		this.address = address;
	}

	/** Ready without a STATUS; "paused", "head open" or "paper out" set that flag; any other STATUS sets none. */
	public PrinterStatus getCurrentStatus() throws ConnectionException {
		String status = UsbConnection.deviceProperties(address).getProperty("STATUS");
		PrinterStatus printerStatus = new PrinterStatus();
		printerStatus.isReadyToPrint = status == null;
		printerStatus.isPaused = "paused".equals(status);
		printerStatus.isHeadOpen = "head open".equals(status);
		printerStatus.isPaperOut = "paper out".equals(status);
		return printerStatus;
	}
}
