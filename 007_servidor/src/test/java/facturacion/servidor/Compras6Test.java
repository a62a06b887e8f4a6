package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.SCon;
import reutil.Usuario;

// Facturas, guías y notas de débito recibidas, y los pagos de las notas de crédito, como los guardan y leen sus ventanas (PurchaseInvoiceDialog2,
// DispatchNoteDialog, DebitNoteDialog3, CreditNoteListDialog4), contra el servidor prendido en puertos libres con H2 en una carpeta temporal.
class Compras6Test {

	static final String RUT = "46.464.646-6";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; rs = p.rs; admin = p.admin;
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Aceros del Cachapoal', '76.543.210-3')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(301, 'P300', 'Taladro percutor', 1)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(201, 'C200', 'Cinta metrica 5m', 1)");
	}

	static DocumentLine linea(int idProducto, int cantidad, int precio) {
		DocumentLine l = new DocumentLine();
		l.productId = idProducto;
		l.quantity = new BigDecimal(cantidad);
		l.unitPrice = new BigDecimal(precio);
		return l;
	}

	static Invoice factura(int numero, DocumentLine l) throws Exception {
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.ELECTRONIC_INVOICE;
		f.number = numero;
		f.supplierId = 51;
		f.lines.add(l);
		return f;
	}

	static String stock(int idProducto) throws Exception {
		return SCon.getAparte(admin, "SELECT SUM(Cantidad) FROM MovimientoStock WHERE IdProducto=" + idProducto).getInt(0, 0) + " "
				+ SCon.getAparte(admin, "SELECT CostoPromedio FROM Producto WHERE Id=" + idProducto).getBigDecimal(0, 0).intValue();
	}

	// Registro de Factura recibida con "Precios c/IVA": P300 1 × 11.900 son 10.000 + 1.900, y al costo entra su neto: tras 4 a 8.200, 5 a 8.560
	// (entraban los 11.900: 8.940).
	@Test
	void facturaConPreciosConIvaEntraAlCostoNeto() throws Exception {
		da.savePurchaseInvoice(admin, factura(5103, linea(301, 4, 8200)), new Vector(), null, new Vector());
		Invoice f = factura(5105, linea(301, 1, 11900));
		f.pricesWithIva = 1;
		da.savePurchaseInvoice(admin, f, new Vector(), null, new Vector());
		assertEquals("[10000, 1900, 11900]", SCon.getAparte(admin, "SELECT Neto, IVA, Total FROM Documento WHERE Numero=5105 AND IdProveedor=51").getFila(0).toString());
		assertEquals("5 8560", stock(301));
	}

	// Guía de Despacho recibida con "Precios c/IVA" (pricesWithTax, el nombre que le da su ventana): P302 1 × 11.900 son 10.000 + 1.900 en sus
	// totales y en la guía guardada, y al costo entra su neto (quedaban 11.900 / 2.261 / 14.161 y el costo a 11.900).
	@Test
	void guiaConPreciosConIvaEntraAlCostoNeto() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(302, 'P302', 'Sierra circular', 1)");
		DispatchGuide g = new DispatchGuide();
		g.number = 806;
		g.documentType = DocumentTypes.ELECTRONIC_DISPATCH_GUIDE;
		g.supplierId = 51;
		g.pricesWithTax = 1;
		g.addLine(linea(302, 1, 11900));
		assertEquals("10000 1900 11900", g.totals.net + " " + g.totals.vat + " " + g.totals.total);
		da.saveDocument(admin, g, null, new Vector());
		assertEquals("[10000, 1900, 11900]", SCon.getAparte(admin, "SELECT Neto, IVA, Total FROM Documento WHERE Numero=806 AND IdProveedor=51").getFila(0).toString());
		assertEquals("1 10000", stock(302));
	}

	// Guía de Despacho recibida GDE 803 C200 10, facturada en parte por FE 5107 (4, "Queda facturada?" sin marcar): sigue por facturar para la
	// factura siguiente y en el listado "Por Facturar" (la ocultaba cualquier factura que la tomara); FE 5108 con el resto y la marca la deja facturada,
	// sin mover otra vez el stock que movió la guía.
	@Test
	void guiaFacturadaEnParteSiguePorFacturar() throws Exception {
		DispatchGuide g = new DispatchGuide();
		g.number = 803;
		g.documentType = DocumentTypes.ELECTRONIC_DISPATCH_GUIDE;
		g.supplierId = 51;
		g.lines.add(linea(201, 10, 1300));
		da.saveDocument(admin, g, null, new Vector());
		Invoice f = factura(5107, linea(201, 4, 1300));
		f.addGuideRef(new facturacion.ent.DocRef(803, g.documentType));
		da.savePurchaseInvoice(admin, f, new Vector(), null, new Vector());
		assertEquals(1, da.getPendingGuides(admin, 51).size());
		assertEquals(1, rs.listarGuiasRecibidas(admin, 0, 51, null, false, false, true, -1).size());
		f = factura(5108, linea(201, 6, 1300));
		f.addGuideRef(new facturacion.ent.DocRef(803, g.documentType));
		((facturacion.ent.GuideRef) f.guideRefs.get(0)).invoiced = 1;
		da.savePurchaseInvoice(admin, f, new Vector(), null, new Vector());
		assertEquals(0, da.getPendingGuides(admin, 51).size());
		assertEquals(0, rs.listarGuiasRecibidas(admin, 0, 51, null, false, false, true, -1).size());
		assertEquals(10, SCon.getAparte(admin, "SELECT SUM(Cantidad) FROM MovimientoStock WHERE IdProducto=201").getInt(0, 0));
	}

	// Registro de Factura recibida, "Factura (volver a registrar)": FE 5110, que dejó facturada la GDE 805, se elimina primero; su guía vuelve a quedar
	// por facturar (pestaña de guías, "Por Facturar"; quedaba facturada sin factura, también si se cancela), y guardada de nuevo con la marca, facturada.
	@Test
	void facturaVueltaARegistrarDejaSuGuiaPorFacturar() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(52, 'Ferreteria Biobio', '78.456.123-2')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(203, 'C203', 'Cinta metrica 3m', 1)");
		DispatchGuide g = new DispatchGuide();
		g.number = 805;
		g.documentType = DocumentTypes.ELECTRONIC_DISPATCH_GUIDE;
		g.supplierId = 52;
		g.lines.add(linea(203, 2, 1300));
		da.saveDocument(admin, g, null, new Vector());
		Invoice f = factura(5110, linea(203, 2, 1300));
		f.supplierId = 52;
		f.addGuideRef(new facturacion.ent.DocRef(805, g.documentType));
		((facturacion.ent.GuideRef) f.guideRefs.get(0)).invoiced = 1;
		da.savePurchaseInvoice(admin, f, new Vector(), null, new Vector());
		Invoice leida = da.findInvoice(admin, 5110, f.documentType, 52);
		da.deletePurchaseDocument(admin, 5110, f.documentType, 52);
		assertEquals(1, da.getPendingGuides(admin, 52).size());
		assertEquals(1, rs.listarGuiasRecibidas(admin, 0, 52, null, false, false, true, -1).size());
		f.guideRefs = leida.guideRefs;
		da.savePurchaseInvoice(admin, f, new Vector(), null, new Vector());
		assertEquals(0, da.getPendingGuides(admin, 52).size());
		assertEquals(2, SCon.getAparte(admin, "SELECT SUM(Cantidad) FROM MovimientoStock WHERE IdProducto=203").getInt(0, 0));
	}

	// Registro de Nota de Débito recibida: CORRECCIÓN DE PRECIO (ND-E 802, 3 × 100) no mueve stock ni entra al costo (C201 quedaba en 3 a 100); la de
	// CORRECCIÓN DE CANTIDAD sí entra.
	@Test
	void notaDeDebitoRecibidaPorPrecioNoMueveStock() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, CostoReferencia, ControlStock) VALUES(202, 'C201', 'Cinta metrica 8m', 0, 1)");
		Invoice nd = factura(802, linea(202, 3, 100));
		nd.documentType = DocumentTypes.ELECTRONIC_DEBIT_NOTE;
		nd.modality = Invoice.MODALITY_PRICE;
		da.saveDebitNote(admin, nd, null);
		assertEquals(0, SCon.getAparte(admin, "SELECT COUNT(*) FROM MovimientoStock WHERE IdProducto=202").getInt(0, 0));
		assertEquals(0, SCon.getAparte(admin, "SELECT CostoPromedio FROM Producto WHERE Id=202").getBigDecimal(0, 0).signum());
		nd = factura(803, linea(202, 2, 100));
		nd.documentType = DocumentTypes.ELECTRONIC_DEBIT_NOTE;
		nd.modality = Invoice.MODALITY_QUANTITY;
		da.saveDebitNote(admin, nd, null);
		assertEquals("2 100", stock(202));
	}

	// Listado de Notas de Crédito (de ventas y de compras), Ver Pago: la NC 9201 aplicada por un DESCUENTO/NC de 4.000 (Pago.IdNotaCredito) da ese pago
	// (la lista quedaba vacía).
	@Test
	void notaAplicadaPorDescuentoDaSuPago() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(9201, 61, 9201, 20261216, 4, 11900, 11900)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(9202, 33, 2, 20261216, 4, 149900, 149900)");
		facturacion.ent.Payment p = new facturacion.ent.Payment();
		p.clientId = 4;
		facturacion.ent.Payment nota = new facturacion.ent.Payment();
		nota.amount = new BigDecimal(4000);
		nota.creditNoteId = 9201;
		p.setDiscount(nota);
		facturacion.ent.PaymentAllocation a = new facturacion.ent.PaymentAllocation();
		a.documentId = 9202;
		a.amount = new BigDecimal(4000);
		p.allocations.add(a);
		p.id = cs.savePayment(admin, p);
		assertEquals(java.util.List.of(p.id), cs.getPaymentIds(admin, 9201));
		assertEquals(java.util.List.of(p.id), cs.getPaymentIds(admin, 9202));
	}
}
