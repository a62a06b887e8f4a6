package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import reutil.SCon;

// Las guías de despacho contra el servidor prendido aquí, con los datos de Stock20Test (Constructora Los Robles Ltda, 2;
// P1, Id 5, lleva stock; "Emitir GUÍA" marcada), más Ferreteria Tarapaca SpA (3) y P2 (Id 7), que también lleva stock.
class Guias22Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		Stock20Test.carpeta = carpeta;
		Stock20Test.conectar();
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(3, 'Ferreteria Tarapaca SpA', '77.654.321-7')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(7, 'P2', 'Broca acero', 1)");
	}

	// Una guía del cliente con esas líneas, con el paso de stock de las primeras (las demás, quitadas de él).
	static DispatchGuide guia(int cliente, int enElPaso, DocumentLine... lineas) throws Exception {
		DispatchGuide g = new DispatchGuide();
		g.tipo = g.documentType = DocumentTypes.PAPER_GUIDE;
		g.clientId = cliente;
		g.bodegaId = 1;
		Vector paso = new Vector();
		for (int i = 0; i < lineas.length; i++) (i < enElPaso ? paso : new Vector()).add(lineas[i]);
		for (DocumentLine l : lineas) g.lines.add(l);
		StockAllocator s = new StockAllocator(paso, new Vector(), false);
		s.useWarehouse(DocumentTypes.defaultWarehouse);
		facturacion.ent.SaveResult r = AppContext.DataAccess.guardarGuia(AppContext.Session, g, s.copyUpdates());
		g.number = r.number;
		g.id = r.id;
		return g;
	}

	static DocumentLine p1(String cantidad) {
		DocumentLine l = linea(cantidad, "20000");
		l.description = "Taladro percutor";
		return l;
	}

	static DocumentLine p2(String cantidad) {
		DocumentLine l = linea(cantidad, "10000");
		l.productId = 7;
		l.description = "Broca acero";
		return l;
	}

	// Emisión de Factura de esas guías (Facturar), con "Queda facturada?" de cada una como se indica, sin crédito del cliente: la factura emitida.
	static facturacion.ent.Invoice facturar(Window f, boolean... quedan) throws Exception {
		JTable t = (JTable) campo(f, "documentsTable");
		esperar(() -> t.getRowCount() == quedan.length ? true : null);
		enEDT(() -> { for (int i = 0; i < quedan.length; i++) t.setValueAt(quedan[i], i, 2); return null; });
		clic(f, "Emitir");
		paso(dialogo("Saldo de CR\u00c9DITO INSUFICIENTE"), "Proseguir con la Venta nom\u00e1s");
		responder("Se emiti\u00f3 la Factura", null, "OK");
		return (facturacion.ent.Invoice) campo(f, "authContext");
	}

	// Listado de Guías de Despacho, vista c/cantidades: la fila de la guía de Tarapaca elegida carga esa guía (daba ClassCastException: en
	// la columna 2 iba la fecha, y no había extra "Tipo"), y Facturar la factura a Tarapaca.
	@Test
	void vistaConCantidadesFacturaLaGuiaElegida() throws Exception {
		guia(2, 1, p1("1"));
		DispatchGuide g = guia(3, 1, p2("2"));
		EventQueue.invokeLater(() -> new DispatchGuideListDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Gu\u00edas de Despacho, vista c/cantidades de Botellones y Dispensadores");
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "guidesTable");
		int fila = esperar(() -> t.getRowCount() > 0 ? t.getRowCount() - 1 : null); // la última, la guía de número mayor
		enEDT(() -> { t.setRowSelectionInterval(fila, fila); return null; });
		DispatchGuide elegida = (DispatchGuide) campo(w, "dispatchGuide");
		clic(w, "Facturar");
		facturacion.ent.Invoice f = facturar(dialogo("Emisi\u00f3n de Factura"), true);
		enEDT(() -> { for (Window v : Window.getWindows()) v.dispose(); return null; });
		assertEquals(g.number + " 3 3 23800", elegida.number + " " + elegida.clientId + " " + f.clientId + " " + f.totals.total);
	}

	// Una factura de dos guías de Tarapaca, la segunda sin "Queda facturada?", y una tercera sin facturar: Listado de Guías de Despacho, Por
	// Facturar, lista la segunda y la tercera (no listaba la segunda: contaba por facturar sólo la guía sin venta relacionada).
	@Test
	void porFacturarLaGuiaQueNoQuedoFacturada() throws Exception {
		DispatchGuide a = guia(3, 1, p2("1")), b = guia(3, 1, p2("3")), c = guia(3, 1, p2("2"));
		EventQueue.invokeLater(() -> new InvoiceDialog3((javax.swing.JDialog) null, false,
				new Vector(java.util.List.of(new CreditNote(a.number, a.documentType), new CreditNote(b.number, b.documentType)))));
		facturar(dialogo("Emisi\u00f3n de Factura"), true, false);
		EventQueue.invokeLater(() -> new GuiaDespachoListDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Gu\u00edas de Despacho");
		enEDT(() -> { ((javax.swing.JCheckBox) campo(w, "chkPorFacturar")).setSelected(true); return null; });
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "tablaGuias");
		String listadas = esperar(() -> {
			String s = "";
			for (int f = 0; f < t.getRowCount(); f++) if (("" + t.getValueAt(f, 2)).matches(a.number + "|" + b.number + "|" + c.number)) s += t.getValueAt(f, 2) + " ";
			return s.isEmpty() ? null : s;
		});
		enEDT(() -> { w.dispose(); return null; });
		assertEquals(b.number + " " + c.number + " ", listadas);
	}

	// Una guía de 2 P1 (su paso de stock, de PRINCIPAL) y 1 P2 (quitado del paso): Consulta de Guía de Despacho emitida, Modificar, la Cantidad
	// de P2 de 1 a 2, Guardar: P1 sigue saliendo 2 y P2 nada (salía 2 de PRINCIPAL, la bodega del paso de P1).
	@Test
	void cantidadCambiadaDeUnProductoQueSuPasoNoMovio() throws Exception {
		DispatchGuide g = guia(2, 1, p1("2"), p2("1"));
		Window c = ConsultaGuia7Test.consulta(g);
		ConsultaGuia7Test.pulsar(c, "btnEdit");
		Boletas6Test.dobleClick((JTable) campo(c, "detailsTable"), 1);
		Window d = dialogo("Detalle del Producto en el Documento");
		enEDT(() -> { ((javax.swing.JTextField) campo(d, "quantityField")).setText("2"); return null; });
		clic(d, "Aceptar");
		assertNotNull(esperar(() -> ((DispatchGuide) campo(c, "currentGuide")).totals.net.intValue() == 60000 ? true : null), "el neto de 2 P1 y 2 P2");
		ConsultaGuia7Test.pulsar(c, "btnSave");
		enEDT(() -> { c.dispose(); return null; });
		assertEquals("5:1:-2", Stock20Test.movido(g.id));
	}

	// El "..." de la vista c/cantidades: la guía de Tarapaca facturada con Facturar, Desasignar a factura (la suya) y Asignar a ella otra vez: su
	// columna Facturas queda vacía y luego con la factura una vez (Desasignar no quitaba la relación que guardó la factura, y Asignar la guardaba al revés:
	// "N, N"); y con "Cliente (RUT)->Número" una guía de Los Robles (76.111.222-8, de mayor total) va antes que ésa (iba por Total).
	@Test
	void asignarDesasignarYOrdenPorRut() throws Exception {
		DispatchGuide g = guia(3, 1, p2("1")), r = guia(2, 1, p1("1"));
		EventQueue.invokeLater(() -> new InvoiceDialog3((javax.swing.JDialog) null, false, new Vector(java.util.List.of(new CreditNote(g.number, g.documentType)))));
		facturacion.ent.Invoice f = facturar(dialogo("Emisi\u00f3n de Factura"), true);
		EventQueue.invokeLater(() -> new DispatchGuideListDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Gu\u00edas de Despacho, vista c/cantidades de Botellones y Dispensadores");
		JTable t = (JTable) campo(w, "guidesTable");
		clic(w, "Consultar");
		esperar(() -> campo(w, "reportData"));
		String visto = "";
		for (String menu : new String[] {"menuUnassign", "menuAssign", "orderCombo"}) {
			Object antes = campo(w, "reportData");
			if (menu.equals("orderCombo")) {
				enEDT(() -> { ((javax.swing.JComboBox) campo(w, menu)).setSelectedIndex(2); return null; }); // Cliente (RUT)->Número
				clic(w, "Consultar");
			} else {
				int fila = esperar(() -> { for (int i = 0; i < t.getRowCount(); i++) if (("" + t.getValueAt(i, 2)).equals("" + g.number)) return i; return null; });
				enEDT(() -> { t.setRowSelectionInterval(fila, fila); return null; });
				EventQueue.invokeLater(((javax.swing.JMenuItem) campo(w, menu))::doClick);
				Window n = dialogo("Ingrese N\u00b0 de Factura");
				Boletas6Test.escribir(n, "invoiceField", "" + f.number);
				clic(n, "Aceptar");
				responder("Marcar todas como", null, "Yes");
			}
			esperar(() -> campo(w, "reportData") != antes ? true : null);
			visto += enEDT(() -> {
				String s = "";
				for (int i = 0; i < t.getRowCount(); i++) if (("" + t.getValueAt(i, 2)).matches(g.number + "|" + r.number)) s += " " + t.getValueAt(i, 2) + ":" + t.getValueAt(i, 8);
				return s;
			}) + ";";
		}
		enEDT(() -> { w.dispose(); return null; });
		assertEquals(" " + g.number + ":null " + r.number + ":null; " + g.number + ":" + f.number + " " + r.number + ":null; " + r.number + ":null " + g.number + ":" + f.number + ";", visto);
	}
}
