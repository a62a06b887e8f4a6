/*
 * Modal Swing dialog that reconnects a client to an RMI server after an interruption, with the
 * nick already filled in. Pressing Enter in either field, or the button, runs conectar: it reads
 * the server address and proxy from config_rmi.txt, then looks up the remote Usuario object,
 * trying an alternate address when one is configured. On success it builds a Usuario from the
 * typed credentials, the local IP and the company id given to the constructor, asks the server for
 * the matching user, sets conexionOK, rewrites config_rmi.txt and disposes itself. Callers read
 * conexionOK, getUsuario and getUrlRMI once the dialog has closed.
 */
package reutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.rmi.Naming;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Una variante de ConectorCliente, que resuelve una reconexión ante interrupción
 * del servidor o la red RMI. Recibe el nick (que queda ya consignado), el rut y
 * el nombre de la empresa.
 */
public class ReConectorCliente extends JDialog implements WindowListener,
    ActionListener {

  /**
   * Becomes true only after the server returns the user; it stays false if the dialog is closed or
   * any earlier step fails.
   */
  public boolean conexionOK=false;
  private Usuario usuario=null; //recibe el usuario una vez conectado
  /**
   * urlRMI holds the configured address, which may carry a comma-separated alternative;
   * urlRMI_real holds the single address last passed to the lookup.
   */
  private String urlRMI,
      urlProxy,urlRMI_real,
      ultRutEmpresa,
      nombreEmpresa, ultNick;


  public ReConectorCliente(JFrame padre, String nick, String rutEmpresa, String nombreEmpresa) {
    super(padre, true);
    initComponents();
    this.ultNick=nick;
    this.ultRutEmpresa=rutEmpresa;
    this.nombreEmpresa=nombreEmpresa;
    txtUsuario.setText(ultNick);
    this.txtPassword.requestFocus();
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    UtilI.showWindow(this);
  } //ctor

  private void leerConfigRMI(){
    //lees el archivo config, si hay
    try{
      // The first line is read as the RMI address and the second as the proxy host:port; the nick
      // and company lines written after a successful connection are not read here.
      BufferedReader lector=new BufferedReader(new FileReader("config_rmi.txt") );
      urlRMI=lector.readLine();
      urlProxy=lector.readLine();
      lector.close();
    } catch (IOException e) {
      // On a read failure the dialog closes and urlRMI becomes null, which conectar checks so that
      // no RMI lookup is attempted.
      UtilI.showError(this,"No se pudo leer el archivo config_rmi.txt");
      this.setVisible(false);
      this.dispose();
      urlRMI=null;
      return;
    }
    //una 'I' al final indica modo indirecto; se quita de la url
    boolean modoIndirecto=urlRMI.endsWith("I");
    if (modoIndirecto)
      urlRMI=urlRMI.substring(0,urlRMI.length()-1);
  }

  private void initComponents() {//GEN-BEGIN:initComponents
    jPanel1 = new javax.swing.JPanel();
    JLabel lblPassword = new JLabel();
    JLabel lblUsuario = new JLabel();
    txtUsuario = new JTextField();
    btnIniciar = new JButton();
    jLabel4 = new JLabel();
    txtPassword = new JPasswordField();
    getContentPane().setLayout(new AbsoluteLayout());
    setTitle("Reconexión");
    addWindowListener(this);

    jPanel1.setLayout(new AbsoluteLayout());
    lblPassword.setText("Password");
    jPanel1.add(lblPassword, new AbsoluteConstraints(30, 50, -1, -1));
    lblUsuario.setText("Usuario");
    jPanel1.add(lblUsuario, new AbsoluteConstraints(30, 20, -1, -1));
    txtUsuario.addActionListener(this);
    jPanel1.add(txtUsuario, new AbsoluteConstraints(110, 20, 140, -1));
    btnIniciar.setText("Iniciar");
    btnIniciar.addActionListener(this);
    jPanel1.add(btnIniciar, new AbsoluteConstraints(110, 80, -1, -1));
    jPanel1.add(jLabel4, new AbsoluteConstraints(30, 160, -1, -1));
    txtPassword.addActionListener(this);
    jPanel1.add(txtPassword, new AbsoluteConstraints(110, 50, 140, -1));
    getContentPane().add(jPanel1, new AbsoluteConstraints(0, 0, 280, 120));
    pack();
  }//GEN-END:initComponents

  /**
   * All three sources lead to the same connection attempt, so Enter in either text field acts like
   * the button.
   */
  public void actionPerformed(java.awt.event.ActionEvent evt) {
    if (evt.getSource() == txtUsuario){
      txtUsuarioActionPerformed(evt);
    } else if (evt.getSource() == btnIniciar){
      btnIniciarActionPerformed(evt);
    } else if (evt.getSource() == txtPassword){
      txtPasswordActionPerformed(evt);
    }
  }


  public void windowClosed(java.awt.event.WindowEvent evt) {
  }


  public void windowDeiconified(java.awt.event.WindowEvent evt) {
  }


  public void windowActivated(java.awt.event.WindowEvent evt) {
  }


  public void windowDeactivated(java.awt.event.WindowEvent evt) {
  }


  /**
   * Closing from the window frame disposes the dialog without connecting, so conexionOK stays
   * false.
   */
  public void windowClosing(java.awt.event.WindowEvent evt) {
    if ( evt.getSource() == this )
      closeDialog(evt);
  }


  public void windowIconified(java.awt.event.WindowEvent evt) {
  }


  public void windowOpened(java.awt.event.WindowEvent evt) {
  }

  //GEN-BEGIN:variables
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPasswordField txtPassword;
  private javax.swing.JTextField txtUsuario;
  private javax.swing.JButton btnIniciar;
  private javax.swing.JLabel jLabel4;
  // End of variables declaration//GEN-END:variables

  private void txtPasswordActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtPasswordActionPerformed
    conectar();
  }//GEN-LAST:event_txtPasswordActionPerformed

  private void txtUsuarioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtUsuarioActionPerformed
    conectar();
  }//GEN-LAST:event_txtUsuarioActionPerformed

  /**
   * The config is read again on every attempt, so changes to config_rmi.txt take effect on the
   * next try.
   */
  private void conectar(){
    leerConfigRMI();
    if (urlRMI==null)
      return;
    //conecta además con el server
    intentarConexionRMI();
  }

  private void btnIniciarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnIniciarActionPerformed
    conectar();
  }//GEN-LAST:event_btnIniciarActionPerformed

  private void intentarConexionRMI(){
    //inicia el RMI
    //si está el proxy, lo indica
    if (urlProxy==null)
      urlProxy="";
    // A proxy value longer than two characters is split at its first colon into the JVM-wide HTTP
    // proxy host and port properties; shorter values leave those properties unchanged.
    if (urlProxy.length()>2){
      System.setProperty("http.proxySet", "true");
      System.setProperty("http.proxyHost", urlProxy.substring(0,urlProxy.indexOf(':')) );
      System.setProperty("http.proxyPort", urlProxy.substring(urlProxy.indexOf(':')+1) );
    }
    //recorre (si esta la ',')
    UsuarioI usuario_;
    // With a comma, the part after the comma replaces everything after the first colon to form the
    // fallback address. For example, srv:1099,2099 first tries srv:1099 and then srv:2099.
    if ( urlRMI.indexOf(',')!=-1){
      urlRMI_real= urlRMI.substring(0,urlRMI.indexOf(','));
      try{
        usuario_=(UsuarioI)Naming.lookup("rmi://"+urlRMI_real+"/Usuario");
      } catch (Exception e) {
        // The fallback keeps the text up to and including the first colon and appends the text
        // after the comma.
        urlRMI_real=urlRMI.substring(0,urlRMI.indexOf(':')+1 );
        urlRMI_real+=urlRMI.substring(urlRMI.indexOf(',')+1);
        try{
          usuario_=(UsuarioI)Naming.lookup("rmi://"+urlRMI_real+"/Usuario");
        } catch (Exception e2) {
          UtilI.showError(this,"No se logró conectar. Está prendido el servidor?");
          e2.printStackTrace();
          return;
        }
        //todo ok, intercambio las dos direcciones en la url actual
        urlRMI=urlRMI.substring(0,urlRMI.indexOf(':')+1 )+urlRMI.substring(urlRMI.indexOf(',')+1)
            +","+urlRMI.substring(urlRMI.indexOf(':')+1,urlRMI.indexOf(','));
      }
    } else { //conexión directa
      urlRMI_real=urlRMI;
      try{
        usuario_=(UsuarioI)Naming.lookup("rmi://"+urlRMI_real+"/Usuario");
      } catch (Exception e) {
        UtilI.showError(this,"No se logró conectar. Está prendido el servidor?");
        e.printStackTrace();
        return;
      }
    }

    //ya estamos conectados
    this.usuario=new Usuario();
    usuario.nick=Util.formatearMay( this.txtUsuario.getText() );
    try{
      if ( this.txtPassword.getPassword().length==0)
        usuario.setPassword("123456");
      else
        usuario.setPassword(new String(this.txtPassword.getPassword()));
    }catch(Exception e){
      UtilI.showError(this,"Falta algoritmo criptográfico en el host local");
      return;
    }
    try{
       usuario.ip=InetAddress.getLocalHost().getHostAddress();
    }catch(Exception e){
      UtilI.showError(this,"No se logró determinar IP del host local");
      return;
    }
    // The company id comes from the constructor argument and cannot be changed in the dialog.
    usuario.idEmpresa=ultRutEmpresa;
    //ya estamos listo para identificar al usuario al servidor
    try{
      // The server's reply replaces the locally built user, so getUsuario returns the server's
      // object.
      usuario=usuario_.getPorUsuario(usuario);
    } catch(Exception e){
      UtilI.showError(this,e);
      return;
    }
    // The flag is set before the config is written, so a failure while saving still counts as a
    // successful connection.
    conexionOK=true;
    //guarda la configuración
    try{
      // Writes the address, possibly swapped, the proxy, which is empty when none was configured,
      // and the nick and company id taken from the server's reply.
      PrintWriter p=new PrintWriter(new FileWriter("config_rmi.txt"));
      p.println(urlRMI);
      p.println(urlProxy);
      p.println(usuario.nick);
      p.println(usuario.idEmpresa);
      p.close();
    } catch (Exception e) {
      UtilI.showError(this,e);
    }
    this.setVisible(false);
    this.dispose();
  }

  public Usuario getUsuario(){
    return usuario;
  }
  /**
   * Returns the single address last tried, not the comma form; it is null until a lookup has been
   * attempted.
   */
  public String getUrlRMI(){
    return urlRMI_real;
  }

  private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
    this.setVisible(false);
    this.dispose();
  }//GEN-LAST:event_closeDialog

}
