/*
 * Shows one client's unpaid documents, unapplied credit notes, uncollected cheques, credit balance
 * and a block of computed totals, and exports them as an HTML report. Construction builds the
 * widgets, gets the client either by id or from a selection dialog, loads the data and shows the
 * window; if no client is obtained the dialog is disposed instead. cargarDatos is the single path
 * that queries the services, stores the three Informe reports in fields and fills the four tables;
 * filters, branch changes, Consultar and client changes all run through it and then
 * actualizarEstado. Double clicks and exports read those stored reports by row and column
 * position.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import reutil.Sucursal;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Descripción: Ventana para consultar la deuda de los clientes.
 */
public class DeudaClienteDialog extends JDialog implements ActionListener , MouseListener , WindowListener {
	// ESTADOS POSIBLES DE LA VENTANA
	private int estado = 1;

	// DATOS NECESARIOS PARA ALGUNAS OPERACIONES
	private Client cliente;
	/**
	 * Optional branch filter; null means no filter, and cargarDatos then passes -1. Only the debt
	 * query receives it, which is why consultar warns when it is set.
	 */
	private Sucursal sucursal;
	

	// REPORTES DE LA OPERACION EN CURSO
	private Informe reporteDeuda = null;
	/**
	 * Replaced together with reporteDeuda only after every service call in cargarDatos succeeds;
	 * the double-click handlers read it by the table's selected row index.
	 */
	private Informe reporteNotas = null;
	/**
	 * Exported as an annex by exportar, but left out by exportarSinCheques.
	 */
	private Informe reporteCheques = null;

	private JButton btnSeleccionarCliente;
	private JButton btnConsultar;
	private JButton btnExportar;
	private JButton btnExportarSinCheques;
	private ButtonGroup grupoFiltros;
	private JButton btnQuitarSucursal;
	private JButton btnSeleccionarSucursal;
	private JButton btnVerDatos;
	private JButton btnVerMas;
	private JLabel lblNotasCredito;
	private JLabel lblCheques;
	private JLabel lblSaldoCredito;
	private JLabel lblSignoSaldo;
	private JLabel lblPorPagar;
	private JPanel panelPrincipal;
	private JPanel panelBotones;
	private JPanel panelSaldo;
	private JScrollPane scrollNotas;
	private JScrollPane scrollCheques;
	private JScrollPane scrollSucursales;
	private JLabel lblSignoTotal;
	private JLabel lblSeleccionar;
	private JLabel lblTotalSel;
	private JPanel panelFiltros;
	private JRadioButton rbTodo;
	private JRadioButton rbFactorizado;
	private JRadioButton rbNoFactorizado;
	private JScrollPane scrollDeudas;
	private JTable tablaCheques;
	private JTable tablaDeudas;
	private JTable tablaNotas;
	private JTable tablaSucursales;
	private JTextField txtCliente;
	private JTextField txtSaldoCredito;
	private JTextField txtSucursal;
	private JTextField txtTotalSel;
	
	/**
	 * Descripcion: Constructor. Si se desea seleccionar el cliente.
	 */
	public DeudaClienteDialog(final JFrame parent , final boolean modal) {
		// With no client id, passing -1 makes cargarCliente open the client selection dialog.
		super(parent , modal);
		
		// cargarCliente does all the setup, including showing the window, so nothing after it in a
		// constructor would run before display.
		cargarCliente(-1);
	}

	/**
	 * Descripcion: Constructor. culCliente es el id del cliente
	 *              a ser consultado.
	 */
	public DeudaClienteDialog(final JDialog parent , final boolean modal , final int culCliente) {
		super(parent , modal);
		
		// The id is looked up directly; a value of -1 here would also fall through to the
		// selection dialog.
		cargarCliente(culCliente);
	}

	/**
	 * Descripcion: Para cargar una nueva cliente.
	 */
	private void cargarCliente(final int culCliente) {

		// crear componentes
		crearComponentes();

		// cargar o seleccionar cliente
		if (culCliente != -1) {
			try {
				cliente = AppContext.DataAccess.getClient(AppContext.Session , culCliente);
			} catch (final Exception ex) {
				UtilI.showError(this , ex);
				dispose();
				return;
			}
			// If the client id finds no client, the dialog is disposed and never shown. If the
			// lookup throws, the error is shown and the dialog is disposed without being shown.
			if (cliente == null) {
				dispose();
				return;
			}
		} else {
			// Modal selection; a null result means the user cancelled, and the dialog is then
			// disposed without being shown.
			final ClientSelectDialog dialog = new ClientSelectDialog(this , true);
			if (dialog.getResult() == null) {
				dispose();
				return;
			}
			cliente = (Client) dialog.getResult();
		}
		// cargar texto identificador del cliente
		txtCliente.setText(cliente.name);

		// cargar todos los datos del cliente
		cargarDatos();

		// estado
		estado = 2;

		// escuchador de la tabla de deudas
		tablaDeudas.getSelectionModel().addListSelectionListener(new DeudaSelectionListener2(this));

		// actualizar estado
		actualizarEstado();

		// mostrar ventana
		UtilI.showWindow(this);
	}

	/**
	 * Descripcion: Muestra en pantalla el total de las filas de la deuda.
	 */
	void actualizarTotal() {
		// obtener filas seleccionadas
		final int[] fsels = tablaDeudas.getSelectedRows();
		// An empty selection shows "0" and returns before reporteDeuda is read.
		if (fsels.length == 0) {
			txtTotalSel.setText("0");
			return;
		}
		// obtener sumatoria
		long total = 0;
		for (final int element : fsels) {
			// Sums column 6 of the debt report over the selected rows; for example, rows holding
			// 1500 and 2500 give 4000, which is then formatted by Util.getCifraConPuntos.
			total += reporteDeuda.getLong(element , 6);
		}

		// mostrar suma
		txtTotalSel.setText(Util.getCifraConPuntos(total));
	}

	/**
	 * Descripcion: Para actualizar la interfase de acuerdo al estado.
	 */
	void actualizarEstado() {
		// estado is 1 until a client is loaded and 2 afterwards; choosing a client is allowed in
		// both.
		btnSeleccionarCliente.setEnabled(estado == 2 || estado == 1);
		btnVerDatos.setEnabled(estado == 2);
		btnVerMas.setEnabled(estado == 2);
		btnSeleccionarSucursal.setEnabled(estado == 2);
		// Removing the branch only makes sense once one is set.
		btnQuitarSucursal.setEnabled(estado == 2 && sucursal != null);
		rbFactorizado.setEnabled(estado == 2);
		rbNoFactorizado.setEnabled(estado == 2);
		rbTodo.setEnabled(estado == 2);
		// The label, sign and field for the selection total appear only while a debt row is
		// selected.
		lblTotalSel.setVisible(tablaDeudas.getSelectedRow() != -1);
		lblSignoTotal.setVisible(tablaDeudas.getSelectedRow() != -1);
		txtTotalSel.setVisible(tablaDeudas.getSelectedRow() != -1);
		btnConsultar.setEnabled(cliente != null);
		// Both exports need a debt report, which exists only after cargarDatos has succeeded at
		// least once.
		btnExportar.setEnabled(reporteDeuda != null);
		btnExportarSinCheques.setEnabled(reporteDeuda != null);
	}




	/**
	 * Creates and places every widget using fixed AbsoluteLayout coordinates. It must run before
	 * any other method touches the widget fields, which is why cargarCliente calls it first.
	 */
	private void crearComponentes() {
		// INICIAR COMPONENTES
		grupoFiltros = new ButtonGroup();
		panelPrincipal = new JPanel();
		txtCliente = new JTextField();
		scrollDeudas = new JScrollPane();
		tablaDeudas = new JTable();
		lblPorPagar = new JLabel();
		btnSeleccionarCliente = new JButton();
		lblSeleccionar = new JLabel();
		btnVerDatos = new JButton();
		panelFiltros = new JPanel();
		rbFactorizado = new JRadioButton();
		rbNoFactorizado = new JRadioButton();
		rbTodo = new JRadioButton();
		lblNotasCredito = new JLabel();
		scrollNotas = new JScrollPane();
		tablaNotas = new JTable();
		lblCheques = new JLabel();
		scrollCheques = new JScrollPane();
		tablaCheques = new JTable();
		panelBotones = new JPanel();
		btnConsultar = new JButton();
		btnExportar = new JButton();
		btnExportarSinCheques = new JButton();
		scrollSucursales = new JScrollPane();
		tablaSucursales = new JTable();
		txtTotalSel = new JTextField();
		lblTotalSel = new JLabel();
		lblSignoTotal = new JLabel();
		txtSucursal = new JTextField();
		btnSeleccionarSucursal = new JButton();
		btnQuitarSucursal = new JButton();
		panelSaldo = new JPanel();
		lblSaldoCredito = new JLabel();
		lblSignoSaldo = new JLabel();
		txtSaldoCredito = new JTextField();
		btnVerMas = new JButton();
	
		// INICIAR VENTANA
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Consulta de Deuda");
		// Registers the dialog as its own window listener, so windowClosing reaches cerrarVentana.
		addWindowListener(this);
		getContentPane().setLayout(new AbsoluteLayout());

		// CONFIGURAR PANEL PRINCIPAL
		panelPrincipal.setLayout(new AbsoluteLayout());
		txtCliente.setEditable(false);
		panelPrincipal.add(txtCliente , new AbsoluteConstraints(18 , 54 , 324 , -1));
		// The debt, notes and cheque tables send clicks to mouseClicked, which opens a detail
		// dialog on a double click.
		tablaDeudas.addMouseListener(this);
		scrollDeudas.setViewportView(tablaDeudas);

		panelPrincipal.add(scrollDeudas , new AbsoluteConstraints(18 , 162 , 747, 126));
		lblPorPagar.setForeground(new java.awt.Color(0 , 0 , 255));
		lblPorPagar.setText("-> POR PAGAR :");
		panelPrincipal.add(lblPorPagar , new AbsoluteConstraints(18 , 144 , -1 , -1));
		btnSeleccionarCliente.setText("...");
		btnSeleccionarCliente.addActionListener(this);
		panelPrincipal.add(btnSeleccionarCliente , new AbsoluteConstraints(342 , 54 , -1 , -1));
		lblSeleccionar.setBackground(new java.awt.Color(255 , 0 , 102));
		lblSeleccionar.setForeground(new java.awt.Color(0 , 0 , 255));
		lblSeleccionar.setText("1.- SELECCIONE CLIENTE (opcionalmente también sucursal)");
		panelPrincipal.add(lblSeleccionar , new AbsoluteConstraints(18 , 36 , -1 , -1));
		btnVerDatos.setText("ver datos");
		btnVerDatos.addActionListener(this);
		panelPrincipal.add(btnVerDatos , new AbsoluteConstraints(396 , 54 , -1 , -1));
		// FlowLayout alignment 0 is FlowLayout.LEFT.
		panelFiltros.setLayout(new java.awt.FlowLayout(0 , 5 , 2));
		grupoFiltros.add(rbFactorizado);
		rbFactorizado.setText("factorizado");
		rbFactorizado.setBorder(BorderFactory.createEmptyBorder(0 , 0 , 0 , 0));
		rbFactorizado.setMargin(new Insets(0 , 0 , 0 , 0));
		rbFactorizado.addActionListener(this);
		panelFiltros.add(rbFactorizado);
		grupoFiltros.add(rbNoFactorizado);
		rbNoFactorizado.setText("no factorizado");
		rbNoFactorizado.setBorder(BorderFactory.createEmptyBorder(0 , 0 , 0 , 0));
		rbNoFactorizado.setMargin(new Insets(0 , 0 , 0 , 0));
		rbNoFactorizado.addActionListener(this);
		panelFiltros.add(rbNoFactorizado);
		grupoFiltros.add(rbTodo);
		rbTodo.setSelected(true);
		rbTodo.setText("todo");
		rbTodo.setBorder(BorderFactory.createEmptyBorder(0 , 0 , 0 , 0));
		rbTodo.setMargin(new Insets(0 , 0 , 0 , 0));
		rbTodo.addActionListener(this);
		panelFiltros.add(rbTodo);
		panelPrincipal.add(panelFiltros , new AbsoluteConstraints(9 , 9 , 279 , 27));
		lblNotasCredito.setForeground(new java.awt.Color(0 , 0 , 255));
		lblNotasCredito.setText("-> NOTAS DE CRÉDITO SIN APLICAR :");
		panelPrincipal.add(lblNotasCredito , new AbsoluteConstraints(18 , 297 , -1 , -1));
		// Placeholder model with four empty rows and no columns, replaced when cargarDatos fills
		// the table.
		tablaNotas.setModel(new javax.swing.table.DefaultTableModel(new Object[][] { new Object[0] , new Object[0] ,
				new Object[0] , new Object[0] } , new String[0]));
		tablaNotas.addMouseListener(this);
		scrollNotas.setViewportView(tablaNotas);
		panelPrincipal.add(scrollNotas , new AbsoluteConstraints(18 , 315 , 747, 63));
		lblCheques.setForeground(new java.awt.Color(0 , 0 , 255));
		lblCheques.setText("->CHEQUES POR COBRAR :");
		panelPrincipal.add(lblCheques , new AbsoluteConstraints(18 , 387 , -1 , -1));
		tablaCheques.setModel(new javax.swing.table.DefaultTableModel(new Object[][] { new Object[0] , new Object[0] ,
				new Object[0] , new Object[0] } , new String[0]));
		tablaCheques.addMouseListener(this);
		scrollCheques.setViewportView(tablaCheques);
		panelPrincipal.add(scrollCheques , new AbsoluteConstraints(18 , 405 , 747, 81));
		panelBotones.setLayout(new java.awt.FlowLayout(0 , 5 , 0));
		btnConsultar.setText("Consultar");
		btnConsultar.addActionListener(this);
		panelBotones.add(btnConsultar);
		btnExportar.setText("Exportar");
		btnExportar.addActionListener(this);
		panelBotones.add(btnExportar);
		btnExportarSinCheques.setText("Exportar sin cheques");
		btnExportarSinCheques.addActionListener(this);
		panelBotones.add(btnExportarSinCheques);
		panelPrincipal.add(panelBotones , new AbsoluteConstraints(9 , 108 , 477 , 27));
		// Despite its name, this table shows the debt report's totals block built in cargarDatos.
		tablaSucursales.setModel(new javax.swing.table.DefaultTableModel(new Object[][] { new Object[0] , new Object[0] ,
				new Object[0] , new Object[0] } , new String[0]));
		scrollSucursales.setViewportView(tablaSucursales);
		panelPrincipal.add(scrollSucursales , new AbsoluteConstraints(495 , 9 , 270 , 117));
		txtTotalSel.setEditable(false);
		txtTotalSel.setHorizontalAlignment(SwingConstants.RIGHT);
		panelPrincipal.add(txtTotalSel , new AbsoluteConstraints(666 , 290 , 99 , -1));
		lblTotalSel.setText("Total Sel.:");
		panelPrincipal.add(lblTotalSel , new AbsoluteConstraints(594 , 290 , -1 , -1));
		lblSignoTotal.setText("$");
		panelPrincipal.add(lblSignoTotal , new AbsoluteConstraints(657 , 290 , -1 , -1));
		txtSucursal.setEditable(false);
		panelPrincipal.add(txtSucursal , new AbsoluteConstraints(27 , 81 , 315 , -1));
		btnSeleccionarSucursal.setText("...");
		btnSeleccionarSucursal.addActionListener(this);
		panelPrincipal.add(btnSeleccionarSucursal , new AbsoluteConstraints(342 , 81 , -1 , -1));
		btnQuitarSucursal.setText("x");
		btnQuitarSucursal.addActionListener(this);
		panelPrincipal.add(btnQuitarSucursal , new AbsoluteConstraints(396 , 81 , -1 , -1));
		// FlowLayout alignment 2 is FlowLayout.RIGHT, so the balance field and button sit at the
		// panel's right edge.
		panelSaldo.setLayout(new java.awt.FlowLayout(2));
		lblSaldoCredito.setText("saldo crédito:  ");
		panelSaldo.add(lblSaldoCredito);
		lblSignoSaldo.setText("$");
		panelSaldo.add(lblSignoSaldo);
		txtSaldoCredito.setEditable(false);
		txtSaldoCredito.setHorizontalAlignment(SwingConstants.RIGHT);
		txtSaldoCredito.setPreferredSize(new Dimension(85 , 20));
		panelSaldo.add(txtSaldoCredito);
		btnVerMas.setText("ver más");
		btnVerMas.addActionListener(this);
		panelSaldo.add(btnVerMas);
		panelPrincipal.add(panelSaldo , new AbsoluteConstraints(396 , 135 , 369 , 27));
		// The whole content is a fixed 783 x 495 panel; pack sizes the dialog to it.
		getContentPane().add(panelPrincipal , new AbsoluteConstraints(0 , 0 , 783 , 495));
		pack();
	}

	/**
	 * Maneja todos los eventos del tipo action en {@link DeudaClienteDialog}.
	 */
	public void actionPerformed(final ActionEvent e) {
		// Dispatches by comparing the event source with each control; every control handled here
		// registered this dialog as its ActionListener in crearComponentes.
		if (e.getSource() == btnSeleccionarCliente) {
			seleccionarCliente(e);
		} else if (e.getSource() == btnVerDatos) {
			verDatos(e);
		} else if (e.getSource() == rbFactorizado) {
			filtrarFactorizado(e);
		} else if (e.getSource() == rbNoFactorizado) {
			filtrarNoFactorizado(e);
		} else if (e.getSource() == rbTodo) {
			filtrarTodo(e);
		} else if (e.getSource() == btnConsultar) {
			consultar(e);
		} else if (e.getSource() == btnExportar) {
			exportar(e);
		} else if (e.getSource() == btnExportarSinCheques) {
			exportarSinCheques(e);
		} else if (e.getSource() == btnSeleccionarSucursal) {
			seleccionarSucursal(e);
		} else if (e.getSource() == btnQuitarSucursal) {
			quitarSucursal(e);
		} else if (e.getSource() == btnVerMas) {
			verMas(e);
		}
	}

	/**
	 * Maneja todos los eventos del tipo mouseClicked en {@link DeudaClienteDialog}.
	 */
	public void mouseClicked(final MouseEvent e) {
		// Handles only the three tables that registered this listener; each handler ignores
		// anything but a double click on a selected row.
		if (e.getSource() == tablaDeudas) {
			abrirDocumento(e);
		} else if (e.getSource() == tablaNotas) {
			abrirNotaCredito(e);
		} else if (e.getSource() == tablaCheques) {
			abrirCheque(e);
		}
	}

	public void mouseEntered(final MouseEvent e) {}

	public void mouseExited(final MouseEvent e) {}

	public void mousePressed(final MouseEvent e) {}

	public void mouseReleased(final MouseEvent e) {}

	public void windowActivated(final WindowEvent e) {}

	public void windowClosed(final WindowEvent e) {}

	/**
	 * Maneja todos los eventos del tipo windowClosing en {@link DeudaClienteDialog}.
	 */
	public void windowClosing(final WindowEvent e) {
		// Closing the window hides and disposes it through cerrarVentana.
		if (e.getSource() == this) {
			cerrarVentana(e);
		}
	}

	public void windowDeactivated(final WindowEvent e) {}

	public void windowDeiconified(final WindowEvent e) {}

	public void windowIconified(final WindowEvent e) {}

	public void windowOpened(final WindowEvent e) {}

	private void filtrarTodo(final ActionEvent e) {
		// si no esta seleccionado opcion todo
		if (!rbTodo.isSelected()) {
			return;
		}
		cargarDatos();
		actualizarEstado();
	}

	private void filtrarNoFactorizado(final ActionEvent e) {
		// si no esta seleccionado opcion no factorizado
		if (!rbNoFactorizado.isSelected()) {
			return;
		}
		cargarDatos();
		actualizarEstado();
	}

	private void filtrarFactorizado(final ActionEvent e) {
		// si no esta seleccionado opcion factorizado
		if (!rbFactorizado.isSelected()) {
			return;
		}
		cargarDatos();
		actualizarEstado();
	}

	private void exportar(final ActionEvent e) {
		// cargar notas sin aplicar y cheques
		final Vector otros = new Vector();
		// The notes and cheque reports are attached as annexes, so the export holds the debt
		// report, its totals block and both lists.
		otros.add(reporteNotas);
		otros.add(reporteCheques);
		reporteDeuda.setInformesAnexos(otros);

		try {
			// The suggested file name is fixed; any export failure is reported and the dialog
			// stays open.
			reporteDeuda.exportar(this , "informe_deudaDeCliente.html");
		} catch (final Exception ex) {
			UtilI.showError(this , ex);
		}
	}

	private void verDatos(final ActionEvent e) {
		// Opens a non-modal detail dialog for the current client.
		new ClientDialog(this , false , cliente.id , false);
	}

	private void seleccionarCliente(final ActionEvent e) {
		// seleccionar cliente
		final ClientSelectDialog dialog = new ClientSelectDialog(this , true , true);
		if (dialog.getResult() == null) {
			return;
		}
		cliente = (Client) dialog.getResult();
		txtCliente.setText(cliente.name);
		// ninguna sucursal se muestra
		sucursal = null;
		txtSucursal.setText("");
		cargarDatos();

		// establecer estado
		estado = 2;
		actualizarEstado();
	}

	private void cargarDatos() {
		// recoger id de la sucursal
		final int csuc = sucursal != null ? sucursal.id : -1;
		// obtener deudas, notas, cheques y saldos del cliente
		Informe deuda;
		Informe notas;
		Informe cheques;
		Vector totalesDeuda;
		try {
			deuda = AppContext.ReportService.getClientDebt(AppContext.Session , cliente.id , !rbNoFactorizado
					.isSelected() , !rbFactorizado.isSelected() , csuc);

			notas = AppContext.ReportService.getUnappliedCreditNotes(AppContext.Session , 0 , cliente.id , -1 , null , true);

			cheques = AppContext.ReportService.getChecks(AppContext.Session , 0 , -1 , -1 , null , null ,
					cliente.id , 0 , Util.formatear("CH") , null , null , -1 , false);

			// Holds two Long totals, at index 0 and 1, which the footer adds together as advances
			// and surplus.
			totalesDeuda = AppContext.CatalogService.getAdvanceAndSurplusTotals(AppContext.Session , cliente.id);

			// The balance is recalculated before it is read, so getCreditBalance reflects the
			// current state.
			AppContext.DataAccess.calculateBalance(AppContext.Session , cliente.id);
			// saldo de crédito del cliente
			final long credito = AppContext.DataAccess.getCreditBalance(AppContext.Session , cliente.id);

			// los saldos no positivos se pintan en rojo
			txtSaldoCredito.setText(Util.getCifraConPuntos(credito));
			// A positive balance is shown in black, while zero or a negative balance is shown in
			// red.
			if (credito > 0) {
				txtSaldoCredito.setForeground(Color.BLACK);
			} else {
				txtSaldoCredito.setForeground(Color.RED);
			}

		} catch (final Exception ex) {
			// On any failure the method returns before the fields and tables change, so the
			// previous results stay on screen.
			UtilI.showError(this , ex);
			return;
		}

		// salvar informe de deuda y de notas
		reporteDeuda = deuda;
		reporteNotas = notas;
		reporteCheques = cheques;

		// configurar informe de notas sin aplicar
		notas.inicializarInfTotales();
		notas.setFiltros(new Vector());
		notas.setTitulo("Notas de Crédito Sin Aplicar");

		// configurar reporte de cheques
		cheques.inicializarInfTotales();
		cheques.setFiltros(new Vector());
		cheques.setTitulo("Cheques Sin Cobrar del Cliente");

		// cargar informe de la deuda, notas y cheques
		final int w1[] = new int[] { 10 , 13 , 13 , 13 , 13 , 13 , 13 , 12 };
		// Each width array sums to 100.
		UtilI.fillTable(tablaDeudas , w1 , deuda);
		// Columns are removed from the highest index down, so each removal does not shift the
		// indexes still to be removed. After this, the remaining columns are the original 0, 1, 2,
		// 5 and 6 onward, and the original column 6 is now index 4.
		notas.eliminarColumna(8 , true);
		notas.eliminarColumna(7 , true);
		notas.eliminarColumna(4 , true);
		notas.eliminarColumna(3 , true);

		// Overwrites column 4 with each row's extra "saldo" value, so the column and its total at
		// getTotalColumna(4) hold the unapplied amounts.
		for (int i = 0; i < notas.size(); i++) {
			final Long saldoAplicar = notas.getExtraLong(i , "saldo");
			notas.set(i , 4 , Long.valueOf(saldoAplicar.longValue()));
		}

		notas.setTituloCol(4 , "Monto sin Aplicar");

		final int w2[] = new int[] { 10 , 22 , 22 , 22 , 24 };
		UtilI.fillTable(tablaNotas , w2 , notas);

		// Again removed in descending order. New index 5 is the original column 8, which is the
		// column totalled below as cheques.
		cheques.eliminarColumna(11 , true);
		cheques.eliminarColumna(10 , true);
		cheques.eliminarColumna(4 , true);
		cheques.eliminarColumna(3 , true);
		cheques.eliminarColumna(1 , true);

		final int w3[] = new int[] { 10 , 15 , 15 , 15 , 15 , 15 , 15 };
		UtilI.fillTable(tablaCheques , w3 , cheques);
		// pie

		final long totalDeuda = ((Long) deuda.getTotal(0)).longValue();
		final long totalNC = notas.getTotalColumna(4);
		final long totalCheques = cheques.getTotalColumna(5);
		long totalNCAnticipos, totalProporiedadCliente;
		// Clears any totals the report already had, so the block below fully defines the footer
		// rows.
		deuda.inicializarInfTotales();

		// The two layouts put rows in different positions, and exportarSinCheques copies them by
		// index. Example with debt 10000, notes 2000, advances 500 and 300, and cheques 1500: with
		// chequesIncluded off, row 0 is 10000 - (2000 + 800) = 7200 and row 7 is 10000 - 2000 +
		// 1500 = 9500. With it on, row 0 is 9500 and row 6 is 8000.
		if (!AppContext.chequesIncluded) {
			totalNCAnticipos = totalDeuda - (totalNC + (((Long) totalesDeuda.get(0)).longValue() + ((Long) totalesDeuda
					.get(1)).longValue()));
			deuda.agregarTotal("Total Deudas - N.C. - Adel.y Sob." , totalNCAnticipos);
			deuda.agregarTotal("" , "");
			deuda.agregarTotal("Total Deudas" , totalDeuda);
			deuda.agregarTotal("Total N.C.pendientes" , totalNC);
			deuda.agregarTotal("Total Adelantos y Sobrantes >$100" , ((Long) totalesDeuda.get(0)).longValue()
					+ ((Long) totalesDeuda.get(1)).longValue());
			deuda.agregarTotal("Total Cheques por Cobrar" , totalCheques);
			deuda.agregarTotal("" , "");
			totalProporiedadCliente = totalDeuda - totalNC + totalCheques;
			deuda.agregarTotal("Total incluido Cheques x Cobrar" , totalProporiedadCliente);

		} else {
			// In this layout the variable is used twice: first for the total including cheques,
			// and then at 595 for debt minus notes only.
			totalProporiedadCliente = totalDeuda - totalNC + totalCheques;
			deuda.agregarTotal("Total incluido Cheques x Cobrar" , totalProporiedadCliente);
			deuda.agregarTotal("" , "");
			deuda.agregarTotal("Total Deudas" , totalDeuda);
			deuda.agregarTotal("Total N.C.pendientes" , totalNC);
			deuda.agregarTotal("Total Cheques por Cobrar" , totalCheques);
			deuda.agregarTotal("" , "");
			totalProporiedadCliente = totalDeuda - totalNC;
			deuda.agregarTotal("Total Deudas - N.C.pendientes" , totalProporiedadCliente);
		}
		final int w4[] = new int[] { 72 , 28 };
		// The totals block appears as label and value pairs.
		UtilI.fillTable(tablaSucursales , w4 , deuda.getInfTotales());

		// establecer estado
		estado = 2;
		actualizarEstado();
	}

	private void cerrarVentana(final WindowEvent e) {
		// Hides the dialog before disposing it.
		setVisible(false);
		dispose();
	}

	private void consultar(final ActionEvent e) {
		// advertencia
		if (sucursal != null) {
			// Shown only with a branch set, because only the debt query is filtered by branch.
			UtilI
					.showWarning(
							this ,
							"Advertencia: notas de crédito sin aplicar, cheques en cartera, montos de adelanto y sobrantes no se filtrarán por la sucursal, sólo las facturas impagas.");
		}

		// cargar datos
		cargarDatos();
	}

	/**
	 * Maneja el evento de mouseClick sobre la tabla de la deuda.
	 */
	private void abrirDocumento(final MouseEvent e) {
		// si no hay fila seleccionada o no es doble click
		final int fsel = tablaDeudas.getSelectedRow();
		// Acts only on a double click with a selected row.
		if (!(fsel != -1 && e.getClickCount() == 2)) {
			return;
		}

		// recoger datos
		final int cf = reporteDeuda.getInt(fsel , 1);
		final int tf = reporteDeuda.getExtraInt(fsel , "tipo").intValue();

		InvoiceHelper.openRecordDialogWithIndex(this , false , cf , tf, cliente.id);
	}

	/**
	 * Maneja el evento de mouseClick sobre la tabla de notas de crédito.
	 */
	private void abrirNotaCredito(final MouseEvent e) {
		// si no hay fila seleccionada o no es doble click
		final int fsel = tablaNotas.getSelectedRow();
		if (!(fsel != -1 && e.getClickCount() == 2)) {
			return;
		}

		// recoger datos
		final int cNota = reporteNotas.getInt(fsel , 2);
		final int tipo = reporteNotas.getExtraInt(fsel , "tipo").intValue();

		new CreditNoteDialog(this , false , cNota , tipo);

	}

	/**
	 * Maneja el evento de mouseClick sobre la tabla de cheques.
	 */
	private void abrirCheque(final MouseEvent e) {
		// si no hay fila seleccionada o no es doble click
		final int fsel = tablaCheques.getSelectedRow();
		if (!(fsel != -1 && e.getClickCount() == 2)) {
			return;
		}

		// recoger datos
		final int culCheque = reporteCheques.getInt(fsel , 0);
		new CustomerPaymentDialog(this , false , culCheque);
	}

	private void exportarSinCheques(final ActionEvent e) {
		// cargar filas de totales de deudas, adelantos y notas sin aplicar
		final Informe totales = reporteDeuda.getInfTotales();
		reporteDeuda.inicializarInfTotales();

		// Footer rows are copied by position: rows 0, 2, 3 and 4 plus a blank row after row 0.
		// With chequesIncluded off, these are the net total, total debts, pending credit notes and
		// advances/surplus. The cheque rows 5 to 7 are dropped. With it on, rows 6, 2 and 3 are kept.
		final int primera = AppContext.chequesIncluded ? 6 : 0;
		// Concatenating with "" turns the stored label into a String for agregarTotal.
		reporteDeuda.agregarTotal(totales.get(primera , 0) + "" , totales.get(primera , 1));
		reporteDeuda.agregarTotal("" , "");

		reporteDeuda.agregarTotal(totales.get(2 , 0) + "" , totales.get(2 , 1));
		reporteDeuda.agregarTotal(totales.get(3 , 0) + "" , totales.get(3 , 1));
		if (!AppContext.chequesIncluded) {
			// Only the layout with chequesIncluded off has advances at row 4; in the other layout
			// row 4 holds cheques, so it is skipped.
			reporteDeuda.agregarTotal(totales.get(4 , 0) + "" , totales.get(4 , 1));
		}

		// cargar notas sin aplicar
		final Vector otros = new Vector();
		// Only the notes report is attached, so cheques appear neither as an annex nor in the
		// totals.
		otros.add(reporteNotas);
		reporteDeuda.setInformesAnexos(otros);

		try {
			reporteDeuda.exportar(this , "informe_deudaDeCliente.html");
		} catch (final Exception ex) {
			UtilI.showError(this , ex);
			// The saved totals are restored on failure as well, so the screen and later exports
			// still see the full footer.
			reporteDeuda.setInfTotales(totales);
			return;
		}

		reporteDeuda.setInfTotales(totales);
	}

	private void seleccionarSucursal(final ActionEvent e) {
		// The selection dialog is limited to the current client's branches; a null branch means
		// cancel.
		final SeleccionClienteDialog dialog = new SeleccionClienteDialog(this , true , cliente.id, true);
		if (dialog.obtenerSucursal() == null) {
			return;
		}

		// recoger la sucursal seleccionada
		final Sucursal sucursal = dialog.obtenerSucursal();

		// cargar informacion de la nueva direcciones
		if (sucursal.nombre.length() > 0) {
			txtSucursal.setText(sucursal.nombre);
		} else {
			String ciudad = "";
			try {
				ciudad = AppContext.DataAccess.getCityName(AppContext.Session , sucursal.idComuna);
			} catch (final Exception ex) {
				UtilI.showError(this , ex);
				return;
			}
			txtSucursal.setText(sucursal.direccion + ", " + ciudad);
		}
		// Assigned only after the display text is set, so a failure above leaves the previous
		// branch unchanged.
		this.sucursal = sucursal;

		// cargar datos
		cargarDatos();
		actualizarEstado();
	}

	private void quitarSucursal(final ActionEvent e) {
		// ninguna sucursal seleccionada
		sucursal = null;
		txtSucursal.setText("");

		// cargar datos
		cargarDatos();

		// actualizar estado
		estado = 2;
		actualizarEstado();
	}

	private void verMas(final ActionEvent e) {
		// Opens a non-modal dialog with the credit note kind and the current client id.
		new CreditSituationDialog(this ,false , DocumentTypes.creditNoteKind, cliente.id);
	}

}
