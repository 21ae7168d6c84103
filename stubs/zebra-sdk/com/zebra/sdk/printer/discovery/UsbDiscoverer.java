// Stand-in for Zebra's Link-OS SDK (not served by any registry): a printer is a device file.
package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.ConnectionException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UsbDiscoverer {
	/** The device files in the folder named by the system property zebra.usb.dir (default /dev/usb). */
	public static DiscoveredUsbPrinter[] getZebraUsbPrinters(ZebraPrinterFilter filter) throws ConnectionException {
		File[] files = new File(System.getProperty("zebra.usb.dir", "/dev/usb")).listFiles();
		List<DiscoveredUsbPrinter> printers = new ArrayList<>();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (!file.isDirectory() && !file.getName().endsWith(".properties")) {
					printers.add(new DiscoveredUsbPrinter(file.getPath()));
				}
			}
		}
		return printers.toArray(new DiscoveredUsbPrinter[0]);
	}
}
