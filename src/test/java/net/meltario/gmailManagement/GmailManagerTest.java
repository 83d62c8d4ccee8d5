/*
 * Sends one message through GmailManager to a local GreenMail SMTP server and checks that exactly
 * one arrives, with the given subject and body. System properties point the SMTP host, port and
 * SSL setting at the test server, so they must be set before sending. The server is stopped in
 * finally.
 */
package net.meltario.gmailManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GmailManagerTest {

    @Test
    public void sendMessageDeliversToTheSmtpServer() throws Exception {
        GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        server.start();
        server.setUser("logs-inbox@mail.example", "secret");
        try {
            System.setProperty("gmail.smtp.host", "127.0.0.1");
            // The port is dynamic, so it is read from the started server.
            System.setProperty("gmail.smtp.port", String.valueOf(server.getSmtp().getPort()));
            System.setProperty("gmail.smtp.ssl", "false");

            assertTrue(new GmailManager().sendMessage("error log", "Error logs from unit: 1",
                    "logs-inbox@mail.example", "logs-sender@mail.example", "secret"));

            // sendMessage's true only reports success; these reads confirm the server actually
            // received the message.
            assertEquals(1, server.getReceivedMessages().length);
            assertEquals("Error logs from unit: 1", server.getReceivedMessages()[0].getSubject());
            assertEquals("error log", GreenMailUtil.getBody(server.getReceivedMessages()[0]));
        } finally {
            server.stop();
        }
    }
}
