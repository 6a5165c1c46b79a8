/*
 * Helpers for the menu: one drains a stream into a byte array, the other reduces a path to its
 * bare file name.
 */
package com.ralnevan.android.cn.menu;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class IoUtils {
    /**
     * Reads 1024-byte chunks until read returns -1, then closes both streams, so the caller can't
     * reuse input afterwards.
     */
    public static byte[] readAllBytes(InputStream input) throws Exception {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        while (true) {
            int numBytes = input.read(buffer);
            if (numBytes == -1) {
                byte[] bytes = output.toByteArray();
                output.close();
                input.close();
                return bytes;
            }
            output.write(buffer, 0, numBytes);
        }
    }
    
    /**
     * Example: "img/btn_a.png" gives start 4 and end 9, so the result is "btn_a".
     */
    public static String getBaseName(String fileName)
    {
    	int start = fileName.lastIndexOf("/")+1;
    	int end = fileName.lastIndexOf(".");
    	// a name without an extension (a dot only before the last slash, or none) is kept whole
    	return fileName.substring(start, end < start ? fileName.length() : end);
    }
}
