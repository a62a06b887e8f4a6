/*
 * Builds a stock-exit voucher as an ordered list of document sections: a title, a header table,
 * header text, a detail table, a notes box, footer text and signatures. ManejadorSeccionesDoc then
 * splits these sections into pages, and paintPage draws a chosen page. The same paintPage serves
 * three outputs: the Page panel (a scaled thumbnail or a full-size preview), the Printable
 * callback used by printing, and PDF export. preview or setSavedVoucher must run first, because
 * they set vale, pager and pageList. pageIndex is shared by both panels; the preview click
 * advances it and setSavedVoucher resets it to zero.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import facturacion.ent.PaperLayout;
import facturacion.ent.Units;
import facturacion.ent.ValeSalida;
import facturacion.ent.VoucherDetail;
import reutil.EtiqCont;
import reutil.FirmaDoc;
import reutil.Imprimidor;
import reutil.Informe;
import reutil.ManejadorSeccionesDoc;
import reutil.SeccionDocAgrupH;
import reutil.SeccionDocCuadroTexto;
import reutil.SeccionDocFirmas;
import reutil.SeccionDocTabla;
import reutil.SeccionDocTextoSimple;
import reutil.TablaDoc;
import reutil.Util;
import reutil.UtilFechas;
import reutil.UtilI;

/**
 * Arma un vale de salida de stock como bloques, los pagina y los dibuja en pantalla, impresora o
 * PDF, como StockEntryVoucher con los vales de entrada.
 */
public class StockVoucherPrinter implements Printable {

    /**
     * Paper layout used by every output: page size, printable height, offsets, font, texts and
     * annotations. When it is fetched or passed in, the constructor normalizes it once.
     */
    public PaperLayout printSettings;
    /**
     * Left and right margin of every section; marginY is the top position where drawing starts and
     * also the space kept free above printHeight when paging.
     */
    public int marginX = Units.toPoints(15);
    public int marginY = Units.toPoints(15);

    private JDialog dialog;
    private JPanel panel;
    /**
     * Thumbnail size in pixels, fitted by the constructor to the container with the paper's
     * proportion kept; paintComponent scales the page by these.
     */
    int scaledWidth;
    int scaledHeight;
    ValeSalida vale;

    /**
     * Null until setSavedVoucher runs, so paintPage and exportPdf need a voucher set first.
     */
    public ManejadorSeccionesDoc pager;
    /**
     * Per-page items from the pager; its size is the page count used by print, exportPdf and the
     * preview click. It starts empty, so the count is zero before any voucher is set.
     */
    private Vector pageList = new Vector();
    int pageIndex = 0;

    public StockVoucherPrinter(JDialog up, JPanel outputContainer) {
        this(up, outputContainer, null);
    }

    /**
     * Sin formato dado se pide al servidor. Sin contenedor no hay miniatura.
     */
    public StockVoucherPrinter(JDialog up, JPanel outputContainer, PaperLayout p) {
        dialog = up;
        printSettings = p;
        if (p == null) {
            try {
                printSettings = AppContext.DataAccess.getInitialData(AppContext.Session).printSettings;
            } catch (Exception ex) {
                UtilI.showError(up, ex);
                return;
            }
        }
        printSettings.normalize(); // el dado también (normalize sólo lee los milímetros)
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime vales de stock.");
        }
        if (outputContainer == null) {
            return;
        }
        // The thumbnail goes first in the container, and pack gives it a real size, which the
        // scaling below reads.
        panel = new Page(true, false);
        outputContainer.add(panel, 0);
        up.pack();
        int w = panel.getSize().width;
        int h = panel.getSize().height;
        // la página cabe en el panel conservando su proporción
        if (h * printSettings.width > printSettings.height * w) {
            scaledWidth = w - 1;
            scaledHeight = (printSettings.height * scaledWidth) / printSettings.width;
        } else {
            scaledHeight = h - 1;
            scaledWidth = (printSettings.width * scaledHeight) / printSettings.height;
        }
        panel.setPreferredSize(new Dimension(scaledWidth, scaledHeight));
        outputContainer.setLayout(new FlowLayout());
        panel.repaint();
    }

    public void showPreview(boolean multiPage) {
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime vales de stock.");
            return;
        }
        // Non-modal window owned by the caller's dialog; its view has the paper's own size and is
        // drawn unscaled, inside a scroll pane.
        JDialog preview = new JDialog(dialog, "Preview impresión.", false);
        JScrollPane scroll = new JScrollPane();
        preview.add(scroll);
        // The window is the page size plus 31 each way, capped at 798 by 540; anything larger is
        // reached by scrolling.
        preview.setSize(Math.min(printSettings.width + 31, 798), Math.min(printSettings.height + 31, 540));
        // multiPage decides whether a click pages forward or closes the window.
        Page view = new Page(false, multiPage);
        view.setPreferredSize(new Dimension(printSettings.width, printSettings.height));
        scroll.setViewportView(view);
        scroll.getVerticalScrollBar().setUnitIncrement(20);
        UtilI.showWindow((Window) preview);
        preview.repaint();
    }

    public void setCurrentPage(int index) {
        // No range check; paintPage receives whatever index is set here.
        pageIndex = index;
    }

    public int getCurrentPage() {
        return pageIndex;
    }

    public int getPageCount() {
        return pageList.size();
    }

    /**
     * Copia código y descripción del maestro de productos a cada línea y rearma las páginas. Si
     * una consulta falla, las páginas siguen siendo las del vale anterior.
     */
    public void preview(ValeSalida data) {
        try {
            for (int i = 0; i < data.details.size(); i++) {
                // Writes code and description into the passed voucher's own lines. A failed lookup
                // can leave earlier lines already updated.
                VoucherDetail line = (VoucherDetail) data.details.get(i);
                line.code = AppContext.CatalogService.getProductCode(AppContext.Session, line.productId);
                line.description = AppContext.CatalogService.getProductDescription(AppContext.Session, line.productId);
            }
        } catch (Exception ex) {
            UtilI.showError(dialog, ex);
            return;
        }
        setSavedVoucher(data);
    }

    /**
     * Rearma todas las páginas desde el vale, volviendo a la primera.
     */
    public void setSavedVoucher(ValeSalida data) {
        vale = data;
        pageIndex = 0;
        Vector blocks = new Vector();
        buildPages(blocks);
        // The pager gets the blocks and the vertical band from marginY to printHeight minus
        // marginY in which each page is filled.
        pager = new ManejadorSeccionesDoc(blocks, marginY, printSettings.printHeight - marginY);
        pageList = pager.getNItemsPorPagina();
        // A pageLimit of zero or less sets no page cap.
        if (printSettings.pageLimit > 0) {
            pager.setMaxPages(printSettings.pageLimit);
        }
        // Only the thumbnail is repainted here; an open full-size preview repaints on its own
        // events.
        if (panel != null) {
            panel.repaint();
        }
    }

    public boolean printVoucher() {
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime vales de stock.");
            return false;
        }
        try {
            // Imprimidor gets this object as the Printable, the paper size and whether orientation
            // equals 1.
            Imprimidor.imprime(dialog, "Vale de Salida " + vale.numero, this,
                printSettings.width, printSettings.height, printSettings.orientation == 1, null);
            return true;
        } catch (Exception ex) {
            UtilI.showError(dialog, ex);
            return false;
        }
    }

    @Override
    public int print(Graphics pg, PageFormat pf, int s) throws PrinterException {
        // Page indices start at zero. With 3 pages, s = 3 gives 4 > 3 and ends the job.
        if (s + 1 > getPageCount()) {
            return Printable.NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) pg;
        // Paper and imageable area both cover the full layout with no margins; the offsets below
        // move the drawing instead.
        Paper paper = new Paper();
        paper.setSize(printSettings.width * 1.0d, printSettings.height * 1.0d);
        paper.setImageableArea(0d, 0d, printSettings.width * 1.0d, printSettings.height * 1.0d);
        pf.setPaper(paper);
        g.translate(printSettings.offsetX, printSettings.offsetY);
        g.setClip(0, 0, printSettings.width, printSettings.height);
        paintPage(g, s);
        return Printable.PAGE_EXISTS;
    }

    private void buildPages(Vector blocks) {
        // Ten-point plain font reused by the header table, both free texts and the notes.
        Font plain = new Font(printSettings.fontName, Font.PLAIN, 10);
        SeccionDocTextoSimple block = new SeccionDocTextoSimple(marginX, printSettings.width - marginX);
        block.setTitulo("VALE DE SALIDA DE STOCK");
        block.setFuenteTitulo(new Font(printSettings.fontName, Font.BOLD, 13));
        block.setEstiloTitulo(true, Util.CENTRO);
        blocks.add(block);

        // número, fecha y título
        SeccionDocAgrupH section = new SeccionDocAgrupH(printSettings.width - PaperLayout.toPoints(95), printSettings.width - marginX);
        Informe info = new Informe();
        info.inicializarColumnas(2);
        info.setMultiLinea(1, true);
        info.setAlignCol(1, Util.DERECHA);
        // A voucher number of zero prints an empty cell rather than a number.
        info.agregarComoFila(new Object[]{"Vale Salida", vale.numero != 0 ? "N° " + vale.numero : ""});
        info.agregarComoFila(new Object[]{"Fecha Emisión", UtilFechas.getFechaEnPal(vale.date)});
        info.agregarComoFila(new Object[]{"Título", vale.titulo});
        TablaDoc headerTable = new TablaDoc(info);
        // The group's width is split between label and value columns with the weights 41 and 59.
        headerTable.setPosis(Util.splitColumns(section.iniX, section.finX, new int[]{41, 59}));
        headerTable.setFuenteDetalles(plain);
        headerTable.estiloRayas = 13;
        SeccionDocTabla headerCell = new SeccionDocTabla(section.iniX, printSettings.width - marginX);
        headerCell.setFonts(null, plain);
        headerCell.setTabla(headerTable);
        section.agregarSeccion(headerCell);
        blocks.add(section);

        block = new SeccionDocTextoSimple(marginX + 5, printSettings.width - marginX - 5);
        block.setFuenteTexto(plain);
        block.agregarTexto(printSettings.headerText);
        blocks.add(block);

        // detalle: número, bodega, código, cantidad y descripción
        SeccionDocTabla cell = new SeccionDocTabla(marginX, printSettings.width - marginX);
        cell.setElastica(true);
        cell.setFonts(new Font(printSettings.fontName, Font.BOLD, 10), new Font(printSettings.fontName, Font.PLAIN, 8));
        Informe r = new Informe();
        for (int i = 0; i < vale.details.size(); i++) {
            VoucherDetail line = (VoucherDetail) vale.details.get(i);
            Vector row = new Vector();
            // Rows are numbered from 1 in list order.
            row.add("" + (i + 1));
            // A failed warehouse lookup shows the error and leaves that cell empty, so the rest of
            // the voucher is still built. With several failing lines, the error shows once per
            // line.
            try {
                row.add(AppContext.DataAccess.getWarehouseName(AppContext.Session, line.warehouseId));
            } catch (Exception ex) {
                UtilI.showError(dialog, ex);
                row.add("");
            }
            row.add(line.code);
            // Quantity is rounded to Informe.N_DEC_MIN_VISTOS_CANT decimals before grouping
            // digits.
            row.add(Util.getCifraConPuntos(Util.round(line.quantity, Informe.N_DEC_MIN_VISTOS_CANT)));
            row.add(line.description);
            r.agregarFila(row);
        }
        r.setTitulosColumnas(new String[]{"No.", "Bodega", "Código", "Cantidad", "Descripción"});
        r.setMultiLinea(4, true);
        r.formatearCifras(new int[]{3});
        // The description starts at width 1, and the next call passes column 4 the full cell
        // width.
        r.setAnchosCol(new int[]{10, 20, 23, 22, 1});
        r.setAlignsCol(new int[]{Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.IZQUIERDA});
        r.expandirAnchosCol(4, cell.finX - cell.iniX);
        // The layout's descriptionWrap setting, equal to 1 or not, is applied last to the
        // description column's wrapping.
        r.getPC(4).multiLinea = (printSettings.descriptionWrap == 1);
        TablaDoc table = new TablaDoc(r);
        table.calcPosis(cell.iniX);
        // An empty voucher gets style 0 instead of 11.
        table.estiloRayas = vale.details.size() == 0 ? 0 : 11;
        cell.setTabla(table);
        blocks.add(cell);

        SeccionDocCuadroTexto notes = new SeccionDocCuadroTexto(marginX, printSettings.width - marginX, vale.observaciones);
        notes.setFuente(plain);
        blocks.add(notes);

        block = new SeccionDocTextoSimple(marginX + 5, printSettings.width - marginX - 5);
        block.setFuenteTexto(plain);
        block.agregarTexto(printSettings.footerText);
        blocks.add(block);

        // una firma por anotación del formato
        SeccionDocFirmas signatures = new SeccionDocFirmas(marginX, printSettings.width - marginX);
        signatures.setFuente(new Font(printSettings.fontName, Font.PLAIN, 9));
        // Each annotation becomes one signature whose lines are its label and content, with empty
        // strings skipped. Signatures step 137 units to the right from the left margin; for
        // example, the third is at marginX + 274.
        for (int i = 0; i < printSettings.annotations.size(); i++) {
            EtiqCont ann = (EtiqCont) printSettings.annotations.get(i);
            Vector lines = new Vector();
            if (ann.etiqueta.length() != 0)
                lines.add(ann.etiqueta);
            if (ann.contenido.length() != 0)
                lines.add(ann.contenido);
            FirmaDoc signature = new FirmaDoc("", true, lines);
            signature.setX(marginX + (i * 137));
            signatures.agregarFirma(signature);
        }
        // With no annotations, the signature section is left out entirely.
        if (printSettings.annotations.size() != 0) {
            blocks.add(signatures);
        }
    }

    final void paintPage(Graphics2D g, int index) {
        g.setColor(Color.black);
        // The pager draws the requested page starting at marginY.
        pager.dibujar(g, marginY, index);
    }

    public void exportPdf(String filePath) throws Exception {
        // Each PDF page has the layout's width and height.
        Document docPdf = new Document(new Rectangle(printSettings.width, printSettings.height));
        FileOutputStream out = new FileOutputStream(filePath);
        try {
            PdfWriter wr = PdfWriter.getInstance(docPdf, out);
            docPdf.open();
            PdfContentByte cb = wr.getDirectContent();
            for (int p = 0; p < getPageCount(); p++) {
                // open starts the first page; every later page needs newPage first.
                if (p != 0) {
                    docPdf.newPage();
                }
                // Each page is drawn through Graphics2D into its own template, which is then
                // placed at the page origin.
                PdfTemplate tpl = cb.createTemplate(printSettings.width, printSettings.height);
                Graphics2D g2 = tpl.createGraphics(printSettings.width, printSettings.height, new DefaultFontMapper());
                paintPage(g2, p);
                g2.dispose();
                cb.addTemplate(tpl, 0, 0);
            }
            docPdf.close();
        } finally {
            // The file stream is closed even when writing throws.
            out.close();
        }
    }

    /**
     * La página actual: miniatura escalada (un clic abre la vista previa) o vista previa a tamaño
     * real (un clic avanza de página si es de varias, si no la cierra).
     */
    private class Page extends JPanel {
        Page(final boolean fit, final boolean multiPage) {
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // A click on the thumbnail opens a single-page preview.
                    if (fit) {
                        showPreview(false);
                    } else if (multiPage && pageIndex + 1 < getPageCount()) {
                        pageIndex++;
                        repaint();
                    } else {
                        Window w = javax.swing.SwingUtilities.getWindowAncestor(Page.this);
                        w.setVisible(false);
                        w.dispose();
                    }
                }
            });
            this.fit = fit;
        }

        private final boolean fit;

        public void paintComponent(Graphics pg) {
            Graphics2D g = (Graphics2D) pg;
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, getWidth(), getHeight());
            int w = getWidth();
            int h = getHeight();
            // The thumbnail draws in page coordinates scaled down to its size, so the border and
            // the content keep the page's proportions.
            if (fit) {
                w = printSettings.width;
                h = printSettings.height;
                g.scale(scaledWidth * 1.0 / w, scaledHeight * 1.0 / h);
            }
            g.setColor(Color.BLACK);
            g.drawRect(0, 0, w - 1, h - 1);
            // Before any voucher is set, only the white page and its border are shown.
            if (vale != null) {
                paintPage(g, pageIndex);
            }
        }
    }
}
