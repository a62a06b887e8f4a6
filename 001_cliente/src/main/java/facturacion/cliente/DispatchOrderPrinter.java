/*
 * Lays out and prints one dispatch order on a preprinted form whose field positions come from a
 * layout loaded from the catalog service. The constructor loads that layout with an empty order
 * and can embed a scaled preview in a dialog; setOrder and setPageSetup then supply the data and
 * printer settings. All output goes through drawOrder, which print calls with real graphics when
 * Java2D prints a page. generate calls drawOrder with null graphics into a GraficoTexto when
 * pageSetup.modoDriver is 0. setPageSetup must run before anything is drawn, because fontSpec and
 * pageSetup are assigned only there.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.FontSpec;
import facturacion.ent.InvoiceLayout;
import facturacion.ent.Order;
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

public class DispatchOrderPrinter implements Printable {
  /**
   * Form geometry read in loadData; many of its coordinates use 3000 to switch a field off or to
   * pick an alternative placement.
   */
  InvoiceLayout layout;
  JDialog dialog;
  JPanel panel, preview;
  /**
   * Size of the embedded preview as computed by layoutPreview, scaled to keep the page's aspect
   * ratio.
   */
  int scaledWidth, scaledHeight;
  public boolean forceDirect=false;
  /**
   * When set, drawOrder leaves out each item's product code.
   */
  public boolean hideDetails=false;
  Order order;
  /**
   * Fetched only when the layout places a footer (footerX is not 3000), so it stays null
   * otherwise.
   */
  String footerText;
  /**
   * Built in setPageSetup from the page setup and the layout's font id; drawOrder and wrapText
   * need it, and adapt is applied to most text before drawing.
   */
  FontSpec fontSpec;
  /**
   * Holds the value returned by clon() rather than the argument itself, and is read for text
   * widths, offsets and the output mode.
   */
  Impresora pageSetup;

  /**
   * Opens a separate non-modal window showing the page at full size; in the evaluation version it
   * only warns and returns null.
   */
  public DraggablePreviewPanel openPreview() {
    if (UtilI.versionEvaluacion) { UtilI.showWarning(dialog, "La versión de evaluación no imprime en facturas."); return null; }
    JDialog dialog2=new JDialog(dialog, "Preview impresión.", false);
    JScrollPane scrollPane=new JScrollPane();
    dialog2.add(scrollPane);
    // The window is 31 pixels larger than the page in each direction but never exceeds 700 by 540,
    // so larger pages are reached by scrolling.
    dialog2.setSize(Math.min(layout.pageWidth+31,700),Math.min(layout.pageHeight+31,540));
    DraggablePreviewPanel preview=new DraggablePreviewPanel(this, dialog2, false);
    // The preferred size equal to the page is what gives the scroll pane its scrollable extent.
    preview.setPreferredSize(new Dimension(layout.pageWidth,layout.pageHeight));
    scrollPane.setViewportView(preview);
    scrollPane.getVerticalScrollBar().setUnitIncrement(20);
    UtilI.showWindow(dialog2);
    dialog2.repaint();
    return preview;
  }

  /**
   * Replaces the order being printed and refreshes product data from the catalog before the
   * preview repaints.
   */
  public void setOrder(Order order) {
    this.order=order;
    try {
      // Only lines that reference a product and have lineType 0 get their code and description
      // replaced with the current catalog values; other lines keep what they carry.
      for (int i=0; i<this.order.lines.size(); i++) {
        DocumentLine dl=(DocumentLine)this.order.lines.get(i);
        if (dl.productId != 0 && dl.lineType == 0) {
          dl.code=AppContext.CatalogService.getProductCode(AppContext.Session, dl.productId);
          dl.description=AppContext.CatalogService.getProductDescription(AppContext.Session, dl.productId);
        }
      }
    } catch (Exception e) { UtilI.showError(dialog, e); return; }
    if (preview != null) preview.repaint();
  }

  /**
   * Must be called before any drawing, because it is the only place pageSetup and fontSpec are
   * set; it also needs layout already loaded, since it reads layout.fontId.
   */
  public void setPageSetup(Impresora assignee) {
    pageSetup=assignee.clon();
    fontSpec=InvoiceHelper.buildSummary(assignee,layout.fontId);
  }

  /**
   * Runs from the constructor before attachTo, so dialog is still null here and any error is shown
   * without a parent window.
   */
  private void loadData() {
    try {
      layout=AppContext.CatalogService.dispatchLayout(AppContext.Session);
      layout.initialize();
      // Starts with an empty order so the preview has something to paint before the caller
      // supplies a real one; preview is still null at this point, so setOrder does not repaint.
      setOrder(new Order());
      if (layout.footerX != 3000) footerText=AppContext.CatalogService.dispatchFooter(AppContext.Session);
    } catch (Exception e) {
      UtilI.showError(dialog,e);
    }
  }

  /**
   * Takes a dialog and a panel inside of it. If a panel is given, it shows a preview and the
   * dialog is packed around it.
   */
  public DispatchOrderPrinter(JDialog dialog, JPanel panel) {
    // loadData must come first: layoutPreview does nothing while layout is null, so the embedded
    // preview would never be created.
    loadData();
    attachTo(dialog, panel);
  }
  
  /**
   * The evaluation warning here is informative only; unlike openPreview and generate, it does not
   * stop the setup.
   */
  private void attachTo(JDialog dialog, JPanel panel) {
    if (UtilI.versionEvaluacion) { UtilI.showWarning(dialog, "La versión de evaluación no imprime en facturas."); }
    this.dialog=dialog;
    this.panel=panel;
    layoutPreview();
  }

  /**
   * Creates the embedded preview once, then scales the page to the area it got from the dialog's
   * packing.
   */
  private void layoutPreview() { // dimensions as this appears in preview
    if (panel != null && layout != null) {
      if (preview == null) {
        // Added at index 0 so the preview comes before the panel's other components; pack runs
        // right after so getSize below returns real dimensions.
        preview=new DraggablePreviewPanel(this, dialog, true);
        panel.add(preview, 0);
        dialog.pack();
      }
      int areaWidth=preview.getSize().width;
      int areaHeight=preview.getSize().height;
      int imgWidth=layout.pageWidth;
      int imgHeight=layout.pageHeight;
      // Compares aspect ratios by cross-multiplying instead of dividing. Example: area 400x600 and
      // page 800x1000 give 480000 > 400000, so width limits; scaledWidth is 399 and scaledHeight
      // is 1000*399/800 = 498, which fits in 600.
      if (areaHeight*imgWidth > imgHeight*areaWidth) { 
        scaledWidth=areaWidth-1; scaledHeight=(imgHeight*scaledWidth)/imgWidth;
      } else { 
        scaledHeight=areaHeight-1; scaledWidth=(imgWidth*scaledHeight)/imgHeight;
      }
      preview.setPreferredSize(new Dimension(scaledWidth, scaledHeight));
      panel.setLayout(new FlowLayout());
      preview.repaint();
    }
  }

  /**
   * Splits text into lines that fit between descriptionX and descriptionRightX in the configured
   * font, measured with the page setup; drawOrder puts each returned line on its own item row.
   */
  public Vector wrapText(String text) {
    Font font=new Font(fontSpec.name, Font.PLAIN, fontSpec.size);
    return UtilI.getLineas(fontSpec.adapt(text),font,layout.descriptionRightX-layout.descriptionX,pageSetup);
  }

  /**
   * Prints using the printer configured for the dispatch-order document type rather than a named
   * one.
   */
  public boolean showDispatch() {
    return generate(false,null);
  }

  /**
   * Sends the order to a printer through Imprimidor.imprimeGT and returns false on a refusal or
   * exception; forceDirect is stored on the instance.
   */
  public boolean generate(boolean forceDirect, String indexRecord) {
    if (UtilI.versionEvaluacion) { UtilI.showWarning(dialog, "La versión de evaluación no imprime esto."); return false; }
    this.forceDirect=forceDirect;

    try {
      Vector index=AppContext.DataAccess.getPrinters(AppContext.Session);
      // A non-null indexRecord is passed as the target and direct printing is forced with true;
      // otherwise the printer name and the direct flag come from DocumentTypes for dispatch
      // orders.
      if (indexRecord != null) {
        if (!Imprimidor.imprimeGT("Orden Despacho", this, index, pageSetup, new Papel(layout.pageWidth, layout.pageHeight), indexRecord, true)) return false;
      } else {
        if (!Imprimidor.imprimeGT("Orden Despacho", this, index, pageSetup, new Papel(layout.pageWidth, layout.pageHeight), 
                             DocumentTypes.getPrinterName(DocumentTypes.DISPATCH_ORDER), DocumentTypes.directPrintTypes.contains(DocumentTypes.DISPATCH_ORDER))) return false;
      }
    } catch (Exception e) { UtilI.showError(dialog,e); return false; }

    // When modoDriver is 0, the order is drawn with null graphics into a GraficoTexto, which is
    // then output with the page setup and page height instead of through Java2D.
    if (pageSetup.modoDriver == 0) {
      GraficoTexto pageWriter=new GraficoTexto(pageSetup);
      drawOrder(null,pageWriter);
      try { pageWriter.go(pageSetup, layout.pageHeight); } 
      catch (Exception e) { UtilI.showError(dialog,e); return false; }
    }
    return true;
  }

  @Override
  public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
    // The order always fits one page, so every index after 0 reports no such page.
    if (pageIndex > 0) return Printable.NO_SUCH_PAGE;
    Graphics2D g2d=(Graphics2D)g;
    int imgWidth=layout.pageWidth;
    int imgHeight=layout.pageHeight;
    Paper paper=new Paper();
    // The paper and the imageable area are both set to the full page size, so nothing of the form
    // is cropped by printer margins.
    paper.setSize(imgWidth*1.0,imgHeight*1.0);
    paper.setImageableArea(0.0,0.0,imgWidth*1.0,imgHeight*1.0);
    pageFormat.setPaper(paper);
    // 720/254 equals 72/25.4, points per millimetre in Java2D's 1/72-inch space, so the
    // adjustments are applied as millimetres. Integer division truncates: ajusteX 5 gives 3600/254
    // = 14 points.
    g2d.translate((pageSetup.ajusteX*720)/254,(pageSetup.ajusteY*720)/254);
    g2d.setClip(0,0,imgWidth,imgHeight);
    GraficoTexto pageWriter=new GraficoTexto(pageSetup);
    drawOrder(g2d,pageWriter);
    return Printable.PAGE_EXISTS;
  }

  /**
   * Draws every field of the form. g2d is null when called from generate, so direct graphics work
   * such as the empty-line marks happens only when g2d is present.
   */
  void drawOrder(Graphics2D g2d,GraficoTexto pageWriter) {
    pageWriter.setGraphics(g2d);
    // Dispatch details stack from y 112 in steps of 12, and each optional line advances the
    // position only when it is printed.
    int rowPos=112;
    // Type 0 gets a single line; every other type also prints the destination and carrier name, so
    // order.carrier must be present for those.
    if (order.dispatchType == 0) {
      pageWriter.drawString("Tipo Despacho:  Entrega Mesón",15,rowPos);
      rowPos+=12;
    } else {
      if (order.dispatchType == Order.LOCAL_DISPATCH) {
        pageWriter.drawString("Tipo Despacho:  Despacho en Santiago",15,rowPos);
        rowPos+=12;
      } else {
        pageWriter.drawString("Tipo Despacho:  Despacho fuera de Santiago",15,rowPos);
        rowPos+=12;
      }
      pageWriter.drawString("            A:  "+order.destination,15,rowPos);
      rowPos+=12;
      pageWriter.drawString("Emp.Transp.  :  "+order.carrier.name,15,rowPos);
      rowPos+=12;
    }
    if (order.user != null) {
      pageWriter.drawString("Usuario      :  "+order.user,15,rowPos);
      rowPos+=12;
    }
    // Printed only when registeredAt is set, though the text is built from date and
    // registrationTime.
    if (order.registeredAt != null) {
      pageWriter.drawString("Fecha Registro:  "+order.date+", "+order.registrationTime.toString(),15,rowPos);
      rowPos+=12;
    }
    if (order.status == Order.STATUS_CLOSED) { 
      pageWriter.drawString("Fecha Término :  "+order.closingDate+", "+order.closingTime.toString(),15,rowPos);
      rowPos+=12;
    }

    Vector itemLines=order.getLines();
    pageWriter.drawString("RUT",layout.rutLabelX,layout.rutY);
    pageWriter.drawString("DIRECCION",layout.addressLabelX,layout.addressY);
    pageWriter.drawString("COMUNA",layout.communeLabelX,layout.communeY);
    pageWriter.drawString("CIUDAD",layout.cityLabelX,layout.cityY);
    pageWriter.drawString("GIRO",layout.activityLabelX,layout.activityY);
    pageWriter.drawString("FONO",layout.phoneLabelX,layout.phoneY);
    pageWriter.drawString("FAX",layout.faxLabelX,layout.faxY);
    pageWriter.drawString("ORDEN COMPRA",layout.purchaseOrderLabelX,layout.purchaseOrderY);
    pageWriter.drawString("GUÍA DESPACHO",layout.guideLabelX,layout.guideY);
    pageWriter.drawString("CONDICIÓN PAGO",layout.paymentLabelX,layout.paymentY);
    pageWriter.drawString("FECHA VENCIMIENTO",layout.dueDateLabelX,layout.dueDateY);
    pageWriter.drawString("VENDEDOR",layout.sellerLabelX,layout.sellerY);
    pageWriter.drawString("CANTIDAD",layout.quantityHeaderX,layout.columnHeaderY);
    pageWriter.drawString("PRECIO",layout.priceHeaderX,layout.columnHeaderY-10);
    pageWriter.drawString("UNITARIO",layout.priceHeaderX-4,layout.columnHeaderY+4);
    pageWriter.drawString("TOTAL",layout.totalHeaderX,layout.columnHeaderY);

    pageWriter.drawString(fontSpec.adapt("Neto $"), layout.netLabelRightX - UtilI.textWidth(fontSpec.adapt("Neto $"), g2d, pageSetup), layout.netY);
    pageWriter.drawString(fontSpec.adapt("IVA $"), layout.taxLabelRightX - UtilI.textWidth(fontSpec.adapt("IVA $"), g2d, pageSetup), layout.taxY);
    pageWriter.drawString(fontSpec.adapt("Total $"), layout.totalLabelRightX - UtilI.textWidth(fontSpec.adapt("Total $"), g2d, pageSetup), layout.totalY);
    // The same 3000 test in loadData decides whether footerText was fetched at all.
    if (layout.footerX != 3000) { // 3000 marks a position that is not printed
      pageWriter.drawString(fontSpec.adapt(footerText), layout.footerX, layout.footerY);
    }
    pageWriter.drawString(""+order.date, layout.dateX, layout.dateY);
    // Day and month are padded to two digits, so 7 prints as 07.
    String s="" + order.date.dia;
    if (s.length() == 1) s="0" + s;
    String s1="" + order.date.mes;
    if (s1.length() == 1) s1="0" + s1;
    pageWriter.drawString(s, layout.dayX, layout.dayY);
    pageWriter.drawString(s1, layout.monthX, layout.monthY);
    // meses is indexed directly by the month number.
    pageWriter.drawString(fontSpec.adapt(UtilFechas.meses[order.date.mes]), layout.monthNameX, layout.monthNameY);
    // Only the last digit of the year is drawn here, from año % 10.
    pageWriter.drawString(""+order.date.año%10, layout.yearDigitX, layout.yearDigitY);
    String s2="" + order.date;
    // Takes the last two characters of order.date's string form.
    pageWriter.drawString(s2.substring(s2.length() - 2), layout.shortYearX, layout.shortYearY);
    pageWriter.drawString(""+order.date.año, layout.yearX, layout.yearY);
    pageWriter.drawString(fontSpec.adapt(order.customer.name), layout.customerNameX, layout.customerNameY);
    pageWriter.drawString(fontSpec.adapt(order.customer.rut), layout.rutX, layout.rutY);
    pageWriter.drawString(fontSpec.adapt(order.customer.activity), layout.activityX, layout.activityY);
    // With communeX set to 3000, the commune is appended to the address on the address line, after
    // a comma.
    if (layout.communeX != 3000) {
      pageWriter.drawString(fontSpec.adapt(order.customer.address), layout.addressX, layout.addressY);
      pageWriter.drawString(fontSpec.adapt(order.customer.commune), layout.communeX, layout.communeY);
    } else {
      pageWriter.drawString(fontSpec.adapt(order.customer.address + ", " + order.customer.commune), layout.addressX, layout.addressY);
    }
    pageWriter.drawString(fontSpec.adapt(order.customer.city), layout.cityX, layout.cityY);
    pageWriter.drawString(order.customer.phone, layout.phoneX, layout.phoneY);
    pageWriter.drawString(order.customer.fax, layout.faxX, layout.faxY);
    pageWriter.drawString(order.customer.contact, layout.contactX, layout.contactY);
    if (order.number != 0) pageWriter.drawString(""+order.number, layout.numberX, layout.numberY);

    pageWriter.drawString(order.reference, layout.referenceX, layout.referenceY);

    pageWriter.drawString(order.purchaseOrder, layout.purchaseOrderX, layout.purchaseOrderY);
    pageWriter.drawString(fontSpec.adapt(order.paymentTerms), layout.paymentX, layout.paymentY);
    pageWriter.drawString(fontSpec.adapt(order.observation), layout.observationX, layout.observationY);
    pageWriter.drawString(fontSpec.adapt(order.destination), layout.destinationX, layout.destinationY);          
    pageWriter.drawString(fontSpec.adapt(order.customer.remarks), layout.remarksX, layout.remarksY);

    // i walks all lines while ndx counts printed rows; a line that is not an item undoes the ndx
    // step, so it uses no row, but it still counts toward the numbering that prints i+1.
    for (int i=0, ndx=0; i<itemLines.size(); i++, ndx++) {
      int rowY=rowY(ndx);
      DocumentLine dl=(DocumentLine)itemLines.get(i);
      if (!Product2.isItemLine(dl.lineType)) { 
        ndx--; 
        continue; 
      }
      pageWriter.drawString((i+1)+".-",layout.itemNumberX,rowY); 
      if (!hideDetails) pageWriter.drawString(dl.code,layout.itemCodeX,rowY);
      pageWriter.drawString(dl.unit,layout.itemUnitX,rowY);
      String quantityStr;
      // Quantities below 10 get a leading zero, so 5 prints as 05.
      if (dl.quantity.compareTo(new BigDecimal("10")) < 0) quantityStr="0"+Util.getCifraConPuntos(Util.round(dl.quantity,Informe.N_DEC_MIN_VISTOS_CANT));
      else quantityStr=Util.getCifraConPuntos(Util.round(dl.quantity,Informe.N_DEC_MIN_VISTOS_CANT));
      pageWriter.drawString(quantityStr,layout.quantityX,rowY); 
      String price=Util.getCifraConPuntos(Util.round(dl.unitPrice,Informe.N_DEC_MIN_VISTOS_PREC));
      // The discount defaults to a percentage and becomes an amount only in discountMode 1 with a
      // nonzero amount.
      String discount="-"+Util.getCifraConPuntos(dl.discountPercent,0)+"%";
      if (dl.discountMode == 1 && dl.discountAmount.compareTo(BigDecimal.ZERO) != 0) discount="-" + Util.formatPlain(Util.round(dl.discountAmount,Informe.N_DEC_MIN_VISTOS_PREC));
      // When decimalMode is 1, two trailing characters are dropped from the price before the
      // discount is appended in parentheses.
      if (layout.discountRightX == 3000 && dl.discountAmount.compareTo(BigDecimal.ZERO) != 0) { // both in same field
        if (Util.decimalMode == 1) price=price.substring(0,price.length()-2);
        price=price + "(" + discount + ")";
      }
      pageWriter.drawString(price,layout.unitPriceRightX - UtilI.textWidth(price,g2d,pageSetup),rowY); 
      pageWriter.drawString(discount,layout.discountRightX - UtilI.textWidth(discount,g2d,pageSetup),rowY); 
      Vector descriptionLines;
      try {
        // On a wrapping failure the error is shown and the rest of the page is not drawn.
        descriptionLines=wrapText(fontSpec.adapt(dl.description)); 
      } catch (Exception e) { UtilI.showError(dialog,e); return; }
      for (int j=0; j<descriptionLines.size(); j++) pageWriter.drawString(fontSpec.adapt((String)descriptionLines.get(j)), layout.descriptionX, rowY(ndx+j));

      if (layout.drawEmptyLineMarks == 1 && g2d != null) {
        // Each run of consecutive empty wrapped lines, from k to l, gets one stroke from just
        // below the row before k down to row l.
        for (int j=0; j<descriptionLines.size(); j++) { // draw line for empty lines
          if (((String)descriptionLines.get(j)).length() == 0) {
            int k=j, l=j;
            for (j++; j<descriptionLines.size() && ((String)descriptionLines.get(j)).length() == 0; j++) l=j;
            g2d.drawLine(layout.descriptionX,2+rowY(ndx+k-1),layout.descriptionRightX-40,rowY(ndx+l));
          }
        }
        // After the last entry in the list, a stroke runs from below its final description row to
        // itemsBottomY; it is reached only when that entry is an item line.
        if (i == itemLines.size()-1) g2d.drawLine(layout.descriptionX,2+rowY(ndx+descriptionLines.size()-1),layout.descriptionRightX-40,layout.itemsBottomY);
      }

      // With unit prices excluding tax, the amount is the net value, the tax is added on top for
      // taxClass code 0, and the gross is net plus tax.
      if (order.taxIncluded == 0) { // precio unitario no incluye impuesto
        quantityStr=Util.getCifraConPuntos(dl.amount);
        pageWriter.drawString(quantityStr,layout.lineNetRightX-UtilI.textWidth(quantityStr,g2d,pageWriter.imp),rowY);
        long igv=0;
        if (dl.taxClass.code == 0) igv=Util.percentOf(dl.amount,order.totals.taxRate);
        quantityStr=Util.getCifraConPuntos(igv);
        pageWriter.drawString(quantityStr,layout.lineTaxRightX-UtilI.textWidth(quantityStr,g2d,pageWriter.imp),rowY);
        quantityStr=Util.getCifraConPuntos(dl.amount.longValue()+igv);
        pageWriter.drawString(quantityStr,layout.lineGrossRightX-UtilI.textWidth(quantityStr,g2d,pageWriter.imp),rowY);
      } else { // precio unitario y total contienen impuesto
        quantityStr=Util.getCifraConPuntos(dl.amount);
        pageWriter.drawString(quantityStr,layout.lineGrossRightX-UtilI.textWidth(quantityStr,g2d,pageWriter.imp),rowY);
        long netAmt=dl.amount.longValue(); 
        if (dl.taxClass.code == 0) {
          // Dividing by 100 always gives a finite decimal, so this exact divide cannot throw.
          // Example: amount 1190 and rate 19 give factor 1.19, net 1000 and tax 190; intValue
          // truncates any fraction.
          BigDecimal factor=(new BigDecimal(100)).add(order.totals.taxRate).divide(new BigDecimal(100));
          netAmt=dl.amount.divide(factor,6,BigDecimal.ROUND_HALF_UP).intValue();
        }
        long vatAmt=dl.amount.longValue()-netAmt;
        quantityStr=Util.getCifraConPuntos(netAmt);
        pageWriter.drawString(quantityStr,layout.lineNetRightX-UtilI.textWidth(quantityStr,g2d,pageWriter.imp),rowY);
        quantityStr=Util.getCifraConPuntos(vatAmt);
        pageWriter.drawString(quantityStr,layout.lineTaxRightX-UtilI.textWidth(quantityStr,g2d,pageWriter.imp),rowY);
      }
      quantityStr=Util.getCifraConPuntos(dl.amount);
      pageWriter.drawString(quantityStr,layout.lineTotalRightX-UtilI.textWidth(quantityStr,g2d,pageSetup),rowY);
      // Advances past the extra wrapped rows; with the loop's ndx++, an item with 3 description
      // lines on rows 0 to 2 leaves the next item on row 3.
      ndx+=descriptionLines.size()-1;
    }
    if (order.totals.exempt.compareTo(BigDecimal.ZERO) != 0) {
      pageWriter.drawString(fontSpec.adapt("Total exento $"), layout.exemptLabelRightX - UtilI.textWidth(fontSpec.adapt("Total exento $"), g2d, pageSetup), layout.exemptLabelY);
      pageWriter.drawString(Util.getCifraConPuntos(order.totals.exempt), layout.exemptRightX - UtilI.textWidth(Util.getCifraConPuntos(order.totals.exempt), g2d, pageSetup), layout.exemptY);
    }
    if (order.totals.discount.compareTo(BigDecimal.ZERO) != 0) {
      pageWriter.drawString(fontSpec.adapt("Descuento $"), layout.discountLabelRightX - UtilI.textWidth(fontSpec.adapt("Descuento $"), g2d, pageSetup), layout.discountLabelY);
      pageWriter.drawString(Util.getCifraConPuntos(order.totals.discount), layout.discountTotalRightX - UtilI.textWidth(Util.getCifraConPuntos(order.totals.discount), g2d, pageSetup), layout.discountTotalY);
    }
    // deltaX and deltaX2 are the right edges for summary labels and values; deltaY starts at
    // summaryBottomY and moves up one summaryLineHeight for each stacked line.
    int deltaX=layout.summaryLabelRightX;
    int deltaX2=layout.summaryValueRightX;
    int deltaY=layout.summaryBottomY;
    Vector taxLines=TaxLine2.compute(order.currency, itemLines, order.taxIncluded, order.totals.taxRate);
    int count=0;
    for (int i=0; i<taxLines.size(); i++) {
      TaxLine2 tl=(TaxLine2)taxLines.get(i);
      // Taxes whose code matches one of the three configured codes go to fixed slots, the first
      // unmatched one goes to the extra slot if it is configured, and all others stack upward.
      if (tl.code == layout.firstTaxCode) {
        pageWriter.drawString(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),layout.firstTaxRateRightX-UtilI.textWidth(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),g2d,pageSetup),layout.firstTaxRateY);
        pageWriter.drawString(Util.getCifraConPuntos(tl.amount),layout.firstTaxAmountRightX-UtilI.textWidth(Util.getCifraConPuntos(tl.amount),g2d,pageSetup),layout.firstTaxAmountY);
      } else if (tl.code == layout.secondTaxCode) {
        pageWriter.drawString(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),layout.secondTaxRateRightX-UtilI.textWidth(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),g2d,pageSetup),layout.secondTaxRateY);
        pageWriter.drawString(Util.getCifraConPuntos(tl.amount),layout.secondTaxAmountRightX-UtilI.textWidth(Util.getCifraConPuntos(tl.amount),g2d,pageSetup),layout.secondTaxAmountY);        
      } else if (tl.code == layout.thirdTaxCode) {
        pageWriter.drawString(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),layout.thirdTaxRateRightX-UtilI.textWidth(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),g2d,pageSetup),layout.thirdTaxRateY);
        pageWriter.drawString(Util.getCifraConPuntos(tl.amount),layout.thirdTaxAmountRightX-UtilI.textWidth(Util.getCifraConPuntos(tl.amount),g2d,pageSetup),layout.thirdTaxAmountY);        
      } else if (layout.extraTaxRateRightX != 3000 && count == 0) { // only the first remaining tax goes to the extra slot
        pageWriter.drawString(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),layout.extraTaxRateRightX-UtilI.textWidth(Util.getCifraConPuntos(Util.quitarCeros(tl.rate)),g2d,pageSetup),layout.extraTaxRateY);
        pageWriter.drawString(Util.getCifraConPuntos(tl.amount),layout.extraTaxAmountRightX-UtilI.textWidth(Util.getCifraConPuntos(tl.amount),g2d,pageSetup),layout.extraTaxAmountY);        
        count++;
      } else {
        pageWriter.drawString(fontSpec.adapt(tl.name)+" $",deltaX-UtilI.textWidth(fontSpec.adapt(tl.name)+" $",g2d,pageSetup),deltaY);
        pageWriter.drawString(Util.getCifraConPuntos(tl.amount),deltaX2-UtilI.textWidth(Util.getCifraConPuntos(tl.amount),g2d,pageSetup),deltaY);
        deltaY-=layout.summaryLineHeight;
      }
    }
    // Exempt totals join the stack only when there are both net and exempt amounts and no fixed
    // exempt position.
    if (order.totals.net.compareTo(BigDecimal.ZERO) != 0 && order.totals.exempt.compareTo(BigDecimal.ZERO) != 0 && layout.exemptRightX == 3000) {
      pageWriter.drawString(fontSpec.adapt("Total exento $"), deltaX - UtilI.textWidth(fontSpec.adapt("Total exento $"), g2d, pageSetup), deltaY);
      pageWriter.drawString(Util.getCifraConPuntos(order.totals.exempt), deltaX2 - UtilI.textWidth(Util.getCifraConPuntos(order.totals.exempt), g2d, pageSetup), deltaY);
      deltaY-=layout.summaryLineHeight;
    }
    if (order.notes.length() != 0) {
      pageWriter.drawString(fontSpec.adapt(order.notes), layout.notesX, layout.notesY);
    }

    // Leaves one empty summary row before the adjustments.
    deltaY-=layout.summaryLineHeight;
    // Walked in reverse because the stack grows upward, so adjustments read top to bottom in list
    // order.
    for (int i=itemLines.size()-1; i>=0; i--) {
      DocumentLine dl=(DocumentLine)itemLines.get(i);
      if (Product2.isAdjustment(dl.lineType)) {
        String descr=fontSpec.adapt(dl.description);
        // Adjustments are labelled net or exempt only when the order mixes taxed and exempt lines.
        if (order.hasTaxedLines() && order.hasExemptLines()) {
          if (dl.taxClass.code == 0) descr=descr + " (neto)";
          else descr=descr + " (exento)";
        }
        descr=descr + " $";
        pageWriter.drawString(descr, deltaX - UtilI.textWidth(descr, g2d, pageSetup), deltaY);
        // lineType 1 prints as a positive amount; any other adjustment type is shown with a minus
        // sign.
        if (dl.lineType == 1) pageWriter.drawString(Util.getCifraConPuntos(dl.amount), deltaX2 - UtilI.textWidth(Util.getCifraConPuntos(dl.amount), g2d, pageSetup), deltaY);
        else pageWriter.drawString("-" + Util.getCifraConPuntos(dl.amount), deltaX2 - UtilI.textWidth("-" + Util.getCifraConPuntos(dl.amount), g2d, pageSetup), deltaY);
        deltaY-=layout.summaryLineHeight;
      }
    }
    // The subtotal is stacked only when adjustments exist, though it is always drawn at its own
    // fixed position below.
    if (order.totals.hasAdjustments()) {
      pageWriter.drawString(fontSpec.adapt("SubTotal $"), deltaX - UtilI.textWidth(fontSpec.adapt("SubTotal $"), g2d, pageSetup), deltaY);
      pageWriter.drawString(Util.getCifraConPuntos(order.subtotal()), deltaX2 - UtilI.textWidth(Util.getCifraConPuntos(order.subtotal()), g2d, pageSetup), deltaY);
      deltaY-=layout.summaryLineHeight;
    }
    pageWriter.drawString(Util.getCifraConPuntos(order.subtotal()),layout.subtotalRightX-UtilI.textWidth(Util.getCifraConPuntos(order.subtotal()),g2d,pageSetup),layout.subtotalY);
    pageWriter.drawString(Util.getCifraConPuntos(order.totals.net),layout.netRightX-UtilI.textWidth(Util.getCifraConPuntos(order.totals.net),g2d,pageSetup),layout.netY);
    pageWriter.drawString(Util.getCifraConPuntos(order.totals.tax),layout.taxRightX-UtilI.textWidth(Util.getCifraConPuntos(order.totals.tax),g2d,pageSetup),layout.taxY);
    String taxAmt=Util.getCifraConPuntos(order.totals.taxRate,0)+"%";
    pageWriter.drawString(taxAmt,layout.taxRateRightX-UtilI.textWidth(taxAmt,g2d,pageSetup),layout.taxRateY); // IVA
    pageWriter.drawString(Util.getCifraConPuntos(order.totals.total),layout.totalRightX-UtilI.textWidth(Util.getCifraConPuntos(order.totals.total),g2d,pageSetup),layout.totalY);

    // calculate if fits into one line
    String human=fontSpec.adapt(Util.amountInWords(order.totals.total.longValue())+" pesos")+".-";
    // Prefix chosen by the layout setting amountInWordsPrefix.
    if (layout.amountInWordsPrefix == 1) human="SON: " + human;
    // Splitting over two lines is possible only when a second line is placed; otherwise the full
    // text is drawn once.
    if (layout.wordsLine2X != 3000) {
      int j=human.length();
      boolean fits=false;
      // Finds the longest prefix j that fits the width. When all of it fits, or j is 0, the whole
      // text stays on line one.
      for (; j>=0; j--) {
        if (UtilI.textWidth(human.substring(0,j),g2d,pageSetup) <= layout.wordsRightX-layout.wordsX) { 
          if (j == human.length() || j == 0) {
            pageWriter.drawString(human,layout.wordsX,layout.wordsY);
            fits=true;
          }
          break;
        }
      }
      // Example: if 30 of 45 characters fit, the scan moves back from index 30 to the last space,
      // say 26, so line one is 0 to 25 and line two starts at 27. With no space, one is inserted
      // at the cut.
      if (!fits) { // cut at space
        int cut=j;
        for (; j>=0; j--) if (human.charAt(j) == ' ') break;
        if (j < 0) { human=human.substring(0,cut)+" "+human.substring(cut); j=cut; }
        pageWriter.drawString(human.substring(0,j), layout.wordsX, layout.wordsY);
        pageWriter.drawString(human.substring(j+1), layout.wordsLine2X, layout.wordsLine2Y);
      }
    } else {
      pageWriter.drawString(human,layout.wordsX,layout.wordsY);
    }

    // With null graphics the caller outputs the writer itself, as generate does after drawOrder
    // returns.
    if (g2d != null) {
      pageWriter.go(g2d);
    }
  }

  /**
   * rowHeight is a BigDecimal so rows can be fractional; intValue truncates. Example: firstRowY
   * 300, rowHeight 12.5 and row 3 give 300 + 37 = 337.
   */
  private int rowY(int row) {
    return layout.firstRowY+layout.rowHeight.multiply(new BigDecimal(row)).intValue();
  }
}
