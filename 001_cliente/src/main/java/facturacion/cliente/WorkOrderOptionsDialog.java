/*
 * Shows and edits work-order options: the folio truncation starting number, whether to offer
 * printing without values, and whether a work order may be saved without details. loadValues reads
 * the number and both flags from AppContext.CatalogService and enters viewing mode; Modificar
 * enables editing, Guardar validates the number and writes all three values in one call, and
 * Cancelar rereads them. updateControls is the only place editState becomes enabled and editable
 * widgets, so each handler calls it after changing the state.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
public class WorkOrderOptionsDialog extends JDialog implements ActionListener {

    // 2 while viewing, 4 while editing
    private int editState = 1;
    private JButton cancelButton;
    private JButton saveButton;
    private JButton modifyButton;
    private JCheckBox printWithoutValuesCheck;
    private JCheckBox allowSaveWithoutDetailsCheck;
    private JLabel startNumberLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JTextField startNumberField;

    /**
     * The second argument is passed to JDialog as its modal flag. Widgets are built before
     * loadValues fills them, and the window is shown only after loading.
     */
    public WorkOrderOptionsDialog(JFrame parent, boolean model) {
        super(parent, model);
        initComponents();
        loadValues();
        UtilI.showWindow(this);
    }

    /**
     * All three reads finish before any widget changes, so one failing read shows the error and
     * leaves the form and editState untouched.
     */
    private void loadValues() {
        int truncationNumberValue,
                printWithoutValuesOptionValue,
                allowSaveWithoutDetailsOptionValue;
        try {
            truncationNumberValue
                    = AppContext.CatalogService.getWorkOrderNumberingStart(AppContext.Session);
            printWithoutValuesOptionValue
                    = AppContext.CatalogService.getIntOption(AppContext.Session, "poderImpOTSinValores");
            allowSaveWithoutDetailsOptionValue
                    = AppContext.CatalogService.getIntOption(AppContext.Session, "permitirOTSinDet");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Empty-string concatenation gives the decimal text of the int, e.g. 1 becomes "1".
        startNumberField.setText("" + truncationNumberValue);
        // Each checkbox shows checked only for a stored value of exactly 1; any other value, such
        // as 2, shows unchecked and is saved back as 0.
        printWithoutValuesCheck.setSelected(printWithoutValuesOptionValue == 1);
        allowSaveWithoutDetailsCheck.setSelected(
                allowSaveWithoutDetailsOptionValue == 1);
        // The form matches the stored values again, so viewing mode is entered; this is also how
        // Cancelar leaves editing.
        editState = 2;
        updateControls();
    }

    /**
     * The start number field, both checkboxes, Guardar and Cancelar work only in editing state 4;
     * Modificar only in viewing state 2.
     */
    private void updateControls() {
        startNumberField.setEditable(editState == 4);
        printWithoutValuesCheck.setEnabled(editState == 4);
        allowSaveWithoutDetailsCheck.setEnabled(editState == 4);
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
        startNumberLabel = new JLabel();
        startNumberField = new JTextField();
        printWithoutValuesCheck = new JCheckBox();
        allowSaveWithoutDetailsCheck = new JCheckBox();

        // Closing disposes the dialog and silently discards unsaved edits.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones sobre Órdenes de Trabajo");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        // Alignment 1 is FlowLayout.CENTER, with 12 pixels between buttons and 5 above and below.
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

        // The button row sits at y 153 across the full 306-pixel width of mainPanel.
        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 153, 306, 36));

        startNumberLabel.setText("Inicio de Numeración");
        mainPanel.add(startNumberLabel, new AbsoluteConstraints(36, 36, -1, -1));

        startNumberField.setHorizontalAlignment(SwingConstants.RIGHT);
        mainPanel.add(startNumberField, new AbsoluteConstraints(171, 36, 54, -1));

        // The two checkboxes sit 27 pixels apart below the start number row, at y 72 and y 99.
        printWithoutValuesCheck.setText("dar opción de imprimir sin valores");
        mainPanel.add(printWithoutValuesCheck, new AbsoluteConstraints(36, 72, -1, -1));

        allowSaveWithoutDetailsCheck.setText("permitir guardar OT sin detalles");
        mainPanel.add(allowSaveWithoutDetailsCheck, new AbsoluteConstraints(36, 99, -1, -1));

        // mainPanel is fixed at 306 by 198 pixels, and pack sizes the dialog to it.
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 306, 198));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Identity comparison with each button; events from any other source are ignored.
        if (ev.getSource() == modifyButton) onModify(ev);
        else if (ev.getSource() == saveButton) onSave(ev);
        else if (ev.getSource() == cancelButton) onCancel(ev);
    }

    /**
     * Discards edits by rereading; on failure the error is shown and the dialog stays in editing
     * mode with the typed values.
     */
    private void onCancel(ActionEvent ev) {
        loadValues();
    }

    /**
     * validateForm must pass before getStartNumberValue parses the text. A failing service call
     * shows the error and keeps editing mode for a retry or cancel.
     */
    private void onSave(ActionEvent ev) {
        if (!validateForm()) return;
        int startNumberValue = getStartNumberValue();
        int printWithoutValuesOptionValue = getPrintWithoutValuesOptionValue();
        int allowSaveWithoutDetailsOptionValue
                = getAllowSaveWithoutDetailsOptionValue();
        try {
            // Arguments are the start number, then the print-without-values flag, then the
            // save-without-details flag, each flag 1 or 0.
            AppContext.CatalogService.saveWorkOrderOptions(AppContext.Session,
                    startNumberValue, printWithoutValuesOptionValue,
                    allowSaveWithoutDetailsOptionValue);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Back to viewing without rereading; the widgets already show what was saved.
        editState = 2;
        updateControls();
    }

    private void onModify(ActionEvent ev) {
        editState = 4;
        updateControls();
    }

    /**
     * Only the start number can be invalid; it must pass Validador.esInt with argument 1,
     * otherwise a message is shown and false stops onSave.
     */
    private boolean validateForm() {
        if (!Validador.esInt(startNumberField.getText(), 1)) {
            UtilI.showMessage(this, "Ingrese un inicio de numeración de folio correcto.");
            return false;
        }
        return true;
    }

    /**
     * Relies on validateForm having passed; unchecked text such as "x1" would make
     * Integer.parseInt throw NumberFormatException.
     */
    private int getStartNumberValue() {
        return Integer.parseInt(startNumberField.getText());
    }

    /**
     * Gives 1 when checked and 0 otherwise, the same encoding loadValues reads back as checked
     * only for exactly 1.
     */
    private int getPrintWithoutValuesOptionValue() {
        if (printWithoutValuesCheck.isSelected()) return 1;
        return 0;
    }

    private int getAllowSaveWithoutDetailsOptionValue() {
        if (allowSaveWithoutDetailsCheck.isSelected()) return 1;
        return 0;
    }
}
