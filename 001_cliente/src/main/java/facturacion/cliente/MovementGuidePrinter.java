/*
 * Prints a purchase-intake movement guide for one Invoice, and shows it on screen as a fitted
 * preview or in a scrollable dialog. The constructor sets a 215×279 page, loads an empty Invoice
 * and, when given a panel, sizes a preview to the page's aspect ratio. setMovement must run before
 * any drawing, because drawPage and wrapText read movement and textStyle. loadDocument then fills
 * the folio, supplier and signer. drawPage is shared by print (graphics drivers) and printMovement
 * (text mode with a null Graphics2D), so both outputs lay out the same page.
 */
package facturacion.cliente;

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
import facturacion.ent.DocumentTypes;
import facturacion.ent.FontSpec;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.Supplier2;
import facturacion.ent.Units;
import reutil.Impresora;
import reutil.Papel;
import reutil.PosisImpBasic;
import reutil.GraficoTexto;
import reutil.CodImp;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.Util;
import reutil.UtilI;

public class MovementGuidePrinter implements Printable {
	/**
	 * Page geometry; its get(n) values give every x and y used by drawPage, and porteX/porteY are
	 * the page size in the units it uses.
	 */
	PosisImpBasic pageLayout;
	JDialog parentDialog;
	JPanel previewPanel;
	/**
	 * Preview size chosen by the constructor so the preview keeps the page's width-to-height ratio
	 * inside the panel.
	 */
	int previewWidth;
	int previewHeight;
	Invoice document;
	Supplier2 supplier;
	/**
	 * Zero or less makes drawPage print that the document has no stock folio.
	 */
	private int folioNumber;
	private String signature;

	/**
	 * Fixed left column and top offset, both 15 units turned into dots once for all instances.
	 */
	private static int columnX = Units.toDots(15);
	private static int baseY = Units.toDots(15);
	FontSpec textStyle;
	/**
	 * Target printer; it also drives text measuring, wrapping and the text-mode output, so it must
	 * be set through setMovement first.
	 */
	Impresora movement;

	public ImagePreviewPanel showPreview() {
		if (UtilI.versionEvaluacion) {
			UtilI.showWarning((Window) parentDialog, "La versión de evaluación no imprime este documento.");
			return null;
		}
		JDialog previewDialog = new JDialog(parentDialog, "Preview impresión.", false);
		JScrollPane scrollPane = new JScrollPane();
		previewDialog.add(scrollPane);
		// The dialog gets the page size plus 31, capped at 700×540; the scroll pane covers larger
		// pages.
		previewDialog.setSize(Math.min(pageLayout.porteX+31, 700), Math.min(pageLayout.porteY+31, 540));
		ImagePreviewPanel preview = new ImagePreviewPanel(this, previewDialog, false);
		preview.setPreferredSize(new Dimension(pageLayout.porteX, pageLayout.porteY));
		scrollPane.setViewportView(preview);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		UtilI.showWindow((Window) previewDialog);
		previewDialog.repaint();
		return preview;
	}

	/**
	 * document is assigned first. If any lookup fails, the fields set before the failing call keep
	 * their new values and the preview is not repainted.
	 */
	public void loadDocument(Invoice doc) {
		document = doc;
		try {
			folioNumber = AppContext.CatalogService.findFolio(AppContext.Session,
					document.number, document.type, document.supplierId);
			supplier = AppContext.CatalogService.getSupplier(AppContext.Session,
					document.supplierId);
			signature = AppContext.CatalogService.getMovementGuideSigner(AppContext.Session);
		} catch (Exception e) {
			UtilI.showError(parentDialog, e);
			return;
		}
		if (previewPanel != null) {
			previewPanel.repaint();
		}
	}

	/**
	 * Builds textStyle from the printer, so wrapText and drawPage can run only after this call.
	 */
	public void setMovement(Impresora ams) throws Exception {
		movement = ams;
		textStyle = InvoiceHelper.buildSummary(movement, DocumentTypes.quantityDecimals);
	}

	/**
	 * Creates the printer and, when a panel is given, a scaled preview in it.
	 */
	public MovementGuidePrinter(JDialog d, JPanel p) {
		if (UtilI.versionEvaluacion) {
			UtilI.showWarning((Window) d, "La versión de evaluación no imprime este documento.");
		}
		parentDialog = d;
		try {
			pageLayout = new PosisImpBasic();
			pageLayout.porteX = 215;
			pageLayout.porteY = 279;
			// Loads an empty Invoice so that the folio, supplier and signer fields are set before
			// the first preview paint.
			loadDocument(new Invoice());
		} catch (Exception e) {
			UtilI.showError(d, e);
		}
		pageLayout.convertir();
		if (p != null) {
			previewPanel = new ImagePreviewPanel(this, d, true);
			p.add(previewPanel, 0);// add as first.
			// lay out the parent dialog to get the final size
			// of the preview...
			parentDialog.pack();
			int x2;
			int y2;
			x2 = this.previewPanel.getSize().width;
			y2 = this.previewPanel.getSize().height;
			int f = pageLayout.porteX;
			int g = pageLayout.porteY;
			// Compares the two aspect ratios by cross-multiplying. For a 400×300 panel, 300·215 =
			// 64500 is not above 279·400 = 111600, so height becomes 299 and width 299·215/279 =
			// 230. A 200×400 panel instead gives width 199 and height 258.
			if (y2 * f > g * x2) {
				previewWidth = x2 - 1;
				this.previewHeight = previewWidth * g / f;
			} else {
				this.previewHeight = y2 - 1;
				previewWidth = previewHeight * f / g;
			}
			this.previewPanel
					.setPreferredSize(new Dimension(previewWidth, previewHeight));
			p.setLayout(new FlowLayout());
			previewPanel.repaint();
		}
	}

	/**
	 * Applies the style, then splits the text with the given font into lines no wider than the gap
	 * between layout positions 125 and 46, measured for movement.
	 */
	public Vector wrapText(String text) throws Exception {
		Font font = new Font(textStyle.fontName,
				Font.PLAIN, textStyle.fontSize);
		text = textStyle.apply(text);
		return UtilI.getLineas(text, font, pageLayout.get(125) - pageLayout.get(46),
				movement);
	}

	public boolean printMovement() {
		if (UtilI.versionEvaluacion) {
			UtilI.showWarning((Window) parentDialog, "La versión de evaluación no imprime este documento.");
			return false;
		}
		try {
			Vector assignees = AppContext.DataAccess.getPrinters(
					AppContext.Session);
			CodImp instance = AppContext.CatalogService.getMovementGuidePrinter(
					AppContext.Session);
			if (instance != null) {
				// Stamps the configured guide code on every available printer before the print
				// call; without a configured code the printers keep their own.
				for (int i = 0; i < assignees.size(); i++) {
					Impresora ams = (Impresora) assignees.get(i);
					ams.cod = instance;
				}
			}
			if (!Imprimidor.imprimeGT("Guía de Movimiento", this, // printable
					assignees, movement,
					new Papel(pageLayout.porteX,
							pageLayout.porteY, pageLayout.orientacionH == PageFormat.PORTRAIT),
					DocumentTypes.getPrinterName(document.type), false)) {
				return false;
			}
		} catch (Exception e) {
			UtilI.showError(parentDialog, e);
			return false;
		}
		// Mode 0 is the text path: the page is built with no Graphics2D, and go sends it to the
		// printer using the page height.
		if (movement.modoDriver == 0) {
			GraficoTexto pw = new GraficoTexto(movement);
			drawPage(null, pw);
			try {
				pw.go(movement, pageLayout.porteY);
			} catch (Exception e) {
				UtilI.showError(parentDialog, e);
				return false;
			}
		}
		return true;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int page) throws
			PrinterException {
		// Only page 0 exists, so the guide is always a single page.
		if (page > 0) {
			return NO_SUCH_PAGE;
		} else {
			Graphics2D g2d = (Graphics2D) g;
			// While Programa.cargando is set, output is squeezed to half width.
			if (Programa.cargando) {
				g2d.scale(.5, 1);
			}
			int w = pageLayout.porteX;
			int h = pageLayout.porteY;
			// Forces the page format to the layout size with no margins. The printer's adjust
			// values then shift the origin, so 10 gives about 28 points.
			Paper p = new Paper();
			p.setSize(w * 1.0, h * 1.0);
			p.setImageableArea(0, 0, w * 1.0, h * 1.0);
			pf.setPaper(p);
			// margins converted from millimetres to points
			g2d.translate(movement.ajusteX * 720 / 254,
					movement.ajusteY * 720 / 254);
			g2d.setClip(0, 0, w, h);
			GraficoTexto pw = new GraficoTexto(movement);
			drawPage(g2d, pw);
			return PAGE_EXISTS;
		}
	}

	/**
	 * Draws the header, then the item rows, then the totals and signature, and the column headings
	 * last. Headings sit at a fixed y, so their order does not matter. With a null g2d the text
	 * stays in pw for the caller to send.
	 */
	final void drawPage(Graphics2D g2d, GraficoTexto pw) {
		if (UtilI.versionEvaluacion) {
			return;
		}
		pw.setGraphics(g2d);
		Vector items = new
				Vector(document.lines());
		String text;
		// Cost, discount and total are right-aligned: each is drawn at its column's right edge
		// minus its measured width.
		int dx = pageLayout.get(169); // right edge of the cost column
		int sx = pageLayout.get(181); // right edge of the discount column
		int tx = pageLayout.get(202); // right edge of the total column
		int dxs = pageLayout.get(45); // description x
		int p;
		int baseY1;
		int c;
		pw.drawString(
				"COMERCIAL EJEMPLO", columnX, pageLayout.get(19));
		pw.drawString(
				"INGRESO POR COMPRAS", columnX, pageLayout.get(23));
		pw.drawString("GUÍA DE MOVIMIENTOS",
				pageLayout.get(129),
				baseY + pageLayout.get(4));
		pw.drawString("___________________",
			 pageLayout.get(129), baseY + pageLayout.get(4) + 3);
		if (folioNumber > 0) {
			pw.drawString("FOLIO VALE ENTRADA : " + folioNumber,
					pageLayout.get(145),
					pageLayout.get(27));
		} else {
			pw.drawString("FOLIO ACT.STOCK : no tiene",
					pageLayout.get(145),
					pageLayout.get(27));
		}
		pw.drawString("RUT PROVEEDOR    : " +
				 supplier.rut + "     " +
				 supplier.name,
				 pageLayout.get(15),
				 pageLayout.get(30));
		pw.drawString(
				"DOCTO.REFERENCIA : " + DocumentTypes.typeName(
						document.type) +
				" " + Util.getCifraConPuntos(document.number),
				pageLayout.get(15),
				pageLayout.get(34));
		pw.drawString(
				"FECHA DOCTO      : " + document.date,
				pageLayout.get(15),
				pageLayout.get(38));
		// p walks the items while c is the table row. A skipped line gives back its row, and a
		// description of n lines uses n rows. An item starting at row 2 with 3 lines fills rows
		// 2–4, and the next item starts at row 5.
		for (c = 0, p = 0; p < items.size(); p++, c++) {
			baseY1 = rowY(c);
			DocumentLine l = (DocumentLine) items.get(p);
			if (!Product2.isPrintable(l.lineType)) {
				// skipped lines take no row
				c--;
				continue;
			}
			text = l.code;
			pw.drawString(
					text, // code
					pageLayout.get(15),
					baseY1);
			// Quantities below 10, negatives included, get a leading zero. All quantities end in
			// ".-".
			if (l.quantity.compareTo(new BigDecimal("10")) <
				0) {
				text = "0" +
					   Util.getCifraConPuntos(
						   l.quantity, Informe.N_DEC_MIN_VISTOS_CANT) +
					   ".-";
			} else {
				text = Util.getCifraConPuntos(
						Util.round(l.quantity,
								Informe.N_DEC_MIN_VISTOS_CANT)) +
					   ".-";
			}
			pw.drawString(
					text, // quantity
					pageLayout.get(130),
					baseY1);
			text = Util.getCifraConPuntos(
					Util.round(l.cost,
						   Informe.N_DEC_MIN_VISTOS_PREC));
			// The discount is printed with no decimals, a minus sign and a percent sign.
			String p2 = "-" + Util.getCifraConPuntos(l.discount, 0) +
						"%";
			pw.drawString(text, dx - UtilI.textWidth(text, g2d, movement), baseY1);
			pw.drawString(p2, sx - UtilI.textWidth(p2, g2d, movement), baseY1);
			Vector descriptionLines;
			try {
				descriptionLines =
						wrapText(textStyle.apply(l.description));
			} catch (Exception e) {
				UtilI.showError(parentDialog, e);
				return;
			}
			for (int i = 0; i < descriptionLines.size(); i++) {
				text = (String) descriptionLines.get(i);
				text = textStyle.apply(text);
				pw.drawString(text, dxs, rowY(
						c + i));
			}
			// Moves past the extra description rows; the loop's c++ then moves to the next free
			// row.
			c += descriptionLines.size() - 1;
			text = Util.getCifraConPuntos(l.total);
			pw.drawString(text, tx - UtilI.textWidth(Util.getCifraConPuntos(l.total), g2d, movement), baseY1);
		}
		// After the loop, c is one past the last row used, so the totals start 11 units below the
		// next free row.
		baseY1 = rowY(c) + 11;
		pw.drawString(
				"TOTAL NETO", pageLayout.get(150), baseY1);
		text = Util.getCifraConPuntos(document.totals.net);
		pw.drawString(text, tx - UtilI.textWidth(Util.getCifraConPuntos(document.totals.net), g2d, movement), baseY1);
		// The exempt total line, and the row it takes, appear only when the amount is not zero.
		if (document.totals.exempt.compareTo(BigDecimal.ZERO) != 0) {
			baseY1 += pageLayout.get(4);
			pw.drawString(
				"TOTAL EXENTO",
					pageLayout.get(150), baseY1);
			text = Util.getCifraConPuntos(document.totals.exempt);
			pw.drawString(text, tx - UtilI.textWidth(Util.getCifraConPuntos(document.totals.exempt), g2d, movement), baseY1);
		}
		baseY1 += pageLayout.get(4);
		pw.drawString("TOTAL IVA",
				pageLayout.get(150), baseY1);
		text = Util.getCifraConPuntos(document.totals.tax);
		pw.drawString(text, tx - UtilI.textWidth(Util.getCifraConPuntos(document.totals.tax), g2d, movement), baseY1);
		baseY1 += pageLayout.get(4);
		pw.drawString("TOTAL FINAL", pageLayout.get(150), baseY1);
		text = Util.getCifraConPuntos(document.totals.total);
		pw.drawString(text,
			 tx - UtilI.textWidth(Util.getCifraConPuntos(document.totals.total), g2d, movement),
			 baseY1);
		// The signer name shares the final-total row. Its underline is 5 characters longer than
		// the name (a 3-letter name gets 8) and sits 12 units higher.
		text = signature;
		pw.drawString(text, pageLayout.get(86), baseY1);
		text = "";
		for (int i = 0; i < signature.length() + 5; i++) {
			text += "_";
		}
		pw.drawString(text, pageLayout.get(84), baseY1 - 12);
		// p and c are reused here as the heading y and the offset of the upper rule. The lower
		// rule is ci units below.
		p = pageLayout.get(46);
		c = 12;
		int ci = 3;
		pw.drawString(
				"CÓDIGO",
				pageLayout.get(15), p);
		pw.drawString(
				"______",
				pageLayout.get(15), p - c);
		pw.drawString(
				"______",
				pageLayout.get(15), p + ci);
		pw.drawString(
				"DESCRIPCIÓN", pageLayout.get(45), p);
		pw.drawString(
				"___________", pageLayout.get(45), p - c);
		pw.drawString(
				"___________", pageLayout.get(45), p + ci);
		pw.drawString(
				"CANTIDAD",
				pageLayout.get(127), p);
		pw.drawString(
				"________",
				pageLayout.get(127), p - c);
		pw.drawString(
				"________",
				pageLayout.get(127), p + ci);
		pw.drawString(
				"P.COSTO", pageLayout.get(158), p);
		pw.drawString(
				"_______", pageLayout.get(158), p - c);
		pw.drawString(
				"_______", pageLayout.get(158), p + ci);
		pw.drawString(
				"DCTO.", pageLayout.get(174), p);
		pw.drawString(
				"_____", pageLayout.get(174), p - c);
		pw.drawString(
				"_____", pageLayout.get(174), p + ci);
		pw.drawString(
				"TOTAL", pageLayout.get(192), p);
		pw.drawString(
				"_____", pageLayout.get(192), p - c);
		pw.drawString(
				"_____", pageLayout.get(192), p + ci);
		// Graphics output is flushed here. In text mode the caller sends it instead.
		if (g2d != null) {
			pw.go(g2d);
		}
	}

	/**
	 * Y position of the given table row.
	 */
	private int rowY(int i) {
		return pageLayout.get(52) +
			   new BigDecimal(pageLayout.get(4)).multiply(new BigDecimal(i)).intValue();
	}

}
