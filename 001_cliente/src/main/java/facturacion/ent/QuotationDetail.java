package facturacion.ent;

/** A line of a quotation request: a document line that also keeps the editor kind and the product's type and properties. */
public class QuotationDetail extends DocumentLine {
	public int kind;
	public ItemProperties properties;
	public int type;
}
