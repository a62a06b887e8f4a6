/*
 * Swing dialog to look up, edit, annul, delete, print and renumber a production order, with its
 * products and raw materials in two tables. Both constructors call load, which builds the widgets,
 * fetches the document types, and then either asks for an order number or fetches the given one.
 * All handlers share one order object and an int mode (adding, consulting or editing). After any
 * action that changes either, refreshButtons works out again which controls are enabled. Server
 * calls go through AppContext.CatalogService with AppContext.Session, and each writing handler
 * shows the error and returns before it changes the order or mode.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.ProductionOrder;
import facturacion.ent.Warehouse;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Consulta Orden de Producción
 */
@SuppressWarnings("serial")
public class ProductionOrderDialog extends JDialog implements ActionListener, MouseListener {
	
    /**
     * Opens with no order. load(-1) creates a blank order, starts in adding mode and asks the user
     * at once for an order number to look up.
     */
    public ProductionOrderDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        load(-1);
    }
    
    /**
     * Opens on a specific order number. load fetches and shows that order, and uses consulting
     * mode when findOrder succeeds.
     */
    public ProductionOrderDialog(JDialog parent, boolean modal, long orderNumber) {
        super(parent, modal);
        load(orderNumber);
    }
    
    /**
     * The order of steps matters. The widgets must exist before anything positions or fills them,
     * and the document types are loaded into the shared DocumentTypes.all before any order is
     * shown. If that load fails, the error is shown and the method returns without ever showing
     * the window.
     */
    private void load(long orderNumber) {
        initComponents();
        UtilI.centerPanel(moreDataPanel, additionalDataPanel);
        try {
            // DocumentTypes.all is reached through the class name, so this assignment replaces a
            // value shared by the whole client, not just by this dialog.
            DocumentTypes.all = AppContext.CatalogService.loadDocumentTypes(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // -1 comes only from the no-argument constructor. A blank order is created first because
        // refreshButtons reads its status, annulled and manager fields, and only then is the user
        // asked for a number.
        if (orderNumber==-1) {
            order = new ProductionOrder();
            mode=MODE_ADDING;
            refreshButtons();
            // searchOrder ignores its event argument, so null is passed. In the evaluation version
            // it only warns, and the window still opens on the blank order.
            searchOrder(null);
        } else {
    		// En versión de evaluación no puede revisar nada
    		if (UtilI.versionEvaluacion) {
    			// This branch disposes the dialog and returns before showWindow, so the window is
    			// never shown for a given order in the evaluation version.
    			UtilI.showWarning(this,"En versi\u00f3n de evaluaci\u00f3n no puede revisar orden de producci\u00f3n");
    			dispose();
    			return;
    		}
    		// findOrder fetches the order, applies the read permissions and fills the screen. The
    		// mode becomes consulting only when all of that succeeds.
    		if (findOrder(orderNumber)) mode=MODE_CONSULTING;
            else mode=MODE_ADDING;
            refreshButtons();
        }
        UtilI.showWindow(this);
    }
    
    /**
     * Works out every control's enabled state from mode and the current order in three layers: a
     * base rule per mode, then an override for annulled orders, then a permission override in
     * consulting mode. The later layers only ever disable, so they must stay after the base rules,
     * or the base rules would turn buttons back on. Several base rules read fields of order
     * directly.
     */
    private void refreshButtons() {
        cancelButton.setEnabled(mode==MODE_EDITING);
        searchButton.setEnabled(mode==MODE_CONSULTING||mode==MODE_ADDING);
        previewButton.setEnabled(mode==MODE_CONSULTING);
        printButton.setEnabled(mode==MODE_CONSULTING);
        editButton.setEnabled(mode==MODE_CONSULTING);
        saveButton.setEnabled(mode==MODE_EDITING);
        deleteButton.setEnabled(mode==MODE_CONSULTING);
        annulButton.setEnabled(mode==MODE_CONSULTING);
        dateButton.setEnabled(mode==MODE_EDITING);
        // A finished order cannot change status again, which matches the early return in
        // changeStatus.
        statusButton.setEnabled(mode==MODE_CONSULTING && order.status!=ProductionOrder.FINALIZADA);
        // The two dispatch guides can only be generated from a saved, non-annulled order that is
        // being consulted.
        workDispatchButton.setEnabled(mode==MODE_CONSULTING && order.annulled==0);
        finalDispatchButton.setEnabled(mode==MODE_CONSULTING && order.annulled==0);
        notesArea.setEditable(mode==MODE_EDITING);
        menuButton.setEnabled(mode==MODE_CONSULTING);
        correctNumberItem.setEnabled(mode==MODE_CONSULTING);
        generateMovementItem.setEnabled(mode==MODE_CONSULTING);
        // The work warehouse is locked once the order is finished, while the raw-material and
        // production warehouses stay editable in editing mode.
        workWarehouseButton.setEnabled(mode==MODE_EDITING && order.status!=ProductionOrder.FINALIZADA);
        rawWarehouseButton.setEnabled(mode==MODE_EDITING);
        productionWarehouseButton.setEnabled(mode==MODE_EDITING);
        managerButton.setEnabled(mode==MODE_EDITING);
        // The clear button is only offered when a manager is set. A manager value of 0 means none,
        // which is what clearManager writes.
        clearManagerButton.setEnabled(mode==MODE_EDITING && order.manager!=0);
		if (order!=null&&order.annulled==1) {
			// Si parece una NULA, solo permitimos las 3: Buscar, Eliminar (para que lo pueda volver a generar), Cancelar
			editButton.setEnabled(false);
			previewButton.setEnabled(false);
			printButton.setEnabled(false);
			annulButton.setEnabled(false);
			statusButton.setEnabled(false);
		}
		// Para los que no tienen permiso para ningun tipo de Orden de Producción configuramos estos botones
		if (mode==MODE_CONSULTING && !Permiso.ok(652) && (!Permiso.ok(651) || !UtilFechas.esHoy(order.emissionDate))) {
			editButton.setEnabled(false);
			statusButton.setEnabled(false);
			correctNumberItem.setEnabled(false);
			deleteButton.setEnabled(false);
			if (!Permiso.ok(650)) annulButton.setEnabled(false);
		}
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Every widget is created here before layout. All buttons and the two popup items send
        // their events to actionPerformed, while the two tables and the menu button send theirs to
        // the mouse handlers.
        contextMenu = new JPopupMenu();
        correctNumberItem = new JMenuItem();
        generateMovementItem = new JMenuItem();
        rootPanel = new JPanel();
        mainTabs = new JTabbedPane();
        mainDataPanel = new JPanel();
        emissionPanel = new JPanel();
        emissionLabel = new JLabel();
        emissionDateField = new JTextField();
        dateButton = new JButton();
        totalsPanel = new JPanel();
        netLabel = new JLabel();
        ivaLabel = new JLabel();
        totalLabel = new JLabel();
        netField = new JTextField();
        ivaField = new JTextField();
        totalField = new JTextField();
        exemptLabel = new JLabel();
        exemptField = new JTextField();
        taxLabel = new JLabel();
        taxField = new JTextField();
        subtotalLabel = new JLabel();
        subtotalField = new JTextField();
        noteLabel = new JLabel();
        orderTabs = new JTabbedPane();
        productionTabPanel = new JPanel();
        productionScroll = new JScrollPane();
        productionTable = new JTable();
        materialsTabPanel = new JPanel();
        materialsScroll = new JScrollPane();
        materialsTable = new JTable();
        notesTabPanel = new JPanel();
        notesScroll = new JScrollPane();
        notesArea = new JTextArea();
        numberLabel = new JLabel();
        numberField = new JTextField();
        nullLabel = new JLabel();
        stateLabel = new JLabel();
        stateField = new JTextField();
        statusButton = new JButton();
        additionalDataPanel = new JPanel();
        moreDataPanel = new JPanel();
        workWarehousePanel = new JPanel();
        workWarehouseLabel = new JLabel();
        workWarehouseField = new JTextField();
        workWarehouseButton = new JButton();
        rawWarehousePanel = new JPanel();
        rawWarehouseLabel = new JLabel();
        rawWarehouseField = new JTextField();
        rawWarehouseButton = new JButton();
        productionWarehousePanel = new JPanel();
        productionWarehouseLabel = new JLabel();
        productionWarehouseField = new JTextField();
        productionWarehouseButton = new JButton();
        managerPanel = new JPanel();
        managerLabel = new JLabel();
        managerField = new JTextField();
        managerButton = new JButton();
        clearManagerButton = new JButton();
        specialActionsPanel = new JPanel();
        workDispatchPanel = new JPanel();
        workDispatchFromLabel = new JLabel();
        workDispatchSourceLabel = new JLabel();
        workDispatchToLabel = new JLabel();
        workDispatchTargetLabel = new JLabel();
        workDispatchButton = new JButton();
        finalDispatchPanel = new JPanel();
        finalDispatchFromLabel = new JLabel();
        finalDispatchSourceLabel = new JLabel();
        finalDispatchToLabel = new JLabel();
        finalDispatchTargetLabel = new JLabel();
        finalDispatchButton = new JButton();
        deleteButton = new JButton();
        searchButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        annulButton = new JButton();
        previewButton = new JButton();
        printButton = new JButton();
        menuButton = new JButton();

        // The renumbering and stock-movement actions live in the popup, which is reached only
        // through the "..." menu button at the bottom right.
        correctNumberItem.setText("Corregir el n\u00famero del documento");
        correctNumberItem.addActionListener(this);

        contextMenu.add(correctNumberItem);

        generateMovementItem.setText("Generar Movimiento de Stock");
        generateMovementItem.addActionListener(this);

        contextMenu.add(generateMovementItem);

        // The content pane and most panels use the NetBeans AbsoluteLayout with fixed coordinates,
        // so any new widget needs explicit AbsoluteConstraints to appear.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Orden de Producci\u00f3n");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        rootPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        emissionPanel.setBorder(BorderFactory.createTitledBorder(null, "Fecha de Emisi\u00f3n", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        emissionPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        emissionLabel.setText("Emisi\u00f3n");
        emissionPanel.add(emissionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        emissionDateField.setEditable(false);
        emissionPanel.add(emissionDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 90, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);

        emissionPanel.add(dateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 27, -1, -1));

        mainDataPanel.add(emissionPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, 279, 63));

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        totalsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        netLabel.setText("Neto");
        totalsPanel.add(netLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 50, -1, -1));

        ivaLabel.setText("IVA");
        totalsPanel.add(ivaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 70, -1, -1));

        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 110, -1, -1));

        netField.setEditable(false);
        netField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(netField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 50, 80, -1));

        ivaField.setEditable(false);
        ivaField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(ivaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 70, 80, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 110, 80, -1));

        exemptLabel.setText("Exento");
        totalsPanel.add(exemptLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 30, -1, -1));

        exemptField.setEditable(false);
        exemptField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(exemptField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 30, 80, -1));

        taxLabel.setText("+ IMP.");
        totalsPanel.add(taxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(210, 90, -1, -1));

        taxField.setEditable(false);
        taxField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(taxField, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 90, 80, -1));

        subtotalLabel.setText("SubTotal");
        totalsPanel.add(subtotalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        subtotalField.setEditable(false);
        subtotalField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(subtotalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 63, 81, -1));

        noteLabel.setText("(otros totales son s\u00f3lo referencia.)");
        totalsPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        mainDataPanel.add(totalsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 54, 387, 153));

        productionTabPanel.setLayout(new BorderLayout());

        // An empty placeholder model. UtilI.fillTable gives the table its real columns and rows
        // when fillProductionTable runs.
        productionTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // A mouse listener rather than an action listener, because a double click on a row opens
        // the line editor through mouseClicked.
        productionTable.addMouseListener(this);

        productionScroll.setViewportView(productionTable);

        productionTabPanel.add(productionScroll, BorderLayout.CENTER);

        orderTabs.addTab("A Producir", productionTabPanel);

        materialsTabPanel.setLayout(new BorderLayout());

        // Designer placeholder rows and titles, shown only until fillMaterialsTable first runs.
        materialsTable.setModel(new DefaultTableModel(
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
        materialsTable.addMouseListener(this);

        materialsScroll.setViewportView(materialsTable);

        materialsTabPanel.add(materialsScroll, BorderLayout.CENTER);

        orderTabs.addTab("Materias Primas", materialsTabPanel);

        notesTabPanel.setLayout(new BorderLayout());

        notesArea.setFont(new java.awt.Font("Courier", 0, 12));
        notesScroll.setViewportView(notesArea);

        notesTabPanel.add(notesScroll, BorderLayout.CENTER);

        orderTabs.addTab("Notas", notesTabPanel);

        mainDataPanel.add(orderTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 225, 693, 198));

        numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        numberLabel.setText("N\u00famero");
        mainDataPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        numberField.setEditable(false);
        mainDataPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 70, -1));

        // The label is visible as built. clearFields hides it, and showOrder shows it again only
        // for an annulled order.
        nullLabel.setFont(new java.awt.Font("Tahoma", 1, 18));
        nullLabel.setText("NULA");
        mainDataPanel.add(nullLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 144, -1, -1));

        stateLabel.setText("Estado : ");
        mainDataPanel.add(stateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 18, -1, -1));

        stateField.setEditable(false);
        mainDataPanel.add(stateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(567, 18, 99, -1));

        statusButton.setText("...");
        statusButton.addActionListener(this);

        mainDataPanel.add(statusButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(666, 18, -1, -1));

        mainTabs.addTab("Datos Principales", mainDataPanel);

        // additionalDataPanel has a null layout, so moreDataPanel shows only because of the
        // explicit setBounds call below.
        additionalDataPanel.setLayout(null);

        moreDataPanel.setBorder(BorderFactory.createTitledBorder("M\u00e1s Datos"));
        moreDataPanel.setLayout(new BoxLayout(moreDataPanel, BoxLayout.Y_AXIS));

        workWarehousePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        workWarehouseLabel.setText("Bodega Trabajo");
        workWarehousePanel.add(workWarehouseLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        workWarehouseField.setEditable(false);
        workWarehousePanel.add(workWarehouseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 270, -1));

        workWarehouseButton.setText("...");
        workWarehouseButton.addActionListener(this);

        workWarehousePanel.add(workWarehouseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        moreDataPanel.add(workWarehousePanel);

        rawWarehousePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        rawWarehouseLabel.setText("Bodega Mat. Primas");
        rawWarehousePanel.add(rawWarehouseLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        rawWarehouseField.setEditable(false);
        rawWarehousePanel.add(rawWarehouseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 270, -1));

        rawWarehouseButton.setText("...");
        rawWarehouseButton.addActionListener(this);

        rawWarehousePanel.add(rawWarehouseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        moreDataPanel.add(rawWarehousePanel);

        productionWarehousePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        productionWarehouseLabel.setText("Bodega Producci\u00f3n");
        productionWarehousePanel.add(productionWarehouseLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        productionWarehouseField.setEditable(false);
        productionWarehousePanel.add(productionWarehouseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 270, -1));

        productionWarehouseButton.setText("...");
        productionWarehouseButton.addActionListener(this);

        productionWarehousePanel.add(productionWarehouseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        moreDataPanel.add(productionWarehousePanel);

        managerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        managerLabel.setText("Encargado");
        managerPanel.add(managerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        managerField.setEditable(false);
        managerPanel.add(managerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 270, -1));

        managerButton.setText("...");
        managerButton.addActionListener(this);

        managerPanel.add(managerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        clearManagerButton.setText("x");
        clearManagerButton.addActionListener(this);

        managerPanel.add(clearManagerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 9, -1, -1));

        moreDataPanel.add(managerPanel);

        additionalDataPanel.add(moreDataPanel);
        moreDataPanel.setBounds(108, 117, 528, 171);

        mainTabs.addTab("M\u00e1s Datos", additionalDataPanel);

        specialActionsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // The labels describe the two moves that generateWorkDispatch and generateFinalDispatch
        // check: raw materials to work, and work to the final production warehouse.
        workDispatchPanel.setBorder(BorderFactory.createTitledBorder("GENERACI\u00d3N DE GU\u00cdA DE DESPACHO A BODEGA DE TRABAJO"));
        workDispatchPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        workDispatchFromLabel.setText("DESDE :");
        workDispatchPanel.add(workDispatchFromLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        workDispatchSourceLabel.setText("Bodega Materias Primas");
        workDispatchPanel.add(workDispatchSourceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        workDispatchToLabel.setText("HASTA :");
        workDispatchPanel.add(workDispatchToLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 36, -1, -1));

        workDispatchTargetLabel.setText("Bodega de Trabajo");
        workDispatchPanel.add(workDispatchTargetLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 63, -1, -1));

        workDispatchButton.setText("Generar...");
        workDispatchButton.addActionListener(this);

        workDispatchPanel.add(workDispatchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 45, -1, -1));

        specialActionsPanel.add(workDispatchPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 81, 450, 108));

        finalDispatchPanel.setBorder(BorderFactory.createTitledBorder("GENERACI\u00d3N DE GU\u00cdA DE DESPACHO A BODEGA FINAL"));
        finalDispatchPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        finalDispatchFromLabel.setText("DESDE :");
        finalDispatchPanel.add(finalDispatchFromLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        finalDispatchSourceLabel.setText("Bodega de Trabajo");
        finalDispatchPanel.add(finalDispatchSourceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        finalDispatchToLabel.setText("HASTA :");
        finalDispatchPanel.add(finalDispatchToLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 36, -1, -1));

        finalDispatchTargetLabel.setText("Bodega Prod. Producidos");
        finalDispatchPanel.add(finalDispatchTargetLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 63, -1, -1));

        finalDispatchButton.setText("Generar...");
        finalDispatchButton.addActionListener(this);

        finalDispatchPanel.add(finalDispatchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 45, -1, -1));

        specialActionsPanel.add(finalDispatchPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 216, 450, 108));

        mainTabs.addTab("Acciones especiales", specialActionsPanel);

        rootPanel.add(mainTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, 5, 740, 470));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);

        rootPanel.add(deleteButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(100, 480, -1, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);

        rootPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 480, -1, -1));

        editButton.setText("Modificar");
        editButton.addActionListener(this);

        rootPanel.add(editButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(260, 480, -1, -1));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);

        rootPanel.add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(350, 480, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        rootPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(440, 480, -1, -1));

        annulButton.setText("Anular");
        annulButton.addActionListener(this);

        rootPanel.add(annulButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 480, -1, -1));

        previewButton.setText("Preview");
        previewButton.addActionListener(this);

        rootPanel.add(previewButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(530, 480, -1, -1));

        printButton.setText("Imprimir");
        printButton.addActionListener(this);

        rootPanel.add(printButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(610, 480, -1, -1));

        menuButton.setText("...");
        // Uses mousePressed rather than an action, so the popup opens at the point where the
        // button was pressed.
        menuButton.addMouseListener(this);

        rootPanel.add(menuButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(690, 480, -1, -1));

        getContentPane().add(rootPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 750, 510));

        // pack sizes the dialog from the 750 by 510 constraints given to rootPanel.
        pack();
    }
    
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // Routes each event by comparing its source with each widget in turn. Every handler
        // receives the event, but none of them reads it. The Cancel button maps to reloadOrder,
        // which throws away local edits by fetching the order again.
        if (e.getSource()==dateButton) changeEmissionDate(e);
        else if (e.getSource()==statusButton) changeStatus(e);
        else if (e.getSource()==workWarehouseButton) selectWorkWarehouse(e);
        else if (e.getSource()==rawWarehouseButton) selectRawWarehouse(e);
        else if (e.getSource()==productionWarehouseButton) selectProductionWarehouse(e);
        else if (e.getSource()==managerButton) selectManager(e);
        else if (e.getSource()==clearManagerButton) clearManager(e);
        else if (e.getSource()==workDispatchButton) generateWorkDispatch(e);
        else if (e.getSource()==finalDispatchButton) generateFinalDispatch(e);
        else if (e.getSource()==deleteButton) deleteOrder(e);
        else if (e.getSource()==searchButton) searchOrder(e);
        else if (e.getSource()==editButton) enterEditMode(e);
        else if (e.getSource()==saveButton) saveOrder(e);
        else if (e.getSource()==cancelButton) reloadOrder(e);
        else if (e.getSource()==annulButton) annulOrder(e);
        else if (e.getSource()==previewButton) previewDocument(e);
        else if (e.getSource()==printButton) printOrder(e);
        else if (e.getSource()==correctNumberItem) correctNumber(e);
        else if (e.getSource()==generateMovementItem) openStockMovement(e);
    }
    
    @Override
    public void mouseClicked(java.awt.event.MouseEvent e) {
        // Both tables use the same listener; each row editor checks for a double click itself and
        // ignores single clicks.
        if (e.getSource()==productionTable) editProductionRow(e);
        else if (e.getSource()==materialsTable) editMaterialRow(e);
    }
    
    @Override
    public void mouseEntered(java.awt.event.MouseEvent e) {
    }
    
    @Override
    public void mouseExited(java.awt.event.MouseEvent e) {
    }
    
    @Override
    public void mousePressed(java.awt.event.MouseEvent e) {
        // Only the menu button reacts to a press; presses on the tables fall through to
        // mouseClicked.
        if (e.getSource()==menuButton) showContextMenu(e);
    }
    
    @Override
    public void mouseReleased(java.awt.event.MouseEvent e) {
    }
    
    /**
     * A move within one warehouse makes no sense, so the work and production warehouse ids must
     * differ before the guide dialog opens.
     */
    private void generateFinalDispatch(ActionEvent e) {
        // Las bodegas de origen y destino deben ser distintas
        if (order.workWarehouse==order.productionWarehouse) {
            UtilI.showMessage(this, "La Bodega Final es la misma que la de Trabajo");
            return;
        }
        // A non-modal GuideDialog2 gets the order reference and 2 for this flow, while
        // generateWorkDispatch passes 1. This dialog stays usable while the guide is open.
        new GuideDialog2(this, false, order, 2);
    }
    
    private void generateWorkDispatch(ActionEvent e) {
        // Las bodegas de origen y destino deben ser distintas
        if (order.rawWarehouse==order.workWarehouse) {
            UtilI.showMessage(this, "La Bodega de Materias Primas es la misma que la de Trabajo");
            return;
        }
        // Same pattern as the final dispatch, but checks the raw-material and work warehouses and
        // passes 1.
        new GuideDialog2(this, false, order, 1);
    }
    
    /**
     * A double click opens LineItemDialog2 on the selected raw-material line. This method passes
     * true as the last argument and editProductionRow passes false. The row index is used directly
     * as an index into getRawMaterials, which relies on fillMaterialsTable adding one row per
     * element in the same order. A null result from the dialog means it was cancelled.
     */
    private void editMaterialRow(MouseEvent e) {
        if (e.getClickCount()!=2) return;
        int row = materialsTable.getSelectedRow();
        if (row==-1) return;
    	DocumentLine ln = (DocumentLine)order.getRawMaterials().get(row);
    	if (new LineItemDialog2(this, true, ln, order, mode, true).getResult()==null) return;
    	if (mode!=MODE_CONSULTING) {
    		// Material lines are written back by their product and material numbers, not by table
    		// row. In consulting mode the dialog's result is not applied to the order, and only
    		// the buttons are refreshed.
    		order.updateRawMaterial(ln, ln.lineNumber, ln.subLineNumber);
    		refreshTotals();
    	}
    	refreshButtons();
    }
    
    /**
     * Changes the status straight on the server, without going through Save. Only the status field
     * and the local copy are updated afterwards; the rest of the order is not fetched again.
     */
    private void changeStatus(ActionEvent e) {
        // Si ya terminó, no se puede revertir
        if (order.status == ProductionOrder.FINALIZADA) {
            UtilI.showMessage(this, "No se puede revertir una Orden ya TERMINADA.");
            return;
        }
        // Desplegar lista de estados posibles
        EstadoOpSelectDialog selector = new EstadoOpSelectDialog(this, true);
        // Si se cancela;
        if (selector.getSelectedIndex()==-1) return;
        // Si no se cambia nada;
        int newStatus = selector.getSelectedIndex();
        if (newStatus==order.status) return;
        // Si parece muy violento pedimos confirmación :-)
        if (newStatus==ProductionOrder.FINALIZADA) {
            if (!UtilI.confirm(this, "Está SEGURO de TERMINAR la Orden?\nEnseguida se actualizará el stock según esta producción.\nSi las cantidades reales producidas o usadas no resultaron iguales\na las indicadas inicialmente, se deberían corregir antes de hacer esto.")) return;
        }
        try {
            AppContext.CatalogService.setProductionOrderStatus(AppContext.Session, order.number, newStatus);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Set only after the server has accepted the change, so a failure leaves the old status on
        // screen and in the order.
        order.status = newStatus;
        stateField.setText(ProductionOrder.STATUS_NAMES[newStatus]);
        refreshButtons();
    }
    
    /**
     * Changes only the local order. The empty manager reaches the server only when the order is
     * saved, and refreshButtons then disables this button because manager is 0.
     */
    private void clearManager(ActionEvent e) {
        order.manager = 0;
        managerField.setText("");
        refreshButtons();
    }
    
    /**
     * A null selection means the chooser was cancelled. The id goes into the order and the name
     * onto the screen, and refreshButtons re-enables the clear button now that manager is
     * non-zero.
     */
    private void selectManager(ActionEvent e) {
        EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true);
        if (dialog.getSelectedEmployee()==null) return;
        Employee emp = dialog.getSelectedEmployee();
        order.manager = emp.id;
        managerField.setText(emp.name);
        refreshButtons();
    }
    
    /**
     * Local change only, saved later with saveOrder. No button depends on warehouse ids, so
     * refreshButtons is not needed here. The dispatch checks do compare these ids.
     */
    private void selectProductionWarehouse(ActionEvent e) {
        WarehouseSelectDialog chooser = new WarehouseSelectDialog(this, true);
        if (chooser.getResult()==null) return;
        Warehouse wh = (Warehouse)chooser.getResult();
        order.productionWarehouse = wh.id;
        productionWarehouseField.setText(wh.name);
    }
    
    /**
     * Same pattern for the raw-material warehouse, which is compared with the work warehouse
     * before a work dispatch.
     */
    private void selectRawWarehouse(ActionEvent e) {
        WarehouseSelectDialog chooser = new WarehouseSelectDialog(this, true);
        if (chooser.getResult()==null) return;
        Warehouse wh = (Warehouse)chooser.getResult();
        order.rawWarehouse = wh.id;
        rawWarehouseField.setText(wh.name);
    }
    
    /**
     * Same pattern for the work warehouse, which both dispatch checks compare against.
     */
    private void selectWorkWarehouse(ActionEvent e) {
        WarehouseSelectDialog chooser = new WarehouseSelectDialog(this, true);
        if (chooser.getResult()==null) return;
        Warehouse wh = (Warehouse)chooser.getResult();
        order.workWarehouse = wh.id;
        workWarehouseField.setText(wh.name);
    }
    
    /**
     * Renumbers the order on the server after validation and a confirmation that shows the new
     * number. The local number and field change only after the server succeeds. Later reload,
     * annul and delete calls then use the new number.
     */
    private void correctNumber(ActionEvent e) {
        String val = JOptionPane.showInputDialog(this, "Nuevo número para la orden de producción:");
        if (val==null) return;
        if (!Validador.esInt(val, 0)) {
            UtilI.showWarning(this, "Ingrese un _número_ válido.");
            return;
        }
        int newNumber = Integer.parseInt(val);
        if (!UtilI.confirm(this, "Está seguro de modificar el número de la orden de producción a "+newNumber+"?")) return;
        try {
            // The int is widened to long to match the server call and the order's number field.
            AppContext.CatalogService.changeProductionOrderNumber(AppContext.Session, order.number, (long) newNumber);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        numberField.setText(""+newNumber);
        order.number = newNumber;
    }
    
    private void showContextMenu(MouseEvent e) {
        // The popup is placed relative to the pressed component, at the press coordinates.
        contextMenu.show(e.getComponent(), e.getX(), e.getY());
    }
    
    private void previewDocument(ActionEvent e) {
        // Uses the same setup as printOrder but shows a preview. refreshButtons disables both for
        // annulled orders.
        ProductionOrderPrinter preview = new ProductionOrderPrinter(this, null);
        preview.loadOrder(order);
        preview.showPreview(true);
    }
    
    /**
     * Annuls on the server, then fetches the order again so the annulled flag and the NULA label
     * come from the server's copy. The refreshed buttons then block edit, preview, print, annul,
     * status and both dispatches.
     */
    private void annulOrder(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de ANULAR esta orden?")) return;
        try {
            AppContext.CatalogService.annulProductionOrder(AppContext.Session, order.number);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // If the fetch fails, the user is told the annulment did go through, and the dialog drops
        // to adding mode, where only Search is enabled.
        if (!findOrder(order.number)) {
            UtilI.showMessage(this, "El documento se anuló, pero no se pudo volver a recuperar.");
            mode = MODE_ADDING;
            refreshButtons();
            return;
        }
        mode = MODE_CONSULTING;
        refreshButtons();
    }
    
    /**
     * The product counterpart of editMaterialRow. Products are written back by their table row
     * index, while materials use the line's own lineNumber and subLineNumber.
     */
    private void editProductionRow(MouseEvent e) {
        if (e.getClickCount()!=2) return;
        int row = productionTable.getSelectedRow();
        if (row==-1) return;
        DocumentLine ln = (DocumentLine)order.getProducts().get(row);
        if (new LineItemDialog2(this, true, ln, order, mode, false).getResult()==null) return;
        if (mode!=MODE_CONSULTING) {
            // As with materials, the dialog's result changes the order only outside consulting
            // mode.
            order.updateProduct(ln, row);
            refreshTotals();
        }
        refreshButtons();
    }
    
    /* LLena la tabla "A PRODUCIR" con los datos de la orden */
    private void fillProductionTable() {
        // Each product line becomes one report row. For lines with a product id, the current
        // catalog description is fetched, which means one server call per such line.
        Vector lines = order.getProducts();
        Informe report = new Informe();
        for (int i=0;i<lines.size();i++) {
            DocumentLine item = (DocumentLine)lines.get(i);
            Object[] squeakyClean = new Object[4];
            // Lines are numbered from one in display order, so the third line shows as "3.-".
            squeakyClean[0] = (i+1)+".-";
            squeakyClean[1] = item.quantity;
            squeakyClean[2] = item.realQuantity;
            squeakyClean[3] = item.description;
            // Marca con (*) los ítems cuya descripción vigente es distinta
            if (item.productId!=0) {
                String pdid;
                try {
                    pdid = AppContext.CatalogService.getProductDescription(AppContext.Session, item.productId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    // A failed lookup shows the error and leaves before fillTable, so the table
                    // keeps whatever it showed before.
                    return;
                }
                // Example: a line stored as "Mesa" whose catalog description is now "Mesa roble"
                // shows as "(*)Mesa". Lines with product id 0 are never marked.
                if (pdid.equals(item.description)==false) squeakyClean[3] = "(*)"+item.description;
            }
            report.agregarFila(Util.toVector(squeakyClean));
        }
        String[] header = new String[]{"No.", "Cantidad", "Cant. Real", "Ítem"};
        report.setTitulosColumnas(header);
        // Columns 1 and 2 are typed as quantities and formatted. The widths add up to 100 here and
        // in the materials table.
        report.setTipoCol(1, Informe.COL_CANT);
        report.setTipoCol(2, Informe.COL_CANT);
        report.formatearCifras(new int[]{1, 2});
        int[] widths = new int[]{6, 11, 11, 72};
        UtilI.fillTable(productionTable, widths, report);
    }
    
    /* LLena la tabla de materiales con los datos de la orden */
    private void fillMaterialsTable() {
        Vector lines = order.getRawMaterials();
        Informe report = new Informe();
        for (int i=0;i<lines.size();i++) {
            DocumentLine item = (DocumentLine)lines.get(i);
            Object[] squeakyClean = new Object[7];
            // productIndex and materialIndex are zero-based but shown from one. Material 2 of
            // product 0 appears as "1.-" and "3.-".
            squeakyClean[0] = (item.productIndex+1)+".-";
            squeakyClean[1] = (item.materialIndex+1)+".-";
            squeakyClean[2] = item.quantity;
            squeakyClean[3] = item.realQuantity;
            squeakyClean[4] = item.description;
            squeakyClean[5] = item.unitPrice;
            squeakyClean[6] = item.total;
            // Marca con (*) los ítems cuya descripción vigente es distinta
            if (item.productId!=0) {
                String pdid;
                try {
                    pdid = AppContext.CatalogService.getProductDescription(AppContext.Session, item.productId);
                } catch (Exception e) {
                    UtilI.showError(this, e);
                    return;
                }
                // The same catalog-description check as the product table, marking column 4 here.
                if (pdid.equals(item.description)==false) squeakyClean[4] = "(*)"+item.description;
            }
            report.agregarFila(Util.toVector(squeakyClean));
        }
        String[] header = new String[]{"No.", "no.", "Cantidad", "Cant. Real", "Ítem", "Precio Unit.", "Total"};
        report.setTitulosColumnas(header);
        // The quantity and unit price columns get types. The total column 6 is formatted along
        // with them but keeps the default type.
        report.setTipoCol(2, Informe.COL_CANT);
        report.setTipoCol(3, Informe.COL_CANT);
        report.setTipoCol(5, Informe.COL_PREC);
        report.formatearCifras(new int[]{2, 3, 5, 6});
        int[] widths = new int[]{6, 6, 11, 11, 44, 11, 11};
        UtilI.fillTable(materialsTable, widths, report);
    }
    
    /**
     * Fetches, then checks the read permissions, and only then replaces this.order and redraws.
     * Any failure returns false with the current order and screen unchanged.
     */
    private boolean findOrder(long number) {
        ProductionOrder thisOne;
        try {
            thisOne = AppContext.CatalogService.getProductionOrder(AppContext.Session, number);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return false;
        }
        if (thisOne==null) {
            UtilI.showMessage(this, "No existe orden de producción número "+number);
            return false;
        }
        // Users holding 652 or 653 can read any order. Anyone else needs 650 or 651, and even then
        // only for an order emitted today.
        if (!Permiso.ok(652) && !Permiso.ok(653)) {
            if ((!Permiso.ok(650) && !Permiso.ok(651)) || !UtilFechas.esHoy(thisOne.emissionDate)) {
                UtilI.showMessage(this, "No tiene permiso para consultar esta Orden de Producción");
                return false;
            }
        }
        this.order = thisOne;
        showOrder();
        return true;
    }
    
    /**
     * Blanks every field, hides the NULA label, and rebuilds both tables from the current order,
     * so the order must not be null. A blank order leaves the tables with headers only.
     */
    private void clearFields() {
        numberField.setText("");
        emissionDateField.setText("");
        nullLabel.setVisible(false);
        stateField.setText("");
        subtotalField.setText("");
        exemptField.setText("");
        netField.setText("");
        ivaField.setText("");
        taxField.setText("");
        totalField.setText("");
        notesArea.setText("");
        workWarehouseField.setText("");
        rawWarehouseField.setText("");
        productionWarehouseField.setText("");
        managerField.setText("");
        fillProductionTable();
        fillMaterialsTable();
    }
    
    /**
     * Always clears first, so no field from a previous order survives. Number 0 marks a blank
     * order, as created by load and deleteOrder, and nothing more is shown for it.
     */
    private void showOrder() {
        clearFields();
        if (order.number==0) return;
        numberField.setText(""+order.number);
        emissionDateField.setText(""+order.emissionDate);
        // Si es una orden NULA solo muestra "NULA" y ahí quedó todo
        if (order.annulled==1) {
            nullLabel.setVisible(true);
            return;
        }
        stateField.setText(ProductionOrder.STATUS_NAMES[order.status]);
        // The subtotal is exempt plus net. For example, exempt 100 and net 500 show 600.
        subtotalField.setText(""+(order.totals.exempt.add(order.totals.net)));
        exemptField.setText(""+order.totals.exempt);
        netField.setText(""+order.totals.net);
        ivaField.setText(""+order.totals.vat);
        taxField.setText(""+order.totals.tax);
        totalField.setText(""+order.totals.total);
        notesArea.setText(Util.toDisplayText(order.notes));
        // The three warehouse names are looked up by id. If any lookup fails, the method returns
        // before filling the tables, which stay empty from clearFields.
        try {
            String workWarehouseName = AppContext.DataAccess.getWarehouseName(AppContext.Session, order.workWarehouse);
            String rawWarehouseName = AppContext.DataAccess.getWarehouseName(AppContext.Session, order.rawWarehouse);
            String productionWarehouseName = AppContext.DataAccess.getWarehouseName(AppContext.Session, order.productionWarehouse);
            workWarehouseField.setText(workWarehouseName);
            rawWarehouseField.setText(rawWarehouseName);
            productionWarehouseField.setText(productionWarehouseName);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        fillProductionTable();
        fillMaterialsTable();
    }
    
    /**
     * Shows the order's totals as they stand after a line edit and rebuilds both tables, without
     * clearing the other fields the way showOrder does.
     */
    private void refreshTotals() {
        subtotalField.setText(""+(order.totals.exempt.add(order.totals.net)));
        exemptField.setText(""+order.totals.exempt);
        netField.setText(""+order.totals.net);
        ivaField.setText(""+order.totals.vat);
        taxField.setText(""+order.totals.tax);
        totalField.setText(""+order.totals.total);
        fillProductionTable();
        fillMaterialsTable();
    }
    
    /**
     * Annulled and live orders use separate server calls. After success, the screen is reset to a
     * blank order in adding mode, where only Search is enabled.
     */
    private void deleteOrder(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de ELIMINAR esta Orden de Producción?")) return;
        try {
            if (order.annulled==0) AppContext.CatalogService.deleteProductionOrder(AppContext.Session, order.number);
            else AppContext.CatalogService.deleteAnnulledProductionOrder(AppContext.Session, order.number);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        order = new ProductionOrder();
        showOrder();
        mode = MODE_ADDING;
        refreshButtons();
    }
    
    private void changeEmissionDate(ActionEvent e) {
        // A null result means the date chooser was cancelled. The new date is only local until
        // saveOrder sends the order.
        VObtFecha selector = new VObtFecha(this, true, order.emissionDate);
        if (selector.get()==null) return;
        order.emissionDate = selector.get();
        emissionDateField.setText(""+order.emissionDate);
    }
    
    /**
     * Flushes pending edits through UtilI.commitEdits, stores the notes as formatted by
     * Util.formatear (showOrder reverses this with Util.toDisplayText), and sends the whole order.
     * If it fails, the dialog stays in editing mode so the user can retry or cancel.
     */
    private void saveOrder(ActionEvent e) {
    	UtilI.commitEdits(this);
        order.notes = Util.formatear(notesArea.getText());
        try {
            AppContext.CatalogService.saveProductionOrder(AppContext.Session, order);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The order is not fetched again after saving, so the screen keeps showing the local
        // values that were sent.
        mode = MODE_CONSULTING;
        refreshButtons();
    }
    
    /**
     * Cancel throws away local edits by fetching the order again by number. The return value is
     * not checked, and the mode becomes consulting either way.
     */
    private void reloadOrder(ActionEvent e) {
        findOrder(order.number);
        mode = MODE_CONSULTING;
        refreshButtons();
    }
    
    /**
     * Edits go straight into the live order object, so only Cancel's new fetch undoes them.
     */
    private void enterEditMode(ActionEvent e) {
        mode = MODE_EDITING;
        refreshButtons();
    }
    
    private void printOrder(ActionEvent e) {
        // Same setup as previewDocument, but sends the order to the printer instead.
        ProductionOrderPrinter doprint = new ProductionOrderPrinter(this, null);
        doprint.loadOrder(order);
        doprint.sendToPrinter();
    }
    
    /**
     * Asks for a number and hands it to findOrder. The mode changes only if the order was found
     * and may be read, so a cancelled or invalid entry keeps the current screen.
     */
    private void searchOrder(ActionEvent e) {
		// En versión de evaluación no puede revisar nada
		if (UtilI.versionEvaluacion) {
			UtilI.showWarning(this,"En versión de evaluación no puede revisar órdenes de producción");
			return;
		}
        String val;
        val = JOptionPane.showInputDialog(this, "Ingrese el número de la orden:");
        if (val==null) return;
        if (!Validador.esInt(val, 1)) {
            UtilI.showMessage(this, "Ingrese un número correcto.");
            return;
        }
        // The parsed int is widened to long for findOrder.
        if (!findOrder(Integer.parseInt(val))) return;
        mode = MODE_CONSULTING;
        refreshButtons();
    }
    
    private void openStockMovement(ActionEvent e) {
        // Opens a non-modal stock adjustment dialog built from the current order.
        new AdjustmentVoucherDialog2(this, false, order);
    }
    
    private JButton annulButton;
    private JButton rawWarehouseButton;
    private JButton productionWarehouseButton;
    private JButton workWarehouseButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton managerButton;
    private JButton statusButton;
    private JButton dateButton;
    private JButton saveButton;
    private JButton finalDispatchButton;
    private JButton workDispatchButton;
    private JButton printButton;
    private JButton menuButton;
    private JButton editButton;
    private JButton previewButton;
    private JButton clearManagerButton;
    private JLabel numberLabel;
    private JLabel workDispatchFromLabel;
    private JLabel workDispatchToLabel;
    private JLabel workDispatchTargetLabel;
    private JLabel finalDispatchFromLabel;
    private JLabel finalDispatchSourceLabel;
    private JLabel finalDispatchToLabel;
    private JLabel finalDispatchTargetLabel;
    private JLabel exemptLabel;
    private JLabel taxLabel;
    private JLabel stateLabel;
    private JLabel emissionLabel;
    private JLabel subtotalLabel;
    private JLabel noteLabel;
    private JLabel workDispatchSourceLabel;
    private JLabel netLabel;
    private JLabel ivaLabel;
    private JLabel totalLabel;
    private JPanel mainDataPanel;
    private JPanel totalsPanel;
    private JPanel rootPanel;
    private JPanel productionTabPanel;
    private JPanel notesTabPanel;
    private JPanel materialsTabPanel;
    private JPanel specialActionsPanel;
    private JPanel workDispatchPanel;
    private JPanel finalDispatchPanel;
    private JScrollPane notesScroll;
    private JScrollPane materialsScroll;
    private JTabbedPane mainTabs;
    private JTabbedPane orderTabs;
    private JLabel workWarehouseLabel;
    private JLabel rawWarehouseLabel;
    private JLabel productionWarehouseLabel;
    private JLabel managerLabel;
    private JLabel nullLabel;
    private JMenuItem generateMovementItem;
    private JMenuItem correctNumberItem;
    private JPanel workWarehousePanel;
    private JPanel rawWarehousePanel;
    private JPanel productionWarehousePanel;
    private JPanel managerPanel;
    private JPanel emissionPanel;
    private JPanel moreDataPanel;
    private JPanel additionalDataPanel;
    private JPopupMenu contextMenu;
    private JScrollPane productionScroll;
    private JTable productionTable;
    private JTable materialsTable;
    private JTextField rawWarehouseField;
    private JTextField productionWarehouseField;
    private JTextField workWarehouseField;
    private JTextArea notesArea;
    private JTextField managerField;
    private JTextField stateField;
    private JTextField exemptField;
    private JTextField emissionDateField;
    private JTextField taxField;
    private JTextField ivaField;
    private JTextField netField;
    private JTextField numberField;
    private JTextField subtotalField;
    private JTextField totalField;
    /**
     * Holds one of the three MODE_ constants. Every check compares it with ==, so exactly one
     * state applies at a time.
     */
    private int mode;
    /**
     * The single order that every handler reads and changes. load sets a blank one for the
     * no-argument path, findOrder replaces it on success, and deleteOrder resets it to a blank
     * one.
     */
    private ProductionOrder order;
    private static final int MODE_ADDING = 1;
    private static final int MODE_CONSULTING = 2;
    private static final int MODE_EDITING = 4;
    
}
