/*
 * A Swing dialog that edits a margin rule: a text, whether it applies at the start ("Al
 * Principio") or the end ("Al Final"), a percentage margin, a whole-number extra value and a
 * maximum discount percentage. The constructor takes rule.copy(), loads the widgets from it, and
 * locks the extra value field when AppContext.extraValueEnabled is false before showing the
 * window. Enter in any numeric field and Aceptar all run validateAndSave. It checks the fields in
 * order, writes them into the copy and publishes it through getResult. Cancel and window close
 * leave the result null.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import reutil.Validador;
import reutil.UtilI;

public class MarginDialog2 extends JDialog implements ActionListener,WindowListener {
    /**
     * This is the object being edited, taken from copy() in the constructor. The rule argument
     * itself is never written by this dialog.
     */
    private facturacion.ent.MarginRule rule;
    /**
     * Stays null until validateAndSave succeeds, then refers to rule.
     */
    private Object result;
    public MarginDialog2(javax.swing.JDialog parent, boolean bln, facturacion.ent.MarginRule rule) {
        super(parent, bln);
        initComponents();
        // The copy has to exist before populateFields, which reads every value from it.
        this.rule=rule.copy();
        populateFields();
        // This flag only controls whether the field can be typed in. validateAndSave still checks
        // the field, so a value loaded from the rule must pass as a whole number even when the
        // field is locked.
        extraValueField.setEditable(facturacion.app.AppContext.extraValueEnabled);
        UtilI.showWindow(this);
    }
    private void populateFields(){
        textField.setText(rule.text);
        // START selects startRadio, and any other position value selects finalRadio.
        if (rule.position==facturacion.ent.MarginRule.START)
            startRadio.setSelected(true);
        else
            finalRadio.setSelected(true);
        UtilI.setDecimal(marginField, rule.margin, true);
        UtilI.setDecimal(extraValueField, rule.extraValue, true);
        UtilI.setDecimal(maxDiscountField, rule.maxDiscount, true);
    }
    private void initComponents() {
        positionGroup = new ButtonGroup();
        mainPanel = new JPanel();
        textLabel = new JLabel();
        marginLabel = new JLabel();
        marginField = new JTextField();
        maxDiscountLabel = new JLabel();
        maxDiscountField = new JTextField();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        textField = new JTextField();
        discountPercentLabel = new JLabel();
        marginPercentLabel = new JLabel();
        positionLabel = new JLabel();
        startRadio = new JRadioButton();
        finalRadio = new JRadioButton();
        extraValueLabel = new JLabel();
        extraValueField = new JTextField();
        dollarLabel = new JLabel();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Margen inicial según CÓDIGO");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        textLabel.setText("Texto en Código");
        mainPanel.add(textLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));
        marginLabel.setText("Margen");
        mainPanel.add(marginLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));
        marginField.addActionListener(this);
        mainPanel.add(marginField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 81, 45, -1));
        maxDiscountLabel.setText("Máx. Descto.");
        mainPanel.add(maxDiscountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 135, -1, -1));
        maxDiscountField.addActionListener(this);
        mainPanel.add(maxDiscountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 135, 45, -1));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 189, 261, 36));
        mainPanel.add(textField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 27, 225, -1));
        discountPercentLabel.setText("%");
        mainPanel.add(discountPercentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 135, -1, -1));
        marginPercentLabel.setText("%");
        mainPanel.add(marginPercentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 81, -1, -1));
        positionLabel.setText("En qué parte");
        mainPanel.add(positionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));
        // Both radios share positionGroup, so at most one can be selected. startRadio is the
        // default until populateFields runs.
        positionGroup.add(startRadio);
        startRadio.setSelected(true);
        startRadio.setText("Al Principio");
        mainPanel.add(startRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(124, 52, -1, -1));
        positionGroup.add(finalRadio);
        finalRadio.setText("Al Final");
        mainPanel.add(finalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 52, -1, -1));
        extraValueLabel.setText("Valor adicional");
        mainPanel.add(extraValueLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));
        extraValueField.addActionListener(this);
        mainPanel.add(extraValueField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 108, 81, -1));
        dollarLabel.setText("$");
        mainPanel.add(dollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 108, -1, -1));
        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 430, 234));
        pack();
    }
    /**
     * textField has no listener, so Enter in the text field does nothing. Enter in any of the
     * three numeric fields submits just like Aceptar.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource()==marginField) onMarginEnter (event);
        else
        if (event.getSource()==maxDiscountField) onDiscountEnter (event);
        else
        if (event.getSource()==acceptButton) onAccept (event);
        else
        if (event.getSource()==cancelButton) onCancel (event);
        else
        if (event.getSource()==extraValueField) onExtraEnter (event);
    }
    public void windowActivated(WindowEvent event) {
    }
    public void windowClosed(WindowEvent event) {
    }
    public void windowClosing(WindowEvent event) {
        if (event.getSource()==this) closeDialog (event);
    }
    public void windowDeactivated(WindowEvent event) {
    }
    public void windowDeiconified(WindowEvent event) {
    }
    public void windowIconified(WindowEvent event) {
    }
    public void windowOpened(WindowEvent event) {
    }
    private void onDiscountEnter(ActionEvent event) {  
        validateAndSave();
    }
    private void onMarginEnter(ActionEvent event) {  
        validateAndSave();
    }
    /**
     * Cancel only disposes the dialog, so result stays null and the copy is dropped.
     */
    private void onCancel(ActionEvent event) {  
        this.setVisible(false);
        this.dispose();
    }
    private void onAccept(ActionEvent event) {  
        validateAndSave();
    }
    private void validateAndSave() {
        UtilI.commitEdits(this);
        // The checks run top to bottom and stop at the first failure, focusing that field so the
        // user can correct it. Nothing in rule changes until all four checks pass.
        if (textField.getText().length()==0) {
            UtilI.showMessage(this, "Indique el texto");
            textField.requestFocus();
            return;
        }
        // Validador.esBD is called with 0L and 2, and the message ties the 2 to a limit of two
        // decimal places.
        if (!Validador.esBD(marginField.getText(), 0L,true, 2)) {
            UtilI.showMessage(this, "Debe indicar un margen correcto. Máximo 2 decimales.");
            marginField.requestFocus();
            return;
        }
        // The extra value is checked with esLong and 0L as the bound, and the message asks for a
        // whole number without decimals.
        if (!Validador.esLong(extraValueField.getText(), 0L)) {
            UtilI.showMessage(this, "Debe indicar un valor adicional correcto. Entero sin decimales.");
            extraValueField.requestFocus();
            return;
        }
        // The maximum discount gets the same check as the margin: esBD with 0L and two decimal
        // places.
        if (!Validador.esBD(maxDiscountField.getText(), 0L, true, 2)) {
            UtilI.showMessage(this, "Debe indicar un % máximo descuento correcto. Máximo 2 decimales.");
            maxDiscountField.requestFocus();
            return;
        }
        // Llenamos el objeto de retorno
        rule.text=textField.getText();
        // Position is reset to START and switched to FINAL only when finalRadio is selected, so
        // exactly one of the two values is stored.
        rule.position=facturacion.ent.MarginRule.START;
        if (finalRadio.isSelected()) rule.position=facturacion.ent.MarginRule.FINAL;
        rule.margin=UtilI.getDecimal(marginField);
        rule.extraValue=UtilI.getDecimal(extraValueField);
        rule.maxDiscount=UtilI.getDecimal(maxDiscountField);
        // Setting result is what marks the dialog as accepted. getResult then returns the same
        // object that was just filled.
        result=rule;
        this.setVisible(false);
        this.dispose();
    }
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup positionGroup;
    private javax.swing.JLabel discountPercentLabel;
    private javax.swing.JLabel dollarLabel;
    private javax.swing.JLabel extraValueLabel;
    private javax.swing.JLabel marginLabel;
    private javax.swing.JLabel marginPercentLabel;
    private javax.swing.JLabel maxDiscountLabel;
    private javax.swing.JLabel positionLabel;
    private javax.swing.JLabel textLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JRadioButton finalRadio;
    private javax.swing.JRadioButton startRadio;
    private javax.swing.JTextField extraValueField;
    private javax.swing.JTextField marginField;
    private javax.swing.JTextField maxDiscountField;
    private javax.swing.JTextField textField;
    /**
     * Declared as Object, it holds the edited MarginRule after an accept and null after cancel or
     * close.
     */
    public Object getResult() {
        return result;
    }
    /**
     * The window close button behaves like Cancelar and leaves result null.
     */
    private void closeDialog(WindowEvent event) {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Enter in the extra value field submits, even when the field is not editable.
     */
    private void onExtraEnter(ActionEvent event) {  
        validateAndSave();
    }

}
