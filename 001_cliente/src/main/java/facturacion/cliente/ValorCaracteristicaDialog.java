package facturacion.cliente;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Modal picker for the values of one characteristic. The caller reads getIdSeleccionado,
 * getIdsSeleccionados or getObjetoSeleccionado after the dialog closes. Those results stay at -1,
 * an empty vector or null when the user cancels.
 */
public class ValorCaracteristicaDialog extends javax.swing.JDialog implements
        ActionListener, ItemListener, KeyListener, MouseListener,
        WindowListener {
//Attributes
    private Object seleccionado = null;
    /**
     * Fixed at construction; every reload of the list asks for the values of this characteristic
     * only.
     */
    private int idCaracteristica;
    /**
     * Decides whether confirmarSeleccion fills idsSeleccionados or only idSeleccionado.
     */
    private boolean seleccionMultiple = false;
    /**
     * Id del valor seleccionado.
     */
    private int idSeleccionado = -1;
    /**
     * En caso de selección múltiple, los ids de los valores que han sido
     * seleccionados.
     */
    private Vector idsSeleccionados = new Vector();
    /**
     * Full list as returned by the service for the current Activos/Inactivos/Ambos filter.
     * llenarTabla filters it by the search text without querying again.
     */
    private Informe datos = null;
    /**
     * The rows actually shown. Table row indices point here, not into datos, because the search
     * drops rows.
     */
    private Informe modeloTabla = null;
//Components
    private JButton botonAceptar;
    private JButton botonAgregarNuevo;
    private JButton botonCancelar;
    private ButtonGroup grupoFiltros;
    private JLabel etiquetaBusqueda;
    private JLabel etiquetaLista;
    private JPanel panelPrincipal;
    private JScrollPane scrollTabla;
    private JPanel panelFiltros;
    private JPanel panelContenedor;
    private JRadioButton radioActivos;
    private JRadioButton radioAmbos;
    private JRadioButton radioInactivos;
    private JTable tablaValores;
    private JTextField campoBusqueda;

//Constructors
    /**
     * Constructor para selección simple.
     */
    public ValorCaracteristicaDialog(javax.swing.JDialog _padre, boolean modal,
            int idCaracteristica) {
        super(_padre, modal);

        this.idCaracteristica = idCaracteristica;
        // When loading fails the dialog is disposed before it is shown, so the getters keep their
        // initial values.
        if (!inicializar()) {
            this.dispose();
            return;
        }

        UtilI.showWindow(this);
    }

    /**
     * Constructor para selección múltiple.
     *
     * @param idValores Si no es null especifica los ids de los valores que
     * deberán estar con selección previa.
     */
    public ValorCaracteristicaDialog(javax.swing.JDialog _padre, boolean modal,
            int idCaracteristica, boolean selMultiple, int[] idValores) {

        super(_padre, modal);
        this.idCaracteristica = idCaracteristica;
        seleccionMultiple = selMultiple;
        if (!inicializar()) {
            this.dispose();
            return;
        }

        if (selMultiple) {
            setTitle("Seleccione Valor(es) para Caracter\u00edstica");
        }

        // Preselection runs after the data is loaded and before the dialog is shown. Ids not among
        // the loaded rows are ignored.
        if (idValores != null && idValores.length > 0) {
            for (int i = 0; i < modeloTabla.size(); i++) {
                if (Util.estaAqui(modeloTabla.getExtraInt(i, "id").intValue(),
                        idValores)) {
                    // addRowSelectionInterval extends the selection, so every matching row stays
                    // selected, not only the last one.
                    tablaValores.addRowSelectionInterval(i, i);
                }
            }
        }

        UtilI.showWindow(this);
    }

    /**
     * Constructor para selección múltiple.
     *
     * @param idValores Si no es null especifica los ids de los valores que
     * deberán estar con selección previa.
     */
    public ValorCaracteristicaDialog(javax.swing.JDialog _padre, boolean modal,
            int idCaracteristica, boolean selMultiple, Vector idValores) {

        super(_padre, modal);

        this.idCaracteristica = idCaracteristica;
        seleccionMultiple = selMultiple;
        if (!inicializar()) {
            this.dispose();
            return;
        }

        if (selMultiple) {
            setTitle("Seleccione Valor(es) para Caracter\u00edstica");
        }

        // Same preselection as the int[] constructor, with the ids taken from a Vector.
        if (idValores != null && idValores.size() > 0) {
            for (int i = 0; i < modeloTabla.size(); i++) {
                if (Util.estaAqui(modeloTabla.getExtraInt(i, "id").intValue(),
                        idValores)) {
                    tablaValores.addRowSelectionInterval(i, i);
                }
            }
        }

        UtilI.showWindow(this);
    }

    private boolean inicializar() {
        construirInterfaz();

        //No se puede agregar nuevo desde acá:
        botonAgregarNuevo.setVisible(false);

        // Listeners are attached before cargarDatos, so the first fill already passes through
        // them.
        tablaValores.getSelectionModel().addListSelectionListener(new
                SelectionRefresher3(this));
        campoBusqueda.getDocument().addDocumentListener(new SearchDocumentListener(
                this));

        if (!cargarDatos()) {
            return false;
        }

        // The first load selects no row, so Aceptar starts disabled until a row is picked.
        actualizarBotonAceptar();

        campoBusqueda.requestFocus();
        return true;
    }

/**
 * Habilita o deshabilita el botón Aceptar
 * dependiendo de si hay alguna fila seleccionada.
 */
    final void actualizarBotonAceptar() {
        //Si hay algún valor seleccionado lo puede aceptar:
        botonAceptar.setEnabled(tablaValores.getSelectedRow() != -1);
    }

    /**
     * Llena la tabla con los valores de la característica.
     *
     * @return true si pudo completar con éxito.
     */
    private boolean cargarDatos() {
        //Obtener el tipo de inclusión:
        int tipoInclusion = DocumentTypes.ACTIVOS;
        // The three radios share grupoFiltros, so exactly one is selected; Activos is the default.
        if (radioInactivos.isSelected()) {
            tipoInclusion = DocumentTypes.INACTIVOS;
        } else if (radioAmbos.isSelected()) {
            tipoInclusion = DocumentTypes.AMBOS;
        }

        //Obtener la lista de valores:
        try {
        datos = AppContext.CatalogService.listCharacteristicValues(
                    AppContext.Session, idCaracteristica,
                    tipoInclusion);
        } catch (Exception e) {
            // On failure datos keeps its previous content and the table is not refilled.
            UtilI.showError(this, e);
            return false;
        }

        //Asignar al modelo de la tabla
        llenarTabla();
        return true;
    }

    /**
     * Coloca en la tabla los valores de la característica cuyo código
     * coincida con el texto de búsqueda.
     * El atributo 'datos' debe estar previamente cargado.
     */
    final void llenarTabla() {
// Only two visible headers. Each row also carries the id as a third cell, which setIdColumn marks
// below.
String[] columnas = { "Glosa", "Valores que representa" };

        // A new model is built on every call, so any table selection is lost on each search or
        // filter change.
        modeloTabla = new Informe(columnas);

        // Texto a buscar:
        String textoBusqueda = "";
        try {
            textoBusqueda = campoBusqueda.getDocument().getText(0,
                    campoBusqueda.getDocument().getLength());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // The raw field text is prepared and then normalized before matching, so the code column
        // is compared against the processed text, not what was typed.
        textoBusqueda = Util.formatearMay(Util.formatearMay(textoBusqueda));

        // Colocar todos los valores cuyo código coincide con
        // el texto de búsqueda.
        for (int i = 0; i < datos.size(); i++) {
            boolean agregar = false;

            // String concatenation turns a null cell into the text "null" instead of failing.
            String codigo = "" + datos.get(i, 0);
            String glosa = "" + datos.get(i, 1);
            int id = datos.getExtraInt(i, "id");

            // Decidir si se agregará a la lista:
            if (Util.matches(textoBusqueda, codigo)) {
                agregar = true;
            }

            if (agregar) {
                Vector nuevaFila = new Vector();
                nuevaFila.add(codigo);
                nuevaFila.add(glosa);
                nuevaFila.add(id);
                modeloTabla.agregarFila(nuevaFila);
            }
        }

        // Columna de id:
        modeloTabla.pasarAExtra(2, "Id");

        // Ancho de columnas en %:
        int[] anchos = { 35
                , 65 };
        UtilI.fillTable(tablaValores, anchos, modeloTabla);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */// GEN-BEGIN:initComponents
    private void construirInterfaz() {
        grupoFiltros = new javax.swing.ButtonGroup();
        panelPrincipal = new javax.swing.JPanel();
        botonCancelar = new javax.swing.JButton();
        botonAceptar = new javax.swing.JButton();
        etiquetaLista = new javax.swing.JLabel();
        campoBusqueda = new javax.swing.JTextField();
        etiquetaBusqueda = new javax.swing.JLabel();
        panelContenedor = new javax.swing.JPanel();
        panelFiltros = new javax.swing.JPanel();
        radioActivos = new javax.swing.JRadioButton();
        radioInactivos = new javax.swing.JRadioButton();
        radioAmbos = new javax.swing.JRadioButton();
        scrollTabla = new javax.swing.JScrollPane();
        tablaValores = new javax.swing.JTable();
        botonAgregarNuevo = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog without touching the selection
        // fields.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Valor para Caracter\u00edstica");
        addWindowListener((WindowListener) this);
        getContentPane().setLayout(new AbsoluteLayout());

        panelPrincipal.setLayout(new AbsoluteLayout());

        botonCancelar.setText("Cancelar");
        botonCancelar.addActionListener(this);
        panelPrincipal.add(botonCancelar, new AbsoluteConstraints(522,
                468, -1, -1));

        botonAceptar.setText("Aceptar");
        botonAceptar.addActionListener(this);
        panelPrincipal.add(botonAceptar, new AbsoluteConstraints(441,
                468, -1, -1));

        etiquetaLista.setText("o seleccione de la lista :");
        panelPrincipal.add(etiquetaLista, new AbsoluteConstraints(18,
                63, -1, -1));

        campoBusqueda.addActionListener(this);
        campoBusqueda.addKeyListener(this);
        panelPrincipal.add(campoBusqueda, new AbsoluteConstraints(18,
                36, 110, -1));

        etiquetaBusqueda.setText("Busque por c\u00f3digo o parte del nombre :");
        panelPrincipal.add(etiquetaBusqueda, new AbsoluteConstraints(18,
                18, -1, -1));

        panelContenedor.setLayout(new java.awt.FlowLayout(
                java.awt.FlowLayout.RIGHT, 5, 1));

        panelFiltros.setLayout(new java.awt.FlowLayout(
                java.awt.FlowLayout.CENTER, 5, 1));

        grupoFiltros.add(radioActivos);
        radioActivos.setSelected(true);
        radioActivos.setText("Activos");
        radioActivos.addItemListener(this);
        panelFiltros.add(radioActivos);

        grupoFiltros.add(radioInactivos);
        radioInactivos.setText("Inactivos");
        radioInactivos.addItemListener(this);
        panelFiltros.add(radioInactivos);

        grupoFiltros.add(radioAmbos);
        radioAmbos.setText("Ambos");
        radioAmbos.addItemListener(this);
        panelFiltros.add(radioAmbos);

        panelContenedor.add(panelFiltros);

        panelPrincipal.add(panelContenedor, new AbsoluteConstraints(252,
                432, 351, -1));

        // Placeholder model from the form editor; llenarTabla replaces it on the first load.
        tablaValores.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][] {},
                new String[] { "C\u00f3digo", "Descripci\u00f3n", "Stock" }));
        tablaValores.addKeyListener(this);
        tablaValores.addMouseListener(this);
        scrollTabla.setViewportView(tablaValores);

        panelPrincipal.add(scrollTabla, new AbsoluteConstraints(18, 81,
                576, 351));

        botonAgregarNuevo.setText("Agregar Nuevo");
        botonAgregarNuevo.addActionListener(this);
        panelPrincipal.add(botonAgregarNuevo, new AbsoluteConstraints(
                18, 468, -1, -1));

        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0,
                0, 612, 504));

        pack();
    }//GEN-END:initComponents

    /**
     * Escucha todos los eventos ActionEvent de
     * la interfaz.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (e.getSource() == botonCancelar) {
            botonCancelarActionPerformed(e);
        } else if (e.getSource() == botonAceptar) {
            botonAceptarActionPerformed(e);
        } else if (e.getSource() == campoBusqueda) {
            campoBusquedaActionPerformed(e);
        } else if (e.getSource() == botonAgregarNuevo) {
            botonAgregarNuevoActionPerformed(e);
        }
    }

    /**
     * Escucha todos los eventos ItemEvent de
     * la interfaz.
     */
    public void itemStateChanged(java.awt.event.ItemEvent e) {
        if (e.getSource() == radioActivos) {
            radioActivosItemStateChanged(e);
        } else if (e.getSource() == radioInactivos) {
            radioInactivosItemStateChanged(e);
        } else if (e.getSource() == radioAmbos) {
            radioAmbosItemStateChanged(e);
        }
    }

    /**
     * Escucha todos los eventos KeyEvent de
     * la interfaz.
     */
    public void keyPressed(java.awt.event.KeyEvent e) {
        if (e.getSource() == campoBusqueda) {
            campoBusquedaKeyPressed(e);
        } else if (e.getSource() == tablaValores) {
            tablaValoresKeyPressed(e);
        }
    }

    /**
     * Escucha todos los eventos KeyEvent de
     * la interfaz.
     */
    public void keyReleased(java.awt.event.KeyEvent e) {
    }

    /**
     * Escucha todos los eventos KeyEvent de
     * la interfaz.
     */
    public void keyTyped(java.awt.event.KeyEvent e) {
    }

    /**
     * Escucha todos los eventos MouseEvent de
     * la interfaz.
     */
    public void mouseClicked(java.awt.event.MouseEvent e) {
        if (e.getSource() == tablaValores) {
            tablaValoresMouseClicked(e);
        }
    }

    /**
     * Escucha todos los eventos MouseEvent de
     * la interfaz.
     */
    public void mouseEntered(java.awt.event.MouseEvent e) {
    }

    /**
     * Escucha todos los eventos MouseEvent de
     * la interfaz.
     */
    public void mouseExited(java.awt.event.MouseEvent e) {
    }

    /**
     * Escucha todos los eventos MouseEvent de
     * la interfaz.
     */
    public void mousePressed(java.awt.event.MouseEvent e) {
    }

    /**
     * Escucha todos los eventos MouseEvent de
     * la interfaz.
     */
    public void mouseReleased(java.awt.event.MouseEvent e) {
    }

    /**
     * Escucha todos los eventos WindowEvent de
     * la interfaz.
     */
    public void windowActivated(java.awt.event.WindowEvent e) {
    }

    /**
     * Escucha todos los eventos WindowEvent de
     * la interfaz.
     */
    public void windowClosed(java.awt.event.WindowEvent e) {
    }

    /**
     * Escucha todos los eventos WindowEvent de
     * la interfaz.
     */
    public void windowClosing(java.awt.event.WindowEvent e) {
        if (e.getSource() == this) {
            formWindowClosing(e);
        }
    }

    /**
     * Escucha todos los eventos WindowEvent de
     * la interfaz.
     */
    public void windowDeactivated(java.awt.event.WindowEvent e) {
    }

    /**
     * Escucha todos los eventos WindowEvent de
     * la interfaz.
     */
    public void windowDeiconified(java.awt.event.WindowEvent e) {
    }

    /**
     * Escucha todos los eventos WindowEvent de
     * la interfaz.
     */
    public void windowIconified(java.awt.event.WindowEvent e) {
    }

    /**
     * Escucha todos los eventos WindowEvent de
     * la interfaz.
     */
    public void windowOpened(java.awt.event.WindowEvent e) {
    }

    private void tablaValoresMouseClicked(java.awt.event.MouseEvent e) {
        //Doble click:
        if (e.getClickCount() != 2) {
            return;
        }

        //Debe tener una fila seleccionada:
        if (tablaValores.getSelectedRow() == -1) {
            return;
        }

        confirmarSeleccion();
    }

    /**
     * Toma de la tabla los ids de las filas seleccionadas y
     * los coloca en los atributos
     * idSeleccionado y idsSeleccionados. No verifica cantidad
     * mínima de selección.
     */
    private void confirmarSeleccion() {
        // The indices refer to modeloTabla, the filtered rows currently shown.
        int[] indices = UtilI.getSelectedRows(tablaValores);
        if (indices == null || indices.length == 0) {
            return;
        }

        //Construir los ids
        if (seleccionMultiple == false) {
            //Solo hay 1 seleccionado
            idSeleccionado = modeloTabla.getExtraInt(indices[0],
                    "id");
        } else {
            // A new vector replaces the previous one, so ids from an earlier confirmation never
            // mix in.
            idsSeleccionados = new Vector();
            for (int i = 0; i < indices.length; i++) {
                int fila = indices[i];
                int id = modeloTabla.getExtraInt(fila,
                        "id");
                idsSeleccionados.add(id);
            }
            // In multiple mode idSeleccionado mirrors the first selected row, so getIdSeleccionado
            // also works for multiple-selection callers.
            idSeleccionado = (Integer) idsSeleccionados.get(0);
        }
        // Hiding and disposing here ends the modal dialog, and the caller reads the fields set
        // above.
        setVisible(false);
        dispose();
    }

    /**
     * Captura ENTER en la tabla.
     */
    private void tablaValoresKeyPressed(java.awt.event.KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }

        //Debe tener una fila seleccionada:
        if (tablaValores.getSelectedRow() == -1) {
            return;
        }

        //Confirma seleccion también:
        confirmarSeleccion();
    }

    private void radioAmbosItemStateChanged(java.awt.event.ItemEvent e) {
        // ItemEvent fires for the radio losing selection as well as the one gaining it. This guard
        // limits the reload to one per switch. The same applies to the two handlers below.
        if (radioAmbos.isSelected()) {
            cargarDatos();
            // The reload empties the selection, so Aceptar must be re-evaluated.
            actualizarBotonAceptar();
            //Enfocar campo de búsqueda
            campoBusqueda.requestFocus();
        }
    }

    private void radioInactivosItemStateChanged(java.awt.event.ItemEvent e) {
        if (radioInactivos.isSelected()) {
            cargarDatos();
            actualizarBotonAceptar();
            //Enfocar campo de búsqueda
            campoBusqueda.requestFocus();
        }
    }

    private void radioActivosItemStateChanged(java.awt.event.ItemEvent e) {
        if (radioActivos.isSelected()) {
            cargarDatos();
            actualizarBotonAceptar();
            //Enfocar campo de búsqueda
            campoBusqueda.requestFocus();
        }
    }

    private void campoBusquedaKeyPressed(java.awt.event.KeyEvent e) {
        //FLECHA ABAJO
        if (e.getKeyCode() == 40) {
            // With no selection the first row is selected. At the last row the selection stays
            // where it is.
            int fila = tablaValores.getSelectedRow();
            if (fila == -1) {
                if (modeloTabla.size() > 0) {
                    tablaValores.setRowSelectionInterval(0, 0);
                }
            } else if (fila < modeloTabla.size() - 1) {
                tablaValores.setRowSelectionInterval(fila + 1, fila + 1);
            }
            // Focus moves to the table, so further arrows and ENTER are handled by the table's own
            // key handling and tablaValoresKeyPressed.
            tablaValores.requestFocus();

            return;
        }
    }

    private void campoBusquedaActionPerformed(java.awt.event.ActionEvent e) {
        // The cleaned text is written back into the field before the checks below use it.
        campoBusqueda.setText(Util.formatear(campoBusqueda.
                getText()));
        // ENTER on an empty field does nothing, even if the list has a single row.
        if (campoBusqueda.getText().length() == 0) {
            return;
        }

        //La tabla debe tener sólo 1 fila para que pueda seleccionar.
        if (modeloTabla.size() != 1) {
            return;
        }
        tablaValores.setRowSelectionInterval(0, 0);
        confirmarSeleccion();

    }

    private void botonAceptarActionPerformed(java.awt.event.ActionEvent e) {
        confirmarSeleccion();
    }

    private void botonCancelarActionPerformed(java.awt.event.ActionEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Devuelve el id del valor seleccionado por el usuario. Si no
     * se seleccionó nada devuelve -1. En caso de selección múltiple
     * se devolverá el primer id de la lista.
     */
    public int getIdSeleccionado() {
        return idSeleccionado;
    }

    /**
     * Devuelve el vector de ids de valores seleccionados por el usuario.
     * Si no se seleccionó nada devuelve un vector vacío.
     */
    public Vector getIdsSeleccionados() {
        return idsSeleccionados;
    }

    /**
     * Devuelve el objeto seleccionado por el usuario.
     * Devuelve null si no se realizó selección (el usuario canceló
     * el diálogo).
     */
    public Object getObjetoSeleccionado() {
        // The object is fetched once and cached; later calls return the same instance without
        // querying again.
        if (seleccionado != null) {
            return seleccionado;
        }

        //Cargar el objeto seleccionado:
        if (idSeleccionado == -1) {
            return null;
        }

        try {
            seleccionado = AppContext.DataAccess.getAlternativeValue(AppContext.Session,
                    idSeleccionado);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return null;
        }
        return seleccionado;
    }

    private void formWindowClosing(java.awt.event.WindowEvent e) {
        //Salir del form
        setVisible(false);
        dispose();
    }

    private void botonAgregarNuevoActionPerformed(java.awt.event.ActionEvent e) {
        //Mostrar el diálogo:
        CharacteristicDialog dlg = new CharacteristicDialog(this, true,
                -1, true);
        // A null result means the nested dialog was cancelled, and this dialog stays open.
        if (dlg.getResult() == null) {
            //El usuario canceló el ingreso
            return;
        }
        //Operación exitosa.
        seleccionado = dlg.getResult();
        //Cerrar este diálogo.
        this.setVisible(false);
        this.dispose();
    }


}
