/*
 * Runs a price-list query against a customer or a price list, shows the report in a table, and
 * builds an in-memory quote from rows the user double-clicks. The constructor loads default
 * selections from the data service, and the filter fields are then changed through chooser
 * dialogs. A search fills resultTable and records its price source in customerId and priceListId.
 * Later handlers read that table by selected row and use the recorded source to price each added
 * line. Quote lines can be edited, deleted, converted between net and gross prices, and passed to
 * the invoice, receipt or quote dialogs.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.Client;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.NotaVenta;
import facturacion.ent.Price;
import facturacion.ent.PriceList;
import facturacion.ent.PriceListResult;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import facturacion.ent.Warehouse;
import reutil.Archivo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as the listener for every widget and routes each event by comparing its source with the
 * widget fields. It also observes the image panel through observar, so clicks on the product
 * picture reach this class.
 */
public class PriceListDialog4 extends JDialog
  implements ActionListener, ItemListener, KeyListener, MouseListener, MouseMotionListener, reutil.ObservadorLibreI
{
    /**
     * Set only by the customer chooser, so it stays null until one is picked; customerRadio falls
     * back to priceListRadio while it is null.
     */
    private Client customer;
    /**
     * Comes first from the constructor's initial data and is later replaced by the price-list
     * chooser; searches read its id when the list source is selected.
     */
    private PriceList priceList;
    /**
     * Always passed to the report query as the classification id, so it must be set before any
     * search.
     */
    private Classification classification;
    /**
     * Only one of category and subcategory is non-null at a time: each chooser selection sets one
     * and clears the other.
     */
    private Category category;
    private Subcategory subcategory;
    /**
     * Null until chosen; warehouseCheck unchecks itself while this is null.
     */
    private Warehouse warehouse;
    
    /**
     * Report from the last successful search. It stays null until then, which keeps the export
     * button disabled. Row indexes of priceTable are resolved against it through the extra column
     * "idProducto".
     */
    private Informe resultTable;
    
    // Los ultimos utilizados por la consulta
    private int customerId = -1;
    /**
     * Before any search both stay -1, so a line added then is priced through findPrice with list
     * id -1. After a search exactly one of the two holds a real id.
     */
    private int priceListId = -1;
    /**
     * The quote that collects double-clicked products; the constructor replaces it with a fresh
     * instance before setting its price mode.
     */
    private NotaVenta quote = new NotaVenta();
    
    /**
     * Rebuilt from scratch by refreshDetailTable each time the quote changes.
     */
    private Informe detailTable;
    private reutil.PanelLogo imagePanelHelper;
    
    /**
     * Changed only by switchPriceMode, and only when the user does not cancel the conversion.
     */
    private boolean pricesWithTax = false;  // falso = Precios S/Iva
    
    /**
     * Builds the widgets, attaches the image panel, then loads defaults from the data service. If
     * that load fails, the dialog shows the error and disposes itself without being shown.
     */
    public PriceListDialog4 (JFrame frame, boolean modal)
    {
        super(frame, modal);
        initComponents();

        // The image panel is wrapped into imageContainer and given this dialog as observer, so
        // picture clicks are delivered to observar.
        imagePanelHelper = new reutil.PanelLogo(imageContainer, null);
        imageContainer.add(imagePanelHelper, BorderLayout.CENTER);
        imagePanelHelper.setObservador(this);

        PriceListResult initData;
        
        // Returns the initial classification, price list, optional category or subcategory, and
        // price view for the default branch.
        try{
             initData = AppContext.DataAccess.findPriceListSelection(AppContext.Session, DocumentTypes.defaultBranch.id);
        }catch(Exception ex){
             UtilI.showError(this, ex);
             dispose();
            return;
        }       

        // Activar el show details cada vez que el usuario cambie la seleccion
        priceTable.getSelectionModel().addListSelectionListener(new ListingSelectionListener(this));
    
        // Both names are read directly, so the initial data must carry a classification and a
        // price list.
        this.classification =  initData.classification;
        classificationField.setText(classification.name);

        this.priceList =  initData.priceList;
        priceListField.setText(priceList.name);

        // Seleccionar, si la hay, la subcategoria o categoria asignada
     
        if(initData.subcategory != null)
        {
            // A subcategory wins over a category. The check box and chooser are disabled so the
            // user cannot remove or change this assigned filter.
            this.subcategory =  initData.subcategory;
            categoryField.setText(subcategory.name);
            categoryCheck.setSelected(true);
            categoryCheck.setEnabled(false);
            categoryButton.setEnabled(false);
        }
        else if(initData.category != null)
        {
            this.category =  initData.category;
            categoryField.setText(category.name);
            categoryCheck.setSelected(true);
            categoryCheck.setEnabled(false);
            categoryButton.setEnabled(false);
        }
      
        // Cargar la cotizacion vacia
        quote = new NotaVenta();
        // Gives the empty quote a new date object before its price mode is set below.
        quote.date = new reutil.Fecha();
        // NET selects the without-tax radio and net mode, GROSS selects the with-tax radio and
        // gross mode, and any other value selects "Ambos" but keeps net mode. Because the quote is
        // still empty, switchPriceMode only sets priceMode and the label.
        if(initData.priceView
             == DocumentTypes.PRICES_NET)
        {
             withoutTaxRadio.setSelected(true);
             switchPriceMode(false);
        }
        else if(initData.priceView
                   == DocumentTypes.PRICES_GROSS)
        {
             withTaxRadio.setSelected(true);
             switchPriceMode(true);
        }
        else
        {
             bothViewRadio.setSelected(true);
             switchPriceMode(false);
        }
             
        // Runs before any search, so export, view and clear all start disabled.
        refreshButtons();
        
        // Selecting the box fires codeFilterCheckItemStateChanged, which makes searchField
        // editable and focuses it.
        codeFilterCheck.setSelected(true);
        // Called last, so the window appears only after all fields and selections are set.
        UtilI.showWindow(this);    
    }
    
    /**
     * Export needs a report, view needs a selected price row, and clear needs at least one quote
     * line. Every handler that changes one of these states calls this method afterwards.
     */
    final void refreshButtons()
    {
        exportButton.setEnabled(resultTable != null);

        int row = priceTable.getSelectedRow();
        viewButton.setEnabled(row != -1);
        
        clearButton.setEnabled(quote.lines.size() != 0);
    }
    
    /**
     * An id of -1 clears the picture. Otherwise the image is fetched from the catalog service; if
     * the fetch fails, the error is shown and the current picture stays.
     */
    private void loadProductImage(int productId)
    {
        if(productId == -1)
        {
            imagePanelHelper.setImagen((BufferedImage) null);
            return;
        }
        
        Archivo file;
        try{
             file = AppContext.CatalogService.getProductImage(AppContext.Session, productId);
        }catch(Exception ex){
             UtilI.showError(this, ex);
             return;
        }       
        
        showImage(file);
    }

    /**
     * A null file clears the picture. Otherwise the bytes are decoded with ImageIO and scaled to
     * the container size less 2 pixels, so a 200x100 container yields 198x98. A decode error
     * leaves the previous picture in place.
     */
    private void showImage(Archivo file)
    {
        if(file == null)
        {
            imagePanelHelper.setImagen((BufferedImage) null);
            return;
        }

        BufferedImage sourceImage;
        try{
             sourceImage = ImageIO.read(new ByteArrayInputStream(file.datos));
        }catch(Exception ex){
             UtilI.showError(this, ex);
             return;
        }       
        
        BufferedImage resized = Util.getImagenEscalada(sourceImage, 
          imageContainer.getWidth() - 2, imageContainer.getHeight() - 2);
        
        imagePanelHelper.setImagen(resized);
        repaint();
    }

    /**
     * Reacts only to the image panel's CLICK code and always returns null. With a selected row, it
     * opens the product detail dialog as modal, then reloads the picture and button states after
     * the dialog closes.
     */
    @Override
    public Object observar(Object sender, int eventCode, Object extraInfo)
    {
        if(eventCode == reutil.PanelLogo.CLICK)
        {
                    int selectedRow = priceTable.getSelectedRow();
                    if(selectedRow == -1)
                        return null;

                    // A selected row means priceTable was filled from resultTable, so the report
                    // is non-null here.
                    int productId = resultTable.getExtraInt(selectedRow, 
                        "idProducto");
                    
                    try{
                         new ProductDetailDialog(this, true, productId);
                    }catch(Exception ex){
                         UtilI.showError(this, ex);
                         return null;
                    }       

                    loadProductImage(productId);
                    refreshButtons();
        }
        
        return null;
    }

    /**
     * Keeps the picture in step with the price selection: no selection clears it, and any other
     * row loads the image of that row's product.
     */
    final void showSelectedPrice()
    {
            int row = priceTable.getSelectedRow();
            if(row == -1)
            {
                loadProductImage(-1);
                refreshButtons();
                return;
            }
            int productId = 
                resultTable.getExtraInt(row, "idProducto");
            loadProductImage(productId);
            refreshButtons();
    }

    /**
     * The options panel sits at the top, with the absolute-positioned filters in the centre and
     * the image on the right. The price table is in the middle and the quote detail table with its
     * action buttons is at the bottom. Every interactive widget registers this dialog as its
     * listener.
     */
    private void initComponents() {
        priceViewGroup = new javax.swing.ButtonGroup();
        productTypeGroup = new javax.swing.ButtonGroup();
        sourceGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        pricesPanel = new javax.swing.JPanel();
        priceScroll = new javax.swing.JScrollPane();
        priceTable = new javax.swing.JTable();
        viewPanel = new javax.swing.JPanel();
        viewButton = new javax.swing.JButton();
        optionsPanel = new javax.swing.JPanel();
        optionsContainer = new javax.swing.JPanel();
        searchPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        filterScroll = new javax.swing.JScrollPane();
        filterPanel = new javax.swing.JPanel();
        orderCombo = new javax.swing.JComboBox();
        orderLabel = new javax.swing.JLabel();
        categoryCheck = new javax.swing.JCheckBox();
        categoryField = new javax.swing.JTextField();
        categoryButton = new javax.swing.JButton();
        searchField = new javax.swing.JTextField();
        codeFilterCheck = new javax.swing.JCheckBox();
        priceViewPanel = new javax.swing.JPanel();
        withoutTaxRadio = new javax.swing.JRadioButton();
        withTaxRadio = new javax.swing.JRadioButton();
        bothViewRadio = new javax.swing.JRadioButton();
        viewLabel = new javax.swing.JLabel();
        priceListField = new javax.swing.JTextField();
        priceListButton = new javax.swing.JButton();
        classificationField = new javax.swing.JTextField();
        classificationButton = new javax.swing.JButton();
        classificationLabel = new javax.swing.JLabel();
        warehouseField = new javax.swing.JTextField();
        warehouseButton = new javax.swing.JButton();
        warehouseCheck = new javax.swing.JCheckBox();
        stockCheck = new javax.swing.JCheckBox();
        productTypeLabel = new javax.swing.JLabel();
        productTypePanel = new javax.swing.JPanel();
        productsRadio = new javax.swing.JRadioButton();
        servicesRadio = new javax.swing.JRadioButton();
        bothTypesRadio = new javax.swing.JRadioButton();
        customerField = new javax.swing.JTextField();
        customerButton = new javax.swing.JButton();
        customerRadio = new javax.swing.JRadioButton();
        priceListRadio = new javax.swing.JRadioButton();
        imageContainer = new javax.swing.JPanel();
        detailsPanel = new javax.swing.JPanel();
        actionPanel = new javax.swing.JPanel();
        emitPanel = new javax.swing.JPanel();
        clearButton = new javax.swing.JButton();
        emitLabel = new javax.swing.JLabel();
        quoteButton = new javax.swing.JButton();
        receiptButton = new javax.swing.JButton();
        invoiceButton = new javax.swing.JButton();
        priceTypePanel = new javax.swing.JPanel();
        priceTypeLabel = new javax.swing.JLabel();
        changePriceModeButton = new javax.swing.JButton();
        detailsScroll = new javax.swing.JScrollPane();
        detailsTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Lista de Precios");
        mainPanel.setPreferredSize(new java.awt.Dimension(786, 498));
        mainPanel.setLayout(new java.awt.BorderLayout());

        pricesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Precios", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        pricesPanel.setLayout(new java.awt.BorderLayout());

        // Both tables start with empty models; UtilI.fillTable supplies columns and rows later.
        priceTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        priceTable.addMouseListener(this);
        priceTable.addMouseMotionListener(this);

        priceScroll.setViewportView(priceTable);

        pricesPanel.add(priceScroll, java.awt.BorderLayout.CENTER);

        viewPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        viewButton.setText("ver ficha");
        viewButton.addActionListener(this);
        viewPanel.add(viewButton);

        pricesPanel.add(viewPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(pricesPanel, java.awt.BorderLayout.CENTER);

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(673, 224));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        optionsContainer.setLayout(new java.awt.BorderLayout());

        searchPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        searchButton.setText("Consultar");
        searchButton.addActionListener(this);
        searchPanel.add(searchButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        searchPanel.add(exportButton);

        optionsContainer.add(searchPanel, java.awt.BorderLayout.SOUTH);

        filterScroll.setBorder(null);
        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // The selected index, not the text, is sent to the report as the ordering, so the order of
        // these strings must match what the report expects.
        orderCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Producto(descripción)", "Producto(código)", "Categoría->Subcategoría->Descripción", "Categoría->Subcategoría->Código", "Precio->Producto(descripción)" }));
        filterPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 288, -1));

        orderLabel.setText("Ordenamiento");
        filterPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        categoryCheck.setText("Categoría");
        categoryCheck.addItemListener(this);
        filterPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        categoryField.setEditable(false);
        filterPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 288, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        filterPanel.add(categoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 90, -1, -1));

        searchField.addActionListener(this);
        filterPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 135, -1));

        codeFilterCheck.setText("Código / Desc.");
        codeFilterCheck.addItemListener(this);
        filterPanel.add(codeFilterCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        priceViewPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        priceViewGroup.add(withoutTaxRadio);
        withoutTaxRadio.setText("Precios S/IVA");
        priceViewPanel.add(withoutTaxRadio);

        priceViewGroup.add(withTaxRadio);
        // This default is overridden by the constructor based on the initial price view.
        withTaxRadio.setSelected(true);
        withTaxRadio.setText("Precios C/IVA");
        priceViewPanel.add(withTaxRadio);

        priceViewGroup.add(bothViewRadio);
        bothViewRadio.setText("Ambos");
        priceViewPanel.add(bothViewRadio);

        filterPanel.add(priceViewPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, 324, 27));

        viewLabel.setText("Vista de Precios :");
        filterPanel.add(viewLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 176, -1, -1));

        priceListField.setEditable(false);
        filterPanel.add(priceListField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 135, -1));

        priceListButton.setText("...");
        priceListButton.addActionListener(this);
        filterPanel.add(priceListButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 63, -1, -1));

        classificationField.setEditable(false);
        filterPanel.add(classificationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 234, 135, -1));

        classificationButton.setText("...");
        classificationButton.addActionListener(this);
        filterPanel.add(classificationButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 234, -1, -1));

        classificationLabel.setText("Clasificación");
        filterPanel.add(classificationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 234, -1, -1));

        warehouseField.setEditable(false);
        filterPanel.add(warehouseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 135, -1));

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        filterPanel.add(warehouseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 117, -1, -1));

        warehouseCheck.setText("Bodega");
        warehouseCheck.addItemListener(this);
        filterPanel.add(warehouseCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        stockCheck.setText("con Stock > 0");
        filterPanel.add(stockCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 117, -1, -1));

        productTypeLabel.setText("Ver :");
        filterPanel.add(productTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 201, -1, -1));

        productTypePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        productTypeGroup.add(productsRadio);
        productsRadio.setText("Productos");
        productTypePanel.add(productsRadio);

        productTypeGroup.add(servicesRadio);
        servicesRadio.setText("Servicios");
        productTypePanel.add(servicesRadio);

        productTypeGroup.add(bothTypesRadio);
        // Default product type; with it selected, both product flags sent to the report are false.
        bothTypesRadio.setSelected(true);
        bothTypesRadio.setText("Ambos");
        productTypePanel.add(bothTypesRadio);

        filterPanel.add(productTypePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 198, 324, 27));

        customerField.setEditable(false);
        filterPanel.add(customerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 288, -1));

        customerButton.setText("...");
        customerButton.addActionListener(this);
        filterPanel.add(customerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        sourceGroup.add(customerRadio);
        customerRadio.setText("Cliente");
        customerRadio.addItemListener(this);
        filterPanel.add(customerRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 33, -1, -1));

        sourceGroup.add(priceListRadio);
        // The price list is the default source, so the first search uses priceList unless a
        // customer is chosen.
        priceListRadio.setSelected(true);
        priceListRadio.setText("Lista de Precios");
        priceListRadio.addItemListener(this);
        filterPanel.add(priceListRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 60, -1, -1));

        filterScroll.setViewportView(filterPanel);

        optionsContainer.add(filterScroll, java.awt.BorderLayout.CENTER);

        // The container's live size sets the target size of each scaled picture in showImage.
        imageContainer.setPreferredSize(new java.awt.Dimension(200, 100));
        optionsContainer.add(imageContainer, java.awt.BorderLayout.EAST);

        optionsPanel.add(optionsContainer, java.awt.BorderLayout.CENTER);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles Seleccionados", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        detailsPanel.setPreferredSize(new java.awt.Dimension(100, 120));
        detailsPanel.setLayout(new java.awt.BorderLayout());

        actionPanel.setLayout(new java.awt.BorderLayout());

        emitPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        clearButton.setText("Limpiar");
        clearButton.addActionListener(this);
        emitPanel.add(clearButton);

        emitLabel.setText("                   Emitir:");
        emitPanel.add(emitLabel);

        quoteButton.setText("Cotización");
        quoteButton.addActionListener(this);
        emitPanel.add(quoteButton);

        receiptButton.setText("Boleta");
        receiptButton.addActionListener(this);
        emitPanel.add(receiptButton);

        invoiceButton.setText("Factura");
        invoiceButton.addActionListener(this);
        emitPanel.add(invoiceButton);

        actionPanel.add(emitPanel, java.awt.BorderLayout.EAST);

        priceTypePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        priceTypeLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        // This text is swapped by switchPriceMode to show the quote's current net or gross mode.
        priceTypeLabel.setText("Precios c/IVA   ");
        priceTypePanel.add(priceTypeLabel);

        changePriceModeButton.setText("<- cambiar");
        changePriceModeButton.addActionListener(this);
        priceTypePanel.add(changePriceModeButton);

        actionPanel.add(priceTypePanel, java.awt.BorderLayout.WEST);

        detailsPanel.add(actionPanel, java.awt.BorderLayout.SOUTH);

        detailsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        detailsTable.addMouseListener(this);
        detailsTable.addMouseMotionListener(this);
        detailsTable.addKeyListener(this);

        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(detailsPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Pressing Enter in searchField arrives here as an action event, so it runs the same search as
     * the button.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == viewButton)
            viewButtonActionPerformed(evt);
        else if (evt.getSource() == searchButton)
            searchButtonActionPerformed(evt);
        else if (evt.getSource() == exportButton)
            exportButtonActionPerformed(evt);
        else if (evt.getSource() == categoryButton)
            categoryButtonActionPerformed(evt);
        else if (evt.getSource() == searchField)
            searchFieldActionPerformed(evt);
        else if (evt.getSource() == priceListButton)
            priceListButtonActionPerformed(evt);
        else if (evt.getSource() == classificationButton)
            classificationButtonActionPerformed(evt);
        else if (evt.getSource() == warehouseButton)
            warehouseButtonActionPerformed(evt);
        else if (evt.getSource() == customerButton)
            customerButtonActionPerformed(evt);
        else if (evt.getSource() == clearButton)
            clearButtonActionPerformed(evt);
        else if (evt.getSource() == quoteButton)
            quoteButtonActionPerformed(evt);
        else if (evt.getSource() == receiptButton)
            receiptButtonActionPerformed(evt);
        else if (evt.getSource() == invoiceButton)
            invoiceButtonActionPerformed(evt);
        else if (evt.getSource() == changePriceModeButton)
            changePriceModeButtonActionPerformed(evt);
    }

    /**
     * Item events fire on both selection and deselection, so each handler must work in both
     * directions.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == categoryCheck)
            categoryCheckItemStateChanged(evt);
        else if (evt.getSource() == codeFilterCheck)
            codeFilterCheckItemStateChanged(evt);
        else if (evt.getSource() == warehouseCheck)
            warehouseCheckItemStateChanged(evt);
        else if (evt.getSource() == customerRadio)
            customerRadioItemStateChanged(evt);
        else if (evt.getSource() == priceListRadio)
            priceListRadioItemStateChanged(evt);
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        // The delete key on the detail table is the only key handled.
        if (evt.getSource() == detailsTable)
            detailsTableKeyPressed(evt);
    }

    @Override
    public void keyReleased(KeyEvent evt) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    /**
     * Double-clicks on the two tables are handled separately; single clicks only change the
     * selection.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == priceTable)
            priceTableMouseClicked(evt);
        else if (evt.getSource() == detailsTable)
            detailsTableMouseClicked(evt);
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
    }

    @Override
    public void mouseMoved(MouseEvent evt) {
        // Hover updates tooltips for long text in the item and description columns.
        if (evt.getSource() == priceTable)
            priceTableMouseMoved(evt);
        else if (evt.getSource() == detailsTable)
            detailsTableMouseMoved(evt);
    }

    /**
     * A double-click on a price row asks for a quantity, loads the product, prices it against the
     * last search's source, adds it to the quote and refreshes the detail view. A cancelled prompt
     * or any service error stops the process before the quote changes.
     */
    private void priceTableMouseClicked(MouseEvent evt) {
            if(evt.getClickCount() != 2)
        return;

    // obtener el producto
    int row = priceTable.getSelectedRow();
    if(row == -1)
        return;

            // pedir la cantidad
            BigDecimal amount = UtilI.askDecimal(this,
              "Cantidad", "1", 0L, false, DocumentTypes.QUANTITY_DECIMALS);
            // Null means the user cancelled the quantity prompt.
            if(amount == null)
        return;

    int productId = resultTable.getExtraInt(row, "idProducto");
    DocumentLine item = new DocumentLine();
    // Numbering continues after the current lines; with two lines the new one gets 3.
    item.lineNumber = quote.lines.size() + 1;
            item.quantity = amount;

            // obtener otros datos
            Product2 product;
            try{
                 product = AppContext.CatalogService.getProduct(AppContext.Session, productId);
            }catch(Exception ex){
                 UtilI.showError(this, ex);
                 return;
            }       

    item.description = product.description;
    item.catalogId = product.catalogId;
            item.code = product.code;
    item.unit = product.unit.name;
    item.categoryId = product.categoryId;
            // The tax object is built from the product's tax data so the line carries its own tax.
            item.tax = new Impuesto(product.taxData);

            // obtener el precio
            Price priceInfo;
            try{
                 // A customer search prices the line with the customer price. Otherwise the list
                 // from the last search is used. The quote's priceMode is passed in both cases so
                 // the price is net or gross to match the quote.
                 if(customerId != -1)
                     priceInfo = AppContext.DataAccess.findCustomerPrice(AppContext.Session,
                         DocumentTypes.defaultBranch.id, customerId,
                         product.catalogId, quote.priceMode,
                         item.quantity, true);
                 else
                     priceInfo = AppContext.DataAccess.findPrice(AppContext.Session,
                         DocumentTypes.defaultBranch.id, -1, 
                         product.catalogId, priceListId,
                         -1, quote.priceMode,
                         item.quantity, true);
            }catch(Exception ex){
                 UtilI.showError(this, ex);
                 return;
            }       

    // The price must be applied before addDetail so the quote's totals include it.
    item.applyPrice(priceInfo);
    quote.addDetail(item);

    refreshDetailTable();
    // Scrolls to the end so the newly appended line is visible.
    UtilI.scrollToEnd(detailsScroll);
    refreshButtons();

    }

    /**
     * The button is enabled only once resultTable exists; export errors are shown and do not close
     * the dialog.
     */
    private void exportButtonActionPerformed(ActionEvent evt) {
            try{
                 resultTable.exportar(this, "Informe_ListaPrecios.html");
            }catch(Exception ex){
                 UtilI.showError(this, ex);
            }       
    }

    /**
     * Collects every filter into local ids where -1 means not filtered, runs the report, fills
     * priceTable, and records the source for later pricing. commitEdits comes first so text still
     * being typed is included in the query.
     */
    private void searchButtonActionPerformed(ActionEvent evt) {
    UtilI.commitEdits(this);
    int reportCustomerId = -1;
    int reportPriceListId = -1;
    int reportCategoryId = -1;
    int reportSubcategoryId = -1;
    int priceView = DocumentTypes.PRICES_BOTH;
    String keywords = null;
    int reportWarehouseId = -1;

    // Generar los datos a consultar
    if(customerRadio.isSelected())
        reportCustomerId = customer.id;
    else
        reportPriceListId = priceList.id;

    // A checked box implies a category or subcategory exists, because the box unchecks itself
    // otherwise. The category is tested first.
    if(categoryCheck.isSelected())
        if(category != null)
            reportCategoryId = category.id;
        else
            reportSubcategoryId = subcategory.id;
    
    if(warehouseCheck.isSelected())
        reportWarehouseId = warehouse.id;
    
    // When neither single-view radio is selected, the view stays PRICES_BOTH.
    if(withoutTaxRadio.isSelected())
        priceView = DocumentTypes.PRICES_NET;
    else if(withTaxRadio.isSelected())
        priceView = DocumentTypes.PRICES_GROSS;

    // Keywords are sent only when the filter is on and the text is not empty; otherwise null means
    // no text filter.
    if(codeFilterCheck.isSelected())
        if(searchField.getText().length() != 0)
            keywords = searchField.getText();

            try{
                 // The product and service flags come straight from their radios, so "Ambos" sends
                 // false for both.
                 resultTable = AppContext.ReportService.priceListReport(AppContext.Session, orderCombo.getSelectedIndex(),
                       reportCustomerId, reportPriceListId, classification.id,
                   reportCategoryId, reportSubcategoryId,
                       reportWarehouseId, stockCheck.isSelected(), keywords,
                       priceView, productsRadio.isSelected(),
                       servicesRadio.isSelected(), false);
            }catch(Exception ex){
                 UtilI.showError(this, ex);
                 return;
            }       

    // poner los anchos de acuerdo a como se mostrara
    if(reportCustomerId != -1)
    {
        if(priceView == DocumentTypes.PRICES_BOTH)
        {
            int[] widths = {13, 10, 13, 26, 9, 8, 8, 9, 4};
            UtilI.fillTable(priceTable, widths, resultTable);
        }
        else
        {
            int[] widths = {13, 10, 13, 35, 9, 8, 9, 4};
            UtilI.fillTable(priceTable, widths, resultTable);
        }
    }
    else
    {
        if(priceView == DocumentTypes.PRICES_BOTH)
        {
            int[] widths = {13, 10, 13, 35, 8, 8, 9, 4};
            UtilI.fillTable(priceTable, widths, resultTable);
        }
        else
        {
            int[] widths = {13, 10, 13, 43, 8, 9, 4};
            UtilI.fillTable(priceTable, widths, resultTable);
        }
    }

    // Called after resultTable is assigned so the export button becomes enabled.
    refreshButtons();

    // Reached only after a successful query, so a failed search leaves the previous source in
    // place for pricing new lines.
    if(customerRadio.isSelected())
    {
        customerId = reportCustomerId;
        priceListId = -1;
    }
    else
    {
        customerId = -1;
        priceListId = priceList.id;
    }
}

    private void categoryCheckItemStateChanged(ItemEvent evt) {
        // The box may stay checked only when a category or subcategory has been chosen; otherwise
        // it unchecks itself at once.
        if(category != null || subcategory != null)
    return;

    categoryCheck.setSelected(false);
    }

    private void categoryButtonActionPerformed(ActionEvent evt) {
    // A null selection means the chooser was cancelled and nothing changes.
    CategoryTreeDialog chooser =
        new CategoryTreeDialog(this, true);
    if(chooser.getSelected() == null)
        return;

    // Clearing the other field keeps only the latest choice, which matters because
    // searchButtonActionPerformed tests category first.
    if(chooser.isCategoryNode())
        {
            this.category = (Category) chooser.getSelected();
        subcategory = null;
    }
    else
        {
            this.subcategory = (Subcategory) chooser.getSelected();
            category  = null;
    }

    categoryField.setText(chooser.getSelectedText());
    categoryCheck.setSelected(true);
    }

    private void searchFieldActionPerformed(ActionEvent evt) {
        // The search handler ignores its event, so a null one is passed.
        searchButtonActionPerformed((ActionEvent) null);
    }

    private void codeFilterCheckItemStateChanged(ItemEvent evt) {
        // The search text can be edited only while the code/description filter is on.
        if(codeFilterCheck.isSelected())
    {
        searchField.setEditable(true);
        searchField.requestFocus();
    }
    else
        searchField.setEditable(false);
    }

    private void priceListButtonActionPerformed(ActionEvent evt) {
    // Cancelling the chooser leaves the current list; choosing one also makes the list the query
    // source.
    PriceListDialog chooser = new PriceListDialog(this, true,
        -1, false);

    if(chooser.getResult() == null)
        return;

    priceList = (PriceList) chooser.getResult();

    priceListField.setText(priceList.name);
    priceListRadio.setSelected(true);
    }

    private void classificationButtonActionPerformed(ActionEvent evt) {
        // Only the classification changes here; no check box guards it because every search uses
        // it.
        ClassificationListDialog chooser = new ClassificationListDialog(this, true);
    if(chooser.getSelectedValue() == null)
        return;

         classification = chooser.getSelectedValue();
    classificationField.setText(classification.name);
    }

    private void warehouseButtonActionPerformed(ActionEvent evt) {
        // A chosen warehouse turns its filter on at once.
        WarehouseSelectDialog chooser = new WarehouseSelectDialog(this, true);
    if(chooser.getResult() == null)
        return;

    warehouse = (Warehouse) chooser.getResult();
    warehouseField.setText(warehouse.name);
    warehouseCheck.setSelected(true);
    refreshButtons();
    }

    private void warehouseCheckItemStateChanged(ItemEvent evt) {
        // Prevents the warehouse filter from being on before a warehouse is chosen.
        if(warehouse == null)
           warehouseCheck.setSelected(false);
    }

    private void customerButtonActionPerformed(ActionEvent evt) {
        // Choosing a customer selects customerRadio. At that moment customer is non-null, so the
        // radio's listener keeps the selection.
        ClientSelectDialog chooser =
        new ClientSelectDialog(this, true);
    if(chooser.getResult() == null)
        return;

    customer = (Client) chooser.getResult();
    customerField.setText(customer.name);
    customerRadio.setSelected(true);
    }

    private void clearButtonActionPerformed(ActionEvent evt) {
        // After the lines are emptied, the quote recalculates its totals before the table and
        // buttons are refreshed.
        quote.lines.clear();
        quote.recalculate();
        refreshDetailTable();
        refreshButtons();
    }

    private void invoiceButtonActionPerformed(ActionEvent evt) {
        // The customer id comes from the current radio, not from the last search. The same quote
        // object is passed to a non-modal dialog.
        int customer = -1;
    if(customerRadio.isSelected())
        customer = this.customer.id;
    
    new InvoiceDialog3(this, false, customer, quote);
    }

    private void receiptButtonActionPerformed(ActionEvent evt) {
        // Same rule as the invoice: the id is -1 unless the customer radio is selected.
        int customer = -1;
    if(customerRadio.isSelected())
        customer = this.customer.id;

            new ReceiptDialog(this, false, customer, quote);
    }

    private void quoteButtonActionPerformed(ActionEvent evt) {
        // Same rule as the invoice: the id is -1 unless the customer radio is selected.
        int customer = -1;
    if(customerRadio.isSelected())
        customer = this.customer.id;
    
    new QuoteDialog(this, false, customer, quote);
    }

    private void viewButtonActionPerformed(ActionEvent evt) {
        // The button is enabled only with a selected row, so row is not -1 here. The product id
        // and its "tipo" extra choose which dialog opens.
        int row = priceTable.getSelectedRow();
        InvoiceHelper.openDialogForKind(this, false,
            (Integer) resultTable.getExtra(row,
                "idProducto"),
            (Integer) resultTable.getExtra(row,
                "tipo"));
    }

    /**
     * A double-click picks the edit dialog by line type: 0 opens the product line dialog, 4 the
     * generic line dialog, and any other type the charge dialog. A null result means cancel;
     * otherwise the edited line replaces the original at the same row.
     */
    private void detailsTableMouseClicked(MouseEvent evt) {
            if(evt.getClickCount() != 2)
        return;

    int row = detailsTable.getSelectedRow();
    if(row == -1)
        return;

    DocumentLine updatedItem;
        DocumentLine selectedItem =
        (DocumentLine) quote.lines.get(row);
    if(selectedItem.lineType == 0)
    {
        ProductLineDialog dlg = new ProductLineDialog(this,
             true, selectedItem, quote,
                 3);
        if(dlg.getResult() == null)
            return;
        updatedItem = (DocumentLine) dlg.getResult();
    }
    else if(selectedItem.lineType == 4)
    {
        DocumentLineDialog dlg =
            new DocumentLineDialog(this, true,
                selectedItem, quote, 3);
        if(dlg.getResult() == null)
            return;
        updatedItem = (DocumentLine) dlg.getResult();
    }
    else
    {
         DocumentChargeDialog dlg = new DocumentChargeDialog(this,
             true, selectedItem, 3);
           if(dlg.getResult() == null)
            return;
        updatedItem = dlg.getResult();
    }

    quote.setDetail(updatedItem, row);

        refreshDetailTable();
        refreshButtons();
    }

    private void customerRadioItemStateChanged(ItemEvent evt) {
        // The customer source can be selected only after a customer has been chosen; otherwise
        // selection returns to the price list.
        if(customer == null)
           priceListRadio.setSelected(true);
    }

    private void priceListRadioItemStateChanged(ItemEvent evt) {
    }

    /**
     * If the quote has lines, the user must confirm before they are converted to gross or net
     * prices; cancelling returns before any state or label changes. An empty quote just sets
     * priceMode, 1 for gross or 0 for net, and recalculates.
     */
    private void switchPriceMode(boolean priceWithTax)
    {
            if(quote.lines.size() > 0)
        {
                String withWithout = priceWithTax ? "brutos" : "netos";
                if(!UtilI.confirm(this, 
                    "Los detalles ya agregados se tendrán que convertir a precios "
                        + withWithout +".\n\nDesea continuar?"))
                    return;

        if(priceWithTax) quote.toGrossPrices();
        else quote.toNetPrices();
        }
        else
        {
                    if(priceWithTax)
                quote.priceMode = 1;
                    else
                quote.priceMode = 0;

            quote.recalculate();
        }

            // Recorded only after the quote has actually changed mode, so the label and the toggle
            // stay in step with the quote.
            pricesWithTax = priceWithTax;
            if(priceWithTax)
                priceTypeLabel.setText("Precios c/IVA   ");
            else
                priceTypeLabel.setText("Precios s/IVA   ");

            refreshDetailTable();
            refreshButtons();
    }
    
    private void changePriceModeButtonActionPerformed(ActionEvent evt) {
        // Each press flips between net and gross and goes through the same confirmation.
        switchPriceMode(!pricesWithTax);
    }

    private void detailsTableKeyPressed(KeyEvent evt) {
        // Only the delete key removes lines, and only the selected one; other keys keep their
        // default table behaviour.
        if(evt.getKeyCode() != KeyEvent.VK_DELETE)
        return;

    int row = detailsTable.getSelectedRow();
    if(row == -1)
        return;
    
    quote.removeDetail(row);
        refreshDetailTable();
        refreshButtons();
    }

    private void priceTableMouseMoved(MouseEvent evt) {
        // A tooltip is shown only over the "ítem" column and only when the text is longer than 30
        // characters. A 25-character item gets no tooltip; longer text is wrapped and shown as
        // HTML.
        int row = priceTable.rowAtPoint(evt.getPoint());
    int column = priceTable.columnAtPoint(evt.getPoint());
    if(!priceTable.getColumnName(column).equalsIgnoreCase("ítem"))
        {
            priceTable.setToolTipText(null);
            return;
        }

            String text = "" + priceTable.getValueAt(row,
                column);
            if(text.length() <= 30)
        {
            priceTable.setToolTipText(null);
            return;
        }
            text = reutil.Util.wrapText(text, true);
            priceTable.setToolTipText(reutil.Util.toDisplayText("<html>" + text + "</html>"));
    }

    private void detailsTableMouseMoved(MouseEvent evt) {
        int row = detailsTable.rowAtPoint(evt.getPoint());
    int column = detailsTable.columnAtPoint(evt.getPoint());
    // Detail rows map one-to-one to quote lines, so the description is read from the quote and not
    // from the table. Unlike the price table, there is no length threshold here.
    if(!detailsTable.getColumnName(column).equalsIgnoreCase("descripción"))
        {
            detailsTable.setToolTipText(null);
            return;
        }

        String text =
           ((DocumentLine) quote.lines.get(row)).description;
    text = reutil.Util.wrapText(text, true);
        detailsTable.setToolTipText(reutil.Util.toDisplayText("<html>" + text + "</html>"));
    }

    /**
     * Rebuilds the detail report from the quote's lines and loads it into detailsTable. Columns 0,
     * 3, 4 and 5 are formatted as numbers. Lines with a zero unit price show no price or total.
     */
    private void refreshDetailTable()
    {
                detailTable = new Informe();
                detailTable.setTitulosColumnas(new String[]{"Cantidad", "Código", "Descripción",
                    "Precio U.", "desc", "Total"});
                detailTable.formatearCifras(new int[]{0, 3, 4, 5});
        for(int i=0; i< quote.lines.size(); ++i)
        {
            DocumentLine item = (DocumentLine) quote.lines.get(i);

            Vector row = new Vector();
            row.add(item.quantity);
            row.add(item.code);
            row.add(item.description);
            row.add("");  // es reemplazado por el precio unitario
            row.add("");  // sera reemplazado por el descuento
            row.add("");  // y el total pero por ahora empiezan vacíos

            // LOS ITEMS PUEDEN SER PRODUCTOS, DESCUENTOS O CARGOS
            // RELACIONADOS A LA TOTALIDAD DE LA VENTA
            if(item.unitPrice.compareTo(BigDecimal.ZERO) != 0)
            {
                row.set(3, item.unitPrice);
                row.set(5, item.total);
            }

            // A percentage discount goes in the discount column, so 10 shows as "-10%". If there
            // is no percentage, a fixed amount is rounded to 0 decimals and shown with a leading
            // minus in the total column.
            if(item.discountPercent.compareTo(BigDecimal.ZERO) != 0)
            {
                row.set(4, "-" + Util.getCifraConPuntos(item.discountPercent, 0) + "%");
            }
            else if(item.discountAmount.compareTo(BigDecimal.ZERO) != 0)
            {
                row.set(5, "-" + reutil.Util.getCifraConPuntos(
                    Util.round(item.discountAmount, 0)));
            }

            detailTable.agregarFila(row);
        }
        {
        // The six widths match the six column titles above.
        int[] widths = {9, 13, 53, 9,7, 9};
            UtilI.fillTable(detailsTable, widths, detailTable);
        }
    }

    private javax.swing.JPanel actionPanel;
    private javax.swing.JButton categoryButton;
    private javax.swing.JTextField categoryField;
    private javax.swing.JCheckBox categoryCheck;
    private javax.swing.JButton changePriceModeButton;
    private javax.swing.JRadioButton bothViewRadio;
    private javax.swing.JTextField classificationField;
    private javax.swing.JLabel classificationLabel;
    private javax.swing.JButton classificationButton;
    private javax.swing.JButton clearButton;
    private javax.swing.JRadioButton bothTypesRadio;
    private javax.swing.JCheckBox codeFilterCheck;
    private javax.swing.JRadioButton customerRadio;
    private javax.swing.JButton customerButton;
    private javax.swing.JTextField customerField;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JScrollPane detailsScroll;
    private javax.swing.JTable detailsTable;
    private javax.swing.JPanel emitPanel;
    private javax.swing.JLabel emitLabel;
    private javax.swing.JButton exportButton;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JScrollPane filterScroll;
    private javax.swing.JButton invoiceButton;
    private javax.swing.JPanel imageContainer;
    private javax.swing.JPanel priceTypePanel;
    private javax.swing.JLabel priceTypeLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton viewButton;
    private javax.swing.JPanel viewPanel;
    private javax.swing.JLabel viewLabel;
    private javax.swing.JRadioButton priceListRadio;
    private javax.swing.JButton priceListButton;
    private javax.swing.JTextField priceListField;
    private javax.swing.JScrollPane priceScroll;
    private javax.swing.ButtonGroup priceViewGroup;
    private javax.swing.JTable priceTable;
    private javax.swing.JPanel priceViewPanel;
    private javax.swing.ButtonGroup productTypeGroup;
    private javax.swing.JLabel productTypeLabel;
    private javax.swing.JPanel productTypePanel;
    private javax.swing.JRadioButton productsRadio;
    private javax.swing.JButton quoteButton;
    private javax.swing.JPanel optionsContainer;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JComboBox orderCombo;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JPanel pricesPanel;
    private javax.swing.JRadioButton servicesRadio;
    private javax.swing.JButton searchButton;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JTextField searchField;
    private javax.swing.JButton receiptButton;
    private javax.swing.JTextField warehouseField;
    private javax.swing.JButton warehouseButton;
    private javax.swing.JRadioButton withTaxRadio;
    private javax.swing.JRadioButton withoutTaxRadio;
    private javax.swing.JCheckBox warehouseCheck;
    private javax.swing.JCheckBox stockCheck;
    private javax.swing.ButtonGroup sourceGroup;

}
