/*
 * Turns a work order into a paginated printable document. loadWorkOrder fetches the vehicle,
 * brand, model, client, employee and commune or city through AppContext, then calls rebuildPages.
 * rebuildPages has buildDocument add sections in top-to-bottom order: title, client and header
 * block, notes, service and parts tables with subtotals, detail text with totals, signatures and
 * footer. ManejadorSeccionesDoc then splits those sections into pages. Settings must exist before
 * loadWorkOrder runs, and the layout that loadWorkOrder builds is what paintPage draws for the
 * embedded preview, the zoom dialog, print() and exportPdf.
 */
package facturacion.cliente;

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
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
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
import javax.swing.JViewport;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.ConfiguracionOrden;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.TaxLine2;
import facturacion.ent.Units;
import facturacion.ent.Vehicle;
import facturacion.ent.WorkOrder5;
import facturacion.ent.WorkOrderConfig;

import reutil.EtiqCont;
import reutil.Impresora;
import reutil.SeccionDocCuadroTexto;
import reutil.SeccionDocTabla;
import reutil.Comuna;
import reutil.SeccionDocFirmas;
import reutil.UtilFechas;
import reutil.SeccionDocPiePagina;
import reutil.Papel;
import reutil.ManejadorSeccionesDoc;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.SeccionDocAgrupH;
import reutil.FirmaDoc;
import reutil.TablaDoc;
import reutil.SeccionDocTextoSimple;
import reutil.SeccionDocTitulo;
import reutil.SeccionDocTotal;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as the Printable for both print paths in printWorkOrderTitled, so the print system calls
 * print() once per page index until it gets NO_SUCH_PAGE back.
 */
public class WorkOrderPrinter6 implements Printable {


    /**
     * Page size, fonts, offsets and on/off flags, where 1 means on, that drive every layout step.
     * They come from the passed ConfiguracionOrden, or from the catalog service in initialize.
     */
    public WorkOrderConfig settings;
    public ConfiguracionOrden configuracion;
    /**
     * Margins are in the same units as settings.pageWidth. leftMargin is applied on both left and
     * right, and topMargin bounds pagination at both top and bottom.
     */
    public int leftMargin = Units.toPoints(15);
    public int topMargin = Units.toPoints(15);
    /**
     * When true, the description column of the item tables is drawn bold.
     */
    public boolean highlight = false;

    private JDialog dialog;
    private JPanel panel;

    /**
     * Computed in initialize so the embedded preview keeps the page's aspect ratio inside the
     * panel's packed size.
     */
    int previewWidth;
    int previewHeight;
    WorkOrder5 workOrder;

    private Vehicle vehicle;
    private Client customer;
    /**
     * These start empty and are reset in loadWorkOrder, so the length checks in buildDocument
     * still work when a lookup is skipped.
     */
    private String manager="";
    private String comuna="";
    private String city="";
    private String brand;
    private String model;   //nombre del modelo
    private String purchaseOrder="";

    /**
     * Rebuilt on each rebuildPages call and read by paintPage. Until loadWorkOrder has run there
     * is nothing to draw.
     */
    public ManejadorSeccionesDoc layout;
    /**
     * Holds the per-page item counts from the layout. Its size is the page count, which is 0
     * before the first load.
     */
    private Vector pages = new Vector();
    private boolean showPrices = true;

    /**
     * Page index shown by the preview panels. loadWorkOrder resets it to 0.
     */
    int currentPage = 0;

    /**
     * Has no effect until the next rebuildPages, because only buildDocument reads showPrices.
     */
    public void setShowPrices(boolean visible) {
        showPrices = visible;
    }

    /**
     * Opens the zoom dialog at the default zoom, with -1 meaning no saved scroll position.
     */
    public void showPreview(boolean onScreen) {
        openPreview(onScreen, DocumentTypes.previewZoom, -1, -1);
    }

    //abrir preview en la vista de pagina indicada por viewX, viewY. En pixeles
    public void openPreview(boolean onScreen, int zoom, int viewX, int viewY) {
        // In evaluation mode the preview is refused before any dialog is built.
        if (UtilI.versionEvaluacion) {
            UtilI.showMessage((Window) dialog, "La versión de evaluación no imprime este documento.");
            return;
        }
        // The title shows 50 + (zoom-100)/2 percent, so zoom 100 reads 50% and zoom 200 reads
        // 100%. The new non-modal dialog is owned by the field dialog and shadows it in this
        // method.
        JDialog dialog = new JDialog(this.dialog, "Preview (zoom " + (50 + (zoom-100) / 2) + "%)", false);
        JScrollPane scroll = new JScrollPane();
        dialog.add(scroll);
        Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();

        // Width is the scaled page plus 35, capped at screen width minus 40. Height is the scaled
        // page plus 31, capped at screen height minus 85 but never below 540. Example: pageWidth
        // 612 at zoom 150 gives 918+35=953 on a wide enough screen.
        dialog.setSize(Math.min(screenDimension.width - 40, settings.pageWidth * zoom/100 + 35), Math.max(Math.min(screenDimension.height - 85, settings.pageHeight * zoom/100 + 31), 540));
        ZoomablePanel panel = new ZoomablePanel(this, dialog, false, onScreen, zoom);
        // The panel's preferred size is the whole scaled page, so the scroll pane can reach every
        // part of it.
        panel.setPreferredSize(new Dimension(settings.pageWidth * zoom/100, settings.pageHeight * zoom/100));
        scroll.setViewportView(panel);
        // Scroll step grows with zoom: 20 pixels at zoom 100 and 90 at zoom 200.
        scroll.getVerticalScrollBar().setUnitIncrement((zoom-100) * 70/100 + 20);

        UtilI.showWindow((Window) dialog);

        // The key listener is attached after the dialog is shown, so the panel receives key events
        // from the dialog.
        dialog.addKeyListener(panel);

        //por mientras si quiere mantener el scroll en la misma posicion
        if (viewX != -1 && viewY != -1) {
            // Scrolls so that the point zoom pixels past viewX/viewY sits at the viewport's far
            // edge, clamped at 0. Example: viewX 800, zoom 150, viewport 600 wide gives newX 350.
            JViewport viewPort = scroll.getViewport();
            int range = zoom;
            int newX = Math.max(0, viewX + range - viewPort.getWidth());
            int newY = Math.max(0, viewY + range - viewPort.getHeight());
            scroll.getViewport().setViewPosition(new Point(newX, newY));
            panel.viewX = viewX;
            panel.viewY = viewY;
        }
        else {
            // Without a saved position the panel starts at the page origin.
            panel.viewX = 0;
            panel.viewY = 0;
        }

        dialog.repaint();
    }

    public void setCurrentPage(int value) {
        currentPage = value;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pages.size();
    }

    /**
     * Lookups run in order inside one try. If one throws, the error is shown, fields set earlier
     * keep their new values, later ones keep their old ones, and rebuildPages still runs.
     */
    public void loadWorkOrder(WorkOrder5 workOrder) {
        this.workOrder = workOrder;
        currentPage = 0;

        try {
            vehicle = AppContext.CatalogService.getVehicle(AppContext.Session, workOrder.vehicleId);
            brand = AppContext.DataAccess.getBrandName(AppContext.Session, vehicle.brandId);
            model = AppContext.DataAccess.getModelName(AppContext.Session, vehicle.modelId);
            customer = AppContext.DataAccess.getClient(AppContext.Session, workOrder.clientId);



            //retrieve employee
            manager = "";
            // Only ids above 1 are looked up, so ids 0 and 1 leave manager empty. buildDocument
            // applies the same test to its Encargado row.
            if (workOrder.employeeId > 1) {
                manager = AppContext.DataAccess.getEmployeeName(AppContext.Session, workOrder.employeeId);
            }

            city="";
            comuna="";
            // The commune and its city are fetched only for a positive commune id, otherwise both
            // stay empty.
            if (customer.communeId > 0) {
                Comuna comunaInstance = AppContext.DataAccess.getComuna(AppContext.Session, customer.communeId);
                comuna = comunaInstance.nombre;
                city = AppContext.DataAccess.getCityName(AppContext.Session, comunaInstance.idCiudad);
            }
        }
        catch (Exception ex) {
            UtilI.showError(dialog, ex);
        }

        rebuildPages();
    }

    /**
     * Builds a new section list and lays it out in the band from topMargin to pageHeight -
     * topMargin, replacing the previous layout and page list.
     */
    public void rebuildPages() {

        Vector content = new Vector();
        buildDocument(content);

        //create pages
        layout = new ManejadorSeccionesDoc(content, topMargin, settings.pageHeight - topMargin);
        pages = layout.getNItemsPorPagina();

        //if necessary, restrict number of pages to something
        if (settings.maxPages > 0) {
            layout.setMaxPages(settings.maxPages);
        }

        // The panel is null when the printer was built without a host panel, and then only
        // dialogs, printing or PDF show the result.
        if (panel != null) {
            panel.repaint();
        }
    }


    /**
     * Uses the given configuration's workOrderConfig as is, without filling defaults.
     */
    public WorkOrderPrinter6(JDialog dialog, JPanel panel, ConfiguracionOrden config) {
        initialize(dialog, panel, config);
    }


    /**
     * Loads settings from the catalog service and fills defaults, as initialize does for a null
     * config.
     */
    public WorkOrderPrinter6(JDialog dialog, JPanel panel) {
        initialize(dialog, panel, null);
    }


    private void initialize(JDialog dialog, JPanel panel, ConfiguracionOrden config) {
        this.dialog = dialog;
        this.configuracion = config;

        // A passed config is trusted to be complete. Only the loaded settings go through
        // fillDefaults.
        if (config != null) {
            settings = config.workOrderConfig;
        }
        else {
            try {
                settings = AppContext.CatalogService.getWorkOrderConfig(AppContext.Session);
            }
            catch (Exception ex) {
                UtilI.showError(dialog, ex);
                // On a load failure construction stops here: settings stays null and no preview
                // panel is created.
                return;
            }

            //rellena config con valores nulos con defaults
            settings.fillDefaults();
        }


        // In evaluation mode this only warns, and construction continues.
        if (UtilI.versionEvaluacion) {
            UtilI.showMessage((Window) dialog, "La versión de evaluación no imprime este documento.");
        }

        //si no hay panel, sale
        if (panel == null) {
            return;
        }

        //crea el display area donde aparecerá el area de preview
        this.panel = new ZoomablePanel(this, dialog, true, false, DocumentTypes.previewZoom);
        // The preview panel is inserted first, at index 0, in the host panel. The field now refers
        // to it, not to the parameter.
        panel.add(this.panel,0);


        //check dimensions; calcula en que caso esta, si es mas alto o mas ancho se va con el lado mas angosto
        dialog.pack();
        int width = this.panel.getSize().width;
        int height = this.panel.getSize().height;
        int originalWidth = settings.pageWidth;
        int originalHeight = settings.pageHeight;

        // Compares the aspect ratios by cross-multiplying instead of dividing. Example: a 400x600
        // area and a 612x792 page give 367200 > 316800, so the width is bound: previewWidth 399
        // and previewHeight 792*399/612 = 516 with integer division.
        if (height * originalWidth > originalHeight * width) {
            //si el area es mas alta que la pagina, ocupa el ancho para calcular el alto
            previewWidth = width - 1;
            previewHeight = originalHeight * previewWidth / originalWidth;
        }
        else {
            //si no, calcula con el alto
            previewHeight = height - 1;
            previewWidth = originalWidth * previewHeight / originalHeight;
        }


        this.panel.setPreferredSize(new Dimension(previewWidth, previewHeight));

        // FlowLayout respects preferred sizes, so the preview keeps the computed dimensions.
        panel.setLayout(new FlowLayout());
        this.panel.repaint();
    }



    /**
     * Delegates with a null title.
     */
    public boolean printWorkOrder() {
        return printWorkOrderTitled((String) null);
    }

    /**
     * Returns false in evaluation mode or when printing throws, and true otherwise. Both branches
     * pass this object as the Printable, so pages come back through print().
     */
    public boolean printWorkOrderTitled(String title) {
        if (UtilI.versionEvaluacion) {
            UtilI.showMessage((Window) dialog, "La versión de evaluación no imprime este documento.");
            return false;
        }

        try {
            // Document types in directPrintTypes go to imprimeGT with the printer list and a Papel
            // of the configured size. Others go to imprime, with this dialog as parent.
            if (DocumentTypes.directPrintTypes.contains(workOrder.documentType)) {
                Vector tagValues = AppContext.DataAccess.getPrinters(AppContext.Session);


                Imprimidor.imprimeGT(
                    "Orden de Trabajo N°" + workOrder.number,
                    this,
                    tagValues,
                    new Impresora(),
                    new Papel(settings.pageWidth, settings.pageHeight, settings.landscape == 1),
                    DocumentTypes.getPrinterName(workOrder.documentType), true
                );
            }
            else {
                Imprimidor.imprime(
                    this.dialog,
                    "Orden de Trabajo N°" + workOrder.number,
                    this,
                    settings.pageWidth,
                    settings.pageHeight,
                    settings.landscape == 1,
                    DocumentTypes.getPrinterName(workOrder.documentType)
                );
            }
        }
        catch (Exception ex) {
            UtilI.showError(dialog, ex);
            return false;
        }

        return true;
    }







    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageNumber) throws PrinterException {
        // Page indexes start at 0, so with 2 pages index 2 returns NO_SUCH_PAGE and ends the job.
        if (pageNumber + 1 > getPageCount()) {
            return NO_SUCH_PAGE;
        }

        //establish dimensions
        Graphics2D graphics2D = (Graphics2D) graphics;
        int pageWidth = settings.pageWidth;
        int pageHeight = settings.pageHeight;

        // Forces the paper to the configured size with the imageable area covering all of it,
        // whatever format the printer supplied.
        Paper paper = new Paper();
        paper.setSize(pageWidth * 1.0, pageHeight * 1.0);
        paper.setImageableArea(0.0, 0.0, pageWidth * 1.0, pageHeight * 1.0);
        pageFormat.setPaper(paper);

        // The offset is applied before the clip, so the clip rectangle is in shifted coordinates
        // and follows the page.
        graphics2D.translate(settings.offsetX, settings.offsetY);
        graphics2D.setClip(0, 0, pageWidth, pageHeight);


        paintPage(graphics2D, pageNumber);

        //OK
        return PAGE_EXISTS;
    }


    /**
     * Sections are appended to content in the order they stack vertically, and the layout
     * paginates them in that order. It reads customer, vehicle, brand and model, so loadWorkOrder
     * must have filled them.
     */
    private void buildDocument(Vector content) {
        SeccionDocCuadroTexto cell;



        //crear titulo
        SeccionDocTitulo textBlock = new SeccionDocTitulo(leftMargin, settings.pageWidth - leftMargin);
        textBlock.setFuenteArriba(new Font(settings.fontName, Font.PLAIN, settings.fontSize));


        textBlock.setTexto(settings.title);
        textBlock.setIniTextoArriba(settings.titleX, settings.titleY);
        textBlock.agregarTexto(settings.subtitle);
        textBlock.setTextoCentrado(settings.titleCentered == 1);
        textBlock.setTextoConTitulo(settings.titleBold == 1);


        //WorkOrderLogo
        if ((DocumentTypes.workOrderLogo != null) && (settings.showLogo == 1)) {
            textBlock.setLogo(dialog, DocumentTypes.workOrderLogo, settings.logoX, settings.logoY);
        }

        textBlock.setBorder(settings.showBorder == 1);

        content.add(textBlock);



        //create client block
        SeccionDocAgrupH clientSection = new SeccionDocAgrupH(leftMargin, settings.pageWidth - leftMargin);
        // Two columns of label and value, with the value column allowed to wrap.
        Informe clientData = new Informe();
        clientData.inicializarColumnas(2);
        clientData.setMultiLinea(1, true);

        clientData.agregarComoFila(new Object[] {"Cliente", customer.name});
        clientData.agregarComoFila(new Object[] {"RUT", customer.rut});

        // In address mode 0 with both address and comuna non-empty, one row shows "address,
        // comuna". Otherwise the address stands alone, and a separate Comuna row appears only in
        // mode 1. Example: mode 0 with an empty comuna gives the address row only.
        if ((settings.addressMode == 0) && ((workOrder.destinatario.address.length() != 0) && ((comuna.length() != 0))))  {
            clientData.agregarComoFila(new Object[] {"Dirección", workOrder.destinatario.address + ", " + comuna});
        }
        else {
            clientData.agregarComoFila(new Object[] {"Dirección", workOrder.destinatario.address});

            if (settings.addressMode == 1) {
                clientData.agregarComoFila(new Object[] {"Comuna", comuna});
            }
        }

        if (settings.showCity == 1) {
            clientData.agregarComoFila(new Object[] {"Ciudad", city});
        }

        // Each optional contact row needs its flag set to 1 and a non-empty tested field.
        if ((settings.showPhone == 1) && (customer.phone.length() != 0)) {
            clientData.agregarComoFila(new Object[] {"Fono", customer.phone});
        }

        if ((settings.showPhone2 == 1) && (customer.phone2.length() != 0)) {
            clientData.agregarComoFila(new Object[] {"Fono 2", customer.phone2});
        }

        if ((settings.showFax == 1) && (workOrder.destinatario.fax.length() != 0)) {
            clientData.agregarComoFila(new Object[] {"Fax", customer.fax});
        }

        if ((settings.showMobile == 1) && (workOrder.destinatario.mobile.length() != 0)) {
            clientData.agregarComoFila(new Object[] {"Celular", customer.mobile});
        }

        // E-mail has no setting and appears whenever it is non-empty.
        if (customer.email.length() > 0) {
            clientData.agregarComoFila(new Object [] {"E-mail", customer.email});
        }

        // Places the split 44% of the way from leftMargin to the right margin. Example: leftMargin
        // 40, pageWidth 612 gives (1760+32032)/100 = 337. The client table ends at 334 and the
        // header starts at 340, leaving a 6-unit gap.
        int columnWidth = (leftMargin * 44 + (settings.pageWidth - leftMargin) * 56) / 100;
        TablaDoc clientTableBlock = new TablaDoc(clientData);
        clientTableBlock.setPosis(Util.splitColumns(clientSection.iniX, columnWidth - 3, new int[] {27, 73}));
        clientTableBlock.setFuenteDetalles(new Font(settings.fontName, Font.PLAIN, 10));
        clientTableBlock.incY = 13;
        // Cells are addressed as (row, column), so both cells of the first row (Cliente) are bold.
        clientTableBlock.agregarCeldaEnNegrita(0, 0);
        clientTableBlock.agregarCeldaEnNegrita(0, 1);

        //la celda que lo va a contener
        SeccionDocTabla cell2 = new SeccionDocTabla(leftMargin, columnWidth);
        cell2.setFonts((Font) null, new Font(settings.fontName, Font.PLAIN, 10));


        //no hay titulo entonces establece la tabla inmediatamente
        cell2.setTabla(clientTableBlock);
        clientSection.agregarSeccion(cell2);




        //create header block
        Informe headerData = new Informe();
        headerData.inicializarColumnas(2);
        headerData.setMultiLinea(1, true);

        // An order numbered 0 prints just "N° ", with no number.
        String workOrderNumber = Util.getCifraConPuntos(workOrder.number);
        if (workOrder.number == 0) workOrderNumber="";

        headerData.agregarComoFila(new Object[] {"Orden de Trabajo", "N° " + workOrderNumber});
        headerData.agregarComoFila(new Object [] {"Fecha Emisión", UtilFechas.getFechaEnPal(workOrder.fechaEmision)});
        // The quotation row appears only for a non-empty quotation.
        if (workOrder.quotation.length() != 0) {
            headerData.agregarComoFila(new Object [] {"Cotización", workOrder.quotation});
        }

        if (purchaseOrder.length() > 0) {
            headerData.agregarComoFila(new Object [] {"Orden de Compra", workOrder.purchaseOrder});
        }
	
        headerData.agregarComoFila(new Object [] {"Marca", brand});
        headerData.agregarComoFila(new Object [] {"Modelo", model});
        headerData.agregarComoFila(new Object [] {"Año", "" + vehicle.year});
        headerData.agregarComoFila(new Object [] {"Chasis", vehicle.chassis});
        headerData.agregarComoFila(new Object [] {"Motor", vehicle.engine});
        headerData.agregarComoFila(new Object [] {"Kilometraje", workOrder.mileage});
        headerData.agregarComoFila(new Object [] {"Patente", vehicle.plate});

	//employee/encargado
	if (workOrder.employeeId > 1) {
		headerData.agregarComoFila(new Object[] {"Encargado", manager});
	}
	
        //muestra el tipo de moneda del documento
        String currency = "Pesos chilenos";
        if (workOrder.currency == Util.MONEDA_UF) {
            currency = "UF";
        }
        else if (workOrder.currency == Util.MONEDA_USD) {
            currency = "USD";
        }
        else if (workOrder.currency == Util.MONEDA_EUR) {
            currency = "EURO";
        }


        // Remembers the index of the Moneda row so it can be bolded. It stays -1 when no such row
        // was added.
        int currencyRow = -1;

        if (workOrder.currency != Util.MONEDA_PESOS) {
            headerData.agregarComoFila(new Object [] {"Moneda", currency});
            currencyRow = headerData.size() - 1;
        }

        TablaDoc headerTableBlock = new TablaDoc(headerData);
        headerTableBlock.setPosis(Util.splitColumns(columnWidth + 3, clientSection.finX, new int [] {49, 51}));
        headerTableBlock.setFuenteDetalles(new Font(settings.fontName, Font.PLAIN, 10));
        headerTableBlock.incY = 13;
        headerTableBlock.agregarCeldaEnNegrita(0, 0);
        headerTableBlock.agregarCeldaEnNegrita(0, 1);
        // Both cells of the first two rows, the order number and the issue date, are bold.
        headerTableBlock.agregarCeldaEnNegrita(1, 0);
        headerTableBlock.agregarCeldaEnNegrita(1, 1);

        if (currencyRow != -1) {
            headerTableBlock.agregarFilaEnNegrita(currencyRow);
        }

        SeccionDocTabla header = new SeccionDocTabla(columnWidth + 3, settings.pageWidth - leftMargin);
        header.setFonts((Font) null, new Font(settings.fontName, Font.PLAIN, 10));

        header.setTabla(headerTableBlock);
        clientSection.agregarSeccion(header);

        content.add(clientSection);


        // The header note is indented 5 units inside each margin.
        SeccionDocTextoSimple textBlock2 = new SeccionDocTextoSimple(leftMargin + 5, settings.pageWidth - leftMargin - 5);
        textBlock2.setFuenteTexto(new Font(settings.fontName, Font.PLAIN, 10));
        textBlock2.agregarTexto(settings.headerNote);
        content.add(textBlock2);




        //columnas agregar al body
        addSections(content);





        //create comments block
        SeccionDocTextoSimple textBlock3 = new SeccionDocTextoSimple(leftMargin + 5, settings.pageWidth - leftMargin - 5);
        textBlock3.setFuenteTexto(new Font(settings.fontName, Font.PLAIN, 10));
        textBlock3.agregarTexto(settings.comments + "////");
        content.add(textBlock3);




        //create total block
        Informe totalsData = new Informe();
        // Both columns are right-aligned so amounts line up. The label column may wrap.
        totalsData.inicializarColumnas(2);
        totalsData.setMultiLinea(0, true);
        totalsData.setAlignsCol(new int[] {Util.DERECHA, Util.DERECHA});

        // With adjustments, a SubTotal row comes first, followed by each non-item line in reverse
        // list order.
        if (workOrder.totals.hasAdjustments()) {
            totalsData.agregarComoFila(new Object[] {"SubTotal " + Util.getSMoneda(workOrder.currency), Util.getCifraConPuntos(Util.convert(workOrder.getSubtotal(), workOrder.currency))});

            Vector items = workOrder.getLines();


            for (int index = items.size() - 1; index >= 0; index--) {
                DocumentLine item = (DocumentLine) items.get(index);

                if (!WorkOrder5.isItem(item.lineType)){
                    String title = item.description;

                    // The neto or exento tag is added only when the order mixes taxed and exempt
                    // lines. Tax code 0 counts as neto.
                    if ( workOrder.hasTaxedLines() && workOrder.hasExemptLines() ) {
                        title += (item.taxType.code == 0 ) ? " (neto)" :  " (exento)";
                    }

                    title+=" " + Util.getSMoneda(workOrder.currency);

                    // lineType 1 prints as a positive amount. Every other non-item type prints
                    // with a leading minus sign.
                    if (item.lineType == 1) {
                        totalsData.agregarComoFila(new Object[] {title, Util.getCifraConPuntos(Util.convert(item.total, workOrder.currency))});
                    }
                    else {
                        totalsData.agregarComoFila(new Object[] {title, "-" + Util.getCifraConPuntos(Util.convert(item.total, workOrder.currency))});
                    }
                }
            }
        }

        // compareTo ignores scale, so 0.00 also counts as zero and suppresses the EXENTO row.
        if (workOrder.totals.exempt.compareTo(BigDecimal.ZERO) != 0) {
            totalsData.agregarComoFila(new Object[] {"EXENTO " + Util.getSMoneda(workOrder.currency), Util.getCifraConPuntos(Util.convert(workOrder.totals.exempt, workOrder.currency))});
        }

        totalsData.agregarComoFila(new Object[] {"NETO " + Util.getSMoneda(workOrder.currency), Util.getCifraConPuntos(Util.convert(workOrder.totals.net, workOrder.currency))});
        // Rate with 0 decimals, so 19 gives "19% IVA " followed by the currency symbol.
        String ivaDescription = Util.getCifraConPuntos(workOrder.totals.taxRate, 0) + "% IVA " + Util.getSMoneda(workOrder.currency);

        totalsData.agregarComoFila(new Object[] {ivaDescription, Util.getCifraConPuntos(Util.convert(workOrder.totals.vat, workOrder.currency))});


	//impuestos opcionales 
        Vector taxLines = TaxLine2.compute(workOrder.currency, workOrder.getLines(), workOrder.taxIncluded, workOrder.totals.taxRate);

        // One row per optional tax computed from the lines, placed between IVA and TOTAL.
        for (int index = 0; index < taxLines.size(); index++) {
            TaxLine2 taxLine = (TaxLine2) taxLines.get(index);
            totalsData.agregarComoFila(new Object[] {taxLine.name + " " + Util.getSMoneda(workOrder.currency), Util.getCifraConPuntos(Util.convert(taxLine.amount, workOrder.currency))});
        }


	totalsData.agregarComoFila(new Object[] {"TOTAL " + Util.getSMoneda(workOrder.currency), Util.getCifraConPuntos(Util.convert(workOrder.totals.total, workOrder.currency))});

        // Measures every label in bold 11 to find the widest. The label column gets that width
        // plus 12.
        int totalsFirstColumnWidth = 0;
        for (int row = 0; row < totalsData.size(); row++) {
            int width = UtilI.textWidth("" + totalsData.get(row, 0), new Font(settings.fontName, Font.BOLD, 11));
            if (width > totalsFirstColumnWidth) {
                totalsFirstColumnWidth = width;
            }
        }

        totalsData.setAnchoCol(0, totalsFirstColumnWidth + 12);
        totalsData.setAnchoCol(1, settings.scale(26));

        // The detail text gets whatever remains after the two totals columns and a 5-unit gap.
        // Example: pageWidth 612, leftMargin 40, widest label 80 gives 612-80-80-12 = 440, minus
        // scale(26) and 5.
        int itemTextWidth = settings.pageWidth - 2 * leftMargin - (totalsFirstColumnWidth + 12);
        itemTextWidth = itemTextWidth - settings.scale(26)-5;

        //si no se debe imprimir los valores de los items y totales, se le da todo el lugar disponible al detalle en si
        if (showPrices == false) {
                itemTextWidth = settings.pageWidth - 2*leftMargin;
        }



        cell = new SeccionDocCuadroTexto(leftMargin, leftMargin + itemTextWidth, workOrder.detailText);
        cell.setFuente(new Font(settings.fontName, Font.PLAIN, 10));

        SeccionDocAgrupH itemSection = new SeccionDocAgrupH(leftMargin, settings.pageWidth - leftMargin - 0);

        // The totals table appears only with prices shown and at least one detail item. Without it
        // the text box keeps its reduced width unless showPrices is false.
        if (showPrices && workOrder.detailItems.size() > 0) {
            SeccionDocTabla newCell = new SeccionDocTabla(leftMargin + itemTextWidth + 5, settings.pageWidth - leftMargin);
            newCell.setFonts((Font) null,
                new Font(settings.fontName, Font.PLAIN, 11));

            TablaDoc tableBlock = new TablaDoc(totalsData);
            // The totals start 5 units to the right of the detail text box.
            tableBlock.calcPosis(leftMargin + itemTextWidth + 5);
            tableBlock.incY = 13;
            for (int row = 0; row < totalsData.size(); row++) {
                // Only the amount column is bold, on every row.
                tableBlock.agregarCeldaEnNegrita(row, 1);
            }
            newCell.setTabla(tableBlock);

            // Sets the text box's minimum height to the height of all totals rows, so it is at
            // least as tall as the table beside it.
            cell.setAltoMin(newCell.getAlto(0, 0, newCell.getNItems() - 1));
            itemSection.agregarSeccion(cell);
            itemSection.agregarSeccion(newCell);
        }
        else {
            itemSection.agregarSeccion(cell);
        }

        content.add(itemSection);




        //create ending comments block
        SeccionDocTextoSimple textBlock5 = new SeccionDocTextoSimple(leftMargin + 5, settings.pageWidth - leftMargin - 5);
        textBlock5.setFuenteTexto(new Font(settings.fontName, Font.PLAIN, 10));
        textBlock5.agregarTexto(settings.comments);
        content.add(textBlock5);



        //create signature lines
        Vector blocks = new Vector();
        // Signature blocks sit side by side, 137 units apart, so the third one starts at
        // leftMargin + 274. Empty label or content strings are left out of each block's lines.
        for (int index = 0; index < settings.signatures.size(); index++) {
            EtiqCont annotation = (EtiqCont) settings.signatures.get(index);

            Vector lines = new Vector();
            if (annotation.etiqueta.length() != 0) {
                lines.add(annotation.etiqueta);
            }
            if (annotation.contenido.length() != 0) {
                lines.add(annotation.contenido);
            }

            FirmaDoc block = new FirmaDoc("", true, lines);
            block.setX(leftMargin + index * 137);
            blocks.add(block);
        }

        // The signature container is added only when at least one signature is configured.
        if (blocks.size() != 0) {
            SeccionDocFirmas container = new SeccionDocFirmas(leftMargin, settings.pageWidth - leftMargin);
            container.setFuente(new Font(settings.fontName, Font.PLAIN, 9));
            for (Iterator i = blocks.iterator(); i.hasNext(); ) {
                container.agregarFirma((FirmaDoc) i.next());
            }
            content.add(container);
        }




        //create footer lines
        SeccionDocPiePagina footer = new SeccionDocPiePagina(leftMargin, settings.pageWidth - leftMargin);

        footer.setFuente(new Font(settings.fontName, Font.PLAIN, 9));

        // The custom footer is used only when useCustomFooter is 1, otherwise the default one.
        if (settings.useCustomFooter == 1) {
            footer.setTextoAlPie(settings.customFooter);
        }
        else {
            footer.setTextoAlPie(settings.defaultFooter);
        }

        content.add(footer);
    }

    /**
     * Adds the services table before the parts table, each only when the order has lines of that
     * kind.
     */
    private void addSections(Vector content)
    {
        if (workOrder.hasServices()) {
            addItemTable(content, true, false);
        }

        if (workOrder.hasParts()) {
            addItemTable(content, false, true);
        }
    }

    /**
     * Adds a heading, an item table and, when prices are shown, a subtotal row. The flags pick the
     * line filter, the heading text and the total.
     */
    private void addItemTable(Vector content, boolean forServices, boolean forReplacements) {
        SeccionDocTextoSimple textBlock = new SeccionDocTextoSimple(leftMargin, settings.pageWidth - leftMargin);
        textBlock.setFuenteTexto(new Font(settings.fontName, Font.BOLD, 11));
        if (forServices) {
            textBlock.agregarTexto("Servicios:");
        }
        else {
            if (forReplacements) {
                textBlock.agregarTexto("Repuestos e Insumos:");
            }
            else {
                textBlock.agregarTexto("Insumos:");
            }
        }
        textBlock.pegadaASiguiente = true;
        content.add(textBlock);


        SeccionDocTabla cell = new SeccionDocTabla(leftMargin, settings.pageWidth - leftMargin);
        cell.setFonts(new Font(settings.fontName, Font.BOLD, 10), new Font(settings.fontName, Font.PLAIN, settings.itemFontSize));

        Informe data = new Informe();


        for (int index = 0; index < workOrder.getLines().size(); index++) {
            DocumentLine item = (DocumentLine) workOrder.getLines().get(index);

            // Services keep lines with a lineType other than 0 or no productId. Replacements keep
            // lines with a productId and a lineType other than 4, since && binds tighter than ||.
            // With neither flag every line is kept.
            if (!(forServices ? item.lineType != 0 || item.productId <= 0 : !forReplacements || item.lineType != 4 && item.productId != 0)) {
                continue;
            }

            // The first non-item line that passes the filter ends the loop, so lines after it are
            // never listed.
            if (!WorkOrder5.isItem(item.lineType)) {
                break;
            }

            Vector row = new Vector();
            // The row number is the position in the full line list, not among the shown rows, so
            // numbers can skip, such as 1 and 3.
            row.add("" + (index + 1));
            row.add(item.code);
            row.add(item.supplierCode);
            row.add(item.description);

            //agrega un cero antes de imprimir la cantidad
            String cero="";
            // Quantities below 10, including negative ones, get a leading zero, so 5 shows as
            // "05".
            if (item.quantity.compareTo(new BigDecimal("10"))<0) {
                //agrega un cero para mantener las alineaciones
                cero = "0";
            }

            row.add(cero + Util.getCifraConPuntos(Util.round(item.quantity, Informe.N_DEC_MIN_VISTOS_CANT)));
            // With zero width the unit goes in the Dimensiones slot and M2 stays empty. Otherwise
            // the slot shows "width x length" in cms or m, and the area is rounded to whole units
            // and zero-padded below 10.
            if (item.width.compareTo(BigDecimal.ZERO) == 0) {
                row.add(item.unit);
                row.add("");
            }
            else {
                String dimensions = Util.getCifraConPuntos(Util.quitarCeros(item.width)) + " x " + Util.getCifraConPuntos(Util.quitarCeros(item.length));
                if (item.dimensionUnit == DocumentLine.UNIT_CM) {
                    dimensions = dimensions + " cms";
                }
                else {
                    dimensions = dimensions + " m";
                }

                String m2Text = "" + Util.getCifraConPuntos(Util.round(item.area, 0));

                //agrega un cero antes de las cantidades menores a 10
                if (Util.round(item.area, 0).compareTo(new BigDecimal(10))<0)
                    m2Text = "0" + m2Text;

                row.add(dimensions);

                row.add(m2Text);
            }
            // Each row holds ten values, in the order of the column titles set below.
            row.add(Util.formatPrice(item.unitPrice, workOrder.currency, Informe.N_DEC_MIN_VISTOS_PREC));

            // A percentage discount takes precedence over an amount discount. With neither, the
            // cell is empty.
            if (item.discountPercent.compareTo(BigDecimal.ZERO) != 0) {
                row.add("-" + Util.getCifraConPuntos(item.discountPercent, 2) + "%");
            }
            else {
                if (item.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
                    row.add("-" + Util.formatPrice(item.discountAmount, workOrder.currency, Informe.N_DEC_MIN_VISTOS_PREC));
                }
                else {
                    row.add("");
                }
            }
            row.add(Util.getCifraConPuntos(Util.convert(item.total, workOrder.currency)));
            data.agregarFila(row);
        }



        //CABECERA
        data.setTitulosColumnas(new String[] {"No.", "Código", "Cód Prov", "Descripción", "Cantidad", "Dimensiones", "M2", "Precio U.", "desc", "Total"});
        data.setMultiLinea(3, true);
        if (settings.itemFontSize == 8) {
            // Widths follow the item font size 8, 9 or anything else. Descripción gets 1 here and
            // is widened later.
            data.setAnchosCol(new int[] {10, 24,24, 1, 20, 31, 20, 23, 16, 22});
        }
        else {
            if (settings.itemFontSize == 9) {
                data.setAnchosCol(new int[] {10, 27, 27, 1, 21, 34, 22, 24, 16, 24});
            }
            else {
                data.setAnchosCol(new int[] {10, 30, 30, 1, 22, 37, 24, 25, 16, 25});
            }
        }




        if (DocumentLine.hasDiscounts(workOrder.getProductLines())) {
            //para que salga alineado con precio U.
            data.setAnchoCol(8, data.getPC(7).ancho );
        }


        //ALINEACION
        data.setAlignsCol(new int[] {Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.IZQUIERDA, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.DERECHA, Util.DERECHA, Util.DERECHA});


        boolean condition = workOrder.hasDiscounts();

        if (condition == false) {
                // Código, Cód Prov, Dimensiones and M2 are removed in every case. The desc column
                // goes when the order has no discounts, and No. goes when showItemNumber is 0.
                data.eliminarColumna("desc", true);
        }

        data.eliminarColumna("Código", true);
        data.eliminarColumna("Cód Prov", true);

        //columna items
        if (settings.showItemNumber == 0) {
                data.eliminarColumna("No.", true);
        }

        data.eliminarColumna("Dimensiones", true);
        data.eliminarColumna("M2", true);

        // The Cantidad column is hidden when every quantity reads as one of the four forms of 1,
        // or when the table has no rows. Service tables never show Precio U.
        if (forServices) {
            //oculta la cantidad si todas son 1
            boolean hideQuantity = true;
            int quantityColumn = data.getNCol("Cantidad");
            for (int row = 0; row < data.size(); row++) {
                String quantity = "" + data.get(row, quantityColumn);
                if (!quantity.equals("01.-") && !quantity.equals("1.-") && !quantity.equals("01") && !quantity.equals("1")) {
                    hideQuantity = false;
                    break;
                }
            }
            if (hideQuantity) {
		        data.eliminarColumna("Cantidad", true);
            }

            data.eliminarColumna("Precio U.", true);
        }

        //ocultando columnas precio y total
        if (showPrices==false) {
            data.eliminarColumna("Precio U.", true);
            data.eliminarColumna("desc", true);
            data.eliminarColumna("Total", true);
        }



        //SELECCIONA COLUMNAS VISIBLES
        Vector condicion2 = new Vector();
        condicion2.add("Descripción");
        // Passes the cell's full span, with Descripción as the single column named for expansion.
        data.expandirAnchosCol(condicion2, cell.finX - cell.iniX);


        int columnIndex = data.getNCol("Descripción");
        // Wrapping of descriptions follows wrapDescription == 1.
        data.getPC(columnIndex).multiLinea = settings.wrapDescription == 1;

        if (highlight ) {
            data.getPC(columnIndex).negrita = true;
        }


        TablaDoc tableBlock = new TablaDoc(data);
        tableBlock.calcPosis(cell.iniX);

        // SELECCION DE FUENTE....
        tableBlock.incY = settings.itemFontSize + 3;

        // This checks all lines of the order, not just the rows kept by the filter.
        if (workOrder.getLines().size() == 0) {
            tableBlock.incY = 0;
        }
        cell.setTabla(tableBlock);
        content.add(cell);

        if (showPrices) {
            SeccionDocTotal totalRow = new SeccionDocTotal(leftMargin, settings.pageWidth - leftMargin);
            // Services use the services total and replacements use the parts total. Both flags
            // false selects the Insumos label.
            if (forServices) {
        	totalRow.setTexto("SubTotal Servicios $");
        	totalRow.total = workOrder.getServicesTotal();
            }
            else {
                if (forReplacements) {
            	totalRow.setTexto("SubTotal Repuestos $");
            	totalRow.total = workOrder.getPartsTotal();
                }
                else {
            	totalRow.setTexto("SubTotal Insumos $");
            	totalRow.total = workOrder.getServicesTotal();
                }
            }
            totalRow.setFuenteTexto(new Font(settings.fontName, Font.BOLD, 10));
            content.add(totalRow);
        }
    }

    /**
     * The single drawing routine shared by the preview, print() and exportPdf. It draws page index
     * of the current layout from topMargin.
     */
    final void paintPage(Graphics2D graphics2d, int index) {
        graphics2d.setColor(Color.black);
        layout.dibujar(graphics2d, topMargin, index);
    }

    /**
     * Writes every page to an iText document of the configured size, drawing each page through a
     * PdfTemplate graphics context and placing the template at the origin.
     */
    public void exportPdf(String docFile) throws Exception {
        com.lowagie.text.Document document = new com.lowagie.text.Document(new com.lowagie.text.Rectangle(settings.pageWidth, settings.pageHeight));
        com.lowagie.text.pdf.PdfWriter pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(docFile));

        document.open();
        PdfContentByte content = pdfWriter.getDirectContent();

        // todas las paginas
        for (int i = 0; i < getPageCount(); i++) {
            // The document opens on an empty first page, so newPage is called only before the
            // second and later pages.
            if (i != 0) {
                document.newPage();
            }

            PdfTemplate template = content.createTemplate(settings.pageWidth, settings.pageHeight);
            Graphics2D graphics2D = template.createGraphics(settings.pageWidth, settings.pageHeight, new DefaultFontMapper());

            // These static layout fields are set for the duration of this page's drawing, and
            // pdfConLinks is reset to null once the page is placed.
            ManejadorSeccionesDoc.pdfConLinks = content;
            ManejadorSeccionesDoc.porteY = settings.pageHeight;

            paintPage(graphics2D, i);

            // The graphics context is disposed before addTemplate so the drawing is finished in
            // the template.
            graphics2D.dispose();
            content.addTemplate(template, 0, 0);

            ManejadorSeccionesDoc.pdfConLinks = null;
        }

        document.close();
    }
}
