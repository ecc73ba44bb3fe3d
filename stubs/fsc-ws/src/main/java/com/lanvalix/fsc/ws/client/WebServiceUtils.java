// Stand-in for the maker's com.lanvalix.fsc.ws.client.WebServiceUtils (library not available here).
package com.lanvalix.fsc.ws.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.core.MediaType;

/** Small helpers for reading web service responses. */
public final class WebServiceUtils {

    private WebServiceUtils() {
    }

    /** The type/subtype of a Content-Type value without parameters; null if absent or unparsable. */
    public static MediaType getMediaType(String contentType) {
        if (contentType == null) {
            return null;
        }
        try {
            MediaType type = MediaType.valueOf(contentType.trim());
            return new MediaType(type.getType(), type.getSubtype());
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /** Reads up to limit bytes (-1 = to the end of the stream); null stream gives an empty array. */
    public static byte[] readStream(Object unused, InputStream in, int limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            int n;
            while ((limit < 0 || out.size() < limit)
                    && (n = in.read(buffer, 0, limit < 0 ? buffer.length : Math.min(buffer.length, limit - out.size()))) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
