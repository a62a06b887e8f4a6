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
import facturacion.ent.DocumentLine;
import facturacion.ent.Detalle;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import facturacion.ent.GuideLine;
import facturacion.ent.GuideRecord;
import facturacion.ent.PurchaseReason;
import facturacion.ent.Quote;
import facturacion.ent.ReceptionGuide;
import facturacion.ent.SaveResult2;
import facturacion.ent.SolicitudCotizacion;
import facturacion.ent.Supplier2;
import reutil.CException;
import reutil.SCon;
import reutil.Usuario;

// Proveedores, motivos de compra, cotizaciones, guías internas y solicitudes de cotización como los usan sus ventanas, contra el servidor prendido en puertos libres con H2 en una
// carpeta temporal.
class ComprasCotizacionesTest {

	static final String RUT = "44.444.444-4";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; rs = p.rs; admin = p.admin;
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 1102)");
	}

	// SupplierDialog: un proveedor nuevo del listado de facturadores electrónicos recibe por mercado electrónico en su e-mail de
	// intercambio; se encuentra por RUT, su RUT no se repite y, con una compra, no se elimina.
	@Test
	void proveedorGrabadoEncontradoYProtegido() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO FacturadorElectronico(Rut, Email) VALUES(76543210, 'dte@acme.cl')");
		Supplier2 p = new Supplier2();
		p.rut = "76.543.210-3";
		p.name = "Acme Ltda.";
		p.countryId = 1;
		p.chequeName = "Juan Acme";
		SaveResult2 r = da.createSupplier(admin, p);
		assertEquals(1, r.electronicType);
		assertEquals("dte@acme.cl", r.xmlEmail);
		Supplier2 leido = da.findSupplierByRut(admin, "76543210-3");
		assertEquals(r.id, leido.id);
		assertEquals("Juan Acme", leido.chequeName);
		assertTrue(nombres(cs.findSuppliers(admin, DocumentTypes.ACTIVE)).contains("Acme Ltda."));
		p.id = 0;
		assertThrows(CException.class, () -> da.createSupplier(admin, p));
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(1, 30, 5, 20261201, " + r.id + ")");
		assertThrows(CException.class, () -> da.deleteSupplier(admin, r.id));
		da.setSuppliersActive(admin, new Vector<Object>(java.util.List.of(r.id)), 0);
		assertFalse(nombres(cs.findSuppliers(admin, DocumentTypes.ACTIVE)).contains("Acme Ltda."));
		assertTrue(nombres(cs.findSuppliers(admin, DocumentTypes.INACTIVE)).contains("Acme Ltda."));
	}

	// PurchaseMotiveDialog: un solo motivo de compra por defecto; la lista según vigencia.
	@Test
	void motivoDeCompraPorDefectoYVigentes() throws Exception {
		PurchaseReason a = new PurchaseReason();
		a.name = "Reposición";
		a.isDefault = 1;
		a.id = da.insertPurchaseReason(admin, a);
		PurchaseReason b = new PurchaseReason();
		b.name = "Obsoleto";
		b.inactive = 1;
		b.isDefault = 1;
		da.insertPurchaseReason(admin, b);
		assertEquals(0, da.findPurchaseReason(admin, a.id).isDefault);
		Vector vigentes = da.findReasons(admin, DocumentTypes.ACTIVE);
		assertEquals(1, vigentes.size());
		assertEquals("Reposición", ((PurchaseReason) vigentes.get(0)).name);
	}

	// QuotationDialog y QuotationListDialog: la cotización leída trae su tipo como documentId, sus marcas y su estado; con ellos se elimina.
	@Test
	void cotizacionMarcadaYEliminada() throws Exception {
		int numero = (int) da.saveQuote(admin, cotizacion(), false).number;
		da.setFrozenOk(admin, numero, 1);
		da.updateDocumentStatus(admin, numero, DocumentTypes.QUOTATION, Quote.REJECTED);
		Quote leida = da.getQuote(admin, numero, DocumentTypes.QUOTATION);
		assertEquals(1, leida.frozenOk);
		assertEquals(0, leida.freshOk);
		assertEquals(Quote.REJECTED, leida.status);
		da.changeStatus(admin, new Vector<Object>(java.util.List.of(new facturacion.ent.CreditNote(numero, DocumentTypes.QUOTE))), Quote.INVOICED);
		assertEquals(Quote.INVOICED, da.getQuote(admin, numero, DocumentTypes.QUOTATION).status);
		da.deleteDocument(admin, leida.number, leida.documentId);
		assertNull(da.getQuote(admin, numero, DocumentTypes.QUOTATION));
	}

	// Consulta de Cotización > Facturar (InvoiceDialog3, "Queda facturada?"): la factura grabada deja la cotización en estado Facturada, el que muestra su ventana.
	@Test
	void cotizacionFacturadaQuedaFacturada() throws Exception {
		int numero = (int) da.saveQuote(admin, cotizacion(), false).number;
		facturacion.ent.Invoice f = new facturacion.ent.Invoice();
		f.documentType = DocumentTypes.FACTURA;
		f.lines.add(linea());
		facturacion.ent.CreditNote ref = new facturacion.ent.CreditNote(numero, DocumentTypes.QUOTATION);
		ref.state = 1;
		f.references.add(ref);
		da.saveInvoice(admin, f);
		assertEquals(Quote.INVOICED, da.getQuote(admin, numero, DocumentTypes.QUOTATION).status);
	}

	// InternalGuideDialog: las guías internas se numeran seguidas; la cotización que nombra una la sigue al cambiar su número.
	@Test
	void guiaInternaNumeradaYDeSuCotizacion() throws Exception {
		GuideRecord g = new GuideRecord();
		g.clientId = 1;
		g.workDetail = "Reparación";
		int n = cs.insertInternalGuide(admin, g);
		assertEquals(n + 1, cs.insertInternalGuide(admin, g));
		int cotizacion = (int) da.saveQuote(admin, cotizacion(), false).number;
		da.setInternalGuide(admin, cotizacion, n);
		assertThrows(CException.class, () -> cs.changeInternalGuideNumber(admin, n, n + 1));
		cs.changeInternalGuideNumber(admin, n, n + 50);
		assertEquals(cotizacion, cs.getQuotationNumber(admin, n + 50));
		assertEquals("Reparación", cs.findInternalGuide(admin, n + 50).workDetail);
		assertEquals(-1, cs.getQuotationNumber(admin, n));
	}

	// ConsultaSolicitudCotizacion: la solicitud grabada se lee con sus líneas; su número no se repite, aunque sea de otro proveedor.
	@Test
	void solicitudDeCotizacionGrabadaYRenumerada() throws Exception {
		SolicitudCotizacion s = new SolicitudCotizacion();
		s.numero = 500;
		s.proveedor = 7;
		s.lines.add(linea());
		cs.saveQuoteRequest(admin, s);
		assertEquals(1, cs.getQuoteRequest(admin, s.numero).lines.size());
		SolicitudCotizacion otra = new SolicitudCotizacion();
		otra.numero = 501;
		otra.proveedor = 8;
		otra.lines.add(linea());
		cs.saveQuoteRequest(admin, otra);
		assertThrows(CException.class, () -> cs.changeQuoteRequestNumber(admin, s.numero, otra.numero));
		cs.deleteQuoteRequest(admin, otra.numero);
		cs.changeQuoteRequestNumber(admin, s.numero, otra.numero);
		assertEquals(7, cs.getQuoteRequest(admin, otra.numero).proveedor);
	}

	// ReceivingGuideDialog y ListadoGuiasRecepcion: los kilos de la línea, los del producto, suman los de la guía; una línea agregada a la guía guardada; lo despachado de una línea no pasa de lo que queda, ni su cantidad baja de
	// ello; al borrar una línea las siguientes suben; anulada no se cambia.
	@Test
	void guiaDeRecepcionConLineasYDespachos() throws Exception {
		int tipo = DocumentTypes.GUEST_RECEPTION_GUIDE;
		ReceptionGuide g = new ReceptionGuide();
		g.number = 10;
		g.type = tipo;
		g.clientId = 1;
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, Kilos) VALUES(3, 'R3', 'Sábana', 1.5)");
		GuideLine l = new GuideLine();
		l.productId = 3;
		l.quantity = new BigDecimal("5");
		l.unitKilos = cs.getProduct(admin, 3).unitKilos;
		g.addDetail(l);
		assertEquals(0, new BigDecimal("7.5").compareTo(g.totalKilos));
		da.insertReceptionGuide(admin, g);
		assertThrows(CException.class, () -> da.insertReceptionGuide(admin, g));
		da.addReceptionGuideDetail(admin, 10, tipo, 4, new BigDecimal("2"));
		Detalle d = new Detalle();
		d.receptionNumber = 10;
		d.receptionType = tipo;
		d.receptionLine = 2;
		d.documentNumber = 1;
		d.documentType = DocumentTypes.DISPATCH_GUIDE;
		d.documentLine = 1;
		d.quantity = new BigDecimal("3");
		assertThrows(CException.class, () -> da.assignDispatchDetail(admin, d));
		d.quantity = new BigDecimal("1.5");
		da.assignDispatchDetail(admin, d);
		assertThrows(CException.class, () -> da.updateReceptionGuideQuantity(admin, 10, tipo, 2, BigDecimal.ONE));
		da.deleteReceptionGuideDetail(admin, 10, tipo, 1);
		GuideLine queda = (GuideLine) da.getReceptionGuide(admin, 10, tipo).lines.get(0);
		assertEquals(4, queda.productId);
		assertEquals(4, queda.itemId); // el listado busca su código y nombre por itemId
		assertEquals(0, new BigDecimal("0.5").compareTo(queda.stockQuantity));
		reutil.Informe lista = rs.listReceptionGuides(admin, 0, 1, null, -1, true, false, true, false, false, false);
		assertEquals(1, lista.size());
		assertEquals(0, new BigDecimal("0.5").compareTo(new BigDecimal("" + lista.get(0, lista.getNCol("Saldo")))));
		da.voidReceptionGuide(admin, 10, tipo);
		assertEquals(0, rs.listReceptionGuides(admin, 0, 1, null, -1, true, false, false, false, false, false).size());
		assertThrows(CException.class, () -> da.setReceptionGuideWorked(admin, 10, tipo, 1));
	}

	// ConsultaGuiaDespacho: la guía recibida de un proveedor se encuentra por número, tipo y proveedor, con su marca de facturada y sus
	// documentos relacionados; eliminada, ya no está.
	@Test
	void guiaRecibidaMarcadaRelacionadaYEliminada() throws Exception {
		DispatchGuide g = new DispatchGuide();
		g.number = 321;
		g.tipo = DocumentTypes.DISPATCH_GUIDE;
		g.proveedor = 9;
		g.lines.add(linea());
		da.saveGuia(admin, g);
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(7777, 1, 30, 99, 20261201, 9)");
		da.setFacturada(admin, 321, g.tipo, 9, 1);
		da.addRelated(admin, 321, g.tipo, 9, 7777);
		facturacion.ent.GuiaConsulta c = da.findGuia(admin, 321, g.tipo, 9);
		assertEquals(9, c.guiaDespacho.proveedor);
		assertEquals(1, c.guiaDespacho.facturada);
		assertEquals(1, c.relacionadas.size());
		assertNull(da.findGuia(admin, 321, g.tipo, 8));
		da.deleteGuia(admin, 321, g.tipo, 9);
		assertNull(da.findGuia(admin, 321, g.tipo, 9));
	}

	// Registro de Factura recibida después de una Guía de Despacho recibida (DispatchNoteDialog) del proveedor: sus datos llegan con la guía por
	// facturar (la ventana muestra la pestaña de guías, que saltaba), y la guía con el precio neto y bruto de sus líneas, que Cargar Detalles toma.
	// La factura que la toma con "Queda facturada?" la deja facturada (ya no por facturar) y no mueve otra vez el stock que movió la guía (quedaba en 2); vuelta a
	// registrar (leída con su guía, eliminada y guardada de nuevo), también (la guía volvía a quedar por facturar y el stock en 2).
	@Test
	void guiaRecibidaPorFacturarEnLaFacturaRecibida() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(41, 'Biobio SpA', '77.333.444-7')");
		DispatchGuide g = new DispatchGuide();
		g.number = 8011;
		g.documentType = DocumentTypes.ELECTRONIC_DISPATCH_GUIDE;
		g.supplierId = 41;
		g.lines.add(linea());
		((DocumentLine) g.lines.get(0)).productId = 91;
		da.saveDocument(admin, g, null, new Vector());
		assertEquals(1, da.loadSupplierData(admin, 41, DocumentTypes.ELECTRONIC_INVOICE).pendingGuides.size());
		DispatchGuide leida = da.loadGuide(admin, 8011, g.documentType).guide;
		DocumentLine l = (DocumentLine) leida.lines.get(0);
		assertEquals("1000|1190", l.netPrice.intValue() + "|" + l.grossPrice.intValue());
		facturacion.ent.Invoice f = new facturacion.ent.Invoice();
		f.documentType = DocumentTypes.ELECTRONIC_INVOICE;
		f.number = 5102;
		f.supplierId = 41;
		f.lines.add(l);
		f.addGuideRef(leida.toReference());
		((facturacion.ent.GuideRef) f.guideRefs.get(0)).invoiced = 1; // "Queda facturada?"
		da.savePurchaseInvoice(admin, f, new Vector(), null, new Vector());
		assertEquals(0, da.getPendingGuides(admin, 41).size());
		facturacion.ent.Invoice o = da.findInvoice(admin, 5102, f.documentType, 41);
		da.deletePurchaseDocument(admin, 5102, f.documentType, 41);
		f.guideRefs = o.guideRefs;
		f.lines = o.lines;
		da.savePurchaseInvoice(admin, f, new Vector(), null, new Vector());
		assertEquals(0, da.getPendingGuides(admin, 41).size());
		assertEquals(1, SCon.getAparte(admin, "SELECT SUM(Cantidad) FROM MovimientoStock WHERE IdProducto=91").getInt(0, 0));
	}

	// GuiaDespachoListDialog / DispatchGuideListDialog: guías asignadas a una factura quedan relacionadas con ella y, si se pide, facturadas;
	// desasignadas, no. ListadoDocumentosVendedorDialog: el vendedor de los documentos elegidos se corrige.
	@Test
	void guiasAsignadasAFacturaYVendedorCorregido() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha) VALUES(8801, 50, 4001, 20261201)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha) VALUES(8802, 33, 4002, 20261201)");
		Vector<Object> guias = new Vector<Object>(java.util.List.of(new facturacion.ent.CreditNote(4001L, 50)));
		da.assignGuidesToInvoice(admin, guias, 8802, true);
		assertEquals(1, da.findRelatedDocuments(admin, 8801).size());
		assertEquals(1, SCon.getAparte(admin, "SELECT Facturada FROM Documento WHERE Id=8801").getInt(0, 0));
		da.unassignGuidesFromInvoice(admin, guias, 8802, false);
		assertEquals(0, da.findRelatedDocuments(admin, 8801).size());
		da.reassignSeller(admin, guias, 12);
		assertEquals(12, SCon.getAparte(admin, "SELECT IdVendedor FROM Documento WHERE Id=8801").getInt(0, 0));
	}

	// NoteDetailDialog: la nota de venta se lee anulada, con sus documentos relacionados y el tipo de cada uno.
	@Test
	void notaDeVentaConSusDocumentos() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, Nula) VALUES(8901, " + DocumentTypes.SALES_NOTE + ", 5001, 20261201, 1)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha) VALUES(8902, 33, 5002, 20261202)",
				"INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(8901, 8902)");
		facturacion.ent.SaleNoteRecord r = da.findSaleNote(admin, 5001, DocumentTypes.SALES_NOTE);
		assertEquals(1, r.nota.anulada);
		assertEquals(33, r.documentos.getExtraInt(0, "tipoDoc"));
		assertNull(da.findSaleNote(admin, 5003, DocumentTypes.SALES_NOTE));
	}

	// PurchaseOrderDialog: los documentos de despacho de una orden de compra se agregan y quitan de ella.
	@Test
	void documentosDeDespachoDeOrdenDeCompra() throws Exception {
		int oc = DocumentTypes.PURCHASE_ORDER;
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(9001, 1, " + oc + ", 6001, 20261201, 5)",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(9002, 1, 50, 6002, 20261203, 5)");
		cs.addDespatchDocument(admin, 6001, oc, 9002);
		Vector docs = cs.getDespatchDocuments(admin, 6001, oc);
		assertEquals(6002, ((facturacion.ent.CreditNote) docs.get(0)).number);
		cs.removeDespatchDocument(admin, 6001, oc, 9002);
		assertEquals(0, cs.getDespatchDocuments(admin, 6001, oc).size());
	}

	// ProveedorImportDialog: un proveedor nuevo toma su comuna y condición de pago por nombre; uno ya registrado cambia sólo lo que se pide.
	@Test
	void proveedoresImportados() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Comuna(Id, Nombre) VALUES(77, 'Ñuñoa')", "INSERT INTO CondicionPago(Id, Descripcion) VALUES(78, '30 días')");
		facturacion.ent.Proveedor p = new facturacion.ent.Proveedor();
		p.rut = "11111111-1";
		p.name = "Importado";
		p.commune = "ñuñoa";
		p.condPago = "30 DÍAS";
		cs.importarProveedores(admin, new Vector<Object>(java.util.List.of(p)), false, false);
		Supplier2 leido = da.findSupplierByRut(admin, "11.111.111-1");
		assertEquals(77, leido.communeId);
		assertEquals(78, leido.paymentConditionId);
		p.name = "Otro nombre";
		p.condPago = "";
		cs.importarProveedores(admin, new Vector<Object>(java.util.List.of(p)), false, true);
		leido = da.getSupplierRecord(admin, leido.id);
		assertEquals("Importado", leido.name);
		assertEquals(0, leido.paymentConditionId);
	}

	// ReceivedDteCheckDialog: de los DTE del registro del SII, los registrados a mano como compra de su proveedor quedan marcados.
	@Test
	void dteRecibidosRegistradosAMano() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(9101, 'Emisor', '22.222.222-2')",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(9102, 1, 33, 7001, 20261201, 9101)");
		facturacion.ent.ReceivedDte a = new facturacion.ent.ReceivedDte(), b = new facturacion.ent.ReceivedDte();
		a.rut = b.rut = "22222222-2";
		a.docType = b.docType = 33;
		a.folio = 7001;
		b.folio = 7002;
		Vector r = da.checkReceivedDtes(admin, new Vector<facturacion.ent.ReceivedDte>(java.util.List.of(a, b)));
		assertTrue(((facturacion.ent.ReceivedDte) r.get(0)).registered);
		assertFalse(((facturacion.ent.ReceivedDte) r.get(1)).registered);
	}

	// DocumentEditDialog: un documento de compra registrado por sus montos; corregido, conserva lo pagado; su número no se repite.
	@Test
	void documentoDeCompraPorSusMontos() throws Exception {
		facturacion.ent.Invoice d = new facturacion.ent.Invoice();
		d.number = 8101;
		d.documentType = 30;
		d.supplierId = 31;
		d.issueDate = new reutil.Fecha(20261205);
		d.bookData = new facturacion.ent.PurchaseRecord();
		d.bookData.netAmount = new BigDecimal("1000");
		d.bookData.vatAmount = new BigDecimal("190");
		d.bookData.totalAmount = new BigDecimal("1190");
		d.id = da.insertDocument(admin, d);
		SCon.ejecutarAparte(admin, "UPDATE Documento SET Saldo=Saldo-190 WHERE Id=" + d.id);
		d.bookData.totalAmount = new BigDecimal("2380");
		da.updateDocument(admin, d);
		assertEquals(2380, da.getFactura(admin, d.id).totals.total.intValue());
		assertEquals(2190, SCon.getAparte(admin, "SELECT Saldo FROM Documento WHERE Id=" + d.id).getInt(0, 0));
		assertThrows(CException.class, () -> da.insertDocument(admin, d));
	}

	// Registro de Factura recibida (PurchaseInvoiceDialog2) y Registro de Invoice (RegistroFactura, la N° 1 del proveedor) guardan lo escrito en
	// Observaciones y la Consulta de Factura de Compra lo muestra.
	@Test
	void laConsultaDeFacturaDeCompraMuestraSusObservaciones() throws Exception {
		facturacion.ent.Invoice f = new facturacion.ent.Invoice();
		f.documentType = 33;
		f.number = 8102;
		f.supplierId = 32;
		f.date = new reutil.Fecha(20261215);
		f.lines.add(linea());
		f.observations = "Compra de prueba";
		da.savePurchaseInvoice(admin, f, new Vector(), new Vector(), new Vector());
		f.documentType = DocumentTypes.INVOICE;
		f.number = 0;
		f.referenceNumber = "INV-7701";
		f.observations = "Invoice importada palas";
		da.saveInvoice(admin, f, new Vector(), new Vector(), new Vector());
		facturacion.app.AppContext.Session = admin;
		facturacion.app.AppContext.DataAccess = da;
		facturacion.app.AppContext.CatalogService = cs;
		String[] texto = new String[2];
		java.awt.EventQueue.invokeAndWait(() -> {
			try {
				facturacion.cliente.InvoiceDetailDialog2 d = new facturacion.cliente.InvoiceDetailDialog2(null, false, 8102, 33, 32);
				texto[0] = ((javax.swing.JTextArea) Prueba.campo(d, "notesArea")).getText();
				d.dispose();
				d = new facturacion.cliente.InvoiceDetailDialog2(null, false, 1, DocumentTypes.INVOICE, 32);
				texto[1] = ((javax.swing.JTextArea) Prueba.campo(d, "notesArea")).getText();
				d.dispose();
			} catch (Exception e) { throw new RuntimeException(e); }
		});
		assertEquals("Compra de prueba", texto[0]);
		assertEquals("Invoice importada palas", texto[1]);
	}

	// Registro de Factura recibida (PurchaseInvoiceDialog2), Motivo de Compra "...": el motivo elegido queda a la vista.
	@Test
	void motivoDeCompraElegidoEnLaFacturaRecibida() throws Exception {
		PurchaseReason m = new PurchaseReason();
		m.name = "Proyecto cliente";
		da.insertPurchaseReason(admin, m);
		facturacion.ent.DocumentTypes.currentBranch = new facturacion.ent.Branch(); // como la deja Programa
		facturacion.app.AppContext.Session = admin;
		facturacion.app.AppContext.DataAccess = da;
		facturacion.app.AppContext.CatalogService = cs;
		try {
			java.awt.EventQueue.invokeLater(() -> new facturacion.cliente.PurchaseInvoiceDialog2((javax.swing.JFrame) null, false));
			java.awt.Window factura = PagosTest.ventana(facturacion.cliente.PurchaseInvoiceDialog2.class);
			java.awt.EventQueue.invokeLater(((javax.swing.AbstractButton) Prueba.campo(factura, "motiveButton"))::doClick);
			java.awt.Window motivos = PagosTest.ventana(facturacion.cliente.PurchaseReasonDialog.class);
			Object elegido = ((javax.swing.JTable) Prueba.campo(motivos, "reasonTable")).getValueAt(0, 0);
			PagosTest.elegir(motivos, "reasonTable", "selectButton");
			assertEquals(elegido, ((javax.swing.JTextField) Prueba.campo(factura, "motiveField")).getText());
		} finally {
			java.awt.EventQueue.invokeAndWait(() -> { for (java.awt.Window w : java.awt.Window.getWindows()) w.dispose(); });
		}
	}

	static java.util.List<Object> nombres(reutil.Informe inf) {
		java.util.List<Object> v = new java.util.ArrayList<Object>();
		for (int i = 0; i < inf.size(); i++) v.add(inf.get(i, 1));
		return v;
	}

	static DocumentLine linea() {
		DocumentLine l = new DocumentLine();
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal("1000");
		return l;
	}

	// Una cotización de una línea (la primera sección no lleva líneas: Quote.getLines).
	static Quote cotizacion() {
		Quote q = new Quote();
		q.initSections(0, 0, 0, 0);
		((facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) q.sections.get(1)).tables.get(0)).lines.add(linea());
		return q;
	}
}
