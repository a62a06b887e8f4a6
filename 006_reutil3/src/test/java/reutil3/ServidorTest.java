/*
 * Starts reutil3.Servidor as a user would, from a config_com_web.txt written in the working folder
 * with free ports. It then talks to the server over RMI, as the business server does, and over
 * SOAP, as a web client does. All tests share one server instance. webCom polls until the webCom
 * object is bound, and menu and responder drive its option-pane dialogs from the test thread.
 */
package reutil3;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Naming;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import reutil.Archivo;
import reutil.WebComI;
import reutil.ZIP;

/** el servidor web prendido como lo hace un usuario (config_com_web.txt en la carpeta de trabajo). */
class ServidorTest {
	static Servidor servidor;
	/**
	 * Picked before the config file is written, so the server binds webCom on rmiPort.
	 */
	static int rmiPort, dataPort;

	@BeforeAll
	static void prender() throws Exception {
		rmiPort = libre();
		dataPort = libre();
		Files.writeString(new File("config_com_web.txt").toPath(), "<nombreHost>localhost</nombreHost>\n<puertoRMI>" + rmiPort
				+ "</puertoRMI>\n<puertoRMI2>0</puertoRMI2>\n<puertoDatos>" + dataPort + "</puertoDatos>\n");
		SwingUtilities.invokeAndWait(() -> servidor = new Servidor(null));
	}

	@Test
	void prendeYPublicaWebCom() throws Exception {
		// quiereAlgo returns null while no request is pending.
		assertNull(webCom().quiereAlgo());
	}

	@Test
	void getProductosEntregaLosProductosRecibidosPorWebCom() throws Exception {
		int wsPort = libre();
		webCom();
		// Menu item 1 asks for the web service address; the answer makes /ws/ComExt reachable on
		// wsPort.
		menu(1);
		responder("localhost:" + wsPort);
		String productos = "<productos><producto codigo=\"P1\">Tornillo 3/8</producto></productos>";
		// Acts as the business server: it polls quiereAlgo until it gets "p", then answers with
		// the product XML compressed by ZIP.getComprimido.
		Thread servidorNegocios = new Thread(() -> {
			try {
				WebComI webCom = webCom();
				while (!"p".equals(webCom.quiereAlgo()))
					Thread.sleep(100);
				webCom.responderProductos(ZIP.getComprimido(productos.getBytes(StandardCharsets.UTF_8)));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
		servidorNegocios.start();
		String sobre = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ "<r:getProductos xmlns:r=\"http://reutil3/\"/></s:Body></s:Envelope>";
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + wsPort + "/ws/ComExt").openConnection();
		// The SOAP call blocks until that thread has answered, so the read timeout is raised to 30
		// seconds.
		con.setReadTimeout(30000);
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		con.setRequestProperty("SOAPAction", "\"\"");
		try (OutputStream out = con.getOutputStream()) {
			out.write(sobre.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, con.getResponseCode());
		String resp = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(con.getInputStream())
				.getElementsByTagName("return").item(0).getTextContent();
		// The product XML comes back unchanged as the text of the return element.
		assertEquals(productos, resp);
	}

	@Test
	void configuracionDeConexionesSeGuardaYSeLee() throws Exception {
		webCom();
		// Menu item 0 asks four values in order: host, RMI port, second RMI port and data port;
		// each is checked in config_com_web.txt.
		menu(0);
		responder("127.0.0.1");
		responder("19994");
		responder("19995");
		responder("19996");
		Archivo config = new Archivo();
		config.cargarTexto(new File("config_com_web.txt"));
		assertEquals("127.0.0.1", config.getValor("nombreHost"));
		assertEquals("19994", config.getValor("puertoRMI"));
		assertEquals("19995", config.getValor("puertoRMI2"));
		assertEquals("19996", config.getValor("puertoDatos"));
	}

	static int libre() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** espera que el servidor publique webCom y lo busca como lo haría el servidor de negocios. */
	static WebComI webCom() throws Exception {
		// About 200 tries 100 ms apart; after that, the lookup's exception is rethrown.
		for (int i = 0;; i++) {
			try {
				return (WebComI) Naming.lookup("rmi://localhost:" + rmiPort + "/webCom");
			} catch (Exception ex) {
				if (i > 200) throw ex;
				Thread.sleep(100);
			}
		}
	}

	static void menu(int item) {
		SwingUtilities.invokeLater(() -> servidor.getJMenuBar().getMenu(0).getItem(item).doClick());
	}

	/** escribe en el diálogo abierto y lo acepta. */
	static void responder(String texto) throws Exception {
		// Polls up to 200 times, 100 ms apart, for a showing dialog that has a text field.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = (JOptionPane) buscar((JDialog) w, JOptionPane.class);
					JTextField campo = (JTextField) buscar((JDialog) w, JTextField.class);
					if (campo == null)
						continue; // otro diálogo (un mensaje): se espera el que pide el texto
					SwingUtilities.invokeAndWait(() -> {
						campo.setText(texto);
						// Setting OK_OPTION as the pane's value closes it as if OK had been
						// pressed, returning the text just set.
						pane.setInputValue(texto);
						pane.setValue(JOptionPane.OK_OPTION);
					});
					// An empty invokeAndWait waits until the event-thread work queued before it,
					// including the dialog's close, has run.
					SwingUtilities.invokeAndWait(() -> {});
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("no se abrió el diálogo");
	}

	/**
	 * Depth-first search that returns the first descendant of the class, or null; c itself is
	 * never tested.
	 */
	static Component buscar(Container c, Class<?> clase) {
		for (Component h : c.getComponents()) {
			if (clase.isInstance(h))
				return h;
			if (h instanceof Container) {
				Component r = buscar((Container) h, clase);
				if (r != null)
					return r;
			}
		}
		return null;
	}
}
