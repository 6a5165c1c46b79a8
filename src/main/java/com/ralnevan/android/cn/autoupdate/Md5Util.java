/*
 * Computes a file's MD5 as a lowercase hex string. fileMd5 streams the file through one
 * MessageDigest shared by all calls, which is why it is synchronized. digest() resets it after a
 * success and the error path resets it explicitly, so no call sees bytes left over from another.
 * It returns null if the file cannot be opened or read.
 */
package com.ralnevan.android.cn.autoupdate;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Md5Util {
	    private static MessageDigest digest = null;

	    /**
	     * 计算一个文件的MD5，返回十六进制字符串
	     */
	    public static final synchronized String fileMd5(String filePath) {
	      if(digest == null){
	    	  try {
	  	        digest = MessageDigest.getInstance("MD5");
	  	      } catch (NoSuchAlgorithmException e) {
	  	        e.printStackTrace();
	  	      }
	      }
	      
	      
	      try (InputStream fsIn = new FileInputStream(filePath)) {

	        byte[] buffer = new byte[1024];
	        int numRead = 0;

	        while ( (numRead = fsIn.read(buffer)) != -1) {
	          if (numRead > 0) {
	            digest.update(buffer, 0, numRead);
	          }
	        }
	      } catch (Exception ex) {
	        ex.printStackTrace();
	        digest.reset();
	        return null; // no hash of a file that could not be read whole
	      }
	      
	      return toHex(digest.digest());
	      
	    }
	    private final static String toHex(byte[] bytes) {
	        StringBuffer ret = new StringBuffer(bytes.length * 2);
	        for (int i = 0; i < bytes.length; i++) {
	          // pad single hex digits with a leading zero
	          if ( (bytes[i] & 0xFF) < 16)
	            ret.append("0");
	          // Radix 16 gives lowercase digits; byte 0x0A becomes "a" and is padded to "0a", so
	          // an MD5 result is always 32 characters.
	          ret.append(Long.toString(bytes[i] & 0xFF, 16));
	        }
	        return ret.toString();
	      
	    }
	
}
