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
import facturacion.ent.DetailKey;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.ItemRef;
import facturacion.ent.Order;
import reutil.CException;
import reutil.SCon;
import reutil.Usuario;

// Órdenes de despacho, relaciones entre líneas (los informes "versus"), direcciones de documentos y libro de compras, contra el servidor
// prendido en puertos libres con H2 en una carpeta temporal.
class Despachos4Test {

	static final String RUT = "55.555.555-5";
	static final int GUIA = DocumentTypes.DISPATCH_GUIDE, FACTURA = DocumentTypes.ELECTRONIC_INVOICE;
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; rs = p.rs; admin = p.admin;
		SCon.ejecutarAparte(admin, "MERGE INTO Cliente(Id, Nombre) VALUES(1, 'Juan Pérez')", "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(50, 'P50', 'Perno')");
	}

	// Un documento del cliente 1 con una línea de 5 pernos; devuelve su número.
	static int documento(int tipo, int cliente) throws Exception {
		Invoice d = new Invoice();
		d.documentType = tipo;
		d.clientId = cliente;
		DocumentLine l = new DocumentLine();
		l.productId = 50;
		l.quantity = new BigDecimal(5);
		l.unitPrice = new BigDecimal(100);
		d.lines.add(l);
		return da.saveInvoice(admin, d).number;
	}

	static int guiasPendientes(int cliente) throws Exception {
		return rs.queryDispatchDetails(admin, 0, cliente, null, -1, -1, -1, "", true, -1, 0, true, -1, -1, -1, true).size();
	}

	// DispatchVersusBillingDialog: la línea de guía relacionada con la de una factura (la clave que da DetailSelectDialog) deja de estar
	// pendiente en el informe; no se relaciona dos veces, su cantidad cambia y, quitada la relación, vuelve a estar pendiente.
	@Test
	void lineaDeGuiaRelacionadaConFactura() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre) VALUES(2, 'Ana Soto')");
		int guia = documento(GUIA, 2), factura = documento(FACTURA, 2);
		assertEquals(1, guiasPendientes(2));
		DetailKey deGuia = new DetailKey(guia, GUIA, 1), deFactura = ((DocumentLine) da.getSaleDocument(admin, factura, FACTURA).lines.get(0)).getKey();
		da.addRelation(admin, deGuia, deFactura, new BigDecimal(5));
		assertEquals(0, guiasPendientes(2));
		assertThrows(CException.class, () -> da.addRelation(admin, deGuia, deFactura, BigDecimal.ONE));
		da.updateRelationQuantity(admin, deGuia, new DetailKey(factura, FACTURA, 1), new BigDecimal(3));
		ItemRef r = new ItemRef();
		r.guideNo = guia; r.guideType = GUIA; r.guideLineNo = 1; r.relatedNo = factura; r.relatedType = FACTURA; r.relatedLineNo = 1;
		Vector v = new Vector();
		v.add(r);
		da.removeRelations(admin, v);
		assertEquals(1, guiasPendientes(2));
	}

	// El menú "marcar a la fuerza como ya vendido": la línea marcada deja de estar pendiente hasta que se deshace la marca.
	@Test
	void lineaMarcadaALaFuerzaComoVendida() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre) VALUES(3, 'Luis Díaz')");
		Vector v = new Vector();
		v.add(new DetailKey(documento(GUIA, 3), GUIA, 1));
		da.forceSold(admin, v);
		assertEquals(0, guiasPendientes(3));
		da.undoForceSold(admin, v);
		assertEquals(1, guiasPendientes(3));
	}

	// DispatchOrderDialog: la orden creada se numera y se encuentra con su cliente, sus líneas y quién la registró, y DispatchOrderListDialog
	// la lista con su número en la columna 2; guardada de nuevo
	// cambia sus datos, y relacionada con una guía la lista entre sus documentos hasta que se quita.
	@Test
	void ordenDeDespachoCreadaGuardadaYRelacionada() throws Exception {
		Order o = new Order();
		o.clientId = 1;
		o.dispatchTo = "Bodega central";
		DocumentLine l = new DocumentLine();
		l.productId = 50;
		l.quantity = new BigDecimal(4);
		o.lines.add(l);
		int n = cs.create(admin, o);
		Order leida = cs.findOrder(admin, n);
		assertEquals(1, leida.clientId);
		assertEquals("ADMIN", leida.userName);
		assertEquals(0, new BigDecimal(4).compareTo(((DocumentLine) leida.lines.get(0)).quantity));
		reutil.Informe lista = rs.queryOrders(admin, 0, "ADMIN", 1, null, -1, -1);
		assertEquals(n, lista.getInt(lista.size() - 1, 2));
		leida.observations = "Llamar antes";
		cs.save(admin, leida);
		assertEquals("Llamar antes", cs.findOrder(admin, n).observations);
		int idGuia = da.findDocumentId(admin, documento(GUIA, 1), 0, GUIA);
		cs.linkDispatchOrder(admin, n, idGuia);
		assertEquals(idGuia, cs.loadRelated(admin, leida.documentId).getExtra(0, "idDoc"));
		cs.removeRelated(admin, n, idGuia);
		assertEquals(0, cs.loadRelated(admin, leida.documentId).size());
	}

	// Anular una orden de despacho pide el permiso 633 (o 634 el mismo día); anulada, se elimina y ya no se encuentra.
	@Test
	void ordenDeDespachoAnuladaConPermisoYEliminada() throws Exception {
		Order o = new Order();
		o.clientId = 1;
		int n = cs.create(admin, o);
		assertThrows(CException.class, () -> cs.annul(admin, n));
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 633)");
		cs.annul(admin, n);
		assertEquals(1, cs.findOrder(admin, n).annulled);
		cs.deleteAnnulled(admin, n);
		assertNull(cs.findOrder(admin, n));
	}

	// Una factura de compra del proveedor 7, del 10 de abril de 2026; devuelve su número.
	static int compra(int proveedor, int tipo) throws Exception {
		Invoice d = new Invoice();
		d.documentType = tipo;
		d.supplierId = proveedor;
		d.date = new reutil.Fecha(20260410);
		DocumentLine l = new DocumentLine();
		l.productId = 50;
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal(1000);
		d.lines.add(l);
		return da.saveInvoice(admin, d).number;
	}

	static Vector elegido(int numero, int tipo, int proveedor) {
		facturacion.ent.CreditNote c = new facturacion.ent.CreditNote(numero, tipo);
		c.id = proveedor;
		Vector v = new Vector();
		v.add(c);
		return v;
	}

	// PurchaseBookDialog: la factura de abril está en el libro de abril sin estar registrada; registrada en él sale del informe de no
	// registradas, y pasada al libro de mayo se lista allí y ya no en abril; un libro cerrado no recibe documentos.
	@Test
	void documentoRegistradoYMovidoEntreLibros() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre) VALUES(7, 'Aceros Sur')", "INSERT INTO Libro(Id, Tipo, Desde, Hasta) VALUES(11, 2, 20260401, 20260430)",
				"INSERT INTO Libro(Id, Tipo, Desde, Hasta) VALUES(12, 2, 20260501, 20260531)");
		SCon.ejecutarAparte(admin, "INSERT INTO Libro(Id, Tipo, Desde, Hasta, Estado) VALUES(13, 2, 20260601, 20260630, 3)",
				"INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 144)");
		int n = compra(7, DocumentTypes.INVOICE), sinRegistrar = da.unregisteredDocumentsReport(admin, 11).size();
		int enAbril = rs.purchaseBookDocuments(admin, 0, -1, null, 11, -1, false).size();
		da.registerDocuments(admin, 11, elegido(n, DocumentTypes.INVOICE, 7));
		assertEquals(sinRegistrar - 1, da.unregisteredDocumentsReport(admin, 11).size());
		Vector ids = new Vector();
		ids.add(da.findDocumentId(admin, n, 7, DocumentTypes.INVOICE));
		da.moveDocuments(admin, ids, 12);
		assertEquals(enAbril - 1, rs.purchaseBookDocuments(admin, 0, -1, null, 11, -1, false).size());
		assertEquals(1, rs.purchaseBookDocuments(admin, 0, -1, null, 12, -1, false).size());
		assertThrows(CException.class, () -> da.moveDocuments(admin, ids, 13));
		// Importación masiva (BulkPurchaseImportDialog): el proveedor nuevo se crea por su RUT; el libro queda sólo con lo importado; un repetido cancela.
		facturacion.ent.InvoiceRecord r = new facturacion.ent.InvoiceRecord();
		r.rut = "76.543.210-3";
		r.supplierName = "Importado";
		r.docType = DocumentTypes.INVOICE;
		r.number = 900;
		r.date = new reutil.Fecha(20260510);
		r.net = 1000;
		r.tax = 190;
		r.total = 1190;
		Vector importados = new Vector();
		importados.add(r);
		da.importPurchases(admin, importados, 12, true, true);
		assertEquals(1190, ((Number) rs.purchaseBookDocuments(admin, 0, -1, null, 12, -1, false).getTotalColumna("Total")).intValue());
		assertThrows(CException.class, () -> da.importPurchases(admin, importados, 12, true, false));
	}

	// El crédito fiscal de un impuesto sólo se marca en documentos que ya lo tienen asignado.
	@Test
	void creditoFiscalDeUnImpuestoAsignado() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre) VALUES(8, 'Licores Norte')", "INSERT INTO Impuesto(Id, Nombre, Clase) VALUES(5, 'ILA', 1)");
		Vector docs = elegido(compra(8, DocumentTypes.INVOICE), DocumentTypes.INVOICE, 8);
		assertThrows(CException.class, () -> da.setTaxCredit(admin, docs, 5, 1));
		da.assignTax(admin, docs, 5, BigDecimal.ZERO);
		da.setTaxCredit(admin, docs, 5, 1);
	}

	// PurchaseBookDialog (corregir tipo): la factura en papel de un proveedor del listado de facturadores electrónicos del SII pasa a factura electrónica.
	@Test
	void tipoCorregidoAFacturaElectronica() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(9, 'Maderas Ltda', '76.123.456-7')", "INSERT INTO FacturadorElectronico(Rut) VALUES(76123456)",
				"INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 1124)");
		int n = compra(9, DocumentTypes.INVOICE);
		da.fixDocumentType(admin, 11, elegido(n, DocumentTypes.INVOICE, 9));
		assertNotEquals(0, da.findDocumentId(admin, n, 9, DocumentTypes.ELECTRONIC_INVOICE));
	}

	// PurchaseBookExtraDialog: lo extra del libro de compras guardado vuelve con el documento.
	@Test
	void registroExtraDelLibroDeCompras() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre) VALUES(10, 'Tabacos SA')", "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 1125)");
		Invoice f = da.getFactura(admin, da.findDocumentId(admin, compra(10, DocumentTypes.INVOICE), 10, DocumentTypes.INVOICE));
		assertEquals(0, new BigDecimal(1000).compareTo(f.purchaseRecord.net));
		f.purchaseRecord.cigarettes = 120;
		da.updatePurchaseRecord(admin, f.getKey(), f.purchaseRecord);
		assertEquals(120, da.getFactura(admin, f.id).purchaseRecord.cigarettes);
	}

	// InvoiceListDialog4: marcar facturas en ruta o despachadas pide el permiso 7500 o 7501, y el listado lo muestra en su última columna.
	@Test
	void facturaMarcadaDespachada() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre) VALUES(4, 'Rosa Vera')");
		facturacion.ent.CreditNote c = new facturacion.ent.CreditNote();
		c.documentId = documento(FACTURA, 4);
		c.documentType = FACTURA;
		Vector v = new Vector();
		v.add(c);
		assertThrows(CException.class, () -> da.setDispatchStatus(admin, v, true));
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 7501)");
		da.setDispatchStatus(admin, v, true);
		reutil.Informe l = rs.listInvoices(admin, 0, 4, null, -1, -1, -1, -1, -1, -1, false);
		assertEquals("s", l.get(0, l.getNCols() - 1));
	}

	// DocumentosChoferDialog: el chofer (empleado que no es vendedor, de la búsqueda de empleados) se asigna a facturas; el listado, sólo de
	// facturas, da el N° en la columna 2 con extras tipo e idCliente; sus dos impresiones eligen sus columnas por número (Informe.setColumns),
	// con anchos que caben en la hoja, y suman las columnas 3-4 y 1-3 (Informe.setTotals).
	@Test
	void facturasConChofer() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre) VALUES(5, 'Eva Ruiz')", "INSERT INTO Empleado(Id, Nombre, Rut) VALUES(20, 'Pedro Rojas', '15.222.333-4')");
		int n = documento(FACTURA, 5);
		documento(GUIA, 5);
		Vector docs = new Vector();
		docs.add(new facturacion.ent.CreditNote((long) n, FACTURA));
		da.updateDriver(admin, docs, da.searchEmployees(admin, 1, "pedro", facturacion.ent.Employee.KIND_EMPLOYEE, false).getExtraInt(0, "Id"));
		reutil.Informe l = rs.listDocumentsWithDriver(admin, 2, -1, 5, -1, -1, -1, null, false);
		assertEquals(1, l.size());
		assertEquals(n, l.get(0, 2));
		assertEquals(FACTURA, (int) l.getExtraInt(0, "tipo"));
		assertEquals(5, (int) l.getExtraInt(0, "idCliente"));
		assertEquals("Pedro Rojas", l.get(0, l.getNCol("Chofer")));
		reutil.Informe chofer = rs.listByDriver(admin, 0, docs);
		chofer.setColumns(new int[] {17, 20, 23, 2, 3});
		assertEquals("[Chofer, Documento, Cliente, Cantidad, Total]", java.util.Arrays.toString(chofer.getTitulos()));
		assertEquals("[Pedro Rojas, FE " + n + ", Eva Ruiz]", chofer.getFila(0).subList(0, 3).toString());
		assertEquals(531, java.util.Arrays.stream(chofer.getAnchosCol()).sum());
		chofer.setTotals(reutil.Util.range(3, 4), null);
		assertEquals(0, new BigDecimal(5).compareTo((BigDecimal) chofer.getTotal(0)));
		assertEquals(0, new BigDecimal(l.getLong(0, l.getNCol("Total"))).compareTo((BigDecimal) chofer.getTotal(1)));
		reutil.Informe productos = rs.listProducts(admin, 0, docs);
		productos.setColumns(new int[] {23, 3, 22, 2});
		assertEquals("[Producto, Cantidad, Total, Kilos]", java.util.Arrays.toString(productos.getTitulos()));
		assertEquals(531, java.util.Arrays.stream(productos.getAnchosCol()).sum());
		productos.setTotals(reutil.Util.range(1, 3), null);
		assertEquals(3, productos.getInfTotales().size());
		assertEquals(0, new BigDecimal(500).compareTo((BigDecimal) productos.getTotal(1)));
	}
}
