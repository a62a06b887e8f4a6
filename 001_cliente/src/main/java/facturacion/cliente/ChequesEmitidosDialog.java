/*
 * Shows a dialog that filters issued cheques, lists the matching report with its totals, and sets
 * or clears the collection date of selected cheques. Filter values come from picker dialogs and
 * live in fields, and a check box beside each decides whether consultar sends that value to the
 * report service. consultar reads all controls, replaces modeloCheques with the service result and
 * fills both tables from it. The marking actions take payment ids from column 0 of the selected
 * rows, call the catalog service, then rerun consultar. actualizarBotones runs after construction,
 * after each query and on each settled selection change.
 */
package facturacion.cliente;

import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.Payment;
import facturacion.ent.Supplier2;
import reutil.VObtFecha;
import reutil.Periodo;
import reutil.Fecha;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * One instance is the action, item and mouse listener for all of its own controls, and each
 * handler tells controls apart by comparing the event source.
 */
public class ChequesEmitidosDialog extends JDialog implements java.awt.event.ActionListener, java.awt.event.ItemListener, java.awt.event.MouseListener {

	/**
	 * Creating the dialog runs all setup through inicializar, including the final call to
	 * UtilI.showWindow.
	 */
	public ChequesEmitidosDialog(JFrame appFrame, boolean modal) {
		super(appFrame, modal);
		inicializar();
	}

	private void inicializar() {
		construirInterfaz();
		// The listener is attached before the first actualizarBotones call, so every later settled
		// selection change keeps the buttons in step with the table.
		tablaListado.getSelectionModel().addListSelectionListener(new ChequeSelectionListener(this));
		// With no report yet the table has no rows, so getSelectedRow gives -1, export is
		// disabled, and the short-circuit keeps modeloCheques.get from being called while it is
		// still null.
		actualizarBotones();

		// Marca por defecto los filtros de número y monto
		chkNumero.setSelected(true);
		// Ticking these fires itemStateChanged, which asks txtNumero and then txtMonto for focus;
		// unlike the date, account and supplier checks, no handler unticks them when their field
		// is empty.
		chkMonto.setSelected(true);

		// Called last, once the controls, the selection listener and the initial button states are
		// in place.
		UtilI.showWindow(this);
	}

	/**
	 * Se llama siempre que haya cambios que requieran actualizar los botones. Elije cuál debe estar
	 * habilitado o no. Se llama al obtener o cambiar la selección de la tabla principal
	 */
	final void actualizarBotones() {

		// Para exportar se necesita el modelo de datos del reporte. Si aún no se generó, no se
		// puede exportar
		btnExportar.setEnabled(modeloCheques != null);

		// getSelectedRow gives the first selected row or -1, and that index is used directly as a
		// row index into modeloCheques.
		int filaSeleccionada = tablaListado.getSelectedRow();

		// El botón de marcar como cobrado se habilita con una selección cualquiera
		btnMarcarCobrado.setEnabled(filaSeleccionada != -1);

		// El botón de marcar como no cobrado se habilita si hay una selección y ese cheque es
		// cobrado (tiene fecha de cobro)
		btnMarcarNoCobrado.setEnabled(filaSeleccionada != -1
				&& modeloCheques.get(filaSeleccionada, 7) != null);

		// Para modificar un cheque, se requieren permisos
		if (!Permiso.ok(1209) && !Permiso.ok(1210)) {
			// Reached only when both permission checks fail; this overrides the selection-based
			// states set just above, whatever rows are selected.
			btnMarcarCobrado.setEnabled(false);
			btnMarcarNoCobrado.setEnabled(false);
		}
	}

	/**
	 * Creates and lays out the controls, registering this dialog as listener on those that need
	 * handling, and finishes by packing the window.
	 */
	private void construirInterfaz() {
		grupoEstado = new javax.swing.ButtonGroup();
		grupoTipo = new javax.swing.ButtonGroup();
		panelPrincipal = new javax.swing.JPanel();
		panelOpciones = new javax.swing.JPanel();
		scrollTotales = new javax.swing.JScrollPane();
		totalsTable = new javax.swing.JTable();
		panelFiltros = new javax.swing.JPanel();
		panelAcciones = new javax.swing.JPanel();
		btnConsultar = new javax.swing.JButton();
		btnExportar = new javax.swing.JButton();
		scrollFiltros = new javax.swing.JScrollPane();
		panelFiltrosGrid = new javax.swing.JPanel();
		rbSinCobrar = new javax.swing.JRadioButton();
		rbEstandar = new javax.swing.JRadioButton();
		rbGastos = new javax.swing.JRadioButton();
		rbAmbosTipo = new javax.swing.JRadioButton();
		rbAmbosEstado = new javax.swing.JRadioButton();
		rbCobrado = new javax.swing.JRadioButton();
		lblVerPagos = new javax.swing.JLabel();
		lblEstado = new javax.swing.JLabel();
		chkFechaCheque = new javax.swing.JCheckBox();
		txtFechaCheque = new javax.swing.JTextField();
		btnFechaCheque = new javax.swing.JButton();
		btnFechaEmision = new javax.swing.JButton();
		txtFechaEmision = new javax.swing.JTextField();
		btnCuentaOrigen = new javax.swing.JButton();
		txtCuentaOrigen = new javax.swing.JTextField();
		chkCuentaOrigen = new javax.swing.JCheckBox();
		chkFechaEmision = new javax.swing.JCheckBox();
		chkProveedor = new javax.swing.JCheckBox();
		txtProveedor = new javax.swing.JTextField();
		btnProveedor = new javax.swing.JButton();
		cmbOrdenamiento = new javax.swing.JComboBox<>();
		lblOrdenamiento = new javax.swing.JLabel();
		chkMonto = new javax.swing.JCheckBox();
		txtMonto = new javax.swing.JTextField();
		lblMoneda = new javax.swing.JLabel();
		chkNumero = new javax.swing.JCheckBox();
		txtNumero = new javax.swing.JTextField();
		panelListado = new javax.swing.JPanel();
		scrollListado = new javax.swing.JScrollPane();
		tablaListado = new javax.swing.JTable();
		panelBotones = new javax.swing.JPanel();
		btnMarcarCobrado = new javax.swing.JButton();
		btnMarcarNoCobrado = new javax.swing.JButton();

		// Closing disposes of the dialog instead of only hiding it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Listado de Cheques Emitidos");
		panelPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
		panelPrincipal.setLayout(new java.awt.BorderLayout());

		panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		panelOpciones.setPreferredSize(new java.awt.Dimension(493, 253));
		panelOpciones.setLayout(new java.awt.BorderLayout());

		scrollTotales.setPreferredSize(new java.awt.Dimension(225, 402));

		// Both tables start with an empty model and only get rows and columns when consultar fills
		// them from the report.
		totalsTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {

			},
			new String [] {

			}
		));
		scrollTotales.setViewportView(totalsTable);

		// The totals table sits at the east of the options panel, beside the filter grid placed at
		// the west.
		panelOpciones.add(scrollTotales, java.awt.BorderLayout.EAST);

		panelFiltros.setPreferredSize(new java.awt.Dimension(540, 323));
		panelFiltros.setLayout(new java.awt.BorderLayout());

		panelAcciones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

		btnConsultar.setText("Consultar");
		btnConsultar.addActionListener(this);
		panelAcciones.add(btnConsultar);

		btnExportar.setText("Exportar");
		btnExportar.addActionListener(this);
		panelAcciones.add(btnExportar);

		panelFiltros.add(panelAcciones, java.awt.BorderLayout.SOUTH);

		scrollFiltros.setBorder(null);
		scrollFiltros.setPreferredSize(new java.awt.Dimension(500, 300));

		panelFiltrosGrid.setPreferredSize(new java.awt.Dimension(504, 203));
		// The filter grid uses absolute positions, so moving or resizing a control means editing
		// the x, y and width in its AbsoluteConstraints.
		panelFiltrosGrid.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		// grupoEstado holds sin cobrar, cobrado and ambos and starts on sin cobrar; consultar maps
		// them to estado 0, 1 and -1.
		grupoEstado.add(rbSinCobrar);
		rbSinCobrar.setSelected(true);
		rbSinCobrar.setText("sin cobrar");
		panelFiltrosGrid.add(rbSinCobrar, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 144, -1, -1));

		// grupoTipo holds estándar, de gastos and ambos and starts on ambos; consultar maps them
		// to the Payment type constants.
		grupoTipo.add(rbEstandar);
		rbEstandar.setText("estándar");
		panelFiltrosGrid.add(rbEstandar, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 171, -1, -1));

		grupoTipo.add(rbGastos);
		rbGastos.setText("de gastos");
		panelFiltrosGrid.add(rbGastos, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 171, -1, -1));

		grupoTipo.add(rbAmbosTipo);
		rbAmbosTipo.setSelected(true);
		rbAmbosTipo.setText("ambos");
		// Only the type 'ambos' button reports actions; the other radio buttons are just read by
		// consultar when the query runs.
		rbAmbosTipo.addActionListener(this);
		panelFiltrosGrid.add(rbAmbosTipo, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 171, -1, -1));

		grupoEstado.add(rbAmbosEstado);
		rbAmbosEstado.setText("ambos");
		panelFiltrosGrid.add(rbAmbosEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 144, -1, -1));

		grupoEstado.add(rbCobrado);
		rbCobrado.setText("cobrado");
		panelFiltrosGrid.add(rbCobrado, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 144, -1, -1));

		lblVerPagos.setText("Ver pagos :");
		panelFiltrosGrid.add(lblVerPagos, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 171, -1, -1));

		lblEstado.setText("Estado");
		panelFiltrosGrid.add(lblEstado, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 144, -1, -1));

		chkFechaCheque.setText("Fecha Cheque");
		// The date, account and supplier checks report item changes so their desmarcar handler can
		// undo a tick made before any value was chosen.
		chkFechaCheque.addItemListener(this);
		panelFiltrosGrid.add(chkFechaCheque, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

		// The filter text fields are read-only and only show the value picked in the matching
		// selector dialog.
		txtFechaCheque.setEditable(false);
		panelFiltrosGrid.add(txtFechaCheque, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 117, 171, -1));

		btnFechaCheque.setText("...");
		btnFechaCheque.addActionListener(this);
		panelFiltrosGrid.add(btnFechaCheque, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 117, -1, -1));

		btnFechaEmision.setText("...");
		btnFechaEmision.addActionListener(this);
		panelFiltrosGrid.add(btnFechaEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 90, -1, -1));

		txtFechaEmision.setEditable(false);
		panelFiltrosGrid.add(txtFechaEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 90, 171, -1));

		btnCuentaOrigen.setText("...");
		btnCuentaOrigen.addActionListener(this);
		panelFiltrosGrid.add(btnCuentaOrigen, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 63, -1, -1));

		txtCuentaOrigen.setEditable(false);
		panelFiltrosGrid.add(txtCuentaOrigen, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 63, 216, -1));

		chkCuentaOrigen.setText("Cuenta Origen");
		chkCuentaOrigen.addItemListener(this);
		panelFiltrosGrid.add(chkCuentaOrigen, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

		chkFechaEmision.setText("Fecha Emisión");
		chkFechaEmision.addItemListener(this);
		panelFiltrosGrid.add(chkFechaEmision, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

		chkProveedor.setText("Proveedor");
		chkProveedor.addItemListener(this);
		panelFiltrosGrid.add(chkProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

		txtProveedor.setEditable(false);
		panelFiltrosGrid.add(txtProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 36, 297, -1));

		btnProveedor.setText("...");
		btnProveedor.addActionListener(this);
		panelFiltrosGrid.add(btnProveedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

		// Order matters because consultar sends getSelectedIndex, so index 0 is 'Fecha Cheque->Id'
		// and index 4 is 'Monto'.
		cmbOrdenamiento.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Fecha Cheque->Id", "Fecha Pago->Id", "Fecha Cobro->Id", "Id", "Monto" }));
		panelFiltrosGrid.add(cmbOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 9, 171, -1));

		lblOrdenamiento.setText("Ordenamiento");
		panelFiltrosGrid.add(lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

		chkMonto.setText("Monto");
		chkMonto.addItemListener(this);
		panelFiltrosGrid.add(chkMonto, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 90, -1, -1));

		txtMonto.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		// Pressing Enter in txtMonto or txtNumero fires an action event that runs consultar
		// directly.
		txtMonto.addActionListener(this);
		panelFiltrosGrid.add(txtMonto, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 117, 72, -1));

		lblMoneda.setText("$");
		panelFiltrosGrid.add(lblMoneda, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 117, -1, -1));

		chkNumero.setText("Número");
		chkNumero.addItemListener(this);
		panelFiltrosGrid.add(chkNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 144, -1, -1));

		txtNumero.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		txtNumero.addActionListener(this);
		panelFiltrosGrid.add(txtNumero, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 171, 72, -1));

		scrollFiltros.setViewportView(panelFiltrosGrid);

		panelFiltros.add(scrollFiltros, java.awt.BorderLayout.CENTER);

		panelOpciones.add(panelFiltros, java.awt.BorderLayout.WEST);

		// The main panel stacks the options at the top, the cheque list in the center and the
		// marking buttons at the bottom.
		panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

		panelListado.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Listado de Cheques", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		panelListado.setLayout(new java.awt.BorderLayout());

		tablaListado.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {

			},
			new String [] {

			}
		));
		// Clicks on the listing go to mouseClicked, where a double click opens the payment detail.
		tablaListado.addMouseListener(this);
		scrollListado.setViewportView(tablaListado);

		panelListado.add(scrollListado, java.awt.BorderLayout.CENTER);

		panelPrincipal.add(panelListado, java.awt.BorderLayout.CENTER);

		panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

		btnMarcarCobrado.setText("Marcar como Cobrado");
		btnMarcarCobrado.addActionListener(this);
		panelBotones.add(btnMarcarCobrado);

		btnMarcarNoCobrado.setText("Marcar como NO Cobrado");
		btnMarcarNoCobrado.addActionListener(this);
		panelBotones.add(btnMarcarNoCobrado);

		panelPrincipal.add(panelBotones, java.awt.BorderLayout.SOUTH);

		getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

		// pack sizes the window from the preferred sizes set above.
		pack();
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
		// Sources are compared by identity, so a control registered with this listener but lacking
		// its own branch has no effect.
		if (evt.getSource() == btnConsultar) {
			alConsultar(evt);
		} else if (evt.getSource() == btnExportar) {
			exportar(evt);
		} else if (evt.getSource() == rbAmbosTipo) {
			alCambiarAmbos(evt);
		} else if (evt.getSource() == btnFechaCheque) {
			seleccionarFechaCheque(evt);
		} else if (evt.getSource() == btnFechaEmision) {
			seleccionarFechaEmision(evt);
		} else if (evt.getSource() == btnCuentaOrigen) {
			seleccionarCuentaOrigen(evt);
		} else if (evt.getSource() == btnProveedor) {
			seleccionarProveedor(evt);
		} else if (evt.getSource() == txtMonto) {
			alConfirmarMonto(evt);
		} else if (evt.getSource() == btnMarcarCobrado) {
			marcarCobrado(evt);
		} else if (evt.getSource() == btnMarcarNoCobrado) {
			eliminarFechaCobro(evt);
		} else if (evt.getSource() == txtNumero) {
			alConfirmarNumero(evt);
		}
	}

	@Override
	public void itemStateChanged(java.awt.event.ItemEvent evt) {
		// Fires on both ticking and unticking, so each handler checks the current state or value
		// itself.
		if (evt.getSource() == chkFechaCheque) {
			desmarcarFechaCheque(evt);
		} else if (evt.getSource() == chkCuentaOrigen) {
			desmarcarCuentaOrigen(evt);
		} else if (evt.getSource() == chkFechaEmision) {
			desmarcarFechaEmision(evt);
		} else if (evt.getSource() == chkProveedor) {
			desmarcarProveedor(evt);
		} else if (evt.getSource() == chkMonto) {
			enfocarMonto(evt);
		} else if (evt.getSource() == chkNumero) {
			enfocarNumero(evt);
		}
	}

	@Override
	public void mouseClicked(MouseEvent evt) {
		if (evt.getSource() == tablaListado) {
			abrirDetalle(evt);
		}
	}

	/**
	 * Other mouse events on the table need no handling; only clicks matter here.
	 */
	@Override
	public void mouseEntered(MouseEvent evt) {
	}

	@Override
	public void mouseExited(MouseEvent evt) {
	}

	@Override
	public void mousePressed(MouseEvent evt) {
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
	}

	private void eliminarFechaCobro(java.awt.event.ActionEvent evt) {
		// Ids de los cheques seleccionados
		int[] selected = tablaListado.getSelectedRows();
		// Column 0 of the report holds the payment id of each row, and ids are collected in
		// selection order.
		Vector<Integer> paymentIds = new Vector<>();
		for (int i = 0; i < selected.length; i++) {
			paymentIds.add(modeloCheques.getInt(selected[i], 0));
		}

		// Mensaje de confirmación
		if (paymentIds.size() == 1
				&& !UtilI.confirm(this, "Está seguro de eliminar la fecha de cobro del cheque seleccionado?")
				|| paymentIds.size() > 1
				&& !UtilI.confirm(this, "Está seguro de eliminar la fecha de cobro de los cheques seleccionados?")) {
			// Since && binds tighter than ||, one id asks the singular question and more than one
			// the plural; declining either returns before anything is changed.
			return;
		}

		// Acción de eliminar fecha de cobro
		try {
			// Passing null clears the collection date of every listed id, and the cast gives null
			// the Fecha type that marcarCobrado passes for the same argument.
			AppContext.CatalogService.actualizarFechaCobro(AppContext.Session, paymentIds, (Fecha) null);
		} catch (Exception ex) {
			// On failure the error is shown and the list is not queried again.
			UtilI.showError(this, ex);
			return;
		}

		// Vuelve a consultar para mostrar los cambios
		alConsultar(null);
	}

	private void marcarCobrado(java.awt.event.ActionEvent evt) {
		// Pide ingresar la fecha del cobro
		VObtFecha cobrado = new VObtFecha(this, true, "Ingrese fecha del cobro", null);
		if (cobrado.get() == null) {
			return;
		}

		// Acción de marcar como cobrados
		int[] selected = tablaListado.getSelectedRows();
		Vector<Integer> paymentIds = new Vector<>();
		for (int i = 0; i < selected.length; i++) {
			// Same column-0 payment ids as in eliminarFechaCobro.
			paymentIds.add(modeloCheques.getInt(selected[i], 0));
		}
		try {
			// All selected payments get the same collection date in one call.
			AppContext.CatalogService.actualizarFechaCobro(AppContext.Session, paymentIds, cobrado.get());
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// Vuelve a consultar para mostrar los cambios
		alConsultar(null);
	}

	/**
	 * Keeps the check from staying ticked while no period has been chosen; once fechaCheque is set
	 * the user can toggle it freely and the period survives unticking.
	 */
	private void desmarcarFechaCheque(java.awt.event.ItemEvent evt) {
		if (this.fechaCheque == null) {
			this.chkFechaCheque.setSelected(false);	// Desmarca la opción
		}
	}

	private void seleccionarFechaCheque(java.awt.event.ActionEvent evt) {
		// The picker opens seeded with the current period; a null result means nothing was chosen,
		// and the previous period and check state stay as they were.
		VObtPeriodo dlg = new VObtPeriodo(this, null, fechaCheque);
		if (dlg.get() == null) {
			return;
		}

		fechaCheque = dlg.get();
		txtFechaCheque.setText(fechaCheque + "");
		// The period is stored before this tick because ticking fires desmarcarFechaCheque, which
		// would untick the box while fechaCheque was still null.
		chkFechaCheque.setSelected(true);
	}

	private void abrirDetalle(MouseEvent evt) {

		int row = tablaListado.getSelectedRow();
		// Only a double click with a selected row opens the detail, passing the payment id from
		// column 0 to a non-modal ProviderPaymentDialog.
		if (row != -1 && evt.getClickCount() == 2) {

			int id = modeloCheques.getInt(row, 0);

			new ProviderPaymentDialog(this, false, id);
		}
	}

	private void exportar(java.awt.event.ActionEvent evt) {
		try {
			// Only reachable once a report exists, because actualizarBotones enables this button
			// only when modeloCheques is set.
			modeloCheques.exportar(this, "Informe_ListadoChequesEmitidos.html");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
		}
	}

	private void desmarcarProveedor(java.awt.event.ItemEvent evt) {
		// Same rule as the other filter checks: without a chosen supplier the check cannot stay
		// ticked, which lets consultar read proveedor.id whenever the check is on.
		if (proveedor == null) {
			chkProveedor.setSelected(false);	// Desmarca el check que indica que se filtrará por este proveedor
		}
	}

	private void desmarcarFechaEmision(java.awt.event.ItemEvent evt) {
		// Without a chosen emission period the check is forced off again.
		if (fechaEmision == null) {
			chkFechaEmision.setSelected(false);	// Desmarca el check que indica que se filtrará por este período
		}
	}

	private void seleccionarFechaEmision(java.awt.event.ActionEvent evt) {
		VObtPeriodo dlg = new VObtPeriodo(this, null, fechaEmision);
		if (dlg.get() == null) {
			return;
		}

		// Stored before the check is ticked so that desmarcarFechaEmision sees a value and leaves
		// it ticked.
		fechaEmision = dlg.get();
		txtFechaEmision.setText(fechaEmision + "");
		chkFechaEmision.setSelected(true);	// Tilda el check que indica que se filtrará por este período
	}

	/**
	 * Also called with null after the marking actions; the event is not used.
	 */
	private void alConsultar(java.awt.event.ActionEvent evt) {
		consultar();
	}

	private void consultar() {

		UtilI.commitEdits(this);

		// Each filter starts as null or -1 and keeps that value when its check is clear or its
		// text is empty.
		BigDecimal montoNumerico = null;
		int proveedorId = -1;
		Periodo periodoCheque = null;
		Periodo periodoEmision = null;
		int cuentaOrigenId = -1;

		if (chkProveedor.isSelected()) {
			// proveedor is set here, since desmarcarProveedor unticks this check whenever it is
			// ticked without a supplier.
			proveedorId = proveedor.id;
		}
		if (chkCuentaOrigen.isSelected()) {
			// Likewise desmarcarCuentaOrigen keeps this check off until cuentaOrigen has been set.
			cuentaOrigenId = cuentaOrigen.id;
		}
		if (this.chkFechaEmision.isSelected()) {
			periodoEmision = fechaEmision;
		}
		if (this.chkFechaCheque.isSelected()) {
			periodoCheque = fechaCheque;
		}
		// -1: ambos, 0: sin cobrar, 1: cobrado
		int estado = -1;
		// rbAmbosEstado needs no branch because it leaves estado at -1.
		if (rbSinCobrar.isSelected()) {
			estado = 0;
		} else if (rbCobrado.isSelected()) {
			estado = 1;
		}
		if (this.chkMonto.isSelected() && txtMonto.getText().length() != 0) {
			// An invalid amount shows a message, focuses the field and stops before the service
			// call, so the previous report, tables and buttons stay.
			if (!Validador.esBD(txtMonto.getText(), 0L, false, 2)) {
				UtilI.showMessage(this, "Ingrese un monto correcto");
				txtMonto.requestFocus();
				return;
			}
			// Converted only after validation; a clear check or an empty field sends null instead.
			montoNumerico = Util.toBigDecimal(txtMonto.getText());
		}
		// rbEstandar needs no branch: when neither de gastos nor ambos is selected the type stays
		// TIPO_ESTANDAR.
		int tipoPago = Payment.TIPO_ESTANDAR;
		if (rbGastos.isSelected()) {
			tipoPago = Payment.TIPO_GASTOS;
		} else if (rbAmbosTipo.isSelected()) {
			tipoPago = Payment.TIPO_AMBOS;
		}
		String numero = null;
		if (chkNumero.isSelected() && txtNumero.getText().length() != 0) {
			// The number is sent as the raw field text, without trimming or validation.
			numero = this.txtNumero.getText();
		}

		// Ejecuta la consulta
		try {
			// modeloCheques is replaced only on success; if the service throws, the previous
			// report and tables stay on screen.
			modeloCheques = AppContext.ReportService.listarChequesEmitidos(
					AppContext.Session,
					cmbOrdenamiento.getSelectedIndex(),
					cuentaOrigenId, periodoCheque,
					periodoEmision, proveedorId, estado,
					tipoPago, montoNumerico, numero
			);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		// Carga la tabla de resultados
		int[] anchosCols = new int[]{7, 9, 23, 15, 10, 9, 9, 9, 9};
		// One width per listing column in order, for example 23 for the third column; the totals
		// table below gets two widths.
		UtilI.fillTable(tablaListado, anchosCols, modeloCheques);

		// Carga la tabla de totales
		int[] anchosColsT = new int[]{60, 40};
		// The totals come from the same report object and fill the table beside the filters.
		UtilI.fillTable(totalsTable, anchosColsT, modeloCheques.getInfTotales());

		// Actualiza el estado de los botones
		actualizarBotones();
	}

	private void seleccionarProveedor(java.awt.event.ActionEvent evt) {
		// A null selection means the picker closed without a choice, and the previous supplier
		// filter stays.
		SupplierSelectDialog dlg = new SupplierSelectDialog(this, true);
		if (dlg.getSelected() == null) {
			return;
		}

		// The selection is cast to Supplier2 and stored before the check is ticked, so
		// desmarcarProveedor sees a value and keeps the check on.
		proveedor = (Supplier2) dlg.getSelected();
		txtProveedor.setText(proveedor.name);
		chkProveedor.setSelected(true);	// Tilda el check que indica que se filtrará por este proveedor
	}

	private void alCambiarAmbos(java.awt.event.ActionEvent evt) {
	}

	private void desmarcarCuentaOrigen(java.awt.event.ItemEvent evt) {
		if (cuentaOrigen == null) {
			chkCuentaOrigen.setSelected(false);	// Desmarca el check que indica que se filtrará por esta cuenta origen
		}
	}

	private void seleccionarCuentaOrigen(java.awt.event.ActionEvent evt) {
		AccountSelectDialog dlg = new AccountSelectDialog(this, true, BankAccount.DESCRIPTOR);
		// A null result leaves the current account filter untouched.
		if (dlg.getResult() == null) {
			return;
		}

		// Recupera el objeto cuenta origen
		BankAccount cta = (BankAccount) dlg.getResult();

		// Recupera el nombre del banco
		String nombreBanco;
		try {
			// The bank name is looked up before cuentaOrigen is replaced, so a failed lookup
			// leaves the previous account and its text in place.
			nombreBanco = AppContext.DataAccess.getBancoNombre(AppContext.Session, cta.bankId);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}

		cuentaOrigen = cta;
		// The field shows the bank name and the account number joined by ' - '.
		txtCuentaOrigen.setText(nombreBanco + " - " + cuentaOrigen.numero);
		chkCuentaOrigen.setSelected(true);	// Tilda el check que indica que se filtrará por esta cuenta
	}

	private void enfocarMonto(java.awt.event.ItemEvent evt) {
		// Only ticking moves focus to the amount field; unticking keeps the typed amount, which
		// consultar then ignores.
		if (chkMonto.isSelected()) {
			txtMonto.requestFocus();
		}
	}

	private void alConfirmarMonto(java.awt.event.ActionEvent evt) {
		// Enter in the amount field runs the query at once, with the same validation as the
		// Consultar button.
		consultar();
	}

	private void enfocarNumero(java.awt.event.ItemEvent evt) {
		// Same as enfocarMonto, for the number field.
		if (chkNumero.isSelected()) {
			txtNumero.requestFocus();
		}
	}

	private void alConfirmarNumero(java.awt.event.ActionEvent evt) {
		// Enter in the number field runs the query at once.
		consultar();
	}
	/**
	 * Chosen filter values stay null until picked and are kept after their check is unticked, so
	 * ticking again reuses them.
	 */
	private Supplier2 proveedor;
	private Periodo fechaEmision;
	private Periodo fechaCheque;
	private BankAccount cuentaOrigen;
	/**
	 * Datos del reporte actual
	 */
	private Informe modeloCheques;
	/**
	 * All controls below are created in construirInterfaz, which runs before anything else in the
	 * constructor.
	 */
	private javax.swing.JButton btnMarcarCobrado;
	private javax.swing.JButton btnConsultar;
	private javax.swing.JButton btnCuentaOrigen;
	private javax.swing.JButton btnFechaEmision;
	private javax.swing.JButton btnFechaCheque;
	private javax.swing.JButton btnExportar;
	private javax.swing.ButtonGroup grupoTipo;
	private javax.swing.ButtonGroup grupoEstado;
	private javax.swing.JButton btnMarcarNoCobrado;
	private javax.swing.JButton btnProveedor;
	private javax.swing.JComboBox cmbOrdenamiento;
	private javax.swing.JCheckBox chkCuentaOrigen;
	private javax.swing.JCheckBox chkMonto;
	private javax.swing.JCheckBox chkNumero;
	private javax.swing.JCheckBox chkFechaCheque;
	private javax.swing.JCheckBox chkFechaEmision;
	private javax.swing.JCheckBox chkProveedor;
	private javax.swing.JLabel lblOrdenamiento;
	private javax.swing.JLabel lblEstado;
	private javax.swing.JLabel lblVerPagos;
	private javax.swing.JLabel lblMoneda;
	private javax.swing.JPanel panelPrincipal;
	private javax.swing.JPanel panelOpciones;
	private javax.swing.JPanel panelListado;
	private javax.swing.JPanel panelBotones;
	private javax.swing.JPanel panelFiltros;
	private javax.swing.JPanel panelAcciones;
	private javax.swing.JPanel panelFiltrosGrid;
	private javax.swing.JScrollPane scrollTotales;
	private javax.swing.JScrollPane scrollFiltros;
	private javax.swing.JRadioButton rbCobrado;
	private javax.swing.JRadioButton rbGastos;
	private javax.swing.JRadioButton rbEstandar;
	private javax.swing.JRadioButton rbAmbosEstado;
	private javax.swing.JRadioButton rbSinCobrar;
	private javax.swing.JRadioButton rbAmbosTipo;
	private javax.swing.JScrollPane scrollListado;
	private javax.swing.JTable tablaListado;
	private javax.swing.JTable totalsTable;
	private javax.swing.JTextField txtCuentaOrigen;
	private javax.swing.JTextField txtMonto;
	private javax.swing.JTextField txtNumero;
	private javax.swing.JTextField txtFechaCheque;
	private javax.swing.JTextField txtFechaEmision;
	private javax.swing.JTextField txtProveedor;

}
