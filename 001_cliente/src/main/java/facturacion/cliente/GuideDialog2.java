/*
 * Runs a five-step Swing wizard that builds, saves and prints a dispatch guide, paper or
 * electronic, moving goods between warehouses and other places. A guide can start empty, or from a
 * production order, a consumption voucher or a transfer voucher given to a constructor, or from a
 * quote, sale notes or an earlier guide picked from the import menu. The production-order and
 * consumption-voucher sources are first cut by splitIntoGuides into page-sized groups, and
 * resetDocument loads one group per guide. advanceStep checks each step and fills the shared
 * DispatchGuide, building a StockAllocator plan at step 1 that the stock tab lets the user review.
 * saveDocument then sends the guide and its stock updates through AppContext.DataAccess, and
 * printDocument chooses between SII printing, a local printer and a print queue. loadSettings must
 * run first in every constructor, because it creates the components, the settings and the preview
 * managers that everything else uses.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.ConsumptionVoucher;
import facturacion.ent.CostCenter;
import facturacion.ent.CreditNote;
import facturacion.ent.DeliveryAddress;
import facturacion.ent.DeliveryPlace;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.EstadoEnvio;
import facturacion.ent.Impuesto;
import facturacion.ent.MissingItem;
import facturacion.ent.NotaVenta;
import facturacion.ent.NotaVentaResultado;
import facturacion.ent.Price;
import facturacion.ent.PrintRequest;
import facturacion.ent.Product2;
import facturacion.ent.ProductRecord;
import facturacion.ent.ProductionOrder;
import facturacion.ent.Quote;
import facturacion.ent.SaveResult;
import facturacion.ent.Settings2;
import facturacion.ent.SiiStatus;
import facturacion.ent.TransferVoucher;
import facturacion.ent.Vehicle2;
import facturacion.ent.VoucherDetail;
import facturacion.ent.Warehouse;
import reutil.Impresora;
import reutil.Sucursal;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.VInfoTabla;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.VObtQueOpcion;
import reutil.TextEditor;
import reutil.Util;
import reutil.UtilI;

/**
 * One class is both the dialog and the listener for all of its controls. Each event method
 * compares the event source with a field and forwards to a private handler. Adding a control
 * therefore means registering this in initComponents and adding a branch to the matching
 * dispatcher method.
 */
public class GuideDialog2 extends javax.swing.JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener {
    /**
     * Current wizard step, from 0 to 4, which is also the index of the only enabled tab in tabs.
     * advanceStep raises it and onPreviousStep lowers it, and either can move two steps at once to
     * skip the stock tab (index 3).
     */
    private int stepIndex = 0;
    /**
     * Price list handed to ProductLineDialog and TextEditor. resetDocument sets it to 3, and
     * nothing else in this class changes it.
     */
    private int priceListId;
    /**
     * Set when a save fails with java.rmi.RemoteException. While it is true, updateControls shows
     * lblConnection and disables navigation and number editing, so Save is the way forward. A
     * successful save, a "YA EXISTE" error or resetDocument clears it.
     */
    private boolean sendFailed = false;
    /**
     * The guide being built. resetDocument replaces it with a fresh object, each step and handler
     * writes into it, and saveDocument sends it.
     */
    private DispatchGuide dispatch;
    /**
     * Full warehouse records matching dispatch.originWarehouseId and destWarehouseId. Step 1
     * passes one of them to the stock plan and step 2 reads both for party data, so each must be
     * set whenever its id is nonzero.
     */
    private Warehouse originWarehouse = null, destWarehouse = null;
    /**
     * Non-warehouse endpoints, used when the matching "dependencia" radio button is selected. Step
     * 0 requires the endpoint whose radio is on.
     */
    private DeliveryAddress originPlace = null, destPlace = null;
    /**
     * Client reference passed to findSalePrice. Step 0 resets it to -1 and replaces it with the
     * destination warehouse's clientId when that id is positive.
     */
    private int docRef = -1;
    /**
     * Branch whose data fills the guide's source snapshot in step 2. It starts as
     * DocumentTypes.defaultBranch and is changed by onChooseBranch.
     */
    private Sucursal company = null;
    /**
     * Planned stock movements for the guide's lines. It stays null until step 1 builds it.
     * Handlers set it back to null when origin or destination changes after the user confirms, so
     * the next pass through step 1 builds a new one.
     */
    private StockAllocator stockPlan = null;
    /**
     * Stock handling mode fetched in step 1. Only the value 1 builds a plan and shows the stock
     * tab. It stays 0 for guides tied to a source document or a transfer voucher, because step 1
     * skips the lookup for those.
     */
    private int stockMode = 0;
    /**
     * Paper-layout preview. It also supplies the page geometry (layout, wrapLines) that
     * splitIntoGuides uses to size each guide.
     */
    private DispatchSheet previewManager;
    private ElectronicPrinter electronicPreview;
    /**
     * printed drives the "not printed" prompts at the last step and on close. saved locks editing
     * and the wizard buttons and unlocks printing and SII sending.
     */
    private boolean printed = false, saved = false;
    /**
     * Source documents set by the constructors. resetDocument loads the next page group from quote
     * or productionOrder. transferVoucher makes step 1 skip stock handling and makes the last step
     * close the dialog.
     */
    private ConsumptionVoucher quote = null;
    private TransferVoucher transferVoucher = null;
    private ProductionOrder productionOrder = null;
    /**
     * Chooses which production-order list is dispatched: 1 selects getRawMaterials, with materials
     * warehouse to plant warehouse, and any other value selects getProducts, with plant warehouse
     * to products warehouse.
     */
    private int sourceKind = 0;
    /**
     * Page groups built by splitIntoGuides, each a two-element Vector of Integer first and last
     * line indexes, both inclusive. guideIndex starts at -1, and resetDocument increments it
     * before loading, so the first load takes group 0 and a load past the end closes the dialog.
     */
    private Vector guides = new Vector();
    private int guideIndex = -1;
    private Settings2 settings;
    /**
     * True once the user chose to go on despite stock shortages in step 1. Step 2 then switches
     * the plan to automatic allocation.
     */
    private boolean stockUpdated = false;
    /**
     * Background monitor of a saved electronic guide's send state, started by saveDocument. The
     * direct-printing path of printDocument reads its state, and resetDocument and onClose cancel
     * it.
     */
    private SiiSendMonitor siiPoller = null;
    private boolean boolImportado = false;
    /**
     * True after onReopenDispatch deleted a guide and rebuilt it here. Step 2 then keeps the
     * restored number instead of fetching the next free one. resetDocument clears it.
     */
    private boolean dispatchSaved = false;
    /**
     * Task started by onSendToSii. printDocument requires its status to be SiiStatus.SENT before
     * it generates the PDF.
     */
    private PdfDocumentTask siiSender = null;
    
    /**
     * Opens an empty wizard. When loadSettings fails, the dialog is disposed before it is shown.
     */
    public GuideDialog2(JFrame parent, boolean modal) {
        super(parent, modal);
        if (!loadSettings()) {
            dispose();
            return;
        }
        UtilI.showWindow(this);
    }
    
    /**
     * Builds guides for a production order. loadSettings runs before productionOrder is set, so
     * the resetDocument call inside it loads nothing. The explicit resetDocument below moves
     * guideIndex from -1 to 0 and loads the first page group.
     */
    public GuideDialog2(JDialog parent, boolean modal, ProductionOrder pro, int kind) {
        super(parent, modal);
        if (!loadSettings()) {
            dispose();
            return;
        }
        this.productionOrder = pro;
        this.sourceKind = kind;
        // Needs the previewManager created in loadSettings to measure how many rows fit on a page.
        this.splitIntoGuides();
        if (guides.size() == 1)
            UtilI.showMessage(this, "La Orden de Producción generará 1 Guía de Despacho");
        else
            UtilI.showMessage(this, "La Orden de Producción generará " + guides.size() + " Guías de Despacho");
        // Loads group 0 and, through onNextStep, tries to move past the origin/destination step.
        this.resetDocument();
        // When there was no group to load, for example a source with no lines, resetDocument has
        // already hidden and disposed the dialog, so it must not be shown.
        if (this.guideIndex >= this.guides.size())
            return;
        UtilI.showWindow(this);
    }
    
    /**
     * Same flow as the production-order constructor, but the lines come from a consumption voucher
     * and go to the voucher's cost center as a delivery place.
     */
    public GuideDialog2(JDialog parent, boolean modal, ConsumptionVoucher quote) {
        super(parent, modal);
        if (!this.loadSettings()) {
            this.dispose();
            return;
        }
        this.quote = quote;
        this.splitIntoGuides();
        if (guides.size() == 1)
            UtilI.showMessage(this, "El Vale de Consumo generará 1 Guía de Despacho");
        else
            UtilI.showMessage(this, "El Vale de Consumo generará " + guides.size() + " Guías de Despacho");
        this.resetDocument();
        if (this.guideIndex >= this.guides.size())
            return;
        UtilI.showWindow(this);
    }
    
    /**
     * Loads a transfer voucher as a single guide, without page splitting. It looks up both
     * warehouses, takes the voucher's lines and reloads each line's tax data from the catalog. Any
     * lookup failure shows the error and disposes the dialog before it is shown.
     */
    public GuideDialog2(JDialog parent, boolean modal, TransferVoucher tv) {
        super(parent, modal);
        if (!this.loadSettings()) {
            this.dispose();
            return;
        }
        this.setTitle("Despacho por Traslado entre Bodegas (Vale traspaso " + tv.voucherNumber + ")");
        this.transferVoucher = tv;
        Warehouse originWh, destWh;
        try {
            // Both ids come from the voucher. setOriginWarehouse and setDestWarehouse below also
            // select the warehouse radio buttons that step 0 checks.
            originWh = AppContext.DataAccess.findWarehouse(
                    AppContext.Session, tv.originId);
            destWh = AppContext.DataAccess.findWarehouse(
                    AppContext.Session, tv.destId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            this.dispose();
            return;
        }
        this.setOriginWarehouse(originWh);
        this.setDestWarehouse(destWh);
        // Assigns the voucher's line Vector directly instead of calling dispatch.addLine as the
        // other sources do. The totals are recalculated once, after every tax is set.
        dispatch.lines = tv.getLines();
        for (int i = 0; i < dispatch.lines.size(); i++) {
            DocumentLine dl = (DocumentLine)dispatch.lines.get(i);
            Impuesto pr;
            try {
                // Tax data is fetched per product id, so a voucher with n lines makes n catalog
                // calls. The first failure stops the whole load.
                pr = AppContext.CatalogService.loadTaxInfo(
                        AppContext.Session, dl.productId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                this.dispose();
                return;
            }
            dl.tax = new Impuesto(pr);
        }
        dispatch.recalculate();
        this.refreshDetails();
        this.updateControls();
        UtilI.showWindow(this);
    }
    
    /**
     * Returns the vertical position of detail row i on the printed page: firstRowY plus rowHeight
     * times i, truncated to int. With firstRowY 100 and rowHeight 20, row 3 sits at 160. A
     * fractional height such as 12.5 gives 37 for row 3, because 37.5 is truncated.
     */
    private int positionOf(int i) {
        return this.previewManager.layout.firstRowY +
                this.previewManager.layout.rowHeight.multiply(new BigDecimal(i)).intValue();
    }
    
    /**
     * Splits the source lines into page-sized groups, one dispatch guide per group. Each entry
     * added to guides is a two-element Vector holding the first and last line index, both
     * inclusive. A line spans as many rows as previewManager.wrapLines returns for its description.
     */
    private void splitIntoGuides() {
        //1. determine how many lines per page
        int linesPerPage = 0;
        // Counts every row whose position is at or above detailBottom. With firstRowY 100,
        // rowHeight 20 and detailBottom 180, rows 0 to 4 (100 to 180) fit and row 5 (200) ends the
        // loop, so linesPerPage is 5.
        while (true) {
            int expected = positionOf(linesPerPage);
            if (expected > this.previewManager.layout.detailBottom)
                break;
            linesPerPage++;
        }
        //2. split
        Vector items;
        // The source is chosen in this order: consumption voucher, then transfer voucher, then
        // production order by sourceKind. At least one of these must be set, or the else branch
        // dereferences a null productionOrder.
        if (this.quote != null)
            items = this.quote.getLines();
        else if (this.transferVoucher != null)
            items = this.transferVoucher.getLines();
        else if (this.sourceKind == 1)
            items = this.productionOrder.getRawMaterials();
        else
            items = this.productionOrder.getProducts();
        // items_in_page counts printed rows already used on the current page, and item_first is
        // the index of the first item on that page.
        int items_in_page = 0;
        int item_first = 0;
        for (int i = 0; i < items.size(); i++) {
            DocumentLine det = (DocumentLine)items.get(i);
            // Each item uses as many rows as its description wraps to.
            Vector v = previewManager.wrapLines(det.description);
            // The item does not fit on the current page, so a group is closed here.
            if (items_in_page + v.size() > linesPerPage) {
                Vector data = new Vector();
                data.add(item_first);
                // The page was empty and the item alone still exceeds a page, so it gets a group
                // of its own, [i, i], and splitting goes on after it.
                if (item_first == i) {
                    data.add(i);
                    this.guides.add(data);
                    items_in_page = 0;
                    item_first = i + 1;
                } else {
                    // Closes the group before item i and steps i back so the loop looks at item i
                    // again on an empty page. With 5 rows per page and items wrapping to 2, 2 and
                    // 3 rows, item 2 overflows at 4+3, group [0,1] is closed, item 2 is looked at
                    // again, and as the last item it becomes group [2,2].
                    data.add(i - 1);
                    this.guides.add(data);
                    items_in_page = 0;
                    item_first = i;
                    i--;
                }
            } else {
                // Items that fit and are not last only add their rows; a group is written only on
                // overflow or at the last item.
                if (i != items.size() - 1) {
                    items_in_page += v.size();
                    continue;
                }
                // The last item closes the final group and ends the loop. An empty source never
                // reaches this point, so guides stays empty and resetDocument later closes the
                // dialog.
                final Vector data = new Vector();
                data.add(item_first);
                data.add(i);
                this.guides.add(data);
                break;
            }
        }
    }
    
    /**
     * Shared start-up for every constructor: it builds the components, loads branch settings,
     * creates both preview managers and resets the document. It returns false, after showing the
     * error, when the settings cannot be loaded, and each constructor then disposes the dialog.
     */
    private boolean loadSettings() {
        initComponents();
        // The SII status area is shown only when electronic invoicing is on. Its "feReal" card
        // holds printProgress, which saveDocument later animates.
        panelSiiStatus.setVisible(AppContext.electronicInvoicing);
        //shows the sii status card
        UtilI.showCard(panelSiiStatus, "feReal");
        panelCaseTest.setVisible(false);
        
        // Registered after initComponents so that row selection in the stock-out table reaches
        // this dialog through ItemSelectionListener2.
        tblStockOut.getSelectionModel().addListSelectionListener(new ItemSelectionListener2(this));
        try {
            settings = AppContext.DataAccess.loadSettings(
                    AppContext.Session, DocumentTypes.currentBranch.id);
            // Publishes the branch defaults and date limit to the static DocumentTypes state. The
            // date checks in advanceStep read currentBranch.dateLimit from there.
            DocumentTypes.activeDefaults =
                    settings.defaults;
            DocumentTypes.currentBranch.dateLimit =
                    settings.dateLimit;
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // Both previews need settings, and resetDocument below needs settings for
        // refreshDetailTable, so the settings load must stay before these lines.
        previewManager = new DispatchSheet(this, panelNormalPreview, settings);
        electronicPreview = new ElectronicPrinter(this, panelElectronicPreview, settings.electronicConfig);
        
        resetDocument();
        
        // Presets the document-type radio button from the branch setting. Step 0 later copies the
        // chosen radio into dispatch.tipo, overriding the paper type that resetDocument sets.
        if (settings.defaultGuideType == DocumentTypes.PAPER_GUIDE)
            radioGuia.setSelected(true);
        else
            radioGuiaElectronic.setSelected(true);
        
        return true;
    }
    
    //updates controls of this form
    final void updateControls() {
        // The SII send button is shown only for electronic guide types when electronic invoicing
        // is on, and it is enabled only after saving while no send is in progress.
        btnSendSii.setVisible(AppContext.electronicInvoicing &&
                DocumentTypes.isElectronic(dispatch.tipo));
        btnSendSii.setEnabled(saved &&
                !sendProgress.isVisible());
        btnBack.setEnabled(stepIndex >= 1 && !saved);
        btnCancel.setEnabled(stepIndex >= 1 && !saved);
        btnDone.setEnabled(stepIndex >= 1 && !saved);
        // Disables all five tabs and then enables only the current one, so the user moves between
        // tabs only through Back, Next and Done.
        for (int i = 0; i <= 4; i++)
            tabs.setEnabledAt(i, false);
        tabs.setEnabledAt(stepIndex, true);
        tabs.setSelectedIndex(stepIndex);
        btnRemoveItem.setEnabled(tblStockOut.getSelectedRow() != -1);
        btnRemoveAll.setEnabled(tblStockOut.getRowCount() != 0);
        btnModifyQty.setEnabled(tblStockOut.getSelectedRow() != -1);
        // resetDocument sets driverId to 1, so only a value above 1 means a driver was chosen and
        // can be cleared.
        btnClearDriver.setEnabled(dispatch.transport.driverId > 1);
        btnClearVehicle.setEnabled(dispatch.vehicleId > 0);
        // Steps 0 to 3 show "Siguiente >". The last step turns the button into "TERMINAR", which
        // stays disabled until the guide is saved.
        if (stepIndex < 4) {
            btnNext.setText("Siguiente >");
            btnNext.setEnabled(true);
        } else {
            btnNext.setText("TERMINAR");
            btnNext.setEnabled(saved);
        }
        //el número se puede editar si no está guardado y:
        // a. no hay conexión, o
        // b. no es electrónico
        txtDocNumber.setEditable (!saved &&
                (!AppContext.electronicInvoicing ||
                !DocumentTypes.isSupportedOnline(AppContext.Session, dispatch.tipo)));
        //el botón 'Corregir...' debe estar visible o no, si
        btnCorrect.setVisible (saved &&
                (!AppContext.electronicInvoicing ||
                !DocumentTypes.isSupportedOnline(AppContext.Session, dispatch.tipo)));
        
        // Saving and printing are mutually exclusive: Save is enabled until the guide is saved,
        // and Print only afterwards.
        btnSave.setEnabled(!saved);
        btnPrint.setEnabled(saved);
        //controles permisos
        btnChangeMode.setEnabled(Permiso.ok(530) ||
                Permiso.ok(532));
        // After a lost connection, every way out of the print step is disabled, so the user must
        // retry Save or close the window.
        lblConnection.setVisible(sendFailed);
        if (sendFailed) {
            btnBack.setEnabled(false);
            btnNext.setEnabled(false);
            btnCancel.setEnabled(false);
            btnDone.setEnabled(false);
            txtDocNumber.setEditable(false);
        }
        //a consumption voucher fixes the destination place
        if (this.quote != null)
            btnDestPlace.setEnabled(false);
        // Permission 2205 is needed to add free-text items.
        if (!Permiso.ok(2205))
            btnAddFreeItem.setEnabled(false);
        // Without permission 530, every stock-plan editing button is disabled whatever the
        // selection is.
        if (!Permiso.ok(530)) {
            btnAddItem.setEnabled(false);
            btnRemoveItem.setEnabled(false);
            btnModifyQty.setEnabled(false);
            btnRemoveAll.setEnabled(false);
        }
        if (Permiso.ok(7001))
            btnPrint.setEnabled(false);
    }
    
    /**
     * Starts a new guide. It stops any SII background work, keeps the previous issue date and
     * warehouse ids, and, when the dialog was opened from a consumption voucher or production
     * order, loads the next page group and tries to move past step 0. It runs at start-up, on
     * Cancel, after the last step and before each import.
     */
    private void resetDocument() {
        stepIndex = 0;
        sendFailed = false;
        stockPlan = null;
        stockUpdated = false;
        // Background tasks from the previous guide are stopped before dispatch is replaced, so
        // their progress bars are not updated for a guide that is gone.
        if (siiSender != null)
            siiSender.requestStop();
        sendProgress.setVisible(false);
        if (siiPoller != null)
            siiPoller.cancel();
        printProgress.setVisible(false);
        Fecha dt;
        // Keeps the last issue date, so a run of guides from one source gets the same date. Only
        // the very first guide uses today's date.
        if (dispatch == null || dispatch.issueDate == null)
            dt = new Fecha();
        else
            dt = dispatch.issueDate;
        // Warehouse ids carry over into the new guide, so successive page groups of one source
        // keep the same origin and destination.
        int id1 = 0, id2 = 0;
        if (dispatch != null) {
            id1 = dispatch.originWarehouseId;
            id2 = dispatch.destWarehouseId;
        }
        this.dispatchSaved = false;
        dispatch = new DispatchGuide();
        dispatch.tipo = DocumentTypes.PAPER_GUIDE;
        dispatch.originWarehouseId = id1;
        dispatch.destWarehouseId = id2;
        dispatch.issueDate = dt;
        // Clears the header text fields and redraws the (now empty) detail table.
        fillHeaderFields();
        company = DocumentTypes.defaultBranch;
        dispatch.branchId = DocumentTypes.currentBranch.id;
        txtBranch.setText(DocumentTypes.currentBranch.name);
        btnBranch.setEnabled (Permiso.ok(3));
        // Driver id 1 is the "no driver" value that updateControls and onReopenDispatch compare
        // against.
        dispatch.transport.driverId = 1;
        dateConfirmBox.setSelected(false);
        saved = false;
        printed = false;
        priceListId = 3;
        updateControls();
        
        // Consumption-voucher source: the destination is the voucher's cost center, and the lines
        // are the next page group of the voucher's details.
        if (this.quote != null) {
            //updates from consumption voucher
            dispatch.sourceId = this.quote.id;
            //updates data
            radioOriginPlace.setSelected(true);
            CostCenter cc;
            try {
                cc = AppContext.DataAccess.getCostCenter(
                        AppContext.Session, this.quote.costCenterId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
             
            this.fillHeaderFields();
            // The delivery place carries the company's own rut as branchCode. Step 0 therefore
            // classifies this destination as DispatchGuide.WAREHOUSE kind rather than PLACE.
            destPlace = new DeliveryAddress();
            destPlace.branchCode = AppContext.Company.rut;
            destPlace.branchName = AppContext.Company.nombre;
            destPlace.name = cc.name;
            destPlace.address = cc.address;
            txtDestPlace.setText (destPlace.name);
            txtDestWarehouse.setText ("");
            radioDestPlace.setSelected(true);
            btnNext.requestFocus();
            //add lines that correspond
            this.guideIndex++;
            if (this.guideIndex >= this.guides.size()) {
                setVisible(false);
                dispose();
                return;
            }
            this.setTitle("Despacho de Materiales a OBRA (Guía " +
                    (this.guideIndex + 1) + " de " + this.guides.size() + ")");
            // Reads the inclusive index range of the current group, for example [2,2] for a
            // single-item page.
            int i1 = (Integer)((Vector)this.guides.get(this.guideIndex)).get(0);
            int i2 = (Integer)((Vector)this.guides.get(this.guideIndex)).get(1);
            // Each line is rebuilt as a new DocumentLine, numbered from dispatch.lines.size() + 1.
            // The numbering therefore restarts at 1 on every guide, whatever index the item had in
            // the source.
            for (int i = i1; i <= i2; i++) {
                DocumentLine dest,
                        src = ((VoucherDetail)(quote.getDetails().get(i))).toDocumentLine();
                dest = new DocumentLine();
                dest.lineNumber = (dispatch.lines.size() + 1);
                dest.quantity = src.quantity;
                dest.productId = src.productId;
                dest.productCode = src.productCode;
                dest.unit = src.unit;
                dest.description = src.description;
                dest.tax = src.tax;
                dispatch.addLine (dest);
            }
            this.refreshDetails();
            // Passes a null event, which advanceStep never reads, to run the step-0 checks right
            // away.
            this.onNextStep((ActionEvent)null);
        }
        // Production-order source: both endpoints are warehouses from the order, chosen by
        // sourceKind, and the lines are the current page group of the matching list.
        if (productionOrder != null) {
            radioOriginWarehouse.setSelected(true);
            radioDestWarehouse.setSelected(true);
            Warehouse origen, destino;
            try {
                if (sourceKind == 1) {
                    origen = AppContext.DataAccess.findWarehouse(
                            AppContext.Session, productionOrder.materialsWarehouseId);
                    destino = AppContext.DataAccess.findWarehouse(
                            AppContext.Session, productionOrder.plantWarehouseId);
                } else {
                    origen = AppContext.DataAccess.findWarehouse(
                            AppContext.Session, productionOrder.plantWarehouseId);
                    destino = AppContext.DataAccess.findWarehouse(
                            AppContext.Session, productionOrder.productsWarehouseId);
                }
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            
            // Sets both ids and records directly instead of through
            // setOriginWarehouse/setDestWarehouse, because the radio buttons were already selected
            // above.
            dispatch.originWarehouseId = origen.id;
            dispatch.destWarehouseId = destino.id;
            txtOriginWarehouse.setText (origen.name);
            txtDestWarehouse.setText (destino.name);
            originWarehouse = origen;
            destWarehouse = destino;
            this.fillHeaderFields();
            btnNext.requestFocus();
            //add lines that correspond
            this.guideIndex++;
            if (this.guideIndex >= this.guides.size()) {
                this.setVisible(false);
                dispose();
                return;
            }
            this.setTitle("Despacho por Traslado entre Bodegas (Guía " +
                    (this.guideIndex + 1) + " de " + this.guides.size() + ")");
            int i1 = (Integer)((Vector)this.guides.get(this.guideIndex)).get(0);
            int i2 = (Integer)((Vector)this.guides.get(this.guideIndex)).get(1);
            // Picks the same list that splitIntoGuides measured, so the group indexes point into
            // the right Vector.
            for (int i = i1; i <= i2; i++) {
                DocumentLine det;
                if (this.sourceKind == 1)
                    det = (DocumentLine)
                    productionOrder.getRawMaterials().get(i);
                else
                    det = (DocumentLine)
                    productionOrder.getProducts().get(i);
                DocumentLine dest = new DocumentLine();
                dest.lineNumber = (dispatch.lines.size() + 1);
                dest.quantity = det.quantity;
                dest.productId = det.productId;
                dest.productCode = det.productCode;
                dest.unit = det.unit;
                dest.description = det.description;
                dest.tax = det.tax;
                dispatch.addLine (dest);
            }
            this.refreshDetails();
            this.onNextStep((ActionEvent)null);
        }
    }
    
    /** Builds the components of the form. */
    private void initComponents() {
        groupOrigin = new javax.swing.ButtonGroup();
        groupDest = new javax.swing.ButtonGroup();
        groupDocType = new javax.swing.ButtonGroup();
        popupMenu = new javax.swing.JPopupMenu();
        menuQuote = new javax.swing.JMenuItem();
        menuSaleNote = new javax.swing.JMenuItem();
        menuSimilarDispatch = new javax.swing.JMenuItem();
        menuRedoDispatch = new javax.swing.JMenuItem();
        panelMain = new javax.swing.JPanel();
        tabs = new javax.swing.JTabbedPane();
        panelOriginDest = new javax.swing.JPanel();
        lblInstructions = new javax.swing.JLabel();
        lblDocType = new javax.swing.JLabel();
        radioGuia = new javax.swing.JRadioButton();
        radioGuiaElectronic = new javax.swing.JRadioButton();
        radioDestPlace = new javax.swing.JRadioButton();
        txtDestPlace = new javax.swing.JTextField();
        radioDestWarehouse = new javax.swing.JRadioButton();
        txtDestWarehouse = new javax.swing.JTextField();
        btnDestWarehouse = new javax.swing.JButton();
        btnDestPlace = new javax.swing.JButton();
        btnOriginPlace = new javax.swing.JButton();
        txtOriginPlace = new javax.swing.JTextField();
        btnOriginWarehouse = new javax.swing.JButton();
        txtOriginWarehouse = new javax.swing.JTextField();
        radioOriginPlace = new javax.swing.JRadioButton();
        radioOriginWarehouse = new javax.swing.JRadioButton();
        lblDestAddress = new javax.swing.JLabel();
        lblOriginAddress = new javax.swing.JLabel();
        panelImport = new javax.swing.JPanel();
        lblDispatchHint = new javax.swing.JLabel();
        btnImportMenu = new javax.swing.JButton();
        panelDispatchData = new javax.swing.JPanel();
        panelIssueDate = new javax.swing.JPanel();
        lblDate = new javax.swing.JLabel();
        txtDate = new javax.swing.JTextField();
        btnDate = new javax.swing.JButton();
        dateConfirmBox = new javax.swing.JCheckBox();
        panelAddButtons = new javax.swing.JPanel();
        lblAddItems = new javax.swing.JLabel();
        btnAddProduct = new javax.swing.JButton();
        btnAddFreeItem = new javax.swing.JButton();
        btnStartText = new javax.swing.JButton();
        btnEndText = new javax.swing.JButton();
        panelComment = new javax.swing.JPanel();
        lblComment = new javax.swing.JLabel();
        txtComment = new javax.swing.JTextField();
        panelDetails = new javax.swing.JPanel();
        scrollDetails = new javax.swing.JScrollPane();
        tblDetails = new javax.swing.JTable();
        panelMoreTab = new javax.swing.JPanel();
        panelMoreData = new javax.swing.JPanel();
        lblAttention = new javax.swing.JLabel();
        txtAttention = new javax.swing.JTextField();
        txtPurchaseOrder = new javax.swing.JTextField();
        lblPurchaseOrder = new javax.swing.JLabel();
        lblVehicle = new javax.swing.JLabel();
        lblDriver = new javax.swing.JLabel();
        txtVehicle = new javax.swing.JTextField();
        txtDriverName = new javax.swing.JTextField();
        lblBranch = new javax.swing.JLabel();
        txtBranch = new javax.swing.JTextField();
        btnBranch = new javax.swing.JButton();
        btnDriver = new javax.swing.JButton();
        btnClearDriver = new javax.swing.JButton();
        btnVehicle = new javax.swing.JButton();
        btnClearVehicle = new javax.swing.JButton();
        panelStockTab = new javax.swing.JPanel();
        lblStockDetails = new javax.swing.JLabel();
        scrollStockDetail = new javax.swing.JScrollPane();
        tblStockDetail = new javax.swing.JTable();
        lblStockWarning = new javax.swing.JLabel();
        panelStockButtons = new javax.swing.JPanel();
        btnAddItem = new javax.swing.JButton();
        btnRemoveItem = new javax.swing.JButton();
        btnRemoveAll = new javax.swing.JButton();
        btnModifyQty = new javax.swing.JButton();
        lblStockOutTitle = new javax.swing.JLabel();
        scrollStockOut = new javax.swing.JScrollPane();
        tblStockOut = new javax.swing.JTable();
        btnChangeMode = new javax.swing.JButton();
        panelPrintTab = new javax.swing.JPanel();
        btnPrint = new javax.swing.JButton();
        lblStep1 = new javax.swing.JLabel();
        txtDocNumber = new javax.swing.JTextField();
        btnCorrect = new javax.swing.JButton();
        lblStep2 = new javax.swing.JLabel();
        btnSave = new javax.swing.JButton();
        lblStep3 = new javax.swing.JLabel();
        panelCaseTest = new javax.swing.JPanel();
        txtCaseTest = new javax.swing.JTextField();
        lblTestCase = new javax.swing.JLabel();
        panelPreview = new javax.swing.JPanel();
        panelNormalPreview = new javax.swing.JPanel();
        panelElectronicPreview = new javax.swing.JPanel();
        panelSiiStatus = new javax.swing.JPanel();
        panelSiiButtons = new javax.swing.JPanel();
        btnSendSii = new javax.swing.JButton();
        sendProgress = new javax.swing.JProgressBar();
        panelRealStatus = new javax.swing.JPanel();
        printProgress = new javax.swing.JProgressBar();
        lblConnection = new javax.swing.JLabel();
        panelWizardButtons = new javax.swing.JPanel();
        btnDone = new javax.swing.JButton();
        btnBack = new javax.swing.JButton();
        btnNext = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // The import popup offers four sources: a quote, sale notes, a copy of an earlier guide,
        // and redoing an earlier guide. actionPerformed routes each item to its loader.
        menuQuote.setText("Cotización...");
        menuQuote.addActionListener(this);
        popupMenu.add(menuQuote);

        menuSaleNote.setText("Nota de Venta...");
        menuSaleNote.addActionListener(this);
        popupMenu.add(menuSaleNote);

        menuSimilarDispatch.setText("Guía de Despacho (hacer otra SIMILAR)...");
        menuSimilarDispatch.addActionListener(this);
        popupMenu.add(menuSimilarDispatch);

        menuRedoDispatch.setText("Guía de Despacho (REHACER)...");
        menuRedoDispatch.addActionListener(this);
        popupMenu.add(menuRedoDispatch);

        // Closing with the window button does nothing by itself; windowClosing routes to onClose,
        // which may ask for confirmation or refuse.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Despacho");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        panelMain.setLayout(new AbsoluteLayout());

        panelOriginDest.setLayout(new AbsoluteLayout());

        lblInstructions.setForeground(new java.awt.Color(0, 0, 255));
        lblInstructions.setText("1.- INDIQUE DIRECCIÓN DE ORIGEN Y DESTINO");
        panelOriginDest.add(lblInstructions, new AbsoluteConstraints(414, 279, -1, -1));

        lblDocType.setForeground(new java.awt.Color(0, 0, 255));
        lblDocType.setText("2.- INDIQUE TIPO DE DOCUMENTO :");
        panelOriginDest.add(lblDocType, new AbsoluteConstraints(414, 315, -1, -1));

        // The two document-type radio buttons share a group; step 0 reads radioGuia to choose
        // paper or electronic.
        groupDocType.add(radioGuia);
        radioGuia.setSelected(true);
        radioGuia.setText("GUÍA DE DESPACHO");
        panelOriginDest.add(radioGuia, new AbsoluteConstraints(468, 360, -1, -1));

        groupDocType.add(radioGuiaElectronic);
        radioGuiaElectronic.setText("GUÍA DE DESPACHO ELECTRÓNICA");
        panelOriginDest.add(radioGuiaElectronic, new AbsoluteConstraints(468, 387, -1, -1));

        // Origin and destination each have a warehouse radio and a place radio in separate groups.
        // Only the warehouse radios and radioOriginPlace get an item listener.
        groupDest.add(radioDestPlace);
        radioDestPlace.setText("Hacia la siguiente dependencia :");
        panelOriginDest.add(radioDestPlace, new AbsoluteConstraints(36, 189, -1, -1));

        txtDestPlace.setEditable(false);
        panelOriginDest.add(txtDestPlace, new AbsoluteConstraints(279, 189, 243, -1));

        groupDest.add(radioDestWarehouse);
        radioDestWarehouse.setText("Hacia la siguiente BODEGA :");
        radioDestWarehouse.addItemListener(this);
        panelOriginDest.add(radioDestWarehouse, new AbsoluteConstraints(36, 162, -1, -1));

        txtDestWarehouse.setEditable(false);
        panelOriginDest.add(txtDestWarehouse, new AbsoluteConstraints(279, 162, 180, -1));

        btnDestWarehouse.setText("...");
        btnDestWarehouse.addActionListener(this);
        panelOriginDest.add(btnDestWarehouse, new AbsoluteConstraints(459, 162, -1, -1));

        btnDestPlace.setText("...");
        btnDestPlace.addActionListener(this);
        panelOriginDest.add(btnDestPlace, new AbsoluteConstraints(522, 189, -1, -1));

        btnOriginPlace.setText("...");
        btnOriginPlace.addActionListener(this);
        panelOriginDest.add(btnOriginPlace, new AbsoluteConstraints(522, 90, -1, -1));

        txtOriginPlace.setEditable(false);
        panelOriginDest.add(txtOriginPlace, new AbsoluteConstraints(279, 90, 243, -1));

        btnOriginWarehouse.setText("...");
        btnOriginWarehouse.addActionListener(this);
        panelOriginDest.add(btnOriginWarehouse, new AbsoluteConstraints(459, 63, -1, -1));

        txtOriginWarehouse.setEditable(false);
        panelOriginDest.add(txtOriginWarehouse, new AbsoluteConstraints(279, 63, 180, -1));

        groupOrigin.add(radioOriginPlace);
        radioOriginPlace.setText("Desde la siguiente dependencia :");
        radioOriginPlace.addItemListener(this);
        panelOriginDest.add(radioOriginPlace, new AbsoluteConstraints(36, 90, -1, -1));

        groupOrigin.add(radioOriginWarehouse);
        radioOriginWarehouse.setText("Desde la siguiente BODEGA :");
        radioOriginWarehouse.addItemListener(this);
        panelOriginDest.add(radioOriginWarehouse, new AbsoluteConstraints(36, 63, -1, -1));

        lblDestAddress.setForeground(new java.awt.Color(0, 0, 255));
        lblDestAddress.setText("Dirección de DESTINO");
        panelOriginDest.add(lblDestAddress, new AbsoluteConstraints(27, 135, -1, -1));

        lblOriginAddress.setForeground(new java.awt.Color(0, 0, 255));
        lblOriginAddress.setText("Dirección de ORIGEN");
        panelOriginDest.add(lblOriginAddress, new AbsoluteConstraints(27, 36, -1, -1));

        panelImport.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        lblDispatchHint.setFont(new java.awt.Font("Arial", 3, 12));
        lblDispatchHint.setText("Despachar documento...");
        panelImport.add(lblDispatchHint);

        btnImportMenu.setText("...");
        // A mouse listener rather than an action listener, so the popup opens at the pressed point
        // on the button (see showPopup).
        btnImportMenu.addMouseListener(this);
        panelImport.add(btnImportMenu);

        panelOriginDest.add(panelImport, new AbsoluteConstraints(441, 18, 252, 27));

        // Tab 0, origin, destination and document type, checked by step 0 of advanceStep.
        tabs.addTab("Origen y Destino", panelOriginDest);

        panelDispatchData.setLayout(new AbsoluteLayout());

        panelIssueDate.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fecha Emisión", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelIssueDate.setLayout(new AbsoluteLayout());

        lblDate.setText("Fecha");
        panelIssueDate.add(lblDate, new AbsoluteConstraints(27, 27, -1, -1));

        txtDate.setEditable(false);
        panelIssueDate.add(txtDate, new AbsoluteConstraints(90, 27, 100, -1));

        btnDate.setText("...");
        btnDate.addActionListener(this);
        panelIssueDate.add(btnDate, new AbsoluteConstraints(189, 27, -1, -1));

        // Issue-date confirmation box. Step 0 and step 1 make it visible when today has reached
        // the branch's date limit, and step 1 then refuses to go on until it is ticked.
        panelIssueDate.add(dateConfirmBox, new AbsoluteConstraints(243, 27, -1, -1));

        panelDispatchData.add(panelIssueDate, new AbsoluteConstraints(9, 18, 270, 70));

        panelAddButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        lblAddItems.setText("AGREGAR :  ");
        panelAddButtons.add(lblAddItems);

        btnAddProduct.setText("Producto");
        btnAddProduct.addActionListener(this);
        panelAddButtons.add(btnAddProduct);

        btnAddFreeItem.setText("Ítem Libre");
        btnAddFreeItem.addActionListener(this);
        panelAddButtons.add(btnAddFreeItem);

        btnStartText.setText("Texto Inicio");
        btnStartText.addActionListener(this);
        panelAddButtons.add(btnStartText);

        btnEndText.setText("Texto Fin");
        btnEndText.addActionListener(this);
        panelAddButtons.add(btnEndText);

        panelDispatchData.add(panelAddButtons, new AbsoluteConstraints(18, 414, 675, 30));

        panelComment.setLayout(new java.awt.BorderLayout());

        lblComment.setText("Comentario   ");
        panelComment.add(lblComment, java.awt.BorderLayout.WEST);

        // Default comment text. fillHeaderFields clears it and step 0 replaces it with a text
        // chosen from the endpoints; F1 in this field opens CommentChooser.
        txtComment.setText("Guía por traslado de mercadería, no constituye venta");
        txtComment.addKeyListener(this);
        panelComment.add(txtComment, java.awt.BorderLayout.CENTER);

        panelDispatchData.add(panelComment, new AbsoluteConstraints(18, 387, 666, 18));

        panelDetails.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelDetails.setLayout(new java.awt.BorderLayout());

        tblDetails.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Double click edits a line, Delete removes lines, and mouse motion updates the
        // description tooltip.
        tblDetails.addMouseListener(this);
        tblDetails.addMouseMotionListener(this);
        tblDetails.addKeyListener(this);
        scrollDetails.setViewportView(tblDetails);

        panelDetails.add(scrollDetails, java.awt.BorderLayout.CENTER);

        panelDispatchData.add(panelDetails, new AbsoluteConstraints(9, 99, 684, 279));

        // Tab 1, the guide lines, checked by step 1.
        tabs.addTab("Datos Despacho", panelDispatchData);

        panelMoreTab.setLayout(new AbsoluteLayout());

        panelMoreData.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        panelMoreData.setLayout(new AbsoluteLayout());

        lblAttention.setText("Atención");
        panelMoreData.add(lblAttention, new AbsoluteConstraints(27, 36, -1, -1));

        panelMoreData.add(txtAttention, new AbsoluteConstraints(153, 36, 290, -1));

        panelMoreData.add(txtPurchaseOrder, new AbsoluteConstraints(153, 63, 110, -1));

        lblPurchaseOrder.setText("Orden de Compra");
        panelMoreData.add(lblPurchaseOrder, new AbsoluteConstraints(27, 63, -1, -1));

        lblVehicle.setText("Vehículo");
        panelMoreData.add(lblVehicle, new AbsoluteConstraints(27, 117, -1, -1));

        lblDriver.setText("Chofer");
        panelMoreData.add(lblDriver, new AbsoluteConstraints(27, 90, -1, -1));

        txtVehicle.setEditable(false);
        panelMoreData.add(txtVehicle, new AbsoluteConstraints(153, 117, 288, -1));

        txtDriverName.setEditable(false);
        panelMoreData.add(txtDriverName, new AbsoluteConstraints(153, 90, 288, -1));

        lblBranch.setText("Sucursal");
        panelMoreData.add(lblBranch, new AbsoluteConstraints(27, 144, -1, -1));

        txtBranch.setEditable(false);
        panelMoreData.add(txtBranch, new AbsoluteConstraints(153, 144, 171, -1));

        btnBranch.setText("...");
        btnBranch.addActionListener(this);
        panelMoreData.add(btnBranch, new AbsoluteConstraints(324, 144, -1, -1));

        btnDriver.setText("...");
        btnDriver.addActionListener(this);
        panelMoreData.add(btnDriver, new AbsoluteConstraints(441, 90, -1, -1));

        btnClearDriver.setText("x");
        btnClearDriver.addActionListener(this);
        panelMoreData.add(btnClearDriver, new AbsoluteConstraints(495, 90, -1, -1));

        btnVehicle.setText("...");
        btnVehicle.addActionListener(this);
        panelMoreData.add(btnVehicle, new AbsoluteConstraints(441, 117, -1, -1));

        btnClearVehicle.setText("x");
        btnClearVehicle.addActionListener(this);
        panelMoreData.add(btnClearVehicle, new AbsoluteConstraints(495, 117, -1, -1));

        panelMoreTab.add(panelMoreData, new AbsoluteConstraints(90, 126, 549, 189));

        // Tab 2, extra data read in step 2: attention, purchase order, driver, vehicle and branch.
        tabs.addTab("Más Datos", panelMoreTab);

        panelStockTab.setLayout(new AbsoluteLayout());

        lblStockDetails.setText("Existencias del detalle :");
        panelStockTab.add(lblStockDetails, new AbsoluteConstraints(522, 18, -1, -1));

        tblStockDetail.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        scrollStockDetail.setViewportView(tblStockDetail);

        panelStockTab.add(scrollStockDetail, new AbsoluteConstraints(522, 36, 171, 288));

        lblStockWarning.setForeground(new java.awt.Color(255, 0, 0));
        lblStockWarning.setText("EL STOCK ACTUAL ES INSUFICIENTE");
        panelStockTab.add(lblStockWarning, new AbsoluteConstraints(495, 378, -1, -1));

        panelStockButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnAddItem.setText("Agregar Ítem");
        btnAddItem.addActionListener(this);
        panelStockButtons.add(btnAddItem);

        btnRemoveItem.setText("Quitar Ítem");
        btnRemoveItem.addActionListener(this);
        panelStockButtons.add(btnRemoveItem);

        btnRemoveAll.setText("Quitar Todos");
        btnRemoveAll.addActionListener(this);
        panelStockButtons.add(btnRemoveAll);

        btnModifyQty.setText("Modificar Cantidad");
        btnModifyQty.addActionListener(this);
        panelStockButtons.add(btnModifyQty);

        panelStockTab.add(panelStockButtons, new AbsoluteConstraints(27, 333, 468, 36));

        lblStockOutTitle.setText("SALIDAS de Ítems de BODEGA :");
        panelStockTab.add(lblStockOutTitle, new AbsoluteConstraints(18, 18, -1, -1));

        tblStockOut.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        scrollStockOut.setViewportView(tblStockOut);

        panelStockTab.add(scrollStockOut, new AbsoluteConstraints(18, 36, 477, 288));

        btnChangeMode.setText("Cambiar Modo");
        btnChangeMode.addActionListener(this);
        panelStockTab.add(btnChangeMode, new AbsoluteConstraints(576, 405, -1, -1));

        // Tab 3, the stock plan. advanceStep skips it when there is no stock handling, or when the
        // user lacks permission 530 and nothing is unassigned.
        tabs.addTab("Actualización Stock", panelStockTab);

        panelPrintTab.setLayout(new AbsoluteLayout());

        btnPrint.setText("Imprimir");
        btnPrint.addActionListener(this);
        panelPrintTab.add(btnPrint, new AbsoluteConstraints(513, 342, -1, -1));

        lblStep1.setForeground(new java.awt.Color(0, 0, 255));
        lblStep1.setText("PASO 1: Ingresar el NÚMERO de la Guía.");
        panelPrintTab.add(lblStep1, new AbsoluteConstraints(423, 72, -1, -1));

        txtDocNumber.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Pressing Enter in the number field saves the guide, as the Save button does.
        txtDocNumber.addActionListener(this);
        panelPrintTab.add(txtDocNumber, new AbsoluteConstraints(513, 126, 72, -1));

        btnCorrect.setText("Corregir...");
        btnCorrect.addActionListener(this);
        panelPrintTab.add(btnCorrect, new AbsoluteConstraints(585, 126, -1, -1));

        lblStep2.setForeground(new java.awt.Color(0, 0, 255));
        lblStep2.setText("PASO 2: GUARDAR");
        panelPrintTab.add(lblStep2, new AbsoluteConstraints(423, 189, -1, -1));

        btnSave.setText("Guardar");
        btnSave.addActionListener(this);
        panelPrintTab.add(btnSave, new AbsoluteConstraints(513, 225, -1, -1));

        lblStep3.setForeground(new java.awt.Color(0, 0, 255));
        lblStep3.setText("PASO 3: IMPRIMIR");
        panelPrintTab.add(lblStep3, new AbsoluteConstraints(423, 306, -1, -1));

        // Test-case input panel; loadSettings hides it, and nothing in this class reads
        // txtCaseTest.
        panelCaseTest.setLayout(new AbsoluteLayout());

        panelCaseTest.add(txtCaseTest, new AbsoluteConstraints(90, 9, 81, -1));

        lblTestCase.setText("caso pruebas");
        panelCaseTest.add(lblTestCase, new AbsoluteConstraints(9, 9, -1, -1));

        panelPrintTab.add(panelCaseTest, new AbsoluteConstraints(531, 153, 171, 36));

        panelPreview.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Preview", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        // Card names "normal" and "elec" are what step 0 passes to UtilI.showCard to pick the
        // preview that matches the document type.
        panelPreview.setLayout(new java.awt.CardLayout());

        panelNormalPreview.setLayout(new java.awt.BorderLayout());
        panelPreview.add(panelNormalPreview, "normal");

        panelElectronicPreview.setLayout(new java.awt.BorderLayout());
        panelPreview.add(panelElectronicPreview, "elec");

        panelPrintTab.add(panelPreview, new AbsoluteConstraints(9, 9, 378, 441));

        // Card "feDesis" holds the manual SII send button and its progress bar, and "feReal" holds
        // the progress bar used after an electronic save; loadSettings shows "feReal".
        panelSiiStatus.setLayout(new java.awt.CardLayout());

        panelSiiButtons.setLayout(new AbsoluteLayout());

        btnSendSii.setText("Mandar al SII");
        btnSendSii.addActionListener(this);
        panelSiiButtons.add(btnSendSii, new AbsoluteConstraints(93, 0, -1, -1));

        sendProgress.setFont(new java.awt.Font("Tahoma", 1, 11));
        sendProgress.setStringPainted(true);
        panelSiiButtons.add(sendProgress, new AbsoluteConstraints(9, 27, 270, 18));

        panelSiiStatus.add(panelSiiButtons, "feDesis");

        panelRealStatus.setLayout(new AbsoluteLayout());

        printProgress.setFont(new java.awt.Font("Tahoma", 1, 11));
        printProgress.setPreferredSize(new java.awt.Dimension(146, 18));
        printProgress.setStringPainted(true);
        panelRealStatus.add(printProgress, new AbsoluteConstraints(36, 18, 198, -1));

        panelSiiStatus.add(panelRealStatus, "feReal");

        panelPrintTab.add(panelSiiStatus, new AbsoluteConstraints(405, 252, 288, 45));

        lblConnection.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblConnection.setForeground(new java.awt.Color(255, 0, 0));
        // The label is clickable: onConnectionLostClick explains what a lost connection means for
        // the guide.
        lblConnection.setText("<HTML><U>CONEXIÓN INTERRUMPIDA...</U></YHTML>");
        lblConnection.addMouseListener(this);
        panelPrintTab.add(lblConnection, new AbsoluteConstraints(513, 207, -1, -1));

        // Tab 4, numbering, saving and printing.
        tabs.addTab("Impresión", panelPrintTab);

        panelMain.add(tabs, new AbsoluteConstraints(5, -1, 710, 480));

        panelWizardButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnDone.setText("Listo!");
        btnDone.addActionListener(this);
        panelWizardButtons.add(btnDone);

        btnBack.setText("< Atrás");
        btnBack.addActionListener(this);
        panelWizardButtons.add(btnBack);

        btnNext.setText("Siguiente >");
        btnNext.addActionListener(this);
        panelWizardButtons.add(btnNext);

        btnCancel.setText("Cancelar");
        btnCancel.addActionListener(this);
        panelWizardButtons.add(btnCancel);

        panelMain.add(panelWizardButtons, new AbsoluteConstraints(305, 480, 405, 30));

        getContentPane().add(panelMain, new AbsoluteConstraints(0, 0, 720, 520));

        pack();
    }
    
    @Override
    public void actionPerformed (java.awt.event.ActionEvent actionEvent) {
        // Routes every button, menu item and Enter in txtDocNumber to its handler by comparing the
        // source. btnDone runs the whole wizard through onFinishWizard, and btnCancel resets to a
        // new guide through onFinishDispatch.
        if (actionEvent.getSource() == btnDestWarehouse)
            onChooseDestWarehouse (actionEvent);
        else if (actionEvent.getSource() == btnDestPlace)
            onChooseDestPlace (actionEvent);
        else if (actionEvent.getSource() == btnOriginPlace)
            onChooseOriginPlace (actionEvent);
        else if (actionEvent.getSource() == btnOriginWarehouse)
            onChooseOriginWarehouse (actionEvent);
        else if (actionEvent.getSource() == btnDate)
            onChooseDate (actionEvent);
        else if (actionEvent.getSource() == btnAddProduct)
            onAddProductItem (actionEvent);
        else if (actionEvent.getSource() == btnAddFreeItem)
            onAddFreeItem (actionEvent);
        else if (actionEvent.getSource() == btnStartText)
            onAddStartText (actionEvent);
        else if (actionEvent.getSource() == btnEndText)
            onAddEndText (actionEvent);
        else if (actionEvent.getSource() == btnBranch)
            onChooseBranch (actionEvent);
        else if (actionEvent.getSource() == btnDriver)
            onChooseDriver (actionEvent);
        else if (actionEvent.getSource() == btnClearDriver)
            onClearDriver (actionEvent);
        else if (actionEvent.getSource() == btnVehicle)
            onChooseVehicle (actionEvent);
        else if (actionEvent.getSource() == btnClearVehicle)
            onClearVehicle (actionEvent);
        else if (actionEvent.getSource() == btnAddItem)
            onAddProduct (actionEvent);
        else if (actionEvent.getSource() == btnRemoveItem)
            onRemoveItem (actionEvent);
        else if (actionEvent.getSource() == btnRemoveAll)
            onClearAllItems (actionEvent);
        else if (actionEvent.getSource() == btnModifyQty)
            onModifyQuantity (actionEvent);
        else if (actionEvent.getSource() == btnChangeMode)
            onRebuildStock (actionEvent);
        else if (actionEvent.getSource() == btnPrint)
            onPrint (actionEvent);
        else if (actionEvent.getSource() == txtDocNumber)
            onNumberEntered (actionEvent);
        else if (actionEvent.getSource() == btnCorrect)
            onEditNumber (actionEvent);
        else if (actionEvent.getSource() == btnSave)
            onSave (actionEvent);
        else if (actionEvent.getSource() == btnSendSii)
            onSendToSii (actionEvent);
        else if (actionEvent.getSource() == btnDone)
            onFinishWizard (actionEvent);
        else if (actionEvent.getSource() == btnBack)
            onPreviousStep (actionEvent);
        else if (actionEvent.getSource() == btnNext)
            onNextStep (actionEvent);
        else if (actionEvent.getSource() == btnCancel)
            onFinishDispatch (actionEvent);
        else if (actionEvent.getSource() == menuQuote)
            onImportQuote (actionEvent);
        else if (actionEvent.getSource() == menuSaleNote)
            onImportSaleNote (actionEvent);
        else if (actionEvent.getSource() == menuSimilarDispatch)
            onLoadDispatch (actionEvent);
        else if (actionEvent.getSource() == menuRedoDispatch)
            onReopenDispatch (actionEvent);
    }
    
    @Override
    public void itemStateChanged (java.awt.event.ItemEvent itemEvent) {
        // Only three radio buttons report item changes; radioDestPlace has no listener, and
        // choosing a place goes through onChooseDestPlace.
        if (itemEvent.getSource() == radioDestWarehouse)
            onDestWarehouseToggled (itemEvent);
        else if (itemEvent.getSource() == radioOriginPlace)
            onOriginPlaceToggled (itemEvent);
        else if (itemEvent.getSource() == radioOriginWarehouse)
            onOriginWarehouseToggled (itemEvent);
    }
    
    @Override
    public void keyPressed (java.awt.event.KeyEvent keyEvent) {
        // F1 in the comment field and Delete in the detail table are the only keys handled.
        if (keyEvent.getSource() == txtComment)
            onCommentHelpKey (keyEvent);
        else if (keyEvent.getSource() == tblDetails)
            onDeleteKey (keyEvent);
    }
    
    @Override
    public void keyReleased (java.awt.event.KeyEvent keyEvent) {
    }
    
    @Override
    public void keyTyped (java.awt.event.KeyEvent keyEvent) {
    }
    
    @Override
    public void mouseClicked (java.awt.event.MouseEvent mouseEvent) {
        // Double clicks on the detail table and clicks on the connection label are the only mouse
        // clicks handled.
        if (mouseEvent.getSource() == tblDetails)
            onEditItem (mouseEvent);
        else if (mouseEvent.getSource() == lblConnection)
            onConnectionLostClick (mouseEvent);
    }
    
    @Override
    public void mouseEntered (java.awt.event.MouseEvent mouseEvent) {
    }
    
    @Override
    public void mouseExited (java.awt.event.MouseEvent mouseEvent) {
    }
    
    @Override
    public void mousePressed (java.awt.event.MouseEvent mouseEvent) {
        // Opens the import popup on mouse press rather than on click.
        if (mouseEvent.getSource() == btnImportMenu)
            showPopup (mouseEvent);
    }
    
    @Override
    public void mouseReleased (java.awt.event.MouseEvent mouseEvent) {
    }
    
    @Override
    public void mouseDragged (java.awt.event.MouseEvent mouseEvent) {
    }
    
    @Override
    public void mouseMoved (java.awt.event.MouseEvent mouseEvent) {
        // Tooltips are recomputed as the mouse moves over the detail table.
        if (mouseEvent.getSource() == tblDetails)
            updateTooltip (mouseEvent);
    }
    
    @Override
    public void windowActivated (java.awt.event.WindowEvent windowEvent) {
    }
    
    @Override
    public void windowClosed (java.awt.event.WindowEvent windowEvent) {
    }
    
    @Override
    public void windowClosing (java.awt.event.WindowEvent windowEvent) {
        // Because the dialog does nothing on close by default, this is the only place the window
        // button can close it.
        if (windowEvent.getSource() == this)
            onClose (windowEvent);
    }
    
    @Override
    public void windowDeactivated (java.awt.event.WindowEvent windowEvent) {
    }
    
    @Override
    public void windowDeiconified (java.awt.event.WindowEvent windowEvent) {
    }
    
    @Override
    public void windowIconified (java.awt.event.WindowEvent windowEvent) {
    }
    
    @Override
    public void windowOpened (java.awt.event.WindowEvent windowEvent) {
    }
    
    /**
     * Saves and, when that succeeds, refreshes the controls and moves focus to Print, the next
     * action. On failure saveDocument has already shown the error.
     */
    private void onSave (ActionEvent evt) {
        if (!saveDocument())
            return;
        updateControls();
        btnPrint.requestFocus();
    }
    
    /**
     * Renumbers a saved guide on the server. The user types a new number, confirms the change, and
     * separately chooses whether the old folio is voided at the same time. Only when the server
     * call succeeds are the field and dispatch.number updated.
     */
    private void onEditNumber (ActionEvent evt) {
        String str = JOptionPane.showInputDialog(this, "Nuevo número para el documento:");
        if (str == null)
            return;
        if (!Validador.esInt(str, 1)) {
            UtilI.showMessage(this, "Ingrese un _número_ válido");
            return;
        }
        int nn = Integer.parseInt(str);
        if (!UtilI.confirm(this, "Está seguro de modificar el número del documento a " + nn + "?"))
            return;
        // The second confirmation result is passed to updateNumber as the void flag for the
        // current number.
        boolean anu = UtilI.confirm(this, "Desea al mismo tiempo ANULAR el folio " + dispatch.number + "?");
        try {
            AppContext.DataAccess.updateNumber(
                    AppContext.Session, dispatch.number, dispatch.tipo, nn, anu, -1);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        txtDocNumber.setText("" + nn);
        dispatch.number = nn;
        this.repaint();
    }
    
    /**
     * Enter in the number field behaves as the Save button.
     */
    private void onNumberEntered (ActionEvent evt) {
        onSave ((ActionEvent)null);
    }
    
    /**
     * Removes the first group repeatedly until the plan reports no updates, which empties it
     * however many groups there are.
     */
    private void onClearAllItems (java.awt.event.ActionEvent actionEvent)                                        {
        while (stockPlan.copyUpdates().size() != 0)
            stockPlan.removeGroup(0);
        refreshStockTable();
        updateControls();
    }
    
    /**
     * Changes the quantity of the selected stock line. The selected table row is first mapped to
     * its group index, because the table can show more than one row per group. A null answer means
     * cancel, and a rejected quantity leaves the plan unchanged after showing the error.
     */
    private void onModifyQuantity (java.awt.event.ActionEvent actionEvent){
        int idx = tblStockOut.getSelectedRow();
        int g = stockPlan.groupIndexOf(idx);
        java.math.BigDecimal cant = UtilI.askDecimal(this,
                "Cantidad",
                stockPlan.getGroup(g).quantity,
                0, false, DocumentTypes.QUANTITY_FORMAT);
        if (cant == null)
            return;
        try {
            stockPlan.setItemQuantity(g, cant);
        } catch (Exception ex) {
            UtilI.showError (this, ex);
            return;
        }
        this.refreshStockTable();
    }
    
    private void onRemoveItem (java.awt.event.ActionEvent actionEvent){
        int idx = tblStockOut.getSelectedRow();
        stockPlan.removeGroup (idx);
        refreshStockTable();
        updateControls();
    }
    
    /**
     * Redraws the stock-out table from the plan, with fixed column widths {14, 50, 20, 16}. The
     * red shortage label is visible exactly when some update could not be assigned stock. It does
     * nothing while there is no plan.
     */
    private void refreshStockTable() {
        if (stockPlan == null)
            return;
        Informe tr = stockPlan.buildUpdateTable();
        int[] tw = new int[] {14, 50, 20, 16};
        UtilI.fillTable(tblStockOut, tw, tr);
        // update warning label
        lblStockWarning.setVisible(stockPlan.getUnassignedUpdates().size() != 0);
    }
    
    /**
     * Rebuilds the side table of stock levels for the row selected in the stock-out table, with
     * widths {60, 40}. A failure leaves the old content and shows the error.
     */
    final void refreshStockDetails (){
        int idx = tblStockOut.getSelectedRow();
        Informe tr;
        try {
            tr = stockPlan.buildStockTable (idx);
        } catch (Exception ex) {
            UtilI.showError (this, ex);
            return;
        }
        int[] tw = new int[] {60, 40};
        UtilI.fillTable(tblStockDetail, tw, tr);
        updateControls();
    }
    
    /**
     * Adds a product directly to the stock plan, not to the guide's lines. The quantity is asked
     * first, then the product; cancelling either question adds nothing.
     */
    private void onAddProduct (java.awt.event.ActionEvent actionEvent){
        //set quantity
        java.math.BigDecimal quantity =
                UtilI.askDecimal(this, "Cantidad", "1", 0, false, DocumentTypes.QUANTITY_FORMAT);
        if (quantity == null)
            return;
        //set product
        ProductSearchDialog dlg = new ProductSearchDialog(this, true, true, -1);
        if (dlg.getSelectedProduct() == null)
            return;
        Product2 product = dlg.getSelectedProduct();
        try {
            stockPlan.addItem (quantity, product);
        } catch (Exception ex) {
            UtilI.showError (this, ex);
            return;
        }
        refreshStockTable();
    }
    
    /**
     * When the origin warehouse radio is selected, any origin place is cleared, and the default
     * warehouse is filled in only when no origin warehouse is set and the default is not already
     * the destination. Deselecting clears the origin warehouse.
     */
    private void onOriginWarehouseToggled (java.awt.event.ItemEvent itemEvent){
        if (radioOriginWarehouse.isSelected()) {
            //if changing warehouse and a warehouse already selected before...
            if (stockPlan != null && dispatch.originWarehouseId == 0) {
                if (!UtilI.confirm(this, "Por cambiar la bodega, se recalculará la actualización de stock. Desea continuar?")) {
                    radioOriginWarehouse.setSelected(false);
                    return;
                }
                stockPlan = null;
            }
            originPlace = null;
            txtOriginPlace.setText("");
            // An already chosen origin warehouse is kept.
            if (dispatch.originWarehouseId > 0)
                return;
            // The default warehouse is not used for both ends; if it is already the destination,
            // the origin is left empty for the user to choose.
            if (dispatch.destWarehouseId ==
                    DocumentTypes.defaultWarehouse.id)
                return;
            dispatch.originWarehouseId =
                    DocumentTypes.defaultWarehouse.id;
            originWarehouse =
                    DocumentTypes.defaultWarehouse;
            txtOriginWarehouse.setText(DocumentTypes.defaultWarehouse.name);
            updateControls();
        } else {
            dispatch.originWarehouseId = 0;
            txtOriginWarehouse.setText("");
            originWarehouse = null;
            updateControls();
        }
    }
    
    private void onAddFreeItem (java.awt.event.ActionEvent actionEvent){
        // set quantity
        java.math.BigDecimal quantity =
                UtilI.askDecimal(this, "Cantidad", "1", 0, false, DocumentTypes.QUANTITY_FORMAT);
        if (quantity == null)
            return;
        // get document detail
        DocumentLine dl = new DocumentLine();
        dl.lineNumber =
                dispatch.lines.size() + 1;
        dl.quantity = quantity;
        ProductLineDialog dlg = new ProductLineDialog(this, true, dl, dispatch, priceListId);
        if (dlg.getResult() == null)
            return;
        // adds dispatchLineItem
        DocumentLine newLine = (DocumentLine)dlg.getResult();
        dispatch.addLine (newLine);
        //refreshes details
        refreshDetails();
        UtilI.scrollToEnd(scrollDetails);
        updateControls();
    }
    
    /**
     * Adds a catalog line. It asks for the quantity, lets the user pick the product, copies its
     * code, unit, description and tax, optionally looks up a price, and lets the user adjust
     * everything in ProductLineDialog before the line is added.
     */
    private void onAddProductItem (java.awt.event.ActionEvent actionEvent){
        // get quantity
        java.math.BigDecimal quantity =
                UtilI.askDecimal(this, "Cantidad", "1", 0, false, DocumentTypes.QUANTITY_FORMAT);
        if (quantity == null)
            return;
        // get document detail
        DocumentLine dl = new DocumentLine();
        dl.lineNumber =
                dispatch.lines.size() + 1;
        dl.quantity = quantity;
        // get product
        ProductSearchDialog dlg = new ProductSearchDialog(this, true);
        if (dlg.getSelectedProduct() == null)
            return;
        // set detail info from product
        Product2 product = dlg.getSelectedProduct();
        dl.productId = product.id;
        dl.productCode = product.code;
        dl.unit = product.unit.name;
        dl.description = product.description;
        // With automatic pricing, a price is fetched only when the line has no unit price yet. The
        // lookup uses docRef and the guide's price category and sale note; a lookup failure
        // cancels the whole addition.
        if (AppContext.autoPricing) {
            if (dl.unitPrice.compareTo (BigDecimal.ZERO) == 0) {
                int iDocNum = -1;
                Price pr;
                try {
                    pr = AppContext.DataAccess
                            .findSalePrice(AppContext.Session,
                            this.docRef,
                            dispatch.priceCategory,
                            product.id,
                            -1, iDocNum,
                            dispatch.noteId,
                            dl.quantity,
                            false);
                } catch (Exception ex) {
                    UtilI.showError (this, ex);
                    return;
                }
                dl.applyPrice (pr);
            }
        }
        // Tax data is taken from the chosen product after pricing, so it is in place before
        // ProductLineDialog shows the line.
        dl.tax = new Impuesto(product.taxInfo);
        // set line
        ProductLineDialog dlg2 = new ProductLineDialog(this, true, dl, dispatch, priceListId);
        if (dlg2.getResult() == null)
            return;
        // adds line item
        DocumentLine newLine = (DocumentLine)dlg2.getResult();
        dispatch.addLine (newLine);
        //recalculates details
        refreshDetails();
        UtilI.scrollToEnd(scrollDetails);
        updateControls();
    }
    
    /**
     * Mirror of onOriginWarehouseToggled for the destination: selecting clears the place and may
     * fill in the default warehouse unless it is already the origin. Unlike the origin version,
     * deselecting does not call updateControls.
     */
    private void onDestWarehouseToggled (java.awt.event.ItemEvent itemEvent){
        if (radioDestWarehouse.isSelected()) {
            //if changing warehouse and a warehouse already selected before...
            if (stockPlan != null && dispatch.destWarehouseId == 0) {
                if (!UtilI.confirm(this, "Por cambiar la bodega, se recalcular\u00e1 la actualización de stock. Desea continuar?")) {
                    radioDestWarehouse.setSelected(false);
                    return;
                }
                stockPlan = null;
            }
            destPlace = null;
            txtDestPlace.setText("");
            // An already chosen destination warehouse is kept.
            if (dispatch.destWarehouseId > 0)
                return;
            if (dispatch.originWarehouseId ==
                    DocumentTypes.defaultWarehouse.id)
                return;
            dispatch.destWarehouseId =
                    DocumentTypes.defaultWarehouse.id;
            destWarehouse =
                    DocumentTypes.defaultWarehouse;
            txtDestWarehouse.setText(DocumentTypes.defaultWarehouse.name);
            updateControls();
        } else {
            dispatch.destWarehouseId = 0;
            txtDestWarehouse.setText("");
            destWarehouse = null;
        }
    }
    
    /**
     * Chooses a destination place. If a stock plan exists and a destination warehouse is set, the
     * user must confirm before the plan is discarded. The chosen place replaces the warehouse text
     * and selects the place radio, which deselects the warehouse radio and clears destWarehouseId
     * through onDestWarehouseToggled.
     */
    private void onChooseDestPlace (java.awt.event.ActionEvent actionEvent){
        //----------------- Alert if warehouse already selected
        if (stockPlan != null && dispatch.destWarehouseId > 0) {
            if (!UtilI.confirm(this, "Por cambiar el destino, se recalcular\u00e1 la actualización de stock. Desea continuar?"))
                return;
            stockPlan = null;
        }
        //get dialog for choosing Address
        WarehouseSelectDialog dlg = new WarehouseSelectDialog(this, true);
        if (dlg.getResult() == null)
            return;
        destPlace =
                (DeliveryAddress)dlg.getResult();
        txtDestPlace.setText (destPlace.name);
        txtDestWarehouse.setText("");
        radioDestPlace.setSelected(true);
        btnNext.requestFocus();
    }
    
    private void onDeleteKey (java.awt.event.KeyEvent keyEvent){
        //if delete key pressed
        if (keyEvent.getKeyCode() != KeyEvent.VK_DELETE)
            return;
        //if not selected, return
        int[] indices = UtilI.getSelectedRows(tblDetails);
        // Nothing is selected, so there is nothing to delete.
        if (indices.length == 0)
            return;
        //removes all selected lines
        for (int i = indices.length - 1; i >= 0; i--) {
            // Rows are handled from last to first, so removing a line does not shift the display
            // indexes of rows still waiting. Header (type 10) and footer (type 11) rows are
            // emptied instead of removed.
            int li = indices[i];
            DocumentLine dl =
                    (DocumentLine)dispatch.getDisplayLines().get(li);
            //if it's header, resets it
            if (dl.lineType == 10)
                dispatch.headerText = "";
            //if it's footer, resets it
            else if (dl.lineType == 11)
                dispatch.footerText = "";
            //else removes the row
            else {
                // Display rows include the header and footer rows, so the display index is mapped
                // to an index in dispatch.lines before removing.
                li = dispatch.lineIndexOf (li);
                dispatch.removeLine (li);
            }
        }
        //recalculates details
        refreshDetails();
        updateControls();
    }
    
    /**
     * A double click edits the clicked row. Header and footer rows open a text editor, and any
     * other row opens ProductLineDialog and replaces the line in place. Cancelling any editor
     * leaves the guide unchanged.
     */
    private void onEditItem (java.awt.event.MouseEvent mouseEvent){
        if (mouseEvent.getClickCount() != 2)
            return;
        //if not selected, return
        int i = tblDetails.getSelectedRow();
        if (i == -1)
            return;
        // determine selected line and check if it's a special line
        DocumentLine dl =
                (DocumentLine)dispatch.getDisplayLines().get(i);
        // if it's HEADER
        if (dl.lineType == 10) {
            TextEditor dlg = new TextEditor (this, true,
                    "Texto Inicial", dl.description, priceListId, false);
            if (dlg.getText() == null)
                return;
            dispatch.headerText = dlg.getText();
            refreshDetailTable();
            updateControls();
            return;
        }
        //if it's FOOTER
        else if (dl.lineType == 11) {
            TextEditor dlg = new TextEditor (this, true,
                    "Texto Final", dl.description, priceListId, false);
            if (dlg.getText() == null)
                return;
            dispatch.footerText = dlg.getText();
            refreshDetailTable();
            updateControls();
            return;
        }
        //get line index
        int j = dispatch.lineIndexOf(i);
        // if it's not special, edit through dialog
        ProductLineDialog dlg = new ProductLineDialog(this, true, dl, dispatch, priceListId);
        if (dlg.getResult() == null)
            return;
        // replaces line
        DocumentLine newLine =
                (DocumentLine)dlg.getResult();
        dispatch.setLine (newLine, j);
        //recalculates invoice and rebuilds table
        refreshDetails();
        updateControls();
    }
    
    /**
     * Chooses a destination warehouse. The origin warehouse is refused with a message, and
     * changing away from the current destination while a plan exists needs confirmation and
     * discards the plan.
     */
    private void onChooseDestWarehouse (java.awt.event.ActionEvent actionEvent){
        WarehouseSelectDialog dlg = new WarehouseSelectDialog(this, true);
        if (dlg.getResult() == null)
            return;
        //dest can't be equal to origin
        Warehouse w =
                (Warehouse)dlg.getResult();
        if (dispatch.originWarehouseId == w.id) {
            UtilI.showMessage(this, "La bodega de destino no puede ser la misma de la origen.");
            return;
        }
        //----------------- Alert if warehouse already selected
        if (stockPlan != null && dispatch.destWarehouseId != w.id) {
            if (!UtilI.confirm(this, "Por cambiar la bodega, se recalculará la actualizaci\u00f3n de stock. Desea continuar?"))
                return;
            stockPlan = null;
        }
        setDestWarehouse (w);
    }
    
    /**
     * Sets the destination warehouse on the form, in dispatch and in destWarehouse together, and
     * selects the warehouse radio. Constructors and loaders call it as well as the chooser.
     */
    private void setDestWarehouse (Warehouse w) {
        //set warehouse
        txtDestWarehouse.setText(w.name);
        dispatch.destWarehouseId = w.id;
        destWarehouse = w;
        updateControls();
        radioDestWarehouse.setSelected(true);
        btnNext.requestFocus();
    }
    
    /**
     * Mirror of onChooseDestWarehouse: the destination warehouse cannot be the origin, and
     * changing the origin while a plan exists needs confirmation.
     */
    private void onChooseOriginWarehouse (java.awt.event.ActionEvent actionEvent){
        WarehouseSelectDialog dlg = new WarehouseSelectDialog(this, true);
        if (dlg.getResult() == null)
            return;
        //origin can't be equal to destination
        Warehouse w = (Warehouse)dlg.getResult();
        if (this.dispatch.destWarehouseId == w.id) {
            UtilI.showMessage(this, "La bodega de origen no puede ser la misma que la de destino.");
            return;
        }
        //----------------- Alert if warehouse already selected
        if (stockPlan != null && dispatch.originWarehouseId != w.id) {
            if (!UtilI.confirm(this, "Por cambiar la bodega, se recalcular\u00e1 la actualizaci\u00f3n de stock. Desea continuar?"))
                return;
            stockPlan = null;
        }
        setOriginWarehouse (w);
    }
    
    /**
     * Keeps the text field, dispatch.originWarehouseId and originWarehouse in step, then selects
     * the warehouse radio. Unlike setDestWarehouse, it does not move focus.
     */
    private void setOriginWarehouse (Warehouse w) {
        //set warehouse
        txtOriginWarehouse.setText(w.name);
        dispatch.originWarehouseId = w.id;
        originWarehouse = w;
        updateControls();
        radioOriginWarehouse.setSelected(true);
    }
    
    /**
     * Steps back one tab. Landing on the stock tab (3) when there is no stock handling or no
     * warehouse at either end moves back once more, so going back from step 4 ends on step 2,
     * mirroring the skip in advanceStep.
     */
    private void onPreviousStep (java.awt.event.ActionEvent actionEvent){
        stepIndex--;
        updateControls();
        //if stop and is pg 3, and no stock was moved...
        if (stepIndex == 3 && (stockMode == 0 || dispatch.originWarehouseId == 0 && dispatch.destWarehouseId == 0)) {
            stepIndex--;
            updateControls();
        }
    }
    
    //refreshes 'details'
    private void refreshDetailTable() {
        // computes detail
        try {
            // Loads the sheet defaults that wrapText needs; on failure the table is left as it
            // was.
            DispatchSheet.loadDefaults();
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // gets detail records
        Vector dets = dispatch.getDisplayLines();
        // rebuilds details table including comments
        Informe tr = new Informe();
        // i walks the display lines while r counts printed rows. A line whose text wraps to
        // several rows gets a range label and pushes r forward: a description wrapping to 3 rows
        // at r = 4 is labelled "4-6.-", and the next line starts at 7.
        for (int i = 0, r = 1; i < dets.size(); i++, r++) {
            //if body line
            DocumentLine dl = (DocumentLine)dets.get(i);
            // The header row shows headerText in the description column and no quantity or price.
            if (dl.lineType == 10) {
                String id = "" + r + ".-";
                Vector v = DispatchSheet.wrapText(dispatch.headerText);
                if (v.size() > 1) {
                    id = "" + r + "-" + (r + v.size() - 1) + ".-";
                    r += v.size() - 1;
                }
                tr.agregarComoFila(new Object[] {
                    id,
                    "",
                    "",
                    dispatch.headerText,
                    "",
                    "",
                    "",
                    "",
                });
            }
            else if (dl.lineType == 11) {
                String id = "" + r + ".-";
                Vector v = DispatchSheet.wrapText(dispatch.footerText);
                if (v.size() > 1) {
                    id = "" + r + "-" + (r + v.size() - 1) + ".-";
                    r += v.size() - 1;
                }
                tr.agregarComoFila(new Object[] {
                    id,
                    "",
                    "",
                    dispatch.footerText,
                    "",
                    "",
                    "",
                    "",
                });
            }
            else {
                // For product rows only the line label is filled here; the other cells stay null,
                // and dets goes along to InvoiceHelper.layoutItemTableSimple, which lays out the
                // table.
                Object[] data = new Object[8];
                Vector v = DispatchSheet.wrapText(dl.description);
                if (v.size() > 1) {
                    data[0] = "" + r + "-" + (r + v.size() - 1) + ".-";
                    r += v.size() - 1;
                }
                else
                    data[0] = "" + r + ".-";
                tr.agregarFila(Util.toVector(data));
            }
        }
        //insert column definition
        tr.setTitulosColumnas(new String[] {
            "Línea",
            "",
            "Cantidad",
            "C\u00f3digo",
            "Descripción",
            "Precio Unit.",
            "desc",
            "Total",
        });
        //layout table
        try {
            // settings.detailMode 1 selects the alternative detail layout.
            InvoiceHelper.layoutItemTableSimple(tblDetails, tr, dets, settings.detailMode == 1, false);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        //scrolls to end
        UtilI.scrollToEnd(scrollDetails);
    }
    
    /**
     * Puts the guide's number and date into the form, clears the other header fields and redraws
     * the detail table. A number of 0 means none yet and shows an empty field.
     */
    private void fillHeaderFields() {
        if (dispatch.number == 0)
            txtDocNumber.setText("");
        else
            txtDocNumber.setText("" + dispatch.number);
        if (dispatch.issueDate != null)
            txtDate.setText("" + dispatch.issueDate);
        else
            txtDate.setText("");
        // Without permission 601 or 602, a guide whose date is not today triggers a message and is
        // replaced by a new empty DispatchGuide.
        if (!Permiso.ok (601) &&
                !Permiso.ok (602) &&
                !txtDate.getText().equals("" + new Fecha()
                )) {
            UtilI.showMessage (this, "No tiene permiso para ver guías de otros días.");
            dispatch = new DispatchGuide();
        }
        txtPurchaseOrder.setText("");
        txtAttention.setText("");
        txtComment.setText("");
        txtVehicle.setText("");
        txtDriverName.setText("");
        refreshDetailTable();
    }
    
    /**
     * Single entry point for redrawing the guide lines after a change.
     */
    private void refreshDetails() {
        refreshDetailTable();
    }
    
    private void onNextStep (java.awt.event.ActionEvent actionEvent){
        advanceStep();
    }
    
    /**
     * Validates the current step, writes its data into dispatch and then moves to the next tab.
     * Any failed check shows a message and returns without changing stepIndex, which
     * onFinishWizard relies on to stop. After moving to the stock tab it may call itself to skip
     * that tab.
     */
    private void advanceStep() {
        // Commits pending edits in the form's fields first, so values typed but not yet confirmed
        // are read below.
        UtilI.commitEdits(this);
        //if at first page ...
        if (stepIndex == 0) {
            // Cleared on every pass through step 0 and set again below from the destination
            // warehouse.
            this.docRef = -1;
            //load doc origin
            if (radioGuia.isSelected())
                dispatch.tipo = DocumentTypes.PAPER_GUIDE;
            else
                dispatch.tipo = DocumentTypes.ELECTRONIC_GUIDE;
            //must be at least one origin selected
            if (radioOriginWarehouse.isSelected()) {
                // An origin warehouse radio with no warehouse chosen cannot go on.
                if (dispatch.originWarehouseId == 0) {
                    UtilI.showMessage(this, "Debe indicar la bodega de ORIGEN");
                    return;
                }
            } else {
                // The place radio needs a chosen place. With neither origin radio selected, the
                // step cannot go on.
                if (radioOriginPlace.isSelected()) {
                    if (originPlace == null) {
                        UtilI.showMessage(this, "Indique el lugar de ORIGEN");
                        return;
                    }
                } else {
                    UtilI.showMessage(this, "Indique el ORIGEN");
                    return;
                }
            }
            //must be at least one destination selected
            if (radioDestWarehouse.isSelected()) {
                // Same rule for the destination warehouse radio.
                if (dispatch.destWarehouseId == 0) {
                    UtilI.showMessage(this, "Debe indicar la bodega de DESTINO");
                    return;
                }
                // A warehouse destination always makes the guide a warehouse-kind transfer, and
                // the comment says whether both ends are warehouses.
                dispatch.destKind =
                        DispatchGuide.WAREHOUSE;
                //must be GUIA POR TRASLADO o GUIA POR TRANSPASO
                if (radioOriginWarehouse.isSelected())
                    txtComment.setText ("GUÍA POR TRASLADO ENTRE BODEGAS, NO CONSTITUYE VENTA");
                else
                    txtComment.setText ("GUÍA POR TRASLADO, NO CONSTITUYE VENTA");
                // A destination warehouse linked to a client makes that client the price reference
                // for lines added later.
                if (destWarehouse.clientId > 0)
                    docRef = destWarehouse.clientId;
            }
            //if destination place
            else if (radioDestPlace.isSelected()) {
                // A place destination needs a chosen place.
                if (destPlace == null) {
                    UtilI.showMessage(this, "Debe indicar el lugar de DESTINO");
                    return;
                }
                // A place whose branch code is the company's own rut counts as a warehouse
                // destination, as with a consumption voucher's cost center; any other rut makes it
                // a PLACE.
                if (destPlace.branchCode.equals(AppContext.Company.rut))
                    dispatch.destKind = DispatchGuide.WAREHOUSE;
                else
                    dispatch.destKind = DispatchGuide.PLACE;
                txtComment.setText ("GUÍA POR TRASLADO, NO CONSTITUYE VENTA");
            }
            else {
                // With neither destination radio selected, the step cannot go on.
                UtilI.showMessage(this, "Indique el DESTINO");
                return;
            }
            //title of stock plan
            if (dispatch.originWarehouseId != 0 && dispatch.destWarehouseId != 0)
                lblStockOutTitle.setText("SALIDAS de Ítems de BODEGA Origen:");
            else if (dispatch.originWarehouseId != 0)
                lblStockOutTitle.setText("SALIDAS de Ítems de BODEGA:");
            else
                lblStockOutTitle.setText("ENTRADAS de Ítems a BODEGA Destino:");
            //if guía eletrónica, select sii preview
            if (DocumentTypes.isElectronic(dispatch.tipo))
                UtilI.showCard(panelPreview, "elec");
            else
                UtilI.showCard(panelPreview, "normal");
            //checks for date
            if (DocumentTypes.currentBranch.dateLimit != null &&
                    new Fecha().compareTo (DocumentTypes.currentBranch.dateLimit) >= 0)
                this.dateConfirmBox.setVisible(true);
            else
                this.dateConfirmBox.setVisible(false);
        }
        //if pg 1 ...
        else if (stepIndex == 1) {
            //check for date
            if (DocumentTypes.currentBranch.dateLimit != null &&
                    new Fecha().compareTo (DocumentTypes.currentBranch.dateLimit) >= 0)
                this.dateConfirmBox.setVisible(true);
            else
                this.dateConfirmBox.setVisible(false);
            //at least one detail
            if (dispatch.getProductLines().size() == 0) {
                // Step 1 needs at least one product line; header and footer text alone are not
                // enough.
                UtilI.showWarning(this, "Debe agregar algún Detalle.");
                return;
            }
            //date confirmed
            if (dateConfirmBox.isVisible() && !dateConfirmBox.isSelected()) {
                // When the date limit made the confirmation box visible, it must be ticked before
                // going on.
                UtilI.showMessage(this, "Confirme la FECHA de EMISIÓN");
                return;
            }
            // The comment is read here because later steps only read dispatch.comment.
            dispatch.comment = txtComment.getText();
            //gets stock management mode
            stockMode = 0;
            // Guides tied to a source document (sourceId set) or built from a transfer voucher
            // keep stockMode 0 and so skip the stock plan and the stock tab.
            if (dispatch.sourceId == 0 && transferVoucher == null) {
                try {
                    stockMode = AppContext.CatalogService.getStockMode(
                            AppContext.Session);
                } catch (Exception ex) {
                    UtilI.showError (this, ex);
                    return;
                }
            }
            //if moving stock -> build plan, offer to regenerate an existing one
            if (stockMode == 1 &&
                    (dispatch.originWarehouseId != 0 || dispatch.destWarehouseId != 0) &&
                    (stockPlan == null || !Permiso.ok(530) ||
                    UtilI.confirm(this, "Desea regenerar automáticamente la actualización de stock?"))) {
                //------------------------ what warehouse to use? ------------------------
                if (dispatch.originWarehouseId != 0) {
                    // Thanks to short-circuit evaluation, the plan is built when none exists or
                    // the user lacks permission 530, and the question is asked only of a user who
                    // could have edited the old plan. A guide with an origin warehouse plans stock
                    // leaving that warehouse.
                    try {
                        stockPlan = new StockAllocator(dispatch.lines, new Vector(), false);
                        stockPlan.useWarehouse (originWarehouse);
                    } catch (Exception ex) {
                        UtilI.showError (this, ex);
                        return;
                    }
                } else {
                    try {
                        // With no origin warehouse, the plan instead records stock entering the
                        // destination warehouse; the third argument is true only here.
                        stockPlan = new StockAllocator(dispatch.lines, new Vector(), true);
                        stockPlan.useWarehouse (destWarehouse);
                    } catch (Exception ex) {
                        UtilI.showError (this, ex);
                        return;
                    }
                }
                //------------------------
                refreshStockTable();
            }
            // check for stock shortages
            if (stockMode == 1 &&
                    settings.checkStock == 1 &&
                    dispatch.originWarehouseId > 0) {
                // Shortages are checked only for guides leaving an origin warehouse and only when
                // the branch setting checkStock is 1.
                Informe rd;
                try {
                    rd = AppContext.DataAccess.stockShortages(
                            AppContext.Session,
                            dispatch.lines,
                            dispatch.originWarehouseId, false);
                } catch (Exception ex) {
                    UtilI.showError (this, ex);
                    return;
                }
                // if there are shortages -> show dialog
                if (rd.size() > 0) {
                    // A user without permission 530 or 532 sees the shortage list in a read-only
                    // dialog and cannot go on.
                    if (!Permiso.ok (530) &&
                            !Permiso.ok (532)) {
                        new VInfoTabla(this, true,
                                "Falta Stock",
                                "NO HAY STOCK suficiente registrado en el programa. El detalle de stock faltante es:",
                                "No podrá proseguir con este despacho",
                                rd,
                                new int[] { 12, 49, 13, 13, 13 });
                        return;
                    }
                    // Users with permission may go on; option 1 of StockWarningDialog continues
                    // and any other choice stays on this step.
                    int g = new StockWarningDialog(this, true, dispatch.tipo, rd,
                            new int[] { 12, 49, 13, 13, 13 }).getSelectedOption();
                    if (g != 1)
                        return;
                    // Remembers the accepted shortage so step 2 enables automatic allocation in
                    // the plan.
                    stockUpdated = true;
                }
            }
        }
        //if pg 2 ...
        else if (stepIndex == 2) {
            // Fills the guide's source snapshot from the branch and origin warehouse and copies it
            // to the destination snapshot. Each transport party comes from a warehouse record when
            // its id is set and from the chosen place otherwise.
            try {
                InvoiceHelper.fillSnapshotFromMaster(dispatch.sourceSnapshot,
                        company, originWarehouse);
                InvoiceHelper.copySnapshot(dispatch.destSnapshot,
                        dispatch.sourceSnapshot);
                // Whichever end is a warehouse uses the master-record fill; a place uses the
                // record fill.
                if (dispatch.originWarehouseId != 0)
                    InvoiceHelper.fillAltPartyFromMaster(dispatch.transport, originWarehouse);
                else
                    InvoiceHelper.fillAltPartyFromRecord(dispatch.transport, originPlace);
                if (dispatch.destWarehouseId != 0)
                    InvoiceHelper.fillPartyFromMaster(dispatch.transport, destWarehouse);
                else
                    InvoiceHelper.fillPartyFromRecord(dispatch.transport, destPlace);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            // Marks the transport data as printed before the previews are built.
            dispatch.transport.printed = 1;
            // originName joins the transport's destination name and commune, for example "Bodega
            // Norte, Santiago".
            dispatch.originName = dispatch.transport.destName + ", " + dispatch.transport.destCommune;
            dispatch.attention = txtAttention.getText();
            dispatch.purchaseOrder = txtPurchaseOrder.getText();
            // print preview
            dispatch.date = dispatch.issueDate; // the sheet prints the guide's date under date
            // The preview is refreshed with the finished header so the print tab shows the final
            // layout.
            previewManager.setGuia(dispatch);
            if (AppContext.electronicInvoicing &&
                    DocumentTypes.isSupportedOnline(AppContext.Session, dispatch.tipo)) {
                // An electronic guide must fit on one page. A guide that does not fit stays on
                // this step so lines can be removed.
                electronicPreview.setGuide(dispatch);
                //dispatch document can consume only 1 page
                if (!electronicPreview.isSinglePage()) {
                    UtilI.showWarning(this,
                            "La guía electrónica no puede ocupar más de una página. Por favor incluya menos detalles.");
                    return;
                }
            }
            //if origin warehouse exists
            if (dispatch.originWarehouseId != 0  && stockMode == 1 && stockUpdated) {
                // Automatic allocation is switched on only for an outgoing guide whose shortage
                // the user accepted in step 1.
                try {
                    stockPlan.setAutoAllocate(true);
                } catch (Exception ex) {
                    UtilI.showError (this, ex);
                    return;
                }
                refreshStockTable();
            }
            //suggests the next document number unless an existing one is being redone
            if (!dispatchSaved) {
                // Suggests the next free number for this type and branch; a restored guide
                // (dispatchSaved) keeps its own number.
                long nt;
                try {
                    nt = AppContext.DataAccess
                            .nextDocumentNumber(AppContext.Session, dispatch.tipo,
                            dispatch.branchId);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                txtDocNumber.setText("" + nt);
            }
        }
        //if pg 3 ...
        else if (stepIndex == 3) {
            //stops if stock is missing
            if (dispatch.originWarehouseId != 0) {
                // For guides leaving a warehouse, unassigned stock blocks the move to printing;
                // hasMissingStock shows what is missing.
                if (stockMode == 1 && hasMissingStock())
                    return;
            }
            //electronic document online: the number is given when saving
            if (AppContext.electronicInvoicing &&
                    DocumentTypes.isSupportedOnline(AppContext.Session, dispatch.tipo)) {
                // Online electronic guides get their number from the server at save time, so the
                // number step drops out of the instructions and the steps are numbered from
                // saving.
                lblStep1.setText("NÚMERO de la Guía de Despacho.");
                lblStep2.setText("PASO 1: GUARDAR");
                lblStep3.setText("PASO 2: IMPRIMIR");
            } else {
                lblStep1.setText("PASO 1: Ingresar el NÚMERO de la Guía.");
                lblStep2.setText("PASO 2: GUARDAR");
                lblStep3.setText("PASO 3: IMPRIMIR");
            }
        }
        //if pg 4 ...
        else {
            //alert if not printed
            if (!printed) {
                // Finishing without printing needs confirmation.
                if (!UtilI.confirm(this, "No ha impreso, desea aún as\u00ed terminar?"))
                    return;
            }
            //if loading from a transfer voucher, then close
            if (transferVoucher != null) {
                // A transfer-voucher guide is a one-off, so finishing closes the dialog instead of
                // starting a new guide.
                setVisible(false);
                dispose();
                return;
            }
            // Starts the next guide. For voucher and production-order sources, resetDocument loads
            // the next page group or closes the dialog when none is left.
            resetDocument();
            return;
        }
        // Only reached when every check of the current step passed.
        stepIndex++;
        updateControls();
        // Landing on the stock tab, it is skipped when there is no stock handling or no warehouse
        // at either end.
        if (stepIndex == 3) {
            //skips the stock step when there is nothing to review
            if (stockMode == 0 ||
                    dispatch.originWarehouseId == 0 && dispatch.destWarehouseId == 0) {
                advanceStep();
                return;
            }
            // Without permission 530 the plan cannot be edited, so the tab is skipped when there
            // is nothing unassigned to show.
            if (!Permiso.ok(530) && stockPlan.getUnassignedUpdates().size() == 0) {
                advanceStep();
                return;
            }
        }
    }
    
    //saves document
    private boolean saveDocument() {
        //electronic document saved online
        if (AppContext.electronicInvoicing &&
                DocumentTypes.isElectronic(dispatch.tipo)) {
            // Saves the guide with its stock updates and returns whether the save succeeded.
            // Online electronic guides fit one page, get their number from the server and start a
            // background monitor of the SII send. Paper guides take the number typed in the form.
            // Any failure shows the error and returns false without setting saved.
            electronicPreview.setGuide(dispatch);
            if (!electronicPreview.isSinglePage()) {
                UtilI.showWarning(this,
                        "El documento electrónico no puede ocupar más de una página. Por favor incluya menos detalles.");
                return false;
            }
            //inserts dispatch
            System.out.println("gen!=null: " + (stockPlan != null));
            //update stock table
            Vector v;
            // Stock updates are sent only when a plan exists in stock mode 1; otherwise an empty
            // Vector goes to the server.
            if (stockMode == 1 && stockPlan != null)
                v = stockPlan.copyUpdates();
            else
                v = new Vector();
            // the number is given by the server
            dispatch.number = 0;
            // The stamp is generated once per guide and kept on retries, so pressing Save again
            // after a lost connection sends the same stamp.
            if (dispatch.stamp == 0) {
                dispatch.stamp = Util.uniqueId();
            }
            SaveResult r;
            try {
                // The guide and stock updates go in one call, so a failure leaves nothing half
                // saved on this side.
                r = AppContext.DataAccess.saveDispatch (
                        AppContext.Session, dispatch, v);
            } catch (Exception ex) {
                //network failed, offer restart button
                if (ex instanceof java.rmi.RemoteException) {
                    // A network failure puts the form into the lost-connection state, where only
                    // Save is left.
                    sendFailed = true;
                    updateControls();
                }
                //the document already exists
                if (ex.getMessage() != null &&
                        ex.getMessage().startsWith("YA EXISTE")) {
                    // A "YA EXISTE" message leaves the lost-connection state again, so the user
                    // can navigate.
                    sendFailed = false;
                    updateControls();
                }
                UtilI.showError (this, ex);
                return false;
            }
            sendFailed = false;
            // Copies the server-assigned number and the SII, PDF and send identifiers back into
            // the guide; printing and the monitor below rely on them.
            dispatch.number = r.number;
            dispatch.siiTrack = r.siiTrack;
            dispatch.siiToken = r.siiToken;
            dispatch.saveCode = r.saveCode;
            dispatch.pdfKey = r.pdfKey;
            dispatch.signKey = r.signKey;
            dispatch.envioId = r.envioId;
            txtDocNumber.setText ("" + dispatch.number);
            saved = true;
            // The electronic preview is redrawn with the real number.
            electronicPreview.setGuide(dispatch);
            updateControls();
            //show sent to sii bar
            printProgress.setVisible(true);
            printProgress.setIndeterminate(true);
            // The monitor watches this send by envioId and document key and reports on
            // printProgress; printDocument reads its state on the direct-printing path.
            siiPoller = new SiiSendMonitor(
                    dispatch.envioId,
                    dispatch.getDocumentKey(),
                    printProgress);
            updateControls();
            new Thread(siiPoller).start();
            return true;
        }
        //------------------------
        // number typed by the user
        if (!Validador.esInt(txtDocNumber.getText(), 1)) {
            // The typed number is checked before anything is sent; an invalid value leaves the
            // guide unsaved.
            UtilI.showWarning(this, "Ingrese un número válido para la guía");
            return false;
        }
        dispatch.number = Integer.parseInt(txtDocNumber.getText());
        //------------------------
        //update stock table
        Vector v = new Vector();
        // For paper guides the plan is expected whenever stock mode is 1 and either end is a
        // warehouse, which is when step 1 built it.
        if (stockMode == 1 && (dispatch.originWarehouseId != 0 || dispatch.destWarehouseId != 0))
            v = stockPlan.copyUpdates();
        //insert dispatch
        SaveResult r;
        try {
            r = AppContext.DataAccess.saveDispatch (
                    AppContext.Session, dispatch, v);
        } catch (Exception ex) {
            //network failed, offer restart button
            if (ex instanceof java.rmi.RemoteException) {
                sendFailed = true;
                updateControls();
            }
            if (ex.getMessage() != null &&
                    ex.getMessage().startsWith("YA EXISTE")) {
                sendFailed = false;
                updateControls();
            }
            UtilI.showError (this, ex);
            return false;
        }
        sendFailed = false;
        // The paper path keeps the typed number and stores only the SII and save identifiers
        // returned by the server.
        dispatch.siiTrack = r.siiTrack;
        dispatch.siiToken = r.siiToken;
        dispatch.saveCode = r.saveCode;
        saved = true;
        return true;
    }
    
    /**
     * Cancel throws the current guide away and starts a new one without asking.
     */
    private void onFinishDispatch (java.awt.event.ActionEvent actionEvent){
        resetDocument();
    }
    
    private void onPrint (java.awt.event.ActionEvent actionEvent){
        printDocument();
    }
    
    // prints document according to country and branch config
    private void printDocument() {
        //electronic document sent directly to the SII
        if (AppContext.isDirectPrinting &&
                DocumentTypes.isElectronic(dispatch.tipo)) {
            // With direct printing, an electronic guide is printed from the SII copy. A send state
            // in error blocks printing. A state below RECEIVED either blocks printing or asks
            // first, according to the branch settings.
            if (EstadoEnvio.esError(siiPoller.getEstado())) {
                UtilI.showWarning(this, "Hubo envío o documento con problemas. No se puede imprimir.");
                return;
            }
            //--- check estadoEnvio
            if (siiPoller.getEstado() < EstadoEnvio.RECEIVED) {
                //check settings
                if (!settings.printUnreceived) {
                    // The branch forbids printing documents the SII has not received yet.
                    UtilI.showWarning(this, "El documento no es imprimible si no es al menos recibido por el SII.");
                    return;
                }
                if (DocumentTypes.askUnreceivedPrint == 1) {
                    // askOption returns the button index: "Sí" is 0, "No" is 1
                    // (JOptionPane.NO_OPTION) and the third button is 2, equal to
                    // JOptionPane.CANCEL_OPTION, which the code below takes as "print and stop
                    // asking".
                    int op = UtilI.askOption(this,
                            "El documento aún no ha sido recibido por el SII, desea imprimir de todas formas?\n\n" +
                            "(se seguirá intentando, incluso si ud. cierra la ventana.\n" +
                            "Después puede ver estados en SII->Listar Envíos al SII)\n ",
                            new String[] { "Sí", "No", "Sí, y no volver a preguntarme" });
                    System.out.println("op=" + op);
                    if (op == JOptionPane.NO_OPTION || op == JOptionPane.CLOSED_OPTION)
                        return;
                    // Stores the choice remotely and clears the local flag; when the remote call
                    // throws, the flag is still cleared for this session.
                    if (op == JOptionPane.CANCEL_OPTION) {
                        try {
                            AppContext.DataAccess.setAskBeforePrint(AppContext.Session, 0);
                        } catch (Exception exc) {}
                        DocumentTypes.askUnreceivedPrint = 0;
                    }
                }
            }
            try {
                // Opens the SII document by its key; a failure leaves printed false.
                InvoiceHelper.openDocument(this, dispatch.getDocumentKey(), true, false);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            printed = true;
            return;
        }
        //electronic document sent from this window
        if (AppContext.electronicInvoicing &&
                DocumentTypes.isElectronic(dispatch.tipo)) {
            //if sii pdf has not been generated, warn user and don't print
            if (siiSender == null) {
                // Sending from this window requires that onSendToSii has been used first, and its
                // task must report SENT before the PDF is generated.
                UtilI.showMessage(this, "Favor mandar documento al SII, use botón de más arriba");
                return;
            }
            if (siiSender.getStatus() != SiiStatus.SENT) {
                UtilI.showWarning(this, "Aún no se ha enviado archivo u ocurrió un error.");
                return;
            }
            //prints PDF
            try {
                // The PDF is generated from the task only after a completed send; an error leaves
                // the guide unprinted.
                siiSender.generatePdf();
            } catch (Exception ex) {
                UtilI.showError (this, ex);
                return;
            }
            printed = true;
            return;
        }
        //using local printer
        if (AppContext.localPrinting) {
            // With local printing, the paper sheet is printed; a false result means it did not
            // print and printed stays false.
            if (!previewManager.printGuia())
                return;
        } else {
            // otherwise queues the document for printing by an assignee
            Impresora assignee = DocumentTypes.defaultAssignee(dispatch.tipo);
            // Without a default assignee for this type, the user picks one; cancelling aborts
            // printing.
            if (assignee == null) {
                ClientSelectDialog4 dlg = new ClientSelectDialog4(this, true);
                if (dlg.getSelectedClient() == null)
                    return;
                assignee = (Impresora)dlg.getSelectedClient();
            }
            PrintRequest pm;
            // saves in queue for printing
            pm = new PrintRequest();
            // The queue request carries only the number, type and assignee, which identify the
            // saved guide.
            pm.number = dispatch.number;
            pm.tipo = dispatch.tipo;
            pm.assigneeId = assignee.id;
            try {
                AppContext.DataAccess.savePrintRequest(AppContext.Session, pm);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        // Reached only by the local and queue paths; the electronic paths set printed and return
        // earlier.
        printed = true;
        btnNext.requestFocus();
    }
    
    /**
     * Edits the text shown before the lines; cancelling the editor keeps the old text.
     */
    private void onAddStartText (java.awt.event.ActionEvent actionEvent){
        String s = dispatch.headerText;
        TextEditor dlg = new TextEditor (this, true,
                "Texto al inicio de detalles", s, priceListId, false);
        if (dlg.getText() == null)
            return;
        dispatch.headerText = dlg.getText();
        refreshDetailTable();
        updateControls();
    }
    
    /**
     * Edits the text shown after the lines; an empty footer starts as "//", the separator that
     * loadSaleNoteNotes also uses between remark fields.
     */
    private void onAddEndText (java.awt.event.ActionEvent actionEvent){
        // rebuilds detail and lets user edit end comment
        String s = dispatch.footerText;
        if (s.length() == 0)
            s = "//";
        TextEditor dlg = new TextEditor (this, true,
                "Texto al final de detalles", s, priceListId, false);
        if (dlg.getText() == null)
            return;
        dispatch.footerText = dlg.getText();
        refreshDetailTable();
        UtilI.scrollToEnd(scrollDetails);
        updateControls();
    }
    
    /**
     * Toggles the plan between automatic and manual allocation and redraws the table; an error
     * leaves the mode unchanged.
     */
    private void onRebuildStock (java.awt.event.ActionEvent actionEvent){
        try {
            stockPlan.toggleManual();
        } catch (Exception ex) {
            UtilI.showError (this, ex);
            return;
        }
        refreshStockTable();
        updateControls();
    }
    
    /**
     * Changes the issuing branch: branchId, the source snapshot's branch name and the text field
     * are updated together. Cancelling keeps the current branch.
     */
    private void onChooseBranch (java.awt.event.ActionEvent actionEvent){
        SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
        if (dlg.obtenerSucursal() == null)
            return;
        company = (Sucursal)dlg.obtenerSucursal();
        dispatch.branchId = company.id;
        this.dispatch.sourceSnapshot.branchName = company.nombre;
        txtBranch.setText(company.nombre);
    }
    
    /**
     * "Listo!" runs the wizard forward without clicks. It repeats advanceStep until a step
     * refuses, which leaves stepIndex unchanged and ends the loop, or the last step is reached,
     * where the guide is saved and, if saved, printed. From step 3, one advance reaches step 4 and
     * the next pass saves.
     */
    private void onFinishWizard (java.awt.event.ActionEvent actionEvent){
        int f;
        do {
            //last step: Terminar wizard
            if (stepIndex == 4) {
                //save
                saveDocument();
                if (!saved)
                    return;
                // print
                printDocument();
                return;
            }
            //any other step: Siguiente
            f = stepIndex;
            advanceStep();
            //keeps going while the step advances
        } while (f != stepIndex);
    }
    
    /**
     * Chooses a driver and stores it in the transport data; cancelling keeps the current driver.
     */
    private void onChooseDriver (java.awt.event.ActionEvent actionEvent){
        //choose Driver
        EmployeeSelectDialog dlg = new EmployeeSelectDialog(this, true);
        if (dlg.getSelectedEmployee() == null)
            return;
        Employee cho = dlg.getSelectedEmployee();
        dispatch.transport.setDriver(cho);
        txtDriverName.setText(cho.name);
        updateControls();
    }
    
    /**
     * Clears the driver in the transport data and on the form, after which updateControls disables
     * the clear button.
     */
    private void onClearDriver (java.awt.event.ActionEvent actionEvent){
        dispatch.transport.clearDriver();
        txtDriverName.setText("");
        updateControls();
    }
    
    /**
     * Stores the chosen vehicle's id and plate; the text field shows the vehicle's string form,
     * which can differ from the plate alone.
     */
    private void onChooseVehicle (java.awt.event.ActionEvent actionEvent){
        VehicleSelectDialogSimple dlg = new VehicleSelectDialogSimple(this, true);
        if (dlg.getSelectedVehicle() == null)
            return;
        Vehicle2 cho = (Vehicle2)dlg.getSelectedVehicle();
        dispatch.vehicleId = cho.id;
        dispatch.transport.vehicleText = cho.plate;
        txtVehicle.setText("" + cho);
        updateControls();
    }
    
    /**
     * An id of 0 means no vehicle, which disables the clear button.
     */
    private void onClearVehicle (java.awt.event.ActionEvent actionEvent){
        dispatch.vehicleId = 0;
        dispatch.transport.vehicleText = "";
        txtVehicle.setText("");
        updateControls();
    }
    
    /**
     * Picks the issue date; cancelling keeps the current date.
     */
    private void onChooseDate (java.awt.event.ActionEvent actionEvent){
        VObtFecha dlg = new VObtFecha(this, true, dispatch.issueDate);
        if (dlg.get() == null)
            return;
        dispatch.issueDate =
                dlg.get();
        txtDate.setText("" + dispatch.issueDate);
        // Choosing a date counts as confirming it, so step 1's date check passes.
        dateConfirmBox.setSelected(true);
    }
    
    /**
     * Sends a saved electronic guide to the SII from the server side and then watches the PDF
     * generation in a background task. A failed request shows the error and starts nothing.
     */
    private void onSendToSii (java.awt.event.ActionEvent actionEvent){
        //schedule for sending
        try {
            AppContext.DataAccess.sendToSii(
                    AppContext.Session, dispatch);
        } catch (Exception ex) {
            UtilI.showError (this, ex);
            return;
        }
        sendProgress.setVisible(true);
        sendProgress.setIndeterminate(true);
        siiSender = new PdfDocumentTask(
                dispatch.getDocumentKey(),
                sendProgress);
        updateControls();
        new Thread(siiSender).start();
    }
    
    /**
     * Handles the window button. A saved guide asks for confirmation only when electronic
     * invoicing is on and the guide is unprinted, then stops the send monitor. An unsaved guide
     * with lines asks before leaving. Declining any question keeps the dialog open.
     */
    private void onClose (java.awt.event.WindowEvent windowEvent){
        if (saved) {
            if (AppContext.electronicInvoicing) {
                if (!printed)
                    if (!UtilI.confirm(this, "No ha IMPRESO, desea aún as\u00ed terminar?"))
                        return;
                //cleans up siiPoller before closing.
                if (siiPoller != null)
                    siiPoller.cancel();
            }
        } else {
            //if details exist -> alert
            if (dispatch.lines.size() > 0)
                if (!UtilI.confirm(this, "Está seguro de salir sin guardar?"))
                    return;
        }
        setVisible(false);
        dispose();
    }
    
    /**
     * F1 in the comment field offers stored texts; choosing one replaces the comment, and
     * cancelling leaves it as it was.
     */
    private void onCommentHelpKey (java.awt.event.KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() != KeyEvent.VK_F1)
            return;
        CommentChooser dlg = new CommentChooser(this, true);
        if (dlg.getSelection() == null)
            return;
        DescriptionTemplate tx = (DescriptionTemplate)dlg.getSelection();
        txtComment.setText (tx.text);
        txtComment.requestFocus();
    }
    
    /**
     * Chooses an origin place. An existing plan tied to an origin warehouse is discarded only
     * after confirmation. Selecting the place radio deselects the warehouse radio, which clears
     * the origin warehouse through onOriginWarehouseToggled.
     */
    private void onChooseOriginPlace (java.awt.event.ActionEvent actionEvent){
        //-----------------alert if warehouse already selected
        if (stockPlan != null && dispatch.originWarehouseId > 0) {
            if (!UtilI.confirm(this, "Por cambiar el origen, se recalculará la actualización de stock. Desea continuar?"))
                return;
            stockPlan = null;
        }
        //get dialog for choosing Address
        WarehouseSelectDialog dlg = new WarehouseSelectDialog(this, true);
        if (dlg.getResult() == null)
            return;
        originPlace =
                (DeliveryAddress)dlg.getResult();
        txtOriginPlace.setText(originPlace.name);
        radioOriginPlace.setSelected(true);
    }
    
    /**
     * Place selection is handled by onChooseOriginPlace, so nothing depends on this toggle.
     */
    private void onOriginPlaceToggled (java.awt.event.ItemEvent itemEvent){
        //nothing to do
    }
    
    /**
     * Shows the import menu at the pressed point inside the button.
     */
    private void showPopup (MouseEvent evt){
        popupMenu.show (evt.getComponent(), evt.getX(), evt.getY());
    }
    
    /**
     * Loads a quote's product lines into a new guide. The number must be valid, and the quote must
     * exist, not be voided, not be rejected and not be marked as not billable; an already invoiced
     * quote needs confirmation. The form is reset only after these checks, so a refused quote
     * leaves the current guide intact.
     */
    private void onImportQuote(ActionEvent evt) {
        
        // chooses Quote
        String s = UtilI.askText(this, "Número de Cotización");
        if (s == null)
            return;
        if (!Validador.esInt(s, 1)) {
            UtilI.showWarning(this, "Ingrese un número válido");
            return;
        }
        int nq = Integer.parseInt(s);
        Quote q;
        try {
            q = AppContext.DataAccess.getQuote(
                    AppContext.Session, nq, DocumentTypes.QUOTE_TYPE);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (q == null) {
            UtilI.showWarning(this, "NO EXISTE la cotización N°" + nq);
            return;
        }
        if (q.voided == 1) {
            UtilI.showWarning(this, "La cotización " + nq + " está ANULADA");
            return;
        }
        if (q.status == Quote.INVOICED &&
                !UtilI.confirm(this, "La cotización " + nq + " está marcada como ya FACTURADA(o despachada).\n" +
                "Desea aún así continuar?"))
            return;
        if (q.status == Quote.REJECTED) {
            UtilI.showWarning(this, "La cotización " + nq + " está registrada como RECHAZADA");
            return;
        }
        if (q.status == Quote.NOT_BILLABLE) {
            UtilI.showWarning(this, "La cotización " + nq + " está registrada como NO FACTURABLE");
            return;
        }
        //------------------------------------------------------------
        resetDocument();
        
        // Only product lines (lineType 0) are added; any other line type in the quote is skipped
        // here.
        for (DocumentLine dl : (Vector<DocumentLine>)q.getLines()) {
            // only product lines are copied
            if (dl.lineType != 0)
                continue;
            // product lines create a detail item
            if (dl.pendingQuantity.compareTo (BigDecimal.ZERO) != 0)
                dl.quantity = dl.pendingQuantity;
            // A nonzero pending quantity replaces the quoted quantity, so a quote for 10 with 4
            // pending adds 4.
            dispatch.addLine(dl);
        }
        // Applies the quote's adjustments to the lines after all of them are added.
        DocumentLine.adjust(dispatch, dispatch.lines, q.getAdjustments());
        //updates PO
        dispatch.purchaseOrder = q.purchaseOrder;
        // The quote's purchase order is shown on the "Más Datos" tab.
        txtPurchaseOrder.setText(dispatch.purchaseOrder);
        updateControls();
        UtilI.showMessage(this, "Listo. Detalles cargados.");
    }
    
    /**
     * Loads the sale notes chosen in the selection dialog.
     */
    private void onImportSaleNote (java.awt.event.ActionEvent actionEvent){
        //load all set of selected sales notes from main list
        importSelectedDocuments();
    }
    
    //******************************************************
    //* importSelectedDocuments()
    //* loads the sale notes chosen by the user
    //******************************************************
    private boolean importSelectedDocuments() {
        // Resets before loading and resets again when any note fails, so a partial import never
        // stays in the guide. An empty selection changes nothing and returns false.
        SalesNoteSelectDialog dlg = new SalesNoteSelectDialog(this, true, true);
        Vector v = dlg.getSelectedNotas();
        if (v.size() == 0)
            return false;
        //if first loads a new document, so restart
        resetDocument();
        //then takes all documents, and if any cant be read, quit
        for (int i = 0; i < v.size(); i++) {
            CreditNote n =
                    (CreditNote)v.get(i);
            // Each note is loaded with line selection (askLines true) and no document-number
            // filter (-1).
            if (!loadSaleNote(n.number, n.kind, true, -1)) {
                resetDocument();
                updateControls();
                return false;
            }
        }
        refreshDetails();
        updateControls();
        return true;
    }
    
    //******************************************************
    //* loadSaleNote()
    //* load the SaleNote with "number" and "kind" into this form
    //******************************************************
    private boolean loadSaleNote(long number, int kind, boolean askLines, int iDocNum) {
        // Finds one sale note and hands its lines to loadSaleNoteLines. A missing note or one with
        // status 1, reported as voided, is refused with a warning and returns false.
        NotaVentaResultado nv;
        try {
            nv = AppContext.DataAccess.findSaleNote(
                    AppContext.Session, number, kind, iDocNum);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        // Both the result and its note must be present.
        if (nv == null || nv.note == null) {
            UtilI.showWarning(this, "NO EXISTE Nota de Venta N°" + number);
            return false;
        }
        if (nv.note.status == 1) {
            UtilI.showWarning(this, "La nota de venta " + number + " está ANULADA");
            return false;
        }
        //------------------------
        //parse "detalles"
        nv.note.parseDetails();
        //------------------------
        //retrieves details and loads
        return loadSaleNoteLines(nv.note, nv.lines, askLines);
    }
    
    /**
     * Adds a sale note's product lines to the guide. It checks the note's date against the
     * server's date, lets the user pick lines when askLines is true, records the note id and
     * purchase order, applies the note's extra lines and optionally appends its remarks to the
     * footer.
     */
    private boolean loadSaleNoteLines(NotaVenta nv2, Vector dd2, boolean askLines) {
        final Fecha today;
        try {
            // The server's date is used for the date comparison, not the local clock.
            today = AppContext.DataAccess.getCurrentDate(AppContext.Session);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        if (nv2.date.compareTo (today) != 0 && Permiso.ok (7004)) {
            UtilI.showWarning (this,
                    "La Nota de Venta tiene fecha " + nv2.date + " (no es de hoy)\n\n" +
                    "No tiene permiso para facturar Nota de Venta que no sea de hoy.");
            return false;
        }
        //lets the user choose the lines -> NoteIncludeDialog
        if (askLines) {
            // The dialog's result replaces the candidate lines; cancelling it refuses the whole
            // note.
            IncludeDetailsDialog sndlg = new IncludeDetailsDialog(this, true, nv2, dd2);
            if (sndlg.getResult() == null)
                return false;
            dd2 = sndlg.getResult();
        }
        //------------------------
        //retrieves details and loads those from our interest
        NotaVenta nv = nv2;
        // The note id goes into the guide and is later used by findSalePrice for lines added by
        // hand.
        this.dispatch.noteId = nv.noteId;
        // A note without a purchase order keeps the one already in the guide, so importing several
        // notes keeps the last non-empty one.
        if (nv.purchaseOrder.length() > 0) {
            dispatch.purchaseOrder = nv.purchaseOrder;
            dispatch.purchaseOrderDetail = nv.purchaseOrderDetail;
            this.txtPurchaseOrder.setText(dispatch.purchaseOrder);
        }
        // Only product lines (lineType 0) are added; the note's extra lines are applied next
        // through DocumentLine.adjust.
        for (DocumentLine dl : (Vector<DocumentLine>)dd2) {
            //only product lines
            if (dl.lineType != 0)
                continue;
            dispatch.addLine (dl);
        }
        // appends references of the sale note
        DocumentLine.adjust(dispatch, dispatch.lines, nv.getExtraLines());
        //adds the note's remarks to the footer text
        if (AppContext.noteRemarks && nv.hasRemarks()) {
            // Remarks go to the footer only when the noteRemarks option is on and the note has
            // some.
            loadSaleNoteNotes(nv);
        }
        updateControls();
        return true;
    }
    
    /**
     * Loads sales note remarks into the footer text
     */
    private void loadSaleNoteNotes(NotaVenta nv) {
        //initializes remark
        dispatch.footerText = "//";
        // Builds the footer as "//"-separated fields (liquidator, claim, plate, delivery place and
        // address), each followed by "//", and finally cuts the trailing two characters. With
        // claim 123 and plate AB the text "//SIN: 123//PAT: AB//" becomes "//SIN: 123//PAT: AB";
        // with no fields "//" becomes empty.
        try {
            //informs liquidator
            if (nv.liquidatorId != 0)
                dispatch.footerText = dispatch.footerText + "LIQ: " +
                        AppContext.DataAccess.findLiquidator(AppContext.Session,
                        nv.liquidatorId) +
                        "//";
            //informs sin/pat
            if (nv.claimNumber.length() != 0)
                dispatch.footerText = dispatch.footerText + "SIN: " + nv.claimNumber + "//";
            // Empty claim or plate strings add nothing; a zero liquidator or delivery-place id
            // skips that lookup.
            if (nv.plate.length() != 0)
                dispatch.footerText = dispatch.footerText + "PAT: " + nv.plate + "//";
            // informs delivery place
            if (nv.deliveryPlaceId != 0) {
                // The delivery place adds two fields: its name, then its address with the commune
                // name looked up by comunaId.
                DeliveryPlace dp =
                        AppContext.DataAccess.findDeliveryPlace(AppContext.Session, nv.deliveryPlaceId);
                dispatch.footerText = dispatch.footerText + "DES: " + dp.name + "//";
                dispatch.footerText = dispatch.footerText + "DIR: " + dp.address + ", " +
                        AppContext.DataAccess.getCommuneName(AppContext.Session,
                        dp.comunaId) +
                        "//";
            }
        } catch (Exception ex) {
            // A failed lookup returns before the final trim, leaving the footer as built so far
            // with its trailing "//".
            UtilI.showError (this, ex);
            return;
        }
        //------------------------ end remark
        dispatch.footerText = dispatch.footerText.substring(0, dispatch.footerText.length() - 2);
    }
    
    /**
     * Starts a new guide similar to an existing one: the same endpoints, lines, comment and
     * attention, but a new number, because dispatchSaved stays false and step 2 suggests the next
     * one. A missing or voided guide is refused before anything is reset.
     */
    private void onLoadDispatch (java.awt.event.ActionEvent actionEvent){
        //if user cancelled, quit
        GuideNumberDialog dlg = new GuideNumberDialog(this, true);
        if (dlg.getGuideNumber() <= 0)
            return;
        //loads dispatch from number & kind
        long n = dlg.getGuideNumber();
        int k = dlg.getGuideType();
        DispatchGuide d;
        try {
            d = AppContext.DataAccess.findDispatch(
                    AppContext.Session, n, k);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (d == null) {
            UtilI.showWarning(this, "NO EXISTE la " + DocumentTypes.documentName(k) + " N°" + n);
            return;
        }
        if (d.voided == 1) {
            UtilI.showWarning(this, "La " + DocumentTypes.documentName(k) + " N°" + n + " está ANULADA");
            return;
        }
        //first reset to start over
        this.resetDocument();
        //then origin and destination
        try {
            // A warehouse end is restored from its record; a place end is rebuilt from the
            // transport name and address stored in the old guide.
            if (d.originWarehouseId > 0)
                setOriginWarehouse (AppContext.DataAccess.findWarehouse(
                        AppContext.Session, d.originWarehouseId));
            else {
                DeliveryAddress da2 = new DeliveryAddress();
                da2.name = d.transport.originName;
                da2.address = d.transport.originAddress;
                originPlace = da2;
                txtOriginPlace.setText(originPlace.name);
                radioOriginPlace.setSelected(true);
            }
            if (d.destWarehouseId > 0)
                setDestWarehouse (AppContext.DataAccess.findWarehouse(
                        AppContext.Session, d.destWarehouseId));
            else {
                DeliveryAddress da2 = new DeliveryAddress();
                da2.name = d.transport.destName;
                da2.address = d.transport.destAddress;
                destPlace = da2;
                txtDestPlace.setText(destPlace.name);
                radioDestPlace.setSelected(true);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        //then advances one step
        this.advanceStep();
        //then copies lines
        for (int i = 0; i < d.lines.size(); i++)
            dispatch.addLine ((DocumentLine)d.getProductLines().get(i));
        //recalculates and puts in table.
        refreshDetailTable();
        // The comment is set after advanceStep, because step 0 overwrites txtComment with its own
        // text.
        txtComment.setText(d.comment);
        txtAttention.setText(d.attention);
        updateControls();
    }
    
    /**
     * Redoes an existing guide: the user chooses to void or delete the original, the server does
     * it, and the form is rebuilt from the old data with the old number. The server call happens
     * before anything is loaded, so if it fails the form is untouched.
     */
    private void onReopenDispatch (java.awt.event.ActionEvent actionEvent){
        //if user cancelled, quit
        GuideNumberDialog dlg = new GuideNumberDialog(this, true);
        if (dlg.getGuideNumber() <= 0)
            return;
        //loads dispatch from number & kind
        long n = dlg.getGuideNumber();
        int k = dlg.getGuideType();
        DispatchGuide d;
        try {
            d = AppContext.DataAccess.findDispatch(
                    AppContext.Session, n, k);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (d == null) {
            UtilI.showWarning(this, "NO EXISTE la " + DocumentTypes.documentName(k) + " N°" + n);
            return;
        }
        if (d.voided == 1) {
            UtilI.showWarning(this, "La " + DocumentTypes.documentName(k) + " N°" + n + " está ANULADA y sin datos registrados");
            return;
        }
        //asks for method to reopen
        VObtQueOpcion dlg2 = new VObtQueOpcion(this, true);
        // The option dialog must report void or delete; any other outcome cancels with nothing
        // changed on the server.
        if (!dlg2.seAnula() && !dlg2.seElimina())
            return;
        //depending voids or reopens
        try {
            // Voiding keeps the old record marked as voided; deleting removes it, which lets the
            // restored guide reuse its number.
            if (dlg2.seAnula()) {
                AppContext.DataAccess.voidDocument(
                        AppContext.Session, d.number, d.tipo, -1);
            } else {
                AppContext.DataAccess.deleteDocument(
                        AppContext.Session, d.number, d.tipo);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        //first reset to start over
        this.resetDocument();
        //then origin and destination
        try {
            // Endpoints are restored the same way as in onLoadDispatch.
            if (d.originWarehouseId > 0)
                setOriginWarehouse (AppContext.DataAccess.findWarehouse(
                        AppContext.Session, d.originWarehouseId));
            else {
                DeliveryAddress da2 = new DeliveryAddress();
                da2.name = d.transport.originName;
                da2.address = d.transport.originAddress;
                originPlace = da2;
                txtOriginPlace.setText(originPlace.name);
                radioOriginPlace.setSelected(true);
            }
            if (d.destWarehouseId > 0)
                setDestWarehouse (AppContext.DataAccess.findWarehouse(
                        AppContext.Session, d.destWarehouseId));
            else {
                DeliveryAddress da2 = new DeliveryAddress();
                da2.name = d.transport.destName;
                da2.address = d.transport.destAddress;
                destPlace = da2;
                txtDestPlace.setText(destPlace.name);
                radioDestPlace.setSelected(true);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        //then advances one step
        this.advanceStep();
        //then adds items and extra items
        dispatch.headerText = d.headerText;
        dispatch.footerText = d.footerText;
        // Driver and vehicle ids are copied; their display texts are refreshed from the catalog
        // below.
        dispatch.transport.driverId = d.transport.driverId;
        dispatch.vehicleId = d.vehicleId;
        // adds extra lines
        dispatch.addLines(d.getExtraLines(), d.getExtraOrders());
        for (int i = 0; i < d.lines.size(); i++)
            dispatch.addLine ((DocumentLine)d.getProductLines().get(i));
        
        dispatch.headerText = d.headerText;
        dispatch.footerText = d.footerText;
        txtComment.setText(d.comment);
        txtAttention.setText(d.attention);
        txtDriverName.setText(d.transport.driverName);
        txtVehicle.setText(d.transport.vehicleText);
        dispatch.transport.transportCode = d.transport.transportCode;
        dispatch.proofNumber = d.proofNumber;
        txtPurchaseOrder.setText(d.purchaseOrder);
        // Names are fetched only for real selections: driver id above 1, the "no driver" value
        // being 1, and vehicle id above 0. A fetch failure stops the restore with the form partly
        // filled.
        String sdrv = "";
        String svc = "";
        try {
            if (dispatch.transport.driverId > 1)
                sdrv = AppContext.DataAccess.findDriverName(
                        AppContext.Session, dispatch.transport.driverId);
            if (dispatch.vehicleId > 0) {
                Vehicle2 vc =
                        AppContext.CatalogService.findVehicle(
                        AppContext.Session, dispatch.vehicleId);
                // The vehicle text combines plate and description, for example "AB1234 Camión
                // 3/4".
                svc = vc.plate + " " + vc.description;
            }
        } catch (Exception ex) {
            UtilI.showError (this, ex);
            return;
        }
        if (sdrv.length() > 0)
            txtDriverName.setText(sdrv);
        if (svc.length() > 0)
            txtVehicle.setText(svc);
        // Only a user with permission 3, which also enables the branch button, keeps the old
        // guide's branch; others keep the current branch.
        if (Permiso.ok(3)) {
            dispatch.branchId = d.branchId;
            String snm;
            try {
                snm = AppContext.CatalogService.getBranchName(
                        AppContext.Session, dispatch.branchId);
            } catch (Exception ex) {
                UtilI.showError (this, ex);
                return;
            }
            txtBranch.setText(snm);
        }
        //keeps the original number
        dispatch.number = d.number;
        // The old number goes into both the guide and the field, so saving reuses it.
        txtDocNumber.setText("" + d.number);
        updateControls();
        refreshDetailTable();
        //a restored document keeps its number
        if (dlg2.seElimina())
            dispatchSaved = true;
    }
    
    /**
     * Explains the lost-connection state; the dialog is non-modal, so the user can press Save
     * again while it is open.
     */
    private void onConnectionLostClick (java.awt.event.MouseEvent mouseEvent){
        UtilI.showTextDialog(this, false, "Se interrumpió la conexión al mandar a guardar.\n\n" +
                "El documento PUEDE QUE YA SE HAYA GUARDADO, o no.\n\n" +
                "Puede presionar 'Guardar' nuevamente para intentar reconectar, no tema pues el documento NO se guardará dos veces.");
    }
    
    /**
     * Shows the full wrapped description as an HTML tooltip when the mouse is over the item or
     * description column, and clears the tooltip over any other column.
     */
    private void updateTooltip (MouseEvent me) {
        //------------------ initialization
        int row = tblDetails.rowAtPoint(me.getPoint());
        int col = tblDetails.columnAtPoint(me.getPoint());
        //if not detail, then no tooltip
        if (!tblDetails.getColumnName(col).equalsIgnoreCase("ítem") &&
                !tblDetails.getColumnName(col).equalsIgnoreCase("descripción")) {
            // Over other columns the tooltip is removed instead of keeping the last description.
            tblDetails.setToolTipText(null);
            return;
        }
        // gets detail under the mouse
        DocumentLine dets = ((DocumentLine)dispatch.getDisplayLines().get(row));
        // The row under the mouse indexes the display lines, the same list the table was built
        // from.
        String s = Util.wrapText(dets.description, true);
        tblDetails.setToolTipText(Util.toDisplayText("<html>" + s + "</html>"));
    }
    
    /**
     * Returns true when the plan has unassigned stock, after showing a warning that lists it, or
     * when reading the plan or a product name fails. advanceStep stops on true.
     */
    private boolean hasMissingStock() {
        Vector miss;
        try {
            miss = stockPlan.getUnassignedUpdates();
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return true;
        }
        if (miss.size() == 0)
            return false;
        String b = "Lo siguiente no se encuentra en stock:\n";
        // Lists at most 10 missing items and adds "..." when there are more, so 14 missing items
        // show 10 lines and the marker.
        for (int i = 0; i < miss.size() && i < 10; i++) {
            MissingItem mi = (MissingItem)miss.get(i);
            String p;
            try {
                p = AppContext.CatalogService.getProductName(
                        AppContext.Session, mi.productId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return true;
            }
            // Names longer than 50 characters are cut to their first 49 characters plus "...", so
            // a 60-character name shows as 52 characters.
            if (p.length() > 50)
                p = p.substring(0, 49) + "...";
            b += "Faltan " + Util.getCifraConPuntos(mi.quantity, 0) + " " + p + "\n";
        }
        if (miss.size() > 10)
            b += "...\n";
        UtilI.showWarning(this, b);
        return true;
    }
    
    /**
     * Controls created in initComponents. Handlers read and set their state directly, so a renamed
     * or removed control must also be changed in updateControls and in the dispatch methods.
     */
    private javax.swing.JButton btnAddFreeItem;
    private javax.swing.JButton btnAddItem;
    private javax.swing.JButton btnAddProduct;
    private javax.swing.JButton btnBack;
    private javax.swing.JButton btnBranch;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnChangeMode;
    private javax.swing.JButton btnClearDriver;
    private javax.swing.JButton btnClearVehicle;
    private javax.swing.JButton btnCorrect;
    private javax.swing.JButton btnDate;
    private javax.swing.JButton btnDestPlace;
    private javax.swing.JButton btnDestWarehouse;
    private javax.swing.JButton btnDone;
    private javax.swing.JButton btnDriver;
    private javax.swing.JButton btnEndText;
    private javax.swing.JButton btnImportMenu;
    private javax.swing.JButton btnModifyQty;
    private javax.swing.JButton btnNext;
    private javax.swing.JButton btnOriginPlace;
    private javax.swing.JButton btnOriginWarehouse;
    private javax.swing.JButton btnPrint;
    private javax.swing.JButton btnRemoveAll;
    private javax.swing.JButton btnRemoveItem;
    private javax.swing.JButton btnSave;
    private javax.swing.JButton btnSendSii;
    private javax.swing.JButton btnStartText;
    private javax.swing.JButton btnVehicle;
    private javax.swing.JCheckBox dateConfirmBox;
    private javax.swing.ButtonGroup groupDest;
    private javax.swing.ButtonGroup groupDocType;
    private javax.swing.ButtonGroup groupOrigin;
    private javax.swing.JLabel lblAddItems;
    private javax.swing.JLabel lblAttention;
    private javax.swing.JLabel lblBranch;
    private javax.swing.JLabel lblComment;
    private javax.swing.JLabel lblConnection;
    private javax.swing.JLabel lblDate;
    private javax.swing.JLabel lblDestAddress;
    private javax.swing.JLabel lblDispatchHint;
    private javax.swing.JLabel lblDocType;
    private javax.swing.JLabel lblDriver;
    private javax.swing.JLabel lblInstructions;
    private javax.swing.JLabel lblOriginAddress;
    private javax.swing.JLabel lblPurchaseOrder;
    private javax.swing.JLabel lblStep1;
    private javax.swing.JLabel lblStep2;
    private javax.swing.JLabel lblStep3;
    private javax.swing.JLabel lblStockDetails;
    private javax.swing.JLabel lblStockOutTitle;
    private javax.swing.JLabel lblStockWarning;
    private javax.swing.JLabel lblTestCase;
    private javax.swing.JLabel lblVehicle;
    private javax.swing.JMenuItem menuQuote;
    private javax.swing.JMenuItem menuRedoDispatch;
    private javax.swing.JMenuItem menuSaleNote;
    private javax.swing.JMenuItem menuSimilarDispatch;
    private javax.swing.JPanel panelAddButtons;
    private javax.swing.JPanel panelCaseTest;
    private javax.swing.JPanel panelComment;
    private javax.swing.JPanel panelDetails;
    private javax.swing.JPanel panelDispatchData;
    private javax.swing.JPanel panelElectronicPreview;
    private javax.swing.JPanel panelImport;
    private javax.swing.JPanel panelIssueDate;
    private javax.swing.JPanel panelMain;
    private javax.swing.JPanel panelMoreData;
    private javax.swing.JPanel panelMoreTab;
    private javax.swing.JPanel panelNormalPreview;
    private javax.swing.JPanel panelOriginDest;
    private javax.swing.JPanel panelPreview;
    private javax.swing.JPanel panelPrintTab;
    private javax.swing.JPanel panelRealStatus;
    private javax.swing.JPanel panelSiiButtons;
    private javax.swing.JPanel panelSiiStatus;
    private javax.swing.JPanel panelStockButtons;
    private javax.swing.JPanel panelStockTab;
    private javax.swing.JPanel panelWizardButtons;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JProgressBar printProgress;
    private javax.swing.JRadioButton radioDestPlace;
    private javax.swing.JRadioButton radioDestWarehouse;
    private javax.swing.JRadioButton radioGuia;
    private javax.swing.JRadioButton radioGuiaElectronic;
    private javax.swing.JRadioButton radioOriginPlace;
    private javax.swing.JRadioButton radioOriginWarehouse;
    private javax.swing.JProgressBar sendProgress;
    private javax.swing.JScrollPane scrollDetails;
    private javax.swing.JScrollPane scrollStockDetail;
    private javax.swing.JScrollPane scrollStockOut;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JTable tblDetails;
    private javax.swing.JTable tblStockDetail;
    private javax.swing.JTable tblStockOut;
    private javax.swing.JTextField txtAttention;
    private javax.swing.JTextField txtBranch;
    private javax.swing.JTextField txtCaseTest;
    private javax.swing.JTextField txtComment;
    private javax.swing.JTextField txtDate;
    private javax.swing.JTextField txtDestPlace;
    private javax.swing.JTextField txtDestWarehouse;
    private javax.swing.JTextField txtDocNumber;
    private javax.swing.JTextField txtDriverName;
    private javax.swing.JTextField txtOriginPlace;
    private javax.swing.JTextField txtOriginWarehouse;
    private javax.swing.JTextField txtPurchaseOrder;
    private javax.swing.JTextField txtVehicle;
    
}
