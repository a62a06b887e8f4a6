/*
 * Shows a filterable list of cost corrections with totals and, for the selected row, a detail
 * table of the corrected items with their net unit cost. The dialog is its own listener for its
 * buttons, checkboxes, code field and list table, and it routes each event by comparing the event
 * source with its component fields. The picker buttons store the chosen period, category or
 * subcategory, and product in fields and tick the matching checkbox. queryReport reads only the
 * ticked filters, asks the report service for an Informe, and fills the list and totals tables
 * from it. Row selection changes reach loadSelectedCorrection through TableSelectionHandler4,
 * which fetches the correction and rebuilds the detail table, while a double click opens that
 * correction in its own dialog.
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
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

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.CorrectionDetail;
import facturacion.ent.Correccion;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Listado de Correcciones de Costos.
 * 
 * Ordenamiento: Número | Fecha>Número | N° Orden
 * 
 * Filtros:
 *  - Período
 *  - Producto
 *  - Categoría
 *  - Código / descripción del item
 */
public class CostChangesReportDialog extends JDialog
        implements ActionListener, ItemListener, KeyListener, MouseListener {
    
    /**
     * Holds the result of the last successful query, or null before any query; a failed query
     * keeps the previous one. It backs the list and totals tables, the lookup from row to number,
     * and the export button state.
     */
    private Informe report;
    /**
     * Filter values chosen through the picker buttons. They stay set when their checkbox is
     * cleared, so ticking the box again reuses them. After chooseCategory, at most one of category
     * and subcategory is non-null.
     */
    private Periodo period;
    private Category category;
    private Subcategory subcategory;
    private Product2 product;
    
    // Corrección seleccionada en la tabla
    private Correccion correction;

    public CostChangesReportDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        
        // Registered after initComponents because reportTable must exist first; it makes the
        // detail table follow the selected correction.
        reportTable.getSelectionModel().addListSelectionListener(
                new TableSelectionHandler4(this));
        // Ticking the code filter by default fires itemStateChanged, which moves focus to the code
        // field.
        codeCheck.setSelected(true);
        updateExportButton();
        
        UtilI.showWindow(this);
    }
    
    /**
     * El botón de exportación se habilita solo si hay un informe
     * generado (resultado de la consulta).
     */
    final void updateExportButton() {
        exportButton.setEnabled(report != null);
    }
    
    /**
     * Carga en la tabla de detalles los ítems corregidos
     * de la fila (corrección) seleccionada.
     */
    final void loadSelectedCorrection() {
        int row = reportTable.getSelectedRow();
        // With no selected row, the loaded correction is dropped and the detail table is emptied
        // down to its headers.
        if (row == -1) {
            correction = null;
            fillDetailTable();
            updateExportButton();
            return;
        }
        
        // Column 1 of the report row holds the correction number. If it matches the correction
        // already loaded, the fetch and redraw are skipped, so selecting the same row again costs
        // nothing.
        int numero = report.getInt(row, 1);
        if (correction != null && correction.number == numero) {
            return;
        }
        
        try {
            // If the fetch fails, the error is shown and the previous correction and detail rows
            // stay as they were.
            correction = AppContext.DataAccess.getCostCorrection(AppContext.Session, numero);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        
        fillDetailTable();
        updateExportButton();
    }
    
    private void fillDetailTable() {
        // The three column widths add up to 100. Column index 2 holds the net unit cost and is the
        // only column marked for figure formatting.
        String col[] = { "Código", "Ítem", "Costo U. Neto" };
        int w[] = { 14, 76, 10 };
        Informe r = new Informe(col);
        r.formatearCifras(new int[] { 2 });
        
        // With no correction, the table is filled from the empty report, which leaves only the
        // headers.
        if (correction == null) {
            UtilI.fillTable(
                detailTable, w, r
            );
            return;
        }
        
        Vector details = correction.getDetails();
        // Each detail becomes one row, so a correction with three corrected items yields three
        // rows. The code and the description are looked up per item, which makes two service calls
        // per row.
        for (int i = 0; i < details.size(); ++i) {
            Vector v = new Vector();
            CorrectionDetail d = (CorrectionDetail) details.get(i);
            String codigo, descripcion;
            try {
                codigo = AppContext.CatalogService.getItemCode(
                        AppContext.Session, d.itemId
                );
                descripcion = AppContext.CatalogService.getDescripcionItem(
                        AppContext.Session, d.itemId
                );
            } catch (Exception ex) {
                // A failed lookup stops the fill before fillTable runs, so the detail table keeps
                // what it showed before instead of a partial list.
                UtilI.showError(this, ex);
                return;
            }
            v.add(codigo);
            v.add(descripcion);
            v.add(d.costoUnitario);
            r.agregarFila(v);
        }
        
        UtilI.fillTable(detailTable, w, r);
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        filterPanel = new JPanel();
        periodButton = new JButton();
        periodField = new JTextField();
        orderCombo = new JComboBox();
        orderLabel = new JLabel();
        codeField = new JTextField();
        categoryField = new JTextField();
        categoryButton = new JButton();
        periodCheck = new JCheckBox();
        categoryCheck = new JCheckBox();
        codeCheck = new JCheckBox();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        productButton = new JButton();
        productField = new JTextField();
        productCheck = new JCheckBox();
        tablePanel = new JPanel();
        tableScroll = new JScrollPane();
        reportTable = new JTable();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();

        // Closing disposes of the dialog instead of only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Correcciones de Costos");
        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(484, 220));
        optionsPanel.setLayout(new BorderLayout());

        totalsScroll.setPreferredSize(new Dimension(235, 402));

        totalsTable.setModel(new DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
        ));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, BorderLayout.EAST);

        filterPanel.setLayout(new AbsoluteLayout());

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filterPanel.add(
                periodButton,
                new AbsoluteConstraints(306, 36, -1, -1)
        );

        // Read-only, so the period text changes only through the picker button.
        periodField.setEditable(false);
        filterPanel.add(
                periodField,
                new AbsoluteConstraints(135, 36, 171, -1)
        );

        // The selected index, 0 to 2 in this order, is passed as the ordering argument of
        // listCostCorrections.
        orderCombo.setModel(new DefaultComboBoxModel(
                new String[] { "Número", "Fecha>Número", "N° Orden" }
        ));
        filterPanel.add(
                orderCombo,
                new AbsoluteConstraints(135, 9, 171, -1)
        );

        orderLabel.setText("Ordenamiento");
        filterPanel.add(
                orderLabel,
                new AbsoluteConstraints(27, 9, -1, -1));

        // Pressing Enter in the code field fires an action event that runs the query again.
        codeField.addActionListener(this);
        filterPanel.add(
                codeField,
                new AbsoluteConstraints(135, 117, 135, -1)
        );

        categoryField.setEditable(false);
        filterPanel.add(
                categoryField,
                new AbsoluteConstraints(135, 63, 279, -1)
        );

        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        filterPanel.add(
                categoryButton,
                new AbsoluteConstraints(414, 63, -1, -1)
        );

        periodCheck.setText("Período");
        periodCheck.addItemListener(this);
        filterPanel.add(
                periodCheck,
                new AbsoluteConstraints(9, 36, -1, -1)
        );

        categoryCheck.setText("Categoría");
        categoryCheck.addItemListener(this);
        filterPanel.add(
                categoryCheck,
                new AbsoluteConstraints(9, 63, -1, -1)
        );

        codeCheck.setText("Código / Desc.");
        codeCheck.addItemListener(this);
        filterPanel.add(codeCheck,
                new AbsoluteConstraints(9, 117, -1, -1)
        );

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        filterPanel.add(
                buttonPanel,
                new AbsoluteConstraints(0, 162, 360, 27)
        );

        productButton.setText("...");
        productButton.addActionListener(this);
        filterPanel.add(
                productButton,
                new AbsoluteConstraints(414, 90, -1, -1)
        );

        productField.setEditable(false);
        filterPanel.add(
                productField,
                new AbsoluteConstraints(135, 90, 279, -1)
        );

        productCheck.setText("Producto");
        productCheck.addItemListener(this);
        filterPanel.add(
                productCheck,
                new AbsoluteConstraints(9, 90, -1, -1)
        );

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        tablePanel.setBorder(BorderFactory.createTitledBorder(null, "Correcciones de Costos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        tablePanel.setLayout(new BorderLayout());

        reportTable.setModel(new DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
        ));
        reportTable.addKeyListener(this);
        reportTable.addMouseListener(this);
        tableScroll.setViewportView(reportTable);

        tablePanel.add(tableScroll, BorderLayout.CENTER);

        mainPanel.add(tablePanel, BorderLayout.CENTER);

        detailPanel.setBorder(BorderFactory.createTitledBorder("Detalles"));
        detailPanel.setPreferredSize(new Dimension(100, 110));
        detailPanel.setLayout(new BorderLayout());

        detailTable.setModel(new DefaultTableModel(
                new Object [][] {
                    {},
                    {},
                    {},
                    {}
                },
                new String [] {

                }
        ));
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, BorderLayout.CENTER);

        mainPanel.add(detailPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * All the buttons and the code field share this listener. The branch is picked by the identity
     * of the event source, and a source that matches none is ignored.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == periodButton) {
            choosePeriod(evt);
        } else if (evt.getSource() == codeField) {
            requeryFromField(evt);
        } else if (evt.getSource() == categoryButton) {
            chooseCategory(evt);
        } else if (evt.getSource() == queryButton) {
            queryReport(evt);
        } else if (evt.getSource() == exportButton) {
            exportReport(evt);
        } else if (evt.getSource() == productButton) {
            chooseProduct(evt);
        }
    }

    /**
     * Fires on both ticking and clearing. The reset handlers untick any box whose filter value was
     * never chosen, so a ticked box always has a value behind it when queryReport reads it.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == periodCheck) {
            resetPeriodCheck(evt);
        } else if (evt.getSource() == categoryCheck) {
            resetCategoryCheck(evt);
        } else if (evt.getSource() == codeCheck) {
            focusCodeField(evt);
        } else if (evt.getSource() == productCheck) {
            resetProductCheck(evt);
        }
    }

    public void keyPressed(KeyEvent evt) {
    }

    /**
     * Key navigation in the list refreshes the export button; the detail table itself follows
     * through the selection listener.
     */
    public void keyReleased(KeyEvent evt) {
        if (evt.getSource() == reportTable) {
            refreshOnKeyReleased(evt);
        }
    }

    public void keyTyped(KeyEvent evt) {
    }

    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == reportTable) {
            openDetailOnDoubleClick(evt);
        }
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }
    
    private void openDetailOnDoubleClick(MouseEvent evt) {
        // Only a double click, with a report loaded and a row selected, opens the correction.
        if (evt.getClickCount() != 2 || report == null) {
            return;
        }
        int row = reportTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        // Here the number comes from the row's "numero" extra value and not from a table cell.
        int numero = (Integer) report.getExtra(row, "numero");
        new CostCorrectionDialog(this, false, numero);
    }
        
    private void refreshOnKeyReleased(KeyEvent evt) {
        updateExportButton();
    }

    private void exportReport(ActionEvent evt) {
        try {
            // Writes the current report through Informe's own export and proposes this file name.
            // It can only be reached while export is enabled, that is, while a report is present.
            report.exportar(this, "Informe_ListadoCorreccionesCosto.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void choosePeriod(ActionEvent evt) {
        // The current period is passed in as the starting value. A null result means the picker
        // was left without a choice, and nothing changes.
        VObtPeriodo d = new VObtPeriodo(this, null, period);
        if (d.get() == null) {
            return;
        }
        period = d.get();
        periodField.setText(period + "");
        // Ticking the box fires resetPeriodCheck, which now finds a period and leaves the box
        // ticked.
        periodCheck.setSelected(true);
    }

    private void queryReport(ActionEvent evt) {
        UtilI.commitEdits(this);
        
        // Filters that are off are sent as null for the period and the code, and as -1 for the
        // ids. With the category box ticked, exactly one of the category id and the subcategory id
        // is set; for example, a chosen subcategory 7 sends -1 and 7.
        Periodo p = null;
        int idCategoria = -1, idSubcategoria = -1, idProducto = -1;
        String codigo = null;
        
        if (periodCheck.isSelected()) {
            p = period;
        }
        if (categoryCheck.isSelected()) {
            if (category != null) {
                idCategoria = category.id;
            } else {
                idSubcategoria = subcategory.id;
            }
        }
        if (productCheck.isSelected()) {
            idProducto = product.id;
        }
        if (codeCheck.isSelected()) {
            // Empty code text is treated the same as an unticked code filter.
            if (codeField.getText().length() != 0) {
                codigo = codeField.getText();
            }
        }
        try {
            report = AppContext.ReportService.listCostCorrections(
                AppContext.Session, orderCombo.getSelectedIndex(), p, 
                idCategoria, idSubcategoria, idProducto, codigo
            );
        } catch (Exception ex) {
            // On failure, the earlier report and tables are kept and the export button state is
            // left as it was.
            UtilI.showError(this, ex);
            return;
        }
        // The four list widths and the two totals widths each add up to 100.
        int w[] = { 10, 10, 10, 70 };
        UtilI.fillTable(reportTable, w, report);
        // Scrolls the view far down so that the last rows of the new list are shown.
        tableScroll.getViewport().setViewPosition(
            new java.awt.Point(0, 1000000)
        );
        int w1[] = { 60, 40 };
        UtilI.fillTable(totalsTable, w1, report.getInfTotales());
        updateExportButton();
    }

    private void requeryFromField(ActionEvent evt) {
        // Enter in the code field runs the same query as the button; queryReport does not use the
        // event.
        queryReport((ActionEvent) null);
    }

    private void chooseCategory(ActionEvent evt) {
        CategoryTreeDialog d = new CategoryTreeDialog(
                this, true
        );
        if (d.getSelected() == null) {
            return;
        }
        // The tree returns either a category or a subcategory node. Storing one clears the other,
        // so queryReport sends only one id.
        if (d.isCategoryNode()) {
            category = (Category) d.getSelected();
            subcategory = null;
        } else {
            subcategory = (Subcategory) d.getSelected();
            category = null;
        }
        categoryField.setText(d.getSelectedText());
        // Ticking the box here passes resetCategoryCheck, since one of the two is now set.
        categoryCheck.setSelected(true);
    }

    private void resetCategoryCheck(ItemEvent evt) {
        // Unticks the box again when no category or subcategory was ever chosen, so the filter
        // cannot be turned on while empty.
        if (category == null && subcategory == null) {
            categoryCheck.setSelected(false);
        }
    }

    private void focusCodeField(ItemEvent evt) {
        if (codeCheck.isSelected()) {
            // Focus moves to the code field only when the filter is ticked, not when it is
            // cleared.
            codeField.requestFocus();
        }
    }

    private void chooseProduct(ActionEvent evt) {
        ProductSearchDialog d = new ProductSearchDialog(this, true);
        // A null product means the search closed without a pick, which leaves the previous product
        // and its checkbox as they were.
        if (d.getSelectedProduct() == null) {
            return;
        }
        product = d.getSelectedProduct();
        productField.setText(product + "");
        productCheck.setSelected(true);
    }

    private void resetProductCheck(ItemEvent evt) {
        // Undoes a tick made before any product was chosen.
        if (product == null) {
            productCheck.setSelected(false);
        }
    }

    private void resetPeriodCheck(ItemEvent evt) {
        // Undoes a tick made before any period was chosen.
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton categoryButton;
    private JButton queryButton;
    private JButton periodButton;
    private JButton exportButton;
    private JButton productButton;
    private JComboBox orderCombo;
    private JCheckBox categoryCheck;
    private JCheckBox codeCheck;
    private JCheckBox periodCheck;
    private JCheckBox productCheck;
    private JLabel orderLabel;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel tablePanel;
    private JPanel filterPanel;
    private JPanel buttonPanel;
    private JPanel detailPanel;
    private JScrollPane totalsScroll;
    private JScrollPane detailScroll;
    private JScrollPane tableScroll;
    private JTable detailTable;
    private JTable reportTable;
    private JTable totalsTable;
    private JTextField categoryField;
    private JTextField codeField;
    private JTextField periodField;
    private JTextField productField;
    // End of variables declaration//GEN-END:variables

}
