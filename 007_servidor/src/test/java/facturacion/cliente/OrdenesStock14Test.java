package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// El Estado del Listado de Órdenes de Trabajo y lo vendido de Stock de Productos Faltantes, contra el servidor prendido aquí.
class OrdenesStock14Test {

	@TempDir static Path carpeta;

	// O.T. 1 sin documento y O.T. 2 boleteada (boleta 1, que no mueve stock: lo sacó la O.T., P2 2); P2 con 30 de entrada, la guía de venta 1 (P2 3)
	// facturada con la factura 1 (sin stock propio), la guía 2 traslado entre bodegas (P2 2), la guía 3 traslado no venta (P2 1) y la boleta 2 (P2 1).
	@BeforeAll
	static void conectar() throws Exception {
		int hoy = new reutil.Fecha().toInt();
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Andina SpA', '76.222.333-3')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(7, 'P2', 'Disco corte metal', 1)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Total, Saldo, TipoTraslado) VALUES(21, 1003, 1, " + hoy + ", 2, 0, 0, 0), (22, 1003, 2, " + hoy
				+ ", 2, 5950, 5950, 0), (23, 35, 1, " + hoy + ", 2, 5950, 0, 0), (24, 1006, 1, " + hoy + ", 0, 0, 0, 0), (25, 50, 1, " + hoy + ", 2, 8925, 8925, 1), (26, 30, 1, "
				+ hoy + ", 2, 8925, 8925, 0), (27, 50, 2, " + hoy + ", 0, 0, 0, 0), (28, 50, 3, " + hoy + ", 2, 1190, 1190, 5), (29, 35, 2, " + hoy + ", 2, 2975, 0, 0)",
				"INSERT INTO DocumentoRelacionado(IdDocumento, IdRelacionado) VALUES(23, 22), (26, 25)",
				"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdBodega, IdProducto, Cantidad) VALUES(24, " + hoy + ", 1, 7, 30), (22, " + hoy + ", 1, 7, -2), (25, " + hoy
				+ ", 1, 7, -3), (27, " + hoy + ", 1, 7, -2), (27, " + hoy + ", 2, 7, 2), (28, " + hoy + ", 1, 7, -1), (29, " + hoy + ", 1, 7, -1)");
	}

	// Ventas > Notas de Venta y Órdenes de Trabajo > Listado de Órdenes de Trabajo, Estado "…": ofrece Pendiente y Facturada; con Pendiente lista la O.T. 1, con
	// Facturada la 2 (no se abría: NullPointerException en EstadoSelectDialog, WorkOrder4 no daba sus estados).
	@Test
	void estadoDelListadoDeOrdenes() throws Exception {
		EventQueue.invokeLater(() -> new OrderListDialog((javax.swing.JFrame) null, false));
		Window w = esperar(() -> ventana(OrderListDialog.class, null));
		assertEquals("Pendiente: 1", ordenes(w, 0));
		assertEquals("Facturada: 2", ordenes(w, 1));
		enEDT(() -> { w.dispose(); return null; });
	}

	// El estado de esa fila de "Seleccione Estado" y, tras Consultar, los números de las órdenes listadas.
	static String ordenes(Window w, int fila) throws Exception {
		EventQueue.invokeLater(((AbstractButton) campo(w, "stateButton"))::doClick);
		Window d = dialogo("Seleccione Estado");
		enEDT(() -> { ((JList<?>) campo(d, "list")).setSelectedIndex(fila); return null; });
		paso(d, "Aceptar");
		esperar(() -> !d.isShowing());
		return enEDT(() -> {
			((AbstractButton) campo(w, "queryButton")).doClick();
			JTable t = (JTable) campo(w, "ordersTable");
			String s = ((JTextField) campo(w, "stateField")).getText() + ":";
			for (int f = 0; f < t.getRowCount(); f++) s += " " + t.getValueAt(f, 1);
			return s;
		});
	}

	// Inventario > Stock > Stock de Productos Faltantes, sin "sólo lo que tiene stock faltante": P2 con 23 en stock, Vendido 6 (guía de venta 3, O.T.
	// boleteada 2, boleta 1; no los traslados), Duración 11,5 meses (daba 1: sólo la boleta 2, sin lo que sacaron la guía y la O.T. de sus ventas).
	@Test
	void vendidoConGuiasYOrdenesFacturadas() throws Exception {
		EventQueue.invokeLater(() -> new StockReportDialog((javax.swing.JFrame) null, false, true));
		Window w = esperar(() -> ventana(StockReportDialog.class, null));
		String fila = enEDT(() -> {
			((AbstractButton) campo(w, "chkSoloStockFaltante")).setSelected(false);
			((AbstractButton) campo(w, "btnConsultar")).doClick();
			JTable t = (JTable) campo(w, "tablaStock");
			String s = "";
			for (String c : new String[] {"Código", "Stock", "Vendido", "Duración (meses)"}) s += (s.isEmpty() ? "" : " ") + t.getValueAt(0, t.getColumnModel().getColumnIndex(c));
			return s;
		});
		assertEquals("P2 23 6 11.5", fila);
		enEDT(() -> { w.dispose(); return null; });
	}
}
