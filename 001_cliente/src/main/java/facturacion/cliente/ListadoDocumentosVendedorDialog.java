/*
 * Swing dialog that lists documents with their associated seller, optionally filtered by client,
 * issue period and seller, and lets the user export the result or reassign the seller of selected
 * rows. The selection dialogs store each pick in a field, and each checkbox decides whether that
 * pick is sent. cargarDocumentos passes the ticked values to the report service and fills both
 * tables from the returned Informe. That Informe is kept in documentos and read later by export,
 * double-click opening and seller correction, while actualizarEstado recomputes button state after
 * queries, selection changes and key releases.
 */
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.Employee;
import facturacion.ent.Seller;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Acts as its own listener for buttons, checkboxes, and key and mouse events on the document
 * table; each handler dispatches by comparing the event source with its components.
 */
public class ListadoDocumentosVendedorDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

	/**
	 * The last client, period and seller picked stay set after their checkbox is cleared; only the
	 * checkbox decides whether a value reaches the query.
	 */
	private Client cliente;
	private Periodo periodo;
	private Seller vendedor;
	/**
	 * Result of the last successful query, null until then; export, double-click and seller
	 * correction read rows from it, so they see the listing as loaded, not any filter changed
	 * since.
	 */
	private Informe documentos;

	private JButton botonCliente;
	private JButton botonConsultar;
	private JButton botonCorregirVendedor;
	private JButton botonPeriodo;
	private JButton botonExportar;
	private JButton botonVendedor;
	private JComboBox ordenamiento;
	private JCheckBox chkCliente;
	private JCheckBox chkIncluirOficina;
	private JCheckBox chkPeriodo;
	private JCheckBox chkVendedor;
	private JLabel lblOrdenamiento;
	private JPanel panelPrincipal;
	private JPanel panelOpciones;
	private JPanel panelDocumentos;
	private JPanel panelFiltros;
	private JPanel panelAcciones;
	private JScrollPane scrollOpciones;
	private JScrollPane scrollDocumentos;
	private JTable tablaDocumentos;
	private JTable tablaTotales;
	private JTextField campoCliente;
	private JTextField campoPeriodo;
	private JTextField campoVendedor;

	/**
	 * Export is enabled only once a query has succeeded, and seller correction only while a row is
	 * selected. Without permission 147 the correction button is hidden, and nothing in this class
	 * makes it visible again.
	 */
	final void actualizarEstado() {
		botonExportar.setEnabled(documentos != null);
		int selectedRow = tablaDocumentos.getSelectedRow();
		botonCorregirVendedor.setEnabled(selectedRow != -1);
		if (!Permiso.ok(147)) {
			botonCorregirVendedor.setVisible(false);
		}
	}

	/**
	 * Components must exist before the selection listener and combo items are added, and before
	 * actualizarEstado touches the buttons.
	 */
	public ListadoDocumentosVendedorDialog(JFrame frame, boolean modal) {
		super(frame, modal);
		construirComponentes();
		tablaDocumentos.getSelectionModel().addListSelectionListener(new SelectionRefreshListener7(this));
		// The combo index, not its text, is sent to the report service as the sort order, so these
		// items must keep this order: index 0 sorts by date first, index 4 by amount.
		ordenamiento.addItem("Fecha->Tipo Doc.->Número");
		ordenamiento.addItem("Tipo Doc.->Número");
		ordenamiento.addItem("Vendedor->Tipo Doc.->Número");
		ordenamiento.addItem("Cliente->Tipo Doc.->Número");
		ordenamiento.addItem("Monto->Fecha");
		actualizarEstado();
		// Sin el permiso 116 el listado queda fijado al vendedor del usuario actual
		if (!Permiso.ok(116)) {
			// If the seller lookup fails, the error is shown and the constructor returns before
			// showWindow, so the dialog is never displayed.
			try {
				vendedor = AppContext.CatalogService.getSellerByUser(AppContext.Session, AppContext.Session.idEmpleado);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
			// The seller filter is forced on and its checkbox and button are disabled, so the user
			// cannot clear or change it.
			campoVendedor.setText(vendedor.employee.name);
			chkVendedor.setSelected(true);
			chkVendedor.setEnabled(false);
			botonVendedor.setEnabled(false);
		}
		UtilI.showWindow(this);
	}

	/**
	 * Builds a top panel with absolutely positioned filter controls on the left and the totals
	 * table on the right, and below it the document table with the correction button under it;
	 * pack sizes the dialog from the main panel's 770x510 preferred size.
	 */
	private void construirComponentes() {
		panelPrincipal = new JPanel();
		panelOpciones = new JPanel();
		scrollOpciones = new JScrollPane();
		tablaTotales = new JTable();
		panelFiltros = new JPanel();
		botonVendedor = new JButton();
		botonCliente = new JButton();
		campoCliente = new JTextField();
		botonPeriodo = new JButton();
		campoPeriodo = new JTextField();
		campoVendedor = new JTextField();
		ordenamiento = new JComboBox();
		lblOrdenamiento = new JLabel();
		chkCliente = new JCheckBox();
		chkPeriodo = new JCheckBox();
		chkVendedor = new JCheckBox();
		chkIncluirOficina = new JCheckBox();
		botonConsultar = new JButton();
		botonExportar = new JButton();
		panelDocumentos = new JPanel();
		scrollDocumentos = new JScrollPane();
		tablaDocumentos = new JTable();
		panelAcciones = new JPanel();
		botonCorregirVendedor = new JButton();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Listado de Documentos con Vendedor asociado");
		panelPrincipal.setPreferredSize(new Dimension(770, 510));
		panelPrincipal.setLayout(new BorderLayout());
		panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		panelOpciones.setPreferredSize(new Dimension(484, 205));
		panelOpciones.setLayout(new BorderLayout());
		scrollOpciones.setPreferredSize(new Dimension(235, 402));
		tablaTotales.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
		scrollOpciones.setViewportView(tablaTotales);
		panelOpciones.add(scrollOpciones, BorderLayout.EAST);
		panelFiltros.setLayout(new AbsoluteLayout());
		botonVendedor.setText("...");
		botonVendedor.addActionListener(this);
		panelFiltros.add(botonVendedor, new AbsoluteConstraints(423, 90, -1, -1));
		botonCliente.setText("...");
		botonCliente.addActionListener(this);
		panelFiltros.add(botonCliente, new AbsoluteConstraints(423, 36, -1, -1));
		campoCliente.setEditable(false);
		panelFiltros.add(campoCliente, new AbsoluteConstraints(135, 36, 288, -1));
		botonPeriodo.setText("...");
		botonPeriodo.addActionListener(this);
		panelFiltros.add(botonPeriodo, new AbsoluteConstraints(306, 63, -1, -1));
		campoPeriodo.setEditable(false);
		panelFiltros.add(campoPeriodo, new AbsoluteConstraints(135, 63, 171, -1));
		campoVendedor.setEditable(false);
		panelFiltros.add(campoVendedor, new AbsoluteConstraints(135, 90, 288, -1));
		panelFiltros.add(ordenamiento, new AbsoluteConstraints(135, 9, 216, -1));
		lblOrdenamiento.setText("Ordenamiento");
		panelFiltros.add(lblOrdenamiento, new AbsoluteConstraints(27, 9, -1, -1));
		chkCliente.setText("Cliente");
		chkCliente.addItemListener(this);
		panelFiltros.add(chkCliente, new AbsoluteConstraints(9, 36, -1, -1));
		chkPeriodo.setText("Período Emisión");
		chkPeriodo.addItemListener(this);
		panelFiltros.add(chkPeriodo, new AbsoluteConstraints(9, 63, -1, -1));
		chkVendedor.setText("Vendedor");
		chkVendedor.addItemListener(this);
		panelFiltros.add(chkVendedor, new AbsoluteConstraints(9, 90, -1, -1));
		// Office documents are included by default; this checkbox has no item listener and is only
		// read when a query runs.
		chkIncluirOficina.setSelected(true);
		chkIncluirOficina.setText("Incluir oficina");
		panelFiltros.add(chkIncluirOficina, new AbsoluteConstraints(9, 117, -1, -1));
		botonConsultar.setText("Consultar");
		botonConsultar.addActionListener(this);
		panelFiltros.add(botonConsultar, new AbsoluteConstraints(9, 153, -1, -1));
		botonExportar.setText("Exportar");
		botonExportar.addActionListener(this);
		panelFiltros.add(botonExportar, new AbsoluteConstraints(99, 153, -1, -1));
		panelOpciones.add(panelFiltros, BorderLayout.WEST);
		panelPrincipal.add(panelOpciones, BorderLayout.NORTH);
		panelDocumentos.setBorder(BorderFactory.createTitledBorder(null, "Documentos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		panelDocumentos.setLayout(new BorderLayout());
		tablaDocumentos.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
		// Key releases in the table refresh button state and double clicks open the document.
		tablaDocumentos.addKeyListener(this);
		tablaDocumentos.addMouseListener(this);
		scrollDocumentos.setViewportView(tablaDocumentos);
		panelDocumentos.add(scrollDocumentos, BorderLayout.CENTER);
		panelAcciones.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
		botonCorregirVendedor.setText("corregir vendedor asignado...");
		botonCorregirVendedor.addActionListener(this);
		panelAcciones.add(botonCorregirVendedor);
		panelDocumentos.add(panelAcciones, BorderLayout.SOUTH);
		panelPrincipal.add(panelDocumentos, BorderLayout.CENTER);
		getContentPane().add(panelPrincipal, BorderLayout.CENTER);
		pack();
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == botonVendedor) {
			seleccionarVendedor(event);
		} else if (event.getSource() == botonCliente) {
			seleccionarCliente(event);
		} else if (event.getSource() == botonPeriodo) {
			seleccionarPeriodo(event);
		} else if (event.getSource() == botonConsultar) {
			consultar(event);
		} else if (event.getSource() == botonExportar) {
			exportarListado(event);
		} else if (event.getSource() == botonCorregirVendedor) {
			corregirVendedor(event);
		}
	}

	/**
	 * Each checkbox handler undoes a tick while no value has been picked, keeping the rule that a
	 * ticked filter has a non-null value for cargarDocumentos; unticking a picked filter is left
	 * as is.
	 */
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == chkCliente) {
			desmarcarCliente(event);
		} else if (event.getSource() == chkPeriodo) {
			desmarcarPeriodo(event);
		} else if (event.getSource() == chkVendedor) {
			desmarcarVendedorSinSeleccion(event);
		}
	}

	public void keyPressed(KeyEvent event) {
	}

	public void keyReleased(KeyEvent event) {
		if (event.getSource() == tablaDocumentos) {
			alSoltarTecla(event);
		}
	}

	public void keyTyped(KeyEvent event) {
	}

	public void mouseClicked(MouseEvent event) {
		if (event.getSource() == tablaDocumentos) {
			abrirDocumento(event);
		}
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	public void mousePressed(MouseEvent event) {
	}

	public void mouseReleased(MouseEvent event) {
	}

	private void desmarcarVendedorSinSeleccion(ItemEvent event) {
		if (vendedor == null) {
			chkVendedor.setSelected(false);
		}
	}

	/**
	 * The dialog is created with modal set to true and getSelected is read right after; a null
	 * result leaves the previous seller and its tick untouched.
	 */
	private void seleccionarVendedor(ActionEvent event) {
		SellerSelectionDialog sellerDialog = new SellerSelectionDialog(this, true);
		if (sellerDialog.getSelected() == null) {
			return;
		}
		vendedor = (Seller) sellerDialog.getSelected();
		campoVendedor.setText(vendedor.employee.name);
		chkVendedor.setSelected(true);
	}

	private void abrirDocumento(MouseEvent event) {
		// Only a double click after a query opens anything; the value in column 2 and the row's
		// extras tipo and idCliente are passed to open that record non-modally.
		if (event.getClickCount() == 2 && documentos != null) {
			int selectedRow = tablaDocumentos.getSelectedRow();
			if (selectedRow == -1) {
				return;
			}
			InvoiceHelper.openRecordDialogWithIndex(this, false, ((Integer) documentos.get(selectedRow, 2)).intValue(),
					((Integer) documentos.getExtra(selectedRow, "tipo")).intValue(),
					((Integer) documentos.getExtra(selectedRow, "idCliente")).intValue());
		}
	}

	private void alSoltarTecla(KeyEvent event) {
		actualizarEstado();
	}

	/**
	 * Only reachable once documentos is non-null, because actualizarEstado enables the button only
	 * then.
	 */
	private void exportarListado(ActionEvent event) {
		try {
			documentos.exportar(this, "Informe_ListadoDocsConVendedores.html");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
		}
	}

	private void desmarcarCliente(ItemEvent event) {
		if (cliente == null) {
			chkCliente.setSelected(false);
		}
	}

	private void desmarcarPeriodo(ItemEvent event) {
		if (periodo == null) {
			chkPeriodo.setSelected(false);
		}
	}

	private void seleccionarPeriodo(ActionEvent event) {
		// The current period is passed in, and a null result from get keeps the previous period
		// and tick.
		VObtPeriodo periodDialog = new VObtPeriodo(this, null, periodo);
		if (periodDialog.get() == null) {
			return;
		}
		periodo = periodDialog.get();
		// Concatenating with an empty string uses the period's toString for display.
		campoPeriodo.setText("" + periodo);
		chkPeriodo.setSelected(true);
	}

	private void consultar(ActionEvent event) {
		cargarDocumentos();
	}

	/**
	 * Unticked filters are sent as -1 for client and seller and null for the period, whatever was
	 * picked earlier.
	 */
	private void cargarDocumentos() {
		int clientId = -1;
		int sellerId = -1;
		Periodo range = null;
		boolean includeOffice = chkIncluirOficina.isSelected();
		if (chkCliente.isSelected()) {
			// cliente is non-null here because the item handler unticks the box while no client is
			// picked; the same holds for vendedor below.
			clientId = cliente.id;
		}
		if (chkPeriodo.isSelected()) {
			range = periodo;
		}
		if (chkVendedor.isSelected()) {
			// The seller filter sends the seller's employee id, the same kind of id
			// corregirVendedor passes when reassigning.
			sellerId = vendedor.employee.id;
		}
		try {
			documentos = AppContext.ReportService.listDocumentsWithSellers(AppContext.Session, ordenamiento.getSelectedIndex(), sellerId, clientId, range, includeOffice);
		} catch (Exception ex) {
			// On failure the previous listing, tables and button state stay as they were.
			UtilI.showError(this, ex);
			return;
		}
		// Relative widths for the seven document columns; the totals table below gets two.
		int[] columnWidths = {7, 10, 10, 26, 11, 11, 25};
		UtilI.fillTable(tablaDocumentos, columnWidths, documentos);
		// desplaza la vista al final del listado
		scrollDocumentos.getViewport().setViewPosition(new Point(0, 1000000));
		int[] totalWidths = {60, 40};
		UtilI.fillTable(tablaTotales, totalWidths, documentos.getInfTotales());
		actualizarEstado();
	}

	private void seleccionarCliente(ActionEvent event) {
		// A null result keeps the previous client and its tick.
		ClientSelectDialog clientDialog = new ClientSelectDialog(this, true, true);
		if (clientDialog.getResult() == null) {
			return;
		}
		cliente = (Client) clientDialog.getResult();
		campoCliente.setText(cliente.name);
		chkCliente.setSelected(true);
	}

	private void corregirVendedor(ActionEvent event) {
		// Each selected row becomes a CreditNote carrying its long id from column 2, its type and
		// its client id, gathered before the employee picker opens. Cancelling the picker returns
		// without calling the service. After a successful reassignment the listing reloads with
		// the current filters so rows show the new seller.
		Vector documents = new Vector();
		int[] selectedRows = UtilI.getSelectedRows(tablaDocumentos);
		for (int i = 0; i < selectedRows.length; i++) {
			int row = selectedRows[i];
			long docId = documentos.getLong(row, 2);
			int docType = documentos.getExtraInt(row, "tipo");
			int clientId = documentos.getExtraInt(row, "idCliente");
			CreditNote creditNote = new CreditNote(docId, docType);
			creditNote.clientId = clientId;
			documents.add(creditNote);
		}
		EmployeeSelectDialog employeeDialog = new EmployeeSelectDialog(this, true);
		if (employeeDialog.getSelectedEmployee() == null) {
			return;
		}
		Employee employee = employeeDialog.getSelectedEmployee();
		try {
			AppContext.DataAccess.reassignSeller(AppContext.Session, documents, employee.id);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		cargarDocumentos();
		// Also runs when the reload fails and returns early, so button state still matches the
		// table.
		actualizarEstado();
	}
}
