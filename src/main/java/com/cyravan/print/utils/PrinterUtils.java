/*
 * Finds Zebra USB printers through the Zebra SDK and turns each into a Printer with address, model
 * and serial, optionally with readiness. The status methods open a connection, read the current
 * status, and map the first matching condition (ready, paused, head open, paper out) to isReady
 * and a message. The connection is then closed through close, which can still override that
 * result. One overload also writes content, but only when the printer reports ready. getConnection
 * builds an unopened UsbConnection from a Printer's address. All methods are static, and the class
 * keeps no state besides its key constants.
 */
package com.cyravan.print.utils;

import com.cyravan.print.entities.Printer;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.UsbConnection;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.discovery.DiscoveredUsbPrinter;
import com.zebra.sdk.printer.discovery.UsbDiscoverer;
import com.zebra.sdk.printer.discovery.ZebraPrinterFilter;

import java.util.ArrayList;
import java.util.List;

public class PrinterUtils {
    /**
     * Keys looked up in each discovered printer's discovery data map.
     */
    static public String MODEL = "MODEL";
    static public String ADDRESS = "ADDRESS";
    static public String SERIAL_NUMBER = "SERIAL_NUMBER";

    /**
     * Lists printers without opening any connection; if discovery throws, the stack trace is
     * printed and an empty list is returned instead of an exception.
     */
    public static List<Printer> getPrinters() {
        List<Printer> printers = new ArrayList<>();
        try {
            for (DiscoveredUsbPrinter usbPrinter : UsbDiscoverer.getZebraUsbPrinters(new ZebraPrinterFilter())) {
                Printer printer = new Printer();
                printer.setAddress(usbPrinter.address);
                // A key missing from the discovery map leaves model or serial null.
                printer.setModel(usbPrinter.getDiscoveryDataMap().get(MODEL));
                printer.setSerial(usbPrinter.getDiscoveryDataMap().get(SERIAL_NUMBER));
                printers.add(printer);
            }
        } catch (ConnectionException exception) {
            exception.printStackTrace();
        }
        return printers;
    }

    /**
     * Same discovery as getPrinters, but each printer is also opened and queried, so one
     * unreachable printer only marks itself not ready and the loop continues.
     */
    public static List<Printer> getPrintersWithStatus() {
        List<Printer> printers = new ArrayList<>();
        try {
            for (DiscoveredUsbPrinter usbPrinter : UsbDiscoverer.getZebraUsbPrinters(new ZebraPrinterFilter())) {
                Printer printer = new Printer();
                printer.setAddress(usbPrinter.address);
                printer.setModel(usbPrinter.getDiscoveryDataMap().get(MODEL));
                printer.setSerial(usbPrinter.getDiscoveryDataMap().get(SERIAL_NUMBER));
                // Declared before the try so finally can tell whether a connection was obtained
                // and skip closing when it was not.
                Connection zc = null;
                try {
                    zc = usbPrinter.getConnection();
                    zc.open();
                    ZebraPrinter pt = ZebraPrinterFactory.getInstance(zc);
                    PrinterStatus printerStatus = pt.getCurrentStatus();
                    // Checks run in this order and the first match wins, so a printer that is both
                    // paused and out of paper reports only the paused message.
                    if (printerStatus.isReadyToPrint) {
                        printer.setIsReady(true);
                    } else if (printerStatus.isPaused) {
                        printer.setIsReady(false);
                        printer.setMessage("Cannot Print because the printer is paused.");
                    } else if (printerStatus.isHeadOpen) {
                        printer.setIsReady(false);
                        printer.setMessage("Cannot Print because the printer head is open");
                    } else if (printerStatus.isPaperOut) {
                        printer.setIsReady(false);
                        printer.setMessage("Cannot Print because the paper is out.");
                    } else {
                        printer.setIsReady(false);
                        printer.setMessage("It was impossible to establish a connection with the printer, please check it.");
                    }
                } catch (ConnectionException e) {
                    printer.setMessage("It was impossible to establish a connection with the printer, please check it.");
                    printer.setIsReady(false);
                } catch (ZebraPrinterLanguageUnknownException e) {
                    printer.setMessage("It was impossible to establish a connection with the printer, please check it.");
                    printer.setIsReady(false);
                } finally {
                    // Closing happens after the status is set, so a failed close turns a ready
                    // printer into not ready with the generic message.
                    if (zc != null) {
                        close(zc, printer);
                    }
                }
                // Added whatever its status, so the list has one entry per discovered printer.
                printers.add(printer);
            }
        } catch (ConnectionException exception) {
            exception.printStackTrace();
        }
        return printers;
    }

    /**
     * Queries one printer by USB address using the same status mapping, with messages that ask for
     * a physical check; model and serial stay unset.
     */
    public static Printer getStatusPrinter(String address) {
        Printer printer = new Printer();
        Connection con = null;
        try {
            printer.setAddress(address);
            // If the constructor throws, con stays null, the catch sets the generic message, and
            // finally skips close.
            con = new UsbConnection(address);
            con.open();
            ZebraPrinter pt = ZebraPrinterFactory.getInstance(con);
            PrinterStatus printerStatus = pt.getCurrentStatus();
            if (printerStatus.isReadyToPrint) {
                printer.setIsReady(true);
            } else if (printerStatus.isPaused) {
                printer.setIsReady(false);
                printer.setMessage("Cannot Print because the printer is paused.\nPlease check it physically.");
            } else if (printerStatus.isHeadOpen) {
                printer.setIsReady(false);
                printer.setMessage("Cannot Print because the printer head is open.\nPlease check it physically.");
            } else if (printerStatus.isPaperOut) {
                printer.setIsReady(false);
                printer.setMessage("Cannot Print because the paper is out.\nPlease check it physically.");
            } else {
                printer.setIsReady(false);
                printer.setMessage("It was impossible to establish a connection with the printer, please check it.\nPlease check it physically.");
            }
        } catch (ConnectionException | ZebraPrinterLanguageUnknownException e) {
            printer.setIsReady(false);
            printer.setMessage("It was impossible to establish a connection with the printer, please check it.");
        } finally {
            if (con != null) {
                close(con, printer);
            }
        }
        return printer;
    }

    /**
     * Uses a connection supplied by the caller, opens it here and always closes it before
     * returning, so the caller cannot reuse it; con must be non-null. The returned Printer carries
     * no address.
     */
    public static Printer getStatusPrinter(Connection con, byte[] content) {
        Printer printer = new Printer();
        try {
            con.open();
            ZebraPrinter pt = ZebraPrinterFactory.getInstance(con);
            PrinterStatus printerStatus = pt.getCurrentStatus();
            if (printerStatus.isReadyToPrint) {
                printer.setIsReady(true);
                // If this write throws ConnectionException, the catch below resets isReady from
                // true to false, so a ready printer whose write failed is reported not ready.
                con.write(content);
            } else if (printerStatus.isPaused) {
                printer.setIsReady(false);
                printer.setMessage("Cannot Print because the printer is paused.\nPlease check it physically.");
            } else if (printerStatus.isHeadOpen) {
                printer.setIsReady(false);
                printer.setMessage("Cannot Print because the printer head is open.\nPlease check it physically.");
            } else if (printerStatus.isPaperOut) {
                printer.setIsReady(false);
                printer.setMessage("Cannot Print because the paper is out.\nPlease check it physically.");
            } else {
                printer.setIsReady(false);
                printer.setMessage("It was impossible to establish a connection with the printer, please check it.");
            }
        } catch (ConnectionException | ZebraPrinterLanguageUnknownException e) {
            printer.setIsReady(false);
            printer.setMessage("It was impossible to establish a connection with the printer, please check it.");
        } finally {
            // Runs on every path, including after a successful write.
            close(con, printer);
        }
        return printer;
    }


    /** Closes the connection; a failed close marks the printer not ready. */
    private static void close(Connection con, Printer printer) {
        try {
            con.close();
        } catch (ConnectionException e) {
            // Overwrites any message set earlier, so the reported status reflects the close
            // failure.
            printer.setIsReady(false);
            printer.setMessage("It was impossible to establish a connection with the printer, please check it.");
        }
    }

    /**
     * Builds an unopened UsbConnection from the printer's address; on ConnectionException it
     * prints the stack trace and returns null, so callers must check for null before passing the
     * result to getStatusPrinter.
     */
    public static Connection getConnection(Printer pr) {
        try {
            return new UsbConnection(pr.getAddress());
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
        return null;
    }
}
