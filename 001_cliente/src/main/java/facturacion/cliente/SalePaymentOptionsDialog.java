/*
 * Shows and edits the sale-payment settings: the folio truncation starting number, whether to
 * offer voucher printing, and four flags making the cheque number, vale vista number, cheque
 * account and cheque plaza required. The constructor builds the widgets, then loadValues fetches
 * all six values from AppContext.CatalogService and puts the form in viewing mode. Modificar
 * enables editing, Guardar validates the number and sends all six values in one call, and Cancelar
 * reloads from the service. editState is shared by these handlers and turned into widget states
 * only by updateControls.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Validador;
import reutil.UtilI;

/**
 * Acts as the listener of its own three buttons and tells them apart by event source.
 */
public class SalePaymentOptionsDialog extends JDialog implements ActionListener {

    // 2 while viewing, 4 while editing
    private int editState = 1;
    private JButton cancelButton;
    private JButton saveButton;
    private JButton modifyButton;
    private JCheckBox accountRequiredCheck;
    private JCheckBox printVoucherCheck;
    private JCheckBox chequeRequiredCheck;
    private JCheckBox valeVistaRequiredCheck;
    private JCheckBox plazaRequiredCheck;
    private JLabel startNumberLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel truncationPanel;
    private JTextField startNumberField;

    /**
     * Widgets must exist before loadValues fills them, and the window is shown only after loading.
     */
    public SalePaymentOptionsDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        loadValues();
        UtilI.showWindow(this);
    }

    /**
     * All six reads complete before any widget changes, so one failing read shows the error and
     * leaves the form and editState untouched.
     */
    private void loadValues() {
        int truncationNumberValue,
                printVoucherValue,
                chequeRequiredValue,
                valeVistaRequiredValue,
                accountRequiredValue,
                plazaRequiredValue;
        try {
            truncationNumberValue = AppContext.CatalogService.getSalePaymentNumberingStart(AppContext.Session);
            printVoucherValue = AppContext.CatalogService.getSalePaymentPrintOption(AppContext.Session);
            chequeRequiredValue
                    = AppContext.CatalogService.getIntOption(AppContext.Session, "nChequeObligV");
            valeVistaRequiredValue
                    = AppContext.CatalogService.getIntOption(AppContext.Session, "nValeVistaObligV");
            accountRequiredValue
                    = AppContext.CatalogService.getIntOption(AppContext.Session, "cuentaChequeObligV");
            plazaRequiredValue
                    = AppContext.CatalogService.getIntOption(AppContext.Session, "plazaChequeOblig");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Empty-string concatenation turns the int into its decimal text, e.g. 200 becomes "200".
        startNumberField.setText("" + truncationNumberValue);
        // Each box is checked only for a stored value of exactly 1; a stored 2, for example, shows
        // unchecked and would be saved back as 0.
        printVoucherCheck.setSelected(printVoucherValue == 1);
        chequeRequiredCheck.setSelected(chequeRequiredValue == 1);
        valeVistaRequiredCheck.setSelected(valeVistaRequiredValue == 1);
        accountRequiredCheck.setSelected(accountRequiredValue == 1);
        plazaRequiredCheck.setSelected(plazaRequiredValue == 1);
        // The form now matches the stored values, so viewing mode is entered; Cancelar relies on
        // this to leave editing.
        editState = 2;
        updateControls();
    }

    /**
     * Every input plus Guardar and Cancelar is active only in editing state 4, and Modificar only
     * in viewing state 2.
     */
    private void updateControls() {
        startNumberField.setEditable(editState == 4);
        printVoucherCheck.setEnabled(editState == 4);
        chequeRequiredCheck.setEnabled(editState == 4);
        valeVistaRequiredCheck.setEnabled(editState == 4);
        accountRequiredCheck.setEnabled(editState == 4);
        plazaRequiredCheck.setEnabled(editState == 4);
        modifyButton.setEnabled(editState == 2);
        saveButton.setEnabled(editState == 4);
        cancelButton.setEnabled(editState == 4);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        buttonPanel = new JPanel();
        modifyButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        truncationPanel = new JPanel();
        startNumberLabel = new JLabel();
        startNumberField = new JTextField();
        printVoucherCheck = new JCheckBox();
        chequeRequiredCheck = new JCheckBox();
        valeVistaRequiredCheck = new JCheckBox();
        accountRequiredCheck = new JCheckBox();
        plazaRequiredCheck = new JCheckBox();

        // Closing disposes the dialog and silently drops unsaved edits.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones sobre Pagos de Venta");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        // Alignment 1 is FlowLayout.CENTER, with a 12-pixel gap between buttons and 5 pixels
        // vertically.
        buttonPanel.setLayout(new FlowLayout(1, 12, 5));

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        // The button row fills the bottom of mainPanel at y 261 across its 333-pixel width.
        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 261, 333, 36));

        // Uses the default titled border with only the title text.
        truncationPanel.setBorder(BorderFactory.createTitledBorder("Truncado de Folio"));
        truncationPanel.setLayout(new AbsoluteLayout());

        startNumberLabel.setText("Inicio de Numeración");
        truncationPanel.add(startNumberLabel, new AbsoluteConstraints(36, 27, -1, -1));

        startNumberField.setHorizontalAlignment(SwingConstants.RIGHT);
        truncationPanel.add(startNumberField, new AbsoluteConstraints(171, 27, 54, -1));

        mainPanel.add(truncationPanel, new AbsoluteConstraints(27, 18, 270, 63));

        // The five checkboxes stack 27 pixels apart, from y 108 down to y 216, above the button
        // row.
        printVoucherCheck.setText("Dar opción de imprimir comprobante");
        mainPanel.add(printVoucherCheck, new AbsoluteConstraints(27, 108, -1, -1));

        chequeRequiredCheck.setText("Indicar N°Cheque es obligatorio");
        mainPanel.add(chequeRequiredCheck, new AbsoluteConstraints(27, 135, -1, -1));

        valeVistaRequiredCheck.setText("Indicar N°Vale Vista es obligatorio");
        mainPanel.add(valeVistaRequiredCheck, new AbsoluteConstraints(27, 162, -1, -1));

        accountRequiredCheck.setText("Indicar N°Cuenta de Cheque es obligatorio");
        mainPanel.add(accountRequiredCheck, new AbsoluteConstraints(27, 189, -1, -1));

        plazaRequiredCheck.setText("Indicar Plaza de Cheque es obligatorio");
        mainPanel.add(plazaRequiredCheck, new AbsoluteConstraints(27, 216, -1, -1));

        // mainPanel is fixed at 333 by 306 pixels, and pack sizes the dialog around it.
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 333, 306));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Identity comparison with each button; events from other sources fall through and do
        // nothing.
        if (ev.getSource() == modifyButton) onModify(ev);
        else if (ev.getSource() == saveButton) onSave(ev);
        else if (ev.getSource() == cancelButton) onCancel(ev);
    }

    /**
     * Discards edits by rereading; if that fails, the error is shown and editing continues with
     * the typed values.
     */
    private void onCancel(ActionEvent ev) {
        loadValues();
    }

    /**
     * validateForm must pass before getStartNumberValue parses the text. A failing save shows the
     * error and keeps editing mode so the user can retry or cancel.
     */
    private void onSave(ActionEvent ev) {
        if (!validateForm()) return;
        int truncationNumberValue = getStartNumberValue();
        int printVoucherValue = getPrintVoucherValue();
        int chequeRequiredValue = getChequeRequiredValue();
        int valeVistaRequiredValue = getValeVistaRequiredValue();
        int accountRequiredValue = getAccountRequiredValue();
        int plazaRequiredValue = getPlazaRequiredValue();
        try {
            // Arguments follow the order read above: start number, print, cheque, vale vista,
            // account, plaza; each is 1 or 0 apart from the start number.
            AppContext.CatalogService.saveSalePaymentOptions(AppContext.Session,
                    truncationNumberValue, printVoucherValue, chequeRequiredValue,
                    valeVistaRequiredValue, accountRequiredValue,
                    plazaRequiredValue);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Back to viewing without rereading; the fields already show what was saved.
        editState = 2;
        updateControls();
    }

    private void onModify(ActionEvent ev) {
        editState = 4;
        updateControls();
    }

    /**
     * The start number is the only free-text input; it must pass Validador.esInt with argument 1,
     * otherwise a message is shown and the save stops.
     */
    private boolean validateForm() {
        if (!Validador.esInt(startNumberField.getText(), 1)) {
            UtilI.showMessage(this, "Ingrese un inicio de numeración de folio correcto.");
            return false;
        }
        return true;
    }

    /**
     * Assumes validateForm passed; text like "abc" would make Integer.parseInt throw
     * NumberFormatException.
     */
    private int getStartNumberValue() {
        return Integer.parseInt(startNumberField.getText());
    }

    private int getPrintVoucherValue() {
        return printVoucherCheck.isSelected() ? 1 : 0;
    }

    private int getChequeRequiredValue() {
        return chequeRequiredCheck.isSelected() ? 1 : 0;
    }

    private int getValeVistaRequiredValue() {
        return valeVistaRequiredCheck.isSelected() ? 1 : 0;
    }

    private int getAccountRequiredValue() {
        return accountRequiredCheck.isSelected() ? 1 : 0;
    }

    private int getPlazaRequiredValue() {
        return plazaRequiredCheck.isSelected() ? 1 : 0;
    }
}
