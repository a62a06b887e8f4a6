/*
 * Lets the user list inventory counts filtered by warehouse, period, category or subcategory, and
 * product, and then inspect the lines of one count. Each "..." button opens a picker that stores
 * the chosen object in a field, fills a read-only text box and ticks the matching checkbox.
 * Consultar turns the ticked filters into query arguments and shows the model the report service
 * returns in the upper table. Selecting a row there fires TomaSelectionListener, which calls
 * cargarToma to fetch that count and llenarDetalle to fill the lower table. A double click opens
 * the loaded count in its own dialog, and Exportar writes the last query result to HTML.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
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

import facturacion.ent.Category;
import facturacion.ent.DetalleToma;
import facturacion.ent.InventoryCount;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import facturacion.ent.Warehouse;
import reutil.Util;

/**
 * Acts as the single listener for its own buttons, checkboxes and the upper table's mouse clicks;
 * the handlers below dispatch on the event source.
 */
public class ListadoTomasInventario extends JDialog implements ActionListener, ItemListener, MouseListener {
    /**
     * Filter values last chosen in the pickers. They stay set when their checkbox is cleared, so
     * ticking the box again reuses the earlier choice without reopening the picker.
     */
    private Warehouse bodega;
    private reutil.Periodo periodo;
    /**
     * After a category pick at most one of categoria and subcategoria is non-null, because
     * seleccionarCategoria clears the other; consultar relies on this to send only one of the two
     * ids.
     */
    private Category categoria;
    private Subcategory subcategoria;
    private Product2 producto;

    /**
     * Result of the last successful query, null until then. Its column 0 holds each count's id as
     * an Integer, which cargarToma reads by row, and whether it is null alone decides if Exportar
     * is enabled.
     */
    private reutil.Informe tomasModel;
    /**
     * Count whose details fill the lower table, or null when no row is selected; abrirDetalle
     * opens this object's id rather than reading the row under the mouse.
     */
    private InventoryCount toma;

    public ListadoTomasInventario(JFrame parent, boolean modal) {
        super(parent, modal);
        // The components must exist before the selection listener is attached to tablaTomas and
        // before the export button state is set.
        initComponents();
        tablaTomas.getSelectionModel().addListSelectionListener(new TomaSelectionListener(this));
        // tomasModel is still null here, so Exportar starts disabled.
        actualizarExportar();
        // Shown last, once the listener and button state are in place.
        reutil.UtilI.showWindow(this);
    }

    /**
     * Package-visible so TomaSelectionListener can call it.
     */
    final void actualizarExportar() {
        btnExportar.setEnabled(tomasModel != null);
    }

    /**
     * Builds the form: the filter rows sit at fixed coordinates (ordering at y 9, then the rows at
     * y 36, 63, 90 and 117), the counts table fills the centre and the detail table the bottom.
     * Every button and checkbox reports to this dialog.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        grupoBotones = new ButtonGroup();
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        panelFiltros = new JPanel();
        btnCategoria = new JButton();
        campoCategoria = new JTextField();
        btnPeriodo = new JButton();
        btnBodega = new JButton();
        campoProducto = new JTextField();
        campoBodega = new JTextField();
        btnProducto = new JButton();
        chkBodega = new JCheckBox();
        chkPeriodo = new JCheckBox();
        chkCategoria = new JCheckBox();
        chkProducto = new JCheckBox();
        campoPeriodo = new JTextField();
        panelBotones = new JPanel();
        btnConsultar = new JButton();
        btnExportar = new JButton();
        etiquetaOrden = new JLabel();
        ordenCombo = new JComboBox<>();
        panelTomas = new JPanel();
        scrollTomas = new JScrollPane();
        tablaTomas = new JTable();
        panelDetalle = new JPanel();
        scrollDetalle = new JScrollPane();
        tablaDetalle = new JTable();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Tomas de Inventario");
        panelPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
        panelPrincipal.setLayout(new java.awt.BorderLayout());

        panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new java.awt.Dimension(457, 214));
        panelOpciones.setLayout(new java.awt.BorderLayout());

        panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        btnCategoria.setText("...");
        btnCategoria.addActionListener(this);

        panelFiltros.add(btnCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 90, -1, -1));

        campoCategoria.setEditable(false);
        panelFiltros.add(campoCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 90, 279, -1));

        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);

        panelFiltros.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 63, -1, -1));

        btnBodega.setText("...");
        btnBodega.addActionListener(this);

        panelFiltros.add(btnBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 36, -1, -1));

        campoProducto.setEditable(false);
        // campoProducto is laid out on the row with the Bodega checkbox and btnBodega (y 36), and
        // campoBodega on the row with the Producto checkbox and btnProducto (y 117); the pickers
        // write to them according to that placement, not to their names.
        panelFiltros.add(campoProducto, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, 171, -1));

        campoBodega.setEditable(false);
        panelFiltros.add(campoBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 117, 279, -1));

        btnProducto.setText("...");
        btnProducto.addActionListener(this);

        panelFiltros.add(btnProducto, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 117, -1, -1));

        chkBodega.setText("Bodega");
        chkBodega.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkBodega.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkBodega.addItemListener(this);

        panelFiltros.add(chkBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        chkPeriodo.setText("Período");
        chkPeriodo.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkPeriodo.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkPeriodo.addItemListener(this);

        panelFiltros.add(chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        chkCategoria.setText("Categoría");
        chkCategoria.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkCategoria.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkCategoria.addItemListener(this);

        panelFiltros.add(chkCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        chkProducto.setText("Producto");
        chkProducto.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkProducto.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkProducto.addItemListener(this);

        panelFiltros.add(chkProducto, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        campoPeriodo.setEditable(false);
        panelFiltros.add(campoPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, 171, -1));

        panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);

        panelBotones.add(btnConsultar);

        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);

        panelBotones.add(btnExportar);

        // Consultar and Exportar share a left-aligned flow panel placed below the filter rows.
        panelFiltros.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 153, 378, 27));

        etiquetaOrden.setText("Ordenamiento");
        panelFiltros.add(etiquetaOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        // The selected index (0 for date then number, 1 for number) is passed unchanged to
        // listInventoryCounts, so reordering these entries changes the sort that is requested.
        ordenCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] {"Fecha->Número", "Número"}));
        panelFiltros.add(ordenCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 9, 171, -1));

        panelOpciones.add(panelFiltros, BorderLayout.CENTER);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        panelTomas.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Tomas de Inventario", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelTomas.setLayout(new java.awt.BorderLayout());

        // Starts with no rows and no columns; consultar replaces the model through fillTable.
        tablaTomas.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Only mouseClicked acts on this table; selection changes arrive through
        // TomaSelectionListener instead.
        tablaTomas.addMouseListener(this);

        scrollTomas.setViewportView(tablaTomas);

        panelTomas.add(scrollTomas, BorderLayout.CENTER);

        panelPrincipal.add(panelTomas, BorderLayout.CENTER);

        panelDetalle.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalle de la Toma de Inventario", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelDetalle.setPreferredSize(new java.awt.Dimension(468, 120));
        panelDetalle.setLayout(new java.awt.BorderLayout());

        tablaDetalle.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        scrollDetalle.setViewportView(tablaDetalle);

        panelDetalle.add(scrollDetalle, BorderLayout.CENTER);

        panelPrincipal.add(panelDetalle, BorderLayout.SOUTH);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Compares the event source with each button field; an event from any other source is
        // ignored.
        if (ae.getSource() == btnCategoria)
            seleccionarCategoria(ae);
        else if (ae.getSource() == btnPeriodo)
            seleccionarPeriodo(ae);
        else if (ae.getSource() == btnBodega)
            seleccionarBodega(ae);
        else if (ae.getSource() == btnProducto)
            seleccionarProducto(ae);
        else if (ae.getSource() == btnConsultar)
            consultar(ae);
        else if (ae.getSource() == btnExportar)
            exportar(ae);
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        // Item events fire both when a box is ticked and when it is cleared; each handler only
        // undoes a tick that has no chosen value behind it.
        if (ie.getSource() == chkBodega)
            desmarcarBodega(ie);
        else if (ie.getSource() == chkPeriodo)
            desmarcarPeriodo(ie);
        else if (ie.getSource() == chkCategoria)
            desmarcarCategoria(ie);
        else if (ie.getSource() == chkProducto)
            desmarcarProducto(ie);
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        if (me.getSource() == tablaTomas)
            abrirDetalle(me);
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

    /**
     * Keeps the box from being ticked by hand before a product has been picked. The
     * setSelected(false) raises one more item event, which finds the box already clear and changes
     * nothing.
     */
    private void desmarcarProducto(ItemEvent ie) {
        if (producto == null)
            chkProducto.setSelected(false);
    }

    /**
     * Either a chosen category or a chosen subcategory is enough to keep the box ticked.
     */
    private void desmarcarCategoria(ItemEvent ie) {
        if (categoria == null && subcategoria == null)
            chkCategoria.setSelected(false);
    }

    private void desmarcarPeriodo(ItemEvent ie) {
        if (periodo == null)
            chkPeriodo.setSelected(false);
    }

    private void desmarcarBodega(ItemEvent ie) {
        if (bodega == null)
            chkBodega.setSelected(false);
    }

    private void seleccionarProducto(ActionEvent ae) {
        // The search dialog is modal, so the result is read only after it closes; with no
        // selection the current filter is left as it was.
        ProductSearchDialog gui = new ProductSearchDialog(this, true);
        if (gui.getSelectedProduct() == null)
            return;

        producto = gui.getSelectedProduct();
        campoBodega.setText("" + producto);
        chkProducto.setSelected(true);
        // A product pick clears the category tick, so a category ticked earlier no longer applies;
        // the category value itself is kept and the reverse is not done.
        chkCategoria.setSelected(false);
    }

    private void seleccionarBodega(ActionEvent ae) {
        // Modal warehouse picker whose result is cast to Warehouse; cancelling leaves the current
        // filter unchanged.
        WarehouseSelectDialog gui = new WarehouseSelectDialog(this, true);
        if (gui.getResult() == null)
            return;

        bodega = (Warehouse) gui.getResult();
        campoProducto.setText(bodega.name);
        chkBodega.setSelected(true);
        actualizarExportar();
    }

    /**
     * Runs after every settled selection change. It reads the count id from column 0 of the
     * selected row, skips the service call when that count is already loaded, and otherwise
     * fetches it and rebuilds the detail table. With no result or no selected row, toma is cleared
     * and the detail table is reset to its bare headers.
     */
    final void cargarToma() {
        int fila = tablaTomas.getSelectedRow();
        if (tomasModel == null || fila < 0) {
            toma = null;
            llenarDetalle();
            return;
        }

        // The cast assumes the report model stores the id as an Integer; it is widened to long for
        // the service call.
        int tomaActual = ((Integer) tomasModel.get(fila, 0))
                .intValue();

        // Same count already loaded
        if (toma != null && toma.id == tomaActual)
            return;

        try {
            toma = facturacion.app.AppContext.CatalogService
                    .getInventoryCount(facturacion.app.AppContext.Session,
                    (long) tomaActual);
        }
        catch (Exception e) {
            reutil.UtilI.showError(this, e);
            // On failure toma and the detail table keep the previously loaded count.
            return;
        }

        llenarDetalle();
    }

    /**
     * Rebuilds the lower table from toma with one row per detail line: warehouse name, new stock,
     * product code and product name. Each name and the code come from a separate service call, so
     * a count with n lines costs 3n calls.
     */
    private void llenarDetalle() {
        String[] encabezado = {
                "Bodega",
                "Stock Nuevo",
                "Código",
                "Ítem"
        };

        // Widths in the same order as encabezado; both arrays must keep the same length.
        int[] ancho = {
                15,
                10,
                11,
                54
        };

        // No count loaded: install an empty model with only the headers, so the columns show with
        // no rows.
        if (toma == null) {
            tablaDetalle.setModel(
                    new DefaultTableModel(
                            new Vector(),
                            Util.toVector(encabezado)
                    )
            );

            reutil.UtilI.setColumnWidths(tablaDetalle, ancho, true);
            return;
        }

        reutil.Informe model = new reutil.Informe(
                encabezado);

        // Column 1, the new stock, is formatted as a number.
        model.setTipoCol(1, reutil.Informe.COL_CANT);
        model.formatearCifras(new int[] { 1 });

        Vector itemList = toma.getDetails();

        for (int i = 0; i < itemList.size(); i++) {
            Vector row = new Vector();
            DetalleToma item = (DetalleToma) itemList.get(i);

            // This local shadows the warehouse filter field and holds only the name text for the
            // row.
            String bodega;
            try {
                bodega = facturacion.app.AppContext.DataAccess
                        .getWarehouseName(facturacion.app.AppContext.Session,
                        item.warehouseId);
            }
            catch (Exception e) {
                reutil.UtilI.showError(this, e);
                // Any lookup failure stops the whole rebuild before fillTable, so the detail table
                // keeps what it showed before.
                return;
            }

            row.add(bodega);
            row.add(item.newStock);

            String productCode;
            String productName;
            try {
                productCode = facturacion.app.AppContext.CatalogService
                        .getProductCode(facturacion.app.AppContext.Session,
                        item.productId);
                productName = facturacion.app.AppContext.CatalogService
                        .getProductName(facturacion.app.AppContext.Session,
                        item.productId);
            }
            catch (Exception e) {
                reutil.UtilI.showError(this, e);
                return;
            }
            row.add(productCode);
            row.add(productName);

            model.agregarFila(row);
        }

        reutil.UtilI.fillTable(
                tablaDetalle,
                ancho,
                model
        );
    }

    private void abrirDetalle(MouseEvent me) {
        // Acts only on a double click. The first click has already changed the selection, so toma
        // normally holds the clicked row's count by then; the dialog is non-modal, so it stays
        // open beside this list.
        if (me.getClickCount() != 2 || toma == null)
            return;

        new InventoryCountDialog(this,
                false,
                toma.id
        );
    }

    /**
     * Reachable only while Exportar is enabled, that is while tomasModel is non-null; it exports
     * the counts list, not the detail table.
     */
    private void exportar(ActionEvent ae) {
        try {
            tomasModel.exportar(
                    this,
                    "Informe_ListadoTomasInventario.html"
            );
        }
        catch (Exception e) {
            reutil.UtilI.showError(this, e);
        }
    }

    private void seleccionarCategoria(ActionEvent ae) {
        // The tree dialog yields either a category or a subcategory node; the chosen one is stored
        // and the other cleared, and cancelling changes neither.
        CategoryTreeDialog gui = new CategoryTreeDialog(
                this,
                true
        );

        if (gui.getSelected() == null)
            return;

        if (gui.isCategoryNode()) {
            categoria = (Category) gui
                    .getSelected();
            subcategoria = null;
        }
        else {
            subcategoria = (Subcategory) gui
                    .getSelected();
            categoria = null;
        }

        campoCategoria.setText(gui.getSelectedText());
        chkCategoria.setSelected(true);
    }

    private void seleccionarPeriodo(ActionEvent ae) {
        // Hands the current period (null before the first pick) to the picker; the text box then
        // shows the period's string form.
        reutil.VObtPeriodo gui = new reutil.VObtPeriodo(
                this, null, periodo);
        if (gui.get() == null)
            return;
        periodo = gui.get();
        campoPeriodo.setText("" + periodo);
        chkPeriodo.setSelected(true);
    }

    /**
     * Turns the ticked filters into query arguments: -1 for each unused id and null for an unused
     * period. Because the desmarcar handlers refuse a tick without a value, each ticked box has
     * its field set here. Example: only Bodega ticked with warehouse 4 gives warehouseID 4 while
     * categoryID, subcategoryID and productID all stay -1.
     */
    private void consultar(ActionEvent ae) {
        int categoryID = -1;
        int subcategoryID = -1;
        reutil.Periodo period = null;
        int warehouseID = -1;
        int productID = -1;

        if (chkCategoria.isSelected()) {
            // When a category is stored, subcategoryID stays -1, and the reverse holds, so at most
            // one of the two ids is sent.
            if (categoria != null)
                categoryID = categoria.id;
            else subcategoryID = subcategoria.id;
        }

        if (chkBodega.isSelected())
            warehouseID = bodega.id;

        if (chkPeriodo.isSelected())
            period = periodo;

        if (chkProducto.isSelected())
            productID = producto.id;

        try {
            // The combo's index chooses the sort. A failed query leaves the previous tomasModel
            // and table in place.
            tomasModel = facturacion.app.AppContext.ReportService
                    .listInventoryCounts(facturacion.app.AppContext.Session,
                    ordenCombo.getSelectedIndex(),
                    warehouseID,
                    period,
                    categoryID,
                    subcategoryID,
                    productID);
        }
        catch (Exception e) {
            reutil.UtilI.showError(this, e);
            return;
        }

        // One width per result column; column 0 of the model is the count id that cargarToma
        // reads.
        int[] ancho = new int[] { 9, 9, 11, 16, 64 };
        reutil.UtilI.fillTable(
                tablaTomas,
                ancho,
                tomasModel);

        // Scroll to the last rows
        scrollTomas
                .getViewport()
                .setViewPosition(
                new Point(0, 1000000));

        // Runs after tomasModel has been replaced, so Exportar now reflects the new result.
        actualizarExportar();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup grupoBotones;
    private JButton btnBodega;
    private JButton btnCategoria;
    private JButton btnConsultar;
    private JButton btnPeriodo;
    private JButton btnExportar;
    private JButton btnProducto;
    /**
     * Raw type; only its selected index is read.
     */
    private JComboBox ordenCombo;
    private JCheckBox chkBodega;
    private JCheckBox chkCategoria;
    private JCheckBox chkPeriodo;
    private JCheckBox chkProducto;
    private JLabel etiquetaOrden;
    private JPanel panelPrincipal;
    private JPanel panelOpciones;
    private JPanel panelFiltros;
    private JPanel panelTomas;
    private JPanel panelDetalle;
    private JPanel panelBotones;
    private JScrollPane scrollDetalle;
    private JScrollPane scrollTomas;
    private JTable tablaDetalle;
    private JTable tablaTomas;
    /**
     * Placed on the warehouse row and filled by seleccionarBodega.
     */
    private JTextField campoProducto;
    private JTextField campoCategoria;
    private JTextField campoPeriodo;
    /**
     * Placed on the product row and filled by seleccionarProducto.
     */
    private JTextField campoBodega;
    // End of variables declaration//GEN-END:variables

}
