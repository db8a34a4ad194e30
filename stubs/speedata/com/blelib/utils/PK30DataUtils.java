// Stand-in for the PK30 measuring-device library speedata.com.blelib.utils.PK30DataUtils: no device here, the
// chosen measuring mode is only kept.
package speedata.com.blelib.utils;

public class PK30DataUtils {
    /** Last mode sent with setModel (0 length, 1 width, 2 height), -1 if none. */
    public static volatile int model = -1;

    public static void setModel(int model) {
        PK30DataUtils.model = model;
    }
}
