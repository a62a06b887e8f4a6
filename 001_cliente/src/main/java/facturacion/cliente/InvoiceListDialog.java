/*
 * Swing dialog that lists invoices matching optional filters, totals them and shows the lines of
 * the selected invoice. Each filter has a check box, a read-only field and a "..." button. The
 * button opens a picker, stores the picked value in a field and checks the box. The item handlers
 * refuse to check a box that has no value. query collects the checked filters into
 * ReportService.listInvoices, keeps the returned Informe in report, fills the list and totals
 * tables and enables export. A settled row selection, through InvoiceListSelectionHandler, calls
 * loadSelectedInvoice, which fetches the invoice through DataAccess and redraws the detail table;
 * a double click opens a detail dialog.
 */
package facturacion.cliente;

import static facturacion.app.AppContext.CatalogService;
import static facturacion.app.AppContext.DataAccess;
import static facturacion.app.AppContext.ReportService;
import static facturacion.app.AppContext.Session;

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
import facturacion.ent.Account;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.PurchaseReason;
import facturacion.ent.Supplier2;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtOpciones;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own listener for every button, every filter check box and list-table clicks, and
 * dispatches by event source in the three handler methods below.
 */
public class InvoiceListDialog extends JDialog implements ActionListener, ItemListener, MouseListener
{
	/**
	 * _builds must run first, because the selection listener and _cueExportability use fields it
	 * creates. report is still null here, so export starts disabled, and the window is shown only
	 * after everything is wired.
	 */
	public InvoiceListDialog(JFrame frame, boolean flag)
	{
		super(frame, flag);
		
		_builds();
		
		// Setting listeners
		
		listTable.getSelectionModel().addListSelectionListener(new InvoiceListSelectionHandler(this));
		_cueExportability();
		UtilI.showWindow(this);
	}
	
	/**
	 * Called after every query and on every settled selection change. It keeps the export button
	 * disabled until a query has stored a report, so printReport never sees a null report from a
	 * button click.
	 */
	final void _cueExportability()
	{
		exportButton.setEnabled(report != null);
	}

	/**
	 * Creates and lays out every component. All listeners registered here point back to this
	 * dialog.
	 */
	private void _builds()
	{
		mainPanel = new JPanel();
		optionsPanel = new JPanel();
		totalsScroll = new JScrollPane();
		totalsTable = new JTable();
		filterPanel = new JPanel();
		buttonPanel = new JPanel();
		queryButton = new JButton();
		exportButton = new JButton();
		filterScroll = new JScrollPane();
		filterFieldsPanel = new JPanel();
		costCenterButton = new JButton();
		supplierButton = new JButton();
		costCenterField = new JTextField();
		supplierField = new JTextField();
		accountingPeriodField = new JTextField();
		issuePeriodField = new JTextField();
		branchField = new JTextField();
		costCenterCheck = new JCheckBox();
		supplierCheck = new JCheckBox();
		accountingPeriodCheck = new JCheckBox();
		issuePeriodCheck = new JCheckBox();
		branchCheck = new JCheckBox();
		branchButton = new JButton();
		issuePeriodButton = new JButton();
		accountingPeriodButton = new JButton();
		showCostCenterCheck = new JCheckBox();
		documentTypesCheck = new JCheckBox();
		documentTypesField = new JTextField();
		documentTypesButton = new JButton();
		reasonCheck = new JCheckBox();
		reasonField = new JTextField();
		reasonButton = new JButton();
		ledgerAccountCheck = new JCheckBox();
		ledgerAccountField = new JTextField();
		ledgerAccountButton = new JButton();
		listPanel = new JPanel();
		listScroll = new JScrollPane();
		listTable = new JTable();
		detailPanel = new JPanel();
		detailScroll = new JScrollPane();
		detailTable = new JTable();

		// 2 is DISPOSE_ON_CLOSE, so closing the window disposes the dialog instead of only hiding
		// it.
		setDefaultCloseOperation(2);
		setTitle("Listado de Facturas");
		mainPanel.setPreferredSize(new Dimension(770, 510));
		mainPanel.setLayout(new BorderLayout());
		optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		optionsPanel.setPreferredSize(new Dimension(493, 195));
		optionsPanel.setLayout(new BorderLayout());
		totalsScroll.setPreferredSize(new Dimension(225, 402));
		// The tables start with an empty model and no columns; UtilI.fillTable fills them once
		// data exists.
		totalsTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
		totalsScroll.setViewportView(totalsTable);
		optionsPanel.add(totalsScroll, "East");
		filterPanel.setLayout(new BorderLayout());
		// FlowLayout alignment 0 is LEFT.
		buttonPanel.setLayout(new FlowLayout(0, 5, 1));
		queryButton.setText("Consultar");
		queryButton.addActionListener(this);
		buttonPanel.add(queryButton);
		exportButton.setText("Exportar");
		exportButton.addActionListener(this);
		buttonPanel.add(exportButton);
		filterPanel.add(buttonPanel, "South");
		filterScroll.setBorder(null);
		// 31 is HORIZONTAL_SCROLLBAR_NEVER, so the filter rows scroll only vertically.
		filterScroll.setHorizontalScrollBarPolicy(31);
		filterFieldsPanel.setPreferredSize(new Dimension(518, 226));
		// Filter rows are placed by absolute coordinates, one row every 27 pixels, from branch at
		// y 9 to document types at y 198. In each row the check box is at x 9, the read-only field
		// at x 144 and the "..." button just after the field.
		filterFieldsPanel.setLayout(new AbsoluteLayout());
		costCenterButton.setText("...");
		costCenterButton.addActionListener(this);
		filterFieldsPanel.add(costCenterButton, new AbsoluteConstraints(432, 117, -1, -1));
		supplierButton.setText("...");
		supplierButton.addActionListener(this);
		filterFieldsPanel.add(supplierButton, new AbsoluteConstraints(432, 90, -1, -1));
		costCenterField.setEditable(false);
		filterFieldsPanel.add(costCenterField, new AbsoluteConstraints(144, 117, 288, -1));
		supplierField.setEditable(false);
		filterFieldsPanel.add(supplierField, new AbsoluteConstraints(144, 90, 288, -1));
		accountingPeriodField.setEditable(false);
		filterFieldsPanel.add(accountingPeriodField, new AbsoluteConstraints(144, 63, 171, -1));
		issuePeriodField.setEditable(false);
		filterFieldsPanel.add(issuePeriodField, new AbsoluteConstraints(144, 36, 171, -1));
		branchField.setEditable(false);
		filterFieldsPanel.add(branchField, new AbsoluteConstraints(144, 9, 171, -1));
		costCenterCheck.setText("Centro Costo");
		costCenterCheck.addItemListener(this);
		filterFieldsPanel.add(costCenterCheck, new AbsoluteConstraints(9, 117, -1, -1));
		supplierCheck.setText("Proveedor");
		supplierCheck.addItemListener(this);
		filterFieldsPanel.add(supplierCheck, new AbsoluteConstraints(9, 90, -1, -1));
		accountingPeriodCheck.setText("Per\u00EDodo Contable");
		accountingPeriodCheck.addItemListener(this);
		filterFieldsPanel.add(accountingPeriodCheck, new AbsoluteConstraints(9, 63, -1, -1));
		issuePeriodCheck.setText("Per\u00EDodo Emisi\u00F3n");
		issuePeriodCheck.addItemListener(this);
		filterFieldsPanel.add(issuePeriodCheck, new AbsoluteConstraints(9, 36, -1, -1));
		branchCheck.setText("Sucursal");
		branchCheck.addItemListener(this);
		filterFieldsPanel.add(branchCheck, new AbsoluteConstraints(9, 9, -1, -1));
		branchButton.setText("...");
		branchButton.addActionListener(this);
		// branchButton sits on the y 63 accounting-period row and accountingPeriodButton on the y
		// 9 branch row. actionPerformed sends each one to the picker for the row it sits on.
		filterFieldsPanel.add(branchButton, new AbsoluteConstraints(315, 63, -1, -1));
		issuePeriodButton.setText("...");
		issuePeriodButton.addActionListener(this);
		filterFieldsPanel.add(issuePeriodButton, new AbsoluteConstraints(315, 36, -1, -1));
		accountingPeriodButton.setText("...");
		accountingPeriodButton.addActionListener(this);
		filterFieldsPanel.add(accountingPeriodButton, new AbsoluteConstraints(315, 9, -1, -1));
		showCostCenterCheck.setText("mostrar CC");
		// This box is not a filter: it has no item listener and is read only in query, where it
		// adds cost-center columns to the listing.
		filterFieldsPanel.add(showCostCenterCheck, new AbsoluteConstraints(405, 36, -1, -1));
		documentTypesCheck.setText("Tipos Doc");
		documentTypesCheck.addItemListener(this);
		filterFieldsPanel.add(documentTypesCheck, new AbsoluteConstraints(9, 198, -1, -1));
		documentTypesField.setEditable(false);
		filterFieldsPanel.add(documentTypesField, new AbsoluteConstraints(144, 198, 288, -1));
		documentTypesButton.setText("...");
		documentTypesButton.addActionListener(this);
		filterFieldsPanel.add(documentTypesButton, new AbsoluteConstraints(432, 198, -1, -1));
		reasonCheck.setText("Motivo Compra");
		reasonCheck.addItemListener(this);
		filterFieldsPanel.add(reasonCheck, new AbsoluteConstraints(9, 171, -1, -1));
		reasonField.setEditable(false);
		filterFieldsPanel.add(reasonField, new AbsoluteConstraints(144, 171, 288, -1));
		reasonButton.setText("...");
		reasonButton.addActionListener(this);
		filterFieldsPanel.add(reasonButton, new AbsoluteConstraints(432, 171, -1, -1));
		ledgerAccountCheck.setText("Cuenta Contable");
		ledgerAccountCheck.addItemListener(this);
		filterFieldsPanel.add(ledgerAccountCheck, new AbsoluteConstraints(9, 144, -1, -1));
		ledgerAccountField.setEditable(false);
		filterFieldsPanel.add(ledgerAccountField, new AbsoluteConstraints(144, 144, 288, -1));
		ledgerAccountButton.setText("...");
		ledgerAccountButton.addActionListener(this);
		filterFieldsPanel.add(ledgerAccountButton, new AbsoluteConstraints(432, 144, -1, -1));
		filterScroll.setViewportView(filterFieldsPanel);
		filterPanel.add(filterScroll, "Center");
		optionsPanel.add(filterPanel, "West");
		mainPanel.add(optionsPanel, "North");
		listPanel.setBorder(BorderFactory.createTitledBorder(null, "Listado de Facturas", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		listPanel.setLayout(new BorderLayout());
		listTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
		// Clicks reach mouseClicked, which opens the detail on a double click. Row selection is
		// handled separately, by the listener added in the constructor.
		listTable.addMouseListener(this);
		listScroll.setViewportView(listTable);
		listPanel.add(listScroll, "Center");
		mainPanel.add(listPanel, "Center");
		detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de la Factura Seleccionada", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		detailPanel.setPreferredSize(new Dimension(468, 130));
		detailPanel.setLayout(new BorderLayout());
		detailTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
		detailScroll.setViewportView(detailTable);
		detailPanel.add(detailScroll, "Center");
		mainPanel.add(detailPanel, "South");
		getContentPane().add(mainPanel, "Center");
		pack();
	}

	/**
	 * Compares the event source by identity, so each source reaches exactly one handler and any
	 * other source is ignored.
	 */
	public void actionPerformed(ActionEvent actionevent)
	{
		if(actionevent.getSource() == queryButton)
			query(actionevent);		
		else if(actionevent.getSource() == exportButton)
			printReport(actionevent);
		else if(actionevent.getSource() == costCenterButton)
			chooseCostCenter(actionevent);
		else if(actionevent.getSource() == supplierButton)
			chooseSupplier(actionevent);
		else if(actionevent.getSource() == branchButton)
			chooseAccountingPeriod(actionevent);
		else if(actionevent.getSource() == issuePeriodButton)
			chooseIssuePeriod(actionevent);
		else if(actionevent.getSource() == accountingPeriodButton)
			chooseBranch(actionevent);
		else if(actionevent.getSource() == this.documentTypesButton)
			chooseDocumentTypes(actionevent);
		else if(actionevent.getSource() == this.reasonButton)
			chooseReason(actionevent);
		else if(actionevent.getSource() == this.ledgerAccountButton)
			chooseLedgerAccount(actionevent);
	}

	/**
	 * Every filter check box arrives here on both select and deselect. Each handler only undoes a
	 * selection made while its filter value is still unset.
	 */
	public void itemStateChanged(ItemEvent itemevent)
	{
		if(itemevent.getSource() == costCenterCheck)
			onCostCenterToggled(itemevent);
		else if(itemevent.getSource() == supplierCheck)
			onSupplierToggled(itemevent);
		else if(itemevent.getSource() == accountingPeriodCheck)
			onAccountingPeriodToggled(itemevent);
		else if(itemevent.getSource() == issuePeriodCheck)
			onIssuePeriodToggled(itemevent);
		else if(itemevent.getSource() == branchCheck)
			onBranchToggled(itemevent);
		else if(itemevent.getSource() == documentTypesCheck)
			onDocumentTypesToggled(itemevent);
		else if(itemevent.getSource() == reasonCheck)
			onReasonToggled(itemevent);
		else if(itemevent.getSource() == ledgerAccountCheck)
			onLedgerAccountToggled(itemevent);
	}

	/**
	 * Only clicks on the list table matter, and openInvoiceDetail also requires a double click.
	 */
	public void mouseClicked(MouseEvent mouseevent)
	{
		if(mouseevent.getSource() == listTable)
			openInvoiceDetail(mouseevent);
	}

	/**
	 * These mouse events have no behaviour; the methods exist only to satisfy MouseListener.
	 */
	public void mouseEntered(MouseEvent mouseevent)	{}
	public void mouseExited(MouseEvent mouseevent) {}
	public void mousePressed(MouseEvent mouseevent)	{}
	public void mouseReleased(MouseEvent mouseevent) {}

	/**
	 * Load the invoice corresponding to the selected row.
	 */
	final void loadSelectedInvoice()
	{
		// getSelectedRow returns -1 when no row is selected.
		int iIndiceFacturas = listTable.getSelectedRow();
		
		// With no report or no selection the cached invoice is dropped, so the detail table is
		// redrawn with headers only.
		if(report == null || iIndiceFacturas == -1)
		{
			selectedInvoice = null;
		}
		else
		{
			// The key of the row is read from the report's extra data under "numero", "Tipo" and
			// "IdProveedor". This relies on the table rows being in the same order as the report
			// rows.
			long lNumeroFacturas = report.getExtraLong(iIndiceFacturas, "numero");
			int iTipoFacturas = report.getExtraInt(iIndiceFacturas, "Tipo");
			int iIdProveedor2 = report.getExtraInt(iIndiceFacturas, "IdProveedor");

			// The invoice is reloaded only when the key differs from the cached invoice.
			// Reselecting the same invoice returns early, with no server call and no redraw.
			if(selectedInvoice == null || selectedInvoice.number != lNumeroFacturas || selectedInvoice.type != iTipoFacturas || selectedInvoice.supplierId != iIdProveedor2)
				try
				{
					selectedInvoice = DataAccess.getInvoice(Session, lNumeroFacturas, iTipoFacturas, iIdProveedor2);
				}
				catch(Exception exception)
				{
					// On failure the error is shown, and the previous invoice and detail table
					// stay as they were.
					UtilI.showError(this, exception);
					return;
				}
			else
				return;
		}
		
		refreshDetailTable();
	}
	
	/**
	 * Redraw the detail table
	 */
	private void refreshDetailTable()
	{
		// There are six fixed columns. Column 0 is typed as a quantity and column 3 as a price,
		// and columns 0, 3, 4 and 5 get numeric formatting.
		String arrColumnHeaders[] = {"Cantidad", "C\u00F3digo", "\u00CDtem", "Precio U.", "% desc", "Total"};
		Informe facturaRepoRdata = new Informe(arrColumnHeaders);
		facturaRepoRdata.setTipoCol(0, Informe.COL_CANT);
		facturaRepoRdata.setTipoCol(3, Informe.COL_PREC);
		facturaRepoRdata.formatearCifras(new int[] {
			0, 3, 4, 5
		});
		
		// Without an invoice the table is filled with the headers and no rows.
		if(selectedInvoice == null)
		{
			int arrColumnWidths[] = {
				10, 13, 50, 10, 7, 10
			};
			UtilI.fillTable(detailTable, arrColumnWidths, facturaRepoRdata);
		} else
		{
			Vector vItems = selectedInvoice.getLines();
			Object dataMatrix[][] = new Object[vItems.size()][6];
			
			for(int i = 0; i < vItems.size(); i++)
			{
				DocumentLine itemFactura = (DocumentLine) vItems.get(i);
				
				// Quantity and unit price are shown only for line types that carry a quantity; for
				// other lines both cells are blank.
				if(Product2.hasQuantity(itemFactura.lineType))
				{
					dataMatrix[i][0] = itemFactura.quantity;
					dataMatrix[i][3] = itemFactura.unitPrice;
				} else
				{
					dataMatrix[i][0] = dataMatrix[i][3] = "";
				}
			
				dataMatrix[i][2] = itemFactura.description;
				
				String sCodigoItem, sDescripcionItem;
				
				try
				{
					// Each line makes two catalog calls. If either call fails, the error is shown
					// and the method returns before setDatos, so the detail table keeps its
					// previous contents.
					sCodigoItem = CatalogService.getItemCode(Session, itemFactura.itemId);
					sDescripcionItem = CatalogService.getItemName(Session, itemFactura.itemId);
				}
				catch(Exception ex)
				{
					UtilI.showError(this, ex);
					return;
				}
				
				dataMatrix[i][1] = sCodigoItem;
				
				// Mark lines whose description differs from the catalog item name
				if(!sDescripcionItem.equalsIgnoreCase(itemFactura.description))
					dataMatrix[i][2] = "(*)" + itemFactura.description;
				
				dataMatrix[i][4] = "";
				
				// compareTo treats 0.00 as zero, which equals would not. A nonzero discount is
				// formatted with 0 decimals and gets "%" appended; a zero discount leaves the cell
				// blank.
				if(itemFactura.discountPercent.compareTo(BigDecimal.ZERO) != 0)
					dataMatrix[i][4] = Util.getCifraConPuntos(itemFactura.discountPercent, 0) + "%";
				
				dataMatrix[i][5] = itemFactura.total;
			}
			
			facturaRepoRdata.setDatos(dataMatrix);
			int arrColumnWidths[] = {
				10, 13, 50, 10, 7, 10
			};
			UtilI.fillTable(detailTable, arrColumnWidths, facturaRepoRdata);
		}
	}

	/**
	 * Open up a detail window for the currently selected invoice.
	 */
	private void openInvoiceDetail(MouseEvent mouseevent)
	{
		// Needs a double click and an invoice already loaded by the selection listener. The detail
		// dialog is built from the same number, type and supplier id key.
		if(mouseevent.getClickCount() != 2 || selectedInvoice == null)
			return;
		
			InvoiceDetailDialog2 facturadetdlg =
				new InvoiceDetailDialog2(
					this,
					false,
					selectedInvoice.number,
					selectedInvoice.type,
					selectedInvoice.supplierId
				);	
	}

	private void printReport(ActionEvent actionevent)
	{
		try
		{
			// report is non-null here because the export button stays disabled until a query
			// stores a report. The HTML file name is fixed.
			report.exportar(this, "Informe_ListadoFacturasCompra.html");
		}
		catch(Exception exception)
		{
			UtilI.showError(this, exception);
			return;
		}
	}

	/**
	 * Undoes a check while no supplier has been picked, so query can read supplier.id whenever the
	 * box is selected. Unchecking keeps the supplier, so checking the box again reuses it.
	 */
	private void onSupplierToggled(ItemEvent itemevent)
	{
		if(supplier == null)
			supplierCheck.setSelected(false);
	}

	/**
	 * Same rule as onSupplierToggled, applied to the issue period.
	 */
	private void onIssuePeriodToggled(ItemEvent itemevent)
	{
		
		if(issuePeriod == null) {
			this.issuePeriodCheck.setSelected(false);
		}
	}

	/**
	 * Same rule as onSupplierToggled, applied to the accounting period.
	 */
	private void onAccountingPeriodToggled(ItemEvent itemevent)
	{
		
		if(accountingPeriod == null) {
			this.accountingPeriodCheck.setSelected(false);
		}
	}

	/**
	 * Reached through branchButton, which sits on the accounting-period row. A null pick leaves
	 * the filter unchanged. A pick stores the period, shows its toString text and checks the box,
	 * which onAccountingPeriodToggled now allows.
	 */
	private void chooseAccountingPeriod(ActionEvent actionevent)
	{
		AccountingPeriodPicker ppc = new AccountingPeriodPicker(this, true);
		if(ppc.getSelected() == null)
			return;
		accountingPeriod = (AccountingPeriod) ppc.getSelected();
		accountingPeriodField.setText("" + accountingPeriod);
		accountingPeriodCheck.setSelected(true);
	}

	private void chooseIssuePeriod(ActionEvent actionevent)
	{
		// The current issue period is passed to the picker; a null result leaves the existing
		// filter in place.
		VObtPeriodo pdlg = new VObtPeriodo(this, null, issuePeriod);
		if(pdlg.get() == null)
		{
			return;
		} else
		{
			issuePeriod = pdlg.get();
			issuePeriodField.setText("" + issuePeriod);
			issuePeriodCheck.setSelected(true);
			return;
		}
	}

	private void query(ActionEvent actionevent)
	{
		// Unused numeric filters are sent as -1 and unused period or document-type filters as
		// null. A value is read only when its box is checked, and the toggle handlers allow a
		// check only after a value was picked.
		int iIdProveedor = -1;
		Periodo rangoFechaEmision = null;
		int iIdPeriodoContable = -1;

		if(supplierCheck.isSelected())
			iIdProveedor = supplier.id;
	
		if(issuePeriodCheck.isSelected())
			rangoFechaEmision = issuePeriod;
	
		if(accountingPeriodCheck.isSelected())
			iIdPeriodoContable = accountingPeriod.id;
		
		int iIdSucursal = -1;
		
		if(branchCheck.isSelected())
			iIdSucursal = branch.id;
		
		int iIdCentroCosto = -1;
		if(this.costCenterCheck.isSelected())
			iIdCentroCosto = this.costCenter.id;
		
		int iIdMotivoCompra = -1;
		
		if(this.reasonCheck.isSelected())
			iIdMotivoCompra = this.purchaseReason.id;
		
		Vector vTiposDocumento = null;
		
		if(this.documentTypesCheck.isSelected())
			vTiposDocumento = this.documentTypes;
		
		int iIdCuentaContable = -1;
	
		if(this.ledgerAccountCheck.isSelected())
			iIdCuentaContable = this.ledgerAccount.id;
		
		try
		{
			// On failure the error is shown, and the previous report, tables and export state stay
			// as they were.
			report = ReportService.listInvoices(Session, 0, iIdProveedor, rangoFechaEmision, iIdPeriodoContable, iIdSucursal, iIdCentroCosto, showCostCenterCheck.isSelected(), iIdMotivoCompra, vTiposDocumento, iIdCuentaContable);
		}
		catch(Exception exception)
		{
			UtilI.showError(this, exception);
			
			return;
		}
		
		// Showing cost centers widens the listing from 11 to 13 columns. The width array must
		// match that count, and the fillTable overload with 740 is used.
		if(showCostCenterCheck.isSelected())
		{
			int iaColumnWidths[] = {
					5, 6, 10, 8, 19, 11, 8, 9, 8, 7, 9, 11, 23
			};
			UtilI.fillTable(listTable, iaColumnWidths, report, 740);
		}
		else
		{
			int iaColumnWidths[] = {
					5, 6, 10, 8, 19, 11, 8, 9, 8, 7, 9
			};
			UtilI.fillTable(listTable, iaColumnWidths, report);
		}
		
		// Scrolls far down, so the view ends on the last rows of the listing.
		listScroll.getViewport().setViewPosition(new Point(0, 1000000));
		int colwidths[] = {
			60, 40
		};
		// The totals come from the same report's totals sub-report and are shown in two columns.
		UtilI.fillTable(totalsTable, colwidths, report.getInfTotales());
		this._cueExportability();
		
	}

	/**
	 * Current filter values. Each is set only by its picker and is kept when its box is unchecked.
	 */
	private Supplier2 supplier;
	private Periodo issuePeriod;
	private AccountingPeriod accountingPeriod;
	private Sucursal branch;
	private CostCenter costCenter;
	private Account ledgerAccount;
	private PurchaseReason purchaseReason;
	private Vector documentTypes;
	/**
	 * Result of the last successful query, shared by query, loadSelectedInvoice, printReport and
	 * _cueExportability.
	 */
	private Informe report;
	/**
	 * Cached invoice of the selected row, compared by number, type and supplier id to skip
	 * reloads.
	 */
	private Invoice selectedInvoice;
	private JButton costCenterButton;
	private JButton supplierButton;
	private JButton queryButton;
	private JButton ledgerAccountButton;
	private JButton issuePeriodButton;
	private JButton exportButton;
	private JButton reasonButton;
	private JButton accountingPeriodButton;
	private JButton branchButton;
	private JButton documentTypesButton;
	private JCheckBox costCenterCheck;
	private JCheckBox supplierCheck;
	private JCheckBox ledgerAccountCheck;
	private JCheckBox showCostCenterCheck;
	private JCheckBox reasonCheck;
	private JCheckBox accountingPeriodCheck;
	private JCheckBox issuePeriodCheck;
	private JCheckBox branchCheck;
	private JCheckBox documentTypesCheck;
	private JPanel mainPanel;
	private JPanel optionsPanel;
	private JPanel listPanel;
	private JPanel detailPanel;
	private JPanel filterPanel;
	private JPanel buttonPanel;
	private JPanel filterFieldsPanel;
	private JScrollPane totalsScroll;
	private JScrollPane detailScroll;
	private JScrollPane filterScroll;
	private JScrollPane listScroll;
	private JTable detailTable;
	private JTable listTable;
	private JTable totalsTable;
	private JTextField costCenterField;
	private JTextField supplierField;
	private JTextField ledgerAccountField;
	private JTextField reasonField;
	private JTextField accountingPeriodField;
	private JTextField issuePeriodField;
	private JTextField branchField;
	private JTextField documentTypesField;

	/**
	 * A null pick changes nothing. A pick stores the supplier, shows its name and checks the box.
	 */
	private void chooseSupplier(ActionEvent actionevent)
	{
		SupplierSelectDialog proveedordlg = new SupplierSelectDialog(this, true);
		if(proveedordlg.getSelected() == null)
		{
			return;
		} else
		{
			supplier = (Supplier2)proveedordlg.getSelected();
			supplierField.setText(supplier.name);
			supplierCheck.setSelected(true);
			return;
		}
	}

	/**
	 * Same rule as onSupplierToggled, applied to the branch.
	 */
	private void onBranchToggled(ItemEvent itemevent)
	{
		
		if(branch == null) {
			this.branchCheck.setSelected(false);
		}
	}

	/**
	 * Reached through accountingPeriodButton, which sits on the branch row. Follows the same
	 * pattern: store the branch, show its name, check the box.
	 */
	private void chooseBranch(ActionEvent actionevent)
	{
		SeleccionSucursalDialog sucursaldlg = new SeleccionSucursalDialog(this, true);
		
		if(sucursaldlg.obtenerSucursal() == null)
		{
			return;
		} else
		{
			branch = (Sucursal)sucursaldlg.obtenerSucursal();
			branchField.setText(branch.nombre);
			branchCheck.setSelected(true);
			return;
		}
	}

	
	/**
	 * Same rule as onSupplierToggled, applied to the cost center.
	 */
	private void onCostCenterToggled(ItemEvent itemevent)
	{
		if(costCenter == null) {
			this.costCenterCheck.setSelected(false);
		}
		
	}

	private void chooseCostCenter(ActionEvent actionevent)
	{
		// A null result keeps the current cost center. Otherwise the cost center is stored, its
		// name is shown and the box is checked.
		CostCenterDialog2 custodlg = new CostCenterDialog2(this, true);
		
		if(custodlg.getResult() == null)
		{
			return;
		} else
		{
			costCenter = (CostCenter)custodlg.getResult();
			costCenterField.setText(costCenter.name);
			costCenterCheck.setSelected(true);
			return;
		}
	}

	private void chooseDocumentTypes(ActionEvent actionevent)
	{
		// Document types that may be included in the listing
		int iaEligiblesTiposDoc[] = {
			DocumentTypes.INVOICE, DocumentTypes.TICKET, DocumentTypes.EXEMPT_INVOICE, DocumentTypes.EXEMPT_TICKET, DocumentTypes.CREDIT_NOTE, DocumentTypes.DEBIT_NOTE
		};
		// The dialog returns the selected positions in the eligible list, and Util.selectValues
		// maps them back to type codes. The field shows the dialog's summary text.
		VObtOpciones tiposdlg = new VObtOpciones(this, true, "Seleccione documentos a incluir", DocumentTypes.namesOf(iaEligiblesTiposDoc), DocumentTypes.descriptionsOf(iaEligiblesTiposDoc));
		
		Vector vSeleccion;
		vSeleccion = tiposdlg.getISels();
		
		// An empty selection returns early and keeps the previously chosen types.
		if(vSeleccion.size() == 0)
			return;
		
		documentTypes = Util.selectValues(iaEligiblesTiposDoc, vSeleccion);
		this.documentTypesField.setText(tiposdlg.getRepS());
		this.documentTypesCheck.setSelected(true);
		// report is unchanged here, so this only re-evaluates the export state.
		_cueExportability();
	}

	private void onDocumentTypesToggled(ItemEvent itemevent)
	{
		// An empty vector counts as unset too, so a checked box always carries at least one type.
		if(documentTypes == null || documentTypes.size() == 0) { 
			this.documentTypesCheck.setSelected(false);
		}
	}

	/**
	 * Same rule as onSupplierToggled, applied to the purchase reason.
	 */
	private void onReasonToggled(ItemEvent itemevent)
	{
		if(purchaseReason == null) {
			this.reasonCheck.setSelected(false);
		}
	}

	private void chooseReason(ActionEvent actionevent)
	{
		// A null pick keeps the current reason. Otherwise the reason is stored, its name is shown
		// and the box is checked.
		PurchaseReasonDialog motivocompradlg = new PurchaseReasonDialog(this, true);

		if(motivocompradlg.getSelected() == null)
		{
			return;
		} else
		{
			purchaseReason = (PurchaseReason)motivocompradlg.getSelected();
			reasonField.setText(purchaseReason.name);
			reasonCheck.setSelected(true);
			return;
		}
	}

	/**
	 * Same rule as onSupplierToggled, applied to the ledger account.
	 */
	private void onLedgerAccountToggled(ItemEvent itemevent)
	{
		if(ledgerAccount == null) {
			this.ledgerAccountCheck.setSelected(false);
		}
	}
	
	private void chooseLedgerAccount(ActionEvent actionevent)
	{
		// A null account keeps the current filter. Otherwise the account is stored, its name is
		// shown and the box is checked.
		ChartAccountDialog cuentacontabledlg = new ChartAccountDialog(this, true);
		if(cuentacontabledlg.getSelectedAccount() == null)
		{
			return;
		} else
		{
			ledgerAccount = cuentacontabledlg.getSelectedAccount();
			ledgerAccountField.setText(ledgerAccount.name);
			ledgerAccountCheck.setSelected(true);
			return;
		}
	}
}
