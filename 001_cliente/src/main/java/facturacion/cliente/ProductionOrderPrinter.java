/*
 * Lays out one production order as document sections and paints them page by page into a preview
 * panel, a printer job or a PDF file. The constructor reads paper size, offsets and orientation
 * from the saved order print configuration. buildPages is run by loadOrder, or on first use by the
 * output methods, and turns the order into a title, a data table and two line tables. A
 * ManejadorSeccionesDoc then splits those sections into pages. print and exportPdf both draw
 * through paintPage, so every output shows the layout from the last buildPages; a different order
 * needs another loadOrder.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.PrintLayout2;
import facturacion.ent.ProductionOrder;
import reutil.Informe;
import reutil.ManejadorSeccionesDoc;
import reutil.SeccionDocTabla;
import reutil.SeccionDocTitulo;
import reutil.TablaDoc;
import reutil.Util;
import reutil.UtilI;

/**
 * Preview, print and PDF export of a production order: a header with the order data, then the
 * products to make and the raw materials they use. The pages are laid out once per loadOrder or
 * buildPages and painted the same way on screen, on the printer and in the PDF.
 */
public class ProductionOrderPrinter implements Printable {
	public PrintLayout2 settings;
	/**
	 * Sets the left and right edge of every section, the top and bottom limits given to the pager,
	 * and the start passed to dibujar when painting.
	 */
	public int margin = UtilI.getPixeles(15);
	private JDialog dialog;
	private JPanel previewPanel;
	/**
	 * Preview size in pixels, fitted to the panel in the constructor; both stay 0 when no panel is
	 * given.
	 */
	int previewWidth, previewHeight;
	ProductionOrder order;
	/**
	 * Zero-based page shown by the preview. loadOrder resets it and setPage changes it and
	 * repaints; callers keep it below getPageCount.
	 */
	int page = 0;
	/**
	 * Null until the first buildPages. While it is null, paintPage draws nothing and each output
	 * method builds the pages first.
	 */
	private ManejadorSeccionesDoc pager;
	/**
	 * Holds one entry per page from the pager, so its size is the page count; it is empty before
	 * any layout.
	 */
	private Vector pages = new Vector();

	/**
	 * panel may be null for printing or export without a preview; the constructor then returns
	 * before making a preview panel or fitting its size.
	 */
	public ProductionOrderPrinter(JDialog dialog, JPanel panel) {
		this.dialog = dialog;
		// The paper, adjustment and orientation set in its print window (letter, portrait, while not set).
		settings = new PrintLayout2();
		facturacion.ent.PrintConfig3 c = new facturacion.ent.PrintConfig3();
		// If the configuration cannot be loaded, the error is shown and the freshly built
		// PrintConfig3 is used instead.
		try { c = AppContext.CatalogService.loadOrderPrintConfig(AppContext.Session); } catch (Exception e) { UtilI.showError(dialog, e); }
		// A stored size of 0 means not set: porteWidth 0 gives getPixeles(215), and any other
		// value is converted as given.
		settings.paperWidth = UtilI.getPixeles(c.porteWidth == 0 ? 215 : c.porteWidth);
		settings.paperHeight = UtilI.getPixeles(c.porteHeight == 0 ? 279 : c.porteHeight);
		settings.offsetX = UtilI.getPixeles(c.adjustX);
		settings.offsetY = UtilI.getPixeles(c.adjustY);
		settings.orientation = c.horizontal;
		// Only a message here; construction goes on, and showPreview and sendToPrinter repeat the
		// check and return without output.
		if (UtilI.versionEvaluacion)
			UtilI.showMessage(dialog, "La versión de evaluación no imprime órdenes de producción.");
		if (panel == null)
			return;
		previewPanel = new PagePreviewPanel2(this, dialog, true, false);
		panel.add(previewPanel, 0);
		// pack() lays out the dialog so the panel has a real size to read on the next two lines.
		dialog.pack();
		int pw = previewPanel.getSize().width;
		int ph = previewPanel.getSize().height;
		// Fits the paper aspect into the panel, as the other printers do.
		if (ph * settings.paperWidth > settings.paperHeight * pw) {
			previewWidth = pw - 1;
			previewHeight = settings.paperHeight * previewWidth / settings.paperWidth;
		} else {
			previewHeight = ph - 1;
			previewWidth = settings.paperWidth * previewHeight / settings.paperHeight;
		}
		previewPanel.setPreferredSize(new Dimension(previewWidth, previewHeight));
		panel.setLayout(new FlowLayout());
		previewPanel.repaint();
	}

	/**
	 * Must run before any output, since buildPages reads the order's fields; going back to page 0
	 * keeps the preview inside the new page count.
	 */
	public void loadOrder(ProductionOrder order) {
		this.order = order;
		page = 0;
		buildPages();
	}

	public void buildPages() {
		Vector sections = new Vector();
		SeccionDocTitulo title = new SeccionDocTitulo(margin, settings.paperWidth - margin);
		title.setFuenteArriba(new Font("Tahoma", Font.BOLD, 12));
		// When AppContext.Company is set, the company name goes on its own line above the title;
		// an order number of 0 leaves the number off.
		title.setTexto((AppContext.Company != null ? AppContext.Company.nombre + "\n" : "")
				+ "ORDEN DE PRODUCCIÓN" + (order.number != 0 ? " N° " + order.number : ""));
		sections.add(title);

		Informe data = new Informe();
		data.inicializarColumnas(2);
		data.setNegritaCol(0, true);
		data.agregarComoFila(new Object[] {"Fecha", order.issueDate == null ? "" : "" + order.issueDate});
		// The Estado row appears only when annulled is exactly 1.
		if (order.annulled == 1)
			data.agregarComoFila(new Object[] {"Estado", "NULA"});
		data.agregarComoFila(new Object[] {"Observaciones", order.notes});
		sections.add(table(data, new int[] {30, 1}));

		// Both line tables use the same five widths, so the third column, Descripción, is the
		// flexible one in each.
		sections.add(table(lines("Productos a elaborar", order.getProducts()), new int[] {10, 30, 1, 25, 15}));
		sections.add(table(lines("Materias primas", order.getRawMaterials()), new int[] {10, 30, 1, 25, 15}));

		// The pager gets the sections in order and the height between the top and bottom margins;
		// its page list replaces any earlier layout.
		pager = new ManejadorSeccionesDoc(sections, margin, settings.paperHeight - margin);
		pages = pager.getNItemsPorPagina();
		if (previewPanel != null)
			previewPanel.repaint();
	}

	private Informe lines(String title, Vector v) {
		Informe r = new Informe(title);
		r.setTitulosColumnas(new String[] {"No.", "Código", "Descripción", "Cantidad", "Uni."});
		// Rows are numbered from 1 in Vector order, and quantities are formatted with
		// Util.getCifraConPuntos.
		for (int i = 0; i < v.size(); i++) {
			DocumentLine l = (DocumentLine) v.get(i);
			r.agregarComoFila(new Object[] {"" + (i + 1), l.code, l.description, Util.getCifraConPuntos(l.quantity), l.unit});
		}
		r.setAlignsCol(new int[] {Util.CENTRO, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.CENTRO});
		return r;
	}

	/** The column of width 1 takes what the others leave. */
	private SeccionDocTabla table(Informe r, int[] mm) {
		SeccionDocTabla cell = new SeccionDocTabla(margin, settings.paperWidth - margin);
		cell.setFonts(new Font("Tahoma", Font.BOLD, 9), new Font("Tahoma", Font.PLAIN, 9));
		int used = 0, flexible = 0;
		for (int i = 0; i < mm.length; i++) {
			// A width of 1 marks the flexible column and is never converted; if several entries
			// are 1, the last one counts.
			if (mm[i] == 1) { flexible = i; continue; }
			r.setAnchoCol(i, UtilI.getPixeles(mm[i]));
			used += UtilI.getPixeles(mm[i]);
		}
		// For widths {10, 30, 1, 25, 15}, column 2 gets the section width minus the converted 10,
		// 30, 25 and 15, and is set to multi-line.
		r.setAnchoCol(flexible, cell.finX - cell.iniX - used);
		r.getPC(flexible).multiLinea = true;
		TablaDoc t = new TablaDoc(r);
		t.calcPosis(cell.iniX);
		t.estiloRayas = r.size() == 0 ? 0 : 11;
		cell.setTabla(t);
		return cell;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
		if (previewPanel != null)
			previewPanel.repaint();
	}

	public int getPageCount() {
		return pages.size();
	}

	/** multiPage: a click on the full-size preview turns the page instead of closing it. */
	public void showPreview(boolean multiPage) {
		if (UtilI.versionEvaluacion) {
			UtilI.showMessage(dialog, "La versión de evaluación no imprime órdenes de producción.");
			return;
		}
		if (pager == null)
			buildPages();
		JDialog d = new JDialog(dialog, "Preview impresión.", false);
		JScrollPane s = new JScrollPane();
		d.add(s);
		// The dialog is the paper size plus 31 pixels, capped at 798 by 540; larger pages scroll
		// inside it.
		d.setSize(Math.min(settings.paperWidth + 31, 798), Math.min(settings.paperHeight + 31, 540));
		PagePreviewPanel2 p = new PagePreviewPanel2(this, d, false, multiPage);
		p.setPreferredSize(new Dimension(settings.paperWidth, settings.paperHeight));
		s.setViewportView(p);
		s.getVerticalScrollBar().setUnitIncrement(20);
		UtilI.showWindow(d);
		d.repaint();
	}

	public boolean sendToPrinter() {
		if (UtilI.versionEvaluacion) {
			UtilI.showMessage(dialog, "La versión de evaluación no imprime órdenes de producción.");
			return false;
		}
		if (pager == null)
			buildPages();
		// Passes reutil.Imprimidor the job name, the paper size, this object as the Printable, and
		// true when orientation is 1. Any failure is shown and reported as false.
		try {
			reutil.Imprimidor.imprime(dialog, "Orden de Producción " + order.number, this,
					settings.paperWidth, settings.paperHeight, settings.orientation == 1, null);
		} catch (Exception e) {
			UtilI.showError(dialog, e);
			return false;
		}
		return true;
	}

	public int print(Graphics g, PageFormat pf, int index) throws PrinterException {
		// Pages run from 0 to getPageCount()-1; a higher index tells the print system that the
		// document has ended.
		if (index + 1 > getPageCount())
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		// The paper is forced to the configured size with the whole sheet imageable, so only the
		// section margins apply.
		Paper paper = new Paper();
		paper.setSize(settings.paperWidth, settings.paperHeight);
		paper.setImageableArea(0, 0, settings.paperWidth, settings.paperHeight);
		pf.setPaper(paper);
		// The configured adjustment shifts the whole drawing, and the clip then keeps it to one
		// sheet.
		g2.translate(settings.offsetX, settings.offsetY);
		g2.setClip(0, 0, settings.paperWidth, settings.paperHeight);
		paintPage(g2, index);
		return PAGE_EXISTS;
	}

	final void paintPage(Graphics2D g2, int index) {
		if (pager == null)
			return;
		g2.setColor(Color.black);
		pager.dibujar(g2, margin, index);
	}

	public void exportPdf(String fileName) throws Exception {
		if (pager == null)
			buildPages();
		Document document = new Document(new com.lowagie.text.Rectangle(settings.paperWidth, settings.paperHeight));
		// The stream is closed in the finally block even when writing fails; document.close() runs
		// only on success.
		FileOutputStream out = new FileOutputStream(fileName);
		try {
			PdfWriter writer = PdfWriter.getInstance(document, out);
			document.open();
			PdfContentByte cb = writer.getDirectContent();
			for (int i = 0; i < getPageCount(); i++) {
				// open() already provides the first page, so newPage is called only before the
				// second and later pages.
				if (i != 0)
					document.newPage();
				// Each page gets a template the size of the paper and is painted by the same
				// paintPage as the printer, with DefaultFontMapper turning AWT fonts into PDF
				// fonts; the template is then placed at the origin.
				PdfTemplate tp = cb.createTemplate(settings.paperWidth, settings.paperHeight);
				Graphics2D g2 = tp.createGraphics(settings.paperWidth, settings.paperHeight, new DefaultFontMapper());
				paintPage(g2, i);
				g2.dispose();
				cb.addTemplate(tp, 0, 0);
			}
			document.close();
		} finally {
			out.close();
		}
	}
}
