/*
 * Shows and edits two work-order numbering settings: the starting number and a default validity in
 * days. loadValues reads both from AppContext.CatalogService and shows a validity of 0 as an empty
 * field; onSave treats an empty field as 0, so a cleared field round-trips to 0. Modificar,
 * Guardar and Cancelar move editState between viewing and editing, and updateControls applies it
 * to the two fields and three buttons. Validation lives inside onSave rather than in a separate
 * method.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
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
 * Listens to its own three buttons and routes each click by event source.
 */
public class WorkOrderNumberingDialog extends JDialog implements ActionListener {

    // 2 while viewing, 4 while editing
    private int editState = 1;
    private JButton cancelButton;
    private JButton saveButton;
    private JButton modifyButton;
    private JLabel validityLabel;
    private JLabel startNumberLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JTextField validityDaysField;
    private JTextField startNumberField;

    /**
     * Fields must exist before loadValues fills them; the window is shown only after loading.
     */
    public WorkOrderNumberingDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        loadValues();
        UtilI.showWindow(this);
    }

    /**
     * Both reads complete before the fields change, so a failed read shows the error and leaves
     * the form and editState as they were.
     */
    private void loadValues() {
        int startNumberValue, validityDaysValue;
        try {
            startNumberValue = AppContext.CatalogService.getNumberingStart(AppContext.Session);
            validityDaysValue = AppContext.CatalogService.getDefaultValidityDays(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        startNumberField.setText("" + startNumberValue);
        // Clearing first means a stored 0 leaves the field empty instead of keeping text from an
        // earlier load; e.g. 30 shows "30", while 0 shows "".
        validityDaysField.setText("");
        if (validityDaysValue != 0) {
            validityDaysField.setText("" + validityDaysValue);
        }
        editState = 2;
        updateControls();
    }

    /**
     * Both text fields, Guardar and Cancelar are active only in editing state 4; Modificar only in
     * viewing state 2.
     */
    private void updateControls() {
        startNumberField.setEditable(editState == 4);
        validityDaysField.setEditable(editState == 4);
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
        validityLabel = new JLabel();
        validityDaysField = new JTextField();

        // Closing disposes the dialog and drops unsaved edits without asking.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones sobre Órdenes de Trabajo");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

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

        // The button row fills the bottom of mainPanel at y 117 across its 306-pixel width.
        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 117, 306, 36));

        startNumberLabel.setText("Inicio de Numeración");
        mainPanel.add(startNumberLabel, new AbsoluteConstraints(45, 45, -1, -1));

        startNumberField.setHorizontalAlignment(SwingConstants.RIGHT);
        mainPanel.add(startNumberField, new AbsoluteConstraints(180, 45, 54, -1));

        validityLabel.setText("Validez por defecto");
        mainPanel.add(validityLabel, new AbsoluteConstraints(45, 72, -1, -1));

        validityDaysField.setHorizontalAlignment(SwingConstants.RIGHT);
        mainPanel.add(validityDaysField, new AbsoluteConstraints(180, 72, 54, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 306, 153));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Compares the source by identity with each button; any other source does nothing.
        if (ev.getSource() == modifyButton) onModify(ev);
        else if (ev.getSource() == saveButton) onSave(ev);
        else if (ev.getSource() == cancelButton) onCancel(ev);
    }

    /**
     * Discards edits by rereading; if reading fails, the error is shown and editing continues with
     * the typed values.
     */
    private void onCancel(ActionEvent ev) {
        loadValues();
    }

    /**
     * The start number is checked first and stops the save with its own message; the validity is
     * checked only when non-empty. On a service error the dialog stays in editing mode.
     */
    private void onSave(ActionEvent ev) {
        UtilI.commitEdits(this);
        if (!Validador.esInt(startNumberField.getText(), 1)) {
            UtilI.showMessage(this, "Ingrese un inicio de numeración de folio correcto.");
            return;
        }
        int validityDaysValue = 0;
        // An empty field means 0, the same value loadValues shows as empty; non-empty text must
        // pass Validador.esInt with argument 1, so "abc" stops the save with a message.
        if (validityDaysField.getText().length() != 0) {
            if (!Validador.esInt(validityDaysField.getText(), 1)) {
                UtilI.showMessage(this, "Ingrese un número de días correcto.");
                return;
            }
            validityDaysValue = Integer.parseInt(validityDaysField.getText());
        }
        // Parsed only after both checks, so the text has already passed Validador.esInt.
        int startNumberValue = Integer.parseInt(startNumberField.getText());
        try {
            // Arguments are the start number, then the validity days, which is 0 when the field
            // was left empty.
            AppContext.CatalogService.saveNumberingOptions(AppContext.Session, startNumberValue, validityDaysValue);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        editState = 2;
        updateControls();
    }

    private void onModify(ActionEvent ev) {
        editState = 4;
        updateControls();
    }
}
