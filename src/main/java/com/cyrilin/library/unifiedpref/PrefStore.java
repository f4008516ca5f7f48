/*
 * Wraps one SharedPreferences file for two jobs: storing strings encrypted by PrefCipher under a
 * key derived from the device, and saving and applying a chosen app locale. Encrypted bytes are
 * stored as text, with each signed byte as a decimal number and the separator between them, and
 * decodeBytes reverses this before decryption. The locale is kept in the "customlang" entry as a
 * Locale.toString() value. saveLocale writes that entry and applies the locale to the stored
 * context, while getSavedLocale parses it back and falls back to the default locale when it is
 * empty.
 */
package com.cyrilin.library.unifiedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

public class PrefStore {

	private SharedPreferences prefs       = null;
	protected Context         context     = null;
	protected String          separator   = "##";
	
	public PrefStore(Context c, String filePrefix) {
		
		this.context = c;
		this.prefs   = this.context.getSharedPreferences(filePrefix, Context.MODE_PRIVATE);
		
	}
	
	@SuppressWarnings( { "WeakerAccess", "SameParameterValue" })
	public PrefStore(Context c, String filePrefix, int mode) {
		
		this.context = c;
		this.prefs   = this.context.getSharedPreferences(filePrefix, mode);
		
	}
	
	/**
	 * Writes each byte as a signed decimal with the separator between values, so {5, -3, 120}
	 * becomes "5##-3##120" and an empty array becomes "".
	 */
	final private String encodeBytes(byte[] bytes) {
		
		int    len     = bytes.length;
		String encoded = "";
		
		for (int i = 0; i < len;i++) {
			
			encoded += Integer.toString(bytes[i]);
			
			if (i != len - 1) {
				encoded += this.separator;
			}
			
		}
		
		return encoded;
		
	}
	
	/**
	 * String.split treats the separator as a regex, and "##" has no special characters. Each piece
	 * is parsed back to a byte, so "5##-3##120" gives {5, -3, 120}. Any piece that is not a
	 * number, such as the single empty piece that "" splits into, makes the whole result null.
	 */
	final private byte[] decodeBytes(String encoded) {
		
		String decoded[] = encoded.split(this.separator);
		int    len       = decoded.length;
		
		byte[] result = new byte[len];
		
		try {
			
			for (int i = 0; i < len;i++) {
				result[i] = (byte) Integer.parseInt(decoded[i]);
			}
			
		} catch (Exception ex) {
			result = null;
		}
		
		return result;
		
	}
	
	@SuppressWarnings( { "unused", "SameParameterValue" })
	final public  int     getInt(String key, int defaultValue) { return this.prefs.getInt( key, defaultValue); }

	@SuppressWarnings("unused")
	final public  String  getSecureString(Context c, String key) {
		
		String cleartext = decryptString(key , getDeviceKey(c));
		return (cleartext == null) ? "" : cleartext;
		
	}
	
	final public  String  decryptString(String key, String clientKey) {
		
		PrefCipher             cc             = new PrefCipher();
		
		String encryptedString = this.prefs.getString(key,"");
		String cleartext       = "";
		
		// A missing entry reads as "" and skips decryption, and a failed decryption also gives "",
		// so callers get "" in both cases.
		if (!encryptedString.equalsIgnoreCase("")) {
			final byte[] encryptedBytes  = decodeBytes(encryptedString);
			cleartext = cc.decrypt(clientKey, encryptedBytes);
			cleartext = (cleartext == null) ? "" : cleartext;
		}
		
		return cleartext;
		
	}
	
	@SuppressWarnings("WeakerAccess")
	final public Locale getSystemLocale() {
		
		return Locale.getDefault();
		
	}
	
	public final void applySavedLocale(Context c) {
		
		Locale locale = getSavedLocale();
		
		if (locale != null) {
			
			// Hong Kong and Singapore Chinese are replaced by the traditional and simplified
			// Chinese constants before the locale is applied.
			if (locale.toString().equalsIgnoreCase("zh_HK")) {
				locale = Locale.TRADITIONAL_CHINESE;
			}
			
			else if (locale.toString().equalsIgnoreCase("zh_SG")) {
				locale = Locale.SIMPLIFIED_CHINESE;
			}
			
			Locale.setDefault(locale);
			
			Configuration config = new Configuration();
			config.locale = locale;
			
			c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
			
		}
		
	}
	
	final public  void    putSecureString(Context c, String key, String cleartext) {this.storeEncryptedString(key, cleartext, getDeviceKey(c));}
	final public  void    storeEncryptedString(String key, String cleartext, String clientKey) {
	    
		PrefCipher             cc             = new PrefCipher();
		// encrypt returns null on failure, and encodeBytes then throws a NullPointerException on
		// bytes.length before anything is written.
		byte[]                 encryptedBytes = cc.encrypt(clientKey, cleartext);
	    
	    SharedPreferences.Editor ed             = this.prefs.edit();
	    String                   encrypted      = this.encodeBytes(encryptedBytes);
	    
	    ed.putString(key,encrypted);
	    // commit writes synchronously and blocks until the file is saved.
	    ed.commit();
	    
	}
	
	final public void applyLocale (Locale locale) {
		
		Configuration config = new Configuration();
		// setToDefaults resets the other configuration fields, so the locale is the only value set
		// explicitly.
		config.setToDefaults();
		config.locale = locale;
		this.context.getResources().updateConfiguration( config, this.context.getResources().getDisplayMetrics());
		
	}
	
	@SuppressWarnings("WeakerAccess")
	final public String getDeviceKey(Context c) {
		
		String            deviceKey = "";
		TelephonyManager  tm       = (TelephonyManager) c.getSystemService("phone");
		int               versionCode = 0;
		
		try {
			versionCode = c.getPackageManager().getPackageInfo(c.getPackageName() , 0).versionCode;
		}catch (Exception e) {
		}
		
		// Key material is the app's versionCode followed by ANDROID_ID. versionCode stays 0 if the
		// package lookup throws. Because the version is part of the key, strings stored under one
		// app version do not decrypt after the version code changes.
		String   staticKey   = Integer.toString( versionCode ) + Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);

		if (!staticKey.isEmpty()) {
			deviceKey = staticKey;
		} else {
			deviceKey = "janedoeexamplejanedoeexample";
		}
		
		// Both halves of the UUID come from the same 32-bit String hash, so equal input always
		// gives the same string and at most 2^32 distinct keys exist.
		UUID u = new UUID(
						deviceKey.hashCode(),
						(((long)deviceKey.hashCode()) << 32) | deviceKey.hashCode());
		
		return u.toString();
		
	}
	
	/**
	 * "en_US" gives Locale("en", "US") and "en" gives Locale("en"). "en_" splits to just ["en"],
	 * because split drops trailing empty pieces, so the index error is caught and Locale("en") is
	 * used.
	 */
	final public Locale getSavedLocale() {

		Locale    locale;
		String    lang = this.prefs.getString("customlang","");
		
		if (lang.equalsIgnoreCase("")) {
			locale = getSystemLocale();
		}
		
		else {
			
			if (lang.contains("_")) {
				
				String[] parts = lang.split("_");
				
				try {
					locale = new Locale(parts[0], parts[1]);
				}
				
				catch (ArrayIndexOutOfBoundsException ex) {
					locale = new Locale(parts[0]);
				}
				
			}
			
			else {
				locale = new Locale(lang);
			}
			
		}
		
		return locale;
		
	}

	@SuppressWarnings("WeakerAccess")
	final public  void    putInt(String key, int value) {
		
		SharedPreferences.Editor ed = this.prefs.edit();
		ed.putInt(key, value);
		ed.commit();
		
	}
	
	final public  void    saveLocale(Locale locale) {
		
		SharedPreferences.Editor ed = this.prefs.edit();
		ed.putString("customlang", locale.toString());
		ed.commit();
		// Applies the locale to the context stored in the constructor, not to the context passed
		// to other methods.
		this.applyLocale(locale);

	}

}
