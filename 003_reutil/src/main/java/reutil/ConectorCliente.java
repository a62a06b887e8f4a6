/*
 * Runs a login dialog that reaches a remote user service over RMI, lists the companies it returns
 * and signs a user in to one of them. Connection settings come from config_rmi.txt: an RMI address
 * that may hold a comma-separated fallback, a proxy, and the last nick and company used. After a
 * successful login the settings are written back to that file in the background, and the dialog
 * closes. Callers then read conexionOK, getUsuario, getEmpresa and getUrlRMI. The second
 * constructor skips the form and logs in at once with the credentials it is given.
 */
package reutil;

import java.awt.CardLayout;
import java.awt.Toolkit;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.server.RMISocketFactory;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sun.rmi.transport.proxy.RMIHttpToCGISocketFactory;

/**
 * The dialog is its own listener for window, button, list, key and focus events; each handler
 * checks the event source and dispatches to a private method.
 */
public class ConectorCliente extends JDialog implements java.awt.event.WindowListener, java.awt.event.ActionListener, ListSelectionListener,KeyListener,FocusListener {
  
  
  /** Creates new form ConectorCliente */
  public ConectorCliente(JFrame padre, boolean conPrimeraClave) {
    // Modal, so the owner frame cannot be used while the dialog is open.
    super(padre,true);
    initComponents();

    lblMayusculas.setVisible(false);
    // The update button is hidden whenever either of the two UtilI version flags is set.
    btnActualizar.setVisible(UtilI.versionEvaluacion==false && UtilI.versionCasi==false);
    // card2 shows the first-key panel; companies are then loaded only after that key is entered
    // (see validarClave). Otherwise companies load right away, using whatever text the hidden
    // first-key field holds.
    if(conPrimeraClave){
      ((CardLayout)panelArriba.getLayout()).show(panelArriba, "card2");
    } else{
      ((CardLayout)panelArriba.getLayout()).show(panelArriba, "card1");
      // With the first-key step hidden, the step labels are renumbered from 1, since
      // initComponents numbers them 2 and 3.
      lblSeleccioneEmpresa.setText("1.- SELECCIONE EMPRESA :");
      lblAutentifiquese.setText("2.- AUTENTIFÍQUESE :");
      cargarEmpresas();
    }
    
    UtilI.ponerleIconoAdv(lblMayusculas);
    // Run after cargarEmpresas so the button label and enable state match the list it filled.
    actualizarHabilitaciones();
    // Shows the caps-lock warning at once if caps lock is already on when the dialog opens.
    procCambioPass();
    UtilI.showWindow(this);
  }

  public ConectorCliente(JFrame padre, String idEmpresa, String nick, String password) {
    // Non-modal, unlike the other constructor; conPrimeraClave is fixed to false so the company
    // list is loaded straight away.
    super(padre,false);
    initComponents();
    boolean conPrimeraClave = false;

    lblMayusculas.setVisible(false);
    btnActualizar.setVisible(UtilI.versionEvaluacion==false && UtilI.versionCasi==false);
    if(conPrimeraClave){
      ((CardLayout)panelArriba.getLayout()).show(panelArriba, "card2");
    } else{
      ((CardLayout)panelArriba.getLayout()).show(panelArriba, "card1");
      lblSeleccioneEmpresa.setText("1.- SELECCIONE EMPRESA :");
      lblAutentifiquese.setText("2.- AUTENTIFÍQUESE :");
      // Besides filling the list, this reads config_rmi.txt, which sets urlRMI and urlProxy for
      // the login attempt below.
      cargarEmpresas();
    }
    
    UtilI.ponerleIconoAdv(lblMayusculas);
    actualizarHabilitaciones();
    procCambioPass();
    UtilI.showWindow(this);
    // Logs in with the given company id, nick and password instead of the form's fields.
    intentarConexionRMI(idEmpresa, nick, password);
  }


  /**
   * Reads the configuration, looks up the remote "Usuario" object, asks it for the companies
   * allowed by the first key and fills the list. Returns true only when the lookup and the company
   * query both succeed; each failure shows an error and returns false, leaving the list as it was.
   */
  private boolean cargarEmpresas(){
    // A first key is required only when its panel is the visible card.
    if(panelPrimeraClave.isVisible() && txtPrimeraClave.getPassword().length==0){
      UtilI.showError(this, "Ingrese la primera clave");
      txtPrimeraClave.requestFocus();
      return false;
    }
    
    leerConfigRMI();
    
    // A proxy setting longer than two characters is split at its first colon, e.g. "proxy:8080"
    // gives host "proxy" and port "8080".
    if(urlProxy.length()>2){
      System.setProperty("http.proxySet", "true");   // Para que se conecte por el servidor proxy
      System.setProperty("http.proxyHost", urlProxy.substring(0,urlProxy.indexOf(':')));
      System.setProperty("http.proxyPort", urlProxy.substring(urlProxy.indexOf(':')+1));
    }
    
    /* se obtiene el objeto remoto */
    
    
    
    UsuarioI usuarioRemoto=null ;
    // A comma means two candidate addresses. For "srv:1099,2099" the first lookup uses "srv:1099";
    // on failure the fallback keeps everything up to the first colon and appends the text after
    // the comma, giving "srv:2099". Unlike intentarConexionRMI, this method does not reorder
    // urlRMI.
    if(urlRMI.indexOf(',')!=-1){
      urlRMI_real = urlRMI.substring(0, urlRMI.indexOf(','));
      try {   
          usuarioRemoto = (UsuarioI)Naming.lookup("rmi://"+urlRMI_real+"/Usuario");
          
      } catch (Exception e) {
          e.printStackTrace();
          // se intenta con el segundo servidor
          urlRMI_real = urlRMI.substring(0,urlRMI.indexOf(':')+1);
          urlRMI_real+= urlRMI.substring(urlRMI.indexOf(',')+1);
          try{
            usuarioRemoto = (UsuarioI) Naming.lookup("rmi://"+urlRMI_real+"/Usuario");
          }catch(Exception ex){
            UtilI.showError(this, "No se logró conectar. Está prendido el servidor?");
            ex.printStackTrace();
            return false;
          }
      }
    } else{
      urlRMI_real = urlRMI;
      try{
        usuarioRemoto = (UsuarioI) Naming.lookup("rmi://"+urlRMI_real+"/Usuario");
      }catch(Exception ex){
        UtilI.showError(this, "No se logró conectar. Está prendido el servidor?");
        ex.printStackTrace();
        return false;
      }
    }
    // Only this field supplies the key; when the first-key panel is not shown, its text is
    // whatever the hidden field holds.
    String clave = txtPrimeraClave.getText();
    Vector<Empresa> empresas = new Vector<Empresa>();
    try{
      empresas = usuarioRemoto.getEmpresas(clave);
    }catch(Exception e){
      UtilI.showError(this, e);
      return false;
    }
    System.out.println(empresas.size()+" empresas");
    lista.setListData(empresas);
    // A single company is selected outright; otherwise the one whose rut matches the last saved
    // value is preselected, and none is selected if there is no match.
    if(lista.getModel().getSize()!=1){
      for(int i=0;i<lista.getModel().getSize();i++){
        Empresa emp = (Empresa)lista.getModel().getElementAt(i);
        if(emp.rut.equals(ultRutEmpresa)){
          lista.setSelectedIndex(i);
          break;
        }
      }
    } else{
      lista.setSelectedIndex(0);
    }
    // Prefills the last nick and moves focus to the password, so the user usually only types the
    // password.
    txtUsuario.setText(ultNick);
    txtPassword.requestFocus();
    return true;
  }
  /**
   * Once companies are loaded, the button reads "Iniciar" instead of "Conectar". It is enabled
   * while the list is empty, so pressing it reloads companies, or when a company is selected, so
   * pressing it logs in.
   */
  private void actualizarHabilitaciones(){
    if(lista.getModel().getSize()!=0) btnIniciar.setText("Iniciar");
    btnIniciar.setEnabled(lista.getModel().getSize()==0 || lista.getSelectedIndex()!=-1);
  }
  private void procCambioPass(){
    // Reads the current caps-lock state from the toolkit rather than from the key event, so the
    // label stays correct after focus changes.
    boolean caps = Toolkit.getDefaultToolkit().getLockingKeyState(java.awt.event.KeyEvent.VK_CAPS_LOCK);
    lblMayusculas.setVisible(caps);    
  }      

  /**
   * Reads config_rmi.txt line by line: RMI address, proxy, last nick, last company rut. Missing
   * trailing lines become empty strings. A read error, including an empty file, where
   * urlRMI.endsWith fails on null, opens a prompt that either exits the program or opens the
   * configuration dialog and retries, repeating until a read succeeds or the user exits.
   */
  private void leerConfigRMI(){
    BufferedReader lector = null;
    try{
      lector = new BufferedReader(new FileReader("config_rmi.txt"));
      urlRMI = lector.readLine();
      urlProxy = lector.readLine();
      ultNick = lector.readLine();
      ultRutEmpresa = lector.readLine();
      if(ultNick==null) ultNick="";
      if(ultRutEmpresa==null) ultRutEmpresa="";
      lector.close();
      // A trailing "I" on the address marks indirect mode. It is stripped here and added back when
      // the file is saved.
      modoIndirecto = urlRMI.endsWith("I");
      if(modoIndirecto){
        urlRMI = urlRMI.substring(0, urlRMI.length()-1);
        try{
          // Sends RMI traffic through HTTP. RMISocketFactory accepts only one factory per JVM, so
          // on later reads this throws and the message is just printed.
          RMISocketFactory.setSocketFactory(new RMIHttpToCGISocketFactory());
        }catch(Exception e) {
          System.out.println(e.getMessage());
        }
      }
    } catch(Exception e){
      // lector is still null when the file could not be opened; the resulting exception is
      // swallowed here.
      try{ lector.close(); } catch(Exception ex) {}
      boolean ok = UtilI.confirmWarning(this, "Error de lectura:  No se pudo leer correctamente el archivo config_rmi.txt\n\n"+
                                                             "Este es el archivo donde se guardan los parámetros para poder conectarse al servidor.\n\n"+
                                                             "Puede considerar revisar modo de ejecución del programa.\n(la opción preferente es marcar compatibilidad con Windows XP SP3, y permiso de administrador, en las propiedades del acceso directo del programa).\nSi no se soluciona, entonces el archivo en cuestión puede haberse malogrado, y tendrá que volver a escribir los parámetros de conexión.\n\n"+
                                                             "Que desea hacer?\n\n"+
                                                             "Presione SÍ para cerrar, revisar propiedades del acceso directo, e intentar de nuevo.\n\n"+
                                                             "Presione NO para indicar los parámetros de conexión nuevamente.");
      if(ok){
        setVisible(false);
        dispose();
        System.exit(0);
      }else{
        // The extra true argument presumably makes the configuration dialog write the file before
        // returning, so the recursive read below can pick it up.
        new VConfigConexionRMI(this, true, true);
        leerConfigRMI(); // reintento después de la escritura
      }
    }
  }   
    
    
  
  /** This method is called from within the constructor to
   * initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is
   * always regenerated by the Form Editor.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    jPanel1 = new javax.swing.JPanel();
    lblPassword = new javax.swing.JLabel();
    lblUsuario = new javax.swing.JLabel();
    txtUsuario = new javax.swing.JTextField();
    jLabel4 = new javax.swing.JLabel();
    txtPassword = new javax.swing.JPasswordField();
    lblSeleccioneEmpresa = new javax.swing.JLabel();
    jScrollPane1 = new javax.swing.JScrollPane();
    lista = new javax.swing.JList();
    lblAutentifiquese = new javax.swing.JLabel();
    jPanel3 = new javax.swing.JPanel();
    btnActualizar = new javax.swing.JButton();
    jPanel2 = new javax.swing.JPanel();
    btnIniciar = new javax.swing.JButton();
    btnConfigRMI = new javax.swing.JButton();
    panelArriba = new javax.swing.JPanel();
    panelTituloInicioSesion = new javax.swing.JPanel();
    jLabel1 = new javax.swing.JLabel();
    panelPrimeraClave = new javax.swing.JPanel();
    btnValidarPrimeraClave = new javax.swing.JButton();
    txtPrimeraClave = new javax.swing.JPasswordField();
    lblPrimeraClave = new javax.swing.JLabel();
    lblMayusculas = new javax.swing.JLabel();
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Layla-facturación");
    addWindowListener(this);

    // Every component is placed at fixed pixel coordinates through AbsoluteLayout, so moving one
    // means editing its constraints by hand.
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    lblPassword.setText("Password");
    jPanel1.add(lblPassword, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 315, -1, -1));

    lblUsuario.setText("Usuario");
    jPanel1.add(lblUsuario, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 288, -1, -1));

    txtUsuario.addActionListener(this);

    jPanel1.add(txtUsuario, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 288, 144, -1));

    jPanel1.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 160, -1, -1));

    txtPassword.addActionListener(this);
    txtPassword.addFocusListener(this);
    txtPassword.addKeyListener(this);

    jPanel1.add(txtPassword, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 315, 144, -1));

    lblSeleccioneEmpresa.setForeground(new java.awt.Color(0, 0, 255));
    lblSeleccioneEmpresa.setText("2.- SELECCIONE EMPRESA :");
    jPanel1.add(lblSeleccioneEmpresa, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

    lista.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    lista.addListSelectionListener(this);

    jScrollPane1.setViewportView(lista);

    jPanel1.add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, 315, 135));

    lblAutentifiquese.setForeground(new java.awt.Color(0, 0, 255));
    lblAutentifiquese.setText("3.- AUTENTIFÍQUESE :");
    jPanel1.add(lblAutentifiquese, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 261, -1, -1));

    jPanel3.setLayout(new java.awt.FlowLayout(2, 12, 5));

    btnActualizar.setText("Actualizar Programa");
    btnActualizar.addActionListener(this);

    jPanel3.add(btnActualizar);

    jPanel1.add(jPanel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 396, 342, 36));

    jPanel2.setLayout(new java.awt.FlowLayout(2));

    btnIniciar.setText("Conectar");
    btnIniciar.addActionListener(this);

    jPanel2.add(btnIniciar);

    btnConfigRMI.setText("config...");
    btnConfigRMI.addActionListener(this);

    jPanel2.add(btnConfigRMI);

    jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 351, 225, 36));

    // Holds two cards: "card1" with the title and "card2" with the first-key entry. The
    // constructors choose between them.
    panelArriba.setLayout(new java.awt.CardLayout());

    jLabel1.setFont(new java.awt.Font("Tahoma", 1, 24));
    jLabel1.setForeground(new java.awt.Color(0, 0, 255));
    jLabel1.setText("Inicio de Sesión");
    panelTituloInicioSesion.add(jLabel1);

    panelArriba.add(panelTituloInicioSesion, "card1");

    panelPrimeraClave.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    btnValidarPrimeraClave.setText("Aceptar");
    btnValidarPrimeraClave.addActionListener(this);

    panelPrimeraClave.add(btnValidarPrimeraClave, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 36, -1, -1));

    txtPrimeraClave.addActionListener(this);

    panelPrimeraClave.add(txtPrimeraClave, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, 243, -1));

    lblPrimeraClave.setForeground(new java.awt.Color(0, 0, 255));
    lblPrimeraClave.setText("1.- INGRESE PRIMERA CLAVE :");
    panelPrimeraClave.add(lblPrimeraClave, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

    panelArriba.add(panelPrimeraClave, "card2");

    jPanel1.add(panelArriba, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 13, 333, -1));

    lblMayusculas.setFont(new java.awt.Font("Tahoma", 1, 11));
    lblMayusculas.setForeground(new java.awt.Color(198, 136, 0));
    lblMayusculas.setText("Bloq Mayús ON");
    jPanel1.add(lblMayusculas, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 337, -1, -1));

    getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 351, 432));

    pack();
  }//GEN-END:initComponents

  /**
   * Routes every ActionEvent by comparing its source with each component; sources not listed are
   * ignored.
   */
  public void actionPerformed(java.awt.event.ActionEvent evt) {
    //GEN-FIRST:event_actionPerformed
    if (evt.getSource() == txtUsuario) {
      txtUsuarioActionPerformed(evt);
    }
    else if (evt.getSource() == txtPassword) {
      txtPasswordActionPerformed(evt);
    }
    else if (evt.getSource() == btnActualizar) {
      btnActualizarActionPerformed(evt);
    }
    else if (evt.getSource() == btnIniciar) {
      btnIniciarActionPerformed(evt);
    }
    else if (evt.getSource() == btnConfigRMI) {
      btnConfigRMIActionPerformed(evt);
    }
    else if (evt.getSource() == btnValidarPrimeraClave) {
      btnValidarPrimeraClaveActionPerformed(evt);
    }
    else if (evt.getSource() == txtPrimeraClave) {
      txtPrimeraClaveActionPerformed(evt);
    }
    //GEN-LAST:event_actionPerformed
  }

  public void focusGained(java.awt.event.FocusEvent evt) {
    //GEN-FIRST:event_focusGained
    if (evt.getSource() == txtPassword) {
      txtPasswordFocusGained(evt);
    }
    //GEN-LAST:event_focusGained
  }

  public void focusLost(java.awt.event.FocusEvent evt) {
    //GEN-FIRST:event_focusLost
    //GEN-LAST:event_focusLost
  }

  public void keyPressed(java.awt.event.KeyEvent evt) {
    //GEN-FIRST:event_keyPressed
    if (evt.getSource() == txtPassword) {
      txtPasswordKeyPressed(evt);
    }
    //GEN-LAST:event_keyPressed
  }

  public void keyReleased(java.awt.event.KeyEvent evt) {
    //GEN-FIRST:event_keyReleased
    if (evt.getSource() == txtPassword) {
      txtPasswordKeyReleased(evt);
    }
    //GEN-LAST:event_keyReleased
  }

  public void keyTyped(java.awt.event.KeyEvent evt) {
    //GEN-FIRST:event_keyTyped
    //GEN-LAST:event_keyTyped
  }

  public void windowActivated(java.awt.event.WindowEvent evt) {
    //GEN-FIRST:event_windowActivated
    //GEN-LAST:event_windowActivated
  }

  public void windowClosed(java.awt.event.WindowEvent evt) {
    //GEN-FIRST:event_windowClosed
    //GEN-LAST:event_windowClosed
  }

  public void windowClosing(java.awt.event.WindowEvent evt) {
    //GEN-FIRST:event_windowClosing
    if (evt.getSource() == this) {
      // The window is already set to DISPOSE_ON_CLOSE; this also hides and disposes it explicitly,
      // leaving conexionOK false.
      closeDialog(evt);
    }
    //GEN-LAST:event_windowClosing
  }

  public void windowDeactivated(java.awt.event.WindowEvent evt) {
    //GEN-FIRST:event_windowDeactivated
    //GEN-LAST:event_windowDeactivated
  }

  public void windowDeiconified(java.awt.event.WindowEvent evt) {
    //GEN-FIRST:event_windowDeiconified
    //GEN-LAST:event_windowDeiconified
  }

  public void windowIconified(java.awt.event.WindowEvent evt) {
    //GEN-FIRST:event_windowIconified
    //GEN-LAST:event_windowIconified
  }

  public void windowOpened(java.awt.event.WindowEvent evt) {
    //GEN-FIRST:event_windowOpened
    //GEN-LAST:event_windowOpened
  }

  public void valueChanged(ListSelectionEvent evt) {
    //GEN-FIRST:event_valueChanged
    if (evt.getSource() == lista) {
      listaValueChanged(evt);
    }
    //GEN-LAST:event_valueChanged
  }

/**
 * Refreshes the button state, then sends focus to the user field if it is empty, otherwise to the
 * password field.
 */
private void listaValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_listaValueChanged
  actualizarHabilitaciones();
  
  if(lista.getSelectedIndex()!=-1){
    if(txtUsuario.getText().length()==0)  txtUsuario.requestFocus();
    else                                  txtPassword.requestFocus();
  }
}//GEN-LAST:event_listaValueChanged

private void btnConfigRMIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnConfigRMIActionPerformed
  // Opens the connection settings dialog. Companies are reloaded only if none are listed yet. If a
  // list is already shown, new settings take effect at the next login, because conectar re-reads
  // the file.
  new VConfigConexionRMI(this, true);
  if(lista.getModel().getSize()==0){
    cargarEmpresas();
    actualizarHabilitaciones();
  }
}//GEN-LAST:event_btnConfigRMIActionPerformed

private void txtPasswordActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtPasswordActionPerformed
  // Pressing Enter in the password or user field acts like the main button, but only while it is
  // enabled.
  if(btnIniciar.isEnabled()) btnIniciarActionPerformed(null);
  
}//GEN-LAST:event_txtPasswordActionPerformed

private void txtUsuarioActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtUsuarioActionPerformed
  if(btnIniciar.isEnabled()) btnIniciarActionPerformed(null);
}//GEN-LAST:event_txtUsuarioActionPerformed

  /**
   * Becomes true only after the server accepts the login; callers check it once the dialog has
   * closed.
   */
  public boolean conexionOK = false;
  /**
   * Replaced by the object the server returns from getPorUsuario.
   */
  private Usuario usuario = null;
  /**
   * urlRMI is the stored address text, which may contain a comma; urlRMI_real is the single
   * address actually used for the last lookup; ultNick and ultRutEmpresa come from the third and
   * fourth lines of the file.
   */
  private String urlRMI,urlProxy,urlRMI_real,ultRutEmpresa,ultNick;
  private Empresa empresa;
  private boolean modoIndirecto=false;
  
  /**
   * Re-reads the configuration before each attempt so that changes made through the settings
   * dialog apply without reopening this dialog.
   */
  private void conectar(){
    if(lista.getSelectedIndex()==-1) return;
    
    leerConfigRMI();
    intentarConexionRMI();
  }
  
private void btnIniciarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnIniciarActionPerformed
  
  // With no companies listed, the button loads them; otherwise it logs in with the selected
  // company.
  if(lista.getModel().getSize()==0) cargarEmpresas(); 
  else conectar();
}//GEN-LAST:event_btnIniciarActionPerformed

  
  /**
   * Logs in with the form's fields and the selected company. Any failure shows an error and
   * returns with the dialog still open; success sets conexionOK, saves the settings and closes the
   * dialog.
   */
  private void intentarConexionRMI() {
    
    
    if(urlProxy.length()>2){
      System.setProperty("http.proxySet", "true");   // Para que se conecte por el servidor proxy
      System.setProperty("http.proxyHost", urlProxy.substring(0,urlProxy.indexOf(':')));
      System.setProperty("http.proxyPort", urlProxy.substring(urlProxy.indexOf(':')+1));
    }
    
    /* se obtiene el objeto remoto */
    
    
    
    UsuarioI usuarioRemoto=null ;
    if(urlRMI.indexOf(',')!=-1){
      urlRMI_real = urlRMI.substring(0, urlRMI.indexOf(','));
      try {   
          usuarioRemoto = (UsuarioI)Naming.lookup("rmi://"+urlRMI_real+"/Usuario");
          
      } catch (Exception e) {
          
          // se intenta con el segundo servidor
          urlRMI_real = urlRMI.substring(0,urlRMI.indexOf(':')+1);
          urlRMI_real+= urlRMI.substring(urlRMI.indexOf(',')+1);
          try{
            usuarioRemoto = (UsuarioI) Naming.lookup("rmi://"+urlRMI_real+"/Usuario");
          }catch(Exception ex){
            UtilI.showError(this, "No se logró conectar. Está prendido el servidor?");
            ex.printStackTrace();
            return;
          }
          // After the fallback address works, the two entries in urlRMI are swapped so the working
          // one is tried first next time. For example, "srv:1099,2099" becomes "srv:2099,1099",
          // and the saved file keeps that order.
          urlRMI = (urlRMI.substring(0,urlRMI.indexOf(':')+1)+
                    urlRMI.substring(urlRMI.indexOf(',')+1))+','+
                    urlRMI.substring(urlRMI.indexOf(':')+1, urlRMI.indexOf(','));
      }
    } else{
      urlRMI_real = urlRMI;
      try{
        usuarioRemoto = (UsuarioI) Naming.lookup("rmi://"+urlRMI_real+"/Usuario");
      }catch(Exception ex){
        UtilI.showError(this, "No se logró conectar. Está prendido el servidor?");
        ex.printStackTrace();
        return;
      }
    }
    
    usuario = new Usuario();
    // The nick is passed through Util.formatearMay before it is sent to the server.
    usuario.nick = Util.formatearMay(txtUsuario.getText());
    try{
      // setPassword can throw; any such failure is reported as a missing cryptographic algorithm
      // and stops the login.
      if(txtPassword.getPassword().length==0) usuario.setPassword("123456");
      else                                    usuario.setPassword(new String(txtPassword.getPassword()));
    }catch(Exception e) { UtilI.showError(this, "Falta algoritmo criptográfico en el host local"); return;  }
    
    // If the local IP cannot be determined, an empty IP is sent and the login goes on; the other
    // overload stops instead.
    try{ usuario.ip =  InetAddress.getLocalHost().getHostAddress(); }
    catch(Exception e){ 
      System.out.println("No se logró determinar IP del host local:\n"+e.getMessage());
      usuario.ip = "";
    }
    
    // conectar returns early when nothing is selected, so a selection exists at this point.
    empresa = (Empresa)lista.getSelectedValue();
    usuario.idEmpresa = empresa.rut;
    
    try{
      // The server decides whether the login is accepted; an exception from it is shown and leaves
      // conexionOK false.
      usuario = usuarioRemoto.getPorUsuario(usuario);
    }catch(Exception e){
      UtilI.showError(this, e);
      return;
    }
    conexionOK = true;
    
    
    /* se guarda en un archivo la url del servidor para tener disponible el valor
     * la proxima vez que se abra la aplicacion
     */
    SwingWorkerMio worker = new SwingWorkerMio(){
      // Runs off the event thread. It rewrites all four lines of config_rmi.txt in the order
      // leerConfigRMI reads them, using the server-returned nick and company id. Write errors are
      // only printed.
      public Object construct(){
        
        try{
          PrintWriter p = new PrintWriter(new FileWriter("config_rmi.txt"));
          String s = urlRMI;
          if(modoIndirecto) s = urlRMI+"I";
          p.println(s);
          p.println(urlProxy);
          p.println(usuario.nick);
          p.println(usuario.idEmpresa);
          p.close();
        }catch(Exception e){ System.out.println(e.getMessage()); e.printStackTrace(); }
        return null;
      }
    };
    worker.start();
    
    // The dialog closes right after the worker starts, without waiting for the file write to
    // finish.
    setVisible(false);
    dispose();
  }
  
  /**
   * Same flow as the no-argument overload, but the company id, nick and password come from the
   * caller, and the empresa field is left untouched.
   */
  private void intentarConexionRMI(String idEmpresa, String nick, String pass) {
    
    
    if(urlProxy.length()>2){
      System.setProperty("http.proxySet", "true");   // Para que se conecte por el servidor proxy
      System.setProperty("http.proxyHost", urlProxy.substring(0,urlProxy.indexOf(':')));
      System.setProperty("http.proxyPort", urlProxy.substring(urlProxy.indexOf(':')+1));
    }
    
    /* se obtiene el objeto remoto */
    
    
    
    UsuarioI usuarioRemoto=null ;
    if(urlRMI.indexOf(',')!=-1){
      urlRMI_real = urlRMI.substring(0, urlRMI.indexOf(','));
      try {   
          usuarioRemoto = (UsuarioI)Naming.lookup("rmi://"+urlRMI_real+"/Usuario");
          
      } catch (Exception e) {
          
          // se intenta con el segundo servidor
          urlRMI_real = urlRMI.substring(0,urlRMI.indexOf(':')+1);
          urlRMI_real+= urlRMI.substring(urlRMI.indexOf(',')+1);
          try{
            usuarioRemoto = (UsuarioI) Naming.lookup("rmi://"+urlRMI_real+"/Usuario");
          }catch(Exception ex){
            UtilI.showError(this, "No se logró conectar. Está prendido el servidor?");
            ex.printStackTrace();
            return;
          }
          urlRMI = (urlRMI.substring(0,urlRMI.indexOf(':')+1)+
                    urlRMI.substring(urlRMI.indexOf(',')+1))+','+
                    urlRMI.substring(urlRMI.indexOf(':')+1, urlRMI.indexOf(','));
      }
    } else{
      urlRMI_real = urlRMI;
      try{
        usuarioRemoto = (UsuarioI) Naming.lookup("rmi://"+urlRMI_real+"/Usuario");
      }catch(Exception ex){
        UtilI.showError(this, "No se logró conectar. Está prendido el servidor?");
        ex.printStackTrace();
        return;
      }
    }
    
    usuario = new Usuario();
    usuario.nick = nick;
    try{
      if(pass.length()==0) usuario.setPassword("123456");
      else                                    usuario.setPassword(pass);
    }catch(Exception e) { UtilI.showError(this, "Falta algoritmo criptográfico en el host local"); return;  }
    
    // Here a failure to get the local IP aborts the login with an error.
    try{ usuario.ip =  InetAddress.getLocalHost().getHostAddress(); }
    catch(Exception e){ UtilI.showError(this, "No se logró determinar IP del host local"); return; }
    
    
    usuario.idEmpresa = idEmpresa;
    
    try{
      usuario = usuarioRemoto.getPorUsuario(usuario);
    }catch(Exception e){
      UtilI.showError(this, e);
      return;
    }
    conexionOK = true;
    
    
    /* se guarda en un archivo la url del servidor para tener disponible el valor
     * la proxima vez que se abra la aplicacion
     */
    class SwingWorkerMio extends SwingWorker{
      public Object doInBackground(){
        
        try{
          PrintWriter p = new PrintWriter(new FileWriter("config_rmi.txt"));
          String s = urlRMI;
          if(modoIndirecto) s = urlRMI+"I";
          p.println(s);
          p.println(urlProxy);
          p.println(usuario.nick);
          p.println(usuario.idEmpresa);
          p.close();
        }catch(Exception e){ System.out.println(e.getMessage()); e.printStackTrace(); }
        return null;
      }
    };
    SwingWorkerMio worker = new SwingWorkerMio();
    worker.execute();
    
    setVisible(false);
    dispose();
  }
  /** Getter for property usuario.
   * @return Value of property usuario.
   */
  public Usuario getUsuario() {
    // Holds the server-returned user after a successful login; otherwise null or the unaccepted
    // local object.
    return usuario;
  }
  /** Getter for property empresa.
   * @return Value of property empresa.
   */
  public Empresa getEmpresa() {
    return empresa;
  }
  
  /** Getter for property urlRMI_real.
   * @return Value of property urlRMI_real.
   */
  public String getUrlRMI() {
    // Returns the single address used for the last lookup, not the stored text that may list two
    // addresses.
    return urlRMI_real;
  }
  
  
  
  private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
    setVisible(false);
    dispose();
  }//GEN-LAST:event_closeDialog
  
private void btnActualizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnActualizarActionPerformed
  // Appends the lowercased code entered by the user to the base address and downloads act.zip into
  // the working directory; a cancelled prompt returns null and aborts the update.
  String url = "actualizaciones.example/";
  String cod = UtilI.askText(this, "Código?");
  if(cod==null) return;
  url += cod.toLowerCase();
  TransferidorWeb transf = new TransferidorWeb("Actualización del Programa", true);
  transf.setBajadaHTTP(url,"act.zip","act.zip");
  VProgreso v = new VProgreso(this, true, transf);
  // Only when the download finished successfully does the program start the separate updater and
  // exit.
  if(v.terminoOk()){
    // se lanza el actualizador con la carpeta del programa y el zip descargado
    String path = new File("").getAbsoluteFile().getAbsolutePath();
    String zip = path+File.separator+"act.zip";
    // Separators are replaced by "*" in both arguments, e.g. "C:\app" becomes "C:*app", presumably
    // for the updater to convert back.
    path = path.replace(File.separator, "*");
    zip = zip.replace(File.separator, "*");
    String comando = "jre"+File.separator+"bin"+File.separator+"java.exe -jar layla-act.jar \""+path+"\" \""+zip+"\"";
    // On macOS the java on the system path is used; on every other system the bundled
    // jre/bin/java.exe is used.
    if(System.getProperty("os.name").toUpperCase().indexOf("MAC")!=-1){
      comando = "java -jar layla-act.jar \""+path+"\" \""+zip+"\"";
    }
    System.out.println(comando);
      try{
      // If starting the updater fails, the error is shown and the dialog stays open. On success,
      // the program exits so the updater can replace its files.
      Runtime.getRuntime().exec(comando);
      } catch(IOException ex) { System.out.println(""+ex.toString()); UtilI.showError(this, ex); return; }
    setVisible(false);
    dispose();
    System.out.println("cerrando");
    System.exit(0);
  }
}//GEN-LAST:event_btnActualizarActionPerformed

private void btnValidarPrimeraClaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnValidarPrimeraClaveActionPerformed
  // Both the Aceptar button and Enter in the first-key field validate the key the same way.
  validarClave();
}//GEN-LAST:event_btnValidarPrimeraClaveActionPerformed

private void txtPrimeraClaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_txtPrimeraClaveActionPerformed
  validarClave();
}//GEN-LAST:event_txtPrimeraClaveActionPerformed

private void txtPasswordKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtPasswordKeyPressed
  // Key press, key release and focus gain in the password field all refresh the caps-lock label,
  // so it follows toggles made while typing.
  procCambioPass();
}//GEN-LAST:event_txtPasswordKeyPressed

private void txtPasswordKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_txtPasswordKeyReleased
  procCambioPass();
}//GEN-LAST:event_txtPasswordKeyReleased

private void txtPasswordFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_txtPasswordFocusGained
  procCambioPass();
}//GEN-LAST:event_txtPasswordFocusGained

  /**
   * Commits pending edits and pauses 100 ms before loading companies with the first key. A
   * successful load that returns no companies is treated as a wrong key; a failed load has already
   * shown its own error.
   */
  private void validarClave(){
    UtilI.commitEdits(this);
    try{
      Thread.sleep(100);
    }catch(Exception ex){}
    boolean cargo = cargarEmpresas();
    if(cargo && lista.getModel().getSize()==0){
      UtilI.showError(this, "Clave incorrecta");
      txtPrimeraClave.requestFocus();
      return;
    }
  }  
  
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton btnActualizar;
  private javax.swing.JButton btnConfigRMI;
  private javax.swing.JButton btnIniciar;
  private javax.swing.JButton btnValidarPrimeraClave;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel4;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JLabel lblAutentifiquese;
  private javax.swing.JLabel lblMayusculas;
  private javax.swing.JLabel lblPassword;
  private javax.swing.JLabel lblPrimeraClave;
  private javax.swing.JLabel lblSeleccioneEmpresa;
  private javax.swing.JLabel lblUsuario;
  /**
   * Holds the Empresa objects set by cargarEmpresas. Its single selection decides whether
   * btnIniciar is enabled and which company is sent at login.
   */
  private javax.swing.JList lista;
  private javax.swing.JPanel panelArriba;
  private javax.swing.JPanel panelPrimeraClave;
  private javax.swing.JPanel panelTituloInicioSesion;
  private javax.swing.JPasswordField txtPassword;
  /**
   * Read by cargarEmpresas as the first key sent with the company query.
   */
  private javax.swing.JPasswordField txtPrimeraClave;
  private javax.swing.JTextField txtUsuario;
  // End of variables declaration//GEN-END:variables
  
}
