package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Brand;
import reutil.Permiso;
import reutil.UtilI;

/**
 * Dialogo de mantencion de Marcas
 */

public class BrandDialog
    extends JDialog implements ActionListener, WindowListener {
  /**
   * Modo de edicion.
   * MODE_FIND (1):   buscando un elemento. Solo se puede buscar y agregar.
   * MODE_ADD (3):    agregando, ingresando un elemento. Solo se puede guardar y cancelar.
   * MODE_BROWSE (2): navegando. Se pueden agregar, modificar y eliminar. No se 
   *                  pueden guardar ni cancelar.
   * MODE_EDIT (4):   editando, modificando un elemento. Solo se puede guardar y 
   *                  cancelar
   */
  private int mode = 1; //mode find
  /**
   * Marca seleccionada.
   */
  private Brand brand;
  /**
   * Indica si debe cerrar la ventana al finalizar el ingreso.
   */
  private boolean closeAfter = false;
  /**
   * Contiene la ultima marca guardada, de modo que pueda ser
   * accedida por el dialogo invocador.
   */
  private Object result = null;

private JButton addButton;
private JButton searchButton;
private JButton cancelButton;
private JButton deleteButton;
private ButtonGroup unusedGroup;
private JButton saveButton;
private JButton modifyButton;
private JCheckBox activeBox;
private JLabel nameLabel;
private JPanel mainPanel;
private JPanel buttonPanel;
private JTextField nameField;

  /**
   * Constructor del dialogo de ingreso de Marcas.
   * @param	owner Ventana padre de este dialogo.
   * @param	modal indica si el dialogo debe ser modal o no
   */
  public BrandDialog(JFrame owner, boolean modal) {
    super(owner, modal);
    initComponents();
    loadBrand(-1);
    updateButtons();
    UtilI.showWindow(this);
  }
  /**
   * Constructor del dialogo de ingreso de Marcas.
   * @param	owner Ventana padre de este dialogo.
   * @param	modal indica si el dialogo debe ser modal o no
   * @param	brandId Identificador de la marca a cargar. Cuando es -1, entonces
   * 			no se carga ninguna marca y el dialogo comienza en modo 
   * 			MODE_FIND; si no, comienza en modo MODE_BROWSE
   * @param	startAdding	si es true y brandId = -1, entonces se invoca la 
   * 			operacion de agregar una nueva marca y se cierra el dialogo al
   * 			finalizar.
   */
  public BrandDialog(JDialog owner, boolean modal, int brandId,
		     boolean startAdding) {
    super(owner, modal);
    initComponents();
    loadBrand(brandId);
    // A given brandId opens in browse mode. With -1 and startAdding the dialog goes straight into
    // adding and closes when that ends; with -1 alone it stays in find mode.
    if (brandId != -1)
      mode = 2; //mode browse
    else if (startAdding) {
      closeAfter = true;
      onAdd(null);
    }
    updateButtons();
    UtilI.showWindow(this);
  }
  /**
   * Actualiza la habilitacion de los botones segun el modo en que se este.
   */
  private void updateButtons() {
    // With closeAfter set, the dialog serves a single add. Once the mode leaves 3, after a save or
    // a cancel, it hides and disposes itself.
    if (closeAfter == true && mode != 3) {
      setVisible(false);
      dispose();
      return;
    }
    searchButton.setEnabled(mode == 2 || mode == 1);
    addButton.setEnabled(mode == 2 || mode == 1);
    // Modify and delete also require a positive id, so they stay off for a brand not read from the
    // store.
    modifyButton.setEnabled(mode == 2 && brand.id > 0);
    deleteButton.setEnabled(mode == 2 && brand.id > 0);
    cancelButton.setEnabled(mode == 3 || mode == 4);
    saveButton.setEnabled(mode == 3 || mode == 4);
    activeBox.setEnabled(mode == 3 || mode == 4);
    nameField.setEnabled(mode == 3 || mode == 4);
    // Add, modify and delete need permission 1400 or 214, and either one suffices. Search, save
    // and cancel follow the mode alone.
    if (!Permiso.ok(1400) && !Permiso.ok(214)){
        this.deleteButton.setEnabled(false);
        this.addButton.setEnabled(false);
        this.modifyButton.setEnabled(false);
    }
  }

  /**
   * Carga la marca con el ID especificado.
   * @param	brandId ID del marca a cargar. Si es -1 entonces limpia todos los campos de edicion.
   */
  private void loadBrand(int brandId) {
    // -1 clears the fields and starts a new Brand. If reading fails or finds nothing, brand and
    // the fields keep their previous values, or are cleared when there is no brand yet.
    if (brandId == -1) {
      brand = new Brand();
      activeBox.setSelected(false);
      nameField.setText("");
      return;
    }
    Brand loaded;
    try {
      loaded = AppContext.DataAccess.getBrand(AppContext.Session, brandId);
    }
    catch (Exception e) {
      UtilI.showError(this, e);
      loaded = null;
    }
    if (loaded == null) {
      if (brand == null)
        loadBrand(-1);
      return;
    }
    brand = loaded;
    // The checkbox shows the inverse of inactive: inactive 0 is shown checked as "Activa".
    activeBox.setSelected(brand.inactive == 0);
    nameField.setText(brand.name);
  }
  /**
   * Inicializa los componentes visuales de este dialogo
   */
  private void initComponents() {
this.unusedGroup = new ButtonGroup();
this.mainPanel = new JPanel();
this.nameLabel = new JLabel();
this.nameField = new JTextField();
this.activeBox = new JCheckBox();
this.buttonPanel = new JPanel();
this.searchButton = new JButton();
this.deleteButton = new JButton();
this.addButton = new JButton();
this.modifyButton = new JButton();
this.saveButton = new JButton();
this.cancelButton = new JButton();

//<editor-fold defaultstate="collapsed" desc=" Editor de Forms ">
setTitle("Mantención de Marcas");
// Closing the window goes through windowClosing, which hides and disposes the dialog.
addWindowListener(this);
getContentPane().setLayout(new AbsoluteLayout());
mainPanel.setLayout(new AbsoluteLayout());
nameLabel.setText("Nombre");
mainPanel.add(nameLabel,
        new AbsoluteConstraints(27, 36, -1, -1));
nameField.addActionListener(this);
mainPanel.add(nameField,
        new AbsoluteConstraints(99, 36, 297, -1));
activeBox.setText("Activa");
mainPanel.add(activeBox,
        new AbsoluteConstraints(432, 9, -1, -1));
searchButton.setText("Buscar");
searchButton.addActionListener(this);
buttonPanel.add(searchButton);
deleteButton.setText("Eliminar");
deleteButton.addActionListener(this);
buttonPanel.add(deleteButton);
addButton.setText("Agregar");
addButton.addActionListener(this);
buttonPanel.add(addButton);
modifyButton.setText("Modificar");
modifyButton.addActionListener(this);
buttonPanel.add(modifyButton);
saveButton.setText("Guardar");
saveButton.addActionListener(this);
buttonPanel.add(saveButton);
cancelButton.setText("Cancelar");
cancelButton.addActionListener(this);
buttonPanel.add(cancelButton);
mainPanel.add(buttonPanel,
        new AbsoluteConstraints(0, 90, 522, 36));
getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 522, 126));
pack();
//</editor-fold>

  }
  /**
   * Evento de presionar una accion sobre un elemento.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == nameField)
      onNameEnter(e);
    else if (e.getSource() == searchButton)
      onSearch(e);
    else if (e.getSource() == deleteButton)
      onDelete(e);
    else if (e.getSource() == addButton)
      onAdd(e);
    else if (e.getSource() == modifyButton)
      onModify(e);
    else if (e.getSource() == saveButton)
      onSave(e);
    else if (e.getSource() == cancelButton)
      onCancel(e);
  }
  @Override
  public void windowActivated(WindowEvent e) {}
  @Override
  public void windowClosed(WindowEvent e) {}
  @Override
  public void windowClosing(WindowEvent e) {
    if (e.getSource() == this)
      onWindowClosing(e);
  }
  @Override
  public void windowDeactivated(WindowEvent e) {}
  @Override
  public void windowDeiconified(WindowEvent e) {}
  @Override
  public void windowIconified(WindowEvent e) {}
  @Override
  public void windowOpened(WindowEvent e) {}
  /**
   * Al presionar Enter en el campo Nombre, se guarda la marca editada
   * si el boton guardar esta habilitado.
   */
  private void onNameEnter(ActionEvent e) {
    // Enter in the name field saves only while saving is enabled, in modes 3 and 4.
    if (saveButton.isEnabled())
      save();
  }
  /**
   * Acción de búsqueda. Lanza el dialogo de selección de Marca y la carga.
   */
  private void onSearch(ActionEvent e) {
    MarcaSelectionDialog searchDialog =
        new MarcaSelectionDialog(this, true);
    if (searchDialog.getSeleccionado() == null)
      return;
    // The brand is reread by id instead of being taken from the selection dialog.
    loadBrand(((Brand)searchDialog.getSeleccionado()).id);
    mode = 2;
    updateButtons();
  }
  /**
   * Guarda la marca en edición.
   */
  private void onSave(ActionEvent e) {
    save();
  }
  /**
   * Almacena la marca en edición, si no faltan datos obligatorios.
   */
  private void save() {
    UtilI.commitEdits(this);
    // validateRequired returns true when the name is missing, and then nothing is saved.
    if (UtilI.warnIfEmpty(this, nameField, "Ingrese el nombre de la Marca."))
      return;
    brand.name = nameField.getText();
    // inactive becomes 1 only when the box is unchecked; any earlier value is replaced.
    brand.inactive = 0;
    if (!activeBox.isSelected())
      brand.inactive = 1;
    try {
      // An insert writes the generated id back into brand so a later modify or delete uses it.
      // result is set after both an insert and an update.
      if (mode == 3)
        brand.id = AppContext.DataAccess.insertBrand(AppContext.Session, brand);
      else
        AppContext.DataAccess.updateBrand(AppContext.Session, brand);
    }
    catch (Exception e) {
      UtilI.showError(this, e);
      return;
    }
    result = brand;
    mode = 2;
    updateButtons();
  }
  /**
   * Acción de cancelar ingreso o modificación.
   */
  private void onCancel(ActionEvent e) {
    // Cancelling an edit reloads the stored brand; cancelling an add returns to a blank brand in
    // find mode.
    if (mode == 4) { //edit
      loadBrand(brand.id);
      mode = 2;
    }
    else { //add
      loadBrand(-1);
      mode = 1;
    }
    updateButtons();
  }

  private void onDelete(ActionEvent e) {
    if (!UtilI.confirm(this, "Está seguro de eliminar?")) 
      return;
    try {
      AppContext.DataAccess.deleteBrand(AppContext.Session, brand.id);
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // After a delete the dialog returns to a blank brand in find mode. A failed delete leaves
    // brand and mode as they were.
    loadBrand(-1);
    mode = 1;
    updateButtons();
  }

  private void onAdd(ActionEvent e) {
    loadBrand(-1);
    // New brands start active.
    activeBox.setSelected(true);
    mode = 3;
    updateButtons();
    nameField.requestFocus();
  }

  private void onModify(ActionEvent e) {
    mode = 4;
    updateButtons();
  }
  /**
   * En caso de una modificación o adición de Marca, contiene la marca agregada 
   * o modificada, para que sea accesible por el dialogo invocador.
   */
  public Object getResult() {
    return result;
  }
  /**
   * Acción de cerrar ventana.
   */
  private void onWindowClosing(WindowEvent e) {
    setVisible(false);
    dispose();
  }

}
