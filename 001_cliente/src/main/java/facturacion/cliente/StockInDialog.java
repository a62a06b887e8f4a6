/*
 * Lets the user split the incoming quantity of one product group across warehouses. The
 * constructor takes the group from the StockAllocator, loads the warehouse list and builds a
 * three-column table. Each warehouse that has a stock level in the group gets a row, prefilled
 * with the quantity already assigned to it in the group's updates. Double-clicking a row asks for
 * a new incoming quantity and recalculates the total. Accept works only when the column total
 * equals the group quantity, then rebuilds the updates with one MissingItem per non-zero row and
 * sets the flag read by isAccepted.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.MissingItem;
import facturacion.ent.ProductStock;
import facturacion.ent.StockLevel;
import facturacion.ent.Warehouse;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog for products that require detail by warehouse. Manually loads one of the item groups
 */
public class StockInDialog extends JDialog implements ActionListener, MouseListener {

    /**
     * The group being edited, taken from the StockAllocator passed to the constructor.
     */
    private ProductStock movement;
    /**
     * The same Vector as movement.updates, not a copy. accept() clears and refills it in place, so
     * the caller sees the new split. Cancel leaves it untouched.
     */
    private Vector details;
    /**
     * Every warehouse returned by the data layer, in list order. Only warehouses with a matching
     * stock level become rows.
     */
    private Vector warehouses;
    /**
     * The warehouse shown in each table row, in row order.
     */
    private Vector rowWarehouses = new Vector();
    /**
     * Column 0 holds the warehouse name, column 1 the current stock and column 2 the incoming
     * quantity that editQuantity changes and accept reads.
     */
    private Informe tableModel;

    /**
     * Set only by accept once the totals match. It is package-visible and also readable through
     * isAccepted.
     */
    boolean accepted = false;

    public StockInDialog(JDialog parent, boolean modal, StockAllocator access, int index) {
        super(parent, modal);

        initComponents();

        // The allocator first maps index to a group index, and that group is then fetched.
        this.movement = access.getGroup(access.groupIndexOf(index));

        this.details = this.movement.updates;

        this.quantityField.setText(Util.getCifraConPuntos(this.movement.quantity, 0));
        this.productField.setText(this.movement.productName);

        // If loading fails the error is shown and the dialog is disposed before showWindow, so
        // isAccepted stays false and the updates are not touched.
        try {
            this.loadTable();
        } catch (Exception e) {
            UtilI.showError(this, e);
            this.setVisible(false);
            this.dispose();
            return;
        }

        UtilI.showWindow(this);
    }

    /**
     * For each warehouse, the inner loop takes the first stock level with the same warehouseId and
     * the innermost loop the first update for that warehouse. A warehouse without a stock level
     * gets no row. For example, with warehouses A and B, a stock level only for A and an update of
     * 5 for A, the table has the single row A, its stock, 5, and the total shows 5.
     */
    private void loadTable() throws Exception {
        this.warehouses = AppContext.DataAccess.getList(AppContext.Session, DocumentTypes.WAREHOUSE_TYPE);
        String[] columnNames = {"Bodega", "Stock", "Cantidad que entra"};

        this.tableModel = new Informe(columnNames);
        //format the quantity columns
        this.tableModel.setTipoCol(1, Informe.COL_CANT);
        this.tableModel.setTipoCol(2, Informe.COL_CANT);
        int[] rightAlign = {1, 2};
        this.tableModel.formatearCifras(rightAlign);

        // Relative column widths passed to fillTable. The same values are used again in
        // editQuantity.
        int[] percentageWidth = new int[]{36, 32, 32};

        // how much from this movement comes from each warehouse?
        for (int i = 0; i < this.warehouses.size(); i++) {
            Warehouse w = (Warehouse) this.warehouses.get(i);
            //get the current stock level for this warehouse
            for (int j = 0; j < this.movement.stockLevels.size(); j++) {
                StockLevel sl = (StockLevel) this.movement.stockLevels.get(j);
                if (sl.warehouseId == w.id) {
                    Vector row = new Vector();
                    row.add(w.name);
                    row.add(sl.stock);
                    // A warehouse that has no update in the group starts at zero.
                    BigDecimal stockIn = BigDecimal.ZERO;
                    for (int k = 0; k < this.details.size(); k++) {
                        MissingItem d = (MissingItem) this.details.get(k);
                        if (d.warehouseId == w.id) {
                            stockIn = d.quantity;
                            break;
                        }
                    }
                    row.add(stockIn);
                    this.tableModel.agregarFila(row);
                    // Kept in step with the table rows, so in accept row i maps back to
                    // rowWarehouses.get(i).
                    this.rowWarehouses.add(w);
                    break;
                }
            }
        }
        UtilI.fillTable(this.table, percentageWidth, this.tableModel);

        //display the total in the text field
        this.totalField.setText(Util.getCifraConPuntos(this.tableModel.getTotalColumnaBD(2), 0));
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup = new ButtonGroup();
        contentPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        productLabel = new JLabel();
        productField = new JTextField();
        scrollPane = new JScrollPane();
        table = new JTable();
        instructionLabel = new JLabel();
        quantityLabel = new JLabel();
        quantityField = new JTextField();
        totalLabel = new JLabel();
        totalField = new JTextField();
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Modificación de generación de actualización de stock");
        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 450, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        contentPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(240, 450, -1, -1));

        productLabel.setText("Producto");
        contentPanel.add(productLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, -1, -1));

        productField.setEditable(false);
        contentPanel.add(productField, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 40, 380, -1));

        table.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{

                }
        ));
        // Registered so that clicks on the table reach editQuantity through mouseClicked. The
        // other mouse callbacks do nothing.
        table.addMouseListener(this);

        scrollPane.setViewportView(table);

        contentPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 150, 380, 250));

        instructionLabel.setForeground(new java.awt.Color(0, 0, 255));
        instructionLabel.setText("1.- HAGA DOBLE CLICK PARA MODIFICAR CANTIDAD QUE ENTRA :");
        contentPanel.add(instructionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 130, -1, -1));

        quantityLabel.setText("Cantidad que entra");
        contentPanel.add(quantityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 70, -1, -1));

        quantityField.setEditable(false);
        quantityField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(quantityField, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 90, 90, -1));

        totalLabel.setText("Total");
        contentPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 410, -1, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(300, 410, 100, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 420, 490));

        pack();
    }//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.cancelButton) {
            this.cancel(e);
        } else if (e.getSource() == this.acceptButton) {
            this.accept(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == this.table) {
            this.editQuantity(e);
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
     * Single clicks are ignored. The prompt starts from the selected row's current value rounded
     * to zero decimals, and a null answer leaves the row unchanged. Unlike StockOutDialog, the new
     * value is not compared with the row's stock.
     */
    private void editQuantity(MouseEvent e) {
        if (e.getClickCount() < 2) {
            return;
        }
        int row = this.table.getSelectedRow();
        BigDecimal q = UtilI.askDecimal(this, "Indique el stock que entrará a la bodega:",
                Util.round((BigDecimal) this.tableModel.get(row, 2), 0), 0, true, DocumentTypes.MAX_QUANTITY);
        if (q == null) {
            return;
        }
        //assign it in the detail
        this.tableModel.set(row, 2, q);
        // The table is refilled from the model after each change so that the edited value appears.
        int[] percentageWidth = new int[]{36, 32, 32};
        UtilI.fillTable(this.table, percentageWidth, this.tableModel);

        //display the total in the text field
        this.totalField.setText(Util.getCifraConPuntos(this.tableModel.getTotalColumnaBD(2), 0));
    }

    /**
     * The group quantity must equal the column total under compareTo, so 10 and 10.000 match. For
     * example, a group quantity of 10 with rows 6, 0 and 4 passes and yields two MissingItem
     * entries, for the first and third warehouses, while rows 6 and 3 trigger the warning and
     * change nothing.
     */
    private void accept(ActionEvent e) {
        if (this.movement.quantity.compareTo(this.tableModel.getTotalColumnaBD(2)) != 0) {
            UtilI.showWarning(this, "No coincide total indicado con el total del detalle.");
            return;
        }
        //assign the quantities to the detail rows
        this.details.clear();
        for (int i = 0; i < this.rowWarehouses.size(); i++) {
            Warehouse w = (Warehouse) this.rowWarehouses.get(i);
            //quantity entered for this warehouse
            BigDecimal stockIn = ((BigDecimal) this.tableModel.get(i, 2)).setScale(3);
            //ignore the zeroes
            if (stockIn.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            MissingItem d = new MissingItem();
            d.warehouseId = w.id;
            d.productId = this.movement.productId;
            d.quantity = stockIn;
            this.details.add(d);
        }
        // Only this path sets accepted. Cancel and window close dispose the dialog with the flag
        // still false.
        this.accepted = true;
        this.setVisible(false);
        this.dispose();
    }

    private void cancel(ActionEvent e) {
        this.setVisible(false);
        this.dispose();
    }

    public boolean isAccepted() {
        return accepted;
    }

    private ButtonGroup buttonGroup;

    private JPanel contentPanel;

    private JButton cancelButton;
    private JButton acceptButton;

    private JLabel productLabel;
    private JTextField productField;

    private JScrollPane scrollPane;
    private JTable table;

    private JLabel instructionLabel;

    private JLabel quantityLabel;
    private JTextField quantityField;

    private JLabel totalLabel;
    private JTextField totalField;
}
