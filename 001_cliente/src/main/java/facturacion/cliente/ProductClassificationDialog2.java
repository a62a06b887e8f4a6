/*
 * Implements a Swing dialog for browsing the category and subcategory tree of one classification,
 * listing the products under the selected node, and assigning characteristic values to selected
 * products. The constructor builds the widgets, asks the user which characteristics to show as
 * extra columns, then loads classification 1, its categories, the product list and the assignable
 * characteristics. Each tree selection runs refreshControls, reloadProducts and refreshControls
 * again. reloadProducts queries the catalog service into productTable, and filterProducts narrows
 * that into classifiedProducts, which backs productsTable. Most editing handlers end by reloading
 * the affected data and calling refreshControls, which rederives the selected node and enables or
 * disables every button.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AlternativeValue;
import facturacion.ent.Category;
import facturacion.ent.Characteristic;
import facturacion.ent.Classification;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import reutil.VObtCualquierCosa;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for every widget; each dispatch method below compares the event
 * source by identity and forwards to one private handler, so a new widget needs both a
 * registration with this and a branch in the matching dispatcher.
 */
@SuppressWarnings("unchecked")
public class ProductClassificationDialog2 extends JDialog
        implements     ActionListener, ItemListener, KeyListener, MouseListener, TreeExpansionListener, TreeSelectionListener
{
    /**
     * Categories of the current classification as returned by the data access layer; the tree
     * model is built from it, and Category.findById searches it to resolve a subcategory's parent.
     */
    private Vector categories = new Vector();
    /**
     * Snapshot of the expanded category nodes, rebuilt on every expand or collapse event so that
     * rebuildTree can re-expand the same categories, by id, after swapping in a new model.
     */
    private Vector expandedCategories = new Vector();
    /**
     * Current classification; its id scopes the category fetch, new categories and product moves,
     * and it stays null if the initial fetch fails.
     */
    private Classification classification;
    /**
     * refreshControls recomputes this and selectedSubcategory from the tree selection, and after
     * it runs at most one of the two is non-null.
     */
    private Category selectedCategory;
    private Subcategory selectedSubcategory;
    /**
     * Filtered list that backs productsTable: row i of the table is row i here, and each row
     * carries the product id and type as extras rather than as visible columns.
     */
    private reutil.Informe classifiedProducts;
    /**
     * Unfiltered result of the last catalog query, kept so filterProducts can rebuild the visible
     * list from it without querying again.
     */
    private reutil.Informe productTable;
    /**
     * Ordered characteristics shown as extra product columns; their order sets the column order in
     * both the query and the headers.
     */
    private Vector displayedCharacteristics = new Vector();
    /**
     * Every characteristic loaded for the assign table, in the same order as its rows, so a
     * selected row index is used directly as an index into this vector.
     */
    private Vector allCharacteristics = new Vector();
    private GroupTreeModel categoryModel;
/**
 * Construction runs the whole load sequence; if the user cancels the initial characteristic
 * choice, the dialog is disposed without ever being shown.
 */
public ProductClassificationDialog2(javax.swing.JFrame parent, boolean modal)
{
    super(parent, modal);
    initialize();
}
/**
 * Builds the UI first because every later step reads or fills its widgets, then loads data in a
 * fixed order and shows the window last.
 */
private void initialize()
{
    buildUi();
    // The same variable is reused to attach a separate selection listener to each of the three
    // tables.
    ListSelectionModel lsm0 = productsTable.getSelectionModel();
    lsm0.addListSelectionListener(new DocumentListRefresher(this));
    lsm0 = displayTable.getSelectionModel();
    lsm0.addListSelectionListener(new DocumentListRefresherB(this));
    lsm0 = assignTable.getSelectionModel();
    lsm0.addListSelectionListener(new DocumentListRefresherC(this));
    searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
    // Leaf nodes are drawn with the closed-folder icon, so a category with no subcategories looks
    // like the other folders instead of like an item.
    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
    renderer.setLeafIcon(renderer.getDefaultClosedIcon());
    categoryTree.setCellRenderer(renderer);
    // Elegir caracteristicas inicialmente:
    boolean modal = true;
    boolean canSelectAny = true;
    // The dialog is modal, so this call blocks until the user closes it; a selected id of -1 is
    // treated as cancel, and the dialog is disposed before being shown.
    CharacteristicDialog2 carsDlg = new CharacteristicDialog2(this, modal, canSelectAny, null);
    if(carsDlg.getSelectedId()==-1)
    {
        dispose();
        return;
    }
    // refreshDisplayTable also calls reloadProducts; at this point the tree has no selection, so
    // that call only fills an empty products table with the chosen column headers.
    displayedCharacteristics = carsDlg.getSelectedItems();
    refreshDisplayTable();

    // The classification load builds the tree and product list before the assignable
    // characteristics are loaded; the boolean from loadCharacteristics is not checked here.
    loadClassification();
    loadCharacteristics();
    refreshControls();
    UtilI.showWindow(this);
}
/**
 * Fetches characteristics with the ACTIVE filter and fills the assign table row by row in vector
 * order, keeping the row-to-index mapping that assignCharacteristic and unassignCharacteristic
 * rely on. On a fetch error it shows the error, leaves the table as it was and returns false.
 */
private boolean loadCharacteristics()
{
    try {
        allCharacteristics = AppContext.DataAccess.getCharacteristics(AppContext.Session, DocumentTypes.ACTIVE);
    } catch(Exception ex) {
        UtilI.showError(this, ex);
        return false;
    }
    reutil.Informe data = new reutil.Informe();
    for(int i=0; i<allCharacteristics.size(); ++i)
    {
        Characteristic car = (Characteristic)allCharacteristics.get(i);
        data.agregarComoFila(new Object[]
        {
            car.code,
            car.name
        });
    }
    data.setTitulosColumnas(new String[] {
            "Cód",
            "Nombre"});
    // Column widths are given as percentages: 25 for the code and 75 for the name, 100 in total.
    int[] columnPercentages = new int[] {
            25,
            75};
    UtilI.fillTable(assignTable, columnPercentages, data);
    return true;
}
/**
 * Loads the classification with id 1 and then its categories and products. On failure it returns
 * early, leaving the text field, tree and list untouched.
 */
private void loadClassification()
{
    try {
        classification = AppContext.DataAccess.getClassification(AppContext.Session, 1);
    } catch(Exception ex) {
        UtilI.showError(this, ex);
        return;
    }
    classificationField.setText(classification.name);
    reloadCategories();
    reloadProducts();
    refreshControls();
}

/**
 * On a fetch error the previous categories are kept; the tree is rebuilt in both cases.
 */
private void reloadCategories()
{
    try {
        categories = AppContext.DataAccess.getCategories(AppContext.Session, classification.id);
    } catch(Exception ex) {
        UtilI.showError(this, ex);
    }
    rebuildTree();
}
/**
 * Replaces the tree model and restores the earlier expansion. The expanded list is copied first
 * because every expandPath below fires treeExpanded, which replaces expandedCategories with a new
 * vector in the middle of this loop.
 */
private void rebuildTree()
{
    Vector<Category> prevExpanded = new Vector<Category>();
    for(int i=0; i<expandedCategories.size(); ++i)
        prevExpanded.add((Category)expandedCategories.get(i));
    categoryModel = new GroupTreeModel(categories, classification.name);
    categoryTree.setModel(categoryModel); // clears tree expansion
    // Nodes are matched by id, not by reference, because the new model holds the freshly fetched
    // Category objects; rows are re-read on each pass since an expansion inserts new rows.
    for(int i=0; i<prevExpanded.size(); ++i)
    {
        Category categ = prevExpanded.get(i);
        for(int r=0; r<categoryTree.getRowCount(); ++r)
        {
            TreePath path = categoryTree.getPathForRow(r);
            Object node = path.getLastPathComponent();
            // Only Category nodes are compared, so only top-level expansion is restored.
            if(node instanceof Category)
            {
                Category c = (Category)node;
                if(categ.id == c.id)
                {
                    categoryTree.expandPath(path);
                    break;
                }
            }
        }
    } // for
    categoryTree.setVisible(true);
    refreshControls();
}
/**
 * Derives the selected category or subcategory from the tree, then sets each button's enabled
 * state. Selecting the root node leaves both selections null, yet it still counts toward
 * getSelectionCount. Permission checks run last so they can override anything enabled earlier.
 */
final void refreshControls()
{
    selectedCategory = null;
    selectedSubcategory = null;
    if(categoryTree.getSelectionPath()!=null)
    {
        Object selection = categoryTree.getSelectionPath().getLastPathComponent();
        if(selection instanceof Category)
            selectedCategory = (Category)selection;
        else if(selection instanceof Subcategory)
            selectedSubcategory = (Subcategory)selection;
    }
    // The search field is editable with any tree selection, including the root, which is neither a
    // Category nor a Subcategory.
    searchField.setEditable(selectedCategory!=null || selectedSubcategory!=null || categoryTree.getSelectionCount()>0);
    addCategoryButton.setEnabled(classification!=null);
    renameCategoryButton.setEnabled(selectedCategory!=null);
    deleteCategoryButton.setEnabled(selectedCategory!=null);
    // The node named "* sin clasificar *" cannot be renamed or deleted, even though a category is
    // selected.
    if(selectedCategory!=null && selectedCategory.name.equals("* sin clasificar *"))
    {
        renameCategoryButton.setEnabled(false);
        deleteCategoryButton.setEnabled(false);
    }
    // The category with id 1 never gets the add-subcategory button.
    addSubcategoryButton.setEnabled(selectedCategory!=null && selectedCategory.id!=1);
    renameSubcategoryButton.setEnabled(selectedSubcategory!=null);
    deleteSubcategoryButton.setEnabled(selectedSubcategory!=null);
    if(selectedSubcategory!=null && selectedSubcategory.name.equals("* sin clasificar *"))
    {
        renameSubcategoryButton.setEnabled(false);
        deleteSubcategoryButton.setEnabled(false);
    }

    // This is the selected row index in productsTable, not a product id; -1 means no row is
    // selected.
    int pid = productsTable.getSelectedRow(); // product selection
    addProductButton.setEnabled(selectedCategory!=null || selectedSubcategory!=null);
    changeCategoryButton.setEnabled(pid!=-1);
    // While the in-stock box is ticked, only the Active radio stays enabled; onStockToggled moves
    // the selection to Active when the box is ticked.
    inactiveRadio.setEnabled(!inStockCheckBox.isSelected());
    bothRadio.setEnabled(!inStockCheckBox.isSelected());
    viewDetailsButton.setEnabled(pid!=-1);
    int did = displayTable.getSelectedRow(); // display characs selection
    moveDisplayUpButton.setEnabled(did>0);
    // Example: with 4 displayed characteristics and row 3 selected, 3 < 3 is false, so the down
    // button is disabled on the last row.
    moveDisplayDownButton.setEnabled(did!=-1 && did<displayedCharacteristics.size()-1);
    int aid = assignTable.getSelectedRow(); // assign charac selection
    // Unassigning needs both a characteristic row and at least one product row.
    unassignButton.setEnabled(aid!=-1 && pid!=-1);
    exportButton.setEnabled(classifiedProducts!=null && classifiedProducts.size()>0);
    // If neither permission 103 nor 180 is granted, adding products is disabled; if permission 120
    // is missing, every structure-editing and category-changing button is turned off, whatever was
    // decided above.
    if(Permiso.ok(103) || Permiso.ok(180))
        ;
    else
        addProductButton.setEnabled(false);
    if(!Permiso.ok(120))
    {
        changeCategoryButton.setEnabled(false);
        addCategoryButton.setEnabled(false);
        renameCategoryButton.setEnabled(false);
        deleteCategoryButton.setEnabled(false);
        addSubcategoryButton.setEnabled(false);
        renameSubcategoryButton.setEnabled(false);
        deleteSubcategoryButton.setEnabled(false);
        defineClassificationButton.setEnabled(false);
    }
}
/**
 * Rebuilds the list from scratch on each expand or collapse event by scanning the visible rows.
 * Every expanded non-root row is cast to Category.
 */
private void saveExpandedCategories()
{
    expandedCategories = new Vector();
    // Row 0 is the root, which is skipped.
    for(int i=1; i<categoryTree.getRowCount(); ++i) // we start at 1 cause 0 is always expanded (the root)
        if(categoryTree.isExpanded(i))
        {
            TreePath path = categoryTree.getPathForRow(i);
            expandedCategories.add((Category)path.getLastPathComponent());
        }
}
/**
 * Creates every widget and places it at fixed pixel positions in AbsoluteLayout, registering this
 * dialog as listener where events matter. The four-by-four placeholder models in the side tables
 * are replaced on the first fillTable call.
 */
private void buildUi()
{
statusGroup = new ButtonGroup();
mainPanel = new JPanel();
categoriesLabel = new JLabel();
defineClassificationButton = new JButton();
browseClassificationButton = new JButton();
classificationField = new JTextField();
itemsInCategoryLabel = new JLabel();
classificationLabel = new JLabel();
treePanel = new JPanel();
treeScroll = new JScrollPane();
categoryTree = new JTree();
treeButtonsPanel = new JPanel();
subcategoryButtonsPanel = new JPanel();
addSubcategoryButton = new JButton();
renameSubcategoryButton = new JButton();
deleteSubcategoryButton = new JButton();
categoryButtonsPanel = new JPanel();
addCategoryButton = new JButton();
renameCategoryButton = new JButton();
deleteCategoryButton = new JButton();
tablePanel = new JPanel();
tableScroll = new JScrollPane();
productsTable = new JTable();
tableSouthPanel = new JPanel();
tableButtonsPanel = new JPanel();
addProductButton = new JButton();
changeCategoryButton = new JButton();
viewDetailsButton = new JButton();
filterPanel = new JPanel();
statusFilterPanel = new JPanel();
radioPanel = new JPanel();
activeRadio = new JRadioButton();
inactiveRadio = new JRadioButton();
bothRadio = new JRadioButton();
inStockCheckBox = new JCheckBox();
filterHintPanel = new JPanel();
filterHintLabel = new JLabel();
filterFieldPanel = new JPanel();
searchField = new JTextField();
assignPanel = new JPanel();
assignScroll = new JScrollPane();
assignTable = new JTable();
unassignPanel = new JPanel();
unassignButton = new JButton();
displayPanel = new JPanel();
displayScroll = new JScrollPane();
displayTable = new JTable();
displayButtonsPanel = new JPanel();
chooseDisplayButton = new JButton();
moveDisplayUpButton = new JButton();
moveDisplayDownButton = new JButton();
exportButton = new JButton();
// Closing the window disposes the dialog rather than hiding it.
setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);setTitle("Clasificación de Productos y Otros");
getContentPane().setLayout(new AbsoluteLayout());
mainPanel.setLayout(new AbsoluteLayout());
itemsInCategoryLabel.setText("Ítems en la Categoría");
mainPanel.add(itemsInCategoryLabel, new AbsoluteConstraints(324, 54, -1, -1));
defineClassificationButton.setText("Definir");
defineClassificationButton.addActionListener(this);

mainPanel.add(defineClassificationButton, new AbsoluteConstraints(243, 27, -1, -1));
browseClassificationButton.setText("...");
browseClassificationButton.addActionListener(this);

mainPanel.add(browseClassificationButton, new AbsoluteConstraints(189, 27, -1, -1));
classificationField.setEditable(false);
mainPanel.add(classificationField, new AbsoluteConstraints(9, 27, 180, -1));
categoriesLabel.setText("Categorías");
mainPanel.add(categoriesLabel, new AbsoluteConstraints(9, 54, -1, -1));
classificationLabel.setText("Clasificación");
mainPanel.add(classificationLabel, new AbsoluteConstraints(9, 9, -1, -1));
treePanel.setLayout(new BorderLayout());
categoryTree.addTreeExpansionListener(this);
categoryTree.addTreeSelectionListener(this);
treeScroll.setViewportView(categoryTree);
treePanel.add(treeScroll, BorderLayout.CENTER);
treeButtonsPanel.setLayout(new BorderLayout());
subcategoryButtonsPanel.setBorder(BorderFactory.createTitledBorder("SubCategoría :"));
subcategoryButtonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
addSubcategoryButton.setText("Agregar");
addSubcategoryButton.addActionListener(this);
subcategoryButtonsPanel.add(addSubcategoryButton);
renameSubcategoryButton.setText("Renombrar");
renameSubcategoryButton.addActionListener(this);
subcategoryButtonsPanel.add(renameSubcategoryButton);
deleteSubcategoryButton.setText("Eliminar");
deleteSubcategoryButton.addActionListener(this);
subcategoryButtonsPanel.add(deleteSubcategoryButton);
treeButtonsPanel.add(subcategoryButtonsPanel, BorderLayout.SOUTH);
categoryButtonsPanel.setBorder(BorderFactory.createTitledBorder("Categoría :"));
categoryButtonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
addCategoryButton.setText("Agregar");
addCategoryButton.addActionListener(this);
categoryButtonsPanel.add(addCategoryButton);
renameCategoryButton.setText("Renombrar");
renameCategoryButton.addActionListener(this);
categoryButtonsPanel.add(renameCategoryButton);
deleteCategoryButton.setText("Eliminar");
deleteCategoryButton.addActionListener(this);
categoryButtonsPanel.add(deleteCategoryButton);
treeButtonsPanel.add(categoryButtonsPanel, BorderLayout.NORTH);
treePanel.add(treeButtonsPanel, BorderLayout.SOUTH);
mainPanel.add(treePanel, new AbsoluteConstraints(9, 72, 297, 360));
tablePanel.setLayout(new BorderLayout());
// The two-column empty model is a placeholder; reloadProducts and filterProducts replace it with
// headers that include the displayed characteristic codes.
productsTable.setModel(new DefaultTableModel(new Object [][] {

},
new String [] {
"Código",
"Descripción"
}));productsTable.addKeyListener(this);productsTable.addMouseListener(this);

tableScroll.setViewportView(productsTable);
tablePanel.add(tableScroll, BorderLayout.CENTER);
tableSouthPanel.setLayout(new BorderLayout());
tableButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 3));
addProductButton.setText("Agregar");
addProductButton.addActionListener(this);
tableButtonsPanel.add(addProductButton);

changeCategoryButton.setText("Cambiar de Categoría");
changeCategoryButton.addActionListener(this);
tableButtonsPanel.add(changeCategoryButton);

viewDetailsButton.setText("Ver Detalles");
viewDetailsButton.addActionListener(this);
tableButtonsPanel.add(viewDetailsButton);

tableSouthPanel.add(tableButtonsPanel, BorderLayout.WEST);
statusFilterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));
// The three radios share one ButtonGroup, so exactly one is selected at a time. Active is selected
// before its item listener is added, so building the UI triggers no reload.
statusGroup.add(activeRadio);
activeRadio.setSelected(true);activeRadio.setText("Activos");activeRadio.addItemListener(this);
radioPanel.add(activeRadio);
statusGroup.add(inactiveRadio);
inactiveRadio.setText("Inactivos");inactiveRadio.addItemListener(this);
radioPanel.add(inactiveRadio);
statusGroup.add(bothRadio);
bothRadio.setText("Ambos");bothRadio.addItemListener(this);
radioPanel.add(bothRadio);
statusFilterPanel.add(radioPanel);
inStockCheckBox.setText("En Stock   ");inStockCheckBox.addItemListener(this);
statusFilterPanel.add(inStockCheckBox);
tableSouthPanel.add(statusFilterPanel, BorderLayout.EAST);
tablePanel.add(tableSouthPanel, BorderLayout.SOUTH);
mainPanel.add(tablePanel, new AbsoluteConstraints(324, 72, 684, 333));
filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.Y_AXIS));
filterHintPanel.setAlignmentX(1.0F);
filterHintPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 3));
filterHintLabel.setText("Puede filtrar por código o descripción :");
filterHintLabel.setAlignmentX(1.0F);
filterHintPanel.add(filterHintLabel);
filterPanel.add(filterHintPanel);
filterFieldPanel.setAlignmentX(1.0F);
filterFieldPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
searchField.setAlignmentX(1.0F);
// The search field's maximum width is capped at 150 pixels; its height is left unbounded.
searchField.setMaximumSize(new Dimension(150, 2147483647));
searchField.setPreferredSize(new Dimension(140, 20));searchField.addActionListener(this);searchField.addKeyListener(this);
filterFieldPanel.add(searchField);
filterPanel.add(filterFieldPanel);
mainPanel.add(filterPanel, new AbsoluteConstraints(702, 9, 306, 45));
assignPanel.setBorder(BorderFactory.createTitledBorder(null, "Puede doble clickear característica a asignar:", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
assignPanel.setLayout(new BorderLayout());
// Rows are filled later by loadCharacteristics; double-clicking a row assigns that characteristic.
assignTable.setModel(new DefaultTableModel(new Object [][] {
{null, null, null, null},
{null, null, null, null},
{null, null, null, null},
{null, null, null, null}
},
new String [] {
"Title 1", "Title 2", "Title 3", "Title 4"
}));
assignTable.addMouseListener(this);
assignScroll.setViewportView(assignTable);
assignPanel.add(assignScroll, BorderLayout.CENTER);
unassignPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
unassignButton.setText("Desasignar");unassignButton.addActionListener(this);
unassignPanel.add(unassignButton);
assignPanel.add(unassignPanel, BorderLayout.SOUTH);
mainPanel.add(assignPanel, new AbsoluteConstraints(729, 423, 279, 162));
displayPanel.setBorder(BorderFactory.createTitledBorder(null, "Características a mostrar", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
displayPanel.setLayout(new BorderLayout());
// Rows are filled by refreshDisplayTable; double-clicking a row opens that characteristic's detail
// dialog.
displayTable.setModel(new DefaultTableModel(new Object [][] {
{null, null, null, null},
{null, null, null, null},
{null, null, null, null},
{null, null, null, null}
},
new String [] {
"Title 1", "Title 2", "Title 3", "Title 4"
}));
displayTable.addMouseListener(this);
displayScroll.setViewportView(displayTable);
displayPanel.add(displayScroll, BorderLayout.CENTER);
displayButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
chooseDisplayButton.setText("Elegir cuales");
chooseDisplayButton.addActionListener(this);
displayButtonsPanel.add(chooseDisplayButton);
moveDisplayUpButton.setText("<");
moveDisplayUpButton.addActionListener(this);
displayButtonsPanel.add(moveDisplayUpButton);
moveDisplayDownButton.setText(">");
moveDisplayDownButton.addActionListener(this);
displayButtonsPanel.add(moveDisplayDownButton);
displayPanel.add(displayButtonsPanel, BorderLayout.SOUTH);
mainPanel.add(displayPanel, new AbsoluteConstraints(432, 423, 279, 162));
exportButton.setText("Exportar Listado");
exportButton.addActionListener(this);
mainPanel.add(exportButton, new AbsoluteConstraints(18, 558, -1, -1));
// The main panel fills the content pane at 1017 by 594 pixels, and pack sizes the dialog to fit
// it.
getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 1017, 594));
pack();
}
/**
 * Routes button clicks, and Enter in the search field, to their handlers by comparing the event
 * source.
 */
public void actionPerformed(ActionEvent evt) {
    // Acciones :
    if(evt.getSource()==defineClassificationButton)
        reloadClassification(evt);
    else if(evt.getSource()==browseClassificationButton)
        selectClassification(evt);
    else if(evt.getSource()==addSubcategoryButton)
        addSubcategory(evt);
    else if(evt.getSource()==renameSubcategoryButton)
        renameSubcategory(evt);
    else if(evt.getSource()==deleteSubcategoryButton)
        deleteSubcategory(evt);

    else if(evt.getSource()==addCategoryButton)
        addCategory(evt);
    else if(evt.getSource()==renameCategoryButton)
        renameCategory(evt);
    else if(evt.getSource()==deleteCategoryButton)
        deleteCategory(evt);

    else if(evt.getSource()==addProductButton)
        openAssignmentDialog(evt);
    else if(evt.getSource()==changeCategoryButton)
        changeCategory(evt);
    else if(evt.getSource()==viewDetailsButton)
        onViewDetails(evt);

    else if(evt.getSource()==searchField)
        searchByCode(evt);
    else if(evt.getSource()==unassignButton)
        unassignCharacteristic(evt);
    // Columns to display
    else if(evt.getSource()==chooseDisplayButton)
        editCharacteristics(evt);

    else if(evt.getSource()==moveDisplayUpButton)
        moveCharacteristicUp(evt);
    else if(evt.getSource()==moveDisplayDownButton)
        moveCharacteristicDown(evt);
    else if(evt.getSource()==exportButton)
        exportListing(evt);
}
/**
 * A radio fires an item event both when it is deselected and when it is selected; each radio
 * handler checks isSelected, so only the newly selected radio reloads the list.
 */
public void itemStateChanged(ItemEvent evt) {
    if(evt.getSource()==activeRadio)
        onActiveSelected(evt);
    else if(evt.getSource()==inactiveRadio)
        onInactiveSelected(evt);
    else if(evt.getSource()==bothRadio)
        onBothSelected(evt);
    else if(evt.getSource()==inStockCheckBox)
        onStockToggled(evt);
}
/**
 * Enter in the products table opens the selected product; the down arrow in the search field moves
 * the table selection and focus.
 */
public void keyPressed(KeyEvent evt) {
    if(evt.getSource()==productsTable)
        openProductOnEnter(evt);
    else if(evt.getSource()==searchField)
        moveProductSelectionDown(evt);
}
public void keyReleased(KeyEvent evt) {
}
public void keyTyped(KeyEvent evt) {
}
/**
 * A click on any of the three tables goes to its handler, and each handler ignores clicks that are
 * not double clicks.
 */
public void mouseClicked(MouseEvent evt) {
    if(evt.getSource()==productsTable)
        openProductOnDoubleClick(evt);
    else if(evt.getSource()==assignTable)
        assignCharacteristic(evt);
    else if(evt.getSource()==displayTable)
        openCharacteristicDetail(evt);
}
public void mouseEntered(MouseEvent evt) {
}
public void mouseExited(MouseEvent evt) {
}
public void mousePressed(MouseEvent evt) {
}
public void mouseReleased(MouseEvent evt) {
}
/**
 * The collapse and expansion callbacks both refresh the saved expansion snapshot.
 */
public void treeCollapsed(TreeExpansionEvent evt) {
    if(evt.getSource()==categoryTree)
        onTreeCollapsed(evt);
}
public void treeExpanded(TreeExpansionEvent evt) {
    if(evt.getSource()==categoryTree)
        onTreeExpanded(evt);
}
/**
 * Tree selection changes drive reloading of the product list.
 */
public void valueChanged(TreeSelectionEvent evt) {
    if(evt.getSource()==categoryTree)
        onTreeSelectionChanged(evt);
}
/**
 * The first click of the pair has already selected the row, so a double click opens the product
 * under the pointer.
 */
private void openProductOnDoubleClick(java.awt.event.MouseEvent evt) {
     if(evt.getClickCount()!=2)
         return;
     if(productsTable.getSelectedRow()==-1)
         return;
         openSelectedProduct();
}
private void openProductOnEnter(java.awt.event.KeyEvent evt) {
   if(evt.getKeyCode()!=java.awt.event.KeyEvent.VK_ENTER)
       return;
   if(productsTable.getSelectedRow()==-1)
       return;
   openSelectedProduct();
}
/**
 * Moves the table selection one row down from the search field and gives the table focus. Example
 * with 5 rows: no selection selects row 0, row 2 moves to row 3, row 4 stays put; focus moves to
 * the table in each case.
 */
private void moveProductSelectionDown(java.awt.event.KeyEvent evt) {
    if(evt.getKeyCode()!=java.awt.event.KeyEvent.VK_DOWN)
        return;
    // Si selección -1 Set selección 0
    // Sino
        // si selección < last Set selección +1
        // sino nada
    // set focus to table
    int idx = productsTable.getSelectedRow();
    if(idx==-1)
    {
         if (classifiedProducts.size()>0)
                productsTable.setRowSelectionInterval(0, 0);
    }
    else
    {
        if(idx<classifiedProducts.size()-1)
            productsTable.setRowSelectionInterval(idx+1, idx+1);
    }
    productsTable.requestFocus();
}
/**
 * Normalizes the search text with Util.formatear, writes it back, and looks up one product by code
 * across the whole catalog, not only the current list. An empty result of formatear means nothing
 * is looked up. The editor opened depends on the product type: 0, 4 and 2 each have their own
 * dialog, and any other type gets SurchargeDialog3.
 */
private void searchByCode(java.awt.event.ActionEvent evt)
{
    searchField.setText(Util.formatear(searchField.getText()));
    if(searchField.getText().length()==0)
        return;
    Product2 item;
    try {
        item = AppContext.CatalogService.findProductByCode(AppContext.Session, searchField.getText());
    } catch(Exception ex) {
        UtilI.showError(this, ex);
        return;
    }
    if(item==null)
    {
        UtilI.showMessage(this, "No se encuentra producto con ese código.");
        return;
    }
    // el diálogo es modal sólo si el producto está en la lista actual
    boolean refresh = containsProductId(item.id);
    if(item.type == 0)
        new ProductDetailDialog(this, refresh, item.id);
    else if(item.type == 4)
        new ComplexProductEditor(this, refresh, item.id);
    else if(item.type == 2)
        new ComponentSheet(this, refresh, item.id);
    else
        new SurchargeDialog3(this, refresh, item.id);
    // Only a modal editor has finished by this point, so only then is reloading the list
    // meaningful.
    if(refresh)
    {
        reloadProducts();
        refreshControls();
    }
}
/**
 * Linear scan of the Id extras in the current filtered list; a product that is hidden by the
 * search filter or the status filter counts as absent.
 */
private boolean containsProductId(int id)
{
    for(int i=0; i<classifiedProducts.size(); ++i)
    {
        Integer prodId = (Integer)classifiedProducts.getExtra(i, "Id");
        if(prodId.intValue()==id)
            return true;
    }
    return false;
}
private void onViewDetails(java.awt.event.ActionEvent evt) {
    // Prev: algún producto seleccionado
      openSelectedProduct();
}
private void onTreeExpanded(javax.swing.event.TreeExpansionEvent evt) {
    // Remember expanded categories
    saveExpandedCategories();
}
private void onTreeCollapsed(javax.swing.event.TreeExpansionEvent evt) {
    // Remember expanded categories
    saveExpandedCategories();
}
/**
 * After reloading, the second refreshControls updates the buttons that depend on the new list,
 * such as export, and focus goes to the search field only when something is selected.
 */
private void onTreeSelectionChanged(javax.swing.event.TreeSelectionEvent evt) {
    refreshControls(); // actualiza la categoría/subcategoría seleccionada antes de recargar
    reloadProducts();
    refreshControls();
    if(searchField.isEditable())
        searchField.requestFocus();
}
/**
 * Deletes the selected subcategory after confirmation, then rebuilds the tree. Rebuilding replaces
 * the model and clears the tree selection, so no node stays selected afterwards.
 */
private void deleteSubcategory(java.awt.event.ActionEvent evt) {
    if(!UtilI.confirm(this, "Está seguro de eliminarla?"))
        return;
    try {
        AppContext.CatalogService.deleteSubcategory(AppContext.Session, selectedSubcategory.id);
    } catch(Exception ex) {
        UtilI.showError(this, ex);
        return;
    }
    reloadCategories();
    refreshControls();
}
/**
 * Sends an updated copy that carries the same id and parent category; the tree is not reloaded,
 * and instead the name is patched on the existing node object and that node is reselected.
 */
private void renameSubcategory(java.awt.event.ActionEvent evt) {
    String name = JOptionPane.showInputDialog(this, "Nuevo nombre para la Sub-Categoría:", selectedSubcategory.name);
     // Cancelling the input, or a name that formats to empty, leaves everything unchanged with no
     // message.
     if(name==null || Util.formatear(name).length()==0)
         return;
    Subcategory subcat = new Subcategory();
    subcat.id = this.selectedSubcategory.id;
    subcat.name = Util.formatear(name);
    subcat.categoryId = this.selectedSubcategory.categoryId;
    try {
           AppContext.CatalogService.updateSubcategory(AppContext.Session, subcat);
    } catch(Exception ex) {
        UtilI.showError(this, ex);
        return;
    }
    this.selectedSubcategory.name = subcat.name;
    selectTreeNode(this.selectedSubcategory);
    refreshControls();
}
/**
 * Selects the visible row whose node has the same kind and id as value. Only visible rows are
 * scanned, so a subcategory inside a collapsed category is not found, and the selection stays as
 * it is. Setting the selection fires onTreeSelectionChanged, which reloads the product list.
 */
private void selectTreeNode(Object value) {
    // search tree and select row
            for(int row=0; row<categoryTree.getRowCount(); ++row)
            {
                TreePath treePath = categoryTree.getPathForRow(row);
                Object node = treePath.getLastPathComponent();
                if(node instanceof Category && value instanceof Category)
                {
                    Category categ = (Category)node;
                    Category valCateg = (Category)value;
                    if(categ.id == valCateg.id)
                    {
                        categoryTree.setSelectionPath(categoryTree.getPathForRow(row)); // triggers tree selection listener (see onTreeSelectionChanged)
                        categoryTree.requestFocus();
                        break;
                    }
                }
                else if(node instanceof Subcategory && value instanceof Subcategory)
                {
                    Subcategory subcat = (Subcategory)node;
                    Subcategory valSubcat = (Subcategory)value;
                    if(subcat.id == valSubcat.id)
                    {
                        categoryTree.setSelectionPath(categoryTree.getPathForRow(row));
                        categoryTree.requestFocus();
                        break;
                    }
                }
            }
}
/**
 * Inserts a subcategory under the selected category. The category is saved before reloading
 * because reloadCategories clears the tree selection, and the category is reselected afterwards by
 * id.
 */
private void addSubcategory(java.awt.event.ActionEvent evt) {
    Category categ = selectedCategory; // guardo categoría antes de recargar categorías
    String name = JOptionPane.showInputDialog(this, "Nombre de la nueva Sub-Categoría:");
    // A cancelled input returns silently, while a name that formats to empty gets a warning.
    if(name==null)
        return;
    if(Util.formatear(name).length()==0)
    {
        UtilI.showWarning(this, "Debe indicar un nombre.");
        return;
    }
    Subcategory subCateg = new Subcategory();
    subCateg.name = name;
    subCateg.categoryId = this.selectedCategory.id;
    try {
        subCateg.id = AppContext.CatalogService.insertSubcategory(AppContext.Session, subCateg);
    } catch(Exception ex) {
        UtilI.showError(this, ex);
        return;
    }
    reloadCategories();
    selectTreeNode(categ);
    refreshControls();
}
private void onBothSelected(java.awt.event.ItemEvent evt) {
    if(bothRadio.isSelected())
    {
        reloadProducts();
        refreshControls();
    }
}
private void onInactiveSelected(java.awt.event.ItemEvent evt) {
    if(inactiveRadio.isSelected())
    {
        reloadProducts();
        refreshControls();
    }
}
private void onActiveSelected(java.awt.event.ItemEvent evt) {
    if(activeRadio.isSelected())
    {
        reloadProducts();
        refreshControls();
    }
}
/**
 * Ticking the box while Inactive or Both is selected switches to Active, and Active's item event
 * performs the reload, so only one reload happens. In every other case, including unticking the
 * box, the list reloads here.
 */
private void onStockToggled(java.awt.event.ItemEvent evt) {
    if(inStockCheckBox.isSelected() && !activeRadio.isSelected())
        activeRadio.setSelected(true); // raises Active selected event
    else
    {
        reloadProducts();
        refreshControls();
    }
}
/**
 * Lets the user edit classifications in a modal dialog, then refetches the current classification
 * by id. A null result sends the dialog back to the default classification through
 * loadClassification; otherwise only the displayed name is refreshed.
 */
private void reloadClassification(ActionEvent evt) // define clasificación
{
    boolean modal = true;
    new ClassificationDialog(this, modal, false);
    try {
        classification = AppContext.DataAccess.getClassification(AppContext.Session, classification.id);
    } catch(Exception ex) {
        UtilI.showError(this, ex);
        return;
    }
    if(classification==null)
    {
        loadClassification(); // vuelve a la clasificación por defecto y recarga productos
        refreshControls();
    }
    else
        classificationField.setText(classification.name);
}
/**
 * Moves every selected product row to the node chosen in a modal tree dialog. Choosing a category
 * targets its first subcategory. Example: choosing category 7 whose subcategories start with id 12
 * moves the products to category 7, subcategory 12.
 */
private void changeCategory(java.awt.event.ActionEvent evt) // cambiar categoría
{
    boolean modal = true;
    CategoryTreeDialog treeDlg = new CategoryTreeDialog(this, modal, classification.id, false);
    if(treeDlg.getSelected()==null)
        return;
    int categId = -1;
    int subcategId = -1;
    if(treeDlg.getSelected() instanceof Category)
    {
        Category c = (Category)treeDlg.getSelected();
        categId = c.id;
        Subcategory s = (Subcategory)c.subcategories.get(0);
        subcategId = s.id;
    }
    else
    {
        Subcategory s = (Subcategory)treeDlg.getSelected();
        categId = s.categoryId;
        subcategId = s.id;
    }
    // Product ids are read from the Id extras of the selected rows, since row indexes match
    // classifiedProducts.
    int[] indexes = UtilI.getSelectedRows(productsTable);
    Vector productIds = new Vector();
    for(int i=0; i<indexes.length; ++i)
    {
        Integer id = (Integer)classifiedProducts.getExtra(indexes[i], "Id");
        productIds.add(id);
    }
    try {
        AppContext.CatalogService.moveProducts(AppContext.Session, productIds, classification.id, categId, subcategId);
    } catch(Exception ex) {
        UtilI.showError(this, ex);
        return;
    }
    reloadProducts();
    refreshControls();
}
/**
 * Replaces the current classification with the one picked in a modal list, then rebuilds its
 * category tree; cancelling keeps the current one.
 */
private void selectClassification(ActionEvent evt)
{
    ClassificationListDialog chooser = new ClassificationListDialog(this, true);
    if(chooser.getSelectedValue()==null)
        return;
    classification = chooser.getSelectedValue();
    classificationField.setText(classification.name);
    reloadCategories();
    refreshControls();
}
/**
 * Works out the target category and subcategory for new items: a selected category uses its first
 * subcategory, and a selected subcategory finds its parent in categories. The AddItemsDialog is
 * modal, so the list reloads after it closes.
 */
private void openAssignmentDialog(ActionEvent evt)
{
    int categoryId;
    int subcatId;
    if(selectedCategory != null) // categ seleccionada
    {
        categoryId = this.selectedCategory.id;
        Subcategory subcat = (Subcategory)this.selectedCategory.subcategories.get(0);
        subcatId = subcat.id;
        if(selectedSubcategory != null) // subcategoría seleccionada
            subcatId = selectedSubcategory.id; // overwrite
    }
    else // subcateg seleccionada
    {
        Category categ = Category.findById(this.categories, selectedSubcategory.categoryId);
        categoryId = categ.id;
        subcatId = selectedSubcategory.id;
    }
    boolean modal = true;
    boolean treeFullyExpanded = true;
    new AddItemsDialog(this, modal, categoryId, subcatId, treeFullyExpanded);
    reloadProducts();
}
/**
 * Reads the id and type extras of the selected row, opens the editor for that type modally, and
 * reloads the list once it closes; callers make sure a row is selected first.
 */
private void openSelectedProduct()
   {
       int rowIndex = productsTable.getSelectedRow();
       int id = ((Integer)classifiedProducts.getExtra(rowIndex, "Id")).intValue();
       int rtype = ((Integer)classifiedProducts.getExtra(rowIndex, "Tipo")).intValue();
       if(rtype == 0)
           new ProductDetailDialog(this, true, id); 
       else if(rtype == 4)
           new ComplexProductEditor(this, true, id); 
       else if(rtype == 2)
           new ComponentSheet(this, true, id); 
       else
           new SurchargeDialog3(this, true, id);
       reloadProducts();
}
/**
 * Deletes the selected category after confirmation and rebuilds the tree.
 */
private void deleteCategory(ActionEvent evt)
{
    if(!UtilI.confirm(this, "Está seguro de eliminarla?"))
        return;
    try {
        AppContext.DataAccess.deleteCategory(AppContext.Session, this.selectedCategory.id);
    } catch(Exception ex) {
        UtilI.showError(this, ex);
        return;
    }
    reloadCategories();
    refreshControls();
}
/**
 * Sends a new Category that holds only the id and the formatted name, reloads the whole tree, and
 * reselects the renamed category by id through the reference saved beforehand.
 */
private void renameCategory(ActionEvent evt)
{
    // Prev: Categoría seleccionada en el arbol
    Category categ = selectedCategory;
    String name = JOptionPane.showInputDialog(this, "Nuevo nombre para la Categoría:", selectedCategory.name);
    if(name==null || Util.formatear(name).length()==0)
        return;
    Category newCateg = new Category();
    newCateg.id = this.selectedCategory.id;
    newCateg.name = Util.formatear(name);
    try {
           AppContext.DataAccess.updateCategory(AppContext.Session, newCateg);
    } catch(Exception ex) {
        UtilI.showError(this, ex);
        return;
 
    }
    reloadCategories();
    selectTreeNode(categ);
    refreshControls();
}
/**
 * Inserts a category into the current classification, then reselects the category that was
 * selected before, not the new one; with nothing selected before, nothing gets reselected.
 */
private void addCategory(ActionEvent evt)
{
    Category categ = selectedCategory; // guardo categoría antes de recargar categorías
    String name = JOptionPane.showInputDialog(this, "Nombre de la nueva Categoría:");
    if(name==null)
        return;
    if(Util.formatear(name).length()==0)
    {
        UtilI.showWarning(this, "Debe indicar un nombre.");
        return;
    }
    Category newCateg = new Category();
    newCateg.name =  name;
    newCateg.classificationId = classification.id;
    try {
        newCateg.id = AppContext.DataAccess.insertCategory(AppContext.Session, newCateg);
    } catch(Exception ex) {
        UtilI.showError(this, ex);
        return;
    }
    reloadCategories();
    selectTreeNode(categ);
    refreshControls();
}
/**
 * Reopens the characteristic picker with the currently displayed ids preselected; a selected id of
 * -1 keeps the current columns, and otherwise the display table and product columns are rebuilt.
 */
private void editCharacteristics(ActionEvent evt)
   {
       // Elegir características para mostrar
       boolean modal = true;
       boolean canSelectAny = true;
       CharacteristicDialog2 charsDlg = new CharacteristicDialog2(this, modal, canSelectAny, Characteristic.idsOf(displayedCharacteristics));
       if(charsDlg.getSelectedId() == -1) // no eligio
           return; // quedan las actuales
       displayedCharacteristics = charsDlg.getSelectedItems();
       refreshDisplayTable();
       refreshControls();
   }
/**
 * On a double click, sets the chosen characteristic on every selected product. The value dialog
 * depends on valueType: 1 offers a three-way choice, 2 picks one alternative value, and any other
 * type picks several. A cancelled dialog returns without changes; after a successful call the list
 * reloads so the new values appear in the columns.
 */
private void assignCharacteristic(MouseEvent evt)
    {
        int aid = assignTable.getSelectedRow(); // assigned charac
        if(aid==-1 || evt.getClickCount()!=2)
            return;
        int[] indexes = UtilI.getSelectedRows(this.productsTable);
        Vector productIds = new Vector();
        for(int i=0; i<indexes.length; ++i)
            productIds.add((Integer)classifiedProducts.getExtra(indexes[i], "Id"));
        Characteristic car = (Characteristic)allCharacteristics.get(aid);
        // Si es booleana, mostrar combo S - N - No aplica
        if(car.valueType==1)
        {
            boolean modal = true;
            VObtCualquierCosa dlg = new VObtCualquierCosa(this, modal, "Seleccione opción", new String[] {"Sí", "No", "No aplica"});
            if(dlg.getISel() == -1)
                return;
            // The choice is mapped to a stored value: choice 0 gives 1, choice 1 gives 0, and
            // choice 2 keeps -1.
            int value = -1; // No aplica
            if(dlg.getISel()==0) // sí
                value = 1;
            else if(dlg.getISel()==1) // no
                value = 0;
            // else No aplica = -1
            try {
                AppContext.CatalogService.setCharacteristicValue(AppContext.Session, productIds, car.id, value);
            } catch(Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        else if(car.valueType==2)
        {
            // Muestro el diálogo y retorno el valor, o null
            boolean modal = true;
            ValorCaracteristicaDialog dlg = new ValorCaracteristicaDialog(this, modal, car.id);
            if(dlg.getObjetoSeleccionado()==null) // no eligio o borro alguno
                return;
            AlternativeValue val = (AlternativeValue)dlg.getObjetoSeleccionado();
            try {
                AppContext.CatalogService.setCharacteristicValue(AppContext.Session, productIds, car.id, val.id);
            } catch(Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        else // multiple
        {
            // Idem con ids
            boolean modal = true;
            boolean multiple = true;
            // The multiple-value dialog opens with an empty int array, so no value starts checked.
            int[] selectedIds = new int[0]; // nada seleccionado por default
            ValorCaracteristicaDialog dlg = new ValorCaracteristicaDialog(this, modal, car.id, multiple, selectedIds);
            if(dlg.getIdsSeleccionados()==null) // no eligio o borro alguno
                return;
            try {
                AppContext.CatalogService.setCharacteristicValues(AppContext.Session, productIds, car.id, dlg.getIdsSeleccionados());
            } catch(Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        reloadProducts();
        refreshControls();
    }
/**
 * Removes the selected characteristic from every selected product after a confirmation, then
 * reloads the list; the button is only enabled when both a characteristic row and a product row
 * are selected.
 */
private void unassignCharacteristic(ActionEvent evt)
    {
        // Prev: Característica a borrar seleccionada
        String q = "Está SEGURO que desea DESASIGNAR la característica para todos los productos seleccionados?";
        if(!UtilI.confirm(this, q))
            return;
        int aid = assignTable.getSelectedRow(); // assigned charac
        int[] indexes = UtilI.getSelectedRows(this.productsTable);
        Vector productIds = new Vector();
        for(int i=0; i<indexes.length; ++i)
            productIds.add((Integer)classifiedProducts.getExtra(indexes[i], "Id"));
 
        Characteristic car = (Characteristic)allCharacteristics.get(aid);
        try {
            AppContext.CatalogService.removeCharacteristic(AppContext.Session, productIds, car.id);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadProducts();
        refreshControls();
    }
/**
 * Exports the current filtered list, as shown, under the suggested file name; errors are only
 * reported.
 */
private void exportListing(ActionEvent evt)
{
    try {
        classifiedProducts.exportar(this, "listado_prods_y_caracs.html");
    } catch(Exception ex) {
        UtilI.showError(this, ex);
    }
}
/**
 * Refills the display table from displayedCharacteristics in order, then reloads the products,
 * because the product columns and query both depend on that list.
 */
private void refreshDisplayTable()
{
    reutil.Informe data = new reutil.Informe();
    for(int i=0; i<displayedCharacteristics.size(); ++i)
    {
        Object item = displayedCharacteristics.get(i);
        Characteristic car = (Characteristic)item;
        data.agregarComoFila(new Object[]
        {
            car.code,
            car.name
        });
    }
    data.setTitulosColumnas(new String[] {
            "Cód",
            "Nombre"});
    int[] columnPercentages = new int[] {
            25,
            75};
    UtilI.fillTable(displayTable, columnPercentages, data);
    reloadProducts();
}
/**
 * Example: with row 2 selected, the item is removed at 2 and reinserted at 1; the button is only
 * enabled when the selected row is above 0.
 */
private void moveCharacteristicUp(java.awt.event.ActionEvent evt) {
    // Prev: item seleccionado != 0
    int idx = displayTable.getSelectedRow();
    Object item = displayedCharacteristics.get(idx);
    displayedCharacteristics.removeElementAt(idx);
    displayedCharacteristics.add(idx-1, item);
    refreshDisplayTable();
    refreshControls();
}
/**
 * Example: with row 1 of 4 selected, the item moves to index 2; the button is disabled on the last
 * row, so idx+1 stays within the vector.
 */
private void moveCharacteristicDown(java.awt.event.ActionEvent evt) {
    // Prev: item seleccionado != last
    int idx = displayTable.getSelectedRow();
    Object item = displayedCharacteristics.get(idx);
    displayedCharacteristics.removeElementAt(idx);
    displayedCharacteristics.add(idx+1, item);
    refreshDisplayTable();
    refreshControls();
}
/**
 * A double click opens the characteristic's detail dialog as non-modal, so nothing is refreshed
 * afterwards.
 */
private void openCharacteristicDetail(MouseEvent evt)
    {
        int idx = displayTable.getSelectedRow();
        if(idx==-1 || evt.getClickCount()!=2)
            return;
        int id = ((Characteristic)displayedCharacteristics.get(idx)).id;
        new CharacteristicDialog(this, false, id, false);
    }

/**
 * Builds percentage widths with code fixed at 16 and each characteristic column at 11, shrinking
 * the description. Totals: none gives 16+84=100, one gives 16+73+11=100, two gives 16+62+22=100,
 * three gives 16+51+33=100. From four columns on, the description stays at 51, so four columns
 * give 111.
 */
private int[] computeColumnWidths()
{
    // Porcentajes de ancho: código, descripción y 11% por cada característica mostrada
    int[] columnPercentages;
    columnPercentages = new int[2+displayedCharacteristics.size()]; // plus code y description
    columnPercentages[0] = 16; // code
    if(displayedCharacteristics.size()==0)
        columnPercentages[1] = 84; // descr
    else if(displayedCharacteristics.size()==1)
    {
        columnPercentages[1] = 73; // descr
        columnPercentages[2] = 11; // char 1
    }
    else if(displayedCharacteristics.size()==2)
    {
        columnPercentages[1] = 62; // descr
        columnPercentages[2] = 11; // char 1
        columnPercentages[3] = 11; // char 2
    }
    else if(displayedCharacteristics.size()==3)
    {
        columnPercentages[1] = 51; // descr
        columnPercentages[2] = 11; // char 1
        columnPercentages[3] = 11; // char 2
        columnPercentages[4] = 11; // char 3
    }
    else
    {
        columnPercentages[1] = 51; // descr
        for(int i=2; i<columnPercentages.length; ++i)
            columnPercentages[i] = 11; // char i
    }
    return columnPercentages;
}
/**
 * Builds the column headers, works out the category and subcategory ids to query, fetches the
 * products into productTable, and then applies the text filter. A selected category queries the
 * whole category with subcategory -1. With only the root selected, both ids stay -1 and the query
 * still runs; with no selection, the table is emptied without a query.
 */
private void reloadProducts()
{
    // Add custom char cols and value cols with filtering
    int[] columnPercentages = computeColumnWidths();
    Vector characteristicIds = new Vector(); 
    for(int i=0; i<displayedCharacteristics.size(); ++i)
        characteristicIds.add(((Characteristic)displayedCharacteristics.get(i)).id);
    String[] columnNames = new String[2+displayedCharacteristics.size()];
    columnNames[0] = "Código";
    columnNames[1] = "Descripción";
    for(int i=0; i<displayedCharacteristics.size(); ++i)
        columnNames[2+i] = ((Characteristic)displayedCharacteristics.get(i)).code;
    // The list is reset here, so on a query error the old rows in productsTable stay on screen
    // while classifiedProducts is empty.
    classifiedProducts = new Informe(columnNames);
    int categId = -1;
    int subcategId = -1;
    if(selectedCategory!=null) // categ seleccionada
    {
        categId = this.selectedCategory.id;
        if(selectedSubcategory!=null) // subcategoría seleccionada
            subcategId = selectedSubcategory.id;
    }
    else if(selectedSubcategory!=null) // subcateg seleccionada
    {
        Category categ = Category.findById(this.categories, selectedSubcategory.categoryId);
        categId = categ.id;
        subcategId = selectedSubcategory.id;
    }
    else if(categoryTree.getSelectionCount()==0)
    {
        // No hay selección en el árbol: vaciar tabla
        UtilI.fillTable(productsTable, columnPercentages, classifiedProducts);
        return;
    }
    // Maps the radio buttons to a status filter, with ACTIVE as the default.
    int filterState = DocumentTypes.ACTIVE;
    if(inactiveRadio.isSelected())
        filterState = DocumentTypes.INACTIVE;
    else if(bothRadio.isSelected())
        filterState = DocumentTypes.BOTH;
    try {
        productTable = AppContext.CatalogService.getClassifiedProducts(AppContext.Session, categId, subcategId, filterState, inStockCheckBox.isSelected(), characteristicIds);
    } catch(Exception ex) {
        UtilI.showError(this, ex);
        return;
    }
    filterProducts();
}
/**
 * Rebuilds classifiedProducts from productTable using the search text: a row matches when its
 * upper-cased code starts with the normalized text or Util.matches accepts the description. Empty
 * text matches every row, since any string starts with "". The id and type are put at the front of
 * each row and then moved into extras.
 */
final void filterProducts()
{
    String filterText; // Search by code or description. Exact match not required.
    try {
        // The text is read through the document, whose getText throws a checked exception for a
        // bad range.
        filterText = searchField.getDocument().getText(0, searchField.getDocument().getLength());
    } catch(Exception ex) {
        UtilI.showError(this, ex);
        return;
    }
    filterText = Util.formatear(filterText);
    filterText = Util.formatearMay(filterText);
    String[] columnNames = new String[2+displayedCharacteristics.size()];
    columnNames[0] = "Código";
    columnNames[1] = "Descripción";
    for(int i=0; i<displayedCharacteristics.size(); ++i)
        columnNames[2+i] = ((Characteristic)displayedCharacteristics.get(i)).code;
    classifiedProducts = new Informe(columnNames);
    for(int i=0; i<productTable.size(); ++i)
    {
        String code = productTable.get(i, 0)+"";
        String desc = productTable.get(i, 1)+"";
        code = Util.formatearMay(code);
        desc = Util.formatearMay(desc);
        boolean match = false;
        if(code.startsWith(filterText))
            match = true;
        else if(Util.matches(filterText, desc))
            match = true;
        if(match)
        {
            // Generate row and add it to list
            int pid = ((Integer)productTable.getExtra(i, "id")).intValue();
            int rtype = ((Integer)productTable.getExtra(i, "tipo")).intValue();
            java.util.Vector row = new java.util.Vector();
            // The row layout is id at 0, type at 1, then the server row's columns, which the 2
            // plus n headers describe once the first two are moved out.
            row.add(pid); // 0
            row.add(rtype); // 1
            row.addAll(productTable.getFila(i)); // custom char value columns
            classifiedProducts.agregarFila(row);
        }
    }
    // Each call moves one column out of the visible rows, so the type at index 1 is moved while
    // the id is still at index 0; the opposite order would shift the type to index 0 first.
    classifiedProducts.pasarAExtra(1, "tipo");
    classifiedProducts.pasarAExtra(0, "Id");
    int[] columnPercentages = computeColumnWidths();
    UtilI.fillTable(productsTable, columnPercentages, classifiedProducts, 740);
 
}
// Variables declaration - do not modify
private javax.swing.ButtonGroup statusGroup;
private javax.swing.JButton addCategoryButton;
private javax.swing.JButton addProductButton;
private javax.swing.JButton addSubcategoryButton;
private javax.swing.JButton changeCategoryButton;
private javax.swing.JButton chooseDisplayButton;
private javax.swing.JButton browseClassificationButton;
private javax.swing.JButton defineClassificationButton;
private javax.swing.JButton moveDisplayDownButton;
private javax.swing.JButton unassignButton;
private javax.swing.JButton deleteCategoryButton;
private javax.swing.JButton deleteSubcategoryButton;
private javax.swing.JButton exportButton;
private javax.swing.JButton moveDisplayUpButton;
private javax.swing.JButton renameCategoryButton;
private javax.swing.JButton renameSubcategoryButton;
private javax.swing.JButton viewDetailsButton;
private javax.swing.JCheckBox inStockCheckBox;
private javax.swing.JLabel categoriesLabel;
private javax.swing.JLabel itemsInCategoryLabel;
private javax.swing.JLabel classificationLabel;
private javax.swing.JLabel filterHintLabel;
private javax.swing.JPanel filterPanel;
private javax.swing.JPanel filterHintPanel;
private javax.swing.JPanel filterFieldPanel;
private javax.swing.JPanel unassignPanel;
private javax.swing.JPanel assignPanel;
private javax.swing.JPanel displayPanel;
private javax.swing.JPanel displayButtonsPanel;
private javax.swing.JPanel categoryButtonsPanel;
private javax.swing.JPanel mainPanel;
private javax.swing.JPanel subcategoryButtonsPanel;
private javax.swing.JPanel treePanel;
private javax.swing.JPanel treeButtonsPanel;
private javax.swing.JPanel tablePanel;
private javax.swing.JPanel tableButtonsPanel;
private javax.swing.JPanel tableSouthPanel;
private javax.swing.JScrollPane treeScroll;
private javax.swing.JScrollPane tableScroll;
private javax.swing.JScrollPane displayScroll;
private javax.swing.JScrollPane assignScroll;
private javax.swing.JPanel radioPanel;
private javax.swing.JPanel statusFilterPanel;
/**
 * Selected by default, so the first product query uses the ACTIVE filter.
 */
private javax.swing.JRadioButton activeRadio;
private javax.swing.JRadioButton bothRadio;
private javax.swing.JRadioButton inactiveRadio;
/**
 * Row indexes here index classifiedProducts directly; the table allows several rows to be selected
 * for move, assign and unassign.
 */
private javax.swing.JTable productsTable;
/**
 * Row indexes here index allCharacteristics.
 */
private javax.swing.JTable assignTable;
/**
 * Row indexes here index displayedCharacteristics.
 */
private javax.swing.JTable displayTable;
private javax.swing.JTextField classificationField;
/**
 * Enter looks up a code across the catalog; the down arrow hands the selection and focus to the
 * products table.
 */
private javax.swing.JTextField searchField;
/**
 * Its model is replaced on every category reload, which resets both the expansion and the
 * selection.
 */
private javax.swing.JTree categoryTree;
// End of variables declaration
}
