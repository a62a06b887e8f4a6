/*
 * Builds a purchases-by-category report for one classification, optionally narrowed to a supplier
 * and a period, with prices shown with or without tax. The constructor loads the classification
 * with id 1 as the starting choice; if that fails, the dialog is disposed without being shown. The
 * picker handlers store the chosen supplier, period or classification in fields and tick the
 * matching checkbox. query reads only the ticked filters, asks AppContext.ReportService for the
 * report, fills the main and totals tables, and, only on success, records the filters it used. A
 * double click on a row opens ItemPurchasesDialog with those recorded filters and the row's
 * category, and Export stays disabled until a report exists.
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Classification;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Supplier2;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * The dialog is its own action, item and mouse listener, and each callback routes by comparing the
 * event source to a component by identity.
 */
public class CategoryPurchasesDialog extends JDialog implements ActionListener,
    ItemListener,MouseListener {

    /**
     * Current picker selections, which can differ from what the last query used; each stays null
     * until its picker returns a value.
     */
    private Supplier2 proveedor;
    private Periodo periodo;
    /**
     * Set in the constructor and replaced only by a non-null pick, so query can read
     * clasificacion.id once construction has succeeded.
     */
    private Classification clasificacion;
    /**
     * Null until the first successful query; exportReport and onRowDoubleClicked both read it.
     */
    private Informe report;
    /**
     * Filters used by the last successful query, where -1 or null means no filter. The drill-down
     * uses these rather than the live checkboxes, so it matches the rows on screen even if the
     * user has changed filters since.
     */
    private int appliedProveedor = -1;
    private Periodo appliedPeriod = null;
    private int appliedViewType = -1;

    public CategoryPurchasesDialog(JFrame parent, boolean modal) {
        super(parent,modal);
        initComponents();
        
        // If this load fails, the error is shown and the dialog is disposed, and the return skips
        // showing the window.
        try {
            clasificacion = AppContext.DataAccess.getClassification(AppContext.Session, 1);
            classificationField.setText(clasificacion.name);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            dispose();
            return;
        }

        // report is still null here, so Export starts disabled.
        updateExportState();

        UtilI.showWindow(this);
    }

    /**
     * Export is enabled exactly when a report exists; this runs at construction and after each
     * successful query.
     */
    private void updateExportState(){
        exportButton.setEnabled(report!=null);
    }

    /**
     * Lays out a filter form on the left of the options panel and a totals table on its right,
     * above the category table.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc=" Generated Code "> 
        taxViewGroup = new ButtonGroup();
        mainPanel = new JPanel();
        tablePanel = new JPanel();
        tableScrollPane = new JScrollPane();
        categoryTable = new JTable();
        optionsPanel = new JPanel();
        filterPanel = new JPanel();
        supplierButton = new JButton();
        supplierField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        supplierCheckBox = new JCheckBox();
        periodCheckBox = new JCheckBox();
        sortComboBox = new JComboBox();
        sortLabel = new JLabel();
        classificationLabel = new JLabel();
        classificationField = new JTextField();
        selectClassificationButton = new JButton();
        taxViewLabel = new JLabel();
        withoutTaxRadio = new JRadioButton();
        withTaxRadio = new JRadioButton();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        summaryScrollPane = new JScrollPane();
        summaryTable = new JTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Compras por Categoría");
        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        tablePanel.setBorder(BorderFactory.createTitledBorder(null, "Compras por Categoría", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        tablePanel.setLayout(new BorderLayout());

        // Both tables start with empty models; their rows and columns come from the report when
        // query fills them.
        categoryTable.setModel(new DefaultTableModel(new Object[][] {

            }, new String[] {

            }));
        // mouseClicked sends clicks on this table to onRowDoubleClicked, which ignores anything
        // but a double click.
        categoryTable.addMouseListener(this);
        tableScrollPane.setViewportView(categoryTable);

        tablePanel.add(tableScrollPane, BorderLayout.CENTER);

        mainPanel.add(tablePanel, BorderLayout.CENTER);

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(673, 211));
        optionsPanel.setLayout(new BorderLayout());

        // Absolute layout: each filter control is placed at fixed x, y coordinates, with -1
        // keeping its preferred size.
        filterPanel.setLayout(new AbsoluteLayout());

        supplierButton.setText("...");
        supplierButton.addActionListener(this);
        filterPanel.add(supplierButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        supplierField.setEditable(false);
        filterPanel.add(supplierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filterPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        periodField.setEditable(false);
        filterPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        periodCheckBox.setText("Período");
        periodCheckBox.addItemListener(this);
        filterPanel.add(periodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        supplierCheckBox.setText("Proveedor");
        supplierCheckBox.addItemListener(this);
        filterPanel.add(supplierCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        // query passes the selected index straight to the report service (0 = "Categoría", 1 =
        // "Monto"), so reordering these entries changes the sort that is requested.
        sortComboBox.setModel(new DefaultComboBoxModel(new String[] { "Categoría", "Monto" }));
        filterPanel.add(sortComboBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 216, -1));

        sortLabel.setText("Ordenamiento");
        filterPanel.add(sortLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        classificationLabel.setText("Clasificación");
        filterPanel.add(classificationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

        classificationField.setEditable(false);
        classificationField.addActionListener(this);
        filterPanel.add(classificationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 216, -1));

        selectClassificationButton.setText("...");
        selectClassificationButton.addActionListener(this);
        filterPanel.add(selectClassificationButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 90, -1, -1));

        taxViewLabel.setText("Vista de Precios");
        filterPanel.add(taxViewLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 120, -1, -1));

        // The button group makes the two price views exclusive; "sin iva" starts selected, and
        // query maps the radios to a DocumentTypes constant.
        taxViewGroup.add(withoutTaxRadio);
        withoutTaxRadio.setSelected(true);
        withoutTaxRadio.setText("sin iva");
        filterPanel.add(withoutTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, -1, -1));

        taxViewGroup.add(withTaxRadio);
        withTaxRadio.setText("con iva");
        filterPanel.add(withTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 117, -1, -1));

        // Alignment 0 is FlowLayout.LEFT, with a 5-pixel horizontal gap and a 1-pixel vertical
        // gap.
        buttonPanel.setLayout(new FlowLayout(0, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 153, 396, 27));

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        summaryScrollPane.setPreferredSize(new Dimension(225, 402));
        summaryTable.setModel(new DefaultTableModel(new Object[][] {

            }, new String[] {

            }));
        summaryScrollPane.setViewportView(summaryTable);

        optionsPanel.add(summaryScrollPane, BorderLayout.EAST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
        // </editor-fold>
    }//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == supplierButton) {
            onSupplierSelect(e);
        } else if (e.getSource() == periodButton) {
            selectPeriod(e);
        } else if (e.getSource() == classificationField) {
            onClassificationEdited(e);
        } else if (e.getSource() == selectClassificationButton) {
            selectClassification(e);
        } else if (e.getSource() == queryButton) {
            query(e);
        } else if (e.getSource() == exportButton) {
            exportReport(e);
        }
    }

    /**
     * Checkboxes fire on both select and deselect; the toggle handlers act only when the matching
     * selection is still null.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == periodCheckBox) {
            onPeriodToggled(e);
        } else if (e.getSource() == supplierCheckBox) {
            onSupplierToggled(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == categoryTable) {
            onRowDoubleClicked(e);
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
     * A null selection after the list dialog returns means nothing was chosen, and the current
     * classification is kept.
     */
    private void selectClassification(ActionEvent evt) {//GEN-FIRST:event_selectClassificationButtonActionPerformed
        ClassificationListDialog classificationDialog = new ClassificationListDialog(this, true);
        if (classificationDialog.getSelectedValue() == null) {
            return;
        }

        clasificacion = classificationDialog.getSelectedValue();
        classificationField.setText(clasificacion.name);
}//GEN-LAST:event_selectClassificationButtonActionPerformed

    private void onClassificationEdited(ActionEvent evt) {//GEN-FIRST:event_onClassificationEdited
}//GEN-LAST:event_onClassificationEdited

    /**
     * A period filter can't be ticked before a period is picked: ticking it while periodo is null
     * unticks it again. Unticking is always allowed.
     */
    private void onPeriodToggled(ItemEvent evt) {//GEN-FIRST:event_onPeriodToggled
        if (periodo == null) {
            periodCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_onPeriodToggled

    private void onSupplierToggled(ItemEvent evt) {//GEN-FIRST:event_onSupplierToggled
        if (proveedor == null) {
            supplierCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_onSupplierToggled

    /**
     * Export is reachable only while the button is enabled, which updateExportState ties to a
     * non-null report; export errors are shown, not thrown.
     */
    private void exportReport(ActionEvent evt) {//GEN-FIRST:event_exportReport
        try {
            report.exportar(this,"Informe_ComprasPorCategoria.html");
        } catch (Exception ex) {
            UtilI.showError(this,ex);
        }
    }//GEN-LAST:event_exportReport

    /**
     * The period dialog opens preset with the current period, and a null result leaves everything
     * unchanged. periodo is assigned before the checkbox is ticked; otherwise onPeriodToggled
     * would see null and untick it.
     */
    private void selectPeriod(ActionEvent evt) {//GEN-FIRST:event_selectPeriod
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, periodo);
        if (periodDialog.get() == null) {
            return;
        }
        periodo = periodDialog.get();
        periodField.setText(periodo + "");
        periodCheckBox.setSelected(true);
}//GEN-LAST:event_selectPeriod

    /**
     * Same pattern as selectPeriod: store the supplier first, then tick the checkbox, so
     * onSupplierToggled keeps it ticked.
     */
    private void onSupplierSelect(ActionEvent evt) {//GEN-FIRST:event_onSupplierSelect
        SupplierSelectDialog supplierDialog =
            new SupplierSelectDialog(this, true);
        if (supplierDialog.getSelected() == null) {
            return;
        }
        proveedor = (Supplier2) supplierDialog.getSelected();
        supplierField.setText(proveedor.name);
        supplierCheckBox.setSelected(true);
    }//GEN-LAST:event_onSupplierSelect

    /**
     * The clicked row's index is used as a report row, and the category id is read from the
     * report's hidden "IdCategoria" value for that row. The item dialog gets the applied supplier,
     * period and tax view, with -1 for the item argument. For example, if the last query used
     * supplier 12 and the user has since unticked Proveedor, the drill-down still filters by 12.
     */
    private void onRowDoubleClicked(MouseEvent evt) {//GEN-FIRST:event_onRowDoubleClicked
        if (evt.getClickCount() != 2) {
            return;
        }

        int row = categoryTable.getSelectedRow();
        if (row == -1) {
            return;
        }

        int categoria = (Integer) report.getExtra(row,"IdCategoria");

        new ItemPurchasesDialog(this,false,
            appliedProveedor,appliedPeriod,
            categoria,-1,appliedViewType);
    }//GEN-LAST:event_onRowDoubleClicked

    /**
     * Each filter is read from the ticked checkboxes: -1 or null means no filter. proveedor.id is
     * safe to read only because the toggle handlers keep the checkbox unticked while proveedor is
     * null.
     */
    private void query(ActionEvent evt) {//GEN-FIRST:event_query
        int appliedViewProveedor = -1;
        if (supplierCheckBox.isSelected()) {
            appliedViewProveedor = proveedor.id;
        }
        Periodo appliedViewPeriod = null;
        if (periodCheckBox.isSelected()) {
            appliedViewPeriod = periodo;
        }

        int viewType = DocumentTypes.WITHOUT_TAX;
        if (withTaxRadio.isSelected()) {
            viewType = DocumentTypes.WITH_TAX;
        }

        // On failure the error is shown and the method returns before touching the applied fields
        // or tables, so the previous report and its drill-down stay consistent.
        try{
            report = AppContext.ReportService.buildReport(AppContext.Session,
                sortComboBox.getSelectedIndex(),clasificacion.id,
                appliedViewProveedor,appliedViewPeriod,viewType);
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return;
        }

        // The filters are recorded only after the report is built, so the double-click drill-down
        // always reflects the rows that are displayed.
        appliedProveedor = appliedViewProveedor;
        appliedPeriod = appliedViewPeriod;
        appliedViewType = viewType;

        // Relative column widths for the category table, summing to 100; the totals table below
        // uses 60 and 40.
        int[] widths = {76,12,12};
        UtilI.fillTable(categoryTable,widths,report);

        int[] widths_ = {60,40};
        UtilI.fillTable(summaryTable,widths_,report.getInfTotales());

        updateExportState();
    }//GEN-LAST:event_query

    private javax.swing.JButton selectClassificationButton;
    private javax.swing.JButton supplierButton;

    private javax.swing.JButton queryButton;
    private javax.swing.JButton periodButton;
    private javax.swing.JButton exportButton;
    private javax.swing.ButtonGroup taxViewGroup;
    private javax.swing.JComboBox sortComboBox;
    private javax.swing.JCheckBox supplierCheckBox;
    private javax.swing.JCheckBox periodCheckBox;
    private javax.swing.JLabel sortLabel;
    private javax.swing.JLabel classificationLabel;
    private javax.swing.JLabel taxViewLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane summaryScrollPane;
    private javax.swing.JRadioButton withTaxRadio;
    private javax.swing.JRadioButton withoutTaxRadio;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JTable categoryTable;
    private javax.swing.JTable summaryTable;
    private javax.swing.JTextField classificationField;
    private javax.swing.JTextField supplierField;
    private javax.swing.JTextField periodField;

    // End of variables declaration//GEN-END:variables

}
