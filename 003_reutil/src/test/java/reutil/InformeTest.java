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
}
