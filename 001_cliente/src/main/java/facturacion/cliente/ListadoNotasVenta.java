/*
 * Builds a Swing dialog that lists sales notes through AppContext.ReportService.listNotes,
 * filtered by checkboxes, radio buttons and a combo box, and shows the details of the row picked
 * in the result table. Each optional filter pairs a checkbox with a field that a picker dialog
 * fills. The checkbox listeners uncheck the box while that field is null, so loadNotes reads a
 * field only while its box is on. A query stores its Informe in resultados, fills the notes and
 * totals tables and refreshes the buttons. Selection changes then reach loadSelectedNote and
 * updateButtons through the two listener classes. A double-click opens a detail dialog, and the
 * delete button removes the selected notes and queries again.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import facturacion.ent.DispatchSector;
import facturacion.ent.DocumentKind;
import facturacion.ent.DocumentTypes;
import facturacion.ent.NotaVenta;
import facturacion.ent.Seller;
import reutil.Estado;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Acts as its own listener for the buttons, the filter checkboxes and the notes table's keys and
 * mouse. Each handler compares the event source by reference and routes it to a method for that
 * component.
 */
public class ListadoNotasVenta extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener
{
	/**
	 * Status chosen through EstadoSelectDialog. loadNotes reads it only while chkEstado is
	 * checked, and initialize hides the panel that holds that checkbox.
	 */
	private Estado estadoFiltro;

	public ListadoNotasVenta(javax.swing.JFrame frmPadre, boolean bModal)
	{
		super(frmPadre, bModal);

		initialize();
	}

	/**
	 * Builds the components, wires the two selection listeners and sets the default filters. When
	 * Permiso.ok(812) is false, it also fixes the seller filter to the session's employee before
	 * showing the window.
	 */
	private void initialize()
	{
		buildComponents();

		// This listener only refreshes the button states, and only once a selection change has
		// stopped adjusting.
		tblNotas.getSelectionModel().addListSelectionListener(new OnNoteSelectionChanged(this));

		// The delete button and the status panel start hidden, so the user cannot reach those
		// actions from this dialog as it is built here.
		btnBorrarPendientes.setVisible(false);
		pnlEstado.setVisible(false);

		// The emission period is the only filter switched on by default. periodoEmision must be
		// assigned before chkPeriodoEmision is checked, because that checkbox's listener unchecks
		// it while the period is null.
		periodoEmision = Periodo.ultMeses(6);
		txtPeriodoEmision.setText("" + periodoEmision);
		chkPeriodoEmision.setSelected(true);

		// resultados is still null here, so Exportar starts disabled.
		updateButtons();

		tblNotas.getSelectionModel().addListSelectionListener(new OnNoteSelectionLoadDetails(this));

		// Without permission 812, office notes are excluded and the seller filter is forced to the
		// seller found for the session's employee id. The checkbox and the picker button are
		// disabled so the user cannot change it.
		if(!Permiso.ok(812))
		{
			chkIncluirOficina.setSelected(false);
			chkIncluirOficina.setEnabled(false);
                        try
                        {
			vendedor = AppContext.CatalogService.findSeller(AppContext.Session,
                                         AppContext.Session.idEmpleado);
                        }
                        catch(Exception ex)
                        {
                            UtilI.showError(this, ex);
                            // Returns before UtilI.showWindow, leaving the seller filter unlocked and
                            // unset.
                            return;
                        }
			// vendedor is assigned before chkVendedor is checked so that
			// chkVendedorItemStateChanged keeps the box selected.
			txtVendedor.setText(vendedor.user.name);
			chkVendedor.setSelected(true);
			chkVendedor.setEnabled(false);
			btnVendedor.setEnabled(false);
		}

		UtilI.showWindow(this);
	}

	/**
	 * Runs after every query, every settled selection change and every key release in the notes
	 * table. Export needs a result. Delete needs a selected row and a last query run with the
	 * 'pendientes' billing filter, because estadoNotaSeleccionado holds that filter value, not the
	 * row's own state.
	 */
	final void updateButtons()
	{
		btnExportar.setEnabled(resultados != null);

		int iFilaSeleccionada = tblNotas.getSelectedRow();
		btnBorrarPendientes.setEnabled(iFilaSeleccionada != -1 &&
		                               estadoNotaSeleccionado == NotaVenta.PENDING);
	}

	// carga la nota de venta seleccionada y muestra sus detalles
	final void loadSelectedNote()
	{
		int iFilaSeleccionada = tblNotas.getSelectedRow();

		// With no result yet or no selected row, the cached note is dropped and the detail table
		// is refilled with nothing.
		if(resultados == null || iFilaSeleccionada == -1)
		{
			notaSeleccionada = null;
			showDetails();
			return;
		}

		// Column 1 of a report row holds the note id. The document type is always NOTA_VENTA in
		// this listing.
		long lIdNota = resultados.getLong(iFilaSeleccionada, 1);
		int iCodDocumento = DocumentTypes.NOTA_VENTA;

		// Skips the service call when the cached note already matches the row. Repeated events for
		// the same row therefore do not reload the note.
		if(notaSeleccionada != null &&
		   notaSeleccionada.id == lIdNota &&
		   notaSeleccionada.documentType == iCodDocumento)
			return;

		try
		{
			// The fetched note replaces the cache only on success. The catch below clears the
			// cache, so a failed load never leaves a stale note behind.
			notaSeleccionada = AppContext.DataAccess.getSalesNote(
                                        AppContext.Session, lIdNota, iCodDocumento);
		}
		catch(Exception ex)
		{
                    // notaSeleccionada and the detail table are cleared.
                    notaSeleccionada = null;
                    showDetails();
                    UtilI.showError(this, ex);
                    return;
		}

		showDetails();
	}

	/**
	 * The detail table is driven only by notaSeleccionada: it gets that note's details, or null
	 * when no note is loaded.
	 */
	private void showDetails()
	{
		InvoiceHelper.loadDetailTable(this, tblDetalles, notaSeleccionada != null ?
		               notaSeleccionada.getDetails() : null, true);
	}

	/**
	 * Creates every component, lays out the filter area with absolute coordinates and registers
	 * this dialog as the listener. Absolute coordinates are given as x, y, width and height, where
	 * -1 keeps the preferred size. It must run before any other use of the component fields, which
	 * start null.
	 */
	private void buildComponents()
	{
		grupoAprobacion = new ButtonGroup();
		grupoFacturacion = new ButtonGroup();
		pnlNorte = new JPanel();
		pnlOpcionesTotales = new JPanel();
		scrResumen = new JScrollPane();
		tblResumen = new JTable();
		pnlCentroOpciones = new JPanel();
		pnlBotonesConsulta = new JPanel();
		pnlBotones = new JPanel();
		btnConsultar = new JButton();
		btnExportar = new JButton();
		pnlOpciones = new JPanel();
		chkIncluirOficina = new JCheckBox();
		lblEspacio = new JLabel();
		scrFiltros = new JScrollPane();
		pnlFiltros = new JPanel();
		btnVendedor = new JButton();
		btnCliente = new JButton();
		txtCliente = new JTextField();
		btnPeriodoEmision = new JButton();
		txtPeriodoEmision = new JTextField();
		txtVendedor = new JTextField();
		cmbOrdenamiento = new JComboBox<>();
		lblOrdenamiento = new JLabel();
		chkCliente = new JCheckBox();
		chkPeriodoEmision = new JCheckBox();
		chkVendedor = new JCheckBox();
		lblEstadoAprobacion = new JLabel();
		pnlAprobacion = new JPanel();
		rbOk = new JRadioButton();
		rbPorAprobar = new JRadioButton();
		rbRechazadas = new JRadioButton();
		rbTodasAprobacion = new JRadioButton();
		chkTipoCliente = new JCheckBox();
		txtTipoCliente = new JTextField();
		btnTipoCliente = new JButton();
		chkPeriodoEntrega = new JCheckBox();
		txtPeriodoEntrega = new JTextField();
		btnPeriodoEntrega = new JButton();
		btnBorrarPendientes = new JButton();
		pnlFacturacionEstado = new JPanel();
		pnlFacturacion = new JPanel();
		rbPendientes = new JRadioButton();
		rbEjecutadas = new JRadioButton();
		rbTodasFacturacion = new JRadioButton();
		lblEstadoFacturacion = new JLabel();
		pnlEstado = new JPanel();
		chkEstado = new JCheckBox();
		txtEstado = new JTextField();
		btnEstado = new JButton();
		txtSector = new JTextField();
		chkSectorDespacho = new JCheckBox();
		btnSector = new JButton();
		pnlNotas = new JPanel();
		scrNotas = new JScrollPane();
		tblNotas = new JTable();
		pnlDetalle = new JPanel();
		scrDetalle = new JScrollPane();
		tblDetalles = new JTable();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Listado de Notas de Venta");
		pnlNorte.setPreferredSize(new Dimension(770, 510));
		pnlNorte.setLayout(new BorderLayout());

		pnlOpcionesTotales.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", 0, 0, null, new Color(0, 0, 255)));
		pnlOpcionesTotales.setPreferredSize(new Dimension(484, 231));
		pnlOpcionesTotales.setLayout(new BorderLayout());

		scrResumen.setPreferredSize(new Dimension(235, 402));
		// The tables start with empty models. UtilI.fillTable fills the notes and totals tables
		// after a query, and InvoiceHelper fills the details table.
		tblResumen.setModel(new DefaultTableModel(new Object [][]
		{
			}, new String []
			{
			}));
		scrResumen.setViewportView(tblResumen);

		pnlOpcionesTotales.add(scrResumen, BorderLayout.EAST);

		pnlCentroOpciones.setLayout(new BorderLayout());

		pnlBotonesConsulta.setLayout(new BorderLayout());

		btnConsultar.setText("Consultar");
		btnConsultar.addActionListener(this);

		pnlBotones.add(btnConsultar);

		btnExportar.setText("Exportar");
		btnExportar.addActionListener(this);

		pnlBotones.add(btnExportar);

		pnlBotonesConsulta.add(pnlBotones, BorderLayout.WEST);

		// Office notes are included by default. initialize clears and disables this box when
		// permission 812 is missing.
		chkIncluirOficina.setSelected(true);
		chkIncluirOficina.setText("Incluir oficina");

		pnlOpciones.add(chkIncluirOficina);

		lblEspacio.setText("          ");

		pnlOpciones.add(lblEspacio);

		pnlBotonesConsulta.add(pnlOpciones, BorderLayout.EAST);

		pnlCentroOpciones.add(pnlBotonesConsulta, BorderLayout.SOUTH);

		scrFiltros.setBorder(null);
		pnlFiltros.setLayout(new AbsoluteLayout());

		btnVendedor.setText("...");
		btnVendedor.addActionListener(this);

		pnlFiltros.add(btnVendedor, new AbsoluteConstraints(423, 90, -1, -1));

		btnCliente.setText("...");
		btnCliente.addActionListener(this);

		pnlFiltros.add(btnCliente, new AbsoluteConstraints(423, 63, -1, -1));

		txtCliente.setEditable(false);
		pnlFiltros.add(txtCliente, new AbsoluteConstraints(135, 63, 288, -1));

		btnPeriodoEmision.setText("...");
		btnPeriodoEmision.addActionListener(this);

		pnlFiltros.add(btnPeriodoEmision, new AbsoluteConstraints(306, 36, -1, -1));

		txtPeriodoEmision.setEditable(false);
		pnlFiltros.add(txtPeriodoEmision, new AbsoluteConstraints(135, 36, 171, -1));

		txtVendedor.setEditable(false);
		pnlFiltros.add(txtVendedor, new AbsoluteConstraints(135, 90, 288, -1));

		// The position in this list is sent to listNotes as the ordering code. For example,
		// choosing "Cliente->Número" sends index 2, and "Número" sends 0.
		cmbOrdenamiento.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]
		{
			"Número", "Vendedor->Número", "Cliente->Número"
			}));
		pnlFiltros.add(cmbOrdenamiento, new AbsoluteConstraints(135, 9, 171, -1));

		lblOrdenamiento.setText("Ordenamiento");
		pnlFiltros.add(lblOrdenamiento, new AbsoluteConstraints(27, 9, -1, -1));

		chkCliente.setText("Cliente");
		chkCliente.addItemListener(this);

		pnlFiltros.add(chkCliente, new AbsoluteConstraints(9, 63, -1, -1));

		chkPeriodoEmision.setText("Período Emisión");
		chkPeriodoEmision.addItemListener(this);

		pnlFiltros.add(chkPeriodoEmision, new AbsoluteConstraints(9, 36, -1, -1));

		chkVendedor.setText("Vendedor");
		chkVendedor.addItemListener(this);

		pnlFiltros.add(chkVendedor, new AbsoluteConstraints(9, 90, -1, -1));

		lblEstadoAprobacion.setText("Estado Aprobación");
		pnlFiltros.add(lblEstadoAprobacion, new AbsoluteConstraints(27, 120, -1, -1));

		pnlAprobacion.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 1));

		// Approval defaults to "ok", so a first query sends DocumentKind.APPROVED. Choosing
		// "todas" leaves the approval argument at -1.
		grupoAprobacion.add(rbOk);
		rbOk.setSelected(true);
		rbOk.setText("ok");

		pnlAprobacion.add(rbOk);

		grupoAprobacion.add(rbPorAprobar);
		rbPorAprobar.setText("por aprobar");

		pnlAprobacion.add(rbPorAprobar);

		grupoAprobacion.add(rbRechazadas);
		rbRechazadas.setText("rechazadas");

		pnlAprobacion.add(rbRechazadas);

		grupoAprobacion.add(rbTodasAprobacion);
		rbTodasAprobacion.setText("todas");

		pnlAprobacion.add(rbTodasAprobacion);

		pnlFiltros.add(pnlAprobacion, new AbsoluteConstraints(135, 114, 351, 27));

		chkTipoCliente.setText("Tipo Cliente");
		chkTipoCliente.addItemListener(this);

		pnlFiltros.add(chkTipoCliente, new AbsoluteConstraints(9, 198, -1, -1));

		txtTipoCliente.setEditable(false);
		pnlFiltros.add(txtTipoCliente, new AbsoluteConstraints(135, 198, 171, -1));

		btnTipoCliente.setText("...");
		btnTipoCliente.addActionListener(this);

		pnlFiltros.add(btnTipoCliente, new AbsoluteConstraints(306, 198, -1, -1));

		chkPeriodoEntrega.setText("Período Entrega");
		chkPeriodoEntrega.addItemListener(this);

		pnlFiltros.add(chkPeriodoEntrega, new AbsoluteConstraints(9, 171, -1, -1));

		txtPeriodoEntrega.setEditable(false);
		pnlFiltros.add(txtPeriodoEntrega, new AbsoluteConstraints(135, 171, 171, -1));

		btnPeriodoEntrega.setText("...");
		btnPeriodoEntrega.addActionListener(this);

		pnlFiltros.add(btnPeriodoEntrega, new AbsoluteConstraints(306, 171, -1, -1));

		btnBorrarPendientes.setText("Borrar pend!");
		btnBorrarPendientes.addActionListener(this);

		pnlFiltros.add(btnBorrarPendientes, new AbsoluteConstraints(405, 9, -1, -1));

		pnlFacturacionEstado.setLayout(new AbsoluteLayout());

		pnlFacturacion.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 1));

		// Billing defaults to "todas", which leaves the billing argument at -1. With that default
		// the delete button stays disabled after a query.
		grupoFacturacion.add(rbPendientes);
		rbPendientes.setText("pendientes");

		pnlFacturacion.add(rbPendientes);

		grupoFacturacion.add(rbEjecutadas);
		rbEjecutadas.setText("ejecutadas");

		pnlFacturacion.add(rbEjecutadas);

		grupoFacturacion.add(rbTodasFacturacion);
		rbTodasFacturacion.setSelected(true);
		rbTodasFacturacion.setText("todas");

		pnlFacturacion.add(rbTodasFacturacion);

		pnlFacturacionEstado.add(pnlFacturacion, new AbsoluteConstraints(135, 5, 288, 27));

		lblEstadoFacturacion.setText("Estado Facturación");
		pnlFacturacionEstado.add(lblEstadoFacturacion, new AbsoluteConstraints(27, 9, -1, -1));

		// The billing row sits in its own absolute panel at y 135, between the approval row at 114
		// and the delivery period row at 171.
		pnlFiltros.add(pnlFacturacionEstado, new AbsoluteConstraints(0, 135, 459, 32));

		pnlEstado.setLayout(new AbsoluteLayout());

		chkEstado.setText("Estado");
		chkEstado.addItemListener(this);

		pnlEstado.add(chkEstado, new AbsoluteConstraints(9, 0, -1, -1));

		txtEstado.setEditable(false);
		pnlEstado.add(txtEstado, new AbsoluteConstraints(135, 0, 171, -1));

		btnEstado.setText("...");
		btnEstado.addActionListener(this);

		pnlEstado.add(btnEstado, new AbsoluteConstraints(306, 0, -1, -1));

		// The status row is placed at y 252, below the dispatch sector row at 225.
		pnlFiltros.add(pnlEstado, new AbsoluteConstraints(0, 252, 378, 27));

		txtSector.setEditable(false);
		pnlFiltros.add(txtSector, new AbsoluteConstraints(135, 225, 171, -1));

		chkSectorDespacho.setText("Sector Despacho");
		chkSectorDespacho.addItemListener(this);

		pnlFiltros.add(chkSectorDespacho, new AbsoluteConstraints(9, 225, -1, -1));

		btnSector.setText("...");
		btnSector.addActionListener(this);

		pnlFiltros.add(btnSector, new AbsoluteConstraints(306, 225, -1, -1));

		scrFiltros.setViewportView(pnlFiltros);

		pnlCentroOpciones.add(scrFiltros, java.awt.BorderLayout.CENTER);

		pnlOpcionesTotales.add(pnlCentroOpciones, java.awt.BorderLayout.CENTER);

		pnlNorte.add(pnlOpcionesTotales, java.awt.BorderLayout.NORTH);

		pnlNotas.setBorder(BorderFactory.createTitledBorder(null, "Notas de Venta", 0, 0, null, new Color(0, 0, 255)));
		pnlNotas.setLayout(new BorderLayout());

		tblNotas.setModel(new DefaultTableModel(new Object [][]
		{
			}, new String []
			{
			}));
		// The notes table's key releases refresh the buttons, and its clicks drive the
		// double-click detail dialog.
		tblNotas.addKeyListener(this);
		tblNotas.addMouseListener(this);
		scrNotas.setViewportView(tblNotas);

		pnlNotas.add(scrNotas, BorderLayout.CENTER);

		pnlNorte.add(pnlNotas, BorderLayout.CENTER);

		pnlDetalle.setBorder(BorderFactory.createTitledBorder(null, "Detalles de la Nota de Venta seleccionada", 0, 0, null, new Color(0, 0, 255)));
		pnlDetalle.setAlignmentX(0.0F);
		pnlDetalle.setAlignmentY(0.0F);
		pnlDetalle.setMaximumSize(new Dimension(Integer.MAX_VALUE, 155));
		pnlDetalle.setMinimumSize(new Dimension(35, 155));
		pnlDetalle.setPreferredSize(new Dimension(464, 115));
		pnlDetalle.setLayout(new BorderLayout());

		tblDetalles.setModel(new DefaultTableModel(new Object [][]
		{
			}, new String []
			{
			}));
		scrDetalle.setViewportView(tblDetalles);

		pnlDetalle.add(scrDetalle, BorderLayout.CENTER);

		pnlNorte.add(pnlDetalle, BorderLayout.SOUTH);

		getContentPane().add(pnlNorte, BorderLayout.CENTER);

		// pack sizes the dialog from the preferred sizes set above, starting from pnlNorte's 770
		// by 510.
		pack();
	}

	/**
	 * A source that matches none of the buttons is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent aeEvento)
	{
		if(aeEvento.getSource() == btnConsultar)
			btnConsultarActionPerformed(aeEvento);
		else if(aeEvento.getSource() == btnExportar)
			btnExportarActionPerformed(aeEvento);
		else if(aeEvento.getSource() == btnVendedor)
			btnVendedorActionPerformed(aeEvento);
		else if(aeEvento.getSource() == btnCliente)
			btnClienteActionPerformed(aeEvento);
		else if(aeEvento.getSource() == btnPeriodoEmision)
			btnPeriodoEmisionActionPerformed(aeEvento);
		else if(aeEvento.getSource() == btnTipoCliente)
			btnTipoClienteActionPerformed(aeEvento);
		else if(aeEvento.getSource() == btnPeriodoEntrega)
			btnPeriodoEntregaActionPerformed(aeEvento);
		else if(aeEvento.getSource() == btnBorrarPendientes)
			btnBorrarPendientesActionPerformed(aeEvento);
		else if(aeEvento.getSource() == btnEstado)
			btnEstadoActionPerformed(aeEvento);
		else if(aeEvento.getSource() == btnSector)
			btnSectorActionPerformed(aeEvento);
	}

	/**
	 * Only the filter checkboxes registered in buildComponents reach this method.
	 * chkIncluirOficina has no listener and is read directly by loadNotes.
	 */
	@Override
	public void itemStateChanged(ItemEvent ieEvento)
	{
		if(ieEvento.getSource() == chkCliente)
			chkClienteItemStateChanged(ieEvento);
		else if(ieEvento.getSource() == chkPeriodoEmision)
			chkPeriodoEmisionItemStateChanged(ieEvento);
		else if(ieEvento.getSource() == chkVendedor)
			chkVendedorItemStateChanged(ieEvento);
		else if(ieEvento.getSource() == chkTipoCliente)
			chkTipoClienteItemStateChanged(ieEvento);
		else if(ieEvento.getSource() == chkPeriodoEntrega)
			chkPeriodoEntregaItemStateChanged(ieEvento);
		else if(ieEvento.getSource() == chkEstado)
			chkEstadoItemStateChanged(ieEvento);
		else if(ieEvento.getSource() == chkSectorDespacho)
			chkSectorDespachoItemStateChanged(ieEvento);
	}

	@Override
	public void mouseClicked(MouseEvent meEvento)
	{
		if(meEvento.getSource() == tblNotas)
			tblNotasMouseClicked(meEvento);
	}

	@Override
	public void keyPressed(KeyEvent keEvento)
	{
	}

	/**
	 * Only key releases on the notes table are handled. The other key and mouse callbacks do
	 * nothing.
	 */
	@Override
	public void keyReleased(KeyEvent keEvento)
	{
		if(keEvento.getSource() == tblNotas)
			tblNotasKeyReleased(keEvento);
	}

	@Override
	public void mouseReleased(MouseEvent meEvento)
	{
	}

	@Override
	public void mouseEntered(MouseEvent meEvento)
	{
	}

	@Override
	public void mouseExited(MouseEvent meEvento)
	{
	}

	@Override
	public void keyTyped(KeyEvent keEvento)
	{
	}

	@Override
	public void mousePressed(MouseEvent meEvento)
	{
	}

	/**
	 * Unchecks the seller box while no seller is set. The other optional filters follow the same
	 * pattern, which lets loadNotes dereference a filter field whenever its box is checked.
	 */
	private void chkVendedorItemStateChanged(ItemEvent ieEvento)
	{
		if(vendedor == null)
			chkVendedor.setSelected(false);
	}

	/**
	 * A null pick leaves the current seller, its text and its checkbox untouched.
	 */
	private void btnVendedorActionPerformed(ActionEvent aeEvento)
	{
		SellerSelectionDialog vdSeleccion;

		vdSeleccion = new SellerSelectionDialog(this, true);
		if(vdSeleccion.getSelected() == null)
			return;

		// The seller is stored before the box is checked so its item listener does not undo the
		// check.
		vendedor = (Seller) vdSeleccion.getSelected();
		txtVendedor.setText(vendedor.user.name);
		chkVendedor.setSelected(true);
	}

	private void tblNotasMouseClicked(MouseEvent meEvento)
	{
		// Only a double-click with a loaded note opens the detail view. The view receives the
		// note's number and document type, and its second argument is false.
		if(meEvento.getClickCount() != 2 || notaSeleccionada == null)
			return;

		new NoteDetailDialog(this,
		                     false, notaSeleccionada.number,
		                     notaSeleccionada.documentType);
	}

	private void tblNotasKeyReleased(KeyEvent keEvento)
	{
		updateButtons();
	}

	/**
	 * Reachable only while Exportar is enabled, that is, once resultados holds a query result. The
	 * suggested file name is passed to the report's own exportar.
	 */
	private void btnExportarActionPerformed(ActionEvent aeEvento)
	{
		try
		{
			resultados.exportar(this, "Informe_ListadoNotasVenta.html");
		}
		catch(Exception ex)
		{
                   UtilI.showError(this, ex);
                   return;
		}
	}

	private void chkClienteItemStateChanged(ItemEvent ieEvento)
	{
		if(clienteFiltro == null)
			chkCliente.setSelected(false);
	}

	private void chkPeriodoEmisionItemStateChanged(ItemEvent ieEvento)
	{
		if(periodoEmision == null)
			chkPeriodoEmision.setSelected(false);
	}

	private void btnPeriodoEmisionActionPerformed(ActionEvent aeEvento)
	{
		VObtPeriodo prPeriodo;

		// The period picker starts from the current emission period. A null result means the user
		// made no change.
		prPeriodo = new VObtPeriodo(this, null, periodoEmision);
		if(prPeriodo.get() == null)
			return;

		periodoEmision = prPeriodo.get();
		txtPeriodoEmision.setText("" + periodoEmision);
		chkPeriodoEmision.setSelected(true);
	}

	private void btnConsultarActionPerformed(ActionEvent aeEvento)
	{
		loadNotes();
	}

	/**
	 * Turns the filter widgets into listNotes arguments, where -1 or a null period switches a
	 * filter off. Example: with 'pendientes', 'por aprobar' and the default emission period, it
	 * sends NotaVenta.PENDING for billing, DocumentKind.PENDING_APPROVAL for approval, perEmision
	 * set and every code -1. On failure, the previous result and tables stay as they were.
	 */
	private void loadNotes()
	{
		int iCodCliente = -1,
		    iCodVendedor = -1,
		    iEstadoAprobacion = -1,
		    iEstadoFacturacion = -1,
		    iCodEstado = -1,
		    iCodTipoCliente,
		    iCodSector,
		    iFiltroAdicional;
		Periodo perEmision = null;
		Periodo perEntrega = null;
		boolean bIncluirOficina = chkIncluirOficina.isSelected();

		// Checked boxes are read without null checks. The item listeners keep each checked box
		// paired with a non-null value.
		if(chkCliente.isSelected())
			iCodCliente = clienteFiltro.code;

		if(chkPeriodoEmision.isSelected())
			perEmision = periodoEmision;

		if(chkVendedor.isSelected())
			iCodVendedor = vendedor.user.code;

		iCodTipoCliente = -1;
		if(chkTipoCliente.isSelected())
			iCodTipoCliente = tipoCliente.code;

		iCodSector = -1;
		if(chkSectorDespacho.isSelected())
			iCodSector = sectorDespacho.code;

		// filtro que este listado no utiliza
		iFiltroAdicional = -1;

		if(rbPendientes.isSelected())
			iEstadoFacturacion = NotaVenta.PENDING;
		else if(rbEjecutadas.isSelected())
			iEstadoFacturacion = NotaVenta.EXECUTED;

		if(rbOk.isSelected())
			iEstadoAprobacion = DocumentKind.APPROVED;
		else if(rbPorAprobar.isSelected())
			iEstadoAprobacion = DocumentKind.PENDING_APPROVAL;
		else if(rbRechazadas.isSelected())
			iEstadoAprobacion = DocumentKind.REJECTED;

		if(chkEstado.isSelected())
			iCodEstado = estadoFiltro.id;

		if(chkPeriodoEntrega.isSelected())
			perEntrega = periodoEntrega;

		try
		{
			// The argument order matters: ordering index, seller, client, emission period,
			// customer type, sector, the extra filter, billing state, approval state, status,
			// delivery period and finally the office flag.
			resultados = AppContext.ReportService.listNotes(
                                AppContext.Session,
								cmbOrdenamiento.getSelectedIndex(),
								iCodVendedor,
								iCodCliente,
								perEmision, iCodTipoCliente, iCodSector, iFiltroAdicional,
								iEstadoFacturacion, iEstadoAprobacion, iCodEstado, perEntrega, bIncluirOficina);
		}
		catch(Exception ex)
		{
			UtilI.showError(this, ex);
			return;
		}

		// Recorded only after a successful query, so updateButtons judges the delete button by the
		// filter that produced the rows on screen.
		estadoNotaSeleccionado = iEstadoFacturacion;

		// One width per report column, ten in all. The totals table, filled from the same
		// Informe's totals, uses two.
		int anchos[] = {9, 7, 20, 5, 10, 15, 8, 10, 12, 4};
		UtilI.fillTable(tblNotas, anchos, resultados);
		// desplaza la tabla hasta las últimas filas
		scrNotas.getViewport().setViewPosition(new Point(0, 1000000));

		int anchosTotales[] = {60, 40};
		UtilI.fillTable(tblResumen, anchosTotales, resultados.getInfTotales());

		updateButtons();
	}

	private void btnClienteActionPerformed(ActionEvent aeEvento)
	{
		ClientSelectDialog cdSeleccion;

		// The client picker is created with two true flags. A null result keeps the previous
		// client filter.
		cdSeleccion = new ClientSelectDialog(this, true, true);
		if(cdSeleccion.getResult() == null)
			return;

		clienteFiltro = (Client) cdSeleccion.getResult();
		txtCliente.setText(clienteFiltro.name);
		chkCliente.setSelected(true);
	}

	private void chkTipoClienteItemStateChanged(ItemEvent ieEvento)
	{
		if(tipoCliente == null)
			chkTipoCliente.setSelected(false);
	}

	private void btnTipoClienteActionPerformed(ActionEvent aeEvento)
	{
		ClientSearchDialog sdSeleccion;

		// Customer types are chosen through ClientSearchDialog, and its selected item is cast to
		// CustomerType.
		sdSeleccion = new ClientSearchDialog(this, true);
		if(sdSeleccion.getSelectedItem() == null)
			return;

		tipoCliente = (CustomerType) sdSeleccion.getSelectedItem();
		txtTipoCliente.setText(tipoCliente.description);
		chkTipoCliente.setSelected(true);
	}

	private void chkPeriodoEntregaItemStateChanged(ItemEvent ieEvento)
	{
		if(periodoEntrega == null)
			chkPeriodoEntrega.setSelected(false);
	}

	private void btnPeriodoEntregaActionPerformed(ActionEvent aeEvento)
	{
		VObtPeriodo prPeriodo;

		// The delivery period works like the emission period, but it has no default, so its box
		// starts unchecked.
		prPeriodo = new VObtPeriodo(this, null, periodoEntrega);
		if(prPeriodo.get() == null)
			return;

		periodoEntrega = prPeriodo.get();
		txtPeriodoEntrega.setText("" + periodoEntrega);
		chkPeriodoEntrega.setSelected(true);
	}

	/**
	 * After confirmation, collects the note id in column 1 of every selected row and sends them
	 * all in one deleteNotes call. For example, selecting rows 0 and 3 sends a Vector of two Long
	 * ids. It then re-runs the query so the removed notes leave the table. On a service error
	 * nothing is reloaded.
	 */
	private void btnBorrarPendientesActionPerformed(ActionEvent aeEvento)
	{
		Vector vNotas;

		if(!UtilI.confirm(this, "Se ELIMINARÁN todas las seleccionadas pendientes. Está seguro?"))
			return;

		vNotas = new Vector();

		int filas[] = tblNotas.getSelectedRows();
		for(int iConta = 0; iConta < filas.length; iConta++)
		{
			int iIndice = filas[iConta];

			vNotas.add(Long.valueOf(resultados.getLong(iIndice, 1)));
		}

		try
		{
			AppContext.DataAccess.deleteNotes(
                                AppContext.Session, vNotas);
		}
		catch(Exception ex)
		{
                    UtilI.showError(this, ex);
                    return;
		}

		loadNotes();
		updateButtons();
	}

	/**
	 * Unlike the other guards, this one first checks that the box is selected, so an uncheck event
	 * never causes another setSelected call.
	 */
	private void chkEstadoItemStateChanged(ItemEvent ieEvento)
	{
		if(chkEstado.isSelected() && estadoFiltro == null)
			chkEstado.setSelected(false);
	}

	private void btnEstadoActionPerformed(ActionEvent aeEvento)
	{
		EstadoSelectDialog edDialogo;

		edDialogo = new EstadoSelectDialog(this, true);
		// This picker signals a cancel with index -1 rather than a null item.
		if(edDialogo.getSelectedIndex() == -1)
			return;

		estadoFiltro = edDialogo.getSelectedItem();
		txtEstado.setText(estadoFiltro.nombre);
		chkEstado.setSelected(true);
	}

	private void chkSectorDespachoItemStateChanged(ItemEvent ieEvento)
	{
		if(sectorDespacho == null)
			chkSectorDespacho.setSelected(false);
	}

	private void btnSectorActionPerformed(ActionEvent aeEvento)
	{
		SectorSelectDialog ssDialogo;

		ssDialogo = new SectorSelectDialog(this, true);
		if(ssDialogo.getSelectedEntity() == null)
			return;

		sectorDespacho = ssDialogo.getSelectedEntity();
		txtSector.setText(sectorDespacho.description);
		chkSectorDespacho.setSelected(true);
		updateButtons();
	}

	/**
	 * Filter values filled by the picker dialogs. loadNotes reads each one only while its checkbox
	 * is selected.
	 */
	private Client clienteFiltro;
	private Periodo periodoEmision;
	private Periodo periodoEntrega;
	private Seller vendedor;
	private CustomerType tipoCliente;
	private DispatchSector sectorDespacho;
	/**
	 * Billing filter of the last successful query, where -1 means 'todas'. updateButtons compares
	 * it with NotaVenta.PENDING.
	 */
	private int estadoNotaSeleccionado = -1;
	/**
	 * Last query result, null until the first query succeeds. Its rows are read by table row
	 * index, with column 1 as the note id.
	 */
	private Informe resultados;
	/**
	 * Note loaded for the selected row. loadSelectedNote reuses it while the id and document type
	 * still match.
	 */
	private NotaVenta notaSeleccionada;
	private JButton btnBorrarPendientes;
	private JButton btnCliente;
	private JButton btnConsultar;
	private JButton btnPeriodoEmision;
	private JButton btnEstado;
	private JButton btnExportar;
	private ButtonGroup grupoAprobacion;
	private ButtonGroup grupoFacturacion;
	private JButton btnPeriodoEntrega;
	private JButton btnSector;
	private JButton btnTipoCliente;
	private JButton btnVendedor;
	private JComboBox cmbOrdenamiento;
	private JCheckBox chkCliente;
	private JCheckBox chkEstado;
	private JCheckBox chkIncluirOficina;
	private JCheckBox chkPeriodoEmision;
	private JCheckBox chkPeriodoEntrega;
	private JCheckBox chkSectorDespacho;
	private JCheckBox chkTipoCliente;
	private JCheckBox chkVendedor;
	private JLabel lblEstadoAprobacion;
	private JLabel lblEstadoFacturacion;
	private JLabel lblOrdenamiento;
	private JLabel lblEspacio;
	private JPanel pnlNorte;
	private JPanel pnlOpciones;
	private JPanel pnlOpcionesTotales;
	private JPanel pnlNotas;
	private JPanel pnlAprobacion;
	private JPanel pnlBotonesConsulta;
	private JPanel pnlFacturacion;
	private JPanel pnlCentroOpciones;
	private JPanel pnlBotones;
	private JScrollPane scrResumen;
	private JScrollPane scrDetalle;
	private JScrollPane scrFiltros;
	private JPanel pnlDetalle;
	private JPanel pnlEstado;
	private JPanel pnlFacturacionEstado;
	private JPanel pnlFiltros;
	private JRadioButton rbOk;
	private JRadioButton rbEjecutadas;
	private JRadioButton rbPendientes;
	private JRadioButton rbTodasFacturacion;
	private JRadioButton rbTodasAprobacion;
	private JRadioButton rbPorAprobar;
	private JRadioButton rbRechazadas;
	private JScrollPane scrNotas;
	private JTable tblDetalles;
	private JTable tblNotas;
	private JTable tblResumen;
	private JTextField txtCliente;
	private JTextField txtEstado;
	private JTextField txtPeriodoEmision;
	private JTextField txtPeriodoEntrega;
	private JTextField txtSector;
	private JTextField txtTipoCliente;
	private JTextField txtVendedor;
}
