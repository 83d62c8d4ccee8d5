/*
 * Drives a device over a DevManager transport with a request-response protocol and also handles
 * messages the device sends unprompted. initialize must store a manager and connect must succeed
 * before any command, because writeMessage returns null while not connected. Each command method
 * builds a small payload and calls writeMessage, which frames it, sends it and blocks for the next
 * response; a null result becomes false, -1 or an empty string. Incoming bytes enter through
 * OnMessage, which cuts them into CR LF terminated frames; handleMessage then passes responses to
 * the waiting writeMessage through a one-slot queue and everything else to the registered
 * FIBBroadcastCallback. NFC card data, assembled over several messages, and the last battery
 * reading persist in fields between calls.
 */
package net.belvolin.flexlib;

import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FIB implements FIBMessageCallBack {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile FIB sSoleInstance;
    
    /**
     * At most 127 bytes of one frame are stored; any further bytes in that frame are dropped.
     */
    private static int MAX_BUFF = 128;

    private DevManager devManager;
    private FIBBroadcastCallback broadcast_callback = null;

    /**
     * Holds the frame being received and persists across OnMessage calls, so a frame split over
     * several chunks is still joined.
     */
    private byte[] inbuff = new byte[MAX_BUFF];
    private int inbuff_index = 0;

    /**
     * Capacity one: handleMessage uses offer, so a response that arrives while another is still
     * queued is discarded.
     */
    private ArrayBlockingQueue<FIBMessage> responseMapQueue = new ArrayBlockingQueue<FIBMessage>(1);

    Random rand = new Random();

    //private constructor
    private FIB( ){
        if( sSoleInstance != null ){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    //get the only instance
    public static FIB getInstance(){
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if( sSoleInstance == null ){
            synchronized (FIB.class) {
                if( sSoleInstance == null ){
                    sSoleInstance = new FIB();
                }
            }
        }
        return sSoleInstance;
    }

    private static final int COMMAND_CARD_READ_MODE = 0x27;
    private static final int COMMAND_BATTERY_STATUS = 0x52;

    /**
     * Card assembled from NFC_READ_ID and NFC_READ_BLOCK messages; it stays set after
     * NFC_READ_DONE, so a later done message without a new ID reports the same card again.
     */
    private NFCCard card;

    public String getVersion(){
        // Returns "" on failure or timeout, which callers cannot tell apart from an empty version
        // payload.
        FIBMessage s = writeMessage(FIBId.GET_VERSION, new byte[] {});
        if(s == null)
            return "";

        return s.getPayloadAsString();
    }

    public boolean echoTest() {        
        // The payload is the calling thread's ID, a space and a random number from 0 to 499, for
        // example "12 345"; the test passes only when the reply payload is exactly equal.
        String v = Long.toString(Thread.currentThread().getId()) + " " + Integer.toString(rand.nextInt(500));

        FIBMessage s = writeMessage(FIBId.ECHO_TEST, v.getBytes());
        if(s == null)
            return false;

        if(s.getPayloadAsString().equals(v))
            return true;
        else
            return false;
    }

    /**
     * Returns the first payload byte, or -1 on failure or an empty payload; a byte of 0xFF also
     * reads as -1.
     */
    public byte DIPRead() {
        FIBMessage m = writeMessage(FIBId.DIP_READ, new byte[] {});
        if(m == null)
            return -1;

        byte[] payload = m.getPayload();
        if(payload.length > 0)
            return payload[0];
        else
            return -1;
    }

    /**
     * Sends NFC_CONFIG {1}, then NFC_SUBSCRIBE {1, n} for n = 1, 4, 5, 6, 8 and 9, then NFC_LIGHT
     * {1, 0}. It returns false at the first command with no response, and the earlier commands
     * stay applied.
     */
    public boolean NFCStart(int nfc){
        byte[] bytes = new byte[1];

        bytes[0] = 1;
        FIBMessage response = writeMessage(FIBId.NFC_CONFIG, bytes);
        if(response == null)
            return false;

        bytes = new byte[2];
        bytes[0] = (byte)1;
        bytes[1] = (byte)1;
        response = writeMessage(FIBId.NFC_SUBSCRIBE, bytes);
        if(response == null)
            return false;

        bytes = new byte[2];
        bytes[0] = (byte)1;
        bytes[1] = (byte)4;
        response = writeMessage(FIBId.NFC_SUBSCRIBE, bytes);
        if(response == null)
            return false;

        bytes = new byte[2];
        bytes[0] = (byte)1;
        bytes[1] = (byte)5;
        response = writeMessage(FIBId.NFC_SUBSCRIBE, bytes);
        if(response == null)
            return false;

        bytes = new byte[2];
        bytes[0] = (byte)1;
        bytes[1] = (byte)6;
        response = writeMessage(FIBId.NFC_SUBSCRIBE, bytes);
        if(response == null)
            return false;

        bytes = new byte[2];
        bytes[0] = (byte)1;
        bytes[1] = (byte)8;
        response = writeMessage(FIBId.NFC_SUBSCRIBE, bytes);
        if(response == null)
            return false;

        bytes = new byte[2];
        bytes[0] = (byte)1;
        bytes[1] = (byte)9;
        response = writeMessage(FIBId.NFC_SUBSCRIBE, bytes);
        if(response == null)
            return false;

        bytes = new byte[2];
        bytes[0] = (byte)1;
        bytes[1] = (byte)0;
        response = writeMessage(FIBId.NFC_LIGHT, bytes);
        if(response == null)
            return false;

        return true;
    }
    
    public boolean NFCStartScanning(int nfc){
        // The same bytes {1, 1} go to NFC_LIGHT and then to NFC_SCAN; if the light command fails,
        // the scan command is not sent.
        byte[] bytes = new byte[2];
        
        bytes[0] = (byte)1;
        bytes[1] = (byte)1;
        FIBMessage response = writeMessage(FIBId.NFC_LIGHT, bytes);
        if(response == null)
            return false;

        response = writeMessage(FIBId.NFC_SCAN, bytes); // start scanning
        if(response == null)
            return false;

        return true;
    }

    public boolean NFCStopScanning(int nfc){
        // Mirrors NFCStartScanning, sending {1, 0} to both the light and scan commands.
        byte[] bytes = new byte[2];
        
        bytes[0] = (byte)1;
        bytes[1] = (byte)0;
        FIBMessage response = writeMessage(FIBId.NFC_LIGHT, bytes);
        if(response == null)
            return false;

        response = writeMessage(FIBId.NFC_SCAN, bytes);
        if(response == null)
            return false;

        return true;
    }

    public boolean NFCStartQuickScanning(int nfc){
        // Same sequence as NFCStartScanning but with NFC_SCAN_QUICK as the second command;
        // NFCStopQuickScanning sends {1, 0} the same way.
        byte[] bytes = new byte[2];

        bytes[0] = (byte)1;
        bytes[1] = (byte)1;
        FIBMessage response = writeMessage(FIBId.NFC_LIGHT, bytes);
        if(response == null)
            return false;

        response = writeMessage(FIBId.NFC_SCAN_QUICK, bytes); // start quick scanning
        if(response == null) {
            return false;
        }

        return true;
    }

    public boolean NFCStopQuickScanning(int nfc){
        byte[] bytes = new byte[2];

        bytes[0] = (byte)1;
        bytes[1] = (byte)0;
        FIBMessage response = writeMessage(FIBId.NFC_LIGHT, bytes);
        if(response == null)
            return false;

        response = writeMessage(FIBId.NFC_SCAN_QUICK, bytes);
        if(response == null)
            return false;

        return true;
    }
    
    /**
     * Command 0x27 takes {reader, mode}; this method sends mode 0, NFCStartWrite sends 1 and
     * NFCCommitWrite sends 2.
     */
    public boolean NFCStartReadMode(int nfc){
        byte[] bytes = new byte[2];
        FIBMessage response;
        
        bytes[0] = (byte)nfc;
        bytes[1] = 0;
        response = writeMessage((byte)COMMAND_CARD_READ_MODE, bytes);
        if(response == null)
            return false;

        return true;
    }
    
    public boolean NFCStartWrite(int nfc){
        byte[] bytes = new byte[2];
        FIBMessage response;
        
        bytes[0] = (byte)nfc;
        bytes[1] = 1;
        response = writeMessage((byte)COMMAND_CARD_READ_MODE, bytes);
        if(response == null)
            return false;

        return true;
    }
    
    /**
     * The 18-byte payload is reader, section and exactly 16 data bytes, each keeping only its
     * character's low 8 bits. Shorter strings are zero-padded and longer ones are cut at 16, so
     * "hi" becomes 'h', 'i' and 14 zeros.
     */
    public boolean NFCWriteBlock(int nfc, int section, String data){
        byte bytes[] = new byte[18];
        FIBMessage response;
        
        bytes[0] = (byte)nfc;
        bytes[1] = (byte)section;
        for(int i=0;i<16;i++){
            if(i<data.length())
                bytes[2+i] = (byte)data.charAt(i);
            else            
                bytes[2+i] = (byte)0;
        }
        response = writeMessage(FIBId.NFC_WRITE, bytes);
        if(response == null)
            return false;

        return true;
    }
    
    public boolean NFCCommitWrite(int nfc){
        byte[] bytes = new byte[2];
        FIBMessage response;
        
        bytes[0] = (byte)nfc;
        bytes[1] = 2;
        response = writeMessage((byte)COMMAND_CARD_READ_MODE, bytes);
        if(response == null)
            return false;

        return true;
    }
    
    public boolean ScaleStart(int scale){
        byte[] bytes = new byte[0];
        
        FIBMessage response = writeMessage(FIBId.SCALE_CONFIG, bytes);
        if(response == null)
            return false;

        return true;
    }

    /**
     * The payload is {scale, 1, freq}; ScaleDisableContinuous sends {scale, 0, 1}, with its third
     * byte fixed at 1.
     */
    public boolean ScaleEnableContinuous(int scale, byte freq){
        byte[] b = new byte[3];

        b[0] = (byte)scale;
        b[1] = 1; // 1 enable, 0 disable
        b[2] = freq;

        FIBMessage response = writeMessage(FIBId.SCALE_STREAM, b);
        if(response == null)
            return false;

        return true;
    }    
    
    public boolean ScaleDisableContinuous(int scale){
        byte[] bytes = new byte[3];

        bytes[0] = (byte)scale;
        bytes[1] = 0;
        bytes[2] = 1;

        FIBMessage response = writeMessage(FIBId.SCALE_STREAM, bytes);
        if(response == null)
            return false;

        return true;
    }
    
    /**
     * Sends SERIAL_CONFIG through SerialStart, then an empty write; returns false if either step
     * gets no response.
     */
    public boolean PrinterStartNAUT(int serialPort){
        byte[] bytes = new byte[0];

        if(SerialStart(serialPort, "", false)) {
            return SerialWrite(serialPort, bytes);
        }
        return false;
    }

    /**
     * Both step results are ignored and true is always returned; the 5 V variant differs only in
     * passing true as the last SerialStart argument.
     */
    public boolean PrinterStartMartel12V(int serialPort){
        byte[] bytes = new byte[0];

        if(SerialStart(serialPort, "", false)) {
            SerialWrite(serialPort, bytes);
        }

        return true;
    }

    public boolean PrinterStartMartel5V(int serialPort){
        byte[] bytes = new byte[0];

        if(SerialStart(serialPort, "", true)) {
            SerialWrite(serialPort, bytes);
        }
        
        return true;
    }

    /**
     * Sends the message and then an empty write; the result reflects only the second write.
     */
    public boolean PrinterWrite(int serialPort, String msg){
        byte[] bytes = new byte[0];
        
        SerialWrite(serialPort, msg);
        if(SerialWrite(serialPort, bytes))
            return true;

        return false;
    }

    public boolean PrinterWrite(int serialPort, byte[] msg){
        byte[] bytes = new byte[0];

        SerialWrite(serialPort, msg);
        if(SerialWrite(serialPort, bytes))
            return true;
        else
            return false;
    }

    /**
     * Sends SERIAL_WRITE carrying only the port byte.
     */
    public boolean PrinterAdvanceNAUT(int serialPort) { // advance the paper
        byte[] bytes = new byte[0];

        return SerialWrite(serialPort, bytes);
    }

    public boolean PrinterAdvanceMartel(int serialPort) { // advance the paper
        byte[] bytes = new byte[0];

        return SerialWrite(serialPort, bytes);
    }

    /**
     * baud needs at least six characters, or charAt throws StringIndexOutOfBoundsException; only
     * the first six are sent, each cut to 8 bits. With "115200" and arduinoPS set, the payload is
     * port, '1','1','5','2','0','0', 1.
     */
    public boolean SerialStart(int serPort, String baud, boolean arduinoPS){
        byte[] bytes = new byte[8];
        FIBMessage message;

        bytes[0] = (byte)serPort;
        bytes[1] = (byte)baud.charAt(0);
        bytes[2] = (byte)baud.charAt(1);
        bytes[3] = (byte)baud.charAt(2);
        bytes[4] = (byte)baud.charAt(3);
        bytes[5] = (byte)baud.charAt(4);
        bytes[6] = (byte)baud.charAt(5);
        if(arduinoPS) bytes[7] = 1; else bytes[7] = 0;

        message = writeMessage(FIBId.SERIAL_CONFIG, bytes);
        if(message == null)
            return false;

        return true;
    }

    /**
     * Each character keeps only its low 8 bits after the leading port byte.
     */
    public boolean SerialWrite(int serPort, String msg){
        byte[] bytes = new byte[msg.length()+1];

        bytes[0] = (byte)serPort;
        for(int i=0;i<msg.length();i++){
            bytes[i+1] = (byte)msg.charAt(i);
        }
        FIBMessage response = writeMessage(FIBId.SERIAL_WRITE, bytes);
        if(response == null)
            return false;

        return true;
    }

    /**
     * Copies the bytes unchanged after the port byte; an empty array sends the port byte alone.
     */
    public boolean SerialWrite(int serPort, byte[] msg){
        byte[] bytes = new byte[msg.length+1];

        bytes[0] = (byte)serPort;
        for(int i=0;i<msg.length;i++){
            bytes[i+1] = msg[i];
        }
        FIBMessage response = writeMessage(FIBId.SERIAL_WRITE, bytes);
        if(response == null)
            return false;

        return true;
    }

    public boolean InstaCaliperStart(int port){
        byte[] bytes = new byte[1];

        bytes[0] = (byte)port;

        FIBMessage response = writeMessage(FIBId.CALIPER_CONFIG, bytes);
        if(response == null)
            return false;

        return true;
    }

    // IO FUNCTIONS
    
    public boolean SetPinInput(byte pin){
        // The second byte is the ASCII letter 'I'; SetPinOutput sends 'O' instead.
        byte[] bytes = new byte[2];
        FIBMessage response;
        
        bytes[0] = pin;
        bytes[1] = 'I';
        response = writeMessage(FIBId.IO_CONFIG_PIN, bytes);
        if(response == null)
            return false;

        return true;
    }
    
    public boolean SetPinOutput(byte pin){
        byte[] bytes = new byte[2];
        FIBMessage response;
        
        bytes[0] = pin;
        bytes[1] = 'O';
        response = writeMessage(FIBId.IO_CONFIG_PIN, bytes);
        if(response == null)
            return false;

        return true;
    }
    
    public boolean DigitalWrite(byte pin, byte val){
        byte[] bytes = new byte[2];
        FIBMessage response;
        
        bytes[0] = pin;
        bytes[1] = val;
        response = writeMessage(FIBId.DIO_WRITE, bytes);
        if(response == null)
            return false;

        return true;
    }
    
    /**
     * Requires exactly one payload byte and returns it sign-extended, so 0xFF comes back as -1,
     * the same as failure.
     */
    public int DigitalRead(byte pin){
        FIBMessage m;

        byte[] bytes = new byte[1];

        bytes[0] = pin;

        m = writeMessage(FIBId.DIO_READ, bytes);
        if(m == null)
            return -1;

        byte[] payload = m.getPayload();
        if(payload.length != 1)
            return -1;

        return payload[0];
    }
    
    public boolean AnalogWrite(byte pin, byte val){
        byte[] bytes = new byte[2];
        FIBMessage response;
        
        bytes[0] = pin;
        bytes[1] = val;
        response = writeMessage(FIBId.AIO_WRITE, bytes);
        if(response == null)
            return false;

        return true;
    }
    
    /**
     * The reply must be four ASCII decimal digits: "0512" gives 512. Any other length gives -1,
     * and non-digit characters make Integer.parseInt throw NumberFormatException to the caller.
     */
    public int AnalogRead(byte pin){
        FIBMessage m;

        byte[] bytes = new byte[1];

        bytes[0] = pin;

        m = writeMessage(FIBId.AIO_READ, bytes);
        if(m == null)
            return -1;

        byte[] payload = m.getPayload();
        if(payload.length != 4)
            return -1;

        return Integer.parseInt(m.getPayloadAsString());
    }
    
    /**
     * These state queries return false or null until initialize has stored a manager.
     */
    public boolean isConnected() {
        if (devManager == null)
            return false;

        return devManager.isConnected();
    }

    public boolean isConnecting() {
        if (devManager == null)
            return false;

        return devManager.isConnecting();
    }

    public String getDeviceName() {
        if (devManager == null)
            return null;

        return devManager.getDeviceName();
    }

    public void setDeviceName(String name) {
        if (devManager != null) {
            devManager.setDeviceName(name);
        }
    }

    /**
     * The manager is stored before its initialize runs, so isInitialized is true and connect can
     * be tried even when this returns a failure code such as OTGManager's -1 or -2.
     */
    public int initialize(DevManager dMgr) {
        devManager = dMgr;
        return dMgr.initialize();
    }
   
    /**
     * true means only that the connect request was issued; OTGManager finishes connecting later on
     * a posted task.
     */
    public boolean connect(){
        if (devManager == null)
            return false;
        
        responseMapQueue.clear();

        devManager.connect();

        return true;
    }

    public boolean disconnect() {
        if (devManager == null)
            return false;

        devManager.disconnect();

        return true;
    }

    public void startSearching() {
        if (devManager == null)
            return;
        
        devManager.startSearching();
    }

    public void stopSearching() {
        if (devManager == null)
            return;
        
        devManager.stopSearching();
    }

    /**
     * Sums signed bytes and keeps the low 8 bits, which equals the unsigned sum modulo 256: 0xFF
     * and 0x02 give -1 + 2 = 1, the same as 257 & 0xFF. Returns 0 when len exceeds the array,
     * which is also a valid checksum value.
     */
    public int calcChecksum(byte[] input, int len){
        if(input.length < len)
            return 0;

        int c=0;
        for(int i=0;i<len;i++){
            c += input[i];
        }

        c = c & 0xFF;

        return c;
    }
    
    // block the current thread until a response arrives or the wait times out; one command at a
    // time, and an answer that came after its command timed out is dropped before the next one
    public synchronized FIBMessage writeMessage(byte command, byte data[]){
        if(!isConnected())
            return null;

        FIBMessage response = null;
        // Frame layout is command, length, payload, checksum of all bytes before it, CR and LF,
        // which is 5 bytes beyond the payload. Command 0x27 with payload {1, 0} sums to 0x2A and
        // gives 27 02 01 00 2A 0D 0A.
        byte[] out = new byte[data.length + 5];
        out[0] = command;
        // The length fits in one byte, so a 300-byte payload is announced as 44.
        out[1] = (byte)data.length;
        for(int i=0;i<data.length;i++)
            out[2+i] = data[i];
        
        int ck = calcChecksum(out, 2+data.length);
        out[2+data.length] = (byte)ck;
        out[2+data.length+1] = '\r';
        out[2+data.length+2] = '\n';
            
        responseMapQueue.clear();
        devManager.sendCommand(out);
        
        try{
            // Waits up to 4 seconds; a timeout and an interrupted wait both call cleanup and
            // return null.
            response = responseMapQueue.poll(4000, TimeUnit.MILLISECONDS);
            if(response == null){ // timed out, clean up
                devManager.cleanup();
            }
        } catch (Exception e) {
            devManager.cleanup();
        }

        return response;
    }    
    
    /**
     * Set when the previous byte was CR; it survives between calls, so a CR ending one chunk and
     * an LF starting the next still close a frame.
     */
    private boolean got_slash_r = false;

    @Override
    public void OnMessage(byte[] val) {
        // Only CR directly followed by LF ends a frame, and neither byte is stored. A lone CR is
        // dropped, while a lone LF is stored like any other byte. "AB\r\n" yields one message from
        // 'A','B'; "A\rB" stores 'A','B' and keeps waiting.
        for(int i=0;i<val.length;i++) {
            byte v = val[i];
            if(v == (byte)'\r'){
                got_slash_r = true;
            } else {
                if(v == '\n' && got_slash_r){
                    // got a message - parse it off, send it somewhere, and go on about our day
                    byte[] buffer = new byte[inbuff_index + 1];
                    System.arraycopy(inbuff, 0, buffer, 0, inbuff_index + 1);
                    
                    inbuff_index = 0;
                    got_slash_r = false;
                    
                    FIBMessage m = new FIBMessage();
                    m.parseFromBuffer(buffer);
                    handleMessage(m);
                } else {
                    got_slash_r = false;
                    
                    // Bytes past the cap are dropped, but the frame still ends at the next CR LF.
                    if (inbuff_index < (MAX_BUFF - 1)) {
                        inbuff[inbuff_index] = v;
                        ++inbuff_index;
                    }
                }
            }
        }
    }
    
    /**
     * Every response goes to the queue for the blocked writeMessage. Other messages are dropped
     * when no callback is registered, including the NFC card updates below. Each one reaches
     * OnMessageReceived before its specific handler.
     */
    private void handleMessage(FIBMessage m){
        if(m.isResponse()) {
            responseMapQueue.offer(m);
        }
        else {
            if (broadcast_callback == null)
                return;

            broadcast_callback.OnMessageReceived(m);
            
            // An NFC read arrives as an ID message that starts a new card, block messages that add
            // to it, and a done message that delivers it; blocks or a done message arriving with
            // no card are ignored.
            if (m.getCommand() == FIBId.NFC_READ_DONE) { // COMMAND_NFC_NOTIFY
                if(card == null)
                    return;
                
                broadcast_callback.OnNFCCardRead(m.getNFCNum(), card);
                
            } else if (m.getCommand() == FIBId.NFC_READ_ID) { // COMMAND_NFC_CARD_INFO
                card = new NFCCard(m.getPayloadAsString());
                
            } else if (m.getCommand() == FIBId.NFC_READ_BLOCK) { // COMMAND_NFC_CARD_BLOCK
                if(card == null)
                    return;

                card.parse_block(m.getPayload());
            } else if (m.getCommand() == FIBId.NFC_WRITE_DONE) { // COMMAND_NFC_CARD_WRITEDONE
                broadcast_callback.OnNFCWriteDone(m.getNFCNum());
            } else if(m.getCommand() == FIBId.SCALE_EMPTY) {
                broadcast_callback.OnScaleEmpty(m.getScaleNum());
            } else if(m.getCommand() == FIBId.SCALE_WEIGHT) {
                broadcast_callback.OnScaleSettled(m.getScaleNum(), m.getWeight());
            } else if(m.getCommand() == FIBId.CALIPER_MEASURE){
                broadcast_callback.OnCaliperMeasure(m.getICNum(), m.getDiameter());
            }
        }
    }

    long nfc_read_start = 0;
    
    private boolean battery_started = false;
    private int battery_voltage = 0;
    private int battery_current = 0;
    private boolean battery_charging = false;
    
    /**
     * Sends nothing and returns true.
     */
    public boolean BatteryMonitorStart(){
        return true;
    }
    
    /**
     * Sends command 0x52 and expects 9 ASCII bytes: four voltage digits, a sign and four current
     * digits. "4012+0150" gives voltage 4012, current 150 and charging true; "3950-0080" gives -80
     * and not charging, as does a current of zero. Any sign other than '-' counts as positive. The
     * fields change only on success, so after false the earlier reading remains.
     */
    public boolean getBatteryStatus(){
        byte[] bytes = new byte[0];
        FIBMessage response = writeMessage((byte)COMMAND_BATTERY_STATUS, bytes);
        if(response == null)
            return false;

        if(response.getCommand() == FIBId.RESPONSE_BAD) // error
            return false;
        
        byte[] payload = response.getPayload();
        byte[] v = new byte[4];
        byte[] c = new byte[4];
        char sign;
        
        if(payload.length != 9)
            return false;
        
        for(int i=0;i<4;i++)
            v[i] = payload[i];

        for(int i=0;i<4;i++)
            c[i] = payload[i+5];

        sign = (char)payload[4];
        
        battery_voltage = Integer.parseInt(new String(v));

        battery_current = Integer.parseInt(new String(c));

        if(sign == '-')
            battery_current *= -1;
        
        if(battery_current > 0)
            battery_charging = true;
        else
            battery_charging = false;
        
        return true;
    }

    public int getBatteryVoltage(){
        return battery_voltage;
    }

    public int getBatteryCurrent(){
        return battery_current;
    }

    public double getBatteryPercent(){
        // Returns a fraction of the last stored voltage, not clamped: 3600 gives 0.5, 4200 gives
        // 1.0, and values below 3000 give a negative result.
        return (battery_voltage - 3000.) / 1200.;
    }
    
    public boolean isBatteryCharging(){
        return battery_charging;
    }
    
    public int VERSION = 0x10;
    
    public int getLibVersion(){
        return VERSION;
    }

    /**
     * True once any manager has been passed to initialize, whether or not its initialize
     * succeeded.
     */
    public boolean isInitialized() {
        return devManager != null;
    }

    /**
     * Replaces any earlier callback; null stops broadcasts and NFC card tracking in handleMessage.
     */
    public void registerBroadcastCallback(FIBBroadcastCallback cb) {
        broadcast_callback = cb;
    }
}
