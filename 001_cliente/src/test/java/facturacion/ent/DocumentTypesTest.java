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
		for (int t : new int[] {facturaConIva, facturaExenta, facturaConIvaElec, facturaExentaElec, bV, bW, bX, liqInvoice, electronicLiqInvoice})
			assertTrue(isInvoice(t) && !isPurchaseInvoice(t), "" + t);
		assertTrue(isPurchaseInvoice(compraNoElectronica) && isPurchaseInvoice(compraElectronica));
		assertFalse(isExempt(facturaConIva) || isExempt(boletaConIva) || !isExempt(facturaExentaElec) || !isExempt(boletaExentaElec));
	}
}
