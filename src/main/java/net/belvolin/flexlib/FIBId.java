/*
 * Defines the single-byte ids that tag each message and command, grouped by device (serial, NFC,
 * digital and analog IO, SPI, I2C, caliper, scale, battery). A message's first byte is matched
 * against these constants. FIBMessage.isResponse uses the two response codes to tell replies from
 * commands. The class holds only constants and cannot be instantiated.
 */
package net.belvolin.flexlib;

/**
 * FIB message/command ids.
 */
public final class FIBId {
    /**
     * Each id is a signed Java byte, so a new id must fall in -128..127. The values are all
     * distinct today, and a new one must not reuse an existing number.
     */
    public static final byte    GET_VERSION = 0;
    public static final byte    ECHO_TEST = 1;
    public static final byte    DIP_READ = 2;

    /* Serial commands */
    public static final byte    SERIAL_WRITE = 20;
    public static final byte    SERIAL_CONFIG = 21;
    public static final byte    SERIAL_READ = 22;

    /* NFC Commands */
    public static final byte     NFC_WRITE = 30;
    public static final byte     NFC_SUBSCRIBE = 31;
    public static final byte     NFC_LIGHT = 32;
    public static final byte     NFC_CONFIG = 33;
    public static final byte     NFC_READ_ID = 34;
    public static final byte     NFC_READ_BLOCK = 35;
    /**
     * This id is 29, which sits below the other NFC ids. NFC_SCAN (36) also comes before
     * NFC_READ_DONE (37), so go by the numbers rather than the order of the lines.
     */
    public static final byte     NFC_WRITE_DONE = 29;
    public static final byte     NFC_READ_DONE = 37;
    public static final byte     NFC_SCAN = 36;
    public static final byte     NFC_SCAN_QUICK = 38;
    public static final byte     NFC_MODE = 39;

    /* Digital IO commands */
    public static final byte    DIO_READ = 40;
    public static final byte    DIO_WRITE = 41;

    /* Analog IO commands */
    public static final byte    AIO_READ = 42;
    public static final byte    AIO_WRITE = 43;
    public static final byte    IO_CONFIG_PIN = 44;

    /* SPI commands */
    public static final byte    SPI_WRITE = 50;
    public static final byte    SPI_CONFIG = 51;

    /* i2c Commands */
    public static final byte    I2C_WRITE = 60;
    public static final byte    I2C_CONFIG = 61;

    /* Caliper commands */
    public static final byte    CALIPER_CONFIG = 77;
    public static final byte    CALIPER_MEASURE = 78;

    /* Scale commands */
    public static final byte    SCALE_CONFIG = 71;
    public static final byte    SCALE_EMPTY = 72;
    public static final byte    SCALE_WEIGHT = 73;
    public static final byte    SCALE_STREAM = 74;

    /* Battery Commands */
    public static final byte    BATTERY_CONFIG = 81;
    public static final byte    BATTERY_STATUS = 82;

    /* Response */
    public static final byte    RESPONSE_GOOD = 'x';
    public static final byte    RESPONSE_BAD = 'y';

    /* Write Flash Config */
    public static final byte    WRITE_CONFIG = 'c';

    /**
     * Hidden private constructor. Use static members only.
     */
    private FIBId()
    {
        // Throwing, rather than leaving the body empty, also stops instances created through
        // reflection.
        throw new IllegalAccessError("Non-instantiable class.");
    }
}
