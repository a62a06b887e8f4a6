/*
 * Runs the replication server end to end. A second JVM runs reutil2.Servidor in a temporary folder
 * with its own H2 config and log file, while this JVM runs the local server and drives its Swing
 * menus and dialogs. The tests share static state (the remote process, both ports and the Servidor
 * instance), so they depend on @Order. Test 1 creates servidor, test 2 changes the local RMI port,
 * test 3 copies the remote log and test 4 turns the local company off. Helpers poll with esperar,
 * find components by walking component trees, and do UI work on the event thread.
 */
package reutil2;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import reutil.IntString;
import reutil.SCon;
import reutil.Usuario;

/**
 * Two replication servers on this machine: "remote" runs as its own process in a temporary folder,
 * "local" runs here (surefire's working folder) and copies from remote through its menu.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ServidorTest {
    /**
     * Each server lists its own RUT in ruts_locales.txt; the local one also lists the remote's RUT
     * in ruts_remotos.txt.
     */
    static final String RUT_REMOTO = "99.999.999-9", RUT_LOCAL = "88.888.888-8";
    static File dirRemoto;
    /**
     * Handle to the remote JVM, destroyed in terminar before its folder is removed.
     */
    static Process remoto;
    static int puertoRemoto, puertoLocal;
    /**
     * Created on the event thread in test 1 and reused by the later tests.
     */
    static Servidor servidor;

    /**
     * Binding port 0 lets the operating system pick a free port; closing the socket releases it so
     * a server can take it.
     */
    static int puertoLibre() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    // the shipped schema, then this test's ports, so the server starts on free ports
    static void crearConfig(File dir, int rmi, int datos) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:file:" + dir.getAbsolutePath() + "/datos/config/bd", "sa", "")) {
            c.createStatement().execute("RUNSCRIPT FROM 'classpath:/reutil2/config.sql'");
            // PuertoRMI2 and PuertoDatos2 are written with the fixed values shown; only PuertoRMI
            // and PuertoDatos take the ports passed in.
            java.sql.PreparedStatement ps = c.prepareStatement("UPDATE CONFIG SET PuertoRMI=?, PuertoRMI2=0, PuertoDatos=?, PuertoDatos2=-1");
            ps.setInt(1, rmi);
            ps.setInt(2, datos);
            ps.executeUpdate();
        }
    }

    static void esperar(String que, java.util.concurrent.Callable<Boolean> listo) throws Exception {
        // 300 tries 100 ms apart allow about 30 seconds. An exception from the check counts as
        // "not yet", so lookups made before a server has bound are retried.
        for (int i = 0; i < 300; i++) {
            try { if (listo.call()) return; } catch (Exception e) { }
            Thread.sleep(100);
        }
        fail("no ocurrió: " + que);
    }

    /**
     * Depth-first search that returns the first component of type T accepted by cual, or null. A
     * matching child is returned before its own children are searched.
     */
    static <T extends Component> T buscar(Container c, Class<T> tipo, Predicate<T> cual) {
        for (Component h : c.getComponents()) {
            if (tipo.isInstance(h) && cual.test(tipo.cast(h))) return tipo.cast(h);
            if (h instanceof Container) {
                T t = buscar((Container) h, tipo, cual);
                if (t != null) return t;
            }
        }
        return null;
    }

    static Window ventana(Predicate<Window> cual) {
        // Only showing windows count, so dialogs disposed in earlier steps are skipped.
        for (Window w : Window.getWindows()) if (w.isShowing() && cual.test(w)) return w;
        return null;
    }

    // closes the message the program shows and returns its text
    static String cerrarMensaje() throws Exception {
        List<String> texto = new ArrayList<>();
        esperar("mensaje", () -> ventana(w -> buscar(w, JOptionPane.class, p -> true) != null) != null);
        // The pane is read and its window disposed on the event thread. The list carries the text
        // out of the lambda, which cannot assign a local variable.
        SwingUtilities.invokeAndWait(() -> {
            Window w = ventana(x -> buscar(x, JOptionPane.class, p -> true) != null);
            texto.add("" + buscar(w, JOptionPane.class, p -> true).getMessage());
            w.dispose();
        });
        return texto.get(0);
    }

    static void clic(Container c, String texto) throws Exception {
        // invokeLater, not invokeAndWait, so that a button opening a modal dialog does not block
        // this thread. A missing button fails on the event thread, not here.
        SwingUtilities.invokeLater(() -> buscar(c, AbstractButton.class, b -> texto.equals(b.getText())).doClick());
    }

    @BeforeAll
    static void iniciarRemoto() throws Exception {
        // The remote gets its own working folder with a config database, a company list, an empty
        // remote list and one log file.
        dirRemoto = Files.createTempDirectory("replicacion").toFile();
        puertoRemoto = puertoLibre();
        crearConfig(dirRemoto, puertoRemoto, puertoLibre());
        Files.writeString(new File(dirRemoto, "ruts_locales.txt").toPath(), RUT_REMOTO + ";empresa\n");
        Files.writeString(new File(dirRemoto, "ruts_remotos.txt").toPath(), "");
        // On a Unix-like file system, File(parent, child) joins this child path under dirRemoto,
        // so the remote's log tree stays inside the temporary folder.
        File logs = new File(dirRemoto, "C:/empresa/respaldos/emp_" + RUT_REMOTO);
        logs.mkdirs();
        Files.writeString(new File(logs, "log_1_.txt").toPath(), "INSERT INTO Producto(Id) VALUES(1);\n");
        // The child JVM gets the class path surefire exposes, falling back to java.class.path, so
        // it can load reutil2.Servidor and the schema script.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // Removes any copy left by an earlier run, so test 3 only sees a freshly copied log.
        borrarCopia();
        // The child runs with the security manager allowed and the policy file two folders up; its
        // output is captured in salida.txt inside its folder.
        remoto = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.security.manager=allow",
                "-Djava.security.policy=" + new File("../../servidor.policy").getCanonicalPath(),
                "-cp", cp, "reutil2.Servidor").directory(dirRemoto).redirectErrorStream(true)
                .redirectOutput(new File(dirRemoto, "salida.txt")).start();
        // The remote counts as ready once ReplicacionLogs is bound in its RMI registry.
        esperar("servidor remoto", () -> Naming.lookup("//127.0.0.1:" + puertoRemoto + "/ReplicacionLogs") != null);

        // the local server's folder: surefire's working folder, emptied
        for (String f : new String[] {"datos/config/bd.mv.db", "datos/config/bd.trace.db"}) new File(f).delete();
        puertoLocal = puertoLibre();
        crearConfig(new File("."), puertoLocal, puertoLibre());
        Files.writeString(new File("ruts_locales.txt").toPath(), RUT_LOCAL + ";propia\n");
        Files.writeString(new File("ruts_remotos.txt").toPath(), RUT_REMOTO + ";empresa\n");
        // The local log holds a different statement from the remote one, so a copied remote log
        // can be told apart from it.
        new File("C:/propia/respaldos/emp_" + RUT_LOCAL).mkdirs();
        Files.writeString(new File("C:/propia/respaldos/emp_" + RUT_LOCAL + "/log_1_.txt").toPath(), "DELETE FROM Producto;\n");
    }

    @AfterAll
    static void terminar() throws Exception {
        // waitFor after destroyForcibly makes sure the process is gone before its folder is
        // deleted.
        if (remoto != null) remoto.destroyForcibly().waitFor();
        borrarCopia();
        try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(dirRemoto.toPath())) {
            // Reverse order deletes children before their folders, because File.delete only
            // removes empty directories.
            s.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    static void borrarCopia() {
        File copia = new File("/usr/local/respaldador/respaldos/emp_" + RUT_REMOTO);
        // Files go first and the folder last, because the folder can only be deleted once it is
        // empty; failed deletes are ignored.
        for (File f : new File[] {new File(copia, "log_1_.txt"), new File(copia, "img"), copia}) f.delete();
    }

    @Test
    @Order(1)
    public void arrancaYPublicaReplicacionLogs() throws Exception {
        SwingUtilities.invokeAndWait(() -> servidor = new Servidor(null));
        // Waits until the server has loaded exactly one active company.
        esperar("empresa activa", () -> Servidor.empresaActiva.size() == 1);
        ReplicacionI local = (ReplicacionI) Naming.lookup("//127.0.0.1:" + puertoLocal + "/ReplicacionLogs");
        Vector ver = new Vector(), veri = new Vector();
        ver.add(new IntString(0, RUT_LOCAL));
        veri.add(new IntString(0, RUT_LOCAL));
        // getLogs2 for the local RUT returns one element here; test 4 repeats the call after the
        // company is turned off and expects none.
        Vector resp = local.getLogs2(new Usuario(), ver, veri);
        assertEquals(1, resp.size());
        assertNotNull(System.getSecurityManager());
    }

    @Test
    @Order(2)
    public void configuracionQuedaGuardada() throws Exception {
        // The first item of the first menu opens VConfigServidor.
        SwingUtilities.invokeLater(() -> servidor.getJMenuBar().getMenu(0).getItem(0).doClick());
        esperar("ventana de configuración", () -> ventana(w -> w instanceof VConfigServidor) != null);
        Window v = ventana(w -> w instanceof VConfigServidor);
        clic(v, "Modificar");
        int nuevo = puertoLibre();
        // The RMI port field is found by its current text, which is the port crearConfig wrote.
        SwingUtilities.invokeAndWait(() -> buscar(v, JTextField.class, t -> t.getText().equals("" + puertoLocal)).setText("" + nuevo));
        clic(v, "Guardar");
        assertTrue(cerrarMensaje().startsWith("Listo."));
        // saveConfig sets Servidor's fields after the message closes, then leaves editing
        esperar("guardado terminado", () -> buscar(v, AbstractButton.class, b -> "Modificar".equals(b.getText())).isEnabled());
        // Both the CONFIG row and the static Servidor.rmiPort must hold the new port.
        assertEquals(nuevo, SCon.getInt(Servidor.dbUser, "SELECT PuertoRMI FROM CONFIG"));
        assertEquals(nuevo, Servidor.rmiPort);
        SwingUtilities.invokeAndWait(v::dispose);
    }

    @Test
    @Order(3)
    public void copiaDesdeRemoto() throws Exception {
        // The second menu item asks for the remote address in an input pane, then opens
        // VReplicacion.
        SwingUtilities.invokeLater(() -> servidor.getJMenuBar().getMenu(0).getItem(1).doClick());
        esperar("dirección", () -> ventana(w -> buscar(w, JOptionPane.class, p -> p.getWantsInput()) != null) != null);
        SwingUtilities.invokeAndWait(() -> {
            Window w = ventana(x -> buscar(x, JOptionPane.class, p -> p.getWantsInput()) != null);
            buscar(w, JTextField.class, t -> true).setText("127.0.0.1:" + puertoRemoto);
        });
        // The OK button is found by the look and feel's own label, so the match does not depend on
        // the locale.
        clic(ventana(w -> buscar(w, JOptionPane.class, p -> p.getWantsInput()) != null), javax.swing.UIManager.getString("OptionPane.okButtonText"));
        esperar("ventana de replicación", () -> ventana(w -> w instanceof VReplicacion) != null);
        VReplicacion v = (VReplicacion) ventana(w -> w instanceof VReplicacion);
        File copia = new File("/usr/local/respaldador/respaldos/emp_" + RUT_REMOTO + "/log_1_.txt");
        // The replicator writes the remote log into a fixed folder named after RUT_REMOTO; the
        // copy's text must equal the remote file.
        esperar("log copiado", () -> copia.exists());
        assertEquals("INSERT INTO Producto(Id) VALUES(1);\n", Files.readString(copia.toPath()));
        esperar("historial", () -> buscar(v, JTextArea.class, t -> t.getText().contains("Log copiado: log_1_.txt")) != null);
        clic(v, "Pausar");
        // Waits until Pausar has cleared the replicator's running flag, before the window is
        // closed.
        esperar("pausa", () -> !v.replicator.running);
        clic(v, "Cerrar");
        esperar("cierre", () -> !v.isShowing());
    }

    @Test
    @Order(4)
    public void empresaApagadaNoSeSirve() throws Exception {
        ReplicacionI local = (ReplicacionI) Naming.lookup("//127.0.0.1:" + puertoLocal + "/ReplicacionLogs");
        Vector ver = new Vector(), veri = new Vector();
        ver.add(new IntString(0, RUT_LOCAL));
        veri.add(new IntString(0, RUT_LOCAL));
        // Row 0 of the first JTable in the main window is the company; column 2 shows its state.
        javax.swing.JTable tabla = buscar(servidor.getContentPane(), javax.swing.JTable.class, t -> true);
        SwingUtilities.invokeAndWait(() -> {
            tabla.setRowSelectionInterval(0, 0);
            // A synthetic mouse click with click count 2 at 5,5 on the selected row switches the
            // company to OFF.
            tabla.dispatchEvent(new java.awt.event.MouseEvent(tabla, java.awt.event.MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 5, 5, 2, false));
        });
        assertEquals("OFF", tabla.getValueAt(0, 2));
        // Once the company is OFF, the same getLogs2 request as in test 1 returns nothing.
        assertEquals(0, local.getLogs2(new Usuario(), ver, veri).size());
    }
}
