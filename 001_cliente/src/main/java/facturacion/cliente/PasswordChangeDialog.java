/*
 * A dialog that lets the session user replace their password. Two password fields are compared and
 * checked for length and format, then the password is encrypted, sent to the authentication
 * service and, on success, stored in the session. The class is its own listener for every Swing
 * event, and the public listener methods only dispatch by event source to private handlers.
 * Pressing Aceptar, or Enter in the confirmation field, runs savePassword. Any failed step shows a
 * message and leaves the dialog open. Focus and key events on either field refresh a caps-lock
 * label.
 */
package facturacion.cliente;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import facturacion.app.AppContext;
import reutil.Usuario;
import reutil.Util;
import reutil.UtilI;

/**
 * Implements all four listener interfaces directly, so each callback must check evt.getSource() to
 * tell which component fired.
 */
public class PasswordChangeDialog
    extends  JDialog
    implements ActionListener, FocusListener, KeyListener, WindowListener {

  /**
   * Sets the caps-lock label from the current key state before the dialog appears, because no
   * focus or key event has fired yet to do it; UtilI.showWindow is called last, once every
   * component is built.
   */
  public PasswordChangeDialog(JFrame parent, boolean modal){
    super(parent, modal);
    this.initComponents();
    this.updateCapsLockIndicator();
    UtilI.showWindow(this);
  }

  private void initComponents() {//GEN-BEGIN:initComponents

    panel = new JPanel();
    JLabel label3 = new JLabel();
    acceptButton = new JButton();
    cancelButton = new JButton();
    promptLabel = new JLabel();
    passwordField = new JPasswordField();
    confirmPasswordField = new JPasswordField();
    caseWarningLabel = new JLabel();
    rememberLabel = new JLabel();
    capsLockLabel = new JLabel();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Modificación de Contraseña");
    addWindowListener(this);
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    label3.setText("ingrésela nuevamente :");
    panel.add(label3, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);

    panel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(80, 100, -1, -1));

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    panel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(170, 100, -1, -1));

    promptLabel.setText("Ingrese su NUEVA contraseña :");
    panel.add(promptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

    passwordField.addFocusListener(this);
    passwordField.addKeyListener(this);

    panel.add(passwordField, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 18, 90, -1));

    // Only the confirmation field gets an ActionListener, so Enter submits from the second field
    // while Enter in the first field never reaches savePassword.
    confirmPasswordField.addActionListener(this);
    confirmPasswordField.addFocusListener(this);
    confirmPasswordField.addKeyListener(this);

    panel.add(confirmPasswordField, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 45, 90, -1));

    caseWarningLabel.setForeground(new java.awt.Color(255, 0, 0));
    caseWarningLabel.setText("La contraseña distingue entre minúsculas y mayúsculas.");
    panel.add(caseWarningLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 160, -1, -1));

    rememberLabel.setForeground(new java.awt.Color(255, 0, 0));
    rememberLabel.setText("RECUERDE SU CONTRASEÑA.");
    panel.add(rememberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 140, -1, -1));

    capsLockLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
    capsLockLabel.setForeground(new java.awt.Color(198, 136, 0));
    capsLockLabel.setText("Bloq Mayús ON");
    // Sits just under the confirmation field; its visibility is set by updateCapsLockIndicator,
    // not here.
    panel.add(capsLockLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 66, -1, -1));

    getContentPane().add(panel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 320, 189));

    pack();
  }//GEN-END:initComponents

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == acceptButton)
      this.onAccept(evt);
    else if (evt.getSource() == cancelButton)
      this.onCancel(evt);
    else if (evt.getSource() == confirmPasswordField)
      this.onPasswordFieldAction(evt);
  }

  public void focusGained(FocusEvent evt) {
    if (evt.getSource() == passwordField)
      this.onPasswordFieldFocus(evt);
    else if (evt.getSource() == confirmPasswordField)
      this.onConfirmFieldFocus(evt);
  }

  /**
   * Nothing to refresh on focus loss, because the field that gains focus updates the label itself.
   */
  public void focusLost(FocusEvent evt) {
  }

  /**
   * The label is refreshed on both press and release of any key in either field, so toggling caps
   * lock while typing updates it.
   */
  public void keyPressed(KeyEvent evt) {
    if (evt.getSource() == passwordField)
      this.onPasswordFieldKeyPressed(evt);
    else if (evt.getSource() == confirmPasswordField)
      this.onConfirmFieldKeyPressed(evt);
  }

  public void keyReleased(KeyEvent evt) {
    if (evt.getSource() == passwordField)
      this.onPasswordFieldKeyReleased(evt);
    else if (evt.getSource() == confirmPasswordField)
      this.onConfirmFieldKeyReleased(evt);
  }

  public void keyTyped(KeyEvent evt) {
  }

  public void windowActivated(WindowEvent evt) {
  }

  public void windowClosed(WindowEvent evt) {
  }

  /**
   * Closing by the window control only discards the dialog; nothing is saved.
   */
  public void windowClosing(WindowEvent evt) {
    if (evt.getSource() == this)
      this.onWindowClosing(evt);
  }

  public void windowDeactivated(WindowEvent evt) {
  }

  public void windowDeiconified(WindowEvent evt) {
  }

  public void windowIconified(WindowEvent evt) {
  }

  public void windowOpened(WindowEvent evt) {
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private JButton acceptButton;
  private JLabel capsLockLabel;
  private JButton cancelButton;
  private JLabel caseWarningLabel;
  private JPasswordField confirmPasswordField;
  private JPanel panel;
  private JPasswordField passwordField;
  private JLabel promptLabel;
  private JLabel rememberLabel;
  // End of variables declaration//GEN-END:variables

  private void onPasswordFieldAction(ActionEvent evt) {
    this.savePassword();
  }

  private void onCancel(ActionEvent evt) {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Runs its checks in a fixed order and stops at the first failure with a message: match, minimum
   * length, format, encryption, difference from the session password, service update, session
   * update. For example, typing abc12 in both fields passes the match check but fails on length,
   * because 5 < 6. The dialog closes only after every step succeeds.
   */
  private void savePassword(){
    String password = new String(this.passwordField.getPassword());
    String confirm = new String(this.confirmPasswordField.getPassword());

    if (!password.equals(confirm)) {
      UtilI.showError(this,
          "No ha ingresado exactamente la misma contraseña en los dos campos");
      return;
    }
    if (password.length() < 6) {
      UtilI.showError(this,
          "Debe ingresar una contraseña de al menos 6 caracteres");
      return;
    }
    // Rejects any password that Util.formatear would change; according to the message, that covers
    // quotes and leading or trailing spaces.
    if (!password.equals(Util.formatear(password))){
      UtilI.showError(this,
          "El password no puede contener comillas, ni espacios al principio ni al final");
      return;
    }

    String encryptedPassword = null;
    try {
      encryptedPassword = Usuario.getPasswordEncriptado(password);
    }
    catch (Exception ex) {
      UtilI.showError(this, "No se pudo encriptar la contraseña");
      return;
    }
    // Compares the encrypted form with AppContext.Session.password, so a new password that
    // encrypts to the string already held in the session is refused.
    if (encryptedPassword.equals(AppContext.Session.password)){
      UtilI.showMessage(this, "Debe indicar una contraseña distinta a la anterior");
      return;
    }
    // The service receives the encrypted value. The session is touched only after this call
    // succeeds, so a service failure leaves the session password as it was.
    try{
      AppContext.AuthService.modificarContraseña(AppContext.Session, encryptedPassword);
    }
    catch(Exception ex){
      UtilI.showError(this, ex);
      return;
    }
    try {
      // setPassword receives the plain text, not encryptedPassword; if it throws, the dialog stays
      // open even though the service call has already completed.
      AppContext.Session.setPassword(password);
    } catch (Exception ex1) {
      UtilI.showError(this, "No se pudo encriptar la contraseña");
      return;
    }
    UtilI.showMessage(this, "Contraseña modificada");
    this.setVisible(false);
    this.dispose();
  }
  private void onAccept(ActionEvent evt) {
    this.savePassword();
  }

  private void onWindowClosing(WindowEvent evt) {
    this.setVisible(false);
    this.dispose();
  }

  private void onPasswordFieldFocus(FocusEvent evt) {
    this.updateCapsLockIndicator();
  }

  private void onConfirmFieldFocus(FocusEvent evt) {
    this.updateCapsLockIndicator();
  }

  private void onPasswordFieldKeyPressed(KeyEvent evt) {
    this.updateCapsLockIndicator();
  }

  private void onPasswordFieldKeyReleased(KeyEvent evt) {
    this.updateCapsLockIndicator();
  }

  private void onConfirmFieldKeyPressed(KeyEvent evt) {
    this.updateCapsLockIndicator();
  }

  private void onConfirmFieldKeyReleased(KeyEvent evt) {
    this.updateCapsLockIndicator();
  }

  /**
   * Reads the caps-lock state from the default Toolkit and shows the label only while the lock is
   * on.
   */
  private void updateCapsLockIndicator(){
    boolean capsLockOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
    this.capsLockLabel.setVisible(capsLockOn);
  }

}
