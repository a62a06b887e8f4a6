/*
 * Edits the credit settings: a default credit amount for clients, when to show credit detail while
 * selling, whether cheques in portfolio count as debt, and a list of payment conditions exempted
 * from needing credit. The three options are read from AppContext.CatalogService into the controls
 * and written back as a reutil.Valores under the same three keys. The mode field drives
 * updateButtonStates: view mode 2 enables Modificar and the exemption buttons, and edit mode 4
 * enables the option controls plus Guardar and Cancelar. Exemptions skip that cycle: each add or
 * remove goes straight to AppContext.DataAccess, then the list is reloaded. A table selection
 * listener re-runs updateButtonStates so Quitar follows the selected row.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PaymentCondition;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
  * Conjunto de opciones sobre el uso del crédito.
  */
public class CreditOptionsDialog extends JDialog implements ActionListener,
                                                            KeyListener{
  // 1: nada funcionado todavía.
  // 2: sólo view.
  // 4: edición.
  private int mode=1;
  /**
   * PaymentCondition objects, replaced whole by loadConditions; element i is shown as table row i,
   * and the remove handlers rely on that to map the selected row back to a condition.
   */
  private Vector conditions=new Vector();
  private JButton addButton;
  private JButton cancelButton;
  private ButtonGroup radioGroup;
  private JButton saveButton;
  private JButton editButton;
  private JButton removeButton;
  private JCheckBox chequesAsDebtCheckBox;
  private JLabel creditAmountLabel;
  private JLabel currencyLabel;
  private JLabel showDetailLabel;
  private JLabel noteLabel;
  private JLabel exemptLabel;
  private JLabel hintLine1Label;
  private JLabel hintLine2Label;
  private JLabel hintLine3Label;
  private JLabel observationLabel;
  private JPanel optionsPanel;
  private JPanel buttonPanel;
  private JPanel exemptPanel;
  private JPanel exemptButtonPanel;
  private JScrollPane tableScroll;
  private JTabbedPane tabbedPane;
  private JRadioButton overLimitRadio;
  private JRadioButton noDetailRadio;
  private JRadioButton selectClientRadio;
  private JTable conditionTable;
  private JTextField creditAmountField;

  /**
   * initComponents must run first because the selection listener is attached to conditionTable;
   * loadSettings runs before UtilI.showWindow so the controls hold stored values and the right
   * enabled states when shown.
   */
  public CreditOptionsDialog(JFrame F,boolean modal){
    super(F,modal);
    initComponents();
    conditionTable.getSelectionModel().
        addListSelectionListener(new CreditOptionsSelectionListener(this));
    loadSettings();
    UtilI.showWindow(this);
}

  /**
   * Also used by Cancelar to discard edits. If the read fails, it shows the error and returns with
   * controls and mode untouched, so a failed cancel leaves the dialog in edit mode.
   */
  private void loadSettings(){
    reutil.Valores config;
    try {
      config=AppContext.CatalogService.getCreditOptions(AppContext.
          Session);
    }
    catch (Exception ex) {
      UtilI.showError(this,ex);
      return;
}
    long defaultAmount=config.getLong("creditoPD");
    int detailMode=config.getInt("cuandoMostrarDetalleCredito");
    int chequesAsDebt=config.getInt("chequesCarteraSonDeudaCredito");
    creditAmountField.setText(""+defaultAmount);
    // Any stored value other than the two constants selects noDetailRadio, which is how the 0
    // written by Guardar comes back.
    if (detailMode==DocumentTypes.CREDIT_DETAIL_ON_CLIENT)
      selectClientRadio.setSelected(true);
    else if (detailMode==DocumentTypes.CREDIT_DETAIL_ON_EXCEED)
      overLimitRadio.setSelected(true);
    else
      noDetailRadio.setSelected(true);
    // Stored as an int where 1 means checked; every other value unchecks the box.
    chequesAsDebtCheckBox.setSelected(chequesAsDebt==1);
    // Reloading the exemptions here means Cancelar refreshes the list as well.
    loadConditions();
    mode=2;
    updateButtonStates();
}

  /**
   * On failure the previous vector and table contents stay as they were.
   */
  private void loadConditions(){
    try {
      conditions=AppContext.DataAccess.getCreditExemptConditions(
          AppContext.Session);
    }
    catch (Exception ex) {
      UtilI.showError(this,ex);
      return;
}
    refreshConditionTable();
}

  /**
   * Each row holds id, description and days; the id column is handed to pasarAExtra, which leaves
   * the two titled columns, and the widths 75 and 25 match those two.
   */
  private void refreshConditionTable(){
    Informe table=new Informe();
    int widths[]={75,25};
    for (int i=0;i<conditions.size();i++){
      PaymentCondition condition=
          (PaymentCondition)conditions.get(i);
      table.agregarComoFila(new Object[]{Integer.valueOf(condition.id),condition.description,
                           Integer.valueOf(condition.days)});
}

    table.pasarAExtra(0,"id");
    table.setTitulosColumnas(new String[]{"Descripción","N°Días"});
    UtilI.fillTable(conditionTable,widths,table);
}

  /**
   * Not private so CreditOptionsSelectionListener can call it. In mode 1 every control it touches
   * is disabled. For example, mode 2 with no row selected gives read-only options, Agregar and
   * Modificar enabled, and Quitar, Guardar and Cancelar disabled.
   */
  final void updateButtonStates(){
    creditAmountField.setEditable(mode==4);
    selectClientRadio.setEnabled(mode==4);
    overLimitRadio.setEnabled(mode==4);
    noDetailRadio.setEnabled(mode==4);
    chequesAsDebtCheckBox.setEnabled(mode==4);
    // Returns -1 when no row is selected, which keeps Quitar disabled.
    int selectedRow=conditionTable.getSelectedRow();
    addButton.setEnabled(mode==2);
    removeButton.setEnabled((mode==2)&&(selectedRow!=-1));
    editButton.setEnabled(mode==2);
    saveButton.setEnabled(mode==4);
    cancelButton.setEnabled(mode==4);
}

  // Genera el contenido gráfico (design).
  private void initComponents(){
    radioGroup=new ButtonGroup();
    tabbedPane=new JTabbedPane();
    optionsPanel=new JPanel();
    buttonPanel=new JPanel();
    editButton=new JButton();
    saveButton=new JButton();
    cancelButton=new JButton();
    creditAmountLabel=new JLabel();
    creditAmountField=new JTextField();
    currencyLabel=new JLabel();
    showDetailLabel=new JLabel();
    selectClientRadio=new JRadioButton();
    overLimitRadio=new JRadioButton();
    noDetailRadio=new JRadioButton();
    noteLabel=new JLabel();
    chequesAsDebtCheckBox=new JCheckBox();
    exemptPanel=new JPanel();
    exemptLabel=new JLabel();
    tableScroll=new JScrollPane();
    conditionTable=new JTable();
    hintLine1Label=new JLabel();
    hintLine2Label=new JLabel();
    hintLine3Label=new JLabel();
    observationLabel=new JLabel();
    exemptButtonPanel=new JPanel();
    addButton=new JButton();
    removeButton=new JButton();
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle("Opciones sobre Crédito");
    getContentPane().setLayout(new AbsoluteLayout());
    optionsPanel.setLayout(new AbsoluteLayout());
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,8,5));
    editButton.setText("Modificar");
    editButton.addActionListener(this);
    buttonPanel.add(editButton);
    saveButton.setText("Guardar");
    saveButton.addActionListener(this);
    buttonPanel.add(saveButton);
    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    optionsPanel.add(buttonPanel,new AbsoluteConstraints(0,270,315,36));
    creditAmountLabel.setText("Monto de Crédito por defecto para Clientes:");
    optionsPanel.add(creditAmountLabel,new AbsoluteConstraints(27,27,
                                                               -1,-1));
    creditAmountField.setHorizontalAlignment(SwingConstants.RIGHT);
    optionsPanel.add(creditAmountField,new AbsoluteConstraints(126,54,
                                                               72,-1));
    currencyLabel.setText("$");
    optionsPanel.add(currencyLabel,new AbsoluteConstraints(117,54,-1,-1));
    showDetailLabel.setText("Al vender, mostrar detalle de crédito al:");
    optionsPanel.add(showDetailLabel,new AbsoluteConstraints(27,117,-1,-1));
    radioGroup.add(selectClientRadio);
    selectClientRadio.setSelected(true);
    selectClientRadio.setText("Seleccionar el cliente.");
    optionsPanel.add(selectClientRadio,new AbsoluteConstraints(90,144,
                                                               -1,-1));
    radioGroup.add(overLimitRadio);
    overLimitRadio.setText("Pasarse en el monto.");
    optionsPanel.add(overLimitRadio,new AbsoluteConstraints(90,171,
                                                            -1,-1));
    radioGroup.add(noDetailRadio);
    noDetailRadio.setText("No hacerlo.");
    optionsPanel.add(noDetailRadio,new AbsoluteConstraints(90,198,
                                                           -1,-1));
    noteLabel.setText("(el saldo de crédito disponible se muestra igual.)");
    optionsPanel.add(noteLabel,new AbsoluteConstraints(27,234,
                                                       -1,-1));
    chequesAsDebtCheckBox.setText("Cheques en cartera se toman como deuda.");
    optionsPanel.add(chequesAsDebtCheckBox,new AbsoluteConstraints(27,81,
                                                                   -1,-1));
    tabbedPane.addTab("Opciones",optionsPanel);
    exemptPanel.setLayout(new AbsoluteLayout());
    exemptLabel.setText("Cond. de pago eximidas de necesidad de crédito:");
    exemptPanel.add(exemptLabel,new AbsoluteConstraints(18,18,-1,-1));
    // Placeholder model with four empty rows and no columns; refreshConditionTable fills the table
    // through UtilI.fillTable.
    conditionTable.setModel(new DefaultTableModel(new Object[][]{new Object[]{},new Object[]{},new Object[]{},new Object[]{}},new String[]{}));
    // Lets the Delete key remove an exemption; see atenderTeclaEnTabla.
    conditionTable.addKeyListener(this);
    tableScroll.setViewportView(conditionTable);
    exemptPanel.add(tableScroll,new AbsoluteConstraints(18,36,270,153));
    hintLine1Label.setText("Basta que el facturador seleccione una de estas");
    exemptPanel.add(hintLine1Label,new AbsoluteConstraints(18,252,-1,-1));
    hintLine2Label.setText("condiciones de pago para que no tenga que");
    exemptPanel.add(hintLine2Label,new AbsoluteConstraints(18,270,-1,-1));
    hintLine3Label.setText("requerir autorización en caso de falta de crédito...");
    exemptPanel.add(hintLine3Label,new AbsoluteConstraints(18,288,-1,-1));
    observationLabel.setForeground(new Color(255,0,0));
    observationLabel.setText("Observación:");
    exemptPanel.add(observationLabel,new AbsoluteConstraints(18,234,-1,-1));
    exemptButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,3));
    addButton.setText("Agregar");
    addButton.addActionListener(this);
    exemptButtonPanel.add(addButton);
    removeButton.setText("Quitar");
    removeButton.addActionListener(this);
    exemptButtonPanel.add(removeButton);
    exemptPanel.add(exemptButtonPanel,new AbsoluteConstraints(90,189,207,36));
    tabbedPane.addTab("Más",exemptPanel);
    getContentPane().add(tabbedPane,new AbsoluteConstraints(0, 0, 315, 351));
    pack();
}

  // Atenderlos.
  @Override
  public void actionPerformed(ActionEvent e){
    // This instance listens to all five buttons, so the source reference picks the handler.
    if (e.getSource()==editButton)
      atenderEditarAction(e);
    else if (e.getSource()==saveButton)
      atenderGuardarAction(e);
    else if (e.getSource()==cancelButton)
      atenderCancelarAction(e);
    else if (e.getSource()==addButton)
      atenderAgregarAction(e);
    else if (e.getSource()==removeButton)
      atenderQuitarAction(e);
}

  // No interesan.
  @Override
  public void keyReleased(KeyEvent e){}
  // No interesan.
  @Override
  public void keyTyped(KeyEvent e){}
  // Atenderlos desde la tabla.
  @Override
  public void keyPressed(KeyEvent e){
    if (e.getSource()==conditionTable)
      atenderTeclaEnTabla(e);
}

  // Acción de los botones y otros controles:
  private void atenderCancelarAction(ActionEvent e){
    // Rereads the stored values instead of restoring a local copy; on success mode goes back to 2.
    loadSettings();
}

  private void atenderGuardarAction(ActionEvent e){
    // Called before the field text is read, so the value checked is the one committed by
    // UtilI.commitEdits.
    UtilI.commitEdits(this);
    // Text that Validador.esLong rejects with the bound 0L stops the save before anything is sent.
    if (!Validador.esLong(creditAmountField.getText(),
                           0L)){
      UtilI.showMessage(this,
                         "Ingrese correcto monto de crédito por defecto para clientes nuevos.");
      return;
}

    long defaultAmount=Util.getLong(creditAmountField.getText());
    // The default stays CREDIT_DETAIL_ON_CLIENT unless another radio is selected; noDetailRadio
    // stores 0.
    int detailMode=DocumentTypes.CREDIT_DETAIL_ON_CLIENT;
    if (overLimitRadio.isSelected())
      detailMode=DocumentTypes.CREDIT_DETAIL_ON_EXCEED;
    else if (noDetailRadio.isSelected())
      detailMode=0;
    // Keys must match those read in loadSettings, or a saved value would not come back on reload.
    reutil.Valores config=new reutil.Valores();
    config.set("creditoPD",Long.valueOf(defaultAmount));
    config.set("cuandoMostrarDetalleCredito",Integer.valueOf(detailMode));
    // The checkbox is converted by UtilI.selectedAsInt; loadSettings treats only 1 as checked.
    config.set("chequesCarteraSonDeudaCredito",Integer.valueOf(UtilI.selectedAsInt(chequesAsDebtCheckBox)));
    try {
      AppContext.CatalogService.saveCreditOptions(AppContext.
          Session,config);
    }
    catch (Exception ex) {
      UtilI.showError(this,ex);
      return;
}

    // Reached only after a successful save; on failure the dialog stays in edit mode so the user
    // can retry.
    mode=2;
    updateButtonStates();
}

  private void atenderEditarAction(ActionEvent e){
    mode=4;
    updateButtonStates();
}

  /**
   * Exemptions are stored at once through DataAccess and do not wait for Guardar.
   */
  private void atenderAgregarAction(ActionEvent e){
    PaymentTermSearchDialog dialog=
        new PaymentTermSearchDialog(this,true);
    // A null result means nothing was chosen, and nothing changes.
    if (dialog.getResult()==null)
      return;
    PaymentCondition condition=
        (PaymentCondition)dialog.getResult();
    try {
      AppContext.DataAccess.setCreditExempt(
          AppContext.Session,condition.id,
          true);
    }
    catch (Exception ex) {
      UtilI.showError(this,ex);
      return;
}

    // The reload makes the table match the stored list; button states are then recomputed because
    // the rows may have shifted.
    loadConditions();
    updateButtonStates();
}

  private void atenderQuitarAction(ActionEvent e){
    // No -1 check here: the handler relies on Quitar being enabled only while a row is selected.
    int index=conditionTable.getSelectedRow();
    try {
      AppContext.DataAccess.setCreditExempt(
          AppContext.Session,((PaymentCondition)
          conditions.get(index)).id,false);
    }
    catch (Exception ex) {
      UtilI.showError(this,ex);
      return;
}

    loadConditions();
    updateButtonStates();
}

  private void atenderTeclaEnTabla(KeyEvent e){
    // * Exit conditions:
    if (mode!=2)
      return;
    if (e.getKeyCode()!=KeyEvent.VK_DELETE)
      return;
    int index=conditionTable.getSelectedRow();
    // Needed here because a key press is not guarded by a button's enabled state.
    if (index==-1)
      return;
    try {
      AppContext.DataAccess.setCreditExempt(
          AppContext.Session,((PaymentCondition)
          conditions.get(index)).id,false);
    }
    catch (Exception ex) {
      UtilI.showError(this,ex);
      return;
}

    loadConditions();
    updateButtonStates();
}
}
