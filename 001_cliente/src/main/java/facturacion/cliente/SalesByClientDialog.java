/*
 * Drives the sales-by-client report window. Five optional filters (client, customer type, period,
 * seller, and category or subcategory) each pair a stored selection with a checkbox. Choosing a
 * value stores it and ticks the box, while the item listeners untick any box whose selection is
 * still null. queryReport turns ticked boxes into ids, with -1 or null meaning off, calls
 * AppContext.ReportService.salesByClient, keeps the Informe in report and fills the client and
 * totals tables. exportReport and the double-click handler openCustomerDetail then read that
 * stored report.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Subcategory;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Informe de Ventas por Cliente
 */
public class SalesByClientDialog extends JDialog implements ActionListener,
		ItemListener, MouseListener {
	/**
	 * Client from ClientSelectDialog. Its id is sent only while clientCheck is ticked.
	 */
	private Client client;
	/**
	 * Period returned by VObtPeriodo. It is passed as-is when periodCheck is ticked, and null
	 * otherwise.
	 */
	private Periodo period;
	private Employee seller;
	/**
	 * Category and subcategory picks are mutually exclusive: chooseCategory nulls one whenever it
	 * sets the other.
	 */
	private Category categoryItem;
	private Subcategory categoryGroup;
	/**
	 * Customer type picked through ClientSearchDialog. Its id is sent only while customerTypeCheck
	 * is ticked.
	 */
	private CustomerType customerType;
	/**
	 * Informe from the last successful query, null until then. A failing query leaves the previous
	 * report and tables in place.
	 */
	private Informe report;
	private javax.swing.JButton chooseCategoryButton;
	private javax.swing.JButton chooseClientButton;
	private javax.swing.JButton queryButton;
	private javax.swing.JButton choosePeriodButton;
	private javax.swing.JButton exportButton;
	private javax.swing.ButtonGroup priceViewGroup;
	private javax.swing.JButton chooseTypeButton;
	private javax.swing.JButton chooseSellerButton;
	private javax.swing.JComboBox orderCombo;
	private javax.swing.JCheckBox categoryCheck;
	private javax.swing.JCheckBox clientCheck;
	private javax.swing.JCheckBox periodCheck;
	private javax.swing.JCheckBox customerTypeCheck;
	private javax.swing.JCheckBox sellerCheck;
	private javax.swing.JLabel orderLabel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel tablePanel;
	private javax.swing.JPanel filterPanel;
	private javax.swing.JPanel fieldsPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JScrollPane summaryScroll;
	private javax.swing.JLabel priceViewLabel;
	private javax.swing.JRadioButton taxRadio;
	private javax.swing.JRadioButton noTaxRadio;
	private javax.swing.JScrollPane tableScroll;
	private javax.swing.JTable clientTable;
	private javax.swing.JTable totalsTable;
	private javax.swing.JTextField categoryField;
	private javax.swing.JTextField clientField;
	private javax.swing.JTextField periodField;
	private javax.swing.JTextField customerTypeField;
	private javax.swing.JTextField sellerField;

	/**
	 * Only the Export button depends on a report. A double click on a row needs no guard, because
	 * the table stays empty until a query fills it.
	 */
	private void updateButtonState() {
		exportButton.setEnabled(report != null);
	}

	/**
	 * No filter is preset, so a first query with all boxes unticked asks for all clients.
	 */
	public SalesByClientDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		initComponents();

		// Seters
		updateButtonState();
		UtilI.showWindow(this);
	}

	/**
	 * Builds the layout: the client table fills the centre and the filter strip sits on top. The
	 * filter strip has absolutely positioned fields on the left and the totals table on the right.
	 * All controls report to this dialog as their listener.
	 */
	private void initComponents() {
		priceViewGroup = new javax.swing.ButtonGroup();
		mainPanel = new javax.swing.JPanel();
		tablePanel = new javax.swing.JPanel();
		tableScroll = new javax.swing.JScrollPane();
		clientTable = new javax.swing.JTable();
		filterPanel = new javax.swing.JPanel();
		fieldsPanel = new javax.swing.JPanel();
		chooseCategoryButton = new javax.swing.JButton();
		chooseClientButton = new javax.swing.JButton();
		clientField = new javax.swing.JTextField();
		choosePeriodButton = new javax.swing.JButton();
		periodField = new javax.swing.JTextField();
		categoryField = new javax.swing.JTextField();
		categoryCheck = new javax.swing.JCheckBox();
		periodCheck = new javax.swing.JCheckBox();
		clientCheck = new javax.swing.JCheckBox();
		orderCombo = new javax.swing.JComboBox();
		orderLabel = new javax.swing.JLabel();
		priceViewLabel = new javax.swing.JLabel();
		noTaxRadio = new javax.swing.JRadioButton();
		taxRadio = new javax.swing.JRadioButton();
		buttonPanel = new javax.swing.JPanel();
		queryButton = new javax.swing.JButton();
		exportButton = new javax.swing.JButton();
		customerTypeField = new javax.swing.JTextField();
		customerTypeCheck = new javax.swing.JCheckBox();
		chooseTypeButton = new javax.swing.JButton();
		chooseSellerButton = new javax.swing.JButton();
		sellerCheck = new javax.swing.JCheckBox();
		sellerField = new javax.swing.JTextField();
		summaryScroll = new javax.swing.JScrollPane();
		totalsTable = new javax.swing.JTable();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Informe de Ventas por Cliente");
		mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
		mainPanel.setLayout(new java.awt.BorderLayout());

		tablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
				"Ventas por Cliente", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(
						"Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
		tablePanel.setLayout(new java.awt.BorderLayout());

		clientTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {

		}, new String[] {

		}));
		clientTable.addMouseListener(this);

		tableScroll.setViewportView(clientTable);

		tablePanel.add(tableScroll, java.awt.BorderLayout.CENTER);

		mainPanel.add(tablePanel, java.awt.BorderLayout.CENTER);

		filterPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
				"Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(
						"Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
		filterPanel.setPreferredSize(new java.awt.Dimension(673, 263));
		filterPanel.setLayout(new java.awt.BorderLayout());

		fieldsPanel.setLayout(new AbsoluteLayout());

		chooseCategoryButton.setText("...");
		chooseCategoryButton.addActionListener(this);

		fieldsPanel.add(chooseCategoryButton, new AbsoluteConstraints(414,
				144, -1, -1));

		chooseClientButton.setText("...");
		chooseClientButton.addActionListener(this);

		fieldsPanel.add(chooseClientButton, new AbsoluteConstraints(414, 36,
				-1, -1));

		clientField.setEditable(false);
		fieldsPanel.add(clientField, new AbsoluteConstraints(135, 36, 279, -1));

		choosePeriodButton.setText("...");
		choosePeriodButton.addActionListener(this);

		fieldsPanel.add(choosePeriodButton, new AbsoluteConstraints(306, 90,
				-1, -1));

		periodField.setEditable(false);
		fieldsPanel.add(periodField, new AbsoluteConstraints(135, 90, 171, -1));

		categoryField.setEditable(false);
		fieldsPanel.add(categoryField, new AbsoluteConstraints(135, 144, 279,
				-1));

		categoryCheck.setText("Categoría");
		categoryCheck.addItemListener(this);

		fieldsPanel.add(categoryCheck, new AbsoluteConstraints(9, 144, -1, -1));

		periodCheck.setText("Período");
		periodCheck.addItemListener(this);

		fieldsPanel.add(periodCheck, new AbsoluteConstraints(9, 90, -1, -1));

		clientCheck.setText("Cliente");
		clientCheck.addItemListener(this);

		fieldsPanel.add(clientCheck, new AbsoluteConstraints(9, 36, -1, -1));

		// Index 0 ("Monto") or 1 ("Cliente") is sent as the ordering argument.
		orderCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] {
				"Monto", "Cliente" }));
		fieldsPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 170, -1));

		orderLabel.setText("Ordenamiento");
		fieldsPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

		priceViewLabel.setText("Vista de Precios");
		fieldsPanel.add(priceViewLabel, new AbsoluteConstraints(27, 171, -1, -1));

		// The two radios share a ButtonGroup, and "sin iva" starts selected, mapping to
		// DocumentTypes.WITHOUT_TAX.
		priceViewGroup.add(noTaxRadio);
		noTaxRadio.setSelected(true);
		noTaxRadio.setText("sin iva");
		fieldsPanel.add(noTaxRadio, new AbsoluteConstraints(135, 171, -1, -1));

		priceViewGroup.add(taxRadio);
		taxRadio.setText("con iva");
		fieldsPanel.add(taxRadio, new AbsoluteConstraints(207, 171, -1, -1));

		buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

		queryButton.setText("Consultar");
		queryButton.addActionListener(this);

		buttonPanel.add(queryButton);

		exportButton.setText("Exportar");
		exportButton.addActionListener(this);

		buttonPanel.add(exportButton);

		fieldsPanel.add(buttonPanel, new AbsoluteConstraints(0, 207, 405, 27));

		customerTypeField.setEditable(false);
		fieldsPanel.add(customerTypeField, new AbsoluteConstraints(135, 63,
				171, -1));

		customerTypeCheck.setText("Tipo Cliente");
		customerTypeCheck.addItemListener(this);

		fieldsPanel.add(customerTypeCheck, new AbsoluteConstraints(9, 63, -1,
				-1));

		chooseTypeButton.setText("...");
		chooseTypeButton.addActionListener(this);

		fieldsPanel.add(chooseTypeButton, new AbsoluteConstraints(306, 63, -1,
				-1));

		chooseSellerButton.setText("...");
		chooseSellerButton.addActionListener(this);

		fieldsPanel.add(chooseSellerButton, new AbsoluteConstraints(414, 117,
				-1, -1));

		sellerCheck.setText("Vendedor");
		sellerCheck.addItemListener(this);

		fieldsPanel.add(sellerCheck, new AbsoluteConstraints(9, 117, -1, -1));

		sellerField.setEditable(false);
		fieldsPanel.add(sellerField, new AbsoluteConstraints(135, 117, 279, -1));

		filterPanel.add(fieldsPanel, java.awt.BorderLayout.WEST);

		summaryScroll.setPreferredSize(new java.awt.Dimension(225, 402));

		totalsTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {

		}, new String[] {

		}));
		summaryScroll.setViewportView(totalsTable);

		filterPanel.add(summaryScroll, java.awt.BorderLayout.EAST);

		mainPanel.add(filterPanel, java.awt.BorderLayout.NORTH);

		getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

		pack();
	}

	/**
	 * Matches the event source by reference against each button and calls the corresponding
	 * handler.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == chooseCategoryButton) {
			chooseCategory(e);
		} else if (e.getSource() == chooseClientButton) {
			chooseClient(e);
		} else if (e.getSource() == choosePeriodButton) {
			choosePeriod(e);
		} else if (e.getSource() == queryButton) {
			queryReport(e);
		} else if (e.getSource() == exportButton) {
			exportReport(e);
		} else if (e.getSource() == chooseTypeButton) {
			chooseCustomerType(e);
		} else if (e.getSource() == chooseSellerButton) {
			chooseSeller(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == categoryCheck) {
			onCategoryToggled(e);
		} else if (e.getSource() == periodCheck) {
			onPeriodToggled(e);
		} else if (e.getSource() == clientCheck) {
			onClientToggled(e);
		} else if (e.getSource() == customerTypeCheck) {
			onCustomerTypeToggled(e);
		} else if (e.getSource() == sellerCheck) {
			onSellerToggled(e);
		}
	}

	/**
	 * Only clicks on the client table are handled. openCustomerDetail then keeps just double
	 * clicks.
	 */
	@Override
	public void mouseClicked(MouseEvent evt) {
		if (evt.getSource() == clientTable) {
			openCustomerDetail(evt);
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
	 * Keeps the category box unticked until the tree dialog has supplied a category or
	 * subcategory.
	 */
	private void onCategoryToggled(ItemEvent e) {
		// Categoria
		if (categoryItem == null && categoryGroup == null) {
			categoryCheck.setSelected(false);
		}
	}

	/**
	 * Prevents ticking "Período" before a period has been chosen, so queryReport never passes a
	 * ticked null period.
	 */
	private void onPeriodToggled(ItemEvent e) {
		// Período
		if (period == null) {
			periodCheck.setSelected(false);
		}
	}

	/**
	 * Prevents ticking "Cliente" before a client exists, so queryReport can read client.id safely.
	 */
	private void onClientToggled(ItemEvent e) {
		// Cliente
		if (client == null) {
			clientCheck.setSelected(false);
		}
	}

	/**
	 * Enabled only after a successful query, so report is non-null here. Export errors are shown
	 * in a dialog.
	 */
	private void exportReport(ActionEvent e) {
		try {
			report.exportar(this, "Informe_VentasPorCliente.html");
		} catch (Exception ex) {
			UtilI.showError(this,ex);
		}
	}

	/**
	 * A cancelled tree dialog returns null and leaves the current category filter unchanged.
	 * Otherwise the node kind picks which field is kept and the other is cleared.
	 */
	private void chooseCategory(ActionEvent evt) {
		CategoryTreeDialog choiceDialog = new CategoryTreeDialog(this, true);
		if (choiceDialog.getSelected() == null) {
			return;
		}

		if (choiceDialog.isCategoryNode()) {
			categoryItem = (Category) choiceDialog.getSelected();
			categoryGroup = null;
		} else {
			categoryGroup = (Subcategory) choiceDialog.getSelected();
			categoryItem = null;
		}

		categoryField.setText(choiceDialog.getSelectedText());
		categoryCheck.setSelected(true);
	}

	/**
	 * The current period is handed to VObtPeriodo as its starting value. The field shows the
	 * result through string concatenation, which calls the period's toString.
	 */
	private void choosePeriod(ActionEvent evt) {
		VObtPeriodo periodDialog = new VObtPeriodo(this, null, period);
		if (periodDialog.get() == null) {
			return;
		}

		period = periodDialog.get();
		periodField.setText("" + period);
		periodCheck.setSelected(true);
	}

	/**
	 * On cancel the existing client stays. On a pick, the box is ticked, which the toggle handler
	 * accepts since client is now set.
	 */
	private void chooseClient(ActionEvent evt) {
		ClientSelectDialog clientDialog = new ClientSelectDialog(this, true, true);
		if (clientDialog.getResult() == null) {
			return;
		}

		client = (Client) clientDialog.getResult();
		clientField.setText(client.name);
		clientCheck.setSelected(true);
	}

	/**
	 * Opens ClientDialog for the double-clicked row. The row index is used directly to read that
	 * row's "IdCliente" extra value from report, which must hold an Integer.
	 */
	private void openCustomerDetail(MouseEvent e) {
		if (e.getClickCount() != 2) {
			return;
		}

		// Validar
		int row = clientTable.getSelectedRow();
		if (row == -1) {
			return;
		}

		int customerId = (Integer) report.getExtra(row, "IdCliente");
		new ClientDialog(this, false, customerId, false);
	}

	/**
	 * Performs no validation of its own. The toggle handlers guarantee that every ticked box has a
	 * non-null selection behind it, so each id read below is safe to dereference.
	 */
	private void queryReport(ActionEvent e) {
		// Categorías
		int categoryItemId = -1;
		int categoryGroupId = -1;

		// With the box ticked, exactly one of the two category ids is set. For example, a picked
		// category with id 3 sends item 3 and group -1.
		if (categoryCheck.isSelected()) {
			if (categoryItem != null) {
				categoryItemId = categoryItem.id;
			} else {
				categoryGroupId = categoryGroup.id;
			}
		}

		// Período
		Periodo period1 = null;
		if (periodCheck.isSelected()) {
			period1 = period;
		}

		// Cliente
		int client1 = -1;
		if (clientCheck.isSelected()) {
			client1 = client.id;
		}

		int type = -1;
		if (customerTypeCheck.isSelected()) {
			type = customerType.id;
		}

		int seller1 = -1;
		if (sellerCheck.isSelected()) {
			seller1 = seller.id;
		}

		int taxType = DocumentTypes.WITHOUT_TAX;
		if (taxRadio.isSelected()) {
			taxType = DocumentTypes.WITH_TAX;
		}

		// BD
		try {
			// Arguments in order: the ordering index, the period or null, the client id, the
			// category id, the subcategory id, the customer type id, the seller id and the tax
			// type. -1 marks an inactive filter.
			report = AppContext.ReportService.salesByClient(AppContext.Session, orderCombo.getSelectedIndex(),
					period1, client1, categoryItemId, categoryGroupId, type, seller1, taxType);
		} catch (Exception ex) {
			UtilI.showError(this,ex);

			return;
		}

		// Mostrar
		int[] colWidths = { 5, 11, 73, 11 };
		UtilI.fillTable(clientTable, colWidths, report);

		int[] summaryWidths = { 60, 40 };
		UtilI.fillTable(totalsTable, summaryWidths, report.getInfTotales());

		// Control de botones
		updateButtonState();
	}

	/**
	 * Unticks the customer-type box while no type has been chosen.
	 */
	private void onCustomerTypeToggled(ItemEvent e) {
		// Tipo Cliente
		if (customerType == null) {
			customerTypeCheck.setSelected(false);
		}
	}

	/**
	 * The customer type comes from ClientSearchDialog, and its selected item is cast to
	 * CustomerType. A null item means the user cancelled.
	 */
	private void chooseCustomerType(ActionEvent e) {
		ClientSearchDialog typeDialog = new ClientSearchDialog(this, true);
		if (typeDialog.getSelectedItem() == null) {
			return;
		}

		customerType = (CustomerType) typeDialog.getSelectedItem();
		customerTypeField.setText(customerType.name);
		customerTypeCheck.setSelected(true);
	}

	/**
	 * A null selected employee means the user cancelled and the previous seller is kept. Otherwise
	 * the seller is stored, shown and its box ticked.
	 */
	private void chooseSeller(ActionEvent e) {
		EmployeeSelectDialog sellerDialog = new EmployeeSelectDialog(this, true, true);
		if (sellerDialog.getSelectedEmployee() == null) {
			return;
		}

		seller = sellerDialog.getSelectedEmployee();
		sellerField.setText(seller.name);
		sellerCheck.setSelected(true);
	}

	/**
	 * Keeps the seller box unticked until a seller exists, so queryReport can read seller.id.
	 */
	private void onSellerToggled(ItemEvent e) {
		// Vendedor
		if (seller == null) {
			sellerCheck.setSelected(false);
		}
	}
}
