/*
 * Dialog for querying and browsing a listing of income declarations (DIN), filtered here by
 * supplier and period. Each filter pairs a checkbox with a read-only field and a "..." button. The
 * button opens a picker, stores the chosen value and ticks the box, while the item handlers untick
 * any box whose value is still missing. Consultar reads only the ticked filters, asks
 * AppContext.ReportService for an Informe and fills the listing and totals tables from it. That
 * Informe is then kept for export and for opening a row's document on double-click. Several
 * filters are built but hidden in the constructor, so their boxes stay unticked and their query
 * arguments stay at -1 or null.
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentTypes;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtOpciones;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own listener for every button, checkbox and the listing table, and dispatches by
 * event source in actionPerformed, itemStateChanged and mouseClicked.
 */
public class DinListingDialog
extends JDialog
implements ActionListener, ItemListener, MouseListener {

    /**
     * Each chosen filter value is null until its picker returns a selection; consultar
     * dereferences them without a null check and relies on the matching checkbox staying ticked
     * only when the value is set.
     */
    private facturacion.ent.Supplier2 proveedor;
    private Periodo periodo;
    private AccountingPeriod periodoContable;
    private Sucursal sucursal;
    private CostCenter centroCosto;
    /**
     * Selected DIN type codes from the options picker, null until chosen; a null or empty vector
     * keeps chkTiposDocumento unticked.
     */
    private Vector tiposDocumento;
    /**
     * Result of the last successful query, null before the first one; it drives the Exportar
     * button and the row lookups in abrirDetalle.
     */
    private Informe listado;

    
    public DinListingDialog(JFrame parent, boolean modal) {

        super(parent, modal);
        initComponents();

        // Filtros ocultos en este listado
        chkSucursal.setVisible(false);
        txtSucursal.setVisible(false);
        btnSucursal.setVisible(false);
        chkCentroCosto.setVisible(false);
        txtCentroCosto.setVisible(false);
        btnCentroCosto.setVisible(false);
        chkPeriodoContable.setVisible(false);
        txtPeriodoContable.setVisible(false);
        btnPeriodoContable.setVisible(false);
        chkMostrarCC.setVisible(false);

        // Hidden checkboxes cannot be ticked by the user, so consultar sends -1 or null for
        // branch, cost center, accounting period and types, and takes the branch without
        // cost-center columns.
        chkTiposDocumento.setVisible(false);
        txtTiposDocumento.setVisible(false);
        btnTiposDocumento.setVisible(false);

        // Registered after initComponents has created the table; the listener calls back
        // actualizarSeleccion and actualizarEstado once a selection change has settled.
        tablaListado.getSelectionModel().addListSelectionListener(
                new facturacion.cliente.DialogSelectionListener2(this));
        // With listado still null, this starts Exportar disabled.
        actualizarEstado();
        // Kept last so the dialog is fully configured before UtilI.showWindow receives it.
        UtilI.showWindow(this);

    }


    /**
     * Export is possible only once a listing exists; this is re-run after each query, after each
     * type selection and on every settled table selection.
     */
    final void actualizarEstado() {
        btnExportar.setEnabled(listado != null);
    }

    
    /** Crea y dispone los componentes de la ventana. */
    private void initComponents() {
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        scrollTotales = new JScrollPane();
        tablaTotales = new JTable();
        panelFiltros = new JPanel();
        panelAcciones = new JPanel();
        btnConsultar = new JButton();
        btnExportar = new JButton();
        scrollCampos = new JScrollPane();
        panelCampos = new JPanel();
        btnCentroCosto = new JButton();
        btnProveedor = new JButton();
        txtCentroCosto = new JTextField();
        txtProveedor = new JTextField();
        txtPeriodoContable = new JTextField();
        txtPeriodo = new JTextField();
        txtSucursal = new JTextField();
        chkCentroCosto = new JCheckBox();
        chkProveedor = new JCheckBox();
        chkPeriodoContable = new JCheckBox();
        chkPeriodo = new JCheckBox();
        chkSucursal = new JCheckBox();
        btnPeriodoContable = new JButton();
        btnPeriodo = new JButton();
        btnSucursal = new JButton();
        chkMostrarCC = new JCheckBox();
        chkTiposDocumento = new JCheckBox();
        txtTiposDocumento = new JTextField();
        btnTiposDocumento = new JButton();
        panelListado = new JPanel();
        scrollListado = new JScrollPane();
        tablaListado = new JTable();

        // Closing the window disposes the dialog instead of only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Declaraciones de Ingreso");
        panelPrincipal.setPreferredSize(new Dimension(770, 510));
        panelPrincipal.setLayout(new BorderLayout());

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new Dimension(493, 135));
        panelOpciones.setLayout(new BorderLayout());

        scrollTotales.setPreferredSize(new Dimension(225, 402));
        // Both tables start with an empty model; consultar fills them through UtilI.fillTable.
        tablaTotales.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        scrollTotales.setViewportView(tablaTotales);

        panelOpciones.add(scrollTotales, BorderLayout.EAST);

        panelFiltros.setLayout(new BorderLayout());

        panelAcciones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        btnConsultar.setText("Consultar");
        // Every button and checkbox registers this dialog as its listener, so a new control also
        // needs a branch in actionPerformed or itemStateChanged.
        btnConsultar.addActionListener(this);
        panelAcciones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelAcciones.add(btnExportar);

        panelFiltros.add(panelAcciones, BorderLayout.SOUTH);

        scrollCampos.setBorder(null);
        scrollCampos.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        panelCampos.setPreferredSize(new Dimension(518, 180));
        // Positions are absolute pixels. Rows sit on a 27-pixel grid in y (9, 36, 117, 144, 171,
        // 198), labels are at x 9 and fields at x 144, and each button follows its field's width
        // (144 + 171 = 315, 144 + 288 = 432).
        panelCampos.setLayout(new AbsoluteLayout());

        btnCentroCosto.setText("...");
        btnCentroCosto.addActionListener(this);
        panelCampos.add(btnCentroCosto, new AbsoluteConstraints(432, 117, -1, -1));

        btnProveedor.setText("...");
        btnProveedor.addActionListener(this);
        panelCampos.add(btnProveedor, new AbsoluteConstraints(432, 36, -1, -1));

        txtCentroCosto.setEditable(false);
        panelCampos.add(txtCentroCosto, new AbsoluteConstraints(144, 117, 288, -1));

        txtProveedor.setEditable(false);
        panelCampos.add(txtProveedor, new AbsoluteConstraints(144, 36, 288, -1));

        txtPeriodoContable.setEditable(false);
        panelCampos.add(txtPeriodoContable, new AbsoluteConstraints(144, 171, 171, -1));

        txtPeriodo.setEditable(false);
        panelCampos.add(txtPeriodo, new AbsoluteConstraints(144, 9, 171, -1));

        txtSucursal.setEditable(false);
        panelCampos.add(txtSucursal, new AbsoluteConstraints(144, 198, 171, -1));

        chkCentroCosto.setText("Centro Costo");
        chkCentroCosto.addItemListener(this);
        panelCampos.add(chkCentroCosto, new AbsoluteConstraints(9, 117, -1, -1));

        chkProveedor.setText("Proveedor");
        chkProveedor.addItemListener(this);
        panelCampos.add(chkProveedor, new AbsoluteConstraints(9, 36, -1, -1));

        chkPeriodoContable.setText("Per\u00edodo Contable");
        chkPeriodoContable.addItemListener(this);
        panelCampos.add(chkPeriodoContable, new AbsoluteConstraints(9, 171, -1, -1));

        chkPeriodo.setText("Per\u00edodo");
        chkPeriodo.addItemListener(this);
        panelCampos.add(chkPeriodo, new AbsoluteConstraints(9, 9, -1, -1));

        chkSucursal.setText("Sucursal");
        chkSucursal.addItemListener(this);
        panelCampos.add(chkSucursal, new AbsoluteConstraints(9, 198, -1, -1));

        btnPeriodoContable.setText("...");
        btnPeriodoContable.addActionListener(this);
        panelCampos.add(btnPeriodoContable, new AbsoluteConstraints(315, 171, -1, -1));

        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);
        panelCampos.add(btnPeriodo, new AbsoluteConstraints(315, 9, -1, -1));

        btnSucursal.setText("...");
        btnSucursal.addActionListener(this);
        panelCampos.add(btnSucursal, new AbsoluteConstraints(315, 198, -1, -1));

        // No listener is attached; the state is only read in consultar, both as a query argument
        // and to choose the column weights.
        chkMostrarCC.setText("mostrar CC");
        panelCampos.add(chkMostrarCC, new AbsoluteConstraints(396, 189, -1, -1));

        chkTiposDocumento.setText("Tipos Doc");
        chkTiposDocumento.addItemListener(this);
        panelCampos.add(chkTiposDocumento, new AbsoluteConstraints(9, 144, -1, -1));

        txtTiposDocumento.setEditable(false);
        panelCampos.add(txtTiposDocumento, new AbsoluteConstraints(144, 144, 288, -1));

        btnTiposDocumento.setText("...");
        btnTiposDocumento.addActionListener(this);
        panelCampos.add(btnTiposDocumento, new AbsoluteConstraints(432, 144, -1, -1));

        scrollCampos.setViewportView(panelCampos);

        panelFiltros.add(scrollCampos, BorderLayout.CENTER);

        panelOpciones.add(panelFiltros, BorderLayout.WEST);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        panelListado.setBorder(BorderFactory.createTitledBorder(null, "Listado de DIN", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelListado.setLayout(new BorderLayout());

        tablaListado.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // The mouse listener handles the double-click that opens a row; selection changes go
        // through DialogSelectionListener2 instead.
        tablaListado.addMouseListener(this);
        scrollListado.setViewportView(tablaListado);

        panelListado.add(scrollListado, BorderLayout.CENTER);

        panelPrincipal.add(panelListado, BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);

        // Sizes the dialog from the preferred sizes set above, with panelPrincipal at 770 by 510.
        pack();
    }


    /**
     * Dispatch compares event sources by identity; a source that matches no control is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnConsultar) consultar(e);
        else if (e.getSource() == btnExportar) exportar(e);
        else if (e.getSource() == btnCentroCosto) seleccionarCentroCosto(e);
        else if (e.getSource() == btnProveedor) seleccionarProveedor(e);
        else if (e.getSource() == btnPeriodoContable) seleccionarPeriodoContable(e);
        else if (e.getSource() == btnPeriodo) seleccionarPeriodo(e);
        else if (e.getSource() == btnSucursal) seleccionarSucursal(e);
        else if (e.getSource() == btnTiposDocumento) seleccionarTiposDocumento(e);
    }


    /**
     * Fires on both ticking and unticking. A handler unticks its box when no value has been
     * picked; the resulting DESELECTED event re-enters the handler, which then finds the box
     * already off and changes nothing, so no loop forms.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == chkCentroCosto) desmarcarCentroCosto(e);
        else if (e.getSource() == chkProveedor) desmarcarProveedor(e);
        else if (e.getSource() == chkPeriodoContable) desmarcarPeriodoContable(e);
        else if (e.getSource() == chkPeriodo) desmarcarPeriodo(e);
        else if (e.getSource() == chkSucursal) desmarcarSucursal(e);
        else if (e.getSource() == chkTiposDocumento) desmarcarTiposDocumento(e);
    }


    /**
     * Only clicks on the listing table matter; the other MouseListener methods exist to satisfy
     * the interface.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == tablaListado) abrirDetalle(e);
    }

    public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}

    public void mousePressed(MouseEvent e) {}

    public void mouseReleased(MouseEvent e) {}


    /** Invocado cuando cambia la seleccion de filas en el listado. */
    final void actualizarSeleccion() {
        limpiar();

    }

    private void limpiar() {
    }

    
    /**
     * The view row index is used directly as the Informe row index: the id comes from column 2,
     * and the type and supplier from that row's extra data. listado is non-null here because the
     * table only gets rows from a query.
     */
    private void abrirDetalle(MouseEvent e) {
        int fila = tablaListado.getSelectedRow();
        // For example, the first click of a double click selects row 4 and returns with count 1;
        // the second click, with count 2, proceeds with fila 4.
        if (e.getClickCount() != 2 || fila == -1) return;

        long id = listado.getLong(fila, 2);
        int tipo = listado.getExtraInt(fila, "tipo");
        int idProveedor = listado.getExtraInt(fila, "idProveedor");
        new DocumentEditDialog(this,
                false, id, idProveedor, tipo);
    }


    /**
     * Reached only while btnExportar is enabled, which means listado is non-null; any failure is
     * shown through UtilI.showError instead of propagating.
     */
    private void exportar(ActionEvent e) {
        try {
            listado.exportar(this, "Informe_ListadoDIN.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    
    private void desmarcarProveedor(ItemEvent e) {
        if (proveedor == null) chkProveedor.setSelected(false);
    }

    
    private void desmarcarPeriodo(ItemEvent e) {
        if (periodo == null) chkPeriodo.setSelected(false);
    }


    private void desmarcarPeriodoContable(ItemEvent e) {
        if (periodoContable == null) chkPeriodoContable.setSelected(false);
    }


    /**
     * A null selection means nothing was chosen, and the previous value and checkbox state are
     * kept.
     */
    private void seleccionarPeriodoContable(ActionEvent e) {
        AccountingPeriodPicker dialog = new AccountingPeriodPicker(this, true);
        if (dialog.getSelected() == null) return;
        periodoContable = (AccountingPeriod) dialog.getSelected();
        txtPeriodoContable.setText("" + periodoContable);
        // Must follow the assignment: ticking fires itemStateChanged, and its handler would untick
        // the box if the value were still null.
        chkPeriodoContable.setSelected(true);
    }


    private void seleccionarPeriodo(ActionEvent e) {
        // The current period is handed to VObtPeriodo; as with the other pickers, a null result
        // leaves everything unchanged.
        VObtPeriodo dialog = new VObtPeriodo(this, null, periodo);
        if (dialog.get() == null) return;
        periodo = dialog.get();
        txtPeriodo.setText("" + periodo);
        chkPeriodo.setSelected(true);
    }

    
    /**
     * Only ticked filters reach the query; an unticked one is sent as -1 (ids) or null (period,
     * types) whatever value is stored. For example, if a supplier is picked and then unticked,
     * idProveedor stays -1.
     */
    private void consultar(ActionEvent e) {
        int idProveedor = -1;
        Periodo periodoLibro = null;
        int idPeriodoContable = -1;
        int idSucursal = -1;
        int idCentroCosto = -1;
        Vector tipos = null;

        // There is no null check here; the item handlers keep a box ticked only while its value is
        // set.
        if (chkProveedor.isSelected()) idProveedor = proveedor.id;

        if (chkPeriodo.isSelected()) periodoLibro = periodo;

        if (chkPeriodoContable.isSelected()) idPeriodoContable = periodoContable.id;

        if (chkSucursal.isSelected()) idSucursal = sucursal.id;

        if (chkCentroCosto.isSelected()) idCentroCosto = centroCosto.id;

        if (chkTiposDocumento.isSelected()) tipos = tiposDocumento;
        
        try {
            // On failure the error is shown and the method returns before touching the tables, so
            // the previous listado, table contents and Exportar state remain.
            listado = AppContext.ReportService.getDinListing(AppContext.Session,
                    0, idProveedor,
                    periodoLibro, idPeriodoContable, idSucursal,
                    idCentroCosto, chkMostrarCC.isSelected(), tipos);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // The two modes use weight arrays of different lengths, 13 versus 11, and only the
        // cost-center mode passes an explicit width of 740.
        if (chkMostrarCC.isSelected()) {
            int[] proporciones = {5, 6, 10, 8, 19, 11, 8, 9, 8, 7, 9, 11, 23};
            UtilI.fillTable(tablaListado, proporciones, listado, 740);
        } else {
            int[] proporciones = {5, 10, 12, 21, 11, 8, 9, 8, 7, 9, 9};
            UtilI.fillTable(tablaListado, proporciones, listado);
        }

        // Se mueve hasta el final de la tabla.
        scrollListado.getViewport().setViewPosition(new Point(0, 1000000));

        // Columnas de totales.
        int[] proporciones = {60, 40};
        // Totals come from the same Informe, with weights 60 and 40 for the totals table.
        UtilI.fillTable(tablaTotales, proporciones, listado.getInfTotales());

        // Re-evaluated so that Exportar becomes enabled now that listado is set.
        actualizarEstado();
        
    }


    /**
     * Follows the same order as the other pickers: return if nothing was chosen, otherwise store
     * the value, show its name, then tick the box.
     */
    private void seleccionarProveedor(ActionEvent e) {
        SupplierSelectDialog dialog = new SupplierSelectDialog(this, true);
        if (dialog.getSelected() == null) return;
        proveedor = (facturacion.ent.Supplier2) dialog.getSelected();
        txtProveedor.setText(proveedor.name);
        chkProveedor.setSelected(true);
    }


    private void desmarcarSucursal(ItemEvent e) {
        if (sucursal == null) chkSucursal.setSelected(false);
    }


    private void seleccionarSucursal(ActionEvent e) {
        SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);
        if (dialog.obtenerSucursal() == null) return;
        sucursal = (Sucursal) dialog.obtenerSucursal();
        txtSucursal.setText(sucursal.nombre);
        chkSucursal.setSelected(true);
    }


    private void desmarcarCentroCosto(ItemEvent e) {
        if (centroCosto == null) chkCentroCosto.setSelected(false);
    }


    private void seleccionarCentroCosto(ActionEvent e) {
        CostCenterDialog2 dialog = new CostCenterDialog2(this, true);
        if (dialog.getResult() == null) return;
        centroCosto = (CostCenter) dialog.getResult();
        txtCentroCosto.setText(centroCosto.name);
        chkCentroCosto.setSelected(true);
    }

    
    /**
     * Offers the six DIN types in a fixed order. Util.selectValues maps the picked entries back
     * against this same array, so its order must match the names and descriptions given to
     * VObtOpciones.
     */
    private void seleccionarTiposDocumento(ActionEvent e) {
        int[] tipos = {
                DocumentTypes.DIN_TYPE_FIRST,
                DocumentTypes.DIN_TYPE_SECOND,
                DocumentTypes.DIN_TYPE_THIRD,
                DocumentTypes.DIN_TYPE_FOURTH,
                DocumentTypes.DIN_TYPE_FIFTH,
                DocumentTypes.DIN_TYPE_SIXTH
        };
        VObtOpciones dialog = new VObtOpciones(this, true,
                "Seleccione documentos a incluir",
                DocumentTypes.getNames(tipos), DocumentTypes.getDescriptions(tipos));
        
        Vector t = dialog.getISels();
        // An empty choice returns early and keeps any earlier types and tick.
        if (t.size() == 0) return;
        tiposDocumento = Util.selectValues(tipos, t);
        txtTiposDocumento.setText(dialog.getRepS());
        chkTiposDocumento.setSelected(true);
        actualizarEstado();
    }

    
    /**
     * Unlike the single-value filters, an empty vector also counts as missing.
     */
    private void desmarcarTiposDocumento(ItemEvent e) {
        if (tiposDocumento == null || tiposDocumento.size() == 0)
            chkTiposDocumento.setSelected(false);
    }


    /**
     * All components are created in initComponents, which runs in the constructor before any
     * listener is attached.
     */
    private JButton btnCentroCosto;
    private JButton btnProveedor;
    private JButton btnConsultar;
    private JButton btnPeriodo;
    private JButton btnExportar;
    private JButton btnPeriodoContable;
    private JButton btnSucursal;
    private JButton btnTiposDocumento;
    private JCheckBox chkCentroCosto;
    private JCheckBox chkProveedor;
    private JCheckBox chkMostrarCC;
    private JCheckBox chkPeriodoContable;
    private JCheckBox chkPeriodo;
    private JCheckBox chkSucursal;
    private JCheckBox chkTiposDocumento;
    private JPanel panelPrincipal;
    private JPanel panelOpciones;
    private JPanel panelListado;
    private JPanel panelFiltros;
    private JPanel panelAcciones;
    private JPanel panelCampos;
    private JScrollPane scrollTotales;
    private JScrollPane scrollCampos;
    private JScrollPane scrollListado;
    private JTable tablaListado;
    private JTable tablaTotales;
    private JTextField txtCentroCosto;
    private JTextField txtProveedor;
    private JTextField txtPeriodoContable;
    private JTextField txtPeriodo;
    private JTextField txtSucursal;
    private JTextField txtTiposDocumento;
    
}
