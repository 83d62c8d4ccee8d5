package net.belvolin.flexlib;

/**
 * Frame layout: in[0] command, in[1] payload length n, then n payload bytes.
 */
public class FIBMessage {

    byte      command;
    byte[]    payload;


    public void parseFromBuffer(byte[] in)
    {
        if(in == null)          return;
        // Short or null input leaves the message unchanged.
        if(in.length < 3)       return;

        int        i, n;

        // The command is set before the length check below, so a truncated frame updates the
        // command but keeps the previous payload.
        setCommand(in[0]);
        // Masking reads the length as unsigned, 0–255.
        n = in[1] & 0xFF;

        // For example, n = 4 needs at least 7 bytes; the payload is in[2..5].
        if(in.length < (n + 3)) return;
        byte crc = in[n+2];

        // Rebuild the payload so it holds exactly n bytes.
        payload = new byte[n];

        for(i = 0; i < n; i++)
        {
            payload[i] = in[i+2];
        }
    }//end parseFromBuffer method.

    /**
     * Utility to get the payload as a String.
     */
    public String getPayloadAsString()
    {
        if(payload == null)         return "";
        if(payload.length == 0)     return "";

        return new String(payload);
    }//end getPayloadAsString method.

    /**
     * Utility to get the nfc id from a specific message type.
     */
    public int getNFCNum() {
        // The payload must already be set. The byte is signed, so 0x80–0xFF come back negative.
        if(payload.length == 0) return(0);

        return(payload[0]);
    }//end getNFCNum method.

    /**
     * Utility to get the i2c chip id number from a specific message type.
     */
    public int getICNum() {
        if(payload.length == 0) return(0);

        return(payload[0]);
    }//end getICNum method.


    /**
     * Utility to get the caliper diameter as a string.
     */
    public String getDiameter()
    {
        String          ans;

        ans = getPayloadAsString();
        // Drops the leading id character; an empty payload throws StringIndexOutOfBoundsException.
        ans = ans.substring(1);
        return ans.trim();
    }//end getDiameter method.

    /**
     * Utility to get the scale id from a specific message type.
     */
    public int getScaleNum() {
        if(payload.length == 0) return(0);

        return(payload[0]);
    }//end getScaleNum method.

    /**
     * Utility to get the scale weight as a string.
     */
    public String getWeight()
    {
        String          ans;

        ans = getPayloadAsString();
        ans = ans.substring(1);
        return ans.trim();
    }//end getWeight method.

    public byte getCommand() {
        return command;
    }
    public byte[] getPayload() {
        return payload;
    }

    /**
     * Utility to determine if this message is a response or command.
     */
    public boolean isResponse()
    {
        return((command == FIBId.RESPONSE_BAD) ||
               (command == FIBId.RESPONSE_GOOD));
    }//end isResponse method.


    public void setCommand(byte command) {
        this.command = command;
    }
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
