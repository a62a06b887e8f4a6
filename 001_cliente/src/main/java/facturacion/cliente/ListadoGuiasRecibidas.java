/*
 * Swing dialog that lists received dispatch guides, filtered by branch, issue period, supplier,
 * modality and "Por Facturar", and shows the lines of the selected guide. The "..." buttons open
 * selection dialogs that store a supplier, period or branch in a field and tick its checkbox.
 * Consultar reads the ticked filters, asks ReportService for an Informe held in modeloResultados
 * and fills the upper table. Selection changes reach cargarGuiaSeleccionada through
 * SeleccionGuiaListener, which fetches the guide and rebuilds the lower table. A double-click
 * opens the loaded guide, and Exportar writes the last result to HTML.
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
import java.math.BigDecimal;
import java.util.Vector;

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
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.Supplier2;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ListadoGuiasRecibidas extends JDialog implements ActionListener, ItemListener,
                               MouseListener{

    /**
     * Last supplier chosen; it stays set when its checkbox is unticked, and consultar reads it
     * only while chkProveedor is ticked.
     */
    private Supplier2 proveedor;
    private Periodo periodo;
    private Sucursal sucursal;
    /**
     * Result of the last successful query, null until then. A null value keeps Exportar disabled
     * and makes cargarGuiaSeleccionada clear the detail. Each row gives the folio in column 2 and
     * the extras "Tipo" and "IdProveedor".
     */
    private Informe modeloResultados;
    /**
     * Guide whose lines are shown in tablaDetalle; its folio, tipo and supplierId are compared
     * with the selected row to skip a reload.
     */
    private DispatchGuide guiaSeleccionada;

    private JButton btnConsultar;
    private JButton btnPeriodo;
    private JButton btnExportar;
    private ButtonGroup grupoModalidad;
    private JButton btnProveedor;
    private JButton btnSucursal;
    private JCheckBox chkPeriodo;
    private JCheckBox chkPorFacturar;
    private JCheckBox chkProveedor;
    private JCheckBox chkSucursal;
    private JLabel lblModalidad;
    private JPanel panelPrincipal;
    private JPanel panelOpciones;
    private JPanel panelFiltros;
    private JPanel panelGuias;
    private JPanel panelDetalle;
    private JPanel panelAcciones;
    private JScrollPane scrollDetalle;
    private JRadioButton radTraslado;
    private JRadioButton radVenta;
    private JRadioButton radVentaTraslado;
    private JScrollPane scrollGuias;
    private JTable tablaDetalle;
    private JTable tablaGuias;
    private JTextField txtPeriodo;
    private JTextField txtProveedor;
    private JTextField txtSucursal;

    /**
     * Called at startup, after each query and on every selection change.
     */
    void actualizarExportar() {
        btnExportar.setEnabled( modeloResultados != null );
    }

    public ListadoGuiasRecibidas(JFrame parent, boolean modal) {
        super(parent, modal);
        inicializar();
    }

    /**
     * Components must exist before the listener is attached to tablaGuias and before
     * actualizarExportar touches btnExportar; the window is shown only once both are done.
     */
    private void inicializar() {
        crearComponentes();
        tablaGuias.getSelectionModel().addListSelectionListener( new SeleccionGuiaListener(this) );
        actualizarExportar();
        UtilI.showWindow(this);
    }

    /**
     * The options panel goes north, with filter rows at fixed positions (branch y=9, period 36,
     * supplier 63, Por Facturar 90, modality 117, buttons 153). The guide table is in the centre
     * and the detail table south; both tables start with empty models.
     */
    private void crearComponentes() {
        grupoModalidad = new ButtonGroup();
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        panelFiltros = new JPanel();
        btnProveedor = new JButton();
        btnPeriodo = new JButton();
        txtProveedor = new JTextField();
        txtPeriodo = new JTextField();
        chkPorFacturar = new JCheckBox();
        chkPeriodo = new JCheckBox();
        chkProveedor = new JCheckBox();
        panelAcciones = new JPanel();
        btnConsultar = new JButton();
        btnExportar = new JButton();
        lblModalidad = new JLabel();
        radVenta = new JRadioButton();
        radTraslado = new JRadioButton();
        radVentaTraslado = new JRadioButton();
        chkSucursal = new JCheckBox();
        txtSucursal = new JTextField();
        btnSucursal = new JButton();
        panelGuias = new JPanel();
        scrollGuias = new JScrollPane();
        tablaGuias = new JTable();
        panelDetalle = new JPanel();
        scrollDetalle = new JScrollPane();
        tablaDetalle = new JTable();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Listado de Guías de Despacho recibidas");
        panelPrincipal.setPreferredSize(new Dimension(770, 510));
        panelPrincipal.setLayout(new BorderLayout());

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones",
TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new Dimension(493, 214));
        panelOpciones.setLayout(new BorderLayout());

        panelFiltros.setLayout(new AbsoluteLayout());

        btnProveedor.setText("...");
        btnProveedor.addActionListener(this);
        panelFiltros.add(btnProveedor, new AbsoluteConstraints(432, 63, -1, -1));

        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);
        panelFiltros.add(btnPeriodo, new AbsoluteConstraints(315, 36, -1, -1));

        txtProveedor.setEditable(false);
        panelFiltros.add(txtProveedor, new AbsoluteConstraints(144, 63, 288, -1));

        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo, new AbsoluteConstraints(144, 36, 171, -1));

        chkPorFacturar.setText("Por Facturar");
        panelFiltros.add(chkPorFacturar, new AbsoluteConstraints(9, 90, -1, -1));

        chkPeriodo.setText("Período Emisión");
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new AbsoluteConstraints(9, 36, -1, -1));

        chkProveedor.setText("Proveedor");
        chkProveedor.addItemListener(this);
        panelFiltros.add(chkProveedor, new AbsoluteConstraints(9, 63, -1, -1));

        panelAcciones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelAcciones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelAcciones.add(btnExportar);

        panelFiltros.add(panelAcciones, new AbsoluteConstraints(0, 153, 423, -1));

        lblModalidad.setText("Modalidad :");
        panelFiltros.add(lblModalidad, new AbsoluteConstraints(27, 120, -1, -1));

        grupoModalidad.add(radVenta);
        radVenta.setText("Venta");
        panelFiltros.add(radVenta, new AbsoluteConstraints(144, 117, -1, -1));

        grupoModalidad.add(radTraslado);
        radTraslado.setText("Traslado");
        panelFiltros.add(radTraslado, new AbsoluteConstraints(207, 117, -1, -1));

        grupoModalidad.add(radVentaTraslado);
        // Default choice: consultar passes only the radVenta and radTraslado flags, so with this
        // option both flags are false.
        radVentaTraslado.setSelected(true);
        radVentaTraslado.setText("Venta/Traslado");
        panelFiltros.add(radVentaTraslado, new AbsoluteConstraints(288, 117, -1, -1));

        chkSucursal.setText("Sucursal");
        chkSucursal.addItemListener(this);
        panelFiltros.add(chkSucursal, new AbsoluteConstraints(9, 9, -1, -1));

        txtSucursal.setEditable(false);
        panelFiltros.add(txtSucursal, new AbsoluteConstraints(144, 9, 171, -1));

        btnSucursal.setText("...");
        btnSucursal.addActionListener(this);
        panelFiltros.add(btnSucursal, new AbsoluteConstraints(315, 9, -1, -1));

        panelOpciones.add(panelFiltros, BorderLayout.CENTER);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        panelGuias.setBorder(BorderFactory.createTitledBorder("Guías de Despacho"));
        panelGuias.setLayout(new BorderLayout());

        tablaGuias.setModel(new DefaultTableModel(new Object [][] {

            },
            new String [] {

            }
        ));
        tablaGuias.addMouseListener(this);
        scrollGuias.setViewportView(tablaGuias);

        panelGuias.add(scrollGuias, BorderLayout.CENTER);

        panelPrincipal.add(panelGuias, BorderLayout.CENTER);

        panelDetalle.setBorder(BorderFactory.createTitledBorder("Detalle de Guía de Despacho"));
        panelDetalle.setPreferredSize(new Dimension(468, 128));
        panelDetalle.setLayout(new BorderLayout());

        tablaDetalle.setModel(new DefaultTableModel(new Object [][] {

            },
            new String [] {

            }
        ));
        scrollDetalle.setViewportView(tablaDetalle);
        panelDetalle.add(scrollDetalle, BorderLayout.CENTER);

        panelPrincipal.add(panelDetalle, BorderLayout.SOUTH);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);
        pack();
    }

    /**
     * Routes each button to its handler by comparing the event source.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnProveedor)
            seleccionarProveedor(e);
        else if (e.getSource() == btnPeriodo)
            seleccionarPeriodo(e);
        else if (e.getSource() == btnConsultar)
            consultar(e);
        else if (e.getSource() == btnExportar)
            exportar(e);
        else if (e.getSource() == btnSucursal)
            seleccionarSucursal(e);
    }

    /**
     * Fires on both ticking and unticking. A box ticked before a value has been chosen is unticked
     * again at once, so a filter is only active with a value behind it.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == chkPeriodo)
            limpiarPeriodo(e);
        else if (e.getSource() == chkProveedor)
            limpiarProveedor(e);
        else if (e.getSource() == chkSucursal)
            limpiarSucursal(e);
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == tablaGuias)
            abrirDetalle(e);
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
     * Called by SeleccionGuiaListener. With no result or no selected row it clears the detail
     * table.
     */
    void cargarGuiaSeleccionada() {
        int fila = tablaGuias.getSelectedRow();
        if ((modeloResultados == null) || (fila == -1)) {
            guiaSeleccionada = null;
            actualizarTablaDetalle();
            return;
        }

        // The folio, tipo and supplier id together identify the guide. Clicking a row whose guide
        // is already loaded skips the data-access call.
        int folio = (Integer) modeloResultados.get(fila, 2);
        int tipo = (Integer) modeloResultados.getExtra(fila, "Tipo");
        int rut = (Integer) modeloResultados.getExtra(fila, "IdProveedor");
        // The same guide is already loaded
        if ( (guiaSeleccionada != null) && (guiaSeleccionada.folio == folio) &&
          (guiaSeleccionada.tipo == tipo) && (guiaSeleccionada.supplierId == rut) )
            return;

        try {
            // If this fails, the previous guide stays in guiaSeleccionada and the detail table is
            // not rebuilt.
            guiaSeleccionada = AppContext.DataAccess.getGuiaDespacho( AppContext.Session, folio, tipo, rut );
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        actualizarTablaDetalle();
    }

    private void actualizarTablaDetalle() {
        String [] columnas = {"Cantidad", "Ítem", "Precio Unit.", "% desc", "Total"};
        int anchos [] = {11, 59, 11, 8, 11};
        
        // With no guide, the table still shows its five headers and widths, with no rows.
        if (guiaSeleccionada == null) {
            tablaDetalle.setModel( new DefaultTableModel( new Vector(), Util.toVector(columnas)) );
            UtilI.setColumnWidths(tablaDetalle, anchos, true);
            return;
        }

        Vector detalle = guiaSeleccionada.getLines();
        Object [][] datos = new Object[detalle.size()][5];
        for (int i = 0; i < detalle.size(); i++) {

            DocumentLine linea = (DocumentLine) detalle.get(i);

            datos[i][0] = linea.quantity;
            datos[i][1] = linea.description;
            // A productId of 0 means the line has no catalog product. Every other line costs one
            // catalog call, and a failed call returns early, leaving the previous table content in
            // place.
            if (linea.productId != 0) {
                String nombreActual;
                try {
                    nombreActual = AppContext.CatalogService.getProductName( AppContext.Session,
                                                                                             linea.productId );
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                // Mark items whose description differs from the current product name
                if (!nombreActual.equals(linea.description))
                    datos[i][1] = "(*)" + linea.description;
            }
            datos[i][2] = linea.unitPrice;
            datos[i][3] = "";
            // compareTo is used instead of equals so that 0.00 also counts as no discount, because
            // BigDecimal equals also compares scale. A discount of 15 is shown as "15%" and zero
            // leaves the cell empty.
            if (linea.discount.compareTo(new BigDecimal(0)) != 0)
                datos[i][3] = Util.getCifraConPuntos(linea.discount, 0) + "%";
            datos[i][4] = linea.total;
        }

        // Column 0 is typed as quantity and column 2 as price before the numeric columns 0, 2, 3
        // and 4 are formatted and the rows are loaded.
        Informe modelo = new Informe(columnas);
        modelo.setTipoCol(0, reutil.Informe.COL_CANT);
        modelo.setTipoCol(2, reutil.Informe.COL_PREC);
        modelo.formatearCifras( new int [] {0,2,3,4} );            
        modelo.setDatos(datos);
        UtilI.fillTable(tablaDetalle, anchos, modelo);
    }

    /**
     * The first click of a double-click already selects the row, so the listener has loaded
     * guiaSeleccionada before this runs. A double-click with no loaded guide does nothing.
     */
    private void abrirDetalle(MouseEvent e) {
        if (e.getClickCount() != 2)
            return;
        if (guiaSeleccionada == null)
            return;
        new ConsultaGuiaDespacho(this, false,
                                        guiaSeleccionada.folio, guiaSeleccionada.tipo, guiaSeleccionada.supplierId);
    }

    /**
     * Reached only while the button is enabled, that is once modeloResultados is non-null; it
     * always offers the same file name.
     */
    private void exportar(ActionEvent e) {
        try {
            modeloResultados.exportar(this, "Informe_ListadoGuiasDespachoRecibidas.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * If no supplier was ever chosen the box cannot stay ticked. Once one was chosen, ticking and
     * unticking just toggle the filter.
     */
    private void limpiarProveedor(ItemEvent e) {
        if (proveedor == null)
            chkProveedor.setSelected(false);
    }
    
    private void limpiarPeriodo(ItemEvent e) {
        if (periodo == null)
            chkPeriodo.setSelected(false);
    }
    
    /**
     * The current period is offered as the starting value. A null result means the dialog was
     * cancelled, and the previous period is kept.
     */
    private void seleccionarPeriodo(ActionEvent e) {
        VObtPeriodo seleccion = new VObtPeriodo(this, null, periodo);
        if (seleccion.get() == null)
            return;
        periodo = seleccion.get();
        txtPeriodo.setText(""+periodo);
        // The period is stored before ticking, so limpiarPeriodo sees a non-null value and leaves
        // the box ticked.
        chkPeriodo.setSelected(true);
    }

    /**
     * A supplier or branch id of -1 and a null period mean that filter is off. The local periodo
     * hides the field, so only a ticked box passes the stored period.
     */
    private void consultar(ActionEvent e) {
        int rut = -1;
        Periodo periodo = null;
        
        // Safe to read proveedor.id here because limpiarProveedor never lets the box stay ticked
        // while proveedor is null; the same holds for sucursal below.
        if (chkProveedor.isSelected())
            rut = proveedor.id;
        if (chkPeriodo.isSelected())
            periodo = this.periodo;

        int idSucursal = -1;
        if (chkSucursal.isSelected())
            idSucursal = sucursal.id;

        try {
            modeloResultados = AppContext.ReportService.listarGuiasRecibidas(AppContext.Session, 0,
                rut, periodo, radVenta.isSelected(), radTraslado.isSelected(),
                chkPorFacturar.isSelected(), idSucursal);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Widths for the seven columns of the report.
        int anchos [] = {8, 10, 10, 5, 36, 11, 20};
        UtilI.fillTable(tablaGuias, anchos, modeloResultados);
        // Scroll to the last rows
        scrollGuias.getViewport().setViewPosition( new Point(0, 1000000) );
        actualizarExportar();
    }

    /**
     * A null selection means the modal dialog was closed without choosing, so the previous
     * supplier and filter state are kept.
     */
    private void seleccionarProveedor(ActionEvent e) {
        SupplierSelectDialog dlgSeleccion = new SupplierSelectDialog(this, true);
        if (dlgSeleccion.getSelected() == null)
            return;
        proveedor = (Supplier2) dlgSeleccion.getSelected();
        txtProveedor.setText(proveedor.name);
        chkProveedor.setSelected(true);
    }

    private void limpiarSucursal(ItemEvent e) {
        if (sucursal == null)
            chkSucursal.setSelected(false);
    }

    /**
     * As with the supplier, a cancelled choice keeps the previous branch, and storing it before
     * ticking keeps chkSucursal from being unticked.
     */
    private void seleccionarSucursal(ActionEvent e) {
        SeleccionSucursalDialog dlgSeleccion = new SeleccionSucursalDialog(this, true);
        if (dlgSeleccion.obtenerSucursal() == null)
            return;
        sucursal = (Sucursal) dlgSeleccion.obtenerSucursal();
        txtSucursal.setText(sucursal.nombre);
        chkSucursal.setSelected(true);
    }
}
