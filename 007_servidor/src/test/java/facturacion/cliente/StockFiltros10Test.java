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

// Stock de Productos con los filtros de stock que manda la ventana, junto a Stock de Productos Faltantes.
class StockFiltros10Test {

	@TempDir static Path carpeta;

	// P1 25 (mínimo 30), P2 9 sin mínimo, P3 5 (mínimo 10), P4 sin stock ni mínimo.
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Producto(Id, Codigo, Descripcion, StockMin, ControlStock) VALUES(5, 'P1', 'Taladro percutor', 30, 1), (7, 'P2', 'Disco corte metal', 0, 1),"
				+ " (8, 'P3', 'Broca 8 mm', 10, 1), (9, 'P4', 'Lija fina', 0, 1)",
				"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdBodega, IdProducto, Cantidad) VALUES(0, 20200101, 1, 5, 25), (0, 20200101, 1, 7, 9),"
				+ " (0, 20200101, 1, 8, 5)");
	}

	// Inventario > Stock > Stock de Productos, sólo "con Stock < Mínimo": lista P3 y P1; sólo "con Stock <=0": lista P4 (los dos listaban los cuatro:
	// el servidor leía el primero como "sin stock cero" y no usaba el segundo).
	@Test
	void filtrosDeStockMinimoYCero() throws Exception {
		EventQueue.invokeLater(() -> new StockReportDialog((javax.swing.JFrame) null, false));
		Window w = esperar(() -> ventana(StockReportDialog.class, null));
		JTable t = (JTable) campo(w, "tablaStock");
		assertEquals("P3 P1", enEDT(() -> filas(w, t, "chkStockMinimo")));
		assertEquals("P4", enEDT(() -> filas(w, t, "chkStockMenorIgualCero")));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Consultar con sólo ese filtro de stock marcado: los códigos listados.
	static String filas(Window w, JTable t, String filtro) throws Exception {
		for (String c : new String[] {"chkStockMayorCero", "chkStockMinimo", "chkStockMenorIgualCero", "chkStockDistintoCero"})
			((AbstractButton) campo(w, c)).setSelected(c.equals(filtro));
		((AbstractButton) campo(w, "btnConsultar")).doClick();
		String s = "";
		for (int f = 0; f < t.getRowCount(); f++) s += (s.isEmpty() ? "" : " ") + t.getValueAt(f, 0);
		return s;
	}
}
