/*
 * Lets the user filter internal guides by client, emission period, quotation, work order, invoice
 * number and observation text, then runs the listing through AppContext.ReportService and shows
 * the result and its totals in two tables. Client and period come from sub-dialogs that store the
 * pick in a field and tick the matching checkbox. The text filters are read only when their
 * checkbox is ticked and the field is non-empty. Every query path, the Consultar button or Enter
 * in any of the four text fields, ends in ejecutarConsulta, which replaces the shared resultados
 * report. That report drives export enablement, the exported file and the guide opened on a double
 * click.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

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
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.Client;
import reutil.Periodo;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Acts as its own action, item and mouse listener; each handler dispatches on the event source to
 * one private method per component.
 */
public class InternalGuideListDialog extends JDialog implements
        ActionListener, ItemListener, MouseListener {

    /**
     * Client picked in ClientSelectDialog; it stays null until the first pick, and validarCliente
     * keeps chkCliente unticked while it is null.
     */
    private Client clienteSeleccionado;
    /**
     * Period picked in VObtPeriodo; null until the first pick and guarded by validarPeriodo in the
     * same way.
     */
    private Periodo periodoSeleccionado;
    /**
     * Report from the last successful query, null before the first one; a failed query leaves the
     * previous report in place, and both export and double-click opening read from it.
     */
    private Informe resultados;

    public InternalGuideListDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        inicializar();
    }

    /**
     * The selection listener can only be attached after construirComponentes has created
     * tablaGuias; habilitarExportar then disables Exportar because no report exists yet.
     */
    private void inicializar() {
        construirComponentes();

        tablaGuias.getSelectionModel().addListSelectionListener(
                new InternalGuideSelectionListener(this));

        habilitarExportar();

        txtCotizacion.requestFocus();

        UtilI.showWindow(this);
    }

    /**
     * Exportar is enabled exactly when a report exists, and this is the only place that changes
     * its enabled state, so export cannot be reached before a query has succeeded.
     */
    final void habilitarExportar() {
        exportar.setEnabled(resultados != null);
    }

    /**
     * Builds the form: a north options panel with absolutely placed filters on the west and the
     * totals table on the east, and a center panel with the scrolled guides table; both tables
     * start with empty models that UtilI.fillTable fills later.
     */
    private void construirComponentes() {

        grupoFormato = new ButtonGroup();
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        scrollOpciones = new JScrollPane();
        tablaTotales = new JTable();
        panelFiltros = new JPanel();
        buscarCliente = new JButton();
        txtCliente = new JTextField();
        buscarPeriodo = new JButton();
        txtPeriodo = new JTextField();
        cmbOrdenamiento = new JComboBox();
        lblOrdenamiento = new JLabel();
        chkCliente = new JCheckBox();
        chkPeriodo = new JCheckBox();
        panelBotones = new JPanel();
        consultar = new JButton();
        exportar = new JButton();
        chkCotizacion = new JCheckBox();
        txtCotizacion = new JTextField();
        lblFormato = new JLabel();
        rbCorto = new JRadioButton();
        rbLargo = new JRadioButton();
        chkOT = new JCheckBox();
        txtOT = new JTextField();
        chkObservaciones = new JCheckBox();
        txtObservaciones = new JTextField();
        chkFactura = new JCheckBox();
        txtFactura = new JTextField();
        panelResultados = new JPanel();
        scrollResultados = new JScrollPane();
        tablaGuias = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Guías Internas");

        panelPrincipal.setPreferredSize(new java.awt.Dimension(770,
510));
        panelPrincipal.setLayout(new java.awt.BorderLayout());

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null,
                "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Tahoma", 0, 11),
                new java.awt.Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new java.awt.Dimension(484, 256));
        panelOpciones.setLayout(new java.awt.BorderLayout());

        scrollOpciones.setPreferredSize(new java.awt.Dimension(235, 402));
        tablaTotales.setModel(new DefaultTableModel(
                new Object[][]{}, new String[]{}));
        scrollOpciones.setViewportView(tablaTotales);

        panelOpciones.add(scrollOpciones, java.awt.BorderLayout.EAST);

        panelFiltros.setLayout(new AbsoluteLayout());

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

        // The selected index, 0 for guide number or 1 for client then guide number, is passed to
        // the service as the ordering.
        cmbOrdenamiento.setModel(new DefaultComboBoxModel(new String[]{
                    "N° Guía Interna", "Cliente->N° Guía Interna"}));
        panelFiltros.add(cmbOrdenamiento, new AbsoluteConstraints(135, 9, 171, -1));

        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new AbsoluteConstraints(27, 9, -1, -1));

        chkCliente.setText("Cliente");
        chkCliente.addItemListener(this);
        panelFiltros.add(chkCliente, new AbsoluteConstraints(9, 36, -1, -1));

        chkPeriodo.setText("Período Emisión");
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new AbsoluteConstraints(9, 63, -1, -1));

        panelBotones.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 0));

        consultar.setText("Consultar");
        consultar.addActionListener(this);
        panelBotones.add(consultar);

        exportar.setText("Exportar");
        exportar.addActionListener(this);
        panelBotones.add(exportar);

        panelFiltros.add(panelBotones, new AbsoluteConstraints(0, 198, 216, 27));

        // Quotation, work order, observations and invoice start ticked, so typing into a field is
        // enough to filter on it; an unticked box makes ejecutarConsulta ignore that field's text,
        // while the field itself stays editable.
        chkCotizacion.setSelected(true);
        chkCotizacion.setText("N° Cotización");
        chkCotizacion.addItemListener(this);
        panelFiltros.add(chkCotizacion, new AbsoluteConstraints(9, 90, -1, -1));

        // Enter in this field fires an action event, which actionPerformed routes straight to a
        // query, as for the other three text fields.
        txtCotizacion.addActionListener(this);
        panelFiltros.add(txtCotizacion, new AbsoluteConstraints(135, 90, 81, -1));

        lblFormato.setText("Formato columnas");
        panelFiltros.add(lblFormato, new AbsoluteConstraints(279, 194, -1, -1));

        // The ButtonGroup keeps only one of corto and largo selected, and largo is selected at
        // start, so exactly one is always on.
        grupoFormato.add(rbCorto);
        rbCorto.setText("corto");
        panelFiltros.add(rbCorto, new AbsoluteConstraints(387, 189, -1, -1));

        grupoFormato.add(rbLargo);
        rbLargo.setSelected(true);
        rbLargo.setText("largo");
        panelFiltros.add(rbLargo, new AbsoluteConstraints(450, 189, -1, -1));

        chkOT.setSelected(true);
        chkOT.setText("N° OT");
        chkOT.setFocusable(false);
        chkOT.addItemListener(this);
        panelFiltros.add(chkOT, new AbsoluteConstraints(9, 117, -1, -1));

        txtOT.addActionListener(this);
        panelFiltros.add(txtOT, new AbsoluteConstraints(135, 117, 81, -1));

        chkObservaciones.setSelected(true);
        chkObservaciones.setText("Observaciones");
        chkObservaciones.setFocusable(false);
        panelFiltros.add(chkObservaciones, new AbsoluteConstraints(9, 171, -1, -1));

        txtObservaciones.addActionListener(this);
        panelFiltros.add(txtObservaciones, new AbsoluteConstraints(135, 171, 144, -1));

        chkFactura.setSelected(true);
        chkFactura.setText("N° Factura");
        chkFactura.setFocusable(false);
        chkFactura.addItemListener(this);
        panelFiltros.add(chkFactura, new AbsoluteConstraints(9, 144, -1, -1));

        txtFactura.addActionListener(this);
        panelFiltros.add(txtFactura, new AbsoluteConstraints(135, 144, 81, -1));

        panelOpciones.add(panelFiltros, java.awt.BorderLayout.WEST);

        panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

        panelResultados.setBorder(BorderFactory.createTitledBorder(null,
                "Guías Internas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Tahoma", 0, 11),
                new java.awt.Color(0, 0, 255)));
        panelResultados.setLayout(new java.awt.BorderLayout());

        tablaGuias.setModel(new DefaultTableModel(
                new Object[][]{}, new String[]{}));
        // Clicks on the guides table reach mouseClicked, where a double click opens the guide.
        tablaGuias.addMouseListener(this);
        scrollResultados.setViewportView(tablaGuias);

        panelResultados.add(scrollResultados, java.awt.BorderLayout.CENTER);

        panelPrincipal.add(panelResultados, java.awt.BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Four of the eight sources are text fields, whose Enter key runs the same query as the
     * Consultar button.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buscarCliente) {
            seleccionarCliente(e);
        } else if (e.getSource() == buscarPeriodo) {
            seleccionarPeriodo(e);
        } else if (e.getSource() == consultar) {
            consultar(e);
        } else if (e.getSource() == exportar) {
            exportar(e);
        } else if (e.getSource() == txtCotizacion) {
            consultarDesdeCotizacion(e);
        } else if (e.getSource() == txtOT) {
            consultarDesdeOT(e);
        } else if (e.getSource() == txtObservaciones) {
            consultarDesdeObservaciones(e);
        } else if (e.getSource() == txtFactura) {
            consultarDesdeFactura(e);
        }
    }

    /**
     * Client and period boxes are checked against their stored picks; quotation, work order and
     * invoice boxes move focus into their field when ticked.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == chkCliente) {
            validarCliente(e);
        } else if (e.getSource() == chkPeriodo) {
            validarPeriodo(e);
        } else if (e.getSource() == chkCotizacion) {
            habilitarCotizacion(e);
        } else if (e.getSource() == chkOT) {
            habilitarOT(e);
        } else if (e.getSource() == chkFactura) {
            habilitarFactura(e);
        }
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == tablaGuias) {
            abrirGuia(e);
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
     * Acts only on a double click after a query has produced a report. The selected view row is
     * used directly as the report row, and column 1 holds the id handed to InternalGuideDialog;
     * for example a double click on the third row reads resultados.getInt(2, 1).
     */
    private void abrirGuia(MouseEvent e) {
        if (e.getClickCount() != 2 || resultados == null) {
            return;
        }

        int fila = tablaGuias.getSelectedRow();
        if (fila == -1) {
            return;
        }

        int gdiId = resultados.getInt(fila, 1);
        new InternalGuideDialog(this, false, gdiId, false);
    }

    /**
     * resultados is non-null here because Exportar stays disabled until a query succeeds; any
     * failure while writing the HTML report is shown in an error dialog.
     */
    private void exportar(ActionEvent e) {
        try {
            resultados.exportar(this, "Informe_ListadoGuiasInternas.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Unticking the box whenever no client has been picked means a ticked chkCliente implies
     * clienteSeleccionado is set, which ejecutarConsulta relies on when reading
     * clienteSeleccionado.code. The nested event raised by setSelected(false) finds the box
     * already unticked and changes nothing.
     */
    private void validarCliente(ItemEvent e) {
        if (clienteSeleccionado == null) {
            chkCliente.setSelected(false);
        }
    }

    /**
     * Same guard for the period: once ticked, chkPeriodo has periodoSeleccionado behind it, since
     * a picked period is never cleared.
     */
    private void validarPeriodo(ItemEvent e) {
        if (periodoSeleccionado == null) {
            chkPeriodo.setSelected(false);
        }
    }

    /**
     * A null result from VObtPeriodo keeps the previous period and checkbox state. The period must
     * be stored before chkPeriodo is ticked, because ticking fires validarPeriodo, which would
     * untick the box again while the field is still null.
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

    private void consultar(ActionEvent e) {
        ejecutarConsulta();
    }

    /**
     * Collects the active filters, asks the report service for the listing and fills both tables.
     * Inactive filters are sent as -1 for numbers and null for the period and strings; for
     * example, with only the quotation box ticked and 125 typed, the service receives client -1,
     * period null, quotation 125, OT null, invoice -1 and observations null.
     */
    private void ejecutarConsulta() {
        UtilI.commitEdits(this);

        int cliente = -1;
        Periodo periodo = null;

        if (chkCliente.isSelected()) {
            cliente = clienteSeleccionado.code;
        }
        if (chkPeriodo.isSelected()) {
            periodo = periodoSeleccionado;
        }
        int cot = -1;
        if (chkCotizacion.isSelected()
                && txtCotizacion.getText().length() != 0) {
            // An invalid number stops the query with a message before the service is called,
            // leaving the old report and both tables unchanged.
            if (!Validador.esInt(
                    txtCotizacion.getText(), 1)) {
                UtilI.showMessage(this, "Ingrese correcto N°Cotización");
                return;
            }
            cot = Integer.parseInt(txtCotizacion.getText());
        }
        int fact = -1;
        if (chkFactura.isSelected()
                && txtFactura.getText().length() != 0) {
            if (!Validador.esInt(
                    txtFactura.getText(), 1)) {
                UtilI.showMessage(this, "Ingrese correcto N°Factura");
                return;
            }
            fact = Integer.parseInt(txtFactura.getText());
        }
        String observaciones = null;
        if (chkObservaciones.isSelected()
                && txtObservaciones.getText().length() > 0) {
            observaciones = txtObservaciones.getText();
        }
        // Work order and observations are passed on as text, while quotation and invoice are
        // parsed to int.
        String ot = null;
        if (chkOT.isSelected()
                && txtOT.getText().length() != 0) {
            ot = txtOT.getText();
        }

        // If the service throws, the assignment never happens, so resultados and the tables keep
        // the previous listing.
        try {
            resultados = AppContext.ReportService.listarGuiasInternas(
                    AppContext.Session, cmbOrdenamiento.getSelectedIndex(),
                    cliente, periodo, cot, ot, fact, observaciones,
                    rbCorto.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // rbCorto chooses the column set sent to the service and rbLargo chooses the widths here;
        // because the group keeps exactly one selected, the two choices agree: ten widths for the
        // long format, six for the short.
        if (rbLargo.isSelected()) {
            int[] tamanios = new int[]{10, 8, 18, 16, 8, 7, 8, 8, 8, 9};
            UtilI.fillTable(tablaGuias, tamanios, resultados);
        } else {
            int[] tamanios = new int[]{10, 8, 32, 30, 8, 12};
            UtilI.fillTable(tablaGuias, tamanios, resultados);
        }
        // Desplaza la vista hasta la última fila
        scrollResultados.getViewport().setViewPosition(new Point(0, 1000000));
        // The totals report from the same result fills the side table with two column widths.
        int[] tamanios2 = new int[]{60, 40};
        UtilI.fillTable(tablaTotales, tamanios2, resultados.getInfTotales());

        // Re-enables Exportar now that resultados holds a report.
        habilitarExportar();
    }

    /**
     * A null result keeps the previous client. The client must be stored before chkCliente is
     * ticked, since ticking runs validarCliente, which would otherwise untick the box.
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

    /**
     * Unticking does not disable the field; ejecutarConsulta simply stops reading it.
     */
    private void habilitarCotizacion(ItemEvent e) {
        if (chkCotizacion.isSelected()) {
            txtCotizacion.requestFocus();
        }
    }

    private void consultarDesdeCotizacion(ActionEvent e) {
        ejecutarConsulta();
    }

    private void habilitarOT(ItemEvent e) {
        if (chkOT.isSelected()) {
            txtOT.requestFocus();
        }
    }

    private void consultarDesdeOT(ActionEvent e) {
        ejecutarConsulta();
    }

    private void consultarDesdeFactura(ActionEvent e) {
        ejecutarConsulta();
    }

    private void habilitarFactura(ItemEvent e) {
        if (chkFactura.isSelected()) {
            txtFactura.requestFocus();
        }
    }

    private void consultarDesdeObservaciones(ActionEvent e) {
        ejecutarConsulta();
    }

    /**
     * Components created in construirComponentes; the handlers compare event sources against these
     * references to decide what to do.
     */
    private JButton buscarCliente;
    private JButton consultar;
    private JButton buscarPeriodo;
    private JButton exportar;
    private ButtonGroup grupoFormato;
    private JComboBox cmbOrdenamiento;
    private JCheckBox chkCliente;
    private JCheckBox chkCotizacion;
    private JCheckBox chkFactura;
    private JCheckBox chkOT;
    private JCheckBox chkObservaciones;
    private JCheckBox chkPeriodo;
    private JLabel lblFormato;
    private JLabel lblOrdenamiento;
    private JPanel panelPrincipal;
    private JPanel panelOpciones;
    private JPanel panelResultados;
    private JPanel panelFiltros;
    private JPanel panelBotones;
    private JScrollPane scrollOpciones;
    private JRadioButton rbCorto;
    private JRadioButton rbLargo;
    private JScrollPane scrollResultados;
    private JTable tablaGuias;
    private JTable tablaTotales;
    private JTextField txtCliente;
    private JTextField txtCotizacion;
    private JTextField txtFactura;
    private JTextField txtOT;
    private JTextField txtObservaciones;
    private JTextField txtPeriodo;
}
