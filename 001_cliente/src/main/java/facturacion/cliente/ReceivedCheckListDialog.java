/*
 * Shows a filterable list of received checks and sight vouchers, with a totals table, and lets the
 * user act on the selected rows. Each customer, bank, account and date filter pairs a checkbox
 * with a value picked through a selection dialog, and the checkbox can only stay ticked once that
 * value exists. loadResults reads only the ticked filters, passes them to
 * ReportService.queryChecks and keeps the answer in results, whose column 0 holds the payment id
 * that every row action reads through the selected row indices. Each action that changes data
 * re-runs the query afterwards, and updateButtonStates re-derives which buttons are usable after
 * each selection change and each successful query.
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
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
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Bank;
import facturacion.ent.BankAccount;
import facturacion.ent.Client;
import facturacion.ent.Payment;
import reutil.Periodo;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Listado de cheques y vales vista recibidos
 */
public class ReceivedCheckListDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
	
	/**
	 * The customer, bank, account and both periods are set only by their pick methods and never
	 * cleared; loadResults reads each one only while its matching checkbox is ticked.
	 */
	private Client customer;			// Cliente principal a consultar
	private Periodo receiptDate;			// Periodo de fecha de recibo de cobro
	private Periodo checkDate;			// Periodo de fecha de cheques
	private Bank bank;				// Banco emisor de cheque
	private BankAccount destinationAccount;	// Cuenta de destino de cheque
	/**
	 * The row actions use a checksTable row index directly as a row index here, reading the
	 * payment id from column 0; stays null until the first successful query.
	 */
	private Informe results;			// Resultados de consulta (tabla de resultados)

	/**
	 * Kept so repeated Listado clicks add to the same listing while that window is still visible.
	 */
	private ChequeListDialog exportDialog = null;	// Diálogo de listado de los cheques seleccionados
	
	/**
	 * Opens with no query run, so results stays null and Exportar stays disabled until the first
	 * Consultar; ticking the number and amount boxes fires itemStateChanged, whose handlers
	 * request focus for those fields.
	 */
	public ReceivedCheckListDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		initialize();
		bothTypesRadio.setSelected(true);
		numberCheckBox.setSelected(true);
		amountCheckBox.setSelected(true);
		UtilI.showWindow(this);
	}
	/** Abre el diálogo ejecutando la consulta de inmediato */
	public ReceivedCheckListDialog(JFrame parent, boolean modal, boolean realizarConsulta) {
		super(parent, modal);
		initialize();
		bothTypesRadio.setSelected(true);
		// The query runs before the number and amount boxes are ticked, so it applies neither
		// filter; with the form defaults it asks for both document types, uncollected and not
		// factored, sort index 0, and no customer, bank, account or date restriction.
		loadResults();
		// loadResults already refreshes the buttons when it succeeds; this call covers a failed
		// query, after which results is still null and export stays disabled.
		updateButtonStates();
		numberCheckBox.setSelected(true);
		amountCheckBox.setSelected(true);
		UtilI.showWindow(this);
	}
	
	/**
	 * Components must exist before the selection listener is attached and before
	 * updateButtonStates reads them, so building comes first.
	 */
	private void initialize() {
		buildComponents();
		
		/* Ocultar opciones de caja diaria */
		moveToCjButton.setVisible(false);
		removeFromCjButton.setVisible(false);
		// The cash-transferable box stays hidden and nothing here ticks it, so loadResults passes
		// false for it.
		cashTransferableCheckBox.setVisible(false);
		
		// The listener calls updateButtonStates once each selection change settles, keeping the
		// row buttons in step with the selection.
		checksTable.getSelectionModel().addListSelectionListener(new CheckSelectionListener(this));
		updateButtonStates();
	}
	
	/**
	 * Actualizar botones habilitados dependiendo de si hay seleccionado o no,
	 * en panel principal, y permisos activos
	 */
	final void updateButtonStates() {
		// Export needs a query result to write; before the first successful query results is null
		// and the button is off.
		exportButton.setEnabled(results != null);
		
		// getSelectedRow gives -1 when no row is selected, which turns off all six row buttons.
		int selectedIndex = checksTable.getSelectedRow();
		moveToCjButton.setEnabled(selectedIndex != -1);
		removeFromCjButton.setEnabled(selectedIndex != -1);
		removeCollectionDateButton.setEnabled(selectedIndex != -1);
		collectToCashButton.setEnabled(selectedIndex != -1);
		depositToBankButton.setEnabled(selectedIndex != -1);
		listButton.setEnabled(selectedIndex != -1);
		
		// The permission checks run after the selection rules so they can only turn buttons off,
		// never back on; the two cash-desk buttons stay usable if either of the first two
		// permissions is granted.
		if(!reutil.Permiso.ok(217)
				&& !reutil.Permiso.ok(224)) {
			moveToCjButton.setEnabled(false);
			removeFromCjButton.setEnabled(false);
		}
		if(!reutil.Permiso.ok(458)) {
			collectToCashButton.setEnabled(false);
			removeCollectionDateButton.setEnabled(false);
		}
		if(!reutil.Permiso.ok(457)) { depositToBankButton.setEnabled(false); }
		if(!reutil.Permiso.ok(227)) { listButton.setEnabled(false); }
	}
	
	/**
	 * Places controls at fixed pixel positions with AbsoluteLayout, so moving or adding a control
	 * means adjusting coordinates by hand; both tables start with empty models that loadResults
	 * fills.
	 */
	private void buildComponents() {
        factoringGroup = new ButtonGroup();
        checkTypeGroup = new ButtonGroup();
        collectionStatusGroup = new ButtonGroup();
        mainPanel = new JPanel();
        filterPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        formPanel = new JPanel();
        customerButton = new JButton();
        customerNameField = new JTextField();
        bankButton = new JButton();
        bankNameField = new JTextField();
        receiptDateButton = new JButton();
        receiptDateField = new JTextField();
        checkDateButton = new JButton();
        checkDateField = new JTextField();
        checkDateCheckBox = new JCheckBox();
        receiptDateCheckBox = new JCheckBox();
        bankCheckBox = new JCheckBox();
        customerCheckBox = new JCheckBox();
        queryButtonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        sortLabel = new JLabel();
        sortCombo = new JComboBox<String>();
        accountCheckBox = new JCheckBox();
        accountNameField = new JTextField();
        accountButton = new JButton();
        collectionStatusLabel = new JLabel();
        documentTypeLabel = new JLabel();
        numberCheckBox = new JCheckBox();
        numberField = new JTextField();
        amountField = new JTextField();
        currencySymbolLabel = new JLabel();
        amountCheckBox = new JCheckBox();
        cashTransferableCheckBox = new JCheckBox();
        collectionStatusPanel = new JPanel();
        collectedRadio = new JRadioButton();
        factoredRadio = new JRadioButton();
        allCollectionRadio = new JRadioButton();
        factoringLabel = new JLabel();
        factoringPanel = new JPanel();
        notFactoredRadio = new JRadioButton();
        notCollectedRadio = new JRadioButton();
        allFactoringRadio = new JRadioButton();
        checkTypePanel = new JPanel();
        checksRadio = new JRadioButton();
        voucherRadio = new JRadioButton();
        bothTypesRadio = new JRadioButton();
        listPanel = new JPanel();
        listScroll = new JScrollPane();
        checksTable = new JTable();
        buttonPanel = new JPanel();
        moveToCjButton = new JButton();
        removeFromCjButton = new JButton();
        spacerLabel = new JLabel();
        removeCollectionDateButton = new JButton();
        hintLabel = new JLabel();
        depositToBankButton = new JButton();
        collectToCashButton = new JButton();
        listButton = new JButton();
        
        // Every button and the number and amount fields report to actionPerformed, and every
        // checkbox except the cash-transferable one reports to itemStateChanged.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Cheques y Vales Vista Recibidos");

        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        filterPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        filterPanel.setMinimumSize(new Dimension(493, 220));
        filterPanel.setPreferredSize(new Dimension(493, 315));
        filterPanel.setLayout(new BorderLayout());

        totalsScroll.setPreferredSize(new Dimension(225, 402));

        // Empty until loadResults fills it with the totals of the last query.
        totalsTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        filterPanel.add(totalsScroll, BorderLayout.EAST);

        formPanel.setPreferredSize(new Dimension(537, 261));
        formPanel.setLayout(new AbsoluteLayout());

        customerButton.setText("...");
        customerButton.addActionListener(this);
        formPanel.add(customerButton, new AbsoluteConstraints(432, 36, -1, -1));

        customerNameField.setEditable(false);
        formPanel.add(customerNameField, new AbsoluteConstraints(144, 36, 288, -1));

        bankButton.setText("...");
        bankButton.addActionListener(this);
        formPanel.add(bankButton, new AbsoluteConstraints(360, 63, -1, -1));

        bankNameField.setEditable(false);
        formPanel.add(bankNameField, new AbsoluteConstraints(144, 63, 216, -1));

        receiptDateButton.setText("...");
        receiptDateButton.addActionListener(this);
        formPanel.add(receiptDateButton, new AbsoluteConstraints(315, 117, -1, -1));

        receiptDateField.setEditable(false);
        formPanel.add(receiptDateField, new AbsoluteConstraints(144, 117, 171, -1));

        checkDateButton.setText("...");
        checkDateButton.addActionListener(this);
        formPanel.add(checkDateButton, new AbsoluteConstraints(315, 144, -1, -1));

        checkDateField.setEditable(false);
        formPanel.add(checkDateField, new AbsoluteConstraints(144, 144, 171, -1));

        checkDateCheckBox.setText("Fecha Cheque");
        checkDateCheckBox.addItemListener(this);
        formPanel.add(checkDateCheckBox, new AbsoluteConstraints(18, 144, -1, -1));

        receiptDateCheckBox.setText("Fecha Recibo");
        receiptDateCheckBox.addItemListener(this);
        formPanel.add(receiptDateCheckBox, new AbsoluteConstraints(18, 117, -1, -1));

        bankCheckBox.setText("Banco");
        bankCheckBox.addItemListener(this);
        formPanel.add(bankCheckBox, new AbsoluteConstraints(18, 63, -1, -1));

        customerCheckBox.setText("Cliente");
        customerCheckBox.addItemListener(this);
        formPanel.add(customerCheckBox, new AbsoluteConstraints(18, 36, -1, -1));

        queryButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        queryButtonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        queryButtonPanel.add(exportButton);

        formPanel.add(queryButtonPanel, new AbsoluteConstraints(0, 261, 234, 27));

        sortLabel.setText("Ordenamiento");
        formPanel.add(sortLabel, new AbsoluteConstraints(36, 9, -1, -1));

        // The selected index, not the text, goes to queryChecks, so reordering these entries
        // changes which ordering a query asks for.
        sortCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "Fecha Cheque->Id", "Fecha Pago->Id", "Fecha Cobro/Depósito->Id", "Id", "Monto" }));
        formPanel.add(sortCombo, new AbsoluteConstraints(144, 9, 207, -1));

        accountCheckBox.setText("Cuenta Destino");
        accountCheckBox.addItemListener(this);
        formPanel.add(accountCheckBox, new AbsoluteConstraints(18, 90, -1, -1));

        accountNameField.setEditable(false);
        formPanel.add(accountNameField, new AbsoluteConstraints(144, 90, 216, -1));

        accountButton.setText("...");
        accountButton.addActionListener(this);
        formPanel.add(accountButton, new AbsoluteConstraints(360, 90, -1, -1));

        collectionStatusLabel.setText("Estado Cobro");
        formPanel.add(collectionStatusLabel, new AbsoluteConstraints(36, 202, -1, -1));

        documentTypeLabel.setText("Tipo Documento");
        formPanel.add(documentTypeLabel, new AbsoluteConstraints(36, 175, -1, -1));

        numberCheckBox.setText("Número");
        numberCheckBox.addItemListener(this);
        formPanel.add(numberCheckBox, new AbsoluteConstraints(423, 171, -1, -1));

        numberField.setHorizontalAlignment(SwingConstants.RIGHT);
        // Pressing Enter here fires actionPerformed, which runs the query directly; the amount
        // field below works the same way.
        numberField.addActionListener(this);
        formPanel.add(numberField, new AbsoluteConstraints(441, 198, 72, -1));

        amountField.setHorizontalAlignment(SwingConstants.RIGHT);
        amountField.addActionListener(this);
        formPanel.add(amountField, new AbsoluteConstraints(441, 144, 72, -1));

        currencySymbolLabel.setText("$");
        formPanel.add(currencySymbolLabel, new AbsoluteConstraints(432, 144, -1, -1));

        amountCheckBox.setText("Monto");
        amountCheckBox.addItemListener(this);
        formPanel.add(amountCheckBox, new AbsoluteConstraints(423, 117, -1, -1));

        cashTransferableCheckBox.setText("ver sólo traspasables a caja diaria");
        formPanel.add(cashTransferableCheckBox, new AbsoluteConstraints(279, 261, -1, -1));

        collectionStatusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        collectionStatusGroup.add(notCollectedRadio);
        // Defaults: uncollected, not factored and both document types, which loadResults turns
        // into status 0, NOT_FACTORED and the codes CH and VV.
        notCollectedRadio.setSelected(true);
        notCollectedRadio.setText("sin cobrar");
        collectionStatusPanel.add(notCollectedRadio);

        collectionStatusGroup.add(collectedRadio);
        collectedRadio.setText("cobrado");
        collectionStatusPanel.add(collectedRadio);

        collectionStatusGroup.add(allCollectionRadio);
        allCollectionRadio.setText("todos");
        collectionStatusPanel.add(allCollectionRadio);

        formPanel.add(collectionStatusPanel, new AbsoluteConstraints(135, 198, 297, 27));

        factoringLabel.setText("Factorizados?");
        formPanel.add(factoringLabel, new AbsoluteConstraints(36, 229, -1, -1));

        factoringPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        factoringGroup.add(factoredRadio);
        factoredRadio.setText("factorizados");
        factoringPanel.add(factoredRadio);

        factoringGroup.add(notFactoredRadio);
        notFactoredRadio.setSelected(true);
        notFactoredRadio.setText("no factorizados");
        factoringPanel.add(notFactoredRadio);

        factoringGroup.add(allFactoringRadio);
        allFactoringRadio.setText("todos");
        factoringPanel.add(allFactoringRadio);

        formPanel.add(factoringPanel, new AbsoluteConstraints(135, 225, 369, 27));

        checkTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        checkTypeGroup.add(checksRadio);
        checksRadio.setText("cheques");
        checkTypePanel.add(checksRadio);

        checkTypeGroup.add(voucherRadio);
        voucherRadio.setText("vales vista");
        checkTypePanel.add(voucherRadio);

        checkTypeGroup.add(bothTypesRadio);
        bothTypesRadio.setSelected(true);
        bothTypesRadio.setText("ambos");
        checkTypePanel.add(bothTypesRadio);

        formPanel.add(checkTypePanel, new AbsoluteConstraints(135, 171, 288, 27));

        filterPanel.add(formPanel, BorderLayout.WEST);

        mainPanel.add(filterPanel, BorderLayout.NORTH);

        listPanel.setBorder(BorderFactory.createTitledBorder(null, "Listado de Cheques", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        listPanel.setLayout(new BorderLayout());

        checksTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Only double clicks on a selected row act; see onRowDoubleClicked.
        checksTable.addMouseListener(this);
        listScroll.setViewportView(checksTable);

        listPanel.add(listScroll, BorderLayout.CENTER);

        mainPanel.add(listPanel, BorderLayout.CENTER);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));

        moveToCjButton.setText("Mover a CJ");
        moveToCjButton.addActionListener(this);
        buttonPanel.add(moveToCjButton);

        removeFromCjButton.setText("Quitar de CJ");
        removeFromCjButton.addActionListener(this);
        buttonPanel.add(removeFromCjButton);

        spacerLabel.setText("   ");
        buttonPanel.add(spacerLabel);

        removeCollectionDateButton.setText("Quitar F.Cobro");
        removeCollectionDateButton.addActionListener(this);
        buttonPanel.add(removeCollectionDateButton);

        hintLabel.setText("        Puede seleccionar filas y registrar:");
        buttonPanel.add(hintLabel);

        depositToBankButton.setText("Depósito a Banco");
        depositToBankButton.addActionListener(this);
        buttonPanel.add(depositToBankButton);

        collectToCashButton.setText("Cobro a Caja");
        collectToCashButton.addActionListener(this);
        buttonPanel.add(collectToCashButton);

        listButton.setText("Listado");
        listButton.addActionListener(this);
        buttonPanel.add(listButton);

        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Sizes the dialog from the panels' preferred sizes before the constructors call
        // UtilI.showWindow.
        pack();
    }
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		// One listener serves every button and both text fields, so the handler is chosen by
		// comparing the event source with each component.
		if(ev.getSource() == customerButton) pickCustomer(ev);
		else if(ev.getSource() == bankButton) pickBank(ev);
		else if(ev.getSource() == receiptDateButton) pickReceiptDate(ev);
		else if(ev.getSource() == checkDateButton) pickCheckDate(ev);
		else if(ev.getSource() == queryButton) onQueryClicked(ev);
		else if(ev.getSource() == exportButton) exportReport(ev);
		else if(ev.getSource() == accountButton) pickAccount(ev);
		else if(ev.getSource() == numberField) onNumberEntered(ev);
		else if(ev.getSource() == amountField) onAmountEntered(ev);
		else if(ev.getSource() == moveToCjButton) moveToCj(ev);
		else if(ev.getSource() == removeFromCjButton) removeFromCj(ev);
		else if(ev.getSource() == removeCollectionDateButton) removeCollectionDate(ev);
		else if(ev.getSource() == depositToBankButton) depositToBank(ev);
		else if(ev.getSource() == collectToCashButton) collectToCash(ev);
		else if(ev.getSource() == listButton) openListing(ev);
	}
	
	@Override
	public void itemStateChanged(ItemEvent ev) {
		// Fires for both ticking and unticking, including the setSelected calls made by the pick
		// methods and the constructors.
		if(ev.getSource() == checkDateCheckBox) onCheckDateToggled(ev);
		else if(ev.getSource() == receiptDateCheckBox) onReceiptDateToggled(ev);
		else if(ev.getSource() == bankCheckBox) onBankToggled(ev);
		else if(ev.getSource() == customerCheckBox) onCustomerToggled(ev);
		else if(ev.getSource() == accountCheckBox) onAccountToggled(ev);
		else if(ev.getSource() == numberCheckBox) onNumberToggled(ev);
		else if(ev.getSource() == amountCheckBox) onAmountToggled(ev);
	}
	
	@Override
	public void mouseClicked(MouseEvent ev) {
		if(ev.getSource() == checksTable) onRowDoubleClicked(ev);
	}
	
	/**
	 * Required by MouseListener; only clicks are handled.
	 */
	@Override public void mouseEntered(MouseEvent evt) { }

	@Override public void mouseExited(MouseEvent evt) { }

	@Override public void mousePressed(MouseEvent evt) {  }

	@Override public void mouseReleased(MouseEvent evt) { }
	
	/** Cuando banco es nulo  */
	private void onBankToggled(ItemEvent ev) {
		// Unticks the box again if no bank was ever picked, so loadResults can read bank.id
		// whenever the box is ticked; setSelected(false) on an already unticked box fires no
		// further event.
		if(bank == null) bankCheckBox.setSelected(false);
	}
	/** Cuando fecha de cheque es nulo  */
	private void onCheckDateToggled(ItemEvent ev) {
		// Same guard for the check-date period, which is null until pickCheckDate succeeds.
		if(checkDate == null) checkDateCheckBox.setSelected(false);
	}
	/** Cuando se edita la fecha de cheque */
	private void pickCheckDate(ActionEvent ev) {
		// The current period is handed in as the starting value; get() returning null leaves the
		// old period and checkbox as they were.
		VObtPeriodo f = new VObtPeriodo(this, null, checkDate);
		if(f.get() == null) { return; }
		checkDate = f.get();
		checkDateField.setText("" + checkDate);
		// The period is stored before the box is ticked, because ticking runs onCheckDateToggled,
		// which would untick it again while checkDate was still null.
		checkDateCheckBox.setSelected(true);
	}
	/** Desplegar dialogo para seleccionar banco */
	private void pickBank(ActionEvent ev) {
		BankSelectDialog f = new BankSelectDialog(this, true);
		// A null result leaves the previous bank, label and checkbox untouched.
		if(f.getResult() == null) { return; }
		bank = f.getResult();
		bankNameField.setText(bank.name);
		// bank is already set here, so onBankToggled keeps the box ticked.
		bankCheckBox.setSelected(true);
	}
	/** Doble click a fila, ver el pago */
	private void onRowDoubleClicked(MouseEvent ev) {
		int i = checksTable.getSelectedRow();
		// Single clicks are ignored; on the second click the row selected by the first is used.
		if(i == -1 || ev.getClickCount() != 2) return;
		// Column 0 of the result row holds the payment id, which opens a non-modal payment dialog.
		int id = results.getInt(i, 0);
		new CustomerPaymentDialog(this, false, id);
	}
	
	/** Gestionar exportacion de informe HTML  */
	private void exportReport(ActionEvent ev) {
		// The button is only enabled once results exists; export errors are shown in a message
		// rather than thrown.
		try { results.exportar(this, "Informe_ListadoChequesRecibidos.html"); }
		catch(final Exception e) { UtilI.showError(this, e); }
	}
	
	/** Apagar checkbox cuando cliente es nulo */
	private void onCustomerToggled(ItemEvent ev) {
		// Same guard as for the bank: a ticked customer box always has a customer behind it.
		if(customer == null) customerCheckBox.setSelected(false);
	}
	/** Apagar checkbox cuando fecha de recibo es nulo */
	private void onReceiptDateToggled(ItemEvent ev) {
		// Same guard for the receipt-date period.
		if(receiptDate == null) receiptDateCheckBox.setSelected(false);
	}
	/** Editar fecha de recibo */
	private void pickReceiptDate(ActionEvent ev) {
		VObtPeriodo f = new VObtPeriodo(this, null, receiptDate);
		if(f.get() == null) return;
		receiptDate = f.get();
		receiptDateField.setText("" + receiptDate);
		// receiptDate is stored first so onReceiptDateToggled keeps the box ticked.
		receiptDateCheckBox.setSelected(true);
	}
	/** Botón Consultar */
	private void onQueryClicked(ActionEvent ev) {
		loadResults();
	}
	/** Ejecutar la consulta con los filtros seleccionados y cargar las tablas */
	private void loadResults() {
		UtilI.commitEdits(this);
		
		// -1 ids and null periods mean the filter is off; an unticked box keeps these defaults
		// even if a value was picked earlier.
		int idCliente = -1;
		Periodo fechaCheque = null;
		Periodo fechaRecibo = null;
		int idBanco = -1;
		int idCuenta = -1;
		// The toggle guards keep customer, bank and destinationAccount non-null whenever their box
		// is ticked, so these reads need no null check.
		if(customerCheckBox.isSelected()) { idCliente = customer.id; }
		if(bankCheckBox.isSelected()) { idBanco = bank.id; }
		if(accountCheckBox.isSelected()) { idCuenta = destinationAccount.id; }
		if(receiptDateCheckBox.isSelected()) { fechaRecibo = receiptDate; }
		if(checkDateCheckBox.isSelected()) { fechaCheque = checkDate; }
		
		int collectionStatus = -1;
		if(notCollectedRadio.isSelected()) { collectionStatus = 0; }
		else if(collectedRadio.isSelected()) { collectionStatus = 1; }
		
		/* Tipos de documento a incluir */
		Vector<String> mediosPago = new Vector<String>();
		// Example: with ambos selected the vector is [CH, VV]; with cheques only [CH]; with vales
		// vista only [VV].
		if(checksRadio.isSelected() || bothTypesRadio.isSelected()) { mediosPago.add("CH"); }
		if(voucherRadio.isSelected() || bothTypesRadio.isSelected()) { mediosPago.add("VV"); }
		
		/* Monto */
		BigDecimal monto = null;
		// An empty field leaves monto null even with the box ticked, so no amount filter applies;
		// invalid text returns before any query, leaving the previous results and tables as they
		// were.
		if(amountCheckBox.isSelected() && amountField.getText().length() != 0) {
			if(!Validador.esBD(amountField.getText(), 0L, false, 2)) {
				UtilI.showMessage(this, "Ingrese un monto correcto");
				amountField.requestFocus(); return;
			}
			monto = Util.toBigDecimal(amountField.getText());
		}
		
		String numero = null;
		// The number is passed exactly as typed, with no validation; an empty field means no
		// number filter.
		if(numberCheckBox.isSelected() && numberField.getText().length() != 0) numero = numberField.getText();
		int factored = -1;	// No filtrar
		if(factoredRadio.isSelected()) factored = Payment.FACTORED;
		else if(notFactoredRadio.isSelected()) factored = Payment.NOT_FACTORED;
		
		// On failure the error is shown and results, both tables and the buttons keep their
		// previous state.
		try {
			results = AppContext.ReportService.queryChecks(AppContext.Session
					, sortCombo.getSelectedIndex(), idBanco, idCuenta, fechaCheque
					, fechaRecibo, idCliente, collectionStatus, mediosPago
					, monto, numero, factored, cashTransferableCheckBox.isSelected());
		} catch(final Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// Twelve widths, one for each column of the check rows.
		int[] anchoColumnas = {7, 5, 9, 10, 17, 9, 8, 8, 9, 9, 9, 10};
		UtilI.fillTable(checksTable, anchoColumnas, results, 740);

		int[] anchoTotal = {60, 40};
		// The totals come from the same result object, so both tables describe the same query.
		UtilI.fillTable(totalsTable, anchoTotal, results.getInfTotales());
		// Enables export now that results exists and re-evaluates the row buttons against the new
		// rows.
		updateButtonStates();
	}
	/** Consultar Cliente, desde Ventana Seleccion */
	private void pickCustomer(ActionEvent ev) {
		ClientSelectDialog f = new ClientSelectDialog(this, true, true);
		// Cancelling changes nothing; customer is set before the box is ticked so
		// onCustomerToggled keeps it ticked.
		if(f.getResult() == null) { return; }
		customer = (Client)f.getResult();
		customerNameField.setText(customer.name);
		customerCheckBox.setSelected(true);
	}
	
	/** Registrar depósito a banco de los cheques seleccionados */
	private void depositToBank(ActionEvent ev) {
		Vector<Integer> idcheques = getSelectedCheckIds();
		// The deposit dialog receives the selected ids; a null result means nothing was registered
		// and the list is not re-queried.
		if(new DialogoDeposito(this, true, -1, true, idcheques)
				.getResultado() == null) return;
		// onQueryClicked does not use its event argument, so null is passed.
		onQueryClicked(null);
	}
	/** Registrar Cobro a Caja Desde Consulta, Cheques */
	private void collectToCash(ActionEvent ev) {
		Vector<Integer> idcheques = getSelectedCheckIds();
		// Two prompts in order, date then cash account; cancelling either returns before anything
		// is registered.
		VObtFecha f = new VObtFecha(this, true, "Ingrese fecha del cobro", null);
		if(f.get() == null) { return; }
		Fecha fecha = f.get();
		AccountSelectDialog g = new AccountSelectDialog(this, true, BankAccount.CASH_MODE);
		if(g.getResult() == null) { return; }
		BankAccount dda = (BankAccount)g.getResult();
		// One call registers every selected payment with the same date and the chosen account's
		// id; on error the list is not re-queried.
		try { AppContext.CatalogService.registerCollection(AppContext.Session, idcheques, fecha, dda.id); }
		catch(final Exception ex) { UtilI.showError(this, ex); return; }
		onQueryClicked(null);
	}
	/** Seleccionar cuenta destino */
	private void pickAccount(ActionEvent ev) {
		// Cancelling the selection changes nothing.
		AccountSelectDialog f = new AccountSelectDialog(this, true, BankAccount.DESTINATION_MODE);
		if(f.getResult() == null) { return; }
		BankAccount AC = (BankAccount)f.getResult();
		String numdda = null;
		// The display name is fetched before anything is stored, so a failed lookup keeps the
		// previous account, label and checkbox.
		try { numdda = AppContext.DataAccess.getAccountName(AppContext.Session, AC); }
		catch(final Exception ex) { UtilI.showError(this, ex); return; }
		// destinationAccount is set before ticking so onAccountToggled keeps the box ticked.
		destinationAccount = AC; accountNameField.setText(numdda);
		accountCheckBox.setSelected(true);
	}
	/** Apagar checkbox cuando cuenta destino es nula */
	private void onAccountToggled(ItemEvent ev) {
		if(destinationAccount == null) accountCheckBox.setSelected(false);
	}
	/** Quitar la fecha de cobro del cheque seleccionado y volver a consultar */
	private void removeCollectionDate(ActionEvent ev) {
		// getSelectedRow gives only the first selected row, so with several rows selected only
		// that one payment has its collection date removed.
		int i = checksTable.getSelectedRow();
		if(i == -1) { return; }
		final int idpago = results.getInt(i, 0);
		try { AppContext.CatalogService.clearCollectionDate(AppContext.Session, Util.vector(idpago)); }
		catch(final Exception ex) { UtilI.showError(this, ex); return; }
		onQueryClicked(null);
	}
	/** Dar foco al numero luego de seleccionar el check */
	private void onNumberToggled(ItemEvent ev) {
		// The focus lets the user type the number right after ticking the box.
		if(numberCheckBox.isSelected()) numberField.requestFocus();
	}
	/** Ejecutar query cuando se haya ingresado numero  */
	private void onNumberEntered(ActionEvent ev) {
		// Enter in the number field runs the query with the current filters.
		loadResults();
	}
	/** Mandar a loadResults cuando cambie el monto */
	private void onAmountEntered(ActionEvent ev) {
		// Enter in the amount field runs the query, including the amount validation in
		// loadResults.
		loadResults();
	}
	/** Dar foco al monto luego de seleccionar el check */
	private void onAmountToggled(ItemEvent ev) {
		// The focus lets the user type the amount right after ticking the box.
		if(amountCheckBox.isSelected()) amountField.requestFocus();
	}
	/**
	 * Pasar los cheques seleccionados a la caja diaria del día elegido.
	 * @param ev : click en boton Mover a CJ
	 */
	private void moveToCj(final ActionEvent ev) {
		Vector<Integer> idcheques = getSelectedCheckIds();
		// More than 20 selected ids stops here before any prompt; example: 21 rows selected gives
		// the message and no change.
		if(idcheques.size() > 20) {
			UtilI.showMessage(this, "Sólo puede seleccionar de a máximo 20 cheques, para prevenir un error muy grande.");
			return;
		}
		// Cancelling the date prompt returns without changes.
		VObtFecha f = new VObtFecha(this, true, new Fecha());
		if(f.get() == null) return;
		Fecha fecha = f.get();
		// The confirmation wording follows the count: 1 gives the singular text, 3 gives "los 3
		// cheques seleccionados".
		if(idcheques.size() == 1) {
			if(!UtilI.confirm(this, "Está SEGURO de pasar el cheque seleccionado a la caja diaria del día " + fecha + "?"))
				return;
		} else if(idcheques.size() > 1) {
			if(!UtilI.confirm(this, "Está SEGURO de pasar los " + idcheques.size() + " cheques seleccionados"
					+ " a la caja diaria del día " + fecha + "?"))
				return;
		}
		// Writes the chosen date to every selected payment in one call, then re-queries so the
		// list shows the change.
		try { AppContext.DataAccess.setCashDeskDate(AppContext.Session, idcheques, fecha); }
		catch(final Exception ex) { UtilI.showError(this, ex); return; }
		loadResults();
	}
	/**
	 * Quitar de la caja diaria el/los cheque/s seleccionados.
	 * @param ev : click en boton Quitar de CJ
	 */
	private void removeFromCj(final ActionEvent ev) {
		Vector<Integer> idcheques = getSelectedCheckIds();
		// Same 20-id cap as moveToCj.
		if(idcheques.size() > 20) {
			UtilI.showMessage(this, "Sólo puede seleccionar de a máximo 20 cheques, para prevenir un error muy grande.");
			return;
		}
		if(idcheques.size() == 1) {
			if(!UtilI.confirm(this, "Está SEGURO de quitar el cheque seleccionado de la caja diaria?"))
				return;
		} else if(idcheques.size() > 1) {
			if(!UtilI.confirm(this, "Está SEGURO de quitar los " + idcheques.size() + " cheques seleccionados"
					+ " de la caja diaria?"))
				return;
		}
		// Same call as moveToCj with a null date in place of a chosen one; the cast fixes which
		// setCashDeskDate overload the compiler picks for the null argument.
		try { AppContext.DataAccess.setCashDeskDate(AppContext.Session, idcheques, (Fecha)null); }
		catch(final Exception ex) { UtilI.showError(this, ex); return; }
		loadResults();
	}
	/**
	 * Abrir (o reutilizar si sigue visible) el listado y agregarle los cheques seleccionados
	 */
	private void openListing(ActionEvent ev) {
		// A closed listing is replaced by a new non-modal one on the same parent; an open one is
		// reused, so repeated clicks keep adding rows to it; the JFrame cast holds because both
		// constructors take a JFrame parent.
		if(exportDialog == null || !exportDialog.isVisible())
			exportDialog = new ChequeListDialog((JFrame)getParent(), false, 3);
		exportDialog.addPayments(getSelectedCheckIds());
	}
	/**
	 * Obtener IDs de cheques/ vales seleccionados en la tabla de checksTable
	 * @return IDs de cheques
	 */
	private Vector<Integer> getSelectedCheckIds() {
		// Maps each selected row index to the payment id in column 0 of results; no selection
		// gives an empty vector, and rows 0 and 2 selected give the ids of those two result rows.
		int[] i = UtilI.getSelectedRows(checksTable);
		Vector<Integer> ids = new Vector<Integer>();
		for(int j = 0; j < i.length; j++) ids.add(Integer.valueOf(results.getInt(i[j], 0)));
		return ids;
	}
	
	/**
	 * Components created in buildComponents; the dispatch methods tell them apart by reference.
	 */
	private ButtonGroup factoringGroup;
	private ButtonGroup collectionStatusGroup;
	private ButtonGroup checkTypeGroup;
	
	private JPanel mainPanel;
	private JPanel filterPanel;
	private JScrollPane totalsScroll;
	private JTable totalsTable;
	private JPanel formPanel;
	private JButton customerButton;
	private JTextField customerNameField;
	private JButton bankButton;
	private JTextField bankNameField;
	private JButton receiptDateButton;
	private JTextField receiptDateField;
	private JButton checkDateButton;
	private JTextField checkDateField;
	private JCheckBox checkDateCheckBox;
	private JCheckBox receiptDateCheckBox;
	private JCheckBox bankCheckBox;
	private JCheckBox customerCheckBox;
	private JPanel queryButtonPanel;
	private JButton queryButton;
	private JButton exportButton;
	private JLabel sortLabel;
	private JComboBox<String> sortCombo;
	private JCheckBox accountCheckBox;
	private JTextField accountNameField;
	private JButton accountButton;
	private JLabel collectionStatusLabel;
	private JLabel documentTypeLabel;
	private JCheckBox numberCheckBox;
	private JTextField numberField;
	private JTextField amountField;
	private JLabel currencySymbolLabel;
	private JCheckBox amountCheckBox;
	private JCheckBox cashTransferableCheckBox;
	private JPanel collectionStatusPanel;
	private JRadioButton collectedRadio;
	private JRadioButton factoredRadio;
	private JRadioButton allCollectionRadio;
	private JLabel factoringLabel;
	private JPanel factoringPanel;
	private JRadioButton notFactoredRadio;
	private JRadioButton notCollectedRadio;
	private JRadioButton allFactoringRadio;
	private JPanel checkTypePanel;
	private JRadioButton checksRadio;
	private JRadioButton voucherRadio;
	private JRadioButton bothTypesRadio;
	private JPanel listPanel;
	private JScrollPane listScroll;
	private JTable checksTable;
	private JPanel buttonPanel;
	private JButton moveToCjButton;
	private JButton removeFromCjButton;
	private JLabel spacerLabel;
	private JButton removeCollectionDateButton;
	private JLabel hintLabel;
	private JButton depositToBankButton;
	private JButton collectToCashButton;
	private JButton listButton;
}
