// Stand-in for the device's WM DRM agent (protected ASF files): its checked error.
package android.wmdrm.mobile;

public class WMDRMDRMException extends Exception {
    private static final long serialVersionUID = 1L;

    public WMDRMDRMException(String message, Throwable cause) {
        super(message, cause);
    }
}
