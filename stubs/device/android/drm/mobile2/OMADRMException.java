// Stand-in for the device's OMA DRM agent: its checked error.
package android.drm.mobile2;

public class OMADRMException extends Exception {
    private static final long serialVersionUID = 1L;

    public OMADRMException(String message) {
        super(message);
    }
}
