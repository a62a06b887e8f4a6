package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Quote implements Serializable {
	public static final int INVOICED = 1;
	public static final int NOT_BILLABLE = 2;
	public static final int REJECTED = 3;
	/** A quote's commercial status (Documento.EstadoComercial): none yet, or one of the three its readers warn of. */
	public static final String[] STATUS_NAMES = {"Pendiente", "Facturada", "No Facturable", "Rechazada"};
	public Address address = new Address();
	public int adjusterId;
	public int annulled;
	public String branchAddress = "";
	public int branchId;
	public String branchName = "";
	public int carrierId;
	public int claimId;
	public String claimNumber = "";
	public Client client;
	public Address clientAddress;
	public ContactInfo clientData;
	public String channelDetail = "";
	public int clientId;
	public String code = "";
	public String conditionCode = "";
	public String conditionDetail = "";
	public String conditionName = "";
	public String conditionTerm = "";
	public Contact contact = new Contact();
	public Client contractor;
	public int costCenterId;
	public Object credit;
	public int currency;
	public Client customer;
	public int customerId;
	public reutil.Fecha date;
	public String deliveryAddress = "";
	public String deliveryCondition = "";
	public String deliveryConditions = "";
	public reutil.Fecha deliveryDate;
	public int deliveryDays;
	public String deliveryPlace = "";
	public String deliveryTerms = "";
	public int detailMode;
	public int docType;
	public int documentId;
	public long draftId;
	public reutil.Fecha dueDate;
	public int employeeId;
	public reutil.Fecha expirationDate;
	public int extendedDetail;
	public int extraNotesId;
	public int firstLineIsTitle;
	public int firstRowTitle;
	public int freshOk;
	public int frozenOk;
	public int guideNumber;
	public int highlightNotes;
	public int id;
	public int immediate;
	public int immediateDelivery;
	public String incidentNumber = "";
	public int includeImages;
	public String installmentInterval = "";
	public String installments = "";
	public int internalGuide;
	public String internalReference = "";
	public String isoCode = "";
	public reutil.Fecha issueDate;
	public Issuer issuer;
	public String licensePlate = "";
	public Vector links = new Vector();
	public int liquidatorId;
	public int listId;
	public int noteStyle;
	public String notes = "";
	public int notesId;
	public int number;
	public String numberPrefix = "";
	public String observations = "";
	public int observationsBorder;
	public String partsShipment = "";
	public int partsShipmentId;
	public String partsShipping = "";
	public int partsShippingId;
	public String paymentConditionName = "";
	public String paymentConditions = "";
	public int paymentDays;
	public int paymentMode;
	public String paymentNote = "";
	public String paymentTerms = "";
	public int paymentTermsId;
	public String paymentTermsName = "";
	public String paymentTermsText = "";
	public int paymentType;
	public String plate = "";
	public String prefix = "";
	public int priceDecimals;
	public int priceMode;
	public int priceType;
	public int pricesIncludeVat;
	public int pricesWithIva;
	public boolean printFormat;
	public String productCondition = "";
	public String productState = "";
	public String productStatus = "";
	public String purchaseOrder = "";
	public reutil.Fecha purchaseOrderDate;
	public Object recipient;
	public int recordId;
	public String reference = "";
	public int replacementShippingId;
	public int revision;
	public int revisionCount;
	public int revisions;
	public reutil.Fecha savedDate;
	public String savedTime = "";
	public Vector sections = new Vector();
	public int sellerId;
	public String secondObservation = "";
	public String sellerName = "";
	public String siniestro = "";
	public int sparePartsPlaceId;
	public int sparePartsShippingId;
	public String sparePartsText = "";
	public int state;
	public int status;
	public static final int[] statusIds = {0, INVOICED, NOT_BILLABLE, REJECTED};
	public static final String[] statusNames = STATUS_NAMES;
	public int taxIncluded;
	public int taxType;
	public int taxed;
	public String termCode = "";
	public String termLabel = "";
	public int totalize;
	public Totals totals = new Totals();
	public int type;
	public reutil.Fecha validUntil;
	public String validity = "";
	public int vatIncluded;
	public int voided;
	public int withImages;

	public void addAdjustment(DocumentLine value) {
		getAdjustments().add(value);
		recalculate();
	}

	public void addLine(DocumentLine a0, ItemGroup a1) {
		a1.lines.add(a0);
		recalculate();
	}

	public void addSection(QuoteGroup value) {
		sections.add(value);
	}

	/** Its prices with VAT (vatIncluded 1). */
	public void addVat() {
		DocumentLine.changeVat(getLines(), totals.taxRate, true);
		vatIncluded = 1;
		recalculate();
	}

	/** The lines a discount or surcharge of that product adds (DocumentLine.adjustmentLines). */
	public Vector buildAdjustmentLines(DocumentLine a0, Product2 a1) {
		return a0.adjustmentLines(a1, getLines(), pricesWithIva);
	}

	public Quote copy() {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return (Quote) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public Vector getAdjustments() {
		return ((ItemGroup) ((QuoteGroup) sections.get(0)).tables.get(0)).lines;
	}

	public Vector getAllLines() {
		return QuoteGroup.allLines(sections);
	}

	public Object getDetalles() {
		return getLines();
	}

	/** The number with its prefix, as the printers show it: "123" or "A-123". */
	public String getFormattedNumber() {
		return numberPrefix.length() > 0 ? numberPrefix + "-" + number : "" + number;
	}

	public int getId() {
		return id;
	}

	public Vector getLines() {
		Vector out = new Vector();
		for (int i = 1; i < sections.size(); i++)
			out.addAll(QuoteGroup.allLines(new Vector(java.util.Collections.singleton(sections.get(i)))));
		return out;
	}

	// The server's payment details carry no data (CatalogService_.getPaymentDetail gives an empty one for an existing condition) and
	// the document keeps none: setPaymentTerms takes the terms alone.
	public PaymentDetail getPaymentDetail() {
		return null;
	}

	// A payment schedule carries no data (CatalogService_.getPaymentSchedule) and the quote keeps none: setPaymentTerms takes the term alone.
	public PaymentSchedule getPaymentSchedule() {
		return null;
	}

	/** The quote's payment term (its condition: id, name, days, cash). */
	public PaymentTerm getPaymentTerm() {
		PaymentTerm t = new PaymentTerm();
		t.id = paymentTermsId;
		t.name = t.description = paymentTermsName;
		t.days = paymentDays;
		t.cash = paymentType;
		return t;
	}

	/** The quote's payment terms as a sales note takes them: text, days and whether they need no credit. */
	public PaymentTerms getPaymentTerms() {
		PaymentTerms t = new PaymentTerms();
		t.detailId = paymentTermsId;
		t.text = paymentTermsName;
		t.days = paymentDays;
		t.creditExempt = paymentType;
		return t;
	}

	/** The product ids of the item lines, in line order (the printers index the images by the same position). */
	public Vector getProductIds() {
		Vector ids = new Vector();
		for (Object o : getLines())
			if (Product2.isItem(((DocumentLine) o).lineType)) ids.add(((DocumentLine) o).productId);
		return ids;
	}

	public BigDecimal getSubtotal() {
		return totals.subtotal;
	}

	public boolean hasEmptyTables() {
		for (int i = 1; i < sections.size(); i++)
			for (Object t : ((QuoteGroup) sections.get(i)).tables)
				if (((ItemGroup) t).lines.isEmpty()) return true;
		return false;
	}

	public boolean hasExemptLines() {
		for (Object o : getLines())
			if (((DocumentLine) o).tax != null && ((DocumentLine) o).tax.exempt == 1) return true;
		return false;
	}

	public boolean hasNegativeTotal() {
		return totals.total.signum() < 0;
	}

	public boolean hasTaxedLines() {
		for (Object o : getLines())
			if (((DocumentLine) o).tax == null || ((DocumentLine) o).tax.exempt != 1) return true;
		return false;
	}

	public void initSections(int a0, int a1, int a2, int a3) {
		sections.clear();
		for (int i = 0; i < 2; i++) {
			ItemGroup table = new ItemGroup();
			table.format = a0;
			table.showCode = a1;
			table.mode = a2;
			table.showNumber = a3;
			QuoteGroup section = new QuoteGroup();
			section.tables.add(table);
			sections.add(section);
		}
	}

	/** The product id of every line of every table (0 where none), in getAllLines order. */
	public Vector itemIds(int value) {
		Vector ids = new Vector();
		for (Object o : getAllLines())
			ids.add(((DocumentLine) o).productId);
		return ids;
	}

	public Vector productIds(int a0, boolean a1) {
		Vector ids = new Vector();
		for (Object o : productLines(a0, a1))
			ids.add(((DocumentLine) o).productId);
		return ids;
	}

	/** The lines of line type a0 that hold a product, in line order. */
	public Vector productLines(int a0, boolean a1) {
		Vector v = new Vector();
		for (Object o : getLines())
			if (((DocumentLine) o).lineType == a0 && ((DocumentLine) o).productId != 0) v.add(o);
		return v;
	}

	public void recalculate() {
		BigDecimal net = BigDecimal.ZERO, exempt = BigDecimal.ZERO;
		for (Object o : getLines()) {
			DocumentLine l = (DocumentLine) o;
			if (Product2.isItem(l.lineType)) l.total = lineTotal(l, currency); // a product, or a service (4, its product's type)
			if (l.tax != null && l.tax.exempt == 1) exempt = exempt.add(l.total); else net = net.add(l.total);
		}
		totals.subtotal = net.add(exempt);
		BigDecimal[] s = DocumentLine.withAdjustments(getAdjustments(), net, exempt, false);
		totals.setAdjustments(s[2], s[3]); // Dcto and Rcgo global: QuoteDialog reads globalSurcharge, Consulta de Cotización globalCharge
		// with "Precios c/IVA" (pricesWithIva 1, QuoteDialog) the taxed amount holds its VAT; rounded to the decimals of its currency
		totals.compute(s[0], s[1], pricesWithIva, currency);
		// the additional taxes of the lines, on their net, go to the total (as the server saves it); the windows show them as otherTaxes
		totals.additionalTaxes = totals.otherTaxes = TaxLine2.total(currency, getLines(), 0, totals.taxRate);
		totals.total = totals.total.add(totals.additionalTaxes);
	}

	/** A line's total with the decimals of the quote's currency (Util.convert: whole pesos, cents of dollars and euros); the server takes the line's discount from it. */
	public static BigDecimal lineTotal(DocumentLine l, int currency) {
		return reutil.Util.convert(l.computeTotal(currency == reutil.Util.MONEDA_PESOS ? 0 : 10), currency);
	}

	public void removeLine(DocumentLine value) {
		ItemGroup table = tableOf(value);
		if (table != null) table.lines.remove(value);
		recalculate();
	}

	public void removeLineAt(int value) {
		getAdjustments().remove(value);
		recalculate();
	}

	public void removeSection(QuoteGroup value) {
		sections.remove(value);
		recalculate();
	}

	public void removeTable(ItemGroup value) {
		QuoteGroup section = sectionOf(value);
		if (section != null) section.tables.remove(value);
		recalculate();
	}

	/** Its prices without VAT (vatIncluded 0). */
	public void removeVat() {
		DocumentLine.changeVat(getLines(), totals.taxRate, false);
		vatIncluded = 0;
		recalculate();
	}

	public QuoteGroup sectionOf(ItemGroup value) {
		for (Object s : sections)
			if (((QuoteGroup) s).tables.contains(value)) return (QuoteGroup) s;
		return null;
	}

	public void setPaymentCondition(PaymentCondition a0, PaymentSchedule a1) {
		setPaymentTerms(a0.id, a0.name, a0.days);
	}

	/** Takes the term's id, name and days; paymentType is CASH for a term that needs no credit (its cash flag). */
	public void setPaymentTerms(PaymentTerm a0, PaymentSchedule a1) {
		if (a0 == null) return;
		setPaymentTerms(a0.id, a0.name, a0.days);
		paymentType = a0.cash;
	}

	/** Its payment term: id, name (shown and printed) and days. */
	private void setPaymentTerms(int id, String name, int days) {
		paymentTermsId = id;
		paymentTermsName = paymentTermsText = paymentTerms = name;
		paymentDays = days;
	}

	public ItemGroup tableOf(DocumentLine value) {
		for (Object s : sections)
			for (Object t : ((QuoteGroup) s).tables)
				if (((ItemGroup) t).lines.contains(value)) return (ItemGroup) t;
		return null;
	}

	/** The quote as an Invoice, the document the price checks and cost figures take: the fields both share and the lines. */
	public Invoice toInvoice() {
		Invoice d = new Invoice();
		d.address = address; d.branchId = branchId; d.clientAddress = clientAddress; d.clientId = clientId;
		d.costCenterId = costCenterId; d.currency = currency; d.customer = customer; d.customerId = customerId;
		d.date = date; d.docType = docType; d.dueDate = dueDate; d.id = id; d.issueDate = issueDate;
		d.lines = getLines(); d.notes = notes; d.number = number; d.observations = observations;
		d.paymentTerms = paymentTerms; d.paymentTermsText = paymentTermsText; d.paymentType = paymentType;
		d.priceDecimals = priceDecimals; d.priceMode = priceMode; d.priceType = priceType;
		d.pricesIncludeVat = pricesIncludeVat; d.pricesWithIva = pricesWithIva; d.purchaseOrder = purchaseOrder;
		d.sellerId = sellerId; d.status = status; d.taxIncluded = taxIncluded; d.taxType = taxType;
		d.totals = totals; d.vatIncluded = vatIncluded; d.voided = voided;
		d.documentType = d.type = DocumentTypes.COTIZACION;
		return d;
	}

	/** Reference to this quote, for the invoice that bills it. */
	public CreditNote toSale() {
		return new CreditNote(number, DocumentTypes.QUOTE);
	}


	public CreditNote toReference() {
		return new CreditNote(id, number, DocumentTypes.COTIZACION);
	}
}
