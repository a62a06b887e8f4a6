/*
 * Lays out one invoice on a preprinted form and sends it to a printer, a file, a preview or a PDF.
 * A PrintLayout supplies the page size and every coordinate. paintInvoice draws the labels, header
 * fields, detail rows, tax rows, totals and the amount in words through a GraficoTexto, and three
 * outputs reuse it: print() for the Printable handed to Imprimidor.imprimeGT, a second pass in
 * printInvoiceTo when printSettings.modoDriver is 0, and exportPdf onto an iText template. A
 * constructor or layout method must set layout and printSettings, and setInvoice must be called,
 * before anything is painted.
 */
package facturacion.cliente;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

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
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.FontSpec;
import facturacion.ent.Invoice;
import facturacion.ent.InvoiceCopy;
import facturacion.ent.PrintLayout;
import facturacion.ent.Product2;
import facturacion.ent.TaxLine2;
import reutil.Impresora;
import reutil.UtilFechas;
import reutil.Papel;
import reutil.GraficoTexto;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.Util;
import reutil.UtilI;

/**
 * Implements Printable so the print system can call print(), which paints a single page.
 */
public class InvoicePrinter6 implements Printable
{
    /**
     * Holds the page size and every position paintInvoice uses; a coordinate equal to 3000 makes
     * the code skip or reroute that field. Each layout-loading method pairs the layout with
     * printer settings of the matching document type.
     */
    PrintLayout layout;
    
    
    /**
     * Owns message and error dialogs and the embedded preview panel; updatePreviewSize packs it
     * after adding that panel.
     */
    JDialog dialog;
    /**
     * When non-null, updatePreviewSize embeds a scaled preview in this panel; when null, no
     * embedded preview is built.
     */
    JPanel parentPanel;
    /**
     * Created once, on the first updatePreviewSize call that has a parent panel; setInvoice
     * repaints it.
     */
    JPanel previewPanel;
    /**
     * Preview size computed by updatePreviewSize so that the page keeps its aspect ratio inside
     * the panel.
     */
    int previewWidth;
    int previewHeight;
    /**
     * Set by printInvoiceTo and read by paintInvoice: when true, the detail comes from copyLines
     * with the guide text added, and the "Según Guías" header block is skipped.
     */
    public boolean guideMode = false;
    /**
     * When true, paintInvoice skips the item code column; descriptions are still drawn.
     */
    public boolean hideDescriptions = false;
    /**
     * Read by paintInvoice, which changes its contact for a moment and restores it before drawing
     * the header fields.
     */
    Invoice invoice;

    

    
    /**
     * Drawn at guideNoteX/guideNoteY only when the layout places it; setInvoice refreshes it.
     */
    String guideNote = "";
    
    /**
     * Built from the printer settings and a digit count; gives the font name and size used to wrap
     * text and the convert step applied to most strings before drawing.
     */
    FontSpec textFormat;
    /**
     * Holds the result of clon() on the settings passed in. Its ajusteX/ajusteY shift the printed
     * page, modoDriver decides whether printInvoiceTo runs its own text pass, and cod together
     * with layout.formType controls the dashed delimiter, the moved last item and the ruled lines.
     */
    Impresora printSettings;
    
    
    
    /**
     * Opens a non-modal, scrollable window that shows the page at full layout size and returns its
     * panel. In the evaluation version it shows a message and returns null.
     */
    public DocumentPreviewPanel showPreview()
    {
        if(UtilI.versionEvaluacion)
        {
            UtilI.showMessage((Window) dialog, "La versi\u00f3n de evaluaci\u00f3n no imprime en " +                    "facturas.");
            return null;
        }
        
        JDialog d = new JDialog(dialog, "Preview impresi\u00f3n.", false);
        JScrollPane sp = new JScrollPane();
        d.add(sp);
        // The window is the page size plus 35, capped at 700 by 540; for example, a 600 by 800
        // page gives a 635 by 540 window.
        d.setSize(Math.min(layout.pageWidth + 35, 700), Math.min(layout.pageHeight + 
            35, 540));

        // Passes false where the embedded preview in updatePreviewSize passes true.
        DocumentPreviewPanel p = new DocumentPreviewPanel(this, d, false);
        // The preferred size equals the page size, so the scroll pane can reach every part of the
        // page.
        p.setPreferredSize(new Dimension(layout.pageWidth, layout.pageHeight));
   
        sp.setViewportView(p);
        sp.getVerticalScrollBar().setUnitIncrement(20);
   
        UtilI.showWindow((Window) d);
        d.repaint();
        
        return p;
    }
    
    /**
     * Stores the invoice, refreshes guideNote as the comment below describes, and repaints the
     * embedded preview so that it shows the new data.
     */
    public void setInvoice(Invoice i)
    {
        invoice = i;
        
        // The seller's note takes priority. The client's note is fetched only when the form places
        // a guide note. If it is not fetched, the previous invoice's guideNote remains. If the
        // fetch fails, the note is left empty.
        if(i.seller.printNote.length() > 0) {
            guideNote = i.seller.printNote;
        } else if(layout.guideNoteX != 3000) {
            try {
                guideNote = AppContext.CatalogService.getPrintNote(AppContext.Session, i.clientId);
            }
            catch(Exception x) {
                guideNote = "";
                System.out.println(x.getMessage());
            }
        }
 
        // previewPanel stays null until updatePreviewSize runs with a parent panel, so callers
        // without a preview skip the repaint.
        if(previewPanel != null) {
            previewPanel.repaint();
        }
    }
    
    /**
     * Takes the digit count explicitly, so it can run before layout is assigned, as the copy
     * constructor needs.
     */
    public void setPrintSettings(Impresora settings, int digits)
    {
        printSettings = settings.clon();
        textFormat = InvoiceHelper.buildSummary(settings, digits);
    }
    
    /**
     * Reads layout.digits, so layout must already be assigned when this overload is called.
     */
    public void setPrintSettings(Impresora settings)
    {
        printSettings = settings.clon();
        textFormat = InvoiceHelper.buildSummary(settings, 
            layout.digits);
    }
    
    /**
     * Fetches the default layout, initialises it and pairs it with the DEFAULT document type's
     * printer settings. A failure is shown in a dialog and not thrown, so layout keeps its
     * previous value.
     */
    private void loadDefaultLayout()
    {
        try
        {
            layout = AppContext.CatalogService.getDefaultLayout(
                AppContext.Session);
            layout.init();
            
            // Comes after the layout assignment because this overload reads layout.digits.
            setPrintSettings(DocumentTypes.getPrinter(
                DocumentTypes.DEFAULT).clon());
        }
        catch(Exception x)
        {
            UtilI.showError(dialog, x);
        }
    }
    
    /**
     * Loads the layout first because attach calls updatePreviewSize, which reads layout.pageWidth
     * and pageHeight.
     */
    public InvoicePrinter6(JDialog parent, JPanel parentPanel)
    {
        this.loadDefaultLayout();
        this.attach(parent, parentPanel);
    }
    
    /**
     * With a null copy this acts like the two-argument constructor. Otherwise it uses the copy's
     * layout and digit count with the DEFAULT printer settings; the digits overload is used
     * because layout is not yet assigned at that point.
     */
    public InvoicePrinter6(JDialog parent, JPanel parentPanel, InvoiceCopy copy)
    {
        if(copy == null)
        {
            this.loadDefaultLayout();
        }
        else 
        {
            try
            {
                setPrintSettings(DocumentTypes.getPrinter(
                    DocumentTypes.DEFAULT), 
                    copy.digits);
                
                layout = copy.layout;
            }
            catch(Exception x)
            {
                UtilI.showError(parent, x);
            }
        }
        
        attach(parent, parentPanel);
    }
    
    /**
     * Records the owner dialog and the host panel, then builds or resizes the preview. In the
     * evaluation version it only warns; the printing paths check the flag again and refuse.
     */
    private void attach(JDialog parent, JPanel parentPanel)
    {
        if(UtilI.versionEvaluacion)
        {
            UtilI.showMessage((Window) parent, "La versi\u00f3n de evaluaci\u00f3n no imprime en " +                    "facturas.");
        }
        
        dialog = parent;
        this.parentPanel = parentPanel;
        // Runs after dialog is set, because the preview panel it may create is tied to that dialog
        // and the dialog is packed.
        updatePreviewSize();
    }
    
    /**
     * Fetches the alternate layout and applies it through setLayout, which also switches to the
     * ALTERNATE printer settings. If the fetch fails, the error is shown and the previous layout
     * is initialised and applied again.
     */
    public void reloadLayout()
    {
        try
        {
            layout = AppContext.CatalogService.getAlternateLayout(
                AppContext.Session);
        }
        
        catch(Exception x)
        {
            UtilI.showError(dialog, x);
        }
        
        layout.init();
        setLayout(layout);
    }
    
    /**
     * Replaces the layout, switches to the ALTERNATE printer settings and resizes the preview.
     * Unlike reloadLayout and loadStandardLayout, it does not call init.
     */
    public void setLayout(PrintLayout l)
    {
        layout = l;
        setPrintSettings(DocumentTypes.getPrinter(
            DocumentTypes.ALTERNATE).clon());
        updatePreviewSize();
    }
    
    /**
     * Fetches the standard layout and pairs it with the STANDARD printer settings. A failed fetch
     * shows the error and keeps the previous layout.
     */
    public void loadStandardLayout()
    {
        try
        {
            layout = AppContext.CatalogService.getStandardLayout(AppContext.Session);
        }
        
        catch(Exception x)
        {
            UtilI.showError(dialog, x);
        }
        
        layout.init();
        setPrintSettings(DocumentTypes.getPrinter(
            DocumentTypes.STANDARD).clon());
        updatePreviewSize();
    }
    
    /**
     * Applies a layout given by the caller with the DEFAULT printer settings, without calling
     * init.
     */
    public void applyDefaultLayout(PrintLayout l)
    {
        layout = l;
        setPrintSettings(DocumentTypes.getPrinter(
            DocumentTypes.DEFAULT).clon());
        updatePreviewSize();
    }
    
    /**
     * Fits the page into the current panel size while keeping its proportions. For example, a 400
     * by 300 panel and a 600 by 800 page: 300*600=180000 is not greater than 800*400=320000, so
     * the height limits the preview: previewHeight=299 and previewWidth=600*299/800=224.
     */
    private void updatePreviewSize()
    {        
        int w, h;
        
        if(parentPanel != null)
        {
            if(previewPanel == null)
            {
                previewPanel = new DocumentPreviewPanel(this, dialog, true);
                parentPanel.add(previewPanel, 0);
                // Packing lays out the new panel, so getSize below returns a laid-out size rather
                // than a zero size.
                dialog.pack();
            }
            
            w = previewPanel.getSize().width;
            h = previewPanel.getSize().height;
            
            int tw = layout.pageWidth;
            int th = layout.pageHeight;
            // Compares the two aspect ratios by cross-multiplying, so no integer division is
            // needed; the test is true when the panel is taller, in proportion, than the page,
            // which makes the width the limit.
            if(h * tw > th * w)
            {
                previewWidth = w - 1;
                previewHeight = th * previewWidth / tw;
            }
            else
            {
                previewHeight = h - 1;
                previewWidth = tw * previewHeight / th;
            }

            previewPanel.setPreferredSize(new Dimension(
              previewWidth, previewHeight));

            // FlowLayout respects preferred sizes, so the panel is shown at the computed preview
            // size rather than stretched.
            parentPanel.setLayout(new FlowLayout());
            previewPanel.repaint();
        }
    }
    

    
    /**
     * These static fields are shared by every instance and are set only by loadStaticLayout; the
     * instance fields are not involved.
     */
    private static PrintLayout staticLayout;
    private static FontSpec staticTextFormat;
    private static reutil.Impresora staticPrintSettings;
    private static Font staticFont;
    
    /**
     * Must run before wrapStaticText. All instances share these static fields.
     */
    public static void loadStaticLayout(int n) throws Exception
    {
        // Chooses by document type n: the alternate-layout test is checked first, then the
        // standard one, and anything else falls to the default. The settings are used as returned,
        // without clon.
        if(DocumentTypes.usesAlternateLayout(n))
        {
            staticLayout = AppContext.CatalogService.getAlternateLayout(AppContext.Session);
            staticPrintSettings = DocumentTypes.alternateSettings;
        }
        else if(DocumentTypes.usesStandardLayout(n))
        {
            staticLayout = AppContext.CatalogService.getStandardLayout(AppContext.Session);
            staticPrintSettings = DocumentTypes.getPrinter(DocumentTypes.STANDARD);
        }
        else 
        {
            staticLayout = AppContext.CatalogService.getDefaultLayout(AppContext.Session);
            staticPrintSettings = DocumentTypes.getPrinter(DocumentTypes.DEFAULT);
        }
        
        // Runs before buildSummary, which reads staticLayout.digits.
        staticLayout.init();
        staticTextFormat = InvoiceHelper.buildSummary(staticPrintSettings, 
            staticLayout.digits);
            
        // The font is built once here and reused by every wrapStaticText call, while wrapText
        // builds a new Font on each call.
        staticFont = new Font(staticTextFormat.fontName, Font.PLAIN, staticTextFormat.fontSize);
    }
    
    /**
     * Converts the text and wraps it to the description column width; with descriptionX 80 and
     * descriptionRightX 520, lines are wrapped to 440 units.
     */
    public static Vector wrapStaticText(String t)
    {
        return UtilI.getLineas(staticTextFormat.convert(t), staticFont, 
            staticLayout.descriptionRightX - staticLayout.descriptionX, staticPrintSettings);
    }

    /**
     * Wraps with this instance's layout and settings to the width descriptionRightX minus
     * descriptionX. paintInvoice uses it for every description and draws the resulting list one
     * row per element.
     */
    public Vector wrapText(String t)
    {
        Font f = new Font(textFormat.fontName, Font.PLAIN, textFormat.fontSize);
        return UtilI.getLineas(textFormat.convert(t), f, 
            layout.descriptionRightX - layout.descriptionX, printSettings);
    }
    
    /**
     * Prints to the printer chosen by the invoice's document type, without guide mode.
     */
    public boolean printInvoice()
    {
        return this.printInvoiceTo(false, null);
    }
    
    public boolean printInvoiceWithGuides(boolean n)
    {
        return this.printInvoiceTo(n, null);
    }
    
    /**
     * Returns false in the evaluation version, when imprimeGT returns false, or when an exception
     * is shown. With a file name, imprimeGT gets the file and true; otherwise it gets the printer
     * name for the invoice's document type and whether that type is in directPrintTypes.
     */
    public boolean printInvoiceTo(boolean gmode, String file)
    {
        if(UtilI.versionEvaluacion)
        {
            UtilI.showMessage((Window) dialog, "La versi\u00f3n de evaluaci\u00f3n no imprime en " +                    "facturas.");
            return false;
        }
        
        // guideMode stays set after the call, so later previews and prints paint in the same mode
        // until it is changed.
        guideMode = gmode;

        try {
            // The printer records are passed to imprimeGT together with this Printable, the
            // settings and the page size.
            Vector records = AppContext.DataAccess.getPrinters(
                AppContext.Session);
                
            if(file != null) {
                if(!Imprimidor.imprimeGT(
                    "Factura",
                    this,
                    records,
                    printSettings,
                    new Papel(layout.pageWidth, layout.pageHeight),
                    file,
                    true)) {
                        return false;
                }
            }
            
            else if(!Imprimidor.imprimeGT(
                "Factura",
                this,
                records,
                printSettings,
                new Papel(layout.pageWidth, layout.pageHeight),
                DocumentTypes.getPrinterName(
                    invoice.documentType),    
                DocumentTypes.directPrintTypes.contains(
                    invoice.documentType))) {
                        return false;
                }
        }
        
        catch(Exception x) {
            UtilI.showError(dialog, x);
            return false;
        }
   
        // When modoDriver is 0, paintInvoice runs once more with no Graphics2D. Every string still
        // goes to pw, but the ruled lines and the closing pw.go(g2d) are skipped, and
        // pw.go(printSettings, pageHeight) runs here instead.
        if(printSettings.modoDriver == 0) {
            GraficoTexto pw = new GraficoTexto(printSettings);
            paintInvoice(null, pw);
        
            try {
                pw.go(printSettings, layout.pageHeight);
            }
            
            catch(Exception x) {
                UtilI.showError(dialog, x);
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException
    {
        // Any page after index 0 returns NO_SUCH_PAGE, so the invoice always prints as one page.
        if(pageIndex > 0)
        {
            return Printable.NO_SUCH_PAGE;
        }
        
        
        Graphics2D g2d = (Graphics2D)g;
        
        int w = layout.pageWidth;
        int h = layout.pageHeight;
        
        // Sets the paper to the layout size, with the whole sheet as imageable area, so the layout
        // coordinates map onto the page without margins.
        Paper p = new Paper();
        p.setSize(w * 1.0, h * 1.0);
        p.setImageableArea(0, 0, w * 1.0, h * 1.0);
        pf.setPaper(p);
        
        // Scales the offsets by 720/254, which equals 72/25.4, the number of points in a
        // millimetre; an offset of 10 moves the origin about 28 units.
        g2d.translate(printSettings.ajusteX * 720 / 254, printSettings.ajusteY * 720 / 254);
    
        // The clip keeps drawing inside the layout page after the shift.
        g2d.setClip(0, 0, w, h);
        paintInvoice(g2d, new GraficoTexto(printSettings));
        
        return Printable.PAGE_EXISTS;
    }
    
    /**
     * Draws the whole form in order: labels and header fields, detail rows, tax rows, stacked
     * adjustments and subtotal, fixed totals, and the amount in words. g2d may be null for the
     * text pass from printInvoiceTo; drawLine is then skipped and pw.go(g2d) is not called.
     */
    void paintInvoice(Graphics2D g2d, GraficoTexto pw)
    {
        pw.setGraphics(g2d);
       
               
        /* *******************      Cabecera       ******************* */
        
        if(invoice.headerNote != null) pw.drawString(invoice.headerNote,
            layout.headerNoteX,
            layout.headerNoteY);
        
        // The reference is drawn only when the layout places it and a reference date exists. It
        // gets the date in parentheses as a prefix when that date differs from the invoice date.
        if(layout.referenceX != 3000 && invoice.referenceDate != null)
        {
            String tt = invoice.reference;
            if(invoice.date.compareTo(invoice.referenceDate) != 0)
                tt = "(" + invoice.referenceDate + ")" + tt;
            
            pw.drawString(tt,
                layout.referenceX, 
                layout.referenceY);
        }
        
        // contact and address are changed only for the getLines or copyLines call below and
        // are restored before any header field is written, so printing leaves the invoice as it
        // was.
        facturacion.ent.Address originalAddress = invoice.address;
        // Saved so the contact can be rebuilt below and set back after getLines or copyLines.
        String originalContact = invoice.contact;
        
        // When the layout has no delivery position, the delivery address travels in the contact
        // after "//Entrega en:", so getLines or copyLines can pick it up.
        if(invoice.deliveryAddress.length() != 0 && layout.deliveryX == 3000) {
            if(invoice.contact.length() != 0)
                invoice.contact = invoice.contact + "//Entrega en: " + invoice.deliveryAddress;
            else
                invoice.contact = "//Entrega en: " + invoice.deliveryAddress;
        }
        
        // AGREGAR LINEA PUNTEADA SI ES TALONARIO.
        String delim = "";
        if(layout.formType == 1  && printSettings.cod != null
            && !invoice.contact.startsWith("-----------")) {
                delim = "--------------------------//";
        }
        
        if(delim.length() > 0) {
                
            // A leading "//" is dropped because the delimiter already ends with "//"; "//Entrega
            // en: X" becomes "--------------------------//Entrega en: X".
            if (invoice.contact.startsWith("//")) {
                invoice.contact = invoice.contact.substring(2);
            }
            invoice.contact = delim + invoice.contact;
        }
        
        Vector lines = null;
        
        // Normal printing uses getLines. Guide mode uses copyLines and then adds the list of
        // billed guides to the detail.
        if(!guideMode)
        {
            lines = invoice.getLines();
        }
        else
        {
            lines = invoice.copyLines();
            
            // Expects copyLines to return at least one line when address is non-empty, because
            // the guide text is appended to line 0.
            if(invoice.address.length() != 0)
            {
                DocumentLine dl = (DocumentLine)lines.get(0);
                dl.description = dl.description + 
                    "////Se facturan las siguientes gu\u00edas de despacho: " + 
                    invoice.guideNumbers + ".-";
            }
            else
            {
                // With an empty address, the guide text becomes its own line of type 10 at the
                // top, which the detail loop draws as a description without amounts.
                DocumentLine dl = new DocumentLine();
                dl.description = "Se facturan las siguientes gu\u00edas de despacho: " + 
                    invoice.guideNumbers + ".-";
                dl.lineType = 10;
                lines.insertElementAt(dl, 0);
            }
        }
              
        invoice.address = originalAddress;
        invoice.contact = originalContact;
        
        // The fixed labels and column headings from here on are drawn as literal text. Only text1
        // to text3, the totals labels and the client fields pass through textFormat.convert.
        pw.drawString("RUT:", layout.rutLabelX, layout.rutY);
        
        pw.drawString("Se\u00f1or(ES):", layout.clientNameLabelX, layout.clientNameY);
        
        pw.drawString("Direcci\u00f3n:", layout.addressLabelX,
            layout.addressY);
        
        pw.drawString("Comuna:", layout.communeLabelX, layout.communeY);
        
        pw.drawString("Ciudad:", layout.cityLabelX, layout.cityY);
        
        pw.drawString("Giro:", layout.businessLabelX, layout.businessY);
        
        pw.drawString("Fono:", layout.phoneLabelX, layout.phoneY);
        
        pw.drawString("Fax:", layout.faxLabelX, layout.faxY);
        
        pw.drawString("Orden Compra:", layout.purchaseOrderLabelX, layout.purchaseOrderY);
        
        pw.drawString("Gu\u00eda Despacho:", layout.guideLabelX,
            layout.guidesY);
        
        pw.drawString("Condici\u00f3n Pago:", layout.paymentTermsLabelX, 
            layout.paymentTermsY);
        
        pw.drawString("Fecha Vencimiento:", layout.dueDateLabelX, 
            layout.dueDateY);
        
        pw.drawString("Vendedor:", layout.sellerLabelX, layout.sellerY);
        pw.drawString(textFormat.convert(layout.text1), layout.text1X, layout.text1Y);
        pw.drawString(textFormat.convert(layout.text2), layout.text2X, layout.text2Y);
        pw.drawString(textFormat.convert(layout.text3), layout.text3X, layout.text3Y);
        pw.drawString("CANTIDAD", layout.quantityHeaderX, layout.headerY);
        // "PRECIO" sits 10 units above headerY and "UNITARIO" 4 units below it and 4 units left,
        // so the heading stacks on two rows.
        pw.drawString("PRECIO", layout.priceHeaderX, layout.headerY - 10);
        pw.drawString("UNITARIO", layout.priceHeaderX - 4, layout.headerY + 4);
        pw.drawString("TOTAL", layout.totalHeaderX, layout.headerY);
            
        // Right-aligned: the text ends at netLabelX, because its measured width is subtracted.
        // With netLabelX 500 and a width of 40, drawing starts at 460.
        pw.drawString(
            textFormat.convert("Neto $"),   
            layout.netLabelX - UtilI.textWidth(
                textFormat.convert("Neto $"),
                g2d,
                printSettings),
            layout.netY);
            
        pw.drawString(
            textFormat.convert("IVA $"), 
            layout.taxLabelX - UtilI.textWidth(
                textFormat.convert("IVA $"),
                g2d,
                printSettings),
            layout.taxY);
            
        pw.drawString(
            textFormat.convert("Total $"), 
            layout.totalLabelX - UtilI.textWidth(
                textFormat.convert("Total $"),
                g2d,
                printSettings),
            layout.totalY);
        
        if(layout.guideNoteX != 3000) 
            pw.drawString(textFormat.convert(guideNote), 
                layout.guideNoteX, 
                layout.guideNoteY);
        


        
        pw.drawString("" + invoice.date, layout.dateX, layout.dateY);
        pw.drawString("" + invoice.dueDate, layout.dueDateX, layout.dueDateY);
        
        // Day and month are padded to two digits, so 7 prints as "07".
        String dd = "" + invoice.date.dia;
        if(dd.length() == 1)
            dd = "0" + dd;

        String mm = "" + invoice.date.mes;
        if(mm.length() == 1)
            mm = "0" + mm;
            
        pw.drawString(dd,
            layout.dayX, 
            layout.dayY);
        
        pw.drawString(mm,
            layout.monthX, 
            layout.monthY);
         
        pw.drawString(textFormat.convert(UtilFechas.meses[
            invoice.date.mes]),
            layout.monthNameX, 
            layout.monthNameY);
        

        // Only the last digit of the year is kept, so a year ending in 7 prints "7".
        pw.drawString(
            ""+(invoice.date.año % 10), 
            layout.yearDigitX, 
            layout.yearDigitY);
            
        // The short year is the last two characters of the date's string form.
        String fullDate = invoice.date + "";
        pw.drawString(
            fullDate.substring(fullDate.length() - 2), 
            layout.shortYearX, 
            layout.shortYearY);
            
        pw.drawString(
            ""+invoice.date.año, 
            layout.yearX, 
            layout.yearY);
        
        pw.drawString(
            textFormat.convert(invoice.client.name),
            layout.clientNameX, 
            layout.clientNameY);
            
        pw.drawString(textFormat.convert(invoice.client.rut),
            layout.rutX,
            layout.rutY);
            
        pw.drawString(
            textFormat.convert(invoice.client.giro), 
            layout.businessX,
            layout.businessY);
            
        // When the layout places the commune, address and commune are drawn apart. Otherwise they
        // are joined as "address, commune" at the address position.
        if(layout.communeX != 3000) {
            
            pw.drawString(
                textFormat.convert(invoice.client.address), 
                layout.addressX,
                layout.addressY);
            
            pw.drawString(textFormat.convert(invoice.client.commune),
                layout.communeX, 
                layout.communeY);
        }

        else {
            
            pw.drawString(
                textFormat.convert(invoice.client.address + ", " + 
                invoice.client.commune), 
                layout.addressX,
                layout.addressY);
        }         


            
        pw.drawString(
            textFormat.convert(invoice.client.city), 
            layout.cityX,
            layout.cityY);
            
        // If phone is non-empty, both numbers print at their own places. If it is empty, phone2
        // prints at its own place when the layout has one, and at the phone position otherwise.
        if(invoice.client.phone.length() > 0) {
            pw.drawString(
                invoice.client.phone,
                layout.phoneX, 
                layout.phoneY);
            pw.drawString(
                invoice.client.phone2,
                layout.phone2X, 
                layout.phone2Y);
        } else if (layout.phone2X != 3000) {
            pw.drawString(
                invoice.client.phone2,
                layout.phone2X, 
                layout.phone2Y);
        } else {
            pw.drawString(invoice.client.phone2,
                layout.phoneX, 
                layout.phoneY);
        }
            
        pw.drawString(
            invoice.client.fax, 
            layout.faxX,
            layout.faxY);
   
        pw.drawString(
            textFormat.convert(invoice.seller.name), 
            layout.sellerX,
            layout.sellerY);
            
        pw.drawString(
            textFormat.convert(invoice.seller.code), 
            layout.sellerCodeX,
            layout.sellerCodeY);
            
        if(invoice.referenceNumber.length() != 0)
            pw.drawString(
                ""+invoice.referenceNumber,
                layout.referenceNumberX, 
                layout.referenceNumberY);
                
        pw.drawString(
            invoice.attention,
            layout.recipientX, 
            layout.recipientY);
                
        // The header guide list is skipped in guide mode, where the detail already names the
        // guides.
        if(invoice.guideNumbers.length() != 0 && !guideMode)
        {
            pw.drawString("Seg\u00fan Gu\u00edas:",
                layout.guidesLabelX, 
                layout.guidesLabelY);
            if(layout.guidesRightX != 3000) {        
                Font f = new Font(
                    textFormat.fontName,
                    Font.PLAIN,
                    textFormat.fontSize);
                    
                // The guide numbers are wrapped to guidesRightX minus guidesX; line n prints
                // layout.toUnits(4*n) below guidesY, so the third line is toUnits(8) down.
                Vector vt = UtilI.getLineas(
                    textFormat.convert(invoice.guideNumbers),
                    f,
                    layout.guidesRightX - layout.guidesX,
                    printSettings);
                    
                for(int n = 0; n < vt.size(); n++) {
                    int yy2 = layout.guidesY;
                    if(n > 0) yy2 += layout.toUnits(4 * n);
                    
                    pw.drawString(
                        (String)vt.get(n),
                        layout.guidesX,
                        yy2);
                }
            }
            
            else
            {
                pw.drawString(
                    invoice.guideNumbers,
                    layout.guidesX,
                    layout.guidesY);
            }
        }

        pw.drawString(
            invoice.purchaseOrder,
            layout.purchaseOrderX, 
            layout.purchaseOrderY);
            
        pw.drawString(
            textFormat.convert(invoice.paymentTerms),
            layout.paymentTermsX,
            layout.paymentTermsY);

        pw.drawString(
            textFormat.convert(invoice.remarks), 
            layout.remarksX,
            layout.remarksY);
      
        pw.drawString(
            textFormat.convert(invoice.deliveryAddress), 
            layout.deliveryX,
            layout.deliveryY);
        
        pw.drawString(textFormat.convert(invoice.client.contact),
            layout.clientContactX, 
            layout.clientContactY);
            
        pw.drawString(textFormat.convert(invoice.footnote), 
            layout.footnoteX,
            layout.footnoteY);
            
        pw.drawString(textFormat.convert(invoice.footnote2), 
            layout.footnote2X,
            layout.footnote2Y);
      

            
        /* **********************      Detalle        ********************* */
        
        if(layout.formType == 1 && printSettings.cod == null)
        {
            // Scanning from the end, the last item line (or type 11 line) is moved to the end of
            // the vector, so it prints after any trailing lines: [item A, note of type 10] becomes
            // [note, item A].
            for(int n = lines.size() - 1; n >= 0; n--)
            {
                DocumentLine il = (DocumentLine)lines.get(n);    
                if(Product2.isItem(il.lineType)
                    || il.lineType == 11)
                {
                    lines.removeElementAt(n);
                    lines.add(il);
                    break;
                }
            }
        }
        
        
        // n indexes the vector while n2 counts printed rows. A skipped line gives its row back,
        // and a description wrapped to 3 lines at n2=0 makes the next line start at n2=3.
        for(int n = 0, n2 = 0; n < lines.size(); n++, n2++)
        {
            int yy = lineY(n2);
            
            DocumentLine il = (DocumentLine)lines.get(n);     
            // Types 10 and 11 take the else branch below and print only their wrapped description.
            if(il.lineType != 10 && il.lineType != 11)
            {
                if(!Product2.isItem(il.lineType))
                {
                    // Lines that are neither items nor type 10 or 11 print nothing here and use no
                    // row; adjustment lines appear later in the totals block.
                    n2--;
                }
                else
                {
                    // The number is n+1, the position in the vector, so skipped lines still count;
                    // an item at index 2 prints as "3.-".
                    pw.drawString((n + 1) + ".-", layout.itemNumberX,
                        yy);
                    
                    if(!hideDescriptions)
                        pw.drawString(il.code, layout.codeX, 
                            yy);
                    
                    // Unit, quantity, unit price and discount print only when hidePrices is 0;
                    // description and amounts print either way.
                    if(il.hidePrices == 0)
                    {
                        pw.drawString(il.unit, layout.unitX, yy);
                    
                        String t = "";
                        // Quantities below 10 get a leading "0" in front of the formatted value,
                        // so 5 prints as "05" followed by any decimals.
                        if(il.quantity.compareTo(new BigDecimal("10")) < 0) {
                            t = "0" + Util.getCifraConPuntos(
                                Util.round(il.quantity, 
                                Informe.N_DEC_MIN_VISTOS_CANT));
                        } else {
                            t = Util.getCifraConPuntos(
                                Util.round(il.quantity, 
                                Informe.N_DEC_MIN_VISTOS_CANT));
                        }
                            
                        pw.drawString(t, layout.quantityX, yy);
                    
                        t = Util.getCifraConPuntos(Util.round(il.unitPrice,
                            Informe.N_DEC_MIN_VISTOS_PREC));
                            
                        // The discount defaults to a whole-number percent such as "-10%". In
                        // discountMode 1 with a non-zero amount, it shows the rounded amount with
                        // a minus sign instead.
                        String discountText = "-" + Util.getCifraConPuntos(il.discountPercent, 0) + "%";
                        
                        if(il.discountMode == 1 && il.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
                            discountText = "-"+Util.getCifraConPuntos(
                                Util.round(il.discountAmount, 
                                Informe.N_DEC_MIN_VISTOS_PREC));
                        }
                        
                        // Sin columna de descuento: el descuento va junto al precio.
                        if(layout.discountColumnX == 3000 && il.discountAmount.compareTo(BigDecimal.ZERO) != 0)
                        {
                            // With Util.decimalMode 1, the last two characters of the price text
                            // are cut before the discount is appended in parentheses.
                            if(Util.decimalMode == 1) {
                                t = t.substring(0, t.length() - 2);
                            }
                            
                            t += "(" + discountText + ")";
                        }
                        
                        // The unit price is right-aligned at unitPriceX, and the discount at
                        // discountColumnX.
                        pw.drawString(t, 
                            layout.unitPriceX - UtilI.textWidth(t, g2d,
                                printSettings),
                            yy);
                            
                        pw.drawString(discountText, 
                            layout.discountColumnX - UtilI.textWidth(discountText, g2d, printSettings),
                            yy);
                    }
                    
                    Vector vt = null;
                    
                    try
                    {
                        vt = wrapText(textFormat.convert(il.description));
                    }
                    catch(Exception x)
                    {
                        UtilI.showError(dialog, x);
                        return;
                    }
                        
                    // The wrapped rows start at the item's own row, lineY(n2), and go down one
                    // line spacing each.
                    for(int m = 0; m < vt.size(); m++)
                    {
                        pw.drawString(
                            textFormat.convert((String) vt.get(m)), 
                            layout.descriptionX, 
                            lineY(n2 + m));
                    }
                    
                    // Ruled lines need a real Graphics2D and apply only to formType 1 without cod.
                    if(layout.formType == 1 
                        && printSettings.cod == null
                        && g2d != null)
                    {
                        // Each run of empty wrapped rows gets one line from 2 units below the row
                        // before the run to the last empty row. For ["a","","","b"] at n2=5, it
                        // goes from 2+lineY(5) to lineY(7).
                        for(int k = 0; k < vt.size(); k++)
                        {
                            if(((String) vt.get(k)).length() == 0)
                            {
                                int y1 = k, y2 = k;
                                k++;
                                while(k < vt.size()
                                    && ((String) vt.get(k)).length() == 0)
                                {
                                    y2 = k;
                                    k++;
                                }
                                
                                g2d.drawLine(
                                    layout.descriptionX, 2 + lineY(n2 + y1 - 1),
                                    layout.descriptionRightX - 40, lineY(n2 + y2));
                            }
                        }
                        
                        // After the last vector element, a line runs from its last text row down
                        // to detailBottomY.
                        if(n == lines.size() - 1)
                        {        
                            g2d.drawLine(
                                layout.descriptionX, 2 + lineY(n2 + vt.size() - 1),
                                layout.descriptionRightX - 40, layout.detailBottomY);
                        }
                    }

                    // With net prices, the line total is the net. The tax is computed only for tax
                    // kind 0, and the gross is net plus tax; if percentOf gives 190 for 1000 at
                    // 19, the columns show 1000, 190 and 1190.
                    if(invoice.grossPrices == 0)
                    {
                        String t = Util.getCifraConPuntos(il.total);
                        pw.drawString(t, layout.netColumnX -
                            UtilI.textWidth(t, g2d, pw.imp), yy);
                            
                        long dl = 0;
                        if(il.tax.kind == 0)
                            dl = Util.percentOf(il.total,
                                invoice.totals.taxRate);
                            
                        t = Util.getCifraConPuntos(dl);
                        pw.drawString(t, layout.taxColumnX -
                            UtilI.textWidth(t, g2d, pw.imp), yy);
                            
                        t = Util.getCifraConPuntos(il.total.longValue() + dl);
                        pw.drawString(t, layout.grossColumnX -
                            UtilI.textWidth(t, g2d, pw.imp), yy);
                    }
                    
                    else
                    {
                        // With gross prices, the net is total divided by 1 + rate/100, rounded
                        // half-up to 6 places and then truncated, and the tax is the remainder.
                        // For 1190 at 19 that gives 1000 and 190; for 1000 it gives 840 and 160.
                        String t = Util.getCifraConPuntos(il.total);
                        pw.drawString(t, layout.grossColumnX -
                            UtilI.textWidth(t, g2d, pw.imp), yy);
                        
                        long n1 = il.total.longValue();
                        if(il.tax.kind == 0)
                        {
                            BigDecimal bd = new BigDecimal(100);        
                            bd = bd.add(invoice.totals.taxRate);
                            bd = bd.divide(new BigDecimal(100));
                            n1 = il.total.divide(bd, 
                                6, 
                                BigDecimal.ROUND_HALF_UP).intValue();
                        }
                        
                        long dl = il.total.longValue() - n1;
                        t = Util.getCifraConPuntos(n1);
                        pw.drawString(t, layout.netColumnX -
                            UtilI.textWidth(t, g2d, pw.imp), yy);
                            
                        t = Util.getCifraConPuntos(dl);
                        pw.drawString(t, layout.taxColumnX -
                            UtilI.textWidth(t, g2d, pw.imp), yy);
                    }
                    
                    // The line total prints at lineTotalX in both price modes.
                    pw.drawString(Util.getCifraConPuntos(il.total), layout.lineTotalX -
                        UtilI.textWidth(Util.getCifraConPuntos(il.total), g2d, printSettings), yy);
                    
                    // Advances past the extra wrapped rows; the loop's own n2++ covers the first
                    // row.
                    n2 +=  vt.size() - 1;
                }
            }
            
            else
            {
                // Description-only lines of type 10 or 11 follow the same wrap, ruling and
                // row-advance rules as items, with no number or amounts.
                Vector vt = null;
                
                try
                {
                    vt = wrapText(textFormat.convert(il.description));
                }
                
                catch(Exception x)
                {
                    UtilI.showError(dialog, x);
                    return;
                }
                    
                for(int m = 0; m < vt.size(); m++)
                   pw.drawString(
                        textFormat.convert((String) vt.get(m)),
                        layout.descriptionX,
                        lineY(n2 + m));
                
                if(layout.formType == 1 
                    && printSettings.cod == null
                    && g2d != null)
                {
                    for(int k = 0; k < vt.size(); k++)
                    {
                        if(((String) vt.get(k)).length() == 0)
                        {
                            int y1 = k, y2 = k;
                            k++;
                            while(k < vt.size()
                                && ((String) vt.get(k)).length() == 0)
                            {
                                y2 = k;
                                k++;
                            }
                                
                            g2d.drawLine(
                                layout.descriptionX, 2 + lineY(n2 + y1 - 1),
                                layout.descriptionRightX - 40, lineY(n2 + y2));
                        }
                    }

                    if(n == lines.size() - 1)
                    {
                        g2d.drawLine(
                            layout.descriptionX, 2 + lineY(n2 + vt.size() - 1),
                            layout.descriptionRightX - 40, layout.detailBottomY);
                    }
                }
                
                n2 += vt.size() - 1;
            }
        }
        
        // The exempt total and the discount below print at their own positions only when they are
        // non-zero.
        if(invoice.totals.exempt.compareTo(BigDecimal.ZERO) != 0)
        {
            pw.drawString(
                textFormat.convert("Total exento $"),   
                layout.exemptLabelX - UtilI.textWidth(
                    textFormat.convert("Total exento $"),   
                    g2d,
                    printSettings),
                layout.exemptLabelY);
                    
            pw.drawString(
                Util.getCifraConPuntos(invoice.totals.exempt),   
                layout.exemptX - UtilI.textWidth(
                    Util.getCifraConPuntos(invoice.totals.exempt),
                    g2d,
                    printSettings),
                layout.exemptY);
        }
        
        if(invoice.totals.discount.compareTo(BigDecimal.ZERO) != 0)
        {
            pw.drawString(
                textFormat.convert("Descuento $"),   
                layout.discountLabelX - UtilI.textWidth(
                    textFormat.convert("Descuento $"),
                    g2d,
                    printSettings),
                layout.discountLabelY);
                    
            pw.drawString(
                Util.getCifraConPuntos(invoice.totals.discount),   
                layout.discountX - UtilI.textWidth(
                    Util.getCifraConPuntos(invoice.totals.discount),
                    g2d,
                    printSettings),
                layout.discountY);
        }
        
        // totalsX and valueX are right edges. Each stacked row subtracts totalsSpacing from rowY,
        // so it lands one spacing above the previous row.
        int totalsX =  layout.totalsLabelX;
        int valueX = layout.totalsValueX;
        
        int rowY = layout.totalsY;
        
        boolean specialTax = false;
        // Taxes are computed from the lines as printed, including the reorder and any guide line
        // inserted above.
        Vector taxes = TaxLine2.compute(
                invoice.currency, lines,
                invoice.pricesWithIva,
                invoice.totals.taxRate);

        for(int n = 0; n < taxes.size(); n++)
        {
            TaxLine2 tl = (TaxLine2)taxes.get(n);
            // Tax codes that match tax1Code to tax3Code print at fixed positions. The first other
            // code goes to the otherTax position when the layout has one, and the rest stack in
            // the totals column. With codes A=tax1, B and C, B takes the other position and C
            // stacks.
            if(tl.code == layout.tax1Code)
            {
                pw.drawString(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),
                    layout.tax1RateX -
                    UtilI.textWidth(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),
                    g2d, printSettings),
                    layout.tax1RateY);
                
                pw.drawString(Util.getCifraConPuntos(tl.amount),
                    layout.tax1AmountX -
                    UtilI.textWidth(Util.getCifraConPuntos(tl.amount),
                    g2d, printSettings),
                    layout.tax1AmountY);
            }
            
            else if(tl.code == layout.tax2Code)
            {
                pw.drawString(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),
                    layout.tax2RateX -
                    UtilI.textWidth(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),
                    g2d, printSettings),
                    layout.tax2RateY);
                
                pw.drawString(Util.getCifraConPuntos(tl.amount),
                    layout.tax2AmountX -
                    UtilI.textWidth(Util.getCifraConPuntos(tl.amount),
                    g2d, printSettings),
                    layout.tax2AmountY);   
            }
            
            else if(tl.code == layout.tax3Code)
            {
                pw.drawString(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),
                    layout.tax3RateX -
                    UtilI.textWidth(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),
                    g2d, printSettings),
                    layout.tax3RateY);
                
                pw.drawString(Util.getCifraConPuntos(tl.amount),
                    layout.tax3AmountX -
                    UtilI.textWidth(Util.getCifraConPuntos(tl.amount),
                    g2d, printSettings),
                    layout.tax3AmountY);   
            }
            
            else if(layout.otherTaxRateX != 3000 && !specialTax)
            {
                specialTax = true;
                    
                pw.drawString(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),
                    layout.otherTaxRateX -
                    UtilI.textWidth(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),
                    g2d, printSettings),
                    layout.otherTaxRateY);
                
                pw.drawString(Util.getCifraConPuntos(tl.amount),
                    layout.otherTaxAmountX -
                    UtilI.textWidth(Util.getCifraConPuntos(tl.amount),
                    g2d, printSettings),
                    layout.otherTaxAmountY);  
            }
            
            else
            {
                pw.drawString(
                    textFormat.convert(tl.name) + " $",   
                    totalsX - UtilI.textWidth(
                        textFormat.convert(tl.name) + " $",
                        g2d, printSettings),
                    rowY);
                        
                pw.drawString(Util.getCifraConPuntos(tl.amount),   
                    valueX - UtilI.textWidth(
                        Util.getCifraConPuntos(tl.amount),
                        g2d, printSettings),
                    rowY);
                        
                rowY -= layout.totalsSpacing;
            }
        }
        

        // The exempt total is stacked here only when net and exempt are both non-zero and the
        // layout has no separate exempt position.
        if(invoice.totals.net.compareTo(BigDecimal.ZERO) != 0
            && invoice.totals.exempt.compareTo(BigDecimal.ZERO) != 0
            && layout.exemptX == 3000)
        {
            pw.drawString(
                textFormat.convert("Total exento $"),   
                totalsX - UtilI.textWidth(
                    textFormat.convert("Total exento $"),
                    g2d,
                    printSettings),
                rowY);
                    
            pw.drawString(
                Util.getCifraConPuntos(invoice.totals.exempt),   
                valueX - UtilI.textWidth(
                    Util.getCifraConPuntos(invoice.totals.exempt),
                    g2d,
                    printSettings),
                rowY);
                
            rowY -= layout.totalsSpacing;
        }

        if(invoice.comment.length() != 0)
        {
            pw.drawString(textFormat.convert(invoice.comment),
                layout.commentX,
                layout.commentY);
        }
        
        // Adjustment lines are stacked from last to first. "(neto)" or "(exento)" is added only
        // when the invoice has both kinds of lines; type 1 prints positive and any other
        // adjustment prints with a minus sign.
        for(int n = lines.size() - 1; n >= 0; n--)
        {
            DocumentLine il  = (DocumentLine)lines.get(n);     
            if(Product2.isAdjustment(il.lineType))
            {
                String t = textFormat.convert(il.description);
                if(invoice.hasNetLines() && invoice.hasExemptLines())
                {
                    if(il.tax.kind == 0)
                        t += " (neto)";
                    else
                        t += " (exento)";
                }
  
                t = t + " $";
                pw.drawString(t,   
                    totalsX - UtilI.textWidth(
                        t,
                        g2d, printSettings),
                    rowY);
                
                if(il.lineType == 1)
                {
                    t = Util.getCifraConPuntos(il.total);
                    pw.drawString(t,   
                        valueX - UtilI.textWidth(
                            t,
                            g2d, printSettings),
                        rowY);
                }
                    
                else
                {
                    t = "-"+Util.getCifraConPuntos(il.total);
                    pw.drawString(t,   
                        valueX - UtilI.textWidth(
                            t,
                            g2d, printSettings),
                        rowY);
                }
                    
                rowY -= layout.totalsSpacing;
            }
        }

        // A stacked subtotal row appears only when the totals ask for it. The subtotal, net, tax,
        // rate and total that follow always print at their fixed positions.
        if(invoice.totals.showsSubtotal())
        {
            pw.drawString(textFormat.convert("SubTotal $"),   
                totalsX - UtilI.textWidth(
                    textFormat.convert("SubTotal $"),
                    g2d,
                    printSettings),
                rowY);
                    
            pw.drawString(Util.getCifraConPuntos(invoice.getSubtotal()),
                valueX - UtilI.textWidth(
                    Util.getCifraConPuntos(invoice.getSubtotal()),
                    g2d,
                    printSettings),
                rowY);
                        
            rowY -= layout.totalsSpacing;
        }
   
        pw.drawString(Util.getCifraConPuntos(invoice.getSubtotal()),
            layout.subtotalX -
            UtilI.textWidth(
            Util.getCifraConPuntos(invoice.getSubtotal()),
            g2d, printSettings),
            layout.subtotalY);

        pw.drawString(Util.getCifraConPuntos(invoice.totals.net),
            layout.netX -
            UtilI.textWidth(
            Util.getCifraConPuntos(invoice.totals.net),
            g2d, printSettings),
            layout.netY);

        pw.drawString(Util.getCifraConPuntos(invoice.totals.tax),
            layout.taxX -
            UtilI.textWidth(
            Util.getCifraConPuntos(invoice.totals.tax),
            g2d, printSettings),
            layout.taxY);

        // The tax rate prints with no decimals and a "%" sign.
        String t = Util.getCifraConPuntos(invoice.totals.taxRate, 0) + "%";
        pw.drawString(t,
            layout.taxRateX -
            UtilI.textWidth(t,
            g2d, printSettings),
            layout.taxRateY);

        pw.drawString(Util.getCifraConPuntos(invoice.totals.total),
            layout.totalX -
            UtilI.textWidth(
            Util.getCifraConPuntos(invoice.totals.total),
            g2d, printSettings),
            layout.totalY);



        // The words come from the total's long value followed by " pesos", are converted, end with
        // ".-", and get "SON: " in front when wordsPrefix is 1.
        t = Util.amountInWords(invoice.totals.total.longValue()) + " pesos";
        t = textFormat.convert(t) + ".-";
        
        if(layout.wordsPrefix == 1)
        {
            t = "SON: " + t;
        }
        
        // With a second words line, the longest prefix that fits between wordsX and wordsRightX is
        // found by shrinking from the full length. If the whole text fits, or only the empty
        // prefix does, the full text prints on the first line.
        if(layout.words2X != 3000)
        {
            boolean hasFit = false;
            int n = t.length();
            while(n >= 0)
            {
                String o = t.substring(0, n);
                if(UtilI.textWidth(o, g2d, printSettings) <= 
                   layout.wordsRightX - layout.wordsX)
                {
                    if(n == t.length() || n == 0) {
                        pw.drawString(t,
                            layout.wordsX,
                            layout.wordsY);
                        hasFit = true;
                    }
                    
                    break;
                }
                
                n--;
            }
            
            if(!hasFit)
            {
                // Otherwise the split moves back to the nearest space at or before the fit point.
                // For a 60-character text that fits to 45, with a space at 41, characters 0 to 40
                // go on the first line and 42 onward on the second.
                while(n >= 0 && t.charAt(n) != ' ')
                    n--;
                    
                pw.drawString(t.substring(0, n),
                    layout.wordsX,
                    layout.wordsY);
                    
                pw.drawString(t.substring(n + 1),
                    layout.words2X,
                    layout.words2Y);
            }
        } else {
            pw.drawString(t,
                layout.wordsX,
                layout.wordsY);
        }

        if(g2d != null) pw.go(g2d);
    }
    
    /**
     * The row position is detailTopY plus n line spacings, truncated. With top 200 and spacing
     * 12.5, row 3 gives 237, and n=-1 gives the row above the first.
     */
    private int lineY(int n)
    {
        return layout.detailTopY +
            layout.lineSpacing.multiply(new BigDecimal(n)).intValue();
    }

    /**
     * Writes a one-page PDF the size of the layout by painting onto a template through a
     * Graphics2D with a DefaultFontMapper, then placing the template at the origin.
     */
    public void exportPdf(String s) throws Exception
    {
        Document document = new Document(
            new Rectangle(layout.pageWidth, layout.pageHeight));
        PdfWriter writer = PdfWriter.getInstance(
            document, new FileOutputStream(s));
            
        document.open();
        PdfContentByte pcb = writer.getDirectContent();
        
        for(int n = 0; n < 1; n++)
        {
            if(n != 0) document.newPage();
            
            PdfTemplate tpl = pcb.createTemplate(
                layout.pageWidth, layout.pageHeight);
            Graphics2D g2 = tpl.createGraphics(layout.pageWidth,
                    layout.pageHeight,
                    new DefaultFontMapper());
            
            GraficoTexto pw = new GraficoTexto(printSettings);
            paintInvoice(g2, pw);
            // dispose ends the drawing on the template before it is added to the page.
            g2.dispose();
            
            pcb.addTemplate(tpl, 0, 0);
        }
        
        // Closing the document finishes the PDF written to the file stream.
        document.close();
    }
}
