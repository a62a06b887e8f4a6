/*
 * Drives the monthly sales-by-category report window. The constructor loads classification 1 and
 * shows the dialog. The user then picks an ordering, a year, a classification, an optional
 * category-tree node and a tax view. queryReport packs those choices into one call to
 * AppContext.ReportService.salesByCategoryMonth, keeps the returned Informe in report, and fills
 * the monthly and totals tables from it. report is the state that exportReport and showChart both
 * read. updateButtonState enables their buttons only once a query has succeeded, so neither can
 * run against a null report.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Subcategory;
import reutil.XGrafico;
import reutil.GraficoTiempo;
import reutil.VGrafico;
import reutil.DatoGrafico;
import reutil.GrupoDatosGrafico;
import reutil.UtilFechas;
import reutil.Fecha;
import reutil.Validador;
import reutil.Informe;
import reutil.UtilI;

/**
 * Informe de Ventas por Categoría por Mes
 */
public class SalesByCategoryMonthDialog extends JDialog implements
		ActionListener, ItemListener, KeyListener, MouseListener {
	/**
	 * Category picked in the tree dialog, sent as the item filter id. chooseItem clears
	 * categoryFilter whenever it sets this, so at most one of the two is non-null.
	 */
	private Category itemFilter;
	/**
	 * Subcategory picked in the tree dialog, sent as the group filter id. It is set only while
	 * itemFilter is cleared.
	 */
	private Subcategory categoryFilter;
	/**
	 * Its id goes into every query. It starts as classification 1 loaded in the constructor and is
	 * replaced only by a non-null pick in chooseClassification.
	 */
	private Classification classification;
	/**
	 * Informe from the last successful query, null until the first one. A failing query throws
	 * before the assignment, so the previous report and tables stay as they were.
	 */
	private Informe report;
	private javax.swing.JButton nextYearButton;
	private javax.swing.JButton prevYearButton;
	private javax.swing.JButton chooseItemButton;
	private javax.swing.JButton chooseClassButton;
	private javax.swing.JButton queryButton;
	private javax.swing.JButton exportButton;
	private javax.swing.ButtonGroup priceViewGroup;
	private javax.swing.JButton chartButton;
	private javax.swing.JComboBox orderCombo;
	private javax.swing.JCheckBox categoryCheck;
	private javax.swing.JLabel orderLabel;
	private javax.swing.JLabel yearLabel;
	private javax.swing.JLabel classificationLabel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel optionsPanel;
	private javax.swing.JPanel tablePanel;
	private javax.swing.JPanel optionsFieldsPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JScrollPane summaryScroll;
	private javax.swing.JLabel priceViewLabel;
	private javax.swing.JRadioButton taxRadio;
	private javax.swing.JRadioButton noTaxRadio;
	private javax.swing.JScrollPane tableScroll;
	private javax.swing.JTable monthlyTable;
	private javax.swing.JTable totalsTable;
	private javax.swing.JTextField yearField;
	private javax.swing.JTextField itemField;
	private javax.swing.JTextField classificationField;

	/**
	 * Ties the Export and Chart buttons to whether a report exists. It runs after construction,
	 * after each query and on every key release in the monthly table.
	 */
	private void updateButtonState() {
		monthlyTable.getSelectedRow();

		exportButton.setEnabled(report != null);
		chartButton.setEnabled(report != null);
	}

	/**
	 * If the classification lookup throws, the error is shown and the dialog is disposed before
	 * UtilI.showWindow, so the window never appears.
	 */
	public SalesByCategoryMonthDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		initComponents();

		// Seters
		yearField.setText("" + (new Fecha()).año);
		try {
			classification = AppContext.DataAccess.getClassification(AppContext.Session, 1);
			classificationField.setText(classification.name);
		} catch (Exception e) {
			UtilI.showError(this, e);

			dispose();
			return;
		}

		updateButtonState();
		UtilI.showWindow(this);
	}

	/**
	 * Builds the layout: an options strip at the top with absolutely positioned fields on the left
	 * and the totals table on the right, and the monthly table filling the centre. Every control
	 * registers this dialog as its listener, so all events arrive at the dispatch methods below.
	 */
	private void initComponents() {
		priceViewGroup = new javax.swing.ButtonGroup();
		mainPanel = new javax.swing.JPanel();
		optionsPanel = new javax.swing.JPanel();
		summaryScroll = new javax.swing.JScrollPane();
		totalsTable = new javax.swing.JTable();
		optionsFieldsPanel = new javax.swing.JPanel();
		chooseItemButton = new javax.swing.JButton();
		itemField = new javax.swing.JTextField();
		yearField = new javax.swing.JTextField();
		orderCombo = new javax.swing.JComboBox();
		categoryCheck = new javax.swing.JCheckBox();
		orderLabel = new javax.swing.JLabel();
		yearLabel = new javax.swing.JLabel();
		buttonPanel = new javax.swing.JPanel();
		queryButton = new javax.swing.JButton();
		exportButton = new javax.swing.JButton();
		chartButton = new javax.swing.JButton();
		noTaxRadio = new javax.swing.JRadioButton();
		priceViewLabel = new javax.swing.JLabel();
		taxRadio = new javax.swing.JRadioButton();
		prevYearButton = new javax.swing.JButton();
		nextYearButton = new javax.swing.JButton();
		classificationField = new javax.swing.JTextField();
		chooseClassButton = new javax.swing.JButton();
		classificationLabel = new javax.swing.JLabel();
		tablePanel = new javax.swing.JPanel();
		tableScroll = new javax.swing.JScrollPane();
		monthlyTable = new javax.swing.JTable();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Ventas por Categoría por Mes");
		mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
		mainPanel.setLayout(new java.awt.BorderLayout());

		optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
				null,
				"Opciones y Totales",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(
						"Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
		optionsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 220));
		optionsPanel.setMinimumSize(new java.awt.Dimension(475, 220));
		optionsPanel.setPreferredSize(new java.awt.Dimension(475, 222));
		optionsPanel.setLayout(new java.awt.BorderLayout());

		summaryScroll.setPreferredSize(new java.awt.Dimension(225, 402));

		// Both tables start with an empty model, and UtilI.fillTable loads their content after
		// each query.
		totalsTable.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] {

				}, new String[] {

				}));
		summaryScroll.setViewportView(totalsTable);

		optionsPanel.add(summaryScroll, java.awt.BorderLayout.EAST);

		optionsFieldsPanel.setLayout(new AbsoluteLayout());

		chooseItemButton.setText("...");
		chooseItemButton.addActionListener(this);

		optionsFieldsPanel.add(chooseItemButton, new AbsoluteConstraints(414,
				90, -1, -1));

		itemField.setEditable(false);
		optionsFieldsPanel.add(itemField, new AbsoluteConstraints(135, 90,
				279, -1));

		yearField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		optionsFieldsPanel.add(yearField, new AbsoluteConstraints(135, 36, 54,
				-1));

		// The index of the chosen entry, 0 for "Total Anual" and 1 for "Categoría", is what
		// queryReport sends as the ordering argument.
		orderCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] {
				"Total Anual", "Categoría" }));
		optionsFieldsPanel.add(orderCombo, new AbsoluteConstraints(135, 9,
				171, -1));

		categoryCheck.setText("Categoría");
		categoryCheck.addItemListener(this);

		optionsFieldsPanel.add(categoryCheck, new AbsoluteConstraints(9, 90,
				-1, -1));

		orderLabel.setText("Ordenamiento");
		optionsFieldsPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1,
				-1));

		yearLabel.setText("Año");
		optionsFieldsPanel.add(yearLabel, new AbsoluteConstraints(36, 36, -1,
				-1));

		buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

		queryButton.setText("Consultar");
		queryButton.addActionListener(this);

		buttonPanel.add(queryButton);

		exportButton.setText("Exportar");
		exportButton.addActionListener(this);

		buttonPanel.add(exportButton);

		chartButton.setText("Ver Gráfico");
		chartButton.addActionListener(this);

		buttonPanel.add(chartButton);

		optionsFieldsPanel.add(buttonPanel, new AbsoluteConstraints(0, 162,
				387, 27));

		// Both radios share one ButtonGroup, so exactly one tax view is selected. "sin iva" is the
		// default and maps to DocumentTypes.WITHOUT_TAX.
		priceViewGroup.add(noTaxRadio);
		noTaxRadio.setSelected(true);
		noTaxRadio.setText("sin iva");
		optionsFieldsPanel.add(noTaxRadio, new AbsoluteConstraints(135, 117,
				-1, -1));

		priceViewLabel.setText("Vista de Precios");
		optionsFieldsPanel.add(priceViewLabel, new AbsoluteConstraints(27,
				121, -1, -1));

		priceViewGroup.add(taxRadio);
		taxRadio.setText("con iva");
		optionsFieldsPanel.add(taxRadio, new AbsoluteConstraints(207, 117, -1,
				-1));

		prevYearButton.setText("<");
		prevYearButton.addActionListener(this);

		optionsFieldsPanel.add(prevYearButton, new AbsoluteConstraints(189,
				36, -1, -1));

		nextYearButton.setText(">");
		nextYearButton.addActionListener(this);

		optionsFieldsPanel.add(nextYearButton, new AbsoluteConstraints(234,
				36, -1, -1));

		classificationField.setEditable(false);
		classificationField.addActionListener(this);

		optionsFieldsPanel.add(classificationField, new AbsoluteConstraints(
				135, 63, 171, -1));

		chooseClassButton.setText("...");
		chooseClassButton.addActionListener(this);

		optionsFieldsPanel.add(chooseClassButton, new AbsoluteConstraints(
				306, 63, -1, -1));

		classificationLabel.setText("Clasificación");
		optionsFieldsPanel.add(classificationLabel, new AbsoluteConstraints(
				27, 63, -1, -1));

		optionsPanel.add(optionsFieldsPanel, java.awt.BorderLayout.WEST);

		mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

		tablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
				"Montos X Mes", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font(
						"Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
		tablePanel.setLayout(new java.awt.BorderLayout());

		monthlyTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {

		}, new String[] {

		}));
		monthlyTable.addKeyListener(this);
		monthlyTable.addMouseListener(this);

		tableScroll.setViewportView(monthlyTable);

		tablePanel.add(tableScroll, java.awt.BorderLayout.CENTER);

		mainPanel.add(tablePanel, java.awt.BorderLayout.CENTER);

		getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

		pack();
	}

	/**
	 * Routes each action by comparing the event source with each component by reference, and hands
	 * the event to the matching handler.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == chooseItemButton) {
			chooseItem(e);
		} else if (e.getSource() == queryButton) {
			queryReport(e);
		} else if (e.getSource() == exportButton) {
			exportReport(e);
		} else if (e.getSource() == prevYearButton) {
			previousYear(e);
		} else if (e.getSource() == nextYearButton) {
			nextYear(e);
		} else if (e.getSource() == classificationField) {
			onClassificationFieldAction(e);
		} else if (e.getSource() == chooseClassButton) {
			chooseClassification(e);
		} else if (e.getSource() == chartButton) {
			showChart(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == categoryCheck) {
			onCategoryToggled(e);
		}
	}

	@Override
	public void keyPressed(KeyEvent evt) {}

	/**
	 * Any key released in the monthly table re-evaluates the button state.
	 */
	@Override
	public void keyReleased(KeyEvent evt) {
		if (evt.getSource() == monthlyTable) {
			onTableKeyReleased(evt);
		}
	}

	@Override
	public void keyTyped(KeyEvent evt) {}

	@Override
	public void mouseClicked(MouseEvent evt) {
		if (evt.getSource() == monthlyTable) {
			onTableMouseClicked(evt);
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

	private void onTableMouseClicked(MouseEvent e) {
	}

	private void onTableKeyReleased(KeyEvent e) {
		updateButtonState();
	}

	/**
	 * Reachable only while report is non-null, because updateButtonState disables this button
	 * otherwise. Export failures are shown to the user instead of being propagated.
	 */
	private void exportReport(ActionEvent e) {
		try {
			report.exportar(this, "Informe_VentasPorCategoriaPorMes.html");
		} catch (Exception ex) {
			UtilI.showError(this,ex);
		}
	}

	/**
	 * Validates the year, turns the filter widgets into ids, runs the report query and fills both
	 * tables. Validation or query failure returns early and leaves report untouched.
	 */
	private void queryReport(ActionEvent e) {
		UtilI.commitEdits(this);

		// Validar año
		if (!Validador.esInt(yearField.getText(), 1)) {
			UtilI.showMessage(this, "Indique un correcto AÑO");
			return;
		}

		int year = Integer.parseInt(yearField.getText());

		// Categorías
		int categoryItem = -1;
		int categoryGroup = -1;
		int taxType = DocumentTypes.WITHOUT_TAX;

		// onCategoryToggled only lets the box stay ticked while itemFilter or categoryFilter is
		// set, so the else branch sees a subcategory.
		if (categoryCheck.isSelected()) {
			if (itemFilter != null) {
				categoryItem = itemFilter.id;
			} else {
				categoryGroup = categoryFilter.id;
			}
		}
		System.out.println("" + categoryItem + ", " + categoryGroup);

		if (taxRadio.isSelected()) {
			taxType = DocumentTypes.WITH_TAX;
		}

		// BD
		try {
			// Arguments in order: the ordering index, the year, the classification id, the item
			// id, the group id and the tax type.
			report = AppContext.ReportService.salesByCategoryMonth(AppContext.Session, orderCombo.getSelectedIndex(),
					year, classification.id, categoryItem,
					categoryGroup, taxType);
		} catch (Exception ex) {
			UtilI.showError(this,ex);

			return;
		}

		// Mostrar
		int[] colWidths = { 12, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 9 };
		UtilI.fillTable(monthlyTable, colWidths, report, 740);

		int[] summaryWidths = { 60, 40 };
		// The totals table shows the report's totals Informe in two columns sized 60 and 40.
		UtilI.fillTable(totalsTable, summaryWidths, report.getInfTotales());

		// Control de botones
		updateButtonState();
	}

	/**
	 * Opens the modal category tree. A null selection means the user cancelled, and the current
	 * filter and checkbox are left alone.
	 */
	private void chooseItem(ActionEvent evt) {
		CategoryTreeDialog choiceDialog = new CategoryTreeDialog(this, true);
		if (choiceDialog.getSelected() == null) {
			return;
		}

		// The node kind decides which field holds the pick. The other field is nulled so
		// queryReport never sees both.
		if (choiceDialog.isCategoryNode()) {
			itemFilter = (Category) choiceDialog.getSelected();
			categoryFilter = null;
		} else {
			categoryFilter = (Subcategory) choiceDialog.getSelected();
			itemFilter = null;
		}

		itemField.setText(choiceDialog.getSelectedText());
		// Ticking the box fires onCategoryToggled, which keeps it ticked because a filter was just
		// stored.
		categoryCheck.setSelected(true);
	}

	/**
	 * Undoes a tick when nothing has been chosen in the tree yet. Unticking is always allowed.
	 */
	private void onCategoryToggled(ItemEvent e) {
		// Categoria
		if (itemFilter == null && categoryFilter == null) {
			categoryCheck.setSelected(false);
		}
	}

	/**
	 * Steps the year down by one, for example 2024 to 2023. Text that Validador.esInt rejects is
	 * left unchanged with no message.
	 */
	private void previousYear(ActionEvent e) {
		UtilI.commitEdits(this);

		// Validar
		if (!Validador.esInt(yearField.getText(), 1901)) {
			return;
		}

		int year = Integer.parseInt(yearField.getText());
		yearField.setText("" + (year - 1));
	}

	/**
	 * Steps the year up by one under the same rule: text that Validador.esInt rejects is left as
	 * is without a message.
	 */
	private void nextYear(ActionEvent e) {
		UtilI.commitEdits(this);

		// Validar
		if (!Validador.esInt(yearField.getText(), 0)) {
			return;
		}

		int year = Integer.parseInt(yearField.getText());
		yearField.setText("" + (year + 1));
	}

	private void onClassificationFieldAction(ActionEvent e) {}

	/**
	 * A cancelled choice, meaning a null selected value, keeps the current classification and
	 * field text.
	 */
	private void chooseClassification(ActionEvent e) {
		ClassificationListDialog classDialog = new ClassificationListDialog(this, true);
		if (classDialog.getSelectedValue() == null) {
			return;
		}

		classification = classDialog.getSelectedValue();
		classificationField.setText(classification.name);
	}

	/**
	 * Builds a time chart with one series per report row. With no rows selected, it uses every
	 * row, but only if their count fits within GraficoTiempo.colDis. Otherwise the user must
	 * select rows, and an explicit selection is capped at the same length.
	 */
	private void showChart(ActionEvent e) {
		// Consulta
		int[] selectedItems = monthlyTable.getSelectedRows();
		if (selectedItems.length == 0) {
			if (report.size() > GraficoTiempo.colDis.length) {
				UtilI.showMessage(this, "Seleccione las filas a mostrar en el gráfico, máximo "
						+ GraficoTiempo.colDis.length);
				return;
			}

			// Seleccionar todas las filas existentes
			selectedItems = new int[report.size()];
			for (int i = 0; i < selectedItems.length; i++) {
				selectedItems[i] = i;
			}
		}

		if (selectedItems.length > GraficoTiempo.colDis.length) {
			UtilI.showMessage(this, "Seleccione máximo " + GraficoTiempo.colDis.length
					+ " filas a mostrar en el gráfico");
			return;
		}

		// Llenar dataset
		GraficoTiempo dataSet = new GraficoTiempo(report.getTitulo());

		// The X axis gets months 1 to 12, labelled from UtilFechas.meses indexed from 1. The month
		// number doubles as the X value.
		for (int i = 1; i <= 12; i++) {
			dataSet.agregarX(new XGrafico(UtilFechas.meses[i], i));
		}

		// Datos
		for (int r = 0; r < selectedItems.length; r++) {
			int item = selectedItems[r];

			// Crear Serie
			GrupoDatosGrafico row = new GrupoDatosGrafico("" + report.get(item, 0));
			for (int c = 1; c <= 12; c++) {
				long value = report.getLong(item, c);

				row.agregarDato(new DatoGrafico(c, value));
			}

			// Agregar
			dataSet.agregarGrupoDatos(row);
		}

		// Mostrar grafico
		new VGrafico(this, false, dataSet);
	}
}
