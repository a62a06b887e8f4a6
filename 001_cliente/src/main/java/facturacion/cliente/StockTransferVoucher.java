/*
 * Lays out, previews, prints and exports a stock transfer voucher. loadVoucher fills in warehouse
 * names, employees and product codes and descriptions. buildPages then assembles the page sections
 * in page order (title, header table, notes, items, observations with totals, footer, signatures)
 * and lets ManejadorSeccionesDoc split them into pages. paintPage draws one of those pages for
 * both the Printable callback and PDF export, so printing and export share the same pages and
 * settings. settings must be set by init before pages are built, since every width, font and text
 * comes from it.
 */
package facturacion.cliente;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.PrintConfig8;
import facturacion.ent.TransferVoucher;
import facturacion.ent.Units;
import facturacion.ent.VoucherDetail;

import java.awt.Color;
import java.awt.Dimension;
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
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import reutil.EtiqCont;
import reutil.SeccionDocCuadroTexto;
import reutil.SeccionDocTabla;
import reutil.SeccionDocFirmas;
import reutil.UtilFechas;
import reutil.ManejadorSeccionesDoc;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.SeccionDocAgrupH;
import reutil.FirmaDoc;
import reutil.TablaDoc;
import reutil.SeccionDocTextoSimple;
import reutil.Util;
import reutil.UtilI;

public class StockTransferVoucher implements Printable{

  /**
   * When a constructor passes no config, init loads it from the catalog service and applies
   * defaults.
   */
  public PrintConfig8 settings;
  /**
   * Applied on both sides: sections span from leftMargin to width minus leftMargin.
   */
  public int leftMargin = Units.toPoints(15);
  public int topMargin = Units.toPoints(15);
  /**
   * Read by addItemsTable while pages are built, so it must be set before buildPages to take
   * effect.
   */
  public boolean compactMode = false;
  
  private JDialog owner;
  private JPanel previewPanel;
  
  /**
   * Computed in init to fit the embedded preview panel while keeping the page's proportions.
   */
  int previewWidth;
  int previewHeight;
  
  TransferVoucher voucher;
  
  private String fromWarehouse;
  private String toWarehouse;
  
  private Employee withdrawer;
  private Employee sender;
  
  /**
   * Built by buildPages; pages holds what getNItemsPorPagina returns, and its size is the page
   * count used by print and exportPdf.
   */
  public ManejadorSeccionesDoc pageFlow;
  private Vector pages = new Vector();
  
  private CreditNote associatedDocument;
  
  /**
   * Opens a non-modal dialog with a scrollable preview at full page size, the dialog itself capped
   * at 798 by 540.
   */
  public void showPreview(boolean isPrinting){
  
    if (UtilI.versionEvaluacion) //version de evaluación
    {
      UtilI.showMessage((Window) owner,"La versión de evaluación no imprime vales de stock.");
      return;
    }
    
    JDialog dialog = new JDialog(this.owner,"Preview impresión.",false);
    JScrollPane scroller = new JScrollPane();
    
    dialog.add(scroller);
    dialog.setSize(Math.min(this.settings.width+31,798),Math.min(this.settings.height+31,540));
    
    PagePreviewPanel3 pp = new PagePreviewPanel3(this,dialog,false,isPrinting);
    pp.setPreferredSize(new Dimension(this.settings.width,this.settings.height));  
    
    scroller.setViewportView(pp);
    scroller.getVerticalScrollBar().setUnitIncrement(20);
    
    UtilI.showWindow((Window) dialog);
    dialog.repaint();
    
  }
  
  public void setCurrentPage(int i){
    
    this.currentPage = i;
    
  }
  
  public int getCurrentPage(){
    
    return this.currentPage;
    
  }
  
  public int getPageCount(){
  
    return this.pages.size();
    
  }
  
  /**
   * Reset to 0 whenever a voucher is loaded or pages are rebuilt.
   */
  int currentPage = 0;

  /**
   * All lookups share one try, so a failure shows the error and skips the remaining lookups, yet
   * pages are still built from what was loaded. Codes and descriptions are written into the
   * voucher's own detail objects.
   */
  public void loadVoucher(TransferVoucher voucher){
  
    this.voucher = voucher;
    this.currentPage = 0;
    
    this.sender = null;
    this.withdrawer = null;
    
    try{
	    
	    this.fromWarehouse = AppContext.DataAccess.getWarehouseName(AppContext.Session,voucher.originWarehouseId);
	    this.toWarehouse = AppContext.DataAccess.getWarehouseName(AppContext.Session,voucher.destinationWarehouseId);
	    
	    if (voucher.senderId != 0) this.sender = AppContext.DataAccess.getEmployee(AppContext.Session,voucher.senderId);
	    if (voucher.withdrawerId != 0) this.withdrawer = AppContext.DataAccess.getEmployee(AppContext.Session,voucher.withdrawerId);
	    
	    for (int i = 0; i < voucher.details.size(); i++){
	    
	      VoucherDetail vd = (VoucherDetail) voucher.details.get(i);
        
        vd.productCode = AppContext.CatalogService.getProductCode(AppContext.Session, vd.productId);
        vd.description = AppContext.CatalogService.getProductDescription(AppContext.Session, vd.productId);
	    }
    
    }
    catch(Exception ex){
    
      UtilI.showError(this.owner,ex);
    }
    
    this.buildPages(voucher);
  }

  /**
   * If the associated document cannot be fetched it stays null, and the header shows the voucher
   * title instead.
   */
  public void buildPages(TransferVoucher tv){
  
    this.voucher = tv;
    this.currentPage = 0;
    this.associatedDocument = null;
    try{
	    if (tv.associatedDocumentId > 0) this.associatedDocument = AppContext.CatalogService.getAssociatedDocument(AppContext.Session,tv.number);
    }
    catch(Exception ex){
    
      UtilI.showError(this.owner,ex);
    }
    
    Vector items = new Vector();
    this.buildPageContent(items);
    
    
    // Sections are laid out between topMargin and printableHeight minus topMargin.
    this.pageFlow = new ManejadorSeccionesDoc(items,this.topMargin,this.settings.printableHeight - this.topMargin);
    this.pages = this.pageFlow.getNItemsPorPagina();
    if (this.settings.pageLength > 0) this.pageFlow.setMaxPages(this.settings.pageLength);
    
    
    // Repaints so the embedded preview shows the new pages.
    if (this.previewPanel != null) this.previewPanel.repaint();
    
  }
  
  public StockTransferVoucher(JDialog owner,JPanel previewPanel)
  {
    this.init(owner,previewPanel,null);
  }
  
  public StockTransferVoucher(JDialog owner,JPanel previewPanel,PrintConfig8 config)
  {
    this.init(owner,previewPanel,config);
  }
  
  /**
   * Returns false, leaving settings unset, when the config cannot be loaded. Without a preview
   * panel it stops after storing the config.
   */
  private boolean init(JDialog owner,JPanel previewPanel,PrintConfig8 config){
  
    this.owner = owner;
    
    if (config == null){
    
      try{
        config = AppContext.CatalogService.loadPrintConfig(AppContext.Session);
      }
      catch(Exception ex){
    
        UtilI.showError(owner,ex);
        return false;  
      }
    
      // Defaults are applied only to a loaded config; a config passed in is used as is.
      config.applyDefaults();
    }
    this.settings = config;
      
    if (UtilI.versionEvaluacion) //version de evaluación
    {
      UtilI.showMessage((Window) owner,"La versión de evaluación no imprime vales de stock.");
    }
    
    if (previewPanel == null) return true;

    this.previewPanel = new PagePreviewPanel3(this,owner,true,false);
    previewPanel.add(this.previewPanel,0);
    
    // Packing gives the preview panel a real size before it is measured below.
    owner.pack();
    
    int areaWidth = this.previewPanel.getSize().width+0;
    int areaHeight = this.previewPanel.getSize().height+0;
    
    int w = this.settings.width;
    int h = this.settings.height;
    
    
    // Compares the area's and the page's proportions by cross-multiplying, avoiding integer
    // division. Area 400x300 with page 600x800: 180000 is not above 320000, so height becomes 299
    // and width 600 × 299 / 800 = 224.
    if (areaHeight * w > h * areaWidth)
    {
      this.previewWidth = areaWidth-1;
      this.previewHeight = (h * this.previewWidth) / w;
    }
    else
    {
      this.previewHeight = areaHeight-1;
      this.previewWidth = (w * this.previewHeight) / h;
    }

    this.previewPanel.setPreferredSize(new Dimension(this.previewWidth,this.previewHeight));
    previewPanel.setLayout(new java.awt.FlowLayout());
    
    this.previewPanel.repaint();
    return true;
  }
  
  /**
   * The job is titled with the voucher number; orientation equal to 1 is passed as the boolean
   * flag.
   */
  public boolean showPrintDialog(){
  
    if (UtilI.versionEvaluacion)
    {
      UtilI.showMessage(this.owner,"La versión de evaluación no imprime vales de stock.");
      return false;
    }
    
    try{
    
      String sTitle = "Vale de Traspaso "+this.voucher.number;
      
      
      Imprimidor.imprime(this.owner,sTitle,this,this.settings.width,this.settings.height,this.settings.orientation == 1,null);
      
      return true;
    }
    catch(Exception spe){
    
      UtilI.showError(this.owner,spe);
      return false;
    }

  }

  /**
   * Returning NO_SUCH_PAGE past the last built page ends the print job. Each call resets the paper
   * to the configured size with a full imageable area, then shifts drawing by the configured
   * offsets and clips to the page.
   */
  @Override
  public int print(Graphics g,PageFormat pageFormat,int pageIndex) throws PrinterException{
  
    if ((pageIndex+1) > this.getPageCount()) return Printable.NO_SUCH_PAGE;
  
    Graphics2D g2 = (Graphics2D) g;
  
    if (Programa.cargando)
    {
      g2.scale(0.5,1.0);
    }
  
    int w = this.settings.width;
    int h = this.settings.height; 
    
    Paper paper = new Paper();
    paper.setSize(w*1.0,h*1.0);
    paper.setImageableArea(0,0,w*1.0,h*1.0);
    pageFormat.setPaper(paper);
    
    g2.translate(this.settings.offsetX,this.settings.offsetY);
    g2.setClip(0,0,w,h);
    
    this.paintPage(g2,pageIndex);
    return Printable.PAGE_EXISTS;


  }
  
  /**
   * Sections are added in the order they appear down the page.
   */
  private void buildPageContent(Vector items){

    SeccionDocTextoSimple title = new SeccionDocTextoSimple(this.leftMargin,this.settings.width - this.leftMargin);
    title.agregarTexto("VALE DE TRASPASO DE STOCK");
    title.setFuenteTexto(new Font(this.settings.fontName,Font.BOLD,13));
    title.setEstiloTitulo(true,Util.CENTRO);
    items.add(title);
    
    
    // The header box occupies only the right-hand part of the page, up to the right margin.
    SeccionDocAgrupH section = new SeccionDocAgrupH(this.settings.width - PrintConfig8.toPoints(95), this.settings.width - this.leftMargin);
    Informe table = new Informe();
	  
	  table.inicializarColumnas(2);
	  table.setMultiLinea(1, true);
	  table.setAlignCol(1, Util.DERECHA);
	  
	  String codigo = "";
    // A voucher number of 0 leaves the number cell blank.
    if (this.voucher.number != 0){
      codigo = "N° "+this.voucher.number;
    }
    table.agregarComoFila(new Object[]{"Vale Traspaso",codigo});
    table.agregarComoFila(new Object[]{"Fecha Emisión",UtilFechas.getFechaEnPal(this.voucher.date)});
    table.agregarComoFila(new Object[]{"Bodega Origen",this.fromWarehouse});
    table.agregarComoFila(new Object[]{"Bodega Destino",this.toWarehouse});
    
    if (this.withdrawer != null){
      table.agregarComoFila(new Object[]{"Retira",this.withdrawer.name});
      table.agregarComoFila(new Object[]{" RUT",this.withdrawer.rut});
      // The position row appears only for a non-empty position.
      if (this.voucher.withdrawerPosition.length() != 0) table.agregarComoFila(new Object[]{" Cargo",this.voucher.withdrawerPosition});
    }
    // A found associated document replaces the title row.
    if (this.associatedDocument != null){
      table.agregarComoFila(new Object[]{"Doc. Asociado",DocumentTypes.nameOf(this.associatedDocument.type) + " N°" + this.associatedDocument.number});
    }else
    {
      table.agregarComoFila(new Object[]{"Título",this.voucher.title});
    }
    
    TablaDoc tableBlock = new TablaDoc(table);
    tableBlock.setPosis(Util.splitColumns(section.iniX,section.finX,new int[]{41,59}));
    tableBlock.setFuenteDetalles(new Font(this.settings.fontName,Font.PLAIN,10));
    // cell border style
    tableBlock.estiloRayas = 13;  
    tableBlock.agregarCeldaEnNegrita(0,0);
    tableBlock.agregarCeldaEnNegrita(0,1);
     
    SeccionDocTabla cell2 = new SeccionDocTabla(section.iniX,this.settings.width - this.leftMargin);
    cell2.setFonts(null,new Font(this.settings.fontName,Font.PLAIN,10));
    
    cell2.setTabla(tableBlock);
    
    section.agregarSeccion(cell2);
    
    items.add(section);
    
    SeccionDocTextoSimple headerNotes = new SeccionDocTextoSimple(this.leftMargin+5,this.settings.width - this.leftMargin-5);
    headerNotes.setFuenteTexto(new Font(this.settings.fontName,Font.PLAIN,10));
    headerNotes.agregarTexto(this.settings.headerText);
    items.add(headerNotes);
    
    this.addItemsTable(items);
    
    
    table = new Informe();

	  
	  table.inicializarColumnas(2);
	  table.setMultiLinea(0,true);
	  
	  
	  table.setAlignsCol(new int[]{Util.DERECHA,Util.DERECHA});
	  table.agregarComoFila(new Object[]{"Total $",Util.getCifraConPuntos(this.voucher.total)});
	  
	  
	  // The label column is sized to its widest text plus 12, and the value column is fixed.
	  int columnWidth = 0;
    
	  for (int i = 0; i < table.size(); i++){
    
	    int m = UtilI.textWidth(""+table.get(i,0),new Font(this.settings.fontName,Font.PLAIN,10));
	    if (m > columnWidth) columnWidth = m;
	  
	  }
	  table.setAnchoCol(0,columnWidth + 12);
	  table.setAnchoCol(1,PrintConfig8.toPoints(26));

    
    // totalsWidth is what remains after both margins, both totals columns and a 5-point gap; the
    // observations box fills it and the totals table starts 5 points after.
    int totalsWidth = this.settings.width - (2 * this.leftMargin) - (columnWidth + 12) - PrintConfig8.toPoints(26) - 5;
	  SeccionDocTabla totalsCell = new SeccionDocTabla(this.leftMargin + totalsWidth + 5,this.settings.width - this.leftMargin);
	  totalsCell.setFonts(null,new Font(this.settings.fontName,Font.PLAIN,10));
	  
	  
	  TablaDoc totalsBlock = new TablaDoc(table);
	  totalsBlock.calcPosis(this.leftMargin + totalsWidth + 5);
	  totalsBlock.estiloRayas = 13;
    
    
    
	  totalsCell.setTabla(totalsBlock);

			// observations to the left of the totals, at least as tall as the totals table
			SeccionDocCuadroTexto totalsCell2 = new SeccionDocCuadroTexto(this.leftMargin,this.leftMargin+(totalsWidth),this.voucher.observations);
			totalsCell2.setFuente(new Font(this.settings.fontName,Font.PLAIN,10));
			totalsCell2.setAltoMin(totalsCell.getAlto(0,0,totalsCell.getNItems()-1));
      
			SeccionDocAgrupH section2 = new SeccionDocAgrupH(this.leftMargin,this.settings.width - this.leftMargin);
			section2.agregarSeccion(totalsCell2);
			section2.agregarSeccion(totalsCell);
      
			items.add(section2);
    
      
    SeccionDocTextoSimple footerNotes = new SeccionDocTextoSimple(this.leftMargin+5,this.settings.width - this.leftMargin-5);
    footerNotes.setFuenteTexto(new Font(this.settings.fontName,Font.PLAIN,10));
    footerNotes.agregarTexto(this.settings.footerText);
          
    items.add(footerNotes);
    
      Vector signature = new Vector();
      // One signature per configured entry, placed 137 points apart; empty label or content lines
      // are left out.
      for (int i = 0; i < this.settings.signatures.size(); i++){
        EtiqCont annotation = (EtiqCont) this.settings.signatures.get(i);
        
        Vector textLines = new Vector();
        if (annotation.etiqueta.length() != 0){
          textLines.add(annotation.etiqueta);
        }
        if (annotation.contenido.length() != 0){
          textLines.add(annotation.contenido);
        }
        
        FirmaDoc signatureBlock = new FirmaDoc("",true,textLines);
        signatureBlock.setX(this.leftMargin + i * 137);
        signature.add(signatureBlock);
      }
      // The signature section is added only when at least one signature exists.
      if (signature.size() != 0){
      
        
        SeccionDocFirmas container = new SeccionDocFirmas(this.leftMargin,this.settings.width - this.leftMargin);
        container.setFuente(new Font(this.settings.fontName,Font.PLAIN,9));
      
        Iterator it = signature.iterator();
        while (it.hasNext()){
      
          container.agregarFirma((FirmaDoc)it.next());
          
        }
        items.add(container);
      }
    
  }
  
  /**
   * Builds the items section: rows numbered from 1, code, quantity and description, with price and
   * total set up and then removed by eliminarColumna.
   */
  private void addItemsTable(Vector items){
  
	  SeccionDocTabla cell2 = new SeccionDocTabla(this.leftMargin,this.settings.width - this.leftMargin);
	  // Compact mode does not stretch the table down the page and truncates descriptions instead of wrapping them.
	  cell2.setElastica(!this.compactMode);
    
		cell2.setFonts(new Font(this.settings.fontName,Font.BOLD,10),new Font(this.settings.fontName,Font.PLAIN,8));
    
	  Informe table = new Informe();
          		
	  for (int i = 0; i < this.voucher.getDetails().size(); i++){
	  
      VoucherDetail vd = (VoucherDetail) this.voucher.getDetails().get(i);
      Vector r = new Vector();
            
      r.add(""+(i+1));
			r.add(vd.productCode);
			
      String sQty;
      
      // Quantities below 10 get a leading "0" before the formatted figure.
      if (vd.quantity.compareTo(new BigDecimal("10")) < 0){
        sQty = "0" + Util.getCifraConPuntos(Util.round(vd.quantity,Informe.N_DEC_MIN_VISTOS_CANT));
      }else{
        sQty = Util.getCifraConPuntos(Util.round(vd.quantity,Informe.N_DEC_MIN_VISTOS_CANT));
      }
      
      r.add(sQty);

		  r.add(vd.description);
		  

      r.add(Util.getCifraConPuntos(Util.round(vd.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC)));
			r.add(Util.getCifraConPuntos(vd.lineTotal));
		  
      table.agregarFila(r);
	    		        
	  }
    
    table.setTitulosColumnas(new String[]{"No.","Código","Cantidad","Descripción","Precio U.","Total"});
	  table.setMultiLinea(3,true);
	  table.setAnchosCol(new int[]{10,23,22,1,23,23});
	  
		table.setAlignsCol(
		  new int[]{Util.CENTRO,Util.CENTRO,Util.CENTRO,Util.IZQUIERDA,
		            Util.DERECHA,Util.DERECHA});
		            
		table.eliminarColumna("Precio U.",true);
		table.eliminarColumna("Total",true);      
        
    // The description column and the cell's full width are passed to expandirAnchosCol.
    int index = table.getNCol("Descripción");
    int width = cell2.finX - cell2.iniX;
    
    table.expandirAnchosCol(index,width);
    
    // Descriptions wrap only when the setting equals 1.
    table.getPC(index).multiLinea = this.settings.multilineDescriptions == 1;
    
    if (this.compactMode) table.getPC(index).abreviarMultiLinea = true;
	  TablaDoc tableBlock = new TablaDoc(table);
    tableBlock.calcPosis(cell2.iniX);
	  // cell border style; no borders when the table is empty
	  tableBlock.estiloRayas = 11;

    if (this.voucher.getDetails().size() == 0) tableBlock.estiloRayas = 0;
    
    cell2.setTabla(tableBlock);
	  
	  items.add(cell2);
  
  }
  
  /**
   * Draws the given page with the page flow starting at topMargin; shared by print and exportPdf.
   */
  final void paintPage(Graphics2D g,int pageIndex){
        
    g.setColor(Color.black);
    this.pageFlow.dibujar(g,this.topMargin,pageIndex);

  }

  /**
   * Writes one PDF page per built page, each drawn into a template of the configured size placed
   * at the origin.
   */
  public void exportPdf(String exportPath) throws Exception{
    
    com.lowagie.text.Document document = new com.lowagie.text.Document(new Rectangle(this.settings.width,this.settings.height));
      
    FileOutputStream out = new FileOutputStream(exportPath);
    try{
    PdfWriter writer = PdfWriter.getInstance(document,out);
    
    document.open();
    PdfContentByte content = writer.getDirectContent();
    
    for (int i = 0; i < this.getPageCount(); i++){
    
      // A new page is opened before every page except the first, which document.open already
      // started.
      if (i != 0) document.newPage();
        
      PdfTemplate template = content.createTemplate(this.settings.width,this.settings.height);
        
      Graphics2D g2 = template.createGraphics(this.settings.width,this.settings.height,new DefaultFontMapper());
        
      this.paintPage(g2,i);
        
      // The graphics are disposed before the template is added, so the drawing is finished in it.
      g2.dispose();
        
      content.addTemplate(template,0,0);
        
    }
    
    }
    finally{
      // Closing an open document also finishes the writer on the stream; if the document never
      // opened, the stream is closed directly.
      if (document.isOpen()) document.close();
      else out.close();
    }
    
  }
}
