/*
 * Queries totals per seller, optionally filtered by period, customer type and seller and computed
 * with a commission percentage. It shows the result in a totals table and a summary table and can
 * export it as HTML. Pickers store the chosen period, customer type or seller in a field and tick
 * its checkbox; the checkbox listeners undo any tick that has no stored value. A query runs from
 * Consultar or from Enter in the commission field: it checks the percentage, calls the report
 * service and refills both tables. Double-clicking a totals row passes that row's IdVendedor value
 * from the report to InvoiceHelper.openEditor, and export stays disabled until a report exists.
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

import facturacion.app.AppContext;
import facturacion.ent.CustomerType;
import facturacion.ent.Seller;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Periodo;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Serves as the action, item and mouse listener of its own components; each callback routes by the
 * event source.
 */
public class SellerTotalsReportDialog extends JDialog 
        implements ActionListener, ItemListener, MouseListener {

    /**
     * Period from the last completed pick; null until the period picker returns a value.
     */
    private Periodo period;
    /**
     * Customer type taken from the customer search dialog's selection; null until a pick succeeds.
     */
    private CustomerType customerType;
    /**
     * Seller from the last completed pick; query uses its employee's id, not a seller id of its
     * own.
     */
    private Seller seller;
    /**
     * Report from the last successful query; a failed query keeps the previous one. Double-click
     * lookups read their rows from it.
     */
    private Informe report;
    
    /**
     * Focus goes to the commission field, which starts editable with its box ticked, so a
     * percentage can be typed and Enter pressed to query at once.
     */
    public SellerTotalsReportDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        this.buildUi();
        this.refreshExportButton();
        
        commissionField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * This is the only place that sets whether the export button is enabled; it runs after
     * construction and after each successful query.
     */
    private void refreshExportButton() {
        exportButton.setEnabled(report != null);
    }
    
    /**
     * Puts the options panel on top, with the filters at absolute coordinates on the left and the
     * summary table on the right, and the totals table in the center. The totals table gets a
     * mouse listener for double-clicks.
     */
    private void buildUi() {
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        filtersPanel = new JPanel();
        sellerField = new JTextField();
        sellerCheck = new JCheckBox();
        periodCheck = new JCheckBox();
        periodButton = new JButton();
        periodField = new JTextField();
        sellerButton = new JButton();
        orderLabel = new JLabel();
        orderCombo = new JComboBox<String>();
        commissionCheck = new JCheckBox();
        commissionField = new JTextField();
        percentLabel = new JLabel();
        buttonPanel = new JPanel();
        consultButton = new JButton();
        exportButton = new JButton();
        customerTypeCheck = new JCheckBox();
        customerTypeField = new JTextField();
        customerTypeButton = new JButton();
        optionsScroll = new JScrollPane();
        optionsTable = new JTable();
        totalsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe de Totales por Vendedor");
        
        mainPanel.setPreferredSize(new Dimension(766, 521));
        mainPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", 
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, 
                new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        optionsPanel.setMaximumSize(new Dimension(2147483647, 150));
        optionsPanel.setMinimumSize(new Dimension(738, 155));
        optionsPanel.setPreferredSize(new Dimension(738, 219));
        optionsPanel.setLayout(new BorderLayout());

        filtersPanel.setLayout(new AbsoluteLayout());

        sellerField.setEditable(false);
        filtersPanel.add(sellerField, new AbsoluteConstraints(144, 90, 288, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        filtersPanel.add(sellerCheck, new AbsoluteConstraints(18, 90, -1, -1));

        periodCheck.setText("Período");
        periodCheck.addItemListener(this);
        filtersPanel.add(periodCheck, new AbsoluteConstraints(18, 36, -1, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filtersPanel.add(periodButton, new AbsoluteConstraints(306, 36, -1, -1));

        periodField.setEditable(false);
        filtersPanel.add(periodField, new AbsoluteConstraints(144, 36, 162, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        filtersPanel.add(sellerButton, new AbsoluteConstraints(432, 90, -1, -1));

        orderLabel.setText("Ordenamiento");
        filtersPanel.add(orderLabel, new AbsoluteConstraints(36, 9, -1, -1));

        orderCombo.setModel(new DefaultComboBoxModel<String>(new String[] { 
                "Vendedor", "Monto" }));
        filtersPanel.add(orderCombo, new AbsoluteConstraints(144, 9, 162, -1));

        // The box is ticked before the item listener is added, so no item event reaches
        // onCommissionToggled here and the field keeps its default editable state.
        commissionCheck.setSelected(true);
        commissionCheck.setText("Comisión");
        commissionCheck.addItemListener(this);
        filtersPanel.add(commissionCheck, new AbsoluteConstraints(18, 117, -1, -1));

        commissionField.setHorizontalAlignment(JTextField.RIGHT);
        // An action listener on a text field fires when Enter is pressed; here that runs the query
        // directly.
        commissionField.addActionListener(this);
        filtersPanel.add(commissionField, new AbsoluteConstraints(144, 117, 54, -1));

        percentLabel.setText("%");
        filtersPanel.add(percentLabel, new AbsoluteConstraints(198, 117, -1, -1));

        // Alignment value 3 is FlowLayout.LEADING, with a 5-pixel horizontal gap and a 1-pixel
        // vertical gap.
        buttonPanel.setLayout(new FlowLayout(3, 5, 1));

        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        buttonPanel.add(consultButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        filtersPanel.add(buttonPanel, new AbsoluteConstraints(0, 162, 333, 27));

        customerTypeCheck.setText("Tipo Cliente");
        customerTypeCheck.addItemListener(this);
        filtersPanel.add(customerTypeCheck, new AbsoluteConstraints(18, 63, -1, -1));

        customerTypeField.setEditable(false);
        filtersPanel.add(customerTypeField, new AbsoluteConstraints(144, 63, 162, -1));

        customerTypeButton.setText("...");
        customerTypeButton.addActionListener(this);
        filtersPanel.add(customerTypeButton, new AbsoluteConstraints(306, 63, -1, -1));

        optionsPanel.add(filtersPanel, BorderLayout.WEST);

        optionsScroll.setPreferredSize(new Dimension(230, 402));

        optionsTable.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {

            }
        ));
        optionsScroll.setViewportView(optionsTable);

        optionsPanel.add(optionsScroll, BorderLayout.EAST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", 
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, 
                new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        totalsPanel.setAlignmentX(0.0F);
        totalsPanel.setAlignmentY(0.0F);
        totalsPanel.setLayout(new BorderLayout());

        totalsTable.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {

            }
        ));
        // Clicks on the totals table reach mouseClicked, which opens the detail only on a
        // double-click.
        totalsTable.addMouseListener(this);
        totalsScroll.setViewportView(totalsTable);

        totalsPanel.add(totalsScroll, BorderLayout.CENTER);

        mainPanel.add(totalsPanel, BorderLayout.CENTER);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        pack();
    }

    /**
     * Consultar and Enter in the commission field both end in query; the other sources open
     * pickers or export.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == exportButton) {
            exportReport(evt);
        } else if (evt.getSource() == consultButton) {
            consult(evt);
        } else if (evt.getSource() == periodButton) {
            choosePeriod(evt);
        } else if (evt.getSource() == sellerButton) {
            chooseSeller(evt);
        } else if (evt.getSource() == this.commissionField) {
            onCommissionEntered(evt);
        } else if (evt.getSource() == this.customerTypeButton) {
            chooseCustomerType(evt);
        }
    }

    /**
     * Each toggle handler except the commission one only undoes a tick whose value was never
     * chosen.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == sellerCheck) {
            this.onSellerToggled(evt);
        } else if (evt.getSource() == this.periodCheck) {
            this.onPeriodToggled(evt);
        } else if (evt.getSource() == this.commissionCheck) {
            this.onCommissionToggled(evt);
        } else if (evt.getSource() == this.customerTypeCheck) {
            this.onCustomerTypeToggled(evt);
        }
    }

    /**
     * Only mouseClicked acts; the other four MouseListener methods are empty, as the interface
     * requires.
     */
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == this.totalsTable) {
            this.openSellerDetail(evt);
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

    /**
     * Whether the field is editable follows the box. When the box is unticked the text stays, but
     * query ignores it because it checks the box first.
     */
    private void onCommissionToggled(ItemEvent evt) {
        commissionField.setEditable(commissionCheck.isSelected());
        if (commissionCheck.isSelected()) {
            commissionField.requestFocus();
        }
    }

    /**
     * Keeps the rule that sellerCheck is ticked only while seller is non-null; query reads
     * seller.employee.id on that rule.
     */
    private void onSellerToggled(ItemEvent evt) {
        if (this.seller == null) {
            sellerCheck.setSelected(false);
        }
    }
    
    /**
     * A null selection means cancel and changes nothing. Otherwise the selection is cast to Seller
     * and its employee's name is shown. The seller is stored before the tick, so onSellerToggled
     * keeps the box ticked.
     */
    private void chooseSeller(ActionEvent evt) {
        SellerSelectionDialog dialog = new SellerSelectionDialog(this, true);
        
        if (dialog.getSelected() == null) return;
        this.seller = (Seller) dialog.getSelected();
        sellerField.setText(this.seller.employee.name);
        this.sellerCheck.setSelected(true);
    }
    
    /**
     * Acts only on a double-click with a selected row. The totals table gets rows only from
     * fillTable after a successful query, so report is set whenever a row can be selected. The
     * selected row index is used to read the IdVendedor extra value of the same report row.
     */
    private void openSellerDetail(MouseEvent evt) {
        if (evt.getClickCount() != 2 || totalsTable.getSelectedRow() == -1) return;
        
        InvoiceHelper.openEditor(this, false, 
                this.report.getExtraInt(totalsTable.getSelectedRow(),
                "IdVendedor").intValue());
    }

    /**
     * Exports the current report under a fixed file name; any failure is shown in an error dialog.
     */
    private void exportReport(ActionEvent evt) {
        try {
            this.report.exportar(this, "Informe_TotalesPorVendedor.html");
        } catch (Exception err) {
            UtilI.showError(this, err);
        }
    }

    /**
     * A tick with no stored period is undone at once.
     */
    private void onPeriodToggled(ItemEvent evt) {
        if (period == null) {
            periodCheck.setSelected(false);
        }
    }

    /**
     * Opens the period picker seeded with the current period; a null result means cancel and
     * leaves both the period and the checkbox unchanged.
     */
    private void choosePeriod(ActionEvent evt) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, this.period);

        if (dialog.get() == null) return;
        this.period = dialog.get();
        periodField.setText(this.period + "");
        periodCheck.setSelected(true);
    }
    
    /**
     * Consultar and Enter in the commission field share the same query.
     */
    private void consult(ActionEvent evt) {
        this.query();
    }
    
    /**
     * If the percentage fails the check or the service throws, it returns early, leaving the
     * tables, the report and the export button as they were.
     */
    private void query() {
        // Runs before any field is read.
        UtilI.commitEdits(this);
        
        // -1 and null are what the service receives for the seller, period and customer type
        // filters that are not ticked.
        int sellerId = -1;
        Periodo period = null;
        int customerTypeId = -1;
        
        if (sellerCheck.isSelected()) {
            sellerId = seller.employee.id;
        }
        if (customerTypeCheck.isSelected()) {
            customerTypeId = customerType.id;
        }
        if (periodCheck.isSelected()) {
            period = this.period;
        }
        
        // The commission stays null when its box is unticked or its field is empty, so a ticked
        // but empty field queries without a commission.
        BigDecimal commissionPercent = null;
        if (commissionCheck.isSelected() && commissionField.getText().length() > 0) {
            if (!Validador.esPorcentaje(
                commissionField.getText(), 2, false, true)) {
                UtilI.showMessage(this, "Ingrese la comisión. Máximo 2 decimales.");
                return;
            }

            commissionPercent = Util.toBigDecimal(commissionField.getText());
            // setScale(2) without a rounding mode throws ArithmeticException if digits would be
            // lost, so it relies on the text passing the two-decimal check above. For example,
            // 12.5 becomes 12.50.
            commissionPercent = commissionPercent.setScale(2);
        }

        try {
            // The arguments are the session, the order index, the seller's employee id or -1, the
            // customer type id or -1, the period or null, and the commission or null.
            this.report = AppContext.ReportService.getSellerTotals(AppContext.Session, 
                orderCombo.getSelectedIndex(), sellerId,
                customerTypeId, period, commissionPercent);
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }

        // Six widths for the totals table and two for the summary table; each array adds up to 100
        // (11+48+10+11+10+10 and 60+40).
        final int[] TOTAL_COLS_W = {11, 48, 10, 11, 10, 10};
        UtilI.fillTable(totalsTable, TOTAL_COLS_W, report);
        
        final int[] OPT_COLS_W = {60, 40};
        UtilI.fillTable(optionsTable, OPT_COLS_W, report.getInfTotales());
        
        this.refreshExportButton();
    }
    
    /**
     * Pressing Enter in the commission field queries without clicking Consultar.
     */
    private void onCommissionEntered(ActionEvent evt) {
        this.query();
    }

    /**
     * Keeps customerTypeCheck ticked only while customerType is non-null; query reads
     * customerType.id on that rule.
     */
    private void onCustomerTypeToggled(ItemEvent evt) {
        if (this.customerType == null) {
            customerTypeCheck.setSelected(false);
        }
    }

    /**
     * The selection of the customer search dialog is cast to CustomerType and shown through its
     * toString. A null selection means cancel and changes nothing; the tick comes after the value
     * is stored.
     */
    private void chooseCustomerType(ActionEvent evt) {
        ClientSearchDialog dialog = new ClientSearchDialog(this, true);

        if (dialog.getSelectedItem() == null) return;
        this.customerType = (CustomerType)dialog.getSelectedItem();
        
        customerTypeField.setText("" + this.customerType);
        customerTypeCheck.setSelected(true);
    }
    
    /**
     * Components created in buildUi; each is null until buildUi runs.
     */
    private javax.swing.JButton consultButton;
    private javax.swing.JButton periodButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JButton customerTypeButton;
    private javax.swing.JButton sellerButton;
    private javax.swing.JComboBox orderCombo;
    private javax.swing.JCheckBox commissionCheck;
    private javax.swing.JCheckBox periodCheck;
    private javax.swing.JCheckBox customerTypeCheck;
    private javax.swing.JCheckBox sellerCheck;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JLabel percentLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel totalsPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel filtersPanel;
    private javax.swing.JScrollPane optionsScroll;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JTable totalsTable;
    private javax.swing.JTable optionsTable;
    private javax.swing.JTextField commissionField;
    private javax.swing.JTextField periodField;
    private javax.swing.JTextField customerTypeField;
    private javax.swing.JTextField sellerField;
}
