package reutil;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Encripta textos con DES, con una llave derivada de la clave dada (PBE con MD5 y DES). El
 * resultado va en Base64 y es siempre el mismo para el mismo texto y clave.
 */
public class EncriptadorDES {
	private static final byte[] sal={(byte)0xA9,(byte)0x9B,(byte)0xC8,(byte)0x32,(byte)0x56,(byte)0x35,(byte)0xE3,(byte)0x03};
	private static final int iteraciones=19;
	private Cipher ecipher;

	public EncriptadorDES(String clave) throws Exception {
		SecretKey llave=SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(clave.toCharArray()));
		ecipher=Cipher.getInstance(llave.getAlgorithm());
		ecipher.init(Cipher.ENCRYPT_MODE,llave,new PBEParameterSpec(sal,iteraciones));
	}

	public String encriptar(String str) throws Exception {
		return Base64.encodeBytes(ecipher.doFinal(str.getBytes("UTF8")));
	}
}
