/*
 * Lets the user set a retention's value on a working copy of a Retencion, either as a rate applied
 * to a base amount or as a fixed peso amount. The constructor copies the entity, fills the
 * read-only fields and the calculate check box from it, and then shows the window. The '...'
 * buttons open prompts that write into the copy, and the check box decides whether the amount
 * follows the rate (manualAmount 0) or stays as typed (manualAmount 1). updateButtons keeps button
 * enablement in step with the copy after each change. Accept validates the copy and publishes it
 * through getResult; cancel or closing the window leaves the result null.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.Retencion;
import reutil.Util;
import reutil.UtilI;

public class RetentionValueDialog extends JDialog
        implements ActionListener, ItemListener, WindowListener {
    private Retencion retention; // link al original
    /**
     * Working copy that every handler edits; it becomes result only on a successful accept, so
     * cancelling discards all changes.
     */
    private Retencion retentionCopy;
    /**
     * Stays null unless confirm succeeds, which is how a caller of getResult can tell accept from
     * cancel.
     */
    private Retencion result = null;
    /**
     * Base that Util.percentOf applies the rate to whenever the amount is derived; apart from that
     * it is only displayed.
     */
    private long baseAmount;
    /**
     * True while the constructor loads values. setSelected on the check box raises an item event
     * then, and onCalculateToggled must ignore it or it would overwrite the loaded amount with one
     * recomputed from the rate.
     */
    private boolean initializing = true;

   
    public RetentionValueDialog(JDialog parent, boolean modal, String name, long baseAmount, Retencion retencion) {
        super(parent, modal);
        initComponents();
        this.baseAmount = baseAmount;
        this.retention = retencion;
        this.retentionCopy = retencion.copy();

        nameValue.setText(retencion.code + " " + name);
        baseAmountValue.setText(Util.getCifraConPuntos(baseAmount));
        // compareTo rather than equals, so a zero with scale such as 0.00 also counts as empty and
        // leaves the field blank.
        if (retencion.rate.compareTo(BigDecimal.ZERO) != 0) {
            rateField.setText("" + Util.getCifraConPuntos(Util.quitarCeros(retencion.rate)));
        }
        if (retencion.amount.compareTo(BigDecimal.ZERO) != 0) {
            amountField.setText(Util.getCifraConPuntos(retencion.amount));
        }
        // Any manualAmount other than 1 is treated as automatic, so the box is checked for 0 and
        // for any other value alike.
        calculateCheckBox.setSelected(retencion.manualAmount != 1);

        // Cleared only after every widget is loaded, so later check box changes recompute the
        // amount.
        this.initializing = false;
        updateButtons();

        // Display comes last, once the copy and every widget are ready.
        UtilI.showWindow(this);
    }

    /**
     * Clear-rate is enabled only while the copy has a nonzero rate, and the amount prompt only in
     * manual mode. For example, with the box checked the amount button is disabled because the
     * amount is derived from the rate.
     */
    private void updateButtons() {
        clearRateButton.setEnabled(retentionCopy.rate.compareTo(BigDecimal.ZERO) != 0);
        amountButton.setEnabled(retentionCopy.manualAmount == 1);
    }

    /**
     * Builds the widgets on AbsoluteLayout, where each constraint gives x, y, width and height and
     * -1 keeps the preferred size. Both value fields are read-only, so values change only through
     * the '...' prompts.
     */
    private void initComponents() {
        buttonGroup = new ButtonGroup();
        mainPanel = new JPanel();
        amountField = new JTextField();
        rateField = new JTextField();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        instructionLabel = new JLabel();
        percentLabel = new JLabel();
        dollarLabel = new JLabel();
        nameLabel = new JLabel();
        nameValue = new JLabel();
        calculateCheckBox = new JCheckBox();
        baseAmountLabel = new JLabel();
        baseAmountValue = new JLabel();
        amountButton = new JButton();
        rateButton = new JButton();
        clearRateButton = new JButton();
        noteLabel = new JLabel();
        adjustNoteLabel = new JLabel();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Valor de Retención");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());
        amountField.setEditable(false);
        mainPanel.add(amountField, new AbsoluteConstraints(144, 135, 72, -1));
        rateField.setEditable(false);
        mainPanel.add(rateField, new AbsoluteConstraints(144, 108, 72, -1));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 243, 387, 36));
        instructionLabel.setText("Indique valor en % o directamente en pesos:");
        mainPanel.add(instructionLabel, new AbsoluteConstraints(27, 72, -1, -1));
        nameLabel.setText("Nombre Retención:");
        mainPanel.add(nameLabel, new AbsoluteConstraints(27, 18, -1, -1));
        dollarLabel.setText("$");
        mainPanel.add(dollarLabel, new AbsoluteConstraints(135, 135, -1, -1));
        percentLabel.setText("%");
        mainPanel.add(percentLabel, new AbsoluteConstraints(129, 108, -1, -1));
        nameValue.setFont(new java.awt.Font("Tahoma", 1, 11));
        nameValue.setText("nombre...");
        mainPanel.add(nameValue, new AbsoluteConstraints(144, 18, -1, -1));
        calculateCheckBox.setSelected(true);
        calculateCheckBox.setText("calcular monto en $ a partir del %");
        calculateCheckBox.addItemListener(this);
        mainPanel.add(calculateCheckBox, new AbsoluteConstraints(27, 171, -1, -1));
        baseAmountLabel.setText("Monto base IVA total:");
        mainPanel.add(baseAmountLabel, new AbsoluteConstraints(27, 45, -1, -1));
        baseAmountValue.setFont(new java.awt.Font("Tahoma", 1, 11));
        baseAmountValue.setText("monto...");
        mainPanel.add(baseAmountValue, new AbsoluteConstraints(144, 45, -1, -1));
        amountButton.setText("...");
        amountButton.addActionListener(this);
        mainPanel.add(amountButton, new AbsoluteConstraints(216, 135, -1, -1));
        rateButton.setText("...");
        rateButton.addActionListener(this);
        mainPanel.add(rateButton, new AbsoluteConstraints(216, 108, -1, -1));
        clearRateButton.setText("x");
        clearRateButton.addActionListener(this);
        mainPanel.add(clearRateButton, new AbsoluteConstraints(270, 108, -1, -1));
        noteLabel.setText("(sólo funciona si el IVA de base es el total del documento,"); // NOI18N
        mainPanel.add(noteLabel, new AbsoluteConstraints(27, 198, -1, -1));
        adjustNoteLabel.setText("si no, tiene que ajustar el monto en pesos.)"); // NOI18N
        mainPanel.add(adjustNoteLabel, new AbsoluteConstraints(27, 216, -1, -1));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 387, 288));
        pack();
    }

    // Code for dispatching events from components to event handlers.
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        // Routes each button to its handler by comparing the event source with the fields.
        if (evt.getSource() == acceptButton) {
            onAccept(evt);
        } else if (evt.getSource() == cancelButton) {
            onCancel(evt);
        } else if (evt.getSource() == amountButton) {
            onEditAmount(evt);
        } else if (evt.getSource() == rateButton) {
            onEditRate(evt);
        } else if (evt.getSource() == clearRateButton) {
            onClearRate(evt);
        }
    }

    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getSource() == calculateCheckBox) {
            onCalculateToggled(evt);
        }
    }

    public void windowActivated(java.awt.event.WindowEvent evt) {
    }

    public void windowClosed(java.awt.event.WindowEvent evt) {
    }

    public void windowClosing(java.awt.event.WindowEvent evt) {
        // Only this dialog's own closing event closes it; events from any other source are
        // ignored.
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
    private JButton amountButton;
    private JButton cancelButton;
    private JButton clearRateButton;
    private JButton rateButton;
    private JCheckBox calculateCheckBox;
    private JLabel adjustNoteLabel;
    private JLabel baseAmountLabel;
    private JLabel baseAmountValue;
    private JLabel dollarLabel;
    private JLabel instructionLabel;
    private JLabel nameLabel;
    private JLabel nameValue;
    private JLabel noteLabel;
    private JLabel percentLabel;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JTextField amountField;
    private JTextField rateField;

    private void onAccept(ActionEvent evt) {
        confirm();
    }

    private void onCancel(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Commits pending edits, then refuses the value only when both amount and rate are zero;
     * either one nonzero is enough, so rate 0 with amount 5000 is accepted. The manual flag is
     * read from the check box at this moment rather than taken from the copy.
     */
    private void confirm() {
        UtilI.commitEdits(this);
        if (retentionCopy.amount.compareTo(BigDecimal.ZERO) == 0
            && retentionCopy.rate.compareTo(BigDecimal.ZERO) == 0 ) {
            UtilI.showMessage(this, "Indique el VALOR");
            return;
        }

        retentionCopy.manualAmount = (calculateCheckBox.isSelected() ? 0 : 1);
        result = retentionCopy;
        setVisible(false);
        dispose();
    }

    /**
     * Null after cancel, after a window close, or before accept.
     */
    public Retencion getResult() {
        return result;
    }

    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Prompts for a whole amount with the current text as default; anything at or below zero
     * leaves the copy untouched. A typed amount switches to manual mode, and unchecking the box
     * fires onCalculateToggled, which sets manualAmount to 1 again and refreshes the buttons.
     */
    private void onEditAmount(ActionEvent evt) {
        long amount = UtilI.askLong(this, "Monto impuesto?", amountField.getText(), 1L);
        if (amount <= 0) {
            return;
        }
        retentionCopy.amount = new BigDecimal(amount);
        amountField.setText("" + amount);
        retentionCopy.manualAmount = 1;
        calculateCheckBox.setSelected(false);
        updateButtons();
    }

    /**
     * Prompts for a rate with the shown text as default; null means no value and changes nothing.
     * Only rates above 100 are refused, so exactly 100 is allowed.
     */
    private void onEditRate(ActionEvent evt) {
        BigDecimal rate = UtilI.askDecimal(this, "Tasa(%)?", rateField.getText(), 0L, false, 2);
        if (rate == null) {
            return;
        }
        if (rate.compareTo(new BigDecimal(100)) > 0) {
            UtilI.showMessage(this, "La retención no puede superar el 100%");
            return;
        }

        retentionCopy.rate = rate;
        rateField.setText("" + Util.getCifraConPuntos(Util.quitarCeros(rate)));
        // In automatic mode the amount follows the new rate, computed by Util.percentOf from
        // baseAmount; in manual mode the typed amount is kept.
        if (calculateCheckBox.isSelected()) {
            retentionCopy.amount = new BigDecimal(Util.percentOf(baseAmount, rate));
            amountField.setText(Util.getCifraConPuntos(retentionCopy.amount));
        }
        updateButtons();
    }

    /**
     * Checking the box recomputes the amount from the current rate and marks it automatic.
     * Unchecking only marks it manual and keeps the current amount, which the amount button can
     * then change.
     */
    private void onCalculateToggled(ItemEvent evt) {
        if (this.initializing) {
            return;
        }
        if (calculateCheckBox.isSelected()) {
            retentionCopy.amount = new BigDecimal(Util.percentOf(baseAmount, retentionCopy.rate));
            amountField.setText(Util.getCifraConPuntos(retentionCopy.amount));
            retentionCopy.manualAmount = 0;
        } else {
            retentionCopy.manualAmount = 1;
        }
        updateButtons();
    }

    /**
     * Zeroes the rate without touching the amount, so a previously derived amount stays until the
     * box is toggled or a new rate is entered.
     */
    private void onClearRate(ActionEvent evt) {
        retentionCopy.rate = BigDecimal.ZERO;
        rateField.setText("");
        updateButtons();
    }
}
