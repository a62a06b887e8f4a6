/*
 * Swing dialog that shows, adds, edits and deletes one branch (Sucursal) of a mandante loaded by
 * id. As in the client branch dialog, an int modo picks the state and actualizarEstado enables
 * controls for it; here the state is narrowed only by permission 1802. Branches come from
 * SeleccionClienteDialog or are re-read from the mandante's branch list by cargarSucursal. guardar
 * copies the form into the shared sucursal field and stores it through the same DataAccess branch
 * calls. With soloAgregar the dialog starts in add mode and disposes itself once modo leaves 3, so
 * getResultado holds the branch only if it was added.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Mandante;
import reutil.Sucursal;
import reutil.Comuna;
import reutil.Permiso;
import reutil.UtilI;

public class MandanteSucursalDialog extends JDialog implements ActionListener {
    // 1: sin sucursal, 2: mostrando, 3: agregando, 4: modificando
    private int modo=1;
    /**
     * Loaded once in the constructor; its id owns new branches and scopes both the branch picker
     * and the list that cargarSucursal reads.
     */
    private Mandante mandante;
    /**
     * Null in mode 1, a new unsaved branch in mode 3, and the shown or edited branch in modes 2
     * and 4; buscarComuna and guardar write into it.
     */
    private Sucursal sucursal;
    /**
     * When true, actualizarEstado disposes the dialog the first time modo is not 3.
     */
    private boolean soloAgregar=false;
    /**
     * Set only by a successful add in guardar.
     */
    private Object resultado=null;
    private JButton botonAgregar;
    private JButton botonBuscar;
    private JButton botonCancelar;
    private JButton botonBuscarComuna;
    private JButton botonEliminar;
    private JButton botonGuardar;
    private JButton botonModificar;
    private JCheckBox checkDespacho;
    private JCheckBox checkFacturacion;
    private JLabel lblComentario;
    private JLabel lblFono1;
    private JLabel lblFono2;
    private JLabel lblCelular;
    private JLabel lblDireccion;
    private JLabel lblComuna;
    private JLabel lblFax;
    private JPanel panelBotones;
    private JPanel panelPrincipal;
    private JTextField txtDireccion;
    private JTextField txtFax;
    private JTextField txtFono1;
    private JTextField txtFono2;
    private JTextField txtCelular;
    private JTextField txtComentario;
    private JTextField txtComuna;

    /**
     * If the mandante cannot be loaded, the error is shown and the dialog is disposed before
     * UtilI.showWindow is reached. Otherwise the dialog starts in add mode when p_soloAgregar is
     * true, or empty in mode 1 when it is false.
     */
    public MandanteSucursalDialog(JDialog padre,boolean modal,int idmandante,boolean p_soloAgregar) {
        super(padre,modal);
        inicializarComponentes();
        try {
            mandante=AppContext.DataAccess.getMandante(AppContext.Session,idmandante);
        } catch(Exception ex) {
            UtilI.showError(this,ex);
            dispose();
            return;
        }
        soloAgregar=p_soloAgregar;
        if(soloAgregar) {
            agregar(null);
        } else {
            mostrarSucursal(null);
        }
        actualizarEstado();
        UtilI.showWindow(this);
    }

    /**
     * The base state follows modo: search and add in modes 1 and 2, modify and delete in mode 2,
     * and editing, save and cancel in modes 3 and 4. It must run after every change to modo.
     */
    private void actualizarEstado() {
        // An add-only dialog ends here: a save sets modo to 2 and a cancel sets it to 1, and both
        // dispose the dialog.
        if(soloAgregar&&modo!=3) {
            setVisible(false);
            dispose();
            return;
        }
        botonBuscar.setEnabled(modo==1||modo==2);
        botonAgregar.setEnabled(modo==1||modo==2);
        botonModificar.setEnabled(modo==2);
        botonEliminar.setEnabled(modo==2);
        botonGuardar.setEnabled(modo==3||modo==4);
        botonCancelar.setEnabled(modo==3||modo==4);
        botonBuscarComuna.setEnabled(modo==3||modo==4);
        checkDespacho.setEnabled(modo==3||modo==4);
        checkFacturacion.setEnabled(modo==3||modo==4);
        txtDireccion.setEditable(modo==3||modo==4);
        txtFono1.setEditable(modo==3||modo==4);
        txtFono2.setEditable(modo==3||modo==4);
        txtFax.setEditable(modo==3||modo==4);
        txtCelular.setEditable(modo==3||modo==4);
        txtComentario.setEditable(modo==3||modo==4);
        // Without permission 1802, Agregar, Modificar and Eliminar are all off in every mode,
        // leaving search and, in modes 3 and 4, save and cancel.
        if(!Permiso.ok(1802)) {
            botonAgregar.setEnabled(false);
            botonModificar.setEnabled(false);
            botonEliminar.setEnabled(false);
        }
    }

    /**
     * Refetches the mandante's whole branch list and shows the first entry whose id equals id.
     * With no match, or on a fetch error, nothing is shown and modo is unchanged.
     */
    private void cargarSucursal(int id) {
        Vector v;
        try {
            v=AppContext.DataAccess.listarSucursalesMandante(AppContext.Session,mandante.id);
        } catch(Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        int i;
        for(i=0;i<v.size();i++) {
            Sucursal suc=(Sucursal)v.get(i);
            if(suc.id==id) {
                mostrarSucursal(suc);
                break;
            }
        }
    }

    /**
     * Adopts suc before looking up the comuna name and restores the previous branch if that lookup
     * fails, so on error sucursal, the fields and modo stay as before. Null clears the form and
     * goes to mode 1.
     */
    private void mostrarSucursal(Sucursal suc) {
        Sucursal anterior=sucursal;
        sucursal=suc;
        if(sucursal==null) {
            txtDireccion.setText("");
            txtComuna.setText("");
            txtFono1.setText("");
            txtFono2.setText("");
            txtFax.setText("");
            txtCelular.setText("");
            txtComentario.setText("");
            checkDespacho.setSelected(false);
            checkFacturacion.setSelected(false);
            modo=1;
            actualizarEstado();
            return;
        }
        String nombreComuna;
        try {
            nombreComuna=AppContext.DataAccess.obtenerNombreComuna(AppContext.Session,sucursal.idComuna);
        } catch(Exception ex) {
            sucursal=anterior;
            UtilI.showError(this,ex);
            return;
        }
        txtDireccion.setText(sucursal.direccion);
        txtComuna.setText(nombreComuna);
        txtFono1.setText(sucursal.fono1);
        txtFono2.setText(sucursal.fono2);
        txtFax.setText(sucursal.fax);
        txtCelular.setText(sucursal.celular);
        txtComentario.setText(sucursal.comentario);
        // The default flags are treated as 0/1; any value other than 1 shows as unchecked.
        checkDespacho.setSelected(sucursal.despachoAqui==1);
        checkFacturacion.setSelected(sucursal.facturacionAqui==1);
        modo=2;
        actualizarEstado();
    }

    /**
     * Absolute layout: Buscar sits in the main panel and the other action buttons in panelBotones,
     * and all of them send their events to actionPerformed. txtComuna is read-only, so the comuna
     * changes only through the picker.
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
        getContentPane().setLayout(new AbsoluteLayout());
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Sucursales del Mandante");
        panelPrincipal.setLayout(new AbsoluteLayout());
        lblCelular.setText("Celular");
        panelPrincipal.add(lblCelular,new AbsoluteConstraints(27,180,-1,-1));
        panelPrincipal.add(txtCelular,new AbsoluteConstraints(108,180,100,-1));
        lblFax.setText("Fax");
        panelPrincipal.add(lblFax,new AbsoluteConstraints(27,153,-1,-1));
        panelPrincipal.add(txtFax,new AbsoluteConstraints(108,153,100,-1));
        panelPrincipal.add(txtFono2,new AbsoluteConstraints(108,126,100,-1));
        lblFono2.setText("Fono 2");
        panelPrincipal.add(lblFono2,new AbsoluteConstraints(27,126,-1,-1));
        panelPrincipal.add(txtFono1,new AbsoluteConstraints(108,99,100,-1));
        lblFono1.setText("Fono 1");
        panelPrincipal.add(lblFono1,new AbsoluteConstraints(27,99,-1,-1));
        lblComuna.setText("Comuna");
        panelPrincipal.add(lblComuna,new AbsoluteConstraints(27,72,-1,-1));
        txtComuna.setEditable(false);
        panelPrincipal.add(txtComuna,new AbsoluteConstraints(108,72,180,-1));
        botonBuscarComuna.setText("...");
        botonBuscarComuna.addActionListener(this);
        panelPrincipal.add(botonBuscarComuna,new AbsoluteConstraints(288,72,-1,-1));
        lblDireccion.setText("Dirección");
        panelPrincipal.add(lblDireccion,new AbsoluteConstraints(27,45,-1,-1));
        txtDireccion.addActionListener(this);
        panelPrincipal.add(txtDireccion,new AbsoluteConstraints(108,45,324,-1));
        checkDespacho.setText("Sucursal por defecto para Despacho");
        panelPrincipal.add(checkDespacho,new AbsoluteConstraints(90,243,-1,-1));
        checkFacturacion.setText("Sucursal por defecto para Facturación");
        panelPrincipal.add(checkFacturacion,new AbsoluteConstraints(90,270,-1,-1));
        botonBuscar.setText("Buscar");
        botonBuscar.addActionListener(this);
        panelPrincipal.add(botonBuscar,new AbsoluteConstraints(370,10,-1,-1));
        lblComentario.setText("Comentario");
        panelPrincipal.add(lblComentario,new AbsoluteConstraints(27,207,-1,-1));
        panelPrincipal.add(txtComentario,new AbsoluteConstraints(108,207,324,-1));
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
        panelPrincipal.add(panelBotones,new AbsoluteConstraints(0,324,459,36));
        getContentPane().add(panelPrincipal,new AbsoluteConstraints(0,0,460,370));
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
     * Opens SeleccionClienteDialog with the mandante's id; a null selection leaves the form
     * unchanged.
     */
    private void buscarSucursal(ActionEvent e) {
        SeleccionClienteDialog gss=new SeleccionClienteDialog(this,true,mandante.id);
        if(gss.obtenerSucursal()==null) {
            return;
        }
        mostrarSucursal(gss.obtenerSucursal());
        actualizarEstado();
    }

    /**
     * Edits the shown branch object in place; cancelar discards the edits by re-reading the
     * branch.
     */
    private void alModificar(ActionEvent e) {
        modo=4;
        actualizarEstado();
        txtDireccion.requestFocus();
    }

    /**
     * Enter in Dirección opens the comuna picker only in modes 3 and 4, the only modes in which
     * its button is enabled.
     */
    private void alPresionarDireccion(ActionEvent e) {
        if(botonBuscarComuna.isEnabled()) {
            buscarComuna(e);
        }
    }

    /**
     * Stores the chosen comuna's id in sucursal, which is non-null whenever the picker button is
     * enabled; a null selection changes nothing.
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
     * Cancelling an add clears the form into mode 1; cancelling a modification re-reads the branch
     * through cargarSucursal by its id.
     */
    private void cancelar(ActionEvent e) {
        if(modo==3) {
            mostrarSucursal(null);
        } else {
            cargarSucursal(sucursal.id);
        }
    }

    /**
     * Deletes by id through eliminarSucursalCliente after confirmation, and clears the form only
     * on success.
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
     * commitEdits runs first; then a non-empty Dirección and a nonzero idComuna are required
     * before the form is copied. Example: Despacho checked and Facturación unchecked store
     * despachoAqui 1 and facturacionAqui 0. This form has no active or inactive flag to check.
     */
    private void guardar(ActionEvent e) {
        UtilI.commitEdits(this);
        if(txtDireccion.getText().length()==0) {
            UtilI.showWarning(this,"Debe indicar la direccion");
            return;
        }
        if(sucursal.idComuna==0) {
            UtilI.showWarning(this,"Debe indicar la comuna");
            return;
        }
        sucursal.direccion=txtDireccion.getText();
        sucursal.fono1=txtFono1.getText();
        sucursal.fono2=txtFono2.getText();
        sucursal.fax=txtFax.getText();
        sucursal.celular=txtCelular.getText();
        sucursal.comentario=txtComentario.getText();
        sucursal.despachoAqui=0;
        sucursal.facturacionAqui=0;
        if(checkDespacho.isSelected()) {
            sucursal.despachoAqui=1;
        }
        if(checkFacturacion.isSelected()) {
            sucursal.facturacionAqui=1;
        }
        // Mode 3 inserts the branch with the mandante as owner and takes the returned id;
        // otherwise the existing branch is updated. A failure returns before modo changes, so the
        // user can retry.
        if(modo==3) {
            sucursal.idPersona=mandante.id;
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
        // Shows the saved branch again; in add-only mode this disposes the dialog.
        modo=2;
        actualizarEstado();
    }

    /**
     * Creates a new branch owned by the mandante, clears the form directly and switches to mode 3
     * so the fields become editable.
     */
    private void agregar(ActionEvent e) {
        sucursal=new Sucursal();
        sucursal.idPersona=mandante.id;
        txtDireccion.setText("");
        txtComuna.setText("");
        txtFono1.setText("");
        txtFono2.setText("");
        txtFax.setText("");
        txtCelular.setText("");
        txtComentario.setText("");
        checkDespacho.setSelected(false);
        checkFacturacion.setSelected(false);
        modo=3;
        actualizarEstado();
        txtDireccion.requestFocus();
    }

    /**
     * Returns the Sucursal saved by an add, carrying its store-assigned id, or null when nothing
     * was added.
     */
    public Object getResultado() {
        return resultado;
    }

}
