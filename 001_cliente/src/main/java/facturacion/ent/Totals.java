package facturacion.ent;

import java.io.Serializable;
import java.math.RoundingMode;
import java.math.BigDecimal;
import java.util.Vector;

public class Totals implements Serializable {
	public BigDecimal additionalTaxes = BigDecimal.ZERO;
	public BigDecimal adjustment = BigDecimal.ZERO;
	public BigDecimal amount = BigDecimal.ZERO;
	public long amountPayable;
	public long amountToPay;
	public long charges;
	public long commonUseIva;
	public BigDecimal cost = BigDecimal.ZERO;
	public BigDecimal creditableExtraTax = BigDecimal.ZERO;
	public BigDecimal deductions = BigDecimal.ZERO;
	public BigDecimal descuentoGlobal = BigDecimal.ZERO;
	public BigDecimal discount = BigDecimal.ZERO;
	public BigDecimal discountTotal = BigDecimal.ZERO;
	public Vector discounts = new Vector();
	public BigDecimal exempt = BigDecimal.ZERO;
	public String exemptCharges = "";
	public Vector extraTaxes = new Vector();
	public long extrasNet;
	public BigDecimal globalCharge = BigDecimal.ZERO;
	public BigDecimal globalDiscount = BigDecimal.ZERO;
	public BigDecimal globalDiscountAmount = BigDecimal.ZERO;
	public BigDecimal globalSurcharge = BigDecimal.ZERO;
	public BigDecimal globalSurchargeAmount = BigDecimal.ZERO;
	public BigDecimal impuesto = BigDecimal.ZERO;
	public BigDecimal impuestoLey = BigDecimal.ZERO;
	public BigDecimal impuestos = BigDecimal.ZERO;
	public BigDecimal impuestosAdicionales = BigDecimal.ZERO;
	public long itemsNet;
	public String ivaCharges = "";
	public BigDecimal ivaDifference = BigDecimal.ZERO;
	public int kind;
	public String listaPrecios = "";
	public String montoBase = "";
	public BigDecimal net = BigDecimal.ZERO;
	public String netCharges = "";
	public BigDecimal netCost = BigDecimal.ZERO;
	public long nonRecoverableVat;
	public Vector nonRecoverableVatLines = new Vector();
	public BigDecimal otherAmount = BigDecimal.ZERO;
	public BigDecimal otherTaxes = BigDecimal.ZERO;
	public int priceListId;
	public int priceType;
	public BigDecimal rate = BigDecimal.ZERO;
	public BigDecimal recargoGlobal = BigDecimal.ZERO;
	public String retainedAdjustment = "";
	public String retainedCharges = "";
	public int retainedIva;
	public Vector retentions = new Vector();
	public BigDecimal roundedTotal = BigDecimal.ZERO;
	public BigDecimal specialDiscount = BigDecimal.ZERO;
	public BigDecimal subtotal = BigDecimal.ZERO;
	public BigDecimal surcharge = BigDecimal.ZERO;
	public BigDecimal surchargeTotal = BigDecimal.ZERO;
	public BigDecimal tax = BigDecimal.ZERO;
	public BigDecimal taxAmount = BigDecimal.ZERO;
	public Vector taxList = new Vector();
	public BigDecimal taxRate = new BigDecimal(19);
	public String taxRates = "";
	public BigDecimal total = BigDecimal.ZERO;
	public long totalDifference;
	public BigDecimal totalWithVat = BigDecimal.ZERO;
	public BigDecimal vat = BigDecimal.ZERO;
	public long vatCharged;
	public String vatCharges = "";
	public long vatDifference;
	public BigDecimal vatNotReduced = BigDecimal.ZERO;
	public BigDecimal weight = BigDecimal.ZERO;
	public BigDecimal withheldVat = BigDecimal.ZERO;
	public Vector withholdings = new Vector();

	public boolean hasAdjustments() {
		return globalDiscount.signum() != 0 || globalSurcharge.signum() != 0;
	}

	public boolean hasExtras() {
		return hasAdjustments();
	}

	public boolean hasRate() {
		return rate.signum() != 0;
	}

	public boolean hasSubtotal() {
		return hasAdjustments();
	}

	/** The discount and surcharge lines' sums (DocumentLine.withAdjustments), under the names the windows read them. */
	public void setAdjustments(BigDecimal discounts, BigDecimal surcharges) {
		discount = globalDiscount = descuentoGlobal = discounts;
		surcharge = globalSurcharge = globalCharge = recargoGlobal = surcharges;
	}

	/**
	 * A settlement's charges (its lines of type 3: commissions, expenses, other charges), apart from its species as SettlementDialog
	 * shows them (Especies = Total + Cargos): each line's total is its amount, or its percent of the species' net and exempt; their net,
	 * exempt and VAT come off the total.
	 */
	public void setCharges(Vector lines) {
		BigDecimal base = net.add(exempt), netC = BigDecimal.ZERO, exemptC = BigDecimal.ZERO;
		for (Object o : lines) {
			DocumentLine l = (DocumentLine) o;
			if (l.lineType != Product2.TYPE_COMMISSION) continue;
			l.total = l.percent.signum() == 0 ? l.computeTotal() : base.multiply(l.percent).divide(new BigDecimal(100), 0, RoundingMode.HALF_UP);
			if (l.isExemptLine()) exemptC = exemptC.add(l.total); else netC = netC.add(l.total);
		}
		long vatC = reutil.Util.percentOf(netC, taxRate);
		netCharges = "" + netC;
		exemptCharges = "" + exemptC;
		vatCharges = ivaCharges = "" + vatC;
		charges = netC.add(exemptC).longValue() + vatC;
		total = total.subtract(BigDecimal.valueOf(charges));
	}

	public boolean sameAs(Totals other, boolean withTaxes) {
		return net.compareTo(other.net) == 0 && exempt.compareTo(other.exempt) == 0
			&& (!withTaxes || vat.compareTo(other.vat) == 0) && total.compareTo(other.total) == 0;
	}

	public boolean showsSubtotal() {
		return hasAdjustments();
	}

	/** The VAT of a settlement's species (its taxed item lines) at the rate; none when they go exempt (ivaMode 0). */
	public long speciesIva(Vector a0, int a1) {
		BigDecimal net = BigDecimal.ZERO;
		for (Object o : a0)
			if (Product2.isItem(((DocumentLine) o).lineType) && !((DocumentLine) o).isExemptLine()) net = net.add(((DocumentLine) o).total);
		return a1 == 0 ? 0 : reutil.Util.percentOf(net, taxRate);
	}

	/**
	 * Sets the totals from the net (taxed) and exempt amounts: the VAT is the net times the tax rate, rounded to
	 * whole pesos, and the total is net plus exempt plus VAT.
	 */
	void compute(BigDecimal netAmount, BigDecimal exemptAmount) {
		compute(netAmount, exemptAmount, 0);
	}

	/** As compute, with the taxed amount given with its VAT when withVat is 1 (prices with VAT): its net is it over 1 plus the rate. */
	void compute(BigDecimal amount, BigDecimal exemptAmount, int withVat) {
		compute(amount, exemptAmount, withVat, reutil.Util.MONEDA_PESOS);
	}

	/**
	 * As compute, in that currency: the net (with prices with VAT) and the VAT rounded to its decimals (Util.convert: whole pesos, cents of dollars and
	 * euros). The VAT goes also under taxAmount, the name the debit note's printer and the boleta's card split (ReceiptDialog) read it by.
	 */
	void compute(BigDecimal amount, BigDecimal exemptAmount, int withVat, int currency) {
		net = withVat == 1 ? reutil.Util.convert(amount.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(taxRate), 10, RoundingMode.HALF_UP), currency) : amount;
		exempt = exemptAmount;
		vat = taxAmount = reutil.Util.convert(net.multiply(taxRate).divide(new BigDecimal(100)), currency);
		total = net.add(exempt).add(vat);
	}
}
