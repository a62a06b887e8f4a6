package facturacion.ent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class InvoiceTest {

	private static DocumentLine line(int lineType, String quantity, String unitPrice, String discountPercent, int exempt) {
		DocumentLine l = new DocumentLine();
		l.lineType = lineType;
		l.quantity = new BigDecimal(quantity);
		l.unitPrice = new BigDecimal(unitPrice);
		l.discountPercent = new BigDecimal(discountPercent);
		l.tax = new Impuesto();
		l.tax.exempt = exempt;
		return l;
	}

	@Test
	void recalculateSplitsNetAndExemptLessDiscountsAndAddsVat() {
		Invoice invoice = new Invoice();
		invoice.documentType = DocumentTypes.FACTURA_ELECTRONICA;
		invoice.lines.add(line(0, "2", "1000", "10", 0));
		invoice.lines.add(line(0, "1", "500", "0", 1));
		invoice.lines.add(line(2, "1", "100", "0", 0)); // an amount discount: its price, as the discount editor writes it
		DocumentLine text = line(10, "0", "0", "0", 0);
		text.total = new BigDecimal("999");
		invoice.lines.add(text);
		invoice.recalculate();
		assertEquals(new BigDecimal("1800"), ((DocumentLine) invoice.lines.get(0)).total);
		assertEquals(new BigDecimal("1700"), invoice.totals.net);
		assertEquals(new BigDecimal("500"), invoice.totals.exempt);
		assertEquals(new BigDecimal("323"), invoice.totals.vat);
		assertEquals(new BigDecimal("2523"), invoice.getTotal());
	}

	@Test
	void exemptDocumentTypeHasNoVat() {
		Invoice invoice = new Invoice();
		invoice.documentType = DocumentTypes.FACTURA_EXENTA_ELECTRONICA;
		invoice.lines.add(line(0, "3", "100", "0", 0));
		invoice.recalculate();
		assertEquals(BigDecimal.ZERO, invoice.totals.vat);
		assertEquals(new BigDecimal("300"), invoice.totals.total);
	}
	@Test
	void quotePercentDiscountIsTakenFromItemsOfItsKindBeforeVat() {
		Quote quote = new Quote();
		quote.initSections(0, 0, 0, 0);
		ItemGroup table = (ItemGroup) ((QuoteGroup) quote.sections.get(1)).tables.get(0);
		quote.addLine(line(0, "1", "1000", "0", 0), table);
		quote.addLine(line(0, "1", "500", "0", 1), table);
		DocumentLine discount = line(2, "1", "0", "0", 0);
		discount.percent = new BigDecimal("10");
		quote.addAdjustment(discount);
		assertEquals(new BigDecimal("1500"), quote.getSubtotal());
		assertEquals(new BigDecimal("100"), discount.total);
		assertEquals(new BigDecimal("900"), quote.totals.net);
		assertEquals(new BigDecimal("500"), quote.totals.exempt);
		assertEquals(new BigDecimal("171"), quote.totals.vat);
		assertEquals(new BigDecimal("1571"), quote.totals.total);
	}

	@Test
	void checkTotalsMeasuresTypedVatAndTotalAgainstTheRest() {
		Invoice invoice = new Invoice();
		invoice.totals.net = new BigDecimal("1000");
		invoice.totals.exempt = new BigDecimal("200");
		invoice.totals.vat = new BigDecimal("193");
		invoice.totals.additionalTaxes = new BigDecimal("50");
		invoice.totals.total = new BigDecimal("1440");
		invoice.checkTotals();
		assertEquals(3, invoice.totals.vatDifference);
		assertEquals(3, invoice.totals.totalDifference);
	}

	// A fee receipt's totals follow its details: the total is their sum, the tax its rate's share, the liquid the rest.
	@Test
	void feeReceiptTotalsFollowItsDetails() {
		Boleta receipt = new Boleta();
		receipt.tasaImpuesto = new BigDecimal("10.75");
		DocumentLine a = new DocumentLine(), b = new DocumentLine();
		a.value = new BigDecimal("60000");
		b.value = new BigDecimal("40000");
		receipt.agregarDetalle(a);
		receipt.agregarDetalle(b);
		assertEquals(100000, receipt.total);
		assertEquals(10750, receipt.impuesto);
		assertEquals(89250, receipt.liquido);
		receipt.eliminarDetalle(0);
		assertEquals(40000, receipt.total);
		assertEquals(4300, receipt.impuesto);
		assertEquals(35700, receipt.liquido);
	}

	// Lines and totals stay in pesos; at a rate the lines' first split and the foreign totals hold them over it; back to pesos drops the rate.
	@Test
	void foreignCurrencyViewFollowsTheLinesAtItsRate() {
		Invoice invoice = new Invoice();
		invoice.addLine(line(0, "2", "1000", "0", 0));
		invoice.setForeignCurrency(reutil.Util.MONEDA_USD, new BigDecimal("800"));
		assertEquals(0, new BigDecimal("2.5").compareTo(((LineSplit) ((DocumentLine) invoice.lines.get(0)).splits.get(0)).total));
		assertEquals(0, new BigDecimal("2.975").compareTo(invoice.foreignTotals.total));
		assertEquals(new BigDecimal("2380"), invoice.totals.total);
		invoice.setLine(line(0, "4", "1000", "0", 0), 0);
		assertEquals(0, new BigDecimal("5.95").compareTo(invoice.foreignTotals.total));
		invoice.clearForeignCurrency();
		assertEquals(0, invoice.currency);
		assertEquals(false, invoice.foreignTotals.hasRate());
	}

	// Internal surcharges go into each item line's net (cost), not into the total: its own (percent, amount a unit, amount) and a share of the global ones.
	@Test
	void internalSurchargesSpreadOverTheItemLinesNet() {
		Invoice invoice = new Invoice();
		DocumentLine a = line(0, "2", "1000", "0", 0), b = line(0, "1", "1000", "0", 0);
		invoice.addLine(a);
		invoice.addLine(b);
		DetailSurcharge perUnit = new DetailSurcharge();
		perUnit.amount = new BigDecimal("50");
		perUnit.amountType = 1;
		perUnit.process = 1;
		a.addSurcharge(perUnit);
		GlobalSurcharge freight = new GlobalSurcharge();
		freight.amount = new BigDecimal("300");
		freight.process = 1;
		invoice.addGlobalSurcharge(freight);
		invoice.process();
		assertEquals(new BigDecimal("2300"), a.netTotal);
		assertEquals(new BigDecimal("1100"), b.netTotal);
		assertEquals(true, invoice.hasInternalSurcharges());
		assertEquals(new BigDecimal("3570"), invoice.totals.total);
	}

	// A work order's totals follow its lines: a percent discount over its items, prices with VAT holding their VAT; services (an item without
	// a product) and parts (a product) apart, as the printed order lists them.
	@Test
	void workOrderTotalsFollowItsLines() {
		WorkOrder5 order = new WorkOrder5();
		DocumentLine part = line(0, "2", "1000", "0", 0);
		part.productId = 7;
		order.agregarDetalle(part);
		order.agregarDetalle(line(0, "1", "0", "0", 0));
		DocumentLine discount = line(2, "1", "0", "0", 0);
		discount.percent = new BigDecimal("10");
		order.agregarDetalle(discount);
		assertEquals(new BigDecimal("200"), discount.total);
		assertEquals(new BigDecimal("1800"), order.totals.net);
		assertEquals(new BigDecimal("2142"), order.totals.total);
		assertEquals(true, order.hasServices() && order.hasParts());
		order.preciosConIva = 1;
		order.recalcular();
		assertEquals(new BigDecimal("1513"), order.totals.net);
		assertEquals(new BigDecimal("1800"), order.totals.total);
	}

	// An on-site order charges its hours (at least the day's minimum) at the hour rate, plus each surcharge span's minutes at its percent.
	@Test
	void onSiteOrderChargesHoursAndSurcharges() {
		WorkOrder order = new WorkOrder();
		order.date = order.arrivalDate = new reutil.Fecha(4, 3, 2024); // a Monday
		order.departureTime = new reutil.Hora(17, 0, 0);
		order.arrivalTime = new reutil.Hora(19, 0, 0);
		WorkOrderRules rules = new WorkOrderRules();
		rules.hourlyRate = 6000;
		rules.minWeekdayHours = 3;
		SurchargeRule evening = new SurchargeRule();
		evening.dayType = 1;
		evening.startTime = new reutil.Hora(18, 0, 0);
		evening.endTime = new reutil.Hora(23, 0, 0);
		evening.percent = new BigDecimal("50");
		rules.addSurcharge(evening);
		order.calculateTotals(rules, new java.util.Vector());
		assertEquals(18000, order.normalTotal);
		assertEquals(3000, order.surchargeTotal);
		Holiday monday = new Holiday();
		monday.date = order.date;
		order.calculateTotals(rules, new java.util.Vector(java.util.List.of(monday)));
		assertEquals(12000, order.normalTotal);
		assertEquals(0, order.surchargeTotal);
	}

	// The purchase windows read the totals right after adding, replacing or removing a line.
	@Test
	void addingReplacingAndRemovingLinesRecalculates() {
		Invoice invoice = new Invoice();
		invoice.addDetail(line(0, "100", "4200", "0", 0));
		invoice.addLine(line(0, "50", "3000", "0", 0));
		assertEquals(new BigDecimal("570000"), invoice.totals.net);
		assertEquals(new BigDecimal("108300"), invoice.totals.vat);
		invoice.setLine(line(0, "10", "3000", "0", 0), 1);
		assertEquals(new BigDecimal("450000"), invoice.totals.net);
		invoice.removeLine(0);
		assertEquals(new BigDecimal("30000"), invoice.totals.net);
		PurchaseOrder order = new PurchaseOrder();
		order.agregarDetalle(line(0, "200", "4100", "0", 0));
		assertEquals(new BigDecimal("820000"), order.totals.net);
		order.eliminarDetalle(0);
		assertEquals(new BigDecimal("0"), order.totals.net);
	}

	// OrdenCompraDialog fills the Spanish names and the supplier's snapshot; the printer reads the English ones.
	@Test
	void anOrderNormalizesWhatItsWindowsNameTwice() {
		PurchaseOrder order = new PurchaseOrder();
		order.fecha = new reutil.Fecha(20261215);
		order.cotizacion = "C-9";
		order.entregaInmediata = 1;
		order.supplierData.businessName = "Aceros";
		order.supplierData.taxId = "96.512.340-7";
		order.datosContacto.contact = "María";
		order.normalize();
		assertEquals(order.fecha, order.issueDate);
		assertEquals("C-9", order.quotation);
		assertEquals(1, order.immediateDelivery);
		assertEquals("Aceros", order.supplier.name);
		assertEquals("96.512.340-7", order.supplier.rut);
		assertEquals("María", order.supplier.contactName);
	}
}
