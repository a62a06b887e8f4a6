/*
 * Shows the two daily cash-box flags and lets the user edit and save them. Each flag travels as an
 * int from AppContext.CatalogService, where 1 means checked. The constructor builds the widgets,
 * hides the document-listing box, loads the values and only then shows the window, so the dialog
 * opens with loaded data. A single mode field drives a view/edit cycle: loadSettings and onSave
 * set it to 2, onEdit sets it to 4, and updateControls derives every widget's enabled state from
 * it. Cancel discards edits by reloading from the service.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import reutil.UtilI;

/**
 * Diálogo para ver y modificar las opciones de la caja diaria.
 */
public class CashBoxOptionsDialog extends JDialog
    implements ActionListener {

  // 1: inicial, 2: consulta, 4: edición
  private int mode = 1;

  /**
   * Creates new form CashBoxOptionsDialog
   */
  public CashBoxOptionsDialog(JFrame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    // The box is hidden but its value is still loaded and sent on save. Since the user cannot
    // reach it, saving writes back the state it was loaded with.
    listDocsCheck.setVisible(false);
    loadSettings();
    UtilI.showWindow(this);
  }

  /**
   * Reads both flags before touching any widget. If either call throws, the error is shown and the
   * check boxes and mode keep their previous values.
   */
  private void loadSettings() {
    int valSubtractCash;
    int valListDocs;
    try {
      valSubtractCash
              = AppContext.CatalogService.getSubtractCashExpenses(AppContext.Session);
      valListDocs
              = AppContext.CatalogService.getListTaxDocs(AppContext.Session);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // Only the exact value 1 checks a box, so 0, 2 or any other number all leave it unchecked.
    subtractCashCheck.setSelected(valSubtractCash == 1);
    listDocsCheck.setSelected(valListDocs == 1);

    mode = 2;
    updateControls();
  }

  /**
   * The check boxes, Guardar and Cancelar are usable only in mode 4, and Modificar only in mode 2.
   * In mode 1 every control here is disabled.
   */
  private void updateControls() {
    subtractCashCheck.setEnabled(mode == 4);
    listDocsCheck.setEnabled(mode == 4);
    editButton.setEnabled(mode == 2);
    saveButton.setEnabled(mode == 4);
    cancelButton.setEnabled(mode == 4);
  }

  private void initComponents() {
    optionGroup = new javax.swing.ButtonGroup();
    mainPanel = new javax.swing.JPanel();
    buttonPanel = new javax.swing.JPanel();
    editButton = new javax.swing.JButton();
    saveButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    tabbedPane = new javax.swing.JTabbedPane();
    cashTabPanel = new javax.swing.JPanel();
    subtractCashCheck = new javax.swing.JCheckBox();
    listDocsCheck = new javax.swing.JCheckBox();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Opciones");
    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    buttonPanel.setLayout(new java.awt.FlowLayout(
            java.awt.FlowLayout.CENTER, 12, 5));

    editButton.setText("Modificar");
    editButton.addActionListener(this);

    buttonPanel.add(editButton);

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);

    buttonPanel.add(saveButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 198, 306, 36));

    cashTabPanel.setLayout(new AbsoluteLayout());

    subtractCashCheck.setText("Restar gastos en efectivo");
    cashTabPanel.add(subtractCashCheck, new AbsoluteConstraints(45, 54, -1, -1));

    listDocsCheck.setText("Listar doc.tributarios emitidos");
    cashTabPanel.add(listDocsCheck, new AbsoluteConstraints(45, 81, -1, -1));

    tabbedPane.addTab("Caja Diaria", cashTabPanel);

    mainPanel.add(tabbedPane, new AbsoluteConstraints(0, 0, 306, 189));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 306, 243));

    pack();
  }

  
  public void actionPerformed(ActionEvent evt) {
    // Buttons are told apart by object identity, since all three share this dialog as their
    // listener.
    if (evt.getSource() == editButton)
      onEdit(evt);
    else if (evt.getSource() == saveButton)
      onSave(evt);
    else if (evt.getSource() == cancelButton)
      onCancel(evt);
  }

  
  private void onCancel(ActionEvent evt) {
    // Cancelling reloads from the service instead of restoring a local copy, which also returns
    // the dialog to mode 2 when the load succeeds.
    loadSettings();
  }

  
  private void onSave(ActionEvent evt) {
    // obtener datos
    int subtractCash = (subtractCashCheck.isSelected() ? 1 : 0);
    // Each box maps back to 1 or 0, the same encoding loadSettings reads.
    int listDocs = (listDocsCheck.isSelected() ? 1 : 0);
    // guardar datos
    try {
      AppContext.CatalogService.saveCashBoxOptions(
              AppContext.Session,
              subtractCash, listDocs);
    }
    catch (Exception ex) {
      // On a failed save the dialog stays in mode 4 with the user's choices intact, so the user
      // can retry or cancel.
      UtilI.showError(this, ex);
      return;
    }
    // ajustar estado
    mode = 2;
    updateControls();
  }

  
  private void onEdit(ActionEvent evt) {
    // Entering edit mode only changes enabled states; no data is read or copied.
    mode = 4;
    updateControls();
  }

  // Variables declaration
  private javax.swing.JButton cancelButton;
  private javax.swing.JPanel cashTabPanel;
  private javax.swing.JButton saveButton;
  private javax.swing.JButton editButton;
  private javax.swing.JCheckBox listDocsCheck;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JPanel mainPanel;
  private javax.swing.ButtonGroup optionGroup;
  private javax.swing.JTabbedPane tabbedPane;
  private javax.swing.JCheckBox subtractCashCheck;
  // End of variables declaration

}
