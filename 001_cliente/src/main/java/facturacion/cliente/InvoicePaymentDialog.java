/*
 * Shows the payment status of one invoice. Construction opens a search straight away and loads the
 * chosen invoice through the data-access service. It then fills read-only fields, a table of the
 * payment allocations applied to that invoice, and four totals. factura_ holds the invoice on
 * screen and paymentTableModel holds the rows behind the table; both are replaced on each
 * successful search and are read by the supplier button and the double-click handler. The search
 * runs before UtilI.showWindow, so an invoice picked there is already displayed when the dialog
 * appears.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import reutil.UtilI;

/**
 * One listener instance serves both buttons and the payment table, so each handler dispatches on
 * the event source.
 */
public class InvoicePaymentDialog extends JDialog implements ActionListener, MouseListener {

	private int mode;

	private static final int MODE_BROWSE = 1;
	private static final int MODE_VIEW = 2;

	/**
	 * Starts as a blank Invoice and is replaced only when loadInvoice finds an invoice. A
	 * cancelled or failed search therefore leaves the previously shown invoice in place.
	 */
	private facturacion.ent.Invoice factura_;
	/**
	 * Built anew in showInvoice for every invoice shown, and read by openPaymentDetail. Until then
	 * the table holds an empty default model, so no row can be selected and this field is not read
	 * while still null.
	 */
	private reutil.Informe paymentTableModel;

	public InvoicePaymentDialog(JFrame parent, boolean modal) {
		super(parent, modal);

		initialize();
	}

	private void initialize() {

		buildLayout();

		factura_ = new facturacion.ent.Invoice();
		mode = MODE_BROWSE;
		updateViewButton();

		// The event argument is not read by searchInvoice, so null is passed here.
		searchInvoice(null);

		// Called after the search so the first chosen invoice is already on screen when the dialog
		// becomes visible.
		UtilI.showWindow(this);
	}

	private void updateViewButton() {
		// Enabled only when there is an invoice with a nonzero supplierId, because
		// openInvoiceDetail opens that supplier.
		viewDataButton.setEnabled(factura_ != null && factura_.supplierId != 0);
		// The permission checks override the previous line: unless at least one of the two
		// permissions is granted, the button stays disabled whatever invoice is shown.
		if (!reutil.Permiso.ok(1102) && !reutil.Permiso.ok(1104))
			viewDataButton.setEnabled(false);
	}

	private JButton searchButton;
	private JButton viewDataButton;
	private JLabel numberLabel;
	private JLabel discountedSignLabel;
	private JLabel pendingBalanceLabel;
	private JLabel pendingSignLabel;
	private JLabel paymentTermsLabel;
	private JLabel invoiceSignLabel;
	private JLabel issueDateLabel;
	private JLabel documentTypeLabel;
	private JLabel dueDateLabel;
	private JLabel paidLabel;
	private JLabel paidSignLabel;
	private JLabel discountedLabel;
	private JLabel invoiceAmountLabel;
	private JPanel contentPanel;
	private JPanel tablePanel;
	private JPanel invoiceDataPanel;
	private JPanel paymentStatusPanel;
	private JLabel supplierLabel;
	private JScrollPane tableScrollPane;
	private JTable paymentTable;
	private JTextField supplierField;
	private JTextField paymentTermsField;
	private JTextField discountedField;
	private JTextField issueDateField;
	private JTextField dueDateField;
	private JTextField numberField;
	private JTextField paidField;
	private JTextField pendingField;
	private JTextField documentTypeField;
	private JTextField invoiceAmountField;

	private void buildLayout() {

		contentPanel = new JPanel();
		numberLabel = new JLabel();
		numberField = new JTextField();
		supplierLabel = new JLabel();
		supplierField = new JTextField();
		viewDataButton = new JButton();
		documentTypeLabel = new JLabel();
		documentTypeField = new JTextField();
		tablePanel = new JPanel();
		tableScrollPane = new JScrollPane();
		paymentTable = new JTable();
		searchButton = new JButton();
		invoiceDataPanel = new JPanel();
		issueDateField = new JTextField();
		dueDateField = new JTextField();
		issueDateLabel = new JLabel();
		dueDateLabel = new JLabel();
		paymentTermsLabel = new JLabel();
		paymentTermsField = new JTextField();
		paymentStatusPanel = new JPanel();
		invoiceAmountLabel = new JLabel();
		invoiceAmountField = new JTextField();
		paidField = new JTextField();
		paidSignLabel = new JLabel();
		invoiceSignLabel = new JLabel();
		discountedField = new JTextField();
		pendingField = new JTextField();
		pendingSignLabel = new JLabel();
		discountedSignLabel = new JLabel();
		discountedLabel = new JLabel();
		pendingBalanceLabel = new JLabel();
		paidLabel = new JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Estado de Pago de Factura");
		// Every component is placed at fixed pixel coordinates through AbsoluteConstraints, so
		// moving or resizing one means editing its constraint values by hand.
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		numberLabel.setText("Número");
		contentPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 18, -1, -1));

		numberField.setEditable(false);
		contentPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 36, 80, -1));

		supplierLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		supplierLabel.setText("Proveedor");
		contentPanel.add(supplierLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

		supplierField.setEditable(false);
		contentPanel.add(supplierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 378, -1));

		viewDataButton.setText("ver datos");
		viewDataButton.addActionListener(this);
		contentPanel.add(viewDataButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 81, -1, -1));

		documentTypeLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		documentTypeLabel.setText("Tipo Documento");
		contentPanel.add(documentTypeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

		documentTypeField.setEditable(false);
		contentPanel.add(documentTypeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 198, -1));

		tablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalle de PAGOS sobre la Factura", 0, 0,
				new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));

		tablePanel.setLayout(new java.awt.BorderLayout());

		// Empty model with no columns, so getSelectedRow returns -1 until showInvoice fills the
		// table.
		paymentTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {}, new String[] {}));
		// This listener is what drives openPaymentDetail on double click.
		paymentTable.addMouseListener(this);
		tableScrollPane.setViewportView(paymentTable);

		tablePanel.add(tableScrollPane, java.awt.BorderLayout.CENTER);

		contentPanel.add(tablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 270, 549, 117));

		searchButton.setText("Buscar");
		searchButton.addActionListener(this);
		contentPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(486, 18, -1, -1));

		invoiceDataPanel.setBorder(
				javax.swing.BorderFactory.createTitledBorder(null, "Datos Factura", 0, 0, new java.awt.Font("Tahoma", 0, 11),
						new java.awt.Color(0, 0, 255)));
		invoiceDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		issueDateField.setEditable(false);
		invoiceDataPanel.add(issueDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 36, 81, -1));

		dueDateField.setEditable(false);
		invoiceDataPanel.add(dueDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 63, 81, -1));

		issueDateLabel.setText("Fecha Emisión");
		invoiceDataPanel.add(issueDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

		dueDateLabel.setText("Fecha Vcto.");
		invoiceDataPanel.add(dueDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

		paymentTermsLabel.setText("Cond. de Pago");
		invoiceDataPanel.add(paymentTermsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 99, -1, -1));

		paymentTermsField.setEditable(false);
		invoiceDataPanel.add(paymentTermsField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 99, 153, -1));

		contentPanel.add(invoiceDataPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 126, 306, 144));

		paymentStatusPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Estado de Pago", 0, 0,
				new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		paymentStatusPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		invoiceAmountLabel.setText("Monto Factura");
		paymentStatusPanel.add(invoiceAmountLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

		invoiceAmountField.setEditable(false);
		invoiceAmountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		paymentStatusPanel.add(invoiceAmountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 80, -1));

		paidField.setEditable(false);
		paidField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		paymentStatusPanel.add(paidField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, 81, -1));

		paidSignLabel.setText("$");
		paymentStatusPanel.add(paidSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 54, -1, -1));

		invoiceSignLabel.setText("$");
		paymentStatusPanel.add(invoiceSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 27, -1, -1));

		discountedField.setEditable(false);
		discountedField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		paymentStatusPanel.add(discountedField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 81, 81, -1));

		pendingField.setEditable(false);
		pendingField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		paymentStatusPanel.add(pendingField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 108, 81, -1));

		pendingSignLabel.setText("$");
		paymentStatusPanel.add(pendingSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 108, -1, -1));

		discountedSignLabel.setText("$");
		paymentStatusPanel.add(discountedSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 81, -1, -1));

		discountedLabel.setText("Descontado");
		paymentStatusPanel.add(discountedLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

		pendingBalanceLabel.setText("Saldo Pendiente");
		paymentStatusPanel.add(pendingBalanceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));

		paidLabel.setText("Pagado");
		paymentStatusPanel.add(paidLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

		contentPanel.add(paymentStatusPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 126, 234, 144));

		getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 567, 396));

		// Sizes the dialog to the 567 by 396 content panel added above.
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == viewDataButton) {
			openInvoiceDetail(e);
		} else if (e.getSource() == searchButton) {
			searchInvoice(e);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == paymentTable) {
			openPaymentDetail(e);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	private void openInvoiceDetail(ActionEvent e) {
		// Opens the supplier of the invoice on screen as a non-modal dialog. The button is enabled
		// only for a nonzero supplierId.
		new SupplierDialog(this, false, factura_.supplierId, false);
	}

	private void openPaymentDetail(MouseEvent e) {
		// Single clicks only select a row. The payment opens only when the click count is exactly
		// 2.
		if (e.getClickCount() != 2)
			return;

		int row = paymentTable.getSelectedRow();
		// nothing selected, e.g. double click on an empty table
		if (row < 0)
			return;

		// Column 0 holds payment.id, because showInvoice adds it as the first element of each row.
		// Reordering the row elements breaks this read, and the cast requires the stored id to be
		// an Integer.
		int paymentId = (Integer) paymentTableModel.get(row, 0);
		new ProviderPaymentDialog(this, false, paymentId);
	}

	/**
	 * Returns true only when the service found an invoice and it was shown. Errors are reported to
	 * the user and yield false with factura_ unchanged.
	 */
	private boolean loadInvoice(long number, int invoiceType, int invoiceSerie) {
		facturacion.ent.Invoice newInvoice;
		try {
			newInvoice = facturacion.app.AppContext.DataAccess.findInvoice(facturacion.app.AppContext.Session, number,
					invoiceType, invoiceSerie);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return false;
		}

		// A null result means no invoice matches the number, type and series.
		if (newInvoice == null) {
			UtilI.showMessage(this, "No existe factura como la indicada");
			return false;
		}

		// Assigned before showInvoice because showInvoice reads every displayed value from
		// factura_.
		factura_ = newInvoice;
		showInvoice();

		return true;
	}

	private void showInvoice() {
		numberField.setText(factura_.number + "");
		documentTypeField.setText(facturacion.ent.DocumentTypes.getName(factura_.documentType));

		issueDateField.setText(factura_.issueDate + "");
		dueDateField.setText(factura_.dueDate + "");

		paymentTermsField.setText(factura_.paymentTerms);

		String supplierName;
		try {
			supplierName = facturacion.app.AppContext.CatalogService.getSupplierName(facturacion.app.AppContext.Session,
					factura_.supplierId);
			supplierField.setText(supplierName);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		Vector payments;
		try {
			// Payments are fetched by number and document type. A payment may carry
			// allocations to other invoices, so each one is filtered below by invoice id.
			payments = facturacion.app.AppContext.CatalogService.getInvoicePayments(facturacion.app.AppContext.Session,
					factura_.number, factura_.documentType);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// Running sum of the allocations to this invoice from payments of type "DE" only.
		BigDecimal paidAmount = BigDecimal.ZERO;

		String[] headers = { "ID Pago", "Fecha", "Tipo", "Monto" };
		paymentTableModel = new reutil.Informe(headers);

		for (int i = 0; i < payments.size(); i++) {
			facturacion.ent.Payment payment = (facturacion.ent.Payment) payments.get(i);

			// A payment can add several rows if it has several allocations to this invoice.
			for (int a = 0; a < payment.allocations.size(); a++) {
				facturacion.ent.PaymentAllocation allocation = (facturacion.ent.PaymentAllocation) payment.allocations
						.get(a);

				// only allocations applied to this invoice
				if (allocation.invoiceId != factura_.id)
					continue;

				Vector row = new Vector();
				row.add(payment.id);
				row.add(payment.date);
				row.add(payment.type);
				row.add(allocation.amount);
				paymentTableModel.agregarFila(row);

				// Other payment types still get a table row but do not count toward this sum.
				if (payment.type.equals("DE"))
					paidAmount = paidAmount.add(allocation.amount);

			}
		}

		paymentTableModel.formatearCifras(new int[] { 3 }); // solo amount

		// One width per header, in the same order as the headers.
		int[] columnWidths = { 16, 28, 28, 28 };
		UtilI.fillTable(paymentTable, columnWidths, paymentTableModel);

		invoiceAmountField.setText(factura_.totals.amount + "");
		// The sum of type "DE" allocations is shown apart from the rest of totalPaid. For example,
		// totalPaid 1000 with 300 from "DE" allocations shows 700 here and 300 as discounted.
		paidField.setText(factura_.totalPaid.subtract(paidAmount) + "");
		discountedField.setText(paidAmount + "");
		// Computed from the invoice totals alone, not from the filtered table. For example, amount
		// 1500 and totalPaid 1000 give a pending balance of 500.
		pendingField.setText(factura_.totals.amount.subtract(factura_.totalPaid) + "");
	}

	private void searchInvoice(ActionEvent e) {

		// The search dialog is modal, so its getters are read only after the user closes it.
		FacturaDialog searchDialog = new FacturaDialog(this, true);

		// A number of -1 is taken as no invoice chosen, and everything on screen stays as it was.
		if (searchDialog.getNumero() == -1)
			return;

		if (!loadInvoice(searchDialog.getNumero(), searchDialog.getTipo(), searchDialog.getSerie()))
			return;

		// The mode switch and button refresh happen only after a successful load.
		mode = MODE_VIEW;
		updateViewButton();

	}

}
