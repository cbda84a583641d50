/*
 * Converts bytes to standard Base64 text and back. encode inserts a space after every fifteen
 * four-character groups, and decode skips any character at or below a space between groups. The
 * public decode gathers the output of the private stream-based decode into a byte array.
 */
package com.caldeza.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Base64 { 

    /** 
     * encode an array of bytes as a string, using A-Z, a-z, 0-9, + and /. 
     */ 
    public static String encode(byte[] data) { 
        int len = data.length; 
        StringBuffer buf = new StringBuffer((len * 3) / 2); 

        // The loop runs while at least three bytes remain. For len 5 it runs once at i 0 and stops
        // at i 3, which is len - 2 and leaves a two-byte tail.
        int end = len - 3; 
        int i = 0; 
        int n = 0; 

        while (i <= end) { 
            // Masking with 0x0ff undoes sign extension, so a byte of -1 adds 255 instead of
            // filling the upper bits with ones.
            int d = (((int) data[i]) & 0x0ff) << 16 | (((int) data[i + 1]) & 0x0ff) << 8 | (((int) data[i + 2]) & 0x0ff); 

            buf.append(alphabet[(d >> 18) & 63]); 
            buf.append(alphabet[(d >> 12) & 63]); 
            buf.append(alphabet[(d >> 6) & 63]); 
            buf.append(alphabet[d & 63]); 

            i += 3; 

            // The check sees n from 0 up to 14, so a space follows the 15th group (60 characters),
            // and input that ends on such a group gets a trailing space.
            if (n++ >= 14) { 
                n = 0; 
                buf.append(" "); 
            } 
        } 

        // Two leftover bytes give three characters and "=", one leftover byte gives two characters
        // and "==", and none adds nothing, so empty input returns "".
        if (i == (len ) - 2) { 
            int d = (((int) data[i]) & 255) << 16 | (((int) data[i + 1]) & 255) << 8; 

            buf.append(alphabet[(d >> 18) & 63]); 
            buf.append(alphabet[(d >> 12) & 63]); 
            buf.append(alphabet[(d >> 6) & 63]); 
            buf.append("="); 
        } else if (i == (len ) - 1) { 
            int d = (((int) data[i]) & 255) << 16; 

            buf.append(alphabet[(d >> 18) & 63]); 
            buf.append(alphabet[(d >> 12) & 63]); 
            buf.append("=="); 
        } 

        return buf.toString(); 
    } 

    /**
     * '=' decodes as zero so that padded groups can still be combined; any character outside the
     * alphabet throws RuntimeException.
     */
    private static int decodeChar(char c) { 
        if (c >= 'A' && c <= 'Z') return c - 65; 
        if (c >= 'a' && c <= 'z') return c - 97 + 26; 
        if (c >= '0' && c <= '9') return c - 48 + 26 + 26; 
        switch (c) { 
            case '+': 
                return 62; 
            case '/': 
                return 63; 
            case '=': 
                return 0; 
            default: 
                throw new RuntimeException("unexpected code: " + c); 
        } 
    } 

    /** 
     * Decodes the given Base64 encoded String to a new byte array. The byte 
     * array holding the decoded data is returned. 
     */ 

    public static byte[] decode(String s) { 

        ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
        try { 
            decode(s, bos); 
        } catch (IOException e) { 
            // A ByteArrayOutputStream does not throw IOException on write, so this wrapper mainly
            // satisfies the signature of the stream-based decode.
            throw new RuntimeException(); 
        } 
        byte[] decodedBytes = bos.toByteArray(); 
        try { 
            bos.close(); 
        } catch (IOException ex) { 
            System.err.println("Error while decoding BASE64: " + ex.toString()); 
        } 
        return decodedBytes; 
    } 

    private static void decode(String s, OutputStream os) throws IOException { 
        int i = 0; 

        int len = s.length(); 

        while (true) { 
            // Whitespace is skipped only between groups of four, not inside a group. Fewer than
            // four characters left at i throws StringIndexOutOfBoundsException.
            while (i < len && s.charAt(i) <= ' ')
				i++;

            if (i == len)
				break;

            int tri = (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12) + (decodeChar(s.charAt(i + 2)) << 6) + (decodeChar(s.charAt(i + 3))); 

            os.write((tri >> 16) & 255); 
            // '=' in the third position ends decoding after one byte and in the fourth position
            // after two, and any text after that group is ignored.
            if (s.charAt(i + 2) == '=')
				break;
            os.write((tri >> 8) & 255); 
            if (s.charAt(i + 3) == '=')
				break; 
            os.write(tri & 255); 

            i += 4; 
        } 
    } 

    private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray(); 

}
