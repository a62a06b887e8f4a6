/*
 * Builds a modal price-list query dialog: the constructor asks the user for a company, loads the
 * price lists that company permits plus saved view options, then shows a form of filters above a
 * results table and a totals table. Every button, checkbox and the search field report back to
 * this one object, and actionPerformed and itemStateChanged route each event by its source to a
 * private handler. runQuery reads the form state, asks the report service for an Informe, fills
 * both tables from it and keeps it so that exportReport can write it out. The selected price list,
 * classification, category or subcategory and warehouse live in fields set by the chooser dialogs
 * and read by runQuery.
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

import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PriceList;
import facturacion.ent.PriceListResult;
import facturacion.ent.Subcategory;
import facturacion.ent.Warehouse;
import reutil.OtraEmpresa;
import reutil.MiCellRenderer;
import reutil.Informe;
import reutil.UtilI;

public class PriceListDialog5 extends JDialog implements ActionListener, ItemListener {
  /**
   * Set in the constructor and replaced by choosePriceList; runQuery reads its id without a null
   * check.
   */
  private PriceList priceList;
  private Classification classification;
  /**
   * chooseCategory keeps at most one of category and subcategory non-null, and runQuery uses
   * whichever one is set.
   */
  private Category category;
  private Subcategory subcategory;
  private Warehouse warehouse;
  /**
   * Stays null until the first successful query, and a failed query keeps the previous result;
   * refreshControls enables Export only when this is non-null.
   */
  private Informe reportData;
  /**
   * Copy of the session with the company id replaced by the chosen company; it is passed to every
   * chooser dialog and to the report service.
   */
  public reutil.Usuario criteria;

  private JButton warehouseButton;
  private JButton categoryButton;
  private JButton classificationButton;
  private JButton queryButton;
  private JButton exportButton;
  private ButtonGroup typeGroup;
  private ButtonGroup taxGroup;
  private JButton priceListButton;
  private JComboBox orderCombo;

  private JCheckBox warehouseCheck;
  private JCheckBox categoryCheck;
  private JCheckBox codeSearchCheck;
  private JCheckBox offerCheck;
  private JCheckBox stockCheck;

  private JLabel orderLabel;
  private JLabel priceViewLabel;
  private JLabel priceListLabel;
  private JLabel classificationLabel;
  private JLabel typeLabel;

  private JPanel mainPanel;
  private JPanel pricesPanel;
  private JPanel optionsPanel;
  private JPanel formPanel;
  private JPanel buttonPanel;
  private JPanel bottomPanel;
  private JPanel typeRadioPanel;
  private JPanel taxRadioPanel;

  private JScrollPane formScroll;
  private JRadioButton bothTypeRadio;
  private JRadioButton bothTaxRadio;
  private JRadioButton taxIncludedRadio;
  private JRadioButton taxExcludedRadio;
  private JRadioButton productsRadio;
  private JRadioButton servicesRadio;
  private JScrollPane pricesScroll;
  private JScrollPane totalScroll;
  private JTable pricesTable;
  private JTable totalsTable;

  private JTextField warehouseField;
  private JTextField categoryField;
  private JTextField classificationField;
  private JTextField searchField;

  private JTextField priceListField;

  /**
   * Each failure path disposes the dialog and returns early, so the window is shown only when a
   * company was chosen, at least one price list is permitted and the saved options loaded.
   */
  public PriceListDialog5(JFrame owner, boolean modal) {
    super(owner, modal);
    initComponents();

    // The company selector is modal, so getSelectedCompany is read after the user has closed it;
    // null means the choice was cancelled.
    CompanySelectDialog2 selector = new CompanySelectDialog2(this, true, CompanySelectDialog2.MODE_DEFAULT);
    if(selector.getSelectedCompany() == null) { this.dispose(); return; }

    // Works on a clone so that changing idEmpresa and codePattern leaves the shared session
    // untouched.
    criteria = facturacion.app.AppContext.Session.clon();
    criteria.idEmpresa = ((OtraEmpresa)selector.getSelectedCompany()).rut;
    criteria.codePattern = "abcdefg%";

    Vector permitedPriceLists;
    // The lookup gets both the criteria, which carries the chosen company, and the session's own
    // company id.
    try { permitedPriceLists=facturacion.app.AppContext.DataAccess.findPriceLists(criteria,facturacion.app.AppContext.Session.idEmpresa); }
    catch(Exception e) { UtilI.showError(this,e); this.dispose(); return; }
    if(permitedPriceLists.size()==0) { UtilI.showError(this,"Dicha empresa no está permitiendo acceso a lista de precios."); this.dispose(); return; }

    PriceListResult savedOptions;
    // The saved selection supplies the starting classification, price list and price view.
    try { savedOptions = facturacion.app.AppContext.DataAccess.findPriceListSelection(criteria, -1); }
    catch(Exception e) { UtilI.showError(this,e); this.dispose(); return; }

    classification = savedOptions.classification;
    classificationField.setText(classification.name);
    priceList = savedOptions.priceList;
    // When only one list is permitted, it replaces the saved price list. For example, with a
    // single permitted list, that list is shown even if the saved options named another one.
    if(permitedPriceLists.size() == 1) priceList = (PriceList) permitedPriceLists.get(0);
    priceListField.setText(priceList.name);

    // Maps the saved view type onto the tax radios, and any value other than the two named types
    // selects Both.
    if(savedOptions.viewType==DocumentTypes.WITHOUT_TAX) taxExcludedRadio.setSelected(true);
    else if(savedOptions.viewType==DocumentTypes.WITH_TAX) taxIncludedRadio.setSelected(true);
    else bothTaxRadio.setSelected(true);

    // Runs before the dialog is shown, so the restricted-mode overrides apply from the start.
    refreshControls();

    // Selecting the box fires itemStateChanged, which makes the search field editable and requests
    // focus. It must come after initComponents has registered the listener.
    codeSearchCheck.setSelected(true);
    UtilI.showWindow(this);
  }

  /**
   * Re-run after each query and each warehouse choice, so the Export state follows reportData.
   */
  private void refreshControls() {
    exportButton.setEnabled(reportData != null);

    // In restricted mode, for one fixed company id compared ignoring case, the view is forced to
    // prices with tax, the other tax options are disabled and the totals table is hidden.
    if(facturacion.app.AppContext.restrictedMode && facturacion.app.AppContext.Session.idEmpresa.equalsIgnoreCase("PATIOS")) {
      taxIncludedRadio.setSelected(true);
      taxExcludedRadio.setEnabled(false);
      bothTaxRadio.setEnabled(false);
      totalScroll.setVisible(false);
    }
  }

  /**
   * Builds the layout: the prices table fills the centre, and the options panel on the north holds
   * the totals table on its east side and the scrolling filter form with the button row below it.
   */
  private void initComponents() {
    taxGroup = new ButtonGroup();
    typeGroup = new ButtonGroup();
    mainPanel = new JPanel();
    pricesPanel = new JPanel();
    pricesScroll = new JScrollPane();
    pricesTable = new JTable();
    optionsPanel = new JPanel();
    totalScroll = new JScrollPane();
    totalsTable = new JTable();
    bottomPanel = new JPanel();
    buttonPanel = new JPanel();
    queryButton = new JButton();
    exportButton = new JButton();
    formScroll = new JScrollPane();
    formPanel = new JPanel();
    orderCombo = new JComboBox<>();
    orderLabel = new JLabel();
    categoryCheck = new JCheckBox();
    categoryField = new JTextField();
    categoryButton = new JButton();
    searchField = new JTextField();
    codeSearchCheck = new JCheckBox();
    taxRadioPanel = new JPanel();
    taxExcludedRadio = new JRadioButton();
    taxIncludedRadio = new JRadioButton();
    bothTaxRadio = new JRadioButton();
    priceViewLabel = new JLabel();
    priceListLabel = new JLabel();
    priceListField = new JTextField();
    priceListButton = new JButton();
    classificationField = new JTextField();
    classificationButton = new JButton();
    classificationLabel = new JLabel();
    warehouseField = new JTextField();
    warehouseButton = new JButton();
    warehouseCheck = new JCheckBox();
    stockCheck = new JCheckBox();
    typeLabel = new JLabel();
    typeRadioPanel = new JPanel();
    productsRadio = new JRadioButton();
    servicesRadio = new JRadioButton();
    bothTypeRadio = new JRadioButton();
    offerCheck = new JCheckBox();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Lista de Precios");

    // Preferred sizes feed pack at the end, which sizes the dialog from them.
    mainPanel.setPreferredSize(new Dimension(786, 498));
    mainPanel.setLayout(new BorderLayout());

    pricesPanel.setBorder(BorderFactory.createTitledBorder(null, "Precios", TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
    pricesPanel.setLayout(new BorderLayout());

    pricesTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
    pricesScroll.setViewportView(pricesTable);

    pricesPanel.add(pricesScroll, BorderLayout.CENTER);

    mainPanel.add(pricesPanel, BorderLayout.CENTER);

    optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
    optionsPanel.setPreferredSize(new Dimension(673, 258));
    optionsPanel.setLayout(new BorderLayout());

    totalScroll.setPreferredSize(new Dimension(225, 402));

    totalsTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
    totalScroll.setViewportView(totalsTable);

    optionsPanel.add(totalScroll, BorderLayout.EAST);

    bottomPanel.setLayout(new BorderLayout());

    buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    queryButton.setText("Consultar");
    queryButton.addActionListener(this);
    buttonPanel.add(queryButton);

    exportButton.setText("Exportar");
    exportButton.addActionListener(this);
    buttonPanel.add(exportButton);

    bottomPanel.add(buttonPanel, BorderLayout.SOUTH);

    formScroll.setBorder(null);

    // The form uses absolute positions with rows 27 pixels apart, from y 9 for ordering through
    // 36, 63, 90, 117, 144 and 171 to 198 for classification. Labels sit at x 27, checkboxes at x
    // 9 and inputs at x 135.
    formPanel.setLayout(new AbsoluteLayout());

    // The selected index of this combo is passed as the ordering argument to buildReport, so the
    // order of these entries matters.
    orderCombo.setModel(new DefaultComboBoxModel<>(new String[] {"Producto(descripción)", "Producto(código)",
        "Categoría->Subcategoría->Descripción", "Categoría->Subcategoría->Código", "Precio->Producto(descripción)"}));
    formPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 288, -1));

    orderLabel.setText("Ordenamiento");
    formPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

    categoryCheck.setText("Categoría");
    // Item listeners fire on both select and deselect, so the toggle handlers see both changes.
    categoryCheck.addItemListener(this);
    formPanel.add(categoryCheck, new AbsoluteConstraints(9, 63, -1, -1));

    categoryField.setEditable(false);
    formPanel.add(categoryField, new AbsoluteConstraints(135, 63, 288, -1));

    categoryButton.setText("...");
    categoryButton.addActionListener(this);
    formPanel.add(categoryButton, new AbsoluteConstraints(423, 63, -1, -1));

    // An ActionListener on a text field fires when Enter is pressed, which runs the query.
    searchField.addActionListener(this);
    formPanel.add(searchField, new AbsoluteConstraints(135, 117, 135, -1));

    codeSearchCheck.setText("Código / Desc.");
    codeSearchCheck.addItemListener(this);
    formPanel.add(codeSearchCheck, new AbsoluteConstraints(9, 117, -1, -1));

    taxRadioPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

    taxGroup.add(taxExcludedRadio);
    // Without tax is the default until the constructor applies the saved view type.
    taxExcludedRadio.setSelected(true);
    taxExcludedRadio.setText("Precios S/IVA");
    taxRadioPanel.add(taxExcludedRadio);

    taxGroup.add(taxIncludedRadio);
    taxIncludedRadio.setText("Precios C/IVA");
    taxRadioPanel.add(taxIncludedRadio);

    taxGroup.add(bothTaxRadio);
    bothTaxRadio.setText("Ambos");
    taxRadioPanel.add(bothTaxRadio);

    formPanel.add(taxRadioPanel, new AbsoluteConstraints(135, 144, 324, 27));

    priceViewLabel.setText("Vista de Precios :");
    formPanel.add(priceViewLabel, new AbsoluteConstraints(27, 144, -1, -1));

    priceListLabel.setText("Lista Precios");
    formPanel.add(priceListLabel, new AbsoluteConstraints(27, 36, -1, -1));

    priceListField.setEditable(false);
    formPanel.add(priceListField, new AbsoluteConstraints(135, 36, 135, -1));

    priceListButton.setText("...");
    priceListButton.addActionListener(this);
    formPanel.add(priceListButton, new AbsoluteConstraints(270, 36, -1, -1));

    classificationField.setEditable(false);
    formPanel.add(classificationField, new AbsoluteConstraints(135, 198, 135, -1));

    classificationButton.setText("...");
    classificationButton.addActionListener(this);
    formPanel.add(classificationButton, new AbsoluteConstraints(270, 198, -1, -1));

    classificationLabel.setText("Clasificación");
    formPanel.add(classificationLabel, new AbsoluteConstraints(27, 198, -1, -1));

    warehouseField.setEditable(false);
    formPanel.add(warehouseField, new AbsoluteConstraints(135, 90, 135, -1));

    warehouseButton.setText("...");
    warehouseButton.addActionListener(this);
    formPanel.add(warehouseButton, new AbsoluteConstraints(270, 90, -1, -1));

    warehouseCheck.setText("Bodega");
    warehouseCheck.addItemListener(this);
    formPanel.add(warehouseCheck, new AbsoluteConstraints(9, 90, -1, -1));

    stockCheck.setText("con Stock > 0");
    formPanel.add(stockCheck, new AbsoluteConstraints(324, 90, -1, -1));

    typeLabel.setText("Ver :");
    formPanel.add(typeLabel, new AbsoluteConstraints(27, 171, -1, -1));

    typeRadioPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

    typeGroup.add(productsRadio);
    productsRadio.setText("Productos");
    typeRadioPanel.add(productsRadio);

    typeGroup.add(servicesRadio);
    servicesRadio.setText("Servicios");
    typeRadioPanel.add(servicesRadio);

    typeGroup.add(bothTypeRadio);
    // Both is the default type, leaving productsRadio and servicesRadio false, so buildReport
    // receives false for both flags.
    bothTypeRadio.setSelected(true);
    bothTypeRadio.setText("Ambos");
    typeRadioPanel.add(bothTypeRadio);

    formPanel.add(typeRadioPanel, new AbsoluteConstraints(135, 171, 324, 27));

    offerCheck.setText("ver sólo en oferta");
    formPanel.add(offerCheck, new AbsoluteConstraints(324, 117, -1, -1));

    formScroll.setViewportView(formPanel);

    bottomPanel.add(formScroll, BorderLayout.CENTER);

    optionsPanel.add(bottomPanel, BorderLayout.CENTER);

    mainPanel.add(optionsPanel, BorderLayout.NORTH);

    getContentPane().add(mainPanel, BorderLayout.CENTER);

    pack();
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    // Routing compares event sources by identity against the component fields, so every component
    // that registers this listener needs a branch here.
    if(event.getSource() == queryButton) runQuery(event);
    else if(event.getSource() == exportButton) exportReport(event);
    else if(event.getSource() == categoryButton) chooseCategory(event);
    else if(event.getSource() == searchField) onSearchEntered(event);
    else if(event.getSource() == priceListButton) choosePriceList(event);
    else if(event.getSource() == classificationButton) chooseClassification(event);
    else if(event.getSource() == warehouseButton) chooseWarehouse(event);
  }

  @Override
  public void itemStateChanged(ItemEvent event) {
    // Only the three checkboxes registered in initComponents reach this method; stockCheck and
    // offerCheck have no listener and are read directly in runQuery.
    if(event.getSource() == categoryCheck) onCategoryToggled(event);
    else if(event.getSource() == codeSearchCheck) onCodeSearchToggled(event);
    else if(event.getSource() == warehouseCheck) onWarehouseToggled(event);
  }

  private void exportReport(ActionEvent event) {
    // Only reachable once a query has succeeded, because Export stays disabled while reportData is
    // null.
    try { reportData.exportar(this, "Informe_ListaPrecios_.html"); }
    catch(Exception e) { UtilI.showError(this,e); return; }
  }

  /**
   * The event is not used, which lets onSearchEntered pass null.
   */
  private void runQuery(ActionEvent event) {
    // Commits pending edits in the dialog's fields before they are read.
    UtilI.commitEdits(this);
    // A value of -1 tells buildReport that the filter is not applied, and each one stays -1 unless
    // its checkbox is selected.
    int categoryId = -1;
    int subcategoryId = -1;
    int viewType = DocumentTypes.BOTH;
    String searchText = null;
    int warehouseId = -1;

    // The checkbox can only stay selected when a category or subcategory is set, so exactly one of
    // the two ids is filled. For example, a chosen subcategory 7 sends categoryId -1 and
    // subcategoryId 7.
    if(categoryCheck.isSelected()) {
      if(category!=null) categoryId = category.id;
      else subcategoryId = subcategory.id;
    }

    // Safe to dereference because onWarehouseToggled unticks the box while warehouse is null.
    if(warehouseCheck.isSelected()) { warehouseId = warehouse.id; }

    // With the Both radio selected, viewType keeps its initial BOTH value.
    if(taxExcludedRadio.isSelected()) viewType = DocumentTypes.WITHOUT_TAX;
    else if(taxIncludedRadio.isSelected()) viewType = DocumentTypes.WITH_TAX;

    // An empty field or an unticked box leaves searchText null, so no text filter is sent.
    if(codeSearchCheck.isSelected() && searchField.getText().length() != 0)
      searchText = searchField.getText();

    // On failure the error is shown and the method returns before the tables are touched, so the
    // previous result stays on screen.
    try {
      reportData = facturacion.app.AppContext.ReportService.buildReport(criteria, orderCombo.getSelectedIndex(),
          priceList.id, classification.id, categoryId, subcategoryId, warehouseId, stockCheck.isSelected(), searchText,
          viewType, productsRadio.isSelected(), servicesRadio.isSelected(), false, -1, -1, offerCheck.isSelected(),
          null);
    }
    catch(Exception e) { UtilI.showError(this,e); return; }

    // The column count depends on the view: Both has seven columns and the single-price views have
    // six.
    if(viewType == DocumentTypes.BOTH) {
      // Both width sets sum to 100, and the six-column set moves the 10 units of the dropped
      // column into the fourth column (34 + 10 = 44).
      int[] widths = {13, 11, 13, 34, 10, 10, 9};
      UtilI.fillTable(pricesTable, widths, reportData);
    }
    else {
      int[] widths = {13, 11, 13, 44, 10, 9};
      UtilI.fillTable(pricesTable, widths, reportData);
    }

    // Rows on offer are painted red across every column.
    for(int i = 0; i < reportData.size(); i++) {
      // Reads a per-row extra field, where a value of 1 marks the row as on offer.
      boolean isOffer = reportData.getExtraInt(i, "enOferta").intValue() == 1;
      if(isOffer) {
        for(int j = 0; j < reportData.getNCols(); j++) {
          // The cast requires that every column's renderer at this point be a MiCellRenderer, and
          // the colour is keyed by row and column index.
          MiCellRenderer renderer = (MiCellRenderer) pricesTable.getColumnModel().getColumn(j).getCellRenderer();
          renderer.agregarColorLetra(i, j, Color.RED);
        }
      }
    }

    // The totals table has two columns sharing widths 60 and 40, filled from the report's totals.
    int[] widths = {60, 40};
    UtilI.fillTable(totalsTable, widths, reportData.getInfTotales());

    // Called last, so Export is enabled only after reportData has been set.
    refreshControls();
  }

  private void onCategoryToggled(ItemEvent event) {
    // Reverts a tick when nothing has been chosen, which keeps runQuery from reading a null
    // category or subcategory. Unticking is always allowed.
    if(category==null && subcategory==null) categoryCheck.setSelected(false);
  }

  /**
   * A cancelled choice returns early and leaves the previous selection and checkbox state as they
   * were.
   */
  private void chooseCategory(ActionEvent event) {
    CategoryTreeDialogWithContext dialog = new CategoryTreeDialogWithContext(this, true, criteria);
    if(dialog.getSelected() == null) return;
    // Setting one of the two nulls the other, which keeps the rule that at most one is non-null.
    if(dialog.isCategoryNode()) { category = (Category) dialog.getSelected(); subcategory = null; }
    else { subcategory = (Subcategory) dialog.getSelected(); category = null; }
    categoryField.setText(dialog.getSelectedText());
    // The field is assigned before the box is ticked, so onCategoryToggled sees a selection and
    // keeps the tick.
    categoryCheck.setSelected(true);
  }

  /**
   * Enter in the search field runs the same query as the Consultar button.
   */
  private void onSearchEntered(ActionEvent event) {
    runQuery(null);
  }

  private void onCodeSearchToggled(ItemEvent event) {
    // The field is read-only while the box is unticked, and runQuery also ignores its text then.
    if(codeSearchCheck.isSelected()) { searchField.setEditable(true); searchField.requestFocus(); }
    else searchField.setEditable(false);
  }

  /**
   * The dialog takes -1, false and the criteria, and a null result means the choice was cancelled.
   */
  private void choosePriceList(ActionEvent event) {
    PriceSourceListDialog dialog = new PriceSourceListDialog(this, true, -1, false, this.criteria);
    if(dialog.getResult() == null) return;
    priceList = (PriceList) dialog.getResult();
    priceListField.setText(priceList.name);
  }

  /**
   * Cancelling keeps the previous classification, so classification is never set to null here.
   */
  private void chooseClassification(ActionEvent event) {
    ClassificationListDialog dialog = new ClassificationListDialog(this, true, criteria);
    if(dialog.getSelectedValue() == null) return;
    classification = dialog.getSelectedValue();
    classificationField.setText(classification.name);
  }

  /**
   * As in chooseCategory, the field is assigned before the box is ticked so that
   * onWarehouseToggled keeps the tick.
   */
  private void chooseWarehouse(ActionEvent event) {
    SelectWarehouseDialog dialog = new SelectWarehouseDialog(this, true, criteria);
    if(dialog.getSelected() == null) return;
    warehouse = (Warehouse) dialog.getSelected();
    warehouseField.setText(warehouse.name);
    warehouseCheck.setSelected(true);
    // Re-applies Export enablement and the restricted-mode overrides.
    refreshControls();
  }

  /**
   * Stops the filter from being enabled before a warehouse has been chosen, which keeps runQuery
   * from reading a null warehouse.
   */
  private void onWarehouseToggled(ItemEvent event) {
    if(warehouse == null) warehouseCheck.setSelected(false);
  }
}
