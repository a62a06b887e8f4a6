/*
 * Holds a purchase document's amounts and tax breakdown, mostly as BigDecimal starting at zero,
 * with some int and long counters and untyped Vectors of lines. copy makes an independent
 * duplicate by writing the record through Java serialization and reading it back. That read passes
 * through readObject, so every copy and every deserialized record gets net and vat overwritten
 * from netAmount and vatAmount.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class PurchaseRecord implements Serializable {
	public BigDecimal additionalTax = BigDecimal.ZERO;
	public BigDecimal additionalTaxes = BigDecimal.ZERO;
	public BigDecimal adjustment = BigDecimal.ZERO;
	public BigDecimal amount = BigDecimal.ZERO;
	public int amountPayable;
	public int amountToPay;
	public Vector charges = new Vector();
	public long cigarettes;
	public long cigars;
	public long commonUseIva;
	public BigDecimal creditableExtraTax = BigDecimal.ZERO;
	public BigDecimal creditableTaxes = BigDecimal.ZERO;
	public int deductions;
	public BigDecimal discount = BigDecimal.ZERO;
	public BigDecimal discountTotal = BigDecimal.ZERO;
	public Vector discounts = new Vector();
	public BigDecimal exempt = BigDecimal.ZERO;
	public BigDecimal exemptAmount = BigDecimal.ZERO;
	public String exemptCharges = "";
	public BigDecimal exemptTotal = BigDecimal.ZERO;
	public BigDecimal extraTax = BigDecimal.ZERO;
	public Vector extraTaxes = new Vector();
	public BigDecimal extrasNet = BigDecimal.ZERO;
	public BigDecimal fixedAssetNet = BigDecimal.ZERO;
	public BigDecimal fixedAssetVat = BigDecimal.ZERO;
	public BigDecimal globalDiscount = BigDecimal.ZERO;
	public BigDecimal globalSurcharge = BigDecimal.ZERO;
	public int itemsNet;
	public BigDecimal ivaAmount = BigDecimal.ZERO;
	public String ivaCharges = "";
	public long ivaDifference;
	public Object ivaRate;
	public int kind;
	public BigDecimal lawTaxAmount = BigDecimal.ZERO;
	/**
	 * Replaced by netAmount on every deserialization, copy included, so a value set here alone
	 * does not survive a copy.
	 */
	public BigDecimal net = BigDecimal.ZERO;
	public BigDecimal netAmount = BigDecimal.ZERO;
	public String netCharges = "";
	public BigDecimal netCost = BigDecimal.ZERO;
	public Vector nonRecoverableEntries = new Vector();
	public Vector nonRecoverableItems = new Vector();
	public int nonRecoverableIva;
	public long nonRecoverableVat;
	public Vector nonRecoverableVatLines = new Vector();
	public BigDecimal otherAmount = BigDecimal.ZERO;
	public BigDecimal otherTaxes = BigDecimal.ZERO;
	public int priceType;
	public long processedTobacco;
	public String retainedAdjustment = "";
	public String retainedCharges = "";
	public int retainedIva;
	public BigDecimal retainedVat = BigDecimal.ZERO;
	public String retentions = "";
	public long roundedTotal;
	public BigDecimal subtotal = BigDecimal.ZERO;
	public BigDecimal surcharge = BigDecimal.ZERO;
	public BigDecimal surchargeTotal = BigDecimal.ZERO;
	public Tax tax;
	public BigDecimal taxAmount = BigDecimal.ZERO;
	public Vector taxLines = new Vector();
	public BigDecimal taxRate = BigDecimal.ZERO;
	public String taxRates = "";
	public BigDecimal total = BigDecimal.ZERO;
	public BigDecimal totalAmount = BigDecimal.ZERO;
	public int totalDifference;
	public Vector totalTaxes = new Vector();
	public BigDecimal totalWithVat = BigDecimal.ZERO;
	public int unrecoverableVat;
	public Vector unrecoverableVatDetails = new Vector();
	/**
	 * Replaced by vatAmount on every deserialization, copy included.
	 */
	public BigDecimal vat = BigDecimal.ZERO;
	public BigDecimal vatAmount = BigDecimal.ZERO;
	public String vatCharged = "";
	public String vatCharges = "";
	public int vatDifference;
	public BigDecimal vatNotReduced = BigDecimal.ZERO;
	public BigDecimal vatRate = BigDecimal.ZERO;
	public long vehicleTax;
	public int withheldVat;
	public Vector withholdings = new Vector();

	/**
	 * A deep copy: the Vectors, their elements and the Tax and ivaRate objects are rebuilt, so the
	 * copy shares no object with this record. If any reachable object is not Serializable,
	 * writeObject throws and the exception comes back wrapped in a RuntimeException.
	 */
	public PurchaseRecord copy() {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			// Closing flushes the ObjectOutputStream's buffered data into bytes; without it
			// toByteArray could return an incomplete stream.
			out.close();
			return (PurchaseRecord) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The document's net and VAT go by two names: its window writes netAmount / vatAmount, "+datos para libro" reads net / vat. */
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		// Must run first so netAmount and vatAmount hold the stream's values before they are
		// copied. For example, with netAmount 1000 and net 0 when written, net reads back as 1000.
		in.defaultReadObject();
		net = netAmount;
		vat = vatAmount;
	}

	/**
	 * Any nonzero subtotal counts, negative ones included; the field starts at BigDecimal zero, so
	 * a new record gives false.
	 */
	public boolean hasSubtotal() {
		return subtotal.signum() != 0;
	}
}
