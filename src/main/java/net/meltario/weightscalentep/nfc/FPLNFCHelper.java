package net.meltario.weightscalentep.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import java.io.IOException;

import net.meltario.core.coreUtils.CoreErrorLogger;
import net.meltario.core.networkManagement.CoreFIBConnectionManager;

/**
 * Parses Fair Pick Lite NFC tags, either from FIB intent extras or read directly from MIFARE Classic cards.
 */
public class FPLNFCHelper {

	/**
	 * Builds an ID tag from the NFC extras sent by the FIB.
	 *
	 * @param intent intent to be parsed
	 * @return the parsed FPLTag
	 */
	public static FPLTag parseIDTagFromFIB(Intent intent) {
		// Missing string extras leave the matching fields null. Crew boss defaults to false.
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
	 * Parses a container tag from the FIB intent extras
	 *
	 * @param intent intent to be parsed
	 * @return the parsed FPLTag, or null if no ID was found
	 */
	public synchronized static FPLTag parseContainerTagFromFIB(Intent intent) {
		FPLTag tag = new FPLTag();
		tag.setContainerCard(true);

		String containerID;
		containerID = intent.getStringExtra(CoreFIBConnectionManager.EXTRA_NFC_ID);
		if (containerID == null) {
			// fall back to the message payload, dropping its first character
			byte[] raw = intent.getByteArrayExtra(CoreFIBConnectionManager.EXTRA_MESSAGE_PAYLOAD);
			// Decoded with the platform default charset.
			containerID = raw != null && raw.length > 0 ? new String(raw) : null;
			containerID = containerID != null ? containerID.substring(1) : null;
		}
		if (containerID != null) {
			tag.setID(containerID);
			return tag;
		}
		return null;
	}

	/**
	 * Reads a MIFARE Classic tag directly
	 *
	 * @param tag card to read
	 * @return the parsed FPLTag
	 */
	public static FPLTag parseTagFromRHC(Tag tag) {
		// The ID comes from the tag UID before any block is read, so it is set even if reading
		// fails.
		FPLTag fplTag = new FPLTag(tag);
		MifareClassic mifareTag = MifareClassic.get(tag);

		try {
			// Both sectors use the default key A. Sector 0 holds block 1, and sector 1 holds
			// blocks 4 to 6.
			mifareTag.connect();

			if (mifareTag.authenticateSectorWithKeyA(0, MifareClassic.KEY_DEFAULT)) {
				byte[] rawBlocks = mifareTag.readBlock(1);
				// first byte '1' marks an ID card
				if (rawBlocks[0] == 49) {
					fplTag.setIDCard(true);
					// second byte '1' marks a crew boss card
					if (rawBlocks[1] == 49) {
						fplTag.setCrewBoss(true);
					}
				} else {
					// isEmpty stays true unless the marker below is present.
					fplTag.setIDCard(false);
					// first byte '7' marks a non-empty card
					if (rawBlocks[0] == 55) {
						fplTag.setEmpty(false);
					}
				}
			} else {
				CoreErrorLogger.getInstance().logError("Failed to authenticate nfc card sector 0");
				fplTag.setIDCard(false);
			}

			// Names are read only from ID cards.
			if (fplTag.isIDCard()) {
				if (mifareTag.authenticateSectorWithKeyA(1, MifareClassic.KEY_DEFAULT)) {
					byte[] rawBlocks = mifareTag.readBlock(4);
					// A leading zero byte means the field is unset. trim() strips trailing spaces
					// and NUL padding.
					String firstName = rawBlocks[0] != 0 ? new String(rawBlocks, "latin1").trim() : "";

					rawBlocks = mifareTag.readBlock(5);
					String middleName = rawBlocks[0] != 0 ? new String(rawBlocks, "latin1").trim() : "";

					rawBlocks = mifareTag.readBlock(6);
					String lastName = rawBlocks[0] != 0 ? new String(rawBlocks, "latin1").trim() : "";

					fplTag.setFirstName(firstName);
					fplTag.setMiddleName(middleName);
					fplTag.setLastName(lastName);
				} else {
					CoreErrorLogger.getInstance().logError("Failed to authenticate nfc card sector 1");
				}
			}
		} catch (Exception e) {
			CoreErrorLogger.getInstance().logError("Failed to read from nfc card", e);
		} finally {
			try {
				if (mifareTag != null) {
					mifareTag.close();
				}
			} catch (IOException e) {
				CoreErrorLogger.getInstance().logError("Failed to close MFC reader", e);
			}
		}

		// an empty card with an ID that is not an ID card is treated as a container

		if (fplTag.getID() != null
				&& !fplTag.getID().isEmpty()
				&& !fplTag.isContainerCard()
				&& fplTag.isEmpty()
				&& !fplTag.isIDCard()) {
			fplTag.setContainerCard(true);
		}

		return fplTag;
	}

	/**
	 * Reads the Tag carried in the NFC intent's EXTRA_TAG.
	 */
	public static FPLTag parseTagFromRHC(Intent intent) {
		return parseTagFromRHC((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
	}

}
