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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.DispatchGuide;
import facturacion.ent.Employee;
import facturacion.ent.Seller;
import facturacion.ent.Vehicle2;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.Permiso;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Filter form for listing dispatch guides, with per-guide detail and actions to bill guides or
 * assign them to an invoice. Each filter pairs a checkbox with a picked value. The checkbox may
 * only stay checked while that value is non-null, because search() dereferences it whenever the
 * box is checked.
 */
public class DispatchGuideListDialog extends JDialog implements ActionListener, ItemListener, MouseListener {
   private boolean preselectPending = false;
   private Client client;
   private Seller seller;
   private Periodo dateRange;
   private Sucursal branch;
   private Employee driver;
   private Vehicle2 vehicle;
   private Informe reportData;
   private DispatchGuide dispatchGuide;
   private JButton btnDriver;
   private JButton btnClient;
   private JButton btnSearch;
   private JButton btnDateRange;
   private JButton btnBill;
   private JButton btnExport;
   private ButtonGroup typeGroup;
   private JButton btnDetail;
   private JButton btnBranch;
   private JButton btnVehicle;
   private JButton btnSeller;
   private JComboBox orderCombo;
   private JCheckBox chkDriver;
   private JCheckBox chkClient;
   private JCheckBox chkDateRange;
   private JCheckBox chkPendingBilling;
   private JCheckBox chkBranch;
   private JCheckBox chkVehicle;
   private JCheckBox chkSeller;
   private JCheckBox chkOnlyMovement;
   private JLabel orderLabel;
   private JLabel modalityLabel;
   private JPanel mainPanel;
   private JPanel optionsPanel;
   private JPanel filterPanel;
   private JPanel guidesPanel;
   private JPanel detailPanel;
   private JPanel searchButtonsPanel;
   private JPanel guideButtonsPanel;
   private JPanel optionsCenterPanel;
   private JScrollPane totalsScroll;
   private JScrollPane detailScroll;
   private JScrollPane filterScroll;
   private JMenuItem menuAssign;
   private JMenuItem menuUnassign;
   private JPopupMenu popupMenu;
   private JRadioButton transferRadio;
   private JRadioButton saleRadio;
   private JRadioButton saleOrTransferRadio;
   private JScrollPane guidesScroll;
   private JTable detailTable;
   private JTable guidesTable;
   private JTable totalsTable;
   private JTextField driverField;
   private JTextField clientField;
   private JTextField dateRangeField;
   private JTextField branchField;
   private JTextField vehicleField;
   private JTextField sellerField;

   public DispatchGuideListDialog(JFrame owner, boolean modal) {
      super(owner, modal);
      this.initialize();
   }

   /**
    * Re-run after every search and every selection change. Selection enables the actions first,
    * then permissions can only turn them off again, so the order of these two stages matters.
    */
   final void updateButtons() {
      // Export works on the last search result, so it stays off until a search has succeeded.
      this.btnExport.setEnabled(this.reportData != null);
      int selectedRow = this.guidesTable.getSelectedRow();
      this.btnBill.setEnabled(selectedRow != -1);
      this.menuAssign.setEnabled(selectedRow != -1);
      this.menuUnassign.setEnabled(selectedRow != -1);
      // Billing needs either permission 100 or 101.
      if (!Permiso.ok(100) && !Permiso.ok(101)) {
         this.btnBill.setEnabled(false);
      }

      // Permission 602 gates both popup entries together.
      if (!Permiso.ok(602)) {
         this.menuAssign.setEnabled(false);
         this.menuUnassign.setEnabled(false);
      }

   }

   /**
    * Builds the form, applies permission limits, then shows the dialog. If any step returns early,
    * the dialog is never shown.
    */
   private void initialize() {
      this.buildComponents();
      // Driver and vehicle filters are hidden, so their values stay null and search() always sends
      // -1 for them.
      this.chkDriver.setVisible(false);
      this.driverField.setVisible(false);
      this.btnDriver.setVisible(false);
      this.chkVehicle.setVisible(false);
      this.vehicleField.setVisible(false);
      this.btnVehicle.setVisible(false);
      // Selection changes go through a listener that skips adjusting events, so the detail loads
      // once per settled selection.
      this.guidesTable.getSelectionModel().addListSelectionListener(new GuideSelectionListener2(this));
      // Without this permission the list is fixed to the current user's seller
      if (!Permiso.ok(604)) {
         try {
            this.seller = AppContext.CatalogService.getSellerByUser(AppContext.Session, AppContext.Session.idEmpleado);
         } catch (Exception ex) {
            UtilI.showError(this, ex);
            // If the user's seller cannot be found, the dialog is not shown, rather than opening
            // without the forced seller filter.
            return;
         }

         // The checkbox is checked with a non-null seller and then locked, which keeps search()
         // limited to this seller.
         this.sellerField.setText(this.seller.employee.name);
         this.chkSeller.setSelected(true);
         this.chkSeller.setEnabled(false);
         this.btnSeller.setEnabled(false);
      }

      this.updateButtons();
      if (this.preselectPending) {
         this.saleRadio.setSelected(true);
         this.chkPendingBilling.setSelected(true);
         this.search();
         if (this.reportData.size() == 0) {
            this.dispose();
            return;
         }
      }

      UtilI.showWindow(this, true, 890, 550);
   }

   /**
    * Creates and lays out all components. Every action-bearing component registers this dialog as
    * its listener, and the dispatch methods route by event source.
    */
   private void buildComponents() {
      this.typeGroup = new ButtonGroup();
      this.popupMenu = new JPopupMenu();
      this.menuAssign = new JMenuItem();
      this.menuUnassign = new JMenuItem();
      this.mainPanel = new JPanel();
      this.optionsPanel = new JPanel();
      this.totalsScroll = new JScrollPane();
      this.totalsTable = new JTable();
      this.optionsCenterPanel = new JPanel();
      this.searchButtonsPanel = new JPanel();
      this.btnSearch = new JButton();
      this.btnExport = new JButton();
      this.filterScroll = new JScrollPane();
      this.filterPanel = new JPanel();
      this.btnClient = new JButton();
      this.btnDateRange = new JButton();
      this.clientField = new JTextField();
      this.orderCombo = new JComboBox();
      this.dateRangeField = new JTextField();
      this.chkPendingBilling = new JCheckBox();
      this.chkDateRange = new JCheckBox();
      this.chkClient = new JCheckBox();
      this.orderLabel = new JLabel();
      this.chkSeller = new JCheckBox();
      this.sellerField = new JTextField();
      this.btnSeller = new JButton();
      this.saleRadio = new JRadioButton();
      this.transferRadio = new JRadioButton();
      this.saleOrTransferRadio = new JRadioButton();
      this.modalityLabel = new JLabel();
      this.chkBranch = new JCheckBox();
      this.branchField = new JTextField();
      this.btnBranch = new JButton();
      this.chkDriver = new JCheckBox();
      this.driverField = new JTextField();
      this.btnDriver = new JButton();
      this.chkVehicle = new JCheckBox();
      this.vehicleField = new JTextField();
      this.btnVehicle = new JButton();
      this.chkOnlyMovement = new JCheckBox();
      this.guidesPanel = new JPanel();
      this.guidesScroll = new JScrollPane();
      this.guidesTable = new JTable();
      this.guideButtonsPanel = new JPanel();
      this.btnBill = new JButton();
      this.btnDetail = new JButton();
      this.detailPanel = new JPanel();
      this.detailScroll = new JScrollPane();
      this.detailTable = new JTable();
      this.menuAssign.setText("Asignar a factura...");
      this.menuAssign.addActionListener(this);
      this.popupMenu.add(this.menuAssign);
      this.menuUnassign.setText("Desasignar a factura...");
      this.menuUnassign.addActionListener(this);
      this.popupMenu.add(this.menuUnassign);
      // 2 is DISPOSE_ON_CLOSE, so closing releases the dialog.
      this.setDefaultCloseOperation(2);
      this.setTitle("Listado de Guías de Despacho, vista c/cantidades de Botellones y Dispensadores");
      this.mainPanel.setPreferredSize(new Dimension(770, 510));
      this.mainPanel.setLayout(new BorderLayout());
      this.optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
      this.optionsPanel.setPreferredSize(new Dimension(493, 226));
      this.optionsPanel.setLayout(new BorderLayout());
      this.totalsScroll.setPreferredSize(new Dimension(235, 402));
      this.totalsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
      this.totalsScroll.setViewportView(this.totalsTable);
      this.optionsPanel.add(this.totalsScroll, "East");
      this.optionsCenterPanel.setLayout(new BorderLayout());
      // 0 is FlowLayout.LEFT.
      this.searchButtonsPanel.setLayout(new FlowLayout(0));
      this.btnSearch.setText("Consultar");
      this.btnSearch.addActionListener(this);
      this.searchButtonsPanel.add(this.btnSearch);
      this.btnExport.setText("Exportar");
      this.btnExport.addActionListener(this);
      this.searchButtonsPanel.add(this.btnExport);
      this.optionsCenterPanel.add(this.searchButtonsPanel, "South");
      this.filterScroll.setBorder(null);
      this.filterPanel.setLayout(new AbsoluteLayout());
      this.btnClient.setText("...");
      this.btnClient.addActionListener(this);
      this.filterPanel.add(this.btnClient, new AbsoluteConstraints(432, 90, -1, -1));
      this.btnDateRange.setText("...");
      this.btnDateRange.addActionListener(this);
      this.filterPanel.add(this.btnDateRange, new AbsoluteConstraints(315, 63, -1, -1));
      this.clientField.setEditable(false);
      this.filterPanel.add(this.clientField, new AbsoluteConstraints(144, 90, 288, -1));
      // The selected index is sent to the service as the sort key, so reordering these items
      // changes what each choice requests.
      this.orderCombo.setModel(new DefaultComboBoxModel(new String[]{"Número", "Cliente (Nombre)->Número", "Cliente (RUT)->Número", "Cliente (Nombre)->O.Compra", "Cliente (RUT)->O.Compra"}));
      this.filterPanel.add(this.orderCombo, new AbsoluteConstraints(144, 9, 171, -1));
      this.dateRangeField.setEditable(false);
      this.filterPanel.add(this.dateRangeField, new AbsoluteConstraints(144, 63, 171, -1));
      this.chkPendingBilling.setText("Por Facturar");
      this.filterPanel.add(this.chkPendingBilling, new AbsoluteConstraints(405, 27, -1, -1));
      this.chkDateRange.setText("Período Emisión");
      this.chkDateRange.addItemListener(this);
      this.filterPanel.add(this.chkDateRange, new AbsoluteConstraints(9, 63, -1, -1));
      this.chkClient.setText("Cliente");
      this.chkClient.addItemListener(this);
      this.filterPanel.add(this.chkClient, new AbsoluteConstraints(9, 90, -1, -1));
      this.orderLabel.setText("Ordenamiento");
      this.filterPanel.add(this.orderLabel, new AbsoluteConstraints(27, 9, -1, -1));
      this.chkSeller.setText("Vendedor");
      this.chkSeller.addItemListener(this);
      this.filterPanel.add(this.chkSeller, new AbsoluteConstraints(9, 117, -1, -1));
      this.sellerField.setEditable(false);
      this.filterPanel.add(this.sellerField, new AbsoluteConstraints(144, 117, 288, -1));
      this.btnSeller.setText("...");
      this.btnSeller.addActionListener(this);
      this.filterPanel.add(this.btnSeller, new AbsoluteConstraints(432, 117, -1, -1));
      this.typeGroup.add(this.saleRadio);
      this.saleRadio.setText("Venta");
      this.filterPanel.add(this.saleRadio, new AbsoluteConstraints(144, 144, -1, -1));
      this.typeGroup.add(this.transferRadio);
      this.transferRadio.setText("Traslado");
      this.filterPanel.add(this.transferRadio, new AbsoluteConstraints(207, 144, -1, -1));
      this.typeGroup.add(this.saleOrTransferRadio);
      // Default modality. With it selected, both the sale and transfer flags sent by search() are
      // false.
      this.saleOrTransferRadio.setSelected(true);
      this.saleOrTransferRadio.setText("Venta/Traslado");
      this.filterPanel.add(this.saleOrTransferRadio, new AbsoluteConstraints(288, 144, -1, -1));
      this.modalityLabel.setText("Modalidad :");
      this.filterPanel.add(this.modalityLabel, new AbsoluteConstraints(27, 148, -1, -1));
      this.chkBranch.setText("Sucursal");
      this.chkBranch.addItemListener(this);
      this.filterPanel.add(this.chkBranch, new AbsoluteConstraints(9, 36, -1, -1));
      this.branchField.setEditable(false);
      this.filterPanel.add(this.branchField, new AbsoluteConstraints(144, 36, 171, -1));
      this.btnBranch.setText("...");
      this.btnBranch.addActionListener(this);
      this.filterPanel.add(this.btnBranch, new AbsoluteConstraints(315, 36, -1, -1));
      this.chkDriver.setText("Chofer");
      this.chkDriver.addItemListener(this);
      this.filterPanel.add(this.chkDriver, new AbsoluteConstraints(9, 171, -1, -1));
      this.driverField.setEditable(false);
      this.filterPanel.add(this.driverField, new AbsoluteConstraints(144, 171, 288, -1));
      this.btnDriver.setText("...");
      this.btnDriver.addActionListener(this);
      this.filterPanel.add(this.btnDriver, new AbsoluteConstraints(432, 171, -1, -1));
      this.chkVehicle.setText("Vehículo");
      this.chkVehicle.addItemListener(this);
      this.filterPanel.add(this.chkVehicle, new AbsoluteConstraints(9, 198, -1, -1));
      this.vehicleField.setEditable(false);
      this.filterPanel.add(this.vehicleField, new AbsoluteConstraints(144, 198, 288, -1));
      this.btnVehicle.setText("...");
      this.btnVehicle.addActionListener(this);
      this.filterPanel.add(this.btnVehicle, new AbsoluteConstraints(432, 198, -1, -1));
      this.chkOnlyMovement.setText("sólo c/movimiento");
      this.filterPanel.add(this.chkOnlyMovement, new AbsoluteConstraints(405, 54, -1, -1));
      this.filterScroll.setViewportView(this.filterPanel);
      this.optionsCenterPanel.add(this.filterScroll, "Center");
      this.optionsPanel.add(this.optionsCenterPanel, "Center");
      this.mainPanel.add(this.optionsPanel, "North");
      this.guidesPanel.setBorder(BorderFactory.createTitledBorder(null, "Guías de Despacho", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
      this.guidesPanel.setLayout(new BorderLayout());
      this.guidesTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
      this.guidesTable.addMouseListener(this);
      this.guidesScroll.setViewportView(this.guidesTable);
      this.guidesPanel.add(this.guidesScroll, "Center");
      // Right-aligned (2), with a 5 px horizontal and 1 px vertical gap.
      this.guideButtonsPanel.setLayout(new FlowLayout(2, 5, 1));
      this.btnBill.setText("Facturar");
      this.btnBill.addActionListener(this);
      this.guideButtonsPanel.add(this.btnBill);
      this.btnDetail.setText("...");
      // This button reacts to a mouse press, not an action, so the popup can open at the pointer
      // position.
      this.btnDetail.addMouseListener(this);
      this.guideButtonsPanel.add(this.btnDetail);
      this.guidesPanel.add(this.guideButtonsPanel, "South");
      this.mainPanel.add(this.guidesPanel, "Center");
      this.detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalle de Guía de Despacho", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
      this.detailPanel.setPreferredSize(new Dimension(468, 102));
      this.detailPanel.setLayout(new BorderLayout());
      this.detailTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
      this.detailScroll.setViewportView(this.detailTable);
      this.detailPanel.add(this.detailScroll, "Center");
      this.mainPanel.add(this.detailPanel, "South");
      this.getContentPane().add(this.mainPanel, "Center");
      this.pack();
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      if (event.getSource() == this.btnSearch) {
         this.onSearchAction(event);
      } else if (event.getSource() == this.btnExport) {
         this.printReport(event);
      } else if (event.getSource() == this.btnClient) {
         this.pickClient(event);
      } else if (event.getSource() == this.btnDateRange) {
         this.pickDateRange(event);
      } else if (event.getSource() == this.btnSeller) {
         this.pickSeller(event);
      } else if (event.getSource() == this.btnBranch) {
         this.pickBranch(event);
      } else if (event.getSource() == this.btnDriver) {
         this.pickDriver(event);
      } else if (event.getSource() == this.btnVehicle) {
         this.pickVehicle(event);
      } else if (event.getSource() == this.btnBill) {
         this.invoiceSelectedGuides(event);
      } else if (event.getSource() == this.menuAssign) {
         this.assignToInvoice(event);
      } else if (event.getSource() == this.menuUnassign) {
         this.unassignFromInvoice(event);
      }

   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      if (event.getSource() == this.chkDateRange) {
         this.clearDateRangeIfEmpty(event);
      } else if (event.getSource() == this.chkClient) {
         this.clearClientIfEmpty(event);
      } else if (event.getSource() == this.chkSeller) {
         this.clearSellerIfEmpty(event);
      } else if (event.getSource() == this.chkBranch) {
         this.clearBranchIfEmpty(event);
      } else if (event.getSource() == this.chkDriver) {
         this.clearDriverIfEmpty(event);
      } else if (event.getSource() == this.chkVehicle) {
         this.clearVehicleIfEmpty(event);
      }

   }

   @Override
   public void mouseClicked(MouseEvent event) {
      if (event.getSource() == this.guidesTable) {
         this.openDispatchGuide(event);
      }

   }

   @Override
   public void mouseEntered(MouseEvent event) {
   }

   @Override
   public void mouseExited(MouseEvent event) {
   }

   @Override
   public void mousePressed(MouseEvent event) {
      if (event.getSource() == this.btnDetail) {
         this.showPopupMenu(event);
      }

   }

   @Override
   public void mouseReleased(MouseEvent event) {
   }

   /**
    * Only a confirmed selection replaces the seller. Cancelling keeps the previous seller and
    * checkbox state.
    */
   private void pickSeller(ActionEvent event) {
      SellerSelectionDialog dialog = new SellerSelectionDialog(this, true);
      if (dialog.getSelected() != null) {
         this.seller = (Seller)dialog.getSelected();
         this.sellerField.setText(this.seller.employee.name);
         this.chkSeller.setSelected(true);
      }

   }

   /**
    * Runs on every checkbox change. With no seller picked yet, the box is forced back off, so it
    * cannot be checked empty.
    */
   private void clearSellerIfEmpty(ItemEvent event) {
      if (this.seller == null) {
         this.chkSeller.setSelected(false);
      }

   }

   /**
    * Keeps dispatchGuide and the detail table in step with the selected row. No selection clears
    * both.
    */
   final void refreshDetail() {
      int row = this.guidesTable.getSelectedRow();
      if (row == -1) {
         this.dispatchGuide = null;
         this.showGuideDetail();
      } else {
         // Column 2 of the report holds the guide number, and the "Tipo" column holds its type.
         // Number and type together identify a guide.
         int number = (Integer)this.reportData.get(row, 2);
         int type = (Integer)this.reportData.getExtra(row, "Tipo");
         // Reload only when the selected guide changed
         if (this.dispatchGuide == null || this.dispatchGuide.number != number || this.dispatchGuide.tipo != type) {
            try {
               this.dispatchGuide = AppContext.DataAccess.getDispatchGuide(AppContext.Session, (long)number, type);
            } catch (Exception ex) {
               UtilI.showError(this, ex);
               // On a load error, the previously loaded guide and its detail remain in place.
               return;
            }

            this.showGuideDetail();
         }
      }
   }

   /**
    * A null guide passes null rows, which leaves the detail table without guide lines.
    */
   private void showGuideDetail() {
      InvoiceHelper.loadDetailTable(this, this.detailTable, this.dispatchGuide != null ? this.dispatchGuide.getLines() : null, true);
   }

   private void openDispatchGuide(MouseEvent event) {
      // Double-click opens the guide already loaded by the selection, as a non-modal window. A
      // click with nothing loaded does nothing.
      if (event.getClickCount() == 2 && this.dispatchGuide != null) {
         new DispatchNoteDialog2(this, false, this.dispatchGuide.number, this.dispatchGuide.tipo);
      }
   }

   /**
    * Exports the last search result as HTML under a fixed file name.
    */
   private void printReport(ActionEvent event) {
      try {
         this.reportData.exportar(this, "Informe_ListadoGuiasEmitidas.html");
      } catch (Exception ex) {
         UtilI.showError(this, ex);
      }

   }

   private void clearClientIfEmpty(ItemEvent event) {
      if (this.client == null) {
         this.chkClient.setSelected(false);
      }

   }

   private void clearDateRangeIfEmpty(ItemEvent event) {
      if (this.dateRange == null) {
         this.chkDateRange.setSelected(false);
      }

   }

   /**
    * The current range is offered as the starting value. Only a confirmed period replaces it and
    * checks the filter.
    */
   private void pickDateRange(ActionEvent event) {
      VObtPeriodo dialog = new VObtPeriodo(this, null, this.dateRange);
      if (dialog.get() != null) {
         this.dateRange = dialog.get();
         this.dateRangeField.setText("" + this.dateRange);
         this.chkDateRange.setSelected(true);
      }

   }

   private void onSearchAction(ActionEvent event) {
      this.search();
   }

   /**
    * Runs the listing with the checked filters and refills the guide and totals tables. An
    * unchecked filter sends -1, or a null period, meaning no restriction. If the call fails, the
    * tables and reportData keep the previous result.
    */
   private void search() {
      int clientId = -1;
      Periodo period = null;
      if (this.chkClient.isSelected()) {
         clientId = this.client.id;
      }

      if (this.chkDateRange.isSelected()) {
         period = this.dateRange;
      }

      int sellerId = -1;
      if (this.chkSeller.isSelected()) {
         sellerId = this.seller.employee.id;
      }

      int branchId = -1;
      if (this.chkBranch.isSelected()) {
         branchId = this.branch.id;
      }

      int vehicleId = -1;
      if (this.chkVehicle.isSelected()) {
         vehicleId = this.vehicle.id;
      }

      int driverId = -1;
      if (this.chkDriver.isSelected()) {
         driverId = this.driver.id;
      }

      try {
         // The -1L argument is always fixed here. The sale and transfer flags come straight from
         // the radio buttons.
         this.reportData = AppContext.ReportService.listDispatchGuides(AppContext.Session, this.orderCombo.getSelectedIndex(), clientId, period, sellerId, this.saleRadio.isSelected(), this.transferRadio.isSelected(), this.chkPendingBilling.isSelected(), -1L, branchId, vehicleId, driverId);
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }

      // One width per report column, in report column order.
      int[] columnWidths = new int[]{7, 10, 8, 4, 27, 11, 12, 9, 14, 11, 17, 9, 9, 9, 9, 9, 9, 9, 9, 9};
      UtilI.fillTable(this.guidesTable, columnWidths, this.reportData, 740);
      // Scroll down to the last rows
      this.guidesScroll.getViewport().setViewPosition(new Point(0, 1000000));
      // Totals table has two columns, label and value.
      int[] summaryWidths = new int[]{60, 40};
      UtilI.fillTable(this.totalsTable, summaryWidths, this.reportData.getInfTotales());
      // A new reportData may enable Export, and the selection may have changed with the refill.
      this.updateButtons();
   }

   private void pickClient(ActionEvent event) {
      ClientSelectDialog dialog = new ClientSelectDialog(this, true);
      if (dialog.getResult() != null) {
         this.client = (Client)dialog.getResult();
         this.clientField.setText(this.client.name);
         this.chkClient.setSelected(true);
      }

   }

   private void clearBranchIfEmpty(ItemEvent event) {
      if (this.branch == null) {
         this.chkBranch.setSelected(false);
      }

   }

   private void pickBranch(ActionEvent event) {
      SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);
      if (dialog.obtenerSucursal() != null) {
         this.branch = (Sucursal)dialog.obtenerSucursal();
         this.branchField.setText(this.branch.nombre);
         this.chkBranch.setSelected(true);
      }

   }

   /**
    * Collects every selected row as a (number, type) pair and opens the billing window with them,
    * non-modally. The lookup uses column 2 and the "tipo" column.
    */
   private void invoiceSelectedGuides(ActionEvent event) {
      int[] rows = UtilI.getSelectedRows(this.guidesTable);
      Vector guides = new Vector();

      for(int index = 0; index < rows.length; ++index) {
         int row = rows[index];
         int number = this.reportData.getInt(row, 2);
         int type = this.reportData.getExtraInt(row, "tipo");
         guides.add(new CreditNote(number, type));
      }

      new InvoiceDialog3(this, false, guides);
   }

   /**
    * Selected guides are gathered before the invoice is chosen. A record id of -1 means the
    * invoice dialog was cancelled and nothing is changed.
    */
   private void assignToInvoice(ActionEvent event) {
      int[] rows = UtilI.getSelectedRows(this.guidesTable);
      Vector guides = new Vector();

      for(int index = 0; index < rows.length; ++index) {
         int row = rows[index];
         int number = this.reportData.getInt(row, 2);
         int type = this.reportData.getExtraInt(row, "tipo");
         guides.add(new CreditNote(number, type));
      }

      SalesInvoiceDialog dialog = new SalesInvoiceDialog(this, true);
      if (dialog.getRecordId() != -1) {
         CreditNote invoice = new CreditNote(dialog.getRecordId(), dialog.getInvoiceNumber(), dialog.getDocType());
         // The answer is passed through as the markAll flag. Declining still assigns the guides.
         boolean markAll = UtilI.confirm(this, "Marcar todas como facturadas?");

         try {
            AppContext.DataAccess.assignGuidesToInvoice(AppContext.Session, guides, invoice.id, markAll);
         } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
         }

         // Re-query so billing state in the list reflects the assignment. After a failure, the
         // list is left as it was.
         this.search();
      }
   }

   /**
    * Mirror of assignToInvoice. It picks an invoice the same way and re-queries after success.
    */
   private void unassignFromInvoice(ActionEvent event) {
      int[] rows = UtilI.getSelectedRows(this.guidesTable);
      Vector guides = new Vector();

      for(int index = 0; index < rows.length; ++index) {
         int row = rows[index];
         int number = this.reportData.getInt(row, 2);
         int type = this.reportData.getExtraInt(row, "tipo");
         guides.add(new CreditNote(number, type));
      }

      SalesInvoiceDialog dialog = new SalesInvoiceDialog(this, true);
      if (dialog.getRecordId() != -1) {
         CreditNote invoice = new CreditNote(dialog.getRecordId(), dialog.getInvoiceNumber(), dialog.getDocType());
         // The answer is passed through as the markAll flag. Declining still unassigns the guides.
         boolean markAll = UtilI.confirm(this, "Marcar todas como NO facturadas?");

         try {
            AppContext.DataAccess.unassignGuidesFromInvoice(AppContext.Session, guides, invoice.id, markAll);
         } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
         }

         this.search();
      }
   }

   /**
    * Shows the assign/unassign menu at the press point on the detail button. Whether its items are
    * enabled is set by updateButtons().
    */
   private void showPopupMenu(MouseEvent event) {
      this.popupMenu.show(event.getComponent(), event.getX(), event.getY());
   }

   private void clearDriverIfEmpty(ItemEvent event) {
      if (this.driver == null) {
         this.chkDriver.setSelected(false);
      }

   }

   private void pickDriver(ActionEvent event) {
      EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true, true);
      if (dialog.getSelectedEmployee() != null) {
         this.driver = dialog.getSelectedEmployee();
         this.driverField.setText(this.driver.name);
         this.chkDriver.setSelected(true);
      }

   }

   private void clearVehicleIfEmpty(ItemEvent event) {
      if (this.vehicle == null) {
         this.chkVehicle.setSelected(false);
      }

   }

   private void pickVehicle(ActionEvent event) {
      VehicleSelectDialogSimple dialog = new VehicleSelectDialogSimple(this, true);
      if (dialog.getSelectedVehicle() != null) {
         this.vehicle = (Vehicle2)dialog.getSelectedVehicle();
         this.vehicleField.setText("" + this.vehicle);
         this.chkVehicle.setSelected(true);
      }

   }
}
