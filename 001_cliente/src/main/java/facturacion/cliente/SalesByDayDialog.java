/*
 * Lets the user query total sales per day and document type, optionally narrowed to a period and a
 * branch and priced with or without VAT. It shows the returned rows in the lower table and the
 * report's totals in the side table, and can export the result to HTML. Each optional filter pairs
 * a checkbox with a read-only field and a "..." button: the button opens a picker and stores the
 * choice, and the item handler keeps the checkbox unticked while nothing has been chosen. A
 * successful query replaces report, which alone decides whether exporting is enabled.
 */
package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * The dialog is its own listener for every button and checkbox, and tells them apart by comparing
 * the event source in actionPerformed and itemStateChanged.
 */
public class SalesByDayDialog extends JDialog implements ActionListener, ItemListener
   {
   /**
    * Last period chosen in the picker; it is applied to a query only while periodCheckBox is
    * ticked.
    */
   private Periodo period;
   /**
    * Last branch chosen in the picker; its id is sent only while branchCheckBox is ticked.
    */
   private Sucursal branch;
   /**
    * Result of the last successful query; it stays null until one succeeds, which keeps the export
    * button disabled.
    */
   private Informe report;
   
   
   /**
    * initComponents must run first because it creates salesTable and exportButton, which the
    * following steps use.
    */
   public SalesByDayDialog(JFrame parent, boolean modal)
      {
      super(parent, modal);
     
      initComponents();
      
      // Refresh the export button whenever the selection in the sales table changes
      salesTable.getSelectionModel().addListSelectionListener(new SalesSelectionListener(this));
      
      // Disable the export button
      updateExportButton();
      
      UtilI.showWindow(this);
      }
   
   
   /**
    * Enables the export button only if there is something to report.
    */
   final void updateExportButton()
      {
      // Check if there is anything to report
      exportButton.setEnabled(report != null);
      }
   
   
   /** This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents() {
      // Builds a north panel holding the filters and the summary table, with the sales table
      // filling the centre; AbsoluteConstraints take x, y, width and height in pixels, where -1
      // means the preferred size.
      vatGroup = new javax.swing.ButtonGroup();
      mainPanel = new javax.swing.JPanel();
      optionsPanel = new javax.swing.JPanel();
      filterPanel = new javax.swing.JPanel();
      periodCheckBox = new javax.swing.JCheckBox();
      periodButton = new javax.swing.JButton();
      periodField = new javax.swing.JTextField();
      buttonPanel = new javax.swing.JPanel();
      consultButton = new javax.swing.JButton();
      exportButton = new javax.swing.JButton();
      branchCheckBox = new javax.swing.JCheckBox();
      branchField = new javax.swing.JTextField();
      branchButton = new javax.swing.JButton();
      withoutVatRadio = new javax.swing.JRadioButton();
      withVatRadio = new javax.swing.JRadioButton();
      priceViewLabel = new javax.swing.JLabel();
      optionsScrollPane = new javax.swing.JScrollPane();
      summaryTable = new javax.swing.JTable();
      salesByDayPanel = new javax.swing.JPanel();
      salesScrollPane = new javax.swing.JScrollPane();
      salesTable = new javax.swing.JTable();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Total Ventas x Día y Tipo Documento");
      mainPanel.setPreferredSize(new java.awt.Dimension(786, 512));
      mainPanel.setLayout(new java.awt.BorderLayout());

      optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      optionsPanel.setAlignmentX(0.0F);
      optionsPanel.setAlignmentY(0.0F);
      optionsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 150));
      optionsPanel.setMinimumSize(new java.awt.Dimension(738, 155));
      optionsPanel.setPreferredSize(new java.awt.Dimension(738, 164));
      optionsPanel.setLayout(new java.awt.BorderLayout());

      filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      periodCheckBox.setText("Período");
      periodCheckBox.addItemListener(this);
      filterPanel.add(periodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

      periodButton.setText("...");
      periodButton.addActionListener(this);
      filterPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

      periodField.setEditable(false);
      filterPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 171, -1));

      buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

      consultButton.setText("Consultar");
      consultButton.addActionListener(this);
      buttonPanel.add(consultButton);

      exportButton.setText("Exportar");
      exportButton.addActionListener(this);
      buttonPanel.add(exportButton);

      filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 108, 261, 27));

      branchCheckBox.setText("Sucursal");
      branchCheckBox.addItemListener(this);
      filterPanel.add(branchCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

      branchField.setEditable(false);
      filterPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

      branchButton.setText("...");
      branchButton.addActionListener(this);
      filterPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 9, -1, -1));

      // Both radios share vatGroup, so selecting one deselects the other; "sin iva" starts
      // selected, which consultSales maps to PRICES_WITHOUT_VAT.
      vatGroup.add(withoutVatRadio);
      withoutVatRadio.setSelected(true);
      withoutVatRadio.setText("sin iva");
      filterPanel.add(withoutVatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, -1, -1));

      vatGroup.add(withVatRadio);
      withVatRadio.setText("con iva");
      filterPanel.add(withVatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 63, -1, -1));

      priceViewLabel.setText("Vista de Precios");
      filterPanel.add(priceViewLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 68, -1, -1));

      optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

      optionsScrollPane.setPreferredSize(new java.awt.Dimension(230, 402));

      // Both tables start with an empty model; UtilI.fillTable fills them after each successful
      // query.
      summaryTable.setModel(new javax.swing.table.DefaultTableModel(
         new Object [][] {

         },
         new String [] {

         }
      ));
      optionsScrollPane.setViewportView(summaryTable);

      optionsPanel.add(optionsScrollPane, java.awt.BorderLayout.EAST);

      mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

      salesByDayPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Ventas por Día", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
      salesByDayPanel.setAlignmentX(0.0F);
      salesByDayPanel.setAlignmentY(0.0F);
      salesByDayPanel.setLayout(new java.awt.BorderLayout());

      salesTable.setModel(new javax.swing.table.DefaultTableModel(
         new Object [][] {

         },
         new String [] {

         }
      ));
      salesScrollPane.setViewportView(salesTable);

      salesByDayPanel.add(salesScrollPane, java.awt.BorderLayout.CENTER);

      mainPanel.add(salesByDayPanel, java.awt.BorderLayout.CENTER);

      getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

      pack();
   }

   /**
    * Each of the four buttons registered this dialog as its ActionListener in initComponents, so
    * the source identity picks the handler.
    */
   public void actionPerformed(ActionEvent e)
      {
      if (e.getSource() == periodButton)
         pickPeriod(e);
      
      else if (e.getSource() == consultButton)
         consultSales(e);
      
      else if (e.getSource() == exportButton)
         exportReport(e);
      
      else if (e.getSource() == branchButton)
         pickBranch(e);
      }


   /**
    * Fires on both ticking and unticking, including the programmatic setSelected(true) calls in
    * pickPeriod and pickBranch.
    */
   public void itemStateChanged(ItemEvent e)
      {
      if (e.getSource() == periodCheckBox)
         onPeriodItem(e);
      
      else if (e.getSource() == branchCheckBox)
         onBranchItem(e);
      }

   
   /**
    * Exports totals by day and document type into HTML.
    * @param evt The event that triggers the handler.
    */
   private void exportReport(ActionEvent evt)
      {
      // report is non-null here because the export button is enabled only while report is set; any
      // failure in exportar is shown to the user instead of being propagated.
      try
         {
         // Export into HTML
         report.exportar(this, "Informe_TotalesVentasPorDiaYTipoDoc.html");
         }
      catch (Exception ex)
         {
         UtilI.showError(this, ex);
         }
      }



   /**
    * Unchecks the period box while no period has been picked.
    * @param evt The event to process.
    */
   private void onPeriodItem(ItemEvent evt)
      {
      // A user can tick the box before choosing any period; unticking it here ensures that a
      // ticked box always implies a non-null period, which consultSales relies on.
      if (period == null) periodCheckBox.setSelected(false);
      }


   /**
    * Displays the dialog to set a period.
    * @param evt The event to process.
    */
   private void pickPeriod(ActionEvent evt)
      {
      // Show the period dialog
      VObtPeriodo periodPicker = new VObtPeriodo(this, null, period);
      // A null result leaves the earlier period, the field text and the checkbox as they were.
      if (periodPicker.get() == null)
         return;
      // period is assigned before the box is ticked: setSelected fires onPeriodItem, which would
      // untick the box again if period were still null, as on the first pick.
      period = periodPicker.get();
      periodField.setText("" + period);
      periodCheckBox.setSelected(true);
      }


   /**
    * Executes the consultation of sales by day/type doc.
    * @param evt The event that invoked the handler.
    */
   private void consultSales(ActionEvent evt)
      {
      // Get the period constraint
      Periodo periodValue = null;
      // An unticked box sends null, even if a period was chosen earlier.
      if (periodCheckBox.isSelected())
         periodValue = period;
      
      // Get the branch constraint
      int branchId = -1;
      // -1 is sent when the box is unticked; branch cannot be null here, because onBranchItem
      // unticks the box whenever no branch has been chosen.
      if (branchCheckBox.isSelected())
         branchId = branch.id;
      
      // Get whether to use net sale vs. gross sale
      int docType = DocumentTypes.PRICES_WITHOUT_VAT;
      if (withVatRadio.isSelected())
         docType = DocumentTypes.PRICES_WITH_VAT;
      
      // Run the query
      try
         {
         // report is overwritten only on success; on failure the error is shown and the method
         // returns, so both tables and the export button keep showing the previous result.
         report = AppContext.ReportService.getSalesByDayAndDocType(
          AppContext.Session, 0, periodValue, branchId, docType);
         }
      catch (Exception ex)
         {
         UtilI.showError(this, ex);
         return;
         }
      
      // Enter the sales into the table and scroll to bottom
      if (report.getNCols() == 16)
         {
         int[] widths = {   10,   9,   9,   9,   9,   9,
            9,   9,   9,   9,   9,   9,   9,   9,   9,   9};
         UtilI.fillTable(salesTable, widths, report, 740);
         }
      else
         {
         int[] widths = {   10,   9,   9,   9,   9,   9,
            9,   9,   9,   9,   9,   9,   9,   9,   9,   9,   9,   9};
         UtilI.fillTable(salesTable, widths, report, 740);
         }
      // A y position far beyond the table's height brings the last rows into view.
      salesScrollPane.getViewport().setViewPosition(new Point(0, 1000000));
      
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
      // Keeps the invariant that a ticked branch box implies a non-null branch, which consultSales
      // relies on when it reads branch.id.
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
      // A null result leaves the earlier branch, the field and the checkbox unchanged.
      if (branchPicker.obtenerSucursal() == null)
         return;
      // The picker's result is cast to Sucursal, and its nombre is what the field shows.
      branch = (Sucursal)branchPicker.obtenerSucursal();
      branchField.setText(branch.nombre);
      // Ticking the box only after branch is set stops onBranchItem from immediately unticking it.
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
   private javax.swing.JPanel mainPanel;
   private javax.swing.JButton periodButton;
   private javax.swing.JCheckBox periodCheckBox;
   private javax.swing.JTextField periodField;
   private javax.swing.JLabel priceViewLabel;
   private javax.swing.JPanel optionsPanel;
   private javax.swing.JScrollPane optionsScrollPane;
   private javax.swing.JPanel salesByDayPanel;
   private javax.swing.JScrollPane salesScrollPane;
   /**
    * Its selection model is watched by SalesSelectionListener, which is registered in the
    * constructor.
    */
   private javax.swing.JTable salesTable;
   private javax.swing.JTable summaryTable;
   private javax.swing.ButtonGroup vatGroup;
   private javax.swing.JRadioButton withVatRadio;
   private javax.swing.JRadioButton withoutVatRadio;
   // End of variables declaration
   
	}
