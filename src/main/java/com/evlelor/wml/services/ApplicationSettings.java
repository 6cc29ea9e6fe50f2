/*
 * Keeps the app's settings and the logged-in user's details in the private SharedPreferences file
 * "app_settings", with one typed setter and getter per key, and also holds the external-storage
 * folder paths. onCreate registers the running Application as a static instance, which getInstance
 * hands to the service classes. Each getter and setter calls checkInstance first. Each setter
 * writes one key and commits it synchronously, and each getter reads the same key and falls back
 * to its own default when the key is absent. The password is never stored as given: setPassword
 * keeps a salted PBKDF2 hash, and isPassword checks candidates against it.
 */
package com.evlelor.wml.services;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;

import com.evlelor.wml.interfaces.IAppSettings;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class ApplicationSettings extends Application implements IAppSettings {
	
	/**
	 * Built once when the class loads, from the external storage root; for a root R it is R +
	 * "/wml/", and the trailing separator lets a file name be appended directly.
	 */
	public static final String FOLDERPATH_APP_EXT = (Environment.getExternalStorageDirectory()).toString() + File.separator + "wml" + File.separator;
	/**
	 * Nested under FOLDERPATH_APP_EXT, e.g. R + "/wml/products/", and it also ends in a separator.
	 */
	public static final String FOLDERPATH_PRODUCTFILES = FOLDERPATH_APP_EXT + "products" + File.separator;
	
	/**
	 * Set by onCreate or by getInstance; until one of them runs, checkInstance throws.
	 */
	static ApplicationSettings instance = null;

	@Override
	public void onCreate() {
		super.onCreate();

		// Application.onCreate runs before any activity or service is created, so from then on
		// getInstance returns this framework-built object instead of making one.
		instance = this;

	}

	/**
	 * Guards every getter and setter: it throws IllegalStateException while neither onCreate nor
	 * getInstance has set instance.
	 */
	private static void checkInstance() {
		if (instance == null)
			throw new IllegalStateException("Application not created yet!");
	}

	/**
	 * Returns the object onCreate stored; if it is called before onCreate, it stores an object
	 * made with new, and from then on checkInstance passes.
	 */
	public static ApplicationSettings getInstance() {
		if (instance == null) {
			instance = new ApplicationSettings();
		}
		return instance;
	}
	
	/**
	 * Clears every key in three files, app_settings, app_param and user_data, in that order,
	 * committing each one. It returns true when no step threw; commit's own boolean is not
	 * checked. An exception part-way is swallowed and leaves the earlier files already cleared.
	 * Unlike the accessors, it does not call checkInstance.
	 */
	public boolean clearSharedPreferences()
	{
		boolean result = false;
		
		try
		{
			SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.clear();
			editor.commit();
			
			settings = getSharedPreferences("app_param", MODE_PRIVATE);
			editor = settings.edit();
			
			editor.clear();
			editor.commit();
			
			settings = getSharedPreferences("user_data", MODE_PRIVATE);
			editor = settings.edit();
			
			editor.clear();
			editor.commit();
			
			result = true;
		}
		catch(Exception e)
		{
			
		}
		
		return result;
	}

	@Override
	public void setMatchNo(int matchNo) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("match_no", matchNo);
		editor.commit();
	}
	
	@Override
	public int getMatchNo()
	{
		checkInstance();
		// Getters reach the same "app_settings" file through getApplicationContext, so they see
		// what the setters wrote through this object; match_no reads 0 when unset.
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		return settings.getInt("match_no", 0);
	}
	
	@Override
	public void setVersion(String version) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("version", version);
		editor.commit();
	}
	
	@Override
	public String getVersion()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		// "version" is a separate key from "current_version"; each reads "" until its own setter
		// runs.
		return settings.getString("version", "");
	}
	
	@Override
	public void setCurrentVersion(String version) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("current_version", version);
		editor.commit();
	}
	
	@Override
	public String getCurrentVersion()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		return settings.getString("current_version", "");
	}
	
	@Override
	public void setIsMute(int isMute) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("is_mute", isMute);
		editor.commit();
	}
	
	@Override
	public int getIsMute()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		// Reads 0 when is_mute was never set.
		return settings.getInt("is_mute", 0);
	}
	
	@Override
	public void setLoginStatus(int status) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("status", status);
		editor.commit();
	}
	
	@Override
	public void setGoToLogin(int status) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("goto_login", status);
		editor.commit();
	}
	
	@Override
	public void setLoginBy(int who) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("login_by", who);
		editor.commit();
	}
	
	@Override
	public int getLoginStatus()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		// Without the key, the status is IAppSettings.LOGOUT, so a fresh install or a cleared file
		// reads as logged out.
		return settings.getInt("status", LOGOUT);
	}
	
	@Override
	public int getGoToLogin()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		// Defaults to IAppSettings.NEED_LOGIN_NO when goto_login was never written.
		return settings.getInt("goto_login", NEED_LOGIN_NO);
	}
	
	@Override
	public int getLoginBy()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		// login_by reads 0 when unset.
		return settings.getInt("login_by", 0);
	}
	
	@Override
	public void setIdMD(String idMD) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("id_md", idMD);
		editor.commit();
	}
	
	@Override
	public void setName(String name) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("name", name);
		editor.commit();
	}
	
	@Override
	public void setUsername(String userName) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("user_name", userName);
		editor.commit();
	}
	
	/** Keeps only a salted hash of the password, as "salt:hash", never the password itself. */
	@Override
	public void setPassword(String password) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// A fresh 16-byte random salt on each call means storing the same password twice produces
		// different strings.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		// The password is trimmed first, and isPassword trims the same way; a null password throws
		// NullPointerException here. The stored text is 24 Base64 characters of salt (16 bytes), a
		// colon, then 44 characters of hash (32 bytes). NO_WRAP keeps a line break out of both
		// parts.
		editor.putString("password", Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + hashPassword(password.trim(), salt));
		editor.commit();
	}

	/** Whether password matches the one last stored by setPassword. */
	public boolean isPassword(String password) {
		// Base64 output never contains ':', so a value written by setPassword splits into exactly
		// two parts. The default "0" splits into one part, and the length check then returns false
		// instead of indexing past the array.
		String[] stored = getPassword().split(":");
		// Rehashes the trimmed candidate with the stored salt and compares the two Base64 strings,
		// so "secret " matches a stored "secret".
		return stored.length == 2 && stored[1].equals(hashPassword(password.trim(), Base64.decode(stored[0], Base64.NO_WRAP)));
	}

	private static String hashPassword(String password, byte[] salt) {
		try {
			// PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit output; changing the
			// iterations, the length or the algorithm makes every hash stored earlier fail
			// isPassword.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Wraps the checked exception so that callers need no throws clause; a missing
			// algorithm surfaces as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	public String getIdMD()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		// id_md and psr_nik read "0" when unset, while name, user_name and email read "-".
		return settings.getString("id_md", "0");
	}
	
	@Override
	public String getName()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		return settings.getString("name", "-");
	}
	
	@Override
	public String getUsername()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		return settings.getString("user_name", "-");
	}
	
	@Override
	public String getPassword()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		// Returns the raw "salt:hash" string, or "0" if none was stored; check candidates with
		// isPassword, not equals.
		return settings.getString("password", "0");
	}
	
	@Override
	public void setPSRNIK(String psrNIK) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("psr_nik", psrNIK);
		editor.commit();
	}
	
	@Override
	public String getPSRNIK()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		return settings.getString("psr_nik", "0");
	}
	
	@Override
	public void setEmail(String email) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("email", email);
		editor.commit();
	}
	
	@Override
	public String getEmail()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		return settings.getString("email", "-");
	}
	
	@Override
	public void setServerAddress(String serverAddress) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// The key string must match the one getServerAddress reads exactly; if only one side
		// changes, the getter keeps returning its default.
		editor.putString("server_adress", serverAddress);
		editor.commit();
	}
	
	@Override
	public void setPortNumber(String portNo) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// The port is kept as a String; the services call Integer.parseInt on it, so a non-numeric
		// value makes their request setup throw NumberFormatException.
		editor.putString("port_no", portNo);
		editor.commit();
	}
	
	@Override
	public String getServerAddress()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		return settings.getString("server_adress", "www.server.example");
	}
	
	@Override
	public String getPortNumber()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		// Until setPortNumber runs, the services connect to port 5050.
		return settings.getString("port_no", "5050");
	}
	
	@Override
	public void setProdPagePos(String prodPagePosition) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Page positions and categories are stored as Strings; their getters return "" when unset.
		editor.putString("prod_page_position", prodPagePosition);
		editor.commit();
	}
	
	@Override
	public void setJnlPagePos(String jnlPagePosition) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("jnl_page_position", jnlPagePosition);
		editor.commit();
	}
	
	@Override
	public void setProdCategory(String prodCategory) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("prod_category", prodCategory);
		editor.commit();
	}
	
	@Override
	public void setJnlCategory(String jnlCategory) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("jnl_category", jnlCategory);
		editor.commit();
	}
	
	@Override
	public String getProdPagePos()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		return settings.getString("prod_page_position", "");
	}
	
	@Override
	public String getJnlPagePos()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		return settings.getString("jnl_page_position", "");
	}
	
	@Override
	public String getProdCategory()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		return settings.getString("prod_category", "");
	}
	
	@Override
	public String getJnlCategory()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		return settings.getString("jnl_category", "");
	}
	
	@Override
	public void setProdCatID(int prodCatID) {
		checkInstance();
		SharedPreferences settings = getSharedPreferences("app_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("prod_cat_id", prodCatID);
		editor.commit();
	}
	
	@Override
	public int getProdCatID()
	{
		checkInstance();
		SharedPreferences settings = getApplicationContext().getSharedPreferences("app_settings", MODE_PRIVATE);
		// prod_cat_id is an int key and reads 0 when unset.
		return settings.getInt("prod_cat_id", 0);
	}
}
