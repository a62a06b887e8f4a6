/*
 * Shows, searches, edits, annuls, renumbers and deletes one quotation request at a time in a modal
 * Swing dialog. The request lives in the field quote and is read and written through
 * AppContext.CatalogService and AppContext.DataAccess, each call passing AppContext.Session. The
 * mode field (1 nothing loaded, 2 loaded read-only, 4 editing) decides which controls work, and
 * updateButtons has to run after every change of mode or of quote. Loading goes loadQuote, then
 * showQuote, then clearFields, then fillDetailsTable. The pickers, checkbox and detail edits
 * change quote only in memory; save, annul, delete and the renumber menu item are the only steps
 * that write through the service.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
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

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Category2;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Quotation;
import facturacion.ent.Supplier2;
import facturacion.ent.Warehouse;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/** Clase para manejar las Solicitudes de Cotizacion. 
 */
public class QuoteRequestDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
	// mode = 1 : nada cargado
	// mode = 2 : solicitud de cotizacion cargada pero no en edicion
	// mode = 4 : solicitud de cotizacion cargada en edicion (nueva o cargada)
	private int mode;

    /**
     * Every handler reads this object. loadQuote replaces it, delete sets a fresh Quotation, and
     * the pickers and detail edits change its fields in place until save sends it to the service.
     */
    private Quotation quote; // solicitud cotizacion actual
	/**
	 * Set only around the programmatic checkbox reset in clearFields, so onImmediateToggled can
	 * ignore the item event that the reset fires.
	 */
	private boolean initializing = false; // mientras inicializando

    /** Creates new form Quotation */
    public QuoteRequestDialog(JDialog parent, boolean modal, int quoteNumber) {
    	super(parent, modal);
        initialize(quoteNumber);
    }

    /**
     * Order matters: the components must exist before centerPanel, updateButtons or any field
     * access. The document types must be loaded before any request is shown. If loading the types
     * fails, the method returns before showWindow, so the dialog is never displayed.
     */
    private void initialize(int quoteNumber) {
    	initComponents();

		// Positions the Más Datos panel inside its null-layout tab. initComponents gave it fixed
		// bounds there.
		UtilI.centerPanel(moreDataPanel, moreDataTab);

		try {
			// Fills the shared static DocumentTypes.types once per dialog, before any request can
			// be loaded or shown.
			DocumentTypes.types = AppContext.CatalogService.loadDocumentTypes(AppContext.Session);
        } catch(Exception ex) {
			UtilI.showError(this, ex);
		    return;
        }

        // With -1, quote gets an empty Quotation so that updateButtons and the pickers can
        // dereference it before anything is loaded.
        if (quoteNumber == -1) {
            quote = new Quotation();
            mode = 1; // nada cargado
            updateButtons();
            // Asks for a number before the window is shown. If the prompt is cancelled or the load
            // fails, the dialog still opens in mode 1 with only Buscar enabled.
            search(null);
        } else {
			// In evaluation mode a specific request cannot be opened. The dialog is disposed and
			// initialize returns before showWindow, so the caller never sees the window.
			if (UtilI.versionEvaluacion) { // en version de evaluacion
				UtilI.showWarning(this, "En versión de evaluación no puede revisar solicitud de cotización");
                dispose();
                return;
            }
            // loadQuote has already reported any failure to the user. Here only the mode is
            // chosen: 2 when the request was found, 1 otherwise.
            if (loadQuote(quoteNumber)) { // cargado
            	mode = 2; // solicitud de cotizacion cargada pero no en edicion
            } else { // no la pudo cargar
                mode = 1; // nada cargado
            }
            updateButtons();
        }
        // Reached on every path that did not return early, whatever the load outcome.
        UtilI.showWindow(this);
    }

	/**
	 * Derives every control's enabled or editable state from mode and quote. It must be called
	 * after any change to either, or stale buttons stay active. In mode 2, for example, Buscar,
	 * Modificar, Eliminar, Anular and the menu are enabled, and all pickers and text fields are
	 * locked.
	 */
	private void updateButtons() {
    	cancelButton.setEnabled(mode == 4);
        searchButton.setEnabled(mode == 2 || mode == 1);
        modifyButton.setEnabled(mode == 2);
        saveButton.setEnabled(mode == 4);
        deleteButton.setEnabled(mode == 2);
        annulButton.setEnabled(mode == 2);
        issueDateButton.setEnabled(mode == 4);
		menuButton.setEnabled(mode == 2);
        // The renumber item is hidden, not just disabled, outside mode 2. The popup therefore
        // offers it only for a loaded request that is not being edited.
        correctNumberMenuItem.setVisible(mode == 2);

        // Ver datos needs three things: a loaded request, a status other than 0, and a non-empty
        // winner field. showQuote must therefore run before this so that winnerField is current.
        viewDataButton.setEnabled(mode == 2 && quote.status != 0 && winnerField.getText().length() != 0);

		costCenterButton.setEnabled(mode == 4);
        deliveryDateButton.setEnabled(mode == 4);
        // The clear buttons enable only when there is something to clear. For example, after
        // clearDeliveryDate sets deliveryDate to null, the next call disables the x button.
        clearDeliveryDateButton.setEnabled(mode == 4 && quote.deliveryDate != null);
        immediateCheckBox.setEnabled(mode == 4);

        warehouseButton.setEnabled(mode == 4);
        // A warehouseId of 0 is how clearWarehouse marks "no warehouse", so the x button stays
        // disabled until a warehouse is picked.
        clearWarehouseButton.setEnabled(mode == 4 && quote.warehouseId != 0);

		categoryButton.setEnabled(mode == 4);

        notesArea.setEditable(mode == 4);
        deliveryTermsField.setEditable(mode == 4);
        paymentTermsField.setEditable(mode == 4);
        deliveryPlaceField.setEditable(mode == 4);

        // Runs last so it overrides the mode-based settings above. An annulled request (status 1)
        // in mode 2 still allows Buscar and Eliminar, but it can be neither modified nor annulled
        // again.
        if (quote != null && quote.status == 1) { // n u l a
			modifyButton.setEnabled(false);
        	annulButton.setEnabled(false);
        }
    }

    /**
     * Builds the whole component tree with fixed-coordinate AbsoluteLayout positions and registers
     * this dialog as the listener for every interactive control, so that all events pass through
     * actionPerformed, itemStateChanged or the mouse methods.
     */
    private void initComponents() {
        popupMenu = new JPopupMenu();
        correctNumberMenuItem = new JMenuItem();
        buttonGroup = new ButtonGroup();
        contentPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        mainPanel = new JPanel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        winnerLabel = new JLabel();
        winnerField = new JTextField();
        issueDatePanel = new JPanel();
        issueLabel = new JLabel();
        issueDateField = new JTextField();
        issueDateButton = new JButton();
        totalsPanel = new JPanel();
        netLabel = new JLabel();
        vatLabel = new JLabel();
        totalLabel = new JLabel();
        netField = new JTextField();
        vatField = new JTextField();
        totalField = new JTextField();
        exemptLabel = new JLabel();
        exemptField = new JTextField();
        extraTaxLabel = new JLabel();
        extraTaxField = new JTextField();
        globalDiscountLabel = new JLabel();
        globalDiscountField = new JTextField();
        globalSurchargeLabel = new JLabel();
        globalSurchargeField = new JTextField();
        viewDataButton = new JButton();
        detailTabbedPane = new JTabbedPane();
        detailsPanel = new JPanel();
        detailsScrollPane = new JScrollPane();
        detailsTable = new JTable();
        notesPanel = new JPanel();
        notesScrollPane = new JScrollPane();
        notesArea = new JTextArea();
        moreDataTab = new JPanel();
        moreDataPanel = new JPanel();
        warehousePanel = new JPanel();
        warehouseLabel = new JLabel();
        warehouseField = new JTextField();
        warehouseButton = new JButton();
        clearWarehouseButton = new JButton();
        categoryPanel = new JPanel();
        categoryLabel = new JLabel();
        categoryField = new JTextField();
        categoryButton = new JButton();
        costCenterPanel = new JPanel();
        costCenterLabel = new JLabel();
        costCenterField = new JTextField();
        costCenterButton = new JButton();
        deliveryTermsPanel = new JPanel();
        deliveryTermsLabel = new JLabel();
        deliveryTermsField = new JTextField();
        paymentTermsPanel = new JPanel();
        paymentTermsLabel = new JLabel();
        paymentTermsField = new JTextField();
        deliveryDatePanel = new JPanel();
        deliveryDateLabel = new JLabel();
        deliveryDateField = new JTextField();
        deliveryDateButton = new JButton();
        clearDeliveryDateButton = new JButton();
        immediateCheckBox = new JCheckBox();
        deliveryPlacePanel = new JPanel();
        deliveryPlaceLabel = new JLabel();
        deliveryPlaceField = new JTextField();
        deleteButton = new JButton();
        searchButton = new JButton();
        modifyButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        annulButton = new JButton();
        menuButton = new JButton();

        // The only popup item. menuButton opens it through mousePressed, not through an action
        // event.
        correctNumberMenuItem.setText("Corregir el número del documento");
        correctNumberMenuItem.addActionListener(this);

        popupMenu.add(correctNumberMenuItem);

        getContentPane().setLayout(new AbsoluteLayout());

        // Closing the window disposes the dialog without asking. Any unsaved in-memory edits to
        // quote are lost.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Solicitud de Cotización");
        contentPanel.setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        numberLabel.setText("Número");
        mainPanel.add(numberLabel, new AbsoluteConstraints(18, 9, -1, -1));

        numberField.setEditable(false);
        mainPanel.add(numberField, new AbsoluteConstraints(18, 27, 70, -1));

        winnerLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        winnerLabel.setText("Proveedor Ganador");
        mainPanel.add(winnerLabel, new AbsoluteConstraints(108, 9, -1, -1));

        winnerField.setEditable(false);
        mainPanel.add(winnerField, new AbsoluteConstraints(108, 27, 315, -1));

        issueDatePanel.setLayout(new AbsoluteLayout());

        issueDatePanel.setBorder(BorderFactory.createTitledBorder(null, "Fecha de Emisión", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        issueLabel.setText("Emisión");
        issueDatePanel.add(issueLabel, new AbsoluteConstraints(27, 27, -1, -1));

        issueDateField.setEditable(false);
        issueDatePanel.add(issueDateField, new AbsoluteConstraints(108, 27, 90, -1));

        issueDateButton.setText("...");
        issueDateButton.addActionListener(this);

        issueDatePanel.add(issueDateButton, new AbsoluteConstraints(198, 27, -1, -1));

        mainPanel.add(issueDatePanel, new AbsoluteConstraints(18, 54, 279, 63));

        totalsPanel.setLayout(new AbsoluteLayout());

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        netLabel.setText("Neto");
        totalsPanel.add(netLabel, new AbsoluteConstraints(210, 50, -1, -1));

        vatLabel.setText("IVA");
        totalsPanel.add(vatLabel, new AbsoluteConstraints(210, 70, -1, -1));

        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new AbsoluteConstraints(210, 110, -1, -1));

        netField.setEditable(false);
        netField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(netField, new AbsoluteConstraints(270, 50, 80, -1));

        vatField.setEditable(false);
        vatField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(vatField, new AbsoluteConstraints(270, 70, 80, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(totalField, new AbsoluteConstraints(270, 110, 80, -1));

        exemptLabel.setText("Exento");
        totalsPanel.add(exemptLabel, new AbsoluteConstraints(210, 30, -1, -1));

        exemptField.setEditable(false);
        exemptField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(exemptField, new AbsoluteConstraints(270, 30, 80, -1));

        extraTaxLabel.setText("+ IMP.");
        totalsPanel.add(extraTaxLabel, new AbsoluteConstraints(210, 90, -1, -1));

        extraTaxField.setEditable(false);
        extraTaxField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(extraTaxField, new AbsoluteConstraints(270, 90, 80, -1));

        globalDiscountLabel.setText("Dcto global");
        totalsPanel.add(globalDiscountLabel, new AbsoluteConstraints(30, 30, -1, -1));

        globalDiscountField.setEditable(false);
        globalDiscountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(globalDiscountField, new AbsoluteConstraints(100, 30, 80, -1));

        globalSurchargeLabel.setText("Rcgo global");
        totalsPanel.add(globalSurchargeLabel, new AbsoluteConstraints(30, 50, -1, -1));

        globalSurchargeField.setEditable(false);
        globalSurchargeField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(globalSurchargeField, new AbsoluteConstraints(100, 50, 80, -1));

        mainPanel.add(totalsPanel, new AbsoluteConstraints(324, 54, 387, 153));

        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);

        mainPanel.add(viewDataButton, new AbsoluteConstraints(423, 27, -1, -1));

        detailsPanel.setLayout(new BorderLayout());

        // Starts with an empty model. fillDetailsTable replaces it each time a request is shown or
        // the totals are refreshed.
        detailsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Double-clicks on a row reach editDetailRow through mouseClicked.
        detailsTable.addMouseListener(this);

        detailsScrollPane.setViewportView(detailsTable);

        detailsPanel.add(detailsScrollPane, BorderLayout.CENTER);

        detailTabbedPane.addTab("Detalles", detailsPanel);

        notesPanel.setLayout(new BorderLayout());

        notesArea.setFont(new java.awt.Font("Courier", 0, 12));
        notesScrollPane.setViewportView(notesArea);

        notesPanel.add(notesScrollPane, BorderLayout.CENTER);

        detailTabbedPane.addTab("Notas", notesPanel);

        mainPanel.add(detailTabbedPane, new AbsoluteConstraints(18, 216, 693, 207));

        tabbedPane.addTab("Datos Principales", mainPanel);

        // Null layout, so the inner panel is placed by the explicit setBounds below and by
        // UtilI.centerPanel in initialize.
        moreDataTab.setLayout(null);

        moreDataPanel.setLayout(new BoxLayout(moreDataPanel, BoxLayout.Y_AXIS));

        moreDataPanel.setBorder(BorderFactory.createTitledBorder("Más Datos"));
        warehousePanel.setLayout(new AbsoluteLayout());

        warehouseLabel.setText("Bodega");
        warehousePanel.add(warehouseLabel, new AbsoluteConstraints(18, 9, -1, -1));

        warehouseField.setEditable(false);
        warehousePanel.add(warehouseField, new AbsoluteConstraints(153, 9, 270, -1));

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);

        warehousePanel.add(warehouseButton, new AbsoluteConstraints(423, 9, -1, -1));

        clearWarehouseButton.setText("x");
        clearWarehouseButton.addActionListener(this);

        warehousePanel.add(clearWarehouseButton, new AbsoluteConstraints(477, 9, -1, -1));

        moreDataPanel.add(warehousePanel);

        categoryPanel.setLayout(new AbsoluteLayout());

        categoryLabel.setText("Categoría");
        categoryPanel.add(categoryLabel, new AbsoluteConstraints(18, 9, -1, -1));

        categoryField.setEditable(false);
        categoryPanel.add(categoryField, new AbsoluteConstraints(153, 9, 270, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);

        categoryPanel.add(categoryButton, new AbsoluteConstraints(423, 9, -1, -1));

        moreDataPanel.add(categoryPanel);

        costCenterPanel.setLayout(new AbsoluteLayout());

        costCenterLabel.setText("Centro de Costo");
        costCenterPanel.add(costCenterLabel, new AbsoluteConstraints(18, 9, -1, -1));

        costCenterField.setEditable(false);
        costCenterPanel.add(costCenterField, new AbsoluteConstraints(153, 9, 270, -1));

        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);

        costCenterPanel.add(costCenterButton, new AbsoluteConstraints(423, 9, -1, -1));

        moreDataPanel.add(costCenterPanel);

        deliveryTermsPanel.setLayout(new AbsoluteLayout());

        deliveryTermsLabel.setText("Cond. de Entrega");
        deliveryTermsPanel.add(deliveryTermsLabel, new AbsoluteConstraints(18, 9, -1, -1));

        deliveryTermsPanel.add(deliveryTermsField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(deliveryTermsPanel);

        paymentTermsPanel.setLayout(new AbsoluteLayout());

        paymentTermsLabel.setText("Cond. de Pago");
        paymentTermsPanel.add(paymentTermsLabel, new AbsoluteConstraints(18, 9, -1, -1));

        paymentTermsPanel.add(paymentTermsField, new AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(paymentTermsPanel);

        deliveryDatePanel.setLayout(new AbsoluteLayout());

        deliveryDateLabel.setText("Fecha de Entrega");
        deliveryDatePanel.add(deliveryDateLabel, new AbsoluteConstraints(18, 9, -1, -1));

        deliveryDateField.setEditable(false);
        deliveryDatePanel.add(deliveryDateField, new AbsoluteConstraints(153, 9, 108, -1));

        deliveryDateButton.setText("...");
        deliveryDateButton.addActionListener(this);

        deliveryDatePanel.add(deliveryDateButton, new AbsoluteConstraints(261, 9, -1, -1));

        clearDeliveryDateButton.setText("x");
        clearDeliveryDateButton.addActionListener(this);

        deliveryDatePanel.add(clearDeliveryDateButton, new AbsoluteConstraints(315, 9, -1, -1));

        immediateCheckBox.setText("INMEDIATA");
        immediateCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        immediateCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Listens for item changes instead of actions, so programmatic setSelected calls also
        // reach onImmediateToggled. That is why the initializing flag exists.
        immediateCheckBox.addItemListener(this);

        deliveryDatePanel.add(immediateCheckBox, new AbsoluteConstraints(369, 11, -1, -1));

        moreDataPanel.add(deliveryDatePanel);

        deliveryPlacePanel.setLayout(new AbsoluteLayout());

        deliveryPlaceLabel.setText("Puesto En");
        deliveryPlacePanel.add(deliveryPlaceLabel, new AbsoluteConstraints(18, 9, -1, -1));

        deliveryPlacePanel.add(deliveryPlaceField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(deliveryPlacePanel);

        moreDataTab.add(moreDataPanel);

        moreDataPanel.setBounds(108, 66, 532, 252);

        tabbedPane.addTab("Más Datos", moreDataTab);

        contentPanel.add(tabbedPane, new AbsoluteConstraints(5, 5, 740, 470));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);

        contentPanel.add(deleteButton, new AbsoluteConstraints(100, 480, -1, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);

        contentPanel.add(searchButton, new AbsoluteConstraints(20, 480, -1, -1));

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);

        contentPanel.add(modifyButton, new AbsoluteConstraints(260, 480, -1, -1));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);

        contentPanel.add(saveButton, new AbsoluteConstraints(350, 480, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        contentPanel.add(cancelButton, new AbsoluteConstraints(440, 480, -1, -1));

        annulButton.setText("Anular");
        annulButton.addActionListener(this);

        contentPanel.add(annulButton, new AbsoluteConstraints(180, 480, -1, -1));

        menuButton.setText("...");
        // A mouse listener rather than an action listener, because showPopup needs the press
        // coordinates to place the popup menu.
        menuButton.addMouseListener(this);

        contentPanel.add(menuButton, new AbsoluteConstraints(690, 480, -1, -1));

        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 750, 510));

        // Sizes the dialog from the 750×510 content panel bounds given just above.
        pack();
    }

    // Variables declaration - do not modify
    private javax.swing.JLabel totalLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel totalsPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel notesPanel;
    private javax.swing.JScrollPane notesScrollPane;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JTabbedPane detailTabbedPane;
    private javax.swing.JLabel deliveryDateLabel;
    private javax.swing.JLabel costCenterLabel;
    private javax.swing.JLabel warehouseLabel;
    private javax.swing.JLabel categoryLabel;
    private javax.swing.JLabel paymentTermsLabel;
    private javax.swing.JLabel deliveryTermsLabel;
    private javax.swing.JLabel deliveryPlaceLabel;
    private javax.swing.JLabel globalDiscountLabel;
    private javax.swing.JLabel winnerLabel;
    private javax.swing.JMenuItem correctNumberMenuItem;
    private javax.swing.JPanel warehousePanel;
    private javax.swing.JPanel categoryPanel;
    private javax.swing.JPanel costCenterPanel;
    private javax.swing.JPanel deliveryTermsPanel;
    private javax.swing.JPanel paymentTermsPanel;
    private javax.swing.JPanel deliveryDatePanel;
    private javax.swing.JPanel issueDatePanel;
    private javax.swing.JButton annulButton;
    private javax.swing.JButton warehouseButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton categoryButton;
    private javax.swing.JButton costCenterButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton issueDateButton;
    private javax.swing.JButton deliveryDateButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton menuButton;
    private javax.swing.JButton modifyButton;
    private javax.swing.JButton clearWarehouseButton;
    private javax.swing.JButton clearDeliveryDateButton;
    private javax.swing.JButton viewDataButton;
    private javax.swing.JCheckBox immediateCheckBox;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JLabel exemptLabel;
    private javax.swing.JLabel extraTaxLabel;
    private javax.swing.JLabel globalSurchargeLabel;
    private javax.swing.JLabel issueLabel;
    private javax.swing.JLabel netLabel;
    private javax.swing.JLabel vatLabel;
    private javax.swing.JPanel deliveryPlacePanel;
    private javax.swing.JPanel moreDataPanel;
    private javax.swing.JPanel moreDataTab;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JScrollPane detailsScrollPane;
    private javax.swing.JTable detailsTable;
    private javax.swing.JTextField warehouseField;
    private javax.swing.JTextField categoryField;
    private javax.swing.JTextField costCenterField;
    private javax.swing.JTextArea notesArea;
    private javax.swing.JTextField deliveryTermsField;
    private javax.swing.JTextField paymentTermsField;
    private javax.swing.JTextField globalDiscountField;
    private javax.swing.JTextField exemptField;
    private javax.swing.JTextField issueDateField;
    private javax.swing.JTextField deliveryDateField;
    private javax.swing.JTextField extraTaxField;
    private javax.swing.JTextField vatField;
    private javax.swing.JTextField deliveryPlaceField;
    private javax.swing.JTextField netField;
    private javax.swing.JTextField numberField;
    private javax.swing.JTextField winnerField;
    private javax.swing.JTextField globalSurchargeField;
    private javax.swing.JTextField totalField;
    // End of variables declaration

    public void actionPerformed(ActionEvent evt) {
        // Routes each action by comparing the event source with each control's identity. A new
        // button needs its own branch here as well as addActionListener(this), or its clicks are
        // ignored.
        if (evt.getSource() == correctNumberMenuItem) {
            correctNumber(evt);
        } else
        if (evt.getSource() == issueDateButton) {
            pickIssueDate(evt);
		} else
        if (evt.getSource() == viewDataButton) {
            viewData(evt);
        } else
        if (evt.getSource() == warehouseButton) {
			pickWarehouse(evt);
        } else
        if (evt.getSource() == clearWarehouseButton) {
			clearWarehouse(evt);
        } else
        if (evt.getSource() == costCenterButton) {
			pickCostCenter(evt);
        } else
        if (evt.getSource() == deliveryDateButton) {
			pickDeliveryDate(evt);
        } else
        if (evt.getSource() == clearDeliveryDateButton) {
			clearDeliveryDate(evt);
        } else
        if (evt.getSource() == deleteButton) {
            delete(evt);
        } else
        if (evt.getSource() == searchButton) {
            search(evt);
        } else
        if (evt.getSource() == modifyButton) {
            startEdit(evt);
        } else
        if (evt.getSource() == saveButton) {
            save(evt);
        } else
        if (evt.getSource() == cancelButton) {
            cancel(evt);
        } else
        if (evt.getSource() == annulButton) {
            annul(evt);
        } else
        if (evt.getSource() == categoryButton) {
			pickCategory(evt);
        }
    }

    /**
     * Only the "INMEDIATA" checkbox registers an item listener, so this is the only path into
     * onImmediateToggled.
     */
    public void itemStateChanged (ItemEvent evt) {
        if (evt.getSource() == immediateCheckBox) {
			onImmediateToggled(evt);
        }
    }

    /**
     * Single clicks also arrive here. editDetailRow filters them out by click count.
     */
    public void mouseClicked (MouseEvent evt) {
        if (evt.getSource() == detailsTable) {
			editDetailRow(evt);
        }
    }

    public void mouseEntered (MouseEvent evt) {}
    public void mouseExited (MouseEvent evt) {}

	/**
	 * Handled on press, not click, so the popup appears at the point where the mouse went down on
	 * menuButton.
	 */
	public void mousePressed (MouseEvent evt) {
        if (evt.getSource() == menuButton) {
            showPopup(evt);
        }
    }

    public void mouseReleased (MouseEvent evt) {}

	/** Presionó el ... de la categoria
	 */
	private void pickCategory(ActionEvent evt) {
    	// The modal dialog blocks until it closes. A null selection means nothing was chosen, and
    	// the handler returns with quote unchanged.
    	CategorySearchDialog cin = new CategorySearchDialog(this, true);
        if (cin.getSelected() == null) return;
    	Category2 l = (Category2)cin.getSelected();

        // asignar la categoria
        quote.categoryId = l.id;
		categoryField.setText(l.name);
	}

	/**
	 * Resets the warehouse to the "none" state (id 0 with empty strings) and calls updateButtons
	 * so that the x button disables again.
	 */
	private void clearWarehouse(ActionEvent evt) {
		quote.warehouseId = 0;
		quote.warehouseName = "";
		quote.warehouseLocation = "";
		warehouseField.setText("");
		updateButtons();
    }

	/** Presionó el ... de la bodega
	 */
	private void pickWarehouse(ActionEvent evt) {
    	// buscar la bodega
        WarehouseSelectDialog cin = new WarehouseSelectDialog(this, true);
        // A null result leaves the current warehouse as it was.
        if (cin.getResult() == null) return;
        Warehouse l = (Warehouse)cin.getResult();

        // Bodega
        warehouseField.setText(l.name);
        // Copies id, name and location into quote so that save sends all three. The name shown in
        // the field comes from the same object.
        quote.warehouseId = l.id;
        quote.warehouseName = l.name;
        quote.warehouseLocation = l.location;

        updateButtons();
    }

	/**
	 * Checking the box removes any delivery date. Unchecking it restores nothing, because the old
	 * date is already gone. quote.immediate is not set here; save derives it from the checkbox
	 * state.
	 */
	private void onImmediateToggled(ItemEvent evt) {
    	// Skips the reaction while clearFields resets the box, so that clearing the form does not
    	// change quote.
    	if (initializing) return; // sin hacer

    	if (immediateCheckBox.isSelected()) {
            quote.deliveryDate = null;
            deliveryDateField.setText("");
        }

        updateButtons();
    }

	/**
	 * Only the date is cleared. The immediate checkbox is left as it is.
	 */
	private void clearDeliveryDate(ActionEvent evt) {
    	quote.deliveryDate = null;
		deliveryDateField.setText("");
        updateButtons();
    }

	/** Presionó el ...de la fecha de entrega
	 */
	private void pickDeliveryDate(ActionEvent evt) {
    	// The picker opens on the issue date. A null result means no date was chosen, and the old
    	// delivery date stays.
    	VObtFecha cin = new VObtFecha(this, true, quote.issueDate);
        if (cin.get() == null) return;
        quote.deliveryDate = cin.get();

        // Fecha de Entrega
		deliveryDateField.setText("" + quote.deliveryDate);

        // inmediata se desmarca
        quote.immediate = 0; // no
        immediateCheckBox.setSelected(false);

        updateButtons();
    }

	private void viewData(ActionEvent evt) {
	}

	/** Permite modificar el numero de la solicitud de cotizacion
	 */
	private void correctNumber(ActionEvent evt) {
		// Works on the request currently loaded. The popup item is visible only in mode 2, which
		// makes the menu the only way in.
		String input = JOptionPane.showInputDialog(this, "Nuevo número para la solicitud de cotización:");
		if (input == null) return;
		// Non-numeric input stops here with a warning. A cancelled prompt has already returned on
		// the previous line.
		if (!Validador.esInt(input, 0)) {
			UtilI.showWarning(this, "Ingrese un _número_ para la solicitud de cotización");
			return;
		}

		int newNumber = Integer.parseInt(input);
		// Nothing changes without the user's confirmation.
		if (!UtilI.confirm(this, "Está seguro de modificar el número de la solicitud de cotización a " + newNumber + "?")) return;

		//  Modificar en la base de datos
		try {
			// The new number is passed before the current one. The server record changes first,
			// and the form and quote update only if this call succeeds, so a failure leaves the
			// old number everywhere.
			AppContext.CatalogService.renumberQuotation(AppContext.Session, newNumber, quote.number);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// Modificar en memoria
		numberField.setText("" + newNumber);
		// quote.number must follow the server, because annul, delete, cancel and the winner lookup
		// all use it as the key.
		quote.number = newNumber;
	}

	private void showPopup(MouseEvent evt) {
        // The popup is placed relative to the component that was pressed, at the press offset.
        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

	/** Presionó el ...de centro de costo
	 */
	private void pickCostCenter(ActionEvent evt) {
    	// A null result leaves the cost center untouched.
    	CostCenterDialog2 cin = new CostCenterDialog2(this, true);
        if (cin.getResult() == null) return;
        CostCenter l = (CostCenter)cin.getResult();

        // Centro de Costo
        quote.costCenterId = l.id;
        costCenterField.setText(l.name);
        // Name and product are blanked first and filled only for a nonzero id. Picking the entry
        // with id 0 therefore stores id 0 with empty name and product, while the field still shows
        // that entry's name.
        quote.costCenterName = "";
        quote.costCenterProduct = "";
        if (l.id != 0) {
	        quote.costCenterName = l.name;
			quote.costCenterProduct = l.product;
        }
    }

    private void annul(ActionEvent evt) {
		// Asks for confirmation, then annuls on the server right away. This does not depend on
		// save or edit mode.
		if (!UtilI.confirm(this, "Está seguro de ANULAR esta solicitud de cotización?")) return;

		// llamar al servicio (graba ahora)
        try {
            AppContext.CatalogService.annulQuotation(AppContext.Session, quote.number);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // volver a cargar la solicitud de cotizacion
        if (!loadQuote(quote.number)) {
			UtilI.showMessage(this, "La solicitud de cotización se anuló, pero no se pudo volver a recuperar.");
			mode = 1; // nada cargado
    		updateButtons();
            return;
        }

		// On success the request stays loaded and read-only, now annulled.
		mode = 2; // solicitud de cotizacion cargada pero no en edicion
		updateButtons();
    }

	private void editDetailRow(MouseEvent evt) {
    	// Acts only on double-clicks. Clicking outside any row leaves the selection at -1, and the
    	// method returns.
    	if (evt.getClickCount() != 2) return;
        int i = detailsTable.getSelectedRow();
        if (i == -1) return;
        // Table rows map one to one onto quote.lines by index, because fillDetailsTable builds a
        // row for each line in order.
        DocumentLine l = (DocumentLine)quote.lines.get(i);

        // bloque de busqueda que puede cancelar
        if (l.lineType == 0) {
			LineItemDialog cin = new LineItemDialog(this, true, l, quote, mode);
			if (cin.getResult() == null) return;
            l = (DocumentLine)cin.getResult();
        } else {
        	DocumentChargeDialog cin = new DocumentChargeDialog(this, true, l, mode);
            if (cin.getResult() == null) return;
            l = cin.getResult();
        }

		// cambiar el valor en memoria
        if (mode != 2) {
	        // In mode 2 the returned line is thrown away, so opening a row there only views it. In
	        // any other mode line i is replaced, and the totals and table are redrawn from quote.
	        quote.setLine(l, i);

        	//actualizar totales en ventana
			refreshTotals();
        }

		updateButtons();
    }

	private void fillDetailsTable() {
    	// recuperar los detalles
        java.util.Vector v = quote.getLines();

        // encabezado
        String encabezado[] = new String[]{"Ítem", "Cantidad", "Ítem", "Precio Unit.", "% desc", "Total"};

        // data
        // 6 columnas
        Object info[][] = new Object[v.size()][6];
        // Builds one six-column row per line. Columns 1 and 3 hold the quantity and unit price,
        // formatted as amounts by the Informe column types set below.
        for (int i = 0; i < v.size(); i++) {
            DocumentLine l = (DocumentLine)v.get(i);
            // Row numbers use the overall line index, so charge rows use up numbers. For example,
            // products at indexes 0 and 2 with a discount at index 1 show "1.-" and "3.-".
            if (Product2.isProduct(l.lineType)) {
                info[i][0] = "" + (i + 1) + ".-";
                info[i][1] = l.quantity;
                info[i][3] = l.unitPrice;
                info[i][5] = l.total;
            } else {
                info[i][1] = "";
                info[i][3] = "";
                // Type 2 lines are labelled discounts and type 1 lines surcharges. A tax code of 1
                // switches the label to the exempt variant. Other non-product types keep null in
                // columns 0 and 5.
                if (l.lineType == 2) {
                    info[i][0] = "Descuento (neto)";
                    if (l.taxInfo.code == 1) info[i][0] = "Descuento (exento)";
                    // Discount totals are shown negated, so a stored total of 500 appears as -500,
                    // matching the leading minus on the percentage.
                    info[i][5] = l.total.negate();
                    // The percentage column stays blank when the percentage is zero. Otherwise a
                    // discount shows it with a leading minus and a trailing %, and a surcharge
                    // without the minus.
                    if (l.percentage.compareTo(new BigDecimal("0")) != 0) info[i][3] = "-" + Util.getCifraConPuntos(l.percentage, 0) + "%";
                } else if (l.lineType == 1) {
                    info[i][0] = "Recargo (neto)";
                    if (l.taxInfo.code == 1) info[i][0] = "Recargo (exento)";
                    info[i][5] = l.total;
                    if (l.percentage.compareTo(new BigDecimal("0")) != 0) info[i][3] = Util.getCifraConPuntos(l.percentage, 0) + "%";
                }
            }
            info[i][2] = l.description;
			// marca con (*) los detalles cuya descripcion difiere de la del producto
			String name;
            try {
            	// One service call per row. If any call fails, the method shows the error and
            	// returns before the table is rebuilt, so the table keeps its previous contents.
            	name = AppContext.CatalogService.getProductCode(AppContext.Session, l.productId);
            } catch(Exception ex) {
            	UtilI.showError(this, ex);
                return;
            }
            // The comparison is an exact, case-sensitive equals. A description differing only in
            // capitalization, such as "TUBO" against "Tubo", still gets the prefix.
            if (!name.equals(l.description)) info[i][2] = "(*)" + l.description;
			info[i][4] = "";
            if (l.discountPercent.compareTo(new BigDecimal("0")) != 0) info[i][4] = Util.getCifraConPuntos(l.discountPercent, 0) + "%";
        }

        Informe modelo = new Informe(encabezado);
        modelo.setTipoCol(1, Informe.COL_CANT);
		modelo.setTipoCol(3, Informe.COL_PREC);
        modelo.setDatos(info);
		// Columns 1, 3, 4 and 5 are numeric and get formatted. Columns 0 and 2 are text.
		modelo.formatearCifras(new int[]{1, 3, 4, 5});

        // cargar la tabla
        int widths[] = new int[]{7, 11, 52, 11, 8, 11};
        // The relative widths add up to 100, and the description column gets 52 of them.
        UtilI.fillTable(detailsTable, widths, modelo);
    }

    /**
    * Carga una solicitud de cotizacion desde el servidor y si la encuentra muestra sus datos
    * guardandola en "quote".
    */
    private boolean loadQuote(int numCotizacion) {
        // recuperar la solicitud de cotizacion
        Quotation l;
        // Any exception, or a missing request, is reported here and ends in false. Callers only
        // choose the mode and never show errors of their own.
        try {
            l = AppContext.CatalogService.findQuotation(AppContext.Session, numCotizacion);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        // A null result means no request with that number exists, which is different from a failed
        // call.
        if (l == null) {
            UtilI.showMessage(this, "No existe solicitud de cotización número " + numCotizacion);
            return false;
        }

        // Muestre
        quote = l;
        // quote is replaced before showQuote so that everything shown comes from the newly loaded
        // request.
        showQuote();

        return true;
    }

    private void clearFields() {
        // The flag brackets the setSelected call. The item event fires synchronously, and
        // onImmediateToggled must see it as a reset and not as a user choice.
        initializing = true; // mientras inicializando
    	immediateCheckBox.setSelected(false);
        initializing = false;

		// limpiar todo
		numberField.setText("");
		winnerField.setText("");
		issueDateField.setText("");

        globalDiscountField.setText("");
        globalSurchargeField.setText("");
		exemptField.setText("");
        netField.setText("");
        vatField.setText("");
        extraTaxField.setText("");
		totalField.setText("");

        categoryField.setText("");
        costCenterField.setText("");
        deliveryTermsField.setText("");
        paymentTermsField.setText("");
        deliveryDateField.setText("");
        deliveryPlaceField.setText("");
        notesArea.setText("");

        // Rebuilds the details table from the current quote, which also makes the table match when
        // quote has just been replaced with an empty one.
        fillDetailsTable();
    }

    /**
     * Muestra en pantalla los datos de una solicitud de cotizacion
     */
    private void showQuote() {
        // Always starts from a blank form, so any section the early returns below skip stays empty
        // and does not show the previous request's data.
        clearFields();
        // When number is 0, the form stays as clearFields left it. delete uses this to blank the
        // window.
        if (quote.number == 0) return; // no tiene nada cargado

        // Datos Principales
        numberField.setText("" + quote.number);
        issueDateField.setText("" + quote.issueDate);

        // estado
		if (quote.status == 1) {
			// An annulled request shows only number, issue date and this marker. Totals, Más Datos
			// and the details table stay blank.
			winnerField.setText("***  N U L A  ***");
            return;
        }

        // proveedor ganador
        try {
            // The winning supplier is looked up by request number. No winner leaves the field
            // empty, which keeps Ver datos disabled in updateButtons.
            Supplier2 winner = AppContext.CatalogService.findSupplierWinner(AppContext.Session, quote.number);
			if (winner != null) {
            	winnerField.setText("" + winner.name);
            } else {
            	winnerField.setText("");
            }
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Totales
        globalDiscountField.setText("" + quote.totals.globalDiscount);
        // Each total is written with string concatenation, so a null amount would show as the text
        // "null".
        globalSurchargeField.setText("" + quote.totals.globalSurcharge);
		exemptField.setText("" + quote.totals.exempt);
        netField.setText("" + quote.totals.net);
        vatField.setText("" + quote.totals.vat);
        extraTaxField.setText("" + quote.totals.additionalTaxes);
		totalField.setText("" + quote.totals.total);
        notesArea.setText(Util.toDisplayText(quote.notes));

        // Mas Datos
        // centro de costo
        try {
        	// All three names come from DataAccess by id. One failure returns before the delivery
        	// data and the details table are filled.
        	String cc = AppContext.DataAccess.getCostCenterName(AppContext.Session, quote.costCenterId);
        	costCenterField.setText(cc);
        	warehouseField.setText(AppContext.DataAccess.getWarehouseName(AppContext.Session, quote.warehouseId));
        	categoryField.setText(AppContext.DataAccess.getCategoryName(AppContext.Session, quote.categoryId));
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Fecha de Entrega
        if (quote.deliveryDate != null) deliveryDateField.setText("" + quote.deliveryDate);
        // Reflects the stored flag, where 1 means immediate and anything else means not immediate.
        immediateCheckBox.setSelected(quote.immediate == 1);
        deliveryTermsField.setText(quote.deliveryTerms);
        paymentTermsField.setText(quote.paymentTerms);
		deliveryPlaceField.setText(quote.deliveryPlace);

		// detalle
        fillDetailsTable();
    }

	/** Muestra los totales solamente, trabajando con lo almacenado en memoria.
	 */
	private void refreshTotals() {
        // Totales
        globalDiscountField.setText("" + quote.totals.globalDiscount);
        // The same total fields as showQuote, without reloading from the server. It shows whatever
        // quote.totals holds after setLine.
        globalSurchargeField.setText("" + quote.totals.globalSurcharge);
		exemptField.setText("" + quote.totals.exempt);
        netField.setText("" + quote.totals.net);
        vatField.setText("" + quote.totals.vat);
        extraTaxField.setText("" + quote.totals.additionalTaxes);
		totalField.setText("" + quote.totals.total);

		// detalle
        fillDetailsTable();
    }

	/**
	 * Elimina una solicitud de cotizacion
     */
    private void delete(ActionEvent evt) {
        // Deletes on the server right after confirmation. It does not depend on edit mode.
        if (!UtilI.confirm(this, "Está seguro de ELIMINAR esta solicitud de cotización?")) return;

        // eliminar la solicitud de cotizacion (grabar ahora)
        try {
            // On failure the request stays loaded and the mode is unchanged.
            AppContext.CatalogService.deleteQuotation(AppContext.Session, quote.number);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // mostrar nada cargado
        quote = new Quotation();
        // Replacing quote before showQuote leaves the form blank, and mode 1 then enables only
        // Buscar.
        showQuote();
		mode = 1; // nada cargado
		updateButtons();
    }

    /**
     * Changes only the in-memory issue date. It is not written until save. It also seeds the
     * default date offered by the delivery-date picker.
     */
    private void pickIssueDate(ActionEvent evt) {
    	VObtFecha cin = new VObtFecha(this, true, quote.issueDate);
        // A null result from the date picker keeps the current issue date.
        if (cin.get() == null) return;
        quote.issueDate = cin.get();

        // Fecha de Emision
		issueDateField.setText("" + quote.issueDate);
	}

    private void save(ActionEvent evt) {
		// Runs before any field is read, so that text typed but not yet committed is included.
		UtilI.commitEdits(this);

        // A request with no detail lines is refused before anything is written.
        if (quote.getLines().size() == 0) {
        	UtilI.showMessage(this, "Debe agregar algún Detalle.");
            return;
        }

        // datos existentes
		quote.notes = Util.formatear(notesArea.getText());

		// Datos adicionales
        quote.deliveryTerms = deliveryTermsField.getText();
		// The free-text terms are copied as typed. Only the notes pass through Util.formatear
		// above.
		quote.paymentTerms = paymentTermsField.getText();
		quote.deliveryPlace = deliveryPlaceField.getText();

        // inmediata
		quote.immediate = 0; // no
		// The flag is rebuilt from the checkbox on every save, so toggling the box in edit mode is
		// stored only here.
		if (immediateCheckBox.isSelected()) quote.immediate = 1; // si

        try {
            // On failure the dialog stays in mode 4 with the edits still in memory, so the user
            // can correct them and save again.
            AppContext.CatalogService.saveQuotation(AppContext.Session, quote);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

		// After a successful save the request stays as it is in memory, shown read-only. It is not
		// reloaded from the server.
		mode = 2; // solicitud de cotizacion cargada pero no en edicion
		updateButtons();
    }

    private void cancel(ActionEvent evt) {
		// recargar desde el servidor
    	loadQuote(quote.number);

		// Reloading discards every in-memory change made since Modificar, since the pickers and
		// detail edits only touched quote. The mode returns to read-only.
		mode = 2; // solicitud de cotizacion cargada pero no en edicion
		updateButtons();
    }

    private void startEdit(ActionEvent evt) {
		// Only unlocks the controls through updateButtons. Nothing is copied or saved until
		// Guardar.
		mode = 4; // solicitud de cotizacion cargada en edicion
		updateButtons();
    }

    /**
     * Busqueda de solicitudes de cotizacion
     */
    private void search(ActionEvent evt) {
		// The same evaluation-mode block as in initialize. Here it just returns, and the dialog
		// stays in its current mode.
		if (UtilI.versionEvaluacion) {
			UtilI.showWarning(this, "En versión de evaluación no puede revisar solicitud de cotización");
            return;
        }

        // A cancelled prompt returns at once and keeps whatever was loaded before.
        String input = JOptionPane.showInputDialog(this, "Ingrese el número de solicitud de cotización:");
		if (input == null) return;
        // Non-numeric input is rejected with a message before any service call.
        if (!Validador.esInt(input, 1)) {
            UtilI.showMessage(this, "Ingrese un número correcto.");
            return;
        }
        // A failed load keeps the previous mode. Because showQuote never ran, the earlier request
        // also stays on screen.
        if (!loadQuote(Integer.parseInt(input))) return; // no la pudo cargar
		mode = 2; // solicitud de cotizacion cargada pero no en edicion
		updateButtons();
    }

}
