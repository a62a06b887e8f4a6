package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.SCon;

// Ventanas de compras abiertas desde los menús de la ventana principal (Programa, como la arranca el README: login de ADMIN) contra el servidor
// prendido aquí en puertos libres.
class Compras6Test {

	@TempDir static Path carpeta;
	static Programa p;

	@BeforeAll
	static void entrar() throws Exception {
		p = ProgramaTest.entrar(carpeta);
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Aceros del Cachapoal', '76.543.210-3')",
				"MERGE INTO AsignacionPermiso(IdUsuario, IdPermiso) KEY(IdUsuario, IdPermiso) SELECT 'ADMIN', Id FROM Permiso WHERE Descripcion NOT LIKE '*EXCEP%'");
		reutil.Permiso.permisos = AppContext.AuthService.getPermisos(AppContext.Session);
		guias802();
	}

	// La entrada de menú con ese título.
	static void menu(String titulo) {
		EventQueue.invokeLater(() -> {
			for (int i = 0; i < p.getJMenuBar().getMenuCount(); i++)
				if (boton(p.getJMenuBar().getMenu(i), titulo) != null) { boton(p.getJMenuBar().getMenu(i), titulo).doClick(); return; }
		});
	}

	static Invoice nota(int tipo, int numero) {
		Invoice n = new Invoice();
		n.documentType = tipo;
		n.number = numero;
		n.supplierId = 51;
		n.modality = n.mode = Invoice.MODALITY_PRICE;
		DocumentLine l = new DocumentLine();
		l.description = "Diferencia de precio";
		l.quantity = BigDecimal.ONE;
		l.unitPrice = new BigDecimal(10000);
		n.lines.add(l);
		return n;
	}

	// Las Guías de Despacho recibidas N° 802 de Distribuidora Sur (1 × 3.900) y de Ferreteria Industrial Biobio (2 × 3.900), guardadas como las
	// guarda su ventana (DispatchNoteDialog).
	static void guias802() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(54, 'Distribuidora Sur', '76.888.999-6'), "
				+ "(55, 'Ferreteria Industrial Biobio', '77.333.444-7')");
		for (int proveedor = 54; proveedor <= 55; proveedor++) {
			facturacion.ent.DispatchGuide g = new facturacion.ent.DispatchGuide();
			g.documentType = DocumentTypes.GUIDE;
			g.number = 802;
			g.supplierId = proveedor;
			g.lines = nota(DocumentTypes.GUIDE, 802).lines;
			((DocumentLine) g.lines.get(0)).quantity = new BigDecimal(proveedor - 53);
			((DocumentLine) g.lines.get(0)).unitPrice = new BigDecimal(3900);
			AppContext.DataAccess.saveDocument(AppContext.Session, g, new Vector(), new Vector());
		}
	}

	// La guía 802 (Normal) buscada con "Ingrese N° de la Guía" y, entre los dos proveedores que la tienen, Ferreteria Industrial Biobio.
	static void buscar802() throws Exception {
		Window b = VentasVentanasTest.dialogo("Ingrese N\u00b0 de la Gu\u00eda");
		enEDT(() -> { ((javax.swing.JRadioButton) VentasVentanasTest.campo(b, "normalRadio")).setSelected(true);
				((javax.swing.JTextField) VentasVentanasTest.campo(b, "numberField")).setText("802"); return null; });
		VentasVentanasTest.clic(b, "Aceptar");
		VentasVentanasTest.elegir(VentasVentanasTest.dialogo("Seleccione Proveedor"), "Ferreteria Industrial Biobio");
	}

	// Ventas > Guías de Despacho > Consulta de Guía de Despacho recibida, 802 de Ferreteria Industrial Biobio: muestra la suya, 2 × 3.900 (decía "NO
	// EXISTE Guía de Despacho N°802 del proveedor indicado.": la búsqueda no daba su proveedor).
	@Test
	void consultaDeGuiaRecibidaMuestraLaBuscada() throws Exception {
		menu("Consulta de Guía de Despacho recibida...");
		buscar802();
		Window c = esperar(() -> ventana(ConsultaGuiaDespacho.class, null));
		assertNotNull(c, "la Consulta con la guía");
		assertEquals("802 Ferreteria Industrial Biobio 9282", VentasVentanasTest.textos(c, "txtNumero", "txtDocumento", "txtTotal"));
		EventQueue.invokeLater(c::dispose);
	}

	// Guía de Despacho recibida, "Usar documento..." > otra Guía de Despacho, 802 de Ferreteria Industrial Biobio: carga su proveedor y su línea de 2
	// (decía "NO EXISTE la Guía de Despacho N°802": se buscaba entre las guías propias).
	@Test
	void otraGuiaRecibidaCargaLaBuscada() throws Exception {
		menu("Guía de Despacho recibida...");
		Window d = esperar(() -> { VentasVentanasTest.avisos(); return ventana(DispatchNoteDialog.class, null); });
		VentasVentanasTest.accion(d, "loadGuide");
		buscar802();
		facturacion.ent.DispatchGuide g = esperar(() -> { facturacion.ent.DispatchGuide n = (facturacion.ent.DispatchGuide) VentasVentanasTest.campo(d, "dispatchNote");
			return n.lines.size() == 1 ? n : null; });
		assertNotNull(g, "la guía cargada");
		assertEquals("Ferreteria Industrial Biobio 2", VentasVentanasTest.textos(d, "supplierNameField") + " " + ((DocumentLine) g.lines.get(0)).quantity.intValue());
		EventQueue.invokeLater(d::dispose);
	}

	// Ventas > Notas de Débito > Registro de Nota de Débito recibida, GUARDAR y "Desea registrar un pago al proveedor…?" → Yes: abre el pago sobre la
	// nota (abierta modal desde el menú, la ventana tomaba por JDialog la principal, su dueña: ClassCastException y ningún pago).
	@Test
	void notaDeDebitoRecibidaAbreSuPago() throws Exception {
		menu("Registro de Nota de Débito recibida...");
		Window nd = esperar(() -> { VentasVentanasTest.avisos(); return ventana(DebitNoteDialog3.class, null); });
		enEDT(() -> {
			Invoice n = (Invoice) VentasVentanasTest.campo(nd, "debitNote");
			Invoice datos = nota(DocumentTypes.ELECTRONIC_DEBIT_NOTE, 901);
			n.documentType = datos.documentType;
			n.number = datos.number;
			n.supplierId = datos.supplierId;
			n.modality = datos.modality;
			n.lines = datos.lines;
			java.lang.reflect.Field paso = DebitNoteDialog3.class.getDeclaredField("step");
			paso.setAccessible(true);
			paso.setInt(nd, 3);
			return null;
		});
		VentasVentanasTest.accion(nd, "goNext");
		VentasVentanasTest.clic(VentasVentanasTest.dialogo("Confirmación"), "Yes");
		Window pago = esperar(() -> ventana(JDialog.class, "Registro de Pago sobre Documento"));
		assertNotNull(pago, "el pago de la nota de débito");
		EventQueue.invokeLater(() -> { pago.dispose(); nd.dispose(); });
	}

	// Ventas > Notas de Crédito > Listado de Notas de Crédito de Compras, vista c/info de pagos: la nota pulsada (NCE 9101, aplicada por un DESCUENTO/NC)
	// muestra su detalle y habilita Ver Pago, Aplicar y Desaplicar (tomaba la fecha por el número de la nota: ClassCastException); Ver Pago abre ese pago.
	@Test
	void notaDeCreditoDeCompraPulsadaMuestraSuDetalleYSuPago() throws Exception {
		AppContext.DataAccess.saveCreditNote(AppContext.Session, nota(DocumentTypes.ELECTRONIC_CREDIT_NOTE, 9101), new Vector());
		facturacion.ent.Payment pago = new facturacion.ent.Payment();
		pago.supplierId = 51;
		facturacion.ent.Payment descuento = new facturacion.ent.Payment();
		descuento.amount = new BigDecimal(5000);
		descuento.creditNoteId = SCon.getAparte(AppContext.Session, "SELECT Id FROM Documento WHERE Numero=9101 AND Tipo=61 AND IdProveedor=51").getInt(0, 0);
		pago.setDiscount(descuento);
		pago.comment = "NCE 9101";
		AppContext.CatalogService.savePayment(AppContext.Session, pago);
		menu("Listado de Notas de Crédito de Compras, vista c/info de pagos...");
		Window l = VentasVentanasTest.dialogo("Listado de Notas de Crédito de Compras, vista c/info de pagos");
		VentasVentanasTest.clic(l, "Consultar");
		JTable notas = (JTable) VentasVentanasTest.campo(l, "notesTable"), detalle = (JTable) VentasVentanasTest.campo(l, "detailTable");
		assertNotNull(esperar(() -> notas.getRowCount() == 1));
		enEDT(() -> { notas.setRowSelectionInterval(0, 0); return null; });
		assertEquals("1 (*)Diferencia de precio", enEDT(() -> detalle.getRowCount() + " " + detalle.getValueAt(0, 2)));
		for (String b : new String[] {"viewPaymentButton", "applyButton", "unapplyButton"}) assertTrue(((JButton) VentasVentanasTest.campo(l, b)).isEnabled(), b);
		VentasVentanasTest.clic(l, "Ver Pago");
		Window pp = esperar(() -> ventana(JDialog.class, "Pago a Proveedor"));
		assertNotNull(pp, "el pago que aplica la nota");
		EventQueue.invokeLater(() -> { pp.dispose(); l.dispose(); });
	}

	// Fichas > Proveedores > Consulta de Deuda con Proveedor, con una nota de crédito sin aplicar (NCE 9301, 11.900) y FE 5301 (59.500) de Ferretería
	// Biobío: la nota se lista con su Monto sin Aplicar y se resta de la deuda (leía el extra saldo que el listado no daba: NullPointerException).
	@Test
	void deudaConProveedorRestaSuNotaDeCreditoSinAplicar() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(53, 'Ferreteria Biobio', '78.456.123-2')");
		Invoice f = nota(DocumentTypes.ELECTRONIC_INVOICE, 5301), nc = nota(DocumentTypes.ELECTRONIC_CREDIT_NOTE, 9301);
		f.supplierId = nc.supplierId = 53;
		((DocumentLine) f.lines.get(0)).unitPrice = new BigDecimal(50000);
		AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, f, new Vector(), new Vector(), new Vector());
		AppContext.DataAccess.saveCreditNote(AppContext.Session, nc, new Vector());
		menu("Consulta de Deuda con Proveedor...");
		Window d = VentasVentanasTest.dialogo("Consulta de Deuda");
		VentasVentanasTest.clic(d, "...");
		VentasVentanasTest.elegir(VentasVentanasTest.dialogo("Seleccione Proveedor"), "Ferreteria Biobio");
		JTable notas = (JTable) VentasVentanasTest.campo(d, "creditNotesTable"), resumen = (JTable) VentasVentanasTest.campo(d, "summaryTable");
		assertNotNull(esperar(() -> notas.getRowCount() == 1), "la nota sin aplicar");
		assertEquals("Monto sin Aplicar 9301 11900", enEDT(() -> notas.getColumnName(4) + " " + notas.getValueAt(0, 2) + " " + notas.getValueAt(0, 4)));
		assertEquals("Total Deudas - N.C.pendientes 47600", enEDT(() -> resumen.getValueAt(0, 0) + " " + resumen.getValueAt(0, 1)));
		EventQueue.invokeLater(d::dispose);
		SCon.ejecutarAparte(AppContext.Session, "UPDATE Documento SET Nula=1 WHERE Numero=9301 AND IdProveedor=53"); // fuera del listado de notas de otra prueba
	}
}
