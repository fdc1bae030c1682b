// Stand-in for the device's OMA DRM agent: the best right a file holds and what is left of it.
package android.drm.mobile2;

public class DrmBestRights {
    public int curConstraints;
    public int curCount;
    public DrmTime orgIntervalTime;
    public DrmTime curIntervalTime;
}
