/*
 * Lets the user split the outgoing quantity of one product group across warehouses, in the same
 * way as StockInDialog. Rows come from warehouses that have a stock level in the group, and each
 * is prefilled from the group's existing updates. Double-clicking a row edits it and refreshes the
 * total. When the allocator reports manual mode, an edited quantity may not exceed the row's
 * stock. Accept requires the column total to equal the group quantity, then replaces the updates
 * with one MissingItem per non-zero row and sets the flag read by isAccepted.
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
public class StockOutDialog extends JDialog implements ActionListener, MouseListener {

    /**
     * The group being edited, taken from the StockAllocator passed to the constructor.
     */
    private ProductStock movement;
    /**
     * The same Vector as movement.updates, not a copy. accept() clears and refills it in place, so
     * the caller sees the new split through its own group. Cancel or close leaves it untouched.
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
     * Column 0 holds the warehouse name, column 1 the current stock and column 2 the outgoing
     * quantity that editQuantity changes and accept reads.
     */
    private Informe tableModel;

    /**
     * The constructor overwrites this with access.isManual() before any edit can happen. When it
     * is true, editQuantity rejects a quantity above the row's stock.
     */
    private boolean checkStock = true;

    /**
     * Set only in accept once the totals match, and read through isAccepted.
     */
    private boolean accepted = false;

    public StockOutDialog(JDialog parent, boolean modal, StockAllocator access, int index) {
        super(parent, modal);

        initComponents();

        // The allocator first maps index to a group index, and that group is then fetched.
        this.movement = access.getGroup(access.groupIndexOf(index));

        this.details = this.movement.updates;

        this.quantityField.setText(Util.getCifraConPuntos(this.movement.quantity, 0));
        this.productField.setText(this.movement.productName);

        // Read before loadTable and showWindow, so the flag is in place before the user can edit a
        // row.
        this.checkStock = access.isManual();
        try {
            this.loadTable();
        } catch (Exception e) {
            // If loading fails the error is shown and the dialog is disposed before showWindow, so
            // isAccepted stays false and the updates are not touched.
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
     * gets no row. For example, with warehouses A and B each holding stock, and one update of 3
     * for B, the rows read A with 0 and B with 3, and the total shows 3.
     */
    private void loadTable() throws Exception {
        this.warehouses = AppContext.DataAccess.getList(AppContext.Session, DocumentTypes.WAREHOUSE_TYPE);
        String[] columnNames = {"Bodega", "Stock", "Cantidad que sale"};

        this.tableModel = new Informe(columnNames);
        //format the quantity columns
        int[] rightAlign = {1, 2};
        this.tableModel.formatearCifras(rightAlign);
        this.tableModel.setTipoCol(1, Informe.COL_CANT);
        this.tableModel.setTipoCol(2, Informe.COL_CANT);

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
                    BigDecimal stockOut = BigDecimal.ZERO;
                    for (int k = 0; k < this.details.size(); k++) {
                        MissingItem d = (MissingItem) this.details.get(k);
                        if (d.warehouseId == w.id) {
                            stockOut = d.quantity;
                            break;
                        }
                    }
                    row.add(stockOut);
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
        cancelButton = new JButton();
        acceptButton = new JButton();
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
        contentPanel.add(productLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        productField.setEditable(false);
        contentPanel.add(productField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 380, -1));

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

        contentPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 144, 378, 250));

        instructionLabel.setForeground(new java.awt.Color(0, 0, 255));
        instructionLabel.setText("1.- HAGA DOBLE CLICK PARA MODIFICAR CANTIDAD QUE SALE :");
        contentPanel.add(instructionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));

        quantityLabel.setText("Cantidad que sale");
        contentPanel.add(quantityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));

        quantityField.setEditable(false);
        quantityField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(quantityField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, 81, -1));

        totalLabel.setText("Total");
        contentPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 405, -1, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 405, 90, -1));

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
     * to zero decimals, and a null answer leaves the row unchanged.
     */
    private void editQuantity(MouseEvent e) {
        if (e.getClickCount() < 2) {
            return;
        }
        int row = this.table.getSelectedRow();
        BigDecimal q = UtilI.askDecimal(this, "Indique el stock que saldrá de la bodega:",
                Util.round((BigDecimal) this.tableModel.get(row, 2), 0), 0, true, DocumentTypes.MAX_QUANTITY);
        if (q == null) {
            return;
        }
        // The stock cell is read back by turning its string form into a BigDecimal. For example,
        // with stock 8 and checkStock true, entering 10 shows the warning and leaves the row as it
        // was, while entering 8 is accepted. With checkStock false any answer is stored.
        BigDecimal stock = Util.toBigDecimal("" + this.tableModel.get(row, 1));
        if (this.checkStock && stock.compareTo(q) < 0) {
            UtilI.showWarning(this, "La cantidad sobrepasa el stock, fíjese en el stock actual");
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
     * The group quantity must equal the column total under compareTo. For example, a group
     * quantity of 10 with rows 7 and 3 passes and yields two MissingItem entries, while rows 7 and
     * 2 show the warning and leave the updates as they were.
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
            BigDecimal stockOut = (BigDecimal) this.tableModel.get(i, 2);
            //ignore the zeroes
            if (stockOut.compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            MissingItem d = new MissingItem();
            d.warehouseId = w.id;
            d.productId = this.movement.productId;
            d.quantity = stockOut;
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
