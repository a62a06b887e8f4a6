package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Vector;

public class TaxLine2 implements Serializable {
	private static final BigDecimal HUNDRED = new BigDecimal(100);

	public BigDecimal amount = BigDecimal.ZERO;
	public BigDecimal baseRate = BigDecimal.ZERO;
	public String code = "";
	public String label = "";
	public String name = "";
	public BigDecimal rate = BigDecimal.ZERO;

	/**
	 * The additional taxes of a document (the VAT goes apart), one line per tax code, from the tax lines (TaxLine) of
	 * its item lines: a percentage of the line's net amount, or for a specific tax its amount per unit. When the
	 * prices include the taxes, the net amount is taken out of the line total with the VAT rate and the
	 * line's percentages. Amounts come rounded to the currency's decimals.
	 */
	public static Vector compute(int currency, Vector lines, int pricesIncludeTax, BigDecimal vatRate) {
		Vector taxLines = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			DocumentLine line = (DocumentLine) lines.get(i);
			if (!Product2.isItem(line.lineType) || line.isExemptLine() || line.taxes == null) continue;
			BigDecimal percent = vatRate;
			for (Object o : line.taxes.additionalTaxes)
				if (((TaxLine) o).kind != Tax.SPECIFIC) percent = percent.add(((TaxLine) o).percent);
			BigDecimal net = line.total;
			if (pricesIncludeTax == 1)
				net = net.multiply(HUNDRED).divide(HUNDRED.add(percent), 6, RoundingMode.HALF_UP);
			for (Object o : line.taxes.additionalTaxes) {
				TaxLine tax = (TaxLine) o;
				BigDecimal amount = tax.kind == Tax.SPECIFIC ? tax.amount.multiply(line.quantity) : net.multiply(tax.percent).divide(HUNDRED);
				TaxLine2 taxLine = null;
				for (int j = 0; j < taxLines.size() && taxLine == null; j++)
					if (((TaxLine2) taxLines.get(j)).code.equals(tax.code)) taxLine = (TaxLine2) taxLines.get(j);
				if (taxLine == null) {
					taxLine = new TaxLine2();
					taxLine.code = tax.code;
					taxLine.name = tax.name;
					taxLine.label = tax.name;
					taxLine.rate = tax.kind == Tax.SPECIFIC ? tax.amount : tax.percent;
					taxLines.add(taxLine);
				}
				taxLine.amount = taxLine.amount.add(amount);
			}
		}
		for (int j = 0; j < taxLines.size(); j++)
			((TaxLine2) taxLines.get(j)).amount = reutil.Util.convert(((TaxLine2) taxLines.get(j)).amount, currency);
		return taxLines;
	}

	/** The sum of the additional taxes compute gives: what a document's total adds to its net, exempt and VAT. */
	public static BigDecimal total(int currency, Vector lines, int pricesIncludeTax, BigDecimal vatRate) {
		BigDecimal total = BigDecimal.ZERO;
		for (Object o : compute(currency, lines, pricesIncludeTax, vatRate)) total = total.add(((TaxLine2) o).amount);
		return total;
	}

}
