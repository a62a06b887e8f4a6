package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class DispatchGuide implements Serializable {
	/** Transfer kinds (modalidad): the tax authority's dispatch-guide codes, 1 sale to 9 export sale. */
	public static final int CONSIGNMENT = 3;
	public static final int DEFAULT_KIND = 1;
	public static final int DEVOLUCION = 7;
	public static final int EXPORT_SALE = 9;
	public static final int EXPORT_TRANSFER = 8;
	public static final int EXTERNAL_TRANSFER = 6;
	public static final int FREE_DELIVERY = 4;
	public static final int INTERNAL_TRANSFER = 5;
	public static final int KIND_DEFAULT = 1;
	public static final int MODALIDAD_CONSIGNACION = 3;
	public static final int MODALIDAD_DEVOLUCION = 7;
	public static final int MODALIDAD_ENTREGA_GRATUITA = 4;
	public static final int MODALIDAD_TRASLADO_EXPORTACION = 8;
	public static final int MODALIDAD_TRASLADO_EXTERNO = 6;
	public static final int MODALIDAD_TRASLADO_INTERNO = 5;
	public static final int MODALIDAD_VENTA = 1;
	public static final int MODALIDAD_VENTA_EXPORTACION = 9;
	public static final int MODALIDAD_VENTA_POR_EFECTUAR = 2;
	public static final int MODALITY_CONSIGNMENT = 3;
	public static final int MODALITY_EXTERNAL_TRANSFER = 6;
	public static final int MODALITY_INTERNAL_TRANSFER = 5;
	public static final int MODALITY_RETURN = 7;
	public static final int MODALITY_SALE = 1;
	public static final int MODE_PRICED = 24;
	public static final int PENDING_SALE = 2;
	public static final int PLACE = 26;
	public static final int PRICED = 24;
	public static final int PRINT_CEDIBLE = 28;
	public static final int PURCHASE = 1;
	public static final int RETURN = 7;
	public static final int SALE = 1;
	public static final int STATE_RECEIVED = 32;
	public static final int STATE_SENT = 33;
	public static final int TRANSFER = 2;
	public static final int TRASLADO = 6;
	public static final int WAREHOUSE = 36;
	public String additionalInfo = "";
	public String additionalNote = "";
	public Address address;
	public int annulled;
	public int applyTax;
	public String attention = "";
	public int bodegaId;
	public Vector bottleMovements = new Vector();
	public int branchId;
	public int cantidadReferencias;
	public String claimNumber = "";
	public Address clientAddress;
	public String clientComment = "";
	public int clientId;
	public String clientText = "";
	public String code = "";
	public reutil.Fecha codeDate;
	public String comment = "";
	public String comments = "";
	public int companyId;
	public int copies;
	public int correlativo;
	public Client customer = new Client(); // a transfer between warehouses has no client: its sheet prints a blank one
	public String customerCode = "";
	public int customerId;
	public reutil.Fecha date;
	public Supplier2 datosCliente = new Supplier2();
	public String deliveryAddress = "";
	public DeliveryPlace deliveryBranch = new DeliveryPlace();
	public String despachoA = "";
	public int destKind;
	public Supplier2 destSnapshot = new Supplier2();
	public int destWarehouseId;
	public BigDecimal discountAmount = BigDecimal.ZERO;
	public BigDecimal discountRate = BigDecimal.ZERO;
	public reutil.Fecha dispatchDate;
	public int dispatchNumber;
	public String dispatchPlace = "";
	public String dispatchTo = "";
	public Vector dispenserMovements = new Vector();
	public int docType;
	public int documentType;
	public String driverName = "";
	public String driverRut = "";
	public reutil.Fecha dueDate;
	public String emisor = "";
	public int envioId;
	public String estado = "";
	public String externalNumber = "";
	public int extraCharge;
	public int facturada;
	public long fechaRecepcion;
	public String finalText = "";
	public String firma = "";
	public int folio;
	public String footerText = "";
	public Vector globalSurcharges = new Vector();
	public Vector guideLines = new Vector();
	public Object header;
	public String headerText = "";
	public int id;
	public int importFlag;
	public int importacion;
	public Object info;
	public String initialText = "";
	public String installments = "";
	public int invoiced;
	public reutil.Fecha issueDate;
	public String issueTime = "";
	public int itemCount;
	public int kind;
	public Vector lines = new Vector();
	public int modalidad;
	public int mode;
	public String note = "";
	public int noteId;
	public String notes = "";
	public int number;
	public String numeroInterno = "";
	public String observations = "";
	public int officeId;
	public int officeNumber;
	public String orderRef = "";
	public String originName = "";
	public int originWarehouseId;
	public String originalPurchaseOrder = "";
	public reutil.Fecha originalPurchaseOrderDate;
	public int ownerId;
	public ShippingInfo party;
	public String paymentCondition = "";
	public String paymentConditionText = "";
	public int paymentTermId;
	public String paymentTerms = "";
	public String pdfKey = "";
	public int pendingCount;
	public String priceCategory = "";
	public int priceDecimals;
	public int priceMode;
	public int priceType;
	public int pricesIncludeTax;
	public int pricesWithTax;
	public int printKind;
	public int proofNumber;
	public int proveedor;
	public String purchaseOrder = "";
	public reutil.Fecha purchaseOrderDate;
	public String purchaseOrderDetail = "";
	public String purchaseOrderRef = "";
	public ReceiverInfo receiver;
	public int receiverId;
	public String receiverName = "";
	public String receiverRut = "";
	public reutil.Fecha receptionDate;
	public DocumentForm receptor = new DocumentForm();
	public String referencedDocs = "";
	public Vector referenceLines = new Vector();
	public Vector references = new Vector();
	public String referenceText = "";
	/** Its purchase order as a document reference (type 801), kept apart from the references the sheet prints as guide lines. */
	public Vector referenciasDocumento = new Vector();
	public Vector relatedDocuments = new Vector();
	public SalesData salesData = new SalesData();
	public String saveCode = "";
	public int savedId;
	public String searchText = "";
	public Seller seller = new Seller();
	public int sellerId;
	public String sendKey = "";
	public String shipToText = "";
	public String signKey = "";
	public String siiToken = "";
	public String siiTrack = "";
	public int sourceId;
	public Supplier2 sourceSnapshot = new Supplier2();
	public long stamp;
	public java.awt.image.BufferedImage stampImage;
	public int status;
	public int sucursal;
	public String summary = "";
	public int supplierId;
	public Tax tax;
	public int taxIncluded;
	public int taxMode;
	public int taxType;
	public int taxed;
	public String textoFin = "";
	public String textoInicio = "";
	public String timbre = "";
	public long timestamp;
	public int tipo;
	public Totals totals = new Totals();
	/** The transport (driver, vehicle, carrier, packages, addresses): one record under the three names the windows use. */
	public ShippingInfo transport = new ShippingInfo();
	public ShippingInfo transporte = transport;
	public ShippingInfo shipping = transport;
	public int vehicleId;
	public int vehiculoId;
	public int voidStatus;
	public int voided;
	public String xmlData = "";

	/** Adds a line, and the totals again (the dispatch window shows them next). */
	public void addLine(DocumentLine value) {
		lines.add(value);
		recalculate();
	}

	/** Another guide's non-product lines and the purchase orders they go with (getExtraLines, getExtraOrders). */
	public void addLines(Vector a0, String a1) {
		lines.addAll(a0);
		purchaseOrder = a1;
	}

	public void agregarDetalle(DocumentLine value) {
		addLine(value);
	}

	/** A margin (a percent) on every price and amount of the lines. */
	public void applyAdjustment(BigDecimal value) {
		multiplyBy(BigDecimal.ONE.add(value.movePointLeft(2)));
	}

	public void applySurcharges(Vector value) {
		globalSurcharges = value;
	}

	/** The key of the guide under its Spanish fields (folio, tipo), as the dispatch window keeps them. */
	public CreditNote claveDocumento() {
		return new CreditNote(id, folio, tipo);
	}

	public void clearPaymentCondition() {
		paymentCondition = paymentConditionText = "";
		paymentTermId = 0;
	}

	/** Copia de las líneas (cada una copiada), para escoger entre ellas sin tocar el documento. */
	public Vector copyLines() {
		Vector out = new Vector();
		for (Object o : lines)
			out.add(((DocumentLine) o).copy());
		return out;
	}

	public BigDecimal detallesStock() {
		return BigDecimal.ZERO;
	}

	/** Las líneas que son detalle (no los textos de inicio y fin, tipos 10 y 11). */
	public Vector detallesValidos() {
		Vector out = new Vector();
		for (Object o : lines)
			if (((DocumentLine) o).lineType != 10 && ((DocumentLine) o).lineType != 11) out.add(o);
		return out;
	}

	/** The cost centers the lines are assigned to, each once, in line order. */
	public Vector getCostCenterIds() {
		Vector ids = new Vector();
		for (Object o : lines)
			for (Object c : ((DocumentLine) o).costCenterLines)
				if (!ids.contains(((DetailLine) c).costCenterId)) ids.add(((DetailLine) c).costCenterId);
		return ids;
	}

	public Vector getDetails() {
		return lines;
	}

	public Vector getDetalles() {
		return lines;
	}

	public CreditNote getDocumentKey() {
		return new CreditNote(id, number, documentType);
	}

	/** The lines that are not products (charges, discounts, texts): they go along whole. */
	public Vector getExtraLines() {
		Vector extra = new Vector();
		for (Object o : lines)
			if (!Product2.isProductType(((DocumentLine) o).lineType)) extra.add(o);
		return extra;
	}

	/** The purchase orders its lines answer to. */
	public String getExtraOrders() {
		return purchaseOrder;
	}

	public CreditNote getKey() {
		return new CreditNote(id, number, docType);
	}

	public Vector getLines() {
		return lines;
	}

	public Vector getProductLines() {
		Vector out = new Vector();
		for (Object o : lines)
			if (Product2.isItem(((DocumentLine) o).lineType)) out.add(o);
		return out;
	}

	/** Whether a line's delivered quantity was corrected (differs from its quantity); the start and end texts don't count. */
	public boolean hasCorrectedQuantities() {
		for (Object o : lines) {
			DocumentLine l = (DocumentLine) o;
			if (l.lineType != 10 && l.lineType != 11 && l.deliveredQuantity.compareTo(l.quantity) != 0) return true;
		}
		return false;
	}

	/** Alguna línea lleva impuestos adicionales o específicos (p.ej. impuesto ley). */
	public boolean hasSpecificTax() {
		for (Object o : lines)
			if (((DocumentLine) o).taxes.additionalTaxes.size() > 0) return true;
		return false;
	}

	/** A guide that records a sale carries the cedible copy. */
	public boolean isCedible() {
		return isSale();
	}

	public boolean isElectronic() {
		return DocumentTypes.isElectronic(documentType);
	}

	/** Whether its purchase order (number, case aside, or date) is not the one registered when it was issued. */
	public boolean isPurchaseOrderModified() {
		return purchaseOrder.compareToIgnoreCase(originalPurchaseOrder) != 0 || !String.valueOf(purchaseOrderDate).equals(String.valueOf(originalPurchaseOrderDate));
	}

	public boolean isSale() {
		return modalidad == MODALIDAD_VENTA;
	}

	public boolean isVoided() {
		return voided == 1 || annulled == 1;
	}

	/** The position in lines of the line shown on a table row of lineasVisibles: one row less when the start text takes the first. */
	public int lineIndexOf(int value) {
		return (textoInicio + initialText + headerText).length() > 0 ? value - 1 : value;
	}

	/** The lines as the windows show them, one per row: the start text first, as a line of type 10, and the end text last, of type 11, when there
	 * are (Despacho a Proveedor's textoInicio and textoFin; the Consulta de Guía's initialText and finalText, as the server gives them back;
	 * Despacho a Cliente's and Despacho por Traslado's headerText and footerText). */
	public Vector lineasVisibles() {
		Vector v = new Vector(lines);
		if ((textoInicio + initialText + headerText).length() > 0) v.add(0, texto(10, textoInicio + initialText + headerText));
		if ((textoFin + finalText + footerText).length() > 0) v.add(texto(11, textoFin + finalText + footerText));
		return v;
	}

	public Vector getDisplayDetails() {
		return lineasVisibles();
	}

	public Vector getDisplayLines() {
		return lineasVisibles();
	}

	private static DocumentLine texto(int tipo, String texto) {
		DocumentLine l = new DocumentLine();
		l.lineType = tipo;
		l.description = l.text = texto;
		return l;
	}

	/** A supplier's stored document data: its header's payment condition and its lines. */
	public void loadHeader(DispatchGuide a0, Vector a1) {
		paymentCondition = paymentConditionText = a0.paymentCondition;
		paymentTermId = a0.paymentTermId;
		lines.addAll(a1);
	}

	/** Every price and amount of the lines times the factor (the originals are not kept), then the totals again. */
	public void multiplyBy(BigDecimal value) {
		for (Object o : lines) {
			DocumentLine l = (DocumentLine) o;
			l.unitPrice = l.unitPrice.multiply(value);
			l.discountAmount = l.discountAmount.multiply(value);
			if (!Product2.isItem(l.lineType)) l.total = l.total.multiply(value);
		}
		recalculate();
	}

	/** The product of the line shown on a table row of lineasVisibles. */
	public int productIdAt(int row) {
		return ((DocumentLine) lines.get(lineIndexOf(row))).productId;
	}

	public void quitarDetalle(int value) {
		lines.remove(value);
	}

	/** The totals from the lines; with prices with VAT (taxed 1; Guía de Despacho recibida's pricesWithTax 1) the taxed amount holds its VAT. */
	public void recalculate() {
		BigDecimal net = BigDecimal.ZERO;
		BigDecimal exempt = BigDecimal.ZERO;
		for (int i = 0; i < lines.size(); i++) {
			DocumentLine line = (DocumentLine) lines.get(i);
			// Line types: 0 item, 1 surcharge, 2 discount, 10 and 11 the initial and final texts.
			if (line.lineType == 10 || line.lineType == 11) continue;
			if (Product2.isItem(line.lineType)) line.total = line.computeTotal();
			BigDecimal amount = line.lineType == 2 ? line.total.negate() : line.total;
			if (DocumentTypes.isExempt(documentType) || line.isExemptLine()) exempt = exempt.add(amount);
			else net = net.add(amount);
		}
		if (taxed == 1 || pricesWithTax == 1) net = net.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(totals.taxRate), 0, java.math.RoundingMode.HALF_UP);
		totals.compute(net, exempt);
		// the additional taxes of the lines, on their net, go to the total (as the server saves it)
		totals.additionalTaxes = TaxLine2.total(0, lines, 0, totals.taxRate);
		totals.total = totals.total.add(totals.additionalTaxes);
	}

	public void removeLine(int value) {
		lines.remove(value);
	}

	/** Quita todas las líneas del producto dado. */
	public void removeProduct(int productId) {
		for (int i = lines.size() - 1; i >= 0; i--)
			if (((DocumentLine) lines.get(i)).productId == productId) lines.remove(i);
		recalculate();
	}

	public void renumber() {
		for (int i = 0; i < lines.size(); i++) ((DocumentLine) lines.get(i)).lineNumber = i + 1;
	}

	public void replaceLine(DocumentLine a0, int a1) {
		lines.set(a1, a0);
		recalculate();
	}

	public void setCondition(PaymentCondition a0, Branch a1) {
		setPaymentCondition(a0, null);
	}

	public void setConditions(PaymentCondition a0, ContactInfo a1) {
		setPaymentCondition(a0, null);
	}

	/** The whole guide to one cost center: each item line's quantity goes to it. */
	public void setCostCenter(int value) {
		for (Object o : lines)
			if (Product2.isItem(((DocumentLine) o).lineType)) ((DocumentLine) o).assignSingleCostCenter(value);
	}

	/** The line takes that position, and the totals are computed again (its total too). */
	public void setDetail(DocumentLine a0, int a1) {
		lines.set(a1, a0);
		recalculate();
	}

	public void setLine(DocumentLine a0, int a1) {
		lines.set(a1, a0);
	}

	/** The guide's payment condition: its name (shown and printed) and id (paymentTermId, as the condition's name is looked up). */
	public void setPaymentCondition(PaymentCondition a0, PaymentTerm a1) {
		paymentCondition = paymentConditionText = a0.name.length() > 0 ? a0.name : a0.description;
		paymentTermId = a0.id;
	}

	/** The line takes that position. */
	public void setPosicion(DocumentLine a0, int a1) {
		a0.position = a1;
	}

	public BigDecimal subtotal() {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < lines.size(); i++) {
			DocumentLine line = (DocumentLine) lines.get(i);
			if (line.lineType == 10 || line.lineType == 11) continue;
			sum = sum.add(line.lineType == 2 ? line.total.negate() : line.total);
		}
		return sum;
	}

	public boolean tieneFacturas() {
		return facturada != 0 || invoiced != 0;
	}

	/** The guide as an Invoice, the document the printers and price checks take: the fields both share, its type and lines. */
	public Invoice toInvoice() {
		Invoice d = new Invoice();
		d.address = address; d.attention = attention; d.bottleMovements = bottleMovements; d.branchId = branchId;
		d.claimNumber = claimNumber; d.clientAddress = clientAddress; d.clientId = clientId; d.comment = comment;
		d.comments = comments; d.companyId = companyId; d.copies = copies; d.customer = customer;
		d.customerCode = customerCode; d.customerId = customerId; d.date = date;
		d.deliveryAddress = deliveryAddress; d.dispatchTo = dispatchTo; d.dispenserMovements = dispenserMovements;
		d.docType = docType; d.documentType = documentType; d.dueDate = dueDate; d.finalText = finalText;
		d.id = id; d.initialText = initialText; d.installments = installments; d.issueDate = date != null ? date : issueDate; // as the server saves it: date, else issueDate
		d.kind = kind; d.lines = lines; d.mode = mode; d.modality = modalidad; d.notes = notes; d.number = number;
		d.observations = observations; d.officeId = officeId; d.paymentCondition = paymentCondition;
		d.paymentConditionText = paymentConditionText; d.paymentTerms = paymentTerms;
		d.priceDecimals = priceDecimals; d.priceMode = priceMode; d.priceType = priceType;
		d.pricesWithTax = pricesWithTax; d.purchaseOrder = purchaseOrder;
		d.purchaseOrderDetail = purchaseOrderDetail; d.references = references; d.referenceText = referenceText;
		d.relatedDocuments = relatedDocuments; d.salesData = salesData; d.seller = seller; d.sellerId = sellerId;
		d.sourceId = sourceId; d.status = status; d.supplierId = supplierId; d.tax = tax;
		d.taxIncluded = taxIncluded; d.taxType = taxType; d.totals = totals; d.transport = transport;
		d.voidStatus = voidStatus; d.voided = voided; d.globalSurcharges = globalSurcharges;
		d.type = tipo != 0 ? tipo : documentType;
		return d;
	}

	public DocRef toReference() {
		DocRef r = new DocRef(number, documentType);
		r.supplierId = supplierId;
		return r;
	}
}
