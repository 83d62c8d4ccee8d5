// Stand-in for the Zebra Link-OS SDK (not served by any registry): a printer taken to speak ZPL; each call
// sends plain ZPL through the connection (^HW directory list, ^HF format upload, ^XF/^FN stored-format print).
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZebraPrinter {
    private static final Pattern DIRECTORY = Pattern.compile("DIR\\s+(\\w:)");
    private static final Pattern FILE = Pattern.compile("^\\*\\s*(\\S+\\.(\\w+))");
    private static final Pattern FIELD = Pattern.compile("\\^FN(\\d+)(?:\"([^\"]*)\")?");

    private final Connection connection;

    ZebraPrinter(Connection connection) {
        this.connection = connection;
    }

    public PrinterLanguage getPrinterControlLanguage() {
        return PrinterLanguage.ZPL;
    }

    /** Names ("E:NAME.ZPL") of the files on R: and E: whose extension is one of extensions. */
    public String[] retrieveFileNames(String[] extensions) throws ConnectionException {
        byte[] reply = connection.sendAndWaitForResponse(
                "^XA^HWR:*.*^HWE:*.*^XZ".getBytes(StandardCharsets.US_ASCII), 3000, 500);
        List<String> names = new ArrayList<>();
        List<String> wanted = Arrays.asList(extensions);
        String drive = "E:";
        for (String line : new String(reply, StandardCharsets.US_ASCII).split("\r?\n")) {
            Matcher directory = DIRECTORY.matcher(line);
            Matcher file = FILE.matcher(line.trim());
            if (directory.find()) drive = directory.group(1);
            else if (file.find() && wanted.contains(file.group(2).toUpperCase())) names.add(drive + file.group(1));
        }
        return names.toArray(new String[0]);
    }

    public byte[] retrieveFormatFromPrinter(String formatName) throws ConnectionException {
        return connection.sendAndWaitForResponse(
                ("^XA^HF" + formatName + "^XZ").getBytes(StandardCharsets.UTF_8), 3000, 500);
    }

    /** The distinct ^FN fields of a format, named by their ^FNn"name" prompt where one is given. */
    public FieldDescriptionData[] getVariableFields(String format) {
        Map<Integer, FieldDescriptionData> fields = new LinkedHashMap<>();
        Matcher matcher = FIELD.matcher(format);
        while (matcher.find()) {
            int number = Integer.parseInt(matcher.group(1));
            fields.putIfAbsent(number, new FieldDescriptionData(number, matcher.group(2)));
        }
        return fields.values().toArray(new FieldDescriptionData[0]);
    }

    public void printStoredFormat(String formatName, Map<Integer, String> data) throws ConnectionException {
        StringBuilder label = new StringBuilder("^XA^XF").append(formatName).append("^FS");
        for (Map.Entry<Integer, String> field : data.entrySet()) {
            label.append("^FN").append(field.getKey()).append("^FD").append(field.getValue()).append("^FS");
        }
        connection.write(label.append("^XZ").toString().getBytes(StandardCharsets.UTF_8));
    }
}
