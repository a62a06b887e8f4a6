/*
 * Extends Detalle with public fields only. Most are int numbers, types, folios and line numbers
 * for the guide, invoice, note, reference, source, target and other documents a line can point to.
 * The three ranked primario, secundario and terciario triples hold a number, a type and a line.
 * The unit cost starts at zero.
 */
package facturacion.ent;

import java.math.BigDecimal;

/** A line's reference to a line of another document: one of the details (Detalle) a document line carries. */
public class LineDetail extends Detalle {
	public int docNumber;
	public int docType;
	public int folio;
	public int guideLine;
	public int guideNumber;
	public int guideType;
	public int invoiceFolio;
	public int invoiceId;
	public int invoiceLine;
	public int invoiceNumber;
	public int invoiceType;
	public int lineNumber;
	public int noteFolio;
	public int noteLine;
	public int noteType;
	public int otherLine;
	public int otherNumber;
	public int otherType;
	/**
	 * Unlike every other line field, the three ranked line fields are strings, and they start
	 * empty rather than at zero.
	 */
	public String primarioLinea = "";
	public int primarioNumero;
	public int primarioTipo;
	public int refDocType;
	public int refFolio;
	public int refLineNumber;
	public String secundarioLinea = "";
	public int secundarioNumero;
	public int secundarioTipo;
	public int sourceDocNumber;
	public int sourceDocType;
	public int sourceId;
	public int sourceLine;
	public int sourceLineNumber;
	public int sourceType;
	public int targetId;
	public int targetLine;
	public int targetType;
	public String terciarioLinea = "";
	public int terciarioNumero;
	public int terciarioTipo;
	/**
	 * Unit cost is the only decimal field; all the other numeric fields start at int zero.
	 */
	public BigDecimal unitCost = BigDecimal.ZERO;
}
