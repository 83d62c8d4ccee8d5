/*
 * Receives unprompted device messages from FIB.handleMessage: every one goes to OnMessageReceived
 * first, then NFC, scale and caliper events go to their own methods.
 */
package net.belvolin.flexlib;

public interface FIBBroadcastCallback {
    public void OnMessageReceived(FIBMessage m);
    public void OnNFCCardRead(int nfcnum, NFCCard card);
    public void OnNFCWriteDone(int nfcnum);
    public void OnScaleEmpty(int scalenum);
    public void OnScaleSettled(int scalenum, String weight);
    public void OnCaliperMeasure(int icnum, String diameter);
}
