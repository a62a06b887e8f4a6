/*
 * Two-step wizard for issuing an income voucher from a list of payment ids. The first tab shows
 * the issue date, totals fields, the payment rows fetched one by one from the catalog service, and
 * free-form notes. The second tab shows a paged preview with save and print actions. The flags
 * pageIndex, numbered, saved, copiedToClipboard and printed decide which tab and buttons are
 * enabled, and updateControls recomputes all of this after each change. Printing and finishing are
 * enabled only after saving gives the voucher a number. Finishing or cancelling resets to a new
 * voucher that keeps only the date.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment;
import facturacion.ent.Voucher;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Receives its own button, table key and table mouse events; actionPerformed routes each one by
 * its event source.
 */
public class IncomeVoucherDialog extends JDialog implements ActionListener, KeyListener, MouseListener
{
  /**
   * Wizard tab in use: 0 is data entry and 1 is the print preview.
   */
  private int pageIndex = 0;
  private Voucher voucher;
  private VoucherPrinter2 preview;
  /**
   * Set only after the preview reports a successful print; finishing without it asks for
   * confirmation.
   */
  private boolean printed = false;
  /**
   * Set once a PDF has been exported, which makes the file location label visible.
   */
  private boolean saved = false;
  /**
   * True when the PDF path reached the clipboard; when false, the path is shown in a text field
   * instead.
   */
  private boolean copiedToClipboard = false;
  /**
   * True once the voucher has been stored and numbered; it disables saving and going back, and
   * enables printing and finishing.
   */
  private boolean numbered = false;
  
  /**
   * payments holds the Integer ids of the payments to include; kind is stored in the voucher's
   * supplierId.
   */
  public IncomeVoucherDialog(JDialog dialog, boolean modal, Vector payments, int kind)
  {
    super(dialog, modal);
    open(payments, kind);
  }

  private void open(Vector payments, int kind) 
  {
    // The widgets must exist before the preview is attached to previewPanel and before reset fills
    // the fields.
    initComponents();
    
    emailButton.setVisible(false);
    preview = new VoucherPrinter2(this, this.previewPanel);
    
    try
    {
      // Refreshes the shared document type catalog; if this fails, the method returns before the
      // dialog is shown.
      DocumentTypes.types = AppContext.CatalogService.loadDocumentTypes(AppContext.Session);
    }
    catch(Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
    
    // reset replaces the voucher with a new object, so items and kind are assigned only after it.
    reset();
    this.voucher.items = payments;
    this.voucher.supplierId = kind;
    
    // Fills the payments table again now that the voucher holds the payment ids.
    reload();
    
    UtilI.showWindow(this);
  }
  
  private void updateControls()
  {
    // Going back is possible only from the preview tab and only while the voucher is not yet
    // saved.
    this.backButton.setEnabled(pageIndex >= 1 && !numbered);
    
    // Disables both tabs and then enables only the current one, so the user can move between tabs
    // only with the wizard buttons.
    for (int i = 0; i <= 1; i++)
      mainTabs.setEnabledAt(i, false);
    
    mainTabs.setEnabledAt(pageIndex, true);
    mainTabs.setSelectedIndex(pageIndex);
    
    if (pageIndex < 1)
    {
      this.nextButton.setText("Siguiente >");
      this.nextButton.setEnabled(true);
    }
    else
    {
      // On the preview tab, Save is available until the voucher is numbered, and Print and
      // TERMINAR become available after that.
      this.saveButton.setEnabled(!numbered);
      this.emailButton.setEnabled(numbered);
      this.printButton.setEnabled(numbered);
      this.nextButton.setText("TERMINAR");
      this.nextButton.setEnabled(numbered);
    }
    
    preview.getPageCount();
    // Pages are zero-based: with 3 pages and current page 2, next is disabled (3 < 3 is false) and
    // previous is enabled (3 > 1).
    nextPageButton.setEnabled(preview.getCurrentPage() + 1 < preview.getPageCount());
    prevPageButton.setEnabled(preview.getCurrentPage() + 1 > 1);
    
    savedNumberLabel.setVisible(numbered);
    clipboardLabel.setVisible(saved);
    // The path field appears only when a PDF was exported but copying its path to the clipboard
    // failed.
    clipboardPathField.setVisible(saved && !copiedToClipboard);
  }
  
  private void reset()
  {
    pageIndex = 0;
    Fecha date;
    // Carries the previous voucher's date into the new one and falls back to a default-constructed
    // Fecha when there is none.
    if (voucher != null && voucher.date != null)
      date = voucher.date;
    else
      date = new Fecha();

    voucher = new Voucher();
    voucher.date = date;
    
    loadFields();
    
    // The flags are cleared after loadFields and before updateControls, so the controls are
    // computed from the fresh state.
    printed = false;
    saved = false;
    numbered = false;
    updateControls();
  }
  
  /**
   * Builds the fixed layout with absolute positions and routes every button's events, and the
   * payments table's key and mouse events, back to this dialog.
   */
  private void initComponents()
  {
    formGroup = new ButtonGroup();
    optionGroup = new ButtonGroup();
    choiceGroup = new ButtonGroup();
    contentPanel = new JPanel();
    mainTabs = new JTabbedPane();
    dataPanel = new JPanel();
    datePanel = new JPanel();
    issueLabel = new JLabel();
    dateField = new JTextField();
    browseButton = new JButton();
    totalsPanel = new JPanel();
    paidInvoicesLabel = new JLabel();
    paidDebitNotesLabel = new JLabel();
    totalLabel = new JLabel();
    invoicesPaidField = new JTextField();
    debitNotesPaidField = new JTextField();
    creditNotesField = new JTextField();
    creditNotesLabel = new JLabel();
    totalField = new JTextField();
    detailTabs = new JTabbedPane();
    paymentsPanel = new JPanel();
    paymentsScroll = new JScrollPane();
    paymentsTable = new JTable();
    notesPanel = new JPanel();
    notesScroll = new JScrollPane();
    notesArea = new JTextArea();
    printPanel = new JPanel();
    printButton = new JButton();
    step1Label = new JLabel();
    previewPanel = new JPanel();
    saveButton = new JButton();
    step2Label = new JLabel();
    emailButton = new JButton();
    clipboardLabel = new JLabel();
    clipboardPathField = new JTextField();
    savedNumberLabel = new JLabel();
    pagerPanel = new JPanel();
    pageLabel = new JLabel();
    navSpacerPanel = new JPanel();
    prevPageButton = new JButton();
    nextPageButton = new JButton();
    buttonPanel = new JPanel();
    backButton = new JButton();
    nextButton = new JButton();
    cancelButton = new JButton();
    getContentPane().setLayout(new AbsoluteLayout());
    // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the dialog.
    setDefaultCloseOperation(2);
    setTitle("Emisi\u00f3n de Vale de Ingreso");
    contentPanel.setLayout(new AbsoluteLayout());
    dataPanel.setLayout(new AbsoluteLayout());
    datePanel.setLayout(new AbsoluteLayout());
    datePanel.setBorder(BorderFactory.createTitledBorder(null, "Fecha de Emisi\u00f3n", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    issueLabel.setText("Emisi\u00f3n");
    datePanel.add(issueLabel, new AbsoluteConstraints(27, 27, -1, -1));
    dateField.setEditable(false);
    datePanel.add(dateField, new AbsoluteConstraints(117, 27, 90, -1));
    browseButton.setText("...");
    browseButton.addActionListener(this);
    datePanel.add(browseButton, new AbsoluteConstraints(207, 27, -1, -1));
    dataPanel.add(datePanel, new AbsoluteConstraints(9, 9, 279, 63));
    totalsPanel.setLayout(new AbsoluteLayout());
    totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    paidInvoicesLabel.setText("Total Pagado sobre Facturas");
    totalsPanel.add(paidInvoicesLabel, new AbsoluteConstraints(72, 27, -1, -1));
    paidDebitNotesLabel.setText("Total Pagado sobre Notas de D\u00e9bito");
    totalsPanel.add(paidDebitNotesLabel, new AbsoluteConstraints(72, 54, -1, -1));
    totalLabel.setText("Total Facturas y Notas de D\u00e9bito");
    totalsPanel.add(totalLabel, new AbsoluteConstraints(72, 81, -1, -1));
    invoicesPaidField.setEditable(false);
    // 4 is SwingConstants.RIGHT, so amounts are right-aligned.
    invoicesPaidField.setHorizontalAlignment(4);
    totalsPanel.add(invoicesPaidField, new AbsoluteConstraints(288, 27, 80, -1));
    debitNotesPaidField.setEditable(false);
    debitNotesPaidField.setHorizontalAlignment(4);
    totalsPanel.add(debitNotesPaidField, new AbsoluteConstraints(288, 54, 80, -1));
    creditNotesField.setEditable(false);
    creditNotesField.setHorizontalAlignment(4);
    totalsPanel.add(creditNotesField, new AbsoluteConstraints(288, 108, 80, -1));
    creditNotesLabel.setText("Total Notas de Cr\u00e9dito");
    totalsPanel.add(creditNotesLabel, new AbsoluteConstraints(72, 108, -1, -1));
    totalField.setEditable(false);
    totalField.setHorizontalAlignment(4);
    totalsPanel.add(totalField, new AbsoluteConstraints(288, 81, 80, -1));
    dataPanel.add(totalsPanel, new AbsoluteConstraints(315, 9, 387, 144));
    paymentsPanel.setLayout(new BorderLayout());
    paymentsPanel.setPreferredSize(new Dimension(468, 432));
    // Starts empty; refreshPaymentsTable replaces the contents through UtilI.fillTable.
    paymentsTable.setModel(new DefaultTableModel(new Object [][]{}, new String[0]));
    paymentsTable.addKeyListener(this);
    paymentsTable.addMouseListener(this);
    paymentsScroll.setViewportView(paymentsTable);
    paymentsPanel.add(paymentsScroll, "Center");
    detailTabs.addTab("Pagos Presentes", paymentsPanel);
    notesPanel.setLayout(new BorderLayout());
    notesArea.setFont(new Font("Courier", 0, 12));
    notesScroll.setViewportView(notesArea);
    notesPanel.add(notesScroll, "Center");
    detailTabs.addTab("Notas", notesPanel);
    dataPanel.add(detailTabs, new AbsoluteConstraints(9, 171, 693, 261));
    mainTabs.addTab("Datos Comprobante", dataPanel);
    printPanel.setLayout(new AbsoluteLayout());
    printButton.setText("Imprimir");
    printButton.addActionListener(this);
    printPanel.add(printButton, new AbsoluteConstraints(531, 351, -1, -1));
    step1Label.setForeground(new Color(0, 0, 255));
    step1Label.setText("PASO 1: GUARDAR");
    printPanel.add(step1Label, new AbsoluteConstraints(459, 189, -1, -1));
    previewPanel.setLayout(new BorderLayout());
    previewPanel.setBorder(BorderFactory.createTitledBorder(null, "Preview", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    printPanel.add(previewPanel, new AbsoluteConstraints(10, 10, 370, 405));
    saveButton.setText("Guardar");
    saveButton.addActionListener(this);
    printPanel.add(saveButton, new AbsoluteConstraints(531, 234, -1, -1));
    step2Label.setForeground(new Color(0, 0, 255));
    step2Label.setText("PASO 2: IMPRIMIR");
    printPanel.add(step2Label, new AbsoluteConstraints(459, 306, -1, -1));
    emailButton.setText("Enviar PDF por E-mail");
    emailButton.addActionListener(this);
    printPanel.add(emailButton, new AbsoluteConstraints(495, 18, -1, -1));
    clipboardLabel.setFont(new Font("Tahoma", 1, 11));
    clipboardLabel.setForeground(new Color(0, 160, 0));
    clipboardLabel.setText("UBICACI\u00d3N DE ARCHIVO EN PORTAPAPELES");
    printPanel.add(clipboardLabel, new AbsoluteConstraints(423, 45, -1, -1));
    clipboardPathField.setEditable(false);
    printPanel.add(clipboardPathField, new AbsoluteConstraints(396, 63, 306, -1));
    savedNumberLabel.setFont(new Font("Tahoma", 1, 11));
    savedNumberLabel.setForeground(new Color(0, 160, 0));
    savedNumberLabel.setText("COMPROBANTE GUARDADO CON N\u00daMERO ...");
    printPanel.add(savedNumberLabel, new AbsoluteConstraints(414, 261, -1, -1));
    pageLabel.setText("P\u00e1gina 1 de 1");
    pagerPanel.add(pageLabel);
    pagerPanel.add(navSpacerPanel);
    prevPageButton.setText("<");
    prevPageButton.addActionListener(this);
    pagerPanel.add(prevPageButton);
    nextPageButton.setText(">");
    nextPageButton.addActionListener(this);
    pagerPanel.add(nextPageButton);
    printPanel.add(pagerPanel, new AbsoluteConstraints(36, 414, 342, 27));
    mainTabs.addTab("Impresi\u00f3n", printPanel);
    contentPanel.add(mainTabs, new AbsoluteConstraints(5, -1, 720, 480));
    // 2 is FlowLayout.RIGHT, so the wizard buttons line up at the right edge.
    buttonPanel.setLayout(new FlowLayout(2));
    backButton.setText("< Atr\u00e1s");
    backButton.addActionListener(this);
    buttonPanel.add(backButton);
    nextButton.setText("Siguiente >");
    nextButton.addActionListener(this);
    buttonPanel.add(nextButton);
    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    contentPanel.add(buttonPanel, new AbsoluteConstraints(396, 477, 320, 30));
    getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 729, 513));
    pack();
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == browseButton)
      selectDate(e);
    else if (e.getSource() == printButton)
      markPrinted(e);
    else if (e.getSource() == saveButton)
      saveVoucher(e);
    else if (e.getSource() == emailButton)
      exportPdf(e);
    else if (e.getSource() == prevPageButton)
      previousPage(e);
    else if (e.getSource() == nextPageButton)
      nextPage(e);
    else if (e.getSource() == backButton)
      goBack(e);
    else if (e.getSource() == nextButton)
      nextOrFinish(e);
    else if (e.getSource() == cancelButton)
      cancel(e);
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
    if (e.getSource() == paymentsTable)
      onTableKey(e);
  }

  @Override
  public void keyReleased(KeyEvent e)
  {
  }


  @Override
  public void keyTyped(KeyEvent e)
  {
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    if (e.getSource() == paymentsTable)
      onTableMouse(e);
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
  }

  private javax.swing.JButton backButton;
  private javax.swing.JButton cancelButton;
  private javax.swing.JButton browseButton;
  private javax.swing.ButtonGroup optionGroup;
  private javax.swing.ButtonGroup choiceGroup;
  private javax.swing.JButton saveButton;
  private javax.swing.JButton emailButton;
  private javax.swing.JButton printButton;
  private javax.swing.JButton nextPageButton;
  private javax.swing.JButton prevPageButton;
  private javax.swing.JButton nextButton;
  private javax.swing.JLabel step2Label;
  private javax.swing.JLabel issueLabel;
  private javax.swing.JLabel step1Label;
  private javax.swing.JLabel creditNotesLabel;
  private javax.swing.JLabel paidInvoicesLabel;
  private javax.swing.JLabel paidDebitNotesLabel;
  private javax.swing.JLabel totalLabel;
  private javax.swing.JPanel dataPanel;
  private javax.swing.JPanel notesPanel;
  private javax.swing.JPanel pagerPanel;
  private javax.swing.JPanel paymentsPanel;
  private javax.swing.JPanel navSpacerPanel;
  private javax.swing.JPanel totalsPanel;
  private javax.swing.JPanel contentPanel;
  private javax.swing.JPanel printPanel;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JScrollPane notesScroll;
  private javax.swing.JTabbedPane detailTabs;
  private javax.swing.JLabel pageLabel;
  private javax.swing.JLabel savedNumberLabel;
  private javax.swing.JLabel clipboardLabel;
  private javax.swing.JPanel datePanel;
  private javax.swing.JPanel previewPanel;
  private javax.swing.JTabbedPane mainTabs;
  private javax.swing.ButtonGroup formGroup;
  private javax.swing.JScrollPane paymentsScroll;
  private javax.swing.JTable paymentsTable;
  private javax.swing.JTextArea notesArea;
  private javax.swing.JTextField dateField;
  private javax.swing.JTextField clipboardPathField;
  private javax.swing.JTextField invoicesPaidField;
  private javax.swing.JTextField totalField;
  private javax.swing.JTextField creditNotesField;
  private javax.swing.JTextField debitNotesPaidField;


  /**
   * Makes one service call per payment id and shows id, type and amount; if any lookup fails, it
   * shows the error and returns before the table is filled.
   */
  private void refreshPaymentsTable()
  {
    Informe r = new Informe();

    for (int i = 0; i < voucher.items.size(); i++)
    {
      Payment payment;
      try
      {
        payment = AppContext.CatalogService.getPayment(AppContext.Session, ((Integer)voucher.items.get(i)).intValue());
      }
      catch(Exception ex)
      {
        UtilI.showError(this, ex);
        return;
      }
      
      Vector v = new Vector();
      v.add(payment.id);
      v.add(payment.type);
      v.add(payment.amount);

      r.agregarFila(v);
    }

    String fields[] = {"ID", "Tipo", "Monto"};
    int lengths[] = {7, 7, 86};
    r.setTitulosColumnas(fields);
    // Column 2 is the amount, so only that column gets number formatting.
    r.formatearCifras(new int[]{2});
    UtilI.fillTable(paymentsTable, lengths, r);
  }
  
  /**
   * Shows the voucher's date or blank; the totals fields are always set to "0" and the notes
   * cleared, whatever the payments are.
   */
  private void loadFields()
  {
    if (voucher.date != null)
      dateField.setText("" + voucher.date);
    else
      dateField.setText("");

    invoicesPaidField.setText("0");
    debitNotesPaidField.setText("0");
    totalField.setText("0");
    creditNotesField.setText("0");
    notesArea.setText("");
    
    refreshPaymentsTable();
  }

  private void reload()
  {
    refreshPaymentsTable();
  }

  private void onTableKey(KeyEvent ke)
  {
  }

  private void onTableMouse(MouseEvent me)
  {
  }

  /**
   * A null result from the date picker leaves the current date unchanged.
   */
  private void selectDate(ActionEvent ae)
  {
    VObtFecha d = new VObtFecha(this, true, voucher.date);
    if (d.get() == null)
      return;
    voucher.date = d.get();
    this.dateField.setText("" + voucher.date);
  }

  private void exportPdf(ActionEvent ae)
  {
    try
    {
      // The file name is built from voucher.number, and the same path is built again below to
      // locate the written file.
      preview.exportPdf(Util.getWorkDir() + File.separator + "comp_egreso_" + voucher.number + ".pdf");
    }
    catch(Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
    File pdfFile = new File(Util.getWorkDir() + File.separator + "comp_egreso_" + voucher.number + ".pdf");
    saved = true;

    // collapse doubled separators in the path
    String p = pdfFile.getAbsolutePath().replace(File.separatorChar, '>');
    // Swapping the separator for a temporary '>' lets one replace collapse pairs: "/tmp//x.pdf"
    // becomes ">tmp>>x.pdf", then ">tmp>x.pdf", then "/tmp/x.pdf".
    p = p.replace(">>", ">");
    p = p.replace('>', File.separatorChar);

    // Assumed true and reset to false in the catch if the clipboard copy fails, which switches the
    // label text and fills the visible path field.
    copiedToClipboard = true;
    try
    {
      UtilI.copyToClipboard("\"" + p + "\"");
    }
    catch(Exception ex)
    {
      clipboardLabel.setText("UBICACI\u00d3N DE ARCHIVO GENERADO :");
      clipboardPathField.setText(p);
      copiedToClipboard = false;
    }
    
    if (copiedToClipboard)
      clipboardLabel.setText("UBICACI\u00d3N DE ARCHIVO EN PORTAPAPELES");
    // Starts an e-mail with an empty recipient and body and a subject carrying the voucher number.
    UtilI.composeEmail("", "Comprobante de Egreso, No." + voucher.number, "");
    updateControls();
  }

  /**
   * Stores the voucher and keeps the number returned by the data access layer; only after that
   * succeeds is numbered set, the label and preview updated with the number, and the controls
   * refreshed.
   */
  private void saveVoucher(ActionEvent ae)
  {
    try
    {
      voucher.number = AppContext.DataAccess.insertVoucher(AppContext.Session, voucher);
    }
    catch(Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }

    numbered = true;

    savedNumberLabel.setText("COMPROBANTE GUARDADO CON N\u00daMERO " + voucher.number);

    preview.loadVoucher(voucher);
    updateControls();
  }

  private void markPrinted(ActionEvent ae)
  {
    // If printing fails or is declined, printed stays false and focus does not move.
    if (!preview.printVoucher())
      return;
    
    printed = true;
    nextButton.requestFocus();
  }

  /**
   * Does no bounds check of its own and relies on updateControls having disabled this button on
   * the last page; the label shows the page number counted from 1.
   */
  private void nextPage(ActionEvent ae)
  {
    preview.setCurrentPage(preview.getCurrentPage() + 1);
    pageLabel.setText(
      "P\u00e1gina " + (preview.getCurrentPage() + 1) + " " + 
      "de " + preview.getPageCount());
    repaint();

    updateControls();
  }

  /**
   * Mirrors nextPage and relies on the previous button being disabled on the first page.
   */
  private void previousPage(ActionEvent ae)
  {
    preview.setCurrentPage(preview.getCurrentPage() - 1);
    pageLabel.setText(
      "P\u00e1gina " + (preview.getCurrentPage() + 1) + " " + 
      "de " + preview.getPageCount());
    repaint();

    updateControls();
  }

  private void goBack(ActionEvent e)
  {
    pageIndex--;
    updateControls();
  }

  /**
   * From the data tab, needs at least one payment, copies the formatted notes into the voucher and
   * builds the preview before moving on. From the preview tab, it finishes the voucher.
   */
  private void nextOrFinish(ActionEvent e)
  {
    UtilI.commitEdits(this);

    if (pageIndex == 0)
    {
      if (voucher.items.size() == 0)
        
      {
        UtilI.showMessage(this, "Debe agregar alg\u00fan Detalle.");
        return;
      }

      voucher.notes = Util.formatear(notesArea.getText());
      // The preview is loaded before the page label is set, so the label shows the new page count.
      preview.loadVoucher(voucher);

      pageLabel.setText(
      "P\u00e1gina " + (preview.getCurrentPage() + 1) + " " + 
      "de " + preview.getPageCount());

      pageIndex++;
      updateControls();
    }
    else
    {
      // Finishing without printing asks first; reset then returns to the data tab with a new
      // voucher and leaves the dialog open.
      if (!printed && !UtilI.confirm(this, "No ha impreso, desea a\u00fan as\u00ed terminar?"))
        return;

      reset();
    }
  }

  /**
   * Cancelling does not close the dialog; it discards the current voucher and starts a new one.
   */
  private void cancel(ActionEvent e)
  {
    reset();
  }
}
