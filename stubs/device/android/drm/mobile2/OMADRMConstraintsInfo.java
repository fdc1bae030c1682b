// Stand-in for the device's OMA DRM agent: all rights objects of a file and their permissions.
package android.drm.mobile2;

import java.util.ArrayList;

public class OMADRMConstraintsInfo {
    public ArrayList<DrmRights> drmArrayRightsObj = new ArrayList<DrmRights>();

    public static class DrmRights {
        public ArrayList<RightsPermission> drmRightsPermissions = new ArrayList<RightsPermission>();
    }

    public static class RightsPermission {
        public int type;
        public int curConstraints;
        public int curCount;
        public int orgCount;
        public int curAccumulated;
        public DrmTime curStartTime;
        public DrmTime curEndTime;
        public DrmTime curIntervalTime;
    }
}
