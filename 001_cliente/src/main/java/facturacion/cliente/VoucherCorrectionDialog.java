/*
 * Lets the user browse and correct the detail lines of a transfer voucher as numbered revisions
 * kept by the catalog service. The dialog holds one VoucherRevision at a time. loadCurrentRevision
 * and loadRevision fetch it, showRevision fills the header and rebuilds the table through
 * loadDetailTable, and the edit handlers change that same object in memory until onSave sends it
 * back. The mode field drives updateState, which enables browsing in mode 2 or editing in modes 3
 * and 4; updateState reads the revision, so a revision must be loaded first. Opened with
 * newRevisionOnly, the dialog goes straight into a new revision and closes once it leaves mode 3.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.TransferVoucher;
import facturacion.ent.VoucherDetail;
import facturacion.ent.VoucherRevision;
import facturacion.ent.Warehouse;
import reutil.UtilFechas;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

public class VoucherCorrectionDialog extends JDialog implements ActionListener, KeyListener, MouseListener
{
    // 2 shows a saved revision; 3 and 4 allow editing the details
    private int mode;
    /**
     * When true, the dialog exists only to produce one new revision. updateState disposes it as
     * soon as mode is anything but 3, so a save or a cancel closes it.
     */
    private boolean newRevisionOnly = false;
    /**
     * Supplied by the caller and changed here: its lastRevision is overwritten after each load of
     * the latest revision and after each save, and it is the upper bound for the next button.
     */
    private TransferVoucher voucher;

    /**
     * The revision on screen and, in edit modes, the object being edited. Table rows map one to
     * one, by index, to its details list.
     */
    private VoucherRevision revision;
    /**
     * Rebuilt on every loadDetailTable call and handed to UtilI.fillTable.
     */
    private Informe tableData;

    private JButton newRevisionButton;
    private JButton destinationButton;
    private JButton originButton;
    private JButton cancelButton;
    private JButton nextButton;
    private JButton saveButton;
    private JButton previousButton;
    private JButton addProductButton;

    private JLabel voucherNumberLabel;
    private JLabel addLabel;
    private JLabel originLabel;
    private JLabel userLabel;
    private JLabel destinationLabel;
    private JLabel dateLabel;
    private JLabel typeLabel;
    private JLabel revisionLabel;

    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel warehousePanel;
    private JPanel detailsPanel;
    private JPanel addPanel;

    private JScrollPane scrollPane;

    private JTable detailTable;

    private JTextField destinationField;
    private JTextField originField;
    private JTextField dateField;
    private JTextField revisionField;
    private JTextField voucherNumberField;
    private JTextField typeField;
    private JTextField userField;

    public VoucherCorrectionDialog(JDialog owner, boolean modal, TransferVoucher voucher, boolean newRevisionOnly)
    {
        super(owner, modal);
        this.voucher = voucher;
        this.newRevisionOnly = newRevisionOnly;

        init();
    }

    /**
     * The voucher number is filled before any revision loads. If loading fails, the dialog closes.
     */
    private void init()
    {
        initComponents();
        this.voucherNumberField.setText("" + this.voucher.number);

        // In new-revision-only mode, startNewRevision loads the latest revision, sets mode 3 and
        // calls updateState itself. Otherwise the latest revision is shown read-only in mode 2.
        if (this.newRevisionOnly)
        {
            if (!this.startNewRevision())
            {
                this.dispose();

                return;
            }
        }
        else
        {
            if (!this.loadCurrentRevision())
            {
                this.dispose();

                return;
            }

            this.mode = 2;
            this.updateState();
        }

        UtilI.showWindow(this);
    }

    private void updateState()
    {
        // Any mode other than 3 ends a new-revision-only session, for example the mode 2 set by
        // onSave or onCancel.
        if (this.newRevisionOnly && this.mode != 3)
        {
            this.setVisible(false);
            this.dispose();

            return;
        }

        // A new revision can be started only while browsing, and only when voucher.status is 0 and
        // voucher.reference is empty.
        this.newRevisionButton.setEnabled((this.mode == 2) && (this.voucher.status == 0) && (this.voucher.reference.length() == 0));
        // Save, cancel, both warehouse pickers and the add panel share the same edit-mode
        // condition, mode 3 or 4.
        this.cancelButton.setEnabled((this.mode == 3) || (this.mode == 4));
        this.saveButton.setEnabled((this.mode == 3) || (this.mode == 4));
        this.originButton.setEnabled((this.mode == 3) || (this.mode == 4));
        this.destinationButton.setEnabled((this.mode == 3) || (this.mode == 4));
        this.addPanel.setVisible((this.mode == 3) || (this.mode == 4));
        // Browsing runs from revision 0 to voucher.lastRevision. For example, with lastRevision 3,
        // viewing revision 3 enables only the previous button, and viewing revision 0 enables only
        // the next button.
        this.previousButton.setEnabled((this.mode == 2) && (this.revision.revisionNumber > 0));
        this.nextButton.setEnabled((this.mode == 2) && (this.revision.revisionNumber < this.voucher.lastRevision));

        // Permission 580 allows a new revision at any time, and 581 only when the voucher date is
        // today; without either, the button is turned off even if the checks above passed. Only
        // mode 2 needs this test, because in other modes the button is already disabled.
        if ((this.mode == 2) && !Permiso.ok(580) && !(Permiso.ok(581) && UtilFechas.esHoy(this.voucher.date)))
        {
            this.newRevisionButton.setEnabled(false);
        }
    }

    private void initComponents()
    {
        this.mainPanel = new JPanel();
        this.voucherNumberLabel = new JLabel();
        this.voucherNumberField = new JTextField();
        this.detailsPanel = new JPanel();
        this.scrollPane = new JScrollPane();
        this.detailTable = new JTable();
        this.addPanel = new JPanel();
        this.addLabel = new JLabel();
        this.addProductButton = new JButton();
        this.revisionLabel = new JLabel();
        this.revisionField = new JTextField();
        this.buttonPanel = new JPanel();
        this.newRevisionButton = new JButton();
        this.saveButton = new JButton();
        this.cancelButton = new JButton();
        this.userLabel = new JLabel();
        this.userField = new JTextField();
        this.dateLabel = new JLabel();
        this.dateField = new JTextField();
        this.previousButton = new JButton();
        this.nextButton = new JButton();
        this.typeLabel = new JLabel();
        this.typeField = new JTextField();
        this.warehousePanel = new JPanel();
        this.originLabel = new JLabel();
        this.destinationLabel = new JLabel();
        this.originField = new JTextField();
        this.destinationField = new JTextField();
        this.originButton = new JButton();
        this.destinationButton = new JButton();

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Correcci\u00f3n Detalles Vale de Traspaso");
        this.getContentPane().setLayout(new AbsoluteLayout());

        this.mainPanel.setLayout(new AbsoluteLayout());
        this.voucherNumberLabel.setFont(new Font("Tahoma", 1, 12));
        this.voucherNumberLabel.setText("N\u00b0 Vale");
        this.mainPanel.add(this.voucherNumberLabel, new AbsoluteConstraints(144, 9, -1, -1));

        this.voucherNumberField.setEditable(false);

        this.mainPanel.add(this.voucherNumberField, new AbsoluteConstraints(144, 27, 72, -1));

        this.detailsPanel.setBorder(BorderFactory.createTitledBorder("Detalles"));
        this.detailsPanel.setLayout(new BorderLayout());

        // The empty model is a placeholder; loadDetailTable builds the real columns and rows.
        this.detailTable.setModel(new DefaultTableModel
        (
            new Object[ 0 ][ 0 ],
            new String[]
            {
            }
        ));
        // Key and mouse events reach onTableKey and onTableClick through the listener methods
        // below.
        this.detailTable.addKeyListener(this);
        this.detailTable.addMouseListener(this);
        this.scrollPane.setViewportView(this.detailTable);

        this.detailsPanel.add(this.scrollPane, BorderLayout.CENTER);

        this.addPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        this.addLabel.setText("     AGREGAR :  ");
        this.addPanel.add(this.addLabel);

        this.addProductButton.setText("Producto");
        this.addProductButton.addActionListener(this);
        this.addPanel.add(this.addProductButton);

        this.detailsPanel.add(this.addPanel, BorderLayout.SOUTH);

        this.mainPanel.add(this.detailsPanel, new AbsoluteConstraints(9, 126, 648, 189));

        this.revisionLabel.setFont(new Font("Tahoma", 1, 12));
        this.revisionLabel.setText("N\u00b0 Revisi\u00f3n");
        this.mainPanel.add(this.revisionLabel, new AbsoluteConstraints(234, 9, -1, -1));

        this.revisionField.setEditable(false);

        this.mainPanel.add(this.revisionField, new AbsoluteConstraints(234, 27, 72, -1));

        this.buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        this.newRevisionButton.setText("Agregar");
        this.newRevisionButton.addActionListener(this);
        this.buttonPanel.add(this.newRevisionButton);

        this.saveButton.setText("Guardar");
        this.saveButton.addActionListener(this);
        this.buttonPanel.add(this.saveButton);

        this.cancelButton.setText("Cancelar");
        this.cancelButton.addActionListener(this);
        this.buttonPanel.add(this.cancelButton);

        this.mainPanel.add(this.buttonPanel, new AbsoluteConstraints(108, 369, 486, 27));

        this.userLabel.setText("Usuario");
        this.mainPanel.add(this.userLabel, new AbsoluteConstraints(27, 333, -1, -1));

        this.userField.setEditable(false);

        this.mainPanel.add(this.userField, new AbsoluteConstraints(99, 333, 99, -1));

        this.dateLabel.setFont(new Font("Tahoma", 1, 12));
        this.dateLabel.setText("Fecha");
        this.mainPanel.add(this.dateLabel, new AbsoluteConstraints(324, 9, -1, -1));

        this.dateField.setEditable(false);

        this.mainPanel.add(this.dateField, new AbsoluteConstraints(324, 27, 90, -1));

        this.previousButton.setText("<");
        this.previousButton.addActionListener(this);
        this.mainPanel.add(this.previousButton, new AbsoluteConstraints(567, 27, -1, -1));

        this.nextButton.setText(">");
        this.nextButton.addActionListener(this);
        this.mainPanel.add(this.nextButton, new AbsoluteConstraints(612, 27, -1, -1));

        this.typeLabel.setFont(new Font("Tahoma", 1, 12));
        this.typeLabel.setText("Tipo Vale");
        this.mainPanel.add(this.typeLabel, new AbsoluteConstraints(18, 9, -1, -1));

        this.typeField.setEditable(false);

        this.mainPanel.add(this.typeField, new AbsoluteConstraints(18, 27, 108, -1));

        this.warehousePanel.setBorder(BorderFactory.createTitledBorder("Origen y Destino"));
        this.warehousePanel.setLayout(new AbsoluteLayout());

        this.originLabel.setText("Bodega ORIGEN");
        this.warehousePanel.add(this.originLabel, new AbsoluteConstraints(18, 27, -1, -1));

        this.destinationLabel.setText("Bodega DESTINO");
        this.warehousePanel.add(this.destinationLabel, new AbsoluteConstraints(297, 27, -1, -1));

        this.originField.setEditable(false);

        this.warehousePanel.add(this.originField, new AbsoluteConstraints(117, 27, 126, -1));

        this.destinationField.setEditable(false);

        this.warehousePanel.add(this.destinationField, new AbsoluteConstraints(396, 27, 126, -1));

        this.originButton.setText("...");
        this.originButton.addActionListener(this);
        this.warehousePanel.add(this.originButton, new AbsoluteConstraints(243, 27, -1, -1));

        this.destinationButton.setText("...");
        this.destinationButton.addActionListener(this);
        this.warehousePanel.add(this.destinationButton, new AbsoluteConstraints(522, 27, -1, -1));

        this.mainPanel.add(this.warehousePanel, new AbsoluteConstraints(9, 54, 585, 63));

        this.getContentPane().add(this.mainPanel, new AbsoluteConstraints(0, 0, 666, 405));

        this.pack();
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == this.addProductButton)
        {
            this.onAddProduct(event);
        }
        else if (event.getSource() == this.newRevisionButton)
        {
            this.onNewRevision(event);
        }
        else if (event.getSource() == this.saveButton)
        {
            this.onSave(event);
        }
        else if (event.getSource() == this.cancelButton)
        {
            this.onCancel(event);
        }
        else if (event.getSource() == this.previousButton)
        {
            this.onPrevious(event);
        }
        else if (event.getSource() == this.nextButton)
        {
            this.onNext(event);
        }
        else if (event.getSource() == this.originButton)
        {
            this.onChooseOrigin(event);
        }
        else if (event.getSource() == this.destinationButton)
        {
            this.onChooseDestination(event);
        }
    }

    @Override
    public void keyPressed(KeyEvent event)
    {
        if (event.getSource() == this.detailTable)
        {
            this.onTableKey(event);
        }
    }

    /**
     * Only keyPressed and mouseClicked act. The other listener methods are required by the
     * interfaces and do nothing.
     */
    @Override
    public void keyReleased(KeyEvent event)
    {
    }

    @Override
    public void keyTyped(KeyEvent event)
    {
    }

    @Override
    public void mouseClicked(MouseEvent event)
    {
        if (event.getSource() == this.detailTable)
        {
            this.onTableClick(event);
        }
    }

    @Override
    public void mouseEntered(MouseEvent event)
    {
    }

    @Override
    public void mouseExited(MouseEvent event)
    {
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
    }

    @Override
    public void mouseReleased(MouseEvent event)
    {
    }

    /**
     * Rebuilds the table from revision.details, fetching warehouse names and the product code and
     * description for each line through AppContext. A failed lookup shows the error and returns
     * before fillTable, so the table is not refreshed.
     */
    private void loadDetailTable()
    {
        String[] columns =
        {
            " ", "Bodega Origen", "Bodega Destino", "Movimiento", "C\u00f3digo", "\u00cdtem"
        };

        this.tableData = new Informe(columns);
        // Column 3 holds detail.quantity and is typed and formatted as a quantity column.
        this.tableData.setTipoCol(3, Informe.COL_CANT);
        this.tableData.formatearCifras(new int[]{3});

        // Widths follow the same order as the six column titles.
        int[] widths =
        {
            6, 16, 16, 12, 15, 35
        };
        int row = 0;

        while (row < this.revision.details.size())
        {
            Vector rowData = new Vector();
            VoucherDetail detail = (VoucherDetail) this.revision.details.get(row);
            // Row labels count from 1, so the first detail shows as 1.-. The table row index still
            // equals the details index, which the delete and double-click handlers rely on.
            rowData.add(row + 1 + ".-");

            String originName;
            String destinationName;

            try
            {
                originName = AppContext.DataAccess.getWarehouseName(AppContext.Session, detail.originWarehouse);
                destinationName = AppContext.DataAccess.getWarehouseName(AppContext.Session, detail.destinationWarehouse);
            }
            catch (Exception ex)
            {
                UtilI.showError(this, ex);

                return;
            }

            rowData.add(originName);
            rowData.add(destinationName);
            rowData.add(detail.quantity);

            try
            {
                // The fetched code and description are written into the detail itself, so lines
                // added in onAddProduct, which carry no product code, get it here.
                detail.productCode = AppContext.CatalogService.getProductCode(AppContext.Session, detail.productId);
                detail.description = AppContext.CatalogService.getProductDescription(AppContext.Session, detail.productId);
            }
            catch (Exception ex)
            {
                UtilI.showError(this, ex);

                return;
            }

            rowData.add(detail.productCode);
            rowData.add(detail.description);
            this.tableData.agregarFila(rowData);

            ++row;
        }

        UtilI.fillTable(this.detailTable, widths, this.tableData);
    }

    /**
     * Fetches the latest revision and records its number as voucher.lastRevision, so the next
     * button's bound follows the service. Returns false only when the service throws, after
     * showing the error.
     */
    private boolean loadCurrentRevision()
    {
        VoucherRevision loaded;

        try
        {
            loaded = AppContext.CatalogService.getLastRevision(AppContext.Session, this.voucher.number);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);

            return false;
        }

        this.revision = loaded;
        this.voucher.lastRevision = loaded.revisionNumber;
        this.showRevision();

        return true;
    }

    /**
     * Fetches one revision by number. On an exception or a null result it returns false and leaves
     * the current revision and the form untouched.
     */
    private boolean loadRevision(int revisionNumber)
    {
        VoucherRevision loaded;

        try
        {
            loaded = AppContext.CatalogService.getRevision(AppContext.Session, this.voucher.number, revisionNumber);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);

            return false;
        }

        if (loaded == null)
        {
            UtilI.showWarning(this, "NO EXISTE Revisi\u00f3n N\u00b0" + revisionNumber);

            return false;
        }
        else
        {
            this.revision = loaded;
            this.showRevision();

            return true;
        }
    }

    private void clearForm()
    {
        UtilI.clearFields(this, true);
        this.loadDetailTable();
    }

    private void showRevision()
    {
        // The form is cleared first, so a revision with id 0 leaves blank fields rather than those
        // of the revision shown before.
        this.clearForm();

        if (this.revision.id == 0L)
        {
            return;
        }

        this.typeField.setText("Vale de Traspaso");
        this.voucherNumberField.setText("" + this.voucher.number);
        this.dateField.setText("" + this.revision.date);
        // Revision 0 displays as N/A; any higher number replaces that text below.
        this.revisionField.setText("N/A");

        if (this.revision.revisionNumber > 0)
        {
            this.revisionField.setText("" + this.revision.revisionNumber);
        }

        String originName;
        String destinationName;

        try
        {
            originName = AppContext.DataAccess.getWarehouseName(AppContext.Session, this.revision.originWarehouse);
            destinationName = AppContext.DataAccess.getWarehouseName(AppContext.Session, this.revision.destinationWarehouse);
        }
        catch (Exception ex)
        {
            // If a warehouse lookup fails, the header stays partly filled and refreshDetails is
            // skipped.
            UtilI.showError(this, ex);

            return;
        }

        this.originField.setText(originName);
        this.destinationField.setText(destinationName);

        if (this.revision.userName != null)
        {
            this.userField.setText(this.revision.userName);
        }

        this.refreshDetails();
    }

    private void refreshDetails()
    {
        this.loadDetailTable();
    }

    private void onSave(ActionEvent event)
    {
        UtilI.commitEdits(this);

        // Origin and destination must differ. The check compares only the revision's header
        // warehouses, and on failure the dialog stays in edit mode.
        if (this.revision.originWarehouse == this.revision.destinationWarehouse)
        {
            UtilI.showWarning(this, "La bodega de destino no puede ser la misma de origen.");

            return;
        }

        try
        {
            // The service returns the number under which it stored the revision, and that number
            // replaces the one set locally.
            this.revision.revisionNumber = AppContext.CatalogService.saveRevision(AppContext.Session, this.revision);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);

            return;
        }

        if (this.revision.revisionNumber > 0)
        {
            this.revisionField.setText("" + this.revision.revisionNumber);
        }

        // The saved revision becomes the latest, so browsing after a save can reach it. Mode 2
        // returns to browsing, which closes a new-revision-only dialog.
        this.voucher.lastRevision = this.revision.revisionNumber;
        this.mode = 2;
        this.updateState();
    }

    private void onCancel(ActionEvent event)
    {
        // Edits live only in the in-memory revision, so reloading the latest revision from the
        // service discards them, including the number raised by startNewRevision.
        this.loadCurrentRevision();
        this.mode = 2;
        this.updateState();
    }

    private void onTableKey(KeyEvent event)
    {
        // Deleting works only in edit modes, only with the Delete key and only on a selected row.
        if ((this.mode != 3) && (this.mode != 4))
        {
            return;
        }

        if (event.getKeyCode() != KeyEvent.VK_DELETE)
        {
            return;
        }

        int selectedRow = this.detailTable.getSelectedRow();

        if (selectedRow == -1)
        {
            return;
        }

        // The selected table row index is also the details index, because loadDetailTable adds
        // rows in details order.
        this.revision.removeDetail(selectedRow);
        this.loadDetailTable();
        this.updateState();
    }

    private void onTableClick(MouseEvent event)
    {
        // Only double clicks act; a single click just selects the row.
        if (event.getClickCount() != 2)
        {
            return;
        }

        int selectedRow = this.detailTable.getSelectedRow();

        if (selectedRow == -1)
        {
            return;
        }

        VoucherDetail detail = (VoucherDetail) this.revision.details.get(selectedRow);

        // While browsing, a double click opens a non-modal product view for the line's product. In
        // edit modes, a modal VoucherDetailDialog edits the line, and a null result means it was
        // closed without changes.
        if (this.mode == 2)
        {
            new ProductDetailDialog(this, false, detail.productId);
        }
        else
        {
            VoucherDetailDialog dialog = new VoucherDetailDialog(this, true, this.voucher.branchId, detail, this.mode);

            if (dialog.getResultado() == null)
            {
                return;
            }

            VoucherDetail edited = dialog.getResultado();
            // The edited detail replaces the one at the same index, and then the table is rebuilt.
            this.revision.setDetail(edited, selectedRow);
            this.refreshDetails();
            this.updateState();
        }
    }

    private void onAddProduct(ActionEvent event)
    {
        // Quantity is asked for first, with 1 as the default; a null answer cancels before any
        // detail is created.
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.QUANTITY);

        if (quantity == null)
        {
            return;
        }

        VoucherDetail detail = new VoucherDetail();
        detail.quantity = quantity;
        // The new line takes the revision's current origin and destination warehouses.
        detail.originWarehouse = this.revision.originWarehouse;
        detail.destinationWarehouse = this.revision.destinationWarehouse;

        ProductSearchDialog picker = new ProductSearchDialog(this, true);

        // Closing the product search without a choice discards the prepared detail.
        if (picker.getSelectedProduct() == null)
        {
            return;
        }

        Product2 product = picker.getSelectedProduct();
        detail.description = product.description;
        detail.productId = product.id;
        // No product code is set here; loadDetailTable looks it up during the refresh.
        this.revision.addDetail(detail);
        this.refreshDetails();
        this.updateState();
    }

    private void onNewRevision(ActionEvent event)
    {
        // The return value is ignored. If the load fails, the mode stays as it was and updateState
        // is not called.
        this.startNewRevision();
    }

    private void onPrevious(ActionEvent event)
    {
        // Mode 2 and updateState apply even when loadRevision fails, so the buttons reflect
        // whichever revision is still loaded. For example, from revision 2 this asks for revision
        // 1.
        this.loadRevision(this.revision.revisionNumber - 1);
        this.mode = 2;
        this.updateState();
    }

    private void onNext(ActionEvent event)
    {
        // Same as onPrevious in the other direction, for example revision 2 asks for revision 3.
        // The next button is enabled only below voucher.lastRevision.
        this.loadRevision(this.revision.revisionNumber + 1);
        this.mode = 2;
        this.updateState();
    }

    private void onChooseDestination(ActionEvent event)
    {
        // WarehouseSelectDialog is modal, so its result is ready when the constructor returns;
        // null means no warehouse was picked.
        WarehouseSelectDialog chooser = new WarehouseSelectDialog(this, true);

        if (chooser.getResult() == null)
        {
            return;
        }

        Warehouse warehouse = (Warehouse) chooser.getResult();
        // The header warehouse is changed on the revision and its name is shown directly. The
        // table is then rebuilt so its warehouse columns show what the details now hold.
        this.revision.setDestinationWarehouse(warehouse.id);
        this.destinationField.setText(warehouse.name);
        this.loadDetailTable();
        this.updateState();
    }

    private void onChooseOrigin(ActionEvent event)
    {
        WarehouseSelectDialog chooser = new WarehouseSelectDialog(this, true);

        if (chooser.getResult() == null)
        {
            return;
        }

        Warehouse warehouse = (Warehouse) chooser.getResult();
        // Mirrors onChooseDestination for the origin warehouse, which onSave checks against the
        // destination.
        this.revision.setOriginWarehouse(warehouse.id);
        this.originField.setText(warehouse.name);
        this.loadDetailTable();
        this.updateState();
    }

    private boolean startNewRevision()
    {
        // A new revision always starts from the latest stored revision, not from the one being
        // browsed.
        if (!this.loadCurrentRevision())
        {
            return false;
        }

        VoucherRevision current = this.revision;
        // The loaded object is reused as the draft with its number raised by one; for example,
        // latest revision 2 becomes draft 3. voucher.lastRevision stays at 2 until onSave stores
        // the draft.
        ++current.revisionNumber;
        this.revisionField.setText("" + this.revision.revisionNumber);
        // The draft is shown under the current session user's nick.
        this.userField.setText(AppContext.Session.nick);
        this.mode = 3;
        this.updateState();

        return true;
    }
}
