package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class PurchaseOrder implements Serializable {
	public static final int DISPATCH = 1;
	public static final int PICKUP = 2;
	public Vector additionalTaxes = new Vector();
	public Address address;
	public int annulled;
	public reutil.Fecha approvalDate;
	public int approved;
	public String approvedBy = "";
	public String approverId = "";
	public int aprobada;
	public int aprobadaPor;
	public String bodegaDireccion = "";
	public int bodegaId;
	public String bodegaNombre = "";
	public int cancelled;
	public String centroCostoCodigo = "";
	public String centroCostoNombre = "";
	public Address clientAddress;
	public String condicionEntrega = "";
	public String condicionPago = "";
	public int condicionPagoId;
	public Contact contact = new Contact();
	public int correlativo;
	public String costCenterCode = "";
	public String costCenterDescription = "";
	public int costCenterId;
	public String cotizacion = "";
	public long creacion;
	public int creadaPor;
	public Vector creditNotes = new Vector();
	public int currency;
	public ContactInfo datosContacto = new ContactInfo();
	public String deliveryConditions = "";
	public reutil.Fecha deliveryDate;
	public int deliveryMode;
	public String deliveryPlace = "";
	public String deliveryTerms = "";
	public Vector despatchDocuments = new Vector();
	public int dispatchMode;
	public int docType;
	public int documentId;
	public String dueDates = "";
	public int entregaInmediata;
	public reutil.Fecha fecha;
	public reutil.Fecha fechaEntrega;
	public String fechaRegistro = "";
	public int formatoId;
	public int id;
	public int immediateDelivery;
	public String isoCode = "";
	public reutil.Fecha issueDate;
	public String issuerId = "";
	public int lastRevision;
	public Vector lines = new Vector();
	public String linkRef = "";
	public int listId;
	public String lugarEntrega = "";
	public int moneda;
	public int mostrarCodigoPrincipal;
	public int mostrarCodigoProveedor;
	public String notes = "";
	public long number;
	public int numero;
	public String observations = "";
	public BigDecimal paidAmount = BigDecimal.ZERO;
	public int paymentConditionId;
	public String paymentConditionText = "";
	public String paymentNote = "";
	public String paymentTerms = "";
	public int preciosConIva;
	public int priceMode;
	public int pricesIncludeTax;
	public int pricesWithTax;
	public String projectCode = "";
	public String projectName = "";
	public String quotation = "";
	public String quoteReference = "";
	public int requesterId;
	public int revision;
	public int showLeftCode;
	public int showMainCode;
	public int showRightCode;
	public int showSupplierCode;
	public int solicitanteId;
	public String sourceRef = "";
	public int state;
	public int status;
	/** The order's supplier as it prints: the windows fill supplierData, PurchaseOrderPrinter reads supplier (one object). */
	public Supplier2 supplier = new Supplier2();
	public Supplier2 supplierData = supplier;
	public int supplierId;
	public int tipoDocumento;
	public Totals totals = new Totals();
	public int type;
	public int version;
	public int voided;
	public String warehouse = "";
	public String warehouseCode = "";
	public String warehouseName = "";

	/** The windows read the totals right after adding, removing or replacing a line: each of them recalculates. */
	public void addLine(DocumentLine value) {
		lines.add(value);
		recalculate();
	}

	public void agregarDetalle(DocumentLine value) {
		addLine(value);
	}

	/** The lines a charge or discount of that product adds (DocumentLine.adjustmentLines). */
	public Vector createChargeLines(DocumentLine a0, Product2 a1) {
		return a0.adjustmentLines(a1, lines, preciosConIva | pricesIncludeTax);
	}

	public void eliminarDetalle(int value) {
		removeLine(value);
	}

	/** The order's own cost center (costCenterId, chosen in Más Datos), then those the lines are assigned to, each once, in line order. */
	public Vector getCostCenterIds() {
		Vector ids = new Vector();
		if (costCenterId != 0) ids.add(costCenterId);
		for (Object o : lines)
			for (Object c : ((DocumentLine) o).costCenterLines)
				if (!ids.contains(((DetailLine) c).costCenterId)) ids.add(((DetailLine) c).costCenterId);
		return ids;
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

	/** The lines that hold a product, in line order. */
	public Vector getDetallesConProducto() {
		Vector v = new Vector();
		for (Object o : lines)
			if (((DocumentLine) o).productId != 0) v.add(o);
		return v;
	}

	/** The order's key (its number and type), as the e-mail that sends it names it. */
	public CreditNote getDocumentTitle() {
		return new CreditNote(id, number, docType);
	}

	public Vector getLines() {
		return lines;
	}

	public String getNumberText() {
		return number == 0 ? "" : "" + number;
	}

	/** The product ids of getDetallesConProducto, in the same order. */
	public Vector getProductoIds() {
		Vector ids = new Vector();
		for (Object o : getDetallesConProducto())
			ids.add(((DocumentLine) o).productId);
		return ids;
	}

	/** The product lines of the order. */
	public Vector getProducts() {
		Vector products = new Vector();
		for (int i = 0; i < lines.size(); i++)
			if (Product2.isProduct(((DocumentLine) lines.get(i)).lineType)) products.add(lines.get(i));
		return products;
	}

	/** The lines' total before the discounts and surcharges (the printer's SubTotal, above them). */
	public BigDecimal getSubTotal() {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < lines.size(); i++)
			if (!Product2.isAdjustment(((DocumentLine) lines.get(i)).lineType)) sum = sum.add(((DocumentLine) lines.get(i)).total);
		return sum;
	}

	public boolean hasDiscounts() {
		return DocumentLine.hasDiscounts(lines);
	}

	public boolean hasExemptLines() {
		for (int i = 0; i < lines.size(); i++)
			if (((DocumentLine) lines.get(i)).isExemptLine()) return true;
		return false;
	}

	public boolean hasTaxedLines() {
		for (int i = 0; i < lines.size(); i++) {
			DocumentLine line = (DocumentLine) lines.get(i);
			if (Product2.isItem(line.lineType) && !line.isExemptLine()) return true;
		}
		return false;
	}

	public Vector lines() {
		return lines;
	}

	/**
	 * OrdenCompraDialog names the order's data in Spanish, the printer and the lists in English: each English datum takes its Spanish twin
	 * when that one has a value. The lines keep their ordered quantities (the printer prints them).
	 */
	public void normalize() {
		if (fecha != null) issueDate = fecha;
		if (fechaEntrega != null) deliveryDate = fechaEntrega;
		if (numero != 0) number = numero;
		if (condicionPago.length() > 0) paymentTerms = condicionPago;
		if (cotizacion.length() > 0) quotation = cotizacion;
		if (lugarEntrega.length() > 0) deliveryPlace = lugarEntrega;
		if (condicionEntrega.length() > 0) deliveryTerms = condicionEntrega;
		if (bodegaNombre.length() > 0) warehouse = bodegaNombre;
		if (entregaInmediata != 0) immediateDelivery = entregaInmediata;
		if (aprobada != 0) approved = aprobada;
		if (moneda != 0) currency = moneda;
		if (preciosConIva != 0) pricesWithTax = preciosConIva;
		if (solicitanteId != 0) requesterId = solicitanteId;
		if (mostrarCodigoPrincipal != 0) showLeftCode = mostrarCodigoPrincipal;
		if (mostrarCodigoProveedor != 0) showRightCode = mostrarCodigoProveedor;
		// the supplier's snapshot (InvoiceHelper.fillSnapshotFromLine) and the contact of Más Datos, as the printer reads them
		if (supplier.businessName.length() > 0) supplier.name = supplier.businessName;
		if (supplier.taxId.length() > 0) supplier.rut = supplier.taxId;
		if (supplier.comunaName.length() > 0) supplier.commune = supplier.comunaName;
		if (datosContacto.contact.length() > 0) supplier.contactName = datosContacto.contact;
		if (datosContacto.fono.length() > 0) supplier.contactPhone = datosContacto.fono;
		if (datosContacto.email.length() > 0) supplier.contactEmail = datosContacto.email;
		if (datosContacto.departamento.length() > 0) supplier.department = datosContacto.departamento;
	}

	public void recalcular() {
		currency = moneda; // OrdenCompraDialog's currency (also back to PESOS, 0, which normalize doesn't copy), as its save and the printer read it
		recalculate();
	}

	public void recalculate() {
		BigDecimal net = BigDecimal.ZERO;
		BigDecimal exempt = BigDecimal.ZERO;
		for (int i = 0; i < lines.size(); i++) {
			DocumentLine line = (DocumentLine) lines.get(i);
			// Line types: 0 item, 1 surcharge, 2 discount (taken after the items, DocumentLine.withAdjustments), 10 and 11 the initial and final texts.
			if (line.lineType == 10 || line.lineType == 11 || Product2.isAdjustment(line.lineType)) continue;
			if (Product2.isItem(line.lineType)) line.total = Quote.lineTotal(line, moneda); // with the decimals of its currency (moneda), as a quote's
			if (DocumentTypes.isExempt(tipoDocumento) || line.isExemptLine()) exempt = exempt.add(line.total);
			else net = net.add(line.total);
		}
		BigDecimal[] s = DocumentLine.withAdjustments(lines, net, exempt, DocumentTypes.isExempt(tipoDocumento));
		// Dcto and Rcgo global as OrdenCompraDialog, FormularioOrdenCompra and the printer read them
		totals.setAdjustments(s[2], s[3]);
		// with "Precios c/IVA" (OrdenCompraDialog's preciosConIva, FormularioOrdenCompra's pricesIncludeTax) the taxed amount holds its VAT; rounded to the decimals of its currency
		totals.compute(s[0], s[1], preciosConIva | pricesIncludeTax, moneda);
	}

	public void reemplazarDetalle(DocumentLine a0, int a1) {
		replaceLine(a0, a1);
	}

	public void removeLine(int value) {
		lines.remove(value);
		recalculate();
	}

	public void replaceLine(DocumentLine a0, int a1) {
		lines.set(a1, a0);
		recalculate();
	}

	public void setLine(DocumentLine a0, int a1) {
		replaceLine(a0, a1);
	}

	public boolean tieneTotalNegativo() {
		return totals.total.signum() < 0;
	}

	/** Its prices with VAT (the flags its windows read under three names at 1). */
	public void toGrossPrices() {
		DocumentLine.changeVat(lines, totals.taxRate, true);
		preciosConIva = pricesIncludeTax = pricesWithTax = 1;
		recalculate();
	}

	/** Its prices without VAT (the flags its windows read under three names at 0). */
	public void toNetPrices() {
		DocumentLine.changeVat(lines, totals.taxRate, false);
		preciosConIva = pricesIncludeTax = pricesWithTax = 0;
		recalculate();
	}

	public DocRef toReference() {
		DocRef r = new DocRef(number, docType);
		r.supplierId = supplierId;
		return r;
	}
}
