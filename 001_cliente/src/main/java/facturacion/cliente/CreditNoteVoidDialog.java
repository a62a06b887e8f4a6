/*
 * Dialog that records a credit note as void, either an existing note looked up by number and type
 * or a new one registered directly as void. Two radio groups drive it: new/existing decides the
 * path and whether the date and branch panel is shown, and normal/electronic picks the document
 * type. updateLayout shows that panel for new notes, moves the register button to match and
 * resizes the window. Enter in the number field or the Registrar button ends in validateAndVoid.
 * After a success the number is cleared and the dialog stays open for the next note, keeping the
 * chosen date and branch.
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
import reutil.Sucursal;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

public class CreditNoteVoidDialog extends JDialog implements ActionListener, ItemListener {
    /**
     * Despite its name this holds the date shown in voidNumberField and sent when registering a
     * new note.
     */
    private Fecha voidNumber; 
    /**
     * Branch for new notes; starts as DocumentTypes.defaultBranch, is replaced only through
     * chooseBranch, and only its id is sent when registering.
     */
    private Sucursal branch;
    
    /**
     * initComponents must run first, because every later step reads or writes the components it
     * creates.
     */
    public CreditNoteVoidDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        voidNumber = new Fecha();
        voidNumberField.setText(voidNumber+""); 
        
        branch = DocumentTypes.defaultBranch;
        branchField.setText(branch.nombre); 
         
        int typeDoc;
        try{
            typeDoc = AppContext.CatalogService.getDefaultCreditNoteType(AppContext.Session); 
        }
        catch(Exception e){
            // If the default type can't be read, the error is shown and the dialog is disposed
            // before it is ever made visible.
            UtilI.showError(this, e);
            dispose();
            return;
        }
        
        // A type that matches neither constant leaves both type radios unselected; validateAndVoid
        // then treats the note as a normal credit note, because it only switches type when the
        // electronic radio is selected.
        if(typeDoc == DocumentTypes.CREDIT_NOTE)
            normalRadio.setSelected(true);
        else if(typeDoc == DocumentTypes.ELECTRONIC_CREDIT_NOTE)
            electronicRadio.setSelected(true);
        
        // initComponents places the button for the expanded form, but "Existente" starts selected,
        // so this call hides the extra panel and moves the button up before the dialog appears.
        updateLayout(); 
        
        numberInput.requestFocus(); 
        // Called last, so the dialog is only shown once the date, branch, type and layout are all
        // set.
        UtilI.showWindow(this); 
    }
    
    /**
     * Shown for new notes only, because only that path uses the date and branch. The two heights
     * differ by 135 pixels, the same as the button's move from y=342 to y=207, so the window grows
     * and shrinks with the panel.
     */
    private void updateLayout(){
        extraPanel.setVisible(newRadio.isSelected()); 
        
        if(newRadio.isSelected()){
            // The button is removed and added again so that the new AbsoluteConstraints replace
            // the position it had.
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
     * Builds every component at fixed AbsoluteLayout coordinates and makes this dialog the
     * listener for the number field, the three buttons and all four radios.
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

        // Closing the window only disposes it; nothing is voided or saved unless validateAndVoid
        // runs.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Registro de Nota de Crédito Nula");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        numberLabel.setText("N°Nota Crédito");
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

        // The extra panel is added visible here; the constructor's updateLayout call decides
        // whether it stays visible.
        mainPanel.add(extraPanel, new AbsoluteConstraints(9, 225, 351, 99));

        newOrExistingLabel.setForeground(new Color(0, 0, 255));
        newOrExistingLabel.setText("1.- Es NUEVA o EXISTENTE?");
        mainPanel.add(newOrExistingLabel, new AbsoluteConstraints(18, 18, -1, -1));

        identityGroup.add(newRadio);
        newRadio.setText("Nueva");
        newRadio.addItemListener(this);
        mainPanel.add(newRadio, new AbsoluteConstraints(108, 45, -1, -1));

        identityGroup.add(existingRadio);
        // Default selection, so the dialog opens in the compact mode for existing notes.
        existingRadio.setSelected(true);
        existingRadio.setText("Existente");
        existingRadio.addItemListener(this);
        mainPanel.add(existingRadio, new AbsoluteConstraints(180, 45, -1, -1));

        identifyLabel.setForeground(new Color(0, 0, 255));
        identifyLabel.setText("2.- IDENTIFÍQUELA:");
        mainPanel.add(identifyLabel, new AbsoluteConstraints(18, 81, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 369, 378));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent e) {
        // Routes the event by its source component; any other source is ignored.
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
        // Each radio switch sends events for both the deselected and the selected button, so the
        // handlers below check isSelected and act once per switch.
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
     * Rebuilds the layout only on the selected event, so one switch between Nueva and Existente
     * lays out the form once.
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
     * In new mode, Enter opens the date picker rather than registering, and focus then moves to
     * the Registrar button. In existing mode, Enter validates and voids right away.
     */
    private void onNumberAction(ActionEvent e) {
        if(newRadio.isSelected())
            chooseVoidNumber(null); 
        else
            validateAndVoid(); 
    }
    
    /**
     * The picker opens on the current date; a null result means it was cancelled, and the previous
     * date and field text are kept.
     */
    private void chooseVoidNumber(ActionEvent e){
        VObtFecha dateDialog = new VObtFecha(this, true, voidNumber); 
        
        if(dateDialog.get() == null) return; 
        
        voidNumber = dateDialog.get(); 
        voidNumberField.setText(voidNumber+""); 
        
        registerButton.requestFocus(); 
    }
    
    private void registerVoid(ActionEvent e) {
        validateAndVoid(); 
    }
    
    /**
     * Shared by the Enter key and the Registrar button. Every check that fails shows an error and
     * returns with nothing changed and the typed number kept.
     */
    private void validateAndVoid(){
        if(numberInput.getText().length()==0){
            UtilI.showError(this, "Ingrese el NÚMERO de la nota de crédito."); 
            numberInput.requestFocus(); 
            return; 
        }
        
        // The text is checked by Validador.esInt before Integer.parseInt below is reached.
        if(!Validador.esInt(numberInput.getText(), 1)){
            UtilI.showError(this, "Ingrese el NÚMERO correcto de la nota de crédito."); 
            numberInput.requestFocus(); 
            return; 
        }
        
        int number = Integer.parseInt(numberInput.getText()); 
        // Normal is the default; only a selected electronic radio changes it. So with neither
        // radio selected, the note is handled as CREDIT_NOTE.
        int typeDoc = DocumentTypes.CREDIT_NOTE; 
        if(electronicRadio.isSelected())
            typeDoc = DocumentTypes.ELECTRONIC_CREDIT_NOTE;
        
        if(!newRadio.isSelected()){
            try{
                // A null result means no note with this number exists for the chosen type. For
                // example, number 15 typed as electronic is not found when only a normal note 15
                // exists.
                Invoice creditNote = AppContext.DataAccess.findDocument(AppContext.Session, number, typeDoc);
                if(creditNote == null){
                    UtilI.showError(this, "NO EXISTE "+DocumentTypes.getName(typeDoc)
                            +" N°"+number+" registrada."); 
                    return; 
                }
                
                // A voidStatus of 1 is rejected as already voided; any other value goes on to the
                // permission check.
                if(creditNote.voidStatus == 1){
                    UtilI.showError(this, "La "+DocumentTypes.getName(typeDoc)+" N° "+number
                            +" YA está ANULADA."); 
                    return; 
                }

                // Permission 900 allows voiding on any date. Without it, 901 allows it only when
                // the note's issue date is today.
                if(!Permiso.ok(900)){
                    //verificar si tiene permiso para hoy 
                    if(Permiso.ok(901) && creditNote.issueDate.esHoy()){
                        //permiso ok
                    }
                    else{
                        UtilI.showError(this, "No tiene permiso para anular la "
                                +DocumentTypes.getName(typeDoc)+" N° "+number); 
                        return; 
                    }
                }
                
                // Any applied amount above zero blocks the void. Zero, and also a negative amount,
                // passes this check.
                if(creditNote.appliedAmount.compareTo(BigDecimal.ZERO) > 0){
                    UtilI.showError(this, "No se puede anular la nota de crédito directamente "
                            + "porque ya se ha aplicado su descuento en factura(s)."); 
                    return; 
                }
                
                // The client name is read only for the confirmation text below.
                String client = AppContext.DataAccess.getClientName(AppContext.Session, creditNote.clientId); 
                
                // Declining the confirmation returns with nothing changed and the number still
                // typed.
                if(!UtilI.confirm(this, "Está seguro de ANULAR esta nota de crédito?\n\n"
                        + "Confirme también que haya seleccionado la nota de crédito correcta:\n\n"
                        + DocumentTypes.getName(typeDoc)+" N° "+Util.getCifraConPuntos(number)+"\n"
                        + "Fecha  : "+creditNote.issueDate+"\n"
                        + "Monto  : $ "+Util.getCifraConPuntos(creditNote.totals.total)+"\n"
                        + "Cliente : "+client))
                    return; 
                
                AppContext.DataAccess.voidCreditNote(AppContext.Session, number, typeDoc, -1); 
            }
            catch(Exception e){
                // Any failure in the lookups, the client query or the void itself lands here, and
                // the form stays as it was.
                UtilI.showError(this, e); 
                return; 
            }
        }
        else{
            //nueva 
            try{
                // No lookup or status check is done on this path: the typed number, the type, the
                // picked date and the branch id go straight to registerVoidedCreditNote.
                AppContext.DataAccess.registerVoidedCreditNote(AppContext.Session, number, typeDoc, 
                        voidNumber, branch.id, -1);
            }
            catch(Exception e){
                UtilI.showError(this, e); 
                return; 
            }
        }
        
        // Reached only after one of the two paths has succeeded. Clearing the number lets another
        // note be entered, while the type, mode, date and branch stay set.
        UtilI.showMessage(this, "Se ha registrado la "
                    +DocumentTypes.getName(typeDoc)+" N°"+number+" como NULA."); 
        
        numberInput.setText(""); 
        numberInput.requestFocus(); 
    }
    
    /**
     * obtenerSucursal returning null means no branch was picked, and the current branch is kept.
     */
    private void chooseBranch(ActionEvent e){
        SeleccionSucursalDialog branchDialog = new SeleccionSucursalDialog(this, true); 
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
     * Groups Nueva and Existente, so exactly one mode is selected at a time.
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
     * Read-only display of voidNumber; it changes only through chooseVoidNumber.
     */
    private JTextField voidNumberField;
    /**
     * Groups Normal and Electrónica; the constructor may leave neither one selected.
     */
    private ButtonGroup typeGroup;
    // End of variables declaration//GEN-END:variables

}
