// Stand-in for the device's WM DRM agent: it recognises protected ASF files but, like a licence
// server that always refuses, never holds or grants rights.
package android.wmdrm.mobile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class WMDrmRightsManager {
    private static final byte[] ASF_HEADER = guid(0x30, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11,
            0xA6, 0xD9, 0x00, 0xAA, 0x00, 0x62, 0xCE, 0x6C);
    private static final byte[] CONTENT_ENCRYPTION = guid(0xFB, 0xB3, 0x11, 0x22, 0x23, 0xBD, 0xD2, 0x11,
            0xB4, 0xB7, 0x00, 0xC0, 0x4F, 0xB4, 0xE3, 0xBE);
    private static final byte[] EXT_CONTENT_ENCRYPTION = guid(0x14, 0xE6, 0x8A, 0x29, 0x22, 0x26, 0x17, 0x4C,
            0xB9, 0x35, 0xDA, 0xE0, 0x7E, 0xE9, 0x28, 0x9C);
    private static WMDrmRightsManager sInstance;

    private WMDrmRightsManager() {
    }

    public static synchronized WMDrmRightsManager getDefaultInstance() {
        if (sInstance == null) {
            sInstance = new WMDrmRightsManager();
        }
        return sInstance;
    }

    /**
     * True for an ASF file whose Header Object holds a (Extended) Content Encryption Object. The
     * Header Object is its GUID, a 64-bit little-endian size, a 32-bit object count and 2 reserved
     * bytes, then child objects that each start with a GUID and a 64-bit size.
     */
    public boolean isWMdrmFile(String path) throws FileNotFoundException, WMDRMDRMException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] object = new byte[24];
            if (file.length() < 30) {
                return false;
            }
            file.readFully(object);
            if (!Arrays.equals(Arrays.copyOf(object, 16), ASF_HEADER)) {
                return false;
            }
            long end = Math.min(littleEndian64(object), file.length());
            long pos = 30;
            while (pos + 24 <= end) {
                file.seek(pos);
                file.readFully(object);
                byte[] id = Arrays.copyOf(object, 16);
                if (Arrays.equals(id, CONTENT_ENCRYPTION) || Arrays.equals(id, EXT_CONTENT_ENCRYPTION)) {
                    return true;
                }
                long size = littleEndian64(object);
                if (size < 24) {
                    break;
                }
                pos += size;
            }
            return false;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new WMDRMDRMException("cannot read " + path, e);
        }
    }

    public WMDRMRightsInfo queryRights(String path) {
        return null;
    }

    private static long littleEndian64(byte[] object) {
        long value = 0;
        for (int i = 23; i >= 16; i--) {
            value = (value << 8) | (object[i] & 0xFF);
        }
        return value;
    }

    private static byte[] guid(int... bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = (byte) bytes[i];
        }
        return result;
    }
}
