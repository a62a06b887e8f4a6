/*
 * Dialog that asks the application's report service for the warehouse-keeper listing and shows it
 * in two tables: the rows in tablaBodegueros and the totals in tablaTotales. The user picks a sort
 * order and, optionally, a warehouse through a chooser dialog. Consultar sends both to the service
 * and stores the returned Informe in reporte. That stored report is shared by the later actions:
 * exporting to HTML, copying e-mail addresses to the clipboard, and opening a keeper's detail on a
 * double click, which reads a hidden id from the same report row. The export and e-mail buttons
 * stay disabled until a query has succeeded.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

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

import reutil.Informe;
import reutil.UtilI;

public class ListadoBodegueros extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener
{
	/**
	 * Warehouse last picked in the chooser. It stays set after the checkbox is cleared, so ticking
	 * the box again reuses it.
	 */
	private facturacion.ent.Warehouse bodega;
	/**
	 * Result of the last successful query, null until then. Export, e-mail and detail read it, and
	 * the detail action matches the table's row index to the report row because the table is
	 * filled from this report.
	 */
	private Informe reporte;
	private JButton btnBodega;
	private JButton btnConsultar;
	private JButton btnExportar;
	private JButton btnEmails;
	private JComboBox comboOrdenamiento;
	private JCheckBox chkBodega;
	private JLabel lblOrdenamiento;
	private JPanel panelContenido;
	private JPanel panelOpciones;
	private JPanel panelListado;
	private JPanel panelFiltros;
	private JPanel panelBotones;
	private JScrollPane scrollTotales;
	private JScrollPane scrollListado;
	private JTable tablaBodegueros;
	private JTable tablaTotales;
	private JTextField txtBodega;

	/**
	 * Builds the form, then disables the report buttons because no report exists yet, and only
	 * then shows the dialog.
	 */
	public ListadoBodegueros(JFrame parent, boolean modal)
	{
		super(parent, modal);
		inicializarComponentes();
		habilitarBotones();
		UtilI.showWindow(this);
	}

	/**
	 * Export and e-mail both read the report, so they are enabled only while reporte is non-null.
	 */
	private void habilitarBotones()
	{
		btnExportar	.setEnabled(reporte != null);
		btnEmails	.setEnabled(reporte != null);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void inicializarComponentes() {

		panelContenido = new javax.swing.JPanel();
		panelOpciones = new javax.swing.JPanel();
		scrollTotales = new javax.swing.JScrollPane();
		tablaTotales = new javax.swing.JTable();
		panelFiltros = new javax.swing.JPanel();
		btnBodega = new javax.swing.JButton();
		txtBodega = new javax.swing.JTextField();
		comboOrdenamiento = new javax.swing.JComboBox();
		lblOrdenamiento = new javax.swing.JLabel();
		chkBodega = new javax.swing.JCheckBox();
		panelBotones = new javax.swing.JPanel();
		btnConsultar = new javax.swing.JButton();
		btnExportar = new javax.swing.JButton();
		btnEmails = new javax.swing.JButton();
		panelListado = new javax.swing.JPanel();
		scrollListado = new javax.swing.JScrollPane();
		tablaBodegueros = new javax.swing.JTable();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Listado de Bodegueros");

		panelContenido.setPreferredSize(new java.awt.Dimension(770, 510));
		panelContenido.setLayout(new java.awt.BorderLayout());

		panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
		panelOpciones.setPreferredSize(new java.awt.Dimension(484, 161));
		panelOpciones.setLayout(new java.awt.BorderLayout());

		scrollTotales.setPreferredSize(new java.awt.Dimension(235, 402));

		tablaTotales.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		scrollTotales.setViewportView(tablaTotales);

		panelOpciones.add(scrollTotales, java.awt.BorderLayout.EAST);

		panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		btnBodega.setText("...");
		btnBodega.addActionListener(this);
		panelFiltros.add(btnBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

		// Read-only, so the warehouse text changes only through the chooser button and always
		// matches bodega.
		txtBodega.setEditable(false);
		panelFiltros.add(txtBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 171, -1));

		// The selected index (0 Nombre, 1 RUT, 2 Código) is what consultar passes to the service
		// as its ordering argument.
		comboOrdenamiento.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Nombre", "RUT", "Código" }));
		panelFiltros.add(comboOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 153, -1));

		lblOrdenamiento.setText("Ordenamiento");
		panelFiltros.add(lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

		chkBodega.setText("Bodega");
		chkBodega.addItemListener(this);
		panelFiltros.add(chkBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

		panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 4));

		btnConsultar.setText("Consultar");
		btnConsultar.addActionListener(this);
		panelBotones.add(btnConsultar);

		btnExportar.setText("Exportar");
		btnExportar.addActionListener(this);
		panelBotones.add(btnExportar);

		btnEmails.setText("Lista de E-Mails...");
		btnEmails.addActionListener(this);
		panelBotones.add(btnEmails);

		panelFiltros.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 99, 486, 27));

		panelOpciones.add(panelFiltros, java.awt.BorderLayout.WEST);

		panelContenido.add(panelOpciones, java.awt.BorderLayout.NORTH);

		panelListado.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Bodegueros", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
		panelListado.setLayout(new java.awt.BorderLayout());

		tablaBodegueros.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		// Key releases and clicks on the result table are routed to this dialog's handlers.
		tablaBodegueros.addKeyListener(this);
		tablaBodegueros.addMouseListener(this);
		scrollListado.setViewportView(tablaBodegueros);

		panelListado.add(scrollListado, java.awt.BorderLayout.CENTER);

		panelContenido.add(panelListado, java.awt.BorderLayout.CENTER);

		getContentPane().add(panelContenido, java.awt.BorderLayout.CENTER);

		pack();
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Dispatches by comparing the event source with each button in turn.
		if (ae.getSource()==btnBodega)
			seleccionarBodega(ae);
		else if (ae.getSource()==btnConsultar)
			consultar(ae);
		else if (ae.getSource()==btnExportar)
			generarInforme(ae);
		else if (ae.getSource()==btnEmails)
			enviarEmails(ae);
	}

	@Override
	public void itemStateChanged(ItemEvent ie)
	{
		if (ie.getSource()==chkBodega)
			limpiarBodega(ie);
	}

	@Override
	public void keyPressed(KeyEvent ke){}

	@Override
	public void keyReleased(KeyEvent ke)
	{
		// Any key release in the table re-runs the button enabling, which depends only on whether
		// a report exists.
		if (ke.getSource()==tablaBodegueros)
			actualizarBotones(ke);
	}

	@Override
	public void keyTyped(KeyEvent ke){}

	@Override
	public void mouseClicked(MouseEvent me)
	{
		if (me.getSource()==tablaBodegueros)
			abrirDetalle(me);
	}

	@Override
	public void mouseEntered(MouseEvent me){}

	@Override
	public void mouseExited(MouseEvent me){}

	@Override
	public void mousePressed(MouseEvent me){}

	@Override
	public void mouseReleased(MouseEvent me){}

	private void enviarEmails(ActionEvent ae)
	{
		String emails = "";
		for (int r = 0 ; r < reporte.size() ; r++)
		{
			String email = ""+reporte.get(r, 5);
			if (email.length() == 0)
				continue;
			if (emails.length() == 0)
				emails += email;
			else emails += ", "+email;
		}
		// If copying to the clipboard throws, the list is shown in a text dialog instead and the
		// success message is skipped.
		try
		{
			UtilI.copyToClipboard(emails);
		}
		catch (Exception ex)
		{
			UtilI.showTextDialog(this, "E-mails de Bodegueros", emails);
			return;
		}
		UtilI.showMessage(this, "Los e-mails han sido copiados al portapapeles.");
	}

	private void abrirDetalle(MouseEvent me)
	{
		// Only double clicks open the detail; single clicks just select the row.
		if (me.getClickCount() != 2)
			return;
		int r = tablaBodegueros.getSelectedRow();
		// Before any query the table model has no rows, so nothing is selected and this returns
		// before reporte, still null, is read.
		if (r == -1)
			return;
		// The keeper id comes from the report's hidden "idBodeguero" value for the same row index
		// the table shows.
		new BodegueroDialog(this, false, reporte.getExtraInt(r, "idBodeguero").intValue(), false);
	}

	private void actualizarBotones(KeyEvent ke)
	{
		habilitarBotones();
	}

	private void generarInforme(ActionEvent ae)
	{
		try
		{
			reporte.exportar(this, "Informe_ListadoBodegueros.html");
		}
		catch (Exception ex)
		{
			UtilI.showError(this, ex);
		}
	}

	/**
	 * Runs on every checkbox change. With no warehouse chosen yet it forces the box back off, so
	 * the box can be on only while bodega is set, which consultar relies on when it reads
	 * bodega.id.
	 */
	private void limpiarBodega(ItemEvent ie)
	{
		if (bodega == null)
			chkBodega.setSelected(false);
	}

	private void seleccionarBodega(ActionEvent ae)
	{
		// A null result from the chooser leaves the previous warehouse and checkbox as they were.
		WarehouseSelectDialog warehouseDialog = new WarehouseSelectDialog(this, true);
		if (warehouseDialog.getResult() == null)
			return;
		bodega = (facturacion.ent.Warehouse) warehouseDialog.getResult();
		txtBodega.setText(""+bodega);
		// Choosing a warehouse turns the filter on at once.
		chkBodega.setSelected(true);
	}

	private void consultar(ActionEvent ae)
	{
		// -1 is sent when the warehouse filter is off; otherwise the chosen warehouse's id is
		// sent.
		int prm_idBodega = -1;
		if (chkBodega.isSelected())
			prm_idBodega = bodega.id;
		try
		{
			reporte = facturacion.app.AppContext.ReportService.listarBodegueros(facturacion.app.AppContext.Session, comboOrdenamiento.getSelectedIndex(), prm_idBodega);
		}
		catch (Exception ex)
		{
			// On failure the error is shown, and the previous report and tables are kept.
			UtilI.showError(this, ex);
			return;
		}
		// Per-column values for fillTable, six entries for the listing's columns; column 5 is the
		// one enviarEmails reads.
		int[] letrasCol = {9, 11, 38, 13, 9, 20};
		UtilI.fillTable(tablaBodegueros, letrasCol, reporte);
		int[] ltr = {60, 40};
		// The totals table is filled from the report's own totals section, with two columns.
		UtilI.fillTable(tablaTotales, ltr, reporte.getInfTotales());
		// Re-enables export and e-mail now that reporte holds a result.
		habilitarBotones();
	}
}
