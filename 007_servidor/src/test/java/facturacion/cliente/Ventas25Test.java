package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.SCon;

// Contra el servidor prendido aquí: Constructora Los Robles Ltda (2) y P1 (5); BOL 1 "Flete" 700 (ítem libre), BOL 2 P1 1 x 10.000 y BOL 3
// "Flete" 500.
class Ventas25Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')");
		for (String[] l : new String[][] {{"0", "700"}, {"5", "10000"}, {"0", "500"}}) {
			Invoice b = Ventas22Test.documento(DocumentTypes.BOLETA, 2, Integer.parseInt(l[0]), "1", l[1]);
			((DocumentLine) b.lines.get(0)).description = l[0].equals("0") ? "Flete" : "Taladro percutor";
			AppContext.DataAccess.saveReceipt(AppContext.Session, b, new Vector(), new Vector());
		}
	}

	// Consulta de Nota de Venta de esa nota, "Facturar": el título de la Emisión de Factura que abre, o el aviso que da (cerrados).
	static String facturar(long numero) throws Exception {
		EventQueue.invokeLater(() -> new NoteDetailDialog((javax.swing.JDialog) null, false, numero, DocumentTypes.SALES_NOTE));
		Window c = dialogo("Consulta de Nota de Venta");
		EventQueue.invokeLater(() -> { try { ((javax.swing.JMenuItem) campo(c, "miFacturar")).doClick(); } catch (Exception e) { throw new RuntimeException(e); } });
		Window[] w = new Window[1];
		String r = esperar(() -> {
			for (Window v : Window.getWindows()) {
				JOptionPane p = v.isShowing() ? (JOptionPane) buscar(v, h -> h instanceof JOptionPane) : null;
				if (p != null || v.isShowing() && v instanceof InvoiceDialog3) { w[0] = v; return p != null ? "" + p.getMessage() : ((InvoiceDialog3) v).getTitle(); }
			}
			return null;
		});
		if (w[0] instanceof InvoiceDialog3) enEDT(() -> { w[0].dispose(); return null; });
		else clic(w[0], "OK");
		enEDT(() -> { c.dispose(); return null; });
		return r;
	}

	// "Facturar" la NV de otro día: la rechaza a quien tiene la restricción 7004 ("*EXCEP: no facturar ni boletear notas de venta que no sean
	// del día") con el aviso de DocumentDialog (la tomaba); la factura quien no la tiene, y la NV de hoy también quien la tiene.
	@Test
	void facturarNotaDeOtroDiaSegunLa7004() throws Exception {
		long[] n = new long[2];
		for (int i = 0; i < 2; i++) {
			facturacion.ent.NotaVenta nv = new facturacion.ent.NotaVenta();
			nv.clientId = 2;
			nv.lines.add(linea("1", "10000"));
			n[i] = AppContext.DataAccess.saveSalesNote(AppContext.Session, nv, false).number;
		}
		SCon.ejecutarAparte(AppContext.Session, "UPDATE Documento SET Fecha=20201215 WHERE Tipo=1001 AND Numero=" + n[1]);
		assertEquals("Emisi\u00f3n de Factura", facturar(n[1]), "sin la restricción");
		reutil.Permiso restriccion = new reutil.Permiso();
		restriccion.idPermiso = 7004;
		restriccion.siono = 1;
		reutil.Permiso.permisos.add(0, restriccion);
		try {
			assertEquals("Emisi\u00f3n de Factura | La Nota de Venta tiene fecha 15-12-2020 (no es de hoy)\n\nNo tiene permiso para facturar Nota de Venta que no sea de hoy.",
					facturar(n[0]) + " | " + facturar(n[1]));
		} finally {
			reutil.Permiso.permisos.remove(restriccion);
		}
	}

	// Informe de Ventas por Ítem, "ver detalles de venta": el doble click en la fila de ítem libre Flete abre Informe de Detalles de Ventas con
	// las líneas de ítem libre (NullPointerException: no había producto 0), y en la de P1 con la de P1.
	@Test
	void detallesDeVentaDelItemLibre() throws Exception {
		EventQueue.invokeLater(() -> new ItemSalesReport((javax.swing.JFrame) null, false));
		Window w = dialogo("Informe de Ventas por \u00cdtem");
		enEDT(() -> { ((javax.swing.JRadioButton) campo(w, "detailRadio")).setSelected(true); return null; });
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "salesTable");
		java.util.List<String> filas = java.util.Arrays.asList(Ventas22Test.filas(t, 1).split(", "));
		String detalles = "";
		for (String p : new String[] {"Flete", "Taladro percutor"}) {
			Boletas6Test.dobleClick(t, filas.indexOf(p));
			Window d = dialogo("Informe de Detalles de Ventas");
			detalles += textos(d, "itemField") + ": " + Ventas22Test.filas((JTable) campo(d, "detailTable"), 1) + "| ";
			enEDT(() -> { d.dispose(); return null; });
		}
		enEDT(() -> { w.dispose(); return null; });
		assertEquals("Texto libre: 1, 3, | Taladro percutor: 2, | ", detalles);
	}
}
