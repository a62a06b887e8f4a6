/*
 * Shows a dialog that lists customers with their electronic-invoicing details, filtered by the
 * user, and applies bulk changes to the selected rows. The filter controls and the picker dialogs
 * fill the fields periodo, vendedor and tipoCliente. cargarDatos turns the checks and radio
 * buttons into query parameters, stores the Informe returned by
 * AppContext.ReportService.listClients in datos, and actualizarTablas fills both tables from it.
 * Each bulk action maps selected table rows to customer ids through datos.getExtra and calls
 * AppContext.DataAccess. It then either patches datos in place and redraws, or runs the query
 * again. The dialog is its own action, item and mouse listener and routes each event by comparing
 * its source.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.CustomerType;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Seller;
import reutil.Periodo;
import reutil.PosisImpBasic;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Every listener interface is implemented here so that every control can register this dialog
 * itself, and the overridden methods dispatch on the event source.
 */
public class ListadoClientesDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Period picked through buscarPeriodo; it stays null until the first pick, and
     * chkPeriodoCambiado unchecks the period filter while it is null.
     */
    private Periodo periodo;
    /**
     * Seller picked through buscarVendedor; cargarDatos reads its person.id only when chkVendedor
     * is checked, which the check handler allows only once this is set.
     */
    private Seller vendedor;
    /**
     * Customer type picked through buscarTipoCliente; cargarDatos reads its id only when
     * chkTipoCliente is checked, which requires this to be non-null.
     */
    private CustomerType tipoCliente;
    /**
     * Last report returned by listClients, null until the first successful query; every action
     * uses tablaClientes row indexes directly as row indexes into it, so the table must keep
     * showing its rows in the same order.
     */
    private Informe datos;

    /**
     * Every Swing component below is created, labelled, laid out and wired to this dialog in
     * inicializarComponentes.
     */
    private javax.swing.JButton botonBloquear;
    private javax.swing.JButton botonCambiarTipo;
    private javax.swing.JButton botonConsultar;
    private javax.swing.JButton botonDesbloquear;
    private javax.swing.JButton botonExportar;
    private javax.swing.ButtonGroup grupoEstado;
    private javax.swing.ButtonGroup grupoSiNo;
    private javax.swing.ButtonGroup grupoMedioFe;
    private javax.swing.ButtonGroup grupoAuxiliar;
    private javax.swing.JButton botonCopiarEmails;
    private javax.swing.JButton botonMenu;
    private javax.swing.JButton botonPeriodo;
    private javax.swing.JButton botonTipoCliente;
    private javax.swing.JButton botonVendedor;
    private javax.swing.JComboBox comboOrden;
    private javax.swing.JCheckBox chkNombreRut;
    private javax.swing.JCheckBox chkPeriodo;
    private javax.swing.JCheckBox chkTipoCliente;
    private javax.swing.JCheckBox chkVendedor;
    private javax.swing.JLabel etiquetaSeleccionados;
    private javax.swing.JLabel etiquetaActivos;
    private javax.swing.JLabel etiquetaOrden;
    private javax.swing.JLabel etiquetaBloqueados;
    private javax.swing.JLabel etiquetaFacturaElectronica;
    private javax.swing.JPanel panelPrincipal;
    private javax.swing.JPanel panelOpciones;
    private javax.swing.JPanel panelClientes;
    private javax.swing.JPanel panelFiltros;
    private javax.swing.JPanel panelBotonesFiltro;
    private javax.swing.JPanel panelAcciones;
    private javax.swing.JPanel panelFiltrosDetalle;
    private javax.swing.JPanel panelMediosFe;
    private javax.swing.JScrollPane scrollTotales;
    private javax.swing.JScrollPane scrollFiltros;
    private javax.swing.JPopupMenu.Separator separador;
    private javax.swing.JMenuItem menuAsignarVendedor;
    private javax.swing.JMenuItem menuCopiarEmailPdf;
    private javax.swing.JMenuItem menuGenerarPdf;
    private javax.swing.JMenuItem menuImprimir;
    private javax.swing.JMenuItem menuMarcarActivo;
    private javax.swing.JMenuItem menuMarcarInactivo;
    private javax.swing.JMenuItem menuCambiarOpcionModificacion;
    private javax.swing.JMenuItem menuPdfConXml;
    private javax.swing.JMenuItem menuSinPdfXml;
    private javax.swing.JPopupMenu menuContextual;
    private javax.swing.JRadioButton radioActivos;
    private javax.swing.JRadioButton radioAmbosEstado;
    private javax.swing.JRadioButton radioAmbosSiNo;
    private javax.swing.JRadioButton radioSi;
    private javax.swing.JRadioButton radioCualquiera;
    private javax.swing.JRadioButton radioMercado;
    private javax.swing.JRadioButton radioPortalSii;
    private javax.swing.JRadioButton radioTodos;
    private javax.swing.JRadioButton radioInactivos;
    private javax.swing.JRadioButton radioNo;
    private javax.swing.JScrollPane scrollClientes;
    private javax.swing.JTable tablaClientes;
    private javax.swing.JTable tablaTotales;
    private javax.swing.JTextField campoNombreRut;
    private javax.swing.JTextField campoPeriodo;
    private javax.swing.JTextField campoTipoCliente;
    private javax.swing.JTextField campoVendedor;

    /**
     * The components are built first because the selection listener and actualizarBotones below
     * both touch them.
     */
    public ListadoClientesDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        inicializarComponentes();

        // The selection listener receives this dialog, so it can reach the dialog's state whenever
        // the selected rows of the customer table change.
        this.tablaClientes.getSelectionModel().addListSelectionListener(new SelectionChangeListener5(this));

        // At this point datos is null and no row is selected, so every data- and
        // selection-dependent control starts disabled.
        actualizarBotones();
        this.campoNombreRut.requestFocus();

        // Showing the window is the last step, after components, listeners and button state are
        // all in place.
        UtilI.showWindow(this, 1016, -1);
    }

    /**
     * Sets enabled state in three passes: first by whether a report is loaded, then by whether a
     * row is selected, then permission checks that can only switch controls off; because each pass
     * overrides the earlier one, botonCopiarEmails ends up following the selection alone, and with
     * a row selected but Permiso.ok(960) false, only Bloquear and Desbloquear are turned off.
     */
    final void actualizarBotones() {
        this.botonExportar.setEnabled(datos == null ? false : true);
        this.botonCopiarEmails.setEnabled(datos == null ? false : true);
        // getSelectedRow returns -1 when nothing is selected, which is the value each ternary
        // below tests.
        int seleccionado = this.tablaClientes.getSelectedRow();
        this.botonCopiarEmails.setEnabled((seleccionado == -1 ? false : true));
        this.menuGenerarPdf.setEnabled((seleccionado == -1 ? false : true));
        this.menuImprimir.setEnabled((seleccionado == -1 ? false : true));
        this.botonCambiarTipo.setEnabled((seleccionado == -1 ? false : true));
        this.botonBloquear.setEnabled((seleccionado == -1 ? false : true));
        this.botonDesbloquear.setEnabled((seleccionado == -1 ? false : true));
        this.menuAsignarVendedor.setEnabled((seleccionado == -1 ? false : true));
        this.menuCambiarOpcionModificacion.setEnabled((seleccionado == -1 ? false : true));
        this.menuMarcarActivo.setEnabled((seleccionado == -1 ? false : true));
        this.menuMarcarInactivo.setEnabled((seleccionado == -1 ? false : true));
        this.menuCopiarEmailPdf.setEnabled((seleccionado == -1 ? false : true));
        this.menuPdfConXml.setEnabled((seleccionado == -1 ? false : true));
        this.menuSinPdfXml.setEnabled((seleccionado == -1 ? false : true));

        // These checks run after the selection pass so a missing permission wins over a valid
        // selection; none of them ever enables a control.
        if (Permiso.ok(669) == false) {
            this.menuCopiarEmailPdf.setEnabled(false);
            this.menuPdfConXml.setEnabled(false);
            this.menuSinPdfXml.setEnabled(false);
        }
        if (Permiso.ok(102) == false) {
            this.botonCambiarTipo.setEnabled(false);
            this.menuMarcarActivo.setEnabled(false);
            this.menuMarcarInactivo.setEnabled(false);
        }
        if (Permiso.ok(4005) == false) {
            this.menuGenerarPdf.setEnabled(false);
            this.menuImprimir.setEnabled(false);
        }
        if (Permiso.ok(960) == false) {
            this.botonBloquear.setEnabled(false);
            this.botonDesbloquear.setEnabled(false);
        }
        if (Permiso.ok(134) == false) {
            this.menuAsignarVendedor.setEnabled(false);
        }
        if (Permiso.ok(300) == false) {
            this.menuCambiarOpcionModificacion.setEnabled(false);
        }
    }

    /**
     * Builds every component, sets its text and default selection, registers this dialog as
     * listener and places everything with BorderLayout, FlowLayout and fixed AbsoluteLayout
     * coordinates, then packs the window.
     */
    private void inicializarComponentes() {
        grupoEstado = new javax.swing.ButtonGroup();
        grupoSiNo = new javax.swing.ButtonGroup();
        grupoAuxiliar = new javax.swing.ButtonGroup();
        menuContextual = new javax.swing.JPopupMenu();
        menuCopiarEmailPdf = new javax.swing.JMenuItem();
        menuPdfConXml = new javax.swing.JMenuItem();
        menuSinPdfXml = new javax.swing.JMenuItem();
        separador = new javax.swing.JPopupMenu.Separator();
        menuAsignarVendedor = new javax.swing.JMenuItem();
        menuCambiarOpcionModificacion = new javax.swing.JMenuItem();
        menuGenerarPdf = new javax.swing.JMenuItem();
        menuImprimir = new javax.swing.JMenuItem();
        menuMarcarActivo = new javax.swing.JMenuItem();
        menuMarcarInactivo = new javax.swing.JMenuItem();
        grupoMedioFe = new javax.swing.ButtonGroup();
        panelPrincipal = new javax.swing.JPanel();
        panelOpciones = new javax.swing.JPanel();
        scrollTotales = new javax.swing.JScrollPane();
        tablaTotales = new javax.swing.JTable();
        panelFiltros = new javax.swing.JPanel();
        panelBotonesFiltro = new javax.swing.JPanel();
        botonConsultar = new javax.swing.JButton();
        botonExportar = new javax.swing.JButton();
        scrollFiltros = new javax.swing.JScrollPane();
        panelFiltrosDetalle = new javax.swing.JPanel();
        etiquetaActivos = new javax.swing.JLabel();
        etiquetaBloqueados = new javax.swing.JLabel();
        chkTipoCliente = new javax.swing.JCheckBox();
        chkVendedor = new javax.swing.JCheckBox();
        chkPeriodo = new javax.swing.JCheckBox();
        etiquetaOrden = new javax.swing.JLabel();
        comboOrden = new javax.swing.JComboBox<>();
        campoPeriodo = new javax.swing.JTextField();
        campoVendedor = new javax.swing.JTextField();
        campoTipoCliente = new javax.swing.JTextField();
        radioActivos = new javax.swing.JRadioButton();
        radioSi = new javax.swing.JRadioButton();
        radioNo = new javax.swing.JRadioButton();
        radioInactivos = new javax.swing.JRadioButton();
        radioAmbosEstado = new javax.swing.JRadioButton();
        radioAmbosSiNo = new javax.swing.JRadioButton();
        botonTipoCliente = new javax.swing.JButton();
        botonVendedor = new javax.swing.JButton();
        botonPeriodo = new javax.swing.JButton();
        chkNombreRut = new javax.swing.JCheckBox();
        campoNombreRut = new javax.swing.JTextField();
        etiquetaFacturaElectronica = new javax.swing.JLabel();
        panelMediosFe = new javax.swing.JPanel();
        radioPortalSii = new javax.swing.JRadioButton();
        radioMercado = new javax.swing.JRadioButton();
        radioCualquiera = new javax.swing.JRadioButton();
        radioTodos = new javax.swing.JRadioButton();
        panelClientes = new javax.swing.JPanel();
        scrollClientes = new javax.swing.JScrollPane();
        tablaClientes = new javax.swing.JTable();
        panelAcciones = new javax.swing.JPanel();
        etiquetaSeleccionados = new javax.swing.JLabel();
        botonCopiarEmails = new javax.swing.JButton();
        botonCambiarTipo = new javax.swing.JButton();
        botonBloquear = new javax.swing.JButton();
        botonDesbloquear = new javax.swing.JButton();
        botonMenu = new javax.swing.JButton();

        // Each popup item registers this dialog as its ActionListener, and actionPerformed tells
        // them apart by object identity.
        menuCopiarEmailPdf.setText("Copiar e-mail de contacto al e-mail de envío PDF");
        menuCopiarEmailPdf.addActionListener(this);
        menuContextual.add(menuCopiarEmailPdf);

        menuPdfConXml.setText("Que se envíe PDF a e-mail de intercambio XML también");
        menuPdfConXml.addActionListener(this);
        menuContextual.add(menuPdfConXml);

        menuSinPdfXml.setText("Que NO se envíe PDF a e-mail de intercambio XML");
        menuSinPdfXml.addActionListener(this);
        menuContextual.add(menuSinPdfXml);
        menuContextual.add(separador);

        menuAsignarVendedor.setText("Asignar Vendedor...");
        menuAsignarVendedor.addActionListener(this);
        menuContextual.add(menuAsignarVendedor);

        menuCambiarOpcionModificacion.setText("Cambiar opción de modificación de datos a Vendedores...");
        menuCambiarOpcionModificacion.addActionListener(this);
        menuContextual.add(menuCambiarOpcionModificacion);

        menuGenerarPdf.setText("Generar PDF c/datos");
        menuGenerarPdf.addActionListener(this);
        menuContextual.add(menuGenerarPdf);

        menuImprimir.setText("Imprimir Datos");
        menuImprimir.addActionListener(this);
        menuContextual.add(menuImprimir);

        menuMarcarActivo.setText("Marcar como Activo(s)");
        menuMarcarActivo.addActionListener(this);
        menuContextual.add(menuMarcarActivo);

        menuMarcarInactivo.setText("Marcar como Inactivo(s)");
        menuMarcarInactivo.addActionListener(this);
        menuContextual.add(menuMarcarInactivo);

        // Closing disposes the dialog instead of hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Clientes, vista c/info de Fact.Electrónica");

        panelPrincipal.setPreferredSize(new java.awt.Dimension(794, 510));
        panelPrincipal.setLayout(new java.awt.BorderLayout());

        panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), java.awt.Color.blue)); // NOI18N
        panelOpciones.setPreferredSize(new java.awt.Dimension(484, 270));
        panelOpciones.setLayout(new java.awt.BorderLayout());

        scrollTotales.setPreferredSize(new java.awt.Dimension(235, 402));

        // Starts with an empty model; UtilI.fillTable replaces the content after each query.
        tablaTotales.setModel(new javax.swing.table.DefaultTableModel(
                new Object[ 0][], new String[]{}));
        scrollTotales.setViewportView(tablaTotales);

        panelOpciones.add(scrollTotales, java.awt.BorderLayout.EAST);

        panelFiltros.setPreferredSize(new java.awt.Dimension(490, 123));
        panelFiltros.setLayout(new java.awt.BorderLayout());

        panelBotonesFiltro.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        botonConsultar.setText("Consultar");
        botonConsultar.addActionListener(this);
        panelBotonesFiltro.add(botonConsultar);

        botonExportar.setText("Exportar");
        botonExportar.addActionListener(this);
        panelBotonesFiltro.add(botonExportar);

        panelFiltros.add(panelBotonesFiltro, java.awt.BorderLayout.SOUTH);

        scrollFiltros.setBorder(null);
        scrollFiltros.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // The filter panel uses absolute positions, so each control's x/y below fixes where it
        // appears and new controls need their own free coordinates.
        panelFiltrosDetalle.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        etiquetaActivos.setText("Activos?");
        panelFiltrosDetalle.add(etiquetaActivos, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 166, -1, -1));

        etiquetaBloqueados.setText("Bloqueados?");
        panelFiltrosDetalle.add(etiquetaBloqueados, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 193, -1, -1));

        chkTipoCliente.setText("Tipo Cliente");
        chkTipoCliente.addItemListener(this);
        panelFiltrosDetalle.add(chkTipoCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 81, -1, -1));

        chkVendedor.setText("Vendedor");
        chkVendedor.addItemListener(this);
        panelFiltrosDetalle.add(chkVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 54, -1, -1));

        chkPeriodo.setText("Período c/Venta");
        chkPeriodo.addItemListener(this);
        panelFiltrosDetalle.add(chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 27, -1, -1));

        etiquetaOrden.setText("Ordenamiento");
        panelFiltrosDetalle.add(etiquetaOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 0, -1, -1));

        // The selected index, not the text, is sent to listClients as the sort option, so the
        // order of these entries must match what the report service expects.
        comboOrden.setModel(new DefaultComboBoxModel<String>(new String[]{"Nombre", "RUT", "Nombre Corto", "Tipo->Nombre", "Comuna->Nombre"}));
        panelFiltrosDetalle.add(comboOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 0, 153, -1));

        // The three text fields for period, seller and type are read-only and are filled only by
        // the picker dialogs.
        campoPeriodo.setEditable(false);
        panelFiltrosDetalle.add(campoPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 171, -1));

        campoVendedor.setEditable(false);
        panelFiltrosDetalle.add(campoVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, 279, -1));

        campoTipoCliente.setEditable(false);
        panelFiltrosDetalle.add(campoTipoCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 81, 171, -1));

        // Default filters: Activos in the state group, NO in the blocked group and cualquiera in
        // the invoicing group, so a first query without changes asks for active, unblocked
        // customers.
        grupoEstado.add(radioActivos);
        radioActivos.setSelected(true);
        radioActivos.setText("Activos");
        panelFiltrosDetalle.add(radioActivos, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 162, -1, -1));

        grupoSiNo.add(radioSi);
        radioSi.setText("SÍ");
        panelFiltrosDetalle.add(radioSi, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 189, -1, -1));

        grupoSiNo.add(radioNo);
        radioNo.setSelected(true);
        radioNo.setText("NO");
        panelFiltrosDetalle.add(radioNo, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 189, -1, -1));

        grupoEstado.add(radioInactivos);
        radioInactivos.setText("Inactivos");
        panelFiltrosDetalle.add(radioInactivos, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 162, -1, -1));

        grupoEstado.add(radioAmbosEstado);
        radioAmbosEstado.setText("Ambos");
        panelFiltrosDetalle.add(radioAmbosEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 162, -1, -1));

        grupoSiNo.add(radioAmbosSiNo);
        radioAmbosSiNo.setText("Ambos");
        panelFiltrosDetalle.add(radioAmbosSiNo, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 189, -1, -1));

        botonTipoCliente.setText("...");
        botonTipoCliente.addActionListener(this);
        panelFiltrosDetalle.add(botonTipoCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 81, -1, -1));

        botonVendedor.setText("...");
        botonVendedor.addActionListener(this);
        panelFiltrosDetalle.add(botonVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 54, -1, -1));

        botonPeriodo.setText("...");
        botonPeriodo.addActionListener(this);
        panelFiltrosDetalle.add(botonPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 27, -1, -1));

        // Name/RUT filtering is on by default, but cargarDatos ignores it while the text field is
        // empty.
        chkNombreRut.setSelected(true);
        chkNombreRut.setText("Nombre/RUT");
        chkNombreRut.addItemListener(this);
        panelFiltrosDetalle.add(chkNombreRut, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 108, -1, -1));

        // Pressing Enter in the search field fires an action that runs the query through
        // campoNombreRutAccion.
        campoNombreRut.addActionListener(this);
        panelFiltrosDetalle.add(campoNombreRut, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 108, 171, -1));

        etiquetaFacturaElectronica.setText("c/Fact.Electrónica?");
        panelFiltrosDetalle.add(etiquetaFacturaElectronica, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 141, -1, -1));

        panelMediosFe.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        grupoMedioFe.add(radioPortalSii);
        radioPortalSii.setText("portal SII");
        panelMediosFe.add(radioPortalSii);

        grupoMedioFe.add(radioMercado);
        radioMercado.setText("mercado");
        panelMediosFe.add(radioMercado);

        grupoMedioFe.add(radioCualquiera);
        radioCualquiera.setSelected(true);
        radioCualquiera.setText("cualquiera");
        panelMediosFe.add(radioCualquiera);

        grupoMedioFe.add(radioTodos);
        radioTodos.setText("todos");
        panelMediosFe.add(radioTodos);

        panelFiltrosDetalle.add(panelMediosFe, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 135, 324, 28));

        scrollFiltros.setViewportView(panelFiltrosDetalle);

        panelFiltros.add(scrollFiltros, java.awt.BorderLayout.CENTER);

        panelOpciones.add(panelFiltros, java.awt.BorderLayout.WEST);

        panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

        panelClientes.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Clientes", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), java.awt.Color.blue)); // NOI18N
        panelClientes.setLayout(new java.awt.BorderLayout());

        tablaClientes.setModel(new javax.swing.table.DefaultTableModel(
                new Object[ 0][], new String[]{}));
        // The table's mouse listener is used for double-click handling in tablaClientesClick.
        tablaClientes.addMouseListener(this);
        scrollClientes.setViewportView(tablaClientes);

        panelClientes.add(scrollClientes, java.awt.BorderLayout.CENTER);

        panelPrincipal.add(panelClientes, java.awt.BorderLayout.CENTER);

        panelAcciones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 4, 4));

        etiquetaSeleccionados.setText("Sobre los seleccionados:");
        panelAcciones.add(etiquetaSeleccionados);

        botonCopiarEmails.setText("Copiar e-mails");
        botonCopiarEmails.addActionListener(this);
        panelAcciones.add(botonCopiarEmails);

        botonCambiarTipo.setText("Cambiar Tipo");
        botonCambiarTipo.addActionListener(this);
        panelAcciones.add(botonCambiarTipo);

        botonBloquear.setText("Bloquear");
        botonBloquear.addActionListener(this);
        panelAcciones.add(botonBloquear);

        botonDesbloquear.setText("Desbloquear");
        botonDesbloquear.addActionListener(this);
        panelAcciones.add(botonDesbloquear);

        botonMenu.setText("...");
        // The "..." button uses a mouse listener instead of an action listener so the popup can be
        // shown at the press point.
        botonMenu.addMouseListener(this);
        panelAcciones.add(botonMenu);

        panelPrincipal.add(panelAcciones, java.awt.BorderLayout.SOUTH);

        getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes set above.
        pack();
    }

    /**
     * Routes each action to its handler by comparing the event source with each component field; a
     * new button or menu item needs its own branch here or its clicks are ignored.
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent evento) {
        if (evento.getSource() == this.botonConsultar) {
            consultar(evento);
        } else if (evento.getSource() == this.botonExportar) {
            exportar(evento);
        } else if (evento.getSource() == this.botonTipoCliente) {
            buscarTipoCliente(evento);
        } else if (evento.getSource() == this.botonVendedor) {
            buscarVendedor(evento);
        } else if (evento.getSource() == this.botonPeriodo) {
            buscarPeriodo(evento);
        } else if (evento.getSource() == this.campoNombreRut) {
            campoNombreRutAccion(evento);
        } else if (evento.getSource() == this.botonCopiarEmails) {
            copiarEmails(evento);
        } else if (evento.getSource() == this.botonCambiarTipo) {
            cambiarTipo(evento);
        } else if (evento.getSource() == this.botonBloquear) {
            bloquear(evento);
        } else if (evento.getSource() == this.botonDesbloquear) {
            desbloquear(evento);
        } else if (evento.getSource() == this.menuAsignarVendedor) {
            asignarVendedor(evento);
        } else if (evento.getSource() == this.menuCambiarOpcionModificacion) {
            cambiarOpcionModificacion(evento);
        } else if (evento.getSource() == this.menuGenerarPdf) {
            generarPdf(evento);
        } else if (evento.getSource() == this.menuImprimir) {
            imprimirDatos(evento);
        } else if (evento.getSource() == this.menuMarcarActivo) {
            marcarActivos(evento);
        } else if (evento.getSource() == this.menuMarcarInactivo) {
            marcarInactivos(evento);
        } else if (evento.getSource() == this.menuCopiarEmailPdf) {
            copiarEmailContactoAPdf(evento);
        } else if (evento.getSource() == this.menuPdfConXml) {
            enviarPdfConXml(evento);
        } else if (evento.getSource() == this.menuSinPdfXml) {
            noEnviarPdfConXml(evento);
        }
    }

    /**
     * Item events arrive for every state change, including those made by setSelected inside the
     * handlers; when a handler unchecks a box that has no value, the next event finds it already
     * unchecked and no further change occurs.
     */
    @Override
    public void itemStateChanged(java.awt.event.ItemEvent evento) {
        if (evento.getSource() == this.chkTipoCliente) {
            chkTipoClienteCambiado(evento);
        } else if (evento.getSource() == this.chkVendedor) {
            chkVendedorCambiado(evento);
        } else if (evento.getSource() == this.chkPeriodo) {
            chkPeriodoCambiado(evento);
        } else if (evento.getSource() == this.chkNombreRut) {
            chkNombreRutCambiado(evento);
        }
    }

    /**
     * Only clicks on the customer table are handled; double-click detection happens in
     * tablaClientesClick.
     */
    @Override
    public void mouseClicked(java.awt.event.MouseEvent evento) {
        if (evento.getSource() == this.tablaClientes) {
            tablaClientesClick(evento);
        }
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent evento) {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent evento) {
    }

    /**
     * The popup is opened on press rather than click, using the press coordinates.
     */
    @Override
    public void mousePressed(java.awt.event.MouseEvent evento) {
        if (evento.getSource() == this.botonMenu) {
            mostrarMenu(evento);
        }
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent evento) {
    }

    /**
     * <p> Evento click en el botón "Copiar e-mails" </p>
     *
     * @param evento
     */
    private void copiarEmails(java.awt.event.ActionEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// Copia todos los e-mails de los clientes seleccionados"> 
        int posCEmail = this.datos.getNCol("Email");
        // Builds one comma-separated string from the selected rows, skipping empty e-mails; rows
        // holding "a@x", "" and "b@y" give "a@x, b@y".
        int[] posiciones = this.tablaClientes.getSelectedRows();
        String emails = "";

        for (int f = 0; f < posiciones.length; f++) {
            int linea = posiciones[f];

            // The concatenation turns the cell value into text before the empty check.
            String email = "" + this.datos.get(linea, posCEmail);

            if (email.length() == 0) {
                continue;
            }
            // A separator is added only between items, so the string never starts with ", ".
            if (emails.length() == 0) {
                emails += email;
            } else {
                emails += ", " + email;
            }
        }

        // If the clipboard copy throws, the e-mails are shown in a text dialog instead and the
        // success message is skipped.
        try {
            UtilI.copyToClipboard(emails);
        } catch (Exception error) {
            UtilI.showTextDialog(this, "E-mails de Clientes", emails);
            return;
        }
        UtilI.showMessage(this, "Los e-mails han sido copiados al portapapeles.");// </editor-fold>
    }

    /**
     * <p> Evento click en el check "Vendedor" </p>
     *
     * @param evento
     */
    private void chkVendedorCambiado(java.awt.event.ItemEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// si no se ha elegido un vendedor, entonces quitarle la selección"> 
        if (this.vendedor == null) {
            // Keeps the invariant that chkVendedor is checked only when vendedor is set, which
            // cargarDatos relies on when reading vendedor.person.id.
            this.chkVendedor.setSelected(false);
        }// </editor-fold>
    }

    /**
     * <p> Evento click en el botón "..." ubicado junto al check "Vendedor" </p>
     *
     * @param evento
     */
    private void buscarVendedor(java.awt.event.ActionEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// Busca un vendedor"> 
        SellerSelectionDialog vendedorSeleccionado = new SellerSelectionDialog(this, true);
        // A null selection means the picker was closed without a choice; the previous seller and
        // check state stay as they were.
        if (vendedorSeleccionado.getSelected() == null) {
            return;
        }
        // The field is assigned before the check is set, so the item event fired by
        // setSelected(true) finds a seller and does not undo the check.
        this.vendedor = (Seller) vendedorSeleccionado.getSelected();
        this.campoVendedor.setText(this.vendedor.person.name);
        this.chkVendedor.setSelected(true);// </editor-fold>
    }

    /**
     * <p> Evento click en la tabla de clientes </p>
     *
     * @param evento
     */
    private void tablaClientesClick(java.awt.event.MouseEvent evento) {
        // Single clicks only select rows; a double click opens the customer.
        if (evento.getClickCount() != 2) {
            return;
        }
        int linea = this.tablaClientes.getSelectedRow();
        // A double click that leaves no row selected is ignored.
        if (linea == -1) {
            return;
        }
        // The id is taken from the row's hidden extra data, not from a visible column, and the
        // customer dialog is opened non-modal.
        int idCliente = (Integer) this.datos.getExtra(linea, "IdCliente");
        new ClientDialog(this, false, idCliente, false);
    }

    /**
     * <p> Evento click en el botón "Exportar" </p>
     *
     * @param evento
     */
    private void exportar(java.awt.event.ActionEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// Exporta el listado a un archivo HTML"> 
        try {
            // Writes the current report to the named HTML file; botonExportar is enabled only once
            // datos is set by a query.
            this.datos.exportar(this, "Informe_ListadoClientesVistaFE.html");
        } catch (Exception error) {
            UtilI.showError(this, error);
        }// </editor-fold>
    }

    /**
     * <p> Evento click en el check "Período c/Venta" </p>
     *
     * @param evento
     */
    private void chkPeriodoCambiado(java.awt.event.ItemEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// si no se ha elegido período, entonces quitarle la selección"> 
        if (this.periodo == null) {
            // Unchecks the period filter while no period has been chosen, so a checked box always
            // has a period behind it.
            this.chkPeriodo.setSelected(false);
        }// </editor-fold>
    }

    /**
     * <p> Evento click en el botón "..." ubicado junto al check "Período c/Venta" </p>
     *
     * @param evento
     */
    private void buscarPeriodo(java.awt.event.ActionEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// Busca el período"> 
        VObtPeriodo periodo = new VObtPeriodo(this, null, this.periodo);
        if (periodo.get() == null) {
            return;
        }
        this.periodo = periodo.get();
        // The text field shows the period's string form.
        this.campoPeriodo.setText("" + this.periodo);
        this.chkPeriodo.setSelected(true);
        // Button state is refreshed after a period is chosen.
        actualizarBotones();// </editor-fold>
    }

    /**
     * <p> Evento click en el botón "Consultar" </p>
     *
     * @param evento
     */
    private void consultar(java.awt.event.ActionEvent evento) {
        // Consultar and Enter in the search field both lead to the same query.
        cargarDatos();
    }

    /**
     * Collects the filter state into query parameters, runs listClients and redraws the tables;
     * any failure shows the error and leaves the previous datos and tables as they were.
     */
    private void cargarDatos() {
        // Pending edits are committed before any field value is read.
        UtilI.commitEdits(this);

        // Each default means "do not filter": null period, -1 seller and type, ALL for state, -1
        // for blocked, null text.
        Periodo periodoConsulta = null;// período de consulta
        int seller = -1;// vendedor
        int customerType = -1;// tipo de cliente
        int activos = DocumentTypes.ALL;// para indicar activos, inactivos o ambos
        int bloqueados = -1;// para indicar bloqueados, no bloqueados o ambos
        String nombreOrut = null;// para buscar por nombre o RUT

        if (this.chkPeriodo.isSelected()) {
            periodoConsulta = this.periodo;
        }
        if (this.chkVendedor.isSelected()) {
            // Reads the seller id only when the box is checked, which the check handler allows
            // only when vendedor is set.
            seller = this.vendedor.person.id;
        }
        if (this.chkTipoCliente.isSelected()) {
            customerType = this.tipoCliente.id;
        }
        // State radios map to ACTIVE or INACTIVE; Ambos leaves ALL.
        if (this.radioActivos.isSelected()) {
            activos = DocumentTypes.ACTIVE;
        } else if (this.radioInactivos.isSelected()) {
            activos = DocumentTypes.INACTIVE;
        }
        // Blocked radios map to 1 for SÍ and 0 for NO; Ambos leaves -1.
        if (this.radioSi.isSelected()) {
            bloqueados = 1;
        } else if (this.radioNo.isSelected()) {
            bloqueados = 0;
        }
        // The search text is sent only when the box is checked and the field is non-empty; a
        // checked box with an empty field applies no name filter.
        if (this.chkNombreRut.isSelected() && this.campoNombreRut.getText().length() > 0) {
            nombreOrut = this.campoNombreRut.getText();
        }

        // The sort index and the three invoicing radio states are passed along with the filters;
        // the report replaces datos only on success.
        try {// Consulta el listado
            this.datos = AppContext.ReportService.listClients(AppContext.Session, this.comboOrden.getSelectedIndex(), nombreOrut, periodoConsulta, seller, customerType, activos, bloqueados, this.radioPortalSii.isSelected(), this.radioMercado.isSelected(), this.radioCualquiera.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Tables are redrawn only after a successful query.
        actualizarTablas();
    }

    private void actualizarTablas() {
        // Column widths for the customer table, one per report column, and for the two-column
        // totals table.
        final int ancho[] = {10, 10, 9, 20, 15, 9, 8, 13, 4, 3, 6, 19, 9, 21};
        final int anchoTolal[]
                = {60, 40};

        // The customer table is filled from datos; the totals table is filled from the report's
        // totals part.
        UtilI.fillTable(this.tablaClientes, ancho, this.datos, 740);
        UtilI.fillTable(this.tablaTotales, anchoTolal, this.datos.getInfTotales());

        // Buttons are refreshed because datos is now set and the table content has changed.
        actualizarBotones();
    }

    /**
     * <p> Evento click en el botón "..." ubicado junto al check "Tipo Cliente" </p>
     *
     * @param evento
     */
    private void buscarTipoCliente(java.awt.event.ActionEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// Busca un Tipo de Cliente"> 
        ClientSearchDialog tipo = new ClientSearchDialog(this, true);
        // A null result means the picker was cancelled; the type filter stays unchanged.
        if (tipo.getSelectedItem() == null) {
            return;
        }
        // The type is stored before the check is set, so the item event fired by setSelected(true)
        // keeps the box checked.
        this.tipoCliente = (CustomerType) tipo.getSelectedItem();
        this.campoTipoCliente.setText(this.tipoCliente.description);
        this.chkTipoCliente.setSelected(true);// </editor-fold>
    }

    /**
     * <p> Evento click en el check "Tipo Cliente" </p>
     *
     * @param evento
     */
    private void chkTipoClienteCambiado(java.awt.event.ItemEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// si no se ha elegido un tipo, entonces quitarle la selección"> 
        if (this.tipoCliente == null) {
            // Unchecks the type filter while no type has been chosen.
            this.chkTipoCliente.setSelected(false);
        }// </editor-fold>
    }

    /**
     * <p> Evento click en el botón "Cambiar Tipo" </p>
     *
     * @param evento
     */
    private void cambiarTipo(java.awt.event.ActionEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// Cambia de tipo de Cliente a los seleccionados"> 
        ClientSearchDialog tipo = new ClientSearchDialog(this, true);
        // Nothing is changed when the type picker is cancelled.
        if (tipo.getSelectedItem() == null) {
            return;
        }
        CustomerType nuevoTipo = (CustomerType) tipo.getSelectedItem();

        // The selected row indexes are mapped to customer ids through datos.getExtra.
        int[] posiciones = this.tablaClientes.getSelectedRows();
        Vector clientes = new Vector();

        for (int i = 0; i < posiciones.length; i++) {
            int linea = posiciones[i];
            clientes.add((Integer) this.datos.getExtra(linea, "idCliente"));
        }

        try {
            // The change is saved first; on failure the error is shown and the table is left
            // untouched.
            AppContext.DataAccess.setCustomerType(AppContext.Session, clientes, nuevoTipo.id);// guarda los cambios
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Only after saving succeeds, column 0 of each selected row is set to the new type's
        // description so the view matches without a new query.
        for (int i = 0; i < posiciones.length; i++) {// cambia en la vista de datos los cambios
            int linea = posiciones[i];
            this.datos.set(linea, 0, nuevoTipo.description);
        }

        // Both tables are rebuilt from the patched datos.
        actualizarTablas();// </editor-fold>
    }

    /**
     * <p> Evento click en el botón "Bloquear" </p>
     *
     * @param evento
     */
    private void bloquear(java.awt.event.ActionEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// Bloquea los seleccionados"> 
        int[] posiciones = this.tablaClientes.getSelectedRows();
        // Collects the ids of the selected rows to send them together in one call.
        Vector clientes = new Vector();

        for (int i = 0; i < posiciones.length; i++) {
            int linea = posiciones[i];
            clientes.add((Integer) this.datos.getExtra(linea, "idCliente"));
        }
        try {
            // Blocks all the collected customers in one call; on failure nothing in the view
            // changes.
            AppContext.DataAccess.setBlocked(AppContext.Session, clientes, true);// guarda los bloqueos
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // After saving succeeds, the "B" column of each selected row is set to "B" so the view
        // shows them as blocked without a new query.
        for (int i = 0; i < posiciones.length; i++) {// cambia en la vista de datos los cambios
            int linea = posiciones[i];
            this.datos.set(linea, this.datos.getNCol("B"), "B");
        }

        actualizarTablas();// </editor-fold>
    }

    /**
     * <p> Evento click en el botón "Desbloquear" </p>
     *
     * @param evento
     */
    private void desbloquear(java.awt.event.ActionEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// Desbloquea los seleccionados"> 
        int[] posiciones = this.tablaClientes.getSelectedRows();
        // Collects the ids of the selected rows the same way as bloquear.
        Vector clientes = new Vector();

        for (int i = 0; i < posiciones.length; i++) {
            int linea = posiciones[i];
            clientes.add((Integer) this.datos.getExtra(linea, "idCliente"));
        }
        try {
            // Passing false removes the block for all the collected ids in one call.
            AppContext.DataAccess.setBlocked(AppContext.Session, clientes, false);// guarda los desbloqueos
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // After saving succeeds, the "B" column is cleared to "" for each selected row.
        for (int i = 0; i < posiciones.length; i++) {// cambia en la vista de datos los cambios
            int linea = posiciones[i];
            this.datos.set(linea, this.datos.getNCol("B"), "");
        }

        actualizarTablas();// </editor-fold>
    }

    /**
     * <p> Evento click en el menú popup "Asignar Vendedor..." </p>
     *
     * @param evento
     */
    private void asignarVendedor(java.awt.event.ActionEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// Le asigna vendedor a los Clientes"> 
        int[] posiciones = this.tablaClientes.getSelectedRows();// posición de las filas seleccionadas
        // Ids are collected before the seller picker opens, so the selection at the moment of the
        // click is the one used.
        Vector clientes = new Vector();

        for (int i = 0; i < posiciones.length; i++) {// agrega los Id de los clientes seleccionados
            int linea = posiciones[i];
            clientes.add((Integer) this.datos.getExtra(linea, "idCliente"));
        }

        SellerSelectionDialog vendedor = new SellerSelectionDialog(this, true);
        // Cancelling the picker exits without saving anything.
        if (vendedor.getSelected() == null) {
            return;
        }
        Seller nuevoV = (Seller) vendedor.getSelected();

        try {
            // The seller is saved for all the ids; the table is not patched or reloaded, so the
            // seller shown stays as it was until the next query.
            AppContext.DataAccess.setSeller(AppContext.Session, clientes, nuevoV.person.id);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        UtilI.showMessage(this, "Listo.");// </editor-fold>
    }

    /**
     * <p> Evento click en el menú popup "Generar PDF" </p>
     *
     * @param evento
     */
    private void generarPdf(java.awt.event.ActionEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// Genera un pdf con datos"> 
        Vector clientes = new Vector();

        // The selected rows come from UtilI.getSelectedRows, and each is mapped to a customer id
        // through datos.
        int[] posiciones = UtilI.getSelectedRows(this.tablaClientes);// los seleccionados
        for (int i = 0; i < posiciones.length; i++) {// agrega al vector los id
            int pos = posiciones[i];
            clientes.add((Integer) this.datos.getExtra(pos, "idCliente"));
        }

        // Print settings: Tahoma font with paper width 215 and height 279.
        PosisImpBasic config = new PosisImpBasic();
        config.tipoLetra = "Tahoma";// familia de la fuente
        config.porteX = 215;// ancho del papel
        config.porteY = 279;// alto del papel

        // The printer is built with these settings and loaded with the ids before exporting.
        ClientCardPrinter ficha = new ClientCardPrinter(this, null, config);
        ficha.loadRecords(clientes);// los carga para imprimir

        try {
            // Writes the PDF to a fixed file name in the work directory; on failure the error is
            // shown and the file is not opened.
            ficha.exportPdf(Util.getWorkDir() + File.separator + "fichas_clientes.pdf");
        } catch (Exception error) {
            UtilI.showError(this, error);
            return;
        }

        // The file is opened only after the export succeeded.
        UtilI.openFile(Util.getWorkDir() + File.separator + "fichas_clientes.pdf");// </editor-fold>
    }

    /**
     * <p> Evento click en el menú popup "Imprimir" </p>
     *
     * @param evento
     */
    private void imprimirDatos(java.awt.event.ActionEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// Imprime los clientes seleccionados"> 
        Vector clientes = new Vector();

        // Collects the selected ids the same way as generarPdf.
        int[] posiciones = UtilI.getSelectedRows(this.tablaClientes);// los seleccionados
        for (int i = 0; i < posiciones.length; i++) {// agrega al vector los id
            int pos = posiciones[i];
            clientes.add((Integer) this.datos.getExtra(pos, "idCliente"));
        }

        // Same settings as generarPdf except a paper height of 278.
        PosisImpBasic config = new PosisImpBasic();
        config.tipoLetra = "Tahoma";// familia de la fuente
        config.porteX = 215;// ancho del papel
        config.porteY = 278;// alto del papel

        ClientCardPrinter ficha = new ClientCardPrinter(this, null, config);
        ficha.loadRecords(clientes);// los carga para imprimir

        // Sends every loaded record to the printer instead of writing a file.
        ficha.printAll();// </editor-fold>
    }

    /**
     * <p> Evento click en el botón "..." </p>
     *
     * @param evento
     */
    private void mostrarMenu(java.awt.event.MouseEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// Menu para mas acciones"> 
        this.menuContextual.show(evento.getComponent(), evento.getX(), evento.getY());// </editor-fold>
    }

    /**
     * <p> Evento click en el menú popup "Cambiar opción de modificación de datos a Vendedores..." </p>
     *
     * @param evento
     */
    private void cambiarOpcionModificacion(java.awt.event.ActionEvent evento) {
        // Ids are collected before the permission dialog opens.
        Vector clientes = obtenerIdsSeleccionados();

        // <editor-fold defaultstate="collapsed" desc="// Cambia la opción de modificación de datos"> 
        SellerPermissionDialog dialogo = new SellerPermissionDialog(this, true, -1);// pide el nuevo permiso
        // The dialog is started with -1, and -1 coming back means nothing was chosen, so the
        // method exits without saving.
        if (dialogo.getPermission() == -1) {
            return;
        }
        int permiso = dialogo.getPermission();

        try {
            // The chosen permission value is saved for all selected customers; the table is not
            // reloaded.
            AppContext.DataAccess.setSellerEditPermission(AppContext.Session, clientes, permiso);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        UtilI.showMessage(this, "Listo.");// </editor-fold>
    }

    /**
     * <p> Evento click en el menú popup "Marcar como Activo(s)" </p>
     *
     * @param evento
     */
    private void marcarActivos(java.awt.event.ActionEvent evento) {
        // The selected ids also decide the wording of the confirmation.
        Vector clientes = obtenerIdsSeleccionados();

        // <editor-fold defaultstate="collapsed" desc="// Los marca como Activos"> 
        String msg = "Está SEGURO de marcar el Cliente seleccionado como ACTIVO?";
        if (clientes.size() > 1) {
            msg = "Está SEGURO de marcar TODOS los Clientes seleccionados como ACTIVOS?";
        }
        // Declining the confirmation exits before anything is saved.
        if (!UtilI.confirm(this, msg)) {// si mejor no...
            return;
        }

        try {
            // Passing 1 marks all the collected customers as active.
            AppContext.DataAccess.setActive(AppContext.Session, clientes, 1);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The whole query is rerun because the state filter may now include or exclude these
        // customers.
        cargarDatos();// se actualizan los datos
        // Runs even when cargarDatos returned early after an error, so buttons always match the
        // current selection.
        actualizarBotones();// </editor-fold>
    }

    /**
     * <p> Evento click en el menú popup "Marcar como Inactivo(s)" </p>
     *
     * @param evento
     */
    private void marcarInactivos(java.awt.event.ActionEvent evento) {
        // Same flow as marcarActivos, with the inactive wording.
        Vector clientes = obtenerIdsSeleccionados();

        // <editor-fold defaultstate="collapsed" desc="// Los marca como Inactivos"> 
        String msg = "Está SEGURO de marcar el Cliente seleccionado como INACTIVO?";
        // With more than one selected customer the plural wording is used.
        if (clientes.size() > 1) {
            msg = "Está SEGURO de marcar TODOS los Clientes seleccionados como INACTIVOS?";
        }
        if (!UtilI.confirm(this, msg)) {// si mejor no...
            return;
        }

        try {
            // Passing 0 marks all the collected customers as inactive.
            AppContext.DataAccess.setActive(AppContext.Session, clientes, 0);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The query is rerun so rows that no longer match the state filter disappear.
        cargarDatos();// se actualizan los datos
        actualizarBotones();// </editor-fold>
    }

    /**
     * <p> Evento click en el check "Nombre/RUT" </p>
     *
     * @param evento
     */
    private void chkNombreRutCambiado(java.awt.event.ItemEvent evento) {
        // <editor-fold defaultstate="collapsed" desc="// Si se seleccionó, entonces pone el foco en el campo de buscar por nombre"> 
        if (this.chkNombreRut.isSelected()) {
            // Checking the box moves focus to the search field; unchecking does nothing.
            this.campoNombreRut.requestFocus();
        }// </editor-fold>
    }

    /**
     * <p> Evento Enter en el campo de buscar por nombre </p>
     *
     * @param evento
     */
    private void campoNombreRutAccion(java.awt.event.ActionEvent evento) {
        // Enter in the search field runs the same query as Consultar.
        cargarDatos();// consulta el listado
    }

    /**
     * <p> Evento click en el menú popup "Copiar e-mails de Contacto a e-mail de envío PDF" </p>
     *
     * @param evento
     */
    private void copiarEmailContactoAPdf(java.awt.event.ActionEvent evento) {
        // The selected ids are collected before confirmation; the message says the contact e-mail
        // is copied only where no PDF e-mail is defined.
        Vector clientes = obtenerIdsSeleccionados();

        // <editor-fold defaultstate="collapsed" desc="// Los copia"> 
        String msg = "A los clientes seleccionados que NO tengan definido e-mail de envío de PDF,"
                + "\nse copiará el e-mail de contacto como el de envío de PDF también."
                + "\nEstá SEGURO?";

        // Cancelling exits without saving.
        if (!UtilI.confirm(this, msg)) {// si mejor no...
            return;
        }

        try {
            // The copying itself is done by the data layer for all the ids in one call.
            AppContext.DataAccess.copyContactEmailToPdfEmail(AppContext.Session, clientes);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The query is rerun so the table shows the updated e-mail fields.
        cargarDatos();// se actualizan los datos
        actualizarBotones();// </editor-fold>
    }

    /**
     * <p> Evento click en el menú popup "Que se envíe PDF a e-mail de intercambio XML también" </p>
     *
     * @param evento
     */
    private void enviarPdfConXml(java.awt.event.ActionEvent evento) {
        // The selected ids are collected before the confirmation.
        Vector clientes = obtenerIdsSeleccionados();

        String msg = "A los clientes seleccionados cuando se les envíe los DTE en formato XML,"
                + " en el mismo correo también se incluirá el PDF."
                + "\nEstá SEGURO?";

        // Cancelling exits without saving.
        if (!UtilI.confirm(this, msg)) {// si mejor no...
            return;
        }

        try {
            // true turns on attaching the PDF to the XML mail for all collected customers.
            AppContext.DataAccess.setSendPdfWithXml(AppContext.Session, clientes, true);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // The query is rerun so the table shows the new setting.
        cargarDatos();// se actualizan los datos
        actualizarBotones();
    }

    /**
     * <p> Evento click en el menú popup "Que NO se envíe PDF a e-mail de intercambio XML" </p>
     *
     * @param evento
     */
    private void noEnviarPdfConXml(java.awt.event.ActionEvent evento) {
        // The selected ids are collected before the confirmation.
        Vector clientes = obtenerIdsSeleccionados();

        String msg = "A los clientes seleccionados cuando se les envíe los DTE en formato XML,"
                + " NO se incluirá el PDF en el mismo correo."
                + "\nEstá seguro?";

        // Cancelling exits without saving.
        if (!UtilI.confirm(this, msg)) {// si mejor no...
            return;
        }

        try {
            // false turns off attaching the PDF for all collected customers.
            AppContext.DataAccess.setSendPdfWithXml(AppContext.Session, clientes, false);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // The query is rerun and buttons refreshed, as in enviarPdfConXml.
        cargarDatos();// se actualizan los datos
        actualizarBotones();
    }

    /**
     * <p> Devuelve los id de los clientes seleccionados </p>
     *
     * @return
     */
    private Vector obtenerIdsSeleccionados() {
        // The local list is named datos and hides the field; this.datos below still refers to the
        // report.
        Vector datos = new Vector();
        // Reads the selected rows through UtilI.getSelectedRows and maps each to its id from the
        // report's extra data.
        int[] posiciones = UtilI.getSelectedRows(this.tablaClientes);
        for (int i = 0; i < posiciones.length; i++) {
            int linea = posiciones[i];
            datos.add((Integer) this.datos.getExtra(linea, "idCliente"));
        }
        // With no rows selected the list is empty, and callers still pass it on to their save
        // calls after confirmation.
        return datos;
    }

}
