/*
 * Collects filters for a sales-by-payment-condition report, asks AppContext.ReportService for it,
 * and shows the rows in dataTable with the totals in summaryTable. The optional filters are
 * client, client type, seller, and a Periodo picked through VObtPeriodo. Each has a picker that
 * stores its value and ticks a box, and an item handler that unticks the box while nothing is
 * stored. A ticked box therefore always has a value behind it when search reads it. Unticked
 * filters are sent as -1, or as null for the Periodo. The last report is kept in reportResult,
 * which enables export.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Diálogo utilizado para el informe "Ventas por Condición de Pago"
 */
public class SalesByPaymentConditionDialog extends JDialog implements
		ActionListener,
		ItemListener {


	/**
	 * Client chosen through pickClient; it is kept when clientCheckBox is unticked, so reticking
	 * restores it.
	 */
	private Client selectedClient;

	/**
	 * Client type chosen through pickClientType, cast from ClientSearchDialog's selection.
	 */
	private CustomerType selectedClientType;

	/**
	 * Periodo chosen through VObtPeriodo under the payment-condition button. It is sent whole, not
	 * as an id, while periodCheckBox is ticked.
	 */
	private Periodo selectedPaymentCondition;

	/**
	 * Seller chosen through pickSeller; its id is sent only while sellerCheckBox is ticked.
	 */
	private Employee selectedSeller;

	/**
	 * Last report from a successful search, null until then. A failing search keeps the previous
	 * one, and export reads it.
	 */
	private Informe reportResult;

	/**
	 * Builds the widgets, disables export because no report exists yet, and hands the dialog to
	 * UtilI.showWindow.
	 */
	public SalesByPaymentConditionDialog(JFrame parent, boolean modal) {
		super(parent, modal);

		initComponents();

		refreshExportButton();
		UtilI.showWindow(this);
	}

	/**
	 * Lays out the results table in the centre and the options panel on top, with the filter form
	 * on the left and the totals on the right. Every button and check box reports to this dialog's
	 * listener methods.
	 */
	private void initComponents() {
		priceViewGroup = new javax.swing.ButtonGroup();
		spareButtonGroup = new javax.swing.ButtonGroup();
		contentPanel = new javax.swing.JPanel();
		tablePanel = new javax.swing.JPanel();
		dataScrollPane = new javax.swing.JScrollPane();
		dataTable = new javax.swing.JTable();
		optionsPanel = new javax.swing.JPanel();
		buttonPanel = new javax.swing.JPanel();
		clientButton = new javax.swing.JButton();
		clientField = new javax.swing.JTextField();
		paymentConditionButton = new javax.swing.JButton();
		paymentConditionField = new javax.swing.JTextField();
		periodCheckBox = new javax.swing.JCheckBox();
		clientCheckBox = new javax.swing.JCheckBox();
		sortComboBox = new javax.swing.JComboBox<>();
		orderLabel = new javax.swing.JLabel();
		priceViewLabel = new javax.swing.JLabel();
		withoutTaxRadio = new javax.swing.JRadioButton();
		withTaxRadio = new javax.swing.JRadioButton();
		filterPanel = new javax.swing.JPanel();
		searchButton = new javax.swing.JButton();
		exportButton = new javax.swing.JButton();
		sellerCheckBox = new javax.swing.JCheckBox();
		sellerField = new javax.swing.JTextField();
		sellerButton = new javax.swing.JButton();
		clientTypeCheckBox = new javax.swing.JCheckBox();
		clientTypeField = new javax.swing.JTextField();
		clientTypeButton = new javax.swing.JButton();
		summaryScrollPane = new javax.swing.JScrollPane();
		summaryTable = new javax.swing.JTable();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Informe de Ventas por Condición de Pago");

		contentPanel.setPreferredSize(new java.awt.Dimension(770, 510));
		contentPanel.setLayout(new java.awt.BorderLayout());

		tablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
				"Ventas por Condición de Pago",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION,
				new java.awt.Font("Tahoma", 0, 11),
				new java.awt.Color(0, 0, 255)));
		tablePanel.setLayout(new java.awt.BorderLayout());

		dataTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][]{

				},
				new String[]{

				}));
		dataScrollPane.setViewportView(dataTable);

		tablePanel.add(dataScrollPane, java.awt.BorderLayout.CENTER);

		contentPanel.add(tablePanel, java.awt.BorderLayout.CENTER);

		optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
				null,
				"Opciones y Total",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION,
				new java.awt.Font("Tahoma", 0, 11),
				new java.awt.Color(0, 0, 255)));
		optionsPanel.setPreferredSize(new java.awt.Dimension(673, 245));
		optionsPanel.setLayout(new java.awt.BorderLayout());

		// AbsoluteLayout places each widget at a fixed x and y; a size of -1 in
		// AbsoluteConstraints means the preferred size.
		filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		clientButton.setText("...");
		clientButton.addActionListener(this);
		filterPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 36,
				-1, -1));

		clientField.setEditable(false);
		filterPanel
				.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 279,
						-1));

		paymentConditionButton.setText("...");
		paymentConditionButton.addActionListener(this);
		filterPanel.add(paymentConditionButton,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 90, -1, -1));

		paymentConditionField.setEditable(false);
		filterPanel.add(paymentConditionField,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 171, -1));

		periodCheckBox.setText("Período");
		periodCheckBox.addItemListener(this);
		filterPanel.add(periodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90,
				-1, -1));

		clientCheckBox.setText("Cliente");
		clientCheckBox.addItemListener(this);
		filterPanel.add(clientCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36,
				-1, -1));

		sortComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(
				new String[]{"Condición de Pago", "Monto"}));
		filterPanel.add(sortComboBox,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

		orderLabel.setText("Ordenamiento");
		filterPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 9, -1,
				-1));

		priceViewLabel.setText("Vista de Precios");
		filterPanel.add(priceViewLabel,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 148, -1, -1));

		// The two radios share priceViewGroup, so they exclude each other. Without tax starts
		// selected, and search only checks withTaxRadio.
		priceViewGroup.add(withoutTaxRadio);
		withoutTaxRadio.setSelected(true);
		withoutTaxRadio.setText("sin iva");
		filterPanel.add(withoutTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135,
				144, -1, -1));

		priceViewGroup.add(withTaxRadio);
		withTaxRadio.setText("con iva");
		filterPanel.add(withTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 144,
				-1, -1));

		buttonPanel.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.LEFT, 5, 1));

		searchButton.setText("Consultar");
		searchButton.addActionListener(this);
		buttonPanel.add(searchButton);

		exportButton.setText("Exportar");
		exportButton.addActionListener(this);
		buttonPanel.add(exportButton);

		filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 189,
				387, 27));

		sellerCheckBox.setText("Vendedor");
		sellerCheckBox.addItemListener(this);
		filterPanel.add(sellerCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117,
				-1, -1));

		sellerField.setEditable(false);
		filterPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117,
				279, -1));

		sellerButton.setText("...");
		sellerButton.addActionListener(this);
		filterPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 117,
				-1, -1));

		clientTypeCheckBox.setText("Tipo Cliente");
		clientTypeCheckBox.addItemListener(this);
		filterPanel.add(clientTypeCheckBox,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

		clientTypeField.setEditable(false);
		filterPanel.add(clientTypeField,
				new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

		clientTypeButton.setText("...");
		clientTypeButton.addActionListener(this);
		filterPanel.add(clientTypeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306,
				63, -1, -1));

		optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

		summaryScrollPane.setPreferredSize(new java.awt.Dimension(225, 402));

		summaryTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][]{

				},
				new String[]{

				}));
		summaryScrollPane.setViewportView(summaryTable);

		optionsPanel.add(summaryScrollPane, java.awt.BorderLayout.EAST);

		contentPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

		getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

		pack();
	}

	/**
	 * Routes each button to its handler by comparing the event source by identity; unmatched
	 * sources are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == clientButton) {
			pickClient(e);
		} else if (e.getSource() == paymentConditionButton) {
			pickPaymentCondition(e);
		} else if (e.getSource() == searchButton) {
			search(e);
		} else if (e.getSource() == exportButton) {
			exportReport(e);
		} else if (e.getSource() == sellerButton) {
			pickSeller(e);
		} else if (e.getSource() == clientTypeButton) {
			pickClientType(e);
		}
	}

	/**
	 * periodCheckBox guards selectedPaymentCondition, and the other three boxes guard their own
	 * entity.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == periodCheckBox) {
			clearPaymentConditionIfUnset(e);
		} else if (e.getSource() == clientCheckBox) {
			clearClientIfUnset(e);
		} else if (e.getSource() == sellerCheckBox) {
			clearSellerIfUnset(e);
		} else if (e.getSource() == clientTypeCheckBox) {
			clearClientTypeIfUnset(e);
		}
	}

	/**
	 * Takes the seller from EmployeeSelectDialog and ticks the box after storing it, so
	 * clearSellerIfUnset does not undo the tick; a null choice changes nothing.
	 */
	private void pickSeller(ActionEvent e) {
		EmployeeSelectDialog dialog =
				new EmployeeSelectDialog(this, true, true);

		if (dialog.getSelectedEmployee() == null) {
			return;
		}

		this.selectedSeller = dialog.getSelectedEmployee();
		this.sellerField.setText(this.selectedSeller.name);
		this.sellerCheckBox.setSelected(true);
	}

	/**
	 * Unticks the seller box while no seller is stored; a stored seller survives unticking.
	 */
	private void clearSellerIfUnset(ItemEvent e) {
		if (this.selectedSeller == null) {
			this.sellerCheckBox.setSelected(false);
		}
	}

	/**
	 * Unticks periodCheckBox while no Periodo has been picked; a stored one is kept when the box
	 * is unticked.
	 */
	private void clearPaymentConditionIfUnset(ItemEvent e) {
		if (this.selectedPaymentCondition == null) {
			this.periodCheckBox.setSelected(false);
		}
	}

	private void clearClientIfUnset(ItemEvent e) {
		if (this.selectedClient == null) {
			this.clientCheckBox.setSelected(false);
		}
	}

	/**
	 * Passes this dialog and a default file name to Informe.exportar, showing any failure instead
	 * of propagating it. It is reachable only after refreshExportButton has enabled the button.
	 */
	private void exportReport(ActionEvent e) {
		try {
			this.reportResult
					.exportar(this, "Informe_VentasPorCondicionPago.html");

		} catch (Exception ex) {
			UtilI.showError(this, ex);
		}
	}

	/**
	 * Opens VObtPeriodo with the current Periodo as its third argument. A null result keeps the
	 * old value, and the field shows the Periodo's string form.
	 */
	private void pickPaymentCondition(ActionEvent e) {
		VObtPeriodo dialog =
				new VObtPeriodo(this, null,
						this.selectedPaymentCondition);

		if (dialog.get() == null) {
			return;
		}

		this.selectedPaymentCondition = dialog.get();
		this.paymentConditionField.setText("" + this.selectedPaymentCondition);
		// Ticking after storing keeps clearPaymentConditionIfUnset from undoing the tick.
		this.periodCheckBox.setSelected(true);
	}

	/**
	 * Takes the client from ClientSelectDialog's result; null keeps all current state.
	 */
	private void pickClient(ActionEvent e) {
		ClientSelectDialog dialog = new ClientSelectDialog(this, true, true);

		if (dialog.getResult() == null) {
			return;
		}

		this.selectedClient = (Client) dialog.getResult();
		this.clientField.setText(this.selectedClient.name);
		this.clientCheckBox.setSelected(true);
	}

	/**
	 * Refuses a tick while no client type is stored.
	 */
	private void clearClientTypeIfUnset(ItemEvent e) {
		if (this.selectedClientType == null) {
			this.clientTypeCheckBox.setSelected(false);
		}
	}

	/**
	 * Casts ClientSearchDialog's selection to CustomerType; a null selection keeps the previous
	 * type and box state.
	 */
	private void pickClientType(ActionEvent e) {
		ClientSearchDialog dialog =
				new ClientSearchDialog(this, true);

		if (dialog.getSelectedItem() == null) {
			return;
		}

		this.selectedClientType = (CustomerType) dialog.getSelectedItem();
		this.clientTypeField.setText(this.selectedClientType.name);
		this.clientTypeCheckBox.setSelected(true);
	}

	/**
	 * Button entry point that delegates to the parameterless search.
	 */
	private void search(ActionEvent e) {
		search();
	}

	/**
	 * Builds the request from each ticked filter; there is no edit commit or year check here. The
	 * sort index selects payment condition (0) or amount (1). On success both tables are refilled
	 * and export is enabled. A failing call shows the error and keeps the previous report and
	 * tables.
	 */
	private void search() {

		int clientId = -1;
		int clientTypeId = -1;
		Periodo paymentCondition = null;
		int sellerId = -1;
		int priceView = DocumentTypes.PRICES_WITHOUT_TAX;

		if (this.clientCheckBox.isSelected()) {
			clientId = this.selectedClient.id;
		}

		if (this.clientTypeCheckBox.isSelected()) {
			clientTypeId = this.selectedClientType.id;
		}

		// The Periodo stays null when the box is unticked.
		if (this.periodCheckBox.isSelected()) {
			paymentCondition = this.selectedPaymentCondition;
		}

		if (this.sellerCheckBox.isSelected()) {
			sellerId = this.selectedSeller.id;
		}

		if (this.withTaxRadio.isSelected()) {
			priceView = DocumentTypes.PRICES_WITH_TAX;
		}

		try {
			this.reportResult = AppContext.ReportService
					.salesByPaymentCondition(AppContext.Session,
							this.sortComboBox.getSelectedIndex(), clientId,
							clientTypeId, paymentCondition, sellerId,
							priceView);

		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// Two result columns with widths 80 and 20; unlike the monthly dialog, no extra width
		// argument is passed.
		int[] widths = new int[]{80, 20};
		UtilI.fillTable(this.dataTable, widths, this.reportResult);

		// Totals use two columns of widths 60 and 40, filled from getInfTotales.
		widths = new int[]{60, 40};
		UtilI.fillTable(this.summaryTable, widths, this.reportResult.getInfTotales());

		refreshExportButton();
	}

	/**
	 * Enables export only once a report exists.
	 */
	private void refreshExportButton() {
		this.exportButton.setEnabled(this.reportResult != null);
	}

	private javax.swing.JButton clientButton;
	private javax.swing.JButton searchButton;
	private javax.swing.JButton paymentConditionButton;
	private javax.swing.JButton exportButton;
	private javax.swing.ButtonGroup priceViewGroup;
	private javax.swing.JButton clientTypeButton;
	private javax.swing.JButton sellerButton;
	/**
	 * Index 0 sorts by payment condition and 1 by amount; the raw index goes to the report
	 * service.
	 */
	private javax.swing.JComboBox sortComboBox;
	private javax.swing.JCheckBox clientCheckBox;
	private javax.swing.JCheckBox periodCheckBox;
	private javax.swing.JCheckBox clientTypeCheckBox;
	private javax.swing.JCheckBox sellerCheckBox;
	private javax.swing.JLabel orderLabel;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JPanel tablePanel;
	private javax.swing.JPanel optionsPanel;
	private javax.swing.JPanel filterPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JScrollPane summaryScrollPane;
	private javax.swing.JLabel priceViewLabel;
	private javax.swing.ButtonGroup spareButtonGroup;
	private javax.swing.JRadioButton withoutTaxRadio;
	private javax.swing.JRadioButton withTaxRadio;
	private javax.swing.JScrollPane dataScrollPane;
	/**
	 * Rows of the last report, refilled by each successful search.
	 */
	private javax.swing.JTable dataTable;
	private javax.swing.JTable summaryTable;
	private javax.swing.JTextField clientField;
	private javax.swing.JTextField paymentConditionField;
	private javax.swing.JTextField clientTypeField;
	private javax.swing.JTextField sellerField;
}
