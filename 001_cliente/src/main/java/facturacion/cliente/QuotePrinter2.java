/*
 * Lays out a supplier quotation request as a vertical stack of sections, splits them into pages
 * and paints those pages to an embedded preview, a zoomable preview window, a printer or a PDF
 * file. The constructors load or accept the page layout and attach the preview. setQuote stores
 * the quote, looks up the cost center and calls rebuildPages, which runs buildPage and
 * addItemsSection to produce the sections and then creates the paginator. Every output path
 * (print, showPreview, exportPdf) ends in paintPage, which delegates drawing to that paginator.
 * setQuote must therefore run before any painting, and the shared layout, margins and quote fields
 * must not change between rebuilding and painting.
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
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Vector;

import reutil.Util;
import reutil.UtilI;

/**
 * Implements Printable so that print services can request pages by index; the page count always
 * comes from the list built in rebuildPages.
 */
public class QuotePrinter2
    implements Printable
{
    /**
     * Page geometry, fonts, texts and show/hide flags read by every build and paint step;
     * attachPreview already reads pageWidth and pageHeight, so this must be set before it runs.
     */
    public facturacion.ent.PrintConfig7 layout;

    /**
     * Left and right inset used by every section; both margins start as 15 units converted to
     * points by Units.toPoints.
     */
    public int sideMargin = facturacion.ent.Units.toPoints(15);
    /**
     * Y coordinate where the paginator starts content on each page; it is also subtracted from the
     * usable height in rebuildPages.
     */
    public int topMargin = facturacion.ent.Units.toPoints(15);

    /**
     * Parent window for messages, errors, print dialogs and logo loading.
     */
    private javax.swing.JDialog owner;
    /**
     * The panel embedded in the caller's preview area, or null when no area was given;
     * rebuildPages repaints it when present.
     */
    private javax.swing.JPanel preview;
    /**
     * Preview size fitted to the page's aspect ratio in attachPreview.
     */
    int previewWidth, previewHeight;

    /**
     * Quote being printed; setQuote replaces it and buildPage reads it throughout.
     */
    facturacion.ent.SolicitudCotizacion quote;
    /**
     * Both cost center strings stay empty unless the layout enables them and the quote has a
     * positive cost center id.
     */
    private String costCenterCode;
    private String costCenter;

    /**
     * Recreated on every rebuild; it both splits the sections into pages and draws a given page.
     */
    public reutil.ManejadorSeccionesDoc paginator;
    /**
     * Holds what the paginator returns per page, and its size is the page count; it starts empty,
     * so the count is 0 before the first rebuild.
     */
    private Vector pages = new Vector();
    /**
     * Reset to 0 by setQuote.
     */
    int currentPage = 0;

    public void showPreview(boolean bestFit)
    {
        // Uses the configured default zoom, and -1 offsets so the new window opens at the top-left
        // corner.
        openPreview(bestFit, facturacion.ent.DocumentTypes.previewZoom, -1, -1);
    }

    public void openPreview(boolean bestFit, int zoom, int offsetX, int offsetY)
    {
        // In the evaluation version no preview window opens.
        if (UtilI.versionEvaluacion) {
            UtilI.showMessage((java.awt.Window)owner, "La versión de evaluación no imprime este documento.");
            return;
        }

        // The title maps zoom to a label as 50 + (zoom - 100) / 2, so zoom 100 reads 50%, 200
        // reads 100% and 300 reads 150%.
        javax.swing.JDialog frame = new javax.swing.JDialog(owner,
            "Preview (zoom " + (50 + (zoom - 100) / 2) + "%)", false);

        javax.swing.JScrollPane sp = new javax.swing.JScrollPane();
        frame.add(sp);

        // The window is as wide as the scaled page plus 35, capped at screen width minus 40, and
        // as tall as the scaled page plus 31, capped at screen height minus 85 but never under
        // 540. For example, pageWidth 612 at zoom 150 gives 35 + 918 = 953 on a wide screen.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        frame.setSize(Math.min(screen.width - 40, 35 + layout.pageWidth * zoom / 100),
                      Math.max(Math.min(screen.height - 85, 31 + layout.pageHeight * zoom / 100), 540));

        // This is a separate panel from the embedded preview field, so the embedded one keeps its
        // own state.
        ZoomPreviewPanel preview = new ZoomPreviewPanel(this, frame, false,
                                                        bestFit, zoom);

        // The preferred size is the full page scaled by zoom, so the scroll pane can reach the
        // whole page.
        preview.setPreferredSize(new Dimension(layout.pageWidth * zoom / 100,
                                               layout.pageHeight * zoom / 100));

        sp.setViewportView(preview);
        // The scroll step grows with zoom: 20 at zoom 100 and 90 at zoom 200.
        sp.getVerticalScrollBar().setUnitIncrement(20 + 70 * (zoom - 100) / 100);

        // The window is shown before the panel is registered as its key listener.
        UtilI.showWindow((java.awt.Window)frame);
        frame.addKeyListener(preview);

        // Offsets of -1 mean no scroll. Otherwise the viewport moves so that offset plus zoom
        // lands at its far edge, clamped at 0; for example, offsetX 800, zoom 200 and a 600-wide
        // viewport give 400.
        if (offsetX != -1 && offsetY != -1) {
            javax.swing.JViewport viewport = sp.getViewport();
            int maxX = Math.max(0, offsetX + zoom - viewport.getWidth());
            int maxY = Math.max(0, offsetY + zoom - viewport.getHeight());
            sp.getViewport().setViewPosition(new Point(maxX, maxY));
            // The panel receives the requested offsets unchanged, whatever the viewport clamp did.
            preview.offsetX = offsetX;
            preview.offsetY = offsetY;
        } else {
            preview.offsetX = 0;
            preview.offsetY = 0;
        }

        frame.repaint();
    }

    public void setCurrentPage(int currentPage)
    {
        this.currentPage = currentPage;
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    /**
     * Number of pages from the last rebuild; print and exportPdf stop at this count.
     */
    public int getPageCount()
    {
        return pages.size();
    }

    /**
     * The paginator only comes into existence through this method's rebuildPages call, so it must
     * run before any print, preview or export.
     */
    public void setQuote(facturacion.ent.SolicitudCotizacion quote)
    {
        this.quote = quote;
        // Starts at the first page, because the new quote may have fewer pages than the old one.
        currentPage = 0;

        try {
            // Both names are cleared first so values from a previous quote never carry over; if a
            // lookup fails, the error is shown and the pages are still rebuilt with whatever was
            // set.
            costCenter = costCenterCode = "";
            if (layout.showCostCenter == 1 && quote.costCenterId > 0) {
                costCenterCode = facturacion.app.AppContext.DataAccess.
                    getCostCenterCode(facturacion.app.AppContext.Session, quote.costCenterId);
                costCenter = facturacion.app.AppContext.DataAccess.
                    getCostCenterName(facturacion.app.AppContext.Session, quote.costCenterId);
            }
        } catch (Exception ex) {
            UtilI.showError(owner, ex);
        }

        rebuildPages();
    }

    /**
     * Rebuilds the section list from the current quote and layout and paginates it; call it again
     * after changing either.
     */
    public void rebuildPages()
    {
        Vector elements = new Vector();
        buildPage(elements);
        // Usable page height is pageBottom minus topMargin minus bottomReserve, with a negative
        // reserve counted as 0. For example, pageBottom 800, topMargin 42 and reserve 50 give 708.
        paginator = new reutil.ManejadorSeccionesDoc(elements,
                                  topMargin, layout.pageBottom - topMargin - Math.max(layout.bottomReserve, 0));
        pages = paginator.getNItemsPorPagina();

        if (preview != null) {
            preview.repaint();
        }
    }

    /**
     * Loads the quotation request layout from the catalog service; on failure it shows the error
     * and throws IllegalStateException, so no printer exists without a layout. The loaded layout
     * then gets loadDefaults before the preview is attached.
     */
    public QuotePrinter2(javax.swing.JDialog owner, javax.swing.JPanel preview)
    {
        // Obtain printer configuration.
        try {
            layout = facturacion.app.AppContext.CatalogService.getQuotationRequestPrintConfig(facturacion.app.AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(owner, ex);
            throw new IllegalStateException(ex);
        }
        layout.loadDefaults();

        attachPreview(owner, preview);
    }

    /**
     * Uses the given layout as is; unlike the other constructor, it does not call loadDefaults on
     * it.
     */
    public QuotePrinter2(javax.swing.JDialog owner, javax.swing.JPanel preview,
                        facturacion.ent.PrintConfig7 layout)
    {
        this.layout = layout;
        attachPreview(owner, preview);
    }

    /**
     * Stores the owner, warns in the evaluation version without stopping construction, and when a
     * preview area is given, inserts a fitted ZoomPreviewPanel as its first child.
     */
    private void attachPreview(javax.swing.JDialog owner,
                               javax.swing.JPanel preview)
    {
        this.owner = owner;

        if (UtilI.versionEvaluacion) {
            UtilI.showMessage((java.awt.Window)owner, "La versión de evaluación no imprime este documento.");
        }

        if (preview == null) {
            return;
        }

        // Attach to preview area.
        this.preview = new ZoomPreviewPanel(this, owner, true, false,
                                            facturacion.ent.DocumentTypes.previewZoom);
        // Added at index 0, ahead of any components the area already has.
        preview.add(this.preview, 0);

        // pack lays out the dialog so the panel's size below is real rather than zero.
        owner.pack(); /* get correct size */

        int pvColSize = this.preview.getSize().width;
        int pvRowSize = this.preview.getSize().height;

        int size = layout.pageWidth; /* width */
        int size2 = layout.pageHeight; /* height */

        // Compares the panel and page aspect ratios by cross-multiplying, avoiding integer
        // division. For example, a 300x500 panel and a 600x800 page give 500*600 = 300000 >
        // 800*300 = 240000, so the width limits: width 299 and height 800*299/600 = 398.
        if (pvRowSize * size > size2 * pvColSize) {
            // Make width of preview same as column size.
            previewWidth = pvColSize - 1;
            previewHeight = size2 * previewWidth / size;
        } else {
            // The panel is relatively wider than the page, so the height fills it and the width
            // follows the page ratio.
            previewHeight = pvRowSize - 1;
            previewWidth = size * previewHeight / size2;
        }

        this.preview.setPreferredSize(new Dimension(previewWidth, previewHeight));
        preview.setLayout(new java.awt.FlowLayout());
        this.preview.repaint();
    }

    /**
     * Returns true once the job is handed to the printing utility, and false in the evaluation
     * version or on any exception, which is shown to the user.
     */
    public boolean sendQuote()
    {
        if (UtilI.versionEvaluacion) {
            UtilI.showMessage((java.awt.Window)owner, "La versión de evaluación no imprime este documento.");
            return false;
        }

        try {
            // When quote requests are set for direct printing, the printer list is fetched and
            // imprimeGT is used; otherwise imprime is called with the owner window. Both receive
            // this object as the Printable, the page size and the landscape flag.
            if (facturacion.ent.DocumentTypes.directPrintTypes.contains(facturacion.ent.DocumentTypes.QUOTE_REQUEST)) {
                java.util.Vector printers =
                    facturacion.app.AppContext.DataAccess.getPrinters(
                    facturacion.app.AppContext.Session);

                reutil.Imprimidor.imprimeGT("Solicitud de Cotización " + quote.numero, this,
                        printers,
                        new reutil.Impresora(),
                        new reutil.Papel(layout.pageWidth, layout.pageHeight,
                                            layout.landscape == 1),
                        facturacion.ent.DocumentTypes.
                        getPrinterName(facturacion.ent.DocumentTypes.QUOTE_REQUEST),
                        true);
            } else {
                reutil.Imprimidor.imprime(owner, "Solicitud de Cotización " + quote.numero, this,
                                layout.pageWidth, layout.pageHeight, layout.landscape == 1,
                                facturacion.ent.DocumentTypes.
                                getPrinterName(facturacion.ent.DocumentTypes.QUOTE_REQUEST));
            }

            return true;
        } catch (Exception ex) {
            UtilI.showError(owner, ex);
            return false;
        }
    }

    /**
     * Returns NO_SUCH_PAGE once the index reaches the page count; with 3 pages, indices 0 to 2
     * print and 3 ends the job.
     */
    @Override
    public int print(Graphics g, PageFormat format, int page)
        throws PrinterException
    {
        if (page + 1 > getPageCount()) {
            return NO_SUCH_PAGE;
        }

        Graphics2D g2 = (Graphics2D) g;

        // While Programa.cargando is set, all drawing is compressed to half width.
        if (Programa.cargando) {
            g2.scale(0.5, 1.0);
        }

        int size = layout.pageWidth; /* width */
        int size2 = layout.pageHeight; /* height */

        // The paper is set to the layout's page size with the whole sheet imageable, so the print
        // service adds no margins of its own.
        Paper paper = new Paper();
        paper.setSize(size * 1.0, size2 * 1.0);
        paper.setImageableArea(0, 0, size * 1.0, size2 * 1.0);
        format.setPaper(paper);

        // The layout offsets shift the whole page, and the clip keeps drawing inside the page
        // rectangle.
        g2.translate(layout.offsetX, layout.offsetY);
        g2.setClip(0, 0, size, size2);

        paintPage(g2, page);

        return Printable.PAGE_EXISTS;
    }

    /**
     * Appends sections in the order they appear on paper: header, supplier and request block,
     * intro text, item table, observations with totals, closing text, signatures and footer.
     */
    private void buildPage(Vector elements)
    {
        // ********  ETIQUETA ********
        reutil.SeccionDocTitulo etiqueta = new reutil.SeccionDocTitulo(sideMargin, layout.pageWidth - sideMargin);
        etiqueta.setFuenteArriba(new Font(layout.fontName, Font.PLAIN, layout.headerFontSize));
        etiqueta.setTexto(layout.headerText);
        etiqueta.setIniTextoArriba(layout.headerX, layout.headerY);
        etiqueta.agregarTexto(layout.headerRightText);
        etiqueta.setTextoConTitulo(layout.headerBold == 1);
        etiqueta.setBorder(layout.headerFrame == 1);
        // The logo appears only when one is loaded and the layout enables it.
        if (facturacion.ent.DocumentTypes.logo != null && layout.showLogo == 1) {
            etiqueta.setLogo(owner,
                                     facturacion.ent.DocumentTypes.logo,
                                     layout.logoWidth, layout.logoHeight);
        }
        etiqueta.setTextoCentrado(layout.headerCentered == 1);

        elements.add(etiqueta);

        // ********  PROVEEDOR y SOLICITUD COTIZACIÓN ********
        reutil.SeccionDocAgrupH section1 = new reutil.SeccionDocAgrupH(sideMargin, layout.pageWidth - sideMargin);

        // PROVEEDOR
        reutil.Informe data3 = new reutil.Informe();
        data3.inicializarColumnas(2);
        data3.setMultiLinea(1, true);

        // This first row has both cells bolded below.
        data3.agregarComoFila(new Object[] {"Proveedor", quote.supplier.name});
        data3.agregarComoFila(new Object[] {"RUT", quote.supplier.rut});

        // Escribo ambas tal cual se ingresaron.
        if (layout.showAddress == 1 && layout.showCommune == 0 &&
            quote.supplier.address.length() != 0 && quote.supplier.commune.length() != 0) {
            data3.agregarComoFila(new Object[] {"Dirección",
                                  quote.supplier.address + ", " + quote.supplier.commune});
        } else {
            if (layout.showAddress == 1) {
                data3.agregarComoFila(new Object[] {"Dirección", quote.supplier.address});
            }
            if (layout.showCommune == 1) {
                data3.agregarComoFila(new Object[] {"Comuna", quote.supplier.commune});
            }
        }

        if (layout.showCity == 1) {
            data3.agregarComoFila(new Object[] {"Ciudad", quote.supplier.city});
        }
        // Department, contact and e-mail rows depend only on the value being non-empty, not on a
        // layout flag.
        if (quote.supplier.department.length() != 0) {
            data3.agregarComoFila(new Object[] {"Departamento", quote.supplier.department});
        }
        if (layout.showPhone == 1 && quote.supplier.phone.length() != 0) {
            data3.agregarComoFila(new Object[] {"Fono", quote.supplier.phone});
        }
        if (layout.showFax == 1 && quote.supplier.fax.length() != 0) {
            data3.agregarComoFila(new Object[] {"Fax", quote.supplier.fax});
        }
        // Stays -1 when there is no contact; otherwise it records the contact row so its label can
        // be bolded.
        int contactRow = -1;
        if (quote.supplier.contact.length() != 0) {
            data3.agregarComoFila(new Object[] {"Atención",
                                  quote.supplier.contact});
            contactRow = data3.size() - 1;
        }
        if (quote.supplier.email.length() != 0) {
            data3.agregarComoFila(new Object[] {"E-mail", quote.supplier.email});
        }

        // Places the split point 56% of the way across the content width: sideMargin 40 and
        // pageWidth 600 give (1760 + 31360) / 100 = 331. The supplier table ends 3 points before
        // it and the request table starts 3 points after it.
        int col1Size = (44 * sideMargin + 56 * (layout.pageWidth - sideMargin)) / 100;
        reutil.TablaDoc block3 = new reutil.TablaDoc(data3);
        // Supplier label and value columns share the left block 40 to 60.
        block3.setPosis(Util.splitColumns(section1.iniX,
                                   col1Size - 3, new int[] {40,
                                   60}));
        block3.setFuenteDetalles(new Font(layout.fontName, Font.PLAIN, 10));
        block3.incY = 13;
        block3.agregarCeldaEnNegrita(0, 0);
        block3.agregarCeldaEnNegrita(0, 1);
        if (contactRow != -1) {
            block3.agregarCeldaEnNegrita(contactRow, 0);
        }

        reutil.SeccionDocTabla cell3 = new reutil.SeccionDocTabla(sideMargin, col1Size);
        cell3.setFonts(null, new Font(layout.fontName, Font.PLAIN, 10));
        cell3.setTabla(block3);
        section1.agregarSeccion(cell3);

        // SOLICITUD COTIZACIÓN
        reutil.Informe data4 = new reutil.Informe();
        data4.inicializarColumnas(2);
        data4.setMultiLinea(1, true);
        data4.setAlignCol(1, Util.DERECHA);

        // The folio stays empty when the number is 0, which leaves the heading as "N° ". With the
        // year enabled, the two-digit year is zero-padded, so number 125 with year % 100 = 7 gives
        // "125/07".
        String folio = "";
        if (quote.numero != 0) {
            if (layout.numberWithYear == 1) {
                int year = quote.issueDate.año % 100;
                if (year < 10) {
                    folio = quote.numero + "/0" + year;
                } else {
                    folio = quote.numero + "/" + year;
                }
            } else {
                folio = quote.numero + "";
            }
        }
        data4.agregarComoFila(new Object[] {"Solicitud Cotización",
                        "N° " + folio});
        data4.agregarComoFila(new Object[] {"Fecha Emisión"
                        , reutil.UtilFechas.getFechaEnPalCorta(quote.issueDate)});

        if (quote.paymentTerms.length() != 0) {
            data4.agregarComoFila(new Object[] {"Condición de Pago",
                                  quote.paymentTerms});
        }
        // A delivery date takes precedence; "Inmediata" appears only when there is no date and
        // immediate delivery is 1.
        if (quote.deliveryDate != null) {
            data4.agregarComoFila(new Object[] {"Fecha de Entrega", reutil.UtilFechas.getFechaEnPalCorta(quote.deliveryDate)});
        } else if (quote.immediateDelivery == 1) {
            data4.agregarComoFila(new Object[] {"Fecha de Entrega", "Inmediata"});
        }
        if (quote.deliveryTerms.length() != 0) {
            data4.agregarComoFila(new Object[] {"Condición Entrega",
                                  quote.deliveryTerms});
        }

        if (quote.deliveryPlace.length() != 0) {
            data4.agregarComoFila(new Object[] {"Lugar de Entrega",
                                  quote.deliveryPlace});
        }
        if (costCenter.length() != 0) {
            data4.agregarComoFila(new Object[] {"Centro Costo",
                                  costCenter});
        }
        if (costCenterCode.length() != 0) {
            data4.agregarComoFila(new Object[] {"Cód.Centro Costo",
                                  costCenterCode});
        }
        if (quote.warehouse.length() != 0) {
            data4.agregarComoFila(new Object[] {"Bodega",
                                  quote.warehouse});
        }
        if (quote.warehouseCode.length() != 0) {
            data4.agregarComoFila(new Object[] {"Código Bodega",
                                  quote.warehouseCode});
        }

        // Only non-peso quotes get a "Moneda" row, which is then bolded as a whole. A currency
        // code other than the three named still gets a row, labeled "Pesos chilenos".
        int currencyPos = -1;
        String currency = "Pesos chilenos";
        if (quote.currency == Util.MONEDA_UF) {
            currency = "UF";
        } else if (quote.currency == Util.MONEDA_USD) {
            currency = "USD";
        } else if (quote.currency == Util.MONEDA_EUR) {
            currency = "EURO";
        }
        if (quote.currency != Util.MONEDA_PESOS) {
            data4.agregarComoFila(new Object[] {"Moneda", currency});
            currencyPos = data4.size() - 1;
        }

        reutil.TablaDoc block4 = new reutil.TablaDoc(data4);
        block4.setPosis(Util.splitColumns(col1Size + 3,
                                   section1.finX, new int[] {49, 51}));
        block4.setFuenteDetalles(new Font(layout.fontName, Font.PLAIN, 10));
        block4.incY = 13;
        block4.agregarCeldaEnNegrita(0, 0);
        block4.agregarCeldaEnNegrita(0, 1);
        if (currencyPos != -1) {
            block4.agregarFilaEnNegrita(currencyPos);
        }

        reutil.SeccionDocTabla cell4 = new reutil.SeccionDocTabla(col1Size + 3, layout.pageWidth - sideMargin);
        cell4.setFonts(null, new Font(layout.fontName, Font.PLAIN, 10));
        cell4.setTabla(block4);
        section1.agregarSeccion(cell4);

        elements.add(section1);

        // The intro text is inset 5 points inside the side margins.
        reutil.SeccionDocTextoSimple blockText = new reutil.SeccionDocTextoSimple(sideMargin + 5,
                                            layout.pageWidth - sideMargin - 5);
        blockText.setFuenteTexto(new Font(layout.fontName, Font.PLAIN, 10));
        blockText.agregarTexto(layout.introText);

        elements.add(blockText);

        // ********  LINEAS ********
        addItemsSection(elements);

        // *******  Totales *********
        reutil.Informe data4B = new reutil.Informe();
        data4B.inicializarColumnas(2);
        data4B.setMultiLinea(0, true);
        data4B.setAlignsCol(new int[] {Util.DERECHA,
                            Util.DERECHA});

        // The subtotal and the adjustment rows appear only when the totals report adjustments.
        if (quote.totals.hasAdjustments()) {
            data4B.agregarComoFila(new Object[] {"SubTotal " + Util.getSMoneda(quote.currency),
                               Util.getCifraConPuntos(Util.convert(quote.subtotal(), quote.currency))});

            Vector items = quote.lines();
            // Adjustment lines are listed from last to first, and lines that are no adjustment are
            // skipped. Type 1 is shown as a positive amount; every other type is shown with a
            // minus sign.
            for (int i = items.size() - 1; i >= 0; i--) {

                facturacion.ent.DocumentLine item = (facturacion.ent.DocumentLine) items.get(i);
                if (!facturacion.ent.Product2.isAdjustment(item.adjustmentType)) {
                    continue;
                }
                String amountLabel = item.description;
                // The neto/exento suffix is added only when the quote has both kinds of amounts;
                // tax class kind 0 counts as net.
                if (quote.hasNetAmount() && quote.hasExemptAmount()) {
                    if (item.taxClass.kind == 0) {
                        amountLabel += " (neto)";
                    } else {
                        amountLabel += " (exento)";
                    }
                }
                amountLabel += " " + Util.getSMoneda(quote.currency);

                if (item.adjustmentType == 1) {
                    data4B.agregarComoFila(new Object[] {amountLabel,
                                       Util.getCifraConPuntos(Util.convert(item.total, quote.currency))});
                } else {
                    data4B.agregarComoFila(new Object[] {amountLabel,
                                       "-" + Util.getCifraConPuntos(Util.convert(item.total, quote.currency))});
                }
            }
        }

        // The exempt row appears only when nonzero, while the net, tax and total rows always
        // appear.
        if (quote.totals.exempt.compareTo(BigDecimal.ZERO) != 0) {
            data4B.agregarComoFila(new Object[] {"Exento " + Util.getSMoneda(quote.currency),
                               Util.getCifraConPuntos(Util.convert(quote.totals.exempt, quote.currency))});
        }

        data4B.agregarComoFila(new Object[] {"Neto " + Util.getSMoneda(quote.currency),
                           Util.getCifraConPuntos(Util.convert(quote.totals.net, quote.currency))});
        // The tax rate is printed with no decimals, so a rate of 19 gives the label "19% IVA".
        String strInt = Util.getCifraConPuntos(quote.totals.taxRate, 0);
        data4B.agregarComoFila(new Object[] {strInt + "% IVA " + Util.getSMoneda(quote.currency),
                           Util.getCifraConPuntos(Util.convert(quote.totals.tax, quote.currency))});
        // Each additional tax line computed from the quote lines gets its own row between the tax
        // and the total.
        Vector taxIncludedTotal = facturacion.ent.TaxLine2.
            compute(quote.currency, quote.lines(),
             quote.pricesIncludeVat, quote.totals.taxRate);
        for (int i = 0; i < taxIncludedTotal.size(); i++) {
            facturacion.ent.TaxLine2 taxLine = (facturacion.ent.TaxLine2) taxIncludedTotal.get(i);
            data4B.agregarComoFila(new Object[] {taxLine.name + " " + Util.getSMoneda(quote.currency),
                               Util.getCifraConPuntos(Util.convert(taxLine.amount, quote.currency))});
        }

        data4B.agregarComoFila(new Object[] {"Total " + Util.getSMoneda(quote.currency),
                           Util.getCifraConPuntos(Util.convert(quote.totals.total, quote.currency))});

        // Measures the widest label in the first column with the same font used to print it.
        int col2Width = 0;
        for (int row = 0; row < data4B.size(); row++) {
            int l = UtilI.textWidth("" + data4B.get(row, 0),
                                        new Font(layout.fontName, Font.PLAIN, 10));
            if (l > col2Width) {
                col2Width = l;
            }
        }
        // The label column gets its text width plus 12 points, and the amount column gets a fixed
        // 26 units in points.
        data4B.setAnchoCol(0, col2Width + 12);
        data4B.setAnchoCol(1, facturacion.ent.PrintConfig7.toPoints(26));

        // The observation box receives whatever width the totals table leaves: content width minus
        // the label column, minus the amount column, minus a 5-point gap.
        col1Size = layout.pageWidth - 2 * sideMargin - col2Width - 12;
        col1Size = col1Size - facturacion.ent.PrintConfig7.toPoints(26) - 5;

        reutil.SeccionDocTabla cell4B = new reutil.SeccionDocTabla(sideMargin + col1Size + 5,
                                          layout.pageWidth - sideMargin);
        cell4B.setFonts(null, new Font(layout.fontName, Font.PLAIN, 10));

        reutil.TablaDoc block4B = new reutil.TablaDoc(data4B);
        block4B.calcPosis(sideMargin + col1Size + 5);
        block4B.incY = 13;
        cell4B.setTabla(block4B);

        reutil.SeccionDocCuadroTexto cell6 = new reutil.SeccionDocCuadroTexto(sideMargin, sideMargin + col1Size,
                                     quote.observations);
        cell6.setFuente(new Font(layout.fontName, Font.PLAIN, 10));
        // The box is made at least as tall as the totals table measured from cell4B, so both sides
        // of the row line up.
        cell6.setAltoMin(cell4B.getAlto(0, 0, cell4B.getNItems() - 1));

        reutil.SeccionDocAgrupH section2 = new reutil.SeccionDocAgrupH(sideMargin,
                                                layout.pageWidth - sideMargin);
        section2.agregarSeccion(cell6);
        section2.agregarSeccion(cell4B);
        elements.add(section2);

        blockText = new reutil.SeccionDocTextoSimple(sideMargin + 5, layout.pageWidth - sideMargin - 5);
        blockText.setFuenteTexto(new Font(layout.fontName, Font.PLAIN, 10));
        blockText.agregarTexto(layout.closingText);
        elements.add(blockText);

        Vector signatures = new Vector();
        // Each signature starts 140 points to the right of the previous one, and its empty label
        // or content lines are dropped.
        for (int i = 0; i < layout.signatures.size(); i++) {
            reutil.EtiqCont annotation = (reutil.EtiqCont)layout.signatures.get(i);

            Vector rows = new Vector();
            if (annotation.etiqueta.length() != 0) {
                rows.add(annotation.etiqueta);
            }
            if (annotation.contenido.length() != 0) {
                rows.add(annotation.contenido);
            }

            reutil.FirmaDoc block7 = new reutil.FirmaDoc("", true, rows);
            block7.setX(sideMargin + i * 140);
            signatures.add(block7);
        }
        // The signature block is added only when the layout defines at least one signature.
        if (signatures.size() != 0) {

            reutil.SeccionDocFirmas sigBlock = new reutil.SeccionDocFirmas(sideMargin + 5,
                    layout.pageWidth - sideMargin - 5);
            sigBlock.setFuente(new Font(layout.fontName, Font.PLAIN, 9));
            for (int i = 0; i < signatures.size(); i++) {
                sigBlock.agregarFirma((reutil.FirmaDoc)signatures.get(i));
            }
            elements.add(sigBlock);
        }

        reutil.SeccionDocPiePagina footer = new reutil.SeccionDocPiePagina(sideMargin,
                                   layout.pageWidth - sideMargin);
        footer.setFuente(new Font(layout.fontName, Font.PLAIN, 9));
        // useCustomFooter 1 selects the custom footer text; any other value uses the default
        // footer.
        if (layout.useCustomFooter == 1) {
            footer.setTextoAlPie(layout.customFooter);
        } else {
            footer.setTextoAlPie(layout.defaultFooter);
        }
        elements.add(footer);
    }

    /**
     * Builds one table row per quote line in ten columns, then drops the columns that are turned
     * off and stretches the description to fill the remaining width.
     */
    private void addItemsSection(Vector elements)
    {
        reutil.SeccionDocTabla cell = new reutil.SeccionDocTabla(sideMargin, layout.pageWidth - sideMargin);
        cell.setElastica(true);
        cell.setFonts(new Font(layout.fontName, Font.BOLD, 10),
                            new Font(layout.fontName, Font.PLAIN, layout.linesFontSize));

        reutil.Informe data2 = new reutil.Informe();
        for (int i = 0; i < quote.lines().size(); i++) {
            facturacion.ent.DocumentLine item = (facturacion.ent.DocumentLine)quote.lines().get(i);
            Vector line = new Vector();

            // Line numbers are 1-based.
            line.add("" + (i + 1));
            line.add(item.code);
            line.add(item.supplierCode);
            // Quantities below 10 get a leading "0", so 5 prints as "05" and 12 prints as "12".
            line.add(
                (item.quantity.compareTo(new BigDecimal("10")) < 0) ? "0" +
                Util.getCifraConPuntos(Util.round(item.quantity,
                              reutil.Informe.N_DEC_MIN_VISTOS_CANT)) :
                Util.getCifraConPuntos(Util.round(item.quantity,
                              reutil.Informe.N_DEC_MIN_VISTOS_CANT)));
            // A zero width puts the unit text in the dimensions column; otherwise it holds "width
            // x length" with cms or m, and the area goes into M2, rounded, with a leading zero
            // below 10.
            if (item.width.compareTo(BigDecimal.ZERO) == 0) {
                line.add(item.unit);
                line.add("");

            } else {
                String measures = Util.getCifraConPuntos(Util.quitarCeros(item.width)) + " x " +
                    Util.getCifraConPuntos(Util.quitarCeros(item.length));
                if (item.dimensionUnit == facturacion.ent.DocumentLine.UNIT_CM) {
                    measures += " cms";
                } else {
                    measures += " m";
                }

                String area = Util.getCifraConPuntos(Util.round(item.area, 0));
                if (Util.round(item.area, 0).compareTo(new BigDecimal(10)) < 0) {
                    area = "0" + area;
                }
                line.add(measures);
                line.add(area);
            }

            line.add(item.description);

            // Zero prices, discounts and totals print as empty cells rather than 0.
            if (item.unitPrice.compareTo(BigDecimal.ZERO) != 0) {
                line.add(Util.formatPrice(item.unitPrice, quote.currency, reutil.Informe.N_DEC_MIN_VISTOS_PREC));
            } else {
                line.add("");
            }
            // A percentage discount wins over an amount discount when both are set.
            if (item.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
                line.add("-" + Util.getCifraConPuntos(item.discountPercent, 2) + "%");
            } else if (item.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
                line.add("-" + Util.formatPrice(item.discountAmount, quote.currency, reutil.Informe.N_DEC_MIN_VISTOS_PREC));
            } else {
                line.add("");
            }
            if (item.total.compareTo(BigDecimal.ZERO) != 0) {
                line.add(Util.getCifraConPuntos(Util.convert(item.total, quote.currency)));
            } else {
                line.add("");
            }
            data2.agregarFila(line);
        }

        data2.setTitulosColumnas(new String[] {"No.",
                          "Código",
                          "Cód Prov",
                          "Cantidad",
                          "Dimensiones",
                          "M2",
                          "Descripción",
                          "Precio U.",
                          "desc",
                          "Total"});
        // Column 6 is the description.
        data2.setMultiLinea(6, true);
        // The widths are in the same units as the margins and are converted to points below; the
        // description's 1 is a placeholder, recomputed later.
        if (layout.linesFontSize == 8) {
            data2.setAnchosCol(new int[] {10, 24, 24, 20, 31, 20, 1, 23, 16, 22});
        } else if (layout.linesFontSize == 9) {
            data2.setAnchosCol(new int[] {10, 27, 27, 21, 34, 22, 1, 24, 16, 24});
        } else {
            data2.setAnchosCol(new int[] {10, 30, 30, 22, 37, 24, 1, 25, 16, 25});
        }
        // This runs before any column removal, so index 8 is still the discount column and index 7
        // the unit price it copies its width from.
        if (facturacion.ent.DocumentLine.usesDiscountAmounts(quote.discountMode())) {
            data2.setAnchoCol(8, data2.getPC(7).ancho);
        }
        data2.setAlignsCol(new int[] {Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO,
                           Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
        // Optional columns are removed by title, so the indices used above no longer apply after
        // this point.
        if (quote.showInternalCode == 0) { //showInternalCode
            data2.eliminarColumna("Código", true);
        }
        if (quote.showSupplierCode == 0) { //showSupCode
            data2.eliminarColumna("Cód Prov", true);
        }
        if (layout.showLineNumber == 0) { //showLineNumber
            data2.eliminarColumna("No.", true);
        }
        data2.eliminarColumna("Dimensiones", true);
        data2.eliminarColumna("M2", true);

        // Make the descripcion as large as it can be (use all area filled with items).
        int col1Size = 0;
        int pos0 = 0;
        for (int r1 = 0; r1 < data2.getNCols(); r1++) {
            if (data2.getPC(r1).titulo.equals("Descripción")) {
                pos0 = r1;
            } else {
                int w = facturacion.ent.Units.toPoints(
                    data2.getPC(r1).ancho);
                data2.setAnchoCol(r1, w);
                col1Size += w;
            }
        }
        int l = cell.finX - cell.iniX - col1Size;
        data2.setAnchoCol(pos0, l);

        // Use configurable description wrap.
        data2.getPC(pos0).multiLinea = (layout.wrapDescription == 1);

        reutil.TablaDoc block2 = new reutil.TablaDoc(data2);
        block2.calcPosis(cell.iniX);

        // Row height follows the line font size plus 3 points, and it is 0 when the quote has no
        // lines.
        block2.incY = layout.linesFontSize + 3;
        if (quote.lines().size() == 0) {
            block2.incY = 0;
        }
        cell.setTabla(block2);

        elements.add(cell);
    }

    /**
     * Draws a single page: the watermark, when one is loaded, centered and shifted 10 points
     * right, then the paginated content starting at topMargin. With a 612 page and a 200
     * watermark, it is drawn at x = 216.
     */
    void paintPage(Graphics2D g2, int currentPage)
    {
        // Print background watermark.
        if (facturacion.ent.DocumentTypes.watermark != null) {
            g2.drawImage(facturacion.ent.DocumentTypes.watermark, null,
                         ((layout.pageWidth - facturacion.ent.DocumentTypes.watermark.getWidth()) / 2) + 10,
                         ((layout.pageHeight - facturacion.ent.DocumentTypes.watermark.getHeight()) / 2) +
                         0);
        }

        // Print content.
        g2.setColor(Color.black);
        paginator.dibujar(g2, topMargin, currentPage);
    }

    /**
     * Writes every page to a PDF sized from the layout, drawing each one into an iText template
     * through Graphics2D and placing it at the origin. Exceptions reach the caller, and with zero
     * pages the document is opened and closed without content pages.
     */
    public void exportPdf(String exportFileName)
        throws Exception
    {
        Document itext = new Document(new Rectangle(layout.pageWidth, layout.pageHeight));
        PdfWriter itextWriter = PdfWriter.getInstance(itext,
            new FileOutputStream(exportFileName));
        itext.open();

        PdfContentByte pdfContentByte = itextWriter.getDirectContent();

        for (int i = 0; i < getPageCount(); i++) {
            // A new page is started before every page except the first, which the open document
            // already provides.
            if (i != 0) {
                itext.newPage();
            }

            DefaultFontMapper fm = new DefaultFontMapper();
            PdfTemplate tp = pdfContentByte.createTemplate(layout.pageWidth,
                    layout.pageHeight);
            Graphics2D g2d = tp.createGraphics(layout.pageWidth, layout.pageHeight,
                                                           fm);

            // The paginator reads these static fields while drawing; pdfConLinks is cleared after
            // each page so later screen or printer painting does not see it.
            reutil.ManejadorSeccionesDoc.pdfConLinks = pdfContentByte;
            reutil.ManejadorSeccionesDoc.porteY = layout.pageHeight;

            paintPage(g2d, i);
            g2d.dispose();
            pdfContentByte.addTemplate(tp, 0f, 0f);
            reutil.ManejadorSeccionesDoc.pdfConLinks = null;
        }

        itext.close();
    }
}
