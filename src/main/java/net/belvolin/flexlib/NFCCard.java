/*
 * Models an NFC card, built either from a reader id string or from a JSON object. parse_block
 * fills fields from raw blocks in which byte 1 is the block number and bytes 2 to 17 are content.
 * Block 1 sets the card type, and blocks 4 to 9 are stored only when the matching type flag is
 * already set, so block 1 must be parsed first. block_to_string produces the text for each block,
 * and toJSON serialises the fields using the same keys the JSON constructor reads.
 */
package net.belvolin.flexlib;

import org.json.simple.JSONObject;

public class NFCCard {

    /**
     * Set only by parse_block, never by either constructor or the JSON form, so it stays false
     * otherwise and toJSON drops it.
     */
    private boolean crew_boss;
    private boolean id_card;
    private boolean container_card;
    private boolean config_card;
    private String first_name;
    private String middle_name;
    private String last_name;
    private String id_number;
    private String container_name;
    private float tare_weight;
    private String nfc_id;
    private String location_id;
    private String batch_id;

    public NFCCard(String id)
    {
        // The first character of id is discarded, so "A1234" stores "1234". An empty id throws
        // StringIndexOutOfBoundsException.
        nfc_id = id.substring(1);
        id_card= false;
        container_card = false;
        config_card = false;
        first_name = "";
        middle_name = "";
        last_name = "";
        id_number = "";
        container_name = "";
        tare_weight = 0.0f;
        location_id = "";
        batch_id = "";
    }
    public NFCCard(JSONObject json)
    {
        nfc_id = "";
        // Names are cast to String; flags and tare are read as text. A missing flag parses as false and a missing name stays
        // null, but tare_weight must be present.
        id_card = Boolean.parseBoolean(String.valueOf(json.get("id_card")));
        container_card = Boolean.parseBoolean(String.valueOf(json.get("container_card")));
        config_card = Boolean.parseBoolean(String.valueOf(json.get("config_card")));
        // Each cast throws ClassCastException if the JSON value is not a string.
        first_name = (String)json.get("first_name");
        middle_name = (String)json.get("middle_name");
        last_name = (String)json.get("last_name");
        id_number = (String)json.get("id_number");
        container_name = (String)json.get("container_name");
        String s = String.valueOf(json.get("tare_weight"));
        if(s.length() > 0)
        {
            tare_weight = Float.valueOf(s);
        }
        else
        {
            tare_weight = 0;
        }
        location_id = (String)json.get("location_id");
        batch_id = (String)json.get("batch_id");
    }

    public void parse_block(byte[] data)
    {
        if(data == null)            return;
        // Anything shorter than 18 bytes is ignored. Type flags are only ever set to true here,
        // never cleared.
        if(data.length < 18)        return;

        switch(data[1])
        {
            // data[2] holds the type code: '1' means an id card, '2' a config card and '4' a
            // container card. For an id card, data[3] == '1' also marks a crew boss.
            case 1:
                if(data[2] == '1')
                {
                    id_card = true;
                    if(data[3] == '1') crew_boss = true;
                }
                if(data[2] == '2') config_card = true;
                else if(data[2] == '4')
                {
                    container_card = true;
                    byte[] tare_bytes = new byte[5];

                    // The tare text is data[3..7]. Zero bytes stay in place as NULs, which
                    // parseFloat trims only at the ends, so "2.5" plus a NUL gives 2.5.
                    // Non-numeric text throws NumberFormatException.
                    for(int c = 3; c < 8; c++)
                    {
                        if(data[c] != 0) tare_bytes[c - 3] = data[c];
                    }

                    tare_weight = Float.valueOf(Float.parseFloat(new String(tare_bytes)));
                }
                break;
            case 4:
                // A card flagged both ways stores block 4 as first_name, because the id-card check
                // comes first.
                if(id_card) first_name = blockToString(data);
                else if(container_card) container_name = blockToString(data);
                break;
            case 5:
                if(id_card) middle_name = blockToString(data);
                break;
            case 6:
                if(id_card) last_name = blockToString(data);
                break;
            case 8:
                if(id_card) id_number = blockToString(data);
                else if(config_card) batch_id = blockToString(data);
                break;
            case 9:
                if(config_card) location_id = blockToString(data);
                break;
            default:
                break;
        }
    }

    public String block_to_string(int block)
    {
        switch(block)
        {
            case 1:
                if(id_card) return(crew_boss)? "11" : "10";
                if(config_card) return "2";
                // Two decimals are always written, so a tare of 2.5 gives "42.50". parse_block
                // reads back only five characters, so "123.45" would come back as 123.4.
                if(container_card) return String.format("4%2.2f", tare_weight);
                break;
            case 4:
                if(id_card) return first_name;
                if(container_card) return container_name;
                break;
            case 5:
                if(id_card) return middle_name;
                break;
            case 6:
                if(id_card) return last_name;
                break;
            case 8:
                if(id_card) return id_number;
                if(config_card) return batch_id;
            case 9:
                if(config_card) return location_id;
            default:
                break;
        }

        return "";
    }

    /**
     * The keys match the JSON constructor. nfc_id is written out, but that constructor sets it to
     * "" instead of reading it back.
     */
    public String toJSON()
    {
        JSONObject json = new JSONObject();
        json.put("type","NFC Card");
        json.put("nfc_id", nfc_id);
        json.put("id_card", id_card);
        json.put("container_card", container_card);
        json.put("config_card", config_card);
        json.put("first_name", first_name);
        json.put("middle_name", middle_name);
        json.put("last_name", last_name);
        json.put("id_number", id_number);
        json.put("container_name", container_name);
        json.put("tare_weight", tare_weight);
        json.put("location_id", location_id);
        json.put("batch_id", batch_id);

        return json.toJSONString();
    }


    /**
     * Copies the non-zero bytes of data[2..17] to the front of a 16-byte buffer, so the text is
     * compacted. The zeros left at the end are removed by trim, which also strips spaces. For
     * example, "Ann" followed by NULs gives "Ann". Bytes are decoded with the platform default
     * charset.
     */
    private String blockToString(byte[] data)
    {
        byte[]      buffer = new byte[16];
        int         c, i;

        // i counts only the bytes that were copied, so it never exceeds 16.
        for(i = 0, c = 2; c < 18; c++)
        {
            if(data[c] != 0) buffer[i++] = data[c];
        }

        return(new String(buffer)).trim();
    }

    public String getBatchId() {return(batch_id);}

    public String getContainerName() {
        return container_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getId_number() {
        return id_number;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getLocationId() {
        return location_id;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public String getNFC_id() {
        return nfc_id;
    }

    public float getTareWeight() {
        return tare_weight;
    }

    public boolean isConfigCard() {
        return config_card;
    }

    public boolean isContainerCard() {
        return container_card;
    }

    public boolean isCrew_boss() {
        return crew_boss;
    }

    public boolean isId_card() {
        return id_card;
    }
}//end NFCCard definition.
