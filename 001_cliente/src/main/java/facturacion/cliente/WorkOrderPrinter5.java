/*
 * Lays out a work order as a vertical list of reutil document sections, splits that list into
 * pages and draws any page on screen, on a printer or into a PDF. The sections are the header, the
 * customer and order tables, notes, the item table, description and totals, terms and the footer.
 * Calls must follow an order: the constructor loads the print settings and sizes the embedded
 * preview, then setWorkOrder stores the order and runs paginate. Only after that do paintPage,
 * print, exportPdf and the previews have a pager to draw from. PreviewPanel6 reads settings,
 * previewWidth, previewHeight and workOrder to paint, and it changes pageIndex on clicks.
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
import java.awt.Point;
import java.awt.Toolkit;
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

import reutil.SeccionDocCuadroTexto;
import reutil.SeccionDocTabla;
import reutil.SeccionDocPiePagina;
import reutil.Informe;
import reutil.SeccionDocAgrupH;
import reutil.TablaDoc;
import reutil.SeccionDocTextoSimple;
import reutil.Util;
import reutil.UtilI;

public class WorkOrderPrinter5 implements Printable {

  /**
   * Page geometry, fonts, colors and show or hide flags, reloaded on every setWorkOrder. Width and
   * height serve directly as the drawing size, the printer paper size and the PDF page rectangle.
   */
  public facturacion.ent.PrintConfig4 settings;

  /**
   * Both are converted from 15 through Units.convert. marginLeft is also kept at the right edge,
   * and marginTop bounds the paginated area at the top and the bottom.
   */
  public int marginLeft, marginTop;

  private JDialog dialog;
  private JPanel previewPanel;
  /**
   * Pixel size of the embedded fit-to-window preview, computed in the constructor to keep the
   * page's aspect ratio; it stays 0 when there is no embedded panel.
   */
  int previewWidth, previewHeight;
  facturacion.ent.WorkOrder4 workOrder;

  public reutil.ManejadorSeccionesDoc pager;
  /**
   * Holds one entry per page from the pager, so its size is the page count; it is empty until
   * paginate runs.
   */
  private Vector pages;

  int pageIndex;
  
  public void showPreview(boolean advanceOnClick) {
    showPreview(advanceOnClick, facturacion.ent.DocumentTypes.defaultZoom, -1, -1);
  }
  
  /**
   * scrollX and scrollY are an anchor in zoomed pixels, or -1 to open at the top-left corner. The
   * evaluation build refuses before anything is created.
   */
  public void showPreview(boolean advanceOnClick, int zoom, int scrollX, int scrollY) {
    if (UtilI.versionEvaluacion) {
      UtilI.showMessage(dialog, "La versión de evaluación no imprime este documento.");
      return;
    }
    JDialog previewDialog = new JDialog(dialog, "Preview (zoom " + (50 + (zoom - 100) / 2) + "%)", false);
    JScrollPane sp = new JScrollPane();
    previewDialog.add(sp);
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // The dialog is the zoomed page plus 35 by 31, capped by the screen and never under 540 high.
    // A 600 by 800 page at zoom 100 on a 1366 by 768 screen gives 635 by max(min(683, 831), 540) =
    // 683.
    previewDialog.setSize(Math.min(screenSize.width - 40, settings.width * zoom / 100 + 35),
                          Math.max(Math.min(screenSize.height - 85, settings.height * zoom / 100 + 31), 540));
    PreviewPanel6 panel = new PreviewPanel6(this, previewDialog, false, advanceOnClick, zoom);
    panel.setPreferredSize(new Dimension(settings.width * zoom / 100, settings.height * zoom / 100));
    sp.setViewportView(panel);
    // The scroll step grows with zoom: 20 at zoom 100 and 90 at zoom 200.
    sp.getVerticalScrollBar().setUnitIncrement((zoom - 100) * 70 / 100 + 20);
    UtilI.showWindow(previewDialog);
    // Keys are delivered to the dialog, so the panel listens there for the + and - keys.
    previewDialog.addKeyListener(panel);
    if (scrollX != -1 && scrollY != -1) {
      JViewport vp = sp.getViewport();
      int sz = zoom;
      // Uses the same anchor-to-view-position rule as PreviewPanel6.applyZoom.
      int x = Math.max(0, scrollX + sz - vp.getWidth());
      int y = Math.max(0, scrollY + sz - vp.getHeight());
      sp.getViewport().setViewPosition(new Point(x, y));
      // Stored so that later + and - presses rescale from this point.
      panel.anchorX = scrollX;
      panel.anchorY = scrollY;
    }
    else {
      panel.anchorX = 0;
      panel.anchorY = 0;
    }
    previewDialog.repaint();
  }

  public void setPageIndex(int pageIndex) {
    this.pageIndex = pageIndex;
  }

  public int getPageIndex() {
    return pageIndex;
  }

  public int getPageCount() {
    return pages.size();
  }

  /**
   * Switches to a new order, returns to the first page, reloads the settings from the catalog
   * service and repaginates, so the layout reflects the settings current at that moment.
   */
  public void setWorkOrder(facturacion.ent.WorkOrder4 workOrder) {
    this.workOrder = workOrder;
    pageIndex = 0;
    try {
      settings = facturacion.app.AppContext.CatalogService.loadSettings(facturacion.app.AppContext.Session);
    }
    catch (Exception ex) {
      UtilI.showError(dialog, ex);
    }
    settings.load();
    paginate();
  }

  public void paginate() {
    Vector allBlocks = new Vector();
    layoutPage(allBlocks);
    // The pager receives every block, the top margin and the page height less that margin, and
    // splits the blocks into pages.
    pager = new reutil.ManejadorSeccionesDoc(allBlocks, marginTop, settings.height - marginTop);
    pages = pager.getNItemsPorPagina();
    // Only the embedded panel is repainted here; open zoom dialogs keep their last drawing until
    // they repaint.
    if (previewPanel != null) {
      previewPanel.repaint();
    }
  }

  /**
   * dialog owns the error messages and the preview dialogs. previewPanel is the container for an
   * embedded fit-to-window preview, or null when printing and exporting without one.
   */
  public WorkOrderPrinter5(JDialog dialog, JPanel previewPanel) {

    marginLeft = facturacion.ent.Units.convert(15);
    marginTop = facturacion.ent.Units.convert(15);
    pages = new Vector();
    pageIndex = 0;

    this.dialog = dialog;
    
    try {
      settings = facturacion.app.AppContext.CatalogService.loadSettings(facturacion.app.AppContext.Session);
    }
    catch (Exception ex) {
      UtilI.showError(dialog, ex);
    }
    settings.load();

    // The evaluation build only warns here; showPreview and printDocument are the places that
    // refuse.
    if (UtilI.versionEvaluacion) {
      UtilI.showMessage(dialog, "La versión de evaluación no imprime este documento.");
    }
    
    if (previewPanel == null) {
      return;
    }

    this.previewPanel = new PreviewPanel6(this, dialog, true, false, facturacion.ent.DocumentTypes.defaultZoom);
    previewPanel.add(this.previewPanel, 0);
    // Packing lays out the dialog, so the new panel has a real size to fit the page into.
    dialog.pack();
    int previewPanelWidth = this.previewPanel.getSize().width;
    int previewPanelHeigth = this.previewPanel.getSize().height;
    int w = settings.width, h = settings.height;
    // Compares aspect ratios by cross-multiplying. A 400 by 600 panel and a 600 by 800 page give
    // 600*600 = 360000 > 800*400 = 320000, so width limits and the preview is 399 by 399*800/600 =
    // 532.
    if (previewPanelHeigth * w > h * previewPanelWidth) {
      previewWidth = previewPanelWidth - 1;
      previewHeight = (previewWidth * h) / w;
    }
    else {
      previewHeight = previewPanelHeigth - 1;
      previewWidth = (previewHeight * w) / h;
    }
    this.previewPanel.setPreferredSize(new Dimension(previewWidth, previewHeight));
    // FlowLayout honours the preferred size set just above instead of stretching the panel.
    previewPanel.setLayout(new FlowLayout());
    this.previewPanel.repaint();
  }

  /**
   * Sends every page to the printer configured for work orders, under a title with the order
   * number. Returns false after a message when the evaluation build refuses or printing throws.
   */
  public boolean printDocument() {
    if (UtilI.versionEvaluacion) {
      UtilI.showMessage(dialog, "La versión de evaluación no imprime este documento.");
      return false;
    }
    try {
      // landscape is stored as an int, where 1 means landscape.
      reutil.Imprimidor.imprime(dialog, "Orden de Trabajo " + workOrder.number, this, settings.width, settings.height, settings.landscape == 1, facturacion.ent.DocumentTypes.getPrinterName(facturacion.ent.DocumentTypes.WORK_ORDER));
      return true;
    }
    catch (Exception ex) {
      UtilI.showError(dialog, ex);
      return false;
    }
  }

  /**
   * The print system calls this once per page index. It forces the paper to the configured size
   * with the whole sheet printable, shifts by the configured printer offsets and clips to the page
   * before drawing.
   */
  public int print(Graphics g, PageFormat pageFormat, int pi) throws PrinterException {
    // Index 1 with a single page gives 2 > 1, so NO_SUCH_PAGE ends the job.
    if (pi + 1 > getPageCount()) {
      return Printable.NO_SUCH_PAGE;
    }
    Graphics2D g2d = (Graphics2D) g;
    int w = settings.width, h = settings.height;
    Paper pageSize = new Paper();
    pageSize.setSize(w * 1.0, h * 1.0);
    pageSize.setImageableArea(0.0, 0.0, w * 1.0, h * 1.0);
    pageFormat.setPaper(pageSize);
    g2d.translate(settings.offsetX, settings.offsetY);
    g2d.setClip(0, 0, w, h);
    paintPage(g2d, pi);
    return Printable.PAGE_EXISTS;
  }

  /**
   * Appends blocks in the order they appear on paper; layoutItems inserts the item table after the
   * notes.
   */
  private void layoutPage(Vector allBlocks) {

    // header
    reutil.SeccionDocTitulo th = new reutil.SeccionDocTitulo(marginLeft, settings.width - marginLeft);
    th.setFuenteArriba(new Font(settings.fontName, Font.PLAIN, settings.fontSize));
    th.setColor(settings.headerColor);
    th.setPadding(settings.padX, settings.padY);
    th.setTexto(settings.title);
    th.setTextoConTitulo(settings.showTitle == 1);
    th.setBorder(settings.showBorder == 1);
    // The logo is drawn only when one is loaded and showImage is 1, sized by converting 45 and 30.
    if (facturacion.ent.DocumentTypes.logo != null && settings.showImage == 1) {
      th.setLogo(dialog, facturacion.ent.DocumentTypes.logo, facturacion.ent.PrintConfig4.convert(45), facturacion.ent.PrintConfig4.convert(30));
    }
    th.setShowFooter(settings.showFooter == 1);
    allBlocks.add(th);

    int x1,x2;
    // customer & work order info

    // customer info
    reutil.SeccionDocAgrupH section0 = new reutil.SeccionDocAgrupH(marginLeft, settings.width - marginLeft);

    reutil.Informe rdc = new reutil.Informe();
    rdc.inicializarColumnas(2);
    rdc.setMultiLinea(1, true);
    rdc.agregarComoFila(new Object[] {"Cliente", workOrder.client.name});
    rdc.agregarComoFila(new Object[] {"Rut", workOrder.rut});
    if (settings.showAddress == 1) {
      rdc.agregarComoFila(new Object[] {"Dirección", workOrder.client.address});
    }
    if (settings.showCommune == 1) {
      rdc.agregarComoFila(new Object[] {"Comuna", workOrder.client.commune});
    }
    if (settings.showCity == 1) {
      rdc.agregarComoFila(new Object[] {"Ciudad", workOrder.client.city});
    }
    if (settings.showPhone == 1) {
      rdc.agregarComoFila(new Object[] {"Fono", workOrder.client.phone});
    }
    if (settings.showFax == 1) {
      // The fax row needs both the setting and a non-empty value; the contact and reference rows
      // need only a non-empty value.
      if (workOrder.client.fax.length() != 0) {
        rdc.agregarComoFila(new Object[] {"Fax", workOrder.client.fax});
      }
    }
    // attnRow and refRow record which rows to bold, because optional rows shift positions; -1
    // means the row is absent.
    int attnRow = -1;
    if (workOrder.client.contactPerson.length() != 0) {
      rdc.agregarComoFila(new Object[] {"Atención", workOrder.client.contactPerson});
      attnRow = rdc.size() - 1;
    }
    if (workOrder.client.contactEmail.length() != 0) {
      rdc.agregarComoFila(new Object[] {"E-mail Contacto", workOrder.client.contactEmail});
    }
    if (workOrder.client.contactPhone.length() != 0) {
      rdc.agregarComoFila(new Object[] {"Fono Contacto", workOrder.client.contactPhone});
    }
    int refRow = -1;
    if (workOrder.reference.length() != 0) {
      rdc.agregarComoFila(new Object[] {"Referencia", workOrder.reference});
      refRow = rdc.size() - 1;
    }

    x1 = marginLeft;
    // x2 falls 56% of the way between the margins: marginLeft 40 and width 600 give (40*44 +
    // 560*56)/100 = 331. The customer table ends 3 short of x2 and the order table starts 3 past
    // it.
    x2 = ((marginLeft * 44) + ((settings.width - marginLeft) * 56)) / 100;
    reutil.TablaDoc tc = new reutil.TablaDoc(rdc);
    tc.setPosis(Util.splitColumns(section0.iniX, x2 - 3, new int[] {40, 60}));
    tc.setFuenteDetalles(new Font(settings.fontName, Font.PLAIN, 10));
    tc.incY = 13;
    // Row 0, the client name, is bold in both columns. The attention row is bold only in its
    // label, and the reference row in both columns.
    tc.agregarCeldaEnNegrita(0, 0);
    tc.agregarCeldaEnNegrita(0, 1);
    if (attnRow != -1) {
      tc.agregarCeldaEnNegrita(attnRow, 0);
    }
    if (refRow != -1) {
      tc.agregarCeldaEnNegrita(refRow, 0);
      tc.agregarCeldaEnNegrita(refRow, 1);
    }
    reutil.SeccionDocTabla cc = new reutil.SeccionDocTabla(x1, x2);
    cc.setFonts(null, new Font(settings.fontName, Font.PLAIN, 10));
    cc.setTabla(tc);
    section0.agregarSeccion(cc);

    // work order info
    reutil.Informe rdnp = new reutil.Informe();
    rdnp.inicializarColumnas(2);
    rdnp.setMultiLinea(1, true);
    rdnp.setAlignCol(1, Util.DERECHA);
    String orderNumber = "";
    // An order number of 0 prints as an empty cell.
    if (workOrder.number != 0) {
      orderNumber = "" + workOrder.number;
    }
    rdnp.agregarComoFila(new Object[] {"Orden de Trabajo", orderNumber});
    rdnp.agregarComoFila(new Object[] {"Fecha Emisión", reutil.UtilFechas.getFechaEnPal(workOrder.emissionDate)});
    if (workOrder.paymentTerms.length() != 0) {
      rdnp.agregarComoFila(new Object[] {"Condición de Pago", workOrder.paymentTerms});
    }
    if (workOrder.quotation.length() != 0) {
      rdnp.agregarComoFila(new Object[] {"Cotización", workOrder.quotation});
    }
    if (workOrder.purchaseOrder.length() != 0) {
      rdnp.agregarComoFila(new Object[] {"Orden Compra", workOrder.purchaseOrder});
    }
    if (workOrder.dispatchTo.length() != 0) {
      rdnp.agregarComoFila(new Object[] {"Despacho a", workOrder.dispatchTo});
    }
    // A delivery date takes priority. Without one, immediateDelivery == 1 prints Inmediata;
    // otherwise the row is left out.
    if (workOrder.deliveryDate != null) {
      rdnp.agregarComoFila(new Object[] {"Fecha de Entrega", reutil.UtilFechas.getFechaEnPal(workOrder.deliveryDate)});
    }
    else {
      if (workOrder.immediateDelivery == 1) {
        rdnp.agregarComoFila(new Object[] {"Fecha de Entrega", "Inmediata"});
      }
    }
    if (workOrder.deliveryCondition.length() != 0) {
      rdnp.agregarComoFila(new Object[] {"Condición Entrega", workOrder.deliveryCondition});
    }
    if (workOrder.deliveryPlace.length() != 0) {
      rdnp.agregarComoFila(new Object[] {"Lugar Entrega", workOrder.deliveryPlace});
    }

    x1 = x2 + 3;
    x2 = section0.finX;
    reutil.TablaDoc tnp = new reutil.TablaDoc(rdnp);
    tnp.setPosis(Util.splitColumns(x1, x2, new int[] {49, 51}));
    tnp.setFuenteDetalles(new Font(settings.fontName, Font.PLAIN, 10));
    tnp.incY = 13;
    tnp.agregarCeldaEnNegrita(0, 0);
    tnp.agregarCeldaEnNegrita(0, 1);

    SeccionDocTabla cnp = new SeccionDocTabla(x1, settings.width - marginLeft);
    cnp.setFonts(null, new Font(settings.fontName, Font.PLAIN, 10));
    cnp.setTabla(tnp);
    section0.agregarSeccion(cnp);

    allBlocks.add(section0);

    // text for customer and work order
    SeccionDocTextoSimple tb = new SeccionDocTextoSimple(marginLeft + 5, settings.width - marginLeft - 5);
    tb.setFuenteTexto(new Font(settings.fontName, Font.PLAIN, 10));
    tb.agregarTexto(settings.notes);
    allBlocks.add(tb);

    layoutItems(allBlocks);

    // work order totals
    Informe rdTotals = new Informe();
    rdTotals.inicializarColumnas(2);
    rdTotals.setMultiLinea(0, true);
    rdTotals.setAlignsCol(new int[] {Util.DERECHA, Util.DERECHA});
    rdTotals.agregarComoFila(new Object[] {"Neto $", Util.getCifraConPuntos(workOrder.totals.net)});
    String taxLabel = Util.getCifraConPuntos(workOrder.totals.taxRate, 0) + "% " + "IVA" + " $";
    rdTotals.agregarComoFila(new Object[] {taxLabel, Util.getCifraConPuntos(workOrder.totals.tax)});
    rdTotals.agregarComoFila(new Object[] {"Total $", Util.getCifraConPuntos(workOrder.totals.total)});
    // The label column is as wide as its widest label plus 12, measured in the same font the table
    // uses.
    int maxw = 0;
    for (int i = 0; i < rdTotals.size(); ++i) {
      int w = UtilI.textWidth(rdTotals.get(i, 0) + "", new Font(settings.fontName, Font.PLAIN, 10));
      if (w > maxw) {
        maxw = w;
      }
    }
    rdTotals.setAnchoCol(0, maxw + 12);
    rdTotals.setAnchoCol(1, facturacion.ent.PrintConfig4.convert(26));
    int totalsWidth = settings.width - 2 * marginLeft;
    // From left to right, the width goes to the description box, a gap of 5, then the totals. With
    // totalsWidth 520, a label column 60 wide and a value column 80 wide, leftTotalsWidth is 520 -
    // 60 - 80 - 5 = 375.
    int widthLeft = totalsWidth - (maxw + 12);
    int rightTotalsWidth = facturacion.ent.PrintConfig4.convert(26);
    int leftTotalsWidth = widthLeft - rightTotalsWidth - 5;

    SeccionDocTabla cTotals = new SeccionDocTabla(marginLeft + leftTotalsWidth + 5, settings.width - marginLeft);
    cTotals.setFonts(null, new Font(settings.fontName, Font.PLAIN, 10));
    TablaDoc tTotals = new TablaDoc(rdTotals);
    tTotals.calcPosis(marginLeft + leftTotalsWidth + 5);
    tTotals.incY = 13;
    cTotals.setTabla(tTotals);

    SeccionDocCuadroTexto cInfo = new SeccionDocCuadroTexto(marginLeft, marginLeft + leftTotalsWidth, workOrder.description);
    cInfo.setFuente(new Font(settings.fontName, Font.PLAIN, 10));
    // The description box is at least as tall as the totals table, so a short or empty description
    // still spans the totals' height.
    cInfo.setAltoMin(cTotals.getAlto(0, 0, cTotals.getNItems() - 1));
    cInfo.setBorder(workOrder.showDescriptionBox == 1);

    SeccionDocAgrupH section2 = new SeccionDocAgrupH(marginLeft, settings.width - marginLeft);
    section2.agregarSeccion(cInfo);
    section2.agregarSeccion(cTotals);

    allBlocks.add(section2);

    // terms
    SeccionDocTextoSimple termsBlock = new SeccionDocTextoSimple(marginLeft + 5, settings.width - marginLeft - 5);
    termsBlock.setFuenteTexto(new Font(settings.fontName, Font.PLAIN, 10));
    termsBlock.agregarTexto(settings.terms);
    allBlocks.add(termsBlock);

    // signatures
    Vector signatures = new Vector();

    if (signatures.size() != 0) {
      reutil.SeccionDocFirmas signatureContainer = new reutil.SeccionDocFirmas(marginLeft + 5, settings.width - marginLeft - 5);
      signatureContainer.setFuente(new Font(settings.fontName, Font.PLAIN, 9));
      for (Iterator it = signatures.iterator(); it.hasNext(); ) {
        signatureContainer.agregarFirma((reutil.FirmaDoc) it.next());
      }
      allBlocks.add(signatureContainer);
    }

    // footer
    reutil.SeccionDocPiePagina footer = new SeccionDocPiePagina(marginLeft, settings.width - marginLeft);
    footer.setFuente(new Font(settings.fontName, Font.PLAIN, 9));
    // useCustomFooter == 1 picks the configured footer text; any other value falls back to the
    // default footer text.
    if (settings.useCustomFooter == 1) {
      footer.setTextoAlPie(settings.footerText);
    }
    else {
      footer.setTextoAlPie(settings.defaultFooterText);
    }
    allBlocks.add(footer);

  }

  /**
   * Builds one row per document line with number, quantity, weight, code and detail. The table
   * stretches to the page width, and the detail column takes whatever width the fixed columns
   * leave.
   */
  private void layoutItems(Vector allBlocks) {
    SeccionDocTabla ci = new SeccionDocTabla(marginLeft, settings.width - marginLeft);
    ci.setElastica(true);
    ci.setFonts(new Font(settings.fontName, Font.BOLD, 10),
                new Font(settings.fontName, Font.PLAIN, 8));
    Informe rdItems = new Informe();
    facturacion.ent.DocumentLine item;
    for (int i = 0; i < workOrder.getLines().size(); ++i) {
      item = (facturacion.ent.DocumentLine) workOrder.getLines().get(i);
      Vector v = new Vector();
      v.add("" + (i + 1));
      String quantityStr;
      // Quantities under 10 get a leading 0 and a trailing .- after formatting with the minimum
      // visible decimals. Larger quantities are rounded to that many decimals and then formatted.
      if (item.quantity.compareTo(new BigDecimal("10")) < 0) {
        quantityStr = "0" + Util.getCifraConPuntos(item.quantity, reutil.Informe.N_DEC_MIN_VISTOS_PREC) + ".-";
      }
      else {
        quantityStr = Util.getCifraConPuntos(Util.round(item.quantity, reutil.Informe.N_DEC_MIN_VISTOS_PREC));
      }
      v.add(quantityStr);
      String weightStr = "";
      // A zero weight leaves the KG cell empty; non-zero weights follow the quantity format.
      if (item.weight.compareTo(BigDecimal.ZERO) != 0) {
        if (item.weight.compareTo(new BigDecimal("10")) < 0) {
          weightStr = "0" + Util.getCifraConPuntos(item.weight, reutil.Informe.N_DEC_MIN_VISTOS_PREC) + ".-";
        }
        else {
          weightStr = Util.getCifraConPuntos(Util.round(item.weight, reutil.Informe.N_DEC_MIN_VISTOS_PREC));
        }
      }
      v.add(weightStr);
      v.add(item.code);
      v.add(item.detail);
      rdItems.agregarFila(v);
    }
    rdItems.setTitulosColumnas(new String[] {"ITEM", "CANT", "KG", "CÓDIGO", "DETALLE"});
    rdItems.setMultiLinea(4, true);
    // These widths are inputs to Units.convert below; the 1 for the detail column is overwritten
    // later.
    int[] pts = new int[] {14, 22, 22, 29, 1};
    rdItems.setAnchosCol(pts);
    rdItems.setAlignsCol(new int[] {Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.IZQUIERDA});
    // A 0 in showItemNumber or showProductCode removes that column from the table.
    if (settings.showItemNumber == 0) {
      rdItems.eliminarColumna("ITEM", true);
    }
    if (settings.showProductCode == 0) {
      rdItems.eliminarColumna("CÓDIGO", true);
    }
    int totalw = 0;
    int ww;
    int detailCol = 0;
    // The detail column is found by its title because removals shift indices; without ITEM and
    // CÓDIGO it is column 2. Every other column's width is converted and summed.
    for (int i = 0; i < rdItems.getNCols(); ++i) {
      if (rdItems.getPC(i).titulo.equals("DETALLE")) {
        detailCol = i;
      }
      else {
        ww = facturacion.ent.Units.convert(rdItems.getPC(i).ancho);
        rdItems.setAnchoCol(i, ww);
        totalw += ww;
      }
    }
    // Detail gets the remaining width: a table 520 wide whose fixed columns total 200 leaves 320.
    rdItems.setAnchoCol(detailCol, ci.finX - ci.iniX - totalw);
    rdItems.getPC(detailCol).multiLinea = (settings.detailWrap == 1);
    reutil.TablaDoc ti = new reutil.TablaDoc(rdItems);
    ti.calcPosis(ci.iniX);
    ti.incY = 11;
    // An order with no lines uses a row step of 0.
    if (workOrder.getLines().size() == 0) {
      ti.incY = 0;
    }
    ci.setTabla(ti);
    allBlocks.add(ci);
  }

  /**
   * Draws the given page from the pager, starting at marginTop; paginate must have run first.
   */
  final void paintPage(Graphics2D g, int pageIndex) {
    g.setColor(Color.black);
    pager.dibujar(g, marginTop, pageIndex);
  }

  /**
   * Each page gets the configured size and is drawn through a Graphics2D onto a template, which is
   * then placed at the page origin.
   */
  public void exportPdf(String path) throws Exception {
    Document document = new Document(new Rectangle(settings.width, settings.height));
    PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
    document.open();
    PdfContentByte cb = writer.getDirectContent();
    for (int i = 0; i < getPageCount(); ++i) {

      // Opening the document starts the first page, so a new page is begun only from the second
      // page on.
      if (i != 0) {
        document.newPage();
      }
      PdfTemplate tp = cb.createTemplate(settings.width, settings.height);
      Graphics2D g2d = tp.createGraphics(settings.width, settings.height, new DefaultFontMapper());
      paintPage(g2d, i);
      // Disposing the graphics ends drawing on the template before the template is placed.
      g2d.dispose();
      cb.addTemplate(tp, 0, 0);
      
    }
    document.close();
  }

}
