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
import facturacion.ent.DetailSurcharge;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.CException;
import reutil.Fecha;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// Facturas de proveedor e invoices de importación como las usan sus ventanas (RegistroFactura, InvoiceQueryDialog, InvoiceListDialog8,
// PurchaseInvoiceDialog2/4), contra el servidor prendido en puertos libres con H2 en una carpeta temporal.
class FacturasCompra4Test {

	static final String RUT = "45.454.545-4";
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

	// Una invoice en dólares a 800 pesos, por 800.000 pesos, embarcada el 1/12/2026.
	static Invoice invoice(int idProveedor, String referencia) throws Exception {
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.INVOICE;
		f.supplierId = idProveedor;
		f.referenceNumber = referencia;
		f.date = new Fecha(20261201);
		f.shipDate = new Fecha(20261201);
		f.currency = 1;
		f.exchange.rate = new BigDecimal(800);
		f.vessel = "Maersk";
		f.totals.net = new BigDecimal(672269);
		f.totals.vat = new BigDecimal(127731);
		f.totals.total = new BigDecimal(800000);
		f.id = da.saveInvoice(admin, f).id;
		return f;
	}

	// RegistroFactura e InvoiceQueryDialog: la invoice se encuentra con sus datos de importación y sus montos en dólares; su referencia no se repite.
	@Test
	void invoiceRegistradaYEncontrada() throws Exception {
		Invoice f = invoice(11, "INV-1");
		Invoice leida = da.findInvoiceById(admin, f.id, DocumentTypes.INVOICE).invoice;
		assertEquals("INV-1", leida.referenceNumber);
		assertEquals("Maersk", leida.vessel);
		assertEquals(20261201, leida.shipDate.toInt());
		assertEquals(0, new BigDecimal(1000).compareTo(leida.exchange.total));
		assertEquals(DocumentTypes.INVOICE, leida.branchCode);
		assertTrue(da.invoiceExists(admin, "INV-1", DocumentTypes.INVOICE, 11));
		assertFalse(da.invoiceExists(admin, "INV-1", DocumentTypes.INVOICE, 12));
	}

	// InvoiceQueryDialog marca embarque y arribo; InvoiceListDialog8 las lista en tránsito y arribadas.
	@Test
	void embarqueYArriboListados() throws Exception {
		Invoice f = invoice(21, "INV-2");
		da.setShipped(admin, f.id, f.branchCode, true);
		assertEquals(1, rs.listInvoices(admin, 0, 21, null, null, null, -1, false, true, false, false).size());
		da.setArrived(admin, f.id, f.branchCode, true);
		assertEquals(0, rs.listInvoices(admin, 0, 21, null, null, null, -1, false, true, false, false).size());
		assertEquals(1, rs.listInvoices(admin, 0, 21, null, new Periodo(new Fecha(20261201), new Fecha(20261231)), null, -1, false, false, true, false).size());
	}

	// Un nuevo tipo de cambio lleva los montos en pesos a él; los de la moneda de la invoice quedan.
	@Test
	void tipoDeCambioRecalculaLosPesos() throws Exception {
		Invoice f = invoice(31, "INV-3");
		da.updateExchangeRate(admin, f.id, DocumentTypes.INVOICE, 31, new BigDecimal(900));
		Invoice leida = da.findInvoiceById(admin, f.id, DocumentTypes.INVOICE).invoice;
		assertEquals(900000, leida.totals.total.longValue());
		assertEquals(0, new BigDecimal(1000).compareTo(leida.exchange.total));
	}

	// Otra invoice del proveedor no toma una referencia que ya tiene una suya.
	@Test
	void referenciaRepetidaRechazada() throws Exception {
		invoice(41, "INV-4");
		Invoice otra = invoice(41, "INV-5");
		assertThrows(CException.class, () -> da.updateReference(admin, otra.id, otra.documentType, "INV-4"));
		da.updateReference(admin, otra.id, otra.documentType, "INV-6");
		assertTrue(da.invoiceExists(admin, "INV-6", DocumentTypes.INVOICE, 41));
	}

	// El ID nuevo lleva las líneas y los recargos de la invoice; los documentos siguientes se siguen guardando.
	@Test
	void idCambiadoConSusLineasYRecargos() throws Exception {
		Invoice f = invoice(51, "INV-7");
		SCon.ejecutarAparte(admin, "INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(" + f.id + ", 1, 0, 1, 800000, 800000)");
		DocumentLine l = new DocumentLine();
		l.position = 3;
		l.surcharges.add(new DetailSurcharge());
		Vector globales = new Vector();
		globales.add(new DetailSurcharge());
		da.updateSurcharges(admin, f.id, f.documentType, 51, globales, new Vector(java.util.List.of(l)));
		da.updateId(admin, f.id, f.documentType, 9000);
		Invoice leida = da.findInvoiceById(admin, 9000, DocumentTypes.INVOICE).invoice;
		assertEquals(1, leida.lines.size());
		assertEquals(1, leida.globalSurcharges.size());
		assertEquals(3, ((DocumentLine) leida.lines.get(0)).position);
		assertNull(da.findInvoiceById(admin, f.id, DocumentTypes.INVOICE));
		assertNotEquals(9000, invoice(51, "INV-8").id);
	}

	// PurchaseInvoiceDialog2 y RegistroFactura abren con las opciones de compra guardadas, la condición de pago por defecto y las bodegas.
	@Test
	void contextoDeCompra() throws Exception {
		cs.savePurchaseDocOptions(admin, 1, 0, 0, 1, 0, 1, 0, 0);
		facturacion.ent.Contexto c = da.loadPurchaseContext(admin);
		assertEquals(1, c.detailsOptional);
		assertEquals(1, c.confirmMotive);
		assertEquals(1, c.showCodes);
		assertEquals("CONTADO", c.defaultPaymentCondition.description);
		assertFalse(c.warehouses.isEmpty());
	}

	// PurchaseInvoiceDialog2: el número siguiente es por proveedor.
	@Test
	void numeroSiguienteDelProveedor() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(1, 33, 70, 20261201, 61), (1, 33, 900, 20261201, 62)");
		assertEquals(71, da.nextInvoiceNumber(admin, 33, 61));
		assertEquals(1, da.nextInvoiceNumber(admin, 33, 63));
	}

	// PurchaseInvoiceDialog4 no abre si a las facturas de compra no les quedan folios autorizados.
	@Test
	void sinFoliosDeFacturaDeCompraNoSeEmite() throws Exception {
		cs.validateSetup(admin);
		SCon.ejecutarAparte(admin, "INSERT INTO RangoFolios(Tipo, Desde, Hasta) VALUES(46, 1, 1)");
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdCliente) VALUES(0, 46, 1, 20261201, 1)");
		assertThrows(CException.class, () -> cs.validateSetup(admin));
	}

	// PurchaseInvoiceDialog2: un proveedor que es otra empresa del servidor ofrece las facturas que emitió a ésta, y la elegida se lee de ella.
	@Test
	void facturaDeOtraEmpresaDelServidor() throws Exception {
		Servidor.crearEmpresa("46.464.646-4", "Hermana", "", "admin99");
		Servidor.abrirEmpresa("46.464.646-4");
		Usuario enLaOtra = admin.clon();
		enLaOtra.idEmpresa = "46.464.646-4";
		SCon.ejecutarAparte(enLaOtra, "MERGE INTO Cliente(Id, Nombre, Rut) VALUES(1, 'Nosotros', '45454545-4')");
		SCon.ejecutarAparte(enLaOtra, "INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente, Total) VALUES(33, 15, 20261201, 1, 1190)");
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(81, 'Hermana', '46464646-4')");
		Vector ofrecidas = da.loadSupplierData(admin, 81, DocumentTypes.INVOICE).otherInvoices;
		assertEquals(1, ofrecidas.size());
		assertEquals(15, ((facturacion.ent.DocRef) ofrecidas.get(0)).number);
		assertEquals(1190, da.findInvoiceInOtherCompany(admin, "46464646-4", 15, 33).totals.total.longValue());
		assertNull(da.findInvoiceInOtherCompany(admin, "46464646-4", 16, 33));
	}

	// Registro de Factura recibida, "Usar documento...": la FACTURA ELECTRÓNICA buscada por su número (el tipo se elige en la búsqueda) se lee del
	// proveedor que la búsqueda halla; "registrar otra SIMILAR" la carga con su proveedor y sus líneas, "volver a registrar" la elimina y la carga
	// con su número.
	@Test
	void facturaSimilarYVolverARegistrarDelProveedorHallado() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(983, 'Maderas del Sur', '77.111.222-3')",
			"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total, Saldo) VALUES(984, 1, 33, 9831, " + new Fecha().toInt() + ", 983, 1000, 190, 1190, 1190)",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(984, 1, 0, 1, 1000, 1000)");
		facturacion.app.AppContext.Session = admin;
		facturacion.app.AppContext.DataAccess = da;
		facturacion.app.AppContext.CatalogService = cs;
		DocumentTypes.currentBranch = new facturacion.ent.Branch(); // la sucursal vacía con que Programa abre
		try {
			java.awt.EventQueue.invokeLater(() -> new facturacion.cliente.PurchaseInvoiceDialog2((javax.swing.JFrame) null, false));
			java.awt.Window w = PagosTest.ventana(facturacion.cliente.PurchaseInvoiceDialog2.class);
			java.awt.EventQueue.invokeLater(((javax.swing.AbstractButton) Prueba.campo(w, "invoiceSimilarItem"))::doClick);
			buscarFactura("electronicRadio", "referenceField", "9831");
			javax.swing.JTextField nombre = (javax.swing.JTextField) Prueba.campo(w, "supplierNameField");
			for (int i = 0; i < 100 && nombre.getText().isEmpty(); i++) Thread.sleep(100);
			java.awt.EventQueue.invokeAndWait(() -> {}); // la carga termina
			assertEquals("Maderas del Sur", nombre.getText());
			assertEquals(1, ((Invoice) Prueba.campo(w, "document")).lines.size());
			java.awt.EventQueue.invokeAndWait(((javax.swing.AbstractButton) Prueba.campo(w, "cancelButton"))::doClick);
			java.awt.EventQueue.invokeLater(((javax.swing.AbstractButton) Prueba.campo(w, "invoiceRedoItem"))::doClick);
			buscarFactura("electronicRadio", "referenceField", "9831");
			javax.swing.JOptionPane si = null;
			for (int i = 0; i < 100 && si == null; i++, Thread.sleep(100))
				for (java.awt.Window v : java.awt.Window.getWindows())
					if (v.isShowing() && v instanceof javax.swing.JDialog && ((javax.swing.JDialog) v).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane)
						si = (javax.swing.JOptionPane) ((javax.swing.JDialog) v).getContentPane().getComponent(0);
			javax.swing.JOptionPane confirmar = si;
			java.awt.EventQueue.invokeAndWait(() -> confirmar.setValue(javax.swing.JOptionPane.YES_OPTION));
			javax.swing.JTextField numero = (javax.swing.JTextField) Prueba.campo(w, "invoiceNumberField");
			for (int i = 0; i < 100 && numero.getText().isEmpty(); i++) Thread.sleep(100);
			assertEquals("9831", numero.getText());
			assertNull(da.findInvoice(admin, 9831, 33, 983));
		} finally {
			java.awt.EventQueue.invokeAndWait(() -> { for (java.awt.Window v : java.awt.Window.getWindows()) v.dispose(); });
		}
	}

	// En la búsqueda de "Usar documento..." / "Registrar a partir de..." ya abierta: el tipo, el texto en el campo dado, Aceptar.
	static void buscarFactura(String tipo, String campo, String texto) throws Exception {
		java.awt.Window b = PagosTest.ventana(facturacion.cliente.InvoiceSearchDialog.class);
		((javax.swing.JRadioButton) Prueba.campo(b, tipo)).setSelected(true);
		((javax.swing.JTextField) Prueba.campo(b, campo)).setText(texto);
		java.awt.EventQueue.invokeLater(((javax.swing.AbstractButton) Prueba.campo(b, "acceptButton"))::doClick);
		for (int i = 0; i < 100 && b.isShowing(); i++) Thread.sleep(100);
	}

	// "Usar documento..." > Factura (registrar otra SIMILAR) por ID interno: la búsqueda da el Id del documento, sin proveedor, y la factura se
	// carga por él (se buscaba como el número de ese Id: "NO EXISTE la Factura Electrónica N°986").
	@Test
	void facturaSimilarPorIdInterno() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(985, 'Pinturas Austral', '77.222.333-4')",
			"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(986, 1, 33, 9841, " + new Fecha().toInt() + ", 985)");
		facturacion.app.AppContext.Session = admin;
		facturacion.app.AppContext.DataAccess = da;
		facturacion.app.AppContext.CatalogService = cs;
		DocumentTypes.currentBranch = new facturacion.ent.Branch();
		try {
			java.awt.EventQueue.invokeLater(() -> new facturacion.cliente.PurchaseInvoiceDialog2((javax.swing.JFrame) null, false));
			java.awt.Window w = PagosTest.ventana(facturacion.cliente.PurchaseInvoiceDialog2.class);
			java.awt.EventQueue.invokeLater(((javax.swing.AbstractButton) Prueba.campo(w, "invoiceSimilarItem"))::doClick);
			buscarFactura("electronicRadio", "internalIdField", "986");
			javax.swing.JTextField nombre = (javax.swing.JTextField) Prueba.campo(w, "supplierNameField");
			for (int i = 0; i < 50 && nombre.getText().isEmpty(); i++) Thread.sleep(100);
			assertEquals("Pinturas Austral", nombre.getText());
		} finally {
			java.awt.EventQueue.invokeAndWait(() -> { for (java.awt.Window v : java.awt.Window.getWindows()) v.dispose(); });
		}
	}

	// Registro de Invoice > Registrar a partir de... > otra Invoice (hacer nueva), por Número Ref.: la búsqueda da el número de la invoice y su
	// proveedor, y se carga por ellos (se leía como un Id: NullPointerException).
	@Test
	void otraInvoicePorNumeroRef() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(987, 'Importadora Pacifico', '77.333.111-5')");
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.INVOICE;
		f.supplierId = 987;
		f.number = 9871;
		f.referenceNumber = "INV-987";
		da.saveInvoice(admin, f);
		facturacion.app.AppContext.Session = admin;
		facturacion.app.AppContext.DataAccess = da;
		facturacion.app.AppContext.CatalogService = cs;
		try {
			java.awt.EventQueue.invokeLater(() -> new facturacion.cliente.RegistroFactura((javax.swing.JFrame) null, false));
			java.awt.Window w = PagosTest.ventana(facturacion.cliente.RegistroFactura.class);
			java.awt.EventQueue.invokeLater(((javax.swing.AbstractButton) Prueba.campo(w, "itemFacturaNueva"))::doClick);
			buscarFactura("invoiceRadio", "referenceField", "9871");
			javax.swing.JTextField nombre = (javax.swing.JTextField) Prueba.campo(w, "campoNombreProveedor");
			for (int i = 0; i < 50 && nombre.getText().isEmpty(); i++) Thread.sleep(100);
			java.awt.EventQueue.invokeAndWait(() -> {}); // la carga termina
			assertEquals("Importadora Pacifico INV-987", nombre.getText() + " " + ((javax.swing.JTextField) Prueba.campo(w, "campoReferencia")).getText());
		} finally {
			java.awt.EventQueue.invokeAndWait(() -> { for (java.awt.Window v : java.awt.Window.getWindows()) v.dispose(); });
		}
	}

	// Registro de Factura recibida, "Usar documento..." > Factura (registrar otra SIMILAR), por un Número Ref. con letras: la invoice se busca por su
	// referencia como se escribió y se carga con su proveedor (Integer.parseInt: NumberFormatException); una que no está no da proveedor ("NO EXISTE").
	@Test
	void facturaSimilarPorReferenciaConLetras() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(989, 'Importadora Andes', '77.444.555-6')");
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.INVOICE;
		f.supplierId = 989;
		f.referenceNumber = "INV-77a";
		da.saveInvoice(admin, f);
		assertEquals(0, da.findSupplierIdsByReference(admin, "INV-77b", DocumentTypes.INVOICE).size());
		facturacion.app.AppContext.Session = admin;
		facturacion.app.AppContext.DataAccess = da;
		facturacion.app.AppContext.CatalogService = cs;
		DocumentTypes.currentBranch = new facturacion.ent.Branch();
		try {
			java.awt.EventQueue.invokeLater(() -> new facturacion.cliente.PurchaseInvoiceDialog2((javax.swing.JFrame) null, false));
			java.awt.Window w = PagosTest.ventana(facturacion.cliente.PurchaseInvoiceDialog2.class);
			java.awt.EventQueue.invokeLater(((javax.swing.AbstractButton) Prueba.campo(w, "invoiceSimilarItem"))::doClick);
			buscarFactura("invoiceRadio", "referenceField", "INV-77a");
			javax.swing.JTextField nombre = (javax.swing.JTextField) Prueba.campo(w, "supplierNameField");
			for (int i = 0; i < 50 && nombre.getText().isEmpty(); i++) Thread.sleep(100);
			assertEquals("Importadora Andes", nombre.getText());
		} finally {
			java.awt.EventQueue.invokeAndWait(() -> { for (java.awt.Window v : java.awt.Window.getWindows()) v.dispose(); });
		}
	}

	// ReceivingGuideDialog propone el número siguiente de su tipo de guía de recepción.
	@Test
	void siguienteGuiaDeRecepcion() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO GuiaRecepcion(Numero, Tipo, Fecha) VALUES(40, 1, 20261201), (90, 2, 20261201)");
		assertEquals(41, da.getNextReceptionGuideNumber(admin, 1));
	}

	// RegistroFactura: los datos de importación con sus nombres (el contacto en los datos del proveedor) y sus notas se guardan y se leen con los de
	// InvoiceQueryDialog, y la leída se elimina por su id interno. InvoiceDetailDialog3: sólo líneas de invoices, con el id del documento en la
	// columna 2 y tipo, línea y producto aparte.
	@Test
	void invoiceDeRegistroFacturaYSusDetalles() throws Exception {
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.INVOICE;
		f.supplierId = 91;
		f.referenceNumber = "INV-91";
		f.date = new Fecha(20261205);
		f.creditLetterNumber = "LC-1";
		f.importDeclarationNumber = "DIN-1";
		f.quotation = "COT-1";
		f.shipmentDate = new Fecha(20261203);
		f.supplierData.atencion = "Ana";
		f.notes = "Embarque parcial";
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(91, 'TAL-91', 'Taladro')");
		DocumentLine l = new DocumentLine();
		l.productId = 91;
		l.quantity = new BigDecimal(2);
		l.unitPrice = l.total = new BigDecimal(100);
		f.lines.add(l);
		f.id = da.saveInvoice(admin, f).id;
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(91, 'Andina', '96555444-0')");
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(9100, 1, 33, 5, 20261205, 91)");
		SCon.ejecutarAparte(admin, "INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(9100, 1, 91, 1, 50, 50)");
		Invoice leida = da.findInvoiceById(admin, f.id, DocumentTypes.INVOICE).invoice;
		assertEquals("LC-1", leida.letterOfCredit);
		assertEquals("DIN-1", leida.importDeclaration);
		assertEquals("COT-1", leida.quote);
		assertEquals("Ana", leida.contact);
		assertEquals("Ana", leida.attention);
		assertEquals("Embarque parcial", leida.notes);
		assertEquals(20261203, leida.shipDate.toInt());
		assertEquals(20261203, leida.shipmentDate.toInt());
		reutil.Informe d = rs.query(admin, 0, 91, null, -1, -1, -1, null, false, 0, null, -1);
		assertEquals(1, d.size());
		assertEquals(f.id, d.get(0, 2));
		assertEquals("INV-91", d.get(0, 3));
		assertEquals(1, d.getExtraInt(0, "nItem"));
		assertEquals(DocumentTypes.INVOICE, d.getExtraInt(0, "tipoDoc"));
		da.deleteInvoice(admin, leida.internalId, leida.documentType); // RegistroFactura, otra Invoice para modificar
		assertNull(da.findInvoiceById(admin, f.id, DocumentTypes.INVOICE));
	}

	// DinListingDialog y ListadoBoletasHonorarios muestran el tipo por su nombre, como los demás listados.
	@Test
	void tiposDeDinYBoletaDeHonorariosPorNombre() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor) VALUES(1, 914, 3, 20261201, 92), (1, 1016, 4, 20261201, 92)");
		assertEquals("DIN", rs.getDinListing(admin, 0, 92, null, -1, -1, -1, false, null).get(0, 0));
		assertEquals("BH", rs.listarBoletasHonorarios(admin, 0, 92, null, -1, -1).get(0, 0));
	}

	// RegistroFactura toma la comuna del proveedor; uno de una importación masiva no tiene: su nombre y región quedan vacíos.
	@Test
	void proveedorSinComuna() throws Exception {
		assertEquals("", da.getComuna(admin, 0).nombre);
	}

	// Listado de Facturas, Notas de Crédito/Débito y Boletas de Honorarios recibidas (FacturasListadoDialog): una nota de crédito resta en los totales.
	@Test
	void notaDeCreditoRecibidaRestaEnLosTotales() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total) VALUES(1, 30, 5001, 20270310, 973, 100000, 19000, 119000),"
			+ " (1, 60, 12, 20270312, 973, 10000, 1900, 11900)");
		reutil.Informe totales = rs.listReceivedDocuments(admin, 0, 973, null, -1, -1, -1, false, null, -1).getInfTotales();
		assertEquals(2L, totales.get(0, 1));
		assertEquals(90000L, totales.get(2, 1)); // Neto
		assertEquals(107100L, totales.get(4, 1)); // Total
	}

	// Listado de Productos (ProductListDialog2): Productos y Servicios separan los servicios de la Ficha de Servicios (TipoItem 4) de los productos,
	// lleven o no stock; el tipo va en el extra tipo.
	@Test
	void productosYServiciosDelListadoDeProductos() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Producto(Id, Codigo, Descripcion, TipoItem, ControlStock) VALUES(971, 'X9S', 'Instalación', 4, 0), (972, 'X9P', 'Martillo', 0, 0)");
		reutil.Informe productos = rs.productList(admin, 0, null, null, null, -1, -1, -1, "X9", 2, false, false, true, false, false, false, false, false, -1, -1, 0, 0);
		reutil.Informe servicios = rs.productList(admin, 0, null, null, null, -1, -1, -1, "X9", 2, false, false, false, true, false, false, false, false, -1, -1, 0, 0);
		assertEquals(1, productos.size());
		assertEquals("X9P", productos.get(0, 0));
		assertEquals(1, servicios.size());
		assertEquals("X9S", servicios.get(0, 0));
		assertEquals(4, servicios.getExtraInt(0, "tipo")); // la ventana abre con doble clic la ficha de ese tipo
	}

	// Consulta de Factura de Compra (InvoiceDetailDialog2): su Total es el de la factura (neto 143.000 + IVA 27.170), no la suma de las líneas.
	@Test
	void laConsultaDeFacturaDeCompraMuestraSuTotal() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total) VALUES(974, 1, 33, 5101, 20261215, 975, 143000, 27170, 170170)",
			"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(975, 'Aceros del Sur', '96.555.444-0')",
			"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total) VALUES(974, 1, 0, 100, 950, 95000), (974, 2, 0, 10, 4800, 48000)");
		facturacion.app.AppContext.Session = admin;
		facturacion.app.AppContext.DataAccess = da;
		facturacion.app.AppContext.CatalogService = cs;
		String[] total = new String[1];
		java.awt.EventQueue.invokeAndWait(() -> {
			facturacion.cliente.InvoiceDetailDialog2 d = new facturacion.cliente.InvoiceDetailDialog2(null, false, 5101, 33, 975);
			try {
				java.lang.reflect.Field f = d.getClass().getDeclaredField("totalField");
				f.setAccessible(true);
				total[0] = ((javax.swing.JTextField) f.get(d)).getText();
			} catch (Exception e) { throw new RuntimeException(e); }
			d.dispose();
		});
		assertEquals("170.170", total[0]);
	}

	// Registro de Factura recibida (PurchaseInvoiceDialog2), Más Datos: el centro de costo (por línea, con ">1"), el motivo y la cuenta filtran el Detalle
	// de Compras y agrupan Compras por Motivo; lo que la ventana vuelve a leer al rehacerla viene en la factura leída, cada línea con su centro de costo.
	@Test
	void masDatosDeLaFacturaRecibida() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO CentroCosto(Id, Codigo, Nombre) VALUES(981, 'TH2', 'Taller Hualpen')", "INSERT INTO MotivoCompra(Id, Nombre) VALUES(982, 'Proyecto cliente')",
			"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(986, 'M2', 'Martillo carpintero')");
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.ELECTRONIC_INVOICE;
		f.number = 4455;
		f.supplierId = 983;
		f.date = new Fecha(20261215);
		DocumentLine l = new DocumentLine();
		l.productId = 986;
		l.quantity = new BigDecimal(12);
		l.unitPrice = new BigDecimal(5900);
		l.total = new BigDecimal(70800);
		l.assignSingleCostCenter(981);
		f.lines.add(l);
		DocumentLine otra = new DocumentLine();
		otra.productId = 986;
		otra.quantity = otra.unitPrice = otra.total = BigDecimal.ONE;
		otra.assignSingleCostCenter(987);
		f.lines.add(otra);
		f.motiveId = 982;
		f.accountId = 984;
		f.conceptId = 985;
		f.attention = "Sra. Carla Munoz";
		f.comment = "Pago contra entrega";
		f.quote = "COT-5582";
		f.guideNumbers = "GD 3301";
		f.purchaseOrderText = "OC-9002";
		da.savePurchaseInvoice(admin, f, new Vector(), new Vector(), new Vector());
		for (int[] cc_cuenta_motivo : new int[][] {{981, -1, -1}, {-1, 984, -1}, {-1, -1, 982}})
			assertEquals(2, rs.getPurchaseDetails(admin, 0, 983, null, -1, -1, -1, "", false, 0, false, null, cc_cuenta_motivo[0], -1, cc_cuenta_motivo[1], cc_cuenta_motivo[2],
				false, false, false).size());
		assertEquals("Proyecto cliente", rs.comprasPorMotivo(admin, 0, 983, null, 0).get(0, 0));
		Invoice leida = da.findInvoice(admin, 4455, DocumentTypes.ELECTRONIC_INVOICE, 983);
		assertEquals(java.util.List.of("Sra. Carla Munoz", "Pago contra entrega", "COT-5582", "GD 3301", "OC-9002", 982, 984, 985, java.util.List.of(981, 987)),
			java.util.List.of(leida.attention, leida.comment, leida.quote, leida.guideNumbers, leida.purchaseOrderText, leida.motiveId, leida.accountId, leida.conceptId,
				leida.getCostCenterIds()));
	}

	// Registro de Nota de Crédito recibida: la DEVOLUCIÓN de 1 de los 3 comprados a 25.000 los saca del stock (quedan 2) y la CORRECCIÓN DE PRECIO
	// (1 x 2.000) no lo mueve; ninguna entra al costo promedio como una compra.
	@Test
	void notasDeCreditoRecibidasSacanLoDevuelto() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(960, 'Aceros del Pacifico', '78.456.123-2')",
			"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(961, 'T100', 'Taladro percutor', 1)");
		for (int[] nc : new int[][] {{DocumentTypes.ELECTRONIC_INVOICE, 5001, 0, 3, 25000}, {DocumentTypes.ELECTRONIC_CREDIT_NOTE, 701, Invoice.MODE_RETURN, 1, 25000},
				{DocumentTypes.ELECTRONIC_CREDIT_NOTE, 702, Invoice.MODE_PRICE_CORRECTION, 1, 2000}}) {
			Invoice f = new Invoice();
			f.documentType = nc[0];
			f.number = nc[1];
			f.mode = nc[2];
			f.supplierId = 960;
			f.date = new Fecha(20261215);
			DocumentLine l = new DocumentLine();
			l.productId = 961;
			l.quantity = new BigDecimal(nc[3]);
			l.unitPrice = new BigDecimal(nc[4]);
			f.lines.add(l);
			if (nc[2] == 0) da.savePurchaseInvoice(admin, f, new Vector(), null, new Vector());
			else da.saveCreditNote(admin, f, null);
		}
		assertEquals("[2.0000, 25000.0000]", "" + SCon.getAparte(admin, "SELECT SUM(m.Cantidad), MAX(p.CostoPromedio) FROM MovimientoStock m JOIN Producto p ON p.Id=m.IdProducto "
			+ "WHERE p.Id=961").getFila(0));
	}

	// Estado de Cuentas con Proveedores, "sólo con valor pendiente>0" (sin los pagos): la factura de 144.466 con un pago de 60.000 lleva lo pagado
	// en sus abonos y queda con saldo 84.466, como en la Consulta de Deuda.
	@Test
	void estadoDeCuentaPendienteConPagoParcial() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(977, 'Aceros Chile', '77.345.120-6')",
			"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total, Saldo) VALUES(978, 1, 33, 8801, 20261215, 977, 121400, 23066, 144466, 144466)");
		facturacion.ent.Payment p = new facturacion.ent.Payment();
		p.supplierId = 977;
		p.amount = new BigDecimal(60000);
		facturacion.ent.PaymentAllocation a = new facturacion.ent.PaymentAllocation();
		a.amount = p.amount;
		a.debtKey = ((facturacion.ent.DebtItem) cs.getSupplierDebts(admin, 977, true, false).get(0)).key;
		p.allocations.add(a);
		cs.savePayment(admin, p);
		reutil.Informe inf = rs.supplierAccountStatement(admin, 0, 977, null, true, false);
		assertEquals(1, inf.size());
		assertEquals(84466L, inf.getLong(0, inf.getNCol("Saldo")));
	}
}
