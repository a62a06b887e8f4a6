/*
 * Shows the server's connection settings (host, two service ports and two data ports) from static
 * fields of Servidor, lets the user edit them and stores accepted values. Construction builds the
 * widgets, loads the values and starts read-only in mode 2. Modificar switches to mode 4. Guardar,
 * or Enter in any port field while editing, runs saveConfig, which validates, updates the Config
 * table through SCon, copies the values back into Servidor and returns to mode 2. Cancelar reloads
 * from Servidor. The radio buttons rewrite the host field only in mode 4, and every handler reads
 * the shared `mode` field to decide whether to act.
 */
package reutil2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.InetAddress;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import reutil.SCon;
import reutil.UtilI;
import reutil.Validador;

/**
 * Permite ver y cambiar la configuración de conexión del servidor.
 * Lectura y escritura
 */
public class VConfigServidor extends JDialog implements ActionListener, ItemListener, WindowListener {
  
  /**
   * Only ever 2 or 4: init and saveConfig set 2, enableEditing sets 4 and cancelEditing sets 2
   * again, and updateControls derives every widget's enabled or editable state from it.
   */
  private int mode;		// 2=edicion desactivada, 4=activada
  
  private JButton helpHostButton;	// ayuda
  private JButton helpPortButton;
  private JButton helpDataPortButton;
  private JButton cancelButton;		// botones
  private JButton saveButton;
  private JButton modifyButton;
  private ButtonGroup modeGroup;
  private JLabel servicePortLabel;
  private JLabel dataPortLabel;
  private JLabel usageLabel;
  private JLabel commaLabel1;
  private JLabel commaLabel2;
  private JPanel mainPanel;
  private JPanel buttonPanel;
  private JLabel hostLabel;
  private JPanel hostPanel;
  private JRadioButton localOnlyRadio;
  private JRadioButton networkRadio;
  private JTextField dataPortField;		// puertos
  private JTextField dataPortField2;
  private JTextField servicePortField;
  private JTextField servicePortField2;
  private JTextField hostField;		// direccion (ip, puede ser loopback)

  
  /**
   * All setup, including the centering call, runs inside init before the constructor returns.
   */
  public VConfigServidor(JFrame parent, boolean modal) {
    super(parent, modal);
    init();
  }
  
  
/**
 * Implementa la forma para ver/cambiar la configuración
 */
  private void init()
  {
    // Widgets must exist before loadConfig fills them, and loadConfig must select a radio before
    // updateControls picks the host label from that selection.
    initComponents();
    loadConfig();
    
    mode= 2;  // edicion desactivada
    updateControls();
    
    UtilI.showWindow(this);  // centrar
  }
  
  
  /**
   * Inputs, Guardar and Cancelar work only in mode 4 and Modificar only in mode 2, so the user can
   * never reach edit and save controls at the same time.
   */
  private void updateControls() {
    localOnlyRadio.setEnabled(mode==4);
    networkRadio.setEnabled(mode==4);
    cancelButton.setEnabled(mode==4);
    modifyButton.setEnabled(mode==2);
    saveButton.setEnabled(mode==4);
    hostField.setEditable(mode==4);
    servicePortField.setEditable(mode==4);
    servicePortField2.setEditable(mode==4);
    dataPortField.setEditable(mode==4);
    dataPortField2.setEditable(mode==4);
    
    // The label follows the selected radio, not the text in the host field.
    if (localOnlyRadio.isSelected()) {
      hostLabel.setText("Direcci\ufffdn loopback del computador :");
    } else {
      hostLabel.setText("Nombre o IP del Servidor en la red :");
    }
  }
  
  
/**
 * Se carga la configuración actual
 */  
  private void loadConfig()
  {
    // The radio is chosen by whether Validador accepts the host name as a loopback IP. Selecting
    // it fires itemStateChanged, but those handlers act only in mode 4, and mode is 2 whenever
    // this runs, so reloading never rewrites the host field.
    hostField.setText(Servidor.hostName);
    if (Validador.esIPLoopback(Servidor.hostName)) {
      localOnlyRadio.setSelected(true);
    } else networkRadio.setSelected(true);
    
    // A second service port of 0 shows as blank, and saveConfig stores 0 when that field is left
    // blank, so 0 means "no second port" both ways.
    servicePortField.setText(""+ Servidor.rmiPort);
    servicePortField2.setText("");
    if (Servidor.rmiPort2!=0) servicePortField2.setText(""+ Servidor.rmiPort2);
    
    // Data ports show blank when negative, so -1 (which saveConfig writes for an empty second
    // field) round-trips as blank, while 0 shows as "0" because the help text allows it as a
    // value.
    dataPortField.setText("");
    dataPortField2.setText("");
    if (Servidor.dataPort>=0) dataPortField.setText(""+ Servidor.dataPort);
    if (Servidor.dataPort2>=0) dataPortField2.setText(""+ Servidor.dataPort2);
  }
  
/**
 * Inicialización de componentes
 */  
  private void initComponents() {
    
    modeGroup= new ButtonGroup();

    mainPanel= new JPanel();
    servicePortLabel= new JLabel();
    servicePortField= new JTextField();
    dataPortField= new JTextField();
    helpDataPortButton= new JButton();
    dataPortLabel= new JLabel();
    helpPortButton= new JButton();
    buttonPanel= new JPanel();
    modifyButton= new JButton();
    saveButton= new JButton();
    cancelButton= new JButton();
    usageLabel= new JLabel();
    localOnlyRadio= new JRadioButton();
    networkRadio= new JRadioButton();
    hostPanel= new JPanel();
    hostLabel= new JLabel();
    hostField= new JTextField();
    helpHostButton= new JButton();
    commaLabel1= new JLabel();
    servicePortField2= new JTextField();
    commaLabel2= new JLabel();
    dataPortField2= new JTextField();

    // Closing disposes through this setting and also through windowClosing, which calls
    // closeDialog.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Configuración de Conexión con Layla-facturación CLIENTE");
    addWindowListener(this);
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    servicePortLabel.setText("Puerto de atención :");
    mainPanel.add(servicePortLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

    // Enter in a port field fires an ActionEvent that actionPerformed routes to a save attempt,
    // guarded by mode 4.
    servicePortField.addActionListener(this);
    mainPanel.add(servicePortField, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 117, 54, -1));

    dataPortField.addActionListener(this);
    mainPanel.add(dataPortField, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 144, 54, -1));

    helpDataPortButton.setText("?");
    helpDataPortButton.addActionListener(this);
    mainPanel.add(helpDataPortButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 144, -1, -1));

    dataPortLabel.setText("Puerto de intercambio de datos :");
    mainPanel.add(dataPortLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 144, -1, -1));

    helpPortButton.setText("?");
    helpPortButton.addActionListener(this);
    mainPanel.add(helpPortButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 117, -1, -1));

    buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 1));

    modifyButton.setText("Modificar");
    modifyButton.addActionListener(this);
    buttonPanel.add(modifyButton);

    saveButton.setText("Guardar");
    saveButton.addActionListener(this);
    buttonPanel.add(saveButton);

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 207, 423, 36));

    usageLabel.setText("El software se usará:");
    mainPanel.add(usageLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

    modeGroup.add(localOnlyRadio);
    // This default is replaced by loadConfig, which selects the radio matching the stored host.
    localOnlyRadio.setSelected(true);
    localOnlyRadio.setText("SÓLO en ESTE equipo");
    localOnlyRadio.addItemListener(this);
    mainPanel.add(localOnlyRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 45, -1, -1));

    modeGroup.add(networkRadio);
    networkRadio.setText("en este equipo y otros EN RED");
    networkRadio.addItemListener(this);
    // This radio has both an item listener and an action listener, so one click runs
    // useLocalHostNameFromItem and useLocalHostName, and each sets the detected host name.
    networkRadio.addActionListener(this);
    mainPanel.add(networkRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 45, -1, -1));

    hostPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    hostLabel.setText("Nombre o IP del Servidor en la red :");
    hostPanel.add(hostLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

    hostField.setMaximumSize(new java.awt.Dimension(2147483647, 19));
    hostField.setMinimumSize(new java.awt.Dimension(120, 19));
    hostField.setPreferredSize(new java.awt.Dimension(120, 19));
    hostPanel.add(hostField, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 9, 126, -1));

    helpHostButton.setText("?");
    helpHostButton.addActionListener(this);
    hostPanel.add(helpHostButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 9, -1, -1));

    mainPanel.add(hostPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 81, 423, 36));

    commaLabel1.setText(",");
    mainPanel.add(commaLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 126, -1, -1));

    servicePortField2.addActionListener(this);
    mainPanel.add(servicePortField2, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 117, 54, -1));

    commaLabel2.setText(",");
    mainPanel.add(commaLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 153, -1, -1));

    dataPortField2.addActionListener(this);
    mainPanel.add(dataPortField2, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 144, 54, -1));

    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 423, 243));

    pack();
  }
  
  
  /**
   * Dispatches by source identity. Every port field ends in saveConfig only when mode is 4, so
   * Enter in read-only mode does nothing.
   */
  public void actionPerformed(ActionEvent e)
  {
    if      (e.getSource() == servicePortField)  saveIfEditingFromServicePort(e);
    else if (e.getSource() == dataPortField)     saveIfEditingFromDataPort(e);
    else if (e.getSource() == helpDataPortButton)showDataPortHelp(e);
    else if (e.getSource() == helpPortButton)    showServicePortHelp(e);
    else if (e.getSource() == modifyButton)      enableEditing(e);
    else if (e.getSource() == saveButton)        saveConfig(e);
    else if (e.getSource() == cancelButton)      cancelEditing(e);
    else if (e.getSource() == networkRadio)      useLocalHostName(e);
    else if (e.getSource() == helpHostButton)    showHostHelp(e);
    else if (e.getSource() == servicePortField2) saveIfEditingFromSecondPort(e);
    else if (e.getSource() == dataPortField2)    saveIfEditing(e);
  }
  
  /**
   * Item events fire on deselection as well; both handlers check isSelected, so only the newly
   * selected radio acts.
   */
  public void itemStateChanged(ItemEvent e)
  {
    if      (e.getSource() == localOnlyRadio) useLoopback(e);
    else if (e.getSource() == networkRadio)   useLocalHostNameFromItem(e);
  }
  
  public void windowActivated(WindowEvent e) {}
  public void windowClosed(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowOpened(WindowEvent e) {}
  
  public void windowClosing(WindowEvent e)
  {
    if (e.getSource() == this) closeDialog(e);
  }


  
  /**
   * saveConfig ignores its event argument, so null is passed.
   */
  private void saveIfEditing(ActionEvent e)
  {
    if (mode==4) saveConfig(null); 
  }

  private void saveIfEditingFromSecondPort(ActionEvent e)
  {
    if (mode==4) saveConfig(null);
  }

  /**
   * Fills the host field with the name of the local host from InetAddress.getLocalHost. If that
   * lookup throws, the message is printed and the field is left unchanged.
   */
  private void useLocalHostName(ActionEvent e)
  {
    // solo si realmente se activo esta opcion
    if (networkRadio.isSelected()==false ||
            mode!=4) return;  // o si se esta editando
    
    // tratar de obtener el nombre local
    InetAddress host= null;
    try { host= InetAddress.getLocalHost(); }
    catch (Exception ex) { System.out.println(ex.getMessage()); return; }

    hostField.setText(host.getHostName());  // se asigna el nombre de este host
    updateControls();
    hostField.requestFocus();
  }
  

  /**
   * Only while editing: puts the IPv4 loopback into the host field and moves focus to Guardar so
   * the user can save at once.
   */
  private void useLoopback(ItemEvent e)
  {
    // si se activó realmente la opcion uso en PC local
      if (localOnlyRadio.isSelected() && 
              mode==4) {  // y si se esta editando
        hostField.setText("127.0.0.1");  // usar loopback
        saveButton.requestFocus();
        updateControls();
      }
  }
  
  /**
   * The item-event counterpart of useLocalHostName, with the same checks and the same result.
   */
  private void useLocalHostNameFromItem(ItemEvent e)
  {
    // solo si realmente se activo esta opcion
    if (networkRadio.isSelected()==false ||
            mode!=4) return;  // o si se esta editando
    
    // tratar de obtener el nombre local
    InetAddress host= null;
    try { host= InetAddress.getLocalHost(); }
    catch (Exception ex) { System.out.println(ex.getMessage()); return; }

    hostField.setText(host.getHostName());  // se asigna el nombre de este host
    updateControls();
    hostField.requestFocus();
  }
   
  private void saveIfEditingFromDataPort(ActionEvent e)
  {
    if (mode==4) saveConfig(null);
  }
  
  
  private void showServicePortHelp(ActionEvent e)  // ayuda sobre puertos de atencion
  {
    UtilI.showMessage(this,
            "Aqu\ufffd debe ir el n\ufffdmero de puerto de su computador por el que Layla-facturaci\ufffdn SERVIDOR\n"+
            "debe atender a nuevas conexiones de Layla-facturaci\ufffdn CLIENTE.\n"+
            "Indique ojal\ufffd 2 puertos (si un puerto eventualmente no se puede usar, ya habr\ufffd otro determinado).\n"+
            "Puede cambiarlos si ocurre alg\ufffdn problema con los valores por defecto, como puertos ocupados.\n"+
            "Los n\ufffdmeros de puerto pueden ir de 1024 a 65535.");
  }
  
  
  private void showDataPortHelp(ActionEvent e)
  {
    UtilI.showMessage(this,
            "Aqu\ufffd puede ir el n\ufffdmero de puerto de su computador por el que Layla-facturaci\ufffdn SERVIDOR\n"+
            "debe intercambiar datos con Layla-facturaci\ufffdn CLIENTE.\n"+
            "Indique ojal\ufffd 2 puertos (si un puerto eventualmente no se puede usar, ya habr\ufffd otro determinado).\n"+
            "Puede introducir un valor 0 para indicar un puerto an\ufffdnimo (no fijo).\n"+
            "Puede cambiarlos si ocurre alg\ufffdn problema con los valores por defecto, como puertos ocupados,\n"+
            "o bien por asuntos de seguridad o configuraci\ufffdn de su firewall.\n"+
            "Los n\ufffdmeros de puerto pueden ir de 1024 a 65535.");
  }

  
  /**
   * The help text depends on the selected radio, matching the label that updateControls shows.
   */
  private void showHostHelp(ActionEvent e)
  {
    if (localOnlyRadio.isSelected()) {
      UtilI.showMessage(this,"Aqu\ufffd va la direcci\ufffdn de Loopback del computador.\n"+
                   "Es 127.0.0.1 para direcciones IPs normales, o ::1 para las nuevas IPv6.");

    } else
    UtilI.showMessage(this,
            "Debe indicar el nombre de este computador en la red, tal cual como se muestra en su entorno de red.\n"+
            "En todo caso, cuando usted presiona la opci\ufffdn de uso en red, se autodetecta el nombre de este equipo.\n"+
            "En lugar del nombre del equipo puede ingresar su IP privada, si fuera fija.");
  }  
  

  private void saveIfEditingFromServicePort(ActionEvent e)
  {
    if (mode==4) saveConfig(null);
  }
  
    
/**
 * Se habilita la edición de esta configuración
 */
  private void enableEditing(ActionEvent e)
  {
    // Only the mode changes; the field contents stay as loaded, so the user edits the current
    // values.
    mode= 4;  // se activa la edicion
    updateControls();    
  }
  
  
/**
 * Se desactiva la edición y los cambios se pierden
 */
  private void cancelEditing(ActionEvent e)
  {
    // Mode must be 2 before loadConfig runs; otherwise the radio reselection during reload would
    // trigger the mode-4 handlers and overwrite the reloaded host.
    mode= 2;  // se deja de permitir edicion
    loadConfig();  // se recarga lo originalmente cargado
    updateControls();
  }
  
  
  /**
   * Checks run in order: host, first service port, second service port, first data port, second
   * data port, then data against service ports. The first failure shows a message and returns with
   * mode still 4 and nothing stored. Servidor's fields change only after the database update
   * succeeds.
   */
  private void saveConfig(ActionEvent e)
  {
    // Primero se validan algunos campos
    UtilI.commitEdits(this);
    
    // hostname
    String hostname= hostField.getText();
    // Only emptiness is checked here; the host text is stored as typed.
    if (hostname.length()==0) {
      UtilI.showError(this, "Ingrese una v\ufffdlida direcci\ufffdn IP privada (V4) o nombre de equipo");
      return;
    }
    
    // el puerto de servicio
    int servicePort, servicePort2= 0, spare= -1;
    // The first service port is mandatory and must pass Validador.esInt with bounds 1024 and 65535
    // before parseInt runs.
    if (Validador.esInt(servicePortField.getText(),1024,65535)==false) {
      UtilI.showMessage(this, "Debe indicar el puerto en el que atiende el servidor.");
      servicePortField.requestFocus();
      return;
    }
    servicePort= Integer.parseInt(servicePortField.getText());
    
    // The second service port is optional; left blank it is stored as 0.
    if (servicePortField2.getText().length()!=0) { // Segundo puerto
      if (Validador.esInt(servicePortField2.getText(),1024,65535)) {
        servicePort2= Integer.parseInt(servicePortField2.getText());
        // For example, 1099 in both boxes is rejected.
        if (servicePort==servicePort2) {
          UtilI.showError(this, "No repita el mismo puerto de atenci\ufffdn en ambas casillas.");
          return;
        }
      } else {
        UtilI.showMessage(this,"El segundo puerto de atenci\ufffdn puede ser un entero de 1024 a 65535.");
        servicePortField2.requestFocus();
        return;
      }
    }
    
    // el puerto de datos
    int dataPort, dataPort2= -1;  // -1 lo deja como estaba
    // The first data port is mandatory: its text must be exactly "0" or pass the 1024–65535 check.
    if (dataPortField.getText().equals("0") ||
            Validador.esInt(dataPortField.getText(),1024,65535)) { // los validos 0, 1024-65535
      dataPort= Integer.parseInt(dataPortField.getText());
    } else {
      UtilI.showMessage(this, "El puerto para intercambio de datos puede ser un entero de 1024 a 65535.\n"+
                    "O bien cero para indicar puerto an\ufffdnimo.");
      dataPortField.requestFocus();
      return;
    }
    
    // The second data port is optional; left blank, dataPort2 stays -1.
    if (dataPortField2.getText().length()!=0) { // Segundo puerto
      if (dataPortField2.getText().equals("0") ||
          Validador.esInt(dataPortField2.getText(),1024,65535)) {
        dataPort2= Integer.parseInt(dataPortField2.getText());
        // Equal values are rejected, including 0 in both boxes.
        if (dataPort==dataPort2) {
          UtilI.showError(this, "No repita el mismo puerto de intercambio de datos en ambas casillas.");
          return;
        }
      } else {
        UtilI.showMessage(this,"El segundo puerto para intercambio de datos puede ser un entero de 1024 a 65535.\n"+
                     "O bien cero para indicar puerto an\ufffdnimo.");
        dataPortField2.requestFocus();
        return;
      }
    }
    
    // Only positive data ports are compared, so 0 and -1 never clash, and a servicePort2 of 0 can
    // never match. Example: service ports 2000 and 0, data ports 0 and 2000 fails on dataPort2 ==
    // servicePort.
    if ((dataPort>0 && (dataPort==servicePort || dataPort==servicePort2)) ||
        (dataPort2>0 && (dataPort2==servicePort || dataPort2==servicePort2))) {
      UtilI.showError(this, "El puerto de datos debe ser distinto al puerto de atenci\ufffdn.");
      return;
    }
    
    // Los cambios fueron aceptados (se escapan las comillas del nombre)
    try {
      // A single UPDATE with no WHERE clause, so every row of Config gets these values. Single
      // quotes in the host are doubled, so a'b is written as 'a''b'. The ports are ints and are
      // concatenated directly.
      SCon.ejecutar(Servidor.dbUser, "UPDATE Config "+
            "SET NombreHost='"+ hostname.replace("'", "''") +"',"+
                "PuertoRMI="+ servicePort +","+
                "PuertoRMI2="+ servicePort2 +","+
                "PuertoDatos="+ dataPort +","+
                "PuertoDatos2="+ dataPort2);
    } catch (Exception ex) {
      // On failure Servidor keeps its old values and the dialog stays in edit mode, so the user
      // can retry or cancel.
      UtilI.showError(this, "Hubo un error al guardar los datos! no fueron modificados.");
      return;
    }
    
    // Servidor's static fields are still updated below, so reopening this dialog shows the saved
    // values even before the restart the message asks for.
    UtilI.showMessage(this,"Listo. Para hacer efectivos los cambios debe "+
                 "cerrar y abrir de nuevo el Servidor!");
    
    // se refleja el cambio en la clase
    Servidor.hostName= hostname;
    Servidor.rmiPort= servicePort;
    Servidor.rmiPort2= servicePort2;
    Servidor.dataPort= dataPort;
    Servidor.dataPort2= dataPort2;
    
    // deshabilitar la edicion
    mode= 2;
    updateControls();
  }
  
  
  private void closeDialog(WindowEvent e)
  {
    setVisible(false);
    dispose();
  }

}
