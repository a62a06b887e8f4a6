/*
 * Builds and runs a purchase-order detail report filtered by optional supplier, period, category
 * or subcategory, product and free-text description, with a sort choice and a price view (as is,
 * with VAT, without VAT). Picker buttons store a value, show it and tick its checkbox, and the
 * checkbox listeners untick boxes with no stored value. Only the description is typed straight
 * into its field. runQuery converts ticked boxes into ids, a period, a description and a
 * price-view code, using -1 or null for unused filters, then fills the detail and totals tables
 * from the returned report. A double click on a detail row opens that purchase order in its own
 * dialog. Export is enabled only after a query succeeds.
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
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import facturacion.ent.Supplier2;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class PurchaseOrderDetailDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
   private Supplier2 supplier;
   private Periodo period;
   /**
    * category and item are mutually exclusive: selectCategory sets one and nulls the other. item
    * holds a subcategory, not a product.
    */
   private Category category;
   private Subcategory item;
   private Product2 product;
   /**
    * Null until a query succeeds. It drives the export button and supplies ids for the row
    * double-click.
    */
   private Informe report;
   private JButton categoryButton;
   private JButton supplierButton;
   private JButton queryButton;
   private JButton periodButton;
   private JButton exportButton;
   private ButtonGroup priceViewGroup;
   private JButton productButton;
   private JComboBox orderCombo;
   private JCheckBox categoryCheck;
   private JCheckBox supplierCheck;
   private JCheckBox descriptionCheck;
   private JCheckBox periodCheck;
   private JCheckBox productCheck;
   private JLabel orderLabel;
   private JLabel priceLabel;
   private JPanel mainPanel;
   private JPanel detailsPanel;
   private JPanel optionsPanel;
   private JPanel filterPanel;
   private JPanel buttonPanel;
   private JScrollPane optionsScroll;
   private JRadioButton withTaxRadio;
   private JRadioButton withoutTaxRadio;
   private JRadioButton asIsRadio;
   private JScrollPane detailsScroll;
   private JTable detailTable;
   private JTable summaryTable;
   private JTextField categoryField;
   private JTextField supplierField;
   private JTextField descriptionField;
   private JTextField periodField;
   private JTextField productField;

   /**
    * Ticking the description box after updateButtons fires descriptionCheckChanged, which moves
    * focus to the description field. With nothing typed, a first query therefore sends an empty
    * description string rather than null.
    */
   public PurchaseOrderDetailDialog(JFrame parent, boolean modal) {
      super(parent, modal);
      this.initComponents();
      this.updateButtons();
      this.descriptionCheck.setSelected(true);
      UtilI.showWindow(this);
   }

   private void updateButtons() {
      this.exportButton.setEnabled(this.report != null);
   }

   /**
    * Same arrangement as the other detail dialogs: the details table in the centre, and on top the
    * filter controls at fixed coordinates beside a totals table. Both tables start empty.
    */
   private void initComponents() {
      this.priceViewGroup = new ButtonGroup();
      this.mainPanel = new JPanel();
      this.detailsPanel = new JPanel();
      this.detailsScroll = new JScrollPane();
      this.detailTable = new JTable();
      this.optionsPanel = new JPanel();
      this.filterPanel = new JPanel();
      this.supplierButton = new JButton();
      this.supplierField = new JTextField();
      this.periodButton = new JButton();
      this.periodField = new JTextField();
      this.periodCheck = new JCheckBox();
      this.supplierCheck = new JCheckBox();
      this.productButton = new JButton();
      this.productField = new JTextField();
      this.productCheck = new JCheckBox();
      this.orderCombo = new JComboBox<>();
      this.orderLabel = new JLabel();
      this.priceLabel = new JLabel();
      this.asIsRadio = new JRadioButton();
      this.withTaxRadio = new JRadioButton();
      this.withoutTaxRadio = new JRadioButton();
      this.categoryCheck = new JCheckBox();
      this.categoryField = new JTextField();
      this.categoryButton = new JButton();
      this.buttonPanel = new JPanel();
      this.queryButton = new JButton();
      this.exportButton = new JButton();
      this.descriptionCheck = new JCheckBox();
      this.descriptionField = new JTextField();
      this.optionsScroll = new JScrollPane();
      this.summaryTable = new JTable();
      this.setDefaultCloseOperation(2);
      this.setTitle("Informe de Detalles de Órdenes de Compra");
      this.mainPanel.setPreferredSize(new Dimension(770, 510));
      this.mainPanel.setLayout(new BorderLayout());
      this.detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de O.C.", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
      this.detailsPanel.setLayout(new BorderLayout());
      this.detailTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
      this.detailTable.addMouseListener(this);
      this.detailsScroll.setViewportView(this.detailTable);
      this.detailsPanel.add(this.detailsScroll, "Center");
      this.mainPanel.add(this.detailsPanel, "Center");
      this.optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
      this.optionsPanel.setPreferredSize(new Dimension(673, 270));
      this.optionsPanel.setLayout(new BorderLayout());
      this.filterPanel.setLayout(new AbsoluteLayout());
      this.supplierButton.setText("...");
      this.supplierButton.addActionListener(this);
      this.filterPanel.add(this.supplierButton, new AbsoluteConstraints(423, 36, -1, -1));
      this.supplierField.setEditable(false);
      this.filterPanel.add(this.supplierField, new AbsoluteConstraints(135, 36, 288, -1));
      this.periodButton.setText("...");
      this.periodButton.addActionListener(this);
      this.filterPanel.add(this.periodButton, new AbsoluteConstraints(306, 63, -1, -1));
      this.periodField.setEditable(false);
      this.filterPanel.add(this.periodField, new AbsoluteConstraints(135, 63, 171, -1));
      this.periodCheck.setText("Período");
      this.periodCheck.addItemListener(this);
      this.filterPanel.add(this.periodCheck, new AbsoluteConstraints(9, 63, -1, -1));
      this.supplierCheck.setText("Proveedor");
      this.supplierCheck.addItemListener(this);
      this.filterPanel.add(this.supplierCheck, new AbsoluteConstraints(9, 36, -1, -1));
      this.productButton.setText("...");
      this.productButton.addActionListener(this);
      this.filterPanel.add(this.productButton, new AbsoluteConstraints(423, 117, -1, -1));
      this.productField.setEditable(false);
      this.filterPanel.add(this.productField, new AbsoluteConstraints(135, 117, 288, -1));
      this.productCheck.setText("Producto");
      this.productCheck.addItemListener(this);
      this.filterPanel.add(this.productCheck, new AbsoluteConstraints(9, 117, -1, -1));
      // The selected index, 0 to 3, is sent as the sort code, so the order of these entries is
      // part of the contract with the report service.
      this.orderCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Fecha->Proveedor->Número", "Fecha->Ítem", "Proveedor->Número", "Ítem->Proveedor->Número"}));
      this.filterPanel.add(this.orderCombo, new AbsoluteConstraints(135, 9, 198, -1));
      this.orderLabel.setText("Ordenamiento");
      this.filterPanel.add(this.orderLabel, new AbsoluteConstraints(27, 9, -1, -1));
      this.priceLabel.setText("Vista de Precios");
      this.filterPanel.add(this.priceLabel, new AbsoluteConstraints(27, 174, -1, -1));
      this.priceViewGroup.add(this.asIsRadio);
      // The preselected "tal cual son" matches runQuery's default of DocumentTypes.PRICES_AS_IS.
      this.asIsRadio.setSelected(true);
      this.asIsRadio.setText("tal cual son");
      this.filterPanel.add(this.asIsRadio, new AbsoluteConstraints(135, 171, -1, -1));
      this.priceViewGroup.add(this.withTaxRadio);
      this.withTaxRadio.setText("con iva");
      this.filterPanel.add(this.withTaxRadio, new AbsoluteConstraints(297, 171, -1, -1));
      this.priceViewGroup.add(this.withoutTaxRadio);
      this.withoutTaxRadio.setText("sin iva");
      this.filterPanel.add(this.withoutTaxRadio, new AbsoluteConstraints(225, 171, -1, -1));
      this.categoryCheck.setText("Categoría");
      this.categoryCheck.addItemListener(this);
      this.filterPanel.add(this.categoryCheck, new AbsoluteConstraints(9, 90, -1, -1));
      this.categoryField.setEditable(false);
      this.filterPanel.add(this.categoryField, new AbsoluteConstraints(135, 90, 288, -1));
      this.categoryButton.setText("...");
      this.categoryButton.addActionListener(this);
      this.filterPanel.add(this.categoryButton, new AbsoluteConstraints(423, 90, -1, -1));
      // 0 is FlowLayout.LEFT, with a 5-pixel horizontal gap and no vertical gap.
      this.buttonPanel.setLayout(new FlowLayout(0, 5, 0));
      this.queryButton.setText("Consultar");
      this.queryButton.addActionListener(this);
      this.buttonPanel.add(this.queryButton);
      this.exportButton.setText("Exportar");
      this.exportButton.addActionListener(this);
      this.buttonPanel.add(this.exportButton);
      this.filterPanel.add(this.buttonPanel, new AbsoluteConstraints(0, 207, 378, 27));
      this.descriptionCheck.setText("Descripción");
      this.descriptionCheck.addItemListener(this);
      this.filterPanel.add(this.descriptionCheck, new AbsoluteConstraints(9, 144, -1, -1));
      // Unlike the other filter fields, this one stays editable, because its text is the filter
      // value itself.
      this.filterPanel.add(this.descriptionField, new AbsoluteConstraints(135, 144, 144, -1));
      this.optionsPanel.add(this.filterPanel, "West");
      this.optionsScroll.setPreferredSize(new Dimension(225, 402));
      this.summaryTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
      this.optionsScroll.setViewportView(this.summaryTable);
      this.optionsPanel.add(this.optionsScroll, "East");
      this.mainPanel.add(this.optionsPanel, "North");
      this.getContentPane().add(this.mainPanel, "Center");
      this.pack();
   }

   /**
    * One listener serves every button. The event source picks the handler.
    */
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == this.supplierButton) {
         this.selectSupplier(e);
      } else if (e.getSource() == this.periodButton) {
         this.selectPeriod(e);
      } else if (e.getSource() == this.productButton) {
         this.selectProduct(e);
      } else if (e.getSource() == this.categoryButton) {
         this.selectCategory(e);
      } else if (e.getSource() == this.queryButton) {
         this.runQuery(e);
      } else if (e.getSource() == this.exportButton) {
         this.export(e);
      }

   }

   /**
    * Routes the five filter checkboxes. Four of them veto a tick with no value behind it.
    */
   public void itemStateChanged(ItemEvent e) {
      if (e.getSource() == this.periodCheck) {
         this.periodCheckChanged(e);
      } else if (e.getSource() == this.supplierCheck) {
         this.supplierCheckChanged(e);
      } else if (e.getSource() == this.productCheck) {
         this.productCheckChanged(e);
      } else if (e.getSource() == this.categoryCheck) {
         this.categoryCheckChanged(e);
      } else if (e.getSource() == this.descriptionCheck) {
         this.descriptionCheckChanged(e);
      }

   }

   public void mouseClicked(MouseEvent e) {
      if (e.getSource() == this.detailTable) {
         this.detailTableClicked(e);
      }

   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
   }

   public void mousePressed(MouseEvent e) {
   }

   public void mouseReleased(MouseEvent e) {
   }

   /**
    * The tree dialog returns either a category node or a subcategory node. The matching field is
    * set and the other cleared, so runQuery never sends both ids. The node's display text fills
    * the field, and the tick comes after the assignment so categoryCheckChanged keeps it.
    */
   private void selectCategory(ActionEvent e) {
      CategoryTreeDialog dialog = new CategoryTreeDialog(this, true);
      if (dialog.getSelected() != null) {
         if (dialog.isCategoryNode()) {
            this.category = (Category)dialog.getSelected();
            this.item = null;
         } else {
            this.item = (Subcategory)dialog.getSelected();
            this.category = null;
         }

         this.categoryField.setText(dialog.getSelectedText());
         this.categoryCheck.setSelected(true);
      }

   }

   /**
    * A tick survives only when a category or a subcategory is stored.
    */
   private void categoryCheckChanged(ItemEvent e) {
      if (this.category == null && this.item == null) {
         this.categoryCheck.setSelected(false);
      }

   }

   private void selectProduct(ActionEvent e) {
      ProductSearchDialog dialog = new ProductSearchDialog(this, true);
      if (dialog.getSelectedProduct() != null) {
         this.product = dialog.getSelectedProduct();
         // The field shows the product's string form. The product is assigned before ticking so
         // that productCheckChanged keeps the tick.
         this.productField.setText("" + this.product);
         this.productCheck.setSelected(true);
      }

   }

   private void productCheckChanged(ItemEvent e) {
      if (this.product == null) {
         this.productCheck.setSelected(false);
      }

   }

   /**
    * Reachable only after a successful query has set report. Any export failure is shown, not
    * thrown.
    */
   private void export(ActionEvent e) {
      try {
         this.report.exportar(this, "Informe_DetallesDeOC.html");
      } catch (Exception ex) {
         UtilI.showError(this, ex);
      }

   }

   private void selectPeriod(ActionEvent e) {
      // The current period is passed as the picker's starting value.
      VObtPeriodo dialog = new VObtPeriodo(this, null, this.period);
      if (dialog.get() != null) {
         this.period = dialog.get();
         this.periodField.setText("" + this.period);
         this.periodCheck.setSelected(true);
      }

   }

   private void periodCheckChanged(ItemEvent e) {
      if (this.period == null) {
         this.periodCheck.setSelected(false);
      }

   }

   private void selectSupplier(ActionEvent e) {
      SupplierSelectDialog dialog = new SupplierSelectDialog(this, true);
      if (dialog.getSelected() != null) {
         // The picker result is cast to Supplier2, and its name fills the read-only field.
         this.supplier = (Supplier2)dialog.getSelected();
         this.supplierField.setText(this.supplier.name);
         this.supplierCheck.setSelected(true);
      }

   }

   private void supplierCheckChanged(ItemEvent e) {
      if (this.supplier == null) {
         this.supplierCheck.setSelected(false);
      }

   }

   /**
    * A double click opens the purchase order behind the selected row in a non-modal dialog. It
    * reads the order id from report column 1 and the document type from the row's "tipoDoc" extra
    * value. The selected table row is used directly as the report row, so view and report rows
    * must stay in the same order. The table has rows only after a query, so report is set whenever
    * a row is selected.
    */
   private void detailTableClicked(MouseEvent e) {
      if (e.getClickCount() == 2) {
         int rowIndex = this.detailTable.getSelectedRow();
         if (rowIndex != -1) {
            int poId = this.report.getInt(rowIndex, 1);
            int docId = this.report.getExtraInt(rowIndex, "tipoDoc");
            new PurchaseOrderDialog(this, false, poId, docId);
         }

      }
   }

   private void runQuery(ActionEvent e) {
      // Runs before any field is read, so the description text taken below is the one on screen.
      UtilI.commitEdits(this);
      // Sentinels meaning "no filter": -1 for ids, null for the period and description. For
      // example, ticking only Proveedor sends supplierId alone, with every other id -1.
      int categoryId = -1;
      int itemId = -1;
      int supplierId = -1;
      Periodo period = null;
      int productId = -1;
      String description = null;
      int priceVer = DocumentTypes.PRICES_AS_IS;
      if (this.categoryCheck.isSelected()) {
         // category null here implies item is set, because the box cannot stay ticked with both
         // null and selectCategory always sets one of them.
         if (this.category != null) {
            categoryId = this.category.id;
         } else {
            itemId = this.item.id;
         }
      }

      if (this.supplierCheck.isSelected()) {
         supplierId = this.supplier.id;
      }

      if (this.periodCheck.isSelected()) {
         period = this.period;
      }

      if (this.productCheck.isSelected()) {
         productId = this.product.id;
      }

      if (this.descriptionCheck.isSelected()) {
         // The typed text is sent as is, empty string included. When the box is unticked, null is
         // sent and any typed text is ignored.
         description = this.descriptionField.getText();
      }

      // Radio-to-code mapping: "sin iva" gives PRICES_WITHOUT_VAT, "con iva" gives
      // PRICES_WITH_VAT, and "tal cual son" keeps PRICES_AS_IS.
      if (this.withoutTaxRadio.isSelected()) {
         priceVer = DocumentTypes.PRICES_WITHOUT_VAT;
      } else if (this.withTaxRadio.isSelected()) {
         priceVer = DocumentTypes.PRICES_WITH_VAT;
      }

      try {
         this.report = AppContext.ReportService.purchaseOrderDetails(AppContext.Session, this.orderCombo.getSelectedIndex(), supplierId, period, categoryId, itemId, productId, description, priceVer);
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }

      // Column width figures for UtilI.fillTable: nine for the detail table and two for the totals
      // table built from the same report.
      int[] widths1 = new int[]{10, 8, 22, 9, 24, 5, 10, 7, 5};
      UtilI.fillTable(this.detailTable, widths1, this.report);
      int[] widths2 = new int[]{60, 40};
      UtilI.fillTable(this.summaryTable, widths2, this.report.getInfTotales());
      this.updateButtons();
   }

   /**
    * No value check is needed here, because the description comes from the editable field. Ticking
    * moves focus there so the user can type the filter at once.
    */
   private void descriptionCheckChanged(ItemEvent e) {
      this.updateButtons();
      if (this.descriptionCheck.isSelected()) {
         this.descriptionField.requestFocus();
      }

   }
}
