/*
 * Builds a dialog that asks AppContext.ReportService for dispatched totals per client and shows
 * the rows and their totals in two tables. Each filter has a stored object, a read-only text
 * field, a chooser button and a check box. A chooser stores what was picked and then ticks the
 * box. The box's item listener unticks it again while the object is still null. runQuery sends
 * only ticked filters, replaces report, fills both tables and enables export. A double click on a
 * row opens the client whose IdCliente the report keeps for that row.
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

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Subcategory;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class ClientTotalsDialog extends JDialog implements ActionListener, ItemListener, MouseListener
{
   /**
    * Builds the widgets first, then disables export while report is still null, and only then
    * hands the dialog to UtilI.showWindow. updateExportState needs exportButton to exist, so the
    * first two calls cannot swap.
    */
   public ClientTotalsDialog(JFrame parent, boolean modal)
   {
      super(parent,modal);
      initComponents();
      updateExportState();
      UtilI.showWindow(this);
   }

   /**
    * Export is allowed only once a query has produced a report. This runs at start and after each
    * successful query, so a failed query leaves the button as it was.
    */
   private void updateExportState()
   {
      exportButton.setEnabled(report != null);
   }

   /**
    * Creates every widget before configuring any, so listener and layout calls never meet a null
    * field. Each filter row pairs a check box at x 9 with a read-only text field at x 135 and a
    * "..." button to its right.
    */
   private void initComponents()
   {
      priceViewGroup = new ButtonGroup();
      mainPanel = new JPanel();
      amountsPanel = new JPanel();
      amountsScroll = new JScrollPane();
      amountsTable = new JTable();
      optionsPanel = new JPanel();
      filterPanel = new JPanel();
      clientButton = new JButton();
      periodButton = new JButton();
      clientField = new JTextField();
      categoryButton = new JButton();
      periodField = new JTextField();
      categoryField = new JTextField();
      categoryCheck = new JCheckBox();
      periodCheck = new JCheckBox();
      clientCheck = new JCheckBox();
      orderCombo = new JComboBox<>();
      orderLabel = new JLabel();
      priceViewLabel = new JLabel();
      withoutTaxRadio = new JRadioButton();
      withTaxRadio = new JRadioButton();
      buttonPanel = new JPanel();
      queryButton = new JButton();
      exportButton = new JButton();
      clientTypeField = new JTextField();
      clientTypeCheck = new JCheckBox();
      clientTypeButton = new JButton();
      sellerButton = new JButton();
      sellerCheck = new JCheckBox();
      sellerField = new JTextField();
      unbilledCheck = new JCheckBox();
      totalsScroll = new JScrollPane();
      totalsTable = new JTable();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Informe de Totales Despachados por Cliente");
      mainPanel.setPreferredSize(new Dimension(770, 510));
      mainPanel.setLayout(new BorderLayout());

      amountsPanel.setBorder(BorderFactory.createTitledBorder(null, "Montos por Cliente", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
      amountsPanel.setLayout(new BorderLayout());

      // Both tables start with an empty model, so getSelectedRow returns -1 and a double click
      // does nothing until a query fills them.
      amountsTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
      amountsTable.addMouseListener(this);
      amountsScroll.setViewportView(amountsTable);

      amountsPanel.add(amountsScroll, java.awt.BorderLayout.CENTER);

      mainPanel.add(amountsPanel, java.awt.BorderLayout.CENTER);

      optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
      optionsPanel.setPreferredSize(new Dimension(673, 263));
      optionsPanel.setLayout(new BorderLayout());

      // AbsoluteConstraints places each component at a fixed x and y; a width or height of -1
      // keeps the component's preferred size.
      filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      categoryButton.setText("...");
      categoryButton.addActionListener(this);
      filterPanel.add(categoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 144, -1, -1));

      clientButton.setText("...");
      clientButton.addActionListener(this);
      filterPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 36, -1, -1));

      // The text fields cannot be edited, so a filter value can only come from its chooser, which
      // keeps the shown text and the stored object in step.
      clientField.setEditable(false);
      filterPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 279, -1));

      periodButton.setText("...");
      periodButton.addActionListener(this);
      filterPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 90, -1, -1));

      periodField.setEditable(false);
      filterPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 171, -1));

      categoryField.setEditable(false);
      filterPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 279, -1));

      categoryCheck.setText("Categoría");
      categoryCheck.addItemListener(this);
      filterPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

      periodCheck.setText("Período");
      periodCheck.addItemListener(this);
      filterPanel.add(periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

      clientCheck.setText("Cliente");
      clientCheck.addItemListener(this);
      filterPanel.add(clientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

      // The selected index, not the text, is sent as the ordering code: "Monto" gives 0 and
      // "Cliente" gives 1.
      orderCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "Monto", "Cliente" }));
      filterPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 170, -1));

      orderLabel.setText("Ordenamiento");
      filterPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

      priceViewLabel.setText("Vista de Precios");
      filterPanel.add(priceViewLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 171, -1, -1));

      // Both radios share priceViewGroup, so selecting one deselects the other. withoutTaxRadio
      // starts selected, which makes without-tax prices the default in runQuery.
      priceViewGroup.add(withoutTaxRadio);
      withoutTaxRadio.setSelected(true);
      withoutTaxRadio.setText("sin iva");
      filterPanel.add(withoutTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, -1, -1));

      priceViewGroup.add(withTaxRadio);
      withTaxRadio.setText("con iva");
      filterPanel.add(withTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 171, -1, -1));

      buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

      queryButton.setText("Consultar");
      queryButton.addActionListener(this);
      buttonPanel.add(queryButton);

      exportButton.setText("Exportar");
      exportButton.addActionListener(this);
      buttonPanel.add(exportButton);

      filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 207, 270, 27));

      clientTypeField.setEditable(false);
      filterPanel.add(clientTypeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

      clientTypeCheck.setText("Tipo Cliente");
      clientTypeCheck.addItemListener(this);
      filterPanel.add(clientTypeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

      clientTypeButton.setText("...");
      clientTypeButton.addActionListener(this);
      filterPanel.add(clientTypeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

      sellerButton.setText("...");
      sellerButton.addActionListener(this);
      filterPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 117, -1, -1));

      sellerCheck.setText("Vendedor");
      sellerCheck.addItemListener(this);
      filterPanel.add(sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

      sellerField.setEditable(false);
      filterPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 279, -1));

      // No listener is attached to this box; runQuery only reads its state as a boolean when it
      // calls the service.
      unbilledCheck.setText("sin facturar");
      filterPanel.add(unbilledCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(333, 189, -1, -1));

      optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

      totalsScroll.setPreferredSize(new Dimension(225, 402));

      totalsTable.setModel(new DefaultTableModel(new Object [][] {}, new String [] {}));
      totalsScroll.setViewportView(totalsTable);

      optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

      mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

      getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

      pack();
   }

   /**
    * Matches the event source against the button fields and runs that button's handler; a source
    * matching none is ignored.
    */
   @Override
   public void actionPerformed(ActionEvent evt)
   {
      if (evt.getSource() == categoryButton)
         chooseCategory(evt);
      else
         if (evt.getSource() == clientButton)
            chooseClient(evt);
         else
            if (evt.getSource() == periodButton)
               choosePeriod(evt);
            else
               if (evt.getSource() == queryButton)
                  runQuery(evt);
               else
                  if (evt.getSource() == exportButton)
                     exportReport(evt);
                  else
                     if (evt.getSource() == clientTypeButton)
                        chooseClientType(evt);
                     else
                        if (evt.getSource() == sellerButton)
                           chooseSeller(evt);
   }

   /**
    * This runs on unticking as well as ticking. Unticking always goes through, and a tick is
    * undone when no object was chosen for that filter. Unticking keeps the chosen object, so
    * ticking the box again restores the same filter without reopening the chooser.
    */
   @Override
   public void itemStateChanged(ItemEvent evt)
   {
      if (evt.getSource() == categoryCheck)
         clearCategoryIfUnset(evt);
      else
         if (evt.getSource() == periodCheck)
            clearPeriodIfUnset(evt);
         else
            if (evt.getSource() == clientCheck)
               clearClientIfUnset(evt);
            else
               if (evt.getSource() == clientTypeCheck)
                  clearClientTypeIfUnset(evt);
               else
                  if (evt.getSource() == sellerCheck)
                     clearSellerIfUnset(evt);
   }

   /**
    * Only clicks on amountsTable are passed on; openDetail itself keeps only double clicks.
    */
   @Override
   public void mouseClicked(MouseEvent evt)
   {
      if (evt.getSource() == amountsTable)
         openDetail(evt);
   }

   /**
    * This and the next three MouseListener methods are required by the interface and do nothing.
    */
   @Override
   public void mouseEntered(MouseEvent e)
   {
   }

   @Override
   public void mouseExited(MouseEvent e)
   {
   }

   @Override
   public void mousePressed(MouseEvent e)
   {
   }

   @Override
   public void mouseReleased(MouseEvent e)
   {
   }

   /**
    * A category filter counts as set when either a category or a subcategory was chosen.
    * setSelected(false) fires itemStateChanged again, which finds the same null state and changes
    * nothing more.
    */
   private void clearCategoryIfUnset(ItemEvent evt)
   {
      if (category == null && subcategory == null)
         categoryCheck.setSelected(false);
   }

   private void clearPeriodIfUnset(ItemEvent evt)
   {
      if (period == null)
         periodCheck.setSelected(false);
   }

   private void clearClientIfUnset(ItemEvent evt)
   {
      if (client == null)
         clientCheck.setSelected(false);
   }

   /**
    * Writes the current report to the named HTML file through Informe.exportar and shows any
    * failure instead of throwing it. report is non-null here, because the button stays disabled
    * until a query succeeds.
    */
   private void exportReport(ActionEvent evt)
   {
      try
      {
         report.exportar(this,"Informe_TotDespachadosPorCliente.html");
      }
      catch (Exception ex)
      {
         UtilI.showError(this,ex);
      }
   }

   /**
    * Reads the selection as soon as the chooser's constructor returns; null leaves the previous
    * filter untouched. Choosing one of category or subcategory clears the other, so at most one is
    * set. The box is ticked only after the fields are set, so clearCategoryIfUnset sees a value
    * and keeps the tick.
    */
   private void chooseCategory(ActionEvent evt)
   {
      CategoryTreeDialog cd = new CategoryTreeDialog(this,true);
      if (cd.getSelected() == null)
         return;
      if (cd.isCategoryNode())
      {
         category = (Category)cd.getSelected();
         subcategory = null;
      }
      else
      {
         subcategory = (Subcategory)cd.getSelected();
         category = null;
      }
      categoryField.setText(cd.getSelectedText());
      categoryCheck.setSelected(true);
   }

   /**
    * The current period is passed as the chooser's starting value, and the field shows the new one
    * through its string conversion.
    */
   private void choosePeriod(ActionEvent evt)
   {
      VObtPeriodo pd = new VObtPeriodo(this,null,period);
      if (pd.get() == null)
         return;
      period = pd.get();
      periodField.setText("" + period);
      periodCheck.setSelected(true);
   }

   /**
    * Stores the client before ticking the box, so the item listener sees a non-null client and
    * keeps the tick.
    */
   private void chooseClient(ActionEvent evt)
   {
      ClientSelectDialog cs = new ClientSelectDialog(this,true,true);
      if (cs.getResult() == null)
         return;
      client = (Client)cs.getResult();
      clientField.setText(client.name);
      clientCheck.setSelected(true);
   }

   /**
    * Acts only on a click count of exactly 2 with a row selected. The row index looks up IdCliente
    * in report, so it relies on the table rows keeping the order in which runQuery filled them
    * from report.
    */
   private void openDetail(MouseEvent evt)
   {
      if (evt.getClickCount() != 2)
         return;

      int r = amountsTable.getSelectedRow();
      if (r == -1)
         return;

      int clientId = (Integer)report.getExtra(r,"IdCliente");
      new ClientDialog(this,false,clientId,false);
   }

   /**
    * Every id starts at -1 and pe at null, and each keeps that value unless its box is ticked. A
    * ticked box always has its object set, so the field reads below find an object. For example,
    * with only the period and a client type with id 3 ticked, the service gets pe = period and
    * clientTypeId 3, and every other id stays -1.
    */
   private void runQuery(ActionEvent evt)
   {
      int categoryId = -1;
      int subcategoryId = -1;

      // The category takes precedence. If it is null, the tick means a subcategory was chosen: a
      // subcategory with id 7 gives categoryId -1 and subcategoryId 7.
      if (categoryCheck.isSelected())
      {
         if (category != null)
            categoryId = category.id;
         else
            subcategoryId = subcategory.id;
      }

      Periodo pe = null;
      int cl = -1;

      if (periodCheck.isSelected())
         pe = period;

      if (clientCheck.isSelected())
         cl = client.id;
      
      int clientTypeId = -1;
      
      if (clientTypeCheck.isSelected())
         clientTypeId = clientType.id;
      
      int sellerId = -1;
      
      if (sellerCheck.isSelected())
         sellerId = seller.id;

      // Without-tax prices are sent unless the with-tax radio is selected.
      int documentType = DocumentTypes.PRICES_WITHOUT_TAX;

      if (withTaxRadio.isSelected())
         documentType = DocumentTypes.PRICES_WITH_TAX;

      // If the service throws, the error is shown and the method returns before the tables.
      // report, both tables and the export state then stay as the previous query left them.
      try
      {
         report = AppContext.ReportService.dispatchedTotalsByClient(AppContext.Session,orderCombo.getSelectedIndex(),pe,cl,categoryId,subcategoryId,clientTypeId,sellerId,documentType,unbilledCheck.isSelected());
      }
      catch (Exception ex)
      {
         UtilI.showError(this,ex);
         return;
      }

      // Widths handed to UtilI.fillTable for the amounts table. These four sum to 100, like the
      // two used for the totals table.
      int[] amountWidths =
         new int[]
         {
            5, 11, 73, 11
         };
      UtilI.fillTable(amountsTable,amountWidths,report);

      int[] totalWidths = new int[]
      {
         60, 40
      };
      // The totals table is filled from report.getInfTotales(), not from the row data itself.
      UtilI.fillTable(totalsTable,totalWidths,report.getInfTotales());

      // Runs last, so export becomes available only after both tables were filled.
      updateExportState();
   }

   private void clearClientTypeIfUnset(ItemEvent evt)
   {
      if (clientType == null)
         clientTypeCheck.setSelected(false);
   }

   /**
    * Picks through ClientSearchDialog and casts the chosen item to CustomerType; its id later goes
    * out as clientTypeId.
    */
   private void chooseClientType(ActionEvent evt)
   {
      ClientSearchDialog d = new ClientSearchDialog(this,true);

      if (d.getSelectedItem() == null)
         return;

      clientType = (CustomerType)d.getSelectedItem();
      clientTypeField.setText(clientType.name);
      clientTypeCheck.setSelected(true);
   }

   /**
    * The chosen employee becomes the seller filter, and runQuery sends its id as sellerId.
    */
   private void chooseSeller(ActionEvent evt)
   {
      EmployeeSelectDialog d = new EmployeeSelectDialog(this,true,true);

      if (d.getSelectedEmployee() == null)
         return;

      seller = d.getSelectedEmployee();
      sellerField.setText(seller.name);
      sellerCheck.setSelected(true);
   }

   /**
    * Same rule as the other filters: the seller box stays ticked only once a seller was chosen.
    */
   private void clearSellerIfUnset(ItemEvent evt)
   {
      if (seller == null)
         sellerCheck.setSelected(false);
   }

   /**
    * period, seller, clientType and client stay null until chosen and are never cleared
    * afterwards. Unticking a box only stops runQuery from reading them.
    */
   private Periodo period;
   private Employee seller;
   /**
    * At most one of category and subcategory is non-null, because each choice in chooseCategory
    * clears the other.
    */
   private Category category;
   private Subcategory subcategory;
   private CustomerType clientType;
   private Client client;
   /**
    * Result of the last successful query, null until one succeeds. It drives the export button,
    * the IdCliente lookups and both tables.
    */
   private Informe report;
   private JButton categoryButton;
   private JButton clientButton;
   private JButton queryButton;
   private JButton periodButton;
   private JButton exportButton;
   private ButtonGroup priceViewGroup;
   private JButton clientTypeButton;
   private JButton sellerButton;
   private JComboBox orderCombo;
   private JCheckBox categoryCheck;
   private JCheckBox clientCheck;
   private JCheckBox periodCheck;
   private JCheckBox unbilledCheck;
   private JCheckBox clientTypeCheck;
   private JCheckBox sellerCheck;
   private JLabel orderLabel;
   private JPanel mainPanel;
   private JPanel amountsPanel;
   private JPanel optionsPanel;
   private JPanel filterPanel;
   private JPanel buttonPanel;
   private JScrollPane totalsScroll;
   private JLabel priceViewLabel;
   private JRadioButton withTaxRadio;
   private JRadioButton withoutTaxRadio;
   private JScrollPane amountsScroll;
   private JTable amountsTable;
   private JTable totalsTable;
   private JTextField categoryField;
   private JTextField clientField;
   private JTextField periodField;
   private JTextField clientTypeField;
   private JTextField sellerField;
}
