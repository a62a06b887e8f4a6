/*
 * Serializable company configuration: VAT rate, price and code entry modes, default document type,
 * two print formats (a ConfigImpresion for electronic documents and a PageLayout2), warehouses and
 * dates.
 */
package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class CompanyConfig implements Serializable {
	public int autoStock;
	public int codeEntry;
	public String companyCode = "";
	public reutil.Fecha date;
	public int defaultDocType;
	public ConfigImpresion electronicFormat;
	public reutil.Fecha formatVersion;
	public int priceMode;
	public boolean printBeforeReceipt;
	public PageLayout2 printFormat;
	public int showCodeColumn;
	public int skipQuantityPrompt;
	public BigDecimal vatRate = BigDecimal.ZERO;
	public Vector warehouses = new Vector();
}
