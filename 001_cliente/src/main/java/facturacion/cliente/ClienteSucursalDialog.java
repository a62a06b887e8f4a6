/*
 * Swing dialog that shows, adds, edits and deletes one branch (Sucursal) of a client loaded by id
 * through AppContext.DataAccess. The int modo drives the dialog: each action sets it and then
 * calls actualizarEstado, which enables controls for that mode and then narrows the three write
 * buttons by permission and by the client's access level. Branches reach the form through
 * mostrarSucursal, either picked in SeleccionClienteDialog or refetched by cargarSucursal. guardar
 * copies the form back into the shared sucursal field and stores it. In soloAgregar mode the
 * dialog starts in add mode and disposes itself as soon as modo leaves 3, so getResultado holds
 * the new branch only if it was saved.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import reutil.Sucursal;
import reutil.Comuna;
import reutil.Permiso;
import reutil.UtilI;

public class ClienteSucursalDialog extends JDialog implements ActionListener {
    // 1: sin sucursal, 2: mostrando, 3: agregando, 4: modificando
    private int modo=1;
    /**
     * Loaded once in the constructor; actualizarEstado reads its idResponsable and nivelAcceso,
     * and new branches take its id as idPersona.
     */
    private Client cliente;
    /**
     * Branch currently on the form: null in mode 1, a fresh unsaved Sucursal in mode 3, and the
     * shown or edited one in modes 2 and 4. buscarComuna and guardar write into it directly.
     */
    private Sucursal sucursal;
    /**
     * Lets a user without permission 102 still use the write buttons on clients whose responsible
     * employee is the session's employee, limited by nivelAcceso.
     */
    private boolean permitido=false;
    /**
     * When true, actualizarEstado disposes the dialog the first time modo is anything but 3, which
     * happens after a save or a cancel.
     */
    private boolean soloAgregar=false;
    /**
     * Set only by a successful add in guardar; a modification leaves it as it was.
     */
    private Object resultado=null;
    private JButton botonAgregar;
    private JButton botonBuscar;
    private JButton botonCancelar;
    private JButton botonBuscarComuna;
    private JButton botonEliminar;
    private JButton botonGuardar;
    private JButton botonModificar;
    private JCheckBox checkActiva;
    private JCheckBox checkDespacho;
    private JCheckBox checkFacturacion;
    private JLabel lblComentario;
    private JLabel lblFono1;
    private JLabel lblNombre;
    private JLabel lblFono2;
    private JLabel lblCelular;
    private JLabel lblDireccion;
    private JLabel lblComuna;
    private JLabel lblFax;
    private JPanel panelBotones;
    private JPanel panelPrincipal;
    private JLabel lblOpcional;
    private JTextField txtCelular;
    private JTextField txtComentario;
    private JTextField txtComuna;
    private JTextField txtDireccion;
    private JTextField txtFax;
    private JTextField txtFono1;
    private JTextField txtFono2;
    private JTextField txtNombre;

    /**
     * If the client cannot be loaded, the error is shown and the dialog is disposed before
     * mostrarVentana, so it never appears. permitido can only become true when AppContext.secondaryPermissionEnabled is
     * set and permission 767 is held.
     */
    public ClienteSucursalDialog(JDialog padre,boolean modal,int client,boolean p_soloAgregar) {
        super(padre,modal);
        inicializarComponentes();
        if(AppContext.secondaryPermissionEnabled) {
            if(Permiso.ok(767)) {
                permitido=true;
            }
        }
        try {
            cliente=AppContext.DataAccess.getClient(AppContext.Session,client);
        } catch(Exception ex) {
            UtilI.showError(this,ex);
            dispose();
            return;
        }
        soloAgregar=p_soloAgregar;
        // Add-only mode opens straight onto an empty new branch; otherwise the form starts empty
        // in mode 1 until a branch is searched for or added.
        if(soloAgregar) {
            agregar(null);
        } else {
            mostrarSucursal(null);
        }
        actualizarEstado();
        UtilI.showWindow(this);
    }

    /**
     * Mode sets the base state: Buscar and Agregar in modes 1 and 2, Modificar and Eliminar only
     * in mode 2, and Guardar, Cancelar, the comuna picker, the check boxes and the text fields
     * only in modes 3 and 4. It must run after every change to modo.
     */
    private void actualizarEstado() {
        // An add-only dialog ends here: guardar sets modo to 2 and cancelar sets it to 1, and both
        // leave mode 3 and close the window.
        if(soloAgregar&&modo!=3) {
            setVisible(false);
            dispose();
            return;
        }
        botonAgregar.setEnabled(modo==1||modo==2);
        botonBuscar.setEnabled(modo==1||modo==2);
        botonModificar.setEnabled(modo==2);
        botonEliminar.setEnabled(modo==2);
        botonGuardar.setEnabled(modo==3||modo==4);
        botonCancelar.setEnabled(modo==3||modo==4);
        botonBuscarComuna.setEnabled(modo==3||modo==4);
        checkActiva.setEnabled(modo==3||modo==4);
        checkDespacho.setEnabled(modo==3||modo==4);
        checkFacturacion.setEnabled(modo==3||modo==4);
        txtNombre.setEditable(modo==3||modo==4);
        txtDireccion.setEditable(modo==3||modo==4);
        txtFono1.setEditable(modo==3||modo==4);
        txtFono2.setEditable(modo==3||modo==4);
        txtFax.setEditable(modo==3||modo==4);
        txtCelular.setEditable(modo==3||modo==4);
        txtComentario.setEditable(modo==3||modo==4);
        // Without permission 102 the write buttons are narrowed. Example: permitido is true, the
        // client's idResponsable equals the session idEmpleado and nivelAcceso is ACCESO_AGREGAR,
        // so in mode 2 Agregar stays on while Modificar and Eliminar go off. Any other responsible
        // employee turns all three off, and other access levels keep the mode's state.
        if(!Permiso.ok(102)) {
            if(permitido&&cliente.idResponsable==AppContext.Session.idEmpleado) {
                if(cliente.nivelAcceso==Client.ACCESO_LECTURA) {
                    botonAgregar.setEnabled(false);
                    botonModificar.setEnabled(false);
                    botonEliminar.setEnabled(false);
                } else if(cliente.nivelAcceso==Client.ACCESO_AGREGAR) {
                    botonModificar.setEnabled(false);
                    botonEliminar.setEnabled(false);
                }
            } else {
                botonAgregar.setEnabled(false);
                botonModificar.setEnabled(false);
                botonEliminar.setEnabled(false);
            }
        }
    }

    /**
     * With id -1 this prepares a new unsaved branch owned by the client and clears the form,
     * leaving modo to the caller. Any other id refetches the branch from the store and shows it
     * through mostrarSucursal, which sets mode 2. On a fetch error the form and mode stay as they
     * were.
     */
    private void cargarSucursal(int id) {
        if(id==-1) {
            sucursal=new Sucursal();
            sucursal.idPersona=cliente.id;
            txtNombre.setText("");
            txtDireccion.setText("");
            txtComuna.setText("");
            txtFono1.setText("");
            txtFono2.setText("");
            txtFax.setText("");
            txtCelular.setText("");
            txtComentario.setText("");
            // Activa starts unchecked here; agregar checks it only after actualizarEstado has run.
            checkActiva.setSelected(false);
            checkDespacho.setSelected(false);
            checkFacturacion.setSelected(false);
            return;
        }
        Sucursal suc;
        try {
            suc=AppContext.DataAccess.obtenerSucursalCliente(AppContext.Session,id);
        } catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        mostrarSucursal(suc);
    }

    /**
     * Null clears the form, drops the current branch and goes to mode 1. Otherwise the comuna name
     * is looked up first, so a failed lookup shows the error and leaves sucursal, the fields and
     * modo untouched; only after the lookup succeeds is suc adopted and mode 2 set.
     */
    private void mostrarSucursal(Sucursal suc) {
        if(suc==null) {
            sucursal=null;
            txtNombre.setText("");
            txtDireccion.setText("");
            txtComuna.setText("");
            txtFono1.setText("");
            txtFono2.setText("");
            txtFax.setText("");
            txtCelular.setText("");
            txtComentario.setText("");
            // With no branch the Activa box is shown checked, unlike cargarSucursal(-1), which
            // unchecks it.
            checkActiva.setSelected(true);
            checkDespacho.setSelected(false);
            checkFacturacion.setSelected(false);
            modo=1;
            actualizarEstado();
            return;
        }
        String nombreComuna;
        try {
            nombreComuna=AppContext.DataAccess.obtenerNombreComuna(AppContext.Session,suc.idComuna);
        } catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        sucursal=suc;
        // inactiva vale 0 cuando la sucursal está activa
        checkActiva.setSelected(sucursal.inactiva==0);
        txtNombre.setText(sucursal.nombre);
        txtDireccion.setText(sucursal.direccion);
        txtComuna.setText(nombreComuna);
        txtFono1.setText(sucursal.fono1);
        txtFono2.setText(sucursal.fono2);
        txtFax.setText(sucursal.fax);
        txtCelular.setText(sucursal.celular);
        txtComentario.setText(sucursal.comentario);
        // despachoAqui and facturacionAqui are treated as 0/1 flags; any value other than 1 shows
        // as unchecked.
        checkDespacho.setSelected(sucursal.despachoAqui==1);
        checkFacturacion.setSelected(sucursal.facturacionAqui==1);
        modo=2;
        actualizarEstado();
    }

    /**
     * Builds the form with absolute pixel positions, and every button and the Dirección field send
     * their events to actionPerformed. txtComuna is never editable, so the comuna can change only
     * through the picker.
     */
    private void inicializarComponentes() {
        panelPrincipal=new JPanel();
        lblCelular=new JLabel();
        txtCelular=new JTextField();
        lblFax=new JLabel();
        txtFax=new JTextField();
        txtFono2=new JTextField();
        lblFono2=new JLabel();
        txtFono1=new JTextField();
        lblFono1=new JLabel();
        lblComuna=new JLabel();
        txtComuna=new JTextField();
        botonBuscarComuna=new JButton();
        lblDireccion=new JLabel();
        txtDireccion=new JTextField();
        checkDespacho=new JCheckBox();
        checkFacturacion=new JCheckBox();
        botonBuscar=new JButton();
        lblComentario=new JLabel();
        txtComentario=new JTextField();
        panelBotones=new JPanel();
        botonEliminar=new JButton();
        botonAgregar=new JButton();
        botonModificar=new JButton();
        botonGuardar=new JButton();
        botonCancelar=new JButton();
        checkActiva=new JCheckBox();
        lblNombre=new JLabel();
        txtNombre=new JTextField();
        lblOpcional=new JLabel();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Sucursales del Cliente");
        getContentPane().setLayout(new AbsoluteLayout());
        panelPrincipal.setLayout(new AbsoluteLayout());
        lblCelular.setText("Celular");
        panelPrincipal.add(lblCelular,new AbsoluteConstraints(27,189,-1,-1));
        panelPrincipal.add(txtCelular,new AbsoluteConstraints(108,189,100,-1));
        lblFax.setText("Fax");
        panelPrincipal.add(lblFax,new AbsoluteConstraints(27,162,-1,-1));
        panelPrincipal.add(txtFax,new AbsoluteConstraints(108,162,100,-1));
        panelPrincipal.add(txtFono2,new AbsoluteConstraints(108,135,100,-1));
        lblFono2.setText("Fono 2");
        panelPrincipal.add(lblFono2,new AbsoluteConstraints(27,135,-1,-1));
        panelPrincipal.add(txtFono1,new AbsoluteConstraints(108,108,100,-1));
        lblFono1.setText("Fono 1");
        panelPrincipal.add(lblFono1,new AbsoluteConstraints(27,108,-1,-1));
        lblComuna.setText("Comuna");
        panelPrincipal.add(lblComuna,new AbsoluteConstraints(27,81,-1,-1));
        txtComuna.setEditable(false);
        panelPrincipal.add(txtComuna,new AbsoluteConstraints(108,81,180,-1));
        botonBuscarComuna.setText("...");
        botonBuscarComuna.addActionListener(this);
        panelPrincipal.add(botonBuscarComuna,new AbsoluteConstraints(288,81,-1,-1));
        lblDireccion.setText("Dirección");
        panelPrincipal.add(lblDireccion,new AbsoluteConstraints(27,54,-1,-1));
        txtDireccion.addActionListener(this);
        panelPrincipal.add(txtDireccion,new AbsoluteConstraints(108,54,351,-1));
        checkDespacho.setText("Sucursal por defecto para Despacho");
        panelPrincipal.add(checkDespacho,new AbsoluteConstraints(90,252,-1,-1));
        checkFacturacion.setText("Sucursal por defecto para Facturación");
        panelPrincipal.add(checkFacturacion,new AbsoluteConstraints(90,279,-1,-1));
        lblComentario.setText("Comentario");
        panelPrincipal.add(lblComentario,new AbsoluteConstraints(27,216,-1,-1));
        panelPrincipal.add(txtComentario,new AbsoluteConstraints(108,216,351,-1));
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
        panelPrincipal.add(panelBotones,new AbsoluteConstraints(0,351,531,36));
        checkActiva.setText("Activa");
        panelPrincipal.add(checkActiva,new AbsoluteConstraints(459,9,-1,-1));
        lblNombre.setText("Nombre");
        panelPrincipal.add(lblNombre,new AbsoluteConstraints(27,27,-1,-1));
        panelPrincipal.add(txtNombre,new AbsoluteConstraints(108,27,180,-1));
        lblOpcional.setText("(opcional)");
        panelPrincipal.add(lblOpcional,new AbsoluteConstraints(297,27,-1,-1));
        getContentPane().add(panelPrincipal,new AbsoluteConstraints(0,0,531,396));
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource()==botonBuscarComuna) {
            buscarComuna(e);
        } else if(e.getSource()==txtDireccion) {
            alPresionarDireccion(e);
        } else if(e.getSource()==botonBuscar) {
            buscarSucursal(e);
        } else if(e.getSource()==botonEliminar) {
            eliminar(e);
        } else if(e.getSource()==botonAgregar) {
            agregar(e);
        } else if(e.getSource()==botonModificar) {
            alModificar(e);
        } else if(e.getSource()==botonGuardar) {
            guardar(e);
        } else if(e.getSource()==botonCancelar) {
            cancelar(e);
        }
    }

    /**
     * Opens the branch picker for this client's id; a null selection means nothing was chosen, and
     * the form stays as it was.
     */
    private void buscarSucursal(ActionEvent e) {
        SeleccionClienteDialog scd=new SeleccionClienteDialog(this,true,cliente.id);
        if(scd.obtenerSucursal()==null) {
            return;
        }
        mostrarSucursal(scd.obtenerSucursal());
        actualizarEstado();
    }

    /**
     * Edits the shown branch in place without copying it, which is why cancelar refetches it from
     * the store to discard edits.
     */
    private void alModificar(ActionEvent e) {
        modo=4;
        actualizarEstado();
        txtDireccion.requestFocus();
    }

    /**
     * Enter in Dirección opens the comuna picker only while editing, because the picker button is
     * enabled only in modes 3 and 4.
     */
    private void alPresionarDireccion(ActionEvent e) {
        if(botonBuscarComuna.isEnabled()) {
            buscarComuna(e);
        }
    }

    /**
     * Writes the chosen comuna's id into sucursal, which is non-null whenever the picker button is
     * enabled. A null selection leaves the comuna unchanged.
     */
    private void buscarComuna(ActionEvent e) {
        CommuneSelectDialog comunas=new CommuneSelectDialog(this,true);
        if(comunas.getSelected()==null) {
            return;
        }
        Comuna comt=(Comuna)comunas.getSelected();
        txtComuna.setText(comt.nombre);
        sucursal.idComuna=comt.id;
        txtFono1.requestFocus();
    }

    /**
     * Abandoning an add empties the form into mode 1. Abandoning a modification refetches the
     * branch by id, which on success restores the stored values and mode 2.
     */
    private void cancelar(ActionEvent e) {
        if(modo==3) {
            mostrarSucursal(null);
        } else {
            cargarSucursal(sucursal.id);
        }
    }

    /**
     * Deletes by the shown branch's id after confirmation; the form is cleared only if the delete
     * succeeds.
     */
    private void eliminar(ActionEvent e) {
        if(!UtilI.confirm(this,"Está seguro de eliminarla?")) {
            return;
        }
        try {
            AppContext.DataAccess.eliminarSucursalCliente(AppContext.Session,sucursal.id);
        } catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        mostrarSucursal(null);
    }

    /**
     * commitEdits runs first so that pending text edits count. The checks run in order: a
     * non-empty Dirección, a nonzero idComuna, and an inactive branch not being a default.
     * Example: Activa unchecked and Despacho checked give inactiva 1 and despachoAqui 1, so the
     * save is refused, although sucursal already holds the form's values.
     */
    private void guardar(ActionEvent e) {
        UtilI.commitEdits(this);
        if(txtDireccion.getText().length()==0) {
            UtilI.showWarning(this,"Debe indicar la DIRECCIÓN");
            txtDireccion.requestFocus();
            return;
        }
        if(sucursal.idComuna==0) {
            UtilI.showWarning(this,"Debe indicar la COMUNA");
            botonBuscarComuna.requestFocus();
            return;
        }
        sucursal.inactiva=checkActiva.isSelected()?0:1;
        sucursal.nombre=txtNombre.getText();
        sucursal.direccion=txtDireccion.getText();
        sucursal.fono1=txtFono1.getText();
        sucursal.fono2=txtFono2.getText();
        sucursal.fax=txtFax.getText();
        sucursal.celular=txtCelular.getText();
        sucursal.comentario=txtComentario.getText();
        sucursal.despachoAqui=checkDespacho.isSelected()?1:0;
        sucursal.facturacionAqui=checkFacturacion.isSelected()?1:0;
        if(sucursal.inactiva==1&&(sucursal.despachoAqui==1||sucursal.facturacionAqui==1)) {
            UtilI.showWarning(this,"No puede indicar que la Facturación o el Despacho por defecto es acá si se marca como INACTIVA");
            return;
        }
        // Mode 3 inserts the branch and takes its new id from the store; mode 4 updates it by its
        // existing id. Any failure returns before modo changes, so the user can retry.
        if(modo==3) {
            sucursal.idPersona=cliente.id;
            try {
                sucursal.id=AppContext.DataAccess.agregarSucursalCliente(AppContext.Session,sucursal);
            } catch(Exception ex) {
                UtilI.showError(this,ex);
                return;
            }
            resultado=sucursal;
        } else {
            try {
                AppContext.DataAccess.modificarSucursalCliente(AppContext.Session,sucursal);
            } catch(Exception ex) {
                UtilI.showError(this,ex);
                return;
            }
        }
        // Returns to showing the saved branch; in add-only mode this closes the dialog.
        modo=2;
        actualizarEstado();
    }

    /**
     * Order matters here. cargarSucursal(-1) creates the new branch and unchecks Activa, mode 3
     * then enables editing, and Activa is checked last so new branches default to active.
     */
    private void agregar(ActionEvent e) {
        cargarSucursal(-1);
        modo=3;
        actualizarEstado();
        checkActiva.setSelected(true);
        txtNombre.requestFocus();
    }

    /**
     * Returns the Sucursal saved by an add, carrying its store-assigned id, or null when nothing
     * was added.
     */
    public Object getResultado() {
        return resultado;
    }

}
