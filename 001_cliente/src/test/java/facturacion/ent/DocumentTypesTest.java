package facturacion.ent;

import static facturacion.ent.DocumentTypes.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DocumentTypesTest {

	// The types that the number and void windows look a document up by (DocumentNumberDialog, DebitNoteNumberDialog,
	// VoidSettlementDialog, FacturaDialog, BoletaDialog, CompraDialog, CreditNoteTypeDialog, LiquidationInvoiceDialog) are tax
	// document types of the family the window names, the "Normal" choice paper and the "Electrónica" one electronic.
	@Test
	void numberWindowsLookUpTaxDocumentTypesOfTheirFamily() {
		int[][] normalElectronic = {{NORMAL_TYPE, ELECTRONIC_TYPE}, {boletaConIva, boletaConIvaElec}, {boletaExenta, boletaExentaElec},
			{NORMAL, ELECTRONICA}, {EXPORTACION, EXPORT_ELECTRONICA}, {debitNote, electronicDebitNote}, {creditNote, electronicCreditNote},
			{exportCreditNote, exportElectronicCreditNote}, {facturaConIva, facturaConIvaElec}, {facturaExenta, facturaExentaElec},
			{bW, bX}, {liqInvoice, electronicLiqInvoice}, {compraNoElectronica, compraElectronica}};
		for (int[] pair : normalElectronic) {
			assertTrue(esTipoValido(pair[0]) && !isInternalType(pair[0]) && !isElectronic(pair[0]), "" + pair[0]);
			assertTrue(esTipoValido(pair[1]) && !isInternalType(pair[1]) && isElectronic(pair[1]), "" + pair[1]);
		}
		for (int t : new int[] {NORMAL_TYPE, ELECTRONIC_TYPE, boletaConIva, boletaConIvaElec, boletaExenta, boletaExentaElec})
			assertTrue(isReceipt(t), "" + t);
		for (int t : new int[] {NORMAL, ELECTRONICA, EXPORTACION, EXPORT_ELECTRONICA, debitNote, electronicDebitNote})
			assertTrue(isDebitNote(t), "" + t);
		for (int t : new int[] {creditNote, electronicCreditNote, exportCreditNote, exportElectronicCreditNote})
			assertTrue(isCreditNote(t), "" + t);
		for (int t : new int[] {facturaConIva, facturaExenta, facturaConIvaElec, facturaExentaElec, bW, bX, liqInvoice, electronicLiqInvoice})
			assertTrue(isInvoice(t) && !isPurchaseInvoice(t), "" + t);
		assertTrue(isPurchaseInvoice(compraNoElectronica) && isPurchaseInvoice(compraElectronica));
		assertFalse(isExempt(facturaConIva) || isExempt(boletaConIva) || !isExempt(facturaExentaElec) || !isExempt(boletaExentaElec));
	}

	// The sales books open a document with its client for the types issued to one (and a client's Factura-de-Compra); a boleta has none. Notes can void
	// the document they refer to; the electronic types are numbered by the server from their folios (and keep their
	// date); notes and credit-note requests price their lines freely.
	@Test
	void typeRulesOfClientVoidingFoliosAndPricing() {
		for (int t : new int[] {FACTURA, FACTURA_ELECTRONICA, FACTURA_EXENTA_ELECTRONICA, NOTA_CREDITO_ELECTRONICA, NOTA_DEBITO, GUIA_ELECTRONICA, NOTA_VENTA, COTIZACION, FACTURA_COMPRA})
			assertTrue(hasClient(t), "" + t);
		for (int t : new int[] {BOLETA, BOLETA_ELECTRONICA, ENTRY_VOUCHER})
			assertFalse(hasClient(t), "" + t);
		assertTrue(admiteAnulacion(NOTA_CREDITO_ELECTRONICA) && admiteAnulacion(NOTA_DEBITO) && !admiteAnulacion(FACTURA_ELECTRONICA) && !admiteAnulacion(BOLETA));
		for (int t : new int[] {FACTURA_ELECTRONICA, BOLETA_ELECTRONICA, GUIA_ELECTRONICA, NOTA_CREDITO_ELECTRONICA, ELECTRONIC_EXPORT_INVOICE})
			assertTrue(isSupportedOnline(null, t), "" + t);
		for (int t : new int[] {FACTURA, BOLETA, GUIA, NOTA_CREDITO, NOTA_VENTA})
			assertFalse(isSupportedOnline(null, t), "" + t);
		assertTrue(hasFreePricing(NOTA_DEBITO_ELECTRONICA) && hasFreePricing(NOTA_CREDITO) && hasFreePricing(CREDIT_NOTE_REQUEST));
		assertFalse(hasFreePricing(FACTURA_ELECTRONICA) || hasFreePricing(BOLETA) || hasFreePricing(NOTA_VENTA));
	}

	@Test
	void referencesReadAsTypeAndNumber() {
		Anulacion oc = new Anulacion();
		oc.type = "" + ORDEN_COMPRA;
		oc.folio = "4500";
		Anulacion hes = new Anulacion();
		hes.docTypeCode = "HES";
		hes.number = "77";
		java.util.Vector refs = new java.util.Vector(java.util.List.of(oc, hes, new CreditNote(12L, GUIA_ELECTRONICA)));
		org.junit.jupiter.api.Assertions.assertEquals("OC 4500, HES 77, GDE 12", describeReferences(refs));
	}
}
