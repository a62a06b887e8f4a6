package facturacion.cliente;

import static facturacion.cliente.Boletas6Test.dobleClick;
import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;

// Los decimales que piden las preguntas de cantidad y monto, el Tipo Costo de las vistas con Costos y los tipos que ofrece Corregir Tipo de la
// guía recibida, contra el servidor prendido aquí: P1 con costo promedio 5.000, P2 sin promedio (referencia 1.000).
class ConstantesCostos14Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Distribuidora Sur Ltda', '78.450.120-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio, CostoReferencia, ControlStock) VALUES(5, 'P1', 'Taladro percutor', 5000, 5200, 1), "
				+ "(7, 'P2', 'Disco corte metal', 0, 1000, 0)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900), (1, 7, 0, 2500, 2975)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdProveedor, Compra) VALUES(90, 50, 801, 20261201, 51, 1)");
	}

	@AfterEach
	void cerrar() throws Exception {
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	// Fórmula de Redondeo de Precios, Agregar: "Monto mínimo?" 100,5 se rechaza sin decimales; Emisión de Vale de Traspaso entre Bodegas, Producto:
	// "Cantidad" 2,125 se rechaza con hasta 2; el paso de stock (Modificación de generación de actualización de stock), doble click en la bodega:
	// 0,1234567 se rechaza con hasta 3, y 1,125 queda (decían "con hasta 2047 / 2061 / 2045 decimales" y aceptaban 9).
	@Test
	void preguntasConLosDecimalesDeLoQuePiden() throws Exception {
		EventQueue.invokeLater(() -> new RedondeoPreciosDialog((javax.swing.JFrame) null, false));
		accion(dialogo("Fórmula de Redondeo de Precios"), "onAgregar");
		responder("Monto mínimo?", "100,5", "OK");
		responder("Ingrese un número desde 0, sin decimales.", null, "OK");
		responder("Monto mínimo?", null, "Cancel");
		EventQueue.invokeLater(() -> new TransferVoucherDialog2((javax.swing.JFrame) null, false));
		accion(dialogo("Emisión de Vale de Traspaso entre Bodegas"), "productButtonActionPerformed");
		responder("Cantidad", "2,125", "OK");
		responder("Ingrese un número mayor que 0, con hasta 2 decimales.", null, "OK");
		responder("Cantidad", null, "Cancel");
		DocumentLine l = new DocumentLine();
		l.productId = 5;
		l.quantity = new BigDecimal(2);
		StockAllocator s = new StockAllocator(new Vector(java.util.List.of(l)), new Vector(), true);
		EventQueue.invokeLater(() -> new StockInDialog((javax.swing.JDialog) null, false, s, 0));
		JTable t = (JTable) campo(dialogo("Modificación de generación de actualización de stock"), "table");
		dobleClick(t, 0);
		responder("Indique el stock que entrará", "0,1234567", "OK");
		responder("Ingrese un número desde 0, con hasta 3 decimales.", null, "OK");
		responder("Indique el stock que entrará", "1,125", "OK");
		assertEquals("1.125", "" + esperar(() -> new BigDecimal("1.125").compareTo((BigDecimal) t.getValueAt(0, 2)) == 0 ? t.getValueAt(0, 2) : null));
	}

	// Emisión de Cotización, Producto 1,5 x P1: su editor de línea la muestra 1,5 y la línea la lleva (la redondeaba a 2, que se guardaba; así también
	// Despacho por Traslado entre Bodegas, cuya "Cantidad" acepta 2 decimales).
	@Test
	void editorDeLineaConservaLosDecimalesDeLaCantidad() throws Exception {
		EventQueue.invokeLater(() -> new QuoteDialog((javax.swing.JFrame) null, false));
		Window c = dialogo("Cotización");
		cliente(c, "BUSCAR");
		clic(c, "Siguiente >");
		esperar(() -> { avisos(); return buscar(c, h -> h.isShowing() && h instanceof javax.swing.AbstractButton && "Producto".equals(((javax.swing.AbstractButton) h).getText())); });
		Window e = producto(c, "1,5", "P1");
		assertEquals("1,5", enEDT(() -> ((javax.swing.JTextField) campo(e, "quantityField")).getText()));
		clic(e, "Aceptar");
		assertNotNull(esperar(() -> ((facturacion.ent.Quote) campo(c, "quote")).getLines().stream()
				.anyMatch(x -> new BigDecimal("1.5").compareTo(((DocumentLine) x).quantity) == 0)), "la línea de 1,5");
	}

	// Listado de Facturas y Boletas, vista con Costos, y Listado de Notas de Venta, vista con Costos: una boleta y una nota con P1 y P2 muestran Tipo
	// Costo PRO y REF, MAN tras Costo Manual > Asignar 4.500 a P2, y REF al Quitar (quedaba vacío: el servidor no daba el tipo, y a las líneas de la
	// nota ningún costo).
	@Test
	void tipoCostoDeCadaLinea() throws Exception {
		Invoice b = new Invoice();
		b.documentType = DocumentTypes.BOLETA;
		b.clientId = 2;
		b.date = new reutil.Fecha();
		facturacion.ent.NotaVenta nv = new facturacion.ent.NotaVenta();
		nv.clientId = 2;
		nv.date = b.date;
		for (int p : new int[] {5, 7}) {
			DocumentLine l = new DocumentLine();
			l.catalogId = l.productId = p;
			l.quantity = BigDecimal.ONE;
			l.unitPrice = new BigDecimal(p == 5 ? 10000 : 2500);
			b.addDetail(l);
			nv.addDetail(l);
		}
		AppContext.DataAccess.saveReceipt(AppContext.Session, b, new Vector(), new Vector());
		AppContext.DataAccess.saveSalesNote(AppContext.Session, nv, false);
		EventQueue.invokeLater(() -> new InvoiceCostListDialog((javax.swing.JFrame) null, false));
		String boleta = tiposCosto(dialogo("Listado de Facturas y Boletas, vista con Costos"), "queryDocuments", "invoicesTable");
		EventQueue.invokeLater(() -> new SalesNoteCostDialog((javax.swing.JFrame) null, false));
		String nota = tiposCosto(dialogo("Listado de Notas de Venta, vista con Costos"), "queryButtonPressed", "notesTable");
		assertEquals("PRO REF | MAN | REF", boleta);
		assertEquals(boleta, nota);
	}

	// Consultar, elegir el documento y leer Tipo Costo de sus dos líneas; luego Asignar 4.500 a la segunda, y Quitar.
	static String tiposCosto(Window w, String consultar, String documentos) throws Exception {
		JTable d = (JTable) campo(w, documentos), l = (JTable) campo(w, "detailsTable");
		accion(w, consultar);
		esperar(() -> d.getRowCount() == 1);
		enEDT(() -> { d.setRowSelectionInterval(0, 0); return null; });
		String tipos = esperar(() -> l.getRowCount() == 2 ? l.getValueAt(0, 7) + " " + l.getValueAt(1, 7) : null);
		enEDT(() -> { l.setRowSelectionInterval(1, 1); return null; });
		accion(w, "assignManualCost");
		responder("Costo (unitario neto)", "4500", "OK");
		tipos += " | " + esperar(() -> "MAN".equals(l.getValueAt(1, 7)) ? "MAN" : null);
		enEDT(() -> { l.setRowSelectionInterval(1, 1); return null; });
		accion(w, "removeManualCost");
		return tipos + " | " + esperar(() -> "REF".equals(l.getValueAt(1, 7)) ? "REF" : null);
	}

	// Consulta de Guía de Despacho recibida, N° 801 (papel) de Distribuidora Sur, ... > Corregir el Tipo del Documento: ofrece GUÍA DE DESPACHO y
	// GUÍA DE DESPACHO ELECTRÓNICA, y con la electrónica la guía queda de tipo 52 (ofrecía "DOCUMENTO 2077" y "DOCUMENTO 2078", y la dejaba de ese tipo).
	@Test
	void guiaRecibidaCorrigeSuTipo() throws Exception {
		EventQueue.invokeLater(() -> new ConsultaGuiaDespacho((javax.swing.JDialog) null, false, 801, DocumentTypes.GUIA, 51));
		accion(dialogo("Consulta de Guía de Despacho"), "corregirTipo");
		Window t = dialogo("Seleccione el Tipo de Documento");
		javax.swing.JList<?> lista = (javax.swing.JList<?>) campo(t, "list");
		assertEquals("GUÍA DE DESPACHO|GUÍA DE DESPACHO ELECTRÓNICA", enEDT(() -> lista.getModel().getElementAt(0) + "|" + lista.getModel().getElementAt(1)));
		enEDT(() -> { lista.setSelectedIndex(1); return null; });
		paso(t, "Aceptar");
		responder("Está seguro de modificar el tipo", null, "Yes");
		assertNotNull(esperar(() -> reutil.SCon.getAparte(AppContext.Session, "SELECT Tipo FROM Documento WHERE Id=90").getInt(0, 0) == DocumentTypes.GUIA_ELECTRONICA));
	}
}
