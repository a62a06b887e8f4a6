/*
 * Shows and edits the purchase-payment settings: the folio truncation starting number, the default
 * origin for cash payments, whether to offer voucher printing, and whether a cheque or vale vista
 * number is required. The constructor builds the widgets, then loadValues reads every setting
 * through AppContext.CatalogService and puts the dialog in viewing mode. Modificar switches to
 * editing, Guardar validates and writes all five values in one service call, and Cancelar discards
 * edits by reloading from the service. updateControls is the only place editState becomes enabled
 * or editable widgets, so every change of editState is followed by a call to it.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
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
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Validador;
import reutil.UtilI;

/**
 * Registers itself as the listener of its three buttons and routes each click by comparing the
 * event source, so it needs no separate listener classes.
 */
public class PurchasePaymentOptionsDialog extends JDialog implements ActionListener {

    // 2 while viewing, 4 while editing
    private int editState = 1;
    private JButton cancelButton;
    private ButtonGroup originGroup;
    private JButton saveButton;
    private JButton modifyButton;
    private JCheckBox printVoucherCheck;
    private JCheckBox chequeRequiredCheck;
    private JCheckBox valeVistaRequiredCheck;
    private JLabel cashPaymentLabel;
    private JLabel defaultOriginLabel;
    private JLabel startNumberLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel truncationPanel;
    private JRadioButton cajaRadio;
    private JRadioButton cajaChicaRadio;
    private JRadioButton noneRadio;
    private JTextField startNumberField;

    /**
     * initComponents must run before loadValues because loadValues writes into the widgets it
     * creates; the window is shown only after the stored values are in place.
     */
    public PurchasePaymentOptionsDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        loadValues();
        UtilI.showWindow(this);
    }

    /**
     * All five reads finish before any widget is touched, so a failure in any one shows the error
     * and leaves the form and editState as they were, rather than half-updated.
     */
    private void loadValues() {
        int truncationNumberValue;
        int printVoucherOptionValue;
        int defaultOriginOptionValue;
        int chequeRequiredOptionValue;
        int valeVistaRequiredOptionValue;
        try {
            truncationNumberValue = AppContext.CatalogService.getPurchasePaymentNumberingStart(AppContext.Session);
            printVoucherOptionValue = AppContext.CatalogService.getPurchasePaymentPrintOption(AppContext.Session);
            defaultOriginOptionValue = AppContext.CatalogService.getDefaultCashOrigin(AppContext.Session);
            chequeRequiredOptionValue
                    = AppContext.CatalogService.getIntOption(AppContext.Session, "nChequeObligC");
            valeVistaRequiredOptionValue
                    = AppContext.CatalogService.getIntOption(AppContext.Session, "nValeVistaObligC");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Concatenating with an empty string gives the decimal text of the int, e.g. 1500 becomes
        // "1500".
        startNumberField.setText("" + truncationNumberValue);
        // Stored origin 1 selects caja, 2 selects caja chica, and any other value, such as 0 or
        // -1, selects ninguna; getDefaultOriginOptionValue maps these back to 1, 2 and -1.
        if (defaultOriginOptionValue == 1) {
            cajaRadio.setSelected(true);
        } else if (defaultOriginOptionValue == 2) {
            cajaChicaRadio.setSelected(true);
        } else {
            noneRadio.setSelected(true);
        }
        // A stored flag counts as on only when it is exactly 1; any other value, such as 2, shows
        // the box unchecked and is saved back as 0.
        printVoucherCheck.setSelected(printVoucherOptionValue == 1);
        chequeRequiredCheck.setSelected(chequeRequiredOptionValue == 1);
        valeVistaRequiredCheck.setSelected(valeVistaRequiredOptionValue == 1);
        // Reaching here means the form matches the stored values again, so the dialog returns to
        // viewing mode; this is also how Cancelar ends editing.
        editState = 2;
        updateControls();
    }

    /**
     * Inputs, Guardar and Cancelar are usable only in editing state 4, and Modificar only in
     * viewing state 2, so saving or cancelling cannot start while viewing.
     */
    private void updateControls() {
        startNumberField.setEditable(editState == 4);
        cajaRadio.setEnabled(editState == 4);
        cajaChicaRadio.setEnabled(editState == 4);
        noneRadio.setEnabled(editState == 4);
        printVoucherCheck.setEnabled(editState == 4);
        chequeRequiredCheck.setEnabled(editState == 4);
        valeVistaRequiredCheck.setEnabled(editState == 4);
        modifyButton.setEnabled(editState == 2);
        saveButton.setEnabled(editState == 4);
        cancelButton.setEnabled(editState == 4);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        originGroup = new ButtonGroup();
        mainPanel = new JPanel();
        buttonPanel = new JPanel();
        modifyButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        truncationPanel = new JPanel();
        startNumberLabel = new JLabel();
        startNumberField = new JTextField();
        printVoucherCheck = new JCheckBox();
        cashPaymentLabel = new JLabel();
        defaultOriginLabel = new JLabel();
        cajaRadio = new JRadioButton();
        cajaChicaRadio = new JRadioButton();
        noneRadio = new JRadioButton();
        chequeRequiredCheck = new JCheckBox();
        valeVistaRequiredCheck = new JCheckBox();

        // Closing the window disposes the dialog and drops any unsaved edits without a prompt.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones sobre Pagos de Compra");
        // AbsoluteLayout places each child at the x, y, width and height of its
        // AbsoluteConstraints; a width or height of -1 uses the component's preferred size.
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        // Alignment 1 is FlowLayout.CENTER, with 12 pixels between buttons and 5 above and below
        // them.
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

        // The button row sits at the bottom of mainPanel, at y 306, across its full 315-pixel
        // width.
        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 306, 315, 36));

        // The panel title is drawn in plain 11-point Tahoma, in blue.
        truncationPanel.setBorder(BorderFactory.createTitledBorder(null,
                "Truncado de Folio", TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        truncationPanel.setLayout(new AbsoluteLayout());

        startNumberLabel.setText("Inicio de Numeración");
        truncationPanel.add(startNumberLabel, new AbsoluteConstraints(27, 27, -1, -1));

        startNumberField.setHorizontalAlignment(SwingConstants.RIGHT);
        truncationPanel.add(startNumberField, new AbsoluteConstraints(162, 27, 54, -1));

        mainPanel.add(truncationPanel, new AbsoluteConstraints(18, 27, 261, 63));

        printVoucherCheck.setText("Dar opción de imprimir comprobante");
        mainPanel.add(printVoucherCheck, new AbsoluteConstraints(18, 198, -1, -1));

        cashPaymentLabel.setText("Para pago hecho en EFECTIVO,");
        mainPanel.add(cashPaymentLabel, new AbsoluteConstraints(36, 108, -1, -1));

        defaultOriginLabel.setText(" seleccionar por defecto como ORIGEN:");
        mainPanel.add(defaultOriginLabel, new AbsoluteConstraints(36, 126, -1, -1));

        // Adding the three radios to originGroup makes them mutually exclusive, so
        // getDefaultOriginOptionValue sees at most one selected.
        originGroup.add(cajaRadio);
        cajaRadio.setText("caja");
        mainPanel.add(cajaRadio, new AbsoluteConstraints(54, 153, -1, -1));

        originGroup.add(cajaChicaRadio);
        cajaChicaRadio.setText("caja chica");
        mainPanel.add(cajaChicaRadio, new AbsoluteConstraints(117, 153, -1, -1));

        originGroup.add(noneRadio);
        noneRadio.setText("ninguna");
        mainPanel.add(noneRadio, new AbsoluteConstraints(207, 153, -1, -1));

        chequeRequiredCheck.setText("Indicar N°Cheque es obligatorio");
        mainPanel.add(chequeRequiredCheck, new AbsoluteConstraints(18, 225, -1, -1));

        valeVistaRequiredCheck.setText("Indicar N°Vale Vista es obligatorio");
        mainPanel.add(valeVistaRequiredCheck, new AbsoluteConstraints(18, 252, -1, -1));

        // mainPanel is fixed at 315 by 351 pixels, and pack sizes the dialog to fit it.
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 315, 351));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Sources are compared by identity against the three buttons; an event from any other
        // source is ignored.
        if (ev.getSource() == modifyButton) onModify(ev);
        else if (ev.getSource() == saveButton) onSave(ev);
        else if (ev.getSource() == cancelButton) onCancel(ev);
    }

    /**
     * Rereads the stored values to throw away edits; if the read fails, the error is shown and the
     * dialog stays in editing mode with the user's values still in the fields.
     */
    private void onCancel(ActionEvent ev) {
        loadValues();
    }

    /**
     * Validation runs before any value is read, because getStartNumberValue parses the field text
     * and depends on it having passed. On a service error the dialog stays in editing mode, so the
     * user can retry or cancel.
     */
    private void onSave(ActionEvent ev) {
        if (!validateForm()) return;
        int truncationNumberValue = getStartNumberValue();
        int printVoucherOptionValue = getPrintVoucherOptionValue();
        int defaultOriginOptionValue = getDefaultOriginOptionValue();
        int chequeRequiredOptionValue = getChequeRequiredOptionValue();
        int valeVistaRequiredOptionValue = getValeVistaRequiredOptionValue();
        try {
            // Arguments go as start number, origin, print flag, cheque flag, vale vista flag; this
            // differs from the order the locals were read in, so keep the positions when changing
            // the call.
            AppContext.CatalogService.savePurchasePaymentOptions(AppContext.Session,
                    truncationNumberValue, defaultOriginOptionValue,
                    printVoucherOptionValue, chequeRequiredOptionValue,
                    valeVistaRequiredOptionValue);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Returns to viewing without rereading; the fields keep showing exactly the values just
        // sent.
        editState = 2;
        updateControls();
    }

    private void onModify(ActionEvent ev) {
        editState = 4;
        updateControls();
    }

    /**
     * Only the start number needs checking, with Validador.esInt and argument 1; checkboxes and
     * radios cannot hold an invalid value. Returning false after the message stops onSave before
     * anything is parsed.
     */
    private boolean validateForm() {
        if (!Validador.esInt(startNumberField.getText(), 1)) {
            UtilI.showMessage(this, "Ingrese un inicio de numeración de folio correcto.");
            return false;
        }
        return true;
    }

    /**
     * Relies on validateForm having passed; on unchecked text such as "12a" Integer.parseInt would
     * throw NumberFormatException.
     */
    private int getStartNumberValue() {
        return Integer.parseInt(startNumberField.getText());
    }

    private int getPrintVoucherOptionValue() {
        int printVoucherOptionValue = 0;
        if (printVoucherCheck.isSelected()) printVoucherOptionValue = 1;
        return printVoucherOptionValue;
    }

    /**
     * Gives -1 when ninguna is selected or nothing is, 1 for caja and 2 for caja chica; e.g. a
     * stored 0 loads as ninguna and is saved back as -1.
     */
    private int getDefaultOriginOptionValue() {
        int defaultOriginOptionValue = -1;
        if (cajaRadio.isSelected()) {
            defaultOriginOptionValue = 1;
        } else if (cajaChicaRadio.isSelected()) {
            defaultOriginOptionValue = 2;
        }
        return defaultOriginOptionValue;
    }

    private int getChequeRequiredOptionValue() {
        return chequeRequiredCheck.isSelected() ? 1 : 0;
    }

    private int getValeVistaRequiredOptionValue() {
        return valeVistaRequiredCheck.isSelected() ? 1 : 0;
    }
}
