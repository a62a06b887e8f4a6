package facturacion.cliente;

import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;

// Contra el servidor prendido aquí: Constructora Andina SpA (2) y Constructora Rio Claro Ltda (3), P1 (5) y P2 (6); BOL 1 de
// Andina, FAC 1 de Andina (P1 2 x 10.000) y FAC 2 de Rio Claro (P2 4 x 6.000), grabadas en ese orden (el Id de cada factura no es su número).
class Ventas22Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Andina SpA', '76.086.428-5'), "
				+ "(3, 'Constructora Rio Claro Ltda', '77.123.456-9')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor'), (6, 'P2', 'Llave inglesa')");
		AppContext.DataAccess.saveReceipt(AppContext.Session, documento(DocumentTypes.BOLETA, 2, 5, "1", "10000"), new Vector(), new Vector());
		AppContext.DataAccess.saveInvoice(AppContext.Session, documento(DocumentTypes.FACTURA, 2, 5, "2", "10000"));
		AppContext.DataAccess.saveInvoice(AppContext.Session, documento(DocumentTypes.FACTURA, 3, 6, "4", "6000"));
	}

	static Invoice documento(int tipo, int cliente, int producto, String cantidad, String precio) {
		Invoice d = new Invoice();
		d.documentType = tipo;
		d.clientId = cliente;
		DocumentLine l = new DocumentLine();
		l.productId = producto;
		l.quantity = new BigDecimal(cantidad);
		l.unitPrice = new BigDecimal(precio);
		d.lines.add(l);
		return d;
	}

	// Las filas de la tabla con esas columnas, separadas por comas, cuando las hay.
	static String filas(JTable t, int... cols) throws Exception {
		return ProgramaTest.esperar(() -> {
			String s = "";
			for (int f = 0; f < t.getRowCount(); f++) {
				for (int c : cols) s += t.getValueAt(f, c) + (c == cols[cols.length - 1] ? ", " : " ");
			}
			return s.isEmpty() ? null : s;
		});
	}

	// Listado de Facturas, vista c/Ruta y Sector de Despacho: elegir FAC 2 muestra su línea (4 x 6.000) y el doble click en FAC 1 abre su
	// Consulta de Factura (daba ClassCastException: en la columna 2 iba la fecha y no había extra tipo; y la consulta se abría por el Id del
	// documento, que no es su número).
	@Test
	void listadoConRutaMuestraLaFacturaElegida() throws Exception {
		EventQueue.invokeLater(() -> new InvoiceListDialog4((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Facturas");
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "invoicesTable");
		String lista = filas(t, 0, 2, 3);
		EventQueue.invokeLater(() -> t.setRowSelectionInterval(1, 1));
		String detalle = filas((JTable) campo(w, "detailsTable"), 0, 5);
		Boletas6Test.dobleClick(t, 0);
		Window f = dialogo("Consulta de Factura");
		String abierta = textos(f, "typeField", "numberField", "clientField", "totalField");
		ProgramaTest.enEDT(() -> { f.dispose(); w.dispose(); return null; });
		assertEquals("FAC 1 Constructora Andina SpA, FAC 2 Constructora Rio Claro Ltda, | 4 24.000, | Factura 1 Constructora Andina SpA 23.800",
				lista + "| " + detalle + "| " + abierta);
	}

	// Listado de Documentos con Vendedor asociado: el doble click en FAC 2 abre su Consulta de Factura (daba ClassCastException: el número
	// venía Long).
	@Test
	void documentosConVendedorAbreLaFactura() throws Exception {
		EventQueue.invokeLater(() -> new ListadoDocumentosVendedorDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Documentos con Vendedor asociado");
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "tablaDocumentos");
		String[] lista = filas(t, 0, 2).split(", ");
		Boletas6Test.dobleClick(t, java.util.Arrays.asList(lista).indexOf("FAC 2"));
		Window f = dialogo("Consulta de Factura");
		String abierta = textos(f, "typeField", "numberField", "clientField", "totalField");
		ProgramaTest.enEDT(() -> { f.dispose(); w.dispose(); return null; });
		assertEquals("Factura 2 Constructora Rio Claro Ltda 28.560", abierta);
	}

	// Informe de Detalles de Ventas: el doble click en la línea de P2 abre la ficha de P2 (daba NullPointerException: sin extras IdProducto
	// ni tipoProducto).
	@Test
	void detallesDeVentasAbreElProducto() throws Exception {
		EventQueue.invokeLater(() -> new SalesDetailReport((javax.swing.JFrame) null, false));
		Window w = dialogo("Informe de Detalles de Ventas");
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "detailTable");
		String[] lista = filas(t, 1, 5).split(", ");
		Boletas6Test.dobleClick(t, java.util.Arrays.asList(lista).indexOf("2 P2"));
		Window p = dialogo("Detalles del Producto");
		String abierto = ProgramaTest.enEDT(() -> ((javax.swing.JTextField) campo(p, "codeField")).getText());
		ProgramaTest.enEDT(() -> { p.dispose(); w.dispose(); return null; });
		assertEquals("P2", abierto);
	}
}
