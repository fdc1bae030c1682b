// Stand-in for the device's OMA DRM agent: a date and time, or a duration, in a rights object.
package android.drm.mobile2;

public class DrmTime {
    public int year;
    public int month;
    public int day;
    public int hours;
    public int minutes;
    public int seconds;

    @Override
    public String toString() {
        return String.format("%04d/%02d/%02d %02d:%02d:%02d", year, month, day, hours, minutes, seconds);
    }
}
