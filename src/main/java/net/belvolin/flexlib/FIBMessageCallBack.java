package net.belvolin.flexlib;

/**
 * So simple that it barely qualifies as being a callback interface.
 */
public interface FIBMessageCallBack {

    /**
     * Receives one raw message as a byte array.
     */
    public void OnMessage(byte[] data);

}
