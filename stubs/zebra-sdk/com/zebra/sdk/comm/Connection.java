// Stand-in for Zebra's Link-OS SDK (not served by any registry): a printer is a device file.
package com.zebra.sdk.comm;

public interface Connection {
	void open() throws ConnectionException;

	void write(byte[] data) throws ConnectionException;

	void close() throws ConnectionException;
}
