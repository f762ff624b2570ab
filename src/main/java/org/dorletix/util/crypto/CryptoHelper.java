/*
 * Wraps JCA crypto calls for the activity: making and loading an AES key, AES encryption and
 * decryption of UTF-8 text, HMAC-SHA1 and MD5, all as Base64 strings. An instance holds one AES
 * key in key. Call generateKey or setKey before encrypt or decrypt, because both pass that field
 * to Cipher.init. Every method catches its checked exceptions, logs them and returns null, so
 * callers must treat null as failure. Static helpers read a length-prefixed string from the raw
 * enc resource and return the package name bytes.
 */
package org.dorletix.util.crypto;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.rendabex.R;

public final class CryptoHelper {
	private byte[] keyBytes = null;
	/**
	 * Shared by encrypt and decrypt; each generateKey or setKey call replaces it.
	 */
	private SecretKey key;
	
	/**
	 * Reads one readUTF string, which is a two-byte length followed by modified UTF-8, so the
	 * resource must have been written with writeUTF; returns null if the read fails.
	 */
	public static String readEncryptedResource(Context ctx) {
		String enc = null;
		try (DataInputStream in = new DataInputStream(ctx.getResources().openRawResource(R.raw.enc))) {
			enc = in.readUTF();
		} 
		catch (IOException e) {
			Log.e("CryptoHelper", "error reading from raw resource");
			e.printStackTrace();
		} 
		return enc;
	}
	
	// the app's id on Android (its package name) as bytes, the same on every phone that runs the app
	public static byte[] getAndroidId(Context ctx) {
		return ctx.getPackageName().getBytes();
	}
	
	// MD5 of the given bytes, Base64 encoded like the other results of this class
	public final String digest(byte[] data) {
		try {
			// MessageDigest.getInstance gives a fresh digest on every call, so no state carries
			// over between calls.
			return Base64.encodeToString(MessageDigest.getInstance("MD5").digest(data), Base64.DEFAULT);
		} 
		catch (NoSuchAlgorithmException e) {
			Log.e("CryptoHelper", "error getting MD5 instance");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Uses the UTF-8 bytes of key as the HMAC-SHA1 key and signs the UTF-8 bytes of value. The
	 * activity passes the password as key and a fixed sentence as value, so the argument order
	 * matters. SecretKeySpec throws IllegalArgumentException for an empty key.
	 */
	public static String hmacSha1(String value, String key) {
		try {
			// Get an hmac_sha1 key from the raw key bytes
			Mac mac = Mac.getInstance("HmacSHA1");
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF8"), mac.getAlgorithm());
			
			// Initialize the hmac_sha1 Mac instance with the signing key
			mac.init(signingKey);
			
			// Compute the hmac on input data bytes
			byte[] rawHmac = mac.doFinal(value.getBytes("UTF8"));
			
			// encode
			return Base64.encodeToString(rawHmac, Base64.DEFAULT);
		} 
		catch (NoSuchAlgorithmException e) {
			Log.e("CryptoHelper", "error getting HmacSHA1 instance");
			e.printStackTrace();
		}
		catch (InvalidKeyException e) {
			Log.e("CryptoHelper", "error HmacSHA1 invalid key");
			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e) {
			Log.e("CryptoHelper", "error wrong key string encoding");
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Creates an AES key with the provider's default size and keeps it in the key field for later
	 * encrypt and decrypt calls. Returns its encoded bytes in Base64, the same form that setKey
	 * decodes.
	 */
	public final String generateKey() {
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES");
			// Generate the secret key specs.
			key = kgen.generateKey();

			if (key == null)
				return generateKey();
			else
				return Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
		} 
		catch (NoSuchAlgorithmException e) {
			Log.e("CryptoHelper", "no such alg " + e);
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Inverse of generateKey's output: it Base64-decodes k and wraps the bytes as an AES key. A
	 * wrong length is not checked here and only shows up as InvalidKeyException inside encrypt or
	 * decrypt, which then return null.
	 */
	public final void setKey(String k) {
		byte[] key = Base64.decode(k, Base64.DEFAULT);
		this.key = new SecretKeySpec(key, "AES");
	}
	
	/**
	 * Encrypts the UTF-8 bytes of rawMsg under the current key and Base64-encodes the ciphertext;
	 * only decrypt under the same key gets the text back.
	 */
	public final String encrypt(String rawMsg) {
		try {
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			
			byte[] encMsg = cipher.doFinal(rawMsg.getBytes("UTF8"));
			return Base64.encodeToString(encMsg, Base64.DEFAULT);
		} 
		catch (NoSuchAlgorithmException e) {
			Log.e("CryptoHelper", "enc: NoSuchAlgorithmException");
			e.printStackTrace();
		} 
		catch (NoSuchPaddingException e) {
			Log.e("CryptoHelper", "enc: NoSuchPaddingException");
			e.printStackTrace();
		} 
		catch (InvalidKeyException e) {
			Log.e("CryptoHelper", "enc: InvalidKeyException");
			e.printStackTrace();
		} 
		catch (IllegalBlockSizeException e) {
			Log.e("CryptoHelper", "enc: IllegalBlockSizeException");
			e.printStackTrace();
		} 
		catch (BadPaddingException e) {
			Log.e("CryptoHelper", "enc: BadPaddingException");
			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e) {
			Log.e("CryptoHelper", "enc: UnsupportedEncodingException");
			e.printStackTrace();
		} 
		catch (IOException e) {
			Log.e("CryptoHelper", "error writing encrypted message to stream");
			e.printStackTrace();
		} 
		return null;
	}
	
	/**
	 * Reverses encrypt: Base64-decode, decrypt with the current key, then read the bytes as UTF-8.
	 * Any Cipher failure, such as a key that doesn't match, ends in a null result.
	 */
	public final String decrypt(String encMsg) {
		try {
			byte[] encMsgBytes = Base64.decode(encMsg, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance("AES");
		    cipher.init(Cipher.DECRYPT_MODE, key);
		    byte[] decMsgBytes = cipher.doFinal(encMsgBytes);
		    return new String( decMsgBytes , "UTF8" );
		} 
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} 
		catch (NoSuchPaddingException e) {
			Log.e("CryptoHelper", "enc: NoSuchPaddingException");
			e.printStackTrace();
		} 
		catch (InvalidKeyException e) {
			Log.e("CryptoHelper", "enc: InvalidKeyException");
			e.printStackTrace();
		} 
		catch (IOException e) {
			Log.e("CryptoHelper", "error writing encrypted message to stream");
			e.printStackTrace();
		} 
		catch (IllegalBlockSizeException e) {
			Log.e("CryptoHelper", "enc: IllegalBlockSizeException");
			e.printStackTrace();
		} 
		catch (BadPaddingException e) {
			Log.e("CryptoHelper", "enc: BadPaddingException");
			e.printStackTrace();
		}
		return null;
	}

}
