package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// La fila elegida de las listas de documentos de proveedores abre su propio documento, contra el servidor prendido aquí.
// Aceros del Cachapoal (51) con FE 5101 (P1 2 × 20.000 y P2 3 × 6.000), FE 5102 (P2 2 × 5.000) y ND 801 (P1 2 × 3.000); Ferrosur (52) con
// FAC 7702 (P2 4 × 5.500) y NDE 802 (P2 4 × 500).
class Proveedores22Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Aceros del Cachapoal SpA', '76.086.428-5'), "
				+ "(52, 'Ferrosur Ltda', '77.512.340-0')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Plancha acero 2mm'), (6, 'P2', 'Perfil angulo 40mm')",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total, Saldo) VALUES(91, 1, 33, 5101, 20261212, 51, 58000, 11020, 69020, 0), "
				+ "(92, 1, 33, 5102, 20261218, 51, 10000, 1900, 11900, 0), (93, 1, 55, 801, 20261219, 51, 6000, 1140, 7140, 7140), "
				+ "(94, 1, 30, 7702, 20261215, 52, 22000, 4180, 26180, 0), (95, 1, 56, 802, 20261217, 52, 2000, 380, 2380, 2380)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Codigo, Descripcion, Cantidad, Precio, Total) VALUES"
				+ "(91, 1, 5, 'P1', 'Plancha acero 2mm', 2, 20000, 40000), (91, 2, 6, 'P2', 'Perfil angulo 40mm', 3, 6000, 18000), "
				+ "(92, 1, 6, 'P2', 'Perfil angulo 40mm', 2, 5000, 10000), (93, 1, 5, 'P1', 'Plancha acero 2mm', 2, 3000, 6000), "
				+ "(94, 1, 6, 'P2', 'Perfil angulo 40mm', 4, 5500, 22000), (95, 1, 6, 'P2', 'Perfil angulo 40mm', 4, 500, 2000)");
	}

	// Listado de Notas de Débito recibidas, Consultar: cada nota elegida muestra sus líneas (ClassCastException, Fecha a Integer: la
	// columna 2 era la fecha, y sin los extras Tipo e IdProveedor).
	@Test
	void notaDeDebitoElegidaMuestraSusLineas() throws Exception {
		EventQueue.invokeLater(() -> new DebitNoteListDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Notas de D\u00e9bito recibidas");
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "notesTable"), d = (JTable) campo(w, "detailTable");
		esperar(() -> t.getRowCount() == 2);
		String s = "";
		for (int f = 0; f < 2; f++) {
			int fila = f;
			s += enEDT(() -> { t.setRowSelectionInterval(fila, fila); return t.getValueAt(fila, 2) + ": " + d.getValueAt(0, 1) + " " + d.getValueAt(0, 4) + ", "; });
		}
		assertEquals("801: Plancha acero 2mm 6000, 802: Perfil angulo 40mm 2000, ", s);
	}

	// Datos de Proveedores de Aceros, "Últimos documentos": títulos Fecha, Tipo, Número, y el doble click en FE 5102 abre su Consulta de
	// Factura de Compra (NullPointerException: sin los extras numero y tipo; el tipo se titulaba C2).
	@Test
	void ultimoDocumentoAbreSuFactura() throws Exception {
		enEDT(() -> { for (Window v : Window.getWindows()) v.dispose(); return null; });
		EventQueue.invokeLater(() -> new SupplierDialog((javax.swing.JDialog) null, false, 51, false));
		Window w = esperar(() -> ventana(SupplierDialog.class, null));
		JTable t = (JTable) campo(w, "lastDocsTable");
		String filas = esperar(() -> t.getRowCount() < 3 ? null : t.getColumnName(1) + ": " + t.getValueAt(0, 1) + " " + t.getValueAt(0, 2) + ", "
				+ t.getValueAt(1, 1) + " " + t.getValueAt(1, 2) + ", " + t.getValueAt(2, 1) + " " + t.getValueAt(2, 2));
		Boletas6Test.dobleClick(t, 1);
		assertEquals("Tipo: ND 801, FE 5102, FE 5101 | 5102 Aceros del Cachapoal SpA 11.900",
				filas + " | " + textos(dialogo("Consulta de Factura de Compra"), "numberField", "clientField", "totalField"));
	}

	// La misma ficha, Detalle Compras, Consultar, la línea de FE 5102 y "Ver documento": su Consulta de Factura de Compra (ClassCastException,
	// Fecha a Long: la columna 2 era la fecha).
	@Test
	void detalleDeCompraVerDocumento() throws Exception {
		enEDT(() -> { for (Window v : Window.getWindows()) v.dispose(); return null; });
		EventQueue.invokeLater(() -> new SupplierDialog((javax.swing.JDialog) null, false, 51, false));
		Window w = esperar(() -> ventana(SupplierDialog.class, null));
		EventQueue.invokeLater(((AbstractButton) campo(w, "consultButton"))::doClick);
		JTable t = (JTable) campo(w, "detailTable");
		esperar(() -> t.getRowCount() == 4);
		String fila = enEDT(() -> { t.setRowSelectionInterval(2, 2); return t.getValueAt(2, 0) + " " + t.getValueAt(2, 1) + " " + t.getValueAt(2, 2); });
		EventQueue.invokeLater(((AbstractButton) campo(w, "viewDocButton"))::doClick);
		assertEquals("18-12-2026 FE 5102 | 5102 Aceros del Cachapoal SpA 11.900",
				fila + " | " + textos(dialogo("Consulta de Factura de Compra"), "numberField", "clientField", "totalField"));
	}

	// La misma ficha, "con iva" después de "sin iva": los precios de FE 5101 con su IVA (las tres vistas no eran un grupo y quedaba "sin iva").
	@Test
	void detalleDeCompraConIvaTrasSinIva() throws Exception {
		enEDT(() -> { for (Window v : Window.getWindows()) v.dispose(); return null; });
		EventQueue.invokeLater(() -> new SupplierDialog((javax.swing.JDialog) null, false, 51, false));
		Window w = esperar(() -> ventana(SupplierDialog.class, null));
		enEDT(() -> { for (String r : new String[] {"ivaRadio", "noIvaRadio", "ivaRadio"}) ((AbstractButton) campo(w, r)).doClick(); return null; });
		EventQueue.invokeLater(((AbstractButton) campo(w, "consultButton"))::doClick);
		JTable t = (JTable) campo(w, "detailTable");
		esperar(() -> t.getRowCount() == 4);
		assertEquals("5101 23800 47600", enEDT(() -> t.getValueAt(0, 2) + " " + t.getValueAt(0, 6) + " " + t.getValueAt(0, 7)));
	}
}
