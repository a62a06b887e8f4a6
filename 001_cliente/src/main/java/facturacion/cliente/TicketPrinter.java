/*
 * Lays out and renders one sale as a narrow ticket and sends it to an embedded preview, a pop-up
 * preview, a printer through Printable, or a PDF file. setSale must run first: it loads the
 * seller, customer and note, sets the page height from the content via computeHeight, resizes the
 * embedded preview to the new aspect ratio and rebuilds the paginator. Every output path then
 * calls drawPage, which reads the sale and the page size in pageSettings.porteX and porteY, so
 * screen, printer and PDF share one drawing routine. PreviewPanel8 instances read this object's
 * sale, pageIndex and preview size fields and call back into drawPage and showPreview.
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
import facturacion.ent.Client;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.NotaVenta;
import facturacion.ent.Units;
import reutil.Impresora;
import reutil.PosisImpBasic;
import reutil.ManejadorSeccionesDoc;
import reutil.Imprimidor;
import reutil.Util;
import reutil.UtilI;

public class TicketPrinter implements Printable
{
  /**
   * Page geometry and layout flags; porteX and porteY are the page width and height used by every
   * output path, and setSale overwrites porteY to fit the current sale.
   */
  public PosisImpBasic pageSettings;
  /**
   * Left and right margins bound the horizontal rules and the right-aligned figures; the top
   * margin is where the logo is drawn and is passed to the paginator.
   */
  public int marginLeft =Units.toPoints(3), marginRight=Units.toPoints(3), marginTop=Units.toPoints(2);

  public boolean printAll=false;
  private JDialog dialog;
  private JPanel panel, previewPanel;
  /**
   * Size of the scaled embedded preview; PreviewPanel8 divides these by porteX and porteY to get
   * its scale factors, so they are recomputed whenever porteY changes.
   */
  int previewWidth, previewHeight;
  /**
   * drawPage dereferences this without a null check, so setSale must run before printing or
   * writing a PDF; PreviewPanel8 skips drawing while it is null.
   */
  NotaVenta sale;
  /**
   * Filled by setSale; a failed lookup leaves them null or empty, and drawPage then prints empty
   * text for the seller or customer.
   */
  private Employee seller;
  private Client customer;
  private String note;
  public ManejadorSeccionesDoc paginator;
  /**
   * Per-page item counts from the paginator, replaced on every rebuildPages call.
   */
  private Vector pageList=new Vector();
  /**
   * Page shown by the previews; setSale resets it to 0 and a click in a paged PreviewPanel8
   * advances it.
   */
  int pageIndex=0;

  /**
   * Opens a non-modal dialog with an unscaled preview at the page's natural size inside a scroll
   * pane and returns that panel; in evaluation mode it shows a message and returns null without
   * opening anything.
   */
  public PreviewPanel8 showPreview(boolean paged)
  {
    if (UtilI.versionEvaluacion) {
      UtilI.showMessage(this.dialog, "La versión de evaluación no imprime este documento.");
      return null;
    }
    JDialog jd=new JDialog(this.dialog,"Preview impresión.",false);
    JScrollPane jsp=new JScrollPane();
    jd.add(jsp);
    // The window is the page plus a border allowance, capped at 798 by 540; e.g. porteX 200 and
    // porteY 600 give 236 by 540, and the scroll pane covers the rest.
    jd.setSize(new Dimension(Math.min(this.pageSettings.porteX + 4 * 9,798),Math.min(this.pageSettings.porteY + 4 * 10,540)));
    // Unscaled panel: a click closes the dialog or, when paged, steps pageIndex until the last
    // page reported by getPageCount.
    PreviewPanel8 pp=new PreviewPanel8(this,jd,false,paged);
    pp.setPreferredSize(new Dimension(this.pageSettings.porteX,this.pageSettings.porteY));
    jsp.setViewportView(pp);
    jsp.getVerticalScrollBar().setUnitIncrement(20);
    UtilI.showWindow((Window) jd);
    jd.repaint();
    return pp;
  }

  /**
   * Returns 1, so print accepts only page 0, writePdf writes one page and a paged preview closes
   * on its first click.
   */
  public int getPageCount()
  {
    return 1;
  }

  /**
   * Loads a sale and refreshes everything derived from it; call it before any print, preview or
   * PDF output.
   */
  public void setSale(NotaVenta s)
  {
    this.sale=s;
    // Derived state is cleared first, so a failed lookup below leaves a null seller and customer
    // and an empty note rather than those of the previous sale.
    this.pageIndex=0;
    this.note="";
    this.seller=null;
    this.customer=null;
    try {
      this.seller=AppContext.DataAccess.getEmployee(AppContext.Session,this.sale.sellerId);
      this.customer=AppContext.DataAccess.getClient(AppContext.Session,this.sale.customerId);
      // With noteId 0 no lookup is made and the note stays empty.
      if (this.sale.noteId!=0)
        this.note=AppContext.DataAccess.getNotes(AppContext.Session,this.sale.noteId);
    }
    catch (Exception ex) {
      // Errors are only shown; the method carries on, so the height, preview and pages are still
      // rebuilt with whatever was loaded.
      UtilI.showError(this.dialog,ex);
    }
    // The height must be set before the preview is resized below, because the aspect-ratio fit
    // uses porteY.
    this.pageSettings.porteY=computeHeight();
    // Same aspect-fit rebuild as createPreviewPanel, with a second pack at the end so the dialog
    // adopts the new preferred size.
    if (this.panel!=null) {
      this.panel.remove(this.previewPanel);
      this.panel.setLayout(new BorderLayout());
      this.previewPanel=new PreviewPanel8(this,this.dialog,true,false);
      this.panel.add(this.previewPanel,0);
      this.dialog.pack();
      int rectWidth=this.previewPanel.getSize().width;
      int rectHeight=this.previewPanel.getSize().height;
      int panelWidth=this.pageSettings.porteX;
      int panelHeight=this.pageSettings.porteY;
      if (rectHeight * panelWidth > panelHeight * rectWidth) {
        this.previewWidth=rectWidth - 1;
        this.previewHeight=panelHeight * this.previewWidth / panelWidth;
      }
      else {
        this.previewHeight=rectHeight - 1;
        this.previewWidth=panelWidth * this.previewHeight / panelHeight;
      }
      this.previewPanel.setPreferredSize(new Dimension(this.previewWidth,this.previewHeight));
      this.panel.setLayout(new FlowLayout());
      this.dialog.pack();
      this.previewPanel.repaint();
    }
    // Pages are rebuilt last so the paginator sees the new porteY.
    rebuildPages();
  }

  /**
   * Gathers section data with collectPages, hands it to ManejadorSeccionesDoc with the top margin
   * as start and porteY minus that margin as usable height, and stores the resulting per-page item
   * counts.
   */
  public void rebuildPages() {
    Vector headerInfo=new Vector();
    collectPages(headerInfo);
    this.paginator=new ManejadorSeccionesDoc(headerInfo,this.marginTop,this.pageSettings.porteY-this.marginTop);
    this.pageList = this.paginator.getNItemsPorPagina();
    // The embedded preview exists only when a host panel was given.
    if (this.previewPanel!=null)
      this.previewPanel.repaint();
  }

  /**
   * Fixed ticket defaults: seller and customer-code lines on, porteX 79 and porteY 100 before
   * conversion; setSale later replaces porteY.
   */
  public TicketPrinter(JDialog jd,JPanel pan)
  {
    this.pageSettings=new PosisImpBasic();
    this.pageSettings.conVendedor = 1;
    this.pageSettings.conRutCliente = 1;
    this.pageSettings.porteX = 79;
    this.pageSettings.porteY = 100;
    this.pageSettings.ajusteX = -3; this.pageSettings.ajusteY=-1;
    // convertir runs after every raw setting is assigned so it sees the final values, and the
    // preview is built only afterwards because createPreviewPanel reads porteX and porteY.
    this.pageSettings.convertir();
    init(jd, pan);
  }

  private void init(JDialog jd,JPanel pan) {
    this.dialog=jd;
    this.panel=pan;
    if (UtilI.versionEvaluacion) {
      UtilI.showMessage((Window) jd, "La versión de evaluación no imprime tickets.");
    }
    createPreviewPanel();
  }

  /**
   * Detaches the embedded preview from its host panel without touching the layout or dialog size.
   */
  public void removePreview() {
    if ((this.panel!=null)&&(this.previewPanel!=null))
      this.panel.remove(this.previewPanel);
  }

  /**
   * Replaces the embedded preview with a scaled PreviewPanel8 that keeps the page's aspect ratio
   * within the space the host panel offers.
   */
  public void createPreviewPanel()
  {
    // Without a host panel the printer works headless, for printing and PDF output only.
    if (this.panel==null) return;
    if (this.previewPanel!=null)
      this.panel.remove(this.previewPanel);
    this.previewPanel=new PreviewPanel8(this,this.dialog,true,false);
    // Packing under BorderLayout lets the new panel stretch over the available area, so getSize
    // below measures the space it can use.
    this.panel.setLayout(new BorderLayout());
    this.panel.add(this.previewPanel,0);
    this.dialog.pack();
    int rectWidth=this.previewPanel.getSize().width;
    int rectHeight=this.previewPanel.getSize().height;
    int panelWidth=this.pageSettings.porteX;
    int panelHeight=this.pageSettings.porteY;
    // Cross-multiplied aspect test: when the area is taller relative to the page, width limits the
    // fit. E.g. area 100x400, page 100x200: 400*100 > 200*100, so width is 99 and height
    // 200*99/100 = 198. With area 300x200 the test fails, height is 199 and width 100*199/200 =
    // 99.
    if (rectHeight * panelWidth > panelHeight * rectWidth) {
      this.previewWidth=rectWidth - 1;
      this.previewHeight=panelHeight * this.previewWidth / panelWidth;
    }
    else {
      this.previewHeight=rectHeight - 1;
      this.previewWidth=panelWidth * this.previewHeight / panelHeight;
    }
    this.previewPanel.setPreferredSize(new Dimension(this.previewWidth,this.previewHeight));
    // FlowLayout makes the panel keep the preferred size just set instead of stretching.
    this.panel.setLayout(new FlowLayout());
    this.previewPanel.repaint();
  }

  /**
   * Prints to the printer configured for the sale's document type, if any.
   */
  public boolean printDefault() {
    return printTicket(null,false);
  }

  public boolean printTicket(String printerPort,boolean disabledThermal)
  {
    // Only with no port given does the document type pick the printer; a configured printer
    // supplies its name and whether the type is in the direct-print set.
    if (printerPort==null) {
      Impresora thermalPrinter=DocumentTypes.getPrinter(sale.documentType);
      if (thermalPrinter!=null) {
        printerPort=DocumentTypes.getPrinterName(sale.documentType);
        disabledThermal=DocumentTypes.directPrintTypes.contains(sale.documentType);
      }
    }
    // When no port is given, the lookup above has already read sale before this check.
    if (UtilI.versionEvaluacion) {
      UtilI.showMessage(this.dialog, "La versión de evaluación no imprime este documento.");
      return false;
    }
    // The job name is the document type's name followed by the sale number.
    String docName=DocumentTypes.getName(sale.documentType)+" "+sale.number;
    System.out.println("iticket imp portes "+this.pageSettings.porteX+", "+this.pageSettings.porteY);
    try {
      // Imprimidor runs the job and calls back into print; the orientation argument is true when
      // orientacionH is 1.
      Imprimidor.imprime(this.dialog,docName,this,this.pageSettings.porteX,
        this.pageSettings.porteY,(this.pageSettings.orientacionH==1),printerPort);
    }
    catch (Exception ex) {
      // Any failure is shown and reported as false; true means the job was handed over without an
      // exception.
      UtilI.showError(this.dialog,ex);
      return false;
    }
    return true;
  }

  @Override
  public int print(Graphics g,PageFormat format,int page) throws PrinterException {
    // Indexes past getPageCount get NO_SUCH_PAGE, which ends the job; with one page only index 0
    // is drawn.
    if (page+1>getPageCount())
      return NO_SUCH_PAGE;
    Graphics2D g2d=(Graphics2D)g;
    int panelWidth=this.pageSettings.porteX;
    int panelHeight=this.pageSettings.porteY;
    // Paper and imageable area both span porteX by porteY from the origin, so no printer margin is
    // left inside the page.
    Paper paper=new Paper();
    paper.setSize(1.000000*panelWidth,1.000000*panelHeight);
    paper.setImageableArea(0.,0.,1.000000*panelWidth,1.000000*panelHeight);
    format.setPaper(paper);
    // The adjustment offsets move the whole drawing, and the clip keeps it within the page
    // rectangle.
    g2d.translate(this.pageSettings.ajusteX,this.pageSettings.ajusteY);
    g2d.setClip(0,0,panelWidth,panelHeight);
    drawPage(g2d,page);
    return PAGE_EXISTS;
  }

  private void collectPages(Vector headerInfo) {
  }

  /**
   * Predicts the page height for the current sale by adding a fixed amount per item row and per
   * optional block, so that porteY fits what drawPage draws.
   */
  private int computeHeight() {
    int height=0;
    Font documentFont=new Font("Tahoma",Font.PLAIN,8);
    // Each item adds Units.toPoints(8)+3 when its description wraps to one line at width
    // Units.toPoints(59), and Units.toPoints(11)+5 otherwise; drawPage shows at most two
    // description lines per item.
    for(int i=0;i<this.sale.getLines().size();i++) {
      DocumentLine d=(DocumentLine)this.sale.getLines().get(i);
      Vector<String> items=UtilI.getLineas(d.description,documentFont,Units.toPoints(59));
      if (items.size()==1) {
        height+=Units.toPoints(8)+3;
      } else {
        height+=Units.toPoints(11)+5;
      }
    }
    // Builds the delivery text as drawPage does, only to count its wrapped lines; // is added only
    // after a non-empty prefix, so the text never starts with it.
    String cmbEntrega = "";
    if (sale.localDelivery ==1){
        if (sale.immediateDelivery ==1){
            if (cmbEntrega.length()!=0) cmbEntrega+="//";
            cmbEntrega+="Tipo Entrega :  En Local Inmediata";
        }
        else{
            if (cmbEntrega.length()!=0) cmbEntrega+="//";
            cmbEntrega+="Tipo Entrega :  En Local Diferido";
        }
    } 
    if (this.sale.deliveryDate!=null){
        if (cmbEntrega.length()!=0) cmbEntrega+="//";
        cmbEntrega+="Fecha Entrega :  "+this.sale.deliveryDate;
    }
    if (this.sale.deliveryAddress.length()!=0){
        if (cmbEntrega.length()!=0) cmbEntrega+="//";
        cmbEntrega+="Dirección Entrega :  "+this.sale.deliveryAddress;
    } 
    if (this.sale.address.length()!=0){
        if (cmbEntrega.length()!=0) cmbEntrega+="//";
        cmbEntrega+="Dirección Entrega :  "+this.sale.address;
    }
    if (this.sale.deliveryNotes.length()!=0){
        if (cmbEntrega.length()!=0) cmbEntrega+="//";
        cmbEntrega+="Obs. de Entrega :  "+this.sale.deliveryNotes;
    }
    if (this.sale.deliveryConditions.length()!=0){
        if (cmbEntrega.length()!=0) cmbEntrega+="//";
        cmbEntrega+="Cond. de Entrega :  "+this.sale.deliveryConditions;
    }
    if (this.sale.pickedUpBy.length()!=0){
        if (cmbEntrega.length()!=0) cmbEntrega+="//";
        cmbEntrega+="Quien Retira :  "+this.sale.pickedUpBy;
    }
    // Mirrors drawPage's advance: n wrapped lines with n at least 2 add Units.toPoints(4)*(n-1)+4,
    // e.g. 3 lines add 2*Units.toPoints(4)+4; one line or no delivery text adds
    // Units.toPoints(8)+1.
    if (cmbEntrega.length()>0){
        Vector items = UtilI.getLineas(cmbEntrega,documentFont,pageSettings.porteX-marginRight-marginLeft - 5);
        if (items.size() >= 2) {
            height+=Units.toPoints(4)*(items.size()-1)+4;
        }else{
            height+=Units.toPoints(8)+1;
        }
    }else{
        height+=Units.toPoints(8)+1;
    }
    // The optional seller and customer-code rows add the same steps drawPage moves down for them.
    if (this.pageSettings.conVendedor==1)
      height+=Units.toPoints(5);
    if (this.pageSettings.conRutCliente==1)
      height+=Units.toPoints(4);
    // A fixed amount covers every block not counted above.
    height+=Units.toPoints(60);
    return height;
  }

  /**
   * Draws the whole ticket from top to bottom, advancing verticalPosition after each row; fonts
   * are set before each block because the width measurements used for centering and right
   * alignment depend on the current font.
   */
  void drawPage(Graphics2D g,int page) {
    g.setColor(Color.black);
    // A logo is centered at the top margin and takes the place of the company name and document
    // title.
    if (DocumentTypes.logo!=null) {
      int labelHeight=DocumentTypes.logo.getHeight();
      int imageWidth=DocumentTypes.logo.getWidth();    
      g.drawImage(DocumentTypes.logo,this.pageSettings.porteX/2-imageWidth/2,this.marginTop,this.dialog);
    } else {
      g.setFont(new Font("Tahoma",Font.PLAIN,8));
      g.drawString(DocumentTypes.company.name,this.marginLeft+1,this.pageSettings.get(10));
      g.setFont(new Font("Tahoma",Font.BOLD,11));
      String documentName;
      // Receipts get a generic title; other types print their upper-cased type name, centered on
      // the page.
      if (DocumentTypes.isReceipt(this.sale.documentType)) {
        documentName="DETALLE DE VENTA";
      } else {
        documentName=DocumentTypes.getName(this.sale.documentType).toUpperCase();
      }
      int pagePosition=this.pageSettings.porteX/2-UtilI.textWidth(documentName,g)/2;
      g.drawString(documentName,pagePosition,this.pageSettings.get(15)+1);
    }
    g.setFont(new Font("Tahoma",Font.BOLD,6));
    // Quotes get a validity notice near the top.
    if (DocumentTypes.isQuote(this.sale.documentType)) {
      int warningY=Units.toPoints(7);
      g.drawString("** COTIZACIÓN **  (validez 2 días)",this.marginLeft+Units.toPoints(26),warningY);
    }
    g.setFont(new Font("Tahoma",Font.PLAIN,8));
    // Starting point of the running vertical cursor used by every later row.
    int verticalPosition=Units.toPoints(10)+Units.toPoints(3);
    verticalPosition+=Units.toPoints(6);
    if (this.sale.header!=null)
      g.drawString(this.sale.header,this.marginLeft+2,verticalPosition);
    g.setFont(new Font("Tahoma",Font.BOLD,13));
    // The number is printed only when positive, right-aligned to the right margin, with a prefix
    // chosen by numberType.
    if (this.sale.number>0) {
      if (DocumentTypes.isReceipt(this.sale.numberType))
        g.drawString("N° BL-"+this.sale.number,this.pageSettings.porteX-marginRight-3-UtilI.textWidth("N° BL-"+this.sale.number,g),verticalPosition+6);
      else if (DocumentTypes.isInvoice(this.sale.numberType))
        g.drawString("N° FCV-"+this.sale.number,this.pageSettings.porteX-marginRight-3-UtilI.textWidth("N° FCV-"+this.sale.number,g),verticalPosition+6);
      else
        g.drawString("N° "+this.sale.number,this.pageSettings.porteX-marginRight-3-UtilI.textWidth("N° "+this.sale.number,g),verticalPosition+6);
    }
    g.setFont(new Font("Tahoma",Font.PLAIN,8));
    verticalPosition+=Units.toPoints(7);
    g.drawString(""+this.sale.date,this.marginLeft+2,verticalPosition);
    // Payment form reads credit when paymentDays is above 0 and cash otherwise; the day count is
    // printed either way.
    if (this.sale.paymentDays>0) {
      g.drawString("F.P.:Crédito",this.marginLeft+Units.toPoints(24),verticalPosition);
    } else {
      g.drawString("F.P.:Contado",this.marginLeft+Units.toPoints(24),verticalPosition);
    }
    g.drawString("P.P.:"+this.sale.paymentDays+" Días",this.marginLeft+Units.toPoints(55),verticalPosition);
    if (this.pageSettings.conVendedor==1) {
      verticalPosition+=Units.toPoints(5);
      g.drawString("Vendedor : "+(this.seller!=null?this.seller.name:""),this.marginLeft+2,verticalPosition);
    }
    g.setFont(new Font("Tahoma",Font.BOLD,8));
    verticalPosition+=Units.toPoints(5);
    // With conRutCliente the customer takes two rows, the code shown only for customerId above 1
    // and a loaded customer; otherwise one row holds the name.
    if (this.pageSettings.conRutCliente==1) {
      if ((this.sale.customerId>1)&&(this.customer!=null))
        g.drawString("Cliente : "+this.customer.code,this.marginLeft+2,verticalPosition);
      else
        g.drawString("Cliente : ",this.marginLeft+2,verticalPosition);
      verticalPosition+=Units.toPoints(4);
      g.drawString(this.customer!=null?this.customer.name:"",this.marginLeft+2,verticalPosition);
    } else
      g.drawString("Cliente : "+(this.customer!=null?this.customer.name:""),this.marginLeft+2,verticalPosition);
    g.setFont(new Font("Tahoma",Font.PLAIN,8));
    verticalPosition+=Units.toPoints(3);
    // Double rules are two lines two units apart.
    g.drawLine(this.marginLeft,verticalPosition,this.pageSettings.porteX-marginRight,verticalPosition);
    g.drawLine(this.marginLeft,verticalPosition+2,this.pageSettings.porteX-marginRight,verticalPosition+2);
    verticalPosition+=Units.toPoints(3)+2;
    g.drawString("Cod.",this.marginLeft+2,verticalPosition);
    g.drawString("Producto",this.marginLeft+2+Units.toPoints(12),verticalPosition);
    verticalPosition+=Units.toPoints(3)+2;
    g.drawString("Cant.",this.marginLeft+2+Units.toPoints(12),verticalPosition);
    g.drawString("Unidad",this.marginLeft+2+Units.toPoints(24),verticalPosition);
    g.drawString("Precio",this.marginLeft+2+Units.toPoints(42),verticalPosition);
    g.drawString("Subtotal",this.marginLeft+2+Units.toPoints(57),verticalPosition);
    verticalPosition+=Units.toPoints(1);
    g.drawLine(this.marginLeft,verticalPosition,this.pageSettings.porteX-marginRight,verticalPosition);
    g.drawLine(this.marginLeft,verticalPosition+2,this.pageSettings.porteX-marginRight,verticalPosition+2);
    // Each item: code in a 7-point font, up to two wrapped description lines, then quantity, unit,
    // unit price and subtotal on the next row.
    for (int i=0;i<this.sale.getLines().size();i++) {
      DocumentLine d=(DocumentLine)this.sale.getLines().get(i);
      verticalPosition+=Units.toPoints(4)+1;
      g.setFont(new Font("Tahoma",Font.PLAIN,7));
      g.drawString(d.code,this.marginLeft+1,verticalPosition);
      g.setFont(new Font("Tahoma",Font.PLAIN,8));
      Vector items = UtilI.getLineas(d.description,g.getFont(),Units.toPoints(59));
      // Description lines beyond the second are not drawn; the second line moves the cursor down
      // first.
      for (int j=0;(j<items.size())&&(j<2);j++) {
        if (j==1)
          verticalPosition+=Units.toPoints(3)+2;
        g.drawString((String)items.get(j),this.marginLeft+2+Units.toPoints(12),verticalPosition);
      }
      verticalPosition+=Units.toPoints(3)+2;
      String s2=Util.getCifraConPuntos(Util.quitarCeros(d.quantity));
      // Quantities longer than 6 characters start half their width to the left of the column.
      if (s2.length()<=6) {
        g.drawString(s2,this.marginLeft+2+Units.toPoints(12),verticalPosition);
      } else {
        int ll=UtilI.textWidth(s2,g);
        g.drawString(s2,this.marginLeft+2+Units.toPoints(12)-ll/2,verticalPosition);
      }
      String s3=""+d.unit;
      // Unit text is cut to 6 characters.
      if (s3.length()>6)
        s3=s3.substring(0,6);
      if (s3.length()<=6) {
        g.drawString(s3,this.marginLeft+2+Units.toPoints(24),verticalPosition);
      } else {
        int ll=UtilI.textWidth(s3,g);
        g.drawString(s3,this.marginLeft+2+Units.toPoints(24)-ll/2,verticalPosition);
      }
      // Unit price and subtotal are rounded to 0 decimals and formatted with
      // Util.getCifraConPuntos.
      g.drawString(Util.getCifraConPuntos(Util.round(d.unitPrice, 0)),this.marginLeft+2+Units.toPoints(42),verticalPosition);
      g.drawString(Util.getCifraConPuntos(Util.round(d.subtotal, 0)),this.marginLeft+2+Units.toPoints(56),verticalPosition);
      // Separators go between items only, not after the last one.
      if (i<this.sale.getLines().size()-1) {
        verticalPosition+=Units.toPoints(1);
        g.drawLine(this.marginLeft+Units.toPoints(12),verticalPosition,this.pageSettings.porteX-marginRight,verticalPosition);
        g.drawLine(this.marginLeft+Units.toPoints(12),verticalPosition+2,this.pageSettings.porteX-marginRight,verticalPosition+2);
      }
    }
    verticalPosition+=Units.toPoints(2)+1;
    g.drawLine(this.marginLeft,verticalPosition,this.pageSettings.porteX-marginRight,verticalPosition);
    verticalPosition+=Units.toPoints(3);
    // Delivery details, joined with // when more than one is present.
    String cmbEntrega = "";
    if (sale.localDelivery ==1){
        if (sale.immediateDelivery ==1){
            if (cmbEntrega.length()!=0) cmbEntrega+="//";
            cmbEntrega+="Tipo Entrega :  En Local Inmediata";
        }
        else{
            if (cmbEntrega.length()!=0) cmbEntrega+="//";
            cmbEntrega+="Tipo Entrega :  En Local Diferido";
        }
    } 
    if (this.sale.deliveryAddress.length()!=0){
        if (cmbEntrega.length()!=0) cmbEntrega+="//";
        cmbEntrega+="Dirección Entrega :  "+this.sale.deliveryAddress;
    }      
    if (this.sale.address.length()!=0){
        if (cmbEntrega.length()!=0) cmbEntrega+="//";
        cmbEntrega+="Dirección Entrega :  "+this.sale.address;
    }      
    if (this.sale.deliveryDate!=null){
        if (cmbEntrega.length()!=0) cmbEntrega+="//";
        cmbEntrega+="Fecha Entrega :  "+this.sale.deliveryDate;
    }
    if (this.sale.deliveryNotes.length()!=0){
        if (cmbEntrega.length()!=0) cmbEntrega+="//";
        cmbEntrega+="Obs. de Entrega :  "+this.sale.deliveryNotes;
    }
    if (this.sale.deliveryConditions.length()!=0){
        if (cmbEntrega.length()!=0) cmbEntrega+="//";
        cmbEntrega+="Cond. de Entrega :  "+this.sale.deliveryConditions;
    }
    if (this.sale.pickedUpBy.length()!=0){
        if (cmbEntrega.length()!=0) cmbEntrega+="//";
        cmbEntrega+="Quien Retira :  "+this.sale.pickedUpBy;
    }
    // Wrapped delivery lines are drawn Units.toPoints(4) apart, and the cursor then advances by
    // the same amounts computeHeight reserved; with no delivery text an Observaciones label fills
    // the block.
    if (cmbEntrega.length()!=0){
        Vector items = UtilI.getLineas(cmbEntrega,g.getFont(),pageSettings.porteX-marginRight-marginLeft - 5);
        for (int i=0;i<items.size();i++) {
            g.drawString((String)items.get(i),this.marginLeft+2,verticalPosition+i*Units.toPoints(4));
        }      
        if (items.size() == 1){
            verticalPosition+=Units.toPoints(8)+1;
        }else{
            verticalPosition+=Units.toPoints(4)*(items.size()-1)+4;
        }
    } else {
        g.drawString("Observaciones:",this.marginLeft+2,verticalPosition);
        verticalPosition+=Units.toPoints(8)+1;
    }
    g.drawLine(this.marginLeft,verticalPosition,this.pageSettings.porteX-marginRight,verticalPosition);
    verticalPosition+=Units.toPoints(3);
    // Weight prints only when positive.
    if (this.sale.totals.weight.compareTo(BigDecimal.ZERO) > 0) {
      g.drawString("Kilos :  "+Util.getCifraConPuntos(this.sale.totals.weight,2),this.marginLeft+2,verticalPosition);
    }
    g.setFont(new Font("Tahoma",Font.PLAIN,10));
    verticalPosition+=Units.toPoints(5);

    // The discount row appears only for a non-zero discount, but its space is reserved either way,
    // so TOTAL always sits at the same offset.
    if (this.sale.totals.discount.compareTo(BigDecimal.ZERO) != 0) {
      String totalText="DESCUENTO";
      g.drawString(totalText,this.marginLeft+2+Units.toPoints(41)-UtilI.textWidth(totalText,g),verticalPosition);
      g.drawString(Util.getCifraConPuntos(Util.round(this.sale.totals.discount, 0)),this.pageSettings.porteX-marginRight-3-UtilI.textWidth(Util.getCifraConPuntos(Util.round(this.sale.totals.discount, 0)),g),verticalPosition);
    }
    verticalPosition+=Units.toPoints(5);
    String totalText="TOTAL";
    // Labels end at marginLeft+2+Units.toPoints(41), and amounts are right-aligned to the right
    // margin minus 3.
    g.drawString(totalText,this.marginLeft+2+Units.toPoints(41)-UtilI.textWidth(totalText,g),verticalPosition);
    g.drawString(Util.getCifraConPuntos(Util.round(this.sale.totals.total, 0)),
            this.pageSettings.porteX-marginRight-3-UtilI.textWidth(Util.getCifraConPuntos(Util.round(this.sale.totals.total, 0)),g),verticalPosition);
  }

  /**
   * Writes the ticket to a PDF whose pages are porteX by porteY, drawing each page into a template
   * through iText's Graphics2D bridge.
   */
  public void writePdf(String fileName) throws Exception {
    System.out.println("iticket.guenpdf  portes "+this.pageSettings.porteX+", "+this.pageSettings.porteY);
    Document document=new Document(new Rectangle(this.pageSettings.porteX,this.pageSettings.porteY));
    PdfWriter writer=PdfWriter.getInstance(document,new FileOutputStream(fileName));
    document.open();
    try {
    PdfContentByte cb=writer.getDirectContent();
    for(int page=0;page<getPageCount();page++) {
      if (page!=0)
        document.newPage();
      // Each page is drawn into its own template, placed at the origin after its graphics are
      // disposed.
      PdfTemplate tp=cb.createTemplate(this.pageSettings.porteX,this.pageSettings.porteY);
      Graphics2D g2d=tp.createGraphics(this.pageSettings.porteX,this.pageSettings.porteY,new DefaultFontMapper());
      // ManejadorSeccionesDoc reads these static fields while drawing; pdfConLinks is cleared
      // after each page and again in finally, so a failure never leaves it pointing at this
      // writer.
      ManejadorSeccionesDoc.pdfConLinks=cb;
      ManejadorSeccionesDoc.porteY=this.pageSettings.porteY;
      drawPage(g2d,page);
      g2d.dispose();
      cb.addTemplate(tp,0,0);
      ManejadorSeccionesDoc.pdfConLinks=null;
    }
    }
    finally {
      ManejadorSeccionesDoc.pdfConLinks=null;
      // The document is closed even when drawing throws.
      document.close();
    }
  }
}
