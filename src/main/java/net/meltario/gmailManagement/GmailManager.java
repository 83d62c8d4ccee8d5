/*
 * Sends one email per call by creating a new GmailSender with the operator's credentials and
 * returning its boolean result; the operator address is also passed as the sender.
 */
package net.meltario.gmailManagement;

import net.meltario.core.networkManagement.CoreNetworkManager;

public class GmailManager extends CoreNetworkManager{

    public static final String STORAGE_TAG = "gmailManager";

    public boolean sendMessage(String message, String subject, String operatorEmail, String emailTo, String operatorPassword) {
        return new GmailSender(operatorEmail, operatorPassword)
                .sendMail(subject, message, operatorEmail, emailTo);
    }

    @Override
    public String getStorageTag() {
        return STORAGE_TAG;
    }
}
