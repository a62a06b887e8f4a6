/*
 * Shows one product classification as a tree of categories and subcategories, and lists the
 * products of the selected tree node in a table. From the dialog the user can add, rename and
 * delete nodes, add products, move products between nodes and open a product's editor. Loading
 * runs reloadClassification, then reloadCategories and rebuildTree for the tree, then
 * reloadProducts and filterProducts for the table. updateButtonStates derives selectedCategory and
 * selectedSubcategory from the tree selection, so it must run before reloadProducts, which reads
 * them. After each service call that changes data, the affected tree or table is reloaded and the
 * buttons are recomputed.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;

/**
 * The dialog is the listener for its own buttons, radio buttons, check box, table keys and clicks,
 * and tree expansion and selection events. Each callback compares the event source with the
 * component fields and forwards to a private handler.
 */
public class ProductClassificationDialog extends JDialog implements ActionListener, 
    ItemListener, KeyListener, MouseListener, javax.swing.event.TreeExpansionListener, 
    javax.swing.event.TreeSelectionListener {
  
  /** Classification and categories */
  private facturacion.ent.Classification classification;
  /**
   * Holds the Category objects of the current classification as returned by getCategories. It
   * feeds GroupTreeModel and is searched by Category.findById when only a subcategory is selected.
   * A failed reload keeps the previous contents.
   */
  private java.util.Vector categories = new java.util.Vector();
  
  /** ReportData with products */
  private reutil.Informe products;
  
  /** Table model */
  private reutil.Informe tableModel;
  
  /** Creates a new instance of ProductClassificationDialog */
  public ProductClassificationDialog(javax.swing.JFrame parent, boolean modal) {
    // initialize then builds, fills and shows the dialog.
    super(parent,modal);
    initialize();
  }
  
  /**
   * Order matters here: components must exist before listeners are attached to them, the data must
   * be loaded before button states are computed from it, and UtilI.showWindow runs last.
   */
  private void initialize() {
    initComponents();
    // listeners
    productTable.getSelectionModel().addListSelectionListener(new SelectionPanelRefresher(this));
    // Edits to the filter text go to SearchDocumentListener, while pressing Enter in the same
    // field reaches onFilterChanged through actionPerformed.
    filterField.getDocument().addDocumentListener(new SearchDocumentListener(this));
    // cellrenderer
    javax.swing.tree.DefaultTreeCellRenderer tcr =
    new javax.swing.tree.DefaultTreeCellRenderer();
    // Leaves are drawn with the closed-folder icon instead of the default leaf icon, so every node
    // in the tree is drawn as a folder.
    tcr.setLeafIcon(tcr.getDefaultClosedIcon());
    categoryTree.setCellRenderer(tcr);
    // load classification
    reloadClassification();    
    // set enablement
    updateButtonStates();
    // center
    reutil.UtilI.showWindow(this);
  }
  
  /**
   * The dialog starts on the classification with id 1. editClassification also falls back here
   * when the current classification reads back as null.
   */
  private void reloadClassification() {
    try {
      classification = facturacion.app.AppContext.DataAccess.getClassification(facturacion.app.AppContext.Session,1);
    } catch(Exception e) {
      // On failure the label, tree and table stay as they were, and the remaining reloads are
      // skipped.
      reutil.UtilI.showError(this,e);
      return;
    }
    // set label
    classificationField.setText(classification.name);
    // reload categories
    reloadCategories();
    // load products
    reloadProducts();
    // update buttons
    updateButtonStates();
  }
  
  /**
   * A new model is created on every rebuildTree, and the old model's expansion state is lost with
   * it. That is why expandedNodes is kept separately.
   */
  private GroupTreeModel treeModel;
  
  private void reloadCategories() {
    // reload the categories of the classification
    try {
      categories = facturacion.app.AppContext.DataAccess.getCategories(facturacion.app.AppContext.Session,
      classification.id);
    } catch(Exception e) {
      // The error is shown, but the tree is still rebuilt from the previous categories list,
      // because the assignment above did not take place.
      reutil.UtilI.showError(this,e);
    }
    // reload model
    rebuildTree();
  }
  
  /**
   * Replaces the tree model and re-expands the categories that were open before. The new model
   * holds Category objects that were loaded again, so expanded nodes are matched by id rather than
   * by reference.
   */
  private void rebuildTree() {
    // clone expanded nodes before deleting the old model
    java.util.Vector expandedNodes2 = new java.util.Vector();
    // A copy is taken because setModel and expandPath fire tree expansion events. Their handler,
    // saveExpandedNodes, replaces expandedNodes while this method is still working through the old
    // list.
    for(int i=0; i<expandedNodes.size(); i++) {
      expandedNodes2.add(expandedNodes.get(i));
    }
    // create new model and set it
    treeModel = new GroupTreeModel(categories, classification.name);
    // Setting a new model resets the tree's expansion, so without the loop below every category
    // would show collapsed after each edit.
    categoryTree.setModel(treeModel);
    // expand
    for(int i=0; i<expandedNodes2.size(); i++) {
      // anotamos la expandida
      facturacion.ent.Category expCategory = (facturacion.ent.Category)
      expandedNodes2.get(i);
      // search the category this row should expand
      for(int j=0; j<categoryTree.getRowCount(); j++) {
        javax.swing.tree.TreePath tp = categoryTree.getPathForRow(j);
        // get last path component
        Object obj = tp.getLastPathComponent();
        // it should be a category
        if(obj instanceof facturacion.ent.Category) {
          facturacion.ent.Category cat = (facturacion.ent.Category)obj;
          // Example: if expandedNodes2 holds the categories with ids 3 and 7, each pass walks the
          // current rows, expands the first Category row whose id matches, and stops scanning with
          // break.
          if(expCategory.id==cat.id) {
            // expand this row
            categoryTree.expandPath(tp);
            break;
          }
        }
      }
    }
    // update
    categoryTree.setVisible(true);
    // update the buttons
    updateButtonStates();
  }
  
  /**
   * Holds the Category objects of the rows that were expanded at the last expand or collapse
   * event. rebuildTree uses them to restore expansion after the model is replaced.
   */
  private Vector expandedNodes = new Vector();
  
  /** 
   * Updates the selected category and subcategory and the
   * enabled state of the controls.
   */
  final void updateButtonStates() {
    // Both fields are reset and derived again from the tree on every call, so at most one of them
    // is non-null afterwards. Other methods can rely on them only after this method has run.
    selectedCategory = null;
    selectedSubcategory = null;
    // A selection whose last component is neither a Category nor a Subcategory, or no selection at
    // all, leaves both fields null. This disables the node buttons, and reloadProducts then
    // empties the table.
    if( categoryTree.getSelectionPath()!=null ) {
      Object obj = categoryTree.getSelectionPath().getLastPathComponent();
      if( obj instanceof facturacion.ent.Category ) {
        selectedCategory = (facturacion.ent.Category)obj;
      } else if( obj instanceof facturacion.ent.Subcategory ) {
        selectedSubcategory = (facturacion.ent.Subcategory)obj;
      }
    }
    // the filter is editable only when a category or subcategory is selected
    filterField.setEditable( selectedCategory!=null || selectedSubcategory!=null );
    //
    // category buttons
    //
    btnAddCategory.setEnabled( classification!=null );
    btnRenameCategory.setEnabled( selectedCategory!=null );
    btnDeleteCategory.setEnabled( selectedCategory!=null );
    // "* sin clasificar *" can not be renamed or deleted
    //
    if( selectedCategory!=null && selectedCategory.name.equals("* sin clasificar *") ) {
      btnRenameCategory.setEnabled(false);
      btnDeleteCategory.setEnabled(false);
    }
    // add a subcategory
    //
    btnAddSubcategory.setEnabled(
    selectedCategory!=null && selectedCategory.id!=1 );
    btnRenameSubcategory.setEnabled( selectedSubcategory!=null );
    btnDeleteSubcategory.setEnabled( selectedSubcategory!=null );
    // no borrar "* sin clasificar *"
    if( selectedSubcategory!=null && selectedSubcategory.name.equals("* sin clasificar *") ) {
      btnRenameSubcategory.setEnabled(false);
      btnDeleteSubcategory.setEnabled(false);
    }
    //
    // add a product
    //
    btnAddProduct.setEnabled(
    selectedCategory!=null || selectedSubcategory!=null );
    //
    // change category is possible only if a product is selected
    //
    btnChangeCategory.setEnabled( productTable.getSelectedRow()!=-1 );
    // inactive and both are disabled while in stock is checked
    if(chkInStock.isSelected() ) {
      // onInStockToggled switches to Active when the box gets checked, so the buttons disabled
      // here are not the selected one.
      rbInactive.setEnabled(false);
      rbBoth.setEnabled(false);
    } else {
      rbInactive.setEnabled(true);
      rbBoth.setEnabled(true);
    }
    // view detail's is only possible if a product is selected
    btnViewDetails.setEnabled( productTable.getSelectedRow()!=-1 );
    // privileges
    if(! (reutil.Permiso.ok(103) ||
        reutil.Permiso.ok(180)
        ) ) {
      // The permission checks come last so that they override any enabling done above. Either
      // permission 103 or permission 180 is enough to keep Add Product enabled.
      btnAddProduct.setEnabled(false);
    }
    if(! reutil.Permiso.ok(120)
    ) {
      // Without permission 120, every tree editing button and the Define and Change Category
      // buttons are disabled, whatever the selection.
      btnChangeCategory.setEnabled(false);
      btnDefine.setEnabled(false);
      btnRenameCategory.setEnabled(false);
      btnDeleteCategory.setEnabled(false);
      btnAddSubcategory.setEnabled(false);
      btnRenameSubcategory.setEnabled(false);
      btnDeleteSubcategory.setEnabled(false);
      btnAddCategory.setEnabled(false);
    }
  } // UpdateButtonStates
  
  
  /**
   * Replaces expandedNodes with a new Vector instead of clearing it, so a copy already taken in
   * rebuildTree is not affected. The loop starts at row 1, skipping row 0, and every other
   * expanded row is cast to Category, so only category rows are expected to be expandable.
   */
  private void saveExpandedNodes() {
    // crear el Vector
    expandedNodes = new Vector();
    // agregar al vector las expandidas
    for(int i=1; i<categoryTree.getRowCount(); i++) {
      if( categoryTree.isExpanded(i) ) {
        javax.swing.tree.TreePath tp = categoryTree.getPathForRow(i);
        expandedNodes.add( (facturacion.ent.Category)
        tp.getLastPathComponent() );
      }
    }
  }
  //
  // Variable declaration
  //
  private javax.swing.ButtonGroup statusGroup;
  private JLabel lblCategories;
  /**
   * Rebuilt by rebuildTree. Its selection drives selectedCategory, selectedSubcategory and the
   * product table.
   */
  private JTree categoryTree;
  /**
   * Handlers index tableModel with productTable row numbers, so the rows of this table are taken
   * to follow tableModel's order.
   */
  private JTable productTable;
  private JRadioButton rbActive;
  /**
   * Editable only while a category or subcategory is selected. Its text filters the table, and
   * pressing Enter looks up a product by code.
   */
  private JTextField filterField;
  private JButton btnAddCategory;
  private JButton btnViewDetails;
  private JTextField classificationField;
  private JLabel lblItems;
  private JLabel lblClassification;
  private JButton btnDeleteCategory;
  private JButton btnAddSubcategory;
  private JButton btnAddProduct;
  private JButton btnPickClassification;
  private JButton btnChangeCategory;
  private JButton btnDeleteSubcategory;
  private JCheckBox chkInStock;
  private JButton btnDefine;
  private JPanel statusPanel;
  private JPanel subcategoryButtonPanel;
  private JScrollPane productScroll;
  private JScrollPane treeScroll;
  private JPanel treePanel;
  private JPanel treeContainer;
  private JPanel productContainer;
  private JPanel productButtonPanel;
  private JPanel productPanel;
  private JLabel lblFilterHint;
  private JPanel fieldPanel;
  private JPanel filterPanel;
  private JPanel categoryButtonPanel;
  private JRadioButton rbInactive;
  private JRadioButton rbBoth;
  private JButton btnRenameCategory;
  private JButton btnRenameSubcategory;
  private JPanel mainPanel;
  private JPanel hintPanel;
  private JPanel radioPanel;
  
  /**
   * Builds the fixed-position layout: classification field and buttons at the top left, the filter
   * field at the top right, the tree with its category and subcategory button rows on the left,
   * and the product table with action buttons and status filters on the right. Each control that
   * reacts to the user is wired to this dialog.
   */
  private void initComponents() {
    statusGroup = new javax.swing.ButtonGroup();
    mainPanel = new JPanel();
    lblItems = new JLabel();
    btnDefine = new JButton();
    btnPickClassification = new JButton();
    classificationField = new JTextField();
    lblCategories = new JLabel();
    lblClassification = new JLabel();
    treePanel = new JPanel();
    treeScroll = new JScrollPane();
    categoryTree = new JTree();
    treeContainer = new JPanel();
    subcategoryButtonPanel = new JPanel();
    btnAddSubcategory = new JButton();
    btnRenameSubcategory = new JButton();
    btnDeleteSubcategory = new JButton();
    categoryButtonPanel = new JPanel();
    btnAddCategory = new JButton();
    btnRenameCategory = new JButton();
    btnDeleteCategory = new JButton();
    productPanel = new JPanel();
    productScroll = new JScrollPane();
    productTable = new JTable();
    productContainer = new JPanel();
    productButtonPanel = new JPanel();
    btnAddProduct = new JButton();
    btnChangeCategory = new JButton();
    btnViewDetails = new JButton();
    statusPanel = new JPanel();
    radioPanel = new JPanel();
    rbActive = new JRadioButton();
    rbInactive = new JRadioButton();
    rbBoth = new JRadioButton();
    chkInStock = new JCheckBox();
    filterPanel = new JPanel();
    hintPanel = new JPanel();
    lblFilterHint = new JLabel();
    fieldPanel = new JPanel();
    filterField = new JTextField();
    // AbsoluteLayout places each child at the pixel position given in its AbsoluteConstraints. A
    // width or height of -1 keeps the preferred size.
    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Clasificación de Productos y Otros");
    mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
    lblItems.setText("Ítems en la Categoría");
    mainPanel.add(lblItems, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 54, -1, 
    -1));
    btnDefine.setText("Definir");
    btnDefine.addActionListener(this);
    mainPanel.add(btnDefine, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 27, -1, -1));
    btnPickClassification.setText("...");
    btnPickClassification.addActionListener(this);
    mainPanel.add(btnPickClassification, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 27, -1, 
    -1));
    classificationField.setEditable(false);
    mainPanel.add(classificationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 180, 
    -1));
    lblCategories.setText("Categorías");
    mainPanel.add(lblCategories, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 54, -1, -1));
    lblClassification.setText("Clasificación");
    mainPanel.add(lblClassification, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));
    treePanel.setLayout(new BorderLayout());
    categoryTree.addTreeExpansionListener(this);
    categoryTree.addTreeSelectionListener(this);
    treeScroll.setViewportView(categoryTree);
    treePanel.add(treeScroll, BorderLayout.CENTER);
    treeContainer.setLayout(new BorderLayout());
    subcategoryButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
    subcategoryButtonPanel.setBorder(BorderFactory.createTitledBorder("SubCategoría :"));
    btnAddSubcategory.setText("Agregar");
    btnAddSubcategory.addActionListener(this);
    subcategoryButtonPanel.add(btnAddSubcategory);
    btnRenameSubcategory.setText("Renombrar");
    btnRenameSubcategory.addActionListener(this);
    subcategoryButtonPanel.add(btnRenameSubcategory);
    btnDeleteSubcategory.setText("Eliminar");
    btnDeleteSubcategory.addActionListener(this);
    subcategoryButtonPanel.add(btnDeleteSubcategory);
    treeContainer.add(subcategoryButtonPanel, BorderLayout.SOUTH);
    categoryButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
    categoryButtonPanel.setBorder(BorderFactory.createTitledBorder("Categoría :"));
    btnAddCategory.setText("Agregar");
    btnAddCategory.addActionListener(this);
    categoryButtonPanel.add(btnAddCategory);
    btnRenameCategory.setText("Renombrar");
    btnRenameCategory.addActionListener(this);
    categoryButtonPanel.add(btnRenameCategory);
    btnDeleteCategory.setText("Eliminar");
    btnDeleteCategory.addActionListener(this);
    categoryButtonPanel.add(btnDeleteCategory);
    treeContainer.add(categoryButtonPanel, BorderLayout.NORTH);
    treePanel.add(treeContainer, BorderLayout.SOUTH);
    mainPanel.add(treePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 72, 297, 360));
    productPanel.setLayout(new BorderLayout());
    // This empty two-column model only serves until reloadProducts fills the table through
    // UtilI.fillTable.
    productTable.setModel(new DefaultTableModel(
    new Object [][] {
      
    },
    new String [] {
      "Código", "Descripción"
    }
    ));
    productTable.addKeyListener(this);
    productTable.addMouseListener(this);
    productScroll.setViewportView(productTable);
    productPanel.add(productScroll, BorderLayout.CENTER);
    productContainer.setLayout(new BorderLayout());
    productButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    btnAddProduct.setText("Agregar");
    btnAddProduct.addActionListener(this);
    productButtonPanel.add(btnAddProduct);
    btnChangeCategory.setText("Cambiar de Categoría");
    btnChangeCategory.addActionListener(this);
    productButtonPanel.add(btnChangeCategory);
    btnViewDetails.setText("Ver Detalles");
    btnViewDetails.addActionListener(this);
    productButtonPanel.add(btnViewDetails);
    productContainer.add(productButtonPanel, BorderLayout.NORTH);
    statusPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
    statusGroup.add(rbActive);
    // Active is selected before its item listener is attached, so no product reload fires during
    // construction. This matches the STATUS_ACTIVE default in reloadProducts.
    rbActive.setSelected(true);
    rbActive.setText("Activos");
    rbActive.addItemListener(this);
    radioPanel.add(rbActive);
    statusGroup.add(rbInactive);
    rbInactive.setText("Inactivos");
    rbInactive.addItemListener(this);
    radioPanel.add(rbInactive);
    statusGroup.add(rbBoth);
    rbBoth.setText("Ambos");
    rbBoth.addItemListener(this);
    radioPanel.add(rbBoth);
    statusPanel.add(radioPanel);
    chkInStock.setText("En Stock   ");
    chkInStock.addItemListener(this);
    statusPanel.add(chkInStock);
    productContainer.add(statusPanel, BorderLayout.SOUTH);
    productPanel.add(productContainer, BorderLayout.SOUTH);
    mainPanel.add(productPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 72, 450, 369));
    filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.Y_AXIS));
    hintPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 3));
    hintPanel.setAlignmentX(1.0F);
    lblFilterHint.setText("Puede filtrar por código o descripción :");
    lblFilterHint.setAlignmentX(1.0F);
    hintPanel.add(lblFilterHint);
    filterPanel.add(hintPanel);
    fieldPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
    fieldPanel.setAlignmentX(1.0F);
    filterField.setAlignmentX(1.0F);
    filterField.setMaximumSize(new java.awt.Dimension(150, Integer.MAX_VALUE));
    filterField.setPreferredSize(new Dimension(140, 20));
    // The field has both an action listener, for Enter, and a key listener, for the down arrow.
    filterField.addActionListener(this);
    filterField.addKeyListener(this);
    fieldPanel.add(filterField);
    filterPanel.add(fieldPanel);
    mainPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 9, 297, 45));
    getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 783, 441));
    pack();
  }
  
  
  /**
   * Routes each click to its handler by comparing the event source. Enter in filterField also
   * arrives here as an action event.
   */
  public void actionPerformed(java.awt.event.ActionEvent evt) {
    if( evt.getSource()==btnChangeCategory ) {
      changeCategory(evt);
    } else if(	evt.getSource()==btnAddProduct ) {
      addProduct(evt);
    } else if(	evt.getSource()==btnDeleteCategory ) {
      deleteCategory(evt);
    } else if(	evt.getSource()==btnRenameCategory ) {
      renameCategory(evt);
    } else if(	evt.getSource()==btnAddCategory ) {
      addCategory(evt);
    } else if(	evt.getSource()==btnDefine ) {
      editClassification(evt);
    } else if(	evt.getSource()==btnPickClassification ) {
      pickClassification(evt);
    } else if(	evt.getSource()==btnAddSubcategory ) {
      addSubcategory(evt);
    } else if(	evt.getSource()==btnRenameSubcategory ) {
      renameSubcategory(evt);
    } else if(	evt.getSource()==btnDeleteSubcategory ) {
      deleteSubcategory(evt);
    } else if(	evt.getSource()==btnViewDetails ) {
      onViewDetails(evt);
    } else if(	evt.getSource()==filterField ) {
      onFilterChanged(evt);
    }
  }
  
  /**
   * The down arrow in the filter field moves into the table, and Enter in the table opens the
   * selected product. Each handler ignores every other key.
   */
  public void keyPressed(java.awt.event.KeyEvent evt) {
    if( evt.getSource()==filterField ) {
      onTableArrowDown(evt);
    } else if( evt.getSource()==productTable ) {
      onTableEnter(evt);
    }
  }
  
  public void mouseClicked(java.awt.event.MouseEvent evt) {
    if( evt.getSource()==productTable ) {
      onTableDoubleClick(evt);
    }
  }
  
  /**
   * Listener methods required by KeyListener and MouseListener that this dialog does not use.
   */
  public void keyReleased(java.awt.event.KeyEvent evt) {
  }
  
  public void mouseReleased(java.awt.event.MouseEvent evt) {
  }
  
  public void keyTyped(java.awt.event.KeyEvent evt) {
  }
  
  public void mouseEntered(java.awt.event.MouseEvent evt) {
  }
  
  public void mousePressed(java.awt.event.MouseEvent evt) {
  }

  public void mouseExited(java.awt.event.MouseEvent evt) {
  }
  
  /**
   * Item events arrive for both the deselected and the newly selected radio button. Each handler
   * checks isSelected, so one switch reloads the products once.
   */
  public void itemStateChanged(java.awt.event.ItemEvent evt) {
    if( evt.getSource()==rbActive) {
      onActiveStatusSelected(evt);
    } else if( evt.getSource()==rbInactive) {
      onInactiveStatusSelected(evt);
    } else if( evt.getSource()==rbBoth) {
      onBothStatusSelected(evt);
    } else if( evt.getSource()==chkInStock) {
      onInStockToggled(evt);
    }
  }
  
  /**
   * Expanding or collapsing any node records the expanded categories again through
   * saveExpandedNodes.
   */
  public void treeCollapsed(javax.swing.event.TreeExpansionEvent evt) {
    if( evt.getSource()==categoryTree ) {
      onTreeCollapsed(evt);
    }
  }
  
  public void treeExpanded(javax.swing.event.TreeExpansionEvent evt) {
    if( evt.getSource()==categoryTree ) {
      onTreeExpanded(evt);
    }
  }
  
  public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
    if( evt.getSource()==categoryTree ) {
      onTreeSelectionChanged(evt);
    }
  }
  
  
  /**
   * Single clicks only change the selection. Only a double click on a selected row opens the
   * product.
   */
  private void onTableDoubleClick(java.awt.event.MouseEvent evt) {
    if(evt.getClickCount()!= 2) {
      return;
    }
    // check that is selected some product
    if( productTable.getSelectedRow()==-1 ) {
      return;
    }
    openSelectedProduct();
  }
  
  
  private void onTableEnter(java.awt.event.KeyEvent evt) {
    // check for the enter key
    if( evt.getKeyCode() != java.awt.event.KeyEvent.VK_ENTER ) {
      return;
    }
    // check that is selected some product
    if( productTable.getSelectedRow()==-1 ) {
      return;
    }
    openSelectedProduct();
  }
  
  /**
   * Lets the user type a filter and then arrow into the results: the table selection moves one row
   * down and the table gets the focus. Example with 5 rows: with nothing selected, row 0 is
   * selected; with row 2 selected, the selection moves to row 3; with row 4 selected, it stays on
   * row 4.
   */
  private void onTableArrowDown(java.awt.event.KeyEvent evt) {
    // only the down arrow moves the selection
    if(evt.getKeyCode()!=evt.VK_DOWN ) {
      return;
    }
    // select the next row
    int sRow = productTable.getSelectedRow();
    if( sRow==-1 ) {
      // With an empty table nothing is selected, but the focus still moves to the table.
      if( tableModel.size()>0 )
      productTable.setRowSelectionInterval(0,0);
    } else {
      if( sRow < tableModel.size()-1 ) {
        productTable.setRowSelectionInterval(sRow+1, sRow+1);
      }
    }
    // request focus to the table
    productTable.requestFocus();
  } // onArrowDown
  
  /**
   * Handles Enter in the filter field. The text is normalised and written back into the field,
   * then used as an exact product code for findProductByCode, and the matching product's editor is
   * opened. Text that normalises to nothing does nothing.
   */
  private void onFilterChanged(java.awt.event.ActionEvent evt) {
    // check content pressing enter
    String cnt = reutil.Util.formatear( filterField.getText() );
    filterField.setText( cnt );
    if(filterField.getText().length() == 0) {
      return;
    }
    // get product
    facturacion.ent.Product2 product = null;
    try {
      product = facturacion.app.AppContext.CatalogService.findProductByCode(
      facturacion.app.AppContext.Session, filterField.getText());
      
    } catch(Exception e) {
      reutil.UtilI.showError(this,e);
      return;
    }
    if( product==null ) {
      reutil.UtilI.showMessage(this, "No se encuentra producto con ese código.");
      return;
    }
    // now check if the product is in the table, if it is we should at the
    // end update the table, otherwise we dont need to update it
    boolean is_in_table = hasProductWithId(product.id);
    // pick the right dialog to show
    if( product.type==0 ) {
      // The editor is chosen by product.type: types 0, 4 and 2 each have their own dialog, and any
      // other type opens SurchargeDialog3, the same mapping openSelectedProduct uses. is_in_table
      // is passed where openSelectedProduct passes true.
      new ProductDetailDialog(this, is_in_table, product.id);
    } else if( product.type==4 ) {
      new ComplexProductEditor(this, is_in_table, product.id );
    } else if( product.type==2 ) {
      new ComponentSheet(this, is_in_table, product.id);
    } else {
      new SurchargeDialog3(this, is_in_table, product.id);
    }
    //
    // now if the product was in the table we should update the table
    //
    if( is_in_table ) {
      reloadProducts();
      // update the buttons
      updateButtonStates();
    }
  } //onFilterChanged
  
  /** hasProductWithId checks if the product with a given id, is already 
   * in the productTable
   */
  private boolean hasProductWithId(int id) {
    // Does a linear scan over the hidden Id value of each listed row. An empty table returns
    // false.
    for(int i=0; i<tableModel.size(); i++) {
      int idProduct = ((Integer)tableModel.getExtra(i,"Id")).intValue();
      if( idProduct==id ) {
        return true;
      }
    }
    return false;
  } // hasProductWithId
  
  private void onViewDetails(java.awt.event.ActionEvent evt) {
    // we dont need to check if there is some product selected
    // because the details button is only enabled if something
    // is selected
    openSelectedProduct();
  }
  
  private void onTreeExpanded(javax.swing.event.TreeExpansionEvent evt) {
    saveExpandedNodes();
  }
  
  private void onTreeCollapsed(javax.swing.event.TreeExpansionEvent evt) {
    saveExpandedNodes();
  }
  
  /**
   * updateButtonStates runs first so that reloadProducts sees the new selectedCategory and
   * selectedSubcategory. It runs again afterwards because the table contents, on which Change
   * Category and View Details depend, have changed.
   */
  private void onTreeSelectionChanged(javax.swing.event.TreeSelectionEvent evt) {
    updateButtonStates();
    reloadProducts();
    updateButtonStates();
    //
    // move the focus
    //
    if( filterField.isEditable() ) {
      // The focus moves to the filter only while it is editable, that is, only while a category or
      // subcategory is selected.
      filterField.requestFocus();
    }
  } // onTreeSelectionChanged
  
  
  
  /**
   * Relies on selectedSubcategory being set, which the button's enablement ensures. Unlike
   * deleteCategory, it goes through CatalogService. After success the whole category list is
   * reloaded, so the node disappears from the tree.
   */
  private void deleteSubcategory(java.awt.event.ActionEvent evt) {
    if( !reutil.UtilI.confirm(this, "Está seguro de eliminarla?")) {
      return;
    }
    // delete it
    try {
      facturacion.app.AppContext.CatalogService.deleteSubcategory(facturacion.app.AppContext.Session, selectedSubcategory.id);
    } catch(Exception e) {
      reutil.UtilI.showError(this,e);
      return;
    }
    reloadCategories();
    // update the buttons
    updateButtonStates();
  } // deleteSubcategory
  
  /**
   * Cancelling, which returns null, or entering a name that normalises to nothing leaves the
   * subcategory unchanged without a message, whereas addSubcategory reports an empty name.
   */
  private void renameSubcategory(java.awt.event.ActionEvent evt) {
    // Presentamos el inputDialog
    String iv = javax.swing.JOptionPane.showInputDialog(
      this,
      "Nuevo nombre para la Sub-Categoría:",
      selectedSubcategory.name  );
    if( iv==null ) {
      return;
    }
    if (reutil.Util.formatear(iv).length()==0 ) {
      return;
    }
    // A separate Subcategory carries the new name to updateSubcategory, so the node in the tree
    // keeps its old name if the update fails.
    facturacion.ent.Subcategory nsc = new facturacion.ent.Subcategory();
    nsc.id = selectedSubcategory.id;
    nsc.name = reutil.Util.formatear(iv);
    nsc.categoryId = selectedSubcategory.categoryId;
    try {
      facturacion.app.AppContext.CatalogService.updateSubcategory(facturacion.app.AppContext.Session, nsc);
    } catch(Exception e) {
      reutil.UtilI.showError(this,e);
      return;
    }
    // Instead of reloading the categories, the new name is written onto the node object already
    // held by the tree model.
    selectedSubcategory.name = nsc.name;
    // select the renamed node
    selectTreeNode(selectedSubcategory);
    // update the buttons
    updateButtonStates();
  } // renameSubcategory(java.awt.event.ActionEvent evt)
  
  /**
   * Selects the first visible row whose node has the same type and id as node. JTree rows cover
   * only visible nodes, so a node under a collapsed parent is not found and the selection is left
   * as it is; a null node matches nothing. Setting the selection fires valueChanged, which reloads
   * the product table.
   */
  private void selectTreeNode(Object node) {
    for(int i=0; i<categoryTree.getRowCount(); i++) {
      javax.swing.tree.TreePath tp = categoryTree.getPathForRow(i);
      Object obj = tp.getLastPathComponent();
      // verificamos si son iguales los objetos, dependiendo del
      // tipo hacemos el cast correspondiente
      if( obj instanceof facturacion.ent.Category &&
      node instanceof facturacion.ent.Category ) {
        facturacion.ent.Category objC =
        (facturacion.ent.Category)obj;
        facturacion.ent.Category nodeC =
        (facturacion.ent.Category)node;
        if( objC.id==nodeC.id ) {
          categoryTree.setSelectionPath(tp);
          categoryTree.requestFocus();
          break;
        }
      } else if( obj instanceof facturacion.ent.Subcategory &&
      node instanceof facturacion.ent.Subcategory ) {
        facturacion.ent.Subcategory objSC =
        (facturacion.ent.Subcategory)obj;
        facturacion.ent.Subcategory nodeSC =
        (facturacion.ent.Subcategory)node;
        if( objSC.id==nodeSC.id ) {
          categoryTree.setSelectionPath(tp);
          categoryTree.requestFocus();
          break;
        }
      }
    } // for
  }
  
  /**
   * The category is remembered before the input dialog because reloadCategories rebuilds the tree
   * from new objects; selectTreeNode then finds it again by id.
   */
  private void addSubcategory(java.awt.event.ActionEvent evt) {
    // remember the selected category and ask the name
    facturacion.ent.Category previouslySelectedCategory =
    selectedCategory;
    String iv = javax.swing.JOptionPane.showInputDialog(
      this,
      "Nombre de la nueva Sub-Categoría:" );
    if( iv==null ) {
      return;
    }
    if (reutil.Util.formatear(iv).length()==0 ) {
      reutil.UtilI.showError(this,"Debe indicar un nombre.");
      return;
    }
    // create subcategory
    facturacion.ent.Subcategory nsc = new facturacion.ent.Subcategory();
    // The emptiness test uses the normalised text, while the name set here is the input as typed.
    nsc.name = iv;
    nsc.categoryId = selectedCategory.id;
    try {
      // insertSubcategory returns the new id. The tree itself is reloaded from the data source
      // below rather than from nsc.
      nsc.id = facturacion.app.AppContext.CatalogService.insertSubcategory(facturacion.app.AppContext.Session,
      nsc);
    } catch(Exception e) {
      reutil.UtilI.showError(this,e);
      return;
    }
    // reload model
    reloadCategories();
    // select the previously selected
    selectTreeNode(previouslySelectedCategory);
    // update the buttons
    updateButtonStates();
  } // addSubcategory
  
  private void onBothStatusSelected(java.awt.event.ItemEvent evt) {
    if( rbBoth.isSelected() ) {
      reloadProducts();
      // updateButtons
      updateButtonStates();
    }
  } // onSelectedBoth
  
  private void onInactiveStatusSelected(java.awt.event.ItemEvent evt) {
    if( rbInactive.isSelected() ) {
      reloadProducts();
      // updateButtons
      updateButtonStates();
    }
  } // onSelectedInactive
  
  private void onActiveStatusSelected(java.awt.event.ItemEvent evt) {
    if( rbActive.isSelected() ) {
      reloadProducts();
      // updateButtons
      updateButtonStates();
    }
  } // onSelectedActive
  
  /**
   * Checking the box while Inactive or Both is selected only selects Active; that fires
   * onActiveStatusSelected, which does the reload, so reloading here as well would fetch twice.
   * When the box is unchecked, or checked with Active already selected, the reload happens here.
   * Example: with Both selected, checking the box selects Active, which reloads with STATUS_ACTIVE
   * and in-stock true, and then Inactive and Both are disabled.
   */
  private void onInStockToggled(java.awt.event.ItemEvent evt) {
    // if we check it then we must select the Active
    if( chkInStock.isSelected() && !rbActive.isSelected() ) {
      rbActive.setSelected(true);
    } else {
      // we need to reload the products
      reloadProducts();
      // updateButtons
      updateButtonStates();
    }
  } // chkInStockToggled
  
  /**
   * After ClassificationDialog closes, the current classification is read again by id. A null
   * result falls back to reloadClassification, which loads classification 1 and rebuilds the tree
   * and table; otherwise only the label is refreshed.
   */
  private void editClassification(java.awt.event.ActionEvent evt) {
    new ClassificationDialog(this, true, false);
    // reload the classification, the dialog may have changed it
    try {
      classification = facturacion.app.AppContext.DataAccess.getClassification(
          facturacion.app.AppContext.Session,
          classification.id);
    } catch(Exception e) {
      reutil.UtilI.showError(this,e);
      return;
    }    
    if( classification==null ) {
      reloadClassification();
      updateButtonStates();
    } else {
      // update the selectedClassification
      classificationField.setText( classification.name );
    }
  } // editClassification
  
  /**
   * Moves every selected product row, not only the lead one, to the category or subcategory picked
   * in CategoryTreeDialog.
   */
  private void changeCategory(java.awt.event.ActionEvent evt) {
    // pick the target category or subcategory
    CategoryTreeDialog cp = new CategoryTreeDialog(this, true, classification.id, false);
    // it might be cancelled
    if( cp.getSelected() == null ) {
      return;
    }
    int idCategory = -1;
    int idSubcategory = -1;
    if( cp.getSelected() instanceof facturacion.ent.Category ) {
      facturacion.ent.Category category =
      (facturacion.ent.Category)cp.getSelected();
      // When a whole category is picked, its subcategories list must hold at least one entry,
      // because get(0) supplies the target subcategory.
      idCategory = category.id;
      // a category was picked, so take its first subcategory
      idSubcategory =
          ((facturacion.ent.Subcategory)
          category.subcategories.get(0)).id;
      
    } else {
      // get category and subcategory
      facturacion.ent.Subcategory subcategory =
      (facturacion.ent.Subcategory)cp.getSelected();
      idCategory = subcategory.categoryId;
      idSubcategory = subcategory.id;
    }
    // the selected rows
    int[] rows = productTable.getSelectedRows();
    // The product ids come from the hidden Id value of each selected row, in the order returned by
    // getSelectedRows.
    java.util.Vector ids = new java.util.Vector();
    for(int i=0; i<rows.length; i++) {
      int productId = ((Integer)
      tableModel.getExtra(rows[i],"Id")).
      intValue();
      ids.add( new Integer(productId) );
    }
    // do it
    try {
      // All ids are sent to moveProducts in one call together with the current classification. If
      // the call fails, nothing is reloaded.
      facturacion.app.AppContext.CatalogService.moveProducts(facturacion.app.AppContext.Session,
      ids, classification.id, idCategory, idSubcategory);
    } catch(Exception e) {
      reutil.UtilI.showError(this, e);
      return;
    }
    // update the table
    reloadProducts();
    // update buttons
    updateButtonStates();
  } // changeCategory
  
  
  private void pickClassification(java.awt.event.ActionEvent evt) {
    // A cancelled ClassificationListDialog leaves the current classification and tree unchanged.
    ClassificationListDialog bc = new ClassificationListDialog( ProductClassificationDialog.this,
    true);
    if( bc.getSelectedValue()==null ) {
      return;
    }
    // set the classification
    classification = bc.getSelectedValue();
    // set the label.
    classificationField.setText( classification.name );
    // reload categories
    reloadCategories();
    // update the buttons
    updateButtonStates();
  } // pickClassification
  
  
  /**
   * Resolves the target ids the way reloadProducts does, except that a selected category with no
   * selected subcategory uses its first subcategory, so such a category must have one. Example:
   * selecting subcategory 12 of category 5 gives idCategory 5 through Category.findById and
   * idSubcategory 12.
   */
  private void addProduct(java.awt.event.ActionEvent evt) {
    int idCategory = -1;
    int idSubcategory = -1;
    if( selectedCategory!=null ) {
      idCategory = selectedCategory.id;
      idSubcategory = ((facturacion.ent.Subcategory)
      (selectedCategory.subcategories.get(0))).id;
      if(selectedSubcategory!=null) {
        idSubcategory = selectedSubcategory.id;
      }
    } else {
      idCategory = facturacion.ent.Category.findById(
      categories, selectedSubcategory.categoryId).id;
      idSubcategory = selectedSubcategory.id;
    }
    // create the dialog that handles it
    new AddItemsDialog(this, true, idCategory, idSubcategory, true);
    // it inserts the products, so reload it
    reloadProducts();
  } // addProduct
  
  // helper method to open the selected product
  private void openSelectedProduct() {
    // for more conciseness
    int row = productTable.getSelectedRow();
    // Reads the selected row's hidden Id and Tipo values. Callers check first that a row is
    // selected, because getSelectedRow returns -1 otherwise.
    int idProduct = ((Integer)tableModel.getExtra(row,
    "Id")).intValue();
    int idType =
        ((Integer)tableModel.getExtra(row,"Tipo")).
        intValue();
    // Chose the right dialog to show up
    if( idType == 0 ) {
      // Types 0, 4 and 2 each open their own editor, and any other type opens SurchargeDialog3,
      // the same mapping onFilterChanged uses.
      new ProductDetailDialog(this, true, idProduct);
    } else if( idType == 4 ) {
      new ComplexProductEditor(this, true, idProduct);
    } else if( idType == 2 ) {
      new ComponentSheet(this, true, idProduct);
    } else {
      new SurchargeDialog3(this, true, idProduct);
    }
    // The properties dialog could change the product,
    // so reload the products
    reloadProducts();
  } // openSelectedProduct
  
  /**
   * Unlike subcategory deletion, this uses DataAccess. After success the tree is rebuilt from
   * freshly loaded categories.
   */
  private void deleteCategory(java.awt.event.ActionEvent evt) {
    if( !reutil.UtilI.confirm(this,
    "Está seguro de eliminarla?")) {
      return;
    }
    // delete it
    try {
      facturacion.app.AppContext.DataAccess.deleteCategory(facturacion.app.AppContext.Session,
      selectedCategory.id);
    } catch(Exception e) {
      reutil.UtilI.showError(this,e);
      return;
    }
    reloadCategories();
    // update
    updateButtonStates();
  } // deleteCategory
  
  
  /**
   * pc is kept because reloadCategories replaces every Category object; selectTreeNode finds the
   * renamed node again by id.
   */
  private void renameCategory(java.awt.event.ActionEvent evt) {
    // previously selected
    facturacion.ent.Category pc = selectedCategory;
    // Presentamos el inputDialog
    String iv = javax.swing.JOptionPane.showInputDialog(
      this,
      "Nuevo nombre para la Categoría:",
      selectedCategory.name  );
    if( iv==null ) {
      return;
    }
    if (reutil.Util.formatear(iv).length()==0 ) {
      return;
    }
    // Only the id and the normalised name are set on the Category passed to updateCategory.
    facturacion.ent.Category nc = new facturacion.ent.Category();
    nc.id = selectedCategory.id;
    nc.name = reutil.Util.formatear(iv);
    try {
      facturacion.app.AppContext.DataAccess.updateCategory(facturacion.app.AppContext.Session, nc);
    } catch(Exception e) {
      reutil.UtilI.showError(this, e);
      return;
    }
    // regenerate model
    reloadCategories();
    // select the one that was selected
    selectTreeNode(pc);
    // update the buttons
    updateButtonStates();
  } // renameCategory
  
  
  /**
   * After the reload, the previously selected category is selected again, not the new one. If
   * nothing was selected, pc is null and selectTreeNode selects nothing.
   */
  private void addCategory(java.awt.event.ActionEvent evt) {
    // previously selected
    facturacion.ent.Category pc = selectedCategory;
    // Presentamos el inputDialog
    String iv = javax.swing.JOptionPane.showInputDialog(
      this,
      "Nombre de la nueva Categoría:" );
    if( iv==null ) {
      return;
    }
    if (reutil.Util.formatear(iv).length()==0 ) {
      reutil.UtilI.showError(this, "Debe indicar un nombre.");
      return;
    }
    // create category
    facturacion.ent.Category nc = new facturacion.ent.Category();
    // As in addSubcategory, the emptiness test uses the normalised text, while the name set here
    // is the input as typed.
    nc.name = iv;
    nc.classificationId = classification.id;
    // create it
    try {
      nc.id = facturacion.app.AppContext.DataAccess.insertCategory(
          facturacion.app.AppContext.Session, nc);
    } catch(Exception e) {
      reutil.UtilI.showError(this, e);
      return;
    }
    // reload the model
    reloadCategories();
    // select pc
    selectTreeNode(pc);
    // update the buttons
    updateButtonStates();
  } // addCategory
  
  
  // ***************************************************************
  // Products related code
  // ***************************************************************
  
  /** reloadProducts gets the products from the
   * CatalogService and shows them in a table.
   * The products it gets depend on the selected
   * category and subcategory, and on the radiobuttons
   * states.
   */
  private void reloadProducts() {
    // Fetches the products of the selected node from CatalogService, filtered by the status radio
    // buttons and the In Stock box, and then hands them to filterProducts for the text filter.
    String[] columns = {"Código","Descripción"};
    // empty table model
    tableModel = new reutil.Informe( columns );
    // widths are needed, here are the productTable columns widths
    int[] widths = {18,82};
    // if no category, then no need to reload products
    if( selectedCategory==null && selectedSubcategory==null ) {
      // reset the table
      reutil.UtilI.fillTable(productTable, widths, tableModel );
      // With no category or subcategory selected, the table is emptied and no service call is
      // made.
      return;
    }
    // compute idCategory and idSubcategory to ask the CatalogService
    int idCategory = -1;
    int idSubcategory = -1;
    // Example: a selected category with id 5 sends idCategory 5 and idSubcategory -1. A selected
    // subcategory 12 of category 5 sends 5 and 12, with the category looked up in categories
    // through Category.findById.
    if( selectedCategory!=null ) {
      idCategory = selectedCategory.id;
      idSubcategory = -1;
      if(selectedSubcategory!=null) {
        idSubcategory = selectedSubcategory.id;
      }
    } else {
      // selectedSubcategory.categoryId is the idCategory of the
      // selected subcategory. WE GET THE CATEGORY (we need an id).
      idCategory = facturacion.ent.Category.findById(
      categories, selectedSubcategory.categoryId).id;
      idSubcategory = selectedSubcategory.id;
    }
    // Active is the default, and Inactive or Both override it according to the radio buttons.
    int status = facturacion.ent.DocumentTypes.STATUS_ACTIVE;
    if( rbInactive.isSelected() ) {
      status = facturacion.ent.DocumentTypes.STATUS_INACTIVE;
    } else if( rbBoth.isSelected() ) {
      status = facturacion.ent.DocumentTypes.STATUS_BOTH;
    }
    // get the products rd
    try {
      // The unfiltered result is kept in products, so filterProducts can filter it again without
      // another service call.
      products = facturacion.app.AppContext.CatalogService.getClassifiedProducts(
      facturacion.app.AppContext.Session,
      idCategory,idSubcategory, status, chkInStock.isSelected(), new java.util.Vector());
    } catch(Exception e) {
      // On failure, products keeps its previous result and the table is not filled again.
      reutil.UtilI.showError(this, e);
      return;
    }
    // we are ready to filter products
    filterProducts();
  } // reloadProducts
  
  /**
   * Rebuilds tableModel from products, keeping each row whose uppercased code starts with the
   * uppercased filter text, or whose description passes Util.matches with it. The filter text is
   * read through the field's Document. products must already hold a result from reloadProducts.
   */
  final void filterProducts() {
    // get content
    String str = "";
    try {
      str = filterField.getDocument().getText(0, filterField.getDocument().getLength());
    } catch(Exception e) {
      reutil.UtilI.showError(this, e);
      return;
    }
    // uppercase and normalize
    str = reutil.Util.formatearMay( reutil.Util.formatearMay(str) );
    // create table model
    String[] columns = {"Código","Descripción"};
    tableModel = new reutil.Informe(columns);
    // check for products that match the search text
    for(int i=0; i<products.size(); i++) {
      // Codes and descriptions are turned into strings with "" +, so a null cell becomes the text
      // "null".
      String id = "" + products.get(i,0);
      String description = "" + products.get(i, 1);
      // check if we should anotate the row or not
      String sid = reutil.Util.formatearMay( id );
      String sdescription = reutil.Util.formatearMay( description );
      boolean anotate = false;
      // Codes must match from their start, while the description test is left to Util.matches.
      // When the normalised filter is empty, startsWith accepts every code, so all products are
      // listed.
      if( sid.startsWith(str) ) {
        anotate = true;
      } else if( reutil.Util.matches(str, sdescription) ){
        anotate = true;
      }
      if( anotate ) {
        // The id and type come from the service result's hidden "id" and "tipo" values and are
        // added as two extra cells after the code and description.
        int productId = ((Integer)
        products.getExtra(i,"id")).
        intValue();
        int productType = ((Integer)
        products.getExtra(i,"tipo")).
        intValue();
        // anotate it also with hidden data that we need
        tableModel.agregarComoFila(
        new Object[]{id,description,
        new Integer(productId), new Integer(productType)});
      }
    }
    // name the hidden data columns
    tableModel.pasarAExtra(3,"tipo");
    // The higher index is moved first, so moving column 3 cannot shift the id column at index 2;
    // the two visible columns left over match the two widths.
    tableModel.pasarAExtra(2,"Id");
    // set model to table
    int[] widths = {21,79};
    reutil.UtilI.fillTable(productTable, widths, tableModel );
  } // filterProducts
  
  /** Holds value of property selectedCategory. */
  private facturacion.ent.Category selectedCategory;
  
  /** Holds value of property selectedSubcategory. */
  private facturacion.ent.Subcategory selectedSubcategory;
  
} // ProductClassificationDialog
