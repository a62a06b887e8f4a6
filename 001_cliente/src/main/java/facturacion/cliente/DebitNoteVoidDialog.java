/*
 * Dialog that records a debit note as void, either an existing note found by number and type or a
 * new one registered straight away as void with an issue date and branch. The new/existing radios
 * pick the path and, through updateLayout, whether the date and branch panel is shown. The
 * normal/electronic radios pick the document type. Enter in the number field or the Registrar
 * button runs validateAndVoid. For an existing note with an applied amount, it also reads the
 * payment status: a payment shared with other documents blocks the void, and a payment of its own
 * gets a stronger confirmation. After a success the number field is cleared for the next entry.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Payment;
import reutil.Sucursal;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class DebitNoteVoidDialog extends JDialog implements ActionListener, ItemListener {
    /**
     * Holds a Fecha, not a number: the issue date shown in voidNumberField and passed to
     * registerNullInvoice for new notes. It starts as a new Fecha and changes only through the
     * date picker.
     */
    private Fecha voidNumber; 
    /**
     * Branch whose id is sent for new notes. It starts from DocumentTypes.defaultBranch and is
     * replaced through chooseBranch.
     */
    private Sucursal branch;
    
    /**
     * initComponents must run before the fields below are filled in, because it creates the text
     * fields and radios they write to.
     */
    public DebitNoteVoidDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        voidNumber = new Fecha();
        voidNumberField.setText(voidNumber+""); 
        
        branch = DocumentTypes.defaultBranch;
        branchField.setText(branch.nombre); 
         
        int typeDoc;
        // Asks the catalog service which debit-note type to preselect for this session.
        try{
            typeDoc = AppContext.CatalogService.getDefaultDebitNoteType(AppContext.Session); 
        }
        catch(Exception e){
            // On failure the error is shown and the dialog is disposed without ever being shown.
            UtilI.showError(this, e);
            dispose();
            return;
        }
        
        // A value equal to neither constant leaves both radios unselected. validateAndVoid then
        // falls back to DEBIT_NOTE, because it only changes type when the electronic radio is
        // selected.
        if(typeDoc == DocumentTypes.DEBIT_NOTE)
            normalRadio.setSelected(true);
        else if(typeDoc == DocumentTypes.ELECTRONIC_DEBIT_NOTE)
            electronicRadio.setSelected(true);
        
        // Needed because initComponents lays out the expanded form while Existente is the default,
        // so this collapses it before the dialog is shown.
        updateLayout(); 
        
        numberInput.requestFocus(); 
        UtilI.showWindow(this); 
    }
    
    /**
     * Shows the date and branch panel only in new mode. It then moves the register button between
     * y=342 and y=207 and sets the height to 414 or 279. The 135-pixel difference matches the
     * button's move, so the window follows the panel.
     */
    private void updateLayout(){
        extraPanel.setVisible(newRadio.isSelected()); 
        
        // The button is removed and added again so that its new AbsoluteConstraints replace the
        // old position.
        if(newRadio.isSelected()){
            mainPanel.remove(registerButton);
            mainPanel.add(registerButton, new AbsoluteConstraints(153, 342, -1, -1));
            setSize(getWidth(), 414); 
        }
        else{
            mainPanel.remove(registerButton);
            mainPanel.add(registerButton, new AbsoluteConstraints(153, 207, -1, -1));
            setSize(getWidth(), 279); 
        }
    }

    /**
     * Builds the form at fixed AbsoluteLayout coordinates and registers this dialog as the
     * listener for the number field, the three buttons and the four radios.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        typeGroup = new ButtonGroup();
        identityGroup = new ButtonGroup();
        mainPanel = new JPanel();
        numberLabel = new JLabel();
        numberInput = new JTextField();
        registerButton = new JButton();
        documentTypeLabel = new JLabel();
        normalRadio = new JRadioButton();
        electronicRadio = new JRadioButton();
        extraPanel = new JPanel();
        branchLabel = new JLabel();
        branchField = new JTextField();
        chooseBranchButton = new JButton();
        chooseNumberButton = new JButton();
        voidNumberField = new JTextField();
        issueDateLabel = new JLabel();
        extraDataLabel = new JLabel();
        newOrExistingLabel = new JLabel();
        newRadio = new JRadioButton();
        existingRadio = new JRadioButton();
        identifyLabel = new JLabel();

        // Closing the window only disposes it; no void is done on close.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Registro de Nota de Débito Nula");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        numberLabel.setText("N°Nota Débito");
        mainPanel.add(numberLabel, new AbsoluteConstraints(45, 180, -1, -1));

        numberInput.setHorizontalAlignment(JTextField.RIGHT);
        numberInput.addActionListener(this);
        mainPanel.add(numberInput, new AbsoluteConstraints(144, 180, 90, -1));

        registerButton.setText("Registrar");
        registerButton.addActionListener(this);
        mainPanel.add(registerButton, new AbsoluteConstraints(153, 342, -1, -1));

        documentTypeLabel.setText("Tipo Documento");
        mainPanel.add(documentTypeLabel, new AbsoluteConstraints(45, 108, -1, -1));

        typeGroup.add(normalRadio);
        normalRadio.setText("Normal");
        normalRadio.addItemListener(this);
        mainPanel.add(normalRadio, new AbsoluteConstraints(108, 135, -1, -1));

        typeGroup.add(electronicRadio);
        electronicRadio.setText("Electrónica");
        electronicRadio.addItemListener(this);
        mainPanel.add(electronicRadio, new AbsoluteConstraints(189, 135, -1, -1));

        extraPanel.setLayout(new AbsoluteLayout());

        branchLabel.setText("Sucursal");
        extraPanel.add(branchLabel, new AbsoluteConstraints(36, 63, -1, -1));

        branchField.setEditable(false);
        extraPanel.add(branchField, new AbsoluteConstraints(135, 63, 162, -1));

        chooseBranchButton.setText("...");
        chooseBranchButton.addActionListener(this);
        extraPanel.add(chooseBranchButton, new AbsoluteConstraints(297, 63, -1, -1));

        chooseNumberButton.setText("...");
        chooseNumberButton.addActionListener(this);
        extraPanel.add(chooseNumberButton, new AbsoluteConstraints(225, 36, -1, -1));

        voidNumberField.setEditable(false);
        voidNumberField.setHorizontalAlignment(JTextField.RIGHT);
        extraPanel.add(voidNumberField, new AbsoluteConstraints(135, 36, 90, -1));

        issueDateLabel.setText("Fecha Emisión");
        extraPanel.add(issueDateLabel, new AbsoluteConstraints(36, 36, -1, -1));

        extraDataLabel.setForeground(new Color(0, 0, 255));
        extraDataLabel.setText("3.- INDIQUE MÁS DATOS");
        extraPanel.add(extraDataLabel, new AbsoluteConstraints(9, 0, -1, -1));

        // Added visible; the constructor's updateLayout hides it while Existente is selected.
        mainPanel.add(extraPanel, new AbsoluteConstraints(9, 225, 351, 108));

        newOrExistingLabel.setForeground(new Color(0, 0, 255));
        newOrExistingLabel.setText("1.- Es NUEVA o EXISTENTE?");
        mainPanel.add(newOrExistingLabel, new AbsoluteConstraints(18, 18, -1, -1));

        identityGroup.add(newRadio);
        newRadio.setText("Nueva");
        newRadio.addItemListener(this);
        mainPanel.add(newRadio, new AbsoluteConstraints(108, 45, -1, -1));

        identityGroup.add(existingRadio);
        // Existing mode is the default, so the dialog opens compact.
        existingRadio.setSelected(true);
        existingRadio.setText("Existente");
        existingRadio.addItemListener(this);
        mainPanel.add(existingRadio, new AbsoluteConstraints(180, 45, -1, -1));

        identifyLabel.setForeground(new Color(0, 0, 255));
        identifyLabel.setText("2.- IDENTIFÍQUELA:");
        mainPanel.add(identifyLabel, new AbsoluteConstraints(18, 81, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 369, 387));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches by source component to the matching handler; other sources are ignored.
        if(e.getSource() == numberInput)
            onNumberAction(e); 
        else if(e.getSource() == registerButton)
            registerVoid(e); 
        else if(e.getSource() == chooseBranchButton)
            chooseBranch(e);
        else if(e.getSource() == chooseNumberButton)
            chooseVoidNumber(e); 
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // A radio switch sends a deselect and a select event, so each handler below acts only when
        // its radio is now selected.
        if(e.getSource() == normalRadio)
            onNormalSelected(e); 
        else if(e.getSource() == electronicRadio)
            onElectronicSelected(e); 
        else if(e.getSource() == newRadio)
            onNewSelected(e);
        else if(e.getSource() == existingRadio)
            onExistingSelected(e); 
    }
    
    private void onNormalSelected(ItemEvent e){
        if(normalRadio.isSelected())
            numberInput.requestFocus(); 
    }
    
    private void onElectronicSelected(ItemEvent e){
        if(electronicRadio.isSelected()) 
            numberInput.requestFocus(); 
    }
    
    /**
     * Because of the isSelected guard, switching between Nueva and Existente rebuilds the layout
     * once and not twice.
     */
    private void onNewSelected(ItemEvent e){ 
        if(newRadio.isSelected()){ 
            updateLayout();
            numberInput.requestFocus(); 
        }
    }
    
    private void onExistingSelected(ItemEvent e){
        if(existingRadio.isSelected()){
            updateLayout();
            numberInput.requestFocus(); 
        }
    }
    
    /**
     * Enter in new mode opens the date picker and leaves registering to the Registrar button. In
     * existing mode, it validates and voids at once.
     */
    private void onNumberAction(ActionEvent e) {
        if(newRadio.isSelected())
            chooseVoidNumber(null); 
        else
            validateAndVoid(); 
    }
    
    /**
     * The picker starts on the current date. If it is cancelled, get() returns null and the date
     * and its field are left unchanged.
     */
    private void chooseVoidNumber(ActionEvent e){
        VObtFecha dateDialog = new VObtFecha(this, true, voidNumber); 
        
        if(dateDialog.get() == null) return; 
        
        voidNumber = dateDialog.get(); 
        voidNumberField.setText(voidNumber+""); 
        
        // Focus moves to Registrar once a date is picked, as the next step in new mode.
        registerButton.requestFocus(); 
    }
    
    private void registerVoid(ActionEvent e) {
        validateAndVoid(); 
    }
    
    /**
     * Runs for both Enter and Registrar. Each failed check shows an error and returns, keeping the
     * typed number and changing nothing.
     */
    private void validateAndVoid(){
        if(numberInput.getText().length()==0){
            UtilI.showError(this, "Ingrese el NÚMERO de la nota de débito."); 
            numberInput.requestFocus(); 
            return; 
        }
        
        // Validador.esInt checks the text before Integer.parseInt below.
        if(!Validador.esInt(numberInput.getText(), 1)){
            UtilI.showError(this, "Ingrese el NÚMERO correcto de la nota de débito."); 
            numberInput.requestFocus(); 
            return; 
        }
        
        int number = Integer.parseInt(numberInput.getText()); 
        // Defaults to DEBIT_NOTE unless the electronic radio is selected, which covers the case of
        // no type radio being selected.
        int typeDoc = DocumentTypes.DEBIT_NOTE; 
        if(electronicRadio.isSelected())
            typeDoc = DocumentTypes.ELECTRONIC_DEBIT_NOTE;
        
        if(!newRadio.isSelected()){
            // Starts at -1 and is set only when the note has an applied amount. For a note with
            // nothing applied, the shared and own payment checks below compare against this -1.
            int paymentTypeTotal = -1; 
            
            try{
                // Null means no note of this number exists under the chosen type.
                Invoice debitNote = AppContext.DataAccess.findDocument(AppContext.Session, number, typeDoc);
                if(debitNote == null){
                    UtilI.showError(this, "NO EXISTE "+DocumentTypes.getName(typeDoc)
                            +" N°"+number+" registrada."); 
                    return; 
                }
                
                // voidStatus 1 is rejected as already voided; other values continue.
                if(debitNote.voidStatus == 1){
                    UtilI.showError(this, "La "+DocumentTypes.getName(typeDoc)+" N° "+number
                            +" YA está ANULADA."); 
                    return; 
                }

                // Permission 920 allows voiding on any date. Without it, 921 allows it only when
                // the note's issue date is today.
                if(!Permiso.ok(920)){
                    //verificar si tiene permiso para hoy 
                    if(Permiso.ok(921) && debitNote.issueDate.esHoy()){
                        //permiso ok
                    }
                    else{
                        UtilI.showError(this, "No tiene permiso para anular la "
                                +DocumentTypes.getName(typeDoc)+" N° "+number); 
                        return; 
                    }
                }
                
                // Only a positive applied amount triggers the payment status query. Zero or
                // negative amounts skip it, leaving the -1.
                if(debitNote.appliedAmount.compareTo(BigDecimal.ZERO) > 0){
                    //requerir el tipo de pago del documento 
                    try{
                        // This inner catch shows the error and returns before any void is
                        // attempted, just as the outer catch would.
                        paymentTypeTotal = AppContext.CatalogService.getPaymentStatus(AppContext.Session, debitNote.id); 
                    }
                    catch(Exception e){
                        UtilI.showError(this, e); 
                        return; 
                    }
                }
                
                // A payment that also covers other documents blocks the void outright.
                if(paymentTypeTotal == Payment.SHARED_PAYMENT){
                    UtilI.showError(this, "No se puede anular la nota de débito porque "
                            + "registra un PAGO que también abarca otros documentos."); 
                    return; 
                }
                
                // The client name is fetched only to show in the confirmation messages.
                String client = AppContext.DataAccess.getClientName(AppContext.Session, debitNote.clientId); 
                
                // With a payment of its own, the confirmation warns that the payments will be
                // deleted too. Every other status gets the plain confirmation, with the question
                // asked last. Declining either one returns without voiding.
                if(paymentTypeTotal == Payment.OWN_PAYMENT){
                    if(!UtilI.confirm(this, "Está seguro de ANULAR esta nota de débito?\n\n"
                            + "La nota de débito REGISTRA PAGOS y éstos también se eliminarán!"
                            + "\n\n"
                            + "Confirme también que haya seleccionado la nota de débito correcta:\n\n"
                            + DocumentTypes.getName(typeDoc)+" N° "+Util.getCifraConPuntos(number)+"\n"
                            + "Fecha  : "+debitNote.issueDate+"\n"
                            + "Monto  : $ "+Util.getCifraConPuntos(debitNote.totals.total)+"\n"
                            + "Cliente : "+client))
                        return;
                }
                else{
                    if(!UtilI.confirm(this, "Confirme que haya seleccionado la nota de débito correcta:\n\n"
                            + DocumentTypes.getName(typeDoc)+" N° "+Util.getCifraConPuntos(number)+"\n"
                            + "Fecha  : "+debitNote.issueDate+"\n"
                            + "Monto  : $ "+Util.getCifraConPuntos(debitNote.totals.total)+"\n"
                            + "Cliente : "+client+"\n\n"
                            + "Está seguro de ANULAR esta nota de débito?"))
                        return; 
                }
                
                // Passes the number, the type and 0 to voidDebitNote; it is reached only after the
                // existence, status, permission and payment checks and a confirmation.
                AppContext.DataAccess.voidDebitNote(AppContext.Session, number, typeDoc, 0); 
            }
            catch(Exception e){
                // Catches failures from the lookup, the client query or the void, and leaves the
                // form unchanged.
                UtilI.showError(this, e); 
                return; 
            }
        }
        else{
            //nueva 
            try{
                // New path: no lookup or checks are made here; the number, the type, the picked
                // date and the branch id are passed to registerNullInvoice.
                AppContext.DataAccess.registerNullInvoice(AppContext.Session, number, typeDoc, 
                        voidNumber, branch.id, 0);
            }
            catch(Exception e){
                UtilI.showError(this, e); 
                return; 
            }
        }
        
        // Shown only after either path has succeeded.
        UtilI.showMessage(this, "Se ha registrado la "
                    +DocumentTypes.getName(typeDoc)+" N°"+number+" como NULA."); 
        
        // Only the number is cleared, so several notes can be entered in a row with the same mode,
        // type, date and branch.
        numberInput.setText(""); 
        numberInput.requestFocus(); 
    }
    
    /**
     * Opens the branch picker modally and keeps the current branch if it returns null.
     */
    private void chooseBranch(ActionEvent e){
        SeleccionSucursalDialog branchDialog = new SeleccionSucursalDialog(this, true); 
        // obtenerSucursal is called again below to read the chosen branch once it is known to be
        // non-null.
        if(branchDialog.obtenerSucursal() == null) return; 
        
        branch = (Sucursal)branchDialog.obtenerSucursal(); 
        branchField.setText(branch.nombre); 
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTextField branchField;
    private JLabel branchLabel;
    private JButton chooseBranchButton;
    private JButton chooseNumberButton;
    private JLabel documentTypeLabel;
    private JRadioButton electronicRadio;
    private JLabel extraDataLabel;
    private JPanel extraPanel;
    private JRadioButton existingRadio;
    private JLabel identifyLabel;
    /**
     * Groups Nueva and Existente, so only one mode is selected at a time.
     */
    private ButtonGroup identityGroup;
    private JLabel issueDateLabel;
    private JPanel mainPanel;
    private JLabel newOrExistingLabel;
    private JRadioButton newRadio;
    private JTextField numberInput;
    private JLabel numberLabel;
    private JRadioButton normalRadio;
    private JButton registerButton;
    /**
     * Read-only display of the picked date; it changes only through chooseVoidNumber.
     */
    private JTextField voidNumberField;
    private ButtonGroup typeGroup;
    // End of variables declaration//GEN-END:variables

}
