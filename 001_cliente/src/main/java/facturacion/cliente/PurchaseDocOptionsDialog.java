/*
 * Edits eight purchase-document options stored as 0/1 integers: which document kinds may omit
 * details, whether the purchase purpose must be indicated or confirmed, showing a code column,
 * confirming the payment condition on invoices, and ordering accounts by number. loadSettings
 * reads them through AppContext.CatalogService into checkboxes. Guardar turns the checkboxes back
 * into 0/1 values and passes them to savePurchaseDocOptions. The same mode cycle applies: 2 is
 * view with only Modificar enabled, and 4 is edit.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.UtilI;

public class PurchaseDocOptionsDialog extends JDialog implements ActionListener{
  /**
   * 1 before the first successful load, 2 for view and 4 for edit; updateButtonStates reads no
   * other value.
   */
  private int mode=1;
  private JButton cancelButton;
  private ButtonGroup radioGroup;
  private JButton saveButton;
  private JButton editButton;
  private JCheckBox showCodeColumnCheck;
  private JCheckBox confirmPaymentCheck;
  private JCheckBox confirmPurposeCheck;
  private JCheckBox feesReceiptCheck;
  private JCheckBox invoicesCheck;
  private JCheckBox creditDebitNotesCheck;
  private JCheckBox indicatePurposeCheck;
  private JCheckBox sortAccountCheck;
  private JLabel headerLabel;
  private JPanel mainPanel;
  private JPanel buttonPanel;

  public PurchaseDocOptionsDialog(JFrame f,boolean modal){
    super(f,modal);
    initComponents();
    loadSettings();
    UtilI.showWindow(this);
}

  /**
   * All eight reads happen inside the try, so a failure on any of them leaves every checkbox and
   * the mode unchanged instead of partly filled.
   */
  private void loadSettings(){
    reutil.Valores params;
    int omitirDetallesFC;
    int omitirDetallesNCDC;
    int omitirDetallesBHC;
    int indicarMotivoCompra;
    int confirmarMotivoCompra;
    int colCodigoEnPantalla;
    int confirmarCP;
    int ordenarCtaCble;

    try{
      params=AppContext.CatalogService.getPurchaseDocOptions(AppContext.Session);
      omitirDetallesFC=params.getInt("omitirDetallesFC");
      omitirDetallesNCDC=params.getInt("omitirDetallesNCDC");
      omitirDetallesBHC=params.getInt("omitirDetallesBHC");
      indicarMotivoCompra=params.getInt("indicarMotivoCompra");
      confirmarMotivoCompra=params.getInt("confirmarMotivoCompra");
      colCodigoEnPantalla=params.getInt("colCodigoEnPantalla");
      confirmarCP=params.getInt("confirmarCP");
      ordenarCtaCble=params.getInt("ordenarCtaCblePorCod");
    }
    catch(Exception ex){
      UtilI.showError(this,ex);
      return;
}

    // Only the value 1 checks a box; any other stored value leaves it unchecked.
    invoicesCheck.setSelected(omitirDetallesFC==1);
    creditDebitNotesCheck.setSelected(omitirDetallesNCDC==1);
    feesReceiptCheck.setSelected(omitirDetallesBHC==1);
    indicatePurposeCheck.setSelected(indicarMotivoCompra==1);
    confirmPurposeCheck.setSelected(confirmarMotivoCompra==1);
    showCodeColumnCheck.setSelected(colCodigoEnPantalla==1);
    confirmPaymentCheck.setSelected(confirmarCP==1);
    sortAccountCheck.setSelected(ordenarCtaCble==1);
    // A successful load, including one done by Cancelar, always ends in view mode.
    mode=2;
    updateButtonStates();
}

  /**
   * Mode 4 enables the eight checkboxes and Guardar and Cancelar; mode 2 enables only Modificar;
   * mode 1 disables everything.
   */
  private void updateButtonStates(){
    editButton.setEnabled(mode==2);
    saveButton.setEnabled(mode==4);
    cancelButton.setEnabled(mode==4);
    invoicesCheck.setEnabled(mode==4);
    creditDebitNotesCheck.setEnabled(mode==4);
    feesReceiptCheck.setEnabled(mode==4);
    confirmPurposeCheck.setEnabled(mode==4);
    indicatePurposeCheck.setEnabled(mode==4);
    showCodeColumnCheck.setEnabled(mode==4);
    confirmPaymentCheck.setEnabled(mode==4);
    sortAccountCheck.setEnabled(mode==4);
}

  private void initComponents(){
    radioGroup=new ButtonGroup();
    mainPanel=new JPanel();
    buttonPanel=new JPanel();
    editButton=new JButton();
    saveButton=new JButton();
    cancelButton=new JButton();
    headerLabel=new JLabel();
    invoicesCheck=new JCheckBox();
    creditDebitNotesCheck=new JCheckBox();
    feesReceiptCheck=new JCheckBox();
    confirmPurposeCheck=new JCheckBox();
    indicatePurposeCheck=new JCheckBox();
    showCodeColumnCheck=new JCheckBox();
    confirmPaymentCheck=new JCheckBox();
    sortAccountCheck=new JCheckBox();
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle("Opciones sobre Documentos de Compra");
    getContentPane().setLayout(new AbsoluteLayout());
    mainPanel.setLayout(new AbsoluteLayout());
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER,12,5));
    editButton.setText("Modificar");
    editButton.addActionListener(this);
    buttonPanel.add(editButton);
    saveButton.setText("Guardar");
    saveButton.addActionListener(this);
    buttonPanel.add(saveButton);
    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    mainPanel.add(buttonPanel,new AbsoluteConstraints(0,297,351,36));
    headerLabel.setText("Permitir omitir detalles en:");
    mainPanel.add(headerLabel,new AbsoluteConstraints(27,18,-1,-1));
    invoicesCheck.setText("Facturas");
    // With an empty border and zero margin, the three indented document-kind checkboxes line up at
    // x=99 without extra padding.
    invoicesCheck.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    invoicesCheck.setMargin(new Insets(0,0,0,0));
    mainPanel.add(invoicesCheck,new AbsoluteConstraints(99,45,-1,-1));
    creditDebitNotesCheck.setText("Notas de crédito y débito");
    creditDebitNotesCheck.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    creditDebitNotesCheck.setMargin(new Insets(0,0,0,0));
    mainPanel.add(creditDebitNotesCheck,new AbsoluteConstraints(99,72,-1,-1));
    feesReceiptCheck.setText("Boletas de honorarios");
    feesReceiptCheck.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    feesReceiptCheck.setMargin(new Insets(0,0,0,0));
    mainPanel.add(feesReceiptCheck,new AbsoluteConstraints(99,99,-1,-1));
    confirmPurposeCheck.setText("Obligar a confirmar Motivo de Compra");
    mainPanel.add(confirmPurposeCheck,new AbsoluteConstraints(27,135,-1,-1));
    indicatePurposeCheck.setText("Obligar a indicar Motivo de Compra");
    mainPanel.add(indicatePurposeCheck,new AbsoluteConstraints(27,162,-1,-1));
    showCodeColumnCheck.setText("Mostrar columna código en detalles(en g,f,nc,nd)");
    mainPanel.add(showCodeColumnCheck,new AbsoluteConstraints(27,189,-1,-1));
    confirmPaymentCheck.setText("Obligar a confirmar condición pago en facturas");
    mainPanel.add(confirmPaymentCheck,new AbsoluteConstraints(27,216,-1,-1));
    sortAccountCheck.setText("Al elegir cuenta contable, ordenar por número");
    mainPanel.add(sortAccountCheck,new AbsoluteConstraints(27,243,-1,-1));
    getContentPane().add(mainPanel,new AbsoluteConstraints(0,0,351,342));
    pack();
}

  @Override
  public void actionPerformed(ActionEvent e){
    // This instance listens to all three buttons, so the source reference picks the handler.
    if (e.getSource()==editButton)
       atenderEditarAction(e);
    else if (e.getSource()==saveButton)
       atenderGuardarAction(e);
    else if (e.getSource()==cancelButton)
       atenderCancelarAction(e);
}

  private void atenderCancelarAction(ActionEvent e){
    // Discards edits by rereading the stored values; if the read fails, the dialog stays in edit
    // mode.
    loadSettings();
}

  private void atenderGuardarAction(ActionEvent e){
    // These five start at 0 and become 1 only when their checkbox is selected.
    int omitirDetallesFC=0;
    int omitirDetallesBHC=0;
    int omitirDetallesNCDC=0;
    int indicarMotivoCompra=0;
    int confirmarMotivoCompra=0;
    int colCodigoEnPantalla;
    int confirmarCP;
    int ordenarCtaCble;

    if (invoicesCheck.isSelected())
        omitirDetallesFC=1;
    if (creditDebitNotesCheck.isSelected())
        omitirDetallesNCDC=1;
    if (feesReceiptCheck.isSelected())
        omitirDetallesBHC=1;
    if (confirmPurposeCheck.isSelected())
        indicarMotivoCompra=1;
    if (indicatePurposeCheck.isSelected())
        confirmarMotivoCompra=1;
    // The same 0/1 conversion as above, written as a conditional expression.
    colCodigoEnPantalla=(showCodeColumnCheck.isSelected())?1:0;
    confirmarCP=(confirmPaymentCheck.isSelected())?1:0;
    ordenarCtaCble=(sortAccountCheck.isSelected())?1:0;
    try {
      // Values are passed by position, so the order of the arguments decides which stored option
      // each one sets.
      AppContext.CatalogService.savePurchaseDocOptions(
          AppContext.Session,omitirDetallesFC,omitirDetallesNCDC,
          omitirDetallesBHC,confirmarMotivoCompra,indicarMotivoCompra,
          colCodigoEnPantalla,confirmarCP,ordenarCtaCble);
    }
    catch (Exception ex) {
      UtilI.showError(this,ex);
      return;
}

    // Reached only after a successful save; on failure the dialog stays in edit mode with the
    // user's choices intact.
    mode=2;
    updateButtonStates();
}

  private void atenderEditarAction(ActionEvent e){
    // Enters edit mode; only Guardar or a successful Cancelar leaves it.
    mode=4;
    updateButtonStates();
}
}
