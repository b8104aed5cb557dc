package com.obrovia.data;

import java.util.Locale;

/**
 * A reading-zone beacon: the UUID and major of an iBeacon advertisement.
 */
public class BLE {

    // set when the beacon searched for has been seen
    public static boolean beaconFound = false;

    private String uuid = null;
    private int major = -1;

    // reads the iBeacon UUID and major from a BLE advertisement
    public BLE(byte[] scanRecord) {
        int i = 0;
        while (i + 1 < scanRecord.length) {
            int len = scanRecord[i] & 0xff;
            if (len == 0 || i + len >= scanRecord.length) {
                break;
            }
            // manufacturer-specific data: company id (2), 0x02 0x15, UUID (16), major (2), minor (2), tx power (1)
            if ((scanRecord[i + 1] & 0xff) == 0xff && len >= 26
                    && scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15) {
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < 16; j++) {
                    if (j == 4 || j == 6 || j == 8 || j == 10) {
                        sb.append('-');
                    }
                    sb.append(String.format("%02x", scanRecord[i + 6 + j] & 0xff));
                }
                uuid = sb.toString();
                major = ((scanRecord[i + 22] & 0xff) << 8) | (scanRecord[i + 23] & 0xff);
                break;
            }
            i += len + 1;
        }
    }

    public BLE(String uuid, int major) {
        this.uuid = uuid.toLowerCase(Locale.US);
        this.major = major;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BLE)) {
            return false;
        }
        BLE other = (BLE) o;
        return major == other.major && (uuid == null ? other.uuid == null : uuid.equals(other.uuid));
    }

    @Override
    public int hashCode() {
        return 31 * (uuid == null ? 0 : uuid.hashCode()) + major;
    }
}
