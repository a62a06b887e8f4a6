package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.ent.Boleta;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.NotaVenta;
import reutil.CException;
import reutil.SCon;
import reutil.Usuario;

// Notas de venta, boletas de honorarios y notas de crédito y débito por "DataAccess" y "CatalogService", contra el servidor prendido en
// puertos libres con H2 en una carpeta temporal.
class SalesTest {

	static final String RUT = "44.444.444-4";
	@TempDir static Path carpeta;
	static DataAccessI da;
	static CatalogServiceI cs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, RUT);
		da = p.da; cs = p.cs; admin = p.admin;
		SCon.ejecutarAparte(admin, "MERGE INTO Cliente(Id, Nombre) VALUES(1, 'Juan Pérez')", "INSERT INTO Cliente(Id, Nombre) VALUES(2, 'Ana Soto')",
				"INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 810)");
	}

	static DocumentLine linea(String cantidad, String precio) {
		DocumentLine l = new DocumentLine();
		l.description = "Tornillo";
		l.quantity = new BigDecimal(cantidad);
		l.unitPrice = new BigDecimal(precio);
		return l;
	}

	// Una nota de venta se numera y guarda, se encuentra con sus líneas, su cantidad y su cliente cambian (con los totales), se lista
	// mientras está pendiente y se anula una sola vez.
	@Test
	void notaDeVentaGuardadaCambiadaListadaYAnulada() throws Exception {
		NotaVenta n = new NotaVenta();
		n.clientId = 1;
		n.observaciones = "Entregar en bodega";
		n.lines.add(linea("2", "1000"));
		da.saveNote(admin, n);
		NotaVenta leida = da.getSalesNote(admin, 1, DocumentTypes.SALES_NOTE);
		assertEquals("Entregar en bodega", leida.observaciones);
		DocumentLine l = (DocumentLine) leida.lines.get(0);
		assertEquals(1, l.linea);
		assertEquals(2380, leida.totals.total.intValue());
		da.changeQuantity(admin, l.numeroNota, l.tipoNota, l.linea, new BigDecimal(3));
		da.changeClient(admin, 1, DocumentTypes.SALES_NOTE, 2);
		leida = da.getSalesNote(admin, 1, DocumentTypes.SALES_NOTE);
		assertEquals(3570, leida.totals.total.intValue());
		assertEquals(2, leida.clientId);
		assertEquals(1, da.listNotasVenta(admin, 0, 2, null, -1, -1L, null).size());
		DocumentLine gl = linea("1", "10");
		facturacion.ent.DispatchGuide g = new facturacion.ent.DispatchGuide();
		g.documentType = DocumentTypes.DISPATCH_GUIDE;
		g.lines.add(gl);
		da.saveGuide(admin, g);
		da.addRelatedDocument(admin, 1, DocumentTypes.SALES_NOTE, da.findDocumentId(admin, 1, 0, DocumentTypes.DISPATCH_GUIDE));
		assertEquals("1", da.getDispatches(admin, 1, DocumentTypes.SALES_NOTE));
		da.voidNote(admin, 1, DocumentTypes.SALES_NOTE);
		assertEquals(1, da.getSalesNote(admin, 1, DocumentTypes.SALES_NOTE).anulada);
		assertEquals(0, da.listNotasVenta(admin, 0, 2, null, -1, -1L, null).size());
		assertThrows(CException.class, () -> da.voidNote(admin, 1, DocumentTypes.SALES_NOTE));
	}

	// Una factura guarda el costo de cada línea (el de su producto al venderse; el de referencia si aún no tiene promedio) y vence a los días de su condición de pago: los márgenes
	// y la deuda por cliente los leen.
	@Test
	void facturaConCostoYVencimiento() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre) VALUES(3, 'Luis Mora')", "INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio) VALUES(50, 'P50', 'Perno', 600)",
				"INSERT INTO CondicionPago(Id, Descripcion, Dias) VALUES(30, '30 DÍAS', 30)");
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio, CostoReferencia) VALUES(51, 'P51', 'Lija', 0, 1000)");
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.FACTURA;
		f.clientId = 3;
		f.date = new reutil.Fecha(20260305);
		f.paymentConditionId = 30;
		DocumentLine l = linea("2", "1000");
		l.productId = 50;
		f.lines.add(l);
		l = linea("3", "1500");
		l.productId = 51;
		f.lines.add(l);
		da.saveInvoice(admin, f);
		ReportService_ informes = new ReportService_();
		reutil.Informe margenes = informes.customerMargins(admin, 0, -1, 3, null, -1, -1, false);
		assertEquals(4200, margenes.getLong(0, margenes.getNCol("Costo"))); // 2 x 600 + 3 x 1.000
		reutil.Informe deuda = informes.getDebtsByClient(admin, 0, 3, null, null, -1, -1, -1, false);
		assertEquals(20260404, ((reutil.Fecha) deuda.get(0, deuda.getNCol("Vence"))).toInt());
	}

	// Lo que las ventanas leen de un cliente sin condición de pago ni lista de precios propias: las por defecto; su vendedor (también por sellerCode);
	// de una guía, su cliente, su monto, su receptor y su despacho.
	@Test
	void clienteYGuiaComoLosLeenLasVentanas() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Empleado(Id, Nombre) VALUES(7, 'Vera')", "INSERT INTO Vendedor(IdEmpleado, Codigo) VALUES(7, 'V7')",
				"INSERT INTO Cliente(Id, Nombre, IdVendedor) VALUES(4, 'Rosa Paz', 7)");
		facturacion.ent.Client c = da.getClient(admin, 4);
		assertEquals(1, da.getPaymentCondition(admin, c.paymentConditionId).defaultForOtherDocs);
		facturacion.ent.Balance b = da.loadClientBalance(admin, 4, DocumentTypes.FACTURA, 0);
		assertEquals("LISTA BASE", b.globalPriceList.name);
		assertEquals("Vera", b.seller.name);
		assertEquals(c.sellerCode, cs.getSeller(admin, c.sellerCode).user.code);
		facturacion.ent.DispatchGuide g = new facturacion.ent.DispatchGuide();
		g.documentType = DocumentTypes.DISPATCH_GUIDE;
		g.clientId = 4;
		g.number = 900;
		g.lines.add(linea("1", "1000"));
		da.saveGuide(admin, g);
		g = da.getDispatchGuide(admin, 900, DocumentTypes.DISPATCH_GUIDE);
		assertEquals(4, g.customerId);
		assertEquals(1190, g.totals.amount.intValue());
		assertEquals("Rosa Paz", g.receiver.name);
		assertEquals(0, g.shipping.driverId);
	}

	// Una boleta de honorarios de un proveedor se registra con su tipo y fecha, se encuentra por número, tipo y proveedor, y se elimina.
	@Test
	void boletaDeHonorariosEncontradaYEliminada() throws Exception {
		Boleta b = new Boleta();
		b.tipoDocumento = DocumentTypes.EXEMPT_INVOICE;
		b.number = 77;
		b.supplierId = 5;
		b.fechaEmision = new reutil.Fecha(20250102);
		b.detalles.add(linea("1", "50000"));
		da.saveReceipt(admin, b);
		assertTrue(da.existsDocument(admin, 77, DocumentTypes.EXEMPT_INVOICE, 5));
		Boleta leida = da.getReceipt(admin, 77, DocumentTypes.EXEMPT_INVOICE, 5);
		assertEquals(50000, leida.total);
		assertEquals(20250102, leida.fechaEmision.toInt());
		assertNull(da.getReceipt(admin, 77, DocumentTypes.EXEMPT_INVOICE, 6));
		da.deletePurchaseDocument(admin, 77, DocumentTypes.EXEMPT_INVOICE, 5);
		assertNull(da.getReceipt(admin, 77, DocumentTypes.EXEMPT_INVOICE, 5));
	}

	// Una nota de crédito se encuentra con su documento relacionado, se ofrece al cliente mientras no esté aplicada; la de un proveedor, por
	// los proveedores que tienen ese número.
	@Test
	void notasDeCreditoConRelacionadosYProveedores() throws Exception {
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.INVOICE;
		f.clientId = 1;
		f.lines.add(linea("1", "1000"));
		int idFactura = da.saveInvoice(admin, f).id;
		Invoice nc = new Invoice();
		nc.documentType = DocumentTypes.CREDIT_NOTE;
		nc.clientId = 1;
		nc.lines.add(linea("1", "1000"));
		long numero = da.saveInvoice(admin, nc).number;
		da.addRelatedDocument(admin, (int) numero, DocumentTypes.CREDIT_NOTE, idFactura);
		facturacion.ent.DocumentRecord r = da.findCreditNoteRecord(admin, numero, DocumentTypes.CREDIT_NOTE);
		assertEquals(r.note.date.toInt(), r.note.issueDate.toInt());
		assertEquals(1, r.related.size());
		assertNull(da.findCreditNoteRecord(admin, numero + 1, DocumentTypes.CREDIT_NOTE));
		assertEquals(1, cs.getClientCreditNotes(admin, 1).size());
		java.util.Vector<facturacion.ent.CreditNote> notas = new java.util.Vector<facturacion.ent.CreditNote>();
		notas.add(new facturacion.ent.CreditNote(numero, DocumentTypes.CREDIT_NOTE));
		cs.setApplied(admin, notas, true);
		assertEquals(0, cs.getClientCreditNotes(admin, 1).size());
		cs.setApplied(admin, notas, false);
		assertEquals(1190, cs.getClientCreditNotes(admin, 1).getLong(0, 3));
		Invoice compra = new Invoice();
		compra.documentType = DocumentTypes.CREDIT_NOTE;
		compra.number = 9;
		compra.supplierId = 3;
		compra.lines.add(linea("1", "10"));
		da.saveInvoice(admin, compra);
		assertEquals(java.util.List.of(3), da.findCreditNoteIds(admin, 9, DocumentTypes.CREDIT_NOTE));
		facturacion.ent.CreditNote elegida = new facturacion.ent.CreditNote();
		elegida.numero = 9;
		elegida.type = DocumentTypes.CREDIT_NOTE;
		elegida.supplierId = 3;
		da.changeType(admin, new java.util.Vector<Object>(java.util.List.of(elegida)), DocumentTypes.ELECTRONIC_CREDIT_NOTE);
		elegida.type = DocumentTypes.ELECTRONIC_CREDIT_NOTE;
		assertEquals(10, ((Invoice) da.loadInvoices(admin, new java.util.Vector<Object>(java.util.List.of(elegida))).get(0)).totals.net.intValue());
	}

	// La ventana de notas de venta muestra el código que el cliente da a cada producto, una vez guardado, y el costo de cada uno.
	@Test
	void codigosDelClienteYCostosDeLosProductos() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio) VALUES(40, 'P40', 'Perno', 350)");
		java.util.Vector<Integer> ids = new java.util.Vector<Integer>(java.util.List.of(40));
		cs.saveClientCode(admin, 40, 1, "JP-9");
		assertEquals("JP-9", ((reutil.ProductCodes) cs.getClientCodes(admin, ids, 1).get(0)).clientCode);
		assertEquals("P40", ((reutil.ProductCodes) cs.getClientCodes(admin, ids, 2).get(0)).code);
		assertEquals(350, ((BigDecimal) cs.getCosts(admin, ids).get(0)).intValue());
	}

	// El libro de ventas de un día se encuentra por su fecha, guarda su código de rectificación y recibe documentos de otro día.
	@Test
	void libroDeVentasDelDia() throws Exception {
		reutil.Fecha dia = new reutil.Fecha(20250310), otro = new reutil.Fecha(20250311);
		da.createSalesBook(admin, new reutil.Periodo(dia, dia));
		facturacion.ent.LibroVenta libro = da.getLibroPorFecha(admin, dia);
		da.setRectificationCode(admin, libro.id, "R-77");
		assertEquals("R-77", da.getLibroPorId(admin, libro.id).codAutRectificacion);
		assertNull(da.getLibroPorFecha(admin, otro));
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.INVOICE;
		f.date = otro;
		f.lines.add(linea("1", "100"));
		da.moverDocumentos(admin, new java.util.Vector<Integer>(java.util.List.of(da.saveInvoice(admin, f).id)), libro.id);
		assertEquals(1, SCon.getAparte(admin, "SELECT Id FROM Documento WHERE Fecha=20250310").size());
	}

	// La vista de facturas con costos muestra el costo manual de una línea mientras no se elimina.
	@Test
	void costoManualDeUnaLinea() throws Exception {
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.INVOICE;
		f.clientId = 2;
		f.lines.add(linea("1", "100"));
		facturacion.ent.SaveResult r = da.saveInvoice(admin, f);
		cs.saveManualCost(admin, r.id, DocumentTypes.INVOICE, 1, new BigDecimal(60));
		DocumentLine l = (DocumentLine) da.loadClientDocument(admin, r.number, DocumentTypes.INVOICE, 2).lines.get(0);
		assertEquals(60, l.manualCost.intValue());
		assertNull(da.loadClientDocument(admin, r.number, DocumentTypes.INVOICE, 1));
		cs.deleteManualCost(admin, l.documentId, l.documentType, l.lineNumber);
		assertEquals(0, ((DocumentLine) da.loadStandaloneDocument(admin, r.number, DocumentTypes.INVOICE).lines.get(0)).manualCost.signum());
	}

	// Cada sucursal envía las solicitudes de venta en línea desde la cuenta de correo que se le asigna (ambas de una vez, o cada una).
	@Test
	void cuentasDeCorreoDeLasSolicitudesDeVentaPorSucursal() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Sucursal(Id, Codigo, Nombre) VALUES(3, 'S3', 'Centro')",
				"INSERT INTO CuentaEmail(Id, Email) VALUES(1, 'ventas@x.cl')", "INSERT INTO CuentaEmail(Id, Email) VALUES(2, 'credito@x.cl')");
		java.util.Vector<Integer> sucursales = new java.util.Vector<Integer>(java.util.List.of(3));
		cs.setSenderEmails(admin, sucursales, 1);
		cs.setNoCreditSenderEmail(admin, sucursales, 2);
		reutil.Informe inf = cs.getSalesRequestEmails(admin).getInf("infEmailsSuc");
		int f = inf.getExtraInt(0, "idSucursal") == 3 ? 0 : 1; // la empresa nueva ya tiene su casa matriz
		assertEquals("ventas@x.cl", inf.get(f, 1));
		assertEquals("credito@x.cl", inf.get(f, 2));
		assertEquals(3, inf.getExtraInt(f, "idSucursal"));
	}

	// El informe de ventas por detalle queda fijo en la categoría de productos del usuario de la sesión.
	@Test
	void categoriaDelUsuarioEnElInformeDeVentas() throws Exception {
		assertNull(da.getCategorySelection(admin).category);
		SCon.ejecutarAparte(admin, "INSERT INTO Categoria(Id, Nombre) VALUES(4, 'Ferretería')", "UPDATE Usuario SET IdCategoria=4 WHERE Nick='ADMIN'");
		assertEquals("Ferretería", da.getCategorySelection(admin).category.name);
		SCon.ejecutarAparte(admin, "UPDATE Usuario SET IdCategoria=0 WHERE Nick='ADMIN'");
	}

	// El proveedor se carga con la condición de pago por defecto de proveedores; su nota de débito digitada sin líneas guarda los totales que trae, se consulta por número, tipo y proveedor, y se elimina.
	@Test
	void notaDeDebitoDeProveedorConTotalesDigitados() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(8, 'Aceros Sur', '76.111.111-1')",
				"UPDATE CondicionPago SET PorDefectoProveedores=0", "INSERT INTO CondicionPago(Id, Descripcion, Dias, PorDefectoProveedores) VALUES(5, '30 días', 30, 1)");
		facturacion.ent.DocumentData dd = da.loadSupplierData(admin, 8, DocumentTypes.DEBIT_NOTE);
		assertEquals(1, dd.supplier.rutFlag);
		assertEquals(30, dd.paymentCondition.days);
		Invoice nd = new Invoice();
		nd.documentType = DocumentTypes.DEBIT_NOTE;
		nd.number = 31;
		nd.supplierId = 8;
		nd.totals.net = new BigDecimal(1000);
		nd.totals.vat = new BigDecimal(190);
		nd.totals.total = new BigDecimal(1190);
		da.saveInvoice(admin, nd);
		facturacion.ent.InvoiceQueryResult r = da.loadPurchaseDocument(admin, 31, DocumentTypes.DEBIT_NOTE, 8);
		assertEquals(1190, r.invoice.totals.total.intValue());
		assertNull(da.loadPurchaseDocument(admin, 31, DocumentTypes.DEBIT_NOTE, 9));
		da.deletePurchaseDocument(admin, 31, DocumentTypes.DEBIT_NOTE, 8);
		assertNull(da.loadPurchaseDocument(admin, 31, DocumentTypes.DEBIT_NOTE, 8));
	}

	// Las opciones de documentos de compra deciden si las boletas de honorarios y las notas de crédito y débito pueden ir sin detalles.
	@Test
	void opcionesDeDetallesDeDocumentosDeCompra() throws Exception {
		cs.savePurchaseDocOptions(admin, 1, 0, 1, 0, 0, 0, 0, 0);
		assertEquals(1, da.leerModoFolio(admin));
		assertEquals(0, da.loadDocumentSettings(admin).allowEmptyDetails);
		assertEquals(1, cs.getDetailsOptional(admin));
	}
}
