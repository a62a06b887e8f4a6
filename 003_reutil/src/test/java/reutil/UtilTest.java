/*
 * Checks Util's number, currency and RUT formatting, Spanish amounts in words, loose text
 * matching, HTML wrapping and column splitting, and UtilFechas' current-month test. Each case
 * compares one call against a fixed expected value. Plain-formatted numbers are also parsed back
 * by Validador.esBD and toBigDecimal.
 */
package reutil;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class UtilTest {

	@Test
	void cifrasChilenasIdaYVuelta() {
		assertEquals("1.234,50", Util.getCifraConPuntos(new BigDecimal("1234.5"), 2));
		// With 0 decimals, -1234.5 rounds away from zero to -1235, and the dot separates the
		// thousands.
		assertEquals("-1.235", Util.getCifraConPuntos(new BigDecimal("-1234.5"), 0));
		assertEquals("1.235", Util.getSValorTotalPantalla(new BigDecimal("1234.5"), Util.MONEDA_PESOS));
		assertEquals("12,30", Util.getSValorTotalPantalla(new BigDecimal("12.3"), Util.MONEDA_USD));
		assertEquals("1.500,25", Util.formatPrice(new BigDecimal("1500.2500"), Util.MONEDA_PESOS, 4));
		assertEquals("7,00", Util.formatPrice(new BigDecimal("7"), Util.MONEDA_EUR, 0));
		// en un campo va sin puntos de miles, para que Validador.esBD y toBigDecimal lo lean igual
		assertEquals("-1234,50", Util.formatPlain(new BigDecimal("-1234.50")));
		assertTrue(Validador.esBD(Util.formatPlain(new BigDecimal("1234.5")), 0, false, 2));
		assertEquals(new BigDecimal("1234.5"), Util.toBigDecimal(Util.formatPlain(new BigDecimal("1234.5"))));
		// 19% of 1000 gives 190; 19% of 13 is exactly 2.47, which comes back as 2.
		assertEquals(190, Util.percentOf(1000, new BigDecimal(19)));
		assertEquals(2, Util.percentOf(new BigDecimal(13), new BigDecimal(19)));
	}

	@Test
	void rut() {
		assertEquals("12.345.678-5", Util.formatRut("123456785"));
		assertEquals("7.654.321-6", Util.formatRut("7654321-6"));
		assertEquals("Juan Pérez", Util.formatRut("Juan Pérez"));
		// cleanRut drops the spaces and dots, upper-cases the final letter and puts a hyphen
		// before it.
		assertEquals("12345678-K", Util.cleanRut(" 12.345.678k"));
	}

	@Test
	void textos() {
		assertEquals("mil doscientos cincuenta", Util.amountInWords(1250));
		assertEquals("un millón quinientos mil veintiún", Util.amountInWords(1500021));
		assertEquals("ciento diez mil cien", Util.amountInWords(110100));
		assertTrue(Util.matches("perez  ju", "JUAN PÉREZ"));
		assertFalse(Util.matches("perez pedro", "Juan Pérez"));
		assertEquals("a &lt;b&gt;<br>c", Util.wrapText("a <b>\nc", true));
		// The result lists each column's start, then the end: 10, then 10+27=37, then 37+73=110.
		assertArrayEquals(new int[] {10, 37, 110}, Util.splitColumns(10, 110, new int[] {27, 73}));
	}

	@Test
	void documentoDelMesActual() {
		Fecha hoy = new Fecha();
		// The first day of today's month and year counts as current, a date twelve months back
		// does not, and null is rejected.
		assertTrue(UtilFechas.esMesActual(new Fecha(1, hoy.mes, hoy.año)));
		assertFalse(UtilFechas.esMesActual(UtilFechas.sumarMeses(hoy, -12)));
		assertFalse(UtilFechas.esMesActual(null));
	}
}
