/*
 * Lays out and prints a receipt for one expense and its optional payment, both on screen and on a
 * printer. The constructor loads the page configuration and may embed a scaled preview panel in a
 * caller's panel. setData stores the expense and payment and calls paginate, which builds the
 * header, the two detail tables, the bank block, the signatures and the footer as sections, then
 * hands them to ManejadorSeccionesDoc to split into pages. Both the Printable print method and the
 * preview draw a page through paintPage, which delegates to that paginator, so setData must run
 * before any page is drawn. printReport sends the job through a printer list or a print dialog,
 * and in text driver mode also renders page zero through GraficoTexto.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.BranchAllocation;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Expense;
import facturacion.ent.ExpensePrintConfig;
import facturacion.ent.Payment;
import facturacion.ent.Units;
import reutil.EtiqCont;
import reutil.Impresora;
import reutil.SeccionDocTabla;
import reutil.SeccionDocFirmas;
import reutil.SeccionDocPiePagina;
import reutil.Papel;
import reutil.GraficoTexto;
import reutil.ManejadorSeccionesDoc;
import reutil.Informe;
import reutil.Imprimidor;
import reutil.SeccionDocAgrupH;
import reutil.FirmaDoc;
import reutil.TablaDoc;
import reutil.SeccionDocTitulo;
import reutil.Util;
import reutil.UtilI;

public class ExpenseReceiptPrinter implements Printable
{
   // The defaults (letter) stand when the configuration cannot be read.
   public ExpensePrintConfig pageSettings = new ExpensePrintConfig();
   /**
    * Left margin, also used as the right margin: the sections span from marginLeft to pageWidth -
    * marginLeft.
    */
   public int marginLeft = Units.fromMillimeters(15);
   /**
    * Top margin, passed to the paginator both as the start of the usable band and as the drawing
    * offset in paintPage.
    */
   public int marginTop = Units.fromMillimeters(15);
   public boolean showBorders = false;
   private JDialog owner;
   private JPanel previewPanel;
   /**
    * Preview size computed in attachPreview so the embedded panel keeps the page's aspect ratio.
    */
   int scaledWidth;
   int scaledHeight;
   Expense expense;
   private Payment payment;
   /**
    * Built by paginate and null until setData has run; paintPage dereferences it, so pages can
    * only be drawn after pagination.
    */
   public ManejadorSeccionesDoc paginator;
   /**
    * One entry per page as returned by the paginator; its size is the page count, which is zero
    * before any pagination.
    */
   private Vector pageList = new Vector();
   /**
    * Printer definition set by setReport and used by printReport and by the GraficoTexto writers.
    */
   Impresora report;
   int currentPage = 0;

   /**
     * Muestra una vista previa de la impresión.
     */
   public void showPreview(boolean isHighDPI)
   {
      if(UtilI.versionEvaluacion) {
         UtilI.showMessage(owner, "La versión de evaluación no imprime este documento.");
         return;
      }

      // Non-modal, so the owner window stays usable while the preview is open.
      JDialog previewDialog = new JDialog(owner, "Preview impresión.", false);
      JScrollPane jScrollPane = new JScrollPane();
      previewDialog.add(jScrollPane);

      // The window is the page plus 31 pixels, capped at 798 by 540; for a 612 by 842 page the
      // width is min(643, 798) = 643 and the height is capped at 540, so the page scrolls.
      int previewW = 798, previewH = 540;
      previewW = Math.min(pageSettings.pageWidth + 31, previewW);
      previewH = Math.min(pageSettings.pageHeight + 31, previewH);
      previewDialog.setSize(previewW, previewH);
      // Unlike the embedded preview, this panel gets the unscaled page size and relies on the
      // scroll pane to show all of it.
      PreviewPanel3 previewPanel = new PreviewPanel3(this, previewDialog, false, isHighDPI);
      previewPanel.setPreferredSize(new Dimension(pageSettings.pageWidth, pageSettings.pageHeight));
      jScrollPane.setViewportView(previewPanel);
      jScrollPane.getVerticalScrollBar().setUnitIncrement(20);
      UtilI.showWindow(previewDialog);
      previewDialog.repaint();
   }

   /**
    * Page count from the last pagination; print uses it to end the print loop.
    */
   public int pageCount()
   {
      return pageList.size();
   }

   /**
    * Stores the data and repaginates at once; if building the sections throws, the error is shown
    * and the earlier paginator and page list stay as they were.
    */
   public void setData(Expense expense, Payment payment)
   {
      this.expense = expense;
      this.payment = payment;

      try {
         paginate();
      } catch (Exception e) {
         UtilI.showError(owner, e);
      }

      // Rendering restarts at the first page after every data change.
      currentPage = 0;
   }

   /**
     * Construye los bloques a imprimir y los divide en páginas.
     */
   public void paginate() throws Exception
   {
      Vector items = new Vector();
      buildExpenseBlocks(items);

      // The usable band runs from marginTop to printableHeight - marginTop, so the same margin is
      // kept at the bottom of the printable height.
      paginator = new ManejadorSeccionesDoc(items, marginTop, pageSettings.printableHeight - marginTop);
      pageList = paginator.getNItemsPorPagina();

      // Only footer mode 1 turns on setNPaginaSiempre; other modes leave the paginator's default.
      if(pageSettings.footerMode == 1) {
         paginator.setNPaginaSiempre(pageSettings.footerMode == 1);
      }

      // The embedded preview, when there is one, is redrawn with the new pages.
      if(previewPanel != null)
         previewPanel.repaint();
   }

   public ExpenseReceiptPrinter(JDialog owner, JPanel attachPanel)
   {

      //Carga de configuración de impresión.
      try {
         // If loading fails, the error is shown and the default settings from the field
         // initializer are kept.
         pageSettings = AppContext.CatalogService.getExpensePrintConfig(AppContext.Session);
      } catch (Exception e) {
         UtilI.showError(owner, e);
      }

      // normalize runs on either the loaded or the default settings before any size is read from
      // them.
      pageSettings.normalize();

      // Order matters: attachPreview reads the page size, so the configuration has to be loaded
      // first.
      setReport(DocumentTypes.expenseReport);
      attachPreview(owner, attachPanel);
   }

   private void attachPreview(JDialog owner, JPanel attachPanel)
   {
      // owner is stored even when no panel is given, because the message and error dialogs use it
      // as their parent.
      this.owner = owner;

      if(UtilI.versionEvaluacion) {
         UtilI.showMessage(owner, "La versión de evaluación no imprime este documento.");
      }

      // With no panel, only the separate window from showPreview is available.
      if(attachPanel == null)
         return;

      previewPanel = new PreviewPanel3(this, owner, true, false);
      attachPanel.add(previewPanel, 0);
      // pack lays out the owner so the panel's real size can be read below.
      owner.pack();

      int currentW = previewPanel.getSize().width;
      int currentH = previewPanel.getSize().height;

      int targetW = pageSettings.pageWidth;
      int targetH = pageSettings.pageHeight;
      // Cross-multiplying compares aspect ratios without division; if the panel is relatively
      // taller than the page, width limits the scale. Example: panel 300x500, page 600x800 gives
      // 500*600 = 300000 > 800*300 = 240000, so width is 299 and height 800*299/600 = 398.
      if(currentH * targetW > targetH * currentW) {
         scaledWidth = currentW - 1;
         scaledHeight = (targetH * scaledWidth) / targetW;
      } else {
         // Otherwise height limits: panel 500x300, page 600x800 gives height 299 and width
         // 600*299/800 = 224.
         scaledHeight = currentH - 1;
         scaledWidth = (targetW * scaledHeight) / targetH;
      }

      previewPanel.setPreferredSize(new Dimension(scaledWidth, scaledHeight));
      // FlowLayout keeps the panel at its preferred scaled size instead of stretching it to the
      // container.
      FlowLayout layout = new FlowLayout();
      attachPanel.setLayout(layout);

      previewPanel.repaint();
   }

   public void setReport(Impresora source)
   {
      report = source.clon();
      report.nombreCompleto = report.nombreCompleto;
   }

   public boolean printReport()
   {
      if(UtilI.versionEvaluacion) {
         UtilI.showMessage(owner, "La versión de evaluación no imprime este documento.");
         return false;
      }

      try {
         // With the printer-list option, imprimeGT gets the printer list from the data service,
         // the report definition and a Papel of the configured size and orientation; otherwise
         // imprime gets the owner window, page size and orientation. Both receive this object as
         // the Printable and the configured expense printer name.
         if(DocumentTypes.options.contains(DocumentTypes.USE_PRINTER_LIST)) {
            Vector items = AppContext.DataAccess.getPrinters(AppContext.Session);
            Imprimidor.imprimeGT("Gasto ID " + expense.id,
               this,
               items,
               this.report,
               new Papel(pageSettings.pageWidth, pageSettings.pageHeight, pageSettings.landscape == 1),
               DocumentTypes.getPrinterName(DocumentTypes.EXPENSE_PRINTER),
               true);
         } else {
            Imprimidor.imprime(owner,
               "Gasto Id " + expense.id,
               this,
               pageSettings.pageWidth,
               pageSettings.pageHeight,
               pageSettings.landscape == 1,
               DocumentTypes.getPrinterName(DocumentTypes.EXPENSE_PRINTER));
         }
      } catch(Exception e) {
         UtilI.showError(owner, e);
         return false;
      }

      // In text driver mode (modoDriver 0) the receipt is also rendered through GraficoTexto with
      // a null Graphics, so paintPage takes its text path; only page 0 is produced, and go gets
      // the page height.
      if(report.modoDriver == 0)
      {
         GraficoTexto pageWriter = new GraficoTexto(report);
         paintPage(null, pageWriter, 0);
         try {
            pageWriter.go(report, pageSettings.pageHeight);
         } catch(Exception e) {
            UtilI.showError(owner, e);
            return false;
         }
      }

      return true;
   }

   /**
   * Pinta en el objeto gráfico de la impresora la página pedida.
   */
   public int print(Graphics pg, PageFormat pf, int pageNum) throws PrinterException
   {
      // Page indexes are zero-based: with 2 pages, indexes 0 and 1 print and 2 returns
      // NO_SUCH_PAGE, which ends the job.
      if(pageNum + 1 > pageCount())
      {
         return NO_SUCH_PAGE;
      }

      Graphics2D g2 = (Graphics2D)pg;

      int w = pageSettings.pageWidth;
      int h = pageSettings.pageHeight;

      // The Paper covers the whole page with no imageable margins, so placement depends only on
      // the section coordinates and the configured offsets.
      Paper paper = new Paper();
      paper.setSize(w * 1.0, h * 1.0);
      paper.setImageableArea(0, 0, (w * 1.0), (h * 1.0));
      pf.setPaper(paper);

      // offsetX and offsetY shift the whole page to suit the printer; the clip then limits drawing
      // to one page size from that shifted origin.
      g2.translate(pageSettings.offsetX, pageSettings.offsetY);
      g2.setClip(0, 0, w, h);
      paintPage(g2, new GraficoTexto(report), pageNum);
      return Printable.PAGE_EXISTS;
   }

   /**
    * Construye los bloques que se imprimirán con la información del gasto y del pago.
    */
   private void buildExpenseBlocks(Vector items) throws Exception
   {
      // Header section: title text in the configured title font, logo with its configured size,
      // optional border and centering, spanning the margins.
      SeccionDocTitulo label2 = new SeccionDocTitulo(marginLeft, pageSettings.pageWidth - marginLeft);
      label2.setFuenteArriba(new Font(pageSettings.fontName, Font.PLAIN, pageSettings.titleFontSize));
      label2.setTexto(pageSettings.headerText);
      label2.setLogoSize(pageSettings.headerImageWidth, pageSettings.headerImageHeight);
      label2.setLogo(owner, DocumentTypes.logo);
      label2.setBorder(pageSettings.headerBorder == 1);
      label2.setTextoCentrado(pageSettings.headerCentered == 1);

      items.add(label2);

      // Horizontal group holding two side-by-side tables: expense details on the left, identifiers
      // and amounts on the right.
      SeccionDocAgrupH section = new SeccionDocAgrupH(marginLeft, pageSettings.pageWidth - marginLeft);
      Informe data = new Informe();
      SeccionDocTabla cell;

      // Data de la izquierda con detalle gasto
      data.inicializarColumnas(2);
      data.setNegritaCol(1, true);
      String branchString = "";
      // With one allocation, only its branch name is shown. With several, the names are joined by
      // "; " and each carries its amount, rounded to 0 decimals and formatted by
      // getCifraConPuntos, inside "($...)". An empty allocation list leaves the branch text empty.
      for(int i=0; i < expense.branchAllocations.size(); i++) {
         BranchAllocation allocation = (BranchAllocation)expense.branchAllocations.get(i);
         String branchName = AppContext.CatalogService.getBranchName(AppContext.Session, allocation.branchId);
         if(expense.branchAllocations.size() == 1) {
            branchString = branchName;
            break;
         }
         if(i > 0)
            branchString += "; ";
         branchString += branchName + "($"+ Util.getCifraConPuntos(Util.round(allocation.amount, 0)) + ")";
      }

      data.agregarComoFila(new Object[]{"Sucursal", branchString});
      data.agregarComoFila(new Object[]{"Tipo Doc", DocumentTypes.documentTypeName(expense.docType)});
      // Optional rows appear only when their id or number is positive or their text is non-empty,
      // and each name is looked up through the services by its id.
      if(expense.docNumber > 0) {
         data.agregarComoFila(new Object[]{"N°Doc", expense.docNumber});
      }
      data.agregarComoFila(new Object[]{"Descripción", this.expense.description});
      if(expense.provider.length() > 0) {
         data.agregarComoFila(new Object[]{"Prestador", this.expense.provider});
      }

      if(expense.authorizedBy > 0) {
         String user_name = AppContext.DataAccess.getEmployeeName(AppContext.Session, expense.authorizedBy);
         data.agregarComoFila(new Object[]{"Quien Autoriza", user_name});
      }

      if(expense.costCenterId > 0) {
         String costo_centro = AppContext.DataAccess.getCostCenterName(AppContext.Session, expense.costCenterId);
         data.agregarComoFila(new Object[]{"Centro Costo", costo_centro});
      }

      if(expense.accountId > 0) {
         String cuenta_contable = AppContext.DataAccess.getAccountName(AppContext.Session, expense.accountId);
         data.agregarComoFila(new Object[]{"Cuenta Contable", cuenta_contable});
      }

      if(expense.expenseTypeId > 0) {
         String tipo_gasto = AppContext.CatalogService.getExpenseTypeName(AppContext.Session, expense.expenseTypeId);
         data.agregarComoFila(new Object[]{"Tipo Gasto", tipo_gasto});
      }

      if(payment != null && payment.notes.length() > 0) {
         data.agregarComoFila(new Object[]{"Obs Pago", payment.notes});
      }

      // Split point 31% of the way from the left margin to the right margin: with marginLeft 40
      // and pageWidth 600, (40*31 + 560*69)/100 = 398.
      int divider = (marginLeft * 31 + (pageSettings.pageWidth - marginLeft) * 69) / 100;

      TablaDoc tb = new TablaDoc(data);

      int[] rw = {divider - 3};

      // The left table ends 3 units before the divider and splits its width 29/71 between label
      // and value; the right table starts 3 units after it, leaving a 6-unit gap.
      tb.setPosis(Util.splitColumns(section.iniX, rw[0], new int[]{29, 71}));
      // Row step is the font size plus 3 units of spacing.
      tb.incY = pageSettings.fontSize + 3;

      cell = new SeccionDocTabla(marginLeft, divider );
      cell.setFonts(null, new Font(pageSettings.fontName, Font.PLAIN, pageSettings.fontSize ));
      cell.setTabla(tb);
      section.agregarSeccion(cell);

      // Datos a la derecha con detalle pago
      data = new Informe();

      data.inicializarColumnas(2);
      data.setNegritaCol(1, true);
      // Values in the right table are aligned to the right.
      data.setAlignCol(1, Util.DERECHA);
      data.agregarComoFila(new Object[]{"ID Gasto" , this.expense.id});
      data.agregarComoFila(new Object[]{"Fecha" , this.expense.date + ""});
      data.agregarComoFila(new Object[]{"Monto" , "$ " + Util.getCifraConPuntos(expense.amount) });

      if(payment != null) {
         data.agregarComoFila(new Object[]{"ID Pago", payment.id});
         data.agregarComoFila(new Object[]{"Tipo Pago", Payment.typeName(payment.typeCode)});
      }

      if(expense.settlementId > 0) {
         String rendiciones = AppContext.CatalogService.getSettlementName(AppContext.Session, expense.settlementId);
         data.agregarComoFila(new Object[]{"Rendición" , rendiciones});
      }

      TablaDoc tableBlock = new TablaDoc(data);
      tableBlock.setPosis(Util.splitColumns(divider + 3, section.finX, new int[]{39, 61}));
      tableBlock.incY = pageSettings.fontSize + 3;
      tableBlock.agregarCeldaEnNegrita(1, 1);
      tableBlock.agregarCeldaEnNegrita(2, 1);

      cell = new SeccionDocTabla(divider + 3, pageSettings.pageWidth - marginLeft);
      cell.setFonts(null, new Font(pageSettings.fontName, Font.PLAIN, pageSettings.fontSize ));
      cell.setTabla(tableBlock);

      section.agregarSeccion(cell);
      items.add(section);

      // *********************************************************************************************
      // Bloque de instrucciones de pago si el pago es un cheque o VV, etc
      addPaymentBlock(items);

      // *********************************************************************************************
      // Bloques de firma de las anotaciones.
      String recordBy = "";
      // One signature box per configured annotation, built from its label and content, with an
      // empty recorded-by text.
      Vector sbs = new Vector();
      for(int i=0; i < pageSettings.annotations.size(); i++) {
         EtiqCont item = (EtiqCont)pageSettings.annotations.get(i);

         FirmaDoc sb = new FirmaDoc(recordBy, true, item.etiqueta, item.contenido);
         sbs.add(sb);
      }

      // The signature row is added only when at least one annotation exists.
      if(sbs.size() != 0) {
         SeccionDocFirmas container = new SeccionDocFirmas(marginLeft + 5, pageSettings.pageWidth - marginLeft - 5);
         container.setFuente(new Font(pageSettings.fontName, Font.PLAIN, pageSettings.fontSize));
         for(int i=0; i < sbs.size(); i++ ) {
            FirmaDoc sb = (FirmaDoc)sbs.get(i);
            // Boxes are placed 135 units apart, starting 5 inside the left margin: with marginLeft
            // 40, the third box (i = 2) is at x = 315.
            sb.setX(marginLeft + 5 + i * 135);
            container.agregarFirma(sb);
         }
         items.add(container);
      }

      SeccionDocPiePagina footer = new SeccionDocPiePagina(marginLeft, pageSettings.pageWidth - marginLeft);
      footer.setFuente(new Font(pageSettings.fontName, Font.PLAIN, pageSettings.fontSize));
      // A useCustomFooter value of 1 picks the custom footer text; any other value picks the
      // default one.
      if(pageSettings.useCustomFooter == 1) {
         footer.setTextoAlPie(pageSettings.customFooter);
      } else {
         footer.setTextoAlPie(pageSettings.defaultFooter);
      }
      items.add(footer);
   }

   /**
    * Agrega el bloque con el detalle bancario del pago.
    */
   private void addPaymentBlock(Vector items) throws Exception
   {
      SeccionDocTabla cell;
      TablaDoc table;
      BankAccount bankAccount;
      String bankName;

      // With no payment, no bank block is added.
      if(payment == null) {
         return;
      }

      cell = new SeccionDocTabla(marginLeft, pageSettings.pageWidth - marginLeft);
      // Column titles use bold size 10; the body uses the configured font size.
      cell.setFonts(new Font(pageSettings.fontName, Font.BOLD, 10),
         new Font(pageSettings.fontName, Font.PLAIN, pageSettings.fontSize ));
      Informe data = new Informe();
      // Only typeCode CH, VV, TR and TD produce a block. Each looks up the bank account and bank
      // name, builds one row and widens the Banco column so the table fills the cell width. Any
      // other code returns without adding anything.
      if(payment.typeCode.equals("CH")) {
         bankAccount = AppContext.DataAccess.getBankAccount(AppContext.Session, payment.bankDetail.bankAccountId);
         bankName = AppContext.DataAccess.getBankName(AppContext.Session,  bankAccount.bankId);

         // CH alone has a fourth column, Fecha, with the bank detail date.
         data.agregarComoFila(new Object[]{ payment.bankDetail.number, bankAccount.accountNumber, bankName, payment.bankDetail.date });

         data.setTitulosColumnas((new String[]{"N°Cheque", "N°Cuenta", "Banco", "Fecha"}));
         data.setNegritaCol(2, true);
         data.setAnchosCol(new int[]{ 30, 30, 62, 30 });
         data.setAlignsCol(new int[]{ Util.IZQUIERDA, Util.IZQUIERDA,  Util.IZQUIERDA, Util.IZQUIERDA });
         data.expandirAnchosCol(data.getNCol("Banco"), cell.finX - cell.iniX);

      } else if(payment.typeCode.equals("VV")) {
         bankAccount = AppContext.DataAccess.getBankAccount(AppContext.Session, payment.bankDetail.bankAccountId);
         bankName = AppContext.DataAccess.getBankName(AppContext.Session,  bankAccount.bankId);

         data.agregarComoFila(new Object[]{payment.bankDetail.number, bankAccount.accountNumber, bankName});

         data.setTitulosColumnas((new String[]{"N°Cheque", "N°Cuenta", "Banco"}));
         data.setNegritaCol(2, true);
         data.setAnchosCol(new int[]{ 30, 30, 62 });
         data.setAlignsCol(new int[]{ Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA });
         data.expandirAnchosCol(data.getNCol("Banco"), cell.finX - cell.iniX);
      } else if(payment.typeCode.equals("TR")) {
         bankAccount = AppContext.DataAccess.getBankAccount(AppContext.Session, payment.bankDetail.bankAccountId);
         bankName = AppContext.DataAccess.getBankName(AppContext.Session,  bankAccount.bankId);

         data.agregarComoFila(new Object[]{payment.bankDetail.number, bankAccount.accountNumber, bankName});

         data.setTitulosColumnas((new String[]{"N°Transferencia", "N°Cuenta Origen", "Banco"}));
         data.setNegritaCol(2, true);
         data.setAnchosCol(new int[]{ 30, 30, 62 });
         data.setAlignsCol(new int[]{ Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA });
         data.expandirAnchosCol(data.getNCol("Banco"), cell.finX - cell.iniX);
      }
      else if(payment.typeCode.equals("TD")) {
         bankAccount = AppContext.DataAccess.getBankAccount(AppContext.Session, payment.bankDetail.bankAccountId);
         bankName = AppContext.DataAccess.getBankName(AppContext.Session,  bankAccount.bankId);

         data.agregarComoFila(new Object[]{payment.bankDetail.number, bankAccount.accountNumber, bankName});

         data.setTitulosColumnas((new String[]{"N°Oper.", "N°Cuenta Origen", "Banco"}));
         data.setNegritaCol(2, true);
         data.setAnchosCol(new int[]{ 30, 30, 62 });
         data.setAlignsCol(new int[]{ Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA });
         data.expandirAnchosCol(data.getNCol("Banco"), cell.finX - cell.iniX);
      }
      else
         return;

      table = new TablaDoc(data);
      // calcPosis derives the column positions from the widths, starting at the cell's left edge.
      table.calcPosis(cell.iniX);
      table.incY = pageSettings.fontSize + 3;
      cell.setTabla(table);
      items.add(cell);
   }

   final void paintPage(Graphics2D g, GraficoTexto pw, int page)
   {
      // With a Graphics2D (screen or printer), the paginator draws the page directly; with null,
      // it draws into the GraficoTexto writer instead, which is the text driver path used by
      // printReport.
      pw.g = g;
      if(g != null)
      {
         pw.setColor(Color.black);

         //Si estamos en modo imprimir page es la página actual a imprimir.
         paginator.dibujar(g, marginTop, page );
      }
      else
      {
         pw.setGraphics(g);
         paginator.dibujar(pw, marginTop, page);
         if(g != null)
            pw.go(g);
      }
   }
}
