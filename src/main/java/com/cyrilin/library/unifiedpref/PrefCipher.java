/*
 * Derives an AES key from a passphrase with password-based key derivation, using the salt,
 * iteration count and key length held in the fields. It then runs AES in CBC mode with PKCS5
 * padding and the fixed IV from the iv field. encrypt and decrypt rebuild the same key and cipher
 * from the same fields, so bytes from encrypt decrypt only with the same key string and unchanged
 * field values. Each method keeps its last output in a field and returns null if any step throws.
 */
package com.cyrilin.library.unifiedpref;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PrefCipher {

	/**
	 * SecretKeyFactory.getInstance throws when no installed provider offers this algorithm name,
	 * and both methods then return null.
	 */
	String keyAlgorithm        = "PBEWithSHA256And256BitAES-CBC-BC";
	String transformation      = "AES/CBC/PKCS5Padding";
	
	int    iterations          = 1000;
	int    keyLength           = 256;
	byte[] salt                = "placeholder-salt-value".getBytes();
	/**
	 * AES in CBC mode needs an IV of exactly 16 bytes, so any change here that alters the byte
	 * length makes cipher.init throw.
	 */
	byte[] iv                  = "jane-doe-example".getBytes();
	byte[]          encryptedBytes;
	byte[]          decryptedBytes;

	/**
	 * Returns null on any failure, such as a wrong key (which usually shows as a padding error in
	 * doFinal), a null key, or null or malformed input bytes.
	 */
	public String decrypt(String key , byte[] encryptedBytes) {
		
		String result = null;
		
		try {
			
			// Initialize the key
			KeySpec          keySpec = new PBEKeySpec(key.toCharArray(), this.salt, this.iterations, this.keyLength);
			SecretKeyFactory factory = SecretKeyFactory.getInstance(this.keyAlgorithm);
			SecretKey        secret  = factory.generateSecret(keySpec);
			
			// Setup Cipher for Decryption
			SecretKey secretSpec = new SecretKeySpec(secret.getEncoded(), "AES");
			AlgorithmParameterSpec ivSpec    = new IvParameterSpec(this.iv);
			Cipher                 cipher    = Cipher.getInstance(this.transformation);
			cipher.init(Cipher.DECRYPT_MODE, secretSpec, ivSpec);
			this.decryptedBytes = cipher.doFinal(encryptedBytes);
			
			// Convert unencrypted bytes to string
			result              = new String(this.decryptedBytes, "utf-8");
			
		} catch (Exception ex) {
		}
		
		return result;
		
	}
	
	public byte[] encrypt(String key, String cleartext) {
		
		byte[] result = null;
		
		try {
			
			// Initialize the key
			KeySpec          keySpec = new PBEKeySpec(key.toCharArray(), this.salt, this.iterations, this.keyLength);
			SecretKeyFactory factory = SecretKeyFactory.getInstance(this.keyAlgorithm);
			SecretKey        secret  = factory.generateSecret(keySpec);
			
			// Setup Cipher for Encryption
			SecretKey secretSpec = new SecretKeySpec(secret.getEncoded(), "AES");
			AlgorithmParameterSpec ivSpec    = new IvParameterSpec(this.iv);
			Cipher                 cipher    = Cipher.getInstance(this.transformation);
			cipher.init(Cipher.ENCRYPT_MODE, secretSpec, ivSpec);
			
			// Uses the platform default charset, the counterpart of the UTF-8 decoding in decrypt.
			this.encryptedBytes = cipher.doFinal(cleartext.getBytes());
			result              = this.encryptedBytes;
			
		} catch (Exception ex) {
		}
		
		return result;
	}
	
}
