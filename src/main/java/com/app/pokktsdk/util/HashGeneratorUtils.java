/*
 * Produces lowercase hex digests (MD5, SHA-1, SHA-256) of a string's UTF-8 bytes, and wraps
 * android Base64 for encoding and decoding text. Each public hash method delegates to hashString
 * and turns its checked exceptions into PokktException.
 */
package com.app.pokktsdk.util;

import android.util.Base64;

import com.app.pokktsdk.exceptions.PokktException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This util class contains methods for generating Hash values like SHA1, MD5
 */
public class HashGeneratorUtils {
	
	private static String convertByteArrayToHexString(final byte[] arrayBytes) {
		final StringBuilder stringBuilder = new StringBuilder();
		for (final byte arrayByte : arrayBytes) {
			// Adding 0x100 forces three hex digits, and dropping the first keeps a zero-padded
			// pair. Byte 0x0a becomes 0x10a, then "10a", then "0a". Byte -1 becomes 255, then
			// 0x1ff, then "ff". An MD5 digest therefore gives 32 characters.
			stringBuilder.append(Integer.toString((arrayByte & 0xff) + 0x100,
					16).substring(1));
		}
		return stringBuilder.toString();
	}

	public static String generateMD5(String stringToHash) throws PokktException {
		try {
			return hashString(stringToHash, "MD5");
		} catch(NoSuchAlgorithmException e) {
			throw new PokktException("NO Such Algorithm MD5 !");
		} catch(UnsupportedEncodingException e) {
			throw new PokktException("Invalid Encoding !");
		} catch(Exception e) {
			// Any other failure, such as a null input, is logged and reported with the generic
			// message below.
			Logger.printStackTrace(e);
		}
		throw new PokktException("Exception in generating MD5 Hash !");
	}
	
	public static String generateSHA1(String stringToHash) throws PokktException {
		try {
			return hashString(stringToHash, "SHA-1");
		} catch(NoSuchAlgorithmException e) {
			throw new PokktException("NO Such Algorithm SHA-1 !");
		} catch(UnsupportedEncodingException e) {
			throw new PokktException("Invalid Encoding !");
		} catch(Exception e) {
			Logger.printStackTrace(e);
		}
		throw new PokktException("Exception in generating SHA1 Hash !");
	}

	public static String generateSHA256(String stringToHash) throws PokktException {
		try {
			return hashString(stringToHash, "SHA-256");
		} catch(NoSuchAlgorithmException e) {
			throw new PokktException("NO Such Algorithm SHA-256 !");
		} catch(UnsupportedEncodingException e) {
			throw new PokktException("Invalid Encoding !");
		} catch(Exception e) {
			Logger.printStackTrace(e);
		}
		throw new PokktException("Exception in generating SHA256 Hash !");
	}

	/**
	 * Decodes with the platform default charset, matching the getBytes call in getEncodedValue.
	 */
	public static String getDecodedValue(String encodedValue) {
		return new String(Base64.decode(encodedValue, Base64.DEFAULT));
	}

	public static String getEncodedValue(String normalText) {
		// Base64.DEFAULT inserts line breaks in long output and ends with a newline, so the result
		// is not a single-line token.
		return Base64.encodeToString(normalText.getBytes(), Base64.DEFAULT);
	}

	private static String hashString(final String stringToHash,
									 final String reqHashAlgorithm) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		final MessageDigest messageDigest = MessageDigest.getInstance(reqHashAlgorithm);
		final byte[] arrayBytes = messageDigest.digest(stringToHash
				.getBytes("UTF-8"));
		return convertByteArrayToHexString(arrayBytes);
	}
	
}
