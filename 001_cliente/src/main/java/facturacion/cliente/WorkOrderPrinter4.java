/*
 * Lays out one work order as a paginated document and sends it to a printer, a PDF file or an
 * on-screen preview. The constructor loads the document format and, when given a host panel,
 * embeds a preview scaled to fit it. loadOrder then resolves the customer, press, substrate, die
 * and employee names into fields, and rebuildPages turns those fields and the order into stacked
 * blocks (buildPages plus the build*Table helpers) handed to a ManejadorSeccionesDoc together with
 * a footer. print, exportPdf and the preview all draw through paintPage, so loadOrder must run
 * before anything is output; until then the page list is empty and nothing is drawn.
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
import facturacion.ent.DocumentFormat2;
import facturacion.ent.DocumentTypes;
import facturacion.ent.InspectionEntry;
import facturacion.ent.PantoneColor;
import facturacion.ent.PressEntry;
import facturacion.ent.WorkOrder3;
import reutil.SeccionDocTabla;
import reutil.SeccionDocFirmas;
import reutil.UtilFechas;
import reutil.SeccionDocPiePagina;
import reutil.ManejadorSeccionesDoc;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.SeccionDocAgrupH;
import reutil.SeccionDocAgrupH;
import reutil.FirmaDoc;
import reutil.TablaDoc;
import reutil.SeccionDocTextoSimple;
import reutil.SeccionDocTitulo;
import reutil.Util;
import reutil.UtilI;

/**
 * Implements Printable so the same page layout feeds the print system, while exportPdf reuses the
 * same drawing path for PDF output.
 */
public class WorkOrderPrinter4 implements Printable {

    // The defaults (letter) stand when the format cannot be read.
    public DocumentFormat2 documentFormat = new DocumentFormat2();

    /**
     * Left and right inset; every block built below spans from margin to documentFormat.width -
     * margin.
     */
    public int margin =  DocumentFormat2.scale(15);
    /**
     * Used both as the top and bottom limit of the page band given to ManejadorSeccionesDoc and as
     * the y origin passed to dibujar.
     */
    public int topMargin = DocumentFormat2.scale(15);

    public boolean ready = false;

    /**
     * Parent for error dialogs, the print call and the preview dialog.
     */
    private JDialog owner;
    /**
     * The embedded preview; stays null when the constructor gets no host panel, which is why every
     * repaint checks it first.
     */
    private JPanel panel;

    /**
     * Size of the embedded preview after fitting the document's aspect ratio into the host panel's
     * packed size.
     */
    int scaledWidth, scaledHeight;

    /**
     * Set by loadOrder; every build method reads it, so none of them can run before an order is
     * loaded.
     */
    WorkOrder3 order;

    /**
     * Display names resolved once in loadOrder so the table builders do no lookups of their own.
     */
    private String customerName;
    private String labelShape;

    private String pressName;
    private String substrateName;
    private String dieName;

    /**
     * Employee names kept parallel by index to order.pressEntries and order.inspectionEntries; the
     * pressmen and inspector tables read them with the entry's index.
     */
    private Vector pressmen;
    private Vector inspectors;

    /**
     * Layout manager rebuilt by each rebuildPages; paintPage draws every page from it.
     */
    public ManejadorSeccionesDoc table;
    /**
     * Only its size is used here, as the page count; it starts empty so print reports no pages
     * before an order is loaded.
     */
    private Vector pages = new Vector();

    int currentPage = 0;

    boolean initialized = false;

    /**
     * Opens a non-modal dialog whose size is the document size plus 31, capped at 798 by 540; the
     * inner panel keeps the full document size, so a larger page scrolls, 20 pixels per scroll
     * unit.
     */
    public void showPreview (boolean scaled) {
        JDialog dlg = new JDialog (owner, "Preview impresión.", false);
        JScrollPane scrollPane = new JScrollPane();
        dlg.add (scrollPane);
        dlg.setSize (Math.min (documentFormat.width + 31, 798), Math.min (documentFormat.height + 31, 540));
        StatementPreviewPanel panel = new StatementPreviewPanel (this, dlg, false, scaled);
        panel.setPreferredSize (new Dimension (documentFormat.width, documentFormat.height));
        scrollPane.setViewportView (panel);
        scrollPane.getVerticalScrollBar().setUnitIncrement (20);
        UtilI.showWindow (dlg);
        dlg.repaint();
    }

    public int getPageCount () {
        return pages.size();
    }

    /**
     * Resolves every name the layout needs, then builds the pages. dieName is cleared before the
     * lookups so an order without a die never shows the die of a previously loaded order.
     */
    public void loadOrder (WorkOrder3 order) {
        this.order = order;
        dieName = "";
        // Any failing lookup, including a labelShape outside 0..5, skips all remaining lookups.
        // The error is shown, and the pages are cleared without being rebuilt.
        try {
            customerName = AppContext.DataAccess.getClientName (AppContext.Session, order.customerId);
            // Index 0 maps to an empty string; for example labelShape 2 gives "Cuadrado" and 5
            // gives "Especial".
            labelShape = (new String[] {"", "Rectángulo", "Cuadrado", "Círculo", "Óvalo", "Especial"})[order.labelShape];

            pressName = AppContext.CatalogService.getPressName (AppContext.Session, order.pressId);
            substrateName = AppContext.CatalogService.getSubstrateName (AppContext.Session, order.substrateId);

            // A dieId of 0 means no die, and dieName keeps the empty string set above.
            if (order.dieId != 0)
                dieName = AppContext.CatalogService.getDieTypeName (AppContext.Session, order.dieId);

            String pressman;
            // A fresh Vector on each load, filled in entry order, keeps the name at index i
            // matching press entry i.
            pressmen = new Vector();
            for (int i = 0; i < order.pressEntries.size(); i++) {
                PressEntry pe = (PressEntry) order.pressEntries.get (i);
                pressman = AppContext.DataAccess.getEmployeeName (AppContext.Session, pe.pressmanId);
                pressmen.add (pressman);
            }

            String inspector;
            inspectors = new Vector();
            for (int i = 0; i < order.inspectionEntries.size(); i++) {
                InspectionEntry ie = (InspectionEntry) order.inspectionEntries.get (i);
                inspector = AppContext.DataAccess.getEmployeeName (AppContext.Session, ie.inspectorId);
                inspectors.add (inspector);
            }
        } catch (Exception e) {
            // The name fields may already hold values from this failed call; with an empty page
            // list they are not drawn by print or exportPdf.
            UtilI.showError (owner, e);
            pages = new Vector();
            this.currentPage = 0;
            if (panel != null) panel.repaint();
            return;
        }

        // currentPage is reset to 0 on success as on failure.
        this.currentPage = 0;
        rebuildPages();
    }

    /**
     * Can be called again after changing documentFormat or the margins, since it reads only fields
     * and the loaded order; it does not repeat the name lookups.
     */
    public void rebuildPages () {
        Vector blocks = new Vector();
        buildPages (blocks);

        // The footer spans the same horizontal band as the body, in a 9-point plain font.
        SeccionDocPiePagina footer = new SeccionDocPiePagina (margin, documentFormat.width - margin);
        footer.setFuente (new Font (documentFormat.fontName, Font.PLAIN, 9));
        if (documentFormat.footerMode == 1)
            footer.setTextoAlPie (documentFormat.footerText);
        else
            footer.setTextoAlPie (documentFormat.footerAltText);

        // The body is split into pages between topMargin and documentFormat.height - topMargin,
        // with no header block.
        table = new ManejadorSeccionesDoc (blocks, null, footer, topMargin, documentFormat.height - topMargin);
        pages = table.getNItemsPorPagina();

        if (panel != null) panel.repaint();
    }

    /**
     * Fills the given list with blocks from top to bottom: the title, the customer/order header
     * band, the Pantone/dimensions/press band, the substrate/pressmen/inspection band and the
     * approval line. The parameter hides the field of the same name, so every add here goes to the
     * caller's local list.
     */
    private void buildPages (Vector pages) {

        SeccionDocTitulo title = new SeccionDocTitulo (margin, documentFormat.width - margin);
        title.setFuenteArriba (new Font (documentFormat.fontName, Font.PLAIN, documentFormat.fontSize));
        title.setTexto(documentFormat.title);
        title.setPadding (documentFormat.padX, documentFormat.padY);
        title.setIncArriba (documentFormat.spacing);
        title.setUnderline (documentFormat.underlineTitle == 1);
        title.setTextoConTitulo (documentFormat.boldTitle == 1);

        // footerMode is set here, before rebuildPages builds the Footer, because the footer
        // reads footerMode only after buildPages returns. The result is that the footer always
        // shows the stored format's footerText, never footerAltText.
        documentFormat.footerMode = 1;

        pages.add (title);

        // col1 and col2 start as the content's left and right edges; col1 is reassigned further
        // down.
        int col1 = margin;
        int col2 = documentFormat.width - margin;

        // section holds the whole header band; row groups the customer table and the order details
        // table before row is added to section.
        SeccionDocAgrupH section = new SeccionDocAgrupH (margin, documentFormat.width - margin);
        SeccionDocAgrupH row = new SeccionDocAgrupH (margin, documentFormat.width - margin);

        // The first table has the single customer row, with its value column set bold.
        Informe data = new Informe();
        data.inicializarColumnas (2);
        data.setNegritaCol(1, true);
        data.agregarComoFila (new Object[] {"Cliente", customerName});

        // borde derecho de la columna izquierda
        int col3 = (col1 * 38 + col2 * 62) / 100;

        // col3 sits 38% of the way from col1 to col2, e.g. col1 40 and col2 572 give (1520 +
        // 35464) / 100 = 369; the customer table's columns fill section.iniX to col3 - 3 in a
        // 28:72 ratio.
        TablaDoc table = new TablaDoc (data);
        table.setPosis (Util.splitColumns (section.iniX, col3 - 3, new int[] {28, 72}));
        table.setFuenteDetalles (new Font (documentFormat.fontName, Font.PLAIN, 10));
        table.incY = 18;
        // Both cells of the only row are bolded as well.
        table.agregarCeldaEnNegrita(0, 0);
        table.agregarCeldaEnNegrita(0, 1);

        SeccionDocTabla cell = new SeccionDocTabla (margin, col3);
        cell.setFonts(new Font (documentFormat.fontName, Font.BOLD, 10), new Font (documentFormat.fontName, Font.PLAIN, 10));
        cell.setTabla(table);
        row.agregarSeccion(cell);

        // Order details: purchase order and label text rows appear only when non-empty, while
        // shape, color count and varnish always appear.
        data = new Informe();
        data.inicializarColumnas (2);
        data.setNegritaCol(1, true);
        if (order.purchaseOrder.length() > 0)
            data.agregarComoFila(new Object[] {"Orden de Compra", order.purchaseOrder});

        data.agregarComoFila(new Object[] {"Forma Etiqueta", labelShape});

        if (order.labelText.length() != 0)
            data.agregarComoFila(new Object[] {"Texto Etiqueta", order.labelText});

        data.agregarComoFila(new Object[] {"N°Colores", "" + order.colorCount});

        // Only a varnishFlag of exactly 1 prints "Sí"; any other value prints "No".
        if (order.varnishFlag == 1)
            data.agregarComoFila(new Object[] {"Con Barniz?", "Sí"});
        else
            data.agregarComoFila(new Object[] {"Con Barniz?", "No"});

        // col4 sits 55% of the way back from col2, e.g. 40 and 572 give (2200 + 25740) / 100 =
        // 279, so this table's columns end at 276 in a 39:61 ratio.
        int col4 = (col1 * 55 + col2 * 45) / 100;

        table = new TablaDoc (data);
        table.setPosis (Util.splitColumns (section.iniX, col4 - 3, new int[] {39, 61}));
        table.setFuenteDetalles (new Font (documentFormat.fontName, Font.PLAIN, 10));
        table.incY = 18;

        cell = new SeccionDocTabla (margin, col3);
        cell.setFonts(new Font (documentFormat.fontName, Font.BOLD, 10), new Font (documentFormat.fontName, Font.PLAIN, 10));
        cell.setTabla(table);
        row.agregarSeccion(cell);

        // The customer and details tables enter section as one child, ahead of the order-number
        // table added below.
        section.agregarSeccion(row);

        // Right-hand table of the header band, with its value column aligned by Util.DERECHA.
        data = new Informe();
        data.inicializarColumnas (2);
        data.setNegritaCol(1, true);
        data.setAlignCol(1, Util.DERECHA);

        // An orderNumber of 0 prints a blank value. In numbering mode 1 the entry year modulo 100
        // is appended with two digits, e.g. order 1234 with year % 100 of 7 gives "1234/07" and of
        // 15 gives "1234/15"; other modes print the bare number.
        if (order.orderNumber != 0) {
            String number;
            if (documentFormat.numberingMode == 1) {
                int year = order.entryDate.año % 100;
                if (year < 10)
                    number = order.orderNumber + "/0" + year;
                else
                    number = order.orderNumber + "/" + year;
            } else
                number = "" + order.orderNumber;
            data.agregarComoFila(new Object[] {"N° Orden Trabajo", number});
        }
        else
            data.agregarComoFila(new Object[] {"N° Orden Trabajo", ""});

        data.agregarComoFila(new Object[] {"Fecha Ingreso", UtilFechas.getFechaEnPal(order.entryDate)});

        // The quote row is added only for a nonzero quote number, and its value goes in as a boxed
        // int rather than a string.
        if (order.quoteNumber != 0)
            data.agregarComoFila(new Object[] {"N° Cotización", order.quoteNumber});

        // From here on col1 is the left edge of the right-hand area (e.g. 369 + 3 = 372) and every
        // later middle or right block starts there.
        col1 = col3 + 3;

        table = new TablaDoc (data);
        // Columns fill col1 to section.finX in a 52:48 ratio.
        table.setPosis (Util.splitColumns (col1, section.finX, new int[] {52, 48}));
        table.setFuenteDetalles (new Font (documentFormat.fontName, Font.PLAIN, 10));
        table.incY = 18;
        table.agregarCeldaEnNegrita(0, 0);
        table.agregarCeldaEnNegrita(0, 1);

        cell = new SeccionDocTabla (col1, documentFormat.width - margin);
        cell.setFonts(new Font (documentFormat.fontName, Font.BOLD, 10), new Font (documentFormat.fontName, Font.PLAIN, 10));
        cell.setTabla(table);
        section.agregarSeccion(cell);

        pages.add (section);

        // Second band: the Pantone list on the left up to col3, and on the right a row holding the
        // dimensions table followed by the press and band tables.
        section = new SeccionDocAgrupH (margin, documentFormat.width - margin);

        // Pantone

        SeccionDocTabla pantoneCell = new SeccionDocTabla (margin, col3);
        pantoneCell.setTabla (buildPantoneTable ());

        row = new SeccionDocAgrupH (col1, documentFormat.width - margin);

        // Medidas

        SeccionDocTabla dimensionsCell = new SeccionDocTabla (col1, documentFormat.width - margin);
        dimensionsCell.setTabla (buildDimensionsTable());

        // Prensa - bandas

        SeccionDocAgrupH pressSection = new SeccionDocAgrupH (col1, documentFormat.width - margin);

        // Prensa

        cell = new SeccionDocTabla (col1, documentFormat.width - margin);
        // The press and band tables share pressSection, the press table anchored scale(111) and
        // the band table scale(50) from the right edge.
        cell.setTabla (buildPressTable());
        pressSection.agregarSeccion (cell);

        // Bandas

        cell = new SeccionDocTabla (col1, documentFormat.width - margin);
        cell.setTabla (buildBandTable());
        pressSection.agregarSeccion (cell);

        row.agregarSeccion (dimensionsCell);
        row.agregarSeccion (pressSection);

        // Agregar todo a la seccion ...

        section.agregarSeccion (pantoneCell);
        section.agregarSeccion (row);
        pages.add (section);

        // Third band: substrate and die details on the left; on the right the pressmen table, then
        // a row with the inspector table, a bold quality-control caption and the label counts.
        section = new SeccionDocAgrupH (margin, documentFormat.width - margin);

        Font regular = new Font (documentFormat.fontName, Font.PLAIN, 10);

        // Sustrato y dies:

        SeccionDocTabla substrateCell = new SeccionDocTabla (margin, col3);
        substrateCell.setFonts(null, regular);
        substrateCell.setTabla(buildSubstrateTable());

        row = new SeccionDocAgrupH (col1, documentFormat.width - margin);

        // prensistas:

        SeccionDocTabla pressmenCell = new SeccionDocTabla (col1, documentFormat.width - margin);
        pressmenCell.setFonts(null, regular);
        pressmenCell.setTabla(buildPressmenTable());

        // inspección y etiquetas:

        SeccionDocAgrupH inspectionRow = new SeccionDocAgrupH (col1, documentFormat.width - margin);

        cell = new SeccionDocTabla (col1, documentFormat.width - margin);
        cell.setFonts(null, regular);
        cell.setTabla (buildInspectorTable());

        SeccionDocTabla labelCell = new SeccionDocTabla (col1, documentFormat.width - margin);
        labelCell.setFonts(null, regular);
        labelCell.setTabla(buildLabelTable());

        inspectionRow.agregarSeccion (cell);

        // The caption block is scale(70) wide and ends at the right content edge.
        SeccionDocTextoSimple text = new SeccionDocTextoSimple (documentFormat.width - margin - DocumentFormat2.scale (70), documentFormat.width - margin);
        text.setFuenteTexto (new Font (documentFormat.fontName, Font.BOLD, 11));
        text.agregarTexto ("//CONTROL DE CALIDAD////");
        inspectionRow.agregarSeccion (text);
        inspectionRow.agregarSeccion (labelCell);

        row.agregarSeccion (pressmenCell);
        row.agregarSeccion (inspectionRow);

        section.agregarSeccion(substrateCell);
        section.agregarSeccion(row);
        pages.add(section);

        // The approval text is measured in the same regular font it is drawn with, so its block
        // starts exactly that width left of a point 5 units inside the right content edge.
        String s = "Aprobado por:  ____________________________";

        text = new SeccionDocTextoSimple (documentFormat.width - margin - 5 - UtilI.textWidth (s, regular), documentFormat.width - margin - 5);
        text.setFuenteTexto (regular);
        text.agregarTexto ("//////" + s);
        text.setUnderline (true);
        pages.add (text);


        Vector signatures =  new Vector();
        if (signatures.size() != 0) {
            SeccionDocFirmas codeTable = new SeccionDocFirmas (margin + 5, documentFormat.width - margin - 5);
            codeTable.setFuente (new Font (documentFormat.fontName, Font.PLAIN, 9));
            for (Iterator it = signatures.iterator(); it.hasNext();)
                codeTable.agregarFirma((FirmaDoc) it.next());
            codeTable.setBorder(true);
            pages.add (codeTable);
        }
    }

    //
    // Tabla Pantone
    //
    public TablaDoc buildPantoneTable () {
        // One numbered row per stored Pantone color, then blank numbered rows up to colorCount;
        // e.g. 2 stored colors with colorCount 4 give "1.- name", "2.- name", "3.-", "4.-". With
        // more stored colors than colorCount, every stored color is listed and no padding is
        // added.
        Informe data = new Informe();
        data.setTitulosColumnas(new String[] {"Pantone:"});
        data.setNegritaCol(0, true);
        int index;
        for (index = 0; index < order.pantoneColors.size(); index++) {
            PantoneColor pantoneColor = (PantoneColor) order.pantoneColors.get(index);
            data.agregarComoFila(new Object[] {(index + 1) + ".- " + pantoneColor.name});
        }
        // index continues from the stored count, so the padding numbers follow on from the named
        // rows.
        for (index = order.pantoneColors.size(); index < order.colorCount; index++)
            data.agregarComoFila(new Object[] {(index + 1) + ".-"});

        int col1 = margin;
        int col2 = col1 + DocumentFormat2.scale (60);

        TablaDoc table = new TablaDoc (data);
        table.setPosis(new int[] {margin, col2});
        table.setFuenteCabeceras (new Font (documentFormat.fontName, Font.PLAIN, 10));
        table.setFuenteDetalles (new Font (documentFormat.fontName, Font.PLAIN, 10));
        table.incY = 18;
        return table;
    }

    //
    // Tabla medidas: Ancho, Avance, Repetición
    //
    public TablaDoc buildDimensionsTable () {

        // A single row of three bold label/value pairs, anchored scale(111) from the right edge;
        // seven offsets bound the six columns, the last one being the right content edge.
        Informe data = new Informe();
        data.inicializarColumnas (6);
        data.setAnchosCol(new int[] {Util.textColumn, Util.valueColumn, Util.textColumn, Util.valueColumn, Util.textColumn, Util.valueColumn});

        data.agregarComoFila(new Object[] {"Ancho:", Util.getCifraConPuntos(order.width), "Avance:", Util.getCifraConPuntos(order.advance), "Repetición:", Util.getCifraConPuntos(order.repeat)});

        int col2 = documentFormat.width - margin;
        int col1 = col2 - DocumentFormat2.scale (111);
        int col3 = col1 + DocumentFormat2.scale (34);
        int col4 = col1 + DocumentFormat2.scale (50);
        int col5 = col1 + DocumentFormat2.scale (69);
        int col6 = col1 + DocumentFormat2.scale (91);

        int[] offsets = new int[] {col1, col1 + DocumentFormat2.scale (15), col3, col4, col5, col6, documentFormat.width - margin};

        TablaDoc table = new TablaDoc (data);
        table.setPosis(offsets);
        table.setFuenteDetalles (new Font (documentFormat.fontName, Font.PLAIN, 10));
        table.agregarCeldaEnNegrita(0, 0);
        table.agregarCeldaEnNegrita(0, 2);
        table.agregarCeldaEnNegrita(0, 4);
        table.incY = 18;
        return table;
    }

    //
    // Tabla prensa
    //
    public TablaDoc buildPressTable () {

        // Three rows with every label cell bold; the development value comes from
        // order.developmentLength(). The last of the three offsets is col1 + scale(49), not the
        // page edge, so the value column ends there.
        Informe data = new Informe();
        data.inicializarColumnas (2);
        data.setAnchosCol(new int[] {Util.textColumn, Util.valueColumn});
        data.agregarComoFila(new Object[] {"Prensa:", pressName});
        data.agregarComoFila(new Object[] {"Z Cilindros:", Integer.valueOf(order.zCylinders)});
        data.agregarComoFila(new Object[] {"Desarrollo:", Util.getCifraConPuntos(order.developmentLength())});

        int col2 = documentFormat.width - margin;
        int col1 = col2 - DocumentFormat2.scale (111);

        int col3 = col1 + DocumentFormat2.scale (24);
        int col4 = col1 + DocumentFormat2.scale (49);

        int[] offsets = new int[] {col1, col3, col4};

        TablaDoc table = new TablaDoc (data);
        table.setPosis(offsets);
        table.setFuenteDetalles (new Font (documentFormat.fontName, Font.PLAIN, 10));
        for (int i = 0; i < data.size(); i++) table.agregarCeldaEnNegrita(i, 0);
        table.incY = 18;
        return table;
    }

    //
    // Tabla bandas
    //
    public TablaDoc buildBandTable () {

        // Two rows, bands and repeats, in a table scale(50) wide that ends at the right content
        // edge, with the label column bold in every row.
        Informe data = new Informe();
        data.inicializarColumnas (2);
        data.setAnchosCol(new int[] {Util.textColumn, Util.valueColumn});
        data.agregarComoFila(new Object[] {"N° Bandas:", Integer.valueOf(order.bands)});
        data.agregarComoFila(new Object[] {"N° Repeticiones:", Integer.valueOf(order.repeats)});

        int col2 = documentFormat.width - margin;
        int col1 = col2 - DocumentFormat2.scale (50);
        int col3 = col1 + DocumentFormat2.scale (34);

        int[] offsets = new int[] {col1, col3, documentFormat.width - margin};

        TablaDoc table = new TablaDoc (data);
        table.setPosis(offsets);
        table.setFuenteDetalles (new Font (documentFormat.fontName, Font.PLAIN, 10));
        for (int i = 0; i < data.size(); i++) table.agregarCeldaEnNegrita(i, 0);
        table.incY = 18;
        return table;
    }

    //
    // Tabla Sustrato, Troquel
    //
    public TablaDoc buildSubstrateTable () {
        // Zero or negative width, die strikes or work minutes print as blank values. Work minutes
        // are split into hours and minutes, e.g. 135 gives "2h 15m".
        Informe data = new Informe();
        data.inicializarColumnas (2);
        data.setAnchosCol(new int[] {Util.textColumn, Util.valueColumn});
        data.setNegritaCol(0, true);
        data.setNegritaCol(1, true);

        data.agregarComoFila(new Object[] {"Sustrato:", substrateName});

        if (order.substrateWidth > 0)
            data.agregarComoFila(new Object[] {"Ancho Sustrato:", Integer.valueOf(order.substrateWidth)});
        else
            data.agregarComoFila(new Object[] {"Ancho Sustrato:", ""});

        data.agregarComoFila(new Object[] {"Mts de Material:", Util.getCifraConPuntos(order.materialMeters)});
        data.agregarComoFila(new Object[] {"Tipo Troquel:", dieName});

        if (order.dieStrikes > 0)
            data.agregarComoFila(new Object[] {"N°Golpes:", Integer.valueOf(order.dieStrikes)});
        else
            data.agregarComoFila(new Object[] {"N°Golpes:", ""});

        if (order.workMinutes > 0)
            data.agregarComoFila(new Object[] {"Horas de Trabajo", (order.workMinutes/60) + "h " + (order.workMinutes % 60) + "m"});
        else
            data.agregarComoFila(new Object[] {"Horas de Trabajo", ""});

        if (order.observations.length() != 0)
            data.agregarComoFila(new Object[] {"Observaciones", Util.formatearMay(order.observations) + "////"});
        else
            data.agregarComoFila(new Object[] {"Observaciones", "//////"});

        int col1 = margin;
        // Columns start at margin, margin + scale(34) + 1 and margin + scale(68) + 1, all left of
        // col3.
        int col2 = col1 + DocumentFormat2.scale (34) + 1;
        int col3 = col1 + DocumentFormat2.scale (68) + 1;

        int[] offsets = new int[] {margin, col2, col3};

        TablaDoc table = new TablaDoc (data);
        table.setPosis(offsets);
        table.setFuenteDetalles (new Font (documentFormat.fontName, Font.PLAIN, 10));
        for (int i = 0; i < data.size(); i++) table.agregarCeldaEnNegrita(i, 0);
        table.incY = 18;
        return table;
    }

    //
    // Tabla Prensistas
    //
    public TablaDoc buildPressmenTable () {
        // One row per press entry: each side shows the timestamp's toString plus ", " plus the
        // time, or a blank when that timestamp is null. Names come from pressmen by the same
        // index, so pressmen must have been filled by loadOrder from this order's current entry
        // list.
        Informe data = new Informe();
        data.setTitulosColumnas(new String[] {"Prensista", "F.Hora Inicio", "F.Hora Término"});
        data.setAnchosCol(new int[] {Util.textColumn, Util.valueColumn, Util.valueColumn});
        data.setNegritaCol(0, true);

        PressEntry pe;
        for (int i = 0; i < order.pressEntries.size(); i++) {
            pe = (PressEntry) order.pressEntries.get(i);
            if (pe.startTimestamp != null && pe.endTimestamp != null)
                data.agregarComoFila(new Object[] {pressmen.get(i), pe.startTimestamp.toString() + ", " + pe.startTime, pe.endTimestamp.toString() + ", " + pe.endTime});
            else if (pe.startTimestamp != null)
                data.agregarComoFila(new Object[] {pressmen.get(i), pe.startTimestamp.toString() + ", " + pe.startTime, ""});
            else if (pe.endTimestamp != null)
                data.agregarComoFila(new Object[] {pressmen.get(i), "", pe.endTimestamp.toString() + ", " + pe.endTime});
            else
                data.agregarComoFila(new Object[] {pressmen.get(i), "", ""});
        }

        // Pads to at least two rows: 0 entries give two blank rows, 1 gives one, and 2 or more
        // give none.
        for (int i = order.pressEntries.size(); i < 2; i++)
            data.agregarComoFila(new Object[] {"", "", ""});

        int col2 = documentFormat.width - margin;
        int col1 = col2 - DocumentFormat2.scale (111);
        int col3 = col1 + DocumentFormat2.scale (46);
        int col4 = col1 + DocumentFormat2.scale (77);

        int[] offsets = new int[] {col1, col3, col4, documentFormat.width - margin};

        TablaDoc table = new TablaDoc (data);
        table.setPosis(offsets);
        table.setFuenteCabeceras (new Font (documentFormat.fontName, Font.BOLD, 10));
        table.setFuenteDetalles (new Font (documentFormat.fontName, Font.PLAIN, 10));
        table.incY = 18;
        return table;
    }

    //
    // Tabla Etiquetas
    //
    public TablaDoc buildLabelTable () {
        // The requested count always prints; reviewed and per-roll counts print blank when zero or
        // negative, and the output-direction row always has an empty value.
        Informe data = new Informe();
        data.inicializarColumnas (2);
        data.setAnchosCol(new int[] {Util.textColumn, Util.valueColumn});
        data.agregarComoFila(new Object[] {"N° Etiquetas Solicitadas:", Integer.valueOf(order.labelsRequested)});

        if (order.labelsReviewed > 0)
            data.agregarComoFila(new Object[] {"N° Etiquetas Revisadas:", Integer.valueOf(order.labelsReviewed)});
        else
            data.agregarComoFila(new Object[] {"N° Etiquetas Revisadas:", ""});

        if (order.labelsPerRoll > 0)
            data.agregarComoFila(new Object[] {"Etiquetas x Rollo:", Integer.valueOf(order.labelsPerRoll)});
        else
            data.agregarComoFila(new Object[] {"Etiquetas x Rollo", ""});

        data.agregarComoFila(new Object[] {"Sentido de Salida:", ""});

        int col2 = documentFormat.width - margin;
        // The table is scale(78) wide at the right content edge, with the value column starting
        // scale(52) in.
        int col1 = col2 - DocumentFormat2.scale (78);
        int col3 = col1 + DocumentFormat2.scale (52);

        int[] offsets = new int[] {col1, col3, documentFormat.width - margin};

        TablaDoc table = new TablaDoc (data);
        table.setPosis(offsets);
        table.setFuenteDetalles (new Font (documentFormat.fontName, Font.PLAIN, 10));
        table.incY = 18;
        return table;
    }

    //
    // Tabla Revisores
    //
    public TablaDoc buildInspectorTable () {
        // Same layout and rules as the pressmen table, with names read from inspectors by entry
        // index and padded to at least two rows.
        Informe data = new Informe();
        data.setTitulosColumnas(new String[] {"Revisor", "F.Hora Inicio", "F.Hora Término"});
        data.setAnchosCol(new int[] {Util.textColumn, Util.valueColumn, Util.valueColumn});
        data.setNegritaCol(0, true);

        InspectionEntry ie;
        for (int i = 0; i < order.inspectionEntries.size(); i++) {
            ie = (InspectionEntry) order.inspectionEntries.get(i);
            if (ie.startTimestamp != null && ie.endTimestamp != null)
                data.agregarComoFila(new Object[] {inspectors.get(i), ie.startTimestamp.toString() + ", " + ie.startTime, ie.endTimestamp.toString() + ", " + ie.endTime});
            else if (ie.startTimestamp != null)
                data.agregarComoFila(new Object[] {inspectors.get(i), ie.startTimestamp.toString() + ", " + ie.startTime, ""});
            else if (ie.endTimestamp != null)
                data.agregarComoFila(new Object[] {inspectors.get(i), "", ie.endTimestamp.toString() + ", " + ie.endTime});
            else
                data.agregarComoFila(new Object[] {inspectors.get(i), "", ""});
        }

        for (int i = order.inspectionEntries.size(); i < 2; i++)
            data.agregarComoFila(new Object[] {"", "", ""});

        int col2 = documentFormat.width - margin;
        int col1 = col2 - DocumentFormat2.scale (111);
        int col3 = col1 + DocumentFormat2.scale (46);
        int col4 = col1 + DocumentFormat2.scale (77);

        int[] offsets = new int[] {col1, col3, col4, documentFormat.width - margin};

        TablaDoc table = new TablaDoc (data);
        table.setPosis(offsets);
        table.setFuenteCabeceras (new Font (documentFormat.fontName, Font.BOLD, 10));
        table.setFuenteDetalles (new Font (documentFormat.fontName, Font.PLAIN, 10));
        table.incY = 18;
        return table;
    }

    //
    // Constructor
    //

    public WorkOrderPrinter4 (JDialog owner, JPanel panel) {
        // On a failed format lookup the error is shown and construction continues with the format
        // the field already holds.
        this.owner = owner;

        try {
            documentFormat = AppContext.CatalogService.getWorkOrderFormat(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError (owner, e);
        }
        // The font name is overwritten after loading and before recalculate, so recalculate runs
        // on the final field values.
        documentFormat.fontName = "Tahoma";
        documentFormat.recalculate();

        // Without a host panel the object is only used for printing or export, and the panel field
        // stays null.
        if (panel == null) return;

        // The parameter hides the field here: the new preview is stored in this.panel and inserted
        // at index 0 of the host panel.
        this.panel = new StatementPreviewPanel (this, owner, true, false);
        panel.add (this.panel, 0);

        // pack lays out the dialog so the preview's getSize below returns real dimensions.
        owner.pack();

        int aWidth = this.panel.getSize().width;
        int aHeight = this.panel.getSize().height;
        int dWidth = documentFormat.width;
        int dHeight = documentFormat.height;

        // Compares aspect ratios by cross-multiplying integers: when the area is relatively taller
        // than the document, width limits. E.g. area 400x600 and document 612x792: 367200 >
        // 316800, so width is 399 and height 792 * 399 / 612 = 516.
        if (aHeight * dWidth > dHeight * aWidth) {
            scaledWidth = aWidth - 1;
            scaledHeight = dHeight * scaledWidth / dWidth;
        } else {
            scaledHeight = aHeight - 1;
            scaledWidth = dWidth * scaledHeight / dHeight;
        }
        this.panel.setPreferredSize (new Dimension (scaledWidth, scaledHeight));

        // FlowLayout lays children out at their preferred size, so the scaled dimensions set above
        // are honored.
        panel.setLayout (new FlowLayout());
        this.panel.repaint();
    }

    /**
     * Returns false after showing any error, including a null order when no order was loaded; the
     * landscape flag is true only for a landscape value of 1, and the printer is chosen from the
     * order's document type.
     */
    public boolean sendToPrinter () {
        try {
            Imprimidor.imprime (
                    owner, // parent
                    "Orden de Trabajo " + order.orderNumber, //title
                    this, //printable
                    documentFormat.width, //paperWidth
                    documentFormat.height, //paperHeight
                    documentFormat.landscape == 1 ? true : false,
                    DocumentTypes.getPrinterName(order.documentType)
            );
        } catch (Exception e) {
            UtilI.showError (owner, e);
            return false;
        }
        return true;
    }

    @Override
    public int print (Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {

        // pageIndex is zero-based, e.g. with 2 pages indices 0 and 1 exist and 2 returns
        // NO_SUCH_PAGE.
        if (pageIndex + 1 > pages.size()) return Printable.NO_SUCH_PAGE;

        Graphics2D g2D = (Graphics2D) g;

        int width = documentFormat.width;
        int height = documentFormat.height;

        // Replaces the paper of the PageFormat passed in with one of the document's size, with the
        // whole sheet imageable.
        Paper newPaper = new Paper();

        newPaper.setSize(width * 1.0 , height * 1.0);
        newPaper.setImageableArea(0, 0, width * 1.0, height * 1.0);
        pageFormat.setPaper(newPaper);

        // The offset is applied before clipping, so the clip rectangle is the document area in the
        // shifted coordinates.
        g2D.translate(documentFormat.offsetX, documentFormat.offsetY);
        g2D.setClip (0, 0, width, height);
        paintPage(g2D, pageIndex);
        return Printable.PAGE_EXISTS;
    }

    /**
     * Shared by print and exportPdf; table is only set by rebuildPages, so this needs an order to
     * have been loaded.
     */
    final void paintPage (Graphics2D g2D, int pageIndex) {
        g2D.setColor (Color.black);
        table.dibujar (g2D, topMargin, pageIndex);
    }

    //
    // Exporta a PDF
    //
    public void exportPdf (String filePath) throws Exception {

        // The PDF page size is the document width and height taken directly as PDF units.
        Document doc = new Document (new Rectangle (documentFormat.width, documentFormat.height));

        FileOutputStream fos = new FileOutputStream (filePath);

        try {
        PdfWriter writer = PdfWriter.getInstance (doc, fos);

        doc.open();

        PdfContentByte cb = writer.getDirectContent();

        // Each page is drawn into its own full-size template through a Graphics2D with a
        // DefaultFontMapper, then placed at the origin; a new page is started before every page
        // except the first.
        for (int pageIndex = 0; pageIndex < getPageCount(); pageIndex++) {

            if (pageIndex != 0)
                doc.newPage();

            PdfTemplate tp = cb.createTemplate (documentFormat.width, documentFormat.height);

            Graphics2D g2 = tp.createGraphics (documentFormat.width, documentFormat.height, new DefaultFontMapper());
            paintPage(g2, pageIndex);
            g2.dispose();

            cb.addTemplate(tp, 0, 0);
        }

        doc.close();
        } finally {
            try {
                // doc is closed here only when it is still open, e.g. after an exception
                // mid-export, and the inner finally closes the stream even if that close throws.
                if (doc.isOpen()) doc.close();
            } finally {
                fos.close();
            }
        }
    }

}
