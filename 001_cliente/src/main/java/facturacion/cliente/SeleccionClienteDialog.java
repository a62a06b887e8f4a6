/*
 * Lets the user pick one branch of a given client from a filterable table, or add a new branch,
 * and keeps the choice for the caller to read with obtenerSucursal. Construction loads the client
 * and fetches its branch list for the status picked by the radio buttons into modeloResultados.
 * llenarTabla then copies the rows that match the search text into modeloSucursales, which backs
 * the table. Enter or double click in the table, the accept button, or Enter in the search box
 * with a single match all end in seleccionarSucursal, which builds or fetches the Sucursal and
 * closes the dialog.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import reutil.Sucursal;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class SeleccionClienteDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener
{
    private ButtonGroup grupoEstado;
    /**
     * Holds only the rows shown in the table, with each branch id kept as the row extra "id". Its
     * row indexes line up with the table's, which seleccionarSucursal, buscarUnica and
     * navegarAbajo rely on.
     */
    private Informe modeloSucursales = new Informe();
    /**
     * Unfiltered branch list from the data access layer. cargarSucursales replaces it, and
     * llenarTabla reads it without changing it.
     */
    private Informe modeloResultados = new Informe();

    private Client cliente;
    /**
     * Passed unchanged to listarSucursalesCliente together with the status chosen by the radio
     * buttons.
     */
    private boolean incluirInactivos;
    /**
     * Set only when the secondary permission flag is on and permission 767 passes. It is consulted
     * only when permission 102 is missing.
     */
    private boolean permitirAgregar = false;
    
    /**
     * Stays null until a branch is chosen or added, so after cancel, close or a failed load
     * obtenerSucursal returns null.
     */
    private Object seleccion = null;

    private JButton botonAceptar;
    private JButton botonAgregar;
    private JButton botonCancelar;
    private JLabel etiquetaBusqueda;
    private JLabel etiquetaLista;
    private JPanel panelBotones;
    private JPanel panelFiltro;
    private JPanel panelPrincipal;
    private JPanel panelRadios;
    private JScrollPane panelDesplazable;
    private JRadioButton radioActivas;
    private JRadioButton radioAmbos;
    private JRadioButton radioInactivas;
    private JTextField campoBusqueda;
    private JTable tabla;

    /**
     * Builds and loads the dialog, then shows it. If the client cannot be loaded, the error is
     * shown and the dialog is disposed without being shown.
     */
    public SeleccionClienteDialog(JDialog parent, boolean modal, int clientId, boolean cargarInactivos)
    {
        super(parent, modal);
        if(!inicializarCliente(clientId, cargarInactivos))
        {
            dispose();
            return;
        }
        UtilI.showWindow(this);
    }
    /**
     * Same as the four-argument constructor with cargarInactivos set to false.
     */
    public SeleccionClienteDialog(JDialog parent, boolean modal, int clientId)
    {
        super(parent, modal);
        if(!inicializarCliente(clientId, false))
        {
            dispose();
            return;
        }        
        UtilI.showWindow(this);
    }

    /**
     * The order of steps matters. Components must exist before anything touches tabla or
     * botonAgregar, and cliente must be loaded before cargarSucursales reads cliente.id. Returns
     * false only when loading the client throws.
     */
    private boolean inicializarCliente(int clientId, boolean cargarInactivos)
    {
        crearComponentes();
        
        this.incluirInactivos = cargarInactivos;
        
        if(AppContext.secondaryPermissionEnabled && Permiso.ok(767))
        {
            permitirAgregar = true;
        }

        // Cargar Cliente
        try
        {
            cliente = AppContext.DataAccess.getClient(AppContext.Session, clientId);
        }
        catch(Exception e)
        {
            UtilI.showError(this, e);
            return false;
        }

        cargarSucursales();
        // These listeners are attached after the first fill, so from here on every settled
        // selection change refreshes the accept button.
        tabla.getSelectionModel().addListSelectionListener(new SeleccionClienteListener(this));
        campoBusqueda.getDocument().addDocumentListener(new SearchDocumentListener(this));
        // Called explicitly because no selection listener existed yet during the first fill.
        actualizarBotonAceptar();

        // Without permission 102, the add button stays enabled only when permitirAgregar is set,
        // the client's responsible employee is the session employee, and the client is not in the
        // restricted state. With permission 102, the button is left as built.
        if(!Permiso.ok(102))
        {
            if(permitirAgregar && cliente.idResponsable == AppContext.Session.idEmpleado)
            {
                if(cliente.state == Client.ESTADO_RESTRINGIDO)
                {
                    botonAgregar.setEnabled(false);
                }
            }
            else
            {
                botonAgregar.setEnabled(false);
            }
        }

        campoBusqueda.requestFocus();

        return true;
    }

    // Actualiza El Estado Del Boton Aceptar
    final void actualizarBotonAceptar()
    {
        int sel = tabla.getSelectedRow();
        boolean ret = (sel != -1);

        botonAceptar.setEnabled(ret);
    }

    // Obtiene Las Sucursales De Acuerdo Al Estado Seleccionado
    private void cargarSucursales()
    {
        // Mapping: Activas gives ESTADO_ACTIVAS, Inactivas gives ESTADO_INACTIVAS, and otherwise
        // ESTADO_AMBOS. Because Activas is selected when the components are built, the first load
        // asks for active branches.
        int estado = DocumentTypes.ESTADO_AMBOS;

        if(radioActivas.isSelected())
        {
            estado = DocumentTypes.ESTADO_ACTIVAS;
        }
        else if(radioInactivas.isSelected())
        {
            estado = DocumentTypes.ESTADO_INACTIVAS;
        }

        try
        {
            modeloResultados = AppContext.DataAccess.listarSucursalesCliente(AppContext.Session, cliente.id, incluirInactivos, estado);
        }
        catch(Exception ex)
        {
            // On a fetch error the message is shown, and both the old modeloResultados and the
            // table are kept.
            UtilI.showError(this, ex);
            return;
        }

        llenarTabla();
    }

    // Llena La Tabla De Resultados
    final void llenarTabla()
    {
        // The model is rebuilt from scratch on each call, so rows never accumulate across searches
        // or reloads.
        modeloSucursales = new Informe();
        String busc = "";
        try{ busc = campoBusqueda.getDocument().getText(0, campoBusqueda.getDocument().getLength()); }
        catch(Exception ex){ UtilI.showError(this, ex); return; }
        // The search text is normalised with the same two helpers on every call before matching.
        busc = Util.formatearMay(Util.formatear( busc ));

        for(int i=0; i<modeloResultados.size(); i++)
        {
            // Source columns are read by position: 0 status, 1 address, 2 business, 3 commune, 4
            // comment. The ""+ concatenation turns a null cell into the text "null" instead of
            // throwing.
            String estado = ""+ modeloResultados.get(i, 0);
            String direccion = ""+ modeloResultados.get(i, 1);
            String negocio = ""+ modeloResultados.get(i, 2);
            String comuna = ""+ modeloResultados.get(i, 3);
            boolean cumple = false;

            // One query can hit any of the three fields, because address, commune and business are
            // joined with spaces and tested together.
            if(Util.matches(busc, direccion + " " + comuna + " " + negocio) == true) cumple = true;

            if(cumple)
            {
                String comentario = ""+ modeloResultados.get(i, 4);
                // The cast assumes the data layer stored an Integer under the extra "id".
                int id = ((Integer)modeloResultados.getExtra(i, "id")).intValue();

                // Row layout puts the id first, followed by the five visible values. The id leaves
                // the visible columns just below.
                Vector row = new Vector();
                row.add(Integer.valueOf(id));
                row.add(estado);
                row.add(direccion);
                row.add(negocio);
                row.add(comuna);
                row.add(comentario);

                modeloSucursales.agregarFila(row);
            }
        }

        // Column 0 becomes the "id" extra that seleccionarSucursal reads with getExtra, which
        // leaves five visible columns for the five titles.
        modeloSucursales.pasarAExtra(0, "id");
        modeloSucursales.setTitulosColumnas(new String[] { "Tipo", "Nombre", "Direcci\u00f3n", "Comuna", "Comentario" });
        // One width per visible column, adding up to 100.
        int anchos[] = { 8, 15, 37, 15, 25 };
        UtilI.fillTable(tabla, anchos, modeloSucursales);
    }

    // =======================================================

    // Crea y Modifica Diseño De Objetos
    private void crearComponentes()
    {
        grupoEstado = new ButtonGroup();
        panelPrincipal = new JPanel();
        panelDesplazable = new JScrollPane();
        tabla = new JTable();
        botonAgregar = new JButton();
        panelBotones = new JPanel();
        botonAceptar = new JButton();
        botonCancelar = new JButton();
        etiquetaBusqueda = new JLabel();
        campoBusqueda = new JTextField();
        etiquetaLista = new JLabel();
        panelFiltro = new JPanel();
        panelRadios = new JPanel();
        radioActivas = new JRadioButton();
        radioInactivas = new JRadioButton();
        radioAmbos = new JRadioButton();

        // Closing from the window frame disposes the dialog. windowClosing also routes to
        // cerrarVentana, which hides and disposes it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Sucursal");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        panelPrincipal.setLayout(new AbsoluteLayout());

        // An empty placeholder model, replaced on each llenarTabla by UtilI.fillTable.
        tabla.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
        tabla.addKeyListener(this);
        tabla.addMouseListener(this);
        panelDesplazable.setViewportView(tabla);

        panelPrincipal.add(panelDesplazable, new AbsoluteConstraints(20, 74, 756, 243));

        botonAgregar.setText("Agregar Sucursal");
        botonAgregar.addActionListener(this);
        panelPrincipal.add(botonAgregar, new AbsoluteConstraints(18, 360, -1, -1));

        panelBotones.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        botonAceptar.setText("Aceptar");
        botonAceptar.addActionListener(this);
        panelBotones.add(botonAceptar);

        botonCancelar.setText("Cancelar");
        botonCancelar.addActionListener(this);
        panelBotones.add(botonCancelar);

        panelPrincipal.add(panelBotones, new AbsoluteConstraints(504, 360, 279, 27));

        etiquetaBusqueda.setText("Busque por parte del nombre, direcci\u00f3n o comuna :");
        panelPrincipal.add(etiquetaBusqueda, new AbsoluteConstraints(18, 9, -1, -1));

        campoBusqueda.addActionListener(this);
        campoBusqueda.addKeyListener(this);
        panelPrincipal.add(campoBusqueda, new AbsoluteConstraints(18, 27, 110, -1));

        etiquetaLista.setText("o seleccione de la lista :");
        panelPrincipal.add(etiquetaLista, new AbsoluteConstraints(18, 54, -1, -1));

        panelFiltro.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        panelRadios.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        grupoEstado.add(radioActivas);
        // Activas is selected before its item listener is added. Otherwise itemStateChanged would
        // fire here and call cargarSucursales while cliente is still null.
        radioActivas.setSelected(true);
        radioActivas.setText("Activas");
        radioActivas.addItemListener(this);
        panelRadios.add(radioActivas);

        grupoEstado.add(radioInactivas);
        radioInactivas.setText("Inactivas");
        radioInactivas.addItemListener(this);
        panelRadios.add(radioInactivas);

        grupoEstado.add(radioAmbos);
        radioAmbos.setText("Ambos");
        radioAmbos.addItemListener(this);
        panelRadios.add(radioAmbos);

        panelFiltro.add(panelRadios);

        panelPrincipal.add(panelFiltro, new AbsoluteConstraints(432, 324, 351, -1));

        getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 792, 396));

        pack();
    }

    // Acciones Sobre Los Componentes De La Ventana
    public void actionPerformed(ActionEvent ae)
    {
        if(ae.getSource() == botonAgregar)
        {
            agregarSucursal(ae);
        }
        else if(ae.getSource() == botonAceptar)
        {
            aceptar(ae);
        }
        else if(ae.getSource() == botonCancelar)
        {
            cancelar(ae);
        }
        else if(ae.getSource() == campoBusqueda)
        {
            buscarUnica(ae);
        }
    }
    /**
     * Switching radios fires one event for the button losing selection and one for the button
     * gaining it. Each filtrar method reloads only if its own button is now selected, so a switch
     * triggers a single reload.
     */
    public void itemStateChanged(ItemEvent ie)
    {
        if(ie.getSource() == radioActivas)
        {
            filtrarActivas(ie);
        }
        else if(ie.getSource() == radioInactivas)
        {
            filtrarInactivas(ie);
        }
        else if(ie.getSource() == radioAmbos)
        {
            filtrarAmbos(ie);
        }
    }
    /**
     * Key presses in the table are checked for Enter. Key presses in the search field go to
     * navegarAbajo, which reacts only to the down arrow.
     */
    public void keyPressed(KeyEvent ke)
    {
        if(ke.getSource() == tabla)
        {
            aceptarDesdeTecla(ke);
        }
        else if(ke.getSource() == campoBusqueda)
        {
            navegarAbajo(ke);
        }
    }
    public void keyReleased(KeyEvent ke){}
    public void keyTyped(KeyEvent ke){}
    public void mouseClicked(MouseEvent me)
    {
        // Only clicks on the table matter; aceptarDesdeRaton then keeps only double clicks.
        if(me.getSource() == tabla)
        {
            aceptarDesdeRaton(me);
        }
    }
    public void mouseEntered(MouseEvent me){}
    public void mouseExited(MouseEvent me){}
    public void mousePressed(MouseEvent me){}
    public void mouseReleased(MouseEvent me){}
    public void windowActivated(WindowEvent we){}
    public void windowClosed(WindowEvent we){}
    public void windowClosing(WindowEvent we)
    {
        // Routes the frame's close button to cerrarVentana, so seleccion stays untouched.
        if(we.getSource() == this)
        {
            cerrarVentana(we);
        }
    }
    public void windowDeactivated(WindowEvent we){}
    public void windowDeiconified(WindowEvent we){}
    public void windowIconified(WindowEvent we){}
    public void windowOpened(WindowEvent we){}

    // ----------------------------------------------------------

    // Se Selecciona Al Presionar Enter
    private void aceptarDesdeTecla(KeyEvent ke)
    {
        if(ke.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // seleccionarSucursal reads the selected row's id, so nothing happens without a
            // selection.
            if(tabla.getSelectedRow() == -1) return;
            seleccionarSucursal();
        }
    }

    // Se Selecciona Con Doble Click
    private void aceptarDesdeRaton(MouseEvent me)
    {
        // Only a click with a count of 2 confirms the selection; a single click just changes it.
        if(me.getClickCount() == 2)
        {
            if(tabla.getSelectedRow() == -1) return;
            seleccionarSucursal();
        }
    }

    // Se Agrega Una Sucursal
    private void agregarSucursal(ActionEvent ae)
    {
        // Opens the branch editor for this client with modal set. A null result means nothing was
        // added, and this dialog stays open. Otherwise that result becomes seleccion and this
        // dialog closes, returning the new branch without picking it from the list.
        ClienteSucursalDialog dialog = new ClienteSucursalDialog(this, true, cliente.id, true);

        if(dialog.getResultado() == null) return;

        seleccion = dialog.getResultado();
        setVisible(false);
        dispose();
    }

    // Registro Seleccionado
    private void aceptar(ActionEvent ae)
    {
        seleccionarSucursal();
    }
    // Cancela Operacion Y Cierra Ventana
    private void cancelar(ActionEvent ae)
    {
        // seleccion is not touched, so the caller gets null.
        setVisible(false);
        dispose();
    }
    // Obtiene Registro Seleccionado
    public Sucursal obtenerSucursal()
    {
        // Returns the Sucursal built or fetched by seleccionarSucursal, or the add dialog's
        // result, cast here.
        return (Sucursal)seleccion;
    }
    private void cerrarVentana(WindowEvent we)
    {
        setVisible(false);
        dispose();
    }
    // Selecciona El Resultado Si La Búsqueda Deja Uno Solo
    private void buscarUnica(ActionEvent ae)
    {
        // Enter in the search box acts only when the filter leaves exactly one row: that row is
        // selected and confirmed. With zero or several rows, nothing happens.
        if(modeloSucursales.size() == 1)
        {
            tabla.setRowSelectionInterval(0,0);
            seleccionarSucursal();
        }
    }
    // Navega En Fondo Con Tecla De Dirección Abajo
    private void navegarAbajo(KeyEvent ke)
    {
        // With no selection, Down selects row 0 if the table has rows. Otherwise it moves one row
        // down but stops at the last: with 3 rows, row 2 stays selected. Focus always moves to the
        // table so Enter there confirms.
        if(ke.getKeyCode() == KeyEvent.VK_DOWN)
        {
            int sel = tabla.getSelectedRow();

            if(sel == -1)
            {
                if(modeloSucursales.size() > 0)
                {
                    tabla.setRowSelectionInterval(0,0);
                }
            }
            else
            {
                if(sel < (modeloSucursales.size()-1))
                {
                    tabla.setRowSelectionInterval(sel+1,sel+1);
                }
            }

            tabla.requestFocus();
        }
    }

    // == Filtros Segun Estado ================================

    private void filtrarActivas(ItemEvent ie)
    {
        if(radioActivas.isSelected())
        {
            cargarSucursales();
            actualizarBotonAceptar();
        }
    }

    private void filtrarInactivas(ItemEvent ie)
    {
        if(radioInactivas.isSelected())
        {
            cargarSucursales();
            actualizarBotonAceptar();
        }
    }

    private void filtrarAmbos(ItemEvent ie)
    {
        if(radioAmbos.isSelected())
        {
            cargarSucursales();
            actualizarBotonAceptar();
        }
    }

    // Guarda Seleccion Y Cierra La Ventana
    private void seleccionarSucursal()
    {
        // Assumes a selected row. Every caller either checks for -1 first, selects row 0 itself,
        // or arrives through Aceptar, which is enabled only with a selection.
        int sel = tabla.getSelectedRow();
        int id = ((Integer)modeloSucursales.getExtra(sel, "id")).intValue();

        // Id 0: Se Arma La Sucursal Con Los Datos Del Propio Cliente
        if(id == 0)
        {
            // Copies the client's id as idPersona, plus its address, commune, phone as fono1, fax,
            // email and giro. suc.id is not assigned here.
            Sucursal suc = new Sucursal();
            suc.idPersona = cliente.id;
            suc.direccion = cliente.address;
            suc.idComuna = cliente.idComuna;
            suc.fono1 = cliente.phone;
            suc.fax = cliente.fax;
            suc.email = cliente.email;
            suc.giro = cliente.giro;

            seleccion = suc;
        }
        else
        {
            try
            {
                // On a lookup error the message is shown, seleccion keeps its earlier value, and
                // the dialog stays open.
                seleccion = AppContext.DataAccess.buscarSucursal(AppContext.Session, id);
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
        }

        // Reached only after seleccion has been set by one of the two branches.
        setVisible(false);
        dispose();
    }
}
