/*
 * Unit tests for PrinterUtils that use temporary device files as printers, with a
 * "<name>.properties" file beside a device setting what it reports. They check that a label is
 * written only when the status is ready, that the connection is closed after a failed write, and
 * that discovery maps reported model, serial and status into Printer objects.
 */
package com.cyravan.print.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyravan.print.entities.Printer;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.UsbConnection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrinterUtilsTest {

	static final String PAUSED = "Cannot Print because the printer is paused.\nPlease check it physically.";

	@TempDir
	Path dir;

	@Test
	void writesOnlyToAReadyPrinter() throws Exception {
		Path ready = Files.createFile(dir.resolve("lp0"));
		Path paused = Files.createFile(dir.resolve("lp1"));
		// Only lp1 reports a status, so lp0 counts as ready.
		Files.writeString(dir.resolve("lp1.properties"), "STATUS=paused");

		Printer printer = PrinterUtils.getStatusPrinter(new UsbConnection(ready.toString()), "^XA^XZ".getBytes());
		assertEquals(true, printer.getIsReady());
		assertEquals("^XA^XZ", Files.readString(ready));

		printer = PrinterUtils.getStatusPrinter(new UsbConnection(paused.toString()), "^XA^XZ".getBytes());
		assertEquals(false, printer.getIsReady());
		assertEquals(PAUSED, printer.getMessage());
		// The paused device stays empty, which shows the status is checked before any write.
		assertEquals("", Files.readString(paused));
	}

	@Test
	void closesTheConnectionWhenTheWriteFails() throws Exception {
		List<String> calls = new ArrayList<>();
		// An anonymous subclass makes every write fail and records each close, so the test can
		// count closes.
		UsbConnection failing = new UsbConnection(Files.createFile(dir.resolve("lp0")).toString()) {
			@Override
			public void write(byte[] data) throws ConnectionException {
				throw new ConnectionException("unplugged");
			}

			@Override
			public void close() throws ConnectionException {
				calls.add("close");
				super.close();
			}
		};

		Printer printer = PrinterUtils.getStatusPrinter(failing, "^XA^XZ".getBytes());
		assertEquals(false, printer.getIsReady());
		// Exactly one close, even though write threw.
		assertEquals(List.of("close"), calls);
	}

	@Test
	void listsEachDiscoveredPrinterWithItsStatus() throws Exception {
		Files.createFile(dir.resolve("lp0"));
		Files.writeString(dir.resolve("lp0.properties"), "MODEL=ZD420\nSERIAL_NUMBER=S1");
		Files.createFile(dir.resolve("lp1"));
		Files.writeString(dir.resolve("lp1.properties"), "STATUS=head open");
		// This system property applies to the whole JVM; it points discovery at this test's
		// folder.
		System.setProperty("zebra.usb.dir", dir.toString());

		List<Printer> printers = PrinterUtils.getPrintersWithStatus();
		// Two, not four: properties files are not listed as printers, and names are sorted, so lp0
		// comes first.
		assertEquals(2, printers.size());
		assertEquals("ZD420", printers.get(0).getModel());
		assertEquals("S1", printers.get(0).getSerial());
		assertEquals(true, printers.get(0).getIsReady());
		assertEquals(false, printers.get(1).getIsReady());
		// A "head open" status becomes this message and marks the printer not ready.
		assertEquals("Cannot Print because the printer head is open", printers.get(1).getMessage());
	}
}
