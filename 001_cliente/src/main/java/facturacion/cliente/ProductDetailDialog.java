/*
 * A Swing dialog for viewing, creating, editing and deleting one catalog product. Its other tabs
 * manage the product's raw materials, stock equivalences, client codes, supplier prices and
 * categories, and run per-product reports on purchases, sales, stock movements and cost changes.
 * Each constructor calls initDialog, which builds the widgets, removes tabs by feature flags and
 * permissions, loads settings and the product through loadProduct, and picks a mode; the window is
 * shown only if all of that succeeds. The mode field drives updateControls, which recomputes every
 * enabled, visible and editable flag, so each action that changes the mode or the product's lists
 * ends by calling it. Material, equivalence, tax and unit changes stay in the in-memory product
 * until saveProduct sends it to insertProduct or updateProduct, while supplier prices, client
 * codes, observation, cost and category moves are written to the service at once.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AssignmentTarget;
import facturacion.ent.BomComponent;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.DescriptionTemplate;
import facturacion.ent.DocumentTypes;
import facturacion.ent.EmployeePhoto;
import facturacion.ent.PrecioProveedor;
import facturacion.ent.Product2;
import facturacion.ent.ProductData;
import facturacion.ent.ProductSettings;
import facturacion.ent.Seller;
import facturacion.ent.StockEquivalence;
import facturacion.ent.Subcategory;
import facturacion.ent.Supplier2;
import facturacion.ent.Tax;
import facturacion.ent.Unidad;
import facturacion.ent.Warehouse;
import reutil.ObservadorLibreI;
import reutil.Periodo;
import reutil.Archivo;
import reutil.PanelLogo;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.TextEditor;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own action, focus, item, key, mouse and window listener, and also the observer
 * of the image panel through observar. Every widget registers this same object, and the dispatch
 * methods below route each event by comparing its source with the widget fields.
 */
public class ProductDetailDialog extends JDialog implements ActionListener, FocusListener,
        ItemListener, KeyListener, MouseListener, WindowListener, ObservadorLibreI {

    // 1: sin producto, 2: viendo, 3: nuevo, 4: modificando
    private int mode;
    /**
     * The product on screen. loadProduct replaces it with a fresh Product2 for id -1 or with the
     * one the service returns. The material, equivalence, tax and unit actions mutate its lists
     * and fields in place, and saveProduct overwrites the rest from the form before storing it.
     */
    private Product2 product;
    /**
     * Category id for a new product, or -1 for none. pickCategory sets either this or
     * subClassificationId and resets the other to -1. Both go to insertProduct, and saveProduct
     * refuses a new product with both at -1 when settings.categoryRequired is 1.
     */
    private int classificationId;
    /**
     * Sub-category id paired with classificationId. -1 means none; only one of the two holds a
     * real id after pickCategory.
     */
    private int subClassificationId;
    /**
     * True when the dialog was opened to pick or create a product for a caller. updateControls
     * disposes the dialog as soon as the mode is anything but 3, so a save, a cancel or a code
     * match in loadByCode closes it, and the caller then reads getResult.
     */
    private boolean lookupMode;
    /**
     * Set to the product after a successful save or after loadByCode finds an existing code. It
     * stays null if the user cancels, which is how a lookup caller tells the two cases apart
     * through getResult.
     */
    private Object result;
    /**
     * Overwritten from settings in initDialog. It only decides how showPriceLists sizes the first
     * price-list columns.
     */
    private int priceListMode = DocumentTypes.PRICES_WITHOUT_TAX;
    /**
     * Copied from settings. A value of 1 makes newProduct preselect "stock yes" for every new
     * product.
     */
    private int codeMode;
    /**
     * Created in initDialog inside imagePanelHolder with this dialog as observer, so a click on
     * the picture reaches observar. It must exist before loadProduct runs, because both branches
     * of loadProduct set its image.
     */
    private PanelLogo imagePanel;

    /**
     * Supplier prices of the current product, filled by loadSuppliers. It also backs
     * providersTable, whose rows are built one-for-one from this model, so a row index from either
     * supplier table reads the supplier id here.
     */
    private Informe suppliersModel = null;
    /**
     * Each report model stays null until its Consult button fills it. updateControls enables the
     * matching Export button only when the model is non-null.
     */
    private Informe salesModel;
    /**
     * loadProduct resets this, the sales, stock-detail and price-list models to null, so exports
     * turn off after switching products until the report is run again.
     */
    private Informe purchasesModel;
    private Informe stockDetailModel;
    /**
     * Never null once showClassifications has run, because a null argument becomes an empty
     * three-column model. categoriesClicked reads the classification id of the clicked row from
     * it.
     */
    private Informe classificationModel;
    private Informe costStockModel;
    /**
     * Comes from the ProductData bundle in loadProduct. showPriceLists reads its column count and
     * size, so it must be set before that call.
     */
    private Informe priceListModel;
    /**
     * Filled from the ProductData bundle on load, and refetched from the service by
     * loadClientCodes after each add, edit or delete.
     */
    private Informe clientCodesModel;
    /**
     * Filled by consultCostChanges, which also drops its code and product columns before display.
     */
    private Informe costChangesModel;

    /**
     * The report filters below stay null until their picker dialogs return a value. The matching
     * check-box handlers untick the box while the filter is null, so a ticked box always has a
     * filter to read in the consult methods.
     */
    private Periodo purchasePeriodFilter;
    private Supplier2 supplierFilter;
    private Periodo salesPeriodFilter;
    private Seller sellerFilter;
    private Client customerFilter;
    private Periodo stockPeriodFilter;
    private Warehouse warehouseFilter;
    private Periodo costChangesPeriodFilter;

    /**
     * True when the dialog opened in selection mode with a category or sub-category already given.
     * It hides the category picker for the new product, since the caller already chose one.
     */
    private boolean categoryPreset = false;

    /**
     * Loaded once in initDialog. It is read for code handling (allowEmptyCode, autoCode), the
     * field shown first (descriptionFirst), the category picker (showCategoryField,
     * categoryRequired) and the price display.
     */
    private ProductSettings settings;

    /**
     * Opens with no product (mode 1), not in selection mode. The user then searches for or adds a
     * product.
     */
    public ProductDetailDialog(JFrame x0, boolean x1) {
        super(x0, x1);
        if (!initDialog(-1, -1, -1, null, false)) return;
        UtilI.showWindow(this);
    }

    /**
     * Opens in view mode on theProductId. initDialog rejects id 0 with a message and disposes the
     * dialog before it is shown.
     */
    public ProductDetailDialog(JDialog x0, boolean x1, int theProductId) {
        super(x0, x1);
        if (!initDialog(theProductId, -1, -1, null, false)) return;
        UtilI.showWindow(this);
    }

    /**
     * Opens in selection mode straight into a new product. categoryPreset is set unless both ids
     * are -1.
     */
    public ProductDetailDialog(JDialog x0, boolean x1, int theClassificationId,
                               int theSubClassificationId) {
        super(x0, x1);
        if (!initDialog(-1, theClassificationId, theSubClassificationId, null, true)) {
            return;
        }
        UtilI.showWindow(this);
    }

    public ProductDetailDialog(JDialog x0, boolean x1, int theClassificationId,
                               int theSubClassificationId, String theDefaultDescription) {
        // Same as the category constructor, with a default description.
        super(x0, x1);
        if (!initDialog(-1, theClassificationId, theSubClassificationId, null, true)) {
            return;
        }
        // The description is set after initDialog because newProduct, called inside it, clears the
        // description area through loadProduct(-1).
        descriptionArea.setText(Util.toDisplayText(theDefaultDescription));
        UtilI.showWindow(this);
    }

    /**
     * Selection-mode constructor that prefills code, description and reference cost; a null
     * argument leaves that field blank. Both category ids are -1 here, so categoryPreset stays
     * false and the category picker may be shown.
     */
    public ProductDetailDialog(JDialog x0, boolean x1, String theDefaultCode,
                               String theDefaultDescription, BigDecimal theDefaultCost) {
        super(x0, x1);
        if (!initDialog(-1, -1, -1, null, true)) return;
        if (theDefaultCode != null) codeField.setText(theDefaultCode);
        if (theDefaultDescription != null) {
            descriptionArea.setText(Util.toDisplayText(theDefaultDescription));
        }
        // The cost is written unformatted, which is the same plain form saveProduct later reads
        // back from the field.
        if (theDefaultCost != null) UtilI.setFieldText(referenceCostField, Util.formatPlain(theDefaultCost));
        UtilI.showWindow(this);
    }



//------------------------------- PRIVATE CONSTRUCTION -------------------------------------------

    private boolean initDialog(int productId, int theClassificationId, int theSubClassificationId,
                               BigDecimal theDefaultCost, boolean isSelectionMode) {

        // Every widget field is null until initComponents runs, so it must come before any other
        // step here.
        initComponents();

        /* Establezco los componentes a mostrar */
        replenishmentCheck.setVisible(false);
        // The cost-stock tab is always removed, so its consult, export and period widgets never
        // appear in this dialog.
        mainTabs.remove(costStockTabPanel);
        // The raw-materials tab stays only when raw materials or production orders are enabled in
        // AppContext.
        if (!AppContext.rawMaterialsEnabled && !AppContext.productionOrdersEnabled) {
            mainTabs.remove(materialsTabPanel);
        }
        if (!AppContext.quantityPricesEnabled) {
            quantityPricesLabel.setVisible(false);
            quantityPricesField.setVisible(false);
            pickQuantityPricesButton.setVisible(false);
        }
        // Hiding costPanel here also changes focus later: stockYesChanged sends focus to the
        // reference-cost field only while costPanel is visible, and otherwise to the Save button.
        if (Permiso.ok(7000)) {
            mainTabs.remove(suppliersTabPanel);
            costPanel.setVisible(false);
            providersBoxPanel.setVisible(false);
        }

        // The panel is built before the id check and before loadProduct, because loadProduct
        // clears or sets its image in both of its branches.
        imagePanel = new PanelLogo(imagePanelHolder, null);
        imagePanelHolder.add(imagePanel, BorderLayout.CENTER);
        imagePanel.setObservador(this);

        // Returning false makes the calling constructor skip showWindow. The dispose here releases
        // the dialog that was already built.
        if (productId == 0) {
            UtilI.showMessage(this, "Este producto corresponde al texto libre, " +
                                "no puede modificarlo.");
            dispose();
            return false;
        }

        classificationId = theClassificationId;
        subClassificationId = theSubClassificationId;

        // At least one of these four permissions is needed to open the dialog at all. Lacking all
        // of them closes it before any data is loaded.
        if (!Permiso.ok(103) && !Permiso.ok(111) &&
                !Permiso.ok(120) && !Permiso.ok(180)) {
            UtilI.showMessage(this, "No tiene permiso para ver detalles del ítem.");
            dispose();
            return false;
        }

        // A category given in selection mode hides the picker in updateControls, so the caller's
        // choice cannot be changed.
        if (isSelectionMode && (theClassificationId != -1 || theSubClassificationId != -1)) {
            categoryPreset = true;
        }

        // Permissions:
        if (!Permiso.ok(150)) mainTabs.remove(salesTabPanel);
        if (!Permiso.ok(151)) mainTabs.remove(purchasesTabPanel);
        if (!Permiso.ok(154)) mainTabs.remove(stockDetailTabPanel);

        // Document-Listeners:
        codeField.getDocument().addDocumentListener(new CodeFieldDocumentListener(this));

        // Listeners:
        materialsTable.getSelectionModel().addListSelectionListener(new GroupSelectionRelay(this));
        equivalenceTable.getSelectionModel().addListSelectionListener(new HeaderSelectionRelay(this));
        suppliersTable.getSelectionModel().addListSelectionListener(new InvoiceSelectionRelay(this));
        clientCodesTable.getSelectionModel().addListSelectionListener(new ProductSelectionRelay(this));

        // Assigning DocumentTypes.priceDisplay writes a static field, so the setting applies to
        // every user of DocumentTypes, not only to this dialog. A failure here closes the dialog.
        try {
            settings = AppContext.DataAccess.loadProductSettings(AppContext.Session);
            codeMode = settings.codeMode;
            priceListMode = settings.priceListMode;
            DocumentTypes.priceDisplay = settings.priceDisplay;
        } catch (Exception x) {
            UtilI.showError(this, x);
            dispose();
            return false;
        }

        // stockYesRadio is already selected from initComponents, so only the second call fires
        // item events, and the pair ends with No selected and the no-stock card shown. The
        // updateControls those events reach runs before any product exists. It does not fail,
        // because each product access there is guarded by a mode test or a selected-row test that
        // is false at this point.
        stockYesRadio.setSelected(true);
        stockNoRadio.setSelected(true);

        // Set only after the radio events above, so the updateControls they trigger cannot dispose
        // a selection-mode dialog.
        lookupMode = isSelectionMode;

        // With id -1 this resets the form to a blank Product2 and cannot fail; with a real id a
        // service error or missing product closes the dialog.
        if (!loadProduct(productId)) {
            dispose();
            return false;
        }
        if (productId != -1) mode = 2;
        else mode = 1;

        // A normal open without a category stays in mode 1 or 2. Any selection-mode open, or one
        // with a category id, goes through newProduct into mode 3. Example: the category
        // constructor with ids 5 and -1 sets categoryPreset and lands in mode 3 with the picker
        // hidden.
        if (theClassificationId == -1 && !isSelectionMode) updateControls();
        else {
            newProduct(null);
            if (isSelectionMode) {
                // pack runs before the focus request so the request goes to a laid-out component;
                // settings.descriptionFirst picks which field gets it.
                pack();
                if (settings.descriptionFirst == 1) descriptionArea.requestFocus();
                else codeField.requestFocus();
            }
        }
        return true;
    }

    /**
     * Recomputes the state of every widget from mode, settings, table selections and permissions.
     * The permission block comes last, so it can only turn off what the mode rules turned on.
     * Almost every action calls this after changing mode or the product's lists.
     */
    final void updateControls() {
        // In selection mode, any state other than new closes the dialog. This covers a save (mode
        // 2), a cancel (mode 1) and a code match in loadByCode; result is non-null only in the
        // first and last cases.
        if (lookupMode && mode != 3) {
            setVisible(false);
            dispose();
            return;
        }
        // Outside editing the "already exists" label is always hidden. In modes 3 and 4 its
        // visibility is left to checkCodeExists.
        if (mode != 3 && mode != 4) alreadyExistsLabel.setVisible(false);
        // The category row appears only for a new product, when the setting asks for it and the
        // caller has not preset a category.
        categoryLabel
                .setVisible(mode == 3 && settings.showCategoryField == 1 && !categoryPreset);
        categoryField
                .setVisible(mode == 3 && settings.showCategoryField == 1 && !categoryPreset);
        pickCategoryButton
                .setVisible(mode == 3 && settings.showCategoryField == 1 && !categoryPreset);
        pickCategoryButton.setEnabled(mode == 3);
        searchProductButton.setEnabled(mode == 2 || mode == 1);
        newProductButton.setEnabled(mode == 2 || mode == 1);
        cancelButton.setEnabled(mode == 3 || mode == 4);
        editProductButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 3 || mode == 4);
        deleteProductButton.setEnabled(mode == 2);
        pickUnitButton.setEnabled(mode == 3 || mode == 4);
        // Clearing the unit is offered only while editing and only when the product's unit id is
        // non-zero.
        clearUnitButton.setEnabled((mode == 3 || mode == 4) && product.unit.id != 0);
        kilosField.setEditable(mode == 3 || mode == 4);
        sellsCheck.setEnabled(mode == 3 || mode == 4);
        replenishmentCheck.setEnabled(mode == 3 || mode == 4);

        // Supplier, client-code and observation actions write straight to the service keyed by
        // product.id. They are enabled only in view mode, where the product is stored and no edit
        // is pending.
        int selectedRow = suppliersTable.getSelectedRow();
        addSupplierButton.setEnabled(mode == 2);
        editSupplierButton.setEnabled(mode == 2 && selectedRow != -1);
        deleteSupplierButton.setEnabled(mode == 2 && selectedRow != -1);
        editObservationButton.setEnabled(mode == 2);

        int selectedRow3 = clientCodesTable.getSelectedRow();
        addClientCodeButton.setEnabled(mode == 2);
        editClientCodeButton.setEnabled(mode == 2 && selectedRow3 != -1);
        deleteClientCodeButton.setEnabled(mode == 2 && selectedRow3 != -1);

        int selectedRow2 = materialsTable.getSelectedRow();
        // Up needs a row above the selection and down needs a row below it. Example with 3
        // materials: rows 1 and 2 can move up, and rows 0 and 1 can move down.
        moveMaterialUpButton.setEnabled(selectedRow2 >= 1 && (mode == 3 || mode == 4));
        moveMaterialDownButton.setEnabled(selectedRow2 != -1 &&
                selectedRow2 < product.rawMaterials.size() - 1 && (mode == 3 || mode == 4));
        addMaterialButton.setEnabled(mode == 3 || mode == 4);
        removeMaterialButton.setEnabled(selectedRow2 != -1 && (mode == 3 || mode == 4));

        int selectedRow4 = equivalenceTable.getSelectedRow();
        // Same rule as the materials buttons, applied to the equivalence list.
        moveEquivalenceUpButton.setEnabled(selectedRow4 >= 1 && (mode == 3 || mode == 4));
        moveEquivalenceDownButton.setEnabled(selectedRow4 != -1 &&
                selectedRow4 < product.stockEquivalences.size() - 1 && (mode == 3 || mode == 4));
        addEquivalenceButton.setEnabled(mode == 3 || mode == 4);
        removeEquivalenceButton.setEnabled(selectedRow4 != -1 && (mode == 3 || mode == 4));

        activeCheck.setEnabled(mode == 3 || mode == 4);
        codeField.setEditable(mode == 3 || mode == 4);
        barcodeField.setEditable(mode == 3 || mode == 4);
        descriptionArea.setEditable(mode == 3 || mode == 4);
        extendedDescArea.setEditable(mode == 3 || mode == 4);
        technicalSheetUrlField.setEditable(mode == 3 || mode == 4);

        warehouseLocationField.setEditable(mode == 3 || mode == 4);
        // The warehouse location only makes sense for stock-controlled products, so its field and
        // label follow the stock radio.
        warehouseLocationField.setVisible(stockYesRadio.isSelected());
        warehouseLocationLabel.setVisible(stockYesRadio.isSelected());

        referenceCostField.setEditable(mode == 3 || mode == 4);
        minStockField.setEditable(mode == 3 || mode == 4);
        maxStockField.setEditable(mode == 3 || mode == 4);

        stockYesRadio.setEnabled(mode == 3 || mode == 4);
        stockNoRadio.setEnabled(mode == 3 || mode == 4);
        // The price-list and supplier boxes are hidden while there is no product or a new, unsaved
        // one.
        priceListScroll.setVisible(mode == 2 || mode == 4);
        providersScroll.setVisible(mode == 2 || mode == 4);
        noStockLabel.setVisible(mode != 1);
        taxExemptRadio.setEnabled(mode == 3 || mode == 4);
        taxYesRadio.setEnabled(mode == 3 || mode == 4);
        // An additional tax can be picked only for a taxable product; saveProduct also refuses a
        // tax on an exempt product.
        pickAdditionalTaxButton.setEnabled((mode == 3 || mode == 4) && taxYesRadio.isSelected());
        clearAdditionalTaxButton.setEnabled((mode == 3 || mode == 4) && product.taxes.additionalTaxes.size() != 0);
        // Quantity prices can be picked only for an active product; activeChanged calls this when
        // the box changes.
        pickQuantityPricesButton.setEnabled((mode == 3 || mode == 4) && activeCheck.isSelected());

        changeCostMenuItem.setEnabled(mode == 2);

        defineMoreButton.setEnabled(mode == 2);
        consultPurchasesButton.setEnabled(mode == 2);
        consultSalesButton.setEnabled(mode == 2);
        consultStockDetailButton.setEnabled(mode == 2);
        consultCostChangesButton.setEnabled(mode == 2);

        // These stay disabled until the matching report has been run for the current product.
        exportPurchasesButton.setEnabled(mode == 2 && purchasesModel != null);
        exportSalesButton.setEnabled(mode == 2 && salesModel != null);
        exportStockDetailButton.setEnabled(mode == 2 && stockDetailModel != null);
        exportCostChangesButton.setEnabled(mode == 2 && costChangesModel != null);

        // Permissions:
        if (!Permiso.ok(181)) {
            addEquivalenceButton.setEnabled(false);
            removeEquivalenceButton.setEnabled(false);
            moveEquivalenceUpButton.setEnabled(false);
            moveEquivalenceDownButton.setEnabled(false);
        }
        // Without permission 103, adding a product is still allowed when 180 is granted, but
        // editing, deleting and client-code changes are not.
        if (!Permiso.ok(103)) {
            if (!Permiso.ok(180)) newProductButton.setEnabled(false);
            editProductButton.setEnabled(false);
            deleteProductButton.setEnabled(false);
            addClientCodeButton.setEnabled(false);
            editClientCodeButton.setEnabled(false);
            deleteClientCodeButton.setEnabled(false);
        }
        if (!Permiso.ok(187)) {
            moveMaterialUpButton.setEnabled(false);
            moveMaterialDownButton.setEnabled(false);
            addMaterialButton.setEnabled(false);
            removeMaterialButton.setEnabled(false);
        }
        // While editing a stock-controlled product, the stock choice is locked unless permission
        // 504 is granted.
        if (mode == 4 && product.stockControlled == 1 && !Permiso.ok(504)) {
            stockYesRadio.setEnabled(false);
            stockNoRadio.setEnabled(false);
        }
        if (!Permiso.ok(782)) {
            addSupplierButton.setEnabled(false);
            editSupplierButton.setEnabled(false);
            deleteSupplierButton.setEnabled(false);
            editObservationButton.setEnabled(false);
        }
        if (!Permiso.ok(730) && !Permiso.ok(731)) {
            changeCostMenuItem.setEnabled(false);
        }
        if (!Permiso.ok(183)) {
            consultCostChangesButton.setEnabled(false);
        }
    }

    /**
     * Fills the data tab and the product-bound tables. Id -1 installs a blank Product2 and always
     * returns true. Any other id loads one ProductData bundle; the method returns false after
     * showing a message if the service fails or reports no product, and the callers that check it
     * then dispose the dialog or stop.
     */
    private boolean loadProduct(int productId) {
        // Report tables get one-blank-column models and their models are nulled, so results from
        // the previous product never stay on screen.
        String[] purchaseColumns = {" "};
        purchasesTable.setModel(new DefaultTableModel(purchaseColumns, 0));
        String[] salesColumns = {" "};
        salesTable.setModel(new DefaultTableModel(salesColumns, 0));
        String[] stockDetailColumns = {" "};
        stockDetailTable.setModel(new DefaultTableModel(stockDetailColumns, 0));
        purchasesModel = salesModel = stockDetailModel = priceListModel = null;

        String[] stockColumns = {"Bodega", "Stock"};
        // Blank-product branch: every field is emptied and every table gets its header-only model.
        if (productId == -1) {
            product = new Product2();
            activeCheck.setSelected(false);
            sellsCheck.setSelected(false);
            replenishmentCheck.setSelected(false);
            codeField.setText("");
            barcodeField.setText("");
            warehouseLocationField.setText("");
            stockNoRadio.setSelected(true);
            totalStockField.setText("");
            minStockField.setText("");
            maxStockField.setText("");
            stockCardTable.setModel(new DefaultTableModel(stockColumns, 0));
            String[] priceColumns = {"Lista", "Precio"};
            priceListTable.setModel(new DefaultTableModel(priceColumns, 0));
            String[] providerColumns = {"Proveedor", "Precio Neto"};
            providersTable.setModel(new DefaultTableModel(providerColumns, 0));
            String[] supplierColumns = {"Proveedor", "Precio Neto", "Observación"};
            suppliersTable.setModel(new DefaultTableModel(supplierColumns, 0));
            String[] clientCodeColumns = {"Código especial", "para Cliente", "RUT"};
            clientCodesTable.setModel(new DefaultTableModel(clientCodeColumns, 0));
            // These render from the fresh Product2's own lists. showClassifications(null) installs
            // an empty model so classificationModel is never null.
            showMaterials();
            showEquivalences();
            showClassifications((Informe) null);
            priceListPanel.setVisible(true);

            descriptionArea.setText("");
            extendedDescArea.setText("");
            technicalSheetUrlField.setText("");
            referenceCostField.setText("");
            costField.setText("");
            unitField.setText("");
            taxYesRadio.setSelected(true);
            additionalTaxField.setText("");
            quantityPricesField.setText("");
            kilosField.setText("");

            // Clears the picture; a new product has no images to show.
            imagePanel.setImagen((BufferedImage) null);
            return true;
        }

        ProductData productData;
        try {
            // A single call returns the product together with its warehouses, price lists, client
            // codes, supplier prices, classifications and first image.
            productData = AppContext.DataAccess.loadProductData(AppContext.Session, productId);
            product = productData.product;
            if (product == null) {
                UtilI.showMessage(this, "El producto YA NO EXISTE");
                return false;
            }
        } catch (Exception v) {
            UtilI.showError(this, v);
            return false;
        }

        // The product stores these flags as 0 or 1 ints; inactive is inverted for the Active box.
        activeCheck.setSelected(product.inactive == 0);
        sellsCheck.setSelected(product.sold == 1);
        replenishmentCheck.setSelected(product.replenishment == 1);
        codeField.setText(product.code);
        barcodeField.setText(product.barcode);
        unitField.setText(product.unit.name);
        warehouseLocationField.setText(product.warehouseLocation);
        kilosField.setText("");
        // A zero weight is shown as a blank field, and saveProduct turns a blank field back into
        // zero, so the value round-trips.
        if (product.kilos.compareTo(BigDecimal.ZERO) != 0) {
            UtilI.setDecimal(kilosField, product.kilos, true);
        }

        String quantityPricesText;
        try {
            // Fetched separately from the bundle. A failure aborts the load after product has
            // already been replaced.
            quantityPricesText = AppContext.CatalogService.getQuantityPriceName(AppContext.Session,
                    product.quantityPriceId);
        } catch (Exception x0) {
            UtilI.showError(this, x0);
            return false;
        }
        quantityPricesField.setText(quantityPricesText);

        minStockField.setText("");
        maxStockField.setText("");
        // Zero limits show blank, matching saveProduct, which reads a blank field as zero. Values
        // are rounded to Informe.N_DEC_MIN_VISTOS_CANT decimals for display.
        if (product.minStock.compareTo(BigDecimal.ZERO) != 0) {
            minStockField.setText(Util.formatPlain(Util.round(product.minStock, Informe.N_DEC_MIN_VISTOS_CANT)));
        }
        if (product.maxStock.compareTo(new BigDecimal(0)) != 0) {
            maxStockField.setText(Util.formatPlain(Util.round(product.maxStock, Informe.N_DEC_MIN_VISTOS_CANT)));
        }
        totalStockField.setText(Util.getCifraConPuntos(product.totalStock, Informe.N_DEC_MIN_VISTOS_CANT));
        // Selecting a radio fires item events, which switch the stock card between table and N/A
        // through stockYesChanged.
        if (product.stockControlled == 1) stockYesRadio.setSelected(true);
        else stockNoRadio.setSelected(true);

        // One row per warehouse in the bundle, holding the product's stockIn for that warehouse.
        // Column 1 is typed as a quantity and formatted as a figure.
        Informe rd = new Informe(stockColumns);
        rd.setTipoCol(1, Informe.COL_CANT);
        rd.formatearCifras(new int[]{1});
        Vector v = productData.warehouses;
        for (int i = 0; i < v.size(); i++) {
            Warehouse warehouse = (Warehouse) v.get(i);
            Vector vec = new Vector();
            vec.add(warehouse.name);
            vec.add(product.stockIn(warehouse.id));
            rd.agregarFila(vec);
        }
        int[] widths = {60, 40};
        UtilI.fillTable(stockCardTable, widths, rd);

        // Both models come from the bundle, so these two tables need no extra service call.
        priceListModel = productData.priceLists;
        clientCodesModel = productData.clientCodes;
        showPriceLists();
        showClientCodes();

        descriptionArea.setText(Util.toDisplayText(product.description));
        extendedDescArea.setText(Util.toDisplayText(product.extendedDescription));
        technicalSheetUrlField.setText(product.technicalSheetUrl);
        // Both costs are rounded to Informe.N_DEC_MIN_VISTOS_PREC decimals. saveProduct reads the
        // average cost back from this same field, so the stored value becomes the rounded one.
        costField.setText(Util.formatPlain(Util.round(product.averageCost, Informe.N_DEC_MIN_VISTOS_PREC)));
        referenceCostField.setText(Util.formatPlain(Util.round(product.referenceCost, Informe.N_DEC_MIN_VISTOS_PREC)));
        if (product.taxes.exempt == 1) taxExemptRadio.setSelected(true);
        else taxYesRadio.setSelected(true);
        observationArea.setText(Util.toDisplayText(product.observation));

        try {
            // Passing the preloaded model makes loadSuppliers skip its own service call. It throws
            // instead of showing errors, so the failure is reported here.
            loadSuppliers(productData.suppliers);
        } catch (Exception fc) {
            UtilI.showError(this, fc);
            return false;
        }

        showAdditionalTaxes(); // Impuestos asignados
        showMaterials(); // Materiales de produccion
        showEquivalences(); // Equivalencias en stock
        showClassifications(productData.classifications); // Clasificaciones a las que pertenece
        // A null image in the bundle clears the panel.
        showProductImage(productData.image);

        return true;
    }

    /**
     * Every column starts at width 37, then the first two or three are overwritten by price mode.
     * Example: a 4-column model with PRICES_AS_IS gets {30,35,35,37}, otherwise {65,35,37,37}. The
     * model needs at least 3 columns (or 2) or the copy throws.
     */
    private void showPriceLists() {
        int[] ci = new int[priceListModel.getNCols()];
        for (int i = 0; i < priceListModel.getNCols(); i++) {
            ci[i] = 37;
        }
        if (priceListMode == DocumentTypes.PRICES_AS_IS) {
            int[] t = {30, 35, 35};
            System.arraycopy(t, 0, ci, 0, 3);
        } else {
            int[] t = {65, 35};
            System.arraycopy(t, 0, ci, 0, 2);
        }
        UtilI.fillTable(priceListTable, ci, priceListModel, 213);
        // The panel is hidden when the product appears in no price list.
        priceListPanel.setVisible(priceListModel.size() != 0);
    }

    /**
     * The client-codes tab content is hidden when the product has no client codes.
     */
    private void showClientCodes() {
        int[] widths = {16, 73, 11};
        UtilI.fillTable(clientCodesTable, widths, clientCodesModel);
        clientCodesTabPanel.setVisible(clientCodesModel.size() != 0);
    }

    /**
     * The field shows only the first additional tax's name. pickAdditionalTax keeps at most one
     * tax in the list.
     */
    private void showAdditionalTaxes() {
        if (product.taxes.additionalTaxes.size() == 0) additionalTaxField.setText("");
        else {
            Vector<String> vector = new Vector<String>();
            for (int i = 0; i < product.taxes.additionalTaxes.size(); i++) {
                final Tax pt = (Tax) product.taxes.additionalTaxes.get(i);
                vector.add(pt.name);
            }
            additionalTaxField.setText(vector.get(0));
        }
    }

    /**
     * Totals are recomputed first so the Total Cost column always equals quantity times unit cost
     * for the rows shown.
     */
    private void showMaterials() {
        computeMaterialCosts();

        Vector rows = new Vector();
        for (int i = 0; i < product.rawMaterials.size(); i++) {
            final BomComponent productionStuff = (BomComponent) product.rawMaterials.get(i);
            Vector vec = new Vector();
            vec.add(productionStuff.quantity);
            vec.add(productionStuff.code);
            vec.add(productionStuff.description);
            vec.add(productionStuff.unitCost);
            vec.add(productionStuff.totalCost);
            rows.add(vec);
        }

        String[] colNames = {"Cantidad", "Código", "Descripción", "Costo U.", "Costo Total"};
        int[] widths = {11, 15, 51, 12, 12};
        Informe rd = new Informe(colNames);
        rd.setDatos(rows);
        // Quantity and both cost columns are formatted as figures; column 0 is also typed as a
        // quantity.
        rd.formatearCifras(new int[]{0, 3, 4});
        rd.setTipoCol(0, Informe.COL_CANT);
        UtilI.fillTable(materialsTable, widths, rd);
    }

    /**
     * Rows follow the order of product.stockEquivalences, so a table row index is also the list
     * index used by the move and remove actions.
     */
    private void showEquivalences() {
        Vector<Vector> rows = new Vector<Vector>();
        for (int i = 0; i < product.stockEquivalences.size(); i++) {
            final StockEquivalence equivalence = (StockEquivalence) product.stockEquivalences.get(i);
            Vector vector = new Vector();
            vector.add(equivalence.quantity);
            vector.add(equivalence.code);
            vector.add(equivalence.description);
            vector.add(equivalence.unit);
            rows.add(vector);
        }

        String[] cols = {"Cantidad", "Codigo", "Descripción", "Unidad"};
        int[] ci = {16, 18, 54, 12};
        Informe rd = new Informe(cols);
        rd.setDatos((Vector) rows);
        UtilI.fillTable(equivalenceTable, ci, rd);
    }

    /**
     * Writes each component's total back into the BomComponent itself, so the rounded totals
     * travel with the product into saveProduct. Example: 3 × 1.2345 = 3.7035, stored as 3.70 after
     * rounding to 2 decimals.
     */
    private void computeMaterialCosts() {
        for (int i = 0; i < product.rawMaterials.size(); i++) {
            final BomComponent productionStuff = (BomComponent) product.rawMaterials.get(i);
            productionStuff.totalCost = productionStuff.quantity.multiply(productionStuff.unitCost);
            productionStuff.totalCost = Util.round(productionStuff.totalCost, 2);
        }
    }

    /**
     * Used after a category move to refetch the product's classifications. On failure the table
     * keeps its previous contents.
     */
    private void reloadClassifications() {
        try {
            classificationModel = AppContext.ReportService.loadProductClassifications(AppContext.Session, 0,
                    product.id);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }
        showClassifications(classificationModel);
    }

    /**
     * A null argument installs an empty model with the three headers, so classificationModel is
     * never null after this call.
     */
    private void showClassifications(Informe rd) {
        int[] widths = {26, 37, 37};
        String[] columns = {"Clasificación", "Categoría", "Sub-Categoría"};
        if (rd != null) {
            classificationModel = rd;
            UtilI.fillTable(categoriesTable, widths, classificationModel);
        } else {
            classificationModel = new Informe(columns);
            UtilI.fillTable(categoriesTable, widths, classificationModel);
        }
    }

    /**
     * Creates every widget, sets texts, fonts and absolute positions, and registers this dialog as
     * listener. It ends with pack.
     */
    private void initComponents() {
        taxGroup = new ButtonGroup();
        stockGroup = new ButtonGroup();
        purchasePriceViewGroup = new ButtonGroup();
        salesPriceViewGroup = new ButtonGroup();
        stockDetailFormatGroup = new ButtonGroup();
        popupMenu = new JPopupMenu();
        changeCostMenuItem = new JMenuItem();
        costChangesFormatGroup = new ButtonGroup();
        costStockFormatGroup = new ButtonGroup();
        mainPanel = new JPanel();
        mainButtonsPanel = new JPanel();
        searchProductButton = new JButton();
        deleteProductButton = new JButton();
        newProductButton = new JButton();
        editProductButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        optionsButton = new JButton();
        mainTabs = new JTabbedPane();
        dataTabPanel = new JPanel();
        stockCardLayoutPanel = new JPanel();
        noStockCardPanel = new JPanel();
        noStockLabel = new JLabel();
        stockCardPanel = new JPanel();
        stockCardScroll = new JScrollPane();
        stockCardTable = new JTable();
        minStockField = new JTextField();
        maxStockField = new JTextField();
        totalStockField = new JTextField();
        minStockLabel = new JLabel();
        maxStockLabel = new JLabel();
        totalLabel = new JLabel();
        noStockCardLabel = new JLabel();
        priceListPanel = new JPanel();
        priceListScroll = new JScrollPane();
        priceListTable = new JTable();
        providersBoxPanel = new JPanel();
        providersScroll = new JScrollPane();
        providersTable = new JTable();
        dataFormPanel = new JPanel();
        stockQuestionLabel = new JLabel();
        stockYesRadio = new JRadioButton();
        taxYesRadio = new JRadioButton();
        stockNoRadio = new JRadioButton();
        codeField = new JTextField();
        imagePanelHolder = new JPanel();
        defineMorePanel = new JPanel();
        defineMoreButton = new JButton();
        unitLabel = new JLabel();
        quantityPricesLabel = new JLabel();
        internalCodeLabel = new JLabel();
        descriptionScroll = new JScrollPane();
        descriptionArea = new JTextArea();
        descriptionLabel = new JLabel();
        taxExemptRadio = new JRadioButton();
        taxLabel = new JLabel();
        quantityPricesField = new JTextField();
        pickQuantityPricesButton = new JButton();
        additionalTaxField = new JTextField();
        pickAdditionalTaxButton = new JButton();
        activeCheck = new JCheckBox();
        costPanel = new JPanel();
        netLabel = new JLabel();
        costField = new JTextField();
        dollarLabel2 = new JLabel();
        averageCostLabel = new JLabel();
        dollarLabel = new JLabel();
        netLabel2 = new JLabel();
        referenceCostLabel = new JLabel();
        referenceCostField = new JTextField();
        additionalTaxLabel = new JLabel();
        clearAdditionalTaxButton = new JButton();
        pickUnitButton = new JButton();
        unitField = new JTextField();
        clearUnitButton = new JButton();
        categoryLabel = new JLabel();
        categoryField = new JTextField();
        pickCategoryButton = new JButton();
        barcodeLabel = new JLabel();
        barcodeField = new JTextField();
        warehouseLocationLabel = new JLabel();
        warehouseLocationField = new JTextField();
        kilosLabel = new JLabel();
        kilosField = new JTextField();
        replenishmentCheck = new JCheckBox();
        sellsCheck = new JCheckBox();
        alreadyExistsLabel = new JLabel();
        extendedDescPanel = new JPanel();
        extendedDescriptionLabel = new JLabel();
        extendedDescScroll = new JScrollPane();
        extendedDescArea = new JTextArea();
        technicalSheetLabel = new JLabel();
        technicalSheetUrlField = new JTextField();
        materialsTabPanel = new JPanel();
        materialsTablePanel = new JPanel();
        materialsScroll = new JScrollPane();
        materialsTable = new JTable();
        materialsButtonsPanel = new JPanel();
        moveMaterialUpButton = new JButton();
        moveMaterialDownButton = new JButton();
        addMaterialButton = new JButton();
        removeMaterialButton = new JButton();
        materialsNoteLabel = new JLabel();
        materialsInstructionLabel = new JLabel();
        categoriesPanel = new JPanel();
        categoriesLabel = new JLabel();
        categoriesScroll = new JScrollPane();
        categoriesTable = new JTable();
        equivalenceTabPanel = new JPanel();
        equivalenceTablePanel = new JPanel();
        equivalenceScroll = new JScrollPane();
        equivalenceTable = new JTable();
        equivalenceButtonsPanel = new JPanel();
        moveEquivalenceUpButton = new JButton();
        moveEquivalenceDownButton = new JButton();
        addEquivalenceButton = new JButton();
        removeEquivalenceButton = new JButton();
        equivalenceNoteLabel = new JLabel();
        equivalenceNoteScroll = new JScrollPane();
        equivalenceNoteArea = new JTextArea();
        pickEquivalenceButton = new JButton();
        clientCodesTabPanel = new JPanel();
        clientCodesBoxPanel = new JPanel();
        clientCodesScroll = new JScrollPane();
        clientCodesTable = new JTable();
        clientCodesButtonsPanel = new JPanel();
        addClientCodeButton = new JButton();
        editClientCodeButton = new JButton();
        deleteClientCodeButton = new JButton();
        suppliersTabPanel = new JPanel();
        suppliersBoxPanel = new JPanel();
        suppliersScroll = new JScrollPane();
        suppliersTable = new JTable();
        suppliersButtonsPanel = new JPanel();
        addSupplierButton = new JButton();
        editSupplierButton = new JButton();
        deleteSupplierButton = new JButton();
        observationScroll = new JScrollPane();
        observationArea = new JTextArea();
        observationsLabel = new JLabel();
        observationButtonPanel = new JPanel();
        editObservationButton = new JButton();
        purchasesTabPanel = new JPanel();
        purchasesScroll = new JScrollPane();
        purchasesTable = new JTable();
        purchaseOrderLabel = new JLabel();
        purchaseOrderCombo = new JComboBox<>();
        supplierCheck = new JCheckBox();
        supplierField = new JTextField();
        pickSupplierButton = new JButton();
        purchasePeriodCheck = new JCheckBox();
        purchasePeriodField = new JTextField();
        pickPurchasePeriodButton = new JButton();
        purchasePriceViewLabel = new JLabel();
        purchaseRawRadio = new JRadioButton();
        purchaseNoTaxRadio = new JRadioButton();
        purchaseWithTaxRadio = new JRadioButton();
        purchasesButtonsPanel = new JPanel();
        consultPurchasesButton = new JButton();
        exportPurchasesButton = new JButton();
        includePurchaseDeliveryCheck = new JCheckBox();
        salesTabPanel = new JPanel();
        salesScroll = new JScrollPane();
        salesTable = new JTable();
        salesOrderLabel = new JLabel();
        salesOrderCombo = new JComboBox<>();
        customerCheck = new JCheckBox();
        customerField = new JTextField();
        pickCustomerButton = new JButton();
        salesPeriodCheck = new JCheckBox();
        salesPeriodField = new JTextField();
        pickSalesPeriodButton = new JButton();
        salesPriceViewLabel = new JLabel();
        salesButtonsPanel = new JPanel();
        consultSalesButton = new JButton();
        exportSalesButton = new JButton();
        salesRawRadio = new JRadioButton();
        salesNoTaxRadio = new JRadioButton();
        salesWithTaxRadio = new JRadioButton();
        sellerCheck = new JCheckBox();
        sellerField = new JTextField();
        pickSellerButton = new JButton();
        includeSalesDeliveryCheck = new JCheckBox();
        stockDetailTabPanel = new JPanel();
        stockPeriodCheck = new JCheckBox();
        warehouseCheck = new JCheckBox();
        warehouseField = new JTextField();
        pickWarehouseButton = new JButton();
        pickStockPeriodButton = new JButton();
        stockPeriodField = new JTextField();
        stockDetailScroll = new JScrollPane();
        stockDetailTable = new JTable();
        stockDetailButtonsPanel = new JPanel();
        consultStockDetailButton = new JButton();
        exportStockDetailButton = new JButton();
        stockDetailFormatLabel = new JLabel();
        stockDetailShortRadio = new JRadioButton();
        stockDetailLongRadio = new JRadioButton();
        costStockTabPanel = new JPanel();
        costStockScroll = new JScrollPane();
        costStockTable = new JTable();
        costStockButtonsPanel = new JPanel();
        consultCostStockButton = new JButton();
        exportCostStockButton = new JButton();
        costStockFormatLabel = new JLabel();
        costStockShortRadio = new JRadioButton();
        costStockLongRadio = new JRadioButton();
        costStockPeriodCheck = new JCheckBox();
        costStockPeriodField = new JTextField();
        pickCostStockPeriodButton = new JButton();
        costChangesTabPanel = new JPanel();
        costChangesScroll = new JScrollPane();
        costChangesTable = new JTable();
        costChangesButtonsPanel = new JPanel();
        consultCostChangesButton = new JButton();
        exportCostChangesButton = new JButton();
        costChangesFormatLabel = new JLabel();
        costChangesShortRadio = new JRadioButton();
        costChangesLongRadio = new JRadioButton();
        costChangesPeriodCheck = new JCheckBox();
        costChangesPeriodField = new JTextField();
        pickCostChangesPeriodButton = new JButton();
        changeCostMenuItem.setText("Modificar Costo...");
        changeCostMenuItem.addActionListener(this);
        popupMenu.add(changeCostMenuItem);
        // 2 is WindowConstants.DISPOSE_ON_CLOSE; windowClosing also runs closeWindow, which hides
        // and disposes.
        setDefaultCloseOperation(2);
        setTitle("Detalles del Producto");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());
        mainButtonsPanel.setLayout(new FlowLayout(1, 12, 5));
        searchProductButton.setText("Buscar");
        searchProductButton.addActionListener(this);
        mainButtonsPanel.add(searchProductButton);
        deleteProductButton.setText("Eliminar");
        deleteProductButton.addActionListener(this);
        mainButtonsPanel.add(deleteProductButton);
        newProductButton.setText("Agregar");
        newProductButton.addActionListener(this);
        mainButtonsPanel.add(newProductButton);
        editProductButton.setText("Modificar");
        editProductButton.addActionListener(this);
        mainButtonsPanel.add(editProductButton);
        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        mainButtonsPanel.add(saveButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainButtonsPanel.add(cancelButton);
        optionsButton.setText("...");
        optionsButton.addMouseListener(this);
        mainButtonsPanel.add(optionsButton);
        mainPanel.add(mainButtonsPanel, new AbsoluteConstraints(9, 468, 774, 36));
        dataTabPanel.setLayout(new AbsoluteLayout());
        stockCardLayoutPanel.setBorder(BorderFactory.createTitledBorder(null, "Stock", 0, 0,
                new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        // The stock box is a CardLayout: "cardConStock" holds the per-warehouse table and limits,
        // and "cardSinStock" holds the N/A label. stockYesChanged switches between them by these
        // exact names.
        stockCardLayoutPanel.setLayout(new CardLayout());
        noStockCardPanel.setLayout(new BorderLayout());
        noStockLabel.setFont(new Font("Tahoma", 1, 14));
        noStockLabel.setHorizontalAlignment(0);
        noStockLabel.setText("N/A");
        noStockCardPanel.add(noStockLabel, "Center");
        stockCardLayoutPanel.add(noStockCardPanel, "cardSinStock");
        stockCardPanel.setLayout(new AbsoluteLayout());
        stockCardTable.setModel(new DefaultTableModel(new Object[0][], new String[]{"Bodega", "Stock"}));
        stockCardScroll.setViewportView(stockCardTable);
        stockCardPanel.add(stockCardScroll, new AbsoluteConstraints(9, 0, 189, 81));
        minStockField.setHorizontalAlignment(4);
        stockCardPanel.add(minStockField, new AbsoluteConstraints(117, 90, 70, -1));
        maxStockField.setHorizontalAlignment(4);
        stockCardPanel.add(maxStockField, new AbsoluteConstraints(117, 117, 70, -1));
        totalStockField.setEditable(false);
        totalStockField.setHorizontalAlignment(4);
        stockCardPanel.add(totalStockField, new AbsoluteConstraints(117, 144, 70, -1));
        minStockLabel.setText("Mínimo");
        stockCardPanel.add(minStockLabel, new AbsoluteConstraints(27, 90, -1, -1));
        maxStockLabel.setText("Máximo");
        stockCardPanel.add(maxStockLabel, new AbsoluteConstraints(27, 117, -1, -1));
        totalLabel.setText("Total");
        stockCardPanel.add(totalLabel, new AbsoluteConstraints(27, 144, -1, -1));
        stockCardLayoutPanel.add(stockCardPanel, "cardConStock");
        noStockCardLabel.setFont(new Font("Tahoma", 1, 14));
        noStockCardLabel.setHorizontalAlignment(0);
        noStockCardLabel.setText("N / A");
        stockCardLayoutPanel.add(noStockCardLabel, "card4");
        dataTabPanel.add(stockCardLayoutPanel, new AbsoluteConstraints(558, 0, 225, 198));
        priceListPanel.setBorder(BorderFactory.createTitledBorder(null, "Precios de Venta por Lista", 0, 0,
                new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        priceListPanel.setLayout(new BorderLayout());
        priceListTable.setModel(new DefaultTableModel(new Object[0][], new String[]{"Lista", "Precio"}));
        priceListTable.addMouseListener(this);
        priceListScroll.setViewportView(priceListTable);
        priceListPanel.add(priceListScroll, "Center");
        dataTabPanel.add(priceListPanel, new AbsoluteConstraints(558, 198, 225, 108));
        providersBoxPanel.setBorder(BorderFactory.createTitledBorder(null, "Proveedores", 0, 0,
                new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        providersBoxPanel.setLayout(new BorderLayout());
        providersTable.setModel(new DefaultTableModel(new Object[0][], new String[]{"Proveedor", "Precio Neto"}));
        providersTable.addMouseListener(this);
        providersScroll.setViewportView(providersTable);
        providersBoxPanel.add(providersScroll, "Center");
        dataTabPanel.add(providersBoxPanel, new AbsoluteConstraints(558, 306, 225, 108));
        dataFormPanel.setLayout(new AbsoluteLayout());
        stockQuestionLabel.setText("¿Llevará Stock?");
        dataFormPanel.add(stockQuestionLabel, new AbsoluteConstraints(18, 189, -1, -1));
        stockGroup.add(stockYesRadio);
        // The Yes radio is selected before its listener is added, so no item event fires at
        // construction time.
        stockYesRadio.setSelected(true);
        stockYesRadio.setText("Sí");
        stockYesRadio.addItemListener(this);
        dataFormPanel.add(stockYesRadio, new AbsoluteConstraints(126, 189, -1, -1));
        taxGroup.add(taxYesRadio);
        taxYesRadio.setSelected(true);
        taxYesRadio.setText("Sí");
        taxYesRadio.addItemListener(this);
        dataFormPanel.add(taxYesRadio, new AbsoluteConstraints(126, 315, -1, -1));
        stockGroup.add(stockNoRadio);
        stockNoRadio.setText("No");
        stockNoRadio.addItemListener(this);
        dataFormPanel.add(stockNoRadio, new AbsoluteConstraints(162, 189, -1, -1));
        // Enter in the code field runs loadByCode, and losing focus runs checkCodeExists, so the
        // same text is checked in two different ways.
        codeField.addActionListener(this);
        codeField.addFocusListener(this);
        dataFormPanel.add(codeField, new AbsoluteConstraints(135, 27, 117, -1));
        imagePanelHolder.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        imagePanelHolder.setFocusable(false);
        imagePanelHolder.setLayout(new BorderLayout());
        dataFormPanel.add(imagePanelHolder, new AbsoluteConstraints(351, 189, 180, 144));
        defineMorePanel.setLayout(new FlowLayout(2, 5, 3));
        defineMoreButton.setText("Ver más / definir...");
        defineMoreButton.addActionListener(this);
        defineMorePanel.add(defineMoreButton);
        dataFormPanel.add(defineMorePanel, new AbsoluteConstraints(369, 333, 171, -1));
        unitLabel.setText("U. de Medida");
        dataFormPanel.add(unitLabel, new AbsoluteConstraints(18, 81, -1, -1));
        quantityPricesLabel.setText("Precios x Cantidad");
        dataFormPanel.add(quantityPricesLabel, new AbsoluteConstraints(18, 369, -1, -1));
        internalCodeLabel.setText("Código Interno");
        dataFormPanel.add(internalCodeLabel, new AbsoluteConstraints(18, 27, -1, -1));
        descriptionArea.setFont(new Font("Monospaced", 0, 12));
        descriptionArea.setLineWrap(true);
        descriptionArea.setToolTipText("La misma que se imprime en Facturas.");
        // The key listener lets F1 insert a predefined text while the description is editable.
        descriptionArea.addKeyListener(this);
        descriptionScroll.setViewportView(descriptionArea);
        dataFormPanel.add(descriptionScroll, new AbsoluteConstraints(135, 108, 396, 72));
        descriptionLabel.setText("Descripción");
        dataFormPanel.add(descriptionLabel, new AbsoluteConstraints(18, 108, -1, -1));
        taxGroup.add(taxExemptRadio);
        taxExemptRadio.setText("No(Exento)");
        dataFormPanel.add(taxExemptRadio, new AbsoluteConstraints(162, 315, -1, -1));
        taxLabel.setText("¿Afecto a IVA?");
        dataFormPanel.add(taxLabel, new AbsoluteConstraints(18, 315, -1, -1));
        quantityPricesField.setEditable(false);
        quantityPricesField.setFocusable(false);
        dataFormPanel.add(quantityPricesField, new AbsoluteConstraints(135, 369, 234, -1));
        pickQuantityPricesButton.setText("...");
        pickQuantityPricesButton.addActionListener(this);
        dataFormPanel.add(pickQuantityPricesButton, new AbsoluteConstraints(369, 369, -1, -1));
        additionalTaxField.setEditable(false);
        additionalTaxField.setFocusable(false);
        dataFormPanel.add(additionalTaxField, new AbsoluteConstraints(135, 342, 117, -1));
        pickAdditionalTaxButton.setText("...");
        pickAdditionalTaxButton.addActionListener(this);
        dataFormPanel.add(pickAdditionalTaxButton, new AbsoluteConstraints(252, 342, -1, -1));
        activeCheck.setText("Activo");
        activeCheck.addItemListener(this);
        dataFormPanel.add(activeCheck, new AbsoluteConstraints(477, 9, -1, -1));
        costPanel.setBorder(BorderFactory.createTitledBorder("Costo"));
        costPanel.setLayout(new AbsoluteLayout());
        netLabel.setText("(neto)");
        costPanel.add(netLabel, new AbsoluteConstraints(225, 54, -1, -1));
        costField.setEditable(false);
        costField.setHorizontalAlignment(4);
        costPanel.add(costField, new AbsoluteConstraints(144, 54, 81, -1));
        dollarLabel2.setText("$");
        costPanel.add(dollarLabel2, new AbsoluteConstraints(135, 54, -1, -1));
        averageCostLabel.setText("Costo promedio");
        costPanel.add(averageCostLabel, new AbsoluteConstraints(18, 54, -1, -1));
        dollarLabel.setText("$");
        costPanel.add(dollarLabel, new AbsoluteConstraints(135, 27, -1, -1));
        netLabel2.setText("(neto)");
        costPanel.add(netLabel2, new AbsoluteConstraints(225, 27, -1, -1));
        referenceCostLabel.setText("Costo referencia");
        costPanel.add(referenceCostLabel, new AbsoluteConstraints(18, 27, -1, -1));
        referenceCostField.setHorizontalAlignment(4);
        // Enter in the reference-cost field saves the whole product through referenceCostEntered.
        referenceCostField.addActionListener(this);
        costPanel.add(referenceCostField, new AbsoluteConstraints(144, 27, 81, -1));
        dataFormPanel.add(costPanel, new AbsoluteConstraints(9, 216, 279, 90));
        additionalTaxLabel.setText("Impuesto Adicional");
        dataFormPanel.add(additionalTaxLabel, new AbsoluteConstraints(18, 342, -1, -1));
        clearAdditionalTaxButton.setText("x");
        clearAdditionalTaxButton.addActionListener(this);
        dataFormPanel.add(clearAdditionalTaxButton, new AbsoluteConstraints(306, 342, -1, -1));
        pickUnitButton.setText("...");
        pickUnitButton.setFocusable(false);
        pickUnitButton.addActionListener(this);
        dataFormPanel.add(pickUnitButton, new AbsoluteConstraints(252, 81, -1, -1));
        unitField.setEditable(false);
        unitField.setFocusable(false);
        dataFormPanel.add(unitField, new AbsoluteConstraints(135, 81, 117, -1));
        clearUnitButton.setText("x");
        clearUnitButton.setFocusable(false);
        clearUnitButton.addActionListener(this);
        dataFormPanel.add(clearUnitButton, new AbsoluteConstraints(306, 81, -1, -1));
        categoryLabel.setText("Categoría");
        dataFormPanel.add(categoryLabel, new AbsoluteConstraints(18, 396, -1, -1));
        categoryField.setEditable(false);
        dataFormPanel.add(categoryField, new AbsoluteConstraints(135, 396, 279, -1));
        pickCategoryButton.setText("...");
        pickCategoryButton.addActionListener(this);
        dataFormPanel.add(pickCategoryButton, new AbsoluteConstraints(414, 396, -1, -1));
        barcodeLabel.setText("Código Barras");
        dataFormPanel.add(barcodeLabel, new AbsoluteConstraints(18, 54, -1, -1));
        dataFormPanel.add(barcodeField, new AbsoluteConstraints(135, 54, 117, -1));
        warehouseLocationLabel.setText("Ubic.en Bodega");
        dataFormPanel.add(warehouseLocationLabel, new AbsoluteConstraints(369, 81, -1, -1));
        dataFormPanel.add(warehouseLocationField, new AbsoluteConstraints(459, 81, 72, -1));
        kilosLabel.setText("Kilos x unidad");
        dataFormPanel.add(kilosLabel, new AbsoluteConstraints(369, 54, -1, -1));
        kilosField.addActionListener(this);
        dataFormPanel.add(kilosField, new AbsoluteConstraints(459, 54, 72, -1));
        replenishmentCheck.setText("es reposición");
        replenishmentCheck.setFocusable(false);
        dataFormPanel.add(replenishmentCheck, new AbsoluteConstraints(288, 9, -1, -1));
        sellsCheck.setText("se vende");
        dataFormPanel.add(sellsCheck, new AbsoluteConstraints(387, 9, -1, -1));
        alreadyExistsLabel.setFont(new Font("Tahoma", 1, 11));
        alreadyExistsLabel.setForeground(new Color(198, 136, 0));
        alreadyExistsLabel.setText("Ya existe");
        dataFormPanel.add(alreadyExistsLabel, new AbsoluteConstraints(254, 33, -1, -1));
        dataTabPanel.add(dataFormPanel, new AbsoluteConstraints(0, 0, 549, 423));
        mainTabs.addTab("Datos", dataTabPanel);
        extendedDescPanel.setLayout(new AbsoluteLayout());
        extendedDescriptionLabel.setText("Descripción extendida:");
        extendedDescPanel.add(extendedDescriptionLabel, new AbsoluteConstraints(18, 27, -1, -1));
        extendedDescArea.setColumns(20);
        extendedDescArea.setLineWrap(true);
        extendedDescArea.setRows(5);
        extendedDescScroll.setViewportView(extendedDescArea);
        extendedDescPanel.add(extendedDescScroll, new AbsoluteConstraints(18, 45, 486, 270));
        technicalSheetLabel.setText("URL Ficha Técnica");
        extendedDescPanel.add(technicalSheetLabel, new AbsoluteConstraints(18, 324, -1, -1));
        // Enter in the URL field also triggers a save.
        technicalSheetUrlField.addActionListener(this);
        extendedDescPanel.add(technicalSheetUrlField, new AbsoluteConstraints(18, 342, 450, -1));
        mainTabs.addTab("Descripción extendida", extendedDescPanel);
        materialsTabPanel.setLayout(new AbsoluteLayout());
        materialsTablePanel.setLayout(new BorderLayout());
        materialsTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
                {null, null, null, null}, {null, null, null, null}},
                new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
        materialsTable.addMouseListener(this);
        materialsScroll.setViewportView(materialsTable);
        materialsTablePanel.add(materialsScroll, "Center");
        materialsTabPanel.add(materialsTablePanel, new AbsoluteConstraints(18, 90, 738, 225));
        materialsButtonsPanel.setLayout(new FlowLayout(2));
        moveMaterialUpButton.setText("<");
        moveMaterialUpButton.addActionListener(this);
        materialsButtonsPanel.add(moveMaterialUpButton);
        moveMaterialDownButton.setText(">");
        moveMaterialDownButton.addActionListener(this);
        materialsButtonsPanel.add(moveMaterialDownButton);
        addMaterialButton.setText("Agregar");
        addMaterialButton.addActionListener(this);
        materialsButtonsPanel.add(addMaterialButton);
        removeMaterialButton.setText("Quitar");
        removeMaterialButton.addActionListener(this);
        materialsButtonsPanel.add(removeMaterialButton);
        materialsTabPanel.add(materialsButtonsPanel, new AbsoluteConstraints(450, 324, 315, 36));
        materialsNoteLabel.setText("Si este producto se elabora en base a otros que son sus materias primas,");
        materialsTabPanel.add(materialsNoteLabel, new AbsoluteConstraints(18, 27, -1, -1));
        materialsInstructionLabel.setText("indique las MATERIAS PRIMAS :");
        materialsTabPanel.add(materialsInstructionLabel, new AbsoluteConstraints(18, 45, -1, -1));
        mainTabs.addTab("Materias Primas", materialsTabPanel);
        categoriesPanel.setLayout(new AbsoluteLayout());
        categoriesLabel.setText("Categorías a la que pertenece, según clasificaciones :");
        categoriesPanel.add(categoriesLabel, new AbsoluteConstraints(18, 81, -1, -1));
        categoriesTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
                {null, null, null, null}, {null, null, null, null}},
                new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
        categoriesTable.addMouseListener(this);
        categoriesScroll.setViewportView(categoriesTable);
        categoriesPanel.add(categoriesScroll, new AbsoluteConstraints(18, 108, 513, 162));
        mainTabs.addTab("Categorías", categoriesPanel);
        equivalenceTabPanel.setLayout(new AbsoluteLayout());
        equivalenceTablePanel.setLayout(new BorderLayout());
        equivalenceTable.setModel(new DefaultTableModel(new Object[][]{{null, null, null, null}, {null, null, null, null},
                {null, null, null, null}, {null, null, null, null}},
                new String[]{"Title 1", "Title 2", "Title 3", "Title 4"}));
        equivalenceTable.addMouseListener(this);
        equivalenceScroll.setViewportView(equivalenceTable);
        equivalenceTablePanel.add(equivalenceScroll, "Center");
        equivalenceTabPanel.add(equivalenceTablePanel, new AbsoluteConstraints(18, 54, 558, 189));
        equivalenceButtonsPanel.setLayout(new FlowLayout(2));
        moveEquivalenceUpButton.setText("<");
        moveEquivalenceUpButton.addActionListener(this);
        equivalenceButtonsPanel.add(moveEquivalenceUpButton);
        moveEquivalenceDownButton.setText(">");
        moveEquivalenceDownButton.addActionListener(this);
        equivalenceButtonsPanel.add(moveEquivalenceDownButton);
        addEquivalenceButton.setText("Agregar");
        addEquivalenceButton.addActionListener(this);
        equivalenceButtonsPanel.add(addEquivalenceButton);
        removeEquivalenceButton.setText("Quitar");
        removeEquivalenceButton.addActionListener(this);
        equivalenceButtonsPanel.add(removeEquivalenceButton);
        equivalenceTabPanel.add(equivalenceButtonsPanel, new AbsoluteConstraints(279, 243, 306, 36));
        equivalenceNoteLabel.setText("Si este producto NO llevará STOCK pero sí OTRO(S) en su lugar, indíquelo(s):");
        equivalenceTabPanel.add(equivalenceNoteLabel, new AbsoluteConstraints(18, 27, -1, -1));
        equivalenceNoteArea.setColumns(20);
        equivalenceNoteArea.setEditable(false);
        equivalenceNoteArea.setFont(new Font("Monospaced", 0, 12));
        equivalenceNoteArea.setLineWrap(true);
        equivalenceNoteArea.setRows(20);
        equivalenceNoteArea.setText("Podría indicar los productos del PACK, si es que este producto es un PACK, o bien indicar un producto equivalente a éste pero con distinta UNIDAD DE MEDIDA.\nEl programa después al actualizar stock por una venta o compra del producto presente, modificará el stock de ESTOS productos en su lugar.\n\nSi por el contrario los packs los arma y forman una entidad muy relevante previo a la venta, otra alternativa es registrar los componentes no acá si no como Materias Primas.\nAl emitir un vale de ajuste de stock se da la facilidad de usar la fórmula (convertir los componentes en un pack).");
        equivalenceNoteScroll.setViewportView(equivalenceNoteArea);
        equivalenceTabPanel.add(equivalenceNoteScroll, new AbsoluteConstraints(18, 297, 747, 108));
        pickEquivalenceButton.setText("...");
        equivalenceTabPanel.add(pickEquivalenceButton, new AbsoluteConstraints(711, 248, -1, -1));
        mainTabs.addTab("Equivalencia en Stock", equivalenceTabPanel);
        clientCodesTabPanel.setLayout(new AbsoluteLayout());
        clientCodesBoxPanel.setBorder(BorderFactory.createTitledBorder(null, "Códigos x Cliente", 0, 0,
                new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        clientCodesBoxPanel.setLayout(new BorderLayout());
        clientCodesTable.setModel(new DefaultTableModel(new Object[0][],
                new String[]{"Proveedor", "Precio Neto", "Observación"}));
        clientCodesTable.addMouseListener(this);
        clientCodesScroll.setViewportView(clientCodesTable);
        clientCodesBoxPanel.add(clientCodesScroll, "Center");
        clientCodesButtonsPanel.setLayout(new FlowLayout(2));
        addClientCodeButton.setText("Agregar");
        addClientCodeButton.addActionListener(this);
        clientCodesButtonsPanel.add(addClientCodeButton);
        editClientCodeButton.setText("Modificar Código");
        editClientCodeButton.addActionListener(this);
        clientCodesButtonsPanel.add(editClientCodeButton);
        deleteClientCodeButton.setText("Eliminar");
        deleteClientCodeButton.addActionListener(this);
        clientCodesButtonsPanel.add(deleteClientCodeButton);
        clientCodesBoxPanel.add(clientCodesButtonsPanel, "South");
        clientCodesTabPanel.add(clientCodesBoxPanel, new AbsoluteConstraints(9, 36, 765, 288));
        mainTabs.addTab("Códigos x Cliente", clientCodesTabPanel);
        suppliersTabPanel.setLayout(new AbsoluteLayout());
        suppliersBoxPanel.setBorder(BorderFactory.createTitledBorder(null, "Proveedores", 0, 0,
                new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        suppliersBoxPanel.setLayout(new BorderLayout());
        suppliersTable.setModel(new DefaultTableModel(new Object[0][],
                new String[]{"Proveedor", "Precio Neto", "Observación"}));
        suppliersTable.addMouseListener(this);
        suppliersScroll.setViewportView(suppliersTable);
        suppliersBoxPanel.add(suppliersScroll, "Center");
        suppliersButtonsPanel.setLayout(new FlowLayout(2));
        addSupplierButton.setText("Agregar");
        addSupplierButton.addActionListener(this);
        suppliersButtonsPanel.add(addSupplierButton);
        editSupplierButton.setText("Modificar");
        editSupplierButton.addActionListener(this);
        suppliersButtonsPanel.add(editSupplierButton);
        deleteSupplierButton.setText("Eliminar");
        deleteSupplierButton.addActionListener(this);
        suppliersButtonsPanel.add(deleteSupplierButton);
        suppliersBoxPanel.add(suppliersButtonsPanel, "South");
        suppliersTabPanel.add(suppliersBoxPanel, new AbsoluteConstraints(9, 18, 765, 189));
        observationArea.setColumns(20);
        observationArea.setEditable(false);
        observationArea.setFont(new Font("Tahoma", 0, 10));
        observationArea.setRows(5);
        observationScroll.setViewportView(observationArea);
        suppliersTabPanel.add(observationScroll, new AbsoluteConstraints(18, 252, 747, 108));
        observationsLabel.setText("Observaciones adicionales:");
        suppliersTabPanel.add(observationsLabel, new AbsoluteConstraints(18, 234, -1, -1));
        observationButtonPanel.setLayout(new FlowLayout(2, 0, 1));
        editObservationButton.setText("Modificar");
        editObservationButton.addActionListener(this);
        observationButtonPanel.add(editObservationButton);
        suppliersTabPanel.add(observationButtonPanel, new AbsoluteConstraints(594, 360, 171, 27));
        mainTabs.addTab("Proveedores", suppliersTabPanel);
        purchasesTabPanel.setLayout(new AbsoluteLayout());
        purchasesTable.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0],
                new Object[0]}, new String[0]));
        purchasesTable.addMouseListener(this);
        purchasesScroll.setViewportView(purchasesTable);
        purchasesTabPanel.add(purchasesScroll, new AbsoluteConstraints(18, 189, 747, 207));
        purchaseOrderLabel.setText("Ordenamiento");
        purchasesTabPanel.add(purchaseOrderLabel, new AbsoluteConstraints(27, 9, -1, -1));
        // The selected index, not the text, is passed to purchaseDetails as the sort order, so
        // reordering these entries changes which sort is requested.
        purchaseOrderCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Fecha->Proveedor->Documento",
                "Fecha->Ítem", "Proveedor->Documento", "Ítem->Proveedor->Documento"}));
        purchasesTabPanel.add(purchaseOrderCombo, new AbsoluteConstraints(135, 9, 198, -1));
        supplierCheck.setText("Proveedor");
        supplierCheck.addItemListener(this);
        purchasesTabPanel.add(supplierCheck, new AbsoluteConstraints(9, 36, -1, -1));
        supplierField.setEditable(false);
        purchasesTabPanel.add(supplierField, new AbsoluteConstraints(135, 36, 288, -1));
        pickSupplierButton.setText("...");
        pickSupplierButton.addActionListener(this);
        purchasesTabPanel.add(pickSupplierButton, new AbsoluteConstraints(423, 36, -1, -1));
        purchasePeriodCheck.setText("Período");
        purchasePeriodCheck.addItemListener(this);
        purchasesTabPanel.add(purchasePeriodCheck, new AbsoluteConstraints(9, 63, -1, -1));
        purchasePeriodField.setEditable(false);
        purchasesTabPanel.add(purchasePeriodField, new AbsoluteConstraints(135, 63, 171, -1));
        pickPurchasePeriodButton.setText("...");
        pickPurchasePeriodButton.addActionListener(this);
        purchasesTabPanel.add(pickPurchasePeriodButton, new AbsoluteConstraints(306, 63, -1, -1));
        purchasePriceViewLabel.setText("Vista de Precios");
        purchasesTabPanel.add(purchasePriceViewLabel, new AbsoluteConstraints(27, 94, -1, -1));
        purchasePriceViewGroup.add(purchaseRawRadio);
        purchaseRawRadio.setSelected(true);
        purchaseRawRadio.setText("tal cual son");
        purchasesTabPanel.add(purchaseRawRadio, new AbsoluteConstraints(135, 90, -1, -1));
        purchasePriceViewGroup.add(purchaseNoTaxRadio);
        purchaseNoTaxRadio.setText("sin iva");
        purchasesTabPanel.add(purchaseNoTaxRadio, new AbsoluteConstraints(225, 90, -1, -1));
        purchasePriceViewGroup.add(purchaseWithTaxRadio);
        purchaseWithTaxRadio.setText("con iva");
        purchasesTabPanel.add(purchaseWithTaxRadio, new AbsoluteConstraints(297, 90, -1, -1));
        purchasesButtonsPanel.setLayout(new FlowLayout(0, 5, 1));
        consultPurchasesButton.setText("Consultar");
        consultPurchasesButton.addActionListener(this);
        purchasesButtonsPanel.add(consultPurchasesButton);
        exportPurchasesButton.setText("Exportar");
        exportPurchasesButton.addActionListener(this);
        purchasesButtonsPanel.add(exportPurchasesButton);
        purchasesTabPanel.add(purchasesButtonsPanel, new AbsoluteConstraints(9, 153, 369, 27));
        includePurchaseDeliveryCheck.setText("Incluir Guías");
        purchasesTabPanel.add(includePurchaseDeliveryCheck, new AbsoluteConstraints(9, 117, -1, -1));
        mainTabs.addTab("Detalle Compras", purchasesTabPanel);
        salesTabPanel.setLayout(new AbsoluteLayout());
        salesTable.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0],
                new Object[0]}, new String[0]));
        salesTable.addMouseListener(this);
        salesScroll.setViewportView(salesTable);
        salesTabPanel.add(salesScroll, new AbsoluteConstraints(18, 216, 756, 180));
        salesOrderLabel.setText("Ordenamiento");
        salesTabPanel.add(salesOrderLabel, new AbsoluteConstraints(27, 9, -1, -1));
        // Same for sales: salesDetails receives the combo's index as its sort order.
        salesOrderCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Fecha->Tipo Doc.->Número", "Fecha->Ítem",
                "Ítem->Tipo Doc.->Número", "Cliente->Tipo Doc.->Número"}));
        salesTabPanel.add(salesOrderCombo, new AbsoluteConstraints(135, 9, 216, -1));
        customerCheck.setText("Cliente");
        customerCheck.addItemListener(this);
        salesTabPanel.add(customerCheck, new AbsoluteConstraints(9, 36, -1, -1));
        customerField.setEditable(false);
        salesTabPanel.add(customerField, new AbsoluteConstraints(135, 36, 288, -1));
        pickCustomerButton.setText("...");
        pickCustomerButton.addActionListener(this);
        salesTabPanel.add(pickCustomerButton, new AbsoluteConstraints(423, 36, -1, -1));
        salesPeriodCheck.setText("Período");
        salesPeriodCheck.addItemListener(this);
        salesTabPanel.add(salesPeriodCheck, new AbsoluteConstraints(9, 63, -1, -1));
        salesPeriodField.setEditable(false);
        salesTabPanel.add(salesPeriodField, new AbsoluteConstraints(135, 63, 171, -1));
        pickSalesPeriodButton.setText("...");
        pickSalesPeriodButton.addActionListener(this);
        salesTabPanel.add(pickSalesPeriodButton, new AbsoluteConstraints(306, 63, -1, -1));
        salesPriceViewLabel.setText("Vista de Precios");
        salesTabPanel.add(salesPriceViewLabel, new AbsoluteConstraints(27, 120, -1, -1));
        salesButtonsPanel.setLayout(new FlowLayout(0, 5, 1));
        consultSalesButton.setText("Consultar");
        consultSalesButton.addActionListener(this);
        salesButtonsPanel.add(consultSalesButton);
        exportSalesButton.setText("Exportar");
        exportSalesButton.addActionListener(this);
        salesButtonsPanel.add(exportSalesButton);
        salesTabPanel.add(salesButtonsPanel, new AbsoluteConstraints(9, 180, 360, 27));
        salesPriceViewGroup.add(salesRawRadio);
        salesRawRadio.setSelected(true);
        salesRawRadio.setText("tal cual son");
        salesTabPanel.add(salesRawRadio, new AbsoluteConstraints(135, 117, -1, -1));
        salesPriceViewGroup.add(salesNoTaxRadio);
        salesNoTaxRadio.setText("sin iva");
        salesTabPanel.add(salesNoTaxRadio, new AbsoluteConstraints(225, 117, -1, -1));
        salesPriceViewGroup.add(salesWithTaxRadio);
        salesWithTaxRadio.setText("con iva");
        salesTabPanel.add(salesWithTaxRadio, new AbsoluteConstraints(297, 117, -1, -1));
        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        salesTabPanel.add(sellerCheck, new AbsoluteConstraints(9, 90, -1, -1));
        sellerField.setEditable(false);
        salesTabPanel.add(sellerField, new AbsoluteConstraints(135, 90, 288, -1));
        pickSellerButton.setText("...");
        pickSellerButton.addActionListener(this);
        salesTabPanel.add(pickSellerButton, new AbsoluteConstraints(423, 90, -1, -1));
        includeSalesDeliveryCheck.setText("Incluir Guías");
        salesTabPanel.add(includeSalesDeliveryCheck, new AbsoluteConstraints(9, 144, -1, -1));
        mainTabs.addTab("Detalle Ventas", salesTabPanel);
        stockDetailTabPanel.setLayout(new AbsoluteLayout());
        stockPeriodCheck.setText("Período");
        stockPeriodCheck.addItemListener(this);
        stockDetailTabPanel.add(stockPeriodCheck, new AbsoluteConstraints(9, 45, -1, -1));
        warehouseCheck.setText("Bodega");
        warehouseCheck.addItemListener(this);
        stockDetailTabPanel.add(warehouseCheck, new AbsoluteConstraints(9, 18, -1, -1));
        warehouseField.setEditable(false);
        stockDetailTabPanel.add(warehouseField, new AbsoluteConstraints(117, 18, 171, -1));
        pickWarehouseButton.setText("...");
        pickWarehouseButton.addActionListener(this);
        stockDetailTabPanel.add(pickWarehouseButton, new AbsoluteConstraints(288, 18, -1, -1));
        pickStockPeriodButton.setText("...");
        pickStockPeriodButton.addActionListener(this);
        stockDetailTabPanel.add(pickStockPeriodButton, new AbsoluteConstraints(288, 45, -1, -1));
        stockPeriodField.setEditable(false);
        stockDetailTabPanel.add(stockPeriodField, new AbsoluteConstraints(117, 45, 171, -1));
        stockDetailTable.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0],
                new Object[0]}, new String[0]));
        stockDetailTable.addMouseListener(this);
        stockDetailScroll.setViewportView(stockDetailTable);
        stockDetailTabPanel.add(stockDetailScroll, new AbsoluteConstraints(18, 144, 756, 252));
        stockDetailButtonsPanel.setLayout(new FlowLayout(0, 5, 1));
        consultStockDetailButton.setText("Consultar");
        consultStockDetailButton.addActionListener(this);
        stockDetailButtonsPanel.add(consultStockDetailButton);
        exportStockDetailButton.setText("Exportar");
        exportStockDetailButton.addActionListener(this);
        stockDetailButtonsPanel.add(exportStockDetailButton);
        stockDetailTabPanel.add(stockDetailButtonsPanel, new AbsoluteConstraints(9, 108, 360, 27));
        stockDetailFormatLabel.setText("Formato");
        stockDetailTabPanel.add(stockDetailFormatLabel, new AbsoluteConstraints(27, 75, -1, -1));
        stockDetailFormatGroup.add(stockDetailShortRadio);
        stockDetailShortRadio.setSelected(true);
        stockDetailShortRadio.setText("corto");
        stockDetailTabPanel.add(stockDetailShortRadio, new AbsoluteConstraints(117, 72, -1, -1));
        stockDetailFormatGroup.add(stockDetailLongRadio);
        stockDetailLongRadio.setText("largo");
        stockDetailTabPanel.add(stockDetailLongRadio, new AbsoluteConstraints(180, 72, -1, -1));
        mainTabs.addTab("Detalle Stock", stockDetailTabPanel);
        costStockTabPanel.setLayout(new AbsoluteLayout());
        costStockTable.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0],
                new Object[0]}, new String[0]));
        costStockTable.addMouseListener(this);
        costStockScroll.setViewportView(costStockTable);
        costStockTabPanel.add(costStockScroll, new AbsoluteConstraints(18, 135, 756, 261));
        costStockButtonsPanel.setLayout(new FlowLayout(0, 5, 1));
        consultCostStockButton.setText("Consultar");
        consultCostStockButton.addActionListener(this);
        costStockButtonsPanel.add(consultCostStockButton);
        exportCostStockButton.setText("Exportar");
        exportCostStockButton.addActionListener(this);
        costStockButtonsPanel.add(exportCostStockButton);
        costStockTabPanel.add(costStockButtonsPanel, new AbsoluteConstraints(9, 99, 360, 27));
        costStockFormatLabel.setText("Formato");
        costStockTabPanel.add(costStockFormatLabel, new AbsoluteConstraints(27, 63, -1, -1));
        costStockFormatGroup.add(costStockShortRadio);
        costStockShortRadio.setSelected(true);
        costStockShortRadio.setText("corto");
        costStockTabPanel.add(costStockShortRadio, new AbsoluteConstraints(117, 63, -1, -1));
        costStockFormatGroup.add(costStockLongRadio);
        costStockLongRadio.setText("largo");
        costStockTabPanel.add(costStockLongRadio, new AbsoluteConstraints(180, 63, -1, -1));
        costStockPeriodCheck.setText("Período");
        costStockPeriodCheck.addItemListener(this);
        costStockTabPanel.add(costStockPeriodCheck, new AbsoluteConstraints(9, 27, -1, -1));
        costStockPeriodField.setEditable(false);
        costStockTabPanel.add(costStockPeriodField, new AbsoluteConstraints(117, 27, 171, -1));
        pickCostStockPeriodButton.setText("...");
        pickCostStockPeriodButton.addActionListener(this);
        costStockTabPanel.add(pickCostStockPeriodButton, new AbsoluteConstraints(288, 27, -1, -1));
        mainTabs.addTab("Detalle Costos Stock", costStockTabPanel);
        costChangesTabPanel.setLayout(new AbsoluteLayout());
        costChangesTable.setModel(new DefaultTableModel(new Object[][]{new Object[0], new Object[0], new Object[0],
                new Object[0]}, new String[0]));
        costChangesTable.addMouseListener(this);
        costChangesScroll.setViewportView(costChangesTable);
        costChangesTabPanel.add(costChangesScroll, new AbsoluteConstraints(9, 135, 774, 261));
        costChangesButtonsPanel.setLayout(new FlowLayout(0, 5, 1));
        consultCostChangesButton.setText("Consultar");
        consultCostChangesButton.addActionListener(this);
        costChangesButtonsPanel.add(consultCostChangesButton);
        exportCostChangesButton.setText("Exportar");
        exportCostChangesButton.addActionListener(this);
        costChangesButtonsPanel.add(exportCostChangesButton);
        costChangesTabPanel.add(costChangesButtonsPanel, new AbsoluteConstraints(9, 99, 360, 27));
        costChangesFormatLabel.setText("Formato");
        costChangesTabPanel.add(costChangesFormatLabel, new AbsoluteConstraints(27, 63, -1, -1));
        costChangesFormatGroup.add(costChangesShortRadio);
        costChangesShortRadio.setSelected(true);
        costChangesShortRadio.setText("corto");
        costChangesTabPanel.add(costChangesShortRadio, new AbsoluteConstraints(117, 63, -1, -1));
        costChangesFormatGroup.add(costChangesLongRadio);
        costChangesLongRadio.setText("largo");
        costChangesTabPanel.add(costChangesLongRadio, new AbsoluteConstraints(180, 63, -1, -1));
        costChangesPeriodCheck.setText("Período");
        costChangesPeriodCheck.addItemListener(this);
        costChangesTabPanel.add(costChangesPeriodCheck, new AbsoluteConstraints(9, 27, -1, -1));
        costChangesPeriodField.setEditable(false);
        costChangesTabPanel.add(costChangesPeriodField, new AbsoluteConstraints(117, 27, 171, -1));
        pickCostChangesPeriodButton.setText("...");
        pickCostChangesPeriodButton.addActionListener(this);
        costChangesTabPanel.add(pickCostChangesPeriodButton, new AbsoluteConstraints(288, 27, -1, -1));
        mainTabs.addTab("Detalle Cbios.Costos", costChangesTabPanel);
        // The main tabs are added last; tabs removed in initDialog are taken out of this pane
        // afterwards.
        mainPanel.add(mainTabs, new AbsoluteConstraints(0, 0, 792, -1));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 792, 504));
        pack();
    }



    /**
     * Routes each action event to its handler by comparing the source with each widget field. A
     * source with no branch is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == searchProductButton) searchProduct(e);
        else if (e.getSource() == deleteProductButton) deleteProduct(e);
        else if (e.getSource() == newProductButton) newProduct(e);
        else if (e.getSource() == editProductButton) editProduct(e);
        else if (e.getSource() == saveButton) saveButtonPressed(e);
        else if (e.getSource() == cancelButton) cancelEdit(e);
        else if (e.getSource() == codeField) codeFieldEntered(e);
        else if (e.getSource() == defineMoreButton) defineMore(e);
        else if (e.getSource() == pickQuantityPricesButton) pickQuantityPrices(e);
        else if (e.getSource() == pickAdditionalTaxButton) pickAdditionalTax(e);
        else if (e.getSource() == referenceCostField) referenceCostEntered(e);
        else if (e.getSource() == clearAdditionalTaxButton) clearAdditionalTax(e);
        else if (e.getSource() == pickUnitButton) pickUnit(e);
        else if (e.getSource() == clearUnitButton) clearUnit(e);
        else if (e.getSource() == pickCategoryButton) pickCategory(e);
        else if (e.getSource() == kilosField) kilosEntered(e);
        else if (e.getSource() == technicalSheetUrlField) technicalSheetUrlEntered(e);
        else if (e.getSource() == moveMaterialUpButton) moveMaterialUp(e);
        else if (e.getSource() == moveMaterialDownButton) moveMaterialDown(e);
        else if (e.getSource() == addMaterialButton) addMaterial(e);
        else if (e.getSource() == removeMaterialButton) removeMaterial(e);
        else if (e.getSource() == moveEquivalenceUpButton) moveEquivalenceUp(e);
        else if (e.getSource() == moveEquivalenceDownButton) moveEquivalenceDown(e);
        else if (e.getSource() == addEquivalenceButton) addEquivalence(e);
        else if (e.getSource() == removeEquivalenceButton) removeEquivalence(e);
        else if (e.getSource() == addClientCodeButton) addClientCode(e);
        else if (e.getSource() == editClientCodeButton) editClientCode(e);
        else if (e.getSource() == deleteClientCodeButton) deleteClientCode(e);
        else if (e.getSource() == addSupplierButton) addSupplier(e);
        else if (e.getSource() == editSupplierButton) editSupplier(e);
        else if (e.getSource() == deleteSupplierButton) deleteSupplier(e);
        else if (e.getSource() == editObservationButton) editObservation(e);
        else if (e.getSource() == pickSupplierButton) pickSupplier(e);
        else if (e.getSource() == pickPurchasePeriodButton) pickPurchasePeriod(e);
        else if (e.getSource() == consultPurchasesButton) consultPurchases(e);
        else if (e.getSource() == exportPurchasesButton) exportPurchases(e);
        else if (e.getSource() == pickCustomerButton) pickCustomer(e);
        else if (e.getSource() == pickSalesPeriodButton) pickSalesPeriod(e);
        else if (e.getSource() == consultSalesButton) consultSales(e);
        else if (e.getSource() == exportSalesButton) exportSales(e);
        else if (e.getSource() == pickSellerButton) pickSeller(e);
        else if (e.getSource() == pickWarehouseButton) pickWarehouse(e);
        else if (e.getSource() == pickStockPeriodButton) pickStockPeriod(e);
        else if (e.getSource() == consultStockDetailButton) consultStockDetail(e);
        else if (e.getSource() == exportStockDetailButton) exportStockDetail(e);
        else if (e.getSource() == consultCostStockButton) consultCostStock(e);
        else if (e.getSource() == exportCostStockButton) exportCostStock(e);
        else if (e.getSource() == pickCostStockPeriodButton) pickCostStockPeriod(e);
        else if (e.getSource() == consultCostChangesButton) consultCostChanges(e);
        else if (e.getSource() == exportCostChangesButton) exportCostChanges(e);
        else if (e.getSource() == pickCostChangesPeriodButton) pickCostChangesPeriod(e);
        else if (e.getSource() == changeCostMenuItem) changeCost(e);
    }

    @Override
    public void focusGained(FocusEvent e) { }

    /**
     * Only the code field reacts to losing focus.
     */
    @Override
    public void focusLost(FocusEvent e) {
        if (e.getSource() == codeField) codeFocusLost(e);
    }

    /**
     * Item events fire on both select and deselect, so one radio change in a group produces two
     * calls here. The stock handlers therefore test which radio is now selected.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == stockYesRadio) stockYesChanged(e);
        else if (e.getSource() == taxYesRadio) taxYesChanged(e);
        else if (e.getSource() == stockNoRadio) stockNoChanged(e);
        else if (e.getSource() == activeCheck) activeChanged(e);
        else if (e.getSource() == supplierCheck) supplierCheckChanged(e);
        else if (e.getSource() == purchasePeriodCheck) purchasePeriodCheckChanged(e);
        else if (e.getSource() == customerCheck) customerCheckChanged(e);
        else if (e.getSource() == salesPeriodCheck) salesPeriodCheckChanged(e);
        else if (e.getSource() == sellerCheck) sellerCheckChanged(e);
        else if (e.getSource() == stockPeriodCheck) stockPeriodCheckChanged(e);
        else if (e.getSource() == warehouseCheck) warehouseCheckChanged(e);
        else if (e.getSource() == costStockPeriodCheck) costStockPeriodCheckChanged(e);
        else if (e.getSource() == costChangesPeriodCheck) costChangesPeriodCheckChanged(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == descriptionArea) descriptionKeyPressed(e);
    }

    @Override
    public void keyReleased(KeyEvent e) { }

    @Override
    public void keyTyped(KeyEvent e) { }

    /**
     * Each table handler checks the click count and the selected row itself; single clicks just
     * select.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == priceListTable) priceListClicked(e);
        else if (e.getSource() == providersTable) providersClicked(e);
        else if (e.getSource() == materialsTable) materialsClicked(e);
        else if (e.getSource() == categoriesTable) categoriesClicked(e);
        else if (e.getSource() == equivalenceTable) equivalenceClicked(e);
        else if (e.getSource() == clientCodesTable) clientCodesClicked(e);
        else if (e.getSource() == suppliersTable) suppliersClicked(e);
        else if (e.getSource() == purchasesTable) purchasesClicked(e);
        else if (e.getSource() == salesTable) salesClicked(e);
        else if (e.getSource() == stockDetailTable) stockDetailClicked(e);
        else if (e.getSource() == costStockTable) costStockClicked(e);
        else if (e.getSource() == costChangesTable) costChangesClicked(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) { }

    @Override
    public void mouseExited(MouseEvent e) { }

    /**
     * Pressing the options button shows the popup at the press point. The button has no action
     * listener, so a press here is its only reaction.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getSource() == optionsButton) optionsPressed(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) { }

    @Override
    public void windowActivated(WindowEvent e) { }

    @Override
    public void windowClosed(WindowEvent e) { }

    /**
     * Only this dialog's own window events are handled.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) closeWindow(e);
    }

    @Override
    public void windowDeactivated(WindowEvent e) { }

    @Override
    public void windowDeiconified(WindowEvent e) { }

    @Override
    public void windowIconified(WindowEvent e) { }

    @Override
    public void windowOpened(WindowEvent e) { }



//----------------------------- ACTION COMMANDS (part 1 of 2) ------------------------------------

    private void activeChanged(ItemEvent e) {
        // Unticking Active while editing a product with a quantity-price list assigned changes
        // only the displayed name, to the one for id 0. product.quantityPriceId itself keeps its
        // value.
        if (!activeCheck.isSelected() && (mode == 3 || mode == 4) && product.quantityPriceId != 0) {
            String quantityPricesText;
            try {
                quantityPricesText = AppContext.CatalogService.getQuantityPriceName(AppContext.Session, 0);
            } catch (Exception x) {
                UtilI.showError(this, x);
                return;
            }
            quantityPricesField.setText(quantityPricesText);
        }
        // Also disables the quantity-price picker once the product is inactive.
        updateControls();
    }

    private void removeMaterial(ActionEvent e) { // BORRA MATERIA PRIMA
        // The button is enabled only with a selection, and showMaterials builds rows in list
        // order, so the row index is the list index.
        int row = materialsTable.getSelectedRow();
        product.rawMaterials.remove(row);
        showMaterials();
        updateControls();
    }

    private void materialsClicked(MouseEvent e) { // MAT PRIMA
        // A double click opens a second, non-modal detail dialog on the component's own product
        // id.
        int row = materialsTable.getSelectedRow();
        if (e.getClickCount() != 2 || row == -1) return;
        int productId = ((BomComponent) product.rawMaterials.get(row)).productId;
        new ProductDetailDialog(ProductDetailDialog.this, false, productId);
    }

    private void addMaterial(ActionEvent e) {
        // The quantity is asked first; cancelling either this prompt or the product search adds
        // nothing.
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false,
                                                          DocumentTypes.QUANTITY_DECIMALS);
        if (quantity == null) return;

        ProductSearchDialog kmsd = new ProductSearchDialog(this, true);
        if (kmsd.getSelectedProduct() == null) return;
        Product2 zp = kmsd.getSelectedProduct();

        // A product cannot be its own raw material.
        if (zp.id == product.id) {
            UtilI.showMessage(this, "No puede seleccionar el mismo producto como" +
                                " materia prima.");
            return;
        }

        BomComponent pd = new BomComponent();
        pd.quantity = quantity;
        pd.productId = zp.id;
        pd.code = zp.code;
        pd.description = zp.description;
        // The unit cost is a snapshot of the component's average cost at pick time. Nothing is
        // stored until the product is saved.
        pd.unitCost = zp.averageCost;
        product.rawMaterials.add(pd);

        showMaterials();
        updateControls();
    }

    private void moveMaterialDown(ActionEvent e) {
        // updateControls enables this only when row is below the last one. Example: [A,B,C] with
        // row 0 → remove A → [B,C] → insert at 1 → [B,A,C], and the selection follows A to row 1.
        int row = materialsTable.getSelectedRow();
        BomComponent component = (BomComponent) product.rawMaterials.get(row);
        product.rawMaterials.remove(row);
        product.rawMaterials.insertElementAt(component, row + 1);
        showMaterials();
        if (row + 1 <= product.rawMaterials.size() - 1) {
            materialsTable.setRowSelectionInterval(row + 1, row + 1);
        }
        updateControls();
    }

    private void moveMaterialUp(ActionEvent e) {
        // Mirror of moveMaterialDown; enabled only for row ≥ 1. Example: [A,B,C] with row 2 →
        // [A,C,B].
        int row = materialsTable.getSelectedRow();
        BomComponent component = (BomComponent) product.rawMaterials.get(row);
        product.rawMaterials.remove(row);
        product.rawMaterials.insertElementAt(component, row - 1);
        showMaterials();
        if (row - 1 >= 0) materialsTable.setRowSelectionInterval(row - 1, row - 1);
        updateControls();
    }

    private void clearAdditionalTax(ActionEvent e) {
        // Replaces the list with an empty one; the change is stored only on save.
        product.taxes.additionalTaxes = new Vector();
        showAdditionalTaxes();
        updateControls();
    }

    private void taxYesChanged(ItemEvent e) {
        updateControls();
    }

    private void searchProduct(ActionEvent e) {
        // A selected id of -1 means the search was cancelled, and the current product stays.
        ProductSearchDialog searchDialog = new ProductSearchDialog(this, true);
        if (searchDialog.getSelectedId() == -1) return;
        loadProduct(searchDialog.getSelectedId());
        mode = 2;
        updateControls();
    }

    private void pickAdditionalTax(ActionEvent e) {
        TaxSelectDialog2 taxSelectDialog = new TaxSelectDialog2(this, true);
        if (taxSelectDialog.getSelectedTax() == null) return;
        Tax tax = taxSelectDialog.getSelectedTax();
        additionalTaxField.setText(tax.name);
        // Clearing before adding keeps at most one additional tax on the product.
        product.taxes.additionalTaxes.clear();
        product.taxes.additionalTaxes.add(tax);
        showAdditionalTaxes();
        updateControls();
    }

    private void pickQuantityPrices(ActionEvent e) {
        EntitySelectionDialog selectionDialog = new EntitySelectionDialog(this, true);
        if (selectionDialog.getResult() == null) return;
        final AssignmentTarget at = (AssignmentTarget) selectionDialog.getResult();
        quantityPricesField.setText(at.name);
        // Only the id is kept in the product; it is stored on the next save.
        product.quantityPriceId = at.id;
    }

    private void descriptionKeyPressed(KeyEvent e) {
        if (!descriptionArea.isEditable()) return;
        // F1 abre el selector de textos predefinidos
        if (e.getKeyCode() != 112) return;
        CommentChooser chooser = new CommentChooser(this, true);
        if (chooser.getSelection() == null) return;
        DescriptionTemplate ect = (DescriptionTemplate) chooser.getSelection();
        // The template text is appended at the end of the description, not at the caret.
        descriptionArea.setText(descriptionArea.getText() + Util.toDisplayText(ect.text));
        descriptionArea.requestFocus();
    }

    private void offerCategories() { }

    private void offerQuantityPrices() { }

    /**
     * Reached on both select and deselect of the Yes radio. The card switch covers both cases,
     * while updateControls runs here only for selection, because stockNoChanged covers the
     * opposite case.
     */
    private void stockYesChanged(ItemEvent e) {
        if (stockYesRadio.isSelected()) {
            ((CardLayout) stockCardLayoutPanel.getLayout()).show(stockCardLayoutPanel, "cardConStock");
        }
        else ((CardLayout) stockCardLayoutPanel.getLayout()).show(stockCardLayoutPanel, "cardSinStock");
        // While editing, focus moves to the reference cost, or to Save when the cost panel is
        // hidden by permission.
        if (mode == 3 || mode == 4) {
            if (costPanel.isVisible()) referenceCostField.requestFocus();
            else saveButton.requestFocus();
        }
        if (stockYesRadio.isSelected()) updateControls();
    }

    /**
     * The event may be null, because initDialog also calls this to start a new product.
     * loadProduct(-1) clears the form before the defaults below are applied.
     */
    private void newProduct(ActionEvent e) {
        loadProduct(-1);

        String quantityPricesText;
        try {
            quantityPricesText = AppContext.CatalogService.getQuantityPriceName(AppContext.Session, 0);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }
        quantityPricesField.setText(quantityPricesText);

        // New products start active and sellable, and with the quantity-price name for id 0.
        activeCheck.setSelected(true);
        sellsCheck.setSelected(true);
        mode = 3;
        updateControls();
        // This runs after updateControls; selecting Yes fires stockYesChanged, which calls
        // updateControls again for the new state.
        if (codeMode == 1) stockYesRadio.setSelected(true);
        if (settings.descriptionFirst == 1) descriptionArea.requestFocus();
        else codeField.requestFocus();
    }

    private void editProduct(ActionEvent e) {
        // No reload: editing starts from the values already on screen and in product.
        mode = 4;
        updateControls();
    }

    private void deleteProduct(ActionEvent e) {
        if (!UtilI.confirm(this, "Está SEGURO de eliminarlo?")) return;
        try {
            // On success the form is reset to the empty mode 1.
            AppContext.CatalogService.deleteProduct(AppContext.Session, product.id);
        } catch (Exception v) {
            UtilI.showError(this, v);
            return;
        }
        loadProduct(-1);
        mode = 1;
        updateControls();
    }

    private void cancelEdit(ActionEvent e) {
        // Cancelling an edit reloads the stored product, discarding local list changes. Cancelling
        // a new product clears the form instead.
        if (mode == 4) {
            loadProduct(product.id);
            mode = 2;
        } else {
            loadProduct(-1);
            mode = 1;
        }
        updateControls();
    }

    private void saveButtonPressed(ActionEvent e) {
        saveProduct();
    }

    /**
     * Validates the form, copies it into product, and inserts or updates it. Values are copied as
     * each check passes, so a later rejection leaves the earlier ones already in product;
     * cancelEdit reloads from the service.
     */
    private void saveProduct() {
        // Enter in the URL field reaches here without its own check, so this guard makes saving
        // inert outside modes 3 and 4.
        if (!saveButton.isEnabled()) return;
        UtilI.commitEdits(this);
        // An empty code is allowed only when settings.allowEmptyCode is set. autoCode may then
        // fill it in further down.
        if (settings.allowEmptyCode == 0 && codeField.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar el CÓDIGO");
            codeField.requestFocus();
            return;
        }
        // A blank reference cost defaults to 1 before it is validated.
        if (referenceCostField.getText().length() == 0) {
            referenceCostField.setText("1");
        }

        // An inactive product cannot have its stock tracked.
        if (!activeCheck.isSelected() && stockYesRadio.isSelected()) {
            UtilI.showMessage(this,
                    "No puede marcar un producto como inactivo y a la vez "
                            + "llevarle el stock.");
            return;
        }

        //
        // Preparar los datos de los textfields:
        //
        product.replenishment = replenishmentCheck.isSelected() ? 1 : 0;
        // Kilos default to zero; a non-blank value must pass Validador.esBD with at most 3
        // decimals.
        product.kilos = BigDecimal.ZERO;
        if (kilosField.getText().length() != 0) {
            if (!Validador.esBD(kilosField.getText(), 0L, false, 3)) {
                UtilI.showMessage(this, "Indique una correcta cantidad de kilos."
                        + " Máximo 3 decimales.");
                return;
            }
            product.kilos = Util.toBigDecimal(kilosField.getText());
        }
        product.warehouseLocation = warehouseLocationField.getText();

        // Limits are reset first and read only for stock-tracked products, so a product without
        // stock is saved with zero limits.
        product.minStock = BigDecimal.ZERO;
        product.maxStock = BigDecimal.ZERO;

        if (stockYesRadio.isSelected()) {
            if (minStockField.getText().length() != 0) {
                if (!Validador.esBD(minStockField.getText(), 0L, true,
                        DocumentTypes.QUANTITY_DECIMALS)) {
                    UtilI.showWarning(this, "Ingrese un stock mínimo correcto."
                            + " Máximo " + DocumentTypes.QUANTITY_DECIMALS + " decimales.");
                    return;
                }
                product.minStock = Util.toBigDecimal(minStockField.getText());
            }
            if (maxStockField.getText().length() != 0) {
                if (!Validador.esBD(maxStockField.getText(), 0L, true,
                        DocumentTypes.QUANTITY_DECIMALS)) {
                    UtilI.showWarning(this, "Ingrese un stock máximo correcto."
                            + " Máximo " + DocumentTypes.QUANTITY_DECIMALS + " decimales.");
                    return;
                }
                product.maxStock = Util.toBigDecimal(maxStockField.getText());
            }
            // A zero maximum means no maximum. Example: min 10 with max 5 is refused, and min 10
            // with max 0 is accepted.
            if (product.minStock.compareTo(product.maxStock) > 0 &&
                    product.maxStock.compareTo(new BigDecimal(0)) != 0) {
                UtilI.showWarning(this, "El stock mínimo no puede ser mayor al máximo.");
                return;
            }
            // Tracking stock and having stock equivalences are mutually exclusive.
            if (product.stockEquivalences.size() > 0) {
                UtilI.showMessage(this,
                        "No puede indicar que el producto lleva stock "
                                + "y asignarle equivalencia en stock al mismo tiempo, "
                                + "favor corregir.");
                return;
            }
        } else if (product.totalStock.compareTo(BigDecimal.ZERO) != 0) {
            // Turning tracking off for a product with non-zero total stock needs explicit
            // confirmation, since its recorded stock is erased.
            if (!UtilI.confirm(this,
                    "Ha indicado que NO se le llevará la cuenta de stock a un producto\n" +
                            "que actualmente TIENE STOCK. Esto BORRARÁ este stock registrado.\n" +
                            "ESTÁ SEGURO?")) return;
        }
        // Raw materials and stock equivalences cannot both be set on one product.
        if (product.stockEquivalences.size() > 0 && product.rawMaterials.size() > 0) {
            UtilI.showMessage(this,
                    "No puede asignar materias primas al producto y también "
                            + "equivalencia de stock al mismo tiempo, favor corregir.");
            return;
        }
        // An exempt product cannot keep an additional tax; the user must clear it first.
        if (product.taxes.additionalTaxes.size() != 0 && !taxYesRadio.isSelected()) {
            UtilI.showWarning(this, "El producto es EXENTO, "
                    + "no puede llevar impuesto adicional.");
            return;
        }
        // Verificar precio de costo:
        if (!Validador.esBD(referenceCostField.getText(),
                DocumentTypes.MIN_COST, true, DocumentTypes.COST_DECIMALS)) {
            UtilI.showWarning(this, "Debe indicar un correcto precio de costo."
                    + " Valor mínimo $ " + Util.getCifraConPuntos(DocumentTypes.MIN_COST) + " y máximo "
                    + DocumentTypes.COST_DECIMALS + " decimales.");
            return;
        }
        // Parsed only after the text passed validation against DocumentTypes.MIN_COST and
        // DocumentTypes.COST_DECIMALS.
        product.referenceCost = UtilI.getDecimal(referenceCostField);

        //
        // Levantar los textfields indicados en el objeto:
        //
        readExtraFields();
        offerCategories();
        offerQuantityPrices();
        product.inactive = activeCheck.isSelected() ? 0 : 1;
        product.sold = sellsCheck.isSelected() ? 1 : 0;
        product.code = codeField.getText();
        product.barcode = barcodeField.getText();
        // Both texts are normalized with Util.formatear and shown back at once. The user sees the
        // normalized form even if a later check refuses the save.
        product.description = Util.formatear(descriptionArea.getText());
        product.extendedDescription = Util.formatear(extendedDescArea.getText());
        product.technicalSheetUrl = technicalSheetUrlField.getText();
        // costField is never editable, so this re-reads the loaded average cost as displayed and
        // rounded. A new product's blank field gives zero.
        product.averageCost = BigDecimal.ZERO;
        if (costField.getText().length() != 0) {
            product.averageCost = Util.toBigDecimal(costField.getText());
        }
        descriptionArea.setText(Util.toDisplayText(product.description));
        extendedDescArea.setText(Util.toDisplayText(product.extendedDescription));
        // The emptiness test runs on the text after Util.formatear.
        if (product.description.length() == 0) {
            UtilI.showWarning(this, "Debe indicar una descripción");
            return;
        }
        // The category requirement applies only when inserting.
        if (mode == 3 && settings.categoryRequired == 1 && classificationId == -1 &&
                subClassificationId == -1) {
            UtilI.showMessage(this, "Indique categoría del producto.");
            return;
        }
        if (stockYesRadio.isSelected()) product.stockControlled = 1;
        else product.stockControlled = 0;
        product.taxes.exempt = 0;
        if (taxExemptRadio.isSelected()) product.taxes.exempt = 1;

        // The literal "[auto]" is reserved in any letter case for the automatic-code path below,
        // so the user cannot type it.
        if (codeField.getText().equalsIgnoreCase("[auto]")) {
            UtilI.showMessage(this, "No puede indicar ese código.");
            return;
        }
        // A blank code in a new product becomes "[auto]" when settings.autoCode is on.
        // insertProduct receives that literal as the code.
        if (mode == 3 && codeField.getText().length() == 0 &&
                settings.autoCode == 1) {
            product.code = "[auto]";
        }
        try {
            // Insert returns the new id, which loadProduct then uses to reload the stored product
            // into the form.
            if (mode == 3) {
                product.id = AppContext.CatalogService.insertProduct(
                        AppContext.Session, product, classificationId,
                        subClassificationId);
            } else {
                AppContext.CatalogService.updateProduct(AppContext.Session, product);
            }
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }
        loadProduct(product.id);
        // result is set only after a successful store. In selection mode, the mode 2 set below
        // makes updateControls close the dialog.
        result = product;
        mode = 2;
        updateControls();
    }

    private void readExtraFields() { }

    /**
     * Null until a save succeeds or loadByCode matches an existing code.
     */
    public Object getResult() { return result; }

    private void closeWindow(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * A click on the image panel opens the modal image list for product.id, then reloads the
     * images. Every message returns null.
     */
    @Override
    public Object observar(Object source, int message, Object param) {
        if (message == PanelLogo.CLICK) {
            try {
                new ProductImageList(this, true, product.id);
            } catch (Exception x) {
                UtilI.showError(this, x);
                return null;
            }
            reloadImages();
            updateControls();
        }
        return null;
    }

    /**
     * Same path as clicking the picture; the button is enabled only in view mode.
     */
    private void defineMore(ActionEvent e) {
        try {
            new ProductImageList(this, true, product.id);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }
        reloadImages();
        updateControls();
    }

    /**
     * Replaces product.images from the service and shows the first one. On failure the previous
     * images stay.
     */
    private void reloadImages() {
        try {
            product.images = AppContext.CatalogService.loadItems(AppContext.Session, product.id);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }
        showFirstImage();
        updateControls();
    }

    /**
     * providersTable rows are a copy of suppliersModel rows, so the row index reads the supplier
     * id from suppliersModel.
     */
    private void providersClicked(MouseEvent e) {
        if (e.getClickCount() != 2) return;
        int row = providersTable.getSelectedRow();
        if (row == -1) return;
        int supplierId = (Integer) suppliersModel.getExtra(row, "IdProveedor");
        new SupplierDialog(this, false, supplierId, false);
    }

    /**
     * A filter box cannot be ticked without a chosen value. Picking a value ticks it, and ticking
     * it by hand is undone while the filter is null; the other filter boxes follow the same rule.
     */
    private void supplierCheckChanged(ItemEvent e) {
        if (supplierFilter == null) supplierCheck.setSelected(false);
    }

    private void pickSupplier(ActionEvent e) {
        SupplierSelectDialog supplierSelectDialog = new SupplierSelectDialog(this, true);
        if (supplierSelectDialog.getSelected() == null) return;
        supplierFilter = (Supplier2) supplierSelectDialog.getSelected();
        supplierField.setText(supplierFilter.name);
        supplierCheck.setSelected(true);
    }

    private void purchasePeriodCheckChanged(ItemEvent e) {
        if (purchasePeriodFilter == null) purchasePeriodCheck.setSelected(false);
    }

    private void pickPurchasePeriod(ActionEvent e) {
        // The picker opens on the current filter; a null result means it was cancelled.
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, purchasePeriodFilter);
        if (periodDialog.get() == null) return;
        purchasePeriodFilter = periodDialog.get();
        // The field shows the period's toString.
        purchasePeriodField.setText("" + purchasePeriodFilter);
        purchasePeriodCheck.setSelected(true);
    }

    /**
     * Unticked filters keep -1 or null, which this call treats as no filter. The price view comes
     * from the radios, and the remaining arguments are fixed for a single-product query.
     */
    private void consultPurchases(ActionEvent e) {
        UtilI.commitEdits(this);
        int supplierId = -1;
        Periodo period = null;
        int priceViewMode = DocumentTypes.PRICES_AS_IS;

        // If the control is not selected (checked), don't alter the default (-1):
        if (supplierCheck.isSelected()) supplierId = supplierFilter.id;
        if (purchasePeriodCheck.isSelected()) period = purchasePeriodFilter;

        if (purchaseNoTaxRadio.isSelected()) {
            priceViewMode = DocumentTypes.PRICES_WITHOUT_TAX;
        } else if (purchaseWithTaxRadio.isSelected()) {
            priceViewMode = DocumentTypes.PRICES_WITH_TAX;
        }

        try {
            purchasesModel = AppContext.ReportService.purchaseDetails(AppContext.Session,
                    purchaseOrderCombo.getSelectedIndex(), supplierId, period, -1, -1, product.id, null, false,
                    priceViewMode, includePurchaseDeliveryCheck.isSelected(), null, -1, -1, -1, -1, false, false,
                    false
            );
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        int[] widths = {10, 5, 9, 17, 9, 20, 9, 7, 9, 5};
        // updateControls afterwards enables Export, now that purchasesModel is set.
        UtilI.fillTable(purchasesTable, widths, purchasesModel);
        updateControls();
    }

    /**
     * Export is enabled only once the purchases report has run, so purchasesModel is non-null
     * here.
     */
    private void exportPurchases(ActionEvent e) {
        try {
            purchasesModel.exportar(this, "Informe_DetallesDeCompras.html");
        } catch (Exception x) {
            UtilI.showError(this, x);
        }
    }

    private void customerCheckChanged(ItemEvent e) {
        if (customerFilter == null) customerCheck.setSelected(false);
    }

    private void pickCustomer(ActionEvent e) {
        ClientSelectDialog clientSelectDialog = new ClientSelectDialog(this, true, true);
        if (clientSelectDialog.getResult() == null) return;
        customerFilter = (Client) clientSelectDialog.getResult();
        customerField.setText(customerFilter.name);
        customerCheck.setSelected(true);
    }

    private void salesPeriodCheckChanged(ItemEvent e) {
        if (salesPeriodFilter == null) salesPeriodCheck.setSelected(false);
    }

    private void pickSalesPeriod(ActionEvent e) {
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, salesPeriodFilter);
        if (periodDialog.get() == null) return;
        salesPeriodFilter = periodDialog.get();
        salesPeriodField.setText("" + salesPeriodFilter);
        salesPeriodCheck.setSelected(true);
    }

    /**
     * Same pattern as consultPurchases, with customer, period and seller filters. The seller is
     * matched by its person's id.
     */
    private void consultSales(ActionEvent e) {
        UtilI.commitEdits(this);
        int custId = -1;
        Periodo per = null;
        int selId = -1;
        int priceViewMode = DocumentTypes.PRICES_AS_IS;

        if (customerCheck.isSelected()) custId = customerFilter.id;
        if (salesPeriodCheck.isSelected()) per = salesPeriodFilter;
        if (sellerCheck.isSelected()) selId = sellerFilter.person.id;
        if (salesNoTaxRadio.isSelected()) priceViewMode = DocumentTypes.PRICES_WITHOUT_TAX;
        else if (salesWithTaxRadio.isSelected()) priceViewMode = DocumentTypes.PRICES_WITH_TAX;

        try {
            salesModel = AppContext.ReportService.salesDetails(AppContext.Session,
                    salesOrderCombo.getSelectedIndex(), -1, custId, per, -1, -1, -1, product.id,
                    null, false, selId, priceViewMode, includeSalesDeliveryCheck.isSelected(), null, false);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }
        int[] widths = {5, 10, 9, 16, 10, 20, 9, 7, 9, 5};
        UtilI.fillTable(salesTable, widths, salesModel);
        updateControls();
    }

    private void exportSales(ActionEvent e) {
        try {
            salesModel.exportar(this, "Informe_DetallesDeVentas.html");
        } catch (Exception x) {
            UtilI.showError(this, x);
        }
    }

    private void sellerCheckChanged(ItemEvent e) {
        if (sellerFilter == null) sellerCheck.setSelected(false);
    }

    private void pickSeller(ActionEvent e) {
        SellerSelectionDialog sellerSelectionDialog = new SellerSelectionDialog(this, true);
        if (sellerSelectionDialog.getSelected() == null) return;
        sellerFilter = (Seller) sellerSelectionDialog.getSelected();
        sellerField.setText(sellerFilter.person.name);
        sellerCheck.setSelected(true);
    }

    /**
     * Double click opens the supplier's own dialog, non-modal, using the id stored in the row's
     * extras.
     */
    private void suppliersClicked(MouseEvent e) {
        if (e.getClickCount() != 2) return;
        int row = suppliersTable.getSelectedRow();
        if (row == -1) return;
        int supplierId = (Integer) suppliersModel.getExtra(row, "IdProveedor");
        new SupplierDialog(this, false, supplierId, false);
    }

    /**
     * A supplier pick followed by the price dialog; cancelling either one stores nothing. The
     * price is inserted at once and the table is refetched from the service, because loadSuppliers
     * is passed null.
     */
    private void addSupplier(ActionEvent e) {
        SupplierSelectDialog supplierSelectDialog = new SupplierSelectDialog(this, true);
        if (supplierSelectDialog.getSelected() == null) return;
        Supplier2 supplier = (Supplier2) supplierSelectDialog.getSelected();

        PrecioProveedor pp = new PrecioProveedor();
        pp.productId = product.id;
        pp.supplierId = supplier.id;

        PurchasePriceDialog purchasePriceDialog = new PurchasePriceDialog(this, true, pp, 3);
        if (purchasePriceDialog.getResult() == null) return;
        PrecioProveedor cpp = purchasePriceDialog.getResult();

        try {
            AppContext.CatalogService.insertSupplierPrice(AppContext.Session, cpp);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        try {
            loadSuppliers((Informe) null);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        updateControls();
    }

    /**
     * The price dialog is prefilled from the selected row: column 1 net price, column 2 optional
     * alternate price, column 3 supplier code, column 4 observation. The result is written at once
     * and the table refetched.
     */
    private void editSupplier(ActionEvent e) {
        int row = suppliersTable.getSelectedRow();
        PrecioProveedor pp = new PrecioProveedor();
        pp.productId = product.id;
        pp.supplierId = suppliersModel.getExtraInt(row, "idProveedor");
        pp.netPrice = suppliersModel.getBigDecimal(row, 1);
        if (suppliersModel.tieneAlgo(row, 2)) pp.alternatePrice = suppliersModel.getBigDecimal(row, 2);
        pp.supplierCode = "" + suppliersModel.get(row, 3);
        pp.observation = "" + suppliersModel.get(row, 4);

        PurchasePriceDialog purchasePriceDialog = new PurchasePriceDialog(this, true, pp, 4);
        if (purchasePriceDialog.getResult() == null) return;
        PrecioProveedor cpp = purchasePriceDialog.getResult();

        try {
            AppContext.CatalogService.updateSupplierPrice(AppContext.Session, cpp);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        try {
            loadSuppliers((Informe) null);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        updateControls();
    }

    /**
     * Removes the product's price for the selected supplier immediately, without confirmation,
     * then refetches the table.
     */
    private void deleteSupplier(ActionEvent e) {
        int row = suppliersTable.getSelectedRow();
        int supplierId = (Integer) suppliersModel.getExtra(row, "idProveedor");

        try {
            AppContext.CatalogService.deleteSupplierPrice(AppContext.Session, product.id, supplierId);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        try {
            loadSuppliers((Informe) null);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        updateControls();
    }

    /**
     * Written at once. product.observation and the area change only after the service call
     * succeeds, and a null text means the editor was cancelled.
     */
    private void editObservation(ActionEvent e) {
        TextEditor textEditor = new TextEditor(this, true, "Observación", product.observation, 4, true);
        if (textEditor.getText() == null) return;
        String observation = textEditor.getText();
        try {
            AppContext.CatalogService.updateObservation(AppContext.Session, product.id, observation);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }
        product.observation = observation;
        observationArea.setText(Util.toDisplayText(observation));
    }

    private void equivalenceClicked(MouseEvent e) { }

    /**
     * Same remove-and-reinsert move as moveMaterialUp, on the equivalence list; enabled only for
     * row ≥ 1.
     */
    private void moveEquivalenceUp(ActionEvent e) { // Subir equivalencia
        int row = equivalenceTable.getSelectedRow();
        StockEquivalence se = (StockEquivalence) product.stockEquivalences.get(row);
        product.stockEquivalences.remove(row);
        product.stockEquivalences.insertElementAt(se, row - 1);
        showEquivalences();
        if (row - 1 >= 0) equivalenceTable.setRowSelectionInterval(row - 1, row - 1);
        updateControls();
    }

    /**
     * Mirror of moveEquivalenceUp. Example: [A,B] with row 0 → [B,A], and the selection follows A
     * to row 1.
     */
    private void moveEquivalenceDown(ActionEvent e) { // Bajar equivalencia
        int row = equivalenceTable.getSelectedRow();
        StockEquivalence se = (StockEquivalence) product.stockEquivalences.get(row);
        product.stockEquivalences.remove(row);
        product.stockEquivalences.insertElementAt(se, row + 1);
        showEquivalences();
        if (row + 1 <= product.stockEquivalences.size() - 1) {
            equivalenceTable.setRowSelectionInterval(row + 1, row + 1);
        }
        updateControls();
    }

    /**
     * The quantity is asked first, then the product; cancelling either adds nothing. The
     * equivalence is stored with the product on save, and saveProduct refuses it while the product
     * tracks its own stock.
     */
    private void addEquivalence(ActionEvent e) { // Agregar nueva
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false,
                DocumentTypes.QUANTITY_DECIMALS);
        if (quantity == null) return;
        ProductSearchDialog choseProductDialog = new ProductSearchDialog(this, true);
        if (choseProductDialog.getSelectedProduct() == null) return;
        Product2 selected = choseProductDialog.getSelectedProduct();
        if (selected.id == this.product.id) {
            UtilI.showMessage(this, "No puede seleccionar el mismo producto.");
            return;
        }
        StockEquivalence se = new StockEquivalence();
        se.quantity = quantity;
        se.productId = selected.id;
        se.description = selected.description;
        this.product.stockEquivalences.add(se);
        showEquivalences();
        updateControls();
    }

    /**
     * As with materials, the row index equals the list index because showEquivalences builds rows
     * in list order.
     */
    private void removeEquivalence(ActionEvent e) { // Eliminar equivalencia
        int row = equivalenceTable.getSelectedRow();
        product.stockEquivalences.remove(row);
        showEquivalences();
        updateControls();
    }

    /**
     * The chosen unit replaces product.unit; focus then moves on to the description.
     */
    private void pickUnit(ActionEvent e) {
        UnidadSelectionDialog unidadSelectionDialog = new UnidadSelectionDialog(this, true);
        if (unidadSelectionDialog.getSelected() == null) return;
        product.unit = (Unidad) unidadSelectionDialog.getSelected();
        unitField.setText(product.unit.name);
        updateControls();
        descriptionArea.requestFocus();
    }

    private void clearUnit(ActionEvent e) {
        // updateControls re-evaluates the clear button from the new unit's id.
        product.unit = new Unidad();
        unitField.setText("");
        updateControls();
    }

    private void salesClicked(MouseEvent e) { // Historial de ventas
        if (e.getClickCount() != 2) return;
        int row = salesTable.getSelectedRow();
        if (row == -1) return;

        // Opens the sales document from the number in column 2 and the type stored in the row's
        // "tipoDoc" extra.
        InvoiceHelper.openRecordDialogWithIndex(this, false, salesModel.getLong(row, 2),
                ((Integer) salesModel.getExtra(row, "tipoDoc")).intValue(), -1);
    }

    private void purchasesClicked(MouseEvent e) { // Historial de compras
        if (e.getClickCount() != 2) return;
        int row = purchasesTable.getSelectedRow();
        if (row == -1) return;

        // Purchase documents are opened by number, type and the supplier id from the row's extras.
        InvoiceHelper.openSecondaryDialogWithIndex(this, false, purchasesModel.getLong(row, 2),
                ((Integer) purchasesModel.getExtra(row, "tipoDoc")).intValue(),
                ((Integer) purchasesModel.getExtra(row, "idProveedor")).intValue());
    }

    private void referenceCostEntered(ActionEvent e) { // Campo de costo de referencia da ENTER
        // Enter saves only while the field is editable, that is in modes 3 and 4.
        if (!referenceCostField.isEditable()) return;
        saveProduct();
    }

    private void pickCategory(ActionEvent e) {
        CategoryTreeDialog categoryTreeDialog = new CategoryTreeDialog(this, true);
        if (categoryTreeDialog.getSelected() == null) return;
        // A category node sets the category id and clears the sub-category, and a sub-category
        // node does the reverse, so only one is sent to insertProduct.
        if (categoryTreeDialog.isCategoryNode()) {
            classificationId = ((Category) categoryTreeDialog.getSelected()).id;
            subClassificationId = -1;
        } else {
            subClassificationId = ((Subcategory) categoryTreeDialog.getSelected()).id;
            classificationId = -1;
        }
        // Drops the "-> * sin clasificar *" suffix from the picked path. Example: "Bebidas-> * sin
        // clasificar *" shows as "Bebidas".
        String cat = categoryTreeDialog.getSelectedText().replace("-> * sin clasificar *", "");
        categoryField.setText(cat);
        codeField.requestFocus();
    }

    private void stockPeriodCheckChanged(ItemEvent e) {
        if (stockPeriodFilter == null) stockPeriodCheck.setSelected(false);
    }

    private void warehouseCheckChanged(ItemEvent e) {
        if (warehouseFilter == null) warehouseCheck.setSelected(false);
    }

    private void pickWarehouse(ActionEvent e) {
        WarehouseSelectDialog warehouseSelectDialog = new WarehouseSelectDialog(this, true);
        if (warehouseSelectDialog.getResult() == null) return;
        warehouseFilter = (Warehouse) warehouseSelectDialog.getResult();
        warehouseField.setText(warehouseFilter.name);
        warehouseCheck.setSelected(true);
    }

    private void pickStockPeriod(ActionEvent e) {
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, stockPeriodFilter);
        if (periodDialog.get() == null) return;
        stockPeriodFilter = periodDialog.get();
        stockPeriodField.setText("" + stockPeriodFilter);
        stockPeriodCheck.setSelected(true);
    }

    private void stockDetailClicked(MouseEvent e) {
        int row = stockDetailTable.getSelectedRow();
        // Double click opens the stock voucher from its number and type extras.
        if (e.getClickCount() != 2 || row == -1) return;
        InvoiceHelper.openSecondaryDialog(this, false, stockDetailModel.getExtraInt(row, "nVale").intValue(),
                stockDetailModel.getExtraInt(row, "tipoVale").intValue());
    }

    /**
     * Unticked filters pass -1 or null. The short-format radio is passed to the report and also
     * picks the column widths.
     */
    private void consultStockDetail(ActionEvent e) {
        int warehouseId = -1;
        Periodo period = null;
        String serie = null;
        if (warehouseCheck.isSelected()) warehouseId = warehouseFilter.id;
        if (stockPeriodCheck.isSelected()) period = stockPeriodFilter;

        try {
            stockDetailModel = AppContext.ReportService.stockDetails(AppContext.Session, 0, warehouseId,
                    period, -1, -1, product.id, serie, false, false, true,
                    true, true, true, true, true,
                    false, false, stockDetailShortRadio.isSelected(),
                    -1, -1);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        // Four width arrays, one per combination of short or long format and warehouse filter.
        // They hold 13, 12, 16 and 15 entries, one width per column of each variant.
        if (stockDetailShortRadio.isSelected()) {
            if (warehouseId != -1) {
                int[] widths = {6, 6, 4, 8, 7, 7, 10, 7, 7, 8, 14, 8, 8};
                UtilI.fillTable(stockDetailTable, widths, stockDetailModel);
            } else {
                int[] widths = {7, 7, 4, 9, 8, 7, 11, 8, 8, 8, 15, 8};
                UtilI.fillTable(stockDetailTable, widths, stockDetailModel);
            }
        } else {
            if (warehouseId != -1) {
                int[] widths = {4, 5, 5, 5, 3, 10, 5, 5, 5, 8, 6, 6, 7, 14, 6, 6};
                UtilI.fillTable(stockDetailTable, widths, stockDetailModel);
            } else {
                int[] widths = {4, 5, 5, 5, 3, 10, 6, 6, 6, 8, 7, 7, 7, 15, 6};
                UtilI.fillTable(stockDetailTable, widths, stockDetailModel);
            }
        }
        // Requests a view position far below the top so the table opens at its end rather than at
        // its first rows.
        stockDetailScroll.getViewport().setViewPosition(new Point(0, 1000000));
        updateControls();
    }

    private void exportStockDetail(ActionEvent e) {
        try {
            stockDetailModel.exportar(this, "Informe_DetalleHistStock.html");
        } catch (Exception x) {
            UtilI.showError(this, x);
        }
    }

    private void technicalSheetUrlEntered(ActionEvent e) {
        saveProduct();
    }

    /**
     * Selecting No refreshes the controls; the card switch happens in stockYesChanged on the
     * matching deselect event.
     */
    private void stockNoChanged(ItemEvent e) {
        if (stockNoRadio.isSelected()) updateControls();
    }

    private void optionsPressed(MouseEvent e) {
        // The popup holds a single item, Change Cost, enabled in updateControls only for view mode
        // with cost permissions.
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    private void costStockClicked(MouseEvent e) { }

    /**
     * Fills the cost-stock table for product.id with no filters.
     */
    private void consultCostStock(ActionEvent e) {
        UtilI.commitEdits(this);
        try {
            costStockModel = AppContext.ReportService.costStockDetails(AppContext.Session, product.id);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }
        int[] widths = {11, 9, 8, 9, 21, 9, 8, 9, 9};
        UtilI.fillTable(costStockTable, widths, costStockModel);
        updateControls();
    }

    private void exportCostStock(ActionEvent e) {
        try {
            stockDetailModel.exportar(this, "Informe_DetalleCostosStock.html");
        } catch (Exception x) {
            UtilI.showError(this, x);
        }
    }

    private void kilosEntered(ActionEvent e) { }

    private void priceListClicked(MouseEvent e) { // Doble clic lista de precios
        // Only in view mode. With permission 770 the modal cost-margin dialog opens, and the
        // product is reloaded after it closes. Otherwise 774 opens a non-modal price-list dialog
        // with no reload.
        if (mode != 2) return;
        int row = priceListTable.getSelectedRow();
        if (row == -1 || e.getClickCount() != 2) return;
        int idPrecio = priceListModel.getExtraInt(row, "idLista");
        if (Permiso.ok(770)) {
            new CostMarginDialog(this, true, product, idPrecio);
            loadProduct(product.id);
        } else if (Permiso.ok(774)) {
            new PriceListViewDialog(this, false, idPrecio, product.id);
        }
    }

    private void changeCost(ActionEvent e) { // Actualiza costo de item
        // The prompt starts from the current average cost. The new cost is written at once, and
        // the reload shows it and clears the report tables.
        BigDecimal costoNuevo = UtilI.askDecimal(this, "Costo U. Neto?",
                Util.formatPlain(product.averageCost), 1L, true, 6);
        if (costoNuevo == null) return;

        try {
            AppContext.CatalogService.updateCost(AppContext.Session, product.id, costoNuevo);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        loadProduct(product.id);
        updateControls();
    }

    private void costStockPeriodCheckChanged(ItemEvent e) { }

    private void pickCostStockPeriod(ActionEvent e) { }

    private void costChangesClicked(MouseEvent e) {
        int selectedRow = costChangesTable.getSelectedRow();
        if (selectedRow == -1 || e.getClickCount() != 2) return;
        int importId = costChangesModel.getExtraInt(selectedRow, "nVale");
        int importType = costChangesModel.getExtraInt(selectedRow, "tipoVale");

        // The voucher type picks the dialog to open; rows of any other type are ignored.
        if (importType == DocumentTypes.COST_CORRECTION_VOUCHER) {
            new CostCorrectionDialog(this, false, importId);
        } else if (importType == DocumentTypes.ENTRY_VOUCHER) {
            new ValeEntradaDialog(this, false, importId);
        } else if (importType == DocumentTypes.ADJUSTMENT_VOUCHER) {
            new AdjustmentVoucherDialog(this, false, importId);
        }
    }

    private void consultCostChanges(ActionEvent e) {
        UtilI.commitEdits(this);
        Periodo period = null;
        if (costChangesPeriodCheck.isSelected()) period = costChangesPeriodFilter;
        try {
            costChangesModel = AppContext.ReportService.costChanges(AppContext.Session, 0, period, -1, -1,
                    product.id, null, costChangesShortRadio.isSelected());
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        // The report is filtered to product.id, so these two columns would repeat the same product
        // on every row and are removed before display.
        costChangesModel.eliminarColumna("Código", true);
        costChangesModel.eliminarColumna("Producto", true);

        // The width arrays (12 entries short, 15 long) match the columns left after the two
        // removals.
        if (costChangesShortRadio.isSelected()) {
            int[] icc = {9, 7, 9, 3, 15, 8, 7, 8, 9, 9, 10, 10};
            UtilI.fillTable(costChangesTable, icc, costChangesModel, 740);
        } else {
            int[] icc = {7, 9, 7, 9, 3, 18, 9, 8, 7, 12, 9, 9, 9, 10, 10};
            UtilI.fillTable(costChangesTable, icc, costChangesModel, 740);
        }
        updateControls();
    }

    private void exportCostChanges(ActionEvent e) { }

    private void costChangesPeriodCheckChanged(ItemEvent e) {
        if (costChangesPeriodFilter == null) costChangesPeriodCheck.setSelected(false);
    }

    private void pickCostChangesPeriod(ActionEvent e) {
        // Same picker pattern as the other periods; a null result keeps the previous filter.
        VObtPeriodo periodDialog = new VObtPeriodo(this, true, costChangesPeriodFilter);
        if (periodDialog.get() == null) return;
        costChangesPeriodFilter = periodDialog.get();
        costChangesPeriodField.setText("" + costChangesPeriodFilter);
        costChangesPeriodCheck.setSelected(true);
        updateControls();
    }

    private void categoriesClicked(MouseEvent e) {
        // Cambiar categoría:
        int row = categoriesTable.getSelectedRow();
        // Category moves are allowed only in view mode, when editing is allowed or permission 120
        // is granted.
        if (row == -1 || e.getClickCount() != 2 || this.mode != 2) return;
        if (editProductButton.isEnabled() || Permiso.ok(120)) {
            // Seleccionar otra categoría:
            int classId = this.classificationModel.getExtraInt(row, "idClasificacion");
            CategoryTreeDialog categoryTreeDialog = new CategoryTreeDialog(this, true, classId, false);
            if (categoryTreeDialog.getSelected() == null) return;

            int newClassId = -1, newSubId = -1;
            // Picking a category uses its first sub-category. Example: category 7 whose first
            // sub-category is 21 sends 7 and 21; picking sub-category 21 directly sends its
            // categoryId and 21.
            if (categoryTreeDialog.getSelected() instanceof Category) {
                Category c = (Category) categoryTreeDialog.getSelected();
                newClassId = c.id;
                newSubId = ((Subcategory) c.subcategories.get(0)).id;
            } else {
                Subcategory sc = (Subcategory) categoryTreeDialog.getSelected();
                newClassId = sc.categoryId;
                newSubId = sc.id;
            }

            // Grabar:
            try {
                // The move is written at once, from the row's classification to the new pair, and
                // the table is refetched.
                AppContext.CatalogService.moveProducts(AppContext.Session, Util.vector(product.id),
                        classId, newClassId, newSubId);
            } catch (Exception x) {
                UtilI.showError(this, x);
                return;
            }

            reloadClassifications();
            updateControls();
        }
    }

    private void clientCodesClicked(MouseEvent e) { }

    /**
     * Cancelling the client pick or entering an empty code stores nothing. Otherwise the code is
     * added at once and the table is refetched.
     */
    private void addClientCode(ActionEvent e) { // Asociar a un cliente
        ClientSelectDialog se = new ClientSelectDialog(this, true);
        if (se.getResult() == null) return;
        Client customer = (Client) se.getResult();
        String code = UtilI.askText(this, "Código?");
        if (code == null || code.length() == 0) return;
        try {
            AppContext.CatalogService.addClientCode(AppContext.Session, product.id, customer.id, code);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        try {
            loadClientCodes((Informe) null);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        updateControls();
    }

    private void editClientCode(ActionEvent e) { // Editar código para cliente
        int row = clientCodesTable.getSelectedRow();
        // The prompt starts from the current code in column 0; an empty or cancelled answer
        // changes nothing.
        String newCode = UtilI.askText(this, "Código especial?",
                "" + clientCodesModel.get(row, 0));
        if (newCode == null || newCode.length() == 0) return;
        int customerId = clientCodesModel.getExtraInt(row, "idCliente");

        try {
            AppContext.CatalogService.updateClientCode(AppContext.Session, product.id, customerId, newCode);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        try {
            loadClientCodes((Informe) null);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        updateControls();
    }

    private void deleteClientCode(ActionEvent e) { // Elimina código de cliente
        // Deletes the selected client's code at once, without confirmation, then refetches the
        // table.
        int row = clientCodesTable.getSelectedRow();
        int customerId = clientCodesModel.getExtraInt(row, "idCliente");
        try {
            AppContext.CatalogService.deleteClientCode(AppContext.Session, product.id, customerId);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        try {
            loadClientCodes((Informe) null);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }

        updateControls();
    }



//-------------------------- ACTION COMMANDS (part 2 of 2) ---------------------------------------

    private void codeFocusLost(FocusEvent e) {
        // Leaving the code field only flags duplicates. Pressing Enter in it runs loadByCode
        // instead, which may switch to the matching product.
        checkCodeExists();
    }

    private void codeFieldEntered(ActionEvent e) {
        loadByCode();
    }

    /**
     * Works only in mode 3. If the normalized code already exists, the form switches to viewing
     * that product and sets result. In selection mode updateControls then closes the dialog, so
     * typing an existing code returns that product instead of creating a duplicate.
     */
    private void loadByCode() {
        codeField.setText(Util.formatear(codeField.getText()));
        if (codeField.getText().length() == 0) return;
        if (mode != 3) return;
        int id;
        try {
            id = AppContext.CatalogService.findProductId(AppContext.Session, codeField.getText());
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }
        if (id == -1) return;
        if (!loadProduct(id)) return;
        result = product;
        mode = 2;
        updateControls();
    }

    /**
     * The label is hidden first, so it reflects only the latest check. In mode 4 the product's own
     * code does not count: editing product 12 with its own code finds id 12 and shows nothing.
     */
    private void checkCodeExists() {
        alreadyExistsLabel.setVisible(false);
        codeField.setText(Util.formatear(codeField.getText()));
        if (codeField.getText().length() == 0) return;
        if (mode != 3 && mode != 4) return;
        int id;
        try {
            id = AppContext.CatalogService.findProductId(AppContext.Session, codeField.getText());
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }
        if (id != -1 && (mode == 3 || (mode == 4 && id != product.id))) {
            alreadyExistsLabel.setVisible(true);
        }
    }



//-------------------------------------- HELPERS -------------------------------------------------

    private void loadSuppliers(Informe rd) throws Exception {
        // A non-null model is used as given; null refetches from the service. It then fills the
        // full supplier table and a reduced copy for the data-tab supplier box.
        if (rd != null) suppliersModel = rd; else {
            suppliersModel = AppContext.CatalogService.loadSupplierPrices(AppContext.Session, product.id);
        }
        int[] widths = {34, 10, 7, 13, 36};
        UtilI.fillTable(suppliersTable, widths, suppliersModel);
        // Each row is copied into a new Vector, so the column removals below affect only the copy,
        // not the rows suppliersModel holds.
        Informe model = new Informe(suppliersModel.getTitulos());
        for (int i = 0; i < suppliersModel.size(); i++) {
            model.agregarFila(new Vector(suppliersModel.getFila(i)));
        }
        // Column 4 is removed before column 3, so index 3 still refers to the original fourth
        // column when it is removed.
        model.eliminarColumna(4, true);
        model.eliminarColumna(3, true);
        model.formatearCifras(new int[]{1, 2});
        int[] providerWidths = {48, 35, 19};
        UtilI.fillTable(providersTable, providerWidths, model);
    }

    /**
     * Same null-means-refetch rule as loadSuppliers; showClientCodes then redraws the table and
     * the tab content.
     */
    private void loadClientCodes(Informe rd) throws Exception {
        if (rd != null) clientCodesModel = rd;
        else {
            clientCodesModel = AppContext.CatalogService.loadClientCodes(AppContext.Session, product.id);
        }
        showClientCodes();
    }

    /**
     * Only the first image is fetched, by its fileId. An empty list clears the panel.
     */
    private void showFirstImage() {
        if (product.images.size() == 0) {
            imagePanel.setImagen((BufferedImage) null);
            return;
        }

        Archivo xmlLoader;
        try {
            xmlLoader = AppContext.DataAccess.loadImage(AppContext.Session,
                    ((EmployeePhoto) product.images.get(0)).fileId);
        } catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }
        showProductImage(xmlLoader);
    }

    /**
     * A null file clears the panel. ImageIO.read returns null for a format it cannot decode, and
     * that null image is passed on to the panel.
     */
    private void showProductImage(Archivo xmlLoader) {
        if (xmlLoader == null) {
            imagePanel.setImagen((BufferedImage) null);
            return;
        }

        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(xmlLoader.datos));
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        imagePanel.setImagen(image, true);
        repaint();
    }



/**
 * All widget fields below are null until initComponents creates them.
 */
private javax.swing.JButton moveEquivalenceDownButton;
private javax.swing.JButton moveMaterialDownButton;
private javax.swing.JButton newProductButton;
private javax.swing.JButton addClientCodeButton;
private javax.swing.JButton addEquivalenceButton;
private javax.swing.JButton addMaterialButton;
private javax.swing.JButton addSupplierButton;
private javax.swing.JButton moveEquivalenceUpButton;
private javax.swing.JButton moveMaterialUpButton;
private javax.swing.JButton pickWarehouseButton;
private javax.swing.JButton searchProductButton;
private javax.swing.JButton cancelButton;
private javax.swing.JButton pickCategoryButton;
private javax.swing.JButton pickCustomerButton;
private javax.swing.JButton consultPurchasesButton;
private javax.swing.JButton consultCostStockButton;
private javax.swing.JButton consultCostChangesButton;
private javax.swing.JButton consultStockDetailButton;
private javax.swing.JButton consultSalesButton;
private javax.swing.JButton defineMoreButton;
private javax.swing.JButton deleteProductButton;
private javax.swing.JButton deleteClientCodeButton;
private javax.swing.JButton deleteSupplierButton;
private javax.swing.JButton exportCostStockButton;
private javax.swing.JButton exportCostChangesButton;
private javax.swing.JButton exportPurchasesButton;
private javax.swing.JButton exportStockDetailButton;
private javax.swing.JButton exportSalesButton;



/**
 * Each group keeps its radios mutually exclusive. stockGroup and taxGroup hold the Yes/No choices
 * that saveProduct turns into product flags.
 */
private javax.swing.ButtonGroup costStockFormatGroup;
private javax.swing.ButtonGroup costChangesFormatGroup;
private javax.swing.ButtonGroup stockDetailFormatGroup;
private javax.swing.ButtonGroup taxGroup;
private javax.swing.ButtonGroup stockGroup;
private javax.swing.ButtonGroup purchasePriceViewGroup;
private javax.swing.ButtonGroup salesPriceViewGroup;



private javax.swing.JButton saveButton;
private javax.swing.JButton pickAdditionalTaxButton;
private javax.swing.JButton optionsButton;
private javax.swing.JButton pickEquivalenceButton;
private javax.swing.JButton editProductButton;
private javax.swing.JButton editClientCodeButton;
private javax.swing.JButton editSupplierButton;
private javax.swing.JButton editObservationButton;
private javax.swing.JButton pickPurchasePeriodButton;
private javax.swing.JButton pickCostChangesPeriodButton;
private javax.swing.JButton pickCostStockPeriodButton;
private javax.swing.JButton pickStockPeriodButton;
private javax.swing.JButton pickSalesPeriodButton;
private javax.swing.JButton pickQuantityPricesButton;
private javax.swing.JButton pickSupplierButton;
private javax.swing.JButton removeEquivalenceButton;
private javax.swing.JButton clearAdditionalTaxButton;
private javax.swing.JButton removeMaterialButton;
private javax.swing.JButton clearUnitButton;
private javax.swing.JButton pickUnitButton;
private javax.swing.JButton pickSellerButton;



/**
 * The combos' selected index is sent to the report services as the sort order.
 */
private javax.swing.JComboBox purchaseOrderCombo;
private javax.swing.JComboBox salesOrderCombo;



/**
 * activeCheck and sellsCheck map to product.inactive (inverted) and product.sold in loadProduct
 * and saveProduct.
 */
private javax.swing.JCheckBox activeCheck;
private javax.swing.JCheckBox warehouseCheck;
private javax.swing.JCheckBox customerCheck;
private javax.swing.JCheckBox replenishmentCheck;
private javax.swing.JCheckBox includePurchaseDeliveryCheck;
private javax.swing.JCheckBox includeSalesDeliveryCheck;
private javax.swing.JCheckBox purchasePeriodCheck;
private javax.swing.JCheckBox costChangesPeriodCheck;
private javax.swing.JCheckBox costStockPeriodCheck;
private javax.swing.JCheckBox stockPeriodCheck;
private javax.swing.JCheckBox salesPeriodCheck;
private javax.swing.JCheckBox supplierCheck;
private javax.swing.JCheckBox sellsCheck;
private javax.swing.JCheckBox sellerCheck;



private javax.swing.JLabel descriptionLabel;
private javax.swing.JLabel taxLabel;
private javax.swing.JLabel stockDetailFormatLabel;
private javax.swing.JLabel costStockFormatLabel;
private javax.swing.JLabel salesOrderLabel;
private javax.swing.JLabel purchaseOrderLabel;
private javax.swing.JLabel categoriesLabel;
private javax.swing.JLabel purchasePriceViewLabel;
private javax.swing.JLabel observationsLabel;
private javax.swing.JLabel equivalenceNoteLabel;
private javax.swing.JLabel additionalTaxLabel;
private javax.swing.JLabel extendedDescriptionLabel;
private javax.swing.JLabel technicalSheetLabel;
private javax.swing.JLabel kilosLabel;
private javax.swing.JLabel costChangesFormatLabel;
private javax.swing.JLabel noStockCardLabel;
private javax.swing.JLabel referenceCostLabel;
private javax.swing.JLabel unitLabel;
private javax.swing.JLabel dollarLabel;
private javax.swing.JLabel materialsNoteLabel;
private javax.swing.JLabel barcodeLabel;
private javax.swing.JLabel materialsInstructionLabel;



private javax.swing.JPanel mainPanel;
private javax.swing.JPanel salesButtonsPanel;
private javax.swing.JPanel purchasesButtonsPanel;
private javax.swing.JPanel observationButtonPanel;
private javax.swing.JPanel equivalenceTablePanel;
private javax.swing.JPanel equivalenceButtonsPanel;
private javax.swing.JPanel stockDetailButtonsPanel;
private javax.swing.JPanel costStockButtonsPanel;
private javax.swing.JPanel costChangesButtonsPanel;
private javax.swing.JPanel clientCodesButtonsPanel;
private javax.swing.JPanel defineMorePanel;
private javax.swing.JPanel mainButtonsPanel;
private javax.swing.JPanel materialsTablePanel;
private javax.swing.JPanel materialsButtonsPanel;
private javax.swing.JPanel suppliersButtonsPanel;



private javax.swing.JScrollPane descriptionScroll;
private javax.swing.JScrollPane extendedDescScroll;
private javax.swing.JScrollPane materialsScroll;
private javax.swing.JScrollPane stockCardScroll;
private javax.swing.JScrollPane categoriesScroll;
private javax.swing.JScrollPane purchasesScroll;
private javax.swing.JScrollPane salesScroll;
private javax.swing.JScrollPane observationScroll;
private javax.swing.JScrollPane equivalenceScroll;
private javax.swing.JScrollPane equivalenceNoteScroll;



private javax.swing.JLabel categoryLabel;
private javax.swing.JLabel internalCodeLabel;
private javax.swing.JLabel netLabel;
private javax.swing.JLabel dollarLabel2;
private javax.swing.JLabel quantityPricesLabel;
private javax.swing.JLabel netLabel2;
private javax.swing.JLabel stockQuestionLabel;
private javax.swing.JLabel totalLabel;
private javax.swing.JLabel maxStockLabel;
private javax.swing.JLabel minStockLabel;
private javax.swing.JLabel noStockLabel;
private javax.swing.JLabel warehouseLocationLabel;
private javax.swing.JLabel averageCostLabel;
private javax.swing.JLabel salesPriceViewLabel;
 /**
  * Declared without private, unlike the other widgets, so other classes in this package can reach
  * it.
  */
 javax.swing.JLabel alreadyExistsLabel;



/**
 * The only item of popupMenu; its action runs changeCost.
 */
private javax.swing.JMenuItem changeCostMenuItem;



private javax.swing.JPanel categoriesPanel;
private javax.swing.JPanel clientCodesTabPanel;
private javax.swing.JPanel stockCardPanel;
private javax.swing.JPanel costPanel;
private javax.swing.JPanel suppliersBoxPanel;
private javax.swing.JPanel clientCodesBoxPanel;
private javax.swing.JPanel dataTabPanel;
private javax.swing.JPanel dataFormPanel;
private javax.swing.JPanel extendedDescPanel;
private javax.swing.JPanel equivalenceTabPanel;
private javax.swing.JPanel costChangesTabPanel;
/**
 * Removed from mainTabs in initDialog, so its widgets are built but never shown.
 */
private javax.swing.JPanel costStockTabPanel;
private javax.swing.JPanel purchasesTabPanel;
private javax.swing.JPanel stockDetailTabPanel;
private javax.swing.JPanel salesTabPanel;
private javax.swing.JPanel materialsTabPanel;
private javax.swing.JPanel imagePanelHolder;
private javax.swing.JPanel priceListPanel;
private javax.swing.JPanel suppliersTabPanel;
private javax.swing.JPanel providersBoxPanel;
private javax.swing.JPanel noStockCardPanel;
private javax.swing.JPanel stockCardLayoutPanel;



private javax.swing.JPopupMenu popupMenu;



/**
 * stockYesRadio and stockNoRadio share stockGroup; both send item events that switch the stock
 * card and refresh controls.
 */
private javax.swing.JRadioButton stockYesRadio;
private javax.swing.JRadioButton stockDetailShortRadio;
private javax.swing.JRadioButton costStockShortRadio;
private javax.swing.JRadioButton costChangesShortRadio;
private javax.swing.JRadioButton taxExemptRadio;
private javax.swing.JRadioButton stockDetailLongRadio;
private javax.swing.JRadioButton costStockLongRadio;
private javax.swing.JRadioButton costChangesLongRadio;
private javax.swing.JRadioButton purchaseWithTaxRadio;
private javax.swing.JRadioButton salesWithTaxRadio;
private javax.swing.JRadioButton purchaseNoTaxRadio;
private javax.swing.JRadioButton salesNoTaxRadio;
private javax.swing.JRadioButton purchaseRawRadio;
private javax.swing.JRadioButton salesRawRadio;
private javax.swing.JRadioButton stockNoRadio;
private javax.swing.JRadioButton taxYesRadio;



private javax.swing.JScrollPane providersScroll;
private javax.swing.JScrollPane suppliersScroll;
private javax.swing.JScrollPane clientCodesScroll;
private javax.swing.JScrollPane priceListScroll;
private javax.swing.JScrollPane costChangesScroll;
private javax.swing.JScrollPane costStockScroll;
private javax.swing.JScrollPane stockDetailScroll;



/**
 * Tabs removed in initDialog by feature flags or permissions are not added back for the life of
 * the dialog.
 */
private javax.swing.JTabbedPane mainTabs;



private javax.swing.JTable costChangesTable;
private javax.swing.JTable categoriesTable;
private javax.swing.JTable clientCodesTable;
private javax.swing.JTable purchasesTable;
private javax.swing.JTable providersTable;
private javax.swing.JTable suppliersTable;
private javax.swing.JTable equivalenceTable;
private javax.swing.JTable stockDetailTable;
private javax.swing.JTable materialsTable;
private javax.swing.JTable priceListTable;
/**
 * Shows one row per warehouse with the product's stock there, filled in loadProduct.
 */
private javax.swing.JTable stockCardTable;
private javax.swing.JTable costStockTable;
private javax.swing.JTable salesTable;



private javax.swing.JTextField warehouseField;
private javax.swing.JTextField categoryField;
private javax.swing.JTextField customerField;
/**
 * Read by loadByCode and checkCodeExists after Util.formatear has normalized its text in place.
 */
private javax.swing.JTextField codeField;
private javax.swing.JTextField barcodeField;
/**
 * Never editable; it shows the average cost, which saveProduct reads back from here.
 */
private javax.swing.JTextField costField;
private javax.swing.JTextField referenceCostField;
private javax.swing.JTextArea descriptionArea;
private javax.swing.JTextArea extendedDescArea;
private javax.swing.JTextField additionalTaxField;
/**
 * A blank value means zero kilos, both when loading and when saving.
 */
private javax.swing.JTextField kilosField;
private javax.swing.JTextArea equivalenceNoteArea;
private javax.swing.JTextArea observationArea;
private javax.swing.JTextField purchasePeriodField;
private javax.swing.JTextField costChangesPeriodField;
private javax.swing.JTextField costStockPeriodField;
private javax.swing.JTextField stockPeriodField;
private javax.swing.JTextField salesPeriodField;
private javax.swing.JTextField quantityPricesField;
private javax.swing.JTextField supplierField;
private javax.swing.JTextField totalStockField;
private javax.swing.JTextField maxStockField;
private javax.swing.JTextField minStockField;
private javax.swing.JTextField technicalSheetUrlField;
private javax.swing.JTextField warehouseLocationField;
private javax.swing.JTextField unitField;
private javax.swing.JTextField sellerField;
}
