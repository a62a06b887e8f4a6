/*
 * Checks that DocumentType.find returns the type code of the list holding an alias.
 */
package reutil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class DocumentTypeTest {
	@Test
	void findGivesTheTypeOfTheFirstListHoldingTheAliasOrMinusOne() {
		Vector<DocumentType> tipos = new Vector<DocumentType>();
		tipos.add(new DocumentType(30, new String[] { "F", "FAC", "FAC-NU" }));
		tipos.add(new DocumentType(33, new String[] { "FE", "FAC-EL", "FAC" }));
		// "FAC" is in both lists, so the first one added wins (30); an alias in no list gives -1.
		assertEquals(30, DocumentType.find("FAC", tipos));
		assertEquals(33, DocumentType.find("FAC-EL", tipos));
		assertEquals(-1, DocumentType.find("FAC.EL", tipos));
	}
}
