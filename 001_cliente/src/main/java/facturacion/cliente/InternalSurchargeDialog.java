/*
 * Builds an internal surcharge in a modal dialog that shows itself from its constructor: a
 * concept, an optional observation, a net amount, and whether that amount is per unit or total.
 * The creation constructor first opens a concept selector and disposes the dialog unshown if
 * nothing is picked. Pressing Enter in the amount or observation field, or clicking Aceptar, runs
 * validateAndSave. That method fills the working surcharge and copies it to result only when every
 * check passes. Cancelling or closing never touches result, so getResult returns null in those
 * cases.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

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

public class InternalSurchargeDialog extends JDialog implements ActionListener, ItemListener, WindowListener {

    /**
     * Working object filled in steps: the concept search sets conceptId, and validateAndSave sets
     * the observation, amount and amountType.
     */
    private facturacion.ent.DetailSurcharge surcharge = new facturacion.ent.DetailSurcharge();
    /**
     * Stays null until validateAndSave succeeds, and is the value getResult reports.
     */
    private facturacion.ent.DetailSurcharge result = null;
    private int mode = 3;
    private JButton acceptButton;
    private JButton cancelButton;
    private JButton searchButton;
    /**
     * Groups the two radios so that selecting one deselects the other. Neither starts out
     * selected.
     */
    private ButtonGroup unitTypeGroup;
    private JLabel obsLabel;
    private JLabel conceptLabel;
    private JLabel optionalLabel;
    private JLabel netLabel;
    private JLabel dollarLabel;
    private JLabel amountLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel radioPanel;
    private JRadioButton totalRadio;
    private JRadioButton unitRadio;
    private JTextField conceptField;
    private JTextField amountField;
    private JTextField obsField;

    /**
     * Constructor de creación
     */
    public InternalSurchargeDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // Concept selection happens before the dialog appears. An empty concept field afterwards
        // means the user picked nothing.
        onSearchConcept(null);
        if (conceptField.getText().length() == 0) {
            dispose();
            return;
        }

        reutil.UtilI.showWindow(this);
    }

    private void initComponents() {
        unitTypeGroup = new ButtonGroup();
        mainPanel = new JPanel();
        conceptLabel = new JLabel();
        amountField = new JTextField();
        dollarLabel = new JLabel();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        conceptField = new JTextField();
        searchButton = new JButton();
        netLabel = new JLabel();
        amountLabel = new JLabel();
        radioPanel = new JPanel();
        unitRadio = new JRadioButton();
        totalRadio = new JRadioButton();
        obsLabel = new JLabel();
        obsField = new JTextField();
        optionalLabel = new JLabel();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Datos del Recargo interno");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());
        conceptLabel.setText("Concepto");
        mainPanel.add(conceptLabel, new AbsoluteConstraints(27, 27, -1, -1));
        amountField.setHorizontalAlignment(JTextField.RIGHT);
        amountField.addActionListener(this);
        mainPanel.add(amountField, new AbsoluteConstraints(99, 81, 90, -1));
        dollarLabel.setText("$");
        mainPanel.add(dollarLabel, new AbsoluteConstraints(90, 81, -1, -1));
        // FlowLayout(2) is FlowLayout.RIGHT, so the buttons are right-aligned in their panel.
        buttonPanel.setLayout(new FlowLayout(2));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 162, 342, 36));
        conceptField.setEditable(false);
        mainPanel.add(conceptField, new AbsoluteConstraints(99, 27, 171, -1));
        searchButton.setText("...");
        searchButton.addActionListener(this);
        mainPanel.add(searchButton, new AbsoluteConstraints(270, 27, -1, -1));
        netLabel.setText("(neto)");
        mainPanel.add(netLabel, new AbsoluteConstraints(189, 81, -1, -1));
        amountLabel.setText("Monto");
        mainPanel.add(amountLabel, new AbsoluteConstraints(27, 81, -1, -1));
        // FlowLayout(0, 5, 1) is left-aligned, with a 5-pixel horizontal gap and a 1-pixel
        // vertical gap between the radios.
        radioPanel.setLayout(new FlowLayout(0, 5, 1));
        unitTypeGroup.add(unitRadio);
        unitRadio.setText("Unitario");
        unitRadio.addItemListener(this);
        radioPanel.add(unitRadio);
        unitTypeGroup.add(totalRadio);
        totalRadio.setText("Total");
        totalRadio.addItemListener(this);
        radioPanel.add(totalRadio);
        mainPanel.add(radioPanel, new AbsoluteConstraints(90, 102, 207, 36));
        obsLabel.setText("Obs.");
        mainPanel.add(obsLabel, new AbsoluteConstraints(27, 54, -1, -1));
        // Pressing Enter in the observation field also submits, so doing it before typing an
        // amount ends in the amount message.
        obsField.addActionListener(this);
        mainPanel.add(obsField, new AbsoluteConstraints(99, 54, 171, -1));
        optionalLabel.setText("(opcional)");
        mainPanel.add(optionalLabel, new AbsoluteConstraints(270, 54, -1, -1));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 360, 207));
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == amountField) {
            onAmountEntered(evt);
        } else if (evt.getSource() == acceptButton) {
            onAccept(evt);
        } else if (evt.getSource() == cancelButton) {
            onCancel(evt);
        } else if (evt.getSource() == searchButton) {
            onSearchConcept(evt);
        } else if (evt.getSource() == obsField) {
            onObsEntered(evt);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == unitRadio) {
            onUnitSelected(evt);
        } else if (evt.getSource() == totalRadio) {
            onTotalSelected(evt);
        }
    }

    @Override
    public void windowActivated(WindowEvent evt) {
    }

    @Override
    public void windowClosed(WindowEvent evt) {
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) {
            onWindowClosing(evt);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent evt) {
    }

    @Override
    public void windowDeiconified(WindowEvent evt) {
    }

    @Override
    public void windowIconified(WindowEvent evt) {
    }

    @Override
    public void windowOpened(WindowEvent evt) {
    }

    private void onAmountEntered(ActionEvent evt) {
        validateAndSave();
    }

    /**
     * Leaves result null, which getResult reports as no surcharge.
     */
    private void onCancel(ActionEvent evt) {
        this.setVisible(false);
        this.dispose();
    }

    private void onAccept(ActionEvent evt) {
        validateAndSave();
    }

    private void validateAndSave() {
        // Commits pending edits before the fields are read.
        reutil.UtilI.commitEdits(this);
        if (surcharge.conceptId == 0) {
            reutil.UtilI.showMessage(this, "Indique el concepto");
            return;
        }
        // The amount must pass esBD with 6 as its last argument, which matches the six-decimal
        // limit the message states. On rejection, focus goes back to the amount field.
        if (!reutil.Validador.esBD(amountField.getText(), 0L, false, 6)) {
            reutil.UtilI.showMessage(this, "Favor ingrese un monto válido. Máximo 6 decimales");
            amountField.requestFocus();
            return;
        }

        // The observation and amount are written before the unit/total check. If that check fails
        // they stay on the working object, but result remains null and the next accept overwrites
        // them.
        surcharge.observation = obsField.getText();
        surcharge.amount = reutil.UtilI.getDecimal(amountField);
        // Neither radio starts selected, so the user must choose one. amountType 1 means per unit
        // and 0 means total.
        if (unitRadio.isSelected()) {
            surcharge.amountType = 1;
        } else if (totalRadio.isSelected()) {
            surcharge.amountType = 0;
        } else {
            reutil.UtilI.showWarning(this, "Indique si monto es unitario o total");
            return;
        }

        // result points to the working surcharge only from here, after every check has passed.
        this.result = surcharge;
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Returns null after cancel, window close or an abandoned creation. Otherwise it returns the
     * surcharge with its concept, observation, amount and amountType.
     */
    public facturacion.ent.DetailSurcharge getResult() {
        return result;
    }

    private void onWindowClosing(WindowEvent evt) {
        setVisible(false);
        this.dispose();
    }

    private void onSearchConcept(ActionEvent evt) {
        // Opens the selector modally and reads its selection once the constructor returns. A null
        // selection leaves both the concept field and conceptId unchanged.
        facturacion.cliente.ClientSelectDialog2 sDialog
                = new facturacion.cliente.ClientSelectDialog2(this, true);
        if (sDialog.getSelectedObject() == null) {
            return;
        }

        // The selection is cast to SurchargeConcept; its description is displayed and its id is
        // stored.
        facturacion.ent.SurchargeConcept concept = (facturacion.ent.SurchargeConcept) sDialog.getSelectedObject();
        conceptField.setText(concept.description);
        surcharge.conceptId = concept.id;
        // Moves focus to the observation, the next field in the form.
        obsField.requestFocus();
    }

    private void onUnitSelected(ItemEvent evt) {
        // Moves focus to the amount only for the radio that has just been selected.
        if (unitRadio.isSelected()) {
            amountField.requestFocus();
        }
    }

    private void onTotalSelected(ItemEvent evt) {
        if (totalRadio.isSelected()) {
            amountField.requestFocus();
        }
    }

    private void onObsEntered(ActionEvent evt) {
        validateAndSave();
    }

}
