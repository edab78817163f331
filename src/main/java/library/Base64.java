/*
 * lineSep picks between Android's DEFAULT flag, which breaks the output into lines, and NO_WRAP,
 * which gives one unbroken line.
 */
package library;

/**
 * Base64 with an optional line separator, over android.util.Base64.
 */
public class Base64 {

    public static String encodeToString(byte[] bytes, boolean lineSep) {
        return android.util.Base64.encodeToString(bytes, lineSep ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        // Decoding always uses DEFAULT, so text produced with either encodeToString mode decodes
        // the same way.
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
