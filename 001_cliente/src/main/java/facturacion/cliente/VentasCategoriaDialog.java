/*
 * Builds a dialog for a sales-by-category report. It can filter by client, period, customer type
 * and dispatch route, always uses a chosen classification, and lets the user pick a price view
 * with or without VAT. The constructor loads the classification with id 1 as the default before
 * showing the window, and closes the dialog if that load fails. consultar builds the report
 * through the report service, fills the summary and totals tables, and keeps a copy of the filters
 * it used. Double-clicking a summary row then opens a non-modal ItemSalesReport for that row's
 * category with those same filters. Ver Gráfico charts the selected rows, or all rows when none
 * are selected and they fit the chart's colour limit.
 */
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
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Classification;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import facturacion.ent.DispatchRoute;
import facturacion.ent.DocumentTypes;
import reutil.GraficoTiempo;
import reutil.VGrafico;
import reutil.DatoGrafico;
import reutil.GraficoTiempo;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Informe de ventas por categoría.
 */

public class VentasCategoriaDialog extends JDialog implements ActionListener, ItemListener, MouseListener
{
    /**
     * Filter values set by the picker dialogs. Each stays null until picked, so the matching
     * checkbox cannot remain checked before then.
     */
    private Client cliente;
    private Periodo periodo;
    /**
     * Set in the constructor and replaced only by a non-null pick, so consultar can always read
     * categoria.id.
     */
    private Classification categoria;
    private CustomerType tipoCliente;
    private DispatchRoute rutaDespacho;

    /**
     * Last successfully generated report. It backs both tables, export, the chart and the
     * row-to-category lookup for double-clicks.
     */
    private Informe informe;
    /**
     * Filters used by the last successful query, saved after generation succeeds. The drill-down
     * therefore matches the table on screen, even if the checkboxes changed since.
     */
    private int ultimoIdCliente;
    private Periodo ultimoPeriodo;
    private int ultimaVista;
    private int ultimoTipoCliente;
    private int ultimaRuta;

    /**
     * The ultimo* fields start at -1 or null. They are only read from a double-clicked row, and
     * the summary table has no rows before the first query.
     */
    public VentasCategoriaDialog(JFrame owner, boolean modal)
    {
        super(owner, modal);
        this.ultimoIdCliente = -1;
        this.ultimoPeriodo = null;
        this.ultimaVista = -1;
        this.ultimoTipoCliente = -1;
        this.ultimaRuta = -1;

        this.inicializarComponentes();

        // Selección de la categoría por defecto.
        try
        {
            // Loads the default classification with id 1. If the load throws, the error is shown
            // and the dialog is disposed without ever being shown, and construction returns early.
            this.categoria = AppContext.DataAccess.getClassification(
                AppContext.Session, 1);
            this.txtCategoria.setText(this.categoria.name);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            this.dispose();
            return;
        }
        
        this.habilitarGrafico();
        UtilI.showWindow(this);
    }

    /**
     * Export and chart both need a report, so both buttons stay disabled until consultar succeeds.
     */
    private void habilitarGrafico()
    {
        this.btnExportar.setEnabled(this.informe != null);
        this.btnGrafico.setEnabled(this.informe != null);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void inicializarComponentes()
    {
        this.grupoVista = new ButtonGroup();
        this.pnlPrincipal = new JPanel();
        this.pnlTabla = new JPanel();
        this.scrollTabla = new JScrollPane();
        this.tablaResumen = new JTable();
        this.pnlOpciones = new JPanel();
        this.scrollResumen = new JScrollPane();
        this.tablaDetalle = new JTable();
        this.pnlDetalle = new JPanel();
        this.pnlBotones = new JPanel();
        this.btnConsultar = new JButton();
        this.btnExportar = new JButton();
        this.btnGrafico = new JButton();
        this.scrollControles = new JScrollPane();
        this.pnlControles = new JPanel();
        this.btnCliente = new JButton();
        this.txtCliente = new JTextField();
        this.btnPeriodo = new JButton();
        this.txtPeriodo = new JTextField();
        this.chkPeriodo = new JCheckBox();
        this.chkCliente = new JCheckBox();
        this.comboOrden = new JComboBox<>();
        this.lblOrden = new JLabel();
        this.lblClasificacion = new JLabel();
        this.txtCategoria = new JTextField();
        this.btnCategoria = new JButton();
        this.lblVistaPrecio = new JLabel();
        this.radioSinIva = new JRadioButton();
        this.radioConIva = new JRadioButton();
        this.chkTipoCliente = new JCheckBox();
        this.txtTipoCliente = new JTextField();
        this.btnTipoCliente = new JButton();
        this.btnRuta = new JButton();
        this.txtRuta = new JTextField();
        this.chkRuta = new JCheckBox();

        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setTitle("Informe de Ventas por Categoría");
        this.pnlPrincipal.setPreferredSize(new Dimension(770, 510));
        this.pnlPrincipal.setLayout(new BorderLayout());

        this.pnlTabla.setBorder(BorderFactory.createTitledBorder(null, "Ventas por Categoría", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
        this.pnlTabla.setLayout(new BorderLayout());

        this.tablaResumen.setModel(new DefaultTableModel(new Object[][] {}, new String[] {} ));
        // Double-clicks on this table drive the category drill-down through mouseClicked.
        this.tablaResumen.addMouseListener(this);
        this.scrollTabla.setViewportView(this.tablaResumen);

        this.pnlTabla.add(this.scrollTabla, BorderLayout.CENTER);

        this.pnlPrincipal.add(this.pnlTabla, BorderLayout.CENTER);

        this.pnlOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
        this.pnlOpciones.setPreferredSize(new Dimension(673, 223));
        this.pnlOpciones.setLayout(new BorderLayout());

        // Despite its name, this scroll pane holds tablaDetalle, the totals table shown on the
        // right.
        this.scrollResumen.setPreferredSize(new Dimension(225, 402));

        // Starts with no rows or columns. UtilI.fillTable sets the contents after each query.
        this.tablaDetalle.setModel(new DefaultTableModel(new Object [][] {}, new String [] {} ));
        this.scrollResumen.setViewportView(this.tablaDetalle);

        this.pnlOpciones.add(this.scrollResumen, BorderLayout.EAST);

        this.pnlDetalle.setLayout(new BorderLayout());

        this.pnlBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        this.btnConsultar.setText("Consultar");
        this.btnConsultar.addActionListener(this);
        this.pnlBotones.add(this.btnConsultar);

        this.btnExportar.setText("Exportar");
        this.btnExportar.addActionListener(this);
        this.pnlBotones.add(this.btnExportar);

        this.btnGrafico.setText("Ver Gráfico");
        this.btnGrafico.addActionListener(this);
        this.pnlBotones.add(this.btnGrafico);

        this.pnlDetalle.add(this.pnlBotones, BorderLayout.SOUTH);

        // The filter panel sits inside a borderless scroll pane, so it stays reachable if the
        // dialog is smaller than the absolutely placed controls need.
        this.scrollControles.setBorder(null);

        this.pnlControles.setLayout(new AbsoluteLayout());

        this.btnCliente.setText("...");
        this.btnCliente.addActionListener(this);
        this.pnlControles.add(this.btnCliente, new AbsoluteConstraints(423, 36, -1, -1));

        this.txtCliente.setEditable(false);
        this.pnlControles.add(this.txtCliente, new AbsoluteConstraints(135, 36, 288, -1));

        this.btnPeriodo.setText("...");
        this.btnPeriodo.addActionListener(this);
        this.pnlControles.add(this.btnPeriodo, new AbsoluteConstraints(306, 63, -1, -1));

        this.txtPeriodo.setEditable(false);
        this.pnlControles.add(this.txtPeriodo, new AbsoluteConstraints(135, 63, 171, -1));

        this.chkPeriodo.setText("Período");
        this.chkPeriodo.addItemListener(this);
        this.pnlControles.add(this.chkPeriodo, new AbsoluteConstraints(9, 63, -1, -1));

        this.chkCliente.setText("Cliente");
        this.chkCliente.addItemListener(this);
        this.pnlControles.add(this.chkCliente, new AbsoluteConstraints(9, 36, -1, -1));

        // The selected index goes to the service: 0 sorts by "Categoría", 1 by "Monto".
        this.comboOrden.setModel(new DefaultComboBoxModel<>(new String[] { "Categoría", "Monto" }));
        this.pnlControles.add(this.comboOrden, new AbsoluteConstraints(135, 9, 216, -1));

        this.lblOrden.setText("Ordenamiento");
        this.pnlControles.add(this.lblOrden, new AbsoluteConstraints(27, 9, -1, -1));

        this.lblClasificacion.setText("Clasificación");
        this.pnlControles.add(this.lblClasificacion, new AbsoluteConstraints(27, 171, -1, -1));

        this.txtCategoria.setEditable(false);
        // Pressing Enter in this read-only field is routed to accionTxtCategoria.
        this.txtCategoria.addActionListener(this);
        this.pnlControles.add(this.txtCategoria, new AbsoluteConstraints(135, 171, 171, -1));

        this.btnCategoria.setText("...");
        this.btnCategoria.addActionListener(this);
        this.pnlControles.add(this.btnCategoria, new AbsoluteConstraints(306, 171, -1, -1));

        this.lblVistaPrecio.setText("Vista de Precios");
        this.pnlControles.add(this.lblVistaPrecio, new AbsoluteConstraints(27, 147, -1, -1));

        // One shared group keeps exactly one VAT view selected, starting with "sin iva".
        this.grupoVista.add(this.radioSinIva);
        this.radioSinIva.setSelected(true);
        this.radioSinIva.setText("sin iva");
        this.pnlControles.add(this.radioSinIva, new AbsoluteConstraints(135, 144, -1, -1));

        this.grupoVista.add(this.radioConIva);
        this.radioConIva.setText("con iva");
        this.pnlControles.add(this.radioConIva, new AbsoluteConstraints(207, 144, -1, -1));

        this.chkTipoCliente.setText("Tipo Cliente");
        this.chkTipoCliente.addItemListener(this);
        this.pnlControles.add(this.chkTipoCliente, new AbsoluteConstraints(9, 90, -1, -1));

        this.txtTipoCliente.setEditable(false);
        this.pnlControles.add(this.txtTipoCliente, new AbsoluteConstraints(135, 90, 171, -1));

        this.btnTipoCliente.setText("...");
        this.btnTipoCliente.addActionListener(this);
        this.pnlControles.add(this.btnTipoCliente, new AbsoluteConstraints(306, 90, -1, -1));

        this.btnRuta.setText("...");
        this.btnRuta.addActionListener(this);
        this.pnlControles.add(this.btnRuta, new AbsoluteConstraints(306, 117, -1, -1));

        this.txtRuta.setEditable(false);
        this.pnlControles.add(this.txtRuta, new AbsoluteConstraints(135, 117, 171, -1));

        this.chkRuta.setText("Ruta Despacho");
        this.chkRuta.addItemListener(this);
        this.pnlControles.add(this.chkRuta, new AbsoluteConstraints(9, 117, -1, -1));

        this.scrollControles.setViewportView(this.pnlControles);

        this.pnlDetalle.add(this.scrollControles, BorderLayout.CENTER);

        this.pnlOpciones.add(this.pnlDetalle, BorderLayout.CENTER);

        this.pnlPrincipal.add(this.pnlOpciones, BorderLayout.NORTH);

        this.getContentPane().add(this.pnlPrincipal, BorderLayout.CENTER);

        this.pack();
    }

    private ButtonGroup grupoVista;
    private JButton btnCategoria;
    private JButton btnCliente;
    private JButton btnConsultar;
    private JButton btnPeriodo;
    private JButton btnExportar;
    private JButton btnRuta;
    private JButton btnTipoCliente;
    private JButton btnGrafico;
    private JComboBox comboOrden;
    private JCheckBox chkCliente;
    private JCheckBox chkPeriodo;
    private JCheckBox chkRuta;
    private JCheckBox chkTipoCliente;
    private JLabel lblOrden;
    private JLabel lblClasificacion;
    private JPanel pnlPrincipal;
    private JPanel pnlTabla;
    private JPanel pnlOpciones;
    private JPanel pnlControles;
    private JPanel pnlBotones;
    private JPanel pnlDetalle;
    private JScrollPane scrollResumen;
    private JScrollPane scrollControles;
    private JLabel lblVistaPrecio;
    private JRadioButton radioConIva;
    private JRadioButton radioSinIva;
    private JScrollPane scrollTabla;
    private JTable tablaResumen;
    private JTable tablaDetalle;
    private JTextField txtCategoria;
    private JTextField txtCliente;
    private JTextField txtPeriodo;
    private JTextField txtRuta;
    private JTextField txtTipoCliente;
    // </editor-fold>

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Dispatches by event source identity across the eight buttons plus the category text
        // field.
        if (e.getSource() == this.btnCliente)
        {
            this.seleccionarCliente(e);
        }
        else if (e.getSource() == this.btnPeriodo)
        {
            this.seleccionarPeriodo(e);
        }
        else if (e.getSource() == this.txtCategoria)
        {
            this.accionTxtCategoria(e);
        }
        else if (e.getSource() == this.btnCategoria)
        {
            this.seleccionarCategoria(e);
        }
        else if (e.getSource() == this.btnConsultar)
        {
            this.consultar(e);
        }
        else if (e.getSource() == this.btnExportar)
        {
            this.exportar(e);
        }
        else if (e.getSource() == this.btnGrafico)
        {
            this.verGrafico(e);
        }
        else if (e.getSource() == this.btnTipoCliente)
        {
            this.seleccionarTipoCliente(e);
        }
        else if (e.getSource() == this.btnRuta)
        {
            this.seleccionarRuta(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // Called for both check and uncheck. Each validar* method unchecks its box only when no
        // value has been picked.
        if (e.getSource() == this.chkPeriodo)
        {
            this.validarPeriodo(e);
        }
        else if (e.getSource() == this.chkCliente)
        {
            this.validarCliente(e);
        }
        else if (e.getSource() == this.chkTipoCliente)
        {
            this.validarTipoCliente(e);
        }
        else if (e.getSource() == this.chkRuta)
        {
            this.validarRuta(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        if (e.getSource() == this.tablaResumen)
        {
            this.abrirDetalleCategoria(e);
        }
    }

    /**
     * This and the three handlers below have no body. Only mouseClicked is used, and the rest
     * exist to satisfy MouseListener.
     */
    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }

    /**
     * Closing the picker without a choice keeps the current category. There is no checkbox,
     * because the category is always a filter.
     */
    private void seleccionarCategoria(ActionEvent e)
    {
        // Selección de la categoría.

        ClassificationListDialog dialogoCategoria = new ClassificationListDialog(this, true);
        if (dialogoCategoria.getSelectedValue() == null)
        {
            return;
        }
        this.categoria = dialogoCategoria.getSelectedValue();
        this.txtCategoria.setText(this.categoria.name);
    }

    private void accionTxtCategoria(ActionEvent e)
    {
    }

    private void validarPeriodo(ItemEvent e)
    {
        if (this.periodo == null)
        {
            this.chkPeriodo.setSelected(false);
        }
    }

    private void validarCliente(ItemEvent e)
    {
        if (this.cliente == null)
        {
            this.chkCliente.setSelected(false);
        }
    }

    private void exportar(ActionEvent e)
    {
        try
        {
            this.informe.exportar(this, "Informe_VentasPorCategoria.html");
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
        }
    }

    private void seleccionarPeriodo(ActionEvent e)
    {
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
        // cliente is assigned before the box is checked so that the itemStateChanged triggered by
        // setSelected(true) sees a non-null value and keeps it checked.
        this.cliente = (Client)dialogoCliente.getResult();
        this.txtCliente.setText(this.cliente.name);
        this.chkCliente.setSelected(true);
    }

    /**
     * Acts only on a double-click with a row selected. The row's category id comes from the
     * report's extra data, while the other filters come from the ultimo* snapshot, not from the
     * current controls.
     */
    private void abrirDetalleCategoria(MouseEvent e)
    {
        if (e.getClickCount() != 2)
        {
            return;
        }

        int selectedRow = this.tablaResumen.getSelectedRow();

        if (selectedRow == -1)
        {
            return;
        }

        // Reads the "idCategoria" value stored for the row. The selected row index is used
        // directly as the report row index.
        int idCategoria = (Integer)this.informe.getExtra(selectedRow, "idCategoria");

        // The report opens non-modal, so several can stay open beside this dialog. The literal -1
        // is passed as its sixth argument.
        new ItemSalesReport(this, false, this.ultimoIdCliente,
            this.ultimoPeriodo, idCategoria, -1, this.ultimoTipoCliente, this.ultimaRuta, this.ultimaVista);
    }

    /**
     * A checked box implies a non-null value behind it, so the id reads below are guarded by the
     * validar* methods. Any unchecked filter sends -1 (or null for the period).
     */
    private void consultar(ActionEvent e)
    {
        int idCliente = -1;
        Periodo periodoFiltro = null;

        if (this.chkCliente.isSelected())
        {
            idCliente = this.cliente.id;
        }
        if (this.chkPeriodo.isSelected())
        {
            periodoFiltro = this.periodo;
        }

        int tipoVista = DocumentTypes.SIN_IVA;
        if (this.radioConIva.isSelected())
        {
            tipoVista = DocumentTypes.CON_IVA;
        }

        int idTipoCliente = -1;
        if (this.chkTipoCliente.isSelected())
        {
            idTipoCliente = this.tipoCliente.id;
        }

        int idRuta = -1;
        if (this.chkRuta.isSelected())
        {
            idRuta = this.rutaDespacho.id;
        }

        try
        {
            // categoria.id is always sent, since a category is required. On failure informe and
            // the ultimo* snapshot keep their previous values, and the method returns before
            // touching the tables.
            this.informe = AppContext.ReportService.generarInformeCategorias(AppContext.Session, this.comboOrden.getSelectedIndex(),
                this.categoria.id, idCliente, periodoFiltro, idTipoCliente, idRuta, tipoVista);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // The snapshot is stored only after generation succeeds, so a failed query leaves the
        // drill-down consistent with the report still shown.
        this.ultimoIdCliente = idCliente;
        this.ultimoPeriodo = periodoFiltro;
        this.ultimaVista = tipoVista;
        this.ultimoTipoCliente = idTipoCliente;
        this.ultimaRuta = idRuta;

        // Three width values for the summary columns. verGrafico uses column 0 as the bar label
        // and column 2 as its numeric value.
        int[] columnas = new int[] { 76, 12, 12 };
        UtilI.fillTable(this.tablaResumen, columnas, this.informe);

        int[] anchosTotales = new int[] { 60, 40 };
        UtilI.fillTable(this.tablaDetalle, anchosTotales, this.informe.getInfTotales());

        this.habilitarGrafico();
    }

    /**
     * Only reachable with a report, since btnGrafico is disabled until one exists. The chart can
     * show at most GraficoTiempo.colDis.length rows. For example, if that array held 8 entries, a
     * 10-row report with nothing selected asks the user to select rows, and 3 selected rows chart
     * just those three.
     */
    private void verGrafico(ActionEvent e)
    {
        int[] selectedRows = this.tablaResumen.getSelectedRows();
        
        if (selectedRows.length == 0)
        {
            if (this.informe.size() > GraficoTiempo.colDis.length)
            {
                UtilI.showMessage(this, "Seleccione las filas a mostrar en el gráfico, máximo "+GraficoTiempo.colDis.length);
                return;
            }
            
            // Nothing selected and the report fits, so every row index 0..size-1 is charted. An
            // empty report yields an empty chart.
            selectedRows = new int[this.informe.size()];
            
            for (int i=0;i<selectedRows.length;i++)
            {
                selectedRows[i] = i;
            }
        }
        
        if (selectedRows.length > GraficoTiempo.colDis.length)
        {
            UtilI.showMessage(this, "Seleccione máximo "+GraficoTiempo.colDis.length+" filas a mostrar en el gráfico");
            return;
        }
        
        // The chart takes the report title and the number of rows as a BigDecimal. A single data
        // group is named after column 2's title.
        GraficoTiempo datos = new GraficoTiempo(
            this.informe.getTitulo(), new java.math.BigDecimal(selectedRows.length));
        datos.agregarGrupoDatos(new reutil.GrupoDatosGrafico(this.informe.getTitulo(2)));
        
        for (int i=0;i<selectedRows.length;i++)
        {
            int fila = selectedRows[i];
            // Column 2 is read as a long for the bar value. The label is column 0 as a string, and
            // i is the point's position in the chart.
            long valor = this.informe.getLong(fila, 2);
            datos.agregarDato(new DatoGrafico(""+this.informe.get(fila, 0), i, valor));
        }
        
        // The chart window is non-modal and independent of later queries.
        new VGrafico(this, false, datos);
    }

    private void validarTipoCliente(ItemEvent e)
    {
        if (this.tipoCliente == null)
        {
            this.chkTipoCliente.setSelected(false);
        }
    }

    private void seleccionarTipoCliente(ActionEvent e)
    {
        // The picker's item is cast to CustomerType. Its id becomes the customer-type filter in
        // consultar.
        ClientSearchDialog dialogoTipoCliente = new ClientSearchDialog(this, true);
        if (dialogoTipoCliente.getSelectedItem() == null)
        {
            return;
        }

        this.tipoCliente = (CustomerType)dialogoTipoCliente.getSelectedItem();
        this.txtTipoCliente.setText(this.tipoCliente.name);
        this.chkTipoCliente.setSelected(true);
    }

    private void seleccionarRuta(ActionEvent e)
    {
        RutaDespachoDialog dialogoRuta = new RutaDespachoDialog(this, true);
        if (dialogoRuta.getResult() == null)
        {
            return;
        }
        // The route is stored before chkRuta is checked so that validarRuta, triggered by
        // setSelected(true), keeps the box checked.
        this.rutaDespacho = (DispatchRoute)dialogoRuta.getResult();
        this.txtRuta.setText(this.rutaDespacho.name);
        this.chkRuta.setSelected(true);

        // Button state depends only on informe, which a route pick does not change.
        this.habilitarGrafico();
    }

    /**
     * Stops chkRuta from being checked before any route has been chosen.
     */
    private void validarRuta(ItemEvent e)
    {
        if (this.rutaDespacho == null)
        {
            this.chkRuta.setSelected(false);
        }
    }
}
