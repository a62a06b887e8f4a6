/*
 * Shows a listing of work orders, filtered by client, period, work-order number and quotation
 * number, and sorted in a chosen order. Consultar, or Enter in either number field, runs
 * ejecutarConsulta. That method asks AppContext.ReportService.listWorkOrders for an Informe, keeps
 * it in resultado and loads its rows and totals into the two tables. The client and period boxes
 * stay checked only after a value has been picked through their "..." buttons. Double click or
 * Enter on a row opens that order in WorkOrderDialog3. A ListadoOrdenesSelectionListener calls
 * actualizarBotones after each selection change settles.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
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
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import reutil.Periodo;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class ListadoOrdenesDialog2
        extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * All setup, ending with the UtilI.showWindow call in inicializar, runs inside the
     * constructor, so creating the object is all a caller does.
     */
    public ListadoOrdenesDialog2(JFrame frame, boolean modal) {
        super(frame, modal);
        inicializar();
    }

    /**
     * The tables and buttons exist only after crearComponentes, so the selection listener and
     * actualizarBotones must come after it. Focus goes to the work-order number field before the
     * window is handed to showWindow.
     */
    private void inicializar() {

        crearComponentes();

        tablaOrdenes.getSelectionModel().addListSelectionListener(
                new ListadoOrdenesSelectionListener(this));

        actualizarBotones();

        txtNumeroOT.requestFocus();

        UtilI.showWindow(this);
    }

    /**
     * Package-private so the selection listener can call it. Export is enabled once any query has
     * succeeded. A later failed query does not clear resultado, so the button stays enabled with
     * the earlier result.
     */
    final void actualizarBotones() {
        btnExportar.setEnabled(resultado != null);
    }

    /**
     * Builds the widget tree once. The north options panel holds the filters on the west and the
     * totals table on the east, and the orders table fills the centre. Both tables start with
     * empty models and get their columns only when a result is loaded.
     */
    private void crearComponentes() {
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        scrollResumen = new JScrollPane();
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
        chkNumeroOT = new JCheckBox();
        chkCotizacion = new JCheckBox();
        txtNumeroOT = new JTextField();
        txtCotizacion = new JTextField();
        panelOrdenes = new JPanel();
        scrollOrdenes = new JScrollPane();
        tablaOrdenes = new JTable();


        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Listado de Órdenes de Trabajo");
        panelPrincipal.setPreferredSize(new Dimension(794, 510));
        panelPrincipal.setLayout(new BorderLayout());

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new Dimension(484, 211));
        panelOpciones.setLayout(new BorderLayout());

        scrollResumen.setPreferredSize(new Dimension(235, 402));
        tablaTotales.setModel(new DefaultTableModel(new Object[][]{

                }, new String[]{

                }));
        scrollResumen.setViewportView(tablaTotales);
        panelOpciones.add(scrollResumen, BorderLayout.EAST);

        // Filter controls sit at fixed pixel coordinates, so adding or moving one means editing
        // its AbsoluteConstraints by hand.
        panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnCliente.setText("...");
        btnCliente.addActionListener(this);
        panelFiltros.add(btnCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        // Read-only, so the client can be set only through the picker behind btnCliente.
        txtCliente.setEditable(false);
        panelFiltros.add(txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 288, -1));

        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);
        panelFiltros.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        // The query receives the selected index, not the text. These entries must stay in the
        // order the report service expects: 0 by number, 1 by client then number, 2 by quotation
        // then work-order number.
        cmbOrdenamiento.setModel(new DefaultComboBoxModel(new String[]{

                    "Número", "Cliente->Número", "N°Cotización->N°Orden Trabajo"
                }));
        panelFiltros.add(cmbOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        chkCliente.setText("Cliente");
        chkCliente.addItemListener(this);
        panelFiltros.add(chkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        chkPeriodo.setText("Período");
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        panelBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelBotones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelBotones.add(btnExportar);

        panelFiltros.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 153, 351, 27));

        // Both number filters start checked, so a number typed into either field applies without
        // touching its box. These boxes have no item listener and can be unchecked freely.
        chkNumeroOT.setSelected(true);
        chkNumeroOT.setText("N° O.T.");
        panelFiltros.add(chkNumeroOT, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        chkCotizacion.setSelected(true);
        chkCotizacion.setText("N° Cotización");
        panelFiltros.add(chkCotizacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        // Enter here fires actionPerformed and runs the query. The key listener lets the Down
        // arrow move into the results table.
        txtNumeroOT.addActionListener(this);
        txtNumeroOT.addKeyListener(this);
        panelFiltros.add(txtNumeroOT, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 72, -1));

        txtCotizacion.addActionListener(this);
        txtCotizacion.addKeyListener(this);
        panelFiltros.add(txtCotizacion, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 72, -1));

        panelOpciones.add(panelFiltros, BorderLayout.WEST);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        panelOrdenes.setBorder(BorderFactory.createTitledBorder(null, "Órdenes de Trabajo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOrdenes.setLayout(new BorderLayout());

        tablaOrdenes.setModel(new DefaultTableModel(new Object[][]{

                }, new String[]{

                }));
        tablaOrdenes.addMouseListener(this);
        tablaOrdenes.addKeyListener(this);
        scrollOrdenes.setViewportView(tablaOrdenes);
        panelOrdenes.add(scrollOrdenes, BorderLayout.CENTER);

        panelPrincipal.add(panelOrdenes, BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);
        pack();
    }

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
        } else if (e.getSource() == txtNumeroOT) {
            alIngresarNumeroOT(e);
        } else if (e.getSource() == txtCotizacion) {
            alIngresarCotizacion(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == chkCliente) {
            alCambiarCliente(e);
        } else if (e.getSource() == chkPeriodo) {
            alCambiarPeriodo(e);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == txtNumeroOT) {
            desplazarDesdeNumeroOT(e);
        } else if (e.getSource() == txtCotizacion) {
            desplazarDesdeCotizacion(e);
        } else if (e.getSource() == tablaOrdenes) {
            abrirOrdenTeclado(e);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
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
     * Opens an order only on a double click after at least one successful query. The selected
     * table row is used directly as a row of resultado. Column 1 of that row is read as the order
     * id, which goes to a non-modal WorkOrderDialog3 of type OT.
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
        new WorkOrderDialog3(this, false, idOtg, DocumentTypes.OT);
    }

    /**
     * Exports the current result under a fixed HTML name. The button is disabled while resultado
     * is null, and any exception is shown as an error instead of leaving the handler.
     */
    private void imprimirInforme(ActionEvent e) {
        try {
            resultado.exportar(this, "Informe_ListadoOT.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Checking the box while cliente is still null unchecks it at once. This is what lets
     * ejecutarConsulta read cliente.id without a null check.
     */
    private void alCambiarCliente(ItemEvent e) {
        if (cliente == null) {
            chkCliente.setSelected(false);
        }
    }

    /**
     * Same rule for the period: with periodo null the box snaps back to unchecked.
     */
    private void alCambiarPeriodo(ItemEvent e) {
        if (periodo == null) {
            chkPeriodo.setSelected(false);
        }
    }

    /**
     * The picker is seeded with the current period. A null answer leaves the previous period and
     * checkbox state as they were. periodo is assigned before the box is checked, so
     * alCambiarPeriodo sees a value and does not undo the check.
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

    private void consultar(ActionEvent e) {
        ejecutarConsulta();
    }

    /**
     * commitEdits runs first so text still being edited is committed before it is read. Integer
     * filters use -1 and the period uses null for "not applied", and the employee and numOT
     * arguments always stay -1 here. With the work-order box checked and "125" typed, nroOtg
     * becomes 125. An empty field leaves it at -1 even though the box is checked.
     */
    private void ejecutarConsulta() {

        UtilI.commitEdits(this);

        int idCliente = -1;
        int idEmpleado = -1;
        Periodo pe = null;
        int numOT = -1;

        if (chkCliente.isSelected()) {
            idCliente = cliente.id;
        }
        if (chkPeriodo.isSelected()) {
            pe = periodo;
        }
        
        int nroOtg = -1;
        int nroCot = -1;
        
        if (chkNumeroOT.isSelected() && (txtNumeroOT.getText().length() != 0)) {
            // Text rejected by Validador.esInt stops the query with a message and returns focus to
            // the field, so no request is sent.
            if (!Validador.esInt(txtNumeroOT.getText(), 1)) {
                UtilI.showMessage(this, "Indique un correcto N° de O.T.");
                txtNumeroOT.requestFocus();
                return;
            }
            nroOtg = Integer.parseInt(txtNumeroOT.getText());
        }
        if (chkCotizacion.isSelected() && (txtCotizacion.getText().length() != 0)) {
            if (!Validador.esInt(txtCotizacion.getText(), 1)) {
                UtilI.showMessage(this, "Indique un correcto N° de Cotización");
                txtCotizacion.requestFocus();
                return;
            }
            nroCot = Integer.parseInt(txtCotizacion.getText());
        }

        // If the service throws, the error is shown and the method returns before the tables are
        // touched. resultado and both tables keep what the previous query produced.
        try {
            resultado = AppContext.ReportService.listWorkOrders(AppContext.Session,
                    cmbOrdenamiento.getSelectedIndex(),
                    idEmpleado, idCliente, pe,
                    numOT, nroOtg, nroCot);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Eleven relative column widths for the orders table, passed to UtilI.fillTable together
        // with 740.
        int[] anchoColumnas = new int[]{8, 8, 9, 21, 11, 9, 9, 9, 8, 14, 14};
        UtilI.fillTable(tablaOrdenes, anchoColumnas, resultado, 740);

        // desplaza la vista hasta las últimas filas
        scrollOrdenes.getViewport().setViewPosition(
                new Point(0, 1000000));

        // The totals come from the same Informe and fill the side table in two columns weighted 60
        // and 40.
        Informe totales = resultado.getInfTotales();
        int[] columnas = new int[]{60, 40};
        UtilI.fillTable(tablaTotales, columnas, totales);

        // Runs after resultado is assigned so Export becomes available for the new result.
        actualizarBotones();
    }

    /**
     * A null result leaves the current client and checkbox untouched. cliente is set before the
     * box is checked, so alCambiarCliente sees a value and keeps the check.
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
     * Enter in the work-order field runs the same query as Consultar.
     */
    private void alIngresarNumeroOT(ActionEvent e) {
        ejecutarConsulta();
    }

    private void alIngresarCotizacion(ActionEvent e) {
        ejecutarConsulta();
    }

    /**
     * With no row selected, Down selects row 0. Otherwise it selects the next row, and at the last
     * row it stays put. With five rows and row 2 selected, row 3 becomes selected, and with row 4
     * selected nothing changes. Focus moves to the table in every case.
     */
    private void desplazarDesdeNumeroOT(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_DOWN) {
            return;
        }
        // sin consulta previa no hay filas a las que bajar
        if (resultado == null) {
            return;
        }

        int fila = tablaOrdenes.getSelectedRow();

        if (fila == -1) {
            if (resultado.size() > 0) {
                tablaOrdenes.setRowSelectionInterval(0, 0);
            }
        } else {
            if (fila < resultado.size() - 1) {
                tablaOrdenes.setRowSelectionInterval(fila + 1, fila + 1);
            }
        }

        tablaOrdenes.requestFocus();
    }

    /**
     * Same Down-arrow behaviour as desplazarDesdeNumeroOT, starting from the quotation field.
     */
    private void desplazarDesdeCotizacion(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_DOWN) {
            return;
        }
        // sin consulta previa no hay filas a las que bajar
        if (resultado == null) {
            return;
        }

        int fila = tablaOrdenes.getSelectedRow();

        if (fila == -1) {
            if (resultado.size() > 0) {
                tablaOrdenes.setRowSelectionInterval(0, 0);
            }
        } else {
            if (fila < resultado.size() - 1) {
                tablaOrdenes.setRowSelectionInterval(fila + 1, fila + 1);
            }
        }

        tablaOrdenes.requestFocus();
    }

    /**
     * Enter on the table opens the selected row's order as a double click does, reading the id
     * from column 1 of resultado.
     */
    private void abrirOrdenTeclado(KeyEvent e) {

        if ((e.getKeyCode() != KeyEvent.VK_ENTER) ||
                (tablaOrdenes.getSelectedRow() == -1)) {
            return;
        }

        int fila = tablaOrdenes.getSelectedRow();
        if (fila == -1) {
            return;
        }

        int idOtg = resultado.getInt(fila, 1);
        new WorkOrderDialog3(this, false, idOtg, DocumentTypes.OT);
    }
    /**
     * Set only by the picker and never cleared afterwards, even when its box is unchecked.
     */
    private Client cliente;
    private Periodo periodo;
    /**
     * Result of the last successful query, null before any. It is the source of both the export
     * and the row-to-id lookups.
     */
    private Informe resultado;
    private JButton btnCliente;
    private JButton btnConsultar;
    private JButton btnPeriodo;
    private JButton btnExportar;
    private JComboBox cmbOrdenamiento;
    private JCheckBox chkCliente;
    private JCheckBox chkCotizacion;
    private JCheckBox chkNumeroOT;
    private JCheckBox chkPeriodo;
    private JLabel lblOrdenamiento;
    private JPanel panelPrincipal;
    private JPanel panelOpciones;
    private JPanel panelOrdenes;
    private JPanel panelFiltros;
    private JPanel panelBotones;
    private JScrollPane scrollResumen;
    private JScrollPane scrollOrdenes;
    private JTable tablaOrdenes;
    private JTable tablaTotales;
    private JTextField txtCliente;
    private JTextField txtCotizacion;
    private JTextField txtNumeroOT;
    private JTextField txtPeriodo;
}
