/*
 * Sets a tax's value on a copy of a Discount, either as a rate applied to a base amount or as a
 * fixed peso amount, and records whether it gives fiscal credit. The constructor copies the entity
 * and loads the name, base, amount, rate, calculate check box and credit radios before showing the
 * window. The '...' prompts and the check box write into the copy, and the box decides whether the
 * amount follows the rate (manualAmount 0) or stays as entered (manualAmount 1). updateButtons
 * refreshes enablement after each change. Accept validates the copy and publishes it through
 * getResult; cancel or closing leaves the result null.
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
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.Discount;
import facturacion.ent.Tax;
import reutil.Util;
import reutil.UtilI;

public class TaxValueDialog extends JDialog
        implements ActionListener, ItemListener, WindowListener {
    private Discount tax; // link al original
    /**
     * Working copy edited by every handler; it is handed out as result only when confirm passes.
     */
    private Discount taxCopy;
    private Discount result = null;
    /**
     * Base for Util.percentOf whenever the amount is derived from the rate.
     */
    private long baseAmount;
    /**
     * True while the constructor loads values, so the item event raised by
     * calculateCheckBox.setSelected does not replace the loaded amount with a recomputed one.
     */
    private boolean initializing = true;

   
    public TaxValueDialog(JDialog parent, boolean modal, String name, long baseAmount, Discount tax) {
        super(parent, modal);
        initComponents();
        this.baseAmount = baseAmount;
        this.tax = tax;
        this.taxCopy = tax.copy();

        nameValue.setText(tax.code + " " + name);
        baseAmountValue.setText(Util.getCifraConPuntos(baseAmount));
        // Unlike the rate, the amount is always shown, zero included.
        amountField.setText(Util.getCifraConPuntos(tax.amount));
        // Only manualAmount 1 counts as manual; 0 or any other value checks the box.
        calculateCheckBox.setSelected(tax.manualAmount != 1);
        if (tax.rate.compareTo(BigDecimal.ZERO) != 0) {
            rateField.setText("" + Util.getCifraConPuntos(Util.quitarCeros(tax.rate)));
        }
        // fiscalCredit 1 selects Yes and anything else selects No. The radios have no listeners
        // and are read only in confirm.
        if (tax.fiscalCredit == 1) {
            yesRadio.setSelected(true);
        } else {
            noRadio.setSelected(true);
        }

        this.initializing = false;
        updateButtons();

        UtilI.showWindow(this);
    }

    /**
     * Clear-rate needs a nonzero rate, and the amount prompt needs manual mode; for example, after
     * the box is checked the amount button is disabled.
     */
    private void updateButtons() {
        clearRateButton.setEnabled(taxCopy.rate.compareTo(BigDecimal.ZERO) != 0);
        amountButton.setEnabled(taxCopy.manualAmount == 1);
    }

    /**
     * Builds the widgets on AbsoluteLayout, with x, y, width and height constraints where -1 means
     * preferred size. The value fields are read-only, so values change only through the prompts.
     * The credit radios share creditButtonGroup, so choosing one clears the other.
     */
    private void initComponents() {
        creditButtonGroup = new ButtonGroup();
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
        adjustNoteLabel = new JLabel();
        noteLabel = new JLabel();
        creditLabel = new JLabel();
        yesRadio = new JRadioButton();
        noRadio = new JRadioButton();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Valor de Impuesto");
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
        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 306, 405, 36));
        instructionLabel.setForeground(new java.awt.Color(0, 0, 255));
        instructionLabel.setText("Indique valor en % o directamente en pesos:");
        mainPanel.add(instructionLabel, new AbsoluteConstraints(27, 72, -1, -1));
        nameLabel.setText("Nombre Impuesto:");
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
        baseAmountLabel.setText("Monto base afecto:");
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
        adjustNoteLabel.setText("si no, tiene que ajustar el monto en pesos.)"); // NOI18N
        mainPanel.add(adjustNoteLabel, new AbsoluteConstraints(27, 216, -1, -1));
        noteLabel.setText("(estar\u00eda ok si el monto base es realmente el que aparece arriba,"); // NOI18N
        mainPanel.add(noteLabel, new AbsoluteConstraints(27, 198, -1, -1));
        creditLabel.setForeground(new java.awt.Color(0, 0, 255));
        creditLabel.setText("Indique si da Crédito Fiscal:");
        mainPanel.add(creditLabel, new AbsoluteConstraints(27, 243, -1, -1));
        creditButtonGroup.add(yesRadio);
        yesRadio.setText("Sí");
        mainPanel.add(yesRadio, new AbsoluteConstraints(144, 270, -1, -1));
        creditButtonGroup.add(noRadio);
        noRadio.setSelected(true);
        noRadio.setText("No");
        mainPanel.add(noRadio, new AbsoluteConstraints(189, 270, -1, -1));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 405, 342));
        pack();
    }

    // Code for dispatching events from components to event handlers.
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        // Dispatches each button's action to its handler by event source.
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
        // Only this dialog's own closing event closes it, discarding the copy.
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
    private ButtonGroup creditButtonGroup;
    private JButton acceptButton;
    private JButton amountButton;
    private JButton cancelButton;
    private JButton clearRateButton;
    private JButton rateButton;
    private JCheckBox calculateCheckBox;
    private JLabel adjustNoteLabel;
    private JLabel baseAmountLabel;
    private JLabel baseAmountValue;
    private JLabel creditLabel;
    private JLabel dollarLabel;
    private JLabel instructionLabel;
    private JLabel nameLabel;
    private JLabel nameValue;
    private JLabel noteLabel;
    private JLabel percentLabel;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JRadioButton noRadio;
    private JRadioButton yesRadio;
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
     * Commits pending edits, then requires a nonzero amount, and for Tax.ADDITIONAL also a nonzero
     * rate. For example, an additional tax with amount 8000 and rate 0 is refused with a prompt to
     * enter the rate. Credit and the manual flag are read from the widgets at accept time.
     */
    private void confirm() {
        UtilI.commitEdits(this);
        if (taxCopy.amount.compareTo(BigDecimal.ZERO) == 0) {
            UtilI.showMessage(this, "Indique el VALOR");
            return;
        }
        if (taxCopy.type == Tax.ADDITIONAL
                && taxCopy.rate.compareTo(BigDecimal.ZERO) == 0
                ) {
           UtilI.showMessage(this, "El impuesto es de tipo Adicional, debe indicar la Tasa(%).\n"+
                   "Luego corrija el monto en pesos si es necesario.");
           return;
        }

        taxCopy.fiscalCredit = (yesRadio.isSelected() ? 1 : 0);
        taxCopy.manualAmount = (calculateCheckBox.isSelected() ? 0 : 1);
        result = taxCopy;
        setVisible(false);
        dispose();
    }

    /**
     * Null unless confirm succeeded.
     */
    public Discount getResult() {
        return result;
    }

    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Prompts for a whole amount with the current text as default; zero or less changes nothing.
     * The new amount is shown as plain digits. Unchecking the box triggers onCalculateToggled,
     * which marks manual mode again and refreshes the buttons.
     */
    private void onEditAmount(ActionEvent evt) {
        long amount = UtilI.askLong(this, "Monto impuesto?", amountField.getText(), 1L);
        if (amount <= 0) {
            return;
        }
        taxCopy.amount = new BigDecimal(amount);
        amountField.setText("" + amount);
        taxCopy.manualAmount = 1;
        calculateCheckBox.setSelected(false);
        updateButtons();
    }

    /**
     * Zeroes the rate but keeps the amount; for an additional tax, confirm then refuses until a
     * rate is entered again.
     */
    private void onClearRate(ActionEvent evt) {
        taxCopy.rate = BigDecimal.ZERO;
        rateField.setText("");
        updateButtons();
    }

    /**
     * Prompts for a rate with the current text as default; null leaves everything unchanged.
     */
    private void onEditRate(ActionEvent evt) {
        BigDecimal rate = UtilI.askDecimal(this, "Tasa(%)?", rateField.getText(), 0L, false, 2);
        if (rate == null) {
            return;
        }
        taxCopy.rate = rate;
        rateField.setText("" + Util.getCifraConPuntos(Util.quitarCeros(rate)));
        // In automatic mode the amount follows the new rate via Util.percentOf on baseAmount; a
        // manual amount is kept as it is.
        if (calculateCheckBox.isSelected()) {
            taxCopy.amount = new BigDecimal(Util.percentOf(baseAmount, rate));
            amountField.setText(Util.getCifraConPuntos(taxCopy.amount));
        }
        updateButtons();
    }

    /**
     * Checking the box recomputes the amount from the current rate and marks it automatic.
     * Unchecking marks it manual and leaves the amount for the user to edit through the
     * now-enabled amount button.
     */
    private void onCalculateToggled(ItemEvent evt) {
        if (this.initializing) {
            return;
        }
        if (calculateCheckBox.isSelected()) {
            taxCopy.amount = new BigDecimal(Util.percentOf(baseAmount, taxCopy.rate));
            amountField.setText(Util.getCifraConPuntos(taxCopy.amount));
            taxCopy.manualAmount = 0;
        } else {
            taxCopy.manualAmount = 1;
        }
        updateButtons();
    }
}
