/*
 * Shows, for one year, the quantity sold of each product in each month, with optional category or
 * subcategory and code filters and a chosen sort order. The constructor builds the widgets, puts a
 * year in the year field, ticks the code box and shows the window. A query validates the year,
 * turns the filters into ids and a code string, fetches the report from AppContext.ReportService
 * and fills the months and totals tables. The report also supplies the product id for the detail
 * dialog opened by a double-click. The category picker and the tick boxes share selectedCategory
 * and selectedSubcategory, of which at most one is set.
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

import facturacion.app.AppContext;
import reutil.Fecha;
import reutil.Validador;
import reutil.Informe;
import reutil.UtilI;

/**
 * Cantidades vendidas por mes por producto.
 */
public class ProductMonthlySalesDialog extends javax.swing.JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * Category chosen in the tree picker; chooseProduct clears selectedSubcategory whenever it
     * sets this, and the reverse.
     */
    private facturacion.ent.Category selectedCategory;
    private facturacion.ent.Subcategory selectedSubcategory;

    /**
     * Last successfully loaded report, null until the first query succeeds; export and row
     * double-clicks read it.
     */
    private Informe report;

    /**
     * Enables export exactly when a report has been loaded.
     */
    private void updateExportState() {
        int row = monthsTable.getSelectedRow();
        exportButton.setEnabled(report != null);
    }
    /**
     * Comenzar el diálogo
     *
     * @param parent Ventana padre del diálogo.
     * @param modal Indicará si el diálogo será modal o no.
     */
    public ProductMonthlySalesDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        buildUi();
        // The year field starts with the año value of a new Fecha.
        yearField.setText("" + (new Fecha()).año);
        updateExportState();
        // Ticking the box fires onCodeCheckChanged through the item listener, which makes the code
        // field editable and focuses it; this works only because buildUi has already attached the
        // listener.
        codeCheck.setSelected(true);
        UtilI.showWindow(this);
    }

    private void buildUi() {
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        filterPanel = new javax.swing.JPanel();
        productButton = new javax.swing.JButton();
        categoryField = new javax.swing.JTextField();
        yearField = new javax.swing.JTextField();
        orderCombo = new javax.swing.JComboBox<>();
        codeField = new javax.swing.JTextField();
        codeCheck = new javax.swing.JCheckBox();
        categoryCheck = new javax.swing.JCheckBox();
        orderLabel = new javax.swing.JLabel();
        yearLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        previousYearButton = new javax.swing.JButton();
        nextYearButton = new javax.swing.JButton();
        monthsPanel = new javax.swing.JPanel();
        monthsScroll = new javax.swing.JScrollPane();
        monthsTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cantidades Vendidas por Mes por Producto");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
            null,
            "Opciones y Totales",
            javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
            javax.swing.border.TitledBorder.DEFAULT_POSITION,
            new java.awt.Font("Tahoma", 0, 11),
            new java.awt.Color(0, 0, 255)
        )
        );
        optionsPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 220));
        optionsPanel.setMinimumSize(new java.awt.Dimension(475, 220));
        optionsPanel.setPreferredSize(new java.awt.Dimension(475, 195));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        totalsScroll.setPreferredSize(new java.awt.Dimension(225, 402));

        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object[][] {},
            new String[] {
                
            }
        )
        );
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        productButton.setText("...");
        productButton.addActionListener(this);
        // AbsoluteConstraints take x, y, width and height; -1 keeps the preferred size.
        filterPanel.add(productButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 63, -1, -1));

        categoryField.setEditable(false);
        filterPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 279, -1));
        filterPanel.add(yearField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 54, -1));

        // The selected index of this combo, 0, 1 or 2 in the listed order, is passed straight to
        // the report service as the sort option.
        orderCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Cantidad Total", "Producto (nombre)", "Producto (código)" }));
        filterPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        // Starts read-only and becomes editable only while the code box is ticked; pressing Enter
        // in it runs a query.
        codeField.setEditable(false);
        codeField.addActionListener(this);
        filterPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 140, -1));

        codeCheck.setText("Código / Desc.");
        codeCheck.addItemListener(this);
        filterPanel.add(codeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        categoryCheck.setText("Categoría");
        categoryCheck.addItemListener(this);
        filterPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        orderLabel.setText("Ordenamiento");
        filterPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        yearLabel.setText("Año");
        filterPanel.add(yearLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 36, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 135, 387, 27));

        previousYearButton.setText("<");
        previousYearButton.addActionListener(this);
        filterPanel.add(previousYearButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 36, -1, -1));

        nextYearButton.setText(">");
        nextYearButton.addActionListener(this);
        filterPanel.add(nextYearButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 36, -1, -1));

        optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        monthsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
            null,
            "Cantidades X Mes", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
            javax.swing.border.TitledBorder.DEFAULT_POSITION,
            new java.awt.Font("Tahoma", 0, 11),
            new java.awt.Color(0, 0, 255)
        )
        );
        monthsPanel.setLayout(new java.awt.BorderLayout());

        monthsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object[][] {},
            new String[] {

            }
        )
        );
        // Key releases and clicks on the months table are routed to this dialog's keyReleased and
        // mouseClicked.
        monthsTable.addKeyListener(this);
        monthsTable.addMouseListener(this);
        monthsScroll.setViewportView(monthsTable);

        monthsPanel.add(monthsScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(monthsPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == productButton) {
            chooseProduct(ae);
        } else if (ae.getSource() == codeField) {
            onCodeFieldAction(ae);
        } else if (ae.getSource() == queryButton) {
            loadReport(ae);
        } else if (ae.getSource() == exportButton) {
            showHtmlReport(ae);
        } else if (ae.getSource() == previousYearButton) {
            previousYear(ae);
        } else if (ae.getSource() == nextYearButton) {
            nextYear(ae);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        if (ie.getSource() == codeCheck) {
            onCodeCheckChanged(ie);
        } else if (ie.getSource() == categoryCheck) {
            onCategoryCheckChanged(ie);
        }
    }

    @Override
    public void keyPressed(KeyEvent ke) {
    }

    @Override
    public void keyReleased(KeyEvent ke) {
        if (ke.getSource() == monthsTable) {
            onMonthTableKey(ke);
        }
    }

    @Override
    public void keyTyped(KeyEvent ke) {
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        if (me.getSource() == monthsTable) {
            onRowDoubleClick(me);
        }
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent me) {
    }

    @Override
    public void mousePressed(MouseEvent me) {
    }

    @Override
    public void mouseReleased(MouseEvent me) {
    }

    /**
     * Runs the same query as the Consultar button; loadReport does not read its event argument, so
     * null is passed.
     */
    private void onCodeFieldAction(ActionEvent ae) {
        loadReport((ActionEvent) null);
    }

    /**
     * Unticking keeps the typed text but makes it read-only; loadReport ignores that text while
     * the box is unticked.
     */
    private void onCodeCheckChanged(ItemEvent ie) {
        if (codeCheck.isSelected()) {
            codeField.setEditable(true);
            codeField.requestFocus();
        } else {
            codeField.setEditable(false);
        }
    }

    /**
     * Acts only on a click counted as the second of a double-click, with a row selected. The row
     * index is used to read the extra value IdProducto from the report, which must be an Integer,
     * and a ProductDetailDialog is opened for it with false as its second argument.
     */
    private void onRowDoubleClick(MouseEvent me) {
        if (me.getClickCount() != 2) {
            return;
        }

        int selectedRow = monthsTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        int idProduct = (Integer) report.getExtra(selectedRow, "IdProducto");

        new ProductDetailDialog(this, false, idProduct);
    }

    private void onMonthTableKey(KeyEvent ke) {
        updateExportState();
    }

    /**
     * Writes the loaded report under a fixed HTML file name through Informe.exportar; errors are
     * shown in a dialog rather than thrown.
     */
    private void showHtmlReport(ActionEvent ae) {
        try {
            report.exportar(this, "Informe_CantVendidaPorMesPorProducto.html");
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    /**
     * A tick with no category or subcategory picked is undone at once, so loadReport can rely on
     * one of them being set whenever the box is ticked.
     */
    private void onCategoryCheckChanged(ItemEvent ie) {
        if (selectedCategory == null && selectedSubcategory == null) {
            categoryCheck.setSelected(false);
        }
    }

    private void loadReport(ActionEvent ae) {
        // UtilI.commitEdits runs before any text field is read.
        UtilI.commitEdits(this);

        // The year must pass Validador.esInt before parseInt; otherwise the user sees a message
        // and no query is sent.
        if (!Validador.esInt(yearField.getText(), 1)) {
            UtilI.showMessage(this, "Indique un correcto AÑO");
            return;
        }
        int year = Integer.parseInt(yearField.getText());

        // -1 means no filter at that level; with the box ticked exactly one id is filled, e.g. a
        // picked subcategory with id 12 sends idCategory -1 and idSubcategory 12.
        int idCategory = -1;
        int idSubcategory = -1;
        if (categoryCheck.isSelected()) {
            if (selectedCategory != null) {
                idCategory = selectedCategory.id;
            } else {
                idSubcategory = selectedSubcategory.id;
            }
        }

        // Empty text is sent as null even when the box is ticked, so the service receives null
        // rather than an empty string.
        String code = null;
        if (codeCheck.isSelected() && codeField.getText().length() != 0) {
            code = codeField.getText();
        }

        try {
            // Assigned only on success; on failure the previous report and tables stay in place.
            report = AppContext.ReportService.quantitiesSoldByMonth(
                AppContext.Session,
                orderCombo.getSelectedIndex(),
                year,
                idCategory,
                idSubcategory,
                code
            );
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        //------- WIDTHS
        int columns = 15;
        int[] widths = new int[columns];
        widths[0] = 13; // codigo
        widths[1] = 23; // descripcion
        widths[2] = 8; // Enero
        widths[3] = 8; // Febrero
        widths[4] = 8; // Marzo
        widths[5] = 8; // Abril
        widths[6] = 8; // Mayo
        widths[7] = 8; // Junio
        widths[8] = 8; // Julio
        widths[9] = 8; // Agosto
        widths[10] = 8; // Setiembre
        widths[11] = 8; // Octubre
        widths[12] = 8; // Noviembre
        widths[13] = 8; // Diciembre
        widths[14] = 8; // Total por Producto

        UtilI.fillTable(monthsTable, widths, report, 740);

        //------- WIDTHS
        int[] widthsTotales = new int[2];
        // The totals table has two columns, weighted 60 and 40.
        widthsTotales[0] = 60;
        widthsTotales[1] = 40;

        UtilI.fillTable(totalsTable, widthsTotales, report.getInfTotales());

        updateExportState();
    }

    /**
     * Opens the tree picker; a null selection leaves the filter unchanged. The node kind decides
     * which of the two fields is set, and the other is cleared. The label text is shown and the
     * box ticked only after the field is set, so onCategoryCheckChanged finds a selection and
     * keeps the tick.
     */
    private void chooseProduct(ActionEvent ae) {
        CategoryTreeDialog picker = new CategoryTreeDialog(this, true);
        if (picker.getSelected() == null) {
            return;
        }

        if (picker.isCategoryNode()) {
            this.selectedCategory = (facturacion.ent.Category) picker.getSelected();
            this.selectedSubcategory = null;
        } else {
            this.selectedSubcategory = (facturacion.ent.Subcategory) picker.getSelected();
            this.selectedCategory = null;
        }
        categoryField.setText(picker.getSelectedText());
        categoryCheck.setSelected(true);
    }

    /**
     * Steps the year back by one, e.g. "2024" becomes "2023", without running a query; if
     * Validador.esInt rejects the text with 1901 as its second argument, the field is left
     * unchanged.
     */
    private void previousYear(ActionEvent ae) {
        UtilI.commitEdits(this);
        if (!Validador.esInt(yearField.getText(), 1901)) {
            return;
        }
        int year = Integer.parseInt(yearField.getText());
        yearField.setText("" + (year - 1));
    }

    /**
     * Steps the year forward, e.g. "2024" to "2025", again without querying; here the check passes
     * 0 as the second argument of Validador.esInt.
     */
    private void nextYear(ActionEvent ae) {
        UtilI.commitEdits(this);
        if (!Validador.esInt(yearField.getText(), 0)) {
            return;
        }
        int year = Integer.parseInt(yearField.getText());
        yearField.setText("" + (year + 1));
    }
    // Variables declaration - do not modify
    private javax.swing.JButton nextYearButton;
    private javax.swing.JButton previousYearButton;
    private javax.swing.JButton productButton;
    private javax.swing.JButton queryButton;
    private javax.swing.JButton exportButton;
    /**
     * Holds the sort option names whose index is sent to the report service.
     */
    private javax.swing.JComboBox orderCombo;
    private javax.swing.JCheckBox categoryCheck;
    private javax.swing.JCheckBox codeCheck;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JLabel yearLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel monthsPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JScrollPane monthsScroll;
    /**
     * onRowDoubleClick uses this table's selected row index directly as the report row for
     * getExtra.
     */
    private javax.swing.JTable monthsTable;
    private javax.swing.JTable totalsTable;
    /**
     * Free-text year, checked only when a query or a year step runs.
     */
    private javax.swing.JTextField yearField;
    private javax.swing.JTextField categoryField;
    /**
     * Code or description filter text, editable only while codeCheck is ticked.
     */
    private javax.swing.JTextField codeField;
    // End of variables declaration
}
