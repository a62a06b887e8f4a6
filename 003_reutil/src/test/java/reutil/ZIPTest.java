/*
 * Zips a temporary folder holding one file and one subfolder file, checks that esZIP recognises
 * the archive, unpacks it elsewhere and reads both files back. The expected paths show that the
 * folder's own name becomes the top entry.
 */
package reutil;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZIPTest {

	@Test
	void zipDeIdaYVuelta(@TempDir Path dir) throws Exception {
		Path datos = dir.resolve("datos");
		Files.createDirectories(datos.resolve("sub"));
		Files.writeString(datos.resolve("a.txt"), "hola");
		Files.writeString(datos.resolve("sub").resolve("b.txt"), "chao");

		String zip = dir.resolve("datos.zip").toString();
		ZIP.zipearDir(datos.toString(), zip);
		assertTrue(ZIP.esZIP(new java.io.File(zip)));
		ZIP.descomprimir(zip, dir.resolve("salida").toString());

		assertEquals("hola", Files.readString(dir.resolve("salida/datos/a.txt")));
		assertEquals("chao", Files.readString(dir.resolve("salida/datos/sub/b.txt")));
	}
}
