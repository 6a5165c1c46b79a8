package com.ralnevan.android.cn.menu;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class IoUtils {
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
    
    public static String getBaseName(String fileName)
    {
    	return fileName.substring(fileName.lastIndexOf("/")+1,fileName.lastIndexOf("."));
    }
}
