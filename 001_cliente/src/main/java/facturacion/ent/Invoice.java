package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Invoice implements Serializable {
	public static final int ANNULMENT = 1;
	public static final int ANULACION_NC = 1;
	public static final int CANCELLATION = 1;
	public static final int CANCELS_CREDIT_NOTE = 1;
	public static final int CORRECCION_CANTIDAD = 4;
	public static final int CORRECCION_PRECIO = 3;
	public static final int DEBIT_ANNULMENT = 1;
	public static final int DEBIT_PRICE_CORRECTION = 3;
	public static final int DEBIT_QUANTITY_CORRECTION = 4;
	public static final int ERRATA = 2;
	public static final int ESTADO_ADELANTO = 11;
	public static final int ESTADO_ANULA = 12;
	public static final int ESTADO_PENDIENTE = 13;
	public static final int FIXES_PRICE = 3;
	public static final int FIXES_QUANTITY = 4;
	public static final int FREE_DELIVERY = 4;
	public static final int KIND_A = 17;
	public static final int KIND_B = 18;
	public static final int KIND_C = 19;
	public static final int KIND_D = 20;
	public static final int KIND_K = 21;
	public static final int KIND_P = 22;
	public static final int MODALIDAD_ANULACION = 1;
	public static final int MODALIDAD_DEVOLUCION = 5;
	public static final int MODALIDAD_ERROR_CANTIDAD = 4;
	public static final int MODALIDAD_ERROR_PRECIO = 3;
	public static final int MODALIDAD_FE_ERRATAS = 2;
	public static final int MODALITY_ANNULLED = 1;
	public static final int MODALITY_CANCELLATION = 1;
	public static final int MODALITY_CREDIT_NOTE = 1;
	public static final int MODALITY_ERROR = 2;
	public static final int MODALITY_PRICE = 3;
	public static final int MODALITY_QUANTITY = 4;
	public static final int MODALITY_RETURN = 5;
	public static final int MODALITY_WRONG_DATE = 2;
	public static final int MODE_CANCELLATION = 1;
	public static final int MODE_CREDIT_NOTE_CANCELLATION = 1;
	public static final int MODE_ERRATA = 2;
	public static final int MODE_PRICE_CORRECTION = 3;
	public static final int MODE_QUANTITY_CORRECTION = 4;
	public static final int MODE_RETURN = 5;
	public static final int NOTE_ANNULMENT = 1;
	public static final int PRICE_CORRECTION = 3;
	public static final int QUANTITY_CORRECTION = 4;
	public static final int RETURN = 5;
	public static final int STATUS_CANCELLED = 1;
	public static final int S_ISSUED = 0;
	public static final int TEXT_CORRECTION = 2;
	public int accountId;
	public String accountNumber = "";
	public String accountType = "";
	public int accountingPeriodId;
	public Address address;
	public int addressSource;
	public int amountDecimals;
	public int amountType;
	public String annotation = "";
	public int annulledByCreditNote;
	public String annulmentText = "";
	public Vector anticipos = new Vector();
	public Vector anulaciones = new Vector();
	public int anulada;
	public BigDecimal appliedAmount = BigDecimal.ZERO;
	public reutil.Fecha arrivalDate;
	public int arrivalPortId;
	public int arrived;
	public String attention = "";
	public int auctionId;
	public String bank = "";
	public int bankId;
	public String barcode = "";
	public String billOfLading = "";
	public PurchaseRecord bookData = new PurchaseRecord();
	public Vector bottleMovements = new Vector();
	public Branch branch = new Branch();
	public int branchCode;
	public int branchId;
	public String branchName = "";
	public reutil.Fecha cancellationDate;
	public int cancelled;
	public String channel = "";
	public String channelDetail = "";
	public int ciudadId;
	public String claimNumber = "";
	public int classificationId;
	public Client client;
	public Address clientAddress;
	public String clientData = "";
	public int clientId;
	public String clientName = "";
	public DocumentForm commercialData = new DocumentForm();
	public String comment = "";
	public String comment2 = "";
	public String comments = "";
	public int companyId;
	public int comunaId;
	public int conceptId;
	public String condPago = "";
	public int condPagoCodigo;
	public String contact = "";
	public Address contactAddress;
	public int copies;
	public int costCenterId;
	public Vector costCenters = new Vector();
	public String createdBy = "";
	public long creationStamp;
	public String creditLetterNumber = "";
	public int creditNoteType;
	public int currency;
	public int currencyId;
	public Vector customCosts = new Vector();
	public Client customer = new Client();
	public String customerCode = "";
	public int customerId;
	public reutil.Fecha date;
	public String datosBarra = "";
	public Object datosCliente;
	public Object datosComerciales;
	public int decimales;
	public int decimals;
	public String deliveryAddress = "";
	public int deliveryKind;
	public String deliveryTerms = "";
	public String description = "";
	public String despacho = "";
	public Detalle detalle;
	public String dispatchGuide = "";
	public Vector dispatchGuides = new Vector();
	public String dispatchTo = "";
	public int dispatchType;
	public Vector dispenserMovements = new Vector();
	public int docType;
	public int documentId;
	public int documentKind;
	public int documentType;
	public int documentTypeId;
	public String dteStamp = "";
	public String dteStatus = "";
	public reutil.Fecha dueDate;
	public int dueDays;
	public String electronicData = "";
	public int electronicId;
	public int electronicState;
	public reutil.Fecha emision;
	public Issuer emisor;
	public reutil.Fecha emissionDate;
	public int entryWarehouseId;
	public String errataText = "";
	public int estado;
	public Totals exchange = new Totals();
	public reutil.Fecha expiryDate;
	public String extraText = "";
	public int factoringId;
	public int factorizada;
	public String facturasRelacionadas = "";
	public reutil.Fecha fechaEmision;
	public String finalText = "";
	public String firstNote = "";
	public String folio = "";
	public int folioVoided;
	public String footer = "";
	public String footnote = "";
	public String footnote2 = "";
	public int foreignCurrency;
	public Totals foreignTotals = new Totals();
	public String formatoDescripcion = "";
	public int fundsId;
	public int fundsRenditionId;
	public int giroId;
	public Vector globalSurcharges = new Vector();
	public String glosa = "";
	public int grossPrices;
	public Vector guideRefs = new Vector();
	// The guides it bills, one list under the names its windows read.
	public Vector guideLinks = guideRefs;
	public String guideNumbers = "";
	public Vector guides = guideRefs;
	public String headerNote = "";
	public int id;
	public int idDoc;
	public int idMovimientoStock;
	public String identifier = "";
	public int idSupplier;
	public String importDeclaration = "";
	public String importDeclarationNumber = "";
	public Impuesto impuesto;
	public static String initialState = "";
	public String initialText = "";
	public String installmentInterval = "";
	public String installments = "";
	public String internalCode = "";
	public int internalId;
	public reutil.Fecha issueDate;
	public Issuer issuer = new Issuer();
	public int issuerCode;
	public Supplier2 issuerData = new Supplier2();
	public int ivaMode;
	public int kind;
	public String letterOfCredit = "";
	public Vector lineItems = new Vector();
	public Vector lines = new Vector();
	public String logo = "";
	public int mandanteId;
	public int modality;
	public int mode;
	public int modoIva;
	public reutil.IntBD montoDocumento = new reutil.IntBD();
	public BigDecimal montoPagado = BigDecimal.ZERO;
	public int motiveId;
	public long notaCreditoNumero;
	public int notaCreditoTipo;
	public String notes = "";
	public int nullified;
	public int number;
	public String numeroDocumento = "";
	public String observations = "";
	public int officeId;
	public int orderNumber;
	public int originalCurrency;
	public int originType;
	public Vector otherReferences = new Vector();
	public BigDecimal paidAmount = BigDecimal.ZERO;
	public int parentId;
	public String paymentCondition = "";
	public int paymentConditionId;
	public String paymentConditionText = "";
	public int paymentDays;
	public String paymentNote = "";
	public PaymentTerm paymentTerm = new PaymentTerm();
	public String paymentTermText = "";
	public String paymentTerms = "";
	public int paymentTermsId;
	public String paymentTermsName = "";
	public String paymentTermsText = "";
	public int paymentType;
	public int paymentTypeId;
	public int periodId;
	public int periodoId;
	public int preciosConIva; // a work order's (WorkOrder5) prices with VAT, saved and read back as an invoice
	public int priceCurrency;
	public int priceDecimals;
	public Vector priceList = new Vector();
	public int priceMode;
	public PriceSettings priceSettings;
	public int priceType;
	public int pricesIncludeVat;
	public int pricesWithIva;
	public int pricesWithTax;
	public int pricesWithVat;
	public Vector productLines = lines; // its lines, as ReceiptDialog's stock step (StockAllocator) takes them: the product items
	public Proveedor proveedor;
	public String purchaseOrder = "";
	public reutil.Fecha purchaseOrderDate;
	public String purchaseOrderDetail = "";
	public int purchaseOrderNumber;
	public String purchaseOrderText = "";
	public PurchaseRecord purchaseRecord = bookData;
	public String quotation = "";
	public String quote = "";
	public String quoteNumbers = "";
	public String rates = "";
	public String receiver = "";
	public Supplier2 receiverData = new Supplier2();
	public DocumentForm receptor = new DocumentForm();
	public String reference = "";
	public reutil.Fecha referenceDate;
	public String referenceDetail = "";
	public String referenceNote = "";
	public String referenceNumber = "";
	public String referenceText = "";
	public Vector referencedDocuments = new Vector();
	public Vector references = new Vector();
	public Vector relatedDocuments = new Vector();
	public String relatedInvoices = "";
	public String remarks = "";
	public int remateId;
	public int rendicionId;
	public int renditionId;
	public long requestId;
	public int requesterId;
	public Vector returnedLines = new Vector();
	public int saleType;
	public int salesChannelId;
	public String salesCondition = "";
	public SalesData salesData = new SalesData();
	public int salesmanId;
	public String salesperson = "";
	public reutil.Fecha saveDate;
	public String saveStamp = "";
	public String saveTime = "";
	public Vector scheduledPayments = new Vector();
	public String secondNote = "";
	public String secondObservation = "";
	public Seller seller = new Seller(); // none: InvoicePrinter6 reads its print note
	public int sellerId;
	public int sendId;
	public String series = "";
	public int serviceType;
	public reutil.Fecha shipDate;
	public String shipTo = "";
	public reutil.Fecha shipmentDate;
	public int shipped;
	public String signature = "";
	public int sourceId;
	public String sourceInfo = "";
	public Vector sourceReferences = new Vector();
	public int sourceType;
	public String state = "";
	public int status;
	public int storeId;
	public Supplier2 supplier;
	public Supplier2 supplierData = new Supplier2(); // RegistroFactura copies the chosen supplier into it
	public int supplierId;
	public Supplier2 supplierSnapshot = new Supplier2(); // empty: InvoicePrinter then reads the supplier
	public Tax tax;
	public int taxIncluded;
	public int taxType;
	public int taxed; // Despacho a Cliente's prices with VAT ("Precios c/IVA", DispatchGuide), saved as an invoice
	public int terminalId;
	public String textoNota = "";
	public String tipoDocumento = "";
	public BigDecimal totalPaid = BigDecimal.ZERO;
	public Totals totals = new Totals();
	public int transactionId;
	public ShippingInfo transport = new ShippingInfo();
	public int type;
	public String typeCode = "";
	public String usuario;
	public int vatIncluded;
	public String vehicleDescription = "";
	public reutil.Fecha vencimientoOriginal;
	public String vessel = "";
	public int voidStatus;
	public int voided;
	public int voidedByNote;
	public int warehouseId;
	public String workOrderNumber = "";
	public int xmlId;

	/** Adds a cost center to the document's own (those chosen for it as a whole; its lines add theirs). */
	public void addCostCenter(int value) {
		if (!costCenters.contains(value)) costCenters.add(value);
	}

	/** The windows read the totals right after adding, removing or replacing a line: each of them recalculates. */
	public void addDetail(DocumentLine value) {
		if (value.taxType == null) value.taxType = value.tax; // the detail table reads a discount's tax as taxType (RegistroFactura copies tax)
		lines.add(value);
		recalculate();
	}

	public void addGlobalSurcharge(GlobalSurcharge value) {
		globalSurcharges.add(value);
	}

	public void addGuideRef(DocRef value) {
		GuideRef g = new GuideRef();
		g.number = (int) value.number;
		g.type = value.type;
		guideRefs.add(g);
	}

	public void addLine(DocumentLine value) {
		addDetail(value);
	}

	/** The surcharge (1) and discount (2) lines. */
	public Vector adjustmentLines() {
		Vector v = new Vector();
		for (Object o : lines)
			if (((DocumentLine) o).lineType == 1 || ((DocumentLine) o).lineType == 2) v.add(o);
		return v;
	}

	public void agregarLinea(DocumentLine value) {
		lines.add(value);
		recalculate();
	}

	/** Whether its prices may change between net and gross: no item line carries the prices of an original document. */
	public boolean allowsTaxModeChange() {
		for (Object o : getCostCenterLines()) {
			DocumentLine l = (DocumentLine) o;
			if (l.references.size() != 0 || l.invoiceNumber != 0 || l.otherNumber != 0 || l.originFolio != 0) return false;
		}
		return true;
	}

	public void applySurcharges(Vector value) {
		globalSurcharges = value;
	}

	/** The lines a new line of that product (or charge) adds (DocumentLine.adjustmentLines). */
	public Vector buildLines(DocumentLine a0, Product2 a1) {
		return a0.adjustmentLines(a1, lines, pricesWithIva);
	}

	/** The typed totals against each other: VAT against net x rate, total against the sum of the rest (in pesos). */
	public void checkTotals() {
		totals.vatDifference = totals.vat.subtract(totals.net.multiply(totals.taxRate).divide(new BigDecimal(100), 0, java.math.RoundingMode.HALF_UP)).abs().longValue();
		totals.totalDifference = totals.total.subtract(totals.net.add(totals.exempt).add(totals.vat).add(totals.additionalTaxes)).abs().longValue();
	}

	/**
	 * A received document taken again (Registro de Factura recibida: volver a registrar, registrar otra SIMILAR): its typed + IMP, which its lines don't give, and the total with
	 * it; and its taxes one by one (+ IMP. ->ver), with what of them gives tax credit.
	 */
	public void takeAdditionalTaxes(Invoice original) {
		totals.total = totals.total.subtract(totals.additionalTaxes).add(original.totals.additionalTaxes);
		totals.additionalTaxes = original.totals.additionalTaxes;
		totals.extraTaxes = original.totals.extraTaxes;
		totals.creditableExtraTax = original.totals.creditableExtraTax;
	}

	/** Back to pesos: no foreign currency nor rate. */
	public void clearForeignCurrency() {
		currency = foreignCurrency = 0;
		foreignTotals = new Totals();
	}

	public void clearPaymentCondition() {
		paymentCondition = "";
		paymentConditionId = condPagoCodigo = paymentDays = 0;
	}

	public void clearPaymentTerm() {
		paymentTerm = null;
	}

	/** The commission lines (line type Product2.TYPE_COMMISSION), whose VAT the settlement prints apart. */
	public Vector commissionLines() {
		Vector v = new Vector();
		for (Object o : lines)
			if (((DocumentLine) o).lineType == Product2.TYPE_COMMISSION) v.add(o);
		return v;
	}

	/** Deep copies of the lines (the document is copied whole, then its lines taken). */
	public Vector copyLines() {
		return copy().lines;
	}

	public Vector getCostCenterIds() {
		Vector ids = new Vector(costCenters);
		for (Object o : getCostCenterLines())
			for (Object c : ((DocumentLine) o).costCenterLines) {
				Integer id = Integer.valueOf(((DetailLine) c).costCenterId);
				if (!ids.contains(id)) ids.add(id);
			}
		return ids;
	}

	public Vector getCostCenterLines() {
		Vector out = new Vector();
		for (Object o : lines)
			if (Product2.isItem(((DocumentLine) o).lineType)) out.add(o);
		return out;
	}

	/** The discount lines (line type 2). */
	public Vector getDescuentos() {
		Vector v = new Vector();
		for (Object o : lines)
			if (((DocumentLine) o).lineType == 2) v.add(o);
		return v;
	}

	public Vector getDetailLines() {
		return lines;
	}

	public Vector getDetails() {
		return lines;
	}

	public Vector getDetalles() {
		return lines;
	}

	public BigDecimal getDiscount() {
		return BigDecimal.ZERO;
	}

	public Vector getItems() {
		return lines;
	}

	public CreditNote getKey() {
		return new CreditNote(id, number, documentType);
	}

	/** The line of a row of the lines' table (getDisplayLines). */
	public DocumentLine getLine(int value) {
		return (DocumentLine) getDisplayLines().get(value);
	}

	/** The position in lines of a row of the lines' table: one row a line, the initial and final texts included. */
	public int getLinePosition(int value) {
		return initialText.length() > 0 ? value - 1 : value;
	}

	/** Its issue date, under the name its window sets: Registro de Factura recibida emissionDate (as the date button of Consulta de Nota de Crédito recibida), the others issueDate; the server gives both. */
	public reutil.Fecha getIssueDate() {
		return issueDate != null ? issueDate : emissionDate;
	}

	/** The rows of the lines' table: its lines, after a row of type 10 with its initial text and before one of type 11 with its final text, if it has them. */
	public Vector getDisplayLines() {
		Vector v = new Vector(lines);
		String[] textos = {initialText, finalText};
		for (int i = 0; i < 2; i++) if (textos[i].length() > 0) {
			DocumentLine l = new DocumentLine();
			l.lineType = 10 + i;
			l.description = l.text = textos[i];
			v.add(i == 0 ? 0 : v.size(), l);
		}
		return v;
	}

	public Vector getLineas() {
		return lines;
	}

	public Vector getLines() {
		return lines;
	}

	/** The net of the item lines (what the cost is compared with). */
	public BigDecimal getNetAmount() {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : getCostCenterLines()) sum = sum.add(((DocumentLine) o).total);
		return sum;
	}

	/** The cost of the item lines: quantity times unit cost. */
	public BigDecimal getNetCost() {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : getCostCenterLines()) sum = sum.add(((DocumentLine) o).quantity.multiply(((DocumentLine) o).cost));
		return sum;
	}

	public BigDecimal getNetTotal() {
		return totals.net;
	}

	/** The advances already paid (anticipos, lines with their net in amount and their share in rate); the settlement prints the first. */
	public Vector getPaidLines() {
		return anticipos;
	}

	/** The VAT of the first advance's net, at the document's rate. */
	public long getPaidVat() {
		return anticipos.isEmpty() ? 0 : reutil.Util.percentOf(((DocumentLine) anticipos.get(0)).amount, totals.taxRate);
	}

	// The server's payment details carry no data (CatalogService_.getPaymentDetail gives an empty one for an existing condition) and
	// the document keeps none: setPaymentTerms takes the terms alone.
	public PaymentDetail getPaymentDetail() {
		return null;
	}

	public PaymentTerms getPaymentTerms() {
		PaymentTerms t = new PaymentTerms();
		t.days = paymentDays;
		t.text = paymentCondition;
		return t;
	}

	/** The product ids of getProductLines, in the same order (the catalog prices are asked by id). */
	public Vector getProductCodes(int a0, boolean a1) {
		Vector v = new Vector();
		for (Object o : getProductLines(a0, a1)) v.add(((DocumentLine) o).productId);
		return v;
	}

	/** The lines of line type a0 that hold a product; with a1 also those without one. */
	public Vector getProductLines(int a0, boolean a1) {
		Vector v = new Vector();
		for (Object o : lines)
			if (((DocumentLine) o).lineType == a0 && (a1 || ((DocumentLine) o).productId != 0)) v.add(o);
		return v;
	}

	public BigDecimal getSubtotal() {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < lines.size(); i++) sum = sum.add(((DocumentLine) lines.get(i)).total);
		return sum;
	}

	/** Sum of the quantities of the lines (the printed "Cant tot"). */
	public BigDecimal cantidadTotal() {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < lines.size(); i++) sum = sum.add(((DocumentLine) lines.get(i)).quantity);
		return sum;
	}

	public BigDecimal getTotal() {
		return totals.total;
	}

	public boolean hasAdjustments() {
		return adjustmentLines().size() > 0;
	}

	public boolean hasExemptLines() {
		for (int i = 0; i < lines.size(); i++) {
			if (((DocumentLine) lines.get(i)).isExemptLine()) return true;
		}
		return false;
	}

	/** Whether an item line has no product (a free item, "I.L."), so the document's cost is unknown. */
	public boolean hasFreeItems() {
		for (Object o : getCostCenterLines())
			if (((DocumentLine) o).productId == 0) return true;
		return false;
	}

	/** Whether it carries internal surcharges (global or on a line), those that go into the cost and not into the total. */
	public boolean hasInternalSurcharges() {
		if (globalSurcharges.size() != 0) return true;
		for (Object o : lines)
			if (((DocumentLine) o).surcharges.size() != 0) return true;
		return false;
	}

	/** Whether an item line refers to no original document (no line references, invoice, other or origin number). */
	public boolean hasMissingReferences() {
		for (Object o : getCostCenterLines()) {
			DocumentLine l = (DocumentLine) o;
			if (l.references.size() == 0 && l.details.size() == 0 && l.invoiceNumber == 0 && l.otherNumber == 0 && l.originFolio == 0) return true;
		}
		return false;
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

	public boolean hasTaxableAdjustments() {
		for (Object o : adjustmentLines())
			if (!((DocumentLine) o).isExemptLine()) return true;
		return false;
	}

	// ServiceDetailDialog2 corrects a service the same way (DataAccess.correctServiceInInvoice) on every branch: no invoice state
	// the program keeps tells an approved one apart.
	public boolean isApproved() {
		return false;
	}

	public boolean isCancelled() {
		return cancelled == 1;
	}

	public boolean isSettlement() {
		return documentType == DocumentTypes.SETTLEMENT || documentType == DocumentTypes.SETTLEMENT_INVOICE || documentType == DocumentTypes.ELECTRONIC_SETTLEMENT_INVOICE;
	}

	public void limpiarCondPago() {
		condPago = "";
	}

	public Vector lines() {
		return lines;
	}

	/** The document of that number, type and client. */
	public boolean matches(int a0, int a1, int a2) {
		return number == a0 && documentType == a1 && clientId == a2;
	}

	/** A credit note request's state: 0 (S_ISSUED) issued, 1 accepted, 2 rejected (SolicitudStatusDialog's list). */
	public static String nombreEstado(int value) {
		return value >= 0 && value < 3 ? new String[] {"EMITIDA", "ACEPTADA", "RECHAZADA"}[value] : "";
	}

	/**
	 * Spreads the internal surcharges to process (process 1) over the item lines: each line's net (netTotal, and unitNetPrice
	 * a unit) is its total plus its own surcharges (a percent of it, an amount a unit when amountType is 1, else the amount)
	 * plus its share of the global ones (a percent of it, or the amount in proportion to its total).
	 */
	public void process() {
		BigDecimal items = BigDecimal.ZERO, hundred = new BigDecimal(100);
		for (Object o : getCostCenterLines()) items = items.add(((DocumentLine) o).total);
		for (Object o : getCostCenterLines()) {
			DocumentLine l = (DocumentLine) o;
			BigDecimal net = l.total;
			for (Object s : l.surcharges) {
				DetailSurcharge d = (DetailSurcharge) s;
				if (d.process == 1) net = net.add(d.percent.signum() != 0 ? l.total.multiply(d.percent).divide(hundred) : d.amountType == 1 ? d.amount.multiply(l.quantity) : d.amount);
			}
			for (Object s : globalSurcharges) {
				GlobalSurcharge g = (GlobalSurcharge) s;
				if (g.process == 1 && items.signum() != 0) net = net.add(g.percent.signum() > 0 ? l.total.multiply(g.percent).divide(hundred) : g.amount.multiply(l.total).divide(items, 6, java.math.RoundingMode.HALF_UP));
			}
			l.netTotal = net.setScale(0, java.math.RoundingMode.HALF_UP);
			l.unitNetPrice = l.quantity.signum() == 0 ? net : net.divide(l.quantity, DocumentTypes.MAX_DECIMALES_PRECIO, java.math.RoundingMode.HALF_UP);
		}
	}

	public void recalculate() {
		BigDecimal net = BigDecimal.ZERO;
		BigDecimal exempt = BigDecimal.ZERO;
		for (int i = 0; i < lines.size(); i++) {
			DocumentLine line = (DocumentLine) lines.get(i);
			// Line types: 0 item, 1 surcharge, 2 discount (taken after the items, DocumentLine.withAdjustments), 3 a settlement's charge (Totals.setCharges),
			// 10 and 11 the initial and final texts.
			if (line.lineType == 10 || line.lineType == 11 || Product2.isAdjustment(line.lineType) || line.lineType == Product2.TYPE_COMMISSION && !DocumentTypes.usesMainTemplate(documentType)) continue;
			if (Product2.isItem(line.lineType)) line.total = line.computeTotal();
			if (DocumentTypes.isExempt(documentType) || line.isExemptLine()) exempt = exempt.add(line.total);
			else net = net.add(line.total);
		}
		BigDecimal[] s = DocumentLine.withAdjustments(lines, net, exempt, DocumentTypes.isExempt(documentType));
		totals.setAdjustments(s[2], s[3]);
		// with prices with VAT ("Precios c/IVA", withVat) the taxed amount holds its VAT
		totals.compute(s[0], s[1], withVat());
		// the additional taxes of the lines, on their net, go to the total
		totals.additionalTaxes = TaxLine2.total(currency, lines, 0, totals.taxRate);
		totals.total = totals.total.add(totals.additionalTaxes);
		if (!DocumentTypes.usesMainTemplate(documentType)) totals.setCharges(lines);
		if (foreignTotals.hasRate()) applyExchange();
	}

	/** The foreign view at foreignTotals.rate: each line's first split and foreignTotals hold its amounts over the rate. */
	private void applyExchange() {
		java.util.function.UnaryOperator<BigDecimal> f = v -> v.divide(foreignTotals.rate, DocumentTypes.MAX_DECIMALES_PRECIO, java.math.RoundingMode.HALF_UP);
		for (Object o : lines) {
			LineSplit s = new LineSplit();
			s.unitPrice = f.apply(((DocumentLine) o).unitPrice);
			s.total = f.apply(((DocumentLine) o).total);
			((DocumentLine) o).splits = new Vector(java.util.List.of(s));
		}
		Totals t = foreignTotals;
		t.net = f.apply(totals.net); t.exempt = f.apply(totals.exempt); t.vat = f.apply(totals.vat); t.total = f.apply(totals.total);
		t.additionalTaxes = f.apply(totals.additionalTaxes); t.globalDiscount = f.apply(totals.globalDiscount); t.globalSurcharge = f.apply(totals.globalSurcharge);
		t.discount = f.apply(totals.discount); t.surcharge = f.apply(totals.surcharge);
	}

	/** Called once pricesWithVat has changed: the lines' prices move from the other mode to it. */
	public void recalculatePrices() {
		pricesWithVat = 1 - pricesWithVat;
		if (pricesWithVat == 0) toPricesWithVat();
		else toNetPrices();
		recalculate();
	}

	public void removeAllDetailSurcharges() {
		for (Object o : lines) ((DocumentLine) o).surcharges.clear();
		process();
	}

	public void removeAllGlobalSurcharges() {
		globalSurcharges.clear();
		process();
	}

	public void removeDetail(int value) {
		lines.remove(value);
		recalculate();
	}

	public void removeGlobalSurcharge(int value) {
		globalSurcharges.remove(value);
	}

	public void removeGuide(int value) {
		guides.remove(value);
	}

	public void removeGuideLink(int value) {
		guideLinks.remove(value);
	}

	public void removeGuideRef(int value) {
		guideRefs.remove(value);
	}

	public void removeLine(int value) {
		removeDetail(value);
	}

	public void renumberLines() {
		for (int i = 0; i < lines.size(); i++) ((DocumentLine) lines.get(i)).lineNumber = i + 1;
	}

	public void replaceLine(DocumentLine a0, int a1) {
		lines.set(a1, a0);
		recalculate();
	}

	/** Marks every line's tax exempt and recomputes the totals. */
	public void setAllExempt() {
		for (Object o : lines) {
			DocumentLine line = (DocumentLine) o;
			if (line.tax == null) line.tax = new Impuesto();
			line.tax.removeTax();
		}
		recalculate();
	}

	/** The document's cost center, its own (shown by getCostCenterIds even without lines) and each line's. */
	public void setCostCenter(int value) {
		costCenterId = value;
		costCenters.clear();
		addCostCenter(value);
		for (Object o : getCostCenterLines()) ((DocumentLine) o).assignSingleCostCenter(value);
	}

	public void setCustomer(int id, String name) {
		clientId = id;
		clientName = name;
	}

	/** Its amounts in a foreign currency (Util.MONEDA_*) at that rate: the lines and totals stay in pesos (applyExchange). */
	public void setForeignCurrency(int a0, BigDecimal a1) {
		currency = foreignCurrency = a0;
		foreignTotals.rate = a1;
		recalculate();
	}

	public void setLine(DocumentLine a0, int a1) {
		replaceLine(a0, a1);
	}

	public void setLinePosition(DocumentLine a0, int a1) {
		a0.position = a1;
	}

	public void setPaymentCondition(PaymentCondition a0, PaymentMethod a1) {
		setPaymentCondition(a0, (Branch) null);
	}

	/** With its installments (count and days between them). */
	public void setPaymentCondition(PaymentCondition a0, PaymentConditionDetail a1) {
		setPaymentCondition(a0, (Branch) null);
		installments = a1 == null ? "" : a1.cantidadCuotas;
		installmentInterval = a1 == null ? "" : a1.diasEntreCuotas;
	}

	public void setPaymentCondition(PaymentCondition a0, PaymentPlan a1) {
		setPaymentCondition(a0, (Branch) null);
	}

	public void setPaymentCondition(PaymentCondition a0, PaymentTerm a1) {
		setPaymentCondition(a0, (Branch) null);
	}

	/**
	 * The document takes the condition (id, text, code and days: callers then move the due date by paymentDays) and the branch that
	 * goes with it; one without id (the condition's findPaymentDetail carries none) keeps the document's branch.
	 */
	public void setPaymentCondition(PaymentCondition a0, Branch a1) {
		paymentConditionId = a0.id;
		paymentCondition = a0.description.length() > 0 ? a0.description : a0.name;
		condPagoCodigo = a0.codigo;
		paymentDays = a0.days;
		paymentTerm = new PaymentTerm();	// as the printed document shows it
		paymentTerm.id = a0.id;
		paymentTerm.name = a0.name;
		paymentTerm.description = paymentCondition;
		paymentTerm.days = a0.days;
		if (a1 != null && a1.id != 0) {
			branch = a1;
			branchId = a1.id;
		}
	}

	public void setPaymentCondition(PaymentCondition a0, PaymentType a1) {
		setPaymentCondition(a0, (Branch) null);
	}

	public void setPaymentTerm(PaymentCondition a0, PaymentTermConfig a1) {
		setPaymentCondition(a0, (Branch) null);
	}

	public void setPaymentTerm(PaymentCondition a0, PaymentTermDetail a1) {
		setPaymentCondition(a0, (Branch) null);
	}

	public BigDecimal subtotal() {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < lines.size(); i++) sum = sum.add(((DocumentLine) lines.get(i)).total);
		return sum;
	}

	/** Whether an item line has a code (the printed columns follow these four). */
	public boolean tieneCodigos() {
		for (Object o : getCostCenterLines())
			if (((DocumentLine) o).code.length() > 0) return true;
		return false;
	}

	public boolean tieneDescuentoPorcentual() {
		for (Object o : getCostCenterLines())
			if (((DocumentLine) o).discountPercent.signum() != 0) return true;
		return false;
	}

	public boolean tieneDescuentoValor() {
		for (Object o : getCostCenterLines())
			if (((DocumentLine) o).valorDescuento.signum() != 0) return true;
		return false;
	}

	/** Whether an item line has a unit other than the plain "unidad" ones, which print blank. */
	public boolean tieneUnidades() {
		for (Object o : getCostCenterLines())
			if (!((DocumentLine) o).unit.matches("(?i)|un|uni|unid|unidad|un\\.|uni\\.|unid\\.")) return true;
		return false;
	}

	/** Unit prices without VAT (pricesWithVat 0): the taxed lines' prices lose the rate. */
	public void toNetPrices() {
		if (pricesWithVat == 0) return;
		DocumentLine.changeVat(lines, totals.taxRate, false);
		pricesWithVat = pricesWithIva = priceMode = vatIncluded = preciosConIva = 0;
	}

	/** Unit prices with VAT (pricesWithVat 1): the taxed lines' prices take the rate. */
	public void toPricesWithVat() {
		if (pricesWithVat == 1) return;
		DocumentLine.changeVat(lines, totals.taxRate, true);
		pricesWithVat = pricesWithIva = priceMode = vatIncluded = preciosConIva = 1;
	}

	/**
	 * 1 with prices with VAT, under the name its window sets: Registro de Factura recibida pricesWithIva, Emisión de Factura-de-Compra
	 * priceMode, the credit and debit notes pricesWithVat; a sales note's vatIncluded and a work order's preciosConIva when saved as an invoice;
	 * Guía de Despacho recibida's pricesWithTax and Despacho a Cliente's taxed (DispatchGuide, saved as an invoice).
	 */
	public int withVat() {
		return pricesWithIva == 1 || priceMode == 1 || pricesWithVat == 1 || vatIncluded == 1 || preciosConIva == 1 || pricesWithTax == 1 || taxed == 1 ? 1 : 0;
	}

	/** After its lines' cost centers were edited: the document's cost centers are theirs alone. */
	public void updateCostCenters() {
		costCenters.clear();
	}

	public Invoice copy() {
		purchaseRecord = bookData; // two names of one record: its windows write bookData, "+datos para libro" (PurchaseBookExtraDialog) reads purchaseRecord
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return (Invoice) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
