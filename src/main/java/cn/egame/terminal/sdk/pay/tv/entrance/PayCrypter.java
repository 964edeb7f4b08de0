/*
 * Reads the fee file payload by taking its first 16 bytes as the CBC IV and the rest as
 * ciphertext. It checks a signature by recomputing the Base64 HMAC-SHA256 of the given bytes and
 * comparing strings.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * feeInfo.dat 的加密格式: 16字节IV + AES/CBC密文, 签名为密文的HmacSHA256(Base64)
 */
public final class PayCrypter {
	public static final byte[] KEY = "egame.tv.feeinfo".getBytes();

	public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
				new IvParameterSpec(data, 0, 16));
		// Input shorter than 16 bytes fails while the IV is built. Bad padding or a wrong key
		// throws a GeneralSecurityException to the caller.
		return cipher.doFinal(data, 16, data.length - 16);
	}

	public static boolean verify(byte[] data, byte[] key, String signedStr) {
		// A crypto setup error gives false instead of an exception, so callers see it as a bad
		// signature. The file writer signs the IV plus ciphertext, the same bytes decrypt takes.
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return Base64.encodeToString(mac.doFinal(data), Base64.NO_WRAP).equals(signedStr);
		} catch (GeneralSecurityException e) {
			return false;
		}
	}
}
