package net.meltario.wifiDirectManagement;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

import net.meltario.core.coreUtils.CoreErrorLogger;

/*
 * This Intent Service runs wifi direct communications independent of any bound activities. This
 * allows wifi direct communications to continue in the background as they are run under
 * the application layer.
 */
 
@SuppressWarnings("deprecation")
public class WifiService extends IntentService {


	/*Key used to store the Mode in the received intent extra*/
    public static final String MODE_TAG = "mode";

    /* This key is used to store the port to operate along in the intent extras as an
     * Integer value.
     * The port must match between the two directly connected device to work. */
    public static final String PORT_TAG = "port";

    /* This key is used to store the message to send through wifi in the intent extras as a String
     * value. */
    public static final String MESSAGE_TAG = "message";

    /* This key is used to store the information about the current wifi connection in the intent extras
     * as a WifiP2pInfo object. This extra is only required if the wifi connection is running in client mode
     * and you need the address of the server. */
    public static final String WIFI_INFO_TAG = "wifiInfo";

    /* This key is used to store a ResultReceiver in the intent extras, which is the object that will be
     * notified as a result of the transaction processing */
    public static final String RESULT_RECEIVER_TAG = "resultReceiver";

    /* This value is used to create a wifi connection running in client mode. For use with the
     * MODE tag in the intent extras. */
    public static final int MODE_CLIENT = -2;

    /* This value is used to create a wifi connection running in server mode. For use with the
     * MODE tag in the intent extras. */
    public static final int MODE_SERVER = -1;

    /* This key is used to store the response to the provided message in the intent extras. The response
     * will only be sent if a ResultReceiver is found in the intent extras */
    public static final String RESPONSE_TAG = "response";

    // signify the state of the wifiService
    private volatile boolean serviceEnabled = true;

    // server socket currently listening, so that it can be closed on destroy
    private volatile ServerSocket activeServerSocket;

    //Call the parent constructor with the name of the worker thread
    public WifiService() {
        // IntentService handles intents one at a time on a single worker thread. While the server
        // loop runs, later intents wait in the queue.
        super("WifiService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
         // read the data flags from found in the intent

        Integer mode = MODE_SERVER;
        // Any missing extra reads as null. A null mode or port ends handling with no result sent.
        // If a cast fails, values read before the failure are kept.
        Integer port = 0;
        String message = "";
        ResultReceiver result = null;
        WifiP2pInfo info = null;
        try {
            if(intent.getExtras() != null) {
                //Retrieve the various properties and log any error to exception handler
                port = (Integer) intent.getExtras().get(PORT_TAG);
                info = (WifiP2pInfo) intent.getExtras().get(WIFI_INFO_TAG);
                message = (String) intent.getExtras().get(MESSAGE_TAG);
                result = (ResultReceiver) intent.getExtras().get(RESULT_RECEIVER_TAG);
                mode = (Integer) intent.getExtras().get(MODE_TAG);
            }
            else {
                CoreErrorLogger.getInstance().
                        logError("WifiService received an intent with no extras. Intent ignored");
                return;
            }
        } catch (Exception e) {
            //Keep the values read before the failure
            CoreErrorLogger.getInstance().logError("Unable to parse intent", e);
        }

        // start the server based on intent data
        if (mode != null && port != null) {
            // mode is unboxed here, so this compares values, not Integer identity.
            if (mode == MODE_SERVER) {
                modeServer(port, message, result);
            } else if (mode == MODE_CLIENT && info != null) {
                modeClient(port, message, result, info);
            }
        }
    }

    // start this device in server mode, so it's in listening on a Socket
    private void modeServer(int port, String message, ResultReceiver result) {
        ServerSocket serverSocket = null;
        Socket messageSocket = null;
        InputStream inputStream;
        OutputStream outputStream;
        try {
            //Setup server and wait for connection
            serverSocket = new ServerSocket(port);
            activeServerSocket = serverSocket;
            // Every client that connects is sent the same message, and the receiver is signalled
            // once per connection.
            while (serviceEnabled) {
                messageSocket = serverSocket.accept();

                inputStream = messageSocket.getInputStream();
                outputStream = messageSocket.getOutputStream();
                //Send message and receive response
                outputStream.write(message.getBytes(Charset.forName("UTF-8")));
                outputStream.flush();

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                int nRead;
                // The response is a single read of at most the socket's receive-buffer size. For
                // example, with a 65536-byte buffer, only the bytes returned by that first read
                // are kept.
                int bufferSize = messageSocket.getReceiveBufferSize();

                if (bufferSize > 0) {
                    byte[] data = new byte[bufferSize];
                    nRead = inputStream.read(data);
                    if (nRead > 0) {
                        buffer.write(data, 0, nRead);
                    }
                }

                //Notify caller after obtaining the response
                signalReceiver(new String(buffer.toByteArray(),
                        Charset.forName("UTF-8")),
                        port, result);

                //Close connections and free resources
                buffer.close();
                outputStream.close();
                inputStream.close();
                messageSocket.close();
            }
        } catch (Exception e) {
            CoreErrorLogger.getInstance().logError("Failed to send wifiDirect message as server", e);
            // Failures reach the receiver with the same port result code as success, carrying this
            // text as the response.
            signalReceiver("Failed to read message", port, result);
        } finally {
            activeServerSocket = null;
            try {
                if (messageSocket != null) {
                    messageSocket.close();
                }
            } catch (IOException e) {
                CoreErrorLogger.getInstance().logError("Failed to close wifiDirect socket", e);
            }
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                CoreErrorLogger.getInstance().logError("Failed to close wifiDirect server socket", e);
            }
        }
    }

    // start this device in Client mode, so it's in connecting to a server
    private void modeClient(int port, String message, ResultReceiver result, WifiP2pInfo info) {

        InetAddress serverAddress = info.groupOwnerAddress;
        Socket messageSocket = null;
        InputStream inputStream;
        OutputStream outputStream;
        // An interrupt during the sleep ends handling without sending any result to the receiver.
        try {
            Thread.sleep(3000); // wait for server to wake up
            // This blocks until connected. A server that is not listening yet causes an
            // IOException, which takes the failure path below.
            messageSocket = new Socket(serverAddress, port);
            outputStream = messageSocket.getOutputStream();
            // send message to server
            outputStream.write(message.getBytes(Charset.forName("UTF-8")));
            outputStream.flush();

            inputStream = messageSocket.getInputStream();

    		// retrieve response from server
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int nRead;
            int bufferSize = messageSocket.getReceiveBufferSize();

            if (bufferSize > 0) {
                byte[] data = new byte[bufferSize];
                nRead = inputStream.read(data);
                //read returns -1 when the server closed the connection without a response
                if (nRead > 0) {
                    buffer.write(data, 0, nRead);
                }
            }

            // send result
            signalReceiver(new String(buffer.toByteArray(),
                    Charset.forName("UTF-8")), port, result);
            // close connections
            buffer.close();
            outputStream.close();
            inputStream.close();
            messageSocket.close();
        } catch (IOException e) {
            CoreErrorLogger.getInstance().logError("Failed to send wifiDirect message as client", e);
            signalReceiver("Failed to read message", port, result);
        } catch (InterruptedException e) {
            //Ignore in the case of an interruption while sleeping
        } finally {
            try {
                if (messageSocket != null) {
                    messageSocket.close();
                }
            } catch (IOException e) {
                CoreErrorLogger.getInstance().logError("Failed to close wifiDirect socket", e);
            }
        }
    }

    /**
     * If result is null, nothing is sent. The port is used as the result code that WifiDirectManager checks
     * for.
     */
    public void signalReceiver(String message, int port, ResultReceiver result) {
        if (result == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(RESPONSE_TAG, message);
        result.send(port, bundle);
    }

    @Override
    public void onDestroy() {
        //On destroy, stop the server loop
        serviceEnabled = false;
        ServerSocket listening = activeServerSocket;
        if (listening != null) {
            try {
                listening.close();
            } catch (IOException e) {
                CoreErrorLogger.getInstance().logError("Failed to close wifiDirect server socket", e);
            }
        }
        stopSelf();
        super.onDestroy();
    }
}
