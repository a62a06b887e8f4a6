/*
 * Collects an optional branch, optional initial and final months and a VAT price view, passes them
 * to the report service's totals-by-period query, and shows the returned rows in the totals table
 * with the report's totals in the side table, ready for HTML export. Each optional filter pairs a
 * checkbox with a read-only field and a "..." picker button; the picker stores the choice and
 * ticks the box, while the item handler unticks any box whose value is still null. report holds
 * the last successful result and alone enables exporting. AppContext.PricesWithVat, read once in
 * the constructor, decides whether the VAT choice is offered at all.
 */
package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.Sucursal;
import reutil.Mes;
import reutil.VObtMes;
import reutil.Informe;
import reutil.UtilI;

/**
 * Purpose - To query sales, costs and expenses by month.
 */
public class TotalsByPeriodDialog extends JDialog implements ActionListener, ItemListener, MouseListener
   {
   /**
    * Chosen values from the pickers; each is sent to a query only while its checkbox is ticked.
    */
   private Sucursal branch;
   private Mes initialMonth, finalMonth;
   /**
    * Last successful query result; it stays null until the first query succeeds.
    */
   private Informe report;
   
   
   public TotalsByPeriodDialog(JFrame parent, boolean modal)
      {
      super(parent, modal);
      
      initComponents();
      
      // When prices include VAT, the with-VAT view becomes the default; otherwise the whole radio
      // panel is hidden, so the without-VAT radio selected in initComponents can't be changed and
      // every query sends PRICES_WITHOUT_VAT.
      if (AppContext.PricesWithVat)
         withVatRadio.setSelected(true);
      else
         vatPanel.setVisible(false);
      
      // report is still null here, so the export button starts disabled.
      updateExportButton();
      
      UtilI.showWindow(this);
      }
   

   /**
    * Export is enabled exactly while a report is held; this runs in the constructor and after each
    * successful query.
    */
   private void updateExportButton()
      {
      exportButton.setEnabled(report != null);
      }
   
   
   /** This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents() {
      // Builds a north panel of filters plus the summary table, with the totals table in the
      // centre; AbsoluteConstraints give x, y, width and height in pixels, where -1 means the
      // preferred size.
      vatGroup = new javax.swing.ButtonGroup();
      mainPanel = new javax.swing.JPanel();
      optionsPanel = new javax.swing.JPanel();
      filterPanel = new javax.swing.JPanel();
      finalMonthField = new javax.swing.JTextField();
      finalMonthCheckBox = new javax.swing.JCheckBox();
      initialMonthCheckBox = new javax.swing.JCheckBox();
      initialMonthButton = new javax.swing.JButton();
      initialMonthField = new javax.swing.JTextField();
      finalMonthButton = new javax.swing.JButton();
      buttonPanel = new javax.swing.JPanel();
      consultButton = new javax.swing.JButton();
      exportButton = new javax.swing.JButton();
      vatPanel = new javax.swing.JPanel();
      viewLabel = new javax.swing.JLabel();
      withoutVatRadio = new javax.swing.JRadioButton();
      withVatRadio = new javax.swing.JRadioButton();
      branchCheckBox = new javax.swing.JCheckBox();
      branchField = new javax.swing.JTextField();
      branchButton = new javax.swing.JButton();
      optionsScrollPane = new javax.swing.JScrollPane();
      summaryTable = new javax.swing.JTable();
      totalsPanel = new javax.swing.JPanel();
      totalsScrollPane = new javax.swing.JScrollPane();
      totalsTable = new javax.swing.JTable();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Totales de Ventas, Costos y Gastos por período");
      mainPanel.setPreferredSize(new java.awt.Dimension(766, 521));
      mainPanel.setLayout(new java.awt.BorderLayout());

      optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      optionsPanel.setAlignmentX(0.0F);
      optionsPanel.setAlignmentY(0.0F);
      optionsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 150));
      optionsPanel.setMinimumSize(new java.awt.Dimension(738, 155));
      optionsPanel.setPreferredSize(new java.awt.Dimension(738, 183));
      optionsPanel.setLayout(new java.awt.BorderLayout());

      filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      finalMonthField.setEditable(false);
      filterPanel.add(finalMonthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, 162, -1));

      finalMonthCheckBox.setText("Mes Final");
      finalMonthCheckBox.addItemListener(this);
      filterPanel.add(finalMonthCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

      initialMonthCheckBox.setText("Mes Inicial");
      initialMonthCheckBox.addItemListener(this);
      filterPanel.add(initialMonthCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

      initialMonthButton.setText("...");
      initialMonthButton.addActionListener(this);
      filterPanel.add(initialMonthButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 36, -1, -1));

      initialMonthField.setEditable(false);
      filterPanel.add(initialMonthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 36, 162, -1));

      finalMonthButton.setText("...");
      finalMonthButton.addActionListener(this);
      filterPanel.add(finalMonthButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(279, 63, -1, -1));

      buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

      consultButton.setText("Consultar");
      consultButton.addActionListener(this);
      buttonPanel.add(consultButton);

      exportButton.setText("Exportar");
      exportButton.addActionListener(this);
      buttonPanel.add(exportButton);

      filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 126, 324, 27));

      // The label and both radios sit in their own panel so the constructor can hide the VAT
      // choice as one unit.
      vatPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      viewLabel.setText("Vista $ Venta");
      vatPanel.add(viewLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 4, -1, -1));

      // Both radios share vatGroup, so exactly one is selected; "s/IVA" is the default.
      vatGroup.add(withoutVatRadio);
      withoutVatRadio.setSelected(true);
      withoutVatRadio.setText("s/IVA");
      vatPanel.add(withoutVatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 0, -1, -1));

      vatGroup.add(withVatRadio);
      withVatRadio.setText("c/IVA");
      vatPanel.add(withVatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 0, -1, -1));

      filterPanel.add(vatPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, 306, 27));

      branchCheckBox.setText("Sucursal");
      branchCheckBox.addItemListener(this);
      filterPanel.add(branchCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

      branchField.setEditable(false);
      filterPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 9, 207, -1));

      branchButton.setText("...");
      branchButton.addActionListener(this);
      filterPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 9, -1, -1));

      optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

      optionsScrollPane.setPreferredSize(new java.awt.Dimension(230, 402));

      // Both tables start with an empty model and are filled by UtilI.fillTable after each
      // successful query.
      summaryTable.setModel(new javax.swing.table.DefaultTableModel(
         new Object [][] {

         },
         new String [] {

         }
      ));
      optionsScrollPane.setViewportView(summaryTable);

      optionsPanel.add(optionsScrollPane, java.awt.BorderLayout.EAST);

      mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

      totalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      totalsPanel.setAlignmentX(0.0F);
      totalsPanel.setAlignmentY(0.0F);
      totalsPanel.setLayout(new java.awt.BorderLayout());

      totalsTable.setModel(new javax.swing.table.DefaultTableModel(
         new Object [][] {

         },
         new String [] {

         }
      ));
      // Only the totals table gets the mouse listener; mouseClicked routes its clicks to
      // onTotalsClick.
      totalsTable.addMouseListener(this);
      totalsScrollPane.setViewportView(totalsTable);

      totalsPanel.add(totalsScrollPane, java.awt.BorderLayout.CENTER);

      mainPanel.add(totalsPanel, java.awt.BorderLayout.CENTER);

      getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

      pack();
   }

   
   /**
    * The five buttons each registered this dialog as their ActionListener in initComponents, so
    * the source identity picks the handler.
    */
   public void actionPerformed(ActionEvent e)
      {
      if (e.getSource() == initialMonthButton)
         pickInitialMonth(e);
      
      else if (e.getSource() == finalMonthButton)
         pickFinalMonth(e);
      
      else if (e.getSource() == consultButton)
         consultTotals(e);
      
      else if (e.getSource() == exportButton)
         exportReport(e);
      
      else if (e.getSource() == branchButton)
         pickBranch(e);
      }


   /**
    * Fires on ticking and unticking alike, including the setSelected(true) calls made by the pick
    * methods.
    */
   public void itemStateChanged(ItemEvent e)
      {
      if (e.getSource() == finalMonthCheckBox)
         onFinalMonthItem(e);
      
      else if (e.getSource() == initialMonthCheckBox)
         onInitialMonthItem(e);
      
      else if (e.getSource() == branchCheckBox)
         onBranchItem(e);
      }

   
   /**
    * Unchecks the final month box while no final month has been picked.
    * @param evt The event to process.
    */
   private void onFinalMonthItem(ItemEvent evt)
      {
      // Unticking here ensures that a ticked final-month box always implies a non-null finalMonth.
      if (finalMonth == null) finalMonthCheckBox.setSelected(false);
      }


   /**
    * Displays the dialog to set a final month.
    * @param evt The event to process.
    */
   private void pickFinalMonth(ActionEvent evt)
      {
      // Show the month dialog
      VObtMes picker = new VObtMes(this, true, finalMonth);
      // A null result leaves the earlier month, the field and the checkbox unchanged.
      if (picker.get() == null)
         return;
      // finalMonth is set before the box is ticked, because setSelected fires onFinalMonthItem,
      // which would otherwise untick it on the first pick.
      finalMonth = picker.get();
      finalMonthField.setText("" + finalMonth);
      finalMonthCheckBox.setSelected(true);
      }


   /**
    * Handles clicks on the totals table; currently does nothing.
    * @param evt The event that invoked the handler.
    */
   private void onTotalsClick(MouseEvent evt)
      {
      }


   /**
    * Exports totals by month into HTML.
    * @param evt The event that triggers the handler.
    */
   private void exportReport(ActionEvent evt)
      {
      // The export button is enabled only while report is set, so report is non-null here; errors
      // from exportar are shown to the user.
      try
         {
         // Export into HTML
         report.exportar(this, "Informe_TotalesVCG.html");
         }
      catch (Exception ex)
         {
         UtilI.showError(this, ex);
         }
      }



   /**
    * Unchecks the initial month box while no initial month has been picked.
    * @param evt The event to process.
    */
   private void onInitialMonthItem(ItemEvent evt)
      {
      // Keeps the invariant that a ticked initial-month box implies a non-null initialMonth.
      if (initialMonth == null) initialMonthCheckBox.setSelected(false);
      }


   /**
    * Displays the dialog to set an initial month.
    * @param evt The event to process.
    */
   private void pickInitialMonth(ActionEvent evt)
      {
      // Show the month dialog
      VObtMes picker = new VObtMes(this, true, initialMonth);
      // Cancelling the picker, seen as a null result, leaves the earlier month, the field and the
      // checkbox as they were.
      if (picker.get() == null)
         return;
      // Assigned before ticking the box, so the item handler triggered by setSelected finds a
      // month and keeps the tick.
      initialMonth = picker.get();
      initialMonthField.setText("" + initialMonth);
      initialMonthCheckBox.setSelected(true);
      }


   /**
    * Executes the consultation of sales by month.
    * @param evt The event that invoked the handler.
    */
   private void consultTotals(ActionEvent evt)
      {
      // Get the branch constraint
      int branchId = -1;
      // -1 is sent when no branch is ticked; branch cannot be null here, because onBranchItem
      // unticks the box until a branch is chosen.
      if (branchCheckBox.isSelected())
         branchId = branch.id;
      
      // Get the date range constraints
      Mes initialMonthValue = null;
      Mes finalMonthValue = null;
      // Each end of the range is sent only when its box is ticked, so either bound can be left
      // open as null.
      if (initialMonthCheckBox.isSelected())
         initialMonthValue = initialMonth;
      if (finalMonthCheckBox.isSelected())
         finalMonthValue = finalMonth;
      
      // Get whether to use net sale vs. gross sale
      int docType = DocumentTypes.PRICES_WITHOUT_VAT;
      if (withVatRadio.isSelected())
         docType = DocumentTypes.PRICES_WITH_VAT;
          
      // Run the query
      try
         {
         // report changes only when the call succeeds; on failure the error is shown and the
         // method returns, leaving both tables and the export button on the previous result.
         report = AppContext.ReportService.getTotalsByPeriod(
          AppContext.Session, branchId, initialMonthValue,
          finalMonthValue, docType);
         }
      catch (Exception ex)
         {
         UtilI.showError(this, ex);
         return;
         }
      
      // Enter the sales into the table and scroll to bottom
      int[] widths = {16, 12, 12, 12, 12, 12, 12, 12};
      // A single fixed array of eight width values is used here, whatever the report's column
      // count.
      UtilI.fillTable(totalsTable, widths, report);
      // A y position far past the table's height brings the last rows into view.
      totalsScrollPane.getViewport().setViewPosition(new Point(0, 1000000));
      
      // Enter the sale summary into the summary table
      int[] widths2 = {60, 40};
      // The side table is filled from the report's getInfTotales data, with two width values.
      UtilI.fillTable(summaryTable, widths2, report.getInfTotales());
      
      // Enable the export button if we have anything to report
      updateExportButton();
      }


   /**
    * Unchecks the branch box while no branch has been picked.
    * @param evt The event to process.
    */
   private void onBranchItem(ItemEvent evt)
      {
      // Unticking here is what lets consultTotals read branch.id without a null branch.
      if (branch == null) branchCheckBox.setSelected(false);
      }


   /**
    * Displays the dialog to pick a branch.
    * @param evt The event to process.
    */
   private void pickBranch(ActionEvent evt)
      {
      // Show the branch picker
      SeleccionSucursalDialog branchPicker = new SeleccionSucursalDialog(this, true);
      // A null result from the picker leaves the earlier branch, the field and the checkbox
      // unchanged.
      if (branchPicker.obtenerSucursal() == null)
         return;
      // The picker's result is cast to Sucursal, and the field shows its nombre.
      branch = (Sucursal)branchPicker.obtenerSucursal();
      branchField.setText(branch.nombre);
      // The box is ticked only after branch is set, so onBranchItem keeps the tick.
      branchCheckBox.setSelected(true);
      }


   // Variables declaration
   private javax.swing.JButton branchButton;
   private javax.swing.JCheckBox branchCheckBox;
   private javax.swing.JTextField branchField;
   private javax.swing.JPanel buttonPanel;
   private javax.swing.JButton consultButton;
   private javax.swing.JButton exportButton;
   private javax.swing.JPanel filterPanel;
   private javax.swing.JButton finalMonthButton;
   private javax.swing.JCheckBox finalMonthCheckBox;
   private javax.swing.JTextField finalMonthField;
   private javax.swing.JButton initialMonthButton;
   private javax.swing.JCheckBox initialMonthCheckBox;
   private javax.swing.JTextField initialMonthField;
   private javax.swing.JPanel mainPanel;
   private javax.swing.JPanel optionsPanel;
   private javax.swing.JScrollPane optionsScrollPane;
   private javax.swing.JTable summaryTable;
   private javax.swing.JPanel totalsPanel;
   private javax.swing.JScrollPane totalsScrollPane;
   private javax.swing.JTable totalsTable;
   private javax.swing.ButtonGroup vatGroup;
   private javax.swing.JPanel vatPanel;
   private javax.swing.JLabel viewLabel;
   private javax.swing.JRadioButton withVatRadio;
   private javax.swing.JRadioButton withoutVatRadio;
   // End of variables declaration


   public void mouseClicked(MouseEvent e)
      {
      // Only clicks whose source is the totals table are forwarded.
      if (e.getSource() == totalsTable)
         onTotalsClick(e);
      }
   
   /**
    * The remaining MouseListener methods are required by the interface and do nothing.
    */
   public void mousePressed(MouseEvent e)
      {
      }

   public void mouseReleased(MouseEvent e)
      {
      }

   public void mouseEntered(MouseEvent e)
      {
      }

   public void mouseExited(MouseEvent e)
      {
      }
	
	
	}
