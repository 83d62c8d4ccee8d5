// Stand-in for the Zebra Link-OS SDK (not served by any registry): a byte stream to a printer; subclasses open the socket.
package com.zebra.sdk.comm;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The library's Connection is an interface with more members than this class, such as read and
 * bytesAvailable; this stub only writes and collects replies.
 */
public abstract class Connection {
    private Closeable socket;
    private InputStream in;
    private OutputStream out;

    public abstract void open() throws ConnectionException;

    void opened(Closeable socket, InputStream in, OutputStream out) {
        this.socket = socket;
        this.in = in;
        this.out = out;
    }

    public boolean isConnected() {
        return socket != null;
    }

    public void write(byte[] data) throws ConnectionException {
        if (out == null) throw new ConnectionException("Connection is not open");
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    /** Writes the request, then collects the reply until nothing more arrives for quietMillis. */
    public byte[] sendAndWaitForResponse(byte[] request, int firstMillis, int quietMillis) throws ConnectionException {
        write(request);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            long deadline = System.currentTimeMillis() + firstMillis;
            while (System.currentTimeMillis() < deadline) {
                int available = in.available();
                if (available > 0) {
                    reply.write(buffer, 0, in.read(buffer, 0, Math.min(available, buffer.length)));
                    deadline = System.currentTimeMillis() + quietMillis;
                } else {
                    Thread.sleep(20);
                }
            }
        } catch (IOException e) {
            throw new ConnectionException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return reply.toByteArray();
    }

    public void close() throws ConnectionException {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            throw new ConnectionException(e);
        } finally {
            opened(null, null, null);
        }
    }
}
