/*
 * Runs the server's control window. The constructor builds and shows the Swing UI, then a
 * background thread reads host and ports from config_com_web.txt, creates an RMI registry and
 * binds a RemoteProductos object under webCom, retrying on a fallback data port. Progress and
 * problems go to the on-screen log, and setMenuState enables the menu as start-up advances. The
 * menu edits the connection file, publishes a ComExt SOAP endpoint, and tests it by fetching
 * products into aa.xml. Host, the ports and the parallel empresas and activos vectors are static
 * state shared across the class. Closing the window or choosing Salir deactivates active companies
 * and exits the process.
 */
package reutil3;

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
import java.net.URL;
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
import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;

import reutil.UtilI;
import reutil.Empresa;
import reutil.Informe;
import reutil.ManejadorServidorI;
import reutil.Permiso;
import reutil.SCon;
import reutil.Usuario;
import reutil.Validador;

/**
 * SERVIDOR (no es usuario).
 */
public class Servidor extends JFrame implements ActionListener, MouseListener, WindowListener, Runnable {

	static Semaphore semaphore = new Semaphore(1, true);
	
	// puerto de RMI-registry
	static int rmiPort = 9994;
	// puerto sustituto en caso de que el puerto anterior no funcione
	// escribir cero para que no tenga puerto sustituto.
	static int rmiPort2 = 9995;
	// puerto que se usará para intercambiar datos
	static int dataPort = 9996;
	// puerto a usar para el intercambio de datos, en caso de que el anterior no funcione
	// escribir cero para que acepte cualquier puerto disponible
	static int fallbackDataPort = 0;
	// host en el cual está el servidor (ej: www.servidor.example)
	static String host = "www.servidor.example";
	
	/** listener de eventos del servidor */
	ManejadorServidorI listener = null;
	
	/**
	 * Parallel to activos: index i of each describes the same company, and refreshTable reads both
	 * at the same index, so they must stay the same length.
	 */
	public static Vector empresas = new Vector();
	/** activos.get(t) significa si es activo empresas.get(t) */
	public static Vector activos = new Vector();

	/** parámetros conocidos por todos quienes usan el servidor */
	static Usuario settings = new Usuario();
	
	/**
	 * Rebuilt by each refreshTable call; disconnectSelected returns at once while it is still
	 * null, that is, before the first refresh.
	 */
	Informe modeloTabla;
	boolean informarActivacion = false;
	/**
	 * Snapshot of activos taken by disconnectSelected just before it deactivates rows.
	 */
	private Vector backup = new Vector();
	
	//
	//   MAIN PANEL
	//
	private JProgressBar barraProgreso;
	private JMenuBar barraMenu;
	private JMenuItem itemPrueba;
	private JPanel panelInferior;
	private JSeparator separador;
	private JMenuItem itemConfiguracion;
	private JMenuItem itemPublicar;
	private JMenuItem itemSalir;
	private JMenu barraOpciones;
	private JPanel panelPrincipal;
	private JPanel panelListaEmpresas;
	private JScrollPane compEmpresas;
	private JScrollPane compLog;
	private JTable tablaEmpresas;
	private JTextArea textoLog;
	
	/**
	 * State codes: 1 is starting, with the whole menu off; 2 means the registry started or
	 * start-up stopped on configuration; 3 means the data server is up; 4 is a critical failure in
	 * prepare. Any other value, such as the 5 used after a failed activation, enables everything.
	 */
	public void setMenuState(int state) {
		if (state == 1) {
			// iniciando
			barraOpciones.setEnabled(false);
		} else if (state == 2) {
			// rmiregistry arrancado
			barraOpciones.setEnabled(true);
			itemConfiguracion.setEnabled(true);
		} else if (state == 3) {
			// dataserver arrancado
			barraOpciones.setEnabled(true);
			itemConfiguracion.setEnabled(true);
		} else if (state == 4) {
			// problema crítico !
			barraOpciones.setEnabled(true);
			// After a prepare failure the configuration item stays off, while the rest of the
			// menu, including Salir, stays reachable.
			itemConfiguracion.setEnabled(false);
		} else {
			barraOpciones.setEnabled(true);
			itemConfiguracion.setEnabled(true);
		}
	}
	
	/**
	 * The listener may be null, as ServidorLauncher passes it; start-up runs on a new thread so
	 * that reading config, creating the registry and publishing do not block the calling thread.
	 */
	public Servidor(ManejadorServidorI listener) {
		// Must come first, because the lines below touch barraProgreso and compEmpresas, which
		// buildUi creates.
		buildUi(); 
		this.listener = listener;
		
		// inicializa progressbar
		barraProgreso.setMaximum(27);
		// The company table stays hidden until startServer succeeds in run.
		compEmpresas.setVisible(false);
		
		setMenuState(1);
		
		setIconImage(Toolkit.getDefaultToolkit().getImage("" + "icono.gif"));
		
		// Identity of this server in the shared settings object.
		settings.nick = "ADMIN_SERVIDOR";
		settings.idEmpresa = "LAYLA_SERVIDOR";
		
		UtilI.showWindow(this);
		// iniciamos aplicación
		new Thread(this).start();
	}

	/** se pide al thread que inicie el servidor. */
	@Override
	public void run() {
		Empresa empresa = null;
		String dbname = "LAYLAFACTU"; 
		
		// Each start-up step depends on the one before and stops run when it fails. A prepare
		// failure sets state 4. A config or server failure sets state 2, so the configuration menu
		// can correct the ports before a restart.
		try {
			prepare();
		} catch(Exception ex) {
			UtilI.showError(this, ex);
			setMenuState(4);
			return;
		}
		
		Permiso.dalenomas = true;
		
		// cargamos configuración de programa
		if (!loadConfig()) {
			setMenuState(2);
			return;
		}
		
		// inicia programa
		if (!startServer()) {
			setMenuState(2);
			return;
		}
		
		// ahora si que pueden activar/desactivar servicios
		compEmpresas.setVisible(true);

		try {
			// Empties empresas and activos together, which keeps their lengths equal.
			clearLists();
		} catch(Exception ex) {
			UtilI.showError(this, ex);
		}
		// Activates companies in index order. The first failure shows the error, sets menu state 5
		// and skips the remaining companies, while start-up still carries on below.
		for(int i=0; i<empresas.size(); i++) {
			try {
				activate(i);
			} catch(Exception ex) {
				UtilI.showError(this, ex);
				setMenuState(5);
				break;
			}
		}
			
		// The progress bar leaves the layout once start-up is done, and the later pack lets the
		// window shrink to the remaining panels.
		panelPrincipal.remove(barraProgreso);
		barraProgreso.setVisible(false);
		barraProgreso.setString("Espere por favor...");
		barraProgreso.setStringPainted(true);
		barraProgreso.setValue(10);
		setMenuState(3);
		pack();
		refreshTable();
		onReady();
		
		// actualizamos registro de todas las empresas.
		for(int i=0; i<empresas.size(); i++) {
			empresa = (Empresa)empresas.get(i);
			// Each log entry carries only the company's rut as idEmpresa; a failure is printed and
			// the loop moves on to the next company.
			Usuario empresaSettings = new Usuario();
			empresaSettings.idEmpresa = empresa.rut;
			try {
				SCon.agregarLog(empresaSettings);
			} catch(Exception ex) {
				System.out.println(ex.getMessage());
			}
		}
		Usuario adminSettings = new Usuario();
		adminSettings.nick = "ADMIN";
		adminSettings.idEmpresa = "11.111.111-1";
	}
	
	/**
	 * Each log line ends with a newline so entries stay separate in the text area.
	 */
	private void appendLog(String linea) {
		textoLog.append(linea + '\n');
	}
	
	/** notificación de que el servidor puede funcionar. */
	private void onReady() {}
	
	private void clearLists() throws Exception {
		empresas.clear();
		activos.clear();
	}
	
	/**
	 * Rebuilds the model from scratch, one row per company with rut, nombre and ON or OFF.
	 * Requires a Boolean in activos at every index of empresas, otherwise the get or the cast
	 * throws.
	 */
	private void refreshTable() {
		String labels[] = {"RUT", "Nombre", "ON/OFF"};
		modeloTabla = new Informe(labels);
		
		// inicializamos modelo para el JTable con empresas
		boolean activo;
		Empresa emp;
		
		for(int i=0; i<empresas.size(); i++) {
			emp = (Empresa)empresas.get(i);
			activo = ((Boolean)activos.get(i)).booleanValue();
			Vector fila = new Vector();
			fila.add(emp.rut);
			fila.add(emp.nombre);
			if (activo == true)
				fila.add("ON");
			else
				fila.add("OFF");
			modeloTabla.agregarFila(fila);
		}
		// tamaños de columnas, en orden de parecer:
		int tams[] = {18, 68, 14};
		// The three widths follow the column order RUT, Nombre, ON/OFF and sum to 100.
		UtilI.fillTable(tablaEmpresas, tams, modeloTabla);
	}
	
	/**
	 * Creates every widget and registers this object as listener for menu items, table clicks and
	 * window events; no company data is loaded here.
	 */
	private void buildUi() {
		panelPrincipal = new JPanel();
		panelListaEmpresas = new JPanel();
		compEmpresas = new JScrollPane();
		tablaEmpresas = new JTable();
		panelInferior = new JPanel();
		compLog = new JScrollPane();
		textoLog = new JTextArea();
		barraProgreso = new JProgressBar();
		barraMenu = new JMenuBar();
		barraOpciones = new JMenu();
		itemConfiguracion = new JMenuItem();
		itemPublicar = new JMenuItem();
		itemPrueba = new JMenuItem();
		separador = new JSeparator();
		itemSalir = new JMenuItem();

		setTitle("Layla-facturación " + "SERVIDOR");
		// Closing the window reaches windowClosing and then shutdown, which ends the process.
		addWindowListener(this);

		panelPrincipal.setMinimumSize(new Dimension(490, 318));
		panelPrincipal.setPreferredSize(new Dimension(490, 308));
		panelPrincipal.setLayout(new java.awt.BorderLayout());

		panelListaEmpresas.setBorder(BorderFactory.createTitledBorder("Empresas"));
		panelListaEmpresas.setAlignmentX(0.0F);
		panelListaEmpresas.setAlignmentY(0.0F);
		panelListaEmpresas.setPreferredSize(new Dimension(468, 150));
		panelListaEmpresas.setLayout(new java.awt.BorderLayout());

		// Starts with an empty model; refreshTable later fills the table through UtilI.fillTable.
		tablaEmpresas.setModel(new DefaultTableModel(
			new Object [][] {
				
			},
			new String [] {
				
			}
		));
		tablaEmpresas.setToolTipText("para activar o desactivar servicio, presione doble click.");
		// Clicks on the table reach onTableClick through mouseClicked.
		tablaEmpresas.addMouseListener(this);
		compEmpresas.setViewportView(tablaEmpresas);

		panelListaEmpresas.add(compEmpresas, BorderLayout.CENTER);

		panelPrincipal.add(panelListaEmpresas, BorderLayout.CENTER);

		panelInferior.setMinimumSize(new Dimension(23, 200));
		panelInferior.setPreferredSize(new Dimension(100, 150));
		panelInferior.setLayout(new java.awt.BorderLayout());

		compLog.setAlignmentX(0.0F);
		compLog.setAlignmentY(0.0F);
		compLog.setPreferredSize(new Dimension(102, 140));

		textoLog.setEditable(false);
		textoLog.setFont(new Font("SansSerif", 0, 10));
		textoLog.setLineWrap(true);
		compLog.setViewportView(textoLog);

		panelInferior.add(compLog, BorderLayout.CENTER);

		barraProgreso.setAlignmentX(0.0F);
		barraProgreso.setAlignmentY(0.0F);
		// The progress bar sits under the log until run removes it after start-up.
		panelInferior.add(barraProgreso, BorderLayout.SOUTH);

		panelPrincipal.add(panelInferior, BorderLayout.SOUTH);

		getContentPane().add(panelPrincipal, BorderLayout.CENTER);

		barraOpciones.setText("Opciones");

		itemConfiguracion.setText("Configuración de conexiones");
		itemConfiguracion.addActionListener(this);
		barraOpciones.add(itemConfiguracion);

		itemPublicar.setText("Publica web-services");
		itemPublicar.addActionListener(this);
		barraOpciones.add(itemPublicar);

		itemPrueba.setText("Prueba web-services");
		itemPrueba.addActionListener(this);
		barraOpciones.add(itemPrueba);

		barraOpciones.add(separador);

		itemSalir.setText("Salir");
		itemSalir.addActionListener(this);
		barraOpciones.add(itemSalir);

		barraMenu.add(barraOpciones);
		setJMenuBar(barraMenu);

		pack();
	}
	
    /**
     * Dispatch compares the source by identity, so it only matches the menu item instances created
     * in buildUi.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
    	if (evt.getSource() == itemConfiguracion)
			onConfigure(evt);
		else if (evt.getSource() == itemPublicar)
			publishService(evt);
		else if (evt.getSource() == itemPrueba)
			testService(evt);
		else if (evt.getSource() == itemSalir)
			onExit(evt);
    }

	@Override
	public void mouseClicked(MouseEvent evt) {
		if (evt.getSource() == tablaEmpresas)
			onTableClick(evt);
	}
	
	@Override
	public void mouseEntered(MouseEvent evt) {
	}

	@Override
	public void mouseExited(MouseEvent evt) {
	}

	@Override
	public void mousePressed(MouseEvent evt) {
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
	}

	@Override
	public void windowActivated(WindowEvent evt) {
	}

	@Override
	public void windowClosed(WindowEvent evt) {
	}

	/**
	 * Closing goes to onClosing only when the event comes from this frame.
	 */
	@Override
	public void windowClosing(WindowEvent evt) {
		if (evt.getSource() == this)
			onClosing(evt);
	}

	@Override
	public void windowDeactivated(WindowEvent evt) {
	}

	@Override
	public void windowDeiconified(WindowEvent evt) {
	}

	/**
	 * Minimizing only notifies the listener through bajar; with a null listener, as
	 * ServidorLauncher gives, nothing happens.
	 */
	@Override
	public void windowIconified(WindowEvent evt) {
		if (evt.getSource() == this)
			onMinimize(evt);
	}

	@Override
	public void windowOpened(WindowEvent evt) {
	}
	
	private void onMinimize(WindowEvent evt) {
		if (listener != null)
			listener.bajar();
	}
	
	private void prepare() throws Exception {
	}
	
	/**
	 * Edits the four connection keys in config_com_web.txt one prompt at a time, each prefilled
	 * with its current value. Cancelling or leaving any prompt empty returns without saving. A
	 * saved file only takes effect on the next start, because loadConfig is called only from run.
	 */
	private void onConfigure(ActionEvent evt) {
		// mismos parámetros que lee loadConfig, se usan al volver a prender el servidor
		String campos[] = {"nombreHost", "puertoRMI", "puertoRMI2", "puertoDatos"};
		reutil.Archivo inst = new reutil.Archivo();
		try {
			inst.cargarTexto(new File("config_com_web.txt"));
			for (int i = 0; i < campos.length; i++) {
				String res = UtilI.askText(this, campos[i] + "?", inst.getValor(campos[i]));
				if (res == null || res.length() == 0)
					return;
				inst.setValor(campos[i], res);
			}
			inst.guardarComo(new File("config_com_web.txt"));
			appendLog("Configuración de conexiones guardada, se usará al volver a prender el servidor.");
		} catch(Exception ex) {
			UtilI.showError(this, ex);
		}
	}

	private void onExit(ActionEvent evt) {
		shutdown();
	}

	/**
	 * A double click toggles the selected company: an active row is deactivated and an inactive
	 * one activated. The table is refreshed only when the toggle did not throw.
	 */
	private void onTableClick(MouseEvent evt) {
		// solo con doble click
		if (evt.getClickCount() != 2)
			return;
		int posFila = tablaEmpresas.getSelectedRow();
		// -1 means no row is selected.
		if (posFila == -1)
			return;
		boolean activo = ((Boolean)activos.get(posFila)).booleanValue();
		try {
			if (activo) {
				deactivate(posFila);
			} else {
				activate(posFila);
			}
		} catch(Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		refreshTable();
	}
	
	private void activate(int pos) throws Exception {
	}
	
	private void deactivate(int pos) throws Exception {
	}

	private void onClosing(WindowEvent evt) {
		shutdown();
	}
	
	private void publishService(ActionEvent evt) {
		String res = UtilI.askText(this, "se publicará como:? (por ejemplo: www.jaimito.com:1234, o 127.0.0.1:2345)", host + ":33995");
		if (res == null || res.length() == 0)
			return;
		
		Endpoint.publish("http://" + res + "/ws/ComExt", new ComExt());
	}

	/**
	 * Fetches the WSDL from the entered address, calls getProductos through a generated port and
	 * writes the reply to aa.xml. A reply of error: time-out is written like any other text, while
	 * exceptions show an error.
	 */
	private void testService(ActionEvent evt) {
		String res = UtilI.askText(this, "con que dirección?", host + ":33995");
		if (res == null) return;
		
		try {
			URL url = new URL("http://" + res + "/ws/ComExt?wsdl");
			
			//1st argument service URI, refer to wsdl document above
			//2nd argument is service name, refer to wsdl document above
			QName qname = new QName("http://reutil3/", "ComExtService");
			
			// The QName must match the namespace and service name JAX-WS derives for ComExt in
			// package reutil3, or create fails.
			Service service = Service.create(url, qname);
			ComExtI hello = service.getPort(ComExtI.class);
			
			System.out.println("leyendo clasificación");
			// Blocks while ComExt waits for the RMI side to deliver products.
			String productos = hello.getProductos();
			System.out.println(productos);
			reutil.Archivo inst = new reutil.Archivo();
			// ISO-8859-1 turns each character up to U+00FF into one byte.
			inst.setDatos(productos.getBytes("ISO-8859-1"));
			inst.guardarComo(new File("aa.xml"));
		} catch (Exception ex) {
			UtilI.showError(this, ex);
		}
	}

	/**
	 * Copies activos into backup, then deactivates every active row. The loop runs to
	 * modeloTabla.size(), so it relies on the table having as many rows as activos. The first
	 * failure shows the error and stops the loop.
	 */
	private void disconnectSelected() {
		if (modeloTabla == null)
			return;
		
		backup = new Vector();
		// seleccionamos para desconectar
		for (int i = 0; i < activos.size(); i++) {
			backup.add(activos.get(i));
		}
			
		// desconectamos las seleccionadas
		for (int i = 0; i < modeloTabla.size(); i++) {
			boolean activo = ((Boolean)activos.get(i)).booleanValue();
			try {
				if (activo) {
					deactivate(i);
				}
			} catch(Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
		}
	}
	
	/**
	 * Companies are deactivated before SCon.eliminarCBDs runs. The window is then disposed and the
	 * JVM exits with status 0, so nothing after a shutdown call runs.
	 */
	private void shutdown() {
		disconnectSelected();
		SCon.eliminarCBDs();
		setVisible(false);
		dispose();
		System.exit(0);
	}
	
	/**
	 * ejecución.
	 * 
	 * @param args [sin parámetros]
	 */
	public static void main(String args[]) {
		// A failure only prints a notice and keeps the default look and feel.
		try {
		      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			System.out.println("No se logr\ufffd usar Look and Feel del Sistema.");
		}
		
		// The window is built on the Swing event thread through ServidorLauncher, after the look
		// and feel is set.
		SwingUtilities.invokeLater(new ServidorLauncher());
	}

	/**
	 * carga configuración de programa.
	 * 
	 * @return true si se pudo cargar.
	 */
	private boolean loadConfig() {
		// Reads host and three ports from config_com_web.txt. A missing file or a non-numeric port
		// shows an error and returns false. Ports parsed earlier in the same call stay changed: if
		// puertoRMI parses but puertoRMI2 does not, rmiPort already holds the new value.
		reutil.Archivo inst = new reutil.Archivo();
		try {
			inst.cargarTexto(new File("config_com_web.txt"));
		} catch(Exception ex) {
			UtilI.showError(this, ex);
			return false;
		}
		// The empty-string prefix turns a null value into the text null rather than leaving host
		// null.
		host = "" + inst.getValor("nombreHost");
		try {
			rmiPort = Integer.parseInt(inst.getValor("puertoRMI"));
			rmiPort2 = Integer.parseInt(inst.getValor("puertoRMI2"));
			dataPort = Integer.parseInt(inst.getValor("puertoDatos"));
		} catch(NumberFormatException ex) {
			UtilI.showError(this, ex);
			return false;
		}
		
		return true;
	}

	/**
	 * inicia servidor (rmiregistry y objeto de datos).
	 * 
	 * @return true si se pudo iniciar.
	 */
	private boolean startServer() {
		// A loopback host means local-only use. Any other host is resolved here only as a check,
		// and a resolution failure logs a warning and start-up goes on.
		if (Validador.esIPLoopback(host)) {
			appendLog("Uso del software definido s\ufffdlo en este equipo (" + host + ")");
		} else {
			appendLog("Uso del software en red (identificaci\ufffdn del equipo : " + host + ").");
			try {
				InetAddress ads[] = InetAddress.getAllByName(host);
			} catch(Exception ex) {
				appendLog("ADVERTENCIA: La identificaci\ufffdn del equipo no se puede resolver, posiblemente no funcione.");
			}
		}

		// parche para que lance al puerto indicado el host indicado
		System.setProperty("java.rmi.server.hostname", host);
		
		// The bar goes to 10 here and 20 after the registry starts. RmiPublisher then sets 20 plus
		// the number of published objects, for example 21 after the first, against a maximum of
		// 27.
		barraProgreso.setValue(10);
		setMenuState(2);
		
		try {
			// On failure with a nonzero rmiPort2, the two port keys are swapped in
			// config_com_web.txt so the next start tries the other one; for example 9994 and 9995
			// become 9995 and 9994. Every failure branch still returns false.
			LocateRegistry.createRegistry(rmiPort);
		} catch(Exception ex) {
			appendLog("PROBLEMA: No se pudo prender RMIREGISTRY en el puerto " + rmiPort);
			if (rmiPort2 != 0) {
				try {
					reutil.Archivo cfg = new reutil.Archivo();
					cfg.cargarTexto(new File("config_com_web.txt"));
					cfg.setValor("puertoRMI", "" + rmiPort2);
					cfg.setValor("puertoRMI2", "" + rmiPort);
					cfg.guardarComo(new File("config_com_web.txt"));
				} catch(Exception ex2) {
					appendLog("Puede considerar cambiar su puerto en los par\ufffdmetros de conexi\ufffdn.");
					return false;
				}
				appendLog("Apague Layla-SERVIDOR y vuelva a prenderlo para intentar con el puerto " + rmiPort2);
				appendLog("O bien puede considerar cambiar su puerto en la configuraci\ufffdn de conexiones.");
				return false;
			}
			appendLog("Puede considerar cambiar su puerto en la configuraci\ufffdn de conexiones.");
			return false;
		}
		appendLog("Rmiregistry iniciado en el puerto " + rmiPort + " (usuarios se conectan por este puerto)");
		// create and install a security manager
		if (System.getSecurityManager() == null) System.setSecurityManager(new RMISecurityManager());
		
		barraProgreso.setValue(20);
		appendLog("Cargando, ESPERE UN MOMENTO POR FAVOR...");
		String realHost = host;
		// A host name is resolved to its IP address so the RMI URL uses the address; a literal IP
		// is used as it is.
		if (!Validador.esIP(host)) {
			try {
				realHost = InetAddress.getByName(host).getHostAddress();
			} catch(Exception ex) {
				// problema de resolución :(
				appendLog("PROBLEMA: No se logr\ufffd prender el servidor! Informaci\ufffdn t\ufffdcnica:\n" + ex.getMessage());
				return false;
			}
		}
		String url = realHost + ":" + rmiPort;
		int freePort = dataPort;
		Exception ex = null;
		try {
	    	RmiPublisher.publish(barraProgreso, url, rmiPort, dataPort);
	    } catch(Exception lex) {
	    	ex = lex;
	    	// fallbackDataPort defaults to 0, which passes this test. A failed publish is then
	    	// retried with port 0, which RMI exports on any free port, and the log reports that
	    	// port as anonymous.
	    	if (fallbackDataPort >= 0) {
				try {
					RmiPublisher.publish(barraProgreso, url, rmiPort, fallbackDataPort);
					freePort = fallbackDataPort;
					ex = null;
				} catch(Exception lex2) {
					ex = lex2;
				}
	    	}
	    }
	    // ex is null exactly when the first or the fallback publish succeeded.
	    if (ex == null) {
			if (freePort == 0)
				appendLog("Puerto para intercambio de datos :  an\ufffdnimo");
			else
				appendLog("Puerto para intercambio de datos : " + freePort);
	    	appendLog("LISTO. Puede prender Layla-facturación SERVIDOR.");
	    	appendLog("Puede minimizar esta ventana, pero no la cierre, " +
					  "pues debe estar prendida para que Layla-facturaci\ufffdn funcione.");
	    	return true;
	    }
    	appendLog("PROBLEMA: No se logró prender! Podría ser que el nombre de host " +
				  "indicado es erróneo o se debe cambiar el puerto de intercambio de datos. " +
				  "Información técnica:\n" + ex.getMessage());
    	return false;
	}
}
