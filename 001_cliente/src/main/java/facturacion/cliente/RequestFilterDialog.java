/*
 * Builds a dialog that lists quotation requests, with a totals summary, filtered by optional
 * supplier, issue period, status and category. Each "..." button opens a picker, stores the chosen
 * value in a field, shows it in a read-only text box and ticks the matching checkbox. The item
 * listener unticks any box whose value was never chosen, so a ticked box has a value behind it.
 * Search turns the ticked boxes into arguments for the report service, keeps the returned report
 * and fills both tables from it. Export and the double-click detail view read that stored report,
 * and Export stays disabled until a search has succeeded.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Category2;
import facturacion.ent.Quotation;
import facturacion.ent.Supplier2;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.VObtCualquierCosa;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Estado;
import reutil.UtilI;

/**
 * The dialog is its own listener for buttons, checkboxes and the request table; each callback
 * compares the event source with the component fields to pick a handler.
 */
public class RequestFilterDialog extends JDialog
		implements ActionListener, ItemListener, KeyListener, MouseListener {

	/**
	 * Last supplier picked; it stays set when its checkbox is unticked, so ticking the box again
	 * reuses it without reopening the picker.
	 */
	private Supplier2 supplier;
	/**
	 * Last period picked; like the supplier, it survives unticking its box.
	 */
	private Periodo period;
	private Category2 category;
	/**
	 * Last status chosen from the list given by Quotation.getStates(); only its id is sent to the
	 * search.
	 */
	private Estado status;
	/**
	 * Report from the last successful search; null until then, and left unchanged when a search
	 * fails, so the tables and export keep the previous result.
	 */
	private Informe quotations;

	/**
	 * The constructor builds and shows the dialog in one go; the caller has no further setup step.
	 */
	public RequestFilterDialog(JFrame owner, boolean modal) {
		super(owner, modal);
		initialize();
	}

	private void initialize() {
		createComponents();

		// The order of these items fixes the sort code sent to the service: the selected index (0
		// for "Número", 1 for "Proveedor->Número") is passed as is, so inserting or reordering
		// items changes what the service receives.
		sortCombo.addItem("Número");
		sortCombo.addItem("Proveedor->Número");

		// Runs before the window is shown so Export starts disabled while no report exists.
		updateButtons();

		UtilI.showWindow(this);
	}

	private void updateButtons() {
		exportButton.setEnabled(quotations != null);
	}

	/**
	 * Places the filter controls at fixed pixel positions in an absolute layout, with the totals
	 * table to their right and the request list below; both tables start with empty models that
	 * search fills later.
	 */
	private void createComponents() {
		buttonGroup = new ButtonGroup();
		mainPanel = new JPanel();
		optionsPanel = new JPanel();
		summaryScrollPane = new JScrollPane();
		totalsTable = new JTable();
		filterPanel = new JPanel();
		supplierPickerButton = new JButton();
		supplierField = new JTextField();
		periodPickerButton = new JButton();
		periodField = new JTextField();
		sortCombo = new JComboBox<>();
		sortLabel = new JLabel();
		searchButton = new JButton();
		exportButton = new JButton();
		supplierCheckBox = new JCheckBox();
		periodCheckBox = new JCheckBox();
		statusField = new JTextField();
		statusPickerButton = new JButton();
		statusCheckBox = new JCheckBox();
		categoryCheckBox = new JCheckBox();
		categoryField = new JTextField();
		categoryPickerButton = new JButton();
		listPanel = new JPanel();
		listScrollPane = new JScrollPane();
		requestTable = new JTable();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Listado de Solicitudes de Cotización");
		mainPanel.setPreferredSize(new Dimension(770, 510));
		mainPanel.setLayout(new BorderLayout());

		optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		optionsPanel.setPreferredSize(new Dimension(484, 209));
		optionsPanel.setLayout(new BorderLayout());

		summaryScrollPane.setPreferredSize(new Dimension(235, 402));

		totalsTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
		summaryScrollPane.setViewportView(totalsTable);

		optionsPanel.add(summaryScrollPane, BorderLayout.EAST);

		filterPanel.setLayout(new AbsoluteLayout());

		supplierPickerButton.setText("...");
		supplierPickerButton.addActionListener(this);
		filterPanel.add(supplierPickerButton, new AbsoluteConstraints(423, 36, -1, -1));

		// The value boxes are read-only, so a filter value can only be set through its "..."
		// picker, which keeps the text and the stored field in step.
		supplierField.setEditable(false);
		filterPanel.add(supplierField, new AbsoluteConstraints(144, 36, 279, -1));

		periodPickerButton.setText("...");
		periodPickerButton.addActionListener(this);
		filterPanel.add(periodPickerButton, new AbsoluteConstraints(306, 63, -1, -1));

		periodField.setEditable(false);
		filterPanel.add(periodField, new AbsoluteConstraints(144, 63, 162, -1));

		filterPanel.add(sortCombo, new AbsoluteConstraints(144, 9, 162, -1));

		sortLabel.setText("Ordenamiento");
		filterPanel.add(sortLabel, new AbsoluteConstraints(27, 9, -1, -1));

		searchButton.setText("Consultar");
		searchButton.addActionListener(this);
		filterPanel.add(searchButton, new AbsoluteConstraints(9, 153, -1, -1));

		exportButton.setText("Exportar");
		exportButton.addActionListener(this);
		filterPanel.add(exportButton, new AbsoluteConstraints(99, 153, -1, -1));

		supplierCheckBox.setText("Proveedor elegido");
		supplierCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		supplierCheckBox.setMargin(new Insets(0, 0, 0, 0));
		supplierCheckBox.addItemListener(this);
		filterPanel.add(supplierCheckBox, new AbsoluteConstraints(18, 36, -1, -1));

		periodCheckBox.setText("Período emisión");
		periodCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		periodCheckBox.setMargin(new Insets(0, 0, 0, 0));
		periodCheckBox.addItemListener(this);
		filterPanel.add(periodCheckBox, new AbsoluteConstraints(18, 63, -1, -1));

		statusField.setEditable(false);
		filterPanel.add(statusField, new AbsoluteConstraints(144, 90, 162, -1));

		statusPickerButton.setText("...");
		statusPickerButton.addActionListener(this);
		filterPanel.add(statusPickerButton, new AbsoluteConstraints(306, 90, -1, -1));

		statusCheckBox.setText("Estado");
		statusCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		statusCheckBox.setMargin(new Insets(0, 0, 0, 0));
		statusCheckBox.addItemListener(this);
		filterPanel.add(statusCheckBox, new AbsoluteConstraints(18, 90, -1, -1));

		categoryCheckBox.setText("Categoría");
		categoryCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		categoryCheckBox.setMargin(new Insets(0, 0, 0, 0));
		categoryCheckBox.addItemListener(this);
		filterPanel.add(categoryCheckBox, new AbsoluteConstraints(18, 117, -1, -1));

		categoryField.setEditable(false);
		filterPanel.add(categoryField, new AbsoluteConstraints(144, 117, 207, -1));

		categoryPickerButton.setText("...");
		categoryPickerButton.addActionListener(this);
		filterPanel.add(categoryPickerButton, new AbsoluteConstraints(351, 117, -1, -1));

		optionsPanel.add(filterPanel, BorderLayout.WEST);

		mainPanel.add(optionsPanel, BorderLayout.NORTH);

		listPanel.setBorder(BorderFactory.createTitledBorder(null, "Solicitudes de Cotizaciones",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		listPanel.setLayout(new BorderLayout());

		requestTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
		// The table's key and mouse listeners drive the button refresh and the double-click detail
		// view.
		requestTable.addKeyListener(this);
		requestTable.addMouseListener(this);
		listScrollPane.setViewportView(requestTable);

		listPanel.add(listScrollPane, BorderLayout.CENTER);

		mainPanel.add(listPanel, BorderLayout.CENTER);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		pack();
	}

	private ButtonGroup buttonGroup;
	private JButton categoryPickerButton;
	private JButton exportButton;
	private JButton periodPickerButton;
	private JButton searchButton;
	private JButton statusPickerButton;
	private JButton supplierPickerButton;
	private JComboBox sortCombo;
	private JCheckBox categoryCheckBox;
	private JCheckBox periodCheckBox;
	private JCheckBox statusCheckBox;
	private JCheckBox supplierCheckBox;
	private JLabel sortLabel;
	private JPanel mainPanel;
	private JPanel optionsPanel;
	private JPanel listPanel;
	private JPanel filterPanel;
	private JScrollPane summaryScrollPane;
	private JScrollPane listScrollPane;
	private JTable requestTable;
	private JTable totalsTable;
	private JTextField categoryField;
	private JTextField statusField;
	private JTextField periodField;
	private JTextField supplierField;

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == supplierPickerButton) {
			chooseSupplier(e);
		} else if (e.getSource() == periodPickerButton) {
			choosePeriod(e);
		} else if (e.getSource() == searchButton) {
			search(e);
		} else if (e.getSource() == exportButton) {
			exportReport(e);
		} else if (e.getSource() == statusPickerButton) {
			chooseStatus(e);
		} else if (e.getSource() == categoryPickerButton) {
			chooseCategory(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == supplierCheckBox) {
			clearSupplierCheck(e);
		} else if (e.getSource() == periodCheckBox) {
			clearPeriodCheck(e);
		} else if (e.getSource() == statusCheckBox) {
			clearStatusCheck(e);
		} else if (e.getSource() == categoryCheckBox) {
			clearCategoryCheck(e);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// no handling
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getSource() == requestTable) {
			onTableKey(e);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// no handling
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == requestTable) {
			openRequestDetail(e);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// no handling
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// no handling
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// no handling
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// no handling
	}

	/**
	 * Reads the picker's selection right after constructing it, so the picker must have finished
	 * its interaction by the time its constructor returns. A null selection means cancel and
	 * leaves the current category and checkbox untouched.
	 */
	private void chooseCategory(ActionEvent e) {
		CategorySearchDialog dlg = new CategorySearchDialog(this, true);

		if (dlg.getSelected() == null) {
			return;
		}

		category = (Category2) dlg.getSelected();

		categoryField.setText(category.name);

		categoryCheckBox.setSelected(true);
	}

	/**
	 * Keeps the rule that a ticked category box has a category behind it: with none chosen yet, a
	 * tick is undone at once. The setSelected(false) raises another item event, which finds the
	 * box already clear and changes nothing.
	 */
	private void clearCategoryCheck(ItemEvent e) {
		if (category == null) {
			categoryCheckBox.setSelected(false);
		}
	}

	private void clearStatusCheck(ItemEvent e) {
		if (status == null) {
			statusCheckBox.setSelected(false);
		}
	}

	/**
	 * A null result is treated as cancel; the choice is cast to Estado, so the list from
	 * Quotation.getStates() must hold Estado objects.
	 */
	private void chooseStatus(ActionEvent e) {
		VObtCualquierCosa dlg = new VObtCualquierCosa(this, true, "Seleccione Estado", Quotation.getStates());

		if (dlg.get() == null) {
			return;
		}

		status = (Estado) dlg.get();

		statusField.setText(status.nombre);

		statusCheckBox.setSelected(true);
	}

	private void clearPeriodCheck(ItemEvent e) {
		if (period == null) {
			periodCheckBox.setSelected(false);
		}
	}

	private void clearSupplierCheck(ItemEvent e) {
		if (supplier == null) {
			supplierCheckBox.setSelected(false);
		}
	}

	/**
	 * Only a double click acts. The table row index is used directly as the report row, and column
	 * 1 of that row as the request id; this holds while the table rows stay in report order. A
	 * selected row exists only after a search has filled the table, so quotations is set by then.
	 */
	private void openRequestDetail(MouseEvent e) {
		if (e.getClickCount() != 2) {
			return;
		}

		int row = requestTable.getSelectedRow();
		if (row == -1) {
			return;
		}

		// Column 1 must hold an Integer, or the cast throws ClassCastException.
		int id = (Integer) quotations.get(row, 1);

		new QuoteRequestDialog(this, false, id);
	}

	/**
	 * Refreshes the button states after key presses in the table.
	 */
	private void onTableKey(KeyEvent e) {
		updateButtons();
	}

	/**
	 * Reachable only once a search has stored a report, since Export is disabled before that; an
	 * export failure is shown in an error dialog and not propagated.
	 */
	private void exportReport(ActionEvent e) {
		try {
			quotations.exportar(this, "Informe_ListadoSolicitudesCotizacion.html");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
		}
	}

	/**
	 * The period picker opens preset with the current period, null on first use; cancel leaves the
	 * filter as it was. The text box shows the period's string form.
	 */
	private void choosePeriod(ActionEvent e) {
		VObtPeriodo dlg = new VObtPeriodo(this, null, period);

		if (dlg.get() == null) {
			return;
		}

		period = dlg.get();

		periodField.setText("" + period);

		periodCheckBox.setSelected(true);
	}

	/**
	 * Unticked filters go out as -1 for the ids and null for the period. For example, with only
	 * the status box ticked the call gets supplierId -1, dates null, categoryId -1 and the chosen
	 * status's id. Reading supplier.id and the others relies on the checkbox rule that a ticked
	 * box has its value set.
	 */
	private void search(ActionEvent e) {
		int supplierId = -1;
		Periodo dates = null;
		int statusId = -1;
		int categoryId = -1;

		if (supplierCheckBox.isSelected())
			supplierId = supplier.id;

		if (periodCheckBox.isSelected())
			dates = period;

		if (categoryCheckBox.isSelected())
			categoryId = category.id;

		if (statusCheckBox.isSelected()) {
			statusId = status.id;
		}

		try {
			// On failure the error is shown and the method returns before touching the tables or
			// buttons, so the previous results stay on screen.
			quotations = AppContext.ReportService.buildRequestListFiltered(AppContext.Session,
					sortCombo.getSelectedIndex(), supplierId, dates, categoryId, statusId);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// The five widths sum to 100 (10+10+27+41+12); the two totals widths below sum to 100 as
		// well.
		int[] widths = { 10, 10, 27, 41, 12 };
		UtilI.fillTable(requestTable, widths, quotations);
		// Scroll to the last row
		listScrollPane.getViewport().setViewPosition(new Point(0, 1000000));

		int[] totalWidths = { 60, 40 };

		// The totals table is filled from the totals part of the same report, with no second
		// service call.
		UtilI.fillTable(totalsTable, totalWidths, quotations.getInfTotales());

		// Enables Export now that a report is stored.
		updateButtons();
	}

	/**
	 * Opens the supplier search with the arguments -1 and true as given; cancel and ticking work
	 * as in the other pickers.
	 */
	private void chooseSupplier(ActionEvent e) {
		SupplierDialog dlg = new SupplierDialog(this, true, -1, true);

		if (dlg.getSelected() == null) {
			return;
		}

		supplier = (Supplier2) dlg.getSelected();

		supplierField.setText(supplier.name);

		supplierCheckBox.setSelected(true);
	}
}
