package com.galtelio.mailbox.commond;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encoding of the REST payloads: DES (CBC, the key also serves as IV) with the cipher text as
 * Base64, so it travels inside the JSON strings CRestDAO builds and CRestHelper.FormatStr reads.
 */
public class SecurityHelper
{
	public static String key = "MaiLBox8";

	static Cipher GetCipher(int mode, String key) throws Exception
	{
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		return cipher;
	}

	public static String EncryptDES(String key, String text) throws Exception
	{
		byte[] data = GetCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(data);
	}

	public static String DecryptDES(String key, String text) throws Exception
	{
		byte[] data = GetCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text));
		return new String(data, StandardCharsets.UTF_8);
	}
}
