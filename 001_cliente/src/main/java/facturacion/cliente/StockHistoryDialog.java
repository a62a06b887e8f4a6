/*
 * Builds a Swing dialog that gathers filters for a detailed stock movement report, runs the report
 * through AppContext.ReportService and shows its rows and totals in two tables. Picker buttons
 * open modal selection dialogs, keep the result in a field and echo it in a read-only text field,
 * while checkboxes decide which of those values generarInforme sends. The dialog is its own
 * listener for button actions, checkbox item changes and table clicks. The last report, held in
 * resultado, enables export, fills both tables and supplies the row data that a double click
 * opens.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import facturacion.ent.Supplier2;
import facturacion.ent.Warehouse;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Acts as ActionListener, ItemListener and MouseListener at once, and initComponents registers
 * this same instance on many components, so each handler must branch on evt.getSource().
 */
public class StockHistoryDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Stays null until a warehouse is picked; desmarcarBodega keeps chkBodega unchecked while it
     * is null, so generarInforme reads bodega.id only after a pick.
     */
    private Warehouse bodega;
    /**
     * Starts non-null from the constructor and is replaced only by a non-null result from
     * VObtPeriodo, so the period checkbox can always stay checked.
     */
    private Periodo periodo;
    /**
     * After a tree pick at most one of categoria and subcategoria is non-null, because
     * seleccionarCategoria clears the other one.
     */
    private Category categoria;
    private Subcategory subcategoria;
    private Product2 producto;
    /**
     * Origin and destination have no checkbox: whenever one is set, generarInforme sends its id,
     * otherwise -1.
     */
    private Supplier2 origen;
    private Supplier2 destino;
    /**
     * Null until the first query succeeds; a failed query leaves the previous report in place.
     */
    private Informe resultado;
    private JButton botonBodega;
    private JButton botonCategoria;
    private JButton botonConsultar;
    private JButton botonPeriodo;
    private JButton botonExportar;
    private ButtonGroup grupoFormato;
    private ButtonGroup grupoMovimientos;
    private JButton botonProducto;
    private JButton botonOrigen;
    private JCheckBox chkBodega;
    private JCheckBox chkCategoria;
    private JCheckBox chkCodigo;
    private JCheckBox chkFacturas;
    private JCheckBox chkDespachoOtras;
    private JCheckBox chkDespachoVta;
    private JCheckBox chkNotas;
    private JCheckBox chkPeriodo;
    private JCheckBox chkProducto;
    private JCheckBox chkValesAjuste;
    private JCheckBox chkValesSinDoc;
    private JButton botonDestino;
    private JLabel lblFormato;
    private JLabel lblValorizar;
    private JLabel lblAdvertencia;
    private JPanel panelPrincipal;
    private JPanel panelOpciones;
    private JPanel panelDetalle;
    private JPanel panelFiltros;
    private JPanel panelBotones;
    private JPanel panelValorizar;
    private JPanel panelFormato;
    private JPanel panelAdvertencia;
    private JScrollPane scrollOpciones;
    private JPanel panelUbicacion;
    private JRadioButton rbAlCosto;
    private JRadioButton rbCostoActual;
    private JRadioButton rbCorto;
    private JRadioButton rbEntradasSalidas;
    private ButtonGroup grupoValorizar;
    private JRadioButton rbLargo;
    private JRadioButton rbEntradas;
    private JRadioButton rbSalidas;
    private JRadioButton rbNo;
    private JScrollPane scrollDetalle;
    private JTable tablaDetalle;
    private JTable tablaOpciones;
    private JTextField txtBodega;
    private JTextField txtCategoria;
    private JTextField txtCodigo;
    private JTextField txtPeriodo;
    private JTextField txtProducto;
    private JTextField txtOrigen;
    private JTextField txtDestino;

    /**
     * Sets a default period before checking chkPeriodo, because checking fires desmarcarPeriodo,
     * which would undo the check while periodo is null.
     */
    public StockHistoryDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Hides the panel with the origin and destination pickers that initComponents placed.
        panelUbicacion.setVisible(false);
        Fecha hoy = new Fecha();
        periodo = new Periodo(hoy.mes, hoy.año);
        // The start date is today shifted by -2 months through UtilFechas.sumarMeses and then
        // moved to day 1, replacing the start that the Periodo constructor set from the current
        // month and year.
        periodo.fechaIni = UtilFechas.sumarMeses(hoy, -2);
        periodo.fechaIni.dia = 1;
        txtPeriodo.setText("" + periodo);
        chkPeriodo.setSelected(true);

        // With warehouses disabled the bodega controls are hidden, so chkBodega stays unchecked
        // and generarInforme sends -1 as the workplace.
        if (!AppContext.warehousesEnabled) {
            chkBodega.setVisible(false);
            txtBodega.setVisible(false);
            botonBodega.setVisible(false);        
        }
        // Selection changes in the detail table run actualizarBotones through
        // SeleccionTablaListener4.
        tablaDetalle.getSelectionModel()
                .addListSelectionListener(
                new SeleccionTablaListener4(this));

        // No report exists yet, so Exportar starts disabled.
        actualizarBotones();
        // Checking this fires enfocarCodigo, which moves the focus to the code field.
        chkCodigo.setSelected(true);
        UtilI.showWindow(this);
    }

    /**
     * Exportar is enabled only while a report result exists. This runs at construction, after each
     * report, after a warehouse pick and on detail table selection changes.
     */
    final void actualizarBotones(){
        botonExportar.setEnabled(resultado != null);
    }

    /**
     * Creates and places every component. It registers this dialog on the buttons, on five filter
     * checkboxes, on the code field and on the detail table. Most filter controls sit at absolute
     * coordinates in panelFiltros.
     */
    private void initComponents() {

        grupoMovimientos = new javax.swing.ButtonGroup();
        grupoFormato = new javax.swing.ButtonGroup();
        grupoValorizar = new javax.swing.ButtonGroup();
        panelPrincipal = new javax.swing.JPanel();
        panelOpciones = new javax.swing.JPanel();
        panelFiltros = new javax.swing.JPanel();
        rbEntradas = new javax.swing.JRadioButton();
        rbSalidas = new javax.swing.JRadioButton();
        rbEntradasSalidas = new javax.swing.JRadioButton();
        botonCategoria = new javax.swing.JButton();
        txtCategoria = new javax.swing.JTextField();
        botonPeriodo = new javax.swing.JButton();
        txtPeriodo = new javax.swing.JTextField();
        botonBodega = new javax.swing.JButton();
        txtBodega = new javax.swing.JTextField();
        txtProducto = new javax.swing.JTextField();
        botonProducto = new javax.swing.JButton();
        chkCodigo = new javax.swing.JCheckBox();
        txtCodigo = new javax.swing.JTextField();
        chkBodega = new javax.swing.JCheckBox();
        chkCategoria = new javax.swing.JCheckBox();
        chkProducto = new javax.swing.JCheckBox();
        chkPeriodo = new javax.swing.JCheckBox();
        panelBotones = new javax.swing.JPanel();
        botonConsultar = new javax.swing.JButton();
        botonExportar = new javax.swing.JButton();
        lblFormato = new javax.swing.JLabel();
        chkFacturas = new javax.swing.JCheckBox();
        chkDespachoVta = new javax.swing.JCheckBox();
        chkValesSinDoc = new javax.swing.JCheckBox();
        chkNotas = new javax.swing.JCheckBox();
        lblValorizar = new javax.swing.JLabel();
        panelUbicacion = new javax.swing.JPanel();
        txtOrigen = new javax.swing.JTextField();
        botonOrigen = new javax.swing.JButton();
        txtDestino = new javax.swing.JTextField();
        botonDestino = new javax.swing.JButton();
        chkValesAjuste = new javax.swing.JCheckBox();
        panelValorizar = new javax.swing.JPanel();
        rbNo = new javax.swing.JRadioButton();
        rbAlCosto = new javax.swing.JRadioButton();
        rbCostoActual = new javax.swing.JRadioButton();
        panelFormato = new javax.swing.JPanel();
        rbCorto = new javax.swing.JRadioButton();
        rbLargo = new javax.swing.JRadioButton();
        chkDespachoOtras = new javax.swing.JCheckBox();
        scrollOpciones = new javax.swing.JScrollPane();
        tablaOpciones = new javax.swing.JTable();
        panelDetalle = new javax.swing.JPanel();
        scrollDetalle = new javax.swing.JScrollPane();
        tablaDetalle = new javax.swing.JTable();
        panelAdvertencia = new javax.swing.JPanel();
        lblAdvertencia = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Historial de Movimientos de Stock (al detalle)");
        panelPrincipal.setPreferredSize(new java.awt.Dimension(790, 510));
        panelPrincipal.setLayout(new BorderLayout());

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new java.awt.Dimension(678, 274));
        panelOpciones.setLayout(new BorderLayout());

        panelFiltros.setLayout(new AbsoluteLayout());

        // generarInforme reads only rbEntradas and rbSalidas, so the default rbEntradasSalidas is
        // sent as false for both flags.
        grupoMovimientos.add(rbEntradas);
        rbEntradas.setText("S\u00f3lo entradas");
        panelFiltros.add(rbEntradas, new AbsoluteConstraints(450, 27, -1, -1));

        grupoMovimientos.add(rbSalidas);
        rbSalidas.setText("S\u00f3lo salidas");
        panelFiltros.add(rbSalidas, new AbsoluteConstraints(450, 54, -1, -1));

        grupoMovimientos.add(rbEntradasSalidas);
        rbEntradasSalidas.setSelected(true);
        rbEntradasSalidas.setText("Entradas y salidas");
        panelFiltros.add(rbEntradasSalidas, new AbsoluteConstraints(450, 0, -1, -1));

        botonCategoria.setText("...");
        botonCategoria.addActionListener(this);
        panelFiltros.add(botonCategoria, new AbsoluteConstraints(369, 63, -1, -1));

        // The picker text fields are read-only, so the matching "..." button is the only way to
        // change what they show.
        txtCategoria.setEditable(false);
        panelFiltros.add(txtCategoria, new AbsoluteConstraints(117, 63, 252, -1));

        botonPeriodo.setText("...");
        botonPeriodo.addActionListener(this);
        panelFiltros.add(botonPeriodo, new AbsoluteConstraints(288, 36, -1, -1));

        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo, new AbsoluteConstraints(117, 36, 171, -1));

        botonBodega.setText("...");
        botonBodega.addActionListener(this);
        panelFiltros.add(botonBodega, new AbsoluteConstraints(288, 9, -1, -1));

        txtBodega.setEditable(false);
        panelFiltros.add(txtBodega, new AbsoluteConstraints(117, 9, 171, -1));

        txtProducto.setEditable(false);
        panelFiltros.add(txtProducto, new AbsoluteConstraints(117, 90, 252, -1));

        botonProducto.setText("...");
        botonProducto.addActionListener(this);
        panelFiltros.add(botonProducto, new AbsoluteConstraints(369, 90, -1, -1));

        chkCodigo.setText("C\u00f3digo/Desc.");
        chkCodigo.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkCodigo.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkCodigo.addItemListener(this);
        panelFiltros.add(chkCodigo, new AbsoluteConstraints(9, 117, -1, -1));

        // Pressing Enter in the code field fires an action event, and that runs the report
        // directly through consultarDesdeCodigo.
        txtCodigo.addActionListener(this);
        panelFiltros.add(txtCodigo, new AbsoluteConstraints(117, 117, 135, -1));

        chkBodega.setText("Bodega");
        chkBodega.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkBodega.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Each filter checkbox reports to itemStateChanged, which unchecks it again if no value
        // has been picked for it.
        chkBodega.addItemListener(this);
        panelFiltros.add(chkBodega, new AbsoluteConstraints(9, 9, -1, -1));

        chkCategoria.setText("Categor\u00eda");
        chkCategoria.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkCategoria.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkCategoria.addItemListener(this);
        panelFiltros.add(chkCategoria, new AbsoluteConstraints(9, 63, -1, -1));

        chkProducto.setText("Producto");
        chkProducto.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkProducto.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkProducto.addItemListener(this);
        panelFiltros.add(chkProducto, new AbsoluteConstraints(9, 90, -1, -1));

        chkPeriodo.setText("Per\u00edodo");
        chkPeriodo.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkPeriodo.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new AbsoluteConstraints(9, 36, -1, -1));

        panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        botonConsultar.setText("Consultar");
        botonConsultar.addActionListener(this);
        panelBotones.add(botonConsultar);

        botonExportar.setText("Exportar");
        botonExportar.addActionListener(this);
        panelBotones.add(botonExportar);

        panelFiltros.add(panelBotones, new AbsoluteConstraints(0, 216, 216, 27));

        lblFormato.setText("Formato");
        panelFiltros.add(lblFormato, new AbsoluteConstraints(27, 171, -1, -1));

        // The document-type checkboxes start checked and have no listener; their states are read
        // only when generarInforme runs.
        chkFacturas.setSelected(true);
        chkFacturas.setText("facturas/boletas");
        panelFiltros.add(chkFacturas, new AbsoluteConstraints(423, 81, -1, -1));

        chkDespachoVta.setSelected(true);
        chkDespachoVta.setText("g.despacho vta/cpa");
        panelFiltros.add(chkDespachoVta, new AbsoluteConstraints(423, 135, -1, -1));

        chkValesSinDoc.setSelected(true);
        chkValesSinDoc.setText("vales s/doc, de ent/sal/tras");
        panelFiltros.add(chkValesSinDoc, new AbsoluteConstraints(423, 189, -1, -1));

        chkNotas.setSelected(true);
        chkNotas.setText("notas cr\u00e9dito/d\u00e9bito");
        panelFiltros.add(chkNotas, new AbsoluteConstraints(423, 108, -1, -1));

        lblValorizar.setText("Valorizar:");
        panelFiltros.add(lblValorizar, new AbsoluteConstraints(27, 144, -1, -1));

        panelUbicacion.setLayout(new AbsoluteLayout());

        txtOrigen.setEditable(false);
        panelUbicacion.add(txtOrigen, new AbsoluteConstraints(9, 9, 45, -1));

        botonOrigen.setText("...");
        botonOrigen.addActionListener(this);
        panelUbicacion.add(botonOrigen, new AbsoluteConstraints(54, 9, -1, -1));

        txtDestino.setEditable(false);
        panelUbicacion.add(txtDestino, new AbsoluteConstraints(9, 36, 45, -1));

        botonDestino.setText("...");
        botonDestino.addActionListener(this);
        panelUbicacion.add(botonDestino, new AbsoluteConstraints(54, 36, -1, -1));

        panelFiltros.add(panelUbicacion, new AbsoluteConstraints(342, 0, 99, 54));

        chkValesAjuste.setSelected(true);
        chkValesAjuste.setText("vales s/doc, de ajus/t.i.");
        panelFiltros.add(chkValesAjuste, new AbsoluteConstraints(423, 216, -1, -1));

        panelValorizar.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 5, 1));

        // Valuation is sent as two flags, rbAlCosto and rbCostoActual. The default rbNo makes both
        // false, and that also selects the narrower column layouts in generarInforme.
        grupoValorizar.add(rbNo);
        rbNo.setSelected(true);
        rbNo.setText("no");
        panelValorizar.add(rbNo);

        grupoValorizar.add(rbAlCosto);
        rbAlCosto.setText("al costo");
        panelValorizar.add(rbAlCosto);

        grupoValorizar.add(rbCostoActual);
        rbCostoActual.setText("al costo actual");
        panelValorizar.add(rbCostoActual);

        panelFiltros.add(panelValorizar, new AbsoluteConstraints(108, 144, 288, 27));

        panelFormato.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 5, 1));

        // Short format is the default; rbCorto's state is sent to the service and also chooses the
        // column layout branch.
        grupoFormato.add(rbCorto);
        rbCorto.setSelected(true);
        rbCorto.setText("corto");
        panelFormato.add(rbCorto);

        grupoFormato.add(rbLargo);
        rbLargo.setText("largo");
        panelFormato.add(rbLargo);

        panelFiltros.add(panelFormato, new AbsoluteConstraints(108, 171, 180, 36));

        chkDespachoOtras.setSelected(true);
        chkDespachoOtras.setText("g.despacho otras");
        panelFiltros.add(chkDespachoOtras, new AbsoluteConstraints(423, 162, -1, -1));

        panelOpciones.add(panelFiltros, BorderLayout.CENTER);

        scrollOpciones.setPreferredSize(new java.awt.Dimension(200, 402));

        // Both tables start with empty models, and UtilI.fillTable fills them again after each
        // successful query.
        tablaOpciones.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
        ));
        scrollOpciones.setViewportView(tablaOpciones);

        panelOpciones.add(scrollOpciones, BorderLayout.EAST);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        panelDetalle.setBorder(BorderFactory.createTitledBorder(null, "Detalle de Movimientos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelDetalle.setLayout(new BorderLayout());

        tablaDetalle.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
        ));
        // Clicks on the detail table reach mouseClicked, where a double click opens the voucher of
        // the selected row.
        tablaDetalle.addMouseListener(this);
        scrollDetalle.setViewportView(tablaDetalle);

        panelDetalle.add(scrollDetalle, BorderLayout.CENTER);

        panelPrincipal.add(panelDetalle, BorderLayout.CENTER);

        panelAdvertencia.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        lblAdvertencia.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblAdvertencia.setForeground(new java.awt.Color(255, 0, 0));
        lblAdvertencia.setText("ADVERTENCIA: este informe puede tardar en generarse, e interrumpir a otros usuarios varios segundos. Use filtros!");
        panelAdvertencia.add(lblAdvertencia);

        panelPrincipal.add(panelAdvertencia, BorderLayout.SOUTH);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);

        pack();
    }
    
    /**
     * Dispatches by comparing the event source with each component by identity; a source that is
     * not listed is ignored.
     */
    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource()==botonCategoria)
            seleccionarCategoria(evt);
        else if(evt.getSource()==botonPeriodo)
            seleccionarPeriodo(evt);
        else if(evt.getSource()==botonBodega)
            seleccionarBodega(evt);
        else if(evt.getSource()==botonProducto)
            seleccionarProducto(evt);
        else if(evt.getSource()==txtCodigo)
            consultarDesdeCodigo(evt);
        else if(evt.getSource()==botonConsultar)
            consultar(evt);
        else if (evt.getSource() == botonExportar) {
            exportar(evt);
        }else if (evt.getSource() == botonOrigen) {
            seleccionarOrigen(evt);
        }else if (evt.getSource() == botonDestino) {
            seleccionarDestino(evt);
        }
    }
    /**
     * Only the five filter checkboxes send item events here. The code checkbox moves the focus,
     * and the other four branches revert their box when nothing has been picked.
     */
    public void itemStateChanged(ItemEvent evt) {
        if(evt.getSource()==chkCodigo)
            enfocarCodigo(evt);
        else if(evt.getSource()==chkBodega)
            desmarcarBodega(evt);
        else if(evt.getSource()==chkCategoria)
            desmarcarCategoria(evt);
        else if(evt.getSource()==chkProducto)
            desmarcarProducto(evt);
        else if(evt.getSource()==chkPeriodo)
            desmarcarPeriodo(evt);
    }

    /**
     * Only the detail table is registered for mouse events, and only clicks are handled; the other
     * MouseListener methods are empty.
     */
    public void mouseClicked(MouseEvent evt) {
        if(evt.getSource()==tablaDetalle)
            abrirMovimiento(evt);
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    /**
     * Runs on both checking and unchecking. With periodo null the check is undone, and the second
     * item event this causes finds the box already unchecked, so nothing more happens.
     */
    private void desmarcarPeriodo(ItemEvent evt) {
        if(periodo==null)
            chkPeriodo.setSelected(false);
    }

    private void desmarcarProducto(ItemEvent evt) {
        if(producto==null)
            chkProducto.setSelected(false);
    }

    /**
     * Either a category or a subcategory keeps the box checked, which matches generarInforme
     * reading whichever of the two is non-null.
     */
    private void desmarcarCategoria(ItemEvent evt) {
        if(categoria==null && subcategoria==null)
            chkCategoria.setSelected(false);
    }

    private void desmarcarBodega(ItemEvent evt) {
        if(bodega==null)
            chkBodega.setSelected(false);
    }

    /**
     * Takes the same path as the Consultar button; this one is reached by pressing Enter in the
     * code field.
     */
    private void consultarDesdeCodigo(ActionEvent evt) {
        generarInforme();
    }

    private void enfocarCodigo(ItemEvent evt) {
        if(chkCodigo.isSelected())
            txtCodigo.requestFocus();
    }

    /**
     * The search dialog is modal, so getSelectedProduct is read after it closes; null keeps the
     * current product filter unchanged.
     */
    private void seleccionarProducto(ActionEvent evt) {
        ProductSearchDialog diag = new ProductSearchDialog(this, true);
        if(diag.getSelectedProduct()==null)
            return;
        producto = diag.getSelectedProduct();
        txtProducto.setText(""+producto);

        // producto is assigned before the check, so desmarcarProducto lets the check stay.
        // categoria and subcategoria keep their values even though their checkbox is cleared.
        chkProducto.setSelected(true);
        chkCategoria.setSelected(false);//no se puede en ambas
    }

    private void seleccionarBodega(ActionEvent evt) {
        WarehouseSelectDialog diag = new WarehouseSelectDialog(this, true);
        if(diag.getResult()==null)
            return;
        // The generic result is cast to Warehouse, and its name is what the text field shows.
        bodega = (Warehouse) diag.getResult();
        txtBodega.setText(bodega.name);

        chkBodega.setSelected(true);
        actualizarBotones();        
    }

    /**
     * Treats the selected table row as the same row of resultado, since fillTable built the table
     * from it. The voucher number and type come from that row's nVale and tipoVale extra integers.
     */
    private void abrirMovimiento(MouseEvent evt) {
        int fila = tablaDetalle.getSelectedRow();
        // abrir vale si hay doble click
        if (evt.getClickCount() == 2 && fila != -1) {
            InvoiceHelper.openSecondaryDialog(this,false, resultado.getExtraInt(fila, "nVale").intValue(),
                    resultado.getExtraInt(fila, "tipoVale").intValue());
        }
    }

    private void exportar(ActionEvent evt) {
        try {
            // Passes this dialog and the file name Informe_HistorialStockDetalle.html to
            // Informe.exportar; any exception is shown in an error dialog instead of propagating.
            resultado.exportar(this, "Informe_HistorialStockDetalle.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }
    
    private void seleccionarCategoria(ActionEvent evt) {
        CategoryTreeDialog diag = new CategoryTreeDialog(this, true);
        if(diag.getSelected()==null)
            return;
        // isCategoryNode decides which field receives the pick, and the other field is set to null
        // so both are never set at once.
        if(diag.isCategoryNode()){
            categoria = (Category) diag.getSelected();            
            subcategoria = null;
        }else{
            subcategoria = (Subcategory) diag.getSelected();
            categoria = null;
        }
        // Uses the dialog's own text for the node, which works for both node kinds.
        txtCategoria.setText(diag.getSelectedText());
        
        chkCategoria.setSelected(true);
    }

    private void seleccionarPeriodo(ActionEvent evt) {
        // The current period is passed in as the starting value; a null from get() keeps the old
        // period.
        VObtPeriodo diag = new VObtPeriodo(this, null, periodo);
        if(diag.get()==null)
            return;
        periodo = diag.get();
        txtPeriodo.setText(""+periodo);

        chkPeriodo.setSelected(true);
    }

    private void consultar(ActionEvent evt) {
        generarInforme();
    }

    /**
     * Unlike the other pickers there is no checkbox, so once chosen the destination is sent with
     * every query.
     */
    private void seleccionarDestino(ActionEvent evt) {
        SupplierSelectDialog diag = new SupplierSelectDialog(this, true);
        if (diag.getSelected() == null) {
            return;
        }
        destino = (Supplier2) diag.getSelected();
        txtDestino.setText(destino.code);
    }

    private void seleccionarOrigen(ActionEvent evt) {
        SupplierSelectDialog diag = new SupplierSelectDialog(this, true);
        if (diag.getSelected() == null) {
            return;
        }
        origen = (Supplier2) diag.getSelected();
        txtOrigen.setText(origen.code);
    }

    /**
     * Collects the active filters, calls the report service, fills the detail table with one of
     * eight width arrays and fills the side table with the totals.
     */
    private void generarInforme(){
        // Commits pending edits in the dialog's fields before any of their values are read.
        UtilI.commitEdits(this);
        // Each id starts at -1, and periodo and codigo start at null; these are the values sent
        // when a filter is off.
        int workplaceId = -1;
        // This local periodo shadows the field, so the field's value is sent only when chkPeriodo
        // is checked.
        Periodo periodo = null;
        int idCat = -1;
        int idSub = -1;
        int idProd = -1;
        String codigo = null;
        if(chkBodega.isSelected())
            workplaceId = bodega.id;
        if(chkPeriodo.isSelected())
            periodo = this.periodo;
        // Relies on exactly one of categoria and subcategoria being set while the box is checked.
        // A subcategory pick sends idCat -1 together with its own id as idSub.
        if(chkCategoria.isSelected()){
            if(categoria!=null)
                idCat = categoria.id;
            else
                idSub = subcategoria.id;
        }
        if(chkProducto.isSelected())
            idProd = producto.id;
        // Blank text counts as no code filter: with the box checked and the field empty, codigo
        // stays null.
        if(chkCodigo.isSelected() && txtCodigo.getText().length()!=0)
            codigo = txtCodigo.getText();

        int idOrig = -1;
        int idTo = -1;
        if(origen!=null)
            idOrig = origen.id;
        if(destino!=null)
            idTo = destino.id;

        try {
            // The direction, document-type, valuation and format flags are taken straight from the
            // controls in this order, and the second argument is the literal 0.
            resultado = AppContext.ReportService.stockMovementDetail(AppContext.Session,
                    0,
                    workplaceId,
                    periodo,
                    idCat,
                    idSub,
                    idProd,
                    codigo,
                    rbEntradas.isSelected(),
                    rbSalidas.isSelected(),
                    chkFacturas.isSelected(),
                    chkNotas.isSelected(),
                    chkDespachoVta.isSelected(),
                    chkDespachoOtras.isSelected(),
                    chkValesSinDoc.isSelected(),
                    chkValesAjuste.isSelected(),
                    rbAlCosto.isSelected(),
                    rbCostoActual.isSelected(),
                    rbCorto.isSelected(), origen != null ? idOrig : -1, destino != null ? idTo : -1);
        } catch (Exception ex) {
            // On failure the error is shown and the method returns before touching resultado or
            // the tables, so both keep the previous report.
            UtilI.showError(this, ex);
            return;
        }
        // Widths depend on three choices: format, whether a warehouse filter is on, and whether a
        // valuation is chosen. A warehouse filter adds one width (13 instead of 12 in short
        // format). Valuation appends two widths of 10 and uses the fillTable overload that also
        // takes 740.
        if(rbCorto.isSelected()){
            if(workplaceId!=-1){
                if (!rbAlCosto.isSelected() && !rbCostoActual.isSelected()) {
                    final int[] TAMS = new int[]{6, 6, 3, 8, 7, 7, 10,
                                7, 7, 8, 15, 8, 8};
                        UtilI.fillTable(tablaDetalle, TAMS, resultado);
                }else{
                    final int[] TAMS = new int[]{6, 6, 3, 8, 7, 7, 10,
                                7, 7, 8, 15, 8, 8, 10, 10};
                        UtilI.fillTable(tablaDetalle, TAMS, resultado,740);
                }
            }else{
                // Without a warehouse filter the short layout has 12 widths, or 14 when valued.
                if (!rbAlCosto.isSelected() && !rbCostoActual.isSelected()) {
                    final int[] TAMS = new int[]{7, 7, 3, 9, 8, 7, 11, 8, 8,
                            8, 16, 8};
                    UtilI.fillTable(tablaDetalle, TAMS, resultado);
                } else {
                    final int[] TAMS = new int[]{7, 7, 3, 9, 8, 7, 11, 8, 8,
                            8, 16, 8, 10, 10};
                    UtilI.fillTable(tablaDetalle, TAMS, resultado, 740);
                }
            }
        }else{
            // Long format: 16 widths with a warehouse filter, or 18 when valued.
            if(workplaceId!=-1){
                if (!rbAlCosto.isSelected() && !rbCostoActual.isSelected()) {
                    final int[] TAMS = new int[]{4, 5, 5, 5, 3, 10,
                                5, 5, 5,
                                8,
                                6, 6, 7, 14, 6,
                                6};
                        UtilI.fillTable(tablaDetalle, TAMS, resultado);
                }else{
                    final int[] TAMS = new int[]{4, 5, 5, 5, 3, 10,
                                5, 5, 5,
                                8,
                                6, 6, 7, 14, 6,
                                6, 10, 10};
                        UtilI.fillTable(tablaDetalle, TAMS, resultado,740);
                }
            }else{
                // Long format without a warehouse filter: 15 widths, or 17 when valued.
                if(!rbAlCosto.isSelected() && !rbCostoActual.isSelected()){
                    final int[] TAMS = new int[]{4, 5, 5, 5, 3, 10,
                            6, 6, 6,
                            8,
                            7, 7, 7, 15, 6};
                    UtilI.fillTable(tablaDetalle, TAMS, resultado);
                }else{
                    final int[] TAMS = new int[]{4, 5, 5, 5, 3, 10,
                            6, 6, 6,
                            8,
                            7, 7, 7, 15, 6, 10, 10};
                    UtilI.fillTable(tablaDetalle, TAMS, resultado,740);
                }
            }
        }
        // Requests a y offset far beyond any expected table height, so the view moves to the end
        // of the rows.
        scrollDetalle.getViewport().setViewPosition(new Point(0, 1000000));

        final int[] TAMS2= new int[] {55,45};
        // The totals table gets two widths, 55 and 45, and is filled from the report's totals.
        UtilI.fillTable(tablaOpciones, TAMS2, resultado.getInfTotales());
        // resultado is now non-null, so this enables Exportar.
        actualizarBotones();
    }

}
