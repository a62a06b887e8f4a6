/*
 * Lays out and prints sales receipts. Each receipt type gets its format and printer settings from
 * the catalog. When the format's output type is ticket or form, the work goes to a TicketPrinter
 * or an InvoicePrinter3 delegate. Otherwise the page is drawn here onto a Graphics2D, a
 * GraficoTexto text writer or a PDF template. The fields formato, assignee and textEncoder are
 * shared by the constructor, the reloadAs methods, loadDocument, the print paths and paintContent.
 * A constructor must set them before a document is loaded, and a document must be loaded before
 * preview, print or PDF export. Static helpers keep their own copy of the format so text can be
 * wrapped without an instance.
 */
package facturacion.cliente;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.DocumentFormat;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.FontSpec;
import facturacion.ent.Invoice;
import facturacion.ent.NotaVenta;
import facturacion.ent.Product2;
import facturacion.ent.Settings;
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
 * As a Printable this class supplies a single page through print. The same paintPage routine also
 * feeds the text-mode writer in printTo and the PDF export, so a layout change affects all of
 * them.
 */
public class InvoicePrinter5 implements java.awt.print.Printable
{
  /**
   * Active layout. initFromDefaults, the Settings constructor and the reloadAs methods replace it.
   * paintPage overwrites it with the fixed two-copy layout for non-zero output types, so its
   * coordinates can change between calls.
   */
  DocumentFormat formato;
  javax.swing.JDialog dialogo;
  javax.swing.JPanel panel;
  JPanel vistaPrevia;
  /**
   * Preview size worked out in layoutPreview so that the page keeps its aspect ratio inside the
   * panel.
   */
  int scaledWidth, scaledHeight;

  /**
   * Document being printed. It stays null until loadDocument runs, and that null is what lets the
   * first loadDocument reload the format for the document's type.
   */
  Invoice documento;
  String headerText = "";
  /**
   * Gives the font name and size and the encode step applied to most text before drawing. It is
   * built from the printer settings and a font index.
   */
  FontSpec textEncoder;

  /**
   * When true, the code column of item rows is not drawn.
   */
  boolean omitCodigo = false;

  /**
   * Printer settings stored from clon() of the settings passed in. print takes its offsets from
   * here, printTo its driver mode, and text widths are measured against it.
   */
  Impresora assignee;
  /**
   * Output delegates. refreshPrinter creates only the one that matches the output type, and each
   * stays null until then.
   */
  TicketPrinter viewerPrinter = null;
  InvoicePrinter3 printerB = null;

  /**
   * For ticket and form layouts this opens the delegate's preview and returns null, as it also
   * does in the evaluation version. Otherwise it opens a modeless dialog with a scrollable canvas
   * at full page size. The dialog is the page plus 31 pixels each way, capped at 700 by 540, so a
   * 215 by 279 page gives a 246 by 310 dialog.
   */
  public PagePreviewCanvas openPreview()
  {
    if (UtilI.versionEvaluacion)
    {
      UtilI.showWarning((java.awt.Window) dialogo,
          "La versión de evaluación no imprime en boletas.");
      return null;
    }

    if (formato.outputType == DocumentFormat.OUTPUT_TICKET)
    {
      viewerPrinter.showPreview(true);
      return null;
    }
    else if (formato.outputType == DocumentFormat.OUTPUT_FORM)
    {
      printerB.showPreview(true);
      return null;
    }

    JDialog dialog = new JDialog(dialogo, "Preview impresi\u00f3n.", false);
    JScrollPane pane = new JScrollPane();

    dialog.add(pane);
    dialog.setSize(Math.min(formato.pageWidth + 31, 700), Math.min(
        formato.pageHeight + 31, 540));

    PagePreviewCanvas canvas = new PagePreviewCanvas(this, dialog, false);
    canvas.setPreferredSize(new java.awt.Dimension(formato.pageWidth,
        formato.pageHeight));

    pane.setViewportView(canvas);
    // Scrolls 20 pixels per arrow step, so a tall page is quick to move through.
    pane.getVerticalScrollBar().setUnitIncrement(20);

    UtilI.showWindow((java.awt.Window) dialog);
    dialog.repaint();

    return canvas;
  }

  /**
   * Hands the current document to the ticket delegate if one exists, otherwise to the form
   * delegate, as a NotaVenta that carries the invoice's document type. Nothing happens when
   * neither delegate exists. documento must be set whenever a delegate exists.
   */
  public void sendToPrinter()
  {
    if (viewerPrinter != null)
    {
      NotaVenta nota = NotaVenta.fromInvoice(documento);
      nota.documentType = documento.documentType;
      viewerPrinter.setSale(nota);
    }
    else if (printerB != null)
    {
      NotaVenta nota = NotaVenta.fromInvoice(documento);
      nota.documentType = documento.documentType;
      printerB.loadInvoice(nota);
    }
  }

  /**
   * On the first call only, while documento is still null, the format and printer are reloaded for
   * the invoice's type; other types keep the constructor's format. refreshPrinter, reached from
   * those reloads, calls back here only once documento is set, so the reload cannot repeat.
   */
  public void loadDocument(Invoice invoice)
  {

    if (documento == null)
    {
      if (invoice.documentType == DocumentTypes.MANUAL_RECEIPT)
        reloadAsManualReceipt();
      else if (invoice.documentType == DocumentTypes.EXEMPT_RECEIPT)
        reloadAsType2();
      else if (invoice.documentType == DocumentTypes.RECEIPT)
        this.reloadAsReceipt();
    }


    // Ticket and form outputs only store the document and pass a NotaVenta on; the header text is
    // not resolved for them.
    if (formato.outputType == DocumentFormat.OUTPUT_TICKET)
    {
      this.documento = invoice;
      NotaVenta nota = NotaVenta.fromInvoice(invoice);
      nota.documentType = invoice.documentType;
      viewerPrinter.setSale(nota);
      return;
    }
    else if (formato.outputType == DocumentFormat.OUTPUT_FORM)
    {
      this.documento = invoice;
      NotaVenta nota = NotaVenta.fromInvoice(invoice);
      nota.documentType = invoice.documentType;
      printerB.loadInvoice(nota);
      return;
    }

    this.documento = invoice;

    // The issuer's own header text wins when it is non-empty. Otherwise the header is looked up
    // per branch unless headerX is 3000, the same value that stops paintContent from drawing a
    // header. A failed lookup is only printed to the console and the earlier header text stays in
    // place.
    if (invoice.issuer.headerText.length() > 0)
      headerText = invoice.issuer.headerText;
    else if (formato.headerX != 3000)
    {
      try
      {
        headerText = AppContext.CatalogService.getHeaderText(AppContext.Session,
            invoice.branchId);
      }
      catch (Exception ex)
      {
        System.out.println(ex.getMessage());
      }
    }

    // Redraws the embedded preview so that it shows the newly loaded document.
    if (vistaPrevia != null)
      vistaPrevia.repaint();

  }

  /**
   * Reads formato.fontIndex, so formato must already be set. initFromDefaults and the reloadAs
   * methods assign it before calling this.
   */
  public void setPageDefaults(Impresora assignee)
  {
    this.assignee = assignee.clon();
    textEncoder = InvoiceHelper.buildSummary(assignee,
        formato.fontIndex);
  }

  /**
   * Same as setPageDefaults, but with an explicit font index. This lets the Settings constructor
   * call it before formato has been assigned.
   */
  public void setPageSettings(Impresora assignee, int enc)
  {
    this.assignee = assignee.clon();
    textEncoder = InvoiceHelper.buildSummary(assignee, enc);
  }

  /**
   * Loads the standard receipt format and the RECEIPT printer settings. On any failure the error
   * is shown, and whatever was not yet assigned stays null.
   */
  private void initFromDefaults()
  {
    try
    {
      formato = AppContext.CatalogService.getReceiptFormat(AppContext.Session);
      formato.prepare();

      Impresora _assignee = DocumentTypes.getPrinter(DocumentTypes.RECEIPT).clon();
      setPageDefaults(_assignee);
    }
    catch (Exception ex)
    {
      UtilI.showError(dialogo, ex);
    }
  }

  /**
   * Starts from the default receipt format. attach has to come after formato is set, because
   * refreshPrinter branches on its output type.
   */
  public InvoicePrinter5(final JDialog dialog, JPanel panel)
  {
    initFromDefaults();
    attach(dialog, panel);
  }

  /**
   * A null pif falls back to the defaults. Otherwise the font index and format come from pif,
   * while the printer settings are always those registered for RECEIPT.
   */
  public InvoicePrinter5(final JDialog dialog, JPanel panel, Settings pif)
  {
    if (pif == null)
      initFromDefaults();
    else
    {
      try
      {
        Impresora _assignee = DocumentTypes.getPrinter(DocumentTypes.RECEIPT).clon();
        setPageSettings(_assignee, pif.fontIndex);

        formato = pif.format;
        formato.prepare();
      }
      catch (Exception ex)
      {
        UtilI.showError(dialog, ex);
      }
    }

    attach(dialog, panel);
  }

  /**
   * The evaluation warning does not stop construction; openPreview and printTo are the ones that
   * refuse to work in that version.
   */
  private void attach(final JDialog dialog, JPanel panel)
  {
    if (UtilI.versionEvaluacion)
    {
      UtilI.showWarning((java.awt.Window) dialog,
          "La versión de evaluación no imprime en boletas.");
    }

    this.dialogo = dialog;
    this.panel = panel;
    refreshPrinter();
  }

  /**
   * Builds the output path for the current type. For ticket and form it removes this class's
   * preview from the panel, creates a fresh delegate on the same dialog and panel, hands it the
   * stored document and packs the dialog. For any other type it removes the delegates' previews
   * and lays out its own. Each call makes a new delegate and replaces the earlier reference.
   */
  private void refreshPrinter()
  {
    if (formato.outputType == DocumentFormat.OUTPUT_TICKET)
    {
      detachPanel();
      viewerPrinter = new TicketPrinter(dialogo, panel);
      if (documento != null)
        loadDocument(documento);

      dialogo.pack();
    }
    else if (formato.outputType == DocumentFormat.OUTPUT_FORM)
    {
      detachPanel();
      printerB = new InvoicePrinter3(dialogo, panel);
      // Only the form delegate is given the printer settings here.
      printerB.attachPrintState(assignee);
      if (documento != null)
        loadDocument(documento);

      dialogo.pack();
    }
    else
    {
      if (viewerPrinter != null)
        viewerPrinter.removePreview();
      if (printerB != null)
        printerB.removePreviewPanel();

      layoutPreview();
    }
  }

  /**
   * Guards the case where there is nothing to remove yet, or no panel to remove it from.
   */
  private void detachPanel()
  {
    if (panel != null && vistaPrevia != null)
      panel.remove(vistaPrevia);
  }

  /**
   * Puts the preview canvas into the panel and sizes it to the page's aspect ratio within the
   * space the packed dialog gives it.
   */
  private void layoutPreview()
  {
    detachPanel();

    if (formato.outputType == DocumentFormat.OUTPUT_TICKET
        || formato.outputType == DocumentFormat.OUTPUT_FORM)
    {
      if (formato.outputType == DocumentFormat.OUTPUT_TICKET)
        viewerPrinter.createPreviewPanel();
      else
        printerB.layoutPreviewPanel();
    }
    else if (panel != null)
    {
      vistaPrevia = (JPanel) new PagePreviewCanvas(this, dialogo,
          true);
      panel.setLayout(new BorderLayout());
      panel.add(vistaPrevia, 0);

      // The dialog is packed first so that the canvas has a real size to scale from.
      dialogo.pack();
      int panelWidth = vistaPrevia.getSize().width;
      int panelHeight = vistaPrevia.getSize().height;
      int fmtWidth = formato.pageWidth;
      int fmtHeight = formato.pageHeight;

      // Compares aspect ratios by cross-multiplying instead of dividing. It is true when the panel
      // is relatively taller than the page, in which case the width is fitted. Example: a 400 by
      // 300 panel and a 215 by 279 page give 64500 against 111600, so the height is fitted: 299
      // high and 299*215/279 = 230 wide. The 1 subtracted keeps the canvas inside the panel.
      if (panelHeight * fmtWidth > fmtHeight * panelWidth)
      {
        scaledWidth = panelWidth - 1;
        scaledHeight = scaledWidth * fmtHeight / fmtWidth;
      }
      else
      {
        scaledHeight = panelHeight - 1;
        scaledWidth = scaledHeight * fmtWidth / fmtHeight;
      }

      vistaPrevia.setPreferredSize(new java.awt.Dimension(
          scaledWidth, scaledHeight));
      // With the preferred size fixed, FlowLayout keeps the canvas at that size instead of
      // stretching it as BorderLayout would.
      panel.setLayout(new FlowLayout());
      vistaPrevia.repaint();
    }
  }

  /**
   * Switches to the exempt-receipt format and printer, then rebuilds the output path. If the fetch
   * fails the error is shown, and the previous format is prepared again and kept.
   */
  public void reloadAsType2()
  {
    try
    {
      formato = AppContext.CatalogService.getExemptReceiptFormat(AppContext.Session);
    }
    catch (Exception ex)
    {
      UtilI.showError(dialogo, ex);
    }

    formato.prepare();

    Impresora _assignee = DocumentTypes.getPrinter(DocumentTypes.EXEMPT_RECEIPT);
    setPageDefaults(_assignee);

    refreshPrinter();
  }

  /**
   * Switches to the standard receipt format and printer. A failed fetch leaves the previous format
   * in use, as in reloadAsType2.
   */
  public void reloadAsReceipt()
  {
    try
    {
      formato = AppContext.CatalogService.getReceiptFormat(AppContext.Session);
    }
    catch (Exception ex)
    {
      UtilI.showError(dialogo, ex);
    }

    formato.prepare();

    Impresora _assignee = DocumentTypes.getPrinter(DocumentTypes.RECEIPT);
    setPageDefaults(_assignee);

    refreshPrinter();
  }

  /**
   * Switches to the manual-receipt format and printer, with the same failure handling as the other
   * reloads.
   */
  public void reloadAsManualReceipt()
  {
    try
    {
      formato = AppContext.CatalogService.getManualReceiptFormat(AppContext.Session);
    }
    catch (Exception ex)
    {
      UtilI.showError(dialogo, ex);
    }

    formato.prepare();

    Impresora _assignee = DocumentTypes.getPrinter(DocumentTypes.MANUAL_RECEIPT);
    setPageDefaults(_assignee);

    refreshPrinter();
  }


  /**
   * Static state used only by textToLines, so that callers can wrap text without an instance.
   * initFonts or initFontsFor fills it.
   */
  private static DocumentFormat staticFormato;
  private static Impresora staticPageSettings;
  private static FontSpec staticEncoder;
  private static Font staticFont;

  /**
   * Exempt types use the exempt-receipt format and printer; every other type uses the receipt
   * ones. The assignment inside the argument stores the printer settings in staticPageSettings as
   * they are passed. This method calls prepare on the fetched format, while initFontsFor uses the
   * given format as it is.
   */
  public static void initFonts(int DT) throws Exception
  {
    if (DocumentTypes.isExempt(DT))
    {
      staticFormato = AppContext.CatalogService.getExemptReceiptFormat(AppContext.Session);
      staticEncoder = InvoiceHelper.buildSummary(
          staticPageSettings = DocumentTypes.getPrinter(DocumentTypes.EXEMPT_RECEIPT),
          staticFormato.fontIndex);
    }
    else
    {
      staticFormato = AppContext.CatalogService.getReceiptFormat(AppContext.Session);
      staticEncoder = InvoiceHelper.buildSummary(
          staticPageSettings = DocumentTypes.getPrinter(DocumentTypes.RECEIPT),
          staticFormato.fontIndex);
    }

    staticFormato.prepare();

    staticFont = new Font(staticEncoder.name,
        Font.PLAIN, staticEncoder.size);
  }

  /**
   * Same as initFonts, but with a format supplied by the caller instead of one fetched from the
   * catalog.
   */
  public static void initFontsFor(int DT, DocumentFormat _formato)
      throws Exception
  {
    staticFormato = _formato;

    if (DocumentTypes.isExempt(DT))
    {
      staticEncoder = InvoiceHelper.buildSummary(
          staticPageSettings = DocumentTypes.getPrinter(DocumentTypes.EXEMPT_RECEIPT),
          staticFormato.fontIndex);
    }
    else
    {
      staticEncoder = InvoiceHelper.buildSummary(
          staticPageSettings = DocumentTypes.getPrinter(DocumentTypes.RECEIPT),
          staticFormato.fontIndex);
    }

    staticFont = new Font(staticEncoder.name, 0, staticEncoder.size);
  }

  /**
   * Wraps encoded text to the width of the static format's description column. initFonts or
   * initFontsFor must have run first, since this reads the fields they set.
   */
  public static Vector textToLines(String text)
  {
    return UtilI.getLineas(staticEncoder.encode(text),
        staticFont, staticFormato.descriptionRight - staticFormato.descriptionX,
        staticPageSettings);
  }

  /**
   * Instance version of textToLines. It uses the current format's description width and printer
   * settings, and builds a new Font from textEncoder on each call.
   */
  public Vector wrapText(String text)
  {
    Font font = new Font(textEncoder.name, Font.PLAIN,
        textEncoder.size);

    return UtilI.getLineas(textEncoder.encode(text), font,
        formato.descriptionRight - formato.descriptionX, assignee);
  }

  /**
   * Prints the loaded document as a ticket through a new TicketPrinter with no panel, whatever
   * output type is configured, and returns that printer's result. documento must be set.
   */
  public boolean askConfirm()
  {
    TicketPrinter ticket = new TicketPrinter(dialogo, null);

    NotaVenta nota = NotaVenta.fromInvoice(documento);
    nota.documentType = documento.documentType;
    ticket.setSale(nota);

    return ticket.printDefault();
  }

  /**
   * A null file means output goes to the printer configured for the document's type.
   */
  public boolean printDefault()
  {
    return printTo(null);
  }

  /**
   * Prints the loaded document, either to a file or to the printer for its type, and returns false
   * on any failure.
   */
  public boolean printTo(String file)
  {
    if (UtilI.versionEvaluacion)
    {
      UtilI.showWarning((java.awt.Window) dialogo,
          "La versión de evaluación no imprime en boletas.");
      return false;
    }

    System.out.println("imprime pif.ufe= "
        + formato.outputType);

    // Delegates print on their own, and the file argument is not passed on to them.
    if (formato.outputType == DocumentFormat.OUTPUT_TICKET)
      return viewerPrinter.printDefault();
    else if (formato.outputType == DocumentFormat.OUTPUT_FORM)
      return printerB.printInvoice();

    try
    {
      String title = DocumentTypes.getName(documento.documentType) + " "
          + documento.number;
      Vector vImp = AppContext.DataAccess.getPrinters(AppContext.Session);

      // With a file, the job goes there and the last argument is true. Without one, it goes to the
      // printer named for the document type, and the last argument is true only for types listed
      // in directPrintTypes.
      if (file != null)
      {
        if (!Imprimidor.imprimeGT(title, this, vImp, assignee,
            new Papel(formato.pageWidth, formato.pageHeight, false),
            file, true))
          return false;
      }
      else
      {
        if (!Imprimidor
            .imprimeGT(
                title,
                this,
                vImp,
                assignee,
                new Papel(formato.pageWidth, formato.pageHeight, false),
                DocumentTypes.getPrinterName(documento.documentType),
                DocumentTypes.directPrintTypes.contains(documento.documentType)))
          return false;
      }
    }
    catch (Exception ex)
    {
      UtilI.showError(dialogo, ex);
      return false;
    }

    // In driver mode 0 the page is also drawn with no Graphics into a GraficoTexto, and go is then
    // called with the settings and page height. An error there is shown and makes the call return
    // false.
    if (assignee.modoDriver == 0)
    {
      GraficoTexto writer = new GraficoTexto(assignee);
      paintPage(null, writer);
      try
      {
        writer.go(assignee, formato.pageHeight);
      }
      catch (Exception ex)
      {
        UtilI.showError(dialogo, ex);
        return false;
      }
    }

    return true;
  }

  /**
   * Only page index 0 exists. The paper and imageable area are set to the format size, so no
   * margin is added.
   */
  @Override
  public int print(Graphics g, PageFormat pf, int indexPage)
      throws java.awt.print.PrinterException
  {
    if (indexPage > 0)
      return NO_SUCH_PAGE;

    Graphics2D g2d = (Graphics2D) g;
    int w = formato.pageWidth, h = formato.pageHeight;
    Paper paper = new Paper();

    paper.setSize(w * 1, h * 1);
    paper.setImageableArea(0, 0, w * 1, h * 1);
    pf.setPaper(paper);

    // printer offsets are given in millimetres
    g2d.translate(assignee.ajusteX * 720 / 254, assignee.ajusteY * 720 / 254);
    // The translate above multiplies by 720/254, which is 72 points per 25.4 mm, so an ajusteX of
    // 5 shifts the drawing by about 14 points. The clip then limits drawing to the page rectangle
    // measured from that shifted origin.
    g2d.setClip(0, 0, w, h);

    paintPage(g2d, new GraficoTexto(assignee));

    return PAGE_EXISTS;
  }

  /**
   * g2d may be null when printing in text mode. The content then reaches only the writer, and the
   * caller calls go. Ticket and form types draw nothing here. Output type 0 draws one copy; any
   * other type draws an original and a shifted duplicate in the fixed layout.
   */
  void paintPage(Graphics2D g2d, GraficoTexto writer)
  {
    if (formato.outputType == DocumentFormat.OUTPUT_FORM
        || formato.outputType == DocumentFormat.OUTPUT_TICKET)
      return;

    writer.setGraphics(g2d);

    // Single-copy layout: the content comes from formato as loaded, and go runs only when a
    // Graphics is present.
    if (formato.outputType == 0)
    {
      paintContent(g2d, writer);
      if (g2d != null)
        writer.go(g2d);
      return;
    }


    // Legend lines are drawn with the first line in bold in the printer's font and the rest in the
    // Graphics' current font.
    Vector vLegendDup = UtilI.getLineas(formato.legend);
    Font altFont = writer.getFont();

    Font fontDup = new Font(assignee.fuente, Font.BOLD,
        assignee.porteLetra);
    // From here on the fixed layout replaces the loaded one, and outputType becomes 1.
    applyFormatSettings();

    // Column boxes, labels and the legend exist only on a Graphics. The text writer receives just
    // the content.
    if (g2d != null)
    {
      altFont = g2d.getFont();
      Util.drawColumnBox(g2d, formato.toUnits(32),
          formato.toUnits(51), formato.toUnits(152),
          formato.toUnits(54), new int[]
          { formato.toUnits(54), formato.toUnits(157) },
          new String[]
          { "CANTIDAD", "D E T A L L E", "VALOR" });
      Util.drawColumnBox(g2d, formato.toUnits(131),
          formato.toUnits(37), formato.toUnits(54), formato.toUnits(12),
          new int[]
          { formato.toUnits(142), formato.toUnits(170) },
          new String[]
          { "DIA", "MES", "A\u00d1O" });
      g2d.drawString("Registro N\u00b0:", formato.toUnits(135),
          formato.numberY);
      g2d.drawString("Cliente:", formato.toUnits(40),
          formato.customerY);
      g2d.drawString("TOTAL $", formato.toUnits(140),
          formato.totalY);
      g2d.drawString("ORIGINAL", formato.toUnits(156),
          formato.toUnits(118));
      g2d.drawRoundRect(formato.toUnits(156),
          formato.toUnits(106), formato.toUnits(27),
          formato.toUnits(8), formato.toUnits(3), formato.toUnits(3));
      g2d.setFont(fontDup);
      for (int li = 0; li < vLegendDup.size(); li++)
      {
        if (li == 1)
          g2d.setFont(altFont);
        g2d.drawString((String) vLegendDup.get(li),
            formato.toUnits(41), formato.toUnits(18) + li
                * formato.toUnits(4));
      }
      g2d.setFont(altFont);
    }

    // Draws the original copy's content at the unshifted positions.
    paintContent(g2d, writer);

    // the duplicate copy is drawn shifted down on the same sheet
    int dWrap = formato.toUnits(128);
    // Shifting the format's own fields moves the next paintContent output down with them.
    // applyFormatSettings rebuilds these fields on the next paintPage, so the shift does not pile
    // up across calls. Fields not listed here, such as the address or payment positions, are not
    // shifted.
    formato.customerY += dWrap;
    formato.numberY += dWrap;
    formato.dayY += dWrap;
    formato.monthY += dWrap;
    formato.yearY += dWrap;
    formato.linesTop += dWrap;
    formato.totalY += dWrap;

    // The duplicate copy is drawn only on a Graphics, so the text path receives the original
    // alone.
    if (g2d != null)
    {
      Util.drawColumnBox(g2d, formato.toUnits(32),
          formato.toUnits(51) + dWrap, formato.toUnits(152),
          formato.toUnits(54), new int[]
          { formato.toUnits(54), formato.toUnits(157) },
          new String[]
          { "CANTIDAD", "D E T A L L E", "VALOR" });
      Util.drawColumnBox(g2d, formato.toUnits(131),
          formato.toUnits(37) + dWrap, formato.toUnits(54),
          formato.toUnits(12), new int[]
          { formato.toUnits(142), formato.toUnits(170) },
          new String[]
          { "DIA", "MES", "A\u00d1O" });
      g2d.drawString("Registro N\u00b0:", formato.toUnits(135),
          formato.numberY);
      g2d.drawString("Cliente:", formato.toUnits(40),
          formato.customerY);
      g2d.drawString("TOTAL $", formato.toUnits(140),
          formato.totalY);
      g2d.drawString("DUPLICADO: CLIENTE",
          formato.toUnits(151), formato.toUnits(118) + dWrap);
      g2d.drawRoundRect(formato.toUnits(156),
          formato.toUnits(106) + dWrap, formato.toUnits(27),
          formato.toUnits(8), formato.toUnits(3), formato.toUnits(3));

      paintContent(g2d, writer);

      g2d.setFont(fontDup);
      for (int li = 0; li < vLegendDup.size(); li++)
      {
        if (li == 1)
          g2d.setFont(altFont);
        g2d.drawString((String) vLegendDup.get(li),
            formato.toUnits(41), formato.toUnits(18) + dWrap
                + li * formato.toUnits(4));
      }

      g2d.setFont(altFont);
      // go runs once, after both copies have been drawn.
      writer.go(g2d);
    }
  }

  // fixed layout used for the original and duplicate copies
  private void applyFormatSettings()
  {
    // The legend is saved across reset and put back, so the caller's legend survives; every other
    // field starts from reset's values before the fixed ones are applied.
    String labels = formato.legend;
    formato.reset();

    // Setting outputType to 1 keeps later paintPage calls on this two-copy path.
    formato.outputType = 1;
    formato.legend = labels;

    formato.quantityX = 39;
    formato.linesTop = 65;
    formato.codeX = 57;
    formato.descriptionX = 86;
    formato.descriptionRight = 156;

    formato.lineHeight = new java.math.BigDecimal("4");

    formato.amountRight = 180;
    formato.totalRight = 180;
    formato.totalY = 112;

    formato.dayX = 135;
    formato.dayY = 47;
    formato.monthX = 146;
    formato.monthY = 47;
    formato.yearX = 173;
    formato.yearY = 47;

    formato.numberX = 157;
    formato.numberY = 26;
    formato.customerX = 55;
    formato.customerY = 41;

    formato.pageWidth = 215;
    formato.pageHeight = 279;
    // prepare runs last, once every field is set, as it does for formats loaded from the catalog.
    formato.prepare();
  }

  /**
   * Draws every field of documento at the format's positions into w. g is used only to measure
   * text widths and to draw fill strokes, and may be null. The lines are copied into a new Vector,
   * so reordering them does not touch the document.
   */
  private void paintContent(Graphics2D g, GraficoTexto w)
  {
    Vector vLines = new Vector(documento.getLines());


    // A number of 0 prints nothing here or in the folio position.
    if (documento.number != 0)
      w.drawString("" + documento.number, formato.numberX, formato.numberY);

    if (documento.reference != null)
      w.drawString(documento.reference, formato.referenceX, formato.referenceY);

    // The payment term is drawn only when paymentX is not 30000 and a due date exists. If the due
    // date differs from the issue date, it is shown in parentheses before the term.
    if (formato.paymentX != 30000 && documento.dueDate != null)
    {
      String payLabel = documento.paymentTerm.getDescription();
      if (documento.date.compareTo(documento.dueDate) != 0)
        payLabel = "(" + documento.dueDate + ")" + payLabel;

      w.drawString(payLabel, formato.paymentX, formato.paymentY);
    }

    w.drawString("RUT", formato.rutLabelX, formato.rutY);
    w.drawString("FONO", formato.phoneLabelX, formato.phoneY);
    w.drawString("CIUDAD", formato.cityLabelX, formato.cityY);

    // Column headings at format positions: PRECIO sits 10 above the header row, and UNITARIO sits
    // 4 below it and 4 to the left.
    w.drawString("C\u00d3DIGO", formato.codeHeaderX, formato.headerRowY);
    w.drawString("DETALLE", formato.detailHeaderX, formato.headerRowY);
    w.drawString("CANTIDAD", formato.quantityHeaderX, formato.headerRowY);
    w.drawString("PRECIO", formato.priceHeaderX, formato.headerRowY - 10);
    w.drawString("UNITARIO", formato.priceHeaderX - 4, formato.headerRowY + 4);
    w.drawString("TOTAL", formato.totalHeaderX, formato.headerRowY);

    // Right alignment used throughout: x is the right edge minus the measured width, so a 20-wide
    // label with a right edge of 180 starts at 160.
    w.drawString(textEncoder.encode("Neto $"), formato.netLabelRight
        - UtilI.textWidth(textEncoder.encode("Neto $"), g, assignee),
        formato.netY);
    w.drawString(textEncoder.encode("IVA $"), formato.taxLabelRight
        - UtilI.textWidth(textEncoder.encode("IVA $"), g, assignee),
        formato.taxY);
    w.drawString(textEncoder.encode("Total $"), formato.totalLabelRight
        - UtilI.textWidth(textEncoder.encode("Total $"), g, assignee),
        formato.totalY);

    // A headerX of 3000 turns the header off, matching the lookup in loadDocument.
    if (formato.headerX != 3000)
    {

      w.drawString(textEncoder.encode(headerText), formato.headerX,
          formato.headerY);
    }

    w.drawString("" + documento.date, formato.dateX, formato.dateY);
    w.drawString("" + documento.expiryDate, formato.expiryX, formato.expiryY);
    w.drawString("" + documento.date.dia, formato.dayX, formato.dayY);
    w.drawString(
        textEncoder
            .encode(UtilFechas.meses[documento.date.mes]),
        formato.monthX, formato.monthY);
    // The year is drawn in three forms at their own positions: its last digit (año % 10), the last
    // two characters of the date's text, and the full year.
    w.drawString("" + (documento.date.año % 10), formato.yearDigitX, formato.yearDigitY);
    String dateText = "" + documento.date;
    w.drawString(dateText.substring(dateText.length() - 2), formato.yearShortX,
        formato.yearShortY);
    w.drawString("" + documento.date.año, formato.yearX, formato.yearY);

    w.drawString(textEncoder.encode(documento.customer.name),
        formato.customerX, formato.customerY);
    w.drawString(textEncoder.encode(documento.customer.rut),
        formato.rutX, formato.rutY);
    w.drawString(textEncoder.encode(documento.customer.activity),
        formato.activityX, formato.activityY);
    // A districtX of 3000 puts "address, district" on the address line instead of at two separate
    // positions.
    if (formato.districtX != 3000)
    {
      w.drawString(textEncoder.encode(documento.customer.address), formato.addressX,
          formato.addressY);
      w.drawString(textEncoder.encode(documento.customer.district), formato.districtX,
          formato.districtY);
    }
    else
      w.drawString(textEncoder.encode(documento.customer.address + ", "
          + documento.customer.district), formato.addressX, formato.addressY);

    w.drawString(textEncoder.encode(documento.customer.city), formato.cityX,
        formato.cityY);

    // With a phone, phone and mobile each go to their own position. Without one, the mobile goes
    // to its own position, or to the phone position when mobileX is 3000.
    if (documento.customer.phone.length() > 0)
    {
      w.drawString(documento.customer.phone, formato.phoneX, formato.phoneY);
      w.drawString(documento.customer.mobile, formato.mobileX, formato.mobileY);
    }
    else if (formato.mobileX != 3000)
      w.drawString(documento.customer.mobile, formato.mobileX, formato.mobileY);
    else
      w.drawString(documento.customer.mobile, formato.phoneX, formato.phoneY);

    w.drawString(documento.customer.email, formato.emailX, formato.emailY);

    w.drawString(textEncoder.encode(documento.issuer.extraText), formato.extraTextX,
        formato.extraTextY);

    if (documento.number != 0)
      w.drawString("" + documento.number, formato.folioX, formato.folioY);
    w.drawString("" + documento.orderNumber, formato.orderX, formato.orderY);
    w.drawString(documento.dispatchGuide, formato.guideX, formato.guideY);
    w.drawString(textEncoder.encode(documento.remarks), formato.remarksX, formato.remarksY);

    w.drawString(textEncoder.encode(documento.salesperson), formato.salespersonX, formato.salespersonY);
    w.drawString(textEncoder.encode(documento.comment), formato.commentX, formato.commentY);

    // Moves the last item or type-11 line to the end of the copy, so that the final row drawn is
    // one that extends its fill stroke down to linesBottom. Only that one line moves, and a list
    // with no such line is left as it is.
    if (formato.fillLines == 1)
    {
      for (int i = vLines.size() - 1; i >= 0; i--)
      {
        DocumentLine _line = (DocumentLine) vLines.get(i);
        if (Product2.isItem(_line.lineType)
            || _line.lineType == 11)
        {
          vLines.removeElementAt(i);
          vLines.add(_line);
          break;
        }
      }
    }

    for (int I = 0, i = 0; I < vLines.size(); I++, i++)
    {
      int posY = lineY(i);

      DocumentLine _line = (DocumentLine) vLines.get(I);
      // Types 10 and 11 carry only a wrapped description.
      if (_line.lineType == 10
          || _line.lineType == 11)
      {
        Vector vParts;
        try
        {
          vParts = wrapText(textEncoder.encode(_line.description));
        }
        catch (Exception ex)
        {
          UtilI.showError(dialogo, ex);
          return;
        }

        int j = 0;
        for (; j < vParts.size(); j++)
          w.drawString(textEncoder
              .encode((String) vParts.get(j)),
              formato.descriptionX, lineY(i + j));

        // Each run of empty wrapped parts gets a slanted stroke from just below the row before the
        // run to the run's last row, ending 40 units left of the description's right edge. The
        // list's last line also gets a stroke down to linesBottom.
        if (formato.fillLines == 1 && g != null)
        {
          int start = -1, end = -1;
          for (int ii = 0; ii < vParts.size(); ii++)
          {
            if (((String) vParts.get(ii)).length() == 0)
            {
              start = end = ii;
              for (ii++; ii < vParts.size()
                  && ((String) vParts.get(ii))
                      .length() == 0; ii++)
                end = ii;

              g.drawLine(formato.descriptionX, 2+
                  lineY(i + start - 1), formato.descriptionRight - 40,
                  lineY(i + end));
            }
          }

          if (I == vLines.size() - 1)
          {
            g.drawLine(formato.descriptionX, 2+
                lineY(i + vParts.size() - 1),
                formato.descriptionRight - 40, formato.linesBottom);
          }
        }

        i += vParts.size() - 1;
      }
      else if (Product2.isItem(_line.lineType))
      {
        // The number is the position in the list, so lines that take no row still count. Only
        // positive quantities are numbered.
        if (_line.quantity.compareTo(BigDecimal.ZERO) > 0)
          w.drawString((I + 1) + ".-", formato.itemNumberX, posY);
        if (!omitCodigo)
          w.drawString(_line.code, formato.codeX, posY);
        w.drawString(_line.unit, formato.unitX, posY);

        // The absolute quantity is rounded to Informe.N_DEC_MIN_VISTOS_CANT decimals and grouped
        // with points; the sign is added back below.
        String quan = Util.getCifraConPuntos(
            Util.round(_line.quantity.abs(),
                Informe.N_DEC_MIN_VISTOS_CANT));
        // Quantities below 10 get a leading zero, so "5" becomes "05". For a negative quantity the
        // sign replaces that leading zero, so -5 prints as "-5".
        if (_line.quantity.abs()
            .compareTo(new BigDecimal("10")) < 0)
          quan = "0" + quan;

        if (_line.quantity
            .compareTo(BigDecimal.ZERO) < 0)
          quan = "-" + quan.substring(quan.startsWith("0") ? 1 : 0);
        w.drawString(quan, formato.quantityX, posY);

        String priceText = Util.getCifraConPuntos(
            Util.round(_line.unitPrice,
                Informe.N_DEC_MIN_VISTOS_PREC));
        // By default the discount shows as a percentage with no decimals, for example "-10%". In
        // discountMode 1 with a non-zero amount, the amount is shown instead.
        String discountText = "-"
            + Util.getCifraConPuntos(_line.discountPercent, 0) + "%";
        if (_line.discountMode == 1
            && _line.discountAmount
                .compareTo(BigDecimal.ZERO) != 0)
          discountText = "-"
              + Util.formatPlain(Util.round(_line.discountAmount, Informe.N_DEC_MIN_VISTOS_PREC));

        // When discountRight is 3000 and the line has a discount amount, the discount is appended
        // to the price in parentheses. If Util.decimalMode is 1, the price text first loses its
        // last two characters.
        if (formato.discountRight == 3000
            && _line.discountAmount
                .compareTo(BigDecimal.ZERO) != 0)
        {
          if (Util.decimalMode == 1)
            priceText = priceText.substring(0,
                priceText.length() - 2);
          priceText += "(" + discountText + ")";
        }

        w.drawString(priceText, formato.priceRight
            - UtilI.textWidth(priceText, g, assignee), posY);
        w.drawString(discountText, formato.discountRight
            - UtilI.textWidth(discountText, g, assignee), posY);

        Vector vParts;
        try
        {
          vParts = wrapText(textEncoder.encode(_line.description));
        }
        catch (Exception ex)
        {
          UtilI.showError(dialogo, ex);
          return;
        }

        // The item description is wrapped and drawn from the item's row down, the same way as for
        // text lines.
        for (int j = 0; j < vParts.size(); j++)
          w.drawString(textEncoder
              .encode((String) vParts.get(j)),
              formato.descriptionX, lineY(i + j));

        if (formato.fillLines == 1 && g != null)
        {
          int start = -1, end = -1;
          for (int ii = 0; ii < vParts.size(); ii++)
          {
            if (((String) vParts.get(ii)).length() == 0)
            {
              start = end = ii;
              for (ii++; ii < vParts.size()
                  && ((String) vParts.get(ii))
                      .length() == 0; ii++)
                end = ii;

              g.drawLine(formato.descriptionX, 2+
                  lineY(i + start - 1), formato.descriptionRight - 40,
                  lineY(i + end));
            }
          }

          if (I == vLines.size() - 1)
          {
            g.drawLine(formato.descriptionX, 2+
                lineY(i + vParts.size() - 1),
                formato.descriptionRight - 40, formato.linesBottom);
          }
        }

        i += vParts.size() - 1;

        // The line amount goes on the item's first row, right-aligned to amountRight.
        String amountText = Util.getCifraConPuntos(_line.amount);
        w.drawString(amountText, formato.amountRight
            - UtilI.textWidth(amountText, g, assignee), posY);
      }
      else
        // lines that are neither text nor items take no row
        i--;
    }

    // The exempt total is drawn at its own positions only when it is non-zero.
    if (documento.totals.exempt
        .compareTo(BigDecimal.ZERO) != 0)
    {
      w.drawString(textEncoder.encode("Total exento $"),
          formato.exemptLabelRight
              - UtilI.textWidth(
                  textEncoder.encode("Total exento $"),
                  g, assignee), formato.exemptLabelY);
      w.drawString(
          Util.getCifraConPuntos(documento.totals.exempt),
          formato.exemptRight
              - UtilI.textWidth(
                  Util.getCifraConPuntos(documento.totals.exempt),
                  g, assignee), formato.exemptY);
    }

    // The discount total is drawn only when it is non-zero.
    if (documento.totals.discount
        .compareTo(BigDecimal.ZERO) != 0)
    {
      w.drawString(textEncoder.encode("Descuento $"),
          formato.discountLabelRight
              - UtilI.textWidth(
                  textEncoder.encode("Descuento $"),
                  g, assignee), formato.discountLabelY);
      w.drawString(
          Util.getCifraConPuntos(documento.totals.discount),
          formato.discountTotalRight
              - UtilI.textWidth(
                  Util.getCifraConPuntos(documento.totals.discount),
                  g, assignee), formato.discountTotalY);
    }

    // Extras column: labels are right-aligned to x1 and values to x2, starting at extrasY and
    // moving up by extrasStep per entry, in this order: taxes, the exempt total in some layouts,
    // adjustments, then the subtotal. Example: with extrasY 200, a step of 5 and two taxes, the
    // rows are 200 and 195, and the next entry is at 190.
    int x1 = formato.extrasLabelRight;
    int x2 = formato.extrasValueRight;
    int Y = formato.extrasY;
    Vector vT = TaxLine2.compute(documento.currency,
        vLines, documento.pricesWithIva, 
			documento.totals.taxRate);
    for (int i = 0; i < vT.size(); i++)
    {
      TaxLine2 tl = (TaxLine2) vT.get(i);
      w.drawString(textEncoder.encode(tl.name) + " $", x1
          - UtilI.textWidth(
              textEncoder.encode(tl.name) + " $",
              g, assignee), Y);
      w.drawString(Util.getCifraConPuntos(tl.amount), x2
          - UtilI.textWidth(Util.getCifraConPuntos(tl.amount), g, assignee),
          Y);
      Y -= formato.extrasStep;
    }

    if (documento.totals.exempt
        .compareTo(BigDecimal.ZERO) != 0)
    {
      // The exempt total joins this stack only when exemptRight is 3000; otherwise it was already
      // drawn at its own position above.
      if (formato.exemptRight == 3000)
      {
        w.drawString(
            textEncoder.encode("Total exento $"),
            x1
                - UtilI.textWidth(
                    textEncoder.encode("Total exento $"), g, assignee),
            Y);
        w.drawString(Util.getCifraConPuntos(documento.totals.exempt), x2
            - UtilI.textWidth(Util.getCifraConPuntos(documento.totals.exempt), g, assignee), Y);
        Y -= formato.extrasStep;
      }
    }

    if (documento.footnote.length() != 0)
    {
      w.drawString(textEncoder.encode(documento.footnote),
          formato.footnoteX, formato.footnoteY);
    }

    // Adjustments are walked from the end of the list while the stack moves up, so reading down
    // the page they keep list order.
    for (int i = vLines.size() - 1; i >= 0; i--)
    {
      DocumentLine _Line = (DocumentLine) vLines
          .get(i);

      if (Product2.isAdjustment(_Line.lineType))
      {
        String detail = textEncoder
            .encode(_Line.description);
        // The net or exempt tag is added only when the document has both kinds of line; a taxClass
        // kind of 0 counts as net.
        if (documento.hasNetLines()
            && documento.hasExemptLines())
        {
          if (_Line.taxClass.kind == 0)
            detail += " (neto)";
          else
            detail += " (exento)";
        }

        detail += " $";
        w.drawString(detail, x1
            - UtilI.textWidth(detail, g, assignee), Y);
        // Type 1 adjustments show as positive; every other adjustment type gets a minus sign.
        if (_Line.lineType == 1)
        {
          w.drawString(
              Util.getCifraConPuntos(_Line.amount),
              x2
                  - UtilI.textWidth(
                      Util.getCifraConPuntos(_Line.amount), g,
                      assignee), Y);
        }
        else
        {
          w.drawString(
              "-" + Util.getCifraConPuntos(_Line.amount),
              x2
                  - UtilI.textWidth(
                      "-" + Util.getCifraConPuntos(_Line.amount), g,
                      assignee), Y);
        }

        Y -= formato.extrasStep;
      }
    }

    // The subtotal joins the stack only when totals.hasExtras() is true.
    if (documento.totals.hasExtras())
    {
      w.drawString(textEncoder.encode("SubTotal $"), x1
          - UtilI.textWidth(textEncoder.encode("SubTotal $"), g, assignee), Y);
      w.drawString(
          Util.getCifraConPuntos(documento.getSubtotal()),
          x2
              - UtilI.textWidth(
                  Util.getCifraConPuntos(documento.getSubtotal()), g, assignee),
          Y);
      Y -= formato.extrasStep;
    }

    // Subtotal, net, tax, rate and total are always drawn at their fixed positions, even when the
    // stack above repeats the subtotal.
    w.drawString(Util.getCifraConPuntos(documento.getSubtotal()), formato.subtotalRight
        - UtilI.textWidth(Util.getCifraConPuntos(documento.getSubtotal()), g, assignee), formato.subtotalY);
    w.drawString(Util.getCifraConPuntos(documento.totals.net), formato.netRight
        - UtilI.textWidth(Util.getCifraConPuntos(documento.totals.net), g, assignee), formato.netY);
    w.drawString(Util.getCifraConPuntos(documento.totals.tax), formato.taxRight
        - UtilI.textWidth(Util.getCifraConPuntos(documento.totals.tax), g, assignee), formato.taxY);
    String taxRate = Util.getCifraConPuntos(
			documento.totals.taxRate, 0)+"%";
    w.drawString(taxRate, formato.taxRateRight
        - UtilI.textWidth(taxRate, g, assignee), formato.taxRateY);
    w.drawString(Util.getCifraConPuntos(documento.totals.total), formato.totalRight
        - UtilI.textWidth(Util.getCifraConPuntos(documento.totals.total), g, assignee), formato.totalY);

    // The amount in words uses longValue of the total, so any fraction is dropped.
    String sonPesos = textEncoder.encode(Util.amountInWords(documento.totals.total.longValue())+" pesos")+".-";

    if (formato.wordsPrefix == 1)
      sonPesos = "SON: " + sonPesos;

    // Finds the longest prefix that fits between wordsX and wordsRight by shrinking from the full
    // length. If everything fits, or nothing does, the whole text goes on the first line. Example:
    // a 30-character text whose first 22 characters fit moves to the second line.
    if (formato.wordsNextX != 3000)
    {
      int splitIndex = sonPesos.length();

      boolean sucess = false;
      while (splitIndex >= 0)
      {
        if (UtilI.textWidth(
            sonPesos.substring(0, splitIndex), g,
            assignee) > formato.wordsRight
            - formato.wordsX)
        {
          splitIndex--;
          continue;
        }

        if (splitIndex == sonPesos.length()
            || splitIndex == 0)
        {
          w.drawString(sonPesos, formato.wordsX,
              formato.wordsY);
          sucess = true;
        }

        break;
      }

      if (!sucess)
      {
        // Backs up to the nearest space. The first line ends before it and the second starts just
        // after it, so no word is split.
        while (splitIndex >= 0
            && sonPesos.charAt(splitIndex) != ' ')
          splitIndex--;
        w.drawString(sonPesos.substring(0, splitIndex),
            formato.wordsX, formato.wordsY);
        w.drawString(sonPesos.substring(splitIndex + 1),
            formato.wordsNextX, formato.wordsNextY);
      }
    }
    else
      w.drawString(sonPesos, formato.wordsX, formato.wordsY);
  }

  /**
   * Truncates linesTop + lineHeight*i to an int. Example: linesTop 65, height 4 and row 3 give 77;
   * a height of 4.5 gives 65 + 13 = 78.
   */
  private int lineY(int i)
  {
    return formato.linesTop + formato.lineHeight.multiply(new BigDecimal(i))
        .intValue();
  }

  /**
   * Ticket and form types export through their delegate. Otherwise one page the size of the format
   * is drawn into a template and placed at the origin, without the printer offsets that print
   * applies.
   */
  public void saveAsPdf(String fileName) throws Exception
  {
    System.out.println("impbol.gupdf ufe="
        + formato.outputType);

    if (formato.outputType == DocumentFormat.OUTPUT_TICKET)
    {
      viewerPrinter.writePdf(fileName);
      return;
    }

    if (formato.outputType == DocumentFormat.OUTPUT_FORM)
    {
      printerB.exportPdf(fileName);
      return;
    }

    Document document = new Document(new Rectangle(
        formato.pageWidth, formato.pageHeight));

    PdfWriter writer = PdfWriter.getInstance(document,
        new FileOutputStream(fileName));

    document.open();

    PdfContentByte cb = writer.getDirectContent();

    // This loop runs a single pass, producing one page.
    for (int i = 0; i < 1; i++)
    {
      if (i != 0)
        document.newPage();

      PdfTemplate tp = cb.createTemplate(
          formato.pageWidth, formato.pageHeight);
      Graphics2D g2 = tp.createGraphics(
          formato.pageWidth, formato.pageHeight,
          new DefaultFontMapper());
      paintPage(g2, new GraficoTexto(assignee));

      g2.dispose();
      cb.addTemplate(tp, 0, 0);
    }

    document.close();
  }

}
