/*
 * Edits a fixed specific tax on a copy of a Discount: the user types a whole peso amount and uses
 * two radio buttons to choose whether it gives fiscal credit. The constructor copies the entity,
 * shows its code and name, preloads the amount and the radio choice, and then displays the window.
 * Accept, or Enter in the amount field, runs confirm. confirm validates the text and writes the
 * amount, a fixed manual flag, a zero rate and the credit choice into the copy before publishing
 * it through getResult. Cancel or closing the window leaves the result null.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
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
import facturacion.ent.Discount;
import reutil.Validador;
import reutil.UtilI;

public class SpecificTaxDialog extends JDialog
        implements ActionListener, ItemListener, WindowListener {
    private Discount tax; // link al original
    /**
     * All changes land here; the copy becomes result only when confirm passes.
     */
    private Discount taxCopy;
    private Discount result = null;
    /**
     * Guards the radio handlers while the constructor preselects a choice, since setSelected
     * raises item events.
     */
    private boolean initializing = true;

   
    public SpecificTaxDialog(JDialog parent, boolean modal, String name, Discount tax) {
        super(parent, modal);
        initComponents();
        this.tax = tax;
        this.taxCopy = tax.copy();

        nameValue.setText("(" + tax.code + ") " + name);
        // Only positive amounts are preloaded, as whole pesos: longValue drops any fraction, so
        // 1250.75 is shown as 1250.
        if (tax != null && tax.amount.compareTo(BigDecimal.ZERO) > 0) {
            amountField.setText("" + tax.amount.longValue());
        }
        // A fiscalCredit of 1 selects Yes; any other value selects No.
        if (tax.fiscalCredit == 1) {
            yesRadio.setSelected(true);
        } else {
            noRadio.setSelected(true);
        }

        this.initializing = false;
        updateButtons();

        UtilI.showWindow(this);
    }

    private void updateButtons() {
    }

    /**
     * Builds the widgets on AbsoluteLayout. The two radios share buttonGroup, so choosing one
     * deselects the other, and No starts selected. The amount field is editable and has an action
     * listener, so pressing Enter there submits.
     */
    private void initComponents() {
        buttonGroup = new ButtonGroup();
        mainPanel = new JPanel();
        amountField = new JTextField();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        nameLabel = new JLabel();
        dollarLabel = new JLabel();
        nameValue = new JLabel();
        creditInstructionLabel = new JLabel();
        yesRadio = new JRadioButton();
        noRadio = new JRadioButton();
        amountInstructionLabel = new JLabel();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Valor de Impuesto Específico");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());
        amountField.setHorizontalAlignment(4); // SwingConstants.RIGHT
        amountField.addActionListener(this);
        mainPanel.add(amountField, new AbsoluteConstraints(144, 108, 81, -1));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 243, 405, 36));
        nameLabel.setText("Impuesto:");
        mainPanel.add(nameLabel, new AbsoluteConstraints(27, 18, -1, -1));
        dollarLabel.setText("$");
        mainPanel.add(dollarLabel, new AbsoluteConstraints(135, 108, -1, -1));
        nameValue.setFont(new java.awt.Font("Tahoma", 1, 11));
        nameValue.setText("nombre...");
        mainPanel.add(nameValue, new AbsoluteConstraints(108, 18, -1, -1));
        creditInstructionLabel.setForeground(new java.awt.Color(0, 0, 255));
        creditInstructionLabel.setText("2.- INDIQUE SI DA CRÉDITO FISCAL:");
        mainPanel.add(creditInstructionLabel, new AbsoluteConstraints(27, 153, -1, -1));
        buttonGroup.add(yesRadio);
        yesRadio.setText("Sí");
        yesRadio.addItemListener(this);
        mainPanel.add(yesRadio, new AbsoluteConstraints(144, 180, -1, -1));
        buttonGroup.add(noRadio);
        noRadio.setSelected(true);
        noRadio.setText("No");
        noRadio.addItemListener(this);
        mainPanel.add(noRadio, new AbsoluteConstraints(189, 180, -1, -1));
        amountInstructionLabel.setForeground(new java.awt.Color(0, 0, 255));
        amountInstructionLabel.setText("1.- INDIQUE MONTO DE IMPUESTO:");
        mainPanel.add(amountInstructionLabel, new AbsoluteConstraints(27, 72, -1, -1));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 405, 288));
        pack();
    }

    // Code for dispatching events from components to event handlers.
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        // Dispatches by event source; Enter in the amount field arrives here as an action event
        // and confirms just like Accept.
        if (evt.getSource() == acceptButton) {
            onAccept(evt);
        } else if (evt.getSource() == cancelButton) {
            onCancel(evt);
        } else if (evt.getSource() == amountField) {
            onAmountEntered(evt);
        }
    }

    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getSource() == yesRadio) {
            onYesSelected(evt);
        } else if (evt.getSource() == noRadio) {
            onNoSelected(evt);
        }
    }

    public void windowActivated(java.awt.event.WindowEvent evt) {
    }

    public void windowClosed(java.awt.event.WindowEvent evt) {
    }

    public void windowClosing(java.awt.event.WindowEvent evt) {
        if (evt.getSource() == this) {
            onWindowClosing(evt);
        }
    }

    public void windowDeactivated(java.awt.event.WindowEvent evt) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent evt) {
    }

    public void windowIconified(java.awt.event.WindowEvent evt) {
    }

    public void windowOpened(java.awt.event.WindowEvent evt) {
    }
    // End of event handling code
    // Variables declaration - do not modify
    private ButtonGroup buttonGroup;
    private JButton acceptButton;
    private JButton cancelButton;
    private JLabel amountInstructionLabel;
    private JLabel creditInstructionLabel;
    private JLabel dollarLabel;
    private JLabel nameLabel;
    private JLabel nameValue;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JRadioButton noRadio;
    private JRadioButton yesRadio;
    private JTextField amountField;

    private void onAccept(ActionEvent evt) {
        confirm();
    }

    private void onCancel(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Rejects text that fails Validador.esLong with 1L and returns focus to the field so the user
     * can retype; only text that passes is parsed with Long.parseLong. The tax is always stored as
     * a fixed amount with rate zero, whatever the copy held before.
     */
    private void confirm() {
        UtilI.commitEdits(this);
        if (!Validador.esLong(amountField.getText(), 1L)) {
            UtilI.showMessage(this, "Indique un monto correcto");
            amountField.requestFocus();
            return;
        }
        taxCopy.amount = new BigDecimal(Long.parseLong(amountField.getText()));
        taxCopy.manualAmount = 1; // fijo
        taxCopy.rate = BigDecimal.ZERO; // no aplica
        taxCopy.fiscalCredit = (yesRadio.isSelected() ? 1 : 0);
        result = taxCopy;
        setVisible(false);
        dispose();
    }

    /**
     * Null unless confirm completed.
     */
    public Discount getResult() {
        return result;
    }

    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private void onAmountEntered(ActionEvent evt) {
        confirm();
    }

    /**
     * After a credit choice in normal use, focus returns to the amount field so Enter can submit
     * straight away; this is skipped during construction.
     */
    private void onYesSelected(ItemEvent evt) {
        if (!this.initializing) {
            amountField.requestFocus();
        }
    }

    /**
     * Same as the Yes handler: focus goes back to the amount field, except while the constructor
     * is loading.
     */
    private void onNoSelected(ItemEvent evt) {
        if (!this.initializing) {
            amountField.requestFocus();
        }
    }
}
