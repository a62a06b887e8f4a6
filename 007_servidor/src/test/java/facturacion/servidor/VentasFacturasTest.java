package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.AccountingPeriod;
import facturacion.ent.Client;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.Fecha;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Boletas, facturas y notas de una empresa nueva, como las emiten y listan sus ventanas (ReceiptDialog, DebitNotePrinter4, InvoiceDialog3,
// los listados de boletas, facturas y solicitudes de nota de crédito).
class VentasFacturasTest {

	static final String RUT = "33.333.333-3";
	@TempDir static Path carpeta;
	static DataAccess_ da = new DataAccess_();
	static ReportService_ rs = new ReportService_();
	static CatalogService_ cs = new CatalogService_();
	static Usuario admin;
	static Prueba prueba;

	@BeforeAll
	static void prender() throws Exception {
		prueba = new Prueba(carpeta, RUT);
		admin = prueba.admin;
		prueba.opcionesDeStock(1, 1); // sus facturas y boletas mueven stock
		sql("INSERT INTO Comuna(Id, Nombre) VALUES(5, 'Providencia')",
			"INSERT INTO Cliente(Id, Nombre, Rut, NombreCorto, Fono, IdComuna) VALUES(2, 'Constructora Pérez', '12345678-5', 'Pérez', '2222', 5)",
			"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(1, 'P1', 'Martillo', 1)");
	}

	static void sql(String... sentencias) throws Exception {
		for (String c : sentencias) SCon.ejecutarAparte(admin, c);
	}

	// Sin la opción de confirmar, la casilla de la condición de pago y del canal va marcada y oculta; con ella, visible y sin marcar. El
	// período contable del mes lo crea la primera boleta.
	@Test
	void opcionesDeBoleta() throws Exception {
		facturacion.ent.Settings s = da.getSettings(admin, 1);
		assertEquals(0, s.askPaymentCondition);
		assertEquals(0, s.condPagoOff);
		assertEquals(0, s.channelConfirmOff);
		AccountingPeriod p = s.currentPeriod;
		assertEquals(new Fecha().toInt() / 100, p.year * 100 + p.month);
		assertEquals(p.id, cs.getPeriodForDate(admin, new Fecha()).id);
		sql("UPDATE Opcion SET Valor=1 WHERE Nombre='confirmarCPBV'", "INSERT INTO Opcion(Nombre, Valor) SELECT 'confirmarCPBV', 1 "
			+ "WHERE NOT EXISTS(SELECT 1 FROM Opcion WHERE Nombre='confirmarCPBV')");
		s = da.getSettings(admin, 1);
		assertEquals(1, s.askPaymentCondition);
		assertEquals(1, s.condPagoOff);
	}

	// Una nota de débito llega con su tipo en docType y su fecha en issueDate; vuelve con su cliente (nombre y ficha) y cada línea con el
	// folio y tipo que una nota que la corrige anota como original. Qué documentos mueven stock, y en qué bodega.
	@Test
	void notaDeDebitoConSusNombres() throws Exception {
		Invoice nd = new Invoice();
		nd.docType = DocumentTypes.DEBIT_NOTE;
		nd.issueDate = new Fecha(20261210);
		nd.clientId = 2;
		DocumentLine l = new DocumentLine();
		l.productId = 1;
		l.quantity = new BigDecimal(2);
		l.unitPrice = new BigDecimal(500);
		nd.lines.add(l);
		long n = da.saveDocument(admin, nd, new java.util.Vector()).number;
		Invoice leida = da.findDocument(admin, n, DocumentTypes.DEBIT_NOTE);
		assertEquals(20261210, leida.date.toInt());
		assertEquals("Constructora Pérez", leida.clientName);
		assertEquals("12345678-5", leida.customer.taxId);
		DocumentLine ll = (DocumentLine) leida.lines.get(0);
		assertEquals(n, ll.documentFolio);
		assertEquals(DocumentTypes.DEBIT_NOTE, ll.documentType);
		assertEquals("", movimientos(leida.id)); // corrige precio: no mueve stock
		nd.number = 0;
		nd.documentType = DocumentTypes.CREDIT_NOTE_REQUEST; // ni una solicitud de nota de crédito
		assertEquals("", movimientos(da.saveDocument(admin, nd, new java.util.Vector()).id));
		nd.number = 0;
		nd.documentType = DocumentTypes.BOLETA; // una boleta sin bodega sale de la bodega por omisión
		assertEquals("1:-2", movimientos(da.saveDocument(admin, nd, null).id));
	}

	// La boleta queda pagada con lo que la ventana registró (efectivo justo: un pago sin medio), y guardarla de nuevo no paga dos veces.
	@Test
	void boletaConSuPago() throws Exception {
		Invoice b = boleta(1000);
		facturacion.ent.Payment p = new facturacion.ent.Payment();
		p.setAmount(new BigDecimal(2000));
		java.util.Vector pagos = new java.util.Vector();
		pagos.add(p);
		int id = da.saveReceipt(admin, b, pagos, new java.util.Vector()).id;
		da.saveReceipt(admin, b, pagos, new java.util.Vector());
		Informe inf = SCon.getAparte(admin, "SELECT d.Saldo, p.MedioPago, p.Monto FROM Documento d JOIN PagoDocumento x ON x.IdDocumento=d.Id JOIN Pago p ON p.Id=x.IdPago WHERE d.Id=" + id);
		assertEquals(1, inf.size());
		assertEquals(0, ((Number) inf.get(0, 0)).intValue());
		assertEquals("EF", inf.get(0, 1));
		assertEquals(1190, ((Number) inf.get(0, 2)).intValue());
	}

	// Una boleta con un producto exento (la línea con el impuesto del producto, como la arma ReceiptDialog): 10.000 afecto y 3.000 exento se guardan
	// como los cobró la ventana, exento 3.000, neto 10.000, IVA 1.900 y total 14.900 (el IVA se cobraba también sobre lo exento), y queda pagada;
	// leída y guardada otra vez, su línea sigue exenta (volvía sin impuesto: neto 13.000, IVA 2.470).
	@Test
	void boletaConProductoExento() throws Exception {
		sql("INSERT INTO Producto(Id, Codigo, Descripcion, TipoIVA) VALUES(3, 'P3', 'Libro', 1)");
		Invoice b = boleta(10000);
		DocumentLine l = (DocumentLine) boleta(3000).lines.get(0);
		l.productId = 3;
		l.tax = l.taxes = new facturacion.ent.Impuesto(cs.getProduct(admin, 3).taxes);
		b.lines.add(l);
		facturacion.ent.Payment p = new facturacion.ent.Payment();
		p.setAmount(new BigDecimal(14900));
		int id = da.saveReceipt(admin, b, new java.util.Vector(java.util.List.of(p)), new java.util.Vector()).id;
		assertEquals("[3000, 10000, 1900, 14900, 0]", "" + SCon.getAparte(admin, "SELECT Exento, Neto, IVA, Total, Saldo FROM Documento WHERE Id=" + id).getFila(0));
		da.saveInvoice(admin, da.getFactura(admin, id));
		assertEquals("[3000, 10000, 1900, 14900, 0]", "" + SCon.getAparte(admin, "SELECT Exento, Neto, IVA, Total, Saldo FROM Documento WHERE Id=" + id).getFila(0));
	}

	// Ventas por Producto: la línea de un descuento del 10 % (la de la ficha de descuento de id 9, el id de P9) no es una venta de P9: 2 x 10.000.
	@Test
	void descuentoNoEsVentaDelProductoDeSuId() throws Exception {
		sql("INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(9, 'P9', 'Sierra')");
		Invoice b = boleta(10000);
		DocumentLine l = (DocumentLine) b.lines.get(0), d = new DocumentLine();
		l.productId = d.productId = 9;
		l.quantity = new BigDecimal(2);
		d.lineType = 2;
		d.percent = BigDecimal.TEN;
		b.lines.add(d);
		da.saveInvoice(admin, b);
		Informe v = rs.getItemSales(admin, 0, -1, -1, null, -1, 9, -1, null, -1, -1, -1);
		assertEquals("2 20000", v.getLong(0, 2) + " " + v.getLong(0, 3));
	}

	// Emisión de Factura (InvoiceDialog3) toma del documento que factura su vendedor y su condición de pago; la venta de la Lista de Precios
	// (PriceListDialog4: una nota con los totales de sus líneas, cada una con su producto en catalogId) la vende el vendedor del usuario en su
	// sucursal, con el producto de cada línea, y sin cliente no se abre.
	@Test
	void facturaConVendedorYCondicionDePago() throws Exception {
		sql("INSERT INTO Empleado(Id, Nombre) VALUES(7, 'Juan Perez')", "INSERT INTO Vendedor(IdEmpleado, Codigo) VALUES(7, 'V01')");
		facturacion.app.AppContext.DataAccess = prueba.da;
		facturacion.app.AppContext.CatalogService = prueba.cs;
		Usuario vendedor = new Usuario();
		vendedor.nick = admin.nick;
		vendedor.setPassword("admin99");
		vendedor.idEmpresa = RUT;
		vendedor.idEmpleado = 7;
		facturacion.app.AppContext.Session = vendedor;
		Invoice c = new Invoice();
		c.documentType = DocumentTypes.QUOTE;
		c.clientId = 2;
		c.sellerId = 1;
		c.paymentConditionId = 1;
		DocumentLine l = new DocumentLine();
		l.quantity = new BigDecimal(2);
		l.unitPrice = new BigDecimal(1000);
		c.lines.add(l);
		long n = da.saveDocument(admin, c, new java.util.Vector()).number;
		java.lang.reflect.Field venta = facturacion.cliente.InvoiceDialog3.class.getDeclaredField("authContext");
		venta.setAccessible(true);
		facturacion.cliente.InvoiceDialog3 w = new facturacion.cliente.InvoiceDialog3((javax.swing.JDialog) null, false, new facturacion.ent.CreditNote(n, DocumentTypes.QUOTE));
		Invoice f = (Invoice) venta.get(w);
		assertEquals("1|1", f.sellerId + "|" + f.paymentConditionId);
		w.dispose();
		facturacion.ent.NotaVenta nota = new facturacion.ent.NotaVenta();
		l.catalogId = 1;
		nota.addDetail(l);
		DocumentLine d = new DocumentLine(); // un descuento de 10 %: la tabla de líneas lo muestra restando (mostraba 200)
		d.lineType = 2;
		d.percent = BigDecimal.TEN;
		nota.addDetail(d);
		DocumentTypes.defaultBranch = cs.getUserBranch(admin, false); // la del usuario, como al entrar (Programa)
		w = new facturacion.cliente.InvoiceDialog3((javax.swing.JDialog) null, false, 2, nota);
		f = (Invoice) venta.get(w);
		assertEquals("7|2142|1|1", f.sellerId + "|" + f.totals.total + "|" + ((DocumentLine) f.lines.get(0)).productId + "|" + f.branchId);
		java.lang.reflect.Field tabla = w.getClass().getDeclaredField("linesTable");
		tabla.setAccessible(true);
		assertEquals("-200", ((javax.swing.JTable) tabla.get(w)).getValueAt(1, 4));
		w.dispose();
		String[] aviso = new String[1];
		Thread sinCliente = new Thread(() -> new facturacion.cliente.InvoiceDialog3((javax.swing.JDialog) null, false, -1, nota));
		sinCliente.start();
		for (int i = 0; i < 100 && aviso[0] == null; i++, Thread.sleep(100))
			for (java.awt.Window v : java.awt.Window.getWindows())
				if (v.isShowing() && v instanceof javax.swing.JDialog && ((javax.swing.JDialog) v).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) {
					aviso[0] = "" + ((javax.swing.JOptionPane) ((javax.swing.JDialog) v).getContentPane().getComponent(0)).getMessage();
					v.dispose();
				}
		sinCliente.join(5000);
		assertEquals("Debe indicar el Cliente.", aviso[0]);
	}

	// Sin "Emitir FACTURA" ni "Emitir BOLETA" (Opciones de Stock) una factura y una boleta no mueven stock (salían de la bodega por omisión); con
	// "Emitir BOLETA" la boleta lo muestra en su paso de stock (Settings.mode) y saca lo que ese paso reparte, de la bodega elegida allí; guardada
	// otra vez sin ese paso (Consulta de Boleta) lo deja así.
	@Test
	void ventasMuevenStockConSuOpcion() throws Exception {
		SCon.ejecutarAparte(admin, "MERGE INTO Bodega(Id, Codigo, Nombre) KEY(Id) VALUES(5, 'B5', 'Norte')");
		Invoice f = boleta(1000), b = boleta(1000);
		f.documentType = DocumentTypes.ELECTRONIC_INVOICE;
		for (Invoice d : new Invoice[] {f, b}) ((DocumentLine) d.lines.get(0)).productId = 1;
		facturacion.ent.MissingItem salida = new facturacion.ent.MissingItem();
		salida.productId = 1;
		salida.warehouseId = 5;
		salida.quantity = BigDecimal.ONE;
		try {
			prueba.opcionesDeStock(0, 0);
			assertEquals(0, da.getSettings(admin, 1).mode);
			assertEquals("", movimientos(da.saveInvoice(admin, f).id));
			assertEquals("", movimientos(da.saveReceipt(admin, b.copy(), new java.util.Vector(), new java.util.Vector()).id));
			prueba.opcionesDeStock(0, 1);
			assertEquals(1, da.getSettings(admin, 1).mode);
			assertEquals("5:-1", movimientos(da.saveReceipt(admin, b, new java.util.Vector(), new java.util.Vector(java.util.List.of(salida))).id));
			assertEquals("5:-1", movimientos(da.saveInvoice(admin, b).id));
		} finally {
			prueba.opcionesDeStock(1, 1);
		}
	}

	// Una boleta anulada (Registro de Boleta Nula: voidDocument) se lee nula con el nombre que su consulta revisa (ReceiptViewDialog: nullified).
	@Test
	void boletaAnuladaSeLeeNula() throws Exception {
		Invoice b = boleta(1000);
		int n = da.saveReceipt(admin, b, new java.util.Vector(), new java.util.Vector()).number;
		assertEquals(0, da.getBoleta(admin, n, DocumentTypes.BOLETA).document.nullified);
		sql("MERGE INTO AsignacionPermiso(IdUsuario, IdPermiso) KEY(IdUsuario, IdPermiso) VALUES('ADMIN', 130)");
		da.voidDocument(admin, n, DocumentTypes.BOLETA, -1);
		assertEquals(1, da.getBoleta(admin, n, DocumentTypes.BOLETA).document.nullified);
	}

	// La modalidad que la solicitud de nota de crédito guarda (CreditNoteRequestDialog: modality) es la que su consulta lee (getRegistro).
	@Test
	void solicitudDeNotaDeCreditoConSuModalidad() throws Exception {
		Invoice s = new Invoice();
		s.documentType = DocumentTypes.CREDIT_NOTE_REQUEST;
		s.clientId = 2;
		s.modality = Invoice.RETURN;
		int n = cs.saveRequest(admin, s);
		assertEquals(Invoice.MODALIDAD_DEVOLUCION, da.getRegistro(admin, n, DocumentTypes.CREDIT_NOTE_REQUEST).solicitud.modality);
	}

	// Una boleta al cliente 2 de una línea: 1 a ese precio.
	static Invoice boleta(int precio) {
		Invoice b = new Invoice();
		b.documentType = DocumentTypes.BOLETA;
		b.clientId = 2;
		DocumentLine l = new DocumentLine();
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal(precio);
		b.lines.add(l);
		return b;
	}

	// El impuesto adicional Bebidas adic. 10 % con ese código, y el producto de ese id que lo lleva; da el id del impuesto.
	static int impuestoAdicional(Usuario admin, String codigo, int idProducto) throws Exception {
		facturacion.ent.Tax t = new facturacion.ent.Tax();
		t.code = codigo;
		t.name = "Bebidas adic.10%";
		t.rate = BigDecimal.TEN;
		t.kind = facturacion.ent.Tax.ADDITIONAL;
		t.fiscalCredit = 1;
		t.id = new DataAccess_().insertTax(admin, t);
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, IdImpuestoAdicional) VALUES(" + idProducto + ", 'B" + idProducto + "', 'Bebida', " + t.id + ")");
		return t.id;
	}

	static String movimientos(int idDocumento) throws Exception {
		Informe inf = SCon.getAparte(admin, "SELECT IdBodega, Cantidad FROM MovimientoStock WHERE IdDocumento=" + idDocumento);
		return inf.size() == 0 ? "" : inf.getInt(0, 0) + ":" + ((BigDecimal) inf.get(0, 1)).stripTrailingZeros().toPlainString();
	}

	// Lo que leen las ventanas: la boleta con su N° entero en la columna 2 y el tipo en el extra Tipo; el listado de facturas y notas con
	// las notas de crédito y débito; las solicitudes de nota de crédito con su tipo sólo como extra.
	@Test
	void listados() throws Exception {
		sql("INSERT INTO Cliente(Id, Nombre) VALUES(3, 'Ana')", "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(910, 0, 35, 7, 20261211, 3, 100, 100)",
			"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(911, 0, 30, 8, 20261211, 3, 100, 100)",
			"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(912, 0, 60, 9, 20261211, 3, 50, 50)",
			"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdCliente, Total, Saldo) VALUES(913, 0, 1011, 4, 20261211, 3, 50, 50)");
		Informe b = rs.listReceipts(admin, 0, 3, null, -1, -1, -1, null);
		assertEquals(7, (Integer) b.get(0, 2));
		assertEquals(35, (Integer) b.getExtra(0, "Tipo"));
		Informe f = rs.getInvoiceListing(admin, 0, 3, null, null, null, -1, null, false, false, false, true, -1, -1, false, false);
		java.util.Set<Object> tipos = new java.util.HashSet<>();
		for (int i = 0; i < f.size(); i++) tipos.add(f.getExtra(i, "Tipo"));
		assertTrue(tipos.contains(30) && tipos.contains(60), "" + tipos);
		Informe s = rs.listCreditNoteRequests(admin, 0, 3, null, -1, -1, null);
		assertEquals(-1, s.getNCol("IdTipo"));
		assertEquals(1011, s.getExtraInt(0, "tipo"));
		assertEquals(4, s.getInt(0, 2));
	}

	// Un cliente sin vendedor tiene la oficina, el vendedor 1; una línea sin producto, código y nombre vacíos; el cliente, con los nombres con que lo leen
	// boletas y notas (taxId, businessName, postalCode, district, phone1).
	@Test
	void fichasParaLosDocumentos() throws Exception {
		assertEquals("(oficina)", cs.getSeller(admin, 0).employee.name);
		assertEquals(1, cs.getSeller(admin, 0).user.id); // la oficina es el vendedor 1 (la carta de presentación no busca otro)
		assertEquals("", cs.getProductCode(admin, 0));
		assertEquals("", cs.getProductName(admin, 0));
		Client c = da.getClient(admin, 2);
		assertEquals("12345678-5", c.taxId);
		assertEquals("Constructora Pérez", c.businessName);
		assertEquals("Pérez", c.postalCode);
		assertEquals("Providencia", c.district);
		assertEquals("2222", c.phone1);
	}

	// La factura de un ticket (TicketLookupDialog > InvoiceDialog3, con "Queda facturada?"): el ticket queda relacionado y facturado, sale
	// de los tickets por facturar, y su stock, que ya movió, no se mueve otra vez.
	@Test
	void facturaDeTicket() throws Exception {
		Invoice b = new Invoice();
		b.documentType = DocumentTypes.TICKET;
		b.clientId = 2;
		DocumentLine l = new DocumentLine();
		l.productId = 1;
		l.quantity = new BigDecimal(3);
		l.unitPrice = new BigDecimal(1000);
		b.lines.add(l);
		long n = da.saveDocument(admin, b, null).number;
		assertEquals(n, da.listRecentTickets(admin, 40).getLong(0, 0));
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.FACTURA;
		f.clientId = 2;
		f.lines.addAll(da.findDocument(admin, n, DocumentTypes.TICKET).lines);
		facturacion.ent.CreditNote ref = new facturacion.ent.CreditNote((int) n, DocumentTypes.TICKET);
		ref.state = 1;
		f.references.add(ref);
		long ventas = rs.salesByClient(admin, 0, null, 2, -1, -1, -1, -1, 0).getTotalLong("Total"), iva = rs.totalesVentasComprasIva(admin, -1, null, null, false).getTotalLong("IVA Débito");
		int id = da.saveInvoice(admin, f).id;
		// la venta se cuenta una vez: en su factura, no en la boleta facturada
		assertEquals(ventas, rs.salesByClient(admin, 0, null, 2, -1, -1, -1, -1, 0).getTotalLong("Total"));
		assertEquals(iva, rs.totalesVentasComprasIva(admin, -1, null, null, false).getTotalLong("IVA Débito"));
		Informe t = da.listRecentTickets(admin, 40);
		for (int i = 0; i < t.size(); i++) assertNotEquals(n, t.getLong(i, 0));
		assertEquals("", movimientos(id));
		assertEquals(1, da.findDocument(admin, n, DocumentTypes.TICKET).relatedDocuments.size());
	}

	// Un producto con impuesto adicional (Bebidas adic. 10 %): loadTaxInfo lo da con su IVA, y la boleta cuya línea lleva los impuestos del
	// producto (ReceiptDialog) lo suma sobre el neto: 10.000 + IVA 1.900 + 1.000 = 12.900, guardado (OtrosImp) y leído de vuelta.
	@Test
	void boletaConImpuestoAdicional() throws Exception {
		int t = impuestoAdicional(admin, "27", 27);
		facturacion.ent.Impuesto i = cs.loadTaxInfo(admin, 27);
		assertEquals(0, new BigDecimal(19).compareTo(i.tasa));
		assertEquals(t, ((facturacion.ent.Tax) i.additionalTaxes.get(0)).id);
		Invoice b = boleta(10000);
		DocumentLine l = (DocumentLine) b.lines.get(0);
		l.productId = 27;
		l.tax = l.taxes = new facturacion.ent.Impuesto(cs.getProduct(admin, 27).taxes);
		long n = da.saveReceipt(admin, b, new java.util.Vector(), new java.util.Vector()).number;
		Invoice leida = da.findDocument(admin, n, DocumentTypes.BOLETA);
		assertEquals("10000|1900|1000|12900", leida.totals.net + "|" + leida.totals.vat + "|" + leida.totals.additionalTaxes + "|" + leida.totals.total);
		da.saveReceipt(admin, leida, new java.util.Vector(), new java.util.Vector()); // guardada de nuevo desde lo leído, la línea trae el impuesto de su producto
		assertEquals(12900, da.findDocument(admin, n, DocumentTypes.BOLETA).totals.total.intValue());
	}
}
