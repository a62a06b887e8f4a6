/*
 * Prints, or saves as PDF, a batch of supplier invoices as one continuous run of pages, with one
 * InvoicePrinter per invoice. setItems or setItemsWithDescriptions builds those printers, and the
 * total page count is the sum of theirs. paintPage maps an overall page index to the printer that
 * holds it and that printer's local page. print serves Java printing through Printable,
 * printInvoice starts a job through Imprimidor with this object as the Printable, and saveAsPdf
 * paints every page into an iText document. The constructor must run first: it fixes the page
 * layout and reads the print mode that setItemsWithDescriptions passes to each printer.
 */
package facturacion.cliente;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.OrderPrintConfig;
import facturacion.ent.Units;
import reutil.Impresora;
import reutil.LogoImage;
import reutil.Papel;
import reutil.ManejadorSeccionesDoc;
import reutil.Imprimidor;
import reutil.UtilI;

public class SupplierInvoicePrinter implements Printable {

    /**
     * Page layout filled by initPageSettings; print and saveAsPdf take the page size and offsets
     * from it.
     */
    public OrderPrintConfig page;
    public int leftMargin = Units.fromMillimeters(15);
    public int topMargin = Units.fromMillimeters(15);
    public boolean showHeader = false;
    private JDialog owner;
    /**
     * The last vector given to setItems or setItemsWithDescriptions; painting reads pages, not
     * this.
     */
    private Vector items = new Vector();

    /**
     * The index is an invoice position in pages, not a page index.
     */
    public InvoicePrinter getPage(int i) {
        return (InvoicePrinter)pages.get(i);
    }

    public int getPageCount() {
        // Example: invoices of 3 and 2 pages give a count of 5.
        int max = 0;

        for (int i = 0; i < pages.size(); i++) {
            max += ((InvoicePrinter)pages.get(i)).getPageCount();
        }
        
        return max;
    }

    /**
     * Each invoice gets a new printer appended to pages. pages is never cleared, so a second call
     * adds to the printers from the first.
     */
    public void setItems(Vector items) {
        this.items = items;

        for (int i = 0; i < items.size(); i++) {
            Invoice invoice = (Invoice)items.get(i);

            InvoicePrinter invoicePrinter = new InvoicePrinter(this.owner, null);
            invoicePrinter.loadInvoice(invoice);
            pages.add(invoicePrinter);
        }
    }

    /**
     * descriptions runs parallel to items: entry i is a String given to loadInvoiceData for
     * invoice i and later loaded as its logo in saveAsPdf. It needs at least as many entries as
     * items, and detailedMode is read here, so the constructor has already set it.
     */
    public void setItemsWithDescriptions(Vector items, Vector descriptions) {
        this.items = items;
        this.descriptions = descriptions;

        for (int i = 0; i < items.size(); i++) {
            Invoice invoice = (Invoice)items.get(i);
            String fileName = (String)descriptions.get(i);
            
            InvoicePrinter invoicePrinter = new InvoicePrinter(this.owner, null, 
                    this.detailedMode);
            invoicePrinter.loadInvoiceData(invoice, fileName);
            pages.add(invoicePrinter);
        }
    }
    /**
     * These fields get their initial values before the constructor body runs, as all field
     * initializers do, whatever their position in the class.
     */
    private Vector descriptions = new Vector();
    public boolean detailedMode = false;
    private Vector pages = new Vector();

    /** Creates a new instance of SupplierInvoicePrinter */
    public SupplierInvoicePrinter(JDialog owner) {
        // owner is set before any setItems call, because each printer created there receives it.
        this.owner = owner;
        this.initPageSettings();
        
        try
        {
            // detailedMode is true only when the print mode is 1. If the call fails, the error is
            // shown and the constructor returns early, leaving detailedMode false and skipping the
            // evaluation message.
            this.detailedMode = 
                AppContext.CatalogService.getPrintMode(
                AppContext.Session) == 1;
        }
        catch (Exception err)
        {
            UtilI.showError(owner, err);
            return;
        }

        // When UtilI.versionEvaluacion is set, a message is shown at construction, and
        // printInvoice later refuses to print.
        if (UtilI.versionEvaluacion)
        {
            UtilI.showMessage(this.owner, 
                "La versión de evaluación no imprime este documento.");
        }
    }

    /**
     * Fills a new OrderPrintConfig with a fixed page size, fonts, header, detail and footer line
     * counts, and a single copy.
     */
    private void initPageSettings() {
        this.page = new OrderPrintConfig();
        page.pageWidth = 215;
        page.pageHeight = 279;
        page.fontName = "Tahoma";
        page.fontSize = 9;
        page.detailFontSize = 9;

        page.headerLines = 15;
        page.detailLines = 19;

        page.footerLines = 4;

        page.copies = 1;

        // The chained assignment sets all seven show flags to 1.
        page.showTotals = page.showTaxes = page.showDate =
                page.showNumber = page.showCustomer = page.showAddress = page.showDetail = 1;
        // prepare() runs after every field above is set.
        page.prepare();
    }
    
    public boolean printInvoice() {
        if (UtilI.versionEvaluacion)
        {
            UtilI.showMessage(this.owner, "La versión de evaluación no imprime este documento.");
            return false;
        }
        
        // Picks one of two Imprimidor calls depending on whether supplier invoices are in the set
        // of report formats.
        final boolean rpt = DocumentTypes.reportFormats.contains(DocumentTypes.SUPPLIER_INVOICE);
        
        try
        {
            if (rpt)
            {
                // This path receives the printer list from data access, a new Impresora and a
                // Papel of the page size, landscape when page.landscape is 1.
                Imprimidor.imprimeGT(
                    "Factura de Proveedor ", this,
                    AppContext.DataAccess.getPrinters(AppContext.Session),
                    new Impresora(), new Papel(page.pageWidth, page.pageHeight, 
                    page.landscape == 1),
                    DocumentTypes.getPrinterName(DocumentTypes.SUPPLIER_INVOICE),
                    false);
                
                return true;
            }
            
            // Returns true once the call returns; any exception from either path is shown in an
            // error dialog and gives false.
            Imprimidor.imprime(owner, 
                "Factura de Proveedor", this, 
                page.pageWidth, page.pageHeight,
                page.landscape == 1, 
                DocumentTypes.getPrinterName(DocumentTypes.SUPPLIER_INVOICE));

            return true;
        }
        catch (Exception err)
        {
            UtilI.showError(owner, err);
            return false;
        }
    }

    /**
     * After the range check, it scales if needed, sets the paper, shifts by the offsets, clips to
     * the page and paints.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        // pageIndex is zero-based. With 3 + 2 pages the count is 5, so index 5 returns NO_SUCH_PAGE.
        if (pageIndex + 1 > this.getPageCount()) return Printable.NO_SUCH_PAGE;

        Graphics2D g2d = (Graphics2D)g;

        // When Programa.cargando is set, drawing is scaled to half width and full height.
        if (Programa.cargando) {
            g2d.scale(0.5, 1);
        }

        int w = this.page.pageWidth;
        int h = this.page.pageHeight;

        // The paper matches the page size, with the whole sheet as the imageable area, and is set
        // on pf before drawing.
        Paper paper = new Paper();
        paper.setSize(w * 1.0, h * 1.0);
        paper.setImageableArea(0, 0, w * 1.0, h * 1.0);
        pf.setPaper(paper);

        // The translation comes before the clip, so the clip rectangle is in the shifted
        // coordinates.
        g2d.translate(this.page.offsetX, this.page.offsetY);

        g2d.setClip(0, 0, w, h);
        
        this.paintPage(g2d, pageIndex);
        
        return Printable.PAGE_EXISTS;
    }

    // Maps the overall page index to the invoice printer that holds that page.
    private void paintPage(Graphics2D g2d, int page) {
        // Example: printers of 3 and 2 pages, overall page 4. 0+3>4 fails and acc becomes 3; then
        // 3+2>4 holds, so the second printer paints its page 1. An index past the end paints
        // nothing.
        int acc = 0;

        for (int i = 0; i < this.pages.size(); i++) {
            InvoicePrinter ip = (InvoicePrinter)this.pages.get(i);
            
            if (acc + ip.getPageCount() > page) {
                ip.paintPage(g2d, page - acc);
                return;
            }
            
            acc += ip.getPageCount();
        }
    }
    
    // The index of the invoice whose printer holds the overall page, as paintPage maps it.
    private int invoiceOfPage(int page) {
        int acc = 0;

        for (int i = 0; i < this.pages.size(); i++) {
            acc += ((InvoicePrinter)this.pages.get(i)).getPageCount();

            // Same example: acc becomes 3 and then 5, so page 4 gives index 1; an index past the
            // end gives -1.
            if (acc > page) {
                return i;
            }
        }

        return -1;
    }

    public void saveAsPdf(String fileName) throws Exception {
        // Each PDF page, and each template drawn on it, has the configured width and height;
        // templates are placed at 0,0.
        Document document = new Document(new com.lowagie.text.Rectangle(
                this.page.pageWidth, this.page.pageHeight));

        PdfWriter writer = PdfWriter.getInstance(
                document, new FileOutputStream(fileName));

        document.open();
        com.lowagie.text.pdf.PdfContentByte cb = writer.getDirectContent();

        for (int i = 0; i < this.getPageCount(); i++) {
            // newPage comes between pages, never before the first, so a count of N produces N PDF
            // pages.
            if (i != 0) {
                document.newPage();
            }
            
            com.lowagie.text.pdf.PdfTemplate tp = cb.createTemplate(this.page.pageWidth, this.page.pageHeight);
            Graphics2D g2 = tp.createGraphics(this.page.pageWidth, this.page.pageHeight, new DefaultFontMapper());

            // These static fields are set before each page is painted; pdfConLinks goes back to
            // null once the template is added.
            ManejadorSeccionesDoc.pdfConLinks = cb;
            ManejadorSeccionesDoc.porteY = this.page.pageHeight;
            // Paints the page first. Then, in detailed mode with a non-null description, that
            // invoice's logo is drawn on the document at positions built by fromMillimeters from
            // 20, 22 minus 2, 64 and 27.
            this.paintPage(g2, i);
            
            // The logo is the one of the invoice that holds the page.
            if (this.detailedMode && this.descriptions.get(this.invoiceOfPage(i)) != null) {
                (new LogoImage()).load((String)this.descriptions
                    .get(this.invoiceOfPage(i))).drawPdf(document, 
                    page.fromMillimeters(20), page.fromMillimeters(22) -
                    page.fromMillimeters(2), 
                    page.fromMillimeters(64), page.fromMillimeters(27));
            }
            
            // The template graphics are disposed before the template is added to the page.
            g2.dispose();
            cb.addTemplate(tp, 0, 0);

            ManejadorSeccionesDoc.pdfConLinks = null;
        }

        // Closing after the last page writes out the document.
        document.close();
    }
}
