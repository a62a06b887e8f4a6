/*
 * Runs a monthly sales report grouped by customer type for a chosen year. It can be filtered by
 * one customer type and by one category or subcategory, and shown with or without tax. runQuery
 * checks the year, gathers the filters and asks AppContext.ReportService for a reutil.Informe,
 * then fills the monthly table and the totals table from it. That report is the shared state: the
 * export and chart buttons stay disabled until a query succeeds, and both read the last successful
 * report. Each picker stores its choice before ticking its checkbox, and the checkbox listeners
 * untick any filter that has nothing chosen.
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

public class SalesByClientTypeDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

	/**
	 * Set only by chooseClient. While clientTypeCheck is ticked it is non-null, because
	 * onClientTypeToggled unticks the box otherwise.
	 */
	private facturacion.ent.CustomerType selectedCustomer; 
	/**
	 * chooseCategory sets either this field or selectedSegment and clears the other. runQuery uses
	 * this one when it is non-null and falls back to selectedSegment otherwise.
	 */
	private facturacion.ent.Category selectedCategory;    
	private facturacion.ent.Subcategory selectedSegment;   
    
	/**
	 * Last report returned by a successful runQuery, and null before the first one. A failed query
	 * leaves the previous report and both tables unchanged.
	 */
	private reutil.Informe report;

	/**
	 * Export and chart are enabled exactly when a report exists, so exportReport and showChart can
	 * read report without a null check.
	 */
	private void refreshButtons() {  
		monthlyTable.getSelectedRow();
        exportButton.setEnabled(report != null);
        chartButton.setEnabled(report != null);
	}
	
	
	/**
	 * Builds the widgets, prefills the year box from the año field of a new reutil.Fecha, and
	 * disables export and chart through refreshButtons, because report is still null. Only then is
	 * the dialog shown.
	 */
	public SalesByClientTypeDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		initComponents();
        yearField.setText(""+new reutil.Fecha().año);
        refreshButtons();
        reutil.UtilI.showWindow(this);
	}

    /**
     * Builds the widgets. A BorderLayout puts the filter area at the top and the monthly table in
     * the centre. The filter options sit at fixed positions in an AbsoluteLayout, where -1 means
     * preferred size. The dialog registers itself as the listener for every button, both
     * checkboxes and the monthly table.
     */
    private void initComponents() {
        viewGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        filterPanel = new javax.swing.JPanel();
        summaryScroll = new javax.swing.JScrollPane();
        summaryTable = new javax.swing.JTable();
        optionsPanel = new javax.swing.JPanel();
        browseCategoryButton = new javax.swing.JButton();
        categoryField = new javax.swing.JTextField();
        yearField = new javax.swing.JTextField();
        sortCombo = new javax.swing.JComboBox<>();
        categoryCheck = new javax.swing.JCheckBox();
        sortLabel = new javax.swing.JLabel();
        yearLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        chartButton = new javax.swing.JButton();
        clientTypeCheck = new javax.swing.JCheckBox();
        clientTypeField = new javax.swing.JTextField();
        browseClientButton = new javax.swing.JButton();
        withoutTaxRadio = new javax.swing.JRadioButton();
        priceViewLabel = new javax.swing.JLabel();
        withTaxRadio = new javax.swing.JRadioButton();
        previousYearButton = new javax.swing.JButton();
        nextYearButton = new javax.swing.JButton();
        tablePanel = new javax.swing.JPanel();
        monthlyScroll = new javax.swing.JScrollPane();
        monthlyTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ventas por Tipo de Cliente por Mes");

        // The preferred size of 770 by 510 decides the dialog's size when pack() runs.
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        filterPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        // BorderLayout gives the NORTH region its preferred height, 222 pixels, and the monthly
        // table in CENTER takes the remaining space.
        filterPanel.setMaximumSize(new java.awt.Dimension(2147483647, 220));
        filterPanel.setMinimumSize(new java.awt.Dimension(475, 220));
        filterPanel.setPreferredSize(new java.awt.Dimension(475, 222));
        filterPanel.setLayout(new java.awt.BorderLayout());

        summaryScroll.setPreferredSize(new java.awt.Dimension(225, 402));

        // Empty until runQuery fills it from the report's totals.
        summaryTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        summaryScroll.setViewportView(summaryTable);

        // The totals table goes to the east of the filter area and the options panel to the west.
        filterPanel.add(summaryScroll, java.awt.BorderLayout.EAST);

        optionsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        browseCategoryButton.setText("...");
        browseCategoryButton.addActionListener(this);
        optionsPanel.add(browseCategoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 90, -1, -1));

        categoryField.setEditable(false);
        optionsPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 279, -1));

        yearField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        optionsPanel.add(yearField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 54, -1));

        // The selected index is passed to the report service as the sort mode: 0 for "Total
        // Anual", 1 for "Tipo de Cliente".
        sortCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Total Anual", "Tipo de Cliente" }));
        optionsPanel.add(sortCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        categoryCheck.setText("Categoría (p.y s)");
        // Ticking or unticking runs onCategoryToggled, which reverts a tick when no category or
        // subcategory has been chosen.
        categoryCheck.addItemListener(this);
        optionsPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        sortLabel.setText("Ordenamiento");
        optionsPanel.add(sortLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        yearLabel.setText("Año");
        optionsPanel.add(yearLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 36, -1, -1));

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

        optionsPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 162, 432, 27));

        clientTypeCheck.setText("Tipo Cliente");
        clientTypeCheck.addItemListener(this);
        optionsPanel.add(clientTypeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        clientTypeField.setEditable(false);
        optionsPanel.add(clientTypeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        browseClientButton.setText("...");
        browseClientButton.addActionListener(this);
        optionsPanel.add(browseClientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        // Both radios share viewGroup, so exactly one is on. The "sin iva" default matches the
        // WITHOUT_TAX starting value in runQuery.
        viewGroup.add(withoutTaxRadio);
        withoutTaxRadio.setSelected(true);
        withoutTaxRadio.setText("sin iva");
        optionsPanel.add(withoutTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, -1, -1));

        priceViewLabel.setText("Vista de Precios");
        optionsPanel.add(priceViewLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 121, -1, -1));

        viewGroup.add(withTaxRadio);
        withTaxRadio.setText("con iva");
        optionsPanel.add(withTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 117, -1, -1));

        previousYearButton.setText("<");
        previousYearButton.addActionListener(this);
        optionsPanel.add(previousYearButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 36, -1, -1));

        nextYearButton.setText(">");
        nextYearButton.addActionListener(this);
        optionsPanel.add(nextYearButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 36, -1, -1));

        filterPanel.add(optionsPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(filterPanel, java.awt.BorderLayout.NORTH);

        tablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Montos X Mes", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        tablePanel.setLayout(new java.awt.BorderLayout());

        // Empty until runQuery fills it. showChart reads the report's column 0 as the series name
        // and columns 1 to 12 as values.
        monthlyTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Key releases re-check the buttons, and mouse clicks are routed to onTableMouseClick.
        monthlyTable.addKeyListener(this);
        monthlyTable.addMouseListener(this);
        monthlyScroll.setViewportView(monthlyTable);

        tablePanel.add(monthlyScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(tablePanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }
	
	/**
	 * Routes each button press by its source to the matching handler.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == browseCategoryButton) {
			chooseCategory(e);
		} else if (e.getSource() == queryButton) { 
			runQuery(e);
		} else if (e.getSource() == exportButton) { 
			exportReport(e);
		} else if (e.getSource() == chartButton) { 
			showChart(e);
		} else if (e.getSource() == browseClientButton) { 
			chooseClient(e);
		} else if (e.getSource() == previousYearButton) { 
			previousYear(e);
		} else if (e.getSource() == nextYearButton) { 
			nextYear(e);
		}
	}

	/**
	 * Routes checkbox state changes, including changes made in code by setSelected, to the guard
	 * for that checkbox.
	 */
	public void itemStateChanged(ItemEvent evt) {
		if (evt.getSource() == categoryCheck) {
			onCategoryToggled(evt);
		} else if (evt.getSource() == clientTypeCheck) {
			onClientTypeToggled(evt);
		}
	}

	public void keyPressed(KeyEvent evt) {}

	/**
	 * Only key releases from the monthly table are handled.
	 */
	public void keyReleased(KeyEvent e) {
		if (e.getSource() == monthlyTable) {
			onTableKeyRelease(e);
		}
	}

	public void keyTyped(KeyEvent evt) {}

	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == monthlyTable) {
			onTableMouseClick(e);
		}
	}

	public void mouseEntered(MouseEvent evt) {}

	public void mouseExited(MouseEvent evt) {}

	public void mousePressed(MouseEvent evt) {}

	public void mouseReleased(MouseEvent evt) {}
	
	private void onTableMouseClick(MouseEvent e) {   
		
	}
	
	/**
	 * Re-checks the button states after each key release in the monthly table.
	 */
	private void onTableKeyRelease(KeyEvent e) {
		refreshButtons();		
	}
	
	/**
	 * Reachable only when report is non-null, because the export button is disabled otherwise.
	 * Errors from exportar are shown to the user.
	 */
	private void exportReport(ActionEvent e) {   
		try {
			report.exportar(this, "Informe_VentasTipoClientePorMes.html");
		} catch (Exception ex) {
			reutil.UtilI.showError(this, ex);
		}
	}
	
	/**
	 * commitEdits runs first so the year text is read after any pending edit is committed.
	 */
	private void runQuery(ActionEvent e) {
		reutil.UtilI.commitEdits(this);
		// If the year text fails reutil.Validador.esInt, the user is asked for a valid year and no
		// query runs.
		if (!reutil.Validador.esInt(yearField.getText(), 1)) {
			reutil.UtilI.showMessage(this, "Indique un correcto AÑO");
			return;
		}
		int year = Integer.parseInt(yearField.getText());
		// -1 is sent for every filter left unticked.
		int clientTypeId = -1;
		int categoryId = -1;
		int segmentId = -1;
		int taxView = facturacion.ent.DocumentTypes.WITHOUT_TAX;
		
		if (clientTypeCheck.isSelected()) {
			clientTypeId = selectedCustomer.id;
		}
		// While the box is ticked, at least one of the two selections is set. A category takes
		// precedence; otherwise the subcategory id goes in segmentId and categoryId stays -1.
		if (categoryCheck.isSelected()) {
			if (selectedCategory != null) {
				categoryId = selectedCategory.id;
			} else {
				segmentId = selectedSegment.id;
			}
		}
		if (withTaxRadio.isSelected()) {
			taxView = facturacion.ent.DocumentTypes.WITH_TAX;
		}
		
		try {            
			// The sort index, year, three filter ids and tax view go to the service in one call.
			// On an exception, report keeps its earlier value.
			report = facturacion.app.AppContext.ReportService.getMonthlySalesByCustomerType(facturacion.app.AppContext.Session, sortCombo.getSelectedIndex(), year, clientTypeId, categoryId, segmentId, taxView);
		} catch (Exception ex) {
			reutil.UtilI.showError(this, ex);
			return;
		}
        // Fourteen widths for the monthly table: 12 for the first column and 8 for each of the
        // thirteen others. The 740 is passed through to fillTable unchanged.
        int[] widths = { 12,8,8,8,8,8,8,8,8,8,8,8,8,8 };   
		reutil.UtilI.fillTable(monthlyTable, widths, report, 740);

        // Two column widths for the totals table, which is filled from the report's getInfTotales.
        int[] cols = { 60,40 };
		reutil.UtilI.fillTable(summaryTable, cols, report.getInfTotales());
		
		// Enables export and chart now that report holds a result.
		refreshButtons();       
	}

	/**
	 * Unticks the box if the user ticks it before any customer type has been chosen.
	 */
	private void onClientTypeToggled(ItemEvent e) {
		if (selectedCustomer == null) clientTypeCheck.setSelected(false);
	}
	
	/**
	 * The picker is built modal, and its selection is read right after construction. A cancel,
	 * which leaves the selection null, keeps the earlier choice untouched.
	 */
	private void chooseClient(ActionEvent e) {
		ClientSearchDialog picker = new ClientSearchDialog(this, true);
		if (picker.getSelectedItem() == null) return;
		// Stored before the box is ticked below. The tick fires onClientTypeToggled, which would
		// untick it again if selectedCustomer were still null.
		selectedCustomer = (facturacion.ent.CustomerType)picker.getSelectedItem();
		clientTypeField.setText(selectedCustomer.name);
		clientTypeCheck.setSelected(true);
	}
	
	/**
	 * Same pattern as chooseClient. A null result leaves both selections and the checkbox as they
	 * were.
	 */
	private void chooseCategory(ActionEvent e) {
		CategoryTreeDialog picker = new CategoryTreeDialog(this, true);
		if (picker.getSelected() == null) return;
		// The picker's node kind decides which field to set. The other field is cleared so
		// runQuery's category-first test picks the right id.
		if (picker.isCategoryNode()) {
			selectedCategory = (facturacion.ent.Category)picker.getSelected();
			selectedSegment = null;
		} else {
			selectedSegment = (facturacion.ent.Subcategory)picker.getSelected();
			selectedCategory = null;
		}
		categoryField.setText(picker.getSelectedText());
		categoryCheck.setSelected(true);
	}
	
	/**
	 * Unticks the box if the user ticks it while neither a category nor a subcategory is chosen.
	 */
	private void onCategoryToggled(ItemEvent e) {
		if (selectedCategory == null && selectedSegment == null) categoryCheck.setSelected(false);
	}

	/**
	 * Text that fails the esInt check with 1901 leaves the year unchanged. Otherwise 2024 becomes
	 * 2023.
	 */
	private void previousYear(ActionEvent e) {
		reutil.UtilI.commitEdits(this);
		if (!reutil.Validador.esInt(yearField.getText(), 1901)) return;
		int year = Integer.parseInt(yearField.getText());
		yearField.setText(""+(year - 1));
	}
	
	/**
	 * Text that fails the esInt check with 0 leaves the year unchanged. Otherwise 2024 becomes
	 * 2025.
	 */
	private void nextYear(ActionEvent e) {
		reutil.UtilI.commitEdits(this);
		if (!reutil.Validador.esInt(yearField.getText(), 0)) return;
		int year = Integer.parseInt(yearField.getText());
		yearField.setText(""+(year + 1));
	}
	
	/**
	 * Charts the selected report rows, one series per row and twelve monthly points each. The
	 * chart button is enabled only when report is non-null. Selected table row indexes are used
	 * directly as report row indexes.
	 */
	private void showChart(ActionEvent e) {
		int[] rows = monthlyTable.getSelectedRows();		
		// with no selection every row is charted
		if (rows.length == 0) {
			// With nothing selected, every row is charted only if the row count fits within
			// reutil.GraficoTiempo.colDis.length. Otherwise the user is asked to select rows.
			if (report.size() > reutil.GraficoTiempo.colDis.length) {
				reutil.UtilI.showMessage(this, "Seleccione las filas a mostrar en el gráfico, máximo " + reutil.GraficoTiempo.colDis.length);
				return;
			}
			rows = new int[report.size()];
			for (int i = 0; i < rows.length; i++) {
				rows[i] = i;
			}
		}
		// An explicit selection larger than colDis.length is refused with a message.
		if (rows.length > reutil.GraficoTiempo.colDis.length) {
			reutil.UtilI.showMessage(this, "Seleccione máximo " + reutil.GraficoTiempo.colDis.length + " filas a mostrar en el gráfico");
			return;
		}
		reutil.GraficoTiempo data = new reutil.GraficoTiempo(report.getTitulo());

		// The X axis holds the twelve months, labelled from reutil.UtilFechas.meses at indexes 1
		// to 12 with the same number as the X value.
		for (int i = 1; i <= 12; i++) {
			data.agregarX(new reutil.XGrafico(reutil.UtilFechas.meses[i], i));
		}
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			// The series is named from column 0 of the row, converted to text.
			reutil.GrupoDatosGrafico series = new reutil.GrupoDatosGrafico("" + report.get(row, 0));
			for (int j = 1; j <= 12; j++) {
				// Columns 1 to 12 hold the monthly amounts. With three rows selected, the chart
				// gets three series of twelve points each.
				long value = report.getLong(row, j);
				series.agregarDato(new reutil.DatoGrafico(j, value));
			}
			data.agregarGrupoDatos(series);
		}
		// The chart window is opened non-modal, so this dialog stays usable.
		new reutil.VGrafico(this, false, data);
	}
	
    /**
     * Widgets created in initComponents; the handlers above use them only after it has run.
     */
    private javax.swing.JButton browseCategoryButton;
    private javax.swing.JButton browseClientButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JCheckBox categoryCheck;
    private javax.swing.JTextField categoryField;
    private javax.swing.JButton chartButton;
    private javax.swing.JCheckBox clientTypeCheck;
    private javax.swing.JTextField clientTypeField;
    private javax.swing.JButton exportButton;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane monthlyScroll;
    private javax.swing.JTable monthlyTable;
    private javax.swing.JButton nextYearButton;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JButton previousYearButton;
    private javax.swing.JLabel priceViewLabel;
    private javax.swing.JButton queryButton;
    private javax.swing.JComboBox<String> sortCombo;
    private javax.swing.JLabel sortLabel;
    private javax.swing.JScrollPane summaryScroll;
    private javax.swing.JTable summaryTable;
    private javax.swing.JPanel tablePanel;
    private javax.swing.ButtonGroup viewGroup;
    private javax.swing.JRadioButton withTaxRadio;
    private javax.swing.JRadioButton withoutTaxRadio;
    private javax.swing.JLabel yearLabel;
    private javax.swing.JTextField yearField;
}
