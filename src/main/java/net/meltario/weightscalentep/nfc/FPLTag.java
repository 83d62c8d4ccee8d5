/*
 * Holds the data read from an NFC card and passes it between components as a Parcelable. The data
 * is an ID, name parts, crew, and flags for ID card, crew boss, empty and container card. Tags
 * built with no arguments start with empty strings and isEmpty true. Tags built from a hardware
 * Tag take their ID from its ID bytes.
 */
package net.meltario.weightscalentep.nfc;

import android.nfc.Tag;
import android.os.Parcel;
import android.os.Parcelable;

public class FPLTag implements Parcelable {
	public static final String INTENT_EXTRA_FTTAG = "ftTag";

	private String ID;
	private String firstName;
	private String middleName;
	private String lastName;
	private String crew;
	private boolean IDCard;
	private boolean isCrewBoss;
	private boolean isEmpty;
	private boolean isContainerCard;

	public FPLTag() {
		this.ID = "";
		this.firstName = "";
		this.middleName = "";
		this.lastName = "";
		this.crew = "";
		this.IDCard = false;
		this.isCrewBoss = false;
		this.isEmpty = true;
		this.isContainerCard = false;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later value.
	 */
	private FPLTag(Parcel in) {
		ID = in.readString();
		firstName = in.readString();
		middleName = in.readString();
		lastName = in.readString();
		crew = in.readString();

		IDCard = in.readByte() != 0;
		isCrewBoss = in.readByte() != 0;
		isEmpty = in.readByte() != 0;
		isContainerCard = in.readByte() != 0;
	}

	/**
	 * Uses the same defaults as the no-argument constructor except for ID, which becomes null when
	 * the tag reports no ID bytes.
	 */
	FPLTag(Tag tag) {
		this.firstName = "";
		this.middleName = "";
		this.lastName = "";
		this.crew = "";
		this.IDCard = false;
		this.isCrewBoss = false;
		this.isEmpty = true;
		this.isContainerCard = false;
		setID(parseIDString(tag.getId()));
	}

	// reads the ID bytes as a hex string and returns its value as a decimal string
	private static String parseIDString(byte[] toprocess) {
		StringBuilder returnString = new StringBuilder();
		char[] chars = new char[2];
		if (toprocess != null && toprocess.length > 0) {
			for (byte b : toprocess) {
				// Shifting and then masking with 0xF keeps only the high nibble, since b is
				// sign-extended to an int first; forDigit gives lowercase hex digits.
				chars[0] = Character.forDigit((b >>> 4) & 0xF, 16);

				chars[1] = Character.forDigit(b & 0x0F, 16);
				returnString.append(chars);
			}
			// Example: bytes 0x04 and 0xA1 give "04a1", which parses to 1185. More than 16 hex
			// digits, or 16 digits starting at 8 or above, exceed a long and make parseLong throw
			// NumberFormatException.
			Long tagID = Long.parseLong(returnString.toString(), 16);
			return String.valueOf(tagID);
		}
		return null;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ID);
		dest.writeString(firstName);
		dest.writeString(middleName);
		dest.writeString(lastName);
		dest.writeString(crew);

		// Each boolean is stored as one byte, 1 or 0, and is read back as true for any non-zero
		// byte.
		dest.writeByte((byte) (IDCard ? 1 : 0));
		dest.writeByte((byte) (isCrewBoss ? 1 : 0));
		dest.writeByte((byte) (isEmpty ? 1 : 0));
		dest.writeByte((byte) (isContainerCard ? 1 : 0));
	}

	/**
	 * Android looks up this static CREATOR field to rebuild FPLTag instances from a Parcel.
	 */
	public static final Creator<FPLTag> CREATOR = new Creator<FPLTag>() {
		@Override public FPLTag createFromParcel(Parcel in) {
			return new FPLTag(in);
		}

		@Override public FPLTag[] newArray(int size) {
			return new FPLTag[size];
		}
	};

	public String getCrew() { return crew; }

	public String getFirstName() {
		return firstName;
	}

	public String getID() {
		return ID;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public boolean isContainerCard() {
		return isContainerCard;
	}

	public boolean isCrewBoss() {
		return isCrewBoss;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	public boolean isIDCard() {
		return IDCard;
	}

	public void setContainerCard(boolean isContainerCard) {
		this.isContainerCard = isContainerCard;
	}

	public void setCrew(String crew) { this.crew = crew; }

	public void setCrewBoss(boolean isCrewBoss) {
		this.isCrewBoss = isCrewBoss;
	}

	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setIDCard(boolean isIDCard) {
		this.IDCard = isIDCard;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}
}
