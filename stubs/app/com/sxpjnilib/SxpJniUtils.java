// Stand-in for the quick-pay plug-in's native key library: reads the key and IV
// from stubs/sxpay-keys.properties (path from the working directory, the project root),
// the same file the stub pay server reads.
package com.sxpjnilib;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class SxpJniUtils {

	public static String getSecretKeyFromSxpJni() {
		return keys().getProperty("secretKey");
	}

	public static String getIVFromSxpJni() {
		return keys().getProperty("iv");
	}

	private static Properties keys() {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream("stubs/sxpay-keys.properties")) {
			p.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("stubs/sxpay-keys.properties not readable", e);
		}
		return p;
	}
}
