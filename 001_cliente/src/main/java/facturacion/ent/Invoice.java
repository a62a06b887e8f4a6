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
	public Branch branch;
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
	public String createdBy = "";
	public long creationStamp;
	public String creditLetterNumber = "";
	public int creditNoteType;
	public int currency;
	public int currencyId;
	public Vector customCosts = new Vector();
	public Client customer;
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
	public Vector extraTaxes = new Vector();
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
	public Vector guideLinks = new Vector();
	public String guideNumbers = "";
	public Vector guideRefs = new Vector();
	public Vector guides = new Vector();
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
	public Issuer issuer;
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
	public PaymentTerm paymentTerm;
	public String paymentTermText = "";
	public String paymentTerms = "";
	public int paymentTermsId;
	public String paymentTermsName = "";
	public String paymentTermsText = "";
	public int paymentType;
	public int paymentTypeId;
	public int periodId;
	public int periodoId;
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
	public Vector productLines = new Vector();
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
	public Supplier2 supplierData;
	public int supplierId;
	public Supplier2 supplierSnapshot = new Supplier2(); // empty: InvoicePrinter then reads the supplier
	public Tax tax;
	public int taxIncluded;
	public int taxType;
	public int terminalId;
	public String textoNota = "";
	public String tipoDocumento = "";
	public BigDecimal totalPaid = BigDecimal.ZERO;
	public Totals totals = new Totals();
	public int transactionId;
	public ShippingInfo transport;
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

	public void addCostCenter(int value) {
	}

	/** The windows read the totals right after adding, removing or replacing a line: each of them recalculates. */
	public void addDetail(DocumentLine value) {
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
	}

	public boolean allowsTaxModeChange() {
		return false;
	}

	public void applySurcharges(Vector value) {
		globalSurcharges = value;
	}

	/** The lines a new line of that product (or charge) adds: the line itself. */
	public Vector buildLines(DocumentLine a0, Product2 a1) {
		Vector v = new Vector();
		v.add(a0);
		return v;
	}

	/** The typed totals against each other: VAT against net x rate, total against the sum of the rest (in pesos). */
	public void checkTotals() {
		totals.vatDifference = totals.vat.subtract(totals.net.multiply(totals.taxRate).divide(new BigDecimal(100), 0, java.math.RoundingMode.HALF_UP)).abs().longValue();
		totals.totalDifference = totals.total.subtract(totals.net.add(totals.exempt).add(totals.vat).add(totals.extraTax).add(totals.additionalTaxes)).abs().longValue();
	}

	public void clearForeignCurrency() {
		foreignCurrency = 0;
	}

	public void clearPaymentCondition() {
		paymentCondition = "";
		paymentConditionId = condPagoCodigo = paymentDays = 0;
	}

	public void clearPaymentTerm() {
		paymentTerm = null;
	}

	public Vector collectLines(int a0, boolean a1) {
		return new Vector();
	}

	public Vector collectProducts(int a0, boolean a1) {
		return new Vector();
	}

	public Vector commissionLines() {
		return new Vector();
	}

	/** Deep copies of the lines (the document is copied whole, then its lines taken). */
	public Vector copyLines() {
		return copy().lines;
	}

	public Vector getCostCenterIds() {
		Vector ids = new Vector();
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

	public Vector getGroupedDetails() {
		return new Vector();
	}

	public Vector getGuideLines() {
		return new Vector();
	}

	public Vector getItems() {
		return lines;
	}

	public CreditNote getKey() {
		return new CreditNote(id, number, documentType);
	}

	public DocumentLine getLine(int value) {
		return (DocumentLine) lines.get(value);
	}

	public int getLinePosition(int value) {
		return 0;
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

	public Vector getPaidLines() {
		return new Vector();
	}

	public long getPaidVat() {
		return 0;
	}

	public PaymentDetail getPaymentDetail() {
		return null;
	}

	public PaymentTerms getPaymentTerms() {
		PaymentTerms t = new PaymentTerms();
		t.days = paymentDays;
		t.text = paymentCondition;
		return t;
	}

	public Vector getProductCodes(int a0, boolean a1) {
		return new Vector();
	}

	public Vector getProductLines(int a0, boolean a1) {
		return new Vector();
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

	public boolean hasInternalCharges() {
		return false;
	}

	public boolean hasInternalSurcharges() {
		return false;
	}

	/** Whether an item line refers to no original document (no line references, invoice, other or origin number). */
	public boolean hasMissingReferences() {
		for (Object o : getCostCenterLines()) {
			DocumentLine l = (DocumentLine) o;
			if (l.references.size() == 0 && l.invoiceNumber == 0 && l.otherNumber == 0 && l.originFolio == 0) return true;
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

	public boolean hasTaxStatus() {
		return false;
	}

	public boolean hasTaxableAdjustments() {
		for (Object o : adjustmentLines())
			if (!((DocumentLine) o).isExemptLine()) return true;
		return false;
	}

	public boolean isApproved() {
		return false;
	}

	public boolean isCancelled() {
		return cancelled == 1;
	}

	public boolean isSettlement() {
		return documentType == DocumentTypes.SETTLEMENT || documentType == DocumentTypes.ELECTRONIC_SETTLEMENT_INVOICE;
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

	public void process() {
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
			if (DocumentTypes.isExempt(documentType) || line.isExemptLine()) exempt = exempt.add(amount);
			else net = net.add(amount);
		}
		totals.compute(net, exempt);
	}

	/** Called once pricesWithVat has changed: the lines' prices move from the other mode to it. */
	public void recalculatePrices() {
		pricesWithVat = 1 - pricesWithVat;
		if (pricesWithVat == 0) toPricesWithVat();
		else toNetPrices();
	}

	public void refreshCostCenters() {
	}

	public void refreshLines() {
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

	public void removeExchange() {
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

	public void resetCurrency() {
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

	public void setCostCenter(int value) {
		costCenterId = value;
		for (Object o : getCostCenterLines()) ((DocumentLine) o).assignSingleCostCenter(value);
	}

	public void setCustomer(int id, String name) {
		clientId = id;
		clientName = name;
	}

	public void setExchange(int a0, BigDecimal a1) {
	}

	public void setForeignCurrency(int a0, BigDecimal a1) {
	}

	public void setLine(DocumentLine a0, int a1) {
		replaceLine(a0, a1);
	}

	public void setLineForeign(DocumentLine a0, int a1) {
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
		BigDecimal f = BigDecimal.ONE.add(totals.taxRate.movePointLeft(2));
		for (Object o : lines)
			if (!((DocumentLine) o).isExemptLine()) ((DocumentLine) o).unitPrice = ((DocumentLine) o).unitPrice.divide(f, DocumentTypes.DECIMALES_PRECIO, java.math.RoundingMode.HALF_UP);
		pricesWithVat = 0;
	}

	/** Unit prices with VAT (pricesWithVat 1): the taxed lines' prices take the rate. */
	public void toPricesWithVat() {
		if (pricesWithVat == 1) return;
		BigDecimal f = BigDecimal.ONE.add(totals.taxRate.movePointLeft(2));
		for (Object o : lines)
			if (!((DocumentLine) o).isExemptLine()) ((DocumentLine) o).unitPrice = ((DocumentLine) o).unitPrice.multiply(f).setScale(DocumentTypes.DECIMALES_PRECIO, java.math.RoundingMode.HALF_UP);
		pricesWithVat = 1;
	}

	public void updateCostCenters() {
	}

	public Invoice copy() {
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
