/*
 * Shows a dialog that lists factored cheques, with a totals table and optional filters by client,
 * factoring supplier and three date periods. Each filter value is chosen through a selection
 * dialog, stored in a field, shown in a read-only text field, and then its checkbox is ticked. The
 * checkbox listeners untick any box whose value is still null, so a ticked box always has a value.
 * Consultar reads the ticked filters, the sort index and the uncollected-only box, and asks the
 * report service for an Informe. It keeps the result in listado, which then fills both tables and
 * is read again by export and by double-click on a row.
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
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
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.Supplier2;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Listado de cheques factorizados, con filtros por cliente, proveedor de factoring,
 * período de factoring, período de pago y período de fecha de cheque.
 */

public class ChequesFactorizadosDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

	/**
	 * Selected client; null until the first choice. Unticking chkCliente keeps it, so ticking the
	 * box again reuses the same client.
	 */
	private Client cliente;
	private Supplier2 proveedor;
	/**
	 * Factoring, payment and cheque-date periods. Each is set only by its own selection method and
	 * read by consultar only while its checkbox is ticked.
	 */
	private Periodo periodoFactoring;
	private Periodo periodoPago;
	private Periodo periodoCheque;
    /**
     * Last report returned by the service, or null before any successful query. It decides whether
     * export is enabled and maps table rows to payment ids.
     */
    private Informe listado;
	private JButton btnCliente;
	private JButton btnConsultar;
	private JButton btnPeriodoPago;
	private JButton btnExportar;
	private JButton btnPeriodoFactoring;
	private JButton btnProveedor;
	private JButton btnPeriodoCheque;
	private JComboBox cmbOrdenamiento;
	private JCheckBox chkCliente;
	private JCheckBox chkPeriodoPago;
	private JCheckBox chkPeriodoFactoring;
	private JCheckBox chkPeriodoCheque;
	private JCheckBox chkProveedor;
	private JCheckBox chkSoloNoCobrados;
	private JLabel lblOrdenamiento;
	private JPanel panelPrincipal;
	private JPanel panelOpciones;
	private JPanel panelCheques;
	private JPanel panelFiltros;
	private JPanel panelBotones;
	private JScrollPane scrollTotales;
	private JScrollPane scrollCheques;
	private JTable tablaCheques;
	private JTable tablaTotales;
	private JTextField txtCliente;
	private JTextField txtPeriodoPago;
	private JTextField txtPeriodoFactoring;
	private JTextField txtPeriodoCheque;
	private JTextField txtProveedor;

// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents


	public ChequesFactorizadosDialog(JFrame parent, boolean modal) {
		// Components must exist before updateExportState touches btnExportar. Because listado is
		// still null here, the dialog opens with export disabled.
		super(parent, modal);
		initComponents();
		updateExportState();
		UtilI.showWindow(this, 1018, -1);
    }


	/**
	 * Export is enabled exactly when a report is loaded. A failed query leaves the previous report
	 * in place, so the button stays as it was.
	 */
	private void updateExportState() {
		btnExportar.setEnabled((listado == null) ? false : true);
	}


    /**
     * Builds the options panel at the top, with the filters on the left and the totals on the
     * right, and the cheque table below. Each filter row puts its checkbox at x 9, its text field
     * at x 144, and its button where the field ends: 144 + 288 = 432, or 144 + 171 = 315.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
		panelPrincipal = new JPanel();
		panelOpciones = new JPanel();
		scrollTotales = new JScrollPane();
		tablaTotales = new JTable();
		panelFiltros = new JPanel();
		btnCliente = new JButton();
		txtCliente = new JTextField();
		btnPeriodoPago = new JButton();
		txtPeriodoPago = new JTextField();
		btnPeriodoCheque = new JButton();
		txtPeriodoCheque = new JTextField();
		cmbOrdenamiento = new JComboBox<>();
		lblOrdenamiento = new JLabel();
		chkCliente = new JCheckBox();
		chkPeriodoPago = new JCheckBox();
		chkPeriodoCheque = new JCheckBox();
		chkSoloNoCobrados = new JCheckBox();
		chkProveedor = new JCheckBox();
		txtProveedor = new JTextField();
		btnProveedor = new JButton();
		chkPeriodoFactoring = new JCheckBox();
		txtPeriodoFactoring = new JTextField();
		btnPeriodoFactoring = new JButton();
		panelBotones = new JPanel();
		btnConsultar = new JButton();
		btnExportar = new JButton();
		panelCheques = new JPanel();
		scrollCheques = new JScrollPane();
		tablaCheques = new JTable();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Listado de Cheques Factorizados");
		panelPrincipal.setPreferredSize(new Dimension(760, 510));
		panelPrincipal.setLayout(new BorderLayout());

		panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		panelOpciones.setAlignmentX(0.0F);
		panelOpciones.setAlignmentY(0.0F);
		panelOpciones.setMaximumSize(new Dimension(2147483647, 245));
		panelOpciones.setMinimumSize(new Dimension(493, 245));
		panelOpciones.setPreferredSize(new Dimension(493, 265));
		panelOpciones.setLayout(new BorderLayout());

		scrollTotales.setPreferredSize(new Dimension(230, 140));

		// Starts with no rows or columns. consultar fills it through UtilI.fillTable from the
		// report totals.
		tablaTotales.setModel(new DefaultTableModel(new Object[][] {

			},
			new String[] {

			}

		));
		scrollTotales.setViewportView(tablaTotales);

		panelOpciones.add(scrollTotales, BorderLayout.EAST);

		panelFiltros.setLayout(new AbsoluteLayout());

		btnCliente.setText("...");
		btnCliente.addActionListener(this);
		panelFiltros.add(btnCliente, new AbsoluteConstraints(432, 36, -1, -1));

		txtCliente.setEditable(false);
		panelFiltros.add(txtCliente, new AbsoluteConstraints(144, 36, 288, -1));

		btnPeriodoPago.setText("...");
		btnPeriodoPago.addActionListener(this);
		panelFiltros.add(btnPeriodoPago, new AbsoluteConstraints(315, 117, -1, -1));

		txtPeriodoPago.setEditable(false);
		panelFiltros.add(txtPeriodoPago, new AbsoluteConstraints(144, 117, 171, -1));

		btnPeriodoCheque.setText("...");
		btnPeriodoCheque.addActionListener(this);
		panelFiltros.add(btnPeriodoCheque, new AbsoluteConstraints(315, 144, -1, -1));

		txtPeriodoCheque.setEditable(false);
		panelFiltros.add(txtPeriodoCheque, new AbsoluteConstraints(144, 144, 171, -1));

		// consultar passes the selected index (0 to 4) straight to the service, so the order of
		// these entries decides which sort is requested.
		cmbOrdenamiento.setModel(new DefaultComboBoxModel<>(new String[] { "Fecha Cheque->Id", "Fecha Recibo->Id", "Id Pago", "Id Factoring->Id", "Monto" }));
		panelFiltros.add(cmbOrdenamiento, new AbsoluteConstraints(144, 9, 216, -1));

		lblOrdenamiento.setText("Ordenamiento");
		panelFiltros.add(lblOrdenamiento, new AbsoluteConstraints(27, 9, -1, -1));

		chkCliente.setText("Cliente");
		chkCliente.addItemListener(this);
		panelFiltros.add(chkCliente, new AbsoluteConstraints(9, 36, -1, -1));

		chkPeriodoPago.setText("Período Pago");
		chkPeriodoPago.addItemListener(this);
		panelFiltros.add(chkPeriodoPago, new AbsoluteConstraints(9, 117, -1, -1));

		chkPeriodoCheque.setText("Período F.Cheque");
		chkPeriodoCheque.addItemListener(this);
		panelFiltros.add(chkPeriodoCheque, new AbsoluteConstraints(9, 144, -1, -1));

		chkSoloNoCobrados.setText("Sólo NO marcados como cobrados");
		// This box has no item listener, so it can be ticked freely, unlike the filter boxes that
		// need a chosen value.
		panelFiltros.add(chkSoloNoCobrados, new AbsoluteConstraints(9, 171, -1, -1));

		chkProveedor.setText("Proveedor Fact.");
		chkProveedor.addItemListener(this);
		panelFiltros.add(chkProveedor, new AbsoluteConstraints(9, 63, -1, -1));

		txtProveedor.setEditable(false);
		panelFiltros.add(txtProveedor, new AbsoluteConstraints(144, 63, 288, -1));

		btnProveedor.setText("...");
		btnProveedor.addActionListener(this);
		panelFiltros.add(btnProveedor, new AbsoluteConstraints(432, 63, -1, -1));

		chkPeriodoFactoring.setText("Período Factoring");
		chkPeriodoFactoring.addItemListener(this);
		panelFiltros.add(chkPeriodoFactoring, new AbsoluteConstraints(9, 90, -1, -1));

		txtPeriodoFactoring.setEditable(false);
		panelFiltros.add(txtPeriodoFactoring, new AbsoluteConstraints(144, 90, 171, -1));

		btnPeriodoFactoring.setText("...");
		btnPeriodoFactoring.addActionListener(this);
		panelFiltros.add(btnPeriodoFactoring, new AbsoluteConstraints(315, 90, -1, -1));

		panelBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

		btnConsultar.setText("Consultar");
		btnConsultar.addActionListener(this);
		panelBotones.add(btnConsultar);

		btnExportar.setText("Exportar");
		btnExportar.addActionListener(this);
		panelBotones.add(btnExportar);

		// The button row sits at y 207, below the last checkbox row at y 171.
		panelFiltros.add(panelBotones, new AbsoluteConstraints(0, 207, 387, 27));

		panelOpciones.add(panelFiltros, BorderLayout.WEST);

		panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

		panelCheques.setBorder(BorderFactory.createTitledBorder(null, "Cheques", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		panelCheques.setAlignmentX(0.0F);
		panelCheques.setAlignmentY(0.0F);
		panelCheques.setLayout(new BorderLayout());

		tablaCheques.setModel(new DefaultTableModel(new Object[][] {

			},
			new String[] {

			}

		));
		// Double-clicks on a cheque row open the matching payment; see abrirDetalleCheque.
		tablaCheques.addMouseListener(this);
		scrollCheques.setViewportView(tablaCheques);

		panelCheques.add(scrollCheques, BorderLayout.CENTER);

		panelPrincipal.add(panelCheques, BorderLayout.CENTER);

		getContentPane().add(panelPrincipal, BorderLayout.CENTER);

		pack();
	}// </editor-fold>//GEN-END:initComponents



	/**
	 * This dialog is the single listener for all seven buttons. The source is matched by identity
	 * and sent to its handler.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		if (e.getSource() == btnCliente) {
			seleccionarCliente(e);
		}
		else if (e.getSource() == btnPeriodoPago) {
			seleccionarPeriodoPago(e);
		}
		else if (e.getSource() == btnPeriodoCheque) {
			seleccionarPeriodoCheque(e);
		}
		else if (e.getSource() == btnProveedor) {
			seleccionarProveedor(e);
		}
		else if (e.getSource() == btnPeriodoFactoring) {
			seleccionarPeriodoFactoring(e);
		}
		else if (e.getSource() == btnConsultar) {
			consultar(e);
		}
		else if (e.getSource() == btnExportar) {
			exportar(e);
		}
	}



	/**
	 * Handles the five filter checkboxes. Each handler unticks its box while the matching value is
	 * null.
	 */
	@Override
	public void itemStateChanged(java.awt.event.ItemEvent e) {
		if (e.getSource() == chkCliente) {
			onClienteItemChanged(e);
		}
		else if (e.getSource() == chkPeriodoPago) {
			onPeriodoPagoItemChanged(e);
		}
		else if (e.getSource() == chkPeriodoCheque) {
			onPeriodoChequeItemChanged(e);
		}
		else if (e.getSource() == chkProveedor) {
			onProveedorItemChanged(e);
		}
		else if (e.getSource() == chkPeriodoFactoring) {
			onPeriodoFactoringItemChanged(e);
		}
	}



	/**
	 * Only the cheque table has this listener. The other mouse callbacks below are left empty.
	 */
	@Override
	public void mouseClicked(java.awt.event.MouseEvent e) {
		if (e.getSource() == tablaCheques) {
			abrirDetalleCheque(e);
		}
	}



	@Override
	public void mouseEntered(java.awt.event.MouseEvent e) {
	}



	@Override
	public void mouseExited(java.awt.event.MouseEvent e) {
	}



	@Override
	public void mousePressed(java.awt.event.MouseEvent e) {
	}



	@Override
	public void mouseReleased(java.awt.event.MouseEvent e) {
	}





	/**
	 * Only a double-click on a selected row counts; a getSelectedRow result of -1 means no row is
	 * selected. The table row index is used directly as the listado row, and column 0 of that row
	 * holds the payment id.
	 */
	private void abrirDetalleCheque(MouseEvent e) {
		if (e.getClickCount() != 2) { return; }
		int r = tablaCheques.getSelectedRow();
		if (r == -1) { return; }

		// Obtengo el id de pago
		int idPago = listado.getInt(r, 0);
		// Abro el recibo
		new CustomerPaymentDialog(this, false, idPago);
	}





	/**
	 * Exporto el listado actual
	 */
	private void exportar(java.awt.event.ActionEvent evt) {
		// Exports the loaded report with a fixed default file name. Any failure is shown in an
		// error dialog and leaves the dialog state unchanged.
		try { listado.exportar(this, "Informe_ListadoChequesFactorizados.html"); }
		catch (Exception e) { UtilI.showError(this, e); return; }
	}



	/**
	 * Cambio de estado del item "cliente"
	 */
	private void onClienteItemChanged(java.awt.event.ItemEvent evt) {
		// Runs on both tick and untick. While no client exists it forces the box off. That
		// setSelected call fires another event, which sees the box already off and stops there.
		if (cliente == null) {
			chkCliente.setSelected(false);
		}
	}



	/**
	 * Cambio de estado del filtro "periodo pago"
	 */
	private void onPeriodoPagoItemChanged(java.awt.event.ItemEvent evt) {
		// Same rule for the payment period: the box cannot stay ticked without a period.
		if (periodoPago == null) {
			chkPeriodoPago.setSelected(false);
		}
	}



	/**
	 * Cambio de estado del filtro "periodo cheques"
	 */
	private void onPeriodoChequeItemChanged(java.awt.event.ItemEvent evt) {
		// Same rule for the cheque-date period.
		if (periodoCheque == null) {
			chkPeriodoCheque.setSelected(false);
		}
	}



	/**
	 * Selecciono el período de cheque
	 */
	private void seleccionarPeriodoCheque(java.awt.event.ActionEvent evt) {
		// Passes the current period to the picker. When get() returns null, nothing changes. The
		// period is stored before the box is ticked, so the item listener sees a value and keeps
		// the box on.
		VObtPeriodo p = new VObtPeriodo(this, null, periodoCheque);
		if (p.get() == null) { return; }
		periodoCheque = p.get();
		txtPeriodoCheque.setText("" + periodoCheque);
		chkPeriodoCheque.setSelected(true);
	}



	/**
	 * Selecciono el período de pago
	 */
	private void seleccionarPeriodoPago(java.awt.event.ActionEvent evt) {
		// Same flow for the payment period: the value is stored before setSelected(true),
		// otherwise onPeriodoPagoItemChanged would untick the box.
		VObtPeriodo p = new VObtPeriodo(this, null, periodoPago);
		if (p.get() == null) { return; }
		periodoPago = p.get();
		txtPeriodoPago.setText("" + periodoPago);
		chkPeriodoPago.setSelected(true);
	}









	/**
	 * Consulta
	 */
	private void consultar(java.awt.event.ActionEvent evt) {

		// -1 for an id and null for a period mean that filter is not applied. Each one is replaced
		// only when its checkbox is ticked.
		int idCliente = -1;
		int idProveedor = -1;
		Periodo pf = null;
		Periodo pp = null;
		Periodo pc = null;
		boolean soloNoCobrados = chkSoloNoCobrados.isSelected();
		// Always false from this dialog; it is sent to the service as is.
		boolean soloNoProcesados = false;

		// Filtro por cliente
		if (chkCliente.isSelected()) {
			// The listener invariant guarantees cliente is non-null while chkCliente is ticked.
			idCliente = cliente.id;
		}

		// Filtro por proveedor de factoring
		if (chkProveedor.isSelected()) {
			// Same guarantee for proveedor through onProveedorItemChanged.
			idProveedor = proveedor.id;
		}

		// Filtro por período de factoring
		if (chkPeriodoFactoring.isSelected()) {
			pf = periodoFactoring;
		}

		// Filtro por período de pago
		if (chkPeriodoPago.isSelected()) {
			pp = periodoPago;
		}

		// Filtro por período de cheque
		if (chkPeriodoCheque.isSelected()) {
			pc = periodoCheque;
		}

		// Rescato el listado
        try { listado = AppContext.ReportService.listarChequesFactorizados(AppContext.Session,
        										   cmbOrdenamiento.getSelectedIndex(),
        										   idCliente,
        										   idProveedor,
        										   pf, pp, pc,
        										   soloNoCobrados,
        										   soloNoProcesados); }
        catch (Exception e) { UtilI.showError(this, e); return; }

		// Inicializo la tabla
        int[] w = {7, 10, 3, 30, 14, 11, 10, 10, 11, 9};
        // Ten column weights for the cheque table, passed with the report to UtilI.fillTable. If
        // the service call throws, this step is never reached and the tables keep their previous
        // contents.
        UtilI.fillTable(tablaCheques, w, listado, 740);
        // Places the viewport at a very large vertical offset, aiming at the last rows of the
        // list.
        scrollCheques.getViewport().setViewPosition(new Point(0, 1000000));

        // Inicializo la tabla de totales
        int[] wT = {60, 40};
        // Two column weights, 60 and 40, for the totals table, filled from the report's totals.
        UtilI.fillTable(tablaTotales, wT, listado.getInfTotales());

		// Habilito / deshabilito el botón de exportar
		updateExportState();
	}




	/**
	 * Selección de cliente
	 */
	private void seleccionarCliente(ActionEvent evt) {

		// Diálogo de selección
		ClientSelectDialog clientDialog = new ClientSelectDialog(this, true);
		// The client dialog is created modal, and its result is read right after construction. A
		// null result leaves the previous client and checkbox untouched.
		if (clientDialog.getResult() == null) { return; }
        cliente = (Client) clientDialog.getResult();

		// Descripción
		txtCliente.setText(cliente.name);
		// Ticking after cliente is set lets onClienteItemChanged keep the box on.
		chkCliente.setSelected(true);
    }



	/**
	 * Cambio de estado del item "proveedor"
	 */
	private void onProveedorItemChanged(java.awt.event.ItemEvent evt) {
		if (proveedor == null) {
			chkProveedor.setSelected(false);
		}
	}




	/**
	 * Selección de proveedor
	 */
	private void seleccionarProveedor(ActionEvent evt) {

		// Diálogo de selección
		SupplierSelectDialog supplierDialog = new SupplierSelectDialog(this, true);
		// Same flow as the client choice, using getSelected. A null result leaves the previous
		// supplier in place.
		if (supplierDialog.getSelected() == null) { return; }
        proveedor = (Supplier2) supplierDialog.getSelected();

		// Descripción
		txtProveedor.setText(proveedor.name);
		// Ticked only after proveedor is set, so onProveedorItemChanged accepts it.
		chkProveedor.setSelected(true);
    }


	/**
	 * Cambio de estado del filtro de período de factoring
	 */
	private void onPeriodoFactoringItemChanged(java.awt.event.ItemEvent evt) {

		// Descarto si necesario
		if (periodoFactoring == null) {
			// Forces the factoring-period box off while no period has been chosen.
			chkPeriodoFactoring.setSelected(false);
			return;
		}
	}



	/**
	 * Selección del filtro de período de factoring
	 */
	private void seleccionarPeriodoFactoring(java.awt.event.ActionEvent evt) {
		// Passes the current factoring period to the picker. A null from get() keeps the old
		// period and checkbox state.
		VObtPeriodo p = new VObtPeriodo(this, null, periodoFactoring);
		if (p.get() == null) { return; }
		periodoFactoring = p.get();
		txtPeriodoFactoring.setText("" + periodoFactoring);
		// Storing the period first lets onPeriodoFactoringItemChanged keep this box ticked.
		chkPeriodoFactoring.setSelected(true);
	}






}
