/*
 * Builds a printable quote document and sends it to a printer, an on-screen preview or a PDF file.
 * The constructor loads the print settings. loadQuote then fetches the seller, the carrier and the
 * replacement-shipping text, decodes product images into thumbnails, and calls layoutPages.
 * layoutPages has buildPageSections fill an ordered list of sections: header, customer and offer
 * tables, title, product tables, totals beside observations, notes, signatures, footer and
 * optional detail pages. It then hands that list to a ManejadorSeccionesDoc, which splits it into
 * pages. print, paintPage and exportPdf all draw through that shared paginator, so a quote must be
 * loaded and laid out before anything is drawn.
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
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.ItemGroup;
import facturacion.ent.PrintConfig2;
import facturacion.ent.Product2;
import facturacion.ent.Quote;
import facturacion.ent.QuoteGroup;
import facturacion.ent.TaxLine2;
import facturacion.ent.Units;
import reutil.SeccionDocTextoRico;
import reutil.SeccionDocCuadroTexto;
import reutil.SeccionDocTabla;
import reutil.SeccionDocFirmas;
import reutil.UtilFechas;
import reutil.Archivo;
import reutil.SeccionDocPiePagina;
import reutil.SeccionDocImg;
import reutil.ManejadorSeccionesDoc;
import reutil.TextoRico;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.SeccionDocAgrupH;
import reutil.SeccionDocSaltoPagina;
import reutil.FirmaDoc;
import reutil.TablaDoc;
import reutil.SeccionDocTextoSimple;
import reutil.SeccionDocTitulo;
import reutil.Util;
import reutil.UtilI;

/**
 * The print system calls print once per page index until it returns NO_SUCH_PAGE; the page list it
 * checks against is the one computed by the latest layoutPages call.
 */
public class QuotePrinter implements Printable
{

    public PrintConfig2 settings; //formato de configuracion de impresion
    
    /**
     * The same value serves as the right margin, because every section ends at settings.pageWidth
     * - leftMargin.
     */
    public int leftMargin = Units.toPixels(15); //margen izquierdo y derecho
    /**
     * Passed to the paginator both as the upper limit and, through pageHeight - topMargin, as the
     * lower limit, so top and bottom margins are equal.
     */
    public int topMargin =  Units.toPixels(15);  //margen superior e inferior
    /**
     * When true, detail pages and inline image cells are left out, tables are not stretched,
     * descriptions always wrap, and empty section titles print as "Sin título".
     */
    public boolean draft = false; //tiro sin fichas tecnicas ni graficos
    
    /**
     * Owner window for error and evaluation messages; assigned in setupPreviewPanel even when no
     * preview panel is given.
     */
    private JDialog dialog;
    /**
     * Holds the PageNavigatorPanel created in setupPreviewPanel, or stays null when the caller
     * passed no panel; layoutPages repaints it only when it is non-null.
     */
    private JPanel previewPanel;
    
    /**
     * Computed in setupPreviewPanel so the embedded preview keeps the page's width-to-height
     * ratio.
     */
    int previewWidth; //dimensiones del panel que muestra el preview
    int previewHeight;
    
    Quote quote;
    private Employee seller;
    /**
     * Starts empty on each loadQuote; an empty value keeps the "Liquidador" row out of the offer
     * table.
     */
    private String carrier;
    /**
     * Address text for replacement shipping; empty means the "Envío Repuestos" row is omitted.
     */
    private String replacementShipping;
    
    /**
     * Recreated on every layoutPages call; paintPage draws through it, so drawing before the first
     * layout has no paginator to use.
     */
    public ManejadorSeccionesDoc paginator; //contiene el objeto que genera paginas
    /**
     * Its size is the page count; it starts empty, so print reports NO_SUCH_PAGE for every index
     * until a quote is laid out.
     */
    private Vector pages = new Vector(); //páginas generadas por el paginador
    int pageIndex = 0;
    
    /**
     * Filled from the catalog service in loadQuote; each entry is either an Archivo holding
     * encoded image bytes or null for a product without an image.
     */
    private Vector productImages; //imagenes completas
    
    //imagenes pequeñas. hay un registro por producto, <null> en los que no tienen imagen
    private Vector thumbnails;
    
    boolean printBlocked = false;
    

    /**
     * Opens a non-modal dialog whose scroll pane holds a PageNavigatorPanel at full page size;
     * multiPage is passed through to the panel.
     */
    public void showPreview(boolean multiPage)
    {
        // In the evaluation build, preview, print and the constructor all show this same message,
        // and this method returns before creating the dialog.
        if (UtilI.versionEvaluacion)
            { UtilI.showMessage((Window) dialog, "La versión de evaluación no imprime cotizaciones."); return; }
        
        JDialog previewDialog = new JDialog(dialog, "Preview impresión.", false);
        JScrollPane jsp;
        previewDialog.add(jsp = new JScrollPane());
        // The dialog is the page size plus 31 pixels, capped at 798 by 540; a 612 by 792 page
        // gives a 643 by 540 dialog, and the scroll pane covers the rest of the height.
        previewDialog.setSize(Math.min(settings.pageWidth + 31, 798), Math.min(settings.pageHeight + 31, 540));
        PageNavigatorPanel pnp = new PageNavigatorPanel(this, previewDialog, false, multiPage);
        pnp.setPreferredSize(new Dimension(settings.pageWidth, settings.pageHeight));
        jsp.setViewportView(pnp);
        jsp.getVerticalScrollBar().setUnitIncrement(20);//define cuantos pixeles se avanza al mover la barra de desplazamiento
        UtilI.showWindow((Window) previewDialog);
        previewDialog.repaint();
    }
    
    /**
     * Zero until layoutPages has run; exportPdf loops up to this value.
     */
    public int getPageCount()
        { return pages.size(); }
    
    
    //carga una cotizacion y luego invoca layoutPages()
    public void loadQuote(Quote quote)
    {
        
        // Stored first because the lookups below and buildPageSections read its ids and fields.
        this.quote = quote;

        //obtiene nombre de carrier y método de envío de repuestos    
        replacementShipping = "";
        // Both texts are reset on every call, so a previous quote's carrier or shipping text
        // cannot carry over into this one.
        carrier = "";
        // Any lookup failure shows the error and returns before layoutPages, so the page list from
        // the previous load stays in place.
        try
        {
            // The seller is fetched whatever its id; buildPageSections only reads its name when
            // sellerId is greater than 1.
            seller = AppContext.DataAccess.getEmployee(AppContext.Session, quote.sellerId);
            // An id of 0 means the quote has no carrier, so no lookup is made.
            if (quote.carrierId != 0) 
                carrier = AppContext.DataAccess.getCarrierName(AppContext.Session, quote.carrierId);
            if (quote.replacementShippingId != 0) 
                replacementShipping = AppContext.DataAccess.getShippingAddressText(AppContext.Session, quote.replacementShippingId);
        }
        catch(Exception e) {  UtilI.showError(dialog, e); return; }
        
        //cargo los thumbnails de las imagenes
        if (quote.includeImages == 1) //cargar imagenes de productos?
        {
            // Thumbnails are rebuilt only when the quote includes images; every later read of them
            // is guarded by the same includeImages == 1 test.
            thumbnails = new Vector();
            // The order of these ids fixes the thumbnail positions that addProductSections and
            // addDetailPages later index by product position.
            Vector ids = quote.getProductIds(); //lista de ids de productos
            BufferedImage thumb, orig;
            try
            {
                // The returned vector is read position by position against ids, so the service's
                // order is what lines thumbnails up with products.
                productImages = AppContext.CatalogService.getProductImages(AppContext.Session, ids);
                
                // Exactly one entry is kept per product, with null for products without an image,
                // so thumbnail positions line up with product positions. If reading fails, the
                // error is shown, the entries already read remain and the rest are null.
                for (int p = 0; p < productImages.size(); p++)
                {
                    if (productImages.get(p) == null) //este producto no tiene imagen
                        { thumbnails.add(null);  continue; } 
                    
                    // Decodes the stored bytes with ImageIO before scaling.
                    orig = ImageIO.read(new ByteArrayInputStream(((Archivo)productImages.get(p)).datos));
                    // Scaled by Util.getImagenEscalada within bounds of 100 by 100.
                    thumb = Util.getImagenEscalada(orig, 100, 100);
                    thumbnails.add(thumb);
                }
            }
            catch (Exception e)
            {
                UtilI.showError(dialog, e);
                // Pads with nulls up to the number of ids; for example, with 5 ids and a failure
                // on the third image, 2 thumbnails stay and 3 nulls are added.
                while (thumbnails.size() < ids.size()) //un registro por producto
                    thumbnails.add(null);
            }
        }
        
        // The page index returns to the start, and the pages are rebuilt for the new quote.
        pageIndex = 0;
        layoutPages();
    }
    
    
    //genera un arreglo de páginas
    public void layoutPages()
    {
        // The order in which sections are added is the order in which they are printed.
        Vector sections = new Vector();
        buildPageSections(sections);
        // The paginator fits sections between y = topMargin and y = pageHeight - topMargin; with a
        // top margin of 50 and a page height of 1000, content spans y 50 to 950.
        paginator = new ManejadorSeccionesDoc(sections, topMargin, settings.pageHeight - topMargin);
        pages = paginator.getNItemsPorPagina();
        // verticalAlign is copied from Units in the constructor; the alignment is only pushed to
        // the paginator when it equals 1.
        if (settings.verticalAlign == 1) //alinear verticalmente las lineas en la página
            paginator.setAlineacion(settings.verticalAlign);
        if (previewPanel != null)
            previewPanel.repaint();
    }
    
    
    /**
     * Relies on loadQuote having set quote and seller, and on the thumbnails it built; every flag
     * read from settings counts as on when it equals 1.
     */
    private void buildPageSections(Vector sections)
    {
        Informe rd, rd2;
        
        //linea superior. datos de la empresa a la izquierda y datos del documento  a la derecha
        SeccionDocTitulo header = new SeccionDocTitulo(leftMargin, settings.pageWidth - leftMargin);
        // Font for the header's top text, taken from the configured font name and size.
        header.setFuenteArriba(new Font(settings.fontName, Font.PLAIN, settings.fontSize));
        header.setTexto(settings.headerText);
        header.setIniTextoArriba(settings.firstLineX, settings.firstLineY);  //posición de la primera línea
        header.setTextoConTitulo(settings.firstLineTitle == 1); //primera línea en negrita
        header.setBorder(settings.headerBorder == 1);
        header.setTextoCentrado(settings.centerLines == 1);
        // The logo is drawn only when one is loaded and enabled, bounded by logoMaxWidth and
        // logoMaxHeight, which the constructor takes from Units.
        if (DocumentTypes.logo != null && settings.printLogo == 1) //logo
        {
            header.setLogo(dialog, DocumentTypes.logo, settings.logoMaxWidth, settings.logoMaxHeight);
        }


        header.setLogoALaDerecha(settings.logoRight == 1); //logo a la derecha?
        sections.add(header);
        
        
        //fila con datos tributarios del cliente a la izquierda y datos de la oferta a la derecha
        SeccionDocAgrupH section = new SeccionDocAgrupH(leftMargin, settings.pageWidth - leftMargin); //crear seccion
        // This counter is reused later as the loop index when measuring the totals labels.
        int i = 0;
        
        //primera fila. datos del cliente
        rd = new Informe();
        // The two columns hold label and value; only the value column wraps, so long addresses
        // grow downward.
        rd.inicializarColumnas(2);
        rd.setMultiLinea(1, true);
        // Name and RUT are always rows 0 and 1, which lets row index 0 act as "not added" for the
        // attention and reference rows below.
        rd.agregarComoFila(new Object[]{"Cliente", quote.customer.name});
        rd.agregarComoFila(new Object[]{"RUT", quote.customer.rut});
        // Each optional row needs its setting switched on and a non-empty value; department needs
        // only a non-empty value.
        if (settings.showAddress == 1 && quote.customer.street.length() != 0) //imprime calle y número
            rd.agregarComoFila(new Object[]{"Dirección", quote.customer.street});
        if (settings.showCommune == 1 && quote.customer.commune.length() != 0) //imprime comuna
            rd.agregarComoFila(new Object[]{"Comuna", quote.customer.commune});
        if (settings.showCity == 1 && quote.customer.city.length() != 0) //imprime ciudad
            rd.agregarComoFila(new Object[]{"Ciudad", quote.customer.city});
        if ( quote.customer.department.length() != 0) //departamento. el dato se imprime siempre
            rd.agregarComoFila(new Object[]{"Departamento", quote.customer.department});
        if (settings.showPhone == 1 && quote.customer.phone.length() != 0) //fono
            rd.agregarComoFila(new Object[]{"Fono", quote.customer.phone});
        if (settings.showFax == 1 && quote.customer.fax.length() != 0)
            rd.agregarComoFila(new Object[]{"Fax", quote.customer.fax});
        // Row indices of the attention and reference rows, remembered so both of their cells can
        // be bolded; they can never be 0 or 1 when set.
        int attentionRow = 0, referenceRow = 0; //filas de atención y referencia
        if (quote.customer.attention.length() != 0)
            { rd.agregarComoFila(new Object[]{"Atención", quote.customer.attention}); attentionRow = rd.size() - 1; }
        if (quote.customer.contactEmail.length() != 0) //e-mail contacto
            rd.agregarComoFila(new Object[]{"E-mail Contacto", quote.customer.contactEmail});
        if (quote.customer.contactPhone.length() != 0) //fono contacto
            rd.agregarComoFila(new Object[]{"Fono Contacto", quote.customer.contactPhone});
        if (quote.reference.length() != 0)
                { rd.agregarComoFila(new Object[]{"Referencia", quote.reference}); referenceRow = rd.size() - 1; }
        
        
        // w is the x position 55% of the way across the content area: with pageWidth 600 and
        // leftMargin 50, (45*50 + 55*550)/100 = 325, which is 50 + 0.55*500.
        int w = 45 * (leftMargin + 0) + 55 * (settings.pageWidth - leftMargin); 
        w /= 100;
        
        TablaDoc tb = new TablaDoc(rd);
        // The customer table runs from the section start to w - 3 and the offer table starts at w
        // + 3, leaving a 6-pixel gap; the columns split by weights 28 and 72.
        tb.setPosis(Util.splitColumns(section.iniX, w - 3, new int[]{28, 72})); //ancho
        tb.setFuenteDetalles(new Font(settings.fontName, Font.PLAIN, 10));
        tb.estiloRayas = 13;
        // Row 0, the customer name, is bold in both columns.
        tb.agregarCeldaEnNegrita(0, 0);
        tb.agregarCeldaEnNegrita(0, 1);
        if (attentionRow != 0)
            { tb.agregarCeldaEnNegrita(attentionRow, 0); tb.agregarCeldaEnNegrita(attentionRow, 1); }
        if (referenceRow != 0) 
            { tb.agregarCeldaEnNegrita(referenceRow, 0); tb.agregarCeldaEnNegrita(referenceRow, 1); }
        
        // The customer cell spans leftMargin to w inside the horizontal group, beside the offer
        // cell added next.
        SeccionDocTabla customerCell = new SeccionDocTabla(leftMargin, w);
        customerCell.setFonts(null, new Font(settings.fontName, Font.PLAIN, 10));
        customerCell.setTabla(tb);
        section.agregarSeccion(customerCell);
        
        
        //segunda fila. número, fechas y condiciones de la oferta
        rd2 = new Informe();
        // The second table has label and value columns; values are right-aligned and may wrap.
        rd2.inicializarColumnas(2);
        rd2.setMultiLinea(1, true);   
        rd2.setAlignCol(1, Util.DERECHA);
        // Number 0 still adds the "Oferta Técnica" row with an empty value, so row 0 is always
        // this row and the bold cells set below always land on it.
        if (quote.number != 0)
        {
            String v;
            if (settings.numberWithYear == 1) //numero/año
            {
                // Two-digit year: number 45 issued in 2007 gives "45/07", and issued in 2015 gives
                // "45/15".
                int y = quote.issueDate.año % 100;
                if (y < 10) //para que haga 07 en vez de 7
                    v = quote.number + "/0" + y;
                else
                    v = quote.number + "/" + y;
            }
            else
                v = "N° " + quote.number;
            rd2.agregarComoFila(new Object[]{"Oferta Técnica", v});
        }
        else
            rd2.agregarComoFila(new Object[]{"Oferta Técnica", ""});

        // The revision row appears only once the quote has at least one revision.
        if (quote.revisions > 0) 
            rd2.agregarComoFila(new Object[]{"N° Revisión", quote.revision});
        rd2.agregarComoFila(new Object[]{"Fecha Emisión", UtilFechas.getFechaEnPal(quote.issueDate)});

        // Validity is shown either as the day difference between due and issue dates, for example
        // "30 días", or as the due date in words.
        if (settings.showValidityDays == 1) //indicar dias de validez para oferta
        {
            String v = UtilFechas.getDiasDif(quote.dueDate, quote.issueDate) + " días";
            rd2.agregarComoFila(new Object[]{"Validez de Oferta", v});
        }
        else //indicar fecha 
        {
            String v = UtilFechas.getFechaEnPal(quote.dueDate);
            rd2.agregarComoFila(new Object[]{"Fecha Vencimiento", v});
        }
        if (quote.paymentTerms.length() != 0) //condiciones de pago
            rd2.agregarComoFila(new Object[]{"Condición de Pago", quote.paymentTerms});

        // An explicit delivery date wins over the immediate-delivery flag; when neither is set, no
        // delivery-date row is added.
        if (quote.deliveryDate != null)
            rd2.agregarComoFila(new Object[]{"Fecha de Entrega", UtilFechas.getFechaEnPal(quote.deliveryDate)});
        else if (quote.immediateDelivery == 1) //entrega inmediata
            rd2.agregarComoFila(new Object[]{"Fecha de Entrega", "Inmediata"});
        if (quote.deliveryTerms.length() != 0) //condiciones de entrega
            rd2.agregarComoFila(new Object[]{"Condición Entrega", quote.deliveryTerms});
        if (quote.deliveryPlace.length() != 0)
            rd2.agregarComoFila(new Object[]{"Lugar Entrega", quote.deliveryPlace});
        if (quote.deliveryDays > 0) //tiempo de entrega
            rd2.agregarComoFila(new Object[]{"Tiempo de Entrega", quote.deliveryDays + " días"});

        if (quote.productCondition.length() != 0)
            rd2.agregarComoFila(new Object[]{"Estado Productos", quote.productCondition});
        if (replacementShipping.length() != 0) //envio de repuestos
            rd2.agregarComoFila(new Object[]{"Envío Repuestos", replacementShipping});
        if (carrier.length() != 0) //carrier
            rd2.agregarComoFila(new Object[]{"Liquidador", carrier});
        if (quote.claimNumber.length() != 0) //siniestro
            rd2.agregarComoFila(new Object[]{"Siniestro N°", ""  + quote.claimNumber});

        if (quote.isoCode.length() != 0) //código ISO
            rd2.agregarComoFila(new Object[]{"Código ISO", quote.isoCode});
        // With no signature mode the seller is listed here; with any signature mode the seller
        // goes in the signature block instead, so a seller with id above 1 appears in exactly one
        // place.
        if (settings.signatureMode == 0 && quote.sellerId > 1) //sin firma: el vendedor se muestra en la tabla
            rd2.agregarComoFila(new Object[]{"Vendedor", seller.name});
        
        TablaDoc tb1 = new TablaDoc(rd2);
        // The offer table spans from w + 3 to the section end, split by weights 49 and 51.
        tb1.setPosis(Util.splitColumns(w + 3, section.finX, new int[]{49, 51})); //ancho
        tb1.setFuenteDetalles(new Font(settings.fontName, Font.PLAIN, 10));
        tb1.estiloRayas = 13;
        tb1.agregarCeldaEnNegrita(0, 0);
        tb1.agregarCeldaEnNegrita(0, 1);
        // The seller row is the last one added, so rd2.size() - 1 is its index and its label is
        // bolded.
        if (settings.signatureMode == 0 && quote.sellerId > 1)
            tb1.agregarCeldaEnNegrita(rd2.size() - 1, 0);
        
        
        // The offer cell spans from w + 3 to the right margin.
        SeccionDocTabla offerCell = new SeccionDocTabla(w + 3, settings.pageWidth - leftMargin);
        offerCell.setFonts(null, new Font(settings.fontName, Font.PLAIN, 10));
        offerCell.setTabla(tb1);
        section.agregarSeccion(offerCell);
        
        sections.add(section);
        
        
        
        //Título
        SeccionDocTextoSimple tb2 = new SeccionDocTextoSimple(leftMargin + 5, settings.pageWidth - leftMargin - 5);
        // The configured title text is inset 5 pixels on each side.
        tb2.setFuenteTexto(new Font(settings.fontName, Font.PLAIN, 10)); 
        tb2.agregarTexto(settings.titleText);
        sections.add(tb2);
        
        // Product group tables go between the title and the totals.
        addProductSections(sections);
        
        //fila total
        rd = new Informe();
        // In the totals table both columns are right-aligned, and the label column may wrap.
        rd.inicializarColumnas(2);
        rd.setMultiLinea(0, true);   
        rd.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA});
        if (quote.totals.hasAdjustments())
            rd.agregarComoFila(new Object[]{"SubTotal $", Util.getCifraConPuntos(quote.getSubtotal())});
       // Adjustments are read from the first table of section 0, which addProductSections never
       // prints as a section.
       if (quote.totals.hasAdjustments())
       {
            Vector lines = ((ItemGroup)((QuoteGroup)quote.sections.get(0)).tables.get(0)).lines;
            DocumentLine dl;
            // Walks from the last line to the first, so adjustment rows appear in the reverse of
            // their stored order.
            for (int p = lines.size() - 1; p >= 0; p--)
            {
                dl = (DocumentLine)lines.get(p);
                // Product lines are skipped, so only adjustment lines produce rows here.
                if (Product2.isProduct(dl.lineType)) //item normal
                    continue;
                String title = dl.description;
                // The net or exempt suffix is only needed when the quote mixes taxed and exempt
                // lines.
                if (quote.hasExemptLines() && quote.hasTaxedLines()) //hay lineas exentas y afectas
                {
                    if (dl.taxClass.code == 0) //0: afecto. 1: exento
                        title += " (neto)";
                    else
                        title += " (exento)";
                }
                title += " $";
                // lineType 1 is printed as a positive amount; any other non-product line gets a
                // leading minus sign on its total.
                if (dl.lineType == 1) //ajuste positivo
                    rd.agregarComoFila(new Object[]{title, Util.getCifraConPuntos(dl.total)});
                else //ajuste negativo
                    rd.agregarComoFila(new Object[]{title, "-" + Util.getCifraConPuntos(dl.total)});
            }
        }
        // The exempt row appears only for a non-zero exempt total.
        if (quote.totals.exempt.compareTo(BigDecimal.ZERO) != 0) //exento
            rd.agregarComoFila(new Object[]{"Exento $", Util.getCifraConPuntos(quote.totals.exempt)});
        rd.agregarComoFila(new Object[]{"Neto $", Util.getCifraConPuntos(quote.totals.net)});
        // The rate is shown with no decimals, so 19 gives "19% IVA $".
        String tit = Util.getCifraConPuntos(quote.totals.taxRate, 0) + "% IVA $";
        rd.agregarComoFila(new Object[]{tit, Util.getCifraConPuntos(quote.totals.vat)});
        
        //impuestos adicionales
        Vector taxLines = TaxLine2.compute(quote.currency, QuoteGroup.allLines(quote.sections), quote.taxIncluded, quote.totals.taxRate);
        TaxLine2 tl;
        for (int t = 0; t < taxLines.size(); t++)
        {
            tl = (TaxLine2)taxLines.get(t);
            rd.agregarComoFila(new Object[]{tl.name + " $", Util.getCifraConPuntos(tl.amount)});
        }
        
        rd.agregarComoFila(new Object[]{"Total $", Util.getCifraConPuntos(quote.totals.total)});
        
        //calcular ancho de columna de titulos
        int maxWidth = 0, p; //máximo ancho de columna de etiquetas de cada fila
        // Measures every label in the plain size-10 font to find the widest, which sets the label
        // column's width.
        for (i = 0; i < rd.size(); i++)
        {
            p = UtilI.textWidth("" + rd.get(i, 0), new Font(settings.fontName, Font.PLAIN, 10));
            if (p > maxWidth)
                maxWidth = p;
        }

        rd.setAnchoCol(0, maxWidth + 12); //dejo 12 pixeles de margen antes de la columna de valores
        // The value column has a fixed width of 26 units converted to pixels.
        rd.setAnchoCol(1, PrintConfig2.toPixels(26));
        
        // extraSpace is the content width minus the totals table and a 5-pixel gap: with pageWidth
        // 600, leftMargin 50, a label column of 100 and a value column of 100, it is 500 - 100 -
        // 100 - 5 = 295.
        int extraSpace = (settings.pageWidth - 2 * leftMargin - (maxWidth + 12)) - PrintConfig2.toPixels(26) - 5; //los 5 corresponden al margen derecho. el total es extraSpace + 5  
        
        // The totals table is therefore pushed against the right margin; in the example above it
        // runs from x 350 to 550.
        SeccionDocTabla totalsCell = new SeccionDocTabla(leftMargin + extraSpace + 5, settings.pageWidth - leftMargin);
        totalsCell.setFonts(null, new Font(settings.fontName, Font.PLAIN, 10));
        TablaDoc tbt = new TablaDoc(rd);
        // Column positions are laid out from the table's own left edge.
        tbt.calcPosis(leftMargin + extraSpace + 5);
        tbt.estiloRayas = 13;
        totalsCell.setTabla(tbt);
        
        // Observations fill the space left of the totals, from leftMargin to leftMargin +
        // extraSpace, which is 50 to 345 in the example above.
        SeccionDocCuadroTexto observationsCell = new SeccionDocCuadroTexto(leftMargin, leftMargin + extraSpace, quote.observations);
        observationsCell.setFuente(new Font(settings.fontName, Font.PLAIN, 10));
        // The observation box gets at least the height of all totals items, so both boxes line up;
        // this needs totalsCell's table to be set first.
        observationsCell.setAltoMin(totalsCell.getAlto(0, 0, totalsCell.getNItems() - 1)); //establece la altura. debe estar despues que totalsCell haya sido construido
        observationsCell.setBorder(quote.observationsBorder == 1); //indica si se imprime el borde en torno a la celda
        
        
        // Observations and totals share one horizontal group so they print side by side.
        SeccionDocAgrupH section4 = new SeccionDocAgrupH(leftMargin, settings.pageWidth - leftMargin); //crear seccion
        section4.agregarSeccion(observationsCell);
        section4.agregarSeccion(totalsCell);
        sections.add(section4);
        
        //notas
        SeccionDocTextoSimple tb3 = new SeccionDocTextoSimple(leftMargin + 5, settings.pageWidth - leftMargin - 5);
        // The notes text from settings is inset 5 pixels on each side, like the title.
        tb3.setFuenteTexto(new Font(settings.fontName, Font.PLAIN, 10));
        tb3.agregarTexto(settings.notesText);
        sections.add(tb3);
        
        // Collects zero, one or two signature blocks, which are then printed side by side in one
        // section.
        Vector signVec = new Vector();
        
        FirmaDoc s;
        // The seller signature appears only with a non-zero signature mode and a real seller id
        // above 1, the mirror of the table-row condition.
        if (settings.signatureMode != 0  &&  quote.sellerId > 1) //firma del vendedor
        {
            // A signature line is drawn for the LINE and FULL modes; the "Atentamente:" greeting
            // is added for the GREETING and FULL modes.
            boolean sign = settings.signatureMode == PrintConfig2.SIGNATURE_LINE  ||  settings.signatureMode == PrintConfig2.SIGNATURE_FULL;
            String title = "";
            if (settings.signatureMode == PrintConfig2.SIGNATURE_GREETING  ||  settings.signatureMode == PrintConfig2.SIGNATURE_FULL)
                title = "Atentamente:";
            Vector sellerLines = new Vector();
            sellerLines.add(seller.name);
            sellerLines.add("Ejecutivo de Cuentas");
            s = new FirmaDoc(title, sign, sellerLines);
            // Layout 1 puts the seller on the left and the customer acceptance on the right; any
            // other value swaps them; a right-hand block starts 140 pixels before the right
            // margin.
            if (settings.signatureLayout == 1) //firma del vendedor a la izquierda
            {
                s.setX(leftMargin + 5);
            }
            else //alinear derecha
                s.setX(settings.pageWidth - leftMargin - 140);
            
            signVec.add(s);
        }
        
        
        // The acceptance block always has a signature line plus "Nombre:" and "RUT:" lines to fill
        // in.
        if (settings.showCustomerAcceptance == 1) 
        {
            Vector v = new Vector();
            v.add("Nombre:");
            v.add("RUT:");
            s = new FirmaDoc("Aceptación del Cliente:", true, v);
            if (settings.signatureLayout == 1) //aceptación del cliente a la derecha
                s.setX(settings.pageWidth - leftMargin - 140);
            else //alinear izquierda
               s.setX(leftMargin + 5);
            signVec.add(s);
        }
        // The signature section is added only when at least one block exists.
        if (signVec.size() != 0)
        {
            SeccionDocFirmas container2 = new SeccionDocFirmas(leftMargin + 5, settings.pageWidth - leftMargin - 5);
            container2.setFuente(new Font(settings.fontName, Font.PLAIN, 9));
            for (FirmaDoc block : (Vector<FirmaDoc>) signVec) //adjunto firmas en la misma celda
                container2.agregarFirma(block);
            sections.add(container2);
        }
        
       //texto bajo la aceptación del cliente
       if (settings.showCustomerAcceptance == 1 && settings.acceptanceText.length() != 0)
            {
                // The small size-8 acceptance text follows the signatures and only appears when
                // acceptance is shown and the text is non-empty.
                SeccionDocTextoSimple tbExtra = new SeccionDocTextoSimple(leftMargin + 5, settings.pageWidth - leftMargin - 5);
                tbExtra.setFuenteTexto(new Font(settings.fontName, Font.PLAIN, 8));
                tbExtra.agregarTexto(settings.acceptanceText);
                sections.add(tbExtra);
            }
        
        // The footer starts with the company info line, then either the single configured footer
        // line or the configured footer items.
        SeccionDocPiePagina footer = new SeccionDocPiePagina(leftMargin, settings.pageWidth - leftMargin);
        footer.setFuente(new Font(settings.fontName, Font.PLAIN, 9));
        footer.addLine(DocumentTypes.companyInfo);
        
        //dirección en una linea o texto de pie configurado
        if (settings.footerSingleLine == 1) 
            footer.setTextoAlPie(settings.footerLine);
        else
            footer.setItems(settings.footerItems);
        // The footer is added as the last section before any detail pages.
        sections.add(footer);
        
        // With detailPages set to 1, images and extra text go on separate pages; with 0 they are
        // drawn inline in the product tables by addProductSections.
        if (quote.includeImages == 1   &&  settings.detailPages == 1  &&  !draft) //incluye detalle de los productos
            addDetailPages(quote, sections);
    }
    
    
    
    
    
    //agrega las páginas (ítems) despues de las ofertas técnicas
    private void addDetailPages(Quote quote, Vector sections)
    { 
        //cuantos productos tienen imagen o información adicional?
        int detailQt = 0;
        // Counts product lines that have a thumbnail or a comment, stopping at the first
        // non-product line; thumbnail index n is taken to match line position n.
        if (quote.includeImages == 1   &&  !draft)
            for (int n = 0; n < quote.getLines().size(); n++)
            {
                DocumentLine dl = (DocumentLine)quote.getLines().get(n);
                if (!Product2.isProduct(dl.lineType))
                    break;
                if (thumbnails.get(n) != null  ||  dl.comment.length() != 0) //la imagen puede ser null, pero puede tener información adicional
                    detailQt++;
            }
        
        // Nothing to detail means no page break and no title are added.
        if (detailQt == 0)
            return;
        
        // The detail section starts on a fresh page.
        SeccionDocSaltoPagina sep = new SeccionDocSaltoPagina(leftMargin, settings.pageWidth - leftMargin);
        sections.add(sep);
        
        Informe rd;
        SeccionDocTextoSimple tb = new SeccionDocTextoSimple(leftMargin, settings.pageWidth - leftMargin);
        // Singular or plural title, depending on how many products will be detailed.
        if (detailQt == 1)
            tb.setTitulo("MÁS DETALLE DEL PRODUCTO");
        else
            tb.setTitulo("MÁS DETALLE DE LOS PRODUCTOS");
        tb.setFuenteTitulo(new Font(settings.fontName, Font.BOLD, 12)); 
        tb.setEstiloTitulo(true, Util.CENTRO); //alinear centro
        sections.add(tb);
        
        // Same walk as the count: it stops at the first non-product line.
        for (int n = 0; n <  quote.getLines().size(); n++)
        {
            
            DocumentLine dl = (DocumentLine)quote.getLines().get(n);
            if (!Product2.isProduct(dl.lineType))
                break;
            // Skips lines whose lineType is not 0 and lines with neither a thumbnail nor a
            // comment.
            if (dl.lineType != 0 || (thumbnails.get(n) == null  &&  dl.comment.length() == 0)) //la imagen puede ser null, pero puede tener información adicional
                continue;
            SeccionDocTabla cell = new SeccionDocTabla(leftMargin, settings.pageWidth - leftMargin);
            cell.setFonts(new Font(settings.fontName, Font.BOLD, 8), new Font(settings.fontName, Font.PLAIN, 8));

            rd = new Informe();
            rd.inicializarColumnas(2);
            // Item number is the line position plus one, so the first line prints as 1.
            rd.agregarComoFila(new Object[]{"Nro. Ítem", "" + (n + 1)});
            rd.agregarComoFila(new Object[]{"Código", dl.code});


            // The text cell starts after the image column (37 units plus 5 pixels) and another
            // 5-pixel gap, and ends 2 pixels inside the right margin.
            SeccionDocTextoRico bl = new SeccionDocTextoRico(leftMargin + Util.toPixels(37) + 5 + 5, settings.pageWidth - leftMargin - 2);
            Vector paragraphs = new Vector();
            TextoRico pr = new TextoRico();
            pr.tipoLetra = settings.fontName;
            pr.porteLetra = 9;
            pr.texto = dl.description;
            // The description is bold, and "//" is appended only when a comment or datasheet
            // follows, giving a blank row between them.
            if (dl.comment.length() != 0  ||  dl.datasheetUrl.length() != 0) //hay más informacion antes de la fila en blanco
                pr.texto += "//"; //marcador de fila en blanco
            pr.negrita = 1;
            paragraphs.add(pr);
            
            // The comment paragraph is not bold and gets its own trailing marker only when a
            // datasheet link follows it.
            if (dl.comment.length() != 0)
            {
                TextoRico extra = pr.clon();
                extra.negrita = 0;
                extra.texto = dl.comment;
                if (dl.datasheetUrl.length() != 0) //hay más informacion antes de la fila en blanco
                    extra.texto += "//";
                paragraphs.add(extra);
            }
            // The datasheet adds a plain "ficha técnica en:" paragraph, then an underlined
            // paragraph whose text and url are both the datasheet address.
            if (dl.datasheetUrl.length() != 0) //ficha técnica
            {
                TextoRico extra = pr.clon();
                extra.negrita = 0;
                extra.texto = "//ficha técnica en://";
                paragraphs.add(extra);

                TextoRico link = pr.clon();
                link.texto = dl.datasheetUrl;
                link.subrayado = 1;
                link.url = dl.datasheetUrl;
               paragraphs.add(link);
            }
            bl.setTextos(paragraphs);
            bl.margenAbajo = 2;


            // Products without a thumbnail get an empty string in the image column, so the text
            // column keeps the same position.
            if (thumbnails.get(n) != null)
            {
                SeccionDocImg ic = new SeccionDocImg(leftMargin, leftMargin + Util.toPixels(37) + 5);
                ic.agregarImagen((BufferedImage)thumbnails.get(n));
                rd.agregarComoFila(new Object[]{ic, bl});
            }
            else
                rd.agregarComoFila(new Object[]{"", bl}); //celda en blanco
            rd.setAlignsCol(new int[]{Util.IZQUIERDA, Util.IZQUIERDA});
            // The image column is 37 units plus 5 pixels wide; the text column takes the rest of
            // the content width.
            rd.setAnchosCol(new int[]{Util.toPixels(37) + 5, settings.pageWidth - 2 * leftMargin - (Util.toPixels(37) + 5)});
            rd.setMultiLinea(1, true); 

            TablaDoc tb1 = new TablaDoc(rd);
            tb1.setFuenteTitulo(new Font(settings.fontName, Font.BOLD, 8));
            tb1.setFuenteDetalles(new Font(settings.fontName, Font.PLAIN, 8));
            tb1.estiloRayas = 13;
            // Labels in rows 0 and 1 ("Nro. Ítem", "Código") are bold.
            tb1.calcPosis(leftMargin);
            tb1.agregarCeldaEnNegrita(0, 0);
            tb1.agregarCeldaEnNegrita(1, 0);
            
            cell.setTabla(tb1);
            sections.add(cell);
        }
    }
    
    
    
    

    /**
     * For each printed section, adds a bold title, then one table per item group; inline image
     * cells are first built at placeholder widths and moved into the description column once the
     * table's column positions are known.
     */
    private void addProductSections(Vector sections)
    {
        Informe rd;
        SeccionDocTabla cell;
        // A global line counter across all tables of all printed sections, starting at -1 so the
        // first line reads thumbnail 0.
        int dIndex = -1;
        
        // Section 0 holds the adjustment lines used by the totals, so the loop starts at 1.
        for (int s = 1; s < quote.sections.size(); s++) //el indice 0 no se imprime como sección
        {
            QuoteGroup section_ = (QuoteGroup)quote.sections.get(s);
            SeccionDocTextoSimple tb1 = new SeccionDocTextoSimple(leftMargin, settings.pageWidth - leftMargin);
            tb1.setFuenteTexto(new Font(settings.fontName, Font.BOLD, 10)); 
            // Drafts show "Sin título" for untitled sections; final output prints the title as
            // stored, even when empty.
            if (draft && section_.title.length() == 0)
                tb1.agregarTexto("Sin título");
            else
                tb1.agregarTexto(section_.title);
            tb1.setFuenteTexto(new Font(settings.fontName, Font.BOLD | Font.ITALIC, 10)); //itálica 
            sections.add(tb1);
            
            for (int t = 0; t < section_.tables.size(); t++)
            {
                Vector imageCells = new Vector();
                Vector paragraphLayouts = new Vector();
                Vector prodCells = new Vector();
                cell = new SeccionDocTabla(leftMargin, settings.pageWidth - leftMargin);
                // Draft output does not stretch the table down the page.
                cell.setElastica(!draft); //imprime títulos y textos de tablas?
                cell.setFonts(new Font(settings.fontName, Font.BOLD, 10), new Font(settings.fontName, Font.PLAIN, 8));
            
                ItemGroup table = (ItemGroup)section_.tables.get(t);
                table.forPrinting(); // the window's format, under the name read below (dimensionMode)
                rd = new Informe();
                for (int p = 0; p < table.lines.size(); p++)
                {
                    dIndex++; //indice global de productos. lo uso para imagenes y fichas tecnicas
                    DocumentLine dl = (DocumentLine)table.lines.get(p);
                    Vector row = new Vector();
                    // Numbering follows the line's position in the whole quote; a line missing
                    // from getLines gives indexOf -1 and therefore 0.
                    row.add(quote.getLines().indexOf(dl) + 1); //No.
                    row.add(dl.code); //código
                    // Quantities below 10 get a leading zero after rounding, so 5 prints as "05".
                    String quantity = Util.getCifraConPuntos(Util.round(dl.quantity, Informe.N_DEC_MIN_VISTOS_CANT)); //Cantidad
                    if (dl.quantity.compareTo(new BigDecimal("10")) < 0) //agrego un cero a la izquierda
                        quantity = "0" + quantity;
                    row.add(quantity);
                    row.add(dl.unit); //Unidad
                    // A zero width means the stored free-text dimension is printed, and the M2
                    // cell is left empty.
                    if (dl.width.compareTo(BigDecimal.ZERO) == 0)
                    {
                        row.add(dl.dimensionText); //Dims
                        row.add(""); //M2
                    } 
                    else if (dl.dimensionType == 0) //dimensiones normales
                    {
                        // Width by height with a unit suffix, for example "2 x 3 m", or "cms" for
                        // centimetre dimensions.
                        String dims = Util.getCifraConPuntos(dl.width) + " x " + Util.getCifraConPuntos(dl.height);
                        if (dl.dimensionUnit == DocumentLine.CENTIMETERS)
                            dims += " cms";
                        else
                            dims += " m";
                        // Area is rounded to whole units and padded below 10, so 7.4 becomes "07".
                        String mt2 = Util.getCifraConPuntos(Util.round(dl.area, 0));
                        if (Util.round(dl.area, 0).compareTo(new BigDecimal(10)) < 0) //agrego un cero a la izquierda
                            mt2 = "0" + mt2;
                        row.add(dims);
                        row.add(mt2); // m2 x unidad
                    }
                    else
                    {
                        // Other dimension types leave the dimensions cell empty and show only the
                        // padded area.
                        String mt2 = Util.getCifraConPuntos(Util.round(dl.area, 0));
                        if (Util.round(dl.area, 0).compareTo(new BigDecimal(10)) < 0) //agrego un cero a la izquierda
                            mt2 = "0" + mt2;
                        row.add("");
                        row.add(mt2);
                    }
                    
                    // Inline images are used only when images are included, detailPages is 0 and
                    // this is not a draft.
                    if (quote.includeImages == 1   &&  settings.detailPages == 0  &&  !draft) //incluye imagenes de productos?
                    {
                        // The x ranges 0 to 100 and 0 to 100000000 are placeholders; the loop
                        // after the table is built moves these cells into the real description
                        // column.
                        SeccionDocTabla cell2 = new SeccionDocTabla(0, 100); //la columna de descripcion y la de imagen se manejan independientemente
                        SeccionDocImg ic = new SeccionDocImg(0, 100);
                        // Reads the thumbnail by the global line counter, so the thumbnail order
                        // must match the order of lines across the printed tables.
                        ic.agregarImagen((BufferedImage)thumbnails.get(dIndex));

                        SeccionDocTextoRico bl = new SeccionDocTextoRico(0, 100000000);
                        Vector paragraphs = new Vector();
                        TextoRico pr = new TextoRico();
                        pr.tipoLetra = settings.fontName;
                        pr.porteLetra = 9;
                        pr.texto = dl.description;
                        if (dl.comment.length() != 0  ||  dl.datasheetUrl.length() != 0) //hay más informacion antes de la fila en blanco
                            pr.texto += "//";
                        pr.negrita = 1;
                        paragraphs.add(pr);
                        
                        if (dl.comment.length() != 0)
                        {
                            TextoRico extra = pr.clon();
                            extra.negrita = 0;
                            extra.texto = dl.comment;
                            if (dl.datasheetUrl.length() != 0) //hay más informacion antes de la fila en blanco
                                extra.texto += "//";
                            paragraphs.add(extra);
                        }
                        if (dl.datasheetUrl.length() != 0) //ficha técnica
                        {
                            TextoRico extra = pr.clon();
                            extra.negrita = 0;
                            extra.texto = "//ficha técnica en://";
                            paragraphs.add(extra);

                            TextoRico link = pr.clon();
                            link.texto = dl.datasheetUrl;
                            link.subrayado = 1;
                            link.url = dl.datasheetUrl;
                            paragraphs.add(link);
                        }
                        bl.setTextos(paragraphs);
                        bl.margenAbajo = 2;
                        
                        // A one-row nested table holds the image and the rich text, and becomes
                        // the description cell of the outer row.
                        Informe rd1 = new Informe();
                        rd1.inicializarColumnas(2);
                        rd1.agregarComoFila(new Object[]{ic, bl});
                        TablaDoc tb2 = new TablaDoc(rd1);
                        tb2.setFuenteTitulo(new Font(settings.fontName, Font.BOLD, 8));
                        tb2.setFuenteDetalles(new Font(settings.fontName, Font.PLAIN, 8));
                        tb2.estiloRayas = 11;
                        tb2.calcPosis(leftMargin);
                        // The nested table leaves no gap below itself, so it does not stretch the
                        // outer row.
                        tb2.margenAbajo = 0; //sin espacio bajo la tabla anidada
                        cell2.setTabla(tb2);
                        row.add(cell2);
                       
                        // These three vectors grow together, one entry per image row, and are read
                        // by the same index in the repositioning loop.
                        imageCells.add(ic);
                        paragraphLayouts.add(bl);
                        prodCells.add(cell2);
                    }
                    else
                        row.add(dl.description); //Descripción (string)
                    // Unit price is rounded to the minimum number of decimals shown for prices.
                    row.add(Util.getCifraConPuntos(Util.round(dl.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC))); //Precio Unitario
                    // A non-zero discount prints with a leading minus, two decimals and a percent
                    // sign; zero leaves the cell empty.
                    if (dl.discount.compareTo(BigDecimal.ZERO) != 0) //% desc
                        row.add("-" + Util.getCifraConPuntos(dl.discount, 2) + "%");
                    else
                        row.add("");
                    row.add(Util.getCifraConPuntos(dl.total)); //Total

                    rd.agregarFila(row);
                }
                
                // An empty group still prints one row of 10 blank cells, matching the 10 header
                // columns.
                if (table.lines.size() == 0) //una sola fila con todas las columnas en blanco
                {
                    Vector blankRow = new Vector();
                    for (int c = 0; c < 10; c++)
                        blankRow.add("");
                    rd.agregarFila(blankRow);
                }
                // The column order matches the order in which the row values are added above.
                String[] header = new String[]{"No.", "Código", "Cantidad", "Uni.", "Dimensiones", "M2", "Descripción", "Precio U.", "% desc", "Monto"};
                rd.setTitulosColumnas(header);
                rd.setMultiLinea(6, true);  
                // Description gets width 1 because expandirAnchosCol later gives it all the width
                // left over.
                int [] widths = new int[]{10, 22, 21, 15,   31, 20,   1,      22, 16, 22};
                rd.setAnchosCol(widths);
                rd.setAlignsCol(new int[]{Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO,      Util.CENTRO, Util.CENTRO, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
                
                // Later set to the description column's index once the optional columns have been
                // removed.
                int p = 0;
                // Each group hides its number, code, unit and discount columns independently.
                if (table.showNumber == 0) //item
                    rd.eliminarColumna("No.", true);
                if (table.showCode == 0) //codigo
                    rd.eliminarColumna("Código", true);
                if (table.showUnit == 0) //unidad
                    rd.eliminarColumna("Uni.", true);
                if (table.showDiscount == 0) //Descuento
                    rd.eliminarColumna("% desc", true);
                    
                // dimensionMode 0 hides the dimension columns; OCULTAR_TODO also hides the unit
                // price; OCULTAR_SOLO_M2 hides only M2; the two price modes rename headers; any
                // other value hides quantity, dimensions, M2 and amount.
                if (table.dimensionMode == 0)
                {
                    rd.eliminarColumna("Dimensiones", true);
                    rd.eliminarColumna("M2", true);
                }
                else if (table.dimensionMode == ItemGroup.OCULTAR_TODO)
                {
                    rd.eliminarColumna("Dimensiones", true);
                    rd.eliminarColumna("M2", true);
                    rd.eliminarColumna("Precio U.", true);
                }
                else if (table.dimensionMode == ItemGroup.OCULTAR_SOLO_M2)
                    rd.eliminarColumna("M2", true);
                else if (table.dimensionMode == ItemGroup.PRECIO_POR_M2)
                {
                    rd.setTituloCol(rd.getNCol("Precio U."), "$ x M2");
                }
                else if (table.dimensionMode == ItemGroup.PRECIO_POR_CM2)
                {
                    rd.setTituloCol(rd.getNCol("Precio U."), "$ x CM2");
                    rd.setTituloCol(rd.getNCol("M2"), "CM2");
                }
                else
                {
                    rd.eliminarColumna("Cantidad", true);
                    rd.eliminarColumna("Dimensiones", true);
                    rd.eliminarColumna("M2", true);
                    rd.eliminarColumna("Monto", true);
                }
                // Every possible price header is marked, because the renames above mean only some
                // of these names may exist in a given table.
                rd.setCollapsible("Precio U.", true);
                rd.setCollapsible("$ x CM2", true);
                rd.setCollapsible("$ x M2", true);
                rd.setCollapsible("% desc", true);
                rd.setCollapsible("Monto", true);
                    
                //el espacio restante a la derecha se lo asigno a la columna de descripcion
                Vector colVector = new Vector();
                colVector.add("Descripción");
                // The description column absorbs whatever width remains between the cell's left
                // and right edges.
                rd.expandirAnchosCol(colVector, cell.finX - cell.iniX); //right - left
                // The description's index is read after all removals, so it matches the final
                // column positions.
                p = rd.getNCol("Descripción"); //indice de la columna de descripcion
                // Wrapping follows the setting, and drafts always wrap.
                rd.getPC(p).multiLinea = settings.wrapDescription == 1; //ajustar texto
                if (draft) 
                    rd.getPC(p).multiLinea = true; //expandir texto
                
                TablaDoc tb2 = new TablaDoc(rd);
                // Column borders are computed from the cell's left edge; the loop below reads them
                // to place the image cells.
                tb2.calcPosis(cell.iniX);
                tb2.estiloRayas = 11;
                // A table with no lines is drawn without borders.
                if (table.lines.size() == 0) //tabla en blanco sin bordes
                    tb2.estiloRayas = 0;
                cell.setTabla(tb2);
                
                
                //ubica las celdas de imagen y descripcion dentro de la columna de descripcion y recalcula su alto
                for (int i = 0; i < prodCells.size(); i++)
                {
                    SeccionDocTabla c = (SeccionDocTabla)prodCells.get(i); //celda de producto
                    SeccionDocImg ic = (SeccionDocImg)imageCells.get(i); //celda de imagen
                    SeccionDocTextoRico bl = (SeccionDocTextoRico)paragraphLayouts.get(i); //celda de descripcion
                    int [] borders = tb2.getPosis(); //borders[p], borders[p + 1]: columna de descripcion
                    c.setMargenesX(borders[p], borders[p + 1]);
                    
                    ic.setMargenesX(borders[p], borders[p] + Util.toPixels(37) + 5); //+ 5 es la distancia entre la imagen y el texto
                    bl.setMargenesX(borders[p] + Util.toPixels(37) + 5, borders[p + 1]); //+5 es la distancia en pixeles entre la imagen y el texto

                    // The text was first laid out at the placeholder width, so its lines and
                    // height must be recomputed at the real width.
                    bl.calcLayout(); //recalcula las líneas al nuevo ancho
                }

                sections.add(cell);
            }
        }
    }
    
    
    
    
    //solo carga la configuración
    public QuotePrinter(JDialog dialog, JPanel previewPanel)
    {
        //carga la configuración de impresión
        try
        {
            // Vertical alignment and logo size limits come from Units and overwrite the values
            // read from the offer print configuration.
            settings = AppContext.CatalogService.getOfferPrintConfig(AppContext.Session);
            Units units = AppContext.CatalogService.getUnits(AppContext.Session);
            settings.verticalAlign = units.verticalAlign;

            settings.logoMaxWidth = units.logoMaxWidth; //ancho max del logo
            settings.logoMaxHeight = units.logoMaxHeight; //alto max del logo
        }
        catch (Exception e) { UtilI.showError(dialog, e); }
        
        // Runs after any load error as well.
        settings.init();
        setupPreviewPanel(dialog, previewPanel);
    }
    
    
    /**
     * Stores the owner dialog and, when a host panel is given, embeds a preview sized to the
     * page's proportions.
     */
    private void setupPreviewPanel(JDialog dialog, JPanel previewPanel)
    {
        this.dialog = dialog;
        if (UtilI.versionEvaluacion)
            UtilI.showMessage((Window) dialog, "La versión de evaluación no imprime cotizaciones.");
        // Without a host panel only the dialog is kept, and layoutPages skips the repaint.
        if (previewPanel == null)
            return;
        
        //prepara el panel que muestra la previsualización. debe tener pack() para que lo vea con las dimensiones correctas
        this.previewPanel = new PageNavigatorPanel(this, dialog, true, false);
        
        // The preview is inserted first in the host panel, and pack() runs so that getSize returns
        // the laid-out size.
        previewPanel.add(this.previewPanel, 0);
        dialog.pack();
        
        //ajusta el tamaño del panel de preview a la proporción de la página
        int width = this.previewPanel.getSize().width;
        int height = this.previewPanel.getSize().height;
        int pageWidth = settings.pageWidth;
        int pageHeight = settings.pageHeight;

        // Compares ratios by cross-multiplying; a panel of 400 by 600 with a 600 by 800 page gives
        // 360000 > 320000, so it fits to width: 399 by 399*800/600 = 532.
        if (height * pageWidth > pageHeight * width)
        {
            previewWidth = width - 1;
            previewHeight = previewWidth * pageHeight / pageWidth;
        }
        else
        {
            previewHeight = height - 1;
            // Otherwise the preview fits to height; the integer division truncates, which keeps
            // the preview inside the panel.
            previewWidth = previewHeight * pageWidth / pageHeight;
        }
        this.previewPanel.setPreferredSize(new Dimension(previewWidth, previewHeight));
        previewPanel.setLayout(new FlowLayout());
        this.previewPanel.repaint();
    }
    
    
    
    /**
     * Sends this Printable to Imprimidor with the page size and the printer-selection flag;
     * returns true only if no exception reaches this method.
     */
    public boolean printDocument()
    { 
        if (UtilI.versionEvaluacion)
            { UtilI.showMessage((Window) dialog, "La versión de evaluación no imprime cotizaciones."); return false; }
        try
        {
            Imprimidor.imprime(dialog, "Oferta Tecnica " + quote.number, this, settings.pageWidth, settings.pageHeight, (settings.selectPrinter == 1), null);
            return true;
        }
        catch (Exception e) { UtilI.showError(dialog, e); }
        return false;
    }
    


    //IMPRESION
    @Override
    public int print(Graphics g, PageFormat pf, int page) throws PrinterException
    {
        // Page indices start at 0, so any index at or past the page count ends the job.
        if (page + 1 > pages.size())
            return Printable.NO_SUCH_PAGE;
            
        Graphics2D g2d = (Graphics2D)g;
        
        int paperWidth = settings.pageWidth;
        int paperHeight = settings.pageHeight;
        
        // The paper is the configured page size with the whole sheet printable, so margins come
        // only from the section positions.
        Paper paper = new Paper();
        paper.setSize(paperWidth * 1.0, paperHeight * 1.0);
        paper.setImageableArea(0, 0, paperWidth * 1.0, paperHeight * 1.0);
        pf.setPaper(paper);
        
        // The clip is set after the shift, so it covers the page in shifted coordinates.
        g2d.translate(settings.offsetX, settings.offsetY); //desplaza el origen según la configuración
        g2d.setClip(0, 0, paperWidth, paperHeight);
        //imprimir página
        paintPage(g2d, page);
        return Printable.PAGE_EXISTS;
    }
    

    /**
     * Draws one page: the watermark first, so content paints over it, then the paginator's
     * sections for that page index.
     */
    void paintPage(Graphics2D surface, int page)
    {   
        // The watermark is centered on the page, then moved 30 pixels to the right.
        if (DocumentTypes.watermark != null)
            surface.drawImage(DocumentTypes.watermark, null, (settings.pageWidth - DocumentTypes.watermark.getWidth()) / 2 + 30,   (settings.pageHeight - DocumentTypes.watermark.getHeight()) / 2);
        
        surface.setColor(Color.black);
        paginator.dibujar(surface, topMargin, page);
    }
    
    
    
    
    /**
     * Writes every laid-out page to a PDF file whose page size equals the configured pixel size;
     * each page is painted into a template and then placed on the page.
     */
    public void exportPdf(String archivo) throws Exception
    {
        Document  document = new Document (new Rectangle(settings.pageWidth, settings.pageHeight));
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(archivo));
        try
        {
        document.open();
        PdfContentByte cb = writer.getDirectContent();
        for (int n = 0; n < getPageCount(); n++)        
        {
            // A new page is started before every page except the first, because opening the
            // document already provides page one.
            if (n != 0)
                document.newPage();
            PdfTemplate tp = cb.createTemplate(settings.pageWidth, settings.pageHeight);
            Graphics2D surface = tp.createGraphics(settings.pageWidth, settings.pageHeight, new DefaultFontMapper());
            // The static link target and page height are set around each paintPage call; the
            // height is needed because PDF y runs upward from the bottom edge.
            ManejadorSeccionesDoc.pdfConLinks = cb;
            ManejadorSeccionesDoc.porteY = settings.pageHeight; //calcular Y invertida
            paintPage(surface, n);
            surface.dispose();
            cb.addTemplate(tp, 0.0F, 0.0F);
            // Cleared after each page so later screen or printer painting does not draw into this
            // PDF.
            ManejadorSeccionesDoc.pdfConLinks = null;
        }
        }
        finally
        {
            // The document is closed even when painting throws.
            document.close();
        }
    }
    
}
