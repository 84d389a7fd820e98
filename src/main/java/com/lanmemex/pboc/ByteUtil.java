/*
 * Hex and text helpers for PbocCardReader's log lines and card number.
 */
package com.lanmemex.pboc;

import java.nio.charset.Charset;

final class ByteUtil {
	static String byteToHexString(byte b) {
		return String.format("%02X", b & 0xFF);
	}

	/** The first length bytes as hex pairs separated by spaces. */
	static String bytearrayToHexStringWithSpace(byte[] data, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length && i < data.length; i++) {
			if (i > 0)
				sb.append(' ');
			sb.append(byteToHexString(data[i]));
		}
		return sb.toString();
	}

	/** Card text (cardholder name, ID) as PBOC cards code it, in GBK. */
	static String bytesToString(byte[] data) {
		return new String(data, Charset.forName("GBK")).trim();
	}
}
