/*
 * Swing dialog that lists customer payments matching a set of optional filters, and lets the user
 * export or print the result or open a single payment. Each filter row is a checkbox, a read-only
 * text field and a "..." button. The button opens a picker, stores the chosen value in a field of
 * this class and ticks the checkbox. Ticking a checkbox with no stored value unticks it straight
 * away. A search reads only the ticked filters, sends them to
 * AppContext.ReportService.listPayments, keeps the returned Informe in report, and fills the
 * results and totals tables from it. Export and PDF work on that stored report, so
 * updateButtonState keeps both disabled until a search has succeeded.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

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
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Payment;
import facturacion.ent.Product2;
import reutil.Sucursal;
import reutil.VObtCualquierCosa;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.Fecha;
import reutil.Validador;
import reutil.ImprimidorInforme;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Usuario2;
import reutil.Util;
import reutil.UtilI;

/**
 * Modal or non-modal dialog that handles its own action, item and mouse events. buildLayout
 * registers it as the listener on each interactive component, and the three dispatch methods route
 * each event to a handler by comparing the event source.
 */
public class ListadoPagos extends javax.swing.JDialog
    implements
    ActionListener, ItemListener, MouseListener
{
	/**
	 * Filter values chosen through the picker dialogs. Each stays null until a value is picked.
	 * Unticking a checkbox does not clear its value, so re-ticking restores the same filter.
	 */
	private Sucursal branch;
	private Client client;
	private Periodo receiptPeriod;
	private BankAccount account;
	private Employee seller;
	private Product2 product;
	/**
	 * Chosen payment type code; -1 means no type has been picked, which clearType uses in place of
	 * a null check.
	 */
	private int type = -1;
	/**
	 * Set either by chooseUser or by initialize when the user lacks the listing permissions;
	 * loadReport sends its nick as the user filter.
	 */
	private Usuario2 user = null;
	private Periodo registrationPeriod = null;
	private Periodo docSalePeriod = null;
	private Periodo chequeDate = null;
	private Periodo destDate = null;
	/**
	 * Format of the report last loaded, recorded only after a successful search, so changing the
	 * radio buttons afterwards does not affect which buttons updateButtonState enables.
	 */
	private boolean longFormat = false;
    /**
     * Result of the last successful search; null until then. Export, PDF, double-click and delete
     * all read rows or settings from it.
     */
    private Informe report;
	
    /**
     * Opens the dialog from another dialog; client is a client id to pre-select, or -1 to start
     * with a recent receipt period instead.
     */
    public ListadoPagos(JDialog parent, boolean modal, int client) {
    	super(parent, modal);
    	initialize(client);
    }
    
    /**
     * Same as the dialog-parent constructor but owned by a frame.
     */
    public ListadoPagos(JFrame parent, boolean modal, int client) {
    	super(parent, modal);
    	initialize(client);
    }
    
    /**
     * Builds the components, applies the starting filters and then shows the window. buildLayout
     * must run first, because every later step uses components it creates. If loading the client
     * or the server date fails, the dialog is disposed and the method returns before
     * UtilI.showWindow, so it never appears.
     */
    private void initialize(int client) {
        buildLayout();
        // The delete action is hidden, so deleteSelected runs only if something makes this button
        // visible again.
        deleteButton.setVisible(false);
        // When accounts are disabled, the whole account filter row is hidden, and accountCheck can
        // never be ticked, so loadReport always sends -1 for the account.
        if (!AppContext.accountsEnabled) {
        	this.accountCheck.setVisible(false);
        	this.accountText.setVisible(false);
        	this.accountButton.setVisible(false);
        }

        // Pre-selects the given client. The client's name fills the text field, and the checkbox
        // is ticked after the value is stored, so clearClient finds a client and leaves it ticked.
        if (client != -1) {
        	try {
	        	this.client = AppContext.DataAccess.getClient(AppContext.Session, client);
	        	this.clientText.setText(this.client.name);
	        	this.clientCheck.setSelected(true);
        	} catch (Exception exc) {
        		UtilI.showError(this, exc);
        		dispose();
        		return;
        	}
        } else {
        	// Without a client, the default receipt period runs from five days before today
        	// through today, built from the local date.
        	this.receiptPeriod =
        		new Periodo(UtilFechas.sumarDias(new Fecha(), -5), new Fecha());
        	this.receiptPeriodText.setText("" + this.receiptPeriod);
        	this.receiptPeriodCheck.setSelected(true);
        }
        // without permission 200 or 201 the user and receipt period filters are fixed
        if (!Permiso.ok(200) &&
        	!Permiso.ok(201)
        ) {
        	// A new Usuario2 for the session, given the configured user name and ticked with its
        	// checkbox disabled, so the user cannot widen the listing to other users.
        	this.user = new Usuario2(AppContext.Session);
        	this.user.nombre = DocumentTypes.userName;
        	this.userText.setText(this.user.nombre);
        	this.userCheck.setSelected(true);
        	this.userCheck.setEnabled(false);

        	Fecha today;
        	try {
        		// The fixed receipt period comes from the server's date, not the local clock. It
        		// replaces any period set above, including when a client was pre-selected.
        		today = AppContext.DataAccess.getServerDate(AppContext.Session);
        	} catch (Exception exc) {
        		UtilI.showError(this, exc);
        		dispose();
        		return;
        	}
        	this.receiptPeriod = new Periodo(today);
        	this.receiptPeriodText.setText("" + this.receiptPeriod);
        	this.receiptPeriodCheck.setSelected(true);
        	this.receiptPeriodCheck.setEnabled(false);
        }
    	// Called here while report is still null, so export and PDF start disabled.
    	updateButtonState();
    	this.docNumberText.requestFocus();
    	UtilI.showWindow(this);
    }

	/**
	 * Export needs only a loaded report. The PDF also requires that the report was loaded in short
	 * format, because generatePdf sets exactly ten column widths and alignments, the same count as
	 * the short format's ten table columns, while the long format has fourteen.
	 */
	void updateButtonState() {
		exportButton.setEnabled(report != null);
		pdfButton.setEnabled(report != null && !longFormat);
	}

    /**
     * Creates every component first and then configures and places them. The filter form uses
     * absolute pixel positions: each row shares a y coordinate across its checkbox, text field and
     * button, with rows 27 pixels apart, so a new row needs free coordinates and a larger form.
     * Components are wired to this dialog as ActionListener or ItemListener, so any new control
     * must also be added to actionPerformed or itemStateChanged.
     */
    private void buildLayout() {
        channelGroup = new ButtonGroup();
        formatGroup = new ButtonGroup();
        payWithGroup = new ButtonGroup();
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        optionsScroll = new JScrollPane();
        totalsTable = new JTable();
        leftPanel = new JPanel();
        formScroll = new JScrollPane();
        filterFormPanel = new JPanel();
        clientButton = new JButton();
        clientText = new JTextField();
        receiptPeriodButton = new JButton();
        receiptPeriodText = new JTextField();
        accountButton = new JButton();
        accountText = new JTextField();
        accountCheck = new JCheckBox();
        receiptPeriodCheck = new JCheckBox();
        clientCheck = new JCheckBox();
        sellerCheck = new JCheckBox();
        sellerText = new JTextField();
        sellerButton = new JButton();
        typeCheck = new JCheckBox();
        typeText = new JTextField();
        typeButton = new JButton();
        sortOrderLabel = new JLabel();
        sortOrderCombo = new JComboBox();
        userCheck = new JCheckBox();
        userText = new JTextField();
        userButton = new JButton();
        branchCheck = new JCheckBox();
        branchText = new JTextField();
        branchButton = new JButton();
        docNumberCheck = new JCheckBox();
        docNumberText = new JTextField();
        channelPanel = new JPanel();
        directChannelRadio = new JRadioButton();
        factoringChannelRadio = new JRadioButton();
        allChannelRadio = new JRadioButton();
        viewPaymentsLabel = new JLabel();
        shortFormatLabel = new JLabel();
        formatPanel = new JPanel();
        shortFormatRadio = new JRadioButton();
        longFormatRadio = new JRadioButton();
        productCheck = new JCheckBox();
        productText = new JTextField();
        productButton = new JButton();
        payWithLabel = new JLabel();
        payWithPanel = new JPanel();
        advancePayWithRadio = new JRadioButton();
        surplusPayWithRadio = new JRadioButton();
        allPayWithRadio = new JRadioButton();
        registrationPeriodCheck = new JCheckBox();
        registrationPeriodText = new JTextField();
        registrationPeriodButton = new JButton();
        docSalePeriodCheck = new JCheckBox();
        docSalePeriodText = new JTextField();
        docSalePeriodButton = new JButton();
        chequeDateCheck = new JCheckBox();
        chequeDateButton = new JButton();
        chequeDateText = new JTextField();
        destDateCheck = new JCheckBox();
        destDateText = new JTextField();
        destDateButton = new JButton();
        actionsPanel = new JPanel();
        searchButton = new JButton();
        exportButton = new JButton();
        pdfButton = new JButton();
        resultsPanel = new JPanel();
        resultsScroll = new JScrollPane();
        resultsTable = new JTable();
        buttonPanel = new JPanel();
        deleteButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Pagos");
        mainPanel.setPreferredSize(new Dimension(790, 500));
        mainPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(727, 283));
        optionsPanel.setLayout(new BorderLayout());

        optionsScroll.setPreferredSize(new Dimension(225, 402));

        // Empty model until loadReport replaces the content via UtilI.fillTable with the report's
        // totals.
        totalsTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        optionsScroll.setViewportView(totalsTable);

        optionsPanel.add(optionsScroll, BorderLayout.EAST);

        leftPanel.setLayout(new BorderLayout());

        formScroll.setBorder(null);
        formScroll.setPreferredSize(new Dimension(505, 10));

        filterFormPanel.setLayout(new AbsoluteLayout());

        clientButton.setText("...");
        clientButton.addActionListener(this);

        filterFormPanel.add(clientButton, new AbsoluteConstraints(432, 90, -1, -1));

        // Filter text fields are read-only, so their values can only come from the picker dialogs;
        // docNumberText is the one editable filter.
        clientText.setEditable(false);

        filterFormPanel.add(clientText, new AbsoluteConstraints(144, 90, 288, -1));

        receiptPeriodButton.setText("...");
        receiptPeriodButton.addActionListener(this);

        filterFormPanel.add(receiptPeriodButton, new AbsoluteConstraints(315, 63, -1, -1));

        receiptPeriodText.setEditable(false);

        filterFormPanel.add(receiptPeriodText, new AbsoluteConstraints(144, 63, 171, -1));

        accountButton.setText("...");
        accountButton.addActionListener(this);

        filterFormPanel.add(accountButton, new AbsoluteConstraints(315, 144, -1, -1));

        accountText.setEditable(false);

        filterFormPanel.add(accountText, new AbsoluteConstraints(144, 144, 171, -1));

        accountCheck.setText("Cuenta Dest.Inc.");
        accountCheck.addItemListener(this);

        filterFormPanel.add(accountCheck, new AbsoluteConstraints(18, 144, -1, -1));

        receiptPeriodCheck.setText("Per\u00edodo Recibo");
        receiptPeriodCheck.addItemListener(this);

        filterFormPanel.add(receiptPeriodCheck, new AbsoluteConstraints(18, 63, -1, -1));

        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);

        filterFormPanel.add(clientCheck, new AbsoluteConstraints(18, 90, -1, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);

        filterFormPanel.add(sellerCheck, new AbsoluteConstraints(18, 198, -1, -1));

        sellerText.setEditable(false);

        filterFormPanel.add(sellerText, new AbsoluteConstraints(144, 198, 288, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);

        filterFormPanel.add(sellerButton, new AbsoluteConstraints(432, 198, -1, -1));

        typeCheck.setText("Tipo");
        typeCheck.addItemListener(this);

        filterFormPanel.add(typeCheck, new AbsoluteConstraints(18, 117, -1, -1));

        typeText.setEditable(false);

        filterFormPanel.add(typeText, new AbsoluteConstraints(144, 117, 171, -1));

        typeButton.setText("...");
        typeButton.addActionListener(this);

        filterFormPanel.add(typeButton, new AbsoluteConstraints(315, 117, -1, -1));

        sortOrderLabel.setText("Ordenamiento");

        filterFormPanel.add(sortOrderLabel, new AbsoluteConstraints(27, 9, -1, -1));

        // The selected index, not the text, is passed to listPayments as the sort order, so
        // inserting or reordering entries changes which order the server applies.
        sortOrderCombo.setModel(new DefaultComboBoxModel(new String[] { "Fecha->Id", "Cliente->Fecha->Id", "Id", "Monto" }));

        filterFormPanel.add(sortOrderCombo, new AbsoluteConstraints(144, 9, 171, -1));

        userCheck.setText("Usuario");
        userCheck.addItemListener(this);

        filterFormPanel.add(userCheck, new AbsoluteConstraints(18, 252, -1, -1));

        userText.setEditable(false);

        filterFormPanel.add(userText, new AbsoluteConstraints(144, 252, 288, -1));

        userButton.setText("...");
        userButton.addActionListener(this);

        filterFormPanel.add(userButton, new AbsoluteConstraints(432, 252, -1, -1));

        branchCheck.setText("Sucursal");
        branchCheck.addItemListener(this);

        filterFormPanel.add(branchCheck, new AbsoluteConstraints(18, 36, -1, -1));

        branchText.setEditable(false);

        filterFormPanel.add(branchText, new AbsoluteConstraints(144, 36, 171, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);

        filterFormPanel.add(branchButton, new AbsoluteConstraints(315, 36, -1, -1));

        // The document-number filter starts ticked, but an empty docNumberText still means no
        // number filter in loadReport.
        docNumberCheck.setSelected(true);
        docNumberCheck.setText("N\u00famero Doc.");
        docNumberCheck.addItemListener(this);

        filterFormPanel.add(docNumberCheck, new AbsoluteConstraints(18, 171, -1, -1));

        // Pressing Enter in the number field runs the same search as the Consultar button.
        docNumberText.addActionListener(this);

        filterFormPanel.add(docNumberText, new AbsoluteConstraints(144, 171, 90, -1));

        channelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        channelGroup.add(directChannelRadio);
        directChannelRadio.setText("directos");
        channelPanel.add(directChannelRadio);

        channelGroup.add(factoringChannelRadio);
        factoringChannelRadio.setText("de factoring");
        channelPanel.add(factoringChannelRadio);

        channelGroup.add(allChannelRadio);
        allChannelRadio.setSelected(true);
        allChannelRadio.setText("todos");
        channelPanel.add(allChannelRadio);

        filterFormPanel.add(channelPanel, new AbsoluteConstraints(135, 279, 297, 27));

        viewPaymentsLabel.setText("Ver pagos :");

        filterFormPanel.add(viewPaymentsLabel, new AbsoluteConstraints(36, 284, -1, -1));

        shortFormatLabel.setText("Formato corto :");

        filterFormPanel.add(shortFormatLabel, new AbsoluteConstraints(36, 342, -1, -1));

        formatPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        // Output format; short is the default and is the only one for which updateButtonState
        // enables the PDF.
        formatGroup.add(shortFormatRadio);
        shortFormatRadio.setSelected(true);
        shortFormatRadio.setText("corto");
        formatPanel.add(shortFormatRadio);

        formatGroup.add(longFormatRadio);
        longFormatRadio.setText("largo");
        formatPanel.add(longFormatRadio);

        filterFormPanel.add(formatPanel, new AbsoluteConstraints(135, 333, 216, 36));

        productCheck.setText("Producto");
        productCheck.addItemListener(this);

        filterFormPanel.add(productCheck, new AbsoluteConstraints(18, 225, -1, -1));

        productText.setEditable(false);

        filterFormPanel.add(productText, new AbsoluteConstraints(144, 225, 288, -1));

        productButton.setText("...");
        productButton.addActionListener(this);

        filterFormPanel.add(productButton, new AbsoluteConstraints(432, 225, -1, -1));

        payWithLabel.setText("Ver pagos con :");

        filterFormPanel.add(payWithLabel, new AbsoluteConstraints(36, 315, -1, -1));

        payWithPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        payWithGroup.add(advancePayWithRadio);
        advancePayWithRadio.setText("adelanto");
        payWithPanel.add(advancePayWithRadio);

        payWithGroup.add(surplusPayWithRadio);
        surplusPayWithRadio.setText("sobrante");
        payWithPanel.add(surplusPayWithRadio);

        payWithGroup.add(allPayWithRadio);
        allPayWithRadio.setSelected(true);
        allPayWithRadio.setText("todos");
        payWithPanel.add(allPayWithRadio);

        filterFormPanel.add(payWithPanel, new AbsoluteConstraints(135, 306, 351, 27));

        registrationPeriodCheck.setText("Per\u00edodo Registro");
        registrationPeriodCheck.addItemListener(this);

        filterFormPanel.add(registrationPeriodCheck, new AbsoluteConstraints(18, 369, -1, -1));

        registrationPeriodText.setEditable(false);

        filterFormPanel.add(registrationPeriodText, new AbsoluteConstraints(144, 369, 288, -1));

        registrationPeriodButton.setText("...");
        registrationPeriodButton.addActionListener(this);

        filterFormPanel.add(registrationPeriodButton, new AbsoluteConstraints(432, 369, -1, -1));

        docSalePeriodCheck.setText("Per\u00edodo Doc.Vta");
        docSalePeriodCheck.addItemListener(this);

        filterFormPanel.add(docSalePeriodCheck, new AbsoluteConstraints(18, 396, -1, -1));

        docSalePeriodText.setEditable(false);

        filterFormPanel.add(docSalePeriodText, new AbsoluteConstraints(144, 396, 288, -1));

        docSalePeriodButton.setText("...");
        docSalePeriodButton.addActionListener(this);

        filterFormPanel.add(docSalePeriodButton, new AbsoluteConstraints(432, 396, -1, -1));

        chequeDateCheck.setText("Fecha Cheque/VV");
        chequeDateCheck.addItemListener(this);

        filterFormPanel.add(chequeDateCheck, new AbsoluteConstraints(18, 423, -1, -1));

        chequeDateButton.setText("...");
        chequeDateButton.addActionListener(this);

        filterFormPanel.add(chequeDateButton, new AbsoluteConstraints(432, 423, -1, -1));

        chequeDateText.setEditable(false);
        // These two text fields are read-only yet have action listeners; their handlers are empty,
        // so the events are simply consumed.
        chequeDateText.addActionListener(this);

        filterFormPanel.add(chequeDateText, new AbsoluteConstraints(144, 423, 288, -1));

        destDateCheck.setText("Fecha Dest");
        destDateCheck.addItemListener(this);

        filterFormPanel.add(destDateCheck, new AbsoluteConstraints(18, 450, -1, -1));

        destDateText.setEditable(false);
        destDateText.addActionListener(this);

        filterFormPanel.add(destDateText, new AbsoluteConstraints(144, 450, 288, -1));

        destDateButton.setText("...");
        destDateButton.addActionListener(this);

        filterFormPanel.add(destDateButton, new AbsoluteConstraints(432, 450, -1, -1));

        formScroll.setViewportView(filterFormPanel);

        leftPanel.add(formScroll, BorderLayout.CENTER);

        actionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 4));

        searchButton.setText("Consultar");
        searchButton.addActionListener(this);

        actionsPanel.add(searchButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);

        actionsPanel.add(exportButton);

        pdfButton.setText("Generar PDF");
        pdfButton.addActionListener(this);

        actionsPanel.add(pdfButton);

        leftPanel.add(actionsPanel, BorderLayout.SOUTH);

        optionsPanel.add(leftPanel, BorderLayout.WEST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        resultsPanel.setBorder(BorderFactory.createTitledBorder(null, "Listado de Pagos", TitledBorder.DEFAULT_JUSTIFICATION, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        resultsPanel.setLayout(new BorderLayout());

        resultsTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Mouse clicks on results go to mouseClicked, which only acts on double-clicks. The
        // selection listener is a separate ListSelectionRefresher4 given this dialog.
        resultsTable.addMouseListener(this);
        resultsTable.getSelectionModel().addListSelectionListener(new ListSelectionRefresher4(this));
        resultsScroll.setViewportView(resultsTable);

        resultsPanel.add(resultsScroll, BorderLayout.CENTER);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);

        buttonPanel.add(deleteButton);

        resultsPanel.add(buttonPanel, BorderLayout.SOUTH);

        mainPanel.add(resultsPanel, BorderLayout.CENTER);

        this.getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Sizes the window from the preferred sizes, which mainPanel sets to 790 by 500.
        pack();
    }

    /**
     * Dispatches by comparing the event source with each component; a source not listed here is
     * ignored. Buttons and the two text fields are all routed through this single method.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == clientButton) {
            chooseClient(evt);
        } else if (evt.getSource() == receiptPeriodButton) {
        	chooseReceiptPeriod(evt);
        } else if (evt.getSource() == accountButton) {
        	chooseAccount(evt);
        } else if (evt.getSource() == sellerButton) {
        	chooseSeller(evt);
        } else if (evt.getSource() == typeButton) {
        	chooseType(evt);
        } else if (evt.getSource() == userButton) {
        	chooseUser(evt);
        } else if (evt.getSource() == branchButton) {
        	chooseBranch(evt);
        } else if (evt.getSource() == docNumberText) {
        	searchFromDocNumber(evt);
        } else if (evt.getSource() == productButton) {
        	chooseProduct(evt);
        } else if (evt.getSource() == registrationPeriodButton) {
        	chooseRegistrationPeriod(evt);
        } else if (evt.getSource() == docSalePeriodButton) {
        	chooseDocSalePeriod(evt);
        } else if (evt.getSource() == chequeDateButton) {
        	chooseChequeDate(evt);
        } else if (evt.getSource() == chequeDateText) {
        	ignoreChequeDateAction(evt);
        } else if (evt.getSource() == searchButton) {
        	search(evt);
        }else if (evt.getSource() == exportButton) {
        	exportReport(evt);
        } else if (evt.getSource() == pdfButton) {
        	generatePdf(evt);
        } else if (evt.getSource() == deleteButton) {
        	deleteSelected(evt);
        } else if (evt.getSource() == destDateText) {
        	ignoreDestDateAction(evt);
        } else if (evt.getSource() == destDateButton) {
        	chooseDestDate(evt);
        }
    }

    /**
     * Called for both ticking and unticking. Each clear handler unticks its checkbox when no value
     * is stored. That re-enters here once, and the second call changes nothing because the box is
     * already unticked.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == accountCheck) {
            clearAccount(evt);
        } else if (evt.getSource() == receiptPeriodCheck) {
            clearReceiptPeriod(evt);
        } else if (evt.getSource() == clientCheck) {
            clearClient(evt);
        } else if (evt.getSource() == sellerCheck) {
            clearSeller(evt);
        } else if (evt.getSource() == typeCheck) {
            clearType(evt);
        } else if (evt.getSource() == userCheck) {
            clearUser(evt);
        } else if (evt.getSource() == branchCheck) {
            clearBranch(evt);
        } else if (evt.getSource() == docNumberCheck) {
            focusDocNumber(evt);
        } else if (evt.getSource() == registrationPeriodCheck) {
        	clearRegistrationPeriod(evt);
        } else if (evt.getSource() == docSalePeriodCheck) {
        	clearDocSalePeriod(evt);
        } else if (evt.getSource() == chequeDateCheck) {
        	clearChequeDate(evt);
        } else if (evt.getSource() == destDateCheck) {
        	clearDestDate(evt);
        } else if (evt.getSource() == productCheck) {
        	clearProduct(evt);
        }
    }

    /**
     * Only the results table registers this listener; the other four mouse methods are empty
     * because MouseListener requires them.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == resultsTable) {
            openPaymentDetail(evt);
        }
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

    /**
     * Reads the selection after the picker's constructor returns; a null selection means the user
     * chose nothing, and the previous seller, text and checkbox stay as they were.
     */
    private void chooseSeller(ActionEvent evt) {
    	EmployeeSelectDialog selDlg =
    		new EmployeeSelectDialog(this, true, true);
    	if (selDlg.getSelectedEmployee() == null)
    		return;
    	this.seller = selDlg.getSelectedEmployee();
    	this.sellerText.setText(this.seller.name);
    	this.sellerCheck.setSelected(true);
    }

    /**
     * Prevents the seller filter from being ticked before a seller has been picked, which keeps
     * loadReport from reading the id of a null seller.
     */
    private void clearSeller(ItemEvent evt) {
    	if (this.seller == null)
    		this.sellerCheck.setSelected(false);
    }

    /**
     * Same guard for the account filter.
     */
    private void clearAccount(ItemEvent evt) {
    	if (this.account == null)
    		this.accountCheck.setSelected(false);
    }

    /**
     * Fetches the account's description from the server before storing anything. If that call
     * fails, the error is shown and neither the stored account nor the text field changes.
     */
    private void chooseAccount(ActionEvent evt) {
    	AccountSelectDialog selDlg =
    		new AccountSelectDialog(this, true, BankAccount.defaultType);
    	if (selDlg.getResult() == null)
    		return;
    	BankAccount account = (BankAccount)selDlg.getResult();
    	String text;
    	try {
    		text = AppContext.DataAccess.getAccountDescription(AppContext.Session, account.id);
    	} catch (Exception exc) {
    		UtilI.showError(this, exc);
    		return;
    	}
    	this.account = account;
    	this.accountText.setText(text);
    	this.accountCheck.setSelected(true);
    }

    /**
     * Single clicks are ignored. The selected table row index is used directly as the report row,
     * which relies on the table showing the report's rows in the same order. Column 0 holds the
     * payment id, which is cast to Integer and passed to a non-modal payment dialog.
     */
    private void openPaymentDetail(MouseEvent evt) {
    	if (evt.getClickCount() != 2)
    		return;
    	int sel = this.resultsTable.getSelectedRow();
    	int payment = (Integer)this.report.get(sel, 0);
    	new CustomerPaymentDialog(this, false, payment);
    }

    /**
     * Exports the stored report with a fixed default file name; failures are shown to the user and
     * leave the dialog unchanged.
     */
    private void exportReport(ActionEvent evt) {
    	try {
    		report.exportar(this, "Informe_ListadoPagosVenta.html");
    	} catch (Exception exc) {
    		UtilI.showError(this, exc);
    	}
    }

    /**
     * Same guard for the client filter.
     */
    private void clearClient(ItemEvent evt) {
    	if (this.client == null)
    		this.clientCheck.setSelected(false);
    }

    /**
     * Same guard for the receipt period filter.
     */
    private void clearReceiptPeriod(ItemEvent evt) {
    	if (this.receiptPeriod == null)
    		this.receiptPeriodCheck.setSelected(false);
    }

    /**
     * The picker starts from the current period, so the user edits the existing range instead of
     * starting empty.
     */
    private void chooseReceiptPeriod(ActionEvent evt) {
    	VObtPeriodo periodDlg =
    		new VObtPeriodo(this, null, this.receiptPeriod);
    	if (periodDlg.get() == null)
    		return;
    	this.receiptPeriod = periodDlg.get();
    	this.receiptPeriodText.setText("" + this.receiptPeriod);
    	this.receiptPeriodCheck.setSelected(true);
    }

    /**
     * Delegates to loadReport, which is shared with the Enter action of the document-number field.
     */
    private void search(ActionEvent evt) {
    	loadReport();
    }

    /**
     * Builds the filter arguments from ticked checkboxes only, using -1 for ids and null for
     * periods and the user when a filter is off, then calls listPayments. On a validation or
     * service error it returns early, and the previous report, tables and button state stay as
     * they were.
     */
    private void loadReport() {
    	// Commits pending edits first so the values read below reflect what the user last typed.
    	UtilI.commitEdits(this);
    	int branch = -1;
    	int client = -1;
    	Periodo period = null;
    	int type = -1;
    	int account = -1;
    	// Relies on the clear handlers: a ticked checkbox always has a stored value, so these
    	// dereferences find an object.
    	if (this.branchCheck.isSelected())
    		branch = this.branch.id;
    	if (this.clientCheck.isSelected())
    		client = this.client.id;
    	if (this.receiptPeriodCheck.isSelected())
    		period = this.receiptPeriod;
    	int seller = -1;
    	if (this.sellerCheck.isSelected())
    		seller = this.seller.id;
    	int product = -1;
    	if (this.productCheck.isSelected())
    		product = this.product.id;
    	if (this.typeCheck.isSelected())
    		type = this.type;
    	if (this.accountCheck.isSelected())
    		account = this.account.id;
    	String user = null;
    	if (this.userCheck.isSelected())
    		user = this.user.nick;
    	int docNumber = -1;
    	// An empty number field is treated as no filter even when the box is ticked. For example,
    	// "abc" fails Validador.esInt, shows the message and aborts the search, while "123"
    	// becomes docNumber 123.
    	if (this.docNumberCheck.isSelected() &&
    		this.docNumberText.getText().length() != 0
    	) {
    		if (!Validador.esInt(this.docNumberText.getText(), 1)) {
    			UtilI.showMessage(this,
    				"Indique un correcto N\u00daMERO de documento.");
    			return;
    		}
    		docNumber = Integer.parseInt(this.docNumberText.getText());
    	}
    	Periodo registrationPeriod = null;
    	Periodo docSalePeriod = null;
    	Periodo chequeDate = null;
    	if (this.registrationPeriodCheck.isSelected())
    		registrationPeriod = this.registrationPeriod;
    	if (this.docSalePeriodCheck.isSelected())
    		docSalePeriod = this.docSalePeriod;
    	if (this.chequeDateCheck.isSelected())
    		chequeDate = this.chequeDate;
    	Periodo destDate = null;
    	if (this.destDateCheck.isSelected())
    		destDate = this.destDate;
    	try {
	    	this.report =
	    		AppContext.ReportService.listPayments(
	    			AppContext.Session,
	    			this.sortOrderCombo.getSelectedIndex(),
	    			branch, client,
	    			period, type, account, seller, product, user,
	    			docNumber,
	    			directChannelRadio.isSelected(),
	    			factoringChannelRadio.isSelected(),
	    			advancePayWithRadio.isSelected(),
	    			surplusPayWithRadio.isSelected(),
	    			shortFormatRadio.isSelected(),
	    			registrationPeriod, docSalePeriod,
	    			chequeDate, destDate);
    	} catch (Exception exc) {
    		UtilI.showError(this, exc);
    		return;
    	}
    	// Recorded only after listPayments succeeds, and before updateButtonState runs below, so
    	// the PDF button reflects the format of the report actually shown.
    	this.longFormat = longFormatRadio.isSelected();
    	if (this.shortFormatRadio.isSelected()) {
    		// Per-column widths for the ten short-format columns; the long format below has
    		// fourteen widths plus an extra 740 argument for fillTable.
    		int[] colsWidths = {8, 10, 6, 3, 21, 4, 9, 14, 10, 15};
    		UtilI.fillTable(this.resultsTable, colsWidths, this.report);
    	} else {
    		int[] colsWidth =
    			{8, 10, 6, 3, 21, 4, 9, 14, 10, 15, 9, 10, 12, 18};
    		UtilI.fillTable(this.resultsTable, colsWidth, this.report, 740);
    	}
    	// scroll to the last row
    	resultsScroll.getViewport().setViewPosition(
    		new Point(0, 1000000));
    	// The totals table always has two columns, filled from the report's totals section.
    	int[] colsWidth = {60, 40};
    	UtilI.fillTable(this.totalsTable, colsWidth, this.report.getInfTotales());
    	updateButtonState();
    }

    /**
     * Same picker pattern as chooseSeller: a null result keeps the previous client.
     */
    private void chooseClient(ActionEvent evt) {
    	ClientSelectDialog selDlg =
    		new ClientSelectDialog(this, true, true);
    	if (selDlg.getResult() == null)
    		return;
    	this.client = (Client)selDlg.getResult();
    	this.clientText.setText(this.client.name);
    	this.clientCheck.setSelected(true);
    }

    /**
     * Offers Payment.typeNames as the list and maps the chosen index into Payment.typeCodes, so
     * the two arrays must stay parallel. For example, choosing the third name stores typeCodes[2]
     * and shows typeNames[2].
     */
    private void chooseType(ActionEvent evt) {
    	VObtCualquierCosa selDlg =
    		new VObtCualquierCosa(
    			this, true, "Seleccione Tipo",
    			Util.toVector(Payment.typeNames));
    	if (selDlg.get() == null)
    		return;
    	int index = selDlg.getISel();
    	this.type = Payment.typeCodes[index];
    	this.typeText.setText(Payment.typeNames[index]);
    	this.typeCheck.setSelected(true);
    }

    /**
     * Guard for the type filter, using the -1 sentinel because type is an int.
     */
    private void clearType(ItemEvent evt) {
    	if (this.type == -1)
    		this.typeCheck.setSelected(false);
    }

    /**
     * Configures the stored report for printing and writes it as a PDF in the work directory.
     * Column 4 is widened until the table fills the printer's width minus both horizontal margins.
     * These settings change the stored report itself, so they are still in place for a later
     * export. A title "A B" produces a file named inf_A_B.pdf.
     */
    private void generatePdf(ActionEvent evt) {
    	ImprimidorInforme setupDlg = new ImprimidorInforme(this, null, DocumentTypes.reportHeaders);
    	// Load positions
    	this.report.setAnchosCol(
    		new int[] {12, 18, 10, 6, 1, 7, 18, 30, 21, 26});
    	this.report.expandirAnchosCol(4,
    		setupDlg.pif.porteX - 2 * setupDlg.MARGEN_H);
    	this.report.setAlignsCol(
    		new int[] {Util.DERECHA, Util.IZQUIERDA, Util.CENTRO, Util.IZQUIERDA, Util.IZQUIERDA,
    			Util.IZQUIERDA, Util.DERECHA, Util.IZQUIERDA, Util.IZQUIERDA, Util.IZQUIERDA});
        String name = this.report.getTitulo();
        name = name.replace(" ", "_");
        name = Util.getWorkDir() + File.separator + "inf_" + name + ".pdf";
    	try {
    		setupDlg.setDatosYGeneraPDF(this, this.report, name);
    	} catch (Exception exc) {
    		UtilI.showError(this, exc);
    	}
    }

    /**
     * Same guard for the user filter. When initialize has fixed the user, the checkbox is disabled
     * and stays ticked.
     */
    private void clearUser(ItemEvent evt) {
    	if (this.user == null)
    		this.userCheck.setSelected(false);
    }

    /**
     * Replaces the stored user with the one picked; its name is shown, and its nick is what
     * loadReport sends.
     */
    private void chooseUser(ActionEvent evt) {
    	UsuarioSelectionDialog selDlg =
    		new UsuarioSelectionDialog(this, true);
    	if (selDlg.getSelectedUser() == null)
    		return;
    	this.user = selDlg.getSelectedUser();
    	this.userText.setText(this.user.nombre);
    	this.userCheck.setSelected(true);
    }

    /**
     * Same guard for the branch filter.
     */
    private void clearBranch(ItemEvent evt) {
    	if (this.branch == null)
    		this.branchCheck.setSelected(false);
    }

    /**
     * The picker's result is cast to Sucursal; a null result leaves the previous branch in place.
     */
    private void chooseBranch(ActionEvent evt) {
    	SeleccionSucursalDialog selDlg =
    		new SeleccionSucursalDialog(this, true);
    	if (selDlg.obtenerSucursal() == null)
    		return;
    	this.branch = (Sucursal)selDlg.obtenerSucursal();
    	this.branchText.setText(this.branch.nombre);
    	this.branchCheck.setSelected(true);
    }

    /**
     * Triggered by Enter in docNumberText, so typing a number and pressing Enter searches at once.
     */
    private void searchFromDocNumber(ActionEvent evt) {
    	loadReport();
    }

    /**
     * Moves focus to the number field only when the box becomes ticked; unticking does nothing.
     */
    private void focusDocNumber(ItemEvent evt) {
    	if (docNumberCheck.isSelected()) {
    		docNumberText.requestFocus();
    	}
    }

    /**
     * Same picker pattern, storing the product whose id loadReport sends.
     */
    private void chooseProduct(ActionEvent evt) {
    	ProductSearchDialog selDlg =
    		new ProductSearchDialog(this, true);
    	if (selDlg.getSelectedProduct() == null)
    		return;
    	this.product = selDlg.getSelectedProduct();
    	this.productText.setText(this.product.name);
    	this.productCheck.setSelected(true);
    	updateButtonState();
    }

    /**
     * Same guard for the product filter.
     */
    private void clearProduct(ItemEvent evt) {
    	if (this.product == null)
    		this.productCheck.setSelected(false);
    }

    /**
     * Consumes Enter in the read-only cheque-date field without acting.
     */
    private void ignoreChequeDateAction(ActionEvent evt) {
    }

    /**
     * Uses the same period picker as the other date filters, starting from the current cheque
     * period.
     */
    private void chooseChequeDate(ActionEvent evt) {
    	VObtPeriodo periodDlg = new VObtPeriodo(this, true, this.chequeDate);
    	if (periodDlg.get() == null)
    		return;
    	this.chequeDate = periodDlg.get();
    	this.chequeDateText.setText("" + this.chequeDate);
    	this.chequeDateCheck.setSelected(true);
    	updateButtonState();
    }

    /**
     * Picks the registration period, starting from the current one; a null result leaves it
     * unchanged.
     */
    private void chooseRegistrationPeriod(ActionEvent evt) {
    	VObtPeriodo periodDlg = new VObtPeriodo(this, true,
    		this.registrationPeriod);
    	if (periodDlg.get() == null)
    		return;
    	this.registrationPeriod = periodDlg.get();
    	this.registrationPeriodText.setText("" + this.registrationPeriod);
    	this.registrationPeriodCheck.setSelected(true);
    	updateButtonState();
    }

    /**
     * Picks the sales-document period in the same way.
     */
    private void chooseDocSalePeriod(ActionEvent evt) {
    	VObtPeriodo periodDlg = new VObtPeriodo(this, true,
    		this.docSalePeriod);
    	if (periodDlg.get() == null)
    		return;
    	this.docSalePeriod = periodDlg.get();
    	this.docSalePeriodText.setText("" + this.docSalePeriod);
    	this.docSalePeriodCheck.setSelected(true);
    	updateButtonState();
    }

    /**
     * Same guard for the registration period filter.
     */
    private void clearRegistrationPeriod(ItemEvent evt) {
    	if (this.registrationPeriod == null)
    		this.registrationPeriodCheck.setSelected(false);
    }

    /**
     * Same guard for the sales-document period filter.
     */
    private void clearDocSalePeriod(ItemEvent evt) {
    	if (this.docSalePeriod == null)
    		this.docSalePeriodCheck.setSelected(false);
    }

    /**
     * Same guard for the cheque-date filter.
     */
    private void clearChequeDate(ItemEvent evt) {
    	if (this.chequeDate == null)
    		this.chequeDateCheck.setSelected(false);
    }

    /**
     * Deletes the payment whose id is in column 0 of each selected row, one server call per row in
     * selection order. The first failure shows the error and stops the loop, so payments deleted
     * before it stay deleted. The stored report and table are not reloaded here.
     */
    private void deleteSelected(ActionEvent evt) {
    	int[] sels = UtilI.getSelectedRows(this.resultsTable);
    	for (int index = 0; index < sels.length; index++) {
    		int paymentId = (Integer)this.report.get(sels[index], 0);
    		try {
    			AppContext.CatalogService.deletePayment(AppContext.Session, paymentId);
    		} catch (Exception exc) {
    			UtilI.showError(this, exc);
    			return;
    		}
    	}
    }

    /**
     * Same guard for the destination-date filter.
     */
    private void clearDestDate(ItemEvent evt) {
    	if (this.destDate == null)
    		this.destDateCheck.setSelected(false);
    }

    /**
     * Consumes Enter in the read-only destination-date field without acting.
     */
    private void ignoreDestDateAction(ActionEvent evt) {
    }

    /**
     * Picks the destination-date period. Unlike the other period pickers, it does not call
     * updateButtonState, whose result depends only on report and longFormat.
     */
    private void chooseDestDate(ActionEvent evt) {
    	VObtPeriodo periodDlg = new VObtPeriodo(this, true, this.destDate);
    	if (periodDlg.get() == null)
    		return;
    	this.destDate = periodDlg.get();
    	this.destDateText.setText("" + this.destDate);
    	this.destDateCheck.setSelected(true);
    }

    // Variables definition
    private ButtonGroup channelGroup;
    private ButtonGroup formatGroup;
    private ButtonGroup payWithGroup;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel optionsPanel;
    private JPanel resultsPanel;
    private JPanel filterFormPanel;
    private JPanel actionsPanel;
    private JPanel leftPanel;
    private JPanel channelPanel;
    private JPanel formatPanel;
    private JPanel payWithPanel;
    private JRadioButton allPayWithRadio;
    private JScrollPane optionsScroll;
    private JScrollPane formScroll;
    private JButton clientButton;
    private JRadioButton advancePayWithRadio;
    private JRadioButton surplusPayWithRadio;
    private JRadioButton directChannelRadio;
    private JRadioButton factoringChannelRadio;
    private JRadioButton shortFormatRadio;
    private JRadioButton longFormatRadio;
    private JRadioButton allChannelRadio;
    private JButton accountButton;
    private JButton exportButton;
    private JButton searchButton;
    private JButton pdfButton;
    private JButton receiptPeriodButton;
    private JButton destDateButton;
    private JButton docSalePeriodButton;
    private JButton chequeDateButton;
    private JButton registrationPeriodButton;
    private JButton productButton;
    private JButton branchButton;
    private JButton typeButton;
    private JButton userButton;
    private JButton sellerButton;
    /**
     * Its selected index is passed unchanged to listPayments as the sort order.
     */
    private JComboBox sortOrderCombo;
    private JCheckBox clientCheck;
    private JCheckBox accountCheck;
    private JCheckBox docNumberCheck;
    private JCheckBox receiptPeriodCheck;
    private JCheckBox destDateCheck;
    private JCheckBox docSalePeriodCheck;
    private JCheckBox chequeDateCheck;
    private JCheckBox registrationPeriodCheck;
    private JCheckBox productCheck;
    private JCheckBox branchCheck;
    private JCheckBox typeCheck;
    private JCheckBox userCheck;
    private JCheckBox sellerCheck;
    private JLabel sortOrderLabel;
    private JLabel viewPaymentsLabel;
    private JLabel shortFormatLabel;
    private JLabel payWithLabel;
    private JScrollPane resultsScroll;
    private JTable resultsTable;
    private JTable totalsTable;
    private JTextField clientText;
    private JTextField accountText;
    /**
     * The only editable filter field; its text is checked with Validador.esInt before being
     * parsed.
     */
    private JTextField docNumberText;
    private JTextField receiptPeriodText;
    private JTextField destDateText;
    private JTextField docSalePeriodText;
    private JTextField chequeDateText;
    private JTextField registrationPeriodText;
    private JTextField productText;
    private JTextField branchText;
    private JTextField typeText;
    private JTextField userText;
    private JTextField sellerText;
    /**
     * Hidden by initialize right after the layout is built.
     */
    private JButton deleteButton;
    // Variables declaration end
}
