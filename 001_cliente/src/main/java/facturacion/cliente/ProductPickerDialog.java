/*
 * Lets the user search the product catalog, mark products into a sorted set of ids, and on
 * "Terminar" load each marked product through the catalog service. setUp starts a background
 * thread that polls every 20 ms. When the category radios, the stock and sells checks or
 * searchText differ from the last* fields, the thread posts a SearchRunnable with those values to
 * the event thread. search either queries the service or reuses the held resultSet, and fillTable
 * rebuilds tableModel from resultSet, marking rows whose id is in selectedIds. Setting done makes
 * the polling thread hide and dispose the dialog; getResults then holds the loaded products, or
 * null if they were never collected.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.app.AppContext;
import facturacion.app.Catalogs;
import reutil.ObservadorLibreI;
import reutil.Archivo;
import reutil.PanelLogo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Cacheado;
import reutil.Util;
import reutil.UtilI;

public class ProductPickerDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener,
 Runnable, ObservadorLibreI
{
 /**
  * Ids of the marked products as Integers, kept free of duplicates and sorted after every change;
  * fillTable reads it to draw the "Ok" mark.
  */
 private Vector selectedIds = new Vector();
 /**
  * Assigned only by collectSelected, after every selected product has loaded; stays null on cancel
  * or close.
  */
 private Vector resultProducts;
 private boolean includeInactive = false;
 private int clientId = -1;
 /**
  * Model currently shown in productTable, built from resultSet; row indexes of productTable are
  * used directly against it.
  */
 private Informe tableModel = null;
 /**
  * Raw rows returned by the last service query (or DocumentTypes.emptyResults), kept so later,
  * longer texts can be refiltered locally.
  */
 private Informe resultSet = null;
 private boolean onlySellable = false;
 private boolean restricted = false;
 private PanelLogo imagePanel;
 /**
  * When not -1, search uses searchPriced and fillTable adds a price column; -1 selects the plain
  * search and hides prices.
  */
 private int priceListId = -1;
 private int rangeMin = -1;
 private int rangeMax = -1;
 private BigDecimal amount = null;
 private boolean withStock = false;
 private boolean withDiscount = false;
 private int offset = 0;
 /**
  * Product count from the catalog cache; when it exceeds DocumentTypes.resultLimit, searches of
  * one character or less are refused.
  */
 private int threshold;
 /**
  * Category, text and flags of the last accepted search; the polling thread compares against them,
  * and -1 here forces the next poll to post a search again.
  */
 private int lastCategory = -1;
 private String lastSearch = "";
 /**
  * Text whose server result is held in resultSet; null after a failed or empty query, which
  * disables local refiltering.
  */
 private String lastFilter = null;
 private boolean lastInStock = false;
 private boolean lastSellable = false;
 /**
  * Normalized search text read by the polling thread; written by readSearchText.
  */
 private String searchText = "";
 /**
  * Set by finish, cancel, window close or a successful collect; the polling thread is what
  * actually hides and disposes the dialog.
  */
 private boolean done = false;

 public ProductPickerDialog(JDialog parent, boolean modal)
 {
  super(parent, modal);
  setUp();
 }

 private void setUp()
 {
  buildComponents();
  notSpecificLabel.setVisible(false);
  if (!DocumentTypes.warningEnabled)
   warningPanel.setVisible(false);
  imagePanel = new PanelLogo(imageHolder, null);
  imageHolder.add(imagePanel, BorderLayout.CENTER);
  imagePanel.setObservador(this);
  imagePanel.setImagen((BufferedImage)null);
  // The count is read once at construction, so later catalog growth does not change the short-text
  // rule.
  threshold = Catalogs.count(Cacheado.getIdTabla("Producto"));
  // With a client and restricted mode, the status choice is locked, stock filtering is forced on
  // and creating products is hidden.
  if (clientId != -1 && restricted)
  {
   activeRadio.setEnabled(false);
   inStockCheck.setSelected(true);
   addNewButton.setVisible(false);
  }
  if (onlySellable)
   sellsCheck.setSelected(true);
  // Selection changes drive button state and the image preview through SelectionHandler.
  productTable.getSelectionModel().addListSelectionListener(new SelectionHandler(this));
  searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
  // The polling thread must start after all widgets exist, since it reads the radios and checks
  // directly.
  new Thread(this).start();
  refreshButtons();
  searchField.requestFocus();
  UtilI.showWindow(this);
 }

 /**
  * Recomputes enabled states from the current selection and filters; called after every filter or
  * selection change.
  */
 final void refreshButtons()
 {
  int idx = productTable.getSelectedRow();
  addButton.setEnabled(idx != -1);
  removeButton.setEnabled(idx != -1);
  detailButton.setEnabled(idx != -1);
  finishButton.setEnabled(selectedIds.size() > 0);
  // Inactive and both modes are offered only without the stock filter, matching onStockToggled,
  // which forces the active radio when stock is checked.
  bothRadio.setEnabled(!inStockCheck.isSelected() && !includeInactive && !restricted);
  inactiveRadio.setEnabled(!inStockCheck.isSelected() && !includeInactive && !restricted);
  // The add-new button stays disabled unless at least one of these two permission checks passes;
  // openPicker also refuses while it is disabled.
  if (!Permiso.ok(103) && !Permiso.ok(180))
   addNewButton.setEnabled(false);
 }

 /**
  * Takes the whole document text rather than getText so the value matches what the document holds
  * at the moment of the change.
  */
 final void readSearchText()
 {
  try
  {
   searchText = searchField.getDocument().getText(0, searchField.getDocument().getLength());
   searchText = Util.formatear(searchText);
  }
  catch (Exception e)
  {
   UtilI.showError(this, e);
  }
 }

 public void run()
 {
  do
  { // Loop until the dialog is marked done
   // done is checked both before and after the pause so a close request during the sleep is acted
   // on before widgets are read again.
   if (done)
   {
    setVisible(false);
    dispose();
    return;
   }
   reutil.Util.pausa(20);
   if (done)
   {
    setVisible(false);
    dispose();
    return;
   }
   // Maps the radio group to a category code, active by default.
   int category = DocumentTypes.activeMode;
   if (inactiveRadio.isSelected())
    category = DocumentTypes.inactiveMode;
   else if (bothRadio.isSelected())
    category = DocumentTypes.bothMode;
   boolean stock = inStockCheck.isSelected();
   boolean sells = sellsCheck.isSelected();
   String filter = searchText;
   // Nothing changed since the last accepted search, so no search is posted; only search writes
   // the last* fields, so posting repeats each cycle until it does.
   if (filter.equalsIgnoreCase(lastSearch) && category == lastCategory && stock == lastInStock && sells == lastSellable)
    continue;
   SwingUtilities.invokeLater(new SearchRunnable(this, this, category, stock, sells, filter));
  }
  while (true);
 }

 public void search(int category, boolean stock, boolean inSellPoint, String text)
 {
  // In warning mode the default view (active products, no stock filter) is served from
  // DocumentTypes.emptyResults instead of querying the service.
  boolean doWarning = DocumentTypes.warningEnabled && category == DocumentTypes.activeMode && !stock;
  // Example: a one-character text on a catalog larger than resultLimit shows the red hint;
  // lastCategory = -1 makes the next poll post again rather than treat this as done.
  if (!doWarning && text.trim().length() <= 1 && threshold > DocumentTypes.resultLimit)
  {
   tableScroll.setVisible(false);
   hintLabel.setVisible(false);
   notSpecificLabel.setVisible(true);
   lastCategory = -1;
   return;
  }
  System.out.println("0: " + System.currentTimeMillis());
  // Same category and flags: try to avoid a service call by reusing what is held.
  if (lastCategory == category && lastInStock == stock && lastSellable == inSellPoint)
  {
   // The new text contains the text of the held server result, e.g. lastFilter "TOR" and text
   // "TORN", so resultSet is only refiltered locally.
   if (lastFilter != null && text.indexOf(lastFilter) != -1) {
    fillTable(text);
    lastSearch = text;
    return;
   }
   // No usable result is held and the text is a substring of the last one (e.g. "TOR" after
   // "TORN"), so the view is left as it is and only lastSearch advances.
   if (!doWarning && lastFilter == null && lastSearch.indexOf(text) != -1)
   {
    lastSearch = text;
    return;
   }
  }
  lastCategory = category;
  lastInStock = stock;
  lastSellable = inSellPoint;
  lastSearch = text;
  if (doWarning)
  {
   resultSet = DocumentTypes.emptyResults;
  }
  else
  {
   try
   {
    // The priced query additionally takes the range, offset, stock, amount and discount options;
    // the plain one takes includeInactive instead.
    if (priceListId != -1)
     resultSet = AppContext.CatalogService.searchPriced(AppContext.Session, DocumentTypes.defaultBranch.id, category, stock, inSellPoint, clientId, text, priceListId, rangeMin, rangeMax, offset, withStock, amount, withDiscount);
    else
     resultSet = AppContext.CatalogService.search(AppContext.Session, DocumentTypes.defaultBranch.id, category, includeInactive, stock, inSellPoint, clientId, text);
   }
   catch (Exception e)
   {
    UtilI.showError(this, e);
    // Clearing lastFilter prevents the next, longer text from refiltering a result that does not
    // belong to it.
    lastFilter = null;
    return;
   }
  }
  System.out.println("4: " + System.currentTimeMillis());
  // A null result hides the table and shows the "be more specific" hint, like the short-text case.
  if (resultSet == null)
  {
   tableScroll.setVisible(false);
   hintLabel.setVisible(false);
   notSpecificLabel.setVisible(true);
   lastFilter = null;
   return;
  }
  resultSet.setCollapsible("Stock Bod", true);
  tableScroll.setVisible(true);
  hintLabel.setVisible(true);
  notSpecificLabel.setVisible(false);
  lastFilter = text;
  fillTable(text);
  System.out.println("5: " + System.currentTimeMillis());
 }

 /**
  * Rebuilds tableModel from resultSet with rows that match filter and pushes it to productTable;
  * resultSet itself is not changed.
  */
 private void fillTable(String filter)
 {
  if (resultSet == null)
   return;
  String[] headings = new String[]{"Inc?", "C\u00f3digo", "Descripci\u00f3n", "Stock Total", "$ Precio U.", "F"};
  // Column 3 is a quantity and column 4 a price; the price column is dropped when no price list is
  // set.
  tableModel = new Informe(headings);
  tableModel.setTipoCol(3, Informe.COL_CANT);
  tableModel.setTipoCol(4, Informe.COL_PREC);
  tableModel.formatearCifras(new int[]{3, 4});
  if (priceListId == -1)
   tableModel.eliminarColumna(4, true);

  String filterUp = Util.formatearMay(Util.formatearMay(filter));
  // A row matches when its code or barcode starts with the filter, when a filter starting with "-"
  // ends the code, or when Util.matches accepts the description; e.g. "AB" matches code "AB12".
  for (int i = 0; i < resultSet.size(); i++)
  {
   boolean include = false;
   if (("" + resultSet.get(i, 0)).toUpperCase().startsWith(filterUp) || ("" + resultSet.getExtra(i, "codigoBarras")).toUpperCase().startsWith(filterUp))
    include = true;
   else if (filterUp.startsWith("-") && ("" + resultSet.get(i, 0)).toUpperCase().endsWith(filterUp))
    include = true;
   else if (Util.matches(filterUp, "" + resultSet.get(i, 1)))
    include = true;
   if (include)
   {
    // Row cells: mark, code, description, stock, id, barcode, price (only with a price list),
    // image flag.
    ArrayList row = new ArrayList();
    if (Util.estaAqui(resultSet.getExtraInt(i, "id").intValue(), selectedIds))
     row.add("Ok");
    else
     row.add("");
    row.add(resultSet.get(i, 0));
    row.add(resultSet.get(i, 1));
    // Products that do not carry stock show an empty stock cell instead of zero.
    if (((Integer)resultSet.getExtra(i, "llevaStock")).intValue() != 0)
     row.add(Util.getCifraConPuntos(resultSet.getBigDecimal(i, 2), Informe.N_DEC_MIN_VISTOS_CANT)); // Stock
    else
     row.add("");
    row.add(resultSet.getExtra(i, "id"));
    row.add(resultSet.getExtra(i, "codigoBarras"));
    if (priceListId != -1)
     row.add(resultSet.get(i, 3));
    row.add(resultSet.getExtra(i, "tieneImagen"));
    tableModel.agregarFila(row);
   }
  }
   
  // The image flag is copied into the row extras so loadSelectedImage and observar can read it by
  // name.
  if (priceListId != -1)
   tableModel.copiarAExtra(7, "tieneImagen");
  else
   tableModel.copiarAExtra(6, "tieneImagen");
  // Moving barcode (5) before id (4) keeps index 4 valid; afterwards the image flag sits at index
  // 4, or 5 with a price list, which is where its 0/1 values become blank or "F".
  tableModel.pasarAExtra(5, "codigoBarras");
  tableModel.pasarAExtra(4, "id");
  if (priceListId != -1)
  {
   tableModel.reemplazar(5, "0", "");
   tableModel.reemplazar(5, "1", "F");
  }
  else
  {
   tableModel.reemplazar(4, "0", "");
   tableModel.reemplazar(4, "1", "F");
  }
  // Unless any of these three permission checks passes, the stock column is removed and the width
  // arrays give one width per remaining column.
  if (!Permiso.ok(502) && !Permiso.ok(512) && !Permiso.ok(513))
  {
   tableModel.eliminarColumna(3, true);
   if (priceListId != -1)
   {
    int[] cols = new int[]{6, 18, 62, 11, 3};
    UtilI.fillTable(productTable, cols, tableModel);
   }
   else
   {
    int[] cols = new int[]{6, 18, 73, 3};
    UtilI.fillTable(productTable, cols, tableModel);
   }
  }
  else
  {
   if (priceListId != -1)
   {
    int[] cols = new int[]{6, 18, 40, 12, 11, 3};
    UtilI.fillTable(productTable, cols, tableModel);
   }
   else
   {
    int[] cols = new int[]{6, 18, 61, 12, 3};
    UtilI.fillTable(productTable, cols, tableModel);
   }
  }
 }

 /**
  * Shows the image of the selected row: a blank preview when nothing is selected, the row has no
  * image flag, loading fails or the service returns null.
  */
 final void loadSelectedImage()
 {
  Archivo folio = null;
  int idx = productTable.getSelectedRow();
  if (idx != -1)
  {
   if (tableModel.getExtraInt(idx, "tieneImagen").intValue() == 0)
    showImage((Archivo)null);
   else
   {
    int id = tableModel.getExtraInt(idx, "id");
    try
    {
     folio = AppContext.CatalogService.loadImage(AppContext.Session, id);
    }
    catch (Exception ex)
    {
     UtilI.showError(this, ex);
     showImage((Archivo)null);
     return;
    }
    if (folio == null)
     showImage((Archivo)null);
    else
     showImage(folio);
   }
  }
  else
   showImage((Archivo)null);
 }

 /**
  * Decodes the file bytes with ImageIO; ImageIO.read returns null when no reader recognizes the
  * data, and that null is passed on to the panel.
  */
 private void showImage(Archivo folio)
 {
  if (folio == null)
  {
   imagePanel.setImagen((BufferedImage)null);
   return;
  }
  BufferedImage buff = null;
  try {
   ByteArrayInputStream input = new ByteArrayInputStream(folio.datos);
   buff = ImageIO.read(input);
  } catch (Exception ex) {
   UtilI.showError(this, ex);
   return;
  }
  imagePanel.setImagen(buff, true);
  repaint();
 }

 /**
  * Called by the image panel; a click on the preview opens ProductImageList for the selected
  * product when it has an image, then reloads the preview and buttons. Every path returns null.
  */
 @Override
 public Object observar(Object source, int tag, Object data)
 {
  if (tag == PanelLogo.CLICK)
  {
   int idx = productTable.getSelectedRow();
   if (idx == -1)
    return null;
   if (tableModel.getExtraInt(idx, "tieneImagen").intValue() == 0)
    return null;
   int id = tableModel.getExtraInt(idx, "id");
   try {
    new ProductImageList(this, false, id);
   } catch (Exception e) {
    UtilI.showError(this, e);
    return null;
   }
   loadSelectedImage();
   refreshButtons();
  }
  return null;
 }

 /**
  * Creates every widget and lays them out at fixed coordinates with AbsoluteLayout; this dialog is
  * registered as the listener for each and routes events by source.
  */
 private void buildComponents()
 {
  statusGroup = new ButtonGroup();
  mainPanel = new JPanel();
  hintLabel = new JLabel();
  searchField = new JTextField();
  searchLabel = new JLabel();
  filterPanel = new JPanel();
  selectionPanel = new JPanel();
  activeRadio = new JRadioButton();
  inactiveRadio = new JRadioButton();
  bothRadio = new JRadioButton();
  sellsCheck = new JCheckBox();
  inStockCheck = new JCheckBox();
  tableScroll = new JScrollPane();
  productTable = new JTable();
  notSpecificLabel = new JLabel();
  actionPanel = new JPanel();
  selectionLabel = new JLabel();
  addButton = new JButton();
  removeButton = new JButton();
  spacerLabel = new JLabel();
  finishButton = new JButton();
  cancelButton = new JButton();
  warningPanel = new JPanel();
  warningDetailLabel = new JLabel();
  updateButton = new JButton();
  buttonPanel = new JPanel();
  detailButton = new JButton();
  addNewButton = new JButton();
  imageHolder = new JPanel();

  // Closing the window also raises windowClosing, which sets done for the polling thread.
  setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
  setTitle("Seleccione Producto");
  addWindowListener(this);
  getContentPane().setLayout(new AbsoluteLayout());

  mainPanel.setLayout(new AbsoluteLayout());

  hintLabel.setText("o seleccione de la lista :");
  mainPanel.add(hintLabel, new AbsoluteConstraints(18, 63, -1, -1));

  searchField.addActionListener(this);
  searchField.addKeyListener(this);
  mainPanel.add(searchField, new AbsoluteConstraints(18, 36, 126, -1));

  searchLabel.setText("Busque por C\u00d3DIGO o parte de descripci\u00f3n :");
  mainPanel.add(searchLabel, new AbsoluteConstraints(18, 18, -1, -1));

  filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

  selectionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

  statusGroup.add(activeRadio);
  activeRadio.setSelected(true);
  activeRadio.setText("Activos");
  activeRadio.addItemListener(this);
  selectionPanel.add(activeRadio);

  statusGroup.add(inactiveRadio);
  inactiveRadio.setText("Inactivos");
  inactiveRadio.addItemListener(this);
  selectionPanel.add(inactiveRadio);

  statusGroup.add(bothRadio);
  bothRadio.setText("Ambos");
  bothRadio.addItemListener(this);
  selectionPanel.add(bothRadio);

  filterPanel.add(selectionPanel);

  sellsCheck.setText("Se Vende");
  sellsCheck.addItemListener(this);
  filterPanel.add(sellsCheck);

  inStockCheck.setText("En Stock");
  inStockCheck.addItemListener(this);
  filterPanel.add(inStockCheck);

  mainPanel.add(filterPanel, new AbsoluteConstraints(153, 423, 486, -1));

  productTable.setModel(new DefaultTableModel(new Object [][] {}, new String []
   {
    "C\u00f3digo", "Descripci\u00f3n", "Stock"
   }
  ));
  productTable.addMouseListener(this);
  productTable.addKeyListener(this);
  tableScroll.setViewportView(productTable);
  mainPanel.add(tableScroll, new AbsoluteConstraints(18, 81, 603, 342));

  notSpecificLabel.setForeground(new Color(255, 0, 0));
  notSpecificLabel.setText("<-  SEA M\u00c1S ESPEC\u00cdFICO");
  // Placed beside the search field; shown instead of the table when a search is refused or returns
  // nothing.
  mainPanel.add(notSpecificLabel, new AbsoluteConstraints(153, 36, -1, -1));

  actionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 7, 2));

  selectionLabel.setText("selecci\u00f3n:");
  actionPanel.add(selectionLabel);

  addButton.setText("Agregar");
  addButton.addActionListener(this);
  actionPanel.add(addButton);

  removeButton.setText("Quitar");
  removeButton.addActionListener(this);
  actionPanel.add(removeButton);

  spacerLabel.setText("       ");
  actionPanel.add(spacerLabel);

  finishButton.setText("Terminar");
  finishButton.addActionListener(this);
  actionPanel.add(finishButton);

  cancelButton.setText("Cancelar");
  cancelButton.addActionListener(this);
  actionPanel.add(cancelButton);

  mainPanel.add(actionPanel, new AbsoluteConstraints(315, 468, 477, 36));

  warningPanel.setBorder(BorderFactory.createTitledBorder(null, "Este listado podr\u00eda NO estar actualizado", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(255, 0, 0)));
  warningPanel.setLayout(new AbsoluteLayout());

  warningDetailLabel.setForeground(new Color(255, 0, 0));
  warningDetailLabel.setText("Esto podr\u00eda tomar varios segundos.");
  warningPanel.add(warningDetailLabel, new AbsoluteConstraints(9, 45, -1, -1));

  updateButton.setText("Actualizar Ahora");
  updateButton.addActionListener(this);
  warningPanel.add(updateButton, new AbsoluteConstraints(9, 18, -1, -1));

  mainPanel.add(warningPanel, new AbsoluteConstraints(522, 9, 261, 63));

  buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 2));

  addNewButton.setText("Agregar Nuevo");
  addNewButton.addActionListener(this);
  buttonPanel.add(addNewButton);

  detailButton.setText("Ver Detalle");
  detailButton.addActionListener(this);
  buttonPanel.add(detailButton);

  mainPanel.add(buttonPanel, new AbsoluteConstraints(9, 468, 297, 36));

  imageHolder.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
  imageHolder.setFocusable(false);
  imageHolder.setLayout(new BorderLayout());
  mainPanel.add(imageHolder, new AbsoluteConstraints(630, 81, 153, 135));

  getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 792, 504));

  pack();
 }

 /**
  * Cancel only sets done, so resultProducts stays null; Terminar goes through collectSelected.
  */
 public void actionPerformed(ActionEvent e)
 {
  if (e.getSource() == searchField)
   onSearchAction(e);
  else if (e.getSource() == addButton)
   onAddButton(e);
  else if (e.getSource() == removeButton)
   onRemoveButton(e);
  else if (e.getSource() == finishButton)
   onCollectSelected(e);
  else if (e.getSource() == cancelButton)
   onFinish(e);
  else if (e.getSource() == updateButton)
   onRefreshList(e);
  else if (e.getSource() == addNewButton)
   openNewProduct(e);
  else if (e.getSource() == detailButton)
   onDetail(e);
 }

 public void itemStateChanged(ItemEvent e)
 {
  if (e.getSource() == activeRadio)
   onActiveSelected(e);
  else if (e.getSource() == inactiveRadio)
   onInactiveSelected(e);
  else if (e.getSource() == bothRadio)
   onBothSelected(e);
  else if (e.getSource() == sellsCheck)
   onSellsToggled(e);
  else if (e.getSource() == inStockCheck)
   onStockToggled(e);
 }

 public void keyPressed(KeyEvent e)
 {
  if (e.getSource() == searchField)
   onKeyNavigate(e);
  else if (e.getSource() == productTable)
   onTableKey(e);
 }

 public void keyReleased(KeyEvent e)
 {
 }

 public void keyTyped(KeyEvent e)
 {
 }

 public void mouseClicked(MouseEvent e)
 {
  if (e.getSource() == productTable)
   onTableDoubleClick(e);
 }

 public void mouseEntered(MouseEvent e)
 {
 }

 public void mouseExited(MouseEvent e)
 {
 }

 public void mousePressed(MouseEvent e)
 {
 }

 public void mouseReleased(MouseEvent e)
 {
 }

 public void windowActivated(WindowEvent e)
 {
 }

 public void windowClosed(WindowEvent e)
 {
 }

 public void windowClosing(WindowEvent e)
 {
  if (e.getSource() == this)
   requestClose(e);
 }

 public void windowDeactivated(WindowEvent e)
 {
 }

 public void windowDeiconified(WindowEvent e)
 {
 }

 public void windowIconified(WindowEvent e)
 {
 }

 public void windowOpened(WindowEvent e)
 {
 }

 /**
  * A double click toggles the mark: the clicked row's "Ok" cell decides whether all selected rows
  * are added or removed.
  */
 private void onTableDoubleClick(MouseEvent e)
 {
  if (e.getClickCount() != 2)
   return;
  int idx = productTable.getSelectedRow();
  if (idx == -1)
   return;
  if (!tableModel.tieneAlgo(idx, 0))
   addSelected();
  else
   removeSelected();
 }

 /**
  * Adds the ids of all selected rows once each, re-sorts, then refilters with lastSearch so the
  * marks redraw without a service call.
  */
 private void addSelected()
 {
  int[] selected = productTable.getSelectedRows();
  for (int i = 0; i < selected.length; i++)
  {
   int id = (Integer)tableModel.getExtra(selected[i], "Id");
   if (!Util.estaAqui(id, selectedIds))
    selectedIds.add(id);
  }
  java.util.Collections.sort(selectedIds);
  fillTable(lastSearch);
 }

 private void removeSelected()
 {
  int[] selected = productTable.getSelectedRows();
  for (int i = 0; i < selected.length; i++)
  {
   int id = (Integer)tableModel.getExtra(selected[i], "Id");
   // The Integer cast makes Vector.remove(Object) remove the id value instead of the element at
   // index id.
   selectedIds.remove((Integer)id);
  }
  java.util.Collections.sort(selectedIds);
  fillTable(lastSearch);
 }
  
 /**
  * Loads each selected product through the service; the first failure shows the error and returns
  * without setting done, leaving the dialog open and resultProducts unchanged.
  */
 private void collectSelected()
 {
  Product2 product;
  Vector products = new Vector();
  for (int i = 0; i < selectedIds.size(); i++)
  {
   int id = (Integer)selectedIds.get(i);
   try
   {
    product = AppContext.CatalogService.getProduct(AppContext.Session, id);
   }
   catch (Exception e)
   {
    UtilI.showError(this, e);
    return;
   }
   products.add(product);
  }
  resultProducts = products;
  done = true;
 }

 private void onTableKey(KeyEvent e)
 {
 }

 private void onBothSelected(ItemEvent e)
 {
  if (bothRadio.isSelected())  // The both selected
  {
   refreshButtons();
   searchField.requestFocus();
  }
 }

 private void onInactiveSelected(ItemEvent e)
 {
  if (inactiveRadio.isSelected())  // The inactive selected
  {
   refreshButtons();
   searchField.requestFocus();
  }
 }

 private void onActiveSelected(ItemEvent e)
 {
  if (activeRadio.isSelected()) // Lo selecciono
  {
   refreshButtons();
   searchField.requestFocus();
  }
 }

 /**
  * Checking stock while another status is chosen forces the active radio, whose item event
  * refreshes the buttons; otherwise they are refreshed here.
  */
 private void onStockToggled(ItemEvent e)
 {
  if (inStockCheck.isSelected() && ! activeRadio.isSelected())
   activeRadio.setSelected(true);
  else
   refreshButtons();
  searchField.requestFocus();
 }

 /**
  * Down moves from the search field into the table, selecting row 0 when nothing is selected and
  * staying on the last row at the end; F2 opens the new-product dialog.
  */
 private void onKeyNavigate(KeyEvent e)
 {
  int idx;
  if (tableModel != null && e.getKeyCode() == KeyEvent.VK_DOWN)
  {
   idx = productTable.getSelectedRow();
   if (idx == -1)
   {
    if (tableModel.size() > 0)
     productTable.setRowSelectionInterval(0, 0);
   }
   else if (idx < tableModel.size() - 1)
    productTable.setRowSelectionInterval(idx + 1, idx + 1);
   productTable.requestFocus();
  }
  else if (e.getKeyCode() == KeyEvent.VK_F2)
   openPicker();
 }

 /**
  * Enter in the search field: an exact, case-insensitive code match in the shown table is marked
  * directly; otherwise the code is looked up through the service.
  */
 private void onSearchAction(ActionEvent e)
 {
  Product2 product;
  searchField.setText(Util.formatear(searchField.getText()));
  if (searchField.getText().length() == 0)
   return;
  // Here we match the search criteria and try to find an exact match
  for (int i = 0; tableModel != null && i < tableModel.size(); i++)
  {
   if (searchField.getText().equalsIgnoreCase(tableModel.get(i, 0) + ""))
   {
    productTable.setRowSelectionInterval(i, i);
    addSelected();
    productTable.removeRowSelectionInterval(i, i);
    return;
   }
  }
  try
  {
   product = AppContext.CatalogService.findByCode(AppContext.Session, searchField.getText());
  }
  catch (Exception ex)
  {
   UtilI.showError(this, ex);
   return;
  }
  // A product whose status is not 0 is treated as not found.
  if (product != null && product.status != 0)
   product = null;
  if (product == null)
  {
   UtilI.showMessage(this, "No se encuentra producto con ese c\u00f3digo.");
   return;
  }
  if (! Util.estaAqui(product.id, selectedIds))
  {
   selectedIds.add(product.id);
   java.util.Collections.sort(selectedIds);
   fillTable(lastSearch);
  }
 }

 private void openNewProduct(ActionEvent e)
 {
  openPicker();
 }

 /**
  * Opens a modal detail dialog to create a product and marks the created product; does nothing
  * while addNewButton is disabled.
  */
 private void openPicker()
 {
  if (! addNewButton.isEnabled())
   return;
  ProductDetailDialog picker = new ProductDetailDialog(this, true, -1, -1);
  // A null result means the dialog was left without creating a product.
  if (picker.getResult() == null)
   return;  // There was not selection
  Product2 product = (Product2)picker.getResult();
  if (! Util.estaAqui(product.id, selectedIds))
  {
   selectedIds.add(product.id);
   java.util.Collections.sort(selectedIds);
   fillTable(lastSearch);
  }
 }

 private void onCollectSelected(ActionEvent e)
 {
  collectSelected();
 }

 private void onFinish(ActionEvent e)
 {
  done = true;
 }

 /**
  * Null until collectSelected has loaded every selected product.
  */
 public Vector getResults()
 {
  return resultProducts;
 }

 private void requestClose(WindowEvent e)
 {
  done = true;
 }

 /**
  * Rebuilds the cached listing in DocumentTypes; failures are only reported.
  */
 private void onRefreshList(ActionEvent e)
 {
  try {
   DocumentTypes.refreshCache();
  } catch (Exception ex) {
   UtilI.showError(this, ex);
  }
 }

 /**
  * Opens the detail dialog for the selected row's product id.
  */
 private void onDetail(ActionEvent e)
 {
  int idx = productTable.getSelectedRow();
  if (idx == -1)
   return;
  int id = tableModel.getExtraInt(idx, "id");
  new ProductDetailDialog(this, true, id);
 }

 private void onSellsToggled(ItemEvent e)
 {
  refreshButtons();
  searchField.requestFocus();
 }

 private void onAddButton(ActionEvent e)
 {
  addSelected();
 }

 private void onRemoveButton(ActionEvent e)
 {
  removeSelected();
 }

 private ButtonGroup statusGroup;
 private JButton finishButton;
 private JButton updateButton;
 private JButton addNewButton;
 private JButton addButton;
 private JButton cancelButton;
 private JButton removeButton;
 private JButton detailButton;
 private JCheckBox inStockCheck;
 private JCheckBox sellsCheck;
 private JLabel searchLabel;
 private JLabel warningDetailLabel;
 private JLabel spacerLabel;
 private JLabel selectionLabel;
 private JPanel mainPanel;
 private JPanel selectionPanel;
 private JPanel actionPanel;
 private JPanel buttonPanel;
 private JLabel hintLabel;
 private JLabel notSpecificLabel;
 private JPanel warningPanel;
 private JPanel filterPanel;
 private JPanel imageHolder;
 private JRadioButton activeRadio;
 private JRadioButton bothRadio;
 private JRadioButton inactiveRadio;
 private JScrollPane tableScroll;
 private JTable productTable;
 private JTextField searchField;
}
