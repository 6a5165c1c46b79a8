/*
 * Encrypts and decrypts bytes with Triple DES in ECB mode with PKCS5 padding. Both directions
 * build the key the same way through createDesKey, so data encrypted with one key decrypts only
 * with that same key.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 三段式DES加密处理类
 */
public class TripleDesCipher {


	/**
	 * DESedeKeySpec reads the first 24 bytes of key. A shorter array throws InvalidKeyException,
	 * and extra bytes are ignored.
	 */
	private static Key createDesKey(byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException {


        DESedeKeySpec desKeySpec = new DESedeKeySpec(key);

		SecretKeyFactory keyFactory = SecretKeyFactory
				.getInstance("DESede");

		return keyFactory.generateSecret(desKeySpec);
	}

	/**
	 * 使用3DES进行解密（PKCS5Padding）
	 *
	 * @param data
	 *            需要解密的数据
	 * @param key
	 *            秘钥
	 */
	public static byte[] decrypt(byte[] data, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		Key desKey = createDesKey(key);

		// Input must be a multiple of 8 bytes, which is what encrypt produces; otherwise doFinal
		// throws IllegalBlockSizeException. Bad padding after decryption throws
		// BadPaddingException.
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, desKey);

		return cipher.doFinal(data);

	}

	/**
	 * 使用3DES进行加密（PKCS5Padding）
	 *
	 * @param data
	 *            需要加密的数据
	 * @param key
	 *            加密密钥
	 */
	public static byte[] encrypt(byte[] data, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		Key desKey = createDesKey(key);

		// Padding always adds 1 to 8 bytes, so 10 bytes encrypt to 16 and 16 bytes encrypt to 24.
		// ECB uses no IV, so equal 8-byte input blocks give equal output blocks.
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, desKey);

		return cipher.doFinal(data);

	}

}
