/*
 * Shows the payment status of a single sales invoice: the user finds it by invoice number or by
 * claim number (siniestro), and the dialog fills in the invoice data, a table of the payment
 * allocations applied to it, the paid, discounted and pending totals, and whether it is under
 * factoring. Both search paths go through loadFactura, which fetches and validates the invoice and
 * then calls fillFields to populate every field. The loaded invoice, the table model and the
 * estado value are shared by all the handlers. Button handlers and table double-clicks open
 * further dialogs using IDs taken from the loaded invoice or table.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class PaymentStatusDialog extends JDialog implements ActionListener, MouseListener
{
	private int estado; //1:buscar; 2:factura cargada
	/**
	 * Invoice currently displayed; starts as an empty Invoice and is replaced only by loadFactura
	 * after the lookup and checks succeed. Its clientId and factoringId drive the buttons and the
	 * dialogs they open.
	 */
	private Invoice factura;
	/**
	 * Rows of the payments table for the current invoice, rebuilt by every fillFields call; column
	 * 0 holds the payment ID that openPaymentDetail reads back. It stays unset until an invoice
	 * has been loaded.
	 */
	private Informe modeloTabla;
	
	private JButton btnBuscarFactura;
	private JButton btnBuscarSiniestro;
	private JButton btnVerDatos;
	private JButton btnVerMas;
	private JLabel lblNumero;
	private JLabel lblSignoDescontado;
	private JLabel lblSaldoPendiente;
	private JLabel lblSignoSaldo;
	private JLabel lblCondicionPago;
	private JLabel lblFactoringId;
	private JLabel lblSignoMonto;
	private JLabel lblFechaEmision;
	private JLabel lblTipoDocumento;
	private JLabel lblFechaVencimiento;
	private JLabel lblPagado;
	private JLabel lblSignoPagado;
	private JLabel lblDescontado;
	private JLabel lblMontoFactura;
	private JPanel panelPrincipal;
	private JPanel panelDetalle;
	private JPanel panelDatosFactura;
	private JPanel panelEstadoPago;
	private JLabel lblNoFactoring;
	private JLabel lblCliente;
	private JPanel panelFactoring;
	private JPanel panelFactoringNo;
	private JPanel panelFactoringSi;
	private JScrollPane scrollTabla;
	private JTable tablaPagos;
	private JTextField txtCliente;
	private JTextField txtCondicionPago;
	private JTextField txtDescontado;
	private JTextField txtFechaEmision;
	private JTextField txtFactoringId;
	private JTextField txtFechaVencimiento;
	private JTextField txtNumero;
	private JTextField txtPagado;
	private JTextField txtSaldoPendiente;
	private JTextField txtTipoDocumento;
	private JTextField txtMontoFactura;

	/**
	 * Passes parent and modality to JDialog, then builds the UI and shows the window through
	 * initDialog, so creating the object is enough to display it.
	 */
	public PaymentStatusDialog(JFrame parent, boolean modal)
	{
		super(parent, modal);
		initDialog();
	}

	private void initDialog()
	{
		// Components must exist before updateButtons and the feature checks below touch them.
		createComponents();
		
		factura = new Invoice();
		estado = 1;
		updateButtons();
		
		// With claims disabled, the claim search button is hidden and the invoice search dialog
		// opens straight away, before this window is shown.
		if (!AppContext.claimsEnabled) {
			this.btnBuscarSiniestro.setVisible(false);
			searchByFactura(null);
		}
		
		// Hides the whole factoring box when factoring is not enabled. updateButtons and
		// fillFields still update its contents, but nothing is visible.
		if (!AppContext.factoringEnabled)
			this.panelFactoring.setVisible(false);
		
		UtilI.showWindow(this);
	}

	/**
	 * Syncs controls with the current state. The client button needs an invoice with a nonzero
	 * clientId. The "NO" label stays hidden in the search state. "Ver Más" shows only when an
	 * invoice is loaded and it has a factoring ID.
	 */
	private void updateButtons() {
		this.btnVerDatos.setEnabled(factura!=null && factura.clientId!=0);
		this.lblNoFactoring.setVisible(estado != 1);
		this.btnVerMas.setVisible(estado==2 && factura.factoringId!=0);
	}

	/**
	 * Builds the layout with absolute pixel positions. panelFactoring is a CardLayout holding two
	 * cards, whose names fillFields uses to switch between them. CardLayout shows the first card
	 * added ("SI") until fillFields picks one.
	 */
	private void createComponents()
	{
		this.panelPrincipal = new JPanel();
		this.lblNumero = new JLabel();
		this.txtNumero = new JTextField();
		this.lblCliente = new JLabel();
		this.txtCliente = new JTextField();
		this.btnVerDatos = new JButton();
		this.lblTipoDocumento = new JLabel();
		this.txtTipoDocumento = new JTextField();
		this.panelDetalle = new JPanel();
		this.scrollTabla = new JScrollPane();
		this.tablaPagos = new JTable();
		this.btnBuscarFactura = new JButton();
		this.panelDatosFactura = new JPanel();
		this.txtFechaEmision = new JTextField();
		this.txtFechaVencimiento = new JTextField();
		this.lblFechaEmision = new JLabel();
		this.lblFechaVencimiento = new JLabel();
		this.lblCondicionPago = new JLabel();
		this.txtCondicionPago = new JTextField();
		this.panelEstadoPago = new JPanel();
		this.lblMontoFactura = new JLabel();
		this.txtMontoFactura = new JTextField();
		this.txtPagado = new JTextField();
		this.lblSignoPagado = new JLabel();
		this.lblSignoMonto = new JLabel();
		this.txtDescontado = new JTextField();
		this.txtSaldoPendiente = new JTextField();
		this.lblSignoSaldo = new JLabel();
		this.lblSignoDescontado = new JLabel();
		this.lblDescontado = new JLabel();
		this.lblSaldoPendiente = new JLabel();
		this.lblPagado = new JLabel();
		this.panelFactoring = new JPanel();
		this.panelFactoringSi = new JPanel();
		this.lblFactoringId = new JLabel();
		this.txtFactoringId = new JTextField();
		this.btnVerMas = new JButton();
		this.panelFactoringNo = new JPanel();
		this.lblNoFactoring = new JLabel();
		this.btnBuscarSiniestro = new JButton();
		
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setTitle("Estado de Pago de Factura");
		this.getContentPane().setLayout(new AbsoluteLayout());
		
		this.panelPrincipal.setLayout(new AbsoluteLayout());
		
		this.lblNumero.setFont(new Font("Tahoma", Font.BOLD, 12)); //NOI18N
		this.lblNumero.setText("Número");
		this.panelPrincipal.add(this.lblNumero, new AbsoluteConstraints(234,
			18,
			-1,
			-1));
		
		this.txtNumero.setEditable(false);
		this.panelPrincipal.add(this.txtNumero, new AbsoluteConstraints(234,
			36,
			80,
			-1));
		
		this.lblCliente.setFont(new Font("Tahoma",Font.BOLD,12)); //NOI18N
		this.lblCliente.setText("Cliente");
		this.panelPrincipal.add(this.lblCliente, new AbsoluteConstraints(18,
			63,
			-1,
			-1));
		
		this.txtCliente.setEditable(false);
		this.panelPrincipal.add(this.txtCliente, new AbsoluteConstraints(18,
			81,
			378,
			-1));
		
		this.btnVerDatos.setText("ver datos");
		this.btnVerDatos.addActionListener(this);
		this.panelPrincipal.add(this.btnVerDatos, new AbsoluteConstraints(396,
			81,
			-1,
			-1));
		
		this.lblTipoDocumento.setFont(new Font("Tahoma",Font.BOLD,12)); //NOI18N
		this.lblTipoDocumento.setText("Tipo Documento");
		this.panelPrincipal.add(this.lblTipoDocumento, new AbsoluteConstraints(18,
			18,
			-1,
			-1));
		
		this.txtTipoDocumento.setEditable(false);
		this.panelPrincipal.add(this.txtTipoDocumento, new AbsoluteConstraints(18,
			36,
			198,
			-1));
		
		this.panelDetalle.setBorder(BorderFactory.createTitledBorder(null,
			"Detalle de PAGOS sobre la Factura",
			TitledBorder.DEFAULT_JUSTIFICATION,
			TitledBorder.DEFAULT_POSITION,
			new Font("Tahoma",Font.PLAIN,11),
			new Color(0,0,255)));
		this.panelDetalle.setLayout(new BorderLayout());
		
		// Empty placeholder model; fillFields replaces it with the real columns and rows through
		// UtilI.fillTable.
		this.tablaPagos.setModel(new DefaultTableModel(
			new Object[][]{
			
			},
			new String[]{
            
			}
		));
		this.tablaPagos.addMouseListener(this);
		this.scrollTabla.setViewportView(this.tablaPagos);
		
		this.panelDetalle.add(this.scrollTabla, BorderLayout.CENTER);
		
		this.panelPrincipal.add(this.panelDetalle, new AbsoluteConstraints(9,
			270,
			378,
			117));
		
		this.btnBuscarFactura.setText("Buscar por Factura");
		this.btnBuscarFactura.addActionListener(this);
		this.panelPrincipal.add(this.btnBuscarFactura, new AbsoluteConstraints(396,
			9,
			-1,
			-1));
		
		this.panelDatosFactura.setBorder(BorderFactory.createTitledBorder(null,
			"Datos Factura",
			TitledBorder.DEFAULT_JUSTIFICATION,
			TitledBorder.DEFAULT_POSITION,
			new Font("Tahoma",Font.PLAIN,11),
			new Color(0,0,255)));
		this.panelDatosFactura.setLayout(new AbsoluteLayout());
		
		this.txtFechaEmision.setEditable(false);
		this.panelDatosFactura.add(this.txtFechaEmision, new AbsoluteConstraints(126,
			36,
			81,
			-1));
		
		this.txtFechaVencimiento.setEditable(false);
		this.panelDatosFactura.add(this.txtFechaVencimiento, new AbsoluteConstraints(126,
			63,
			81,
			-1));
		
		this.lblFechaEmision.setText("Fecha Emisión");
		this.panelDatosFactura.add(this.lblFechaEmision, new AbsoluteConstraints(27,
			36,
			-1,
			-1));
		
		this.lblFechaVencimiento.setText("Fecha Vcto.");
		this.panelDatosFactura.add(this.lblFechaVencimiento, new AbsoluteConstraints(27,
			63,
			-1,
			-1));
		
		this.lblCondicionPago.setText("Cond. de Pago");
		this.panelDatosFactura.add(this.lblCondicionPago, new AbsoluteConstraints(27,
			99,
			-1,
			-1));
		
		this.txtCondicionPago.setEditable(false);
		this.panelDatosFactura.add(this.txtCondicionPago, new AbsoluteConstraints(126,
			99,
			153,
			-1));
		
		this.panelPrincipal.add(this.panelDatosFactura, new AbsoluteConstraints(9,
			126,
			306,
			144));
		
		this.panelEstadoPago.setBorder(BorderFactory.createTitledBorder(null,
			"Estado de Pago",
			TitledBorder.DEFAULT_JUSTIFICATION,
			TitledBorder.DEFAULT_POSITION,
			new Font("Tahoma",Font.PLAIN,11),
			new Color(0,0,255)));
		this.panelEstadoPago.setLayout(new AbsoluteLayout());
		
		this.lblMontoFactura.setText("Monto Factura");
		this.panelEstadoPago.add(this.lblMontoFactura, new AbsoluteConstraints(27,
			27,
			-1,
			-1));
		
		this.txtMontoFactura.setEditable(false);
		this.txtMontoFactura.setHorizontalAlignment(SwingConstants.RIGHT);
		this.panelEstadoPago.add(this.txtMontoFactura, new AbsoluteConstraints(135,
			27,
			80,
			-1));
		
		this.txtPagado.setEditable(false);
		this.txtPagado.setHorizontalAlignment(SwingConstants.RIGHT);
		this.panelEstadoPago.add(this.txtPagado, new AbsoluteConstraints(135,
			54,
			81,
			-1));
		
		this.lblSignoPagado.setText("$");
		this.panelEstadoPago.add(this.lblSignoPagado, new AbsoluteConstraints(126,
			54,
			-1,
			-1));
		
		this.lblSignoMonto.setText("$");
		this.panelEstadoPago.add(this.lblSignoMonto, new AbsoluteConstraints(126,
			27,
			-1,
			-1));
		
		this.txtDescontado.setEditable(false);
		this.txtDescontado.setHorizontalAlignment(SwingConstants.RIGHT);
		this.panelEstadoPago.add(this.txtDescontado, new AbsoluteConstraints(135,
			81,
			81,
			-1));
		
		this.txtSaldoPendiente.setEditable(false);
		this.txtSaldoPendiente.setHorizontalAlignment(SwingConstants.RIGHT);
		this.panelEstadoPago.add(this.txtSaldoPendiente, new AbsoluteConstraints(135,
			108,
			81,
			-1));
		
		this.lblSignoSaldo.setText("$");
		this.panelEstadoPago.add(this.lblSignoSaldo, new AbsoluteConstraints(126,
			108,
			-1,
			-1));
		
		this.lblSignoDescontado.setText("$");
		this.panelEstadoPago.add(this.lblSignoDescontado, new AbsoluteConstraints(126,
			81,
			-1,
			-1));
		
		this.lblDescontado.setText("Descontado");
		this.panelEstadoPago.add(this.lblDescontado, new AbsoluteConstraints(27,
			81,
			-1,
			-1));
		
		this.lblSaldoPendiente.setText("Saldo Pendiente");
		this.panelEstadoPago.add(this.lblSaldoPendiente, new AbsoluteConstraints(27,
			108,
			-1,
			-1));
		
		this.lblPagado.setText("Pagado");
		this.panelEstadoPago.add(this.lblPagado, new AbsoluteConstraints(27,
			54,
			-1,
			-1));
		
		this.panelPrincipal.add(this.panelEstadoPago, new AbsoluteConstraints(324,
			126,
			234,
			144));
		
		this.panelFactoring.setBorder(BorderFactory.createTitledBorder("En Factoring?"));
		this.panelFactoring.setLayout(new CardLayout());
		
		this.panelFactoringSi.setLayout(new AbsoluteLayout());
		
		this.lblFactoringId.setText("Sí, Factoring ID :");
		this.panelFactoringSi.add(this.lblFactoringId, new AbsoluteConstraints(36,
			9,
			-1,
			-1));
		
		this.txtFactoringId.setEditable(false);
		this.panelFactoringSi.add(this.txtFactoringId, new AbsoluteConstraints(36,
			27,
			81,
			-1));
		
		this.btnVerMas.setText("Ver Más...");
		this.btnVerMas.addActionListener(this);
		this.panelFactoringSi.add(this.btnVerMas, new AbsoluteConstraints(36,
			54,
			-1,
			-1));
		
		// The card names "cardFactoringSI" and "cardFactoringNO" must match the strings passed to
		// CardLayout.show in fillFields.
		this.panelFactoring.add(this.panelFactoringSi, "cardFactoringSI");
		
		this.panelFactoringNo.setLayout(new BorderLayout());
		
		this.lblNoFactoring.setFont(new Font("Tahoma",Font.BOLD,14)); //NOI18N
		this.lblNoFactoring.setHorizontalAlignment(SwingConstants.CENTER);
		this.lblNoFactoring.setText("NO");
		this.panelFactoringNo.add(this.lblNoFactoring, BorderLayout.CENTER);
		
		this.panelFactoring.add(this.panelFactoringNo, "cardFactoringNO");
		
		this.panelPrincipal.add(this.panelFactoring, new AbsoluteConstraints(396,
			270,
			162,
			117));
		
		this.btnBuscarSiniestro.setText("Buscar por N°Siniestro");
		this.btnBuscarSiniestro.addActionListener(this);
		this.panelPrincipal.add(this.btnBuscarSiniestro, new AbsoluteConstraints(396,
			36,
			-1,
			-1));
		
		this.getContentPane().add(this.panelPrincipal, new AbsoluteConstraints(0,
			0,
			567,
			396));
		
		this.pack();
	}

	/**
	 * Routes each button click by comparing the event source with the button fields; sources not
	 * listed here are ignored.
	 */
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		if (e.getSource() == btnVerDatos)
			openInvoiceData(e);
		else if (e.getSource() == btnBuscarFactura)
			searchByFactura(e);
		else if (e.getSource() == this.btnVerMas)
			openFactoringDetail(e);
		else if (e.getSource() == this.btnBuscarSiniestro)
			searchBySiniestroInput(e);
	}
	
	/**
	 * Only clicks on the payments table are handled; the other MouseListener methods are left
	 * empty.
	 */
	public void mouseClicked(java.awt.event.MouseEvent e) {
		if (e.getSource() == this.tablaPagos)
			openPaymentDetail(e);
	}
	public void mouseEntered(java.awt.event.MouseEvent e) { }
	public void mouseExited(java.awt.event.MouseEvent e) { }
	public void mousePressed(java.awt.event.MouseEvent e) { }
	public void mouseReleased(java.awt.event.MouseEvent e) { }
	
	/**
	 * Opens a non-modal factoring dialog for the loaded invoice's factoringId; the button is
	 * visible only when that ID is nonzero.
	 */
	private void openFactoringDetail(java.awt.event.ActionEvent e) {
		new FactoringDialog(this, false, this.factura.factoringId);
	}
	
	/**
	 * Opens a non-modal client dialog for the loaded invoice's clientId; updateButtons enables the
	 * button only when that ID is nonzero.
	 */
	private void openInvoiceData(ActionEvent e) {
		new ClientDialog(this, false, this.factura.clientId, false);
	}
	
	/**
	 * Acts only on a double click: it takes the selected row and reads the payment ID from column
	 * 0 of modeloTabla, where fillFields stores pag.id.
	 */
	private void openPaymentDetail(java.awt.event.MouseEvent e) {
		if (e.getClickCount() != 2)
			return;
		int fila = this.tablaPagos.getSelectedRow();
		int pagoID = (Integer)this.modeloTabla.get(fila, 0);
		new CustomerPaymentDialog(this,
			false, pagoID);
	}
	
	/**
	 * Finds the invoice linked to a claim number, then reloads it by number and document type
	 * through loadFactura. This way the same existence and void-status checks and the same field
	 * filling apply to both search paths. Errors and misses show a message and return false.
	 */
	private boolean loadBySiniestro(String numeroSiniestro) {
		Invoice fac;
        try {
            fac = AppContext.DataAccess.findInvoiceBySiniestro(AppContext.Session, numeroSiniestro);
		} catch(Exception ex) {
			UtilI.showError(this, ex);
			return false;
		}
		if (fac == null) {
			UtilI.showMessage(this, "No existe factura asociada para el siniestro "
				+numeroSiniestro);
			return false;
		}
		
		return loadFactura(fac.number, fac.docType);
    }
	
	/**
	 * Fetches the invoice by number and document type and rejects it if it does not exist or its
	 * status is 1, which the message reports as void (NULA). Returns true only when the invoice
	 * was found, accepted and fully displayed.
	 */
	private boolean loadFactura(long numeroFactura, int tipoDocumentoID) {
		Invoice fac;
        try {
            fac = AppContext.DataAccess.findInvoice(AppContext.Session, numeroFactura,
				tipoDocumentoID);
		} catch(Exception ex) {
			UtilI.showError(this, ex);
			return false;
		}
		if (fac == null) {
			UtilI.showMessage(this, "No existe "
				+DocumentTypes.getName(tipoDocumentoID)
				+" número "+numeroFactura);
			return false;
		}
		// Status 1 is rejected before any field changes, so the previous invoice stays on screen.
		if (fac.status==1) {
			UtilI.showMessage(this, "La "+DocumentTypes.getName(tipoDocumentoID)
				+" "+numeroFactura+" está NULA");
			return false;
		}
		
		// factura is replaced only after every check passes, and restored if fillFields fails.
		// fillFields must run after this assignment because it reads factura.
		Invoice anterior = this.factura;
		this.factura = fac;
		try {
			this.fillFields();
		} catch(IllegalStateException ex) {
			this.factura = anterior;
			return false;
		}
		return true;
    }
	
	/**
	 * Fills every field from factura. Both remote lookups, the client name and the invoice's
	 * payments, run before any field is touched. On failure the error is shown and an
	 * IllegalStateException is thrown, which loadFactura catches to restore the previous invoice
	 * without leaving the fields half updated.
	 */
	private void fillFields() {
		String nombreCliente;
		try {
			nombreCliente = AppContext.DataAccess.getClientName(AppContext.Session,
				factura.clientId);
		} catch(Exception ex) {
			UtilI.showError(this, ex);
			throw new IllegalStateException(ex);
		}
		
		Vector pagos;
		try {
			pagos = AppContext.CatalogService.getInvoicePayments(AppContext.Session, factura.number,
				factura.docType);
		} catch(Exception ex) {
			UtilI.showError(this, ex);
			throw new IllegalStateException(ex);
		}
		this.txtNumero.setText(factura.number+"");
		this.txtTipoDocumento.setText(DocumentTypes.getName(factura.docType));
		this.txtFechaEmision.setText(factura.issueDate+"");
		this.txtFechaVencimiento.setText(factura.dueDate+"");
		this.txtCondicionPago.setText(factura.paymentCondition);
		this.txtCliente.setText(nombreCliente+"");
		
		// Running total of allocations to this invoice made by payments of type "DE". It is
		// subtracted from paidAmount below so discounts show separately from real payments.
		BigDecimal montoDescontado = BigDecimal.ZERO;
		String columnas[] = { "ID", "Fecha", "Tipo", "Monto" };
		this.modeloTabla = new Informe(columnas);
		// A payment can cover several invoices, so only allocations whose invoiceId matches this
		// invoice's id are listed. Each matching allocation becomes one row with payment ID, date,
		// type and allocated amount, so a payment with two matching allocations gives two rows.
		for(int i=0; i<pagos.size(); i++) {
			Payment pag = (Payment) pagos.get(i);
			for(int j=0; j<pag.allocations.size(); j++) {
				PaymentAllocation alo = 
					(PaymentAllocation) pag.allocations.get(j);
				if (alo.invoiceId != factura.id)
					continue;
				Vector reg = new Vector();
				reg.add(pag.id);
				reg.add(pag.date);
				reg.add(pag.type);
				reg.add(alo.amount);
				this.modeloTabla.agregarFila(reg);
				
				//Si es DESCUENTO
				if (pag.type.equals("DE"))
					montoDescontado = montoDescontado.add(alo.amount);
			}
		}
		// Column 3 (Monto) is formatted as a number; the widths array gives one entry per column,
		// in the same order as columnas.
		int columnasDecimal[] = { 3 };
		this.modeloTabla.formatearCifras(columnasDecimal);
		int anchos[] = { 13, 29, 29, 29  };
		UtilI.fillTable(this.tablaPagos, anchos, this.modeloTabla);
		
		//Muestra los datos del factoring
		this.txtFactoringId.setText("");
		if (factura.factoringId!=0) {
			this.txtFactoringId.setText(factura.factoringId+"");
			CardLayout cl = (CardLayout) this.panelFactoring.getLayout();
			cl.show(this.panelFactoring, "cardFactoringSI");
		}
		else {
			CardLayout cl = (CardLayout) this.panelFactoring.getLayout();
			cl.show(this.panelFactoring, "cardFactoringNO");
		}
		
		// Worked example: total 1000, paidAmount 600, one "DE" allocation of 100 and one other of
		// 500 gives Pagado 500, Descontado 100 and Saldo 400. The pending balance uses the full
		// paidAmount, discounts included, not the table rows.
		this.txtMontoFactura.setText(factura.totals.total+"");
		this.txtPagado.setText(factura.paidAmount.subtract(montoDescontado)+"");
		this.txtDescontado.setText(montoDescontado+"");
		this.txtSaldoPendiente.setText(factura.totals.total.subtract(factura.paidAmount)+"");
		
	}
	
	/**
	 * Opens the modal invoice selector; a returned number of -1 means nothing was chosen. The
	 * dialog enters the loaded state only when loadFactura succeeds, otherwise estado and the
	 * shown invoice stay unchanged.
	 */
	private void searchByFactura(java.awt.event.ActionEvent e) {
		SalesInvoiceDialog dialogo = new SalesInvoiceDialog(this, true);
		if (dialogo.getInvoiceNumber() == -1)
			return;
		if (!loadFactura(dialogo.getInvoiceNumber(), dialogo.getDocType()))
			return;
		
		this.estado = 2;
		updateButtons();
	}
	
	/**
	 * Asks for a claim number and returns on cancel (null) or empty input. The text is passed
	 * through Util.formatearMay before the lookup, and estado becomes 2 only when the invoice
	 * loads successfully.
	 */
	private void searchBySiniestroInput(java.awt.event.ActionEvent e) {
		String nroSiniestro;
		nroSiniestro = JOptionPane.showInputDialog(this,
			"Ingrese el número de siniestro:");
		if (nroSiniestro==null || nroSiniestro.length()==0)
           return;
		if (!loadBySiniestro(Util.formatearMay(nroSiniestro)))
			return;
		
		this.estado = 2;
		updateButtons();
    }
}
