/*
 * Records a receipt as voided in one of two ways, chosen by the New/Existing radios. For an
 * existing receipt it looks the document up by number and type, rejects missing or already voided
 * ones, checks permissions and any payment, asks for confirmation and calls voidDocument. For a
 * new receipt it registers a voided document with the chosen emission date, accounting period and
 * branch. The constructor fills in defaults, and refreshLayout shows the extra data panel only for
 * new receipts. After each success the number field is cleared, so several receipts can be entered
 * without closing the dialog.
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

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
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

/**
 * Handles its own action and item events, dispatching each by comparing its source with the
 * component fields.
 */
public class VoidReceiptDialog extends JDialog implements ActionListener, ItemListener {
     /**
      * Emission date, accounting period and branch are used only when registering a new voided
      * receipt. Each starts from the constructor's default and changes only through its picker
      * button.
      */
     private Fecha emissionDate;
     /**
      * Holds the accounting period shown in periodField; its id is what registerVoidDocument
      * receives.
      */
     private AccountingPeriod document;
     private Sucursal branch;
     
     
    
    public VoidReceiptDialog(Frame parent, boolean modal) {
             super(parent, modal);
        initComponents();
        
        
        // A new Fecha is the starting emission date and is shown right away in the read-only date
        // field.
        emissionDate = new Fecha();
        emissionDateField.setText("" + emissionDate);
        
        branch = DocumentTypes.defaultBranch;
        branchField.setText(branch.nombre);
        
        int it;
        try {
            // The period is looked up once, for the starting date. Picking another date later does
            // not change it; only openDocumentPicker does.
            document = AppContext.CatalogService.findPeriod(AppContext.Session, emissionDate);
            
            it = AppContext.CatalogService.getDefaultReceiptType(AppContext.Session);
            
        } catch (Exception e) {
            // If the period or the default type lookup throws, the error is shown and the dialog
            // is disposed before it is ever displayed.
            UtilI.showError(this, e);
            dispose();
            return;
        }
        
        periodField.setText("" + document);
        // Selects the radio matching the default receipt type; any value other than the first
        // three checked falls through to the electronic exempt radio.
        if (it == DocumentTypes.RECEIPT_VAT) {
            ivaIncludedRadio.setSelected(true);
        } else if (it == DocumentTypes.RECEIPT_EXEMPT) {
            exemptRadio.setSelected(true);
        } else if (it == DocumentTypes.RECEIPT_VAT_ELECTRONIC) {
            ivaElectronicRadio.setSelected(true);
        } else {
            exemptElectronicRadio.setSelected(true);
        }
        
        // existingRadio starts selected, so this first call hides the extra panel and uses the
        // shorter window height.
        refreshLayout();
        
        numberField.requestFocus();
        
        UtilI.showWindow(this);
        
        
    }
    
    /**
     * The register button is removed and re-added so its absolute position can change. With New
     * selected it sits at y 369, under the extra panel that spans y 234 to 360 (234 plus height
     * 126), and the window is 441 high. With Existing it takes the panel's place at y 234 and the
     * height drops to 306; both shrink by the same 135.
     */
    private void refreshLayout() {
        extraPanel.setVisible(newRadio.isSelected());
        
        if(newRadio.isSelected()) {
            contentPanel.remove(registerButton);
            contentPanel.add(registerButton, new AbsoluteConstraints(153, 369, -1, -1));
            setSize(getWidth(), 441);
        } else {
            contentPanel.remove(registerButton);
            contentPanel.add(registerButton, new AbsoluteConstraints(153, 234, -1, -1));
            setSize(getWidth(), 306);
        }
    }
    
    
    /**
     * Lays out the three numbered steps with absolute positions: new or existing at the top, type
     * and number in the middle, and the date, period and branch panel at y 234. Two button groups
     * keep at most one type and one of new or existing selected at a time.
     */
    private void initComponents() {
        documentTypeGroup = new ButtonGroup();
        newOrExistingGroup = new ButtonGroup();
        contentPanel = new JPanel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        registerButton = new JButton();
        typeLabel = new JLabel();
        ivaIncludedRadio = new JRadioButton();
        exemptRadio = new JRadioButton();
        ivaElectronicRadio = new JRadioButton();
        exemptElectronicRadio = new JRadioButton();
        extraPanel = new JPanel();
        branchLabel = new JLabel();
        branchField = new JTextField();
        chooseBranchButton = new JButton();
        chooseDocumentButton = new JButton();
        periodField = new JTextField();
        chooseDateButton = new JButton();
        emissionDateField = new JTextField();
        dateLabel = new JLabel();
        periodLabel = new JLabel();
        extraDataLabel = new JLabel();
        newOrExistingLabel = new JLabel();
        newRadio = new JRadioButton();
        existingRadio = new JRadioButton();
        identifyLabel = new JLabel();
        
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Registro de Boleta Nula");
        getContentPane().setLayout(new AbsoluteLayout());
        
        contentPanel.setLayout(new AbsoluteLayout());
        
        numberLabel.setText("N\u00famero Boleta");
        contentPanel.add(numberLabel, new AbsoluteConstraints(45, 198, -1, -1));
        
        numberField.setHorizontalAlignment(JTextField.RIGHT);
        // Pressing Enter in the number field fires an action event that onNumberAction handles.
        numberField.addActionListener(this);
        
        contentPanel.add(numberField, new AbsoluteConstraints(144, 198, 90, -1));
        
        registerButton.setText("Registrar");
        registerButton.addActionListener(this);
        
        // refreshLayout moves this button to the position that matches the new or existing choice.
        contentPanel.add(registerButton, new AbsoluteConstraints(153, 369, -1, -1));
        
        typeLabel.setText("Tipo Documento");
        contentPanel.add(typeLabel, new AbsoluteConstraints(45, 108, -1, -1));
        
        documentTypeGroup.add(ivaIncludedRadio);
        ivaIncludedRadio.setText("Con IVA Inc.");
        ivaIncludedRadio.addItemListener(this);
        
        contentPanel.add(ivaIncludedRadio, new AbsoluteConstraints(72, 135, -1, -1));
        
        documentTypeGroup.add(exemptRadio);
        exemptRadio.setText("Exenta");
        exemptRadio.addItemListener(this);
        
        contentPanel.add(exemptRadio, new AbsoluteConstraints(216, 135, -1, -1));
        
        documentTypeGroup.add(ivaElectronicRadio);
        ivaElectronicRadio.setText("Con IVA Inc.Elect.");
        ivaElectronicRadio.addItemListener(this);
        
        contentPanel.add(ivaElectronicRadio, new AbsoluteConstraints(81, 162, -1, -1));
        
        documentTypeGroup.add(exemptElectronicRadio);
        exemptElectronicRadio.setText("Exenta Elect.");
        exemptElectronicRadio.addItemListener(this);
        
        contentPanel.add(exemptElectronicRadio, new AbsoluteConstraints(225, 162, -1, -1));
        
        extraPanel.setLayout(new AbsoluteLayout());
        
        branchLabel.setText("Sucursal");
        extraPanel.add(branchLabel, new AbsoluteConstraints(36, 90, -1, -1));
        
        // Branch, period and date fields are read-only; they change only through the picker
        // buttons beside them.
        branchField.setEditable(false);
        extraPanel.add(branchField, new AbsoluteConstraints(135, 90, 162, -1));
        
        chooseBranchButton.setText("...");
        chooseBranchButton.addActionListener(this);
        
        extraPanel.add(chooseBranchButton, new AbsoluteConstraints(297, 90, -1, -1));
        
        chooseDocumentButton.setText("...");
        chooseDocumentButton.addActionListener(this);
        
        extraPanel.add(chooseDocumentButton, new AbsoluteConstraints(297, 63, -1, -1));
        
        periodField.setEditable(false);
        extraPanel.add(periodField, new AbsoluteConstraints(135, 63, 162, -1));
        
        chooseDateButton.setText("...");
        chooseDateButton.addActionListener(this);
        
        extraPanel.add(chooseDateButton, new AbsoluteConstraints(225, 36, -1, -1));
        
        emissionDateField.setEditable(false);
        emissionDateField.setHorizontalAlignment(JTextField.RIGHT);
        extraPanel.add(emissionDateField, new AbsoluteConstraints(135, 36, 90, -1));
        
        dateLabel.setText("Fecha Emisi\u00f3n");
        extraPanel.add(dateLabel, new AbsoluteConstraints(36, 36, -1, -1));
        
        periodLabel.setText("Per\u00edodo Contable");
        extraPanel.add(periodLabel, new AbsoluteConstraints(36, 63, -1, -1));
        
        extraDataLabel.setForeground(new Color(0, 0, 255));
        extraDataLabel.setText("3.- INDIQUE M\u00c1S DATOS");
        extraPanel.add(extraDataLabel, new AbsoluteConstraints(9, 0, -1, -1));
        
        contentPanel.add(extraPanel, new AbsoluteConstraints(9, 234, 351, 126));
        
        newOrExistingLabel.setForeground(new Color(0, 0, 255));
        newOrExistingLabel.setText("1.- Es NUEVA o EXISTENTE?");
        contentPanel.add(newOrExistingLabel, new AbsoluteConstraints(18, 18, -1, -1));
        
        newOrExistingGroup.add(newRadio);
        newRadio.setText("Nueva");
        newRadio.addItemListener(this);
        
        contentPanel.add(newRadio, new AbsoluteConstraints(108, 45, -1, -1));
        
        newOrExistingGroup.add(existingRadio);
        // Existing is the starting choice, which keeps the extra panel hidden until New is picked.
        existingRadio.setSelected(true);
        existingRadio.setText("Existente");
        existingRadio.addItemListener(this);
        
        contentPanel.add(existingRadio, new AbsoluteConstraints(180, 45, -1, -1));
        
        identifyLabel.setForeground(new Color(0, 0, 255));
        identifyLabel.setText("2.- IDENTIF\u00cdQUELA:");
        
        contentPanel.add(identifyLabel, new AbsoluteConstraints(18, 81, -1, -1));
        
        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 369, 405));
        
        pack();
    }

    
    /**
     * Dispatches by event source to the handler for the number field or the matching button.
     */
    public void actionPerformed(ActionEvent e) {   
        if (e.getSource() == numberField) {
            onNumberAction(e);
        }
        else if (e.getSource() == registerButton) {
            onRegister(e);
        }
        else if (e.getSource() == chooseDateButton) {
            openDatePicker(e);
        }
        else if (e.getSource() == chooseDocumentButton) {
            openDocumentPicker(e);
        }
        else if (e.getSource() == chooseBranchButton) {
            openBranchPicker(e);
        }
    }
    
    /**
     * Item events fire for both selection and deselection, so each handler checks that its own
     * radio is now selected before acting.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == ivaIncludedRadio) {
            focusIfIvaIncluded(e);
        }
        else if (e.getSource() == exemptRadio) {
            focusIfExempt(e);
        }
        else if (e.getSource() == ivaElectronicRadio) {
            focusIfIvaElectronic(e);
        }
        else if (e.getSource() == exemptElectronicRadio) {
            focusIfExemptElectronic(e);
        }
        else if (e.getSource() == newRadio) {
            onNewSelected(e);
        }
        else if (e.getSource() == existingRadio) {
            onExistingSelected(e);
        }
    }
    
        
    /**
     * A null selection leaves the current period and its field unchanged.
     */
    private void openDocumentPicker(ActionEvent e) {
        AccountingPeriodPicker picker;
        
        picker = new AccountingPeriodPicker(this, true);
        if (picker.getSelected() == null) {
            return;
        }
        
        document = (AccountingPeriod) picker.getSelected();
        periodField.setText("" + document);
    }
    
    private void focusIfExempt(ItemEvent e) {
        // Any type change sends focus back to the number field, the next thing to fill in.
        if (exemptRadio.isSelected()) {
            numberField.requestFocus();
        }
    }
    
    
    private void focusIfIvaIncluded(ItemEvent e) {
        if (ivaIncludedRadio.isSelected()) {
            numberField.requestFocus();
        }
    }
    
    /**
     * For a new receipt, Enter moves on to the date picker, which then passes focus to the
     * register button; for an existing one, it registers right away.
     */
    private void onNumberAction(ActionEvent e) {
        if (newRadio.isSelected()) {
            openDatePicker(null);
        } else {
            registerVoid();
        }
    }
    
    /**
     * Called with null from onNumberAction; the event argument is not used. A null result from the
     * picker keeps the previous date.
     */
    private void openDatePicker(ActionEvent e) {
        VObtFecha picker;
        
        picker = new VObtFecha(this, true, emissionDate);
        if (picker.get() == null) {
            return;
        }
        emissionDate = picker.get();
        
        emissionDateField.setText("" + emissionDate);
        registerButton.requestFocus();
    }
    
    private void onRegister(ActionEvent e) {
        registerVoid();
    }
    
    /**
     * Validates the number, picks the type from the radios, then either voids an existing receipt
     * or registers a new voided one. Every failure or refusal returns early with the number left
     * in the field; only success clears it.
     */
    private void registerVoid() {
        int numero;
        int tipo;
        
        // Valida
        
        if (numberField.getText().length() == 0) {
            UtilI.showWarning(this, "Ingrese el NÚMERO de la boleta.");
            numberField.requestFocus();
            return;
        }
        
        if (! Validador.esInt(numberField.getText(), 1)) {
            UtilI.showWarning(this, "Ingrese el NÚMERO correcto de la boleta.");
            numberField.requestFocus();
            return;
        }
        
        
        // parseInt runs only after the Validador.esInt check above has accepted the text.
        numero = Integer.parseInt(numberField.getText());
        
        // Starts from the VAT type and replaces it only if another type radio is selected, so with
        // no type radio selected the VAT type is used.
        tipo = DocumentTypes.RECEIPT_VAT;
        if (exemptRadio.isSelected())
            tipo = DocumentTypes.RECEIPT_EXEMPT;
        else if (ivaElectronicRadio.isSelected())
            tipo = DocumentTypes.RECEIPT_VAT_ELECTRONIC;
        else if (exemptElectronicRadio.isSelected())
            tipo = DocumentTypes.RECEIPT_EXEMPT_ELECTRONIC;
        
        // Existing receipt: it must be found and not already voided before any permission or
        // payment check.
        if (! newRadio.isSelected()) {
            int tipoRecibo;
            // Verifica que la boleta exista y que no esté anulada
            
            Invoice fact;
            String cliente;
            
            try {
                fact = AppContext.DataAccess.findDocument(AppContext.Session, numero, tipo);
                // A null result means no receipt with that number and type; status 1 is treated as
                // already voided, as the message states.
                if (fact == null) {
                    UtilI.showWarning(this, "NO EXISTE " + DocumentTypes.nameOf(tipo) + " N°" + numero + " registrada.");
                    return;
                } else if (fact.status == 1) {
                    UtilI.showWarning(this, "La " + DocumentTypes.nameOf(tipo) + " N° " + numero + " YA está ANULADA.");
                    return;
                } else {
                    // Verificar derechos
                    if ((! Permiso.ok(130))
                         && (! (Permiso.ok(131) && fact.date.esHoy()))
                    ) {
                        // Reached when the user has neither Permiso.ok(130), nor Permiso.ok(131)
                        // together with fact.date.esHoy() being true. For example, a user holding
                        // only 131 can void only receipts whose date passes esHoy.
                        UtilI.showWarning(this, "No tiene permiso para anular la " + DocumentTypes.nameOf(tipo)
                            + " N° " + numero);
                        return;
                    }
                    
                    
                    // Lee el tipo de recibo
                    tipoRecibo = -1;
                    // tipoRecibo stays -1 unless paidAmount is above zero, so the payment status
                    // is fetched only when something has been paid.
                    if (fact.paidAmount.compareTo(BigDecimal.ZERO) > 0) {
                        try {
                            tipoRecibo = AppContext.CatalogService.getPaymentStatus(AppContext.Session, fact.id);
                        } catch (Exception e) {
                            UtilI.showError(this, e);
                            return;
                        }
                        
                    }
                    
                    
                    // A payment that also covers other documents blocks the void entirely, before
                    // any confirmation is asked.
                    if (tipoRecibo == Payment.MULTIPLE_DOCUMENTS) {
                        UtilI.showWarning(this, "No se puede anular la boleta porque registra un PAGO que también abarca otros documentos.");
                        return;
                    }
                    
                    
                    // getClientName runs inside the outer try, so a failure there is reported
                    // through the outer catch and nothing is voided.
                    cliente = AppContext.DataAccess.getClientName(AppContext.Session, fact.clientId);
                    // Both confirmations list the type, number, date, total and client; the
                    // single-document case also warns that the receipt's payments will be deleted
                    // as well.
                    if (tipoRecibo == Payment.SINGLE_DOCUMENT) {
                        if (! UtilI.confirm(this, "Está seguro de ANULAR esta boleta?\n\n"
                            + "La boleta REGISTRA PAGOS y éstos también se eliminarán!\n\n"
                            + "Confirme también que haya seleccionado la boleta correcta:\n\n"
                            + DocumentTypes.nameOf(tipo) + " N° " + Util.getCifraConPuntos((long)numero) + "\n"
                            + "Fecha  : " + fact.date + "\n"
                            + "Monto  : $ " + Util.getCifraConPuntos(fact.totals.total) + "\n"
                            + "Cliente : " + cliente)) {
                            return;
                        }
                    } else {
                        if (! UtilI.confirm(this, "Está seguro de ANULAR esta boleta?\n\n"
                            + "Confirme también que haya seleccionado la boleta correcta:\n\n"
                            + DocumentTypes.nameOf(tipo) + " N° " + Util.getCifraConPuntos((long)numero) + "\n"
                            + "Fecha  : " + fact.date + "\n"
                            + "Monto  : $ " + Util.getCifraConPuntos(fact.totals.total) + "\n"
                            + "Cliente : " + cliente)) {
                            return;
                        }
                    }
                    
                    // Runs only after the user has confirmed; any exception is shown by the catch
                    // below and skips the success message.
                    AppContext.DataAccess.voidDocument(AppContext.Session, numero, tipo, -1);
                }
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            
        } else {
            // Crea la boleta anulada
            try {
                // New receipt: nothing is looked up first; the number, type, emission date, period
                // id and branch id held in the fields go straight to registerVoidDocument.
                AppContext.CatalogService.registerVoidDocument(AppContext.Session, numero,
                    tipo, emissionDate, document.id, branch.id, -1);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            
        }
        
        // Shown for both paths; the number field is then cleared and refocused for the next
        // receipt.
        UtilI.showMessage(this, "Se ha registrado la " + DocumentTypes.nameOf(tipo)
            + " N°" + numero + " como NULA.");
        
        numberField.setText("");
        numberField.requestFocus();
    }
    
    private void focusIfIvaElectronic(ItemEvent e) {
        if (ivaElectronicRadio.isSelected()) {
            numberField.requestFocus();
        }
    }
    
    private void focusIfExemptElectronic(ItemEvent e) {
        if (exemptElectronicRadio.isSelected()) {
            numberField.requestFocus();
        }
    }
    
    /**
     * A null result from the picker keeps the current branch and its field.
     */
    private void openBranchPicker(ActionEvent e) {
        SeleccionSucursalDialog picker;
        picker = new SeleccionSucursalDialog(this, true);
        if (picker.obtenerSucursal() == null) {
            return;
        }
        
        branch = (Sucursal) picker.obtenerSucursal();
        branchField.setText(branch.nombre);
    }
    
    /**
     * Only the newly selected radio's handler acts, so refreshLayout runs once per switch rather
     * than also for the radio being deselected.
     */
    private void onNewSelected(ItemEvent e) {
        if (newRadio.isSelected()) {
            refreshLayout();
            numberField.requestFocus();
        }
    }
    
    private void onExistingSelected(ItemEvent e) {
        if (existingRadio.isSelected()) {
            refreshLayout();
            numberField.requestFocus();
        }
    }
    
    
    
    private ButtonGroup documentTypeGroup;
    private ButtonGroup newOrExistingGroup;
    private JButton chooseDateButton;
    private JButton chooseDocumentButton;
    private JButton registerButton;
    private JButton chooseBranchButton;
    private JLabel numberLabel;
    private JLabel dateLabel;
    private JLabel typeLabel;
    private JLabel periodLabel;
    private JLabel branchLabel;
    private JLabel newOrExistingLabel;
    private JLabel identifyLabel;
    private JLabel extraDataLabel;
    private JPanel extraPanel;
    private JPanel contentPanel;
    private JRadioButton ivaIncludedRadio;
    private JRadioButton ivaElectronicRadio;
    private JRadioButton exemptRadio;
    private JRadioButton exemptElectronicRadio;
    private JRadioButton existingRadio;
    private JRadioButton newRadio;
    private JTextField emissionDateField;
    private JTextField numberField;
    private JTextField periodField;
    private JTextField branchField;
    
}
