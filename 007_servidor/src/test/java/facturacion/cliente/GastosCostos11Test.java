package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;

// Los gastos de publicidad y de grúa de la Liquidación, nuevos y elegidos de su lista, y los costos de referencia y de stock inicial del Listado de
// Productos, vista c/Costos, contra el servidor prendido aquí.
class GastosCostos11Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut, EsMandante) VALUES(71, 'Agricola Los Robles SpA', '76.086.428-5', 1)",
				"INSERT INTO Remate(Id, Numero, Fecha, Codigo, Comentario, TituloActa, Liquidacion) VALUES(71, 1, 20261201, 'R1', 'Remate de diciembre', 'Acta', 1)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio, CostoReferencia) VALUES(5, 'P1', 'Taladro percutor', 5000, 4500)",
				"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdProducto, IdBodega, Cantidad, Costo) VALUES(0, 20261201, 5, 1, 10, 4800)");
	}

	@AfterEach
	void cerrar() throws Exception {
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	// Un gasto nuevo de su buscador (Agregar Nuevo, Guardar): descripción, monto y si es exento.
	static void gastoNuevo(Window w, String boton, String buscador, String detalle, String descripcion, String monto, boolean exento) throws Exception {
		clic(w, boton);
		Window s = dialogo(buscador);
		paso(s, "Agregar Nuevo");
		Window d = dialogo(detalle);
		enEDT(() -> {
			((JTextField) campo(d, "descriptionField")).setText(descripcion);
			((JTextField) campo(d, "amountField")).setText(monto);
			((javax.swing.JRadioButton) campo(d, "exemptRadio")).setSelected(exento);
			return null;
		});
		paso(d, "Guardar");
		esperar(() -> !s.isShowing());
	}

	// Liquidación (LIQUIDACIÓN-FACTURA), 1 especie por 300.000 (IVA 57.000, 357.000): "Aviso radio local" $ 20.000 neto y "Traslado con grua" $ 80.000
	// exento, nuevos en Gasto Publicidad y Gasto Grúa, y el aviso elegido otra vez de su lista, son tres cargos con su monto: Neto C. 40.000, IVA C. 7.600,
	// Exento C. 80.000, Cargos 127.600, que restan de las especies: Total 229.400, también guardada. El gasto nuevo (MovementInfo) no era un Product2
	// (ClassCastException en los buscadores) y el elegido llegaba sin monto ni clase de cargo (una línea "null"); los cargos no se calculaban.
	@Test
	void gastosNuevosYElegidosSonCargosDeLaLiquidacion() throws Exception {
		Window w = Liquidacion9Test.liquidacion("invoiceRegisterRadio", "contado", "1", "300000", "Tractor usado lote 1");
		gastoNuevo(w, "Gasto Publicidad", "Seleccione Gasto por Publicidad", "Detalles de Gastos x Publicidad", "Aviso radio local", "20000", false);
		gastoNuevo(w, "Gasto Grúa", "Seleccione Gasto de Grúa", "Detalles de Movimiento Grúa", "Traslado con grua", "80000", true);
		clic(w, "Gasto Publicidad");
		Window s = dialogo("Seleccione Gasto por Publicidad");
		enEDT(() -> { ((JList) buscar(s, h -> h instanceof JList)).setSelectedIndex(0); return null; });
		paso(s, "Aceptar");
		esperar(() -> !s.isShowing());
		JTable t = (JTable) campo(w, "detailsTable");
		assertEquals("Aviso radio local -20000", enEDT(() -> t.getValueAt(3, 2) + " " + t.getValueAt(3, 4)));
		assertEquals("40000 7600 80000 127600 229400 357000",
				textos(w, "netChargeField", "ivaChargeField", "exemptChargeField", "chargesField", "totalField", "speciesField"));
		assertEquals("229400", "" + AppContext.DataAccess.findDocument(AppContext.Session, Liquidacion9Test.guardar(w), DocumentTypes.SETTLEMENT_INVOICE).totals.total);
	}

	// Listado de Productos, vista c/Costos, P1 elegido: "Asignar Costo de: Referencia" ofrece su costo de referencia (4.500) y "Stock Inicial" el de su
	// movimiento sin documento (4.800), y el listado muestra los dados (4.600, 4.700). El listado no traía esas columnas (4 y 5): IndexOutOfBoundsException,
	// y Stock Inicial ofrecía la Última Compra.
	@Test
	void referenciaYStockInicialOfrecenYAsignanSuCosto() throws Exception {
		EventQueue.invokeLater(() -> new ProductCostDialog((JFrame) null, true));
		Window w = dialogo("Listado de Productos, vista c/Costos");
		enEDT(() -> { ((JTextField) campo(w, "codeField")).setText("P1"); return null; }); // (los gastos de la otra prueba son también productos)
		paso(w, "Consultar");
		JTable t = (JTable) campo(w, "productTable");
		for (String[] c : new String[][] { { "Referencia", "4500", "4600", "5" }, { "Stock Inicial", "4800", "4700", "4" } }) {
			esperar(() -> t.getRowCount() == 1 && "P1".equals(t.getValueAt(0, 0)));
			enEDT(() -> { t.setRowSelectionInterval(0, 0); return null; });
			paso(w, c[0]);
			Window p = dialogo("");
			JTextField f = (JTextField) buscar(p, h -> h instanceof JTextField);
			assertEquals(c[1], enEDT(() -> new java.math.BigDecimal(f.getText()).stripTrailingZeros().toPlainString()));
			enEDT(() -> { f.setText(c[2]); return null; });
			clic(p, "OK");
			assertNotNull(esperar(() -> t.getRowCount() == 1 && c[2].equals("" + t.getValueAt(0, Integer.parseInt(c[3]))) ? t : null), c[0]);
		}
	}
}
