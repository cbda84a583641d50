/*
 * Decrypts hex-encoded Triple DES text in ECB mode with PKCS5 padding, using the key right-padded
 * with '0' to 24 characters. decryptFile reads a whole file as hex text, decrypts it and writes
 * the plaintext to a new file. Failures print a stack trace and return null or false.
 */
package com.caldeza.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.lang3.StringUtils;

public final class TripleDes {
	
	public static String text = "";
	
	/**
	 * A null key returns null at once. The message is read as pairs of hex digits, so "0aff" gives
	 * the bytes 10 and -1, and an odd final character is dropped. Any parse or cipher error
	 * returns null.
	 */
	public static String decrypt(String message, String key){
		if (key == null) {
			AppTools.noOp();
			return null;
		}
		try {
			int len = message.length();
			byte[] src = new byte[len/2];
			for (int i=0; i<len/2; i++) {
				String item = ""+message.charAt(i*2)+message.charAt(i*2+1);
				src[i]=(byte)Integer.parseInt(item, 16);
			}
			
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			byte[] keyBytes=null;
			// The key "abc" becomes "abc" followed by 21 zeros. DESedeKeySpec uses the first 24
			// bytes, so a longer key is cut to that length, and the bytes come from the platform
			// charset.
			keyBytes = StringUtils.rightPad(key, 24, "0").getBytes();
			DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(keySpec));
			return new String(cipher.doFinal(src));
		} catch (java.security.NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (javax.crypto.NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns true only after the output file is written. An empty input, a null from decrypt or
	 * an IOException gives false, and an existing output file is deleted before it is rewritten.
	 */
	public static boolean decryptFile(String fileIn,String fileOut,String key){
		boolean isSuc=false;
		new StringBuilder("3des decryptFile fileIn = ").append(fileIn).append(",fileOut = ").append(fileOut).append(",key=").append(key);
		AppTools.noOp();
		byte[] b = null;
		FileInputStream in;
		try {
			in = new FileInputStream(fileIn);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int ch;
			byte[] buffer = new byte[10240];
			while ((ch = in.read(buffer)) != -1) {
				out.write(buffer, 0, ch);
			}
			b = out.toByteArray();
			in.close();
			if (b == null || b.length == 0){
				return isSuc;
			}
			new StringBuilder("data[0] = ").append(b[0]);
			AppTools.noOp();
			String decryptData=decrypt(new String(b),key);
			if (decryptData == null) {
				AppTools.noOp();
				return isSuc;
			}
			File efile = new File(fileOut);
			if(efile.exists()){
				efile.delete();
			}
			FileOutputStream fos = new FileOutputStream(efile);
			fos.write(decryptData.getBytes());
			fos.close();
			isSuc = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSuc;
	}
}
