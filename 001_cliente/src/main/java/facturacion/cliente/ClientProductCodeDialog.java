/*
 * Shows, for one chosen client, a list of products with the codes that client uses for them, and
 * lets a permitted user add, change or remove those codes. search() copies the filter widgets
 * (sort order, classification, category or subcategory, search text, and the flags for products
 * without a client code and for inactive products) into fields. loadResults() sends those fields
 * to the report service and fills the prices table and the totals table from the returned report.
 * Each edit action calls the catalog service with a row's product id and the client id from the
 * last search, then reruns the same query. updateButtonStates() is called after each of these
 * steps and on every settled table selection, so the buttons follow the current client, result and
 * row.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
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

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.Client;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Registers itself as the listener for its own buttons, check boxes, search field and prices
 * table, and routes each event by comparing the event source with those components.
 */
public class ClientProductCodeDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * The client passed is null, so the client field stays empty and Consultar stays disabled
     * until a client is picked.
     */
    public ClientProductCodeDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initialize((Client) null);
    }

    /**
     * The order is required: the components must exist before the listener is added and the fields
     * are written. If the classification cannot be loaded, the dialog is disposed and returns
     * without being shown.
     */
    private void initialize(Client aClient) {
        buildUI();

        pricesTable.getSelectionModel().addListSelectionListener(new SelectionButtonUpdater2(this));

        try {
            // Classification 1 is the starting classification filter; chooseClassification can
            // replace it before a search.
            classification = AppContext.DataAccess.getClassification(AppContext.Session, 1);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            this.dispose();
            return;
        }
        classificationField.setText(classification.name);

        if (aClient != null) {
            client = aClient;
            clientField.setText(client.name);
        }

        updateButtonStates();

        // The box starts unchecked, so this change fires onCodeToggled, which refreshes the
        // buttons and moves focus to the search field.
        codeCheckBox.setSelected(true);

        UtilI.showWindow(this);
    }

    /**
     * Consultar needs a client, and Exportar and Agregar need a result from an earlier query.
     * Modificar needs a selected row. Quitar also needs queryResult.tieneAlgo to be true for
     * column 3 of that row, the same column that modifyCode offers as the current client code.
     */
    final void updateButtonStates() {
        searchButton.setEnabled(client != null);
        exportButton.setEnabled(queryResult != null);
        int selrow = pricesTable.getSelectedRow();
        addCodeButton.setEnabled(queryResult != null);
        removeCodeButton.setEnabled(selrow != -1 && queryResult.tieneAlgo(selrow, 3));
        modifyCodeButton.setEnabled(selrow != -1);
        // editing client codes requires permission 188
        if (!Permiso.ok(188)) {
            addCodeButton.setEnabled(false);
            modifyCodeButton.setEnabled(false);
            removeCodeButton.setEnabled(false);
        }
    }

    private ButtonGroup sortGroup;
    private ButtonGroup optionGroup;
    private JPanel mainPanel;
    private JScrollPane filterScrollPane;
    private JPanel filterContainer;
    private JPanel filterPanel;
    private JScrollPane summaryScrollPane;
    private JTable summaryTable;
    private JScrollPane pricesScrollPane;
    private JPanel optionsPanel;
    private JLabel sortLabel;
    private JLabel clientLabel;
    private JTextField clientField;
    private JButton clientButton;
    private JTextField categoryField;
    private JButton categoryButton;
    private JCheckBox categoryCheckBox;
    private JCheckBox inactiveCheckBox;
    private JCheckBox codeCheckBox;
    private JTextField searchField;
    private JCheckBox noCustomerCodeCheckBox;
    private JLabel classificationLabel;
    private JTextField classificationField;
    private JButton classificationButton;
    private JComboBox sortCombo;
    private JPanel searchButtonPanel;
    private JButton searchButton;
    private JButton exportButton;
    private JPanel priceButtonPanel;
    private JPanel priceActionPanel;
    private JLabel selectedRowLabel;
    private JButton addCodeButton;
    private JButton modifyCodeButton;
    private JButton removeCodeButton;
    private JPanel pricesPanel;
    private JTable pricesTable;

    /**
     * Report from the last successful loadResults. It is null until then, and that null state
     * keeps export and add disabled.
     */
    private Informe queryResult;
    private Client client;
    private Classification classification;
    private Category category;
    private Subcategory subcategory;
    /**
     * These ids are a copy of the filters taken by the last search, with -1 before any search. On
     * each search, categoryId and subcategoryId are reset to -1 and at most one of them gets a
     * real id. The edit actions use clientId, so they act on the client of the last search.
     */
    private int clientId = -1;
    private int classificationId = -1;
    private int categoryId = -1;
    private int subcategoryId = -1;
    /**
     * Null unless the code/description box was checked and the field held text when the last
     * search ran.
     */
    private String searchText = null;
    private boolean includeNoCustomerCode = false;
    private boolean includeInactive = false;

    /**
     * Pressing Enter in the search field runs the same search as the Consultar button.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == clientButton) {
            chooseClient(evt);
        } else if (evt.getSource() == categoryButton) {
            chooseCategory(evt);
        } else if (evt.getSource() == searchField) {
            onSearchFieldAction(evt);
        } else if (evt.getSource() == classificationButton) {
            chooseClassification(evt);
        } else if (evt.getSource() == searchButton) {
            onSearchClicked(evt);
        } else if (evt.getSource() == exportButton) {
            exportReport(evt);
        } else if (evt.getSource() == addCodeButton) {
            addCode(evt);
        } else if (evt.getSource() == removeCodeButton) {
            removeCode(evt);
        } else if (evt.getSource() == modifyCodeButton) {
            modifyCode(evt);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == categoryCheckBox) {
            onCategoryToggled(evt);
        } else if (evt.getSource() == codeCheckBox) {
            onCodeToggled(evt);
        }
    }

    /**
     * Only clicks on the prices table are handled; the other mouse callbacks are empty.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == pricesTable) {
            openPriceDialog(event);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Exports the last report under a fixed file name. The button is enabled only once queryResult
     * exists.
     */
    private void exportReport(ActionEvent evt) {
        try {
            queryResult.exportar(this, "Informe_ListaCodigosClienteParaProductos.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Acts only on a double click with a row selected. It reads the row's hidden "Id" value from
     * the report and opens a non-modal ProductDetailDialog for it. The table row index is used
     * directly as the report row index.
     */
    private void openPriceDialog(MouseEvent event) {
        if (event.getClickCount() != 2) {
            return;
        }
        if (pricesTable.getSelectedRow() == -1) {
            return;
        }
        int selRow = pricesTable.getSelectedRow();
        int id = (Integer) queryResult.getExtra(selRow, "Id");
        ProductDetailDialog dialog = new facturacion.cliente.ProductDetailDialog(this, false, id);
    }

    /**
     * Keeps the category filter from being checked while neither a category nor a subcategory has
     * been chosen. search() depends on this, because it reads subcategory.id whenever the box is
     * checked and category is null.
     */
    private void onCategoryToggled(ItemEvent evt) {
        if (category == null && subcategory == null) {
            categoryCheckBox.setSelected(false);
        }
    }

    /**
     * The modal tree dialog returns either a category node or a subcategory node. Exactly one of
     * the two fields is kept and the other is cleared. Checking the box here passes the
     * onCategoryToggled test because one of the fields is now set.
     */
    private void chooseCategory(ActionEvent evt) {
        CategoryTreeDialog dialog = new CategoryTreeDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        } else if (dialog.isCategoryNode()) {
            category = (Category) dialog.getSelected();
            subcategory = null;
        } else {
            subcategory = (Subcategory) dialog.getSelected();
            category = null;
        }
        categoryField.setText(dialog.getSelectedText());
        categoryCheckBox.setSelected(true);
        searchField.requestFocus();
    }

    private void onSearchClicked(ActionEvent evt) {
        search();
    }

    /**
     * Takes a snapshot of the widgets into the query fields, then runs the query.
     * UtilI.commitEdits is called before any field is read. Example: box checked with a
     * subcategory chosen gives categoryId -1 and subcategoryId set to subcategory.id. An unchecked
     * box leaves both at -1.
     */
    private void search() {
        if (client == null) {
            UtilI.showMessage(this, "Indique CLIENTE");
            return;
        }
        UtilI.commitEdits(this);

        classificationId = classification.id;

        categoryId = -1;
        subcategoryId = -1;
        searchText = null;

        if (categoryCheckBox.isSelected()) {
            if (category != null) {
                categoryId = category.id;
            } else {
                subcategoryId = subcategory.id;
            }
        }
        clientId = client.id;

        // Empty text leaves searchText null even when the box is checked.
        if (codeCheckBox.isSelected() && searchField.getText().length() != 0) {
            searchText = searchField.getText();
        }

        includeNoCustomerCode = noCustomerCodeCheckBox.isSelected();

        includeInactive = inactiveCheckBox.isSelected();

        loadResults();
    }

    /**
     * Reuses the filter fields from the last search, so the reload after an edit repeats that
     * query. Only the sort index is read live from the combo. On failure, the earlier queryResult
     * and table contents stay as they were.
     */
    private void loadResults() {
        try {
            queryResult = AppContext.ReportService.queryClientProductCodes(AppContext.Session,
                    sortCombo.getSelectedIndex(), clientId,
                    classificationId, categoryId, subcategoryId, searchText, includeNoCustomerCode, includeInactive);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Five width values go to UtilI.fillTable for the prices table; the totals table below
        // gets two.
        int[] columnWidths = new int[]{12, 11, 13, 13, 51};
        UtilI.fillTable(pricesTable, columnWidths, queryResult, 740);

        int[] sx = new int[]{60, 40};
        UtilI.fillTable(summaryTable, sx, queryResult.getInfTotales());

        updateButtonStates();
    }

    /**
     * Changes the client field and enables Consultar, but clientId keeps the previous value until
     * the next search. Edits made before searching again still go to the earlier client.
     */
    private void chooseClient(ActionEvent evt) {
        ClientSelectDialog dialog = new ClientSelectDialog(this, true);
        if (dialog.getResult() == null) {
            return;
        }
        client = (Client) dialog.getResult();
        clientField.setText("" + client);
        updateButtonStates();
        searchField.requestFocus();
    }

    /**
     * After confirmation, deletes the code that links the selected row's product id to clientId.
     * The table is then reloaded from the same filters.
     */
    private void removeCode(ActionEvent evt) {
        if (!UtilI.confirm(this, "Está seguro?")) {
            return;
        }
        int selrow = pricesTable.getSelectedRow();
        int id = (Integer) queryResult.getExtra(selrow, "Id");
        try {
            AppContext.CatalogService.deleteClientCode(AppContext.Session, id, clientId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadResults();
        // Keeps the selection at the same row index after the table is refilled, if that row still exists.
        if (selrow < pricesTable.getRowCount()) {
            pricesTable.setRowSelectionInterval(selrow, selrow);
        }
    }

    /**
     * Offers the value in column 3 of the selected row as the default text. Cancelling returns
     * null and changes nothing. Otherwise the new code is stored for the row's product and
     * clientId, and the same row index is selected again after the reload.
     */
    private void modifyCode(ActionEvent evt) {
        int selrow = pricesTable.getSelectedRow();
        int id = queryResult.getExtraInt(selrow, "id");
        String id2String = UtilI.askText(this, "Código dado por el Cliente seleccionado?", ""
                + queryResult.get(selrow, 3));
        if (id2String == null) {
            return;
        }
        try {
            AppContext.CatalogService.updateClientCode(AppContext.Session, id, clientId, id2String);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadResults();
        pricesTable.setRowSelectionInterval(selrow, selrow);
    }

    /**
     * Runs in two steps: pick a product, then enter the client's code for it. Cancelling either
     * step aborts without calling the service. The new link uses clientId from the last search.
     */
    private void addCode(ActionEvent evt) {
        ProductSearchDialog diag = new ProductSearchDialog(this, true);
        if (diag.getSelectedProduct() == null) {
            return;
        }
        Product2 product = diag.getSelectedProduct();
        String id2String = UtilI.askText((JDialog) this, "Código dado por el Cliente seleccionado?", (String) null);
        if (id2String == null) {
            return;
        }
        try {
            AppContext.CatalogService.addClientCode(AppContext.Session, product.id, clientId, id2String);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadResults();
        updateButtonStates();
    }

    /**
     * The box does not enable or disable the search field. search() only uses the text when the
     * box is checked.
     */
    private void onCodeToggled(ItemEvent evt) {
        updateButtonStates();
        if (codeCheckBox.isSelected()) {
            searchField.requestFocus();
        }
    }

    private void onSearchFieldAction(ActionEvent evt) {
        search();
    }

    /**
     * The new classification takes effect at the next search, because classificationId is copied
     * only there.
     */
    private void chooseClassification(ActionEvent evt) {
        ClassificationListDialog dialog = new ClassificationListDialog(this, true);
        if (dialog.getSelectedValue() == null) {
            return;
        }
        classification = dialog.getSelectedValue();
        classificationField.setText(classification.name);
    }

    /**
     * Builds every component, lays out the filter area with absolute coordinates, and registers
     * this dialog as the listener for the buttons, the two listening check boxes, the search field
     * and the prices table. pack() then sizes the dialog from the preferred sizes.
     */
    private void buildUI() {

        sortGroup = new ButtonGroup();
        optionGroup = new ButtonGroup();
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        filterContainer = new JPanel();
        filterScrollPane = new JScrollPane();
        filterPanel = new JPanel();
        sortLabel = new JLabel();
        clientLabel = new JLabel();
        clientField = new JTextField();
        clientButton = new JButton();
        categoryField = new JTextField();
        categoryButton = new JButton();
        categoryCheckBox = new JCheckBox();
        inactiveCheckBox = new JCheckBox();
        codeCheckBox = new JCheckBox();
        searchField = new JTextField();
        noCustomerCodeCheckBox = new JCheckBox();
        classificationLabel = new JLabel();
        classificationField = new JTextField();
        classificationButton = new JButton();
        sortCombo = new JComboBox();
        searchButtonPanel = new JPanel();
        searchButton = new JButton();
        exportButton = new JButton();
        summaryScrollPane = new JScrollPane();
        summaryTable = new JTable();
        pricesPanel = new JPanel();
        pricesScrollPane = new JScrollPane();
        pricesTable = new JTable();
        priceButtonPanel = new JPanel();
        priceActionPanel = new JPanel();
        addCodeButton = new JButton();
        selectedRowLabel = new JLabel();
        removeCodeButton = new JButton();
        modifyCodeButton = new JButton();

        // Closing the window disposes the dialog instead of only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Lista de Productos, vista c/Códigos dados por Cliente");
        mainPanel.setPreferredSize(new Dimension(792, 500));
        mainPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
                "Opciones", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
                javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        optionsPanel.setPreferredSize(new Dimension(738, 198));
        optionsPanel.setLayout(new BorderLayout());

        summaryScrollPane.setPreferredSize(new Dimension(225, 402));

        summaryTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{},
                new String[]{

                }));
        summaryScrollPane.setViewportView(summaryTable);

        optionsPanel.add(summaryScrollPane, BorderLayout.EAST);

        filterPanel.setPreferredSize(new Dimension(500, 410));
        filterPanel.setLayout(new BorderLayout());

        filterScrollPane.setBorder(null);

        filterContainer.setLayout(new AbsoluteLayout());

        sortLabel.setText("Ordenamiento");
        filterContainer.add(sortLabel, new AbsoluteConstraints(27, 9, -1, -1));

        clientLabel.setText("Cliente");
        filterContainer.add(clientLabel, new AbsoluteConstraints(27, 36, -1, -1));

        clientField.setEditable(false);
        filterContainer.add(clientField, new AbsoluteConstraints(135, 36, 261, -1));

        clientButton.setText("...");
        clientButton.addActionListener(this);

        filterContainer.add(clientButton, new AbsoluteConstraints(396, 36, -1, -1));

        categoryField.setEditable(false);
        filterContainer.add(categoryField, new AbsoluteConstraints(135, 63, 261, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);

        filterContainer.add(categoryButton, new AbsoluteConstraints(396, 63, -1, -1));

        categoryCheckBox.setText("Categoría");
        categoryCheckBox.addItemListener(this);

        filterContainer.add(categoryCheckBox, new AbsoluteConstraints(9, 63, -1, -1));

        inactiveCheckBox.setText("Incluir productos inactivos");
        filterContainer.add(inactiveCheckBox, new AbsoluteConstraints(9, 144, -1, -1));

        codeCheckBox.setText("Código / desc.");
        codeCheckBox.addItemListener(this);

        filterContainer.add(codeCheckBox, new AbsoluteConstraints(9, 90, -1, -1));
        searchField.addActionListener(this);

        filterContainer.add(searchField, new AbsoluteConstraints(135, 90, 135, -1));

        noCustomerCodeCheckBox.setText("Ver incluso productos sin código cliente");
        filterContainer.add(noCustomerCodeCheckBox, new AbsoluteConstraints(9, 117, -1, -1));

        classificationLabel.setText("Clasificación");
        filterContainer.add(classificationLabel, new AbsoluteConstraints(27, 171, -1, -1));

        classificationField.setEditable(false);
        filterContainer.add(classificationField, new AbsoluteConstraints(135, 171, 135, -1));

        classificationButton.setText("...");
        classificationButton.addActionListener(this);

        filterContainer.add(classificationButton, new AbsoluteConstraints(270, 171, -1, -1));

        // The selected index, not the label, is passed to queryClientProductCodes. Reordering or
        // inserting entries therefore changes which index each label sends.
        sortCombo.setModel(new DefaultComboBoxModel(new String[]{
            "Descripción->Código(interno)",
            "Descripción->Código(cliente)",
            "Código(interno)->Descripción",
            "Código(cliente)->Descripción",
            "Categoría->Subcategoría->Descripción->Código(interno)",
            "Categoría->Subcategoría->Descripción->Código(cliente)",
            "Categoría->Subcategoría->Código(interno)",
            "Categoría->Subcategoría->Código(cliente)"
        }));
        filterContainer.add(sortCombo, new AbsoluteConstraints(135, 9, 261, -1));

        filterScrollPane.setViewportView(filterContainer);

        filterPanel.add(filterScrollPane, BorderLayout.CENTER);

        searchButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        searchButton.setText("Consultar");
        searchButton.addActionListener(this);

        searchButtonPanel.add(searchButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        searchButtonPanel.add(exportButton);

        filterPanel.add(searchButtonPanel, BorderLayout.SOUTH);

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        pricesPanel.setBorder(BorderFactory.createTitledBorder(null, "Precios",
                javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,
                new Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        pricesPanel.setLayout(new BorderLayout());

        // Both tables start with empty models and get their columns and rows only from
        // loadResults.
        pricesTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        // Mouse clicks are needed for the double click that opens the product detail dialog.
        pricesTable.addMouseListener(this);

        pricesScrollPane.setViewportView(pricesTable);

        pricesPanel.add(pricesScrollPane, BorderLayout.CENTER);

        priceButtonPanel.setLayout(new BorderLayout());

        addCodeButton.setText("Agregar Producto y Código");
        addCodeButton.addActionListener(this);

        priceActionPanel.add(addCodeButton);

        selectedRowLabel.setText(" en fila seleccionada:");
        priceActionPanel.add(selectedRowLabel);

        removeCodeButton.setText("Quitar Código");
        removeCodeButton.addActionListener(this);

        priceActionPanel.add(removeCodeButton);

        modifyCodeButton.setText("Modificar Código");
        modifyCodeButton.addActionListener(this);

        priceActionPanel.add(modifyCodeButton);

        priceButtonPanel.add(priceActionPanel, BorderLayout.EAST);

        pricesPanel.add(priceButtonPanel, BorderLayout.SOUTH);

        mainPanel.add(pricesPanel, BorderLayout.CENTER);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }
}
