/*
 * Builds a dialog that queries customer margins with optional branch, period, customer and seller
 * filters, and shows the result in a totals table and a summary table. Each filter is a check box
 * paired with a read-only text field and a picker button. The picker stores the chosen object in a
 * field and then ticks the box, while the item listener unticks any box whose object is still
 * null, so a ticked box has a value behind it. Consultar turns the ticked filters, sort choice,
 * tax view and cancellation flag into one service call. The returned Informe fills both tables and
 * enables export, and double-clicking a totals row opens that customer.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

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
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Seller;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Listens to its own buttons, check boxes and totals table, and dispatches each event by comparing
 * the event source against the component fields.
 */
public class CustomerMarginsDialog extends JDialog implements ActionListener, ItemListener, MouseListener
{
     /**
      * Last values chosen through the pickers. They start null and are only ever replaced by a
      * picked value, never cleared, so unticking a filter keeps its value and ticking it again
      * reuses that value.
      */
     private Sucursal branch;
     private Client customer;
     private Periodo period;
     private Seller seller;
     /**
      * Result of the last successful query. It stays null until then, which keeps Exportar
      * disabled.
      */
     private Informe report;

     private JButton pickCustomerButton, queryButton, pickPeriodButton, exportButton,
               pickBranchButton, pickSellerButton;
     private ButtonGroup viewGroup;
     private JComboBox sortCombo;
     private JCheckBox customerCheck, excludeCancelledCheck, periodCheck, branchCheck,
               sellerCheck;
     private JLabel viewLabel, sortLabel;
     private JPanel mainPanel, totalsPanel, buttonPanel, optionsPanel, filterPanel;
     private JScrollPane summaryScroll;
     private JPanel viewPanel;
     private JRadioButton withTaxRadio, withoutTaxRadio;
     private JScrollPane totalsScroll;
     private JTable totalsTable, summaryTable;
     private JTextField customerText, periodText, branchText, sellerText;

     public CustomerMarginsDialog (JFrame parent, boolean modal)
     {
          super(parent, modal);

          initComponents();

          // the with/without tax view is only offered when prices include tax
          if (AppContext.PricesWithVat)
               withTaxRadio.setSelected(true);
          else
               viewPanel.setVisible(false);

          // The report is still null here, so this disables Exportar until a query succeeds.
          updateExportState();

          UtilI.showWindow(this);
     }

     /**
      * Called after construction and after each successful query; export is possible only once a
      * report exists.
      */
     private void updateExportState()
     {
          exportButton.setEnabled(report != null);
     }

     /**
      * Places the filters with absolute coordinates inside filterPanel, puts the summary table
      * east of them, and lets the totals table fill the centre.
      */
     private void initComponents()
     {
          viewGroup = new ButtonGroup();
          mainPanel = new JPanel();
          optionsPanel = new JPanel();
          filterPanel = new JPanel();
          sellerText = new JTextField();
          periodCheck = new JCheckBox();
          sellerCheck = new JCheckBox();
          customerCheck = new JCheckBox();
          customerText = new JTextField();
          pickCustomerButton = new JButton();
          pickPeriodButton = new JButton();
          periodText = new JTextField();
          pickSellerButton = new JButton();
          sortLabel = new JLabel();
          sortCombo = new JComboBox();
          buttonPanel = new JPanel();
          queryButton = new JButton();
          exportButton = new JButton();
          viewPanel = new JPanel();
          viewLabel = new JLabel();
          withoutTaxRadio = new JRadioButton();
          withTaxRadio = new JRadioButton();
          branchCheck = new JCheckBox();
          branchText = new JTextField();
          pickBranchButton = new JButton();
          excludeCancelledCheck = new JCheckBox();
          summaryScroll = new JScrollPane();
          summaryTable = new JTable();
          totalsPanel = new JPanel();
          totalsScroll = new JScrollPane();
          totalsTable = new JTable();

          setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
          setTitle("Márgenes por Cliente");
          mainPanel.setPreferredSize(new java.awt.Dimension(766, 521));
          mainPanel.setLayout(new java.awt.BorderLayout());

          optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, java.awt.Color.blue));
          optionsPanel.setAlignmentX(0.0F);
          optionsPanel.setAlignmentY(0.0F);
          optionsPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 150));
          optionsPanel.setMinimumSize(new java.awt.Dimension(738, 155));
          optionsPanel.setPreferredSize(new java.awt.Dimension(738, 233));
          optionsPanel.setLayout(new java.awt.BorderLayout());

          filterPanel.setLayout(new AbsoluteLayout());

          sellerText.setEditable(false);

          filterPanel.add(sellerText, new AbsoluteConstraints(135, 117, 288, -1));

          sellerCheck.setText("Vendedor");
          sellerCheck.addItemListener(this);

          filterPanel.add(sellerCheck, new AbsoluteConstraints(9, 117, -1, -1));

          periodCheck.setText("Período");
          periodCheck.addItemListener(this);

          filterPanel.add(periodCheck, new AbsoluteConstraints(9, 63, -1, -1));

          customerCheck.setText("Cliente");
          customerCheck.addItemListener(this);

          filterPanel.add(customerCheck, new AbsoluteConstraints(9, 90, -1, -1));

          customerText.setEditable(false);

          filterPanel.add(customerText, new AbsoluteConstraints(135, 90, 288, -1));

          pickCustomerButton.setText("...");
          pickCustomerButton.addActionListener(this);

          filterPanel.add(pickCustomerButton, new AbsoluteConstraints(423, 90, -1, -1));

          pickPeriodButton.setText("...");
          pickPeriodButton.addActionListener(this);

          filterPanel.add(pickPeriodButton, new AbsoluteConstraints(297, 63, -1, -1));

          periodText.setEditable(false);

          filterPanel.add(periodText, new AbsoluteConstraints(135, 63, 162, -1));

          pickSellerButton.setText("...");
          pickSellerButton.addActionListener(this);

          filterPanel.add(pickSellerButton, new AbsoluteConstraints(423, 117, -1, -1));

          sortLabel.setText("Ordenamiento");

          filterPanel.add(sortLabel, new AbsoluteConstraints(27, 9, -1, -1));

          // The item order matters because runQuery sends the selected index to the service: 0 is
          // Cliente, 1 is Total Margen and 2 is % Margen. Reordering these strings changes the
          // requested sort.
          sortCombo.setModel(new DefaultComboBoxModel(new String[]{"Cliente", "Total Margen", "% Margen"}));

          filterPanel.add(sortCombo, new AbsoluteConstraints(135, 9, 162, -1));

          buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

          queryButton.setText("Consultar");
          queryButton.addActionListener(this);

          buttonPanel.add(queryButton);

          exportButton.setText("Exportar");
          exportButton.addActionListener(this);

          buttonPanel.add(exportButton);

          filterPanel.add(buttonPanel, new AbsoluteConstraints(0, 180, 360, 27));

          viewPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 1));

          viewLabel.setText("Vista $ Venta");

          viewPanel.add(viewLabel);

          viewGroup.add(withoutTaxRadio);

          // s/IVA starts selected, so when the view panel is hidden because prices lack VAT,
          // runQuery keeps sending WITHOUT_TAX.
          withoutTaxRadio.setSelected(true);
          withoutTaxRadio.setText("s/IVA");

          viewPanel.add(withoutTaxRadio);

          viewGroup.add(withTaxRadio);

          withTaxRadio.setText("c/IVA");

          viewPanel.add(withTaxRadio);

          filterPanel.add(viewPanel, new AbsoluteConstraints(198, 144, 297, 27));

          branchCheck.setText("Sucursal");
          branchCheck.addItemListener(this);

          filterPanel.add(branchCheck, new AbsoluteConstraints(9, 36, -1, -1));

          branchText.setEditable(false);

          filterPanel.add(branchText, new AbsoluteConstraints(135, 36, 162, -1));

          pickBranchButton.setText("...");
          pickBranchButton.addActionListener(this);

          filterPanel.add(pickBranchButton, new AbsoluteConstraints(297, 36, -1, -1));

          // Cancelled documents are excluded by default, and this flag goes straight into the
          // query.
          excludeCancelledCheck.setSelected(true);
          excludeCancelledCheck.setText("Excluir anuladas");

          filterPanel.add(excludeCancelledCheck, new AbsoluteConstraints(9, 144, -1, -1));

          optionsPanel.add(filterPanel, BorderLayout.WEST);

          summaryScroll.setPreferredSize(new java.awt.Dimension(230, 402));
          summaryTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
          summaryScroll.setViewportView(summaryTable);

          optionsPanel.add(summaryScroll, BorderLayout.EAST);

          mainPanel.add(optionsPanel, BorderLayout.NORTH);

          totalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, java.awt.Color.blue));
          totalsPanel.setAlignmentX(0.0F);
          totalsPanel.setAlignmentY(0.0F);
          totalsPanel.setLayout(new java.awt.BorderLayout());

          totalsTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
          // Clicks are only acted on in openCustomerMargins, and there only double-clicks on a
          // selected row.
          totalsTable.addMouseListener(this);

          totalsScroll.setViewportView(totalsTable);

          totalsPanel.add(totalsScroll, BorderLayout.CENTER);

          mainPanel.add(totalsPanel, BorderLayout.CENTER);

          getContentPane().add(mainPanel, BorderLayout.CENTER);

          pack();
     }

     /**
      * Routes each button to its handler by the identity of the event source; a source not listed
      * here is ignored.
      */
     public void actionPerformed(ActionEvent evt)
     {
          if (evt.getSource() == pickCustomerButton)
               pickCustomer(evt);
          else if (evt.getSource() == pickPeriodButton)
               pickPeriod(evt);
          else if (evt.getSource() == pickSellerButton)
               pickSeller(evt);
          else if (evt.getSource() == queryButton)
               runQuery(evt);
          else if (evt.getSource() == exportButton)
               exportReport(evt);
          else if (evt.getSource() == pickBranchButton)
               pickBranch(evt);
     }

     /**
      * Item events fire both when the user ticks a box and when a picker ticks it in code, so the
      * toggle handlers see both cases.
      */
     public void itemStateChanged(ItemEvent evt)
     {
          if (evt.getSource() == sellerCheck)
               onSellerToggled(evt);
          else if (evt.getSource() == periodCheck)
               onPeriodToggled(evt);
          else if (evt.getSource() == customerCheck)
               onCustomerToggled(evt);
          else if (evt.getSource() == branchCheck)
               onBranchToggled(evt);
     }

     public void mouseClicked(MouseEvent evt)
     {
          if (evt.getSource() == totalsTable)
               openCustomerMargins(evt);
     }

     /**
      * Empty bodies required by MouseListener; only mouseClicked does any work.
      */
     public void mouseEntered(MouseEvent evt)
     {
     }

     public void mouseExited(MouseEvent evt)
     {
     }

     public void mousePressed(MouseEvent evt)
     {
     }

     public void mouseReleased(MouseEvent evt)
     {
     }

     /**
      * Undoes a tick while no seller has been picked. runQuery reads seller.person.id whenever
      * this box is ticked, so it relies on this check. Once a seller is stored, the box can be
      * toggled freely.
      */
     private void onSellerToggled(ItemEvent evt)
     {
          if (seller == null)
               sellerCheck.setSelected(false);
     }

     /**
      * A null result from the selection dialog leaves the current seller and the check box as they
      * were.
      */
     private void pickSeller(ActionEvent evt)
     {
          SellerSelectionDialog sp = new SellerSelectionDialog(this, true);

          if (sp.getSelected() == null)
               return;

          seller = (Seller) sp.getSelected();
          sellerText.setText(seller.person.name);
          // The seller field is set before ticking, so onSellerToggled, fired by this call, finds
          // a seller and keeps the box ticked.
          sellerCheck.setSelected(true);
     }

     /**
      * Opens the customer behind a double-clicked totals row. It uses the selected row index to
      * read the IdCliente value that the report keeps for that row.
      */
     private void openCustomerMargins(MouseEvent evt)
     {
          if (evt.getClickCount() != 2 || totalsTable.getSelectedRow() == -1)
               return;

          int row = totalsTable.getSelectedRow();

          if (row == -1)
               return;

          int customerId = (Integer) report.getExtra(row, "IdCliente");

          new ClientDialog(this, false, customerId, false);
     }

     /**
      * Writes the last report to Informe_MargenesPorCliente.html through Informe.exportar and
      * shows any failure to the user instead of propagating it. The button is enabled only once a
      * report exists.
      */
     private void exportReport(ActionEvent evt)
     {
          try
          {
               this.report.exportar(this, "Informe_MargenesPorCliente.html");
          }
          catch (Exception ex)
          {
               UtilI.showError(this, ex);
          }
     }

     /**
      * Same guard as onSellerToggled, covering customer.id read in runQuery.
      */
     private void onCustomerToggled(ItemEvent evt)
     {
          if (customer == null)
               customerCheck.setSelected(false);
     }

     private void onPeriodToggled(ItemEvent evt)
     {
          if (period == null)
               periodCheck.setSelected(false);
     }

     /**
      * Passes the current period to the picker as its starting value. A null result leaves the
      * filter unchanged. Otherwise the period's text form is shown, and the box is ticked after
      * the field is set.
      */
     private void pickPeriod(ActionEvent evt)
     {
          VObtPeriodo pd = new VObtPeriodo(this, null, period);

          if (pd.get() == null)
               return;

          period = pd.get();
          periodText.setText("" + period);
          periodCheck.setSelected(true);
     }

     /**
      * Collects the filters into service arguments: an unticked filter sends -1 for its id, or
      * null for the period. For example, with only Cliente ticked and a customer whose id is 42,
      * the call gets branchID -1, customerID 42, range null and sellerID -1.
      */
     private void runQuery(ActionEvent evt)
     {
          int branchID = -1, customerID = -1, sellerID = -1;
          Periodo range = null;

          if (branchCheck.isSelected())
               branchID = branch.id;
          if (customerCheck.isSelected())
               customerID = customer.id;
          if (periodCheck.isSelected())
               range = period;
          if (sellerCheck.isSelected())
               sellerID = seller.person.id;

          // Defaults to the net-of-tax view; only a selected c/IVA radio switches it to WITH_TAX.
          int documentType = DocumentTypes.WITHOUT_TAX;

          if (withTaxRadio.isSelected())
               documentType = DocumentTypes.WITH_TAX;

          try
          {
               report = AppContext.ReportService.customerMargins(AppContext.Session, sortCombo.getSelectedIndex(), branchID, customerID, range,
                         sellerID, documentType, excludeCancelledCheck.isSelected());
          }
          catch (Exception ex)
          {
               // On failure the previous report and tables are kept, and the return skips both the
               // table fill and the export state update.
               UtilI.showError(this, ex);
               return;
          }

          // Six column widths summing to 100, given in column order, for the totals table; the
          // summary table gets two widths, 60 and 40, and is filled from the report's totals.
          UtilI.fillTable(totalsTable, new int[]{51, 11, 10, 10, 10, 8}, report);
          UtilI.fillTable(summaryTable, new int[]{60, 40}, report.getInfTotales());

          // With the report now set, this enables Exportar.
          updateExportState();
     }

     /**
      * Follows the same pattern as pickSeller: a null result changes nothing, and the customer is
      * stored before the box is ticked so that onCustomerToggled keeps the tick.
      */
     private void pickCustomer(ActionEvent evt)
     {
          ClientSelectDialog cpd = new ClientSelectDialog(this, true);

          if (cpd.getResult() == null)
               return;

          customer = (Client) cpd.getResult();
          customerText.setText(customer.name);
          customerCheck.setSelected(true);
     }

     /**
      * Same guard as the other toggles, covering branch.id read in runQuery.
      */
     private void onBranchToggled(ItemEvent evt)
     {
          if (branch == null)
               branchCheck.setSelected(false);
     }

     /**
      * Branch picker; the stored branch's id is what runQuery sends while Sucursal is ticked.
      */
     private void pickBranch(ActionEvent evt)
     {
          SeleccionSucursalDialog bpd = new SeleccionSucursalDialog(this, true);

          if (bpd.obtenerSucursal() == null)
               return;

          branch = (Sucursal) bpd.obtenerSucursal();
          branchText.setText(branch.nombre);
          branchCheck.setSelected(true);
     }
}
