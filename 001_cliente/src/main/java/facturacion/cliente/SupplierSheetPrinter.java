/*
 * Builds printable supplier sheets from a list of supplier ids and sends them to a preview window,
 * a printer or a PDF file. setSupplierIds stores the ids and calls buildPages, which fetches each
 * supplier and stacks a title block, a two-column data table and a page break. buildPages then
 * hands these blocks to a ManejadorSeccionesDoc, which splits them into pages. print, the preview
 * canvases and exportPdf all draw a page by index through paintPage, so setSupplierIds must run
 * before any of them.
 */
package facturacion.cliente;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.DefaultFontMapper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.Supplier2;
import facturacion.ent.Units;
import reutil.SeccionDocTextoRico;
import reutil.SeccionDocTabla;
import reutil.TextoRico;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.SeccionDocAgrupH;
import reutil.SeccionDocSaltoPagina;
import reutil.TablaDoc;
import reutil.Util;
import reutil.UtilI;

/**
 * Implements Printable, so the printing layer asks for pages by index until print returns
 * NO_SUCH_PAGE.
 */
public class SupplierSheetPrinter implements Printable{
  /**
   * Supplies the page width (porteX), page height (porteY), print offsets and font name used by
   * every drawing step.
   */
  public reutil.PosisImpBasic layout;
  public int marginLeft=Units.scale(15);
  public int marginTop=Units.scale(15);

  private javax.swing.JDialog dialog;
  private javax.swing.JPanel previewPanel;
  /** Usado internamente para generar preview */
  int previewWidth;
  /** Usado internamente para generar preview */
  int previewHeight;
  /**
   * Must hold Integer ids; addSupplierPages casts each element to Integer.
   */
  Vector supplierIds;

  /** utilizado para renderizar todo */
  public reutil.ManejadorSeccionesDoc paginator;


  /**
   * Starts empty, so getPageCount is 0 and print reports no pages until buildPages has run.
   */
  private Vector pages=new Vector();
  int pageIndex=0;

  /** abre un dialogo con preview */
  public void showPreview(boolean onscreen){
  if(UtilI.versionEvaluacion){
    UtilI.showMessage(dialog, "La versión de evaluación no imprime esto.");
    return;
    }

    final JDialog jd=new JDialog(dialog, "Preview impresión.", false);
    JScrollPane jsp=new JScrollPane();
    jd.add(jsp);
    // The window is the page size plus 31 pixels, capped at 798 by 540; the scroll pane reaches
    // the rest of the page.
    jd.setSize(Math.min(layout.porteX+31, 798), Math.min(layout.porteY+31, 540));
    PageCanvas j=new PageCanvas(this, jd, false, onscreen);
    j.setPreferredSize(new java.awt.Dimension(layout.porteX, layout.porteY));
    jsp.setViewportView(j);
    jsp.getVerticalScrollBar().setUnitIncrement(20);

    UtilI.showWindow(jd);
    jd.repaint();
  } //**end method

  public int getPageCount(){
    return pages.size();
  }

  /**
   * Resets the page index and rebuilds the pages at once, so a new id list is never drawn with the
   * old pagination.
   */
  public void setSupplierIds(Vector supplierIds){
    this.supplierIds=supplierIds;
    pageIndex=0;
    buildPages();
  }

  /**
   * If fetching any supplier fails, an error is shown and the earlier paginator and pages are kept
   * unchanged.
   */
  public void buildPages(){
    Vector blocks=new Vector();

    try{
      addSupplierPages(blocks);
      }
    catch(Exception ex){
      UtilI.showError(dialog, ex);
      return;
      }

    // Content runs from marginTop down to porteY minus marginTop, which gives the same margin at
    // the bottom as at the top.
    paginator=new reutil.ManejadorSeccionesDoc(blocks, marginTop, layout.porteY-marginTop);
    pages=paginator.getNItemsPorPagina();

    if(previewPanel!=null) previewPanel.repaint();
  }

  public SupplierSheetPrinter(javax.swing.JDialog d, javax.swing.JPanel prevPanel, reutil.PosisImpBasic layout){
    dialog=d;
    this.layout=layout;
    // Converts the layout in place before any size is read from it.
    this.layout.convertir();
    if(UtilI.versionEvaluacion) UtilI.showMessage(dialog, "La versión de evaluación no imprime esto.");
    if(prevPanel==null) return;

    //create the preview component
    previewPanel=new PageCanvas(this, d, true, false);
    prevPanel.add(previewPanel, 0);
    // pack gives the canvas a real size, which the scaling below measures.
    d.pack();
    int w=previewPanel.getSize().width, h=previewPanel.getSize().height;
    int origW=this.layout.porteX, origH=this.layout.porteY;
    // Fits the page into the panel and keeps its proportions. For a 400x600 panel and a 600x800
    // page, 600*600=360000 is greater than 800*400=320000, so width is the limit: previewWidth=399
    // and previewHeight=399*800/600=532.
    if((h*origW)>(origH*w)){ //mantener el area visible
      previewWidth=w-1;
      previewHeight=previewWidth*origH/origW;
      }
    else{
      previewHeight=h-1;
      previewWidth=previewHeight*origW/origH;
      }
    previewPanel.setPreferredSize(new Dimension(previewWidth, previewHeight));

    prevPanel.setLayout(new java.awt.FlowLayout());
    previewPanel.repaint();
  }//**end method

  public boolean printAll(){
  if(UtilI.versionEvaluacion){
    UtilI.showMessage(dialog, "La versión de evaluación no imprime esto.");
    return false;
    }
    try{
      Imprimidor.imprime(dialog, "Fichas de Proveedores", this, layout.porteX, layout.porteY, layout.orientacionH==1, null);
      }
    catch(Exception ex){
      UtilI.showError(dialog, ex);
      return false;
      }
    return true;
  }

  public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException{
    // Any index at or past the page count ends the print job.
    if((pageIndex+1)>getPageCount()) return(NO_SUCH_PAGE);

    Graphics2D g2d=(Graphics2D) g;
    if(Programa.cargando) g2d.scale(0.50, 1.0f);

    int width=layout.porteX, height=layout.porteY;
    Paper paper=new Paper();
    // The paper and its imageable area are both set to the full page size, so no printer margin is
    // added on top of marginLeft and marginTop.
    paper.setSize(width*1d, height*1d);
    paper.setImageableArea(0, 0, width*1d, height*1d);
    pf.setPaper(paper);

    // Shifts the drawing by the layout's offsets, then clips it to one page.
    g2d.translate(layout.ajusteX, layout.ajusteY);
    g2d.setClip(0, 0, width, height);

    paintPage(g2d, pageIndex);

    return PAGE_EXISTS;
  }//**end method

  /**
   * Each supplier adds three blocks in order: a title, a section holding the data table, and a
   * page break, so every supplier starts a new page.
   */
  private void addSupplierPages(Vector blocks)throws Exception{
    Informe rd;
    for(int i=0;i<supplierIds.size();i++){
      int suppId=(Integer) supplierIds.get(i);
      Supplier2 s=AppContext.CatalogService.getSupplier(AppContext.Session, suppId);

      SeccionDocTextoRico bl=new SeccionDocTextoRico(marginLeft, layout.porteX-marginLeft);
      Vector v=new Vector();
      TextoRico pr;
      Font f;
      f=new Font("Tahoma", Font.PLAIN, 14);
      pr=new TextoRico(f);
      pr.negrita=Util.CENTRO;
      pr.texto="Proveedor: "+s.name+"//";
      v.add(pr);
      bl.setTextos(v);
      blocks.add(bl);

      SeccionDocAgrupH section=new SeccionDocAgrupH(marginLeft, layout.porteX-marginLeft);

      rd=new Informe();
      rd.inicializarColumnas(2); //columna leyendas y columna datos;
      rd.setNegritaCol(1, true); //columna de leyendas en negrita
      rd.agregarComoFila(new Object[]{"RUT", s.rut});
      rd.agregarComoFila(new Object[]{"Nombre", s.name});
      // Short name, business line and notes get a row only when they are not empty; the other
      // fields always get a row.
      if(s.shortName.length()!=0) rd.agregarComoFila(new Object[]{"Nombre corto", s.shortName});
      if(s.businessLine.length()!=0) rd.agregarComoFila(new Object[]{"Giro", s.businessLine});
      rd.agregarComoFila(new Object[]{"Dirección", s.address});
      String comuna=AppContext.DataAccess.getCommuneName(AppContext.Session, s.communeId);
      rd.agregarComoFila(new Object[]{"Comuna", comuna});
      rd.agregarComoFila(new Object[]{"Fono 1", s.phone1});
      rd.agregarComoFila(new Object[]{"Fono 2", s.phone2});
      rd.agregarComoFila(new Object[]{"Fax", s.fax});
      rd.agregarComoFila(new Object[]{"Celular", s.mobile});
      rd.agregarComoFila(new Object[]{"Contacto", s.contact});
      rd.agregarComoFila(new Object[]{"E-mail contacto", s.contactEmail});
      rd.agregarComoFila(new Object[]{"Fono Contacto", s.contactPhone});
      if(s.notes.length()!=0) rd.agregarComoFila(new Object[]{"Observaciones", s.notes});
      // The table's right edge is 58% of the way from the left margin to the right edge. For
      // example, marginLeft=15 and porteX=615 give (15*42+600*58)/100=354.
      int width=(marginLeft*42+(layout.porteX-marginLeft)*58)/100;
      TablaDoc tb=new TablaDoc(rd);
      // The label column takes 28% of the table width and the value column takes 72%.
      tb.setPosis(Util.splitColumns(section.iniX+100, width-3+100, new int[]{28, 72}));
      tb.setFuenteDetalles(new java.awt.Font(layout.tipoLetra, Font.PLAIN, 10));
      tb.incY=13;
      // Makes the first cell of every row bold.
      for(int j=0;j<rd.size();j++) tb.agregarCeldaEnNegrita(j, 0);

      SeccionDocTabla cell=new SeccionDocTabla(marginLeft+100, width+100);
      cell.setFonts(null, new java.awt.Font(layout.tipoLetra, Font.PLAIN, 10));
      cell.setTabla(tb);
      section.agregarSeccion(cell);
      blocks.add(section);
      blocks.add(new SeccionDocSaltoPagina(marginLeft, layout.porteX-marginLeft));
      }//for
  }//**end method

  final void paintPage(Graphics2D g, int pageIndex){
    g.setColor(Color.black);
    paginator.dibujar(g, marginTop, pageIndex);
  }//**end method

/**
 * Draws each page into a template of the page size and places it at the origin. Before each page
 * after the first, a new PDF page is started.
 */
public void exportPdf(String pdfFile)throws Exception{
  Document document=new Document(new com.lowagie.text.Rectangle(layout.porteX, layout.porteY));
  com.lowagie.text.pdf.PdfWriter writer=com.lowagie.text.pdf.PdfWriter.getInstance(document, new java.io.FileOutputStream(pdfFile));
  document.open();
  com.lowagie.text.pdf.PdfContentByte cb=writer.getDirectContent();
  com.lowagie.text.pdf.PdfTemplate tp;
  Graphics2D g2;
  for(int i=0;i<getPageCount();i++){
    if(i!=0) document.newPage();
    tp=cb.createTemplate(layout.porteX, layout.porteY);
    g2=tp.createGraphics(layout.porteX, layout.porteY, new DefaultFontMapper());
    paintPage(g2, i);
    g2.dispose();
    cb.addTemplate(tp, 0, 0);
    }//for
  document.close();
  }
}
