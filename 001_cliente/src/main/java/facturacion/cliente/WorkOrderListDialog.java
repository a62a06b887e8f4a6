/*
 * Lets the user filter work orders by client, emission period, seller and office inclusion,
 * fetches the listing from AppContext.ReportService, and shows it with its totals in two tables.
 * Client, period and seller each come from a sub-dialog that stores the pick in a field and ticks
 * the matching checkbox, while the item handlers untick any box that has no pick behind it. The
 * Consultar button replaces the shared resultados report, which enables Exportar, supplies the
 * exported file, and gives the id of the order opened on a double click. Key releases and
 * selection changes on the table re-check export enablement.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.Client;
import facturacion.ent.Seller;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Serves as its own action, item, key and mouse listener, dispatching each event by its source.
 */
public class WorkOrderListDialog extends JDialog implements
        ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * Picks made in the sub-dialogs; each stays null until its first pick and is never cleared
     * afterwards, so a ticked checkbox has a pick behind it.
     */
    private Client clienteSeleccionado;
    private Periodo periodoSeleccionado;
    private Seller vendedorSeleccionado;
    /**
     * Report from the last successful query, null before the first one.
     */
    private Informe resultados;

    public WorkOrderListDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        // Builds the components and, as its last step, hands the dialog to UtilI.showWindow.
        inicializar();
    }

    /**
     * The ordering items are added after the components exist; their positions 0, 1 and 2 (number,
     * seller then number, client then number) are the index passed to the service.
     */
    private void inicializar() {
        construirComponentes();

        tablaOrdenes.getSelectionModel().addListSelectionListener(
                new WorkOrderSelectionListener(this));

        cmbOrdenamiento.addItem("Número");
        cmbOrdenamiento.addItem("Vendedor->Número");
        cmbOrdenamiento.addItem("Cliente->Número");
        
        habilitarExportar();

        UtilI.showWindow(this);
    }

    /**
     * Exportar is enabled only once a report exists; the table's key and selection listeners call
     * this too, with the same outcome, since it depends only on resultados.
     */
    final void habilitarExportar() {
        exportar.setEnabled(resultados != null);
    }

    /**
     * Filters and buttons go on the west of the options panel and the totals table on the east;
     * the orders table sits in the center and carries key and mouse listeners.
     */
    private void construirComponentes() {

        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        scrollOpciones = new JScrollPane();
        tablaTotales = new JTable();
        panelFiltros = new JPanel();
        buscarVendedor = new JButton();
        buscarCliente = new JButton();
        txtCliente = new JTextField();
        buscarPeriodo = new JButton();
        txtPeriodo = new JTextField();
        txtVendedor = new JTextField();
        cmbOrdenamiento = new JComboBox();
        lblOrdenamiento = new JLabel();
        chkCliente = new JCheckBox();
        chkPeriodo = new JCheckBox();
        chkVendedor = new JCheckBox();
        chkOficina = new JCheckBox();
        panelBotones = new JPanel();
        consultar = new JButton();
        exportar = new JButton();
        panelResultados = new JPanel();
        scrollResultados = new JScrollPane();
        tablaOrdenes = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Órdenes de Trabajo");

        panelPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
        panelPrincipal.setLayout(new java.awt.BorderLayout());

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null,
                "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Tahoma", 0, 11),
                new java.awt.Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new java.awt.Dimension(484, 211));
        panelOpciones.setLayout(new java.awt.BorderLayout());

        scrollOpciones.setPreferredSize(new java.awt.Dimension(235, 402));
        tablaTotales.setModel(new DefaultTableModel(
                new Object[][]{}, new String[]{}));
        scrollOpciones.setViewportView(tablaTotales);

        panelOpciones.add(scrollOpciones, java.awt.BorderLayout.EAST);

        panelFiltros.setLayout(new AbsoluteLayout());

        buscarVendedor.setText("...");
        buscarVendedor.addActionListener(this);
        panelFiltros.add(buscarVendedor, new AbsoluteConstraints(423, 90, -1, -1));

        buscarCliente.setText("...");
        buscarCliente.addActionListener(this);
        panelFiltros.add(buscarCliente, new AbsoluteConstraints(423, 36, -1, -1));

        txtCliente.setEditable(false);
        panelFiltros.add(txtCliente, new AbsoluteConstraints(135, 36, 288, -1));

        buscarPeriodo.setText("...");
        buscarPeriodo.addActionListener(this);
        panelFiltros.add(buscarPeriodo, new AbsoluteConstraints(306, 63, -1, -1));

        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo, new AbsoluteConstraints(135, 63, 171, -1));

        txtVendedor.setEditable(false);
        panelFiltros.add(txtVendedor, new AbsoluteConstraints(135, 90, 288, -1));

        panelFiltros.add(cmbOrdenamiento, new AbsoluteConstraints(135, 9, 171, -1));

        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new AbsoluteConstraints(27, 9, -1, -1));

        chkCliente.setText("Cliente");
        chkCliente.addItemListener(this);
        panelFiltros.add(chkCliente, new AbsoluteConstraints(9, 36, -1, -1));

        chkPeriodo.setText("Período Emisión");
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new AbsoluteConstraints(9, 63, -1, -1));

        chkVendedor.setText("Vendedor");
        chkVendedor.addItemListener(this);
        panelFiltros.add(chkVendedor, new AbsoluteConstraints(9, 90, -1, -1));

        // Incluir oficina starts ticked and is read straight into the query flag, with no item
        // handler of its own.
        chkOficina.setSelected(true);
        chkOficina.setText("Incluir oficina");
        panelFiltros.add(chkOficina, new AbsoluteConstraints(9, 117, -1, -1));

        panelBotones.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 0));

        consultar.setText("Consultar");
        consultar.addActionListener(this);
        panelBotones.add(consultar);

        exportar.setText("Exportar");
        exportar.addActionListener(this);
        panelBotones.add(exportar);

        panelFiltros.add(panelBotones, new AbsoluteConstraints(0, 153, 351, 27));

        panelOpciones.add(panelFiltros, java.awt.BorderLayout.WEST);

        panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

        panelResultados.setBorder(BorderFactory.createTitledBorder(null,
                "Órdenes de Trabajo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Tahoma", 0, 11),
                new java.awt.Color(0, 0, 255)));
        panelResultados.setLayout(new java.awt.BorderLayout());

        tablaOrdenes.setModel(new DefaultTableModel(
                new Object[][]{}, new String[]{}));
        tablaOrdenes.addKeyListener(this);
        tablaOrdenes.addMouseListener(this);
        scrollResultados.setViewportView(tablaOrdenes);

        panelResultados.add(scrollResultados, java.awt.BorderLayout.CENTER);

        panelPrincipal.add(panelResultados, java.awt.BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buscarVendedor) {
            seleccionarVendedor(e);
        } else if (e.getSource() == buscarCliente) {
            seleccionarCliente(e);
        } else if (e.getSource() == buscarPeriodo) {
            seleccionarPeriodo(e);
        } else if (e.getSource() == consultar) {
            consultar(e);
        } else if (e.getSource() == exportar) {
            exportar(e);
        }
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == chkCliente) {
            validarCliente(e);
        } else if (e.getSource() == chkPeriodo) {
            validarPeriodo(e);
        } else if (e.getSource() == chkVendedor) {
            validarVendedor(e);
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    /**
     * Only key releases on the orders table are acted on; pressed and typed keys are ignored.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getSource() == tablaOrdenes) {
            actualizarBotones(e);
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == tablaOrdenes) {
            abrirOrden(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Unticks the seller box if no seller has been picked, so consultar can read
     * vendedorSeleccionado.datos.code whenever the box is ticked.
     */
    private void validarVendedor(ItemEvent e) {
        if (vendedorSeleccionado == null) {
            chkVendedor.setSelected(false);
        }
    }

    /**
     * A null pick keeps the previous seller. The seller must be stored before the box is ticked,
     * since ticking runs validarVendedor.
     */
    private void seleccionarVendedor(ActionEvent e) {
        SellerSelectionDialog dlg = new SellerSelectionDialog(this, true);
        if (dlg.getSelected() == null) {
            return;
        }

        vendedorSeleccionado = (Seller) dlg.getSelected();
        txtVendedor.setText(vendedorSeleccionado.datos.name);
        chkVendedor.setSelected(true);
    }

    /**
     * Acts only on a double click with a report present; the selected row indexes the report
     * directly, and column 1 holds the order id, cast to Integer and unboxed for WorkOrderDialog.
     */
    private void abrirOrden(MouseEvent e) {
        if (e.getClickCount() != 2 || resultados == null) {
            return;
        }

        int fila = tablaOrdenes.getSelectedRow();
        if (fila == -1) {
            return;
        }

        int otId = (Integer) resultados.get(fila, 1);
        new WorkOrderDialog(this, false, otId);
    }

    private void actualizarBotones(KeyEvent e) {
        habilitarExportar();
    }

    /**
     * Exportar stays disabled until a query succeeds, so resultados is set here; write failures
     * are shown in an error dialog.
     */
    private void exportar(ActionEvent e) {
        try {
            resultados.exportar(this, "Informe_ListadoOT.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Keeps chkCliente unticked while no client has been picked.
     */
    private void validarCliente(ItemEvent e) {
        if (clienteSeleccionado == null) {
            chkCliente.setSelected(false);
        }
    }

    private void validarPeriodo(ItemEvent e) {
        if (periodoSeleccionado == null) {
            chkPeriodo.setSelected(false);
        }
    }

    /**
     * A null result keeps the previous period. The period is stored before chkPeriodo is ticked,
     * so validarPeriodo sees it and leaves the box ticked.
     */
    private void seleccionarPeriodo(ActionEvent e) {
        VObtPeriodo dlg = new VObtPeriodo(this, null, periodoSeleccionado);
        if (dlg.get() == null) {
            return;
        }

        periodoSeleccionado = dlg.get();
        txtPeriodo.setText("" + periodoSeleccionado);
        chkPeriodo.setSelected(true);
    }

    /**
     * Unticked filters are sent as -1 or null, and incluirOficina always follows its checkbox; for
     * example, with only Vendedor ticked the service gets that seller's code, client -1 and period
     * null.
     */
    private void consultar(ActionEvent e) {
        int codigoCliente = -1;
        int codigoVendedor = -1;
        Periodo periodo = null;
        int codigoOficina = -1;

        boolean incluirOficina = chkOficina.isSelected();

        if (chkCliente.isSelected()) {
            codigoCliente = clienteSeleccionado.code;
        }
        if (chkPeriodo.isSelected()) {
            periodo = periodoSeleccionado;
        }
        if (chkVendedor.isSelected()) {
            codigoVendedor = vendedorSeleccionado.datos.code;
        }

        // On a service exception the old report and tables stay as they were.
        try {
            resultados = AppContext.ReportService.listarOrdenesTrabajo(AppContext.Session,
                    cmbOrdenamiento.getSelectedIndex(),
                    codigoVendedor, codigoCliente, periodo, codigoOficina,
                    incluirOficina);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Column 4 is left out of the listed results; the totals below come from the service.
        resultados.eliminarColumna(4, true);

        // Fills the orders table from the trimmed report using seven column widths.
        int[] tamanios = new int[] { 9, 9, 29, 11, 20, 11, 11 };
        UtilI.fillTable(tablaOrdenes, tamanios, resultados);
        // Desplaza la vista hasta la última fila
        scrollResultados.getViewport().setViewPosition(new Point(0, 1000000));

        // Totals columns are removed from the higher index down. Dropping 2 first keeps the
        // original column 1 at index 1; dropping 1 first would shift original column 2 into index
        // 1, and the second call would then remove original column 3.
        Informe totales = resultados.getInfTotales();
        totales.eliminarColumna(2);
        totales.eliminarColumna(1);
        int[] tamanios2 = new int[] { 60, 40 };
        UtilI.fillTable(tablaTotales, tamanios2, totales);

        // Enables Exportar now that a report is held.
        habilitarExportar();
    }

    /**
     * A null result keeps the previous client; the client is stored before the box is ticked so
     * that validarCliente leaves it ticked.
     */
    private void seleccionarCliente(ActionEvent e) {
        ClientSelectDialog dlg = new ClientSelectDialog(this, true);
        if (dlg.getResult() == null) {
            return;
        }
        clienteSeleccionado = (Client) dlg.getResult();
        txtCliente.setText(clienteSeleccionado.name);
        chkCliente.setSelected(true);
    }

    private JButton buscarCliente;
    private JButton consultar;
    private JButton buscarPeriodo;
    private JButton exportar;
    private JButton buscarVendedor;
    private JComboBox cmbOrdenamiento;
    private JCheckBox chkCliente;
    private JCheckBox chkOficina;
    private JCheckBox chkPeriodo;
    private JCheckBox chkVendedor;
    private JLabel lblOrdenamiento;
    private JPanel panelPrincipal;
    private JPanel panelOpciones;
    private JPanel panelResultados;
    private JPanel panelFiltros;
    private JPanel panelBotones;
    private JScrollPane scrollOpciones;
    private JScrollPane scrollResultados;
    private JTable tablaOrdenes;
    private JTable tablaTotales;
    private JTextField txtCliente;
    private JTextField txtPeriodo;
    private JTextField txtVendedor;
}
