/*
 * Shows a Swing dialog that lists purchase invoices matching optional filters: branch, period,
 * accounting period and supplier. It also shows the result's totals and the lines of the invoice
 * selected in the list. Each filter value comes from a picker dialog that stores the chosen object
 * in a field and ticks its checkbox; the toggle handlers untick any box whose object is still
 * null. Consultar builds the query from the ticked filters, keeps the returned Informe, and fills
 * the invoice and totals tables from it. InvoiceSelectionListener2 then calls loadSelectedInvoice,
 * which fetches the chosen invoice and renders its lines. Exportar hands the kept Informe to its
 * export routine, and a double click constructs a RetencionesPanel for the loaded invoice.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.DocumentLine;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.Supplier2;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Este diálogo muestra el listado de las facturas de compra.
 *
 */
public class PurchaseInvoiceListDialog extends javax.swing.JDialog implements ActionListener, ItemListener, MouseListener {

    public PurchaseInvoiceListDialog(JFrame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Registered after initComponents, because invoicesTable only exists once the components
        // are built.
        invoicesTable.getSelectionModel().addListSelectionListener(new InvoiceSelectionListener2(this));
        // No query has run yet, so invoiceTableModel is null and export starts disabled.
        updateExportButton();
        UtilI.showWindow(this);
    }
    
    /**
     * Export is enabled only once a query has succeeded and stored invoiceTableModel. Nothing
     * shown here sets it back to null, so it stays enabled after that. The selection listener also
     * calls this.
     */
    final void updateExportButton() {
        exportButton.setEnabled(invoiceTableModel != null);
    }
    
    /**
     * The filter panel uses absolute positions: rows at y 9, 36, 63 and 90 hold branch, period,
     * accounting period and supplier. Each row has a checkbox at x 9, a read-only field at x 144
     * and a "..." button to the field's right, with Consultar and Exportar at y 126. All three
     * tables start with empty models that UtilI.fillTable later replaces.
     */
    private void initComponents() {
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        filterPanel = new javax.swing.JPanel();
        exportButton = new javax.swing.JButton();
        queryButton = new javax.swing.JButton();
        periodCheckBox = new javax.swing.JCheckBox();
        supplierCheckBox = new javax.swing.JCheckBox();
        supplierField = new javax.swing.JTextField();
        supplierButton = new javax.swing.JButton();
        periodButton = new javax.swing.JButton();
        periodField = new javax.swing.JTextField();
        accountingPeriodCheckBox = new javax.swing.JCheckBox();
        accountingPeriodField = new javax.swing.JTextField();
        accountingPeriodButton = new javax.swing.JButton();
        branchCheckBox = new javax.swing.JCheckBox();
        branchField = new javax.swing.JTextField();
        branchButton = new javax.swing.JButton();
        totalsScrollPane = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        invoicesPanel = new javax.swing.JPanel();
        invoicesScrollPane = new javax.swing.JScrollPane();
        invoicesTable = new javax.swing.JTable();
        detailsPanel = new javax.swing.JPanel();
        detailsScrollPane = new javax.swing.JScrollPane();
        detailsTable = new javax.swing.JTable();
        
        setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
        setTitle("Listado de Facturas-de-Compra");
		
		mainPanel.setPreferredSize(new java.awt.Dimension(766, 521));
		mainPanel.setLayout(new BorderLayout());

		optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		optionsPanel.setAlignmentX(0.0F);
		optionsPanel.setAlignmentY(0.0F);
		optionsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 150));
		optionsPanel.setMinimumSize(new java.awt.Dimension(738, 155));
		optionsPanel.setPreferredSize(new java.awt.Dimension(738, 182));
		optionsPanel.setLayout(new BorderLayout());

		filterPanel.setLayout(new AbsoluteLayout());

		exportButton.setText("Exportar");
		// The dialog itself listens to every button, and actionPerformed routes each event by its
		// source.
		exportButton.addActionListener(this);

		filterPanel.add(exportButton, new AbsoluteConstraints(99, 126, -1, -1));

		queryButton.setText("Consultar");
		queryButton.addActionListener(this);

		filterPanel.add(queryButton, new AbsoluteConstraints(9, 126, -1, -1));

		periodCheckBox.setText("Per\u00edodo");
		periodCheckBox.addItemListener(this);

		filterPanel.add(periodCheckBox, new AbsoluteConstraints(9, 36, -1, -1));

		supplierCheckBox.setText("Proveedor");
		supplierCheckBox.addItemListener(this);

		filterPanel.add(supplierCheckBox, new AbsoluteConstraints(9, 90, -1, -1));

		supplierField.setEditable(false);

		filterPanel.add(supplierField, new AbsoluteConstraints(144, 90, 288, -1));

		supplierButton.setText("...");
		supplierButton.addActionListener(this);

		filterPanel.add(supplierButton, new AbsoluteConstraints(432, 90, -1, -1));

		periodButton.setText("...");
		periodButton.addActionListener(this);

		filterPanel.add(periodButton, new AbsoluteConstraints(315, 36, -1, -1));

		periodField.setEditable(false);

		filterPanel.add(periodField, new AbsoluteConstraints(144, 36, 171, -1));

		accountingPeriodCheckBox.setText("Per\u00edodo Contable");
		accountingPeriodCheckBox.addItemListener(this);

		filterPanel.add(accountingPeriodCheckBox, new AbsoluteConstraints(9, 63, -1, -1));

		accountingPeriodField.setEditable(false);

		filterPanel.add(accountingPeriodField, new AbsoluteConstraints(144, 63, 171, -1));

		accountingPeriodButton.setText("...");
		accountingPeriodButton.addActionListener(this);

		filterPanel.add(accountingPeriodButton, new AbsoluteConstraints(315, 63, -1, -1));

		branchCheckBox.setText("Sucursal");
		branchCheckBox.addItemListener(this);

		filterPanel.add(branchCheckBox, new AbsoluteConstraints(9, 9, -1, -1));

		branchField.setEditable(false);

		filterPanel.add(branchField, new AbsoluteConstraints(144, 9, 171, -1));

		branchButton.setText("...");
		branchButton.addActionListener(this);

		filterPanel.add(branchButton, new AbsoluteConstraints(315, 9, -1, -1));

		optionsPanel.add(filterPanel, BorderLayout.WEST);

		totalsScrollPane.setPreferredSize(new java.awt.Dimension(230, 402));
		totalsTable.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		totalsScrollPane.setViewportView(totalsTable);

		optionsPanel.add(totalsScrollPane, BorderLayout.EAST);

		mainPanel.add(optionsPanel, BorderLayout.NORTH);

		invoicesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Facturas de Compra", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		invoicesPanel.setAlignmentX(0.0F);
		invoicesPanel.setAlignmentY(0.0F);
		invoicesPanel.setLayout(new BorderLayout());

		invoicesTable.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		// Clicks on the invoice list reach mouseClicked, which checks for a double click.
		invoicesTable.addMouseListener(this);

		invoicesScrollPane.setViewportView(invoicesTable);

		invoicesPanel.add(invoicesScrollPane, BorderLayout.CENTER);

		mainPanel.add(invoicesPanel, BorderLayout.CENTER);

		detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles de la Factura seleccionada", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		detailsPanel.setAlignmentX(0.0F);
		detailsPanel.setAlignmentY(0.0F);
		detailsPanel.setMaximumSize(new java.awt.Dimension(2147483647, 155));
		detailsPanel.setMinimumSize(new java.awt.Dimension(35, 155));
		detailsPanel.setPreferredSize(new java.awt.Dimension(464, 144));
		detailsPanel.setLayout(new BorderLayout());

		detailsTable.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		detailsScrollPane.setViewportView(detailsTable);

		detailsPanel.add(detailsScrollPane, BorderLayout.CENTER);

		mainPanel.add(detailsPanel, BorderLayout.SOUTH);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		pack();
	}
	
    /**
     * Dispatch compares the event source by identity with each button; events from any other
     * source are ignored.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == exportButton) {
            exportReport(event);
        }
        else if (event.getSource() == queryButton) {
            query(event);
        }
        else if (event.getSource() == supplierButton) {
            openSupplierDialog(event);
        }
        else if (event.getSource() == periodButton) {
            openPeriodDialog(event);
        }
        else if (event.getSource() == accountingPeriodButton) {
            openAccountingPeriodDialog(event);
        }
        else if (event.getSource() == branchButton) {
            openBranchDialog(event);
        }
    }
    
    /**
     * Each checkbox handler only enforces that its box cannot stay ticked while no value has been
     * picked for it.
     */
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == periodCheckBox) {
            onPeriodToggled(event);
        }
        else if (event.getSource() == supplierCheckBox) {
            onSupplierToggled(event);
        }
        else if (event.getSource() == accountingPeriodCheckBox) {
            onAccountingPeriodToggled(event);
        }
        else if (event.getSource() == branchCheckBox) {
            onBranchToggled(event);
        }
    }

    /**
     * Only clicks on invoicesTable are handled here; the click count is checked in
     * onInvoiceDoubleClick.
     */
    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == invoicesTable) {
            onInvoiceDoubleClick(event);
        }
    }

    /**
     * No-op, present only to satisfy MouseListener; the same holds for the next three methods.
     */
    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    /**
     * The picker is created as modal, and its result is read through getSelected after
     * construction. A null result leaves both the previous accountingPeriod and the checkbox as
     * they were.
     */
    private void openAccountingPeriodDialog(ActionEvent event) {
        AccountingPeriodPicker dlg = new AccountingPeriodPicker(this, true);
        if (dlg.getSelected() == null) {
            return;
        }
        accountingPeriod = (AccountingPeriod)dlg.getSelected();
        accountingPeriodField.setText("" + accountingPeriod);
        // The field is assigned before the box is ticked. The tick fires
        // onAccountingPeriodToggled, which would untick the box again if accountingPeriod were
        // still null. The other pickers use the same order.
        accountingPeriodCheckBox.setSelected(true);
    }
    
    /**
     * Runs on both tick and untick. A tick with no chosen period is undone at once, so query never
     * reads the id of a null accountingPeriod.
     */
    private void onAccountingPeriodToggled(ItemEvent event) {
        if (accountingPeriod == null)
            accountingPeriodCheckBox.setSelected(false);
    }

    /**
     * With no query result or no selected row, it clears the cached invoice and shows an empty
     * details table. If a server fetch fails, it shows the error and keeps the previous invoice
     * and details.
     */
    final void loadSelectedInvoice() {
        int row = invoicesTable.getSelectedRow();
        
        if (invoiceTableModel == null || row < 0) {
            // ninguna factura seleccionada
            selectedInvoice = null;
            loadDetails();
            return;
        }
        
        // Column 2 of the result must hold the invoice id as an Integer, and the type comes from
        // the row's "Tipo" extra. The selected row index is used as the model row.
        int invoiceId = (Integer)invoiceTableModel.get(row, 2);
        int invoiceType = (Integer)invoiceTableModel.getExtra(row, "Tipo");
        
        // Skips the server call when the same invoice is already cached. For example, if id 15 of
        // type 1 is loaded and the listener fires again for that row, nothing is fetched.
        if (selectedInvoice != null && selectedInvoice.id == invoiceId && selectedInvoice.type == invoiceType)
            // es la factura guardada
            return;
        
        try {
            selectedInvoice = AppContext.DataAccess.getPurchaseDocument(AppContext.Session, invoiceId, invoiceType);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        loadDetails();
    }
    
    /**
     * Columns 0 and 2 are typed as quantity and price, and columns 0, 2, 3 and 4 are formatted as
     * figures. With no invoice, the table is refilled with headers only, which clears the pane.
     */
    private void loadDetails() {
        String[] cols = { "Cantidad", "Ítem", "Precio Unit.", "% desc", "Total" };
        Informe data = new Informe(cols);
        data.setTipoCol(0, Informe.COL_CANT);
        data.setTipoCol(2, Informe.COL_PREC);
        data.formatearCifras(new int[] { 0, 2, 3, 4 });
        if (selectedInvoice == null) {
            int[] widths = { 11, 60, 11, 7, 11 };
            UtilI.fillTable(detailsTable, widths, data);
            return;
        }
        
        // muestra los detalles
        Vector details = selectedInvoice.getDetails();
        Object[][] rows = new Object[details.size()][5];
        for (int i = 0; i < details.size(); i++) {
            DocumentLine det = (DocumentLine)details.get(i);
            
            // Only item lines show quantity and unit price; other line types leave those two cells
            // blank.
            if (Product2.isItem(det.lineType)) {
                // es un Ítem
                rows[i][0] = det.quantity;
                rows[i][2] = det.unitPrice;
            }
            else {
                // no es un Ítem
                rows[i][0] = rows[i][2] = "";
            }
            rows[i][1] = det.description;
            // The catalog name is looked up once per line. If any lookup fails, the method returns
            // before setDatos, so detailsTable keeps its previous contents.
            String itemName;
            try {
                itemName = AppContext.CatalogService.getItemName(AppContext.Session, det.itemId);
            }
            catch (Exception e) {
                UtilI.showError(this, e);
                return;
            }
            // A description that differs from the catalog name, ignoring case, is flagged with
            // "(*)". For example, catalog "Tornillo" against line "tornillo 3mm" gives
            // "(*)tornillo 3mm".
            if (!itemName.equalsIgnoreCase(det.description))
                rows[i][1] = "(*)" + det.description;
            // compareTo is used instead of equals so that values such as 0.00 count as zero:
            // BigDecimal.equals also compares scale. Any other discount is formatted by the helper
            // with 0 passed and suffixed with "%".
            if (det.discountPercent.compareTo(new BigDecimal("0")) == 0)
                rows[i][3] = "";
            else
                rows[i][3] = Util.getCifraConPuntos(det.discountPercent, 0) + "%";
            rows[i][4] = det.total;
        }
        data.setDatos(rows);
        
        int[] widths = { 11, 60, 11, 7, 11 };
        UtilI.fillTable(detailsTable, widths, data);
    }
    
    /**
     * The first click of a double click already changes the selection, and the listener loads that
     * invoice. The panel is built with the loaded invoice's id and type, and false for modal.
     */
    private void onInvoiceDoubleClick(MouseEvent event) {
        if (event.getClickCount() != 2 || selectedInvoice == null)
            return;
        new RetencionesPanel(this, false, selectedInvoice.id, selectedInvoice.type);
    }

    /**
     * Reachable only while export is enabled, which means invoiceTableModel is non-null; any
     * failure is shown to the user.
     */
    private void exportReport(ActionEvent evt) {
        try {
            invoiceTableModel.exportar(this, "Informe_ListadoFacturasCC.html");
        }
        catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    /**
     * Same rule as for the accounting period: the box cannot stay ticked until a supplier has been
     * picked.
     */
    private void onSupplierToggled(ItemEvent event) {
        if (supplier == null)
            supplierCheckBox.setSelected(false);
    }

    private void onPeriodToggled(ItemEvent event) {
        if (period == null)
            periodCheckBox.setSelected(false);
    }

    /**
     * The picker receives the current period as its starting value; a null result keeps the
     * current one.
     */
    private void openPeriodDialog(ActionEvent event) {
        VObtPeriodo dlg = new VObtPeriodo(this, null, period);
        if (dlg.get() == null)
            return;
        period = dlg.get();
        periodField.setText("" + period);
        periodCheckBox.setSelected(true);
    }

    /**
     * -1 for ids and null for the period mean the criterion is not applied. The toggle handlers
     * keep a ticked box from pointing at a null object. For example, with only supplier 7 ticked,
     * the call gets (session, 0, 7, null, -1, -1).
     */
    private void query(ActionEvent evt) {
        int supplierId = -1;
        Periodo period = null;
        int accountingPeriodId = -1;
        if (supplierCheckBox.isSelected()) 
            supplierId = supplier.id;
        if (periodCheckBox.isSelected())
            period = this.period;
        if (accountingPeriodCheckBox.isSelected())
            accountingPeriodId = accountingPeriod.id;
        int branchId = -1;
        if (branchCheckBox.isSelected())
            branchId = branch.id;
        // If the query fails, the previous result, tables and export state are kept.
        try {
            invoiceTableModel = AppContext.ReportService.listPurchaseInvoices(AppContext.Session, 0, supplierId, period, accountingPeriodId, branchId);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        int[] invoicesWidths = { 6, 9, 8, 18, 11, 8, 8, 8, 8, 8, 8 };
        UtilI.fillTable(invoicesTable, invoicesWidths, invoiceTableModel);
        // Asks the viewport for a position far below the top, so the end of the list comes into
        // view after filling.
        invoicesScrollPane.getViewport().setViewPosition(new Point(0, 1000000));
        int[] totalWidths = { 60, 40 };
        // The totals table is filled from the same result's totals report, with column widths 60
        // and 40.
        UtilI.fillTable(totalsTable, totalWidths, invoiceTableModel.getInfTotales());

        // Export becomes enabled now that a result is stored.
        updateExportButton();
    }

    /**
     * The supplier picker works like the accounting period picker; the supplier's name is shown in
     * the field.
     */
    private void openSupplierDialog(ActionEvent event) {
        SupplierSelectDialog dlg = new SupplierSelectDialog(this, true);
        if (dlg.getSelected() == null)
            return;
        supplier = (Supplier2)dlg.getSelected();
        supplierField.setText(supplier.name);
        supplierCheckBox.setSelected(true);
    }
    
    /**
     * Same rule as the other checkboxes: the box stays unticked until a branch has been picked.
     */
    private void onBranchToggled(ItemEvent event) {
        if (branch == null)
            branchCheckBox.setSelected(false);
    }

    /**
     * obtenerSucursal is read once to check for a choice and again to store it. The branch name is
     * shown before the box is ticked.
     */
    private void openBranchDialog(ActionEvent event) {
        SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
        if (dlg.obtenerSucursal() == null)
            return;
        branch = (Sucursal)dlg.obtenerSucursal();
        branchField.setText(branch.nombre);
        branchCheckBox.setSelected(true);
    }
    
    private javax.swing.JButton accountingPeriodButton;
    private javax.swing.JTextField accountingPeriodField;
    private javax.swing.JCheckBox accountingPeriodCheckBox;
    /**
     * Picked filter values: each is null until its picker returns a choice, and it is never
     * cleared afterwards. Unticking a box keeps the value for later reuse.
     */
    private Supplier2 supplier;
    private Periodo period;
    private AccountingPeriod accountingPeriod;
    private Sucursal branch;

    /**
     * Result of the last successful query. It supplies the invoice id and type for each row and is
     * the source for export.
     */
    private Informe invoiceTableModel;
    /**
     * Last invoice fetched from the server; its id and type are compared to skip reloading the
     * same invoice.
     */
    private Invoice selectedInvoice;

    private javax.swing.JButton queryButton;
    private javax.swing.JButton periodButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JCheckBox periodCheckBox;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JTable detailsTable;
    private javax.swing.JScrollPane detailsScrollPane;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel invoicesPanel;
    private javax.swing.JButton branchButton;
    private javax.swing.JTextField branchField;
    private javax.swing.JCheckBox branchCheckBox;
    private javax.swing.JTable invoicesTable;
    private javax.swing.JScrollPane invoicesScrollPane;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JTextField periodField;
    private javax.swing.JCheckBox supplierCheckBox;
    private javax.swing.JButton supplierButton;
    private javax.swing.JTextField supplierField;
    private javax.swing.JTable totalsTable;
    private javax.swing.JScrollPane totalsScrollPane;
}
