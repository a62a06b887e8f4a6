package reutil;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InformeTest {

	@Test
	void informeEnCSVyHTML(@TempDir Path dir) throws Exception {
		Informe inf = new Informe("Ventas", new String[] { "Producto", "Monto", "Precio" });
		inf.agregarComoFila("Pan", 1234567L, new BigDecimal("1500.50"));
		inf.agregarComoFila("Leche", 800L, new BigDecimal("990.00"));
		inf.formatearCifras(1, 2);

		File csv = dir.resolve("ventas.csv").toFile();
		inf.guardarComoCSV(csv);
		assertEquals("Pan\t1234567\t1500.50\nLeche\t800\t990.00\n", Files.readString(csv.toPath()).replace("\r", ""));

		StringWriter html = new StringWriter();
		inf.ponerCuerpoHTML(new PrintWriter(html, true));
		assertTrue(html.toString().contains("Ventas"));
		assertTrue(html.toString().contains("1.234.567"));
		assertTrue(html.toString().contains("1.500,5"));
	}

	@Test
	void columnaPorLetraDePlanilla() {
		Informe inf = new Informe(new String[] { "Rut", "Nombre", "Monto" });
		assertEquals(0, inf.getNColLetra("a"));
		assertEquals(2, inf.getNColLetra(" C "));
		assertEquals(-1, inf.getNColLetra("D"));
		assertEquals(-1, inf.getNColLetra("AB"));
	}

	@Test
	void columnaColapsableSoloSiEstaVacia() {
		Informe inf = new Informe(new String[] { "Ítem", "% desc", "Monto" });
		inf.agregarComoFila("Pan", "", 1500L);
		inf.agregarComoFila("Leche", "", 0L);
		inf.setCollapsible("% desc", true);
		inf.setCollapsible("Monto", true);
		inf.setCollapsible("No existe", true);
		assertEquals(2, inf.getNCols());
		assertEquals("Monto", inf.getTitulo(1));
		assertEquals(1500L, inf.get(0, 1));
	}

	@Test
	void columnaConNombreColumnaOcultaYTotales() {
		// Como los selectores: la fila trae el id tras los títulos; con su nombre pasa a extra y se lee así.
		Informe inf = new Informe(new String[] { "Nombre", "Monto" });
		inf.agregarComoFila("Pan", 1500L, 7);
		inf.agregarComoFila("Leche", 800L, 9);
		inf.pasarAExtra(2, "Id");
		assertEquals(2, inf.getModeloTabla().getColumnCount());
		assertEquals(2, inf.getNCols());
		assertEquals(9, (int) inf.getExtraInt(1, "id"));
		// Copiada a una columna oculta con nombre, la columna sigue a la vista con su título.
		inf.copiarAExtra(1, "monto");
		assertEquals("Monto", inf.getTitulo(1));
		assertEquals(800L, inf.get(1, 1));
		assertEquals(1500L, inf.getExtra(0, "Monto"));
		// setTotals: el total de cada columna dada, con el título dado o sin etiqueta.
		inf.setTotals(new int[] { 1 }, null);
		inf.setTotals(new int[] { 1 }, "Total");
		Informe tot = inf.getInfTotales();
		assertEquals(2, tot.size());
		assertNull(tot.get(0, 0));
		assertEquals(new BigDecimal("2300"), tot.get(0, 1));
		assertEquals("Total", tot.get(1, 0));
	}

	// Un informe del servidor (títulos de todas sus columnas): la columna que pasa a extra se lleva su título.
	@Test
	void pasarAExtraSeLlevaElTitulo() {
		Informe inf = new Informe(new String[] { "Id", "Nombre", "Monto" });
		inf.agregarComoFila(7, "Pan", 1500L);
		inf.pasarAExtra(0, "id");
		assertEquals(2, inf.getModeloTabla().getColumnCount());
		assertEquals("Nombre", inf.getTitulo(0));
		assertEquals("Monto", inf.getTitulo(1));
		assertEquals(7, (int) inf.getExtraInt(0, "id"));
	}

	// ReportData.setDatos con las celdas de una fila (el detalle del pago de ExpenseDialog) deja esa fila.
	@Test
	void setDatosConUnaFila() {
		Informe inf = new Informe();
		java.util.Vector fila = new java.util.Vector();
		fila.add("88001");
		fila.add("BANCO");
		inf.setDatos(fila);
		inf.setTitulosColumnas(new String[] { "Número", "Banco" });
		assertEquals(1, inf.size());
		assertEquals("BANCO", inf.get(0, 1));
	}

	// Sin permiso de ver clientes (1402, 1403), los ingresos de equipos vacían su cliente: reemplazar sin texto buscado vacía toda
	// la columna, también sus celdas nulas, y con texto sólo las iguales a él.
	@Test
	void reemplazarSinTextoVaciaLaColumna() {
		Informe inf = new Informe(new String[] { "Número", "Cliente", "Sucursal cliente" });
		inf.agregarComoFila(1, "Constructora Rio Claro", "Casa Matriz");
		inf.agregarComoFila(2, "Pernos del Norte", null);
		inf.reemplazar(inf.getNCol("Cliente"), null, "");
		inf.reemplazar(inf.getNCol("Sucursal Cliente"), null, "");
		assertEquals("", inf.get(0, 1));
		assertEquals("", inf.get(1, 1));
		assertEquals("", inf.get(0, 2));
		assertEquals("", inf.get(1, 2));
		inf.reemplazar(0, "2", "dos");
		assertEquals(1, inf.get(0, 0));
		assertEquals("dos", inf.get(1, 0));
	}

	// Comprimido y vuelto a descomprimir (comprimir al trabajar por internet, y comprimir0), el informe queda igual: un apellido con
	// apóstrofo sigue en su celda, y filas con más celdas que títulos (agregarCols) no corren las siguientes.
	@Test
	void comprimidoVuelveIgual() throws Exception {
		for (boolean internet : new boolean[] { true, false }) {
			Informe inf = new Informe(new String[] { "Número", "Cliente" });
			for (int i = 0; i < 30; i++)
				inf.agregarComoFila(i, "Cliente " + i);
			inf.set(3, 1, "Bernardo O'Higgins");
			inf.agregarCols(1, "x");
			Util.internet = internet;
			try {
				if (internet) inf.comprimir(); else inf.comprimir0();
			} finally {
				Util.internet = false;
			}
			assertEquals(0, inf.size());
			inf.descomprimir();
			assertEquals(30, inf.size());
			assertEquals("Bernardo O'Higgins", inf.get(3, 1));
			assertEquals(4, inf.get(4, 0));
			assertEquals("x", inf.get(29, 2));
		}
	}
}
