/*
 * Turns a NotaVenta into a paginated printable document and renders it to an on-screen preview, a
 * Java print job, a text-mode writer or a PDF file. loadInvoice or loadInvoiceDetails stores the
 * invoice and fetches related names, then layoutPages has buildDocumentHeader and buildItemsTable
 * assemble an ordered list of layout blocks (title, client and document data, items, totals with
 * notes, optional texts and signature, footer). ManejadorSeccionesDoc splits those blocks into
 * pages, and every output path draws through paintPage using that shared pageLayout, so a load
 * must run before any preview, print or export. When the "imprimirComoTicketNV" setting is 1, a
 * TicketPrinter is created and most public methods hand their work to it instead. setFullWidth and
 * setItemNotes only change output built by the next layoutPages call.
 */
package facturacion.cliente;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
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
import javax.swing.JViewport;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentKind;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.FormatoImpresion;
import facturacion.ent.NotaVenta;
import facturacion.ent.Product2;
import facturacion.ent.TaxLine2;
import facturacion.ent.Units;
import reutil.UtilFechas;
import reutil.FirmaDoc;
import reutil.Util;
import reutil.UtilI;

public class InvoicePrinter3 implements Printable {

    /**
     * Print format holding page size, fonts, offsets and the show/hide switches read during
     * layout; the constructors load or receive it before anything else touches it.
     */
    public FormatoImpresion formato;
    /**
     * Left and right margin in points, used for every block's horizontal span (from margin to
     * pageWidth - margin).
     */
    public int margin = Units.toPoints(15);
    /**
     * Vertical start passed both to the page splitter and to each draw call in paintPage.
     */
    public int topMargin = Units.toPoints(15);
    /**
     * Subtracted from formato.bodyHeight to give the usable height per page when paginating.
     */
    public int pageSpacing = Units.toPoints(15);
    /**
     * When true, the items table is not elastic and long wrapped descriptions are abbreviated.
     */
    public boolean compact = false;
    
    private JDialog dialog;
    private JPanel panel;
    private JPanel previewPanel;
    /**
     * Size in pixels of the embedded preview page, set by layoutPreviewPanel to keep the format's
     * aspect ratio inside the panel.
     */
    int pageWidth, pageHeight;
    NotaVenta invoice;
    private Employee salesperson;
    private Client company;
    private String liquidator;
    private String spareShipping;
    private String costCenterCode;
    private String costCenter;
    /**
     * Pagination result shared by layoutPages (which builds it) and paintPage (which draws from
     * it); it stays null until a layout has run.
     */
    public reutil.ManejadorSeccionesDoc pageLayout;
    /**
     * Per-page block groups from the splitter; its size is the page count in normal mode.
     */
    private Vector pageBlocks = new Vector();
    /**
     * Copy of the printer profile from attachPrintState; printInvoice reads its modoDriver and
     * every writer is built from it.
     */
    reutil.Impresora printState;
    TicketPrinter ticketPrinter;
    /**
     * Read from the "imprimirComoTicketNV" setting; attach creates the ticket printer only when
     * this is 1.
     */
    int ticketMode = 0;
    /**
     * When false, the items table loses its price, discount and total columns and the notes box
     * spans the full width with no totals table.
     */
    private boolean fullWidth = true;
    /**
     * Per-item texts shown in the "Ubic" column, looked up by the item's ordinal; an empty vector
     * removes that column.
     */
    private Vector itemNotes = new Vector();
    /**
     * Page shown by the preview; the constructors seed it from DocumentTypes.startPage and
     * loadInvoiceDetails resets it to 0.
     */
    int currentPage = 0;

    public void setFullWidth(boolean value) {
        fullWidth = value;
    }

    public void setItemNotes(Vector itemNotes) {
        this.itemNotes = itemNotes;
    }

    public void showPreview(boolean maximize) {
        createPreview(maximize, DocumentTypes.previewZoom, -1, -1);
    }

    /**
     * Opens a non-modal zoomed preview window, optionally restoring a scroll position, and returns
     * its panel so the caller can track it; returns null when nothing is shown.
     */
    final PreviewPanel4 createPreview(boolean maximize, int zoom, int scrollOffsetX, int scrollOffsetY) {
        // In the evaluation version no preview window opens; the warning is shown and null
        // returned.
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime este documento.");
            return null;
        }
        // Ticket mode shows the ticket printer's own preview, so this method has no panel to
        // return.
        if (ticketPrinter != null) {
            ticketPrinter.showPreview(true);
            return null;
        }
        // The title maps zoom to a percentage as 50 + (zoom - 100) / 2, so zoom 100 reads "50%"
        // and zoom 200 reads "100%".
        JDialog frame = new JDialog(dialog, "Preview (zoom " + (50 + (zoom - 100) / 2) + "%)", false);
        JScrollPane scrollPane = new JScrollPane();
        frame.add(scrollPane);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Width is the zoomed page plus 35 for chrome, capped at screen width - 40; height is the
        // zoomed page plus 31, capped at screen height - 85, but never under 540. Example: a
        // 612-point-wide page at zoom 150 asks for 953 pixels.
        frame.setSize(Math.min(screenSize.width - 40, 35 + formato.pageWidth * zoom / 100),
                Math.max(Math.min(screenSize.height - 54 - 31, 31 + formato.pageHeight * zoom / 100), 540));
        PreviewPanel4 panel = new PreviewPanel4(this, frame, false, maximize, zoom);
        panel.setPreferredSize(new Dimension(formato.pageWidth * zoom / 100, formato.pageHeight * zoom / 100));
        scrollPane.setViewportView(panel);
        // Scroll step grows with zoom: 20 at zoom 100, 90 at zoom 200.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20 + (zoom - 100) * 70 / 100);
        UtilI.showWindow((Window) frame);
        frame.addKeyListener(panel);
        // Both offsets must be given to restore a position; the view is moved so the point (offset
        // + zoom) sits at the viewport's far edge, clamped at 0. Example: offset 800, zoom 150,
        // viewport height 600 puts the view at y = 350.
        if (scrollOffsetX != -1 && scrollOffsetY != -1) {
            JViewport viewport = scrollPane.getViewport();
            int targetX = Math.max(0, scrollOffsetX + zoom - viewport.getWidth());
            int targetY = Math.max(0, scrollOffsetY + zoom - viewport.getHeight());
            scrollPane.getViewport().setViewPosition(new Point(targetX, targetY));
            // The panel keeps the raw offsets, not the clamped view position, so a later reopen
            // can pass them back unchanged.
            panel.scrollX = scrollOffsetX;
            panel.scrollY = scrollOffsetY;
        } else {
            // Without a saved position the panel starts its scroll tracking at the top-left.
            panel.scrollX = 0;
            panel.scrollY = 0;
        }
        frame.repaint();
        return panel;
    }

    public void setCurrentPage(int value) {
        currentPage = value;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Ticket output is treated as a single page; otherwise the count comes from the last
     * layoutPages run and is 0 before one.
     */
    public int getPageCount() {
        if (ticketPrinter != null) {
            return 1;
        }
        return pageBlocks.size();
    }

    /**
     * Rebuilds all layout blocks from the current invoice, format and options, paginates them and
     * refreshes the embedded preview; must run after an invoice is loaded because block building
     * reads invoice, company and salesperson.
     */
    public void layoutPages() {
        if (ticketPrinter != null) {
            ticketPrinter.setSale(invoice);
            return;
        }
        Vector blocks = new Vector();
        buildDocumentHeader(blocks);
        // Pagination uses topMargin as the start and bodyHeight minus pageSpacing as the height
        // available on each page.
        pageLayout = new reutil.ManejadorSeccionesDoc(blocks, topMargin, formato.bodyHeight - pageSpacing);
        pageBlocks = pageLayout.getNItemsPorPagina();
        // A page limit is applied only when the format sets a positive maxPages.
        if (formato.maxPages > 0) {
            pageLayout.setMaxPages(formato.maxPages);
        }
        if (previewPanel != null) {
            previewPanel.repaint();
        }
    }

    /**
     * Loads an invoice and lets loadInvoiceDetails fetch the client and seller from the data
     * service.
     */
    public void loadInvoice(NotaVenta invoice) {
        if (ticketPrinter != null) {
            this.invoice = invoice;
            ticketPrinter.setSale(invoice);
            return;
        }
        loadInvoiceDetails(invoice, null, null);
    }

    /**
     * Stores the invoice, resolves the client, seller and lookup names needed by the header, then
     * lays the pages out again; a null client or seller is fetched by the invoice's ids.
     */
    public void loadInvoiceDetails(NotaVenta invoice, Client cliente, Employee vendedor) {
        if (ticketPrinter != null) {
            this.invoice = invoice;
            ticketPrinter.setSale(invoice);
            return;
        }
        this.invoice = invoice;
        // Cleared before the lookups so values from a previously loaded invoice never reach this
        // one's header.
        spareShipping = "";
        liquidator = "";
        costCenter = "";
        costCenterCode = "";
        try {
            if (cliente == null) {
                cliente = AppContext.DataAccess.getClient(AppContext.Session, invoice.clientId);
            }
            if (vendedor == null) {
                vendedor = AppContext.DataAccess.getEmployee(AppContext.Session, invoice.sellerId);
            }
            company = cliente;
            salesperson = vendedor;
            // An id of 0 means no liquidator or spare-shipping place, and the matching text stays
            // empty, so buildDocumentHeader omits those rows.
            if (invoice.liquidatorId != 0) {
                liquidator = AppContext.DataAccess.getLiquidatorName(AppContext.Session, invoice.liquidatorId);
            }
            if (invoice.spareShippingId != 0) {
                spareShipping = AppContext.DataAccess.getDeliveryPlaceName(AppContext.Session, invoice.spareShippingId);
            }
            costCenter = "";
            costCenterCode = "";
            // Cost-center texts are fetched only when the format shows them and the invoice has a
            // positive cost-center id.
            if (formato.showCostCenter == 1 && invoice.costCenterId > 0) {
                costCenterCode = AppContext.DataAccess.getCostCenterCode(AppContext.Session, invoice.costCenterId);
                costCenter = AppContext.DataAccess.getCostCenterName(AppContext.Session, invoice.costCenterId);
            }
        } catch (Exception exception) {
            UtilI.showError(dialog, exception);
        }
        // A new invoice always opens on its first page.
        currentPage = 0;
        layoutPages();
    }

    /**
     * Builds a printer whose format and ticket mode come from the catalog service, then wires it
     * to the dialog and panel.
     */
    public InvoicePrinter3(JDialog dialog, JPanel panel) {
        init();
        attach(dialog, panel);
    }

    /**
     * Builds a printer with a given format, or the catalog's sales-note format when it is null;
     * ticket mode is read first because attach decides from it which printer to create.
     */
    public InvoicePrinter3(JDialog dialog, JPanel panel, FormatoImpresion formato) {
        try {
            ticketMode = AppContext.CatalogService.getIntSetting(AppContext.Session, "imprimirComoTicketNV");
        } catch (Exception exception) {
            UtilI.showError(dialog, exception);
        }
        this.formato = formato;
        if (formato == null) {
            try {
                formato = AppContext.CatalogService.getSalesNoteFormat(AppContext.Session);
            } catch (Exception exception) {
                UtilI.showError(dialog, exception);
            }
            // A format fetched here is initialized before use; a passed-in format is used as
            // given.
            formato.initialize();
            this.formato = formato;
        }
        setCurrentPage(DocumentTypes.startPage);
        attach(dialog, panel);
    }

    /**
     * Stores the owner dialog and host panel, then either creates the ticket printer or embeds the
     * page preview; callers must have set formato and ticketMode before this.
     */
    private void attach(JDialog dialog, JPanel panel) {
        this.dialog = dialog;
        this.panel = panel;
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime este documento.");
        }
        if (ticketMode == 1) {
            ticketPrinter = new TicketPrinter(dialog, panel);
        } else {
            layoutPreviewPanel();
        }
    }

    /**
     * Detaches the embedded preview from the host panel, if both exist.
     */
    public void removePreviewPanel() {
        if (panel != null) {
            if (previewPanel != null) {
                panel.remove(previewPanel);
            }
        }
    }

    /**
     * Replaces the embedded preview with a fresh panel and sizes it to the largest page that fits
     * while keeping the format's proportions.
     */
    public void layoutPreviewPanel() {
        if (ticketPrinter != null) {
            return;
        }
        if (panel != null) {
            if (previewPanel != null) {
                panel.remove(previewPanel);
            }
            previewPanel = new PreviewPanel4(this, dialog, true, false, DocumentTypes.previewZoom);
            // BorderLayout plus pack lets the new panel take the full available area, which is
            // measured next before switching to FlowLayout.
            panel.setLayout(new BorderLayout());
            panel.add(previewPanel, 0);
            dialog.pack();
            int w0 = previewPanel.getSize().width;
            int h0 = previewPanel.getSize().height;
            int w1 = formato.pageWidth;
            int h1 = formato.pageHeight;
            // Comparing cross products avoids division: the panel is proportionally taller than
            // the page, so width limits the fit. Example: panel 400x800 and page 612x792 give
            // 489600 > 316800, so pageWidth = 399 and pageHeight = 792 * 399 / 612 = 516.
            if (h0 * w1 > h1 * w0) {
                pageWidth = w0 - 1;
                pageHeight = h1 * pageWidth / w1;
            } else {
                // Otherwise height limits the fit and the width is scaled from it; one pixel is
                // subtracted from the limiting side in both branches.
                pageHeight = h0 - 1;
                pageWidth = w1 * pageHeight / h1;
            }
            previewPanel.setPreferredSize(new Dimension(pageWidth, pageHeight));
            panel.setLayout(new FlowLayout());
            previewPanel.repaint();
        }
    }

    /**
     * Keeps a copy of the printer profile, so later changes to the argument do not reach it.
     */
    public void attachPrintState(reutil.Impresora printState) {
        this.printState = printState.clon();
    }

    /**
     * Loads the sales-note format and the ticket-mode setting from the catalog service and sets
     * the starting page.
     */
    private void init() {
        try {
            formato = AppContext.CatalogService.getSalesNoteFormat(AppContext.Session);
            ticketMode = AppContext.CatalogService.getIntSetting(AppContext.Session, "imprimirComoTicketNV");
        } catch (Exception exception) {
            UtilI.showError(dialog, exception);
        }
        formato.initialize();
        setCurrentPage(DocumentTypes.startPage);
    }

    /**
     * Returns false if the evaluation version blocks printing or any print step fails. Document
     * types listed in directPrintTypes go to the type's printer without asking. All others open
     * the print dialog with that printer preselected.
     */
    public boolean printInvoice() {
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime " + DocumentTypes.getName(invoice.documentType) + ".");
            return false;
        }
        if (ticketPrinter != null) {
            return ticketPrinter.printTicket(null, true);
        }
        try {
            String documentName = DocumentTypes.getName(invoice.documentType);
            // Direct printing sends the job with the printer list, the print-state copy and the
            // format's paper size; other types open the dialog-based print call with that size and
            // orientation.
            if (DocumentTypes.directPrintTypes.contains(invoice.documentType)) {
                Vector users = AppContext.DataAccess.getPrinters(AppContext.Session);
                reutil.Imprimidor.imprimeGT(documentName + " " + invoice.number, this, users, printState,
                        new reutil.Papel(formato.pageWidth, formato.pageHeight, formato.landscape == 1),
                        DocumentTypes.getPrinterName(invoice.documentType), true);
            } else {
                reutil.Imprimidor.imprime(dialog, documentName + " " + invoice.number, this,
                        formato.pageWidth, formato.pageHeight, formato.landscape == 1,
                        DocumentTypes.getPrinterName(invoice.documentType));
            }
        } catch (Exception exception) {
            UtilI.showError(dialog, exception);
            return false;
        }
        // With modoDriver 0, the page is also rendered through the text writer (null graphics) and
        // sent with the format's page height; this path draws page 0 only.
        if (printState.modoDriver == 0) {
            reutil.GraficoTexto writer = new reutil.GraficoTexto(printState);
            paintPage(null, writer, 0);
            try {
                writer.go(printState, formato.pageHeight);
            } catch (Exception exception) {
                UtilI.showError(dialog, exception);
                return false;
            }
        }
        return true;
    }

    /**
     * Java print callback: returns NO_SUCH_PAGE past the last laid-out page, otherwise sets a
     * paper exactly the format size and draws the page.
     */
    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        if (pageIndex + 1 > getPageCount()) {
            return Printable.NO_SUCH_PAGE;
        }
        Graphics2D graphics2D = (Graphics2D) graphics;
        // While Programa.cargando is true, output is squeezed to half width.
        if (Programa.cargando) {
            graphics2D.scale(0.5, 1.0);
        }
        int pageWidth = formato.pageWidth;
        int pageHeight = formato.pageHeight;
        // The imageable area is the whole sheet, so the format's own offsets below are the only
        // shift applied to the drawing.
        Paper paper = new Paper();
        paper.setSize(pageWidth * 1.0, pageHeight * 1.0);
        paper.setImageableArea(0.0, 0.0, pageWidth * 1.0, pageHeight * 1.0);
        pageFormat.setPaper(paper);
        // The offsets move the origin before the clip is set, so the clip rectangle is in the
        // shifted coordinates.
        graphics2D.translate(formato.offsetX, formato.offsetY);
        graphics2D.setClip(0, 0, pageWidth, pageHeight);
        paintPage(graphics2D, new reutil.GraficoTexto(printState), pageIndex);
        return Printable.PAGE_EXISTS;
    }

    /**
     * Appends, in order, the title block, the two-column client/document section, an optional
     * pre-items text, the items table, the notes-and-totals section, optional post-totals text and
     * signature, and the footer; the splitter paginates in this order.
     */
    private void buildDocumentHeader(Vector blocks) {
        reutil.SeccionDocTitulo headerBlock = new reutil.SeccionDocTitulo(margin, formato.pageWidth - margin);
        headerBlock.setFuenteArriba(new Font(formato.fontName, Font.PLAIN, formato.headerFontSize));
        headerBlock.setTexto(formato.topText);
        headerBlock.setIniTextoArriba(formato.firstLineX, formato.firstLineY);
        headerBlock.setTextoCentrado(formato.centerLines == 1);
        headerBlock.setTextoConTitulo(formato.firstLineIsTitle == 1);
        headerBlock.setBorder(formato.headerBorder == 1);
        if (DocumentTypes.logo != null) {
            if (formato.printLogo == 1) {
                headerBlock.setLogo(dialog, DocumentTypes.logo, formato.logoMaxWidth, formato.logoMaxHeight);
            }
        }
        headerBlock.setLogoALaDerecha(formato.logoOnRight == 1);
        blocks.add(headerBlock);
        reutil.SeccionDocAgrupH section = new reutil.SeccionDocAgrupH(margin, formato.pageWidth - margin);
        reutil.Informe clientData = new reutil.Informe();
        clientData.inicializarColumnas(2);
        clientData.setMultiLinea(1, true);
        clientData.agregarComoFila(new Object[]{"Cliente", invoice.customer.name});
        // The RUT row takes the RUT from the loaded client record, while the name comes from the
        // invoice's customer data, and it is added only when that name is not empty.
        if (invoice.customer.name.length() > 0) {
            clientData.agregarComoFila(new Object[]{"RUT", company.rut});
        }
        // When the address is shown but the commune is not, and both exist, they are joined on one
        // row; otherwise each appears on its own row when its switch is on and it has text.
        if (formato.showAddress == 1 && formato.showCommune == 0 && invoice.customer.address.length() != 0 && invoice.customer.commune.length() != 0) {
            clientData.agregarComoFila(new Object[]{"Dirección", invoice.customer.address + ", " + invoice.customer.commune});
        } else {
            if (formato.showAddress == 1 && invoice.customer.address.length() > 0) {
                clientData.agregarComoFila(new Object[]{"Dirección", invoice.customer.address});
            }
            if (formato.showCommune == 1 && invoice.customer.commune.length() > 0) {
                clientData.agregarComoFila(new Object[]{"Comuna", invoice.customer.commune});
            }
        }
        if (formato.showCity == 1 && invoice.customer.city.length() > 0) {
            clientData.agregarComoFila(new Object[]{"Ciudad", invoice.customer.city});
        }
        if (invoice.customer.department.length() != 0) {
            clientData.agregarComoFila(new Object[]{"Departamento", invoice.customer.department});
        }
        if (formato.showPhone == 1 && invoice.customer.phone.length() > 0) {
            clientData.agregarComoFila(new Object[]{"Fono", invoice.customer.phone});
        }
        if (formato.showFax == 1 && invoice.customer.fax.length() != 0) {
            clientData.agregarComoFila(new Object[]{"Fax", invoice.customer.fax});
        }
        // Remembers the Atención row so its label can be bolded below; -1 means no such row.
        int attentionRowIndex = -1;
        if (invoice.customer.attention.length() != 0) {
            clientData.agregarComoFila(new Object[]{"Atención", invoice.customer.attention});
            attentionRowIndex = clientData.size() - 1;
        }
        if (invoice.customer.email.length() != 0) {
            clientData.agregarComoFila(new Object[]{"E-mail", invoice.customer.email});
        }
        if (invoice.customer.contactPhone.length() != 0) {
            clientData.agregarComoFila(new Object[]{"Fono", invoice.customer.contactPhone});
        }
        // The split point lies 54% of the way from the left margin to the right one. Example:
        // margin 40 and page width 612 give (1840 + 30888) / 100 = 327.
        int splitX = (margin * 46 + (formato.pageWidth - margin) * 54) / 100;
        int fontSize = 10;
        reutil.TablaDoc tableB1 = new reutil.TablaDoc(clientData);
        // The client table ends 3 points before the split and the document table starts 3 points
        // after it, leaving a 6-point gap between the columns.
        tableB1.setPosis(Util.splitColumns(section.iniX, splitX - 3, new int[]{28, 72}));
        tableB1.setFuenteDetalles(new Font(formato.fontName, Font.PLAIN, fontSize));
        tableB1.incY = 13;
        tableB1.agregarCeldaEnNegrita(0, 0);
        tableB1.agregarCeldaEnNegrita(0, 1);
        if (attentionRowIndex != -1) {
            tableB1.agregarCeldaEnNegrita(attentionRowIndex, 0);
        }
        reutil.SeccionDocTabla cell1 = new reutil.SeccionDocTabla(margin, splitX);
        cell1.setFonts(null, new Font(formato.fontName, Font.PLAIN, 10));
        cell1.setTabla(tableB1);
        section.agregarSeccion(cell1);
        reutil.Informe docReport = new reutil.Informe();
        docReport.inicializarColumnas(2);
        docReport.setMultiLinea(1, true);
        docReport.setAlignCol(1, Util.DERECHA);
        String docNumber = "";
        // Number 0 means the invoice has no number yet, so the number cell stays empty.
        if (invoice.number != 0L) {
            docNumber = "N° " + invoice.number;
        }
        if (invoice.documentType == DocumentTypes.ELECTRONIC_PAYMENT_VOUCHER) {
            docReport.agregarComoFila(new Object[]{"Comp.Pago Electrónico", docNumber});
        } else {
            docReport.agregarComoFila(new Object[]{DocumentTypes.getName(invoice.documentType), docNumber});
        }
        // Only approvable types may show an Estado row, and only for pending or rejected states.
        if (DocumentTypes.isApprovable(invoice.documentType)) {
            if (invoice.approvalState == DocumentKind.PENDING) {
                docReport.agregarComoFila(new Object[]{"Estado", " **  NO APROBADA  **"});
            } else if (invoice.approvalState == DocumentKind.REJECTED) {
                docReport.agregarComoFila(new Object[]{"Estado", " **  RECHAZADA  **"});
            }
        }
        docReport.agregarComoFila(new Object[]{"Fecha Emisión", UtilFechas.getFechaEnPal(invoice.date)});
        if (invoice.paymentTerms.length() != 0) {
            docReport.agregarComoFila(new Object[]{"Condición de Pago", invoice.paymentTerms});
        }
        if (invoice.quotation.length() != 0) {
            docReport.agregarComoFila(new Object[]{"Cotización", invoice.quotation});
        }
        if (invoice.purchaseOrder.length() != 0) {
            docReport.agregarComoFila(new Object[]{"Orden Compra", invoice.purchaseOrder});
        }
        if (invoice.shipTo.length() != 0) {
            docReport.agregarComoFila(new Object[]{"Despacho a", invoice.shipTo});
        }
        // A set delivery date wins over the immediate-delivery flag.
        if (invoice.deliveryDate != null) {
            docReport.agregarComoFila(new Object[]{"Fecha de Entrega", UtilFechas.getFechaEnPal(invoice.deliveryDate)});
        } else if (invoice.immediateDelivery == 1) {
            docReport.agregarComoFila(new Object[]{"Fecha de Entrega", "Inmediata"});
        }
        if (invoice.deliveryTerms.length() != 0) {
            docReport.agregarComoFila(new Object[]{"Condición Entrega", invoice.deliveryTerms});
        }
        if (invoice.deliveryPlace.length() != 0) {
            docReport.agregarComoFila(new Object[]{"Lugar Entrega", invoice.deliveryPlace});
        }
        if (spareShipping.length() != 0) {
            docReport.agregarComoFila(new Object[]{"Envío Repuestos", spareShipping});
        }
        // The liquidator row depends on the id, not the fetched name, so it appears even when the
        // name lookup left it empty.
        if (invoice.liquidatorId != 0) {
            docReport.agregarComoFila(new Object[]{"Liquidador", liquidator});
        }
        if (invoice.claimNumber.length() != 0) {
            docReport.agregarComoFila(new Object[]{"Siniestro N°", "" + invoice.claimNumber});
        }
        if (costCenter.length() != 0) {
            docReport.agregarComoFila(new Object[]{"Centro Costo", costCenter});
        }
        if (costCenterCode.length() != 0) {
            docReport.agregarComoFila(new Object[]{"Cód.Centro Costo", costCenterCode});
        }
        int currencyRowIndex = -1;
        // Pesos is the default name; the currency row is added and bolded only for other
        // currencies.
        String currencyName = "Pesos chilenos";
        if (invoice.currency == Util.MONEDA_UF) {
            currencyName = "UF";
        } else if (invoice.currency == Util.MONEDA_USD) {
            currencyName = "USD";
        } else if (invoice.currency == Util.MONEDA_EUR) {
            currencyName = "EURO";
        }
        if (invoice.currency != Util.MONEDA_PESOS) {
            docReport.agregarComoFila(new Object[]{"Moneda", currencyName});
            currencyRowIndex = docReport.size() - 1;
        }
        // The seller row appears when the format has no signature mode and sellerId is not 1,
        // which is the same test used to bold its label.
        if (formato.signatureMode == 0 && invoice.sellerId != 1) {
            docReport.agregarComoFila(new Object[]{"Vendedor", salesperson.name});
        }
        reutil.TablaDoc tableB2 = new reutil.TablaDoc(docReport);
        tableB2.setPosis(Util.splitColumns(splitX + 3, section.finX, new int[]{47, 53}));
        tableB2.setFuenteDetalles(new Font(formato.fontName, Font.PLAIN, 10));
        tableB2.incY = 13;
        tableB2.agregarCeldaEnNegrita(0, 0);
        tableB2.agregarCeldaEnNegrita(0, 1);
        if (formato.signatureMode == 0 && invoice.sellerId != 1) {
            // The seller row was the last row added, so size() - 1 addresses it.
            tableB2.agregarCeldaEnNegrita(docReport.size() - 1, 0);
        }
        // Row index 1 is bolded for any non-approved invoice; it holds the Estado row when one was
        // added.
        if (invoice.approvalState != DocumentKind.APPROVED) {
            tableB2.agregarFilaEnNegrita(1);
        }
        if (currencyRowIndex != -1) {
            tableB2.agregarFilaEnNegrita(currencyRowIndex);
        }
        reutil.SeccionDocTabla cell2 = new reutil.SeccionDocTabla(splitX + 3, formato.pageWidth - margin);
        cell2.setFonts(null, new Font(formato.fontName, Font.PLAIN, 10));
        cell2.setTabla(tableB2);
        section.agregarSeccion(cell2);
        blocks.add(section);
        if (DocumentTypes.isApprovable(invoice.documentType)) {
            reutil.SeccionDocTextoSimple textBlock1 = new reutil.SeccionDocTextoSimple(margin + 5, formato.pageWidth - margin - 5);
            textBlock1.setFuenteTexto(new Font(formato.fontName, Font.PLAIN, 10));
            textBlock1.agregarTexto(formato.preItemsText);
            blocks.add(textBlock1);
        }
        buildItemsTable(blocks);
        reutil.Informe totalsReport = new reutil.Informe();
        totalsReport.inicializarColumnas(2);
        totalsReport.setMultiLinea(0, true);
        totalsReport.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA});
        // Adjustment lines appear here, between SubTotal and the tax rows, only when the totals
        // report adjustments.
        if (invoice.totals.hasAdjustments()) {
            totalsReport.agregarComoFila(new Object[]{"SubTotal " + Util.getSMoneda(invoice.currency), Util.getCifraConPuntos(Util.convert(invoice.getSubtotal(), invoice.currency))});
            Vector invoiceLines = invoice.getLines();
            // Lines are walked from last to first, so adjustments print in reverse of their stored
            // order.
            for (int lineIndex = invoiceLines.size() - 1; lineIndex >= 0; lineIndex--) {
                DocumentLine line = (DocumentLine) invoiceLines.get(lineIndex);
                if (!Product2.isItem(line.lineType)) {
                    String description = line.description;
                    // Neto/exento tags are added only when the invoice mixes net and exempt lines.
                    if (invoice.hasNetLines() && invoice.hasExemptLines()) {
                        if (line.taxClass.exempt == 0) {
                            description += " (neto)";
                        } else {
                            description += " (exento)";
                        }
                    }
                    description += " " + Util.getSMoneda(invoice.currency);
                    // Line type 1 is printed as a positive amount; every other adjustment type
                    // gets a leading minus.
                    if (line.lineType == 1) {
                        totalsReport.agregarComoFila(new Object[]{description, Util.getCifraConPuntos(Util.convert(line.amount, invoice.currency))});
                    } else {
                        totalsReport.agregarComoFila(new Object[]{description, "-" + Util.getCifraConPuntos(Util.convert(line.amount, invoice.currency))});
                    }
                }
            }
        }
        if (invoice.totals.exempt.compareTo(BigDecimal.ZERO) != 0) {
            totalsReport.agregarComoFila(new Object[]{"Exento " + Util.getSMoneda(invoice.currency), Util.getCifraConPuntos(Util.convert(invoice.totals.exempt, invoice.currency))});
        }
        totalsReport.agregarComoFila(new Object[]{"Neto " + Util.getSMoneda(invoice.currency), Util.getCifraConPuntos(Util.convert(invoice.totals.net, invoice.currency))});
        // The tax label shows the rate with no decimals, e.g. a rate of 19 gives "19% IVA"
        // followed by the currency symbol.
        String taxLabel = Util.getCifraConPuntos(invoice.totals.taxRate, 0) + "% IVA " + Util.getSMoneda(invoice.currency);
        totalsReport.agregarComoFila(new Object[]{taxLabel, Util.getCifraConPuntos(Util.convert(invoice.totals.tax, invoice.currency))});
        // Extra tax rows are computed from the invoice lines and listed between the IVA row and
        // the Total row.
        Vector taxLines = TaxLine2.compute(invoice.currency, invoice.getLines(), invoice.vatIncluded, invoice.totals.taxRate);
        for (int taxIndex = 0; taxIndex < taxLines.size(); taxIndex++) {
            TaxLine2 line2 = (TaxLine2) taxLines.get(taxIndex);
            totalsReport.agregarComoFila(new Object[]{line2.name + " " + Util.getSMoneda(invoice.currency), Util.getCifraConPuntos(Util.convert(line2.amount, invoice.currency))});
        }
        totalsReport.agregarComoFila(new Object[]{"Total " + Util.getSMoneda(invoice.currency), Util.getCifraConPuntos(Util.convert(invoice.totals.total, invoice.currency))});
        // The widest label, plus 12 points of padding, sets the totals label column so no label
        // wraps.
        int maxLabelWidth = 0;
        for (int rowIndex = 0; rowIndex < totalsReport.size(); rowIndex++) {
            int labelWidth = UtilI.textWidth("" + totalsReport.get(rowIndex, 0), new Font(formato.fontName, Font.PLAIN, 10));
            if (labelWidth > maxLabelWidth) {
                maxLabelWidth = labelWidth;
            }
        }
        totalsReport.setAnchoCol(0, maxLabelWidth + 12);
        totalsReport.setAnchoCol(1, FormatoImpresion.toPoints(26));
        // The notes box gets what remains after margins, the label column, a 26-unit amount column
        // and a 5-point gap. Example: page 612, margin 40, widest label 100 give 612 - 80 - 112 -
        // toPoints(26) - 5.
        int availableWidth = formato.pageWidth - 2 * margin - (maxLabelWidth + 12);
        availableWidth = availableWidth - FormatoImpresion.toPoints(26) - 5;
        if (!fullWidth) {
            availableWidth = formato.pageWidth - 2 * margin;
        }
        reutil.SeccionDocCuadroTexto notesCell = new reutil.SeccionDocCuadroTexto(margin, margin + availableWidth, invoice.notes);
        notesCell.setFuente(new Font(formato.fontName, Font.PLAIN, 10));
        reutil.SeccionDocAgrupH totalsSection = new reutil.SeccionDocAgrupH(margin, formato.pageWidth - margin);
        // In full-width mode the totals table sits right of the notes box, and the notes box is
        // given at least the table's height so both columns end together.
        if (fullWidth) {
            reutil.SeccionDocTabla totalsCell = new reutil.SeccionDocTabla(margin + availableWidth + 5, formato.pageWidth - margin);
            totalsCell.setFonts(null, new Font(formato.fontName, Font.PLAIN, 10));
            reutil.TablaDoc totalsTable = new reutil.TablaDoc(totalsReport);
            totalsTable.calcPosis(margin + availableWidth + 5);
            totalsTable.incY = 13;
            totalsCell.setTabla(totalsTable);
            notesCell.setAltoMin(totalsCell.getAlto(0, 0, totalsCell.getNItems() - 1));
            totalsSection.agregarSeccion(notesCell);
            totalsSection.agregarSeccion(totalsCell);
        } else {
            totalsSection.agregarSeccion(notesCell);
        }
        blocks.add(totalsSection);
        if (DocumentTypes.isApprovable(invoice.documentType)) {
            reutil.SeccionDocTextoSimple textBlock2 = new reutil.SeccionDocTextoSimple(margin + 5, formato.pageWidth - margin - 5);
            textBlock2.setFuenteTexto(new Font(formato.fontName, Font.PLAIN, 10));
            textBlock2.agregarTexto(formato.postTotalsText);
            blocks.add(textBlock2);
            Vector signatures = new Vector();
            // A signature is added for approvable types when the format asks for one and sellerId
            // is not 1; SIGNATURE_LINE and SIGNATURE_FULL draw the line, SIGNATURE_TEXT and
            // SIGNATURE_FULL add the closing greeting.
            if (formato.signatureMode != 0 && invoice.sellerId != 1) {
                boolean sign = formato.signatureMode == FormatoImpresion.SIGNATURE_LINE ||
                        formato.signatureMode == FormatoImpresion.SIGNATURE_FULL;
                String greeting = "";
                if (formato.signatureMode == FormatoImpresion.SIGNATURE_TEXT ||
                        formato.signatureMode == FormatoImpresion.SIGNATURE_FULL) {
                    greeting = "Atentamente:";
                }
                Vector signatureLines = new Vector();
                signatureLines.add(salesperson.name);
                signatureLines.add("Ejecutivo de Cuentas");
                FirmaDoc signatureBlock = new FirmaDoc(greeting, sign, signatureLines);
                // Left-placed signatures start 5 points inside the margin; otherwise they start
                // 140 points before the right margin.
                if (formato.signatureLeft == 1) {
                    signatureBlock.setX(margin + 5);
                } else {
                    signatureBlock.setX(formato.pageWidth - margin - 140);
                }
                signatures.add(signatureBlock);
            }
            if (signatures.size() != 0) {
                reutil.SeccionDocFirmas container = new reutil.SeccionDocFirmas(margin + 5, formato.pageWidth - margin - 5);
                container.setFuente(new Font(formato.fontName, Font.PLAIN, 9));
                for (int signatureIndex = 0; signatureIndex < signatures.size(); signatureIndex++) {
                    container.agregarFirma((FirmaDoc) signatures.get(signatureIndex));
                }
                blocks.add(container);
            }
        }
        reutil.SeccionDocPiePagina footerBlock = new reutil.SeccionDocPiePagina(margin, formato.pageWidth - margin);
        footerBlock.setFuente(new Font(formato.fontName, Font.PLAIN, 9));
        // A custom footer replaces the standard footer text when enabled.
        if (formato.useCustomFooter == 1) {
            footerBlock.setTextoAlPie(formato.customFooter);
        } else {
            footerBlock.setTextoAlPie(formato.footer);
        }
        blocks.add(footerBlock);
    }

    /**
     * Builds the items table from the invoice's leading item lines, sizes and hides columns by
     * format and options, and appends it as one block.
     */
    private void buildItemsTable(Vector blocks) {
        reutil.SeccionDocTabla cell = new reutil.SeccionDocTabla(margin, formato.pageWidth - margin);
        cell.setElastica(!compact);
        cell.setFonts(new Font(formato.fontName, Font.BOLD, 10),
                new Font(formato.fontName, Font.PLAIN, formato.itemFontSize));
        reutil.Informe table = new reutil.Informe();
        for (int lineIndex = 0; lineIndex < invoice.getLines().size(); lineIndex++) {
            DocumentLine line = (DocumentLine) invoice.getLines().get(lineIndex);
            // item lines come first; adjustment lines are listed with the totals
            if (!Product2.isItem(line.lineType)) {
                // The loop stops at the first non-item line, so an item stored after an adjustment
                // line is not listed.
                break;
            }
            Vector row = new Vector();
            // The row number is the line's one-based position among all invoice lines.
            row.add("" + (invoice.getLines().indexOf(line) + 1));
            row.add(line.code);
            String quantity;
            // Values below 10 get a leading zero, e.g. 5 shows as "05".
            if (line.quantity.compareTo(new BigDecimal("10")) < 0) {
                quantity = "0" + Util.getCifraConPuntos(Util.round(line.quantity, reutil.Informe.N_DEC_MIN_VISTOS_CANT));
            } else {
                quantity = Util.getCifraConPuntos(Util.round(line.quantity, reutil.Informe.N_DEC_MIN_VISTOS_CANT));
            }
            row.add(quantity);
            // A zero width means no dimensions, so the line's own label fills the dimensions cell
            // and the M2 cell stays empty; both columns are removed further down anyway.
            if (line.width.compareTo(BigDecimal.ZERO) == 0) {
                row.add(line.dimensionLabel);
                row.add("");
            } else {
                String dimensions = Util.formatPlain(line.width) + " x " + Util.formatPlain(line.height);
                if (line.dimensionUnit == DocumentLine.UNIT_CM) {
                    dimensions += " cms";
                } else {
                    dimensions += " m";
                }
                String m2value = Util.getCifraConPuntos(Util.round(line.area, 0));
                if (Util.round(line.area, 0).compareTo(new BigDecimal(10)) < 0) {
                    m2value = "0" + m2value;
                }
                row.add(dimensions);
                row.add(m2value);
            }
            row.add(line.description);
            row.add(Util.formatPrice(line.unitPrice, invoice.currency, reutil.Informe.N_DEC_MIN_VISTOS_PREC));
            // A percentage discount takes precedence over an amount discount; each is printed with
            // a leading minus.
            if (line.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
                row.add("-" + Util.getCifraConPuntos(line.discountPercent, 2) + "%");
            } else if (line.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
                row.add("-" + Util.formatPrice(line.discountAmount, invoice.currency, reutil.Informe.N_DEC_MIN_VISTOS_PREC));
            } else {
                row.add("");
            }
            row.add(Util.getCifraConPuntos(Util.convert(line.amount, invoice.currency)));
            // The note index comes from the invoice's ordinal for this line and is one-based,
            // hence the - 1 when reading itemNotes.
            if (itemNotes.size() > 0 && line.lineType == 0 && line.locationId > 0) {
                int noteIndex = invoice.lineOrdinal(lineIndex + 1, 0, false);
                row.add(itemNotes.get(noteIndex - 1));
            } else {
                row.add("");
            }
            table.agregarFila(row);
        }
        table.setTitulosColumnas(new String[]{"No.", "Código", "Cantidad", "Dimensiones", "M2", "Descripción", "Precio U.", "desc", "Total", "Ubic"});
        table.setMultiLinea(1, true);
        table.setMultiLinea(5, true);
        table.setMultiLinea(9, true);
        // Base column widths follow the item font size (8, 9, or anything else), listed in the
        // same order as the titles above.
        if (formato.itemFontSize == 8) {
            table.setAnchosCol(new int[]{10, 24, 20, 31, 20, 1, 22, 16, 22, 16});
        } else if (formato.itemFontSize == 9) {
            table.setAnchosCol(new int[]{10, 27, 21, 34, 22, 1, 24, 16, 24, 17});
        } else {
            table.setAnchosCol(new int[]{10, 30, 22, 37, 24, 1, 25, 16, 25, 17});
        }
        // When any detail line has a discount, the discount column is widened to the unit-price
        // column's width.
        if (DocumentLine.hasDiscounts(invoice.getDetailLines())) {
            table.setAnchoCol(7, table.getPC(6).ancho);
        }
        table.setAlignsCol(new int[]{Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO,
                Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.CENTRO});
        if (formato.showLineNumbers == 0) {
            table.eliminarColumna("No.", true);
        }
        if (formato.showCodes == 0) {
            table.eliminarColumna("Código", true);
        }
        if (!invoice.hasLineDiscounts()) {
            table.eliminarColumna("desc", true);
        }
        if (itemNotes.size() == 0) {
            table.eliminarColumna("Ubic", true);
        }
        table.eliminarColumna("Dimensiones", true);
        table.eliminarColumna("M2", true);
        if (!fullWidth) {
            table.eliminarColumna("Precio U.", true);
            table.eliminarColumna("desc", true);
            table.eliminarColumna("Total", true);
        }
        Vector ignore = new Vector();
        ignore.add("Descripción");
        // The widths are stretched to the cell's full span, with Descripción passed in the list
        // given to expandirAnchosCol.
        table.expandirAnchosCol(ignore, cell.finX - cell.iniX);
        int descColumnIndex = table.getNCol("Descripción");
        table.getPC(descColumnIndex).multiLinea = (formato.wrapDescription == 1);
        if (compact) {
            table.getPC(descColumnIndex).abreviarMultiLinea = true;
        }
        reutil.TablaDoc tableBlock = new reutil.TablaDoc(table);
        tableBlock.calcPosis(cell.iniX);
        // Row spacing is the item font size plus 3, e.g. 12 for size 9, and 0 when the invoice has
        // no lines.
        tableBlock.incY = formato.itemFontSize + 3;
        if (invoice.getLines().size() == 0) {
            tableBlock.incY = 0;
        }
        cell.setTabla(tableBlock);
        blocks.add(cell);
    }

    /**
     * Draws one page from pageLayout: with a Graphics2D it draws directly in black, and with null
     * it draws through the text writer for text-mode output.
     */
    void paintPage(Graphics2D graphics2D, reutil.GraficoTexto writer, int pageIndex) {
        writer.g = graphics2D;
        if (graphics2D != null) {
            writer.setColor(Color.black);
            pageLayout.dibujar(graphics2D, topMargin, pageIndex);
        } else {
            writer.setGraphics(graphics2D);
            pageLayout.dibujar(writer, topMargin, pageIndex);
            if (graphics2D != null) {
                writer.go(graphics2D);
            }
        }
    }

    /**
     * Writes every laid-out page to a PDF of the format's size, or delegates to the ticket printer
     * in ticket mode; the caller handles any exception.
     */
    public void exportPdf(String filePath) throws Exception {
        if (ticketPrinter != null) {
            ticketPrinter.writePdf(filePath);
            return;
        }
        Document document = new Document(new Rectangle(formato.pageWidth, formato.pageHeight));
        FileOutputStream output = new FileOutputStream(filePath);
        try {
            PdfWriter writer = PdfWriter.getInstance(document, output);
            document.open();
            PdfContentByte content = writer.getDirectContent();
            // Each page is painted into its own template and placed at the origin, so pages match
            // the printed layout one to one.
            for (int pageIndex = 0; pageIndex < getPageCount(); pageIndex++) {
                if (pageIndex != 0) {
                    document.newPage();
                }
                PdfTemplate template = content.createTemplate(formato.pageWidth, formato.pageHeight);
                Graphics2D templateGraphics = template.createGraphics(formato.pageWidth, formato.pageHeight, new DefaultFontMapper());
                // These static fields are read by the section manager while drawing; links target
                // this content, and porteY gives the page height.
                reutil.ManejadorSeccionesDoc.pdfConLinks = content;
                reutil.ManejadorSeccionesDoc.porteY = formato.pageHeight;
                paintPage(templateGraphics, new reutil.GraficoTexto(printState), pageIndex);
                templateGraphics.dispose();
                content.addTemplate(template, 0.0F, 0.0F);
                reutil.ManejadorSeccionesDoc.pdfConLinks = null;
            }
        } finally {
            // Clearing the static link target here keeps a failed export from leaving it set for
            // the next draw.
            reutil.ManejadorSeccionesDoc.pdfConLinks = null;
            try {
                // The document is closed only if open, and the stream is closed in an inner
                // finally so it is released even when closing the document throws.
                if (document.isOpen()) {
                    document.close();
                }
            } finally {
                output.close();
            }
        }
    }
}
