/*
 * Modal dialog that asks for a single amount. Aceptar and Enter in the amount field both go
 * through confirmar, which checks the text, stores it in monto and disposes the window. Cancelar
 * and the window close button dispose it without storing anything. Callers read the outcome
 * through getMonto, where null means no amount was accepted. Each constructor builds the
 * components before calling UtilI.showWindow, so the field already holds any suggested text when
 * the window appears.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Validador;
import reutil.UtilI;

public class AmountInputDialog extends javax.swing.JDialog
implements ActionListener, WindowListener {
    
    /**
     * Stays null until confirmar accepts the input; the cancel and close paths never assign it.
     */
    private BigDecimal monto=null;
    
    /**
     * Always modal, and the amount field starts empty.
     */
    public AmountInputDialog(JDialog parent) {
        super(parent, true);
        initComponents();
	UtilI.showWindow(this);
    }
    
    /**
     * The text is filled only after initComponents has created montoField, and before the window
     * is shown.
     */
    public AmountInputDialog(JDialog parent, boolean modal, BigDecimal montoSugerido) {
        super(parent, modal);
        initComponents();
        // The suggestion appears in BigDecimal's string form and is selected, so the first
        // keystroke replaces it.
        montoField.setText(""+montoSugerido);
        montoField.selectAll();
        
	UtilI.showWindow(this);
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        panelPrincipal = new JPanel();
        aceptar = new JButton();
        cancelar = new JButton();
        etiquetaMonto = new JLabel();
        etiquetaSimbolo = new JLabel();
        montoField = new JTextField();
        
        getContentPane().setLayout(new AbsoluteLayout());
        
        setTitle("Ingrese el Monto");
        addWindowListener(this);
        
        panelPrincipal.setLayout(new AbsoluteLayout());
        
        aceptar.setText("Aceptar");
        aceptar.addActionListener(this);
        
        panelPrincipal.add(aceptar, new AbsoluteConstraints(30, 70, -1, -1));
        
        cancelar.setText("Cancelar");
        cancelar.addActionListener(this);
        
        panelPrincipal.add(cancelar, new AbsoluteConstraints(110, 70, -1, -1));
        
        etiquetaMonto.setText("Monto");
        panelPrincipal.add(etiquetaMonto, new AbsoluteConstraints(40, 30, -1, -1));
        
        etiquetaSimbolo.setText("$");
        panelPrincipal.add(etiquetaSimbolo, new AbsoluteConstraints(90, 30, -1, -1));
        
        montoField.setHorizontalAlignment(JTextField.RIGHT);
        montoField.addActionListener(this);
        panelPrincipal.add(montoField, new AbsoluteConstraints(100, 30, 70, -1));
        
        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 217, 110));
        
        pack();
    }//GEN-END:initComponents
    
    /**
     * One listener serves all three sources; it matches the event source by identity and ignores
     * any other source.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==aceptar) onAceptar(e);
        else
            if (e.getSource()==cancelar) onCancelar(e);
            else
                if (e.getSource()==montoField) onMontoAction(e);
    }
    
    public void windowActivated(WindowEvent evt) {
    }
    
    public void windowClosed(WindowEvent evt) {
    }
    
    /**
     * Closing from the title bar goes through onCerrar, which behaves like Cancelar and leaves
     * monto untouched.
     */
    public void windowClosing(WindowEvent e) {
        if (e.getSource()==this) onCerrar(e);
    }
    
    public void windowDeactivated(WindowEvent evt) {
    }
    
    public void windowDeiconified(WindowEvent evt) {
    }
    
    public void windowIconified(WindowEvent evt) {
    }
    
    public void windowOpened(WindowEvent evt) {
    }
    
    private void onCancelar(ActionEvent e) {
        setVisible(false);
        dispose();
    }
    
    private void onMontoAction(ActionEvent e) {
        // confirmar
        confirmar();
    }
    
    private void onAceptar(ActionEvent e) {
        confirmar();
    }
    
    /**
     * Text that Validador.esLong rejects with bound 1L shows a message and returns with the dialog
     * still open and monto unchanged, so the user can correct it. Only text that passes is
     * converted through UtilI.getDecimal before the window closes.
     */
    private void confirmar() {
        if (!Validador.esLong(montoField.getText(), 1L)) {
            UtilI.showMessage(this, "Ingrese un monto correcto.");
            return;
        }
        monto=UtilI.getDecimal(montoField);
        setVisible(false);
        dispose();
    }
    
    /**
     * Returns null when the dialog was cancelled or closed, otherwise the value taken in
     * confirmar.
     */
    public BigDecimal getMonto() {
        return monto;
    }
    
    private void onCerrar(WindowEvent e) {
        setVisible(false);
        dispose();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton aceptar;
    private JButton cancelar;
    private JLabel etiquetaMonto;
    private JLabel etiquetaSimbolo;
    private JPanel panelPrincipal;
    private JTextField montoField;
    // End of variables declaration//GEN-END:variables
    
}
