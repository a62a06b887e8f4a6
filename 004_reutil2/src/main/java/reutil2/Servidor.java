package reutil2;

import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.sql.ResultSet;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import reutil.Archivo;
import reutil.ConectorBD;
import reutil.Empresa;
import reutil.Informe;
import reutil.ManejadorServidorI;
import reutil.ParamJDBC;
import reutil.Permiso;
import reutil.SCon;
import reutil.Usuario;
import reutil.UtilI;
import reutil.Validador;

/**
 * Clase Servidor : publica los servicios RMI con replicacion y muestra
 * en una ventana el estado de las empresas y el registro de la carga.
 */
public class Servidor extends javax.swing.JFrame implements ActionListener, MouseListener, WindowListener, Runnable{
    //-- Variables --//
    static java.util.concurrent.Semaphore lock=new java.util.concurrent.Semaphore(1,true);
    /**
     * Url de driver de la BD H2
     */
    final String dbUrl="jdbc:h2:file:./datos/config/bd";
    /**
     * Puerto del servicio rmi definido por parametros de conexion
     */
    static int rmiPort=9994;
    /**
     * These defaults apply only until loadConfig replaces them with the values from CONFIG.
     */
    static int rmiPort2=9995;
    static int dataPort=9996;
    static int dataPort2=0;
    static String hostName="127.0.0.1";
    /**
     * Lista de empresas
     */
    public static java.util.Vector empresas=new java.util.Vector();
    /**
     * Si esta en false, el servicio de RMI para acceso remoto a una empresa
     * de la lista (del mismo indice) esta desactivado.
     */
    public static java.util.Vector empresaActiva=new java.util.Vector();
    /**
     * Usuario para la conexion a la BD de configuracion
     */
    static Usuario dbUser=new Usuario();
    /** Informe con la tabla de empresas
     */
    Informe report;
    /* Se avisa al ManejadorServidor cuando se minimiza la ventana */
    ManejadorServidorI manager=null;
    boolean started=false;
    /* Para guardar estados de activacion de servicios antes de detenerlos */
    private java.util.Vector activeStates=new java.util.Vector();
    /* Para leer ruts de empresa y path correspondientes de las carpetas donde copiarlos */
    public static java.util.Vector localRuts=new java.util.Vector();
    public static java.util.Vector localPaths=new java.util.Vector();
    /* Para enviar ruts de empresa y path correspondientes de las carpetas donde copiarlos en OTROS servidores */
    public static java.util.Vector remoteRuts=new java.util.Vector();
    public static java.util.Vector remotePaths=new java.util.Vector();
    public static java.util.Vector cache=new java.util.Vector();

    //-- Componentes de la ventana --//
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem copyRemoteItem;
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JSeparator menuSeparator;
    private javax.swing.JMenuItem configItem;
    private javax.swing.JMenuItem exitItem;
    private javax.swing.JMenu optionsMenu;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel empresasPanel;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JScrollPane logScroll;
    private javax.swing.JTable empresasTable;
    private javax.swing.JTextArea logArea;
    //-- Fin declaracion de variables --//

//******************
// Metodos que preparan y controlan la estructura y opciones más generales de la ventana
//******************
    /**
     * Deshabilita o habilita menus segun estado
     * <p>
     * 1.- Inicio (deshabilita menu opciones)
     * 2.- Cargando servidor (habilita menu opciones y submenu >config. conexiones)
     * 3.- Servidor Listo (habilita menu opciones y submenu >config. conexiones)
     * 4.- Error fatal (habilita menu opciones y deshabilita submenu >config. conexiones)
     * Otro.- Error o Pausa de Servicio por alguna Razon (habilita menu opciones y submenu >config. conexiones)
     * 
     * @param state Estado segun requisitos de cada caso
     */
    public void setMenuState(int state) {
        // States 2, 3 and any unlisted value give the same result. Only 1 and 4 differ.
        if (state==1) {
            optionsMenu.setEnabled(false);
        } else if (state==2) {
            optionsMenu.setEnabled(true);
            configItem.setEnabled(true);
        } else if (state==3) {
            optionsMenu.setEnabled(true);
            configItem.setEnabled(true);
        } else if (state==4) {
            optionsMenu.setEnabled(true);
            configItem.setEnabled(false);
        } else {
            optionsMenu.setEnabled(true);
            configItem.setEnabled(true);
        }
    }

    /** Constructor : El unico que existe
     * 
     * @param manager Si se lanza el programa como aplicacion independiente es null
     */
    public Servidor(ManejadorServidorI manager) {
        initComponents();
        this.manager=manager;
        // The bar goes to 27. startServer sets it to 10 and 20 before passing it to CargadorRMI.
        this.progressBar.setMaximum(27);
        tableScroll.setVisible(false);
        setMenuState(1);
        setIconImage(java.awt.Toolkit.getDefaultToolkit().getImage("icono.gif"));
        // These identify the configuration database session used by every SCon call made as
        // dbUser.
        dbUser.nick="ADMIN_SERVIDOR";
        dbUser.idEmpresa="LAYLA_SERVIDOR";
        UtilI.showWindow(this);
        // Loading runs on its own thread, so the window is shown before the database, files and
        // RMI are ready.
        new Thread(this).start();
    }

    /* Prende los servicios */
    @Override
    public void run() {
        String companyRut="LAYLAFACTU";
        //Primero conexion a BD
        try {
            // The configuration database must be registered first, because loadConfig and
            // startServer read and update CONFIG through SCon as dbUser.
            connectDatabase();
        } catch (Exception e) {
            UtilI.showError(this,e);
            // With state 4, connection config is disabled, because without the database or the
            // config nothing can be changed.
            setMenuState(4);
            return;
        }
        // Cargar condiciones de permisos para uso GUI e impresion
        Permiso.dalenomas=true;
        //Ahora cargar parametros de conexion
        if (!loadConfig()) {
            setMenuState(4);
            return;
        }
        //Ahora preparar docs, urls y publicar servicios
        if (!startServer()) {
            // With state 2, connection config stays enabled, so ports or host can be changed after
            // a failed start.
            setMenuState(2);
            return;
        }
        try {
        SwingUtilities.invokeAndWait(new Runnable() {
        @Override
        public void run() {
        tableScroll.setVisible(true);
        try {
            clearEmpresas();
        } catch (Exception e) {
            UtilI.showError(Servidor.this,e);
        }
        // The first company that fails to activate stops the loop and leaves the menu in the error
        // state. refreshTable then overwrites that state with 3.
        for (int i=0;i<empresas.size();i++) {
            try {
                activateService(i);
            } catch (Exception e) {
                UtilI.showError(Servidor.this,e);
                setMenuState(5);
                break;
            }
        }
        //Prender empresa en la GUI
        mainPanel.remove(progressBar);
        progressBar.setVisible(false);
        progressBar.setString("Espere por favor...");
        progressBar.setStringPainted(true);
        progressBar.setValue(10);
        setMenuState(3);
        pack();
        refreshTable();
        refreshPending();
        }
        });
        } catch (Exception e) {
            UtilI.showError(this,e);
        }
        // Each company gets its own connection keyed only by its rut. A failure is printed and
        // skipped, so one company does not block the others.
        for (int i=0;i<empresas.size();i++) {
            Usuario user=new Usuario();
            user.idEmpresa=((Empresa)empresas.get(i)).rut;
            try {
                SCon.getCon(user);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        Usuario user=new Usuario();
        user.nick="ADMIN";
        user.idEmpresa="12.345.678-5";
    }

    private void appendLog (String text) {
        logArea.append(text+"\n");
    }

    private void refreshPending() {
    }

    private void clearEmpresas() throws Exception {
        empresas.clear();
        empresaActiva.clear();
        // The list holds the companies served from this machine (ruts_locales.txt), in the same
        // order as localRuts, with their folder shown as name.
        for (int i=0;i<localRuts.size();i++) {
            Empresa aux=new Empresa();
            aux.rut=(String)localRuts.get(i);
            aux.nombre=(String)localPaths.get(i);
            empresas.add(aux);
        }
    }
    
    /** Actualiza tabla de empresas
     */
    private void refreshTable() {
        String titles[]={"RUT","Nombre","ON/OFF"};
        report=new Informe(titles);
        for (int i=0;i<empresas.size();i++) {
            Empresa temp=(Empresa)empresas.get(i);
            // empresaActiva must hold a Boolean at every index of empresas, or the cast or get
            // fails.
            boolean pending=((Boolean)empresaActiva.get(i)).booleanValue();
            java.util.Vector sub=new java.util.Vector();
            sub.add(temp.rut);
            sub.add(temp.nombre);
            if (pending==true) {
                sub.add("ON");
            } else {
                sub.add("OFF");
            }
            report.agregarFila(sub);
        }
        int size[]={18,68,14};
        UtilI.fillTable(empresasTable,size,report);
    }

//******************
// Metodos de determinan disposición y opciones de los componentes de la ventana
//******************
    
    private void initComponents() {
    	mainPanel = new javax.swing.JPanel();
    	empresasPanel = new javax.swing.JPanel();
    	tableScroll = new javax.swing.JScrollPane();
    	empresasTable = new javax.swing.JTable();
    	bottomPanel = new javax.swing.JPanel();
    	logScroll = new javax.swing.JScrollPane();
    	logArea = new javax.swing.JTextArea();
    	progressBar = new javax.swing.JProgressBar();
    	menuBar = new javax.swing.JMenuBar();
    	optionsMenu = new javax.swing.JMenu();
    	configItem = new javax.swing.JMenuItem();
    	copyRemoteItem = new javax.swing.JMenuItem();
    	menuSeparator = new javax.swing.JSeparator();
    	exitItem = new javax.swing.JMenuItem();
    	setTitle("SERVIDOR cero");
    	addWindowListener(this);
    	mainPanel.setMinimumSize(new java.awt.Dimension(490, 318));
    	mainPanel.setPreferredSize(new java.awt.Dimension(490, 308));
    	mainPanel.setLayout(new java.awt.BorderLayout());
    	empresasPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Empresas"));
    	empresasPanel.setAlignmentX(0.0F);
    	empresasPanel.setAlignmentY(0.0F);
    	empresasPanel.setPreferredSize(new java.awt.Dimension(468, 150));
    	empresasPanel.setLayout(new java.awt.BorderLayout());
    	empresasTable.setModel(new javax.swing.table.DefaultTableModel(
    		new Object [][] {

    		},
    		new String [] {

    		}
    	));
    	empresasTable.setToolTipText("para activar o desactivar servicio, presione doble click.");
    	empresasTable.addMouseListener(this);
    	tableScroll.setViewportView(empresasTable);
    	empresasPanel.add(tableScroll, java.awt.BorderLayout.CENTER);
    	mainPanel.add(empresasPanel, java.awt.BorderLayout.CENTER);
    	bottomPanel.setMinimumSize(new java.awt.Dimension(23, 200));
    	bottomPanel.setPreferredSize(new java.awt.Dimension(100, 150));
    	bottomPanel.setLayout(new java.awt.BorderLayout());
    	logScroll.setAlignmentX(0.0F);
    	logScroll.setAlignmentY(0.0F);
    	logScroll.setPreferredSize(new java.awt.Dimension(102, 140));
    	logArea.setEditable(false);
    	logArea.setFont(new java.awt.Font("SansSerif", 0, 10)); // NOI18N
    	logArea.setLineWrap(true);
    	logScroll.setViewportView(logArea);
    	bottomPanel.add(logScroll, java.awt.BorderLayout.CENTER);
    	progressBar.setAlignmentX(0.0F);
    	progressBar.setAlignmentY(0.0F);
    	bottomPanel.add(progressBar, java.awt.BorderLayout.SOUTH);
    	mainPanel.add(bottomPanel, java.awt.BorderLayout.SOUTH);
    	getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
    	optionsMenu.setText("Opciones");
    	configItem.setText("Configuraci\u00f3n de conexiones");
    	configItem.addActionListener(this);
    	optionsMenu.add(configItem);
    	copyRemoteItem.setText("Copiar de remoto..");
    	copyRemoteItem.addActionListener(this);
    	optionsMenu.add(copyRemoteItem);
    	optionsMenu.add(menuSeparator);
    	exitItem.setText("Salir");
    	exitItem.addActionListener(this);
    	optionsMenu.add(exitItem);
    	menuBar.add(optionsMenu);
    	setJMenuBar(menuBar);
    	pack();
    }

//******************
// Metodos que activan acciones asociadas a eventos de las componentes de la ventana
//******************    
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
    	if (e.getSource() == configItem) {

    		openConnectionConfig(e);

    	} else if (e.getSource() == exitItem) {

    		onExit(e);

    	} else if (e.getSource() == copyRemoteItem) {

    		openReplication(e);

    	}
    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent e) {
    	if (e.getSource() == empresasTable) {

    		onTableDoubleClick(e);

    	}
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent e) {
    }
    
    @Override
    public void mousePressed(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent e) {
    }

    @Override
    public void windowActivated(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowClosed(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowClosing(java.awt.event.WindowEvent e) {
    	if (e.getSource() == this) {

    		onWindowClose(e);

    	}
    }

    @Override
    public void windowDeactivated(java.awt.event.WindowEvent e) {
    }
    
    @Override
    public void windowDeiconified(java.awt.event.WindowEvent e) {
    }

    @Override
    public void windowIconified(java.awt.event.WindowEvent e) {
    	if (e.getSource() == this) {

    		notifyIconified(e);

    	}
    }

    @Override
    public void windowOpened(java.awt.event.WindowEvent e) {
    }

//******************
// Metodos que responden a eventos invocados en respuesta a alguna acción
//*******************
    private void notifyIconified(java.awt.event.WindowEvent e) {
        // manager is null when the program runs standalone, so minimizing the window notifies
        // nobody.
        if (manager!=null) {
            manager.bajar();
        }
    }
    
    /** Se conecta a la BD de configuracion. En caso de error lanza la excepcion
     */
    private void connectDatabase() throws Exception {
        // The connector uses the same name as dbUser.companyRut, which is set in the constructor.
        ConectorBD dbActive=new ConectorBD("LAYLA_SERVIDOR");
        dbActive.iniciar(new ParamJDBC("org.h2.Driver", dbUrl,"sa",""));
        SCon.agregarCBD(dbActive, false);
        // On first start CONFIG does not exist yet: it is created from the schema shipped with
        // the program.
        if (SCon.getInt(dbUser,"SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME='CONFIG'")==0) {
            SCon.ejecutarCMD(dbUser,"RUNSCRIPT FROM 'classpath:/reutil2/config.sql'");
        }
    }
    
    private void openConnectionConfig(java.awt.event.ActionEvent e) {
        VConfigServidor temp=new VConfigServidor(this,false);
    }

    private void onExit(java.awt.event.ActionEvent e) {
        shutdown();
    }
    
    /** gatilla "de facto" servicio para empresa seleccionada en la tabla de la GUI
     */
    private void onTableDoubleClick(java.awt.event.MouseEvent e) {
        // Only double clicks toggle a service. Single clicks and clicks with no selected row are
        // ignored.
        if (e.getClickCount()!=2) {
            return;
        }
        int selection=empresasTable.getSelectedRow();
        if (selection==-1) {
            return;
        }
        // The selected row is used directly as an index into empresaActiva, because refreshTable
        // adds rows in the same order as empresas.
        boolean auxState=((Boolean)empresaActiva.get(selection)).booleanValue();
        try {
            if (auxState==true) {
                deactivateService(selection);
            } else {
                activateService(selection);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        refreshTable();
    }

    /* ReplicacionLogs serves the company at index i again (see findLocalPath) */
    private void activateService(int i) throws Exception {
        if (i<empresaActiva.size()) {
            empresaActiva.set(i, Boolean.TRUE);
        } else {
            empresaActiva.add(Boolean.TRUE);
        }
        appendLog("Servicio activado para empresa "+((Empresa)empresas.get(i)).rut);
    }

    /* ReplicacionLogs stops serving the company at index i */
    private void deactivateService(int i) throws Exception {
        empresaActiva.set(i, Boolean.FALSE);
        appendLog("Servicio desactivado para empresa "+((Empresa)empresas.get(i)).rut);
    }

    private void onWindowClose(java.awt.event.WindowEvent e) {
        shutdown();
    }

    /**
     * Abre la ventana de copia desde otro servidor
     */
    private void openReplication(java.awt.event.ActionEvent e) {
        java.util.Vector remote=new java.util.Vector();
        for (int i=0;i<remoteRuts.size();i++) {
            Empresa aux=new Empresa();
            aux.rut=(String)remoteRuts.get(i);
            // The remote folder path is carried in the name field of Empresa. This relies on
            // remotePaths being at least as long as remoteRuts.
            aux.nombre=(String)remotePaths.get(i);
            remote.add(aux);
        }
        VReplicacion miVentana=new VReplicacion(this,false,remote);
    }

    /**
     * Desactiva servicio de todas las empresas activas
     */
    private void stopActiveServices() {
        // No table means startup never reached refreshTable, so there is nothing to stop.
        if (report==null) {
            return;
        }
        // The ON/OFF state of every company is copied before stopping, so the states from before
        // the shutdown remain available in activeStates.
        activeStates=new java.util.Vector();
        for (int i=0;i<empresaActiva.size();i++) {
            activeStates.add(empresaActiva.get(i));
        }
        // The row count of the last table built is used, which matches empresas as of the last
        // refreshTable. The first failure stops the loop, so later companies stay active.
        for (int i=0;i<report.size();i++)
        {
            boolean status=((Boolean)empresaActiva.get(i)).booleanValue();
            try {
                if (status==true) {
                    deactivateService(i);
                }
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
    }

    /**
     * Services are stopped before connections are closed, and the process exits only after both.
     * System.exit also ends the loading thread if it is still running.
     */
    private void shutdown() {
        stopActiveServices();
        SCon.eliminarCBDs();
        setVisible(false);
        dispose();
        System.exit(0);
    }
    
//******************
// Metodo main
//******************

    public static void main(String[] args) {
        try {
            // Set System L&F
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.out.println("No se logr\ufffd usar Look and Feel del Sistema.");
        }
        // The window is built on the event dispatch thread. A failure to set the system look and
        // feel only prints a message.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
            	new Servidor(null);
            }
        });
    }

//******************
// Metodos para carga de datos de archivos o BD
//******************
    /**
     * Carga datos de configuracion para servidor local desde BD
     */
    private boolean loadConfig() {
        try {
            java.sql.Connection connActive=SCon.getCon(dbUser);
            java.sql.Statement stmt=connActive.createStatement();
            ResultSet rs;
            rs=stmt.executeQuery("SELECT * FROM CONFIG");
            // Only the first row of CONFIG is read.
            rs.next();
            hostName=rs.getString("NombreHost");
            rmiPort=rs.getInt("PuertoRMI");
            rmiPort2=rs.getInt("PuertoRMI2");
            dataPort=rs.getInt("PuertoDatos");
            dataPort2=rs.getInt("PuertoDatos2");
            stmt.close();
        } catch (Exception e) {
            e.printStackTrace();
            UtilI.showMessage(this, "PROBLEMA: No se pudo leer par\ufffdmetros de conexi\ufffdn.\n"+e.getMessage());
            // On a failed config read, services and connections are torn down. Any error during
            // that teardown is ignored so false is still returned.
            try {
                stopActiveServices();
                SCon.eliminarCBDs();
            } catch (Exception e2) {
            }
            return false;
        }
        return true;
    }
    
    /* Ubica una carpeta en este PC (aqui se sirve) para un rut (empresa) */
    public static String findLocalPath(String rut) {
        // Ruts are matched ignoring case. The first match wins, and null means the rut is not
        // served from this machine.
        for (int i=0;i<localRuts.size();i++) {
            if ( ((String)localRuts.get(i)).equalsIgnoreCase(rut) ) {
                // A company whose service is OFF in the table is not served.
                if (i<empresaActiva.size() && !((Boolean)empresaActiva.get(i)).booleanValue()) {
                    return null;
                }
                return (String)localPaths.get(i);
            }
        }
        return null;
    }
    
    /* Carga en memoria los ruts de empresas y los path de sus carpetas, en este equipo y en OTRAS maquinas donde se sirven */
    private boolean loadRutFiles() {
        try {
            Archivo temp=new Archivo();
            temp.cargarTexto(new java.io.File("ruts_locales.txt"));
            for (int i=0;i<temp.lineas.size();i++) {
                String line=temp.lineas.get(i);
                // Each line is "rut;path". A line without ';' makes substring throw, which ends
                // the whole load with false; lines read before it stay in the lists.
                String rut=line.substring(0, line.indexOf(";"));
                // Local paths get "C:" and the separator prepended, so "X;carpeta" becomes
                // "C:\carpeta" on Windows. Remote paths are kept exactly as written.
                String path="C:"+File.separator+line.substring(line.indexOf(";")+1);
                // localRuts and localPaths are appended in step, so the same index pairs a rut
                // with its folder. The same holds for remoteRuts and remotePaths.
                localRuts.add(rut);
                localPaths.add(path);
            }
            temp.cargarTexto(new java.io.File("ruts_remotos.txt"));
            for (int i=0;i<temp.lineas.size();i++) {
                String line=temp.lineas.get(i);
                String rut=line.substring(0, line.indexOf(";"));
                String path=line.substring(line.indexOf(";")+1);
                remoteRuts.add(rut);
                remotePaths.add(path);
            }
            return true;
        }catch (Exception e) {
            UtilI.showError(this,e);
            return false;
        }
    }
    
    /* Carga y prepara rmi para servir usando los hostname y puertos cargados desde BD */
    private boolean startServer() {
    	// The rut files are read before anything is published. If they fail to load, the server
    	// does not start.
    	if (!loadRutFiles()) {
    		return false;
    	}
    	if (Validador.esIPLoopback(hostName)) {
    		appendLog("Uso del software definido s\ufffdlo en este equipo ("+hostName+")");
    	} else {
    		appendLog("Uso del software en red (identificaci\ufffdn del equipo : "+hostName+").");
    		try {
    			// This lookup only tests whether the name resolves. Its result is discarded, and a
    			// failure only adds a warning to the log.
    			InetAddress[] allAddress=InetAddress.getAllByName(hostName);
    		} catch (Exception e) {
    			appendLog("ADVERTENCIA: La identificaci\ufffdn del equipo no se puede resolver, posiblemente no funcione.");
    		}
    	}
    	// The hostname property must be set before the registry is created and any object is
    	// exported, because RMI writes this name into the remote references handed to clients.
    	// Clients connect back to this name, not to the address the request came in on.
    	System.setProperty("java.rmi.server.hostname",hostName);
    	progressBar.setValue(10);
    	setMenuState(2);
    	//Ahora tratar de prender sobre el puerto dado
    	try {
    		LocateRegistry.createRegistry(rmiPort);
    	} catch (Exception e) {
    		appendLog("PROBLEMA: No se pudo prender RMIREGISTRY en el puerto "+rmiPort);
            // A zero PuertoRMI2 means there is no alternate registry port, so nothing is swapped.
            if (rmiPort2!=0) {
                try {
                    // If the registry port is taken, PuertoRMI and PuertoRMI2 are swapped in
                    // CONFIG so the next start tries the other port. For example, 9994/9995
                    // becomes 9995/9994, and a second failure swaps them back. This start still
                    // returns false, so the user must restart the server.
                    SCon.ejecutar(dbUser,"UPDATE CONFIG SET PuertoRMI="+rmiPort2+", PuertoRMI2="+rmiPort);
                } catch (Exception ex) {
                	appendLog("Puede considerar cambiar su puerto en los par\ufffdmetros de conexi\ufffdn.");
                    return false;
                }
                appendLog("Apague Layla-SERVIDOR y vuelva a prenderlo para intentar con el puerto "+rmiPort2);
                appendLog("O bien puede considerar cambiar su puerto en la configuraci\ufffdn de conexiones.");
                return false;
            } else {
            	appendLog("Puede considerar cambiar su puerto en la configuraci\ufffdn de conexiones.");
                return false;
            }
        }
        appendLog("Rmiregistry iniciado en el puerto "+rmiPort+" (usuarios se conectan por este puerto)");
        // A security manager is installed only when none is present, so one set by the JVM
        // launcher is kept.
        if (System.getSecurityManager()==null) {
            System.setSecurityManager(new java.rmi.RMISecurityManager());
        }
        progressBar.setValue(20);
        appendLog("Cargando, ESPERE UN MOMENTO POR FAVOR...");
        //Ahora prender cosas
        String listo;
        String address=hostName;
        // A host name is resolved to its IP here. A name that cannot be resolved aborts the start,
        // unlike the earlier check, which only warned.
        if (!Validador.esIP(hostName)) {
        	try {
        		address=InetAddress.getByName(hostName).getHostAddress();
        	} catch (Exception e) {
        		appendLog("PROBLEMA: No se logr\ufffd prender el servidor! Informaci\ufffdn t\ufffdcnica:\n"+e.getMessage());
                return false;
            }
        }
        
        listo=address+":"+rmiPort;
        // Se prende cada empresa y se pone en lista supervisada
        int aux=dataPort;
        boolean error=false;
        Exception cause=null;
        
        try {
            CargadorRMI.startReplication(progressBar, listo, rmiPort, dataPort);
        } catch (Exception e) {
            error=true;
            cause=e;
            // The retry also runs when dataPort2 is 0, which is its default. For example, if 9996
            // fails, the retry uses port 0 and aux becomes 0, which the log below reports as
            // anonymous. Only a negative dataPort2 skips the retry.
            if (dataPort2>=0) {
                try {
                    CargadorRMI.startReplication(progressBar, listo, rmiPort, dataPort2);
                    aux=dataPort2;
                    error=false;
                    cause=null;
                } catch (Exception e2) {
                    error=true;
                    cause=e2;
                }
            }
        }
        
        if (error==false) {
            // Port 0 is logged as anonymous rather than as a number.
            if (aux==0) {
                appendLog("Puerto para intercambio de datos :  an\ufffdnimo");
            } else {
                appendLog("Puerto para intercambio de datos : "+aux);
            }
            appendLog("LISTO. Puede prender Layla-facturaci\u00f3n SERVIDOR.");
            appendLog("Puede minimizar esta ventana, pero no la cierre, pues debe estar prendida para que Layla-facturaci\ufffdn funcione.");
            return true;
        } else {
            appendLog("PROBLEMA: No se logr\u00f3 prender! Podr\u00eda ser que el nombre de host indicado es err\u00f3neo"
                    +" o se debe cambiar el puerto de intercambio de datos. Informaci\u00f3n t\u00e9cnica:\n"+cause.getMessage());
            return false;
        }
    }

    /**
     * Tema Metal con los resaltes de controles primarios en rojo.
     */
    static class NoBumpsTheme extends javax.swing.plaf.metal.DefaultMetalTheme {
        @Override
        public javax.swing.plaf.ColorUIResource getPrimaryControlHighlight() {
            return new javax.swing.plaf.ColorUIResource(java.awt.Color.RED);
        }
        @Override
        public javax.swing.plaf.ColorUIResource getPrimaryControlDarkShadow() {
            return new javax.swing.plaf.ColorUIResource(java.awt.Color.RED);
        }
    }
}
