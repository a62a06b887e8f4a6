/*
 * Lists work orders for invoicing, filtered by client, emission period, employee and arrival time,
 * and shown in a short or long column format. consultar passes these choices to
 * AppContext.ReportService.listWorkOrdersForInvoicing, keeps the Informe in resultado and loads
 * its rows and totals into the two tables. Facturar hands the selected rows to InvoiceDialog3, and
 * a double click opens one order in WorkOrderDialog2. A ListadoOrdenesFacturarSelectionListener
 * calls actualizarBotones after each selection change settles, which is how Facturar follows the
 * selection.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

public class ListadoOrdenesFacturarDialog
        extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * The constructor does all the setup, ending with the UtilI.showWindow call in inicializar.
     */
    public ListadoOrdenesFacturarDialog(JFrame frame, boolean modal) {
        super(frame, modal);
        inicializar();
    }

    /**
     * The listener and actualizarBotones touch the table and buttons, so they must come after
     * crearComponentes.
     */
    private void inicializar() {

        crearComponentes();

        tablaOrdenes.getSelectionModel().addListSelectionListener(
                new ListadoOrdenesFacturarSelectionListener(this));

        actualizarBotones();

        UtilI.showWindow(this);
    }

    /**
     * Facturar needs both a selected row and permission 100 or 101. A selected row without either
     * permission leaves it disabled, and so does holding 101 with no row selected. Export needs
     * only one successful query, and a later failed query does not clear resultado.
     */
    final void actualizarBotones() {
        btnExportar.setEnabled(resultado != null);
        int r = tablaOrdenes.getSelectedRow();
        btnFacturar.setEnabled(r != -1);
        // facturar requiere alguno de los permisos 100 o 101
        if (!Permiso.ok(100) && !Permiso.ok(101)) {
            btnFacturar.setEnabled(false);
        }
    }

    /**
     * Builds the widget tree once. Filters sit on the west and totals on the east of the north
     * panel, and the orders table fills the centre with the Facturar button below it. Both tables
     * start empty and get their columns from the first result.
     */
    private void crearComponentes() {
        grupoOpciones = new ButtonGroup();
        grupoFormato = new ButtonGroup();
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        scrollTotales = new JScrollPane();
        tablaTotales = new JTable();
        panelFiltros = new JPanel();
        btnCliente = new JButton();
        txtCliente = new JTextField();
        btnPeriodo = new JButton();
        txtPeriodo = new JTextField();
        cmbOrdenamiento = new JComboBox();
        lblOrdenamiento = new JLabel();
        chkCliente = new JCheckBox();
        chkPeriodo = new JCheckBox();
        panelBotones = new JPanel();
        btnConsultar = new JButton();
        btnExportar = new JButton();
        rbSi = new JRadioButton();
        rbNo = new JRadioButton();
        rbTodas = new JRadioButton();
        lblHoraLlegada = new JLabel();
        chkEmpleado = new JCheckBox();
        txtEmpleado = new JTextField();
        btnEmpleado = new JButton();
        lblFormato = new JLabel();
        rbCorto = new JRadioButton();
        rbLargo = new JRadioButton();
        panelOrdenes = new JPanel();
        scrollOrdenes = new JScrollPane();
        tablaOrdenes = new JTable();
        panelFacturar = new JPanel();
        btnFacturar = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Listado de Órdenes de Trabajo");
        panelPrincipal.setPreferredSize(new Dimension(770, 510));
        panelPrincipal.setLayout(new BorderLayout());

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new Dimension(484, 246));
        panelOpciones.setLayout(new BorderLayout());

        scrollTotales.setPreferredSize(new Dimension(235, 402));
        tablaTotales.setModel(new DefaultTableModel(new Object[][]{

                }, new String[]{

                }));
        scrollTotales.setViewportView(tablaTotales);
        panelOpciones.add(scrollTotales, BorderLayout.EAST);

        // Fixed pixel coordinates; moving or adding a control means editing its
        // AbsoluteConstraints by hand.
        panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnCliente.setText("...");
        btnCliente.addActionListener(this);
        panelFiltros.add(btnCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        // Read-only, so the client comes only from the picker.
        txtCliente.setEditable(false);
        panelFiltros.add(txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 288, -1));

        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);
        panelFiltros.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        // The selected index is what the service receives: 0 by number, 1 by client then number, 2
        // by date then number. Reordering these entries changes the meaning of each index.
        cmbOrdenamiento.setModel(new DefaultComboBoxModel(new String[]{"Número", "Cliente->Número", "Fecha->Número"}));
        panelFiltros.add(cmbOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        chkCliente.setText("Cliente");
        chkCliente.addItemListener(this);
        panelFiltros.add(chkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        chkPeriodo.setText("Período Emisión");
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        panelBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelBotones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelBotones.add(btnExportar);

        panelFiltros.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 189, 351, 27));

        // The three arrival-time buttons share a group, so only one can be on at a time. "todas"
        // starts selected and reaches the service as both rbSi and rbNo false.
        grupoOpciones.add(rbSi);
        rbSi.setText("sí");
        panelFiltros.add(rbSi, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, -1, -1));

        grupoOpciones.add(rbNo);
        rbNo.setText("no");
        panelFiltros.add(rbNo, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 117, -1, -1));

        grupoOpciones.add(rbTodas);
        rbTodas.setSelected(true);
        rbTodas.setText("todas");
        panelFiltros.add(rbTodas, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 117, -1, -1));

        lblHoraLlegada.setText("c/hora llegada");
        panelFiltros.add(lblHoraLlegada, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 117, -1, -1));

        chkEmpleado.setText("Empleado");
        chkEmpleado.addItemListener(this);
        panelFiltros.add(chkEmpleado, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        txtEmpleado.setEditable(false);
        panelFiltros.add(txtEmpleado, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 288, -1));

        btnEmpleado.setText("...");
        btnEmpleado.addActionListener(this);
        panelFiltros.add(btnEmpleado, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 90, -1, -1));

        lblFormato.setText("Formato cols");
        panelFiltros.add(lblFormato, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 153, -1, -1));

        // This group sets both the format flag sent to the service and which set of widths
        // consultar applies. "corto" starts selected.
        grupoFormato.add(rbCorto);
        rbCorto.setSelected(true);
        rbCorto.setText("corto");
        panelFiltros.add(rbCorto, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 153, -1, -1));

        grupoFormato.add(rbLargo);
        rbLargo.setText("largo");
        panelFiltros.add(rbLargo, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 153, -1, -1));

        panelOpciones.add(panelFiltros, BorderLayout.WEST);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        panelOrdenes.setBorder(BorderFactory.createTitledBorder(null, "Órdenes de Trabajo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOrdenes.setLayout(new BorderLayout());

        tablaOrdenes.setModel(new DefaultTableModel(new Object[][]{

                }, new String[]{

                }));
        // Only a mouse listener is attached here, so orders open by double click alone.
        tablaOrdenes.addMouseListener(this);
        scrollOrdenes.setViewportView(tablaOrdenes);
        panelOrdenes.add(scrollOrdenes, BorderLayout.CENTER);

        panelFacturar.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        btnFacturar.setText("Facturar");
        btnFacturar.addActionListener(this);
        panelFacturar.add(btnFacturar);

        panelOrdenes.add(panelFacturar, BorderLayout.SOUTH);

        panelPrincipal.add(panelOrdenes, BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);
        pack();
    }

    /**
     * Every action source shares this one listener, so each event is routed by comparing its
     * source with the component fields.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnCliente) {
            seleccionarCliente(e);
        } else if (e.getSource() == btnPeriodo) {
            seleccionarPeriodo(e);
        } else if (e.getSource() == btnConsultar) {
            consultar(e);
        } else if (e.getSource() == btnExportar) {
            imprimirInforme(e);
        } else if (e.getSource() == btnEmpleado) {
            seleccionarEmpleado(e);
        } else if (e.getSource() == btnFacturar) {
            facturar(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == chkCliente) {
            alCambiarCliente(e);
        } else if (e.getSource() == chkPeriodo) {
            alCambiarPeriodo(e);
        } else if (e.getSource() == chkEmpleado) {
            alCambiarEmpleado(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == tablaOrdenes) {
            abrirOrden(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Acts only on a double click after a successful query. The selected table row indexes
     * resultado directly, and its column 1 holds the order id given to a non-modal
     * WorkOrderDialog2.
     */
    private void abrirOrden(MouseEvent e) {

        if (!((e.getClickCount() == 2) && (resultado != null))) {
            return;
        }

        int fila = tablaOrdenes.getSelectedRow();
        if (fila == -1) {
            return;
        }

        int idOtg = resultado.getInt(fila, 1);
        new WorkOrderDialog2(this, false, idOtg);
    }

    /**
     * Exports under a fixed HTML name. Any exception is shown as an error instead of leaving the
     * handler.
     */
    private void imprimirInforme(ActionEvent e) {
        try {
            resultado.exportar(this, "Informe_ListadoOTG.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Checking the box while cliente is null unchecks it at once, so consultar can read cliente.id
     * without a null check.
     */
    private void alCambiarCliente(ItemEvent e) {
        if (cliente == null) {
            chkCliente.setSelected(false);
        }
    }

    /**
     * Same rule for the emission period.
     */
    private void alCambiarPeriodo(ItemEvent e) {
        if (periodo == null) {
            chkPeriodo.setSelected(false);
        }
    }

    /**
     * A null answer from the picker leaves everything as it was. periodo is assigned before the
     * box is checked, so alCambiarPeriodo keeps the check.
     */
    private void seleccionarPeriodo(ActionEvent e) {

        VObtPeriodo d = new VObtPeriodo(this, null, periodo);

        if (d.get() == null) {
            return;
        }

        periodo = d.get();
        txtPeriodo.setText("" + periodo);
        chkPeriodo.setSelected(true);
    }

    /**
     * Every filter comes from a picker, checkbox or radio button, so there is no text to commit or
     * validate. An unchecked box sends -1, or null for the period. Selecting "no" sends rbSi false
     * and rbNo true. Selecting "todas" sends both false.
     */
    private void consultar(ActionEvent e) {
        int idCliente = -1;
        Periodo pe = null;
        if (chkCliente.isSelected()) {
            idCliente = cliente.id;
        }
        if (chkPeriodo.isSelected()) {
            pe = periodo;
        }
        int idEmpleado = -1;
        if (chkEmpleado.isSelected()) {
            idEmpleado = empleado.id;
        }

        // On failure the error is shown and the method returns early, so resultado and both tables
        // keep the previous query's content.
        try {
            resultado = AppContext.ReportService.listWorkOrdersForInvoicing(AppContext.Session,
                    cmbOrdenamiento.getSelectedIndex(),
                    idCliente, pe, idEmpleado,
                    rbSi.isSelected(), rbNo.isSelected(), rbCorto.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // The short format gets ten widths and no total-width argument. The long format gets
        // twelve widths and 740.
        if (rbCorto.isSelected()) {
            int[] anchoColumnas = new int[]{9, 7, 18, 10, 10, 9, 9, 9, 9, 10};
            UtilI.fillTable(tablaOrdenes, anchoColumnas, resultado);
        } else {
            int[] anchoColumnas = new int[]{9, 7, 18, 10, 10, 9, 9, 9, 9, 9, 9, 10};
            UtilI.fillTable(tablaOrdenes, anchoColumnas, resultado, 740);
        }

        // desplaza la vista hasta las últimas filas
        scrollOrdenes.getViewport().setViewPosition(
                new Point(0, 1000000));

        // Totals from the same Informe fill the side table in two columns weighted 60 and 40.
        int[] anchoColumnas = new int[]{60, 40};
        UtilI.fillTable(tablaTotales, anchoColumnas, resultado.getInfTotales());

        actualizarBotones();
    }

    /**
     * A null result leaves the current client untouched. cliente is set before the box is checked,
     * so alCambiarCliente keeps the check.
     */
    private void seleccionarCliente(ActionEvent e) {

        ClientSelectDialog d = new ClientSelectDialog(this, true);

        if (d.getResult() == null) {
            return;
        }

        cliente = (Client) d.getResult();
        txtCliente.setText(cliente.name);
        chkCliente.setSelected(true);
    }

    /**
     * Builds one CreditNote per selected row, each tagged OTG, with documentId taken from column 1
     * of resultado. The Vector goes to a non-modal InvoiceDialog3. JTable allows multiple-interval
     * selection by default, so selecting rows 0 and 3 passes two entries, in ascending row order.
     */
    private void facturar(ActionEvent e) {

        Vector vector = new Vector();
        int[] filas = tablaOrdenes.getSelectedRows();

        for (int i = 0; i < filas.length; i++) {

            int fila = filas[i];

            CreditNote s = new CreditNote();
            s.documentType = DocumentTypes.OTG;
            s.documentId = resultado.getInt(fila, 1);

            vector.add(s);
        }

        new InvoiceDialog3(this, false, vector);
    }

    /**
     * A null selection leaves the current employee untouched. empleado is set before the box is
     * checked, so alCambiarEmpleado keeps the check.
     */
    private void seleccionarEmpleado(ActionEvent e) {

        EmployeeSelectDialog d = new EmployeeSelectDialog(this, true);

        if (d.getSelectedEmployee() == null) {
            return;
        }

        empleado = d.getSelectedEmployee();
        txtEmpleado.setText(empleado.name);
        chkEmpleado.setSelected(true);
    }

    /**
     * Checking the box with no employee picked unchecks it, so consultar can read empleado.id
     * without a null check.
     */
    private void alCambiarEmpleado(ItemEvent e) {
        if (empleado == null) {
            chkEmpleado.setSelected(false);
        }
    }
    /**
     * Set only by the client picker and never cleared, even when its box is unchecked.
     */
    private Client cliente;
    private Employee empleado;
    private Periodo periodo;
    /**
     * Result of the last successful query, null before any. Export, the double-click lookup and
     * facturar all read it.
     */
    private Informe resultado;
    private JButton btnCliente;
    private JButton btnConsultar;
    private JButton btnPeriodo;
    private JButton btnEmpleado;
    private JButton btnFacturar;
    private JButton btnExportar;
    private ButtonGroup grupoOpciones;
    private ButtonGroup grupoFormato;
    private JComboBox cmbOrdenamiento;
    private JCheckBox chkCliente;
    private JCheckBox chkEmpleado;
    private JCheckBox chkPeriodo;
    private JLabel lblHoraLlegada;
    private JLabel lblFormato;
    private JLabel lblOrdenamiento;
    private JPanel panelPrincipal;
    private JPanel panelOpciones;
    private JPanel panelOrdenes;
    private JPanel panelFiltros;
    private JPanel panelBotones;
    private JPanel panelFacturar;
    private JScrollPane scrollTotales;
    private JRadioButton rbCorto;
    private JRadioButton rbLargo;
    private JRadioButton rbNo;
    private JRadioButton rbSi;
    private JRadioButton rbTodas;
    private JScrollPane scrollOrdenes;
    private JTable tablaOrdenes;
    private JTable tablaTotales;
    private JTextField txtCliente;
    private JTextField txtEmpleado;
    private JTextField txtPeriodo;
}
