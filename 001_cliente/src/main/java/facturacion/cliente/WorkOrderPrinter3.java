/*
 * Lays out, previews, prints and exports a work order as a document showing the same content twice
 * on each sheet. The constructor reads the page setup and attaches a thumbnail sized to the page's
 * aspect ratio; setOrder then loads the client and calls refreshPages, which builds one section
 * tree in buildPage and lets the section manager split it into pages. Printing through print, the
 * preview panels and exportPdf all draw through drawPage with a page index, and pageIndex is
 * shared with the preview panels for navigation. Before setOrder the page list is empty, so
 * pageCount() is 0 and print reports no pages.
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
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.PageSetup;
import facturacion.ent.Units;
import facturacion.ent.WorkOrder;
import reutil.Util;
import reutil.UtilI;

public class WorkOrderPrinter3 implements Printable {

    // Parametros que controlan la impresion
    // The defaults (letter) stand when the page setup cannot be read.
    public PageSetup setup = new PageSetup();
    /**
     * labelWidth is both the left x of the content and the amount kept free at the right edge, as
     * buildPage spans labelWidth to setup.width-labelWidth.
     */
    public int labelWidth = Units.toPoints(13);
    /**
     * margin is the top offset of each copy in drawPage and the top and bottom bound given to the
     * section manager.
     */
    public int margin = Units.toPoints(15);
    public boolean enabled = false;
        
    // indica el dialog donde se mostrara el preview
    private JDialog dialog; 
    
    // indica el panel donde se mostrara el preview
    private JPanel panel;
    
    // indica el tamanio con el que se mostraran las paginas en el preview
    int previewWidth;
    /**
     * Thumbnail size in points-to-pixels of the fitted page; both stay 0 when no preview panel was
     * given.
     */
    int previewHeight;

    // contiene el documento a imprimir
    WorkOrder order;

    // contiene la compannia a la que se le emitira el documento
    private Client company;

    // distribuidor de secciones en las paginas
    public reutil.ManejadorSeccionesDoc layout;
            
	/** contiene las paginas a imprimir */
	private Vector pages = new Vector();

    /** Indica la pagina que se esta mostrando en un preview */
    int pageIndex = 0;
    
    /**
     * If the setup cannot be read the error is shown and the default PageSetup is kept;
     * initialize() runs in either case before the preview is sized from it.
     */
    public WorkOrderPrinter3 (JDialog dialog, JPanel preview) {
        try {
            setup = AppContext.CatalogService.getPageSetup (AppContext.Session);
        } catch(Exception e) {
            UtilI.showError (dialog, e);
        }
        setup.initialize();
        attachPreview (dialog, preview);
    }

    /**
    * Atacha un preview a la ventana padre indicada y ajusta al maximo
    * el tamanio de la pagina al panel.
    */
    private void attachPreview(JDialog dialog, JPanel preview) {
        this.dialog = dialog;
        if (UtilI.versionEvaluacion) {
            UtilI.showMessage(dialog, "La versión de evaluación no imprime este documento.");
        }
        if (preview == null) {
            return;
        }
        // Thumbnail panel: fitted to the window, not paged, inserted first in the container.
        panel = new WorkOrderPreviewPanel (this, dialog, true, false);
        preview.add (panel, 0);
        // pack() lays the dialog out so the panel has a real size to measure; before it getSize()
        // would report 0 by 0.
        dialog.pack();
        int pw = panel.getSize().width;
        int ph = panel.getSize().height;
        int w = setup.width;
        int h = setup.height;
        Dimension size;
        // Compares aspect ratios without division: if the panel is relatively taller than the
        // page, width limits the fit. Example: panel 300x500, page 600x800 gives 300000 > 240000,
        // so previewWidth 299 and previewHeight 800*299/600 = 398.
        if (ph*w > h*pw) {
            previewWidth = pw-1;
            previewHeight = h*previewWidth/w;
        } else {
            previewHeight = ph-1;
            previewWidth = w*previewHeight/h;
        }
        size = new Dimension(previewWidth, previewHeight);
        panel.setPreferredSize (size);
        // FlowLayout honours the preferred size just set, so the thumbnail keeps the computed size
        // instead of stretching.
        preview.setLayout(new FlowLayout());
        panel.repaint();
    }

    /**
    * Muestra un preview de los documentos a imprimir.
    * @param paged indica si el preview deber avanzar pagina por pagina
    */
    public void showPreview (boolean paged) {
        if (UtilI.versionEvaluacion) {
            UtilI.showMessage(dialog, "La versión de evaluación no imprime este documento.");
            return;
        }
        // A separate non-modal dialog owned by the stored dialog; the local name shadows the
        // field.
        JDialog dialog = new JDialog (
            this.dialog, "Preview impresión.", false);
        JScrollPane pane = new JScrollPane();
        dialog.add (pane);
        // The window gets the page size plus 31 in each direction, but never more than 798 by 540;
        // larger pages scroll.
        int mw = Math.min(setup.width+31, 798);
        int mh = Math.min(setup.height+31, 540);
        dialog.setSize(mw, mh);
        WorkOrderPreviewPanel preview = new WorkOrderPreviewPanel (
            this, dialog, false, paged);
        // The full view's preferred size equals the page, so the scroll pane shows it at 1:1.
        preview.setPreferredSize(new Dimension(setup.width, setup.height));
        pane.setViewportView(preview);
        pane.getVerticalScrollBar().setUnitIncrement (20);
        UtilI.showWindow ((Window)dialog);
        dialog.repaint();
    }

    /** Retorna el numero de paginas. */
    public int pageCount() {
        // pages holds the per-page item lists from the section manager, so its size is the page
        // count.
        return pages.size();
    }

    public void setOrder (WorkOrder order) {
        // order is stored before the client lookup; if the lookup fails the error is shown and the
        // pages are not rebuilt, leaving the previous layout.
        this.order = order;
        try {
            company = AppContext.DataAccess.getClient(
                AppContext.Session, order.clientId);
        } catch(Exception e) {
            UtilI.showError (dialog, e);
            return;
        }
        // Start the preview at the first page, since the old index may exceed the new page count.
        pageIndex = 0;
        refreshPages();
    }

    /** Regenera el distribuidor de secciones */
    public void refreshPages() {
        // buildPage adds a single top-level section; the manager splits it over pages between
        // margin and setup.height-margin.
        Vector sections = new Vector();
        buildPage(sections);
        layout = new reutil.ManejadorSeccionesDoc (sections,
            margin, setup.height-margin);
        pages = layout.getNItemsPorPagina();
        // panel is null when the printer was built without a preview container.
        if (panel != null) {
            panel.repaint();
        }
    }

    /**
    * Despliega un dialogo de configuracion para la impresora y pagina
    */
    public boolean printWithDialog() {
        if (UtilI.versionEvaluacion) {
            UtilI.showMessage(dialog, "La versión de evaluación no imprime este documento.");
            return false;
        }
        try {
            // Passes this object as the Printable with the page size and a landscape flag set when
            // orientation is 1; any failure is shown and reported as false.
            reutil.Imprimidor.imprime (dialog,
                "Orden de Trabajo " + order.number,
                this, setup.width, setup.height, setup.orientation == 1, null);
            return true;
        } catch(Exception e) {
            UtilI.showError (dialog, e);
            return false;
        }
    }

    /** Metodo de impresion. */
    public int print(Graphics g, PageFormat pf, 
    int pageIndex) throws PrinterException {
        // pageIndex is zero-based. Example: with 2 pages index 2 gives 3 > 2 and returns
        // NO_SUCH_PAGE, which ends the print job.
        if (pageIndex+1 > pageCount()) {
            return Printable.NO_SUCH_PAGE;
        }
        Graphics2D g2d = ((Graphics2D)g);
        int w = setup.width;
        int h = setup.height;
        // Paper with the full page as imageable area, so drawing is not cut to the printer's
        // default margins.
        Paper paper = new Paper();
        paper.setSize(w*1.0, h*1.0);
        paper.setImageableArea(0, 0, w*1.0, h*1.0);
        pf.setPaper(paper);
        // Shifts the output by the setup offsets, then clips to one page size measured from the
        // shifted origin.
        g2d.translate (setup.offsetX, setup.offsetY);
        g2d.setClip (0, 0, w, h);
        drawPage(g2d, pageIndex);
        return Printable.PAGE_EXISTS;
    }

    /**
    * Construye una pagina y las agrega a una lista de secciones
    * para crear un modelo
    * @param sections contiene la lista de secciones
    */
    private void buildPage(Vector sections) {
        // fs is the x at which the right column begins; the left column runs from labelWidth to
        // fs-6, leaving 6 points between them.
        int fs = PageSetup.toPoints(117);
        reutil.SeccionDocAgrupH s;
        reutil.SeccionDocAgrupV g;
        //-------------------- section1
        s = new reutil.SeccionDocAgrupH(labelWidth, setup.width-labelWidth);
        // data
        g = new reutil.SeccionDocAgrupV();
        reutil.SeccionDocTextoSimple t1 = new reutil.SeccionDocTextoSimple (labelWidth, fs-6);
        t1.setFuenteTexto(new Font (setup.fontName, Font.BOLD, 10));
        t1.setAlignTexto (Util.IZQUIERDA);
        t1.agregarTexto(setup.headerText);
        g.agregarSeccion(t1);
        reutil.Informe rd = new reutil.Informe();
        rd.inicializarColumnas(2);
        rd.setMultiLinea(1, true);
        // company comes from setOrder's client lookup, so buildPage must not run before a client
        // was loaded.
        rd.agregarComoFila (new Object[] {"EMPRESA", company.name});
        rd.agregarComoFila (new Object[] {"RUT", company.rut});
        rd.agregarComoFila (new Object[] {"DIRECCIÓN", order.address});
        rd.agregarComoFila (new Object[] {"FONO", order.phone});
        rd.agregarComoFila (new Object[] {"HORA NORMAL $", Util.getCifraConPuntos(order.hourRate)});
        rd.agregarComoFila (new Object[] {"HORA SALIDA", order.departureTime.toString()});
        if (order.arrivalTime != null) {
            // Arrival date is printed only when arrival is on another day and that day is not
            // simply the next one after an overnight job. Example: order on day D, arrival D+1,
            // departure 22:00, arrival 02:00 gives departure after arrival, so only the time is
            // shown; departure 08:00, arrival 10:00 on D+1 also shows the date.
            if (order.arrivalDate.compareTo(order.date) != 0 &&
                (order.arrivalDate.compareTo(reutil.UtilFechas.sumarDias(order.date, 1)) != 0 ||
                order.departureTime.compareTo(order.arrivalTime) <= 0)) {
                rd.agregarComoFila (new Object[] {"FECHA LLEGADA", order.arrivalDate + ""});
                rd.agregarComoFila (new Object[] {"HORA LLEGADA", order.arrivalTime.toString()});
            } else {
                rd.agregarComoFila (new Object[] {"HORA LLEGADA", order.arrivalTime.toString()});
            }
        } else {
            rd.agregarComoFila (new Object[] {"HORA LLEGADA", ""});
        }
        if (order.startTime != null) {
            rd.agregarComoFila (new Object[] {"HORA INICIO", order.startTime.toString()});
        } else {
            rd.agregarComoFila (new Object[] {"HORA INICIO", ""});
        }
        if (order.endTime != null) {
            rd.agregarComoFila (new Object[] {"HORA TERMINO", order.endTime.toString()});
        } else {
            rd.agregarComoFila (new Object[] {"HORA TERMINO", ""});
        }
        // The total is only printed once an arrival time is recorded.
        if (order.arrivalTime != null) {
            rd.agregarComoFila (new Object[] {"TOTAL $", Util.getCifraConPuntos(order.total)});
        } else {
            rd.agregarComoFila (new Object[] {"TOTAL $", ""});
        }
        
        reutil.TablaDoc t = new reutil.TablaDoc(rd);
        t.setPosis(Util.splitColumns(s.iniX, fs-6, 
            new int[] {34, 66}));
        t.setFuenteDetalles(new Font (setup.fontName, Font.PLAIN, 10));
        t.incY = 13;
        reutil.SeccionDocTabla c = new reutil.SeccionDocTabla (labelWidth, fs-6);
        c.setFonts(null, new Font (setup.fontName, Font.PLAIN, 10));
        c.setTabla(t);
        g.agregarSeccion(c);
        s.agregarSeccion(g);
        //-------------------- section2
        g = new reutil.SeccionDocAgrupV();
        // The right column is split at sw, midway between fs and the right content edge. Example:
        // width 600, labelWidth 40, fs 300 gives sw = (600-40+300)/2 = 430.
        reutil.SeccionDocAgrupH s2 = new reutil.SeccionDocAgrupH(fs, setup.width-labelWidth);
        int sw = (setup.width - labelWidth + fs)/2;
        reutil.SeccionDocTextoSimple t2 = new reutil.SeccionDocTextoSimple(fs, sw);
        t2.setFuenteTexto (new Font (setup.fontName, Font.PLAIN, 10));
        t2.agregarTexto ("FECHA:  " + order.date);
        s2.agregarSeccion(t2);
        reutil.SeccionDocTextoSimple t3 = new reutil.SeccionDocTextoSimple(sw, setup.width - labelWidth);
        t3.setAlignTexto (Util.IZQUIERDA);
        t3.setFuenteTexto (new Font (setup.fontName, Font.BOLD, 10));
        t3.agregarTexto ("ORDEN DE TRABAJO//" +
            "N°  " + order.number);
        s2.agregarSeccion(t3);
        g.agregarSeccion(s2);
        reutil.SeccionDocTextoSimple t4 = new reutil.SeccionDocTextoSimple(fs, setup.width-labelWidth);
        t4.setFuenteTexto (new Font (setup.fontName, Font.PLAIN, setup.noteFontSize));
		t4.agregarTexto (setup.noteText);
        g.agregarSeccion(t4);        
        //-------------------- section3
        int w;
        w = setup.width;
        // Wide pages put received-by and signature on one row with both value cells underlined;
        // narrower pages use one row for each.
        if (w >= PageSetup.toPoints(277)) {
            int[] cw = {28,1,14,33};
            rd= new reutil.Informe();
            rd.inicializarColumnas(4);
            rd.agregarComoFila (new Object[] {"RECIBIDO POR:", order.receivedBy, "FIRMA:", ""});       
            rd.setAnchosCol(cw);
            rd.setAlignsCol(new int[] {Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA});
            // Column 1 is then given the whole width from fs to the right content edge, overriding
            // its relative width of 1.
            rd.setAnchoCol(1, setup.width-labelWidth-fs);
            t = new reutil.TablaDoc(rd);
            t.setEstiloRayas(reutil.TablaDoc.ESTILORAYAS_NINGUNARAYA);
            t.incY = 13;
            t.setFuenteDetalles(new Font (setup.fontName, Font.PLAIN, 10));
            t.calcPosis(fs);
            t.agregarCeldaSubrayada(0, 1);
            t.agregarCeldaSubrayada(0, 3);
            reutil.SeccionDocTabla c2 = new reutil.SeccionDocTabla (fs, setup.width-labelWidth);
            c2.setTabla(t);
            g.agregarSeccion(c2);
        } else {
            int[] cw = {28,1,1,1};
            rd= new reutil.Informe();
            rd.inicializarColumnas(4);
            rd.agregarComoFila (new Object[] {"RECIBIDO POR:", order.receivedBy, "", ""});       
            rd.setAnchosCol(cw);
            rd.setAlignsCol(new int[] {Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA});
            rd.setAnchoCol(1, setup.width-labelWidth-fs);
            t = new reutil.TablaDoc(rd);
            t.setEstiloRayas(reutil.TablaDoc.ESTILORAYAS_NINGUNARAYA);
            t.incY = 13;
            t.setFuenteDetalles(new Font (setup.fontName, Font.PLAIN, 10));
            t.calcPosis(fs);
            t.agregarCeldaSubrayada(0, 1);
            c = new reutil.SeccionDocTabla (fs, setup.width-labelWidth);
            c.setFonts(null, new Font (setup.fontName, Font.PLAIN, 10));
            c.setTabla(t);
            g.agregarSeccion(c);
            cw = new int[] {14,33,1,1};
            rd= new reutil.Informe();
            rd.inicializarColumnas(4);
            rd.agregarComoFila (new Object[] {"FIRMA:", "", "", ""});       
            rd.setAnchosCol(cw);
            rd.setAlignsCol(new int[] {Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA});
            rd.setAnchoCol(1, setup.width-labelWidth-fs);
            t = new reutil.TablaDoc(rd);
            t.setEstiloRayas(reutil.TablaDoc.ESTILORAYAS_NINGUNARAYA);
            t.incY = 13;
            t.setFuenteDetalles(new Font (setup.fontName, Font.PLAIN, 10));
            t.calcPosis(fs);
            t.agregarCeldaSubrayada(0, 1);
            c = new reutil.SeccionDocTabla (fs, setup.width-labelWidth);
            c.setFonts(null, new Font (setup.fontName, Font.PLAIN, 10));
            c.setTabla(t);
            g.agregarSeccion(c);
        }        
        // The right group is added after the left one, so the whole order is a single horizontal
        // section.
        s.agregarSeccion(g);
        sections.add(s);
    }

    /**
    * Dibuja dos copias de una pagina de la orden, una en cada mitad
    * de la hoja.
    */
    void drawPage (Graphics2D g2d, int pi) {
        // The same page is drawn at the top and again from half the sheet height, and the copy
        // label is placed near the bottom right of the sheet on every page.
        g2d.setColor(Color.black);
        layout.dibujar(g2d, margin, pi);
        layout.dibujar(g2d, setup.height/2+margin, pi);
        g2d.drawString ("Copia CLIENTE", setup.width - labelWidth - PageSetup.toPoints(30), 
            setup.height - margin);
    }

    public void exportPdf (String path) throws Exception {
        // The PDF page has the same size as the printed page, so drawPage needs no scaling.
        Document document = new Document(new Rectangle(setup.width, setup.height));
        FileOutputStream out = new FileOutputStream(path);
        try {
        PdfWriter writer = PdfWriter.getInstance(document,
            out);
        document.open();
        PdfContentByte cb = writer.getDirectContent();
        for (int i = 0; i < pageCount(); i++) {
            // open() already starts the first page, so a new page is only added before the second
            // and later ones.
            if (i != 0) {
                document.newPage();                
            }
            // Each page is drawn into a template through a Graphics2D mapped to PDF fonts, then
            // placed at the origin.
            PdfTemplate t = cb.createTemplate(setup.width, setup.height);            
            Graphics2D g2d = t.createGraphics (setup.width, setup.height,
                new DefaultFontMapper());            
            // These are static fields of the section manager, read while drawing, so they are set
            // just around drawPage and cleared afterwards.
            reutil.ManejadorSeccionesDoc.pdfConLinks = cb;
            reutil.ManejadorSeccionesDoc.porteY = setup.height;     
            drawPage(g2d, i);
            g2d.dispose();
            cb.addTemplate(t, 0, 0);
            reutil.ManejadorSeccionesDoc.pdfConLinks = null;
        }
        } finally {
            // Cleared again here in case drawing threw; the nested finally closes the stream even
            // if closing the document fails.
            reutil.ManejadorSeccionesDoc.pdfConLinks = null;
            try {
                if (document.isOpen()) {
                    document.close();
                }
            } finally {
                out.close();
            }
        }
    }
    
}
