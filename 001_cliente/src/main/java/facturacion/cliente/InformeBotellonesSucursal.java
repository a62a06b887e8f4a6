/*
 * Builds a dialog that queries per-sucursal totals and works like the per-client report. It uses
 * optional client, period and CustomerType filters plus an ordering, then fills a totals table and
 * a detail table from the returned Informe. Checkbox validators tie each filter to a non-null
 * field. The informe field set by consultar is the only source for export and for the double-click
 * that opens a client, so a successful query has to come first.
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

public class InformeBotellonesSucursal extends JDialog
    implements ActionListener, ItemListener, MouseListener {

	/**
	 * Kept after the box is unticked, so Cliente can be re-ticked without picking again.
	 */
	private Client cliente;
	private Periodo periodo;
	/**
	 * CustomerType chosen in ClientSearchDialog for the Tipo Cliente filter; never reset once
	 * picked.
	 */
	private CustomerType sucursal;
	/**
	 * Last successful report, or null before any; errors in consultar do not overwrite it.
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
	 * Component creation must precede actualizarEstado because that method uses btnExportar.
	 */
	public InformeBotellonesSucursal(JFrame frame, boolean modal) {
		super(frame, modal);
		initComponents();
		actualizarEstado();
		UtilI.showWindow(this);
	}

	/**
	 * Export stays disabled until a report exists; this is re-evaluated after every successful
	 * query.
	 */
	private void actualizarEstado() {

		btnExportar.setEnabled(informe != null);
	}

	/**
	 * Lays out the same form as the per-client report with fixed coordinates. Only the dialog
	 * title, the panel title and the ordering labels differ.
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
		setTitle("Informe de Botellones y Dispensadores por Sucursal Cliente");
		panelPrincipal.setPreferredSize(new Dimension(770, 510));
		panelPrincipal.setLayout(new BorderLayout());
		panelTotales.setBorder(BorderFactory.createTitledBorder(null, "Totales por Sucursal", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0,0,255)));
		panelTotales.setLayout(new BorderLayout());
		tablaTotales.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
		// The mouse listener goes on the totals table alone; double clicks there drive
		// abrirDetalle.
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
		// The selected index, 0 or 1, is passed to the service as the ordering code.
		comboOrdenamiento.setModel(new DefaultComboBoxModel<>(new String[]{"Cliente(nombre)->Sucursal", "Cliente(RUT)->Sucursal"}));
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

	private void validarPeriodo(ItemEvent event) {
		// Keeps the period box clear until a period has been chosen.
		if(periodo == null) {
			chkPeriodo.setSelected(false);
		}
	}

	private void validarCliente(ItemEvent event) {
		// Guards consultar from dereferencing a null cliente when Cliente is ticked.
		if(cliente == null) {
			chkCliente.setSelected(false);
		}
	}

	/**
	 * Enabled only once informe is non-null; any exception is reported through UtilI.showError.
	 */
	private void exportar(ActionEvent event) {
		try {
			informe.exportar(this, "Informe_TotBotYDispPorSucCliente.html");
		} catch (Exception e) {
			UtilI.showError(this, e);
		}
	}

	private void seleccionarPeriodo(ActionEvent event) {
		// Seeds the picker with the current period; a null answer is a cancel and leaves
		// everything unchanged.
		VObtPeriodo dlgPeriod = new VObtPeriodo(this, null, this.periodo);
		if(dlgPeriod.get() == null) {
			return;
		}

		// Assigning first matters: ticking the box fires validarPeriodo, which would untick it if
		// periodo were still null.
		this.periodo = dlgPeriod.get();
		this.txtPeriodo.setText("" + periodo);
		this.chkPeriodo.setSelected(true);
	}

	private void seleccionarCliente(ActionEvent event) {
		// Cancel gives a null result and returns early; a chosen client is stored, shown and its
		// filter ticked.
		ClientSelectDialog dlg = new ClientSelectDialog(this, true, true);
		if(dlg.getResult() == null) {
			return;
		}

		this.cliente = (Client)dlg.getResult();
		this.txtCliente.setText(cliente.name);
		this.chkCliente.setSelected(true);
	}

	/**
	 * A single click or a click with no selection does nothing.
	 */
	private void abrirDetalle(MouseEvent event) {
		 if(event.getClickCount() != 2) {
			return;
		}

		int fila = tablaTotales.getSelectedRow();
		if(fila == -1) {
			return;
		}

		// Rows here are per sucursal, but the drill-down still reads that row's IdCliente extra
		// and opens the client, not a sucursal.
		int idCliente = (int)informe.getExtra(fila, "IdCliente");
		new ClientDialog(this, false, idCliente, false);
	}

	/**
	 * Null period and -1 ids stand for unticked filters. For example, with Período and Tipo
	 * Cliente ticked, the call gets rango=periodo, idCliente=-1 and idSucursal=sucursal.id.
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
			// On failure the method returns before refilling, so the previous report and tables
			// stay on screen.
			this.informe = AppContext.ReportService.consultarTotalesPorSucursal(AppContext.Session, comboOrdenamiento.getSelectedIndex(), rango, idCliente, idSucursal);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		// Uses 14 widths here (11, 26, 14, then eleven 9s) against the per-client report's 13; the
		// detail table keeps the 60/40 pair.
		UtilI.fillTable(tablaTotales, new int[]{11,26,14,9,9,9,9,9,9,9,9,9,9,9}, informe, 740);
                UtilI.fillTable(tablaDetalle, new int[]{60, 40}, informe.getInfTotales());
		// Enables export for the report just loaded.
		actualizarEstado();
	}

        /**
         * Tipo Cliente is reverted to unticked while no CustomerType has been chosen.
         */
        private void validarTipoCliente(ItemEvent event) {
		if(sucursal == null) {
			this.chkTipoCliente.setSelected(false);
		}
	}

	/**
	 * The selected item from ClientSearchDialog is cast to CustomerType; null means no choice and
	 * keeps the old one.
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
