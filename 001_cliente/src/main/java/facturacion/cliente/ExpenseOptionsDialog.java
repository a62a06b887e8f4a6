/*
 * Shows and edits the expense options: receipt printing, required cost center, required expense
 * type and the default origin for cash expenses. loadSettings reads all four from one HashMap of
 * Integer values keyed by strings, maps the three flags to check boxes (1 means checked) and maps
 * the origin to one of three radio buttons. onSave runs the same mapping in reverse and sends the
 * four ints back to AppContext.CatalogService. A mode field shared by every handler switches
 * between view (2) and edit (4), and updateControls applies it to the widgets. Cancel reloads from
 * the service, discarding edits.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import reutil.UtilI;

/**
 * Diálogo para ver y modificar las opciones sobre gastos.
 */
public class ExpenseOptionsDialog extends JDialog
    implements ActionListener {

  // 1: inicial, 2: consulta, 4: edición
  private int mode = 1;

  public ExpenseOptionsDialog(JFrame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    loadSettings();
    UtilI.showWindow(this);
  }

  private void loadSettings() {
    int valPrintReceipt;
    int valCostCenter;
    int valExpenseType;
    int valOrigin;
    try {
      // A missing key or a non-Integer value makes the cast or intValue throw inside this try. The
      // error is then shown and the widgets keep their previous state.
      HashMap parms = AppContext.CatalogService.getExpenseOptions(
              AppContext.Session);
      valPrintReceipt = ((Integer) parms.get("imprimirPagoGasto")).intValue();
      valCostCenter = ((Integer) parms.get("ccGastoOblig")).intValue();
      valExpenseType = ((Integer) parms.get("tipoGastoOblig")).intValue();
      valOrigin = ((Integer) parms.get("tipoCuentaGastosPorDefecto")).intValue();
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    printReceiptCheck.setSelected(valPrintReceipt == 1);
    costCenterCheck.setSelected(valCostCenter == 1);
    expenseTypeCheck.setSelected(valExpenseType == 1);
    // Origin 1 selects caja and 2 selects caja chica; any other value, for example 0 or -1,
    // selects ninguna. That way exactly one radio is selected after a successful load.
    if (valOrigin == 1)
      cashRadio.setSelected(true);
    else if (valOrigin == 2)
      pettyCashRadio.setSelected(true);
    else
      noneRadio.setSelected(true);
    // Mode changes only after every widget is filled, so a failed load never enables the Modificar
    // button on its own.
    mode = 2;
    updateControls();
  }

  /**
   * Every option widget is enabled only in mode 4 and Modificar only in mode 2. In the initial
   * mode 1 everything is disabled.
   */
  private void updateControls() {
    printReceiptCheck.setEnabled(mode == 4);
    costCenterCheck.setEnabled(mode == 4);
    expenseTypeCheck.setEnabled(mode == 4);
    cashRadio.setEnabled(mode == 4);
    pettyCashRadio.setEnabled(mode == 4);
    noneRadio.setEnabled(mode == 4);
    editButton.setEnabled(mode == 2);
    saveButton.setEnabled(mode == 4);
    cancelButton.setEnabled(mode == 4);
  }

  private void initComponents() {
    // This group is what makes the three origin radios mutually exclusive once they are added to
    // it below.
    optionGroup = new ButtonGroup();
    mainPanel = new JPanel();
    buttonPanel = new JPanel();
    editButton = new JButton();
    saveButton = new JButton();
    cancelButton = new JButton();
    tabbedPane = new JTabbedPane();
    optionsPanel = new JPanel();
    costCenterCheck = new JCheckBox();
    expenseTypeCheck = new JCheckBox();
    cashNoteLabel = new JLabel();
    originLabel = new JLabel();
    cashRadio = new JRadioButton();
    pettyCashRadio = new JRadioButton();
    noneRadio = new JRadioButton();
    printReceiptCheck = new JCheckBox();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Opciones sobre Gastos");
    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));

    editButton.setText("Modificar");
    editButton.addActionListener(this);

    buttonPanel.add(editButton);

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);

    buttonPanel.add(saveButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 261, 306, 36));

    optionsPanel.setLayout(new AbsoluteLayout());

    costCenterCheck.setText("Indicar Centro de Costo es obligatorio");
    optionsPanel.add(costCenterCheck, new AbsoluteConstraints(27, 54, -1, -1));

    expenseTypeCheck.setText("Indicar Tipo de Gasto es obligatorio");
    optionsPanel.add(expenseTypeCheck, new AbsoluteConstraints(27, 81, -1, -1));

    cashNoteLabel.setText("Para gasto hecho en EFECTIVO,");
    optionsPanel.add(cashNoteLabel, new AbsoluteConstraints(27, 126, -1, -1));

    originLabel.setText(" seleccionar por defecto como ORIGEN:");
    optionsPanel.add(originLabel, new AbsoluteConstraints(27, 144, -1, -1));

    // Adding each radio to optionGroup means selecting one deselects the others. onSave therefore
    // sees at most one of caja or caja chica selected.
    optionGroup.add(cashRadio);
    cashRadio.setText("caja");
    optionsPanel.add(cashRadio, new AbsoluteConstraints(45, 171, -1, -1));

    optionGroup.add(pettyCashRadio);
    pettyCashRadio.setText("caja chica");
    optionsPanel.add(pettyCashRadio, new AbsoluteConstraints(108, 171, -1, -1));

    optionGroup.add(noneRadio);
    noneRadio.setText("ninguna");
    optionsPanel.add(noneRadio, new AbsoluteConstraints(198, 171, -1, -1));

    printReceiptCheck.setText("Dar opción de imprimir comprobante");
    optionsPanel.add(printReceiptCheck, new AbsoluteConstraints(27, 27, -1, -1));

    tabbedPane.addTab("Opciones", optionsPanel);

    mainPanel.add(tabbedPane, new AbsoluteConstraints(0, 0, 306, 252));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 306, 306));

    pack();
  }

  public void actionPerformed(ActionEvent evt) {
    // Handlers are chosen by comparing the event source with each button, since this dialog
    // listens to all three.
    if (evt.getSource() == editButton)
      onEdit(evt);
    else if (evt.getSource() == saveButton)
      onSave(evt);
    else if (evt.getSource() == cancelButton)
      onCancel(evt);
  }

  private void onCancel(ActionEvent evt) {
    // Reloading from the service both discards unsaved edits and returns to mode 2 if the load
    // succeeds.
    loadSettings();
  }

  private void onSave(ActionEvent evt) {
    int printReceipt = printReceiptCheck.isSelected() ? 1 : 0;
    int costCenter = costCenterCheck.isSelected() ? 1 : 0;
    int expenseType = expenseTypeCheck.isSelected() ? 1 : 0;
    // -1 is sent whenever neither caja nor caja chica is selected, that is, when ninguna is
    // chosen. loadSettings maps -1 back to ninguna, so the choice survives a save and reload.
    int origin = -1;
    if (cashRadio.isSelected())
      origin = 1;
    else if (pettyCashRadio.isSelected())
      origin = 2;

    try {
      AppContext.CatalogService.saveExpenseOptions(
              AppContext.Session,
              printReceipt, costCenter, expenseType, origin);
    }
    catch (Exception ex) {
      // A failed save keeps mode 4 and the user's selections, so the user can try again or cancel.
      UtilI.showError(this, ex);
      return;
    }
    mode = 2;
    updateControls();
  }

  
  private void onEdit(ActionEvent evt) {
    // Edit mode only unlocks controls; the values shown stay as loaded.
    mode = 4;
    updateControls();
  }

  // Variables declaration
  private JButton cancelButton;
  private ButtonGroup optionGroup;
  private JButton saveButton;
  private JButton editButton;
  private JCheckBox costCenterCheck;
  private JCheckBox printReceiptCheck;
  private JCheckBox expenseTypeCheck;
  private JLabel cashNoteLabel;
  private JLabel originLabel;
  private JPanel optionsPanel;
  private JPanel buttonPanel;
  private JPanel mainPanel;
  private JTabbedPane tabbedPane;
  private JRadioButton cashRadio;
  private JRadioButton pettyCashRadio;
  private JRadioButton noneRadio;
  // End of variables declaration

}
