/*
 * Builds a payment printout as a stack of reutil sections, splits them into pages, and draws those
 * pages for an embedded preview, a scrolling dialog preview and the printer. setPayment stores the
 * payment, may swap the print settings for received payments, and calls layoutPages, which
 * rebuilds every section and creates the pager that paintPage later draws from. The preview panels
 * and print() all read the shared currentPage, pageList and pager, so a payment must be set before
 * anything is painted or printed. Printing goes either through a direct text path or through a
 * printer dialog, and a driver mode of 0 adds a text-mode pass for the first page.
 */
package facturacion.cliente;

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
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import reutil.Util;
import reutil.UtilI;

/**
 * Printable that lays a payment out as blocks, paginates them with reutil.ManejadorSeccionesDoc and serves the
 * embedded preview, the zoomed preview and printing.
 */
public class PaymentPrinter implements Printable
{
    /**
     * Settings every layout step reads. useReceivedConfig replaces this object for payments with a
     * clientId, so sections must be rebuilt after it changes.
     */
    public facturacion.ent.PrintConfig5 document;
    public int marginLeft= facturacion.ent.Units.toPixels(15);
    public int marginTop=  facturacion.ent.Units.toPixels(15);
    public boolean continuous= false;
    private JDialog parentDialog;
    private JPanel previewPanel;
    /**
     * Size in pixels of the scaled page inside the embedded preview; setupPreview derives it so
     * the page keeps its aspect ratio.
     */
    int previewWidth, previewHeight;
    facturacion.ent.Payment payment;
    public reutil.ManejadorSeccionesDoc pager;
    /**
     * One entry per page as returned by the pager, so its size is the page count that print() and
     * the preview panels check.
     */
    private Vector pageList= new Vector();
    /**
     * Print state held from setPrintState; each paint wraps it in a new GraficoTexto.
     */
    reutil.Impresora printState;
    /**
     * Page the preview panels draw and advance; setPayment resets it to 0.
     */
    int currentPage= 0;

    public void showPreview(boolean navigable)
    {
        // In the evaluation version the dialog preview is refused with a message and no dialog is
        // created.
        if(reutil.UtilI.versionEvaluacion)
        {
            reutil.UtilI.showMessage((Window) parentDialog,
                              "La versión de evaluación no imprime este documento.");
            return;
        }

        JDialog diag= new JDialog(parentDialog, "Preview impresión.", false);
        JScrollPane pane= new JScrollPane();
        diag.add(pane);

        // The dialog is the page size plus 31 pixels each way, capped at 798 by 540; a bigger page
        // scrolls inside the pane.
        diag.setSize(Math.min(document.pageWidth + 31, 798),
                     Math.min(document.pageHeight + 31,540));
        // Unscaled, non-fitted panel whose preferred size equals the page, so the scroll pane's
        // range covers the whole page.
        PagePanel7 panelPag= new PagePanel7(this, diag, false,
                                                 navigable);

        panelPag.setPreferredSize(new Dimension(document.pageWidth, document.pageHeight));
        pane.setViewportView(panelPag);

        pane.getVerticalScrollBar().setUnitIncrement(20);
        reutil.UtilI.showWindow((Window) diag);
        diag.repaint();
    }

    public int getPageCount()
    {
        return pageList.size();
    }

    public void setPayment(facturacion.ent.Payment pay)
    {
        this.payment= pay;
        try
        {
            // A positive clientId switches settings before layout, so sections are built with the
            // received-payments values. An exception in either step is shown and leaves pageList
            // as it was, because pageList is only reassigned after the pager is built.
            if(pay.clientId>0)
                useReceivedConfig();
            layoutPages();
        }
        catch(Exception exception)
        {
            reutil.UtilI.showError(parentDialog, exception);
        }

        // Runs even after an error, so the previews always restart at the first page.
        currentPage= 0;
    }

    /**
     * A received payment (one of a client) prints with the received-payments settings
     * (PrintConfigDialog6) in the fields the layout reads; the others keep the emitted-payments ones.
     */
    private void useReceivedConfig() throws Exception
    {
        facturacion.ent.PrintConfig6 c= facturacion.app.AppContext.CatalogService.readPaymentPrintConfig(
                                                                 facturacion.app.AppContext.Session);
        // A new PrintConfig5 is filled, so every field not copied below keeps the value a new
        // PrintConfig5 starts with rather than the emitted-payments one.
        document= new facturacion.ent.PrintConfig5();
        document.paperWidth= c.paperWidth;
        document.paperLength= c.paperHeight;
        document.printAreaSize= c.printAreaHeight;
        document.adjustX= c.adjustX;
        document.adjustY= c.adjustY;
        document.fontName= c.fontName;
        // The received config's fontPitch feeds fontSize, while its fontSize feeds headerFontSize.
        document.fontSize= c.fontPitch;
        document.headerText= c.headerText;
        document.headerFontSize= c.fontSize;
        document.firstLineTitle= c.firstLineIsTitle;
        document.centerLines= c.centerLines;
        document.signatures= c.signatures;
        // prepare runs only after all fields are copied, as the constructor also does after
        // loading its settings.
        document.prepare();
    }

    public void layoutPages() throws Exception
    {
        // Sections are rebuilt from the current payment and settings on every call, so changes to
        // either show up only after this runs.
        Vector pages= new Vector();
        buildPages(pages);
        // The pager works between marginTop and printableHeight minus marginTop; e.g. with a
        // margin of 60 and a printable height of 1000, content fits in 940 pixels from y=60.
        pager= new reutil.ManejadorSeccionesDoc(pages, marginTop, document.printableHeight-marginTop);
        pageList= pager.getNItemsPorPagina();
        // The first page number is only changed when the settings give a positive one.
        if(document.firstPageNumber>0)
            pager.setFirstPageNumber(document.firstPageNumber);

        // Only the embedded preview is repainted here; it stays null when the constructor got no
        // host panel.
        if(previewPanel!=null)
            previewPanel.repaint();
    }

    public PaymentPrinter(JDialog parent, JPanel previewPanel)
    {
        try
        {
             // Emitted-payments settings are the default; setPayment may replace them for a
             // client's payment.
             document= facturacion.app.AppContext.CatalogService.getPaymentPrintConfig(facturacion.app.AppContext.Session);
        }
        catch(Exception e)
        {
            reutil.UtilI.showError(parent, e);
        }

        document.prepare();
         
        // The default state is stored through setPrintState, which keeps the result of its clon().
        setPrintState(facturacion.ent.DocumentTypes.defaultPrintState);
        setupPreview(parent, previewPanel);
    }

    private void setupPreview(JDialog parent, JPanel panelPreview)
    {
        parentDialog= parent;
        // Unlike showPreview and printPayment, this only warns in the evaluation version and goes
        // on building the preview.
        if(reutil.UtilI.versionEvaluacion)
           reutil.UtilI.showMessage((Window) parentDialog,
                              "La versión de evaluación no imprime este documento.");

        // Without a host panel there is no embedded preview, and previewPanel stays null.
        if(panelPreview==null)
            return;

        previewPanel= new PagePanel7(this, parent, true, false);
        panelPreview.add(previewPanel, 0);
        // pack() lays the dialog out so the new panel has a real size to measure before the ratio
        // is computed.
        parent.pack();
        int panelWidth= previewPanel.getSize().width;
        int panelHeight= previewPanel.getSize().height;

        int docWidth= document.pageWidth;
        int docHeight= document.pageHeight;

        // Cross-multiplying compares the two aspect ratios without division. E.g. a 200x300 panel
        // and a 600x800 page give 300*600=180000 > 800*200=160000, so the width limits:
        // previewWidth=199 and previewHeight=800*199/600=265.
        if(panelHeight*docWidth>docHeight*panelWidth) //doc más ancho
        {
            previewWidth= panelWidth-1;
            previewHeight= docHeight*previewWidth/docWidth;
        }
        else //doc más alto
        {
            previewHeight= panelHeight-1;
            previewWidth= docWidth*previewHeight/docHeight;
        }

        // FlowLayout then keeps this preferred size instead of stretching the panel to the host.
        previewPanel.setPreferredSize(new Dimension(previewWidth, previewHeight));
        panelPreview.setLayout(new FlowLayout());
        previewPanel.repaint();
    }

    public void setPrintState(reutil.Impresora docState)
    {
        printState= docState.clon();
        printState.nombreCompleto= printState.nombreCompleto;
    }

    public boolean printPayment()
    {
        if(reutil.UtilI.versionEvaluacion)
        {
           reutil.UtilI.showMessage((Window) parentDialog,
                              "La versión de evaluación no imprime este documento.");
            return false;
        }

        try
        {
            // When the direct-print option is set, the printout goes straight to the configured
            // printer through imprimeGT with the printer list, the print state and the paper.
            // Otherwise imprime runs with the parent dialog. Both receive this object as the page
            // painter.
            if(facturacion.ent.DocumentTypes.options.contains(
               facturacion.ent.DocumentTypes.directPrintOption))
            {
                Vector vecAccounts= facturacion.app.AppContext.DataAccess.getPrinters(
                                                                 facturacion.app.AppContext.Session);

                // The paper gets the page size, and orientation 1 is passed as true.
                reutil.Imprimidor.imprimeGT("Pago ID "+payment.id, 
                                                      this,
                                                      vecAccounts,
                                                      printState,
                                                      new reutil.Papel(
                                                           document.pageWidth,
                                                           document.pageHeight,
                                                           document.orientation==1),
                                                      facturacion.ent.DocumentTypes.
                                                           getPrinterName(facturacion.ent.DocumentTypes.printerSetting),
                                                      true);
            }
            else
            {
                reutil.Imprimidor.imprime(parentDialog,//parent window
                                               "Pago Id "+payment.id, //report name
                                               this,
                                               document.pageWidth,
                                               document.pageHeight,
                                               document.orientation==1,
                                               facturacion.ent.DocumentTypes.
                                                  getPrinterName(
                                                  facturacion.ent.DocumentTypes.printerSetting));
            }
        }
        catch(Exception exception)
        {
            reutil.UtilI.showError(parentDialog, exception);
            return false;
        }

        // With modoDriver 0, page 0 is also painted with a null Graphics, which makes paintPage
        // draw into the GraficoTexto. That text is then sent with go using the page height. Only
        // the first page takes this path.
        if(printState.modoDriver==0)
        {
            reutil.GraficoTexto pageHandler= new reutil.GraficoTexto(printState);
            paintPage(null, pageHandler, 0);
    
            try
            {
                pageHandler.go(printState, document.pageHeight);
            }
            catch(Exception e)
            {
                reutil.UtilI.showError(parentDialog, e);
                return false;
            }
        }
        return true;
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException
    {
        // As the Printable contract requires, returning NO_SUCH_PAGE for an index at or past the
        // page count ends the job; e.g. with 2 pages, index 2 stops.
        if(pageIndex+1>getPageCount())
            return Printable.NO_SUCH_PAGE;

        Graphics2D g2= ( Graphics2D )g; 

    	if(Programa.cargando)
    		g2.scale(0.5, 1);

    	int pageWidth= document.pageWidth;
        int pageHeight= document.pageHeight;

        // The PageFormat's paper is set to the page size with the imageable area at the origin, so
        // the page is not inset from the paper edge.
        java.awt.print.Paper p= new java.awt.print.Paper();

        p.setSize(pageWidth * 1.0, pageHeight * 1.0);
        p.setImageableArea(0.0, 0.0, pageWidth * 1.0, pageHeight * 1.0);
        pf.setPaper(p);

        // The settings' offsets shift the whole page first, so the clip that follows is in shifted
        // coordinates and covers exactly one page.
        g2.translate(document.offsetX, document.offsetY);    
        g2.setClip(0,0, pageWidth, pageHeight);
        paintPage(g2, new reutil.GraficoTexto(printState), pageIndex);
        return Printable.PAGE_EXISTS;
    }

    /**
     * Sections are added in this order: legal text, the two-table heading, the payment details,
     * signatures if any, and the footer. Each spans marginLeft to pageWidth minus marginLeft
     * unless noted.
     */
    private void buildPages(Vector pages) throws Exception
    {
        reutil.SeccionDocTitulo legalText=
            new reutil.SeccionDocTitulo(marginLeft,document.pageWidth-marginLeft);
  
        legalText.setFuenteArriba(
                 new Font(document.fontName, Font.PLAIN, document.legalFontSize));
  
        legalText.setTexto(document.legalText);
        legalText.setMargins(document.legalMarginTop, document.legalMarginBottom);
        legalText.setAlignment(document.legalAlignment);
        // legalBold and legalUnderline count as set only when equal to 1.
        legalText.setTextoConTitulo(document.legalBold==1);
        legalText.setUnderline(document.legalUnderline==1);
        pages.add(legalText);
  
        // Holds two tables side by side: documents, supplier and notes on the left, and date,
        // amount, ID and payment type on the right.
        reutil.SeccionDocAgrupH headSection= new reutil.SeccionDocAgrupH(marginLeft,document.pageWidth-marginLeft);
        reutil.Informe interData= new reutil.Informe();
        interData.inicializarColumnas(2);
        interData.setMultiLinea(1,true);
  
        // Column 1 of the payment-documents report gives the text of the Documento(s) row.
        String invoices= facturacion.app.AppContext.CatalogService.getPaymentDocuments(
                                       facturacion.app.AppContext.Session,
                                       payment.id).getSDatosCol(1);
  
        interData.agregarComoFila(new Object[]{"Documento(s)",invoices});
       
        // Proveedor is added only for a positive supplierId, and Obs Pago only for non-empty
        // notes, so the left table has one to three rows.
        if(payment.supplierId>0)
            interData.agregarComoFila(new Object[]{"Proveedor", 
          facturacion.app.AppContext.CatalogService.getSupplierName(facturacion.app.AppContext.Session, payment.supplierId)});
            
           
        if(payment.notes.length()>0)
            interData.agregarComoFila(new Object[]{"Obs Pago", payment.notes});
  
        // Point 69% of the way from marginLeft to pageWidth minus marginLeft; e.g. pageWidth 600
        // and marginLeft 50 give (1550+37950)/100 = 395, which is 50+0.69*500.
        int secondWidth= (31*marginLeft+69*(document.pageWidth-marginLeft))/100;
  
        reutil.TablaDoc tblFirstData=
            new reutil.TablaDoc(interData);
  
        // The left table ends 3 pixels before secondWidth and is split 29/71 between labels and
        // values. The right table starts 3 pixels after it, leaving a 6-pixel gap.
        tblFirstData.setPosis(Util.splitColumns(headSection.iniX, secondWidth-3,
                                 new int[]{ 29,71 }));
  
        // Row step is the body font size plus 3; e.g. a size of 10 gives 13 pixels per row.
        tblFirstData.incY= document.bodyFontSize+3;
  
       

        reutil.SeccionDocTabla cellInternalData=
            new reutil.SeccionDocTabla(marginLeft, secondWidth);
  
        cellInternalData.setFonts((Font) null,
                 new Font(document.fontName, Font.PLAIN, document.bodyFontSize));
  
        cellInternalData.setTabla(tblFirstData);
  
        headSection.agregarSeccion(cellInternalData);
  
        reutil.Informe reportData=
                      new reutil.Informe();
  
        reportData.inicializarColumnas(2);
        reportData.setMultiLinea(1,true);
        // Values in the right table are right-aligned under their labels.
        reportData.setAlignCol(1, Util.DERECHA);
  
        
        reportData.agregarComoFila(new Object[]{"Fecha", ""+payment.date});
        
        reportData.agregarComoFila(new Object[]{"Monto",
                    "$ "+Util.getSValorTotalPantalla(payment.amount, payment.currency)});
        
        reportData.agregarComoFila(new Object[]{"ID Pago",
                                     payment.id});
  
        reportData.agregarComoFila(new Object[]{"Tipo Pago",
             facturacion.ent.Payment.typeName(payment.paymentType)});
  
        reutil.TablaDoc secondData=
            new reutil.TablaDoc(reportData);
  
        secondData.setPosis(Util.splitColumns(secondWidth+3, headSection.finX,
                                 new int[]{ 39,61 }));
  
        secondData.incY= document.bodyFontSize+3;
  
        // Cells (1,1) and (2,1) of the right table are drawn in bold.
        secondData.agregarCeldaEnNegrita(1,1);
        secondData.agregarCeldaEnNegrita(2,1);
  
        reutil.SeccionDocTabla cellData= new reutil.SeccionDocTabla(secondWidth+3, document.pageWidth-marginLeft);
        cellData.setFonts((Font) null,
               new Font(document.fontName,Font.PLAIN,document.bodyFontSize));
  
        cellData.setTabla(secondData);
        headSection.agregarSeccion(cellData);
        pages.add(headSection);
        addPaymentDetails(pages);
  
 
   
        //Firmas
        Vector vecSignSizes= new Vector();
        // Each signature block shows the annotation's label and text. Blocks are placed 135 pixels
        // apart from marginLeft+5, and the container is added only when at least one exists.
        for(int i=0; i<document.signatures.size(); ++i)
        {
            reutil.EtiqCont notation= ( reutil.EtiqCont ) document.signatures.
                get(i);
            vecSignSizes.add(new reutil.FirmaDoc("", true,
                                   notation.etiqueta, notation.contenido));
        }
  
        if(vecSignSizes.size()!=0)
        {
            reutil.SeccionDocFirmas signers= new reutil.SeccionDocFirmas(marginLeft+5,
                                                 document.pageWidth-marginLeft-5);
  
            signers.setFuente(new Font(document.fontName, Font.PLAIN, document.bodyFontSize));
            for(int i=0; i<vecSignSizes.size(); ++i)
            {
                reutil.FirmaDoc signer= ( reutil.FirmaDoc ) vecSignSizes.get(i);
                signer.setX(marginLeft+5+i*135);
                signers.agregarFirma(signer);
            }
            pages.add(signers);
        }
  
        // The footer spans the full margins and uses the custom footer text only when
        // useCustomFooter equals 1; any other value uses the default text.
        reutil.SeccionDocPiePagina pageFoot= new reutil.SeccionDocPiePagina(marginLeft, document.pageWidth-marginLeft);
        pageFoot.setFuente(new Font(document.fontName, Font.PLAIN, document.bodyFontSize));
  
        if(document.useCustomFooter==1)
            pageFoot.setTextoAlPie(document.customFooter);
        else
            pageFoot.setTextoAlPie(document.defaultFooter);
  
        pages.add(pageFoot);
    }

    /**
     * Adds one table for the payment type. CH, VV, TR and TD show a row built from a bank account,
     * DE shows the credit note, and any other type adds no section.
     */
    private void addPaymentDetails(Vector pages)
    throws Exception
    {
        reutil.SeccionDocTabla cellData= new reutil.SeccionDocTabla(marginLeft, document.pageWidth-marginLeft);
        cellData.setFonts(new Font(document.fontName, Font.BOLD, 10),
                   new Font(document.fontName, Font.PLAIN, document.bodyFontSize));

        reutil.Informe reportData= new reutil.Informe();
        // CH is the only type that also shows a date column, read from payment.check.
        if(payment.paymentType.equals("CH"))
        {
            facturacion.ent.BankAccount bankAcc=
                           facturacion.app.AppContext.DataAccess.getBankAccount(
                                   facturacion.app.AppContext.Session, payment.check.accountId);
            
            String bankName= facturacion.app.AppContext.DataAccess.getBankName(
                    facturacion.app.AppContext.Session,bankAcc.bankId);
            
            
            reportData.agregarComoFila(new Object[] {payment.check.number,
            bankAcc.accountNumber,
            bankName,
            payment.check.date});

            reportData.setTitulosColumnas(new String[]{"N°Cheque", "N°Cuenta", "Banco",
            "Fecha"});

            reportData.setMultiLinea(2, true);
            // Starting widths are 30, 30, 62 and 30. The Banco column then grows so the columns
            // fill the section's width.
            reportData.setAnchosCol(new int[]{30, 30, 62, 30});
            reportData.setAlignsCol(new int[]{Util.IZQUIERDA,
                Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA});
            reportData.expandirAnchosCol(reportData.getNCol("Banco"),cellData.finX-
                                   cellData.iniX);
        }
        else if(payment.paymentType.equals("VV"))
        {
            // VV shows the same account data as CH, without the date column.
            facturacion.ent.BankAccount bankAcc=
                           facturacion.app.AppContext.DataAccess.getBankAccount(
                                   facturacion.app.AppContext.Session, payment.check.accountId);
            
            String bankName= facturacion.app.AppContext.DataAccess.getBankName(
                    facturacion.app.AppContext.Session,bankAcc.bankId);
            
            
            reportData.agregarComoFila(new Object[] {payment.check.number,
            bankAcc.accountNumber,
            bankName});

            reportData.setTitulosColumnas(new String[]{"N°Cheque", "N°Cuenta", "Banco"});

            reportData.setMultiLinea(2, true);
            reportData.setAnchosCol(new int[]{30, 30, 62});
            reportData.setAlignsCol(new int[]{Util.IZQUIERDA,
                                       Util.IZQUIERDA,
                                       Util.IZQUIERDA});

            reportData.expandirAnchosCol(reportData.getNCol("Banco"),cellData.finX-
                                   cellData.iniX);
        }
        else if(payment.paymentType.equals("TR"))
        {
            // The account comes from the first entry of accountPayments, while the number column
            // still reads payment.check.number.
            facturacion.ent.BankAccount bankAcc=
                           facturacion.app.AppContext.DataAccess.getBankAccount(
                                   facturacion.app.AppContext.Session,
                                   ((facturacion.ent.AccountPayment)
                                      payment.accountPayments.get(0)).accountId);

            String bankName=  facturacion.app.AppContext.DataAccess.getBankName(
                    facturacion.app.AppContext.Session, bankAcc.bankId);


            reportData.agregarComoFila(new Object[]{payment.check.number,
                                           bankAcc.accountNumber,
                                           bankName});

            reportData.setTitulosColumnas(new String[]{"N°Transf.",
                                           "N°Cuenta Origen",
                                           "Banco"});

            reportData.setMultiLinea(2, true);
            reportData.setAnchosCol(new int[]{30, 30, 62});
            reportData.setAlignsCol(new int[]{Util.IZQUIERDA,
                                       Util.IZQUIERDA,
                                       Util.IZQUIERDA});

            reportData.expandirAnchosCol(reportData.getNCol("Banco"),
                                   cellData.finX-cellData.iniX);
        }
        else if(payment.paymentType.equals("TD"))
        {
            facturacion.ent.BankAccount bankAcc=
                facturacion.app.AppContext.DataAccess.getBankAccount(
                        facturacion.app.AppContext.Session,
                        ((facturacion.ent.AccountPayment)payment.accountPayments.get(0)).accountId);

            String bankName=
                facturacion.app.AppContext.DataAccess.getBankName(facturacion.app.AppContext.Session,
                                           bankAcc.bankId);

            reportData.agregarComoFila(new Object[]{payment.check.number,
                                           bankAcc.accountNumber,
                                           bankName});

            // TD differs from TR only in the first column's title.
            reportData.setTitulosColumnas(new String[]{"N°Oper.",
                                           "N°Cuenta Origen",
                                           "Banco"});

            reportData.setMultiLinea(2,true);
            reportData.setAnchosCol(new int[]{30, 30, 62});
            reportData.setAlignsCol(new int[]{Util.IZQUIERDA,
                                       Util.IZQUIERDA,
                                       Util.IZQUIERDA});
            reportData.expandirAnchosCol(reportData.getNCol("Banco"),
                                   cellData.finX-cellData.iniX);
        }
        else if(payment.paymentType.equals("DE"))
        {
            // Without a positive creditNoteId no section is added at all.
            if(payment.creditNoteId<=0)
                return;
       
            facturacion.ent.CreditNote note= facturacion.app.AppContext.DataAccess.getCreditNote(
                                                    facturacion.app.AppContext.Session,
                                                    payment.creditNoteId);
            
            // A single cell holds the document type name followed by N° and the note's number.
            reportData.agregarComoFila(new Object[] {facturacion.ent.DocumentTypes.documentTypeName(note.documentType)+
                                                            " N°"+note.number});
 
            reportData.setTitulosColumnas(new String[]{"N°Crédito"});
            reportData.setAnchosCol(new int[]{100});
            reportData.setAlignsCol(new int[]{Util.IZQUIERDA});
            reportData.expandirAnchosCol(reportData.getNCol("N°Crédito"),
                                   cellData.finX-cellData.iniX);
        }
        else
            return;
        
 
        // Positions are computed from the section's left edge with calcPosis, rather than set
        // explicitly as in the heading tables.
        reutil.TablaDoc table= new reutil.TablaDoc(reportData);
  
        table.calcPosis(cellData.iniX);
        table.incY= document.bodyFontSize+3;
        cellData.setTabla(table);
        pages.add(cellData);
    }
  
     
  
    /**
     * With a Graphics, the pager draws the page straight onto it in black. With null, as
     * printPayment passes for modoDriver 0, the pager draws into the GraficoTexto instead, and
     * printPayment then sends it with go.
     */
    final void paintPage(Graphics2D g2, reutil.GraficoTexto pageHandler, int pageIndex)
    {
        pageHandler.g= g2;
        if(g2!=null)
        {
            pageHandler.setColor(Color.black); 
            pager.dibujar(g2, marginTop, pageIndex);
        }
        else
        {
            pageHandler.setGraphics(g2);
            pager.dibujar(pageHandler, marginTop, pageIndex);
            if(g2!=null)
                pageHandler.go(g2);
        }
    }
}
