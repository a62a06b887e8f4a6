/*
 * Queries the report service for product stock grouped by category, shows it in a stock table and
 * a totals table, and can export it to HTML. The constructor loads classification 1 as the
 * default. The user may pick another classification from a list, a warehouse, and a category or
 * subcategory from a tree, and may restrict the result to items with stock. Two checkboxes gate
 * the warehouse and category filters and can only stay checked once a value exists. Consultar
 * replaces the shared report and refills both tables, and Exportar writes that report. Export
 * state is refreshed after a query, after a warehouse pick and on key releases in the stock table.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.Subcategory;
import facturacion.ent.Warehouse;
import reutil.Informe;
import reutil.UtilI;

/**
 * Consulta de stock.
 */
public class StockByCategoryDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

	/**
	 * Classification whose id goes into every query. It is set by the constructor and replaced
	 * only by a non-null pick.
	 */
	private Classification branch;
	/**
	 * Chosen warehouse, null until picked. Its id is sent only while warehouseCheckBox is
	 * selected.
	 */
	private Warehouse warehouse;
	/**
	 * At most one of classification and category is non-null. A tree pick sets one and clears the
	 * other, and both are null before any pick.
	 */
	private Category classification;
	private Subcategory category;
	/**
	 * Result of the last successful query, null before the first. A failed query keeps the
	 * previous value.
	 */
	private Informe report;

	public StockByCategoryDialog(JFrame parent, boolean model) {
		super(parent, model);
		initComponents();

		// If the default classification can't be read, the error is shown, then the dialog is
		// disposed and returns before branchField is filled or setupWindow runs.
		try {
			branch = AppContext.DataAccess.getClassification(AppContext.Session, 1);
		} catch (Exception e) {
			UtilI.showError(this, e);
			dispose();
			return;
		}

		branchField.setText(branch.name);
		updateState();
		UtilI.showWindow(this);
	}

	/**
	 * Only report decides whether Exportar is enabled. The table selection plays no part in it.
	 */
	private void updateState() {
		int selected = stockTable.getSelectedRow();
		exportButton.setEnabled(report != null);
	}

	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        optionsScrollPane = new JScrollPane();
        optionsTable = new JTable();
        formPanel = new JPanel();
        warehouseButton = new JButton();
        classificationField = new JTextField();
        warehouseField = new JTextField();
        branchButton = new JButton();
        exportButton = new JButton();
        consultButton = new JButton();
        classificationLabel = new JLabel();
        warehouseCheckBox = new JCheckBox();
        categoryCheckBox = new JCheckBox();
        branchField = new JTextField();
        classificationButton = new JButton();
        withStockCheckBox = new JCheckBox();
        stockPanel = new JPanel();
        stockScrollPane = new JScrollPane();
        stockTable = new JTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Stock de Productos por Categoría");

        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        optionsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 220));
        optionsPanel.setMinimumSize(new Dimension(475, 220));
        optionsPanel.setPreferredSize(new Dimension(475, 201));
        optionsPanel.setLayout(new BorderLayout());

        optionsScrollPane.setPreferredSize(new Dimension(225, 402));

        optionsTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        optionsScrollPane.setViewportView(optionsTable);

        optionsPanel.add(optionsScrollPane, BorderLayout.EAST);

        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // This button sits at y 72 beside classificationField, and actionPerformed routes it to
        // chooseClassification, which opens the category tree.
        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        formPanel.add(warehouseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 72, -1, -1));

        classificationField.setEditable(false);
        formPanel.add(classificationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 72, 270, -1));

        warehouseField.setEditable(false);
        formPanel.add(warehouseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 45, 135, -1));

        // This button sits at y 45 beside warehouseField, and actionPerformed routes it to
        // chooseWarehouse.
        branchButton.setText("...");
        branchButton.addActionListener(this);
        formPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 45, -1, -1));

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        formPanel.add(exportButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 144, -1, -1));

        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        formPanel.add(consultButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        classificationLabel.setText("Clasificación");
        formPanel.add(classificationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 18, -1, -1));

        warehouseCheckBox.setText("Bodega");
        warehouseCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        warehouseCheckBox.setMargin(new Insets(0, 0, 0, 0));
        warehouseCheckBox.addItemListener(this);
        formPanel.add(warehouseCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

        categoryCheckBox.setText("Categoría");
        categoryCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        categoryCheckBox.setMargin(new Insets(0, 0, 0, 0));
        categoryCheckBox.addItemListener(this);
        formPanel.add(categoryCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));

        branchField.setEditable(false);
        formPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 18, 135, -1));

        // This button sits at y 18 beside branchField, and actionPerformed routes it to
        // chooseBranch, which opens the classification list.
        classificationButton.setText("...");
        classificationButton.addActionListener(this);
        formPanel.add(classificationButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 18, -1, -1));

        // This box has no item listener. loadStock reads it only when a query runs.
        withStockCheckBox.setText("Con Stock>0");
        withStockCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        withStockCheckBox.setMargin(new Insets(0, 0, 0, 0));
        formPanel.add(withStockCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, -1, -1));

        optionsPanel.add(formPanel, BorderLayout.WEST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        stockPanel.setBorder(BorderFactory.createTitledBorder(null, "Stock", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        stockPanel.setLayout(new BorderLayout());

        stockTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Key releases and clicks on the stock table come back to this dialog through the listener
        // methods below.
        stockTable.addKeyListener(this);
        stockTable.addMouseListener(this);
        stockScrollPane.setViewportView(stockTable);

        stockPanel.add(stockScrollPane, BorderLayout.CENTER);

        mainPanel.add(stockPanel, BorderLayout.CENTER);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

	@Override
	public void actionPerformed(ActionEvent e) {
		// Routes each click by comparing the event source with each button field. The routing
		// follows each button's screen position beside its field, not its field name.
		if (e.getSource() == warehouseButton)
			chooseClassification(e);
		else if (e.getSource() == branchButton)
			chooseWarehouse(e);
		else if (e.getSource() == exportButton)
			showReport(e);
		else if (e.getSource() == consultButton)
			loadStock(e);
		else if (e.getSource() == classificationButton)
			chooseBranch(e);
	}

	/**
	 * Fires on both check and uncheck, and the reset methods act only when no value was picked.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == warehouseCheckBox)
			resetWarehouse(e);
		else if (e.getSource() == categoryCheckBox)
			resetCategory(e);
	}

	/**
	 * The interfaces require these empty handlers. Only keyReleased and mouseClicked pass the
	 * event on.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getSource() == stockTable)
			onStockKey(e);
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == stockTable)
			onStockMouse(e);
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

	private void chooseBranch(ActionEvent e) {
		ClassificationListDialog dialog = new ClassificationListDialog(this, true);
		// A null selection leaves the current classification and its field unchanged.
		if (dialog.getSelectedValue() == null)
			return;
		branch = dialog.getSelectedValue();
		branchField.setText(branch.name);
	}

	private void resetWarehouse(ItemEvent e) {
		if (warehouse == null)
			warehouseCheckBox.setSelected(false);
	}

	private void resetCategory(ItemEvent e) {
		// The box stays checked if either a category or a subcategory was picked.
		if (classification == null && category == null)
			categoryCheckBox.setSelected(false);
	}

	private void chooseWarehouse(ActionEvent e) {
		WarehouseSelectDialog dialog = new WarehouseSelectDialog(this, true);
		if (dialog.getResult() == null)
			return;
		// The result is cast to Warehouse. It is stored before the box is checked, so
		// resetWarehouse keeps the check.
		warehouse = (Warehouse) dialog.getResult();
		warehouseField.setText(warehouse.name);
		warehouseCheckBox.setSelected(true);
		updateState();
	}

	private void onStockMouse(MouseEvent e) {
	}

	private void onStockKey(KeyEvent e) {
		updateState();
	}

	/**
	 * report is non-null here because Exportar is enabled only after a successful query.
	 */
	private void showReport(ActionEvent e) {
		try {
			report.exportar(this, "Informe_StockPorCategoria.html");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
		}

	}

	private void loadStock(ActionEvent e) {
		// The value -1 is sent for each filter left unset.
		int classificationId = -1;
		int categoryId = -1;
		if (categoryCheckBox.isSelected()) {
			// A category id takes precedence. If the box is checked and classification is null,
			// the resetCategory rule guarantees category is set. For example, picking a
			// subcategory node gives classificationId -1 and categoryId equal to that
			// subcategory's id.
			if (classification != null)
				classificationId = classification.id;
			else
				categoryId = category.id;
		}

		int warehouseId = -1;
		boolean withStock = withStockCheckBox.isSelected();
		if (warehouseCheckBox.isSelected())
			warehouseId = warehouse.id;

		try {
			// The last argument is the negation of the checkbox, so checking "Con Stock>0" sends
			// false. The second argument is always 0.
			report = AppContext.ReportService.stockByCategory(AppContext.Session, 0, branch.id, classificationId, categoryId, warehouseId, !withStock);
		} catch (Exception ex) {
			// On failure both tables and the export state are left as the previous query set them.
			UtilI.showError(this, ex);
			return;
		}

		// Three widths summing to 100 for the stock table. The totals table gets 60 and 40 from
		// report.getInfTotales().
		int[] widths = new int[] { 44, 44, 12 };
		UtilI.fillTable(stockTable, widths, report);
		int[] optionsWidths = new int[] { 60, 40 };
		UtilI.fillTable(optionsTable, optionsWidths, report.getInfTotales());

		updateState();
	}

	private void chooseClassification(ActionEvent e) {
		CategoryTreeDialog dialog = new CategoryTreeDialog(this, true);
		if (dialog.getSelected() == null)
			return;
		// A category node sets classification and clears category, and any other node does the
		// reverse. This keeps exactly one of the two non-null, which loadStock relies on.
		if (dialog.isCategoryNode() == true) {
			classification = (Category) dialog.getSelected();
			category = null;
		} else {
			category = (Subcategory) dialog.getSelected();
			classification = null;
		}
		classificationField.setText(dialog.getSelectedText());
		// Both fields are assigned before the box is checked, so resetCategory finds a value and
		// keeps the check.
		categoryCheckBox.setSelected(true);
	}

	// <editor-fold defaultstate="collapsed"
	// desc="Variables declaration - do not modify">//GEN-BEGIN:variables
    private JButton branchButton;
    private JButton consultButton;
    private JButton exportButton;
    private JTextField branchField;
    private JButton warehouseButton;
    private JTextField classificationField;
    private JTextField warehouseField;
    private JCheckBox categoryCheckBox;
    private JLabel classificationLabel;
    private JCheckBox warehouseCheckBox;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel stockPanel;
    private JPanel formPanel;
    private JScrollPane optionsScrollPane;
    private JScrollPane stockScrollPane;
    private JTable stockTable;
    private JTable optionsTable;
    private JButton classificationButton;
    private JCheckBox withStockCheckBox;
    // End of variables declaration//GEN-END:variables
}
