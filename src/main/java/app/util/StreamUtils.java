/*
 * Copies an InputStream to an OutputStream in 8192-byte chunks until read returns -1 and returns
 * the byte count; neither stream is closed here.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {


    public static long copy(InputStream from, OutputStream to)
            throws IOException {
        DeviceUtils.requireNonNull(from);
        DeviceUtils.requireNonNull(to);
        byte[] buf = new byte[8192];
        long total = 0;
        while (true) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            // Only the r bytes just read are written, because the rest of buf may still hold data
            // from an earlier pass.
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }
}
