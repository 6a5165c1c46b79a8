/*
 * Encrypts bytes with an RSA public key given as X.509-encoded bytes, using PKCS#1 v1.5 padding in
 * a single block.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 加入非对称加密算法类 rsa加密类
 */
public class RsaEncryptor {

	public static String encodedText = "XWvkkodMHb7a1i8Ce/vDNA==";

	/**
	 * 使用公钥对数据进行rsa加密
	 * 
	 * @param data
	 *            数据
	 **/
	public static byte[] encrypt(byte[] data, byte[] publicKey)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {
		// 解析公钥
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey);
		// publicKey must be DER-encoded SubjectPublicKeyInfo; other bytes make generatePublic
		// throw InvalidKeySpecException.
		PublicKey publicKeyResult = KeyFactory.getInstance("RSA")
				.generatePublic(x509KeySpec);

		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

		cipher.init(Cipher.ENCRYPT_MODE, publicKeyResult);
		// One doFinal call handles one block only. PKCS#1 v1.5 allows the key size in bytes minus
		// 11, for example 245 bytes for a 2048-bit key, and longer data throws
		// IllegalBlockSizeException. Random padding makes the output differ on each call.
		return  cipher.doFinal(data);
	}
}
