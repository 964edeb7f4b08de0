/*
 * Builds an encrypted fee file in memory. The plaintext, written with a DataOutputStream, holds a
 * header, two fee points, a package list, the client mode, the minimum client version and a
 * channel list. It is AES/CBC encrypted behind a random IV, then framed as a length-prefixed blob
 * followed by a UTF string holding the Base64 HMAC of the IV plus ciphertext.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes feeInfo.dat as PayCrypter and TvSdkUtils.loadFeeInfoFromAssets read it; the example's
 * asset is write("com.demo.tvgame", 0, 2).
 */
final class FeeInfoFile {

	static byte[] write(String packageName, int clientMode, int minClientVersion)
			throws IOException, GeneralSecurityException {
		// Field order must match the reader exactly, because the stream carries no field markers
		// or names.
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(plain);
		out.writeInt(3); // version, also read as the app key
		out.writeUTF("company-1");
		out.writeUTF("5001");
		out.writeUTF("TV Game");
		out.writeInt(0);
		out.writeInt(2);
		// Each of the two points writes id n, price 100 times n, three strings and an int; for
		// example, n = 2 gives id 2 and price 200.
		for (int n = 1; n <= 2; n++) {
			out.writeLong(n);
			out.writeInt(100 * n);
			out.writeUTF("code" + n);
			out.writeUTF("100" + n);
			out.writeUTF("coins x" + n);
			out.writeInt(1);
		}
		out.writeInt(1);
		out.writeUTF(packageName);
		out.writeInt(clientMode);
		out.writeInt(minClientVersion);
		out.writeInt(1);
		out.writeUTF("00000001");

		byte[] iv = new byte[16];
		// A fresh IV on every call means two files with identical fields still differ byte for
		// byte.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PayCrypter.KEY, "AES"), new IvParameterSpec(iv));
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		raw.write(iv);
		raw.write(cipher.doFinal(plain.toByteArray()));
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(PayCrypter.KEY, "HmacSHA256"));

		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream fileOut = new DataOutputStream(file);
		// The length prefix tells the reader where the encrypted part ends and the signature
		// string begins.
		fileOut.writeInt(raw.size());
		fileOut.write(raw.toByteArray());
		fileOut.writeUTF(Base64.getEncoder().encodeToString(mac.doFinal(raw.toByteArray())));
		return file.toByteArray();
	}
}
