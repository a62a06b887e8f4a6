package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Totals implements Serializable {
	public BigDecimal additionalTax = BigDecimal.ZERO;
	public BigDecimal additionalTaxes = BigDecimal.ZERO;
	public BigDecimal adjustment = BigDecimal.ZERO;
	public BigDecimal amount = BigDecimal.ZERO;
	public int amountPayable;
	public int amountToPay;
	public Vector charges = new Vector();
	public long commonUseIva;
	public BigDecimal cost = BigDecimal.ZERO;
	public BigDecimal creditableExtraTax = BigDecimal.ZERO;
	public int deductions;
	public BigDecimal descuento = BigDecimal.ZERO;
	public String descuentoGlobal = "";
	public BigDecimal discount = BigDecimal.ZERO;
	public BigDecimal discountTotal = BigDecimal.ZERO;
	public Vector discounts = new Vector();
	public int exempt;
	public BigDecimal exemptAmount = BigDecimal.ZERO;
	public String exemptCharges = "";
	public BigDecimal exemptTotal = BigDecimal.ZERO;
	public BigDecimal exento = BigDecimal.ZERO;
	public BigDecimal extraTax = BigDecimal.ZERO;
	public BigDecimal extraTaxes = BigDecimal.ZERO;
	public BigDecimal extrasNet = BigDecimal.ZERO;
	public String globalCharge = "";
	public BigDecimal globalDiscount = BigDecimal.ZERO;
	public BigDecimal globalSurcharge = BigDecimal.ZERO;
	public Impuesto impuesto;
	public BigDecimal impuestoLey = BigDecimal.ZERO;
	public Vector impuestos = new Vector();
	public String impuestosAdicionales = "";
	public int itemsNet;
	public BigDecimal iva = BigDecimal.ZERO;
	public BigDecimal ivaAmount = BigDecimal.ZERO;
	public String ivaCharges = "";
	public long ivaDifference;
	public BigDecimal ivaPercent = BigDecimal.ZERO;
	public BigDecimal ivaRate = BigDecimal.ZERO;
	public int kind;
	public String listaPrecios = "";
	public String montoBase = "";
	public BigDecimal montoTotal = BigDecimal.ZERO;
	public BigDecimal net = BigDecimal.ZERO;
	public BigDecimal netAmount = BigDecimal.ZERO;
	public String netCharges = "";
	public BigDecimal netCost = BigDecimal.ZERO;
	public BigDecimal neto = BigDecimal.ZERO;
	public Vector nonRecoverableItems = new Vector();
	public int nonRecoverableIva;
	public int nonRecoverableVat;
	public Vector nonRecoverableVatLines = new Vector();
	public BigDecimal otherAmount = BigDecimal.ZERO;
	public Vector otherTaxes = new Vector();
	public int priceListId;
	public int priceType;
	public BigDecimal recargo = BigDecimal.ZERO;
	public String recargoGlobal = "";
	public String retainedAdjustment = "";
	public String retainedCharges = "";
	public int retainedIva;
	public BigDecimal retainedVat = BigDecimal.ZERO;
	public Vector retentions = new Vector();
	public long roundedTotal;
	public BigDecimal specialDiscount = BigDecimal.ZERO;
	public BigDecimal subtotal = BigDecimal.ZERO;
	public BigDecimal surcharge = BigDecimal.ZERO;
	public BigDecimal surchargeTotal = BigDecimal.ZERO;
	public BigDecimal tax = BigDecimal.ZERO;
	public BigDecimal taxAmount = BigDecimal.ZERO;
	public String taxDetail = "";
	public Vector taxList = new Vector();
	public BigDecimal taxRate = BigDecimal.ZERO;
	public String taxRates = "";
	public BigDecimal total = BigDecimal.ZERO;
	public BigDecimal totalAmount = BigDecimal.ZERO;
	public int totalDifference;
	public BigDecimal totalWithVat = BigDecimal.ZERO;
	public int unrecoverableVat;
	public Vector unrecoverableVatDetails = new Vector();
	public long vat;
	public String vatCharged = "";
	public String vatCharges = "";
	public int vatDifference;
	public BigDecimal vatNotReduced = BigDecimal.ZERO;
	public BigDecimal vatRate = BigDecimal.ZERO;
	public BigDecimal weight = BigDecimal.ZERO;
	public String withheld = "";
	public int withheldVat;
	public Vector withholdings = new Vector();

	public boolean hasAdjustments() {
		return false;
	}

	public boolean hasExtras() {
		return false;
	}

	public boolean hasSubtotal() {
		return false;
	}

	public boolean sameAs(Totals a0, boolean a1) {
		return false;
	}

	public boolean showsSubtotal() {
		return false;
	}

	public long speciesIva(Vector a0, int a1) {
		return 0;
	}
}
