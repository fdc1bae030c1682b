// Stand-in for the device's OMA DRM agent: the actions that a file's rights allow.
package android.drm.mobile2;

public class Drm2Options {
    public boolean bMusic;
    public boolean bRingtone;
    public boolean bSendContentURL;
    public boolean bBluetooth;
    public boolean bPreview;
    public boolean bSendAs;
}
