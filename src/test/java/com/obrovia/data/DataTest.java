/*
 * Checks two data helpers under Robolectric: unpacking a zip archive into a directory together
 * with the disk-space check, and reading a Bluetooth LE advertisement into a BLE zone that is
 * compared by UUID and major. The advert helper builds the raw scan records that the beacon test
 * parses.
 */
package com.obrovia.data;

import static org.junit.Assert.*;

import com.presspadapp.a.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void unzipWritesEveryFileAndListsIt() throws Exception {
        // One temporary directory holds both the archive and everything unpacked from it, so paths
        // returned by unzip can be compared against files under it.
        File dir = Files.createTempDirectory("issue").toFile();
        File zip = new File(dir, "7.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // A directory entry with no data: the list is expected to hold 2 of the 3 entries, so
        // directory entries are not listed.
        out.putNextEntry(new ZipEntry("pages/"));
        out.putNextEntry(new ZipEntry("pages/cover.jpg"));
        out.write(new byte[20000]);
        out.putNextEntry(new ZipEntry("issue.pdf"));
        out.write("%PDF-1.4".getBytes());
        out.close();
        // The returned list holds absolute paths in archive order, so index 1 is issue.pdf and
        // index 0 is the cover.
        List<String> files = Decompress.unzip(zip.getPath(), dir.getPath());
        assertEquals(2, files.size());
        assertEquals(20000, new File(dir, "pages/cover.jpg").length());
        assertEquals(new File(dir, "issue.pdf").getAbsolutePath(), files.get(1));
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(files.get(1)).toPath())));
        // Points the download root at a directory that does not exist; the check still answers
        // true for the small archive size and false for Long.MAX_VALUE.
        FileHandling.absolutePath = dir.getPath() + "/missing/";
        assertTrue(FileHandling.checkDiskSpace(zip.length()));
        assertFalse(FileHandling.checkDiskSpace(Long.MAX_VALUE));
    }

    // flags AD structure, then the iBeacon manufacturer data: Apple id, 0x02 0x15, UUID, major, minor, tx power
    private static byte[] advert(int prefix, int major) {
        // Bytes past index 29 stay zero; the record is padded to the size of a full scan response.
        byte[] r = new byte[62];
        // Index 3 is the length of the manufacturer structure (26), so it covers type, company id,
        // the two prefix bytes, UUID, major, minor and power up to index 29.
        byte[] head = {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, (byte) prefix};
        System.arraycopy(head, 0, r, 0, head.length);
        // Dropping the dashes leaves 32 hex digits, each pair parsed into one of the 16 UUID bytes
        // at indexes 9 to 24.
        String hex = BuildConfig.BEACONS_UUID.replace("-", "");
        for (int i = 0; i < 16; i++) {
            r[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // The major is big-endian: major 0x0102 gives r[25] = 0x01 and r[26] = 0x02, so adding 256
        // changes only r[25].
        r[25] = (byte) (major >> 8);
        r[26] = (byte) major;
        r[27] = 0;
        r[28] = 9;
        r[29] = (byte) 0xc5;
        return r;
    }

    @Test
    public void beaconIsReadFromAnIBeaconAdvertisement() {
        // The zone built from the uppercase UUID must equal the parsed one, so the parsed UUID
        // text compares equal to the uppercase form.
        BLE zone = new BLE(BuildConfig.BEACONS_UUID.toUpperCase(), BuildConfig.BEACONS_MAJOR);
        assertEquals(zone, new BLE(advert(0x15, BuildConfig.BEACONS_MAJOR)));
        assertEquals(zone.hashCode(), new BLE(advert(0x15, BuildConfig.BEACONS_MAJOR)).hashCode());
        assertNotEquals(zone, new BLE(advert(0x15, BuildConfig.BEACONS_MAJOR + 256)));
        // Only the second prefix byte differs from an iBeacon record, and that alone makes the
        // zones unequal.
        assertNotEquals(zone, new BLE(advert(0x16, BuildConfig.BEACONS_MAJOR)));
        // A record whose length byte claims 40 bytes but ends after 6 must parse without throwing
        // and match no zone.
        assertNotEquals(zone, new BLE(new byte[] {2, 1, 6, 40, (byte) 0xff, 0x4c}));
    }
}
