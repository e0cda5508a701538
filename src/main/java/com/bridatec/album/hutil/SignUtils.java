/*
 * Builds an MD5 signature from a fixed prefix followed by the given strings in order.
 */
package com.bridatec.album.hutil;

public class SignUtils {
    private static String SIGN_PREFIX = "YOUR_SIGN_SALT";
     public static String sign(String ... params) {

         StringBuffer stringBuffer = new StringBuffer();
         stringBuffer.append(SIGN_PREFIX);
         for (String param : params) {
             stringBuffer.append(param);
         }
         return Md5Utils.md5(stringBuffer.toString());
     }

    /**
     * Cuts characters 10 to 19 from strings of 20 or more characters, so a 32-character hash
     * becomes 22 characters.
     */
    public static String removeSegment(String str) {
        if (str.length() < 20) {
            return str;
        }
        return str.substring(0, 10) + str.substring(20);
    }
}
