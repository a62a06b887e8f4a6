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
	public String licensePlate = "";
	public Vector lines = detailItems; // one list: WorkOrderPrinter6 reads the lines as detailItems
	public String lugarEntrega = "";
	public int mileage;
	public int moneda;
	public String motor = "";
	public String notas = "";
	public int number;
	public Vector relatedDocuments = new Vector();
	public String observations = "";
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

	/** Whether sales or purchases already take it (it has related documents). */
	public boolean estaCuadrada() {
		return !relatedDocuments.isEmpty();
	}

	/** The lines a product, discount or surcharge adds (DocumentLine.adjustmentLines). */
	public Vector generarDetalles(DocumentLine a0, Product2 a1) {
		return a0.adjustmentLines(a1, lines, preciosConIva);
	}

	public PaymentCondition getCondicionPago() {
		return condicion;
	}

	/** The lines that are not items, products or services (charges, discounts, texts): they go along whole, never picked one by one. */
	public Vector getExtraLines() {
		Vector extra = new Vector();
		for (Object o : lines)
			if (!isItem(((DocumentLine) o).lineType)) extra.add(o);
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

	/** The parts (replacements) total: item lines with a product and of another line type than 4, as the printed order lists them. */
	public BigDecimal getPartsTotal() {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : lines)
			if (isPart((DocumentLine) o)) sum = sum.add(((DocumentLine) o).total);
		return sum;
	}

	public Vector getProductLines() {
		Vector v = new Vector();
		for (Object o : lines)
			if (isItem(((DocumentLine) o).lineType)) v.add(o);
		return v;
	}

	// The order itself, as the reference the receipt and invoice windows bill.
	public CreditNote getReferencia() {
		return new CreditNote(number, documentType);
	}

	/** The services total: item lines of another line type than 0 or without a product, as the printed order lists them. */
	public BigDecimal getServicesTotal() {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : lines)
			if (isService((DocumentLine) o)) sum = sum.add(((DocumentLine) o).total);
		return sum;
	}

	public BigDecimal getSubtotal() {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : getProductLines()) sum = sum.add(((DocumentLine) o).total);
		return sum;
	}

	public boolean hasDiscounts() {
		return DocumentLine.hasDiscounts(getProductLines());
	}

	public boolean hasExemptLines() {
		for (Object o : lines)
			if (((DocumentLine) o).isExemptLine()) return true;
		return false;
	}

	public boolean hasParts() {
		for (Object o : lines)
			if (isPart((DocumentLine) o)) return true;
		return false;
	}

	public boolean hasServices() {
		for (Object o : lines)
			if (isService((DocumentLine) o)) return true;
		return false;
	}

	public boolean hasTaxedLines() {
		return DocumentLine.hasTaxedLines(getProductLines());
	}

	/** An item of the order: a product (line type 0) or a service (4, the type a service line takes and its editor reads): Product2.isItem. */
	public static boolean isItem(int lineType) {
		return Product2.isItem(lineType);
	}

	private static boolean isService(DocumentLine l) {
		return isItem(l.lineType) && (l.lineType != 0 || l.productId <= 0);
	}

	private static boolean isPart(DocumentLine l) {
		return isItem(l.lineType) && l.lineType != 4 && l.productId != 0;
	}

	public void quitarDetalle(int value) {
		lines.remove(value);
		recalcular();
	}

	/**
	 * The totals from the lines: the item lines' totals, then the discounts (line type 2) and surcharges (1) over the items
	 * of their kind (DocumentLine.withAdjustments); with prices with VAT (preciosConIva 1) the taxed amount holds its VAT.
	 */
	public void recalcular() {
		BigDecimal net = BigDecimal.ZERO, exempt = BigDecimal.ZERO;
		for (Object o : getProductLines()) {
			DocumentLine l = (DocumentLine) o;
			l.total = l.computeTotal();
			if (l.isExemptLine()) exempt = exempt.add(l.total); else net = net.add(l.total);
		}
		BigDecimal[] s = DocumentLine.withAdjustments(lines, net, exempt, false);
		totals.setAdjustments(s[2], s[3]); // the window's Dcto and Rcgo global, and the print's SubTotal and adjustments (WorkOrderPrinter6)
		totals.compute(s[0], s[1], preciosConIva);
	}

	public void reemplazarDetalle(DocumentLine a0, int a1) {
		lines.set(a1, a0);
		recalcular();
	}

	/** The condition, its detail, and the condition's description shown in the order (the one its window rebuilds from a copied order has only that). */
	public void setCondicionPago(PaymentCondition a0, PaymentConditionDetail a1) {
		condicion = a0;
		detallePago = a1;
		condicionPago = a0 == null ? "" : a0.description;
	}

	public void setLine(DocumentLine a0, int a1) {
		lines.set(a1, a0);
	}

	/** The order's payment condition, shown by its description, with its days. */
	public void setPaymentCondition(PaymentCondition a0, PaymentMethod a1) {
		condicion = a0;
		paymentConditionText = a0.description;
		diasPago = a0.days;
	}

	public boolean tieneTotalNegativo() {
		return totals.total.signum() < 0;
	}

	/** The order as an Invoice, the document the price checks take: its client, branch, seller, currency, price mode, totals and lines. */
	public Invoice toInvoice() {
		Invoice d = new Invoice();
		d.id = id; d.number = number; d.documentType = documentType; d.clientId = clientId; d.branchId = idSucursal;
		d.sellerId = sellerId; d.currency = moneda; d.pricesIncludeVat = preciosConIva; d.totals = totals; d.lines = lines;
		return d;
	}
}
