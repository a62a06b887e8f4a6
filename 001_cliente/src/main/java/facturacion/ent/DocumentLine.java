package facturacion.ent;

import java.io.Serializable;
import java.math.RoundingMode;
import java.math.BigDecimal;
import java.util.Vector;

public class DocumentLine implements Serializable {
	public static final int CENTIMETERS = 1;
	public static final int CENTIMETROS = 1;
	public static final int DIM_CM = 1;
	public static final int DIM_M = 2;
	public static final int DIM_MM = 3;
	public static final int FORMAT_LABEL = 6;
	public static final int UNIT_CM = 1;
	public String accountCode = "";
	public boolean addedByCode;
	public int adjustmentKind;
	public BigDecimal adjustmentPercent = BigDecimal.ZERO;
	public int adjustmentType;
	public BigDecimal advance = BigDecimal.ZERO;
	public int altRefNumber;
	public int altRefType;
	public String alternateCode = "";
	public BigDecimal amount = BigDecimal.ZERO;
	public BigDecimal ancho = BigDecimal.ZERO;
	public int annulled;
	public int applyBase;
	public BigDecimal area = BigDecimal.ZERO;
	public BigDecimal averageCost = BigDecimal.ZERO;
	public String barcode = "";
	public BigDecimal basePrice = BigDecimal.ZERO;
	public int blocked;
	public BigDecimal cantidadDespachada = BigDecimal.ZERO;
	public String cantidadDevuelta = "";
	public int catalogId;
	public int categoria;
	public Category category;
	public int categoryId;
	public Classification classification;
	public String clientCode = "";
	public int clientId;
	public String code = "";
	public String codeB = "";
	public String codeC = "";
	public String codigoDocumento = "";
	public int colors;
	public String comment = "";
	public Vector components = new Vector();
	public BigDecimal cost = BigDecimal.ZERO;
	public BigDecimal costAmount = BigDecimal.ZERO;
	public Vector costCenterLines = new Vector();
	public BigDecimal costPrice = BigDecimal.ZERO;
	public int costType;
	public String datasheetUrl = "";
	public BigDecimal deliveredQuantity = BigDecimal.ZERO;
	public reutil.Fecha deliveryDate;
	public String description = "";
	public String detail = "";
	public Vector details = new Vector();
	public String detalleAdicional = "";
	public BigDecimal dimHeight = BigDecimal.ZERO;
	public BigDecimal dimWidth = BigDecimal.ZERO;
	public String dimensionLabel = "";
	public int dimensionMode;
	public String dimensionText = "";
	public int dimensionType;
	public int dimensionUnit;
	public String dimensiones = "";
	public String dimensionsText = "";
	public BigDecimal discount = BigDecimal.ZERO;
	public BigDecimal discountAmount = BigDecimal.ZERO;
	public int discountBase;
	public int discountMode;
	public BigDecimal discountPercent = BigDecimal.ZERO;
	public int displayMode;
	public int docNumber;
	public int docType;
	public int documentFolio;
	public int documentId;
	public int documentNumber;
	public int documentType;
	public int expense;
	public String extendedDescription = "";
	public String extraDescription = "";
	public BigDecimal extraDiscount = BigDecimal.ZERO;
	public String extraInfo = "";
	public Vector extraRefs = new Vector();
	public BigDecimal factor = BigDecimal.ZERO;
	public String family = "";
	public String file = "";
	public String finishing = "";
	public int format;
	public BigDecimal grossMargin = BigDecimal.ZERO;
	public BigDecimal grossPrice = BigDecimal.ZERO;
	public String groupCode = "";
	public String grouping = "";
	public int guideLineId;
	public BigDecimal height = BigDecimal.ZERO;
	public int hidden;
	public int hidePrices;
	public int idProduct;
	public int immediateDelivery;
	public BigDecimal initialQuantity = BigDecimal.ZERO;
	public int invoiceId;
	public int invoiceNumber;
	public int invoiceType;
	public BigDecimal invoicedQuantity = BigDecimal.ZERO;
	public String item = "";
	public String itemCode = "";
	public int itemId;
	public String itemName = "";
	public Vector itemRefs = new Vector();
	public BigDecimal largo = BigDecimal.ZERO;
	public BigDecimal lastPrice = BigDecimal.ZERO;
	public BigDecimal length = BigDecimal.ZERO;
	public int lineId;
	public int lineKind;
	public int lineNumber;
	public BigDecimal lineTotal = BigDecimal.ZERO;
	public int lineType;
	public int linea;
	public Vector linkedDetails = new Vector();
	public Vector links = new Vector();
	public int liquidatedDocType;
	public BigDecimal listPrice = BigDecimal.ZERO;
	public int locationId;
	public boolean locked;
	public int lot;
	public BigDecimal manualCost = BigDecimal.ZERO;
	public BigDecimal marginDeduction = BigDecimal.ZERO;
	public int materialIndex;
	public BigDecimal measure = BigDecimal.ZERO;
	public BigDecimal meters = BigDecimal.ZERO;
	public BigDecimal metrosCuadrados = BigDecimal.ZERO;
	public BigDecimal minimumTotal = BigDecimal.ZERO;
	public String name = "";
	public BigDecimal netCost = BigDecimal.ZERO;
	public BigDecimal netPrice = BigDecimal.ZERO;
	public BigDecimal netTotal = BigDecimal.ZERO;
	public Vector noteLines = new Vector();
	public String notes = "";
	public int numero;
	public String numeroDocumento = "";
	public String numeroDocumentoRef = "";
	public String numeroDocumentoRefElectronico = "";
	public String numeroItem = "";
	public String numeroItemRef = "";
	public String numeroItemRefElectronico = "";
	public long numeroNota;
	public String numeroParte = "";
	public int orderLineId;
	public int origenAltNumero;
	public int origenAltTipo;
	public int origenNumero;
	public int origenTipo;
	public long originFolio;
	public String originNote = "";
	public int originNumber;
	public Vector originRefs = new Vector();
	public String originText = "";
	public int originType;
	public String originalItem = "";
	public BigDecimal originalQuantity = BigDecimal.ZERO;
	public Vector origins = new Vector();
	public Vector otherCurrencies = new Vector();
	public int otherNumber;
	public int otherType;
	public String ownerCode = "";
	public BigDecimal pendingQuantity = BigDecimal.ZERO;
	public BigDecimal percent = BigDecimal.ZERO;
	public BigDecimal percentage = BigDecimal.ZERO;
	public int position;
	public BigDecimal precioUnitarioBruto = BigDecimal.ZERO;
	public BigDecimal precioUnitarioNeto = BigDecimal.ZERO;
	public BigDecimal previousQuantity = BigDecimal.ZERO;
	public int priceByArea;
	public int priceView;
	public int printDescriptionOnly;
	public String productCode = "";
	public int productId;
	public int productIndex;
	public String productName = "";
	public String productRef = "";
	public String productUnit = "";
	public int providerId;
	public int purchaseNumber;
	public BigDecimal quantity = BigDecimal.ZERO;
	public BigDecimal quantityTotal = BigDecimal.ZERO;
	public Vector quoteLines = new Vector();
	public BigDecimal rate = BigDecimal.ZERO;
	public BigDecimal realQuantity = BigDecimal.ZERO;
	public int refNumber;
	public int refType;
	public String reference = "";
	public BigDecimal referenceCost = BigDecimal.ZERO;
	public Vector referenceLines = new Vector();
	public Vector references = new Vector();
	public String responsible = "";
	public BigDecimal saleAmount = BigDecimal.ZERO;
	public int salesNumber;
	public Vector serialIds = new Vector();
	public Vector serialNumbers = new Vector();
	public String series = "";
	public String serviceCode = "";
	public String serviceDate = "";
	public int serviceId;
	public int singleDimension;
	public String sku = "";
	public BigDecimal sourceGrossPrice = BigDecimal.ZERO;
	public int sourceId;
	public BigDecimal sourcePrice = BigDecimal.ZERO;
	public Vector sources = new Vector();
	public BigDecimal specialPrice = BigDecimal.ZERO;
	public Vector splits = new Vector();
	public int status;
	public int stockLineId;
	public int subKind;
	public int subLineNumber;
	public Vector subLines = new Vector();
	public BigDecimal substrate = BigDecimal.ZERO;
	public String substrateCode = "";
	public int substrateId;
	public BigDecimal subtotal = BigDecimal.ZERO;
	public int subtype;
	public Summary summary;
	public String supplierCode = "";
	public int supplierId;
	public Vector surcharges = new Vector();
	public Impuesto tax = new Impuesto();
	public TaxInfo taxCategory;
	public TaxInfo taxClass;
	public TaxInfo taxCode;
	public TaxInfo taxInfo = new TaxInfo();
	public String taxName = "";
	public Object taxStatus;
	public Impuesto taxType;
	public Impuesto taxes = new Impuesto();
	public String techSheetUrl = "";
	public String technicalDescription = "";
	public String text = "";
	public String tipoDocumentoRef = "";
	public String tipoDocumentoRefElectronico = "";
	public int tipoNota;
	public BigDecimal total = BigDecimal.ZERO;
	public BigDecimal totalAmount = BigDecimal.ZERO;
	public BigDecimal totalPrice = BigDecimal.ZERO;
	public BigDecimal totalQuantity = BigDecimal.ZERO;
	public String ubicacion = "";
	public int unidadMedida;
	public String unit = "";
	public String unitCode = "";
	public BigDecimal unitCost = BigDecimal.ZERO;
	public BigDecimal unitNetPrice = BigDecimal.ZERO;
	public BigDecimal unitPrice = BigDecimal.ZERO;
	public BigDecimal unitPriceWithTax = BigDecimal.ZERO;
	public BigDecimal usedTotal = BigDecimal.ZERO;
	public int usesArea;
	public BigDecimal valorDescuento = BigDecimal.ZERO;
	public BigDecimal value = BigDecimal.ZERO;
	public int variantId;
	public int varnish;
	public BigDecimal weight = BigDecimal.ZERO;
	public BigDecimal width = BigDecimal.ZERO;
	public boolean zeroQuantity;

	public void addSerial(String value) {
		SerialNumber s = new SerialNumber();
		s.number = value;
		serialNumbers.add(s);
	}

	public void addSurcharge(DetailSurcharge value) {
		surcharges.add(value);
	}

	/**
	 * The source's adjustment lines (surcharges, lineType 1, and discounts, 2) taken over the item lines of lines: one already there (same
	 * type, description and percentage) is kept, the others are added to the document; one given as a percentage is recomputed, over the items
	 * or, with applyBase 1, over what the lines above it left (as withAdjustments).
	 */
	public static void adjust(DispatchGuide document, Vector lines, Vector source) {
		BigDecimal items = BigDecimal.ZERO;
		for (Object o : lines)
			if (Product2.isItem(((DocumentLine) o).lineType)) items = items.add(((DocumentLine) o).computeTotal());
		BigDecimal left = items;
		for (Object o : source) {
			DocumentLine a = (DocumentLine) o, line = null;
			if (a.lineType != 1 && a.lineType != 2) continue;
			for (Object p : lines) {
				DocumentLine l = (DocumentLine) p;
				if (l.lineType == a.lineType && l.description.equals(a.description) && l.percentage.compareTo(a.percentage) == 0) line = l;
			}
			if (line == null) document.addLine(line = a.copy());
			if (a.percentage.signum() != 0) line.total = (a.applyBase == 1 ? left : items).multiply(a.percentage).divide(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP);
			left = a.lineType == 2 ? left.subtract(line.total) : left.add(line.total);
		}
	}

	/**
	 * The lines a catalog discount (Tipo 2) or surcharge (1), p, adds to a document of those lines: this one, of its kind, with its percent (under
	 * each name the windows read) or its amount (net, or gross with prices with VAT, withVat 1) as its price, and its Base as applyBase. It is
	 * exempt when it applies to exempt items (AplicaA 3), or to what the document has (0) and that is exempt items only; a percent for both kinds
	 * adds an exempt copy. Its tax is one under both names (tax, counted; taxType, the discount editor's). Any other product: this line.
	 */
	public Vector adjustmentLines(Product2 p, Vector lines, int withVat) {
		Vector v = new Vector(java.util.List.of(this));
		if (!Product2.isAdjustment(p.itemType)) return v;
		lineType = p.itemType;
		percent = rate = percentage = p.percent;
		unitPrice = p.getPrice(withVat);
		applyBase = p.discountBase;
		factor = percent; // RegistroFactura opens the editor on a line of price 0 and factor at most 1 (no amount)
		if (description.length() == 0) description = p.description; // RegistroFactura leaves it to the builder
		tax = taxType = taxType != null ? taxType : tax;
		boolean net = false, exempt = false;
		for (Object o : lines)
			if (!Product2.isAdjustment(((DocumentLine) o).lineType)) {
				if (((DocumentLine) o).isExemptLine()) exempt = true; else net = true;
			}
		if (p.appliesTo == 0 && net && exempt && percent.signum() != 0) {
			DocumentLine e = copy();
			e.tax = e.taxType = new Impuesto(1);
			e.tax.exempt = 1;
			v.add(e);
		}
		if (p.appliesTo == 3 || p.appliesTo == 0 && exempt && !net) tax.exempt = tax.code = 1;
		return v;
	}

	/**
	 * The discount (line type 2) and surcharge (1) lines' totals, in order, over the items of their kind, taxed or exempt (exempt lines, or all
	 * with allExempt), whose totals are net and exempt: a percent of them, or with applyBase 1 of what the lines above it left; else their quantity
	 * times price. Gives the net and exempt with them, then the discounts' and the surcharges' sums.
	 */
	public static BigDecimal[] withAdjustments(Vector lines, BigDecimal net, BigDecimal exempt, boolean allExempt) {
		BigDecimal[] items = {net, exempt}, s = {net, exempt, BigDecimal.ZERO, BigDecimal.ZERO};
		for (Object o : lines) {
			DocumentLine l = (DocumentLine) o;
			if (!Product2.isAdjustment(l.lineType)) continue;
			int k = allExempt || l.isExemptLine() ? 1 : 0, sum = l.lineType == 2 ? 2 : 3;
			l.rate = l.percentage = l.percent;
			l.total = l.percent.signum() == 0 ? l.computeTotal() : (l.applyBase == 1 ? s : items)[k].multiply(l.percent).divide(new BigDecimal(100), 0, RoundingMode.HALF_UP);
			s[k] = sum == 2 ? s[k].subtract(l.total) : s[k].add(l.total);
			s[sum] = s[sum].add(l.total);
		}
		return s;
	}

	/** Lines of a document in another currency, into pesos at that rate: unit price, amount discount and total. */
	public static void applyExchangeRate(Vector a0, BigDecimal a1) {
		for (Object o : a0) {
			DocumentLine l = (DocumentLine) o;
			l.unitPrice = l.unitPrice.multiply(a1).setScale(DocumentTypes.MAX_DECIMALES_PRECIO, RoundingMode.HALF_UP);
			l.discountAmount = l.discountAmount.multiply(a1).setScale(DocumentTypes.MAX_DECIMALES_PRECIO, RoundingMode.HALF_UP);
			l.total = l.total.multiply(a1).setScale(0, RoundingMode.HALF_UP);
		}
	}

	public void applyPrice(Price value) {
		unitPrice = value.unitPrice;
		discountPercent = value.percentDiscount;
		discountAmount = value.amountDiscount;
		discountMode = value.percentDiscount.signum() == 0 && value.amountDiscount.signum() != 0 ? 1 : 0;
	}

	/** A purchase line's price as fetched from the supplier (loadSupplierPrice, resolvePrice, priceOf), applied as applyPrice does; none (null) keeps the line's price. */
	public void applyPurchasePrice(Object value) {
		if (value != null) applyPrice((Price) value);
	}

	// An invoice's rates (Invoice.rates) are filled by nothing, neither a window nor the server: there is nothing to apply.
	public void applyRates(String a0, BigDecimal a1) {
	}

	public void assignSingleCostCenter(int value) {
		costCenterLines.clear();
		setCostCenterQuantity(value, quantity);
	}

	public void calculate(int a0, int a1, BigDecimal a2) {
		total = computeTotal(a0);
	}

	public void calculate(PriceSettings a0, int a1, String a2) {
		total = computeTotal();
	}

	public DocumentLine copy() {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return (DocumentLine) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// As applyRates: Invoice.rates is filled by nothing.
	public void copyRates(String value) {
	}

	/** The description as printed with the document's description format (a String.format pattern for it); without one, the description. */
	public String descripcionImpresa(String value) {
		return value.length() == 0 ? description : String.format(value, description);
	}

	public BigDecimal getCostCenterQuantity(int value) {
		for (Object o : costCenterLines)
			if (((DetailLine) o).costCenterId == value) return ((DetailLine) o).quantity;
		return BigDecimal.ZERO;
	}

	public DetailKey getKey() {
		return new DetailKey(docType == 0 ? documentId : docNumber, docType, lineNumber); // with its type, a document is named by its number
	}

	public int getLot() {
		return lot;
	}

	public BigDecimal getPricingQuantity() {
		return BigDecimal.ZERO;
	}

	public int getQuantity() {
		return quantity.intValue();
	}

	/** Its serial numbers, as text. */
	public Vector getSerialIdList() {
		Vector v = new Vector();
		for (Object o : serialNumbers) v.add(((SerialNumber) o).number);
		return v;
	}

	public static boolean hasAmountDiscounts(Vector value) {
		if (value == null) return false; // a list with nothing selected
		for (Object o : value)
			if (((DocumentLine) o).discountAmount.signum() != 0) return true;
		return false;
	}

	public static boolean hasClientCodes(Vector value) {
		for (Object o : value)
			if (((DocumentLine) o).clientCode.length() > 0) return true;
		return false;
	}

	public static boolean hasCodes(Vector value) {
		for (Object o : value)
			if (((DocumentLine) o).code.length() > 0) return true;
		return false;
	}

	public static boolean hasCodesB(Vector value) {
		for (Object o : value)
			if (((DocumentLine) o).codeB.length() > 0) return true;
		return false;
	}

	public static boolean hasDiscounts(Vector value) {
		return hasAmountDiscounts(value) || hasPercentDiscounts(value);
	}

	public static boolean hasPercentDiscounts(Vector value) {
		for (Object o : value)
			if (((DocumentLine) o).discountPercent.signum() != 0) return true;
		return false;
	}

	/** True when some line carries tax (is not exempt). */
	public static boolean hasTaxedLines(Vector value) {
		for (Object o : value)
			if (!((DocumentLine) o).isExemptLine()) return true;
		return false;
	}

	public boolean hasSerialNumbers() {
		return !serialNumbers.isEmpty();
	}

	/** Whether a line's unit price has decimals (it prints wider). */
	public static boolean hasWidePrices(Vector value) {
		for (Object o : value)
			if (((DocumentLine) o).unitPrice.stripTrailingZeros().scale() > 0) return true;
		return false;
	}

	public boolean isCostCenterValid() {
		BigDecimal assigned = BigDecimal.ZERO;
		for (Object o : costCenterLines) assigned = assigned.add(((DetailLine) o).quantity);
		return assigned.compareTo(quantity) <= 0;
	}

	/** Takes in another line of the same item: its quantity and origins. */
	public void merge(DocumentLine value) {
		quantity = quantity.add(value.quantity);
		originRefs.addAll(value.originRefs);
	}

	/**
	 * The net of the lines carrying the additional tax with the given code, in whole pesos: their totals (netTotal adds the internal surcharges,
	 * a cost). A line carries it among its tax lines or, a purchase line, among its product's taxes (taxInfo).
	 */
	public static long netForTax(Vector a0, String a1) {
		BigDecimal net = BigDecimal.ZERO;
		for (int i = 0; i < a0.size(); i++) {
			DocumentLine line = (DocumentLine) a0.get(i);
			boolean carries = false;
			for (Object t : line.taxes.additionalTaxes) carries |= ((TaxLine) t).code.equals(a1);
			if (line.taxInfo != null) for (Object t : line.taxInfo.taxes) carries |= ((Tax) t).code.equals(a1);
			if (carries) net = net.add(line.total);
		}
		return net.setScale(0, java.math.RoundingMode.HALF_UP).longValue();
	}

	public void removeCostCenter(int value) {
		costCenterLines.remove(value);
	}

	/** Removes the serial number at that position counted from 1. */
	public void removeSerial(int value) {
		serialNumbers.remove(value - 1);
	}

	public void removeSurcharge(int value) {
		surcharges.remove(value);
	}

	/** Its unit price and total at the precision the tables show them (reutil.Informe.N_DEC_MIN_VISTOS_PREC decimals, whole pesos). */
	public void roundToDisplay() {
		unitPrice = reutil.Util.abreviar(unitPrice, reutil.Informe.N_DEC_MIN_VISTOS_PREC);
		total = total.setScale(0, RoundingMode.HALF_UP);
	}

	public void setCostCenterQuantity(int a0, BigDecimal a1) {
		for (Object o : costCenterLines)
			if (((DetailLine) o).costCenterId == a0) {
				((DetailLine) o).quantity = a1;
				return;
			}
		DetailLine center = new DetailLine();
		center.costCenterId = a0;
		center.quantity = a1;
		costCenterLines.add(center);
	}

	/** The order it comes from, as its origins show it (originText). */
	public void setSourceRef(String value) {
		originText = value;
	}

	/** The taxed lines' unit prices with VAT at that rate (a2 true) or without it, and the item lines' totals again. */
	public static void changeVat(Vector a0, BigDecimal a1, boolean a2) {
		BigDecimal f = BigDecimal.ONE.add(a1.movePointLeft(2));
		for (Object o : a0) {
			DocumentLine l = (DocumentLine) o;
			if (l.isExemptLine()) continue;
			l.unitPrice = a2 ? l.unitPrice.multiply(f).setScale(DocumentTypes.DECIMALES_PRECIO, RoundingMode.HALF_UP) : l.unitPrice.divide(f, DocumentTypes.DECIMALES_PRECIO, RoundingMode.HALF_UP);
			if (Product2.isItem(l.lineType)) l.total = l.computeTotal();
		}
	}

	/** Whether a document's discount mode (discountMode) gives the discounts as amounts. */
	public static boolean usesDiscountAmounts(int value) {
		return value == 1;
	}

	/** Quantity times unit price, less the line's discount (a percent, or an amount when discountMode is 1), rounded to whole pesos (or to the given decimals). */
	public BigDecimal computeTotal() {
		return computeTotal(0);
	}

	BigDecimal computeTotal(int decimals) {
		BigDecimal gross = gross();
		BigDecimal off = discountMode == 1 ? discountAmount : gross.multiply(discountPercent).divide(new BigDecimal(100));
		return gross.subtract(off).setScale(decimals, RoundingMode.HALF_UP);
	}

	/**
	 * Quantity times unit price; a line of a "Cantidad, Descripción, Total" table has no unit price but the total typed in its editor (lineTotal,
	 * ProductLineDialog); one of a table priced per area (usesArea 1, its M2 or CM2 format: "$ x M2") has its price per square unit and its area
	 * (meters, its editor's dimensions times its quantity) as what is priced; a settlement's species line (SpeciesDialog) has no unit price but its
	 * net total.
	 */
	public BigDecimal gross() {
		if (unitPrice.signum() == 0 && lineTotal.signum() == 0 && netTotal.signum() != 0) return netTotal;
		return unitPrice.signum() == 0 && lineTotal.signum() != 0 ? lineTotal : (usesArea == 1 ? meters : quantity).multiply(unitPrice);
	}

	/**
	 * The quote's line editor (ProductLineDialog) writes the dimensions in dimensionsText (free text), dimensionType (its unit), dimWidth,
	 * dimHeight and meters (the area); the quote printers read them as dimensionText, dimensionUnit, width, height and area.
	 */
	public void forPrinting() {
		dimensionText = dimensionsText;
		dimensionUnit = dimensionType;
		width = dimWidth;
		height = dimHeight;
		area = meters;
	}

	/**
	 * Its dimensions and its price per area as value has them (see forPrinting and gross), and its URL ficha técnica and extended description
	 * (the line editor's tab Descripción extendida): a saved quote keeps them with its sections, not in its lines' rows (DataAccess_.saveQuote,
	 * getQuote); none (a quote saved without them) leaves its own.
	 */
	public DocumentLine dimensionsOf(DocumentLine value) {
		if (value == null) return this;
		dimensionsText = value.dimensionsText;
		dimensionType = value.dimensionType;
		dimWidth = value.dimWidth;
		dimHeight = value.dimHeight;
		meters = value.meters;
		singleDimension = value.singleDimension;
		usesArea = value.usesArea;
		techSheetUrl = value.techSheetUrl;
		extendedDescription = value.extendedDescription;
		return this;
	}

	/** Its total as its document counts it: an item's quantity times price less its discount; a discount's (line type 2) taken off, a surcharge's (1) added. */
	public BigDecimal countedTotal() {
		return !Product2.isAdjustment(lineType) ? computeTotal() : lineType == 2 ? total.negate() : total;
	}

	/** An exempt line: its tax is marked exempt, under the name its window gave it (tax, or taxType: Nota de Venta, O.T.; taxInfo type 1: a settlement's species). */
	public boolean isExemptLine() {
		return tax != null && tax.exempt == 1 || taxType != null && taxType.exempt == 1 || taxInfo != null && taxInfo.type == 1;
	}

	/** Whether any of the lines has a quantity with decimals. */
	public static boolean hasDecimalQuantities(Vector lines) {
		for (int i = 0; i < lines.size(); i++)
			if (((DocumentLine) lines.get(i)).quantity.stripTrailingZeros().scale() > 0) return true;
		return false;
	}
}
