// Stand-in for the PK30 measuring-device library speedata.com.blelib.utils.DataManageUtils: hex helpers.
package speedata.com.blelib.utils;

public class DataManageUtils {
    /** Hex text to its value, e.g. "0A" gives 10. */
    public static int HexToInt(String hex) {
        return Integer.parseInt(hex.trim(), 16);
    }
}
