/*
 * Builds a dialog for querying per-client totals and shows them in two tables. The user can tick
 * optional filters for client, period and a CustomerType picked in a search dialog, and choose an
 * ordering. The filter values live in the fields cliente, periodo and sucursal. Each checkbox can
 * stay ticked only while its field is non-null, so consultar can read them. A successful query
 * stores its result in informe. That result feeds both tables, the Exportar button and the
 * double-click that opens a client, so Consultar must succeed before export or drill-down have
 * anything to work on.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class InformeBotellonesCliente extends JDialog
    implements ActionListener, ItemListener, MouseListener {

	/**
	 * Last client picked; it is kept when the box is unticked, so re-ticking Cliente reuses it
	 * without reopening the picker.
	 */
	private Client cliente;
	private Periodo periodo;
	/**
	 * CustomerType picked through ClientSearchDialog; it backs the Tipo Cliente filter and is
	 * never cleared once set.
	 */
	private CustomerType sucursal;
	/**
	 * Result of the last successful query, null until then; a failed query leaves the previous
	 * result in place.
	 */
	private Informe informe;
	private JButton btnSeleccionarCliente;
	private JButton btnConsultar;
	private JButton btnSeleccionarPeriodo;
	private JButton btnExportar;
	private ButtonGroup grupoBotones;
	private JButton btnSeleccionarSucursal;
	private JComboBox comboOrdenamiento;
	private JCheckBox chkCliente;
	private JCheckBox chkPeriodo;
	private JCheckBox chkTipoCliente;
	private JLabel lblOrdenamiento;
	private JPanel panelPrincipal;
	private JPanel panelTotales;
	private JPanel panelOpciones;
	private JPanel panelFormulario;
	private JPanel panelBotones;
	private JScrollPane scrollDetalle;
	private JScrollPane scrollTotales;
	private JTable tablaTotales;
	private JTable tablaDetalle;
	private JTextField txtCliente;
	private JTextField txtPeriodo;
	private JTextField txtSucursal;

	/**
	 * initComponents must run before actualizarEstado, which touches btnExportar; showWindow comes
	 * last so the dialog is complete when it appears.
	 */
	public InformeBotellonesCliente(JFrame frame, boolean modal) {
		super(frame, modal);
		initComponents();
		actualizarEstado();
		UtilI.showWindow(this);
	}

	/**
	 * Called at startup and after each successful query, so export is only clickable once informe
	 * holds a report.
	 */
	private void actualizarEstado() {

		btnExportar.setEnabled(informe != null);
	}

	/**
	 * Builds the layout: the totals table fills the centre and the options panel sits on top.
	 * Inside it, the form on the left uses fixed AbsoluteLayout coordinates and the detail table
	 * is on the right. Both tables start with empty models that consultar replaces.
	 */
	private void initComponents() {
		grupoBotones = new ButtonGroup();
		panelPrincipal = new JPanel();
		panelTotales = new JPanel();
		scrollTotales = new JScrollPane();
		tablaTotales = new JTable();
		panelOpciones = new JPanel();
		panelFormulario = new JPanel();
		btnSeleccionarCliente = new JButton();
		txtCliente = new JTextField();
		btnSeleccionarPeriodo = new JButton();
		txtPeriodo = new JTextField();
		chkPeriodo = new JCheckBox();
		chkCliente = new JCheckBox();
		comboOrdenamiento = new JComboBox<>();
		lblOrdenamiento = new JLabel();
		panelBotones = new JPanel();
		btnConsultar = new JButton();
		btnExportar = new JButton();
		txtSucursal = new JTextField();
		chkTipoCliente = new JCheckBox();
		btnSeleccionarSucursal = new JButton();
		scrollDetalle = new JScrollPane();
		tablaDetalle = new JTable();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Informe de Botellones y Dispensadores por Cliente");
		panelPrincipal.setPreferredSize(new Dimension(770, 510));
		panelPrincipal.setLayout(new BorderLayout());
		panelTotales.setBorder(BorderFactory.createTitledBorder(null, "Totales por Cliente", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0,0,255)));
		panelTotales.setLayout(new BorderLayout());
		tablaTotales.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
		// Only the totals table listens for clicks; double-clicking a row opens the detail for
		// that row's client.
		tablaTotales.addMouseListener(this);
		scrollTotales.setViewportView(tablaTotales);
		panelTotales.add(scrollTotales, BorderLayout.CENTER);
		panelPrincipal.add(panelTotales, BorderLayout.CENTER);
		panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0,0,255)));
		panelOpciones.setPreferredSize(new Dimension(673, 190));
		panelOpciones.setLayout(new BorderLayout());
		panelFormulario.setLayout(new AbsoluteLayout());
		btnSeleccionarCliente.setText("...");
		btnSeleccionarCliente.addActionListener(this);
		panelFormulario.add(btnSeleccionarCliente, new AbsoluteConstraints(414, 36, -1, -1));
		txtCliente.setEditable(false);
		panelFormulario.add(txtCliente, new AbsoluteConstraints(135, 36, 279, -1));
		btnSeleccionarPeriodo.setText("...");
		btnSeleccionarPeriodo.addActionListener(this);
		panelFormulario.add(btnSeleccionarPeriodo, new AbsoluteConstraints(306, 90, -1, -1));
		txtPeriodo.setEditable(false);
		panelFormulario.add(txtPeriodo, new AbsoluteConstraints(135, 90, 171, -1));
		chkPeriodo.setText("Período");
		chkPeriodo.addItemListener(this);
		panelFormulario.add(chkPeriodo, new AbsoluteConstraints(9, 90, -1, -1));
		chkCliente.setText("Cliente");
		chkCliente.addItemListener(this);
		panelFormulario.add(chkCliente, new AbsoluteConstraints(9, 36, -1, -1));
		// consultar sends the selected index (0 or 1) as the ordering, so reordering these entries
		// changes what is requested.
		comboOrdenamiento.setModel(new DefaultComboBoxModel<>(new String[]{"Cliente(nombre)", "Cliente(RUT)"}));
		panelFormulario.add(comboOrdenamiento, new AbsoluteConstraints(135, 9, 170, -1));
		lblOrdenamiento.setText("Ordenamiento");
		panelFormulario.add(lblOrdenamiento, new AbsoluteConstraints(27, 9, -1, -1));
		panelBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		btnConsultar.setText("Consultar");
		btnConsultar.addActionListener(this);
		panelBotones.add(btnConsultar);
		btnExportar.setText("Exportar");
		btnExportar.addActionListener(this);
		panelBotones.add(btnExportar);
		panelFormulario.add(panelBotones, new AbsoluteConstraints(0, 135, 270, 27));
		txtSucursal.setEditable(false);
		panelFormulario.add(txtSucursal, new AbsoluteConstraints(135, 63, 171, -1));
		chkTipoCliente.setText("Tipo Cliente");
		chkTipoCliente.addItemListener(this);
		panelFormulario.add(chkTipoCliente, new AbsoluteConstraints(9, 63, -1, -1));
		btnSeleccionarSucursal.setText("...");
		btnSeleccionarSucursal.addActionListener(this);
		panelFormulario.add(btnSeleccionarSucursal, new AbsoluteConstraints(306, 63, -1, -1));
		panelOpciones.add(panelFormulario, BorderLayout.WEST);
		scrollDetalle.setPreferredSize(new Dimension(225, 402));
		tablaDetalle.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
		scrollDetalle.setViewportView(tablaDetalle);
		panelOpciones.add(scrollDetalle, BorderLayout.EAST);
		panelPrincipal.add(panelOpciones, BorderLayout.NORTH);
		getContentPane().add(panelPrincipal, BorderLayout.CENTER);
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == btnSeleccionarCliente) {
			seleccionarCliente(event);
		} else if(event.getSource() == btnSeleccionarPeriodo) {
			seleccionarPeriodo(event);
		} else if(event.getSource() == btnConsultar) {
			consultar(event);
		} else if(event.getSource() == btnExportar) {
			exportar(event);
		} else if(event.getSource() == btnSeleccionarSucursal) {
			seleccionarSucursal(event);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		if(event.getSource() == chkPeriodo) {
			validarPeriodo(event);
		} else if(event.getSource() == chkCliente) {
			validarCliente(event);
		} else if(event.getSource() == chkTipoCliente) {
			validarTipoCliente(event);
		}
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		 if(event.getSource() == tablaTotales) {
			abrirDetalle(event);
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

	@Override
	public void mousePressed(MouseEvent event) {
	}

	@Override
	public void mouseReleased(MouseEvent event) {
	}

	/**
	 * Unchecking from inside the listener raises one more event, which sees the box already clear
	 * and changes nothing.
	 */
	private void validarPeriodo(ItemEvent event) {
		if(periodo == null) {
			chkPeriodo.setSelected(false);
		}
	}

	private void validarCliente(ItemEvent event) {
		// Without this, ticking Cliente before choosing one would make consultar read cliente.id
		// on null.
		if(cliente == null) {
			chkCliente.setSelected(false);
		}
	}

	/**
	 * Only reachable after a query, because actualizarEstado keeps the button disabled while
	 * informe is null; any failure is shown to the user.
	 */
	private void exportar(ActionEvent event) {
		try {
			informe.exportar(this, "Informe_TotBotYDispPorCliente.html");
		} catch (Exception e) {
			UtilI.showError(this, e);
		}
	}

	private void seleccionarPeriodo(ActionEvent event) {
		// Opens the period picker seeded with the current periodo; a null result means cancel and
		// keeps the old period.
		VObtPeriodo dlgPeriod = new VObtPeriodo(this, null, this.periodo);
		if(dlgPeriod.get() == null) {
			return;
		}

		// The field is assigned before the box is ticked, so the validator triggered by
		// setSelected(true) finds a non-null period and keeps the tick.
		this.periodo = dlgPeriod.get();
		this.txtPeriodo.setText("" + periodo);
		this.chkPeriodo.setSelected(true);
	}

	private void seleccionarCliente(ActionEvent event) {
		// A null result is treated as cancel; otherwise the result is cast to Client and shown by
		// name.
		ClientSelectDialog dlg = new ClientSelectDialog(this, true, true);
		if(dlg.getResult() == null) {
			return;
		}

		this.cliente = (Client)dlg.getResult();
		this.txtCliente.setText(cliente.name);
		this.chkCliente.setSelected(true);
	}

	/**
	 * Acts only on double clicks that land on a selected row. The view row index is used directly
	 * as the row index into informe to fetch its IdCliente extra.
	 */
	private void abrirDetalle(MouseEvent event) {
		 if(event.getClickCount() != 2) {
			return;
		}

		int fila = tablaTotales.getSelectedRow();
		if(fila == -1) {
			return;
		}

		int idCliente = (int)informe.getExtra(fila, "IdCliente");
		// Opens the client dialog non-modal, so the report stays usable behind it.
		new ClientDialog(this, false, idCliente, false);
	}

	/**
	 * Unticked filters are sent as null (period) or -1 (ids). For example, with only Cliente
	 * ticked, the call gets rango=null, idCliente=cliente.id and idSucursal=-1.
	 */
	private void consultar(ActionEvent event) {
		Periodo rango = null;
		int idCliente = -1;
		if(chkPeriodo.isSelected()) {
			rango = periodo;
		}

		if(chkCliente.isSelected()) {
			idCliente = cliente.id;
		}

                int idSucursal = -1;
                if(chkTipoCliente.isSelected()) {
                        idSucursal = sucursal.id;
                }
		try {
			// A thrown exception skips both table fills and actualizarEstado, so the tables and
			// informe keep the last good report.
			this.informe = AppContext.ReportService.consultarTotalesPorCliente(AppContext.Session, comboOrdenamiento.getSelectedIndex(), rango, idCliente, idSucursal);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		// Gives 13 widths (11, 28, then eleven 9s) plus 740 for the totals table, and a 60/40 pair
		// for the totals detail returned by getInfTotales.
		UtilI.fillTable(tablaTotales, new int[]{11,28,9,9,9,9,9,9,9,9,9,9,9}, informe, 740);
                UtilI.fillTable(tablaDetalle, new int[]{60, 40}, informe.getInfTotales());
		// Re-enables export now that informe is set.
		actualizarEstado();
	}

        /**
         * Same guard as the other validators: Tipo Cliente cannot stay ticked until a CustomerType
         * has been picked.
         */
        private void validarTipoCliente(ItemEvent event) {
		if(sucursal == null) {
			this.chkTipoCliente.setSelected(false);
		}
	}

	/**
	 * The search dialog's selected item is cast to CustomerType; null means nothing was chosen and
	 * the previous choice stays.
	 */
	private void seleccionarSucursal(ActionEvent event) {
		ClientSearchDialog dlg = new ClientSearchDialog(this, true);
		if(dlg.getSelectedItem() == null) {
			return;
		}

		this.sucursal = (CustomerType)dlg.getSelectedItem();
		this.txtSucursal.setText(sucursal.name);
		this.chkTipoCliente.setSelected(true);
	}

}
