package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Contra el servidor prendido aquí: la fila elegida abre su propio producto, giro o tipo de gasto.
class Tesoreria22Test {

	@TempDir static Path carpeta;

	// La FE 5101 (de hoy) de Aceros del Cachapoal con P2 Esmeril angular 2 x 4.000 y P1 Taladro percutor 1 x 12.000; los giros de 28.560 y 11.900 de
	// Banco Estado y de 47.600 de Banco de Chile; los gastos Fletes 23.800 + 11.900, Arriendo bodega 119.000, Aseo 5.950 y uno sin tipo de 2.380 (163.030).
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(71, 'Aceros del Cachapoal Ltda', '76.086.428-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor'), (6, 'P2', 'Esmeril angular')",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total) VALUES(81, 1, 33, 5101,"
				+ " CAST(FORMATDATETIME(CURRENT_DATE, 'yyyyMMdd') AS INT), 71, 20000, 3800, 23800)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Descripcion, Cantidad, Precio, Total) VALUES(81, 1, 6, 'Esmeril angular', 2, 4000, 8000),"
				+ " (81, 2, 5, 'Taladro percutor', 1, 12000, 12000)",
				"INSERT INTO CuentaBancaria(Id, Numero, Nombre) VALUES(71, '2345678901', '2345678901'), (72, '00123456789', '00123456789')",
				"INSERT INTO CargoCuenta(Id, Fecha, IdCuenta, Monto, Descripcion) VALUES(1, 20261219, 71, 28560, 'Giro cajero Rancagua'),"
				+ " (2, 20261219, 72, 47600, 'Giro pago fletero'), (3, 20261219, 71, 11900, 'Giro caja chica')",
				"INSERT INTO TipoGasto(Id, Nombre) VALUES(1, 'Fletes'), (2, 'Arriendo bodega'), (3, 'Aseo')",
				"INSERT INTO Pago(Id, Numero, Fecha, Gasto, Monto, IdTipoGasto) VALUES(91, 1, 20261219, 1, 23800, 1), (92, 2, 20261219, 1, 119000, 2),"
				+ " (93, 3, 20261219, 1, 11900, 1), (94, 4, 20261219, 1, 5950, 3), (95, 5, 20261219, 1, 2380, 0)");
	}

	// Las filas de la tabla (esas columnas) cuando las hay.
	static String filas(JTable t, int... cols) throws Exception {
		return esperar(() -> {
			String s = "";
			for (int f = 0; f < t.getRowCount(); f++) { for (int c : cols) s += t.getValueAt(f, c) + " "; s += "| "; }
			return s.isEmpty() ? null : s;
		});
	}

	// Emisión de Boleta, "agregar Producto Comprado...", Consultar, cada fila y "Ver producto": la ficha de su producto (leía los extras con
	// getExtraLong, ClassCastException, y los daba al que abre documentos, que con el tipo 0 no abría nada); el doble click sigue eligiéndolo.
	@Test
	void verProductoAbreElDeLaFila() throws Exception {
		PurchasedProductDialog[] d = new PurchasedProductDialog[1];
		EventQueue.invokeLater(() -> d[0] = new PurchasedProductDialog((javax.swing.JDialog) null, false));
		Window w = dialogo("Busque y seleccione producto comprado");
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "detailTable");
		String s = filas(t, 5);
		for (int f = 0; f < 2; f++) {
			int fila = f;
			enEDT(() -> { t.setRowSelectionInterval(fila, fila); return null; });
			clic(w, "Ver producto");
			Window p = dialogo("Detalles del Producto");
			s += textos(p, "codeField") + " ";
			enEDT(() -> { p.dispose(); return null; });
		}
		Boletas6Test.dobleClick(t, 1);
		assertEquals("P2 | P1 | P2 P1 P1", s + esperar(() -> w.isShowing() ? null : d[0].getSelectedProduct().code));
	}

	// Listado de Giros, Consultar, doble click en cada fila: el giro de esa fila (NullPointerException, el informe no traía el Id).
	@Test
	void dobleClickAbreElGiroDeLaFila() throws Exception {
		EventQueue.invokeLater(() -> new RemittanceListDialog((JFrame) null, false));
		Window w = dialogo("Listado de Giros");
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "listTable");
		String s = filas(t, 2, 3);
		for (int f = 0; f < 3; f++) {
			Boletas6Test.dobleClick(t, f);
			Window g = dialogo("Giro desde Cuenta Bancaria");
			s += textos(g, "accountField", "amountField", "descriptionField") + " | ";
			enEDT(() -> { g.dispose(); return null; });
		}
		assertEquals("2345678901 28560 | 00123456789 47600 | 2345678901 11900 | 2345678901 28.560,00 Giro cajero Rancagua | "
				+ "00123456789 47.600,00 Giro pago fletero | 2345678901 11.900,00 Giro caja chica | ", s);
	}

	// Totales de Gastos por Tipo, Consultar ordenado por Monto, doble click en cada fila: la Mantención de Tipos de Gastos de ese tipo (el informe,
	// agrupado sólo por el nombre, no traía IdTipoGasto: NullPointerException); sin tipo, la mantención vacía. Filas y % como antes.
	@Test
	void dobleClickAbreElTipoDeGastoDeLaFila() throws Exception {
		EventQueue.invokeLater(() -> new TypeTotalsDialog((JFrame) null, false));
		Window w = dialogo("Totales de Gastos por Tipo");
		enEDT(() -> { ((javax.swing.JComboBox<?>) campo(w, "sortCombo")).setSelectedIndex(1); return null; });
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "tableTotals");
		String s = filas(t, 0, 1, 2);
		for (int f = 0; f < 4; f++) {
			Boletas6Test.dobleClick(t, f);
			Window g = dialogo("Mantención de Tipos de Gastos");
			s += textos(g, "txtName") + " | ";
			enEDT(() -> { g.dispose(); return null; });
		}
		assertEquals("Arriendo bodega 119000 73 | Fletes 35700 21.9 | Aseo 5950 3.6 | (sin tipo) 2380 1.5 | Arriendo bodega | Fletes | Aseo |  | ", s);
	}
}
