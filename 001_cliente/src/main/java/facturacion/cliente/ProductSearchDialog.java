/*
 * Shows a product picker dialog whose list follows the search field, the status radios, the
 * in-stock and sold checks and an optional category. A background thread started in setup polls
 * these inputs every 20 ms and, when they differ from the last search, queues a SearchRunnable
 * with those values on the event thread. search chooses between the shared cached list, narrowing
 * the previous results locally, and a CatalogService query; loadTable then filters rows and lays
 * out the columns. Accept, Enter, double-click, an exact code typed in the field, or a newly added
 * product store the choice and set closeRequested, which the worker turns into hide and dispose on
 * the event thread; callers then read it through getSelectedId, getSelectedProduct and
 * getSelectedProducts.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;

import javax.swing.SwingUtilities;

import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for every control, dispatching on event source, and is also the
 * Runnable for the polling thread and the observer of the image panel.
 */
public class ProductSearchDialog extends javax.swing.JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, WindowListener, Runnable, reutil.ObservadorLibreI {

    /**
     * Id of the chosen product, or -1 while nothing has been chosen; a product added through the
     * detail dialog leaves it at -1 and is held in selectedObject instead.
     */
    private int selectedId = (-1);
    /**
     * Holds a Product2 once one is known: from an exact code lookup, a newly added product, or the
     * lazy fetch in getSelectedProduct, which returns it before consulting selectedId.
     */
    private Object selectedObject;
    /**
     * Set only by a multi-select confirmation; otherwise getSelectedProducts builds a one-element
     * vector on demand.
     */
    private java.util.Vector selectedItems;
    private facturacion.ent.Category category = null;
    private facturacion.ent.Subcategory subcategory = null;
    /**
     * When true the server search is told to limit its results, and the inactive and both radios
     * stay disabled.
     */
    private boolean limitedSearch = false;
    /**
     * Stays -1 only until setup replaces it with the default price list id; loadTable keeps the
     * per-warehouse stock column only when it is not -1.
     */
    private int priceList = -1;
    private reutil.Informe tableModel = null;
    private reutil.Informe searchResults = null;
    private boolean multiSelect = false;
    /**
     * Starts the dialog with the sold check ticked; the customer constructor forces it on.
     */
    private boolean soldOnly = false;
    /**
     * Together with a price list, disables the active radio, forces in-stock and hides the add
     * button, so addNewProduct and F2 do nothing.
     */
    private boolean lockedStock = false;
    private reutil.PanelLogo imagePanel;
    /**
     * Any value other than -1 switches the dialog to the customer search call and adds the unit
     * price column to the table.
     */
    private int customerId = -1;
    private int branchId = -1;
    private int warehouseId = -1;
    private java.math.BigDecimal amount = null;
    private boolean includeTax = false;
    private boolean applyDiscount = false;
    private int quantity = 0;
    private String initialFilter = null;
    /**
     * Total product count read once in setup; the short-query guard in search compares it with
     * PRODUCT_LIMIT.
     */
    private int productCount;
    /**
     * Status of the last completed search, -1 when none is stored; it also forms part of the
     * worker's change check, so resetting it forces the next poll to schedule again.
     */
    private int statusFilter = -1;
    /**
     * Text of the last search; the worker compares it without regard to case, while the reuse
     * tests in search use case-sensitive indexOf.
     */
    private String lastQuery = "";
    /**
     * Text whose server or cached results are still in searchResults; null after a null result,
     * which enables the shorter-query shortcut in search.
     */
    private String lastFilteredText = null;
    private boolean lastInStock = false;
    private boolean lastSold = false;
    private int lastCategoryId = -1;
    private int lastSubcategoryId = -1;
    /**
     * Formatted copy of the field text that the worker thread polls; updateSearchText refreshes it
     * from the document.
     */
    private String searchText = "";
    /**
     * Volatile because event-thread handlers write it and the worker thread reads it between
     * pauses.
     */
    private volatile boolean closeRequested = false;

    public ProductSearchDialog(javax.swing.JDialog parent, boolean modal) {
        super(parent, modal);
        setup();
    }

    public ProductSearchDialog(javax.swing.JDialog parent, boolean modal, String initialText) {
        super(parent, modal);
        initialFilter = initialText;
        setup();
    }

    /**
     * Customer search: the stored customer, branch, warehouse, quantity, amount and tax and
     * discount flags are all passed to searchProductsForCustomer, and sold-only is forced on.
     */
    public ProductSearchDialog(javax.swing.JDialog parent, boolean modal, int customerId, int branchId, int warehouseId,
                               int quantity, java.math.BigDecimal amount, boolean includeTax, boolean applyDiscount) {
        super(parent, modal);
        this.customerId = customerId;
        this.branchId = branchId;
        this.warehouseId = warehouseId;
        this.amount = amount;
        this.includeTax = includeTax;
        this.applyDiscount = applyDiscount;
        this.quantity = quantity;
        soldOnly = true;
        setup();
    }

    public ProductSearchDialog(javax.swing.JDialog parent, boolean modal, boolean soldOnly, boolean lockedStock) {
        super(parent, modal);
        this.soldOnly = soldOnly;
        this.lockedStock = lockedStock;
        setup();
    }

    public ProductSearchDialog(javax.swing.JDialog parent, boolean modal, boolean limited, int priceListId) {
        super(parent, modal);
        limitedSearch = limited;
        priceList = priceListId;
        setup();
    }

    public ProductSearchDialog(javax.swing.JDialog parent, boolean modal, boolean limited, int priceListId, boolean multiSelect) {
        super(parent, modal);
        limitedSearch = limited;
        priceList = priceListId;
        this.multiSelect = multiSelect;
        setup();
    }

    /**
     * Every constructor sets its fields first and calls this last, because the checks here read
     * priceList, lockedStock and soldOnly.
     */
    private void setup() {
        initComponents();
        categoryPanel.setVisible(false);
        // After this line priceList is -1 only if the default list id itself is -1.
        if (priceList == -1) {
            priceList = facturacion.ent.DocumentTypes.DefaultPriceList.id;
        }
        // The "be more specific" hint starts hidden; search shows it in place of the table when a
        // query is too short or the result is null.
        narrowHintLabel.setVisible(false);
        // The refresh panel is shown only when the shared product cache is in use, since updateNow
        // refreshes that cache.
        if (!facturacion.ent.DocumentTypes.cacheEnabled) {
            updatePanel.setVisible(false);
        }
        imagePanel = new reutil.PanelLogo(imageHolder, null);
        imageHolder.add(imagePanel, BorderLayout.CENTER);
        imagePanel.setObservador(this);
        imagePanel.setImagen((java.awt.image.BufferedImage) null);
        productCount = facturacion.app.Catalogs.count(reutil.Cacheado.getIdTabla("Producto"));
        // With a locked stock the status cannot leave active and in-stock cannot be cleared
        // through other radios, because updateButtons disables inactive and both while in-stock is
        // ticked.
        if (priceList != -1 && lockedStock) {
            activeRadio.setEnabled(false);
            inStockCheck.setSelected(true);
            newButton.setVisible(false);
        }
        if (soldOnly) {
            soldCheck.setSelected(true);
        }
        table.getSelectionModel().addListSelectionListener(new ListaSeleccionListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        // The worker must be running before the window is shown, because it alone starts the
        // close.
        new Thread(this).start();
        // Runs after the listeners are attached so the initial enabled state reflects no selected
        // row.
        updateButtons();
        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Called after every filter change and on construction; it never re-enables the add button
     * once a permission check has disabled it.
     */
    void updateButtons() {
        int row = table.getSelectedRow();
        acceptButton.setEnabled(row != (-1));
        detailButton.setEnabled(row != (-1));
        // Inactive and both are unavailable while in-stock is ticked, since onStockToggled forces
        // the active status in that case.
        inactiveRadio.setEnabled(!inStockCheck.isSelected() && !limitedSearch && !lockedStock);
        bothRadio.setEnabled(!inStockCheck.isSelected() && !limitedSearch && !lockedStock);
        if (!reutil.Permiso.ok(103) && !reutil.Permiso.ok(180)) {
            newButton.setEnabled(false);
        }
    }

    /**
     * Failure to read the document shows the error and keeps the previous searchText, so the
     * worker keeps its last query.
     */
    void updateSearchText() {
        try {
            searchText = searchField.getDocument().getText(0, searchField.getDocument().getLength());
            searchText = Util.formatear(searchText);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    // Background worker: polls search parameters and schedules a search when they change
    public void run() {
        // This thread starts the close on the event thread. Every accept, cancel and window-close
        // path only sets closeRequested, and the flag is picked up here within about 20 ms.
        while (true) {
            // Checked both before and after the pause so a close requested during the sleep is
            // acted on without first reading the controls again.
            if (closeRequested) {
                closeOnEventThread();
                return;
            }
            Util.pausa(20);
            if (closeRequested) {
                closeOnEventThread();
                return;
            }
            // The radios share a ButtonGroup, so normally exactly one is selected; the final
            // branch treats an empty group as active.
            int statusValue;
            if (activeRadio.isSelected()) {
                statusValue = facturacion.ent.DocumentTypes.STATUS_ACTIVE;
            } else if (inactiveRadio.isSelected()) {
                statusValue = facturacion.ent.DocumentTypes.STATUS_INACTIVE;
            } else if (bothRadio.isSelected()) {
                statusValue = facturacion.ent.DocumentTypes.STATUS_BOTH;
            } else {
                statusValue = facturacion.ent.DocumentTypes.STATUS_ACTIVE;
            }
            boolean inStock = inStockCheck.isSelected();
            boolean sold = soldCheck.isSelected();
            // Copied into a local so the change check and the queued search use the same text even
            // if the field changes meanwhile.
            String text = searchText;
            // Category changes are not part of this check; they start a search directly through
            // runSearch. Unchanged parameters skip scheduling until the next tick.
            if (text.equalsIgnoreCase(lastQuery) && statusValue == statusFilter && inStock == lastInStock && sold == lastSold) {
                continue;
            }
            // Only the values read on this thread travel to the event thread; the search itself
            // and all table updates happen there.
            SwingUtilities.invokeLater(new SearchRunnable(this, this, statusValue, inStock, sold, text));
        }
    }

    /**
     * Hiding and disposing are queued to the event thread because this is called from the worker
     * thread.
     */
    private void closeOnEventThread() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(false);
                dispose();
            }
        });
    }

    // Perform actual search and populate results table
    public void search(int statusValue, boolean inStock, boolean sold, String text) {
        // The category filter applies only while its check is ticked; at most one of category and
        // subcategory is non-null, as chooseCategory clears the other.
        int catId = -1;
        int subcatId = -1;
        if (categoryCheck.isSelected()) {
            if (category != null) {
                catId = category.id;
            }
            if (subcategory != null) {
                subcatId = subcategory.id;
            }
        }
        boolean useCachedList = false;
        // The shared cached list is used only for active products without the in-stock, sold or
        // category filters. Any other combination asks the server.
        if (facturacion.ent.DocumentTypes.cacheEnabled && statusValue == facturacion.ent.DocumentTypes.STATUS_ACTIVE && !inStock
                && !sold && catId == -1 && subcatId == -1) {
            useCachedList = true;
        }
        // The short-query guard blocks a server query of zero or one character once the catalogue
        // exceeds PRODUCT_LIMIT. Without a category it always blocks; with one it blocks only when
        // the count is at least four times the limit. Example: count 3 × limit, query "A",
        // category set: the query proceeds.
        if (!useCachedList && text.trim().length() <= 1 && productCount > facturacion.ent.DocumentTypes.PRODUCT_LIMIT
                && (productCount >= facturacion.ent.DocumentTypes.PRODUCT_LIMIT * 4 || (catId == -1 && subcatId == -1))) {
            tableScroll.setVisible(false);
            listHintLabel.setVisible(false);
            narrowHintLabel.setVisible(true);
            // Clearing the stored status makes both the reuse tests and the worker's change check
            // fail, so a later longer query is sent fresh.
            statusFilter = -1;
            return;
        }
        System.out.println("0: " + System.currentTimeMillis());
        // Reuse applies only when every filter matches the stored search; the text alone then
        // decides between local refiltering, keeping the hint, or a new fetch.
        if (statusFilter == statusValue && lastInStock == inStock && lastSold == sold
            && lastCategoryId == catId && lastSubcategoryId == subcatId) {
            // The new text contains the fetched text, so the rows already held cover it and only
            // the local filter runs. Example: "TOR" was fetched; typing "TORN" reloads the table
            // from the same results without a server call.
            if (lastFilteredText != null && text.indexOf(lastFilteredText) != (-1)) {
                loadTable(text);
                lastQuery = text;
                return;
            }
            // A null result came back for lastQuery and the new text is part of it, so the server
            // is not asked again and the hint stays. Example: "TORNI" gave null; deleting back to
            // "TORN" keeps the hint.
            if (!useCachedList && lastFilteredText == null && lastQuery.indexOf(text) != (-1)) {
                lastQuery = text;
                return;
            }
        }
        // The parameters are stored before the fetch, so a failed call below still records them
        // and the worker will not resend the same query until something changes.
        statusFilter = statusValue;
        lastInStock = inStock;
        lastSold = sold;
        lastCategoryId = catId;
        lastSubcategoryId = subcatId;
        lastQuery = text;
        // searchResults points at the shared cached list, so loadTable filters the whole cached
        // catalogue locally by text.
        if (useCachedList) {
            searchResults = facturacion.ent.DocumentTypes.cachedProducts;
        } else {
            try {
                // The customer call also receives branch, warehouse, quantity, amount, tax and
                // discount settings, and its rows carry the unit price in column 4 that loadTable
                // adds to the table.
                if (customerId != -1) {
                    searchResults = facturacion.app.AppContext.CatalogService.searchProductsForCustomer(facturacion.app.AppContext.Session,
                            facturacion.ent.DocumentTypes.defaultBranch.id, statusValue, inStock, sold,
                            priceList, text, customerId, branchId, warehouseId, quantity, includeTax, amount, applyDiscount,
                            catId, subcatId);
                } else {
                    searchResults = facturacion.app.AppContext.CatalogService.searchProducts(facturacion.app.AppContext.Session,
                            facturacion.ent.DocumentTypes.defaultBranch.id, statusValue, limitedSearch, inStock, sold,
                            priceList, text, catId, subcatId);
                }
            } catch (Exception ex) {
                // On error the table and the previous searchResults are left as they were.
                UtilI.showError(this, ex);
                return;
            }
        }
        System.out.println("4: " + System.currentTimeMillis());
        // A null result hides the table and shows the hint, and clearing lastFilteredText enables
        // the shorter-query shortcut on the next search.
        if (searchResults == null) {
            tableScroll.setVisible(false);
            listHintLabel.setVisible(false);
            narrowHintLabel.setVisible(true);
            lastFilteredText = null;
            return;
        }
        tableScroll.setVisible(true);
        listHintLabel.setVisible(true);
        narrowHintLabel.setVisible(false);
        // Remembers the text these results were fetched for, which the narrowing test in search
        // relies on.
        lastFilteredText = text;
        loadTable(text);
        System.out.println("5: " + System.currentTimeMillis());
    }

    /**
     * Rebuilds the table model from searchResults on every call, keeping only rows that match the
     * text; the visible columns depend on the customer mode, the price list and three permission
     * checks.
     */
    private void loadTable(String text) {
        String[] columns = new String[]{"Código", "Descripción", "Stock Bod", "Stock Total", "$ Precio U.", "F"};
        tableModel = new reutil.Informe(columns);
        tableModel.setTipoCol(2, reutil.Informe.COL_CANT);
        tableModel.setTipoCol(3, reutil.Informe.COL_CANT);
        tableModel.setTipoCol(4, reutil.Informe.COL_PREC);
        tableModel.formatearCifras(new int[]{2, 3, 4});
        // Without a customer the price column is dropped from the header, and rows below carry no
        // price cell.
        if (customerId == -1) {
            tableModel.eliminarColumna(4, true);
        }
        // The filter is formatted and uppercased; codes and barcodes are uppercased before
        // comparing, so code matching ignores case.
        String filter = Util.formatearMay(Util.formatear(text));
        for (int i = 0; i < searchResults.size(); i++) {
            boolean include = false;
            String code = "" + searchResults.get(i, 0);
            // A row matches when its code or barcode starts with the filter.
            if (code.toUpperCase().startsWith(filter)
                    || ("" + searchResults.getExtra(i, "codigoBarras")).toUpperCase().startsWith(filter)) {
                include = true;
            } else if (filter.startsWith("-") && code.toUpperCase().endsWith(filter)) {
                include = true;
            } else if (Util.matches(filter, "" + searchResults.get(i, 1))) {
                include = true;
            }
            if (!include) {
                continue;
            }
            // Each row is built as code, description, two stock cells, id, barcode, then the price
            // only in customer mode, and the image flag last; the column indices used after the
            // loop depend on this order.
            java.util.ArrayList row = new java.util.ArrayList();
            row.add(searchResults.get(i, 0));
            row.add(searchResults.get(i, 1));
            // The llevaStock extra must be an Integer; a zero leaves both stock cells blank.
            int llevaStock = ((Integer) searchResults.getExtra(i, "llevaStock")).intValue();
            if (llevaStock != 0) {
                row.add(Util.getCifraConPuntos(searchResults.getBigDecimal(i, 2), reutil.Informe.N_DEC_MIN_VISTOS_CANT));
                row.add(Util.getCifraConPuntos(searchResults.getBigDecimal(i, 3), reutil.Informe.N_DEC_MIN_VISTOS_CANT));
            } else {
                row.add("");
                row.add("");
            }
            row.add(searchResults.getExtra(i, "id"));
            row.add(searchResults.getExtra(i, "codigoBarras"));
            if (customerId != -1) {
                row.add(searchResults.get(i, 4));
            }
            row.add(searchResults.getExtra(i, "tieneImagen"));
            tableModel.agregarFila(row);
        }
        // The image flag sits at index 7 with the extra price cell and at 6 without it; the calls
        // below shift by one between the two layouts for the same reason.
        if (customerId != -1) {
            tableModel.copiarAExtra(7, "tieneImagen");
        } else {
            tableModel.copiarAExtra(6, "tieneImagen");
        }
        tableModel.pasarAExtra(5, "codigoBarras");
        tableModel.pasarAExtra(4, "id");
        // The image flag is shown in the F column: 0 becomes blank and 1 becomes F.
        if (customerId != -1) {
            tableModel.reemplazar(5, "0", "");
            tableModel.reemplazar(5, "1", "F");
        } else {
            tableModel.reemplazar(4, "0", "");
            tableModel.reemplazar(4, "1", "F");
        }
        // Passing any of the three permission checks keeps the stock columns; otherwise both stock
        // columns are dropped.
        if (reutil.Permiso.ok(502) || reutil.Permiso.ok(512) || reutil.Permiso.ok(513)) {
            // Each widths array has one entry per remaining column: with a price list and customer
            // six columns (code, description, two stocks, price, F), without a customer five.
            if (priceList != -1) {
                if (customerId != -1) {
                    int[] widths2 = new int[]{18, 36, 11, 11, 11, 3};
                    UtilI.fillTable(table, widths2, tableModel);
                } else {
                    int[] widths = new int[]{18, 57, 11, 11, 3};
                    UtilI.fillTable(table, widths, tableModel);
                }
            } else {
                // Without a price list only the total stock column stays, leaving five columns in
                // customer mode and four otherwise.
                tableModel.eliminarColumna("Stock Bod", true);
                if (customerId != -1) {
                    int[] widths = new int[]{18, 46, 12, 11, 3};
                    UtilI.fillTable(table, widths, tableModel);
                } else {
                    int[] widths = new int[]{18, 67, 12, 3};
                    UtilI.fillTable(table, widths, tableModel);
                }
            }
        } else {
            // With both stock columns removed, customer mode keeps code, description, price and F,
            // and the plain mode keeps three columns.
            tableModel.eliminarColumna("Stock Total", true);
            tableModel.eliminarColumna("Stock Bod", true);
            if (customerId != -1) {
                int[] widths2 = new int[]{18, 68, 11, 3};
                UtilI.fillTable(table, widths2, tableModel);
            } else {
                int[] widths2 = new int[]{18, 79, 3};
                UtilI.fillTable(table, widths2, tableModel);
            }
        }
    }

    /**
     * Shows the selected row's image, fetching it from the server only when the row's image flag
     * is nonzero; any other case clears the panel.
     */
    void loadSelectedImage() {
        int row = table.getSelectedRow();
        if (row == (-1)) {
            showImage((reutil.Archivo) null);
            return;
        } else {
            // getExtraInt returns an Integer, so a missing extra fails here rather than being read
            // as zero.
            if (tableModel.getExtraInt(row, "tieneImagen").intValue() == 0) {
                showImage((reutil.Archivo) null);
                return;
            }
            int productId = tableModel.getExtraInt(row, "id");
            reutil.Archivo file;
            try {
                file = facturacion.app.AppContext.CatalogService.getProductImage(facturacion.app.AppContext.Session, productId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                showImage((reutil.Archivo) null);
                return;
            }
            // A null file from the server clears the panel like a missing image.
            if (file == null) {
                showImage((reutil.Archivo) null);
                return;
            }
            showImage(file);
        }
    }

    /**
     * Decodes the file bytes with ImageIO; if decoding throws, the error is shown and the panel
     * keeps its previous image.
     */
    private void showImage(reutil.Archivo file) {
        if (file == null) {
            imagePanel.setImagen((java.awt.image.BufferedImage) null);
            return;
        }
        java.awt.image.BufferedImage image;
        try {
            image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(file.datos));
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        imagePanel.setImagen(image, true);
        repaint();
    }

    /**
     * Only the image panel click message is handled: it opens a non-modal detail dialog for the
     * selected product when that row has an image, then reloads the image and button state.
     */
    @Override
    public Object observar(Object source, int messageType, Object payload) {
        if (messageType == reutil.PanelLogo.CLICK) {
            int row = table.getSelectedRow();
            if (row == (-1)) {
                return null;
            }
            if (tableModel.getExtraInt(row, "tieneImagen").intValue() == 0) {
                return null;
            }
            // Any other message type, or a click with no row or no image, returns null without
            // action.
            int productId = tableModel.getExtraInt(row, "id");
            try {
                new ProductDetailDialog(this, false, productId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return null;
            }
            loadSelectedImage();
            updateButtons();
        }
        return null;
    }

    /**
     * Builds the controls on an absolute layout and registers this dialog as the listener for each
     * control, whose events the dispatch methods below route by source.
     */
    private void initComponents() {
        statusGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        listHintLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        filterPanel = new javax.swing.JPanel();
        statusPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();
        soldCheck = new javax.swing.JCheckBox();
        inStockCheck = new javax.swing.JCheckBox();
        tableScroll = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        narrowHintLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        updatePanel = new javax.swing.JPanel();
        waitLabel = new javax.swing.JLabel();
        updateButton = new javax.swing.JButton();
        detailPanel = new javax.swing.JPanel();
        newButton = new javax.swing.JButton();
        detailButton = new javax.swing.JButton();
        imageHolder = new javax.swing.JPanel();
        categoryPanel = new javax.swing.JPanel();
        categoryCheck = new javax.swing.JCheckBox();
        categoryField = new javax.swing.JTextField();
        categoryButton = new javax.swing.JButton();
        // The window is disposed on close by Swing as well; windowClosing also sets closeRequested
        // so the worker thread ends.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Producto");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        listHintLabel.setText("o seleccione de la lista :");
        mainPanel.add(listHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));
        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 126, -1));
        searchLabel.setText("Busque por CÓDIGO o parte de descripción :");
        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
        filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));
        statusPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));
        statusGroup.add(activeRadio);
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);
        statusPanel.add(activeRadio);
        statusGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);
        statusPanel.add(inactiveRadio);
        statusGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);
        statusPanel.add(bothRadio);
        filterPanel.add(statusPanel);
        soldCheck.setText("Se Vende");
        soldCheck.addItemListener(this);
        filterPanel.add(soldCheck);
        inStockCheck.setText("En Stock");
        inStockCheck.addItemListener(this);
        filterPanel.add(inStockCheck);
        mainPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 432, 486, -1));
        table.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{},
                new String[]{"Código", "Descripción", "Stock"}));
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
        table.addKeyListener(this);
        tableScroll.setViewportView(table);
        mainPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 612, 351));
        narrowHintLabel.setForeground(new java.awt.Color(255, 0, 0));
        narrowHintLabel.setText("<-  SEA MÁS ESPECÍFICO");
        mainPanel.add(narrowHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 36, -1, -1));
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 7, 2));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(558, 468, 234, 36));
        updatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Este listado podría NO estar actualizado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(255, 0, 0)));
        updatePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        waitLabel.setForeground(new java.awt.Color(255, 0, 0));
        waitLabel.setText("Esto podría tomar varios segundos.");
        updatePanel.add(waitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 45, -1, -1));
        updateButton.setText("Actualizar Ahora");
        updateButton.addActionListener(this);
        updatePanel.add(updateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 18, -1, -1));
        mainPanel.add(updatePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(639, 234, 153, 63));
        detailPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 8, 2));
        newButton.setText("Agregar Nuevo");
        newButton.addActionListener(this);
        detailPanel.add(newButton);
        detailButton.setText("Ver Detalle");
        detailButton.addActionListener(this);
        detailPanel.add(detailButton);
        mainPanel.add(detailPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 468, 306, 36));
        imageHolder.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        imageHolder.setFocusable(false);
        imageHolder.setLayout(new java.awt.BorderLayout());
        mainPanel.add(imageHolder, new org.netbeans.lib.awtextra.AbsoluteConstraints(639, 81, 144, 135));
        categoryPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 5));
        categoryCheck.setText("Categoría   ");
        categoryCheck.addItemListener(this);
        categoryPanel.add(categoryCheck);
        categoryField.setEditable(false);
        categoryField.setPreferredSize(new java.awt.Dimension(250, 20));
        categoryPanel.add(categoryField);
        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        categoryPanel.add(categoryButton);
        mainPanel.add(categoryPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 18, 477, 36));
        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 792, 504));
        pack();
    }

    /**
     * Routes each action event by source to its handler; sources not listed are ignored.
     */
    public void actionPerformed(java.awt.event.ActionEvent event) {
        if (event.getSource() == searchField) {
            onSearchAction(event);
        } else if (event.getSource() == acceptButton) {
            onAcceptClicked(event);
        } else if (event.getSource() == cancelButton) {
            onCancelClicked(event);
        } else if (event.getSource() == updateButton) {
            updateNow(event);
        } else if (event.getSource() == newButton) {
            onAddNew(event);
        } else if (event.getSource() == detailButton) {
            onDetailClicked(event);
        } else if (event.getSource() == categoryButton) {
            chooseCategory(event);
        }
    }

    public void itemStateChanged(java.awt.event.ItemEvent event) {
        if (event.getSource() == activeRadio) {
            onActiveSelected(event);
        } else if (event.getSource() == inactiveRadio) {
            onInactiveSelected(event);
        } else if (event.getSource() == bothRadio) {
            onBothSelected(event);
        } else if (event.getSource() == soldCheck) {
            onFilterChanged(event);
        } else if (event.getSource() == inStockCheck) {
            onStockToggled(event);
        } else if (event.getSource() == categoryCheck) {
            onCategoryToggled(event);
        }
    }

    /**
     * Keys in the search field handle down arrow and F2; keys in the table handle Enter.
     */
    public void keyPressed(java.awt.event.KeyEvent event) {
        if (event.getSource() == searchField) {
            handleKeyDown(event);
        } else if (event.getSource() == table) {
            handleEnterKey(event);
        }
    }

    public void keyReleased(java.awt.event.KeyEvent event) {
    }

    public void keyTyped(java.awt.event.KeyEvent event) {
    }

    public void mouseClicked(java.awt.event.MouseEvent event) {
        if (event.getSource() == table) {
            handleDoubleClick(event);
        }
    }

    public void mouseEntered(java.awt.event.MouseEvent event) {
    }

    public void mouseExited(java.awt.event.MouseEvent event) {
    }

    public void mousePressed(java.awt.event.MouseEvent event) {
    }

    public void mouseReleased(java.awt.event.MouseEvent event) {
    }

    public void mouseDragged(java.awt.event.MouseEvent event) {
    }

    public void mouseMoved(java.awt.event.MouseEvent event) {
        if (event.getSource() == table) {
            updateTooltip(event);
        }
    }

    public void windowActivated(java.awt.event.WindowEvent event) {
    }

    public void windowClosed(java.awt.event.WindowEvent event) {
    }

    /**
     * Setting the flag lets the worker thread see the close and stop polling.
     */
    public void windowClosing(java.awt.event.WindowEvent event) {
        if (event.getSource() == this) {
            closeDialog(event);
        }
    }

    public void windowDeactivated(java.awt.event.WindowEvent event) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent event) {
    }

    public void windowIconified(java.awt.event.WindowEvent event) {
    }

    public void windowOpened(java.awt.event.WindowEvent event) {
    }

    private javax.swing.JButton acceptButton;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JCheckBox categoryCheck;
    private javax.swing.JButton categoryButton;
    private javax.swing.JTextField categoryField;
    private javax.swing.JPanel categoryPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton detailButton;
    private javax.swing.JPanel detailPanel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JCheckBox inStockCheck;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JPanel imageHolder;
    private javax.swing.JLabel listHintLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton newButton;
    private javax.swing.JLabel narrowHintLabel;
    private javax.swing.JTable table;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JTextField searchField;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JCheckBox soldCheck;
    private javax.swing.JPanel updatePanel;
    private javax.swing.JButton updateButton;
    private javax.swing.JLabel waitLabel;

    /**
     * Only a double click confirms, and only while a row is selected.
     */
    private void handleDoubleClick(java.awt.event.MouseEvent event) {
        if (event.getClickCount() != 2) return;
        if (table.getSelectedRow() == (-1)) return;
        confirmSelection();
    }

    /**
     * Records the choice from the current selection and requests the close; it does not itself
     * hide the dialog.
     */
    private void confirmSelection() {
        if (!multiSelect) {
            int row = table.getSelectedRow();
            selectedId = tableModel.getExtraInt(row, "Id");
        } else {
            int[] selectedRows = table.getSelectedRows();
            java.util.Vector products = new java.util.Vector();
            for (int i = 0; i < selectedRows.length; i++) {
                int row = selectedRows[i];
                int id = ((Integer) tableModel.getExtra(row, "Id")).intValue();
                try {
                    products.add(facturacion.app.AppContext.CatalogService.getProduct(facturacion.app.AppContext.Session, id));
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
            }
            selectedItems = products;
            // The first selected product also becomes selectedId, so getSelectedId works in both
            // modes.
            if (products.size() > 0) {
                selectedId = ((facturacion.ent.Product2) products.get(0)).id;
            }
        }
        closeRequested = true;
    }

    private void handleEnterKey(java.awt.event.KeyEvent event) {
        if (event.getKeyCode() != 10) return; // Enter key
        int row = table.getSelectedRow();
        if (row == (-1)) return;
        confirmSelection();
    }

    private void onBothSelected(java.awt.event.ItemEvent event) {
        if (bothRadio.isSelected()) {
            updateButtons();
            searchField.requestFocus();
        }
    }

    private void onInactiveSelected(java.awt.event.ItemEvent event) {
        if (inactiveRadio.isSelected()) {
            updateButtons();
            searchField.requestFocus();
        }
    }

    private void onActiveSelected(java.awt.event.ItemEvent event) {
        if (activeRadio.isSelected()) {
            updateButtons();
            searchField.requestFocus();
        }
    }

    private void onStockToggled(java.awt.event.ItemEvent event) {
        if (inStockCheck.isSelected() && !activeRadio.isSelected()) {
            activeRadio.setSelected(true);
        } else {
            updateButtons();
        }
        searchField.requestFocus();
    }

    /**
     * Down arrow moves the selection into the table: no selection selects the first row, otherwise
     * the next row, stopping at the last row.
     */
    private void handleKeyDown(java.awt.event.KeyEvent event) {
        if (tableModel != null && event.getKeyCode() == 40) { // 40 = Down arrow
            int row = table.getSelectedRow();
            if (row == (-1)) {
                if (tableModel.size() > 0) {
                    table.setRowSelectionInterval(0, 0);
                }
            } else {
                // Example: with 5 rows and row 4 selected nothing moves, since 4 is not below 5 -
                // 1.
                if (row < tableModel.size() - 1) {
                    table.setRowSelectionInterval(row + 1, row + 1);
                }
            }
            // Focus moves to the table so further keys reach the table handler.
            table.requestFocus();
        } else if (event.getKeyCode() == 113) { // F2 = add
            addNewProduct();
        }
    }

    /**
     * Enter in the search field normalises the text in place and returns on empty text; an exact
     * code match closes the dialog, otherwise a message is shown.
     */
    private void onSearchAction(java.awt.event.ActionEvent event) {
        searchField.setText(Util.formatear(searchField.getText()));
        if (searchField.getText().length() == 0) {
            return;
        }
        // check exact matches in current result set
        for (int i = 0; tableModel != null && i < tableModel.size(); i++) {
            // The match ignores case and compares only the code column of the rows currently
            // shown.
            if (searchField.getText().equalsIgnoreCase("" + tableModel.get(i, 0))) {
                selectedId = tableModel.getExtraInt(i, "id");
                closeRequested = true;
                return;
            }
        }
        // check server for exact match
        try {
            selectedObject = facturacion.app.AppContext.CatalogService.findProductByCode(facturacion.app.AppContext.Session, searchField.getText());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // A server match is kept only when its status is 0; any other status clears selectedObject
        // and falls through to the not-found message.
        if (selectedObject != null) {
            if (((facturacion.ent.Product2) selectedObject).status == 0) {
                closeRequested = true;
                return;
            }
            selectedObject = null;
        }
        UtilI.showMessage(this, "No se encuentra producto con ese código.");
    }

    private void onAddNew(java.awt.event.ActionEvent event) {
        addNewProduct();
    }

    /**
     * Guarded by the add button's state, so F2 obeys the same permission and locked-stock rules as
     * the button.
     */
    private void addNewProduct() {
        if (!newButton.isEnabled() || !newButton.isVisible()) return;
        String supplierCode = Util.formatear(searchField.getText());
        if (supplierCode.length() > 0) {
            if (supplierCode.indexOf(" ") == -1) {
                if (supplierCode.length() >= 5) {
                }
            }
        }
        ProductDetailDialog detail;
        // initialFilter, given only through the constructor with initial text, is passed on to the
        // new-product dialog.
        if (initialFilter == null) {
            detail = new ProductDetailDialog(this, true, -1, -1);
        } else {
            detail = new ProductDetailDialog(this, true, -1, -1, initialFilter);
        }
        // A null result means the detail dialog produced no product, and the search dialog stays
        // open.
        if (detail.getResult() == null) {
            return;
        }
        selectedObject = detail.getResult();
        closeRequested = true;
    }

    private void onAcceptClicked(java.awt.event.ActionEvent event) {
        confirmSelection();
    }

    private void onCancelClicked(java.awt.event.ActionEvent event) {
        closeRequested = true;
    }

    /**
     * Returns -1 when nothing was chosen, after a cancel, or when the choice is a newly added
     * product.
     */
    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Returns the cached product first; otherwise fetches it by selectedId and caches it, so
     * repeated calls hit the server only once. A failed fetch shows the error and returns null.
     */
    public facturacion.ent.Product2 getSelectedProduct() {
        if (selectedObject != null) {
            return (facturacion.ent.Product2) selectedObject;
        }
        if (selectedId == -1) {
            return null;
        }
        try {
            selectedObject = facturacion.app.AppContext.CatalogService.getProduct(facturacion.app.AppContext.Session, selectedId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return null;
        }
        return (facturacion.ent.Product2) selectedObject;
    }

    /**
     * In single-select mode wraps the chosen product in a new one-element vector and keeps it for
     * later calls; returns null when nothing was chosen.
     */
    public java.util.Vector getSelectedProducts() {
        if (selectedItems == null && getSelectedProduct() != null) {
            selectedItems = new java.util.Vector();
            selectedItems.add((facturacion.ent.Product2) selectedObject);
            return selectedItems;
        }
        return selectedItems;
    }

    private void closeDialog(java.awt.event.WindowEvent event) {
        closeRequested = true;
    }

    /**
     * Refreshes the shared cache; the current table is not reloaded here.
     */
    private void updateNow(java.awt.event.ActionEvent event) {
        try {
            facturacion.ent.DocumentTypes.refreshCache();
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Opens the selected product's detail dialog modally; the selection and dialog state are left
     * as they were.
     */
    private void onDetailClicked(java.awt.event.ActionEvent event) {
        int row = table.getSelectedRow();
        if (row == (-1)) return;
        int id = tableModel.getExtraInt(row, "id");
        new ProductDetailDialog(this, true, id);
    }

    private void onFilterChanged(java.awt.event.ItemEvent event) {
        updateButtons();
        searchField.requestFocus();
    }

    /**
     * Shows the full description as a wrapped HTML tooltip when the pointer is over a description
     * longer than 25 characters; other cells get no tooltip.
     */
    private void updateTooltip(java.awt.event.MouseEvent event) {
        int row = table.rowAtPoint(event.getPoint());
        int col = table.columnAtPoint(event.getPoint());
        if (row == (-1) || col == (-1)) {
            table.setToolTipText(null);
            return;
        }
        // The column is found by header name, since the number of columns before it varies with
        // mode and permissions.
        if (!table.getColumnName(col).equalsIgnoreCase("descripción")) {
            table.setToolTipText(null);
            return;
        }
        // The view row is used directly as the model row, so the table and tableModel must keep
        // the same row order.
        String desc = "" + tableModel.get(row, tableModel.getNCol("descripción"));
        if (desc.length() > 25) {
            desc = Util.wrapText(desc, true);
            desc = "<html>" + desc + "</html>";
            table.setToolTipText(Util.toDisplayText(desc));
        } else {
            table.setToolTipText(null);
        }
    }

    /**
     * Lets the user pick a category or subcategory from a tree; closing without a choice leaves
     * the filter as it was.
     */
    private void chooseCategory(java.awt.event.ActionEvent event) {
        CategoryTreeDialog tree = new CategoryTreeDialog(this, true);
        if (tree.getSelected() == null) return;
        // Category and subcategory are exclusive: setting one clears the other, so search passes
        // only one id.
        if (tree.isCategoryNode()) {
            category = (facturacion.ent.Category) tree.getSelected();
            subcategory = null;
        } else {
            subcategory = (facturacion.ent.Subcategory) tree.getSelected();
            category = null;
        }
        categoryField.setText(tree.getSelectedText());
        // Ticking the check fires onCategoryToggled, which may already run a search; the runSearch
        // call after it then finds the same parameters and may only refilter the table.
        categoryCheck.setSelected(true);
        runSearch();
    }

    /**
     * Keeps the check consistent with the stored choice and searches only when the check state
     * differs from the category state of the last search.
     */
    private void onCategoryToggled(java.awt.event.ItemEvent event) {
        if (categoryCheck.isSelected()) {
            // The check cannot be ticked before a category or subcategory has been chosen.
            if (category == null && subcategory == null) {
                categoryCheck.setSelected(false);
                return;
            }
            // Searches only if the last search had no category, avoiding a repeat when the check
            // is merely re-ticked.
            if (lastCategoryId == (-1) && lastSubcategoryId == (-1)) {
                runSearch();
            }
        } else {
            // Unticking searches only if the last search used a category.
            if (lastCategoryId != (-1) || lastSubcategoryId != (-1)) {
                runSearch();
            }
        }
    }

    /**
     * Runs a search at once on the event thread from the current controls, without waiting for the
     * worker's poll.
     */
    private void runSearch() {
        // With no radio selected this defaults to both, whereas the worker defaults to active.
        int statusValue = facturacion.ent.DocumentTypes.STATUS_BOTH; // both
        if (activeRadio.isSelected()) {
            statusValue = facturacion.ent.DocumentTypes.STATUS_ACTIVE;
        } else if (inactiveRadio.isSelected()) {
            statusValue = facturacion.ent.DocumentTypes.STATUS_INACTIVE;
        }
        boolean inStock = inStockCheck.isSelected();
        boolean sold = soldCheck.isSelected();
        // The raw field text is used here, not the formatted searchText that the worker compares.
        String text = searchField.getText();
        search(statusValue, inStock, sold, text);
    }
}
