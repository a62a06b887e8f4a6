/*
 * Shows a read-only view of a deleted payment, fetched by id from the catalog service, and offers
 * a button that calls the service's purgePayment on it. The constructor builds the Swing
 * components and loads the payment and its client or supplier name into them. It then fills either
 * the debt-documents card or the factoring card, fills the payment-detail table from the payment's
 * fields, sets the buttons and shows the dialog. The loaded Payment2 and the documents model stay
 * in fields, so the button and double-click handlers that run later on user events reach the same
 * record. The dialog is its own action, mouse and window listener and dispatches each event by its
 * source.
 */
package facturacion.cliente;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment2;
import facturacion.ent.PaymentLine;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Consulta de un pago eliminado.
 */
public class DeletedPaymentDialog extends JDialog implements ActionListener, MouseListener, WindowListener {
  /** documentos de deuda */
  private Informe docsModel = null;
  /** detalle de pago cheque , vv , tr ,nc */
  private Informe detModel = null;

  /**
   * Set only by loadPayment. It stays null when the dialog is opened with id -1, and mode then
   * stays 1, which keeps updateButtons from reading it.
   */
  private Payment2 payment;

  /** modo de la pantalla: pasa a 2 una vez cargado el registro */
  private int mode = 1;

  /**
   * All the work happens inside the constructor: when it returns, the dialog has either been shown
   * with the record or already been disposed, so callers only need to construct it. An id of -1
   * opens an empty dialog with every button disabled.
   */
  public DeletedPaymentDialog(JDialog owner, boolean modal, int paymentId) {
    super(owner, modal);
    cargarRegistro(paymentId);
  }

  /**
   * initComponents must come first because loadPayment and fillFields write straight into the
   * fields, labels and tables it creates. A failed load disposes the dialog and returns before
   * updateButtons and showWindow, so nothing is displayed.
   */
  private void cargarRegistro(int paymentId) {
    initComponents();
    if (paymentId == -1) {
      // sin registro que cargar
    } else if (!loadPayment(paymentId)) {
      // error
      this.dispose();
      return;
    }
    // todo salio bien :-)
    if (payment != null) {
      // Mode 2 unlocks the buttons in updateButtons; payment is null here only when the id was -1.
      mode = 2;
    }
    updateButtons();
    UtilI.showWindow(this);
  }

  /**
   * Returns false on any service exception or a null result, after telling the user, and the
   * caller then disposes the dialog. The party shown is the client when clientId is nonzero,
   * otherwise the supplier when supplierId is nonzero. With both ids zero, the name stays "N/A"
   * and the type label keeps the "CLIENTE" text set in initComponents.
   */
  private boolean loadPayment(int paymentId) {
    try {
      payment = AppContext.CatalogService.getDeletedPayment(AppContext.Session, paymentId);
    } catch (Exception e) {
      UtilI.showError(this, e);
      return false;
    }
    if (payment == null) {
      UtilI.showMessage(this, "El registro indicado (ya) NO EXISTE");
      return false;
    }

    String name = "N/A";
    if (payment.clientId != 0) {
      clientTypeLabel.setText("CLIENTE");
      try {
        name = AppContext.DataAccess.getClientName(AppContext.Session, payment.clientId);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return false;
      }
    } else if (payment.supplierId != 0) {
      clientTypeLabel.setText("PROVEEDOR");
      try {
        name = AppContext.CatalogService.getSupplierName(AppContext.Session, payment.supplierId);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return false;
      }
    }
    // The six audit values go to the Datos Control tab; dates and times are turned into text by
    // string concatenation.
    clientField.setText(name);
    registerDateField.setText("" + payment.registerDate);
    registerTimeField.setText("" + payment.registerTime);
    registeredByField.setText(payment.registeredBy);
    deleteDateField.setText("" + payment.deleteDate);
    deleteTimeField.setText("" + payment.deleteTime);
    deletedByField.setText(payment.deletedBy);

    // Reached only once payment is known to be non-null, since fillFields reads it without checks.
    fillFields();

    return true;
  }

  /**
   * Builds a fresh docsModel for the payment's lines and binds it to documentsTable; with pp null,
   * the table gets the headers and no rows. Each row carries six values against five titles: the
   * numeric document type comes first and is moved to the "tipoDoc" extra, which leaves the
   * document number at column 1, where onDocumentDoubleClick reads it. Columns 1, 3 and 4 (Número,
   * Monto, Pago) are formatted as figures.
   */
  private void fillDocuments(Payment2 pp) {
    // cargamos documentos en tabla de docs de este pago
    String col[] = {"Doc.", "Número", "Fecha emisión", "Monto", "Pago"};
    // Five equal widths that sum to 100, as does every width set passed to UtilI.fillTable in this
    // dialog.
    int colw[] = {20, 20, 20, 20, 20};
    docsModel = new Informe(col);
    docsModel.formatearCifras(new int[] {1, 3, 4});
    if (pp == null) {
      UtilI.fillTable(documentsTable, colw, docsModel);
      return;
    }
    for (int i = 0; i < pp.lines.size(); i++) {
      PaymentLine pl = (PaymentLine) pp.lines.get(i);
      docsModel.agregarComoFila(new Object[] {
                  Integer.valueOf(pl.docType),
                  DocumentTypes.getName(pl.docType),
                  Long.valueOf(pl.number),
                  pl.issueDate,
                  pl.amount,
                  pl.paidAmount});
    }
    // la columna 0 guarda el tipo de documento
    docsModel.pasarAExtra(0, "tipoDoc");
    UtilI.fillTable(documentsTable, colw, docsModel);
  }

  /**
   * Picks the second area by party: client payments get the documents card, and any other payment
   * gets the factoring card with one of three messages. For that message, invoice factoring takes
   * precedence when both factoring ids are set. The payment-type label and the detail table are
   * then set from paymentType and from whether a detail object exists.
   */
  private void fillFields() {

    // pongamos valores de este pago
    idField.setText(Util.getCifraConPuntos((long) payment.number));
    dateField.setText("" + payment.paymentDate);
    // The amount is formatted with the payment's own currency, while the label beside it is the
    // fixed "$" from initComponents.
    amountField.setText(Util.getSValorTotalPantalla(payment.amount, payment.currency));
    commentField.setText(payment.comment);

    // configuramos la 2a. solapa
    if (payment.clientId != 0) {
      ( (CardLayout) cardPanel.getLayout()).show(cardPanel, "cardDeudas");
      // The card name shown just above must match the name given to cardPanel.add in
      // initComponents; CardLayout.show ignores names it does not know.
      fillDocuments(payment);
    } else {
      ( (CardLayout) cardPanel.getLayout()).show(cardPanel, "cardFF");
      if (payment.invoiceFactoringId != 0) {
        factoringLabel.setText("El pago se recibió por una operación de FACTORING de FACTURAS");
      } else if (payment.chequeFactoringId != 0) {
        factoringLabel.setText("El pago se recibió por una operación de FACTORING de CHEQUES");
      } else {
        factoringLabel.setText("El pago se recibió por una operación de FACTORING");
      }
    }
    // configuramos la 3a. solapa
    if (payment.detail != null) {
      // A payment with a detail object shows the table. The label is set for CH, VV, TR, DEF, TC
      // and TD, and for any other code it keeps its previous text while fillPaymentDetail still
      // runs.
      detailScroll.setVisible(true);
      if (payment.paymentType.equals("CH")) {
        paymentTypeLabel.setText("TIPO DE PAGO: CHEQUE");
      } else if (payment.paymentType.equals("VV")) {
        paymentTypeLabel.setText("TIPO DE PAGO: VALE VISTA");
      } else if (payment.paymentType.equals("TR")) {
        paymentTypeLabel.setText("TIPO DE PAGO: TRANSFERENCIA");
      } else if (payment.paymentType.equals("DEF")) {
        paymentTypeLabel.setText("TIPO DE PAGO: DEPÓSITO EFECTIVO");
      } else if (payment.paymentType.equals("TC")) {
        paymentTypeLabel.setText("TIPO DE PAGO: TARJETA CRÉDITO");
      } else if (payment.paymentType.equals("TD")) {
        paymentTypeLabel.setText("TIPO DE PAGO: TARJETA DÉBITO");
      }
      fillPaymentDetail();
    } else if (payment.paymentType.equals("DE")) {
      detailScroll.setVisible(true);
      paymentTypeLabel.setText("TIPO DE PAGO: DESCUENTO");
      fillPaymentDetail();
    } else {
        // Every other case hides the table; only EF and OT change the label, and any other code
        // leaves "TIPO DE PAGO :" from initComponents.
        detailScroll.setVisible(false);
      if (payment.paymentType.equals("EF")) {
        paymentTypeLabel.setText("TIPO DE PAGO: EFECTIVO");
      }
      if (payment.paymentType.equals("OT")) {
        paymentTypeLabel.setText("TIPO DE PAGO: OTRO");
      }
    }
  }

  /**
   * Builds a one-row detModel for the payment type and binds it to detailTable, with column titles
   * and widths chosen per type. CH and VV look up the bank name from detail.bankId. TR, DEF, TC
   * and TD first fetch the BankAccount by detail.bankAccountId and then the name of its bank. A
   * lookup exception shows the error and returns before any row is added, so detailTable keeps
   * what it held before. A type matching no branch adds nothing.
   */
  private void fillPaymentDetail() {
    String col[];
    int colw[];
    detModel = new Informe();
    Informe cp = detModel;
    // Holds the single row in column order; agregarFila appends it to the model before the titles
    // are set.
    Vector v = new Vector();
    if (payment.paymentType.equals("CH")) {
      // datos de cheque
      v.add(payment.detail.account);
      v.add(payment.detail.number);
      v.add(payment.detail.chequeDate);
      String banco = "";
      try {
        banco = AppContext.DataAccess.getBankName(AppContext.Session, payment.detail.bankId);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }
      v.add(banco);
      v.add(payment.detail.place);
      cp.agregarFila(v);
      col = new String[] {"Cuenta", "Número", "Fecha Cheque", "Banco", "Plaza"};
      cp.setTitulosColumnas(col);
      // 12+12+12+44+20 = 100, with the largest share going to the bank name.
      colw = new int[] {12, 12, 12, 44, 20};
      UtilI.fillTable(detailTable, colw, cp);
    } else if (payment.paymentType.equals("VV")) {
      // datos de vale vista
      v.add(payment.detail.account);
      v.add(payment.detail.number);
      String banco = "";
      try {
        banco = AppContext.DataAccess.getBankName(AppContext.Session, payment.detail.bankId);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }
      v.add(banco);
      v.add(payment.detail.place);
      cp.agregarFila(v);
      col = new String[] {"Cuenta", "Número", "Banco", "Plaza"};
      cp.setTitulosColumnas(col);
      colw = new int[] {12, 12, 56, 20};
      UtilI.fillTable(detailTable, colw, cp);
    } else if (payment.paymentType.equals("TR")) {
      // datos
      BankAccount banc;
      String banco;
      try {
        // The second call needs banc.bankId from the first, so both sit in one try, and a failure
        // in either skips the whole row.
        banc = AppContext.DataAccess.getBankAccount(AppContext.Session, payment.detail.bankAccountId);
        banco = AppContext.DataAccess.getBankName(AppContext.Session, banc.bankId);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }
      v.add(payment.detail.number);
      v.add(banc.accountNumber);
      v.add(banco);
      cp.agregarFila(v);
      col = new String[] {"N°Transferencia", "N°Cuenta Destino", "Banco"};
      cp.setTitulosColumnas(col);
      colw = new int[] {30, 30, 40};
      UtilI.fillTable(detailTable, colw, cp);
    } else if (payment.paymentType.equals("DEF")) {
      // datos
      BankAccount banc;
      String banco;
      try {
        banc = AppContext.DataAccess.getBankAccount(AppContext.Session, payment.detail.bankAccountId);
        banco = AppContext.DataAccess.getBankName(AppContext.Session, banc.bankId);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }
      // DEF, TC and TD build the same three columns as TR (operation number, account number, bank
      // name); only the first title differs.
      v.add(payment.detail.number);
      v.add(banc.accountNumber);
      v.add(banco);
      cp.agregarFila(v);
      col = new String[] {"Número", "N°Cuenta Destino", "Banco"};
      cp.setTitulosColumnas(col);
      colw = new int[] {30, 30, 40};
      UtilI.fillTable(detailTable, colw, cp);
    } else if (payment.paymentType.equals("TC")) {
      // datos
      BankAccount banc;
      String banco;
      try {
        banc = AppContext.DataAccess.getBankAccount(AppContext.Session, payment.detail.bankAccountId);
        banco = AppContext.DataAccess.getBankName(AppContext.Session, banc.bankId);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }
      v.add(payment.detail.number);
      v.add(banc.accountNumber);
      v.add(banco);
      cp.agregarFila(v);
      col = new String[] {"N°Operación", "N°Cuenta Destino", "Banco"};
      cp.setTitulosColumnas(col);
      colw = new int[] {30, 30, 40};
      UtilI.fillTable(detailTable, colw, cp);
    } else if (payment.paymentType.equals("TD")) {
      // datos
      BankAccount banc;
      String banco;
      try {
        banc = AppContext.DataAccess.getBankAccount(AppContext.Session, payment.detail.bankAccountId);
        banco = AppContext.DataAccess.getBankName(AppContext.Session, banc.bankId);
      } catch (Exception e) {
        UtilI.showError(this, e);
        return;
      }
      v.add(payment.detail.number);
      v.add(banc.accountNumber);
      v.add(banco);
      cp.agregarFila(v);
      col = new String[] {"N°Operación", "N°Cuenta Destino", "Banco"};
      cp.setTitulosColumnas(col);
      colw = new int[] {30, 30, 40};
      UtilI.fillTable(detailTable, colw, cp);
    } else if (payment.paymentType.equals("DE")) {
      // datos de la nota de crédito
      if (payment.creditNoteNumber != 0) {
        // A nonzero creditNoteNumber means a credit note exists. Its type name, date, number and
        // amount come from the payment, columns 2 and 3 (number and amount) are formatted as
        // figures, and the widths are 30+24+23+23 = 100.
        v.add(DocumentTypes.getName(payment.creditNoteDocType));
        v.add(payment.creditNoteDate);
        v.add(Long.valueOf(payment.creditNoteNumber));
        v.add(payment.creditNoteAmount);
        cp.agregarFila(v);
        col = new String[] {"Tipo Doc.", "Fecha Emisión", "Número N.Crédito", "Monto N.Crédito"};
        cp.setTitulosColumnas(col);
        cp.formatearCifras(new int[] {2, 3});
        colw = new int[] {30, 24, 23, 23};
        UtilI.fillTable(detailTable, colw, cp);
      } else {
        // Without a credit note, the table shows a single column holding "No hay".
        v.add("No hay");
        cp.agregarFila(v);
        col = new String[] {"Nota de Crédito"};
        cp.setTitulosColumnas(col);
        colw = new int[] {100};
        UtilI.fillTable(detailTable, colw, cp);
      }
    }
  }

  /**
   * Every button needs mode 2, and mode is tested first, so payment is never read while it is
   * still null. The view-data button also needs a client or supplier id, and the factoring button
   * depends on payment.hasFactoring(). The check for permission 723 runs after the mode rule and
   * can only disable Eliminar, never enable it.
   */
  private void updateButtons() {
    viewDataButton.setEnabled(mode == 2 && (payment.clientId != 0 || payment.supplierId != 0));
    deleteButton.setEnabled(mode == 2);
    viewFactoringButton.setEnabled(mode == 2 && payment.hasFactoring());
    // desactivamos si no tiene el permiso 723
    if ( ! Permiso.ok(723) ) {
      deleteButton.setEnabled(false);
    }
  }

  /**
   * COMPONENTES DE PANTALLA Constructor del formulario
   */
  private void initComponents() { //GEN-BEGIN:initComponents
    // Creates every component and places it with absolute coordinates, and must run before any
    // fill method. The dialog registers itself here as window listener, as action listener on the
    // three buttons and as mouse listener on documentsTable, which routes those events to the
    // dispatch methods below.
    contentPanel = new JPanel();
    buttonPanel = new JPanel();
    deleteButton = new JButton();
    tabbedPane = new JTabbedPane();
    paymentPanel = new JPanel();
    clientField = new JTextField();
    clientTypeLabel = new JLabel();
    viewDataButton = new JButton();
    dateLabel = new JLabel();
    dateField = new JTextField();
    amountLabel = new JLabel();
    currencyLabel = new JLabel();
    amountField = new JTextField();
    paymentTypeLabel = new JLabel();
    detailScroll = new JScrollPane();
    detailTable = new JTable();
    commentField = new JTextField();
    commentLabel = new JLabel();
    idLabel = new JLabel();
    idField = new JTextField();
    cardPanel = new JPanel();
    documentsScroll = new JScrollPane();
    documentsTable = new JTable();
    factoringPanel = new JPanel();
    factoringLabel = new JLabel();
    viewFactoringButton = new JButton();
    controlTabPanel = new JPanel();
    controlInfoPanel = new JPanel();
    registeredByLabel = new JLabel();
    registerDateLabel = new JLabel();
    registerTimeLabel = new JLabel();
    deletedByLabel = new JLabel();
    deleteDateLabel = new JLabel();
    deleteTimeLabel = new JLabel();
    deleteTimeField = new JTextField();
    deleteDateField = new JTextField();
    deletedByField = new JTextField();
    registerTimeField = new JTextField();
    registerDateField = new JTextField();
    registeredByField = new JTextField();

    // Closing the window ends in dispose both through this setting and through windowClosing.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Pago Eliminado");
    addWindowListener(this);

    getContentPane().setLayout(new AbsoluteLayout());

    contentPanel.setLayout(new AbsoluteLayout());

    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 0));

    deleteButton.setText("Eliminar");
    deleteButton.addActionListener(this);
    buttonPanel.add(deleteButton);

    // The button strip sits below the tabs: the tab pane is 369 high, the strip starts at y=378,
    // and 378+36 = 414, the content height set at the end.
    contentPanel.add(buttonPanel, new AbsoluteConstraints(0, 378, 135, 36));

    paymentPanel.setLayout(new AbsoluteLayout());

    clientField.setEditable(false);
    paymentPanel.add(clientField, new AbsoluteConstraints(108, 27, 360, -1));

    clientTypeLabel.setBackground(new Color(255, 0, 102));
    clientTypeLabel.setForeground(new Color(0, 0, 255));
    // Default text; loadPayment overwrites it with CLIENTE or PROVEEDOR only when the matching id
    // is nonzero.
    clientTypeLabel.setText("CLIENTE");
    paymentPanel.add(clientTypeLabel, new AbsoluteConstraints(108, 9, -1, -1));

    viewDataButton.setText("ver datos");
    viewDataButton.addActionListener(this);
    paymentPanel.add(viewDataButton, new AbsoluteConstraints(468, 27, -1, -1));

    dateLabel.setForeground(new Color(0, 0, 250));
    dateLabel.setText("FECHA PAGO");
    paymentPanel.add(dateLabel, new AbsoluteConstraints(567, 9, -1, -1));

    dateField.setEditable(false);
    paymentPanel.add(dateField, new AbsoluteConstraints(567, 27, 90, -1));

    amountLabel.setForeground(new Color(0, 0, 255));
    amountLabel.setText("MONTO");
    paymentPanel.add(amountLabel, new AbsoluteConstraints(684, 9, -1, -1));

    currencyLabel.setText("$");
    paymentPanel.add(currencyLabel, new AbsoluteConstraints(675, 27, -1, -1));

    amountField.setEditable(false);
    amountField.setHorizontalAlignment(JTextField.RIGHT);
    paymentPanel.add(amountField, new AbsoluteConstraints(684, 27, 90, -1));

    paymentTypeLabel.setForeground(new Color(0, 0, 255));
    paymentTypeLabel.setText("TIPO DE PAGO :");
    paymentPanel.add(paymentTypeLabel, new AbsoluteConstraints(18, 243, -1, -1));

    // fillFields may hide this scroll pane when the payment type has no detail to show.
    detailScroll.setViewportView(detailTable);

    paymentPanel.add(detailScroll, new AbsoluteConstraints(18, 261, 756, 45));

    commentField.setEditable(false);
    paymentPanel.add(commentField, new AbsoluteConstraints(117, 216, 657, -1));

    commentLabel.setForeground(new Color(0, 0, 255));
    commentLabel.setText("COMENTARIO :");
    paymentPanel.add(commentLabel, new AbsoluteConstraints(18, 216, -1, -1));

    idLabel.setForeground(new Color(0, 0, 255));
    idLabel.setText("ID Pago");
    paymentPanel.add(idLabel, new AbsoluteConstraints(18, 9, -1, -1));

    idField.setEditable(false);
    paymentPanel.add(idField, new AbsoluteConstraints(18, 27, 72, -1));

    // Two cards share the same 756x144 area: the documents table for client payments and the
    // factoring panel for all others.
    cardPanel.setLayout(new CardLayout());

    documentsScroll.setBorder(BorderFactory.createTitledBorder("DOCUMENTOS AFECTOS :"));
    documentsTable.addMouseListener(this);
    documentsScroll.setViewportView(documentsTable);

    cardPanel.add(documentsScroll, "cardDeudas");

    factoringPanel.setLayout(new AbsoluteLayout());

    // fillFields replaces this text with one of three messages whenever it shows the factoring
    // card.
    factoringLabel.setText("El pago se recibió por una operación de FACTORING de Facturas");
    factoringPanel.add(factoringLabel, new AbsoluteConstraints(180, 36, -1, -1));

    viewFactoringButton.setText("ver datos");
    viewFactoringButton.addActionListener(this);
    factoringPanel.add(viewFactoringButton, new AbsoluteConstraints(279, 54, -1, -1));

    cardPanel.add(factoringPanel, "cardFF");

    paymentPanel.add(cardPanel, new AbsoluteConstraints(18, 63, 756, 144));

    tabbedPane.addTab("Datos Pago", paymentPanel);

    controlTabPanel.setLayout(new AbsoluteLayout());

    controlInfoPanel.setLayout(new AbsoluteLayout());

    registeredByLabel.setText("Usuario que lo registró");
    controlInfoPanel.add(registeredByLabel, new AbsoluteConstraints(18, 27, -1, -1));

    registerDateLabel.setText("Fecha registro");
    controlInfoPanel.add(registerDateLabel, new AbsoluteConstraints(18, 54, -1, -1));

    registerTimeLabel.setText("Hora registro");
    controlInfoPanel.add(registerTimeLabel, new AbsoluteConstraints(18, 81, -1, -1));

    deletedByLabel.setText("Usuario que lo eliminó");
    controlInfoPanel.add(deletedByLabel, new AbsoluteConstraints(18, 135, -1, -1));

    deleteDateLabel.setText("Fecha eliminación");
    controlInfoPanel.add(deleteDateLabel, new AbsoluteConstraints(18, 162, -1, -1));

    deleteTimeLabel.setText("Hora eliminación");
    controlInfoPanel.add(deleteTimeLabel, new AbsoluteConstraints(18, 189, -1, -1));

    deleteTimeField.setEditable(false);
    controlInfoPanel.add(deleteTimeField, new AbsoluteConstraints(162, 189, 90, -1));

    deleteDateField.setEditable(false);
    controlInfoPanel.add(deleteDateField, new AbsoluteConstraints(162, 162, 90, -1));

    deletedByField.setEditable(false);
    controlInfoPanel.add(deletedByField, new AbsoluteConstraints(162, 135, 225, -1));

    registerTimeField.setEditable(false);
    controlInfoPanel.add(registerTimeField, new AbsoluteConstraints(162, 81, 90, -1));

    registerDateField.setEditable(false);
    controlInfoPanel.add(registerDateField, new AbsoluteConstraints(162, 54, 90, -1));

    registeredByField.setEditable(false);
    controlInfoPanel.add(registeredByField, new AbsoluteConstraints(162, 27, 225, -1));

    controlTabPanel.add(controlInfoPanel, new AbsoluteConstraints(189, 45, 414, 225));

    tabbedPane.addTab("Datos Control", controlTabPanel);

    contentPanel.add(tabbedPane, new AbsoluteConstraints(0, 0, 801, 369));

    getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 801, 414));

    // pack sizes the dialog from the content panel's 801x414 constraints.
    pack();
  } //GEN-END:initComponents

  /**
   * DECLARACION DE COMPONENTES
   */
  private JButton deleteButton;
  private JButton viewDataButton;
  private JButton viewFactoringButton;
  private JLabel commentLabel;
  private JLabel registerDateLabel;
  private JLabel registerTimeLabel;
  private JLabel deletedByLabel;
  private JLabel deleteDateLabel;
  private JLabel deleteTimeLabel;
  private JLabel idLabel;
  private JLabel amountLabel;
  private JLabel currencyLabel;
  private JLabel registeredByLabel;
  private JPanel paymentPanel;
  private JPanel buttonPanel;
  private JPanel controlInfoPanel;
  private JPanel contentPanel;
  private JPanel factoringPanel;
  private JPanel controlTabPanel;
  private JTabbedPane tabbedPane;
  private JLabel dateLabel;
  private JLabel factoringLabel;
  private JLabel clientTypeLabel;
  private JLabel paymentTypeLabel;
  private JPanel cardPanel;
  private JScrollPane detailScroll;
  private JScrollPane documentsScroll;
  private JTable detailTable;
  /**
   * Its rows correspond to docsModel rows, which is how the double-click handler maps a selected
   * row to a document.
   */
  private JTable documentsTable;
  private JTextField commentField;
  private JTextField dateField;
  private JTextField deleteDateField;
  private JTextField registerDateField;
  private JTextField deleteTimeField;
  private JTextField registerTimeField;
  private JTextField idField;
  private JTextField amountField;
  private JTextField clientField;
  private JTextField registeredByField;
  private JTextField deletedByField;

  //
  // EVENTOS DE COMPONENTES
  //

  /**
   * Controla acciones de botones.
   * @param e Evento
   * @see #updateButtons()
   */
  public void actionPerformed(ActionEvent e) {
    // Dispatches by source; each of the three buttons was registered in initComponents with this
    // dialog as its listener.
    if (e.getSource() == deleteButton) {
      onDeleteClick(e);
    }
    else if (e.getSource() == viewDataButton) {
      onViewClientClick(e);
    }
    else if (e.getSource() == viewFactoringButton) {
      onViewFactoringClick(e);
    }
  }

  /**
   * Controla doble-click sobre lista de deudas (para ver dato de la deuda)
   * @param event Evento del doble click
   */
  public void mouseClicked(MouseEvent event) {
    // mouseClicked fires on every click; the double-click test happens in onDocumentDoubleClick.
    if (event.getSource() == documentsTable) {
      onDocumentDoubleClick(event);
    }
  }

  public void mouseEntered(MouseEvent event) {}
  public void mouseExited(MouseEvent event) {}
  public void mousePressed(MouseEvent event) {}
  public void mouseReleased(MouseEvent event) {}

  public void windowActivated(java.awt.event.WindowEvent e) {}
  public void windowClosed(java.awt.event.WindowEvent e) {}
  /**
   * Coloca el evento de cierre de la ventana de consulta.
   * @param event Evento de cierre de ventana.
   */
  public void windowClosing(java.awt.event.WindowEvent event) {
    // The dialog listens only to itself, and the source check keeps the handler limited to this
    // window.
    if (event.getSource() == this) {
      onWindowClosing(event);
    }
  }
  public void windowDeactivated(java.awt.event.WindowEvent e) {}
  public void windowDeiconified(java.awt.event.WindowEvent e) {}
  public void windowIconified(java.awt.event.WindowEvent e) {}
  public void windowOpened(java.awt.event.WindowEvent e) {}

  //
  // DOUBLE-CLICKS
  //

  /**
   * Abre el documento de deuda de la fila con doble click.
   * @param event Evento del doble-click en lista de documentos de deuda.
   */
  private void onDocumentDoubleClick(MouseEvent event) {
    // A double click arrives as a click with count 2 after a first click with count 1, and that
    // first click has already selected the row read below.
    if (event.getClickCount() != 2) {
      return;
    }
    // obtener la fila seleccionada (doble-click)
    int row = this.documentsTable.getSelectedRow();
    // -1 means no row is selected, for example after a double click on empty space below the rows.
    if (row == -1) {
      return;
    }
    // obtener tipo de la deuda fila -- en columna "tipoDoc"
    int docType = this.docsModel.getExtraInt(row, "tipoDoc");

    // estos tipos de documento no se abren
    if (docType == DocumentTypes.CREDIT_TYPE || docType == DocumentTypes.CREDIT_NOTE_TYPE) {
      return;
    }

    // obtener número de la deuda -- en columna 1
    long docNumber = this.docsModel.getLong(row, 1);

    // abrir la deuda
    InvoiceHelper.openRecordDialog(this, false, docNumber, docType);
  }

  //
  // ACCIONES DE BOTONES
  //

  /**
   * Elimina el pago, previa confirmación, y cierra la ventana.
   */
   private void onDeleteClick(ActionEvent e) {
    // confirmar su decisión...
    if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) {
      return;
    }
    // borrar este pago
    try {
      // On failure, the error is shown and the dialog stays open, so the user can try again or
      // close it.
      AppContext.CatalogService.purgePayment(AppContext.Session, payment.id);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // The dialog closes only after a successful purge.
    this.setVisible(false);
    this.dispose();
  }

  private void onViewClientClick(ActionEvent e) {
    // The client takes precedence when both ids are set, in the same order as in loadPayment; both
    // party dialogs open non-modal with this dialog as owner.
    if (payment.clientId != 0) {
      // editar cliente
      new ClientDialog(this, false, payment.clientId, false);
    } else if (payment.supplierId != 0) {
      new SupplierDialog(this, false, payment.supplierId, false);
    }
  }

  /**
   * Cierra la ventana (sin más rodeos)...
   * @param event Cierre de ventana
   */
  private void onWindowClosing(java.awt.event.WindowEvent event) {
    // Hides the dialog and then disposes it, the same pair that ends onDeleteClick.
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Abre el detalle de la operación de factoring del pago.
   * @param event Evento del boton de factoring para ver documentos en factoring.
   */
  private void onViewFactoringClick(ActionEvent event) {
    // Invoice factoring is checked first, matching the message order in fillFields; with neither
    // id set, nothing opens.
    if (payment.invoiceFactoringId != 0) {
      // es un factoring de Facturas
      new FactoringDialog(this, false, payment.invoiceFactoringId);
    } else if (payment.chequeFactoringId != 0) {
      // es un factoring de Cheques recibidos
      new FactoringDialog2(this, false, payment.chequeFactoringId);
    }
  }

}
