/*
 * Collects a seller, an optional period, an optional customer type, a commission percentage and an
 * optional maximum discount, then asks the report service for a detailed seller-commission report
 * and shows it in two tables. The dialog registers itself as the listener for its buttons, its
 * period and customer-type checkboxes and the totals table, and the three dispatch methods route
 * each event by its source. The fields period, customerType, seller and reportData hold the state
 * shared between the pickers, the consult step and the export and detail actions. Export and
 * product detail depend on a successful consult having filled reportData.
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
import java.math.BigDecimal;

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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.CustomerType;
import facturacion.ent.Employee;
import facturacion.ent.Seller;
import reutil.Periodo;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Because one object listens to every control, each handler below compares the event source with a
 * field to decide what to run.
 */
public class SellerCommissionDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
    /**
     * Set only by pickPeriod and never cleared, so unticking periodCheck keeps it and ticking the
     * box again reuses it.
     */
    private Periodo period;
    /**
     * Filled by pickCustomerType and read by consult only while customerTypeCheck is ticked.
     */
    private CustomerType customerType;
    /**
     * Set by the constructor for restricted users or by pickSeller; consult refuses to run while
     * it is null.
     */
    private Employee seller;
    /**
     * Result of the last successful consult; null until then, and a failed consult leaves the
     * previous result in place.
     */
    private Informe reportData;
    private JButton consultButton;
    private JButton periodButton;
    private JButton exportButton;
    private JButton customerTypeButton;
    private JButton sellerButton;
    private JComboBox orderCombo;
    private JCheckBox excludeVoided;
    private JCheckBox maxDiscountCheck;
    private JCheckBox periodCheck;
    private JCheckBox customerTypeCheck;
    private JButton noteButton;
    private JLabel orderLabel;
    private JLabel percentLabel1;
    private JLabel commissionLabel;
    private JLabel sellerLabel;
    private JLabel percentLabel2;
    private JLabel hintLabel1;
    private JLabel hintLabel2;
    private JPanel mainPanel;
    private JPanel totalsPanel;
    private JPanel buttonPanel;
    private JPanel optionsPanel;
    private JPanel formPanel;
    private JScrollPane eastScroll;
    private JScrollPane totalsScroll;
    private JTable totalsTable;
    private JTable summaryTable;
    private JTextField commissionField;
    private JTextField maxDiscountField;
    private JTextField periodField;
    private JTextField customerTypeField;
    private JTextField sellerField;

    /**
     * The components are built before the permission check so that the check can write into
     * sellerField and disable sellerButton.
     */
    public SellerCommissionDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // Without permission 117 the user is limited to his own seller record
        if (!Permiso.ok(117)) {
            Seller seller;
            try {
                // Looks up the seller record linked to the logged-in employee.
                seller = AppContext.CatalogService.getSellerOfUser(AppContext.Session, AppContext.Session.idEmpleado);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                // Returning after dispose means showWindow is never reached, so the dialog does
                // not stay open.
                dispose();
                return;
            }

            if (seller == null) {
                UtilI.showMessage(this, "No tiene permiso.");
                dispose();
                return;
            }

            // Only the employee part of the seller record is kept, because consult reads seller.id
            // from it; disabling the button stops the user from picking another seller.
            this.seller = seller.employee;
            sellerField.setText(seller.employee.name);
            sellerButton.setEnabled(false);
        }

        // reportData is still null here, so the export button starts disabled.
        updateExportState();
        UtilI.showWindow(this);
    }

    /**
     * Called at startup and after each successful consult; since reportData is never set back to
     * null, export stays enabled once a report exists.
     */
    private void updateExportState() {
        exportButton.setEnabled(reportData != null);
    }

    /**
     * The options panel sits at the top, with the absolutely positioned form on its left and the
     * summary table on its right; the detail table fills the centre.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        formPanel = new JPanel();
        sellerField = new JTextField();
        periodButton = new JButton();
        commissionField = new JTextField();
        sellerButton = new JButton();
        orderLabel = new JLabel();
        orderCombo = new JComboBox<>();
        periodField = new JTextField();
        percentLabel1 = new JLabel();
        commissionLabel = new JLabel();
        maxDiscountField = new JTextField();
        percentLabel2 = new JLabel();
        hintLabel1 = new JLabel();
        hintLabel2 = new JLabel();
        sellerLabel = new JLabel();
        buttonPanel = new JPanel();
        consultButton = new JButton();
        exportButton = new JButton();
        noteButton = new JButton();
        periodCheck = new JCheckBox();
        customerTypeCheck = new JCheckBox();
        customerTypeField = new JTextField();
        customerTypeButton = new JButton();
        maxDiscountCheck = new JCheckBox();
        excludeVoided = new JCheckBox();
        eastScroll = new JScrollPane();
        summaryTable = new JTable();
        totalsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Detalle de Comisiones de Vendedor (forma 1)");
        mainPanel.setPreferredSize(new Dimension(766, 521));
        mainPanel.setLayout(new BorderLayout());
        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        optionsPanel.setMaximumSize(new Dimension(2147483647, 150));
        optionsPanel.setMinimumSize(new Dimension(738, 155));
        optionsPanel.setPreferredSize(new Dimension(738, 264));
        optionsPanel.setLayout(new BorderLayout());
        formPanel.setLayout(new AbsoluteLayout());
        sellerField.setEditable(false);
        formPanel.add(sellerField, new AbsoluteConstraints(144, 90, 288, -1));
        periodButton.setText("...");
        periodButton.addActionListener(this);
        formPanel.add(periodButton, new AbsoluteConstraints(306, 36, -1, -1));
        periodField.setEditable(false);
        formPanel.add(periodField, new AbsoluteConstraints(144, 36, 162, -1));
        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        formPanel.add(sellerButton, new AbsoluteConstraints(432, 90, -1, -1));
        orderLabel.setText("Ordenamiento");
        formPanel.add(orderLabel, new AbsoluteConstraints(36, 9, -1, -1));
        // consult sends the selected index to the report service, so the position of each entry in
        // this list is significant.
        orderCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Fecha->Tipo doc->N° doc", "Producto->Tipo doc->N° doc", "Cliente->Tipo doc->N° doc"}));
        formPanel.add(orderCombo, new AbsoluteConstraints(144, 9, 207, -1));
        // 4 is SwingConstants.RIGHT, which right-aligns the typed number.
        commissionField.setHorizontalAlignment(4);
        formPanel.add(commissionField, new AbsoluteConstraints(144, 117, 54, -1));
        percentLabel1.setText("%");
        formPanel.add(percentLabel1, new AbsoluteConstraints(198, 117, -1, -1));
        commissionLabel.setText("Comisión");
        formPanel.add(commissionLabel, new AbsoluteConstraints(36, 117, -1, -1));
        maxDiscountField.setHorizontalAlignment(4);
        formPanel.add(maxDiscountField, new AbsoluteConstraints(144, 144, 54, -1));
        percentLabel2.setText("%");
        formPanel.add(percentLabel2, new AbsoluteConstraints(198, 144, -1, -1));
        hintLabel1.setText("(% comisión disminuye hasta cero a medida");
        formPanel.add(hintLabel1, new AbsoluteConstraints(243, 126, -1, -1));
        hintLabel2.setText("que se alcanza máximo descuento)");
        formPanel.add(hintLabel2, new AbsoluteConstraints(243, 144, -1, -1));
        sellerLabel.setText("Vendedor");
        formPanel.add(sellerLabel, new AbsoluteConstraints(36, 90, -1, -1));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));
        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        buttonPanel.add(consultButton);
        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);
        formPanel.add(buttonPanel, new AbsoluteConstraints(0, 207, 297, 27));
        noteButton.setText("(*)");
        noteButton.addActionListener(this);
        formPanel.add(noteButton, new AbsoluteConstraints(387, 171, -1, -1));
        periodCheck.setText("Período");
        periodCheck.addItemListener(this);
        formPanel.add(periodCheck, new AbsoluteConstraints(18, 36, -1, -1));
        customerTypeCheck.setText("Tipo Cliente");
        customerTypeCheck.addItemListener(this);
        formPanel.add(customerTypeCheck, new AbsoluteConstraints(18, 63, -1, -1));
        customerTypeField.setEditable(false);
        formPanel.add(customerTypeField, new AbsoluteConstraints(144, 63, 162, -1));
        customerTypeButton.setText("...");
        customerTypeButton.addActionListener(this);
        formPanel.add(customerTypeButton, new AbsoluteConstraints(306, 63, -1, -1));
        // Both the maximum-discount and exclude-voided options start ticked.
        maxDiscountCheck.setSelected(true);
        maxDiscountCheck.setText("Máximo descuento");
        formPanel.add(maxDiscountCheck, new AbsoluteConstraints(18, 142, -1, -1));
        excludeVoided.setSelected(true);
        excludeVoided.setText("excluir anuladas");
        formPanel.add(excludeVoided, new AbsoluteConstraints(18, 171, -1, -1));
        optionsPanel.add(formPanel, "West");
        eastScroll.setPreferredSize(new Dimension(230, 402));
        // Empty models until consult fills the tables.
        summaryTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        eastScroll.setViewportView(summaryTable);
        optionsPanel.add(eastScroll, "East");
        mainPanel.add(optionsPanel, "North");
        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
        totalsPanel.setAlignmentX(0.0F);
        totalsPanel.setAlignmentY(0.0F);
        totalsPanel.setLayout(new BorderLayout());
        totalsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        // Double clicks on a row are handled in mouseClicked, which opens the product detail.
        totalsTable.addMouseListener(this);
        totalsScroll.setViewportView(totalsTable);
        totalsPanel.add(totalsScroll, "Center");
        mainPanel.add(totalsPanel, "Center");
        getContentPane().add(mainPanel, "Center");
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == periodButton) {
            pickPeriod(evt);
        } else if (evt.getSource() == sellerButton) {
            pickSeller(evt);
        } else if (evt.getSource() == consultButton) {
            consult(evt);
        } else if (evt.getSource() == exportButton) {
            exportReport(evt);
        } else if (evt.getSource() == noteButton) {
            showNoteCreditWarning(evt);
        } else if (evt.getSource() == customerTypeButton) {
            pickCustomerType(evt);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == periodCheck) {
            onPeriodToggled(evt);
        } else if (evt.getSource() == customerTypeCheck) {
            onCustomerTypeToggled(evt);
        }
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == totalsTable) {
            openProductDetail(evt);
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

    /**
     * EmployeeSelectDialog is modal, so its selection can be read as soon as the constructor
     * returns; a null selection means the user cancelled, and the previous seller is kept.
     */
    private void pickSeller(ActionEvent evt) {
        EmployeeSelectDialog empDialog = new EmployeeSelectDialog(this, true, true);
        if (empDialog.getSelectedEmployee() == null) {
            return;
        }
        this.seller = empDialog.getSelectedEmployee();
        sellerField.setText(seller.name);
    }

    private void openProductDetail(MouseEvent evt) {
        // Only a double click on a selected row counts; the selected view row is used directly as
        // the report row index, so the table rows must stay in report order.
        if (evt.getClickCount() != 2 || totalsTable.getSelectedRow() == -1) return;
        // Reads the hidden product id stored with the report row and casts it to Integer.
        int productId = (Integer) reportData.getExtra(totalsTable.getSelectedRow(), "IdProducto");
        new ProductDetailDialog(this, false, productId);
    }

    private void exportReport(ActionEvent evt) {
        try {
            // The file name is passed to exportar together with this dialog as the parent window.
            reportData.exportar(this, "Informe_DetalleComisionesVendedor.html");
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    private void pickPeriod(ActionEvent evt) {
        // The current period is handed to the picker as its starting value; a null result means
        // the picker was cancelled.
        reutil.VObtPeriodo periodDialog = new reutil.VObtPeriodo(this, null, period);
        if (periodDialog.get() == null) {
            return;
        }
        period = periodDialog.get();
        periodField.setText("" + period);
        // Ticking the box fires itemStateChanged, and onPeriodToggled lets it stay ticked because
        // period is now set.
        periodCheck.setSelected(true);
    }

    private void consult(ActionEvent evt) {
        // Pending text edits are committed first, so the field values read below are current.
        UtilI.commitEdits(this);

        if (seller == null) {
            UtilI.showMessage(this, "Seleccione vendedor");
            return;
        }

        int sellerId = seller.id;
        // -1 for the customer type and null for the period mean that filter is not applied; each
        // is replaced only when its checkbox is ticked.
        int customerTypeId = -1;
        Periodo time1 = null;
        if (periodCheck.isSelected()) time1 = period;
        // customerType cannot be null here, because onCustomerTypeToggled unticks the box whenever
        // no type has been chosen.
        if (customerTypeCheck.isSelected()) customerTypeId = customerType.id;
        Object time2 = null;
        BigDecimal maxDiscount = null;

        // An empty commission is rejected with its own message before the format check runs.
        if (commissionField.getText().length() == 0) {
            UtilI.showMessage(this, "Indique porcentaje de comisión");
            return;
        }

        // The two esPorcentaje calls differ only in their third argument, which is false here and
        // true for the maximum discount.
        if (!Validador.esPorcentaje(commissionField.getText(), 2, false, true)) {
            UtilI.showWarning(this, "Ingrese la comisión. Máximo 2 decimales.");
            return;
        }

        BigDecimal commissionPercent = Util.toBigDecimal(commissionField.getText());
        // setScale(2) without a rounding mode throws if more digits would be lost; the two-decimal
        // check above rules that out. For example, "12.5" becomes 12.50.
        commissionPercent = commissionPercent.setScale(2);

        // If the checkbox is unticked or the field is empty, maxDiscount stays null and null is
        // sent to the service.
        if (maxDiscountCheck.isSelected() && maxDiscountField.getText().length() > 0) {
            if (!Validador.esPorcentaje(maxDiscountField.getText(), 2, true, true)) {
                UtilI.showWarning(this, "Ingrese un correcto máximo % descuento. Máximo 2 decimales.");
                return;
            }
            maxDiscount = Util.toBigDecimal(maxDiscountField.getText());
            maxDiscount = maxDiscount.setScale(2);
        }

        try {
            // The call also receives the order index and the exclude-voided flag; on failure the
            // error is shown and the tables keep their earlier contents.
            reportData = AppContext.ReportService.detailedSellerCommissions(AppContext.Session, orderCombo.getSelectedIndex(), sellerId, customerTypeId, time1, commissionPercent, maxDiscount, excludeVoided.isSelected());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Ten relative column widths for the detail rows and two for the summary table.
        int[] colWidths = {7, 10, 8, 14, 8, 16, 9, 9, 10, 9};
        UtilI.fillTable(totalsTable, colWidths, reportData);
        // scroll to the last rows
        totalsScroll.getViewport().setViewPosition(new Point(0, 1000000));
        int[] colWidths2 = {60, 40};
        // The summary table is filled from the totals part of the same report.
        UtilI.fillTable(summaryTable, colWidths2, reportData.getInfTotales());

        updateExportState();
    }

    /**
     * Warns that credit and debit notes are not included in the report, so affected commissions
     * must be adjusted by hand.
     */
    private void showNoteCreditWarning(ActionEvent evt) {
        UtilI.showWarning(this, "Este informe no considera Notas de Crédito/Débito. Favor corregir comisión manualmente para ventas afectadas.");
    }

    /**
     * Unticking is always allowed; ticking with no period chosen is undone at once, and the
     * deselect this causes re-enters this method without any further effect.
     */
    private void onPeriodToggled(ItemEvent evt) {
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    /**
     * Applies the same rule to the customer type, which is what makes the customerType.id read in
     * consult possible.
     */
    private void onCustomerTypeToggled(ItemEvent evt) {
        if (customerType == null) {
            customerTypeCheck.setSelected(false);
            return;
        }
    }

    /**
     * ClientSearchDialog is modal; its selection is cast to CustomerType, shown through its
     * toString, and the checkbox is ticked so the filter takes effect.
     */
    private void pickCustomerType(ActionEvent evt) {
        ClientSearchDialog p = new ClientSearchDialog(this, true);
        if (p.getSelectedItem() == null) {
            return;
        }
        customerType = (CustomerType) p.getSelectedItem();
        customerTypeField.setText("" + customerType);
        customerTypeCheck.setSelected(true);
    }

}
