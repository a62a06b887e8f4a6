/*
 * Draws a dispatch guide onto a preprinted form whose field positions come from a GuideLayout, and
 * sends it to the screen, a printer or a PDF file. The constructors load the layout, print
 * settings and ticket mode, either from the catalog service or from a Settings2. In ticket mode 1
 * all work is handed to a TicketPrinter; otherwise a scaled preview panel is added to the
 * container. setGuia must run before any painting. paintContent is the one drawing routine shared
 * by the preview panels, the Printable callback, text-mode printing and PDF export, and the static
 * defaults serve only wrapText.
 */
package facturacion.cliente;

import com.lowagie.text.Rectangle;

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

import facturacion.ent.CreditNote;
import facturacion.ent.Detalle;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DispatchGuideLine;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.FontSpec;
import facturacion.ent.GuideLayout;
import facturacion.ent.NotaVenta;
import facturacion.ent.Product2;
import facturacion.ent.Settings2;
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
 * Renders one guide per instance; the guide, layout and font settings held in fields are read by
 * every paint call.
 */
public class DispatchSheet implements Printable 
{
  /**
   * Page size, field coordinates, row geometry and font index; prepare() is called on it before
   * first use.
   */
  GuideLayout layout;
  private JDialog dialog;
  private JPanel previewComponent;
  private JPanel container;
  /**
   * Set by layoutPreview to the page size scaled down to fit the preview area while keeping its
   * proportions.
   */
  int scaledWidth;
  int scaledHeight;
  DispatchGuide guia;
  private FontSpec fontSpec;
  /**
   * Text drawn at remarkX/remarkY, taken from the seller note or from the catalog service in
   * setGuia, or from Settings2.
   */
  private String remark = "";
  Impresora printSettings;
  
  /**
   * A value of 1 makes attachPanel create a TicketPrinter instead of the page preview.
   */
  int ticketMode = 0;
  /**
   * When non-null, preview, setGuia, printing and PDF export all delegate to it and skip the page
   * layout.
   */
  TicketPrinter ticketPrinter = null;

  /**
   * These static defaults stay null until loadDefaults or setDefaults runs, so wrapText needs one
   * of them first.
   */
  private static GuideLayout defaultLayout;
  private static FontSpec defaultFontSpec;
  private static Font defaultFont;
  
  /**
   * Once paintGuia catches an error this stays true and every later paintGuia returns at once;
   * nothing in this class resets it.
   */
  public boolean hasFailed = false;
  /**
   * Progress marker set to 1 through 5 by paintContent, quoted in the error message so a failure
   * can be placed in its phase.
   */
  public int section = 1;
  
  /**
   * Opens a non-modal, full-size preview in a scroll pane and returns its panel, or null in the
   * evaluation version or in ticket mode. The window is the page size plus 31 pixels, capped at
   * 700 by 540, so larger pages scroll.
   */
  public DraggableImagePanel showPreview()
  {
    if (UtilI.versionEvaluacion) {
      UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime en guías.");
      return null;
    }
    if (ticketPrinter != null) {
      ticketPrinter.showPreview(true);
      return null;
    }
    JDialog dial = new JDialog(dialog, "Preview impresión.", false);
    JScrollPane scp = new JScrollPane();
    dial.add(scp);
    dial.setSize(Math.min(layout.pageWidth + 31, 700), Math.min(layout.pageHeight + 31, 540));
    DraggableImagePanel c = new DraggableImagePanel(this, dial, false);
    c.setPreferredSize(new Dimension(layout.pageWidth, layout.pageHeight));
    scp.setViewportView(c);
    scp.getVerticalScrollBar().setUnitIncrement(20);
    UtilI.showWindow((Window) dial);
    dial.repaint();
    return c;
  }

  /**
   * In ticket mode the guide is converted into a NotaVenta for the TicketPrinter; its delivery
   * address is cleared when it only repeats the customer's address and commune, for example "Main
   * 12, Centro".
   */
  public void setGuia(DispatchGuide g) {
    if (ticketPrinter != null) {
      guia = g;
      NotaVenta tp = NotaVenta.fromInvoice(guia.toInvoice());
      tp.documentType = DocumentTypes.ticketDispatch;
      if (tp.deliveryAddress.equals(guia.customer.address + ", " + guia.customer.commune)) {
        tp.deliveryAddress = "";
      }
      ticketPrinter.setSale(tp);
      return;
    }
    guia = g;
    // A non-empty seller note wins; the catalog is asked only when the remark field is printed. If
    // the lookup fails, or neither source applies, the previous remark is kept.
    if (guia.seller.note.length() > 0) {
      remark = guia.seller.note;
    } else if (layout.remarkX != 3000)
      try {
        remark = facturacion.app.AppContext.CatalogService.remarkFor(facturacion.app.AppContext.Session, guia.customerCode);
      } catch (Exception ex) {
        System.out.println(ex.getMessage());
      }
    // The preview exists only in page mode; repainting it shows the new guide at once.
    if (previewComponent != null)
      previewComponent.repaint();
  }
  
  /**
   * Font settings come from the given index instead of the layout, which lets the Settings2
   * constructor call this before layout is assigned.
   */
  public void setPrintSettingsAt(Impresora a, int i) throws Exception {
    printSettings = a;
    fontSpec = InvoiceHelper.buildSummary(a, i);
  }
  
  /**
   * Reads layout.fontIndex, so layout must already be loaded.
   */
  public void setPrintSettings(Impresora a) throws Exception {
    printSettings = a;
    fontSpec = InvoiceHelper.buildSummary(a, layout.fontIndex);
  }

  /**
   * The order matters: setPrintSettings reads layout.fontIndex, so the layout must be loaded
   * first. The first failure is reported and skips the remaining steps.
   */
  private void initDefaults()
  {
    try {
      layout = facturacion.app.AppContext.CatalogService.loadGuideLayout(facturacion.app.AppContext.Session);
      layout.prepare();
      setPrintSettings(DocumentTypes.dispatchSettings.clon());
      ticketMode = facturacion.app.AppContext.CatalogService.getIntParameter(facturacion.app.AppContext.Session, "imprimirComoTicketGV");
    } catch (Exception e) {
      UtilI.showError(dialog, e);
    }
  }

  public DispatchSheet(JDialog dialog, JPanel container) {
    initDefaults();
    attachPanel(dialog, container);
  }

  /**
   * A null Settings2 falls back to the catalog service. Otherwise the font index, layout, remark
   * and ticket mode come from s, and layout is the same object as s.layout, so prepare() acts on
   * it.
   */
  public DispatchSheet(JDialog dialog, JPanel container, Settings2 s) {
    if (s == null) {
      initDefaults();
    } else try {
      setPrintSettingsAt(DocumentTypes.dispatchSettings.clon(), s.fontIndex);
      layout = s.layout;
      layout.prepare();
      remark = s.remark;
      ticketMode = s.ticketMode;
    } catch (Exception e) {
      UtilI.showError(dialog, e);
    }
    attachPanel(dialog, container);
  }


  /**
   * In the evaluation version a warning is shown but setup continues; printing is refused later.
   */
  private void attachPanel(JDialog dialog, JPanel container) {
    if (UtilI.versionEvaluacion) {
      UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime en guías.");
    }
    this.dialog = dialog;
    this.container = container;
    if (ticketMode == 1) {
      ticketPrinter = new TicketPrinter(dialog, container);
    }
    else
      layoutPreview();
  }
    
  /**
   * pack() runs first so the panel has its real size before the page is scaled into it. Example: a
   * 400×300 area and a 600×800 page give 300·600=180000, which is not greater than 800·400=320000.
   * The height therefore limits: scaledHeight=299 and scaledWidth=600·299/800=224, with integer
   * division truncating.
   */
  private void layoutPreview()
  {
    if (ticketPrinter != null) {
      return;
    }
    if ((container == null)) return;
    previewComponent = new DraggableImagePanel(this, dialog, true);
    container.add(previewComponent, 0);
    dialog.pack();
    int width = previewComponent.getSize().width;
    int height = previewComponent.getSize().height;
    int iw = layout.pageWidth;
    int ih = layout.pageHeight;
    // keep the page's aspect ratio inside the available area
    if (height * iw > ih * width) {
      scaledWidth = width - 1;
      scaledHeight = ih * scaledWidth / iw;
    } else {
      scaledHeight = height - 1;
      scaledWidth = iw * scaledHeight / ih;
    }
    previewComponent.setPreferredSize(new Dimension(scaledWidth, scaledHeight));
    container.setLayout(new FlowLayout());
    previewComponent.repaint();
  }

  /**
   * Fills the static defaults from the catalog layout; wrapText depends on them.
   */
  public static void loadDefaults()
    throws Exception
  {
    defaultLayout = facturacion.app.AppContext.CatalogService.loadGuideLayout(facturacion.app.AppContext.Session);
    defaultLayout.prepare();
    defaultFontSpec = InvoiceHelper.buildSummary(DocumentTypes.dispatchSettings, defaultLayout.fontIndex);
    defaultFont = new Font(defaultFontSpec.name, 0, defaultFontSpec.size);
  }

  /**
   * The given layout is used as is; unlike loadDefaults, prepare() is not called on it.
   */
  public static void setDefaults(GuideLayout lay) throws Exception {
    defaultLayout = lay;
    defaultFontSpec = InvoiceHelper.buildSummary(DocumentTypes.dispatchSettings, defaultLayout.fontIndex);
    defaultFont = new Font(defaultFontSpec.name, 0, defaultFontSpec.size);
  }
  
  /**
   * Splits text into lines that fit the detail column width, detailRight minus detailX, using the
   * static default font and layout.
   */
  public static Vector wrapText(String txt) {
    return UtilI.getLineas(defaultFontSpec.convert(txt), defaultFont, defaultLayout.detailRight - defaultLayout.detailX, DocumentTypes.dispatchSettings);
  }

  /**
   * Same wrapping as wrapText but with this instance's layout, font and print settings; a new Font
   * is built on each call.
   */
  public Vector wrapLines(String txt) {
    Font font = new Font(fontSpec.name, 0, fontSpec.size);
    return UtilI.getLineas(fontSpec.convert(txt), font, layout.detailRight - layout.detailX, printSettings);
  }
  
  public boolean printGuia() {
    return printGuiaOfType(null);
  }
  
  /**
   * Returns false when the evaluation version blocks printing, when Imprimidor.imprimeGT returns
   * false, or on any error; otherwise true.
   */
  public boolean printGuiaOfType(String type) {
    if (UtilI.versionEvaluacion) {
      UtilI.showWarning((Window) dialog, "La versión de evaluación no imprime en guías.");
      return false;
    }
    if (ticketPrinter != null) {
      return ticketPrinter.printTicket(type, true);
    }
    try {
      Vector data = facturacion.app.AppContext.DataAccess.getPrinters(facturacion.app.AppContext.Session);
      // An explicit type is passed where the configured printer name otherwise goes, and the
      // dialog never prompts. Otherwise, it prompts unless the company prints directly.
      if (type != null) {
        if (!Imprimidor.imprimeGT("Guia", this, data, printSettings, new Papel(layout.pageWidth, layout.pageHeight), type, true)) return false;
      }
      else if (!Imprimidor.imprimeGT("Guia", this, data, printSettings, new Papel(layout.pageWidth, layout.pageHeight), DocumentTypes.dispatchSettings.nombre, facturacion.app.AppContext.directPrinting)) return false;
      
    }
    catch (Exception ex)
    {
      UtilI.showError(dialog, ex);
      return false;
    }
    
    // For modoDriver 0 the guide is painted with a null Graphics into a GraficoTexto, whose go
    // method then receives the print settings and page height. With a null Graphics, paintContent
    // draws no separator lines and skips its own go call.
    if (printSettings.modoDriver == 0)
    {
      GraficoTexto i = new GraficoTexto(printSettings);
      paintGuia(null, i);
      try {
        i.go(printSettings, layout.pageHeight);
      } catch (Exception ex) {
        UtilI.showError(dialog, ex);
        return false;
      }
    }
    return true;
  }

  /**
   * Only page 0 exists: 1 is NO_SUCH_PAGE and 0 is PAGE_EXISTS. The paper is set to the layout
   * size with the whole sheet imageable.
   */
  @Override
  public int print(Graphics g, PageFormat pf, int page) throws PrinterException
  {
    if (page > 0) {
      return 1;
    }
    Graphics2D g2d = (Graphics2D)g;

    int width = layout.pageWidth;
    int height = layout.pageHeight;
    Paper paper = new Paper();
    paper.setSize(width * 1.0D, height * 1.0D);
    paper.setImageableArea(0.0D, 0.0D, width * 1.0D, height * 1.0D);
    pf.setPaper(paper);

    // offsets are given in millimetres, converted to points
    g2d.translate(printSettings.ajusteX * 720 / 254, printSettings.ajusteY * 720 / 254);
    // Clipping to the page keeps drawing outside the layout size off the sheet.
    g2d.setClip(0, 0, width, height);
    GraficoTexto smw = new GraficoTexto(printSettings);
    paintGuia(g2d, smw);
    return 0;
  }
  
  /**
   * Guards paintContent: the first exception sets hasFailed and reports the section reached, so a
   * broken guide is not reported again on every repaint.
   */
  public void paintGuia(Graphics2D g, GraficoTexto smw)
  {
    if (hasFailed) {
      return;
    }
    try {
      paintContent(g, smw);
    } catch (Exception e) {
      hasFailed = true;
      UtilI.showError(dialog, "en sector " + section, e);
      return;
    }
  }
  
  /**
   * Draws the whole guide in five numbered sections through smw; g may be null for text-mode
   * output.
   */
  public void paintContent(Graphics2D g, GraficoTexto smw)
  {
    section = 1;
    smw.setGraphics(g);
    if (guia.stampImage != null) {
      smw.drawImage(guia.stampImage, layout.stampX, layout.stampY);
    }
    

    // a position of 3000 means the field is not printed
    if (layout.codeX != 3000)
    {
      // The code is printed only when codeDate is set, and it is prefixed with "(codeDate)" when
      // that date differs from the guide date.
      if (guia.codeDate != null) {
        String codigo = guia.code;
        if (guia.date.compareTo(guia.codeDate) != 0) {
          codigo = "(" + guia.codeDate + ")" + codigo;
        }
        smw.drawString(codigo, layout.codeX, layout.codeY);
      }
    }
    
    // comments is extended only while getLines builds the line list; summary and comments are
    // restored right after, so the guide object is left as it was.
    String oy = guia.summary;String oz = guia.comments;
    // The delivery address goes into the comments only when the layout has no delivery field of
    // its own; package text is appended in either case, with entries joined by "//".
    if ((guia.deliveryAddress.length() != 0) && (layout.deliveryX == 3000)) {
      if (guia.comments.length() != 0) {
        guia.comments = (guia.comments + "//Entrega en: " + guia.deliveryAddress);
      } else
        guia.comments = ("//Entrega en: " + guia.deliveryAddress);
      if (guia.transport.packagesText.length() > 0) {
        guia.comments += "//Bultos: " + guia.transport.packagesText;
      }
    } else if (guia.transport.packagesText.length() > 0) {
      if (guia.comments.length() != 0) {
        guia.comments += "//Bultos: " + guia.transport.packagesText;
      } else
        guia.comments = ("//Bultos: " + guia.transport.packagesText);
    }
    String sep = "";
    // A text separator is used only with separatorMode 1, a non-null printSettings.cod, and
    // comments not already starting with dashes. A leading "//" is dropped first, so "//Bultos: 3"
    // becomes the dashes, one "//", then "Bultos: 3".
    if ((layout.separatorMode == 1) && (printSettings.cod != null) && (!guia.comments.startsWith("-----------"))) {
      sep = "--------------------------//";
    }
    if (sep.length() > 0) {
      if (guia.comments.startsWith("//")) guia.comments = guia.comments.substring(2);
      guia.comments = (sep + guia.comments);
    }
    

    // Copies the list, so the subtotal rows inserted below never reach the guide itself.
    Vector lineas = new Vector(guia.getLines());
    
    guia.summary = oy;guia.comments = oz;
    
    // insert a subtotal line after each run of lines for the same room
    int lastRoom = -1;
    long totalRoom = 0L;
    // Example: lines for room 5 at 100 and 50, then room 7 at 30. A subtotal of 150 is inserted
    // after the second line and one of 30 after the third. The i++ skips each inserted row, and
    // any non-room line resets the running total.
    for (int i = 0; i < lineas.size(); i++) {
      DocumentLine l = (DocumentLine)lineas.get(i);
      if ((l.details.size() > 0) && (((Detalle)l.details.get(0)).kind == 
        DocumentTypes.roomDetail)) {
        Detalle d = (Detalle)l.details.get(0);
        if (d.roomId != lastRoom) {
          totalRoom = l.total.longValue();
          lastRoom = d.roomId;
        } else {
          totalRoom += l.total.longValue();
        }
        DocumentLine m = null;
        if (i != lineas.size() - 1) {
          m = (DocumentLine)lineas.get(i + 1);
        }
        if ((m == null) || (m.details.size() == 0) || (((Detalle)m.details
          .get(0)).kind != DocumentTypes.roomDetail) || 
          (((Detalle)m.details.get(0)).roomId != lastRoom)) {
          DocumentLine n = new DocumentLine();
          n.lineType = 10;
          n.description = 
            ("            Habitación:      " + d.roomName);
          n.total = new BigDecimal(totalRoom);
          lineas.insertElementAt(n, i + 1);
          i++;
          totalRoom = 0L;
        }
      } else {
        totalRoom = 0L;
        lastRoom = 0;
      }
    }
    
    // Section 2 draws fixed labels, the header, folio, remark, references, date parts and the
    // customer, seller and transport fields.
    section = 2;

    smw.drawString("RUT:", layout.rutLabelX, layout.rutY);
    smw.drawString("Señor(es):", layout.nameLabelX, layout.nameY);
    smw.drawString("Dirección:", layout.addressLabelX, layout.addressY);
    smw.drawString("Comuna:", layout.communeLabelX, layout.communeY);
    smw.drawString("Ciudad:", layout.cityLabelX, layout.cityY);
    smw.drawString("Giro:", layout.businessLabelX, layout.businessY);
    smw.drawString("Fono:", layout.phoneLabelX, layout.phoneY);
    smw.drawString("Fax:", layout.faxLabelX, layout.faxY);
    smw.drawString("Orden Compra:", layout.orderLabelX, layout.orderY);
    smw.drawString("Cond.Pago:", layout.paymentLabelX, layout.paymentY);
    smw.drawString("Vendedor:", layout.sellerLabelX, layout.sellerY);


    smw.drawString("CÓDIGO", layout.codeHeaderX, layout.headerY);
    smw.drawString("DETALLE", layout.detailHeaderX, layout.headerY);
    smw.drawString("CANTIDAD", layout.quantityHeaderX, layout.headerY);
    // The price heading is stacked: PRECIO 10 units above the header line and UNITARIO 4 below it,
    // shifted 4 left.
    smw.drawString("PRECIO", layout.priceHeaderX, layout.headerY - 10);
    smw.drawString("UNITARIO", layout.priceHeaderX - 4, layout.headerY + 4);
    smw.drawString("TOTAL", layout.totalHeaderX, layout.headerY);
    
    if (guia.folio != 0L) {
      smw.drawString("" + guia.folio, layout.folioX, layout.folioY);
    }
    if (layout.remarkX != 3000) {
      smw.drawString(fontSpec.convert(remark), layout.remarkX, layout.remarkY);
    }
    
    // Uses the guide's own references if there are any, otherwise only the related documents whose
    // type counts as a reference. The trailing ", " is trimmed before drawing.
    if (layout.referencesX != 3000) {
      String oc = "";
      if (guia.references.size() != 0) {
        for (DispatchGuideLine ll : (Vector<DispatchGuideLine>) guia.references) {
          oc = oc + DocumentTypes.typeName(ll.type) + " " + ll.number + ", ";
        }
      } else if (guia.relatedDocuments.size() != 0) {
        for (CreditNote dd : (Vector<CreditNote>) guia.relatedDocuments) {
          if (DocumentTypes.isReferenceType(dd.type)) {
            oc = oc + DocumentTypes.typeName(dd.type) + " " + dd.number + ", ";
          }
        }
      }
      if (oc.length() != 0) smw.drawString(oc.substring(0, oc.length() - 2), layout.referencesX, layout.referencesY);
    }
    
    smw.drawString("" + guia.date, layout.dateX, layout.dateY);
    
    // Day and month are padded to two digits, so 7 prints as "07".
    String dia = "" + guia.date.dia;
    if (dia.length() == 1) dia = "0" + dia;
    String mes = "" + guia.date.mes;
    if (mes.length() == 1) mes = "0" + mes;
    
    smw.drawString(dia, layout.dayX, layout.dayY);
    smw.drawString(mes, layout.monthX, layout.monthY);
    smw.drawString(fontSpec.convert(UtilFechas.meses[guia.date.mes]), layout.monthNameX, layout.monthNameY);
    smw.drawString("" + guia.date.año % 10, layout.yearDigitX, layout.yearDigitY);
    
    // The last two characters of the date's text form go to the short-year position.
    String dateText = "" + guia.date;
    smw.drawString(dateText.substring(dateText.length() - 2), layout.shortYearX, layout.shortYearY);
    
    smw.drawString("" + guia.date.año, layout.yearX, layout.yearY);
    
    smw.drawString(fontSpec.convert(guia.customer.name), layout.nameX, layout.nameY);
    smw.drawString(fontSpec.convert(guia.customer.rut), layout.rutX, layout.rutY);
    
    smw.drawString(fontSpec.convert(guia.customer.giro), layout.businessX, layout.businessY);
    // Without a commune field, address and commune share the address line, joined by ", ".
    if (layout.communeX != 3000)
    {
      smw.drawString(fontSpec.convert(guia.customer.address), layout.addressX, layout.addressY);
      smw.drawString(fontSpec.convert(guia.customer.commune), layout.communeX, layout.communeY);
    } else { smw.drawString(fontSpec.convert(guia.customer.address + ", " + guia.customer.commune), layout.addressX, layout.addressY);
    }
    smw.drawString(fontSpec.convert(guia.customer.city), layout.cityX, layout.cityY);
    
    // With a phone, both numbers use their own slots. Without one, phone2 uses its own slot if the
    // layout has one, otherwise it moves into the phone slot.
    if (guia.customer.phone.length() > 0) {
      smw.drawString(guia.customer.phone, layout.phoneX, layout.phoneY);
      smw.drawString(guia.customer.phone2, layout.phone2X, layout.phone2Y);
    } else if (layout.phone2X != 3000) { smw.drawString(guia.customer.phone2, layout.phone2X, layout.phone2Y);
    } else smw.drawString(guia.customer.phone2, layout.phoneX, layout.phoneY);
    
    smw.drawString(guia.customer.fax, layout.faxX, layout.faxY);
    

    smw.drawString(fontSpec.convert(guia.seller.name), layout.sellerX, layout.sellerY);
    
    smw.drawString(fontSpec.convert(guia.transport.vehicle), layout.vehicleX, layout.vehicleY);
    smw.drawString(fontSpec.convert(guia.transport.driver), layout.driverX, layout.driverY);
    // These labels are right-aligned: x is the right edge minus the label's measured width.
    smw.drawString(fontSpec.convert("Vehículo :"), layout.vehicleLabelRight - UtilI.textWidth(fontSpec.convert("Vehículo :"), g, printSettings), layout.vehicleLabelY);
    smw.drawString(fontSpec.convert("Chofer :"), layout.driverLabelRight - UtilI.textWidth(fontSpec.convert("Chofer :"), g, printSettings), layout.driverLabelY);
    smw.drawString(fontSpec.convert("Firma :"), layout.signatureLabelRight - UtilI.textWidth(fontSpec.convert("Firma :"), g, printSettings), layout.signatureLabelY);
    
    if (guia.transport.medium.length() > 0) {
      smw.drawString(fontSpec.convert(guia.transport.medium), layout.transportX, layout.transportY);
      smw.drawString(fontSpec.convert("Medio Transporte :"), layout.transportLabelRight - UtilI.textWidth(fontSpec.convert("Medio Transporte :"), g, printSettings), layout.transportLabelY);
    }
    
    if (guia.transport.packages != 0) {
      smw.drawString(fontSpec.convert("" + guia.transport.packages), layout.packagesX, layout.packagesY);
      smw.drawString(fontSpec.convert("N°Bultos :"), layout.packagesLabelRight - UtilI.textWidth(fontSpec.convert("N°Bultos :"), g, printSettings), layout.packagesLabelY);
    }
    
    smw.drawString(guia.purchaseOrder, layout.orderX, layout.orderY);
    smw.drawString(fontSpec.convert(guia.paymentTerms), layout.paymentX, layout.paymentY);
    
    smw.drawString(fontSpec.convert(guia.note), layout.noteX, layout.noteY);
    smw.drawString(fontSpec.convert(guia.deliveryAddress), layout.deliveryX, layout.deliveryY);
    
    smw.drawString(fontSpec.convert(guia.customer.contact), layout.contactX, layout.contactY);
    smw.drawString(fontSpec.convert(guia.additionalInfo), layout.additionalInfoX, layout.additionalInfoY);
    smw.drawString(fontSpec.convert(guia.additionalNote), layout.additionalNoteX, layout.additionalNoteY);
    

    // row counts printed rows and index counts entries; a description wrapped into three lines
    // advances row by 3 through the b.size()-1 step plus row++.
    section = 3;
    int row = 0;
    DocumentLine l;
    for (int index = 0; index < lineas.size(); index++) {
      int lineY = rowY(row);
      l = (DocumentLine)lineas.get(index);
      // Types 10 and 11 are description-only rows, such as the room subtotals built above.
      if (l.lineType == 10 || l.lineType == 11) {
        Vector b;
        try {
          b = wrapLines(fontSpec.convert(l.description));
        } catch (Exception e) {
          UtilI.showError(dialog, e);
          return;
        }
        
        for (int c = 0; c < b.size(); c++) {
          smw.drawString(fontSpec.convert((String)b.get(c)), layout.detailX, rowY(row + c));
        }
        
        // Separator lines are drawn only with a real Graphics and a null printSettings.cod. Each
        // run of empty wrapped lines becomes one line: for ["a","","","b"], f=1 and e=2 give a
        // line from rowY(row)+2 to rowY(row+2).
        if ((layout.separatorMode == 1) && (printSettings.cod == null) && (g != null)) {
          for (int c = 0; c < b.size(); c++) {
            if (((String)b.get(c)).length() == 0) {
              int f = c;int e = c; for (c++; (c < b.size()) && (((String)b
                .get(c)).length() == 0); c++)
                e = c;
              g.drawLine(layout.detailX, 2 + rowY(row + f - 1), layout.detailRight - 40, rowY(row + e));
            }
          }
          

          // Below the last entry the line reaches down to detailBottom.
          if (index == lineas.size() - 1) {
            g.drawLine(layout.detailX, 2 + rowY(row + b.size() - 1), layout.detailRight - 40, layout.detailBottom);
          }
        }
        
        row += b.size() - 1;
      }
      else {
        // The number is the entry's position in lineas plus one.
        smw.drawString(index + 1 + ".-", layout.lineNumberX, lineY);
        
        if (l.productId != 0) {
          smw.drawString(l.productCode, layout.productCodeX, lineY);
          smw.drawString(l.productUnit, layout.productUnitX, lineY);
        }
        
        String qty;
        // Quantities below 10 get a leading "0" before their formatted value.
        if (l.quantity.compareTo(new BigDecimal("10")) < 0) {
          String cq = Util.getCifraConPuntos(Util.round(l.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
          qty = "0" + cq;
        } else {
          qty = Util.getCifraConPuntos(Util.round(l.quantity, Informe.N_DEC_MIN_VISTOS_CANT));
        }
        smw.drawString(qty, layout.quantityX, lineY);
        
        Vector b;
        try {
          b = wrapLines(fontSpec.convert(l.description));
        } catch (Exception e) {
          UtilI.showError(dialog, e);
          return;
        }
        
        for (int c = 0; c < b.size(); c++) {
          smw.drawString(fontSpec.convert((String)b.get(c)), layout.detailX, rowY(row + c));
        }
        
        if ((layout.separatorMode == 1) && (printSettings.cod == null) && (g != null)) {
          for (int c = 0; c < b.size(); c++) {
            if (((String)b.get(c)).length() == 0) {
              int f = c;int e = c; for (c++; (c < b.size()) && (((String)b
                .get(c)).length() == 0); c++)
                e = c;
              g.drawLine(layout.detailX, 2 + rowY(row + f - 1), layout.detailRight - 40, rowY(row + e));
            }
          }
          

          if (index == lineas.size() - 1) {
            g.drawLine(layout.detailX, 2 + rowY(row + b.size() - 1), layout.detailRight - 40, layout.detailBottom);
          }
        }
        
        row += b.size() - 1;
        

        // Prices are shown when the guide is priced or the line has a non-zero unit price;
        // otherwise fixed placeholder text fills the price and total columns.
        if ((guia.priceMode == DispatchGuide.PRICED) || (l.unitPrice.compareTo(BigDecimal.ZERO) != 0)) {
          String s2 = Util.getCifraConPuntos(Util.round(l.unitPrice, Informe.N_DEC_MIN_VISTOS_PREC));
          // The discount shows as a percentage, for example "-10%". In discountMode 1 a non-zero
          // discount amount replaces it.
          String s4 = "-" + Util.getCifraConPuntos(l.discountPercent, 0) + "%";
          if (l.discountMode == 1)
          {
            if (l.discountAmount.compareTo(BigDecimal.ZERO) != 0) {
              s4 = "-" + Util.formatPlain(Util.round(l.discountAmount, Informe.N_DEC_MIN_VISTOS_PREC));
            }
          }
          // Without a discount column, a non-zero discount is appended to the price in
          // parentheses; in decimalMode 1 the price's last two characters are dropped first.
          if ((layout.discountRight == 3000) && (l.discountAmount.compareTo(BigDecimal.ZERO) != 0))
          {
            if (Util.decimalMode == 1) {
              s2 = s2.substring(0, s2.length() - 2);
            }
            s2 = s2 + "(" + s4 + ")";
          }
          
          smw.drawString(s2, layout.priceRight - UtilI.textWidth(s2, g, printSettings), lineY);
          smw.drawString(s4, layout.discountRight - UtilI.textWidth(s4, g, printSettings), lineY);
          
          String s5 = Util.getCifraConPuntos(l.total);
          smw.drawString(s5, layout.lineTotalRight - UtilI.textWidth(s5, g, printSettings), lineY);
          
          // After the last line of a block, that is when the next entry is not informative or
          // there is none, and only when VAT is non-zero, the tax note is drawn two rows down, or
          // one row down if two would pass detailBottom.
          if (((index == lineas.size() - 1) || !Product2.isInformative(((DocumentLine)lineas.get(index + 1)).lineType))
              && (guia.totals.vat.compareTo(BigDecimal.ZERO) != 0)) {
            int f = rowY(row + 2);
            if (f > layout.detailBottom) {
              f = rowY(row + 1);
            }
            if (guia.pricesIncludeTax == 1) {
              smw.drawString("(c/IVA)", layout.priceRight - UtilI.textWidth("(c/IVA)", g, printSettings), f);
            } else {
              smw.drawString("+ IVA", layout.priceRight - UtilI.textWidth("+ IVA", g, printSettings), f);
            }
          }
        } else {
          smw.drawString("$ 1.-", layout.priceRight - UtilI.textWidth("$ 1.-", g, printSettings), lineY);
          smw.drawString("\\ ", layout.lineTotalRight - UtilI.textWidth("\\ ", g, printSettings), lineY);
        }
      }
      row++;
    }
    




    // Section 4 draws the exempt amount, tax lines, observations, totals and the amount in words.
    section = 4;
    

    if (guia.totals.exempt.compareTo(BigDecimal.ZERO) != 0)
    {
      smw.drawString(fontSpec.convert("Total exento $"), layout.exemptLabelRight - UtilI.textWidth(fontSpec.convert("Total exento $"), g, printSettings), layout.exemptLabelY);
      smw.drawString(Util.getCifraConPuntos(guia.totals.exempt), layout.exemptValueRight - UtilI.textWidth(Util.getCifraConPuntos(guia.totals.exempt), g, printSettings), layout.exemptValueY);
    }
    
    int x = layout.taxLabelRight;
    int vv = layout.taxValueRight;
    int y = layout.taxFirstY;
    
    // Tax lines stack upward from taxFirstY, for example at 700, 688, 676 with a taxLineHeight of
    // 12.
    Vector impuestos = TaxLine2.compute(Util.pais, lineas, guia.pricesIncludeTax, guia.totals.taxRate);
    
    for (int t = 0; t < impuestos.size(); t++)
    {
      TaxLine2 tl = (TaxLine2)impuestos.get(t);
      smw.drawString(fontSpec.convert(tl.label) + " $", x - UtilI.textWidth(fontSpec.convert(tl.label) + " $", g, printSettings), y);
      smw.drawString(Util.getCifraConPuntos(tl.amount), vv - UtilI.textWidth(Util.getCifraConPuntos(tl.amount), g, printSettings), y);
      y -= layout.taxLineHeight;
    }
    
    // Without an exempt value slot, the exempt total joins the top of the tax stack instead.
    if ((guia.totals.exempt.compareTo(BigDecimal.ZERO) != 0) && (layout.exemptValueRight == 3000))
    {
      smw.drawString(fontSpec.convert("Total exento $"), x - UtilI.textWidth(fontSpec.convert("Total exento $"), g, printSettings), y);
      smw.drawString(Util.getCifraConPuntos(guia.totals.exempt), vv - UtilI.textWidth(Util.getCifraConPuntos(guia.totals.exempt), g, printSettings), y);
      y -= layout.taxLineHeight;
    }
    
    if (guia.observations.length() != 0) {
      smw.drawString(fontSpec.convert(guia.observations), layout.observationsX, layout.observationsY);
    }
    
    smw.drawString(Util.getCifraConPuntos(guia.subtotal()), layout.subtotalRight - UtilI.textWidth(Util.getCifraConPuntos(guia.subtotal()), g, printSettings), layout.subtotalY);
    smw.drawString(Util.getCifraConPuntos(guia.totals.net), layout.netRight - UtilI.textWidth(Util.getCifraConPuntos(guia.totals.net), g, printSettings), layout.netY);
    smw.drawString(Util.getCifraConPuntos(guia.totals.vat), layout.ivaRight - UtilI.textWidth(Util.getCifraConPuntos(guia.totals.vat), g, printSettings), layout.ivaY);
    smw.drawString(Util.getCifraConPuntos(guia.totals.total), layout.grandTotalRight - UtilI.textWidth(Util.getCifraConPuntos(guia.totals.total), g, printSettings), layout.grandTotalY);
    
    String as = fontSpec.convert(Util.amountInWords(guia.totals.total.longValue()) + " pesos");
    
    as = as + ".-";
    
    // split the amount in words over two lines when it does not fit
    if (layout.words2X != 3000) {
      boolean write = false;
      int i;
      // Searches downward from the full length for the longest prefix that fits between wordsX and
      // wordsRight. If the whole text fits, or nothing does, it is drawn on one line. Otherwise
      // the split backs up to the preceding space, which is dropped: with 30 of 45 characters
      // fitting and a space at 26, the first line gets characters 0–25 and the second line starts
      // at 27.
      for (i = as.length(); i >= 0; i--) {
        if (UtilI.textWidth(as.substring(0, i), g, printSettings) <= layout.wordsRight - layout.wordsX) break;
      }
      if ((i == as.length()) || (i == 0)) {
        smw.drawString(as, layout.wordsX, layout.wordsY);
        write = true;
      }
      if (!write) {
        while ((i >= 0) && (as.charAt(i) != ' ')) i--;
        smw.drawString(as.substring(0, i), layout.wordsX, layout.wordsY);
        
        smw.drawString(as.substring(i + 1), layout.words2X, layout.words2Y);
      }
    } else {
      smw.drawString(as, layout.wordsX, layout.wordsY);
    }
    
    section = 5;
    // Section 5 lets smw output to a real Graphics; text-mode printing calls go itself in
    // printGuiaOfType.
    if (g != null) smw.go(g);
  }
  
  /**
   * rowHeight is a BigDecimal, so rows may be fractionally spaced; the product is truncated to an
   * int. Example: firstRowY 300, rowHeight 12.5 and row 3 give 300+37=337.
   */
  private int rowY(int row) {
    return layout.firstRowY + new BigDecimal(row).multiply(layout.rowHeight).intValue();
  }
  
  /**
   * Writes the guide as a single PDF page of the layout size through iText, drawing via a template
   * Graphics2D so the same paintGuia code is reused; ticket mode delegates to the TicketPrinter.
   */
  public void exportPdf(String file) throws Exception
  {
    if (ticketPrinter != null) {
      ticketPrinter.writePdf(file);
      return;
    }
    com.lowagie.text.Document document = new com.lowagie.text.Document(new Rectangle(layout.pageWidth, layout.pageHeight));
    com.lowagie.text.pdf.PdfWriter writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, new FileOutputStream(file));
    document.open();
    com.lowagie.text.pdf.PdfContentByte cb = writer.getDirectContent();
    // The loop body runs once, for i=0, so exactly one page is produced.
    for (int i = 0; i < 1; i++)
    {
      if (i != 0) document.newPage();
      com.lowagie.text.pdf.PdfTemplate tp = cb.createTemplate(layout.pageWidth, layout.pageHeight);
      Graphics2D g = tp.createGraphics(layout.pageWidth, layout.pageHeight, new com.lowagie.text.pdf.DefaultFontMapper());
      paintGuia(g, new GraficoTexto(printSettings));
      g.dispose();
      // The template is placed at the page origin.
      cb.addTemplate(tp, 0.0F, 0.0F);
    }
    // Closing the document finishes the PDF output.
    document.close();
  }
}
