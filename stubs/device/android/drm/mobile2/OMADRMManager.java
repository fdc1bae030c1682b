// Stand-in for the device's OMA DRM agent: it recognises OMA DRM v1 files (.dm DRM messages and
// .dcf content files) but, like a licence server that always refuses, never holds or grants rights.
package android.drm.mobile2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class OMADRMManager {
    private static final String RIGHTS_TYPE = "application/vnd.oma.drm.rights+xml";
    private static final int NO_RIGHTS = 1;
    private static OMADRMManager sInstance;

    private OnErrorListener mErrorListener;

    public interface OnErrorListener {
        boolean onError(int error);
    }

    private OMADRMManager() {
    }

    public static synchronized OMADRMManager getInstance() {
        if (sInstance == null) {
            sInstance = new OMADRMManager();
        }
        return sInstance;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public boolean IsDrmFileByExt(String path) {
        return path != null && (isDm(path) || isDcf(path));
    }

    /**
     * Returns {version, delivery type}: 0 forward lock (a .dm message without rights), 1 combined
     * delivery (a .dm message with a rights part), 2 separate delivery (a .dcf file).
     */
    public int[] getDrmFileInfo(String path) throws IOException, OMADRMException {
        if (isDm(path)) {
            return new int[] { 1, hasRightsPart(path) ? 1 : 0 };
        }
        if (isDcf(path)) {
            if (!new File(path).isFile()) {
                throw new FileNotFoundException(path);
            }
            return new int[] { 1, 2 };
        }
        throw new OMADRMException("not a DRM file: " + path);
    }

    /** Returns 0 for valid rights; here never, as no rights are ever held. */
    public int hasValidRights(String path, int action) throws IOException, OMADRMException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        if (!IsDrmFileByExt(path)) {
            throw new OMADRMException("not a DRM file: " + path);
        }
        return NO_RIGHTS;
    }

    public DrmBestRights getBestRights(String path, int action) {
        return null;
    }

    public Drm2Options getOptionMenu(String path, int action) {
        return null;
    }

    public OMADRMConstraintsInfo queryRights(String path) {
        return null;
    }

    /** Returns the Rights-Issuer URL from a version 1 DCF's headers, or null when it has none. */
    public String getDCFHeaderInfo(String path) throws IOException, OMADRMException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            if (in.readUnsignedByte() != 1) {
                throw new OMADRMException("not a version 1 DCF: " + path);
            }
            int typeLength = in.readUnsignedByte();
            int uriLength = in.readUnsignedByte();
            in.readFully(new byte[typeLength + uriLength]);
            int headersLength = readUintvar(in);
            readUintvar(in); // data length
            if (headersLength < 0 || headersLength > 65536) {
                throw new OMADRMException("bad DCF headers length: " + path);
            }
            byte[] headers = new byte[headersLength];
            in.readFully(headers);
            for (String line : new String(headers, StandardCharsets.UTF_8).split("\r?\n")) {
                if (line.regionMatches(true, 0, "Rights-Issuer:", 0, 14)) {
                    return line.substring(14).trim();
                }
            }
            return null;
        }
    }

    public void acquireLicense(Context context, String path, String rightsIssuer) throws OMADRMException {
        throw new OMADRMException("licence request for " + path + " refused");
    }

    private static boolean isDm(String path) {
        return path.toLowerCase(Locale.ROOT).endsWith(".dm");
    }

    private static boolean isDcf(String path) {
        return path.toLowerCase(Locale.ROOT).endsWith(".dcf");
    }

    /** A DRM message is MIME multipart; looks for a part whose Content-Type is a rights object. */
    private static boolean hasRightsPart(String path) throws IOException, OMADRMException {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.ISO_8859_1))) {
            String boundary = reader.readLine();
            if (boundary == null || !boundary.startsWith("--")) {
                throw new OMADRMException("not a DRM message: " + path);
            }
            boundary = boundary.trim();
            boolean inHeaders = true;
            String line;
            while ((line = reader.readLine()) != null) {
                if (inHeaders) {
                    if (line.isEmpty()) {
                        inHeaders = false;
                    } else if (line.regionMatches(true, 0, "Content-Type:", 0, 13)
                            && line.substring(13).split(";")[0].trim().equalsIgnoreCase(RIGHTS_TYPE)) {
                        return true;
                    }
                } else if (line.startsWith(boundary)) {
                    if (line.startsWith(boundary + "--")) {
                        break;
                    }
                    inHeaders = true;
                }
            }
            return false;
        }
    }

    private static int readUintvar(DataInputStream in) throws IOException {
        int value = 0;
        int b;
        do {
            b = in.readUnsignedByte();
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }
}
