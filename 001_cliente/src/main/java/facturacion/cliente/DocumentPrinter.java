/*
 * Lays out a dispatch guide as pages and draws them to a preview, a printer or a PDF file. The
 * constructor loads print settings and, when given a panel, sizes an embedded preview to the
 * page's proportions. loadDocument fetches the client and calls paginate, which builds a header
 * section and an items table and hands both to ManejadorSeccionesDoc, whose per-page list sets the
 * page count. print, exportPdf and paintPage all rely on that paginator, so a document must be
 * loaded before any output, and copyMode must be set before paginate to take effect.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
import facturacion.ent.Client;
import facturacion.ent.Detalle;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PrintSettings;
import facturacion.ent.Units;
import reutil.SeccionDocTabla;
import reutil.ManejadorSeccionesDoc;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.TablaDoc;
import reutil.Util;
import reutil.UtilI;

public class DocumentPrinter implements Printable {

	public PrintSettings format;
	public int marginLeft = Units.toPixels(15); // left margin in pixels
	public int marginTop = Units.toPixels(15); // top margin in pixels

	/**
	 * Read only while addItemsSection builds the table, so a change shows after the next paginate.
	 */
	public boolean copyMode = false;

	private JDialog dialog;
	private JPanel previewPanel;
	/**
	 * Set by initPreview to the largest size with the page's proportions that fits the embedded
	 * preview panel.
	 */
	int previewWidth;
	int previewHeight;

	DispatchGuide document;
	Client orderInfo;
	public ManejadorSeccionesDoc paginator;

	/**
	 * Replaced on each paginate; its size is the page count used by print and exportPdf.
	 */
	private Vector pages = new Vector();

	// page data
	int pageIndex = 0;

	public DocumentPrinter(JDialog dialog, JPanel previewPanel) {

		// Settings come first because applyDefaults and the preview sizing read them; a failure is
		// shown and rethrown, so no printer exists without a format.
		try {
			format = AppContext.CatalogService.getPrintSettings(AppContext.Session);
		} catch (Exception e) {
			UtilI.showError(dialog, e);
			throw new RuntimeException(e);
		}

		format.applyDefaults();
		initPreview(dialog, previewPanel);
	}

	public int getPageCount() {
		return pages.size();
	}

	private void initPreview(JDialog dialog, JPanel previewPanel) {

		this.dialog = dialog;
		if (UtilI.versionEvaluacion)
			UtilI.showMessage(dialog,
					"La versi\u00f3n de evaluaci\u00f3n no imprime este documento.");

		// no preview
		if (previewPanel == null)
			return;

		// load preview
		this.previewPanel = new PagePanel6(this, dialog, true, false);
		// Packing lays out the dialog so the new panel has a real size before getSize is read.
		previewPanel.add(this.previewPanel, 0);
		dialog.pack();

		// get available preview size in pixels
		int vw = this.previewPanel.getSize().width;
		int vh = this.previewPanel.getSize().height;

		// get page size
		int pw = format.pageWidth;
		int ph = format.pageHeight;

		// calculate preview
		if (vh * pw > ph * vw) {
			previewWidth = vw - 1;
			previewHeight = ph * previewWidth / pw;
		} else {
			previewHeight = vh - 1;
			previewWidth = pw * previewHeight / ph;
		}
		this.previewPanel.setPreferredSize(new java.awt.Dimension(
				previewWidth, previewHeight));
		previewPanel.setLayout(new FlowLayout());

		// render
		this.previewPanel.repaint();
	}

	public void loadDocument(DispatchGuide d) {

		document = d;
		// If the client lookup fails the error is shown, orderInfo keeps its earlier value and
		// pagination still runs.
		try {
			orderInfo = AppContext.DataAccess.getClient(AppContext.Session,
					d.clientId);
		} catch (Exception ex) {
			UtilI.showError(dialog, ex);
		}
		pageIndex = 0;

		paginate();
	}

	public void paginate() {

		Vector pages = new Vector();
		addHeader(pages);
		// Sections fit between marginTop and the page height less marginTop, so the bottom margin
		// equals the top one.
		paginator = new ManejadorSeccionesDoc(pages, marginTop, format.pageHeight - marginTop);
		this.pages = paginator.getNItemsPorPagina();

		if (previewPanel != null)
			previewPanel.repaint();
	}

	public void showPreview(boolean useA) {

		if (UtilI.versionEvaluacion) {
			UtilI.showMessage(dialog,
					"La versi\u00f3n de evaluaci\u00f3n no imprime este documento.");
			return;
		}

		// A separate non-modal window at full page size, capped at 798 by 540; larger pages scroll
		// in 20-pixel steps.
		JDialog dlg = new JDialog(dialog, "Preview impresi\u00f3n.", false);
		JScrollPane s = new JScrollPane();
		dlg.add(s);
		dlg.setSize(Math.min(format.pageWidth + 31, 798), Math.min(format.pageHeight + 31, 540));

		PagePanel6 p = new PagePanel6(this, dlg, false, useA);
		p.setPreferredSize(new java.awt.Dimension(format.pageWidth, format.pageHeight));
		s.setViewportView(p);
		s.getVerticalScrollBar().setUnitIncrement(20);

		UtilI.showWindow(dlg);
		dlg.repaint();
	}

	/**
	 * Returns false when the evaluation version blocks printing or printing throws, after showing
	 * the error; true otherwise.
	 */
	public boolean printDocument() {

		if (UtilI.versionEvaluacion) {
			UtilI.showMessage(dialog,
					"La versi\u00f3n de evaluaci\u00f3n no imprime este documento.");
			return false;
		}

		try {
			Imprimidor.imprime(
					dialog,
					DocumentTypes.getName(document.documentType) + " "
							+ document.number, this,
					format.pageWidth, format.pageHeight, format.orientation == 1, null);
		} catch (Exception e) {
			UtilI.showError(dialog, e);
			return false;
		}

		return true;
	}

	/**
	 * Writes every page to a PDF file of the page size, one iText template per page.
	 */
	public void exportPdf(String filename) throws Exception {
		com.lowagie.text.Document doc = new com.lowagie.text.Document(
				new com.lowagie.text.Rectangle(format.pageWidth, format.pageHeight));
		com.lowagie.text.pdf.PdfWriter writer = com.lowagie.text.pdf.PdfWriter.getInstance(doc,
				new java.io.FileOutputStream(filename));
		doc.open();
		com.lowagie.text.pdf.PdfContentByte cb = writer.getDirectContent();
		for (int page = 0; page < getPageCount(); page++) {
			// Opening the document starts the first page, so newPage is only called from the
			// second page on.
			if (page != 0)
				doc.newPage();
			com.lowagie.text.pdf.PdfTemplate tp = cb.createTemplate(format.pageWidth, format.pageHeight);
			Graphics2D g2 = tp.createGraphics(format.pageWidth, format.pageHeight,
					new com.lowagie.text.pdf.DefaultFontMapper());
			paintPage(g2, page);
			g2.dispose();
			cb.addTemplate(tp, 0, 0);
		}
		doc.close();
	}

	@Override
	public int print(Graphics g, PageFormat f, int page) throws PrinterException {
		// Returning 1, the value of NO_SUCH_PAGE, ends the job once page reaches the page count.
		if (page + 1 > getPageCount())
			return 1;

		Graphics2D g2 = (Graphics2D) g;
		if (Programa.cargando == true)
			g2.scale(0.5, 1.0);

		// paper size in pixels
		int pw = format.pageWidth;
		int ph = format.pageHeight;
		Paper paper = new Paper();
		paper.setSize(1.0 * pw, 1.0 * ph);
		paper.setImageableArea(0, 0, 1.0 * pw, 1.0 * ph);
		f.setPaper(paper);

		// Printer offsets from the settings shift the page, and the clip keeps drawing within one
		// page size.
		g2.translate(format.offsetX, format.offsetY);
		g2.setClip(0, 0, pw, ph);
		paintPage(g2, page);

		return PAGE_EXISTS;
	}

	private void addHeader(Vector pages) {

		// page header
		pages.add(new PackingListPage(this, PrintSettings.toPixels(38) - marginTop));
		addItemsSection(pages);
	}

	private void addItemsSection(Vector pages) {

		// In copy mode the table is not stretched down the page and the description column uses copy style.
		SeccionDocTabla t = new SeccionDocTabla(marginLeft, format.pageWidth - marginLeft);
		t.setElastica(!copyMode);
		t.setFonts(new Font(format.fontName, Font.BOLD, 10), new Font(format.fontName, Font.PLAIN, 9));
		Informe table = new Informe();
		// Start at -1 so the first line with details emits a group row, unless its first detail
		// has receiptId and sequence both -1.
		int lastD = -1;
		int lastE = -1;
		int suNo = 0;
		for (int i = 0; i < document.getLines().size(); i++) {

			DocumentLine line = (DocumentLine) document.getLines().get(i);
			// Only lines of type 0 are listed and numbered; others are skipped, so the numbering
			// has no gaps.
			if (line.lineType == 0) {

				suNo++;
				Vector row = new Vector();

				// add a group row when the first detail changes
				if (line.details.size() > 0) {
					int palletD = ((Detalle) line.details.get(0)).receiptId;
					int palletE = ((Detalle) line.details.get(0)).sequence;
					// A row holding only the receiptId goes before a line whose first detail
					// differs from the last one in receiptId or sequence; details
					// (7,1),(7,1),(7,2) give group rows before the first and third lines.
					if (palletD != lastD || palletE != lastE) {
						table.agregarComoFila(new Object[] { Integer.valueOf(palletD),
								"",
								"",
								"",
								""
							 });
						lastD = palletD;
						lastE = palletE;
					}
				}

				// add line
				row.add("");
				row.add("" + suNo);
				row.add(line.code);
				row.add(line.description);

				// quantity
				String l;
				// A quantity under 10 gets a 0 put in front of its rounded, formatted digits.
				if (line.quantity.compareTo(new BigDecimal("10")) < 0)
					l = "0" + Util.getCifraConPuntos(Util.round(line.quantity,
							Informe.N_DEC_MIN_VISTOS_CANT));
				else
					l = Util.getCifraConPuntos(Util.round(line.quantity,
							Informe.N_DEC_MIN_VISTOS_CANT));
				row.add(l);

				table.agregarFila(row);
			}
		}

		table.setTitulosColumnas(new String[] {
				"ID Recibo",
				"No.",
				"C\u00f3digo",
				"Descripci\u00f3n",
				"Cantidad"
			 });
		// Description is the one multi-line column and the one passed to fitColumns with the table
		// width.
		table.setMultiLinea(3, true);
		table.setAnchosCol(new int[] {
				21,
				10,
				22,
				1,
				21
			 });
		table.setAlignsCol(new int[] {
				Util.DERECHA,
				Util.DERECHA,
				Util.DERECHA,
				Util.IZQUIERDA,
				Util.DERECHA
			 });
		// Columns are dropped by title when their flag is 0, before the Description width is
		// expanded.
		if (format.showNumber == 0)
			table.eliminarColumna("No.", true);
		if (format.showCode == 0)
			table.eliminarColumna("C\u00f3digo", true);

		Vector vkDescription = new Vector();
		vkDescription.add("Descripci\u00f3n");
		table.expandirAnchosCol(vkDescription, t.finX - t.iniX);

		// Looked up by name because dropped columns shift positions; the wrap setting then decides
		// whether Description wraps.
		int iDescription = table.getNCol("Descripci\u00f3n");
		table.getPC(iDescription).multiLinea = format.wrapDescription == 1;
		if (copyMode)
			table.getPC(iDescription).abreviarMultiLinea = true;

		TablaDoc b = new TablaDoc(table);
		b.calcPosis(t.iniX);
		// A bottom margin of 12 follows the table unless the document has no lines.
		b.margenAbajo = 12;
		if (document.getLines().size() == 0)
			b.margenAbajo = 0;
		b.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
		t.setTabla(b);

		pages.add(t);
	}

	/**
	 * Shared by print and exportPdf; paginate must have run first, since the requested page is
	 * drawn through paginator.
	 */
	void paintPage(Graphics2D g, int page) {

		g.setColor(Color.black);
		paginator.dibujar(g, marginTop, page);
	}
}
