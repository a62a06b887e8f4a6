/*
 * Shows a dialog where the user types a password, checks it, and stores it for the caller to read
 * through get(). Every constructor builds the widgets through construir, applies an optional title
 * and shows the window. Accept and Enter in the field both run ok(), which trims the text and
 * checks it with Validador.palabraNormal and against a minimum length. On success ok() stores the
 * text and disposes the dialog. Cancel and the close control dispose it and leave get() returning
 * null.
 */
package reutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

public class VObtPassword extends javax.swing.JDialog implements ActionListener, WindowListener {
  private String seleccion = null;
  /**
   * Minimum accepted length; 6 unless the four-argument constructor is given a positive value.
   */
  private int largoMin = 6;
  private javax.swing.JButton btnAceptar;
  private javax.swing.JButton btnCancelar;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPasswordField txtPass;

  /** Crea una ventana que permite al usuario ingresar un password.*/
  public VObtPassword(JDialog padre, boolean modal) {
    super(padre, modal);
    construir(null);
  }
  public VObtPassword(JDialog padre, boolean modal, String titulo) {
    super(padre, modal);
    construir(titulo);
  }
  /** Crea una ventana que permite al usuario ingresar un password.*/
  public VObtPassword(JDialog padre, boolean modal, String titulo, int largoMin) {
    super(padre, modal);
    // Zero or negative values keep the default, e.g. largoMin -1 still requires six characters.
    if (largoMin>0) this.largoMin = largoMin;
    construir(titulo);
  }
  private void construir(String titulo) {
    initComponents();
    if (titulo != null)
      setTitle(titulo);
    // Requested before the window is shown so typing starts in the password field.
    txtPass.requestFocus();
    UtilI.showWindow(this);
  }


  private void initComponents() {

    jPanel1 = new javax.swing.JPanel();
    jLabel1 = new javax.swing.JLabel();
    jPanel2 = new javax.swing.JPanel();
    btnAceptar = new javax.swing.JButton();
    btnCancelar = new javax.swing.JButton();
    txtPass = new javax.swing.JPasswordField();

    setTitle("Ingrese Password");
    addWindowListener(this);

    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    jLabel1.setText("Password");
    jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

    jPanel2.setLayout(new java.awt.FlowLayout(2));

    btnAceptar.setText("Aceptar");
    btnAceptar.addActionListener(this);
    jPanel2.add(btnAceptar);

    btnCancelar.setText("Cancelar");
    btnCancelar.addActionListener(this);
    jPanel2.add(btnCancelar);

    jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 81, 189, 36));

    txtPass.addActionListener(this);
    jPanel1.add(txtPass, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 27, 81, -1));

    getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 200, 117));

    pack();
  }


  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == btnAceptar)
      btnAceptarActionPerformed(evt);
    else if (evt.getSource() == btnCancelar)
      btnCancelarActionPerformed(evt);
    else if (evt.getSource() == txtPass)
      txtPassActionPerformed(evt);
  }

  public void windowActivated(WindowEvent evt) {
  }

  public void windowClosed(WindowEvent evt) {
  }

  public void windowClosing(WindowEvent evt) {
    // Closing the window disposes it without storing anything.
    if (evt.getSource() == this)
      closeDialog(evt);
  }

  public void windowDeactivated(WindowEvent evt) {
  }

  public void windowDeiconified(WindowEvent evt) {
  }

  public void windowIconified(WindowEvent evt) {
  }

  public void windowOpened(WindowEvent evt) {
  }


  private void btnCancelarActionPerformed(ActionEvent evt) {
    setVisible(false);
    dispose();
  }


  private void btnAceptarActionPerformed(ActionEvent evt) {
    ok();
  }

  private void ok() {
    // Trimmed before both checks, so "  abc123 " is stored as "abc123" and counts six characters.
    String pass = txtPass.getText().trim();
    // A failed check shows an error and returns, leaving the dialog open and seleccion unchanged.
    if (!Validador.palabraNormal(pass)) {
      UtilI.showError(this, "Ingrese un password sólo con letras, números, guiones y underscores(_)");
      return;
    }
    // With the default of 6, "abc12" (5 characters) is refused with a message naming 6.
    if (pass.length()<largoMin) {
      UtilI.showError(this, "El password debe tener al menos "+largoMin+" caracteres");
      return;
    }
    seleccion = pass;
    setVisible(false);
    dispose();
 }


  /** PRE: este diálogo es modal*/
  public String get() {
    // Null until ok() accepts a password; cancelling or closing never sets it.
    return seleccion;
  }

  /** Closes the dialog */
  private void closeDialog(WindowEvent evt) {
    setVisible(false);
    dispose();
  }


  private void txtPassActionPerformed(ActionEvent evt) {
    ok();
  }


}
