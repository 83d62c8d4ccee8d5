// Stand-in for the Zebra Link-OS SDK (not served by any registry): one ^FN variable field of a stored format.
package com.zebra.sdk.printer;

public class FieldDescriptionData {
    public final int fieldNumber;
    public final String fieldName;

    public FieldDescriptionData(int fieldNumber, String fieldName) {
        this.fieldNumber = fieldNumber;
        this.fieldName = fieldName;
    }
}
