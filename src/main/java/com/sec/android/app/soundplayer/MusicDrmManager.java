/*
 * Detects whether an audio file is protected under one of two DRM schemes, caches the result and
 * its rights data for one path, and turns that into a popup code or a list of detail entries.
 * IsDrmFile(String) must run first. It resets and fills the shared fields (the scheme flags, file
 * info, validity result, best rights, options and WM rights) and sets bInitialed, which
 * getDrmPopup requires. getRemainedCounts, getOptionInfo and getDetailRightsPermission read the
 * same cached fields, so every query answers for the last path passed in.
 */
package com.sec.android.app.soundplayer;

import android.content.Context;
import android.drm.mobile2.Drm2Options;
import android.drm.mobile2.DrmBestRights;
import android.drm.mobile2.OMADRMConstraintsInfo;
import android.drm.mobile2.OMADRMException;
import android.drm.mobile2.OMADRMManager;
import android.util.Log;
import android.wmdrm.mobile.WMDRMDRMException;
import android.wmdrm.mobile.WMDRMRightsInfo;
import android.wmdrm.mobile.WMDrmRightsManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class MusicDrmManager {
    private static final String TAG = MusicDrmManager.class.getSimpleName();
    private static MusicDrmManager mInstance = null;

    private Context context;
    private OMADRMManager manager = null;
    private WMDrmRightsManager wmManager = null;
    /**
     * Scheme of the cached path. At most one flag is true, because OMA detection runs only when
     * the WM check says no.
     */
    private boolean bOmaDrmFile = false;
    private boolean bWmDrmFile = false;
    /**
     * Path whose detection results are cached; null means nothing is cached, so the next
     * IsDrmFile(path) detects again.
     */
    private String filePath = null;

    /**
     * OMA file info. Index 0 is logged as version and index 1 as type, and getDrmPopup branches on
     * index 1.
     */
    private int drmInfo[];
    private DrmBestRights constraintsInfo = null;
    private Drm2Options options = null;
    private WMDRMRightsInfo wmConstraintsInfo = null;
    /**
     * Result of hasValidRights for the cached OMA file; 0 counts as valid, and -1 means it was not
     * queried.
     */
    private int iResult = -1;

    /**
     * Set when IsDrmFile(path) ends without rethrowing and cleared by InitDrmManager; getDrmPopup
     * throws while it is false.
     */
    private boolean bInitialed = false;
    private boolean isDrmPopupShown = false;

    /**
     * Last code from getDrmPopup; 0 means no popup condition matched.
     */
    private int popupType = 0;

    /**
     * Both constructors register this with the OMA manager; it logs the error code with the cached
     * path and returns false.
     */
    OMADRMManager.OnErrorListener errorListener = new OMADRMManager.OnErrorListener() {
        public boolean onError(int error) {
            Log.e(TAG, "Error Code :" + error + "," + filePath);
            return false;
        }
    };

    /**
     * Keeps the context, which getDetailRightsPermission uses to resolve the text for WM rights of
     * category 1.
     */
    public MusicDrmManager(Context ctx) {
        this.context = ctx;
        wmManager = WMDrmRightsManager.getDefaultInstance();
        manager = OMADRMManager.getInstance();
        manager.setOnErrorListener(errorListener);
    }

    /**
     * Same manager setup as the other constructor, but context stays null.
     */
    public MusicDrmManager() {
        wmManager = WMDrmRightsManager.getDefaultInstance();
        manager = OMADRMManager.getInstance();
        manager.setOnErrorListener(errorListener);
    }

    /**
     * Detection runs only when path differs from the cached filePath. WM is checked first, and OMA
     * by extension only if WM says no. For an OMA file, file info, validity and best rights are
     * queried again on every call, cached or not, and the option menu is fetched only when
     * validity is 0.
     */
    public boolean IsDrmFile(String path) throws FileNotFoundException {
        Log.d(TAG, "IsDrmFile(" + path + ")" + "is called");
        // A null path throws Error, not a checked exception, and it is thrown before the try
        // block.
        if (path == null) {
            String strError = "MusicDrmManager:IsDrmFile() path==null";
            Log.e(TAG, strError);
            throw new Error(strError);
        }
        try {
            if ((filePath == null) || (path.equals(filePath) == false)) {
                // Clears all cached state, including bInitialed and popupType, before probing a
                // new path.
                InitDrmManager();

                bWmDrmFile = wmManager.isWMdrmFile(path);
                if (bWmDrmFile) {
                    Log.d(TAG, "IsDrmFile(): It is WmDrm File");
                    wmConstraintsInfo = wmManager.queryRights(path);
                }
                if (!bWmDrmFile)
                    bOmaDrmFile = manager.IsDrmFileByExt(path);

                // Cached only once detection is done, so a detection that threw runs again.
                filePath = path;
            }
            if (bOmaDrmFile) {
                Log.d(TAG, "IsDrmFile(): It is Drm File");

                // drmInfo is indexed at 0 and 1 below without a length check, so getDrmFileInfo
                // must return at least two entries.
                drmInfo = manager.getDrmFileInfo(filePath);
                // Both queries pass 1 as their second argument, while getDetailRightsPermission
                // checks validity with 0.
                iResult = manager.hasValidRights(filePath, 1);
                constraintsInfo = manager.getBestRights(filePath, 1);

                Log.d(TAG, String.format("IsDrmFile(): drmInfo[DrmVersion:%d],[DrmType:%d],iResult=%d", drmInfo[0], drmInfo[1], iResult));

                // options stays null unless the rights are valid, so getOptionInfo returns null
                // for invalid or non-OMA files.
                if (iResult == 0) {
                    options = manager.getOptionMenu(filePath, 1);
                    if (options != null) {
                        Log.d(TAG,
                                String.format("DrmManager():bMusic=%s,bRingtone=%s,bSendContentURL=%s,bBluetooth=%s,bPreview=%s,bSendAs=%s", options.bMusic,
                                        options.bRingtone, options.bSendContentURL, options.bBluetooth, options.bPreview, options.bSendAs));
                    } else {
                        Log.d(TAG, "DrmManager():manager.getOptionMenu == null");
                    }
                }
            } else if (bWmDrmFile) {
                Log.d(TAG, "IsDrmFile(): It is WmDrm File");
                wmConstraintsInfo = wmManager.queryRights(filePath);
            }
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (OMADRMException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (WMDRMDRMException e) {
            e.printStackTrace();

        }

        bInitialed = true;
        // Delegates to the no-arg form, so both report the same OR of the two flags.
        return IsDrmFile();
    }

    /**
     * Reads only the cached flags; before any IsDrmFile(path) call, or after InitDrmManager, both
     * are false.
     */
    public boolean IsDrmFile() {
        boolean bResult = (bOmaDrmFile | bWmDrmFile);
        Log.d(TAG, "IsDrmFile()[" + bResult + "]," + filePath);
        return bResult;
    }

    /**
     * Public, so a caller can force the next IsDrmFile(path) to detect again even for the same
     * path.
     */
    public void InitDrmManager() {
        filePath = null;
        bOmaDrmFile = false;
        bWmDrmFile = false;
        drmInfo = null;
        wmConstraintsInfo = null;
        constraintsInfo = null;
        options = null;
        iResult = -1;
        bInitialed = false;
        popupType = 0;
    }

    /**
     * Maps the cached rights to an int code, with 0 when nothing applies. A WM file gives 12 only
     * when its rights query returned null. A valid OMA file gives 1 for a count constraint with at
     * most 2 uses left (curCount 2 gives 1, 3 gives 0), and 2 for an interval constraint whose
     * current and original intervals print the same. An invalid OMA file is coded by drmInfo[1]: 0
     * gives 13, 1 gives 15, 2 or 3 give 16, and anything else gives 11.
     */
    public int getDrmPopup() {
        Log.d(TAG, "filePath = " + filePath);
        // Throws Error unless IsDrmFile(path) has completed since the last InitDrmManager.
        if (bInitialed == false) {
            String strError = "MusicDrmManager:setDrmPopup() it did not be initialized";
            Log.e(TAG, strError);
            throw new Error(strError);
        }
        popupType = 0;
        if (bWmDrmFile) {
            if (wmConstraintsInfo == null) {
                popupType = 12;
            }
        } else if (bOmaDrmFile) {
            // Valid needs both a 0 from hasValidRights and non-null best rights; a 0 result with
            // null best rights falls into the invalid branch.
            if ((iResult == 0) && (constraintsInfo != null)) {
                Log.d(TAG, "getDrmPopup() OmaDrm, Valid");
                if (constraintsInfo.curConstraints == 1) {
                    Log.d(TAG, "getDrmPopup() OmaDrm, Count");
                    if (constraintsInfo.curCount <= 2) {
                        Log.d(TAG, "getDrmPopup() OmaDrm, Count<=2");
                        popupType = 1;
                    }
                } else if (constraintsInfo.curConstraints == 4) {
                    Log.d(TAG, "getDrmPopup() OmaDrm, Interval");
                    // The two intervals are compared by their toString text; if either is null,
                    // the code stays 0.
                    if ((constraintsInfo.orgIntervalTime != null) && (constraintsInfo.curIntervalTime != null)
                            && ((constraintsInfo.orgIntervalTime.toString()).equals(constraintsInfo.curIntervalTime.toString()) == true)) {
                        Log.d(TAG, "getDrmPopup() OmaDrm, Interval, first time");
                        popupType = 2;
                    }
                }
            } else {
                // drmInfo is null when getDrmFileInfo failed or was never reached, and that case
                // also gives 11.
                if (drmInfo != null) {
                    if (drmInfo[1] == 0) {
                        Log.d(TAG, "getDrmPopup() OmaDrm, Invalid, FL");
                        popupType = 13;
                    } else if (drmInfo[1] == 1) {
                        Log.d(TAG, "getDrmPopup() OmaDrm, Invalid, CD, Not List");
                        popupType = 15;
                    } else {
                        if ((drmInfo[1] == 2)
                                || (drmInfo[1] == 3)) {
                            Log.d(TAG, "getDrmPopup() OmaDrm, Invalid, SD, SSD");
                            popupType = 16;
                        } else {
                            Log.d(TAG, "getDrmPopup() OmaDrm, Invalid");
                            popupType = 11;
                        }
                    }
                } else {
                    Log.e(TAG, "getDrmPopup(): drmInfo==null");
                    popupType = 11;
                }
            }
        }
        Log.d(TAG, String.format("setDrmPopup(): popupType=%d", popupType));

        return popupType;
    }

    /**
     * Option menu from the last IsDrmFile(path); null unless the OMA file had valid rights and the
     * menu query returned one.
     */
    public Drm2Options getOptionInfo() {
        return options;
    }

    /**
     * Uses left under a count constraint (curConstraints 1) from the cached best rights. Returns
     * -1 when there are no best rights or the current constraint is another type; the error log
     * fires in both cases.
     */
    public int getRemainedCounts() {
        if ((constraintsInfo != null) && (constraintsInfo.curConstraints == 1)) {
            Log.d(TAG, "getRemainedCounts()[" + constraintsInfo.curCount + "]" + filePath);
            return constraintsInfo.curCount;
        }
        Log.e(TAG, "getRemainedCounts(): constraintsInfo==null" + filePath);
        return -1;
    }

    /**
     * Builds one entry for each permission of every OMA rights object, or one entry for each WM
     * rights item of the cached path. Returns null when the cached path is not DRM, when OMA
     * rights are invalid or missing, or when WM rights are missing. A file with no entries gives
     * an empty list, and an OMA exception partway through prints and returns the entries built so
     * far.
     */
    public ArrayList<MusicDrmDetailInfo> getDetailRightsPermission() {
        ArrayList<MusicDrmDetailInfo> rightsInfo = new ArrayList<MusicDrmDetailInfo>();
        Log.d(TAG, "getDetailRightsPermission()," + filePath);
        // filePath is checked as well because flags can be set while filePath is still null, when
        // detection threw before the path was cached.
        if ((IsDrmFile()) && (filePath != null)) {
            if (bOmaDrmFile) {
                Log.d(TAG, "getDetailRightsPermission() It is OMA DRM file");

                try {
                    if (manager == null) {
                        Log.e(TAG, "getDetailRightsPermission() manager== null");
                        return null;
                    }

                    // Validity is queried again with argument 0 instead of reusing the cached
                    // iResult.
                    boolean bRights = (manager.hasValidRights(filePath, 0) == 0);
                    if (!bRights) {
                        Log.e(TAG, "getDetailRightsPermission()" + filePath + ", this file do not have any permission");
                        return null;
                    }

                    OMADRMConstraintsInfo omaDrmConstInfo = manager.queryRights(filePath);
                    if (omaDrmConstInfo == null) {
                        Log.e(TAG, "getDetailRightsPermission() omaDrmConstInfo==null");
                        return null;
                    }

                    ArrayList<OMADRMConstraintsInfo.DrmRights> rights = omaDrmConstInfo.drmArrayRightsObj;
                    int nSize = rights.size();
                    for (int i = 0; i < nSize; i++) {
                        ArrayList<OMADRMConstraintsInfo.RightsPermission> rightPermission = rights.get(i).drmRightsPermissions;
                        int nPerSize = rightPermission.size();
                        for (int j = 0; j < nPerSize; j++) {
                            OMADRMConstraintsInfo.RightsPermission permission = rightPermission.get(j);
                            MusicDrmDetailInfo drmDetail = new MusicDrmDetailInfo();

                            drmDetail.usesType = permission.type;
                            drmDetail.constraintsType = permission.curConstraints;
                            Log.d(TAG, String.format("getDetailRightsPermission()%d,%d,%d,%d ", i, j, drmDetail.usesType, drmDetail.constraintsType));
                            // usage permission bit flags
                            switch (drmDetail.usesType) {
                                // Each usage value is a single bit; a type with several bits set,
                                // or none, leaves usesStr at -1.
                                case 1:
                                    drmDetail.usesStr = R.string.IDS_COM_BODY_PLAY_A;
                                    break;
                                case 2:
                                    drmDetail.usesStr = R.string.IDS_COM_BODY_DISPLAY;
                                    break;
                                case 4:
                                    drmDetail.usesStr = R.string.IDS_COM_BODY_EXECUTE;
                                    break;
                                case 8:
                                    drmDetail.usesStr = R.string.IDS_COM_BODY_PRINT;
                                    break;
                                case 16:
                                    drmDetail.usesStr = R.string.IDS_COM_BODY_COPY;
                                    break;
                                case 32:
                                    drmDetail.usesStr = R.string.IDS_COM_SK_MOVE;
                                    break;
                            }
                            // constraint type bit flags
                            switch (drmDetail.constraintsType) {
                                // Case 0 is unlimited. Combined bits and unknown values reach the
                                // default and leave typeStr at -1, yet the entry is still added.
                                case 0:
                                    drmDetail.typeStr[0] = R.string.IDS_COM_POP_UNLIMITED;
                                    break;
                                case 1:
                                    drmDetail.typeStr[0] = R.string.IDS_COM_POP_COUNT;
                                    // Remaining over original count; for example, 3 uses left of 5
                                    // gives "3/5".
                                    drmDetail.validityStr = String.format("%d/%d", permission.curCount, permission.orgCount);
                                    break;
                                case 2:
                                    drmDetail.typeStr[0] = R.string.IDS_COM_BODY_OMADRMDETAILS_DATE;
                                    // The widths pad with spaces, not zeros, so month 3 prints as
                                    // " 3".
                                    drmDetail.validityStr = String.format("%4d/%2d/%2d %2d:%2d:%2d - %4d/%2d/%2d %2d:%2d:%2d",
                                            permission.curStartTime.year,
                                            permission.curStartTime.month,
                                            permission.curStartTime.day,
                                            permission.curStartTime.hours,
                                            permission.curStartTime.minutes,
                                            permission.curStartTime.seconds,
                                            permission.curEndTime.year,
                                            permission.curEndTime.month,
                                            permission.curEndTime.day,
                                            permission.curEndTime.hours,
                                            permission.curEndTime.minutes,
                                            permission.curEndTime.seconds);

                                    break;
                                case 4:
                                    drmDetail.typeStr[0] = R.string.IDS_COM_POP_INTERVAL;
                                    drmDetail.validityStr = String.format("%4d/%2d/%2d %2d:%2d:%2d",
                                            permission.curIntervalTime.year,
                                            permission.curIntervalTime.month,
                                            permission.curIntervalTime.day,
                                            permission.curIntervalTime.hours,
                                            permission.curIntervalTime.minutes,
                                            permission.curIntervalTime.seconds);
                                    break;
                                // Sets two labels and shows the interval time, just as case 4
                                // does.
                                case 8:
                                    drmDetail.typeStr[0] = R.string.IDS_COM_HEADER_TIME;
                                    drmDetail.typeStr[1] = R.string.IDS_COM_POP_COUNT;
                                    drmDetail.validityStr = String.format("%4d/%2d/%2d %2d:%2d:%2d",
                                            permission.curIntervalTime.year,
                                            permission.curIntervalTime.month,
                                            permission.curIntervalTime.day,
                                            permission.curIntervalTime.hours,
                                            permission.curIntervalTime.minutes,
                                            permission.curIntervalTime.seconds);
                                    break;
                                // These types produce an entry with only the numeric fields set.
                                case 32:
                                case 64:
                                    break;
                                case 16:
                                    drmDetail.typeStr[0] = R.string.IDS_COM_POP_ACCUMULATED_TIME;
                                    drmDetail.validityStr = String.format("%d", permission.curAccumulated);

                                    break;
                                default:
                                    Log.e(TAG, "getDetailRightsPermission() DRM type is incorrect");
                                    break;
                            }//switch
                            rightsInfo.add(drmDetail);
                        }
                    }

                } catch (java.io.FileNotFoundException e) {
                    e.printStackTrace();
                } catch (OMADRMException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }//if 
            else if (bWmDrmFile) {
                Log.d(TAG, "getDetailRightsPermission() It is not WMDRM file");

                // A WM rights query that returned null or threw ends here with null.
                if ((wmManager == null) || (wmConstraintsInfo == null)) {
                    Log.e(TAG, "getDetailRightsPermission() wmManager== null || wmConstraintsInfo == null");
                    return null;
                }
                ArrayList<WMDRMRightsInfo.WMDrmRights> wmdrmArrayRightsObj = wmConstraintsInfo.wmdrmArrayRightsObj;
                int nSize = wmdrmArrayRightsObj.size();
                for (int i = 0; i < nSize; i++) {
                    WMDRMRightsInfo.WMDrmRights wmDrmRight = wmdrmArrayRightsObj.get(i);
                    MusicDrmDetailInfo drmDetail = new MusicDrmDetailInfo();
                    // Count rights show minCount/maxCount. All other rights are labelled as date
                    // rights, and their text depends on category; categories other than 1, 3, 4
                    // and 5 leave validityStr null.
                    if (wmDrmRight.iscount) {
                        drmDetail.typeStr[0] = R.string.IDS_COM_POP_COUNT;
                        drmDetail.validityStr = String.format("%d/%d", wmDrmRight.minCount, wmDrmRight.maxCount);
                    } else {
                        drmDetail.typeStr[0] = R.string.IDS_COM_BODY_OMADRMDETAILS_DATE;
                        if (wmDrmRight.category == 1) {
                            drmDetail.validityStr = context.getString(R.string.IDS_COM_POP_UNLIMITED);
                        }
                        else if (wmDrmRight.category == 4) {
                            // The month is reduced by 1 to fit GregorianCalendar's 0-based months,
                            // so tm_mon 1 becomes January; tm_year is used as the year unchanged.
                            GregorianCalendar g = new GregorianCalendar(wmDrmRight.endDate.tm_year
                                    , wmDrmRight.endDate.tm_mon-1
                                    , wmDrmRight.endDate.tm_mday
                                    , wmDrmRight.endDate.tm_hour
                                    , wmDrmRight.endDate.tm_min
                                    , wmDrmRight.endDate.tm_sec);

                            // Uses the default locale and time zone. Only the end is known, so the
                            // text starts with " - ".
                            SimpleDateFormat d = new SimpleDateFormat("dd MMM. yyyy, HH:mm:ss z");
                            drmDetail.validityStr = " - " + d.format(g.getTime());
                        }
                        else if (wmDrmRight.category == 5) {
                            GregorianCalendar g = new GregorianCalendar(wmDrmRight.startDate.tm_year
                                    , wmDrmRight.startDate.tm_mon-1
                                    , wmDrmRight.startDate.tm_mday
                                    , wmDrmRight.startDate.tm_hour
                                    , wmDrmRight.startDate.tm_min
                                    , wmDrmRight.startDate.tm_sec);

                            SimpleDateFormat d = new SimpleDateFormat("dd MMM. yyyy, HH:mm:ss z");
                            GregorianCalendar g2 = new GregorianCalendar(wmDrmRight.endDate.tm_year
                                    , wmDrmRight.endDate.tm_mon-1
                                    , wmDrmRight.endDate.tm_mday
                                    , wmDrmRight.endDate.tm_hour
                                    , wmDrmRight.endDate.tm_min
                                    , wmDrmRight.endDate.tm_sec);

                            SimpleDateFormat d2 = new SimpleDateFormat("dd MMM. yyyy, HH:mm:ss z");

                            // Start and end joined as "start - end".
                            drmDetail.validityStr = d.format(g.getTime()) + " - " + d2.format(g2.getTime());
                        }
                        else if (wmDrmRight.category == 3) {
                            GregorianCalendar g = new GregorianCalendar(wmDrmRight.startDate.tm_year
                                    , wmDrmRight.startDate.tm_mon-1
                                    , wmDrmRight.startDate.tm_mday
                                    , wmDrmRight.startDate.tm_hour
                                    , wmDrmRight.startDate.tm_min
                                    , wmDrmRight.startDate.tm_sec);

                            SimpleDateFormat d = new SimpleDateFormat("dd MMM. yyyy, HH:mm:ss z");

                            // Only the start is known, so the text is the start followed by " -".
                            drmDetail.validityStr = d.format(g.getTime()) + " -";
                        }
                    }
                    rightsInfo.add(drmDetail);
                }
            }//else if
        } else {
            Log.e(TAG, "getDetailRightsPermission() It is not DRM file" + " || filePath== null");
            return null;
        }

        return rightsInfo;
    }

    /**
     * One display row. A -1 in an int field or a null text means the matching switch case did not
     * set that part. typeStr holds up to two string resource ids, and the second is used only for
     * constraint 8.
     */
    public static class MusicDrmDetailInfo {
        public int usesType = -1;
        public int constraintsType = -1;
        public int usesStr = -1;
        public int typeStr[] = { -1, -1 };
        public String validityStr = null;
    }
}
