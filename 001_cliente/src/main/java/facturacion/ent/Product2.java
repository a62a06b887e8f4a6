package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Product2 implements Serializable {
	public static final int ADVERTISING_TYPE = 1;
	public static final String DEFAULT_ORIGIN = "DEFAULT_ORIGIN";
	public static final int TYPE_COMMISSION = 3;
	public static final int TYPE_CRANE_EXPENSE = 5; // Producto.TipoItem 4 is a service
	public String accountCode = "";
	public int adjustmentKind;
	public String alternateCode = "";
	public BigDecimal amount = BigDecimal.ZERO;
	public BigDecimal amountWithVat = BigDecimal.ZERO;
	public BigDecimal amountWithoutVat = BigDecimal.ZERO;
	public int appliesTo;
	public BigDecimal averageCost = BigDecimal.ZERO;
	public String barcode = "";
	public int baseMode;
	public BigDecimal basePrice = BigDecimal.ZERO;
	public Vector bomComponents = new Vector();
	public int catalogId;
	public int categoria;
	public Category category;
	public int categoryId;
	public String claseImpuesto = "";
	public Classification classification;
	public String code = "";
	public Object codeData;
	public String codigoImpuesto = "";
	public Vector components = new Vector();
	public int confirmValue;
	public BigDecimal cost = BigDecimal.ZERO;
	public String description = "";
	public String detalleAdicional = "";
	public int disabled;
	public int discountBase;
	public int discountType;
	public int editable;
	public int expense;
	public String extendedDescription = "";
	public String extraDescription = "";
	public String extraInfo = "";
	public String family = "";
	public int forSale;
	public BigDecimal grossAmount = BigDecimal.ZERO;
	public BigDecimal grossPrice = BigDecimal.ZERO;
	public Category group;
	public String grouping = "";
	public int hammerCommission;
	public int id;
	public Vector images = new Vector();
	public int inUse;
	public int inactive;
	public String internalCode = "";
	public int isDefault;
	public int itemType;
	public BigDecimal kilos = BigDecimal.ZERO;
	public int kind;
	public int lineType;
	public BigDecimal listPrice = BigDecimal.ZERO;
	public String longDescription = "";
	public BigDecimal maxStock = BigDecimal.ZERO;
	public BigDecimal minStock = BigDecimal.ZERO;
	public String name = "";
	public BigDecimal netAmount = BigDecimal.ZERO;
	public BigDecimal netPrice = BigDecimal.ZERO;
	public String notes = "";
	public String numeroParte = "";
	public String observation = "";
	public String origin = "";
	public BigDecimal percent = BigDecimal.ZERO;
	public BigDecimal percentage = BigDecimal.ZERO;
	public String precio = "";
	public BigDecimal price = BigDecimal.ZERO;
	public Object priceData;
	public Vector priceLines = new Vector();
	public int priceMode;
	public String productCode = "";
	public int productId;
	public int productType;
	public String properties = "";
	public int quantityPriceId;
	public BigDecimal rate = BigDecimal.ZERO;
	public Vector rawMaterials = new Vector();
	public String reference = "";
	public BigDecimal referenceCost = BigDecimal.ZERO;
	public int replenishment;
	public int requiereEdicion;
	public int scale;
	public String sku = "";
	public int sold;
	public int state;
	public int status;
	public int stockControlled;
	public Vector stockEquivalences = new Vector();
	public Vector stockLevels = new Vector();
	public int subKind;
	public int subtype;
	public Tax tax;
	public String taxCode = "";
	public Vector taxCodes = new Vector();
	public Impuesto taxData;
	public int taxExempt;
	public int taxId;
	public TaxInfo taxInfo = new TaxInfo();
	public int taxKind;
	public String taxName = "";
	public TaxProfile taxProfile;
	public BigDecimal taxRate = BigDecimal.ZERO;
	public int taxType;
	public String taxTypeCode = "";
	public Impuesto taxes = new Impuesto();
	public String technicalDescription = "";
	public String technicalSheetUrl = "";
	public String tipoImpuesto = "";
	public BigDecimal totalStock = BigDecimal.ZERO;
	public int type;
	public String ubicacion = "";
	public Unidad unit = new Unidad();
	public BigDecimal unitCost = BigDecimal.ZERO;
	public Unidad unitInfo = unit;
	public BigDecimal unitKilos = BigDecimal.ZERO;
	public BigDecimal unitPrice = BigDecimal.ZERO;
	public BigDecimal value = BigDecimal.ZERO;
	public int variantId;
	public String warehouseLocation = "";

	/** The list price, with VAT when value is 1, net otherwise. */
	public BigDecimal getPrice(int value) {
		return value == 1 ? grossPrice : netPrice;
	}

	public static boolean hasQuantity(int value) {
		return value == 0;
	}

	public static boolean isAdjustment(int value) {
		return value == 1 || value == 2;
	}

	/** Text lines (10, 11: a room's subtotal, a comment) carry no amount of their own and continue the item above them. */
	public static boolean isInformative(int value) {
		return value == 10 || value == 11;
	}

	/** A product's (0) or a service's (4) line: it has its quantity, price and total; the others are surcharges, discounts and texts. */
	public static boolean isItem(int value) {
		return value == 0 || value == 4;
	}

	public static boolean isItemLine(int value) {
		return isItem(value);
	}

	/** A movement guide prints the product lines (the ones that move stock). */
	public static boolean isPrintable(int value) {
		return isItem(value);
	}

	/** Lines with VAT (tax 0) or exempt (1) are the document's items; lines of other taxes print with the totals. */
	public static boolean isPrintableTax(Impuesto value) {
		return value == null || value.id <= 1;
	}

	/** A line the tables show with its number, quantity, price and total: a product's or a service's (isItem). */
	public static boolean isProduct(int value) {
		return isItem(value);
	}

	/** A line that shows its quantity, price and total in the lists' tables: a product's or a service's (isItem), as a saved line reads back. */
	public static boolean isProductKind(int value) {
		return isItem(value);
	}

	public static boolean isProductType(int value) {
		return value == 0;
	}

	/** A line with a product code is a catalogue item; a line without one is free text. */
	public static boolean isStockItem(String value) {
		return value.length() > 0;
	}

	/** The stock held in the given warehouse, from the product's stock levels. */
	public BigDecimal stockIn(int value) {
		BigDecimal stock = BigDecimal.ZERO;
		for (int i = 0; i < stockLevels.size(); i++) {
			StockLevel level = (StockLevel) stockLevels.get(i);
			if (level.warehouseId == value)
				stock = stock.add(level.stock);
		}
		return stock;
	}

	public String toString() {
		return description;
	}
}
