/*
 * Builds a purchases-by-item report filtered by any ticked mix of supplier, period, category or
 * single item, account, and code or description text, plus price view and sort order. The
 * standalone constructor starts with no filters and with the code filter ticked. The drill-down
 * constructor receives ids from CategoryPurchasesDialog, checks permission 1106, loads the
 * matching entities, ticks their checkboxes and runs the query at once. query reads only the
 * ticked filters, asks AppContext.ReportService for the report and, on success, records the
 * supplier, period and account it used. A double click on a row opens either an item sheet, chosen
 * by the row's type, or a DetailReportDialog built from those recorded filters.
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
import facturacion.ent.Account;
import facturacion.ent.Category;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Subcategory;
import facturacion.ent.Supplier2;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Like the category dialog, it is its own action, item and mouse listener, and routes each event
 * by comparing its source to a component.
 */
public class ItemPurchasesDialog extends JDialog implements ActionListener,
    ItemListener,MouseListener {

    /**
     * Current picker selections. category and item exclude each other: selectCategoryOrItem sets
     * one and nulls the other, and query prefers category when both are somehow set.
     */
    private Supplier2 proveedor;
    private Periodo periodo;
    private Category category;
    private Subcategory item;
    /**
     * Account chosen in the chart-of-accounts dialog; its id is sent as the account filter.
     */
    private Account placamiento;
    /**
     * Null until a query succeeds; the export button and the row drill-down depend on it.
     */
    private Informe report;
    
    /**
     * Supplier, period and account used by the last successful query (-1 or null meaning none).
     * The detail drill-down reads these instead of the live form.
     */
    private int appliedProveedor = -1;
    private Periodo appliedPeriod = null;
    private int appliedPlacamiento = -1;

    /**
     * Opens with no filters and no query. Ticking the code checkbox here fires onCodeCheckToggled,
     * which moves focus to the code field.
     */
    public ItemPurchasesDialog(JFrame parent, boolean modal) {
        super(parent,modal);
        initComponents();

        updateExportState();
        codeDescCheckBox.setSelected(true);

        UtilI.showWindow(this);
    }

    /**
     * Drill-down entry: -1 for appliedProveedor, categoria or item, and null for periodo, mean
     * that filter is not preset. Only DocumentTypes.WITH_TAX changes the price view; any other
     * value keeps "sin iva".
     */
    public ItemPurchasesDialog(JDialog parent, boolean modal,
        int appliedProveedor, Periodo periodo,
        int categoria, int item, int appliedTaxView){

        super(parent,modal);
        initComponents();

        // verify permission
        if (!Permiso.ok(1106)) {
            // Without the permission the dialog is disposed before any data is loaded or any query
            // runs.
            UtilI.showMessage(this,"No tiene permiso para ver compras por ítem");
            dispose();
            return;
        }

        try {
            // Each field is set before its checkbox is ticked, because the toggle handlers untick
            // a box whose selection is still null.
            if (appliedProveedor != -1) {
                proveedor = AppContext.CatalogService.getSupplier(AppContext.Session, appliedProveedor);
                supplierField.setText(proveedor.name);
                supplierCheckBox.setSelected(true);
            }

            // An item id takes precedence over a category id. Its label joins the parent
            // category's name and the item's name, so category "A" and item "B" show as "A->B".
            if (item != -1) {
                this.item = AppContext.CatalogService.getSubcategory(AppContext.Session, item);
                categoryField.setText(
                    AppContext.DataAccess.getCategory(AppContext.Session, this.item.categoryId).name +
                    "->" + this.item.name);
                categoryCheckBox.setSelected(true);
            } else if (categoria != -1) {
                this.category = AppContext.DataAccess.getCategory(AppContext.Session, categoria);
                categoryField.setText(this.category.name);
                categoryCheckBox.setSelected(true);
            }

        } catch (Exception ex) {
            // Any failed lookup shows the error and disposes the dialog, so no partial filter set
            // is ever queried.
            UtilI.showError(this, ex);
            dispose();
            return;
        }

        // The period is taken as given, with no lookup, and ticked like the other filters.
        if (periodo != null) {
            this.periodo = periodo;
            periodField.setText("" + periodo);
            periodCheckBox.setSelected(true);
        }

        if (appliedTaxView == DocumentTypes.WITH_TAX) {
            withTaxRadio.setSelected(true);
        }

        // The event is null here; onQueryClicked ignores it. A failed query leaves report null, so
        // the following updateExportState keeps Export disabled.
        onQueryClicked(null);
        updateExportState();

        UtilI.showWindow(this);
    }

    /**
     * Keeps Export enabled only while a report exists.
     */
    private void updateExportState(){
        exportButton.setEnabled(report!=null);
    }

    /**
     * Lays out the filter form inside a scroll pane, with the query buttons below it and a totals
     * table to its right, all above the item table. A radio pair under the table picks what a
     * double click opens.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc=" Generated Code "> 
        taxViewGroup = new ButtonGroup();
        detailModeGroup = new ButtonGroup();
        mainPanel = new JPanel();
        tablePanel = new JPanel();
        tableScrollPane = new JScrollPane();
        itemTable = new JTable();
        optionsPanel = new JPanel();
        summaryScrollPane = new JScrollPane();
        summaryTable = new JTable();
        contentPanel = new JPanel();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        filterScrollPane = new JScrollPane();
        filterPanel = new JPanel();
        selectItemButton = new JButton();
        selectSupplierButton = new JButton();
        supplierField = new JTextField();
        selectPeriodButton = new JButton();
        periodField = new JTextField();
        categoryField = new JTextField();
        categoryCheckBox = new JCheckBox();
        periodCheckBox = new JCheckBox();
        supplierCheckBox = new JCheckBox();
        sortComboBox = new JComboBox();
        sortLabel = new JLabel();
        taxViewLabel = new JLabel();
        withoutTaxRadio = new JRadioButton();
        withTaxRadio = new JRadioButton();
        codeDescCheckBox = new JCheckBox();
        codeField = new JTextField();
        accountCheckBox = new JCheckBox();
        accountField = new JTextField();
        selectAccountButton = new JButton();
        accountNoteLabel = new JLabel();
        detailPanel = new JPanel();
        doubleClickLabel = new JLabel();
        viewItemSheetRadio = new JRadioButton();
        viewPurchaseDetailRadio = new JRadioButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Compras por Ítem");
        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        tablePanel.setBorder(BorderFactory.createTitledBorder(null, "Compras por Ítem", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        tablePanel.setLayout(new BorderLayout());

        // Both tables start empty; query fills their rows and columns from the report.
        itemTable.setModel(new DefaultTableModel(new Object[][] {

            }, new String[] {

            }));
        itemTable.addMouseListener(this);
        tableScrollPane.setViewportView(itemTable);

        tablePanel.add(tableScrollPane, BorderLayout.CENTER);

        mainPanel.add(tablePanel, BorderLayout.CENTER);

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(673, 257));
        optionsPanel.setLayout(new BorderLayout());

        summaryScrollPane.setPreferredSize(new Dimension(225, 402));
        summaryTable.setModel(new DefaultTableModel(new Object[][] {

            }, new String[] {

            }));
        summaryScrollPane.setViewportView(summaryTable);

        optionsPanel.add(summaryScrollPane, BorderLayout.EAST);

        contentPanel.setLayout(new BorderLayout());

        buttonPanel.setLayout(new FlowLayout(0, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Absolute layout: each filter control sits at fixed x, y coordinates, with -1 keeping its
        // preferred size.
        filterScrollPane.setBorder(null);
        filterPanel.setLayout(new AbsoluteLayout());

        selectItemButton.setText("...");
        selectItemButton.addActionListener(this);
        filterPanel.add(selectItemButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 90, -1, -1));

        selectSupplierButton.setText("...");
        selectSupplierButton.addActionListener(this);
        filterPanel.add(selectSupplierButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 36, -1, -1));

        supplierField.setEditable(false);
        filterPanel.add(supplierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 279, -1));

        selectPeriodButton.setText("...");
        selectPeriodButton.addActionListener(this);
        filterPanel.add(selectPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        periodField.setEditable(false);
        filterPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        categoryField.setEditable(false);
        filterPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 279, -1));

        categoryCheckBox.setText("Categoría");
        categoryCheckBox.addItemListener(this);
        filterPanel.add(categoryCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        periodCheckBox.setText("Período");
        periodCheckBox.addItemListener(this);
        filterPanel.add(periodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        supplierCheckBox.setText("Proveedor");
        supplierCheckBox.addItemListener(this);
        filterPanel.add(supplierCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        // The selected index is passed to the report service unchanged (0 = "Monto" through 3 =
        // "Cantidad"), so the entry order is part of the request.
        sortComboBox.setModel(new DefaultComboBoxModel(new String[] { "Monto", "Ítem (nombre)", "Ítem (código)", "Cantidad" }));
        filterPanel.add(sortComboBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        sortLabel.setText("Ordenamiento");
        filterPanel.add(sortLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 9, -1, -1));

        taxViewLabel.setText("Vista de Precios");
        filterPanel.add(taxViewLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 174, -1, -1));

        taxViewGroup.add(withoutTaxRadio);
        withoutTaxRadio.setSelected(true);
        withoutTaxRadio.setText("sin iva");
        filterPanel.add(withoutTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, -1, -1));

        taxViewGroup.add(withTaxRadio);
        withTaxRadio.setText("con iva");
        filterPanel.add(withTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 171, -1, -1));

        codeDescCheckBox.setText("Código / desc.");
        codeDescCheckBox.addItemListener(this);
        filterPanel.add(codeDescCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        // Pressing Enter in the code field runs the query directly, through onCodeFieldAction.
        codeField.addActionListener(this);
        filterPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 117, -1));

        accountCheckBox.setText("Cuenta Contable");
        accountCheckBox.addItemListener(this);
        filterPanel.add(accountCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        accountField.setEditable(false);
        filterPanel.add(accountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 279, -1));

        selectAccountButton.setText("...");
        selectAccountButton.addActionListener(this);
        filterPanel.add(selectAccountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 117, -1, -1));

        accountNoteLabel.setText("cta ctbe no incluirá invoices");
        filterPanel.add(accountNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 144, -1, -1));

        filterScrollPane.setViewportView(filterPanel);

        contentPanel.add(filterScrollPane, BorderLayout.CENTER);

        optionsPanel.add(contentPanel, BorderLayout.CENTER);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        // Alignment 2 is FlowLayout.RIGHT.
        detailPanel.setLayout(new FlowLayout(2));

        doubleClickLabel.setText("Al hacer doble click en producto :   ");
        detailPanel.add(doubleClickLabel);

        // Exclusive choice read by onRowDoubleClicked; "ver su ficha" starts selected.
        detailModeGroup.add(viewItemSheetRadio);
        viewItemSheetRadio.setSelected(true);
        viewItemSheetRadio.setText("ver su ficha");
        detailPanel.add(viewItemSheetRadio);

        detailModeGroup.add(viewPurchaseDetailRadio);
        viewPurchaseDetailRadio.setText("ver detalles de compra");
        detailPanel.add(viewPurchaseDetailRadio);

        mainPanel.add(detailPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
        // </editor-fold>
    }//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == queryButton) {
            onQueryClicked(e);
        } else if (e.getSource() == exportButton) {
            exportReport(e);
        } else if (e.getSource() == selectItemButton) {
            selectCategoryOrItem(e);
        } else if (e.getSource() == selectSupplierButton) {
            selectSupplier(e);
        } else if (e.getSource() == selectPeriodButton) {
            selectPeriod(e);
        } else if (e.getSource() == codeField) {
            onCodeFieldAction(e);
        } else if (e.getSource() == selectAccountButton) {
            selectAccount(e);
        }
    }

    /**
     * Each checkbox fires on both select and deselect; the guards act only when the matching
     * selection is missing.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == categoryCheckBox) {
            onCategoryToggled(e);
        } else if (e.getSource() == periodCheckBox) {
            onPeriodToggled(e);
        } else if (e.getSource() == supplierCheckBox) {
            onSupplierToggled(e);
        } else if (e.getSource() == codeDescCheckBox) {
            onCodeCheckToggled(e);
        } else if (e.getSource() == accountCheckBox) {
            onAccountToggled(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == itemTable) {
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
     * The category checkbox can stay ticked only once a category or an item has been picked, which
     * lets query rely on one of them being non-null.
     */
    private void onCategoryToggled(ItemEvent evt) {//GEN-FIRST:event_onCategoryToggled
        if (category == null && item == null) {
            categoryCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_onCategoryToggled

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
     * Errors from writing the HTML export are shown to the user, not thrown.
     */
    private void exportReport(ActionEvent evt) {//GEN-FIRST:event_exportReport
        try {
            report.exportar(this,"Informe_ComprasPorItem.html");
        } catch (Exception ex) {
            UtilI.showError(this,ex);
        }
    }//GEN-LAST:event_exportReport

    /**
     * The tree dialog returns either a category node or an item node. The selection is cast to
     * match, the other field is cleared so query sends only one of the two ids, and the label text
     * comes from the dialog.
     */
    private void selectCategoryOrItem(ActionEvent evt) {//GEN-FIRST:event_selectCategoryOrItem
        CategoryTreeDialog categoryDialog =
            new CategoryTreeDialog(this, true);
        if (categoryDialog.getSelected() == null) {
            return;
        }
        
        if (categoryDialog.isCategoryNode()) {
            category = (Category) categoryDialog.getSelected();
            item = null;
        } else {
            item = (Subcategory) categoryDialog.getSelected();
            category = null;
        }
        categoryField.setText(categoryDialog.getSelectedText());
        categoryCheckBox.setSelected(true);
    }//GEN-LAST:event_selectCategoryOrItem

    /**
     * The period dialog opens preset with the current period; null means nothing was chosen.
     * periodo is stored before the checkbox is ticked so onPeriodToggled keeps it.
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
     * A null result leaves the supplier unchanged; the supplier is stored before its checkbox is
     * ticked for the same reason as in selectPeriod.
     */
    private void selectSupplier(ActionEvent evt) {//GEN-FIRST:event_selectSupplier

        SupplierSelectDialog supplierDialog =
            new SupplierSelectDialog(this, true);
        if (supplierDialog.getSelected() == null) {
            return;
        }
        proveedor = (Supplier2) supplierDialog.getSelected();
        supplierField.setText(proveedor.name);
        supplierCheckBox.setSelected(true);
    }//GEN-LAST:event_selectSupplier

    /**
     * The row index is used as a report row to read the hidden "IdProducto" value. In sheet mode
     * the row's "Tipo" value picks the dialog (0, 4, 1 or 2); any other value opens nothing. In
     * detail mode the applied supplier, period and account are passed, with -1 for the two
     * arguments between them, so the details match the displayed rows.
     */
    private void onRowDoubleClicked(MouseEvent evt) {//GEN-FIRST:event_onRowDoubleClicked
        if (evt.getClickCount() != 2) {
            return;
        }

        int row = itemTable.getSelectedRow();
        if (row == -1) {
            return;
        }

        int producto = (Integer) report.getExtra(row,"IdProducto");

        if (viewItemSheetRadio.isSelected()) {
            // the item type decides which detail dialog opens
            int type = (Integer)report.getExtra(row,"Tipo");
            if (type == 0){
                new ProductDetailDialog(this,false,producto);
            }else if (type == 4){
                new ComplexProductEditor(this,false,producto);
            }else if (type == 1){
                new SurchargeDialog3(this,false,producto);
            }else if (type == 2){
                new ComponentSheet(this,false,producto);
            }
        } else {
            new DetailReportDialog(this,false,
                appliedProveedor,appliedPeriod,producto,-1,-1,appliedPlacamiento);
        }
    }//GEN-LAST:event_onRowDoubleClicked

    /**
     * The event is unused, so the drill-down constructor can call this with null.
     */
    private void onQueryClicked(ActionEvent evt) {//GEN-FIRST:event_onQueryClicked
        query();
    }//GEN-LAST:event_onQueryClicked

    /**
     * UtilI.commitEdits runs before any form field is read.
     */
    private void query() {
        UtilI.commitEdits(this);

        // When the category filter is ticked, exactly one id is sent and the other stays -1. For
        // example, category 7 gives productoCategoria 7 and productoItem -1, while a picked item
        // 15 gives -1 and 15.
        int productoCategoria = -1;
        int productoItem = -1;
        if (categoryCheckBox.isSelected()) {
            if (category != null) {
                productoCategoria = category.id;
            } else {
                productoItem = item.id;
            }
        }
        // These locals shadow the fields of the same names; the fields are updated only after a
        // successful build.
        int appliedProveedor = -1;
        Periodo appliedPeriod = null;
        String appliedDesc = null;

        if (supplierCheckBox.isSelected()) {
            appliedProveedor = proveedor.id;
        }

        if (periodCheckBox.isSelected()) {
            appliedPeriod = periodo;
        }

        // Text counts only when the box is ticked and the field isn't empty; an empty field means
        // no text filter rather than a match on empty text.
        if (codeDescCheckBox.isSelected() &&
            codeField.getText().length() != 0) {
            appliedDesc = codeField.getText();
        }

        int appliedTaxView = DocumentTypes.WITHOUT_TAX;
        if (withTaxRadio.isSelected()) {
            appliedTaxView = DocumentTypes.WITH_TAX;
        }

        // placamiento.id is read only when ticked, and onAccountToggled keeps the box unticked
        // while no account is chosen.
        int appliedPlacamiento = -1;
        if (accountCheckBox.isSelected()) {
            appliedPlacamiento = placamiento.id;
        }

        // On failure the error is shown and the method returns, leaving the previous report,
        // tables and applied filters unchanged.
        try {
            report = AppContext.ReportService.buildReport(AppContext.Session,
                sortComboBox.getSelectedIndex(),
                appliedProveedor,appliedPeriod,
                productoCategoria,productoItem,appliedDesc,
                appliedTaxView,-1,appliedPlacamiento);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        this.appliedProveedor = appliedProveedor;
        this.appliedPeriod = appliedPeriod;
        this.appliedPlacamiento = appliedPlacamiento;

        // Relative widths for the item table's columns, summing to 100; the totals table uses 60
        // and 40.
        int[] widths = {11,56,11,11,11};
        UtilI.fillTable(itemTable, widths, report);

        int[] summaryWidths = {60, 40};
        UtilI.fillTable(summaryTable, summaryWidths, report.getInfTotales());

        updateExportState();
    }

    /**
     * Re-syncs Export with the current report, and when the box is ticked moves focus to the code
     * field so the user can type at once.
     */
    private void onCodeCheckToggled(ItemEvent evt) {//GEN-FIRST:event_onCodeCheckToggled
        updateExportState();

        if (codeDescCheckBox.isSelected()) {
            codeField.requestFocus();
        }
    }//GEN-LAST:event_onCodeCheckToggled

    /**
     * Runs the query even if the code checkbox is unticked, in which case query ignores the typed
     * text.
     */
    private void onCodeFieldAction(ActionEvent evt) {//GEN-FIRST:event_onCodeFieldAction
        query();
    }//GEN-LAST:event_onCodeFieldAction

    /**
     * The account filter can't be ticked before an account is picked; unticking is always allowed.
     */
    private void onAccountToggled(ItemEvent evt) {//GEN-FIRST:event_onAccountToggled
        if (placamiento == null) {
            accountCheckBox.setSelected(false);
        }
    }//GEN-LAST:event_onAccountToggled

    /**
     * A null result means no account was chosen. The account is stored before its checkbox is
     * ticked so onAccountToggled keeps it ticked.
     */
    private void selectAccount(ActionEvent evt) {//GEN-FIRST:event_onSelectAccount
        ChartAccountDialog accountDialog = new ChartAccountDialog(this, true);
        if (accountDialog.getSelectedAccount() == null) {
            return;
        }
        placamiento = accountDialog.getSelectedAccount();
        accountField.setText(placamiento.name);
        accountCheckBox.setSelected(true);
    }//GEN-LAST:event_onSelectAccount

    private javax.swing.JButton selectItemButton;
    private javax.swing.JButton selectSupplierButton;

    private javax.swing.JButton queryButton;
    private javax.swing.JButton selectAccountButton;

    private javax.swing.JButton selectPeriodButton;
    private javax.swing.JButton exportButton;
    private javax.swing.ButtonGroup detailModeGroup;
    private javax.swing.ButtonGroup taxViewGroup;
    private javax.swing.JComboBox sortComboBox;
    private javax.swing.JCheckBox categoryCheckBox;
    private javax.swing.JCheckBox supplierCheckBox;
    private javax.swing.JCheckBox codeDescCheckBox;
    private javax.swing.JCheckBox accountCheckBox;
    private javax.swing.JCheckBox periodCheckBox;
    private javax.swing.JLabel sortLabel;
    private javax.swing.JLabel doubleClickLabel;
    private javax.swing.JLabel taxViewLabel;
    private javax.swing.JLabel accountNoteLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel detailPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JScrollPane summaryScrollPane;
    private javax.swing.JScrollPane filterScrollPane;
    private javax.swing.JRadioButton viewPurchaseDetailRadio;
    private javax.swing.JRadioButton viewItemSheetRadio;
    private javax.swing.JRadioButton withTaxRadio;
    private javax.swing.JRadioButton withoutTaxRadio;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JTable itemTable;
    private javax.swing.JTable summaryTable;
    private javax.swing.JTextField supplierField;
    private javax.swing.JTextField accountField;
    private javax.swing.JTextField codeField;
    private javax.swing.JTextField periodField;
    private javax.swing.JTextField categoryField;
    // End of variables declaration//GEN-END:variables

}
