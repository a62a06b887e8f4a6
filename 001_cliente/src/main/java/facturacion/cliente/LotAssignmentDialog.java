/*
 * Shows the lines of one stock document (an entry, exit, adjustment or transfer voucher) and lets
 * the user assign quantities to product lots on each line. The upper table lists the details with
 * their lots summarized, and selecting one fills the lower lots table and rebuilds selectedLot.
 * Editing is a two-state cycle: Modificar switches to ADDING, the lot buttons change the in-memory
 * details, and Guardar validates them and sends the selected detail to
 * AppContext.CatalogService.saveLots, while Cancelar restores the last saved or source details.
 * updateButtonStates runs after every change so the buttons and the detail table follow the state
 * and both selections.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AdjustmentVoucher;
import facturacion.ent.DocumentTypes;
import facturacion.ent.InventoryCount;
import facturacion.ent.LotAllocation;
import facturacion.ent.MissingItem;
import facturacion.ent.ProductLot;
import facturacion.ent.TransferVoucher;
import facturacion.ent.ValeEntrada;
import facturacion.ent.ValeSalida;
import facturacion.ent.VoucherDetail;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as the action listener for all seven buttons and as its own window listener, routing each
 * event by its source.
 */
public class LotAssignmentDialog extends JDialog
    implements ActionListener, MouseListener, WindowListener
{
    /**
     * ADDING and READ_ONLY are the only values state ever takes; lot edits are possible only in
     * ADDING.
     */
    final int ADDING = 4;
    final int READ_ONLY = 2;
    /**
     * Starts in READ_ONLY, so the dialog opens with only Modificar and the detail table active.
     */
    private int state = READ_ONLY;
    /**
     * Working list of MissingItem details; row i of the detail table is element i here, which
     * every handler relies on when it indexes by the selected row.
     */
    private Vector details;
    /**
     * Details as of the last successful save; null until then, which makes cancelEditing fall back
     * to the source document.
     */
    private Vector savedDetails;
    private Informe detailTableModel = null;
    /**
     * Each constructor sets one of these four voucher fields and leaves the others null;
     * sourceTransfer holds an AdjustmentVoucher and sourceAdjustment holds a TransferVoucher, and
     * the rest of the class tests them under those names.
     */
    private ValeEntrada sourceDocument = null;
    private ValeSalida sourceOrder = null;
    private AdjustmentVoucher sourceTransfer = null;
    private TransferVoucher sourceAdjustment = null;
    private InventoryCount stockMovement = null;
    /**
     * Rebuilt by fillLotsTable from the selected detail with documentId set to sourceId; null
     * while no detail is selected. saveAssignments sends this object.
     */
    private VoucherDetail selectedLot = null;
    /**
     * Both stay -1 until a constructor copies the source's id and its DocumentTypes code; both are
     * passed to saveLots.
     */
    private long sourceId = -1;
    private int sourceType = -1;

    /**
     * Creates a new instance of LotAssignmentDialog
     */
    public LotAssignmentDialog(JDialog owner, boolean modal, ValeEntrada source)
    {
        super(owner, modal);
        sourceDocument = source;
        sourceId = source.id;
        sourceType = DocumentTypes.ENTRY_VOUCHER;
        // The fields are set before initialize because fillDetailTable reads sourceAdjustment to
        // pick its column layout and fillLotsTable reads sourceId.
        initialize(source.lines);
    }

    public LotAssignmentDialog(JDialog owner, boolean modal, ValeSalida source)
    {
        super(owner, modal);
        sourceOrder = source;
        sourceId = source.id;
        sourceType = DocumentTypes.EXIT_VOUCHER;
        initialize(source.details);
    }

    public LotAssignmentDialog(JDialog owner, boolean modal, AdjustmentVoucher source)
    {
        super(owner, modal);
        sourceTransfer = source;
        sourceId = source.id;
        sourceType = DocumentTypes.ADJUSTMENT_VOUCHER;
        initialize(source.details);
    }

    public LotAssignmentDialog(JDialog owner, boolean modal, TransferVoucher source)
    {
        super(owner, modal);
        sourceAdjustment = source;
        sourceId = source.id;
        sourceType = DocumentTypes.TRANSFER_VOUCHER;
        // Setting sourceAdjustment here is what keeps the Bodega Dest column in the detail table
        // for transfer vouchers.
        initialize(source.details);
    }

    /**
     * Order matters: buildComponents creates the tables the two listeners attach to, and details
     * must be assigned before fillDetailTable and fillLotsTable read it.
     */
    private void initialize(Vector items)
    {
        buildComponents();
        detailTable.getSelectionModel().addListSelectionListener(new DetailSelectionListener5(this));
        lotsTable.getSelectionModel().addListSelectionListener(new LotSelectionListener(this));
        details = MissingItem.copyDetails(items);
        fillDetailTable();
        fillLotsTable();
        updateButtonStates();
        // The window is shown only after the tables are filled and the buttons reflect the initial
        // READ_ONLY state.
        UtilI.showWindow(this);
    }

    /**
     * Derives every enabled flag from state and the two table selections. In READ_ONLY only
     * Modificar and the detail table are active; in ADDING the detail table is disabled so the
     * selected detail cannot change mid-edit, Agregar Lote needs a selected detail row and the
     * other three lot buttons need a selected lot row.
     */
    final void updateButtonStates()
    {
        editButton.setEnabled(state == READ_ONLY);
        saveButton.setEnabled(state == ADDING);
        cancelButton.setEnabled(state == ADDING);
        detailTable.setEnabled(state == READ_ONLY);
        
        int itemRow = detailTable.getSelectedRow();
        int selRow = lotsTable.getSelectedRow();
        addLotButton.setEnabled(state == ADDING && itemRow  != -1);
        deleteLotButton.setEnabled(state == ADDING && selRow  != -1);
        changeQuantityButton.setEnabled(state == ADDING && selRow  != -1);
        assignToOtherButton.setEnabled(state == ADDING && selRow  != -1);
    }

    /**
     * Rebuilds details from whichever voucher field is set, checked in this fixed order, then
     * refills the upper table; if no field is set, details is left unchanged.
     */
    private void reloadDetails()
    {
        if ( sourceDocument != null )
        {
            details = MissingItem.copyDetails(sourceDocument.lines);
        }
        else if ( sourceOrder != null )
        {
            details = MissingItem.copyDetails(sourceOrder.details);
        }
        else if ( sourceTransfer != null )
        {
            details = MissingItem.copyDetails(sourceTransfer.details);
        }
        else if ( sourceAdjustment != null )
        {
            details = MissingItem.copyDetails(sourceAdjustment.details);
        }
        else if ( stockMovement != null )
        {
            details = MissingItem.copyDetails(stockMovement.getDetails());
        }
        fillDetailTable();
    }

    /**
     * Rebuilds the upper table from details, one row per detail, fetching item code and name and
     * warehouse names through the AppContext services for each row.
     */
    private void fillDetailTable()
    {
        String columns[] = {" ", "Bodega Orig", "Bodega Dest", "Cantidad", "Código", "Descripción", "Lote(s)"};
        detailTableModel = new Informe(columns);

        for ( int i = 0; i < details.size(); i ++ )
        {
            MissingItem detail = (MissingItem)details.get(i);
            // destinationWarehouse starts empty and stays empty for details whose
            // destinationWarehouseId is 0 or negative.
            String itemCode, itemName, originWarehouse, destinationWarehouse = "";
            try
            {
                itemCode = AppContext.CatalogService.getItemCode(AppContext.Session, detail.itemId);
                itemName = AppContext.CatalogService.getItemName(AppContext.Session, detail.itemId);
                originWarehouse = AppContext.DataAccess.getWarehouseName(AppContext.Session, detail.originWarehouseId);
                if ( detail.destinationWarehouseId > 0 )
                {
                    destinationWarehouse = AppContext.DataAccess.getWarehouseName(AppContext.Session, detail.destinationWarehouseId);
                }
            }
            catch ( Exception e )
            {
                // On any lookup failure the error is shown and the method returns before
                // UtilI.fillTable, so the table keeps its previous contents and updateButtonStates
                // is not called.
                UtilI.showError(this, e);
                return;
            }
            String lots = "";
            for ( int j = 0; j < detail.lots.size(); j ++ )
            {
                LotAllocation lot = (LotAllocation)detail.lots.get(j);
                String lotName;
                try
                {
                    lotName = "" + AppContext.DataAccess.getLotName(AppContext.Session, lot.lotId);
                }
                catch ( Exception e )
                {
                    UtilI.showError(this, e);
                    return;
                }
                // Lot names are joined with semicolons, and each quantity is added in parentheses
                // only when the detail has more than one lot: lots A and B give "A(q1); B(q2)", a
                // single lot A gives just "A".
                if ( j > 0 ) lots += "; ";
                lots += lotName;
                if ( detail.lots.size() > 1 ) lots += "("  + Util.getCifraConPuntos(lot.quantity) + ")";
            }
            // Column 0 holds the 1-based line number, the same numbering saveAssignments uses in
            // its message.
            Object rowData[] =
            {
                "" + (i+1), originWarehouse, destinationWarehouse, detail.quantity,
                itemCode, itemName, lots
            };
            detailTableModel.agregarComoFila(rowData);
        }

        // Columns 0 and 3 are formatted before any column is removed, so they refer to the
        // seven-column layout: the line number and Cantidad.
        detailTableModel.formatearCifras(new int[] { 0, 3 });
        // Sin traspaso no hay bodega destino: se oculta esa columna
        if ( sourceAdjustment == null )
        {
            // With column 2 removed six columns remain, and 5+13+10+13+41+18 adds up to 100; the
            // seven-column branch uses 5+13+13+10+13+29+17, also 100.
            detailTableModel.eliminarColumna(2, true);
            int percents[] = {5, 13, 10, 13, 41, 18};
            UtilI.fillTable(detailTable, percents, detailTableModel);
        }
        else
        {
            int percents[] = {5, 13, 13, 10, 13, 29, 17};
            UtilI.fillTable(detailTable, percents, detailTableModel);
        }
        // Refreshing the buttons here spares callers such as reloadDetails and cancelEditing from
        // doing it themselves.
        updateButtonStates();
    }

    /**
     * Creates and places every component with absolute coordinates and registers this dialog as
     * listener for each button and for window events.
     */
    private void buildComponents()
    {
        mainPanel = new JPanel();
        detailPanel = new JPanel();
        detailScrollPane = new JScrollPane();
        detailTable = new JTable();
        lotsPanel = new JPanel();
        lotsTablePanel = new JPanel();
        lotsScrollPane = new JScrollPane();
        lotsTable = new JTable();
        addLotButton = new JButton();
        deleteLotButton = new JButton();
        changeQuantityButton = new JButton();
        assignToOtherButton = new JButton();
        buttonPanel = new JPanel();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        // Closing disposes the dialog; the window listener added next also routes windowClosing to
        // closeDialog.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Asignación de Lotes de Vencimiento");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles del Movimiento de Stock", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
        detailPanel.setLayout(new BorderLayout());

        detailTable.setModel(new DefaultTableModel(
            new Object [0][],
            new String []
            {
            }
        ));
        detailScrollPane.setViewportView(detailTable);

        detailPanel.add(detailScrollPane, BorderLayout.CENTER);

        mainPanel.add(detailPanel, new AbsoluteConstraints(18, 27, 720, 216));

        lotsPanel.setBorder(BorderFactory.createTitledBorder(null, "Lotes del detalle", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
        lotsPanel.setLayout(new AbsoluteLayout());

        lotsTablePanel.setLayout(new BorderLayout());

        lotsTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        lotsScrollPane.setViewportView(lotsTable);

        lotsTablePanel.add(lotsScrollPane, BorderLayout.CENTER);

        lotsPanel.add(lotsTablePanel, new AbsoluteConstraints(18, 27, 279, 135));

        addLotButton.setText("Agregar Lote");
        addLotButton.addActionListener(this);

        lotsPanel.add(addLotButton, new AbsoluteConstraints(315, 27, -1, -1));

        deleteLotButton.setText("Eliminar Lote");
        deleteLotButton.addActionListener(this);

        lotsPanel.add(deleteLotButton, new AbsoluteConstraints(315, 54, -1, -1));

        changeQuantityButton.setText("Modificar Cantidad");
        changeQuantityButton.addActionListener(this);

        lotsPanel.add(changeQuantityButton, new AbsoluteConstraints(315, 81, -1, -1));

        assignToOtherButton.setText("Asignar Cantidad a otro Lote");
        assignToOtherButton.addActionListener(this);

        lotsPanel.add(assignToOtherButton, new AbsoluteConstraints(315, 108, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 12, 5));

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        lotsPanel.add(buttonPanel, new AbsoluteConstraints(171, 180, 468, 36));

        mainPanel.add(lotsPanel, new AbsoluteConstraints(18, 243, 648, 225));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 756, 477));

        pack();
    }

    /**
     * Dispatches by comparing the event source with each button in turn; a source matching none of
     * them is ignored.
     */
    public void actionPerformed(ActionEvent evt)
    {
        if ( evt.getSource() == addLotButton )
        {
            addLot(evt);
        }
        else if ( evt.getSource() == deleteLotButton )
        {
            removeLot(evt);
        }
        else if ( evt.getSource() == changeQuantityButton )
        {
            changeLotQuantity(evt);
        }
        else if ( evt.getSource() == assignToOtherButton )
        {
            changeLot(evt);
        }
        else if ( evt.getSource() == editButton )
        {
            enableEditing(evt);
        }
        else if ( evt.getSource() == saveButton )
        {
            save(evt);
        }
        else if ( evt.getSource() == cancelButton )
        {
            cancelEditing(evt);
        }
    }

    public void windowActivated(WindowEvent evt)
    {
    }

    public void windowClosed(WindowEvent evt)
    {
    }

    public void windowClosing(WindowEvent evt)
    {
        // Only closing events coming from this dialog itself lead to closeDialog.
        if ( evt.getSource() == this )
        {
            closeDialog(evt);
        }
    }

    public void windowDeactivated(WindowEvent evt)
    {
    }

    public void windowDeiconified(WindowEvent evt)
    {
    }

    public void windowIconified(WindowEvent evt)
    {
    }

    public void windowOpened(WindowEvent evt)
    {
    }

    /**
     * Rebuilds the lots table for the selected detail, one row per LotAllocation in list order, so
     * a lots-table row index equals the index into detail.lots used by removeLot,
     * changeLotQuantity and changeLot.
     */
    final void fillLotsTable()
    {
        Informe lotsModel = new Informe("Lotes");
        // Buscar si hay un detalle seleccionado para llenar el modelo con sus lotes
        int itemRow = detailTable.getSelectedRow();
        if ( itemRow != -1 )
        {
            // Indexing details by the table row works because fillDetailTable adds rows in the
            // same order as details.
            MissingItem detail = (MissingItem)details.get(itemRow);
            for ( int i = 0; i < detail.lots.size(); i ++ )
            {
                LotAllocation lot = (LotAllocation)detail.lots.get(i);
                lotsModel.agregarComoFila(new Object[] {lot.quantity, lot.lotNumber});
            }
            // selectedLot is rebuilt by VoucherDetail.fromDetail on every refill, and each lot
            // edit ends with a refill; documentId is set so saveLots receives this document's id.
            selectedLot = VoucherDetail.fromDetail(detail);
            selectedLot.documentId = sourceId;
        }
        // Column titles are set after the rows; with no detail selected the table gets the titles
        // and zero rows.
        lotsModel.setTitulosColumnas(new String[] {"Cantidad", "Lote"});
        int[] percents = new int[] {45, 55};
        UtilI.fillTable(lotsTable, percents, lotsModel);
        if ( itemRow == -1 )
        {
            // Clearing selectedLot keeps it from referring to a detail that is no longer selected.
            selectedLot = null;
            return;
        }

    }

    /**
     * Checks every detail before saving anything: if a detail's assigned quantity exceeds its own
     * quantity in absolute value, a message names its 1-based line and nothing is saved. For
     * example, an assigned -12 on a detail of -10 blocks the save (12 > 10), while -10 passes.
     */
    private void saveAssignments()
    {
        for ( int i = 0; i < details.size(); i ++ )
        {
            MissingItem detail = (MissingItem)details.get(i);
            if ( detail.getAssignedQuantity().abs().compareTo(detail.quantity.abs()) > 0 )
            {
                UtilI.showMessage(this, "La cantidad asignada a Lotes SUPERA la cantidad del detalle número " + (i+1) + ", fíjese y corrija por favor.");
                return;
            }
        }
        try
        {
            // Only the selected detail, as selectedLot with its lots, is sent, together with the
            // document's id and DocumentTypes code.
            AppContext.CatalogService.saveLots(AppContext.Session,
                                                 sourceId,
                                                 sourceType,
                                                 selectedLot, selectedLot.lots);
        }
        catch(Exception e)
        {
            // On failure the dialog stays in ADDING and savedDetails keeps its old value, so the
            // user can retry or cancel.
            UtilI.showError(this, e);
            return;
        }
        // The snapshot is taken only after a successful save; cancelEditing restores from it.
        savedDetails = MissingItem.copyDetails(details);
        state = READ_ONLY;
        updateButtonStates();
    }

    /**
     * Hides and disposes the dialog without saving; closing never calls saveLots.
     */
    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }

    private void enableEditing(ActionEvent evt)
    {
        // Entering ADDING disables the detail table, so the detail selected now stays the one
        // being edited until Guardar or Cancelar.
        state = ADDING;
        updateButtonStates();
    }

    /**
     * Discards unsaved lot changes by reloading details from the last save, or from the source
     * document when nothing has been saved yet.
     */
    private void cancelEditing(ActionEvent evt)
    {
        if ( savedDetails != null )
        {
            details = MissingItem.copyDetails(savedDetails);
            fillDetailTable();
        }
        else
        {
            reloadDetails();
        }
        // Whichever copy was restored, the dialog returns to READ_ONLY and the detail table is
        // enabled again.
        state = READ_ONLY;
        updateButtonStates();
    }

    /**
     * Asks for a quantity, then for a lot of the detail's item, and appends a new LotAllocation to
     * the selected detail; Agregar Lote is enabled only with a detail selected, which this
     * indexing relies on.
     */
    private void addLot(ActionEvent evt)
    {
        MissingItem detail = (MissingItem)details.get(detailTable.getSelectedRow());
        BigDecimal quantity;

        // Only with sourceTransfer (an AdjustmentVoucher) or no voucher set does the prompt get
        // the large negative argument; entry, exit and transfer vouchers pass 0L.
        if ( sourceDocument == null && sourceOrder == null && sourceAdjustment == null )
        {
            if ( sourceTransfer != null )
            {
                quantity = UtilI.askDecimal(this, "Cantidad?", null, -922337203685477580L, false, DocumentTypes.STOCK_DECIMALS);
                // For an AdjustmentVoucher a zero answer is refused and no lot is added.
                if ( quantity != null && quantity.compareTo(BigDecimal.ZERO) == 0 )
                {
                    UtilI.showMessage(this, "No puede ser 0");
                    return;
                }
            }
            else
            {
                quantity = UtilI.askDecimal(this, "Cantidad?", null, -922337203685477580L, false, DocumentTypes.STOCK_DECIMALS);
            }
        }
        else
        {
            quantity = UtilI.askDecimal(this, "Cantidad?", null, 0L, false, DocumentTypes.STOCK_DECIMALS);
        }
        // A null answer ends the method with no change.
        if ( quantity == null ) return;

        if ( sourceType == DocumentTypes.EXIT_VOUCHER )
        {
            // Exit voucher quantities are stored negative whatever sign was typed: 5 and -5 both
            // become -5.
            quantity = quantity.abs().negate();
        }

        // The lot chooser receives the detail's itemId; a null result ends the method with no
        // change.
        BatchExpiryDialog lotsDialog = new BatchExpiryDialog(this, true, detail.itemId);
        if ( lotsDialog.getResult() == null ) return;
        ProductLot lot = lotsDialog.getResult();

        // A lot may appear at most once per detail; a repeat shows the quantity already on it and
        // adds nothing.
        if ( LotAllocation.containsLot(detail.lots, lot.id) )
        {
            BigDecimal q = LotAllocation.getLotQuantity(detail.lots, lot.id);
            UtilI.showMessage(this, "El lote " + lot.lotNumber + " ya está agregado, con cantidad " + q);
            return;
        }

        LotAllocation ilot = new LotAllocation();
        ilot.quantity = quantity;
        ilot.lotNumber = lot.lotNumber;
        ilot.lotId = lot.id;

        // The new lot goes to the end of the list, so after the refill it is the last row of the
        // lots table.
        detail.lots.add(ilot);

        fillLotsTable();
        updateButtonStates();
    }

    /**
     * Removes the lot at the selected lots-table row, whose index matches detail.lots because
     * fillLotsTable adds rows in list order.
     */
    private void removeLot(ActionEvent evt)
    {
        MissingItem detail = (MissingItem)details.get(detailTable.getSelectedRow());
        int selectedRow = lotsTable.getSelectedRow();
        detail.lots.removeElementAt(selectedRow);
        fillLotsTable();
        updateButtonStates();
    }

    /**
     * Replaces the selected lot's quantity; the prompt and its checks depend on sourceType.
     */
    private void changeLotQuantity(ActionEvent evt)
    {
        BigDecimal quantity;
        MissingItem detail = (MissingItem)details.get(detailTable.getSelectedRow());
        int selectedRow = lotsTable.getSelectedRow();
        LotAllocation lot = (LotAllocation)detail.lots.get(selectedRow);
        if ( sourceType == DocumentTypes.ENTRY_VOUCHER || sourceType == DocumentTypes.EXIT_VOUCHER || sourceType == DocumentTypes.TRANSFER_VOUCHER )
        {
            // Entry, exit and transfer vouchers are prompted with the absolute value of the
            // current quantity and the 0L argument, so an exit lot of -5 is offered as 5.
            quantity = UtilI.askDecimal(this, "Cantidad?", lot.quantity.abs(), 0L, false, DocumentTypes.STOCK_DECIMALS);
        }
        else if ( sourceType == DocumentTypes.ADJUSTMENT_VOUCHER )
        {
            // Adjustment vouchers keep the sign, are prompted with the current signed quantity,
            // and refuse zero with a warning.
            quantity = UtilI.askDecimal(this, "Cantidad?", lot.quantity, -922337203685477580L, false, DocumentTypes.STOCK_DECIMALS);
            if ( quantity != null && quantity.compareTo(BigDecimal.ZERO) == 0 )
            {
                UtilI.showWarning(this, "Valor debe ser distinto de cero");
                return;
            }
        }
        else
        {
            quantity = UtilI.askDecimal(this, "Cantidad?", lot.quantity, -922337203685477580L, false, DocumentTypes.STOCK_DECIMALS);
        }
        if ( quantity == null ) return;

        lot.quantity = quantity;
        // The exit sign rule is applied after assignment, as in addLot: typing 7 stores -7.
        if ( sourceType == DocumentTypes.EXIT_VOUCHER )
        {
            lot.quantity = lot.quantity.abs().negate();
        }
        fillLotsTable();
        updateButtonStates();
    }

    /**
     * Moves the selected allocation to another lot chosen in BatchExpiryDialog, keeping its
     * quantity and changing only lotId and lotNumber.
     */
    private void changeLot(ActionEvent evt)
    {
        MissingItem detail = (MissingItem)details.get(detailTable.getSelectedRow());
        int selectedRow = lotsTable.getSelectedRow();
        LotAllocation lot = (LotAllocation)detail.lots.get(selectedRow);

        BatchExpiryDialog lotsDialog = new BatchExpiryDialog(this, true, detail.itemId);
        if ( lotsDialog.getResult() == null ) return;
        ProductLot l = lotsDialog.getResult();

        // Choosing the lot it already has passes this check and rewrites the same values; choosing
        // any other lot already on the detail is refused.
        if ( l.id != lot.lotId && LotAllocation.containsLot(detail.lots, l.id) )
        {
            BigDecimal q = LotAllocation.getLotQuantity(detail.lots, l.id);
            UtilI.showMessage(this, "El lote " + l.lotNumber + " ya está agregado, con cantidad " + q);
            return;
        }

        lot.lotId = l.id;
        lot.lotNumber = l.lotNumber;
        fillLotsTable();
        updateButtonStates();
    }

    /**
     * Guardar only delegates; the checks, the saveLots call and the state change all happen in
     * saveAssignments.
     */
    private void save(ActionEvent evt)
    {
        saveAssignments();
    }

    public void mouseClicked(MouseEvent e)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mousePressed(MouseEvent e)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseReleased(MouseEvent e)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseEntered(MouseEvent e)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseExited(MouseEvent e)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // Variables declaration - do not modify
    private JButton addLotButton;
    private JButton cancelButton;
    private JButton deleteLotButton;
    private JButton saveButton;
    private JButton editButton;
    private JButton changeQuantityButton;
    private JButton assignToOtherButton;
    private JPanel mainPanel;
    private JPanel detailPanel;
    private JPanel buttonPanel;
    private JPanel lotsTablePanel;
    private JPanel lotsPanel;
    private JScrollPane lotsScrollPane;
    private JScrollPane detailScrollPane;
    private JTable detailTable;
    private JTable lotsTable;
    // End of variables declaration

}
