package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class VoucherDetail extends DetalleToma {
	public String claseImpuesto = "";
	public String code = "";
	public BigDecimal cost = BigDecimal.ZERO;
	public String description = "";
	public int destinationId;
	public String destinationStockAfter = "";
	public String destinationStockBefore = "";
	public int destinationWarehouse;
	public int destinationWarehouseId;
	public BigDecimal discount = BigDecimal.ZERO;
	public long documentId;
	public String idBodega = "";
	public int itemId;
	public String itemName = "";
	public int line;
	public int lineNumber;
	public BigDecimal lineTotal = BigDecimal.ZERO;
	public Vector lots = new Vector();
	public String movement = "";
	public BigDecimal movementType = BigDecimal.ZERO;
	public Movimiento movimiento;
	public String name = "";
	public int originId;
	public int originWarehouse;
	public String precioUnitario = "";
	public BigDecimal price = BigDecimal.ZERO;
	public String productCode = "";
	public String productName = "";
	public String reference = "";
	public String stockAfter = "";
	public BigDecimal stockAfterTotal = BigDecimal.ZERO;
	public String stockAfterWarehouse = "";
	public String stockAnteriorBodega = "";
	public BigDecimal stockAnteriorTotal = BigDecimal.ZERO;
	public String stockBefore = "";
	public BigDecimal stockBeforeTotal = BigDecimal.ZERO;
	public String stockBeforeWarehouse = "";
	public String stockPosteriorBodega = "";
	public BigDecimal stockPosteriorTotal = BigDecimal.ZERO;
	public BigDecimal total = BigDecimal.ZERO;
	public String totalAfter = "";
	public String totalBefore = "";
	public BigDecimal totalCost = BigDecimal.ZERO;
	public String totalStockAfter = "";
	public String totalStockBefore = "";
	public String typeName = "";
	public String unidad = "";
	public Unidad unit;
	public BigDecimal unitCost = BigDecimal.ZERO;
	public String unitName = "";
	public BigDecimal unitPrice = BigDecimal.ZERO;
	public String warehouseName = "";

	/** The detail as a document line: its product, quantity, line and cost. */
	public DocumentLine aLineaDocumento() {
		// Copies only product, code, description, quantity, line number and cost, and puts cost
		// into the line's unitCost rather than this detail's unitCost field.
		DocumentLine l = new DocumentLine();
		l.productId = productId;
		l.code = code;
		l.description = description;
		l.quantity = quantity;
		l.lineNumber = lineNumber;
		l.unitCost = cost;
		return l;
	}

	/** Each detail's total (its quantity times its cost) and unit price as shown; their sum. */
	public static BigDecimal recalculate(Vector details) {
		BigDecimal sum = BigDecimal.ZERO;
		// Each element must be a VoucherDetail or the cast throws ClassCastException; a null
		// quantity or cost throws NullPointerException.
		for (Object o : details) {
			VoucherDetail d = (VoucherDetail) o;
			// Scale 0 rounds half up to whole units: quantity 2.5 at cost 1001 gives 2502.5,
			// stored as 2503.
			d.total = d.quantity.multiply(d.cost).setScale(0, java.math.RoundingMode.HALF_UP);
			// toPlainString avoids exponent form: 1500.00 stripped is 1.5E+3 but shows as "1500",
			// and 0.50 shows as "0.5".
			d.precioUnitario = d.cost.stripTrailingZeros().toPlainString();
			sum = sum.add(d.total);
		}
		return sum;
	}

	/**
	 * A deep copy through Java serialization: the detail and every object it references (lots,
	 * movimiento, unit) are written and read back as new objects. Each of them must be
	 * Serializable, and any failure comes out as an unchecked RuntimeException.
	 */
	public VoucherDetail copy() {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			// Closing flushes the object stream, so the whole object is in the byte array before
			// toByteArray reads it.
			out.close();
			return (VoucherDetail) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The voucher line an item's lots are saved to (CatalogService.saveLots): its line, product, quantity and lot allocations. */
	public static VoucherDetail fromDetail(MissingItem value) {
		VoucherDetail d = new VoucherDetail();
		// line and lineNumber both take the item's line, so either field finds it.
		d.line = d.lineNumber = value.line;
		d.productId = d.itemId = value.productId;
		d.quantity = value.quantity;
		// The lots Vector is the MissingItem's own object, so later changes to it show in both.
		d.lots = value.lots;
		return d;
	}

	/**
	 * Unlike aLineaDocumento, this also copies prices, discount, total, both cost fields,
	 * reference and unit name; the line's unit comes from unitName, not from the Unidad field.
	 */
	public DocumentLine toDocumentLine() {
		DocumentLine line = new DocumentLine();
		line.productId = productId;
		line.code = code;
		line.description = description;
		line.quantity = quantity;
		line.unitPrice = unitPrice;
		line.discount = discount;
		line.total = total;
		line.cost = cost;
		line.unitCost = unitCost;
		line.lineNumber = lineNumber;
		line.reference = reference;
		line.unit = unitName;
		return line;
	}
}
