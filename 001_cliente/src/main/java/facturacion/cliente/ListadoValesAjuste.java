/*
 * Lists adjustment vouchers filtered by issue period, warehouse and warehouse clerk, with an
 * option to keep only vouchers that have details. Pickers store the chosen filter object in a
 * field, fill a read-only text box and tick the matching checkbox. Consultar passes the ticked
 * filters to the report service, then fills the voucher table and a totals table from the returned
 * model. A double click on a voucher row opens it, and Exportar writes the last result to HTML.
 * When reutil.Permiso.ok(572) is false, the warehouse filter is fixed to the user's own warehouse.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.ent.Employee;
import facturacion.ent.Warehouse;

/**
 * Registers itself as the listener for its buttons, checkboxes, and the voucher table's key
 * releases and mouse clicks.
 */
public class ListadoValesAjuste extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {
    /**
     * Chosen filter values, kept when their checkbox is cleared so ticking it again reuses them;
     * bodega may instead be preset from the user's own warehouse.
     */
    private Warehouse bodega;
    private reutil.Periodo periodo;
    private Employee bodeguero;
    /**
     * Last successful query result, null until Consultar succeeds. Column 1 holds each voucher id
     * as an Integer, and whether it is null decides if Exportar is enabled.
     */
    private reutil.Informe valesModel;

    public ListadoValesAjuste(JFrame parent, boolean modal) {
        super(parent, modal);
        // Builds the form, applies the warehouse restriction and shows the window, all from the
        // constructor.
        cargarPredeterminados();
    }

    /**
     * Order matters: the components must exist before the warehouse box and checkbox can be
     * preset, and the window is shown only after that.
     */
    private void cargarPredeterminados() {
        initComponents();
        actualizarExportar();

        // Without this permission the listing is locked to the user's own warehouse
        if (!reutil.Permiso.ok(572)) {
            try {
                // The user's warehouse is looked up by the session's employee id.
                bodega = facturacion.app.AppContext.DataAccess
                        .getUserWarehouse(facturacion.app.AppContext.Session,
                        facturacion.app.AppContext.Session.idEmpleado);
            }
            catch (Exception e) {
                reutil.UtilI.showError(this, e);
                // A failed lookup disposes the dialog before it is ever shown.
                setVisible(false);
                dispose();
                return;
            }

            // With a warehouse found, its filter is ticked and both the checkbox and its picker
            // are disabled, so the choice cannot be changed or cleared here; with none found the
            // filter stays free.
            if (bodega != null) {
                campoBodega.setText(bodega.name);
                chkBodega.setSelected(true);
                chkBodega.setEnabled(false);
                btnBodega.setEnabled(false);
            }
        }

        reutil.UtilI.showWindow(this);
    }

    private void actualizarExportar() {
        // Enables Exportar only once a result exists.
        btnExportar.setEnabled(valesModel != null);
    }

    /**
     * Lays out the filters at fixed coordinates on the left (period, warehouse, clerk, the
     * details-only option, then the two action buttons), the totals table on the right and the
     * voucher table below.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        scrollTotales = new JScrollPane();
        tablaTotales = new JTable();
        panelFiltros = new JPanel();
        btnBodeguero = new JButton();
        campoBodeguero = new JTextField();
        btnPeriodo = new JButton();
        campoPeriodo = new JTextField();
        chkBodeguero = new JCheckBox();
        chkPeriodo = new JCheckBox();
        btnConsultar = new JButton();
        btnExportar = new JButton();
        chkBodega = new JCheckBox();
        campoBodega = new JTextField();
        btnBodega = new JButton();
        chkSoloDetalles = new JCheckBox();
        panelVales = new JPanel();
        scrollVales = new JScrollPane();
        tablaVales = new JTable();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Vales de Ajuste");
        panelPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
        panelPrincipal.setLayout(new java.awt.BorderLayout());

        panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new java.awt.Dimension(484, 183));
        panelOpciones.setLayout(new java.awt.BorderLayout());

        scrollTotales.setPreferredSize(new java.awt.Dimension(235, 402));
        tablaTotales.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                    
                },
                new String[]{
                    
                }
                ));
        scrollTotales.setViewportView(tablaTotales);

        panelOpciones.add(scrollTotales, BorderLayout.EAST);

        panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        btnBodeguero.setText("...");
        btnBodeguero.addActionListener(this);

        panelFiltros.add(btnBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 63, -1, -1));

        campoBodeguero.setEditable(false);
        panelFiltros.add(campoBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 243, -1));

        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);

        panelFiltros.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 9, -1, -1));

        campoPeriodo.setEditable(false);
        panelFiltros.add(campoPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        chkBodeguero.setText("Bodeguero");
        chkBodeguero.addItemListener(this);

        panelFiltros.add(chkBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        chkPeriodo.setText("Período Emisión");
        chkPeriodo.addItemListener(this);

        panelFiltros.add(chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);

        panelFiltros.add(btnConsultar, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 126, -1, -1));

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);

        panelFiltros.add(btnExportar, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 126, -1, -1));

        chkBodega.setText("Bodega");
        chkBodega.addItemListener(this);

        panelFiltros.add(chkBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        campoBodega.setEditable(false);
        panelFiltros.add(campoBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 243, -1));

        btnBodega.setText("...");
        btnBodega.addActionListener(this);

        panelFiltros.add(btnBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 36, -1, -1));

        // Starts ticked and has no listener: it needs no chosen value, and consultar reads its
        // state directly.
        chkSoloDetalles.setSelected(true);
        chkSoloDetalles.setText("Vales sólo c/detalles");
        panelFiltros.add(chkSoloDetalles, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        panelOpciones.add(panelFiltros, BorderLayout.WEST);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        panelVales.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Vales de Ajuste", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelVales.setLayout(new java.awt.BorderLayout());

        tablaVales.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                    
                },
                new String[]{
                    
                }
                ));
        // Key releases in the table only refresh the export button; mouse clicks may open a
        // voucher.
        tablaVales.addKeyListener(this);
        tablaVales.addMouseListener(this);

        scrollVales.setViewportView(tablaVales);

        panelVales.add(scrollVales, BorderLayout.CENTER);

        panelPrincipal.add(panelVales, BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Compares the event source with each button field; any other source is ignored.
        if (ae.getSource() == btnBodeguero)
            seleccionarBodeguero(ae);
        else if (ae.getSource() == btnPeriodo)
            seleccionarPeriodo(ae);
        else if (ae.getSource() == btnConsultar)
            consultar(ae);
        else if (ae.getSource() == btnExportar)
            exportar(ae);
        else if (ae.getSource() == btnBodega)
            seleccionarBodega(ae);
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        // Each handler undoes a tick that has no chosen value behind it; chkSoloDetalles is not
        // routed here.
        if (ie.getSource() == chkBodeguero)
            desmarcarBodeguero(ie);
        else if (ie.getSource() == chkPeriodo)
            desmarcarPeriodo(ie);
        else if (ie.getSource() == chkBodega)
            desmarcarBodega(ie);
    }

    @Override
    public void keyPressed(KeyEvent ke) {
    }

    @Override
    public void keyReleased(KeyEvent ke) {
        // Only key releases on the voucher table are handled.
        if (ke.getSource() == tablaVales)
            alSoltarTecla(ke);
    }

    @Override
    public void keyTyped(KeyEvent ke) {
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        if (me.getSource() == tablaVales)
            abrirVale(me);
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void mousePressed(MouseEvent me) {
    }

    @Override
    public void mouseReleased(MouseEvent me) {
    }

    private void seleccionarBodega(ActionEvent ae) {
        // Modal warehouse picker; cancelling leaves the current filter. Once the filter is locked,
        // btnBodega is disabled and this cannot run.
        WarehouseSelectDialog gui = new WarehouseSelectDialog(this, true);
        if (gui.getResult() == null)
            return;

        bodega = (Warehouse) gui.getResult();
        campoBodega.setText(bodega.name);
        chkBodega.setSelected(true);
    }

    /**
     * Keeps the box from being ticked by hand before a warehouse is chosen; the forced clear
     * raises one more event that changes nothing.
     */
    private void desmarcarBodega(ItemEvent ie) {
        if (bodega == null)
            chkBodega.setSelected(false);
    }

    private void abrirVale(MouseEvent me) {
        // Requires a double click and an existing result.
        if (me.getClickCount() != 2 || valesModel == null)
            return;

        int fila = tablaVales.getSelectedRow();
        // -1 means no row is selected.
        if (fila == -1)
            return;

        // The voucher id sits in column 1 of the model; the voucher opens in a non-modal dialog.
        int voucherID = ((Integer) valesModel.get(fila, 1))
                .intValue();
        new AdjustmentVoucherDialog(this, false, voucherID);
    }

    /**
     * Recomputes the export button with the same test as actualizarExportar.
     */
    private void alSoltarTecla(KeyEvent ke) {
        btnExportar.setEnabled(
                valesModel != null);
    }

    private void exportar(ActionEvent ae) {
        // Reachable only while Exportar is enabled, so valesModel is non-null here.
        try {
            valesModel.exportar(
                    this,
                    "Informe_ListadoValesAjuste.html"
            );
        }
        catch (Exception e) {
            reutil.UtilI.showError(this, e);
        }
    }

    private void desmarcarBodeguero(ItemEvent ie) {
        // Keeps the box from being ticked before a clerk has been picked.
        if (bodeguero == null)
            chkBodeguero.setSelected(false);
    }

    private void desmarcarPeriodo(ItemEvent ie) {
        if (periodo == null)
            chkPeriodo.setSelected(false);
    }

    private void seleccionarPeriodo(ActionEvent ae) {
        // Hands the current period (null before the first pick) to the picker and shows the chosen
        // one's string form.
        reutil.VObtPeriodo gui = new reutil.VObtPeriodo(
                this, null, periodo);
        if (gui.get() == null)
            return;
        periodo = gui.get();
        campoPeriodo.setText("" + periodo);
        chkPeriodo.setSelected(true);
    }

    /**
     * Turns the ticked filters into arguments: -1 for unused ids and null for an unused period,
     * while the details-only flag is always sent. Example: only the period ticked gives that
     * period with warehouseID and clerkID both -1.
     */
    private void consultar(ActionEvent ae) {
        reutil.Periodo period = null;
        int warehouseID = -1;
        int clerkID = -1;

        if (chkPeriodo.isSelected())
            period = periodo;

        // When the warehouse was locked in cargarPredeterminados, this box stays ticked and
        // disabled, so every query is limited to that warehouse.
        if (chkBodega.isSelected())
            warehouseID = bodega.id;

        if (chkBodeguero.isSelected())
            clerkID = bodeguero.id;

        try {
            // A failed query leaves the previous result and both tables as they were.
            valesModel = facturacion.app.AppContext.ReportService
                    .listAdjustmentVouchers(facturacion.app.AppContext.Session,
                    period,
                    warehouseID,
                    clerkID,
                    chkSoloDetalles.isSelected());
        }
        catch (Exception e) {
            reutil.UtilI.showError(this, e);
            return;
        }

        int[] ancho = new int[]{10, 9, 15, 66};
        reutil.UtilI.fillTable(
                tablaVales,
                ancho,
                valesModel);

        // Scroll to the last rows
        scrollVales
                .getViewport()
                .setViewPosition(
                new Point(0, 1000000));

        // The totals table gets its own two-column model from the same result and is filled after
        // the voucher table.
        ancho = new int[]{60, 40};
        reutil.UtilI.fillTable(
                tablaTotales,
                ancho,
                valesModel.getInfTotales());

        actualizarExportar();
    }

    private void seleccionarBodeguero(ActionEvent ae) {
        // Modal employee picker; cancelling leaves the clerk filter as it was.
        EmployeeSelectDialog gui = new EmployeeSelectDialog(this, true);
        if (gui.getSelectedEmployee() == null)
            return;

        bodeguero = gui.getSelectedEmployee();
        campoBodeguero.setText(bodeguero.name);
        chkBodeguero.setSelected(true);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnBodeguero;
    private JButton btnBodega;
    private JButton btnConsultar;
    private JButton btnExportar;
    private JButton btnPeriodo;
    private JCheckBox chkBodeguero;
    private JCheckBox chkBodega;
    private JCheckBox chkSoloDetalles;
    private JCheckBox chkPeriodo;
    private JPanel panelPrincipal;
    private JPanel panelOpciones;
    private JPanel panelVales;
    private JPanel panelFiltros;
    private JScrollPane scrollTotales;
    private JScrollPane scrollVales;
    private JTable tablaVales;
    private JTable tablaTotales;
    private JTextField campoBodeguero;
    private JTextField campoBodega;
    private JTextField campoPeriodo;
    // End of variables declaration//GEN-END:variables

}
