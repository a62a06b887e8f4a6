/*
 * Queries products and services together with their commission data, and assigns commission rules
 * to the rows the user selects. The constructor loads defaults (classification, price list, price
 * view and an optional commission list), and the filter controls and picker dialogs then change
 * the fields classification, priceList, commissionList, selectedProduct and selectedCategory.
 * Consultar, or Enter in the code field, runs runQuery, which calls
 * ReportService.queryProductCommissions, records its arguments in the saved fields and fills both
 * tables from reportData through fillTables. The rule buttons send the ids of the selected rows to
 * DataAccess, and reloadResults then repeats the last executed query from the saved fields rather
 * than from the current form. updateButtonStates keeps the export and rule buttons in line with
 * reportData and the table selection, and SelectionUpdateListener calls it after each finished
 * selection change.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.CommissionItem;
import facturacion.ent.CommissionRule;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ListLookup;
import facturacion.ent.MarginRule2;
import facturacion.ent.PriceList;
import facturacion.ent.Subcategory;
import reutil.Informe;
import reutil.UtilI;

public class ProductCommissionListDialog extends javax.swing.JDialog 
  implements ActionListener, ItemListener, MouseListener
{
  /**
   * Set from the defaults or from CommissionListDialog2; runQuery refuses to run while it is null.
   */
  private CommissionItem commissionList; 
  private PriceList      priceList;
  private Classification classification; 
  
  /**
   * Holds a Category chosen in the category tree; chooseCategory keeps at most one of this field
   * and selectedCategory non-null, and runQuery sends its id as the category argument.
   */
  private Category     selectedProduct; 
  /**
   * Holds a Subcategory chosen in the tree; its id is sent as the query's service-id argument when
   * selectedProduct is null.
   */
  private Subcategory  selectedCategory;
  
  /**
   * Result of the last successful query, null until then; productTable is filled from it, and
   * selected table row indexes are used directly as its row indexes.
   */
  private Informe reportData; 
  
  // query parameters saved in memory
  private int      savedOrderIndex = -1, savedPriceListId = -1, savedClassificationId = -1, savedCategoryId = -1, savedProductId = -1, savedServiceId = -1, savedView = -1;
  /**
   * All saved fields are written only after a query succeeds, and they describe that query for
   * reloadResults and the rule assignments.
   */
  private boolean savedProducts = false, savedServices = false;
  private boolean savedWithTax = false;
  private String  savedCode = null;
  
  /** Creates new form ProductCommissionListDialog */
  public ProductCommissionListDialog(JFrame parent, boolean modal) 
  {
    // The listener is registered right after the components exist, so every later selection change
    // refreshes the rule buttons.
    super(parent, modal);
    initComponents(); 
    
    productTable.getSelectionModel().addListSelectionListener(new SelectionUpdateListener(this)); 
    
    ListLookup lookup; 
    try
    {
      // If the defaults cannot be loaded, the error is shown and the dialog is disposed without
      // ever being shown.
      lookup = AppContext.DataAccess.loadCommissionDefaults(AppContext.Session); 
    } 
    catch (Exception ex)
    {
      UtilI.showError(this, ex); 
      dispose(); 
      return; 
    }
    
    classification = lookup.classification; 
    classificationField.setText(classification.name); 
    priceList = lookup.priceList; 
    priceListField.setText(priceList.name); 
    // Any price view other than net or with-tax selects Ambos.
    if (lookup.priceView == DocumentTypes.PRICES_NET)
      netPricesRadio.setSelected(true); 
    else if (lookup.priceView == DocumentTypes.PRICES_WITH_TAX)
      taxPricesRadio.setSelected(true); 
    else
      bothPricesRadio.setSelected(true);
    // The defaults may carry no commission list; the field then stays empty and runQuery asks for
    // one before querying.
    if (lookup.commissionList != null) {
		commissionList = lookup.commissionList; 
		commissionListField.setText(commissionList.name); 
    }

    // With no report yet and an empty table, this disables Exportar and both rule buttons.
    updateButtonStates(); 
    
    // Checking the box fires itemStateChanged, so onCodeToggled makes the code field editable and
    // focuses it.
    codeCheck.setSelected(true); 
    
    UtilI.showWindow(this); 
  }
  
  /* Updates export button and add rule buttons. */
  final void updateButtonStates()
  {
    // sólo se exporta si hay un informe
    exportButton.setEnabled(reportData != null); 
    
    // Rows exist only after fillTables has filled the table from reportData, so a selected row
    // means reportData is non-null here.
    int selection = productTable.getSelectedRow();
    int views = -1;
    if (selection != -1)
    	views = reportData.getExtraInt(selection, "tipo").intValue(); 
    
    // las reglas se asignan a las filas seleccionadas
    discountRuleButton.setEnabled(selection != -1); 
    
    // Any selection enables the rule buttons; the ids then sent are those of every selected row,
    // not only this first one.
    marginRuleButton.setEnabled(selection != -1); 
  }
  
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
    private void initComponents() {
        // The listeners registered below route all buttons, both check boxes, the code field and
        // the table's mouse clicks to this dialog's own handlers.
        priceGroup = new javax.swing.ButtonGroup();
        viewGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        priceBorderPanel = new javax.swing.JPanel();
        leftScroll = new javax.swing.JScrollPane();
        productTable = new javax.swing.JTable();
        rulePanel = new javax.swing.JPanel();
        ruleLabel = new javax.swing.JLabel();
        discountRuleButton = new javax.swing.JButton();
        marginRuleButton = new javax.swing.JButton();
        optionsPanel = new javax.swing.JPanel();
        filterPanel = new javax.swing.JPanel();
        orderCombo = new javax.swing.JComboBox<>();
        orderLabel = new javax.swing.JLabel();
        categoryCheck = new javax.swing.JCheckBox();
        categoryField = new javax.swing.JTextField();
        chooseCategoryButton = new javax.swing.JButton();
        codeField = new javax.swing.JTextField();
        codeCheck = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        priceViewPanel = new javax.swing.JPanel();
        netPricesRadio = new javax.swing.JRadioButton();
        taxPricesRadio = new javax.swing.JRadioButton();
        bothPricesRadio = new javax.swing.JRadioButton();
        priceViewLabel = new javax.swing.JLabel();
        priceListLabel = new javax.swing.JLabel();
        priceListField = new javax.swing.JTextField();
        choosePriceListButton = new javax.swing.JButton();
        classificationField = new javax.swing.JTextField();
        chooseClassificationButton = new javax.swing.JButton();
        classificationLabel = new javax.swing.JLabel();
        typeLabel = new javax.swing.JLabel();
        typePanel = new javax.swing.JPanel();
        productsRadio = new javax.swing.JRadioButton();
        servicesRadio = new javax.swing.JRadioButton();
        bothTypesRadio = new javax.swing.JRadioButton();
        commissionListLabel = new javax.swing.JLabel();
        commissionListField = new javax.swing.JTextField();
        chooseCommissionListButton = new javax.swing.JButton();
        rightScroll = new javax.swing.JScrollPane();
        summaryTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Lista de Comisiones según producto (modificaci\u00f3n)");

        mainPanel.setPreferredSize(new java.awt.Dimension(790, 500));
        mainPanel.setLayout(new java.awt.BorderLayout());

        priceBorderPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Precios", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        priceBorderPanel.setLayout(new java.awt.BorderLayout());

        productTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Clicks on the table reach mouseClicked, where a double click opens the row's product.
        productTable.addMouseListener(this);

        leftScroll.setViewportView(productTable);

        priceBorderPanel.add(leftScroll, java.awt.BorderLayout.CENTER);

        rulePanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT, 5, 0));

        ruleLabel.setText("Asignar Regla de Comisi\u00f3n: ");
        rulePanel.add(ruleLabel);

        discountRuleButton.setText("según Descuento...");
        discountRuleButton.addActionListener(this);

        rulePanel.add(discountRuleButton);

        marginRuleButton.setText("según Margen...");
        marginRuleButton.addActionListener(this);

        rulePanel.add(marginRuleButton);

        priceBorderPanel.add(rulePanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(priceBorderPanel, java.awt.BorderLayout.CENTER);

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(673, 282));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // The selected index of this combo is sent as the ordering argument, so reordering these
        // entries changes which ordering each index requests.
        orderCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Producto(descripci\u00f3n)", "Producto(c\u00f3digo)", "Categor\u00eda->Subcategor\u00eda->Descripci\u00f3n", "Categor\u00eda->Subcategor\u00eda->C\u00f3digo", "Margen->Producto(descripci\u00f3n)", "QM->Producto(descripci\u00f3n)", "% m\u00e1x.desc.->Producto(descripci\u00f3n)", "Costo->Producto(descripci\u00f3n)", "Precio->Producto(descripci\u00f3n)" }));
        filterPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 9, 288, -1));

        orderLabel.setText("Ordenamiento");
        filterPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        categoryCheck.setText("Categor\u00eda");
        // The listener unchecks this box again as long as no category has been chosen.
        categoryCheck.addItemListener(this);

        filterPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        categoryField.setEditable(false);
        filterPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 117, 288, -1));

        chooseCategoryButton.setText("...");
        chooseCategoryButton.addActionListener(this);

        filterPanel.add(chooseCategoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 117, -1, -1));

        // Pressing Enter in the code field runs the query just like Consultar.
        codeField.addActionListener(this);
        filterPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 144, 135, -1));

        codeCheck.setText("Código / Desc.");
        codeCheck.addItemListener(this);

        filterPanel.add(codeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);

        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        buttonPanel.add(exportButton);

        filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 225, 387, 27));

        priceViewPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 0));

        priceGroup.add(netPricesRadio);
        // Net prices and Productos start selected; the constructor then overrides the price view
        // from the defaults.
        netPricesRadio.setSelected(true);
        netPricesRadio.setText("Precios s/IVA");
        priceViewPanel.add(netPricesRadio);

        priceGroup.add(taxPricesRadio);
        taxPricesRadio.setText("Precios c/IVA");
        priceViewPanel.add(taxPricesRadio);

        priceGroup.add(bothPricesRadio);
        bothPricesRadio.setText("Ambos");
        priceViewPanel.add(bothPricesRadio);

        filterPanel.add(priceViewPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 162, 324, 27));

        priceViewLabel.setText("Vista de Precios :");
        filterPanel.add(priceViewLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 168, -1, -1));

        priceListLabel.setText("Lista Precios");
        filterPanel.add(priceListLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        priceListField.setEditable(false);
        filterPanel.add(priceListField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 63, 135, -1));

        choosePriceListButton.setText("...");
        choosePriceListButton.addActionListener(this);

        filterPanel.add(choosePriceListButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 63, -1, -1));

        classificationField.setEditable(false);
        filterPanel.add(classificationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 90, 135, -1));

        chooseClassificationButton.setText("...");
        chooseClassificationButton.addActionListener(this);

        filterPanel.add(chooseClassificationButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 90, -1, -1));

        classificationLabel.setText("Clasificación");
        filterPanel.add(classificationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

        typeLabel.setText("Ver :");
        filterPanel.add(typeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 191, -1, -1));

        typePanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 0));

        viewGroup.add(productsRadio);
        productsRadio.setSelected(true);
        productsRadio.setText("Productos");
        typePanel.add(productsRadio);

        viewGroup.add(servicesRadio);
        servicesRadio.setText("Servicios");
        typePanel.add(servicesRadio);

        viewGroup.add(bothTypesRadio);
        bothTypesRadio.setText("Ambos");
        typePanel.add(bothTypesRadio);

        filterPanel.add(typePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 189, 324, 27));

        commissionListLabel.setText("Lista Comisiones");
        filterPanel.add(commissionListLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        commissionListField.setEditable(false);
        filterPanel.add(commissionListField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 36, 135, -1));

        chooseCommissionListButton.setText("...");
        chooseCommissionListButton.addActionListener(this);

        filterPanel.add(chooseCommissionListButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 36, -1, -1));

        optionsPanel.add(filterPanel, java.awt.BorderLayout.CENTER);

        rightScroll.setPreferredSize(new java.awt.Dimension(225, 402));

        summaryTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        rightScroll.setViewportView(summaryTable);

        optionsPanel.add(rightScroll, java.awt.BorderLayout.EAST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

  public void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource(); 
    
    // Dispatches on the identity of the event source; events from any other source are ignored.
    if (source == discountRuleButton)
      addDiscountRule(event); 
    else if (source == marginRuleButton)
      addMarginRule(event); 
    else if (source == chooseCategoryButton)
      chooseCategory(event); 
    else if (source == codeField)
      onCodeFieldAction(event); 
    else if (source == queryButton)
      onQueryClicked(event); 
    else if (source == exportButton)
      exportReport(event);
    else if (source == choosePriceListButton)
      choosePriceList(event); 
    else if (source == chooseClassificationButton)
      chooseClassification(event); 
    else if (source == chooseCommissionListButton)
      chooseCommissionList(event); 
    
  }
  
  // asigna regla de descuento a los productos seleccionados
  private void addDiscountRule(ActionEvent event)
  {
    // This three-argument picker yields a CommissionRule, while the two-argument form used for
    // margin rules yields a MarginRule2, as the casts below expect.
    SeleccionReglaComisionDialog rulePicker = new SeleccionReglaComisionDialog(this, true, true); 
    
    // A null value means the picker closed without a choice, so nothing is assigned.
    if (rulePicker.getSelectedValue() == null)
      return; 
    
    CommissionRule rule = (CommissionRule)rulePicker.getSelectedValue();
    
    Vector products = selectedProductIds(); 
    
    try
    {
      // savedPriceListId comes from the last successful query and holds that query's commission
      // list id, so a commission list changed in the form but not yet queried is not used here.
      AppContext.DataAccess.assignDiscountRule(AppContext.Session, savedPriceListId, products, rule.id); 
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex); 
      return; 
    }
    
    // Re-runs the last executed query so the table shows the newly assigned rule with the same
    // filters.
    reloadResults(); 
    updateButtonStates(); 
  }
  
  // asigna regla de margen a los productos seleccionados
  private void addMarginRule(ActionEvent event)
  {
    SeleccionReglaComisionDialog rulePicker = new SeleccionReglaComisionDialog(this, true); 
    
    if (rulePicker.getSelectedValue() == null)
      return; 
    
    MarginRule2 rule = (MarginRule2)rulePicker.getSelectedValue();
    
    Vector products = selectedProductIds(); 
    
    try
    {
      // Same flow as the discount rule: the ids of all selected rows and the commission list id
      // saved by the last query are sent along with the margin rule id.
      AppContext.DataAccess.assignMarginRule(AppContext.Session, savedPriceListId, products, rule.id); 
    }
    catch (Exception ex)
    {
      UtilI.showError(this, ex); 
      return; 
    }
    
    reloadResults(); 
    updateButtonStates(); 
  }
  
  private void chooseCommissionList(ActionEvent event)
  {
    // The chosen list takes effect only at the next Consultar; reloads and rule assignments keep
    // using the saved one until then.
    CommissionListDialog2 commissionListPicker = new CommissionListDialog2(this, true); 
    
    if (commissionListPicker.getResult() == null)
      return; 
    
    commissionList = (CommissionItem)commissionListPicker.getResult(); 
    commissionListField.setText(commissionList.name); 
  }
  
  private void chooseClassification(ActionEvent event)
  {
    // A null result keeps the current classification.
    ClassificationListDialog categoryPicker = new ClassificationListDialog(this, true); 
    
    if (categoryPicker.getSelectedValue() == null)
      return; 
    
    classification = categoryPicker.getSelectedValue(); 
    classificationField.setText(classification.name); 
  }
  
  private void choosePriceList(ActionEvent event)
  {
    PriceListDialog priceListPicker = new PriceListDialog(this, true, -1, false); 
    // A null result keeps the current price list; a new one is used from the next Consultar.
    if (priceListPicker.getResult() == null)
      return;
    priceList = (PriceList)priceListPicker.getResult(); 
    priceListField.setText(priceList.name); 
  }
  
  /**
   * Fires for both checking and unchecking of either box.
   */
  public void itemStateChanged(ItemEvent event)
  {
    // check si se toca checkbox
    if (event.getSource() == categoryCheck)
      onCategoryToggled(event);
    else if (event.getSource() == codeCheck)
      onCodeToggled(event); 
  }
  
  public void mouseClicked(MouseEvent e)
  {
    if (e.getSource() == productTable)
      openSelectedProduct(e);
    
  }
  
  /**
   * Only clicks are handled; the other MouseListener events do nothing.
   */
  public void mousePressed(MouseEvent e) { }
  public void mouseReleased(MouseEvent e) { }
  
  public void mouseEntered(MouseEvent e) { }
  
  public void mouseExited(MouseEvent e) { }
  
  private void openSelectedProduct(MouseEvent e)
  {
    // A single click only changes the selection; a double click opens the product.
    if (e.getClickCount() != 2)
      return; 
    
    int selectedRow = productTable.getSelectedRow();
    if (selectedRow == -1)
      return;
    
    // Reads "idProducto" and "tipo" from reportData at the table's row index and lets
    // InvoiceHelper open the dialog that matches that kind of item.
    InvoiceHelper.openDialogForKind(this, false, ((Integer)this.reportData.getExtra(selectedRow, "idProducto")).intValue(), ((Integer)this.reportData.getExtra(selectedRow, "tipo")).intValue());
  }
  
  private void exportReport(ActionEvent event)
  {
    try
    {
      // Reached only when Exportar is enabled, that is once reportData exists; export errors are
      // shown to the user rather than thrown.
      reportData.exportar(this, "Informe_ListaComisiones.html"); 
    } catch (Exception ex)
    {
      UtilI.showError(this, ex); 
    } 
  }
  
  private void onQueryClicked(ActionEvent event)
  {
    runQuery(); 
  }
  
  // vuelve a  run query utilizando filtros :savedXXX
  private void reloadResults()
  {
    // If the query fails, the previous reportData and tables stay as they were, because the
    // assignment happens only on success.
    try
    {
      // The saved fields are passed in the same positions runQuery used for the current form
      // values, so each value returns to the argument it came from.
      reportData = AppContext.ReportService.queryProductCommissions(AppContext.Session, savedOrderIndex, savedPriceListId, savedClassificationId, savedCategoryId, savedProductId, savedServiceId, savedCode, savedView, savedProducts, savedServices);
    } catch (Exception ex)
    {
      UtilI.showError(this, ex); 
      return; 
    }
    
    fillTables(); 
  }
  
  // versión con parámetros actuales de la vista
  private void runQuery()
  {
    UtilI.commitEdits(this); 
    
    // Without a commission list the query is refused with a message, and nothing is saved or
    // filled.
    if (commissionList == null)
    {
      UtilI.showMessage(this, "Indique una lista de comisiones primero.");
      return;
    }
    
    // leer parámetros 
    int categoryId = -1, serviceId = -1, view = DocumentTypes.PRICES_BOTH;
    // When the category box is off, categoryId and serviceId stay -1; when it is on, a chosen
    // Category sends its id as categoryId, while a chosen Subcategory with, say, id 7 leaves
    // categoryId at -1 and sends 7 as serviceId. The code filter stays null when its box is off or
    // the field is empty.
    String code = null; 
    
    // categoría? servicio?
    // se puede ninguno, pero no amboas
    if (categoryCheck.isSelected())
      if (selectedProduct != null)
        categoryId = selectedProduct.id; 
      else
        serviceId = selectedCategory.id;
    
    // cual es la vista de precios?
    if (netPricesRadio.isSelected())
      view = DocumentTypes.PRICES_NET; 
    else if (taxPricesRadio.isSelected())
      view = DocumentTypes.PRICES_WITH_TAX; 
    
    // puso codigo o descripcion 
    if (codeCheck.isSelected() && codeField.getText().length() != 0)
      code = codeField.getText(); 
    
    try
    {
      // On failure the method returns before the saved fields change, so reloads and rule
      // assignments still use the last successful query.
      reportData = AppContext.ReportService.queryProductCommissions(AppContext.Session, orderCombo.getSelectedIndex(), commissionList.id, priceList.id, classification.id, categoryId, serviceId, code, view, productsRadio.isSelected(), servicesRadio.isSelected());
    } catch (Exception ex)
    {
      UtilI.showError(this, ex);
      return;
    }
    
    // guarda parametros ejecutados en memoria
    savedOrderIndex = orderCombo.getSelectedIndex();
    savedPriceListId = commissionList.id;
    savedClassificationId = priceList.id;
    savedWithTax = priceList.taxMode == PriceList.TAX_INCLUDED;
    savedCategoryId = classification.id;
    savedProductId = categoryId;
    savedServiceId = serviceId;
    savedCode = code;
    // savedView also chooses the column widths in fillTables.
    savedView = view;
    savedProducts = productsRadio.isSelected();
    savedServices = servicesRadio.isSelected();
    
    fillTables(); 
  }
  
  private void fillTables()
  {
    int[] widthDefinition;
    // With both price views the width array has 12 entries, otherwise 11, and the fourth column
    // widens from 21 to 29; savedView has been set by runQuery or reloadResults before this is
    // called.
    if (savedView == DocumentTypes.PRICES_BOTH) {
      widthDefinition = new int[] { 10, 9, 13, 21, 9, 7, 9, 9, 5, 8, 10, 10 };
      UtilI.fillTable(productTable, widthDefinition, reportData, 740); 
    } else {
      widthDefinition = new int[] { 10, 9, 13, 29, 9, 7, 9, 5, 8, 10, 10 };
      UtilI.fillTable(productTable, widthDefinition, reportData, 740); 
    }
    
    int[] summaryDefinition = new int[] { 60, 40 };
    // The totals part of the same report fills the side table, split into widths of 60 and 40.
    UtilI.fillTable(summaryTable, summaryDefinition, reportData.getInfTotales());
    
    // Refilling replaces the rows, so the buttons are recomputed against the new, empty selection.
    updateButtonStates(); 
  }
  
  private void onCategoryToggled(ItemEvent event)
  {
    // Unchecking is never undone, and checking stands once a category or subcategory has been
    // chosen; otherwise the check is reverted.
    if (selectedProduct != null || selectedCategory != null)
      return; 
    
    categoryCheck.setSelected(false); 
  }
  
  private void chooseCategory(ActionEvent event)
  {
    // A null selection means the tree closed without a choice, so the current filter stays.
    CategoryTreeDialog categoryPicker = new CategoryTreeDialog(this, true);
    
    if (categoryPicker.getSelected() == null)
      return; 
    
    // Exactly one of selectedProduct and selectedCategory is kept non-null, which runQuery relies
    // on to choose between the category and service arguments.
    if (categoryPicker.isCategoryNode()) {
      selectedProduct = (Category)categoryPicker.getSelected();
      selectedCategory = null; 
    } else {
      selectedCategory = (Subcategory)categoryPicker.getSelected(); 
      selectedProduct = null; 
    }
    
    categoryField.setText(categoryPicker.getSelectedText()); 
    // Choosing a node turns the filter on; onCategoryToggled then lets the check stand because a
    // node is now set.
    categoryCheck.setSelected(true); 
  }
  
  private void onCodeFieldAction(ActionEvent event)
  {
    // Passes null as the event, which onQueryClicked does not use.
    onQueryClicked(null); 
  }
  
  private void onCodeToggled(ItemEvent event)
  {
    // Unchecking only makes the field read-only; its text stays, but runQuery ignores it while the
    // box is unchecked.
    if (codeCheck.isSelected()) {
      codeField.setEditable(true); 
      codeField.requestFocus();
    } else
      codeField.setEditable(false); 
  }
  
  private Vector selectedProductIds()
  {
    // ids de producto de las filas seleccionadas
    int[] selectedRows = UtilI.getSelectedRows(productTable); 
    
    Vector productIds = new Vector(); 
    for (int index = 0; index < selectedRows.length; index++) {
      int row = selectedRows[index]; 
      // Each selected table row index is used directly in reportData to get its "idProducto"; with
      // no selection the vector is empty, though the rule buttons are disabled then.
      productIds.add(reportData.getExtraInt(row, "idProducto")); 
    }
    
    return productIds; 
  }
  
  
  private javax.swing.JPanel buttonPanel;
  private javax.swing.JRadioButton bothPricesRadio;
  private javax.swing.JRadioButton bothTypesRadio;
  private javax.swing.JButton chooseCategoryButton;
  private javax.swing.JButton chooseClassificationButton;
  private javax.swing.JButton chooseCommissionListButton;
  private javax.swing.JButton choosePriceListButton;
  private javax.swing.JCheckBox categoryCheck;
  private javax.swing.JTextField categoryField;
  private javax.swing.JLabel classificationLabel;
  private javax.swing.JTextField classificationField;
  private javax.swing.JCheckBox codeCheck;
  private javax.swing.JLabel commissionListLabel;
  private javax.swing.JTextField commissionListField;
  private javax.swing.JTextField codeField;
  private javax.swing.JButton discountRuleButton;
  private javax.swing.JButton exportButton;
  private javax.swing.JPanel filterPanel;
  private javax.swing.JScrollPane leftScroll;
  private javax.swing.JButton marginRuleButton;
  private javax.swing.JPanel mainPanel;
  private javax.swing.JRadioButton netPricesRadio;
  private javax.swing.JComboBox<String> orderCombo;
  private javax.swing.JLabel orderLabel;
  private javax.swing.JPanel optionsPanel;
  private javax.swing.JPanel priceBorderPanel;
  private javax.swing.ButtonGroup priceGroup;
  private javax.swing.JLabel priceViewLabel;
  private javax.swing.JPanel priceViewPanel;
  private javax.swing.JLabel priceListLabel;
  private javax.swing.JTextField priceListField;
  private javax.swing.JRadioButton productsRadio;
  private javax.swing.JTable productTable;
  private javax.swing.JButton queryButton;
  private javax.swing.JLabel ruleLabel;
  private javax.swing.JPanel rulePanel;
  private javax.swing.JScrollPane rightScroll;
  private javax.swing.JRadioButton servicesRadio;
  private javax.swing.JTable summaryTable;
  private javax.swing.JRadioButton taxPricesRadio;
  private javax.swing.JLabel typeLabel;
  private javax.swing.JPanel typePanel;
  private javax.swing.ButtonGroup viewGroup;
  
}
