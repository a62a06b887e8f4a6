/*
 * Lets the user set filters and query a consolidated report of products pending sale, then shows
 * it in two tables and can export it. The filters are a price list, client, emission period,
 * category or subcategory, seller, dispatch sector, delivery period and valuation mode. Each
 * optional filter pairs a checkbox with a "..." button; the button's picker stores an entity in a
 * field and ticks the box, and the box's item handler unticks itself while that field is still
 * null. The query button turns each ticked filter into an id or a period and calls the report
 * service. The resulting Informe fills the detail and totals tables, enables export and supplies
 * product ids for double-click detail windows. The dialog itself is the single listener for all
 * buttons, checkboxes, radios and table events, and it routes each event by comparing its source.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.DispatchSector;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PriceList;
import facturacion.ent.PriceListResult;
import facturacion.ent.Seller;
import facturacion.ent.Subcategory;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/*
* JDialog utilizado para consultar el consolidado de productos pendientes de venta
 */
public class PendingProductsDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener{
    /**
     * Current price list. It is loaded in initDialog and replaced only by a successful pick, so it
     * is set whenever the dialog is visible; its id is always sent to the report query.
     */
    private PriceList priceList;
    /**
     * Selected client, null until one is picked; clientCheck cannot stay ticked while this is
     * null, so the query can read cliente.id safely.
     */
    private Client cliente;
    /**
     * Emission date range chosen in the period picker; null until the first pick.
     */
    private Periodo emissionPeriod;
    /**
     * Category and subCategory are mutually exclusive: categoryButtonActionPerformed sets one and
     * nulls the other, and the query sends a category id only when category is non-null, otherwise
     * a subcategory id.
     */
    private Category category;
    private Subcategory subCategory;
    /**
     * Seller filter. The user picks it, or initDialog forces the session's own seller when
     * Permiso.ok(112) returns false.
     */
    private Seller seller;
    private DispatchSector dispatchSector; //sector de despacho
    private Periodo deliveryPeriod; //periodo de entrega
    /**
     * Last successful query result, null until then. It enables the export button, backs both
     * tables and maps table rows to product ids.
     */
    private Informe report;
    private javax.swing.JButton categoryButton;
    private javax.swing.JButton clientButton;
    private javax.swing.JButton queryButton;
    private javax.swing.JButton emissionButton;
    private javax.swing.JButton exportButton;
    /**
     * Groups the four valuation radios so only one is selected; noValuationRadio, costRadio and
     * the two sale radios decide the column layout and the valuation flags of the query.
     */
    private javax.swing.ButtonGroup valuationGroup;
    private javax.swing.JButton priceListButton;
    private javax.swing.JButton deliveryButton; //rango fecha entrega
    private javax.swing.JButton dispatchButton ;  //sector de despacho
    private javax.swing.JButton sellerButton;
    private javax.swing.JComboBox sortCombo;
    private javax.swing.JCheckBox categoryCheck;
    private javax.swing.JCheckBox clientCheck;
    /**
     * Has no listener; its state is read only when the query runs and is passed as the last
     * argument to the report service.
     */
    private javax.swing.JCheckBox noDeliveryDateCheck; //entregas sin fecha de entrega
    private javax.swing.JCheckBox emissionCheck;
    private javax.swing.JCheckBox deliveryCheck; //checkbox para rango entrega
    private javax.swing.JCheckBox dispatchCheck; //checkbox para sector despacho
    private javax.swing.JCheckBox sellerCheck;
    private javax.swing.JLabel valuationLabel;
    private javax.swing.JLabel sortLabel; //etiqueta para tipo de ordenamiento de informacion
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel optionsPanel; //panel de parametros y totales de consolidado sobre productos pendientes
    private javax.swing.JPanel consolidatedPanel; //panel de visualizacion del consolidado de productos pendientes
    private javax.swing.JPanel filtersPanel; //panel de opciones del consolidado
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel optionsBodyPanel;
    private javax.swing.JPanel valuationPanel;
    private javax.swing.JScrollPane totalsScroll; //scrollpanel para contener totales del consolidado de productos pendientes
    private javax.swing.JScrollPane filtersScroll; //scrollpanel para contener filtros de productos pendientes
    private javax.swing.JLabel priceListLabel;
    private javax.swing.JRadioButton costRadio;
    private javax.swing.JRadioButton saleGrossRadio;
    private javax.swing.JRadioButton saleNetRadio;
    private javax.swing.JRadioButton noValuationRadio;
    private javax.swing.JScrollPane consolidatedScroll;
    private javax.swing.JTable consolidatedTable;
    private javax.swing.JTable totalsTable;
    private javax.swing.JTextField categoryField;
    private javax.swing.JTextField clientField;
    private javax.swing.JTextField priceListField;
    private javax.swing.JTextField emissionField;
    private javax.swing.JTextField deliveryField; ///rango fecha de entrega
    private javax.swing.JTextField dispatchField; //sector de despacho
    private javax.swing.JTextField sellerField;

    // constructor 
    public PendingProductsDialog(JFrame f, boolean modal) {
        super(f, modal);
        initDialog();
    }

    // inicializacion de la ventana 
    private void initDialog() {
        // Components must exist before anything below writes to fields such as priceListField or
        // exportButton.
        initComponents();
        
        PriceListResult result;
        
        try{
            // Loads the default price list selection, passing -1 as given. On failure the dialog
            // is disposed and the method returns before showWindow, so the window is never
            // displayed.
            result = AppContext.DataAccess.findPriceListSelection(AppContext.Session,-1);
        }catch(Exception e){
            UtilI.showError(this,e);
            dispose();
            return;
        }
        
        priceList = result.priceList;
        priceListField.setText(priceList.name);
        
        // The default price type of the selection picks the starting sale radio, overriding the
        // net radio that initComponents preselected.
        if(result.priceType == DocumentTypes.PRICE_WITHOUT_VAT)
            saleNetRadio.setSelected(true);
        else
            saleGrossRadio.setSelected(true);
        
        // report is still null here, so this leaves Export disabled until a query succeeds.
        updateExportButton();
        
        if(!Permiso.ok(112)){
            //sin permiso: la consulta queda limitada al vendedor de la sesion
            
            try{
                // Looks up the seller record of the logged-in employee. If that fails, the dialog
                // closes rather than open without the seller restriction.
                seller = AppContext.CatalogService.findSeller(AppContext.Session,AppContext.Session.idEmpleado);
            }catch(Exception e){
                UtilI.showError(this, e);
                dispose();
                return;
            }
            
            sellerField.setText(seller.person.name);
            
            // seller is assigned before the box is ticked, because ticking fires
            // sellerCheckItemStateChanged, which would untick the box again if seller were null.
            sellerCheck.setSelected(true);
            
            // Locking the checkbox and picker keeps the seller filter on for every query, and
            // disabling costRadio removes cost valuation as a choice for this user.
            sellerCheck.setEnabled(false);
            sellerButton.setEnabled(false);
            costRadio.setEnabled(false);
        }
        
        // Reached only after every lookup above has succeeded.
        UtilI.showWindow(this);
    }

    // habilita el botón de exportar si existe información 
    private void updateExportButton() {
        // The button depends only on whether a report exists, not on the current filters or
        // valuation radio.
        exportButton.setEnabled(report!=null);
    }

    // inicializacion de componentes de la ventana
    private void initComponents() {
        // Builds the layout. mainPanel puts optionsPanel at NORTH (totals table EAST, filters and
        // buttons CENTER) and the consolidated table at CENTER. Filters are placed at fixed
        // coordinates inside a scroll pane.
        valuationGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        optionsBodyPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        filtersScroll = new javax.swing.JScrollPane();
        filtersPanel = new javax.swing.JPanel();
        sellerButton = new javax.swing.JButton();
        clientButton = new javax.swing.JButton();
        clientField = new javax.swing.JTextField();
        emissionButton = new javax.swing.JButton();
        emissionField = new javax.swing.JTextField();
        sellerField = new javax.swing.JTextField();
        sortCombo = new javax.swing.JComboBox();
        sortLabel = new javax.swing.JLabel();
        clientCheck = new javax.swing.JCheckBox();
        emissionCheck = new javax.swing.JCheckBox();
        sellerCheck = new javax.swing.JCheckBox();
        categoryCheck = new javax.swing.JCheckBox();
        categoryField = new javax.swing.JTextField();
        categoryButton = new javax.swing.JButton();
        valuationLabel = new javax.swing.JLabel();
        valuationPanel = new javax.swing.JPanel();
        noValuationRadio = new javax.swing.JRadioButton();
        costRadio = new javax.swing.JRadioButton();
        saleNetRadio = new javax.swing.JRadioButton();
        saleGrossRadio = new javax.swing.JRadioButton();
        priceListField = new javax.swing.JTextField();
        priceListButton = new javax.swing.JButton();
        priceListLabel = new javax.swing.JLabel();
        dispatchCheck = new javax.swing.JCheckBox();
        dispatchField = new javax.swing.JTextField();
        dispatchButton = new javax.swing.JButton();
        deliveryCheck = new javax.swing.JCheckBox();
        deliveryField = new javax.swing.JTextField();
        deliveryButton = new javax.swing.JButton();
        noDeliveryDateCheck = new javax.swing.JCheckBox();
        consolidatedPanel = new javax.swing.JPanel();
        consolidatedScroll = new javax.swing.JScrollPane();
        consolidatedTable = new javax.swing.JTable();

        // Closing releases the dialog instead of hiding it, so a new instance is needed to reopen
        // it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consolidado Productos Pendientes de Venta");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(484, 298));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        totalsScroll.setPreferredSize(new java.awt.Dimension(210, 402));
        // Starts with an empty model with no columns; UtilI.fillTable supplies the real model
        // after a query.
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

        optionsBodyPanel.setLayout(new java.awt.BorderLayout());

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        // Every button registers the dialog itself, and actionPerformed routes the event by source
        // identity; a new button must also be added there.
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        optionsBodyPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

        filtersScroll.setBorder(null);
        // AbsoluteLayout from the NetBeans extras places each control at the x, y, width and
        // height in its constraints, where -1 means preferred size; moving a row means editing
        // every constraint on that row.
        filtersPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        filtersPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 144, -1, -1));

        clientButton.setText("...");
        clientButton.addActionListener(this);
        filtersPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 63, -1, -1));

        clientField.setEditable(false);
        filtersPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 288, -1));

        emissionButton.setText("...");
        emissionButton.addActionListener(this);
        filtersPanel.add(emissionButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 90, -1, -1));

        emissionField.setEditable(false);
        filtersPanel.add(emissionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 171, -1));

        sellerField.setEditable(false);
        filtersPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 144, 288, -1));

        // The selected index, not the text, is sent to the report service, so reordering these
        // three entries changes the meaning of the sort code.
        sortCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Producto(descripción)", "Producto(código)", "Total Costo" }));
        filtersPanel.add(sortCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 171, -1));

        sortLabel.setText("Ordenamiento");
        filtersPanel.add(sortLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        clientCheck.setText("Cliente");
        // Checkboxes use ItemListener so that every programmatic setSelected call also reaches
        // their validation handler.
        clientCheck.addItemListener(this);
        filtersPanel.add(clientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        emissionCheck.setText("Período Emisión");
        emissionCheck.addItemListener(this);
        filtersPanel.add(emissionCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        filtersPanel.add(sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        categoryCheck.setText("Categoría");
        categoryCheck.addItemListener(this);
        filtersPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        categoryField.setEditable(false);
        filtersPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 117, 288, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        filtersPanel.add(categoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 117, -1, -1));

        valuationLabel.setText("Ver Valorizado :");
        filtersPanel.add(valuationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 175, -1, -1));

        valuationPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT,4,1));

        valuationGroup.add(noValuationRadio);
        noValuationRadio.setText("NO");
        noValuationRadio.addItemListener(this);
        valuationPanel.add(noValuationRadio);

        valuationGroup.add(costRadio);
        costRadio.setText("Al $ Costo");
        costRadio.addItemListener(this);
        valuationPanel.add(costRadio);

        valuationGroup.add(saleNetRadio);
        // The net-of-VAT sale radio is the default until initDialog applies the price type of the
        // loaded price list.
        saleNetRadio.setSelected(true);
        saleNetRadio.setText("Al $ Venta s/Iva");
        saleNetRadio.addItemListener(this);
        valuationPanel.add(saleNetRadio);

        valuationGroup.add(saleGrossRadio);
        saleGrossRadio.setText("Al $ Venta c/Iva");
        saleGrossRadio.addItemListener(this);
        valuationPanel.add(saleGrossRadio);

        filtersPanel.add(valuationPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 169, 414, 27));

        priceListField.setEditable(false);
        filtersPanel.add(priceListField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 171, -1));

        priceListButton.setText("...");
        priceListButton.addActionListener(this);
        filtersPanel.add(priceListButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 36, -1, -1));

        priceListLabel.setText("Lista Precios");
        filtersPanel.add(priceListLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        dispatchCheck.setText("Sector Despacho");
        dispatchCheck.addItemListener(this);
        filtersPanel.add(dispatchCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 225, -1, -1));

        dispatchField.setEditable(false);
        filtersPanel.add(dispatchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 225, 171, -1));

        dispatchButton.setText("...");
        dispatchButton.addActionListener(this);
        filtersPanel.add(dispatchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 225, -1, -1));

        deliveryCheck.setText("Período Entrega");
        deliveryCheck.addItemListener(this);
        filtersPanel.add(deliveryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 198, -1, -1));

        deliveryField.setEditable(false);
        filtersPanel.add(deliveryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 198, 171, -1));

        deliveryButton.setText("...");
        deliveryButton.addActionListener(this);
        filtersPanel.add(deliveryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 198, -1, -1));

        noDeliveryDateCheck.setText("o sin fecha entrega");
        // This box only widens the delivery filter; it has no handler and is never cleared by
        // other controls.
        filtersPanel.add(noDeliveryDateCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 198, -1, -1));

        filtersScroll.setViewportView(filtersPanel);

        optionsBodyPanel.add(filtersScroll, java.awt.BorderLayout.CENTER);

        optionsPanel.add(optionsBodyPanel, java.awt.BorderLayout.CENTER);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        consolidatedPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Consolidado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        consolidatedPanel.setLayout(new java.awt.BorderLayout());

        consolidatedTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Key and mouse events on the result table return here and are forwarded to the
        // consolidated-table handlers below.
        consolidatedTable.addKeyListener(this);
        consolidatedTable.addMouseListener(this);
        consolidatedScroll.setViewportView(consolidatedTable);

        consolidatedPanel.add(consolidatedScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(consolidatedPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog from the preferred sizes set above, mainly the 770x510 of
        // mainPanel.
        pack();
    }


    // metodo que gestiona los botones 
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Compares references against each button field; a source not listed is silently ignored.
        if(evt.getSource() == sellerButton)
            sellerButtonActionPerformed(evt);
        else if(evt.getSource() == clientButton)
            clientButtonActionPerformed(evt);
        else if(evt.getSource() == emissionButton)
            emissionButtonActionPerformed(evt);
        else if(evt.getSource() == queryButton)
            queryButtonActionPerformed(evt);
        else if(evt.getSource() == exportButton)
            exportButtonActionPerformed(evt);
        else if(evt.getSource() == categoryButton)
            categoryButtonActionPerformed(evt);
        else if(evt.getSource() == priceListButton)
            priceListButtonActionPerformed(evt);
        else if(evt.getSource() == dispatchButton)
            dispatchButtonActionPerformed(evt);
        else if(evt.getSource() == deliveryButton)
            deliveryButtonActionPerformed(evt);
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Radios and checkboxes share this router, and each change fires twice (deselect and
        // select), which the handlers below filter as needed.
        if(evt.getSource() == clientCheck)
            clientCheckItemStateChanged(evt);
        else if(evt.getSource() == emissionCheck)
            emissionCheckItemStateChanged(evt);
        else if(evt.getSource() == sellerCheck)
            sellerCheckItemStateChanged(evt);
        else if(evt.getSource() == categoryCheck)
            categoryCheckItemStateChanged(evt);
        else if(evt.getSource() == noValuationRadio)
            noValuationRadioItemStateChanged(evt);
        else if(evt.getSource() == costRadio)
            costRadioItemStateChanged(evt);
        else if(evt.getSource() == saleNetRadio)
            saleNetRadioItemStateChanged(evt);
        else if(evt.getSource() == saleGrossRadio)
            saleGrossRadioItemStateChanged(evt);
        else if(evt.getSource() == dispatchCheck)
            dispatchCheckItemStateChanged(evt);
        else if(evt.getSource() == deliveryCheck)
            deliveryCheckItemStateChanged(evt);
    }

    @Override
    public void keyPressed(KeyEvent evt) {
    }

    @Override
    public void keyReleased(KeyEvent evt) {
        // Only the result table is registered for key events, but the check keeps other sources
        // from reaching its handler.
        if(evt.getSource() == this.consolidatedTable)
            consolidatedTableKeyReleased(evt);
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        // Forwards clicks on the result table; the handler itself filters for double clicks.
        if(evt.getSource() == this.consolidatedTable)
            consolidatedTableMouseClicked(evt);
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

    //checkbox de actualizacion de vendedor
    private void sellerCheckItemStateChanged(ItemEvent evt) {
        // Ticking with no seller is undone. The resulting deselect event comes back here once
        // more, but unticking an already unticked box fires nothing, so the recursion stops.
        if(seller == null)
            sellerCheck.setSelected(false);
    }

    // cargar seleccion de vendedor
    private void sellerButtonActionPerformed(ActionEvent evt) {
        // The picker result is read right after construction; null means nothing was chosen and
        // the previous seller stays in place.
        SellerSelectionDialog dialog=new SellerSelectionDialog(this,true);
        
        if(dialog.getSelected() == null)
            return;
        
        seller = (Seller)dialog.getSelected();
        sellerField.setText(seller.person.name);
        // Ticked after seller is assigned, so the item handler sees a non-null seller and keeps
        // the tick.
        sellerCheck.setSelected(true);
    }

    //abrir la ficha de producto se efectua con un doble click en el consolidadoTable
    private void consolidatedTableMouseClicked(MouseEvent evt) {
        // Single clicks only move the selection; only a double click opens the product detail.
        if(evt.getClickCount() != 2)
            return;
        
        int r=consolidatedTable.getSelectedRow();
        
        if(r == -1)
            return;
        
        // The selected row index is used directly as the report row to read the hidden idProducto
        // value; the cast expects an Integer there.
        int productId=(Integer)report.getExtra(r,"idProducto");
        
        // Opened non-modal, so several product windows can stay open beside this dialog.
        new ProductDetailDialog(this,false,productId);
    }

    // actualiza el botón exportar
    private void consolidatedTableKeyReleased(KeyEvent evt) {
        // Rechecks whether a report exists after any key release in the table; the result only
        // changes after a query.
        updateExportButton();
    }


    // metodo de exportacion habilitado por una funcionalidad del boton "exportar"
    private void exportButtonActionPerformed(ActionEvent evt) {
        try{
            // Exports under a fixed HTML file name. Export can only be clicked when report is
            // non-null, because updateExportButton disables it otherwise.
            report.exportar(this,"Informe_ConsolidadoNVPendientes.html");
        }catch(Exception e){
            UtilI.showError(this,e);
        }
    }


    // desmarca el checkbox cliente si no hay un cliente seleccionado
    private void clientCheckItemStateChanged(ItemEvent evt) {
        // Keeps the invariant that a ticked client box implies a non-null cliente.
        if(cliente == null)
            clientCheck.setSelected(false);
    }


    // desmarca el checkbox de periodo de emisión si no hay periodo seleccionado
    private void emissionCheckItemStateChanged(ItemEvent evt) {
        // Same guard as the client box: a ticked emission box always has a period behind it.
        if(emissionPeriod == null)
            emissionCheck.setSelected(false);
    }

    // getionar el boton "..." o ventana de selección de periodo de emision
    private void emissionButtonActionPerformed(ActionEvent evt) {
        // Opens with the current period so the user edits the previous range; a null result keeps
        // it unchanged.
        VObtPeriodo periodDialog=new VObtPeriodo(this,null,emissionPeriod);
        
        if(periodDialog.get() == null)
            return;
        
        emissionPeriod = periodDialog.get();
        // The field shows the period's string form; the period object, not this text, is what the
        // query uses.
        emissionField.setText(""+emissionPeriod);
        emissionCheck.setSelected(true);
    }

    //encargado de crear el reportData
    private void queryButtonActionPerformed(ActionEvent evt) {
        //inicializacion de parametros
        int clientId=-1;
        // In the parameters below, -1 ids and null periods mean no filter. Category: when ticked,
        // category.id is sent if a category was chosen, otherwise subCategory.id; the check
        // handler guarantees one of them is non-null.
        int sellerId=-1;
        Periodo emissionDateRange=null;
        int categoryId=-1;
        int subCategoryId=-1;
        // Always true here; no control on this dialog changes it.
        boolean hidePaidInvoices=true;
        
        //parametros de la categoria
        if(categoryCheck.isSelected())
            if(category != null)
                categoryId=category.id;
            else
                subCategoryId=subCategory.id;
        
        //parametros de la consulta
        if(clientCheck.isSelected())
            clientId=cliente.id;
        
        // The period is sent only when ticked, so a stored period with an unticked box is ignored.
        if(emissionCheck.isSelected())
            emissionDateRange=emissionPeriod;
        
        // The id sent is the seller's person id, not a seller record id.
        if(sellerCheck.isSelected())
            sellerId=seller.person.id;
        
        // Only the sale radios set withValuation; cost valuation goes separately through
        // costRadio.isSelected(), and with NO selected both flags are false.
        boolean withValuation=saleNetRadio.isSelected() || saleGrossRadio.isSelected();
        
        // Defaults to the net-of-VAT price and switches to the VAT-included one only when the
        // gross radio is selected; with cost or NO selected the net value is still sent.
        int priceBase=DocumentTypes.PRICE_WITHOUT_VAT;
        if(saleGrossRadio.isSelected())
            priceBase=DocumentTypes.PRICE_WITH_VAT;
        
        //filtro por sector despacho y/o fecha de entrega
        int dispatchSectorId = -1;  //inicialzacion
        
        // dispatchSector is non-null whenever this box is ticked, because its item handler unticks
        // it otherwise.
        if(this.dispatchCheck.isSelected())
            dispatchSectorId = this.dispatchSector.id;
        
        Periodo deliveryDateRange = null;
        
        if (deliveryCheck.isSelected())
            deliveryDateRange = deliveryPeriod;
        
        // report is replaced only on success. When the service throws, the error is shown and the
        // previous report, tables and export state are left as they were.
        try{
            //llamando al servicio de informe
            report=AppContext.ReportService.consolidatedPendingProducts(AppContext.Session,sortCombo.getSelectedIndex(),clientId,
                                              emissionDateRange,categoryId,subCategoryId,sellerId,
                                              hidePaidInvoices,priceList.id,costRadio.isSelected(),
                                              withValuation,priceBase,dispatchSectorId,deliveryDateRange, noDeliveryDateCheck.isSelected());
        }catch(Exception e){
            UtilI.showError(this,e);
            return;
        }
        
        //visualizacion en el consolidado de los productos pendientes
        if(!noValuationRadio.isSelected()){
            // The column widths must match the report's columns: valued reports get 8 widths,
            // where the three extra narrow columns presumably hold amounts, while NO gets 5 and a
            // wider description column (55 instead of 28).
            int widths[]={13,28,10,11,11,9,9,9};
            UtilI.fillTable(consolidatedTable,widths,report);
        }else{
            int widths[]={13,55,10,11,11};
            UtilI.fillTable(consolidatedTable,widths,report);
        }     
        
        
        // The totals report has two columns, label and value, sized 60 and 40.
        int[] widths={60,40};
        UtilI.fillTable(totalsTable,widths,report.getInfTotales());
        
        // Enables Export now that report holds the new result.
        updateExportButton();
    }

    //cargar cliente desde el seleccionador de clientes
    private void clientButtonActionPerformed(ActionEvent evt) {
        ClientSelectDialog customerPickerDialog=new ClientSelectDialog(this,true);
        
        // A null result means the picker was cancelled; the current client and box state remain.
        if(customerPickerDialog.getResult() == null)
            return;
        
        cliente = (Client)customerPickerDialog.getResult();
        clientField.setText(cliente.name);
        // Ticked after cliente is set so clientCheckItemStateChanged keeps the tick.
        clientCheck.setSelected(true);
    }

    //checkbox de actualizacion de categoria  
    private void categoryCheckItemStateChanged(ItemEvent evt) {
        // The box may stay ticked when either a category or a subcategory is held.
        if(category==null && subCategory==null)
            categoryCheck.setSelected(false);
    }

    //activacion del seleccionador de categorias cuando se hace click en el boton "..."
    private void categoryButtonActionPerformed(ActionEvent evt) {
        CategoryTreeDialog pickerDialog2=new CategoryTreeDialog(this,true);
    
        if(pickerDialog2.getSelected() == null)
            return;
        
        // The picker says whether the chosen node is a category or a subcategory, and the other
        // field is cleared so the query never sees both.
        if(pickerDialog2.isCategoryNode()){
            category = (Category)pickerDialog2.getSelected();
            subCategory = null;
        }else{
            subCategory = (Subcategory)pickerDialog2.getSelected();
            category = null;
        }
        
        // Shows the picker's display text rather than a name field, since the node may be of
        // either type.
        categoryField.setText(pickerDialog2.getSelectedText());
        categoryCheck.setSelected(true);
    }

    //actualiza el boton exportar cuando cambia la seleccion del panel de valorizado
    private void noValuationRadioItemStateChanged(ItemEvent evt) {
        // Each radio handler acts only on the select event, so a switch between radios triggers
        // one update instead of two.
        if(noValuationRadio.isSelected())
            updateExportButton();
    }

    private void costRadioItemStateChanged(ItemEvent evt) {
        if(costRadio.isSelected())
            updateExportButton();
    }

    private void saleNetRadioItemStateChanged(ItemEvent evt) {
        if(saleNetRadio.isSelected())
            updateExportButton();
    }

    private void saleGrossRadioItemStateChanged(ItemEvent evt) {
        if(saleGrossRadio.isSelected())
            updateExportButton();
    }

    private void priceListButtonActionPerformed(ActionEvent evt) {
        // Arguments are passed as given; cancelling returns null and keeps the current price list.
        PriceListDialog plPicker=new PriceListDialog(this,true,-1,false);
        if(plPicker.getResult() == null) return;
        priceList = (PriceList)plPicker.getResult();
        priceListField.setText(priceList.name);
    }

    private void dispatchCheckItemStateChanged(ItemEvent evt) {
        // The dispatch box cannot stay ticked without a chosen sector.
        if(this.dispatchSector == null) this.dispatchCheck.setSelected(false);
    }

    private void dispatchButtonActionPerformed(ActionEvent evt) {
        
        SectorSelectDialog dsPicker = new SectorSelectDialog(this, true);
        
        // Cancelled picker: sector, field and box are left untouched.
        if(dsPicker.getSelectedEntity() == null)return;
        
        this.dispatchSector = dsPicker.getSelectedEntity();
        
        this.dispatchField.setText(dispatchSector.name);
        this.dispatchCheck.setSelected(true);

        // Picking a sector does not run a query, so Export stays tied to the previous report.
        updateExportButton();
    }

    private void deliveryButtonActionPerformed(ActionEvent evt) {
        
        // Starts from the current delivery period; a null result leaves it unchanged.
        VObtPeriodo periodDialog = new VObtPeriodo(this, true, this.deliveryPeriod);
        if(periodDialog.get() == null) return;
        this.deliveryPeriod = periodDialog.get();
        this.deliveryField.setText("" + this.deliveryPeriod);
        // Ticked after deliveryPeriod is set so deliveryCheckItemStateChanged keeps it ticked.
        this.deliveryCheck.setSelected(true);
    }

    private void deliveryCheckItemStateChanged(ItemEvent evt) {
        // Enforces that a ticked delivery box always has a period, so the query never sends a
        // ticked but empty range.
        if(this.deliveryPeriod == null) this.deliveryCheck.setSelected(false);
    }
}
