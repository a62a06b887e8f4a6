/*
 * Lists settlements from the report service, optionally filtered by a picked mandante and issue
 * period, with a totals table beside the filters and the selected settlement's lines below.
 * Nothing loads until Consultar, which replaces datosLiquidaciones and refills the list and
 * totals. Each settled selection change reaches cargarDetalle through
 * LiquidacionesSelectionListener; it fetches the settlement into the cached liquidacion and
 * redraws the detail with mostrarDetalle. A double click then opens that cached settlement. Picked
 * filter values stay in fields between queries and apply only while their checkboxes are ticked.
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.Invoice;
import facturacion.ent.Mandante;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class LiquidacionesDialog extends JDialog implements
	ActionListener, ItemListener, MouseListener
{
	/**
	 * Stays set when its checkbox is unticked, so ticking again reuses it without reopening the
	 * picker.
	 */
	private Mandante mandante;
	private Periodo periodoEmision;
	/**
	 * Null until a query succeeds, which keeps export disabled and the detail empty.
	 */
	private Informe datosLiquidaciones;
	/**
	 * Settlement fetched for the selected row. cargarDetalle reuses it while the row's id and type
	 * match, and abrirLiquidacion opens it.
	 */
	private Invoice liquidacion;
	private JButton btnConsultar, btnPeriodo, btnExportar, btnMandante;
	private JComboBox comboTipoIva;
	private JCheckBox chkMandante, chkPeriodoEmision;
	private JPanel panelPrincipal, panelFiltros, panelLiquidaciones, panelOpciones,
			panelDetalle, panelBotones;
	private JScrollPane scrollResumen, scrollDetalle, scrollLiquidaciones;
	private JTable tablaDetalle, tablaLiquidaciones, tablaResumen;

	private JTextField campoMandante, campoPeriodo;

	public LiquidacionesDialog(JFrame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();

		// The hidden combo keeps its first entry, so consultar always sends false for both IVA
		// flags.
		comboTipoIva.setVisible(false);

		// No query runs here, so all three tables stay empty until Consultar is pressed.
		tablaLiquidaciones.getSelectionModel().addListSelectionListener(new LiquidacionesSelectionListener(this));

		actualizarEstado();
		UtilI.showWindow(this);
	}

	final void actualizarEstado()
	{
		btnExportar.setEnabled(datosLiquidaciones != null);
	}

	// genera los componentes graficos al abrir dialogo
	private void initComponents()
	{
		panelPrincipal = new JPanel();
		panelOpciones = new JPanel();
		scrollResumen = new JScrollPane();
		tablaResumen = new JTable();
		panelFiltros = new JPanel();
		chkMandante = new JCheckBox();
		btnMandante = new JButton();
		campoMandante = new JTextField();
		btnPeriodo = new JButton();
		campoPeriodo = new JTextField();
		comboTipoIva = new JComboBox<>();
		chkPeriodoEmision = new JCheckBox();
		panelBotones = new JPanel();
		btnConsultar = new JButton();
		btnExportar = new JButton();
		panelLiquidaciones = new JPanel();
		scrollLiquidaciones = new JScrollPane();
		tablaLiquidaciones = new JTable();
		panelDetalle = new JPanel();
		scrollDetalle = new JScrollPane();
		tablaDetalle = new JTable();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Listado de Liquidaciones");
		panelPrincipal.setPreferredSize(new Dimension(776, 520));
		panelPrincipal.setLayout(new BoxLayout(panelPrincipal, BoxLayout.Y_AXIS));

		panelOpciones.setBorder(BorderFactory.createTitledBorder(
						null, "Opciones y Totales",
						TitledBorder.DEFAULT_JUSTIFICATION,
						TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
						new Color(0, 0, 255)));
		panelOpciones.setAlignmentX(0.0F);
		panelOpciones.setAlignmentY(0.0F);
		panelOpciones.setMaximumSize(new Dimension(2147483647, 154));
		panelOpciones.setMinimumSize(new Dimension(720, 154));
		panelOpciones.setPreferredSize(new Dimension(720, 154));
		panelOpciones.setLayout(new BorderLayout());

		scrollResumen.setPreferredSize(new Dimension(250, 402));

		tablaResumen
				.setModel(new DefaultTableModel(
						new Object[][]{},
						new String[]{}));
		scrollResumen.setViewportView(tablaResumen);

		panelOpciones.add(scrollResumen, BorderLayout.EAST);

		panelFiltros.setLayout(new AbsoluteLayout());

		chkMandante.setText("Mandante");
		// The item listeners let the checkboxes refuse a tick while no value has been picked.
		chkMandante.addItemListener(this);
		panelFiltros.add(chkMandante,
				new AbsoluteConstraints(18, 9, -1, -1));

		btnMandante.setText("...");
		btnMandante.addActionListener(this);
		panelFiltros.add(btnMandante,
				new AbsoluteConstraints(432, 9, -1, -1));

		// Both text fields are read-only and are filled only from the "..." pickers.
		campoMandante.setEditable(false);
		panelFiltros.add(campoMandante,
				new AbsoluteConstraints(144, 9, 288, -1));

		btnPeriodo.setText("...");
		btnPeriodo.addActionListener(this);
		panelFiltros.add(btnPeriodo,
				new AbsoluteConstraints(315, 36, -1, -1));

		campoPeriodo.setEditable(false);
		panelFiltros.add(campoPeriodo,
				new AbsoluteConstraints(144, 36, 171, -1));

		comboTipoIva.setModel(new DefaultComboBoxModel<>(new String[] {
			"- ver todo tipo -", "ver sólo C/IVA Retenido", "ver sólo S/IVA Retenido"}));
		panelFiltros.add(comboTipoIva,
				new AbsoluteConstraints(144, 63, 171, -1));

		chkPeriodoEmision.setText("Período Emisión");
		chkPeriodoEmision.addItemListener(this);
		panelFiltros.add(chkPeriodoEmision,
				new AbsoluteConstraints(18, 36, -1, -1));

		panelBotones.setLayout(new FlowLayout(FlowLayout.LEFT));

		btnConsultar.setText("Consultar");
		btnConsultar.addActionListener(this);
		panelBotones.add(btnConsultar);

		btnExportar.setText("Exportar");
		btnExportar.addActionListener(this);
		panelBotones.add(btnExportar);

		panelFiltros.add(panelBotones,
				new AbsoluteConstraints(0, 90, 351, 27));

		panelOpciones.add(panelFiltros, BorderLayout.WEST);

		panelPrincipal.add(panelOpciones);

		panelLiquidaciones.setBorder(BorderFactory.createTitledBorder(
			null, "Liquidaciones", TitledBorder.DEFAULT_JUSTIFICATION,
			TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
			new Color(0, 0, 255)));
		panelLiquidaciones.setAlignmentX(0.0F);
		panelLiquidaciones.setAlignmentY(0.0F);
		panelLiquidaciones.setMinimumSize(new Dimension(720, 100));
		panelLiquidaciones.setPreferredSize(new Dimension(720, 200));
		panelLiquidaciones.setLayout(new BorderLayout());

		tablaLiquidaciones.setModel(new DefaultTableModel(
				new Object[][] {}, new String[] {}));
		tablaLiquidaciones.addMouseListener(this);
		scrollLiquidaciones.setViewportView(tablaLiquidaciones);

		panelLiquidaciones.add(scrollLiquidaciones, BorderLayout.CENTER);

		panelPrincipal.add(panelLiquidaciones);

		panelDetalle.setBorder(BorderFactory.createTitledBorder(null,
			"Detalles de la Liquidación seleccionada", TitledBorder.DEFAULT_JUSTIFICATION,
			TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
			new Color(0, 0, 255)));
		panelDetalle.setAlignmentX(0.0F);
		panelDetalle.setAlignmentY(0.0F);
		panelDetalle.setMaximumSize(new Dimension(2147483647, 155));
		panelDetalle.setMinimumSize(new Dimension(720, 155));
		panelDetalle.setPreferredSize(new Dimension(720, 155));
		panelDetalle.setLayout(new BorderLayout());

		tablaDetalle.setModel(new DefaultTableModel(
				new Object[][] {}, new String[] {}));
		scrollDetalle.setViewportView(tablaDetalle);

		panelDetalle.add(scrollDetalle, BorderLayout.CENTER);

		panelPrincipal.add(panelDetalle);

		getContentPane().add(panelPrincipal, BorderLayout.CENTER);
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if(event.getSource() == btnMandante)
			seleccionarMandante(event);
		else if(event.getSource() == btnPeriodo)
			seleccionarPeriodo(event);
		else if(event.getSource() == btnConsultar)
			consultar(event);
		else if(event.getSource() == btnExportar)
			exportarInforme(event);
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		if(event.getSource() == chkMandante)
			alternarMandante(event);
		else if(event.getSource() == chkPeriodoEmision)
			alternarPeriodo(event);
	}

	@Override
	public void mouseClicked(MouseEvent event)
	{
		if(event.getSource() == tablaLiquidaciones)
			abrirLiquidacion(event);
	}

	@Override
	public void mouseEntered(MouseEvent event)
	{
	}

	@Override
	public void mouseExited(MouseEvent event)
	{
	}

	@Override
	public void mousePressed(MouseEvent event)
	{
	}

	@Override
	public void mouseReleased(MouseEvent event)
	{
	}

  // muestra informacion de la liquidacion seleccionada en la tabla liquidaciones
	final void cargarDetalle()
	{
		// With no data or no selection, the cache is cleared and the detail shows only titles. The
		// id comes from column 2 of the row data and the type from the "tipo" extra. When both
		// match the cache the fetch is skipped, and a failed fetch keeps the old cache and detail.
		int fila = tablaLiquidaciones.getSelectedRow();
		if(datosLiquidaciones == null || fila == -1) { // sin datos o sin fila seleccionada
			liquidacion = null;
			mostrarDetalle();
			return;
		}
		
		int docId = (Integer)datosLiquidaciones.get(fila, 2);
		int tipoDoc = (Integer)datosLiquidaciones.getExtra(fila, "tipo");
		if(liquidacion != null && liquidacion.id == docId && liquidacion.type == tipoDoc)
			return;

		try {
			liquidacion = AppContext.DataAccess.getFactura(AppContext.Session, docId);
		} catch(Exception e) {
			UtilI.showError(this, e);
			return;
		}
		
		mostrarDetalle();
	}
	
	/**
	 * Quantity and price get their own column types, and columns 0, 2 and 3 get number formatting.
	 * The widths 12/64/12/12 sum to 100, and a null settlement resets the table to titles only.
	 */
	private void mostrarDetalle()
	{
		final String t = "";

		String[] tituloCols = { "Cantidad", "Ítem(s)", "Precio U.", "Total" };

		Informe tabla = new Informe("", tituloCols);
		tabla.setTipoCol(0, Informe.COL_CANT);
		tabla.setTipoCol(2, Informe.COL_PREC);
		tabla.formatearCifras(new int[] { 0, 2, 3 });

		int[] anchos = { 12, 64, 12, 12 };
		
		if(liquidacion == null)
		{
			tablaDetalle.setModel(new DefaultTableModel(new Vector(), 
				Util.toVector(tituloCols)));
			UtilI.setColumnWidths(tablaDetalle, anchos, true);
			return;
		}
		
		Vector lineas = liquidacion.getLineas();
		Object[][] datos = new Object[lineas.size()][4];
		for(int i = 0; i < lineas.size(); i++) {
			DocumentLine linea = (DocumentLine)lineas.get(i);
			
			// Only type-0 lines show quantity and unit price; other line types leave those cells
			// blank, while description and total are always filled.
			if(linea.lineType == 0){
				datos[i][0] = linea.quantity;
				datos[i][2] = linea.unitPrice;
			}
			else
				datos[i][0] = datos[i][2] = t;
			
			datos[i][1] = linea.description;
			if(linea.productId != 0){ // se preocupa de verificar si ha sido alterado el texto en la linea
				String textoOrigen;
				
				// For example, a product named Flete on a line reading Flete extra shows as
				// (*)Flete extra. A failed name lookup aborts the whole refill, so the detail
				// table keeps its earlier contents.
				try {
					textoOrigen = AppContext.CatalogService.getProductName(AppContext.Session, linea.productId);
				}
				catch(Exception e){
					UtilI.showError(this, e);
					return;
				}
				
				if(!textoOrigen.equals(linea.description))
					datos[i][1] = "(*)" + linea.description;
			}
			datos[i][3] = linea.total;
		}
		
		tabla.setDatos(datos);
		
		UtilI.fillTable(tablaDetalle, anchos, tabla);
	}

  // doble-click sobre la tabla liquidaciones que abre en un nuevo dialogo la liquidacion seleccionada
	private void abrirLiquidacion(MouseEvent event)
	{
		if(event.getClickCount() != 2)
			return;
		
		// Uses the settlement cached by cargarDetalle rather than rereading the row, and opens
		// nothing when none is loaded.
		if(liquidacion == null)
			return;

		// InvoiceDialog looks the settlement up by its number and type.
		new InvoiceDialog(this, false, liquidacion.number, liquidacion.type);
	}

	private void exportarInforme(ActionEvent event)
	{
		try {
			// Reachable only when datosLiquidaciones is non-null, because the button is disabled
			// until then; failures show an error dialog.
			datosLiquidaciones.exportar(this, "Informe_ListadoLiquidaciones.html");
		} catch(Exception e) {
			UtilI.showError(this, e);
		}
	}

	private void alternarMandante(ItemEvent event)
	{
		// Untick is always allowed, but a tick is undone until a mandante has been picked.
		if(mandante == null)
			chkMandante.setSelected(false);
	}

	private void alternarPeriodo(ItemEvent event)
	{
		// Same rule for the period: a tick is undone while no period has been picked.
		if(periodoEmision == null)
			chkPeriodoEmision.setSelected(false);
	}

	private void seleccionarPeriodo(ActionEvent event)
	{
		// Passes the current period to VObtPeriodo. A null result means cancelled and changes
		// nothing. A pick shows its text and ticks the checkbox, which alternarPeriodo now allows.
		VObtPeriodo d = new VObtPeriodo(this, null, periodoEmision);
		
		if(d.get() == null)
			return;

		periodoEmision = d.get();
		campoPeriodo.setText("" + periodoEmision);
		chkPeriodoEmision.setSelected(true);
	}
	
	private void consultar(ActionEvent event)
	{
		// Unticked filters are sent as -1 and null. The local periodoEmision shadows the field, so
		// an unticked box sends null even after a pick. A failed query shows the error and keeps
		// the previous list and totals.
		int mandanteId = -1;
		Periodo periodoEmision = null;
		boolean conIva = comboTipoIva.getSelectedIndex() == 1;
		boolean sinIva = comboTipoIva.getSelectedIndex() == 2;
		if(chkMandante.isSelected())
			mandanteId = this.mandante.id;
		if(chkPeriodoEmision.isSelected())
			periodoEmision = this.periodoEmision;

		try {
			datosLiquidaciones = AppContext.ReportService.listadoLiquidaciones(AppContext.Session, 0, mandanteId,
				periodoEmision, conIva, sinIva);
		} catch(Exception e) {
			UtilI.showError(this, e);
			return;
		}
		
		// Ten widths for the list. The large y offset scrolls to the last rows. The totals come
		// from the same result's getInfTotales, with widths 63/37.
		final int[] anchos = { 6, 10, 9, 19, 11, 9, 9, 9, 9, 9 };
		UtilI.fillTable(tablaLiquidaciones, anchos, datosLiquidaciones);
		scrollLiquidaciones.getViewport().setViewPosition(new Point(0, 1000000));

		final int[] anchosResumen = { 63, 37 };
		UtilI.fillTable(tablaResumen, anchosResumen, datosLiquidaciones.getInfTotales());
		
		actualizarEstado();
	}

	private void seleccionarMandante(ActionEvent event)
	{
		// A null result means the picker was cancelled. Otherwise the mandante is kept, its name
		// shown and the checkbox ticked.
		MandanteSelectDialog dialogo = new MandanteSelectDialog(this, true);
		
		if(dialogo.getResult() == null)
			return;

		mandante = (Mandante)dialogo.getResult();
		campoMandante.setText(mandante.name);
		chkMandante.setSelected(true);
	}
}
