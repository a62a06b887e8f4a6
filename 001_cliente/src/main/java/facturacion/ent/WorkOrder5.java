package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class WorkOrder5 implements Serializable {
	public int adjusterId;
	public int anulada;
	public String attention = "";
	public String cantidadCuotas = "";
	public String claimNumber = "";
	public String altComment = "";
	public String channelDetail = "";
	public int clientId;
	public int closed;
	public String condicionPago = "";
	public PaymentCondition condicion;
	public PaymentConditionDetail detallePago;
	public String cotizacion = "";
	public int currency;
	public String comment = "";
	public Client customer;
	public int decimalPlaces;
	public String deliveryCondition = "";
	public reutil.Fecha deliveryDate;
	public String deliveryPlace = "";
	public Supplier2 destinatario = new Supplier2();
	public Vector detailItems = new Vector();
	public String detailText = "";
	public String diasEntreCuotas = "";
	public int diasPago;
	public int docType;
	public int documentSubtype;
	public int documentType;
	public reutil.Fecha emissionDate;
	public int employeeId;
	public String engineNumber = "";
	public int entregaInmediata;
	public String envioRepuestos = "";
	public reutil.Fecha fechaEmision;
	public reutil.Fecha fechaEntrega;
	public reutil.Fecha fechaLlegadaOc;
	public reutil.Hora horaLlegadaOc;
	public int id;
	public int idCentroCosto;
	public int idEncargado;
	public int idLiquidador;
	public int idLugarEntrega;
	public int idSucursal;
	public int immediateDelivery;
	public int invoiced;
	public int kilometraje;
	public String licensePlate = "";
	public Vector lines = new Vector();
	public String lugarEntrega = "";
	public int mileage;
	public int moneda;
	public String motor = "";
	public String notas = "";
	public int number;
	public String observations = "";
	public Vector optionalTaxes = new Vector();
	public String partsShipping = "";
	public int partsShippingPlaceId;
	public int paymentCondition;
	public String paymentConditionText = "";
	public int preciosConIva;
	public int priceDecimals;
	public int priceListId;
	public int priceMode;
	public String purchaseOrder = "";
	public reutil.Fecha purchaseOrderDate;
	public reutil.Hora purchaseOrderTime;
	public String quotation = "";
	public int sellerId;
	public Settings settings;
	public String siniestro = "";
	public int supervisorId;
	public int taxIncluded;
	public int taxType;
	public int tipoCondicion;
	public int tipoPrecio;
	public long tokenGuardado;
	public Totals totals = new Totals();
	public int type;
	public int vehicleId;
	public int voided;

	/** Adds a line, and the totals again (the order's window shows them next); the other line changes likewise. */
	public void agregarDetalle(DocumentLine value) {
		lines.add(value);
		recalcular();
	}

	public boolean estaCuadrada() {
		return false;
	}

	public Vector generarDetalles(DocumentLine a0, Product2 a1) {
		return new Vector();
	}

	public Vector getAffectedLines(DocumentLine a0, Product2 a1) {
		return new Vector();
	}

	public PaymentCondition getCondicionPago() {
		return condicion;
	}

	/** The lines that are not products (charges, discounts, texts): they go along whole, never picked one by one. */
	public Vector getExtraLines() {
		Vector extra = new Vector();
		for (Object o : lines)
			if (!Product2.isProductType(((DocumentLine) o).lineType)) extra.add(o);
		return extra;
	}

	public Vector getDetailLines() {
		return lines;
	}

	public PaymentConditionDetail getDetallePago() {
		return detallePago;
	}

	public Vector getDetalles() {
		return lines;
	}

	public Vector getItems() {
		return lines;
	}

	public DocumentLine getLine(int value) {
		return (DocumentLine) lines.get(value);
	}

	public Vector getLines() {
		return lines;
	}

	public BigDecimal getPartsTotal() {
		return BigDecimal.ZERO;
	}

	public Vector getProductLines() {
		return new Vector();
	}

	// The order itself, as the reference the receipt and invoice windows bill.
	public CreditNote getReferencia() {
		return new CreditNote(number, documentType);
	}

	public BigDecimal getServicesTotal() {
		return BigDecimal.ZERO;
	}

	public BigDecimal getSubtotal() {
		return BigDecimal.ZERO;
	}

	public boolean hasDiscounts() {
		return false;
	}

	public boolean hasExemptLines() {
		return false;
	}

	public boolean hasParts() {
		return false;
	}

	public boolean hasServices() {
		return false;
	}

	public boolean hasTaxedLines() {
		return false;
	}

	public void quitarDetalle(int value) {
		lines.remove(value);
		recalcular();
	}

	/** The totals of the lines, as an invoice computes them (its lines and totals are the order's). */
	public void recalcular() {
		Invoice d = new Invoice();
		d.lines = lines;
		d.totals = totals;
		d.documentType = documentType;
		d.recalculate();
	}

	public void reemplazarDetalle(DocumentLine a0, int a1) {
		lines.set(a1, a0);
		recalcular();
	}

	/** The condition, its detail, and the condition's name shown in the order. */
	public void setCondicionPago(PaymentCondition a0, PaymentConditionDetail a1) {
		condicion = a0;
		detallePago = a1;
		condicionPago = a0 == null ? "" : a0.name;
	}

	public void setLine(DocumentLine a0, int a1) {
		lines.set(a1, a0);
	}

	public void setPaymentCondition(PaymentCondition a0, PaymentMethod a1) {
	}

	public boolean tieneTotalNegativo() {
		return false;
	}

	public Invoice toInvoice() {
		return null;
	}
}
