/*
 * Shows a dialog that lists products matching the user's filters, together with a totals table.
 * The constructor builds the widgets, loads classification 1 as the default and shows the window.
 * The pick methods open helper dialogs, store the chosen period, classification, category or
 * subcategory in fields, and tick the matching checkbox. runQuery reads those fields along with
 * the checkboxes and radio buttons, calls the report service, keeps the returned report in results
 * and fills both tables from it. The export button and the double-click handler work on that
 * stored report, so both rely on an earlier successful query.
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
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Subcategory;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Diálogo de listado de productos: filtra por clasificación, categoría,
 * período de venta o compra y datos del producto.
 */
public class ProductListDialog extends javax.swing.JDialog implements ActionListener, ItemListener, MouseListener {

    // Filtros seleccionados
    private Periodo branch;
    /**
     * Holds the period chosen in pickPurchasePeriod and is sent as the purchase period, while
     * branch above holds the period chosen in pickSalePeriod and is sent as the sale period.
     */
    private Periodo salePeriod;
    /**
     * Its id is sent with every query; it is set in the constructor and replaced only by a
     * non-null pick, so it is not null once the dialog is shown.
     */
    private Classification branch2;
    /**
     * pickCategory sets either this field or product and clears the other, so at most one of the
     * two is non-null; runQuery sends it as idCategory.
     */
    private Category category;
    /**
     * The chosen subcategory; runQuery sends its id as idProduct when category is null.
     */
    private Subcategory product;
    // Criterios de la última consulta aplicada
    private int sortOrder = 0;
    private Periodo lastSalePeriod;
    private Periodo lastPurchasePeriod;
    private int lastBranchId = -1;
    private int lastCategoryId = -1;
    private int lastProductId = -1;
    private String lastSearchText = null;
    private int lastStatus = -1;
    private boolean lastStockYes = false;
    private boolean lastStockNo = false;
    private boolean lastWithMaterials = false;
    private boolean lastWithoutMaterials = false;
    /**
     * Null until the first successful query, then replaced only by a later successful one; a
     * failed query leaves the previous report and tables in place.
     */
    private Informe results;
    
    // ButtonGroups
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.ButtonGroup materialGroup;
    private javax.swing.ButtonGroup stockGroup;
    // Buttons
    private javax.swing.JButton categoryButton;
    private javax.swing.JButton branchButton;
    private javax.swing.JButton queryButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JButton purchasePeriodButton;
    private javax.swing.JButton salePeriodButton;
    // ComboBoxes
    private javax.swing.JComboBox orderCombo;
    // CheckBoxes
    private javax.swing.JCheckBox categoryCheck;
    private javax.swing.JCheckBox codeCheck;
    private javax.swing.JCheckBox purchasePeriodCheck;
    private javax.swing.JCheckBox salePeriodCheck;
    // Labels
    private javax.swing.JLabel branchLabel;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JLabel stockLabel;
    private javax.swing.JLabel materialLabel;
    // Panels
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel productsPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel optionsContainer;
    private javax.swing.JPanel materialPanel;
    private javax.swing.JPanel statusPanel;
    // ScrollPanes
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JScrollPane filterScroll;
    // RadioButtons
    private javax.swing.JRadioButton bothStatusRadio;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JRadioButton materialYesRadio;
    private javax.swing.JRadioButton materialAllRadio;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JRadioButton bothStockRadio;
    private javax.swing.JRadioButton stockNoRadio;
    private javax.swing.JRadioButton stockYesRadio;
    private javax.swing.JRadioButton materialNoRadio;
    // Tables
    private javax.swing.JScrollPane productsScroll;
    private javax.swing.JTable productsTable;
    private javax.swing.JTable totalsTable;
    // TextFields
    private javax.swing.JTextField categoryField;
    private javax.swing.JTextField branchField;
    private javax.swing.JTextField codeField;
    private javax.swing.JTextField purchasePeriodField;
    private javax.swing.JTextField salePeriodField;
    
    /**
     * Called from the row selection listener, both period pickers and runQuery; export is enabled
     * exactly when a report is held.
     */
    final void updateButtonState(){
        exportButton.setEnabled(results != null);
        productsTable.getSelectedRow();
    }
    
    /**
     * Nombre metodo: ProductListDialog Descripción: Metodo constructor.
     * Parametros Variable 1: JFrame Variable 2: boolean Retorno: No posee
     */
    public ProductListDialog(JFrame parent, boolean modal) {
        // Widgets must exist before the selection listener is attached and before the fields below
        // are written, so buildComponents runs first.
        super(parent, modal);
        buildComponents();
        // Al cambiar la selección de fila se actualizan los botones
        ListSelectionModel productsSelection = productsTable.getSelectionModel();
        productsSelection.addListSelectionListener(new ProductRowSelectionListener(this));

        // Clasificación por defecto (id 1)
        try {
            branch2 = AppContext.DataAccess.getClassification(AppContext.Session, 1);
        } catch (Exception ex) {
            // If the default classification cannot be loaded, the error is shown and the dialog is
            // disposed, and the method returns before the window is displayed.
            UtilI.showError(this, ex);
            dispose();
            return;
        }
        // branch2 is known to be non-null here because the failure path above returned early.
        branchField.setText(branch2.name);

        // results is still null at this point, so the export button starts disabled.
        updateButtonState();
        // Por defecto se busca por "Código / desc.", lo que lleva el foco al campo de búsqueda
        codeCheck.setSelected(true);

        // The window is shown last, after the default classification and the code checkbox are
        // already set.
        UtilI.showWindow(this);
    }

    /**
     * Creates every widget, lays them out and registers this dialog as the single listener for
     * buttons, checkboxes, the code field and the product table.
     */
    private void buildComponents() {
        statusGroup = new ButtonGroup();
        stockGroup = new ButtonGroup();
        materialGroup = new ButtonGroup();
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        optionsContainer = new JPanel();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        filterScroll = new JScrollPane();
        filterPanel = new JPanel();
        salePeriodButton = new JButton();
        salePeriodField = new JTextField();
        orderCombo = new JComboBox<>();
        orderLabel = new JLabel();
        salePeriodCheck = new JCheckBox();
        categoryCheck = new JCheckBox();
        categoryField = new JTextField();
        categoryButton = new JButton();
        branchLabel = new JLabel();
        branchField = new JTextField();
        branchButton = new JButton();
        purchasePeriodCheck = new JCheckBox();
        purchasePeriodField = new JTextField();
        purchasePeriodButton = new JButton();
        codeCheck = new JCheckBox();
        codeField = new JTextField();
        statusLabel = new JLabel();
        statusPanel = new JPanel();
        activeRadio = new JRadioButton();
        inactiveRadio = new JRadioButton();
        bothStatusRadio = new JRadioButton();
        stockLabel = new JLabel();
        stockYesRadio = new JRadioButton();
        stockNoRadio = new JRadioButton();
        bothStockRadio = new JRadioButton();
        materialPanel = new JPanel();
        materialYesRadio = new JRadioButton();
        materialNoRadio = new JRadioButton();
        materialAllRadio = new JRadioButton();
        materialLabel = new JLabel();
        productsPanel = new JPanel();
        productsScroll = new JScrollPane();
        productsTable = new JTable();

        // Closing the window disposes the dialog instead of only hiding it.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Listado de Productos");
        mainPanel.setPreferredSize(new Dimension(792, 498));
        mainPanel.setLayout(new BorderLayout());
        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(484, 258));
        optionsPanel.setLayout(new BorderLayout());
        totalsScroll.setPreferredSize(new Dimension(235, 402));
        totalsTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        totalsScroll.setViewportView(totalsTable);
        optionsPanel.add(totalsScroll, BorderLayout.EAST);
        optionsContainer.setLayout(new BorderLayout());
        // A FlowLayout alignment of 0 is left-aligned, so the query and export buttons sit at the
        // left edge.
        buttonPanel.setLayout(new FlowLayout(0));
        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);
        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);
        optionsContainer.add(buttonPanel, BorderLayout.SOUTH);
        filterScroll.setBorder(null);
        // AbsoluteLayout places each child at AbsoluteConstraints(x, y, width, height), where -1
        // means preferred size; rows are placed at y = 9, 36, 63, 90, 117 and 144.
        filterPanel.setLayout(new AbsoluteLayout());
        salePeriodButton.setText("...");
        salePeriodButton.addActionListener(this);
        // The x value of 306 equals the field's x of 135 plus its width of 171, so each "..."
        // button sits right against its read-only field.
        filterPanel.add(salePeriodButton, new AbsoluteConstraints(306, 63, -1, -1));
        salePeriodField.setEditable(false);
        filterPanel.add(salePeriodField, new AbsoluteConstraints(135, 63, 171, -1));
        // The selected index, from 0 to 3, is passed to the report service as the sort order and
        // stored in sortOrder.
        orderCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Categoría->SubCategoría->Producto(descripción)", "Categoría->SubCategoría->Producto(código)", "Producto(descripción)", "Producto(código)"}));
        filterPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 288, -1));
        orderLabel.setText("Ordenamiento");
        filterPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));
        salePeriodCheck.setText("Período c/Venta");
        salePeriodCheck.addItemListener(this);
        filterPanel.add(salePeriodCheck, new AbsoluteConstraints(9, 63, -1, -1));
        categoryCheck.setText("Categoría");
        categoryCheck.addItemListener(this);
        filterPanel.add(categoryCheck, new AbsoluteConstraints(9, 117, -1, -1));
        categoryField.setEditable(false);
        filterPanel.add(categoryField, new AbsoluteConstraints(135, 117, 288, -1));
        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        // The category field is 288 wide, so its button starts at 135 + 288 = 423.
        filterPanel.add(categoryButton, new AbsoluteConstraints(423, 117, -1, -1));
        branchLabel.setText("Clasificación");
        filterPanel.add(branchLabel, new AbsoluteConstraints(27, 36, -1, -1));
        branchField.setEditable(false);
        filterPanel.add(branchField, new AbsoluteConstraints(135, 36, 171, -1));
        branchButton.setText("...");
        branchButton.addActionListener(this);
        filterPanel.add(branchButton, new AbsoluteConstraints(306, 36, -1, -1));
        purchasePeriodCheck.setText("Período Compra");
        purchasePeriodCheck.addItemListener(this);
        filterPanel.add(purchasePeriodCheck, new AbsoluteConstraints(9, 90, -1, -1));
        purchasePeriodField.setEditable(false);
        filterPanel.add(purchasePeriodField, new AbsoluteConstraints(135, 90, 171, -1));
        purchasePeriodButton.setText("...");
        purchasePeriodButton.addActionListener(this);
        filterPanel.add(purchasePeriodButton, new AbsoluteConstraints(306, 90, -1, -1));
        codeCheck.setText("Código / desc.");
        codeCheck.addItemListener(this);
        filterPanel.add(codeCheck, new AbsoluteConstraints(9, 144, -1, -1));
        // Pressing Enter in the code field fires an action event, which runs the same query as the
        // Consultar button.
        codeField.addActionListener(this);
        filterPanel.add(codeField, new AbsoluteConstraints(135, 144, 117, -1));
        statusLabel.setText("Activo/Inactivo :");
        filterPanel.add(statusLabel, new AbsoluteConstraints(27, 198, -1, -1));
        statusPanel.setLayout(new FlowLayout(0, 5, 0));
        statusGroup.add(activeRadio);
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        statusPanel.add(activeRadio);
        statusGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        statusPanel.add(inactiveRadio);
        statusGroup.add(bothStatusRadio);
        bothStatusRadio.setText("Ambos");
        statusPanel.add(bothStatusRadio);
        filterPanel.add(statusPanel, new AbsoluteConstraints(126, 198, 252, 27));
        stockLabel.setText("Lleva stock?");
        filterPanel.add(stockLabel, new AbsoluteConstraints(27, 225, -1, -1));
        stockGroup.add(stockYesRadio);
        stockYesRadio.setText("SÍ");
        filterPanel.add(stockYesRadio, new AbsoluteConstraints(135, 225, -1, -1));
        stockGroup.add(stockNoRadio);
        stockNoRadio.setText("NO");
        filterPanel.add(stockNoRadio, new AbsoluteConstraints(207, 225, -1, -1));
        stockGroup.add(bothStockRadio);
        bothStockRadio.setSelected(true);
        bothStockRadio.setText("Ambos");
        filterPanel.add(bothStockRadio, new AbsoluteConstraints(279, 225, -1, -1));
        materialPanel.setLayout(new FlowLayout(0));
        materialGroup.add(materialYesRadio);
        materialYesRadio.setText("sí");
        materialPanel.add(materialYesRadio);
        materialGroup.add(materialNoRadio);
        materialNoRadio.setText("no");
        materialPanel.add(materialNoRadio);
        materialGroup.add(materialAllRadio);
        materialAllRadio.setSelected(true);
        materialAllRadio.setText("todos");
        materialPanel.add(materialAllRadio);
        filterPanel.add(materialPanel, new AbsoluteConstraints(126, 164, 261, 32));
        materialLabel.setText("Con mat.primas?");
        filterPanel.add(materialLabel, new AbsoluteConstraints(27, 171, -1, -1));
        filterScroll.setViewportView(filterPanel);
        optionsContainer.add(filterScroll, BorderLayout.CENTER);
        optionsPanel.add(optionsContainer, BorderLayout.CENTER);
        mainPanel.add(optionsPanel, BorderLayout.NORTH);
        productsPanel.setBorder(BorderFactory.createTitledBorder(null, "Productos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        productsPanel.setLayout(new BorderLayout());
        // Both tables start with an empty model; runQuery replaces their contents through
        // UtilI.fillTable.
        productsTable.setModel(new DefaultTableModel(new Object [][]{}, new String[]{}));
        productsTable.addMouseListener(this);
        productsScroll.setViewportView(productsTable);
        productsPanel.add(productsScroll, BorderLayout.CENTER);
        mainPanel.add(productsPanel, BorderLayout.CENTER);
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes, for example the 792 x 498 of the main
        // panel.
        pack();
    }
    
    /**
     * Every button and the code field share this listener, so the handler is chosen by comparing
     * the event source with each component.
     */
    public void actionPerformed(ActionEvent e){
        if (e.getSource() == queryButton) {
            onQueryClicked(e);
        } else if (e.getSource() == exportButton) {
            exportReport(e);
        } else if (e.getSource() == salePeriodButton) {
            pickSalePeriod(e);
        } else if (e.getSource() == categoryButton) {
            pickCategory(e);
        } else if (e.getSource() == branchButton) {
            pickBranch(e);
        } else if (e.getSource() == purchasePeriodButton) {
            pickPurchasePeriod(e);
        } else if (e.getSource() == codeField) {
            onCodeEntered(e);
        }
    }
    
    /**
     * Item events fire on both select and deselect; the toggle handlers only act by unticking a
     * box whose filter value has not been chosen yet.
     */
    public void itemStateChanged(ItemEvent e){
        if (e.getSource() == salePeriodCheck) {
            onSalePeriodToggled(e);
        } else if (e.getSource() == categoryCheck) {
            onCategoryToggled(e);
        } else if (e.getSource() == purchasePeriodCheck) {
            onPurchasePeriodToggled(e);
        } else if (e.getSource() == codeCheck) {
            onCodeToggled(e);
        }
    }
    
    /**
     * Only clicks on the product table are handled; the other mouse callbacks below are empty.
     */
    public void mouseClicked(MouseEvent e){
        if (e.getSource() == productsTable) {
            handleProductDoubleClick(e);
        }
    }
    
    public void mousePressed(MouseEvent e){}
    public void mouseReleased(MouseEvent e){}
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}

    private void handleProductDoubleClick(MouseEvent e) {
        // Si fue doble click
        if (e.getClickCount() != 2) return;
        // The selected view row is used directly as the row index into results for the extra
        // values.
        int selectedRow = productsTable.getSelectedRow();
        // Filtro adicional para evitar problemas por "seleccionar ninguna fila"
        if (selectedRow == -1) return;
        // The report's extra values for the row give the product id and its kind, both cast to
        // Integer, which open the matching dialog non-modally.
        InvoiceHelper.openDialogForKind(this, false, (Integer) results.getExtra(selectedRow, "idProducto"), (Integer) results.getExtra(selectedRow, "tipo"));
    }
    
    private void exportReport(ActionEvent event){
        try {
            // A query must have stored results before export runs; the export button is enabled
            // only after one does.
            results.exportar(this, "Informe_ListadoProductos_vistaMP.html");
        } catch (Exception ex){
            UtilI.showError(this, ex);
        }
    }

    private void onSalePeriodToggled(ItemEvent event) {
        // Se debe haber seleccionado período antes de check-ear
        if (branch == null) {
            salePeriodCheck.setSelected(false);
        }
    }

    private void pickSalePeriod(ActionEvent event) {
        // The period currently held in branch is passed to the picker, which is null before the
        // first pick.
        VObtPeriodo d = new VObtPeriodo(this, null, branch);
        // Si se canceló el inicio, salir
        if (d.get() == null) return;
        // The period is stored before the box is ticked, so the item event from setSelected(true)
        // finds branch non-null and does not untick it again.
        branch = d.get();
        salePeriodField.setText("" + branch);
        // Si se seleccionó un período se marca la casilla
        salePeriodCheck.setSelected(true);
        updateButtonState();
    }

    private void onQueryClicked(ActionEvent event) {
        runQuery();
    }
    
    /**
     * While neither a category nor a subcategory has been picked, the box cannot stay ticked,
     * which lets runQuery rely on one of them being set.
     */
    private void onCategoryToggled(ItemEvent event){
        if(category == null && product == null) {
            categoryCheck.setSelected(false);
        }
    }
    
    private void pickCategory(ActionEvent event){
        CategoryTreeDialog treeDialog = new CategoryTreeDialog(this, true);
        // Si se canceló, no se hace nada
        if (treeDialog.getSelected() == null) return;
        // A category node stores a Category and clears product; any other node stores a
        // Subcategory and clears category.
        if (treeDialog.isCategoryNode()){
            category = (Category) treeDialog.getSelected();
            product = null;
        } else {
            product = (Subcategory) treeDialog.getSelected();
            category = null;
        }
        categoryField.setText(treeDialog.getSelectedText());
        // The selection is stored before ticking for the same reason as in the period pickers: the
        // toggle handler checks those fields.
        categoryCheck.setSelected(true);
    }
    
    private void pickBranch(ActionEvent event){
        ClassificationListDialog branchDialog = new ClassificationListDialog(this, true);
        // Cancelling returns null and keeps the previously chosen classification.
        if (branchDialog.getSelectedValue() == null) return;
        branch2 = branchDialog.getSelectedValue();
        branchField.setText(branch2.name);
    }
    
    private void onPurchasePeriodToggled(ItemEvent event){
        // Se debe haber seleccionado un período
        if (salePeriod == null) {
            purchasePeriodCheck.setSelected(false);
        }
    }
    
    private void pickPurchasePeriod(ActionEvent event){
        VObtPeriodo d = new VObtPeriodo(this, null, salePeriod);
        // Si se canceló el inicio, salir
        if (d.get() == null) return;
        // The period is stored before ticking, so onPurchasePeriodToggled sees a non-null value
        // and keeps the box checked.
        salePeriod = d.get();
        purchasePeriodField.setText("" + salePeriod);
        // Si se seleccionó un período se marca la casilla
        purchasePeriodCheck.setSelected(true);
        updateButtonState();
    }
    
    private void onCodeToggled(ItemEvent event){
        // Focus moves only when the box is ticked; unticking it leaves focus where it is.
        if(codeCheck.isSelected()) codeField.requestFocus();
    }
    
    private void onCodeEntered(ActionEvent event){
        runQuery();
    }

    /**
     * Builds the query arguments from the controls, calls the report service, and on success
     * stores the criteria, fills both tables and refreshes the buttons.
     */
    private void runQuery() {
        // Called before any control is read, so every value gathered below is taken after it.
        UtilI.commitEdits(this);

        Periodo salePeriod = null;
        Periodo purchasePeriod = null;
        int idCategory = -1;
        int idProduct = -1;
        String searchText = null;

        // The toggle guard keeps this box unticked unless category or product is set; category
        // wins if non-null, otherwise the subcategory id is used, and the unused id stays -1.
        if (categoryCheck.isSelected()) {
            if (category != null) {
                idCategory = category.id;
            } else {
                idProduct = product.id;
            }
        }

        // Example: with the sale period box ticked, the period held in branch is sent; with it
        // unticked, null is sent whatever period was picked earlier.
        if (salePeriodCheck.isSelected()) {
            salePeriod = branch;
        }
        if (purchasePeriodCheck.isSelected()) {
            purchasePeriod = this.salePeriod;
        }

        // A ticked box with an empty field still sends null, so no text filter applies.
        if (codeCheck.isSelected() && codeField.getText().length() != 0) {
            searchText = codeField.getText();
        }

        // STATUS_ALL stays only when Ambos is selected, because one of the three status radios is
        // always selected.
        int state = DocumentTypes.STATUS_ALL;
        if (activeRadio.isSelected()) {
            state = DocumentTypes.STATUS_ACTIVE;
        } else if (inactiveRadio.isSelected()) {
            state = DocumentTypes.STATUS_INACTIVE;
        }

        // Consulta de productos con los filtros seleccionados
        try {
            results = AppContext.ReportService.listProducts(AppContext.Session, orderCombo.getSelectedIndex(), salePeriod, purchasePeriod, branch2.id, idCategory, idProduct, searchText, state, stockYesRadio.isSelected(), stockNoRadio.isSelected(), materialYesRadio.isSelected(), materialNoRadio.isSelected());
        } catch (Exception e) {
            UtilI.showError(this, e);
            // Returning here skips the criteria copy and the table refresh, so the screen keeps
            // the previous report.
            return;
        }

        // Guarda los últimos criterios de consulta
        sortOrder = orderCombo.getSelectedIndex();
        lastSalePeriod = salePeriod;
        lastPurchasePeriod = purchasePeriod;
        lastBranchId = branch2.id;
        lastCategoryId = idCategory;
        lastProductId = idProduct;
        lastSearchText = searchText;
        lastStatus = state;
        lastStockYes = stockYesRadio.isSelected();
        lastStockNo = stockNoRadio.isSelected();
        lastWithMaterials = materialYesRadio.isSelected();
        lastWithoutMaterials = materialNoRadio.isSelected();
        // Carga los resultados en las tablas con sus anchos de columna
        int[] columnWidths = {12, 9, 13, 22, 11, 13, 21};
        UtilI.fillTable(productsTable, columnWidths, results);

        int[] totalsWidths = {60, 40};
        // The totals table is filled from the report's separate totals report, not from the
        // product rows.
        UtilI.fillTable(totalsTable, totalsWidths, results.getInfTotales());

        // Runs after results has been replaced, which enables the export button.
        updateButtonState();
    }
}
