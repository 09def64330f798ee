/*
 * Supplies ByteUtil, static helpers that pack ints into bytes and read ints, shorts and longs back
 * in a chosen byte order, plus array copy and join routines; implementing types such as
 * ManagerSocket use ByteUtil unqualified.
 */
package com.ixderia.gsyncloud;

public interface Protocol {

	final class ByteUtil {

		public static final int LITTLE_ENDIAN	=	0;
		public static final int BIG_ENDIAN		=	1;

		/**
		 * 0x01020304 gives {04,03,02,01} for LITTLE_ENDIAN and {01,02,03,04} for BIG_ENDIAN; any
		 * other Endian value returns four zero bytes.
		 */
		public static byte[] int2byte(int value, int Endian) {
			byte[] retVal = new byte[4];

			if (Endian == BIG_ENDIAN) {
				for (int i = 0; i < 4; i++) {
					retVal[i] = (byte) ((value >> ((3 - i) << 3)) & 0xff);
				}
			} else if (Endian == LITTLE_ENDIAN) {
				for (int i = 0; i < 4; i++) {
					retVal[i] = (byte) ((value >> ((i) << 3)) & 0xff);
				}
			}
			return retVal;
		}

		/**
		 * Reads the first eight bytes; the 0xffL mask keeps each byte from being sign-extended
		 * before the shift.
		 */
		public static long byte2long(byte[] bytes, int Endian) {
			long retVal = 0;

			if (Endian == BIG_ENDIAN) {
				for (int i = 0; i < 8; i++) {
					retVal |= (bytes[i] & 0x00ffL) << ((7 - i) << 3);
				}
			} else if (Endian == LITTLE_ENDIAN) {
				for (int i = 0; i < 8; i++) {
					retVal |= (bytes[i] & 0x00ffL) << ((i) << 3);
				}
			}
			return retVal;
		}

		/**
		 * Each byte is masked to 0..255 first, but the top byte still sets the sign, so
		 * {FF,FF,FF,FF} decodes to -1. An unknown Endian returns 0.
		 */
		public static int byte2int(byte[] bytes, int Endian) {
			int retVal = 0;

			if (Endian == BIG_ENDIAN) {
				for (int i = 0; i < 4; i++) {
					retVal |= (bytes[i] & 0x000000ff) << ((3 - i) << 3);
				}
			} else if (Endian == LITTLE_ENDIAN) {
				for (int i = 0; i < 4; i++) {
					retVal |= (bytes[i] & 0x000000ff) << ((i) << 3);
				}
			}
			return retVal;
		}

		/**
		 * Returns an unsigned value, 0 to 65535, in an int.
		 */
		public static int byte2short( byte[] bytes, int Endian) {
			int retVal = 0;

			if (Endian == BIG_ENDIAN) {
				for (int i = 0; i < 2; i++) {
					retVal |= (bytes[i] & 0x000000ff) << ((1 - i) << 3);
				}
			} else if (Endian == LITTLE_ENDIAN) {
				for (int i = 0; i < 2; i++) {
					retVal |= (bytes[i] & 0x000000ff) << (i << 3);
				}
			}
			return retVal;
		}

		public static byte[] addByteArray(byte[] arr1, byte[] arr2) {

			int arr1_length = arr1.length;
			int arr2_length = arr2.length;

			byte[] concatArr = new byte[arr1_length + arr2_length];

			for (int i = 0; i < arr1_length; i++) {
				concatArr[i] = arr1[i];
			}

			for (int i = 0; i < arr2_length; i++) {
				concatArr[arr1_length + i] = arr2[i];
			}

			return concatArr;
		}

		/**
		 * Throws if start + size runs past the end of arr.
		 */
		public static byte[] divideByteArray(byte[] arr, int start, int size) {
			byte[] retVal = new byte[size];

			for (int i = 0; i < size; i++) {
				retVal[i] = arr[start + i];
			}

			return retVal;
		}

		/**
		 * Keeps only the low 8 bits of each char.
		 */
		public static byte[] charArrayToByteArray(char[] cArr) {
			byte[] retVal = new byte[cArr.length];

			for (int i = 0; i < cArr.length; i++) {
				retVal[i] = (byte) cArr[i];
			}

			return retVal;
		}

		/**
		 * Sign-extends, so byte 0x80 becomes char 0xFF80.
		 */
		public static char[] byteArrayToCharArray(byte[] bArr) {
			char[] retVal = new char[bArr.length];

			for (int i = 0; i < bArr.length; i++) {
				retVal[i] = (char) bArr[i];
			}

			return retVal;
		}

		/**
		 * Copies dst.length bytes; returns false and leaves dst untouched if src is shorter.
		 */
		public static boolean clone(byte[] dst, byte[] src) {

			if (dst.length > src.length) {
				return false;
			} else {
				for (int i = 0; i < dst.length; i++) {
					dst[i] = src[i];
				}
				return true;
			}
		}

		/**
		 * Returns the index after the copied bytes: for a dst of length 8 and index 5, 3 bytes
		 * fill 5..7 and return 8, while 4 bytes return -1 and write nothing.
		 */
		public static int appendByteArray(byte[] dst, int dstIndex, byte[] src) {

			int retVal = -1;

			if (dst.length < (src.length + dstIndex)) {
				retVal = -1;
			} else {
				for (int i = 0; i < src.length; i++) {
					dst[dstIndex + i] = src[i];
				}
				retVal = dstIndex + src.length;
			}

			return retVal;
		}

		public static int clearByteArray(byte[] dst) {
			for (int i = 0; i < dst.length; i++) {
				dst[i] = 0;
			}
			return 0;
		}
	}
}
