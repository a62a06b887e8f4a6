/*
 * Lets the user pick report filters (supplier, period, category or subcategory, item or I.L.,
 * code/description text), an ordering and a price view, then queries AppContext.ReportService and
 * fills a detail table and a totals table from the returned report. The dialog is its own action,
 * item and mouse listener, and dispatches each event to a private handler by comparing the event
 * source. Each "..." chooser stores its value in a field and ticks the matching checkbox. The
 * checkbox handlers untick any box whose value is still unset. The report field is assigned only
 * by loadDetails. Export, double-click and product correction read it, and updateButtonStates
 * keeps the export and fix buttons in step with it and with the table selection.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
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
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import facturacion.ent.Supplier2;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

public class InvoiceDetailDialog3 extends JDialog implements ActionListener, ItemListener, MouseListener {

    private Supplier2 supplier;
    private Periodo period;
    /**
     * Top-level Category picked in the tree dialog. After a pick, exactly one of product and
     * category is non-null, and loadDetails tests product first to decide whether a category id or
     * a subcategory id is sent.
     */
    private Category product;
    private Subcategory category;
    private Product2 item;
    /**
     * Result of the last successful query, null until then, which keeps export disabled. Row
     * indexes taken from detailTable are used directly to read its values and extras.
     */
    private Informe report;
    private JButton categoryButton;
    private JButton queryButton;
    private JButton fixProductButton;
    private JButton periodButton;
    private JButton exportButton;
    private ButtonGroup descriptionGroup;
    private ButtonGroup priceGroup;
    private JButton itemButton;
    private JButton supplierButton;
    private JComboBox orderCombo;
    private JCheckBox categoryCheck;
    private JCheckBox codeCheck;
    private JCheckBox ilCheck;
    private JCheckBox periodCheck;
    private JCheckBox itemCheck;
    private JCheckBox supplierCheck;
    private JLabel orderLabel;
    private JLabel priceViewLabel;
    private JPanel mainPanel;
    private JPanel detailPanel;
    private JPanel optionsPanel;
    private JPanel filterPanel;
    private JPanel buttonPanel;
    private JPanel fixPanel;
    private JScrollPane totalScroll;
    private JRadioButton docDescRadio;
    private JRadioButton officialDescRadio;
    private JRadioButton withIvaRadio;
    private JRadioButton withoutIvaRadio;
    private JRadioButton asIsRadio;
    private JScrollPane detailScroll;
    private JTable detailTable;
    private JTable totalTable;
    private JTextField categoryField;
    private JTextField codeField;
    private JTextField periodField;
    private JTextField itemField;
    private JTextField supplierField;

    /**
     * Ticking codeCheck happens after the item listener is attached, so it already runs
     * onCodeToggle and requests focus for the code field.
     */
    public InvoiceDetailDialog3(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        detailTable.getSelectionModel().addListSelectionListener(new InvoiceDetailSelectionListener(this));
        updateButtonStates();
        codeCheck.setSelected(true);
        UtilI.showWindow(this, 950, -1);
    }

    /**
     * Export needs a report. The fix button needs a selected row, and a failed Permiso.ok(2200)
     * check disables it even when a row is selected.
     */
    final void updateButtonStates() {
        exportButton.setEnabled(report != null);
        int selectedRow = detailTable.getSelectedRow();
        fixProductButton.setEnabled(selectedRow != -1);
        if (!Permiso.ok(2200)) {
            fixProductButton.setEnabled(false);
        }
    }

    /**
     * This method is called from within the constructor to initialize the dialog.
     */
    private void initComponents() {
        priceGroup = new ButtonGroup();
        descriptionGroup = new ButtonGroup();
        mainPanel = new JPanel();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();
        fixPanel = new JPanel();
        fixProductButton = new JButton();
        optionsPanel = new JPanel();
        filterPanel = new JPanel();
        supplierButton = new JButton();
        supplierField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        periodCheck = new JCheckBox();
        supplierCheck = new JCheckBox();
        itemButton = new JButton();
        itemField = new JTextField();
        itemCheck = new JCheckBox();
        orderCombo = new JComboBox();
        orderLabel = new JLabel();
        priceViewLabel = new JLabel();
        asIsRadio = new JRadioButton();
        withIvaRadio = new JRadioButton();
        withoutIvaRadio = new JRadioButton();
        categoryCheck = new JCheckBox();
        categoryField = new JTextField();
        categoryButton = new JButton();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        codeCheck = new JCheckBox();
        codeField = new JTextField();
        docDescRadio = new JRadioButton();
        officialDescRadio = new JRadioButton();
        ilCheck = new JCheckBox();
        totalScroll = new JScrollPane();
        totalTable = new JTable();

        // Disposing rather than hiding frees the dialog and its report when the window is closed.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Informe de Detalles de Invoices");

        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de Compras", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255))); // NOI18N
        detailPanel.setLayout(new BorderLayout());

        // Both tables start with no columns or rows; loadDetails refills them from the report.
        detailTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
        // Registered so that double clicks on a row reach onTableClick.
        detailTable.addMouseListener(this);
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, BorderLayout.CENTER);

        fixPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        fixProductButton.setText("Corregir Producto en detalle");
        fixProductButton.addActionListener(this);
        fixPanel.add(fixProductButton);

        detailPanel.add(fixPanel, BorderLayout.SOUTH);

        mainPanel.add(detailPanel, BorderLayout.CENTER);

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255))); // NOI18N
        optionsPanel.setPreferredSize(new Dimension(673, 270));
        optionsPanel.setLayout(new BorderLayout());

        filterPanel.setLayout(new AbsoluteLayout());

        supplierButton.setText("...");
        supplierButton.addActionListener(this);
        filterPanel.add(supplierButton, new AbsoluteConstraints(423, 36, -1, -1));

        supplierField.setEditable(false);
        filterPanel.add(supplierField, new AbsoluteConstraints(135, 36, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filterPanel.add(periodButton, new AbsoluteConstraints(306, 63, -1, -1));

        periodField.setEditable(false);
        filterPanel.add(periodField, new AbsoluteConstraints(135, 63, 171, -1));

        periodCheck.setText("Período");
        periodCheck.addItemListener(this);
        filterPanel.add(periodCheck, new AbsoluteConstraints(9, 63, -1, -1));

        supplierCheck.setText("Proveedor");
        supplierCheck.addItemListener(this);
        filterPanel.add(supplierCheck, new AbsoluteConstraints(9, 36, -1, -1));

        itemButton.setText("...");
        itemButton.addActionListener(this);
        filterPanel.add(itemButton, new AbsoluteConstraints(423, 117, -1, -1));

        itemField.setEditable(false);
        filterPanel.add(itemField, new AbsoluteConstraints(135, 117, 288, -1));

        itemCheck.setText("Ítem");
        itemCheck.addItemListener(this);
        filterPanel.add(itemCheck, new AbsoluteConstraints(9, 117, -1, -1));

        // The selected index (0 to 5) is sent as the ordering. Indexes 0 to 2 begin with the date,
        // and loadDetails uses that to scroll the result toward its end.
        orderCombo.setModel(new DefaultComboBoxModel(new String[] { "Fecha->Proveedor->Factura", "Fecha->Producto(desc.oficial)", "Fecha->Producto(desc.en doc.)", "Proveedor->Factura", "Producto(desc.oficial)->Proveedor->Factura", "Producto(desc.en doc.)->Proveedor->Factura" }));
        filterPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 288, -1));

        orderLabel.setText("Ordenamiento");
        filterPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

        priceViewLabel.setText("Vista Precios");
        filterPanel.add(priceViewLabel, new AbsoluteConstraints(27, 176, -1, -1));

        // priceGroup keeps the three price views exclusive; loadDetails maps them to AS_IS,
        // WITHOUT_IVA or WITH_IVA, with as-is as the default.
        priceGroup.add(asIsRadio);
        asIsRadio.setSelected(true);
        asIsRadio.setText("tal cual son");
        filterPanel.add(asIsRadio, new AbsoluteConstraints(135, 171, -1, -1));

        priceGroup.add(withIvaRadio);
        withIvaRadio.setText("con iva");
        filterPanel.add(withIvaRadio, new AbsoluteConstraints(297, 171, -1, -1));

        priceGroup.add(withoutIvaRadio);
        withoutIvaRadio.setText("sin iva");
        filterPanel.add(withoutIvaRadio, new AbsoluteConstraints(225, 171, -1, -1));

        categoryCheck.setText("Categoría");
        categoryCheck.addItemListener(this);
        filterPanel.add(categoryCheck, new AbsoluteConstraints(9, 90, -1, -1));

        categoryField.setEditable(false);
        filterPanel.add(categoryField, new AbsoluteConstraints(135, 90, 288, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        filterPanel.add(categoryButton, new AbsoluteConstraints(423, 90, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        filterPanel.add(buttonPanel, new AbsoluteConstraints(9, 207, 369, 27));

        codeCheck.setText("Código / desc.");
        codeCheck.addItemListener(this);
        filterPanel.add(codeCheck, new AbsoluteConstraints(9, 144, -1, -1));

        // Pressing Enter in the code field runs the same query as the Consultar button.
        codeField.addActionListener(this);
        filterPanel.add(codeField, new AbsoluteConstraints(135, 144, 117, -1));

        // Only whether officialDescRadio is selected reaches the query; doc description is the
        // default.
        descriptionGroup.add(docDescRadio);
        docDescRadio.setSelected(true);
        docDescRadio.setText("desc.en doc.");
        docDescRadio.addItemListener(this);
        filterPanel.add(docDescRadio, new AbsoluteConstraints(342, 144, -1, -1));

        descriptionGroup.add(officialDescRadio);
        officialDescRadio.setText("desc.oficial");
        officialDescRadio.addItemListener(this);
        filterPanel.add(officialDescRadio, new AbsoluteConstraints(252, 144, -1, -1));

        ilCheck.setText("I.L.");
        ilCheck.addItemListener(this);
        filterPanel.add(ilCheck, new AbsoluteConstraints(477, 117, -1, -1));

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        totalScroll.setPreferredSize(new Dimension(225, 402));

        totalTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
        totalScroll.setViewportView(totalTable);

        optionsPanel.add(totalScroll, BorderLayout.EAST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }

    /**
     * Components not registered here never reach this method, and an unmatched source is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == fixProductButton) {
            fixProduct(ae);
        }
        else if (ae.getSource() == supplierButton) {
            chooseSupplier(ae);
        }
        else if (ae.getSource() == periodButton) {
            choosePeriod(ae);
        }
        else if (ae.getSource() == itemButton) {
            chooseItem(ae);
        }
        else if (ae.getSource() == categoryButton) {
            chooseCategory(ae);
        }
        else if (ae.getSource() == queryButton) {
            onQueryClick(ae);
        }
        else if (ae.getSource() == exportButton) {
            exportReport(ae);
        }
        else if (ae.getSource() == codeField) {
            onCodeFieldAction(ae);
        }
    }

    /**
     * Item events fire on both selection and deselection, so each handler tests the component's
     * current state rather than the event type. A setSelected call inside a handler fires a nested
     * event, which ends once the state stops changing.
     */
    @Override
    public void itemStateChanged(ItemEvent ie) {
        if (ie.getSource() == periodCheck) {
            periodChanged(ie);
        }
        else if (ie.getSource() == supplierCheck) {
            supplierChanged(ie);
        }
        else if (ie.getSource() == itemCheck) {
            itemChanged(ie);
        }
        else if (ie.getSource() == categoryCheck) {
            clearCategoryCheck(ie);
        }
        else if (ie.getSource() == codeCheck) {
            onCodeToggle(ie);
        }
        else if (ie.getSource() == docDescRadio) {
            onDocDescSelected(ie);
        }
        else if (ie.getSource() == officialDescRadio) {
            onOfficialDescSelected(ie);
        }
        else if (ie.getSource() == ilCheck) {
            onIlChanged(ie);
        }
    }

    /**
     * Only detailTable has this listener.
     */
    @Override
    public void mouseClicked(MouseEvent me) {
        if (me.getSource() == detailTable) {
            onTableClick(me);
        }
    }

    /**
     * Required by MouseListener; these do nothing.
     */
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
     * The modal tree dialog is read right after construction. A null selection leaves the current
     * filter untouched. The checkbox is ticked only after a field is set, so clearCategoryCheck
     * sees a value and lets the tick stand.
     */
    private void chooseCategory(ActionEvent event) {
        CategoryTreeDialog dialog = new CategoryTreeDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        }
        if (dialog.isCategoryNode()) {
            product = (Category) dialog.getSelected();
            category = null;
        }
        else {
            category = (Subcategory) dialog.getSelected();
            product = null;
        }
        categoryField.setText(dialog.getSelectedText());
        categoryCheck.setSelected(true);
    }

    /**
     * Blocks ticking the category filter by hand before anything has been chosen. For example,
     * with both fields null a tick is undone at once. Unticking is always allowed.
     */
    private void clearCategoryCheck(ItemEvent event) {
        if (product == null && category == null) {
            categoryCheck.setSelected(false);
        }
    }

    /**
     * The field text comes from the item's string form. Ticking itemCheck runs itemChanged, which
     * unticks ilCheck.
     */
    private void chooseItem(ActionEvent event) {
        SelectItemDialog dialog = new SelectItemDialog(this, true);
        if (dialog.getSelection() == null) {
            return;
        }
        item = dialog.getSelection();
        itemField.setText("" + item);
        itemCheck.setSelected(true);
    }

    /**
     * The item and I.L. filters exclude each other: ticking item unticks I.L. here, and
     * onIlChanged does the reverse. A tick without a chosen item is undone.
     */
    private void itemChanged(ItemEvent event) {
        if (item == null) {
            itemCheck.setSelected(false);
        } else if (itemCheck.isSelected()) {
            ilCheck.setSelected(false);
        }
    }

    private void periodChanged(ItemEvent event) {
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    private void supplierChanged(ItemEvent event) {
        if (supplier == null) {
            supplierCheck.setSelected(false);
        }
    }

    /**
     * Reached only with a report present, since the button is disabled otherwise. Export errors
     * are shown in a dialog rather than thrown.
     */
    private void exportReport(ActionEvent event) {
        try {
            report.exportar(this, "Informe_DetallesDeInv.html");
        }
        catch (Exception x) {
            UtilI.showError(this, x);
        }
    }

    /**
     * The current period is passed as the starting value, and a null result keeps it.
     */
    private void choosePeriod(ActionEvent event) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, period);
        if (dialog.get() == null) {
            return;
        }
        period = dialog.get();
        periodField.setText("" + period);
        periodCheck.setSelected(true);
    }

    /**
     * The selection is cast to Supplier2, and its name fills the read-only field.
     */
    private void chooseSupplier(ActionEvent event) {
        SupplierSelectDialog dialog = new SupplierSelectDialog(this, true);
        if (dialog.getSelected() == null) {
            return;
        }
        supplier = (Supplier2) dialog.getSelected();
        supplierField.setText(supplier.name);
        supplierCheck.setSelected(true);
    }

    /**
     * Acts only on double clicks on a selected row. The row's IdProducto and tipoProducto extras
     * choose what InvoiceHelper opens, non-modally.
     */
    private void onTableClick(MouseEvent event) {
        if (event.getClickCount() != 2) {
            return;
        }

        int selectedRow = detailTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        InvoiceHelper.openDialogForKind(this, false, (Integer) report.getExtra(selectedRow, "IdProducto"), (Integer)
                report.getExtra(
                selectedRow, "tipoProducto"));
    }

    private void onQueryClick(ActionEvent event) {
        loadDetails();
    }

    /**
     * Each id uses -1 for "no filter", and period and code use null. A ticked filter always has
     * its value set, because the item handlers untick boxes whose value is null.
     */
    private void loadDetails() {
        // Pending edits are committed before any field is read.
        UtilI.commitEdits(this);
        int categoryId = -1;
        int subcategoryId = -1;
        int supplierId = -1;
        Periodo dateRange = null;
        int articleId = -1;
        String codeFilter = null;
        int priceView = DocumentTypes.AS_IS;
        if (categoryCheck.isSelected()) {
            if (product != null) {
                categoryId = product.id;
            }
            else {
                subcategoryId = category.id;
            }
        }
        if (supplierCheck.isSelected()) {
            supplierId = supplier.id;
        }
        if (periodCheck.isSelected()) {
            dateRange = period;
        }
        // Item takes precedence over I.L.: an item gives its productId, I.L. alone gives 0, and
        // neither gives -1. For example, supplier 7 with I.L. sends supplierId 7, articleId 0 and
        // -1 for both category ids.
        if (itemCheck.isSelected()) {
            articleId = item.productId;
        }
        else if (ilCheck.isSelected()) {
            articleId = 0;
        }
        // A ticked code filter with empty text is sent as null, meaning no text filter.
        if (codeCheck.isSelected() && codeField.getText().length() != 0) {
            codeFilter = codeField.getText();
        }
        if (withoutIvaRadio.isSelected()) {
            priceView = DocumentTypes.WITHOUT_IVA;
        }
        else if (withIvaRadio.isSelected()) {
            priceView = DocumentTypes.WITH_IVA;
        }
        // If the query fails, the error is shown and the previous report and tables stay as they
        // were.
        try {
            report = AppContext.ReportService.query(AppContext.Session, orderCombo
                    .getSelectedIndex(), supplierId, dateRange, categoryId, subcategoryId, articleId, codeFilter,
                    officialDescRadio.isSelected(),
                    priceView, null, -1);
        }
        catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }
        // An item or I.L. filter (articleId not -1) uses the ten-column width set. Otherwise the
        // twelve-column set is used, with an extra 740 argument.
        if (articleId != -1) {
            int[] widths = {9, 5, 9, 19, 9, 20, 9, 7, 9, 4};
            UtilI.fillTable(detailTable, widths, report);
        }
        else {
            int[] widths = {9, 5, 8, 13, 9, 13, 13, 20, 8, 6, 9, 4};
            UtilI.fillTable(detailTable, widths, report, 740);
        }
        // The totals table gets a 60/40 width split from the report's totals part.
        int[] widths = {60, 40};
        UtilI.fillTable(totalTable, widths, report.getInfTotales());
        // For date-first orders the view is moved far down, toward the end of the rows.
        if (orderCombo.getSelectedIndex() <= 2) {
            detailScroll.getViewport().setViewPosition(new Point(0, 1000000));
        }
        // Now that report is set, export becomes enabled.
        updateButtonStates();
    }

    /**
     * Focus moves to the code field so text can be typed as soon as the filter is ticked.
     */
    private void onCodeToggle(ItemEvent event) {
        updateButtonStates();
        if (codeCheck.isSelected()) {
            codeField.requestFocus();
        }
    }

    /**
     * Runs only with a selected row, since the button is disabled otherwise. The row's
     * tipoProducto picks the chooser: 0 product search, 4 service search, 2 discount, and any
     * other value surcharge. A null pick at any step aborts.
     */
    private void fixProduct(ActionEvent event) {
        int selectedRow = detailTable.getSelectedRow();
        int type = (Integer) report.getExtra(selectedRow, "tipoProducto");
        Product2 selectedItem;
        if (type == 0) {
            ProductSearchDialog dialog = new ProductSearchDialog(this, true);
            if (dialog.getSelectedProduct() == null) {
                return;
            }
            selectedItem = dialog.getSelectedProduct();
        }
        else if (type == 4) {
            ServiceSearchDialog dialog = new ServiceSearchDialog(this, true);
            if (dialog.getResult() == null) {
                return;
            }
            selectedItem = dialog.getResult();
        }
        else if (type == 2) {
            SelectDiscountDialog dialog = new SelectDiscountDialog(this, true);
            if (dialog.getSelection() == null) {
                return;
            }
            selectedItem = (Product2) dialog.getSelection();
        }
        else {
            SurchargeDialog dialog = new SurchargeDialog(this, true);
            if (dialog.getResult() == null) {
                return;
            }
            selectedItem = (Product2) dialog.getResult();
        }
        boolean same;
        // A choice of -1 aborts, and 0 sets same to true; any other choice sets it to false. same
        // is passed to updateDetail.
        ProductCorrectionDialog dialogxx = new ProductCorrectionDialog(this, true);
        if (dialogxx.getChoice() == -1) {
            return;
        }
        if (dialogxx.getChoice() == 0) {
            same = true;
        }
        else {
            same = false;
        }
        // Column 2 of the row holds the supplier document id. The extras give the document type,
        // item number and current product id that identify the detail line.
        int supplierDocumentId = (Integer) report.get(selectedRow, 2);
        int documentType = (Integer) report.getExtra(selectedRow, "tipoDoc");
        int itemCount = (Integer) report.getExtra(selectedRow, "nItem");
        int productId = (Integer) report.getExtra(selectedRow, "idProducto");
        try {
            // The detail is written only when DocumentTypes.isEditable accepts the document type.
            if (DocumentTypes.isEditable(documentType)) {
                AppContext.DataAccess.updateDetail(AppContext.Session, supplierDocumentId,
                        documentType, itemCount, productId, selectedItem.productId, same);
            }
        }
        catch (Exception x) {
            UtilI.showError(this, x);
            return;
        }
        UtilI.showMessage(this, "Modificación ha sido realizada.");
    }

    /**
     * Enter in the code field reruns loadDetails directly.
     */
    private void onCodeFieldAction(ActionEvent event) {
        loadDetails();
    }

    /**
     * Switching the description source moves focus to the code field, where the text it applies to
     * is typed.
     */
    private void onOfficialDescSelected(ItemEvent event) {
        if (officialDescRadio.isSelected()) {
            codeField.requestFocus();
        }
    }

    private void onDocDescSelected(ItemEvent event) {
        if (docDescRadio.isSelected()) {
            codeField.requestFocus();
        }
    }

    /**
     * Ticking I.L. unticks item, which mirrors itemChanged.
     */
    private void onIlChanged(ItemEvent event) {
        if (ilCheck.isSelected()) {
            itemCheck.setSelected(false);
        }
    }
}
