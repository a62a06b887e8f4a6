package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class NotaVenta implements Serializable {
	public static final int EXECUTED = 1;
	public static final int PENDING = 2;
	public Vector additionalTaxes = new Vector();
	public Address address;
	public String altComment = "";
	public int anulada;
	public int approvalState;
	public int approvalStatus;
	public int aprobacion;
	public String atencion = "";
	public Address billingAddress = new Address();
	public Branch branch = new Branch();
	public int branchId;
	public String channelDetail = "";
	public String claimNumber = "";
	public Address clientAddress;
	public int clientId;
	public Cliente cliente;
	public int clienteVerificado;
	public String code = "";
	public String comment = "";
	public String complement = "";
	public String condicionEntrega = "";
	public String condicionPago = "";
	public String contact = "";
	public String contactName = "";
	public String contactPhone = "";
	public int costCenterId;
	public String cotizacion = "";
	public int currency;
	public Client customer = new Client();
	public int customerId;
	public reutil.Fecha date;
	public int decimalPlaces;
	public int decimals;
	public String deliveryAddress = "";
	public String deliveryConditions = "";
	public reutil.Fecha deliveryDate;
	public String deliveryNotes = "";
	public String deliveryPlace = "";
	public int deliveryPlaceId;
	public String deliveryTerms = "";
	public String despacho = "";
	public ShippingInfo direccionDespacho = new ShippingInfo();
	public String dispatches = "";
	public int docType;
	public int documentType;
	public String envioRepuestos = "";
	public int envioRepuestosId;
	public int estado;
	public reutil.Fecha fechaEmision;
	public reutil.Fecha fechaLlegadaOc;
	public reutil.Fecha fechaOrden;
	public int formaPago;
	public String header;
	public String hora = "";
	public reutil.Hora horaLlegadaOc;
	public int id;
	public String idCliente = "";
	public String idLocal = "";
	public String idUsuario = "";
	public int immediateDelivery;
	public reutil.Fecha issueDate;
	public Vector lines = new Vector();
	public int liquidadorId;
	public int liquidationId;
	public int liquidatorId;
	public String listaPrecios = "";
	public int localDelivery;
	public String lugarEntrega = "";
	public int moneda;
	public int noteId;
	public String notes = "";
	public int number;
	public int numberType;
	public long numero;
	public String observacion = "";
	public String observacionRechazo = "";
	public String observaciones = "";
	public int officeId;
	public reutil.Fecha orderArrivalDate;
	public reutil.Hora orderArrivalTime;
	public int origen;
	public String partsShipping = "";
	public int partsShippingId;
	public int paymentConditionId;
	public String paymentConditionName = "";
	public int paymentDays;
	public String paymentInstallments = "";
	public String paymentInterval = "";
	public String paymentTerm = "";
	public String paymentTerms = "";
	public String paymentTermsText = "";
	public int paymentType;
	public String pickedUpBy = "";
	public String plate = "";
	public int priceDecimals;
	public int priceMode;
	public int priceType;
	public int pricesIncludeVat;
	public int pricesWithIva;
	public String purchaseOrder = "";
	public reutil.Fecha purchaseOrderDate;
	public String purchaseOrderDetail = "";
	public String purchaseOrderRef = "";
	public String quotation = "";
	public Vector quoteIds = new Vector();
	public String quoteNumbers = "";
	public String receiver = "";
	public SalesNoteReceiver receiverData;
	public String receiverDetail = "";
	public String rechazadoPor = "";
	public int referenciaId;
	public Vector referencias = new Vector();
	public Vector relatedDocuments = new Vector();
	public long requestId;
	public String reviewedAt = "";
	public String reviewer = "";
	public int revision;
	public reutil.Fecha savedDate;
	public String savedTime = "";
	public int sellerId;
	public String series = "";
	public Settings settings;
	public String shipTo = "";
	public ShippingAddress shippingAddress = new ShippingAddress();
	public String siniestro = "";
	public int spareShippingId;
	public int status;
	public Summary summary;
	public int taxable;
	public int taxIncluded;
	public int taxMode;
	public int taxType;
	public int tipo;
	public int tipoDocSolicitado;
	public Totals totals = new Totals();
	public int vatIncluded;
	public int voided;

	/** Adds a line, and the totals again (the price query's sale: PriceListDialog4 shows the line's total and invoices the note), as addLine. Its
	 *  product, which PriceListDialog4 names catalogId, is the productId the documents save and the line windows read. */
	public void addDetail(DocumentLine value) {
		value.productId = value.catalogId;
		lines.add(value);
		recalculate();
	}

	/** Adds a line, and the totals again (the note's window shows them next); the other line changes likewise. */
	public void addLine(DocumentLine value) {
		lines.add(value);
		recalculate();
	}

	/** A note in another currency, in pesos at that rate: its totals (its lines go apart, DocumentLine.applyExchangeRate). */
	public void applyExchangeRate(BigDecimal value) {
		totals.net = totals.net.multiply(value).setScale(0, java.math.RoundingMode.HALF_UP);
		totals.exempt = totals.exempt.multiply(value).setScale(0, java.math.RoundingMode.HALF_UP);
		totals.vat = totals.vat.multiply(value).setScale(0, java.math.RoundingMode.HALF_UP);
		totals.total = totals.net.add(totals.exempt).add(totals.vat);
		currency = reutil.Util.MONEDA_PESOS;
	}

	public void clearDeliveryDate() {
		deliveryDate = null;
	}

	public void clearImmediateDelivery() {
		immediateDelivery = 0;
	}

	public void clearTaxMode() {
		taxMode = 0;
	}

	public Vector collectProductIds(int a0, boolean a1) {
		Vector ids = new Vector();
		for (Object o : getLinesWithProduct(a0, a1))
			ids.add(((DocumentLine) o).productId);
		return ids;
	}

	public NotaVenta copy() {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return (NotaVenta) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The lines a discount or surcharge of that product adds (DocumentLine.adjustmentLines). */
	public Vector createAdjustmentLines(DocumentLine a0, Product2 a1) {
		return a0.adjustmentLines(a1, lines, vatIncluded);
	}

	public static String describirEstado(int value) {
		if (value == PENDING) return "Pendiente";
		if (value == EXECUTED) return "Ejecutada";
		return "";
	}

	/** The document as a note, for the printers that take one: the fields both share, the lines, and the note's own number, type and date. */
	public static NotaVenta fromInvoice(Invoice a) {
		NotaVenta n = new NotaVenta();
		n.address = a.address; n.anulada = a.anulada; n.branch = a.branch; n.branchId = a.branchId;
		n.channelDetail = a.channelDetail; n.claimNumber = a.claimNumber; n.clientAddress = a.clientAddress;
		n.clientId = a.clientId; n.comment = a.comment; n.contact = a.contact; n.costCenterId = a.costCenterId;
		n.currency = a.currency; n.customer = a.customer; n.customerId = a.customerId; n.date = a.date;
		n.decimals = a.decimals; n.deliveryAddress = a.deliveryAddress; n.deliveryTerms = a.deliveryTerms;
		n.despacho = a.despacho; n.docType = a.docType; n.documentType = a.documentType; n.estado = a.estado;
		n.fechaEmision = a.fechaEmision; n.id = a.id; n.issueDate = a.issueDate; n.lines = a.lines;
		n.notes = a.notes; n.number = a.number; n.officeId = a.officeId; n.paymentDays = a.paymentDays;
		n.paymentTerms = a.paymentTerms; n.paymentTermsText = a.paymentTermsText; n.paymentType = a.paymentType;
		n.priceDecimals = a.priceDecimals; n.priceMode = a.priceMode; n.priceType = a.priceType;
		n.pricesIncludeVat = a.pricesIncludeVat; n.pricesWithIva = a.pricesWithIva;
		n.purchaseOrder = a.purchaseOrder; n.purchaseOrderDate = a.purchaseOrderDate;
		n.purchaseOrderDetail = a.purchaseOrderDetail; n.quotation = a.quotation; n.quoteNumbers = a.quoteNumbers;
		n.receiver = a.receiver; n.relatedDocuments = a.relatedDocuments; n.requestId = a.requestId;
		n.sellerId = a.sellerId; n.series = a.series; n.shipTo = a.shipTo; n.status = a.status;
		n.taxIncluded = a.taxIncluded; n.taxType = a.taxType; n.totals = a.totals; n.vatIncluded = a.vatIncluded;
		n.voided = a.voided;
		n.numero = a.number; n.tipo = a.documentType;
		if (n.fechaEmision == null) n.fechaEmision = a.date;
		return n;
	}

	/** The lines that are not items, products or services (charges, discounts, texts): they go along whole, never picked one by one. */
	public Vector getExtraLines() {
		Vector extra = new Vector();
		for (Object o : lines)
			if (!Product2.isItem(((DocumentLine) o).lineType)) extra.add(o);
		return extra;
	}

	public Vector getDetailLines() {
		return lines;
	}

	public Vector getDetails() {
		return lines;
	}

	public DocumentLine getDetalle(int value) {
		return (DocumentLine) lines.get(value - 1);
	}

	public Object getDetalles() {
		return lines;
	}

	// The note itself, as the reference the invoice window bills.
	public CreditNote getDocumentoFacturable() {
		return new CreditNote(numero, tipo);
	}

	/** The product lines (line type 0, as getProductos(0) gives their ids): their stock, delivery dates and client codes. */
	public Vector getItemLines() {
		Vector items = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			DocumentLine line = (DocumentLine) lines.get(i);
			if (Product2.isProductType(line.lineType)) items.add(line);
		}
		return items;
	}

	public Vector getLineas() {
		return lines;
	}

	public Vector getLines() {
		return lines;
	}

	/** The lines of line type a0 that hold a product, in line order. */
	public Vector getLinesWithProduct(int a0, boolean a1) {
		Vector v = new Vector();
		for (Object o : lines)
			if (((DocumentLine) o).lineType == a0 && ((DocumentLine) o).productId != 0) v.add(o);
		return v;
	}

	// The server's payment details carry no data (CatalogService_.getPaymentDetail gives an empty one for an existing condition) and
	// the document keeps none: setPaymentTerms takes the terms alone.
	public PaymentDetail getPaymentDetail() {
		return null;
	}

	/** The note's payment terms: their condition (detailId, as the server gives a condition's id), text, days and whether they need no credit (paymentType CASH). */
	public PaymentTerms getPaymentTerms() {
		PaymentTerms t = new PaymentTerms();
		t.text = paymentTermsText;
		t.days = paymentDays;
		t.detailId = paymentConditionId;
		t.creditExempt = paymentType == PaymentTerms.CASH ? 1 : 0;
		return t;
	}

	// Product ids of the lines of the given line type, in line order (the printer's lineOrdinal
	// indexes the same sequence).
	public Vector getProductos(int lineType, boolean a1) {
		Vector ids = new Vector();
		for (Object o : lines)
			if (((DocumentLine) o).lineType == lineType) ids.add(((DocumentLine) o).productId);
		return ids;
	}

	public static Vector getStates() {
		Vector v = new Vector();
		v.add(new reutil.IntString(PENDING, describirEstado(PENDING)));
		v.add(new reutil.IntString(EXECUTED, describirEstado(EXECUTED)));
		return v;
	}

	public BigDecimal getSubtotal() {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < lines.size(); i++) sum = sum.add(((DocumentLine) lines.get(i)).total);
		return sum;
	}

	public boolean hasExemptLines() {
		for (int i = 0; i < lines.size(); i++)
			if (((DocumentLine) lines.get(i)).isExemptLine()) return true;
		return false;
	}

	public boolean hasLineDiscounts() {
		return DocumentLine.hasDiscounts(lines);
	}

	public boolean hasNegativeTotal() {
		return totals.total.signum() < 0;
	}

	public boolean hasNetLines() {
		for (int i = 0; i < lines.size(); i++) {
			DocumentLine line = (DocumentLine) lines.get(i);
			if (Product2.isItem(line.lineType) && !line.isExemptLine()) return true;
		}
		return false;
	}

	/** Liquidator, claim, plate or delivery place: what goes into the observations of the documents made from the note. */
	public boolean hasRemarks() {
		return liquidatorId != 0 || liquidationId != 0 || claimNumber.length() != 0 || plate.length() != 0 || deliveryPlaceId != 0;
	}

	public boolean hasSingleDeliveryDate() {
		Vector items = getItemLines();
		for (int i = 1; i < items.size(); i++) {
			DocumentLine a = (DocumentLine) items.get(0), b = (DocumentLine) items.get(i);
			if (a.immediateDelivery != b.immediateDelivery
				|| (a.deliveryDate == null ? b.deliveryDate != null : b.deliveryDate == null || a.deliveryDate.compareTo(b.deliveryDate) != 0))
				return false;
		}
		return true;
	}

	/** Some line of line type value has no product yet. */
	public boolean hasUnlinkedItems(int value) {
		for (Object o : lines)
			if (((DocumentLine) o).lineType == value && ((DocumentLine) o).productId == 0) return true;
		return false;
	}

	/** Whether sales or purchases already take it (it has related documents). */
	public boolean isReconciled() {
		return !relatedDocuments.isEmpty();
	}

	// 1-based position of line lineNumber among the lines of the given line type.
	public int lineOrdinal(int lineNumber, int lineType, boolean a2) {
		int n = 0;
		for (int i = 0; i < lineNumber && i < lines.size(); i++)
			if (((DocumentLine) lines.get(i)).lineType == lineType) n++;
		return n;
	}

	public Vector lines() {
		return lines;
	}

	public void markImmediateDelivery() {
		immediateDelivery = 1;
		deliveryDate = null;
	}

	/** Each line takes what is left of it to deliver (its pending quantity), when it has some. */
	public void parseDetails() {
		for (Object o : lines)
			if (((DocumentLine) o).pendingQuantity.signum() != 0) ((DocumentLine) o).quantity = ((DocumentLine) o).pendingQuantity;
	}

	public void recalculate() {
		BigDecimal net = BigDecimal.ZERO;
		BigDecimal exempt = BigDecimal.ZERO;
		for (int i = 0; i < lines.size(); i++) {
			DocumentLine line = (DocumentLine) lines.get(i);
			// Line types: 0 item, 1 surcharge, 2 discount (taken after the items, DocumentLine.withAdjustments), 10 and 11 the initial and final texts.
			if (line.lineType == 10 || line.lineType == 11 || Product2.isAdjustment(line.lineType)) continue;
			if (Product2.isItem(line.lineType)) line.total = Quote.lineTotal(line, currency); // with the decimals of its currency, as a quote's
			if (DocumentTypes.isExempt(documentType) || line.isExemptLine()) exempt = exempt.add(line.total);
			else net = net.add(line.total);
		}
		BigDecimal[] s = DocumentLine.withAdjustments(lines, net, exempt, DocumentTypes.isExempt(documentType));
		totals.setAdjustments(s[2], s[3]); // the window's Dcto and Recargo global (SalesNoteDialog, NoteDetailDialog)
		// with "Precios c/IVA" (vatIncluded 1) the taxed amount holds its VAT; rounded to the decimals of its currency
		totals.compute(s[0], s[1], vatIncluded, currency);
	}

	public void removeDetail(int value) {
		lines.remove(value);
		recalculate();
	}

	public void removeLine(int value) {
		lines.remove(value);
		recalculate();
	}

	public void setCondicionPago(PaymentCondition a0, Branch a1) {
		condicionPago = a0.description;
		paymentDays = a0.days;
		paymentConditionId = a0.id;
	}

	public void setDeliveryDate(reutil.Fecha value) {
		this.deliveryDate = value;
	}

	public void setDetail(DocumentLine a0, int a1) {
		lines.set(a1, a0);
		recalculate();
	}

	public void setLine(DocumentLine a0, int a1) {
		lines.set(a1, a0);
		recalculate();
	}

	/** Its payment terms: condition (their detailId), days and text (none given: none). */
	public void setPaymentTerms(PaymentTerms a0, PaymentDetail a1) {
		if (a0 == null) return;
		paymentTerms = paymentTermsText = condicionPago = a0.text;
		paymentDays = a0.days;
		paymentConditionId = a0.detailId;
		paymentType = a0.creditExempt == 1 ? PaymentTerms.CASH : 0;
	}

	public void setTaxMode() {
		taxMode = 1;
	}

	/** Its prices with VAT (priceMode 1). */
	public void toGrossPrices() {
		DocumentLine.changeVat(lines, totals.taxRate, true);
		priceMode = 1;
		vatIncluded = 1;
		recalculate();
	}

	public Invoice toInvoice() {
		Invoice d = new Invoice();
		d.address = address; d.anulada = anulada; d.branch = branch; d.branchId = branchId;
		d.channelDetail = channelDetail; d.claimNumber = claimNumber; d.clientAddress = clientAddress;
		d.clientId = clientId; d.comment = comment; d.contact = contact; d.costCenterId = costCenterId;
		d.currency = currency; d.customer = customer; d.customerId = customerId; d.date = date;
		d.decimals = decimals; d.deliveryAddress = deliveryAddress; d.deliveryTerms = deliveryTerms;
		d.despacho = despacho; d.docType = docType; d.documentType = documentType; d.estado = estado;
		d.fechaEmision = fechaEmision; d.id = id; d.issueDate = issueDate; d.lines = lines; d.notes = notes;
		d.number = number; d.officeId = officeId; d.paymentDays = paymentDays; d.paymentTerms = paymentTerms;
		d.paymentTermsText = paymentTermsText; d.paymentType = paymentType; d.priceDecimals = priceDecimals;
		d.priceMode = priceMode; d.priceType = priceType; d.pricesIncludeVat = pricesIncludeVat;
		d.pricesWithIva = pricesWithIva; d.purchaseOrder = purchaseOrder;
		d.purchaseOrderDate = purchaseOrderDate; d.purchaseOrderDetail = purchaseOrderDetail;
		d.quotation = quotation; d.quoteNumbers = quoteNumbers; d.receiver = receiver;
		d.relatedDocuments = relatedDocuments; d.requestId = requestId; d.sellerId = sellerId; d.series = series;
		d.shipTo = shipTo; d.status = status; d.taxIncluded = taxIncluded; d.taxType = taxType;
		d.totals = totals; d.vatIncluded = vatIncluded; d.voided = voided;
		return d;
	}

	/** Its prices without VAT (priceMode 0). */
	public void toNetPrices() {
		DocumentLine.changeVat(lines, totals.taxRate, false);
		priceMode = 0;
		vatIncluded = 0;
		recalculate();
	}

	public CreditNote toReference() {
		return new CreditNote(id, number, DocumentTypes.NOTA_VENTA);
	}
}
