/*
 * Writes a schema in which Doc holds one Folio of type xs:int, a document that conforms and one
 * whose Folio is the word quince. It checks that validateAgainstSchema and
 * validateFileAgainstSchema both accept the first and reject the second.
 */
package reutil;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlUtilTest {

	@Test
	void xmlValidadoContraSuEsquema(@TempDir Path dir) throws Exception {
		File xsd = dir.resolve("doc.xsd").toFile();
		Files.writeString(xsd.toPath(), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<xs:element name=\"Doc\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"Folio\" type=\"xs:int\"/>"
				+ "</xs:sequence></xs:complexType></xs:element></xs:schema>");
		File bueno = dir.resolve("bueno.xml").toFile(), malo = dir.resolve("malo.xml").toFile();
		Files.writeString(bueno.toPath(), "<Doc><Folio>15</Folio></Doc>");
		// A non-numeric Folio is the only difference from the good file, so that alone must cause
		// the rejection.
		Files.writeString(malo.toPath(), "<Doc><Folio>quince</Folio></Doc>");

		assertTrue(XmlUtil.validateAgainstSchema(bueno, xsd));
		assertFalse(XmlUtil.validateAgainstSchema(malo, xsd));
		assertTrue(XmlUtil.validateFileAgainstSchema(bueno, xsd));
		assertFalse(XmlUtil.validateFileAgainstSchema(malo, xsd));
	}
}
