/*
 * Lays out a work order as a stack of document sections, paginates it, and renders those pages to
 * an on-screen preview, a printer or a PDF file. The constructor loads print settings and can
 * embed a scaled preview panel. loadOrder fetches the client, room and catalog data and then calls
 * rebuildPages, which builds the sections top to bottom and lets ManejadorSeccionesDoc split them
 * into pages. Printing, preview and exportPdf all draw through paintPage and the same pager, so
 * loadOrder has to succeed before any of them is used. An evaluation-version flag blocks preview
 * and printing.
 */
package facturacion.cliente;

import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;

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
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import facturacion.ent.GuideLine;
import facturacion.ent.PrintSettings;
import facturacion.ent.ReceptionGuide;
import facturacion.ent.Units;
import reutil.SeccionDocCuadroTexto;
import reutil.SeccionDocTabla;
import reutil.UtilFechas;
import reutil.SeccionDocPiePagina;
import reutil.ManejadorSeccionesDoc;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.SeccionDocAgrupH;
import reutil.TablaDoc;
import reutil.SeccionDocTextoSimple;
import reutil.SeccionDocTitulo;
import reutil.Util;
import reutil.UtilI;

/**
 * Builds, previews, prints and exports a work order.
 */
public class WorkOrderPrinter implements Printable {
    /**
     * Supplies page size, fonts, texts, offsets and the 0/1 switches that every layout step reads.
     */
    public PrintSettings pageSettings;
    public int margin = Units.toPixels(15);
    public int topMargin = Units.toPixels(15);
    /**
     * When true, the items table is not stretched and the description column is bolded.
     */
    public boolean hidePrices = false;

    private JDialog dialog;
    private JPanel previewPanel;
    /**
     * Preview size scaled to the page aspect ratio, computed in setupPreview.
     */
    int viewWidth , viewHeight ;
    ReceptionGuide order;
    private Client client;
    private String roomName = "";
    /**
     * Both vectors are filled by loadOrder with one entry per order line and read by position in
     * buildItemsTable.
     */
    private Vector itemCodes;
    private Vector itemDescriptions;

    /**
     * Built by rebuildPages; paintPage draws through it, so it must exist before painting.
     */
    public ManejadorSeccionesDoc pager;
    /**
     * Per-page item counts from the pager; its size is the page count.
     */
    private Vector pages = new Vector();
    int pageIndex = 0;

    public void showPreview(boolean immediate) {
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning(dialog, "La versión de evaluación no imprime este documento.");
            return;
        }

        // A separate non-modal window sized to the page, capped at 798x540, with scrolling for
        // larger pages.
        JDialog d = new JDialog(dialog, "Preview impresión.", false);
        JScrollPane panel = new JScrollPane();
        d.add(panel);
        d.setSize(Math.min(pageSettings.width + 31, 798), Math.min(pageSettings.height + 31, 540));
        PagePanel pc = new PagePanel(this, d, false, immediate);

        pc.setPreferredSize(new Dimension(pageSettings.width, pageSettings.height));
        panel.setViewportView(pc);
        panel.getVerticalScrollBar().setUnitIncrement(20);

        UtilI.showWindow(d);

        d.repaint();
    }

    public int getPageCount() {
        return pages.size();
    }

    /**
     * Looks up the client, room and per-line catalog code and description, then repaginates. A
     * lookup failure only shows the error, and the pages are not rebuilt.
     */
    public void loadOrder(ReceptionGuide order) {
        this.order = order;

        try {
            // A failure in any of these lookups shows the error and returns, leaving the previous
            // pages in place.
            client = AppContext.DataAccess.getClient(AppContext.Session, order.clientId);
            roomName = "";
            if (order.roomId > 0) {
                roomName = AppContext.DataAccess.getRoomName(AppContext.Session,order.roomId);
            }

            itemCodes = new Vector();
            itemDescriptions = new Vector();
            // Two catalog calls are made per line, in line order, so the codes and descriptions
            // share the line's index.
            for (int i = 0; i < order.lines.size(); i++) {
                GuideLine line = (GuideLine) order.lines.get(i);
                String code = AppContext.CatalogService.getItemCode(AppContext.Session,line.itemId);
                String desc = AppContext.CatalogService.getDescripcionItem(AppContext.Session,line.itemId);
                itemCodes.add(code);
                itemDescriptions.add(desc);
            }
        }
        catch (Exception e) {
            UtilI.showError(dialog, e);
            return;
        }

        pageIndex = 0;
        rebuildPages();
    }

    public void rebuildPages() {
        Vector cs = new Vector();
        buildPageComponents(cs);
        // Sections are laid out between topMargin and the page height minus topMargin.
        pager = new ManejadorSeccionesDoc(cs, topMargin, pageSettings.height - topMargin);
        pages = pager.getNItemsPorPagina();

        // Refreshes the embedded preview, if there is one, so it shows the new pages.
        if (previewPanel != null) previewPanel.repaint();
    }

    public WorkOrderPrinter(JDialog dialog, JPanel panel) {
        try {
            // If the settings cannot be loaded, the error is shown and a new PrintSettings is
            // used; applyDefaults then runs on whichever object was obtained.
            pageSettings = AppContext.CatalogService.getPrintSettings(AppContext.Session);
        }
        catch (Exception e) {
            UtilI.showError(dialog, e);
            pageSettings = new PrintSettings();
        }
        pageSettings.applyDefaults();

        setupPreview(dialog, panel);
    }

    private void setupPreview(JDialog f, JPanel panel) {
        dialog = f;
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning(f, "La versión de evaluación no imprime este documento.");
        }
        // Without a host panel, only the dialog reference and the warning are kept, and no
        // embedded preview is built.
        if (panel == null) return;

        previewPanel = new PagePanel(this, f, true, false);
        panel.add(previewPanel, 0);

        // pack gives the panel its laid-out size, which the aspect-ratio fit below reads.
        f.pack();
        int w = previewPanel.getSize().width;
        int h = previewPanel.getSize().height;
        int pageW = pageSettings.width;
        int pageH = pageSettings.height;
        // Compares h/w with pageH/pageW by cross-multiplying. With panel 200x400 and page 600x800,
        // 240000 > 160000, so the width limits: 199 wide, 800*199/600 = 265 high. With panel
        // 400x300, 180000 is not above 320000, so the height limits: 299 high, 600*299/800 = 224
        // wide.
        if (h * pageW > pageH * w) {
            viewWidth = w - 1;
            viewHeight = pageH * viewWidth / pageW;
        }
        else {
            viewHeight = h - 1;
            viewWidth = pageW * viewHeight / pageH;

        }

        previewPanel.setPreferredSize(new Dimension(viewWidth, viewHeight));
        panel.setLayout(new FlowLayout());
        previewPanel.repaint();
    }

    public boolean printDocument() {
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning(dialog, "La versión de evaluación no imprime este documento.");
            return false;
        }

        try {
            // The job is named after the document type and number, and fitToPage == 1 is passed as
            // a flag. Any exception is shown and makes the method return false.
            Imprimidor.imprime(dialog,
                    DocumentTypes.name(order.documentType)+ " " + order.number,
                    this, pageSettings.width, pageSettings.height, pageSettings.fitToPage == 1, null);

            return true;
        }
        catch (Exception ex) {
            UtilI.showError(dialog, ex);
        }
        return false;
    }

    @Override
    public int print(Graphics g, PageFormat pf, int page) throws
            PrinterException {
        // Page indexes start at 0: with 2 pages, indexes 0 and 1 are drawn and index 2 ends the
        // job.
        if (page + 1 > getPageCount()) {
            return NO_SUCH_PAGE;
        }

        Graphics2D g2d = (Graphics2D) g;

        int width = pageSettings.width;
        int height = pageSettings.height;

        // The paper is set to the page size, with the whole sheet imageable, so drawing
        // coordinates match the layout.
        Paper p = new Paper();
        p.setSize(1.0*width, 1.0*height);
        p.setImageableArea(0, 0, 1.0*width, 1.0*height);
        pf.setPaper(p);

        // The offsets shift the whole page on the sheet; the clip stays within one page size.
        g2d.translate(pageSettings.offsetX, pageSettings.offsetY);

        g2d.setClip(0, 0, width, height);

        paintPage(g2d, page);
        return PAGE_EXISTS;
    }

    private void buildPageComponents(Vector cs) {
        int m = margin;
        int x3;

        // Sections are added in reading order: header, client and order block, pre-items note,
        // items, notes with total kilos, post-items note, footer.
        SeccionDocTitulo header = new SeccionDocTitulo(m, pageSettings.width-m);
        header.setFuenteArriba(new java.awt.Font(pageSettings.fontName, Font.PLAIN, pageSettings.fontSize));
        header.setTexto(pageSettings.headerText);
        header.setMargins(pageSettings.topSpacing, pageSettings.bottomSpacing);
        header.setIncArriba(pageSettings.headerSpacing);
        header.setTextoConTitulo(pageSettings.headerBold == 1);
        header.setTextoConTitulo(pageSettings.titleBold==1);
        // The logo is drawn only when one is loaded and showLogo is 1.
        if( DocumentTypes.logo != null && pageSettings.showLogo == 1 ) header.setLogo(dialog, DocumentTypes.logo);
        header.setShowSignature(pageSettings.showSignature == 1);
        cs.add(header);

        SeccionDocAgrupH s = new SeccionDocAgrupH(m, pageSettings.width-m);
        Informe data = new Informe();

        data.inicializarColumnas(2);
        data.setMultiLinea(1, true);

        // Left block, with Cliente always present and Habitación only when loadOrder found a
        // non-empty room name.
        data.agregarComoFila( new Object[] {"Cliente",client.name});
        if( roomName != null && roomName.length() != 0 ) {
            data.agregarComoFila( new Object[] {"Habitación",roomName});
        }

        // Splits the usable width at about 55 percent. With width 600 and m 50: (45*50 +
        // 55*550)/100 = 325, so the left table ends at 322 and the right one starts at 328.
        x3 = (45* m + 55*(pageSettings.width-m))/100;
        TablaDoc table = new TablaDoc(data);
        table.setPosis(Util.splitColumns(s.iniX, x3 - 3, new int[] {28, 72}));
        table.setFuenteDetalles(new Font(pageSettings.fontName, Font.PLAIN, 10));
        table.incY = 13;
        table.agregarCeldaEnNegrita(0, 0);

        SeccionDocTabla c2 = new SeccionDocTabla(m, x3);
        c2.setFonts(null, new Font(pageSettings.fontName, Font.PLAIN, 10));
        c2.setTabla(table);
        s.agregarSeccion(c2);

        data = new Informe();
        data.inicializarColumnas(2);
        data.setMultiLinea(1, true);

        data.setAlignCol(1,Util.DERECHA);

        String n = "";
        // An order number of 0 prints an empty number cell.
        if( order.number != 0 )
            n = "N° "+order.number;

        data.agregarComoFila(new Object[] {"Orden de Trabajo",n});
        data.agregarComoFila(new Object[] {"Fecha Emisión",UtilFechas.getFechaEnPal(order.issueDate)});

        // Lingerie documents show the reprocess flag; all other types show staff clothing versus
        // guest.
        if (order.documentType == DocumentTypes.LINGERIE_TYPE) {
            if( order.reprocess == 1 )
                data.agregarComoFila(new Object[] {"Tipo","Lencería a Reproceso"});
            else
                data.agregarComoFila(new Object[] {"Tipo","Lencería"});
        } else {
            if( order.staffClothing == 1 )
                data.agregarComoFila(new Object[] {"Tipo","Ropa de Personal"});
            else
                data.agregarComoFila(new Object[] {"Tipo","Pasajero"});
        }

        table = new TablaDoc(data);
        table.setPosis(Util.splitColumns(x3 + 3, s.finX, new int[] {47, 53}));
        table.setFuenteDetalles(new Font(pageSettings.fontName, Font.PLAIN, 10));
        table.incY = 13;
        table.agregarCeldaEnNegrita(0, 0);
        table.agregarCeldaEnNegrita(0, 1);

        c2 = new SeccionDocTabla(x3 + 3, pageSettings.width-m);
        c2.setFonts(null, new Font(pageSettings.fontName, Font.PLAIN, 10));
        c2.setTabla(table);
        s.agregarSeccion(c2);

        cs.add(s);

// pre-Items Note
        SeccionDocTextoSimple tb = new SeccionDocTextoSimple(m + 5, pageSettings.width-m-5);
        tb.setFuenteTexto(new Font(pageSettings.fontName, Font.PLAIN, 10));
        tb.agregarTexto(pageSettings.preItemsNote);
        cs.add(tb);

// Items Table
        buildItemsTable(cs);

// ***** Total Kilos
        Informe d2 = new Informe();
        d2.inicializarColumnas(2);
        d2.setMultiLinea(0, true);
        d2.setAlignsCol( new int[] {Util.DERECHA, Util.DERECHA});

        String totalK;
        totalK = Util.getCifraConPuntos(Util.quitarCeros(order.totalKilos));

        d2.agregarComoFila(new Object[] {"Total Kilos", totalK});

        // The label column is as wide as its widest label plus 12 pixels, measured in the 10-point
        // font.
        int w, w2 = 0;
        for (int i = 0; i < d2.size(); i++) {
            w = UtilI.textWidth("" + d2.get(i,0), new Font(pageSettings.fontName, Font.PLAIN, 10));
            if (w > w2)
                w2 = w;
        }

        d2.setAnchoCol(0, w2 + 12);
        d2.setAnchoCol(1, pageSettings.toPixels(26));

        // Gives the notes box what is left of the width. With width 600, m 50, label 60 and
        // toPixels(26) = 100: 500 - 72 - 100 - 5 = 323, so the box spans 50 to 373 and the totals
        // span 378 to 550.
        int dataWidth = pageSettings.width - 2 * m;
        dataWidth -= w2 + 12;
        dataWidth -= pageSettings.toPixels(26);
        dataWidth -= 5;

        SeccionDocTabla co2 = new SeccionDocTabla(m + dataWidth + 5, pageSettings.width-m);
        co2.setFonts(null, new Font(pageSettings.fontName, Font.PLAIN, 10));

        TablaDoc tableK = new TablaDoc(d2);
        tableK.calcPosis(m+dataWidth + 5);
        tableK.incY = 13;
        co2.setTabla(tableK);

        SeccionDocCuadroTexto c3 = new SeccionDocCuadroTexto(m, m + dataWidth, order.notes);
        c3.setFuente(new Font(pageSettings.fontName, Font.PLAIN, 10));
        // The notes box is at least as tall as the totals table, so the two sit level side by
        // side.
        c3.setAltoMin(co2.getAlto(0, 0, co2.getNItems()-1));

        SeccionDocAgrupH s4 = new SeccionDocAgrupH(m, pageSettings.width-m);
        s4.agregarSeccion(c3);
        s4.agregarSeccion(co2);

        cs.add(s4);

// Post-Items Note
        tb = new SeccionDocTextoSimple(m + 5, pageSettings.width-m-5);
        tb.setFuenteTexto(new Font(pageSettings.fontName, Font.PLAIN, 10));
        tb.agregarTexto(pageSettings.postItemsNote);
        cs.add(tb);

// Footer
        SeccionDocPiePagina footer = new SeccionDocPiePagina(m, pageSettings.width-m);
        footer.setFuente(new Font(pageSettings.fontName, Font.PLAIN, 9));
        // Uses footerText only when useCustomFooter is 1, otherwise the default footer.
        if (pageSettings.useCustomFooter == 1)
            footer.setTextoAlPie(pageSettings.footerText);
        else
            footer.setTextoAlPie(pageSettings.defaultFooter);
        cs.add(footer);
    }

    private void buildItemsTable(Vector cs) {
// ***** Items Table ****
        SeccionDocTabla co = new SeccionDocTabla(margin, pageSettings.width-margin);
        // The table is not stretched down the page when prices are hidden.
        co.setElastica(!hidePrices);
        co.setFonts(new Font(pageSettings.fontName, Font.BOLD, 10),
                new Font(pageSettings.fontName, Font.PLAIN, 10));

        Informe data = new Informe();

        Vector row, desc;

        // Each row holds the number, code, description, quantity, reprocess quantity, unit kilos
        // and total kilos. Codes and descriptions are taken by the row index i.
        for (int i = 0; i < order.getItems().size(); i++) {
            GuideLine it = (GuideLine) order.getItems().get(i);
            row = new Vector();

            row.add("" + (i + 1));
            row.add(itemCodes.get(i));
            row.add(itemDescriptions.get(i));

            // quantities below ten get a leading zero
            String kk;
            // Quantities under 10 get a "0" prefix before formatting, so 7 is printed with a
            // leading zero.
            if( it.quantity.compareTo(new BigDecimal("10")) < 0 )
                kk = "0"+Util.formatearMay(Util.getCifraConPuntos(it.quantity,Informe.N_DEC_MIN_VISTOS_CANT));
            else
                kk = Util.formatearMay(Util.getCifraConPuntos(it.quantity,Informe.N_DEC_MIN_VISTOS_CANT));
            row.add(kk);

            kk = "";
            // The reprocess column stays blank unless the reprocess quantity is above zero, and
            // then follows the same leading-zero rule.
            if( it.reprocessQuantity.compareTo(BigDecimal.ZERO) > 0 ) {
                if( it.reprocessQuantity.compareTo(new BigDecimal("10")) < 0 )
                    kk = "0"+Util.formatearMay(Util.getCifraConPuntos(it.reprocessQuantity,Informe.N_DEC_MIN_VISTOS_CANT));
                else
                    kk = Util.formatearMay(Util.getCifraConPuntos(it.reprocessQuantity,Informe.N_DEC_MIN_VISTOS_CANT));
            }
            row.add(kk);
            row.add(Util.getCifraConPuntos(Util.quitarCeros(it.unitKilos)));
            row.add(Util.getCifraConPuntos(Util.quitarCeros(it.totalKilos)));

            data.agregarFila(row);
        }

        data.setTitulosColumnas(new String[] { "No.", "Código", "Descripción", "Cantidad", "Cant.en Rep.", "Kilos U.","Total Kilos" });
        data.setMultiLinea(2, true);

        // The widths follow the seven titles in order; the description starts at 1 and is then
        // passed to expandirAnchosCol with the full table width.
        data.setAnchosCol(new int[] {10, 22, 1, 21, 28, 21,22});
        data.setAlignsCol( new int[] {Util.CENTRO, Util.CENTRO, Util.IZQUIERDA, Util.CENTRO, Util.CENTRO, Util.DERECHA, Util.DERECHA});

        // Columns are removed by title before the widths are expanded, so the description's share
        // reflects only the columns that remain.
        if (pageSettings.showNumberColumn == 0) data.eliminarColumna("No.",true);
        if (pageSettings.showCodeColumn == 0)  data.eliminarColumna("Código",true);

        // long descriptions wrap within the cell width
        desc = new Vector();
        desc.add("Descripción");
        data.expandirAnchosCol(desc, co.finX - co.iniX);

        // Looks up the description column by title, since its index changes when columns are
        // removed.
        int col = data.getNCol("Descripción");
        data.getPC(col).align = pageSettings.rightAlignDescription == 1 ? Util.DERECHA : Util.IZQUIERDA;

        if (hidePrices) {
            data.getPC(col).negrita = true;
        }

        TablaDoc table = new TablaDoc(data);
        table.calcPosis(co.iniX);
        table.incY = 13;
        // An empty order gets no row spacing.
        if (order.getItems().size() == 0) table.incY = 0;
        table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
        co.setTabla(table);

        cs.add(co);
    }

    void paintPage(Graphics2D g2d, int pageNo) {
        g2d.setColor(Color.black);
        // Draws page pageNo below topMargin, matching the offset used in rebuildPages.
        pager.dibujar(g2d, topMargin, pageNo);
    }

    public void exportPdf(String fileName) throws Exception {
        // The PDF pages use the same pixel size as the layout, so one layout unit is one PDF unit.
        com.lowagie.text.Rectangle pageD = new com.lowagie.text.Rectangle(pageSettings.width, pageSettings.height);
        com.lowagie.text.Document document = new com.lowagie.text.Document(pageD);
        com.lowagie.text.pdf.PdfWriter writer;

        writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, new FileOutputStream(fileName));
        document.open();

        PdfContentByte cb = writer.getDirectContent();
        for (int i = 0; i < getPageCount(); i++) {
            // Starts a new PDF page before every page except the first.
            if (i != 0) {
                document.newPage();
            }

            PdfTemplate glu = cb.createTemplate(pageSettings.width, pageSettings.height);
            Graphics2D g2d = glu.createGraphics(pageSettings.width, pageSettings.height, new DefaultFontMapper());

            // The pager reads these static fields while drawing into the PDF; they are set for
            // each page and pdfConLinks is reset to null afterwards, so two exports must not run
            // at once.
            ManejadorSeccionesDoc.pdfConLinks = cb;
            ManejadorSeccionesDoc.porteY = pageSettings.height;
            paintPage(g2d, i);
            g2d.dispose();
            cb.addTemplate(glu, 0, 0);
            ManejadorSeccionesDoc.pdfConLinks = null;
        }

        // Exceptions from creating the file or drawing reach the caller.
        document.close();
    }

}
