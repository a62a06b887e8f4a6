/*
 * Builds a Swing dialog that queries per-product payment totals and shows them in two tables. The
 * constructor lays out the components, loads classification 1 as the starting filter and shows the
 * window. The picker buttons store a classification, two periods, a seller and a category or
 * product in fields, then tick the matching checkbox; each checkbox handler unticks its box while
 * no value has been picked. runQuery turns the ticked boxes into arguments for the report service,
 * keeps the returned Informe in a field and fills both tables from it. That stored report is then
 * reused for export and for opening a detail dialog on a double-clicked row.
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
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.Employee;
import facturacion.ent.Subcategory;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Implements the three listener interfaces itself, so one instance receives every event from its
 * own buttons, checkboxes, code field and result table, and dispatches each by comparing the event
 * source.
 */
public class ProductPaymentTotalsDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    /**
     * Its id is sent with every query; it is set in the constructor and replaced only by a
     * non-null pick.
     */
    private Classification classification;
    /**
     * Last picked periods; they are kept even while their checkbox is unticked, and are sent to
     * the query only while it is ticked.
     */
    private Periodo paymentPeriod;
    private Periodo documentPeriod;
    /**
     * Set only by pickSeller; runQuery reads seller.id whenever sellerCheck is ticked, which
     * onSellerToggled allows only once this is non-null.
     */
    private Employee seller;
    /**
     * category and product are kept mutually exclusive by pickCategoryOrProduct: a pick sets one
     * and clears the other.
     */
    private Category category;
    private Subcategory product;
    /**
     * Result of the last successful query; null until then, which keeps the export button
     * disabled, and left unchanged when a query fails.
     */
    private Informe report;
    private JButton categoryButton;
    private JButton classificationButton;
    private JButton queryButton;
    private JButton exportButton;
    private ButtonGroup sourceGroup;
    private JButton documentPeriodButton;
    private JButton paymentPeriodButton;
    private JButton sellerButton;
    private JComboBox orderCombo;
    private JCheckBox categoryCheck;
    private JCheckBox codeCheck;
    private JCheckBox documentPeriodCheck;
    private JCheckBox paymentPeriodCheck;
    private JCheckBox sellerCheck;
    private JLabel orderLabel;
    private JLabel classificationLabel;
    private JLabel paidOverLabel;
    private JPanel mainPanel;
    private JPanel tablePanel;
    private JPanel filterPanel;
    private JPanel optionsPanel;
    private JPanel buttonPanel;
    private JPanel sourcePanel;
    private JScrollPane eastScroll;
    private JRadioButton receiptRadio;
    private JRadioButton othersRadio;
    private JRadioButton allRadio;
    private JScrollPane tableScroll;
    private JTable resultTable;
    private JTable totalsTable;
    private JTextField categoryField;
    private JTextField classificationField;
    private JTextField codeField;
    private JTextField documentPeriodField;
    private JTextField paymentPeriodField;
    private JTextField sellerField;

    /**
     * Components must exist first, because the failure path calls dispose and the success path
     * writes into classificationField. If loading fails, the error is shown and the dialog is
     * disposed without being shown. Ticking codeCheck fires itemStateChanged, so onCodeToggled
     * runs once here and requests focus for the code field.
     */
    public ProductPaymentTotalsDialog(JFrame owner, boolean modal) {
        super(owner, modal);
        buildComponents();
        try {
            classification = facturacion.app.AppContext.DataAccess.getClassification(facturacion.app.AppContext.Session, 1);
        } catch (Exception exception) {
            UtilI.showError(this, exception);
            dispose();
            return;
        }
        classificationField.setText(classification.name);
        updateExportButton();
        codeCheck.setSelected(true);
        UtilI.showWindow(this);
    }

    /**
     * Called after each successful query and on each code toggle, so export is possible only once
     * some report has been produced.
     */
    private void updateExportButton() {
        exportButton.setEnabled(report != null);
    }

    /**
     * The option controls sit in an AbsoluteLayout at fixed pixel positions. There is one row
     * every 27 pixels from y 9, with the label or checkbox at x 9 or 27, the field at x 135 and
     * the picker button right after the field (135 + 171 = 306, or 135 + 279 = 414). Moving a
     * control means editing its AbsoluteConstraints.
     */
    private void buildComponents() {
        sourceGroup = new ButtonGroup();
        mainPanel = new JPanel();
        tablePanel = new JPanel();
        tableScroll = new JScrollPane();
        resultTable = new JTable();
        filterPanel = new JPanel();
        optionsPanel = new JPanel();
        paymentPeriodButton = new JButton();
        paymentPeriodField = new JTextField();
        orderCombo = new JComboBox();
        orderLabel = new JLabel();
        documentPeriodField = new JTextField();
        documentPeriodButton = new JButton();
        classificationField = new JTextField();
        classificationLabel = new JLabel();
        classificationButton = new JButton();
        buttonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        sellerField = new JTextField();
        sellerCheck = new JCheckBox();
        sellerButton = new JButton();
        paymentPeriodCheck = new JCheckBox();
        documentPeriodCheck = new JCheckBox();
        paidOverLabel = new JLabel();
        sourcePanel = new JPanel();
        receiptRadio = new JRadioButton();
        othersRadio = new JRadioButton();
        allRadio = new JRadioButton();
        categoryField = new JTextField();
        categoryButton = new JButton();
        categoryCheck = new JCheckBox();
        codeCheck = new JCheckBox();
        codeField = new JTextField();
        eastScroll = new JScrollPane();
        totalsTable = new JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Total de Pagos por Producto");

        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        tablePanel.setBorder(BorderFactory.createTitledBorder(null, "Pagos por Producto", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        tablePanel.setLayout(new BorderLayout());

        // Both tables start with empty models; UtilI.fillTable supplies their columns and rows
        // after a query.
        resultTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        resultTable.addMouseListener(this);
        tableScroll.setViewportView(resultTable);

        tablePanel.add(tableScroll, BorderLayout.CENTER);

        mainPanel.add(tablePanel, BorderLayout.CENTER);

        filterPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        filterPanel.setPreferredSize(new Dimension(673, 290));
        filterPanel.setLayout(new BorderLayout());

        optionsPanel.setLayout(new AbsoluteLayout());

        paymentPeriodButton.setText("...");
        paymentPeriodButton.addActionListener(this);
        optionsPanel.add(paymentPeriodButton, new AbsoluteConstraints(306, 63, -1, -1));

        paymentPeriodField.setEditable(false);
        optionsPanel.add(paymentPeriodField, new AbsoluteConstraints(135, 63, 171, -1));

        orderCombo.setModel(new DefaultComboBoxModel(new String[]{"Producto(descripción)", "Producto(código)", "Monto"}));
        optionsPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 170, -1));

        orderLabel.setText("Ordenamiento");
        optionsPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

        documentPeriodField.setEditable(false);
        optionsPanel.add(documentPeriodField, new AbsoluteConstraints(135, 90, 171, -1));

        documentPeriodButton.setText("...");
        documentPeriodButton.addActionListener(this);
        optionsPanel.add(documentPeriodButton, new AbsoluteConstraints(306, 90, -1, -1));

        classificationField.setEditable(false);
        optionsPanel.add(classificationField, new AbsoluteConstraints(135, 36, 171, -1));

        classificationLabel.setText("Clasificación");
        optionsPanel.add(classificationLabel, new AbsoluteConstraints(27, 36, -1, -1));

        classificationButton.setText("...");
        classificationButton.addActionListener(this);
        optionsPanel.add(classificationButton, new AbsoluteConstraints(306, 36, -1, -1));

        // FlowLayout alignment 0 is FlowLayout.LEFT, with 5-pixel horizontal and 1-pixel vertical
        // gaps.
        buttonPanel.setLayout(new FlowLayout(0, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        optionsPanel.add(buttonPanel, new AbsoluteConstraints(0, 234, 360, 27));

        sellerField.setEditable(false);
        optionsPanel.add(sellerField, new AbsoluteConstraints(135, 117, 279, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        optionsPanel.add(sellerCheck, new AbsoluteConstraints(9, 117, -1, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        optionsPanel.add(sellerButton, new AbsoluteConstraints(414, 117, -1, -1));

        paymentPeriodCheck.setText("Período Pagos");
        paymentPeriodCheck.addItemListener(this);
        optionsPanel.add(paymentPeriodCheck, new AbsoluteConstraints(9, 63, -1, -1));

        documentPeriodCheck.setText("Período Doc.");
        documentPeriodCheck.addItemListener(this);
        optionsPanel.add(documentPeriodCheck, new AbsoluteConstraints(9, 90, -1, -1));

        paidOverLabel.setText("Pagos sobre:");
        optionsPanel.add(paidOverLabel, new AbsoluteConstraints(27, 202, -1, -1));

        sourcePanel.setLayout(new FlowLayout(0, 5, 1));

        // The three radios share one group, so one selection excludes the others; allRadio is the
        // default, which sends false for both the receipt and others flags.
        sourceGroup.add(receiptRadio);
        receiptRadio.setText("boletas");
        sourcePanel.add(receiptRadio);

        sourceGroup.add(othersRadio);
        othersRadio.setText("otros");
        sourcePanel.add(othersRadio);

        sourceGroup.add(allRadio);
        allRadio.setSelected(true);
        allRadio.setText("todo");
        sourcePanel.add(allRadio);

        optionsPanel.add(sourcePanel, new AbsoluteConstraints(126, 198, 270, 27));

        categoryField.setEditable(false);
        optionsPanel.add(categoryField, new AbsoluteConstraints(135, 144, 279, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        optionsPanel.add(categoryButton, new AbsoluteConstraints(414, 144, -1, -1));

        categoryCheck.setText("Categoría");
        categoryCheck.addItemListener(this);
        optionsPanel.add(categoryCheck, new AbsoluteConstraints(9, 144, -1, -1));

        codeCheck.setText("Código / desc.");
        codeCheck.addItemListener(this);
        optionsPanel.add(codeCheck, new AbsoluteConstraints(9, 171, -1, -1));

        // An ActionListener on a text field fires when Enter is pressed in it, which here runs the
        // query directly.
        codeField.addActionListener(this);
        optionsPanel.add(codeField, new AbsoluteConstraints(135, 171, 117, -1));

        filterPanel.add(optionsPanel, BorderLayout.WEST);

        eastScroll.setPreferredSize(new Dimension(225, 402));

        totalsTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        eastScroll.setViewportView(totalsTable);

        filterPanel.add(eastScroll, BorderLayout.EAST);

        mainPanel.add(filterPanel, BorderLayout.NORTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }

    /**
     * Routes each event by comparing its source with the stored components by reference; an event
     * from any other source is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == paymentPeriodButton) {
            pickPaymentPeriod(e);
        } else if (e.getSource() == documentPeriodButton) {
            pickDocumentPeriod(e);
        } else if (e.getSource() == classificationButton) {
            pickClassification(e);
        } else if (e.getSource() == queryButton) {
            queryReport(e);
        } else if (e.getSource() == exportButton) {
            exportReport(e);
        } else if (e.getSource() == sellerButton) {
            pickSeller(e);
        } else if (e.getSource() == categoryButton) {
            pickCategoryOrProduct(e);
        } else if (e.getSource() == codeField) {
            onCodeEntered(e);
        }
    }

    /**
     * Each checkbox handler runs on both tick and untick, and a setSelected call made inside a
     * handler fires this method again.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == sellerCheck) {
            onSellerToggled(e);
        } else if (e.getSource() == paymentPeriodCheck) {
            onPaymentPeriodToggled(e);
        } else if (e.getSource() == documentPeriodCheck) {
            onDocumentPeriodToggled(e);
        } else if (e.getSource() == categoryCheck) {
            onCategoryToggled(e);
        } else if (e.getSource() == codeCheck) {
            onCodeToggled(e);
        }
    }

    /**
     * Only clicks on the result table are acted on; the other four mouse methods are empty because
     * the interface requires them.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == resultTable) {
            openDetailOnDoubleClick(e);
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
     * The picker's selection is read right after its constructor returns; a null selection, such
     * as from a cancelled dialog, leaves the current classification in place.
     */
    private void pickClassification(ActionEvent e) {
        ClassificationListDialog pickDialog = new ClassificationListDialog(this, true);
        if (pickDialog.getSelectedValue() == null) {
            return;
        }
        classification = pickDialog.getSelectedValue();
        classificationField.setText(classification.name);
    }

    /**
     * The current documentPeriod is passed in as the starting value. The field is assigned before
     * the checkbox is ticked, because ticking fires onDocumentPeriodToggled, which would untick
     * the box again if documentPeriod were still null.
     */
    private void pickDocumentPeriod(ActionEvent e) {
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, documentPeriod);
        if (periodDialog.get() == null) {
            return;
        }
        documentPeriod = periodDialog.get();
        documentPeriodField.setText("" + documentPeriod);
        documentPeriodCheck.setSelected(true);
    }

    /**
     * Reachable only through the export button, which updateExportButton enables only while report
     * is non-null. The report is exported under the fixed file name, and any exception is shown to
     * the user rather than propagated.
     */
    private void exportReport(ActionEvent e) {
        try {
            report.exportar(this, "Informe_TotalPagosPorProd.html");
        } catch (Exception exception) {
            UtilI.showError(this, exception);
        }
    }

    /**
     * Same pattern as pickDocumentPeriod, applied to the payment period and its checkbox.
     */
    private void pickPaymentPeriod(ActionEvent e) {
        VObtPeriodo periodDialog = new VObtPeriodo(this, null, paymentPeriod);
        if (periodDialog.get() == null) {
            return;
        }
        paymentPeriod = periodDialog.get();
        paymentPeriodField.setText("" + paymentPeriod);
        paymentPeriodCheck.setSelected(true);
    }

    private void queryReport(ActionEvent e) {
        runQuery();
    }

    /**
     * Sentinel values mean no filter: null for an unticked period and -1 for an unticked seller,
     * category or product. For example, with only the category box ticked and a product picked,
     * categoryId stays -1 and productId becomes the product's id. The order index 0, 1 or 2
     * follows the combo's entries: description, code, amount.
     */
    private void runQuery() {
        Periodo paymentRange = null;
        Periodo documentRange = null;
        int sellerId = -1;
        if (paymentPeriodCheck.isSelected()) {
            paymentRange = paymentPeriod;
        }
        if (documentPeriodCheck.isSelected()) {
            documentRange = documentPeriod;
        }
        if (sellerCheck.isSelected()) {
            sellerId = seller.id;
        }
        int categoryId = -1;
        int productId = -1;
        if (categoryCheck.isSelected()) {
            if (category != null) {
                categoryId = category.id;
            } else {
                // Reached when the box is ticked but category is null; onCategoryToggled keeps the
                // box ticked only when category or product is set, and a pick sets exactly one of
                // them.
                productId = product.id;
            }
        }
        String code = null;
        // An empty code field is sent as null, so ticking the box with nothing typed gives the
        // same query as leaving it unticked.
        if (codeCheck.isSelected() && codeField.getText().length() != 0) {
            code = codeField.getText();
        }
        try {
            // receiptRadio and othersRadio are passed as two separate flags; with allRadio
            // selected, both are false.
            report = facturacion.app.AppContext.ReportService.queryProductPaymentTotals(
                    facturacion.app.AppContext.Session, orderCombo.getSelectedIndex(),
                    classification.id, paymentRange, documentRange,
                    sellerId, receiptRadio.isSelected(), othersRadio.isSelected(),
                    categoryId, productId, code);
        } catch (Exception exception) {
            // On failure the previous report and table contents stay as they were, and the export
            // button is not refreshed.
            UtilI.showError(this, exception);
            return;
        }
        // Each int array gives UtilI.fillTable one value per column, three for the result table
        // and two for the totals table; each array sums to 100.
        int[] reportColumns = {13, 77, 10};
        UtilI.fillTable(resultTable, reportColumns, report);
        int[] totalColumns = {60, 40};
        // The totals table is filled from report.getInfTotales(), so both tables reflect the same
        // query.
        UtilI.fillTable(totalsTable, totalColumns, report.getInfTotales());
        updateExportButton();
    }

    /**
     * Keeps the box unticked until a seller has been picked, which protects runQuery's seller.id
     * read from a null seller; once a seller exists, the box toggles freely.
     */
    private void onSellerToggled(ItemEvent e) {
        if (seller == null) {
            sellerCheck.setSelected(false);
        }
    }

    /**
     * The seller is stored before the box is ticked, so the resulting onSellerToggled call does
     * not reject the tick.
     */
    private void pickSeller(ActionEvent e) {
        EmployeeSelectDialog pickDialog = new EmployeeSelectDialog(this, true, true);
        if (pickDialog.getSelectedEmployee() == null) {
            return;
        }
        seller = pickDialog.getSelectedEmployee();
        sellerField.setText(seller.name);
        sellerCheck.setSelected(true);
    }

    /**
     * Unticks the box while no payment period has been picked, so a ticked box always sends a
     * non-null range.
     */
    private void onPaymentPeriodToggled(ItemEvent e) {
        if (paymentPeriod == null) {
            paymentPeriodCheck.setSelected(false);
        }
    }

    /**
     * Same guard for the document period.
     */
    private void onDocumentPeriodToggled(ItemEvent e) {
        if (documentPeriod == null) {
            documentPeriodCheck.setSelected(false);
        }
    }

    /**
     * isCategoryNode decides which cast applies to the selected node. The other field is cleared
     * so runQuery, which checks category first, never sees a stale value.
     */
    private void pickCategoryOrProduct(ActionEvent e) {
        CategoryTreeDialog treeDialog = new CategoryTreeDialog(this, true);
        if (treeDialog.getSelected() == null) {
            return;
        }
        if (treeDialog.isCategoryNode()) {
            category = (Category) treeDialog.getSelected();
            product = null;
        } else {
            product = (Subcategory) treeDialog.getSelected();
            category = null;
        }
        categoryField.setText(treeDialog.getSelectedText());
        categoryCheck.setSelected(true);
    }

    /**
     * Unticks unless a category or a product has been picked.
     */
    private void onCategoryToggled(ItemEvent e) {
        if (category == null && product == null) {
            categoryCheck.setSelected(false);
        }
    }

    /**
     * When ticked, focus moves to the code field so the user can type a code and press Enter,
     * which runs the query.
     */
    private void onCodeToggled(ItemEvent e) {
        updateExportButton();
        if (codeCheck.isSelected()) {
            codeField.requestFocus();
        }
    }

    /**
     * Runs the query even if codeCheck is unticked; in that case the typed text is not sent.
     */
    private void onCodeEntered(ActionEvent e) {
        runQuery();
    }

    /**
     * Acts only on a double click with a row selected. The selected view row is passed straight to
     * the report as its row index, reading the IdProducto and tipo values stored with that row;
     * rows appear only after runQuery has filled the table from report.
     */
    private void openDetailOnDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) {
            return;
        }
        int selectedRow = resultTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        InvoiceHelper.openDialogForKind(this, false,
                report.getExtraLong(selectedRow, "IdProducto").intValue(),
                report.getExtraLong(selectedRow, "tipo").intValue());
    }
}
