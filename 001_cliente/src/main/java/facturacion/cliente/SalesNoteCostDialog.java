/*
 * Shows a dialog that lists sales notes with their costs and lets the user set or clear a manual
 * cost on each note line. Filter values for branch, customer, period, product, seller and excluded
 * client group are picked through selection dialogs. Each filter's check box stays ticked only
 * while its value is set. The query button fetches a report model that fills the notes table and
 * the totals table. Selecting a notes row loads that document and rebuilds the detail grid, and
 * selecting a detail row enables the cost buttons. Saving or removing a manual cost reruns the
 * query and then restores both row selections.
 */
package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import reutil.UtilI;

/**
 * The dialog is its own action, item and mouse listener, and each handler dispatches on the event
 * source. A new control therefore needs both a registration in construyeGUI and a branch in the
 * matching dispatcher.
 */
public class SalesNoteCostDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

     /**
      * Crea el dialogo de listado de notas de venta con costos
      */
     public SalesNoteCostDialog (JFrame padre, boolean modal) {
          super (padre, modal);
          // Builds every widget first. The listener registrations and visibility changes below
          // dereference the tables, radios and fields created there, so this call must stay before
          // them.
          this.construyeGUI ();

          // agregar acciones
          notesTable.getSelectionModel ().addListSelectionListener (new NoteRowSelectionListener (this));
          // The two tables use separate selection listeners. The notes table's listener loads a
          // document and then refreshes the buttons, while the detail table's listener only
          // refreshes the buttons.
          this.detailsTable.getSelectionModel ().addListSelectionListener (new DetailRowSelectionListener (this));

          /* si el modo de precios no es c/iva, ocultar las opciones
          y label de vista de precios
          */
          if (AppContext.PricesWithVat == true)
               this.withTaxRadio.setSelected (true);
          else {
               // When prices are not VAT-inclusive the price-view controls are hidden.
               // withoutTaxRadio keeps the selection made in construyeGUI, so every query then
               // asks for net prices.
               this.priceLabel.setVisible (false);
               this.withTaxRadio.setVisible (false);
               this.withoutTaxRadio.setVisible (false);
          }

          // recuperar cliente excluido para reportes, por defecto
          try {
               // The default excluded group is fetched once, at opening. If this fails, the error
               // is shown and the dialog is disposed and returns before showWindow, so it is never
               // displayed.
               this.excludedClient = AppContext.DataAccess.obtenerGrupoClienteExcluido (AppContext.Session);
          } catch (Exception ex) {
               UtilI.showError (this, ex);
               this.dispose ();
               return;
          }
          // A null result leaves the excluded-client box unticked. Otherwise the name is shown and
          // the box is ticked, and excludedClientCheckChanged keeps the tick because the field is
          // already set.
          if (this.excludedClient != null) {
               this.excludedClientField.setText (this.excludedClient.name);
               this.excludedClientCheck.setSelected (true);
          }

          // actualizar botones
          this.updateButtonStates ();

          // The window is shown only after updateButtonStates has run. With no model and no detail
          // row yet, Export, Assign and Remove all start disabled.
          UtilI.showWindow ( this);
     }

     /**
      * Cliente escogido para filtros
      */
     private facturacion.ent.Client customer;

     /**
      * Periodo escogido para filtros
      */
     private reutil.Periodo period;

     /**
      * Producto escogido para filtros
      */
     private facturacion.ent.Product2 product;

     /**
      * Vendedor escogido para filtros
      */
     private facturacion.ent.Seller seller;

     /**
      * Cliente excluido para reportes
      */
     private facturacion.ent.ExcludedClient excludedClient;

     /**
      * Sucursal escogida para filtros
      */
     private reutil.Sucursal branch;

     /**
      * Modelo de Notas de Venta cargadas, al mostrar la vista actual, para exportacion posterior
      */
     private reutil.Informe notesModel;

     /**
      * La nota de venta cargada en memoria actualmente. Se carga en loadSelectedNote y se usa en
      * refreshDetailTable
      */
     private facturacion.ent.Invoice selectedNote;

     /**
      * Actualiza el estado de los botones conforme ciertos criterios de acceso.
      */
     final void updateButtonStates () {
          // Export needs a queried model. Until the first successful queryNotes, notesModel is
          // null and the button stays off.
          this.exportButton.setEnabled (this.notesModel != null);

          // The two cost buttons follow the detail selection alone. getSelectedRow returns -1 when
          // no row is selected, which disables both buttons.
          int selRow = this.detailsTable.getSelectedRow ();
          this.assignCostButton.setEnabled (selRow != -1);
          this.removeCostButton.setEnabled (selRow != -1);
     }

     /**
      * Determina si la fila seleccionada en la tabla de notas de venta ha cambiado,
      * y en ese caso cargar la instancia de la bd preparado para refrescar la
      * tabla de detalles de dicha nota de venta.
      *
      */
     final void loadSelectedNote () {
          int selectedRow = this.notesTable.getSelectedRow ();

          // With no model, or no selected row (-1), the loaded note is cleared, and the refresh
          // below then shows an empty detail grid.
          if (this.notesModel == null || selectedRow < 0)
               this.selectedNote = null;
          else {
               // chequear si la nota seleccionada ha cambiado comparando id y tipo de documento
               int id = ( (Integer) this.notesModel.get (selectedRow, 2)).intValue ();
               // The document id comes from column 2 of the model and the document type from the
               // row's "tipo" extra value. Both must match the loaded note for the row to count as
               // the same note.
               int dt = ( (Integer) this.notesModel.getExtra (selectedRow, "tipo")).intValue ();

               // The note is reloaded only when the row points to a different note. For example,
               // if the note with id 15 and type 3 is already loaded and its row is selected
               // again, the method returns early without touching the database or the detail grid.
               if (this.selectedNote == null || this.selectedNote.id != id || this.selectedNote.docType != dt) {

                    try {
                         // Sales-note types are fetched with getSalesNote and converted with
                         // toInvoice, and every other type is loaded with loadDocument. In both
                         // branches selectedNote ends up an Invoice.
                         if (facturacion.ent.DocumentTypes.isSalesNote (dt))
                              this.selectedNote = AppContext.DataAccess.getSalesNote (AppContext.Session, id, dt).toInvoice ();
                         else this.selectedNote = AppContext.DataAccess.loadDocument (AppContext.Session, id, dt);
                    } catch (Exception ex) {
                         // If loading fails, the previous selectedNote and the detail grid are
                         // left as they were.
                         UtilI.showError (this, ex);
                         return;
                    }

               } else return;
          }

          // Reached only after the note was cleared or a different note was freshly loaded.
          this.refreshDetailTable ();
     }

     /**
      * Refrescar la tabla con los detalles de la nota de venta recuperada actualmente
      *
      */
     private void refreshDetailTable () {
          // The eight headers line up by index with the content columns filled below: 0 quantity,
          // 1 code, 2 item, 3 unit sale price, 4 to 6 the average, reference and manual costs, and
          // 7 the cost type actually used.
          final String columns[] = {"Cantidad", "Cód.", "Ítem", "$ Venta U.(*)",
                                   "Costo Promedio", "Costo Referencia", "Costo Manual", "Tipo Costo"};
          reutil.Informe reportModel = new reutil.Informe (columns);
          // Column 0 is typed as a quantity and column 3 as a price. Columns 0 and 3 to 6 are
          // passed to formatearCifras for numeric formatting.
          reportModel.setTipoCol (0, reutil.Informe.COL_CANT);
          reportModel.setTipoCol (3, reutil.Informe.COL_PREC);
          reportModel.formatearCifras (new int[] {0, 3, 4, 5, 6});
          reportModel.setMinDec (3, 2);
          reportModel.setMinDec (4, 2);
          reportModel.setMinDec (5, 2);
          reportModel.setMinDec (6, 2);

          // confirmar si tenemos una fila seleccionada o no
          if (this.selectedNote == null) {
               // With no note loaded, the grid is filled from the header-only model, giving column
               // titles and no rows. The widths match those used for a loaded note.
               int widths[] = {9, 11, 30, 9, 9, 9, 9, 6};
               UtilI.fillTable (this.detailsTable, widths, reportModel);
               return;
          }

          // pedir detalles (lineas) de la nota de venta
          Vector lines = this.selectedNote.getLines ();

          // pasar cada elemento de la lista de detalles (lineas) a un array de objetos
          Object content[][] = new Object[lines.size ()] [8];
          for (int i = 0; i < lines.size (); i++) {
               // Row i of the grid is built from line i, in the order getLines returns the lines.
               facturacion.ent.DocumentLine line = (facturacion.ent.DocumentLine) lines.get (i);

               // mostrar la cantidad solo si el tipo de producto la usa
               if (facturacion.ent.Product2.hasQuantity (line.lineType))
                    content[i] [0] = line.quantity;
               else content[i] [0] = "";

               content[i] [2] = line.originalItem; // precargar con el item original

               // marcar el item con (*), si ahora el producto tiene otro nombre
               String nombreActual, codigo;
               // Two lookups run for every line: the code comes from the catalog service and the
               // current name from data access.
               try {
                    codigo = AppContext.CatalogService.getProductCode (AppContext.Session, line.productId);
                    nombreActual = AppContext.DataAccess.getProductName (AppContext.Session, line.productId);
               } catch (Exception ex) {
                    // A failed lookup shows the error and abandons the whole refresh before
                    // setDatos. The grid keeps whatever rows it showed before.
                    UtilI.showError (this, ex);
                    return;
               }
               content[i] [1] = codigo;
               content[i] [2] = line.item;
               // The item text stored on the line is compared with the product's current name. For
               // example, a line saved as "Tornillo" whose product is now named "Tornillo 3mm" is
               // shown as "(*)Tornillo".
               if (!nombreActual.equals (line.item))
                    content[i] [2] = "(*)" + line.item;

               // The sale price and all three costs are shown side by side, whichever cost
               // applies. Column 7 names the cost used as PRO, MAN or REF, and is left null for
               // any other cost type.
               content[i] [3] = line.unitPrice; // venta unitario
               content[i] [4] = line.averageCost; // costo promedio
               content[i] [5] = line.referenceCost; // costo ref
               content[i] [6] = line.manualCost; // costo mn

               // indicar el tipo de costo efectivamente usado
               if (line.costType == facturacion.ent.DocumentTypes.COST_AVERAGE)
                    content[i] [7] = "PRO";
               else if (line.costType == facturacion.ent.DocumentTypes.COST_MANUAL)
                    content[i] [7] = "MAN";
               else if (line.costType == facturacion.ent.DocumentTypes.COST_REFERENCE)
                    content[i] [7] = "REF";
          }

          // terminar con la grilla ...
          reportModel.setDatos (content);
          int widths[] = {9, 11, 30, 9, 9, 9, 9, 6};
          UtilI.fillTable (this.detailsTable, widths, reportModel);
     }

     // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
     private void construyeGUI () {

          // Creates every widget and registers this dialog as the listener for the buttons, the
          // filter check boxes and the notes table's mouse events. Nothing may touch a widget
          // field before this method has run.
          priceViewGroup = new javax.swing.ButtonGroup ();
          contentPanel = new javax.swing.JPanel ();
          optionsPanel = new javax.swing.JPanel ();
          filterPanel = new javax.swing.JPanel ();
          sellerField = new javax.swing.JTextField ();
          sellerCheck = new javax.swing.JCheckBox ();
          periodCheck = new javax.swing.JCheckBox ();
          customerCheck = new javax.swing.JCheckBox ();
          customerField = new javax.swing.JTextField ();
          customerButton = new javax.swing.JButton ();
          periodButton = new javax.swing.JButton ();
          periodField = new javax.swing.JTextField ();
          sellerButton = new javax.swing.JButton ();
          orderLabel = new javax.swing.JLabel ();
          orderCombo = new javax.swing.JComboBox ();
          queryButtonsPanel = new javax.swing.JPanel ();
          queryButton = new javax.swing.JButton ();
          exportButton = new javax.swing.JButton ();
          productCheck = new javax.swing.JCheckBox ();
          productField = new javax.swing.JTextField ();
          productButton = new javax.swing.JButton ();
          withoutTaxRadio = new javax.swing.JRadioButton ();
          withTaxRadio = new javax.swing.JRadioButton ();
          priceLabel = new javax.swing.JLabel ();
          branchCheck = new javax.swing.JCheckBox ();
          branchField = new javax.swing.JTextField ();
          branchButton = new javax.swing.JButton ();
          excludedClientCheck = new javax.swing.JCheckBox ();
          excludedClientField = new javax.swing.JTextField ();
          excludedClientButton = new javax.swing.JButton ();
          totalsScroll = new javax.swing.JScrollPane ();
          totalsTable = new javax.swing.JTable ();
          notesPanel = new javax.swing.JPanel ();
          notesScroll = new javax.swing.JScrollPane ();
          notesTable = new javax.swing.JTable ();
          detailsPanel = new javax.swing.JPanel ();
          detailsScroll = new javax.swing.JScrollPane ();
          detailsTable = new javax.swing.JTable ();
          costButtonsPanel = new javax.swing.JPanel ();
          manualCostLabel = new javax.swing.JLabel ();
          assignCostButton = new javax.swing.JButton ();
          removeCostButton = new javax.swing.JButton ();

          // Closing the window disposes the dialog rather than just hiding it.
          this.setDefaultCloseOperation (javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
          this.setTitle ("Listado de Notas de Venta, vista con Costos");

          contentPanel.setPreferredSize (new java.awt.Dimension (766, 521));
          contentPanel.setLayout (new java.awt.BorderLayout ());

          optionsPanel.setBorder (javax.swing.BorderFactory.createTitledBorder (null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font ("Tahoma", 0, 11), new java.awt.Color (0, 0, 255)));
          optionsPanel.setAlignmentX (0.0F);
          optionsPanel.setAlignmentY (0.0F);
          optionsPanel.setMaximumSize (new java.awt.Dimension (Integer.MAX_VALUE, 150));
          optionsPanel.setMinimumSize (new java.awt.Dimension (738, 155));
          optionsPanel.setPreferredSize (new java.awt.Dimension (738, 256));
          optionsPanel.setLayout (new java.awt.BorderLayout ());

          // filterPanel places every control at fixed pixel coordinates. Moving a control means
          // editing its AbsoluteConstraints, where a width or height of -1 keeps the control's
          // preferred size.
          filterPanel.setLayout (new org.netbeans.lib.awtextra.AbsoluteLayout ());

          sellerField.setEditable (false);
          filterPanel.add (sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints (135, 144, 288, -1));

          sellerCheck.setText ("Vendedor");
          // Each filter check box reports to itemStateChanged, and the matching handler unticks
          // the box whenever its value has not been chosen yet.
          sellerCheck.addItemListener (this);
          filterPanel.add (sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints (9, 144, -1, -1));

          periodCheck.setText ("Período");
          periodCheck.addItemListener (this);
          filterPanel.add (periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints (9, 63, -1, -1));

          customerCheck.setText ("Cliente");
          customerCheck.addItemListener (this);
          filterPanel.add (customerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints (9, 90, -1, -1));

          customerField.setEditable (false);
          filterPanel.add (customerField, new org.netbeans.lib.awtextra.AbsoluteConstraints (135, 90, 288, -1));

          customerButton.setText ("...");
          customerButton.addActionListener (this);
          filterPanel.add (customerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints (423, 90, -1, -1));

          periodButton.setText ("...");
          periodButton.addActionListener (this);
          filterPanel.add (periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints (297, 63, -1, -1));

          periodField.setEditable (false);
          filterPanel.add (periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints (135, 63, 162, -1));

          sellerButton.setText ("...");
          sellerButton.addActionListener (this);
          filterPanel.add (sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints (423, 144, -1, -1));

          orderLabel.setText ("Ordenamiento");
          filterPanel.add (orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (27, 9, -1, -1));

          // The selected index, not the text, is sent to the report query as the sort order. These
          // entries must therefore keep their positions: 0 issue date, 1 document type, 2
          // customer.
          orderCombo.setModel (new javax.swing.DefaultComboBoxModel (new String[] {"Fecha emisión->tipo doc.->número", "Tipo doc.->número", "Cliente->tipo doc.->número"}));
          filterPanel.add (orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints (135, 9, 288, -1));

          queryButtonsPanel.setLayout (new java.awt.FlowLayout (java.awt.FlowLayout.LEFT, 5, 1));

          queryButton.setText ("Consultar");
          queryButton.addActionListener (this);
          queryButtonsPanel.add (queryButton);

          exportButton.setText ("Exportar");
          exportButton.addActionListener (this);
          queryButtonsPanel.add (exportButton);

          filterPanel.add (queryButtonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints (0, 198, 360, 27));

          productCheck.setText ("Producto");
          productCheck.addItemListener (this);
          filterPanel.add (productCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints (9, 117, -1, -1));

          productField.setEditable (false);
          filterPanel.add (productField, new org.netbeans.lib.awtextra.AbsoluteConstraints (135, 117, 288, -1));

          productButton.setText ("...");
          productButton.addActionListener (this);
          filterPanel.add (productButton, new org.netbeans.lib.awtextra.AbsoluteConstraints (423, 117, -1, -1));

          // Both radios share priceViewGroup, so only one can be on. Net prices start selected,
          // and the constructor switches to withTaxRadio when VAT-inclusive pricing is active.
          priceViewGroup.add (withoutTaxRadio);
          withoutTaxRadio.setSelected (true);
          withoutTaxRadio.setText ("s/IVA");
          filterPanel.add (withoutTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints (351, 36, -1, -1));

          priceViewGroup.add (withTaxRadio);
          withTaxRadio.setText ("c/IVA");
          filterPanel.add (withTaxRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints (414, 36, -1, -1));

          priceLabel.setText ("Vista $ Venta");
          filterPanel.add (priceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints (351, 63, -1, -1));

          branchCheck.setText ("Sucursal");
          branchCheck.addItemListener (this);
          filterPanel.add (branchCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints (9, 36, -1, -1));

          branchField.setEditable (false);
          filterPanel.add (branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints (135, 36, 162, -1));

          branchButton.setText ("...");
          branchButton.addActionListener (this);
          filterPanel.add (branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints (297, 36, -1, -1));

          excludedClientCheck.setText ("Clientes Excluidos");
          excludedClientCheck.addItemListener (this);
          filterPanel.add (excludedClientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints (9, 171, -1, -1));

          excludedClientField.setEditable (false);
          filterPanel.add (excludedClientField, new org.netbeans.lib.awtextra.AbsoluteConstraints (135, 171, 288, -1));

          excludedClientButton.setText ("...");
          excludedClientButton.addActionListener (this);
          filterPanel.add (excludedClientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints (423, 171, -1, -1));

          optionsPanel.add (filterPanel, java.awt.BorderLayout.WEST);

          totalsScroll.setPreferredSize (new java.awt.Dimension (230, 402));

          // The totals and notes tables start with empty models. queryNotes replaces their
          // contents through UtilI.fillTable.
          totalsTable.setModel (new javax.swing.table.DefaultTableModel (
               new Object [][] {

               },
               new String [] {

               }
          ));
          totalsScroll.setViewportView (totalsTable);

          optionsPanel.add (totalsScroll, java.awt.BorderLayout.EAST);

          contentPanel.add (optionsPanel, java.awt.BorderLayout.NORTH);

          notesPanel.setBorder (javax.swing.BorderFactory.createTitledBorder (null, "Notas de Venta", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font ("Tahoma", 0, 11), new java.awt.Color (0, 0, 255)));
          notesPanel.setAlignmentX (0.0F);
          notesPanel.setAlignmentY (0.0F);
          notesPanel.setLayout (new java.awt.BorderLayout ());

          notesTable.setModel (new javax.swing.table.DefaultTableModel (
               new Object [][] {

               },
               new String [] {

               }
          ));
          // Clicks on the notes table reach mouseClicked, which opens the note on a double-click.
          notesTable.addMouseListener (this);
          notesScroll.setViewportView (notesTable);

          notesPanel.add (notesScroll, java.awt.BorderLayout.CENTER);

          contentPanel.add (notesPanel, java.awt.BorderLayout.CENTER);

          detailsPanel.setBorder (javax.swing.BorderFactory.createTitledBorder (null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font ("Tahoma", 0, 11), new java.awt.Color (0, 0, 255)));
          detailsPanel.setPreferredSize (new java.awt.Dimension (100, 130));
          detailsPanel.setLayout (new java.awt.BorderLayout ());

          // The detail table starts with four empty placeholder rows until refreshDetailTable
          // first fills it.
          detailsTable.setModel (new javax.swing.table.DefaultTableModel (
               new Object [][] {
                    {},
                    {},
                    {},
                    {}
               },
               new String [] {

               }
          ));
          detailsScroll.setViewportView (detailsTable);

          detailsPanel.add (detailsScroll, java.awt.BorderLayout.CENTER);

          costButtonsPanel.setLayout (new java.awt.FlowLayout (java.awt.FlowLayout.RIGHT, 5, 1));

          manualCostLabel.setText ("Costo Manual :   ");
          costButtonsPanel.add (manualCostLabel);

          assignCostButton.setText ("Asignar...");
          // Both cost buttons report to actionPerformed and start disabled until a detail row is
          // selected.
          assignCostButton.addActionListener (this);
          costButtonsPanel.add (assignCostButton);

          removeCostButton.setText ("Quitar");
          removeCostButton.addActionListener (this);
          costButtonsPanel.add (removeCostButton);

          detailsPanel.add (costButtonsPanel, java.awt.BorderLayout.SOUTH);

          contentPanel.add (detailsPanel, java.awt.BorderLayout.SOUTH);

          getContentPane ().add (contentPanel, java.awt.BorderLayout.CENTER);

          // pack sizes the window from the preferred sizes set above, such as 766 by 521 for
          // contentPanel.
          pack ();
     }// </editor-fold>//GEN-END:initComponents

     // Variables declaration - do not modify//GEN-BEGIN:variables
     private javax.swing.JButton assignCostButton;
     private javax.swing.JButton customerButton;
     private javax.swing.JButton queryButton;
     private javax.swing.JButton periodButton;
     private javax.swing.JButton exportButton;
     private javax.swing.ButtonGroup priceViewGroup;
     private javax.swing.JButton excludedClientButton;
     private javax.swing.JButton productButton;
     private javax.swing.JButton removeCostButton;
     private javax.swing.JButton branchButton;
     private javax.swing.JButton sellerButton;
     private javax.swing.JComboBox orderCombo;
     private javax.swing.JCheckBox customerCheck;
     private javax.swing.JCheckBox excludedClientCheck;
     private javax.swing.JCheckBox periodCheck;
     private javax.swing.JCheckBox productCheck;
     private javax.swing.JCheckBox branchCheck;
     private javax.swing.JCheckBox sellerCheck;
     private javax.swing.JLabel orderLabel;
     private javax.swing.JLabel manualCostLabel;
     private javax.swing.JPanel contentPanel;
     private javax.swing.JPanel notesPanel;
     private javax.swing.JPanel detailsPanel;
     private javax.swing.JPanel optionsPanel;
     private javax.swing.JPanel filterPanel;
     private javax.swing.JPanel costButtonsPanel;
     private javax.swing.JPanel queryButtonsPanel;
     private javax.swing.JScrollPane totalsScroll;
     private javax.swing.JScrollPane detailsScroll;
     private javax.swing.JLabel priceLabel;
     private javax.swing.JRadioButton withTaxRadio;
     private javax.swing.JRadioButton withoutTaxRadio;
     private javax.swing.JScrollPane notesScroll;
     private javax.swing.JTable detailsTable;
     private javax.swing.JTable notesTable;
     private javax.swing.JTable totalsTable;
     private javax.swing.JTextField customerField;
     private javax.swing.JTextField excludedClientField;
     private javax.swing.JTextField periodField;
     private javax.swing.JTextField productField;
     private javax.swing.JTextField branchField;
     private javax.swing.JTextField sellerField;
     // End of variables declaration//GEN-END:variables

     @Override
     public void actionPerformed (ActionEvent e) {
          // Dispatch compares the event source by identity against each registered button. Any
          // other source is ignored.
          if (e.getSource () == this.customerButton)
               this.selectCustomer (e);
          else if (e.getSource () == this.periodButton)
               this.selectPeriod (e);
          else if (e.getSource () == this.sellerButton)
               this.selectSeller (e);
          else if (e.getSource () == this.queryButton)
               this.queryButtonPressed (e);
          else if (e.getSource () == this.exportButton)
               this.exportNotes (e);
          else if (e.getSource () == this.productButton)
               this.selectProduct (e);
          else if (e.getSource () == this.branchButton)
               this.selectBranch (e);
          else if (e.getSource () == this.excludedClientButton)
               this.selectExcludedClient (e);
          else if (e.getSource () == this.assignCostButton)
               this.assignManualCost (e);
          else if (e.getSource () == this.removeCostButton)
               this.removeManualCost (e);
     }

     @Override
     public void itemStateChanged (ItemEvent e) {
          // Each branch routes a check box to the handler that unticks it when its filter value is
          // missing.
          if (e.getSource () == this.sellerCheck)
               this.sellerCheckChanged (e);
          else if (e.getSource () == this.periodCheck)
               this.periodCheckChanged (e);
          else if (e.getSource () == this.customerCheck)
               this.customerCheckChanged (e);
          else if (e.getSource () == this.productCheck)
               this.productCheckChanged (e);
          else if (e.getSource () == this.branchCheck)
               this.branchCheckChanged (e);
          else if (e.getSource () == this.excludedClientCheck)
               this.excludedClientCheckChanged (e);
     }

     @Override
     public void mouseClicked (MouseEvent e) {
          // Only the notes table is registered for mouse events, so other sources are ignored.
          if (e.getSource () == this.notesTable)
               this.notesTableClicked (e);
     }

     // <editor-fold defaultstate="collapsed" desc="Event Handling">
     @Override
     public void mouseEntered (MouseEvent e) {}

     @Override
     public void mouseExited (MouseEvent e) {}

     @Override
     public void mousePressed (MouseEvent e) {}

     @Override
     public void mouseReleased (MouseEvent e) {}

     /**
      * Runs on both ticking and unticking. With no seller chosen, a tick is reverted at once. That
      * fires this handler again for the untick, where setSelected(false) is a no-op.
      */
     private void sellerCheckChanged (ItemEvent e) {
          // destildar chequeo, si el vendedor es nulo
          if (this.seller == null)
               this.sellerCheck.setSelected (false);
     }

     /**
      * If the dialog returns no choice, the method exits before any state changes.
      */
     private void selectSeller (ActionEvent e) {
          SellerSelectionDialog dialog = new SellerSelectionDialog(this, true);
          if (dialog.getSelected() == null) return;

          // The seller is stored before the box is ticked. Otherwise sellerCheckChanged, fired by
          // the tick, would see null and untick the box again.
          this.seller = (facturacion.ent.Seller) dialog.getSelected();
          this.sellerField.setText(this.seller.employee.name);
          this.sellerCheck.setSelected (true);
     }

     /**
      * Only a double-click with a row selected opens that note. The id and type come from the same
      * model cell and extra value that loadSelectedNote reads.
      */
     private void notesTableClicked (MouseEvent e) {
          // abrir la nota de venta seleccionada con doble click
          if (e.getClickCount () == 2 && this.notesTable.getSelectedRow () != -1) {
               int row = this.notesTable.getSelectedRow ();
               InvoiceHelper
                    .openRecordDialog (this, false, ( (Integer) this.notesModel.get (row, 2)).intValue (),
                    ( (Integer) this.notesModel.getExtra (row, "tipo")).intValue ());
          }
     }

     // exportar modelo de datos
     private void exportNotes (ActionEvent e) {
          // Writes the current model under a fixed HTML file name. The button is enabled only
          // while notesModel is set, and on failure the error is shown.
          try {
               this.notesModel.exportar (this, "Informe_ListadoFacturasYBoletasVentaConCostos.html");
          } catch (Exception ex) {
               UtilI.showError (this, ex);
               return;
          }
     }

     /**
      * If no customer has been chosen, a tick is reverted immediately.
      */
     private void customerCheckChanged (ItemEvent e) {
          // destildar chequeo, si el cliente es nulo
          if (this.customer == null)
               this.customerCheck.setSelected (false);
     }

     /**
      * If no period has been chosen, a tick is reverted immediately.
      */
     private void periodCheckChanged (ItemEvent e) {
          // destildar chequeo, si el periodo es nulo
          if (this.period == null)
               this.periodCheck.setSelected (false);
     }

     // solicitar y escoger un periodo
     private void selectPeriod (ActionEvent e) {
          reutil.VObtPeriodo dlg = new reutil.VObtPeriodo(this, null, this.period);
          // A null result means no period was chosen, and the previous period and field stay
          // unchanged.
          if (dlg.get() == null)
               return;

          this.period = dlg.get();
          // Concatenating with "" shows the period through its string form.
          this.periodField.setText(this.period + "");
          this.periodCheck.setSelected(true);
     }

     private void queryButtonPressed (ActionEvent e) {
          this.queryNotes ();
          // Moves the view to a vertical offset of one million pixels, far past the top, so that
          // the last rows of the fresh list are in view.
          this.notesScroll.getViewport ().setViewPosition (new Point (0, 1000000));
     }

     /**
      * Each unticked filter is sent as -1, or null for the period. Ticked boxes always have their
      * value set, because the check handlers untick any box whose value is missing.
      */
     private void queryNotes () {
          // recuperar filtros a usar, dependiendo del tipo
          int sucursal = -1, cliente = -1, vendedor = -1, tipoDoc = -1, producto = -1;
          reutil.Periodo periodo = null;
          if (this.branchCheck.isSelected () == true)
               sucursal = this.branch.id;
          if (this.customerCheck.isSelected () == true)
               cliente = this.customer.id;
          if (this.periodCheck.isSelected () == true)
               periodo = this.period;
          if (this.productCheck.isSelected () == true)
               producto = this.product.id;
          if (this.sellerCheck.isSelected () == true)
               vendedor = this.seller.employee.id;

          // obtener vista de precios en el modelo (c/iva o s/iva)
          tipoDoc = facturacion.ent.DocumentTypes.PRICES_NET;
          // tipoDoc carries the price view, not a document type: PRICES_NET by default, or
          // PRICES_WITH_TAX when withTaxRadio is on.
          if (this.withTaxRadio.isSelected () == true)
               tipoDoc = facturacion.ent.DocumentTypes.PRICES_WITH_TAX;

          // recuperar posible filtro a partir de cliente a excluir de reportes
          int ceID = -1;
          // The excluded client group id is sent only while its box is ticked, and -1 otherwise.
          if (this.excludedClientCheck.isSelected () == true)
               ceID = this.excludedClient.id;

          // pedir modelo de datos correspondiente!
          try {
               // On failure the error is shown and the previous model and tables stay as they
               // were, including the Export button state.
               this.notesModel = AppContext.ReportService.listSalesNotesWithCosts (AppContext.Session, this.orderCombo.getSelectedIndex (),
                    sucursal, cliente, periodo, producto, vendedor, tipoDoc, ceID);
          } catch (Exception ex) {
               UtilI.showError (this, ex);
               return;
          }

          /* refrescar tabla con documentos cargados */
          int widths[] = {6, 10, 10, 25, 11, 10, 10, 10, 8};
          // Nine widths for the notes columns. Column 2 holds the document id used by
          // loadSelectedNote and notesTableClicked.
          UtilI.fillTable (this.notesTable, widths, this.notesModel);

          /* adicionalmente, mostrar totales segun datos en el modelo */
          int totalsWidths[] = {60, 40};
          // The totals grid shows the model's summary in two columns. updateButtonStates then
          // enables Export, since a model now exists.
          UtilI.fillTable (this.totalsTable, totalsWidths, this.notesModel.getInfTotales ());

          // hay que actualizar botones, ya podemos exportar
          this.updateButtonStates ();
     }

     // Solicitar y escoger un cliente
     private void selectCustomer (ActionEvent e) {
          // If no customer is returned, the method exits. The customer is stored before the box is
          // ticked so that customerCheckChanged keeps the tick.
          ClientSelectDialog dlg = new ClientSelectDialog(this, true, true);
          if (dlg.getResult ()== null)
               return;

          this.customer = (facturacion.ent.Client)dlg.getResult();
          this.customerField.setText (this.customer.name);
          this.customerCheck.setSelected (true);
     }

     private void assignManualCost (ActionEvent e) {
          // The detail row index is used directly as the index into selectedNote.lines.
          int row = this.detailsTable.getSelectedRow ();
          if (row == -1)
               return;

          facturacion.ent.DocumentLine dd = (facturacion.ent.DocumentLine)this.selectedNote.lines.get (row);

          // pedir valor actualizado
          BigDecimal dummy = null;
          // A zero manual cost counts as none, so the prompt opens empty. Any other value, for
          // example 12.50, is offered prefilled for editing.
          if (dd.manualCost.compareTo (BigDecimal.ZERO) != 0)
               dummy = dd.manualCost;
          BigDecimal newCost = UtilI.askDecimal (this,"Costo (unitario neto)", dummy,
               0, false, 6);
          // A null answer means the prompt was dismissed, and nothing is saved.
          if (newCost == null) 
               return;

          // salvar cambio
          try {
               // The manual cost is stored against the line's document id, document type and line
               // number.
               AppContext.CatalogService.saveManualCost (AppContext.Session, dd.documentId,
                    dd.documentType, dd.lineNumber, newCost);
          } catch (Exception ex) {
               UtilI.showError (this, ex);
               return;
          }

          // recargar y reseleccionar
          this.reselectRows();
     }

     // quitar costo manual
     private void removeManualCost (ActionEvent e) {
           // There is no prompt here: the selected line's manual cost is deleted at once. The
           // views then reload and reselect exactly as in assignManualCost.
           int row = this.detailsTable.getSelectedRow ();
           if (row == -1)
               return;

          facturacion.ent.DocumentLine dd = (facturacion.ent.DocumentLine)this.selectedNote.lines.get (row);

          // actualizar
          try {
               AppContext.CatalogService.deleteManualCost (AppContext.Session, dd.documentId,
                    dd.documentType, dd.lineNumber);
          } catch (Exception ex) {
               UtilI.showError (this, ex);
               return;
          }

          // recargar y reseleccionar
          this.reselectRows();
     }

     // seleccionar producto
     private void selectProduct (ActionEvent e) {
          // The product is stored before the box is ticked so that productCheckChanged keeps the
          // tick.
          ProductSearchDialog dlg = new ProductSearchDialog(this, true);
          if (dlg.getSelectedProduct() == null) return;

          this.product = dlg.getSelectedProduct();
          this.productField.setText(this.product.name);
          this.productCheck.setSelected(true);
     }

     private void productCheckChanged (ItemEvent e) {
          // destildar chequeo, si el producto es nulo
          if (this.product == null)
               this.productCheck.setSelected(false);
     }

     private void branchCheckChanged (ItemEvent e) {
          // If no branch has been chosen, a tick is reverted immediately.
          if (this.branch == null)
               this.branchCheck.setSelected (false);
     }

     private void selectBranch (ActionEvent e) {
          // If no branch is returned, the method exits. The branch is stored before the box is
          // ticked so that branchCheckChanged keeps the tick.
          SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
          if (dlg.obtenerSucursal () == null)
               return;

          this.branch = (reutil.Sucursal) dlg.obtenerSucursal ();
          this.branchField.setText (this.branch.nombre);
          this.branchCheck.setSelected (true);
     }

     private void selectExcludedClient (ActionEvent e) {
          // A chosen group replaces the default loaded in the constructor. It is stored before the
          // box is ticked so the tick survives excludedClientCheckChanged.
          CustomerGroupPickerDialog dlg = new CustomerGroupPickerDialog(this, true);
          if (dlg.getResult () == null)
               return;

          this.excludedClient = (facturacion.ent.ExcludedClient) dlg.getResult ();
          this.excludedClientField.setText (this.excludedClient.name);
          this.excludedClientCheck.setSelected (true);
     }

     private void excludedClientCheckChanged (ItemEvent e) {
          // If no group has been chosen, including when the constructor found none, a tick is
          // reverted immediately.
          if (this.excludedClient == null)
               this.excludedClientCheck.setSelected (false);
     }

     /**
      * Row positions, not note ids, are remembered before the query reruns, and the same positions
      * are selected again afterwards. The notes row is selected first so that its listener can
      * load the note before the detail row is restored.
      */
     private void reselectRows () {
          // recargar y volver a seleccionar las filas seleccionadas actualmente
          int snvRow = this.notesTable.getSelectedRow ();
          int sdaRow = this.detailsTable.getSelectedRow ();
          this.queryNotes ();
          this.notesTable.setRowSelectionInterval (snvRow, snvRow);
          this.detailsTable.setRowSelectionInterval (sdaRow, sdaRow);
     }
     // </editor-fold>
}
