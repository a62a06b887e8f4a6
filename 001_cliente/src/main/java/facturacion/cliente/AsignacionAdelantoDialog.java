/*
 * Swing dialog that takes the last allocation of an existing payment, which must be the client's
 * advance, and lets the user reassign all or part of that amount to the client's pending debts.
 * Debts are held in deudas and shown row by row in the table model, so a row index is also a list
 * index. Selecting rows, reordering them with the arrow buttons or changing the amount makes
 * actualizarAsignaciones spread the amount over the selected rows in table order and show each
 * share in the last column. The ajustando flag and the selection listener tie table events to that
 * recomputation. Saving sends the working payment's allocations to the catalog service under the
 * original payment's id.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.DebtItem;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Payment;
import facturacion.ent.PaymentAllocation;
import reutil.Fecha;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * <p>Permite generar una nueva asignación sobre un Adelanto existente</p>
 */
public class AsignacionAdelantoDialog extends JDialog implements ActionListener,MouseListener,WindowListener {
	/**
	 * Working copy: only its amountToAssign, clientId, date and allocations are used, and its
	 * allocations list is what gets saved.
	 */
	private Payment pagoTrabajo = new Payment(); // El que estoy modificando ahora
	private Payment pagoOriginal; // El Pago original
	private PaymentAllocation adelanto; 
	/**
	 * DebtItem list in display order; the arrow buttons reorder it and llenarTabla rebuilds the
	 * table from it.
	 */
	private Vector deudas = new Vector();
	private Informe modeloTabla = new Informe();
	/**
	 * True while actualizarAsignaciones runs, so SelectionChangeListener4 ignores selection events
	 * raised during it.
	 */
	boolean ajustando = false;
	
	private javax.swing.JButton botonBajar;
	private javax.swing.JButton botonCancelar;
	private javax.swing.JButton botonGuardar;
	private javax.swing.JButton botonMonto;
	private javax.swing.JButton botonSubir;
	private javax.swing.JButton botonPrimero;
	private javax.swing.JButton botonHistorial;
	
	private javax.swing.JLabel lblMontoAdelanto;
	private javax.swing.JLabel lblPasoSeleccion;
	private javax.swing.JLabel lblOrdenar;
	private javax.swing.JLabel lblGuardarAviso;
	private javax.swing.JLabel lblTotalDeuda;
	private javax.swing.JLabel lblTotalReasignar;
	private javax.swing.JLabel lblSignoMonto;
	private javax.swing.JLabel lblCliente;
	private javax.swing.JLabel lblMontoReasignar;
	private javax.swing.JLabel lblSignoReasignar;
	private javax.swing.JLabel lblIdPago;
	private javax.swing.JLabel lblFecha;
	
	private javax.swing.JLabel lblDeudaCliente;
	private javax.swing.JLabel lblPaso1;
	
	private javax.swing.JPanel panelPrincipal;
	private javax.swing.JPanel panelBotones;
	private javax.swing.JPanel panelFlechas;
	
	private javax.swing.JLabel lblTotalSeleccionado;
	private javax.swing.JScrollPane scrollTabla;
	private javax.swing.JTable tabla;
	private javax.swing.JTextField txtCliente;
	private javax.swing.JTextField txtFecha;
	private javax.swing.JTextField txtIdPago;
	private javax.swing.JTextField txtTotalReasignar;
	private javax.swing.JTextField txtMontoReasignar;
	private javax.swing.JTextField txtMontoAdelanto;
	private javax.swing.JTextField txtTotalDeuda;
	private javax.swing.JTextField txtTotalSeleccionado;
	
	public AsignacionAdelantoDialog(JDialog owner,boolean modal,Payment pago) {
		super(owner, modal);
		initComponents();
		
		// The advance is taken to be the payment's last allocation; the check below rejects the
		// payment if its debt key is not the client's advance key.
		adelanto = (PaymentAllocation)pago.allocations.lastElement();
		try {
			if (AppContext.CatalogService.getAdvanceKey(AppContext.Session, pago.clientId)!=adelanto.debtKey) {
				UtilI.showWarning(this,"El pago referido NO incluye ning\u00fan Adelanto.");
				dispose();
				return;
			}
		} catch (Exception t) {
			UtilI.showError(this,t);
			dispose();
			return;
		}
		pagoOriginal = pago;
		txtIdPago.setText(""+pago.paymentId);
		txtFecha.setText(""+pago.date);
		txtMontoAdelanto.setText(Util.getSValorTotalPantalla(adelanto.amount,pago.currency));
		txtMontoReasignar.setText(Util.getSValorTotalPantalla(adelanto.amount,pago.currency));
		// Starts with the whole advance as the amount to reassign; cambiarMonto can lower it but
		// never raise it above the advance.
		pagoTrabajo.amountToAssign = adelanto.amount;
		try {
			String nombre = AppContext.DataAccess.getClientName(AppContext.Session, pago.clientId);
			txtCliente.setText(nombre);
		} catch (Exception t) {
			UtilI.showError(this,t);
			dispose();
			return;
		}
		// The listener is added before cargarDeudas, so the table is filled with the listener
		// already attached.
		tabla.getSelectionModel().addListSelectionListener(new SelectionChangeListener4(this));
		cargarDeudas();
		actualizarBotones();
		UtilI.showWindow(this);
	}
	
	final void actualizarBotones() {
		// Saving needs a non-zero amount and at least one selected row.
		botonGuardar.setEnabled(pagoTrabajo.amountToAssign.compareTo(BigDecimal.ZERO)!=0 && tabla.getSelectedRow()!=-1);
		int[] selected = UtilI.getSelectedRows(tabla);
		// Enabled unless the selection is already a block at the top. Reading the indices as
		// ascending, {0,1} gives last index 1, which is not greater than 1, so it is disabled;
		// {0,2} gives 2 > 1, so it is enabled.
		botonPrimero.setEnabled(selected.length==0? false : selected[selected.length-1]>selected.length-1);
		botonSubir.setEnabled(selected.length==0? false : selected[selected.length-1]>selected.length-1);
		// Enabled unless the selection is already a block at the bottom: with 5 debts and rows
		// {3,4}, 3 < 5-2 is false, so it is disabled.
		botonBajar.setEnabled(selected.length==0? false : selected[0]<deudas.size()-selected.length);
	}
	
	private void initComponents() {
		panelPrincipal = new JPanel();
		txtMontoAdelanto = new JTextField();
		lblMontoAdelanto = new JLabel();
		lblSignoMonto = new JLabel();
		txtMontoReasignar = new JTextField();
		lblMontoReasignar = new JLabel();
		lblSignoReasignar = new JLabel();
		botonMonto = new JButton();
		scrollTabla = new JScrollPane();
		tabla = new JTable();
		panelBotones = new JPanel();
		lblGuardarAviso = new JLabel();
		botonGuardar = new JButton();
		botonCancelar = new JButton();
		lblCliente = new JLabel();
		txtCliente = new JTextField();
		lblIdPago = new JLabel();
		txtIdPago = new JTextField();
		lblFecha = new JLabel();
		txtFecha = new JTextField();
		lblDeudaCliente = new JLabel();
		lblPasoSeleccion = new JLabel();
		lblOrdenar = new JLabel();
		panelFlechas = new JPanel();
		botonPrimero = new JButton();
		botonSubir = new JButton();
		botonBajar = new JButton();
		lblPaso1 = new JLabel();
		botonHistorial = new JButton();
		lblTotalDeuda = new JLabel();
		lblTotalReasignar = new JLabel();
		lblTotalSeleccionado = new JLabel();
		txtTotalSeleccionado = new JTextField();
		txtTotalReasignar = new JTextField();
		txtTotalDeuda = new JTextField();
	
		//======== this ========
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Asignaci\u00f3n de Adelanto");
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());
	
		//======== panelPrincipal ========
		{
			panelPrincipal.setLayout(new AbsoluteLayout());
	
			//---- txtMontoAdelanto ----
			txtMontoAdelanto.setEditable(false);
			panelPrincipal.add(txtMontoAdelanto, new AbsoluteConstraints(612, 18, 81, -1));
	
			//---- lblMontoAdelanto ----
			lblMontoAdelanto.setText("Monto Adelanto");
			panelPrincipal.add(lblMontoAdelanto, new AbsoluteConstraints(495, 18, -1, -1));
	
			//---- lblSignoMonto ----
			lblSignoMonto.setText("$");
			panelPrincipal.add(lblSignoMonto, new AbsoluteConstraints(603, 18, -1, -1));
	
			//---- txtMontoReasignar ----
			txtMontoReasignar.setEditable(false);
			panelPrincipal.add(txtMontoReasignar, new AbsoluteConstraints(612, 45, 81, -1));
	
			//---- lblMontoReasignar ----
			lblMontoReasignar.setText("Monto a Reasignar");
			panelPrincipal.add(lblMontoReasignar, new AbsoluteConstraints(495, 45, -1, -1));
	
			//---- lblSignoReasignar ----
			lblSignoReasignar.setText("$");
			panelPrincipal.add(lblSignoReasignar, new AbsoluteConstraints(603, 45, -1, -1));
	
			//---- botonMonto ----
			botonMonto.setText("...");
			botonMonto.addActionListener(this);
			panelPrincipal.add(botonMonto, new AbsoluteConstraints(693, 45, -1, -1));
	
			//======== scrollTabla ========
			{
	
				//---- tabla ----
				tabla.setToolTipText("Seleccione y presione las flechitas para cambiar orden.");
				tabla.addMouseListener(this);
				scrollTabla.setViewportView(tabla);
			}
			panelPrincipal.add(scrollTabla, new AbsoluteConstraints(18, 108, 720, 162));
	
			//======== panelBotones ========
			{
				panelBotones.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 0));
	
				//---- lblGuardarAviso ----
				lblGuardarAviso.setForeground(new Color(0, 0, 255));
				lblGuardarAviso.setText("y Guardar ->   ");
				panelBotones.add(lblGuardarAviso);
	
				//---- botonGuardar ----
				botonGuardar.setText("Guardar");
				botonGuardar.addActionListener(this);
				panelBotones.add(botonGuardar);
	
				//---- botonCancelar ----
				botonCancelar.setText("Cancelar");
				botonCancelar.addActionListener(this);
				panelBotones.add(botonCancelar);
			}
			panelPrincipal.add(panelBotones, new AbsoluteConstraints(477, 378, 279, 36));
	
			//---- lblCliente ----
			lblCliente.setText("Cliente");
			panelPrincipal.add(lblCliente, new AbsoluteConstraints(18, 45, -1, -1));
	
			//---- txtCliente ----
			txtCliente.setEditable(false);
			panelPrincipal.add(txtCliente, new AbsoluteConstraints(72, 45, 387, -1));
	
			//---- lblIdPago ----
			lblIdPago.setText("ID Pago");
			panelPrincipal.add(lblIdPago, new AbsoluteConstraints(18, 18, -1, -1));
	
			//---- txtIdPago ----
			txtIdPago.setEditable(false);
			panelPrincipal.add(txtIdPago, new AbsoluteConstraints(72, 18, 63, -1));
	
			//---- lblFecha ----
			lblFecha.setText("Fecha");
			panelPrincipal.add(lblFecha, new AbsoluteConstraints(153, 18, -1, -1));
	
			//---- txtFecha ----
			txtFecha.setEditable(false);
			panelPrincipal.add(txtFecha, new AbsoluteConstraints(198, 18, 81, -1));
	
			//---- lblDeudaCliente ----
			lblDeudaCliente.setFont(new Font("Tahoma", Font.BOLD, 11));
			lblDeudaCliente.setText("DEUDA DEL CLIENTE :");
			panelPrincipal.add(lblDeudaCliente, new AbsoluteConstraints(18, 90, -1, -1));
	
			//---- lblPasoSeleccion ----
			lblPasoSeleccion.setFont(new Font("Tahoma", Font.BOLD, 11));
			lblPasoSeleccion.setForeground(new Color(0, 0, 255));
			lblPasoSeleccion.setText("2.- SELECCIONE LO QUE SE VA A PAGAR,");
			panelPrincipal.add(lblPasoSeleccion, new AbsoluteConstraints(18, 279, -1, -1));
	
			//---- lblOrdenar ----
			lblOrdenar.setForeground(new Color(0, 0, 255));
			lblOrdenar.setText("Si quiere use las flechitas para ordenar.");
			panelPrincipal.add(lblOrdenar, new AbsoluteConstraints(18, 297, -1, -1));
	
			//======== panelFlechas ========
			{
				panelFlechas.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));
	
				//---- botonPrimero ----
				botonPrimero.setText("<-<-");
				botonPrimero.setToolTipText("Seleccione deuda y con esto se mover\u00e1 al principio");
				botonPrimero.addActionListener(this);
				panelFlechas.add(botonPrimero);
	
				//---- botonSubir ----
				botonSubir.setText("<-");
				botonSubir.setToolTipText("Seleccione deuda y con esto se mover\u00e1 una fila arriba");
				botonSubir.addActionListener(this);
				panelFlechas.add(botonSubir);
	
				//---- botonBajar ----
				botonBajar.setText("->");
				botonBajar.setToolTipText("Seleccione deuda y con esto se mover\u00e1 una fila abajo");
				botonBajar.addActionListener(this);
				panelFlechas.add(botonBajar);
			}
			panelPrincipal.add(panelFlechas, new AbsoluteConstraints(270, 279, 207, 27));
	
			//---- lblPaso1 ----
			lblPaso1.setFont(new Font("Tahoma", Font.BOLD, 11));
			lblPaso1.setForeground(new Color(0, 0, 255));
			lblPaso1.setText("1.- MODIFIQUE MONTO A REASIGNAR SI ES NECESARIO");
			panelPrincipal.add(lblPaso1, new AbsoluteConstraints(333, 81, -1, -1));
	
			//---- botonHistorial ----
			botonHistorial.setText("ver historial");
			botonHistorial.addActionListener(this);
			panelPrincipal.add(botonHistorial, new AbsoluteConstraints(369, 18, -1, -1));
	
			//---- lblTotalDeuda ----
			lblTotalDeuda.setHorizontalAlignment(SwingConstants.RIGHT);
			lblTotalDeuda.setText("Total Deuda :   $");
			panelPrincipal.add(lblTotalDeuda, new AbsoluteConstraints(504, 279, 135, -1));
	
			//---- lblTotalReasignar ----
			lblTotalReasignar.setHorizontalAlignment(SwingConstants.RIGHT);
			lblTotalReasignar.setText("Total a Reasignar :   $");
			panelPrincipal.add(lblTotalReasignar, new AbsoluteConstraints(504, 306, 135, -1));
	
			//---- lblTotalSeleccionado ----
			lblTotalSeleccionado.setHorizontalAlignment(SwingConstants.RIGHT);
			lblTotalSeleccionado.setText("Total Seleccionado :   $");
			panelPrincipal.add(lblTotalSeleccionado, new AbsoluteConstraints(504, 333, 135, -1));
	
			//---- txtTotalSeleccionado ----
			txtTotalSeleccionado.setEditable(false);
			txtTotalSeleccionado.setHorizontalAlignment(SwingConstants.RIGHT);
			panelPrincipal.add(txtTotalSeleccionado, new AbsoluteConstraints(648, 333, 90, -1));
	
			//---- txtTotalReasignar ----
			txtTotalReasignar.setEditable(false);
			txtTotalReasignar.setHorizontalAlignment(SwingConstants.RIGHT);
			panelPrincipal.add(txtTotalReasignar, new AbsoluteConstraints(648, 306, 90, -1));
	
			//---- txtTotalDeuda ----
			txtTotalDeuda.setEditable(false);
			txtTotalDeuda.setHorizontalAlignment(SwingConstants.RIGHT);
			panelPrincipal.add(txtTotalDeuda, new AbsoluteConstraints(648, 279, 90, -1));
	
		}
		getContentPane().add(panelPrincipal, new AbsoluteConstraints(0, 0, 756, 414));
		pack();
	}
	
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource()==botonMonto) {
			cambiarMonto(evt);
		}
		else if (evt.getSource()==botonGuardar) {
			onGuardar(evt);
		}
		else if (evt.getSource()==botonCancelar) {
			cancelar(evt);
		}
		else if (evt.getSource()==botonPrimero) {
			subirPrimero(evt);
		}
		else if (evt.getSource()==botonSubir) {
			subirUno(evt);
		}
		else if (evt.getSource()==botonBajar) {
			bajarUno(evt);
		}
		else if (evt.getSource()==botonHistorial) {
			abrirHistorial(evt);
		}
	}
	
	public void mouseClicked(MouseEvent evt) {
		if (evt.getSource()==tabla) {
			abrirDeuda(evt);
		}
	}
	
	public void mouseEntered(MouseEvent evt) {}
	
	public void mouseExited(MouseEvent evt) {}
	
	public void mousePressed(MouseEvent evt) {}
	
	public void mouseReleased(MouseEvent evt) {}
	
	public void windowActivated(WindowEvent evt) {}
	
	public void windowClosed(WindowEvent evt) {}
	
	/**
	 * Closing the window only hides and disposes the dialog; nothing is saved.
	 */
	public void windowClosing(WindowEvent evt) {
		if (evt.getSource()==this)
			cerrar(evt);
	}
	
	public void windowDeactivated(WindowEvent evt) {}
	
	public void windowDeiconified(WindowEvent evt) {}
	
	public void windowIconified(WindowEvent evt) {}
	
	public void windowOpened(WindowEvent evt) {}
	
	final void actualizarTotalSeleccionado() {
		int[] selected = tabla.getSelectedRows();
		// With no selection the field shows a fixed zero text instead of a formatted figure.
		if (selected.length==0) {
			txtTotalSeleccionado.setText("0.-");
			return;
		}
		BigDecimal acum = BigDecimal.ZERO;
		for (int i=0;i<selected.length;i++) {
			DebtItem deu = (DebtItem)deudas.get(selected[i]);
			// Sums total minus paid per selected debt straight from deudas; unlike the Deuda
			// column, a negative balance is not clamped to zero here.
			acum = acum.add(deu.total.subtract(deu.paid));
		}
		txtTotalSeleccionado.setText(Util.getCifraConPuntos(acum));
	}
	
	////////////////////////////////////////////////  EVENTHANDLERS  ///////////////////////////////////////////////
	
	private void onGuardar(java.awt.event.ActionEvent evt) {
		guardarAsignacion();
	}
	
	private void cancelar(java.awt.event.ActionEvent evt) {
		setVisible(false);
		dispose();
	}
	
	private void guardarAsignacion() {
		UtilI.commitEdits(this);
		// Moves the selected debts to the top, so the selected rows become rows 0 to count-1 and
		// the loop below can read rows by position.
		subirPrimero(null);
		int filasASeleccionadas = tabla.getSelectedRowCount();
		if (filasASeleccionadas==0) {
			UtilI.showWarning(this,"Debe seleccionar deudas a pagar");
			return;
		}
		BigDecimal totalSeleccionado = BigDecimal.ZERO;
		for (int row=0;row<filasASeleccionadas;row++) {
			BigDecimal amount = modeloTabla.getBigDecimal(row, 6);
			BigDecimal paid = modeloTabla.getBigDecimal(row, 7);
			// Column 7 holds each row's share; a selected row with a zero share means the amount
			// ran out before reaching it, so saving is refused.
			if (paid.compareTo(BigDecimal.ZERO)==0) {
				UtilI.showWarning(this,"Ha seleccionado deudas en exceso, f\u00edjese bien primero.");
				return;
			}
			totalSeleccionado = totalSeleccionado.add(amount);
		}
		try {
			// Sends the allocations built by repartirMonto; on failure the dialog stays open so
			// the user can retry or cancel.
			AppContext.CatalogService.applyAllocations(AppContext.Session, pagoOriginal.paymentId, pagoTrabajo.allocations);
		} catch (Exception t) {
			UtilI.showError(this,t);
			return;
		}
		UtilI.showMessage(this,"Listo.");
		setVisible(false);
		dispose();
	}
	
	private void cerrar(java.awt.event.WindowEvent evt) {
		setVisible(false);
		dispose();
	}
	
	private void abrirDeuda(MouseEvent evt) {
		// Only a double-click opens the debt's document; single clicks just change the selection.
		if (evt.getClickCount()!=2)
			return;
		int row = tabla.getSelectedRow();
		if (row==-1)
			return;
		InvoiceHelper.openRecordDialog(this,false,((DebtItem)deudas.get(row)).docNumber,((DebtItem)deudas.get(row)).docType);
	}
	
	private void subirPrimero(ActionEvent evt) {
		int[] selected = UtilI.getSelectedRows(tabla);
		
		// Works in ascending order: moving row selected[i] to slot i only shifts rows above it, so
		// later selected indices stay valid. Example: {2,4} moves row 2 to 0, then row 4 to 1.
		for (int i=0;i<selected.length;i++) {
			DebtItem temp = (DebtItem)deudas.get(selected[i]);
			deudas.remove(selected[i]);
			deudas.add(i,temp);
		}
		llenarTabla();
		// Selects the first n rows, which now hold the moved debts.
		tabla.setRowSelectionInterval(0,selected.length-1);
		actualizarBotones();
	}
	
	private void subirUno(ActionEvent evt) {
		int[] selected = UtilI.getSelectedRows(tabla);
		
		for (int i=0;i<selected.length;i++) {
			// A row already packed at the top (index equals its position in the selection) stays;
			// otherwise it swaps with the row above. Example: {0,1,3} leaves 0 and 1 and moves 3
			// to 2.
			if (selected[i]==i)
				;
			else {
				DebtItem temp = (DebtItem)deudas.get(selected[i]);
				deudas.remove(selected[i]);
				deudas.add(selected[i]-1,temp);
			}
		}
		llenarTabla();
		// The table was refilled, so the selection is rebuilt row by row at each debt's new
		// position.
		for (int i=0;i<selected.length;i++) {
			if (selected[i]==i)
				tabla.addRowSelectionInterval(selected[i],selected[i]);
			else
				tabla.addRowSelectionInterval(selected[i]-1,selected[i]-1);
		}
		actualizarBotones();
	}
	
	private void bajarUno(ActionEvent evt) {
		int[] selected = UtilI.getSelectedRows(tabla);
		
		// Goes from the last selected row down so a row moving down never lands on a selected row
		// that has not moved yet.
		for (int i=selected.length-1;i>=0;i--) {
			// Position this row would hold if the selection were packed at the bottom. Example: 5
			// debts, rows {1,3}: row 3 gets max 4 and moves to 4, row 1 gets max 3 and moves to 2.
			int max = deudas.size()-(selected.length-i);
			if (selected[i]==max)
				;
			else {
				DebtItem temp = (DebtItem)deudas.get(selected[i]);
				deudas.remove(selected[i]);
				deudas.add(selected[i]+1,temp);
			}
		}
		llenarTabla();
		for (int i=0;i<selected.length;i++) {
			// Same test as above, repeated after the move to reselect each debt where it ended up.
			if (selected[i]==deudas.size()-(selected.length-i))
				tabla.addRowSelectionInterval(selected[i],selected[i]);
			else
				tabla.addRowSelectionInterval(selected[i]+1,selected[i]+1);
		}
		actualizarBotones();
	}
	
	private void repartirMonto() {
		// Allocations are always rebuilt from scratch; with a zero amount the list stays empty.
		pagoTrabajo.allocations.clear();
		if (pagoTrabajo.amountToAssign.compareTo(BigDecimal.ZERO)==0)
			return;
		BigDecimal porPagar = pagoTrabajo.amountToAssign;
		int[] selected = UtilI.getSelectedRows(tabla);
		// Greedy fill in table order, each selected debt taking up to its Deuda column. Example:
		// 150 over selected debts of 100 and 80 gives 100, then the remaining 50 to the second.
		for (int i=0;i<selected.length;i++) {
			int row = selected[i];
			BigDecimal maximo = modeloTabla.getBigDecimal(row,6);
			// The debt that can absorb all that is left gets the remainder and ends the fill; any
			// later selected rows get nothing.
			if (maximo.compareTo(porPagar)>=0) {
				// Es el último, el resto se pasa.
				PaymentAllocation nueva = new PaymentAllocation();
				nueva.amount = porPagar;
				nueva.debtKey = ((DebtItem)deudas.get(row)).key;
				pagoTrabajo.allocations.add(nueva);
				return;
			}
			// Debts with no pending balance are skipped so they get no zero-amount allocation.
			if (maximo.compareTo(BigDecimal.ZERO)==0)
				continue;
			else {
				PaymentAllocation nueva = new PaymentAllocation();
				nueva.amount = maximo;
				nueva.debtKey = ((DebtItem)deudas.get(row)).key;
				pagoTrabajo.allocations.add(nueva);
				porPagar = porPagar.subtract(maximo);
			}
		}
	}
	
	final void actualizarAsignaciones() {
		// Set before anything that may fire table events and cleared at the end.
		ajustando = true;
		txtTotalReasignar.setText(Util.getCifraConPuntos(pagoTrabajo.amountToAssign));
		// Primero, cargue pagoTrabajo con las asignaciones apropiadas (al monto Total)
		repartirMonto();
		// Luego, ponga a 0 todas las asignaciones
		for (int i=0;i<deudas.size();i++) {
			modeloTabla.set(i,7,Integer.valueOf(0));
		}
		// Luego repartalas en los checked
		int[] seleccionados = UtilI.getSelectedRows(tabla);
		for (int i=0;i<seleccionados.length;i++) {
			int row = seleccionados[i];
			// Acá puede repetir debtKeys, entonces hay que sumarlas.
			DebtItem rowData = (DebtItem)deudas.get(row);
			BigDecimal ac = BigDecimal.ZERO;
			// Adds every allocation whose debt key matches this row, so a key that appears twice
			// shows the combined amount.
			for (int i2=0;i2<pagoTrabajo.allocations.size();i2++) {
				PaymentAllocation asig = (PaymentAllocation)pagoTrabajo.allocations.get(i2);
				if (asig.debtKey==rowData.key)
					ac = ac.add(asig.amount);
			}
			modeloTabla.set(row, 7, ac);
		}
		UtilI.refreshTable(tabla, modeloTabla);
		ajustando = false;
	}
	
	private void alCargar() {
		;
	}
	
	private void cargarDeudas() {
		try {
			// On failure deudas keeps its previous contents and the table is not refilled.
			deudas = AppContext.CatalogService.getPendingDebts(AppContext.Session,pagoOriginal.clientId,false,true);
		} catch (Exception t) {
			UtilI.showError(this,t);
			return;
		}
		llenarTabla();
		Fecha fecha = pagoTrabajo.date;
		// The client id set here is the one the payment history button uses.
		pagoTrabajo.clientId = pagoOriginal.clientId;
		// Keeps an existing date; otherwise a new Fecha is used.
		if (fecha==null)
			fecha = new Fecha();
		pagoTrabajo.date=fecha;
		refrescarVista();
		alCargar();
		actualizarAsignaciones();
		actualizarBotones();
	}
	
	private void llenarTabla() {
		BigDecimal totalDeuda = BigDecimal.ZERO;
		// A new model is built on each refill; the last column starts at zero and is filled in by
		// actualizarAsignaciones.
		modeloTabla = new Informe();
		modeloTabla.setTitulosColumnas(new String[]{"Doc.","N\u00famero","Fecha Emisi\u00f3n","Fecha Vcto","Monto","Pagado","Deuda","A pagar"});
		modeloTabla.formatearCifras(new int[]{4,5,6,7});
		// Leyendo las deudas
		for (int i=0;i<deudas.size();i++) {
			DebtItem deuda = (DebtItem)deudas.get(i);
			Vector temp= new Vector();
			BigDecimal pagado = deuda.paid;
			BigDecimal deudaPendiente = (deuda.total.subtract(pagado));
			// Overpaid debts show zero pending, so they count nothing toward the total and
			// repartirMonto skips them.
			if (deudaPendiente.compareTo(BigDecimal.ZERO)<0)
				deudaPendiente=BigDecimal.ZERO;
			totalDeuda = totalDeuda.add(deudaPendiente); // Deuda Total
			temp.add(DocumentTypes.describe(deuda.docType));
			temp.add(Long.valueOf(deuda.docNumber));
			temp.add(deuda.issueDate);
			temp.add(deuda.dueDate);
			temp.add(deuda.total);
			temp.add(pagado);
			temp.add(deudaPendiente);
			temp.add(Integer.valueOf(0));  // Pagado de esta asignación
			modeloTabla.agregarFila(temp);
		}
		txtTotalDeuda.setText(Util.getCifraConPuntos(totalDeuda));
		int[] anchos = new int[]{12,12,12,12,13,13,13,13};
		UtilI.fillTable(tabla,anchos,modeloTabla);
		// Each refill, including those after reordering, recomputes the shares for the current
		// selection.
		actualizarAsignaciones();
	}
	
	private void refrescarVista() {
		actualizarAsignaciones();
	}
	
	private void abrirHistorial(java.awt.event.ActionEvent evt) {
		new ListadoPagos(this,false,pagoTrabajo.clientId);
	}
	
	private void cambiarMonto(java.awt.event.ActionEvent evt) {
		// A null result means the user cancelled, and the amount stays as it was.
		BigDecimal monto = UtilI.askDecimal(this,"Monto a Asignar?",pagoTrabajo.amountToAssign,0L,false,6);
		if (monto==null)
			return;
		// The limit is the original advance amount, not the current amount to reassign.
		if (monto.compareTo(((PaymentAllocation)pagoOriginal.allocations.lastElement()).amount)>0) {
			UtilI.showWarning(this, "El monto a asignar no puede superar el monto sobrante total.");
			return;
		}
		pagoTrabajo.amountToAssign = monto;
		txtMontoReasignar.setText(Util.getSValorTotalPantalla(pagoTrabajo.amountToAssign,pagoOriginal.currency));
		actualizarAsignaciones();
		actualizarTotalSeleccionado();
		actualizarBotones();
	}
}
