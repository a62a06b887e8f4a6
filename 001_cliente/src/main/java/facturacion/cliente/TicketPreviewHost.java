/*
 * Lays a sales quote out onto fixed coordinates taken from a PageLayout, either on a printed page
 * or in preview panels. The constructor loads the layout and can add a preview panel sized to the
 * paper's aspect ratio. setQuote must supply the quote before anything is drawn, because drawQuote
 * reads it with no null check. printQuote passes this object to Imprimidor as the Printable. print
 * then forces the paper to the layout size, shifts to the margins and calls drawQuote, which
 * reports a failed contractor lookup back through the shared drawFailed flag.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.Employee;
import facturacion.ent.FontSpec;
import facturacion.ent.PageLayout;
import facturacion.ent.Product2;
import facturacion.ent.Quote;
import facturacion.ent.TaxLine2;
import reutil.UtilFechas;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.Util;
import reutil.UtilI;

public class TicketPreviewHost implements Printable
{
	/**
	 * Set only when a wrapper panel is given to the constructor; they hold the preview size after
	 * fitting the paper into the packed panel.
	 */
	int previewWidth, previewHeight;
	Quote quote;
	/**
	 * Looked up in setQuote from the quote's customerId; it stays null when the id is 0 or the
	 * lookup fails, and drawQuote then skips the customer block.
	 */
	private Employee customer;
	PageLayout pageLayout;
	FontSpec fontSpec;
	JPanel panel;
	JDialog dialog;
	/**
	 * Cleared by print before each drawQuote call and set by drawQuote when the contractor data
	 * cannot be fetched, so print can turn that into a PrinterException.
	 */
	private boolean drawFailed;

	/**
	 * Opens a modeless preview window owned by the host dialog and returns its panel, or null in
	 * the evaluation version, where nothing is shown.
	 */
	public DraggablePreviewPanel3 showPreview()
	{
		if (UtilI.versionEvaluacion)
		{
			UtilI.showMessage((Window)dialog, "La versión de evaluación no imprime en cotizaciones.");
			return null;
		}
		JDialog dialog = new JDialog(this.dialog, "Preview impresión.", false);
		JScrollPane scrollPane = new JScrollPane();
		dialog.add(scrollPane);
		// The window is the layout size plus 31 in each direction, capped at 700 wide and 540
		// high; larger pages scroll inside the JScrollPane.
		dialog.setSize(Math.min(pageLayout.pageWidth + 31, 700), Math.min(pageLayout.pageHeight + 31, 540));
		DraggablePreviewPanel3 panel = new DraggablePreviewPanel3(this, dialog, false);
		panel.setPreferredSize(new Dimension(pageLayout.pageWidth, pageLayout.pageHeight));
		scrollPane.setViewportView(panel); scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		UtilI.showWindow((Window)dialog);
		dialog.repaint();
		return panel;
	}

	public void setQuote(Quote quote)
	{
		// The customer is reset first so a quote without a customer never shows the previous
		// quote's customer.
		this.quote = quote; customer = null;
		if (this.quote.customerId != 0)
			try { customer = AppContext.DataAccess.getEmployee(AppContext.Session, this.quote.customerId); }
			catch (Exception e) { UtilI.showError(dialog, e); }
		// Only the embedded panel is repainted; preview windows from showPreview are not tracked
		// here.
		if (panel != null) panel.repaint();
	}

	/**
	 * In the evaluation version the constructor still builds everything after the warning; only
	 * showPreview and printQuote refuse to continue.
	 */
	public TicketPreviewHost(JDialog dialog, JPanel wrapperPanel)
	{
		if (UtilI.versionEvaluacion) UtilI.showMessage((Window)dialog, "La versión de evaluación no imprime en cotizaciones.");

		this.dialog = dialog;

		fontSpec = new FontSpec(); fontSpec.name = "Tahoma"; fontSpec.size = 11;
		// If the layout cannot be loaded, the error is shown and the constructor returns with
		// pageLayout null and no embedded panel.
		try { pageLayout = AppContext.CatalogService.getQuoteLayout(AppContext.Session); }
		catch (Exception e) { UtilI.showError(dialog, e); return; }
		pageLayout.adjust();

		// The panel is packed first to learn the room available, then shrunk to the largest size
		// with the paper's aspect ratio. With a panel of 400 by 300 and paper of 600 by 800,
		// 300*600 is not greater than 800*400, so the height rules: previewHeight is 299 and
		// previewWidth is 600*299/800, which is 224 after integer division.
		if (wrapperPanel != null)
		{
			panel = new DraggablePreviewPanel3(this, dialog, true);
			wrapperPanel.add(panel, 0);
			dialog.pack();
			int panelWidth = panel.getSize().width;
			int panelHeight = panel.getSize().height;
			int paperWidth = pageLayout.pageWidth;
			int paperHeight = pageLayout.pageHeight;
			// Fit within maximum dimensions, while retaining aspect ratio of paper.
			if (panelHeight * paperWidth > paperHeight * panelWidth)
			{
			   previewWidth = panelWidth - 1; previewHeight = paperHeight * previewWidth / paperWidth;
			}
			else
			{
			   previewHeight = panelHeight - 1; previewWidth = paperWidth * previewHeight / paperHeight;
			}
			panel.setPreferredSize(new Dimension(previewWidth, previewHeight));
			wrapperPanel.setLayout(new FlowLayout());
			panel.repaint();
		}
	}

	/**
	 * Splits text into lines that fit the description column, whose width is descriptionRight
	 * minus descriptionX, in the quote's plain font.
	 */
	public Vector wrapText(String text)
	   throws Exception
	{
		Font font = new Font(fontSpec.name, Font.PLAIN, fontSpec.size);
		return UtilI.getLineas(fontSpec.encode(text), font, pageLayout.descriptionRight - pageLayout.descriptionX);
	}

	/**
	 * Returns false when the evaluation version blocks printing or Imprimidor throws; the error is
	 * shown to the user before returning.
	 */
	public boolean printQuote()
	{
		if (UtilI.versionEvaluacion)
		{
			UtilI.showMessage((Window)dialog, "La versión de evaluación no imprime en cotizaciones.");
			return false;
		}
		try
		{
			Imprimidor.imprime(dialog, "Cotización", this, pageLayout.pageWidth, pageLayout.pageHeight, false, null);
		}
		catch (Exception e)
		{
			UtilI.showError(dialog, e); return false;
		}
		return true;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pageNumber) throws PrinterException
	{
		// Only page 0 exists, so the whole quote always goes on one page.
		if (pageNumber > 0) return Printable.NO_SUCH_PAGE;
		Graphics2D g2d = (Graphics2D)g;
		// While Programa.cargando is set, everything drawn is halved horizontally.
		if (Programa.cargando) g2d.scale(0.5, 1.0);

		// Force width and height of page.
		int pageWidth = pageLayout.pageWidth, pageHeight = pageLayout.pageHeight;
		// The PageFormat's paper is replaced so that its size and imageable area equal the
		// layout's page size with no margins of its own; the layout margins are applied by the
		// translate below instead.
		Paper paper = new Paper();
		paper.setSize(pageWidth * 1.0, pageHeight * 1.0);
		paper.setImageableArea(0, 0, pageWidth * 1.0, pageHeight * 1.0);
		pf.setPaper(paper);

		// Move origin to upper-left margins.
		g2d.translate(pageLayout.marginLeft, pageLayout.marginTop);
		// The clip is set after the translate, so it covers one page size measured from the margin
		// origin.
		g2d.setClip(0, 0, pageWidth, pageHeight);

		drawFailed = false;
		drawQuote(g2d);
		if (drawFailed) throw new PrinterException("No se pudieron obtener los datos de contratista.");

		return Printable.PAGE_EXISTS;
	}

	/**
	 * Draws every element at its layout coordinate in this order: header, customer and contractor
	 * blocks, terms, product rows, totals and notes. A coordinate of 3000 in several layout fields
	 * selects an alternative placement or skips an element.
	 */
	void drawQuote(Graphics2D g)
	{
		Font font = new Font(fontSpec.name, Font.PLAIN, fontSpec.size);
		g.setFont(font);
		g.setColor(Color.black);

		// A copy is made so that reordering for optionLines does not change the quote's own line
		// list.
		Vector lines = new Vector(quote.getLines());

		// Datos de contratista.
		if (pageLayout.contractorX != 3000)
		{
			String sParam;
			// A failed lookup stops the whole drawing and sets drawFailed; print then throws
			// instead of returning a half-drawn page.
			try { sParam = AppContext.CatalogService.getContractorData(AppContext.Session); }
			catch (Exception e) { UtilI.showError(dialog, e); drawFailed = true; return; }
			g.drawString(fontSpec.encode(sParam), pageLayout.contractorX, pageLayout.contractorY);
		}

		// Cuadro superior de datos.
		g.drawString(quote.date + "", pageLayout.dateX, pageLayout.dateY);
		g.drawString(quote.dueDate + "", pageLayout.dueDateX, pageLayout.dueDateY);

		g.drawString(quote.date.dia + "", pageLayout.dayX, pageLayout.dayY);
		g.drawString(fontSpec.encode(UtilFechas.meses[quote.date.mes]), pageLayout.monthX, pageLayout.monthY);

		g.drawString(quote.date.año % 10 + "", pageLayout.yearDigitX, pageLayout.yearDigitY);

		String doc_date = quote.date + "";
		// Only the last two characters of the date's string form are printed at the short-year
		// position.
		doc_date = doc_date.substring(doc_date.length() - 2);
		g.drawString(doc_date, pageLayout.yearShortX, pageLayout.yearShortY);
		g.drawString(quote.date.año + "", pageLayout.yearX, pageLayout.yearY);

		g.drawString(fontSpec.encode(quote.contractor.name), pageLayout.nameX, pageLayout.nameY);
		g.drawString(fontSpec.encode(quote.contractor.code), pageLayout.codeX, pageLayout.codeY);
		g.drawString(fontSpec.encode(quote.contractor.address), pageLayout.addressX, pageLayout.addressY);
		if (pageLayout.stateX != 3000)
		{
			g.drawString(fontSpec.encode(quote.contractor.city), pageLayout.cityX, pageLayout.cityY);
			g.drawString(fontSpec.encode(quote.contractor.state), pageLayout.stateX, pageLayout.stateY);
		}
		else
			g.drawString(fontSpec.encode(quote.contractor.city + ", " + quote.contractor.state), pageLayout.cityX, pageLayout.cityY);
		g.drawString(fontSpec.encode(quote.contractor.postalCode), pageLayout.postalCodeX, pageLayout.postalCodeY);
		g.drawString(quote.contractor.taxId, pageLayout.taxIdX, pageLayout.taxIdY);
		g.drawString(quote.contractor.fax, pageLayout.faxX, pageLayout.faxY);
		g.drawString(quote.contractor.mobile, pageLayout.mobileX, pageLayout.mobileY);

		// Cuadro de datos de cliente.
		if (customer != null)
		{
			g.drawString(fontSpec.encode(customer.name), pageLayout.customerNameX, pageLayout.customerNameY);
			g.drawString(fontSpec.encode(customer.title), pageLayout.customerTitleX, pageLayout.customerTitleY);
		}

		// P.O. Num.
		if (quote.purchaseOrder.length() > 0)
			g.drawString("" + quote.purchaseOrder, pageLayout.purchaseOrderX, pageLayout.purchaseOrderY);

		// Nombre de vendedor.
		g.drawString(fontSpec.encode(quote.sellerName), pageLayout.sellerX, pageLayout.sellerY);

		// Datos de contratista.
		// Empresa.
		g.drawString(fontSpec.encode(quote.contractor.company), pageLayout.companyX, pageLayout.companyY);
		// Representante.
		g.drawString(fontSpec.encode(quote.contractor.representative), pageLayout.representativeX, pageLayout.representativeY);
		// Correo.
		g.drawString(fontSpec.encode(quote.contractor.email), pageLayout.emailX, pageLayout.emailY);
		// Teléfono.
		g.drawString(fontSpec.encode(quote.contractor.phone), pageLayout.phoneX, pageLayout.phoneY);

		// Condiciones de pago, cotización válida y días.
		g.drawString(fontSpec.encode(quote.paymentTerms), pageLayout.paymentTermsX, pageLayout.paymentTermsY);
		g.drawString(fontSpec.encode(quote.validity), pageLayout.validityX, pageLayout.validityY);
		// An explicit expiration date takes priority; otherwise "Inmediata" is printed only when
		// immediate is 1, and nothing is printed in any other case.
		if (quote.expirationDate != null) // Vencimiento de cotización
			g.drawString(quote.expirationDate + "", pageLayout.expirationX, pageLayout.expirationY);
		else if (quote.immediate == 1)
			g.drawString(fontSpec.encode("Inmediata"), pageLayout.expirationX, pageLayout.expirationY);
		g.drawString(fontSpec.encode(quote.deliveryTerms), pageLayout.deliveryTermsX, pageLayout.deliveryTermsY);
		// The credit days are the difference that UtilFechas.getDiasDif returns for the due date
		// against the quote date.
		String sDiasCr = UtilFechas.getDiasDif(quote.dueDate, quote.date) + " días";
		g.drawString(fontSpec.encode(sDiasCr), pageLayout.creditDaysX, pageLayout.creditDaysY);

		// Productos
		// Cada producto tiene una renglón en encabezado + una o más líneas en descripción.
		// Es necesario llevar la cuenta de los productos, de las líneas que ocupan, y dibujar
		// todo (número de renglón, descripción, cantidades, precios...) a sus alturas
		// adecuadas respectivas.

		// Mover el último producto al final de la lista.
		if (pageLayout.optionLines == 1)
			for (int i = lines.size() - 1; i >= 0; i--)
			{
				// This scan finds the last product line and moves it to the end, behind any
				// non-product lines after it. The closing stroke drawn when i is the final index
				// then falls on a product.
				DocumentLine quoteLineX = (DocumentLine)lines.get(i);
				if (Product2.isProduct(quoteLineX.lineType))
				{
					lines.removeElementAt(i);
					lines.add(quoteLineX);
					break;
				}
			}

		// Renglón en cuadro de productos.
		int textRowN = 0;
		int productN = 0;
		// textRowN counts printed rows, not list entries. Non-product lines undo the loop's
		// increment, and each product adds its extra description rows. If product A wraps to 3
		// lines at row 0, the next product starts at row 3.
		for (int i = 0; i < lines.size(); i++, textRowN++)
		{
			int y = rowY(textRowN);
			DocumentLine quoteLine = (DocumentLine)lines.get(i);
			if (!Product2.isProduct(quoteLine.lineType))
			{ textRowN--; continue; }

			// Pos (número de renglón), service date y código de producto.
			g.drawString((++productN) + ".-", pageLayout.positionX, y);
			g.drawString(quoteLine.serviceDate, pageLayout.serviceDateX, y);
			g.drawString(quoteLine.productCode, pageLayout.productCodeX, y);

			// Cantidad.
			String sParam = quoteLine.quantity.compareTo(new BigDecimal("10")) < 0 ? "0" + Util.getCifraConPuntos(Util.round(quoteLine.quantity, Informe.N_DEC_MIN_VISTOS_CANT)) :
				Util.getCifraConPuntos(Util.round(quoteLine.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
			g.drawString(sParam, pageLayout.quantityX, y);

			// Precio unitario y descuento (junto al precio si el descuento no tiene columna propia).
			String amountWithDiscount = Util.getCifraConPuntos(Util.round(quoteLine.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC));
			String discountSpecial = "-" + Util.getCifraConPuntos(quoteLine.discountPercent, 0) + "%";
			// When the discount has no column of its own, the last two characters of the price are
			// dropped and the discount is appended in parentheses; zero discounts leave the price
			// untouched.
			if (pageLayout.discountRight == 3000 && quoteLine.discountPercent.compareTo(BigDecimal.ZERO) != 0)
				amountWithDiscount = amountWithDiscount.substring(0, amountWithDiscount.length() - 2) +
					"(" + discountSpecial + ")";
			g.drawString(amountWithDiscount, pageLayout.priceRight - UtilI.textWidth(amountWithDiscount, g), y);
			g.drawString(discountSpecial, pageLayout.discountRight - UtilI.textWidth(discountSpecial, g), y);

			Vector wrappedLines;
			try { wrappedLines = wrapText(fontSpec.encode(quoteLine.description)); }
			catch (Exception e) { UtilI.showError(dialog, e); return; }
			for (int l = 0; l < wrappedLines.size(); l++)
				g.drawString(fontSpec.encode((String)wrappedLines.get(l)), pageLayout.descriptionX, rowY(textRowN + l));

			// Dibujar líneas sobre los renglones vacíos de la descripción.
			if (pageLayout.optionLines == 1)
			{
				// Each run of empty wrapped lines gets one diagonal stroke, from 2 units below the
				// row before the run to the baseline of the run's last row. The inner loop leaves
				// w on the first non-empty line, which the outer increment then passes over.
				for (int w = 0; w < wrappedLines.size(); w++)
				{
					if (((String)wrappedLines.get(w)).length() == 0)
					{
						int posFirst = w;
						int posLast = w;
						w++;
						for (; w < wrappedLines.size() && ((String)wrappedLines.get(w)).length() == 0; w++)
							posLast = w;

						// Del inicio del primer renglón vacío al fondo del último.
						g.drawLine(pageLayout.descriptionX, 2 + rowY(textRowN + posFirst - 1),
							pageLayout.descriptionRight - 40, rowY(textRowN + posLast));
					}
				}

				// En el último renglón, cerrar la línea hasta el fondo del cuadro de productos.
				if (i == lines.size() - 1)
					g.drawLine(pageLayout.descriptionX, 2 + rowY(textRowN + wrappedLines.size() - 1),
						pageLayout.descriptionRight - 40, pageLayout.productsBottom);
			}
			// Moves the row counter past this product's extra description lines; a one-line
			// description adds nothing.
			textRowN += wrappedLines.size() - 1;

			// Importe.
			g.drawString(Util.getCifraConPuntos(quoteLine.amount), pageLayout.amountRight - UtilI.textWidth(Util.getCifraConPuntos(quoteLine.amount), g), y);
		}

		// Cuadro de totales.
		// Total exento.
		if (quote.totals.exempt.compareTo(BigDecimal.ZERO) != 0)
		{
			g.drawString(fontSpec.encode("Total exento $"), pageLayout.exemptLabelRight -
				UtilI.textWidth(fontSpec.encode("Total exento $"), g), pageLayout.exemptLabelY);
			g.drawString(Util.getCifraConPuntos(quote.totals.exempt), pageLayout.exemptValueRight -
				UtilI.textWidth(Util.getCifraConPuntos(quote.totals.exempt), g), pageLayout.exemptValueY);
		}
		// Descuento.
		if (quote.totals.discount.compareTo(BigDecimal.ZERO) != 0)
		{
			g.drawString(fontSpec.encode("Descuento $"), pageLayout.discountLabelRight -
				UtilI.textWidth(fontSpec.encode("Descuento $"), g), pageLayout.discountLabelY);
			g.drawString(Util.getCifraConPuntos(quote.totals.discount), pageLayout.discountValueRight -
				UtilI.textWidth(Util.getCifraConPuntos(quote.totals.discount), g), pageLayout.discountValueY);
		}
		// Impuestos.
		int row = pageLayout.taxValueRight, valueColumn = pageLayout.taxLabelRight, rowY = pageLayout.taxFirstY;
		// Tax lines are computed from the reordered line list. They are drawn upward from
		// taxFirstY, with labels right-aligned at valueColumn and amounts at row, both taken from
		// the tax positions.
		Vector taxLines = TaxLine2.compute(quote.currency, lines, quote.taxIncluded, quote.totals.taxRate);
		int taxLinesN = 0;
		while (taxLinesN < taxLines.size())
		{
			TaxLine2 taxLine = (TaxLine2)taxLines.get(taxLinesN);
			g.drawString(fontSpec.encode(taxLine.name) + " $",
				valueColumn - UtilI.textWidth(fontSpec.encode(taxLine.name) + " $", g), rowY);
			g.drawString(Util.getCifraConPuntos(taxLine.amount), row - UtilI.textWidth(Util.getCifraConPuntos(taxLine.amount), g), rowY);

			// Cada línea siguiente de impuestos deberá subir un renglón.
			rowY -= pageLayout.taxRowHeight;
			taxLinesN++;
		}

		// Total exento en la columna de impuestos si no tiene posición propia.
		if (quote.totals.exempt.compareTo(BigDecimal.ZERO) != 0 && pageLayout.exemptValueRight == 3000)
		{
			g.drawString(fontSpec.encode("Total exento $"), valueColumn -
				UtilI.textWidth(fontSpec.encode("Total exento $"), g), rowY);
			g.drawString(Util.getCifraConPuntos(quote.totals.exempt), row -
				UtilI.textWidth(Util.getCifraConPuntos(quote.totals.exempt), g), rowY);

			rowY -= pageLayout.taxRowHeight;
		}

		// Notas; si notesAnchor es 0, el texto crece hacia arriba desde su posición.
		if (quote.notes.length() != 0)
		{
			// Notes advance 13 units per line. When notesAnchor is 0, the start is raised so that
			// the last line lands on notesY: with 3 lines it is raised by 26.
			Vector wrappedLines = UtilI.getLineas(fontSpec.encode(quote.notes), font, pageLayout.notesRight - pageLayout.notesX);
			int intParam = pageLayout.notesY;
			if (pageLayout.notesAnchor == 0)
				intParam -= wrappedLines.size() * 13 - 13;

			int i = 0;
			while (i < wrappedLines.size())
			{
				String sText = (String)wrappedLines.get(i);
				// Primer renglón en negritas si así lo indica la cotización.
				if (i == 0 && quote.noteStyle == 1)
					g.setFont(new Font(fontSpec.name, Font.BOLD, fontSpec.size));
				g.drawString(fontSpec.encode(sText), pageLayout.notesX, intParam);
				if (i == 0 && quote.noteStyle == 1)
					g.setFont(new Font(fontSpec.name, Font.PLAIN, fontSpec.size));
				intParam += 13;
				i++;
			}
		}

		// Leaves one empty row between the tax column and the non-product lines above it.
		rowY -= pageLayout.taxRowHeight;

		// Renglones que no son productos, hacia arriba desde los impuestos.
		for (int i = lines.size() - 1; i >= 0; i--)
		{
			DocumentLine quoteLine = (DocumentLine)lines.get(i);
			if (!Product2.isProduct(quoteLine.lineType))
			{
				String sText = fontSpec.encode(quoteLine.description);
				// The neto or exento tag is added only when the quote mixes taxed and exempt
				// lines; tax type 0 is tagged neto.
				if (quote.hasTaxedLines() && quote.hasExemptLines())
				{
					if (quoteLine.tax.type == 0)
						sText += " (neto)";
					else
						sText += " (exento)";
				}
				sText += " $";
				g.drawString(sText, valueColumn - UtilI.textWidth(sText, g), rowY);
				// Line type 1 prints its amount as is; every other non-product type prints it with
				// a leading minus.
				if (quoteLine.lineType == 1)
					g.drawString(Util.getCifraConPuntos(quoteLine.amount), row -
						UtilI.textWidth(Util.getCifraConPuntos(quoteLine.amount), g), rowY);
				else
					g.drawString("-" + Util.getCifraConPuntos(quoteLine.amount), row -
						UtilI.textWidth("-" + Util.getCifraConPuntos(quoteLine.amount), g), rowY);
				rowY -= pageLayout.taxRowHeight;
			}
		}
		// SubTotal.
		if (quote.totals.discount.compareTo(BigDecimal.ZERO) != 0 || quote.totals.specialDiscount.compareTo(BigDecimal.ZERO) != 0)
		{
			g.drawString(fontSpec.encode("SubTotal $"), valueColumn - UtilI.textWidth(fontSpec.encode("SubTotal $"), g), rowY);
			g.drawString(Util.getCifraConPuntos(quote.getSubtotal()), row -
				UtilI.textWidth(Util.getCifraConPuntos(quote.getSubtotal()), g), rowY);
			rowY -= pageLayout.taxRowHeight;
		}

		// Totales.
		g.drawString(Util.getCifraConPuntos(quote.getSubtotal()), pageLayout.subtotalRight -
			UtilI.textWidth(Util.getCifraConPuntos(quote.getSubtotal()), g), pageLayout.subtotalY);
		g.drawString(Util.getCifraConPuntos(quote.totals.tax), pageLayout.taxRight -
			UtilI.textWidth(Util.getCifraConPuntos(quote.totals.tax), g), pageLayout.taxY);
		g.drawString(Util.getCifraConPuntos(quote.totals.withheldVat), pageLayout.withheldRight -
			UtilI.textWidth(Util.getCifraConPuntos(quote.totals.withheldVat), g), pageLayout.withheldY);
		String sTaxPrcAgain = Util.getCifraConPuntos(quote.totals.taxRate, 0) + "%";
		g.drawString(sTaxPrcAgain, pageLayout.taxRateRight -
			UtilI.textWidth(sTaxPrcAgain, g), pageLayout.taxRateY);
		// Total tamaño mayor.
		Font currFont = g.getFont();
		// The total is drawn one point larger, and the previous font is restored afterwards so
		// later text keeps the normal size.
		g.setFont(new Font(fontSpec.name, Font.PLAIN, fontSpec.size + 1));
		g.drawString(Util.getCifraConPuntos(quote.totals.total), pageLayout.totalRight -
			UtilI.textWidth(Util.getCifraConPuntos(quote.totals.total), g), pageLayout.totalY);
		g.setFont(currFont);

		// Importe en letras.
		String sTotalName = fontSpec.encode(Util.amountInWords(quote.totals.total.longValue())) + ".-";
		if (pageLayout.wordsPrefix == 1) sTotalName = "SON: " + sTotalName;
		if (pageLayout.words2X == 3000)
		{
			// Sin segundo renglón, imprimir en la posición inicial.
			g.drawString(sTotalName, pageLayout.wordsX, pageLayout.wordsY);
		}
		else
		{
			// Repartir en dos renglones.

			// Identificar hasta dónde cabe la primera línea.
			int nCurrNLength = sTotalName.length();
			// Finds the longest prefix that fits between wordsX and wordsRight by trimming one
			// character at a time; the empty prefix always fits, so the loop ends by 0 at the
			// latest.
			while (nCurrNLength >= 0)
			{
				String sSubNName = sTotalName.substring(0, nCurrNLength);
				if (UtilI.textWidth(sSubNName, g) <= pageLayout.wordsRight - pageLayout.wordsX) break;
				nCurrNLength--;
			}

			// Separar palabras.
			if (nCurrNLength == sTotalName.length() || nCurrNLength == 0)
			{
				g.drawString(sTotalName, pageLayout.wordsX, pageLayout.wordsY);
			}
			else
			{
				// Otherwise the split point moves back to the nearest space, and the text after
				// that space goes to the second position.
				while (nCurrNLength >= 0 && sTotalName.charAt(nCurrNLength) != ' ')
					nCurrNLength--;
				g.drawString(sTotalName.substring(0, nCurrNLength), pageLayout.wordsX, pageLayout.wordsY);
				g.drawString(sTotalName.substring(nCurrNLength + 1), pageLayout.words2X, pageLayout.words2Y);
			}
		}
	}

	/**
	 * Converts a row number to a baseline, with the BigDecimal product truncated by intValue. With
	 * firstRowY 200 and rowHeight 12.5, row 3 gives 200 + 37, which is 237.
	 */
	private int rowY(int row)
	{
		return pageLayout.firstRowY + pageLayout.rowHeight.multiply(new BigDecimal(row)).intValue();
	}
}
