/*
 * Encrypts request JSON into a JSON envelope and decrypts the data field of a reply, through one
 * shared instance that reads the static key and IV from SXAppClient on every call.
 */
package com.mirolio.sxpay.secure.codec;

import android.util.Base64;

import com.mirolio.sxpay.sxutil.SXAppClient;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报文加解密：AES/CBC，密钥和向量取自 SXAppClient，密文放在 {"commonId","data"} 信封里
 */
public class MessageCipher {

	private static final MessageCipher instance = new MessageCipher();

	public static MessageCipher getInstance() {
		return instance;
	}

	public String encrypt(String json, String commonId) throws JSONException {
		JSONObject envelope = new JSONObject();
		envelope.put("commonId", commonId);
		// NO_WRAP keeps the Base64 on one line, and decrypt uses the same flag, so both directions
		// agree.
		envelope.put("data", Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, json.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
		return envelope.toString();
	}

	public String decrypt(JSONObject envelope) throws JSONException {
		return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(envelope.getString("data"), Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	private byte[] crypt(int mode, byte[] data) throws JSONException {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// AES needs a 16, 24 or 32-byte key and a 16-byte IV; other lengths fail here at init.
			cipher.init(mode, new SecretKeySpec(SXAppClient.SecretKey.getBytes(), "AES"),
					new IvParameterSpec(SXAppClient.iv.getBytes()));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// Every crypto failure, bad key, IV or padding, becomes a JSONException, so callers
			// handle a single exception type.
			throw new JSONException("报文加解密失败：" + e);
		}
	}
}
