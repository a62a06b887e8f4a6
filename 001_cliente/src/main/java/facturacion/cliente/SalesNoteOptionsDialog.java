/*
 * Shows and edits the sales-note options over four tabs: folio numbering, employees notified of
 * new approved notes, and two pages of 1/0 flags. loadSettings fetches each value from
 * AppContext.CatalogService (most through getIntOption with a string key) and the employee list
 * from AppContext.DataAccess. It then fills the widgets, and refreshTable redraws the table from
 * the employees Vector. That Vector is the one list all handlers share: Agregar and the Delete key
 * change it only in memory, and only onSave sends its ids to the service, while Cancelar reloads
 * and drops those changes. A mode field switches between view (2) and edit (4), and updateControls
 * applies it. A double click on a row opens that employee's detail dialog.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import reutil.Validador;
import reutil.Informe;
import reutil.UtilI;

/**
 * Diálogo para ver y modificar las opciones sobre notas de venta
 * (folios, avisos y varios).
 */
public class SalesNoteOptionsDialog extends JDialog
    implements ActionListener, KeyListener, MouseListener {

  // 1: inicial, 2: consulta, 4: edición
  private int mode = 1;
  /**
   * refreshTable adds rows in this Vector's order, so a table row number is also the index into
   * this Vector. onTableKey relies on that when it deletes a row.
   */
  private Vector employees = new Vector();
  /**
   * Holds the table data last built by refreshTable, so onTableClick can turn a selected row back
   * into the hidden employee id.
   */
  private Informe tableModel;

  public SalesNoteOptionsDialog(JFrame parent, boolean modal) {
    super(parent, modal);

    initComponents();
    // Runs after initComponents, so this title replaces the fixed one set there.
    setTitle("Opciones sobre " + DocumentTypes
            .getName(DocumentTypes.SALES_NOTE));
    loadSettings();
    UtilI.showWindow(this);
  }

  /**
   * Each value is read into a local first and the widgets are filled only after every call
   * succeeds, so a failure leaves the check boxes and fields unchanged.
   */
  private void loadSettings() {
    int valStartNum;
    int valIncrement;
    int valPrintValues;
    int valShowLocations;
    int valOpcionTipoMoneda;
    int valConfirmarTipoMoneda;
    int valConfirmarCP;
    int valIndicarFechaEnt;
    int valImprimirComoTicket;
    int valOmitirCliente;
    int valConfCCosto;
    int valIndicarCCosto;
    int valAvisarFalta;
    try {
      valStartNum = AppContext.CatalogService.getSalesNoteFolioStart(
              AppContext.Session);
      valIncrement = AppContext.CatalogService.getSalesNoteFolioIncrement(
              AppContext.Session);
      valPrintValues = AppContext.CatalogService.getSalesNotePrintWithoutValues(
              AppContext.Session);
      valShowLocations = AppContext.CatalogService.getIntOption(
              AppContext.Session, "opcionImpNVConUbic");
      valOpcionTipoMoneda = AppContext.CatalogService.getIntOption(
              AppContext.Session, "opcionTipoMonedaNV");
      valConfirmarTipoMoneda = AppContext.CatalogService.getIntOption(
              AppContext.Session, "confirmarTipoMonedaNV");
      valConfirmarCP = AppContext.CatalogService.getIntOption(
              AppContext.Session, "confirmarCPNV");
      valIndicarFechaEnt = AppContext.CatalogService.getIntOption(
              AppContext.Session, "indicarFechaEntNV");
      valImprimirComoTicket = AppContext.CatalogService.getIntOption(
                    AppContext.Session, "imprimirComoTicketNV");
      // The employee list is assigned directly to the field inside the try. If a later option call
      // throws, the table still shows this newly read list while the other widgets keep their old
      // values.
      employees = AppContext.DataAccess.getSalesNoteNotifiedEmployees(
                    AppContext.Session);
      valOmitirCliente = AppContext.CatalogService.getIntOption(
                  AppContext.Session, "omitirClienteNV");
      valConfCCosto = AppContext.CatalogService.getIntOption(
              AppContext.Session, "confCCostoNV");
      valIndicarCCosto = AppContext.CatalogService.getIntOption(
              AppContext.Session, "indicarCCostoNV");
      valAvisarFalta = AppContext.CatalogService.getIntOption(
              AppContext.Session, "avisarFaltaStockNV");
    }
    catch (Exception ex) {
      // On failure the table and enabled states are still redrawn, but mode is not changed. On the
      // first load mode is still 1, so updateControls disables every control, Modificar included.
      UtilI.showError(this, ex);
      refreshTable();
      updateControls();
      return;
    }

    // Concatenating with an empty string turns the int into the text shown in the right-aligned
    // field.
    startField.setText("" + valStartNum);
    incrementField.setText("" + valIncrement);
    // Each flag is checked only when its stored value is exactly 1; 0 or any other number leaves
    // it unchecked.
    confirmPaymentCheck.setSelected(valConfirmarCP == 1);
    requireDeliveryDateCheck.setSelected(valIndicarFechaEnt == 1);
    printWithoutValuesCheck.setSelected(valPrintValues == 1);
    printLocationsCheck.setSelected(valShowLocations == 1);
    otherCurrencyCheck.setSelected(valOpcionTipoMoneda == 1);
    forceCurrencyCheck.setSelected(valConfirmarTipoMoneda == 1);
    printTicketCheck.setSelected(valImprimirComoTicket == 1);
    allowSkipClientCheck.setSelected(valOmitirCliente == 1);
    confirmCostCenterCheck.setSelected(valConfCCosto == 1);
    requireCostCenterCheck.setSelected(valIndicarCCosto == 1);
    lowStockWarnCheck.setSelected(valAvisarFalta == 1);

    refreshTable();
    mode = 2;
    updateControls();
  }

  /**
   * The two folio fields use setEditable rather than setEnabled, so outside mode 4 their text
   * stays readable but cannot be changed. The Delete key on the table is gated separately in
   * onTableKey.
   */
  private void updateControls() {
    startField.setEditable(mode == 4);
    incrementField.setEditable(mode == 4);
    confirmPaymentCheck.setEnabled(mode == 4);
    requireDeliveryDateCheck.setEnabled(mode == 4);
    printWithoutValuesCheck.setEnabled(mode == 4);
    printLocationsCheck.setEnabled(mode == 4);
    otherCurrencyCheck.setEnabled(mode == 4);
    forceCurrencyCheck.setEnabled(mode == 4);
    printTicketCheck.setEnabled(mode == 4);
    allowSkipClientCheck.setEnabled(mode == 4);
    confirmCostCenterCheck.setEnabled(mode == 4);
    requireCostCenterCheck.setEnabled(mode == 4);
    lowStockWarnCheck.setEnabled(mode == 4);
    addButton.setEnabled(mode == 4);
    editButton.setEnabled(mode == 2);
    saveButton.setEnabled(mode == 4);
    cancelButton.setEnabled(mode == 4);
  }

  /**
   * Rebuilds the whole table from employees on every call. An empty Vector gives a table with a
   * header and no rows.
   */
  private void refreshTable() {
    String columnNames[] = {"Nombre"};
    int columnWidths[] = {100};
    Informe table = new Informe(columnNames);
    // Each row carries two values, the id then the name, while only one column name is declared.
    // The id is passed to pasarAExtra under the key idEmpleado, which onTableClick later reads
    // with getExtraInt.
    for (int i = 0; i < employees.size(); i++) {
      Employee employee = (Employee) employees.get(i);
      Object data[] = new Object[2];
      data[0] = Integer.valueOf(employee.id);
      data[1] = employee.name;
      table.agregarComoFila(data);
    }
    table.pasarAExtra(0, "idEmpleado");
    // The new data is stored in tableModel only after fillTable, so the table and tableModel
    // always come from the same build.
    UtilI.fillTable(employeesTable, columnWidths, table);
    tableModel = table;
  }

  private void initComponents() {
    mainPanel = new JPanel();
    buttonPanel = new JPanel();
    editButton = new JButton();
    saveButton = new JButton();
    cancelButton = new JButton();
    tabbedPane = new JTabbedPane();
    folioTabPanel = new JPanel();
    folioPanel = new JPanel();
    startLabel = new JLabel();
    incrementLabel = new JLabel();
    startField = new JTextField();
    incrementField = new JTextField();
    noticesTabPanel = new JPanel();
    approvedNoteLabel = new JLabel();
    tablePanel = new JPanel();
    tableScrollPane = new JScrollPane();
    employeesTable = new JTable();
    tableButtonPanel = new JPanel();
    addButton = new JButton();
    usersLabel = new JLabel();
    noticeTitleLabel = new JLabel();
    miscTabPanel = new JPanel();
    otherCurrencyCheck = new JCheckBox();
    forceCurrencyCheck = new JCheckBox();
    printWithoutValuesCheck = new JCheckBox();
    confirmPaymentCheck = new JCheckBox();
    requireDeliveryDateCheck = new JCheckBox();
    printTicketCheck = new JCheckBox();
    printLocationsCheck = new JCheckBox();
    allowSkipClientCheck = new JCheckBox();
    moreTabPanel = new JPanel();
    confirmCostCenterCheck = new JCheckBox();
    requireCostCenterCheck = new JCheckBox();
    lowStockWarnCheck = new JCheckBox();
    stockNoteLabel = new JLabel();
    deliveryNoteLabel = new JLabel();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Opciones sobre Notas de Venta");
    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 5));

    editButton.setText("Modificar");
    editButton.addActionListener(this);

    buttonPanel.add(editButton);

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);

    buttonPanel.add(saveButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 324, 351, 36));

    folioTabPanel.setLayout(new AbsoluteLayout());

    folioPanel.setBorder(BorderFactory.createTitledBorder(null, "Truncado de Folio", 0, 0, null, new Color(0, 0, 255)));
    folioPanel.setLayout(new AbsoluteLayout());

    startLabel.setText("Inicio de Numeración");
    folioPanel.add(startLabel, new AbsoluteConstraints(27, 36, -1, -1));

    incrementLabel.setText("Incremento");
    folioPanel.add(incrementLabel, new AbsoluteConstraints(27, 63, -1, -1));

    startField.setHorizontalAlignment(JTextField.RIGHT);
    folioPanel.add(startField, new AbsoluteConstraints(162, 36, 54, -1));

    incrementField.setHorizontalAlignment(JTextField.RIGHT);
    folioPanel.add(incrementField, new AbsoluteConstraints(162, 63, 54, -1));

    folioTabPanel.add(folioPanel, new AbsoluteConstraints(36, 54, 261, 99));

    tabbedPane.addTab("Folio", folioTabPanel);

    noticesTabPanel.setLayout(new AbsoluteLayout());

    approvedNoteLabel.setText("(que estén aprobadas. Aviso mediante Mensaje.)");
    noticesTabPanel.add(approvedNoteLabel, new AbsoluteConstraints(27, 36, -1, -1));

    tablePanel.setLayout(new BorderLayout());

    employeesTable.setModel(new DefaultTableModel(
            new Object[][]{
              {null, null, null, null},
              {null, null, null, null},
              {null, null, null, null},
              {null, null, null, null}
            },
            new String[]{
              "Title 1", "Title 2", "Title 3", "Title 4"
            }));
    // The dialog registers itself for the table's mouse and key events. The listener methods below
    // pass on only events whose source is this table.
    employeesTable.addMouseListener(this);
    employeesTable.addKeyListener(this);

    tableScrollPane.setViewportView(employeesTable);

    tablePanel.add(tableScrollPane, BorderLayout.CENTER);

    tableButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

    addButton.setText("Agregar");
    addButton.addActionListener(this);

    tableButtonPanel.add(addButton);

    tablePanel.add(tableButtonPanel, BorderLayout.SOUTH);

    noticesTabPanel.add(tablePanel, new AbsoluteConstraints(27, 90, 297, 153));

    usersLabel.setText("para los usuarios siguientes:");
    noticesTabPanel.add(usersLabel, new AbsoluteConstraints(27, 72, -1, -1));

    noticeTitleLabel.setText("Notificación a Usuarios de nuevas Notas de Venta");
    noticesTabPanel.add(noticeTitleLabel, new AbsoluteConstraints(27, 18, -1, -1));

    tabbedPane.addTab("Avisos", noticesTabPanel);

    miscTabPanel.setLayout(new AbsoluteLayout());

    otherCurrencyCheck.setText("Dar opción de usar otro tipo de moneda.");
    miscTabPanel.add(otherCurrencyCheck, new AbsoluteConstraints(36, 144, -1, -1));

    forceCurrencyCheck.setText("Obligar a usuario a especificar la moneda.");
    miscTabPanel.add(forceCurrencyCheck, new AbsoluteConstraints(36, 171, -1, -1));

    printWithoutValuesCheck.setText("Dar opción de imprimir SIN valores.");
    miscTabPanel.add(printWithoutValuesCheck, new AbsoluteConstraints(36, 90, -1, -1));

    confirmPaymentCheck.setText("Obligar a confirmar Condición de Pago");
    miscTabPanel.add(confirmPaymentCheck, new AbsoluteConstraints(36, 36, -1, -1));

    requireDeliveryDateCheck.setText("Obligar a indicar una fecha de entrega");
    miscTabPanel.add(requireDeliveryDateCheck, new AbsoluteConstraints(36, 63, -1, -1));

    printTicketCheck.setText("Imprimir como Ticket");
    miscTabPanel.add(printTicketCheck, new AbsoluteConstraints(36, 198, -1, -1));

    printLocationsCheck.setText("Dar opción de imprimir c/Ubicaciones en Bodega");
    miscTabPanel.add(printLocationsCheck, new AbsoluteConstraints(36, 117, -1, -1));

    allowSkipClientCheck.setText("Permitir omitir Cliente");
    miscTabPanel.add(allowSkipClientCheck, new AbsoluteConstraints(36, 225, -1, -1));

    tabbedPane.addTab("Varios", miscTabPanel);

    moreTabPanel.setLayout(new AbsoluteLayout());

    confirmCostCenterCheck.setText("Obligar a confirmar Centro de Costo");
    moreTabPanel.add(confirmCostCenterCheck, new AbsoluteConstraints(36, 72, -1, -1));

    requireCostCenterCheck.setText("Obligar a indicar un Centro de Costo");
    moreTabPanel.add(requireCostCenterCheck, new AbsoluteConstraints(36, 99, -1, -1));

    lowStockWarnCheck.setText("Advertir cuando no hay suficiente stock");
    moreTabPanel.add(lowStockWarnCheck, new AbsoluteConstraints(36, 126, -1, -1));

    stockNoteLabel.setText("(incluyendo stock presente en otras N.V.)");
    moreTabPanel.add(stockNoteLabel, new AbsoluteConstraints(63, 153, -1, -1));

    deliveryNoteLabel.setText("(por ahora no toma en cuenta fecha entrega)");
    moreTabPanel.add(deliveryNoteLabel, new AbsoluteConstraints(63, 171, -1, -1));

    tabbedPane.addTab("Más", moreTabPanel);

    mainPanel.add(tabbedPane, new AbsoluteConstraints(0, 0, 351, 315));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 351, 369));

    pack();
  }

  public void actionPerformed(ActionEvent evt) {
    // Buttons are matched by identity; Agregar is the only one not in the bottom button panel.
    if (evt.getSource() == editButton)
      onEdit(evt);
    else if (evt.getSource() == saveButton)
      onSave(evt);
    else if (evt.getSource() == cancelButton)
      onCancel(evt);
    else if (evt.getSource() == addButton)
      onAddEmployee(evt);
  }

  /**
   * Delete is handled on key press. keyReleased and keyTyped are left empty because they are only
   * required by the KeyListener interface.
   */
  public void keyPressed(KeyEvent evt) {
    if (evt.getSource() == employeesTable)
      onTableKey(evt);
  }

  public void keyReleased(KeyEvent evt) {
  }

  public void keyTyped(KeyEvent evt) {
  }

  /**
   * Only mouseClicked is used; the other four mouse callbacks exist only to satisfy MouseListener.
   */
  public void mouseClicked(MouseEvent evt) {
    if (evt.getSource() == employeesTable)
      onTableClick(evt);
  }

  public void mouseEntered(MouseEvent evt) {
  }

  public void mouseExited(MouseEvent evt) {
  }

  public void mousePressed(MouseEvent evt) {
  }

  public void mouseReleased(MouseEvent evt) {
  }

  private void onCancel(ActionEvent evt) {
    // Reloading from the service discards unsaved changes, including employees added or removed
    // since the last save.
    loadSettings();
  }

  private void onSave(ActionEvent evt) {
    // Both folio fields must pass Validador.esInt with argument 1 before anything is read. On
    // failure a message is shown and the method returns still in mode 4, so the user can correct
    // the value.
    if (!Validador.esInt(startField.getText(), 1)) {
      UtilI.showMessage(this, "Ingrese un inicio de numeración de folio correcto.");
      return;
    }
    if (!Validador.esInt(incrementField.getText(), 1)) {
      UtilI.showMessage(this, "Ingrese un incremento de folio correcto.");
      return;
    }
    // obtener datos
    int startNum = Integer.parseInt(startField.getText());
    int increment = Integer.parseInt(incrementField.getText());
    int confirmaCP = (confirmPaymentCheck.isSelected() ? 1 : 0);
    int indicarFechaEnt = (requireDeliveryDateCheck.isSelected() ? 1 : 0);
    int showValues = (printWithoutValuesCheck.isSelected() ? 1 : 0);
    int showLocations = (printLocationsCheck.isSelected() ? 1 : 0);
    // Each check box becomes 1 when selected and 0 otherwise, the same encoding loadSettings reads
    // back.
    int opcionTipoMoneda = otherCurrencyCheck.isSelected() ? 1 : 0;
    int confirmarTipoMoneda = forceCurrencyCheck.isSelected() ? 1 : 0;
    int imprimirComoTicket = printTicketCheck.isSelected() ? 1 : 0;
    int omitirCliente = allowSkipClientCheck.isSelected() ? 1 : 0;
    int confCCosto = confirmCostCenterCheck.isSelected() ? 1 : 0;
    int indicarCCosto = requireCostCenterCheck.isSelected() ? 1 : 0;
    int avisarFalta = lowStockWarnCheck.isSelected() ? 1 : 0;
    // Only the ids are sent, in the same order as the table rows. Adding the same employee twice
    // sends that id twice.
    Vector employeeIds = new Vector();
    for (Iterator it = employees.iterator(); it.hasNext();) {
      Employee employee = (Employee) it.next();
      employeeIds.add(Integer.valueOf(employee.id));
    }

    // guardar datos
    try {
      // Everything is saved in one call, folio numbers, all flags and the employee id list. The
      // argument order here must match the service method's parameter order.
      AppContext.CatalogService.saveSalesNoteOptions(
              AppContext.Session,
              startNum, increment, confirmaCP,
              indicarFechaEnt, showValues,
              opcionTipoMoneda, confirmarTipoMoneda,
              imprimirComoTicket, employeeIds,
              showLocations, omitirCliente, confCCosto,
              indicarCCosto, avisarFalta);
    }
    catch (Exception ex) {
      // On a failed save the dialog stays in mode 4 with the edited values and employee list in
      // place, ready for another attempt or Cancelar.
      UtilI.showError(this, ex);
      return;
    }
    // ajustar estado
    mode = 2;
    updateControls();
  }

  private void onEdit(ActionEvent evt) {
    // Edit mode unlocks the fields, check boxes, Agregar and the Delete key without reloading any
    // data.
    mode = 4;
    updateControls();
  }

  
  private void onTableClick(MouseEvent evt) {
    // getSelectedRow returns -1 when no row is selected, in which case the click is ignored.
    int row = employeesTable.getSelectedRow();
    if (row == -1)
      return;
    // Only a double click (click count 2) opens the detail. It works in both view and edit mode
    // because it only reads data.
    if (evt.getClickCount() == 2) {
      int idUsuario = tableModel.getExtraInt(row, "idEmpleado");
      // The detail dialog is opened non-modal, so this dialog stays usable while it is open.
      new EmployeeDetailDialog(this, false, idUsuario);
    }
  }

  
  private void onAddEmployee(ActionEvent evt) {
    // The selection dialog is opened modal. A null selection means the user picked nothing, and
    // the list is left untouched.
    EmployeeSelectDialog esd = new EmployeeSelectDialog(this, true);
    if (esd.getSelectedEmployee() == null)
      return;
    Employee employee = esd.getSelectedEmployee();
    // No duplicate check is made, so choosing an employee already listed adds a second row with
    // the same id.
    employees.add(employee);
    // The table is redrawn so the new employee appears at the end, matching its position in the
    // Vector.
    refreshTable();
    updateControls();
  }

  
  private void onTableKey(KeyEvent evt) {
    // Delete is honoured only in mode 4, because the table itself stays enabled and focusable in
    // view mode.
    if (evt.getKeyCode() != KeyEvent.VK_DELETE || mode != 4)
      return;
    int row = employeesTable.getSelectedRow();
    if (row == -1)
      return;
    // The row number is used directly as the Vector index. For example, with [A, B, C] and row 1
    // selected, B is removed, leaving [A, C], and the table is redrawn.
    employees.remove(row);
    refreshTable();
    updateControls();
  }

  // Variables declaration
  private JButton addButton;
  private JButton cancelButton;
  private JButton saveButton;
  private JButton editButton;
  private JCheckBox lowStockWarnCheck;
  private JCheckBox confirmCostCenterCheck;
  private JCheckBox confirmPaymentCheck;
  private JCheckBox forceCurrencyCheck;
  private JCheckBox printLocationsCheck;
  private JCheckBox printTicketCheck;
  private JCheckBox requireCostCenterCheck;
  private JCheckBox requireDeliveryDateCheck;
  private JCheckBox allowSkipClientCheck;
  private JCheckBox printWithoutValuesCheck;
  private JCheckBox otherCurrencyCheck;
  private JLabel noticeTitleLabel;
  private JLabel stockNoteLabel;
  private JLabel startLabel;
  private JLabel incrementLabel;
  private JLabel deliveryNoteLabel;
  private JLabel approvedNoteLabel;
  private JLabel usersLabel;
  private JPanel folioTabPanel;
  private JPanel buttonPanel;
  private JPanel folioPanel;
  private JPanel mainPanel;
  private JPanel noticesTabPanel;
  private JPanel miscTabPanel;
  private JPanel tablePanel;
  private JPanel tableButtonPanel;
  private JPanel moreTabPanel;
  private JScrollPane tableScrollPane;
  private JTabbedPane tabbedPane;
  private JTable employeesTable;
  private JTextField incrementField;
  private JTextField startField;
  // End of variables declaration
}
