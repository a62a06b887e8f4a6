package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.PurchaseOrder;
import reutil.CException;
import reutil.IntString;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// La observación de pago de las órdenes de compra y la de los libros, como las dan sus listados, contra el servidor prendido en puertos
// libres con H2 en una carpeta temporal.
class LibrosOrdenesTest {

	static final String RUT = "55.555.555-5";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; rs = p.rs; admin = p.admin;
	}

	// PurchaseOrderListDialog: la observación de pago se guarda por el id de la orden y vuelve con ella.
	@Test
	void notaDePagoDeLaOrden() throws Exception {
		int oc = DocumentTypes.PURCHASE_ORDER;
		PurchaseOrder o = new PurchaseOrder();
		o.supplierId = 4;
		long n = cs.savePurchaseOrder(admin, o, null, false).number;
		PurchaseOrder leida = cs.getPurchaseOrder(admin, n, oc);
		cs.setPaymentNote(admin, leida.id, leida.revision, "pagar a 30 días");
		assertEquals("pagar a 30 días", cs.getPurchaseOrder(admin, n, oc).paymentNote);
	}

	// Emisión de Orden de Compra grabada con "Precios c/IVA": 5 x 25.000 + 10 x 1.200 llevan su IVA, 115.126 + 21.874 = 137.000, como en la ventana
	// (se grababan como neto: 137.000 + 26.030 en el Listado de Órdenes de Compra).
	@Test
	void ordenConPreciosConIva() throws Exception {
		PurchaseOrder o = new PurchaseOrder();
		o.supplierId = 4;
		o.preciosConIva = 1;
		for (int c : new int[] {5, 10}) {
			facturacion.ent.DocumentLine l = new facturacion.ent.DocumentLine();
			l.productId = c;
			l.quantity = new java.math.BigDecimal(c);
			l.unitPrice = new java.math.BigDecimal(c == 5 ? 25000 : 1200);
			o.lines.add(l);
		}
		long n = cs.savePurchaseOrder(admin, o, null, false).number;
		assertEquals("[115126, 21874, 137000]", "" + SCon.getAparte(admin, "SELECT Neto, IVA, Total FROM Documento WHERE Tipo="
				+ DocumentTypes.PURCHASE_ORDER + " AND Numero=" + n).getFila(0));
	}

	// FormularioOrdenCompra (Listado de Solicitudes de Cotización, Emitir Orden de Compra), Siguiente: el centro de costo por omisión, el 0, se
	// muestra "* no clasificado *" (getCostCenter daba null: NullPointerException y la orden no pasaba del paso 1).
	@Test
	void centroDeCostoPorOmision() throws Exception {
		assertEquals("* no clasificado *", da.getCostCenter(admin, 0).name);
	}

	// PurchaseOrderDialog: guardar de nuevo una orden deja la versión anterior como revisión 0 y la orden pasa a la revisión 1.
	@Test
	void revisionesDeLaOrden() throws Exception {
		int oc = DocumentTypes.PURCHASE_ORDER;
		PurchaseOrder o = new PurchaseOrder();
		o.supplierId = 6;
		o.notes = "primera";
		o.number = o.numero = cs.savePurchaseOrder(admin, o, null, false).number;
		o.notes = "segunda";
		cs.savePurchaseOrder(admin, o, null, true);
		PurchaseOrder ultima = cs.getPurchaseOrderRevision(admin, o.number, oc, 1);
		assertEquals("segunda", ultima.notes);
		assertEquals(1, ultima.lastRevision);
		PurchaseOrder anterior = cs.getPurchaseOrderRevision(admin, o.number, oc, 0);
		assertEquals("primera", anterior.notes);
		assertEquals(1, anterior.lastRevision);
		assertNull(cs.getPurchaseOrderRevision(admin, o.number, oc, 2));
	}

	// OrdenCompraDialog, "otra Orden de Compra (hacer nueva)": la orden tomada de otra se guarda (sin modificar) con el número siguiente y la
	// tomada queda como estaba (se guardaba sobre ella).
	@Test
	void ordenNuevaTomadaDeOtra() throws Exception {
		PurchaseOrder o = new PurchaseOrder();
		o.supplierId = 7;
		o.notes = "primera";
		long n = cs.guardarOrdenCompra(admin, o, new Vector(), false).number;
		o = cs.obtenerOrdenCompra(admin, n, DocumentTypes.ORDEN_COMPRA);
		o.notes = "tomada de la primera";
		assertNotEquals(n, cs.guardarOrdenCompra(admin, o, new Vector(), false).number);
		assertEquals("primera", cs.getPurchaseOrder(admin, n, DocumentTypes.ORDEN_COMPRA).notes);
	}

	// OrdenCompraDialog, "otra Orden de Compra (para modificar)": vuelve con lo dado en el paso 2 (contacto, condiciones de entrega y de pago,
	// cotización, fecha y lugar de entrega).
	@Test
	void ordenVuelveConLosDatosDelPaso2() throws Exception {
		PurchaseOrder o = new PurchaseOrder();
		o.supplierId = 8;
		o.datosContacto.contact = "Sr. Rojas";
		o.condicionEntrega = "Puesto en obra";
		o.condicionPago = "CONTADO";
		o.cotizacion = "COT-77";
		o.fechaEntrega = new reutil.Fecha(20261220);
		o.lugarEntrega = "Obra Labranza";
		PurchaseOrder l = cs.obtenerOrdenCompra(admin, cs.guardarOrdenCompra(admin, o, new Vector(), false).number, DocumentTypes.ORDEN_COMPRA);
		assertEquals("Sr. Rojas|Puesto en obra|CONTADO|COT-77|20-12-2026|Obra Labranza",
				l.datosContacto.contact + "|" + l.condicionEntrega + "|" + l.condicionPago + "|" + l.cotizacion + "|" + l.fechaEntrega + "|" + l.lugarEntrega);
	}

	// Registro de Factura recibida contra una orden (3 de sus 5): la factura queda relacionada con la orden (Traspaso Pagos de Orden de Compra
	// la ofrece) y la orden vuelve con lo que falta recibir de cada línea, que la siguiente factura toma (se cargaba entera otra vez); lo mismo
	// con la Factura-de-Compra emitida que recibe el resto.
	@Test
	void recepcionParcialDeLaOrden() throws Exception {
		int oc = DocumentTypes.PURCHASE_ORDER;
		PurchaseOrder o = new PurchaseOrder();
		o.supplierId = 9;
		o.addLine(linea(5));
		long n = cs.guardarOrdenCompra(admin, o, new Vector(), false).number;
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.ELECTRONIC_INVOICE;
		f.number = 5001;
		f.supplierId = 9;
		f.lines.add(linea(3));
		da.savePurchaseInvoice(admin, f, new Vector(), new Vector(), new Vector(java.util.List.of(cs.getPurchaseOrder(admin, n, oc).toReference())));
		assertEquals(2, ((facturacion.ent.DocumentLine) cs.getPurchaseOrder(admin, n, oc).lines.get(0)).pendingQuantity.intValue());
		assertEquals(1, cs.findOrderInvoices(admin, n, oc).size());
		// el resto, en una Factura-de-Compra emitida contra la orden (PurchaseInvoiceDialog3 da su número y tipo; se guardaba sin ella)
		f = new Invoice();
		f.documentType = DocumentTypes.FACTURA_COMPRA;
		f.supplierId = 9;
		f.lines.add(linea(2));
		da.savePurchaseInvoice(admin, f, new Vector(), new Vector(), n, oc);
		assertEquals(0, ((facturacion.ent.DocumentLine) cs.getPurchaseOrder(admin, n, oc).lines.get(0)).pendingQuantity.intValue());
	}

	static facturacion.ent.DocumentLine linea(int cantidad) {
		facturacion.ent.DocumentLine l = new facturacion.ent.DocumentLine();
		l.productId = 71;
		l.quantity = new java.math.BigDecimal(cantidad);
		l.unitPrice = new java.math.BigDecimal(25000);
		return l;
	}

	// QuotationDialog: lo mismo con las cotizaciones; la cotización leída dice cuántas revisiones tiene.
	@Test
	void revisionesDeLaCotizacion() throws Exception {
		facturacion.ent.Quote q = new facturacion.ent.Quote();
		q.clientId = 1;
		q.initSections(0, 0, 0, 0);
		q.number = da.saveQuote(admin, q, false).number;
		q.clientId = 2;
		da.saveQuote(admin, q, false);
		assertEquals(1, da.getQuote(admin, q.number, DocumentTypes.QUOTATION).revisionCount);
		assertEquals(2, da.getQuotationRevision(admin, q.number, DocumentTypes.QUOTATION, 1).clientId);
		assertEquals(1, da.getQuotationRevision(admin, q.number, DocumentTypes.QUOTATION, 0).clientId);
	}

	// OrdenCompraDialog: la orden guardada se aprueba sola sólo si el usuario tiene el permiso de aprobar (1157).
	@Test
	void ordenAprobadaConPermiso() throws Exception {
		int oc = DocumentTypes.PURCHASE_ORDER;
		PurchaseOrder o = new PurchaseOrder();
		o.supplierId = 5;
		int n = cs.savePurchaseOrder(admin, o, null, false).number;
		assertFalse(cs.intentarAprobar(admin, n, oc));
		assertEquals(0, cs.getPurchaseOrder(admin, n, oc).approved);
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 1157)");
		assertTrue(cs.intentarAprobar(admin, n, oc));
		assertEquals(1, cs.getPurchaseOrder(admin, n, oc).approved);
	}

	// BookListDialog: la observación dada a los libros elegidos se lista en su columna 4, sólo en ellos.
	@Test
	void observacionDeLibros() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Libro(Id, Tipo, Desde, Hasta) VALUES(1, 2, 20260401, 20260430)");
		SCon.ejecutarAparte(admin, "INSERT INTO Libro(Id, Tipo, Desde, Hasta) VALUES(2, 2, 20260501, 20260531)");
		Vector ids = new Vector();
		ids.add(new IntString(2, "C"));
		da.updateBookObservations(admin, ids, "rectificado");
		Informe libros = rs.listBooks(admin, 0, false, 2026, true, false);
		assertEquals(2, libros.size());
		assertEquals("", libros.get(0, 4));
		assertEquals("rectificado", libros.get(1, 4));
	}

	// DeletedDocumentsDialog: un documento nulo se lista con su id, se ve con sus líneas y se elimina definitivamente; uno vigente no.
	@Test
	void documentoNuloVistoYEliminado() throws Exception {
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.INVOICE;
		facturacion.ent.DocumentLine l = new facturacion.ent.DocumentLine();
		l.quantity = java.math.BigDecimal.ONE;
		l.unitPrice = java.math.BigDecimal.TEN;
		f.lines.add(l);
		int n = da.saveInvoice(admin, f).number;
		f.lines.clear();
		SCon.ejecutarAparte(admin, "UPDATE Documento SET Nula=1 WHERE Numero=" + n + " AND Tipo=" + DocumentTypes.INVOICE);
		int vigente = da.saveInvoice(admin, f).number;
		Informe nulos = rs.listDeletedDocuments(admin, 0, -1, -1, null, null, n, null, null, true, false);
		assertEquals(1, nulos.size());
		int id = nulos.getExtraInt(0, "id");
		assertEquals(1, da.getVoidedDocument(admin, id).lines.size());
		Vector ids = new Vector();
		ids.add(id);
		ids.add(da.findInvoice(admin, vigente, DocumentTypes.INVOICE).id);
		assertThrows(CException.class, () -> da.deleteDocuments(admin, ids));
		assertNull(da.getVoidedDocument(admin, id));
		assertNotNull(da.findInvoice(admin, vigente, DocumentTypes.INVOICE));
	}

	// QuoteRequestDialog: la solicitud de cotización se guarda con su total calculado, se encuentra, se renumera, se anula y se elimina.
	@Test
	void solicitudDeCotizacion() throws Exception {
		facturacion.ent.Quotation q = new facturacion.ent.Quotation();
		facturacion.ent.QuotationDetail d = new facturacion.ent.QuotationDetail();
		d.quantity = new java.math.BigDecimal("2");
		d.unitPrice = new java.math.BigDecimal("50");
		q.addDetail(d);
		q.notes = "urgente";
		int n = cs.saveQuotation(admin, q);
		facturacion.ent.Quotation leida = cs.findQuotation(admin, n);
		assertEquals("urgente", leida.notes);
		assertEquals(1, leida.lines.size());
		assertEquals(119, leida.totals.total.intValue());
		cs.renumberQuotation(admin, n + 10, n);
		assertNull(cs.findQuotation(admin, n));
		assertThrows(CException.class, () -> cs.annulQuotation(admin, n + 10));
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 5700)");
		cs.annulQuotation(admin, n + 10);
		assertEquals(1, cs.findQuotation(admin, n + 10).status);
		cs.deleteQuotation(admin, n + 10);
		assertNull(cs.findQuotation(admin, n + 10));
	}
}
