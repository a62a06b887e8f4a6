/*
 * Dialog for choosing an electronic-receipt book. The search field narrows a list loaded from
 * DataAccess.buscarLibros, matching on the first two columns. A row is confirmed by double click,
 * Enter in the table or Aceptar. Confirming looks up the full book by its hidden id, stores it in
 * resultado and closes. Down arrow in the search field moves focus into the table, and the Aceptar
 * button is enabled only while a row is selected. Cancelling or closing leaves resultado null, and
 * the constructor finishes by showing the dialog.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Util;
import reutil.UtilI;

public class LibroPicker extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener {

    /**
     * Book returned by findBook for the confirmed row; null unless a selection was confirmed
     * successfully.
     */
    private Object resultado;

    /**
     * Full list from the last load; the table shows the rows of it that match the search text.
     */
    private reutil.Informe libro = null;
    /**
     * Rows currently shown, with the id kept as an extra; table row indices map directly onto it.
     */
    private reutil.Informe filtrados = null;
    private boolean filtrarEstado = false;
    private boolean soloLectura = false;

    /**
     * Search text at the time of the last load, used to decide whether a reload is needed.
     */
    private String ultimoTexto = "";

    private javax.swing.JButton botonAceptar;
    private javax.swing.JButton botonCancelar;
    private javax.swing.ButtonGroup grupoBotones;
    private javax.swing.JLabel etiquetaBusqueda;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JLabel etiquetaLista;
    private javax.swing.JScrollPane scrollTabla;
    private javax.swing.JTable tablaLibros;
    private javax.swing.JTextField campoBusqueda;

    /**
     * filtrarEstado and soloLectura are passed unchanged to buscarLibros on every load.
     */
    public LibroPicker(javax.swing.JDialog dialogoPadre, boolean modal, boolean filtrarEstado, boolean soloLectura) {
        super(dialogoPadre, modal);
        this.filtrarEstado = filtrarEstado;
        this.soloLectura = soloLectura;
        inicializar();
    }

    /**
     * The listeners are attached before the first load, and the window is shown last so it appears
     * with the list already filled.
     */
    private void inicializar() {
        construirInterfaz();
        tablaLibros.getSelectionModel().addListSelectionListener(new TablaSeleccionListener(this));
        campoBusqueda.getDocument().addDocumentListener(new SearchDocumentListener(this));
        filtrarLibros();
        actualizarBotones();
        campoBusqueda.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Called on every settled selection change and once at startup; it keeps Aceptar from reaching
     * confirmarSeleccion with no row selected.
     */
    final void actualizarBotones() {
        botonAceptar.setEnabled(tablaLibros.getSelectedRow() != -1);
    }

    /**
     * Once a list is loaded, a text that still contains the text of the last load is filtered in
     * memory; any other text reloads the list from DataAccess.
     */
    final void filtrarLibros() {
        String textoBusqueda;
        try {
            textoBusqueda = campoBusqueda.getDocument().getText(0, campoBusqueda.getDocument().getLength());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // si el texto nuevo contiene el anterior, basta con filtrar la lista ya cargada
        if (libro != null && textoBusqueda.indexOf(ultimoTexto) != -1) {
            llenarTabla();
            return;
        }
        try {
            libro = facturacion.app.AppContext.DataAccess.buscarLibros(facturacion.app.AppContext.Session, filtrarEstado, soloLectura);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // A null result hides the table and its label; filtrados keeps its previous contents.
        if (libro == null) {
            scrollTabla.setVisible(false);
            etiquetaLista.setVisible(false);
            return;
        }
        scrollTabla.setVisible(true);
        etiquetaLista.setVisible(true);
        ultimoTexto = textoBusqueda;
        llenarTabla();
    }

    private void llenarTabla() {
        filtrados = new reutil.Informe();
        String textoBusqueda;
        try {
            textoBusqueda = campoBusqueda.getDocument().getText(0, campoBusqueda.getDocument().getLength());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // The text is normalized by Util.formatear before matching.
        String textoComparar = Util.formatear(Util.formatear(textoBusqueda));
        for (int i = 0; i < libro.size(); i++) {
            // Matches against the first two columns joined by a space, so typing a month or a year
            // both work.
            String candidato = "" + libro.get(i, 0) + " " + libro.get(i, 1);
            boolean incluir = false;
            if (Util.matches(textoComparar, candidato)) {
                incluir = true;
            }
            if (!incluir) {
                continue;
            }
            java.util.Vector fila = new java.util.Vector();
            fila.add(libro.get(i, 0));
            fila.add(libro.get(i, 1));
            fila.add(libro.get(i, 2));
            fila.add(libro.getExtra(i, "Id"));
            filtrados.agregarFila(fila);
        }
        // The fourth value, the book id, is moved out of the visible columns but stays readable by
        // confirmarSeleccion.
        filtrados.pasarAExtra(3, "Id");
        String[] titulos = {"Mes", "Año", "Estado"};
        filtrados.setTitulosColumnas(titulos);
        int[] anchos = {45, 21, 34};
        // The table is refilled from filtrados and scrolled to the top, so row indices match
        // filtrados.
        UtilI.fillTable(tablaLibros, anchos, filtrados);
        UtilI.scrollToTop(scrollTabla);
    }

    private void construirInterfaz() {
        grupoBotones = new javax.swing.ButtonGroup();
        panelPrincipal = new javax.swing.JPanel();
        etiquetaLista = new javax.swing.JLabel();
        campoBusqueda = new javax.swing.JTextField();
        etiquetaBusqueda = new javax.swing.JLabel();
        scrollTabla = new javax.swing.JScrollPane();
        tablaLibros = new javax.swing.JTable();
        panelBotones = new javax.swing.JPanel();
        botonAceptar = new javax.swing.JButton();
        botonCancelar = new javax.swing.JButton();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Libro de Boletas Electrónicas");
        // Closing is also handled in windowClosing, which disposes the dialog in the same way as
        // Cancelar.
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        panelPrincipal.setLayout(new AbsoluteLayout());
        etiquetaLista.setText("o seleccione de la lista :");
        panelPrincipal.add(etiquetaLista, new AbsoluteConstraints(18, 54, -1, -1));
        campoBusqueda.addKeyListener(this);
        panelPrincipal.add(campoBusqueda, new AbsoluteConstraints(18, 27, 110, -1));
        etiquetaBusqueda.setText("Busque por mes o año :");
        panelPrincipal.add(etiquetaBusqueda, new AbsoluteConstraints(18, 9, -1, -1));
        tablaLibros.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                
            },
            new String [] {
                "RUT", "Razón Social"
            }
        ));
        tablaLibros.addKeyListener(this);
        tablaLibros.addMouseListener(this);
        scrollTabla.setViewportView(tablaLibros);
        panelPrincipal.add(scrollTabla, new AbsoluteConstraints(18, 72, 270, 324));
        panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 8, 5));
        botonAceptar.setText("Aceptar");
        botonAceptar.addActionListener(this);
        panelBotones.add(botonAceptar);
        botonCancelar.setText("Cancelar");
        botonCancelar.addActionListener(this);
        panelBotones.add(botonCancelar);
        panelPrincipal.add(panelBotones, new AbsoluteConstraints(54, 405, 243, 36));
        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 306, 450));
        pack();
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (e.getSource() == botonAceptar) {
            aceptar(e);
        } else if (e.getSource() == botonCancelar) {
            cancelar(e);
        }
    }

    public void keyPressed(java.awt.event.KeyEvent e) {
        if (e.getSource() == campoBusqueda) {
            moverSeleccion(e);
        } else if (e.getSource() == tablaLibros) {
            seleccionarPorTecla(e);
        }
    }

    public void keyReleased(java.awt.event.KeyEvent e) {
    }

    public void keyTyped(java.awt.event.KeyEvent e) {
    }

    public void mouseClicked(java.awt.event.MouseEvent e) {
        if (e.getSource() == tablaLibros) {
            seleccionarPorRaton(e);
        }
    }

    public void mouseEntered(java.awt.event.MouseEvent e) {
    }

    public void mouseExited(java.awt.event.MouseEvent e) {
    }

    public void mousePressed(java.awt.event.MouseEvent e) {
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
    }

    public void windowActivated(java.awt.event.WindowEvent e) {
    }

    public void windowClosed(java.awt.event.WindowEvent e) {
    }

    public void windowClosing(java.awt.event.WindowEvent e) {
        if (e.getSource() == this) {
            cerrarVentana(e);
        }
    }

    public void windowDeactivated(java.awt.event.WindowEvent e) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent e) {
    }

    public void windowIconified(java.awt.event.WindowEvent e) {
    }

    public void windowOpened(java.awt.event.WindowEvent e) {
    }

    private void seleccionarPorRaton(java.awt.event.MouseEvent e) {
        if (e.getClickCount() == 2 && tablaLibros.getSelectedRow() != -1) {
            confirmarSeleccion();
        }
    }

    private void seleccionarPorTecla(java.awt.event.KeyEvent e) {
        if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER && tablaLibros.getSelectedRow() != -1) {
            confirmarSeleccion();
        }
    }

    /**
     * Down arrow selects the first row if none is selected, otherwise the next row, stopping at
     * the last; focus then moves to the table so Enter confirms.
     */
    private void moverSeleccion(java.awt.event.KeyEvent e) {
        if (e.getKeyCode() == java.awt.event.KeyEvent.VK_DOWN && filtrados != null && filtrados.size() > 0) {
            int filaSeleccionada = tablaLibros.getSelectedRow();
            if (filaSeleccionada == -1) {
                if (filtrados.size() > 0) {
                    tablaLibros.setRowSelectionInterval(0, 0);
                }
            } else if (filaSeleccionada < filtrados.size() - 1) {
                tablaLibros.setRowSelectionInterval(filaSeleccionada + 1, filaSeleccionada + 1);
            }
            tablaLibros.requestFocus();
        }
    }

    private void aceptar(java.awt.event.ActionEvent e) {
        confirmarSeleccion();
    }

    private void cancelar(java.awt.event.ActionEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Maps the selected row to its book id and loads the full book; on failure the error is shown
     * and the dialog stays open so the user can retry.
     */
    private void confirmarSeleccion() {
        int filaSeleccionada = tablaLibros.getSelectedRow();
        int id = filtrados.getExtraInt(filaSeleccionada, "Id");
        try {
            resultado = facturacion.app.AppContext.DataAccess.findBook(facturacion.app.AppContext.Session, id);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        setVisible(false);
        dispose();
    }

    public Object getResultado() {
        return resultado;
    }

    private void cerrarVentana(java.awt.event.WindowEvent e) {
        setVisible(false);
        dispose();
    }
}
