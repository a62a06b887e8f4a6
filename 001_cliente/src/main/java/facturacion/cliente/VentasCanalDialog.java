package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Informe de ventas por canal de venta.
 */

public class VentasCanalDialog extends JDialog implements ActionListener, ItemListener
{
    /**
     * A filter value below is kept even after its check box is cleared, so re-checking the box
     * restores it without reopening the picker. A box can only stay checked while its value is
     * non-null, and consultar relies on that when it reads the id.
     */
    private Client cliente;
    private CustomerType tipoCliente;
    private Periodo periodo;
    private Employee vendedor;
    /**
     * Holds the last report that was generated successfully. It is null until the first query
     * succeeds, and a failed query leaves the previous report in place.
     */
    private Informe informe;

    /**
     * The controls are built first because actualizarEstado reads btnExportar. With no report yet,
     * Exportar starts disabled.
     */
    public VentasCanalDialog(JFrame owner, boolean modal)
    {
        super(owner, modal);
        this.inicializarComponentes();
        this.actualizarEstado();
        UtilI.centrar(this);
    }

    /**
     * Export is offered only once a report exists, so exportar never runs with informe null.
     */
    private void actualizarEstado()
    {
        this.btnExportar.setEnabled(this.informe != null);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void inicializarComponentes()
    {
        this.grupoVista = new ButtonGroup();
        this.grupoVistaRadios = new ButtonGroup();
        this.pnlPrincipal = new JPanel();
        this.pnlTabla = new JPanel();
        this.scrollTabla = new JScrollPane();
        this.tablaResumen = new JTable();
        this.pnlOpciones = new JPanel();
        this.pnlControles = new JPanel();
        this.pnlBotones = new JPanel();
        this.btnCliente = new JButton();
        this.txtCliente = new JTextField();
        this.btnPeriodo = new JButton();
        this.txtPeriodo = new JTextField();
        this.chkTipoCliente = new JCheckBox();
        this.chkCliente = new JCheckBox();
        this.comboOrden = new JComboBox<>();
        this.lblOrden = new JLabel();
        this.lblVistaPrecio = new JLabel();
        this.radioSinIva = new JRadioButton();
        this.radioConIva = new JRadioButton();
        this.btnVendedor = new JButton();
        this.btnConsultar = new JButton();
        this.btnExportar = new JButton();
        this.chkVendedor = new JCheckBox();
        this.txtVendedor = new JTextField();
        this.btnTipoCliente = new JButton();
        this.chkPeriodo = new JCheckBox();
        this.txtTipoCliente = new JTextField();
        this.scrollDetalle = new JScrollPane();
        this.tablaDetalle = new JTable();

        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setTitle("Informe de Ventas por Canal de Venta");
        this.pnlPrincipal.setPreferredSize(new Dimension(770, 510));
        this.pnlPrincipal.setLayout(new BorderLayout());

        this.pnlTabla.setBorder(BorderFactory.createTitledBorder(null, "Ventas por Canal de Venta", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
        this.pnlTabla.setLayout(new BorderLayout());

        this.tablaResumen.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}
        ));
        this.scrollTabla.setViewportView(this.tablaResumen);

        this.pnlTabla.add(this.scrollTabla, BorderLayout.CENTER);

        this.pnlPrincipal.add(this.pnlTabla, BorderLayout.CENTER);

        this.pnlOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
        this.pnlOpciones.setPreferredSize(new java.awt.Dimension(673, 245));
        this.pnlOpciones.setLayout(new BorderLayout());

        this.pnlControles.setLayout(new AbsoluteLayout());

        this.btnCliente.setText("...");
        this.btnCliente.addActionListener(this);
        this.pnlControles.add(this.btnCliente, new AbsoluteConstraints(414, 36, -1, -1));

        this.txtCliente.setEditable(false);
        this.pnlControles.add(this.txtCliente, new AbsoluteConstraints(135, 36, 279, -1));

        this.btnPeriodo.setText("...");
        this.btnPeriodo.addActionListener(this);
        this.pnlControles.add(this.btnPeriodo, new AbsoluteConstraints(306, 90, -1, -1));

        this.txtPeriodo.setEditable(false);
        this.pnlControles.add(this.txtPeriodo, new AbsoluteConstraints(135, 90, 171, -1));

        this.chkPeriodo.setText("Período");
        this.chkPeriodo.addItemListener(this);
        this.pnlControles.add(this.chkPeriodo, new AbsoluteConstraints(9, 90, -1, -1));

        this.chkCliente.setText("Cliente");
        this.chkCliente.addItemListener(this);
        this.pnlControles.add(this.chkCliente, new AbsoluteConstraints(9, 36, -1, -1));

        // The selected index, not the text, goes to the report service: 0 for Canal de Venta, 1
        // for Monto. Reordering the entries changes the ordering requested.
        this.comboOrden.setModel(new DefaultComboBoxModel<>(new String[] { "Canal de Venta", "Monto" }));
        this.pnlControles.add(this.comboOrden, new AbsoluteConstraints(135, 9, 171, -1));

        this.lblOrden.setText("Ordenamiento");
        this.pnlControles.add(this.lblOrden, new AbsoluteConstraints(36, 9, -1, -1));

        this.lblVistaPrecio.setText("Vista de Precios");
        this.pnlControles.add(this.lblVistaPrecio, new AbsoluteConstraints(27, 148, -1, -1));

        // Both price-view radios share grupoVista, so only one can be on. Sin iva is selected
        // here, matching the default tipoVista in consultar.
        this.grupoVista.add(this.radioSinIva);
        this.radioSinIva.setSelected(true);
        this.radioSinIva.setText("sin iva");
        this.pnlControles.add(this.radioSinIva, new AbsoluteConstraints(135, 144, -1, -1));

        this.grupoVista.add(this.radioConIva);
        this.radioConIva.setText("con iva");
        this.pnlControles.add(this.radioConIva, new AbsoluteConstraints(207, 144, -1, -1));

        this.pnlBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        this.btnConsultar.setText("Consultar");
        this.btnConsultar.addActionListener(this);
        this.pnlBotones.add(this.btnConsultar);

        this.btnExportar.setText("Exportar");
        this.btnExportar.addActionListener(this);
        this.pnlBotones.add(this.btnExportar);

        this.pnlControles.add(this.pnlBotones, new AbsoluteConstraints(0, 189, 387, 27));

        this.chkVendedor.setText("Vendedor");
        this.chkVendedor.addItemListener(this);
        this.pnlControles.add(this.chkVendedor, new AbsoluteConstraints(9, 117, -1, -1));

        this.txtVendedor.setEditable(false);
        this.pnlControles.add(this.txtVendedor, new AbsoluteConstraints(135, 117, 279, -1));

        this.btnVendedor.setText("...");
        this.btnVendedor.addActionListener(this);
        this.pnlControles.add(this.btnVendedor, new AbsoluteConstraints(414, 117, -1, -1));

        this.chkTipoCliente.setText("Tipo Cliente");
        this.chkTipoCliente.addItemListener(this);
        this.pnlControles.add(this.chkTipoCliente, new AbsoluteConstraints(9, 63, -1, -1));

        this.txtTipoCliente.setEditable(false);
        this.pnlControles.add(this.txtTipoCliente, new AbsoluteConstraints(135, 63, 171, -1));

        this.btnTipoCliente.setText("...");
        this.btnTipoCliente.addActionListener(this);
        this.pnlControles.add(this.btnTipoCliente, new AbsoluteConstraints(306, 63, -1, -1));

        this.pnlOpciones.add(this.pnlControles, BorderLayout.WEST);

        this.scrollDetalle.setPreferredSize(new java.awt.Dimension(225, 402));

        this.tablaDetalle.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}
        ));
        this.scrollDetalle.setViewportView(this.tablaDetalle);

        this.pnlOpciones.add(this.scrollDetalle, BorderLayout.EAST);

        this.pnlPrincipal.add(this.pnlOpciones, BorderLayout.NORTH);

        this.getContentPane().add(this.pnlPrincipal, BorderLayout.CENTER);

        this.pack();
    }

    private ButtonGroup grupoVista;
    private JButton btnCliente;
    private JButton btnConsultar;
    private JButton btnPeriodo;
    private JButton btnExportar;
    private JButton btnTipoCliente;
    private JButton btnVendedor;
    private JComboBox comboOrden;
    private JCheckBox chkCliente;
    private JCheckBox chkPeriodo;
    private JCheckBox chkTipoCliente;
    private JCheckBox chkVendedor;
    private JLabel lblOrden;
    private JPanel pnlOpciones;
    private JPanel pnlTabla;
    private JPanel pnlControles;
    private JPanel pnlBotones;
    private JPanel pnlPrincipal;
    private JScrollPane scrollDetalle;
    private JLabel lblVistaPrecio;
    private ButtonGroup grupoVistaRadios;
    private JRadioButton radioConIva;
    private JRadioButton radioSinIva;
    private JScrollPane scrollTabla;
    private JTable tablaResumen;
    private JTable tablaDetalle;
    private JTextField txtCliente;
    private JTextField txtPeriodo;
    private JTextField txtTipoCliente;
    private JTextField txtVendedor;
    // </editor-fold>

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // One listener serves every button. Events are routed by source, and any other source is
        // ignored.
        if (e.getSource() == this.btnCliente)
        {
            this.seleccionarCliente(e);
        }
        else if (e.getSource() == this.btnPeriodo)
        {
            this.seleccionarPeriodo(e);
        }
        else if (e.getSource() == this.btnConsultar)
        {
            this.ejecutarConsulta(e);
        }
        else if (e.getSource() == this.btnExportar)
        {
            this.exportar(e);
        }
        else if (e.getSource() == this.btnVendedor)
        {
            this.seleccionarVendedor(e);
        }
        else if (e.getSource() == this.btnTipoCliente)
        {
            this.seleccionarTipoCliente(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // This fires on both checking and unchecking. The validar methods only change something
        // when a box is on while its value is still null.
        if (e.getSource() == this.chkPeriodo)
        {
            this.validarPeriodo(e);
        }
        else if (e.getSource() == this.chkCliente)
        {
            this.validarCliente(e);
        }
        else if (e.getSource() == this.chkVendedor)
        {
            this.validarVendedor(e);
        }
        else if (e.getSource() == this.chkTipoCliente)
        {
            this.validarTipoCliente(e);
        }
    }

    private void seleccionarVendedor(ActionEvent e)
    {
        EmployeeSelectDialog dialogoVendedor = new EmployeeSelectDialog(this, true, true);
        // A null result means nothing was chosen. The earlier vendedor and the check box state are
        // left as they were.
        if (dialogoVendedor.getSelectedEmployee() == null)
        {
            return;
        }
        // The field is set before the box is checked. setSelected(true) fires itemStateChanged,
        // and validarVendedor would uncheck the box again if vendedor were still null.
        this.vendedor = dialogoVendedor.getSelectedEmployee();
        this.txtVendedor.setText(this.vendedor.name);
        this.chkVendedor.setSelected(true);
    }

    private void validarVendedor(ItemEvent e)
    {
        // A box cannot stay on with no vendedor chosen. The nested setSelected(false) fires one
        // more event, which finds the box already off, so it goes no deeper.
        if (this.vendedor == null)
        {
            this.chkVendedor.setSelected(false);
        }
    }

    private void validarPeriodo(ItemEvent e)
    {
        // Same rule as validarVendedor, applied to periodo.
        if (this.periodo == null)
        {
            this.chkPeriodo.setSelected(false);
        }
    }

    private void validarCliente(ItemEvent e)
    {
        // Same rule as validarVendedor, applied to cliente.
        if (this.cliente == null)
        {
            this.chkCliente.setSelected(false);
        }
    }

    private void exportar(ActionEvent e)
    {
        try
        {
            // This is reached only with a report present, because Exportar is disabled while
            // informe is null.
            this.informe.exportar(this, "Informe_VentasPorCanalVenta.html");
        }
        catch (Exception ex)
        {
            UtilI.mostrarError(this, ex);
        }
    }

    private void seleccionarPeriodo(ActionEvent e)
    {
        // The current periodo is handed to the dialog. A null result keeps the earlier period and
        // leaves the box alone.
        VObtPeriodo dialogoPeriodo = new VObtPeriodo(this, null, this.periodo);
        if (dialogoPeriodo.get() == null)
        {
            return;
        }
        this.periodo = dialogoPeriodo.get();
        this.txtPeriodo.setText("" + this.periodo);
        this.chkPeriodo.setSelected(true);
    }

    private void seleccionarCliente(ActionEvent e)
    {
        ClientSelectDialog dialogoCliente = new ClientSelectDialog(this, true, true);
        if (dialogoCliente.getResult() == null)
        {
            return;
        }
        this.cliente = (Client)dialogoCliente.getResult();
        this.txtCliente.setText(this.cliente.name);
        this.chkCliente.setSelected(true);
    }

    private void ejecutarConsulta(ActionEvent e)
    {
        this.consultar();
    }

    private void validarTipoCliente(ItemEvent e)
    {
        // Same rule as validarVendedor, applied to tipoCliente.
        if (this.tipoCliente == null)
        {
            this.chkTipoCliente.setSelected(false);
        }
    }

    private void seleccionarTipoCliente(ActionEvent e)
    {
        ClientSearchDialog dialogo = new ClientSearchDialog(this, true);
        if (dialogo.getSelectedItem() == null)
        {
            return;
        }
        this.tipoCliente = (CustomerType)dialogo.getSelectedItem();
        this.txtTipoCliente.setText(this.tipoCliente.name);
        this.chkTipoCliente.setSelected(true);
    }

    private void consultar()
    {
        // 1. Obtención de parámetros.

        int idCliente = -1;
        int idTipoCliente = -1;
        Periodo periodoFiltro = null;

        // For a filter whose box is off, the service receives -1 for the id, or null for the
        // period. A checked box always has a non-null value behind it, so these reads of .id never
        // see null.
        if (this.chkCliente.isSelected())
        {
            idCliente = this.cliente.id;
        }
        if (this.chkTipoCliente.isSelected())
        {
            idTipoCliente = this.tipoCliente.id;
        }
        if (this.chkPeriodo.isSelected())
        {
            periodoFiltro = this.periodo;
        }

        int idVendedor = -1;
        if (this.chkVendedor.isSelected())
        {
            idVendedor = this.vendedor.id;
        }

        int tipoVista = DocumentTypes.SIN_IVA;
        if (this.radioConIva.isSelected())
        {
            tipoVista = DocumentTypes.CON_IVA;
        }

        // 2. Generación del informe.

        try
        {
            // informe is assigned only when generation succeeds. On an exception the tables keep
            // their content and Exportar still exports the earlier report.
            this.informe = AppContext.ReportService
                .generarInformeVentas(AppContext.Session, this.comboOrden.getSelectedIndex(),
                idCliente, idTipoCliente, periodoFiltro, idVendedor, tipoVista);
        }
        catch (Exception ex)
        {
            UtilI.mostrarError(this, ex);
            return;
        }

        // 3. Ajuste de la tabla.

        int[] anchos = new int[] { 80, 20 };
        // One width per summary column; {80, 20} covers two columns and sums to 100.
        UtilI.ajustarColumnas(this.tablaResumen, anchos, this.informe);

        int[] anchosTotales = new int[] { 60, 40 };
        // The totals go to their own table, built from obtenerTotales, with two columns sized
        // 60/40.
        UtilI.ajustarColumnas(this.tablaDetalle, anchosTotales, this.informe.getInfTotales());

        // Enables Exportar now that informe is set.
        this.actualizarEstado();
    }
}
