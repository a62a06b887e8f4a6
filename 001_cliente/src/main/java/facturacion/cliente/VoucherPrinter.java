/*
 * Builds a stock adjustment voucher as a list of document sections, splits them into pages, and
 * renders those pages to preview panels, to a printer through Printable, or to a PDF file.
 * loadVoucher fills in per-item names and print settings, then buildPages runs buildContent, which
 * calls buildItemTable, and hands the sections to the paginator, whose page list gives
 * getPageCount. paintPage is the drawing path shared by preview, print and exportPdf, so all three
 * show the same layout. PreviewPanel10 reads currentPage, previewWidth and previewHeight while
 * painting and advances currentPage on clicks.
 */
package facturacion.cliente;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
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
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.AdjustmentVoucher;
import facturacion.ent.PrintSettings2;
import facturacion.ent.Units;
import facturacion.ent.VoucherDetail;
import reutil.EtiqCont;
import reutil.SeccionDocCuadroTexto;
import reutil.SeccionDocTabla;
import reutil.SeccionDocFirmas;
import reutil.UtilFechas;
import reutil.ManejadorSeccionesDoc;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.SeccionDocAgrupH;
import reutil.FirmaDoc;
import reutil.TablaDoc;
import reutil.SeccionDocTextoSimple;
import reutil.Util;
import reutil.UtilI;

public class VoucherPrinter implements Printable
{
	/**
	 * Supplies page size, offsets, font, texts and annotations to every layout and drawing step,
	 * so it must be set before buildPages or any painting.
	 */
	public PrintSettings2 docFormat;
	
	public int leftMargin = Units.fromMillimeters (15);
	public int topMargin = Units.fromMillimeters(15);
	
	/**
	 * Read only inside buildItemTable, so a change takes effect at the next buildPages.
	 */
	public boolean compactRows = false;

	private JDialog dialog;
	private JPanel panel;
	/**
	 * Thumbnail size in pixels, computed once in initialize to keep the page's aspect ratio;
	 * PreviewPanel10 divides it by the page size to get its scale.
	 */
	int previewWidth;
	int previewHeight;
	
	AdjustmentVoucher voucher;
	public ManejadorSeccionesDoc paginator;
	/**
	 * Page list returned by the paginator; its size is the page count checked by print, exportPdf
	 * and page navigation.
	 */
	private Vector pages = new Vector();
	
	/**
	 * Zero-based page shown by the preview panels; loadVoucher resets it to 0.
	 */
	int currentPage = 0;

	public void showPreview(boolean avanzar){
		// When UtilI.versionEvaluacion is set, only a warning is shown and no preview window
		// opens.
		if(UtilI.versionEvaluacion)
		{
			UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime vales de stock.");
			return;
		}
		
		final JDialog dialogPreview = new JDialog (dialog, "Preview impresión.", false);
		
		// crear ventana con scrollbars:
		JScrollPane scrollPane = new JScrollPane();
		dialogPreview.add (scrollPane);

		// redimensionar la ventana
		dialogPreview.setSize (Math.min (docFormat.pageWidth + 31, 798), Math.min (docFormat.pageHeight + 31, 540));
		
		// The full-size panel's preferred size is the whole page, so the scroll pane scrolls over
		// it; avanzar decides whether clicks page forward or close.
		PreviewPanel10 panelPreview = new PreviewPanel10(this, dialogPreview, false, avanzar);
		panelPreview.setPreferredSize (new Dimension (docFormat.pageWidth, docFormat.pageHeight));
		scrollPane.setViewportView (panelPreview);
		scrollPane.getVerticalScrollBar().setUnitIncrement (20);
		
		UtilI.showWindow((Window) dialogPreview);
		
		dialogPreview.repaint();
	}
	
	public void setCurrentPage(int value){
		currentPage = value;
	}
	
	public int getCurrentPage(){
		return currentPage;
	}
	
	public int getPageCount(){
		return pages.size();
	}
	
	public void loadVoucher(AdjustmentVoucher v){
		
		voucher = v;
		
		try
		{
			docFormat = AppContext.CatalogService.loadPrintSettings(AppContext.Session);
			// Names are resolved before layout because buildItemTable reads warehouseName and
			// description from each detail.
			for(int i = 0; i < v.details.size(); i++)
			{
				VoucherDetail d = (VoucherDetail)v.details.get(i);
				d.warehouseName = AppContext.CatalogService.getWarehouseName(AppContext.Session, d.itemId);
				d.description = AppContext.CatalogService.getDescription(AppContext.Session, d.itemId);
			}
		}
		catch(Exception ex){
			UtilI.showError(dialog, ex);
		}
        
		// Resets to the first page because the new voucher may have fewer pages than the previous
		// one.
		currentPage = 0;
		
        // cargar formato predeterminado:
        docFormat.applyDefaults();
        
        buildPages();
	}
	
	public void buildPages()
	{
		Vector contenido = new Vector();
        try {
			// If building fails, the error is shown and the previous paginator and pages stay in
			// place.
			buildContent(contenido);
		} catch (Exception e) {
			UtilI.showError(dialog, e);
			return;
		}
		paginator = new ManejadorSeccionesDoc (contenido, topMargin, docFormat.bodyWidth - topMargin);
        // A positive rowsPerPage caps the items per page; zero or a negative value leaves the
        // paginator's own limit.
        if(docFormat.rowsPerPage > 0)
        	paginator.setMaxItemsPorPagina(docFormat.rowsPerPage);
        pages = paginator.getNItemsPorPagina();
        
        if(panel != null)
        	panel.repaint();
	}

	public VoucherPrinter(JDialog dialog, JPanel panel)
	{
		// Passing null makes initialize load the stored print settings.
		initialize(dialog, panel, null);
	}
	
	public VoucherPrinter(JDialog dialog, JPanel panel, PrintSettings2 settings)
	{
		initialize(dialog, panel, settings);
	}
	

	
	/** Prepara el formato de impresión de vales y el panel de preview.
	 */
	private boolean initialize(JDialog dialog, JPanel panel, PrintSettings2 settings)
	{
		// Settings passed in are used as given; only settings loaded here get applyDefaults. If
		// loading fails, it returns false before docFormat is assigned.
		this.dialog = dialog;
		// cargar formato predeterminado:
		if(settings == null){
			try {
				settings = AppContext.CatalogService.loadPrintSettings(AppContext.Session);
			} catch (Exception e2) {
				UtilI.showError(dialog, e2);
				return false;
			}
			settings.applyDefaults();
        }
		docFormat = settings;
		
		// Unlike showPreview and printDocument, this only warns and then carries on.
		if(UtilI.versionEvaluacion){
			UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime vales de stock.");
		}
		
		// Without a host panel no thumbnail is built, and previewWidth and previewHeight stay 0.
		if(panel == null)
			return true;
        
        // Inicializar panel de preview: la escala sólo se calcula aquí
        this.panel = new PreviewPanel10(this, dialog, true, false);
        panel.add (this.panel, 0);
        
        // pack lays out the dialog so that the new panel has a real size to measure below.
        dialog.pack();
        
        // obtener tamaño absoluto:
        int originalWidth = this.panel.getSize().width;
        int originalHeight = this.panel.getSize().height;
        
        // calcular relaciones de aspecto:
        int docWidth = docFormat.pageWidth;
        int docHeight = docFormat.pageHeight;
        
        // Compares the two height-to-width ratios by cross-multiplying, which avoids integer
        // division. Example: panel 200 by 300 and page 600 by 800 give 300*600=180000 >
        // 800*200=160000, so previewWidth=199 and previewHeight=199*800/600=265.
        if(originalHeight * docWidth > docHeight * originalWidth) {
           // panel más alto que el documento: ajustar el ancho
           previewWidth = originalWidth - 1;
           previewHeight = previewWidth * docHeight / docWidth;
        }
        else {
           // panel más achatado que el documento: ajustar la altura
           previewHeight = originalHeight - 1;
           previewWidth = previewHeight * docWidth / docHeight;
        }
        this.panel.setPreferredSize (new Dimension (previewWidth, previewHeight));
        // FlowLayout keeps the thumbnail at its preferred size instead of stretching it to fill
        // the host.
        panel.setLayout(new FlowLayout());
        
        this.panel.repaint();
         
        return true;
	}
	
	public boolean printDocument(){
		if(UtilI.versionEvaluacion){
			UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime vales de stock.");
			return false;
		}
		try {
			// Uses this object as the Printable; any exception is shown to the user and reported
			// as false.
			Imprimidor.imprime (dialog, "Vale de Ajuste " + voucher.number , this, docFormat.pageWidth, docFormat.pageHeight, docFormat.orientation == 1, null);
		}
		catch(Exception e){
			UtilI.showError(dialog, e);
			return false;
		}		
		return true;
	}
	
	

/**
 * Implementación de métodos de Printable
 */

	public int print(Graphics g, PageFormat format, int pageIndex)
			throws PrinterException {

		// Example: with 2 pages, index 2 gives 3 > 2, which ends the print job.
		if (pageIndex + 1 > this.getPageCount())
			return Printable.NO_SUCH_PAGE;

		Graphics2D g2 = (Graphics2D) g;
		if (Programa.cargando)
			g2.scale(.5, 1.);
		
		// configurar página
		int pageWidth = this.docFormat.pageWidth;
		int pageHeight = this.docFormat.pageHeight;

		// The paper matches the page size, and its imageable area covers all of it, so drawing
		// starts at the paper's corner.
		Paper paper = new Paper();
		paper.setSize(pageWidth * 1., pageHeight * 1.);
		paper.setImageableArea(0., 0., pageWidth * 1., pageHeight * 1.);
		format.setPaper(paper);

		// The settings' offsets shift the origin, and the clip keeps drawing within one page
		// measured from that shifted origin.
		g2.translate(this.docFormat.offsetX, this.docFormat.offsetY);
		g2.setClip(0, 0, pageWidth, pageHeight);

		this.paintPage(g2, pageIndex);

		return Printable.PAGE_EXISTS;
	}

	/**
	 * Adds sections top to bottom: title, number and date box, footer text, item table, note
	 * beside totals, notes, then annotation blocks; the paginator lays them out in this order.
	 */
	private void buildContent(Vector content) throws Exception
	{
		SeccionDocTextoSimple text = new SeccionDocTextoSimple (leftMargin, docFormat.pageWidth - leftMargin);
		text.agregarTexto ("VALE DE AJUSTE DE STOCK");
		text.setFuenteTexto (new Font (docFormat.fontName, Font.BOLD, 13));
		text.setEstiloTitulo(true, Util.CENTRO);
		content.add (text);
		
        //corresponde a la sección derecha:
        SeccionDocAgrupH section = new SeccionDocAgrupH (docFormat.pageWidth - PrintSettings2.fromMillimeters(95), docFormat.pageWidth - leftMargin);
        Informe info = new Informe();
        info.inicializarColumnas(2);
        info.setNegritaCol(1, true);
        info.setAlignCol(1, Util.DERECHA);
        // A voucher number of 0 leaves the value cell blank.
        String number = "";
        if(voucher.number != 0)
        {
        	number = "N° " + voucher.number;
        }

        info.agregarComoFila (new Object[]{"Vale Ajuste", number});

        info.agregarComoFila (new Object[]{"Fecha Emisión" , UtilFechas.getFechaEnPal (voucher.date)}); 
        
        // Inventory takes show the linked inventory number only when it is nonzero; other vouchers
        // show their title instead.
        if(voucher.isInventoryTake()){
            if(voucher.inventoryNumber != 0)
            	info.agregarComoFila (new Object[]{"Doc. asociado", "Toma de Inventario " + "N°" + voucher.inventoryNumber});
        }
        else
            info.agregarComoFila (new Object[]{"Título" , voucher.title});
        
        TablaDoc tabla1 = new TablaDoc(info);
        // Splits the box width between the two columns by the weights 41 and 59.
        tabla1.setPosis (Util.splitColumns(section.iniX, section.finX, new int[]{41,59}));
        tabla1.setFuenteDetalles (new Font (docFormat.fontName, Font.PLAIN, 10));
        tabla1.incY = 13;
        tabla1.agregarCeldaSubrayada(0,0); //bordes de la tabla más externa
        tabla1.agregarCeldaSubrayada(0,1); //bordes de la tabla más externa
       
        //meter todo en celda envolvente
        SeccionDocTabla cell2 = new SeccionDocTabla(section.iniX, docFormat.pageWidth - leftMargin);
        cell2.setFonts (null, new Font (docFormat.fontName, Font.PLAIN, 10));
        cell2.setTabla(tabla1);
        section.agregarSeccion(cell2);
        content.add(section);
        
        SeccionDocTextoSimple notas = new SeccionDocTextoSimple(leftMargin + 5, docFormat.pageWidth - leftMargin - 5);
        notas.setFuenteTexto(new Font (docFormat.fontName, Font.PLAIN, 10));
        notas.agregarTexto (docFormat.footerText);
        content.add(notas);

        buildItemTable(content);
        
		//TOTAL:
        Informe report = new Informe();
        report.inicializarColumnas(2);
        report.setNegritaCol(0, true);
        report.setAlignsCol(new int[]{Util.DERECHA,Util.DERECHA});
       
        report.agregarComoFila
        (new Object[]{
        	"Total $",
        	Util.getCifraConPuntos(voucher.total)
        });
        
        //el ancho de la columna 1 será mayor que el del texto que contiene
        int ancho1 = 0;
        // The label column becomes the widest label, measured in the 10-point plain font, plus 12
        // units of padding.
        for(int i = 0 ; i < report.size() ; i++){
        	int anchotexto = UtilI.textWidth("" + report.get(i, 0), new Font(docFormat.fontName, Font.PLAIN, 10));
        	if(anchotexto > ancho1)
        		ancho1 = anchotexto;
        }
        
        // ancho de columna 1:
        report.setAnchoCol (0, ancho1 + 12);
        
        // ancho fijo para la segunda columna:
        report.setAnchoCol (1, PrintSettings2.fromMillimeters (26));
        
        //calcular espacio para la descripción (a la izquierda de la tabla de totales)
        int anchodescripcion = docFormat.pageWidth - 2 * leftMargin - (ancho1 + 12) - PrintSettings2.fromMillimeters(26) - 5;

        //crear celda envolvente que estará a la derecha de la posición de la descripción
        SeccionDocTabla celda1 = new SeccionDocTabla(leftMargin + anchodescripcion + 5, docFormat.pageWidth - leftMargin);
        celda1.setFonts (null, new Font (docFormat.fontName, Font.PLAIN, 10));
        
        // agregar tabla
        TablaDoc tabla = new TablaDoc(report);
        tabla.calcPosis(leftMargin + anchodescripcion + 5);
        tabla.incY = 13;
        celda1.setTabla(tabla);
        
        SeccionDocCuadroTexto celda = new SeccionDocCuadroTexto(leftMargin, leftMargin + anchodescripcion, voucher.note);
        celda.setFuente (new Font (docFormat.fontName, Font.PLAIN, 10));
        // The note box is at least as tall as the totals table; both share one row: note on the
        // left, totals on the right.
        celda.setAltoMin(celda1.getAlto(0, 0, celda1.getNItems()-1));
        SeccionDocAgrupH seccion2 = new SeccionDocAgrupH (leftMargin,docFormat.pageWidth-leftMargin);
		seccion2.agregarSeccion(celda);
		seccion2.agregarSeccion(celda1);
		
		content.add(seccion2);
		
        SeccionDocTextoSimple notas2 = new SeccionDocTextoSimple(leftMargin + 5, docFormat.pageWidth - leftMargin - 5);
        notas2.setFuenteTexto(new Font (docFormat.fontName, Font.PLAIN, 10));
        notas2.agregarTexto (docFormat.notes);
        content.add(notas2);
        
		Vector bloques = new Vector();
		// Only non-empty labels and contents become lines of a block. Blocks sit 137 units apart,
		// so the third one starts at leftMargin + 274.
		for(int k = 0; k < docFormat.annotations.size(); k++)
		{
			EtiqCont anota = (EtiqCont)docFormat.annotations.get(k);
			Vector lines = new Vector();
			if(anota.etiqueta.length() != 0)
				lines.add(anota.etiqueta);
			if(anota.contenido.length() != 0)
				lines.add(anota.contenido);
			FirmaDoc bloque = new FirmaDoc("", true, lines);
			bloque.setX(leftMargin + k * 137);
			bloques.add(bloque);
		}
		
		//Insertar el container
		if (bloques.size() != 0)
		{
			SeccionDocFirmas bloqueFirmas = new SeccionDocFirmas(leftMargin, docFormat.pageWidth - leftMargin);
			bloqueFirmas.setFuente(new Font(docFormat.fontName, Font.PLAIN, 9));
			// The loop body is empty; the update clause adds each block in order.
			for(Iterator iterator = bloques.iterator(); iterator.hasNext(); bloqueFirmas.agregarFirma((FirmaDoc)iterator.next()));
			content.add(bloqueFirmas);
		}
		
	}
	
	private void buildItemTable(Vector content) throws Exception
	{
		SeccionDocTabla cell = new SeccionDocTabla(leftMargin, docFormat.pageWidth - leftMargin);
		// Compact rows do not stretch the table down the page and also make the description bold further below.
		cell.setElastica(!compactRows);
		cell.setFonts(new Font (docFormat.fontName, Font.BOLD, 10),  new Font (docFormat.fontName, Font.PLAIN, 8));

		TablaDoc table;
		Informe report = new Informe();
		// Each detail becomes one row in the order of the column titles below: 1-based item
		// number, warehouse, product code, quantity, description, unit price and total.
		for (int j = 0; j < voucher.getDetails().size(); j++)
		{
			VoucherDetail voucherdetail = (VoucherDetail) voucher.getDetails().get(j);

			Vector fila = new Vector();

			
			fila.add("" + (j + 1)); // número de item
			
			// bodega:
			fila.add (voucherdetail.warehouseName);

			// The product code is fetched from the catalog service once per row each time the
			// layout is built.
			fila.add(AppContext.CatalogService.getProductCode(AppContext.Session, voucherdetail.productId));
			
			// cantidad:
			fila.add (Util.getCifraConPuntos(Util.round(voucherdetail.quantity, Informe.N_DEC_MIN_VISTOS_CANT), 1));
			
			// descripción:
			fila.add (voucherdetail.description);
			
			// precio unitario:
			fila.add (Util.getCifraConPuntos(Util.round( voucherdetail.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));

			// total:
			fila.add (Util.getCifraConPuntos(voucherdetail.total));
			
			report.agregarFila (fila);
		}

		report.setTitulosColumnas (new String[] {"No.", "Bodega", "Código", "Cantidad",
			"Descripción", "Precio U.", "Total"});
		
		// algunas columnas en negrita:
		report.setNegritaCol (1, true);
		report.setNegritaCol (4, true);
		
		// ajustar tamaños preliminares de cada columna (después se cambiará
		// el de la descripción):
		report.setAnchosCol(new int[] {10, 20, 23, 22, 1, 22, 22});
		report.setAlignsCol (new int[]{Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO,
											  Util.IZQUIERDA, Util.DERECHA, Util.DERECHA});
		report.setNegritaCol (report.getNCol("Precio U."), true);
		report.setNegritaCol (report.getNCol("Total"), true);
		
		int indiceDescripcion = report.getNCol ("Descripción");
		
		// ajustar ancho de la columna de la descripción al ancho de la tabla
		report.expandirAnchosCol (indiceDescripcion, cell.finX - cell.iniX);
		// A rightAlignAmounts value of 1 turns on number formatting for the description column.
		report.getPC(indiceDescripcion).formatearCifra =
			docFormat.rightAlignAmounts == 1;
		if(compactRows)
			report.getPC(indiceDescripcion).negrita = true;
		
		table = new TablaDoc(report);
		table.calcPosis (cell.iniX);
		
		table.incY = 11;
		
		// With no details the row step is 0, so the empty table adds no row height.
		if(voucher.getDetails().size() == 0)
			table.incY = 0;
		
		cell.setTabla(table);
		content.add(cell);
		
	}

	/**
	 * Preview, print and PDF export all draw through this method, so they share the paginator's
	 * layout for the given zero-based page.
	 */
	final void paintPage (Graphics2D g2, int pageIndex)
	{
		g2.setColor (Color.black);
		// dibujar página dirigida por el paginador:
		paginator.dibujar (g2, topMargin, pageIndex);
	}
	
	/**
	 * Exporta el vale a PDF.
	 * @param path
	 * @throws Exception
	 */
	public void exportPdf (String path) throws Exception
	{
		// Each page is drawn into its own template of page size and placed at the origin; a new
		// PDF page is started before each page after the first.
		Document document = new Document(new Rectangle (docFormat.pageWidth, docFormat.pageHeight));
		FileOutputStream out = new FileOutputStream(path);
		try {
		PdfWriter writer = PdfWriter.getInstance (document, out);
		document.open();
		PdfContentByte cb = writer.getDirectContent();   // poner sobre contenido
		
		for (int i = 0; i < getPageCount(); i++)
		{
			// agregar página nueva:
			if(i != 0)
				document.newPage();

			// Crear plantilla para la página:
			PdfTemplate tp = cb.createTemplate (docFormat.pageWidth, docFormat.pageHeight);
			Graphics2D g2 = tp.createGraphics(docFormat.pageWidth, docFormat.pageHeight,
				new DefaultFontMapper());

			paintPage(g2, i); // dibujar página
			g2.dispose();
			cb.addTemplate(tp, 0, 0);
		}
		document.close();
		} finally {
			if (document.isOpen())
				document.close();
			out.close();
		}
	}

}
