/*
 * Shows quotation requests filtered by optional supplier and period, with totals, and lets the
 * user issue a purchase order from the selected rows. Filters work as in the filtered dialog:
 * pickers store a value and tick its box, the item listener unticks boxes without a value, and
 * search turns ticked boxes into service arguments and fills both tables. The selection listener,
 * the key listener and each search call updateButtons. It enables Export once a report exists, and
 * the purchase-order button only when a row is selected and a permission check passes. Issuing an
 * order collects the request ids of the selected rows and opens one of two order forms, chosen by
 * a mode read from the catalog service.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.util.Vector;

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
import facturacion.ent.Supplier2;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

public class RequestListDialog extends JDialog
		implements ActionListener, ItemListener, KeyListener, MouseListener {

	private Supplier2 supplier;
	private Periodo period;
	/**
	 * Report from the last successful search; null until then and kept when a later search fails.
	 */
	private Informe quotations;

	public RequestListDialog(JFrame owner, boolean modal) {
		super(owner, modal);
		initialize();
	}

	private void initialize() {
		createComponents();

		sortCombo.addItem("Número");
		sortCombo.addItem("Proveedor->Número");

		// Registered after createComponents has built the table, so selection changes by mouse or
		// keyboard re-evaluate the purchase-order button.
		requestTable.getSelectionModel().addListSelectionListener(new RequestSelectionListener(this));

		updateButtons();

		UtilI.showWindow(this);
	}

	/**
	 * Package-private and final because RequestSelectionListener calls it from outside; this is
	 * the one place where both buttons' enabled states are set. Example: with a report loaded and
	 * a row selected, both buttons are enabled, unless none of the three permission checks passes,
	 * which disables the purchase-order button whatever the selection.
	 */
	final void updateButtons() {
		exportButton.setEnabled(quotations != null);
		purchaseOrderButton.setEnabled(requestTable.getSelectedRow() != -1);

		// Issuing a purchase order requires at least one of these permissions
		if (!Permiso.ok(1150)
				&& !Permiso.ok(1151)
				&& !Permiso.ok(1152)) {
			purchaseOrderButton.setEnabled(false);
		}
	}

	/**
	 * Same layout scheme as the filtered dialog, but Consultar and Exportar sit in a flow panel
	 * inside the absolute layout, and a bottom strip holds the hint and the purchase-order button.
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
		supplierCheckBox = new JCheckBox();
		periodCheckBox = new JCheckBox();
		buttonPanel = new JPanel();
		searchButton = new JButton();
		exportButton = new JButton();
		listPanel = new JPanel();
		listScrollPane = new JScrollPane();
		requestTable = new JTable();
		bottomPanel = new JPanel();
		hintLabel = new JLabel();
		purchaseOrderButton = new JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Listado de Solicitudes de Cotización");
		mainPanel.setPreferredSize(new Dimension(770, 510));
		mainPanel.setLayout(new BorderLayout());

		optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		optionsPanel.setPreferredSize(new Dimension(484, 168));
		optionsPanel.setLayout(new BorderLayout());

		summaryScrollPane.setPreferredSize(new Dimension(235, 402));

		totalsTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
		summaryScrollPane.setViewportView(totalsTable);

		optionsPanel.add(summaryScrollPane, BorderLayout.EAST);

		filterPanel.setLayout(new AbsoluteLayout());

		supplierPickerButton.setText("...");
		supplierPickerButton.addActionListener(this);
		filterPanel.add(supplierPickerButton, new AbsoluteConstraints(423, 36, -1, -1));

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

		supplierCheckBox.setText("Proveedor");
		supplierCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		supplierCheckBox.setMargin(new Insets(0, 0, 0, 0));
		supplierCheckBox.addItemListener(this);
		filterPanel.add(supplierCheckBox, new AbsoluteConstraints(18, 36, -1, -1));

		periodCheckBox.setText("Período");
		periodCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		periodCheckBox.setMargin(new Insets(0, 0, 0, 0));
		periodCheckBox.addItemListener(this);
		filterPanel.add(periodCheckBox, new AbsoluteConstraints(18, 63, -1, -1));

		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

		searchButton.setText("Consultar");
		searchButton.addActionListener(this);
		buttonPanel.add(searchButton);

		exportButton.setText("Exportar");
		exportButton.addActionListener(this);
		buttonPanel.add(exportButton);

		filterPanel.add(buttonPanel, new AbsoluteConstraints(0, 108, 387, 27));

		optionsPanel.add(filterPanel, BorderLayout.WEST);

		mainPanel.add(optionsPanel, BorderLayout.NORTH);

		listPanel.setBorder(BorderFactory.createTitledBorder(null, "Solicitudes de Cotizaciones",
				TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
				new Color(0, 0, 255)));
		listPanel.setLayout(new BorderLayout());

		requestTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
		requestTable.addKeyListener(this);
		requestTable.addMouseListener(this);
		listScrollPane.setViewportView(requestTable);

		listPanel.add(listScrollPane, BorderLayout.CENTER);

		mainPanel.add(listPanel, BorderLayout.CENTER);

		bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		hintLabel.setText("Puede seleccionar Solicitud y presionar el botón -> ->");
		bottomPanel.add(hintLabel);

		purchaseOrderButton.setText("Emitir Orden de Compra...");
		purchaseOrderButton.addActionListener(this);
		bottomPanel.add(purchaseOrderButton);

		mainPanel.add(bottomPanel, BorderLayout.SOUTH);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		pack();
	}

	private ButtonGroup buttonGroup;
	private JButton exportButton;
	private JButton periodPickerButton;
	private JButton purchaseOrderButton;
	private JButton searchButton;
	private JButton supplierPickerButton;
	private JComboBox sortCombo;
	private JCheckBox periodCheckBox;
	private JCheckBox supplierCheckBox;
	private JLabel hintLabel;
	private JLabel sortLabel;
	private JPanel mainPanel;
	private JPanel optionsPanel;
	private JPanel listPanel;
	private JPanel filterPanel;
	private JPanel buttonPanel;
	private JPanel bottomPanel;
	private JScrollPane summaryScrollPane;
	private JScrollPane listScrollPane;
	private JTable requestTable;
	private JTable totalsTable;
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
		} else if (e.getSource() == purchaseOrderButton) {
			issuePurchaseOrder(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == supplierCheckBox) {
			clearSupplierCheck(e);
		} else if (e.getSource() == periodCheckBox) {
			clearPeriodCheck(e);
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
	 * Undoes a tick on the period box while no period has been chosen; the second item event this
	 * raises finds the box already clear.
	 */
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
	 * A double click opens the detail view for the request id in column 1 of the selected row; as
	 * in search, the table row index is used directly as the report row.
	 */
	private void openRequestDetail(MouseEvent e) {
		if (e.getClickCount() != 2) {
			return;
		}

		int row = requestTable.getSelectedRow();
		if (row == -1) {
			return;
		}

		int id = (Integer) quotations.get(row, 1);

		new ConsultaSolicitudCotizacion(this, false, id);
	}

	private void onTableKey(KeyEvent e) {
		updateButtons();
	}

	/**
	 * Export is disabled until a report exists, so quotations is set here; failures appear in an
	 * error dialog.
	 */
	private void exportReport(ActionEvent e) {
		try {
			quotations.exportar(this, "Informe_ListadoSolicitudesCotizacion.html");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
		}
	}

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
	 * Only two filters here: the supplier id, -1 when unticked, and the period, null when
	 * unticked. They go to buildRequestList with the sort index (0 "Número", 1
	 * "Proveedor->Número").
	 */
	private void search(ActionEvent e) {
		int supplierId = -1;
		Periodo dates = null;

		if (supplierCheckBox.isSelected()) {
			supplierId = supplier.id;
		}

		if (periodCheckBox.isSelected()) {
			dates = period;
		}

		try {
			quotations = AppContext.ReportService.buildRequestList(AppContext.Session, sortCombo.getSelectedIndex(),
					supplierId, dates);
		} catch (Exception ex) {
			// Returning here skips the table fill and the button refresh, so the previous report
			// and tables stay as they were.
			UtilI.showError(this, ex);
			return;
		}

		// These four widths also add up to 100 (11+9+71+9).
		int[] widths = { 11, 9, 71, 9 };
		UtilI.fillTable(requestTable, widths, quotations);
		// Scroll to the last row
		listScrollPane.getViewport().setViewPosition(new Point(0, 1000000));

		int[] totalsWidths = { 60, 40 };
		UtilI.fillTable(totalsTable, totalsWidths, quotations.getInfTotales());

		// Re-checks both buttons against the new report and the current selection.
		updateButtons();
	}

	private void chooseSupplier(ActionEvent e) {
		SupplierDialog dlg = new SupplierDialog(this, true, -1, true);

		if (dlg.getSelected() == null) {
			return;
		}

		supplier = (Supplier2) dlg.getSelected();

		supplierField.setText(supplier.name);

		supplierCheckBox.setSelected(true);
	}

	/**
	 * Each selected row adds its column-1 value as an Integer to the id list, in ascending row
	 * order as getSelectedRows returns them. The button is enabled only with a selection, so the
	 * list normally holds at least one id.
	 */
	private void issuePurchaseOrder(ActionEvent e) {
		int[] selected = requestTable.getSelectedRows();
		Vector ids = new Vector();

		for (int i = 0; i < selected.length; i++) {
			ids.add((Integer) quotations.get(selected[i], 1));
		}

		int mode;

		try {
			// The mode is fetched on each click; a failure shows the error and aborts before any
			// form opens.
			mode = AppContext.CatalogService.getMode(AppContext.Session);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// Mode 1 opens FormularioOrdenCompra and any other value opens OrdenCompraDialog; both
		// receive the same id list.
		if (mode == 1) {
			new FormularioOrdenCompra(this, false, ids);
		} else {
			new OrdenCompraDialog(this, false, ids);
		}
	}
}
