/*
 * Prompts for an e-mail address, checks it and keeps it for the caller. All constructors call
 * construir, which builds the widgets, applies an optional title and initial address, and passes
 * the window to UtilI.showWindow. Aceptar, or Enter in the text field, runs ok(), which validates
 * the text through Validador.esEmail. If the address passes, ok() stores it and disposes the
 * dialog; otherwise it shows an error and keeps the dialog open. Cancelar or closing the window
 * leave get() returning null.
 */
package reutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VObtEmail extends JDialog implements ActionListener, WindowListener {

    /**
     * Accepted address; it stays null unless ok() passed validation.
     */
    private String seleccion = null;
    private JButton btnAceptar;
    private JButton btnCancelar;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JTextField txtEmail;

    public VObtEmail(JDialog padre, boolean modal) {
        super(padre, modal);
        construir(null, null); //No hay título
    }

    public VObtEmail(JDialog padre, boolean modal, String email) {
        super(padre, modal);
        construir(null, email); //No hay título
    }

    public VObtEmail(JFrame padre, boolean modal, String titulo, String email) {
        super(padre, modal);
        construir(titulo, email);
    }

    public VObtEmail(JDialog padre, boolean modal, String titulo, String email) {
        super(padre, modal);
        construir(titulo, email);
    }

    public VObtEmail(JFrame padre, boolean modal) {
        super(padre, modal);
        construir(null, null); //No hay título
    }

    public VObtEmail(JFrame padre, boolean modal, String email) {
        super(padre, modal);
        construir(null, email); //No hay título
    }

    /**
     * A null title keeps "Ingrese E-mail" from initComponents, and a null email leaves the field
     * empty.
     */
    private void construir(String titulo, String email) {
        initComponents();
        if (titulo != null) {
            setTitle(titulo);
        }
        if (email != null) {
            txtEmail.setText(email);
        }
        UtilI.showWindow(this);
    }

    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        txtEmail = new JTextField();
        jPanel2 = new JPanel();
        btnAceptar = new JButton();
        btnCancelar = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Ingrese E-mail");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabel1.setText("E-mail:");
        jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

        // The action listener lets Enter in the field submit the same way Aceptar does.
        txtEmail.addActionListener(this);
        jPanel1.add(txtEmail, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, 288, -1));

        btnAceptar.setText("Aceptar");
        btnAceptar.addActionListener(this);
        jPanel2.add(btnAceptar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        jPanel2.add(btnCancelar);

        jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 72, 342, 36));

        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 342, 117));

        pack();
    }//GEN-END:initComponents

    public void actionPerformed(ActionEvent evt)//GEN-FIRST:Handling
    {
        if (evt.getSource() == txtEmail) //GEN-END:Handling
        {
            txtEmailActionPerformed(evt);
        } else if (evt.getSource() == btnAceptar) {
            btnAceptarActionPerformed(evt);
        } else if (evt.getSource() == btnCancelar) {
            btnCancelarActionPerformed(evt);
        }
    }

    public void windowActivated(WindowEvent evt) {
    }

    public void windowClosed(WindowEvent evt) {
    }

    public void windowClosing(WindowEvent evt)//GEN-FIRST:Handling
    {
        if (evt.getSource() == this) //GEN-END:Handling
        {
            closeDialog(evt);
        }
    }

    public void windowDeactivated(WindowEvent evt) {
    }

    public void windowDeiconified(WindowEvent evt) {
    }

    public void windowIconified(WindowEvent evt) {
    }

    public void windowOpened(WindowEvent evt) {
    }

    private void btnCancelarActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnCancelarActionPerformed
    {
        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void btnAceptarActionPerformed(ActionEvent evt){
        ok();
    }

    private void ok() {
        // Called before the text is read and validated.
        UtilI.commitEdits(this);
        String email = txtEmail.getText();
        if (!Validador.esEmail(email)) {
            UtilI.showError(this, "El e-mail es INCORRECTO, favor revisar.");
            // Focus returns to the field for correction; the dialog stays open and seleccion keeps
            // its previous value.
            txtEmail.requestFocus();
            return;
        }

        // Only a validated address reaches this assignment.
        seleccion = email;
        setVisible(false);
        dispose();
    }

    public String get() {
        return seleccion;
    }

    /**
     * Closing the window is treated like Cancelar, so seleccion keeps its null.
     */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private void txtEmailActionPerformed(ActionEvent evt) {
        ok();
    }
}
