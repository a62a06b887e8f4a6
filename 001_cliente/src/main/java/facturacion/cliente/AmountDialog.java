/*
 * A Swing dialog that asks for one whole-number amount and returns it through getAmount. The
 * constructor builds the widgets and then calls UtilI.showWindow. Pressing Enter in the amount
 * field and clicking Aceptar both run validateAndSave, which stores the parsed amount and disposes
 * the dialog only when the text passes the check. Cancelar and the window close button dispose the
 * dialog without setting the amount, so a null from getAmount means nothing was accepted.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import reutil.Validador;
import reutil.UtilI;

public class AmountDialog extends javax.swing.JDialog implements ActionListener, WindowListener {
    private int defaultIndex=-1;
    private BigDecimal defaultAmount=null;
    private int selectedIndex=-1;
    /**
     * Stays null until validateAndSave accepts the input, so null is how a caller tells a cancel
     * or close from an accepted amount.
     */
    private BigDecimal amount=null;
    private int mode=3;
    private boolean readOnly=false;
    /** Creates new form AmountDialog */
    public AmountDialog(javax.swing.JDialog parent, boolean bln) {
        super(parent,bln);
        initComponents();
        // initComponents must run first so the window is shown with its widgets already in place.
        UtilI.showWindow(this);
    }
    private void initComponents() {
        mainPanel = new JPanel();
        amountLabel = new JLabel();
        amountField = new JTextField();
        acceptButton = new JButton();
        cancelButton = new JButton();
        dollarLabel = new JLabel();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Datos del Pago con T.Crédito");
        addWindowListener(this);
        // AbsoluteConstraints take x, y, width and height, and -1 keeps the component's preferred
        // size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        amountLabel.setText("Monto");
        mainPanel.add(amountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 45, -1, -1));
        amountField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // Listening on the text field makes Enter submit the same way as Aceptar.
        amountField.addActionListener(this);
        mainPanel.add(amountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 45, 110, -1));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 99, -1, -1));
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 99, -1, -1));
        dollarLabel.setText("$");
        mainPanel.add(dollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 45, -1, -1));
        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 297, 135));
        pack();
    }
    public void actionPerformed(ActionEvent event) {
        if (event.getSource()==amountField) onAmountEnter (event);
        else
        if (event.getSource()==acceptButton) onAccept (event);
        else
        if (event.getSource()==cancelButton) onCancel (event);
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
    private void onAmountEnter(ActionEvent event) {  
        validateAndSave();
    }
    private void onCancel(ActionEvent event) {  
        this.setVisible(false);
        this.dispose();
    }
    private void onAccept(ActionEvent event) {  
        validateAndSave();
    }
    private void validateAndSave() {
        UtilI.commitEdits(this);
        // The text must satisfy Validador.esLong with 1L as the bound, and the message states the
        // rule as a whole number above zero. On failure the dialog stays open and amount keeps its
        // earlier value, which is null on the first try.
        if (!Validador.esLong(amountField.getText(), 1L)) {
            UtilI.showMessage(this, "El monto debe ser entero mayor que cero");
            return;
        }
        this.selectedIndex=defaultIndex;
        // This line is reached only after validation, so the parsed value always comes from text
        // that passed the check.
        this.amount=UtilI.getDecimal(amountField);
        this.setVisible(false);
        this.dispose();
    }
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel amountLabel;
    private javax.swing.JLabel dollarLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTextField amountField;

    /**
     * Returns null after cancel or close, and otherwise the value parsed when the user accepted.
     */
    public BigDecimal getAmount() {
        return amount;
    }
    /**
     * The window close button behaves exactly like Cancelar and leaves amount untouched.
     */
    private void closeDialog(WindowEvent event) {
        this.setVisible(false);
        this.dispose();
    }
}
