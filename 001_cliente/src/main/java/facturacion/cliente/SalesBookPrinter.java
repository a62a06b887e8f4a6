/*
 * Builds the monthly sales book report for one accounting period and sends it to a printer, a
 * preview panel, a PDF file or an XML file. load() fetches page settings and sixteen document
 * reports (eight document kinds, each for the period itself and for earlier months), then
 * buildDocuments() turns them into an ordered list of sections. buildReport() paginates that list
 * with ManejadorSeccionesDoc. Every output path then draws pages one at a time through
 * paintPage(). The report fields filled by buildDocuments() are shared by the summaries and by the
 * XML export, so load() must run before any printing, export or saveXml() call.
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
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdom.Element;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PageSettings;
import facturacion.ent.Units;
import reutil.TablaDoc;
import reutil.Impresora;
import reutil.SeccionDocTextoRico;
import reutil.SeccionDocTabla;
import reutil.UtilFechas;
import reutil.SeccionDocAgrupV;
import reutil.Papel;
import reutil.GraficoTexto;
import reutil.ManejadorSeccionesDoc;
import reutil.TextoRico;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.TablaDoc;
import reutil.Util;
import reutil.UtilI;
import reutil.XmlUtil;

/**
 * Acts as the AWT Printable handed to Imprimidor.imprimeGT, so print() is called back per page
 * while printPage() has set pageOverride.
 */
public class SalesBookPrinter implements Printable{
  public PageSettings settings;
  /**
   * Layout sizes converted once with Units.fromMillimeters. margin is the left and right inset of
   * every section, and footerHeight is kept free above the page bottom when paginating.
   */
  public int margin = Units.fromMillimeters(10);
  public int footerHeight = Units.fromMillimeters(14);
  public boolean disabled = false;
  private JDialog dialogParent;
  private JPanel previewPanel;
  /**
   * Preview size computed by the constructor so the embedded preview keeps the page's aspect
   * ratio.
   */
  int previewWidth;
  int previewHeight;
  AccountingPeriod period;
  /**
   * Paginated report created by buildReport(). paintPage() draws from it and pages is read from
   * it.
   */
  public ManejadorSeccionesDoc report;
  /**
   * Printer context obtained through initContext(). print(), paintPage() callers and the driver
   * output in printPage() all read its adjustment and mode fields.
   */
  Impresora context;
  /**
   * Item counts per page returned by report.getNItemsPorPagina(). Its size is the page count used
   * for every bounds check.
   */
  private Vector pages = new Vector();
  /**
   * Reports for the period being printed, fetched by buildDocuments() with the flag true.
   */
  private Informe invoices;
  private Informe electronicInvoices;
  private Informe exemptInvoices;
  private Informe exemptElectronicInvoices;
  private Informe debitNotes;
  private Informe electronicDebitNotes;
  private Informe creditNotes;
  private Informe electronicCreditNotes;
  /**
   * Same document kinds fetched with the flag false. They are printed under the earlier-months
   * heading and merged into the summary, VAT and XML totals.
   */
  private Informe previousInvoices;
  private Informe previousElectronicInvoices;
  private Informe previousExemptInvoices;
  private Informe previousExemptElectronicInvoices;
  private Informe previousDebitNotes;
  private Informe previousElectronicDebitNotes;
  private Informe previousCreditNotes;
  private Informe previousElectronicCreditNotes;
  /**
   * Receipt totals per period. Column 2 and column 3 feed the receipt VAT table, and rows 0 and 1
   * feed the two tax summary tables.
   */
  private Informe receiptSummary;
  int currentPage = 0;
  /**
   * Page to print when a single page was requested, or -1 to let the print job walk all pages.
   * printPage() sets it only for the duration of the print call.
   */
  private int pageOverride = -1;
  /**
   * Running number of detail rows added by addDocumentSection(), reset at the start of
   * buildDocuments().
   */
  private int documentCount = 0;
  /**
   * Kept so buildReport() can take the earlier-months heading back out of the section list when no
   * earlier-month document exists.
   */
  private SeccionDocTextoRico previousMonthsSection;

  /**
   * Opens a non-modal dialog with a scrollable full-size page panel. Both paging fields are reset
   * first, so a preview after a single-page print starts on page 0 and uses normal paging.
   */
  public void showPreview(boolean select) {
    pageOverride = -1;
    currentPage = 0;
    // In the evaluation version the preview is refused with a message and no dialog is created.
    if (UtilI.versionEvaluacion) {
      UtilI.showMessage( (Window) dialogParent,
        "La versión de evaluación no imprime este documento.");
      return;
    }
    JDialog d = new JDialog(dialogParent, "Preview impresión.", false);
    JScrollPane jsp = new JScrollPane();
    d.add(jsp);
    // The dialog is the page size plus 31 pixels, capped at 798 by 540. For a 595 by 842 page this
    // gives min(626, 798) = 626 wide and min(873, 540) = 540 high, so the scroll pane handles the
    // rest.
    d.setSize(Math.min(settings.width + 31, 798), Math.min(settings.height + 31, 540));
    PagePanel5 pp = new PagePanel5(this, d, false, select);
    pp.setPreferredSize(new Dimension(settings.width, settings.height));
    jsp.setViewportView(pp);
    jsp.getVerticalScrollBar().setUnitIncrement(20);
    UtilI.showWindow( (Window) d);
    d.repaint();
  }

  /**
   * Number of paginated pages. It is 0 until buildReport() has run once, because pages starts as
   * an empty Vector.
   */
  public int pageCount() {
    return pages.size();
  }

  /**
   * The steps run in a required order: the context must be set before buildReport() creates a
   * GraficoTexto from it, and settings must be loaded before any section reads widths, margins or
   * font names.
   */
  public void load(AccountingPeriod period, Impresora context) throws Exception{
    currentPage = 0;
    this.period = period;
    initContext(context);
    loadSettings();
    buildReport();
  }

  /**
   * Collects all sections and splits off the first two, the title and the column header table.
   * These go into a vertical group passed to ManejadorSeccionesDoc separately from the body list.
   * The body area runs from settings.topMargin down to the page height minus footerHeight.
   */
  public void buildReport() throws Exception{
    Vector content = new Vector();
    buildDocuments(content);
    SeccionDocAgrupV layout = new SeccionDocAgrupV();
    // buildDocuments() always adds the title first and the header table second, so these casts
    // rely on that order.
    layout.agregarSeccion( (reutil.SeccionDocImp) content.get(0)); // Title
    layout.agregarSeccion( (reutil.SeccionDocImp) content.get(1)); // Column tables
    // Index 1 is removed before index 0. Removing 0 first would shift the header table to index 0,
    // and the second removal would then drop the first document section instead.
    content.removeElementAt(1);
    content.removeElementAt(0);
    // The earlier-months heading is always built, so it is removed here by reference when all
    // eight earlier-month reports are empty.
    if (!hasPreviousMonth()) {
      content.remove(previousMonthsSection);
    }
    // GraficoTexto is built from the context prepared by initContext(). The last argument is the
    // lowest y the body may reach, which leaves footerHeight free at the bottom.
    report = new ManejadorSeccionesDoc(new GraficoTexto(context), content, layout, null,
      settings.topMargin, settings.height - footerHeight);
    // Page numbers are always shown, at the position taken from the page settings.
    report.setNPaginaSiempre(true);
    report.setPosNPagina(settings.pageNumberX, settings.pageNumberY);
    // pageCount() depends on this Vector, so every page bound check reflects the latest build.
    pages = report.getNItemsPorPagina();
    // Only the embedded preview created by the constructor is repainted. A dialog preview from
    // showPreview() is not tracked here.
    if (previewPanel != null) {
      previewPanel.repaint();
    }
  }

  /**
   * Reads page settings from the catalog service and prepares them. On failure the error is shown
   * and settings keeps whatever value it had before.
   */
  private void loadSettings() {
    try {
      settings = AppContext.CatalogService.getPageSettings(AppContext.Session);
      settings.prepare();
    }
    catch (Exception ex) {
      UtilI.showError(dialogParent, ex);
    }
  }

  /**
   * Works on the object returned by context.clon() and switches its cod to the codLibros value.
   * The field therefore differs from the argument the caller passed in.
   */
  public void initContext(Impresora context) throws Exception{
    this.context = context.clon();
    this.context.cod = this.context.codLibros;
  }

  /**
   * Loads page settings and, when a host panel is given, inserts a scaled page preview into it. If
   * the settings cannot be loaded the constructor returns right after showing the error, leaving
   * the preview fields unset.
   */
  public SalesBookPrinter(JDialog parent, JPanel previewPanel) {
    dialogParent = parent;

    try {
      settings = AppContext.CatalogService.
        getPageSettings(AppContext.Session);
      settings.prepare();
    }
    catch (Exception ex) {
      UtilI.showError(parent, ex);
      return;
    }
    if (UtilI.versionEvaluacion) {
      UtilI.showMessage( (Window) parent, "La versión de evaluación no imprime este documento.");
    }
    // Without a host panel no embedded preview is made, and buildReport() skips its repaint.
    if (previewPanel == null) return;
    // The parameter previewPanel is the host container, while this.previewPanel is the PagePanel5
    // placed at index 0 inside it.
    this.previewPanel = new PagePanel5(this, parent, true, false);
    previewPanel.add(this.previewPanel, 0);
    // The dialog is packed first so the new panel has a laid-out size to read below.
    parent.pack();
    int w = this.previewPanel.getSize().width;
    int h = this.previewPanel.getSize().height;
    int pw = settings.width;
    int ph = settings.height;
    // Keep the page aspect ratio inside the available panel size
    if ( (h * pw) > (ph * w)) {
      // Panel height is relatively larger than the page, so width limits the preview. For example
      // a 400 by 600 panel and a 600 by 800 page give 600*600 = 360000 > 800*400 = 320000, so
      // width = 399 and height = 800*399/600 = 532.
      previewWidth = w - 1;
      previewHeight = ( (ph * previewWidth) / pw);
    }
    else {
      // Height limits the preview here. A 600 by 400 panel with the same page gives width =
      // 600*399/800 = 299 with integer division, and height = 399.
      previewHeight = h - 1;
      previewWidth = ( (pw * previewHeight) / ph);
    }
    this.previewPanel.setPreferredSize(new Dimension(previewWidth,
      previewHeight));
    previewPanel.setLayout(new FlowLayout());
    this.previewPanel.repaint();
  }

  /**
   * Prints every page, because printPage() treats -1 as the whole book.
   */
  public boolean printBook(String printerName) {
    return printPage(printerName, -1);
  }

  /**
   * Prints one zero-based page, or all pages when pageNum is -1. It returns false on refusal, an
   * out-of-range page, a failed print job or a failed driver output.
   */
  public boolean printPage(String printerName, int pageNum) {
    if (UtilI.versionEvaluacion) {
      UtilI.showMessage( (Window) dialogParent, "La versión de evaluación no imprime este documento.");
      return false;
    }
    // With 3 pages, pageNum 2 passes (3 > 3 is false) and pageNum 3 is rejected (4 > 3).
    if ( (pageNum != -1) && ( (pageNum + 1) > pageCount())) {
      UtilI.showMessage( (Window) dialogParent, "No hay tantas páginas.");
      return false;
    }
    // Set before the print job starts so that print() redirects the job's first page to the
    // requested one. -1 keeps normal page indexing.
    pageOverride = pageNum;
    try {
      // Printer definitions from the data access layer, passed to Imprimidor along with the
      // context and a paper of the page settings' size.
      Vector scripts = AppContext.DataAccess.getPrinters(AppContext.Session);
      // A named printer is used as given with the final flag true. Otherwise the default printer
      // from DocumentTypes is used, and the final flag is whether the options contain
      // PRINT_DIALOG_OPTION.
      if (printerName != null) {
        if(! Imprimidor.imprimeGT("Libro de Ventas", this, scripts, context, new Papel(settings.width, settings.height), printerName, true))
          return false;
      }
      else {
        if(! Imprimidor.imprimeGT("Libro de Ventas", this, scripts, context,
          new Papel(settings.width, settings.height), DocumentTypes.defaultPrinter.name,
          DocumentTypes.options.contains(DocumentTypes.PRINT_DIALOG_OPTION))) return false;
      }
    }
    catch (Exception ex1) {
      UtilI.showError(dialogParent, ex1);
      return false;
    }
    // Restored so that later previews and print() calls see normal page indexing again.
    pageOverride = -1;
    // In driver mode 0 the pages are also rendered through a GraficoTexto with no Graphics2D and
    // then sent by pw.go(). cod is set back to codLibros first.
    if (context.modoDriver == 0) {
      context.cod = context.codLibros;
      GraficoTexto pw = new GraficoTexto(context);
      // Same page selection as the print job: one page for an explicit number, otherwise every
      // page in order into the same GraficoTexto.
      if (pageNum != -1) {
        paintPage( (Graphics2D) null, pw, pageNum);
      }
      else {
        for (int i = 0; i < pageCount(); i++) {
          paintPage( (Graphics2D) null, pw, i);
        }
      }
      try {
        // Output is sent once, after all selected pages have been drawn into pw.
        pw.go(context, settings.height);
      }
      catch (Exception ex) {
        UtilI.showError(dialogParent, ex);
        return false;
      }
    }
    return true;
  }

  /**
   * Printable callback. It sets the paper to the full page size with no unprintable border, shifts
   * the drawing by the context adjustments and draws the requested page.
   */
  @Override
  public int print(Graphics g, PageFormat pf, int param) throws PrinterException {
    // With a page override only job page 0 exists, and it draws pageOverride. Any later job page
    // ends the job.
    if (pageOverride != -1){
      if (param > 0) return Printable.NO_SUCH_PAGE;
      param = pageOverride;
    }

    // Zero-based index check: index 2 of 2 pages gives 3 > 2 and ends the job.
    if ( (param + 1) > pageCount()) {
      return Printable.NO_SUCH_PAGE;
    }
    Graphics2D g2 = (Graphics2D) g;
    int w = settings.width;
    int h = settings.height;
    // The imageable area is the whole sheet, so drawing coordinates start at the paper corner.
    Paper paper = new Paper();
    paper.setSize(w * 1.0, h * 1.0);
    paper.setImageableArea(0, 0, w * 1.0, h * 1.0);
    pf.setPaper(paper);
    // The adjustment is scaled by 720/254, which equals 72/25.4 points per millimetre, with
    // integer division. An ajusteX of 5 shifts by 3600/254 = 14 units.
    g2.translate( (context.ajusteX * 720) / 254, (context.ajusteY * 720) / 254);
    // Clipping to the page keeps the shifted drawing from running past the page size.
    g2.setClip(0, 0, w, h);
    paintPage(g2, new GraficoTexto(context), param);
    return Printable.PAGE_EXISTS;
  }

  /**
   * Fills paragraphs with, in this order: the title, the column header table, then for each
   * non-empty report a detail table and its totals table. It adds the current-month reports first,
   * then the earlier-months heading and the earlier-month reports, then the totals, VAT and tax
   * summaries. It also stores every fetched report in the fields used later by the summaries and
   * the XML export.
   */
  private void buildDocuments(Vector paragraphs) throws Exception{
    // Fetched first because addVatSummary() and addTaxSummary() read it at the end of this method.
    receiptSummary = AppContext.DataAccess.getReceiptSummary(AppContext.Session, period.id);
    SeccionDocTextoRico title = new SeccionDocTextoRico(margin,
      settings.width - margin);
    Vector content = new Vector();
    TextoRico line = new TextoRico();
    line.align = Util.CENTRO;
    line.tipoLetra = settings.fontName;
    line.porteLetra = 14;
    line.negrita = Font.BOLD;
    // Three centred title lines. Each line after the first is a clon() of the previous one with
    // only size, weight or text changed, so font name and alignment carry over.
    line.texto = "LIBRO DE VENTAS//";
    content.add(line);
    line = line.clon();
    line.porteLetra = 11;
    line.negrita = Font.PLAIN;
    line.texto = "SUC: 01 CASA MATRIZ//";
    content.add(line);
    line = line.clon();
    line.texto = "CORRESPONDIENTE AL MES DE " + UtilFechas.meses[period.month] + " de " +
      period.year;
    content.add(line);
    title.setTextos(content);
    paragraphs.add(title);
    // Eight current-month reports, each fetched with the flag true for the same period id.
    invoices = AppContext.ReportService.getInvoices(AppContext.Session, period.id, true);
    electronicInvoices =
      AppContext.ReportService.getElectronicInvoices(AppContext.Session, period.id, true);
    exemptInvoices = AppContext.ReportService.getExemptInvoices(AppContext.Session, period.id, true);
    exemptElectronicInvoices = AppContext.ReportService.getElectronicExemptInvoices(AppContext.Session,
      period.id, true);
    creditNotes =
      AppContext.ReportService.getCreditNotes(AppContext.Session, period.id, true);
    electronicCreditNotes = AppContext.ReportService.getElectronicCreditNotes(AppContext.Session,
      period.id, true);
    debitNotes =
      AppContext.ReportService.getDebitNotes(AppContext.Session, period.id, true);
    electronicDebitNotes = AppContext.ReportService.getElectronicDebitNotes(AppContext.Session,
      period.id, true);
    // The same eight kinds fetched with the flag false. These are the earlier-months documents.
    previousInvoices =
      AppContext.ReportService.getInvoices(AppContext.Session, period.id, false);
    previousElectronicInvoices =
      AppContext.ReportService.getElectronicInvoices(AppContext.Session, period.id, false);
    previousExemptInvoices =
      AppContext.ReportService.getExemptInvoices(AppContext.Session, period.id, false);
    previousExemptElectronicInvoices =
      AppContext.ReportService.getElectronicExemptInvoices(AppContext.Session, period.id, false);
    previousCreditNotes = AppContext.ReportService.getCreditNotes(AppContext.Session,
      period.id, false);
    previousElectronicCreditNotes = AppContext.ReportService.getElectronicCreditNotes(AppContext.
      Session, period.id, false);
    previousDebitNotes =
      AppContext.ReportService.getDebitNotes(AppContext.Session, period.id, false);
    previousElectronicDebitNotes = AppContext.ReportService.getElectronicDebitNotes(AppContext.
      Session, period.id, false);

    // The extra tax column, index 8 ("+ Imp"), is kept only if any of the sixteen reports has a
    // non-zero value in it. The header, every detail table and every totals table all follow this
    // one flag.
    boolean hasTax = (invoices.tieneAlgoNoCeroEnColumna(8) || electronicInvoices.tieneAlgoNoCeroEnColumna(8) ||
                      exemptInvoices.tieneAlgoNoCeroEnColumna(8) || exemptElectronicInvoices.tieneAlgoNoCeroEnColumna(8) ||
                      creditNotes.tieneAlgoNoCeroEnColumna(8) || electronicCreditNotes.tieneAlgoNoCeroEnColumna(8) ||
                      debitNotes.tieneAlgoNoCeroEnColumna(8) || electronicDebitNotes.tieneAlgoNoCeroEnColumna(8) ||
                      previousInvoices.tieneAlgoNoCeroEnColumna(8) || previousElectronicInvoices.tieneAlgoNoCeroEnColumna(8) ||
                      previousExemptInvoices.tieneAlgoNoCeroEnColumna(8) || previousExemptElectronicInvoices.tieneAlgoNoCeroEnColumna(8) ||
                      previousCreditNotes.tieneAlgoNoCeroEnColumna(8) || previousElectronicCreditNotes.tieneAlgoNoCeroEnColumna(8) ||
                      previousDebitNotes.tieneAlgoNoCeroEnColumna(8) || previousElectronicDebitNotes.tieneAlgoNoCeroEnColumna(8)
                      );

    // Column header table. It uses the same ten widths as the detail tables so the headings line
    // up above their columns.
    SeccionDocTabla cell2 = new SeccionDocTabla(
      margin, settings.width - margin);
    cell2.setFonts(new Font(settings.fontName, Font.BOLD, 8),
            new Font(settings.fontName, Font.PLAIN, 8)
            );
    Informe rd = new Informe();
    rd.inicializarColumnas(10);
    // Column 3 ("Cliente") starts at width 1 and is then passed to expandirAnchosCol with the
    // usable width finX - iniX. The other widths stay as given.
    rd.setAnchosCol(new int[] {15, 15, 17, 1, 18, 17, 18, 17, 17, 18});
    rd.setAlignsCol(new int[] {Util.CENTRO, Util.CENTRO, Util.CENTRO,
                 Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO
    });
    rd.agregarComoFila(new Object[] {
      "Número",
      "Correl",
      "Fecha", "Cliente", "RUT", "Exento", "Neto", "IVA", "+ Imp", "Total"
    });
    // Removed by index here and by the name "+ Imp" in addDocumentSection(). Both refer to the
    // same column, since "+ Imp" is at index 8 in the heading row.
    if (!hasTax) {
      rd.eliminarColumna(8, true);
    }
    rd.expandirAnchosCol(3, cell2.finX - cell2.iniX);
    TablaDoc tb = new TablaDoc(rd);
    tb.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
    tb.calcPosis(cell2.iniX);
    tb.incY = 11;
    tb.setFuenteDetalles(new Font(settings.fontName, Font.BOLD, 10));
    cell2.setTabla(tb);
    paragraphs.add(cell2);
    // Reset here so a rebuild through buildReport() does not add to the previous count.
    documentCount = 0;
    // Each kind appears only when its report has rows, and always in this order: invoice,
    // electronic invoice, exempt, exempt electronic, credit note, electronic credit note, debit
    // note, electronic debit note.
    if (invoices.size() > 0) {
      addDocumentSection(invoices, DocumentTypes.INVOICE, "FACTURA", hasTax,
                         paragraphs);
    }
    if (electronicInvoices.size() > 0) {
      addDocumentSection(electronicInvoices, DocumentTypes.ELECTRONIC_INVOICE,
                         "FACTURA ELECTRÓNICA", hasTax, paragraphs);
    }
    if (exemptInvoices.size() > 0) {
      addDocumentSection(exemptInvoices, DocumentTypes.EXEMPT_INVOICE, "FACTURA EXENTA",
                         hasTax, paragraphs);
    }
    if (exemptElectronicInvoices.size() > 0) {
      addDocumentSection(exemptElectronicInvoices, DocumentTypes.EXEMPT_ELECTRONIC_INVOICE,
                         "FACTURA EXENTA ELECTRÓNICA", hasTax, paragraphs);
    }
    if (creditNotes.size() > 0) {
      addDocumentSection(creditNotes, DocumentTypes.CREDIT_NOTE, "NOTA DE CRÉDITO",
                         hasTax, paragraphs);
    }
    if (electronicCreditNotes.size() > 0) {
      addDocumentSection(electronicCreditNotes, DocumentTypes.ELECTRONIC_CREDIT_NOTE,
                         "NOTA DE CRÉDITO ELECTRÓNICA", hasTax, paragraphs);
    }
    if (debitNotes.size() > 0) {
      addDocumentSection(debitNotes, DocumentTypes.DEBIT_NOTE, "NOTA DE DÉBITO",
                         hasTax, paragraphs);
    }
    if (electronicDebitNotes.size() > 0) {
      addDocumentSection(electronicDebitNotes, DocumentTypes.ELECTRONIC_DEBIT_NOTE,
                         "NOTA DE DÉBITO ELECTRÓNICA", hasTax, paragraphs);
    }
    // This heading is added even when no earlier-month document exists. buildReport() removes it
    // afterwards using the reference stored below.
    SeccionDocTextoRico previousMonths = new SeccionDocTextoRico(
      margin, settings.width - margin);
    content = new Vector();
    line = new TextoRico();
    line.subrayado = 1;
    line.texto = "Documentos de Meses Anteriores";
    line.tipoLetra = "Tahoma";
    line.porteLetra = 8;
    content.add(line);
    previousMonths.setTextos(content);
    paragraphs.add(previousMonths);
    previousMonthsSection = previousMonths;
    if (previousInvoices.size() > 0) {
      addDocumentSection(previousInvoices, DocumentTypes.INVOICE, "FACTURA", hasTax,
                         paragraphs);
    }
    if (previousElectronicInvoices.size() > 0) {
      addDocumentSection(previousElectronicInvoices, DocumentTypes.ELECTRONIC_INVOICE,
                         "FACTURA ELECTRÓNICA", hasTax, paragraphs);
    }
    if (previousExemptInvoices.size() > 0) {
      addDocumentSection(previousExemptInvoices, DocumentTypes.EXEMPT_INVOICE,
                         "FACTURA EXENTA", hasTax, paragraphs);
    }
    if (previousExemptElectronicInvoices.size() > 0) {
      addDocumentSection(previousExemptElectronicInvoices, DocumentTypes.EXEMPT_ELECTRONIC_INVOICE,
                         "FACTURA EXENTA ELECTRÓNICA", hasTax, paragraphs);
    }
    if (previousCreditNotes.size() > 0) {
      addDocumentSection(previousCreditNotes, DocumentTypes.CREDIT_NOTE,
                         "NOTA DE CRÉDITO", hasTax, paragraphs);
    }
    if (previousElectronicCreditNotes.size() > 0) {
      addDocumentSection(previousElectronicCreditNotes, DocumentTypes.ELECTRONIC_CREDIT_NOTE,
                         "NOTA DE CRÉDITO ELECTRÓNICA", hasTax, paragraphs);
    }
    if (previousDebitNotes.size() > 0) {
      addDocumentSection(previousDebitNotes, DocumentTypes.DEBIT_NOTE,
                         "NOTA DE DÉBITO", hasTax, paragraphs);
    }
    if (previousElectronicDebitNotes.size() > 0) {
      addDocumentSection(previousElectronicDebitNotes, DocumentTypes.ELECTRONIC_DEBIT_NOTE,
                         "NOTA DE DÉBITO ELECTRÓNICA", hasTax, paragraphs);
    }
    // The three summary blocks always come last and in this order. Each one reads the report
    // fields set above.
    addSummaryTable(paragraphs);
    addVatSummary(paragraphs);
    addTaxSummary(paragraphs);
  }

  /**
   * Formats one report as a titled detail table and appends it, followed by its totals table. The
   * report's own column settings are changed in place, so addDocumentTotals() must run after them.
   */
  private void addDocumentSection(Informe rd, int documentType, String title,
                                  boolean hasTax, Vector paragraphs) {
    SeccionDocTabla cell2 = new SeccionDocTabla(
      margin, settings.width - margin);
    cell2.setFonts(new Font(settings.fontName, Font.BOLD, 8),
            new Font(settings.fontName, Font.PLAIN, 7)
            );
    // Only the client column, index 3, is set to wrap over several lines.
    rd.setMultiLinea(3, true);
    rd.setAnchosCol(new int[] {15, 15, 17, 1, 18, 17, 18, 17, 17, 18});
    rd.setAlignsCol(new int[] {Util.DERECHA, Util.DERECHA, Util.IZQUIERDA,
                 Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA
    });
    // Removing "+ Imp" shifts "Total" from index 9 to index 8 in this report. addDocumentTotals()
    // relies on that shift.
    if (!hasTax) {
      rd.eliminarColumna("+ Imp", true);
    }
    rd.expandirAnchosCol(3, cell2.finX - cell2.iniX);
    TablaDoc tb = new TablaDoc(rd);
    tb.setTitulo(title);
    tb.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
    tb.calcPosis(cell2.iniX);
    tb.incY = 11;
    // A table with no rows gets no row step. The callers in this class only pass reports with
    // rows.
    if (rd.size() == 0) {
      tb.incY = 0;
    }
    tb.setFuenteDetalles(new Font(settings.fontName, Font.PLAIN, 8));
	// With tableStyle 1 the client column is cut to one line instead of wrapping.
	if (settings.tableStyle == 1) {
		tb.setAbreviarMultilinea(3);
	}
    cell2.setTabla(tb);
    paragraphs.add(cell2);
    // Totals must follow the table in the list so that they are paginated directly below it.
    addDocumentTotals(rd, documentType, hasTax, paragraphs);
    // Counted after the table is built, so documentCount grows by the number of detail rows in
    // each section.
    documentCount += rd.size();
  }

  /**
   * Builds a one-row totals table for a report. The first cell is the label built from the
   * document type name, and the remaining cells hold the column sums. The number columns reuse the
   * report's column settings with their titles blanked.
   */
  private void addDocumentTotals(Informe rd, int documentType, boolean hasTax,
                                 Vector paragraphs) {
    SeccionDocTabla cell2 = new SeccionDocTabla(margin,
      settings.width - margin);
    cell2.setFonts(new Font(settings.fontName, Font.BOLD, 8),
            new Font(settings.fontName, Font.PLAIN, 7)
            );
    // Exempt, net and tax are summed by position (5, 6, 7). The extra tax and total are summed by
    // name, because their positions change when "+ Imp" was removed.
    long exemptSum = rd.getTotalColumna(5);
    long netSum = rd.getTotalColumna(6);
    long taxSum = rd.getTotalColumna(7);
    long additionalTaxSum = rd.getTotalColumna("+ Imp");
    long totalSum = rd.getTotalColumna("Total");
    Informe sums = new Informe();
    sums.inicializarColumnas(6);
    sums.agregarComoFila(new Object[] {
           "TOTAL   " + DocumentTypes.getName(documentType).toUpperCase(),
           new Long(exemptSum), new Long(netSum),
           new Long(taxSum), new Long(additionalTaxSum),
           new Long(totalSum)
    });
    // Columns 1 to 3 take cloned settings from report columns 5 to 7. Blanking the cloned titles
    // keeps the report's own headings unchanged.
    sums.setPC(1, rd.getPC(5).clon());
    sums.setPC(2, rd.getPC(6).clon());
    sums.setPC(3, rd.getPC(7).clon());
    sums.getPC(1).titulo = "";
    sums.getPC(2).titulo = "";
    sums.getPC(3).titulo = "";
    // With the tax column present, report columns 8 ("+ Imp") and 9 ("Total") map to totals
    // columns 4 and 5.
    if (hasTax) {
      sums.setPC(4, rd.getPC(8).clon());
      sums.setPC(5, rd.getPC(9).clon());
      sums.getPC(4).titulo = "";
      sums.getPC(5).titulo = "";
      sums.setAnchosCol(new int[] {1, 18, 18, 18, 17, 18});
    }
    else {
      // Without tax, column 4 is dropped first, so the total moves to index 4. Report index 8 is
      // now "Total" because addDocumentSection() already removed "+ Imp", which is why getPC(8) is
      // copied here.
      sums.eliminarColumna(4, true);
      sums.setPC(4, rd.getPC(8).clon());
      sums.getPC(4).titulo = "";
      sums.setAnchosCol(new int[] {1, 18, 18, 18, 18});
    }
    // The label column, width 1, is passed to expandirAnchosCol with the usable width, mirroring
    // the detail table layout.
    sums.expandirAnchosCol(0, cell2.finX - cell2.iniX);
    TablaDoc tb = new TablaDoc(sums);
    tb.calcPosis(cell2.iniX);
    tb.incY = 12;
    cell2.setTabla(tb);
    paragraphs.add(cell2);
  }

  /**
   * Adds one table with a row per document kind that has any rows in either month. It then adds a
   * blank row and a TOTALES row. Exempt electronic invoices get no row of their own here.
   */
  private void addSummaryTable(Vector paragraphs) {
    Informe summary = new Informe();
    summary.setTitulosColumnas(new String[] {
      " ", " ", " ", " ", " ", " "});
    // Columns 1 to 5 are formatted as figures and typed COL_CANT. The six titles are single
    // spaces, so the heading row shows no text.
    summary.formatearCifras(new int[] {1, 2, 3, 4, 5});
    summary.setTipoCols(Informe.COL_CANT, new int[] {1, 2, 3, 4, 5});
    summary.setAnchosCol(new int[] {1, 16, 17, 17, 17, 17});
    summary.setAlignsCol(new int[] {Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
    // Each row adds current and earlier months. For example, 100000 net this month and 20000 from
    // earlier months gives 120000 in the net column.
    if ( (invoices.size() + previousInvoices.size()) > 0) {
      summary.agregarComoFila(new Object[] {"FACTURA",
                new Long(invoices.getTotalColumna(5) + previousInvoices.getTotalColumna(5)),
                new Long(invoices.getTotalColumna(6) + previousInvoices.getTotalColumna(6)),
                new Long(invoices.getTotalColumna(7) + previousInvoices.getTotalColumna(7)),
                new Long(invoices.getTotalColumna("+ Imp") + previousInvoices.getTotalColumna("+ Imp")),
                new Long(invoices.getTotalColumna("Total") + previousInvoices.getTotalColumna("Total"))
      });
    }
    if ( (exemptInvoices.size() + previousExemptInvoices.size()) > 0) {
      summary.agregarComoFila(new Object[] {"FACTURA EXENTA",
                new Long(exemptInvoices.getTotalColumna(5) +
                         previousExemptInvoices.getTotalColumna(5)),
                new Long(exemptInvoices.getTotalColumna(6) +
                         previousExemptInvoices.getTotalColumna(6)),
                new Long(exemptInvoices.getTotalColumna(7) +
                         previousExemptInvoices.getTotalColumna(7)),
                new Long(exemptInvoices.getTotalColumna("+ Imp") +
                         previousExemptInvoices.getTotalColumna("+ Imp")),
                new Long(exemptInvoices.getTotalColumna("Total") +
                         previousExemptInvoices.getTotalColumna("Total"))
      });
    }
    if ( (electronicInvoices.size() + previousElectronicInvoices.size()) > 0) {
      summary.agregarComoFila(new Object[] {
                "FACTURA ELECTRÓNICA",
                new Long(electronicInvoices.getTotalColumna(5) +
                         previousElectronicInvoices.getTotalColumna(5)),
                new Long(electronicInvoices.getTotalColumna(6) +
                         previousElectronicInvoices.getTotalColumna(6)),
                new Long(electronicInvoices.getTotalColumna(7) +
                         previousElectronicInvoices.getTotalColumna(7)),
                new Long(electronicInvoices.getTotalColumna("+ Imp") +
                         previousElectronicInvoices.getTotalColumna("+ Imp")),
                new Long(electronicInvoices.getTotalColumna("Total") +
                         previousElectronicInvoices.getTotalColumna("Total"))
      });
    }
    if ( (debitNotes.size() + previousDebitNotes.size()) > 0) {
      summary.agregarComoFila(new Object[] {"NOTA DE DÉBITO",
                new Long(debitNotes.getTotalColumna(5) + previousDebitNotes.getTotalColumna(5)),
                new Long(debitNotes.getTotalColumna(6) + previousDebitNotes.getTotalColumna(6)),
                new Long(debitNotes.getTotalColumna(7) + previousDebitNotes.getTotalColumna(7)),
                new Long(debitNotes.getTotalColumna("+ Imp") + previousDebitNotes.getTotalColumna("+ Imp")),
                new Long(debitNotes.getTotalColumna("Total") + previousDebitNotes.getTotalColumna("Total"))
      });
    }
    if ( (electronicDebitNotes.size() + previousElectronicDebitNotes.size()) > 0) {
      summary.agregarComoFila(new Object[] {"NOTA DE DÉBITO ELECTRÓNICA",
                new Long(electronicDebitNotes.getTotalColumna(5) +
                         previousElectronicDebitNotes.getTotalColumna(5)),
                new Long(electronicDebitNotes.getTotalColumna(6) +
                         previousElectronicDebitNotes.getTotalColumna(6)),
                new Long(electronicDebitNotes.getTotalColumna(7) +
                         previousElectronicDebitNotes.getTotalColumna(7)),
                new Long(electronicDebitNotes.getTotalColumna("+ Imp") +
                         previousElectronicDebitNotes.getTotalColumna("+ Imp")),
                new Long(electronicDebitNotes.getTotalColumna("Total") +
                         previousElectronicDebitNotes.getTotalColumna("Total"))
      });
    }
    if ( (creditNotes.size() + previousCreditNotes.size()) > 0) {
      summary.agregarComoFila(new Object[] {"NOTA DE CRÉDITO",
                new Long(creditNotes.getTotalColumna(5) + previousCreditNotes.getTotalColumna(5)),
                new Long(creditNotes.getTotalColumna(6) + previousCreditNotes.getTotalColumna(6)),
                new Long(creditNotes.getTotalColumna(7) + previousCreditNotes.getTotalColumna(7)),
                new Long(creditNotes.getTotalColumna("+ Imp") +
                         previousCreditNotes.getTotalColumna("+ Imp")),
                new Long(creditNotes.getTotalColumna("Total") +
                         previousCreditNotes.getTotalColumna("Total"))
      });
    }
    if ( (electronicCreditNotes.size() + previousElectronicCreditNotes.size()) > 0) {
      summary.agregarComoFila(new Object[] {"NOTA DE CRÉDITO ELECTRÓNICA",
                new Long(electronicCreditNotes.getTotalColumna(5) +
                         previousElectronicCreditNotes.getTotalColumna(5)),
                new Long(electronicCreditNotes.getTotalColumna(6) +
                         previousElectronicCreditNotes.getTotalColumna(6)),
                new Long(electronicCreditNotes.getTotalColumna(7) +
                         previousElectronicCreditNotes.getTotalColumna(7)),
                new Long(electronicCreditNotes.getTotalColumna("+ Imp") +
                         previousElectronicCreditNotes.getTotalColumna("+ Imp")),
                new Long(electronicCreditNotes.getTotalColumna("Total") +
                         previousElectronicCreditNotes.getTotalColumna("Total"))
      });
    }
    // Column sums are taken before the blank and TOTALES rows are added, so the totals row does
    // not count itself.
    long exemptSum = summary.getTotalColumna(1);
    long netSum = summary.getTotalColumna(2);
    long taxSum = summary.getTotalColumna(3);
    long additionalTaxSum = summary.getTotalColumna(4);
    long totalSum = summary.getTotalColumna(5);
    // Blank row used as a spacer between the detail rows and the totals.
    summary.agregarComoFila(new Object[] {"", "", "", "", "", ""});
    summary.agregarComoFila(new Object[] {"TOTALES", new Long(exemptSum),
              new Long(netSum), new Long(taxSum),
              new Long(additionalTaxSum), new Long(totalSum)
    });
    // The extra tax column is dropped only when its grand total is zero. This is checked after all
    // rows exist, independently of the hasTax flag used for the detail tables.
    if (additionalTaxSum == 0) {
      summary.eliminarColumna(4, true);
    }
    // Here the label column, index 0, is passed to expandirAnchosCol with the full width between
    // margins, computed directly from the settings.
    summary.expandirAnchosCol(0, settings.width - 2 * margin);
    SeccionDocTabla mainCell = new SeccionDocTabla(margin,
      settings.width - margin);
    mainCell.setFonts(new Font(settings.fontName, Font.BOLD, 8),
               new Font(settings.fontName, Font.PLAIN, 7)
               );
    TablaDoc tb = new TablaDoc(summary);
    tb.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
    tb.calcPosis(mainCell.iniX);
    tb.incY = 11;
    mainCell.setTabla(tb);
    paragraphs.add(mainCell);
  }

  /**
   * Appends the VAT summary for invoices and notes, and then a receipt block when receipts have a
   * taxable base. The parameter named content is the section list, and the local paragraphs holds
   * the text lines.
   */
  private void addVatSummary(Vector content) throws Exception{
    SeccionDocTextoRico inSaleBook = new SeccionDocTextoRico(
      margin, settings.width - margin);
    Vector paragraphs = new Vector();
    TextoRico line = new TextoRico();
    line.align = Util.CENTRO;
    line.tipoLetra = settings.fontName;
    line.porteLetra = 11;
    line.negrita = Font.BOLD;
    // Main heading, centred. The second line is cloned from it and switched to left alignment at a
    // smaller size.
    line.texto = "Resumen Libro de Ventas con Facturas////";
    paragraphs.add(line);
    line = line.clon();
    line.align = Util.IZQUIERDA;
    line.porteLetra = 9;
    line.negrita = Font.BOLD;
    line.texto = "Ventas con Facturas de Ventas";
    paragraphs.add(line);
    inSaleBook.setTextos(paragraphs);
    content.add(inSaleBook);
    // Two-dimensional tables.
    Informe summary = new Informe();
    // Four columns: label, taxable base, rate text and tax.
    summary.setTitulosColumnas(new String[] {
      "Débitos Fiscales de IVA", "Base Imponible", "Tasa", "Impuesto"});
    summary.formatearCifras(new int[] {1, 2, 3});
    // Only columns 1 and 3 are typed COL_CANT. Column 2 holds the rate as the text "19,0".
    summary.setTipoCols(Informe.COL_CANT, new int[] {1, 3});
    summary.setAnchosCol(new int[] {1, 32, 14, 20});
    summary.expandirAnchosCol(0, settings.width - 2 * margin);
    summary.setAlignsCol(new int[] {Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
    long baseTax, tax;
    // Each row combines current and earlier months for one document kind and writes the fixed rate
    // text "19,0". Exempt invoices get no row here.
    if ( (invoices.size() + previousInvoices.size()) > 0) {
      baseTax = invoices.getTotalColumna(6) + previousInvoices.getTotalColumna(6);
      tax =
        invoices.getTotalColumna(7) + previousInvoices.getTotalColumna(7);
      summary.agregarComoFila(new Object[] {"IVA Factura Afecta a IVA",
                new Long(baseTax), "19,0", new Long(tax)
      });
    }
    if ( (electronicInvoices.size() + previousElectronicInvoices.size()) > 0) {
      baseTax = electronicInvoices.getTotalColumna(6) + previousElectronicInvoices.getTotalColumna(6);
      tax = electronicInvoices.getTotalColumna(7) + previousElectronicInvoices.getTotalColumna(7);
      summary.agregarComoFila(new Object[] {"IVA Factura Electrónica Afecta a IVA",
                new Long(baseTax), "19,0", new Long(tax)
      });
    }
    if ( (debitNotes.size() + previousDebitNotes.size()) > 0) {
      baseTax = debitNotes.getTotalColumna(6) + previousDebitNotes.getTotalColumna(6);
      tax =
        debitNotes.getTotalColumna(7) + previousDebitNotes.getTotalColumna(7);
      summary.agregarComoFila(new Object[] {"IVA Nota de Débito",
                new Long(baseTax), "19,0", new Long(tax)
      });
    }
    if ( (electronicDebitNotes.size() + previousElectronicDebitNotes.size()) > 0) {
      baseTax = electronicDebitNotes.getTotalColumna(6) +
        previousElectronicDebitNotes.getTotalColumna(6);
      tax =
        electronicDebitNotes.getTotalColumna(7) + previousElectronicDebitNotes.getTotalColumna(7);
      summary.agregarComoFila(new Object[] {"IVA Nota de Débito Electrónica",
                new Long(baseTax), "19,0", new Long(tax)
      });
    }
    if ( (creditNotes.size() + previousCreditNotes.size()) > 0) {
      baseTax =
        creditNotes.getTotalColumna(6) + previousCreditNotes.getTotalColumna(6);
      tax =
        creditNotes.getTotalColumna(7) + previousCreditNotes.getTotalColumna(7);
      summary.agregarComoFila(new Object[] {"IVA Nota de Crédito",
                new Long(baseTax), "19,0", new Long(tax)
      });
    }
    if ( (electronicCreditNotes.size() + previousElectronicCreditNotes.size()) > 0) {
      baseTax = electronicCreditNotes.getTotalColumna(6) +
        previousElectronicCreditNotes.getTotalColumna(6);
      tax =
        electronicCreditNotes.getTotalColumna(7) + previousElectronicCreditNotes.getTotalColumna(7);
      summary.agregarComoFila(new Object[] {"IVA Nota de Crédito Electrónica",
                new Long(baseTax), "19,0", new Long(tax)
      });
    }
    // The Suma row sums columns 1 and 3 after the blank spacer row is added and before it adds
    // itself.
    summary.agregarComoFila(new Object[] {"", "", "", ""});
    long taxableSum = summary.getTotalColumna(1);
    long taxSum = summary.getTotalColumna(3);
    summary.agregarComoFila(new Object[] {"Suma", new Long(taxableSum), "",
              new Long(taxSum)
    });
    SeccionDocTabla mainCell = new SeccionDocTabla(margin,
      settings.width - margin);
    mainCell.setFonts(new Font(settings.fontName, Font.BOLD, 8),
               new Font(settings.fontName, Font.PLAIN, 8)
               );
    TablaDoc tb = new TablaDoc(summary);
    tb.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
    tb.calcPosis(mainCell.iniX);
    tb.incY = 11;
    mainCell.setTabla(tb);
    content.add(mainCell);
    // When the receipt taxable base in column 2 totals zero, the receipt heading and table are
    // left out entirely.
    if (receiptSummary.getTotalColumna(2) == 0) return;
    inSaleBook = new SeccionDocTextoRico(margin, settings.width - margin);
    paragraphs = new Vector();
    line = new TextoRico();
    line.align = Util.IZQUIERDA;
    line.tipoLetra = settings.fontName;
    line.porteLetra = 10;
    line.negrita = Font.BOLD;
    line.texto = "Ventas con Boletas";
    paragraphs.add(line);
    inSaleBook.setTextos(paragraphs);
    content.add(inSaleBook);
    // Two-dimensional tables.
    summary = new Informe();
    // Same four-column layout as the invoice table above, with "Ventas Afectas" as the label
    // heading.
    summary.setTitulosColumnas(new String[] {
      "Ventas Afectas", "Base Imponible", "Tasa", "Impuesto"});
    summary.formatearCifras(new int[] {1, 2, 3});
    summary.setTipoCols(Informe.COL_CANT, new int[] {1, 3});
    summary.setAnchosCol(new int[] {1, 32, 14, 20});
    summary.expandirAnchosCol(0, settings.width - 2 * margin);
    summary.setAlignsCol(new int[] {Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
    // Single IVA row taking the base from receiptSummary column 2 and the tax from column 3. Its
    // Suma row therefore repeats those same values.
    summary.agregarComoFila(new Object[] {"IVA", new Long(receiptSummary.getTotalColumna(2)),
              "19,0", new Long(receiptSummary.getTotalColumna(3))
    });
    summary.agregarComoFila(new Object[] {"", "", "", ""});
    taxableSum = summary.getTotalColumna(1);
    taxSum = summary.getTotalColumna(3);
    summary.agregarComoFila(new Object[] {"Suma", new Long(taxableSum), "",
              new Long(taxSum)
    });
    mainCell = new SeccionDocTabla(margin, settings.width - margin);
    mainCell.setFonts(new Font(settings.fontName, Font.BOLD, 8),
               new Font(settings.fontName, Font.PLAIN, 8)
               );
    tb = new TablaDoc(summary);
    tb.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
    tb.calcPosis(mainCell.iniX);
    tb.incY = 11;
    mainCell.setTabla(tb);
    content.add(mainCell);
  }

  /**
   * Appends two count-and-amount tables, one for electronic documents and one for physical ones.
   * Only current-month reports are used here. Each table is added only when its document count
   * column totals more than zero.
   */
  private void addTaxSummary(Vector paragraphs) {
    SeccionDocTextoRico inTaxSummary = new SeccionDocTextoRico(
      margin, settings.width - margin);
    Vector content = new Vector();
    TextoRico line = new TextoRico();
    line.align = Util.IZQUIERDA;
    line.tipoLetra = settings.fontName;
    line.porteLetra = 10;
    line.negrita = Font.BOLD;
    line.texto = "Resumen de Impuesto al Valor Agregado://";
    content.add(line);
    inTaxSummary.setTextos(content);
    paragraphs.add(inTaxSummary);
    // Two-dimensional tables.
    Informe summary = new Informe();
    summary.setTitulosColumnas(new String[] {
      "Documentos Electrónicos", "Cant.Doctos.", "Exento", "Neto", "IVA"});
    summary.formatearCifras(new int[] {1, 2, 3, 4});
    summary.setTipoCols(Informe.COL_CANT,
                                    new int[] {2, 3, 4});
    summary.setAnchosCol(new int[] {1, 26, 21, 21, 21});
    summary.expandirAnchosCol(0, settings.width - 2 * margin);
    summary.setAlignsCol(new int[] {Util.IZQUIERDA, Util.DERECHA,
                      Util.DERECHA, Util.DERECHA, Util.DERECHA});
    long exemptSum, netSum, totalSum;
    // The export and purchase-retention rows are always filled with zeros. They exist so every
    // listed category shows up in the table.
    summary.agregarComoFila(new Object[] {"Exportaciones", new Integer(0),
              new Integer(0), new Integer(0), new Integer(0)
    });
    // Exempt electronic invoices show only their exempt amount. Net and IVA are written as zero.
    totalSum = 0;
    netSum = 0;
    exemptSum = exemptElectronicInvoices.getTotalColumna(5);
    summary.agregarComoFila(new Object[] {"Servicios Exentos o no Grabados",
              new Integer(exemptElectronicInvoices.size()),
              new Long(exemptSum),
              new Long(netSum), new Long(totalSum)
    });
    summary.agregarComoFila(new Object[] {
              "Facturas de Compra recibidas con Retención Total",
              new Integer(0), new Integer(0), new Integer(0), new Integer(0)});
    summary.agregarComoFila(new Object[] {"Facturas Emitidas",
              new Integer(electronicInvoices.size()), new Long(electronicInvoices.getTotalColumna(5)),
              new Long(electronicInvoices.getTotalColumna(6)),
              new Long(electronicInvoices.getTotalColumna(7))
    });
    // The electronic table takes receipt figures from receiptSummary row 1. The physical table
    // below uses row 0.
    summary.agregarComoFila(new Object[] {"Boletas", receiptSummary.get(1, 0),
              receiptSummary.get(1, 1), receiptSummary.get(1, 2),
              receiptSummary.get(1, 3)
    });
    summary.agregarComoFila(new Object[] {"Notas de Débito Emitidas",
              new Integer(electronicDebitNotes.size()),
              new Long(electronicDebitNotes.getTotalColumna(5)),
              new Long(electronicDebitNotes.getTotalColumna(6)),
              new Long(electronicDebitNotes.getTotalColumna(7))
    });
    summary.agregarComoFila(new Object[] {"Notas de Crédito Emitidas",
              new Integer(electronicCreditNotes.size()),
              new Long(electronicCreditNotes.getTotalColumna(5)),
              new Long(electronicCreditNotes.getTotalColumna(6)),
              new Long(electronicCreditNotes.getTotalColumna(7))
    });
    summary.agregarComoFila(new Object[] {
              "Facturas de Compra recibidas con Retención Parcial",
              new Integer(0), new Integer(0), new Integer(0), new Integer(0)});
    summary.agregarComoFila(new Object[] {"", "", "", "", ""});
    // The Sub Total row sums columns 1 to 4 before adding itself. It is then made bold through
    // agregarFilaEnNegrita on the last row index.
    summary.agregarComoFila(new Object[] {"Sub Total",
              new Long(summary.getTotalColumna(1)),
              new Long(summary.getTotalColumna(2)),
              new Long(summary.getTotalColumna(3)),
              new Long(summary.getTotalColumna(4))
    });
    SeccionDocTabla cell2 = new SeccionDocTabla(
      margin, settings.width - margin);
    cell2.setFonts(new Font(settings.fontName, Font.BOLD, 8),
            new Font(settings.fontName, Font.PLAIN, 8)
            );
    TablaDoc tb = new TablaDoc(summary);
    tb.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
    tb.calcPosis(cell2.iniX);
    tb.incY = 11;
    cell2.setTabla(tb);
    tb.agregarFilaEnNegrita(summary.size() - 1);
    // The check runs on the finished table. A table whose categories all have zero documents is
    // built but never added to the section list.
    if (summary.getTotalColumna(1) > 0) {
      paragraphs.add(cell2);
    }
    // Same layout as the electronic table, filled from the non-electronic reports and receipt row
    // 0.
    summary = new Informe();
    summary.setTitulosColumnas(new String[] {
      "Documentos Físicos o Manuales", "Cant.Doctos.", "Exento", "Neto",
      "IVA"});
    summary.formatearCifras(new int[] {1, 2, 3, 4});
    summary.setTipoCols(Informe.COL_CANT,
                                    new int[] {2, 3, 4});
    summary.setAnchosCol(new int[] {1, 26, 21, 21, 21});
    summary.expandirAnchosCol(0, settings.width - 2 * margin);
    summary.setAlignsCol(new int[] {Util.IZQUIERDA, Util.DERECHA,
                      Util.DERECHA, Util.DERECHA, Util.DERECHA});
    summary.agregarComoFila(new Object[] {"Exportaciones", new Integer(0),
              new Integer(0), new Integer(0), new Integer(0)
    });
    // Exempt invoices show only their exempt total, with net and IVA fixed at zero.
    exemptSum = exemptInvoices.getTotalColumna(5);
    summary.agregarComoFila(new Object[] {"Servicios Exentos o no Grabados",
              new Integer(exemptInvoices.size()), new Long(exemptSum), new Long(0),
              new Long(0)
    });
    summary.agregarComoFila(new Object[] {
              "Facturas de Compra recibidas con Retención Total", new Integer(0),
              new Integer(0), new Integer(0), new Integer(0)});
    summary.agregarComoFila(new Object[] {"Facturas Emitidas",
              new Integer(invoices.size()), new Long(invoices.getTotalColumna(5)),
              new Long(invoices.getTotalColumna(6)),
              new Long(invoices.getTotalColumna(7))
    });
    // Physical receipts, read from receiptSummary row 0, columns 0 to 3.
    summary.agregarComoFila(new Object[] {"Boletas", receiptSummary.get(0, 0),
              receiptSummary.get(0, 1), receiptSummary.get(0, 2),
              receiptSummary.get(0, 3)
    });
    summary.agregarComoFila(new Object[] {"Notas de Débito Emitidas",
              new Integer(debitNotes.size()), new Long(debitNotes.getTotalColumna(5)),
              new Long(debitNotes.getTotalColumna(6)), new Long(debitNotes.getTotalColumna(7))
    });
    summary.agregarComoFila(new Object[] {"Notas de Crédito Emitidas",
              new Integer(creditNotes.size()), new Long(creditNotes.getTotalColumna(5)),
              new Long(creditNotes.getTotalColumna(6)), new Long(creditNotes.getTotalColumna(7))
    });
    summary.agregarComoFila(new Object[] {
              "Facturas de Compra recibidas con Retención Parcial",
              new Integer(0), new Integer(0), new Integer(0), new Integer(0)});
    summary.agregarComoFila(new Object[] {"", "", "", "", ""});
    summary.agregarComoFila(new Object[] {"Sub Total",
              new Long(summary.getTotalColumna(1)),
              new Long(summary.getTotalColumna(2)),
              new Long(summary.getTotalColumna(3)),
              new Long(summary.getTotalColumna(4))
    });
    cell2 = new SeccionDocTabla(margin, settings.width - margin);
    cell2.setFonts(new Font(settings.fontName, Font.BOLD, 8),
            new Font(settings.fontName, Font.PLAIN, 8)
            );
    tb = new TablaDoc(summary);
    tb.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
    tb.calcPosis(cell2.iniX);
    tb.incY = 11;
    cell2.setTabla(tb);
    tb.agregarFilaEnNegrita(summary.size() - 1);
    // Same rule as the electronic table: added only when some document is counted.
    if (summary.getTotalColumna(1) > 0) {
      paragraphs.add(cell2);
    }
  }

  /**
   * True when any of the eight earlier-month reports has a row. buildReport() uses it to decide
   * whether the earlier-months heading stays.
   */
  private boolean hasPreviousMonth() {
    return (previousInvoices.size() > 0 ||
            previousElectronicInvoices.size() > 0 ||
            previousExemptInvoices.size() > 0 ||
            previousExemptElectronicInvoices.size() > 0 ||
            previousDebitNotes.size() > 0 ||
            previousElectronicDebitNotes.size() > 0 ||
            previousCreditNotes.size() > 0 ||
            previousElectronicCreditNotes.size() > 0
            );
  }

  // Draws on the given graphics, or sends the page to the writer when there is none
  void paintPage(Graphics2D g2, GraficoTexto pw, int indexPage) {
    // pw.g is set even when g2 is null, so the GraficoTexto used for driver output does not keep a
    // Graphics object from an earlier call.
    pw.g = g2;
    if (g2 != null) {
      report.dibujar(pw.g, settings.topMargin, indexPage);
    }
    else {
      report.dibujar(pw, settings.topMargin, indexPage);
    }
  }

  /**
   * Writes every page to a PDF whose page size equals the settings' width and height. Each page is
   * drawn through Graphics2D onto a template, which is then placed at the page origin.
   */
  public void exportPdf(String fileName)
     throws Exception {
    Document document = new Document(new Rectangle(settings.width, settings.height));
    PdfWriter writer = PdfWriter.getInstance(document,
      new FileOutputStream(fileName));
    document.open();
    PdfContentByte content = writer.getDirectContent();
    for (int i = 0; i < pageCount(); i++) {
      // A new page is started only from the second page on, because opening the document already
      // provides the first page.
      if (i != 0) {
        document.newPage();
      }
      // Each template has the full page size, so paintPage() coordinates map one-to-one onto the
      // PDF page.
      PdfTemplate template = content.createTemplate(settings.width, settings.height);
      Graphics2D g2 = template.createGraphics(settings.width, settings.height,
                                              new DefaultFontMapper());
      paintPage(g2, new GraficoTexto(context), i);
      // The Graphics2D is disposed before addTemplate so the template's drawing is finished when
      // it is placed.
      g2.dispose();
      content.addTemplate(template, 0, 0);
    }
    document.close();
  }

  /**
   * Builds the XML tree for the sales book. It holds a cover with issuer data and the period,
   * period totals for invoices, exempt invoices, credit notes and debit notes, and one detail
   * element per document of those four kinds, for both months. Electronic reports are not
   * included.
   */
  private Element buildXml() {
    Element root = new Element("LibroCompraVenta")
      .setAttribute("version", "1.0");
    // The ID is "LV" followed by the two-digit month and the year. Month 3 gives "LV03" with the
    // year appended.
    Element envio = new Element("EnvioLibro")
      .setAttribute("ID", "LV" + Util.getConCeros(period.month, 2) + "" + period.year);
    Element caratula = new Element("Caratula");
    caratula.addContent(new Element("RutEmisorLibro")
                        .setText(Util.formatRut(DocumentTypes.company.rut)));
    caratula.addContent(new Element("RutEnvia")
                        .setText(Util.formatRut(DocumentTypes.company.senderRut)));
    caratula.addContent(new Element("PeriodoTributario")
                        .setText(period.year + "-" + Util.getConCeros(period.month, 2)));
    // Resolution date and number come from the company held in DocumentTypes. Both RUT values go
    // through Util.formatRut.
    caratula.addContent(new Element("FchResol")
                        .setText(DocumentTypes.company.resolutionDate.getSII()));
    caratula.addContent(new Element("NroResol")
                        .setText("" + DocumentTypes.company.resolutionNumber));
    caratula.addContent(new Element("TipoOperacion").setText("VENTA"));
    caratula.addContent(new Element("TipoLibro").setText("MENSUAL"));
    caratula.addContent(new Element("TipoEnvio").setText("TOTAL"));
    envio.addContent(caratula);
    Element resumen = new Element("ResumenPeriodo");
    // A totals element is added only for kinds with rows in either month. The current and earlier
    // reports are merged into one total per kind.
    if (this.invoices.size() > 0 || this.previousInvoices.size() > 0) {
      resumen.addContent(buildPeriodTotals(this.invoices, this.previousInvoices,
        DocumentTypes.INVOICE));
    }
    if (this.exemptInvoices.size() > 0 || this.previousExemptInvoices.size() > 0) {
      resumen.addContent(buildPeriodTotals(this.exemptInvoices,
                                           this.previousExemptInvoices,
        DocumentTypes.EXEMPT_INVOICE));
    }
    if (this.creditNotes.size() > 0 || this.previousCreditNotes.size() > 0) {
      resumen.addContent(buildPeriodTotals(this.creditNotes,
                                           this.previousCreditNotes,
        DocumentTypes.CREDIT_NOTE));
    }
    if (this.debitNotes.size() > 0 || this.previousDebitNotes.size() > 0) {
      resumen.addContent(buildPeriodTotals(this.debitNotes,
                                           this.previousDebitNotes,
        DocumentTypes.DEBIT_NOTE));
    }
    envio.addContent(resumen);
    // Details follow the summary, current month before earlier months for each kind, using the
    // same document type code as the totals.
    addDetails(envio, this.invoices, DocumentTypes.INVOICE);
    addDetails(envio, this.previousInvoices, DocumentTypes.INVOICE);
    addDetails(envio, this.exemptInvoices, DocumentTypes.EXEMPT_INVOICE);
    addDetails(envio, this.previousExemptInvoices, DocumentTypes.EXEMPT_INVOICE);
    addDetails(envio, this.creditNotes, DocumentTypes.CREDIT_NOTE);
    addDetails(envio, this.previousCreditNotes, DocumentTypes.CREDIT_NOTE);
    addDetails(envio, this.debitNotes, DocumentTypes.DEBIT_NOTE);
    addDetails(envio, this.previousDebitNotes, DocumentTypes.DEBIT_NOTE);
    root.addContent(envio);
    return root;
  }

  /**
   * Adds one Detalle element per report row to parent. It reads the number from column 0, the date
   * from 2, the name from 3 and the RUT from 4. The amounts come from 5 to 7, and the total is
   * found by name because its index depends on whether "+ Imp" was removed.
   */
  private void addDetails(Element parent, Informe rd, int docType) {
    for (int i = 0; i < rd.size(); i++) {
      Element detail = new Element("Detalle");
      detail.addContent(new Element("TpoDoc").setText("" + docType));
      detail.addContent(new Element("NroDoc")
                        .setText("" + rd.get(i, 0)));
      // Every detail carries the fixed rate text "19", matching the "19,0" shown in the printed
      // VAT tables.
      detail.addContent(new Element("TasaImp").setText("19"));
      detail.addContent(new Element("FchDoc")
                        .setText(rd.getFecha(i, 2).getSCorta()));
      detail.addContent(new Element("RUTDoc")
                        .setText(Util.formatRut("" + rd.get(i, 4))));
      detail.addContent(new Element("RznSoc").setText("" + rd.get(i, 3)));
      long exempt = rd.getLong(i, 5);
      long net = rd.getLong(i, 6);
      long tax = rd.getLong(i, 7);
      long total = rd.getLong(i, rd.getNCol("Total"));
      // Amounts are written without sign, so a row stored as -11900 is written as 11900.
      if (exempt < 0) exempt = -exempt;
      if (net < 0) net = -net;
      if (total < 0) total = -total;
      if (tax < 0) tax = -tax;
      // The exempt amount is written only when non-zero. Net, IVA and total are always present,
      // even when they are 0.
      if (exempt != 0) {
        detail.addContent(new Element("MntExe").setText("" + exempt));
      }
      detail.addContent(new Element("MntNeto").setText("" + net));
      detail.addContent(new Element("MntIVA").setText("" + tax));
      detail.addContent(new Element("MntTotal").setText("" + total));
      parent.addContent(detail);
    }
  }

  /**
   * Adds up one document kind over both months and returns a TotalesPeriodo element. Signs are
   * dropped only after summing, so -5000 and -3000 give 8000, while mixed signs offset each other
   * before the sign is dropped.
   */
  private Element buildPeriodTotals(Informe rd1, Informe rd2, int docType) {
    long exempt = rd1.getTotalColumna(5) + rd2.getTotalColumna(5);
    long net = rd1.getTotalColumna(6) + rd2.getTotalColumna(6);
    long tax = rd1.getTotalColumna(7) + rd2.getTotalColumna(7);
    long total = rd1.getTotalColumna("Total") + rd2.getTotalColumna("Total");
    Element result;
    if (exempt < 0) exempt = -exempt;
    if (net < 0) net = -net;
    if (tax < 0) tax = -tax;
    if (total < 0) total = -total;
    result = new Element("TotalesPeriodo");
    result.addContent(new Element("TpoDoc").setText("" + docType));
    // In simplified mode the document count and the TotAnulado count are left out, as is the
    // late-VAT element below.
    if (!Util.simplifiedXml) {
      result.addContent(new Element("TotDoc")
                        .setText("" + (rd1.size() + rd2.size()))
                        );
      // TotAnulado counts rows whose column 4 equals the empty string, added over both reports.
      result.addContent(new Element("TotAnulado")
        .setText("" + (rd1.getCuantasFilasCon(4, "") + rd2.getCuantasFilasCon(4, ""))));
    }
    result.addContent(new Element("TotMntExe").setText("" + exempt));
    result.addContent(new Element("TotMntNeto").setText("" + net));
    result.addContent(new Element("TotMntIVA").setText("" + tax));
    // For kinds where DocumentTypes.reportsLateVat is true, a late-VAT total of 0 is written
    // between the IVA and total amounts.
    if (!Util.simplifiedXml && DocumentTypes.reportsLateVat(docType)) {
      result.addContent(new Element("TotIVAFueraPlazo").setText("0"));
    }
    result.addContent(new Element("TotMntTotal").setText("" + total));
    return result;
  }

  /**
   * Writes the XML to the work directory and opens the file. It needs period and the report
   * fields, so load() must have run first.
   */
  public void saveXml() {
    // The name uses the two-digit month and the year. Month 7 gives "librov_07-" followed by the
    // year and ".xml".
    String filename = Util.getWorkDir() + File.separator + "librov_" +
      Util.getConCeros(this.period.month, 2) + "-" + this.period.year + ".xml";

    try {
      XmlUtil.writeElement(buildXml(), filename);
    }
    catch (Exception ex) {
      // If writing fails the error is shown and the file is not opened.
      UtilI.showError(dialogParent, ex);
      return;
    }
    // Reached only after a successful write.
    UtilI.openFile(filename
);
  }
}
