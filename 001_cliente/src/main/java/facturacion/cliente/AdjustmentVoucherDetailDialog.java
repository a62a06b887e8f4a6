/*
 * Shows one adjustment voucher's revisions in a dialog and lets the user build a new revision of
 * its detail lines. initialize loads the latest revision through AppContext.CatalogService, or
 * starts a new one. refreshDetails turns revision.details into table rows, and the button, key and
 * mouse handlers change that in-memory revision until save hands it to saveRevision. The mode
 * field drives the screen: 2 is browsing, 3 and 4 are editing, and updateButtons recomputes which
 * controls are usable after each change. When permission 7022 holds, the user is tied to one
 * warehouse and may only delete or re-assign details of that warehouse.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AdjustmentVoucher;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.VoucherDetail;
import facturacion.ent.VoucherRevision;
import facturacion.ent.Warehouse;
import reutil.UtilFechas;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Table row indexes are used directly as indexes into revision.details, which works because
 * refreshDetails builds exactly one row per detail in list order.
 */
public class AdjustmentVoucherDetailDialog
        extends JDialog implements ActionListener, KeyListener, MouseListener {

    /**
     * Screen state: 2 while browsing stored revisions, 3 or 4 while editing; it stays at its
     * initial 0 if the first load fails.
     */
    private int mode;
    /**
     * When true the dialog exists only to create one revision, and updateButtons closes it as soon
     * as mode is no longer 3.
     */
    private boolean newVoucher = false;
    private AdjustmentVoucher voucher;
    /**
     * The revision being shown or edited; handler changes touch only this object until save sends
     * it to the service.
     */
    private VoucherRevision revision;
    /**
     * Warehouse stamped on newly added details and, for a restricted user, the only warehouse
     * whose details may be deleted or corrected; it stays null until granted, chosen or set by
     * startNewVoucher.
     */
    private Warehouse warehouse;
    /**
     * Replaced by a fresh Informe on every refreshDetails call.
     */
    private Informe detailModel;
    /**
     * Set only in initialize when permission 7022 holds; it disables warehouseButton and turns on
     * the per-warehouse checks in the edit handlers.
     */
    private boolean restricted = false;

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">                          
    private JButton addButton;
    private JButton warehouseButton;
    private JButton cancelButton;
    private JButton nextButton;
    private JButton saveButton;
    private JButton previousButton;
    private JButton menuButton;
    private JButton entryButton;
    private JButton exitButton;
    private JLabel voucherNumberLabel;
    private JLabel addProductLabel;
    private JLabel userLabel;
    private JLabel warehouseLabel;
    private JLabel dateLabel;
    private JLabel typeLabel;
    private JLabel revisionLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel detailPanel;
    private JMenuItem correctWarehouseItem;
    private JPanel toolPanel;
    private JPopupMenu popupMenu;
    private JScrollPane tableScroll;
    private JTable table;
    private JTextField warehouseField;
    private JTextField dateField;
    private JTextField revisionField;
    private JTextField voucherNumberField;
    private JTextField typeField;
    private JTextField userField;
// </editor-fold>                        

    /**
     * Creates new form AdjustmentVoucherDetailDialog
     */
    public AdjustmentVoucherDetailDialog(JDialog parent, boolean modal,
            AdjustmentVoucher voucher, boolean newVoucher) {
        super(parent, modal);
        this.voucher = voucher;
        this.newVoucher = newVoucher;

        // initialize loads the data and shows the window from within the constructor.
        initialize();
    }

    private void initialize() {
        buildUi();

        // For a user with permission 7022 the warehouse comes from the session, and a lookup
        // failure shows the error and stops initialization before the window is shown.
        if (Permiso.ok(7022)) {
            try {
                warehouse = AppContext.DataAccess.getUserWarehouse(
                        AppContext.Session, -1);

            }
            catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            warehouseField.setText(warehouse.name);
            restricted = true;
        }

        // Every settled selection change re-runs updateButtons, which keeps the correct-warehouse
        // menu item tied to having a selected row.
        table.getSelectionModel()
                .addListSelectionListener(new DetailSelectionListener3(this));
        voucherNumberField.setText("" + voucher.number);
        // A new-voucher dialog opens directly in edit mode on the next revision number; otherwise
        // the latest revision is shown in browsing mode.
        if (newVoucher) {
            startNewVoucher();

        }
        else {
            // Load the current revision
            if (!loadCurrentRevision())
                return;
            mode = 2;
            updateButtons();
        }

        UtilI.showWindow(this);
    }

    /**
     * Recomputes each control's enabled state from mode, the voucher, the current revision and
     * permissions; callers invoke it after every mode or detail change.
     */
    final void updateButtons() {
        // For example, once save or cancel sets mode 2 on a new-voucher dialog, the dialog
        // disposes itself here instead of updating its controls.
        if (newVoucher && mode != 3) {
            setVisible(false);
            dispose();
            return;
        }

        // Starting a new revision requires browsing mode, voucher status 0 and an empty remark.
        addButton.setEnabled(mode == 2 && voucher.status == 0 && voucher.remark.length()== 0);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        saveButton.setEnabled(mode == 3 || mode == 4);
        toolPanel.setVisible(mode == 3 || mode == 4);

        // Example: showing revision 2 of a voucher whose lastRevision is 3 enables both arrows; at
        // revision 0 only next is enabled, and at revision 3 only previous.
        previousButton.setEnabled(mode == 2 && revision.number > 0);
        nextButton.setEnabled(mode == 2 && revision.number < voucher.lastRevision);

        int row = table.getSelectedRow();
        correctWarehouseItem.setEnabled((mode == 3 || mode == 4) && row != -1);

        // On top of the checks above, browsing mode also needs permission 570, or permission 571
        // together with a voucher date of today, before adding is allowed.
        if (mode == 2 && !Permiso.ok(570) && (
                !Permiso.ok(571) ||
                !UtilFechas.esHoy(this.voucher.date))) {
            addButton.setEnabled(false);
        }

        // A restricted user keeps the warehouse granted at startup.
        if (restricted)
            warehouseButton.setEnabled(false);
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">                          
    private void buildUi() {
        popupMenu = new JPopupMenu();
        correctWarehouseItem = new JMenuItem();
        mainPanel = new JPanel();
        voucherNumberLabel = new JLabel();
        voucherNumberField = new JTextField();
        detailPanel = new JPanel();
        tableScroll = new JScrollPane();
        table = new JTable();
        toolPanel = new JPanel();
        warehouseLabel = new JLabel();
        warehouseField = new JTextField();
        warehouseButton = new JButton();
        addProductLabel = new JLabel();
        entryButton = new JButton();
        exitButton = new JButton();
        revisionLabel = new JLabel();
        revisionField = new JTextField();
        buttonPanel = new JPanel();
        addButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        menuButton = new JButton();
        userLabel = new JLabel();
        userField = new JTextField();
        dateLabel = new JLabel();
        dateField = new JTextField();
        previousButton = new JButton();
        nextButton = new JButton();
        typeLabel = new JLabel();
        typeField = new JTextField();

        correctWarehouseItem.setText("corregir bodega...");
        correctWarehouseItem.addActionListener(this);
        popupMenu.add(correctWarehouseItem);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Correcci\u00f3n Detalles Vale de Ajuste");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        voucherNumberLabel.setFont(new Font("Tahoma", 1, 12));
        voucherNumberLabel.setText("N\u00b0 Vale");
        mainPanel.add(voucherNumberLabel, new AbsoluteConstraints(144, 9, -1, -1));

        voucherNumberField.setEditable(false);
        mainPanel.add(voucherNumberField, new AbsoluteConstraints(144, 27, 72, -1));

        detailPanel.setBorder(BorderFactory.createTitledBorder("Detalles"));
        detailPanel.setLayout(new BorderLayout());

        // This empty model is replaced by refreshDetails through UtilI.fillTable.
        table.setModel(new DefaultTableModel(
                new Object[][] {

                },
                new String[] {

                }));
        table.addKeyListener(this);
        table.addMouseListener(this);
        tableScroll.setViewportView(table);

        detailPanel.add(tableScroll, BorderLayout.CENTER);

        toolPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        warehouseLabel.setText("BODEGA :    ");
        toolPanel.add(warehouseLabel);

        warehouseField.setEditable(false);
        warehouseField.setPreferredSize(new Dimension(160, 20));
        toolPanel.add(warehouseField);

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        toolPanel.add(warehouseButton);

        addProductLabel.setText("     AGREGAR PRODUCTO :  ");
        toolPanel.add(addProductLabel);

        entryButton.setText("ENTRADA");
        entryButton.addActionListener(this);
        toolPanel.add(entryButton);

        exitButton.setText("SALIDA");
        exitButton.addActionListener(this);
        toolPanel.add(exitButton);

        detailPanel.add(toolPanel, BorderLayout.SOUTH);

        mainPanel.add(detailPanel, new AbsoluteConstraints(9, 63, 648, 207));

        revisionLabel.setFont(new Font("Tahoma", 1, 12));
        revisionLabel.setText("N\u00b0 Revisi\u00f3n");
        mainPanel.add(revisionLabel, new AbsoluteConstraints(234, 9, -1, -1));

        revisionField.setEditable(false);
        mainPanel.add(revisionField, new AbsoluteConstraints(234, 27, 72, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        menuButton.setText("...");
        // The menu button opens its popup on mouse press through mousePressed, not through an
        // action event.
        menuButton.addMouseListener(this);
        buttonPanel.add(menuButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(108, 333, 486, 27));

        userLabel.setText("Usuario");
        mainPanel.add(userLabel, new AbsoluteConstraints(27, 288, -1, -1));

        userField.setEditable(false);
        mainPanel.add(userField, new AbsoluteConstraints(99, 288, 99, -1));

        dateLabel.setFont(new Font("Tahoma", 1, 12));
        dateLabel.setText("Fecha");
        mainPanel.add(dateLabel, new AbsoluteConstraints(324, 9, -1, -1));

        dateField.setEditable(false);
        mainPanel.add(dateField, new AbsoluteConstraints(324, 27, 90, -1));

        previousButton.setText("<");
        previousButton.addActionListener(this);
        mainPanel.add(previousButton, new AbsoluteConstraints(567, 27, -1, -1));

        nextButton.setText(">");
        nextButton.addActionListener(this);
        mainPanel.add(nextButton, new AbsoluteConstraints(612, 27, -1, -1));

        typeLabel.setFont(new Font("Tahoma", 1, 12));
        typeLabel.setText("Tipo Vale");
        mainPanel.add(typeLabel, new AbsoluteConstraints(18, 9, -1, -1));

        typeField.setEditable(false);
        mainPanel.add(typeField, new AbsoluteConstraints(18, 27, 108, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 666, 369));

        pack();
    }// </editor-fold>                        

    /**
     * Routes each action to its handler by comparing the event source with the components
     * registered in buildUi.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == warehouseButton)
            chooseWarehouse(e);

        else if (e.getSource() == entryButton)
            addEntryDetail(e);

        else if (e.getSource() == exitButton)
            addExitDetail(e);

        else if (e.getSource() == addButton)
            onAddButton(e);

        else if (e.getSource() == saveButton)
            save(e);

        else if (e.getSource() == cancelButton)
            cancelEdit(e);

        else if (e.getSource() == previousButton)
            previousRevision(e);

        else if (e.getSource() == nextButton)
            nextRevision(e);

        else if (e.getSource() == correctWarehouseItem)
            correctWarehouse(e);

    }

    /**
     * Only the detail table registers this listener; deleteDetailOnKey decides whether the key has
     * any effect.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == table)
            deleteDetailOnKey(e);
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * The double-click check itself happens inside editDetailOnDoubleClick.
     */
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == table)
            editDetailOnDoubleClick(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        if (e.getSource() == menuButton)
            showPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
    }

    // <editor-fold defaultstate="collapsed" desc=" Obtener Información ">
    private void refreshDetails() {
        // Rebuilds the whole table from revision.details; each row holds an ordinal such as "3.-"
        // for the third detail, the warehouse name, the quantity, the product code and the product
        // name, with one service call per name per detail.
        String[] columnLabels = {" ", "Bodega", "Movimiento",
                                 "C\u00f3digo", "\u00cdtem"};
        detailModel = new Informe(columnLabels);

        // Column 2 is the quantity column and receives quantity formatting.
        detailModel.setTipoCol(2, Informe.COL_CANT);
        detailModel.formatearCifras(new int[] {2});
        // Widths handed to UtilI.fillTable in the same order as columnLabels.
        int[] columnSizes = {6, 17, 11, 15, 51};

        for (int r = 0; r < revision.details.size(); r++) {
            Vector row = new Vector();
            VoucherDetail d = (VoucherDetail) revision.details.get(r);

            row.add((r + 1) + ".-");
            try {
                String warehouseName = AppContext.DataAccess.getWarehouseName(
                        AppContext.Session, d.warehouseId);

                row.add(warehouseName);
            }
            catch (Exception e) {
                // On a lookup failure the method returns before fillTable, so the table keeps
                // showing its previous rows.
                UtilI.showError(this, e);
                return;
            }

            row.add(d.quantity);

            try {
                String productCode = AppContext.CatalogService.getProductCode(
                        AppContext.Session, d.productId);

                String productName = AppContext.CatalogService.getProductName(
                        AppContext.Session, d.productId);

                row.add(productCode);
                row.add(productName);

            }
            catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }

            detailModel.agregarFila(row);
        }

        UtilI.fillTable(table, columnSizes, detailModel);
    }

    /**
     * Fetches the newest revision and records its number as voucher.lastRevision, which bounds the
     * next button; after a fetch failure it shows the error and returns false.
     */
    private boolean loadCurrentRevision() {
        try {
            revision = AppContext.CatalogService.getLastRevision(
                    AppContext.Session, voucher.number);

        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }

        voucher.lastRevision = revision.number;
        showRevision();
        return true;
    }

    /**
     * A null result is reported as a missing revision and, like a service error, leaves the
     * current revision unchanged.
     */
    private boolean loadRevision(int revisionNumber) {
        VoucherRevision r = null;

        try {
            r = AppContext.CatalogService.getRevision(AppContext.Session, voucher.number,
                    revisionNumber);

        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }

        if (r == null) {
            UtilI.showMessage(this, "NO EXISTE Revisi\u00f3n N\u00b0" + revisionNumber);
            return false;
        }

        revision = r;
        showRevision();
        return true;
    }

    private void beginLoading() {
        UtilI.clearFields(this, true);
        refreshDetails();
    }

    /**
     * Clears the form and table first, so a revision with id 0 is left as empty fields and an
     * empty table.
     */
    private void showRevision() {
        beginLoading();

        if (revision.id == 0L)
            return;

        typeField.setText("Vale de Ajuste");
        voucherNumberField.setText("" + voucher.number);
        dateField.setText("" + revision.date);

        // Revision 0 is displayed as "N/A" rather than as a number.
        revisionField.setText("N/A");
        if (revision.number > 0)
            revisionField.setText("" + revision.number);

        if (revision.user != null)
            userField.setText(revision.user);

        // refreshDetails runs here a second time after the one in beginLoading.
        reloadDetails();
    }

    private void reloadDetails() {
        refreshDetails();
    }
    // </editor-fold>

    private void save(ActionEvent e) {
        // UtilI.commitEdits runs before the revision is handed to saveRevision.
        UtilI.commitEdits(this);

        try {
            // The service returns the stored revision number, which replaces the local one and
            // becomes voucher.lastRevision.
            revision.number = AppContext.CatalogService.saveRevision(
                    AppContext.Session, revision);

        }
        catch (Exception e2) {
            // On failure the dialog stays in edit mode with its in-memory details intact, so the
            // save can be retried.
            UtilI.showError(this, e2);
            return;
        }

        if (revision.number > 0)
            revisionField.setText("" + revision.number);

        voucher.lastRevision = revision.number;
        mode = 2;
        updateButtons();
    }

    private void cancelEdit(ActionEvent e) {
        // Discards unsaved edits by reloading the last stored revision from the service.
        loadCurrentRevision();
        mode = 2;
        updateButtons();
    }

    private void deleteDetailOnKey(KeyEvent e) {
        // Deletion works only while editing, only for the Delete key and only with a selected row.
        if (mode != 3 && mode != 4)
            return;

        if (e.getKeyCode() != KeyEvent.VK_DELETE)
            return;

        int row = table.getSelectedRow();

        if (row == -1)
            return;

        // A restricted user cannot remove a detail stamped with another warehouse id.
        if (restricted) {
            VoucherDetail detail = (VoucherDetail) revision.details.get(row);
            if (detail.warehouseId != warehouse.id) {
                UtilI.showWarning(this,
                        "No se puede eliminar detalle pues ud est\u00e1 limitado detalles de vales de stock de su bodega");
                return;
            }
        }

        revision.removeDetail(row);
        // The rebuild renumbers ordinals; removing the second of three details turns the old "3.-"
        // row into "2.-".
        refreshDetails();
        updateButtons();
    }

    private void editDetailOnDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2)
            return;

        int row = table.getSelectedRow();

        if (row == -1)
            return;

        VoucherDetail detail = (VoucherDetail) revision.details.get(row);

        // In browsing mode a double-click only opens a non-modal product view for the detail's
        // product.
        if (mode == 2) {
            new ProductDetailDialog(this, false, detail.productId);

        }
        else {
            // Details of other warehouses are read-only for a restricted user
            int actualMode = mode;
            if (restricted) {
                if (detail.warehouseId != warehouse.id) {
                    actualMode = 2;
                }
            }

            // The detail dialog is modal, so its result is read after the user closes it; a null
            // result leaves the revision untouched.
            VoucherDetailDialog d = new VoucherDetailDialog(this, true,
                    DocumentTypes.ADJUSTMENT_VOUCHER_TYPE, detail, actualMode);

            if (d.getResultado() == null)
                return;

            VoucherDetail edited = d.getResultado();
            // The edited detail replaces the one at the same index.
            revision.setDetail(edited, row);
            reloadDetails();
            updateButtons();
        }
    }

    /**
     * Affects only details added afterwards; existing details keep their warehouse id.
     */
    private void chooseWarehouse(ActionEvent e) {
        WarehouseSelectDialog d = new WarehouseSelectDialog(this, true);

        if (d.getResult() == null)
            return;

        warehouse = (Warehouse) d.getResult();
        warehouseField.setText(warehouse.name);
    }

    private void addEntryDetail(ActionEvent e) {
        // New details need a warehouse, so the user is sent to the warehouse button first.
        if (warehouse == null) {
            UtilI.showWarning(this, "Indique la BODEGA primero");
            warehouseButton.requestFocus();
            return;
        }

        // Cancelling the quantity prompt or the product search returns without adding anything.
        BigDecimal n = UtilI.askDecimal(this, "Cantidad", "1", 0L, false,
                DocumentTypes.QUANTITY_DECIMALS);

        if (n == null)
            return;

        // Entry details keep the quantity as entered.
        VoucherDetail d2 = new VoucherDetail();

        d2.quantity = n;
        d2.warehouseId = warehouse.id;

        ProductSearchDialog d = new ProductSearchDialog(this, true);

        if (d.getSelectedProduct() == null)
            return;

        Product2 product = d.getSelectedProduct();

        d2.unit = product.unit;
        d2.productId = product.id;
        revision.addDetail(d2);
        reloadDetails();
        updateButtons();
    }

    private void onAddButton(ActionEvent e) {
        startNewVoucher();
    }

    /**
     * Steps back one revision; if that load fails the current revision stays, and the dialog
     * returns to browsing mode either way.
     */
    private void previousRevision(ActionEvent e) {
        loadRevision(revision.number - 1);
        mode = 2;
        updateButtons();
    }

    private void nextRevision(ActionEvent e) {
        loadRevision(revision.number + 1);
        mode = 2;
        updateButtons();
    }

    private void addExitDetail(ActionEvent e) {
        if (warehouse == null) {
            UtilI.showWarning(this, "Indique la BODEGA primero");
            warehouseButton.requestFocus();
            return;
        }

        BigDecimal n = UtilI.askDecimal(this, "Cantidad", "1", 0L, false,
                DocumentTypes.QUANTITY_DECIMALS);

        if (n == null)
            return;

        // Example: entering 5 or -5 both yield a stored quantity of -5, since the sign is forced
        // after the product is chosen.
        VoucherDetail d2 = new VoucherDetail();

        d2.quantity = n;
        d2.warehouseId = warehouse.id;

        ProductSearchDialog d = new ProductSearchDialog(this, true);

        if (d.getSelectedProduct() == null)
            return;

        Product2 product = d.getSelectedProduct();

        d2.unit = product.unit;
        d2.productId = product.id;
        // Exits are stored as negative quantities
        d2.quantity = d2.quantity.abs().negate();
        revision.addDetail(d2);
        reloadDetails();
        updateButtons();
    }

    private void showPopup(MouseEvent e) {
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Re-assigns every selected row to the chosen warehouse in one revision.setWarehouse call.
     */
    private void correctWarehouse(ActionEvent e) {
        WarehouseSelectDialog d = new WarehouseSelectDialog(this, true);

        if (d.getResult() == null)
            return;

        Warehouse w = (Warehouse) d.getResult();

        int[] rows = table.getSelectedRows();
        // A restricted user may only correct details that belong to their own warehouse.
        if (restricted) {
            // Each selected detail is checked against the warehouse field, and one mismatch
            // cancels the whole correction before any row changes.
            for (int i = 0; i < rows.length; i++) {
                VoucherDetail detail = (VoucherDetail) revision.details.get(rows[i]);
                if (detail.warehouseId != warehouse.id) {
                    UtilI.showWarning(this,
                            "No se puede corregir detalle pues ud est\u00e1 limitado detalles de vales de stock de su bodega");
                    return;
                }
            }
        }
        revision.setWarehouse(rows, w.id);
        refreshDetails();
        updateButtons();
    }

    /**
     * Loads the last stored revision and edits it in place as the next one; e.g. a last revision 4
     * becomes revision 5 in the form, with its details as the starting point.
     */
    private boolean startNewVoucher() {
        boolean isLoaded = loadCurrentRevision();
        if (!isLoaded) {
            return false;
        }

        revision.number++;
        revisionField.setText("" + revision.number);

        // Unrestricted users start from DocumentTypes.defaultWarehouse; restricted ones keep their
        // granted warehouse.
        if (!restricted) {
            warehouse = DocumentTypes.defaultWarehouse;
            warehouseField.setText(warehouse.name);
        }

        // The new revision is shown under the session user's nick.
        userField.setText(AppContext.Session.nick);
        mode = 3;
        updateButtons();
        return true;
    }
}
