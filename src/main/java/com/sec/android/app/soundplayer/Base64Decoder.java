/*
 * Decodes standard Base64 (A-Z, a-z, 0-9, '+', '/', with '=' padding) into bytes after trimming.
 * It returns null when the trimmed length is not a multiple of 4 and throws
 * IllegalArgumentException on any other character.
 */
package com.sec.android.app.soundplayer;

public class Base64Decoder {

	private static char[] map1 = new char[64];
	static {
		int i=0;
		for (char c='A'; c<='Z'; c++) map1[i++] = c;
		for (char c='a'; c<='z'; c++) map1[i++] = c;
		for (char c='0'; c<='9'; c++) map1[i++] = c;
		map1[i++] = '+'; map1[i++] = '/';
	}

	/**
	 * Reverse lookup from ASCII code to 6-bit value, with -1 for characters outside the alphabet.
	 */
	private static byte[] map2 = new byte[128];
	static {
		for (int i=0; i<map2.length; i++) map2[i] = -1;
		for (int i=0; i<64; i++) map2[map1[i]] = (byte)i;
	}	
	
	public static byte[] getDecodedString(String s) {
	    s = s.trim();
	    int sLen = s.length();
	    if (sLen % 4 != 0) {
	    	return null;
	    }

	    char c;
	    while (sLen > 0) {
	    	c = s.charAt(sLen-1);
		    if (c != '=') break;
		    sLen--;
	    }	    
	    // Padding is stripped first, so 8 characters ending in '==' leave 6 and yield 6*3/4 = 4
	    // bytes.
	    int len = sLen*3/4;
	    byte[] dArr = new byte[len];
	    char c0, c1, c2, c3;
	    int b0, b1, b2, b3;
	    for (int i=0, j=0; i<sLen;) {
	    	c0 = s.charAt(i++); c1 = s.charAt(i++);
		    // A short final group is filled with 'A' (value 0), and the j < len checks drop the
		    // surplus bytes.
		    c2 = 'A'; c3='A';
	    	if (i<sLen) c2 = s.charAt(i++);
	    	if (i<sLen) c3 = s.charAt(i++);

	    	if (c0 > 127 || c1>127 || c2>127 || c3>127) {
	    		throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
	    	}
	    	b0 = map2[c0]; b1=map2[c1]; b2=map2[c2]; b3=map2[c3];
	    	if ( b0<0 || b1<0 || b2<0 || b3<0 ) {
	    		throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
	    	}

	    	int o0 = ( b0 <<2) | (b1>>>4);
	    	int o1 = ((b1 & 0xf)<<4) | (b2>>>2);
	    	int o2 = ((b2 & 3)<<6) | b3;
	    	dArr[j++] = (byte)o0;
	    	if (j<len) dArr[j++] = (byte)o1;
	    	if (j<len) dArr[j++] = (byte)o2;
	    }
	    return dArr;
	}    
}
