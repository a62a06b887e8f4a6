/*
 * Shows and edits per-client special prices. The filter controls on top build the arguments for a
 * special-prices report, whose rows fill the price table and whose totals fill the side table.
 * search() saves the arguments of a successful query in fields, and refresh() repeats that query
 * after a price is changed or removed, while adding a price appends a row locally. Permission
 * checks in initialize and updateButtons decide whether the seller filter is fixed to the
 * logged-in employee and which edit buttons are active. Picker dialogs supply the filter values,
 * and each filter check box refuses a tick until its value exists.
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
import java.math.BigDecimal;
import java.util.Vector;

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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.Classification;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import facturacion.ent.Subcategory;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Listens to its own buttons, check boxes and the price table, and routes each event by comparing
 * the event source to the component fields.
 */
public class SpecialPriceListDialog extends JDialog implements
    ActionListener, ItemListener, MouseListener {

  /**
   * Opens without a preselected client; initialize treats -1 as no client, so no query runs on
   * open.
   */
  public SpecialPriceListDialog (JFrame frameParent, boolean modal) {
    super (frameParent, modal);
    initialize(-1);
  };

  /**
   * Preselects the given client, ticks its filter and runs the query before the dialog is shown.
   */
  public SpecialPriceListDialog(JDialog dialogParent, boolean modal,
                                int idCliente) {
    super(dialogParent, modal);
    initialize (idCliente);
  }

  /**
   * Builds the components, then loads defaults from the services. Any failure shows the error and
   * disposes the dialog before it is shown, so the rest of the setup is skipped.
   */
  private void initialize (int idCliente) {
    buildComponents();
    // The selection listener keeps the edit and remove buttons in step with the selected row.
    priceTable.getSelectionModel().
        addListSelectionListener (new TableSelectionHandler (this));
    try {
      // The classification with id 1 is the price view until another one is picked with
      // priceViewButton.
      priceView = AppContext.DataAccess.getClassification (AppContext.Session,
                                                           1);
      priceViewField.setText (priceView.name);
      // The configured price view mode picks the radio; any value other than the two tax modes
      // selects both prices.
      int numImpuestos = AppContext.CatalogService.getPriceViewMode(AppContext.Session);
      if (numImpuestos == DocumentTypes.PRICES_WITHOUT_TAX)
        withoutTaxRadio.setSelected (true);
      else if (numImpuestos == DocumentTypes.PRICES_WITH_TAX)
        withTaxRadio.setSelected (true);
      else
        bothRadio.setSelected (true);
      if (idCliente != -1) {
        client = AppContext.DataAccess.getClient (AppContext.Session, idCliente);
        clientField.setText (client.name);
        clientCheck.setSelected (true);
      }
    } catch (Exception ex) {
      UtilI.showError (this, ex);
      dispose();
      return;
    }
    // Runs before any query, so resultTable is still null and no row is selected: export, edit and
    // remove start disabled.
    updateButtons();
    // Ticking this fires onCodeDescToggled, which makes the search field editable and gives it
    // focus.
    codeDescCheck.setSelected(true);
    // With neither permission 771 nor 772, the user may list only the prices of their own seller
    // record, so the seller filter is fixed and locked.
    if (Permiso.ok (771) ||
        Permiso.ok (772)) {
    }
    else {
      try {
        seller = AppContext.CatalogService.getSellerByUser
            (AppContext.Session, AppContext.Session.idEmpleado);
      } catch (Exception ex) {
        UtilI.showError(this, ex);
        dispose();
        return;
      }
      // An employee with no seller record has nothing they may list, so the dialog closes.
      if (seller == null) {
        UtilI.showMessage (this, "YA NO EXISTE ud. como vendedor");
        dispose();
        return;
      }
      sellerField.setText(seller.person.name);
      sellerCheck.setSelected(true);
      sellerCheck.setEnabled(false);
      sellerButton.setEnabled(false);
    }
    // Runs after the seller filter is set, so a preselected client is queried under the same
    // restriction.
    if (idCliente != -1)
      search();
    UtilI.showWindow (this);
  }

  /**
   * Package-visible so that TableSelectionHandler can call it. With permission 771, the buttons
   * follow only the state: export and add need a result, and edit and remove need a selected row.
   * Without it, add, edit and remove are off unless the user is a manager with permission 775. If
   * the last query filtered by a client, such a manager gets them only when that client's seller
   * is the employee. Otherwise add is allowed, and edit or remove only for a selected row whose
   * idVendedor is the employee.
   */
  final void updateButtons() {
    exportButton.setEnabled (resultTable != null);
    int rowIndex = priceTable.getSelectedRow();
    editPriceButton.setEnabled (rowIndex != -1);
    addProductButton.setEnabled(resultTable != null);
    addServiceButton.setEnabled(resultTable != null);
    removeButton.setEnabled (rowIndex != -1);
    if (Permiso.ok (771)) {
    }
    else {
      addProductButton.setEnabled(false);
      addServiceButton.setEnabled(false);
      editPriceButton.setEnabled (false);
      removeButton.setEnabled(false);
      if (AppContext.esGerente &&
          Permiso.ok (775)) {
        if (queryClient != null) {
          if (AppContext.Session.idEmpleado ==
          queryClient.sellerId) {
            addProductButton.setEnabled(true);
            addServiceButton.setEnabled(true);
            editPriceButton.setEnabled(rowIndex != -1);
            removeButton.setEnabled(rowIndex != -1);
          }
        }
        else if (AppContext.esGerente &&
                 Permiso.ok (775)) {
          addProductButton.setEnabled(true);
          addServiceButton.setEnabled(true);
          if (rowIndex != -1) {
            // The row's seller id comes from the extra columns that the report and assignPrice
            // attach to each row.
            int vendedor =
            resultTable.getExtraInt(rowIndex, "idVendedor");
            if (AppContext.Session.idEmpleado == vendedor) {
              editPriceButton.setEnabled(rowIndex != -1);
              removeButton.setEnabled (rowIndex != -1);
            }
          }
        }
      }
    }
  }

  /**
   * Arguments of the last successful query, saved by search and replayed by refresh; -1 means that
   * filter is off.
   */
  private int sortOrder = -1, priceViewId = -1, categoryId = -1,
      subcategoryId = -1, productId = -1, sellerId = -1,
      priceType = -1;
  /**
   * Code or description text of the last query, null when that filter was off.
   */
  private String searchText = null;
  /**
   * client is the value picked for the filter. queryClient is the client the last query was
   * restricted to, or null, and it drives both updateButtons and assignPrice.
   */
  private Client client, queryClient = null;
  private Seller seller;
  private Classification priceView;
  private Category category;
  private Subcategory subcategory;
  private Product2 product, // Cuando se quiere precios del producto
      service; // Cuando se quiere precios del servicio
  /**
   * Report behind both tables; it stays null until the first successful query, and updateButtons
   * relies on that to keep export and add off.
   */
  private Informe resultTable;

  /**
   * Creates every component, makes this dialog the listener of the buttons, check boxes and price
   * table, and lays them out with the filter rows at fixed absolute positions. It must run first,
   * because initialize uses the components right after.
   */
  private void buildComponents() {
    priceTypeGroup = new ButtonGroup();
    mainPanel = new JPanel();
    pricesPanel = new JPanel();
    pricesScrollPane = new JScrollPane();
    priceTable = new JTable();
    actionPanel = new JPanel();
    removeButton = new JButton();
    addLabel = new JLabel();
    addProductButton = new JButton();
    addServiceButton = new JButton();
    modifyLabel = new JLabel();
    editPriceButton = new JButton();
    optionsPanel = new JPanel();
    filterPanel = new JPanel();
    sortCombo = new JComboBox<>();
    sortLabel = new JLabel();
    categoryCheck = new JCheckBox();
    categoryField = new JTextField();
    categoryButton = new JButton();
    searchField = new JTextField();
    codeDescCheck = new JCheckBox();
    queryPanel = new JPanel();
    queryButton = new JButton();
    exportButton = new JButton();
    priceTypePanel = new JPanel();
    withoutTaxRadio = new JRadioButton();
    withTaxRadio = new JRadioButton();
    bothRadio = new JRadioButton();
    priceViewLabel = new JLabel();
    priceViewField = new JTextField();
    priceViewButton = new JButton();
    classificationLabel = new JLabel();
    clientField = new JTextField();
    clientCheck = new JCheckBox();
    clientButton = new JButton();
    productField = new JTextField();
    productButton = new JButton();
    productCheck = new JCheckBox();
    serviceCheck = new JCheckBox();
    serviceField = new JTextField();
    serviceButton = new JButton();
    sellerCheck = new JCheckBox();
    sellerField = new JTextField();
    sellerButton = new JButton();
    totalScrollPane = new JScrollPane();
    totalTable = new JTable();
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Lista de Precios Especiales para Clientes");
    mainPanel.setPreferredSize(new Dimension(770, 510));
    mainPanel.setLayout(new BorderLayout());
    pricesPanel.setBorder(BorderFactory.createTitledBorder(null, "Precios", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
    pricesPanel.setLayout(new BorderLayout());
    // Empty model; the real columns come from fillTables after a query.
    priceTable.setModel(new DefaultTableModel(new Object [][]{},

    new String[]{

    }));
    priceTable.addMouseListener(this);
    pricesScrollPane.setViewportView(priceTable);
    pricesPanel.add(pricesScrollPane, BorderLayout.CENTER);
    actionPanel.setLayout(new FlowLayout(FlowLayout.
            RIGHT, 5, 1));
    removeButton.setText("Quitar");
    removeButton.addActionListener(this);
    actionPanel.add(removeButton);
    addLabel.setText("Agregar :  ");
    actionPanel.add(addLabel);
    addProductButton.setText("Producto");
    addProductButton.addActionListener(this);
    actionPanel.add(addProductButton);
    addServiceButton.setText("Servicio");
    addServiceButton.addActionListener(this);
    actionPanel.add(addServiceButton);
    modifyLabel.setText("Modificar :  ");
    actionPanel.add(modifyLabel);
    editPriceButton.setText("Precio");
    editPriceButton.addActionListener(this);
    actionPanel.add(editPriceButton);
    pricesPanel.add(actionPanel, BorderLayout.SOUTH);
    mainPanel.add(pricesPanel, BorderLayout.CENTER);
    optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
    optionsPanel.setPreferredSize(new Dimension(673, 321));
    optionsPanel.setLayout(new BorderLayout());
    filterPanel.setLayout(new AbsoluteLayout());
    // The selected index is passed to the report as the sort order, so the order of these entries
    // must match what the report expects.
    sortCombo.setModel(new DefaultComboBoxModel<>(new String[]{

      "Producto(descripción)", "Producto(código)",
      "Categoría->Subcategoría->Descripción",
      "Categoría->Subcategoría->Código",
      "Cliente->Producto(descripción)",
      "Cliente->Producto(código)"
    }));
    filterPanel.add(sortCombo, new AbsoluteConstraints(135, 9, 288, -1));
    sortLabel.setText("Ordenamiento");
    filterPanel.add(sortLabel, new AbsoluteConstraints(27, 9, -1, -1));
    categoryCheck.setText("Categoría");
    categoryCheck.addItemListener(this);
    filterPanel.add(categoryCheck,
                    new AbsoluteConstraints(9, 117, -1, -1));
    categoryField.setEditable(false);
    filterPanel.add(categoryField, new AbsoluteConstraints(135, 117, 288,
        -1));
    categoryButton.setText("...");
    categoryButton.addActionListener(this);
    filterPanel.add(categoryButton,
                    new AbsoluteConstraints(423, 117, -1, -1));
    searchField.setEditable(false);
    // Pressing Enter in the search field runs the query.
    searchField.addActionListener(this);
    filterPanel.add(searchField,
                    new AbsoluteConstraints(135, 198, 135, -1));
    codeDescCheck.setText("Código / Desc.");
    codeDescCheck.addItemListener(this);
    filterPanel.add(codeDescCheck,
                    new AbsoluteConstraints(9, 198, -1, -1));
    queryPanel.setLayout(new FlowLayout(FlowLayout.
            LEFT, 5, 1));
    queryButton.setText("Consultar");
    queryButton.addActionListener(this);
    queryPanel.add(queryButton);
    exportButton.setText("Exportar");
    exportButton.addActionListener(this);
    queryPanel.add(exportButton);
    filterPanel.add(queryPanel,
                    new AbsoluteConstraints(0, 261, 387, 27));
    priceTypePanel.setLayout(new FlowLayout(FlowLayout.
            LEFT, 5, 0));
    priceTypeGroup.add(withoutTaxRadio);
    // Initial choice only; initialize replaces it with the configured price view mode.
    withoutTaxRadio.setSelected(true);
    withoutTaxRadio.setText("Precios S/IVA");
    priceTypePanel.add(withoutTaxRadio);
    priceTypeGroup.add(withTaxRadio);
    withTaxRadio.setText("Precios C/IVA");
    priceTypePanel.add(withTaxRadio);
    priceTypeGroup.add(bothRadio);
    bothRadio.setText("Ambos");
    priceTypePanel.add(bothRadio);
    filterPanel.add(priceTypePanel,
                    new AbsoluteConstraints(135, 225, 324, 27));
    priceViewLabel.setText("Vista de Precios");
    filterPanel.add(priceViewLabel,
                    new AbsoluteConstraints(27, 228, -1, -1));
    priceViewField.setEditable(false);
    filterPanel.add(priceViewField,
                    new AbsoluteConstraints(135, 36, 135, -1));
    priceViewButton.setText("...");
    priceViewButton.addActionListener(this);
    filterPanel.add(priceViewButton,
                    new AbsoluteConstraints(270, 36, -1, -1));
    classificationLabel.setText("Clasificación");
    filterPanel.add(classificationLabel,
                    new AbsoluteConstraints(27, 36, -1, -1));
    clientField.setEditable(false);
    filterPanel.add(clientField,
                    new AbsoluteConstraints(135, 63, 288, -1));
    clientCheck.setText("Cliente");
    clientCheck.addItemListener(this);
    filterPanel.add(clientCheck, new AbsoluteConstraints(9, 63, -1, -1));
    clientButton.setText("...");
    clientButton.addActionListener(this);
    filterPanel.add(clientButton, new AbsoluteConstraints(423, 63, -1, -1));
    productField.setEditable(false);
    filterPanel.add(productField, new AbsoluteConstraints(135, 144, 288, -1));

    productButton.setText("...");
    productButton.addActionListener(this);
    filterPanel.add(productButton,
                    new AbsoluteConstraints(423, 144, -1, -1));
    productCheck.setText("Producto");
    productCheck.addItemListener(this);
    filterPanel.add(productCheck, new AbsoluteConstraints(9, 144, -1, -1));
    serviceCheck.setText("Servicio");
    serviceCheck.addItemListener(this);
    filterPanel.add(serviceCheck, new AbsoluteConstraints(9, 171, -1, -1));
    serviceField.setEditable(false);
    filterPanel.add(serviceField, new AbsoluteConstraints(135, 171, 288, -1));
    serviceButton.setText("...");
    serviceButton.addActionListener(this);
    filterPanel.add(serviceButton,
                    new AbsoluteConstraints(423, 171, -1, -1));
    sellerCheck.setText("Vendedor");
    sellerCheck.addItemListener(this);
    filterPanel.add(sellerCheck, new AbsoluteConstraints(9, 90, -1, -1));
    sellerField.setEditable(false);
    filterPanel.add(sellerField, new AbsoluteConstraints(135, 90, 288, -1));
    sellerButton.setText("...");
    sellerButton.addActionListener(this);
    filterPanel.add(sellerButton, new AbsoluteConstraints(423, 90, -1, -1));
    optionsPanel.add(filterPanel, BorderLayout.CENTER);
    totalScrollPane.setPreferredSize(new Dimension(225, 402));
    totalTable.setModel(new DefaultTableModel(new Object[][]{

    },

    new String[]{

    }));
    totalScrollPane.setViewportView(totalTable);
    optionsPanel.add(totalScrollPane, BorderLayout.EAST);
    mainPanel.add(optionsPanel, BorderLayout.NORTH);
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    pack();
  }

  private JButton addProductButton, removeButton, addServiceButton;

  private JButton productButton, priceViewButton, queryButton, editPriceButton;

  private JScrollPane totalScrollPane, pricesScrollPane;

  private JRadioButton bothRadio, withTaxRadio, withoutTaxRadio;

  private JTextField serviceField, priceViewField, clientField, searchField,
      categoryField, productField, sellerField;

  private JLabel addLabel, priceViewLabel, modifyLabel, sortLabel,
      classificationLabel;

  private JPanel optionsPanel, filterPanel, queryPanel, actionPanel,
      priceTypePanel, pricesPanel, mainPanel;

  private JButton clientButton, categoryButton, serviceButton, exportButton,
      sellerButton;

  private JCheckBox serviceCheck, clientCheck, codeDescCheck, categoryCheck,
      productCheck, sellerCheck;

  private JComboBox sortCombo;

  private ButtonGroup priceTypeGroup;

  private JTable totalTable;

  private JTable priceTable;

  /**
   * Compares the event source with each component field; a source not listed is ignored.
   */
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == removeButton)
      deletePrice (evt);
    else if (evt.getSource() == addProductButton)
      addProductPrice (evt);
    else if (evt.getSource() == addServiceButton)
      addServicePrice (evt);
    else if (evt.getSource() == editPriceButton)
      modifyPrice (evt);
    else if (evt.getSource() == categoryButton)
      chooseCategory (evt);
    else if (evt.getSource() == searchField)
      onSearchSubmit (evt);
    else if (evt.getSource() == queryButton)
      onQuery (evt);
    else if (evt.getSource() == exportButton)
      exportReport (evt);
    else if (evt.getSource() == priceViewButton)
      choosePriceView (evt);
    else if (evt.getSource() == clientButton)
      chooseClient (evt);
    else if (evt.getSource() == productButton)
      chooseProduct (evt);
    else if (evt.getSource() == serviceButton)
      chooseService (evt);
    else if (evt.getSource() == sellerButton)
      chooseSeller (evt);
  }

  /**
   * Each filter check box has its own handler, and the handlers for value filters undo a tick when
   * no value has been chosen.
   */
  public void itemStateChanged(ItemEvent evt) {
    if (evt.getSource() == categoryCheck)
      onCategoryToggled (evt);
    else if (evt.getSource() == codeDescCheck)
      onCodeDescToggled (evt);
    else if (evt.getSource() == clientCheck)
      onClientToggled (evt);
    else if (evt.getSource() == productCheck)
      onProductToggled (evt);
    else if (evt.getSource() == serviceCheck)
      onServiceToggled (evt);
    else if (evt.getSource() == sellerCheck)
      onSellerToggled (evt);
  }

  public void mouseClicked(MouseEvent evt) {
    if (evt.getSource() == priceTable)
      onTableDoubleClick (evt);
  }

  /**
   * Opens a non-modal detail dialog for the product of the double-clicked row; single clicks and
   * clicks with no selected row are ignored.
   */
  private void onTableDoubleClick (MouseEvent evt) {
    if (evt.getClickCount() != 2)
      return;
    int rowIndex = priceTable.getSelectedRow();
    if (rowIndex == -1)
      return;
    int idProducto =
        (Integer) resultTable.getExtra (rowIndex, "IdProducto");
    new ProductDetailDialog(this, false, idProducto);
  }

  public void mouseEntered(MouseEvent evt) {}

  public void mouseExited(MouseEvent evt) {}

  public void mousePressed(MouseEvent evt) {}

  public void mouseReleased(MouseEvent evt) {}

  /**
   * Writes the current report under a fixed HTML file name; the button is enabled only once
   * resultTable exists.
   */
  private void exportReport (ActionEvent event) {
    try {
      resultTable.exportar (this, "Informe_ListaPreciosEspeciales.html");
    }
    catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
  }

  private void onQuery(ActionEvent e) {
    search();
  }

  /**
   * Reads the filter controls into report arguments, where -1 leaves a filter off and no ticked
   * tax radio leaves BOTH_PRICES. For example, with the category box ticked after a subcategory
   * was chosen, idCategoria stays -1 and idSubcategoria gets the subcategory's id. The arguments
   * are saved into the fields only after the report succeeds, so after a failed query refresh
   * still repeats the previous one.
   */
  private void search() {
    int idCliente = -1, idVendedor = -1, idCategoria = -1,
       idSubcategoria = -1, idProducto = -1,
       numImpuestos = DocumentTypes.BOTH_PRICES;
    String searchText2 = null;
    if (clientCheck.isSelected())
      idCliente = client.id;
    if (sellerCheck.isSelected())
      idVendedor = seller.person.id;
    if (categoryCheck.isSelected()) {
      // The box can be on only after chooseCategory has set one of category or subcategory, and
      // chooseCategory nulls the other one.
      if (category != null)
        idCategoria = category.id;
      else
        idSubcategoria = subcategory.id;
    }
    // Product wins over service here, and the toggle handlers keep at most one of the two ticked.
    if (productCheck.isSelected())
      idProducto = product.id;
    else if (serviceCheck.isSelected())
      idProducto = service.id;
    if (withoutTaxRadio.isSelected())
      numImpuestos = DocumentTypes.PRICES_WITHOUT_TAX;
    else if (withTaxRadio.isSelected())
      numImpuestos = DocumentTypes.PRICES_WITH_TAX;
    if (codeDescCheck.isSelected())
      searchText2 = searchField.getText();
    try {
      resultTable = AppContext.ReportService.specialPrices (AppContext.Session,
                                       sortCombo.getSelectedIndex(),
                                       idCliente, idVendedor, priceView.id,
                                       idCategoria, idSubcategoria,
                                       idProducto, searchText2,
                                       numImpuestos);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    sortOrder = sortCombo.getSelectedIndex();
    priceViewId = priceView.id;
    categoryId = idCategoria;
    subcategoryId = idSubcategoria;
    productId = idProducto;
    // Reset so that a query without a client filter no longer ties adding and the permission
    // checks to the old client.
    queryClient = null;
    if (clientCheck.isSelected())
      queryClient = client;
    sellerId = idVendedor;
    searchText = searchText2;
    priceType = numImpuestos;
    fillTables();
  }

  /**
   * Repeats the last successful query with its saved arguments and ignores filters changed since,
   * so a changed or removed price shows up in the same view.
   */
  private void refresh() {
    int idCliente = -1;
    if (queryClient != null)
      idCliente = queryClient.id;
    try {
      resultTable = AppContext.ReportService.specialPrices (AppContext.Session,
                                       sortOrder, idCliente, sellerId,
                                       priceViewId,
                                       categoryId, subcategoryId,
                                       productId, searchText, priceType);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    fillTables();
  }

  private void fillTables() {
    // The price table has seven columns when both prices are shown and six otherwise, matching the
    // rows assignPrice builds. Each width set adds up to 100: 18+16+14+13+19+10+10 and
    // 22+16+14+14+24+10.
    if (priceType == DocumentTypes.BOTH_PRICES) {
      int columnWidths[] = { 18, 16, 14, 13, 19, 10, 10 };
      UtilI.fillTable (priceTable, columnWidths, resultTable);
    }
    else {
      int columnWidths[] = { 22, 16, 14, 14, 24, 10 };
      UtilI.fillTable (priceTable, columnWidths, resultTable);
    }
    int columnWidths[] = { 60, 40 };
    // Totals come from the same report and are shown in two columns sized 60 and 40.
    UtilI.fillTable (totalTable, columnWidths, resultTable.getInfTotales());
    // Button state is recomputed because resultTable and queryClient may have changed.
    updateButtons();
  }

  /**
   * Fires on both ticking and unticking; it undoes a tick only when no category or subcategory has
   * been chosen.
   */
  private void onCategoryToggled(ItemEvent e) {
    if (category == null && subcategory == null)
      categoryCheck.setSelected(false);
  }

  /**
   * Modal tree picker; cancelling it keeps the previous choice. Picking a category node clears the
   * subcategory and the reverse, so search sends only one of the two ids.
   */
  private void chooseCategory(ActionEvent e) {
    CategoryTreeDialog w = new CategoryTreeDialog(this, true);
    if (w.getSelected() == null)
      return;
    if (w.isCategoryNode()) {
      category = (Category) w.getSelected();
      subcategory = null;
    } else {
      subcategory = (Subcategory) w.getSelected();
      category = null;
    }
    categoryField.setText(w.getSelectedText());
    // Ticking after the value is set lets onCategoryToggled keep the tick.
    categoryCheck.setSelected(true);
  }

  private void onSearchSubmit(ActionEvent e) {
    onQuery(null);
  }

  /**
   * search reads the text only while this box is ticked, so a non-editable field never reaches the
   * query.
   */
  private void onCodeDescToggled(ItemEvent e) {
    if (codeDescCheck.isSelected()) {
      searchField.setEditable(true);
      searchField.requestFocus();
    } else {
      searchField.setEditable(false);
    }
  }

  /**
   * Changes the price view for the next query only; the table keeps its data until the query runs
   * again.
   */
  private void choosePriceView (ActionEvent event) {
    ClassificationListDialog w = new ClassificationListDialog (this, true);
    if (w.getSelectedValue() == null)
      return;
    priceView = w.getSelectedValue();
    priceViewField.setText (priceView.name);
  }

  /**
   * Collects the product ids of all selected rows, but sends only the first selected row's client
   * and product to the price dialog. Without permission 771, that row must belong to a client of
   * the employee; the ids are compared as text because getExtra returns an object. A null net
   * price means the dialog was cancelled. After saving, the query is repeated and the old row
   * indexes are selected again, which matches the same rows only while the refreshed rows keep
   * their order.
   */
  private void modifyPrice (ActionEvent evt) {
    int rowIndex = -1;
    Vector products = new Vector();
    int i, j;
    int rows[] = priceTable.getSelectedRows();
    for (j = 0; j < rows.length; j++) {
      rowIndex = rows[j];
      products.add ((Integer)resultTable.getExtra (rowIndex, "idProducto"));
    }
    // editPriceButton is enabled only while a row is selected, so rows[0] exists when this is
    // reached from the button.
    int idCliente = resultTable.getExtraInt(rows[0], "idCliente");
    String idVendedor = resultTable.getExtra (rows[0], "idVendedor") + "";
    if (Permiso.ok (771) == false) {
      if (idVendedor.equals (AppContext.Session.idEmpleado + "") == false) {
        UtilI.showMessage (this, "No tiene permiso para quitar"+
                         " precio al cliente.");
        return;
      }
    }
    SpecialPriceDialog d = new SpecialPriceDialog (this, true,
            idCliente, ((Integer)products.get (0)).intValue ());
    BigDecimal precioNeto = d.getNetPrice();
    BigDecimal precioBruto = d.getGrossPrice();
    if (precioNeto == null)
      return;
    try {
      AppContext.DataAccess.addSpecialPrice (AppContext.Session, idCliente, ((Integer)products.get (0)).intValue (), precioNeto, precioBruto);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    refresh();
    for (i = 0; i < rows.length; i++)
      priceTable.addRowSelectionInterval(rows[i], rows[i]);
  }

  /**
   * Picks a product and hands it to assignPrice; cancelling the picker does nothing.
   */
  private void addProductPrice (ActionEvent event) {
    ProductSearchDialog w = new ProductSearchDialog (this, true);
    if (w.getSelectedProduct() == null)
      return;
    assignPrice (w.getSelectedProduct());
  }

  /**
   * Saves a special price of a product or service for a client and shows it without re-running the
   * query. The client is the one the last query filtered by. With none, the user picks a client,
   * and without permission 771 it must be a client whose seller is the employee. A cancelled price
   * dialog returns a null net price and stops here.
   */
  private void assignPrice (Product2 p) {
    int idCliente;
    Client cliente = queryClient;
    if (queryClient == null) {
      ClientSelectDialog customerDialog = new ClientSelectDialog (this, true);
      if (customerDialog.getResult() == null)
        return;
      Client c = (Client) customerDialog.getResult();
      if (Permiso.ok (771) == false)
        if (c.sellerId != AppContext.Session.idEmpleado) {
          UtilI.showMessage (this, "No tiene permiso para"+
                           " asignar precio al cliente.");
          return;
        }
      idCliente = c.id;
      cliente = c;
    } else
      idCliente = queryClient.id;
    SpecialPriceDialog d = new SpecialPriceDialog (this, true,
        idCliente, p.id);
    if (d.getNetPrice() == null)
      return;
    BigDecimal precioNeto = d.getNetPrice();
    BigDecimal precioBruto = d.getGrossPrice();
    String clientName;
    try {
      AppContext.DataAccess.addSpecialPrice (AppContext.Session, idCliente,
           p.id, precioNeto, precioBruto);
      // The client name is fetched for the first column of the new row.
      clientName = AppContext.DataAccess.getClientName (AppContext.Session, idCliente);
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    // The new row follows the current column layout: net then gross when both prices are shown,
    // gross alone in with-tax mode, and net alone otherwise. The two columns after the client name
    // are left blank.
    if (priceType == DocumentTypes.BOTH_PRICES) {
      resultTable.agregarComoFila (new Object[] {
        clientName, "", "", p.code, p.description,
        precioNeto, precioBruto
      });
    }
    else if (priceType == DocumentTypes.PRICES_WITH_TAX) {
      resultTable.agregarComoFila (new Object[] { clientName, "", "", p.code,
                                         p.description, precioBruto });
    }
    else {
      resultTable.agregarComoFila (new Object[] { clientName, "", "", p.code,
                                         p.description, precioNeto });
    }
    // These extra columns give the row the same keys the query rows carry, which the double click,
    // the edit, the remove and updateButtons read.
    resultTable.agregarAColExtra ("tipo", p.type);
    resultTable.agregarAColExtra ("idProducto", p.id);
    // as are the client and its seller, like the rows of the query
    resultTable.agregarAColExtra ("idCliente", idCliente);
    resultTable.agregarAColExtra ("idVendedor", cliente.sellerId);
    fillTables();
    // The added row is last in the report and is selected, so it can be edited right away.
    priceTable.addRowSelectionInterval (resultTable.size() - 1,
        resultTable.size() - 1);
  }

  /**
   * Removes the special price for the first selected row's client and product, after the same
   * seller check as modifyPrice, then repeats the last query so the row disappears.
   */
  private void deletePrice (ActionEvent evt) {
    int rowIndex = -1;
    Vector products = new Vector();
    int i;
    int rows[] = priceTable.getSelectedRows();
    for (i = 0; i < rows.length; i++) {
      rowIndex = rows[i];
      products.add ((Integer)resultTable.getExtra (rowIndex, "idProducto"));
    }
    int idCliente = resultTable.getExtraInt(rows[0], "idCliente");
    String idVendedor = resultTable.getExtra (rows[0], "idVendedor") + "";
    if (Permiso.ok (771) == false) {
      if (idVendedor.equals (AppContext.Session.idEmpleado + "") == false) {
        UtilI.showMessage (this, "No tiene permiso para quitar"+
                         " precio al cliente.");
        return;
      }
    }
    try {
      AppContext.DataAccess.removeSpecialPrice (AppContext.Session,
                                           idCliente,
                                           ((Integer)products.get (0)).intValue ());
    } catch (Exception ex) {
      UtilI.showError(this, ex);
      return;
    }
    refresh();
  }

  /**
   * Keeps the client box off until a client has been picked.
   */
  private void onClientToggled(ItemEvent e) {
    if (client == null)
      clientCheck.setSelected(false);
  }

  /**
   * A picked client is only the filter value; it becomes queryClient once a query runs with the
   * box ticked.
   */
  private void chooseClient(ActionEvent e) {
    ClientSelectDialog customerDialog = new ClientSelectDialog (this, true);
    if (customerDialog.getResult() == null)
      return;
    client = (Client) customerDialog.getResult();
    clientField.setText(client.name);
    clientCheck.setSelected(true);
  }

  /**
   * Product, service and category filters exclude each other, so choosing a product unticks the
   * other two.
   */
  private void chooseProduct(ActionEvent e) {
    ProductSearchDialog w = new ProductSearchDialog (this, true);
    if (w.getSelectedProduct() == null)
      return;
    product = w.getSelectedProduct();
    productField.setText(product + "");
    productCheck.setSelected(true);
    categoryCheck.setSelected(false);
    serviceCheck.setSelected(false);
  }

  /**
   * Works like chooseProduct, except that the product box is unticked instead of the service box.
   */
  private void chooseService(ActionEvent e) {
    ServiceSearchDialog servicePickerDialog =
        new ServiceSearchDialog(this, true);
    if (servicePickerDialog.getResult() == null)
      return;
    service = servicePickerDialog.getResult();
    serviceField.setText(service + "");
    serviceCheck.setSelected(true);
    categoryCheck.setSelected(false);
    productCheck.setSelected(false);
  }

  /**
   * Undoes a tick when no product has been chosen; a valid tick clears the category and service
   * filters, and unticking changes nothing else.
   */
  private void onProductToggled(ItemEvent e) {
    if (productCheck.isSelected()) {
      if (product == null) {
        productCheck.setSelected(false);
        return;
      }
      categoryCheck.setSelected(false);
      serviceCheck.setSelected(false);
    }
  }

  /**
   * Does the same as onProductToggled, for services.
   */
  private void onServiceToggled(ItemEvent e) {
    if (serviceCheck.isSelected()) {
      if (service == null) {
        serviceCheck.setSelected(false);
        return;
      }
      categoryCheck.setSelected(false);
      productCheck.setSelected(false);
    }
  } // END onServiceToggled

  /**
   * Services go through the same assignPrice path as products.
   */
  private void addServicePrice (ActionEvent e) {
    ServiceSearchDialog servicePickerDialog =
        new ServiceSearchDialog(this, true);
    if (servicePickerDialog.getResult() == null)
      return;
    assignPrice (servicePickerDialog.getResult());
  }

  /**
   * A picked seller replaces the filter value; initialize disables this button for users limited
   * to their own seller.
   */
  private void chooseSeller(ActionEvent e) {
    SellerSelectionDialog sellerPickerDialog =
        new SellerSelectionDialog(this, true);
    if (sellerPickerDialog.getSelected() == null)
      return;
    seller = (Seller) sellerPickerDialog.getSelected();
    sellerField.setText(seller.person.name);
    sellerCheck.setSelected(true);
  }

  /**
   * Keeps the seller box off until a seller has been picked.
   */
  private void onSellerToggled(ItemEvent e) {
    if (seller == null)
      sellerCheck.setSelected(false);
  }
}
