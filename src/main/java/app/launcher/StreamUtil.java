/*
 * Reads an input stream to its end into memory, using Guava's ByteStreams.copy into a
 * ByteArrayOutputStream, and returns the bytes or their UTF-8 text. Each method closes the stream
 * in a finally block, on success and on failure, so callers must not use it afterwards.
 */
package app.launcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;

public final class StreamUtil {

    public static String readString(InputStream stream) throws IOException {
    	 try {
             ByteArrayOutputStream buffer = new ByteArrayOutputStream();
             ByteStreams.copy(stream, buffer);
             byte[] byteData = buffer.toByteArray();
             // Malformed UTF-8 sequences are replaced with U+FFFD instead of raising an error.
             return new String(byteData, Charsets.UTF_8);
         } finally {
             stream.close();
         }
    }
    
    public static byte[] readBytes(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ByteStreams.copy(stream, buffer);
            byte[] byteData = buffer.toByteArray();
            return byteData;
        } finally {
            stream.close();
        }
   }
    
}
