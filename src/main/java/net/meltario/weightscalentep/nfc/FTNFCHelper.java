/*
 * Builds FPLTag objects from three NFC sources: extras the FIB connection manager puts on an
 * Intent for person cards, a text ID or raw byte payload for container cards, and a direct read of
 * a MIFARE Classic tag. The direct read authenticates sector 0 with the default key and reads a
 * type marker from block 1. Only for ID cards does it go on to sector 1 for the name blocks. A tag
 * that ends up with an ID but is neither an ID card nor marked non-empty is finally treated as a
 * container card.
 */
package net.meltario.weightscalentep.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import java.io.IOException;

import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;

public class FTNFCHelper {

    /**
     * Each extra is copied as-is, so a missing name extra leaves that name null, and a missing
     * crew-boss extra counts as false.
     */
    public static FPLTag parseTagFromFIB(Intent intent) {
        FPLTag tag = new FPLTag();
        tag.setIDCard(true);
        tag.setID(intent.getStringExtra(CoreFIBConnectionManager.EXTRA_NFC_ID));
        tag.setFirstName(intent.getStringExtra(CoreFIBConnectionManager.EXTRA_NFC_NAME_FIRST));
        tag.setMiddleName(intent.getStringExtra(CoreFIBConnectionManager.EXTRA_NFC_NAME_MIDDLE));
        tag.setLastName(intent.getStringExtra(CoreFIBConnectionManager.EXTRA_NFC_NAME_LAST));
        tag.setCrewBoss(intent.getBooleanExtra(CoreFIBConnectionManager.EXTRA_NFC_CREW_BOSS, false));
        return tag;
    }

    /**
     * Prefers the string ID extra. Only when that is absent does it decode the byte payload and
     * drop its first character, e.g. payload "xABC" gives ID "ABC". Returns null when neither
     * source yields an ID.
     */
    public static synchronized FPLTag parseContainerTagFromFIB(Intent containerTagIntent) {
        FPLTag tag = new FPLTag();
        tag.setContainerCard(true);
        String ID = containerTagIntent.getStringExtra(CoreFIBConnectionManager.EXTRA_NFC_ID);
        if (ID == null) {
            byte[] payload = containerTagIntent.getByteArrayExtra(CoreFIBConnectionManager.EXTRA_MESSAGE_PAYLOAD);
            if (payload != null && payload.length > 0) {
                ID = new String(payload);
            }
            if (ID != null) {
                ID = ID.substring(1, ID.length());
            }
        }
        if (ID != null) {
            tag.setID(ID);
            return tag;
        }
        return null;
    }

    public static FPLTag parseTagFromRHC(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        return FTNFCHelper.parseTagFromRHC(tag);
    }

    /**
     * Reads the tag over one connection, which the finally block closes whenever a reader was
     * obtained. Any exception is logged and the partly filled tag is still returned. That includes
     * the one thrown when the tag is not MIFARE Classic and get returns null.
     */
    public static FPLTag parseTagFromRHC(Tag tag) {
        FPLTag _tag = new FPLTag(tag);

        MifareClassic mfcTag = MifareClassic.get(tag);
        try {
            mfcTag.connect();
            boolean auth0 = mfcTag.authenticateSectorWithKeyA(0, MifareClassic.KEY_DEFAULT);
            if (auth0) {
                byte[] blk1 = mfcTag.readBlock(1);
                // Byte 0 of block 1 decides the card type; byte 1 sets the crew-boss flag, but
                // only on ID cards.
                if (blk1[0] == 49) { // 1
                    _tag.setIDCard(true);
                    if (blk1[1] == 49) { // 1
                        _tag.setCrewBoss(true);
                    }
                } else {
                    _tag.setIDCard(false);
                }

                // Only this marker clears the empty flag, and the container check at the end
                // depends on that flag.
                if (blk1[0] == 55) { // 7
                    _tag.setEmpty(false);
                }
            } else {
                CoreErrorLogger.getInstance().logError("Failed to authenticate nfc card sector 0");
                _tag.setIDCard(false);
            }
            // The name blocks 4 to 6 sit in sector 1, which needs its own authentication. A block
            // whose first byte is zero gives an empty name. Any other block has its 16 bytes
            // decoded as Latin-1 and trimmed.
            if (_tag.isIDCard()) {
                boolean auth1 = mfcTag.authenticateSectorWithKeyA(1, MifareClassic.KEY_DEFAULT);
                if (auth1) {
                    String firstName = "";
                    byte[] blk4 = mfcTag.readBlock(4);
                    if (blk4[0] != 0) {
                        firstName = new String(blk4, "latin1").trim();
                    }
                    String middleName = "";
                    byte[] blk5 = mfcTag.readBlock(5);
                    if (blk5[0] != 0) {
                        middleName = new String(blk5, "latin1").trim();
                    }
                    String lastName = "";
                    byte[] blk6 = mfcTag.readBlock(6);
                    if (blk6[0] != 0) {
                        lastName = new String(blk6, "latin1").trim();
                    }
                    _tag.setFirstName(firstName);
                    _tag.setMiddleName(middleName);
                    _tag.setLastName(lastName);
                } else {
                    CoreErrorLogger.getInstance().logError("Failed to authenticate nfc card sector 1");
                }
            }
        } catch (Exception e) {
            CoreErrorLogger.getInstance().logError("Failed to read from nfc card", e);
        } finally {
            if (mfcTag != null) {
                try {
                    mfcTag.close();
                } catch (IOException e) {
                    CoreErrorLogger.getInstance().logError("Failed to close MFC reader", e);
                }
            }
        }
        // A tag with a non-empty ID that is not an ID card and still reports empty becomes a
        // container card. A card carrying the non-empty marker stays neither type.
        if (_tag.getID() != null && !_tag.getID().isEmpty() && !_tag.isContainerCard() && _tag.isEmpty() && !_tag.isIDCard()) {
            _tag.setContainerCard(true);
        }
        return _tag;
    }
}
