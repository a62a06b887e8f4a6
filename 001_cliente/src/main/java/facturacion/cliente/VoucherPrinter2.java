/*
 * Prints, previews and exports to PDF the expense voucher held in voucher. It implements
 * java.awt.print.Printable, so the same paintPage routine draws each page for the printer and for
 * the PDF writer. The constructor loads the print layout and, when given a panel, embeds a
 * PagePreviewPanel4 scaled to the paper's proportions. loadVoucher then fetches the supplier and
 * the Payment records of the voucher items and resets the page state. Page boundaries come from
 * pageHeights, whose size is also the page count for print and exportPdf; in the evaluation
 * version, showPreview and printVoucher stop with a message.
 */
package facturacion.cliente;

import facturacion.app.AppContext;
import facturacion.ent.Payment;
import facturacion.ent.PrintLayout2;
import facturacion.ent.Supplier2;
import facturacion.ent.Voucher;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import reutil.UtilI;

// -------------------------------------------------------------------------------
// Impresion, preview y exportacion a PDF de comprobantes de egreso
//-------------------------------------------------------------------------------
public class VoucherPrinter2
// ===============================================================================
implements Printable
{
  // Informacion constante sobre la impresora
  // -----------------------------------------------------------------------------
  public PrintLayout2 settings;

  // Cuadro de dialogo padre
  private JDialog dialog;
  /**
   * Embedded preview, present only when the constructor received a panel; loadVoucher repaints it
   * when it exists.
   */
  private JPanel previewPanel;

  // Tamanio del area de dibujo en el monitor
  int pageWidth, pageHeight;

  // Comprobante a imprimir
  Voucher voucher;
  /**
   * Payment records looked up from voucher.items, in the same order.
   */
  private java.util.Vector details;

  // Hojas o paginas y sus alturas
  private Vector pages;
  /**
   * One Integer height per page; getPageCount, print and paintPage all depend on it, and it starts
   * empty.
   */
  private Vector pageHeights = new Vector();

  // Pagina actual
  // -----------------------------------------------------------------------------
  int currentPage = 0;

  /**
   * Opens a separate non-modal preview window with its own PagePreviewPanel4 at full paper size,
   * independent of the embedded panel.
   */
  public void showPreview(boolean test)
  // -----------------------------------------------------------------------------
  {
    if (UtilI.versionEvaluacion)
    { UtilI.showMessage(this.dialog, "La versi\u00f3n de evaluaci\u00f3n no imprime comprobantes de egreso."); return; }
    JDialog dialog2 = new JDialog(dialog, "Preview impresi\u00F3n.", false);
    JScrollPane jScrollPane6 = new JScrollPane();
    dialog2.add(jScrollPane6);
    // The window is the paper size plus 31 pixels, capped at 798 by 540; for example, a 612 by 792
    // paper gives a 643 by 540 window, so vertical scrolling is needed.
    dialog2.setSize(Math.min(settings.paperWidth+31, 798), Math.min(settings.paperHeight+31, 540));
    PagePreviewPanel4 pagePreviewPanel6 = new PagePreviewPanel4(this, dialog2, false, test);
    pagePreviewPanel6.setPreferredSize(new Dimension(settings.paperWidth, settings.paperHeight));
    jScrollPane6.setViewportView(pagePreviewPanel6);
    // Scrolling moves 20 pixels per arrow step instead of the scroll pane's default.
    jScrollPane6.getVerticalScrollBar().setUnitIncrement(20);
    UtilI.showWindow(dialog2);
    dialog2.repaint();
  }

  // -----------------------------------------------------------------------------
  public void setCurrentPage(int x)
  // -----------------------------------------------------------------------------
  { currentPage = x; }

  // -----------------------------------------------------------------------------
  public int getCurrentPage()
  // -----------------------------------------------------------------------------
  { return currentPage; }

  // -----------------------------------------------------------------------------
  public int getPageCount()
  // -----------------------------------------------------------------------------
  { return pageHeights.size(); }

  // -----------------------------------------------------------------------------
  public void loadVoucher(Voucher v)
  // -----------------------------------------------------------------------------
  {
    voucher = v;
    try
    {
      // The supplier is looked up by the voucher's supplierId and then passed, with v.content, to
      // InvoiceHelper.fillSnapshotFromLine.
      Supplier2 c = AppContext.CatalogService.getSupplier(AppContext.Session, v.supplierId);
      InvoiceHelper.fillSnapshotFromLine(v.content, c, null);
      // details is rebuilt from scratch for each voucher.
      details = new Vector();
      // The details keep the order of items. Each id must be an Integer, otherwise the cast
      // fails into the catch above.
      for (int i=0; i<v.items.size(); i++)
      {
        Payment ip = AppContext.CatalogService.getPayment
        (AppContext.Session, ((Integer) voucher.items.get(i)).intValue());
        details.add(ip);
      }
    }
    catch (Exception e) { UtilI.showError(dialog, e); }
    // Whether or not the lookups above failed, the method continues: the preview returns to the
    // first page and the layout is reloaded.
    currentPage = 0;
    try { settings = AppContext.CatalogService.getPrintLayout(AppContext.Session); }
    catch (Exception e) { UtilI.showError(dialog, e); }
    settings.init();
    // pages is reset to an empty Vector; pageHeights is not changed here.
    pages = new Vector();
    if (previewPanel != null) previewPanel.repaint();
  }

  // -----------------------------------------------------------------------------
  public VoucherPrinter2(JDialog dialog, JPanel panel)
  // -----------------------------------------------------------------------------
  {
    this.dialog = dialog;
    try { settings = AppContext.CatalogService.getPrintLayout(AppContext.Session); }
    catch (Exception e) { UtilI.showError(dialog, e); }
    // The evaluation notice is only shown here; construction continues, and printVoucher and
    // showPreview refuse later.
    if (UtilI.versionEvaluacion)
      UtilI.showMessage(this.dialog, "La versi\u00f3n de evaluaci\u00f3n no imprime comprobantes de egreso.");
    settings.init();

    // --- Inicializar panel de preview
    if (panel == null) return;
    // Reached only when a panel was given; the preview is inserted as the panel's first child.
    previewPanel = new PagePreviewPanel4(this, dialog, true, false);
    panel.add(previewPanel, 0);
    // pack lays out the dialog, so previewPanel.getSize() below returns its laid-out size.
    dialog.pack();
    int panelWidth = previewPanel.getSize().width;
    int panelHeight = previewPanel.getSize().height;
    int pw = settings.paperWidth;
    int ph = settings.paperHeight;
    // Cross-multiplying compares aspect ratios without division: a panel that is relatively taller
    // than the paper is limited by its width, otherwise by its height. Example: a 400 by 600 panel
    // and a 600 by 800 paper give 360000 > 320000, so pageWidth is 399 and pageHeight is
    // 800*399/600 = 532.
    if (panelHeight*pw > ph*panelWidth)
    { pageWidth = panelWidth-1; pageHeight = ph*pageWidth/pw; }
    else { pageHeight = panelHeight-1; pageWidth = pw*pageHeight/ph; }
    previewPanel.setPreferredSize(new Dimension(pageWidth, pageHeight));
    // FlowLayout respects the preferred size just set, so the preview keeps the computed
    // proportions.
    panel.setLayout(new java.awt.FlowLayout());
    previewPanel.repaint();
  }

  // -----------------------------------------------------------------------------
  public boolean printVoucher()
  // -----------------------------------------------------------------------------
  {
    // Returns false without printing in the evaluation version or when reutil.Imprimidor.imprime
    // throws, and true otherwise.
    if (UtilI.versionEvaluacion)
    { UtilI.showMessage(this.dialog, "La versi\u00f3n de evaluaci\u00f3n no imprime comprobantes de egreso."); return false; }
    // The paper size from the layout and the flag orientation == 1 are passed to
    // reutil.Imprimidor.imprime, together with this object as the Printable.
    try
    {
      // Ir a imprimir
      reutil.Imprimidor.imprime(
        dialog, "Comprobante de Egreso", this,
        settings.paperWidth, settings.paperHeight, settings.orientation == 1, null);
    }
    catch (Exception e)
    { UtilI.showError(dialog, e); return false; }
    
    // Regresar
    return true;
  }

  // -----------------------------------------------------------------------------
  // Imprimir hoja con el comprobante usando la interfaz Printable
  // -----------------------------------------------------------------------------
  public int print(java.awt.Graphics g, java.awt.print.PageFormat pf, int page)
  throws PrinterException
  // -----------------------------------------------------------------------------
  {
    // --- Para evitar error de dibujo por falta de hoja
    if (page+1 > pageHeights.size()) return Printable.NO_SUCH_PAGE;

    // --- Activar herramientas de dibujo
    Graphics2D g2 = (Graphics2D) g;
    if (Programa.cargando) g2.scale(0.5, 1);

    // --- Crear hoja virtual
    int targetWidth = settings.paperWidth;
    int targetHeight = settings.paperHeight;
    // The page format gets a paper of exactly the layout size, with the imageable area covering
    // all of it, so drawing starts at its corner and no margins are applied.
    Paper paper = new Paper();
    paper.setSize(targetWidth*1.0, targetHeight*1.0);
    paper.setImageableArea(0d, 0d, targetWidth*1.0, targetHeight*1.0);
    pf.setPaper(paper);

    // --- Obtener grafico
    g2.translate(settings.offsetX, settings.offsetY);
    // The clip is set after the translation, so it covers the paper-sized area starting at
    // offsetX, offsetY on the device.
    g2.setClip(0, 0, targetWidth, targetHeight);
    paintPage(g2, page);
    return Printable.PAGE_EXISTS;
  }

  // -----------------------------------------------------------------------------
  final void paintPage(Graphics2D g2, int page)
  // -----------------------------------------------------------------------------
  {
    g2.setColor (Color.black);
    // y is the sum of the heights of the earlier pages; for example, heights 500 and 300 give y =
    // 500 for page 1.
    int y = 0; for (int i=0; i<page; i++) y += ((Integer) pageHeights.get(i)).intValue();
    // limit is the last row within this page; with the example above it is 500 + 300 - 1 = 799.
    int limit = y + ((Integer) pageHeights.get(page)).intValue() -1;
  }

  // -----------------------------------------------------------------------------
  public void exportPdf(String target)
  // -----------------------------------------------------------------------------
  throws Exception
  {
    // Crear documento
    com.lowagie.text.Document doc = new com.lowagie.text.Document
    (new com.lowagie.text.Rectangle(settings.paperWidth, settings.paperHeight));
    // The writer must be bound to the document before doc.open; the direct content below is the
    // page-level layer that the templates are stamped onto.
    com.lowagie.text.pdf.PdfWriter writer = com.lowagie.text.pdf.PdfWriter.getInstance
    (doc, new FileOutputStream(target));
    doc.open();
    com.lowagie.text.pdf.PdfContentByte cb = writer.getDirectContent();
    // One PDF page is made per entry of pageHeights; doc.open starts the first page, so newPage is
    // called only from the second page on.
    for (int i=0; i<getPageCount(); i++)
    {
      // --- Crear página
      if (i != 0) doc.newPage();
      // Each page is drawn into its own paper-sized template through an AWT Graphics2D.
      com.lowagie.text.pdf.PdfTemplate cp = cb.createTemplate(settings.paperWidth, settings.paperHeight);
      java.awt.Graphics2D g2d = cp.createGraphics(settings.paperWidth, settings.paperHeight,
      new com.lowagie.text.pdf.DefaultFontMapper());

      // --- Pintar página
      paintPage(g2d, i);
      // Disposing the graphics finishes its drawing into the template before the template is
      // placed at the page origin.
      g2d.dispose();
      cb.addTemplate(cp, 0, 0);
    }

    // --- Cerrar documento
    doc.close();
  }
}
