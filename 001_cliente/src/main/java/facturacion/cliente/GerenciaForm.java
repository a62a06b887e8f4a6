/*
 * Shows, creates, edits and deletes one Gerencia record through AppContext.DataAccess, using the
 * current AppContext.Session. Each user action reaches a handler through actionPerformed; the
 * handler changes the record and the integer modo, then calls actualizarBotones, which turns modo
 * into enabled buttons and editable fields. cargarGerencia copies a loaded or blank record into
 * the name field and the Activa box, and guardarGerencia copies them back before inserting or
 * updating. With cerrarAlTerminar set and no id given, the dialog opens straight into new-entry
 * mode and disposes itself once it leaves that mode, leaving any saved record in getResultado.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import reutil.UtilI;

public class GerenciaForm extends JDialog implements ActionListener,
        WindowListener {

    // 1: sin registro, 2: consulta, 3: ingreso de uno nuevo, 4: modificación
    private int modo;
    /**
     * Record being shown or edited. cargarGerencia and a picker selection replace it, and
     * guardarGerencia writes into it in place.
     */
    private facturacion.ent.Gerencia gerencia;
    /**
     * When true, actualizarBotones closes the dialog in every mode except 3, so a save or a cancel
     * ends the dialog.
     */
    private boolean cerrarAlTerminar = false;
    private Object resultado = null;
    private javax.swing.JButton botonAgregar;
    private javax.swing.JButton botonBuscar;
    private javax.swing.JButton botonCancelar;
    private javax.swing.JButton botonEliminar;
    private javax.swing.JButton botonGuardar;
    private javax.swing.JButton botonModificar;
    private javax.swing.JCheckBox chkActiva;
    private javax.swing.JLabel lblNombre;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelFormulario;
    private javax.swing.JTextField txtNombre;

    /**
     * Entrega al llamador el último objeto guardado, o null si no se ha
     * guardado ninguno.
     * @return Object
     */
    public Object getResultado() {
        return resultado;
    }

    /**
     * modoForma reaches inicializar as a record id; -1 means the dialog starts without a record.
     */
    public GerenciaForm(JDialog padre, boolean esModal, int modoForma, boolean cerrarCtrl) {
        super(padre, esModal);
        cerrarAlTerminar = cerrarCtrl;
        inicializar(modoForma);
    }

    public GerenciaForm(JFrame padre, boolean esModal) {
        super(padre, esModal);
        inicializar(-1);

    }

    /**
     * The widgets must exist before loading, because cargarGerencia writes into txtNombre and
     * chkActiva. An id other than -1 gives mode 2 (consult). -1 gives mode 1, or mode 3 at once
     * when cerrarAlTerminar is set.
     */
    private void inicializar(int idg) {
        construirInterfaz();
        cargarGerencia(idg);
        if (idg != -1) {
            modo = 2;
        } else {
            modo = 1;
            if (cerrarAlTerminar) {
                agregarGerencia(null);
            }
        }
        actualizarBotones();
        //centramos la ventana en el centro de la pantalla
        UtilI.showWindow(this);
    }

    private void actualizarBotones() {
        // In close-on-finish mode every path ends here: a save sets modo 2 and a cancel sets modo
        // 1 or 2, and either one closes the dialog.
        if (cerrarAlTerminar && modo != 3) {
            setVisible(false);
            dispose();
            return;
        }
        // Buscar and Agregar work in modes 1 and 2, Modificar and Eliminar only in 2, and Guardar,
        // Cancelar, Activa and name editing only in 3 and 4.
        botonBuscar.setEnabled(modo == 2 || modo == 1);
        botonAgregar.setEnabled(modo == 2 || modo == 1);
        botonCancelar.setEnabled(modo == 3 || modo == 4);
        botonModificar.setEnabled(modo == 2);
        botonGuardar.setEnabled(modo == 3 || modo == 4);
        botonEliminar.setEnabled(modo == 2);
        chkActiva.setEnabled(modo == 3 || modo == 4);
        txtNombre.setEditable((modo == 3 || modo == 4));
    }

    private void cargarGerencia(int idg) {
        // -1 resets to a fresh empty record with Activa cleared; callers that start a new entry
        // then check Activa themselves.
        if (idg == -1) {
            gerencia = new facturacion.ent.Gerencia();
            chkActiva.setSelected(false);
            txtNombre.setText("");
            return;
        }

        try {
            gerencia = AppContext.DataAccess.obtenerGerencia(AppContext.Session, idg);
        } catch (Exception ex) {
            // On a load failure the error is shown, and gerencia and the fields keep their
            // previous contents.
            UtilI.showError(this, ex);
            return;
        }

        // estado 0 means active and shows as a checked box; any other value shows unchecked.
        chkActiva.setSelected(gerencia.estado == 0);
        txtNombre.setText(gerencia.nombre);
    }


    private void construirInterfaz() {
        panelFormulario = new javax.swing.JPanel();
        lblNombre = new javax.swing.JLabel();
        txtNombre = new javax.swing.JTextField();
        panelBotones = new javax.swing.JPanel();
        botonBuscar = new javax.swing.JButton();
        botonEliminar = new javax.swing.JButton();
        botonAgregar = new javax.swing.JButton();
        botonModificar = new javax.swing.JButton();
        botonGuardar = new javax.swing.JButton();
        botonCancelar = new javax.swing.JButton();
        chkActiva = new javax.swing.JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Gerencias");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelFormulario.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblNombre.setText("Nombre");
        panelFormulario.add(lblNombre, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        txtNombre.addActionListener(this);

        panelFormulario.add(txtNombre, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 351, -1));

        botonBuscar.setText("Buscar");
        botonBuscar.addActionListener(this);
        panelBotones.add(botonBuscar);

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

        panelFormulario.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 81, 513, 36));

        chkActiva.setText("Activa");
        panelFormulario.add(chkActiva, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 9, -1, -1));

        getContentPane().add(panelFormulario, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 513, 126));
        pack();
    }

    // Code for dispatching events from components to event handlers.

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        // Every component registers this dialog as its listener, so the event source picks the
        // handler; an unmatched source is ignored.
        if (evt.getSource() == txtNombre) {
            alPresionarNombre(evt);
        } else if (evt.getSource() == botonBuscar) {
            buscarGerencia(evt);
        } else if (evt.getSource() == botonEliminar) {
            eliminarGerencia(evt);
        } else if (evt.getSource() == botonAgregar) {
            agregarGerencia(evt);
        } else if (evt.getSource() == botonModificar) {
            modificarGerencia(evt);
        } else if (evt.getSource() == botonGuardar) {
            guardarGerencia(evt);
        } else if (evt.getSource() == botonCancelar) {
            cancelarEdicion(evt);
        }
    }

    public void windowActivated(java.awt.event.WindowEvent evt) {
    }

    public void windowClosed(java.awt.event.WindowEvent evt) {
    }

    public void windowClosing(java.awt.event.WindowEvent evt) {
        if (evt.getSource() == this) {
            cerrarVentana(evt);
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

    private void alPresionarNombre(ActionEvent evt) {
        //Si el boton guardar está activado disparar un evento
        if (botonGuardar.isEnabled()) {
            guardarGerencia(null);
        }
    }

    private void buscarGerencia(ActionEvent evt) {
        ManagementPickerDialog pickerDialog = new ManagementPickerDialog(this, true);
        // A null result means no selection was made, and the form stays as it was.
        if (pickerDialog.getResult() == null) return;
        gerencia = (facturacion.ent.Gerencia) pickerDialog.getResult();
        // Reloads by the picked id, so the fields show the record as fetched from DataAccess
        // rather than the picker's object.
        cargarGerencia(gerencia.id);
        modo = 2;
        actualizarBotones();
    }

    /**
     * Se ha solicitado ingresar un nuevo elemento
     * @param evt
     */
    private void agregarGerencia(ActionEvent evt) {
        cargarGerencia(-1);
        // New entries default to active; cargarGerencia(-1) has just cleared the box.
        chkActiva.setSelected(true);
        modo = 3;
        actualizarBotones();
        txtNombre.requestFocus();
    }

    /**
     * Edits go into the gerencia already loaded, so its id is kept and guardarGerencia takes the
     * update path.
     */
    private void modificarGerencia(ActionEvent evt) {
        modo = 4;
        actualizarBotones();
    }

    /**
     * eliminamos el Objeto
     * @param evt
     */
    private void eliminarGerencia(ActionEvent evt) {
        // Declining the confirmation, or a failed delete, leaves the record and mode 2 unchanged.
        if (!UtilI.confirm(this, "Está seguro de eliminarlo?")) return;
        try {
            AppContext.DataAccess.eliminarGerencia(AppContext.Session, gerencia.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // After deletion the form is blank in mode 1, because gerencia.id no longer refers to a
        // stored record.
        cargarGerencia(-1);
        modo = 1;
        actualizarBotones();
    }

    private void cancelarEdicion(ActionEvent e) {

        // Mode 4 reloads the record by id to drop unsaved edits. Mode 3 has nothing stored yet, so
        // it clears to mode 1.
        if (modo == 4) {
            cargarGerencia(gerencia.id);
            modo = 2;
        } else {
            cargarGerencia(-1);
            modo = 1;
        }
        actualizarBotones();
    }

    private void guardarGerencia(ActionEvent e) {
        UtilI.commitEdits(this);

        // A true result from warnIfEmpty stops the save before anything is written into gerencia.
        if (UtilI.warnIfEmpty(this, txtNombre, "Debe indicar un nombre")) return;

        gerencia.nombre = txtNombre.getText();
        // A checked Activa box stores estado 0; an unchecked one stores 1.
        gerencia.estado = 0;
        if (!chkActiva.isSelected())
            gerencia.estado = 1;

        try {
            // Mode 3 inserts and keeps the returned id, so a later Modificar, Eliminar or Cancelar
            // acts on the new row. Mode 4 updates by the existing id.
            if (modo == 3) {
                gerencia.id = AppContext.DataAccess.insertarGerencia(AppContext.Session, gerencia);
            } else {
                AppContext.DataAccess.actualizarGerencia(AppContext.Session, gerencia);
            }
        } catch (Exception ex) {
            // On failure modo stays 3 or 4, so the user can correct the fields and save again.
            UtilI.showError(this, ex);
            return;
        }
        // Only a successful save sets resultado and returns to mode 2; when cerrarAlTerminar is
        // set, that mode change closes the dialog.
        resultado = gerencia;
        modo = 2;
        actualizarBotones();
    }

    private void cerrarVentana(WindowEvent e) {
        setVisible(false);
        dispose();
    }
}
