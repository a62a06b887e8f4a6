/*
 * Builds, previews, prints and exports to PDF a stock entry voucher. setEntry must run first. It
 * resolves the associated document and party names, assembles the ordered list of document
 * sections in buildPages, and hands them to the pager, whose per-page item list sets the page
 * count. print, exportPdf and the VoucherPanel views all render through paintPage, which draws one
 * page from that pager. The instance holds the paper layout, margins, current page index and the
 * zoomed size that the embedded thumbnail panel reads directly.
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
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PaperLayout;
import facturacion.ent.Units;
import facturacion.ent.ValeEntrada;
import facturacion.ent.VoucherDetail;
import reutil.EtiqCont;
import reutil.SeccionDocCuadroTexto;
import reutil.SeccionDocTabla;
import reutil.SeccionDocFirmas;
import reutil.UtilFechas;
import reutil.ManejadorSeccionesDoc;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.FirmaDoc;
import reutil.SeccionDocAgrupH;
import reutil.TablaDoc;
import reutil.SeccionDocTextoSimple;
import reutil.Util;
import reutil.UtilI;

public class StockEntryVoucher implements Printable {

    // Propiedades de Impresión
    public PaperLayout printSettings;
    /**
     * Margins in points. marginY is also the top offset and bottom allowance passed to the pager,
     * so changing it moves page breaks.
     */
    public int marginX = Units.toPoints(15);
    public int marginY = Units.toPoints(15);
    public boolean hidePrices = false;

    // Referencias
    private JDialog dialog;
    private JPanel panel;
    /**
     * Thumbnail size computed in init and read by VoucherPanel to scale a full page into the
     * embedded panel.
     */
    int scaledWidth;
    int scaledHeight;
    ValeEntrada entry;
    private String clientName;
    private String supplierName;

    // Propiedades de Paginado
    public ManejadorSeccionesDoc pager;
    private Vector pageList = new Vector();

    // Datos de doc.Asociado
    private CreditNote sourceDoc;
    /**
     * Zero-based page shown by the panels; VoucherPanel increments it directly on click.
     */
    int pageIndex = 0;

    /**
     * Opens a non-modal full-size preview in a scroll pane. The window is the paper size plus 31,
     * capped at 798 by 540, so a 595 by 842 page opens at 626 by 540 and scrolls vertically.
     */
    public void openPreview(boolean aReport) {
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime vales de stock.");
            return;
        }
        JDialog dialogo = new JDialog(dialog, "Preview impresión.", false);
        JScrollPane scroll = new JScrollPane();
        dialogo.add(scroll);
        // Redimencionaje de ventana segun paperSize
        int ancho = Math.min(printSettings.width + 31, 798);
        int alto = Math.min(printSettings.height + 31, 540);
        dialogo.setSize(ancho, alto);
        VoucherPanel view = new VoucherPanel(this, dialogo, false, aReport);
        view.setPreferredSize(new Dimension(printSettings.width, printSettings.height));
        scroll.setViewportView(view);
        scroll.getVerticalScrollBar().setUnitIncrement(20);
        UtilI.showWindow((Window) dialogo);
        dialogo.repaint();
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return pageList.size();
    }

    /**
     * Replaces the voucher and rebuilds pagination from scratch. The related-document lookup tries
     * the voucher number first, then the stored document id, then the stored document number. A
     * lookup failure is reported, but the pages are still built.
     */
    public void setEntry(ValeEntrada data) {
        entry = data;
        pageIndex = 0;
        // Resetea datos de doc.Asociado
        sourceDoc = null;
        supplierName = "";
        clientName = "";
        try {
            // Obtiene documento Asociado
            if (data.associatedDocNumber > 0 || data.associatedDocId > 0) {
                if (data.numero > 0) {
                    sourceDoc = AppContext.CatalogService.obtenerDocRelacionado(AppContext.Session, data.numero);
                } else if (data.associatedDocId > 0) {
                    sourceDoc = AppContext.DataAccess.findCreditNote(AppContext.Session, data.associatedDocId);
                } else if (data.associatedDocNumber > 0) {
                    sourceDoc = AppContext.DataAccess.findDocumentByNumber(AppContext.Session, data.associatedDocNumber);
                }
                if (sourceDoc.clientId > 0) {
                    clientName = AppContext.DataAccess.getClientName(AppContext.Session, sourceDoc.clientId);
                }
                if (sourceDoc.supplierId > 0) {
                    supplierName = AppContext.CatalogService.getSupplierName(AppContext.Session, sourceDoc.supplierId);
                }
            }
        } catch (Exception ex) {
            UtilI.showError(dialog, ex);
        }
        // BuildPages
        Vector blockList = new Vector();
        buildPages(blockList);
        // Pagina
        pager = new ManejadorSeccionesDoc(blockList, marginY, printSettings.printHeight - marginY);
        pageList = pager.getNItemsPorPagina();
        if (printSettings.pageLimit > 0) {
            pager.setMaxPages(printSettings.pageLimit);
        }
        // Only the embedded thumbnail is repainted; an open preview has its own panel.
        if (panel != null) {
            panel.repaint();
        }
    }

    /**
     * Copies catalog code and description onto each line before showing the voucher. If any lookup
     * fails, the error is shown and setEntry is skipped, so the previous voucher stays displayed.
     */
    public void fillLineDescriptions(ValeEntrada data) {
        // Busca Descripción de Linea en el Maestro Productos
        try {
            for (int i = 0; i < data.lines.size(); i++) {
                VoucherDetail line = (VoucherDetail) data.lines.get(i);
                line.code = AppContext.CatalogService.getProductCode(AppContext.Session, line.productId);
                line.description = AppContext.CatalogService.getProductDescription(AppContext.Session, line.productId);
            }
        } catch (Exception ex) {
            UtilI.showError(dialog, ex);
            return;
        }
        setEntry(data);
    }

    public StockEntryVoucher(JDialog up, JPanel outputContainer) {
        init(up, outputContainer, null);
    }

    public StockEntryVoucher(JDialog up, JPanel outputContainer, PaperLayout p) {
        init(up, outputContainer, p);
    }

    /**
     * Takes the given layout, or loads and normalizes the stored one. Returns false only when that
     * load fails, in which case the panel is not built. Without an output container no thumbnail
     * is created, which suits print-only or export-only use.
     */
    private boolean init(JDialog up, JPanel outputContainer, PaperLayout p) {
        dialog = up;
        if (p == null) {
            try {
                printSettings = AppContext.CatalogService.getPaperLayout(AppContext.Session);
            } catch (Exception ex) {
                UtilI.showError(up, ex);
                return false;
            }
            printSettings.normalize();
        }else
            printSettings = p;
        // Mensaje Versión Evaluación
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime vales de stock.");
        }
        // Contenedor de Salida
        if (outputContainer == null) {
            return true;
        }
        // Propiedades de Salida
        panel = new VoucherPanel(this, up, true, false);
        outputContainer.add(panel, 0);
        up.pack();
        // Calcula tamaño zoom
        int panelWidth = panel.getSize().width;
        int panelHeight = panel.getSize().height;
        int realWidth = printSettings.width;
        int realHeight = printSettings.height;
        if (panelHeight * realWidth > realHeight * panelWidth) {
            scaledWidth = panelWidth - 1;
            scaledHeight = (realHeight * scaledWidth) / realWidth;
        } else {
            scaledHeight = panelHeight - 1;
            scaledWidth = (realWidth * scaledHeight) / realHeight;
        }
        panel.setPreferredSize(new Dimension(scaledWidth, scaledHeight));
        outputContainer.setLayout(new FlowLayout());
        panel.repaint();
        return true;
    }

    /**
     * Sends the pages to the printer through Imprimidor, passing orientation 1 as vertical. Errors
     * are shown and reported as false.
     */
    public boolean printVoucher() {
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime vales de stock.");
            return false;
        }
        try {
            boolean vertical = printSettings.orientation == 1;
            Imprimidor.imprime(dialog, "Vale de Entrada " + entry.numero, this, 
                printSettings.width, printSettings.height, vertical, null);
            return true;
        } catch (Exception ex) {
            UtilI.showError(dialog, ex);
            return false;
        }
    }

    /**
     * Printable callback with a zero-based page index. Once the index reaches the page count it
     * answers NO_SUCH_PAGE, which ends the job; before setEntry the count is zero. The page format
     * is forced to the layout's exact size with no unprintable border, then drawing is shifted by
     * the layout offsets and clipped to the page.
     */
    @Override
    public int print(Graphics pg, PageFormat pf, int s) throws PrinterException {

        int totalPages = getPageCount();
        if (s + 1 > totalPages) {
            return Printable.NO_SUCH_PAGE;
        }

        Graphics2D g = (Graphics2D) pg;
        if (Programa.cargando) {
            g.scale(0.5, 1.0);
        }

        int aWidth = printSettings.width;
        int aHeight = printSettings.height;
        Paper papel = new Paper();
        papel.setSize(aWidth * 1.0d, aHeight * 1.0d);
        papel.setImageableArea(0d, 0d, aWidth * 1.0d, aHeight * 1.0d);
        pf.setPaper(papel);
        g.translate(printSettings.offsetX, printSettings.offsetY);
        g.setClip(0, 0, aWidth, aHeight);

        paintPage(g, s);

        return Printable.PAGE_EXISTS;
    }

    // Page Building
    private void buildPages(Vector blockList) {
        
        // Appends the sections in top-to-bottom print order: centered title, right-hand info box,
        // header text, line detail, notes with totals, footer text and annotation blocks. The
        // pager lays them out in list order, so reordering the adds reorders the printed page.
        SeccionDocTextoSimple block = new SeccionDocTextoSimple(marginX, printSettings.width - marginX);
        block.setTitulo("VALE DE ENTRADA DE STOCK");
        block.setFuenteTitulo(new Font(printSettings.fontName, Font.BOLD, 13));
        block.setEstiloTitulo(true, Util.CENTRO);

        blockList.add(block);

        // Info Documento
        SeccionDocAgrupH section = new SeccionDocAgrupH(printSettings.width - PaperLayout.toPoints(95), printSettings.width - marginX);
        Informe info = new Informe();
        info.inicializarColumnas(2);
        info.setMultiLinea(1, true);
        info.setAlignCol(1, Util.DERECHA);
        String num = "";
        // A zero voucher number leaves the number cell blank.
        if (entry.numero != 0) {
            num = "N° " + entry.numero;
        }
        info.agregarComoFila(new Object[]{"Vale Entrada", num});
        info.agregarComoFila(new Object[]{"Fecha Emisión", UtilFechas.getFechaEnPal(entry.fecha)});
        // With a related document, the party row shows the client when a name was found and
        // otherwise the supplier; without one, the voucher title is shown instead.
        if (sourceDoc != null) {
            info.agregarComoFila(new Object[]{"Doc. Asociado", DocumentTypes.nameOf(sourceDoc.docType) + " N°" + sourceDoc.number});
            if (clientName.length() != 0) {
                info.agregarComoFila(new Object[]{"Cliente", clientName});
            } else if (supplierName.length() != 0) {
                info.agregarComoFila(new Object[]{"Proveedor", supplierName});
            }
        } else {
            info.agregarComoFila(new Object[]{"Título", entry.titulo});
        }
        TablaDoc headerTable = new TablaDoc(info);
        // Columns split the box 41 to 59, and both cells of the first row are underlined.
        headerTable.setPosis(Util.splitColumns(section.iniX, section.finX, new int[]{41, 59}));
        headerTable.setFuenteDetalles(new Font(printSettings.fontName, Font.PLAIN, 10));
        headerTable.estiloRayas = 13;
        headerTable.agregarCeldaSubrayada(0, 0);
        headerTable.agregarCeldaSubrayada(0, 1);

        SeccionDocTabla headerCell = new SeccionDocTabla(section.iniX, printSettings.width - marginX);
        headerCell.setFonts(null, new Font(printSettings.fontName, Font.PLAIN, 10));
        headerCell.setTabla(headerTable);

        section.agregarSeccion(headerCell);
        
        blockList.add(section);
        
        // Nota de Entrada
        block = new SeccionDocTextoSimple(marginX + 5, printSettings.width - marginX - 5);
        block.setFuenteTexto(new Font(printSettings.fontName, Font.PLAIN, 10));
        block.agregarTexto(printSettings.headerText);

        blockList.add(block);

        // Detalle del Vale
        buildDetailTable(blockList);

        // Total Items
        Informe totalData = new Informe();
        totalData.inicializarColumnas(2);
        totalData.setMultiLinea(0, true);
        totalData.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA});
        totalData.agregarComoFila(new Object[]{"Total $", Util.getCifraConPuntos(entry.total)});

        // Ajusta ancho labels 
        int maxLabelWidth = 0;
        for (int row = 0; row < totalData.size(); row++) {
            String text = totalData.get(row, 0) + "";
            int w = UtilI.textWidth(text, new Font(printSettings.fontName, Font.PLAIN, 10));
            if (w > maxLabelWidth) {
                maxLabelWidth = w;
            }
        }

        // Anchos constantes Celda e Importe 
        totalData.setAnchoCol(0, maxLabelWidth + 12);
        totalData.setAnchoCol(1, PaperLayout.toPoints(26));

        // Separador columnas
        int separatorWidth = printSettings.width - (marginX * 2) - (maxLabelWidth + 12) - PaperLayout.toPoints(26) - 5;

        // Ancho de tabla Items
        SeccionDocTabla cell = new SeccionDocTabla(marginX + separatorWidth + 5, printSettings.width - marginX);
        cell.setFonts(null, new Font(printSettings.fontName, Font.PLAIN, 10));

        TablaDoc totalTable = new TablaDoc(totalData);
        totalTable.calcPosis(marginX + separatorWidth + 5);
        totalTable.estiloRayas = 13;

        cell.setTabla(totalTable);

        // Content Footer
        SeccionDocCuadroTexto fCell = new SeccionDocCuadroTexto(marginX, marginX + separatorWidth, entry.notes);
        fCell.setFuente(new Font(printSettings.fontName, Font.PLAIN, 10));
        // Ajusta Altura
        int fCellHeight = cell.getAlto(0, 0, cell.getNItems() - 1);
        fCell.setAltoMin(fCellHeight);

        section = new SeccionDocAgrupH(marginX, printSettings.width - marginX);
        section.agregarSeccion(fCell);
        if (AppContext.showPrices) {
            section.agregarSeccion(cell);
        }
        blockList.add(section);
        
        // Footer
        block = new SeccionDocTextoSimple(marginX + 5, printSettings.width - marginX - 5);
        block.setFuenteTexto(new Font(printSettings.fontName, Font.PLAIN, 10));
        block.agregarTexto(printSettings.footerText);

        blockList.add(block);
        
        // Anotaciones
        Vector asList = new Vector();
        // Each annotation becomes a block holding its non-empty label and content, placed 137
        // apart from the left margin. The container is added only when at least one exists.
        for(int i = 0; i < printSettings.annotations.size(); i++) {
            EtiqCont ann = (EtiqCont)printSettings.annotations.get(i);
            
            Vector notes = new Vector();
            if(ann.etiqueta.length() != 0)
                notes.add(ann.etiqueta);
            if(ann.contenido.length() != 0)
                notes.add(ann.contenido);
            FirmaDoc sBlock = new FirmaDoc("", true, notes);

            sBlock.setX(marginX + (i * 137));
            asList.add(sBlock);
        }
        if(asList.size() != 0){
            // Container
            SeccionDocFirmas cbl = new SeccionDocFirmas(marginX, printSettings.width - marginX);
            cbl.setFuente(new Font(printSettings.fontName, Font.PLAIN, 9));
            for(Object bItem : asList){
                cbl.agregarFirma((FirmaDoc)bItem);
            }
            blockList.add(cbl);
        }
    }

    // Detalle del Vale
    private void buildDetailTable(Vector blockList) {
    	
        // Builds the line-detail table as one section. Each row makes three warehouse and catalog
        // lookups; if any fails, the error is shown and the method returns before adding the
        // table, so that voucher prints without its detail section.
        SeccionDocTabla cell = new SeccionDocTabla(marginX, printSettings.width - marginX);
        cell.setElastica(!hidePrices);
        cell.setFonts(new Font(printSettings.fontName, Font.BOLD, 10),
                new Font(printSettings.fontName, Font.PLAIN, 8));

        Informe r = new Informe();
        for (int row = 0; row < entry.getLines().size(); row++) {
            VoucherDetail line = (VoucherDetail) entry.getLines().get(row);
            Vector data = new Vector();
            // Row numbers are one-based.
            data.add("" + (row + 1));
            String bodega;
            String codigo;
            String descripcion;
            try {
                bodega = AppContext.DataAccess.getWarehouseName(AppContext.Session, line.warehouseId);
                codigo = AppContext.CatalogService.getProductCode(AppContext.Session, line.productId);
                descripcion = AppContext.CatalogService.getProductDescription(AppContext.Session, line.productId);
            } catch (Exception ex) {
                UtilI.showError(dialog, ex);
                return;
            }
            data.add(bodega);
            data.add(codigo); // columna 2

            String qstr;
            // Quantities below 10 get a leading "0", so a quantity of 7 is written with "0" before
            // its rounded, formatted value.
            if (line.quantity.compareTo(new BigDecimal("10")) < 0) {
                qstr = "0" + Util.getCifraConPuntos(Util.round(line.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
            } else {
                qstr = Util.getCifraConPuntos(Util.round(line.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
            }
            data.add(qstr); // columna 3

            data.add(descripcion);
            data.add(Util.getCifraConPuntos(Util.round(line.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
            data.add(Util.getCifraConPuntos(Util.round(line.lineTotal, 0)));
            r.agregarFila(data);
        }
        r.setTitulosColumnas(new String[]{"No.", "Bodega", "Código", "Cantidad", "Descripción", "Precio U.", "Total"});

        // Description is the only multi-line column, and it may grow up to the full table width.
        // Columns 3, 5 and 6 are numeric.
        r.setMultiLinea(4, true);
        r.formatearCifras(new int[]{3, 5, 6});
        r.setAnchosCol(new int[]{10, 20, 23, 22, 1, 23, 23});
        r.setAlignsCol(new int[]{Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA});
        // Price columns are dropped before the description width is expanded, so that expansion
        // works on the reduced column set.
        if (!AppContext.showPrices) {
            r.eliminarColumna("Precio U.", true);
            r.eliminarColumna("Total", true);
        }

        // ancho de columna descripción
        String id = "Descripción";
        r.expandirAnchosCol(r.getNCol(id), cell.finX - cell.iniX);
        // The layout's wrap setting overrides the multi-line flag set above, so any
        // descriptionWrap other than 1 turns wrapping off.
        r.getPC(r.getNCol(id)).multiLinea = (printSettings.descriptionWrap == 1);
        if (hidePrices) {
            r.getPC(r.getNCol(id)).abreviarMultiLinea = true;
        }

        TablaDoc table = new TablaDoc(r);
        table.calcPosis(cell.iniX);
        table.estiloRayas = 11;
        if (entry.getLines().size() == 0) {
            table.estiloRayas = 0;
        }
        cell.setTabla(table);
        
        blockList.add(cell);
    }

    /**
     * Shared renderer for screen, printer and PDF. The pager exists only after setEntry, so
     * callers must check for an entry or a valid page index first.
     */
    final void paintPage(Graphics2D g, int index) {

        // Color en negro
        g.setColor(Color.black);

        pager.dibujar(g, marginY, index);
    }

    // Exporta a Pdf
    public void exportPdf(String filePath) throws Exception {

        // Writes each page to a PDF of the layout's size by drawing it into a same-size template
        // placed at the origin. A new page is opened between pages, not before the first. Any
        // write error is thrown to the caller.
        Document docPdf = new Document(new Rectangle(printSettings.width, printSettings.height));
        PdfWriter wr = PdfWriter.getInstance(docPdf, new FileOutputStream(filePath));
        docPdf.open();
        PdfContentByte cb = wr.getDirectContent();

        for (int p = 0; p < getPageCount(); p++) {
            if (p != 0) {
                docPdf.newPage();
            }
            PdfTemplate tpl = cb.createTemplate(printSettings.width, printSettings.height);
            Graphics2D g2 = tpl.createGraphics(printSettings.width, printSettings.height, new DefaultFontMapper());
            paintPage(g2, p);
            g2.dispose();
            cb.addTemplate(tpl, 0, 0);

        }
        docPdf.close();
    }
}
