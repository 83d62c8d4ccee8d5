/*
 * Contract for the transport under FIB: set up, connect asynchronously, send framed bytes and
 * report progress through the four shared STATE_ codes.
 */
package net.belvolin.flexlib;

public interface DevManager {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISABLED = 3;
    
    public int initialize();
    public void connect();
    public void disconnect();
    public void startSearching();
    public void stopSearching();
    public boolean sendCommand(byte[] command);
    public boolean isConnected();
    public boolean isConnecting();
    public String getDeviceName();
    public void setDeviceName(String name);
    public void cleanup();
    public void close();
}
