package com.samsung.android.lib.pedocalibrator.core;

/**
 * Byte conversions for the values the calibrator keeps in its preferences: big-endian ints and
 * byte arrays written as hex strings.
 */
final class PdcConvertUtil {
	private PdcConvertUtil() {
	}

	/** The low {@code length} bytes of value, most significant first. */
	static byte[] intToByteArr(final int value, final int length) {
		final byte[] out = new byte[length];
		for (int i = 0; i < length; i++) {
			out[length - 1 - i] = (byte) (value >>> (8 * i));
		}
		return out;
	}

	static String byteArrToString(final byte[] bytes) {
		final StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (final byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	static byte[] stringToByteArray(final String hex) {
		final int n = hex.length() / 2;
		final byte[] out = new byte[n];
		for (int i = 0; i < n; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}
}
