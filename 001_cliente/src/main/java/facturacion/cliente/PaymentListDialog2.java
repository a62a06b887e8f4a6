/*
 * Shows a dialog that lists supplier payments under optional filters and then acts on the rows it
 * returns. Each filter pairs a checkbox with a value picked through a chooser dialog and kept in a
 * field. The item handlers untick any checkbox whose value was never picked, so loadListing can
 * read the value behind every ticked box. Querying, or pressing Enter in the document number
 * field, sends the ticked filters, sort index, mode and format to the report service. The result
 * is stored in listingData and fills the payment and totals tables. That stored result then backs
 * export, the double-click detail view and voucher generation.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment;
import facturacion.ent.Supplier2;
import reutil.VObtCualquierCosa;
import reutil.Periodo;
import reutil.Fecha;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Usuario2;
import reutil.Util;
import reutil.UtilI;

/**
 * Implements the four listener interfaces itself, so one instance handles the buttons, checkboxes
 * and table events it registers for, routing each one by comparing the event source with its
 * component fields.
 */
public class PaymentListDialog2 extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener{
  /**
   * Condiciones aplicadas a listado.
   */
  private Supplier2 supplier;
  /**
   * Issue period filter. It is null until chosen, or preset to the period of the current date for
   * users without the listing permissions.
   */
  private Periodo period;
  private BankAccount sourceAccount;
  /**
   * A value of -1 means no type was chosen; clearTypeIfUnset relies on this sentinel to untick the
   * type box.
   */
  private int  paymentType = -1;
  /**
   * Null until a user is chosen, or until initialize fixes it to the current user name for users
   * without permission.
   */
  private Usuario2 user = null;
  /**
   * Set by loadListing from the long format radio at the time of each query.
   */
  private boolean longFormat = false;

  /**
   * Datos de listado.
   */
  private Informe listingData;

  /**
   * Constructores.
   */
  public PaymentListDialog2(JDialog owner, boolean modal, int supplierId){
    super(owner, modal);
    initialize(supplierId);
  }
  public PaymentListDialog2(JFrame owner, boolean modal, int supplierId){
    super(owner, modal);
    initialize(supplierId);
  }
  /**
   * Finishes setup once the owner is set. Every component must exist before it is touched, so
   * buildComponents runs first. A failure to load the supplier or the current date disposes the
   * dialog and returns before it is shown.
   */
  private void initialize(int supplierId){
    buildComponents();

    // Formulario de parametros.
    if(!AppContext.accountsEnabled) {
      // With accounts disabled the three source account controls are hidden, so the account box
      // stays unticked and loadListing sends -1 for the account.
      sourceAccountCheck.setVisible(false);
      sourceAccountField.setVisible(false);
      sourceAccountButton.setVisible(false);
    }

    // Panel de comprobantes.
    footerPanel.setVisible(AppContext.vouchersEnabled);

    // Obtener proveedor seleccionado.
    if(supplierId != -1) {
      // A supplierId of -1 means no preset supplier. Any other id is fetched and ticked, so the
      // first query is already filtered by that supplier.
      try {
        supplier = AppContext.CatalogService.getSupplier(AppContext.Session, supplierId);
        supplierField.setText(supplier.name);
        supplierCheck.setSelected(true);
      } catch (Exception exception) {
        UtilI.showError(this, exception);
        dispose();
        return;
      }
    }

    // Seleccion de tabla.
    paymentTable.getSelectionModel().addListSelectionListener(new TableSelectionListener21(this));

    // Si no tiene permisos de usuario especifica condiciones minimas.
    if(!Permiso.ok(1200) && !Permiso.ok(1201)) {
      // Without either permission, the user filter is fixed to the name in DocumentTypes and the
      // period to the one containing the date from DataAccess. Disabling both checkboxes keeps
      // them ticked, so every query carries both filters.
      user = new Usuario2(AppContext.Session);
      user.nombre = DocumentTypes.userName;
      userField.setText(user.nombre);
      userCheck.setSelected(true);
      userCheck.setEnabled(false);

      // Obtener fecha actual.
      Fecha dateValue;
      try {
        dateValue = AppContext.DataAccess.getCurrentDate(AppContext.Session);
      } catch (Exception exception) {
        UtilI.showError(this, exception);
        dispose();
        return;
      }

      // Filtrar por el periodo de la fecha actual.
      period = new Periodo(dateValue);
      periodField.setText(""+period);
      periodCheck.setSelected(true);
      periodCheck.setEnabled(false);
    }

    // Actualizar estado de componentes.
    updateButtonState();
    documentNumberField.requestFocus();
    UtilI.showWindow(this);
  }
  /**
   * Runs after each query and on every settled table selection change. Export needs a loaded
   * listing, and voucher generation needs at least one selected row.
   */
  final void updateButtonState(){
    exportButton.setEnabled(listingData != null);
    generateButton.setEnabled(paymentTable.getSelectedRow() != -1);
  }
  
  /**
   * Creates and lays out every component. The filter rows sit in an AbsoluteLayout at fixed
   * coordinates, so adding a row means moving the others by hand.
   */
  private void buildComponents() {
    filterGroup = new ButtonGroup();
    formatGroup = new ButtonGroup();
    mainPanel = new JPanel();
    optionsPanel = new JPanel();
    totalsScroll = new JScrollPane();
    totalsTable = new JTable();
    leftPanel = new JPanel();
    filterScroll = new JScrollPane();
    filterPanel = new JPanel();
    radioPanel = new JPanel();
    expensesRadio = new JRadioButton();
    standardRadio = new JRadioButton();
    allRadio = new JRadioButton();
    viewLabel = new JLabel();
    documentNumberField = new JTextField();
    documentNumberCheck = new JCheckBox();
    userCheck = new JCheckBox();
    userField = new JTextField();
    userButton = new JButton();
    sourceAccountButton = new JButton();
    typeButton = new JButton();
    typeField = new JTextField();
    sourceAccountField = new JTextField();
    supplierButton = new JButton();
    supplierField = new JTextField();
    periodButton = new JButton();
    periodField = new JTextField();
    sortCombo = new JComboBox<>();
    sortLabel = new JLabel();
    periodCheck = new JCheckBox();
    supplierCheck = new JCheckBox();
    typeCheck = new JCheckBox();
    sourceAccountCheck = new JCheckBox();
    formatPanel = new JPanel();
    shortRadio = new JRadioButton();
    longRadio = new JRadioButton();
    formatLabel = new JLabel();
    buttonPanel = new JPanel();
    queryButton = new JButton();
    exportButton = new JButton();
    listPanel = new JPanel();
    paymentScroll = new JScrollPane();
    paymentTable = new JTable();
    footerPanel = new JPanel();
    generateButton = new JButton();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    setTitle("Listado de Pagos");

    mainPanel.setPreferredSize(new Dimension(790, 500));
    mainPanel.setLayout(new BorderLayout());

    optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    optionsPanel.setPreferredSize(new Dimension(709, 283));
    optionsPanel.setLayout(new BorderLayout());

    totalsScroll.setPreferredSize(new Dimension(225, 402));

    // Both tables start with empty models; loadListing fills them through UtilI.fillTable after a
    // query.
    totalsTable.setModel(new DefaultTableModel(
      new Object [][] {

      },
      new String [] {

      }
    ));
    totalsScroll.setViewportView(totalsTable);

    optionsPanel.add(totalsScroll, BorderLayout.EAST);

    leftPanel.setPreferredSize(new Dimension(505, 401));
    leftPanel.setLayout(new BorderLayout());

    filterScroll.setBorder(null);

    filterPanel.setPreferredSize(new Dimension(480, 270));

    filterPanel.setLayout(new AbsoluteLayout());

    radioPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

    // The mode radios share filterGroup, so selecting one clears the others. Standard is
    // preselected, and loadListing maps each radio to a Payment mode constant.
    filterGroup.add(expensesRadio);
    expensesRadio.setText("de gastos");
    radioPanel.add(expensesRadio);

    filterGroup.add(standardRadio);
    standardRadio.setSelected(true);
    standardRadio.setText("estándar");
    radioPanel.add(standardRadio);

    filterGroup.add(allRadio);
    allRadio.setText("todos");
    radioPanel.add(allRadio);

    filterPanel.add(radioPanel, new AbsoluteConstraints(126, 198, 270, 27));

    viewLabel.setText("Ver pagos :");
    filterPanel.add(viewLabel, new AbsoluteConstraints(27, 202, -1, -1));

    // Enter in this field fires an action event, which runs the same query as the Consultar
    // button.
    documentNumberField.addActionListener(this);
    filterPanel.add(documentNumberField, new AbsoluteConstraints(135, 171, 90, -1));

    // Ticked by default, so a number typed into the field applies without ticking the box first;
    // an empty field still means no number filter.
    documentNumberCheck.setSelected(true);
    documentNumberCheck.setText("Número Doc.");
    documentNumberCheck.addItemListener(this);
    filterPanel.add(documentNumberCheck, new AbsoluteConstraints(9, 171, -1, -1));

    userCheck.setText("Usuario");
    userCheck.addItemListener(this);
    filterPanel.add(userCheck, new AbsoluteConstraints(9, 144, -1, -1));

    // The value fields are read-only, so their text only changes together with the stored object,
    // through the chooser methods or initialize.
    userField.setEditable(false);
    filterPanel.add(userField, new AbsoluteConstraints(135, 144, 288, -1));

    userButton.setText("...");
    userButton.addActionListener(this);
    filterPanel.add(userButton, new AbsoluteConstraints(423, 144, -1, -1));

    sourceAccountButton.setText("...");
    sourceAccountButton.addActionListener(this);
    filterPanel.add(sourceAccountButton, new AbsoluteConstraints(306, 117, -1, -1));

    typeButton.setText("...");
    typeButton.addActionListener(this);
    filterPanel.add(typeButton, new AbsoluteConstraints(306, 90, -1, -1));

    typeField.setEditable(false);
    filterPanel.add(typeField, new AbsoluteConstraints(135, 90, 171, -1));

    sourceAccountField.setEditable(false);
    filterPanel.add(sourceAccountField, new AbsoluteConstraints(135, 117, 171, -1));

    supplierButton.setText("...");
    supplierButton.addActionListener(this);
    filterPanel.add(supplierButton, new AbsoluteConstraints(423, 63, -1, -1));

    supplierField.setEditable(false);
    filterPanel.add(supplierField, new AbsoluteConstraints(135, 63, 288, -1));

    periodButton.setText("...");
    periodButton.addActionListener(this);
    filterPanel.add(periodButton, new AbsoluteConstraints(306, 36, -1, -1));

    periodField.setEditable(false);
    filterPanel.add(periodField, new AbsoluteConstraints(135, 36, 171, -1));

    // The report service receives only the selected index, so reordering or inserting entries
    // changes what each index requests.
    sortCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Fecha->Id", "Proveedor->Fecha->Id", "Id", "Monto"}));
    filterPanel.add(sortCombo, new AbsoluteConstraints(135, 9, 171, -1));

    sortLabel.setText("Ordenamiento");
    filterPanel.add(sortLabel, new AbsoluteConstraints(27, 9, -1, -1));

    periodCheck.setText("Período Emisión");
    periodCheck.addItemListener(this);
    filterPanel.add(periodCheck, new AbsoluteConstraints(9, 36, -1, -1));

    supplierCheck.setText("Proveedor");
    supplierCheck.addItemListener(this);
    filterPanel.add(supplierCheck, new AbsoluteConstraints(9, 63, -1, -1));

    typeCheck.setText("Tipo");
    typeCheck.addItemListener(this);
    filterPanel.add(typeCheck, new AbsoluteConstraints(9, 90, -1, -1));

    sourceAccountCheck.setText("Cuenta Origen");
    sourceAccountCheck.addItemListener(this);
    filterPanel.add(sourceAccountCheck, new AbsoluteConstraints(9, 117, -1, -1));

    formatPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    formatGroup.add(shortRadio);
    shortRadio.setSelected(true);
    shortRadio.setText("corto");
    shortRadio.addActionListener(this);
    formatPanel.add(shortRadio);

    formatGroup.add(longRadio);
    longRadio.setText("largo");
    formatPanel.add(longRadio);

    filterPanel.add(formatPanel, new AbsoluteConstraints(126, 225, 216, 36));

    formatLabel.setText("Formato corto :");
    filterPanel.add(formatLabel, new AbsoluteConstraints(27, 234, -1, -1));

    filterScroll.setViewportView(filterPanel);

    leftPanel.add(filterScroll, BorderLayout.CENTER);

    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

    queryButton.setText("Consultar");
    queryButton.addActionListener(this);
    buttonPanel.add(queryButton);

    exportButton.setText("Exportar");
    exportButton.addActionListener(this);
    buttonPanel.add(exportButton);

    leftPanel.add(buttonPanel, BorderLayout.SOUTH);

    optionsPanel.add(leftPanel, BorderLayout.WEST);

    mainPanel.add(optionsPanel, BorderLayout.NORTH);

    listPanel.setBorder(BorderFactory.createTitledBorder(null, "Listado de Pagos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    listPanel.setLayout(new BorderLayout());

    paymentTable.setModel(new DefaultTableModel(
      new Object [][] {

      },
      new String [] {

      }
    ));
    // Key and mouse events on the table reach keyPressed and mouseClicked, which ignore every
    // other source.
    paymentTable.addKeyListener(this);
    paymentTable.addMouseListener(this);
    paymentScroll.setViewportView(paymentTable);

    listPanel.add(paymentScroll, BorderLayout.CENTER);

    mainPanel.add(listPanel, BorderLayout.CENTER);

    footerPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

    generateButton.setText("Generar Comprobante");
    generateButton.addActionListener(this);
    footerPanel.add(generateButton);

    mainPanel.add(footerPanel, BorderLayout.SOUTH);

    getContentPane().add(mainPanel, BorderLayout.CENTER);

    // Sizes the dialog from the preferred sizes set above.
    pack();
  }
  
  // <editor-fold defaultstate="collapsed" desc="Lógica de botones y campos editables automáticos.">  
  public void actionPerformed(ActionEvent actionevent) {
    // Actions are matched by source identity; a source not listed in this chain does nothing.
    if(actionevent.getSource() == documentNumberField) {
      searchOnDocumentEntered(actionevent);
    } else if(actionevent.getSource() == userButton) {
      chooseUser(actionevent);
    } else if(actionevent.getSource() == sourceAccountButton) {
      chooseSourceAccount(actionevent);
    } else if(actionevent.getSource() == typeButton) {
      chooseType(actionevent);
    } else if(actionevent.getSource() == supplierButton) {
      chooseSupplier(actionevent);
    } else if(actionevent.getSource() == periodButton) {
      choosePeriod(actionevent);
    } else if(actionevent.getSource() == shortRadio) {
      onFormatChanged(actionevent);
    } else if(actionevent.getSource() == queryButton) {
      searchPayments(actionevent);
    } else if(actionevent.getSource() == exportButton) {
      exportReport(actionevent);
    } else if(actionevent.getSource() == generateButton) {
      generateVoucher(actionevent);
    }
  }
  public void itemStateChanged(ItemEvent itemevent) {
    // After a checkbox change, its handler unticks the box again when no value was chosen. That
    // setSelected(false) fires one more event, which finds the box already clear, so the chain
    // stops.
    if(itemevent.getSource() == documentNumberCheck) {
      focusDocumentFieldIfChecked(itemevent);                  
    } else if(itemevent.getSource() == userCheck) {
      clearUserIfUnset(itemevent);
    } else if(itemevent.getSource() == periodCheck) {
      clearPeriodIfUnset(itemevent);      
    } else if(itemevent.getSource() == supplierCheck) {
      clearSupplierIfUnset(itemevent);      
    } else if(itemevent.getSource() == typeCheck) {
      clearTypeIfUnset(itemevent);      
    } else if(itemevent.getSource() == sourceAccountCheck) {
      clearSourceAccountIfUnset(itemevent);      
    }
  }
// </editor-fold>
    
  // <editor-fold defaultstate="collapsed" desc="Eventos de teclado y ratón.">
    public void keyPressed(KeyEvent keyevent) {
      if(keyevent.getSource() == paymentTable) {
        handleKeyPress(keyevent);
      }
    }
    public void keyReleased(KeyEvent keyevent){
    }
    public void keyTyped(KeyEvent keyevent){
    }
    public void mouseClicked(MouseEvent mouseevent) {
      if(mouseevent.getSource() == paymentTable) {
        handleTableClick(mouseevent);
      }
    }
    public void mouseEntered(MouseEvent mouseevent) {
    }
    public void mouseExited(MouseEvent mouseevent) {
    }
    public void mousePressed(MouseEvent mouseevent) {
    }
    public void mouseReleased(MouseEvent mouseevent) {
    }  
  // </editor-fold>

  private void generateVoucher(ActionEvent actionevent) {
    // Collects the payment ids from column 0 of every selected row and opens one voucher dialog
    // for them. The button is enabled only while a row is selected, so selectedRows[0] exists.
    int selectedRows[] = paymentTable.getSelectedRows();
    Vector paymentVector = new Vector();
    // The first selected row's supplier is the reference. For example, supplier ids 5 and 5 open
    // the dialog for supplier 5, while 5 and 8 show a message and open nothing.
    int supplierId = (Integer)listingData.getExtra(selectedRows[0], "IdProveedor");
    
    // Agregar los pagos seleccionados.
    for(int i = 0; i < selectedRows.length; i++) {
      paymentVector.add(Integer.valueOf((Integer)listingData.get(selectedRows[i], 0)));
      if(supplierId != (Integer)listingData.getExtra(selectedRows[i], "IdProveedor")) {
        UtilI.showMessage(this, "Debe indicar pagos al mismo proveedor.");
        return;
      }
    }

    // Generar comprobantes multiples.
    new IncomeVoucherDialog(this, false, paymentVector, supplierId);
  
  }
  private void handleKeyPress(KeyEvent keyEvent){
    
  }
  private void handleTableClick(MouseEvent mouseevent) {
    // Validar que sea doble click.
    if(mouseevent.getClickCount() != 2) {
      return;
    }

    // Obtener item seleccionado.
    int row = paymentTable.getSelectedRow();
    if(row == -1) {
      return;
    }

    // Obtener pago seleccionado.
    int paymentId = (Integer)listingData.get(row, 0);
    
    // Presentar pago en detalle.
    new ProviderPaymentDialog(this, false, paymentId);
  }
  private void exportReport(ActionEvent actionevent) {
    // Reachable only once a listing is loaded, because the button is disabled until then. Errors
    // are shown to the user rather than thrown.
    try {
      listingData.exportar(this, "Informe_ListadoPagosCompra.html");
    }
    catch(Exception exception) {
      UtilI.showError(this, exception);
    }
  }
  private void clearSupplierIfUnset(ItemEvent itemevent) {
    // loadListing reads supplier.id whenever this box is ticked, so the box must not stay ticked
    // without a supplier.
    if(supplier == null)
      supplierCheck.setSelected(false);
  }
  private void clearPeriodIfUnset(ItemEvent itemevent) {
    if(period == null) {
      periodCheck.setSelected(false);
    }
  }
  private void choosePeriod(ActionEvent actionevent) {
    // The chooser is seeded with the current period. A null result means it was cancelled, so the
    // previous period and tick state stay as they were.
    VObtPeriodo periodDialog = new VObtPeriodo(this, null, period);

    // Validar seleccion.
    if(periodDialog.get() == null) {
      return;
    }

    // Obtener datos de interfaz.
    period = periodDialog.get();
    periodField.setText(""+period);
    periodCheck.setSelected(true);
  }
  private void searchPayments(ActionEvent actionevent) {
    loadListing();
  }
  private void loadListing(){
    // Reads each ticked filter into a local, using -1 or null for unticked ones, then queries the
    // report service and fills both tables from the result. The local period shadows the field,
    // hence this.period below.
    UtilI.commitEdits(this);

    // Definir filtros de listado.
    int supplierId = -1;
    Periodo period = null;
    int paymentType = -1;
    int sourceAccountId = -1;
    String username = null;
    
    // A ticked box always has its value here, because the chooser methods set the value before
    // ticking and the item handlers untick boxes without one.
    if(supplierCheck.isSelected()) {
      supplierId = supplier.id;
    }
    if(periodCheck.isSelected()) {
      period = this.period;
    }
    if(typeCheck.isSelected()) {
      paymentType = this.paymentType;
    }
    if(sourceAccountCheck.isSelected()) {
      sourceAccountId = sourceAccount.id;
    }
    if(userCheck.isSelected()) {
      username = user.nick;
    }

    // Standard is the fallback, and either of the other two radios replaces it.
    int paymentMode = Payment.MODE_STANDARD;
    if(expensesRadio.isSelected()) {
      paymentMode = Payment.MODE_EXPENSES;
    } else if(allRadio.isSelected()) {
      paymentMode = Payment.MODE_ALL;
    }

    // An unticked box or an empty field both send -1. A non-empty ticked field must pass
    // Validador.esInt before parsing; otherwise a message is shown and no query runs.
    int documentNumber = -1;
    if(documentNumberCheck.isSelected() && documentNumberField.getText().length() != 0) {
      if(!Validador.esInt(documentNumberField.getText(), 1)) {
        UtilI.showMessage(this, "Indique un correcto NÚMERO de documento.");
        return;
      }
      documentNumber = Integer.parseInt(documentNumberField.getText());
    }

    // Cargar listado según condiciones ingresadas.
    try {
      // If the call fails, listingData and both tables keep their previous contents.
      listingData = AppContext.ReportService.listPayments(AppContext.Session,
              sortCombo.getSelectedIndex(),
              supplierId, period, paymentType, sourceAccountId, paymentMode,
              username, (long) documentNumber, shortRadio.isSelected());
    } catch (Exception exception) {
      UtilI.showError(this, exception);
      return;
    }
    
    // Validar formato de listado.
    longFormat = longRadio.isSelected();
    // The short radio decides both the format flag sent to the service and which array is used
    // here, so the two stay in step. The short array has nine entries and the long one thirteen,
    // and the long call takes an extra argument.
    if(shortRadio.isSelected()) {
      // Cargar tabla de listado de pagos,
      int columns[] = {7, 10, 4, 11, 23, 4, 9, 24, 8};
      UtilI.fillTable(paymentTable, columns, listingData);
    } else {
      // Cargar tabla de listado de pagos,
      int columns[] = {7, 10, 4, 11, 23, 4, 9, 24, 8, 9, 10, 12, 18};
      UtilI.fillTable(paymentTable, columns, listingData, 740);
    }
    // Requests a very large vertical offset so the view moves toward the end of the list.
    paymentScroll.getViewport().setViewPosition(new Point(0, 1000000));

    // Cargar totales.
    int columns[] = {60, 40};
    // Totals come from the same result object as the payment rows.
    UtilI.fillTable(totalsTable, columns, listingData.getInfTotales());

    // Enables export now that listingData is set.
    updateButtonState();
  }
  private void chooseSupplier(ActionEvent actionevent) {
    // Seleccionar proveedor.
    SupplierSelectDialog supplierDialog = new SupplierSelectDialog(this, true);
    
    // Validar seleccion.
    if(supplierDialog.getSelected() == null)
      return;

    // Obtener datos de interfaz.
    supplier = (Supplier2) supplierDialog.getSelected();
    supplierField.setText(supplier.name);
    supplierCheck.setSelected(true);
  }
  private void chooseType(ActionEvent actionevent) {
    // Payment.typeNames and Payment.typeCodes are read at the same index. For example, choosing
    // index 2 stores typeCodes[2] for the query and shows typeNames[2].
    VObtCualquierCosa choiceDialog = new VObtCualquierCosa(this, true, "Seleccione Tipo", Util.toVector(Payment.typeNames));
    
    // Validar seleccion.  
    if(choiceDialog.get() == null) {
      return;
    }
    
    // Obtener datos de interfaz.
    int index = choiceDialog.getISel();
    paymentType = Payment.typeCodes[index];
    typeField.setText(Payment.typeNames[index]);
    typeCheck.setSelected(true);
  }
  private void clearTypeIfUnset(ItemEvent itemevent) {
    // Relies on the -1 sentinel, so the box cannot be ticked before a type is chosen.
    if(paymentType == -1)
      typeCheck.setSelected(false);
  }
  private void clearSourceAccountIfUnset(ItemEvent itemevent) {
    if(sourceAccount == null)
      sourceAccountCheck.setSelected(false);
  }
  private void chooseSourceAccount(ActionEvent actionevent) {
    // Seleccionar cuenta Origen.
    AccountSelectDialog accountDialog = new AccountSelectDialog(this, true, BankAccount.SOURCE_TYPE);

    // Validar seleccion.
    if(accountDialog.getResult() == null) {
      return;
    }

    // Obtener cuenta origen. 
    sourceAccount = (BankAccount) accountDialog.getResult();
    String sourceAccountName;
    try {
      sourceAccountName = AppContext.DataAccess.getAccountName(AppContext.Session, sourceAccount);
    } catch(Exception exception) {
      UtilI.showError(this, exception);
      return;
    }
    sourceAccountField.setText(sourceAccountName);
    sourceAccountCheck.setSelected(true);
  }
  private void clearUserIfUnset(ItemEvent itemevent) {
    // loadListing reads user.nick for a ticked box, so the box is cleared while no user is set.
    if(user == null) {
      userCheck.setSelected(false);
    }
  }
  private void chooseUser(ActionEvent actionevent) {
    // The modal chooser returns null on cancel, which keeps any previous user.
    UsuarioSelectionDialog userDialog = new UsuarioSelectionDialog(this, true);
    
    // Validar seleccion.
    if(userDialog.getSelectedUser() == null) {
      return;
    }
    
    // Obtener usuario seleccionado.
    user = userDialog.getSelectedUser();
    userField.setText(user.nombre);
    userCheck.setSelected(true);
  }
  private void searchOnDocumentEntered(ActionEvent actionevent) {
    loadListing();
  }
  private void focusDocumentFieldIfChecked(ItemEvent itemevent) {
    // Ticking the box moves focus to the number field, ready for typing and Enter.
    if(documentNumberCheck.isSelected()) {
      documentNumberField.requestFocus();
    }
  }
  private void onFormatChanged(ActionEvent actionevent) {
  }

  
  // Declaration of variables.
  private ButtonGroup filterGroup;
  private JButton supplierButton;
  private JButton queryButton;
  private JButton sourceAccountButton;
  private ButtonGroup formatGroup;
  private JButton periodButton;
  private JButton typeButton;
  private JButton userButton;
  private JComboBox sortCombo;
  private JCheckBox supplierCheck;
  private JCheckBox sourceAccountCheck;
  private JCheckBox documentNumberCheck;
  private JCheckBox periodCheck;
  private JCheckBox typeCheck;
  private JCheckBox userCheck;
  private JLabel sortLabel;
  private JLabel viewLabel;
  private JLabel formatLabel;
  private JPanel mainPanel;
  private JPanel optionsPanel;
  private JPanel listPanel;
  private JPanel buttonPanel;
  private JPanel leftPanel;
  private JPanel filterPanel;
  private JPanel radioPanel;
  private JPanel formatPanel;
  private JScrollPane totalsScroll;
  private JScrollPane filterScroll;
  /**
   * Made visible only when vouchers are enabled, which hides the generate button otherwise.
   */
  private JPanel footerPanel;
  private JButton generateButton;
  private JButton exportButton;
  private JRadioButton expensesRadio;
  private JRadioButton standardRadio;
  private JRadioButton shortRadio;
  private JRadioButton longRadio;
  private JRadioButton allRadio;
  private JScrollPane paymentScroll;
  /**
   * Its row indexes are used directly as listingData row indexes by the click and voucher
   * handlers.
   */
  private JTable paymentTable;
  private JTable totalsTable;
  private JTextField supplierField;
  private JTextField sourceAccountField;
  private JTextField documentNumberField;
  private JTextField periodField;
  private JTextField typeField;
  private JTextField userField;
}
