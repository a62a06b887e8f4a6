/*
 * Runs a three-step wizard dialog that builds, saves and prints a production order. Step 0
 * collects the issue date, the products to make and notes. Step 1 picks the warehouses and the
 * operator. Step 2 saves the order, then prints it or exports it to PDF. One ProductionOrder in
 * the order field is shared by every handler: each edit changes it, refreshTotals redraws the
 * totals and both tables from it, and updateControls works out the tab and button states from
 * step, saved and serverError. The pager receives the order when step 1 is left and rebuilds its
 * pages after a save; finishing or cancelling calls resetOrder, which starts a fresh order but
 * keeps the last issue date.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.BomComponent;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Impuesto;
import facturacion.ent.ProductionOrder;
import facturacion.ent.Product2;
import facturacion.ent.Warehouse;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as the single ActionListener, KeyListener and MouseListener for its own buttons and both
 * tables, and tells events apart by comparing the event source with the widget fields.
 */
public class ProductionOrderDialog2 extends JDialog implements ActionListener, KeyListener, MouseListener{
    /**
     * Index of the current wizard tab, from 0 to 2. updateControls enables and selects the tab at
     * this index, so it must stay within the three tabs built in initComponents.
     */
    private int step =0 ;
    /**
     * Handed unchanged to every LineItemDialog2. resetOrder sets it to 3, and no other code in
     * this class changes it.
     */
    private int stepLimit;
    /**
     * Time in milliseconds when resetOrder started the current order.
     */
    private long startTime=0;
    /**
     * Set when saving fails with a RemoteException. While it is true, updateControls disables
     * Back, Next and Cancel, so retrying Save is the only way forward; a successful save or
     * resetOrder clears it.
     */
    private boolean serverError=false;
    
    /**
     * The order being edited. resetOrder replaces it with a new instance, so a line or list taken
     * from an earlier order must not be used after a reset.
     */
    private ProductionOrder order;
    /**
     * Draws preview pages into previewPanel and sends them to the printer or to a PDF. Its page
     * index is zero-based, as the +1 in every page label shows.
     */
    private ProductionOrderPrinter pager;
    
    /**
     * Set only after sendToPrinter returns true. Together with pdfCreated it decides whether
     * finishing on step 2 asks for confirmation.
     */
    private boolean printRequested;
    /**
     * Set once emailPdf has exported the file. It shows the file location label and counts as
     * output when the wizard is finished.
     */
    private boolean pdfCreated;
    /**
     * True when the quoted PDF path reached the clipboard. When it is false, updateControls shows
     * locationField so the path can be copied by hand.
     */
    private boolean copiedToClipboard;
    /**
     * True once the server has accepted the order. It locks Save, Back and Cancel and unlocks
     * Print, E-mail and TERMINAR.
     */
    private boolean saved;
    
    
    /**
     * Builds the widgets, attaches the printer to the preview panel, loads the catalog, starts a
     * blank order and shows the dialog. If the catalog fails to load, the error is shown and the
     * constructor returns before resetOrder and showWindow run.
     */
    public ProductionOrderDialog2(JFrame frame, boolean modal) {
        super(frame, modal);
        initComponents();
        // The e-mail button starts hidden, although updateControls still sets whether it is
        // enabled.
        emailButton.setVisible(false);
        pager = new ProductionOrderPrinter(this, previewPanel);
        // extraTab has a null layout, so extraDataPanel's position comes only from explicit bounds
        // set in code.
        UtilI.centerPanel(extraDataPanel, extraTab);
        try{
         // DocumentTypes.catalog is a static field, so every class that reads it sees this load.
         // resetOrder reads DocumentTypes.defaultWarehouse next.
         DocumentTypes.catalog = AppContext.CatalogService.loadCatalog(AppContext.Session);
        }
        catch(Exception e){
            UtilI.showError(this, e); return;
        }
        resetOrder();
        UtilI.showWindow(this);
    }
    
    /**
     * Sets the state of every button, tab and status label from step, saved, pdfCreated,
     * copiedToClipboard, serverError and the order, so callers change those values first and call
     * this last. Example: at step 2 before saving, Save is on and Print and TERMINAR are off; once
     * saveOrder sets saved, those states swap and Back and Cancel turn off too.
     */
    private void updateControls(){
        backButton.setEnabled(step>=1 && !saved);
        cancelButton.setEnabled(!saved);
        
        // All three tabs are disabled and only the current one is enabled again, so the user can
        // change tabs only through Back and Next.
        for(int i=0; i<=2; i++)
            mainTabs.setEnabledAt(i, false);
        
        mainTabs.setEnabledAt(step, true);
        mainTabs.setSelectedIndex(step);
        
        // On steps 0 and 1, Next is always clickable; goNext does the checking for the step and
        // refuses with a message if something is missing.
        if(step<2){
            nextButton.setText("Siguiente >");
            nextButton.setEnabled(true);
        }
        else{
            saveButton.setEnabled(!saved);   
            emailButton.setEnabled(saved);
            printButton.setEnabled(saved);
            nextButton.setText("TERMINAR");
            nextButton.setEnabled(saved);
        }
        
        // Zero in operatorId means that no operator is set, and the clear button is only useful
        // otherwise.
        clearOperatorButton.setEnabled(order.operatorId!=0);
        pager.getPageCount();
        // The page index is zero-based. With 3 pages on page index 2, 2+1<3 is false and the
        // forward button is disabled; the back button is enabled for any index above 0. Together
        // these keep setPage within range.
        nextPageButton.setEnabled(pager.getPage()+1<pager.getPageCount());
        prevPageButton.setEnabled(pager.getPage()+1>1);   
        
        savedLabel.setVisible(saved);
        locationLabel.setVisible(pdfCreated);
        // The path field appears only when a PDF exists and the clipboard copy failed, because
        // then the path has to be copied by hand.
        locationField.setVisible(pdfCreated&&!copiedToClipboard);
        
        // This runs last, so it overrides every enabling above: after a remote failure, navigation
        // stays blocked until a later save succeeds.
        if(serverError){
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
            cancelButton.setEnabled(false);
        }
    }

    /**
     * Starts a new order. It sets step 0, records a new start time, clears serverError, keeps the
     * previous issue date (today's date for the first order), points all three warehouses at the
     * default one and clears the output flags. If the warehouse lookup fails, the error is shown
     * and the method returns before the flags are cleared and updateControls runs.
     */
    private void resetOrder(){
        //borrar el form
        step=0;
        startTime = System.currentTimeMillis();
        serverError=false;
        
        // Carrying the previous date over lets several orders in a row share an issue date without
        // choosing it each time.
        Fecha previousDate;
         if(order==null || order.issueDate==null)
            previousDate = new Fecha();
         else
            previousDate = order.issueDate;
       
        order = new ProductionOrder();
        order.issueDate = previousDate;
        // Runs after the new order is in place, so the totals read zero and both tables are filled
        // from the empty order.
        resetFields();
        try{
            Warehouse warehouse = null;
            if(warehouse==null){
                // The default warehouse id fills the raw and production ids, so the step-1 checks
                // in goNext pass unless that id is 0 or the user changes it.
                warehouse = AppContext.DataAccess.findWarehouse(AppContext.Session, DocumentTypes.defaultWarehouse.id);             
            }
            order.workWarehouseId = warehouse.id;
            order.rawWarehouseId = warehouse.id;
            order.productionWarehouseId = warehouse.id;
            workBodegaField.setText(warehouse.name);
            rawBodegaField.setText(warehouse.name);
            productionBodegaField.setText(warehouse.name);
        }
        catch(Exception e){
            UtilI.showError(this, e); return;
        }    
        
        // Clearing saved re-enables Save and Cancel and hides the saved label at the next
        // updateControls.
        printRequested = false;
        pdfCreated = false;
        saved = false;
        stepLimit = 3;
        updateControls();     
    }
    
    /**
     * Builds the widget tree with absolute positions: three main tabs above a Back/Next/Cancel
     * bar, with this dialog registered as listener on every button and on both tables. The tab
     * order must match the step numbers: tab 0 holds the order data, tab 1 the warehouses and
     * operator, tab 2 the preview, save and print controls.
     */
    private void initComponents() {
        groupA = new javax.swing.ButtonGroup();
        groupB = new javax.swing.ButtonGroup();
        groupC = new javax.swing.ButtonGroup();
        rootPanel = new javax.swing.JPanel();
        mainTabs = new javax.swing.JTabbedPane();
        dataPanel = new javax.swing.JPanel();
        datePanel = new javax.swing.JPanel();
        dateLabel = new javax.swing.JLabel();
        dateField = new javax.swing.JTextField();
        browseDateButton = new javax.swing.JButton();
        totalsPanel = new javax.swing.JPanel();
        netLabel = new javax.swing.JLabel();
        vatLabel = new javax.swing.JLabel();
        totalLabel = new javax.swing.JLabel();
        netField = new javax.swing.JTextField();
        vatField = new javax.swing.JTextField();
        totalField = new javax.swing.JTextField();
        exemptLabel = new javax.swing.JLabel();
        exemptField = new javax.swing.JTextField();
        taxLabel = new javax.swing.JLabel();
        taxField = new javax.swing.JTextField();
        subtotalLabel = new javax.swing.JLabel();
        subtotalField = new javax.swing.JTextField();
        otherTotalsLabel = new javax.swing.JLabel();
        addPanel = new javax.swing.JPanel();
        addLabel = new javax.swing.JLabel();
        addProductButton = new javax.swing.JButton();
        detailTabs = new javax.swing.JTabbedPane();
        productPanel = new javax.swing.JPanel();
        productScroll = new javax.swing.JScrollPane();
        productTable = new javax.swing.JTable();
        rawPanel = new javax.swing.JPanel();
        rawScroll = new javax.swing.JScrollPane();
        rawTable = new javax.swing.JTable();
        notesPanel = new javax.swing.JPanel();
        notesScroll = new javax.swing.JScrollPane();
        notesArea = new javax.swing.JTextArea();
        extraTab = new javax.swing.JPanel();
        extraDataPanel = new javax.swing.JPanel();
        workBodegaPanel = new javax.swing.JPanel();
        workBodegaLabel = new javax.swing.JLabel();
        workBodegaField = new javax.swing.JTextField();
        browseWorkButton = new javax.swing.JButton();
        rawBodegaPanel = new javax.swing.JPanel();
        rawBodegaLabel = new javax.swing.JLabel();
        rawBodegaField = new javax.swing.JTextField();
        browseRawButton = new javax.swing.JButton();
        productionBodegaPanel = new javax.swing.JPanel();
        productionBodegaLabel = new javax.swing.JLabel();
        productionBodegaField = new javax.swing.JTextField();
        browseProductionButton = new javax.swing.JButton();
        operatorPanel = new javax.swing.JPanel();
        operatorLabel = new javax.swing.JLabel();
        operatorField = new javax.swing.JTextField();
        browseOperatorButton = new javax.swing.JButton();
        clearOperatorButton = new javax.swing.JButton();
        printPanel = new javax.swing.JPanel();
        printButton = new javax.swing.JButton();
        step1Label = new javax.swing.JLabel();
        previewPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        step2Label = new javax.swing.JLabel();
        emailButton = new javax.swing.JButton();
        locationLabel = new javax.swing.JLabel();
        locationField = new javax.swing.JTextField();
        savedLabel = new javax.swing.JLabel();
        pagerPanel = new javax.swing.JPanel();
        pageLabel = new javax.swing.JLabel();
        spacerPanel = new javax.swing.JPanel();
        prevPageButton = new javax.swing.JButton();
        nextPageButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        backButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window disposes the dialog whatever step it is on, and no reset or save
        // runs.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Orden de Producción");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        rootPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        datePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fecha de Emisión", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        datePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        dateLabel.setText("Emisión");
        datePanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        // The date field cannot be typed into; only chooseDate changes it, so it always matches
        // order.issueDate.
        dateField.setEditable(false);
        datePanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 90, -1));

        browseDateButton.setText("...");
        browseDateButton.addActionListener(this);
        datePanel.add(browseDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 27, -1, -1));

        dataPanel.add(datePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 279, 63));

        totalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        totalsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        netLabel.setText("Neto");
        totalsPanel.add(netLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 50, -1, -1));

        vatLabel.setText("IVA");
        totalsPanel.add(vatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 70, -1, -1));

        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 110, -1, -1));

        netField.setEditable(false);
        netField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(netField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 50, 80, -1));

        vatField.setEditable(false);
        vatField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(vatField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 70, 80, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 110, 80, -1));

        exemptLabel.setText("Exento");
        totalsPanel.add(exemptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 30, -1, -1));

        exemptField.setEditable(false);
        exemptField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(exemptField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 30, 80, -1));

        taxLabel.setText("+ IMP.");
        totalsPanel.add(taxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 90, -1, -1));

        taxField.setEditable(false);
        taxField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(taxField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 90, 80, -1));

        subtotalLabel.setText("SubTotal");
        totalsPanel.add(subtotalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        subtotalField.setEditable(false);
        subtotalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(subtotalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 63, 81, -1));

        otherTotalsLabel.setText("(otros totales son sólo referencia.)");
        totalsPanel.add(otherTotalsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        dataPanel.add(totalsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 9, 387, 153));

        addPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        addLabel.setText("AGREGAR :  ");
        addPanel.add(addLabel);

        addProductButton.setText("Producto");
        addProductButton.addActionListener(this);
        addPanel.add(addProductButton);

        dataPanel.add(addPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 414, 513, 36));

        productPanel.setPreferredSize(new java.awt.Dimension(468, 432));
        productPanel.setLayout(new java.awt.BorderLayout());

        // Starts with no rows and no columns; fillProductTable installs the real rows and headings
        // on every refresh.
        productTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Pressing Delete or double-clicking on this table reaches removeProductOnKey or
        // editProductOnClick through keyPressed and mouseClicked.
        productTable.addKeyListener(this);
        productTable.addMouseListener(this);
        productScroll.setViewportView(productTable);

        productPanel.add(productScroll, java.awt.BorderLayout.CENTER);

        detailTabs.addTab("A Producir", productPanel);

        rawPanel.setLayout(new java.awt.BorderLayout());

        // fillRawTable replaces this model as soon as resetFields runs in the constructor.
        rawTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        rawTable.addKeyListener(this);
        rawTable.addMouseListener(this);
        rawScroll.setViewportView(rawTable);

        rawPanel.add(rawScroll, java.awt.BorderLayout.CENTER);

        detailTabs.addTab("Materias Primas", rawPanel);

        notesPanel.setLayout(new java.awt.BorderLayout());

        notesArea.setFont(new java.awt.Font("Courier", 0, 12));
        notesScroll.setViewportView(notesArea);

        notesPanel.add(notesScroll, java.awt.BorderLayout.CENTER);

        detailTabs.addTab("Notas", notesPanel);

        dataPanel.add(detailTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 180, 693, 225));

        mainTabs.addTab("Datos Orden", dataPanel);

        // With a null layout, children of extraTab show only once setBounds gives them a size.
        extraTab.setLayout(null);

        extraDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        extraDataPanel.setLayout(new javax.swing.BoxLayout(extraDataPanel, javax.swing.BoxLayout.Y_AXIS));

        workBodegaPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        workBodegaLabel.setText("Bodega de Trabajo");
        workBodegaPanel.add(workBodegaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        workBodegaField.setEditable(false);
        workBodegaPanel.add(workBodegaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 270, -1));

        browseWorkButton.setText("...");
        browseWorkButton.addActionListener(this);
        workBodegaPanel.add(browseWorkButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        extraDataPanel.add(workBodegaPanel);

        rawBodegaPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        rawBodegaLabel.setText("Bodega Mat. Primas");
        rawBodegaPanel.add(rawBodegaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        rawBodegaField.setEditable(false);
        rawBodegaPanel.add(rawBodegaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 270, -1));

        browseRawButton.setText("...");
        browseRawButton.addActionListener(this);
        rawBodegaPanel.add(browseRawButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        extraDataPanel.add(rawBodegaPanel);

        productionBodegaPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        productionBodegaLabel.setText("Bodega Producción");
        productionBodegaPanel.add(productionBodegaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        productionBodegaField.setEditable(false);
        productionBodegaPanel.add(productionBodegaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 270, -1));

        browseProductionButton.setText("...");
        browseProductionButton.addActionListener(this);
        productionBodegaPanel.add(browseProductionButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        extraDataPanel.add(productionBodegaPanel);

        operatorPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        operatorLabel.setText("Encargado");
        operatorPanel.add(operatorLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        operatorField.setEditable(false);
        operatorPanel.add(operatorField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 270, -1));

        browseOperatorButton.setText("...");
        browseOperatorButton.addActionListener(this);
        operatorPanel.add(browseOperatorButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        clearOperatorButton.setText("x");
        clearOperatorButton.addActionListener(this);
        operatorPanel.add(clearOperatorButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 9, -1, -1));

        extraDataPanel.add(operatorPanel);

        extraTab.add(extraDataPanel);
        // extraTab has no layout manager, so without these bounds the panel would have zero size.
        extraDataPanel.setBounds(90, 117, 540, 162);

        mainTabs.addTab("Más Datos", extraTab);

        printPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        printPanel.add(printButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 306, -1, -1));

        step1Label.setForeground(new java.awt.Color(0, 0, 255));
        step1Label.setText("PASO 1: GUARDAR");
        printPanel.add(step1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 162, -1, -1));

        previewPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Preview", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        previewPanel.setLayout(new java.awt.BorderLayout());
        printPanel.add(previewPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 370, 405));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        printPanel.add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(531, 207, -1, -1));

        step2Label.setForeground(new java.awt.Color(0, 0, 255));
        step2Label.setText("PASO 2: IMPRIMIR");
        printPanel.add(step2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 270, -1, -1));

        emailButton.setText("Enviar PDF por E-mail");
        emailButton.addActionListener(this);
        printPanel.add(emailButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 81, -1, -1));

        locationLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        locationLabel.setForeground(new java.awt.Color(0, 160, 0));
        locationLabel.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
        printPanel.add(locationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 396, -1, -1));

        locationField.setEditable(false);
        printPanel.add(locationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 414, 306, -1));

        savedLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        savedLabel.setForeground(new java.awt.Color(0, 160, 0));
        savedLabel.setText("ORDEN GUARDADA CON NÚMERO ...");
        printPanel.add(savedLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 234, -1, -1));

        // goNext and the page buttons overwrite this text with the real page count.
        pageLabel.setText("Página 1 de 1");
        pagerPanel.add(pageLabel);
        pagerPanel.add(spacerPanel);

        prevPageButton.setText("<");
        prevPageButton.addActionListener(this);
        pagerPanel.add(prevPageButton);

        nextPageButton.setText(">");
        nextPageButton.addActionListener(this);
        pagerPanel.add(nextPageButton);

        printPanel.add(pagerPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 414, 342, 27));

        mainTabs.addTab("Impresión", printPanel);

        rootPanel.add(mainTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 720, 480));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        backButton.setText("< Atrás");
        backButton.addActionListener(this);
        buttonPanel.add(backButton);

        nextButton.setText("Siguiente >");
        nextButton.addActionListener(this);
        buttonPanel.add(nextButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        rootPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 477, 320, 30));

        getContentPane().add(rootPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 729, 513));

        pack();
    }                        

    /**
     * Sends each button press to its handler by comparing the source with the widget fields; a
     * source not listed does nothing. Each handler receives the event, but none of them reads it.
     */
    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource()==browseDateButton)
            chooseDate(evt);
        else if(evt.getSource()==addProductButton)
            addProduct(evt);
        else if(evt.getSource()==browseWorkButton)
            chooseWorkBodega(evt);
        else if(evt.getSource()==browseRawButton)
            chooseRawBodega(evt);
        else if(evt.getSource()==browseProductionButton)
            chooseProductionBodega(evt);
        else if(evt.getSource()==browseOperatorButton)
            chooseOperator(evt);
        else if(evt.getSource()==clearOperatorButton)
            clearOperator(evt);
        else if(evt.getSource()==printButton)
            requestPrint(evt);
        else if(evt.getSource()==saveButton)
            saveOrder(evt);
        else if(evt.getSource()==emailButton)
            emailPdf(evt);
        else if(evt.getSource()==prevPageButton)
            showPreviousPage(evt);
        else if(evt.getSource()==nextPageButton)
            showNextPage(evt);
        else if(evt.getSource()==backButton)
            goBack(evt);
        else if(evt.getSource()==nextButton)
            goNext(evt);
        else if(evt.getSource()==cancelButton)
            cancel(evt);
       
    }                        

    /**
     * Only the two tables are registered for keys here; each handler ignores every key except
     * Delete.
     */
    public void keyPressed(KeyEvent evt) {
        if(evt.getSource()==productTable)
            removeProductOnKey(evt);
        else if(evt.getSource()==rawTable)
            removeRawOnKey(evt);       
    }                     

    /**
     * Required by KeyListener; releases and typed characters need no handling.
     */
    public void keyReleased(KeyEvent evt) {
    }                    

    public void keyTyped(KeyEvent evt) {
    }                  

    /**
     * Each handler acts only on a double-click, so single clicks just select a row.
     */
    public void mouseClicked(MouseEvent evt) {
        if(evt.getSource()==productTable)
            editProductOnClick(evt);
         else if(evt.getSource()==rawTable)
            editRawOnClick(evt);
    }                    

    /**
     * Required by MouseListener; only clicks matter here.
     */
    public void mouseEntered(MouseEvent evt) {
    }                    

    public void mouseExited(MouseEvent evt) {
    }                   

    public void mousePressed(MouseEvent evt) {
    }                    

    public void mouseReleased(MouseEvent evt) {
    }
    
    
    /**
     * Removes the selected raw-material row when Delete is pressed. The table row index is used as
     * an index into order.getRawMaterials(), so this relies on the table rows and that list being
     * in the same order. The line and sub-line numbers of that entry tell removeRawMaterial which
     * component to drop.
     */
    private void removeRawOnKey(KeyEvent evt) {
        if (evt.getKeyCode() != KeyEvent.VK_DELETE)
            return;

         int index = rawTable.getSelectedRow();
         if(index==-1)
            return;
         
         DocumentLine ln = (DocumentLine) order.getRawMaterials().get(index);
         order.removeRawMaterial(ln.lineNumber, ln.subLineNumber);
         // Recomputed totals and both tables are redrawn, so the deleted row disappears and the
         // indexes match the list again.
         refreshTotals();
         updateControls();
    }

    /**
     * On a double-click, opens LineItemDialog2 in edit mode (last argument true) on the selected
     * raw-material line. A null result means the edit was cancelled and the order is left alone;
     * otherwise the same line object passed to the dialog is handed to updateRawMaterial under its
     * line and sub-line numbers.
     */
    private void editRawOnClick(MouseEvent evt) {
        if ( evt.getClickCount() != 2 )
            return;

        int index = rawTable.getSelectedRow();
        if (index==-1)
            return;

        DocumentLine ln = (DocumentLine) order.getRawMaterials().get(index);
        LineItemDialog2 dlg2 = new LineItemDialog2(this, true, ln, order, stepLimit, true);
        if(dlg2.getResult()==null)
            return;
       
        order.updateRawMaterial(ln, ln.lineNumber, ln.subLineNumber);
        this.refreshTotals();
        updateControls();         
    }

    /**
     * Sets the operator id back to 0, the value meaning no operator, which also disables this
     * clear button at the next updateControls.
     */
    private void clearOperator(ActionEvent evt) {
        order.operatorId = 0;
        operatorField.setText("");
        updateControls();     
    }

    /**
     * The chosen employee is read right after the dialog is constructed; null means no choice, and
     * the current operator is kept.
     */
    private void chooseOperator(ActionEvent evt) {
        EmployeeSelectDialog dlg = new EmployeeSelectDialog(this, true);
      
        if ( dlg.getSelectedEmployee()==null )
            return;

        Employee emp = dlg.getSelectedEmployee();

        order.operatorId = emp.id;
        operatorField.setText(emp.name);
        updateControls();
    }

    /**
     * Choosing the work warehouse also overwrites the raw-material and production warehouses with
     * it. To use different warehouses, pick the work warehouse first and then change the other
     * two.
     */
    private void chooseWorkBodega(ActionEvent evt) {
        WarehouseSelectDialog dlg = new WarehouseSelectDialog(this, true);

        if (dlg.getResult()==null)
            return;

        Warehouse bodega = (Warehouse) dlg.getResult();

        order.workWarehouseId = bodega.id;
        workBodegaField.setText(bodega.name);

        order.rawWarehouseId = bodega.id;
        rawBodegaField.setText(bodega.name);

        order.productionWarehouseId = bodega.id;
        productionBodegaField.setText(bodega.name);
    }

    /**
     * Changes only the destination warehouse that goNext checks for a nonzero id; the other two
     * keep their values.
     */
    private void chooseProductionBodega(ActionEvent evt) {
       
        WarehouseSelectDialog dlg = new WarehouseSelectDialog(this, true);

        if (dlg.getResult()==null)
            return;

        Warehouse bodega = (Warehouse) dlg.getResult();     

        order.productionWarehouseId = bodega.id;
        productionBodegaField.setText(bodega.name);
     
    }

    /**
     * Changes only the raw-material warehouse, which goNext requires to be nonzero.
     */
    private void chooseRawBodega(ActionEvent evt) {
        WarehouseSelectDialog dlg = new WarehouseSelectDialog(this, true);

        if (dlg.getResult()==null)
            return;

        Warehouse bodega = (Warehouse) dlg.getResult();

        order.rawWarehouseId = bodega.id;
        rawBodegaField.setText(bodega.name);

    }

    /**
     * Moves forward one page and shows a one-based page number, so index 0 of 4 pages reads
     * "Página 1 de 4". updateControls then disables the forward button on the last page, which
     * keeps the index in range.
     */
    private void showNextPage(ActionEvent evt) {
        pager.setPage( pager.getPage()+1 );

        pageLabel.setText("Página " + (pager.getPage()+1) + 
        " de " + pager.getPageCount() );

        repaint();
        updateControls();
    }

    /**
     * Mirror of showNextPage; the back button is disabled at index 0, so the index never goes
     * below 0 through this path.
     */
    private void showPreviousPage(ActionEvent evt) {
        pager.setPage( pager.getPage()-1 );

        pageLabel.setText("Página " + (pager.getPage()+1) + 
        " de " + pager.getPageCount() );

        this.repaint(); 
        updateControls();     
    }

    /**
     * Exports the order to a PDF in the work directory, named with the order number (order 57
     * gives vale_consumo_57.pdf). It copies the quoted path to the clipboard and opens an e-mail
     * draft whose subject names the order number. If the export fails, the method returns before
     * pdfCreated or any label changes.
     */
    private void emailPdf(ActionEvent evt) {
        try{
            pager.exportPdf( Util.getWorkDir()  + File.separator + 
            "vale_consumo_" + order.number + ".pdf");
        }
        catch(Exception e){
            UtilI.showError(this, e); return;
        }

        File nif = new File( Util.getWorkDir()  + File.separator + "vale_consumo_" + 
        order.number + ".pdf");

        pdfCreated=true;     

        // Turns each separator into '>', each '>>' into one '>', and then turns '>' back into
        // separators, so a doubled separator collapses: dir//vale_consumo_57.pdf becomes
        // dir/vale_consumo_57.pdf.
        String path = nif.getAbsolutePath().replace(File.separatorChar, '>' ).replace(">>", ">").replace('>', File.separatorChar);

        // Double quotes keep a path with spaces as one piece when it is pasted.
        String x="\"" + path + "\"";
        copiedToClipboard=true;

        // If the clipboard copy fails, the label and field switch to showing the path, and
        // copiedToClipboard goes back to false so updateControls makes the field visible.
        try{
            UtilI.copyToClipboard(x);
        }
        catch(Exception e){
            //mostrar el path para copy/paste
            locationLabel.setText( "UBICACIÓN DE ARCHIVO GENERADO :" );
            locationField.setText( path );
            copiedToClipboard=false;
        }

        if(copiedToClipboard)
            locationLabel.setText("UBICACIÓN DE ARCHIVO EN PORTAPAPELES");        

        // Opens the mail draft after the file and its path are ready, so the file can be attached
        // from the clipboard path.
        UtilI.composeEmail("", "Orden de Producción, No." + order.number, "");

      
        updateControls();
    }

    /**
     * Records the processing time only once, so a retry after a failure keeps the first stamp. It
     * sends the order to the server and stores the returned number in order.number. On success it
     * clears serverError, sets saved, shows the number, and rebuilds the pager's pages after the
     * number is set.
     */
    private void saveOrder(ActionEvent evt) {
        if(order.processingDate==0) //fecha de procesamiento
            order.processingDate = System.currentTimeMillis();
       
        try{
          order.number = AppContext.CatalogService.saveProductionOrder(AppContext.Session, order);
        }
        catch(Exception e){
            // Only a RemoteException counts as a server error that blocks navigation; any other
            // failure just shows its message and leaves the dialog as it was.
            if(e instanceof java.rmi.RemoteException){
                serverError=true;
                updateControls();
            }

            UtilI.showError(this, e); return;
        }

      

        serverError=false;
        saved=true;
     
        savedLabel.setText("ORDEN GUARDADA CON NÚMERO " + order.number);
        pager.buildPages();
        updateControls();
    }

    /**
     * printRequested is set only when sendToPrinter returns true, so a print that was cancelled or
     * failed still triggers the confirmation on finish. Focus then moves to the finish button.
     */
    private void requestPrint(ActionEvent evt) {
        if(!pager.sendToPrinter())
            return;

        printRequested=true;
        nextButton.requestFocus();
        
    }

    /**
     * Adds one product line. It asks for a quantity (default 1), lets the user pick a product,
     * loads its component list, and refuses a product with no components. After the line dialog
     * confirms, each component's per-unit quantity is multiplied by the line quantity before the
     * order stores the line; cancelling at any prompt leaves the order unchanged.
     */
    private void addProduct(ActionEvent evt) {
        BigDecimal cantidad = UtilI.askDecimal(
                this, "Cantidad", "1", 0L, false, DocumentTypes.quantityDecimals);
        if(cantidad==null)
            return;

        DocumentLine ln = new DocumentLine();
        // Line numbers are zero-based positions: with two lines already in the order, the new line
        // gets 2.
        ln.lineNumber = order.lines.size(); // número de línea
        ln.quantity = cantidad;
        // Keeps the quantity as first entered, even if the line dialog later changes quantity.
        ln.initialQuantity = ln.quantity;

        ProductSearchDialog dlg = new ProductSearchDialog(this, true );
        if(dlg.getSelectedProduct()==null)
            return;

        Product2 prod = dlg.getSelectedProduct();

           try{
           
            // The component list is reloaded from the server each time, so the multiplication
            // below starts from the per-unit quantities and not from a list already scaled by an
            // earlier add.
            prod.components = AppContext.CatalogService.getComponents(AppContext.Session, prod.id);
            }
            catch(Exception e){
                UtilI.showError(this, e);  return;
            }

            if(prod.components.size()==0){
                UtilI.showMessage(this, 
                    "El producto indicado no tiene registradas MATERIAS PRIMAS");
                return;
            }
        
        ln.description = prod.description;
        ln.productId = prod.id;
        ln.productCode = prod.code;
        ln.unit = prod.unit.name;
        ln.unitCost = prod.cost;
        ln.tax = new Impuesto(prod.taxId);

        // Opens the new line in add mode (last argument false); the dialog may change ln.quantity,
        // and the scaling below reads it only after the dialog closes.
        LineItemDialog2 ldlg2 = new LineItemDialog2(
                this, true, ln, order, stepLimit, false);

        if(ldlg2.getResult()==null)
            return;

        // cantidad por receta (unidad)
        // cantidad de orden x receta = materia prima
        for ( int i=0; i<prod.components.size(); i++) {
            // Per-unit quantity times the order quantity, rounded to 4 decimals: 0.25 per unit for
            // 12 units gives 3.0000, and 0.3333 for 3 units gives 0.9999.
            BigDecimal itemMP = ((BomComponent) prod.components.get(i)).quantity;
            itemMP = itemMP.multiply(ln.quantity);
            itemMP = Util.round(itemMP, 4);

            ((BomComponent) prod.components.get(i)).quantity = itemMP;
        }

        order.addProduct(ln, prod.components);
        refreshTotals();
        updateControls();        
    }

    /**
     * Deletes the selected product when Delete is pressed, passing the table row index straight to
     * removeProduct, so the table order must match order.getProducts().
     */
    private void removeProductOnKey(KeyEvent evt) {
        if(evt.getKeyCode()!=KeyEvent.VK_DELETE)
            return;

        int index = productTable.getSelectedRow();

        if(index==-1)
            return;

        order.removeProduct(index);
        refreshTotals();
        updateControls();
    }

    /**
     * On a double-click, opens the selected product line in edit mode and writes it back at the
     * same index if the dialog returns a result; a null result leaves the order unchanged.
     */
    private void editProductOnClick(MouseEvent evt) {
        if(evt.getClickCount()!=2)
            return;
        int index = productTable.getSelectedRow();
        if (index==-1)
            return;

        DocumentLine ln = (DocumentLine) order.getProducts().get(index);
        LineItemDialog2 ld = new LineItemDialog2(
                this, true, ln, order, stepLimit, true);
        if(ld.getResult()==null)
            return;
        order.updateProduct(ln, index);
        refreshTotals();
        updateControls();
    }

    /**
     * Back is enabled only for step 1 or above and before saving, so step never drops below 0. The
     * preview is loaded again when the user next leaves step 1.
     */
    private void goBack(ActionEvent evt) {
        step--;
        updateControls();
    }

    /**
     * Rebuilds the product table from order.getProducts() with a one-based number, the quantity
     * and the description. "(*)" is put before any description that differs from the product's
     * current catalog description. There is one server lookup per line that has a product; if any
     * lookup fails, the error is shown and the table keeps its previous contents.
     */
    private void fillProductTable(){
        Vector v= order.getProducts();
        Informe rdat = new Informe();

        for(int i=0; i<v.size(); i++){
            DocumentLine ln = (DocumentLine) v.get(i);
            Object[] obj= new Object[3];
            obj[0]=(i+1) + ".-";
            obj[1]=ln.quantity;
            obj[2]=ln.description;

            // A product id of 0 skips the catalog lookup, so that line's description is shown
            // unmarked.
            if(ln.productId!=0){            
                String ITEM;
                try{              
                    ITEM = AppContext.CatalogService.getProductDescription(AppContext.Session, ln.productId);
                }
                catch(Exception e){
                    UtilI.showError(this, e); return;
                }
                if(!ITEM.equals(ln.description)){
                  obj[2] = "(*)" + ln.description;
                }
            }
            rdat.agregarFila(Util.toVector(obj));
        }

        rdat.setTitulosColumnas( new String[]{ "N", "Cantidad", "Ítem" } );
        // Column 1 holds quantities; the widths sum to 100 (5+11+84).
        rdat.setTipoCol(1, Informe.COL_CANT);
        rdat.formatearCifras( new int[]{ 1 } );
        int[] widths = { 5, 11, 84};

        UtilI.fillTable(productTable, widths, rdat);
    }

    /**
     * Lists every component of every order line as one row, keyed by the line number N and the
     * component number n, both one-based, followed by quantity, description, unit cost and total.
     * Unlike the product table, every component is looked up in the catalog; one failed lookup
     * shows the error and leaves the table unchanged.
     */
    private void fillRawTable(){
        Informe rdat= new Informe();
        for(int i=0; i<order.lines.size(); i++ ){
            DocumentLine ln = (DocumentLine) order.lines.get(i);
            for (int j=0; j<ln.components.size(); j++){
                DocumentLine sl = (DocumentLine) ln.components.get(j);
                Object[] obj = new Object[6];
                obj[0] = (i+1) + ".-";
                obj[1] = (j+1) + ".-";
                obj[2] = sl.quantity;
                obj[3] = sl.description;
                obj[4] = sl.unitCost;
                obj[5] = sl.total;            

                String ITEM;
                try{                   
                   ITEM = AppContext.CatalogService.getProductDescription(AppContext.Session, sl.productId);
                }
                catch(Exception e){
                    UtilI.showError(this, e); return;
                }

                if( !ITEM.equals(sl.description) )
                    obj[3] = "(*)" + sl.description;
                rdat.agregarFila( Util.toVector(obj) );
            }
        }

        rdat.setTitulosColumnas( new String[]{ "N", "n", "Cantidad", "Ítem", "Costo Unit.", "Total" } );
        rdat.setTipoCol(2, Informe.COL_CANT);
        // Columns 2, 4 and 5 (quantity, unit cost and total) are formatted as figures; the widths
        // below also sum to 100.
        rdat.formatearCifras( new int[]{ 2, 4, 5 } );

       int[] tableFormat = {5, 5, 11, 57, 11, 11 };
       UtilI.fillTable(rawTable, tableFormat, rdat);
    }

    /**
     * Clears the date, totals, warehouse, operator and notes fields, then refills both tables from
     * the current order. resetOrder fills all three warehouse fields right after this call.
     */
    private void resetFields(){
        if(order.issueDate!=null)
            dateField.setText(order.issueDate + "");
        else
            dateField.setText("");

        subtotalField.setText("0");
        exemptField.setText("0");
        netField.setText("0");
        vatField.setText("0");
        taxField.setText("0");
        totalField.setText("0");
        //bodegas
        rawBodegaField.setText("");
        productionBodegaField.setText("");
        //operador
        operatorField.setText("");
        //notas
        notesArea.setText("");

        fillProductTable();
    
        fillRawTable();

    }

    /**
     * Shows the order's totals and redraws both tables. The subtotal is net plus exempt, each cut
     * to whole units by longValue: net 1500.75 and exempt 200.50 show 1700, while the other fields
     * show the full decimals.
     */
    private void refreshTotals(){
        //mostrar totales en la ventana :)        
        subtotalField.setText("" + (order.totals.net.longValue() + order.totals.exempt.longValue()));
        exemptField.setText(order.totals.exempt + "");
        netField.setText(order.totals.net + "");
        vatField.setText(order.totals.vat + "");
        taxField.setText(order.totals.otherTaxes + "");
        totalField.setText(order.totals.total + "");

        fillProductTable();
    
        fillRawTable();
    }

    /**
     * Opens the date dialog on the current issue date; a null result means cancelled and the date
     * is kept.
     */
    private void chooseDate(ActionEvent evt){
        VObtFecha dlg = new VObtFecha(this, true, order.issueDate);
        if(dlg.get()==null)
            return;
        order.issueDate = dlg.get();
        dateField.setText(order.issueDate + "");
    }

    /**
     * Checks the current step before moving on. Step 0 needs at least one product and copies the
     * formatted notes into the order. Step 1 needs raw and production warehouses and passes the
     * order to the pager for preview. Step 2 finishes: it asks for confirmation if nothing was
     * printed or exported, then starts a new order instead of advancing.
     */
    private void goNext(ActionEvent evt) {
     
        UtilI.commitEdits(this);
        
        if(step==0){                        
            if(order.getProducts().size()==0){
                UtilI.showMessage(this,"Debe agregar algún Detalle.");
                return;
            }
           
            // Notes are copied into the order only when leaving step 0, so text typed there
            // reaches the order only through Next.
            order.notes = Util.formatear(notesArea.getText());
        }
        else if(step==1){
            if (order.rawWarehouseId==0){
                UtilI.showMessage(this,"Indique la bodega con las materias primas");
                return;
            }
            if (order.productionWarehouseId==0){
                UtilI.showMessage(this, "Indique la bodega de destino");
                return;
            }

            // The order is loaded again each time step 1 is left, so going back, editing and
            // pressing Next again updates the preview and page count.
            pager.loadOrder(order);
            pageLabel.setText("Página " + 
            (pager.getPage()+1) + " de " + pager.getPageCount() );
        }
        
        else if(step==2){
            // Both flags false means neither printing nor PDF export succeeded; declining the
            // prompt stays on step 2 with the saved order.
            if(! (printRequested||pdfCreated) )
                if(! UtilI.confirm(this, "No ha impreso, desea aún así terminar?") )
                    return;
            
            // The return skips step++ because resetOrder has already set step to 0 and refreshed
            // the controls.
            resetOrder();            
            return;
        }
        step++;
        updateControls();
    }

    /**
     * Drops the unsaved order and starts a new one with the same issue date; Cancel is disabled
     * once the order is saved.
     */
    private void cancel(ActionEvent evt) {
         resetOrder();
    }

    // Variables declaration - do not modify                     
    private javax.swing.JButton backButton;
    private javax.swing.JButton browseDateButton;
    private javax.swing.JButton browseRawButton;
    private javax.swing.JButton browseWorkButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton browseOperatorButton;
    private javax.swing.JButton browseProductionButton;
    private javax.swing.ButtonGroup groupA;
    private javax.swing.ButtonGroup groupB;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton emailButton;
    private javax.swing.JButton printButton;
    private javax.swing.JButton nextPageButton;
    private javax.swing.JButton prevPageButton;
    private javax.swing.JButton addProductButton;
    private javax.swing.JButton clearOperatorButton;
    private javax.swing.JButton nextButton;
    private javax.swing.JLabel addLabel;
    private javax.swing.JLabel step2Label;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JLabel subtotalLabel;
    private javax.swing.JLabel exemptLabel;
    private javax.swing.JLabel step1Label;
    private javax.swing.JLabel taxLabel;
    private javax.swing.JLabel otherTotalsLabel;
    private javax.swing.JLabel netLabel;
    private javax.swing.JLabel vatLabel;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JPanel dataPanel;
    private javax.swing.JPanel notesPanel;
    private javax.swing.JPanel pagerPanel;
    private javax.swing.JPanel productPanel;
    private javax.swing.JPanel spacerPanel;
    private javax.swing.JPanel totalsPanel;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JPanel rawPanel;
    private javax.swing.JPanel printPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane rawScroll;
    private javax.swing.JScrollPane notesScroll;
    private javax.swing.JTabbedPane detailTabs;
    private javax.swing.JLabel rawBodegaLabel;
    private javax.swing.JLabel productionBodegaLabel;
    private javax.swing.JLabel workBodegaLabel;
    private javax.swing.JLabel operatorLabel;
    private javax.swing.JLabel pageLabel;
    /**
     * Shows the number returned by saveOrder and is visible only while saved is true.
     */
    private javax.swing.JLabel savedLabel;
    private javax.swing.JLabel locationLabel;
    private javax.swing.JPanel addPanel;
    private javax.swing.JPanel productionBodegaPanel;
    private javax.swing.JPanel rawBodegaPanel;
    private javax.swing.JPanel workBodegaPanel;
    private javax.swing.JPanel operatorPanel;
    private javax.swing.JPanel datePanel;
    private javax.swing.JPanel extraDataPanel;
    private javax.swing.JPanel extraTab;
    private javax.swing.JPanel previewPanel;
    private javax.swing.JTabbedPane mainTabs;
    private javax.swing.ButtonGroup groupC;
    private javax.swing.JScrollPane productScroll;
    private javax.swing.JTable productTable;
    private javax.swing.JTable rawTable;
    private javax.swing.JTextField productionBodegaField;
    private javax.swing.JTextField rawBodegaField;
    private javax.swing.JTextField workBodegaField;
    private javax.swing.JTextArea notesArea;
    private javax.swing.JTextField operatorField;
    private javax.swing.JTextField exemptField;
    /**
     * Shows order.issueDate as text; only chooseDate and resetFields write it.
     */
    private javax.swing.JTextField dateField;
    private javax.swing.JTextField taxField;
    private javax.swing.JTextField vatField;
    private javax.swing.JTextField netField;
    /**
     * Holds the PDF path for copying by hand when the clipboard copy fails.
     */
    private javax.swing.JTextField locationField;
    private javax.swing.JTextField subtotalField;
    private javax.swing.JTextField totalField;
    // End of variables declaration                   
}
