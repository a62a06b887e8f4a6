/*
 * Builds a summary of sales receipts (boletas) filtered by branch, emission period, accounting
 * period and one of five receipt types chosen by radio buttons. The constructor sets the emission
 * period to the current month and fetches the accounting period for today's date; if that fetch
 * fails, the dialog is disposed without being shown. Each "..." button opens a selector, stores
 * the chosen value, shows it in a read-only field and ticks the matching box. `consultReceipts`
 * turns the ticked boxes and the selected radio into service arguments, stores the returned
 * report, fills the summary and totals tables and enables export.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.DocumentTypes;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class ReceiptSummaryDialog extends javax.swing.JDialog implements ActionListener, ItemListener {
  /**
   * Emission period, starting at the current month and year; it is replaced only through
   * `selectEmissionPeriod` and sent as a filter only while `emissionCheck` is ticked.
   */
  private Periodo period;
  /**
   * The `AccountingPeriod` shown in `typeField`, set in the constructor and replaced through the
   * type selector; its id is the accounting filter.
   */
  private AccountingPeriod selectedType;
  /**
   * Null until a branch is chosen; `onBranchToggled` unticks the branch box while it is null, so
   * `consultReceipts` reads its id only once it is set.
   */
  private Sucursal selectedBranch;
  /**
   * Report from the last successful query, or null; export reads it.
   */
  private Informe resultSet;
  private JButton consultButton;
  private JButton exportButton;
  /**
   * Groups the five receipt-type radios so only one can be selected at a time.
   */
  private ButtonGroup typeGroup;
  private JButton emissionPeriodButton;
  private JButton typeSelectButton;
  private JButton branchButton;
  private JCheckBox emissionCheck;
  private JCheckBox accountingCheck;
  private JCheckBox branchCheck;
  private JLabel typeLabel;
  private JPanel mainPanel;
  private JPanel summaryPanel;
  private JPanel buttonPanel;
  private JPanel optionsPanel;
  private JPanel filterPanel;
  private JPanel radioPanel;
  private JScrollPane totalsScroll;
  private JRadioButton electronicPaymentRadio;
  private JRadioButton electronicVatRadio;
  private JRadioButton vatIncludedRadio;
  private JRadioButton exemptRadio;
  private JRadioButton electronicExemptRadio;
  private JScrollPane summaryScroll;
  private JTable summaryTable;
  private JTable totalsTable;
  private JTextField emissionPeriodField;
  private JTextField typeField;
  private JTextField branchField;

  public ReceiptSummaryDialog(JFrame parent, boolean modal) {
    super(parent, modal);
    initComponents();

    // The period is built from the current month and year.
    period = new Periodo(new reutil.Fecha().mes, new reutil.Fecha().año);

    emissionPeriodField.setText("" + period);
    // The emission filter starts ticked with the current period.
    emissionCheck.setSelected(true);

    // `accountingCheck` starts unticked, so this period is displayed but does not filter until the
    // box is ticked.
    try {
      selectedType = AppContext.CatalogService.findAccountingPeriod(AppContext.Session,
        new Fecha());
    } catch (Exception exception) {
      UtilI.showError(this, exception);
      dispose();

      return;
    }

    typeField.setText("" + selectedType);
    updateExportButton();

    UtilI.showWindow(this);
  }

  private void updateExportButton() {
    exportButton.setEnabled(resultSet != null);
  }

  private void initComponents() {
    typeGroup = new ButtonGroup();
    mainPanel = new JPanel();
    optionsPanel = new JPanel();
    filterPanel = new JPanel();
    typeSelectButton = new JButton();
    typeField = new JTextField();
    typeLabel = new JLabel();
    buttonPanel = new JPanel();
    consultButton = new JButton();
    exportButton = new JButton();
    branchCheck = new JCheckBox();
    branchField = new JTextField();
    branchButton = new JButton();
    emissionCheck = new JCheckBox();
    accountingCheck = new JCheckBox();
    emissionPeriodField = new JTextField();
    emissionPeriodButton = new JButton();
    radioPanel = new JPanel();
    vatIncludedRadio = new JRadioButton();
    exemptRadio = new JRadioButton();
    electronicVatRadio = new JRadioButton();
    electronicExemptRadio = new JRadioButton();
    electronicPaymentRadio = new JRadioButton();
    totalsScroll = new JScrollPane();
    totalsTable = new JTable();
    summaryPanel = new JPanel();
    summaryScroll = new JScrollPane();
    summaryTable = new JTable();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Resumen de Boletas");
    mainPanel.setPreferredSize(new Dimension(790, 494));
    mainPanel.setLayout(new BorderLayout());

    optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales",
        TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11),
        new java.awt.Color(0, 0, 255)));
    optionsPanel.setAlignmentX(0.0F);
    optionsPanel.setAlignmentY(0.0F);
    optionsPanel.setMaximumSize(new Dimension(2147483647, 150));
    optionsPanel.setMinimumSize(new Dimension(738, 155));
    // The preferred height of 213 is greater than the 155 minimum, to make room for the radio row
    // and the buttons.
    optionsPanel.setPreferredSize(new Dimension(738, 213));
    optionsPanel.setLayout(new BorderLayout());

    filterPanel.setLayout(new AbsoluteLayout());

    typeSelectButton.setText("...");
    typeSelectButton.addActionListener(this);
    filterPanel.add(typeSelectButton,
      new AbsoluteConstraints(315, 63, -1, -1));

    typeField.setEditable(false);
    filterPanel.add(typeField, new AbsoluteConstraints(144, 63, 171, -1));

    typeLabel.setText("Tipo Boletas");
    filterPanel.add(typeLabel, new AbsoluteConstraints(27, 90, -1, -1));

    FlowLayout flowLayout1 = new FlowLayout(FlowLayout.LEFT, 5, 1);
    buttonPanel.setLayout(flowLayout1);

    consultButton.setText("Consultar");
    consultButton.addActionListener(this);
    buttonPanel.add(consultButton);

    exportButton.setText("Exportar");
    exportButton.addActionListener(this);
    buttonPanel.add(exportButton);

    filterPanel.add(buttonPanel, new AbsoluteConstraints(0, 153, 252, 27));

    branchCheck.setText("Sucursal");
    branchCheck.addItemListener(this);
    filterPanel.add(branchCheck, new AbsoluteConstraints(9, 9, -1, -1));

    branchField.setEditable(false);
    filterPanel.add(branchField, new AbsoluteConstraints(144, 9, 171, -1));

    branchButton.setText("...");
    branchButton.addActionListener(this);
    filterPanel.add(branchButton, new AbsoluteConstraints(315, 9, -1, -1));

    emissionCheck.setText("Período Emisión");
    emissionCheck.addItemListener(this);
    filterPanel.add(emissionCheck, new AbsoluteConstraints(9, 36, -1, -1));

    // Unlike the other two boxes, this one has no item listener; it is safe to tick by hand
    // because the constructor has already set `selectedType`.
    accountingCheck.setText("Período Contable");

    filterPanel.add(accountingCheck, new AbsoluteConstraints(9, 63, -1, -1));

    emissionPeriodField.setEditable(false);
    filterPanel.add(emissionPeriodField,
      new AbsoluteConstraints(144, 36, 171, -1));

    emissionPeriodButton.setText("...");
    emissionPeriodButton.addActionListener(this);
    filterPanel.add(emissionPeriodButton,
      new AbsoluteConstraints(315, 36, -1, -1));

    FlowLayout flowLayout2 = new FlowLayout(FlowLayout.LEFT, 7, 5);
    radioPanel.setLayout(flowLayout2);

    typeGroup.add(vatIncludedRadio);
    // The first radio is preselected, matching the default receipt type in `consultReceipts`.
    vatIncludedRadio.setSelected(true);
    vatIncludedRadio.setText("c/IVA inc.");
    vatIncludedRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    vatIncludedRadio.setMargin(new Insets(0, 0, 0, 0));
    radioPanel.add(vatIncludedRadio);

    typeGroup.add(exemptRadio);
    exemptRadio.setText("Exentas");
    exemptRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    exemptRadio.setMargin(new Insets(0, 0, 0, 0));
    radioPanel.add(exemptRadio);

    typeGroup.add(electronicVatRadio);
    electronicVatRadio.setText("c/IVA inc.elec.");
    radioPanel.add(electronicVatRadio);

    typeGroup.add(electronicExemptRadio);
    electronicExemptRadio.setText("Exentas elec.");
    radioPanel.add(electronicExemptRadio);

    typeGroup.add(electronicPaymentRadio);
    electronicPaymentRadio.setText("Comp.pago elec.");
    radioPanel.add(electronicPaymentRadio);

    filterPanel.add(radioPanel, new AbsoluteConstraints(135, 86, 405, 63));

    optionsPanel.add(filterPanel, "West");

    totalsScroll.setPreferredSize(new Dimension(240, 402));

    totalsTable.setModel(new DefaultTableModel(new Object[][] {  },
        new String[0]));
    totalsScroll.setViewportView(totalsTable);

    optionsPanel.add(totalsScroll, "East");

    mainPanel.add(optionsPanel, "North");

    summaryPanel.setBorder(BorderFactory.createTitledBorder(null, "Resumen",
        TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11),
        new java.awt.Color(0, 0, 255)));
    summaryPanel.setAlignmentX(0.0F);
    summaryPanel.setAlignmentY(0.0F);
    summaryPanel.setLayout(new BorderLayout());

    summaryTable.setModel(new DefaultTableModel(new Object[][] {  },
        new String[0]));
    summaryScroll.setViewportView(summaryTable);

    summaryPanel.add(summaryScroll, "Center");

    mainPanel.add(summaryPanel, "Center");

    getContentPane().add(mainPanel, "Center");

    pack();
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == typeSelectButton) {
      selectType(event);
    } else if (event.getSource() == consultButton) {
      consultReceipts(event);
    } else if (event.getSource() == exportButton) {
      exportReport(event);
    } else if (event.getSource() == branchButton) {
      selectBranch(event);
    } else if (event.getSource() == emissionPeriodButton) {
      selectEmissionPeriod(event);
    } 
  }

  /**
   * Only the branch and emission boxes report changes; the emission handler does nothing, so that
   * box can be unticked freely while `period` keeps its value.
   */
  public void itemStateChanged(ItemEvent event) {
    if (event.getSource() == branchCheck) {
      onBranchToggled(event);
    } else if (event.getSource() == emissionCheck) {
      onEmissionToggled(event);
    }
  }

  private void exportReport(ActionEvent event) {
    try {
      resultSet.exportar(this, "Informe_ResumenBoletasVenta.html");
    } catch (Exception exception) {
      UtilI.showError(this, exception);
    }
  }

  /**
   * A null selection keeps the current period. Otherwise the new one is shown and
   * `accountingCheck` is ticked so the next query uses it.
   */
  private void selectType(ActionEvent event) {
    AccountingPeriodPicker accountingPeriodPicker = new AccountingPeriodPicker(this,
        true);

    if (accountingPeriodPicker.getSelected() == null) {
      return;
    }

    selectedType = ((AccountingPeriod) accountingPeriodPicker.getSelected());
    typeField.setText("" + selectedType);
    accountingCheck.setSelected(true);
  }

  /**
   * With the defaults, the call gets the current period as `dateRange`, -1 for the accounting
   * period, `VAT_RECEIPT` and -1 for the branch. Each -1 or null means that filter is not applied.
   */
  private void consultReceipts(ActionEvent event) {
    Periodo dateRange = null;

    if (emissionCheck.isSelected()) {
      dateRange = period;
    }

    int accountingPeriodId = -1;

    if (accountingCheck.isSelected()) {
      accountingPeriodId = selectedType.id;
    }

    // `VAT_RECEIPT` is the default and corresponds to `vatIncludedRadio`; the chain below replaces
    // it when another radio is selected.
    int documentType = DocumentTypes.VAT_RECEIPT;

    if (exemptRadio.isSelected()) {
      documentType = DocumentTypes.EXEMPT_RECEIPT;
    } else if (electronicVatRadio.isSelected()) {
      documentType = DocumentTypes.ELECTRONIC_VAT_RECEIPT;
    } else if (electronicExemptRadio.isSelected()) {
      documentType = DocumentTypes.ELECTRONIC_EXEMPT_RECEIPT;
    } else if (electronicPaymentRadio.isSelected()) {
      documentType = DocumentTypes.ELECTRONIC_PAYMENT_VOUCHER;
    }

    int branchId = -1;

    if (branchCheck.isSelected()) {
      branchId = selectedBranch.id;
    }

    // On failure the error is shown and the previous report and tables remain.
    try {
      resultSet = AppContext.ReportService.receiptSummary(AppContext.Session, 0,
          dateRange, accountingPeriodId, documentType, branchId);
    } catch (Exception exception) {
      UtilI.showError(this, exception);

      return;
    }

    // One width per summary column, five in all.
    int[] columnWidths = new int[] { 20, 20, 20, 20, 20 };

    UtilI.fillTable(summaryTable, columnWidths, resultSet);
    // scroll to the last row
    summaryScroll.getViewport()
                 .setViewPosition(new java.awt.Point(0, 1000000));

    int[] totalsColumnWidths = new int[] { 60, 40 };

    // The totals table is filled from the same report, in two columns.
    UtilI.fillTable(totalsTable, totalsColumnWidths, resultSet.getInfTotales());
    updateExportButton();
  }

  /**
   * Does nothing; toggling emission needs no check because `period` is never null.
   */
  private void onEmissionToggled(ItemEvent event) {
  }

  private void onBranchToggled(ItemEvent event) {
    if (selectedBranch == null) {
      branchCheck.setSelected(false);
    }
  }

  /**
   * A null result keeps the previous branch. `selectedBranch` is set before the box is ticked, so
   * `onBranchToggled` sees a branch and keeps the tick.
   */
  private void selectBranch(ActionEvent event) {
    SeleccionSucursalDialog branchDialog = new SeleccionSucursalDialog(this,
        true);

    if (branchDialog.obtenerSucursal() == null) {
      return;
    }

    selectedBranch = ((Sucursal) branchDialog.obtenerSucursal());
    branchField.setText(selectedBranch.nombre);
    branchCheck.setSelected(true);
  }

  /**
   * The selector opens with the current period; a null result means nothing was chosen, and the
   * old period is kept.
   */
  private void selectEmissionPeriod(ActionEvent event) {
    VObtPeriodo periodDialog = new VObtPeriodo(this, true, period);

    if (periodDialog.get() == null) {
      return;
    }

    period = periodDialog.get();
    emissionPeriodField.setText("" + period);
    emissionCheck.setSelected(true);
  }
}
