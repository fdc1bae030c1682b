// Stand-in for the device's WM DRM agent (protected ASF files): the rights a protected file holds.
package android.wmdrm.mobile;

import java.util.ArrayList;

public class WMDRMRightsInfo {
    public ArrayList<WMDrmRights> wmdrmArrayRightsObj = new ArrayList<WMDrmRights>();

    public static class WMDrmRights {
        public boolean iscount;
        public int minCount;
        public int maxCount;
        public int category;
        public WMDrmDate startDate;
        public WMDrmDate endDate;
    }

    /** Fields as in C's struct tm, but tm_mon is 1-based and tm_year is the full year. */
    public static class WMDrmDate {
        public int tm_year;
        public int tm_mon;
        public int tm_mday;
        public int tm_hour;
        public int tm_min;
        public int tm_sec;
    }
}
