package reutil;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

import java.util.List;

import org.junit.jupiter.api.Test;

class UtilITest {

	// Antes de guardar: la celda que se está editando llega al informe y los campos quedan formateados.
	@Test
	void commitEditsTerminaCeldaYFormateaCampos() {
		Informe inf = new Informe("Precios", new String[] { "Producto", "Precio" });
		inf.agregarComoFila("Pan", "100");
		JTable tabla = new JTable();
		UtilI.fillTable(tabla, new int[] { 60, 40 }, inf, 740);
		assertEquals(444, tabla.getColumnModel().getColumn(0).getPreferredWidth());
		UtilI.setColumnEditable(tabla, "1", true);
		assertTrue(tabla.editCellAt(0, 1));
		((JTextComponent) tabla.getEditorComponent()).setText("150");

		JTextField txt = new JTextField("  it's ");
		JPanel panel = new JPanel();
		panel.add(txt);
		panel.add(tabla);
		UtilI.commitEdits(panel);

		assertFalse(tabla.isEditing());
		assertEquals("150", "" + tabla.getModel().getValueAt(0, 1));
		assertEquals("it´s", txt.getText());
	}

	// Con la tabla ordenada, las filas seleccionadas se entregan como filas del informe.
	@Test
	void filasSeleccionadasSonDelModelo() {
		Informe inf = new Informe("Clientes", new String[] { "Nombre" });
		inf.agregarComoFila("Carla");
		inf.agregarComoFila("Ana");
		inf.agregarComoFila("Beto");
		JTable tabla = new JTable();
		UtilI.fillTable(tabla, new int[] { 100 }, inf);
		TableRowSorter<?> sorter = new TableRowSorter<>(tabla.getModel());
		sorter.setSortKeys(List.of(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
		tabla.setRowSorter(sorter);
		tabla.setRowSelectionInterval(0, 0); // "Ana"
		assertArrayEquals(new int[] { 1 }, UtilI.getSelectedRows(tabla));
		UtilI.selectRows(tabla, new int[] { 0 }); // "Carla"
		assertEquals(2, tabla.getSelectedRow());
	}

	// refreshTable muestra lo cambiado en el informe sin perder las filas elegidas (PaymentDialog lo hace al elegir deudas).
	@Test
	void refreshTableMuestraLoCambiadoYConservaLaSeleccion() {
		Informe inf = new Informe("Deudas", new String[] { "N°", "A pagar" });
		inf.agregarComoFila(1, 0L);
		inf.agregarComoFila(2, 0L);
		JTable tabla = new JTable();
		UtilI.fillTable(tabla, new int[] { 50, 50 }, inf);
		tabla.setRowSelectionInterval(1, 1);
		inf.set(1, 1, 400L);
		UtilI.refreshTable(tabla, inf);
		assertEquals(400L, tabla.getModel().getValueAt(1, 1));
		assertEquals(1, tabla.getSelectedRow());
	}

	// Los que arman un documento sin Graphics (LineaTexto.getSpacing(), ManejadorSeccionesDoc) miden con el de UtilI.
	@Test
	void espaciadoSinGraphics() {
		java.awt.Font f = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10);
		assertEquals(UtilI.getSpacing(f), UtilI.getSpacing(null, f));
		assertTrue(UtilI.getSpacing(f) > 0);
	}

	// StockTransferVoucher agrega su título antes de darle fuente: se reparte con la de omisión.
	@Test
	void lineasDeUnTextoSinFuente() {
		assertEquals(1, UtilI.getLineas("VALE DE TRASPASO DE STOCK", null, 500).size());
	}

	// Un gráfico de puntos sin etiquetas en el eje x toma su ancho de los puntos (xMax quedaba en cero y dibujarlo dividía por cero).
	@Test
	void graficoSinEtiquetasXSeDibuja() {
		GraficoTiempo g = new GraficoTiempo("Ventas");
		GrupoDatosGrafico serie = new GrupoDatosGrafico("Pernos");
		serie.agregarDato(new DatoGrafico(1, 100));
		serie.agregarDato(new DatoGrafico(2, 300));
		g.agregarGrupoDatos(serie);
		g.dibujar(new java.awt.image.BufferedImage(500, 300, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics(), 0, 0, 500, 300);
		assertEquals(0, new java.math.BigDecimal("2.2").compareTo(g.xMax));
	}
}
