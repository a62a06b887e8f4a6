/*
 * Maintains a named group of clients, held in an ExcludedClient whose idsClientes list stores
 * client ids, loading and saving it through AppContext.DataAccess. Handlers reached from
 * actionPerformed change grupo and the integer modo, then call actualizarBotones, which maps modo
 * and the table selection to enabled buttons; SeleccionTablaListener repeats that call on each
 * finished selection change. llenarTabla rebuilds the table from idsClientes in list order, so
 * table row n stands for idsClientes entry n, which client removal and double-click rely on. With
 * soloSeleccion the dialog opens on a new empty group and stops updating its buttons once it
 * leaves mode 3.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.ExcludedClient;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class GrupoClientesForm extends javax.swing.JDialog implements ActionListener,
        MouseListener {

    // 1: sin registro, 2: consulta, 3: ingreso de uno nuevo, 4: modificación
    private int modo = 1;
    /**
     * Set only by the JDialog constructor. The dialog then starts in mode 3 on a new group,
     * ignores the passed id, and actualizarBotones changes no buttons in any other mode.
     */
    private boolean soloSeleccion = false;
    private Object resultado;
    /**
     * Null until a load or prepararNuevo succeeds; inicializar checks for null before entering
     * mode 2.
     */
    private ExcludedClient grupo;
    /**
     * Single table column; the same array heads both the empty model and the filled table.
     */
    private String columnas[] = {"Nombre"};
    private javax.swing.JButton botonAgregar;
    private javax.swing.JButton botonAgregarCliente;
    private javax.swing.JButton botonBuscar;
    private javax.swing.JButton botonCancelar;
    private javax.swing.JButton botonEliminar;
    private javax.swing.JButton botonQuitarCliente;
    private javax.swing.JButton botonGuardar;
    private javax.swing.JButton botonModificar;
    private javax.swing.JLabel lblClientes;
    private javax.swing.JLabel lblNombre;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelFormulario;
    private javax.swing.JPanel panelClientes;
    private javax.swing.JScrollPane scrollClientes;
    private javax.swing.JTable tablaClientes;
    private javax.swing.JTextField txtNombre;

    public GrupoClientesForm(JFrame padre, boolean esModal) {
        super(padre, esModal);
        inicializar(-1);
    }

    public GrupoClientesForm(JDialog padre, boolean esModal, int idGrupo, boolean soloSeleccion) {
        super(padre, esModal);
        this.soloSeleccion = soloSeleccion;
        inicializar(idGrupo);
    }

    /**
     * The selection listener is added after construirInterfaz so that tablaClientes exists. grupo
     * is still null here, so a failed cargarGrupo leaves it null and the form stays in mode 1.
     */
    private void inicializar(int idGrupo) {
        construirInterfaz();
        tablaClientes.getSelectionModel().addListSelectionListener(
                new SeleccionTablaListener(this));
        if (soloSeleccion) {
            prepararNuevo();
        } else {
            if (idGrupo != -1) {
                cargarGrupo(idGrupo);
                if (grupo != null) modo = 2;
            }
        }
        actualizarBotones();
        //centramos la ventana en el centro de la pantalla
        UtilI.showWindow(this);

    }

    final void actualizarBotones() {
        // Returns before touching any button, so in selection mode the buttons keep the state they
        // had while modo was 3.
        if (soloSeleccion && modo != 3) return;
        botonBuscar.setEnabled(modo == 1 || modo == 2);
        botonAgregar.setEnabled(modo == 1 || modo == 2);
        botonModificar.setEnabled(modo == 2);
        botonEliminar.setEnabled(modo == 2);
        botonGuardar.setEnabled(modo == 3 || modo == 4);
        botonCancelar.setEnabled(modo == 3 || modo == 4);
        botonAgregarCliente.setEnabled(modo == 3 || modo == 4);
        // Removing a client needs edit mode and a selected row; SeleccionTablaListener re-runs
        // this method when the selection changes.
        botonQuitarCliente.setEnabled(botonAgregarCliente.isEnabled() && tablaClientes.getSelectedRow() != -1);
        txtNombre.setEditable(modo == 3 || modo == 4);

        // The permission check runs last so it overrides the mode rules; Guardar, Cancelar and the
        // two client buttons are left as set above.
        if (!Permiso.ok(4008)) {
            botonAgregar.setEnabled(false);
            botonEliminar.setEnabled(false);
            botonModificar.setEnabled(false);
        }

    }

    private void cargarGrupo(int idGrupo) {
        // -1 starts a new group and installs an empty model with the Nombre column, without
        // calling llenarTabla.
        if (idGrupo == -1) {
            grupo = new ExcludedClient();
            txtNombre.setText("");
            tablaClientes.setModel(new DefaultTableModel(new Vector(), Util.toVector(columnas)));
            return;
        }
        try {
            grupo = AppContext.DataAccess.obtenerGrupoClientes(AppContext.Session, idGrupo);
        } catch (Exception e) {
            // A failed load shows the error and keeps the previous grupo, name and table;
            // buscarGrupo and inicializar detect this by checking grupo afterwards.
            UtilI.showError(this, e);
            return;
        }
        txtNombre.setText(grupo.name);
        llenarTabla();
    }

    /**
     * Resolves each stored id to a name with one getClientName call per client, in list order.
     * Example: ids [7, 12] give row 0 with the name of client 7 and row 1 with the name of client
     * 12.
     */
    private void llenarTabla() {
        Informe datos = new Informe(columnas);
        for (int i = 0; i < grupo.idsClientes.size(); i++) {
            int idCliente = ((Integer) grupo.idsClientes.get(i)).intValue();
            Vector fila = new Vector();
            String nombre;
            try {
                nombre = AppContext.DataAccess.getClientName(AppContext.Session, idCliente);
            } catch (Exception e) {
                // A failed lookup shows the error and returns before fillTable, so the table keeps
                // what it showed before.
                UtilI.showError(this, e);
                return;
            }
            fila.add(nombre);
            datos.agregarFila(fila);
        }
        // Width for the single Nombre column.
        int ancho[] = {100};
        UtilI.fillTable(tablaClientes, ancho, datos);

    }

    private void construirInterfaz() {
        panelFormulario = new javax.swing.JPanel();
        txtNombre = new javax.swing.JTextField();
        lblNombre = new javax.swing.JLabel();
        botonBuscar = new javax.swing.JButton();
        panelBotones = new javax.swing.JPanel();
        botonEliminar = new javax.swing.JButton();
        botonAgregar = new javax.swing.JButton();
        botonModificar = new javax.swing.JButton();
        botonGuardar = new javax.swing.JButton();
        botonCancelar = new javax.swing.JButton();
        lblClientes = new javax.swing.JLabel();
        scrollClientes = new javax.swing.JScrollPane();
        tablaClientes = new javax.swing.JTable();
        panelClientes = new javax.swing.JPanel();
        botonQuitarCliente = new javax.swing.JButton();
        botonAgregarCliente = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Grupos de Clientes");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelFormulario.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        txtNombre.addActionListener(this);

        panelFormulario.add(txtNombre, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 40, 414, -1));

        lblNombre.setText("Nombre de la Lista");
        panelFormulario.add(lblNombre, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, -1, -1));

        botonBuscar.setText("Buscar");
        botonBuscar.addActionListener(this);
        panelFormulario.add(botonBuscar, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 10, -1, -1));

        botonEliminar.setText("Eliminar");
        botonEliminar.addActionListener(this);
        panelBotones.add(botonEliminar);

        botonAgregar.setText("Agregar");
        botonAgregar.addActionListener(this);
        panelBotones.add(botonAgregar);

        botonModificar.setText("Modificar");
        botonModificar.addActionListener(this);
        panelBotones.add(botonModificar);

        botonGuardar.setText("Guardar");
        botonGuardar.addActionListener(this);
        panelBotones.add(botonGuardar);

        botonCancelar.setText("Cancelar");
        botonCancelar.addActionListener(this);
        panelBotones.add(botonCancelar);

        panelFormulario.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 306, 450, 36));

        lblClientes.setText("Clientes en la lista:");
        panelFormulario.add(lblClientes, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 70, -1, -1));

        // Starting empty model, replaced by cargarGrupo or llenarTabla when a group is loaded or
        // created.
        tablaClientes.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{},
                new String[]{
                    "Nombre"
                }
        ));
        // Mouse clicks go to alHacerClicTabla, which acts only on a double-click.
        tablaClientes.addMouseListener(this);
        scrollClientes.setViewportView(tablaClientes);

        panelFormulario.add(scrollClientes, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, 414, 171));

        panelClientes.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        botonQuitarCliente.setText("Eliminar");
        botonQuitarCliente.addActionListener(this);
        panelClientes.add(botonQuitarCliente);

        botonAgregarCliente.setText("Agregar");
        botonAgregarCliente.addActionListener(this);
        panelClientes.add(botonAgregarCliente);

        panelFormulario.add(panelClientes, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 261, 423, 30));

        getContentPane().add(panelFormulario, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 450, 351));

        pack();
    }

    // Code for dispatching events from components to event handlers.

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (evt.getSource() == txtNombre) {
            alPresionarNombre(evt);
        } else if (evt.getSource() == botonBuscar) {
            buscarGrupo(evt);
        } else if (evt.getSource() == botonEliminar) {
            eliminarGrupo(evt);
        } else if (evt.getSource() == botonAgregar) {
            nuevoGrupo(evt);
        } else if (evt.getSource() == botonModificar) {
            modificarGrupo(evt);
        } else if (evt.getSource() == botonGuardar) {
            guardarGrupo(evt);
        } else if (evt.getSource() == botonCancelar) {
            cancelarEdicion(evt);
        } else if (evt.getSource() == botonQuitarCliente) {
            quitarCliente(evt);
        } else if (evt.getSource() == botonAgregarCliente) {
            agregarCliente(evt);
        }
    }

    public void mouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getSource() == tablaClientes) {
            alHacerClicTabla(evt);
        }
    }

    public void mouseEntered(java.awt.event.MouseEvent evt) {
    }

    public void mouseExited(java.awt.event.MouseEvent evt) {
    }

    public void mousePressed(java.awt.event.MouseEvent evt) {
    }

    public void mouseReleased(java.awt.event.MouseEvent evt) {
    }

    private void quitarCliente(ActionEvent evt) {
        // Removes the entry at the selected row's position; that entry is the matching client
        // because the table lists idsClientes in order.
        grupo.idsClientes.remove(tablaClientes.getSelectedRow());
        llenarTabla();
        actualizarBotones();
    }

    private void agregarCliente(ActionEvent evt) {
        // The result is read right after construction; null means no client was chosen.
        ClientSelectDialog pickerCliente = new ClientSelectDialog(this, true, true);
        if (pickerCliente.getResult() == null) return;
        facturacion.ent.Client cliente = (facturacion.ent.Client) pickerCliente.getResult();
        // A client id already in the list is refused with a message, so this path never adds the
        // same id twice.
        if (Util.estaAqui(cliente.id, grupo.idsClientes)) {
            UtilI.showMessage(this, "YA ESTÁ AGREGADO el Cliente");
            return;
        }
        // Stored as an Integer, which llenarTabla and alHacerClicTabla unbox.
        grupo.idsClientes.add(Integer.valueOf(cliente.id));
        llenarTabla();
        actualizarBotones();
    }

    private void alPresionarNombre(ActionEvent evt) {
        //Si el boton guardar está activado disparar un evento
        if (botonGuardar.isEnabled()) {
            guardarGrupo(null);
        }
    }

    private void buscarGrupo(ActionEvent evt) {
        CustomerGroupPickerDialog pickerGrupo = new CustomerGroupPickerDialog(this, true);
        if (pickerGrupo.getResult() == null) return;
        // Only the id is taken from the picker; the full group, including its client list, is
        // reloaded.
        int idElegido = ((ExcludedClient) pickerGrupo.getResult()).id;
        cargarGrupo(idElegido);
        // cargarGrupo keeps the old grupo on failure, so a null or a different id means the load
        // failed and the mode stays as it was. Example: with group 5 shown and group 9 picked, a
        // failed load leaves grupo.id at 5.
        if (grupo == null || grupo.id != idElegido) return;
        modo = 2;
        actualizarBotones();
    }

    private void modificarGrupo(ActionEvent evt) {
        // Edits, including client additions and removals, change the loaded grupo in place, which
        // is why cancelarEdicion must reload to undo them.
        modo = 4;
        actualizarBotones();
    }

    /**
     * From modo 3, clears to an empty mode 1, or to a new empty group with soloSeleccion.
     * Otherwise reloads by id, which discards in-place
     * changes to the name and the client list.
     */
    private void cancelarEdicion(ActionEvent evt) {

        if (modo == 3) {
            cargarGrupo(-1);
            modo = soloSeleccion ? 3 : 1;
        } else {
            cargarGrupo(grupo.id);
            modo = 2;
        }
        actualizarBotones();
    }

    private void eliminarGrupo(ActionEvent evt) {
        // Declining the confirmation, or a failed delete, leaves the group and mode unchanged; a
        // successful delete clears to a blank mode 1.
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) return;
        try {
            AppContext.DataAccess.eliminarGrupoClientes(AppContext.Session, grupo.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        cargarGrupo(-1);
        modo = 1;
        actualizarBotones();
    }

    private void guardarGrupo(ActionEvent evt) {
        UtilI.commitEdits(this);

        // The name is copied before validation; an empty name still stops the save below before
        // anything is sent.
        grupo.name = txtNombre.getText();

        if (txtNombre.getText().length() == 0) {
            UtilI.showWarning(this, "Debe indicar un nombre");
            return;
        }

        // A group needs at least one client before it can be saved.
        if (grupo.idsClientes.size() == 0) {
            UtilI.showWarning(this, "Debe indicar clientes");
            return;
        }

        // Mode 3 inserts and keeps the returned id, which later updates, deletes and cancel
        // reloads use; mode 4 updates the existing row.
        if (modo == 3) {
            try {
                grupo.id = AppContext.DataAccess.insertarGrupoClientes(AppContext.Session, grupo);
            } catch (Exception ex) {
                // On failure modo stays 3 or 4 and the edits remain, so the user can save again.
                UtilI.showError(this, ex);
                return;
            }
        } else {
            try {
                AppContext.DataAccess.actualizarGrupoClientes(AppContext.Session, grupo);
            } catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
        }
        // resultado is set only after a successful save.
        resultado = grupo;
        modo = 2;
        actualizarBotones();
    }

    private void nuevoGrupo(ActionEvent evt) {
        prepararNuevo();
    }

    /**
     * Con doble clic abre el cliente seleccionado.
     * @param evt
     */
    private void alHacerClicTabla(MouseEvent evt) {
        int nfila = tablaClientes.getSelectedRow();
        // Only a double-click with a row selected opens a ClientDialog for that client; single
        // clicks, and clicks with no selection, do nothing.
        if (nfila != -1 && evt.getClickCount() == 2) {
            // The row index selects from idsClientes directly, relying on the table listing ids in
            // the same order.
            int idCliente = ((Integer) grupo.idsClientes.get(nfila)).intValue();
            new ClientDialog(this, false, idCliente, false);
            return;
        }
    }

    /**
     * Serves both Agregar and selection mode. cargarGrupo(-1) leaves an empty client list, so
     * llenarTabla fills the table with no rows but with the standard column width.
     */
    private void prepararNuevo() {
        cargarGrupo(-1);
        modo = 3;
        llenarTabla();
        actualizarBotones();
        txtNombre.requestFocus();
    }

    /**
     * Entrega al llamador el último grupo guardado, o null si no se ha
     * guardado ninguno.
     * @return Object
     */
    public Object getResultado() {
        return resultado;
    }

}
