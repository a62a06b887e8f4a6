/*
 * Lays out a credit note from an Invoice on a fixed page form whose positions come from a
 * PageLayout2, then shows it in a preview, sends it to a printer or writes it to PDF. The
 * constructor loads the layout, clones the credit-note print context and derives the font;
 * setCreditNote must run before any painting, because paintDocument reads creditNote without a
 * null check. Every output path goes through paintDocument: the Printable callback, text-mode
 * printing through GraficoTexto, exportPdf and both PreviewPanel5 modes. The static loadDefaults
 * and wrapDefaultText form a separate path over shared static state, and loadDefaults must run
 * first.
 */
package facturacion.cliente;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Font;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.FontSpec;
import facturacion.ent.Invoice;
import facturacion.ent.PageLayout2;
import facturacion.ent.Product2;
import facturacion.ent.TaxLine2;
import reutil.Impresora;
import reutil.UtilFechas;
import reutil.Papel;
import reutil.GraficoTexto;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.Util;
import reutil.UtilI;

public class InvoicePrinter4 implements Printable {

	/**
	 * Layout whose coordinates place every drawn string; when the constructor receives null it is
	 * loaded from the catalog service.
	 */
	PageLayout2 document;
	/**
	 * Parent window for messages, errors and the full-size preview dialog.
	 */
	private javax.swing.JDialog dialog;
	/**
	 * Scaled preview, created only when the constructor receives a container panel; repainted
	 * whenever the credit note changes.
	 */
	private javax.swing.JPanel previewPanel;
	/**
	 * Size of the scaled preview, fitted to the page aspect ratio; PreviewPanel5 uses it to scale
	 * both drawing and mouse coordinates.
	 */
	int previewWidth;
	int previewHeight;
	/**
	 * Credit note being rendered; stays null until setCreditNote is called.
	 */
	Invoice creditNote;
	/**
	 * Font name, size and text encoder derived from the print context and the layout's font key;
	 * used both for wrapping and for encoding drawn text.
	 */
	private FontSpec fontInfo;
	private String observation = "";
	/**
	 * Holds the result of clon(); paintDocument, print and printDocumentWith read the driver mode
	 * and offsets from it.
	 */
	reutil.Impresora printContext;

	/**
	 * Shared by all instances, filled only by loadDefaults and read only by wrapDefaultText.
	 */
	private static PageLayout2 defaultDocument;
	private static FontSpec defaultFontInfo;
	private static Font defaultFont;

	/**
	 * Opens a non-modal, unscaled preview at full page size, with the window capped at 700x540
	 * after adding 31 for borders; a 600x800 page gives a 631x540 dialog. Returns the panel so the
	 * caller can copy its drag offset, or null in evaluation mode.
	 */
	public PreviewPanel5 showPreview() {
		if (UtilI.versionEvaluacion) {
			UtilI.showMessage((Window) dialog, "La versión de evaluación no imprime en notas de débito.");
			return null;
		}
		JDialog dlg = new JDialog(dialog, "Preview impresión.", false);
		javax.swing.JScrollPane sp = new javax.swing.JScrollPane();
		dlg.add(sp);
		dlg.setSize(Math.min(document.pageWidth + 31, 700), Math.min(document.pageHeight + 31, 540));
		PreviewPanel5 view = new PreviewPanel5(this, dlg, false);
		view.setPreferredSize(new java.awt.Dimension(document.pageWidth, document.pageHeight));
		sp.setViewportView(view);
		sp.getVerticalScrollBar().setUnitIncrement(20);
		UtilI.showWindow((Window) dlg);
		dlg.repaint();
		return view;
	}

	/**
	 * The note's own observation wins when it is non-empty; otherwise, unless observationX is
	 * 3000, the client's print note is fetched. If that fetch fails or is skipped, the previous
	 * observation value stays.
	 */
	public void setCreditNote(Invoice creditNote) {
		this.creditNote = creditNote;
		if (this.creditNote.salesData.observation.length() > 0)
			observation = this.creditNote.salesData.observation;
		else if (document.observationX != 3000) {
			try {
				observation = AppContext.CatalogService.getPrintNote(AppContext.Session,
						this.creditNote.clientId);
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
		if (previewPanel != null)
			previewPanel.repaint();
	}

	/**
	 * Needs document to be set first, because the font summary is built from document.fontKey.
	 */
	public void setPrintContext(Impresora context) throws Exception {
		printContext = context.clon();
		fontInfo = InvoiceHelper.buildSummary(context, document.fontKey);
	}

	/**
	 * A null layout makes initialize load it from the catalog service.
	 */
	public InvoicePrinter4(JDialog dialog, javax.swing.JPanel previewPanel) {
		initialize(dialog, previewPanel, null);
	}

	public InvoicePrinter4(JDialog dialog, javax.swing.JPanel previewPanel,
			PageLayout2 document) {
		initialize(dialog, previewPanel, document);
	}

	/**
	 * In evaluation mode this only warns and carries on. If loading fails, the error is shown and
	 * the method returns before load() and before the preview is built, so printContext and
	 * fontInfo may stay unset.
	 */
	private void initialize(JDialog dialog, javax.swing.JPanel previewPanel,
			PageLayout2 document) {
		if (UtilI.versionEvaluacion) {
			UtilI.showMessage((Window) dialog, "La versión de evaluación no imprime en este documento.");
		}
		this.dialog = dialog;
		this.document = document;
		try {
			if (this.document == null)
				this.document = AppContext.CatalogService.getPageLayout(AppContext.Session);
			// Must follow the layout assignment above, since setPrintContext reads its font key.
			setPrintContext(DocumentTypes.getPrinter(DocumentTypes.CREDIT_NOTE).clon());
		} catch (Exception ex) {
			UtilI.showError(dialog, ex);
			return;
		}
		this.document.load();
		if (previewPanel != null) {
			this.previewPanel = new PreviewPanel5(this, dialog, true);
			previewPanel.add(this.previewPanel, 0);
			// Packing first gives the embedded panel a real size to fit the page into.
			dialog.pack();
			int p_width = ((PreviewPanel5) this.previewPanel).getSize().width;
			int p_height = ((PreviewPanel5) this.previewPanel).getSize().height;
			int d_width = this.document.pageWidth;
			int d_height = this.document.pageHeight;
			// Compares the aspect ratios with integer cross-multiplication. For a 300x300 panel
			// and a 600x800 page, 180000 is not greater than 240000, so the height limits the fit:
			// previewHeight 299 and previewWidth 600*299/800 = 224.
			if (p_height * d_width > d_height * p_width) {
				previewWidth = p_width - 1;
				previewHeight = d_height * previewWidth / d_width;
			} else {
				previewHeight = p_height - 1;
				previewWidth = d_width * previewHeight / d_height;
			}
			((PreviewPanel5) this.previewPanel).setPreferredSize(
					new java.awt.Dimension(previewWidth, previewHeight));
			// FlowLayout honours the preferred size set above, where the default layout might
			// stretch it.
			previewPanel.setLayout(new java.awt.FlowLayout());

			this.previewPanel.repaint();
		}
	}

	/**
	 * Must run before wrapDefaultText; otherwise the static fields are null there.
	 */
	public static void loadDefaults() throws Exception {
		defaultDocument = AppContext.CatalogService.getPageLayout(AppContext.Session);
		defaultDocument.load();
		defaultFontInfo = InvoiceHelper.buildSummary(DocumentTypes.getPrinter(DocumentTypes.CREDIT_NOTE), defaultDocument.fontKey);
		defaultFont = new java.awt.Font(defaultFontInfo.name, 0, defaultFontInfo.size);
	}

	/**
	 * Wraps text to the detail column width (lineDetailRight - lineDetailX) using the default font
	 * and the shared credit-note printer.
	 */
	public static java.util.Vector wrapDefaultText(String t) {
		return UtilI.getLineas(defaultFontInfo.encode(t), defaultFont,
				defaultDocument.lineDetailRight - defaultDocument.lineDetailX, DocumentTypes.getPrinter(DocumentTypes.CREDIT_NOTE));
	}

	/**
	 * Same column width as wrapDefaultText, but with this instance's font and print context; the
	 * Font is rebuilt on every call.
	 */
	public java.util.Vector wrapText(String t) throws Exception {
		java.awt.Font f = new java.awt.Font(fontInfo.name, 0, fontInfo.size);
		return UtilI.getLineas(fontInfo.encode(t), f, document.lineDetailRight - document.lineDetailX, printContext);
	}

	public boolean printDocument() {
		return printDocumentWith(null);
	}

	/**
	 * With an explicit printer name, the direct flag is always true. Otherwise the configured
	 * credit-note printer is used, and printing is direct only when the note's documentKind is
	 * listed in directPrintTypes. A false result from imprimeGT aborts the method.
	 */
	public boolean printDocumentWith(String printerName) {
		if (UtilI.versionEvaluacion) {
			UtilI.showMessage((Window) dialog, "La versión de evaluación no imprime en este documento.");
			return false;
		}

		try {
			java.util.Vector printers = AppContext.DataAccess.getPrinters(AppContext.Session);

			if (printerName != null) {
				if (!Imprimidor.imprimeGT("Nota de Crédito", this, printers,
						printContext, new Papel(document.pageWidth, document.pageHeight),
						printerName, true))
					return false;
			} else {
				if (!Imprimidor.imprimeGT("Nota de Crédito", this, printers,
						printContext, new Papel(document.pageWidth, document.pageHeight),
						DocumentTypes.getPrinterName(DocumentTypes.CREDIT_NOTE),
						DocumentTypes.directPrintTypes.contains(creditNote.documentKind)))
					return false;
			}
		} catch (Exception ex) {
			UtilI.showError(dialog, ex);
			return false;
		}

		// Print mode 0 renders into the page writer and sends it from there
		if (printContext.modoDriver == 0) {
			// With null graphics, paintDocument skips its final flush and all line drawing, so
			// v.go is what emits the collected text for the page height.
			reutil.GraficoTexto v = new GraficoTexto(printContext);
			paintDocument(null, v);
			try {
				v.go(printContext, document.pageHeight);
			} catch (Exception exc) {
				UtilI.showError(dialog, exc);
				return false;
			}
		}
		// Other driver modes report success once imprimeGT has accepted the job.
		return true;
	}

	@Override
	public int print(java.awt.Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		if (pageIndex > 0)
			return Printable.NO_SUCH_PAGE;

		java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
		int w = document.pageWidth;
		int h = document.pageHeight;

		java.awt.print.Paper print_paper = new java.awt.print.Paper();
		print_paper.setSize(w * 1.0, h * 1.0); // Paper size
		print_paper.setImageableArea(0.0, 0.0, w * 1.0, h * 1.0);
		pageFormat.setPaper(print_paper);

		g2.translate(printContext.ajusteX * 720 / 254, printContext.ajusteY * 720 / 254);
		g2.setClip(0, 0, w, h);
		paintDocument(g2, new GraficoTexto(printContext));

		return Printable.PAGE_EXISTS;
	}

	/**
	 * Draws fixed labels, header data, item rows, notes, a totals stack and the amount in words,
	 * in that order. Requires creditNote and fontInfo, and stops early without drawing the rest if
	 * a wrap fails; with null g2 text is only queued.
	 */
	final void paintDocument(java.awt.Graphics2D g2, GraficoTexto out) {

		out.setGraphics(g2);

		out.drawString("RUT:", document.rutLabelX, document.rutY);
		out.drawString("Señor(es):", document.nameLabelX, document.nameY);
		out.drawString("Dirección:", document.addressLabelX, document.addressY);
		out.drawString("Comuna:", document.communeLabelX, document.communeY);
		out.drawString("Ciudad:", document.cityLabelX, document.cityY);
		out.drawString("Giro:", document.businessLabelX, document.businessY);
		out.drawString("Fono:", document.phoneLabelX, document.phoneY);
		out.drawString("Fax:", document.faxLabelX, document.faxY);
		out.drawString("Orden Compra:", document.orderLabelX, document.orderY);
		out.drawString("Cond.Pago:", document.paymentLabelX, document.paymentY);
		out.drawString("Fecha Vencto:", document.dueDateLabelX, document.dueDateY);
		out.drawString("Vendedor:", document.sellerLabelX, document.sellerY);

		out.drawString("CÓDIGO", document.codeHeaderX, document.headerY);
		out.drawString("DETALLE", document.detailHeaderX, document.headerY);
		out.drawString("CANTIDAD", document.quantityHeaderX, document.headerY);
		out.drawString("PRECIO", document.priceHeaderX, document.headerY - 10);
		out.drawString("UNITARIO", document.priceHeaderX - 4, document.headerY + 4);
		out.drawString("TOTAL", document.totalHeaderX, document.headerY);

		// Works on a copy, so the reordering done in layoutMode 1 leaves the note's own list
		// untouched.
		Vector lines = new Vector<DocumentLine>(creditNote.getLines());

		if (creditNote.extraText != null)
			out.drawString(creditNote.extraText, document.extraTextX, document.extraTextY);
		// Same 3000 check as setCreditNote, so observation is neither fetched nor drawn for such
		// layouts.
		if (document.observationX != 3000)
			out.drawString(fontInfo.encode(observation), document.observationX, document.observationY);

		out.drawString("" + creditNote.date, document.dateX, document.dateY);
		out.drawString("" + creditNote.dueDate, document.dueDateX, document.dueDateY);
		out.drawString("" + creditNote.date.dia, document.dayX, document.dayY);
		out.drawString(fontInfo.encode(UtilFechas.meses[creditNote.date.mes]), document.monthX, document.monthY);
		// The year modulo 10 gives its last digit.
		out.drawString("" + creditNote.date.año % 10, document.yearDigitX, document.yearDigitY);
		// Takes the last two characters of the date's string form, so that string needs at least
		// two characters.
		String Y = "" + creditNote.date;
		out.drawString(Y.substring(Y.length() - 2), document.yearShortX, document.yearShortY);
		out.drawString("" + creditNote.date.año, document.yearX, document.yearY);

		out.drawString(fontInfo.encode(creditNote.customer.name), document.nameX, document.nameY);
		out.drawString(fontInfo.encode(creditNote.customer.rut), document.rutX, document.rutY);
		// When communeX is 3000, the commune is joined to the address after a comma on the address
		// line.
		if (document.communeX != 3000) {
			out.drawString(fontInfo.encode(creditNote.customer.address), document.addressX, document.addressY);
			out.drawString(fontInfo.encode(creditNote.customer.commune), document.communeX, document.communeY);
		} else {
			out.drawString(
					fontInfo.encode(creditNote.customer.address + ", "
							+ creditNote.customer.commune), document.addressX,
					document.addressY);
		}
		out.drawString(fontInfo.encode(creditNote.customer.city), document.cityX, document.cityY);
		out.drawString(fontInfo.encode(creditNote.customer.businessLine), document.businessX, document.businessY);
		// Without a phone, the mobile goes to its own slot unless mobileX is 3000, in which case
		// it goes into the phone slot.
		if (creditNote.customer.phone.length() > 0) {
			out.drawString(creditNote.customer.phone, document.phoneX, document.phoneY);
			out.drawString(creditNote.customer.mobile, document.mobileX, document.mobileY);
		} else if (document.mobileX != 3000)
			out.drawString(creditNote.customer.mobile, document.mobileX, document.mobileY);
		else
			out.drawString(creditNote.customer.mobile, document.phoneX, document.phoneY);
		out.drawString(creditNote.customer.fax, document.faxX, document.faxY);
		out.drawString(creditNote.customer.mobile, document.mobileX, document.mobileY);

		out.drawString(fontInfo.encode(creditNote.salesData.sellerName), document.sellerX, document.sellerY);
		out.drawString(creditNote.reference, document.referenceX, document.referenceY);
		out.drawString(creditNote.purchaseOrder, document.orderX, document.orderY);
		out.drawString(fontInfo.encode(creditNote.paymentTerms), document.paymentX, document.paymentY);
		out.drawString(fontInfo.encode(creditNote.referenceDetail), document.referenceDetailX, document.referenceDetailY);
		out.drawString(fontInfo.encode(creditNote.referenceNote), document.referenceNoteX, document.referenceNoteY);

		// Moves the last item line to the end of the list, so trailing non-item lines come before
		// it: [A, B, D] with D a non-item becomes [A, D, B].
		if (document.layoutMode == 1) {
			for (int i = lines.size() - 1; i >= 0; i--) {
				DocumentLine line = (DocumentLine) lines.get(i);
				if (Product2.isItem(line.lineType)) {
					lines.removeElementAt(i);
					lines.add(line);
					break;
				}
			}
		}

		// i walks the list while j counts printed rows. Non-item lines give back their row, and
		// each item adds one row per wrapped line; an item with 3 wrapped lines at j=0 leaves j at
		// 2, and the loop then moves j to 3.
		for (int i = 0, j = 0; i < lines.size(); i++, j++) {
			int y = rowY(j);

			DocumentLine line = (DocumentLine) lines.get(i);

			if (! Product2.isItem(line.lineType)) {
				j--;
				continue;
			}

			// The number comes from i, so skipped non-item lines still count; a non-item at index
			// 0 makes the first item "2.-".
			out.drawString((i + 1) + ".-", document.lineNumberX, y);
			out.drawString(line.code, document.lineCodeX, y);
			out.drawString(line.unit, document.lineUnitX, y);
			String price;
			// Quantities below 10 get a leading "0", so 5 is printed as 05.
			if (line.quantity.compareTo(new BigDecimal("10")) < 0)
				price ="0" + Util.getCifraConPuntos(Util.round(line.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
			else 
				price = Util.getCifraConPuntos(Util.round(line.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
			out.drawString(price, document.lineQuantityX, y);
			String lineTotal = Util.getCifraConPuntos(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC));
			// The percentage is shown by default; with discountMode 1 and a non-zero amount, the
			// amount is shown instead.
			String lineDiscount = "-" + Util.getCifraConPuntos(line.discountPercent, 0) + "%";
			if (line.discountMode == 1 && line.discountAmount.compareTo(BigDecimal.ZERO) != 0)
				lineDiscount = "-" + Util.formatPlain(Util.round(line.discountAmount, Informe.N_DEC_MIN_VISTOS_PREC));
			// When lineDiscountX is 3000, the discount goes in parentheses after the unit price,
			// after dropping the price's last two characters in decimalMode 1.
			if (document.lineDiscountX == 3000 && line.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
				if (Util.decimalMode == 1)
					lineTotal = lineTotal.substring(0, lineTotal.length() - 2);
				lineTotal += "(" + lineDiscount + ")";
			}
			// Right-aligns the text by subtracting its measured width from the column edge.
			out.drawString(lineTotal, document.linePriceX - UtilI.textWidth(lineTotal, g2, printContext), y);
			out.drawString(lineDiscount, document.lineDiscountX - UtilI.textWidth(lineDiscount, g2, printContext), y);

			java.util.Vector wrapped_text;
			try {
				wrapped_text = wrapText(fontInfo.encode(line.description));
			} catch (Exception ex) {
				UtilI.showError(dialog, ex);
				return;
			}

			for (int k = 0; k < wrapped_text.size(); k++) {
				out.drawString(fontInfo.encode((String) wrapped_text.get(k)), document.lineDetailX, rowY(j + k));
			}

			// Only with real graphics: each run of empty wrapped lines from l to m gets a line
			// from just below row l-1 to row m. The last list entry also gets one down to
			// linesBottom.
			if (document.layoutMode == 1 && g2 != null) {
				for (int k = 0; k < wrapped_text.size();) {
					if (((String) wrapped_text.get(k)).length() == 0) {
						int l, m;
						m = l = k;
						for (++k; k < wrapped_text.size(); k++) {
							if (((String) wrapped_text.get(k)).length() != 0)
								break;
							m = k;
						}
						g2.drawLine(document.lineDetailX, 2 + rowY(j + l - 1), document.lineDetailRight - 40, rowY(j + m));
					} else
						k++;
				}
				if (i == lines.size() - 1)
					g2.drawLine(document.lineDetailX, 2 + rowY(j + wrapped_text.size() - 1), document.lineDetailRight - 40, document.linesBottom);
			}

			// Moves j past the extra rows used by the wrapped description.
			j += wrapped_text.size() - 1;

			out.drawString(Util.getCifraConPuntos(line.total), document.lineTotalX - UtilI.textWidth(Util.getCifraConPuntos(line.total), g2, printContext), y);
		}

		// Notes are wrapped to notesRight - notesX and stacked from notesY with the item row
		// spacing, since rowY(i) - firstRowY equals i*rowHeight truncated.
		if (creditNote.notes.length() != 0) {
			Vector wrapped;

			try {
				wrapped = UtilI.getLineas(
					fontInfo.encode(creditNote.notes),
					new java.awt.Font(fontInfo.name, 0, fontInfo.size),
					document.notesRight - document.notesX, printContext);
			} catch (Exception ex) {
				UtilI.showError(dialog, ex);
				return;
			}

			for (int i = 0; i < wrapped.size(); i++)
				out.drawString(fontInfo.encode((String) wrapped.get(i)), document.notesX, document.notesY
						+ rowY(i) - document.firstRowY);
		}

		// Exempt total at its own position when it is non-zero; the block further down also adds
		// it to the totals stack when exemptX is 3000.
		if (creditNote.totals.exempt.compareTo(BigDecimal.ZERO) != 0) {
			out.drawString(fontInfo.encode("Total exento $"), document.exemptLabelX - UtilI.textWidth(
					fontInfo.encode("Total exento $"), g2, printContext), document.exemptLabelY);
			out.drawString(Util.getCifraConPuntos(creditNote.totals.exempt), document.exemptX
					- UtilI.textWidth(Util.getCifraConPuntos(creditNote.totals.exempt), g2, printContext), document.exemptY);
		}

		// tx and tn are right edges for labels and values, and ty is the current baseline; the
		// stack grows upward by totalsLineHeight per row.
		int tx, tn, ty;

		tx = document.totalsLabelX;
		tn = document.totalsValueX;
		ty = document.totalsY;

		// Tax lines are computed from the possibly reordered list.
		Vector zote = TaxLine2.compute(
				creditNote.currency, lines,
				creditNote.pricesWithIva, creditNote.totals.taxRate);
		for (int i = 0; i < zote.size(); i++) {
			TaxLine2 zona = (TaxLine2) zote.get(i);
			out.drawString(fontInfo.encode(zona.label) + " $", tx - UtilI.textWidth(fontInfo.encode(zona.label) + " $", g2,
					printContext), ty);
			out.drawString(Util.getCifraConPuntos(zona.amount), tn - UtilI.textWidth(Util.getCifraConPuntos(zona.amount), g2, printContext), ty);
			ty -= document.totalsLineHeight;
		}

		if (creditNote.totals.exempt.compareTo(BigDecimal.ZERO) != 0 && document.exemptX == 3000) {
			out.drawString(fontInfo.encode("Total exento $"), tx - UtilI.textWidth(
					fontInfo.encode("Total exento $"), g2, printContext), ty);
			out.drawString(Util.getCifraConPuntos(creditNote.totals.exempt), tn - UtilI.textWidth(Util.getCifraConPuntos(creditNote.totals.exempt),
					g2, printContext), ty);
			ty -= document.totalsLineHeight;
		}

		if (creditNote.footer.length() != 0)
			out.drawString(fontInfo.encode(creditNote.footer), document.footerX, document.footerY);

		// Non-item lines, read from the end, become labelled rows in the totals stack. A
		// neto/exento suffix appears only when the note has both kinds of line, and only lineType
		// 1 amounts are shown without a minus sign.
		for (int i = lines.size() - 1; i >= 0; i--) {
			DocumentLine hum = (DocumentLine) lines.get(i);
			if (! Product2.isItem(hum.lineType)) {
				String zomba = fontInfo.encode(hum.description);
				if (creditNote.hasNetLines() && creditNote.hasExemptLines()) {
					if (hum.taxCategory.code == 0)
						zomba += " (neto)";
					else
						zomba += " (exento)";
				}
				zomba += " $";

				out.drawString(zomba, tx - UtilI.textWidth(zomba, g2, printContext), ty);
				if (hum.lineType == 1)
					out.drawString(Util.getCifraConPuntos(hum.total), tn
							- UtilI.textWidth(Util.getCifraConPuntos(hum.total), g2, printContext), ty);
				else
					out.drawString("-" + Util.getCifraConPuntos(hum.total), tn
							- UtilI.textWidth("-" + Util.getCifraConPuntos(hum.total), g2, printContext), ty);
				ty -= document.totalsLineHeight;
			}
		}

		if (creditNote.totals.hasSubtotal()) {
			out.drawString(fontInfo.encode("SubTotal $"), tx - UtilI.textWidth(
					fontInfo.encode("SubTotal $"), g2, printContext), ty);
			out.drawString(Util.getCifraConPuntos(creditNote.getSubtotal()), tn
					- UtilI.textWidth(Util.getCifraConPuntos(creditNote.getSubtotal()), g2, printContext), ty);
			ty -= document.totalsLineHeight;
		}

		// These fixed-position totals are drawn whatever the stack contains.
		out.drawString(Util.getCifraConPuntos(creditNote.getSubtotal()), document.subtotalX
				- UtilI.textWidth(Util.getCifraConPuntos(creditNote.getSubtotal()), g2, printContext), document.subtotalY);
		out.drawString(Util.getCifraConPuntos(creditNote.totals.net), document.netX
				- UtilI.textWidth(Util.getCifraConPuntos(creditNote.totals.net), g2, printContext), document.netY);
		out.drawString(Util.getCifraConPuntos(creditNote.totals.tax), document.taxX
				- UtilI.textWidth(Util.getCifraConPuntos(creditNote.totals.tax), g2, printContext), document.taxY);
		String vas = Util.getCifraConPuntos(creditNote.totals.taxRate, 0) + "%";
		out.drawString(vas, document.taxRateX - UtilI.textWidth(vas, g2, printContext), document.taxRateY);
		out.drawString(Util.getCifraConPuntos(creditNote.totals.total), document.totalX
				- UtilI.textWidth(Util.getCifraConPuntos(creditNote.totals.total), g2, printContext), document.totalY);

		// Works from the long value of the total, so any fraction is dropped; the "SON: " prefix
		// is added only when wordsPrefix is 1.
		String monLak = fontInfo.encode(Util.amountInWords(creditNote.totals.total.longValue()) + " pesos") + ".-";
		if (document.wordsPrefix == 1) {
			monLak = "SON: " + monLak;
		}
		// A second line is used unless words2X is 3000.
		if (document.words2X != 3000) {
			int j;
			boolean drawn = false;
			// Find the longest prefix that fits on the first line
			for (j = monLak.length(); j >= 0; j--) {
				if (UtilI.textWidth(monLak.substring(0, j), g2, printContext) <= document.wordsRight
						- document.wordsX)
					break;
			}
			// When the whole string fits, or the fitting prefix is empty, the text goes on the
			// first line in one piece.
			if (j == monLak.length() || j == 0) {
				out.drawString(monLak, document.wordsX, document.wordsY);
				drawn = true;
			}
			// Otherwise it backs up from the fit point to a space and splits there, dropping the
			// space; with fit 20 and a space at 15, line one takes characters 0-14 and line two
			// starts at 16. With no space, it splits hard at fit.
			if (!drawn) {
				int fit = j;
				for (; j >= 0; j--) {
					if (monLak.charAt(j) == ' ')
						break;
				}
				if (j < 0) {
					out.drawString(monLak.substring(0, fit), document.wordsX, document.wordsY);
					out.drawString(monLak.substring(fit), document.words2X, document.words2Y);
				} else {
					out.drawString(monLak.substring(0, j), document.wordsX, document.wordsY);
					out.drawString(monLak.substring(j + 1), document.words2X, document.words2Y);
				}
			}
		} else {
			out.drawString(monLak, document.wordsX, document.wordsY);
		}

		// The text-mode caller has no graphics and flushes the queue itself.
		if (g2 != null) {
			out.go(g2);
		}
	}

	/**
	 * Row baseline as firstRowY + rowHeight*i, truncated; firstRowY 300, rowHeight 12.5 and i 3
	 * give 337.
	 */
	private int rowY(int i) {
		return document.firstRowY + document.rowHeight.multiply(new BigDecimal(i)).intValue();
	}

	/**
	 * Writes one PDF page the size of the layout, painted through a PdfTemplate's Graphics2D and
	 * placed at 0,0. The finally block closes the document if it is still open and always closes
	 * the stream.
	 */
	public void exportPdf(String fileName) throws Exception {
		Document pdf_document = new Document(
				new com.lowagie.text.Rectangle(document.pageWidth,document.pageHeight));
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
		PdfWriter writer = PdfWriter.getInstance(pdf_document, fos);

		pdf_document.open();
		PdfContentByte cb = writer.getDirectContent();

		// Runs only once; newPage would apply only to later pages.
		for (int i = 0; i < 1; ++i) {
			if (i != 0)
				pdf_document.newPage();
			PdfTemplate tp = cb.createTemplate(document.pageWidth,document.pageHeight);
			java.awt.Graphics2D g2 = tp.createGraphics(document.pageWidth,document.pageHeight,
					new DefaultFontMapper());
			paintDocument(g2, new GraficoTexto(printContext));
			g2.dispose();
			cb.addTemplate(tp, 0, 0);
		}

		pdf_document.close();
		} finally {
			try {
				if (pdf_document.isOpen())
					pdf_document.close();
			} finally {
				fos.close();
			}
		}
	}
}
