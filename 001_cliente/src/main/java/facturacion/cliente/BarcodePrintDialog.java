/*
 * Builds a Swing dialog that gathers products with label counts, turns them into barcode labels,
 * and previews and prints them through an ImprimidorCB pager drawn on previewPanel. Rows are held
 * in three parallel vectors (quantities, items, selectedFlags). Rows come from a document given to
 * a constructor, or from the context menu, a product search or a code range, and each add path
 * appends to all three vectors before refreshing the table, preview and buttons. refreshPreview is
 * the hub: it reads the code type, encoding, option boxes, extra text and price list, builds one
 * label count and one CodigoBarras or null per checked row, and hands them to the pager with the
 * shared printSettings. The pager must exist before any preview or button refresh, so
 * initialization loads the settings first and creates the pager before the first refresh.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.PriceList;
import facturacion.ent.Product2;
import reutil.CodigoBarras;
import reutil.Validador;
import reutil.ImprimidorCB;
import reutil.ConfigImpCB;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog to print barcode labels.
 *
 * <ul>
 * <li>Select a print configuration.
 * <li>Select a starting position to skip labels at the start of the page.
 * <li>Add products from received invoices, received guides, invoices, code
 * ranges or a product search.
 * <li>Choose code type: internal or barcode.
 * <li>Select encoding: EAN8, EAN13, CODE39 or CODE128.
 * <li>Extra text and list prices to print.
 * <li>Show and scroll a preview of the printed pages.
 * <li>Print labels.
 * </ul>
 */
public class BarcodePrintDialog extends JDialog implements ActionListener,
   ItemListener, KeyListener, MouseListener, TableModelListener
{
   /**
    * Label paper configuration, loaded at start and replaced in browseConfigAction; nombre is
    * shown in configField, nFilas times nCols bounds the start slot, and refreshPreview writes the
    * bars check box into its imprimirBarras before each hand-off to the pager.
    */
   private ConfigImpCB         printSettings;

   /**
    * Price list loaded at start and replaced by browsePriceListAction; refreshPreview reads it
    * only while includePricesBox is checked, calling getPrice(p.id, 1) for each labelled product.
    */
   private PriceList             priceList      = null;

   /**
    * Created once settings are loaded; it keeps the label data, the zero-based preview page index,
    * the page count and the zero-based starting slot on the sheet.
    */
   private ImprimidorCB             pager;

   // table fields
   private Vector                quantities     = new Vector();         // Integers

   /**
    * Parallel to quantities and selectedFlags, so index i in all three describes table row i;
    * every add path appends to all three and the Delete key removes from all three, so their sizes
    * stay equal.
    */
   private Vector                items          = new Vector();         // Product2

   /**
    * Mirrors the check box in table column 0; refreshPreview makes labels only for rows whose flag
    * is true, and tableChanged rewrites every flag from the model.
    */
   private Vector                selectedFlags  = new Vector();         // Boolean

   private JButton               addButton;
   private JButton               browseConfigButton;
   private JButton               browseStartButton;
   private ButtonGroup           encodingGroup;
   private JButton               printButton;
   private JButton               browsePriceListButton;
   private JButton               nextPageButton;
   private JButton               popupButton;
   private JButton               prevPageButton;
   private JCheckBox             includeBarsBox;
   private JCheckBox             includeDescriptionBox;
   private JCheckBox             includePricesBox;
   /**
    * Package-private, unlike the other components, so other classes in the same package can reach
    * it.
    */
   JCheckBox                     includeExtraTextBox;
   private JLabel                configLabel;
   private JLabel                step1Label;
   private JLabel                step2Label;
   private JLabel                startPlaceLabel;
   private JLabel                step3Label;
   private JLabel                codeLabel;
   private JLabel                encodingLabel;
   private JPanel                codePanel;
   private JPanel                pagePanel;
   private JPanel                spacerPanel;
   private JPanel                encodingPanel;
   private JPanel                tablePanel;
   private JPanel                tableButtonsPanel;
   private JPanel                optionsPanel;
   private JPanel                mainPanel;
   private JScrollPane           tableScrollPane;
   private JPopupMenu.Separator  popupSeparator;
   /**
    * Its text is rewritten by refreshPreview to name an incompatible code, so after a refresh it
    * names the last such code in table order.
    */
   private JLabel                incompatibleLabel;
   private JLabel                pageLabel;
   /**
    * Made visible by refreshPreview when any checked row has an empty code under the chosen code
    * type.
    */
   private JLabel                noCodeLabel;
   private JMenuItem             addFromInvoiceItem;
   private JMenuItem             addFromGuideItem;
   private JMenuItem             addFromOrderItem;
   private JMenuItem             addRangeItem;
   private JMenuItem             addMultipleItem;
   private JMenuItem             editQuantityItem;
   private JMenuItem             viewProductItem;
   private JPanel                previewPanel;
   private JPopupMenu            contextMenu;
   private JRadioButton          code128Radio;
   private JRadioButton          code39Radio;
   private JRadioButton          ean13Radio;
   private JRadioButton          ean8Radio;
   private JRadioButton          barcodeRadio;
   private JRadioButton          internalCodeRadio;
   private ButtonGroup           codeTypeGroup;
   private JTable                itemsTable;
   /**
    * Number of labels given to each product added by search or by the multiple picker; it is
    * checked with Validador.esInt before either dialog opens.
    */
   private JTextField            quantityField;
   private JTextField            configField;
   /**
    * Holds the one-based start slot as text; it is read-only and changes only through
    * browseStartButton or after a new configuration is chosen.
    */
   private JTextField            startField;
   private JTextField            priceListField;
   private JTextField            extraTextField;

   /**
    * Constructor is to make generic barcodes, not related to an invoice or
    * document.
    */
   public BarcodePrintDialog(JFrame parent, boolean modal)
   {
      super(parent, modal);
      // Both documents are null, so the table starts empty and products are added later from the
      // menu or search.
      initFromDocuments(null, null);
   }

   /**
    * Fills the table from the invoice's getItems() list; addItems keeps only product lines.
    */
   public BarcodePrintDialog(JDialog parent, boolean modal, Invoice i)
   {
      super(parent, modal);
      initFromDocuments(i, null);
   }

   /**
    * Fills the table from the dispatch guide's lines.
    */
   public BarcodePrintDialog(JDialog parent, boolean modal, DispatchGuide g)
   {
      super(parent, modal);
      initFromDocuments(null, g);
   }

   /**
    * addItems casts each element to DocumentLine, so the vector must hold DocumentLine entries; an
    * empty vector leaves the table empty.
    */
   public BarcodePrintDialog(JDialog parent, boolean modal,
      Vector pairQuantityProduct2)
   {
      super(parent, modal);
      initFromSources(null, null, pairQuantityProduct2);
   }

   /**
    * Passes an empty vector, so the third branch in initFromSources never applies to these
    * callers.
    */
   private void initFromDocuments(Invoice i, DispatchGuide g)
   {
      initFromSources(i, g, new Vector());
   }

   /**
    * Order matters here: components first, then settings and price list, then the pager, then the
    * first refresh, then the initial rows, and finally the listeners and the window. Any failure
    * before the pager exists disposes the dialog without showing it.
    */
   private void initFromSources(Invoice i, DispatchGuide g,
      Vector pairQuantityProduct2)
   {
      // Every field and the preview panel must exist before the settings are written into them and
      // before the pager is built on previewPanel.
      buildComponents();
      // initialize data
      try
      {
         // Both loads share one try block, so a failure in either shows the error, disposes the
         // dialog and returns before the pager is built.
         printSettings = AppContext.DataAccess
            .loadPrintSettings(AppContext.Session);
         priceList = AppContext.DataAccess.loadPriceList(
            AppContext.Session, true);
      }
      catch (Exception ex)
      {
         UtilI.showError(this, ex);
         dispose();
         return;
      }
      // Until a label paper is defined (Configuración de Impresión en Papel para Códigos de Barras) there is none to print on.
      if (printSettings == null) {
         UtilI.showMessage(this, "Defina primero la Configuración de Impresión en Papel para Códigos de Barras.");
         dispose();
         return;
      }
      // Past this point printSettings is non-null, which refreshButtons and refreshPreview rely on
      // when they read it.
      configField.setText(printSettings.nombre);
      priceListField.setText(priceList.name);
      // The pager draws into previewPanel with these settings; refreshPreview and refreshButtons
      // both dereference pager, so they can only run after this line.
      pager = new ImprimidorCB(this, previewPanel, printSettings);

      // The first preview runs with empty vectors and sets the page label from the pager's page
      // count.
      refreshPreview();
      refreshButtons();

      // Only one source is used: an invoice wins over a guide, and the guide wins over the vector.
      if (i != null)
         addItems(i.getItems());
      else if (g != null)
         addItems(g.getLines());
      else if (pairQuantityProduct2.size() > 0)
         addItems(pairQuantityProduct2);

      itemsTable.getSelectionModel().addListSelectionListener(
         new BarcodePrintSelectionListener(this));

      extraTextField.getDocument().addDocumentListener(
         new ExtraTextListener(this));
      UtilI.showWindow(this);
   }

   /**
    * Enables buttons and menu items according to the current state.
    */
   final void refreshButtons()
   {
      // Printing needs at least one row and a loaded configuration; an empty table disables the
      // button even when every row would be skipped.
      printButton.setEnabled(items.size() != 0 && printSettings != null);
      // The preview index is zero-based: with 3 pages, index 1 gives 2 < 3 and enables next, while
      // index 2 gives 3 < 3 and disables it.
      nextPageButton.setEnabled(pager.getNPaginaPreview() + 1 < pager.getNPaginas());
      // Same as requiring index > 0, so previous is disabled on the first page.
      prevPageButton.setEnabled(pager.getNPaginaPreview() + 1 > 1);

      // getSelectedRow returns -1 without a selection, which disables both row actions so their
      // handlers can read the row without checking it.
      int rowIndex = itemsTable.getSelectedRow();
      viewProductItem.setEnabled(rowIndex != -1);
      editQuantityItem.setEnabled(rowIndex != -1);
   }

   // ////////// COMPONENT BUILDER ///////////////////

   /**
    * Creates and lays out the components.
    */
   private void buildComponents()
   {
      codeTypeGroup = new ButtonGroup();
      encodingGroup = new ButtonGroup();
      contextMenu = new JPopupMenu();
      addFromInvoiceItem = new JMenuItem();
      addFromGuideItem = new JMenuItem();
      addFromOrderItem = new JMenuItem();
      addRangeItem = new JMenuItem();
      addMultipleItem = new JMenuItem();
      popupSeparator = new JPopupMenu.Separator();
      viewProductItem = new JMenuItem();
      editQuantityItem = new JMenuItem();
      mainPanel = new JPanel();
      previewPanel = new JPanel();
      step1Label = new JLabel();
      printButton = new JButton();
      step3Label = new JLabel();
      configField = new JTextField();
      browseConfigButton = new JButton();
      configLabel = new JLabel();
      step2Label = new JLabel();
      startPlaceLabel = new JLabel();
      startField = new JTextField();
      codePanel = new JPanel();
      codeLabel = new JLabel();
      internalCodeRadio = new JRadioButton();
      barcodeRadio = new JRadioButton();
      encodingPanel = new JPanel();
      encodingLabel = new JLabel();
      ean8Radio = new JRadioButton();
      ean13Radio = new JRadioButton();
      code39Radio = new JRadioButton();
      code128Radio = new JRadioButton();
      noCodeLabel = new JLabel();
      incompatibleLabel = new JLabel();
      tablePanel = new JPanel();
      tableScrollPane = new JScrollPane();
      itemsTable = new JTable();
      tableButtonsPanel = new JPanel();
      quantityField = new JTextField();
      addButton = new JButton();
      popupButton = new JButton();
      browseStartButton = new JButton();
      pagePanel = new JPanel();
      pageLabel = new JLabel();
      spacerPanel = new JPanel();
      prevPageButton = new JButton();
      nextPageButton = new JButton();
      extraTextField = new JTextField();
      optionsPanel = new JPanel();
      includeBarsBox = new JCheckBox();
      includeDescriptionBox = new JCheckBox();
      includeExtraTextBox = new JCheckBox();
      priceListField = new JTextField();
      browsePriceListButton = new JButton();
      includePricesBox = new JCheckBox();

      // Each menu item sends its action to this dialog, and actionPerformed picks the handler by
      // comparing the event source.
      addFromInvoiceItem.setText("agregar de factura recibida..");
      addFromInvoiceItem.addActionListener(this);

      contextMenu.add(addFromInvoiceItem);

      addFromGuideItem.setText("agregar de guía recibida..");
      addFromGuideItem.addActionListener(this);

      contextMenu.add(addFromGuideItem);

      addFromOrderItem.setText("agregar de invoice..");
      addFromOrderItem.addActionListener(this);

      contextMenu.add(addFromOrderItem);

      addRangeItem.setText("agregar rango de códigos..");
      addRangeItem.addActionListener(this);

      contextMenu.add(addRangeItem);

      addMultipleItem
         .setText("agregar varios sin cerrar ventana de selección..");
      addMultipleItem.addActionListener(this);

      contextMenu.add(addMultipleItem);

      // Splits the add actions above from the row actions below, which need a selected row.
      contextMenu.add(popupSeparator);

      viewProductItem.setText("ver ficha producto");
      viewProductItem.addActionListener(this);

      contextMenu.add(viewProductItem);

      editQuantityItem.setText("modificar cantidad");
      editQuantityItem.addActionListener(this);

      contextMenu.add(editQuantityItem);

      // Closing the window disposes the dialog rather than hiding it.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Impresión de Códigos de Barra");
      // AbsoluteLayout places each child at the x, y, width and height in its AbsoluteConstraints,
      // where -1 keeps the preferred size.
      getContentPane().setLayout(new AbsoluteLayout());

      mainPanel.setLayout(new AbsoluteLayout());

      previewPanel
         .setBorder(javax.swing.BorderFactory
            .createTitledBorder(null,
               "Preview (lo rojo no se imprime)",
               javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
               javax.swing.border.TitledBorder.DEFAULT_POSITION,
               new java.awt.Font("Tahoma", 0, 11),
               new java.awt.Color(0, 0, 255)));
      previewPanel.setLayout(new java.awt.BorderLayout());

      // Preview sits on the left at 370 by 459; the pager draws the current page inside it.
      mainPanel.add(previewPanel, new AbsoluteConstraints(9, 18, 370,
         459));

      step1Label.setForeground(new java.awt.Color(0, 0, 255));
      step1Label
         .setText("PASO 1: Indicar Config. Impresión y Punto de Partida");
      mainPanel.add(step1Label, new AbsoluteConstraints(405, 18, -1,
         -1));

      printButton.setText("Imprimir");
      printButton.addActionListener(this);

      mainPanel.add(printButton, new AbsoluteConstraints(657, 369, -1,
         -1));

      step3Label.setForeground(new java.awt.Color(0, 0, 255));
      step3Label.setText("PASO 3: IMPRIMIR");
      mainPanel.add(step3Label, new AbsoluteConstraints(405, 324, -1,
         -1));

      configField.setEditable(false);
      mainPanel.add(configField, new AbsoluteConstraints(423, 63, 216,
         -1));

      browseConfigButton.setText("...");
      browseConfigButton.addActionListener(this);

      mainPanel.add(browseConfigButton, new AbsoluteConstraints(639,
         63, -1, -1));

      configLabel.setText("Config. Impresión");
      mainPanel
         .add(configLabel, new AbsoluteConstraints(423, 45, -1, -1));

      step2Label.setForeground(new java.awt.Color(0, 0, 255));
      step2Label.setText("PASO 2: Indique Producto(s) y Cantidad(es)");
      mainPanel.add(step2Label, new AbsoluteConstraints(405, 99, -1,
         -1));

      startPlaceLabel.setText("Lugar de Partida");
      mainPanel.add(startPlaceLabel, new AbsoluteConstraints(702, 45,
         -1, -1));

      // Not editable, so the start slot changes only through browseStartAction or from the pager
      // after a config change, and the text stays a number.
      startField.setEditable(false);
      startField.setText("1");
      mainPanel.add(startField, new AbsoluteConstraints(702, 63, 36,
         -1));

      codePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

      codeLabel.setText("Código de producto a usar:   ");
      codePanel.add(codeLabel);

      // Internal code is the default; codeFor reads this pair to pick which product code to
      // encode.
      codeTypeGroup.add(internalCodeRadio);
      internalCodeRadio.setSelected(true);
      internalCodeRadio.setText("interno");
      internalCodeRadio.addItemListener(this);

      codePanel.add(internalCodeRadio);

      codeTypeGroup.add(barcodeRadio);
      barcodeRadio.setText("de barras");
      barcodeRadio.addItemListener(this);

      codePanel.add(barcodeRadio);

      mainPanel.add(codePanel, new AbsoluteConstraints(378, 441, 423,
         27));

      encodingPanel
         .setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

      encodingLabel.setText("Codificación:");
      encodingPanel.add(encodingLabel);

      encodingGroup.add(ean8Radio);
      ean8Radio.setText("EAN8");
      ean8Radio.addItemListener(this);

      encodingPanel.add(ean8Radio);

      encodingGroup.add(ean13Radio);
      ean13Radio.setText("EAN13");
      ean13Radio.addItemListener(this);

      encodingPanel.add(ean13Radio);

      encodingGroup.add(code39Radio);
      code39Radio.setText("CODE39");
      code39Radio.addItemListener(this);
      // CODE39 also sends an action event, routed to code39Action, which has an empty body; the
      // preview refresh comes from the item listener.
      code39Radio.addActionListener(this);

      encodingPanel.add(code39Radio);

      encodingGroup.add(code128Radio);
      // CODE128 is the default, and selectedBarcodeType also falls back to it when no other
      // encoding radio is selected.
      code128Radio.setSelected(true);
      code128Radio.setText("CODE128");
      code128Radio.addItemListener(this);

      encodingPanel.add(code128Radio);

      mainPanel.add(encodingPanel, new AbsoluteConstraints(378, 477,
         423, -1));

      // Both warning labels are hidden at the start of each refreshPreview and shown again only by
      // a row that triggers them.
      noCodeLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
      noCodeLabel.setForeground(new java.awt.Color(255, 0, 0));
      noCodeLabel.setText("PRODUCTO NO REGISTRA CÓDIGO");
      mainPanel.add(noCodeLabel, new AbsoluteConstraints(432, 405, -1,
         -1));

      incompatibleLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
      incompatibleLabel.setForeground(new java.awt.Color(255, 0, 0));
      incompatibleLabel
         .setText("CÓDIGO ES INCOMPATIBLE CON LA CODIFICACIÓN");
      mainPanel.add(incompatibleLabel, new AbsoluteConstraints(432,
         423, -1, -1));

      tablePanel.setLayout(new java.awt.BorderLayout());

      // Placeholder model with four empty rows and no columns, shown until refreshTable fills the
      // table through UtilI.fillTable.
      itemsTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][]
         {
            {},

            {},

            {},

            {}

         }, new String[]
         {}));
      // The mouse listener handles double clicks that edit a quantity, and the key listener
      // handles Delete, which removes a row.
      itemsTable.addMouseListener(this);
      itemsTable.addKeyListener(this);
      tableScrollPane.setViewportView(itemsTable);

      tablePanel.add(tableScrollPane, java.awt.BorderLayout.CENTER);

      tableButtonsPanel.setLayout(new java.awt.FlowLayout(
         java.awt.FlowLayout.RIGHT, 5, 1));

      quantityField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
      quantityField.setText("1");
      quantityField.setPreferredSize(new java.awt.Dimension(70, 20));
      // Pressing Enter in the field fires an action that opens the product search, just as the
      // Agregar button does.
      quantityField.addActionListener(this);

      tableButtonsPanel.add(quantityField);

      addButton.setText("Agregar");
      addButton.addActionListener(this);

      tableButtonsPanel.add(addButton);

      popupButton.setText("...");
      // The popup button uses a mouse listener, not an action listener, so the menu opens on press
      // at the pointer position within the button.
      popupButton.addMouseListener(this);

      tableButtonsPanel.add(popupButton);

      tablePanel.add(tableButtonsPanel, java.awt.BorderLayout.SOUTH);

      mainPanel.add(tablePanel, new AbsoluteConstraints(405, 117, 387,
         189));

      browseStartButton.setText("...");
      browseStartButton.addActionListener(this);

      mainPanel.add(browseStartButton, new AbsoluteConstraints(738,
         63, -1, -1));

      // Initial text only; refreshPreview and the page buttons rewrite it with the one-based page
      // and the page count.
      pageLabel.setText("Página 1 de 1");
      pagePanel.add(pageLabel);

      pagePanel.add(spacerPanel);

      prevPageButton.setText("<");
      prevPageButton.addActionListener(this);

      pagePanel.add(prevPageButton);

      nextPageButton.setText(">");
      nextPageButton.addActionListener(this);

      pagePanel.add(nextPageButton);

      mainPanel
         .add(pagePanel, new AbsoluteConstraints(9, 477, 360, 27));

      // Free text whose formatted value refreshPreview adds to every label, ahead of any price.
      mainPanel.add(extraTextField, new AbsoluteConstraints(405, 369,
         225, -1));

      optionsPanel.setLayout(new java.awt.FlowLayout(
         java.awt.FlowLayout.LEADING, 5, 2));

      // Selected by default; refreshPreview copies this state into printSettings.imprimirBarras
      // before each hand-off to the pager.
      includeBarsBox.setSelected(true);
      includeBarsBox.setText("Incluir barras");
      includeBarsBox.addItemListener(this);

      optionsPanel.add(includeBarsBox);

      includeDescriptionBox.setSelected(true);
      includeDescriptionBox.setText("descripción");
      includeDescriptionBox.addItemListener(this);

      optionsPanel.add(includeDescriptionBox);

      includeExtraTextBox.setSelected(true);
      includeExtraTextBox.setText("texto adicional:");
      includeExtraTextBox.addItemListener(this);

      optionsPanel.add(includeExtraTextBox);

      mainPanel.add(optionsPanel, new AbsoluteConstraints(387, 342,
         405, 27));

      priceListField.setEditable(false);
      mainPanel.add(priceListField, new AbsoluteConstraints(792, 369,
         171, -1));

      browsePriceListButton.setText("...");
      browsePriceListButton.addActionListener(this);

      mainPanel.add(browsePriceListButton, new AbsoluteConstraints(963,
         369, -1, -1));

      // Prices are off by default, so priceList is not consulted until this box is checked.
      includePricesBox.setText("Incluir Precios de Lista:");
      includePricesBox.addItemListener(this);

      mainPanel
         .add(includePricesBox, new AbsoluteConstraints(792, 342, -1,
            -1));

      getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0,
         1017, 513));

      // Sizes the dialog to the absolute constraints of its main panel.
      pack();
   }

   /**
    * Dispatches button, field and menu item actions.
    */
   @Override
   public void actionPerformed(ActionEvent evt)
   {
      // Matching is by object identity, and each source leads to one handler; quantityField and
      // addButton both end in addProductsFromSearch.
      if (evt.getSource() == printButton)
         printAction(evt);
      else if (evt.getSource() == browseConfigButton)
         browseConfigAction(evt);
      else if (evt.getSource() == code39Radio)
         code39Action(evt);
      else if (evt.getSource() == quantityField)
         quantityFieldAction(evt);
      else if (evt.getSource() == addButton)
         addButtonAction(evt);
      else if (evt.getSource() == browseStartButton)
         browseStartAction(evt);
      else if (evt.getSource() == prevPageButton)
         prevPageAction(evt);
      else if (evt.getSource() == nextPageButton)
         nextPageAction(evt);
      else if (evt.getSource() == browsePriceListButton)
         browsePriceListAction(evt);
      else if (evt.getSource() == addFromInvoiceItem)
         addFromInvoiceAction(evt);
      else if (evt.getSource() == addFromGuideItem)
         addFromGuideAction(evt);
      else if (evt.getSource() == addFromOrderItem)
         addFromOrderAction(evt);
      else if (evt.getSource() == addRangeItem)
         addRangeAction(evt);
      else if (evt.getSource() == addMultipleItem)
         addMultipleAction(evt);
      else if (evt.getSource() == viewProductItem)
         viewProductAction(evt);
      else if (evt.getSource() == editQuantityItem)
         editQuantityAction(evt);
   }

   /**
    * Dispatches check box and radio button changes.
    */
   @Override
   public void itemStateChanged(ItemEvent evt)
   {
      // Item events fire on both selection and deselection. The radio handlers refresh only when
      // their own button is selected, so switching EAN8 to EAN13 refreshes once, from ean13. The
      // check box handlers refresh on either state.
      if (evt.getSource() == internalCodeRadio)
         internalCodeRadioChanged(evt);
      else if (evt.getSource() == barcodeRadio)
         barcodeRadioChanged(evt);
      else if (evt.getSource() == ean8Radio)
         ean8RadioChanged(evt);
      else if (evt.getSource() == ean13Radio)
         ean13RadioChanged(evt);
      else if (evt.getSource() == code39Radio)
         code39RadioChanged(evt);
      else if (evt.getSource() == code128Radio)
         code128RadioChanged(evt);
      else if (evt.getSource() == includeBarsBox)
         includeBarsChanged(evt);
      else if (evt.getSource() == includeDescriptionBox)
         includeDescriptionChanged(evt);
      else if (evt.getSource() == includeExtraTextBox)
         includeExtraTextChanged(evt);
      else if (evt.getSource() == includePricesBox)
         includePricesChanged(evt);
   }

   @Override
   public void keyPressed(KeyEvent evt)
   {
      // Only the table registers this dialog as a key listener, so other sources are ignored.
      if (evt.getSource() == itemsTable)
         itemsTableKeyPressed(evt);
   }

   @Override
   public void keyReleased(KeyEvent evt)
   {}

   @Override
   public void keyTyped(KeyEvent evt)
   {}

   @Override
   public void mouseClicked(MouseEvent evt)
   {
      // Clicks matter only on the table; the popup button reacts in mousePressed.
      if (evt.getSource() == itemsTable)
         itemsTableClicked(evt);
   }

   @Override
   public void mouseEntered(MouseEvent evt)
   {}

   @Override
   public void mouseExited(MouseEvent evt)
   {}

   @Override
   public void mousePressed(MouseEvent evt)
   {
      // The popup button is the only component whose press is handled.
      if (evt.getSource() == popupButton)
         popupButtonPressed(evt);
   }

   @Override
   public void mouseReleased(MouseEvent evt)
   {}

   // End of event handling

   /**
    * Opens the print configuration dialog.
    */
   private void browseConfigAction(ActionEvent evt)
   {
      // The dialog is created as modal, so its result is read after it closes; a null result means
      // the user kept the current configuration.
      BarcodeConfigDialog dlg = new BarcodeConfigDialog(this, true);
      if (dlg.getResult() == null)
         return; // no change

      printSettings = (ConfigImpCB) dlg.getResult();

      // update records in page pager!
      configField.setText(printSettings.nombre);
      // The pager takes the new sheet layout, and the start field is rewritten from the pager's
      // zero-based slot plus one, so slot 0 shows "1".
      pager.setConfig(printSettings);
      startField.setText("" + (pager.getNCasIni() + 1));
      // After this, the bars box is made to match imprimirBarras. Changing the box fires
      // includeBarsChanged, which refreshes the preview, so the explicit refresh in the else
      // branch runs only when the box already matched; either way the preview refreshes exactly
      // once.
      refreshButtons();

      // keep the bars check box in sync with the configuration
      if (printSettings.imprimirBarras == 1
         && !includeBarsBox.isSelected())
         includeBarsBox.setSelected(true);
      else if (printSettings.imprimirBarras == 0
         && includeBarsBox.isSelected())
         includeBarsBox.setSelected(false);
      else
         refreshPreview(); // no need to call if selection generates the event
   }

   /**
    * Sends the labels to the printer.
    */
   private void printAction(ActionEvent evt)
   {
      // ensure new preview, then print!
      refreshPreview();
      // refreshPreview runs first so the printed pages match the current fields; imprime returns
      // false when the print is canceled, and nothing else follows either way.
      if (!pager.imprime())
         return; // canceled
   }

   /**
    * Refreshes the preview when the barcode option is chosen.
    */
   private void barcodeRadioChanged(ItemEvent evt)
   {
      // Runs only on selection, since deselecting the internal code radio fires its own event.
      if (barcodeRadio.isSelected())
         refreshPreview();
   }

   /**
    * Refreshes the preview when the internal code option is chosen.
    */
   private void internalCodeRadioChanged(ItemEvent evt)
   {
      // The code type changes what codeFor returns, so every label and every compatibility check
      // is rebuilt.
      if (internalCodeRadio.isSelected())
         refreshPreview();
   }

   private void code39Action(ActionEvent evt)
   {}

   /**
    * Refreshes the preview when EAN8 is chosen.
    */
   private void ean8RadioChanged(ItemEvent evt)
   {
      // Selection alone triggers the refresh; the partner radio's deselection is ignored.
      if (ean8Radio.isSelected())
         refreshPreview();
   }

   /**
    * Refreshes the preview when EAN13 is chosen.
    */
   private void ean13RadioChanged(ItemEvent evt)
   {
      // Changing the encoding can turn codes valid or incompatible, which refreshPreview shows
      // through the warning labels.
      if (ean13Radio.isSelected())
         refreshPreview();
   }

   /**
    * Refreshes the preview when CODE39 is chosen.
    */
   private void code39RadioChanged(ItemEvent evt)
   {
      // Same selection-only guard as the other encoding radios.
      if (code39Radio.isSelected())
         refreshPreview();
   }

   /**
    * Refreshes the preview when CODE128 is chosen.
    */
   private void code128RadioChanged(ItemEvent evt)
   {
      // Same selection-only guard as the other encoding radios.
      if (code128Radio.isSelected())
         refreshPreview();
   }

   /**
    * Opens product search to add products.
    */
   private void addButtonAction(ActionEvent evt)
   {
      addProductsFromSearch();
   }

   /**
    * Enter in the quantity field opens product search to add products.
    */
   private void quantityFieldAction(ActionEvent evt)
   {
      addProductsFromSearch();
   }

   /**
    * Asks for the starting label position.
    */
   private void browseStartAction(ActionEvent evt)
   {
      // The prompt starts with the current text and returns null on cancel. applyStartPosition
      // later ignores values beyond rows times columns, so such a value stays in the field while
      // the pager keeps its previous slot.
      Integer n = UtilI.askInteger(this,
         "Casilla inicial?", startField.getText(), 1);
      if (n == null)
         return; // canceled
      startField.setText("" + n.intValue());
      refreshPreview();
      refreshButtons();
   }

   /**
    * Moves to previous page. This button is grayed if user cannot go to
    * previous page.
    */
   private void prevPageAction(ActionEvent evt)
   {
      // No bounds check here; refreshButtons leaves this button enabled only while the zero-based
      // index is above 0.
      pager.setNPaginaPreview(pager.getNPaginaPreview() - 1);
      // The page label shows the index plus one, so index 0 reads "Página 1 de N".
      pageLabel.setText("Página " + (pager.getNPaginaPreview() + 1) + " de "
         + pager.getNPaginas());
      // Repainting redraws the preview panel at the newly chosen page.
      repaint();
      refreshButtons();
   }

   /**
    * Moves to next page. This button is grayed if user cannot go to next
    * page.
    */
   private void nextPageAction(ActionEvent evt)
   {
      // No upper bounds check here; refreshButtons enables this button only while index + 1 is
      // below the page count.
      pager.setNPaginaPreview(pager.getNPaginaPreview() + 1);
      pageLabel.setText("Página " + (pager.getNPaginaPreview() + 1) + " de "
         + pager.getNPaginas());
      repaint();
      refreshButtons();
   }

   /**
    * Removes the selected row when delete is pressed.
    */
   private void itemsTableKeyPressed(KeyEvent evt)
   {
      // if delete pressed, remove from table
      if (evt.getKeyCode() != KeyEvent.VK_DELETE)
         return;
      // Only the first selected row is removed, even when several are selected.
      int i = itemsTable.getSelectedRow();
      if (i == -1)
         return;
      // remove self from quantities + items + selected flags!
      quantities.remove(i);
      items.remove(i);
      selectedFlags.remove(i);
      // The table is rebuilt from the shortened vectors before the preview and the buttons are
      // recomputed.
      refreshTable();
      refreshPreview();
      refreshButtons();
   }

   /**
    * Asks for a new quantity when a row is double clicked.
    */
   private void itemsTableClicked(MouseEvent evt)
   {
      // The selection is checked before the click count, so a single click returns without a
      // prompt.
      int i = itemsTable.getSelectedRow();
      if (i == -1)
         return;
      if (evt.getClickCount() != 2)
         return;
      Integer n = UtilI.askInteger(this,
         "Cantidad?", "" + ((Integer) quantities.get(i)).intValue(), 1);
      if (n == null)
         return;
      // Only the clicked row changes; the int is autoboxed into the Vector as an Integer.
      quantities.set(i, n.intValue());

      refreshTable();
      refreshPreview();
      refreshButtons();
   }

   /**
    * When clicked show a popup menu
    */
   private void popupButtonPressed(MouseEvent evt)
   {
      // Coordinates are relative to the pressed component, so the menu opens where the button was
      // pressed.
      contextMenu.show(evt.getComponent(), evt.getX(), evt.getY());
   }

   /**
    * Opens a small dialog asking for a received invoice and adds its items.
    */
   private void addFromInvoiceAction(ActionEvent evt)
   {
      // try invoice dialog
      FacturaDialog fd = new FacturaDialog(this, true);
      // A number of zero or less means the invoice dialog was canceled.
      if (fd.getNumero() <= 0)
         return; // canceled
      Invoice factura;
      try
      {
         // The lookup is keyed by number, document type and series from the dialog.
         factura = AppContext.DataAccess.findInvoice(
            AppContext.Session, fd.getNumero(), fd.getTipo(), fd
               .getSerie());
      }
      catch (Exception ex)
      {
         UtilI.showError(this, ex);
         return;
      }
      // A missing document is reported by its type name and number, and nothing is added.
      if (factura == null)
      {
         UtilI.showMessage(
            this, "NO EXISTE " + DocumentTypes.nameOf(fd.getTipo())
               + " N°" + fd.getNumero() + " de ese proveedor.");
         return;
      }
      // The invoice's lines go through the same filtering as every other document source.
      addItems(factura.getLines());
   }

   /**
    * Turns document lines into rows. A line is kept only when productId is non-zero and lineType
    * is 0, and its internal code, barcode and description come from three catalog calls. On the
    * first catalog error it shows the error and returns before the refresh calls; rows appended
    * earlier in the loop stay in the vectors.
    */
   private void addItems(Vector listaDocumentLine)
   {
      // for each item, add quantity + name
      for (int i = 0; i < listaDocumentLine.size(); i++)
      {
         DocumentLine it = (DocumentLine) listaDocumentLine
            .get(i);
         // only lines with a product
         if (it.productId == 0)
            continue;
         if (it.lineType != 0)
            continue;
         String internalCode;
         String barCode;
         String name;
         try
         {
            internalCode = AppContext.CatalogService.getInternalCode(
               AppContext.Session, it.productId);
            barCode = AppContext.CatalogService.getBarcode(
               AppContext.Session, it.productId);
            name = AppContext.CatalogService.getDescription(
               AppContext.Session, it.productId);
         }
         catch (Exception ex)
         {
            UtilI.showError(this, ex);
            return;
         }
         // add it
         Product2 p = new Product2();
         p.id = it.productId;
         p.internalCode = internalCode;
         p.barcode = barCode;
         p.description = name;
         items.add(p);
         // The label count comes from the line quantity through intValue().
         quantities.add(Integer.valueOf(it.quantity.intValue()));
         // New rows start checked, so they appear in the preview at once.
         selectedFlags.add(Boolean.valueOf(true));
      }
      refreshTable();
      refreshPreview();
      refreshButtons();
      // Selecting the quantity text lets the next typed number replace it.
      quantityField.selectAll();
   }

   /**
    * Opens a dialog asking for a received guide and adds its items.
    */
   private void addFromGuideAction(ActionEvent evt)
   {
      // try guide dialog
      GuiaSearchDialog gd = new GuiaSearchDialog(this, true);
      // The guide dialog returns a CreditNote, whose number, document type and supplier key the
      // received guide lookup below.
      if (gd.getResult() == null)
         return; // canceled
      CreditNote resultado = gd.getResult();
      DispatchGuide mov;
      try
      {
         mov = AppContext.DataAccess.findReceivedGuide(
            AppContext.Session, resultado.number,
            resultado.documentType, resultado.supplier);
      }
      catch (Exception ex)
      {
         UtilI.showError(this, ex);
         return;
      }
      // An unknown guide is reported and nothing is added.
      if (mov == null)
      {
         UtilI.showMessage(
            this, "NO EXISTE " + DocumentTypes.nameOf(resultado.documentType)
               + " N°" + resultado.number + " de ese proveedor.");
         return;
      }
      // Guide lines are filtered the same way as invoice lines.
      addItems(mov.getLines());
   }

   /**
    * It adds a range of codes to the table, for this, it asks for the
    * initial and the final code.
    */
   private void addRangeAction(ActionEvent evt)
   {
      // ask for start
      Integer n = UtilI.askInteger(this,
         "Código inicial?", null, 1);
      // A null from either prompt means canceled, and nothing changes.
      if (n == null)
         return; // canceled
      int startInclusive = n.intValue();
      n = UtilI.askInteger(this,
         "Código final?", null, 1);
      if (n == null)
         return; // canceled
      // At most 1000 codes are accepted: start 100 and end 1099 gives 1099 < 1100 and passes,
      // while end 1100 is rejected. An end below the start passes the check, adds no rows, and
      // still refreshes.
      int endInclusive = n.intValue();

      // at most 1000 codes per range
      if (endInclusive >= startInclusive + 1000)
      {
         UtilI.showMessage(
            this, "El rango es demasiado grande (más de 1000 códigos)");
         return;
      }

      for (int i = startInclusive; i <= endInclusive; i++)
      {
         Product2 p = new Product2();
         // Range rows have no product id, and each gets a count of 1 regardless of quantityField.
         p.id = 0; // not registered
         // Both codes hold the decimal number, so the row prints the same value under either code
         // type.
         p.internalCode = p.barcode = "" + i;
         items.add(p);
         quantities.add(Integer.valueOf(1));
         selectedFlags.add(Boolean.valueOf(true));
      }

      refreshTable();
      refreshPreview();
      refreshButtons();
      quantityField.selectAll();
   }

   /**
    * Refreshes the preview and focuses the extra text field when enabled.
    */
   private void includeExtraTextChanged(ItemEvent evt)
   {
      // Returns while the pager is null.
      if (pager == null)
         return;
      refreshPreview();
      // Checking the box moves the cursor into the extra text field; unchecking it only refreshes.
      if (includeExtraTextBox.isSelected())
         extraTextField.requestFocus();
   }

   /**
    * Toggles whether descriptionFor returns the product description or an empty string.
    */
   private void includeDescriptionChanged(ItemEvent evt)
   {
      if (pager == null)
         return;
      refreshPreview();
   }

   /**
    * Opens the detail of the selected product.
    */
   private void viewProductAction(ActionEvent evt)
   {
      // refreshButtons enables this item only while a row is selected, so rowIndex is a valid
      // index here.
      int rowIndex = itemsTable.getSelectedRow();
      int id = ((Product2) items.get(rowIndex)).id;
      // Opened non-modal, so the label dialog stays usable while the product detail is shown.
      new ProductDetailDialog(this, false, id);
   }

   /**
    * refreshPreview copies this box into printSettings.imprimirBarras.
    */
   private void includeBarsChanged(ItemEvent evt)
   {
      if (pager == null)
         return;
      refreshPreview();
   }

   /**
    * Edits the quantity of the selected rows.
    */
   private void editQuantityAction(ActionEvent evt)
   {
      // edit quantity of selected items
      int[] selRows = itemsTable.getSelectedRows();
      // Nothing is asked when no rows are selected.
      if (selRows == null || selRows.length == 0)
         return; // nothing to do
      // ask for value based on first row
      Integer n = UtilI.askInteger(this,
         "Cantidad?", "" + ((Integer) quantities.get(selRows[0]))
            .intValue(), 1);
      if (n == null)
         return;
      // apply to all selected
      for (int i = 0; i < selRows.length; i++)
      {
         int row = selRows[i];
         // Every selected row gets the same count.
         quantities.set(row, n.intValue());
      }
      refreshTable();
      refreshPreview();
      refreshButtons();
   }

   /**
    * Adds several products chosen in a selection window that stays open.
    */
   private void addMultipleAction(ActionEvent evt)
   {
      // The quantity text is passed through Util.formatear and written back before Validador.esInt
      // checks it.
      quantityField.setText(Util
         .formatear(quantityField.getText()));
      if (!Validador.esInt(
         quantityField.getText(), 1))
      {
         UtilI.showMessage(
            this, "Indique primero una cantidad entera correcta.");
         return;
      }
      ProductPickerDialog dlg = new ProductPickerDialog(this, true);
      // No results, or an empty list, leaves the table unchanged.
      if (dlg.getResults() == null
         || dlg.getResults().size() == 0)
         return;
      Vector p = dlg.getResults();
      for (int i = 0; i < p.size(); i++)
      {
         Product2 product = (Product2) p.get(i);
         // Unlike addProductsFromSearch, products are not checked for an empty code here; such
         // rows make refreshPreview show noCodeLabel and add a null entry.
         quantities
            .add(Integer.valueOf(UtilI.getInt(quantityField)));
         items.add(product);
         selectedFlags.add(Boolean.valueOf(true));
      }
      refreshTable();
      refreshPreview();
      refreshButtons();
      quantityField.selectAll();
   }

   /**
    * Opens an invoice selector and adds its items.
    */
   private void addFromOrderAction(ActionEvent evt)
   {
      InvoiceSearchDialog dlg = new InvoiceSearchDialog(this, true);
      // An internal id of zero or less means the selector was canceled.
      if (dlg.getInternalId() <= 0)
         return; // canceled
      Invoice o;
      try
      {
         // This lookup uses the internal id and document type only, with no series or supplier.
         o = AppContext.DataAccess.findInvoice(
            AppContext.Session, dlg.getInternalId(), dlg.getDocumentType());
      }
      catch (Exception ex)
      {
         UtilI.showError(this, ex);
         return;
      }
      // The message names the type and the internal id, since no supplier applies.
      if (o == null)
      {
         UtilI.showMessage(
            this, "NO EXISTE " + DocumentTypes.nameOf(dlg.getDocumentType())
               + " N°" + dlg.getInternalId());
         return;
      }
      addItems(o.getLines());
   }

   /**
    * Opens the price list selector.
    */
   private void browsePriceListAction(ActionEvent evt)
   {
      // The list dialog is modal, and the kind is PriceList.DEFAULT_KIND.
      PriceListDialog pld = new PriceListDialog(this, true,
         PriceList.DEFAULT_KIND, true);
      if (pld.getResult() == null)
         return; // canceled

      // update price list in fields
      priceList = (PriceList) pld.getResult();
      priceListField.setText(priceList.name);
      // The preview refreshes even when prices are not shown, so it is ready when the box is
      // checked.
      refreshPreview();
   }

   private void includePricesChanged(ItemEvent evt)
   {
      // Returns while the pager is null; otherwise switching prices on or off rebuilds every
      // label's info text.
      if (pager == null)
         return;
      refreshPreview();
   }

   // //// OTHER METHODS ///////

   /**
    * Handle a request to search products in the database. User has indicated
    * the quantity of labels per product so search dialog shows up!
    */
   private void addProductsFromSearch()
   {
      // ensure quantity is correct
      quantityField.setText(Util
         .formatear(quantityField.getText()));
      // The search opens only after a valid integer count, so every added row gets a usable
      // quantity.
      if (!Validador.esInt(
         quantityField.getText(), 1))
      {
         UtilI.showMessage(
            this, "Indique primero una cantidad entera correcta.");
         return;
      }

      // show selection screen!
      ProductSearchDialog pd = new ProductSearchDialog(this, true,
         false, -1, true);
      // A canceled or empty selection adds nothing.
      if (pd.getSelectedProducts() == null
         || pd.getSelectedProducts().size() == 0)
         return;
      // if products have no code, don't allow to add
      Vector p = pd.getSelectedProducts();
      // All or nothing: if any chosen product has an empty code under the current code type, a
      // message names it and none of the products are added. For example, with "de barras" chosen
      // and the second of three products lacking a barcode, the table stays as it was.
      for (int i = 0; i < p.size(); i++)
         if (codeFor((Product2) p.get(i)).length() == 0)
         {
            UtilI.showMessage(
               this, "El producto:\n"
                  + Util.truncate(
                     ((Product2) p.get(i)).description, 50)
                  + "\nno tiene código registrado!");
            return;
         }
      // add search results to management table!
      for (int i = 0; i < p.size(); i++)
      {
         // Each product gets the same count, read from the field that was just validated.
         quantities
            .add(Integer.valueOf(UtilI.getInt(quantityField)));
         items.add((Product2) p.get(i));
         selectedFlags.add(Boolean.valueOf(true));
      }
      // now refresh table!
      refreshTable();
      refreshPreview();
      refreshButtons();
      quantityField.selectAll();
   }

   private void refreshTable()
   { // ensure table refreshes its contents
      // Rebuilds the whole table from the three vectors, so row i shows flag i, both codes, the
      // description and count i.
      Informe data = new Informe();
      for (int i = 0; i < items.size(); i++)
      {
         Product2 p = (Product2) items.get(i);
         int n = ((Integer) quantities.get(i)).intValue();
         data.agregarComoFila(new Object[]
            {
               selectedFlags.get(i), p.internalCode, p.barcode, p.description, n});
      }
      // Five columns, with the check box column first; tableChanged reads its flags from column 0.
      data.setTitulosColumnas(new String[]
         {
            " ", "Cód.Interno", "Cód.Barras", "Descripción", "Cantidad"});
      // Column 3, the description, is typed as text.
      data.setTipoCol(
         3, Informe.COL_TEXTO);
      // prepare column sizes
      int[] columnWidths = new int[]
         {
            6, 21, 15, 42, 16};
      // Widths follow the five titles in order.
      UtilI.fillTable(itemsTable, columnWidths, data);
      // Only the check box column can be edited, so user edits to the model are flag changes that
      // reach tableChanged.
      UtilI.setColumnEditable(itemsTable, "0", true);
      // The listener is attached to the model in place after fillTable, so flag edits reach
      // tableChanged.
      itemsTable.getModel().addTableModelListener(this);
   }

   /**
    * Updates preview based on current fields and page: builds one entry per
    * selected row, marks rows without a code or with a code incompatible with
    * the chosen encoding, and hands them to the pager.
    */
   final void refreshPreview()
   {
      // The extra text is formatted once and shared by every label in this pass;
      // applyStartPosition then runs before any label is built.
      String extra = Util.formatear(extraTextField.getText());

      // move start position if possible (should be less or equals than
      // printable labels per page)
      applyStartPosition();
      // Both warnings are cleared so they reflect only the rows seen in this pass.
      noCodeLabel.setVisible(false);
      incompatibleLabel.setVisible(false);
      // prepare barcode+text to print
      Vector lbs = new Vector();
      // lbs and entries grow in step, one element per checked row, and unchecked rows add to
      // neither. A row with no code or an incompatible code still adds its count to lbs, paired
      // with a null entry.
      Vector entries = new Vector();
      for (int i = 0; i < items.size(); i++)
      {
         // Only checked rows produce labels.
         if (((Boolean) selectedFlags.get(i)).booleanValue())
         { // only drop
            // labels if it
            // is selected
            lbs.add(quantities.get(i));
            Product2 p = (Product2) items.get(i);
            // An empty code under the current code type marks the row as having no code.
            if (codeFor(p).length() == 0)
            {
               noCodeLabel.setVisible(true);
               entries.add(null);
            }
            else if (CodigoBarras.esCodigoValido(
               codeFor(p), selectedBarcodeType()))
            {
               // Info starts as the extra text and may gain a price suffix.
               String info = extra;
               if (includePricesBox.isSelected())
               {
                  // Prices are looked up per product id; a null price leaves info as the extra
                  // text alone.
                  BigDecimal price = priceList.getPrice(
                     p.id, 1);
                  // skip when no price was found
                  if (price != null)
                  {
                     // Adding 0.5 and truncating rounds to whole units: 1234.5 becomes 1235.0 and
                     // then 1235, while 1234.49 becomes 1234.99 and then 1234.
                     long pesosRedondeadoSinDecimales = price
                        .add(new BigDecimal("0.5")).longValue();
                     // The "//" separator appears only when there is extra text, so a price alone
                     // reads "$ " plus the formatted figure.
                     if (extra.length() > 0)
                        info += "//";
                     info += "$ "
                        + Util
                           .getCifraConPuntos(pesosRedondeadoSinDecimales);
                  }
               }
               // Each label carries the encoding, the chosen code, the description (empty when
               // that box is off) and the info text.
               entries
                  .add(new CodigoBarras(
                     selectedBarcodeType(), codeFor(p),
                     descriptionFor(p), info));
            }
            else
            {
               // Each incompatible row overwrites the text, so the label names the last such code
               // in table order.
               incompatibleLabel.setVisible(true);
               incompatibleLabel
                  .setText("CÓDIGO INCOMPATIBLE: "
                     + codeFor(p));
               entries.add(null);
            }
         }
      }

      // Rebuilds the table after the pass; printSettings.imprimirBarras then takes the bars box
      // state before the pager receives it.
      refreshTable();

      // update config and fit
      printSettings.imprimirBarras = includeBarsBox.isSelected() ? 1 : 0;
      // The pager recomputes pages from the counts and entries; because printSettings is shared,
      // the bars flag written just before also applies to printing.
      pager.setDatos(lbs, entries, printSettings);

      // in case it went beyond
      if (pager.getNPaginaPreview() + 1 > pager.getNPaginas())
         pager.setNPaginaPreview(pager.getNPaginas() - 1);
      // Before this line, the page index is clamped when the page count drops: viewing index 2
      // when pages fall from 3 to 2 moves it to index 1, and the label then reads "Página 2 de 2".
      pageLabel.setText("Página " + (pager.getNPaginaPreview() + 1) + " de "
         + pager.getNPaginas());

      // display!
      repaint();
   }

   /**
    * Tries to set start position on page. It searches where to start based on
    * value of start field, printSettings and pager information.
    */
   private void applyStartPosition()
   {
      // try to take printSettings and pager to set
      // first position
      int byteLabels = printSettings.nFilas
         * printSettings.nCols;
      // ignore if field is not number
      if (!Validador.esInt(
         startField.getText(), 1))
         return; // not an int
      // With 4 rows and 3 columns there are 12 slots, so "5" sets pager slot 4 and "13" is
      // ignored, leaving the earlier slot in place. Text that esInt rejects is also ignored.
      int position = Integer.parseInt(startField.getText());
      // ignore if position is bigger than support
      if (position > byteLabels)
         return;

      // The pager counts slots from zero, while the field counts from one.
      pager.setNCasIni(position - 1);
   }

   /**
    * Public and also used by callers in this class to test for an empty code; the chosen field
    * passes through Util.toDisplayText before use.
    */
   public String codeFor(Product2 p)
   {
      if (internalCodeRadio.isSelected())
         return Util.toDisplayText(p.internalCode);
      else
         return Util.toDisplayText(p.barcode);
   }

   /**
    * Returns an empty string while the description box is unchecked, so labels carry no
    * description.
    */
   public String descriptionFor(Product2 p)
   {
      if (includeDescriptionBox.isSelected())
         return Util.toDisplayText(p.description);
      else
         return "";
   }

   /**
    * Checks EAN8, EAN13 and CODE39 in turn; if none is selected, the result is CODE_128.
    */
   private int selectedBarcodeType()
   {
      if (ean8Radio.isSelected())
         return CodigoBarras.EAN_8;
      if (ean13Radio.isSelected())
         return CodigoBarras.EAN_13;
      if (code39Radio.isSelected())
         return CodigoBarras.CODE_39;
      return CodigoBarras.CODE_128;
   }

   /**
    * Called when information on table is updated. It tracks down change of
    * information (usually the changing of a boolean flag) to mark it for
    * printing!
    */
   @Override
   public void tableChanged(TableModelEvent e)
   {
      // return if it wasnt an update
      if (e.getType() != TableModelEvent.UPDATE)
         return;

      // Walks every model row and sets the flag true only for a Boolean true in column 0, so any
      // other value counts as unchecked. The walk assumes the model has one row per vector entry.
      for (int i = 0; i < itemsTable.getModel().getRowCount(); i++)
         if (itemsTable.getModel().getValueAt(i, 0) instanceof Boolean
            && ((Boolean) itemsTable.getModel().getValueAt(i, 0))
               .booleanValue())
            selectedFlags.set(i, true);
         else
            selectedFlags.set(i, false);
      // The preview is rebuilt so the new flags decide which rows print.
      refreshPreview(); // show updated settings
   }

}
