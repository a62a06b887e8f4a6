/*
 * Builds a monthly purchase ledger for one accounting period as an ordered list of print blocks,
 * splits it into pages, and sends those pages to an on-screen preview, a printer, a PDF file or an
 * XML ledger file. load stores the period and settings, initialize fetches the layout config, and
 * buildPages runs buildReport, which fetches the current-month and earlier-month document lists
 * into fields and appends titles, tables and totals to the block list. paintPage, which print,
 * printReport and exportPdf all call, draws through the shared paginator. buildXml reuses the same
 * lists, so load must run before any output.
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
import facturacion.ent.BookDraftPrintConfig;
import facturacion.ent.Units;
import reutil.TablaDoc;
import reutil.Impresora;
import reutil.SeccionDocTextoRico;
import reutil.SeccionDocTabla;
import reutil.PropCol;
import reutil.UtilFechas;
import reutil.SeccionDocAgrupV;
import reutil.Validador;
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
 * Implements java.awt.print.Printable, so a print job calls print once per page index; printReport
 * passes this object to Imprimidor.imprimeGT for that purpose. The fields below hold the fetched
 * document lists and the paginator, so one instance covers one loaded period at a time, and load
 * rebuilds all of that state.
 */
public class PurchaseLedgerReport implements Printable {
   /**
    * Page layout for the ledger: paper size, top margin, font name, page-number position and the
    * flags that switch optional blocks on. It is fetched from AppContext.CatalogService in the
    * constructor and again in initialize, and prepare() is called on it after each fetch, before
    * any of its sizes are read.
    */
   public BookDraftPrintConfig printFormat;
   /**
    * Left and right inset for every block. Sections span from margin to paperWidth - margin, and
    * the summary tables size against paperWidth - 2 * margin, so both kinds of block move together
    * when this value changes.
    */
   public int margin = Units.toPoints(12);
   /**
    * Space kept clear at the foot of the page; buildPages passes paperHeight - bottomMargin to the
    * paginator as the lowest position that body blocks may reach.
    */
   public int bottomMargin = Units.toPoints(14);
   public boolean active = false;
   /**
    * Owner of the preview dialog and of every message and error box shown by this class.
    */
   private JDialog parentDialog;
   /**
    * Embedded preview, created by the constructor only when a container is passed. buildPages
    * repaints it when it is non-null, so the panel shows the newly paginated report.
    */
   private JPanel pagePanel;
   /**
    * Scaled size of the embedded preview, computed once in the constructor from the panel size and
    * the paper proportions.
    */
   int previewWidth;
   int previewHeight;
   AccountingPeriod period;
   /**
    * Replaced on every buildPages call. paintPage draws every page through it, so it is null until
    * the first buildPages, and nothing can be painted before then.
    */
   public ManejadorSeccionesDoc paginator;
   /**
    * Printer profile used for printing and for each GraficoTexto writer. setContext replaces it
    * with settings.clon(), and its cod field is set to codLibros before it is used for output.
    */
   Impresora printSettings;
   /**
    * Per-page result of the paginator. Only its size is read here, as the page count. It starts
    * empty, so getPageCount returns 0 until buildPages has run.
    */
   private Vector pages = new Vector();
   /**
    * Document lists filled by buildReport. Fields without the prior prefix come from calls whose
    * last argument is true and are printed before the earlier-months heading; the prior ones come
    * from calls with false and are printed under it. Every list is read by column index, matching
    * the header row built in buildReport: 0 number, 2 date, 3 supplier, 4 RUT, and 5 to 10 the
    * exempt, net, IVA(CD), IVA(SD), other-tax and total amounts.
    */
   private Informe invoices;
   private Informe electronicInvoices;
   private Informe exemptInvoices;
   private Informe electronicExemptInvoices;
   private Informe purchaseInvoices;
   private Informe electronicPurchaseInvoices;
   private Informe debitNotes;
   private Informe electronicDebitNotes;
   private Informe creditNotes;
   private Informe electronicCreditNotes;
   private Informe priorInvoices;
   private Informe priorElectronicInvoices;
   private Informe priorExemptInvoices;
   private Informe priorElectronicExemptInvoices;
   private Informe priorDebitNotes;
   private Informe priorElectronicDebitNotes;
   private Informe priorCreditNotes;
   private Informe priorElectronicCreditNotes;
   int currentPage = 0;
   // page that print() sends alone, -1 to send every page
   private int singlePage = -1;
   /**
    * Grand-total table. buildReport replaces it with a fresh instance at the start of each build,
    * so rows from an earlier load are not carried over, and addGrandTotals appends its rows.
    */
   private Informe summaryTable = new Informe();
   /**
    * The earlier-months heading block added by buildReport. It is kept here so buildPages can take
    * that same block out of the list when no earlier-month document exists.
    */
   private SeccionDocTextoRico priorMonthsHeading;

   /**
    * Opens a non-modal dialog that scrolls a full-size PagePanel4 over the loaded pages. The
    * window is the paper size plus 31 in each direction, capped at 798 by 540; a 612 by 792 page,
    * for example, gives a 643 by 540 window, and the rest of the page is reached by scrolling.
    * singlePage is cleared first, so a later print() sends every page. In the evaluation version
    * only a message is shown.
    */
   public void showPreview(boolean zoomed) {
      this.singlePage = -1;
      this.currentPage = 0;
      if(UtilI.versionEvaluacion) {
         UtilI.showMessage(this.parentDialog, "La versi\u00f3n de evaluaci\u00f3n no imprime este documento.");
      } else {
         JDialog dialog = new JDialog(this.parentDialog, "Preview impresi\u00f3n.", false);
         JScrollPane scrollPane = new JScrollPane();
         dialog.add(scrollPane);
         dialog.setSize(Math.min(this.printFormat.paperWidth + 31, 798), Math.min(this.printFormat.paperHeight + 31, 540));
         PagePanel4 panel = new PagePanel4(this, dialog, false, zoomed);
         panel.setPreferredSize(new Dimension(this.printFormat.paperWidth, this.printFormat.paperHeight));
         scrollPane.setViewportView(panel);
         scrollPane.getVerticalScrollBar().setUnitIncrement(20);
         UtilI.showWindow((Window)dialog);
         dialog.repaint();
      }
   }

   /**
    * Number of paginated pages. print, printReport and exportPdf use it as the exclusive upper
    * bound for zero-based page indexes.
    */
   public int getPageCount() {
      return this.pages.size();
   }

   /**
    * Entry point for a new period. initialize replaces printSettings with a clone of the purchases
    * printer profile, so the settings passed in stay in place only if that clone step throws. An
    * exception inside initialize is shown and not rethrown, so buildPages still runs. Exceptions
    * from buildPages, such as a failing report fetch, do reach the caller.
    */
   public void load(AccountingPeriod period, Impresora settings) throws Exception {
      this.currentPage = 0;
      this.period = period;
      this.printSettings = settings;
      this.initialize();
      this.buildPages();
   }

   /**
    * Fetches and lays out the whole report, then paginates it. Each call rebuilds the blocks, the
    * header and the paginator from scratch and fetches the data again, so it can be called after
    * the layout config changes without calling load.
    */
   public void buildPages() throws Exception {
      Vector blocks = new Vector();
      this.buildReport(blocks);
      // the first two blocks are repeated on every page as the header
      SeccionDocAgrupV header = new SeccionDocAgrupV();
      header.agregarSeccion((reutil.SeccionDocImp)blocks.get(0));
      header.agregarSeccion((reutil.SeccionDocImp)blocks.get(1));
      // Index 1 is removed before index 0. Removing 0 first would shift the column-heading block
      // down to index 0, and the first body block would then be the one removed.
      blocks.removeElementAt(1);
      blocks.removeElementAt(0);
      // buildReport appends this heading with no condition. When every earlier-month list is empty
      // it would stand alone, so it is taken out here before pagination.
      if(!this.hasPriorDocuments()) {
         blocks.remove(this.priorMonthsHeading);
      }

      // Body blocks are laid out between printFormat.topMargin and the page height less bottomMargin,
      // and no footer blocks are passed.
      this.paginator = new ManejadorSeccionesDoc(new GraficoTexto(this.printSettings), blocks, header, (reutil.SeccionDocImp)null, this.printFormat.topMargin, this.printFormat.paperHeight - this.bottomMargin);
      this.paginator.setNPaginaSiempre(true);
      this.paginator.setPosNPagina(this.printFormat.pageNumberX, this.printFormat.pageNumberY);
      // The page list comes from the paginator after it has split the body blocks between the top
      // margin and the bottom limit. The page-number position passed just above comes from
      // printFormat.pageNumberX and pageNumberY.
      this.pages = this.paginator.getNItemsPorPagina();
      if(this.pagePanel != null) {
         this.pagePanel.repaint();
      }

   }

   /**
    * Fetches the purchase book layout again, so each load uses the current configuration. Any
    * exception is shown to the user and swallowed. If the fetch fails, printFormat keeps the value
    * from the constructor or from the previous load.
    */
   private void initialize() {
      try {
         this.setContext(DocumentTypes.purchasesPrinter);
         this.printSettings.cod = this.printSettings.codLibros;
         this.printFormat = AppContext.CatalogService.getPurchaseBookConfig(AppContext.Session);
         this.printFormat.prepare();
      } catch (Exception e) {
         UtilI.showError(this.parentDialog, e);
      }

   }

   public void setContext(Impresora settings) throws Exception {
      // Works on settings.clon(), and prints with the profile's book codes each time the context
      // is set.
      this.printSettings = settings.clon();
      this.printSettings.cod = this.printSettings.codLibros;
   }

   /**
    * Loads the layout config and, when a container is given, inserts a scaled preview panel at
    * index 0 of that container. No report data is fetched here; load must be called before
    * anything is drawn, printed or exported.
    */
   public PurchaseLedgerReport(JDialog owner, JPanel container) {
      this.parentDialog = owner;

      try {
         this.printFormat = AppContext.CatalogService.getPurchaseBookConfig(AppContext.Session);
      } catch (Exception e) {
         UtilI.showError(owner, e);
      }

      this.printFormat.prepare();
      if(UtilI.versionEvaluacion) {
         UtilI.showMessage((Window)owner, "La versi\u00f3n de evaluaci\u00f3n no imprime este documento.");
      }

      if(container != null) {
         this.pagePanel = new PagePanel4(this, owner, true, false);
         container.add(this.pagePanel, 0);
         // pack lays out the dialog first, so the panel's getSize below returns its laid-out size
         // rather than zero.
         owner.pack();
         int panelWidth = this.pagePanel.getSize().width;
         int panelHeight = this.pagePanel.getSize().height;
         int pageWidth = this.printFormat.paperWidth;
         int pageHeight = this.printFormat.paperHeight;
         // fit the page into the panel keeping its proportions
         if(panelHeight * pageWidth > pageHeight * panelWidth) {
            // The cross products compare aspect ratios without division. Take a panel of 300 by
            // 400 and a page of 612 by 792: 400*612 = 244800 is more than 792*300 = 237600, so the
            // panel is relatively taller and its width binds. previewWidth becomes 299, and
            // previewHeight becomes 792*299/612 = 386 after integer division.
            this.previewWidth = panelWidth - 1;
            this.previewHeight = pageHeight * this.previewWidth / pageWidth;
         } else {
            // Otherwise the height binds. A panel of 500 by 400 with the same page gives 400*612 =
            // 244800 against 792*500 = 396000, so previewHeight is 399 and previewWidth is
            // 612*399/792 = 308.
            this.previewHeight = panelHeight - 1;
            this.previewWidth = pageWidth * this.previewHeight / pageHeight;
         }

         this.pagePanel.setPreferredSize(new Dimension(this.previewWidth, this.previewHeight));
         // FlowLayout honours the preferred size set above, so the panel keeps the computed
         // proportions instead of stretching to fill the container.
         container.setLayout(new FlowLayout());
         this.pagePanel.repaint();
      }
   }

   /**
    * Prints every page. Throughout this class, -1 marks all pages rather than a page index.
    */
   public boolean printReport(String printerName) {
      return this.printReport(printerName, -1);
   }

   /**
    * Returns true only when the print job was handed over and, in driver mode 0, the text writer
    * also finished. page is zero-based: with 3 pages, 0 to 2 are accepted and 3 is refused with a
    * message.
    */
   public boolean printReport(String printerName, int page) {
      if(UtilI.versionEvaluacion) {
         UtilI.showMessage(this.parentDialog, "La versi\u00f3n de evaluaci\u00f3n no imprime este documento.");
         return false;
      } else if(page != -1 && page + 1 > this.getPageCount()) {
         UtilI.showMessage(this.parentDialog, "No hay tantas p\u00e1ginas.");
         return false;
      } else {
         // Set before the job starts, so print() maps the job's page 0 to this page. It is set
         // back to -1 only after imprimeGT has returned true for a named printer.
         this.singlePage = page;

         try {
            Vector printers = AppContext.DataAccess.getPrinters(AppContext.Session);
            // With no printer name, the purchases printer profile's name and
            // AppContext.directPrinting are passed to imprimeGT, and this branch ends with a false
            // return.
            if(printerName == null) {
               if(!Imprimidor.imprimeGT("Libro de Compras", this, printers, this.printSettings, new Papel(this.printFormat.paperWidth, this.printFormat.paperHeight), DocumentTypes.purchasesPrinter.nombre, AppContext.directPrinting)) {
                  ;
               }

               return false;
            }

            // For a named printer, the last argument is forced to true. A false result from
            // imprimeGT ends the call with false.
            if(!Imprimidor.imprimeGT("Libro de Compras", this, printers, this.printSettings, new Papel(this.printFormat.paperWidth, this.printFormat.paperHeight), printerName, true)) {
               return false;
            }
         } catch (Exception e) {
            UtilI.showError(this.parentDialog, e);
            return false;
         }

         this.singlePage = -1;
         // When printSettings.mode is 0, the pages are also sent through a PageWriter with no
         // Graphics, so paintPage takes the writePage route. The book codes are taken
         // first. A page of -1 writes every page in order.
         if(this.printSettings.modoDriver == 0) {
            this.printSettings.cod = this.printSettings.codLibros;
            GraficoTexto writer = new GraficoTexto(this.printSettings);
            if(page != -1) {
               this.paintPage((Graphics2D)null, writer, page);
            } else {
               for(int pageIndex = 0; pageIndex < this.getPageCount(); ++pageIndex) {
                  this.paintPage((Graphics2D)null, writer, pageIndex);
               }
            }

            try {
               // go runs after all requested pages have been painted into the one writer, and it
               // is passed paperHeight. An error here is shown, and the call returns false even
               // though the print job above was handed over.
               writer.go(this.printSettings, this.printFormat.paperHeight);
            } catch (Exception e) {
               UtilI.showError(this.parentDialog, e);
               return false;
            }
         }

         return true;
      }
   }

   /**
    * The print job calls this once per page index until it returns 1 (Printable.NO_SUCH_PAGE); 0
    * is PAGE_EXISTS. When singlePage is set, only job index 0 is accepted and it is remapped. With
    * singlePage 2, for example, the job's page 0 draws ledger page 2 and its page 1 ends the job.
    */
   @Override
   public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
      if(this.singlePage != -1) {
         if(pageIndex > 0) {
            return 1;
         }

         pageIndex = this.singlePage;
      }

      // This check also covers the remapped index: asking for page 5 of a 3-page ledger returns 1
      // and draws nothing.
      if(pageIndex + 1 > this.getPageCount()) {
         return 1;
      } else {
         Graphics2D g2 = (Graphics2D)graphics;
         int width = this.printFormat.paperWidth;
         int height = this.printFormat.paperHeight;
         // The PageFormat handed in gets a paper of exactly the ledger size, with the imageable
         // area starting at the origin and covering the whole sheet.
         Paper paper = new Paper();
         paper.setSize((double)width * 1.0D, (double)height * 1.0D);
         paper.setImageableArea(0.0D, 0.0D, (double)width * 1.0D, (double)height * 1.0D);
         pageFormat.setPaper(paper);
         // millimetres to points
         g2.translate(this.printSettings.ajusteX * 720 / 254, this.printSettings.ajusteY * 720 / 254);
         // The shift above uses integer arithmetic, so an ajusteX of 10 becomes 7200/254 = 28
         // rather than 28.35. The clip then limits drawing to one sheet of paperWidth by
         // paperHeight, measured from the shifted origin.
         g2.setClip(0, 0, width, height);
         this.paintPage(g2, new GraficoTexto(this.printSettings), pageIndex);
         return 0;
      }
   }

   /**
    * Fetches every document list for the period and appends blocks in page order. The order is:
    * title, column-heading table, a table plus a totals line for each non-empty current list, the
    * earlier-months heading, the same pair for each non-empty earlier list, the grand totals, and
    * then the optional VAT summary and surcharge control. buildPages depends on the title and the
    * column headings being the first two blocks.
    */
   private void buildReport(Vector blocks) throws Exception {
      // The seven column titles are single spaces, and columns 1 to 6 hold the amounts that
      // addGrandTotals fills in.
      this.summaryTable = new Informe();
      this.summaryTable.setTitulosColumnas(new String[]{" ", " ", " ", " ", " ", " ", " "});
      this.summaryTable.formatearCifras(new int[]{1, 2, 3, 4, 5, 6});
      this.summaryTable.setParentesisCifras(PropCol.PARENTESIS_NEGATIVOS, new int[]{1, 2, 3, 4, 5, 6});
      this.summaryTable.setAnchosCol(new int[]{1, 16, 17, 17, 17, 16, 17});
      this.summaryTable.expandirAnchosCol(0, this.printFormat.paperWidth - 2 * this.margin);
      this.summaryTable.setAlignsCol(new int[]{Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
      SeccionDocTextoRico titleBlock = new SeccionDocTextoRico(this.margin, this.printFormat.paperWidth - this.margin);
      Vector paragraphs = new Vector();
      TextoRico title = new TextoRico();
      title.align = Util.CENTRO;
      title.tipoLetra = this.printFormat.fontName;
      title.porteLetra = 14;
      title.negrita = 1;
      title.texto = "LIBRO DE COMPRAS//";
      paragraphs.add(title);
      TextoRico branch = title.clon();
      branch.porteLetra = 11;
      branch.negrita = 0;
      branch.texto = "SUC: 01 CASA MATRIZ//";
      // The month line is cloned from the branch text, so it inherits the centred, 11-point,
      // non-bold settings along with the font.
      TextoRico monthLine = branch.clon();
      monthLine.texto = "CORRESPONDIENTE AL MES DE " + UtilFechas.meses[this.period.month] + " de " + this.period.year;
      paragraphs.add(monthLine);
      titleBlock.setTextos(paragraphs);
      blocks.add(titleBlock);
      // This single-row table supplies the column headings. They are a data row rather than column
      // titles, centred and in bold 10-point. Its eleven widths are the same list each document
      // table uses, and column 3 is the one sized against the section width in both, so the
      // headings stay over their columns on every page.
      SeccionDocTabla headerSection = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
      headerSection.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
      Informe headerData = new Informe();
      headerData.inicializarColumnas(11);
      headerData.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
      headerData.expandirAnchosCol(3, headerSection.finX - headerSection.iniX);
      headerData.agregarComoFila(new Object[]{"N\u00famero", "Correl", "Fecha", "Proveedor", "RUT", "Exento", "Neto", "IVA(CD)", "IVA(SD)", "+ Imp", "Total"});
      headerData.setAlignsCol(new int[]{Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO, Util.CENTRO});
      TablaDoc headerTable = new TablaDoc(headerData);
      headerTable.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
      headerTable.calcPosis(headerSection.iniX);
      headerTable.incY = 11;
      headerTable.setFuenteDetalles(new Font(this.printFormat.fontName, 1, 10));
      headerSection.setTabla(headerTable);
      blocks.add(headerSection);
      // Eight ledger calls with true fill the current lists, two separate calls fill the
      // purchase-invoice lists, and the same eight types are fetched again with false for the
      // earlier lists. All lists are fetched before any table is built, because addGrandTotals,
      // addIvaSummary, hasPriorDocuments and buildXml later read them together.
      this.invoices = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.FACTURA, this.period.id, true);
      this.electronicInvoices = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.FACTURA_ELECTRONICA, this.period.id, true);
      this.exemptInvoices = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.FACTURA_EXENTA, this.period.id, true);
      this.electronicExemptInvoices = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.FACTURA_EXENTA_ELECTRONICA, this.period.id, true);
      this.creditNotes = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.NOTA_CREDITO, this.period.id, true);
      this.electronicCreditNotes = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.NOTA_CREDITO_ELECTRONICA, this.period.id, true);
      this.debitNotes = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.NOTA_DEBITO, this.period.id, true);
      this.electronicDebitNotes = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.NOTA_DEBITO_ELECTRONICA, this.period.id, true);
      this.purchaseInvoices = AppContext.ReportService.getPurchaseInvoices(AppContext.Session, this.period.id, true);
      this.electronicPurchaseInvoices = AppContext.ReportService.getElectronicPurchaseInvoices(AppContext.Session, this.period.id, true);
      this.priorInvoices = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.FACTURA, this.period.id, false);
      this.priorElectronicInvoices = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.FACTURA_ELECTRONICA, this.period.id, false);
      this.priorExemptInvoices = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.FACTURA_EXENTA, this.period.id, false);
      this.priorElectronicExemptInvoices = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.FACTURA_EXENTA_ELECTRONICA, this.period.id, false);
      this.priorCreditNotes = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.NOTA_CREDITO, this.period.id, false);
      this.priorElectronicCreditNotes = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.NOTA_CREDITO_ELECTRONICA, this.period.id, false);
      this.priorDebitNotes = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.NOTA_DEBITO, this.period.id, false);
      this.priorElectronicDebitNotes = AppContext.ReportService.getPurchaseLedger(AppContext.Session, DocumentTypes.NOTA_DEBITO_ELECTRONICA, this.period.id, false);
      SeccionDocTabla section;
      TablaDoc table;
      // Every document block below follows this pattern. An empty list is skipped; otherwise the
      // list gets a titled table with the shared widths, a multi-line supplier column 3 and all
      // rules drawn, followed by its own totals line.
      if(this.invoices.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.invoices.setMultiLinea(3, true);
         this.invoices.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.invoices.expandirAnchosCol(3, section.finX - section.iniX);
         this.invoices.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.invoices);
         table.setTitulo("FACTURA");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         // The row step starts at 11 and becomes 14 when singleLineName is 1.
         table.incY = 11;
         if(this.invoices.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         // Each type's totals line is appended right after its table, so the type ends with a
         // TOTAL row before the next type's table starts.
         this.addCategoryTotals(this.invoices, DocumentTypes.FACTURA, blocks);
      }

      if(this.electronicInvoices.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.electronicInvoices.setMultiLinea(3, true);
         this.electronicInvoices.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.electronicInvoices.expandirAnchosCol(3, section.finX - section.iniX);
         this.electronicInvoices.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.electronicInvoices);
         table.setTitulo("FACTURA ELECTR\u00d3NICA");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.electronicInvoices.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.electronicInvoices, DocumentTypes.FACTURA_ELECTRONICA, blocks);
      }

      if(this.exemptInvoices.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         // Unlike the other document blocks, this section's first font is bold 10-point rather
         // than 8.
         section.setFonts(new Font(this.printFormat.fontName, 1, 10), new Font(this.printFormat.fontName, 0, 8));
         this.exemptInvoices.setMultiLinea(3, true);
         this.exemptInvoices.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.exemptInvoices.expandirAnchosCol(3, section.finX - section.iniX);
         this.exemptInvoices.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.exemptInvoices);
         table.setTitulo("FACTURA EXENTA");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.exemptInvoices.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.exemptInvoices, DocumentTypes.FACTURA_EXENTA, blocks);
      }

      if(this.electronicExemptInvoices.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.electronicExemptInvoices.setMultiLinea(3, true);
         this.electronicExemptInvoices.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.electronicExemptInvoices.expandirAnchosCol(3, section.finX - section.iniX);
         this.electronicExemptInvoices.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.electronicExemptInvoices);
         table.setTitulo("FACTURA EXENTA ELECTR\u00d3NICA");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.electronicExemptInvoices.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.electronicExemptInvoices, DocumentTypes.FACTURA_EXENTA_ELECTRONICA, blocks);
      }

      if(this.creditNotes.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.creditNotes.setMultiLinea(3, true);
         this.creditNotes.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.creditNotes.expandirAnchosCol(3, section.finX - section.iniX);
         this.creditNotes.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.creditNotes);
         table.setTitulo("NOTA DE CR\u00c9DITO");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.creditNotes.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.creditNotes, DocumentTypes.NOTA_CREDITO, blocks);
      }

      if(this.electronicCreditNotes.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.electronicCreditNotes.setMultiLinea(3, true);
         this.electronicCreditNotes.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.electronicCreditNotes.expandirAnchosCol(3, section.finX - section.iniX);
         this.electronicCreditNotes.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.electronicCreditNotes);
         table.setTitulo("NOTA DE CR\u00c9DITO ELECTR\u00d3NICA");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.electronicCreditNotes.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.electronicCreditNotes, DocumentTypes.NOTA_CREDITO_ELECTRONICA, blocks);
      }

      if(this.debitNotes.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.debitNotes.setMultiLinea(3, true);
         this.debitNotes.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.debitNotes.expandirAnchosCol(3, section.finX - section.iniX);
         this.debitNotes.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.debitNotes);
         table.setTitulo("NOTA DE D\u00c9BITO");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.debitNotes.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.debitNotes, DocumentTypes.NOTA_DEBITO, blocks);
      }

      if(this.electronicDebitNotes.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.electronicDebitNotes.setMultiLinea(3, true);
         this.electronicDebitNotes.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.electronicDebitNotes.expandirAnchosCol(3, section.finX - section.iniX);
         this.electronicDebitNotes.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.electronicDebitNotes);
         table.setTitulo("NOTA DE D\u00c9BITO ELECTR\u00d3NICA");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.electronicDebitNotes.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.electronicDebitNotes, DocumentTypes.NOTA_DEBITO_ELECTRONICA, blocks);
      }

      // Purchase invoices come from their own fetch calls. They are laid out like the other types,
      // and their totals line is labelled with the FACTURA_COMPRA type name.
      if(this.purchaseInvoices.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.purchaseInvoices.setMultiLinea(3, true);
         this.purchaseInvoices.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.purchaseInvoices.expandirAnchosCol(3, section.finX - section.iniX);
         this.purchaseInvoices.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.purchaseInvoices);
         table.setTitulo("FACTURA DE COMPRA");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.purchaseInvoices.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.purchaseInvoices, DocumentTypes.FACTURA_COMPRA, blocks);
      }

      if(this.electronicPurchaseInvoices.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.electronicPurchaseInvoices.setMultiLinea(3, true);
         this.electronicPurchaseInvoices.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.electronicPurchaseInvoices.expandirAnchosCol(3, section.finX - section.iniX);
         this.electronicPurchaseInvoices.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.electronicPurchaseInvoices);
         table.setTitulo("FACTURA DE COMPRA ELECTR\u00d3NICA");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.electronicPurchaseInvoices.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.electronicPurchaseInvoices, DocumentTypes.FACTURA_COMPRA_ELECTRONICA, blocks);
      }

      // This heading is added with no condition, and its reference is kept in priorMonthsHeading;
      // buildPages removes it again when hasPriorDocuments is false. It uses Tahoma at 8 points,
      // not printFormat.fontName.
      SeccionDocTextoRico priorHeading = new SeccionDocTextoRico(this.margin, this.printFormat.paperWidth - this.margin);
      Vector priorParagraphs = new Vector();
      TextoRico priorTitle = new TextoRico();
      priorTitle.subrayado = 1;
      priorTitle.texto = "Documentos de Meses Anteriores";
      priorTitle.tipoLetra = "Tahoma";
      priorTitle.porteLetra = 8;
      priorParagraphs.add(priorTitle);
      priorHeading.setTextos(priorParagraphs);
      blocks.add(priorHeading);
      this.priorMonthsHeading = priorHeading;
      // Earlier-month lists are laid out exactly like the current ones and get their own totals
      // lines. A type with rows in both groups therefore shows two TOTAL lines, which
      // addGrandTotals later combines into one row.
      if(this.priorInvoices.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.priorInvoices.setMultiLinea(3, true);
         this.priorInvoices.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.priorInvoices.expandirAnchosCol(3, section.finX - section.iniX);
         this.priorInvoices.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.priorInvoices);
         table.setTitulo("FACTURA");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.priorInvoices.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.priorInvoices, DocumentTypes.FACTURA, blocks);
      }

      if(this.priorElectronicInvoices.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.priorElectronicInvoices.setMultiLinea(3, true);
         this.priorElectronicInvoices.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.priorElectronicInvoices.expandirAnchosCol(3, section.finX - section.iniX);
         this.priorElectronicInvoices.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.priorElectronicInvoices);
         table.setTitulo("FACTURA ELECTR\u00d3NICA");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.priorElectronicInvoices.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.priorElectronicInvoices, DocumentTypes.FACTURA_ELECTRONICA, blocks);
      }

      if(this.priorExemptInvoices.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.priorExemptInvoices.setMultiLinea(3, true);
         this.priorExemptInvoices.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.priorExemptInvoices.expandirAnchosCol(3, section.finX - section.iniX);
         this.priorExemptInvoices.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.priorExemptInvoices);
         table.setTitulo("FACTURA EXENTA");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.priorExemptInvoices.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.priorExemptInvoices, DocumentTypes.FACTURA_EXENTA, blocks);
      }

      if(this.priorElectronicExemptInvoices.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.priorElectronicExemptInvoices.setMultiLinea(3, true);
         this.priorElectronicExemptInvoices.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.priorElectronicExemptInvoices.expandirAnchosCol(3, section.finX - section.iniX);
         this.priorElectronicExemptInvoices.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.priorElectronicExemptInvoices);
         table.setTitulo("FACTURA EXENTA ELECTR\u00d3NICA");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.priorElectronicExemptInvoices.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.priorElectronicExemptInvoices, DocumentTypes.FACTURA_EXENTA_ELECTRONICA, blocks);
      }

      if(this.priorCreditNotes.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.priorCreditNotes.setMultiLinea(3, true);
         this.priorCreditNotes.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.priorCreditNotes.expandirAnchosCol(3, section.finX - section.iniX);
         this.priorCreditNotes.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.priorCreditNotes);
         table.setTitulo("NOTA DE CR\u00c9DITO");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.priorCreditNotes.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.priorCreditNotes, DocumentTypes.NOTA_CREDITO, blocks);
      }

      if(this.priorElectronicCreditNotes.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.priorElectronicCreditNotes.setMultiLinea(3, true);
         this.priorElectronicCreditNotes.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.priorElectronicCreditNotes.expandirAnchosCol(3, section.finX - section.iniX);
         this.priorElectronicCreditNotes.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.priorElectronicCreditNotes);
         table.setTitulo("NOTA DE CR\u00c9DITO ELECTR\u00d3NICA");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.priorElectronicCreditNotes.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.priorElectronicCreditNotes, DocumentTypes.NOTA_CREDITO_ELECTRONICA, blocks);
      }

      if(this.priorDebitNotes.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.priorDebitNotes.setMultiLinea(3, true);
         this.priorDebitNotes.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.priorDebitNotes.expandirAnchosCol(3, section.finX - section.iniX);
         this.priorDebitNotes.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.priorDebitNotes);
         table.setTitulo("NOTA DE D\u00c9BITO");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.priorDebitNotes.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.priorDebitNotes, DocumentTypes.NOTA_DEBITO, blocks);
      }

      if(this.priorElectronicDebitNotes.size() > 0) {
         section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
         section.setFonts(new Font(this.printFormat.fontName, 1, 8), new Font(this.printFormat.fontName, 0, 8));
         this.priorElectronicDebitNotes.setMultiLinea(3, true);
         this.priorElectronicDebitNotes.setAnchosCol(new int[]{16, 13, 17, 1, 18, 16, 17, 17, 17, 16, 18});
         this.priorElectronicDebitNotes.expandirAnchosCol(3, section.finX - section.iniX);
         this.priorElectronicDebitNotes.setAlignsCol(new int[]{Util.DERECHA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
         table = new TablaDoc(this.priorElectronicDebitNotes);
         table.setTitulo("NOTA DE D\u00c9BITO ELECTR\u00d3NICA");
         table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
         table.calcPosis(section.iniX);
         table.incY = 11;
         if(this.priorElectronicDebitNotes.size() == 0) {
            table.incY = 0;
         }

         table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 8));
         if(this.printFormat.singleLineName == 1) {
            table.incY += 3;
         }

         section.setTabla(table);
         blocks.add(section);
         this.addCategoryTotals(this.priorElectronicDebitNotes, DocumentTypes.NOTA_DEBITO_ELECTRONICA, blocks);
      }

      // The grand totals are added on every build. The VAT summary needs showVatSummary to be 1,
      // and the surcharge control appears when showVatSurcharges is 1 or the period is closed.
      this.addGrandTotals(blocks);
      if(this.printFormat.showVatSummary == 1) {
         this.addIvaSummary(blocks);
      }

      if(this.printFormat.showVatSurcharges == 1 || this.period.isClosed()) {
         this.addSurchargeControl(blocks);
      }

   }

   /**
    * The one drawing route for preview, printer and PDF. A non-null Graphics2D is drawn on through
    * the paginator. A null one makes the paginator draw through the GraficoTexto writer instead,
    * which is how printReport fills the writer in driver mode 0. printFormat.topMargin is passed
    * as the starting position on both routes.
    */
   void paintPage(Graphics2D graphics, GraficoTexto writer, int pageIndex) {
      writer.g = graphics;
      if(graphics != null) {
         this.paginator.dibujar(writer.g, this.printFormat.topMargin, pageIndex);
      } else {
         this.paginator.dibujar(writer, this.printFormat.topMargin, pageIndex);
      }
   }

   /**
    * Writes each ledger page as one PDF page the size of the paper, in points. Each page is drawn
    * into a template through a Graphics2D with the default font mapper, and the template is then
    * placed at the origin. buildPages must have run first; with zero pages the loop draws nothing.
    */
   public void exportPdf(String path) throws Exception {
      Document document = new Document(new Rectangle((float)this.printFormat.paperWidth, (float)this.printFormat.paperHeight));
      PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
      document.open();
      PdfContentByte content = writer.getDirectContent();

      for(int pageIndex = 0; pageIndex < this.getPageCount(); ++pageIndex) {
         // The opened document already has a first page, so newPage is needed only from the second
         // page on.
         if(pageIndex != 0) {
            document.newPage();
         }

         PdfTemplate template = content.createTemplate((float)this.printFormat.paperWidth, (float)this.printFormat.paperHeight);
         Graphics2D g2 = template.createGraphics((float)this.printFormat.paperWidth, (float)this.printFormat.paperHeight, new DefaultFontMapper());
         this.paintPage(g2, new GraficoTexto(this.printSettings), pageIndex);
         // The Graphics2D is disposed before the template is added, which ends drawing into that
         // template. Each page gets a new GraficoTexto built from printSettings.
         g2.dispose();
         content.addTemplate(template, 0.0F, 0.0F);
      }

      document.close();
   }

   /**
    * Appends one TOTAL row for a single list, summing its amount columns 5 to 10 with
    * getTotalColumna. For example, net cells of 1000 and 2500 give 3500 in column 2 of the totals
    * row. The source columns' types are copied so the sums are formatted like the cells above, and
    * the column titles are cleared. The label is DocumentTypes.getName for documentType in upper
    * case.
    */
   private void addCategoryTotals(Informe data, int documentType, Vector blocks) {
      SeccionDocTabla section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
      section.setFonts(new Font(this.printFormat.fontName, 1, 10), new Font(this.printFormat.fontName, 0, 8));
      long exempt = data.getTotalColumna(5);
      long net = data.getTotalColumna(6);
      long iva = data.getTotalColumna(7);
      long ivaNoCredit = data.getTotalColumna(8);
      long otherTaxes = data.getTotalColumna(9);
      long total = data.getTotalColumna(10);
      Informe totals = new Informe();
      totals.inicializarColumnas(7);
      totals.setAnchosCol(new int[]{1, 16, 17, 17, 17, 16, 17});
      totals.expandirAnchosCol(0, section.finX - section.iniX);
      totals.agregarComoFila(new Object[]{"TOTAL   " + DocumentTypes.getName(documentType).toUpperCase(), Long.valueOf(exempt), Long.valueOf(net), Long.valueOf(iva), Long.valueOf(ivaNoCredit), Long.valueOf(otherTaxes), Long.valueOf(total)});
      totals.setTipoCol(1, data.getPC(5).tipoCol);
      totals.setTipoCol(2, data.getPC(6).tipoCol);
      totals.setTipoCol(3, data.getPC(7).tipoCol);
      totals.setTipoCol(4, data.getPC(8).tipoCol);
      totals.setTipoCol(5, data.getPC(9).tipoCol);
      totals.setTipoCol(6, data.getPC(10).tipoCol);
      totals.getPC(1).titulo = "";
      totals.getPC(2).titulo = "";
      totals.getPC(3).titulo = "";
      totals.getPC(4).titulo = "";
      totals.getPC(5).titulo = "";
      totals.getPC(6).titulo = "";
      TablaDoc table = new TablaDoc(totals);
      table.calcPosis(section.iniX);
      table.incY = 12;
      table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 10));
      section.setTabla(table);
      blocks.add(section);
   }

   /**
    * Adds one row for each document type that has rows in either its current or its earlier list.
    * Each cell is the current total plus the earlier total of that column, so invoice net totals
    * of 3500 this month and 800 earlier give 4300. A type with both lists empty gets no row. The
    * row order is invoice, exempt, electronic invoice, debit note, electronic debit note, credit
    * note, electronic credit note.
    */
   private void addGrandTotals(Vector blocks) {
      if(this.invoices.size() + this.priorInvoices.size() > 0) {
         this.summaryTable.agregarComoFila(new Object[]{"FACTURA", Long.valueOf(this.invoices.getTotalColumna(5) + this.priorInvoices.getTotalColumna(5)), Long.valueOf(this.invoices.getTotalColumna(6) + this.priorInvoices.getTotalColumna(6)), Long.valueOf(this.invoices.getTotalColumna(7) + this.priorInvoices.getTotalColumna(7)), Long.valueOf(this.invoices.getTotalColumna(8) + this.priorInvoices.getTotalColumna(8)), Long.valueOf(this.invoices.getTotalColumna(9) + this.priorInvoices.getTotalColumna(9)), Long.valueOf(this.invoices.getTotalColumna(10) + this.priorInvoices.getTotalColumna(10))});
      }

      if(this.exemptInvoices.size() + this.priorExemptInvoices.size() > 0) {
         this.summaryTable.agregarComoFila(new Object[]{"FACTURA EXENTA", Long.valueOf(this.exemptInvoices.getTotalColumna(5) + this.priorExemptInvoices.getTotalColumna(5)), Long.valueOf(this.exemptInvoices.getTotalColumna(6) + this.priorExemptInvoices.getTotalColumna(6)), Long.valueOf(this.exemptInvoices.getTotalColumna(7) + this.priorExemptInvoices.getTotalColumna(7)), Long.valueOf(this.exemptInvoices.getTotalColumna(8) + this.priorExemptInvoices.getTotalColumna(8)), Long.valueOf(this.exemptInvoices.getTotalColumna(9) + this.priorExemptInvoices.getTotalColumna(9)), Long.valueOf(this.exemptInvoices.getTotalColumna(10) + this.priorExemptInvoices.getTotalColumna(10))});
      }

      if(this.electronicInvoices.size() + this.priorElectronicInvoices.size() > 0) {
         this.summaryTable.agregarComoFila(new Object[]{"FACTURA ELECTR\u00d3NICA", Long.valueOf(this.electronicInvoices.getTotalColumna(5) + this.priorElectronicInvoices.getTotalColumna(5)), Long.valueOf(this.electronicInvoices.getTotalColumna(6) + this.priorElectronicInvoices.getTotalColumna(6)), Long.valueOf(this.electronicInvoices.getTotalColumna(7) + this.priorElectronicInvoices.getTotalColumna(7)), Long.valueOf(this.electronicInvoices.getTotalColumna(8) + this.priorElectronicInvoices.getTotalColumna(8)), Long.valueOf(this.electronicInvoices.getTotalColumna(9) + this.priorElectronicInvoices.getTotalColumna(9)), Long.valueOf(this.electronicInvoices.getTotalColumna(10) + this.priorElectronicInvoices.getTotalColumna(10))});
      }

      if(this.debitNotes.size() + this.priorDebitNotes.size() > 0) {
         this.summaryTable.agregarComoFila(new Object[]{"NOTA DE D\u00c9BITO", Long.valueOf(this.debitNotes.getTotalColumna(5) + this.priorDebitNotes.getTotalColumna(5)), Long.valueOf(this.debitNotes.getTotalColumna(6) + this.priorDebitNotes.getTotalColumna(6)), Long.valueOf(this.debitNotes.getTotalColumna(7) + this.priorDebitNotes.getTotalColumna(7)), Long.valueOf(this.debitNotes.getTotalColumna(8) + this.priorDebitNotes.getTotalColumna(8)), Long.valueOf(this.debitNotes.getTotalColumna(9) + this.priorDebitNotes.getTotalColumna(9)), Long.valueOf(this.debitNotes.getTotalColumna(10) + this.priorDebitNotes.getTotalColumna(10))});
      }

      if(this.electronicDebitNotes.size() + this.priorElectronicDebitNotes.size() > 0) {
         this.summaryTable.agregarComoFila(new Object[]{"NOTA DE D\u00c9BITO ELECTR\u00d3NICA", Long.valueOf(this.electronicDebitNotes.getTotalColumna(5) + this.priorElectronicDebitNotes.getTotalColumna(5)), Long.valueOf(this.electronicDebitNotes.getTotalColumna(6) + this.priorElectronicDebitNotes.getTotalColumna(6)), Long.valueOf(this.electronicDebitNotes.getTotalColumna(7) + this.priorElectronicDebitNotes.getTotalColumna(7)), Long.valueOf(this.electronicDebitNotes.getTotalColumna(8) + this.priorElectronicDebitNotes.getTotalColumna(8)), Long.valueOf(this.electronicDebitNotes.getTotalColumna(9) + this.priorElectronicDebitNotes.getTotalColumna(9)), Long.valueOf(this.electronicDebitNotes.getTotalColumna(10) + this.priorElectronicDebitNotes.getTotalColumna(10))});
      }

      if(this.creditNotes.size() + this.priorCreditNotes.size() > 0) {
         this.summaryTable.agregarComoFila(new Object[]{"NOTA DE CR\u00c9DITO", Long.valueOf(this.creditNotes.getTotalColumna(5) + this.priorCreditNotes.getTotalColumna(5)), Long.valueOf(this.creditNotes.getTotalColumna(6) + this.priorCreditNotes.getTotalColumna(6)), Long.valueOf(this.creditNotes.getTotalColumna(7) + this.priorCreditNotes.getTotalColumna(7)), Long.valueOf(this.creditNotes.getTotalColumna(8) + this.priorCreditNotes.getTotalColumna(8)), Long.valueOf(this.creditNotes.getTotalColumna(9) + this.priorCreditNotes.getTotalColumna(9)), Long.valueOf(this.creditNotes.getTotalColumna(10) + this.priorCreditNotes.getTotalColumna(10))});
      }

      if(this.electronicCreditNotes.size() + this.priorElectronicCreditNotes.size() > 0) {
         this.summaryTable.agregarComoFila(new Object[]{"NOTA DE CR\u00c9DITO ELECTR\u00d3NICA", Long.valueOf(this.electronicCreditNotes.getTotalColumna(5) + this.priorElectronicCreditNotes.getTotalColumna(5)), Long.valueOf(this.electronicCreditNotes.getTotalColumna(6) + this.priorElectronicCreditNotes.getTotalColumna(6)), Long.valueOf(this.electronicCreditNotes.getTotalColumna(7) + this.priorElectronicCreditNotes.getTotalColumna(7)), Long.valueOf(this.electronicCreditNotes.getTotalColumna(8) + this.priorElectronicCreditNotes.getTotalColumna(8)), Long.valueOf(this.electronicCreditNotes.getTotalColumna(9) + this.priorElectronicCreditNotes.getTotalColumna(9)), Long.valueOf(this.electronicCreditNotes.getTotalColumna(10) + this.priorElectronicCreditNotes.getTotalColumna(10))});
      }

      // The overall sums are read before the blank spacer and the TOTALES row are appended, so
      // they cover only the per-type rows. With net rows of 4300 and -500, for example, TOTALES
      // shows 3800.
      long totalExempt = this.summaryTable.getTotalColumna(1);
      long totalNet = this.summaryTable.getTotalColumna(2);
      long totalIva = this.summaryTable.getTotalColumna(3);
      long totalIvaNoCredit = this.summaryTable.getTotalColumna(4);
      long totalOtherTaxes = this.summaryTable.getTotalColumna(5);
      long total = this.summaryTable.getTotalColumna(6);
      this.summaryTable.agregarComoFila(new Object[]{"", "", "", "", "", "", ""});
      this.summaryTable.agregarComoFila(new Object[]{"TOTALES", Long.valueOf(totalExempt), Long.valueOf(totalNet), Long.valueOf(totalIva), Long.valueOf(totalIvaNoCredit), Long.valueOf(totalOtherTaxes), Long.valueOf(total)});
      SeccionDocTabla section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
      section.setFonts(new Font(this.printFormat.fontName, 1, 10), new Font(this.printFormat.fontName, 0, 8));
      TablaDoc table = new TablaDoc(this.summaryTable);
      table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
      table.calcPosis(section.iniX);
      table.incY = 11;
      table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 10));
      section.setTabla(table);
      blocks.add(section);
   }

   /**
    * Adds a title block and a four-column credit summary. There is one row per listed type that
    * has rows in either period group, holding the combined net (column 6) and IVA (column 7)
    * totals and a fixed rate text, followed by a blank row and a Suma row.
    */
   private void addIvaSummary(Vector blocks) {
      SeccionDocTextoRico titleBlock = new SeccionDocTextoRico(this.margin, this.printFormat.paperWidth - this.margin);
      Vector paragraphs = new Vector();
      TextoRico title = new TextoRico();
      title.align = Util.CENTRO;
      title.tipoLetra = this.printFormat.fontName;
      title.porteLetra = 12;
      title.negrita = 1;
      title.texto = "Resumen Libro de Compras//";
      paragraphs.add(title);
      TextoRico subtitle = title.clon();
      subtitle.align = Util.IZQUIERDA;
      subtitle.porteLetra = 11;
      subtitle.negrita = 0;
      subtitle.texto = "Cr\u00e9dito Fiscal por las Compras del Mes";
      paragraphs.add(subtitle);
      titleBlock.setTextos(paragraphs);
      blocks.add(titleBlock);
      Informe summary = new Informe();
      summary.setTitulosColumnas(new String[]{"Concepto", "Base Imponible", "Tasa", "Impuesto"});
      summary.formatearCifras(new int[]{1, 2, 3});
      // Only the base and tax columns get the negative-parenthesis style, because the rate column
      // holds text.
      summary.setParentesisCifras(PropCol.PARENTESIS_NEGATIVOS, new int[]{1, 3});
      summary.setAnchosCol(new int[]{1, 32, 14, 20});
      summary.expandirAnchosCol(0, this.printFormat.paperWidth - 2 * this.margin);
      summary.setAlignsCol(new int[]{Util.IZQUIERDA, Util.DERECHA, Util.DERECHA, Util.DERECHA});
      if(this.invoices.size() + this.priorInvoices.size() > 0) {
         long net = this.invoices.getTotalColumna(6) + this.priorInvoices.getTotalColumna(6);
         long iva = this.invoices.getTotalColumna(7) + this.priorInvoices.getTotalColumna(7);
         summary.agregarComoFila(new Object[]{"IVA Factura Afecta a IVA", Long.valueOf(net), "19,0", Long.valueOf(iva)});
      }

      if(this.electronicInvoices.size() + this.priorElectronicInvoices.size() > 0) {
         long net = this.electronicInvoices.getTotalColumna(6) + this.priorElectronicInvoices.getTotalColumna(6);
         long iva = this.electronicInvoices.getTotalColumna(7) + this.priorElectronicInvoices.getTotalColumna(7);
         summary.agregarComoFila(new Object[]{"IVA Factura Electr\u00f3nica Afecta a IVA", Long.valueOf(net), "19,0", Long.valueOf(iva)});
      }

      if(this.debitNotes.size() + this.priorDebitNotes.size() > 0) {
         long net = this.debitNotes.getTotalColumna(6) + this.priorDebitNotes.getTotalColumna(6);
         long iva = this.debitNotes.getTotalColumna(7) + this.priorDebitNotes.getTotalColumna(7);
         summary.agregarComoFila(new Object[]{"IVA Nota de D\u00e9bito", Long.valueOf(net), "19,0", Long.valueOf(iva)});
      }

      if(this.electronicDebitNotes.size() + this.priorElectronicDebitNotes.size() > 0) {
         long net = this.electronicDebitNotes.getTotalColumna(6) + this.priorElectronicDebitNotes.getTotalColumna(6);
         long iva = this.electronicDebitNotes.getTotalColumna(7) + this.priorElectronicDebitNotes.getTotalColumna(7);
         summary.agregarComoFila(new Object[]{"IVA Nota de D\u00e9bito Electr\u00f3nica", Long.valueOf(net), "19,0", Long.valueOf(iva)});
      }

      if(this.creditNotes.size() + this.priorCreditNotes.size() > 0) {
         long net = this.creditNotes.getTotalColumna(6) + this.priorCreditNotes.getTotalColumna(6);
         long iva = this.creditNotes.getTotalColumna(7) + this.priorCreditNotes.getTotalColumna(7);
         summary.agregarComoFila(new Object[]{"IVA Nota de Cr\u00e9dito", Long.valueOf(net), "19,0", Long.valueOf(iva)});
      }

      if(this.electronicCreditNotes.size() + this.priorElectronicCreditNotes.size() > 0) {
         long net = this.electronicCreditNotes.getTotalColumna(6) + this.priorElectronicCreditNotes.getTotalColumna(6);
         long iva = this.electronicCreditNotes.getTotalColumna(7) + this.priorElectronicCreditNotes.getTotalColumna(7);
         summary.agregarComoFila(new Object[]{"IVA Nota de Cr\u00e9dito Electr\u00f3nica", Long.valueOf(net), "19,0", Long.valueOf(iva)});
      }

      summary.agregarComoFila(new Object[]{"", "", "", ""});
      // Suma totals columns 1 and 3 after the blank row has been added and before its own row goes
      // in, and its rate cell is left empty.
      summary.agregarComoFila(new Object[]{"Suma", Long.valueOf(summary.getTotalColumna(1)), "", Long.valueOf(summary.getTotalColumna(3))});
      SeccionDocTabla section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
      section.setFonts(new Font(this.printFormat.fontName, 1, 10), new Font(this.printFormat.fontName, 0, 8));
      TablaDoc table = new TablaDoc(summary);
      table.calcPosis(section.iniX);
      table.setEstiloRayas(TablaDoc.ESTILORAYAS_TODAS);
      table.incY = 11;
      table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 10));
      section.setTabla(table);
      blocks.add(section);
   }

   /**
    * Adds a centred title and a two-column table of four labelled lines. Their amounts are the
    * fixed text 0; nothing in this method computes them. The label column is sized against half
    * the usable width, the value column is right-aligned, and negative values use the parenthesis
    * style.
    */
   private void addSurchargeControl(Vector blocks) {
      SeccionDocTextoRico titleBlock = new SeccionDocTextoRico(this.margin, this.printFormat.paperWidth - this.margin);
      Vector paragraphs = new Vector();
      TextoRico title = new TextoRico();
      title.align = Util.CENTRO;
      title.tipoLetra = this.printFormat.fontName;
      title.porteLetra = 12;
      title.negrita = 1;
      title.texto = "CONTROL DE RECARGOS DE IVA";
      paragraphs.add(title);
      titleBlock.setTextos(paragraphs);
      blocks.add(titleBlock);
      SeccionDocTabla section = new SeccionDocTabla(this.margin, this.printFormat.paperWidth - this.margin);
      section.setFonts(new Font(this.printFormat.fontName, 1, 10), new Font(this.printFormat.fontName, 0, 8));
      Informe control = new Informe();
      control.inicializarColumnas(2);
      control.formatearCifras(new int[]{1});
      control.setParentesisCifras(PropCol.PARENTESIS_NEGATIVOS, new int[]{1});
      control.setAnchosCol(new int[]{1, 17});
      control.expandirAnchosCol(0, (this.printFormat.paperWidth - 2 * this.margin) / 2);
      control.setAlignsCol(new int[]{Util.IZQUIERDA, Util.DERECHA});
      control.agregarComoFila(new Object[]{"Saldo Anterior Reajustado", "0"});
      control.agregarComoFila(new Object[]{"Recargos del Per\u00edodo", "0"});
      control.agregarComoFila(new Object[]{"Imputaciones del Per\u00edodo", "0"});
      control.agregarComoFila(new Object[]{"Remanente Mes Siguiente", "0"});
      TablaDoc table = new TablaDoc(control);
      table.calcPosis(section.iniX);
      table.incY = 11;
      table.setFuenteDetalles(new Font(this.printFormat.fontName, 0, 10));
      table.agregarCeldaSubrayada(4, 1);
      section.setTabla(table);
      blocks.add(section);
   }

   // true when any document from earlier months is listed
   private boolean hasPriorDocuments() {
      return this.priorInvoices.size() > 0 || this.priorElectronicInvoices.size() > 0 || this.priorExemptInvoices.size() > 0 || this.priorElectronicExemptInvoices.size() > 0 || this.priorDebitNotes.size() > 0 || this.priorElectronicDebitNotes.size() > 0 || this.priorCreditNotes.size() > 0 || this.priorElectronicCreditNotes.size() > 0;
   }

   /**
    * Builds the XML purchase ledger from the lists fetched by buildReport. buildPages must have
    * run first, or size() on a still-null list throws NullPointerException. The envelope ID is LC
    * followed by the two-digit month and the year, so month 3 gives LC03 and then the year. The
    * cover carries the issuer and sender RUT, the period as year-month, the resolution date and
    * number, and the fixed values COMPRA, MENSUAL and TOTAL.
    */
   private Element buildXml() {
      Element root = (new Element("LibroCompraVenta")).setAttribute("version", "1.0");
      Element envelope = (new Element("EnvioLibro")).setAttribute("ID", "LC" + Util.getConCeros(this.period.month, 2) + "" + this.period.year);
      Element cover = new Element("Caratula");
      cover.addContent((new Element("RutEmisorLibro")).setText(Util.formatRut(DocumentTypes.issuer.rut)));
      cover.addContent((new Element("RutEnvia")).setText(Util.formatRut(DocumentTypes.issuer.senderRut)));
      cover.addContent((new Element("PeriodoTributario")).setText(this.period.year + "-" + Util.getConCeros(this.period.month, 2)));
      cover.addContent((new Element("FchResol")).setText(DocumentTypes.issuer.resolutionDate.getSII()));
      cover.addContent((new Element("NroResol")).setText("" + DocumentTypes.issuer.resolutionNumber));
      cover.addContent((new Element("TipoOperacion")).setText("COMPRA"));
      cover.addContent((new Element("TipoLibro")).setText("MENSUAL"));
      cover.addContent((new Element("TipoEnvio")).setText("TOTAL"));
      envelope.addContent(cover);
      Element periodSummary = new Element("ResumenPeriodo");
      // Period totals are added in this order: invoice, exempt invoice, credit note, electronic
      // credit note, debit note, electronic debit note, electronic invoice, electronic exempt
      // invoice. Each type is added only when either of its lists has rows.
      if(this.invoices.size() > 0 || this.priorInvoices.size() > 0) {
         periodSummary.addContent(this.buildPeriodTotals(this.invoices, this.priorInvoices, DocumentTypes.FACTURA));
      }

      if(this.exemptInvoices.size() > 0 || this.priorExemptInvoices.size() > 0) {
         periodSummary.addContent(this.buildPeriodTotals(this.exemptInvoices, this.priorExemptInvoices, DocumentTypes.FACTURA_EXENTA));
      }

      if(this.creditNotes.size() > 0 || this.priorCreditNotes.size() > 0) {
         periodSummary.addContent(this.buildPeriodTotals(this.creditNotes, this.priorCreditNotes, DocumentTypes.NOTA_CREDITO));
      }

      if(this.electronicCreditNotes.size() > 0 || this.priorElectronicCreditNotes.size() > 0) {
         periodSummary.addContent(this.buildPeriodTotals(this.electronicCreditNotes, this.priorElectronicCreditNotes, DocumentTypes.NOTA_CREDITO_ELECTRONICA));
      }

      if(this.debitNotes.size() > 0 || this.priorDebitNotes.size() > 0) {
         periodSummary.addContent(this.buildPeriodTotals(this.debitNotes, this.priorDebitNotes, DocumentTypes.NOTA_DEBITO));
      }

      if(this.electronicDebitNotes.size() > 0 || this.priorElectronicDebitNotes.size() > 0) {
         periodSummary.addContent(this.buildPeriodTotals(this.electronicDebitNotes, this.priorElectronicDebitNotes, DocumentTypes.NOTA_DEBITO_ELECTRONICA));
      }

      if(this.electronicInvoices.size() > 0 || this.priorElectronicInvoices.size() > 0) {
         periodSummary.addContent(this.buildPeriodTotals(this.electronicInvoices, this.priorElectronicInvoices, DocumentTypes.FACTURA_ELECTRONICA));
      }

      if(this.electronicExemptInvoices.size() > 0 || this.priorElectronicExemptInvoices.size() > 0) {
         periodSummary.addContent(this.buildPeriodTotals(this.electronicExemptInvoices, this.priorElectronicExemptInvoices, DocumentTypes.FACTURA_EXENTA_ELECTRONICA));
      }

      envelope.addContent(periodSummary);
      // Detail rows follow the period summary, with each type's current list before its earlier
      // list. Empty lists add nothing.
      this.addDetailRows(envelope, this.invoices, DocumentTypes.FACTURA);
      this.addDetailRows(envelope, this.priorInvoices, DocumentTypes.FACTURA);
      this.addDetailRows(envelope, this.electronicInvoices, DocumentTypes.FACTURA_ELECTRONICA);
      this.addDetailRows(envelope, this.priorElectronicInvoices, DocumentTypes.FACTURA_ELECTRONICA);
      this.addDetailRows(envelope, this.exemptInvoices, DocumentTypes.FACTURA_EXENTA);
      this.addDetailRows(envelope, this.priorExemptInvoices, DocumentTypes.FACTURA_EXENTA);
      this.addDetailRows(envelope, this.electronicExemptInvoices, DocumentTypes.FACTURA_EXENTA_ELECTRONICA);
      this.addDetailRows(envelope, this.priorElectronicExemptInvoices, DocumentTypes.FACTURA_EXENTA_ELECTRONICA);
      this.addDetailRows(envelope, this.creditNotes, DocumentTypes.NOTA_CREDITO);
      this.addDetailRows(envelope, this.priorCreditNotes, DocumentTypes.NOTA_CREDITO);
      this.addDetailRows(envelope, this.electronicCreditNotes, DocumentTypes.NOTA_CREDITO_ELECTRONICA);
      this.addDetailRows(envelope, this.priorElectronicCreditNotes, DocumentTypes.NOTA_CREDITO_ELECTRONICA);
      this.addDetailRows(envelope, this.debitNotes, DocumentTypes.NOTA_DEBITO);
      this.addDetailRows(envelope, this.priorDebitNotes, DocumentTypes.NOTA_DEBITO);
      this.addDetailRows(envelope, this.electronicDebitNotes, DocumentTypes.NOTA_DEBITO_ELECTRONICA);
      this.addDetailRows(envelope, this.priorElectronicDebitNotes, DocumentTypes.NOTA_DEBITO_ELECTRONICA);
      root.addContent(envelope);
      return root;
   }

   /**
    * Writes one Detalle element per row, reading fixed columns: 0 number, 2 date in short form, 4
    * RUT after formatting, 3 supplier name, 6 net, 7 IVA and 10 total. Columns 8 and 9 are not
    * written, and the tax-rate element is fixed text.
    */
   private void addDetailRows(Element envelope, Informe data, int documentType) {
      for(int row = 0; row < data.size(); ++row) {
         Element detail = new Element("Detalle");
         detail.addContent((new Element("TpoDoc")).setText("" + documentType));
         detail.addContent((new Element("NroDoc")).setText("" + data.getLong(row, 0)));
         detail.addContent((new Element("TasaImp")).setText("19"));
         detail.addContent((new Element("FchDoc")).setText(data.getFecha(row, 2).getSCorta()));
         detail.addContent((new Element("RUTDoc")).setText(Util.formatRut("" + data.get(row, 4))));
         detail.addContent((new Element("RznSoc")).setText("" + data.get(row, 3)));
         // MntExe is written only when the exempt cell passes Validador.esLong with 1L. The net,
         // IVA and total amounts are written for every row.
         if(Validador.esLong("" + data.get(row, 5), 1L)) {
            detail.addContent((new Element("MntExe")).setText("" + data.getLong(row, 5)));
         }

         detail.addContent((new Element("MntNeto")).setText("" + data.getLong(row, 6)));
         detail.addContent((new Element("MntIVA")).setText("" + data.getLong(row, 7)));
         // Each row's type name and document number are printed to standard output as the element
         // is built.
         System.out.println(DocumentTypes.getName(documentType) + " N\u00b0" + data.getLong(row, 0));
         detail.addContent((new Element("MntTotal")).setText("" + data.getLong(row, 10)));
         envelope.addContent(detail);
      }

   }

   /**
    * Combines a current list and an earlier list into one TotalesPeriodo element, holding the
    * exempt, net, IVA and total sums from columns 5, 6, 7 and 10. For types where
    * DocumentTypes.hasNegativeAmounts is true, a negative sum is made positive, so a credit-note
    * net of -1500 is written as 1500. Sums that are already positive are left as they are, and
    * other types keep their sign.
    */
   private Element buildPeriodTotals(Informe current, Informe prior, int documentType) {
      long exempt = current.getTotalColumna(5) + prior.getTotalColumna(5);
      long net = current.getTotalColumna(6) + prior.getTotalColumna(6);
      long iva = current.getTotalColumna(7) + prior.getTotalColumna(7);
      long total = current.getTotalColumna(10) + prior.getTotalColumna(10);
      // these document types are reported with positive totals
      if(DocumentTypes.hasNegativeAmounts(documentType)) {
         if(exempt < 0L) {
            exempt = -exempt;
         }

         if(net < 0L) {
            net = -net;
         }

         if(iva < 0L) {
            iva = -iva;
         }

         if(total < 0L) {
            total = -total;
         }
      }

      Element totals = new Element("TotalesPeriodo");
      totals.addContent((new Element("TpoDoc")).setText("" + documentType));
      totals.addContent((new Element("TotMntExe")).setText("" + exempt));
      totals.addContent((new Element("TotMntNeto")).setText("" + net));
      totals.addContent((new Element("TotMntIVA")).setText("" + iva));
      totals.addContent((new Element("TotMntTotal")).setText("" + total));
      return totals;
   }

   /**
    * Writes the XML ledger to the work directory as libroc_ plus the two-digit month, a dash, the
    * year and .xml; month 7, for example, gives libroc_07- followed by the year. It then opens
    * that file. Like buildXml, it needs the lists that buildPages fetches.
    */
   public void exportXml() throws Exception {
      String path = Util.getWorkDir() + File.separator + "libroc_" + Util.getConCeros(this.period.month, 2) + "-" + this.period.year + ".xml";
      XmlUtil.writeElement(this.buildXml(), path);
      UtilI.openFile(path);
   }

}
