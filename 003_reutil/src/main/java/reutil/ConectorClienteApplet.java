/*
 * Modal login dialog that talks to an RMI object bound as "Usuario" at urlRMI. At construction it
 * fetches the company list and preselects either the only entry or the one whose rut equals
 * ultRutEmpresa. Pressing Iniciar, or Enter in either text field, reloads companies while the list
 * is empty. Otherwise it builds a Usuario from the fields and asks the remote object for the
 * matching user. Only a successful lookup sets conexionOK and closes the dialog, after which
 * callers read getUsuario, getEmpresa and getUrlRMI.
 */
package reutil;

import java.net.InetAddress;
import java.rmi.Naming;
import java.util.Vector;

import javax.swing.JFrame;

public class ConectorClienteApplet extends javax.swing.JDialog implements java.awt.event.WindowListener, java.awt.event.ActionListener, javax.swing.event.ListSelectionListener  {
   /**
    * The components must exist before cargarEmpresas fills the list, and actualizarHabilitaciones
    * runs after it so the button matches the loaded list.
    */
   public ConectorClienteApplet(JFrame padre)
   {
      super(padre, true);
      initComponents();
      cargarEmpresas();
      txtUsuario.setText(ultNick);
      txtPassword.requestFocus();
      actualizarHabilitaciones();
      setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
      UtilI.showWindow(this);
   }
   
   /**
    * leerConfigRMI has an empty body, so urlRMI and urlProxy keep their field values. A failed
    * lookup shows an error and leaves the list as it was, while a failing getEmpresas call leaves
    * it empty.
    */
   private void cargarEmpresas()
   {
      leerConfigRMI();
      // urlProxy must be host:port with a colon: "proxy:8080" sets host "proxy" and port "8080",
      // while the empty default sets no proxy.
      if ( urlProxy.length()>2 )
      {
         System.setProperty("http.proxySet", "true");
         System.setProperty("http.proxyHost", urlProxy.substring(0,urlProxy.indexOf(':')) );
         System.setProperty("http.proxyPort", urlProxy.substring(urlProxy.indexOf(':')+1) );
      }
      UsuarioI usuario;
      try
      {
         usuario = (UsuarioI)Naming.lookup("rmi://"+urlRMI+"/Usuario");
      }
      catch(Exception ex)
      {
         UtilI.showError(this,"No se logr\u00f3 conectar. Est\u00e1 prendido el servidor?\n"+ex.getMessage());
         ex.printStackTrace();
         return;
      }
      Vector<Empresa> empresas = new Vector();
      try{ empresas = usuario.getEmpresas("ALLFORME"); }
      catch(Exception ex){ UtilI.showError(this,ex); }
      lista.setListData(empresas);
      // A lone company is selected directly. Otherwise the first one whose rut equals
      // ultRutEmpresa is selected, and with no match nothing is.
      if ( lista.getModel().getSize()==1 )
         lista.setSelectedIndex(0);
      else
         for(int i=0; i<lista.getModel().getSize(); i++)
         {
            Empresa emp = (Empresa)lista.getModel().getElementAt(i);
            if ( emp.rut.equals(ultRutEmpresa) )
            {
               lista.setSelectedIndex(i);
               break;
            }
         }
   }
   
   /**
    * The button is enabled when a company is selected, or when the list is empty so that pressing
    * it retries the load. Its label starts as "Conectar" and becomes "Iniciar" once any company
    * has loaded; nothing sets it back.
    */
   private void actualizarHabilitaciones()
   {
      if ( lista.getModel().getSize()!=0 )
         btnIniciar.setText("Iniciar");
      btnIniciar.setEnabled( lista.getModel().getSize()==0 || lista.getSelectedIndex()!=-1 );
   }
   
   private void leerConfigRMI()
   {
   }
   
   public boolean conexionOK = false;
   private Usuario usuario = null;
   /**
    * host:port of the RMI registry used by both lookups.
    */
   private String urlRMI = "192.168.2.200:2001";
   private String urlProxy = "";
   private String ultRutEmpresa;
   private String ultNick;
   private Empresa empresa;

   
   public Usuario getUsuario() { return usuario; }
   
   private javax.swing.JButton btnConfigRMI;
   private javax.swing.JButton btnIniciar;
   private javax.swing.JLabel jLabel1;
   private javax.swing.JLabel jLabel2;
   private javax.swing.JLabel jLabel4;
   private javax.swing.JPanel jPanel1;
   private javax.swing.JScrollPane jScrollPane1;
   private javax.swing.JList lista;
   private javax.swing.JPasswordField txtPassword;
   private javax.swing.JTextField txtUsuario;
   
   private void initComponents() {//GEN-BEGIN:initComponents
       jPanel1 = new javax.swing.JPanel();
       javax.swing.JLabel lblPassword = new javax.swing.JLabel();
       javax.swing.JLabel lblUsuario = new javax.swing.JLabel();
       txtUsuario = new javax.swing.JTextField();
       btnIniciar = new javax.swing.JButton();
       jLabel4 = new javax.swing.JLabel();
       txtPassword = new javax.swing.JPasswordField();
       btnConfigRMI = new javax.swing.JButton();
       jLabel1 = new javax.swing.JLabel();
       jScrollPane1 = new javax.swing.JScrollPane();
       lista = new javax.swing.JList();
       jLabel2 = new javax.swing.JLabel();

       getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

       setTitle("Inicio de Sesi\u00f3n.");
       addWindowListener(this);

       jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

       lblPassword.setText("Password");
       jPanel1.add(lblPassword, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 243, -1, -1));

       lblUsuario.setText("Usuario");
       jPanel1.add(lblUsuario, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 216, -1, -1));

       txtUsuario.addActionListener(this);

       jPanel1.add(txtUsuario, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 216, 140, -1));

       btnIniciar.setText("Conectar");
       // Every button and field registers this dialog as its listener, and actionPerformed tells
       // them apart by event source.
       btnIniciar.addActionListener(this);

       jPanel1.add(btnIniciar, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 297, -1, -1));

       jPanel1.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 160, -1, -1));

       txtPassword.addActionListener(this);

       jPanel1.add(txtPassword, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 243, 140, -1));

       btnConfigRMI.setText("config...");
       btnConfigRMI.addActionListener(this);

       jPanel1.add(btnConfigRMI, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 297, -1, -1));

       jLabel1.setForeground(new java.awt.Color(0, 0, 255));
       jLabel1.setText("1.- SELECCIONE EMPRESA :");
       jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

       lista.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
       lista.addListSelectionListener(this);

       jScrollPane1.setViewportView(lista);

       jPanel1.add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 270, 140));

       jLabel2.setForeground(new java.awt.Color(0, 0, 255));
       jLabel2.setText("2.- AUTENTIF\u00cdQUESE :");
       jPanel1.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 189, -1, -1));

       getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 310, 333));

       pack();
   }//GEN-END:initComponents
   
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (evt.getSource() == txtUsuario) {
            txtUsuarioActionPerformed(evt);
        }
        else if (evt.getSource() == btnIniciar) {
            btnIniciarActionPerformed(evt);
        }
        else if (evt.getSource() == txtPassword) {
            txtPasswordActionPerformed(evt);
        }
        else if (evt.getSource() == btnConfigRMI) {
            btnConfigRMIActionPerformed(evt);
        }
    }

    public void windowActivated(java.awt.event.WindowEvent evt) {
    }

    public void windowClosed(java.awt.event.WindowEvent evt) {
    }

    /**
     * Closing from the title bar disposes the dialog without setting conexionOK, so the caller
     * sees a cancelled login.
     */
    public void windowClosing(java.awt.event.WindowEvent evt) {
        if (evt.getSource() == this) {
            closeDialog(evt);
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

    public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
        if (evt.getSource() == lista) {
            listaValueChanged(evt);
        }
    }

   /**
    * With a company chosen, focus goes to the nick field if it is empty, otherwise to the
    * password.
    */
   private void listaValueChanged(javax.swing.event.ListSelectionEvent evt)
   {
      actualizarHabilitaciones();
      if ( lista.getSelectedIndex()!=-1 )
         if ( txtUsuario.getText().length()==0 )
            txtUsuario.requestFocus();
         else
            txtPassword.requestFocus();
   }
   
   /**
    * Once the VConfigConexionRMI call returns, companies are reloaded only if none had loaded
    * before.
    */
   private void btnConfigRMIActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_btnConfigRMIActionPerformed
      new VConfigConexionRMI(this, true);
      if ( lista.getModel().getSize()==0 )
      {
         cargarEmpresas();
         actualizarHabilitaciones();
      }
   }//GEN-LAST:event_btnConfigRMIActionPerformed
   
   /**
    * Enter acts like the button only while it is enabled; passing a null event works because the
    * handler ignores its argument.
    */
   private void txtPasswordActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_txtPasswordActionPerformed
      if ( btnIniciar.isEnabled() )
         btnIniciarActionPerformed(null);
   }//GEN-LAST:event_txtPasswordActionPerformed
   
   private void txtUsuarioActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_txtUsuarioActionPerformed
      if ( btnIniciar.isEnabled() )
         btnIniciarActionPerformed(null);
   }//GEN-LAST:event_txtUsuarioActionPerformed
   
   /**
    * Returns at once without a selected company, so intentarConexionRMI can cast the selected
    * value.
    */
   private void conectar()
   {
      if ( lista.getSelectedIndex()==-1 ) return;
      leerConfigRMI();
      intentarConexionRMI();
   }
   
   private void btnIniciarActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_btnIniciarActionPerformed
      if ( lista.getModel().getSize()==0 )
      {
         cargarEmpresas();
         actualizarHabilitaciones();
      }
      else
         conectar();
   }//GEN-LAST:event_btnIniciarActionPerformed
   
   /**
    * The local usuario is the remote stub and shadows the field; this.usuario holds the Usuario
    * built here and, later, the server's answer.
    */
   private void intentarConexionRMI()
   {
      if ( urlProxy.length()>2 )
      {
         System.setProperty("http.proxySet", "true");
         System.setProperty("http.proxyHost", urlProxy.substring(0,urlProxy.indexOf(':')) );
         System.setProperty("http.proxyPort", urlProxy.substring(urlProxy.indexOf(':')+1) );
      }
      
      // The printed numbers 1 to 4 show on standard output how far the attempt got.
      System.out.println("1");
      UsuarioI usuario;
      try
      {
         usuario = (UsuarioI)Naming.lookup("rmi://"+urlRMI+"/Usuario");
      }
      catch(Exception ex)
      {
         UtilI.showError(this,"No se logr\u00f3 conectar. Est\u00e1 prendido el servidor?");
         ex.printStackTrace();
         return;
      }
      System.out.println("2");
      this.usuario = new Usuario();
      this.usuario.nick = Util.formatearMay(txtUsuario.getText());
      try
      {
         // An empty password field is replaced by a fixed default string before setPassword, and
         // any exception from setPassword is reported as a missing cryptographic algorithm.
         if ( txtPassword.getPassword().length==0 )
            this.usuario.setPassword("123456");
         else
            this.usuario.setPassword(new String(txtPassword.getPassword()));
      }
      catch(Exception ex)
      {
         UtilI.showError(this,"Falta algoritmo criptogr\u00e1fico en el host local\n"+ex.getMessage());
         ex.printStackTrace();
         return;
      }
      try
      {
         // The local host's address travels with the request.
         this.usuario.ip = InetAddress.getLocalHost().getHostAddress();
      }
      catch(Exception ex)
      {
         UtilI.showError(this,"No se logr\u00f3 determinar IP del host local");
         return;
      }
      empresa = (Empresa)lista.getSelectedValue();
      this.usuario.idEmpresa = empresa.rut;
      System.out.println("3");
      try
      {
         // The server's Usuario replaces the one built here. On an exception this.usuario keeps
         // the local object and conexionOK stays false.
         this.usuario = usuario.getPorUsuario(this.usuario);
      }
      catch(Exception ex)
      {
         UtilI.showError(this,ex);
         return;
      }
      conexionOK = true;
      System.out.println("4");
      setVisible(false);
      dispose();
   }
   
   public Empresa getEmpresa() { return empresa; }
   public String getUrlRMI() { return urlRMI; }
   /** Closes the dialog */
   private void closeDialog(java.awt.event.WindowEvent evt)
   {//GEN-FIRST:event_closeDialog
      setVisible(false);
      dispose();
   }//GEN-LAST:event_closeDialog
   
}
