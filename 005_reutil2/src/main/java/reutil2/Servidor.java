/*
 * Swing window that starts the RMI side of the server. The constructor builds the UI and starts a
 * background thread whose run reads config_com.txt, creates the RMI registry, publishes DteService
 * through RmiRegistrar, then fills the company table and takes a database connection for each
 * company. setMenuState shows how far startup got. The static companies and activa vectors hold
 * each company and its on/off state at the same index, which the table, double-click toggling and
 * shutdown rely on. Closing the window or choosing Salir deactivates active services, closes
 * database connections and ends the process.
 */
package reutil2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.InetAddress;
import java.rmi.RMISecurityManager;
import java.rmi.registry.LocateRegistry;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import reutil.Empresa;
import reutil.SCon;
import reutil.Usuario;
import reutil.Validador;
import reutil.Permiso;
import reutil.ManejadorServidorI;
import reutil.Informe;
import reutil.UtilI;

@SuppressWarnings("unchecked")
public class Servidor extends JFrame implements ActionListener, MouseListener, WindowListener, Runnable {
  static Semaphore semaphore = new Semaphore(1, true);
  /**
   * Registry port, and the alternative that startRmi swaps in after a failure; readConfig replaces
   * both.
   */
  static int puertoRMI = 9994, puertoRMI2 = 9995; //alternativo
  /**
   * Port DteService is exported on. puertoDatosRmi2 is the fallback, and its 0 lets RMI choose an
   * anonymous port.
   */
  static int puertoDatos = 9996;
  static int puertoDatosRmi2 = 0;
  /**
   * Used as java.rmi.server.hostname and in the registry address; startRmi logs local-only use
   * when it is a loopback address.
   */
  static String ip = "127.0.0.1"; //por defecto
  /**
   * companies and activa must stay the same length. activa.get(i) is the Boolean state of
   * companies.get(i), and refreshTable and onTableClick cast it without checks.
   */
  public static Vector companies = new Vector();
  public static Vector activa = new Vector(); //vectores espejo
  /**
   * Identity that startRmi uses for its CONFIG update; the constructor sets its nick and company
   * id.
   */
  static Usuario configMultiempresa = new Usuario();
  /**
   * Table model from the last refreshTable; saveStates uses its size as the row count and skips
   * everything while it is null.
   */
  Informe tm;
  ManejadorServidorI controllaper = null;
  boolean ready = false;
  /**
   * Snapshot of activa taken by saveStates before it deactivates services.
   */
  private Vector anterior = new Vector();
  private JProgressBar barraProgreso;
  private JMenuBar jMenuBar1;
  private JPanel jPanel3;
  private JSeparator jSeparator1;
  private JMenuItem configuracionConexiones;
  private JMenuItem jMenuItemSalir;
  private JMenu opciones;
  private JPanel panelVisualizar;
  private JPanel visualizar;
  private JScrollPane barraDesplaz;
  private JScrollPane scmensajes;
  private JTable tabla;
  private JTextArea mensajes;

  /**
   * State 1 disables the whole menu during startup. State 4 keeps the menu but blocks connection
   * settings, after prepare failed or config_com.txt was unreadable. States 2 and 3, and any other
   * value such as 5 after an activation failure, enable both.
   */
  public void setMenuState(int state) {
    if (state == 1) {
      opciones.setEnabled(false);
    } else if (state == 2) {
      opciones.setEnabled(true);
      configuracionConexiones.setEnabled(true);
    } else if (state == 3) {
      opciones.setEnabled(true);
      configuracionConexiones.setEnabled(true);
    } else if (state == 4) {
      opciones.setEnabled(true);
      configuracionConexiones.setEnabled(false);
    } else {
      opciones.setEnabled(true);
      configuracionConexiones.setEnabled(true);
    }
  }

  /**
   * Builds the UI before anything touches the components, locks the menu with state 1 and shows
   * the window. It then starts run on a new thread, so config reading and RMI startup happen off
   * the constructor's thread.
   */
  public Servidor(ManejadorServidorI ctrl) {
    //inicializa Swing
    buildUi();
    //termina inicializar Swing
    controllaper = ctrl;
    // 27 is the bar's top value; startRmi sets 10 and then 20, and RmiRegistrar sets 20 plus the
    // number of bound services.
    barraProgreso.setMaximum(27);
    barraDesplaz.setVisible(false);
    setMenuState(1);
    this.setIconImage(Toolkit.getDefaultToolkit().getImage(
        "" + "icono.gif"));
    configMultiempresa.nick = "ADMIN_SERVIDOR";
    configMultiempresa.idEmpresa = "LAYLA_SERVIDOR";
    reutil.UtilI.showWindow(this);
    (new Thread(this)).start();
  }

  @Override
  public void run() {
    String PRODUCTOX = "LAYLAFACTU";
    // Each failing step returns early and leaves a menu state showing where startup stopped: 4 for
    // prepare, 4 or 2 from readConfig, and 2 for the registry or the bind.
    try {
      prepare();
    } catch (Exception ex) {
      reutil.UtilI.showError(this, ex);
      setMenuState(4);
      return;
    }
    Permiso.dalenomas = true;
    boolean b = readConfig(); //leemos archivo de configuración
    if (!b) {
      return;
    }
    boolean ok = startRmi();
    if (!ok) {
      setMenuState(2);
      return;
    }
    barraDesplaz.setVisible(true);
    // The lists are emptied before companies are activated; activation stops at the first failure
    // and sets menu state 5.
    try {
      clearLists();
    } catch (Exception ex) {
      reutil.UtilI.showError(this, ex);
    }
    for (int i = 0; i < companies.size(); i++) {
      try {
        activateService(i);
      } catch (Exception ex) {
        reutil.UtilI.showError(this, ex);
        setMenuState(5);
        break;
      }
    }
    try {
      // The progress bar and table are changed inside invokeAndWait, so that Swing work runs on
      // the event thread and this thread waits for it before taking connections.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          //quitamos la barra de progreso
          panelVisualizar.remove(barraProgreso);
          barraProgreso.setVisible(false);
          //y ahora colocamos mensaje de estado
          barraProgreso.setString("Espere por favor...");
          barraProgreso.setStringPainted(true);
          barraProgreso.setValue(10);
          setMenuState(3);
          pack();
          refreshTable();
        }
      });
    } catch (Exception ex) {
      reutil.UtilI.showError(this, ex);
    }
    onReady();
    // One connection per company, keyed by its rut; a failure is only printed, so the other
    // companies still get theirs.
    for (int e = 0; e < companies.size(); e++) {
      Usuario config = new Usuario();
      config.idEmpresa = ((Empresa) companies.get(e)).rut;
      try {
        SCon.tomarCon(config);
      } catch (Exception ex) {
        System.out.println(ex.getMessage());
      }
    }
    Usuario config = new Usuario();
    config.nick = "ADMIN";
    config.idEmpresa = "11.111.111-1";
  }

  private void log(String s) {
    this.mensajes.append(s + "\n");
  }

  private void onReady() {
  }

  private void clearLists() throws Exception {
    companies.clear();
    activa.clear();
  }

  /**
   * Rebuilds the model from scratch each time, reading companies and activa by the same index and
   * showing ON or OFF from the Boolean; the column widths 18, 68 and 14 add up to 100.
   */
  private void refreshTable() {
    String[] titulos = {"RUT", "Nombre", "ON/OFF"};
    tm = new Informe(titulos);
    for (int i = 0; i < companies.size(); i++) {
      Empresa c = (Empresa) companies.get(i);
      boolean status = (Boolean) activa.get(i);
      Vector renglon = new Vector();
      renglon.add(c.rut);
      renglon.add(c.nombre);
      String cc = "OFF";
      if (status) cc = "ON";
      renglon.add(cc);
      tm.agregarFila(renglon);
    }
    int formatoColumnas[] = {18, 68, 14};
    UtilI.fillTable(tabla, formatoColumnas, tm);
  }

  /**
   * Creates every component before wiring any. The table listens for mouse clicks, and both menu
   * items use this class as action listener, so actionPerformed tells them apart by source.
   */
  private void buildUi() {
    panelVisualizar = new JPanel();
    jPanel3 = new JPanel();
    barraDesplaz = new JScrollPane();
    tabla = new JTable();
    visualizar = new JPanel();
    scmensajes = new JScrollPane();
    mensajes = new JTextArea();
    barraProgreso = new JProgressBar();
    jMenuBar1 = new JMenuBar();
    opciones = new JMenu();
    configuracionConexiones = new JMenuItem();
    jSeparator1 = new JSeparator();
    jMenuItemSalir = new JMenuItem();

    this.setTitle("SERVIDOR cero");
    this.addWindowListener(this);
    panelVisualizar.setMinimumSize(new Dimension(490, 318));
    panelVisualizar.setPreferredSize(new Dimension(490, 308));
    panelVisualizar.setLayout(new BorderLayout());
    jPanel3.setBorder(BorderFactory.createTitledBorder("Empresas"));
    jPanel3.setAlignmentX(0.0F);
    jPanel3.setAlignmentY(0.0F);
    jPanel3.setPreferredSize(new Dimension(468, 150));
    jPanel3.setLayout(new BorderLayout());
    // The table starts empty with no columns; refreshTable supplies the real model after startup.
    tabla.setModel(new DefaultTableModel(new Object [][] {

    }
      ,
      new String [] {

      }
      ));
    tabla.setToolTipText("para activar o desactivar servicio, presione doble click.");
    tabla.addMouseListener(this);
    barraDesplaz.setViewportView(tabla);
    jPanel3.add(barraDesplaz, BorderLayout.CENTER);
    panelVisualizar.add(jPanel3, BorderLayout.CENTER);
    visualizar.setMinimumSize(new Dimension(23, 200));
    visualizar.setPreferredSize(new Dimension(100, 150));
    visualizar.setLayout(new BorderLayout());
    scmensajes.setAlignmentX(0.0F);
    scmensajes.setAlignmentY(0.0F);
    scmensajes.setPreferredSize(new Dimension(102, 140));
    mensajes.setEditable(false);
    mensajes.setFont(new Font("SansSerif", 0, 10));
    mensajes.setLineWrap(true);
    scmensajes.setViewportView(mensajes);
    visualizar.add(scmensajes, BorderLayout.CENTER);
    barraProgreso.setAlignmentX(0.0F);
    barraProgreso.setAlignmentY(0.0F);
    visualizar.add(barraProgreso, BorderLayout.SOUTH);
    panelVisualizar.add(visualizar, BorderLayout.SOUTH);
    getContentPane().add(panelVisualizar, BorderLayout.CENTER);
    opciones.setText("Opciones");
    configuracionConexiones.setText("Configuración de conexiones");
    configuracionConexiones.addActionListener(this);
    opciones.add(configuracionConexiones);
    opciones.add(jSeparator1);
    jMenuItemSalir.setText("Salir");
    jMenuItemSalir.addActionListener(this);
    opciones.add(jMenuItemSalir);
    jMenuBar1.add(opciones);
    setJMenuBar(jMenuBar1);
    pack();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == configuracionConexiones) {
      openConnectionSettings(e);
    } else if (e.getSource() == jMenuItemSalir) {
      onExit(e);
    }
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.getSource() == tabla) {
      onTableClick(e);
    }
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  @Override
  public void mousePressed(MouseEvent e) {
  }

  @Override
  public void mouseReleased(MouseEvent e) {
  }

  @Override
  public void windowActivated(WindowEvent e) {
  }

  @Override
  public void windowClosed(WindowEvent e) {
  }

  /**
   * Closing the window goes through shutdown, as the Salir item does, so the process exits instead
   * of only hiding the frame.
   */
  @Override
  public void windowClosing(WindowEvent e) {
    if (e.getSource() == this) {
      onWindowExit(e);
    }
  }

  @Override
  public void windowDeactivated(WindowEvent e) {
  }

  @Override
  public void windowDeiconified(WindowEvent e) {
  }

  @Override
  public void windowIconified(WindowEvent e) {
    // Minimizing calls bajar on the controller given to the constructor, when there is one.
    if (e.getSource() == this) {
      releaseController(e);
    }
  }

  @Override
  public void windowOpened(WindowEvent e) {
  }

  private void releaseController(WindowEvent e) {
    if (controllaper != null) controllaper.bajar();
  }

  private void prepare() throws Exception {
  }

  /**
   * Prompts for the five settings in order, each prefilled from config_com.txt. Cancelling any
   * prompt returns without saving, so earlier answers are lost too. readConfig runs only at
   * startup, so saved values take effect after a restart.
   */
  private void openConnectionSettings(ActionEvent e) {
    reutil.Archivo c = new reutil.Archivo();
    try {
      c.cargarTexto(new File("config_com.txt"));
      for (String campo : new String[] {"puertoRMI", "puertoRMI2", "puertoDatos", "servidorSemilla", "servidorCasi"}) {
        String v = UtilI.askText(this, campo, c.getValor(campo));
        if (v == null) return;
        c.setValor(campo, v.trim());
      }
      c.guardarComo(new File("config_com.txt"));
      log("Configuraci\u00f3n grabada en config_com.txt, vale al volver a prender.");
    } catch (Exception ex) {
      UtilI.showError(this, ex);
    }
  }

  private void onExit(ActionEvent e) {
    shutdown();
  }

  //activa una empresa o desactiva
  private void onTableClick(MouseEvent e) {
    // Only double clicks toggle; the selected row index is used directly as the index into activa,
    // which matches the rows refreshTable built in companies order.
    if (e.getClickCount() != 2) return;
    int f = tabla.getSelectedRow();
    if (f == -1) return;
    boolean status = (Boolean) activa.get(f);
    try {
      if (status) {
        deactivateService(f);
      } else {
        activateService(f);
      }
    } catch (Exception ex) {
      // On failure the table is left as it was.
      UtilI.showError(this, ex);
      return;
    }
    refreshTable();
  }

  private void activateService(int f) throws Exception {

  }

  private void deactivateService(int f) throws Exception {

  }

  private void onWindowExit(WindowEvent e) {
    shutdown();
  }

  /**
   * Copies activa into anterior, then deactivates every active row. It walks tm.size(), the
   * row count from the last refreshTable. It stops at the first failure, so later rows stay
   * active.
   */
  private void saveStates() { //guarda estados y desactiva los servicios activos
    if (tm != null) {
      anterior = new Vector();
      for (int i = 0; i < activa.size(); i++) {
        anterior.add(activa.get(i));
      }
      for (int i = 0; i < tm.size(); i++) {
        boolean status = (Boolean) activa.get(i);
        try {
          if (status) deactivateService(i);
        } catch (Exception ex) {
          UtilI.showError(this, ex);
          return;
        }
      }
    }
  }

  /**
   * Deactivates services first, then closes database connections, disposes the window and ends the
   * process with status 0.
   */
  private void shutdown() {
    saveStates();
    SCon.eliminarCBDs(); //cerrar conexiones a la base de datos
    setVisible(false);
    dispose();
    System.exit(0);
  }

  /**
   * Falls back to the default look and feel if the system one can't be set, then starts the window
   * through ServerStarter on the Swing event thread.
   */
  public static void main(String[] ap) {
    try {
      //aquí ponemos el look and feel adecuado (se usa el del sistema)
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      System.out.println("No se logró usar Look and Feel del Sistema.");
    }
    SwingUtilities.invokeLater(new ServerStarter());
  }

  /**
   * Shows the error and returns false: with state 4 when the file can't be loaded, or state 2 when
   * a port is not an integer (for example "99a4"). Host values are copied into DteService as read,
   * before startRmi constructs the service.
   */
  private boolean readConfig() {
    reutil.Archivo c = new reutil.Archivo();
    try {
      c.cargarTexto(new File("config_com.txt"));
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      setMenuState(4);
      return false;
    }
    //leemos datos
    try {
      // Ports are parsed one by one, so a failure on puertoRMI2 or puertoDatos leaves the earlier
      // fields already replaced.
      puertoRMI = Integer.parseInt(c.getValor("puertoRMI"));
      puertoRMI2 = Integer.parseInt(c.getValor("puertoRMI2"));
      puertoDatos = Integer.parseInt(c.getValor("puertoDatos"));
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      setMenuState(2);
      return false;
    }
    DteService.servidorSemilla = c.getValor("servidorSemilla");
    DteService.servidorCasi = c.getValor("servidorCasi");
    return true;
  }

  /**
   * Returns true only when both the registry and the DteService binding come up; each failure is
   * logged in the message area and returns false. The hostname property is set before any remote
   * object is exported, so stubs handed out by the registry carry this host.
   */
  private boolean startRmi() {
    if (Validador.esIPLoopback(ip)) {
      log("Uso del software definido s\ufffdlo en este equipo (" + ip +
          ")");
    } else {
      log(
          "Uso del software en red (identificaci\ufffdn del equipo : " +
          ip + ").");
      try {
        // The addresses are not kept; the lookup only checks that the name resolves, and a failure
        // only warns.
        InetAddress[] ddirs = InetAddress.getAllByName(ip);
      } catch (Exception ex1) {
        log(
            "ADVERTENCIA: La identificaci\ufffdn del equipo no se puede resolver, posiblemente no funcione.");
      }
    }
    //host que anuncian los objetos remotos RMI
    System.setProperty("java.rmi.server.hostname", ip);
    barraProgreso.setValue(10);
    setMenuState(2);
    //prendemos RMIREGISTRY
    try {
      // If this fails and an alternative port is set, the two ports are swapped in config_com.txt
      // and in the CONFIG table so the next start tries the other one. With 9994 busy and 9995 as
      // alternative, the file ends with puertoRMI=9995 and puertoRMI2=9994. This run returns false
      // either way.
      LocateRegistry.createRegistry(puertoRMI);
    } catch (Exception ex1) {
      log("PROBLEMA: No se pudo prender RMIREGISTRY en el puerto " + puertoRMI);
      if (puertoRMI2 != 0) { //alternativo
        try {
          reutil.Archivo c = new reutil.Archivo();
          c.cargarTexto(new File("config_com.txt"));
          c.setValor("puertoRMI", "" + puertoRMI2);
          c.setValor("puertoRMI2", "" + puertoRMI);
          c.guardarComo(new File("config_com.txt"));
          String sql = "UPDATE CONFIG SET PuertoRMI="+puertoRMI2+", PuertoRMI2="+puertoRMI;
          int afectadas = SCon.ejecutar(configMultiempresa, sql); //dejar grabado como puerto principal al puerto RMI2
        } catch (Exception ex2) {
          log(
          "Puede considerar cambiar su puerto en los par\ufffdmetros de conexi\ufffdn.");
          return false;
        }
        log("Apague Layla-SERVIDOR y vuelva a prenderlo para intentar con el puerto " + puertoRMI2);
        log(
        "O bien puede considerar cambiar su puerto en la configuraci\ufffdn de conexiones.");
        return false;
      } else {
        log(
        "Puede considerar cambiar su puerto en la configuraci\ufffdn de conexiones.");
        return false;
      }
    }
    log("Rmiregistry iniciado en el puerto " + puertoRMI +
        " (usuarios se conectan por este puerto)");
    // Installed only if none is set, and it then applies to the whole JVM.
    if (System.getSecurityManager() == null) {
      System.setSecurityManager(new RMISecurityManager());
    }
    barraProgreso.setValue(20);
    log("Cargando, ESPERE UN MOMENTO POR FAVOR...");
    String ipp = ip;
    if (!Validador.esIP(ip)) {
     try {
       InetAddress inetAddress = InetAddress.getByName(ip);
      ipp = inetAddress.getHostAddress();
     }catch (Exception e) {
        log("PROBLEMA: No se logr\ufffd prender el servidor! Informaci\ufffdn t\ufffdcnica:\n" +
            e.getMessage());
        return false;
     }
    }
    String dir = ipp + ":" + puertoRMI;
    //publicamos el servicio; si falla se intenta con el puerto alternativo
    boolean ok = true;
    // n records the data port actually used: puertoDatos, or puertoDatosRmi2 after the first bind
    // failed.
    int n = puertoDatos;
    Exception e = null;
    try {
      RmiRegistrar.bind(barraProgreso, dir, puertoRMI, puertoDatos);
    }
    catch (Exception ex1) {
      e = ex1;
      // The fallback is tried whenever puertoDatosRmi2 is not negative. With its default 0, the
      // service is exported on a port RMI picks, logged below as anonymous. If the fallback also
      // fails, its error replaces the first.
      if (puertoDatosRmi2 >= 0) {
        try {
          RmiRegistrar.bind(barraProgreso, dir, puertoRMI, puertoDatosRmi2);
          n = puertoDatosRmi2;
          e = null;
        }
        catch (Exception ex2) {
          e = ex2;
        }
      }
    }
    if (e == null) {
      if (n == 0) {
        log("Puerto para intercambio de datos : " + " an\ufffdnimo");
      } else {
        log("Puerto para intercambio de datos : " + n);
      }
      log("LISTO. Puede prender Layla-facturaci\u00f3n SERVIDOR.");
      log("Puede minimizar esta ventana, pero no la cierre, pues debe estar prendida para que Layla-facturaci\ufffdn funcione.");
      ok = true;
    } else {
      log(
      "PROBLEMA: No se logr\u00f3 prender! Podr\u00eda ser que el nombre de host indicado es err\u00f3neo o se debe cambiar el puerto de intercambio de datos."
      + " Informaci\u00f3n t\u00e9cnica:\n" +
      e.getMessage());
      ok = false;
    }
    return ok;
  }
}
