/*
 * Copies a Readable into an Appendable through a 2048-char buffer and returns the number of chars;
 * readToString collects a whole Readable into a String this way.
 */
package app.util;

import java.io.IOException;
import java.nio.CharBuffer;

public class ReaderUtils {
    public static long copy(Readable from, Appendable to) throws IOException {
        DeviceUtils.requireNonNull(from);
        DeviceUtils.requireNonNull(to);
        CharBuffer buf = CharBuffer.allocate(2048);
        long total = 0;
        // flip limits the buffer to the chars just read before append, and clear resets it for the
        // next read; a read of 0 chars just loops again.
        while (from.read(buf) != -1) {
            buf.flip();
            to.append(buf);
            // The total is the sum of the chars read in each pass, so an empty source gives 0.
            total += buf.remaining();
            buf.clear();
        }
        return total;
    }


    public static String readToString(Readable r) throws IOException {
        return readToBuilder(r).toString();
    }
    private static StringBuilder readToBuilder(Readable r) throws IOException {
        StringBuilder sb = new StringBuilder();
        copy(r, sb);
        return sb;
    }
}
