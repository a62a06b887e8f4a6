package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;

// Consulta de Nota de Venta de una nota emitida, y Emisión de Boleta (la de una cotización y su paso de pago), contra el
// servidor prendido aquí.
class NotaVentaConsulta7Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO CondicionPago(Id, Descripcion, Dias) VALUES(50, 'CREDITO 30 DIAS', 30)",
				"INSERT INTO CentroCosto(Id, Codigo, Nombre) VALUES(1, 'CC1', 'Obra Vitacura')",
				"INSERT INTO Empleado(Id, Nombre, Rut) VALUES(2, 'Carla Diaz Mena', '12.345.678-5')", "INSERT INTO Vendedor(IdEmpleado, Codigo) VALUES(2, 'CDM')");
	}

	// Una nota guardada como la guarda Emisión de Nota de Venta, con la condición de pago elegida, su centro de costo y su Lugar de Entrega: su Consulta
	// muestra Cond. Pago, Centro de Costo, Lugar de Entrega y Estado Pendiente (quedaban vacíos: la nota no guardaba la condición, el centro ni el
	// lugar, y nada le daba su estado).
	@Test
	void consultaMuestraLoQueGuardoLaEmision() throws Exception {
		facturacion.ent.NotaVenta n = new facturacion.ent.NotaVenta();
		n.clientId = 2;
		n.lines.add(linea("1", "10000"));
		n.setPaymentTerms(AppContext.DataAccess.getPaymentCondition(AppContext.Session, 50), null);
		n.costCenterId = 1;
		n.deliveryPlace = "Porteria";
		long numero = AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
		EventQueue.invokeLater(() -> new NoteDetailDialog((javax.swing.JDialog) null, false, numero, DocumentTypes.SALES_NOTE));
		Window c = dialogo("Consulta de Nota de Venta");
		assertEquals("CREDITO 30 DIAS Obra Vitacura Porteria Pendiente", textos(c, "txtCondPago", "txtCentroCosto", "txtLugarEntrega", "txtEstado"));
		enEDT(() -> { c.dispose(); return null; });
	}

	// Cond. de Entrega: Consulta de Nota de Venta muestra la de Emisión, y Modificar, Guardar guarda la nueva (quedaba vacía: la nota no la guardaba).
	@Test
	void consultaMuestraYCambiaLaCondicionDeEntrega() throws Exception {
		facturacion.ent.NotaVenta n = new facturacion.ent.NotaVenta();
		n.clientId = 2;
		n.lines.add(linea("1", "10000"));
		n.deliveryTerms = "Entrega en obra AM";
		long numero = AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
		EventQueue.invokeLater(() -> new NoteDetailDialog((javax.swing.JDialog) null, false, numero, DocumentTypes.SALES_NOTE));
		Window c = dialogo("Consulta de Nota de Venta");
		assertEquals("Entrega en obra AM", textos(c, "txtCondEntrega"));
		clic(c, "Modificar");
		enEDT(() -> { ((javax.swing.JTextField) campo(c, "txtCondEntrega")).setText("Retira cliente PM"); return null; });
		clic(c, "Guardar");
		assertNotNull(esperar(() -> (Integer) campo(c, "mode") == 2 ? true : null), "la nota guardada");
		assertEquals("Retira cliente PM", AppContext.DataAccess.findSaleNote(AppContext.Session, numero, DocumentTypes.SALES_NOTE).nota.condicionEntrega);
		enEDT(() -> { c.dispose(); return null; });
	}

	// Documentos relacionados tras Facturar: la factura que toma la nota, guardada como la guarda InvoiceDialog3, aparece en los de la nota
	// (no aparecía: findRelatedDocuments leía sólo los documentos que la nota toma, y la factura guarda la relación al revés).
	@Test
	void documentosRelacionadosMuestranSuFactura() throws Exception {
		facturacion.ent.NotaVenta n = new facturacion.ent.NotaVenta();
		n.clientId = 2;
		n.lines.add(linea("1", "10000"));
		long numero = AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
		facturacion.ent.Invoice f = new facturacion.ent.Invoice();
		f.documentType = DocumentTypes.FACTURA;
		f.clientId = 2;
		f.lines.addAll(AppContext.DataAccess.findDocument(AppContext.Session, numero, DocumentTypes.SALES_NOTE).lines);
		facturacion.ent.CreditNote ref = new facturacion.ent.CreditNote((int) numero, DocumentTypes.SALES_NOTE);
		ref.state = 1;
		f.references.add(ref);
		long factura = AppContext.DataAccess.saveInvoice(AppContext.Session, f).number;
		reutil.Informe d = AppContext.DataAccess.findSaleNote(AppContext.Session, numero, DocumentTypes.SALES_NOTE).documentos;
		assertEquals("Factura " + factura, d.size() == 1 ? d.get(0, 1) + " " + d.get(0, 2) : "" + d.size());
	}

	// Documentos relacionados, Agregar "Cotización": la cotización buscada por su número queda en los de la nota (se relacionaba el documento 0, que no se
	// lista: el buscador de cotizaciones no recibía su codigo).
	@Test
	void agregarCotizacionLaRelaciona() throws Exception {
		facturacion.ent.NotaVenta n = martillos();
		n.clientId = 2;
		long numero = AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
		facturacion.ent.Quote q = new facturacion.ent.Quote();
		q.clientId = 2;
		q.initSections(0, 0, 0, 0);
		q.addLine(linea("1", "10000"), (facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) q.sections.get(1)).tables.get(0));
		int cotizacion = AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
		EventQueue.invokeLater(() -> new NoteDetailDialog((javax.swing.JDialog) null, false, numero, DocumentTypes.SALES_NOTE));
		Window c = dialogo("Consulta de Nota de Venta");
		accion(c, "pickQuotation");
		Window d = dialogo("Ingrese N\u00b0 de Cotizaci\u00f3n");
		enEDT(() -> { ((javax.swing.JTextField) campo(d, "campoNumero")).setText("" + cotizacion); return null; });
		clic(d, "Aceptar");
		javax.swing.JTable t = (javax.swing.JTable) campo(c, "tablaDocs");
		assertEquals("Cotizaci\u00f3n " + cotizacion, esperar(() -> t.getRowCount() == 1 ? t.getValueAt(0, 1) + " " + t.getValueAt(0, 2) : null));
		enEDT(() -> { c.dispose(); return null; });
	}

	// Documentos relacionados, Agregar "Guía": la guía N° 801 queda en la tabla de la nota (se relacionaba, pero la tabla no se volvía a leer).
	@Test
	void agregarGuiaLaMuestra() throws Exception {
		facturacion.ent.NotaVenta n = martillos();
		n.clientId = 2;
		long numero = AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
		reutil.SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Documento(Tipo, Numero, Fecha, IdCliente, Total) VALUES(50, 801, 20261201, 2, 11900)");
		EventQueue.invokeLater(() -> new NoteDetailDialog((javax.swing.JDialog) null, false, numero, DocumentTypes.SALES_NOTE));
		Window c = dialogo("Consulta de Nota de Venta");
		accion(c, "pickGuide");
		Window d = dialogo("Ingrese N\u00b0 de Gu\u00eda");
		clic(d, "Normal");
		enEDT(() -> { ((javax.swing.JTextField) campo(d, "numberField")).setText("801"); return null; });
		clic(d, "Aceptar");
		javax.swing.JTable t = (javax.swing.JTable) campo(c, "tablaDocs");
		assertEquals("801", esperar(() -> t.getRowCount() == 1 ? "" + t.getValueAt(0, 2) : null));
		enEDT(() -> { c.dispose(); return null; });
	}

	// Cambiar el cliente de la nota: la nota queda con el nuevo, también su id y su e-mail, que leen la copia de su dirección de despacho y el
	// e-mail de la nota (quedaban los del cliente anterior: sólo cambiaba su nombre).
	@Test
	void cambiarClienteTomaSuIdYSuEmail() throws Exception {
		reutil.SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Cliente(Id, Nombre, Rut, Email) VALUES(3, 'Ferreteria Sur Ltda', '77.333.444-1', 'compras@fsur.cl')");
		facturacion.ent.NotaVenta n = martillos();
		n.clientId = 2;
		long numero = AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
		EventQueue.invokeLater(() -> new NoteDetailDialog((javax.swing.JDialog) null, false, numero, DocumentTypes.SALES_NOTE));
		Window c = dialogo("Consulta de Nota de Venta");
		accion(c, "changeClient");
		elegir(dialogo("Seleccione Cliente"), "Ferreteria Sur Ltda");
		assertEquals("3 compras@fsur.cl", esperar(() -> {
			facturacion.ent.Cliente k = ((facturacion.ent.NotaVenta) campo(c, "note")).cliente;
			return k.id == 3 ? k.id + " " + k.email : null;
		}));
		enEDT(() -> { c.dispose(); return null; });
	}

	// Una nota hecha de una cotización (Emisión de Nota de Venta la da en quoteNumbers): su Consulta la muestra en Cotización y en sus documentos
	// relacionados, aún Pendiente, y hacer otra nota de esa cotización avisa que ya tiene una (la nota no guardaba su cotización, y la cotización no
	// traía sus notas).
	@Test
	void notaDeCotizacionLaGuardaYNoSeRepite() throws Exception {
		facturacion.ent.Quote q = new facturacion.ent.Quote();
		q.clientId = 2;
		q.initSections(0, 0, 0, 0);
		q.addLine(linea("1", "10000"), (facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) q.sections.get(1)).tables.get(0));
		int cotizacion = AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
		facturacion.ent.NotaVenta n = martillos();
		n.clientId = 2;
		n.quoteNumbers = "" + cotizacion;
		long numero = AppContext.DataAccess.saveSalesNote(AppContext.Session, n, false).number;
		EventQueue.invokeLater(() -> new NoteDetailDialog((javax.swing.JDialog) null, false, numero, DocumentTypes.SALES_NOTE));
		Window c = dialogo("Consulta de Nota de Venta");
		javax.swing.JTable t = (javax.swing.JTable) campo(c, "tablaDocs");
		assertEquals(cotizacion + " Pendiente Cotizaci\u00f3n " + cotizacion, textos(c, "txtCotizacion", "txtEstado") + " "
				+ enEDT(() -> t.getRowCount() == 1 ? t.getValueAt(0, 1) + " " + t.getValueAt(0, 2) : ""));
		enEDT(() -> { c.dispose(); return null; });
		EventQueue.invokeLater(() -> new SalesNoteDialog((javax.swing.JDialog) null, false, cotizacion, DocumentTypes.QUOTE));
		responder("La versi\u00f3n de evaluaci\u00f3n no imprime", null, "OK");
		responder("La cotizaci\u00f3n " + cotizacion + " YA TIENE nota de venta asociada (N\u00b0 " + numero + ")", null, "OK");
	}

	// Emisión de Boleta, PASO 4 "Registrar Pago?": "(son $ ...)" dice el monto de la boleta, 2 x 10.000 con su IVA, el MONTO BOLETA (decía el neto).
	@Test
	void boletaDiceSuMontoConIva() throws Exception {
		Window b = boletaDeNota();
		assertEquals("(son $ 23.800)", enEDT(() -> ((JLabel) campo(b, "amountInWordsLabel")).getText()));
		enEDT(() -> { b.dispose(); return null; });
	}

	// Emisión de Boleta desde Cotización: Más Datos muestra en Cotización la que toma (quedaba vacía) y en Vendedor el código del suyo, CDM, como la
	// boleta de una nota de venta (mostraba 2, su id).
	@Test
	void boletaDeCotizacionLaNombraConSuVendedor() throws Exception {
		facturacion.ent.Quote q = new facturacion.ent.Quote();
		q.clientId = 2;
		q.sellerId = 2;
		q.initSections(0, 0, 0, 0);
		q.addLine(linea("1", "10000"), (facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) q.sections.get(1)).tables.get(0));
		int numero = AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JFrame) null, false, DocumentTypes.COTIZACION));
		dialogo("");
		responder("Número de Cotización", "" + numero, "OK");
		Window b = dialogo("Emisión de Boleta");
		assertEquals(numero + " CDM", textos(b, "txtCotizacion", "txtVendedor"));
		enEDT(() -> { b.dispose(); return null; });
	}
}
