/*
 * A Swing dialog to search, add, edit and delete tax records of the additional or specific type
 * through AppContext.DataAccess. The mode field (SCREEN, RECORD, ADD or EDIT) holds the dialog's
 * state. Each button handler changes tax or mode and then calls updateState, which enables only
 * the controls that mode allows. loadTax fills the form from a stored record, or blanks it for id
 * -1. With autoAdd, the dialog opens straight into ADD and closes itself once the add is saved or
 * cancelled. After a save, getResult returns the saved tax to the caller.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Tax;
import reutil.VObtCualquierCosa;
import reutil.Validador;
import reutil.Util;
import reutil.UtilI;

/**
 * Listens to its own buttons, the rate field and its own window events, and dispatches them by
 * event source.
 */
public class TaxDialog extends javax.swing.JDialog implements ActionListener, WindowListener{
  private static final int SCREEN=1;
  private static final int RECORD=2;
  private static final int ADD=3;
  private static final int EDIT=4;

  private int mode;

  /**
   * The record shown on the form; handlers change it in place and save writes it back.
   */
  private Tax tax;
  /**
   * Set only after a successful insert or update, so it is null if nothing was saved.
   */
  private Tax result=null;
  public Tax getResult(){
    return result;
  }

  /**
   * When true, updateState disposes the dialog as soon as mode leaves ADD.
   */
  private boolean autoAdd=false;
/**
* Opcion de pantalla que puede mostrarse completa o sólo
* el dialogo de agregar.
**/
  public TaxDialog(javax.swing.JFrame jf, boolean modal){
    super(jf, modal);
    initComponents();
    mode=SCREEN;
    updateState();
    UtilI.showWindow(this);
  }

  /**
* Puede ser usado con autoAdd para que se llame desde otro diálogo.
**/
  public TaxDialog(javax.swing.JDialog jd, boolean modal, int screen, boolean autoAdd){
    super(jd, modal);
    initComponents();
    if(autoAdd){
      this.autoAdd=autoAdd;
      // Starts directly in ADD with a blank record, so the caller gets an add form at once.
      addTax(null); //agregar directamente lo pedido
    }
    else mode=SCREEN;
    updateState();
    UtilI.showWindow(this);
  }

  /**
   * Call this after every mode change. Search and add are allowed only in SCREEN or RECORD. Edit
   * and delete need a loaded RECORD. Save, cancel and all inputs are live only in ADD or EDIT.
   */
  private void updateState(){
    if(autoAdd){
      if(mode!=ADD){
        // Saving (which goes to RECORD) and cancelling an add (which goes to SCREEN) both land
        // here in autoAdd use.
        dispose(); //autoAdd terminó (guardado o cancelado)
        setVisible(false);
        return;
      }
    }
    btnSearch.setEnabled(mode==RECORD || mode==SCREEN);
    btnAdd.setEnabled(mode==RECORD || mode==SCREEN);
    btnCancel.setEnabled(mode==ADD || mode==EDIT);
    btnEdit.setEnabled(mode==RECORD);
    btnSave.setEnabled(mode==ADD || mode==EDIT);
    btnDelete.setEnabled(mode==RECORD);
    activeCheck.setEnabled(mode==ADD || mode==EDIT);
    yesRadio.setEnabled(mode==ADD || mode==EDIT);
    noRadio.setEnabled(mode==ADD || mode==EDIT);
    btnType.setEnabled(mode==ADD || mode==EDIT);
    nameField.setEditable(mode==ADD || mode==EDIT);
    codeField.setEditable(mode==ADD || mode==EDIT);
    rateField.setEditable(mode==ADD || mode==EDIT);
    descriptionField.setEditable(mode==ADD || mode==EDIT);
  }//**end method

  /**
   * An id of -1 blanks the form and creates a new Tax, marked active with no fiscal credit. Any
   * other id is loaded from storage.
   */
  private void loadTax(int id){
    if(id==-1){//nuevo...
      tax=new Tax();
      typeField.setText("");
      nameField.setText("");
      codeField.setText("");
      rateField.setText("");
      descriptionField.setText("");
      noRadio.setSelected(true);
      activeCheck.setSelected(true);
      return;
    }

    try{
      tax=AppContext.DataAccess.getTax(AppContext.Session, id);
      }
    catch(Exception ex){
      // When the load fails, tax and the fields keep their previous values; searchTax relies on
      // this.
      UtilI.showError(this, ex);
      return;
      }

    if(tax.type==Tax.ADDITIONAL) typeField.setText("Adicional");
    else typeField.setText("Específico");
    // The checkbox shows "activo", so it is checked exactly when inactive is 0.
    activeCheck.setSelected(tax.inactive==0);
    nameField.setText(tax.name);
    codeField.setText(tax.siiCode);
    rateField.setText("");
    // A zero rate is shown as an empty field, and saveTax turns an empty field back into zero, so
    // a rate of zero survives a load and save unchanged.
    if(tax.rate.compareTo(BigDecimal.ZERO)>0) rateField.setText(Util.formatPlain(Util.quitarCeros(tax.rate, 0)));
    descriptionField.setText(tax.description);
    if(tax.fiscalCredit==1) yesRadio.setSelected(true);
    else noRadio.setSelected(true);
  }//**end method

/** This method is called from within the constructor to
 * initialize the form.
 */
private void initComponents() {
  creditGroup = new javax.swing.ButtonGroup();
  mainPanel = new javax.swing.JPanel();
  nameField = new javax.swing.JTextField();
  lblName = new javax.swing.JLabel();
  rateField = new javax.swing.JTextField();
  lblRate = new javax.swing.JLabel();
  lblPrintNote = new javax.swing.JLabel();
  lblDescription = new javax.swing.JLabel();
  descriptionField = new javax.swing.JTextField();
  buttonPanel = new javax.swing.JPanel();
  btnSearch = new javax.swing.JButton();
  btnDelete = new javax.swing.JButton();
  btnAdd = new javax.swing.JButton();
  btnEdit = new javax.swing.JButton();
  btnSave = new javax.swing.JButton();
  btnCancel = new javax.swing.JButton();
  lblCode = new javax.swing.JLabel();
  codeField = new javax.swing.JTextField();
  lblType = new javax.swing.JLabel();
  typeField = new javax.swing.JTextField();
  btnType = new javax.swing.JButton();
  lblNameHint = new javax.swing.JLabel();
  lblElse = new javax.swing.JLabel();
  lblExample = new javax.swing.JLabel();
  lblCredit = new javax.swing.JLabel();
  yesRadio = new javax.swing.JRadioButton();
  noRadio = new javax.swing.JRadioButton();
  lblCreditNote = new javax.swing.JLabel();
  lblRateNote = new javax.swing.JLabel();
  activeCheck = new javax.swing.JCheckBox();

  // Closing the window disposes it, and windowClosing also hides and disposes it through
  // closeDialog.
  setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
  setTitle("Impuestos Adicionales y Específicos");
  addWindowListener(this);
  getContentPane().setLayout(new AbsoluteLayout());

  mainPanel.setLayout(new AbsoluteLayout());

  mainPanel.add(nameField, new AbsoluteConstraints(117, 180, 108, -1));

  lblName.setText("Nombre");
  mainPanel.add(lblName, new AbsoluteConstraints(18, 180, -1, -1));

  // Pressing Enter in the rate field reaches actionPerformed and may save; see onRateEntered.
  rateField.addActionListener(this);

  mainPanel.add(rateField, new AbsoluteConstraints(117, 108, 63, -1));

  lblRate.setText("Porcentaje (%)");
  mainPanel.add(lblRate, new AbsoluteConstraints(18, 108, -1, -1));

  lblPrintNote.setText("Si desea que este nombre sea el usado en la impresión,");
  mainPanel.add(lblPrintNote, new AbsoluteConstraints(117, 207, -1, -1));

  lblDescription.setText("Descripción");
  mainPanel.add(lblDescription, new AbsoluteConstraints(18, 54, -1, -1));

  mainPanel.add(descriptionField, new AbsoluteConstraints(117, 54, 369, -1));

  btnSearch.setText("Buscar");
  btnSearch.addActionListener(this);
  buttonPanel.add(btnSearch);

  btnDelete.setText("Eliminar");
  btnDelete.addActionListener(this);
  buttonPanel.add(btnDelete);

  btnAdd.setText("Agregar");
  btnAdd.addActionListener(this);
  buttonPanel.add(btnAdd);

  btnEdit.setText("Modificar");
  btnEdit.addActionListener(this);
  buttonPanel.add(btnEdit);

  btnSave.setText("Guardar");
  btnSave.addActionListener(this);
  buttonPanel.add(btnSave);

  btnCancel.setText("Cancelar");
  btnCancel.addActionListener(this);
  buttonPanel.add(btnCancel);

  mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 306, 531, 36));

  lblCode.setText("Código S.I.I.");
  mainPanel.add(lblCode, new AbsoluteConstraints(18, 81, -1, -1));

  mainPanel.add(codeField, new AbsoluteConstraints(117, 81, 63, -1));

  lblType.setText("Tipo");
  mainPanel.add(lblType, new AbsoluteConstraints(18, 27, -1, -1));

  // The type can only be changed through btnType and chooseType, never by typing.
  typeField.setEditable(false);
  mainPanel.add(typeField, new AbsoluteConstraints(117, 27, 108, -1));

  btnType.setText("...");
  btnType.addActionListener(this);
  mainPanel.add(btnType, new AbsoluteConstraints(225, 27, -1, -1));

  lblNameHint.setText("entonces debe ser breve, incluir tipo(\"adic.\" o \"esp.\") e incluir la tasa(si es fija)");
  mainPanel.add(lblNameHint, new AbsoluteConstraints(117, 225, -1, -1));

  lblElse.setText("De lo contrario entonces se imprimirá de otra forma.");
  mainPanel.add(lblElse, new AbsoluteConstraints(117, 261, -1, -1));

  lblExample.setText("Por ejemplo: vinos adic.15%, esp.diesel, etc.");
  mainPanel.add(lblExample, new AbsoluteConstraints(117, 243, -1, -1));

  lblCredit.setText("Crédito Fiscal?");
  mainPanel.add(lblCredit, new AbsoluteConstraints(18, 135, -1, -1));

  creditGroup.add(yesRadio);
  yesRadio.setText("Sí");
  mainPanel.add(yesRadio, new AbsoluteConstraints(117, 134, -1, -1));

  creditGroup.add(noRadio);
  noRadio.setText("No");
  mainPanel.add(noRadio, new AbsoluteConstraints(162, 134, -1, -1));

  lblCreditNote.setText("<html>(si <b>por defecto</b> da o no derecho a crédito fiscal en <b>compras</b>)");
  mainPanel.add(lblCreditNote, new AbsoluteConstraints(117, 162, -1, -1));

  lblRateNote.setText("(si es muy variable puede no indicarla)");
  mainPanel.add(lblRateNote, new AbsoluteConstraints(180, 99, -1, -1));

  activeCheck.setText("activo");
  mainPanel.add(activeCheck, new AbsoluteConstraints(450, 9, -1, -1));

  getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 531, 351));

  pack();
}

  // Variables declaration
  private javax.swing.JCheckBox activeCheck;
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JButton btnAdd;
  private javax.swing.JButton btnCancel;
  private javax.swing.JButton btnDelete;
  private javax.swing.JButton btnEdit;
  private javax.swing.JButton btnSave;
  private javax.swing.JButton btnSearch;
  private javax.swing.JButton btnType;
  private javax.swing.JTextField codeField;
  private javax.swing.ButtonGroup creditGroup;
  private javax.swing.JTextField descriptionField;
  private javax.swing.JLabel lblCode;
  private javax.swing.JLabel lblCredit;
  private javax.swing.JLabel lblCreditNote;
  private javax.swing.JLabel lblDescription;
  private javax.swing.JLabel lblElse;
  private javax.swing.JLabel lblExample;
  private javax.swing.JLabel lblName;
  private javax.swing.JLabel lblNameHint;
  private javax.swing.JLabel lblPrintNote;
  private javax.swing.JLabel lblRate;
  private javax.swing.JLabel lblRateNote;
  private javax.swing.JLabel lblType;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JTextField nameField;
  private javax.swing.JRadioButton noRadio;
  private javax.swing.JTextField rateField;
  private javax.swing.JTextField typeField;
  private javax.swing.JRadioButton yesRadio;
  // End of variables declaration

  public void actionPerformed(java.awt.event.ActionEvent evt){
    // Each source maps to one handler, and the handlers work only through mode and tax.
    if(evt.getSource()==rateField) onRateEntered(evt);
    else if(evt.getSource()==btnSearch) searchTax(evt);
    else if(evt.getSource()==btnDelete) deleteTax(evt);
    else if(evt.getSource()==btnAdd) addTax(evt);
    else if(evt.getSource()==btnEdit) editTax(evt);
    else if(evt.getSource()==btnSave) saveTax(evt);
    else if(evt.getSource()==btnCancel) cancelEdit(evt);
    else if(evt.getSource()==btnType) chooseType(evt);
  }

  public void windowActivated(java.awt.event.WindowEvent evt){}
  public void windowClosed(java.awt.event.WindowEvent evt){}
  /** This method is called when window is in the process of being closed */
  public void windowClosing(java.awt.event.WindowEvent evt){
    if(evt.getSource()==this) closeDialog(evt);
  }
  public void windowDeactivated(java.awt.event.WindowEvent evt){}
  public void windowDeiconified(java.awt.event.WindowEvent evt){}
  public void windowIconified(java.awt.event.WindowEvent evt){}
  public void windowOpened(java.awt.event.WindowEvent evt){}

  /** This method is called when button search is pressed */
  private void searchTax(java.awt.event.ActionEvent evt){
    TaxSelectDialog2 cdb=new TaxSelectDialog2(this, true);
    if(cdb.getSelectedTax()==null) return;
    Tax previous=tax;
    loadTax(cdb.getSelectedTax().id);
    // loadTax keeps the same object when the fetch fails, so the mode moves to RECORD only after a
    // real load.
    if(tax==previous) return;
    mode=RECORD;
    updateState();
  }

  /** Enter on the rate field saves if saving is allowed */
  private void onRateEntered(java.awt.event.ActionEvent evt){
    // Saves only in ADD or EDIT, the same rule that enables the save button.
    if(btnSave.isEnabled()) saveTax(null);
  }

  /** This method is called when button add is pressed */
  private void addTax(java.awt.event.ActionEvent evt){
    loadTax(-1);
    // New taxes default to the additional type, and the type field is set to match.
    tax.type=Tax.ADDITIONAL;
    typeField.setText("Adicional");
    mode=ADD;
    updateState();
    descriptionField.requestFocus();
  }

  /** This method is called when button edit is pressed */
  private void editTax(java.awt.event.ActionEvent evt){
    // Keeps the loaded tax; cancelEdit can reload it from storage by its id.
    mode=EDIT;
    updateState();
  }

  /** This method is called when button delete is pressed */
  private void deleteTax(java.awt.event.ActionEvent evt){
    if(!UtilI.confirm(this, "Está seguro de eliminarlo?")) return;
    try{
      // Deletes by the loaded tax's id. If this fails, the form and mode do not change.
      AppContext.DataAccess.deleteTax(AppContext.Session, tax.id);
      }
    catch(Exception ex){
      UtilI.showError(this, ex);
      return;
      }
    // After deleting, the form is blanked and returns to SCREEN, so edit and delete stay disabled
    // until another search.
    loadTax(-1);
    mode=SCREEN;
    updateState();
  }

  /** This method is called when button cancel is pressed */
  private void cancelEdit(java.awt.event.ActionEvent evt){
    if(mode==EDIT){
      // Reloading from storage throws away the unsaved edits on the form.
      loadTax(tax.id); //recargar el anterior
      mode=RECORD;
      }
    else{//mode==ADD
      // Cancelling an add blanks the form; with autoAdd, the move to SCREEN also closes the
      // dialog.
      loadTax(-1); //nuevo registro vacío
      mode=SCREEN;
      }
    updateState();
  }

  /** This method is called when button save is pressed */
  private void saveTax(java.awt.event.ActionEvent evt){
    // Commits any pending edits in the form's fields before they are read.
    UtilI.commitEdits(this);

    /* VALIDAR. */
    if(descriptionField.getText().length()==0){
      UtilI.showMessage(this, "Debe indicar una descripción.");
      descriptionField.requestFocus();
      return;
      }
    if(nameField.getText().length()==0){
      UtilI.showMessage(this, "Debe indicar un nombre");
      nameField.requestFocus();
      return;
      }
    if(codeField.getText().length()==0){
      UtilI.showMessage(this, "Debe indicar el código del impuesto según el SII");
      codeField.requestFocus();
      return;
      }
      if(codeField.getText().length()>6){
      UtilI.showMessage(this, "Ha indicado un incorrecto código de impuesto del SII");
      codeField.requestFocus();
      return;
      }
    // The rate is reset first, so an empty rate field saves as zero.
    tax.rate=BigDecimal.ZERO;
    if(rateField.getText().length()>0){
      // Only a non-empty rate is checked, with Validador.esPorcentaje and 2 decimals allowed.
      if(!Validador.esPorcentaje(rateField.getText(), 2, false, false)){
        UtilI.showMessage(this, "Ingrese un porcentaje de descuento entre cero y cien. Máximo 2 decimales.");
        rateField.requestFocus();
        return;
        }
      tax.rate=Util.toBigDecimal(rateField.getText());
      }

    tax.name=nameField.getText();
    tax.siiCode=codeField.getText();
    tax.description=descriptionField.getText();

    tax.fiscalCredit=yesRadio.isSelected()?1:0;
    // The stored flag is the opposite of the "activo" checkbox: checked means 0.
    tax.inactive=activeCheck.isSelected()?0:1;

    try{
      // The id returned by the insert is kept on tax, so a later edit or delete in RECORD mode
      // uses the new row.
      if(mode==ADD) tax.id=AppContext.DataAccess.insertTax(AppContext.Session, tax);
      else AppContext.DataAccess.updateTax(AppContext.Session, tax);
      }
    catch(Exception ex){
      UtilI.showError(this, ex);
      return;
      }

    // Goes to RECORD only after the store succeeds; in autoAdd use, this closes the dialog with
    // result set.
    result=tax;
    mode=RECORD;
    updateState();
  }

  /** Closes the dialog */
  private void closeDialog(java.awt.event.WindowEvent evt){
    setVisible(false);
    dispose();
  }

  private void chooseType(ActionEvent evt){
    // Offers the two type names. Index 0 means additional and any other index means specific. Only
    // the form's tax changes until it is saved.
    VObtCualquierCosa cd=new VObtCualquierCosa(this, true, new String[]{"Adicional", "Específico"});
    // A null from get() leaves the type unchanged.
    if(cd.get()==null) return;
    if(cd.getISel()==0){
      tax.type=Tax.ADDITIONAL;
      typeField.setText("Adicional");
      }
    else{
      tax.type=Tax.SPECIFIC;
      typeField.setText("Específico");
      }

    descriptionField.requestFocus();
  }

}
