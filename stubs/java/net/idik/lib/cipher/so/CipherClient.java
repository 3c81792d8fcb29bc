/*
 * Stand-in for net.idik.lib.cipher.so.CipherClient, a class a build plugin generates (not served).
 * Its values come from a settings file pointing at this machine: the system property
 * "cipher.settings", else the environment variable CIPHER_SETTINGS, else stubs/cipher.properties.
 * The file holds plain values; those the app reads through AppUtils.decryptWithRandomKey are
 * encrypted here with the file's "key" (the same key the JNI stand-in's random() returns) by the
 * app's own AesCipher, so they arrive in the form the app expects.
 */
package net.idik.lib.cipher.so;

import com.ellevio.mobilebankansar.utils.AesCipher;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class CipherClient {

	static Properties settings() {
		String path = System.getProperty("cipher.settings");
		if (path == null) path = System.getenv("CIPHER_SETTINGS");
		if (path == null) path = "stubs/cipher.properties";
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			properties.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("cipher settings not readable: " + path, e);
		}
		return properties;
	}

	private static String encrypted(String name) {
		Properties properties = settings();
		try {
			return AesCipher.encrypt(properties.getProperty("key"), properties.getProperty(name, ""));
		} catch (Exception e) {
			throw new IllegalStateException("cannot encode " + name, e);
		}
	}

	public static String wsbase() {
		return encrypted("wsbase");
	}

	public static String branchbase() {
		return encrypted("branchbase");
	}

	public static String countly() {
		return encrypted("countly");
	}

	public static String countlykey() {
		return encrypted("countlykey");
	}

	public static String db_key() {
		return encrypted("db_key");
	}

	public static String aesiv() {
		return settings().getProperty("aesiv");
	}
}
