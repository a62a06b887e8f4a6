package facturacion.ent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class PriceListTest {

	// "M": the price is the cost times (1 + margin); "D": the cost divided by (1 - margin); the margin of that price gives it back.
	@Test
	void priceFromMarginByTypeAndBack() {
		BigDecimal cost = new BigDecimal("1000");
		assertEquals(new BigDecimal("1250.00"), PriceList.priceFromMargin(cost, new BigDecimal("25"), "M", BigDecimal.ZERO, BigDecimal.ZERO, 2, new Vector(), false));
		assertEquals(new BigDecimal("1250.00"), PriceList.priceFromMargin(cost, new BigDecimal("20"), "D", BigDecimal.ZERO, BigDecimal.ZERO, 2, new Vector(), false));
		assertEquals(new BigDecimal("25.00"), PriceList.marginFromPrice(new BigDecimal("1250"), cost, "M", BigDecimal.ZERO, BigDecimal.ZERO, 2));
		assertEquals(new BigDecimal("20.00"), PriceList.marginFromPrice(new BigDecimal("1250"), cost, "D", BigDecimal.ZERO, BigDecimal.ZERO, 2));
		// with its list's rounding flag, by the Fórmula de Redondeo de Precios (from 0 in steps of 50): 1270 gives 1250
		RedondeoPrecios r = new RedondeoPrecios();
		r.intervalo = 50;
		assertEquals(new BigDecimal("1250"), PriceList.priceFromMargin(cost, new BigDecimal("27"), "M", BigDecimal.ZERO, BigDecimal.ZERO, 0, new Vector(java.util.List.of(r)), true));
	}
}
