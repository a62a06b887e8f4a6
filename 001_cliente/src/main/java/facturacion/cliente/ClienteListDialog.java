/*
 * A Swing dialog that lets the user filter and sort clients, runs the query through
 * AppContext.ReportService, and shows the result rows with their totals. It can export that result
 * and apply bulk changes to the selected rows through AppContext.DataAccess: block, unblock,
 * credit limit, payment condition and insurance. Each filter pairs a value chosen in a picker
 * dialog with a checkbox, and the checkbox only stays ticked once its value is set. The shared
 * state is the Informe in datosClientes: table row indexes point into it, and its per-row
 * client-id extras supply the ids for every action. actualizarEstadoBotones runs again after
 * queries, selection changes and period picks, and sets which actions are enabled from the
 * selection, whether data is loaded, and the user's permissions.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Aseguramiento;
import facturacion.ent.CustomerType;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PaymentCondition;
import facturacion.ent.Seller;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Acts as its own listener for all buttons, checkboxes, menu items and mouse events, and
 * dispatches on the event source in the three handler methods below.
 */
public class ClienteListDialog extends JDialog
        implements ActionListener, ItemListener, MouseListener {

    /**
     * Once it is non-null, chkPrimeraVenta is enabled; it is only ever replaced, never set back to
     * null.
     */
    private Periodo periodoConVenta; // filtro de ventas entre ciertas fechas
    private Periodo periodoSinVenta; // filtro de periodo sin ventas
    private Seller vendedor; // filtro x vendedor
    /**
     * Null until a type is picked in seleccionarTipoCliente; its id is read only while
     * chkTipoCliente is ticked.
     */
    private CustomerType tipoCliente;
    /**
     * Null until chosen in seleccionarAseguramiento; it is the filter value, separate from the
     * insurance that asignarAseguramiento applies to clients.
     */
    private Aseguramiento aseguramiento;
    /**
     * Null until the first successful query; tablaClientes row indexes are used directly as row
     * indexes into this object, so it must match what the table shows.
     */
    private Informe datosClientes; // resultado de la consulta de clientes

    private JButton btnBuscarPeriodoConVenta;
    private JButton btnAsignarCredito;
    private JButton btnBloquear;
    private JButton btnConsultar;
    private JButton btnDesbloquear;
    private JButton btnExportar;
    private JButton btnAseguramiento;
    private ButtonGroup grupoActivos;
    private ButtonGroup grupoBloqueados;
    private ButtonGroup grupoAuxiliar;
    private JButton btnMenuPopup;
    private JButton btnBuscarVendedor;
    private JButton btnBuscarPeriodoSinVenta;
    private JButton btnBuscarTipoCliente;
    private JComboBox cmbOrdenamiento;
    private JCheckBox chkAseguramiento;
    private JCheckBox chkPeriodoConVenta;
    private JCheckBox chkPeriodoSinVenta;
    private JCheckBox chkPrimeraVenta;
    private JCheckBox chkTipoCliente;
    private JCheckBox chkVendedor;
    private JLabel lblSobre;
    private JLabel lblActivos;
    private JLabel lblOrdenamiento;
    private JLabel lblBloqueados;
    private JPanel panelPrincipal;
    private JPanel panelOpciones;
    private JPanel panelClientes;
    private JPanel panelFiltros;
    private JPanel panelBotonesConsulta;
    private JPanel panelAcciones;
    private JScrollPane scrollOpciones;
    private JMenuItem menuAsignarAseguramiento;
    private JMenuItem menuAsignarCondicion;
    private JPopupMenu menuContextual;
    private JRadioButton rbActivos;
    private JRadioButton rbAmbosEstado;
    private JRadioButton rbAmbosBloqueo;
    private JRadioButton rbBloqueados;
    private JRadioButton rbInactivos;
    private JRadioButton rbNoBloqueados;
    private JScrollPane scrollClientes;
    private JTable tablaClientes;
    private JTable tablaOpciones;
    private JTextField txtAseguramiento;
    private JTextField txtPeriodoConVenta;
    private JTextField txtPeriodoSinVenta;
    private JTextField txtTipoCliente;
    private JTextField txtVendedor;

    /**
     * The selection listener is attached only after construirInterfaz has created the table. The
     * first actualizarEstadoBotones call runs before the window is shown, so with no data and no
     * selection, Export and every row action start disabled.
     */
    public ClienteListDialog(JFrame owner, boolean modal) {
        super(owner, modal);
        construirInterfaz();
        tablaClientes.getSelectionModel()
                .addListSelectionListener(new ClienteSelectionListener(this));
        actualizarEstadoBotones();
        UtilI.showWindow(this);
    }

    /**
     * Package-visible so ClienteSelectionListener can call it. Example: with one row selected and
     * permissions 470 and 102 granted but neither 960 nor 4011, Asignar Crédito, the insurance
     * menu item and the condition menu item are enabled, while Bloquear and Desbloquear are
     * disabled.
     */
    final void actualizarEstadoBotones() {
        chkPrimeraVenta.setEnabled(periodoConVenta != null);
        btnExportar.setEnabled(datosClientes != null);
        // botones sobre clientes seleccionados
        int n = tablaClientes.getSelectedRow();
        btnAsignarCredito.setEnabled(n != -1);
        btnBloquear.setEnabled(n != -1);
        btnDesbloquear.setEnabled(n != -1);
        menuAsignarCondicion.setEnabled(n != -1);
        menuAsignarAseguramiento.setEnabled(n != -1);
        // segun permisos del usuario
        if (!Permiso.ok(960)) {
            btnBloquear.setEnabled(false);
            btnDesbloquear.setEnabled(false);
        }
        if (!Permiso.ok(470)) {
            btnAsignarCredito.setEnabled(false);
        }
        // The insurance menu item is blocked only when both permissions are missing; either one
        // alone keeps it available.
        if (!Permiso.ok(960)
                && !Permiso.ok(470)) {
            menuAsignarAseguramiento.setEnabled(false);
        }
        // With 4011 the condition item follows the selection alone. Without 4011 but with 102, it
        // needs exactly one selected row, so selecting three rows disables it. With neither
        // permission it is always off.
        if (!Permiso.ok(4011)) {
            if (!Permiso.ok(102)) {
                menuAsignarCondicion.setEnabled(false);
            } else if (tablaClientes.getSelectedRowCount() != 1) {
                menuAsignarCondicion.setEnabled(false);
            }
        }

    }

    /**
     * Every component is created first, then configured and added. panelFiltros uses absolute
     * pixel positions, and its rows sit 27 pixels apart (y = 9, 36, 63, 90, 117, 144, 171, 198),
     * so moving a row means changing its AbsoluteConstraints y value.
     */
    private void construirInterfaz() {
        grupoActivos = new ButtonGroup();
        grupoBloqueados = new ButtonGroup();
        grupoAuxiliar = new ButtonGroup();
        menuContextual = new JPopupMenu();
        menuAsignarCondicion = new JMenuItem();
        menuAsignarAseguramiento = new JMenuItem();
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        scrollOpciones = new JScrollPane();
        tablaOpciones = new JTable();
        panelFiltros = new JPanel();
        btnBuscarPeriodoConVenta = new JButton();
        btnBuscarVendedor = new JButton();
        txtPeriodoConVenta = new JTextField();
        txtVendedor = new JTextField();
        cmbOrdenamiento = new JComboBox();
        lblOrdenamiento = new JLabel();
        chkPeriodoConVenta = new JCheckBox();
        chkVendedor = new JCheckBox();
        panelBotonesConsulta = new JPanel();
        btnConsultar = new JButton();
        btnExportar = new JButton();
        chkPrimeraVenta = new JCheckBox();
        chkPeriodoSinVenta = new JCheckBox();
        txtPeriodoSinVenta = new JTextField();
        btnBuscarPeriodoSinVenta = new JButton();
        chkTipoCliente = new JCheckBox();
        txtTipoCliente = new JTextField();
        btnBuscarTipoCliente = new JButton();
        lblActivos = new JLabel();
        rbActivos = new JRadioButton();
        rbInactivos = new JRadioButton();
        rbAmbosEstado = new JRadioButton();
        lblBloqueados = new JLabel();
        rbBloqueados = new JRadioButton();
        rbNoBloqueados = new JRadioButton();
        rbAmbosBloqueo = new JRadioButton();
        chkAseguramiento = new JCheckBox();
        txtAseguramiento = new JTextField();
        btnAseguramiento = new JButton();
        panelClientes = new JPanel();
        scrollClientes = new JScrollPane();
        tablaClientes = new JTable();
        panelAcciones = new JPanel();
        lblSobre = new JLabel();
        btnAsignarCredito = new JButton();
        btnBloquear = new JButton();
        btnDesbloquear = new JButton();
        btnMenuPopup = new JButton();
        menuAsignarCondicion.setText("Asignar Condición de Pago...");
        menuAsignarCondicion.addActionListener(this);
        menuContextual.add(menuAsignarCondicion);
        menuAsignarAseguramiento.setText("Asignar Aseguramiento...");
        menuAsignarAseguramiento.addActionListener(this);
        menuContextual.add(menuAsignarAseguramiento);
        // Closing the window disposes the dialog instead of hiding it.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Listado de Clientes");
        panelPrincipal.setPreferredSize(new java.awt.Dimension(794, 510));
        panelPrincipal.setLayout(new java.awt.BorderLayout());
        panelOpciones.setBorder(
                BorderFactory.createTitledBorder(null, "Opciones y Totales",
                        TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                        new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new java.awt.Dimension(484, 289));
        panelOpciones.setLayout(new java.awt.BorderLayout());
        scrollOpciones.setPreferredSize(new java.awt.Dimension(235, 402));
        // Both tables start with empty models; actualizarTablas fills them after a query.
        tablaOpciones.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
        scrollOpciones.setViewportView(tablaOpciones);
        panelOpciones.add(scrollOpciones, java.awt.BorderLayout.EAST);
        panelFiltros.setLayout(new AbsoluteLayout());
        btnBuscarPeriodoConVenta.setText("...");
        btnBuscarPeriodoConVenta.addActionListener(this);
        // Placed at y=90, on the seller row beside txtVendedor; actionPerformed sends its clicks
        // to the seller picker.
        panelFiltros.add(btnBuscarPeriodoConVenta, new AbsoluteConstraints(423, 90, -1, -1));
        btnBuscarVendedor.setText("...");
        btnBuscarVendedor.addActionListener(this);
        // Placed at y=36, on the sales-period row beside txtPeriodoConVenta; actionPerformed sends
        // its clicks to the period picker.
        panelFiltros.add(btnBuscarVendedor, new AbsoluteConstraints(315, 36, -1, -1));
        // The filter text fields are read-only and only display the value chosen through the
        // matching "..." button.
        txtPeriodoConVenta.setEditable(false);
        panelFiltros.add(txtPeriodoConVenta, new AbsoluteConstraints(144, 36, 171, -1));
        txtVendedor.setEditable(false);
        panelFiltros.add(txtVendedor, new AbsoluteConstraints(144, 90, 279, -1));
        // consultarClientes sends the selected index (0 = Nombre through 4 = Credito) as the sort
        // argument, so reordering these items changes the sort code sent to the report service.
        cmbOrdenamiento
                .setModel(new DefaultComboBoxModel<>(new String[] {"Nombre", "RUT",
                    "Nombre Corto", "Tipo->Nombre", "Credito"}));
        panelFiltros.add(cmbOrdenamiento, new AbsoluteConstraints(144, 9, 171, -1));
        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new AbsoluteConstraints(27, 9, -1, -1));
        chkPeriodoConVenta.setText("Período c/Venta");
        chkPeriodoConVenta.addItemListener(this);
        panelFiltros.add(chkPeriodoConVenta, new AbsoluteConstraints(9, 36, -1, -1));
        chkVendedor.setText("Vendedor");
        chkVendedor.addItemListener(this);
        panelFiltros.add(chkVendedor, new AbsoluteConstraints(9, 90, -1, -1));
        panelBotonesConsulta.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));
        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelBotonesConsulta.add(btnConsultar);
        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelBotonesConsulta.add(btnExportar);
        // The Consultar/Exportar row sits at y=234, below the two radio-button rows.
        panelFiltros.add(panelBotonesConsulta, new AbsoluteConstraints(0, 234, 414, 27));
        chkPrimeraVenta.setText("1a Venta");
        chkPrimeraVenta.addItemListener(this);
        panelFiltros.add(chkPrimeraVenta, new AbsoluteConstraints(369, 36, -1, -1));
        chkPeriodoSinVenta.setText("Período s/Venta");
        chkPeriodoSinVenta.addItemListener(this);
        panelFiltros.add(chkPeriodoSinVenta, new AbsoluteConstraints(9, 63, -1, -1));
        txtPeriodoSinVenta.setEditable(false);
        panelFiltros.add(txtPeriodoSinVenta, new AbsoluteConstraints(144, 63, 171, -1));
        btnBuscarPeriodoSinVenta.setText("...");
        btnBuscarPeriodoSinVenta.addActionListener(this);
        panelFiltros.add(btnBuscarPeriodoSinVenta, new AbsoluteConstraints(315, 63, -1, -1));
        chkTipoCliente.setText("Tipo Cliente");
        chkTipoCliente.addItemListener(this);
        panelFiltros.add(chkTipoCliente, new AbsoluteConstraints(9, 117, -1, -1));
        txtTipoCliente.setEditable(false);
        panelFiltros.add(txtTipoCliente, new AbsoluteConstraints(144, 117, 171, -1));
        btnBuscarTipoCliente.setText("...");
        btnBuscarTipoCliente.addActionListener(this);
        panelFiltros.add(btnBuscarTipoCliente, new AbsoluteConstraints(315, 117, -1, -1));
        lblActivos.setText("Activos?");
        panelFiltros.add(lblActivos, new AbsoluteConstraints(36, 175, -1, -1));
        // Activos and NO are preselected, so a query run without touching the radios lists active,
        // unblocked clients.
        grupoActivos.add(rbActivos);
        rbActivos.setSelected(true);
        rbActivos.setText("Activos");
        panelFiltros.add(rbActivos, new AbsoluteConstraints(144, 171, -1, -1));
        grupoActivos.add(rbInactivos);
        rbInactivos.setText("Inactivos");
        panelFiltros.add(rbInactivos, new AbsoluteConstraints(216, 171, -1, -1));
        grupoActivos.add(rbAmbosEstado);
        rbAmbosEstado.setText("Ambos");
        panelFiltros.add(rbAmbosEstado, new AbsoluteConstraints(297, 171, -1, -1));
        lblBloqueados.setText("Bloqueados?");
        panelFiltros.add(lblBloqueados, new AbsoluteConstraints(36, 202, -1, -1));
        grupoBloqueados.add(rbBloqueados);
        rbBloqueados.setText("SÍ");
        panelFiltros.add(rbBloqueados, new AbsoluteConstraints(144, 198, -1, -1));
        grupoBloqueados.add(rbNoBloqueados);
        rbNoBloqueados.setSelected(true);
        rbNoBloqueados.setText("NO");
        panelFiltros.add(rbNoBloqueados, new AbsoluteConstraints(216, 198, -1, -1));
        grupoBloqueados.add(rbAmbosBloqueo);
        rbAmbosBloqueo.setText("Ambos");
        panelFiltros.add(rbAmbosBloqueo, new AbsoluteConstraints(297, 198, -1, -1));
        chkAseguramiento.setText("Aseguramiento");
        chkAseguramiento.addItemListener(this);
        panelFiltros.add(chkAseguramiento, new AbsoluteConstraints(9, 144, -1, -1));
        txtAseguramiento.setEditable(false);
        panelFiltros.add(txtAseguramiento, new AbsoluteConstraints(144, 144, 171, -1));
        btnAseguramiento.setText("...");
        btnAseguramiento.addActionListener(this);
        panelFiltros.add(btnAseguramiento, new AbsoluteConstraints(315, 144, -1, -1));
        panelOpciones.add(panelFiltros, java.awt.BorderLayout.WEST);
        panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);
        panelClientes.setBorder(BorderFactory.createTitledBorder(null, "Clientes",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelClientes.setLayout(new java.awt.BorderLayout());
        tablaClientes.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
        // The table's mouse listener handles only double clicks, which open the clicked client.
        tablaClientes.addMouseListener(this);
        scrollClientes.setViewportView(tablaClientes);
        panelClientes.add(scrollClientes, java.awt.BorderLayout.CENTER);
        panelPrincipal.add(panelClientes, java.awt.BorderLayout.CENTER);
        panelAcciones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 4, 5));
        lblSobre.setText("Sobre los clientes seleccionados:");
        panelAcciones.add(lblSobre);
        btnAsignarCredito.setText("Asignar Crédito");
        btnAsignarCredito.addActionListener(this);
        panelAcciones.add(btnAsignarCredito);
        btnBloquear.setText("Bloquear");
        btnBloquear.addActionListener(this);
        panelAcciones.add(btnBloquear);
        btnDesbloquear.setText("Desbloquear");
        btnDesbloquear.addActionListener(this);
        panelAcciones.add(btnDesbloquear);
        btnMenuPopup.setText("...");
        // A mouse listener rather than an action listener, so the popup opens on press at the
        // pointer position.
        btnMenuPopup.addMouseListener(this);
        panelAcciones.add(btnMenuPopup);
        panelPrincipal.add(panelAcciones, java.awt.BorderLayout.SOUTH);
        getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Dispatch compares event sources by identity. btnBuscarPeriodoConVenta sits on the seller
        // row, so it opens the seller picker, and btnBuscarVendedor, on the period row, opens the
        // period picker.
        if (evt.getSource() == btnBuscarPeriodoConVenta) {
            seleccionarVendedor(evt);
        } else if (evt.getSource() == btnBuscarVendedor) {
            seleccionarPeriodoConVenta(evt);
        } else if (evt.getSource() == btnConsultar) {
            onConsultar(evt);
        } else if (evt.getSource() == btnExportar) {
            exportarInforme(evt);
        } else if (evt.getSource() == btnBuscarPeriodoSinVenta) {
            seleccionarPeriodoSinVenta(evt);
        } else if (evt.getSource() == btnBuscarTipoCliente) {
            seleccionarTipoCliente(evt);
        } else if (evt.getSource() == btnAseguramiento) {
            seleccionarAseguramiento(evt);
        } else if (evt.getSource() == btnAsignarCredito) {
            asignarCredito(evt);
        } else if (evt.getSource() == btnBloquear) {
            bloquearSeleccionados(evt);
        } else if (evt.getSource() == btnDesbloquear) {
            desbloquearSeleccionados(evt);
        } else if (evt.getSource() == menuAsignarCondicion) {
            asignarCondicionPago(evt);
        } else if (evt.getSource() == menuAsignarAseguramiento) {
            asignarAseguramiento(evt);
        }
    }

    /**
     * Every filter checkbox change goes through a validator that unticks the box while its value
     * is still null. The resulting deselect fires this handler again, but the second
     * setSelected(false) changes nothing, so no further event follows.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == chkPeriodoConVenta) {
            validarPeriodoConVenta(evt);
        } else if (evt.getSource() == chkVendedor) {
            validarVendedor(evt);
        } else if (evt.getSource() == chkPrimeraVenta) {
            alCambiarPrimeraVenta(evt);
        } else if (evt.getSource() == chkPeriodoSinVenta) {
            validarPeriodoSinVenta(evt);
        } else if (evt.getSource() == chkTipoCliente) {
            validarTipoCliente(evt);
        } else if (evt.getSource() == chkAseguramiento) {
            validarAseguramiento(evt);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        // Only the client table is registered for clicks here; btnMenuPopup is handled on press
        // instead.
        if (evt.getSource() == tablaClientes) {
            abrirClienteSeleccionado(evt);
        }
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        // The popup is opened on press, so it appears before the button is released.
        if (evt.getSource() == btnMenuPopup) {
            mostrarMenuContextual(evt);
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    /**
     * Ticking 1a Venta forces the sales-period filter on, because the flag only means something
     * together with p1 in consultarClientes. Unticking it leaves the period filter as it is.
     */
    private void alCambiarPrimeraVenta(ItemEvent evt) {
        if (chkPrimeraVenta.isSelected()) {
            chkPeriodoConVenta.setSelected(true);
        }
    }

    private void validarVendedor(ItemEvent evt) {
        // A user ticking Vendedor before picking a seller sees the box spring back unticked.
        if (vendedor == null) {
            chkVendedor.setSelected(false);
        }
    }

    /**
     * The picker is modal, so getSelected is read after it closes. A null result means nothing was
     * chosen, and the previous seller and checkbox stay as they were.
     */
    private void seleccionarVendedor(ActionEvent evt) {
        SellerSelectionDialog sd = new SellerSelectionDialog(this, true);
        if (sd.getSelected() == null) {
            return;
        }
        vendedor = (Seller) sd.getSelected();
        // The party's name is displayed here, while consultarClientes sends the party's id as the
        // seller filter.
        txtVendedor.setText(vendedor.party.name);
        chkVendedor.setSelected(true);
    }

    private void abrirClienteSeleccionado(MouseEvent evt) {
        // Single clicks only change the selection; a second click within the click count opens the
        // client.
        if (evt.getClickCount() != 2) {
            return;
        }
        int n = tablaClientes.getSelectedRow();
        if (n == -1) {
            return;
        }
        // The client id comes from the row's extra data keyed "IdCliente", not from a visible
        // column.
        int idc = (Integer) datosClientes.getExtra(n, "IdCliente");
        new ClientDialog(this, false, idc, false);
    }

    private void exportarInforme(ActionEvent evt) {
        // Reachable only when datosClientes is non-null, because actualizarEstadoBotones disables
        // Exportar until a query succeeds.
        try {
            datosClientes.exportar(this, "Informe_ListadoClientes.html");
        } catch (Exception exc) {
            UtilI.showError(this, exc);
        }
    }

    private void validarPeriodoConVenta(ItemEvent evt) {
        if (periodoConVenta == null) {
            chkPeriodoConVenta.setSelected(false);
        }
    }

    private void seleccionarPeriodoConVenta(ActionEvent evt) {
        // The current period is passed to the picker; a null return leaves the previous period and
        // checkbox untouched.
        VObtPeriodo fd = new VObtPeriodo(this, null, periodoConVenta);
        if (fd.get() == null) {
            return;
        }
        periodoConVenta = fd.get();
        // String concatenation shows the period through its toString.
        txtPeriodoConVenta.setText("" + periodoConVenta);
        chkPeriodoConVenta.setSelected(true);
        // Re-evaluates the buttons so 1a Venta becomes enabled now that a sales period exists.
        actualizarEstadoBotones();
    }

    private void onConsultar(ActionEvent evt) {
        consultarClientes();
    }

    /**
     * Builds the query arguments from the filters whose checkbox is ticked; unticked filters keep
     * their default value.
     */
    private void consultarClientes() {
        Periodo p1 = null; // periodo de ventas
        Periodo p2 = null; // periodo sin venta
        // -1 is sent for any of vend, tc, bl and ase left off, while st keeps DocumentTypes.BOTH
        // when Ambos is chosen.
        int vend = -1; // vendedor
        int tc = -1; // tipo cliente
        int st = DocumentTypes.BOTH; // estado activo
        int bl = -1; // estado bloqueado
        int ase = -1; // aseguramiento
        // leer filtros
        if (chkPeriodoConVenta.isSelected()) {
            p1 = periodoConVenta;
        }
        if (chkPeriodoSinVenta.isSelected()) {
            p2 = periodoSinVenta;
        }
        if (chkVendedor.isSelected()) {
            // Safe to dereference here, because validarVendedor never lets chkVendedor stay ticked
            // while vendedor is null; the same holds for tipoCliente and aseguramiento below.
            vend = vendedor.party.id;
        }
        if (chkTipoCliente.isSelected()) {
            tc = tipoCliente.id;
        }
        if (rbActivos.isSelected()) {
            st = DocumentTypes.ACTIVE;
        } else if (rbInactivos.isSelected()) {
            st = DocumentTypes.INACTIVE;
        }
        // Blocked is sent as 1, not blocked as 0, and Ambos keeps -1.
        if (rbBloqueados.isSelected()) {
            bl = 1;
        } else if (rbNoBloqueados.isSelected()) {
            bl = 0;
        }
        if (chkAseguramiento.isSelected()) {
            ase = aseguramiento.id;
        }
        try {
            // The 1a Venta flag is sent as ticked even when p1 is null, and the sort code is the
            // combo index.
            datosClientes = AppContext.ReportService.queryClients(AppContext.Session,
                    cmbOrdenamiento.getSelectedIndex(), p1, chkPrimeraVenta.isSelected(), p2, vend,
                    tc, st, bl, ase);
        } catch (Exception exc) {
            // On failure the error is shown and the method returns before actualizarTablas, so the
            // previous datosClientes and tables stay as they were.
            UtilI.showError(this, exc);
            return;
        }
        actualizarTablas(); // mostrar resultados
    }

    private void actualizarTablas() {
        // Ten width values for the client result columns; the totals table below gets two.
        int[] anchos1 = {10, 10, 9, 26, 4, 3, 9, 15, 10, 4};
        // resultado consulta clientes
        UtilI.fillTable(tablaClientes, anchos1, datosClientes);
        int[] anchos2 = {60, 40};
        // totales de la consulta
        UtilI.fillTable(tablaOpciones, anchos2, datosClientes.getInfTotales());
        // actualiza estado de botones
        actualizarEstadoBotones();
    }

    private void seleccionarPeriodoSinVenta(ActionEvent evt) {
        // Mirrors seleccionarPeriodoConVenta for the no-sales period; a null return keeps the
        // previous value.
        VObtPeriodo fd = new VObtPeriodo(this, null, periodoSinVenta);
        if (fd.get() == null) {
            return;
        }
        periodoSinVenta = fd.get();
        txtPeriodoSinVenta.setText("" + periodoSinVenta);
        chkPeriodoSinVenta.setSelected(true);
        actualizarEstadoBotones();
    }

    private void validarPeriodoSinVenta(ItemEvent evt) {
        if (periodoSinVenta == null) {
            chkPeriodoSinVenta.setSelected(false);
        }
    }

    private void seleccionarTipoCliente(ActionEvent evt) {
        // ClientSearchDialog's selected item is cast to CustomerType and becomes the client-type
        // filter.
        ClientSearchDialog ds = new ClientSearchDialog(this, true);
        if (ds.getSelectedItem() == null) {
            return;
        }
        tipoCliente = (CustomerType) ds.getSelectedItem();
        txtTipoCliente.setText(tipoCliente.name);
        chkTipoCliente.setSelected(true);
    }

    private void validarTipoCliente(ItemEvent evt) {
        if (tipoCliente == null) {
            chkTipoCliente.setSelected(false);
        }
    }

    /**
     * Sends the ids of all selected rows in a single setBlocked call, then marks those rows
     * locally instead of re-querying. Rows therefore stay listed even when the NO filter would now
     * exclude them.
     */
    private void bloquearSeleccionados(ActionEvent evt) {
        // seleccion
        int[] ind = tablaClientes.getSelectedRows();
        Vector ids = new Vector();
        for (int i = 0; i < ind.length; i++) {
            // The extra is keyed "idCliente" here, while abrirClienteSeleccionado reads
            // "IdCliente".
            ids.add((Integer) datosClientes.getExtra(ind[i], "idCliente"));
        }
        // bloquear
        try {
            AppContext.DataAccess.setBlocked(AppContext.Session, ids, true);
        } catch (Exception exc) {
            UtilI.showError(this, exc);
            return;
        }
        // actualizar tabla resultados
        for (int i = 0; i < ind.length; i++) {
            // Column 5 holds the block mark: "B" for blocked, empty otherwise.
            datosClientes.set(ind[i], 5, "B");
        }
        actualizarTablas();
    }

    private void desbloquearSeleccionados(ActionEvent evt) {
        // leer la seleccion
        int[] ind = tablaClientes.getSelectedRows();
        Vector ids = new Vector();
        for (int i = 0; i < ind.length; i++) {
            ids.add((Integer) datosClientes.getExtra(ind[i], "idCliente"));
        }
        // desbloquear
        try {
            AppContext.DataAccess.setBlocked(AppContext.Session, ids, false);
        } catch (Exception exc) {
            UtilI.showError(this, exc);
            return;
        }
        // actualizar tabla resultados
        for (int i = 0; i < ind.length; i++) {
            datosClientes.set(ind[i], 5, "");
        }
        actualizarTablas();
    }

    /**
     * Collects the raw client-id extras of the selected rows, in table order; used by the
     * payment-condition and insurance assignments.
     */
    private Vector obtenerIdsSeleccionados() {
        Vector ids = new Vector();
        int[] indices = UtilI.getSelectedRows(tablaClientes);
        for (int i = 0; i < indices.length; i++) {
            int ind = indices[i];
            ids.add(datosClientes.getExtra(ind, "idCliente"));
        }
        return ids;
    }

    /**
     * The ids are gathered before the amount is asked for. Cancelling the prompt returns null, and
     * nothing is sent or changed.
     */
    private void asignarCredito(ActionEvent evt) {
        // lee los ids de los clientes seleccionados
        Vector ids = new Vector();
        int[] indices = UtilI.getSelectedRows(tablaClientes);
        for (int i = 0; i < indices.length; i++) {
            int ind = indices[i];
            ids.add(datosClientes.getExtra(ind, "idCliente"));
        }
        // obtiene el monto del crédito
        Long ml = UtilI.askLong(this, "Monto?", null, Long.valueOf(0));
        if (ml == null) {
            return;
        }
        long mc = ml.longValue();
        // establece el crédito
        try {
            AppContext.DataAccess.setCreditLimit(AppContext.Session, ids, mc);
        } catch (Exception exc) {
            UtilI.showError(this, exc);
            return;
        }
        // actualizar tabla de resultados
        for (int i = 0; i < indices.length; i++) {
            // Column 8 holds the credit limit. For example, entering 500000 writes Long 500000
            // into column 8 of each selected row without re-querying.
            datosClientes.set(indices[i], 8, Long.valueOf(mc));
        }
        actualizarTablas();
    }

    private void asignarCondicionPago(ActionEvent evt) {
        Vector ids = obtenerIdsSeleccionados();
        // Both the picker and the confirmation come after the ids are read, so the selection at
        // the moment of the menu click is what gets updated.
        PaymentTermSearchDialog sc = new PaymentTermSearchDialog(this, true);
        if (sc.getResult() == null) {
            return;
        }
        PaymentCondition sct = (PaymentCondition) sc.getResult();
        if (!UtilI.confirm(this, "Está seguro se asignar(les) la condición de pago " + sct.name + "?")) {
            return;
        }
        // asignar condición
        try {
            int tid = sct.id;
            AppContext.DataAccess.setPaymentCondition(AppContext.Session, ids, tid);
        } catch (Exception exc) {
            UtilI.showError(this, exc);
            return;
        }
        // refrescar
        consultarClientes();
        actualizarEstadoBotones();
    }

    private void mostrarMenuContextual(MouseEvent evt) {
        // The popup is placed at the press point, in the pressed button's coordinates.
        menuContextual.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    private void asignarAseguramiento(ActionEvent evt) {
        Vector ids = obtenerIdsSeleccionados();
        // Uses the same picker as the insurance filter, but here the choice is applied to the
        // selected clients.
        InsuranceSelectDialog sa = new InsuranceSelectDialog(this, true);
        if (sa.getSelectedEntity() == null) {
            return;
        }
        Aseguramiento a = sa.getSelectedEntity();
        if (!UtilI.confirm(this, "Está seguro de asignar el aseguramiento '" + a.name + "' a "
                + "los clientes seleccionados?")) {
            return;
        }
        // asignar aseguramiento
        try {
            // One call updates every selected id with the chosen insurance id; on failure nothing
            // is refreshed.
            AppContext.DataAccess.setInsurance(AppContext.Session, ids, a.id);
        } catch (Exception exc) {
            UtilI.showError(this, exc);
            return;
        }
        // refrescar
        consultarClientes();
        actualizarEstadoBotones();
    }

    private void validarAseguramiento(ItemEvent evt) {
        // Keeps the Aseguramiento filter unticked until an insurance has been picked.
        if (aseguramiento == null) {
            chkAseguramiento.setSelected(false);
        }
    }

    private void seleccionarAseguramiento(ActionEvent evt) {
        // A null selection leaves the previous filter value and checkbox as they were.
        InsuranceSelectDialog sa = new InsuranceSelectDialog(this, true);
        if (sa.getSelectedEntity() == null) {
            return;
        }
        aseguramiento = sa.getSelectedEntity();
        txtAseguramiento.setText(aseguramiento.name);
        chkAseguramiento.setSelected(true);
    }
}
