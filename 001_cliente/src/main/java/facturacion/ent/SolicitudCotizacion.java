/*
 * Serializable quotation request to a supplier: header data for the supplier, warehouse, cost
 * center, delivery and payment, plus a Vector of DocumentLine lines and a Totals object. addLine,
 * removeLine and replaceLine change the lines and then call recalculate, which rebuilds the net
 * and exempt sums and passes them to totals.compute. setLinea replaces a line without
 * recalculating, so the totals stay stale until the next recalculate. Many facts exist under two
 * names, and the three line getters all return the same Vector.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class SolicitudCotizacion implements Serializable {
	public Address address;
	public int anulada;
	public long bodega;
	public String bodegaCodigo = "";
	public String bodegaDireccion = "";
	public String bodegaNombre = "";
	public int centroCosto;
	public String centroCostoCodigo = "";
	public String centroCostoNombre = "";
	public Address clientAddress;
	public int codigoInterno;
	public int codigoProveedor;
	public String condicionEntrega = "";
	public Supplier2 contactInfo = new Supplier2();
	public Contacto contacto = new Contacto();
	public String costCenterCode = "";
	public int costCenterId;
	public int currency;
	public reutil.Fecha date;
	public ContactInfo datosContacto;
	public reutil.Fecha deliveryDate;
	public String deliveryPlace = "";
	public String deliveryTerms = "";
	public int entregaInmediata;
	public BigDecimal exchangeRate = BigDecimal.ZERO;
	public Object fecha;
	public reutil.Fecha fechaEmision;
	public reutil.Fecha fechaEntrega;
	public int id;
	public int immediateDelivery;
	public reutil.Fecha issueDate;
	public Vector lines = new Vector();
	public String lugarEntrega = "";
	public int moneda;
	public String notes = "";
	public int numero;
	public String observations = "";
	public String paymentCondition = "";
	public String paymentConditionText = "";
	public String paymentTerms = "";
	public int pricesIncludeVat;
	public String projectName = "";
	public int proveedor;
	public int requesterId;
	public long saveToken;
	public int showInternalCode;
	public int showSupplierCode;
	public int status;
	public Supplier2 supplier = contactInfo;	// the supplier's data as the request shows it: one record
	public int supplierId;
	public Totals totals = new Totals();
	public int voidFlag;
	public String warehouse = "";
	public String warehouseCode = "";
	public int warehouseId;
	public String warehouseName = "";

	public void addLine(DocumentLine value) {
		lines.add(value);
		recalculate();
	}

	public void clearPaymentCondition() {
		paymentCondition = "";
	}

	/** How its lines give their discounts: 1 when one gives it as an amount, else 0 (percentages). */
	public int discountMode() {
		return DocumentLine.hasAmountDiscounts(lines) ? 1 : 0;
	}

	public Vector getLineas() {
		return lines;
	}

	public Vector getLines() {
		return lines;
	}

	/**
	 * Reads the totals left by the last recalculate; signum treats 0.00 as zero, which equals
	 * against ZERO would not.
	 */
	public boolean hasExemptAmount() {
		return totals.exempt.signum() != 0;
	}

	public boolean hasNetAmount() {
		return totals.net.signum() != 0;
	}

	public Vector lines() {
		return lines;
	}

	public void recalculate() {
		BigDecimal net = BigDecimal.ZERO;
		BigDecimal exempt = BigDecimal.ZERO;
		for (int i = 0; i < lines.size(); i++) {
			DocumentLine line = (DocumentLine) lines.get(i);
			// Line types: 0 item, 1 surcharge, 2 discount, 10 and 11 the initial and final texts.
			if (line.lineType == 10 || line.lineType == 11) continue;
			if (Product2.isItem(line.lineType)) line.total = line.computeTotal();
			BigDecimal amount = line.lineType == 2 ? line.total.negate() : line.total;
			if (line.isExemptLine()) exempt = exempt.add(amount);
			else net = net.add(amount);
		}
		totals.compute(net, exempt);
	}

	/**
	 * value is an index; an index out of range makes Vector.remove throw
	 * ArrayIndexOutOfBoundsException before any recalculation.
	 */
	public void removeLine(int value) {
		lines.remove(value);
		recalculate();
	}

	public void replaceLine(DocumentLine a0, int a1) {
		lines.set(a1, a0);
		recalculate();
	}

	/**
	 * Unlike replaceLine, this does not call recalculate, so totals must be recalculated before
	 * they are read.
	 */
	public void setLinea(DocumentLine a0, int a1) {
		lines.set(a1, a0);
	}

	/**
	 * value must not be null; only its name is stored, not the condition object.
	 */
	public void setPaymentCondition(PaymentCondition value) {
		paymentCondition = value.name;
	}

	/**
	 * Gives the same signed sum as recalculate over all non-text lines, net and exempt together,
	 * but from the stored line totals: item totals are not recomputed and totals is not touched.
	 */
	public BigDecimal subtotal() {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < lines.size(); i++) {
			DocumentLine line = (DocumentLine) lines.get(i);
			if (line.lineType == 10 || line.lineType == 11) continue;
			sum = sum.add(line.lineType == 2 ? line.total.negate() : line.total);
		}
		return sum;
	}

	public boolean tieneTotales() {
		return totals != null;
	}
}
