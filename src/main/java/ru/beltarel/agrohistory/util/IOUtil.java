/*
 * Reads a whole stream into a UTF-8 String or a byte buffer in 4 KB chunks. Each chunk length goes
 * to an optional listener, and reading stops early once the listener reports cancellation.
 */
package ru.beltarel.agrohistory.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class IOUtil {

    public static final String UTF8 = "UTF-8";
    /**
     * On cancellation the text read so far is returned. A zero-length read is still passed to
     * progress as 0.
     */
    public static String readString(InputStream inputStream, U.OnDownloadProgress listener) throws IOException {
        final StringBuilder content = new StringBuilder();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        char[] chars = new char[1024*4];
        while (listener == null || !listener.isCancelled()) {
            int len = reader.read(chars);
            if ( len < 0 ) break;
            if (len > 0) content.append(chars, 0, len);
            if (listener != null) listener.progress(len);
        }
        return content.toString();
    }

    /**
     * A read returning 0 ends the loop, just as -1 does. Cancellation is checked again after the
     * loop, and if set the partial data is discarded in favour of an empty buffer.
     */
    public static ByteArrayOutputStream readBytes(InputStream inputStream, U.OnDownloadProgress listener) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024*4];
        while (listener == null || !listener.isCancelled()) {
            int len = inputStream.read(chunk);
            if ( len <= 0 ) break;
            content.write(chunk, 0, len);
            if (listener != null) listener.progress(len);
        }
        if (listener != null && listener.isCancelled()) return new ByteArrayOutputStream();
        return content;
    }
}
