/*
 * Builds and runs a production-order detail report from optional filters for period, work
 * warehouse, item and order status, plus a sort choice and a raw-material/produced/both view. Each
 * "..." button opens a picker dialog, stores the picked value in a field, shows it in a read-only
 * text field and ticks the matching checkbox. The checkbox listeners untick any box whose value
 * was never picked, so runQuery can read the stored value of every ticked box. runQuery passes -1
 * or null for unticked filters to the report service, fills the detail and totals tables from the
 * returned report, and keeps that report for the export button. Export stays disabled until a
 * query succeeds.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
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
import facturacion.ent.Product2;
import facturacion.ent.ProductionOrder;
import facturacion.ent.Warehouse;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class ProductionOrderDetailDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
   /**
    * Picked filter values. They are only ever replaced by a new pick and never reset to null, so
    * unticking a box keeps the last choice for re-ticking.
    */
   private Warehouse workshop;
   private Periodo period;
   private Product2 item;
   /**
    * Index into ProductionOrder.STATUS_NAMES, also sent as the status code; -1 means no status has
    * been picked yet.
    */
   private int statusIndex = -1;
   /**
    * Null until the first successful query. updateButtons keys the export button's state on it.
    */
   private Informe report;
   private JButton workshopButton;
   private JButton queryButton;
   private JButton periodButton;
   private JButton statusButton;
   private JButton exportButton;
   private ButtonGroup modeGroup;
   private JButton itemButton;
   private JComboBox orderCombo;
   private JCheckBox workshopCheck;
   private JCheckBox statusCheck;
   private JCheckBox periodCheck;
   private JCheckBox itemCheck;
   private JLabel orderLabel;
   private JPanel mainPanel;
   private JPanel detailsPanel;
   private JPanel optionsPanel;
   private JPanel filterPanel;
   private JPanel buttonPanel;
   private JScrollPane optionsScroll;
   private JLabel viewLabel;
   private JRadioButton bothRadio;
   private JRadioButton rawMaterialRadio;
   private JRadioButton producedRadio;
   private JScrollPane detailsScroll;
   private JTable detailTable;
   private JTable summaryTable;
   private JTextField workshopField;
   private JTextField statusField;
   private JTextField periodField;
   private JTextField itemField;

   /**
    * initComponents must run first, because updateButtons reads exportButton, which only exists
    * after it. The window is shown last, once the export button has its initial disabled state.
    */
   public ProductionOrderDetailDialog(JFrame parent, boolean modal) {
      super(parent, modal);
      this.initComponents();
      this.updateButtons();
      UtilI.showWindow(this);
   }

   private void updateButtons() {
      this.exportButton.setEnabled(this.report != null);
   }

   /**
    * Lays out the details table in the centre and an options panel on top. The options panel holds
    * the filter controls at fixed coordinates on the left and the totals table on the right. Both
    * tables start with empty models until a query fills them.
    */
   private void initComponents() {
      this.modeGroup = new ButtonGroup();
      this.mainPanel = new JPanel();
      this.detailsPanel = new JPanel();
      this.detailsScroll = new JScrollPane();
      this.detailTable = new JTable();
      this.optionsPanel = new JPanel();
      this.filterPanel = new JPanel();
      this.workshopButton = new JButton();
      this.workshopField = new JTextField();
      this.periodButton = new JButton();
      this.periodField = new JTextField();
      this.itemButton = new JButton();
      this.itemField = new JTextField();
      this.orderCombo = new JComboBox<>();
      this.orderLabel = new JLabel();
      this.viewLabel = new JLabel();
      this.rawMaterialRadio = new JRadioButton();
      this.producedRadio = new JRadioButton();
      this.bothRadio = new JRadioButton();
      this.statusCheck = new JCheckBox();
      this.statusField = new JTextField();
      this.statusButton = new JButton();
      this.periodCheck = new JCheckBox();
      this.workshopCheck = new JCheckBox();
      this.itemCheck = new JCheckBox();
      this.buttonPanel = new JPanel();
      this.queryButton = new JButton();
      this.exportButton = new JButton();
      this.optionsScroll = new JScrollPane();
      this.summaryTable = new JTable();
      // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the dialog releases it rather than just
      // hiding it.
      this.setDefaultCloseOperation(2);
      this.setTitle("Informe de Detalles de Órdenes de Producción");
      this.mainPanel.setPreferredSize(new Dimension(770, 510));
      this.mainPanel.setLayout(new BorderLayout());
      this.detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de Órdenes", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
      this.detailsPanel.setLayout(new BorderLayout());
      this.detailTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
      this.detailTable.addMouseListener(this);
      this.detailsScroll.setViewportView(this.detailTable);
      this.detailsPanel.add(this.detailsScroll, "Center");
      this.mainPanel.add(this.detailsPanel, "Center");
      this.optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
      this.optionsPanel.setPreferredSize(new Dimension(673, 238));
      this.optionsPanel.setLayout(new BorderLayout());
      this.filterPanel.setLayout(new AbsoluteLayout());
      this.workshopButton.setText("...");
      this.workshopButton.addActionListener(this);
      this.filterPanel.add(this.workshopButton, new AbsoluteConstraints(306, 63, -1, -1));
      this.workshopField.setEditable(false);
      this.filterPanel.add(this.workshopField, new AbsoluteConstraints(135, 63, 171, -1));
      this.periodButton.setText("...");
      this.periodButton.addActionListener(this);
      this.filterPanel.add(this.periodButton, new AbsoluteConstraints(306, 36, -1, -1));
      this.periodField.setEditable(false);
      this.filterPanel.add(this.periodField, new AbsoluteConstraints(135, 36, 171, -1));
      this.itemButton.setText("...");
      this.itemButton.addActionListener(this);
      this.filterPanel.add(this.itemButton, new AbsoluteConstraints(423, 90, -1, -1));
      this.itemField.setEditable(false);
      this.filterPanel.add(this.itemField, new AbsoluteConstraints(135, 90, 288, -1));
      // runQuery sends the selected index, not the text, as the sort code: 0 for "Número" and 1
      // for "Ítem->Número". Reordering these entries changes the code sent.
      this.orderCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Número", "Ítem->Número"}));
      this.filterPanel.add(this.orderCombo, new AbsoluteConstraints(135, 9, 216, -1));
      this.orderLabel.setText("Ordenamiento");
      this.filterPanel.add(this.orderLabel, new AbsoluteConstraints(27, 9, -1, -1));
      this.viewLabel.setText("Ver detalles de :");
      this.filterPanel.add(this.viewLabel, new AbsoluteConstraints(27, 144, -1, -1));
      this.modeGroup.add(this.rawMaterialRadio);
      this.rawMaterialRadio.setText("Mat.Primas");
      this.rawMaterialRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.rawMaterialRadio.setMargin(new Insets(0, 0, 0, 0));
      this.filterPanel.add(this.rawMaterialRadio, new AbsoluteConstraints(135, 144, -1, -1));
      this.modeGroup.add(this.producedRadio);
      this.producedRadio.setText("Producidos");
      this.producedRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.producedRadio.setMargin(new Insets(0, 0, 0, 0));
      this.filterPanel.add(this.producedRadio, new AbsoluteConstraints(225, 144, -1, -1));
      this.modeGroup.add(this.bothRadio);
      // With "Ambos" preselected, a query run without touching the radios asks for both
      // raw-material and produced details.
      this.bothRadio.setSelected(true);
      this.bothRadio.setText("Ambos");
      this.bothRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.bothRadio.setMargin(new Insets(0, 0, 0, 0));
      this.filterPanel.add(this.bothRadio, new AbsoluteConstraints(315, 144, -1, -1));
      this.statusCheck.setText("Estado");
      this.statusCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.statusCheck.setMargin(new Insets(0, 0, 0, 0));
      this.statusCheck.addItemListener(this);
      this.filterPanel.add(this.statusCheck, new AbsoluteConstraints(18, 117, -1, -1));
      this.statusField.setEditable(false);
      this.filterPanel.add(this.statusField, new AbsoluteConstraints(135, 117, 171, -1));
      this.statusButton.setText("...");
      this.statusButton.addActionListener(this);
      this.filterPanel.add(this.statusButton, new AbsoluteConstraints(306, 117, -1, -1));
      this.periodCheck.setText("Período");
      this.periodCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.periodCheck.setMargin(new Insets(0, 0, 0, 0));
      this.periodCheck.addItemListener(this);
      this.filterPanel.add(this.periodCheck, new AbsoluteConstraints(18, 36, -1, -1));
      this.workshopCheck.setText("Bodega Trabajo");
      this.workshopCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.workshopCheck.setMargin(new Insets(0, 0, 0, 0));
      this.workshopCheck.addItemListener(this);
      this.filterPanel.add(this.workshopCheck, new AbsoluteConstraints(18, 63, -1, -1));
      this.itemCheck.setText("Ítem");
      this.itemCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      this.itemCheck.setMargin(new Insets(0, 0, 0, 0));
      this.itemCheck.addItemListener(this);
      this.filterPanel.add(this.itemCheck, new AbsoluteConstraints(18, 90, -1, -1));
      // 0 is FlowLayout.LEFT, with 5 pixels between buttons and 1 pixel vertical gap.
      this.buttonPanel.setLayout(new FlowLayout(0, 5, 1));
      this.queryButton.setText("Consultar");
      this.queryButton.addActionListener(this);
      this.buttonPanel.add(this.queryButton);
      this.exportButton.setText("Exportar");
      this.exportButton.addActionListener(this);
      this.buttonPanel.add(this.exportButton);
      this.filterPanel.add(this.buttonPanel, new AbsoluteConstraints(0, 180, 297, 27));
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
      if (e.getSource() == this.queryButton) {
         this.runQuery(e);
      } else if (e.getSource() == this.workshopButton) {
         this.selectWorkshop(e);
      } else if (e.getSource() == this.periodButton) {
         this.selectPeriod(e);
      } else if (e.getSource() == this.exportButton) {
         this.export(e);
      } else if (e.getSource() == this.itemButton) {
         this.selectItem(e);
      } else if (e.getSource() == this.statusButton) {
         this.selectStatus(e);
      }

   }

   /**
    * Routes the four filter checkboxes to handlers that refuse a tick when no value has been
    * picked.
    */
   public void itemStateChanged(ItemEvent e) {
      if (e.getSource() == this.statusCheck) {
         this.statusCheckChanged(e);
      } else if (e.getSource() == this.periodCheck) {
         this.periodCheckChanged(e);
      } else if (e.getSource() == this.workshopCheck) {
         this.workshopCheckChanged(e);
      } else if (e.getSource() == this.itemCheck) {
         this.itemCheckChanged(e);
      }

   }

   /**
    * Only detailTable registers this dialog as a mouse listener.
    */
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
    * Reverts a tick made before any item was picked. The nested setSelected(false) fires another
    * event that finds the item still null and changes nothing, so there is no loop.
    */
   private void itemCheckChanged(ItemEvent e) {
      if (this.item == null) {
         this.itemCheck.setSelected(false);
      }

   }

   private void workshopCheckChanged(ItemEvent e) {
      if (this.workshop == null) {
         this.workshopCheck.setSelected(false);
      }

   }

   private void periodCheckChanged(ItemEvent e) {
      if (this.period == null) {
         this.periodCheck.setSelected(false);
      }

   }

   /**
    * A result of -1 from the picker means nothing was chosen, and the previous status is kept. For
    * example, picking index 2 shows STATUS_NAMES[2] in the field and later sends 2 as orderStatus.
    */
   private void selectStatus(ActionEvent e) {
      EstadoOpSelectDialog dialog = new EstadoOpSelectDialog(this, true);
      if (dialog.getSelectedIndex() != -1) {
         this.statusIndex = dialog.getSelectedIndex();
         this.statusField.setText(ProductionOrder.STATUS_NAMES[this.statusIndex]);
         // The status must be stored before ticking. Otherwise statusCheckChanged would still see
         // -1 and untick the box at once.
         this.statusCheck.setSelected(true);
      }

   }

   private void selectItem(ActionEvent e) {
      ProductSearchDialog dialog = new ProductSearchDialog(this, true);
      if (dialog.getSelectedProduct() != null) {
         this.item = dialog.getSelectedProduct();
         // The field shows the product's string form.
         this.itemField.setText("" + this.item);
         // The item is assigned before ticking so that itemCheckChanged finds it non-null and
         // keeps the tick.
         this.itemCheck.setSelected(true);
      }

   }

   /**
    * Reachable only while report is non-null, because updateButtons disables the button until a
    * query succeeds. Any export failure is shown to the user rather than thrown.
    */
   private void export(ActionEvent e) {
      try {
         this.report.exportar(this, "Informe_DetallesDeOP.html");
      } catch (Exception ex) {
         UtilI.showError(this, ex);
      }

   }

   private void selectPeriod(ActionEvent e) {
      // The current period is passed as the picker's starting value, so reopening it edits the
      // previous choice.
      VObtPeriodo dialog = new VObtPeriodo(this, null, this.period);
      if (dialog.get() != null) {
         this.period = dialog.get();
         this.periodField.setText("" + this.period);
         this.periodCheck.setSelected(true);
      }

   }

   private void selectWorkshop(ActionEvent e) {
      WarehouseSelectDialog dialog = new WarehouseSelectDialog(this, true);
      if (dialog.getResult() != null) {
         // The picker result is cast to Warehouse, and its name fills the read-only field.
         this.workshop = (Warehouse)dialog.getResult();
         this.workshopField.setText(this.workshop.name);
         this.workshopCheck.setSelected(true);
      }

   }

   private void statusCheckChanged(ItemEvent e) {
      if (this.statusIndex == -1) {
         this.statusCheck.setSelected(false);
      }

   }

   private void detailTableClicked(MouseEvent e) {
      if (e.getClickCount() != 2) {
         return;
      }
      if (this.detailTable.getSelectedRow() == -1) {
         return;
      }
   }

   /**
    * Each unticked filter keeps its sentinel, -1 for ids and status and null for the period, which
    * the report service receives as "no filter". For example, with only Período ticked the call
    * gets period set and workshopId, itemId and orderStatus all -1.
    */
   private void runQuery(ActionEvent e) {
      int workshopId = -1;
      Periodo period = null;
      int itemId = -1;
      int orderStatus = -1;
      // The radio choice becomes two flags: Mat.Primas gives (true, false), Producidos gives
      // (false, true) and Ambos gives (true, true).
      boolean detailView1 = this.rawMaterialRadio.isSelected() || this.bothRadio.isSelected();
      boolean detailView2 = this.producedRadio.isSelected() || this.bothRadio.isSelected();
      if (this.workshopCheck.isSelected()) {
         // Safe to dereference: the box can only stay ticked after a warehouse was picked, and the
         // field is never cleared afterwards.
         workshopId = this.workshop.id;
      }

      if (this.periodCheck.isSelected()) {
         period = this.period;
      }

      if (this.itemCheck.isSelected()) {
         itemId = this.item.id;
      }

      if (this.statusCheck.isSelected()) {
         orderStatus = this.statusIndex;
      }

      try {
         this.report = AppContext.ReportService.productionOrderDetails(AppContext.Session, this.orderCombo.getSelectedIndex(), period, workshopId, itemId, orderStatus, detailView1, detailView2);
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }

      // Column width figures for UtilI.fillTable: six for the detail table, then two for the
      // totals table built from the same report.
      int[] widths1 = new int[]{10, 10, 26, 10, 37, 7};
      UtilI.fillTable(this.detailTable, widths1, this.report);
      int[] widths2 = new int[]{60, 40};
      UtilI.fillTable(this.summaryTable, widths2, this.report.getInfTotales());
      // Enables export now that report holds the new result.
      this.updateButtons();
   }
}
