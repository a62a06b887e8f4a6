package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Boleta;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Payment;
import reutil.SCon;

// Valores que una ventana leía con un nombre que nada daba: la nota de crédito de un pago eliminado, el documento anulado,
// el vencimiento original de las facturas de un factoring, la factura de una línea de solicitud de nota de crédito y los documentos registrados
// desde una rendición de fondos, contra el servidor prendido aquí.
class Tesoreria17Test {

	@TempDir static Path carpeta;

	// El proveedor Aceros con su NCE 9101 (11.900), el cliente Rio Claro con la FAC 7201 (476.000, vence 17-01-2027) y la rendición 1 de Pedro Soto.
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(71, 'Aceros del Cachapoal Ltda', '76.111.222-8')",
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(71, 'Constructora Rio Claro SpA', '77.981.340-1')",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total, Saldo) VALUES(9101, 1, 61, 9101, 20261218, 71, 10000, 1900, 11900, 11900)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, FechaVencimiento, IdCliente, Neto, IVA, Total, Saldo) VALUES(7201, 30, 7201, 20261218, 20270117, 71, "
				+ "400000, 76000, 476000, 476000)",
				"INSERT INTO Empleado(Id, Nombre) VALUES(5, 'Pedro Soto')",
				"INSERT INTO Rendicion(Id, Fecha, IdEmpleado, Folio) VALUES(1, 20261218, 5, '1')");
	}

	// Registro de Pagos a Proveedores, DESCUENTO 5.000 con la NCE 9101, eliminado: Pago a Proveedor (Listado de Pagos Emitidos Eliminados)
	// muestra la nota, 9101 y 11.900 (decía "No hay": getDeletedPayment no leía su IdNotaCredito).
	@Test
	void pagoEliminadoMuestraSuNotaDeCredito() throws Exception {
		Payment pago = new Payment(), descuento = new Payment();
		pago.supplierId = 71;
		descuento.amount = new BigDecimal(5000);
		descuento.creditNoteId = 9101;
		pago.setDiscount(descuento);
		pago.comment = "NCE 9101";
		int id = AppContext.CatalogService.savePayment(AppContext.Session, pago);
		AppContext.CatalogService.deletePayment(AppContext.Session, id);
		EventQueue.invokeLater(() -> new PagoProveedorDialog((JDialog) null, false, id));
		Window w = dialogo("Pago a Proveedor");
		JTable t = (JTable) campo(w, "detalleTable");
		assertEquals("9101 11900", enEDT(() -> t.getValueAt(0, 2) + " " + t.getValueAt(0, 3)));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Registro de Nota de Crédito Nula, N° 101: el Listado de Documentos Tributarios Anulados y Eliminados la abre como "Fue: ANULACIÓN"
	// (decía ELIMINACIÓN del Software: getVoidedDocument no daba removalType).
	@Test
	void notaNulaSeMuestraAnulada() throws Exception {
		AppContext.DataAccess.registerVoidedCreditNote(AppContext.Session, 101, DocumentTypes.CREDIT_NOTE, new reutil.Fecha(), 0, -1);
		int id = SCon.getAparte(AppContext.Session, "SELECT Id FROM Documento WHERE Numero=101 AND Tipo=60").getInt(0, 0);
		EventQueue.invokeLater(() -> new VoidedDocumentDialog((JDialog) null, false, id));
		Window w = dialogo("Documento Anulado/Eliminado");
		assertEquals("Fue: ANULACIÓN", enEDT(() -> ((JLabel) campo(w, "statusLabel")).getText()));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Factoring de Facturas nuevo con la FAC 7201, "establecer fecha vencimiento como la original + cantidad de días" 30: Vecto p/f 16-02-2027,
	// y así queda al guardar la operación (NullPointerException en UtilFechas.sumarDias: la factura no traía vencimientoOriginal).
	@Test
	void factoringSumaDiasAlVencimientoOriginal() throws Exception {
		EventQueue.invokeLater(() -> new FactoringDialog((JFrame) null, false));
		Window f = dialogo("Factoring de Facturas");
		clic(f, "Agregar Factura");
		Window n = dialogo("Ingrese N° de Factura");
		Boletas6Test.escribir(n, "invoiceField", "7201");
		clic(n, "Aceptar");
		JTable t = (JTable) campo(f, "tablaFacturasFactoring");
		esperar(() -> t.getRowCount() == 1);
		enEDT(() -> { t.setRowSelectionInterval(0, 0); return null; });
		accion(f, "cambiarVencimientoDias");
		responder("Cantidad de días?", "30", "OK");
		assertEquals("16-02-2027", esperar(() -> "=".equals("" + t.getValueAt(0, 4)) ? null : "" + t.getValueAt(0, 4)));
		facturacion.ent.FactoringOperation op = (facturacion.ent.FactoringOperation) campo(f, "factoring");
		op.proveedorId = 71;
		accion(f, "guardarOperacion");
		esperar(() -> op.id != 0);
		assertEquals("16-02-2027", "" + ((facturacion.ent.FactoringDetail) AppContext.DataAccess.loadFactoring(AppContext.Session, op.id).factoring.lines.get(0)).vencimiento);
		enEDT(() -> { f.dispose(); return null; });
	}

	// Registro de Solicitud de Nota de Crédito, CORRECCIÓN DE PRECIO, una línea sin producto con "asignar Factura.." FAC 7201: Consulta de
	// Solicitud de N.C. muestra su Det.Orig FAC7201 (vacío: guardarOrigenes guardaba sólo las referencias de la línea).
	@Test
	void solicitudGuardaLaFacturaDeSuLinea() throws Exception {
		Invoice s = new Invoice();
		s.documentType = DocumentTypes.CREDIT_NOTE_REQUEST;
		s.clientId = 71;
		s.date = new reutil.Fecha();
		s.modality = Invoice.PRICE_CORRECTION;
		DocumentLine l = new DocumentLine();
		l.description = "Descuento omitido etapa 1";
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal(20000);
		l.invoiceNumber = 7201; // como lo deja assignInvoice
		l.invoiceType = DocumentTypes.INVOICE;
		s.lines.add(l);
		int numero = AppContext.CatalogService.saveRequest(AppContext.Session, s);
		EventQueue.invokeLater(() -> new SolicitudNotaCredito((JDialog) null, false, numero, DocumentTypes.CREDIT_NOTE_REQUEST));
		Window w = dialogo("Solicitud de Nota Crédito");
		JTable t = (JTable) campo(w, "tablaLineas");
		assertEquals("FAC7201", esperar(() -> t.getRowCount() == 0 ? null : "" + t.getValueAt(0, 1)));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Rendición de Fondos 1, Agregar una N. Débito (ND 4401, 9.520), una Factura (FE 7010, 5.950) y una Boleta de Honorarios (BH 301, 40.000),
	// como las guardan sus ventanas abiertas desde la rendición: la rendición las lista y su total es 55.470 (vacía y 0: nada escribía IdRendicion).
	@Test
	void rendicionListaLosDocumentosRegistradosDesdeElla() throws Exception {
		Invoice nd = compra(DocumentTypes.ELECTRONIC_DEBIT_NOTE, 4401, 8000), fe = compra(DocumentTypes.ELECTRONIC_INVOICE, 7010, 5000);
		nd.fundsRenditionId = 1; // DebitNoteDialog3(JDialog, boolean, Rendicion)
		AppContext.DataAccess.saveDebitNote(AppContext.Session, nd, new Vector());
		fe.renditionId = 1; // PurchaseInvoiceDialog2(JDialog, boolean, Rendicion)
		AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, fe, new Vector(), new Vector(), new Vector());
		Boleta b = new Boleta();
		b.supplierId = 71;
		b.number = 301;
		b.tipoDocumento = DocumentTypes.BOLETA_HONORARIOS;
		DocumentLine l = new DocumentLine();
		l.description = "Asesoria electrica";
		l.value = new BigDecimal(40000);
		b.agregarDetalle(l);
		b.idRendicion = 1; // RegistroBoletaHonorarios(JDialog, boolean, Rendicion)
		AppContext.DataAccess.saveReceipt(AppContext.Session, b);
		EventQueue.invokeLater(() -> new FondosRendicionDialog((JDialog) null, false, 1));
		Window w = dialogo("Rendición de Fondos");
		assertEquals("3 55.470", esperar(() -> { String r = ((JTable) campo(w, "tablaDocs")).getRowCount() + " " + ((javax.swing.JTextField) campo(w, "txtTotalDoc")).getText(); return r.startsWith("3") ? r : null; }));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Un documento de Aceros de ese tipo y número con una línea sin producto de ese neto.
	static Invoice compra(int tipo, int numero, int neto) {
		Invoice d = new Invoice();
		d.documentType = tipo;
		d.number = numero;
		d.supplierId = 71;
		DocumentLine l = new DocumentLine();
		l.description = "Gasto rendido " + numero;
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal(neto);
		d.lines.add(l);
		return d;
	}

	// Cuadre de Rendiciones abierto en el cuadre 7301 (la solicitud 7301 y la rendición 7302), Eliminar y Yes: se elimina ese cuadre y el 7302
	// queda (se eliminaba el cuadre del id de su primera rendición, el 7302).
	@Test
	void cuadreEliminadoEsElAbierto() throws Exception {
		for (String c : new String[] { "INSERT INTO Cuadre(Id, Fecha) VALUES(7301, 20261218), (7302, 20261218)",
				"INSERT INTO SolicitudFondos(Id, Fecha, IdEmpleado, Monto, IdCuadre) VALUES(7301, 20261218, 5, 10000, 7301), (7303, 20261218, 5, 5000, 7302)",
				"INSERT INTO Rendicion(Id, Fecha, IdEmpleado, Folio, Monto, IdCuadre) VALUES(7302, 20261218, 5, '7302', 10000, 7301)" })
			SCon.ejecutarAparte(AppContext.Session, c);
		EventQueue.invokeLater(() -> new CuadreRendiciones((JDialog) null, false, 7301));
		Window w = dialogo("Cuadre de Rendiciones");
		esperar(() -> ((javax.swing.JButton) campo(w, "botonEliminar")).isEnabled());
		clic(w, "Eliminar");
		responder("Est\u00e1 seguro", null, "Yes");
		assertNotNull(esperar(() -> AppContext.CatalogService.obtenerCuadre(AppContext.Session, 7301) == null));
		assertNotNull(AppContext.CatalogService.obtenerCuadre(AppContext.Session, 7302));
		enEDT(() -> { w.dispose(); return null; });
	}
}
