// Stand-in for Zebra's Link-OS SDK (not served by any registry): a printer is a device file.
package com.zebra.sdk.printer.discovery;

public class ZebraPrinterFilter {
}
