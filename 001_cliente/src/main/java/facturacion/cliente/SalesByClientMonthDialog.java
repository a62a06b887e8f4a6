/*
 * Collects filters for a monthly sales-per-client report, asks AppContext.ReportService for it,
 * and shows the rows in dataTable and the totals in summaryTable. Each optional filter (client,
 * client type, seller, category or subcategory) has two parts: a picker button that stores the
 * chosen entity and ticks a check box, and an item handler that unticks the box while nothing is
 * stored. A ticked box therefore always has an entity behind it when searchSales reads its id. The
 * year field starts at the current year, and the arrow buttons step it by one. The last report is
 * kept in reportResult, which drives both export and the double-click that opens a client's
 * detail.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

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
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Subcategory;
import reutil.Fecha;
import reutil.Validador;
import reutil.Informe;
import reutil.UtilI;

/**
 * Dialog used for the "Ventas por Cliente por Mes" (Sales per client per month)
 * report.
 */
public class SalesByClientMonthDialog extends JDialog implements ActionListener,
		ItemListener, KeyListener, MouseListener {

	/**
	 * Client chosen through pickClient. Nothing resets it to null, so unticking and reticking
	 * clientCheckBox brings back the same client filter.
	 */
	private Client selectedClient;

	/**
	 * Client type chosen through pickClientType; its id becomes the client-type filter while
	 * clientTypeCheckBox is ticked.
	 */
	private CustomerType selectedClientType;

	/**
	 * Seller chosen through pickSeller; its id is sent only while sellerCheckBox is ticked.
	 */
	private Employee selectedSeller;

	/**
	 * Category chosen in the tree. After any pick, pickCategory leaves exactly one of this field
	 * and selectedSubcategory non-null.
	 */
	private Category selectedCategory;

	/**
	 * Subcategory chosen in the tree; searchSales uses it only when selectedCategory is null.
	 */
	private Subcategory selectedSubcategory;

	/**
	 * Last report returned by a successful search, null until then. A failing search leaves the
	 * previous one in place. Export and the client double-click both read it.
	 */
	private Informe reportResult;


	/**
	 * Builds the widgets and fills the year with the current year from Fecha. Export is disabled
	 * because no report exists yet, then the dialog is handed to UtilI.showWindow.
	 */
	public SalesByClientMonthDialog(JFrame parent, boolean modal) {
		super(parent, modal);

		initComponents();

		this.yearField.setText(new Fecha().año + "");

		refreshExportButton();
		UtilI.showWindow(this);
	}

	/**
	 * Creates and lays out every widget. The options panel on top holds the filter form on the
	 * left and the totals table on the right, and the monthly table fills the rest. Buttons
	 * register this dialog as ActionListener and check boxes as ItemListener, so every event goes
	 * through the dispatch methods below.
	 */
	private void initComponents() {
		priceViewGroup = new ButtonGroup();
		contentPanel = new JPanel();
		optionsPanel = new JPanel();
		summaryScrollPane = new JScrollPane();
		summaryTable = new JTable();
		filterPanel = new JPanel();
		yearField = new JTextField();
		sortComboBox = new JComboBox<>();
		orderLabel = new JLabel();
		yearLabel = new JLabel();
		buttonPanel = new JPanel();
		searchButton = new JButton();
		exportButton = new JButton();
		clientTypeCheckBox = new JCheckBox();
		clientTypeField = new JTextField();
		clientTypeButton = new JButton();
		clientCheckBox = new JCheckBox();
		clientField = new JTextField();
		clientButton = new JButton();
		withoutTaxRadio = new JRadioButton();
		priceViewLabel = new JLabel();
		withTaxRadio = new JRadioButton();
		sellerField = new JTextField();
		sellerCheckBox = new JCheckBox();
		sellerButton = new JButton();
		previousYearButton = new JButton();
		nextYearButton = new JButton();
		categoryCheckBox = new JCheckBox();
		categoryField = new JTextField();
		categoryButton = new JButton();
		tablePanel = new JPanel();
		dataScrollPane = new JScrollPane();
		dataTable = new JTable();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Ventas por Cliente por Mes");

		contentPanel.setPreferredSize(new Dimension(770, 510));
		contentPanel.setLayout(new BorderLayout());

		optionsPanel.setBorder(BorderFactory.createTitledBorder(
				null,
				"Opciones y Totales",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION,
				new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		optionsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 220));
		optionsPanel.setMinimumSize(new Dimension(475, 220));
		optionsPanel.setPreferredSize(new Dimension(475, 262));
		optionsPanel.setLayout(new BorderLayout());

		summaryScrollPane.setPreferredSize(new Dimension(225, 402));

		summaryTable.setModel(new DefaultTableModel(
				new Object[][]{},
				new String[]{}));
		summaryScrollPane.setViewportView(summaryTable);

		optionsPanel.add(summaryScrollPane, BorderLayout.EAST);

		// AbsoluteLayout places each widget at a fixed x and y. A width or height of -1 in
		// AbsoluteConstraints means the component's preferred size.
		filterPanel.setLayout(new AbsoluteLayout());

		yearField.setHorizontalAlignment(SwingConstants.RIGHT);
		filterPanel.add(yearField, new AbsoluteConstraints(135, 36, 54, -1));

		sortComboBox.setModel(new DefaultComboBoxModel<>(
				new String[]{"Total Anual", "Cliente(nombre)"}));
		filterPanel.add(sortComboBox, new AbsoluteConstraints(135, 9, 171, -1));

		orderLabel.setText("Ordenamiento");
		filterPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

		yearLabel.setText("Año");
		filterPanel.add(yearLabel, new AbsoluteConstraints(36, 36, -1, -1));

		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

		searchButton.setText("Consultar");
		searchButton.addActionListener(this);
		buttonPanel.add(searchButton);

		exportButton.setText("Exportar");
		exportButton.addActionListener(this);
		buttonPanel.add(exportButton);

		filterPanel.add(buttonPanel, new AbsoluteConstraints(0, 207, 387, 27));

		clientTypeCheckBox.setText("Tipo Cliente");
		clientTypeCheckBox.addItemListener(this);
		filterPanel.add(clientTypeCheckBox,
				new AbsoluteConstraints(9, 90, -1, -1));

		clientTypeField.setEditable(false);
		filterPanel.add(clientTypeField,
				new AbsoluteConstraints(135, 90, 171, -1));

		clientTypeButton.setText("...");
		clientTypeButton.addActionListener(this);
		filterPanel.add(clientTypeButton,
				new AbsoluteConstraints(306, 90, -1, -1));

		clientCheckBox.setText("Cliente");
		clientCheckBox.addItemListener(this);
		filterPanel.add(clientCheckBox, new AbsoluteConstraints(9, 63, -1, -1));

		clientField.setEditable(false);
		filterPanel.add(clientField, new AbsoluteConstraints(135, 63, 279, -1));

		clientButton.setText("...");
		clientButton.addActionListener(this);
		filterPanel.add(clientButton, new AbsoluteConstraints(414, 63, -1, -1));

		// Both price radios share priceViewGroup, so only one can be selected. Without tax starts
		// selected, and searchSales only checks withTaxRadio.
		priceViewGroup.add(withoutTaxRadio);
		withoutTaxRadio.setSelected(true);
		withoutTaxRadio.setText("sin iva");
		filterPanel.add(withoutTaxRadio,
				new AbsoluteConstraints(135, 171, -1, -1));

		priceViewLabel.setText("Vista de Precios");
		filterPanel.add(priceViewLabel,
				new AbsoluteConstraints(27, 175, -1, -1));

		priceViewGroup.add(withTaxRadio);
		withTaxRadio.setText("con iva");
		filterPanel.add(withTaxRadio,
				new AbsoluteConstraints(207, 171, -1, -1));

		sellerField.setEditable(false);
		filterPanel.add(sellerField, new AbsoluteConstraints(135, 117, 279, -1));

		sellerCheckBox.setText("Vendedor");
		sellerCheckBox.addItemListener(this);
		filterPanel.add(sellerCheckBox,
				new AbsoluteConstraints(9, 117, -1, -1));

		sellerButton.setText("...");
		sellerButton.addActionListener(this);
		filterPanel.add(sellerButton, new AbsoluteConstraints(414, 117, -1, -1));

		previousYearButton.setText("<");
		previousYearButton.addActionListener(this);
		filterPanel.add(previousYearButton,
				new AbsoluteConstraints(189, 36, -1, -1));

		nextYearButton.setText(">");
		nextYearButton.addActionListener(this);
		filterPanel.add(nextYearButton,
				new AbsoluteConstraints(234, 36, -1, -1));

		categoryCheckBox.setText("Categoría (p.y s)");
		categoryCheckBox.addItemListener(this);
		filterPanel.add(categoryCheckBox,
				new AbsoluteConstraints(9, 144, -1, -1));

		categoryField.setEditable(false);
		filterPanel.add(categoryField,
				new AbsoluteConstraints(135, 144, 279, -1));

		categoryButton.setText("...");
		categoryButton.addActionListener(this);
		filterPanel.add(categoryButton,
				new AbsoluteConstraints(414, 144, -1, -1));

		optionsPanel.add(filterPanel, BorderLayout.WEST);

		contentPanel.add(optionsPanel, BorderLayout.NORTH);

		tablePanel.setBorder(BorderFactory.createTitledBorder(
				null,
				"Montos X Mes",
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION,
				new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		tablePanel.setLayout(new BorderLayout());

		dataTable.setModel(new DefaultTableModel(
				new Object[][]{},
				new String[]{}));
		// Key releases refresh the export button, and mouse clicks can open client detail, through
		// the listener methods below.
		dataTable.addKeyListener(this);
		dataTable.addMouseListener(this);
		dataScrollPane.setViewportView(dataTable);

		tablePanel.add(dataScrollPane, BorderLayout.CENTER);

		contentPanel.add(tablePanel, BorderLayout.CENTER);

		getContentPane().add(contentPanel, BorderLayout.CENTER);

		pack();
	}

	/**
	 * Routes each button to its handler by comparing the event source by identity; a source that
	 * matches none is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == searchButton) {
			searchSales(e);
		} else if (e.getSource() == exportButton) {
			exportReport(e);
		} else if (e.getSource() == clientTypeButton) {
			pickClientType(e);
		} else if (e.getSource() == clientButton) {
			pickClient(e);
		} else if (e.getSource() == sellerButton) {
			pickSeller(e);
		} else if (e.getSource() == previousYearButton) {
			previousYear(e);
		} else if (e.getSource() == nextYearButton) {
			nextYear(e);
		} else if (e.getSource() == categoryButton) {
			pickCategory(e);
		}
	}

	/**
	 * Fires on both tick and untick of the four filter boxes. Each handler unticks its box when no
	 * entity is stored. The setSelected(false) call raises one more event, which finds the box
	 * already clear and changes nothing.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == clientTypeCheckBox) {
			clearClientTypeIfUnset(e);
		} else if (e.getSource() == clientCheckBox) {
			clearClientIfUnset(e);
		} else if (e.getSource() == sellerCheckBox) {
			clearSellerIfUnset(e);
		} else if (e.getSource() == categoryCheckBox) {
			clearCategoryIfUnset(e);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getSource() == dataTable) {
			onDataTableKeyReleased(e);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == dataTable) {
			openClientDetail(e);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	/**
	 * Opens a non-modal ClientDialog for the double-clicked row; single clicks, or clicks with no
	 * selected row, do nothing. Before any search the table has no rows, so reportResult is not
	 * read while null.
	 */
	private void openClientDetail(MouseEvent e) {
		if (e.getClickCount() != 2) {
			return;
		}

		int selectedRow = this.dataTable.getSelectedRow();
		if (selectedRow == -1) return;

		// The client id comes from the report's extra value IdCliente at the selected row index,
		// not from a visible cell, and is unboxed to int.
		int clientId = (int) this.reportResult.getExtra(selectedRow, "IdCliente");
		new ClientDialog(this, false, clientId, false);
	}

	/**
	 * Re-evaluates the export button after keyboard use in the table.
	 */
	private void onDataTableKeyReleased(KeyEvent e) {
		refreshExportButton();
	}

	/**
	 * Enables export only when a report exists, which keeps exportReport from being reached while
	 * reportResult is null.
	 */
	private void refreshExportButton() {
		int selRow = this.dataTable.getSelectedRow();

		this.exportButton.setEnabled(this.reportResult != null);
	}

	/**
	 * Passes this dialog and a default file name to Informe.exportar. Any failure is shown to the
	 * user instead of propagating.
	 */
	private void exportReport(ActionEvent e) {
		try {
			this.reportResult
					.exportar(this, "Informe_VentaPorClientePorMes.html");

		} catch (Exception ex) {
			UtilI.showError(this, ex);
		}
	}

	/**
	 * Commits pending edits, validates the year, and turns each ticked filter into an id, or -1
	 * when unticked. It then requests the report with the sort combo's index (0 annual total, 1
	 * client name). On success both tables are refilled and export is enabled. On failure the
	 * error is shown and the tables keep their previous content.
	 */
	private void searchSales(ActionEvent e) {
		UtilI.commitEdits(this);

		// Rejects year text that Validador.esInt does not accept with argument 1, before
		// Integer.parseInt could throw on it.
		if (!Validador.esInt(this.yearField.getText(), 1)) {
			UtilI.showMessage(this, "Indique un correcto AÑO");
			return;
		}

		int year = Integer.parseInt(this.yearField.getText());
		int clientId = -1;
		int clientTypeId = -1;
		int categoryId = -1;
		int subcategoryId = -1;
		int sellerId;
		int priceView = DocumentTypes.PRICES_WITHOUT_TAX;

		// Dereferencing the stored entity is sound only because the item handlers never leave a
		// box ticked without one.
		if (this.clientCheckBox.isSelected()) {
			clientId = this.selectedClient.id;
		}

		if (this.clientTypeCheckBox.isSelected()) {
			clientTypeId = this.selectedClientType.id;
		}

		// Category and subcategory share one box. A stored category wins; otherwise the
		// subcategory id is sent, so at most one of the two ids differs from -1.
		if (this.categoryCheckBox.isSelected()) {
			if (this.selectedCategory != null) {
				categoryId = this.selectedCategory.id;
			} else {
				subcategoryId = this.selectedSubcategory.id;
			}
		}

		sellerId = -1;
		if (this.sellerCheckBox.isSelected()) {
			sellerId = this.selectedSeller.id;
		}

		if (this.withTaxRadio.isSelected()) {
			priceView = DocumentTypes.PRICES_WITH_TAX;
		}

		try {
			this.reportResult = AppContext.ReportService
					.salesByClientPerMonth(AppContext.Session, this.sortComboBox.getSelectedIndex(),
							year, clientId, clientTypeId, categoryId, subcategoryId, sellerId, priceView);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// Column widths for fillTable, one per column in order: 11 and 24 for the first two, then
		// thirteen columns of 8. The extra 740 is passed only for this table.
		int[] lista = new int[]{11, 24, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8};

		UtilI.fillTable(dataTable, lista, this.reportResult, 740);

		// The totals table gets two columns of widths 60 and 40 and is filled from the report's
		// getInfTotales.
		lista = new int[]{60, 40};

		UtilI.fillTable(this.summaryTable, lista, this.reportResult.getInfTotales());

		refreshExportButton();
	}


	/**
	 * Refuses a tick while no client type is stored. Unticking leaves the stored type, so
	 * reticking reuses it.
	 */
	private void clearClientTypeIfUnset(ItemEvent e) {
		if (this.selectedClientType == null) {
			this.clientTypeCheckBox.setSelected(false);
		}
	}

	/**
	 * Takes the selection from ClientSearchDialog and casts it to CustomerType. A null selection
	 * leaves the previous type and the box state unchanged.
	 */
	private void pickClientType(ActionEvent e) {
		ClientSearchDialog dialog =
				new ClientSearchDialog(this, true);

		if (dialog.getSelectedItem() == null) {
			return;
		}

		this.selectedClientType = (CustomerType) dialog.getSelectedItem();
		this.clientTypeField.setText(this.selectedClientType.name);
		// Storing before ticking matters here and in every picker: the tick fires
		// itemStateChanged, which would untick the box again if the field were still null.
		this.clientTypeCheckBox.setSelected(true);
	}


	private void clearClientIfUnset(ItemEvent e) {
		if (this.selectedClient == null) {
			this.clientCheckBox.setSelected(false);
		}
	}

	/**
	 * Takes the client from ClientSelectDialog's result; a null result keeps all current state.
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

	private void clearSellerIfUnset(ItemEvent e) {
		if (this.selectedSeller == null) {
			this.sellerCheckBox.setSelected(false);
		}
	}

	/**
	 * Takes the seller from EmployeeSelectDialog; a null choice keeps the previous seller.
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
	 * Steps the year down by one after committing edits. Text that Validador.esInt rejects with
	 * argument 1901 is left as it is, with no message shown.
	 */
	private void previousYear(ActionEvent e) {
		UtilI.commitEdits(this);

		if (!Validador.esInt(this.yearField.getText(), 1901)) {
			return;
		}

		int year = Integer.parseInt(this.yearField.getText());
		// The pre-decrement writes the new value, not the old one.
		this.yearField.setText(--year + "");
	}

	/**
	 * Steps the year up by one. Text that Validador.esInt rejects with argument 0 is left as it
	 * is, silently.
	 */
	private void nextYear(ActionEvent e) {
		UtilI.commitEdits(this);

		if (!Validador.esInt(this.yearField.getText(), 0)) {
			return;
		}

		int year = Integer.parseInt(this.yearField.getText());
		this.yearField.setText(++year + "");
	}

	/**
	 * Keeps the box ticked only when either a category or a subcategory is stored.
	 */
	private void clearCategoryIfUnset(ItemEvent e) {
		if (this.selectedCategory == null && this.selectedSubcategory == null) {
			this.categoryCheckBox.setSelected(false);
		}
	}

	/**
	 * Stores the tree selection in the field that matches its node kind and clears the other, so
	 * searchSales sends one of the two ids. The label shown is the dialog's own text for the node.
	 */
	private void pickCategory(ActionEvent e) {
		CategoryTreeDialog dialog = new CategoryTreeDialog(this, true);

		if (dialog.getSelected() == null) {
			return;
		}

		if (dialog.isCategoryNode()) {
			this.selectedCategory = (Category) dialog.getSelected();
			this.selectedSubcategory = null;
		} else {
			this.selectedSubcategory = (Subcategory) dialog.getSelected();
			this.selectedCategory = null;
		}

		this.categoryField.setText(dialog.getSelectedText());
		this.categoryCheckBox.setSelected(true);
	}

	// Variables declaration

	private JButton previousYearButton;

	private JButton nextYearButton;

	private JButton categoryButton;

	private JButton clientButton;

	private JButton searchButton;

	private JButton exportButton;

	private ButtonGroup priceViewGroup;

	private JButton clientTypeButton;

	private JButton sellerButton;

	/**
	 * Index 0 sorts by annual total and 1 by client name; the raw index is what the report service
	 * receives.
	 */
	private JComboBox sortComboBox;

	private JCheckBox categoryCheckBox;

	private JCheckBox clientCheckBox;

	private JCheckBox clientTypeCheckBox;

	private JCheckBox sellerCheckBox;

	private JLabel orderLabel;

	private JLabel yearLabel;

	private JPanel contentPanel;

	private JPanel optionsPanel;

	private JPanel tablePanel;

	private JPanel filterPanel;

	private JPanel buttonPanel;

	private JScrollPane summaryScrollPane;

	private JLabel priceViewLabel;

	private JRadioButton withTaxRadio;

	private JRadioButton withoutTaxRadio;

	private JScrollPane dataScrollPane;

	/**
	 * Monthly amounts per client. Its selected row index is used to look up IdCliente in
	 * reportResult.
	 */
	private JTable dataTable;

	private JTable summaryTable;

	/**
	 * Free text, parsed only after validation in searchSales and the arrow handlers.
	 */
	private JTextField yearField;

	private JTextField categoryField;

	private JTextField clientField;

	private JTextField clientTypeField;

	private JTextField sellerField;

	// End of variables declaration
}
