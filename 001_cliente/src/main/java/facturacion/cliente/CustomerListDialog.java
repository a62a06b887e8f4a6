/*
 * Shows a Swing dialog for filtering and querying a customer list report through
 * AppContext.ReportService, displaying it in a table with a totals table beside it, and applying
 * bulk changes to the selected rows. Values chosen in picker dialogs (seller, customer type,
 * periods, sector, payment condition) are kept in fields, and searchClients uses each one only
 * while its checkbox is ticked. searchClients stores the returned report in customerModel;
 * refreshTable trims one column, lays the report out and calls refreshButtons, which enables row
 * actions from the selection and then disables those the user's permission codes forbid. Bulk
 * actions collect customer ids from the selected rows and call AppContext.DataAccess; afterwards
 * they either patch the model and redraw, or re-run the whole query.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.CustomerType;
import facturacion.ent.DispatchRoute;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PaymentCondition;
import facturacion.ent.Seller;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for buttons, menu items, checkboxes and mouse events, so each
 * handler below first tells the events apart by comparing e.getSource() with the component fields.
 */
public class CustomerListDialog extends JDialog implements ActionListener,ItemListener,MouseListener{
    /**
     * Period picked for the "with sale" filter. It stays null until a pick succeeds, and while it
     * is null firstSaleCheck is disabled and salePeriodCheck cannot stay ticked.
     */
    private reutil.Periodo salePeriodWithSale;
    /**
     * Period picked for the "without sale" filter. It is used only while noSalePeriodCheck is
     * ticked.
     */
    private reutil.Periodo salePeriodWithoutSale;
    /**
     * Period picked for the birthday filter. The constructor hides its controls, so it keeps its
     * null start value unless those controls are shown.
     */
    private reutil.Periodo birthdayPeriod;
    /**
     * Seller used for the seller filter. It is set either by chooseSeller or, for users lacking
     * both permission codes checked in the constructor, fixed to the seller of the logged-in
     * employee.
     */
    private facturacion.ent.Seller seller;
    private facturacion.ent.CustomerType customerType;
    /**
     * Dispatch sector used for the sector filter. searchClients reads its id only while
     * sectorCheck is ticked.
     */
    private facturacion.ent.DispatchSector sector;
    private facturacion.ent.PaymentCondition paymentCondition;
    /**
     * Records whether the last successful query was made in long format. It is set only after
     * customerList returns, so refreshTable always trims and sizes columns for the layout the
     * current model was built with, even if the radio buttons have changed since.
     */
    private boolean wideFormat=false;
    /**
     * Report returned by the last successful query. It stays null until then, and every row action
     * reads customer ids and cells from it by row index.
     */
    private reutil.Informe customerModel;
    /**
     * Constructor: crea el diálogo
     * @param parent Frame Padre
     * @param modal true para hacerlo modal
     */
    public CustomerListDialog(JFrame parent,boolean modal){
        // The components must exist before anything below touches them, which is why
        // buildComponents runs right after the super call.
        super(parent,modal);
        buildComponents();
        // Route change and the birthday filter are built but hidden, so the user never reaches
        // assignRoute or chooseBirthday from this dialog.
        changeRouteButton.setVisible(false);
        birthdayCheck.setVisible(false);
        birthdayField.setVisible(false);
        birthdayButton.setVisible(false);
        // The selection listener is registered after buildComponents because clientsTable only
        // exists from then on.
        clientsTable.getSelectionModel().addListSelectionListener(new PanelSelectionListener(this));
        // Users holding neither permission code 102 nor 104 may list only their own customers.
        // Their seller is looked up from the session's employee id, and the seller filter is
        // ticked and locked so it cannot be changed or cleared.
        if(!reutil.Permiso.ok(102) && !reutil.Permiso.ok(104)){
            try{
                this.seller=AppContext.CatalogService.getSellerOfUser(AppContext.Session,AppContext.Session.idEmpleado);
            }catch(Exception exception){
                // If the seller lookup fails, the dialog shows the error, is disposed and returns
                // before showWindow, so it is never displayed without the seller restriction.
                UtilI.showError(this,exception);
                dispose();
                return;
            }
            sellerField.setText(this.seller.person.name);
            sellerCheck.setSelected(true);
            sellerCheck.setEnabled(false);
            sellerButton.setEnabled(false);
        }
        // This first call disables export and every row action, because no query has run yet and
        // nothing is selected.
        refreshButtons();
        nameRutField.requestFocus();
        UtilI.showWindow(this);
    }
    /**
     * Recomputes which controls are enabled. Selection-based enabling happens first and
     * permission-based disabling after it, so a permission can only turn an action off. Each call
     * starts again from the current selection, which lets it be run after any change.
     */
    final void refreshButtons(){
        // "1a Venta" only makes sense together with a sale period, so it stays disabled until
        // salePeriodWithSale has been picked.
        firstSaleCheck.setEnabled(salePeriodWithSale!=null);
        exportButton.setEnabled(customerModel!=null);
        copyEmailsButton.setEnabled(customerModel!=null);
        // getSelectedRow returns -1 when no row is selected, and that single test drives every row
        // action below.
        int row=clientsTable.getSelectedRow();
        copyEmailsButton.setEnabled(row!=-1);
        pdfMenuItem.setEnabled(row!=-1);
        printMenuItem.setEnabled(row!=-1);
        changeTypeButton.setEnabled(row!=-1);
        changeRouteButton.setEnabled(row!=-1);
        blockButton.setEnabled(row!=-1);
        unblockButton.setEnabled(row!=-1);
        changeOptionMenuItem.setEnabled(row!=-1);
        assignSellerMenuItem.setEnabled(row!=-1);
        activateMenuItem.setEnabled(row!=-1);
        deactivateMenuItem.setEnabled(row!=-1);
        conditionMenuItem.setEnabled(row!=-1);
        // Each permission block below can only switch off what the selection test above switched
        // on. For example, with one row selected but no permission 960, blockButton and
        // unblockButton end up disabled.
        if(!reutil.Permiso.ok(4013)){
            changeTypeButton.setEnabled(false);
            activateMenuItem.setEnabled(false);
            deactivateMenuItem.setEnabled(false);
        }
        if(!reutil.Permiso.ok(4005)){
            pdfMenuItem.setEnabled(false);
            printMenuItem.setEnabled(false);
        }
        if(!reutil.Permiso.ok(960)){
            blockButton.setEnabled(false);
            unblockButton.setEnabled(false);
        }
        if(!reutil.Permiso.ok(134))assignSellerMenuItem.setEnabled(false);
        if(!reutil.Permiso.ok(300))changeOptionMenuItem.setEnabled(false);
        // Without permission 4011, the payment condition action is allowed only to holders of
        // permission 102, and then only when exactly one row is selected. A user with 102 but not
        // 4011 who selects three rows gets it disabled; with 4011 it follows the selection test
        // alone.
        if(!reutil.Permiso.ok(4011)){
            if(!reutil.Permiso.ok(102))conditionMenuItem.setEnabled(false);
            else if(clientsTable.getSelectedRowCount()!=1)conditionMenuItem.setEnabled(false);
        }
    }
    /**
     * Crea los componentes de la ventana
     */
    private void buildComponents(){

        // statusGroup and yesNoGroup each keep exactly one radio selected, so searchClients always
        // finds one of their options chosen.
        statusGroup = new javax.swing.ButtonGroup();
        yesNoGroup = new javax.swing.ButtonGroup();
        formatGroup = new javax.swing.ButtonGroup();
        // The popup holds the less common bulk actions. It is never attached to a component;
        // showContextMenu opens it when moreButton is pressed.
        contextMenu = new javax.swing.JPopupMenu();
        assignSellerMenuItem = new javax.swing.JMenuItem();
        changeOptionMenuItem = new javax.swing.JMenuItem();
        conditionMenuItem = new javax.swing.JMenuItem();
        activateMenuItem = new javax.swing.JMenuItem();
        deactivateMenuItem = new javax.swing.JMenuItem();
        menuSeparator = new javax.swing.JPopupMenu.Separator();
        pdfMenuItem = new javax.swing.JMenuItem();
        printMenuItem = new javax.swing.JMenuItem();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        exportPanel = new javax.swing.JPanel();
        exportButtonsPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        filtersScroll = new javax.swing.JScrollPane();
        filtersPanel = new javax.swing.JPanel();
        longFormatRadio = new javax.swing.JRadioButton();
        shortFormatRadio = new javax.swing.JRadioButton();
        formatLabel = new javax.swing.JLabel();
        activeLabel = new javax.swing.JLabel();
        blockedLabel = new javax.swing.JLabel();
        customerTypeCheck = new javax.swing.JCheckBox();
        sellerCheck = new javax.swing.JCheckBox();
        salePeriodCheck = new javax.swing.JCheckBox();
        noSalePeriodCheck = new javax.swing.JCheckBox();
        orderLabel = new javax.swing.JLabel();
        orderCombo = new javax.swing.JComboBox<>();
        salePeriodField = new javax.swing.JTextField();
        noSalePeriodField = new javax.swing.JTextField();
        sellerField = new javax.swing.JTextField();
        customerTypeField = new javax.swing.JTextField();
        activeRadio = new javax.swing.JRadioButton();
        yesRadio = new javax.swing.JRadioButton();
        noRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();
        bothYesNoRadio = new javax.swing.JRadioButton();
        customerTypeButton = new javax.swing.JButton();
        sellerButton = new javax.swing.JButton();
        noSalePeriodButton = new javax.swing.JButton();
        salePeriodButton = new javax.swing.JButton();
        firstSaleCheck = new javax.swing.JCheckBox();
        birthdayCheck = new javax.swing.JCheckBox();
        birthdayField = new javax.swing.JTextField();
        birthdayButton = new javax.swing.JButton();
        nameRutCheck = new javax.swing.JCheckBox();
        nameRutField = new javax.swing.JTextField();
        sectorCheck = new javax.swing.JCheckBox();
        sectorField = new javax.swing.JTextField();
        sectorButton = new javax.swing.JButton();
        paymentCheck = new javax.swing.JCheckBox();
        paymentConditionField = new javax.swing.JTextField();
        paymentConditionButton = new javax.swing.JButton();
        clientsPanel = new javax.swing.JPanel();
        clientsScroll = new javax.swing.JScrollPane();
        clientsTable = new javax.swing.JTable();
        actionsPanel = new javax.swing.JPanel();
        selectedLabel = new javax.swing.JLabel();
        copyEmailsButton = new javax.swing.JButton();
        changeTypeButton = new javax.swing.JButton();
        changeRouteButton = new javax.swing.JButton();
        blockButton = new javax.swing.JButton();
        unblockButton = new javax.swing.JButton();
        moreButton = new javax.swing.JButton();

        assignSellerMenuItem.setText("Asignar Vendedor...");
        assignSellerMenuItem.addActionListener(this);
        contextMenu.add(assignSellerMenuItem);

        changeOptionMenuItem.setText("Cambiar opción de modificación de datos a Vendedores...");
        changeOptionMenuItem.addActionListener(this);
        contextMenu.add(changeOptionMenuItem);

        conditionMenuItem.setText("Asignar Condición de Pago...");
        conditionMenuItem.addActionListener(this);
        contextMenu.add(conditionMenuItem);

        activateMenuItem.setText("Marcar como Activo(s)");
        activateMenuItem.addActionListener(this);
        contextMenu.add(activateMenuItem);

        deactivateMenuItem.setText("Marcar como Inactivo(s)");
        deactivateMenuItem.addActionListener(this);
        contextMenu.add(deactivateMenuItem);
        contextMenu.add(menuSeparator);

        pdfMenuItem.setText("Generar PDF c/datos");
        pdfMenuItem.addActionListener(this);
        contextMenu.add(pdfMenuItem);

        printMenuItem.setText("Imprimir Datos");
        printMenuItem.addActionListener(this);
        contextMenu.add(printMenuItem);

        // DISPOSE_ON_CLOSE releases the dialog when the window is closed, so a later listing needs
        // a new instance.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Clientes");

        mainPanel.setPreferredSize(new java.awt.Dimension(794, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        optionsPanel.setPreferredSize(new java.awt.Dimension(484, 270));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        totalsScroll.setPreferredSize(new java.awt.Dimension(235, 402));

        // The totals table starts with an empty model, which fillTable replaces after each query.
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

        exportPanel.setPreferredSize(new java.awt.Dimension(490, 123));
        exportPanel.setLayout(new java.awt.BorderLayout());

        // Consultar runs searchClients; Exportar is enabled by refreshButtons only once
        // customerModel exists.
        exportButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        exportButtonsPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        exportButtonsPanel.add(exportButton);

        exportPanel.add(exportButtonsPanel, java.awt.BorderLayout.SOUTH);

        filtersScroll.setBorder(null);
        // The filters panel uses absolute positions and is taller than its share of the window.
        // With the vertical scrollbar always shown, the lower filters (payment condition, sector,
        // birthday) can still be reached.
        filtersScroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        filtersPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        formatGroup.add(longFormatRadio);
        longFormatRadio.setText("largo");
        filtersPanel.add(longFormatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 162, -1, -1));

        formatGroup.add(shortFormatRadio);
        // Short format is the default, which makes refreshTable use the ten-column layout.
        shortFormatRadio.setSelected(true);
        shortFormatRadio.setText("corto");
        filtersPanel.add(shortFormatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 162, -1, -1));

        formatLabel.setText("Formato col.:");
        filtersPanel.add(formatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 166, -1, -1));

        activeLabel.setText("Activos?");
        filtersPanel.add(activeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 193, -1, -1));

        blockedLabel.setText("Bloqueados?");
        filtersPanel.add(blockedLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 220, -1, -1));

        customerTypeCheck.setText("Tipo Cliente");
        customerTypeCheck.addItemListener(this);
        // Each filter row is a checkbox, a read-only text field showing the chosen value and a
        // "..." button that opens a picker. The field cannot be typed into, so the value can only
        // come from the picker.
        filtersPanel.add(customerTypeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 108, -1, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        filtersPanel.add(sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 81, -1, -1));

        noSalePeriodCheck.setText("Período s/Venta");
        noSalePeriodCheck.addItemListener(this);
        filtersPanel.add(noSalePeriodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 54, -1, -1));

        salePeriodCheck.setText("Período c/Venta");
        salePeriodCheck.addItemListener(this);
        filtersPanel.add(salePeriodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 27, -1, -1));

        orderLabel.setText("Ordenamiento");
        filtersPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 0, -1, -1));

        // The selected index, not the text, is passed to customerList as the ordering, so
        // reordering or inserting entries changes which order the report receives.
        orderCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Nombre", "RUT", "Nombre Corto", "Tipo->Nombre", "Comuna->Nombre" }));
        filtersPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 0, 153, -1));

        salePeriodField.setEditable(false);
        filtersPanel.add(salePeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 171, -1));

        noSalePeriodField.setEditable(false);
        filtersPanel.add(noSalePeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, 171, -1));

        sellerField.setEditable(false);
        filtersPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 81, 279, -1));

        customerTypeField.setEditable(false);
        filtersPanel.add(customerTypeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 108, 171, -1));

        statusGroup.add(activeRadio);
        // Activos is the starting status filter, so a first query without changes lists active
        // customers only.
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        filtersPanel.add(activeRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 189, -1, -1));

        yesNoGroup.add(yesRadio);
        yesRadio.setText("SÍ");
        filtersPanel.add(yesRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 216, -1, -1));

        yesNoGroup.add(noRadio);
        // NO is the starting blocked filter, which searchClients turns into yesno = 0.
        noRadio.setSelected(true);
        noRadio.setText("NO");
        filtersPanel.add(noRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 216, -1, -1));

        statusGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        filtersPanel.add(inactiveRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 189, -1, -1));

        statusGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        filtersPanel.add(bothRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 189, -1, -1));

        yesNoGroup.add(bothYesNoRadio);
        bothYesNoRadio.setText("Ambos");
        filtersPanel.add(bothYesNoRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 216, -1, -1));

        customerTypeButton.setText("...");
        customerTypeButton.addActionListener(this);
        filtersPanel.add(customerTypeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 108, -1, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        filtersPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 81, -1, -1));

        noSalePeriodButton.setText("...");
        noSalePeriodButton.addActionListener(this);
        filtersPanel.add(noSalePeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 54, -1, -1));

        salePeriodButton.setText("...");
        salePeriodButton.addActionListener(this);
        filtersPanel.add(salePeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 27, -1, -1));

        firstSaleCheck.setText("1a Venta");
        firstSaleCheck.addItemListener(this);
        filtersPanel.add(firstSaleCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 27, -1, -1));

        birthdayCheck.setText("Período Cumpleaños");
        birthdayCheck.addItemListener(this);
        filtersPanel.add(birthdayCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 306, -1, -1));

        birthdayField.setEditable(false);
        filtersPanel.add(birthdayField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 306, 171, -1));

        birthdayButton.setText("...");
        birthdayButton.addActionListener(this);
        filtersPanel.add(birthdayButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 306, -1, -1));

        // The name/RUT filter starts ticked, so typing in the field and pressing Enter searches
        // without touching the checkbox; an empty field is still ignored by searchClients.
        nameRutCheck.setSelected(true);
        nameRutCheck.setText("Nombre/RUT");
        nameRutCheck.addItemListener(this);
        filtersPanel.add(nameRutCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 135, -1, -1));

        // Enter in the name/RUT field triggers an ActionEvent, which actionPerformed routes
        // straight to a search.
        nameRutField.addActionListener(this);
        filtersPanel.add(nameRutField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 135, 171, -1));

        sectorCheck.setText("Sector Despacho");
        sectorCheck.addItemListener(this);
        filtersPanel.add(sectorCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 279, -1, -1));

        sectorField.setEditable(false);
        filtersPanel.add(sectorField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 279, 171, -1));

        sectorButton.setText("...");
        sectorButton.addActionListener(this);
        filtersPanel.add(sectorButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 279, -1, -1));

        paymentCheck.setText("Condición de Pago");
        paymentCheck.addItemListener(this);
        filtersPanel.add(paymentCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 252, -1, -1));

        paymentConditionField.setEditable(false);
        filtersPanel.add(paymentConditionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 252, 171, -1));

        paymentConditionButton.setText("...");
        paymentConditionButton.addActionListener(this);
        filtersPanel.add(paymentConditionButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 252, -1, -1));

        filtersScroll.setViewportView(filtersPanel);

        exportPanel.add(filtersScroll, java.awt.BorderLayout.CENTER);

        optionsPanel.add(exportPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        clientsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Clientes", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        clientsPanel.setLayout(new java.awt.BorderLayout());

        clientsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Mouse clicks on the table open the clicked customer's record through
        // openCustomerOnDoubleClick.
        clientsTable.addMouseListener(this);
        clientsScroll.setViewportView(clientsTable);

        clientsPanel.add(clientsScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(clientsPanel, java.awt.BorderLayout.CENTER);

        actionsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 4, 4));

        selectedLabel.setText("Sobre los seleccionados:");
        actionsPanel.add(selectedLabel);

        copyEmailsButton.setText("Copiar e-mails");
        copyEmailsButton.addActionListener(this);
        actionsPanel.add(copyEmailsButton);

        changeTypeButton.setText("Cambiar Tipo");
        changeTypeButton.addActionListener(this);
        actionsPanel.add(changeTypeButton);

        changeRouteButton.setText("Cambiar Ruta");
        changeRouteButton.addActionListener(this);
        actionsPanel.add(changeRouteButton);

        blockButton.setText("Bloquear");
        blockButton.addActionListener(this);
        actionsPanel.add(blockButton);

        unblockButton.setText("Desbloquear");
        unblockButton.addActionListener(this);
        actionsPanel.add(unblockButton);

        moreButton.setText("...");
        // moreButton has no action listener; it uses mousePressed so the popup opens where the
        // button was pressed.
        moreButton.addMouseListener(this);
        actionsPanel.add(moreButton);

        mainPanel.add(actionsPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Despacha el botón pulsado
     * @param e evento
     */
    public void actionPerformed(ActionEvent e){
        // Routes each action event to its handler by comparing the source with the component
        // fields. A source that matches none is ignored.
        if(e.getSource()==queryButton)onSearch(e);
        else if(e.getSource()==exportButton)exportReport(e);
        else if(e.getSource()==customerTypeButton)chooseCustomerType(e);
        else if(e.getSource()==sellerButton)chooseSeller(e);
        else if(e.getSource()==noSalePeriodButton)chooseNoSalePeriod(e);
        else if(e.getSource()==salePeriodButton)chooseSalePeriodWithSale(e);
        else if(e.getSource()==birthdayButton)chooseBirthday(e);
        else if(e.getSource()==nameRutField)onNameFieldAction(e);
        else if(e.getSource()==sectorButton)chooseSector(e);
        else if(e.getSource()==copyEmailsButton)copyEmails(e);
        else if(e.getSource()==changeTypeButton)changeCustomerType(e);
        else if(e.getSource()==changeRouteButton)assignRoute(e);
        else if(e.getSource()==blockButton)blockClients(e);
        else if(e.getSource()==unblockButton)unblockClients(e);
        else if(e.getSource()==assignSellerMenuItem)assignSeller(e);
        else if(e.getSource()==changeOptionMenuItem)changeDataOption(e);
        else if(e.getSource()==conditionMenuItem)assignPaymentCondition(e);
        else if(e.getSource()==activateMenuItem)activateClients(e);
        else if(e.getSource()==deactivateMenuItem)deactivateClients(e);
        else if(e.getSource()==pdfMenuItem)exportPdf(e);
        else if(e.getSource()==printMenuItem)printClients(e);
        else if(e.getSource()==paymentConditionButton)choosePaymentCondition(e);
    }

    /**
     * Despacha una alternación en los checkboxes
     * @param e evento
     */
    public void itemStateChanged(ItemEvent e){
        // Most checkbox handlers here are reset handlers that untick a box whose filter value was
        // never picked. Calling setSelected(false) inside them fires this method again, and that
        // second call changes nothing because the box is already unticked.
        if(e.getSource()==customerTypeCheck)resetCustomerTypeCheck(e);
        else if(e.getSource()==sellerCheck)resetSellerCheck(e);
        else if(e.getSource()==noSalePeriodCheck)resetNoSalePeriodCheck(e);
        else if(e.getSource()==salePeriodCheck)resetSalePeriodCheck(e);
        else if(e.getSource()==firstSaleCheck)syncSalePeriodWithSale(e);
        else if(e.getSource()==birthdayCheck)resetBirthdayCheck(e);
        else if(e.getSource()==nameRutCheck)focusNameField(e);
        else if(e.getSource()==sectorCheck)resetSectorCheck(e);
        else if(e.getSource()==paymentCheck)resetPaymentCheck(e);
    }

    /**
     * Despacha los clics sobre la tabla
     * @param e evento
     */
    public void mouseClicked(MouseEvent e){
        // Only clicks on the clients table are handled; single clicks are left to the table's own
        // selection.
        if(e.getSource()==clientsTable)openCustomerOnDoubleClick(e);
    }

    public void mouseEntered(MouseEvent e){
    }

    public void mouseExited(MouseEvent e){
    }

    /**
     * Despacha la presión del botón de acciones
     * @param e Evento
     */
    public void mousePressed(java.awt.event.MouseEvent e){
        // Opens the popup of further actions when moreButton is pressed, because that button is
        // wired only through this mouse listener.
        if(e.getSource()==this.moreButton)showContextMenu(e);
    }

    public void mouseReleased(java.awt.event.MouseEvent e){
    }

    /**
     * Ticking "1a Venta" also ticks the sale-period filter, since the first-sale option is passed
     * to customerList alongside that period. The box is enabled only when salePeriodWithSale is
     * set, so resetSalePeriodCheck will not untick it again.
     */
    private void syncSalePeriodWithSale(ItemEvent e){
        if(firstSaleCheck.isSelected())salePeriodCheck.setSelected(true);
    }
    /**
     * Builds a comma-separated recipient list from the Email column of the selected rows, skipping
     * empty cells. For example, selected cells "a@x", "" and "b@y" give "a@x, b@y".
     */
    private void copyEmails(ActionEvent event){
        int emailColumn=this.customerModel.getNCol("Email");
        int rows[]=clientsTable.getSelectedRows();
        String recipients="";
        for(int index=0;index<rows.length;index++){
            int row=rows[index];
            String email=""+this.customerModel.get(row,emailColumn);
            if(email.length()==0)continue;
            if(recipients.length()==0)recipients+=email;
            else recipients+=", "+email;
        }
        // If copying to the clipboard throws, the list is shown in a text dialog instead, so the
        // user can still copy it by hand, and the success message is skipped.
        try{
            UtilI.copyToClipboard(recipients);
        }catch(Exception exception){
            UtilI.showTextDialog(this,"E-mails de Clientes",recipients);
            return;
        }
        UtilI.showMessage(this,"Los e-mails han sido copiados al portapapeles.");
    }

    /**
     * Ticking the seller filter before any seller is chosen unticks it at once. searchClients
     * reads this.seller only when the box is ticked, so it relies on this rule.
     */
    private void resetSellerCheck(ItemEvent e){
        if(this.seller==null)sellerCheck.setSelected(false);
    }

    /**
     * The modal picker blocks until closed; a null result means it was cancelled, and the current
     * seller and checkbox are left as they were.
     */
    private void chooseSeller(ActionEvent e){
        SellerSelectionDialog dlg=new SellerSelectionDialog(this,true);
        if(dlg.getSelected()==null)return;
        this.seller=(Seller)dlg.getSelected();
        sellerField.setText(this.seller.person.name);
        sellerCheck.setSelected(true);
    }

    /**
     * Only double clicks open a record. The customer id comes from the row's hidden "IdCliente"
     * value, and the record opens in a non-modal ClientDialog, so the list stays usable.
     */
    private void openCustomerOnDoubleClick(java.awt.event.MouseEvent e){
        if(e.getClickCount()!=2)return;
        int row=clientsTable.getSelectedRow();
        if(row==-1)return;
        int customerId=(Integer)customerModel.getExtra(row,"IdCliente");
        new ClientDialog(this,false,customerId,false);
    }

    /**
     * Exports the current report to a file named Informe_ListadoClientes.html; the button is
     * enabled only once customerModel exists.
     */
    private void exportReport(ActionEvent e){
        try{
            customerModel.exportar(this,"Informe_ListadoClientes.html");
        }catch(Exception exception){
            UtilI.showError(this,exception);
        }
    }

    /**
     * Keeps the sale-period filter unticked until a period has been picked.
     */
    private void resetSalePeriodCheck(ItemEvent e){
        if(this.salePeriodWithSale==null)salePeriodCheck.setSelected(false);
    }

    /**
     * Reopens the period picker with the current period, and a cancelled pick leaves the filter
     * unchanged. refreshButtons runs after a pick so that "1a Venta" becomes enabled.
     */
    private void chooseSalePeriodWithSale(ActionEvent e){
        VObtPeriodo dlg=new VObtPeriodo(this,null,this.salePeriodWithSale);
        if(dlg.get()==null)return;
        this.salePeriodWithSale=dlg.get();
        salePeriodField.setText(""+this.salePeriodWithSale);
        salePeriodCheck.setSelected(true);
        refreshButtons();
    }

    private void onSearch(ActionEvent e){
        searchClients();
    }

    /**
     * Turns the filter controls into customerList arguments, using -1 for an id filter that is off
     * and null for a period or name that is not applied. On success the report replaces
     * customerModel and the table is redrawn; on failure the previous model and table are kept.
     */
    private void searchClients(){
        UtilI.commitEdits(this);
        Periodo clientDateWithSales=null;
        Periodo clientDateWithNoSales=null;
        Periodo birthday=null;
        int sellerClient=-1;
        int customerType=-1;
        int sector=-1;
        int paymentCondition=-1;
        String nameOrRut=null;
        // A period filter is passed only when its box is ticked, so a period picked earlier and
        // then unticked is kept in its field but not sent.
        if(salePeriodCheck.isSelected())clientDateWithSales=this.salePeriodWithSale;
        if(noSalePeriodCheck.isSelected())clientDateWithNoSales=this.salePeriodWithoutSale;
        if(birthdayCheck.isSelected())birthday=this.birthdayPeriod;
        if(sellerCheck.isSelected())sellerClient=this.seller.person.id;
        if(customerTypeCheck.isSelected())customerType=this.customerType.id;
        if(paymentCheck.isSelected())paymentCondition=this.paymentCondition.id;
        if(sectorCheck.isSelected())sector=this.sector.id;
        // STATUS_ALL is the fallback for Ambos, since only the Activos and Inactivos radios change
        // it.
        int active=DocumentTypes.STATUS_ALL;
        if(this.activeRadio.isSelected())active=DocumentTypes.STATUS_ACTIVE;
        else if(this.inactiveRadio.isSelected())active=DocumentTypes.STATUS_INACTIVE;
        // Blocked filter: SÍ sends 1, NO sends 0, and Ambos leaves the -1 default.
        int yesno=-1;
        if(this.yesRadio.isSelected())yesno=1;
        else if(this.noRadio.isSelected())yesno=0;
        // An empty name/RUT field sends null even when its box is ticked, so it never filters on
        // an empty string.
        if(this.nameRutCheck.isSelected()&&nameRutField.getText().length()>0)nameOrRut=nameRutField.getText();
        try{
            // The ordering is sent as the combo index, and the last argument asks for the long
            // column layout.
            this.customerModel=AppContext.ReportService.customerList(AppContext.Session,orderCombo.getSelectedIndex(),nameOrRut,clientDateWithSales,firstSaleCheck.isSelected(),clientDateWithNoSales,birthday,sellerClient,customerType,paymentCondition,sector,active,yesno,this.longFormatRadio.isSelected());
        }catch(Exception exception){
            UtilI.showError(this,exception);
            return;
        }
        // wideFormat is updated only after a successful query, keeping it in step with the columns
        // of customerModel.
        this.wideFormat=this.longFormatRadio.isSelected();
        refreshTable();
    }

    /**
     * Trims one report column for the current format, fills clientsTable with one width per
     * remaining column, fills the totals table from the report's totals, and refreshes the buttons
     * so they match the new selection.
     */
    private void refreshTable(){
        int widthsInternal[];
        if(!this.wideFormat){
            // In short format, an 11-column report loses index 10 and keeps 10 columns, one for
            // each of the ten widths below. Those widths add up to 101.
            if(this.customerModel.getNCols()>=11)this.customerModel.eliminarColumna(10,true);
            widthsInternal=new int[10];
            widthsInternal[0]=10;
            widthsInternal[1]=10;
            widthsInternal[2]=9;
            widthsInternal[3]=20;
            widthsInternal[4]=15;
            widthsInternal[5]=9;
            widthsInternal[6]=8;
            widthsInternal[7]=13;
            widthsInternal[8]=4;
            widthsInternal[9]=3;
        }else{
            // In long format, a 19-column report loses index 14 and keeps 18 columns, one for each
            // of the eighteen widths below. Those widths add up to 190.
            if(this.customerModel.getNCols()>=19)this.customerModel.eliminarColumna(14,true);
            widthsInternal=new int[18];
            widthsInternal[0]=10;
            widthsInternal[1]=10;
            widthsInternal[2]=9;
            widthsInternal[3]=20;
            widthsInternal[4]=15;
            widthsInternal[5]=9;
            widthsInternal[6]=8;
            widthsInternal[7]=8;
            widthsInternal[8]=15;
            widthsInternal[9]=13;
            widthsInternal[10]=8;
            widthsInternal[11]=13;
            widthsInternal[12]=4;
            widthsInternal[13]=3;
            widthsInternal[14]=10;
            widthsInternal[15]=10;
            widthsInternal[16]=15;
            widthsInternal[17]=10;
        }
        // Each refresh redraws the table from the model, which can change the selection;
        // refreshButtons runs last so the row actions match it.
        UtilI.fillTable(clientsTable,widthsInternal,this.customerModel,740);
        // The totals table always has two columns, sized 60 and 40.
        widthsInternal=new int[2];
        widthsInternal[0]=60;
        widthsInternal[1]=40;
        UtilI.fillTable(totalsTable,widthsInternal,this.customerModel.getInfTotales());
        refreshButtons();
    }

    /**
     * Same flow as the sale period: a cancelled pick leaves everything as it was, and a successful
     * one stores the period, shows it and ticks the filter.
     */
    private void chooseNoSalePeriod(ActionEvent e){
        VObtPeriodo dlg=new VObtPeriodo(this,null,this.salePeriodWithoutSale);
        if(dlg.get()==null)return;
        this.salePeriodWithoutSale=dlg.get();
        noSalePeriodField.setText(""+this.salePeriodWithoutSale);
        noSalePeriodCheck.setSelected(true);
        refreshButtons();
    }

    private void resetNoSalePeriodCheck(ItemEvent e){
        if(this.salePeriodWithoutSale==null)noSalePeriodCheck.setSelected(false);
    }

    /**
     * The picker's result is cast to CustomerType, so it must return that type; a null result
     * means nothing was chosen.
     */
    private void chooseCustomerType(ActionEvent e){
        ClientSearchDialog dlg=new ClientSearchDialog(this,true);
        if(dlg.getSelectedItem()==null)return;
        this.customerType=(CustomerType)dlg.getSelectedItem();
        customerTypeField.setText(this.customerType.name);
        customerTypeCheck.setSelected(true);
    }

    /**
     * Keeps the customer type filter unticked until a type has been chosen.
     */
    private void resetCustomerTypeCheck(ItemEvent e){
        if(this.customerType==null)customerTypeCheck.setSelected(false);
    }

    /**
     * Asks for a new customer type first and does nothing if the pick is cancelled, then sends the
     * ids of every selected row in a single DataAccess call.
     */
    private void changeCustomerType(ActionEvent e){
        ClientSearchDialog dlg=new ClientSearchDialog(this,true);
        if(dlg.getSelectedItem()==null)return;
        CustomerType customerType=(CustomerType)dlg.getSelectedItem();
        int rows[]=clientsTable.getSelectedRows();
        Vector customerIds=new Vector();
        for(int index=0;index<rows.length;index++){
            int customerId=(Integer)this.customerModel.getExtra(rows[index],"idCliente");
            customerIds.add(customerId);
        }
        try{
            AppContext.DataAccess.setCustomerType(AppContext.Session,customerIds,customerType.id);
        }catch(Exception exception){
            UtilI.showError(this,exception);
            return;
        }
        // The local model is updated only after the server call succeeds, by writing the new type
        // name into the Tipo column of each selected row. refreshTable then redraws without re-querying.
        for(int index=0;index<rows.length;index++){
            this.customerModel.set(rows[index],this.customerModel.getNCol("Tipo"),customerType.name);
        }
        refreshTable();
    }

    /**
     * Sends one call that blocks every selected customer, then marks column "B" with "B" in those
     * rows and redraws without querying again. If the call fails, the table is left unchanged.
     */
    private void blockClients(ActionEvent e){
        int rows[]=clientsTable.getSelectedRows();
        Vector customerIds=new Vector();
        for(int index=0;index<rows.length;index++){
            int customerId=(Integer)this.customerModel.getExtra(rows[index],"idCliente");
            customerIds.add(customerId);
        }
        try{
            AppContext.DataAccess.setBlocked(AppContext.Session,customerIds,true);
        }catch(Exception exception){
            UtilI.showError(this,exception);
            return;
        }
        for(int index=0;index<rows.length;index++){
            this.customerModel.set(rows[index],this.customerModel.getNCol("B"),"B");
        }
        refreshTable();
    }

    /**
     * The reverse of blockClients: one call unblocks the selected customers, then column "B" is
     * cleared in those rows and the table is redrawn without a new query.
     */
    private void unblockClients(ActionEvent e){
        int rows[]=clientsTable.getSelectedRows();
        Vector customerIds=new Vector();
        for(int index=0;index<rows.length;index++){
            int customerId=(Integer)this.customerModel.getExtra(rows[index],"idCliente");
            customerIds.add(customerId);
        }
        try{
            AppContext.DataAccess.setBlocked(AppContext.Session,customerIds,false);
        }catch(Exception exception){
            UtilI.showError(this,exception);
            return;
        }
        for(int index=0;index<rows.length;index++){
            this.customerModel.set(rows[index],this.customerModel.getNCol("B"),"");
        }
        refreshTable();
    }

    /**
     * Collects the selected ids before opening the seller picker, and a cancelled pick sends
     * nothing. The table is not updated afterwards; the change shows only after another query.
     */
    private void assignSeller(ActionEvent e){
        int rows[]=clientsTable.getSelectedRows();
        Vector customerIds=new Vector();
        for(int index=0;index<rows.length;index++){
            int customerId=(Integer)this.customerModel.getExtra(rows[index],"idCliente");
            customerIds.add(customerId);
        }
        SellerSelectionDialog dlg=new SellerSelectionDialog(this,true);
        if(dlg.getSelected()==null)return;
        Seller seller=(Seller)dlg.getSelected();
        try{
            AppContext.DataAccess.setSeller(AppContext.Session,customerIds,seller.person.id);
        }catch(Exception exception){
            UtilI.showError(this,exception);
            return;
        }
        UtilI.showMessage(this,"Listo.");
    }

    /**
     * Renders the selected customers' record cards to fichas_clientes.pdf in the temporary
     * directory, the same path every time, and opens the file only if the export did not throw.
     */
    private void exportPdf(ActionEvent e){
        Vector ids=new Vector();
        int rows[]=UtilI.getSelectedRows(clientsTable);
        for(int index=0;index<rows.length;index++){
            int row=rows[index];
            int customerId=(Integer)this.customerModel.getExtra(row,"idCliente");
            ids.add(customerId);
        }
        // The page setup passes the font and the porteX/porteY values to ClientCardPrinter;
        // records are loaded before the export so the PDF contains every selected customer.
        reutil.PosisImpBasic setup=new reutil.PosisImpBasic();
        setup.tipoLetra="Tahoma";
        setup.porteX=215;
        setup.porteY=279;
        ClientCardPrinter printer=new ClientCardPrinter(this,null,setup);
        printer.loadRecords(ids);
        try{
            printer.exportPdf(Util.getTempDir()+File.separator+"fichas_clientes.pdf");
        }catch(Exception exception){
            UtilI.showError(this,exception);
            return;
        }
        UtilI.openFile(Util.getTempDir()+File.separator+"fichas_clientes.pdf");
    }

    /**
     * Prints the selected customers' record cards directly, with the same setup as the PDF apart
     * from porteY.
     */
    private void printClients(ActionEvent e){
        Vector ids=new Vector();
        int rows[]=UtilI.getSelectedRows(clientsTable);
        for(int index=0;index<rows.length;index++){
            int row=rows[index];
            int customerId=(Integer)this.customerModel.getExtra(row,"idCliente");
            ids.add(customerId);
        }
        reutil.PosisImpBasic setup=new reutil.PosisImpBasic();
        setup.tipoLetra="Tahoma";
        setup.porteX=215;
        setup.porteY=278;
        ClientCardPrinter printer=new ClientCardPrinter(this,null,setup);
        printer.loadRecords(ids);
        printer.printAll();
    }

    /**
     * Shows the popup at the press point, relative to the component that was pressed.
     */
    private void showContextMenu(MouseEvent e){
        contextMenu.show(e.getComponent(),e.getX(),e.getY());
    }

    /**
     * Opens SellerPermissionDialog with -1 as its starting value and treats -1 as a cancel.
     * Otherwise it applies the chosen permission to every selected customer without reloading the
     * list.
     */
    private void changeDataOption(ActionEvent e){
        Vector ids=getSelectedClientIds();
        SellerPermissionDialog dlg=new SellerPermissionDialog(this,true,-1);
        if(dlg.getPermission()==-1)return;
        int permission=dlg.getPermission();
        try{
            AppContext.DataAccess.setSellerEditPermission(AppContext.Session,ids,permission);
        }catch(Exception exception){
            UtilI.showError(this,exception);
            return;
        }
        UtilI.showMessage(this,"Listo.");
    }

    /**
     * The confirmation uses the plural wording when more than one customer is selected. After a
     * successful update the whole query runs again, because the status filter may now include or
     * exclude those rows.
     */
    private void activateClients(ActionEvent e){
        Vector ids=getSelectedClientIds();
        String strMessage="Está SEGURO de marcar el Cliente seleccionado como ACTIVO?";
        if(ids.size()>1)strMessage="Está SEGURO de marcar TODOS los Clientes seleccionados como ACTIVOS?";
        if(!UtilI.confirm(this,strMessage))return;
        try{
            AppContext.DataAccess.setActive(AppContext.Session,ids,1);
        }catch(Exception exception){
            UtilI.showError(this,exception);
            return;
        }
        searchClients();
        refreshButtons();
    }

    /**
     * Mirrors activateClients but sends 0. It re-queries afterwards, so with the default Activos
     * filter the deactivated customers drop out of the list.
     */
    private void deactivateClients(ActionEvent e){
        Vector ids=getSelectedClientIds();
        String strMessage="Está SEGURO de marcar el Cliente seleccionado como INACTIVO?";
        if(ids.size()>1)strMessage="Está SEGURO de marcar TODOS los Clientes seleccionados como INACTIVOS?";
        if(!UtilI.confirm(this,strMessage))return;
        try{
            AppContext.DataAccess.setActive(AppContext.Session,ids,0);
        }catch(Exception exception){
            UtilI.showError(this,exception);
            return;
        }
        searchClients();
        refreshButtons();
    }

    /**
     * The period picker gets true here instead of null, unlike the sale-period pickers.
     * refreshButtons runs before the checkbox is ticked, so resetBirthdayCheck already sees a
     * non-null period.
     */
    private void chooseBirthday(ActionEvent e){
        VObtPeriodo dlg=new VObtPeriodo(this,true,this.birthdayPeriod);
        if(dlg.get()==null)return;
        this.birthdayPeriod=dlg.get();
        birthdayField.setText(""+this.birthdayPeriod);
        refreshButtons();
        birthdayCheck.setSelected(true);
    }

    private void resetBirthdayCheck(ItemEvent e){
        if(this.birthdayPeriod==null)birthdayCheck.setSelected(false);
    }

    /**
     * Ticking the name/RUT filter moves focus to its field, so the user can type straight away;
     * unticking does nothing.
     */
    private void focusNameField(ItemEvent e){
        if(nameRutCheck.isSelected())nameRutField.requestFocus();
    }

    private void onNameFieldAction(ActionEvent e){
        searchClients();
    }

    /**
     * Picks a payment condition and asks for confirmation naming its description. Only after the
     * update succeeds is the list queried again, so the table shows the new condition.
     */
    private void assignPaymentCondition(ActionEvent e){
        Vector ids=getSelectedClientIds();
        PaymentTermSearchDialog dlg=new PaymentTermSearchDialog(this,true);
        if(dlg.getResult()==null)return;
        PaymentCondition paymentConditions=(PaymentCondition)dlg.getResult();
        if(!UtilI.confirm(this,"Está seguro se asignar(les) la condición de pago "+paymentConditions.description+"?"))return;
        try{
            AppContext.DataAccess.setPaymentCondition(AppContext.Session,ids,paymentConditions.id);
        }catch(Exception exception){
            UtilI.showError(this,exception);
            return;
        }
        searchClients();
        refreshButtons();
    }

    /**
     * Same sequence as assignPaymentCondition with a dispatch route: pick, confirm by route name,
     * one update for all selected ids, then query again.
     */
    private void assignRoute(ActionEvent e){
        Vector ids=getSelectedClientIds();
        RutaDespachoDialog dlg=new RutaDespachoDialog(this,true);
        if(dlg.getResult()==null)return;
        DispatchRoute route=(DispatchRoute)dlg.getResult();
        if(!UtilI.confirm(this,"Está seguro se asignar(les) la ruta despacho "+route.name+"?"))return;
        try{
            AppContext.DataAccess.setDispatchRoute(AppContext.Session,ids,route.id);
        }catch(Exception exception){
            UtilI.showError(this,exception);
            return;
        }
        searchClients();
        refreshButtons();
    }

    /**
     * getSelectedEntity is assigned without a cast, so it returns the sector type directly; a null
     * result leaves the filter unchanged.
     */
    private void chooseSector(ActionEvent e){
        SectorSelectDialog dlg=new SectorSelectDialog(this,true);
        if(dlg.getSelectedEntity()==null)return;
        this.sector=dlg.getSelectedEntity();
        sectorField.setText(this.sector.name);
        sectorCheck.setSelected(true);
    }

    /**
     * Keeps the sector filter unticked until a sector has been chosen.
     */
    private void resetSectorCheck(ItemEvent e){
        if(this.sector==null)sectorCheck.setSelected(false);
    }

    /**
     * Keeps the payment condition filter unticked until a condition has been chosen.
     */
    private void resetPaymentCheck(ItemEvent e){
        if(this.paymentCondition==null)paymentCheck.setSelected(false);
    }

    /**
     * Stores the chosen condition for filtering and shows its description; it is the filter
     * counterpart of assignPaymentCondition, which changes customers instead.
     */
    private void choosePaymentCondition(ActionEvent e){
        PaymentTermSearchDialog dlg=new PaymentTermSearchDialog(this,true);
        if(dlg.getResult()==null)return;
        this.paymentCondition=(PaymentCondition)dlg.getResult();
        paymentConditionField.setText(this.paymentCondition.description);
        paymentCheck.setSelected(true);
    }

    /**
     * Maps each selected row to the hidden "idCliente" value in customerModel. Callers are reached
     * only through actions that refreshButtons enables while a row is selected, which also means a
     * query has produced customerModel.
     */
    private Vector getSelectedClientIds(){
        Vector ids=new Vector();
        int rows[]=UtilI.getSelectedRows(clientsTable);
        for(int index=0;index<rows.length;index++){
            int row=rows[index];
            int customerId=(Integer)this.customerModel.getExtra(row,"idCliente");
            ids.add(customerId);
        }
        return ids;
    }

    /**
     * statusGroup holds Activos/Inactivos/Ambos and yesNoGroup holds the blocked SÍ/NO/Ambos
     * radios. searchClients turns them into its active and yesno arguments, so adding a radio
     * there also needs a mapping.
     */
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.ButtonGroup yesNoGroup;
    private javax.swing.ButtonGroup formatGroup;
    private javax.swing.JPopupMenu contextMenu;
    private javax.swing.JMenuItem assignSellerMenuItem;
    private javax.swing.JMenuItem changeOptionMenuItem;
    private javax.swing.JMenuItem conditionMenuItem;
    private javax.swing.JMenuItem activateMenuItem;
    private javax.swing.JMenuItem deactivateMenuItem;
    private javax.swing.JPopupMenu.Separator menuSeparator;
    private javax.swing.JMenuItem pdfMenuItem;
    private javax.swing.JMenuItem printMenuItem;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JTable totalsTable;
    private javax.swing.JPanel exportPanel;
    private javax.swing.JPanel exportButtonsPanel;
    private javax.swing.JButton queryButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JScrollPane filtersScroll;
    private javax.swing.JPanel filtersPanel;
    private javax.swing.JRadioButton longFormatRadio;
    private javax.swing.JRadioButton shortFormatRadio;
    private javax.swing.JLabel formatLabel;
    private javax.swing.JLabel activeLabel;
    private javax.swing.JLabel blockedLabel;
    private javax.swing.JCheckBox customerTypeCheck;
    private javax.swing.JCheckBox sellerCheck;
    private javax.swing.JCheckBox salePeriodCheck;
    private javax.swing.JCheckBox noSalePeriodCheck;
    private javax.swing.JLabel orderLabel;
    /**
     * The combo's index order is the ordering code sent to customerList.
     */
    private javax.swing.JComboBox<String> orderCombo;
    private javax.swing.JTextField salePeriodField;
    private javax.swing.JTextField noSalePeriodField;
    private javax.swing.JTextField sellerField;
    private javax.swing.JTextField customerTypeField;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JRadioButton yesRadio;
    private javax.swing.JRadioButton noRadio;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JRadioButton bothYesNoRadio;
    private javax.swing.JButton customerTypeButton;
    private javax.swing.JButton sellerButton;
    private javax.swing.JButton noSalePeriodButton;
    private javax.swing.JButton salePeriodButton;
    private javax.swing.JCheckBox firstSaleCheck;
    private javax.swing.JCheckBox birthdayCheck;
    private javax.swing.JTextField birthdayField;
    private javax.swing.JButton birthdayButton;
    private javax.swing.JCheckBox nameRutCheck;
    private javax.swing.JTextField nameRutField;
    private javax.swing.JCheckBox sectorCheck;
    private javax.swing.JTextField sectorField;
    private javax.swing.JButton sectorButton;
    private javax.swing.JCheckBox paymentCheck;
    private javax.swing.JTextField paymentConditionField;
    private javax.swing.JButton paymentConditionButton;
    private javax.swing.JPanel clientsPanel;
    private javax.swing.JScrollPane clientsScroll;
    /**
     * Table rows are read by index against customerModel in every row action, so the table must be
     * refilled from that model after each change to it.
     */
    private javax.swing.JTable clientsTable;
    private javax.swing.JPanel actionsPanel;
    private javax.swing.JLabel selectedLabel;
    private javax.swing.JButton copyEmailsButton;
    private javax.swing.JButton changeTypeButton;
    private javax.swing.JButton changeRouteButton;
    private javax.swing.JButton blockButton;
    private javax.swing.JButton unblockButton;
    /**
     * The "..." button that opens contextMenu on mouse press.
     */
    private javax.swing.JButton moreButton;
}
