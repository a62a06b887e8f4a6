/*
 * Shows a dialog (modal when the model flag is true) with four checkboxes of customer-record
 * requirements, read from and written back through AppContext.DataAccess for AppContext.Session.
 * The state field drives it: loadOption fills the boxes and moves to viewing (2), Modificar moves
 * to editing (4), Guardar writes the boxes as 1/0 ints and returns to viewing, and Cancelar
 * reloads the stored values. updateState turns state into enabled flags, so each transition sets
 * state first and then calls it.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Valores;
import reutil.UtilI;

/**
 * <p>Titulo: facturacion.cliente.CustomerOptionsDialog </p>
 * <p>Descripcion: Diálogo de Opciones sobre Ficha Clientes</p>
 */

public class CustomerOptionsDialog extends JDialog implements ActionListener, ItemListener {

  // 2: viewing saved values, 4: editing
  private int state = 1;

  /**
   * The dialog is shown only when the first load succeeds; if reading the settings throws,
   * loadOption reports the error and the window is disposed without appearing.
   */
  public CustomerOptionsDialog(JFrame owner, boolean model) {
    super(owner, model);
    initComponents();
    if (!loadOption())
      dispose();
    else
      UtilI.showWindow(this);
  }

  private boolean loadOption() {
    try {

      Valores setting = AppContext.DataAccess.getCustomerSettings(AppContext.Session);

      // A stored flag counts as set only when it equals exactly 1; any other value leaves its box
      // unchecked.
      exigirRutCheckBox.setSelected(setting.getInt("exigirRUT") == 1);
      exigirTipoClienteCheckBox.setSelected(setting.getInt("exigirTipo") == 1);
      exigirTipoLECheckBox.setSelected(setting.getInt("exigirTipoLE") == 1);

      exigirNombreCheckBox.setSelected(setting.getInt("exigirNombreLE") == 1);
    } catch (Exception ex) {
      // On failure state is left unchanged and false tells the constructor to dispose; onCancel
      // ignores this result, so a failed reload there keeps the current state.
      UtilI.showError(this, ex);
      return false;
    }

    // Reached only after all four boxes are filled, so viewing starts from the stored values.
    state = 2;
    updateState();
    return true;
  }

  /**
   * Derives every enabled flag from state alone: in viewing (2) only Modificar is active, in
   * editing (4) the checkboxes plus Guardar and Cancelar are active, and in any other value, such
   * as the initial 1, all of them are disabled.
   */
  private void updateState() {
    exigirRutCheckBox.setEnabled(state == 4);
    exigirTipoClienteCheckBox.setEnabled(state == 4);
    exigirTipoLECheckBox.setEnabled(state == 4);
    exigirNombreCheckBox.setEnabled(state == 4);

    modifyButton.setEnabled(state == 2);
    saveButton.setEnabled(state == 4);
    cancelButton.setEnabled(state == 4);
  }

  private void initComponents() {
    mainPanel = new JPanel();
    buttonPanel = new JPanel();
    modifyButton = new JButton();
    saveButton = new JButton();
    cancelButton = new JButton();
    exigirTipoLECheckBox = new JCheckBox();
    exigirRutCheckBox = new JCheckBox();
    exigirNombreCheckBox = new JCheckBox();
    noteLabel = new JLabel();
    deliveryPlacesLabel = new JLabel();
    customerCardLabel = new JLabel();
    exigirTipoClienteCheckBox = new JCheckBox();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Opciones sobre Ficha Clientes");
    getContentPane().setLayout(new AbsoluteLayout());

    mainPanel.setLayout(new AbsoluteLayout());

    // FlowLayout alignment 1 is FlowLayout.CENTER, with 10 px horizontal and 5 px vertical gaps
    // between the three buttons.
    buttonPanel.setLayout(new FlowLayout(1, 10, 5));

    modifyButton.setText("Modificar");
    modifyButton.addActionListener(this);
    buttonPanel.add(modifyButton);

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);
    buttonPanel.add(saveButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 252, 306, 36));

    exigirTipoLECheckBox.setText("Exigir Tipo");
    // A width and height of -1 in AbsoluteConstraints lets the component take its preferred size.
    mainPanel.add(exigirTipoLECheckBox,
                  new AbsoluteConstraints(45, 162, -1, -1));

    exigirRutCheckBox.setText("Exigir RUT");
    mainPanel.add(exigirRutCheckBox, new AbsoluteConstraints(45, 54, -1, -1));

    exigirNombreCheckBox.setText("Exigir Nombre");
    // Only this checkbox has an item listener, and its handler just re-runs updateState.
    exigirNombreCheckBox.addItemListener(this);
    mainPanel.add(exigirNombreCheckBox, new AbsoluteConstraints(45, 189, -1, -1));

    noteLabel.setText("(incluso para cotizaciones y boletas)");
    mainPanel.add(noteLabel, new AbsoluteConstraints(63, 81, -1, -1));

    deliveryPlacesLabel.setText("Sobre lugares de entrega:");
    mainPanel.add(deliveryPlacesLabel,
                  new AbsoluteConstraints(27, 135, -1, -1));

    customerCardLabel.setText("Sobre ficha cliente propiamente tal:");
    mainPanel.add(customerCardLabel,
                  new AbsoluteConstraints(27, 27, -1, -1));

    exigirTipoClienteCheckBox.setText("Exigir Tipo de Cliente");
    mainPanel.add(exigirTipoClienteCheckBox, new AbsoluteConstraints(45, 99, -1, -1));

    getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 306, 297));

    pack();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == modifyButton)
      onModify(e);
    else if (e.getSource() == saveButton)
      onSave(e);
    else if (e.getSource() == cancelButton)
      onCancel(e);
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == exigirNombreCheckBox)
      onNameItemChanged(e);
  }

  /**
   * Discards unsaved edits by re-reading the stored settings, which also returns to viewing when
   * the read succeeds.
   */
  private void onCancel(ActionEvent e) {
    loadOption();
  }

  private void onSave(ActionEvent e) {
    int exigirRUTCheckInt;
    int exigirTipoClienteCheckInt;
    int exigirTipoLECheckInt;
    int exigirNombreLECheckInt;

    // Selection is stored as 1 or 0, the same encoding loadOption compares against.
    exigirRUTCheckInt = exigirRutCheckBox.isSelected() ? 1 : 0;
    exigirTipoClienteCheckInt = exigirTipoClienteCheckBox.isSelected() ? 1 : 0;
    exigirTipoLECheckInt = exigirTipoLECheckBox.isSelected() ? 1 : 0;

    exigirNombreLECheckInt = exigirNombreCheckBox.isSelected() ? 1 : 0;

    try {
      AppContext.DataAccess.saveCustomerSettings(AppContext.Session,
                                    exigirRUTCheckInt,
                                    exigirTipoClienteCheckInt,
                                    exigirTipoLECheckInt,
                                    exigirNombreLECheckInt);
    }
    catch (Exception ex) {
      // On a failed write the dialog stays in editing with the user's selections intact, so
      // Guardar can be retried or Cancelar pressed.
      UtilI.showError(this, ex);
      return;
    }
    state = 2;
    updateState();
  }

  /**
   * Editing starts from whatever the boxes show, which after a load or save are the stored values.
   */
  private void onModify(ActionEvent e) {
    state = 4;
    updateState();
  }

  private void onNameItemChanged(ItemEvent e) {
    updateState();
  }

  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JButton modifyButton;
  private JButton saveButton;
  private JButton cancelButton;
  private JCheckBox exigirTipoLECheckBox;
  private JCheckBox exigirRutCheckBox;
  private JCheckBox exigirNombreCheckBox;
  private JLabel noteLabel;
  private JLabel deliveryPlacesLabel;
  private JLabel customerCardLabel;
  private JCheckBox exigirTipoClienteCheckBox;
}
