/*
 * Creates an RSA key pair in a temporary folder. A text is encrypted with the public key, read
 * back as PEM, and decrypted with the private key file, and the original text must come back.
 */
package reutil;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncriptadorRSATest {

	@Test
	void rsaDeIdaYVuelta(@TempDir Path dir) throws Exception {
		File pub = dir.resolve("pub").toFile(), pri = dir.resolve("pri").toFile();
		EncriptadorRSA.crearLlaves(pub.getPath(), pri.getPath(), -1);

		// The public key also as PEM text, the way leerStringLlave reads it.
		String pem = "-----BEGIN PUBLIC KEY-----\n"
				+ java.util.Base64.getMimeEncoder().encodeToString(Files.readAllBytes(pub.toPath()))
				+ "\n-----END PUBLIC KEY-----\n";
		EncriptadorRSA enc = new EncriptadorRSA(EncriptadorRSA.MODO_ENCRIPTAR);
		enc.leerStringLlave(pem);
		EncriptadorRSA des = new EncriptadorRSA(EncriptadorRSA.MODO_DESENCRIPTAR, pri);

		// The ciphertext must differ from the input, and decrypting it must give the same string,
		// so ñ survives the round trip.
		String cifrado = enc.encriptar("texto en claro ñ");
		assertNotEquals("texto en claro ñ", cifrado);
		assertEquals("texto en claro ñ", des.desencriptar(cifrado));
	}
}
