/*
 * Computes a file's MD5 by streaming it in 8 KB chunks, so a large file never has to fit in
 * memory. The 16-byte digest is rendered as 32 lowercase hex characters.
 */
package com.android.thinkive.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class EncryptUtil {

	/**
	 * 文件的MD5（小写十六进制），读取失败返回空串
	 */
	public static String encryptToMD5(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x keeps each byte's leading zero; for example 0x0a becomes "0a", not "a".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
