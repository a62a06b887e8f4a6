/*
 * Lays out a letter from a PrintConfig into pages and draws them, both in a preview panel and on a
 * printer through the Printable interface. The constructor sizes a scaled preview panel, then
 * loadDocument copies the paragraphs. rebuild runs layoutPages, which builds a
 * ManejadorSeccionesDoc from a header section plus text blocks split at logo paragraphs, and
 * stores its page list. print and paintPage draw one page from that renderer, so layout must
 * happen before any drawing. CardPrintDialog moves between pages with the pageIndex accessors.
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
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.ConfigImpresion;
import facturacion.ent.CoverLetterItem;
import facturacion.ent.DocumentTypes;
import reutil.Impresora;
import reutil.SeccionDocTextoRico;
import reutil.UtilFechas;
import reutil.Fecha;
import reutil.SeccionDocImg;
import reutil.Papel;
import reutil.ManejadorSeccionesDoc;
import reutil.TextoRico;
import reutil.Imprimidor;
import reutil.SeccionDocTitulo;
import reutil.UtilI;

public class PrintPreview implements Printable {

	public facturacion.ent.PrintConfig document;
	/**
	 * Horizontal margins, converted by Units.toPoints; the text width is pageWidth minus both
	 * margins.
	 */
	public int leftMargin = facturacion.ent.Units.toPoints(16);
	public int rightMargin = facturacion.ent.Units.toPoints(16);
	/**
	 * Used as the top offset of the renderer and also subtracted from pageHeight as its bottom
	 * limit.
	 */
	public int topMargin = facturacion.ent.Units.toPoints(15);
	
	
	
	
	
	
	public boolean ready = false;
	private JDialog owner;
	private JPanel previewPanel;
	/**
	 * Preview panel size after fitting the page to the available space; set only when a panel is
	 * supplied.
	 */
	int scaledWidth;
	int scaledHeight;
	
	
	public reutil.ManejadorSeccionesDoc pageRenderer;

	facturacion.ent.LetterContent pageDocument;
	
	/**
	 * Set by rebuild from the renderer; its size is the page count used by getPageCount and print.
	 */
	private Vector renderedPages = new Vector();
	int pageIndex = 0;
		
	boolean initialized = false;
	
	

	/**
	 * Opens a separate window at full page size inside a scroll pane. The window is the page size
	 * plus 31, capped at 798 by 540. Example: a 612 by 792 page gives a 643 by 540 window.
	 */
	public void showPreview(boolean hasLogo) {
		
		if (UtilI.versionEvaluacion) {
			UtilI.showMessage(owner,"La versión de evaluación no imprime este documento.");
			return;
		}
		
		JDialog win = new JDialog(owner, "Preview impresión.", false);
		JScrollPane scroll = new JScrollPane();
		win.add(scroll);
		win.setSize(Math.min(document.pageWidth + 31, 798), Math.min(document.pageHeight + 31, 540));

		JPanel panel = new PagePreviewPanel5(this, win, false, hasLogo);
		panel.setPreferredSize(new Dimension(document.pageWidth, document.pageHeight));
		scroll.setViewportView(panel);
		scroll.getVerticalScrollBar().setUnitIncrement(20);
		
		UtilI.showWindow(win);
		win.repaint();
	}

	public void setPageIndex(int aPage) {
		pageIndex = aPage;
	}
	
	public int getPageIndex() {
		return pageIndex;
	}
	
	public int getPageCount() {
		return renderedPages.size();
	}
	
	/**
	 * Clones each paragraph so the <FECHA> replacement with today's short date doesn't change the
	 * configuration's own paragraphs. It then resets to the first page and lays the pages out
	 * again.
	 */
	public void loadDocument(facturacion.ent.PrintConfig doc) {
	
		facturacion.ent.LetterContent info = new facturacion.ent.LetterContent();

		
		for (int i = 0; i < doc.paragraphs.size(); i++) {

			reutil.TextoRico p = ((reutil.TextoRico)doc.paragraphs.get(i)).clon();			
			p.texto = p.texto.replace("<FECHA>", UtilFechas.getFechaEnPalCorta(new Fecha()));
			
			facturacion.ent.CoverLetterItem ci = new facturacion.ent.CoverLetterItem();
			ci.paragraph = p;
			info.items.add(ci);
			
		}
		
		
		pageDocument = info;
		
		
		pageIndex = 0;
		rebuild();
		
	}
	
	
	/**
	 * layoutPages must run first because it replaces pageRenderer, whose page list is read next.
	 */
	public void rebuild() {
		layoutPages();
		renderedPages = pageRenderer.getNItemsPorPagina();
		if (previewPanel != null) {
			previewPanel.repaint();
		}
	}
	
	/**
	 * Builds the header section from the configuration's font, spacing, alignment, letterhead and
	 * footer flags. Paragraphs are gathered into blocks; a logo paragraph flushes the block
	 * collected so far and then adds an image section.
	 */
	private void layoutPages() {
		
		Vector blockLines = new Vector();		
		SeccionDocTitulo bloc;
        bloc = new SeccionDocTitulo(leftMargin, document.pageWidth - rightMargin);
		bloc.setFuenteArriba(new Font(document.fontName, Font.PLAIN,document.fontSize));
		bloc.setIncArriba(document.lineSpacing);

		
		bloc.setMargins(document.spacingBefore, document.spacingAfter);
		// Alignment value 1 selects IZQUIERDA; every other value selects DERECHA.
		bloc.setAlignment(document.alignment == 1 ? reutil.Util.IZQUIERDA : reutil.Util.DERECHA);
		
		
		
		if (DocumentTypes.letterhead != null && document.printLetterhead == 1) {
			bloc.setLogo(owner, DocumentTypes.letterhead);
		}

		bloc.setShowFooter(document.printFooter == 1);
		blockLines = new Vector();
		
		
		SeccionDocTextoRico blockLayout = new SeccionDocTextoRico(leftMargin, document.pageWidth - rightMargin);

		Vector bloque = new Vector();
		
		for (int ix = 0; ix < pageDocument.items.size(); ix++) {
			
			// Cloned so that procesarInterlineado and the layout don't alter the loaded
			// paragraphs.
			reutil.TextoRico p = ((CoverLetterItem)pageDocument.items.get(ix)).paragraph.clon();
			
			// A logo paragraph closes the current block and inserts the logo image.
			if (p.comando.equals("LOGO") || p.texto.startsWith("<LOGO>")) {
				
				TextoRico.procesarInterlineado(bloque);
				blockLayout.setTextos(bloque);
				
				
				blockLines.addAll(blockLayout.getTextos());
				
				ConfigImpresion fmtsalida = null;
				try {
					// If the format can't be fetched, the error is shown and only the logo image
					// is left out; the flushed text stays.
					fmtsalida = AppContext.CatalogService.getConfigImpresion(AppContext.Session);
				}
				catch(Exception ex) {
					UtilI.showError(owner, ex);
				}			
				
				
				
				if (fmtsalida != null) {
				fmtsalida.loadLogo();
            	SeccionDocImg imgcell = new SeccionDocImg(leftMargin, leftMargin + fmtsalida.logoWidth);
            	imgcell.agregarImagen(DocumentTypes.logo);
            	blockLines.add(imgcell);
				}
            			
				
            	// A fresh section and block start after each logo, so the text that follows is
            	// laid out separately.
            	blockLayout = new SeccionDocTextoRico(leftMargin, document.pageWidth - rightMargin);
				bloque = new Vector();

				
			}
			else {
				
				bloque.add(p);
				
				// The final pending block is flushed only when the last item is text; a trailing
				// logo has already flushed its block.
				if (ix == pageDocument.items.size() - 1) {
					TextoRico.procesarInterlineado(bloque);
					blockLayout.setTextos(bloque);
					blockLines.addAll(blockLayout.getTextos());
				}
			}
						
		}
		Vector bloques = new Vector();
		
		// Pages span vertically from topMargin to pageHeight minus topMargin.
		pageRenderer = new ManejadorSeccionesDoc(
							blockLines, 
							bloc, 
							null, 
							topMargin, 
							document.pageHeight - topMargin
							);
		pageRenderer.setNPaginaSiempre(document.pageNumbers == 1);				
	
	}
	
	
	
	
	/**
	 * Loads the document only when a panel is given. With a null panel it returns early, so no
	 * layout exists and getPageCount stays 0. The evaluation message is only shown here;
	 * construction carries on.
	 */
	public PrintPreview(JDialog aOwner, JPanel PreviewPanel, facturacion.ent.PrintConfig aDocument) {
		
		owner = aOwner;
		document = aDocument;		
		if (UtilI.versionEvaluacion) {
			UtilI.showMessage(owner,"La versión de evaluación no imprime este documento.");
		}
		
		// Runs before the page width and height are read below.
		aDocument.prepare();
		
		if (PreviewPanel == null) {
			return;
		}
		
		previewPanel = new PagePreviewPanel5(this, aOwner, true, false);
		PreviewPanel.add(previewPanel, 0);

				
		// Packing first gives the new panel a real size to fit the page into.
		owner.pack();
		int width = previewPanel.getSize().width;
		int height = previewPanel.getSize().height;
		
		// Fit the page into the panel keeping its aspect ratio.
		int ipw = aDocument.pageWidth;
		int iph = aDocument.pageHeight;
		// Compares aspect ratios by cross-multiplying. Example: a 400 by 300 panel and a 612 by
		// 792 page give 183600 < 316800, so the height limits: 299 high and 612*299/792 = 231
		// wide.
		if (height * ipw > iph * width) {
			scaledWidth = width - 1;
			scaledHeight = iph * scaledWidth / ipw;
		}
		else {
			scaledHeight = height - 1;
			scaledWidth = ipw * scaledHeight / iph;
		}
		
		previewPanel.setPreferredSize(new Dimension(scaledWidth, scaledHeight));
		PreviewPanel.setLayout(new FlowLayout());
		owner.pack();

		
		loadDocument(aDocument);
		
		previewPanel.repaint();
	}

	/**
	 * Returns false when blocked in the evaluation version or when output fails; the error is
	 * shown here. When pdfOutput contains -1 the output goes to a file in the data layer's output
	 * path; otherwise it goes to the printer named for -1.
	 */
	public boolean printDocument() {
		
		if (UtilI.versionEvaluacion) {
			UtilI.showMessage(owner,"La versión de evaluación no imprime este documento.");
			return false;
		}
		
		
		try {
			
			
			if (DocumentTypes.pdfOutput.contains(-1)) {

				String mTitutlo = DocumentTypes.getName(-1);
				Impresora destino = new Impresora();
				
				String sUnidadDisco = AppContext.DataAccess.getOutputPath(AppContext.Session);
				
				Imprimidor.printToFile("Documento", this, sUnidadDisco, destino, new Papel(document.pageWidth, document.pageHeight, document.landscape == 1), mTitutlo, true);
			}
			else {
				Imprimidor.imprime(owner, "Documento", this, document.pageWidth, document.pageHeight, document.landscape == 1, DocumentTypes.getPrinterName(-1));
			}
			return true;
		}
		catch(Exception ex) {
			UtilI.showError(owner, ex);
			return false;
		}
		
	}
	
	
	
	/**
	 * pi counts from 0, so any pi at or beyond the page count ends the job. Example: with 2 pages,
	 * pi 2 returns NO_SUCH_PAGE.
	 */
	public int print(Graphics g, PageFormat pf, int pi) throws PrinterException 
	{
    	if (pi + 1 > renderedPages.size())  {
            return Printable.NO_SUCH_PAGE;
        }

    	Graphics2D g2d = (Graphics2D)g;
    	
        int w = document.pageWidth;
        int h = document.pageHeight;

    	// The paper and imageable area are set to the full page size, with no printer margins.
    	Paper paper = new Paper();
    	paper.setSize(w * 1., h * 1.);
    	paper.setImageableArea(0, 0, w * 1., h * 1.);
    	pf.setPaper(paper);
    		    	
    	// The configured offsets shift the output, and the clip keeps drawing inside one page.
    	g2d.translate(document.offsetX, document.offsetY);
        g2d.setClip(0, 0, w , h);
		paintPage(g2d, pi);
		
    	return (Printable.PAGE_EXISTS);
        
    }
	
    final void paintPage(Graphics2D g, int page) {
    	
		g.setColor(Color.black);

		if (DocumentTypes.watermark != null) {
			// The watermark is centred on the page, then shifted 30 units to the right.
			g.drawImage(DocumentTypes.watermark , null, (document.pageWidth - DocumentTypes.watermark.getWidth()) / 2 + 30, (document.pageHeight - DocumentTypes.watermark.getHeight()) / 2);
		}
		
		// Uses the renderer from the last layoutPages call; page is zero-based.
		pageRenderer.dibujar(g, topMargin, page);
		
    }
}
