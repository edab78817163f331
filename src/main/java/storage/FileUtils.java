package storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the whole input into the output, then closes the input. The output stays open for
     * its owner to close. Returns false when reading or writing fails.
     */
    public static boolean copyFile(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
