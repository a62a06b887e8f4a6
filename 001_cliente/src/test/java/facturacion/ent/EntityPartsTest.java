package facturacion.ent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class EntityPartsTest {

	// What a window dereferences on an entity it builds itself exists (ReceiptDialog: new Seller().person, ProductDetailDialog:
	// new Product2().unit, DocumentEditDialog: new Invoice().bookData), and a part read under one name and filled under another
	// is one record, also after the trip to the server and back.
	@Test
	void entitiesAreUsableAsBuiltAndTheirPartsAreOne() throws Exception {
		Seller seller = new Seller();
		seller.person.id = 1;
		assertEquals(1, seller.employee.id);
		assertSame(seller.person, seller.user);
		Product2 product = new Product2();
		assertEquals(0, product.unit.id);
		assertSame(product.unit, product.unitInfo);
		Invoice invoice = new Invoice();
		invoice.bookData.totalAmount = new BigDecimal("119");
		assertEquals(new BigDecimal("119"), invoice.purchaseRecord.totalAmount);
		SolicitudCotizacion request = new SolicitudCotizacion();
		request.contactInfo.name = "Ferretería Sur";
		assertEquals("Ferretería Sur", request.supplier.name);
		WorkOrder2 order = new WorkOrder2();
		order.clientData.name = "Ana";
		assertEquals("Ana", order.customer.name);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(request);
		}
		SolicitudCotizacion back = (SolicitudCotizacion) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertSame(back.contactInfo, back.supplier);
	}
}
