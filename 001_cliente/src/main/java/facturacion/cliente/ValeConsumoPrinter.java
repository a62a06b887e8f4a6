/*
 * Lays out a stock consumption voucher as a list of document sections and splits them into pages.
 * The same pages can be drawn into an inline preview, a full-size preview dialog, a printer job or
 * a PDF file. loadReferences fetches the layout and the related warehouse, cost center and
 * employees, then calls loadVale. loadVale fetches associated documents, builds the sections and
 * creates the pager. Every drawing path goes through paintPage, so loadVale must have run before
 * any preview, print or export. The preview panels read scaledWidth, scaledHeight and currentPage
 * directly.
 */
package facturacion.cliente;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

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
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import reutil.SeccionDocCuadroTexto;
import reutil.SeccionDocTabla;
import reutil.SeccionDocFirmas;
import reutil.Informe;
import reutil.SeccionDocAgrupH;
import reutil.FirmaDoc;
import reutil.TablaDoc;
import reutil.SeccionDocTextoSimple;
import reutil.SeccionDocTitulo;
import reutil.Util;
import reutil.UtilI;

public class ValeConsumoPrinter implements Printable {
	public facturacion.ent.PageLayout5 pageSettings;
	public int leftMargin = facturacion.ent.Units.toPoints(15);
	public int topMargin = facturacion.ent.Units.toPoints(15);
	public boolean isDraft = false;
	private JDialog dialog;
	private JPanel panel;
	/**
	 * Size of the inline preview in pixels, kept in the page's aspect ratio; both stay 0 when the
	 * constructor gets no panel.
	 */
	int scaledWidth, scaledHeight;
	facturacion.ent.ConsumptionVoucher vale;
	private facturacion.ent.Warehouse bodega;
	private facturacion.ent.CostCenter obra;
	private facturacion.ent.Employee retira;
	private facturacion.ent.Employee bodeguero;
	/**
	 * Splits the built sections into pages and draws them; it is null until loadVale runs.
	 */
	public reutil.ManejadorSeccionesDoc pager;
	/**
	 * Only its size is read here, as the page count used by printing, export and preview paging.
	 */
	private java.util.Vector pages = new java.util.Vector();
	/**
	 * Associated documents of the voucher, with the number in column 2 and the type code in the
	 * extra "tipo"; null when the voucher number is 0 or the lookup failed.
	 */
	private Informe details;

	/**
	 * Opens a non-modal dialog, owned by the main dialog, that shows the page at full size in a
	 * scroll pane, capped at 798 by 540 pixels; multiPage lets clicks step through the pages
	 * instead of closing at once.
	 */
	public void showPreview (boolean multiPage) {
		if (UtilI.versionEvaluacion) {
			UtilI.showMessage ((java.awt.Window)dialog, 
					 "La versión de evaluación no imprime vales de stock.");
			return;
		}
		JDialog d = new JDialog (dialog, "Preview impresión.", false);
		JScrollPane s = new JScrollPane();
		d.add (s);
		d.setSize (Math.min (pageSettings.width + 31, 798), 
				   Math.min (pageSettings.height + 31, 540));
		ValeConsumoPreviewPanel panel = new ValeConsumoPreviewPanel (this, d, false, multiPage);
		panel.setPreferredSize (new Dimension (pageSettings.width, pageSettings.height));
		s.setViewportView (panel);
		s.getVerticalScrollBar().setUnitIncrement (20);

		UtilI.showWindow ((java.awt.Window)d);
		d.repaint();
	}
	
	public void setCurrentPage (int i) {
		currentPage = i;
	}
	
	public int getCurrentPage() {
		return currentPage;
	}
	
	public int getPageCount () {
		return pages.size();
	}
	
	/**
	 * Resets paging to the first page, so the new voucher is never shown at a page index left over
	 * from the previous one.
	 */
	public void loadVale (facturacion.ent.ConsumptionVoucher vale) {
		this.vale = vale;
		currentPage = 0;
		try {
			details = null;
			if (vale.number != 0)
				details = facturacion.app.AppContext.ReportService.getReferences (facturacion.app.AppContext.Session, 0, vale.number);
		} catch (Exception e) {
			UtilI.showError (dialog, e);
		}

		java.util.Vector components = new Vector();
		buildPage (components);
		// The bottom limit mirrors the top margin, so content stops topMargin points above the
		// page's lower edge.
		pager = new reutil.ManejadorSeccionesDoc (components, topMargin, pageSettings.height - topMargin);

		pages = pager.getNItemsPorPagina();
		if (panel != null)
			panel.repaint();
	}
	
	/**
	 * A single try covers every lookup, so the first failure shows an error and skips the
	 * remaining lookups, leaving those references null. The voucher is still laid out with what
	 * was found.
	 */
	public void loadReferences (facturacion.ent.ConsumptionVoucher vale) {
		retira = null;
		bodeguero = null;
		bodega = null;
		obra = null;
		try {
			pageSettings = facturacion.app.AppContext.CatalogService.loadValeLayout (facturacion.app.AppContext.Session);
			if (vale.bodegaId > 0)
				bodega = facturacion.app.AppContext.DataAccess.findWarehouse (facturacion.app.AppContext.Session, vale.bodegaId);
			obra = facturacion.app.AppContext.DataAccess.getCostCenter (facturacion.app.AppContext.Session, vale.projectId);

			if (vale.hasWithdrawer())
				retira = facturacion.app.AppContext.DataAccess.getEmployee (facturacion.app.AppContext.Session, vale.withdrawerId);
			if (vale.hasWarehouseKeeper())
				bodeguero = facturacion.app.AppContext.DataAccess.getEmployee (facturacion.app.AppContext.Session, vale.warehouseKeeperId);
		} catch (Exception e) {
			UtilI.showError (dialog, e);
		}

		// When the layout lookup fails, pageSettings keeps the layout loaded earlier.
		pageSettings.normalize();
		loadVale (vale);
	}

	/**
	 * Without a host panel, only the printer, dialog preview and PDF paths are set up, and the
	 * scaled size stays 0.
	 */
	public ValeConsumoPrinter (JDialog dialog, JPanel panel) {
		this.dialog = dialog;

		try {
			pageSettings = facturacion.app.AppContext.CatalogService.loadValeLayout (facturacion.app.AppContext.Session);
		} catch (Exception e) {
			UtilI.showError (dialog, e);
		}
		pageSettings.normalize();

		if (UtilI.versionEvaluacion) {
			UtilI.showMessage ((java.awt.Window)dialog, 
					 "La versión de evaluación no imprime vales de stock.");
		}

		if (panel == null)
			return;

		// The preview is inserted first and the dialog packed so that the panel has a real size to
		// fit the page into.
		this.panel = new ValeConsumoPreviewPanel (this, dialog, true, false);
		panel.add (this.panel, 0);
		dialog.pack();

		int panelWidth = this.panel.getSize().width;
		int panelHeight = this.panel.getSize().height;

		int pageWidth = pageSettings.width;
		int pageHeight = pageSettings.height;

		// Compares aspect ratios by cross-multiplying to avoid division. Example: panel 300x500
		// and page 600x800 give 500*600=300000 > 800*300=240000, so the width limits:
		// scaledWidth=299 and scaledHeight=800*299/600=398 after integer division.
		if (panelHeight * pageWidth > pageHeight * panelWidth) {
			scaledWidth = panelWidth - 1;
			scaledHeight = pageHeight * scaledWidth / pageWidth;
		} else {
			scaledHeight = panelHeight - 1;
			scaledWidth = pageWidth * scaledHeight / pageHeight;
		}
		this.panel.setPreferredSize (new Dimension (scaledWidth, scaledHeight));
		panel.setLayout (new FlowLayout());
		this.panel.repaint();
	}

	/**
	 * Passes this Printable with the layout's size, and landscape when orientation is 1, to the
	 * shared printing helper; it returns true only when no exception came back.
	 */
	public boolean printVale () {
		if (UtilI.versionEvaluacion) {
			UtilI.showMessage ((java.awt.Window)dialog, 
					 "La versión de evaluación no imprime vales de stock.");
			return false;
		}
		try {
			reutil.Imprimidor.imprime (dialog, "Vale de Consumo " + vale.number, this, 
									pageSettings.width, pageSettings.height, 
									(pageSettings.orientation == 1), null);
			return true;
		} catch (Exception e) {
			UtilI.showError (dialog, e);
			return false;
		}
	}

	public int print (Graphics g, PageFormat pageFormat, int page) 
		throws PrinterException {

		// Page indices start at 0, so asking for index getPageCount() reports NO_SUCH_PAGE and
		// ends the job.
		if (page + 1 > getPageCount())
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D)g;

		int w = pageSettings.width;
		int h = pageSettings.height;

		// The paper is forced to the layout's size, which makes the printer's own page format
		// match the pages the pager built.
		Paper paper = new Paper();
		//aqui le indicamos el tamaño fisico, en puntos.
		paper.setSize (w * 1d, h * 1d);
		//Posiblemente lo más importante. Esto es lo que hara que
		//se pinte en 0,0 :
		paper.setImageableArea (0, 0, w * 1d, h * 1d);

		pageFormat.setPaper (paper);

		// The translation comes before the clip, so the clip rectangle is in the shifted
		// coordinates and still covers one whole page.
		g2.translate (pageSettings.offsetX, pageSettings.offsetY);
		g2.setClip (0, 0, w, h);
		paintPage (g2, page);

		return Printable.PAGE_EXISTS;
	}

	/**
	 * Adds the sections in print order: title, header box, intro text, detail table, observations
	 * beside the total, footer text, signatures. It reads the references loaded by loadReferences
	 * and details loaded by loadVale.
	 */
	private void buildPage (java.util.Vector components) {
		SeccionDocTitulo t = new SeccionDocTitulo (leftMargin, pageSettings.width - leftMargin);
		t.setFuenteArriba (new Font (pageSettings.fontName, Font.BOLD, pageSettings.fontSize));
		t.setTexto (pageSettings.header);
		t.setPadding (pageSettings.headerPaddingTop, pageSettings.headerPaddingBottom);
		t.setIncArriba (pageSettings.fontSize + 2);
		components.add (t);

		// The header box sits at the right edge, starting 120 units (converted by
		// PageLayout5.toPoints) before the page's right border.
		SeccionDocAgrupH s = new SeccionDocAgrupH (pageSettings.width - facturacion.ent.PageLayout5.toPoints (120), pageSettings.width - leftMargin);
		Informe report = new Informe();
		report.inicializarColumnas (2);
		report.setNegritaCol (1, true);
		report.setAlignCol (1, Util.DERECHA);
		String numero = "";
		// A voucher numbered 0 shows an empty number cell.
		if (vale.number != 0)
			numero = "N° " + vale.number;
		report.agregarComoFila (new Object[] { "Vale de Consumo", numero });
		report.agregarComoFila (new Object[] { "Fecha Emisión", reutil.UtilFechas.getFechaEnPal (vale.date) });
		// This is row 2, whose value cell is filled below with the references joined by ", ".
		report.agregarComoFila (new Object[] { "Doc. Asociados", "" });
		if (details != null && details.size() != 0){
			String referencias = "";
			for (int i = 0; i < details.size(); i++)  {
				int numdoc = ((Integer)details.get (i, 2)).intValue();
				int tipodoc = ((Integer)details.getExtra (i, "tipo")).intValue();
				referencias += facturacion.ent.DocumentTypes.getName (tipodoc) + " " + numdoc + ", ";
			}
			// Drops the trailing ", ": "X 5, Y 7, " becomes "X 5, Y 7".
			report.set (2, 1, referencias.substring (0, referencias.length() - 2));
		}
		if (bodega != null)
			report.agregarComoFila (new Object[] { "Bodega", bodega.name });
		if (obra != null)
			report.agregarComoFila (new Object[] { "Obra/Trabajo", obra.name });
		if (retira != null) {
			report.agregarComoFila (new Object[] { "Retira", retira.name });
			report.agregarComoFila (new Object[] { "RUT", retira.rut });
			if (vale.cargo.length() != 0)
				report.agregarComoFila (new Object[] { "Cargo", vale.cargo });
		}

		TablaDoc tableBlock = new TablaDoc (report);
		// The two header columns share the box width 42 to 58.
		tableBlock.setPosis (Util.splitColumns (s.iniX, s.finX, new int[] { 42, 58 }));
		tableBlock.setFuenteDetalles (new Font (pageSettings.fontName, Font.PLAIN, 10));
		tableBlock.estiloRayas = 13;
		tableBlock.clearCellBorder (0, 0);
		tableBlock.clearCellBorder (0, 1);
		SeccionDocTabla cell = new SeccionDocTabla (s.iniX, pageSettings.width - leftMargin);
		cell.setFonts (null, new Font (pageSettings.fontName, Font.PLAIN, 10));
		cell.setTabla (tableBlock);
		s.agregarSeccion (cell);
		components.add (s);
		
		SeccionDocTextoSimple t2 = new SeccionDocTextoSimple (leftMargin + 5, pageSettings.width - leftMargin - 5);
		t2.setFuenteTexto (new Font (pageSettings.fontName, Font.PLAIN, 10));
		t2.agregarTexto (pageSettings.introText);
		components.add (t2);

		buildDetailPage (components);

		Informe r2 = new Informe();
		r2.inicializarColumnas (2);
		r2.setNegritaCol (0, true);
		r2.setAlignsCol (new int[] { Util.DERECHA, Util.DERECHA });
		r2.agregarComoFila (new Object[] { "Total $", Util.getCifraConPuntos (vale.total) });

		// The label column is as wide as its widest text in the 10-point font plus 12 points of
		// padding.
		int width = 0;
		for (int row = 0; row < r2.size(); row++) {
			int wdth = UtilI.textWidth ("" + r2.get (row, 0), new Font (pageSettings.fontName, Font.PLAIN, 10));
			if (wdth > width)
				width = wdth;
		}
		r2.setAnchoCol (0, width + 12);

		r2.setAnchoCol (1, facturacion.ent.PageLayout5.toPoints (26));

		// Space left for the observations box: page width minus both margins, the label and value
		// columns, and a 5-point gap before the totals table.
		int width2 = pageSettings.width - 2 * leftMargin - (width + 12) - 
				facturacion.ent.PageLayout5.toPoints (26) - 5;
		SeccionDocTabla cell2 = new SeccionDocTabla (leftMargin + width2 + 5, pageSettings.width - leftMargin);
		cell2.setFonts (null, new Font (pageSettings.fontName, Font.PLAIN, 10));
		TablaDoc tb = new TablaDoc (r2);
		tb.calcPosis (leftMargin + width2 + 5);
		tb.estiloRayas = 13;
		cell2.setTabla (tb);

		SeccionDocCuadroTexto c = new SeccionDocCuadroTexto (leftMargin, leftMargin + width2, vale.observaciones);
		c.setFuente (new Font (pageSettings.fontName, Font.PLAIN, 10));
		// The observations box is at least as tall as the totals table, so the two sit side by
		// side at matching height.
		c.setAltoMin (cell2.getAlto (0, 0, cell2.getNItems() - 1));
		SeccionDocAgrupH s2 = new SeccionDocAgrupH (leftMargin, pageSettings.width - leftMargin);
		s2.agregarSeccion (c);
		s2.agregarSeccion (cell2);
		components.add (s2);

		SeccionDocTextoSimple t3 = new SeccionDocTextoSimple (leftMargin + 5, pageSettings.width - leftMargin - 5);
		t3.setFuenteTexto (new Font (pageSettings.fontName, Font.PLAIN, 10));
		t3.agregarTexto (pageSettings.footerText);
		components.add (t3);

		Vector signatures = new Vector();
		// The four signature lines start at leftMargin + 5 and step 140 points right; only the
		// warehouse keeper's line can carry a name.
		FirmaDoc sgn = new FirmaDoc ("", true, "", "V°B° PERSONA QUE RETIRA");
		sgn.setX (leftMargin + 5);
		signatures.add (sgn);

		if (bodeguero != null) 
			sgn = new FirmaDoc ("", true, bodeguero.name, "V°B° BODEGUERO");
		else
			sgn = new FirmaDoc ("", true, "", "V°B° BODEGUERO");
		sgn.setX (leftMargin + 5 + 140);
		signatures.add (sgn);

		sgn = new FirmaDoc ("", true, "", "V°B° ADQUISICIONES");
		sgn.setX (leftMargin + 5 + 280);
		signatures.add (sgn);

		sgn = new FirmaDoc ("", true, "", "V°B° RESPONSABLE OBRA");
		sgn.setX (leftMargin + 5 + 420);
		signatures.add (sgn);

		if (signatures.size() != 0) {
			SeccionDocFirmas firmas = new SeccionDocFirmas (leftMargin + 5, pageSettings.width - leftMargin - 5);
			firmas.setFuente (new Font (pageSettings.fontName, Font.PLAIN, 9));
			for (Iterator it = signatures.iterator(); it.hasNext();)
				firmas.agregarFirma ((FirmaDoc)it.next());
			components.add (firmas);
		}
	}

	/**
	 * Builds one table row per voucher line, numbered from 1. The table stretches (setElastica)
	 * except in draft mode.
	 */
	private void buildDetailPage (java.util.Vector components) {
		SeccionDocTabla cell = new SeccionDocTabla (leftMargin, pageSettings.width - leftMargin);
		cell.setElastica (!isDraft);
		cell.setFonts (new Font (pageSettings.fontName, Font.BOLD, 10), new Font (pageSettings.fontName, Font.PLAIN, 8));

		Informe report = new Informe();
		for (int i = 0; i < vale.getDetalles().size(); i++) {
			facturacion.ent.VoucherDetail producto = (facturacion.ent.VoucherDetail)vale.getDetalles().get (i);
			Vector v = new Vector();
			v.add ("" + (i + 1));
			// With a header warehouse the column is left blank and later removed. Otherwise each
			// row looks up its own warehouse name, and a failed lookup reports the error and
			// leaves the cell empty.
			if (bodega != null)
				v.add ("");
			else {
				String codigo = "";
				try {
					codigo = facturacion.app.AppContext.DataAccess.getWarehouseName (facturacion.app.AppContext.Session, producto.warehouseId);
				} catch (Exception e) {
					e.printStackTrace();
					UtilI.showError (dialog, e);
				}
				v.add (codigo);
			}
			v.add (producto.code);
			String cantidad = "";
			// Quantities below 10 get a "0" prepended to their formatted text.
			if (producto.quantity.compareTo (new BigDecimal ("10")) < 0)
				cantidad = "0" + Util.getCifraConPuntos (Util.round (producto.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
			else
				cantidad = Util.getCifraConPuntos (Util.round (producto.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
			v.add (cantidad);
			v.add (producto.unidad);
			v.add (producto.description);
			v.add (Util.getCifraConPuntos (Util.round (producto.price, Informe.N_DEC_MIN_VISTOS_PREC)));
			v.add (Util.getCifraConPuntos (producto.total));

			report.agregarFila (v);
		}

		report.setTitulosColumnas (new String[] { "No.", "Bodega", "Código", "Cantidad", "Uni.", "Descripción", "Precio U.", "Total" });
		report.setNegritaCol (5, true);
		// Widths are in Units and are turned into points by the loop below; the description's 1 is
		// later replaced.
		report.setAnchosCol (new int [] { 10, 19, 21, 22, 16, 1, 23, 23  });
		report.setAlignsCol (new int[] { Util.CENTRO, Util.CENTRO,
										Util.CENTRO, Util.CENTRO,
										Util.CENTRO, Util.IZQUIERDA,
										Util.DERECHA, Util.DERECHA });
		if (bodega != null)
			report.eliminarColumna ("Bodega", true);
		// Price and total are filled per row but dropped here, so the printed detail table never
		// shows them.
		report.eliminarColumna ("Precio U.", true);
		report.eliminarColumna ("Total", true);

		// the description column takes whatever width the other columns leave
		int width = 0;
		int column = 0;
		// Columns are found by title, since the removals above shift their indices.
		for (int col = 0; col < report.getNCols(); col++)  {
			if (report.getPC (col).titulo.equals ("Descripción")) {
				column = col;
				continue;
			}
			int w = facturacion.ent.Units.toPoints (report.getPC (col).ancho);
			report.setAnchoCol (col, w);
			width += w;
		}
		// Example: a cell 500 points wide with the other columns summing to 300 leaves 200 points
		// for the description.
		report.setAnchoCol (column, cell.finX - cell.iniX - width);

		// Descriptions wrap only when wrapDescription is 1; drafts also abbreviate the wrapped
		// text.
		report.getPC (column).multiLinea = pageSettings.wrapDescription == 1;
		if (isDraft)
			report.getPC (column).abreviarMultiLinea = true;

		TablaDoc b = new TablaDoc (report);
		b.calcPosis (cell.iniX);
		b.estiloRayas = 11;
		// With no detail lines the table's rule style is set to 0 instead of 11.
		if (vale.getDetalles().size() == 0)
			b.estiloRayas = 0;
		cell.setTabla (b);

		components.add (cell);
	}

    /**
     * Zero-based page shown by the preview panels; loadVale resets it and clicks in the full-size
     * preview advance it.
     */
    int currentPage = 0;
	/**
	 * Both the previews and the PDF export pass their own Graphics2D here; pager must already
	 * exist.
	 */
	final void paintPage (Graphics2D g2, int hoja) {
		g2.setColor (Color.black);
		pager.dibujar (g2, topMargin, hoja);
	}

	/**
	 * Writes one PDF page per pager page, each the layout's size. File and drawing errors
	 * propagate to the caller.
	 */
	public void exportPdf (String fileName) throws Exception {
        // step 1: creation of a document-object
        Document document = new Document (new com.lowagie.text.Rectangle (pageSettings.width, pageSettings.height));
        // step 2: we create a writer that listens to the document
        PdfWriter writer = PdfWriter.getInstance (document, new FileOutputStream (fileName));
        // step 3: we open the document
        document.open();
        // step 4: we draw every page on the direct content
        PdfContentByte cb = writer.getDirectContent();
		for (int page = 0; page < getPageCount(); page++) {
			// open() already started the first page, so a new page is needed only from the second
			// on.
			if (page != 0)
				document.newPage();

        	PdfTemplate  tp = cb.createTemplate (pageSettings.width, pageSettings.height);
	        Graphics2D  g2 = tp.createGraphics (pageSettings.width, pageSettings.height, new DefaultFontMapper());

	        paintPage (g2, page);
	        // The graphics are disposed before the template is placed, so its drawing is finished
	        // when it is added to the page.
	        g2.dispose();
	        cb.addTemplate (tp, 0, 0);        	
        }

        // step 5: we close the document
        document.close();
	}
}
