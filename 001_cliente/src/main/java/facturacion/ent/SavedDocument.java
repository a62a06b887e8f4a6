/*
 * Serializable record of a saved document's type, code and font, with its accounting period, print
 * format, template and a flag for printing before receipt.
 */
package facturacion.ent;

import java.io.Serializable;

public class SavedDocument implements Serializable {
	public String code = "";
	public AccountingPeriod currentPeriod;
	public int documentType;
	public int font;
	public ConfigImpresion printFormat;
	public boolean printableBeforeReceipt;
	public Template template;
}
