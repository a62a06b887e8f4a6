/*
 * Builds a stock report form, sends the chosen filters to the report service and shows the
 * returned report in a stock table, with a second table for totals. The constructor calls
 * inicializarDatos, which builds the widgets, loads the initial price list, classification and
 * category, and then calls actualizarEstado. actualizarEstado keeps the enabled and visible states
 * of the options consistent and applies permission limits after most option changes.
 * consultarStock reads every control, checks the month fields, calls ReportService.generateStock,
 * and stores the result in datosStock along with the column widths it used. The row actions (stock
 * edit, detail, location, barcodes) index datosStock by the selected table row, so they depend on
 * a previous query.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.DatosIniciales2;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PriceList;
import facturacion.ent.Subcategory;
import facturacion.ent.Warehouse;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own action, item, mouse and mouse-motion listener for every interactive
 * widget. Events are routed to per-widget handlers by comparing the event source.
 */
public class StockReportDialog extends JDialog implements ActionListener, ItemListener, MouseListener, 
	MouseMotionListener 
{
	/**
	 * Set only by the warehouse dialog. consultarStock reads bodega.id only when chkBodega is
	 * selected, and chkBodega cannot stay selected while this is null.
	 */
	private Warehouse bodega;
	/**
	 * Its id is always sent to the report, even when sale prices are not shown.
	 */
	private PriceList listaPrecios;
	/**
	 * Taken from the initial data or the classification dialog; its id is always sent to the
	 * report.
	 */
	private Classification clasificacion;
	/**
	 * At most one of categoria and subcategoria is non-null: each assignment path sets one and
	 * leaves or clears the other. When both exist, consultarStock prefers categoria.
	 */
	private Category categoria;
	private Subcategory subcategoria;
	/**
	 * Stays null until the first successful query and is replaced on each one. Export, the row
	 * actions and the tooltip all read it.
	 */
	private Informe datosStock;
	/**
	 * Warehouse id of the last successful query, where -1 means all warehouses. Stock edits are
	 * saved against this id rather than the current checkbox state, so they match the rows on
	 * screen.
	 */
	private int bodegaId = -1;
	/**
	 * Widths last applied to tablaStock. They are reused to refill the table after an inline stock
	 * edit without querying again.
	 */
	private int[] columnasStock = null; // anchos de columnas de la tabla tablaStock

	/**
	 * If loading the initial data fails, the dialog is disposed and never shown.
	 */
	public StockReportDialog(JFrame frame, boolean modal)
	{
		super(frame, modal);
		if (!inicializarDatos()) { dispose(); return; }

		UtilI.showWindow(this); 
	}

	/**
	 * The third argument is not read. This constructor presets the month-based options and runs
	 * the query before the window is shown, at a fixed width of 1272.
	 */
	public StockReportDialog(JFrame frame, boolean modal, boolean preconsultar)
	{
		super(frame, modal);
		if (!inicializarDatos()) { dispose(); return; }

		// Presets 3 months of sales and 2 months of shortage, restricted to items with a shortage
		// or below minimum stock. Items with any stock sign are included, because the stock > 0
		// filter is cleared.
		chkStockMayorCero.setSelected(false);
		txtMesesVenta.setText("3");

		txtMesesFaltante.setText("2");
		chkBajoMinimoVendida.setSelected(true);
		chkSoloStockFaltante.setSelected(true);
		chkBajoStockMinimo.setSelected(true);
		
		consultarStock();
		
		UtilI.showWindow(this, 1272, -1); 
	}
	
	/**
	 * The widgets must be created before anything else here, since every widget field is null
	 * until crearComponentes runs. Returns false if the initial data cannot be loaded, after
	 * showing the error.
	 */
	private boolean inicializarDatos()
	{
		crearComponentes();
		tablaStock.getSelectionModel().addListSelectionListener(new ListenerSeleccionRespuestas(this));
		// The stock < 0 option is offered only when negative stock is enabled in the application
		// context.
		if (!AppContext.negativeStockEnabled) 
		  chkStockMenorCero.setVisible(false);		
		// This button starts hidden and nothing in this class makes it visible again.
		btnRecalcularHistorial.setVisible(false);
		
		DatosIniciales2 datosIniciales;
		try {
			// Initial data is loaded for the default branch of DocumentTypes.
			datosIniciales = AppContext.DataAccess.loadInitialData(AppContext.Session, DocumentTypes.defaultBranch.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return false;
		}
		
		// valores iniciales de lista de precios, clasificación y categoría
		listaPrecios = datosIniciales.listaPrecios;
		txtListaPrecios.setText(listaPrecios.name);

		clasificacion = datosIniciales.clasificacion;
		txtClasificacion.setText(clasificacion.name);

		// Any other sale mode keeps the "without VAT" default set in crearComponentes.
		if (datosIniciales.modoVenta == DocumentTypes.VENTA_CON_IVA)
		  rbVentaConIva.setSelected(true);
    
		// A preset subcategory takes precedence over a preset category. Either way the category
		// filter is locked on: the checkbox and its button are disabled, so the user cannot clear
		// or change it.
		if (datosIniciales.subcategoria != null)
		{
			subcategoria = datosIniciales.subcategoria;
			txtCategoria.setText(subcategoria.name);
			chkCategoria.setSelected(true);
			chkCategoria.setEnabled(false);
			btnCategoria.setEnabled(false);
		}
		else if (datosIniciales.categoria != null) 
		{
		  categoria = datosIniciales.categoria;
		  txtCategoria.setText(categoria.name);
		  chkCategoria.setSelected(true);
		  chkCategoria.setEnabled(false);
		  btnCategoria.setEnabled(false);
		}		
		
		// Selecting chkCodigoDesc afterwards fires its item handler, which makes the
		// code/description field editable and gives it focus.
		actualizarEstado();
		chkCodigoDesc.setSelected(true);
		
		return true;
	}

	/**
	 * Recomputes the enabled and visible state of the options from the current selections; it is
	 * called after option changes and after each query. The permission checks come last so they
	 * override earlier settings. Forcing rbVentaNo selected fires its item handler, which calls
	 * this method once more. That nested call finds rbVentaNo already selected, so no further
	 * event follows.
	 */
	final void actualizarEstado()
	{
		// Export needs a report, so it stays disabled until a query succeeds.
		btnExportar.setEnabled(datosStock != null);
		// With a single warehouse selected, the minimum-stock filter and the whole "Mostrar" panel
		// are hidden.
		chkStockMinimo.setVisible(!chkBodega.isSelected());		
		// lista de precios
		lblListaPrecios.setVisible(!rbVentaNo.isSelected());
		txtListaPrecios.setVisible(!rbVentaNo.isSelected());
		btnListaPrecios.setVisible(!rbVentaNo.isSelected());

		// Row actions are enabled only while a table row is selected.
		boolean hayElementoSeleccionado = (tablaStock.getSelectedRow() != -1);
		btnVerDetalle.setEnabled(hayElementoSeleccionado);
		btnAsignarUbicacion.setEnabled(hayElementoSeleccionado);
		itemImprimirCodigos.setEnabled(hayElementoSeleccionado);

		chkSoloStockFaltante.setEnabled(chkStockFaltante.isSelected());
		
		panelMostrar.setVisible(!chkBodega.isSelected());
		
		// Dependency chain: "duración de stock" enables sold quantity, stock shortage and
		// next-arrival date. Shortage enables "solo stock faltante", which in turn enables "bajo
		// stock mínimo".
		chkCantidadVendida.setEnabled(chkDuracionStock.isSelected());
		chkSoloCantidadVendida.setEnabled(chkCantidadVendida.isSelected() || chkDuracionStock.isSelected());
		
		chkStockFaltante.setEnabled(chkDuracionStock.isSelected());
		chkSoloStockFaltante.setEnabled(chkStockFaltante.isSelected());
		chkFechaProxLlegada.setEnabled(chkDuracionStock.isSelected());
		chkBajoStockMinimo.setEnabled(chkSoloStockFaltante.isSelected());

		// cosas que no tienen permiso no pueden hacerse
		if (!Permiso.ok(502))
		{
		  rbVentaNo.setSelected(true);
		  rbVentaSinIva.setEnabled(false);
		  rbVentaConIva.setEnabled(false);
		}
		if (!Permiso.ok(513))
		{
		  rbCostoNo.setSelected(true);
		  rbCosto.setEnabled(false);
		  rbUltCosto.setEnabled(false);
		}
		if (!Permiso.ok(505))
		  chkModificarStock.setEnabled(false);
		if (!Permiso.ok(103))
		  btnAsignarUbicacion.setEnabled(false);
		if (!Permiso.ok(528))
		  itemImprimirCodigos.setEnabled(false);
		
		// se muestra solo si tiene permiso
		if (!Permiso.ok(529))
		  panelMostrar.setVisible(false);
	}	

	/**
	 * Creates every widget, places the filter widgets in an absolute layout (x, y, width, height,
	 * with -1 meaning preferred size) and registers this dialog as their listener. It must run
	 * before any other method touches a widget field.
	 */
	private void crearComponentes()
	{
		grupoCosto = new ButtonGroup();
		grupoVenta = new ButtonGroup();
		menuPopup = new JPopupMenu();
		itemImprimirCodigos = new JMenuItem();
		grupoEstado = new ButtonGroup();
		grupoLlevaStock = new ButtonGroup();
		panelPrincipal = new JPanel();
		panelOpciones = new JPanel();
		scrollTotales = new JScrollPane();
		tablaTotales = new JTable();
		panelContenidoOpciones = new JPanel();
		scrollFiltros = new JScrollPane();
		panelFiltros = new JPanel();
		btnCategoria = new JButton();
		txtCategoria = new JTextField();
		txtBodega = new JTextField();
		btnBodega = new JButton();
		txtCodigoDesc = new JTextField();
		lblOrdenamiento = new JLabel();
		lblValoresCosto = new JLabel();
		chkBodega = new JCheckBox();
		chkCategoria = new JCheckBox();
		chkCodigoDesc = new JCheckBox();
		lblClasificacion = new JLabel();
		txtClasificacion = new JTextField();
		btnClasificacion = new JButton();
		comboOrdenamiento = new JComboBox();
		lblListaPrecios = new JLabel();
		txtListaPrecios = new JTextField();
		btnListaPrecios = new JButton();
		panelCosto = new JPanel();
		rbCostoNo = new JRadioButton();
		rbCosto = new JRadioButton();
		rbUltCosto = new JRadioButton();
		lblValoresVenta = new JLabel();
		panelVenta = new JPanel();
		rbVentaNo = new JRadioButton();
		rbVentaSinIva = new JRadioButton();
		rbVentaConIva = new JRadioButton();
		panelMostrar = new JPanel();
		panelCantidadVendida = new JPanel();
		chkCantidadVendida = new JCheckBox();
		panelMesesVenta = new JPanel();
		chkDuracionStock = new JCheckBox();
		txtMesesVenta = new JTextField();
		lblMesesVenta = new JLabel();
		lblMostrar = new JLabel();
		panelSoloVendido = new JPanel();
		chkSoloCantidadVendida = new JCheckBox();
		chkBajoMinimoVendida = new JCheckBox();
		panelDuracionStock = new JPanel();
		chkStockFaltante = new JCheckBox();
		txtMesesFaltante = new JTextField();
		lblMesesFaltante = new JLabel();
		panelFechaLlegada = new JPanel();
		chkFechaProxLlegada = new JCheckBox();
		panelStockFaltanteMinimo = new JPanel();
		chkSoloStockFaltante = new JCheckBox();
		chkBajoStockMinimo = new JCheckBox();
		panelFiltroStock = new JPanel();
		chkStockMayorCero = new JCheckBox();
		chkStockMinimo = new JCheckBox();
		chkStockMenorCero = new JCheckBox();
		chkStockMenorIgualCero = new JCheckBox();
		chkStockDistintoCero = new JCheckBox();
		rbLlevaNo = new JRadioButton();
		rbLlevaSi = new JRadioButton();
		lblLlevaStock = new JLabel();
		lblActivoInactivo = new JLabel();
		panelEstado = new JPanel();
		rbActivos = new JRadioButton();
		rbInactivos = new JRadioButton();
		rbAmbos = new JRadioButton();
		panelBotonesOpciones = new JPanel();
		btnConsultar = new JButton();
		btnExportar = new JButton();
		panelStock = new JPanel();
		scrollStock = new JScrollPane();
		tablaStock = new JTable();
		panelBotonesStock = new JPanel();
		btnVerDetalle = new JButton();
		chkModificarStock = new JCheckBox();
		btnRecalcularHistorial = new JButton();
		btnAsignarUbicacion = new JButton();
		btnMenu = new JButton();
		itemImprimirCodigos.setText("imprimir códigos de barra");
		itemImprimirCodigos.addActionListener(this);
		
		// The popup holds the barcode printing item; it is opened from btnMenu on mouse press.
		menuPopup.add(itemImprimirCodigos);
		
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Stock de Productos");
		panelPrincipal.setPreferredSize(new Dimension(770, 510));
		panelPrincipal.setLayout(new BorderLayout());
		
		panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
		panelOpciones.setMaximumSize(new Dimension(Integer.MAX_VALUE, 220));
		panelOpciones.setMinimumSize(new Dimension(475, 220));
		panelOpciones.setPreferredSize(new Dimension(475, 277));
		panelOpciones.setLayout(new BorderLayout());
		
		scrollTotales.setPreferredSize(new Dimension(225, 402));
		// Both tables start with an empty model; consultarStock replaces their contents through
		// UtilI.fillTable.
		tablaTotales.setModel(new DefaultTableModel(
		  new Object[][] {}, new String[] {}));
		scrollTotales.setViewportView(tablaTotales);
		panelOpciones.add(scrollTotales, BorderLayout.EAST);
		
		panelContenidoOpciones.setLayout(new BorderLayout());
		
		scrollFiltros.setBorder(null);
		scrollFiltros.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		
		panelFiltros.setLayout(new AbsoluteLayout());
		
		btnCategoria.setText("...");
		btnCategoria.addActionListener(this);
		panelFiltros.add(btnCategoria, new AbsoluteConstraints(414, 90, -1, -1));
		
		txtCategoria.setEditable(false);
		panelFiltros.add(txtCategoria, new AbsoluteConstraints(135, 90, 279, -1));
		
		txtBodega.setEditable(false);
		panelFiltros.add(txtBodega, new AbsoluteConstraints(135, 63, 135, -1));
		
		btnBodega.setText("...");
		btnBodega.addActionListener(this);
		panelFiltros.add(btnBodega, new AbsoluteConstraints(270, 63, -1, -1));
		
		// The field starts read-only until chkCodigoDesc is checked. Pressing Enter in it runs the
		// query.
		txtCodigoDesc.setEditable(false);
		txtCodigoDesc.addActionListener(this);
		panelFiltros.add(txtCodigoDesc, new AbsoluteConstraints(135, 117, 135, -1));
		
		lblOrdenamiento.setText("Ordenamiento");
		panelFiltros.add(lblOrdenamiento, new AbsoluteConstraints(27, 9, -1, -1));
		
		lblValoresCosto.setText("Valores de Costo:");
		panelFiltros.add(lblValoresCosto, new AbsoluteConstraints(18, 176, -1, -1));
		
		chkBodega.setText("Bodega");
		chkBodega.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		chkBodega.setMargin(new Insets(0, 0, 0, 0));
		chkBodega.addItemListener(this);
		panelFiltros.add(chkBodega, new AbsoluteConstraints(9, 63, -1, -1));
		
		chkCategoria.setText("Categoría");
		chkCategoria.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		chkCategoria.setMargin(new Insets(0, 0, 0, 0));
		chkCategoria.addItemListener(this);
		panelFiltros.add(chkCategoria, new AbsoluteConstraints(9, 90, -1, -1));
		
		chkCodigoDesc.setText("Código / Desc.");
		chkCodigoDesc.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		chkCodigoDesc.setMargin(new Insets(0, 0, 0, 0));
		chkCodigoDesc.addItemListener(this);
		panelFiltros.add(chkCodigoDesc, new AbsoluteConstraints(9, 117, -1, -1));
		
		lblClasificacion.setText("Clasificación");
		panelFiltros.add(lblClasificacion, new AbsoluteConstraints(27, 288, -1, -1));
		
		txtClasificacion.setEditable(false);
		panelFiltros.add(txtClasificacion, new AbsoluteConstraints(135, 288, 135, -1));
		
		btnClasificacion.setText("...");
		btnClasificacion.addActionListener(this);
		panelFiltros.add(btnClasificacion, new AbsoluteConstraints(270, 288, -1, -1));
		
		// The selected index of this combo is passed directly to generateStock as the ordering
		// code, so reordering these entries changes what is requested.
		comboOrdenamiento.setModel(new DefaultComboBoxModel(new String[] { "Producto (nombre)", 
		  "Producto (código)", "Categoría->SubCategoría->Producto(nombre)", "Categoría->SubCategoría->Producto(código)" }));
		panelFiltros.add(comboOrdenamiento, new AbsoluteConstraints(135, 9, 279, -1));
		
		lblListaPrecios.setText("Lista Precios");
		panelFiltros.add(lblListaPrecios, new AbsoluteConstraints(27, 36, -1, -1));
		
		txtListaPrecios.setEditable(false);
		panelFiltros.add(txtListaPrecios, new AbsoluteConstraints(135, 36, 135, -1));
		
		btnListaPrecios.setText("...");
		btnListaPrecios.addActionListener(this);
		panelFiltros.add(btnListaPrecios, new AbsoluteConstraints(270, 36, -1, -1));
		
		panelCosto.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 1));
		
		// Defaults: no cost, sale prices without VAT, active items only and "lleva stock" yes. The
		// month-based display options start checked.
		grupoCosto.add(rbCostoNo);
		rbCostoNo.setSelected(true);
		rbCostoNo.setText("NO");
		panelCosto.add(rbCostoNo);
		
		// Of the cost buttons, only rbCosto has an item listener. It only refreshes state when it
		// becomes selected.
		grupoCosto.add(rbCosto);
		rbCosto.setText("$ Costo");
		rbCosto.addItemListener(this);
		panelCosto.add(rbCosto);
		
		grupoCosto.add(rbUltCosto);
		rbUltCosto.setText("Ult.$ Costo");
		panelCosto.add(rbUltCosto);
		
		panelFiltros.add(panelCosto, new AbsoluteConstraints(117, 171, 387, 27));
		
		lblValoresVenta.setText("Valores de Venta:");
		panelFiltros.add(lblValoresVenta, new AbsoluteConstraints(18, 203, -1, -1));
		
		panelVenta.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));
		
		grupoVenta.add(rbVentaNo);
		rbVentaNo.setText("NO");
		rbVentaNo.addItemListener(this);
		panelVenta.add(rbVentaNo);
		
		grupoVenta.add(rbVentaSinIva);
		rbVentaSinIva.setSelected(true);
		rbVentaSinIva.setText("$ Venta s/IVA");
		rbVentaSinIva.addItemListener(this);
		panelVenta.add(rbVentaSinIva);
		
		grupoVenta.add(rbVentaConIva);
		rbVentaConIva.setText("$ Venta c/IVA");
		rbVentaConIva.addItemListener(this);
		panelVenta.add(rbVentaConIva);
			
		panelFiltros.add(panelVenta, new AbsoluteConstraints(117, 198, 324, 27));

		panelMostrar.setLayout(new AbsoluteLayout());

		panelCantidadVendida.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
		
		// chkCantidadVendida, chkDuracionStock and chkStockFaltante start selected and share the
		// months typed in the two fields beside them.
		chkCantidadVendida.setSelected(true);
		chkCantidadVendida.setText("cantidad vendida dichos meses");
		chkCantidadVendida.addItemListener(this);
		panelCantidadVendida.add(chkCantidadVendida);

		panelMostrar.add(panelCantidadVendida, new AbsoluteConstraints(36, 45, 423, 27));

		panelMesesVenta.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
		
		chkDuracionStock.setSelected(true);
		chkDuracionStock.setText("duración de stock según promedio de ventas en últimos");
		chkDuracionStock.addItemListener(this);
		panelMesesVenta.add(chkDuracionStock);

		txtMesesVenta.setPreferredSize(new Dimension(40, 20));
		txtMesesVenta.addActionListener(this);
		panelMesesVenta.add(txtMesesVenta);

		lblMesesVenta.setText("Meses");
		panelMesesVenta.add(lblMesesVenta);

		panelMostrar.add(panelMesesVenta, new AbsoluteConstraints(36, 18, 477, 27));

		lblMostrar.setText("Mostrar:");
		panelMostrar.add(lblMostrar, new AbsoluteConstraints(27, 0, -1, -1));

		panelSoloVendido.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
		
		chkSoloCantidadVendida.setSelected(true);
		chkSoloCantidadVendida.setText("sólo lo que tiene cantidad vendida en dichos meses");
		panelSoloVendido.add(chkSoloCantidadVendida);

		chkBajoMinimoVendida.setText("o bajo stock mínimo, si hay definido");
		panelSoloVendido.add(chkBajoMinimoVendida);

		panelMostrar.add(panelSoloVendido, new AbsoluteConstraints(36, 72, 603, 27));

		panelDuracionStock.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
		
		chkStockFaltante.setSelected(true);
		chkStockFaltante.setText("stock faltante para duración de al menos");
		chkStockFaltante.addItemListener(this);
		panelDuracionStock.add(chkStockFaltante);

		txtMesesFaltante.setPreferredSize(new Dimension(40, 20));
		txtMesesFaltante.addActionListener(this);
		panelDuracionStock.add(txtMesesFaltante);

		lblMesesFaltante.setText("Meses");
		panelDuracionStock.add(lblMesesFaltante);

		panelMostrar.add(panelDuracionStock, new AbsoluteConstraints(36, 99, 405, -1));

		panelFechaLlegada.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
		
		chkFechaProxLlegada.setText("mostrar fecha y cantidad próxima llegada importación");
		panelFechaLlegada.add(chkFechaProxLlegada);

		panelMostrar.add(panelFechaLlegada, new AbsoluteConstraints(36, 153, 405, -1));

		panelStockFaltanteMinimo.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
		
		chkSoloStockFaltante.setText("sólo lo que tiene stock faltante en la opción anterior");
		chkSoloStockFaltante.addItemListener(this);
		panelStockFaltanteMinimo.add(chkSoloStockFaltante);

		chkBajoStockMinimo.setText("o bajo stock mínimo, si hay definido");
		panelStockFaltanteMinimo.add(chkBajoStockMinimo);

		panelMostrar.add(panelStockFaltanteMinimo, new AbsoluteConstraints(36, 126, 603, -1));

		panelFiltros.add(panelMostrar, new AbsoluteConstraints(0, 315, 540, 180));
		
		panelFiltroStock.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		// The stock > 0 filter starts selected. The handlers further down clear it when a
		// conflicting filter is checked.
		chkStockMayorCero.setSelected(true);
		chkStockMayorCero.setText("con Stock > 0");
		chkStockMayorCero.addItemListener(this);
		panelFiltroStock.add(chkStockMayorCero);
		
		// This minimum-stock filter has no listener and is only read when querying.
		chkStockMinimo.setText("con Stock < Mínimo");
		panelFiltroStock.add(chkStockMinimo);
		
		chkStockMenorCero.setText("con Stock < 0");
		chkStockMenorCero.addItemListener(this);
		panelFiltroStock.add(chkStockMenorCero);
		
		chkStockMenorIgualCero.setText("con Stock <=0");
		chkStockMenorIgualCero.addItemListener(this);
		panelFiltroStock.add(chkStockMenorIgualCero);
		
		chkStockDistintoCero.setText("con Stock<>0");
		chkStockDistintoCero.addItemListener(this);
		panelFiltroStock.add(chkStockDistintoCero);
		
		panelFiltros.add(panelFiltroStock, new AbsoluteConstraints(0, 135, 531, 36));
		
		grupoLlevaStock.add(rbLlevaNo);
		rbLlevaNo.setText("NO");
		panelFiltros.add(rbLlevaNo, new AbsoluteConstraints(189, 252, -1, -1));
		
		grupoLlevaStock.add(rbLlevaSi);
		rbLlevaSi.setSelected(true);
		rbLlevaSi.setText("SÍ");
		panelFiltros.add(rbLlevaSi, new AbsoluteConstraints(126, 252, -1, -1));
		
		lblLlevaStock.setText("Lleva stock?");
		panelFiltros.add(lblLlevaStock, new AbsoluteConstraints(18, 256, -1, -1));
		
		lblActivoInactivo.setText("Activo/Inactivo :");
		panelFiltros.add(lblActivoInactivo, new AbsoluteConstraints(18, 229, -1, -1));
		
		panelEstado.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		
		grupoEstado.add(rbActivos);
		rbActivos.setSelected(true);
		rbActivos.setText("Activos");
		panelEstado.add(rbActivos);
		
		grupoEstado.add(rbInactivos);
		rbInactivos.setText("Inactivos");
		panelEstado.add(rbInactivos);
		
		grupoEstado.add(rbAmbos);
		rbAmbos.setText("Ambos");
		panelEstado.add(rbAmbos);
		
		panelFiltros.add(panelEstado, new AbsoluteConstraints(117, 225, 252, 27));
		
		scrollFiltros.setViewportView(panelFiltros);
		
		panelContenidoOpciones.add(scrollFiltros, BorderLayout.CENTER);
		
		panelBotonesOpciones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		
		btnConsultar.setText("Consultar");
		btnConsultar.addActionListener(this);
		panelBotonesOpciones.add(btnConsultar);
		
		btnExportar.setText("Exportar");
		btnExportar.addActionListener(this);
		panelBotonesOpciones.add(btnExportar);
		
		panelContenidoOpciones.add(panelBotonesOpciones, BorderLayout.SOUTH);
		
		panelOpciones.add(panelContenidoOpciones, BorderLayout.CENTER);
		
		panelPrincipal.add(panelOpciones, BorderLayout.NORTH);
		
		panelStock.setBorder(BorderFactory.createTitledBorder(null, "Stock", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255)));
		panelStock.setLayout(new BorderLayout());
		
		// Double click and mouse movement on the stock table drive the inline edit and the
		// long-name tooltip.
		tablaStock.setModel(new DefaultTableModel(
		  new Object[][] {}, new String[] {}));
		tablaStock.addMouseListener(this);
		tablaStock.addMouseMotionListener(this);
		scrollStock.setViewportView(tablaStock);
		
		panelStock.add(scrollStock, BorderLayout.CENTER);
		
		panelBotonesStock.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
		
		btnVerDetalle.setText("ver det.cpas");
		btnVerDetalle.addActionListener(this);
		panelBotonesStock.add(btnVerDetalle);
		
		chkModificarStock.setText("Al doble click, permitir modificar stock");
		panelBotonesStock.add(chkModificarStock);
		
		btnRecalcularHistorial.setText("recalcular historial de stock");
		btnRecalcularHistorial.addActionListener(this);
		panelBotonesStock.add(btnRecalcularHistorial);
		
		btnAsignarUbicacion.setText("asignar ubicación");
		btnAsignarUbicacion.addActionListener(this);
		panelBotonesStock.add(btnAsignarUbicacion);
		
		// The action listener on this button does nothing. The popup opens from the mouse-pressed
		// event instead.
		btnMenu.setText("...");
		btnMenu.addMouseListener(this);
		btnMenu.addActionListener(this);
		panelBotonesStock.add(btnMenu);
		
		panelStock.add(panelBotonesStock, BorderLayout.SOUTH);
		
		panelPrincipal.add(panelStock, BorderLayout.CENTER);
		
		getContentPane().add(panelPrincipal, BorderLayout.CENTER);
		
		pack();
	}	

	///// EVENTOS /////
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnCategoria) btnCategoriaActionPerformed(e);
		else if (e.getSource() == btnBodega) btnBodegaActionPerformed(e);			
		else if (e.getSource() == txtCodigoDesc) txtCodigoDescActionPerformed(e);
		else if (e.getSource() == btnClasificacion) btnClasificacionActionPerformed(e);
		else if (e.getSource() == btnListaPrecios) btnListaPreciosActionPerformed(e);
		else if (e.getSource() == txtMesesVenta) txtMesesVentaActionPerformed(e);
		else if (e.getSource() == txtMesesFaltante) txtMesesFaltanteActionPerformed(e);
		else if (e.getSource() == btnConsultar) btnConsultarActionPerformed(e);
		else if (e.getSource() == btnExportar) btnExportarActionPerformed(e);
		else if (e.getSource() == btnVerDetalle) btnVerDetalleActionPerformed(e);
		else if (e.getSource() == btnRecalcularHistorial) btnRecalcularHistorialActionPerformed(e);
		else if (e.getSource() == btnAsignarUbicacion) btnAsignarUbicacionActionPerformed(e);
		else if (e.getSource() == btnMenu) btnMenuActionPerformed(e);
		else if (e.getSource() == this.itemImprimirCodigos) itemImprimirCodigosActionPerformed(e);
	}
	
	/**
	 * Item events also fire for programmatic setSelected calls, so the handlers cascade. For
	 * example, unchecking chkDuracionStock clears chkStockFaltante, whose handler clears
	 * chkSoloStockFaltante, whose handler clears chkBajoStockMinimo.
	 */
	public void itemStateChanged(ItemEvent e) 
	{
		if (e.getSource() == chkBodega) chkBodegaItemStateChanged(e);
		else if (e.getSource() == chkCategoria) chkCategoriaItemStateChanged(e);
		else if (e.getSource() == chkCodigoDesc) chkCodigoDescItemStateChanged(e);
		else if (e.getSource() == rbCosto) rbCostoItemStateChanged(e);
		else if (e.getSource() == rbVentaNo) rbVentaNoItemStateChanged(e);
		else if (e.getSource() == rbVentaSinIva) rbVentaSinIvaItemStateChanged(e);
		else if (e.getSource() == rbVentaConIva) rbVentaConIvaItemStateChanged(e);
		else if (e.getSource() == chkCantidadVendida) chkCantidadVendidaItemStateChanged(e);
		else if (e.getSource() == chkDuracionStock) chkDuracionStockItemStateChanged(e);
		else if (e.getSource() == chkStockFaltante) chkStockFaltanteItemStateChanged(e);
		else if (e.getSource() == chkSoloStockFaltante) chkSoloStockFaltanteItemStateChanged(e);
		else if (e.getSource() == chkStockMayorCero) chkStockMayorCeroItemStateChanged(e);
		else if (e.getSource() == chkStockMenorCero) chkStockMenorCeroItemStateChanged(e);
		else if (e.getSource() == chkStockMenorIgualCero) chkStockMenorIgualCeroItemStateChanged(e);
		else if (e.getSource() == chkStockDistintoCero) chkStockDistintoCeroItemStateChanged(e);
	}

	public void mouseClicked(MouseEvent e)
	{
	  // Only double clicks act; the handler checks the click count.
	  if (e.getSource() == tablaStock) tablaStockMouseClicked(e); // doble click
	}

	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
	/**
	 * Opens the popup menu when the mouse is pressed on btnMenu.
	 */
	public void mousePressed(MouseEvent e)
	{	if (e.getSource() == btnMenu) btnMenuMousePressed(e); }	
	public void mouseReleased(MouseEvent e) { }

	// interfaz MouseMotionListener
	public void mouseDragged(MouseEvent e) { }

	/**
	 * Updates the product-name tooltip as the pointer moves over the table.
	 */
	public void mouseMoved(MouseEvent e) {
	  if (e.getSource() == tablaStock) tablaStockMouseMoved(e);
	}

  ///// MANEJADORES DE EVENTOS /////
	private void chkCodigoDescItemStateChanged(ItemEvent e)
	{
		if (chkCodigoDesc.isSelected())
		{
			txtCodigoDesc.setEditable(true);
			txtCodigoDesc.requestFocus();
		} else
			txtCodigoDesc.setEditable(false);
	}

	/**
	 * The category filter cannot be checked until a category or subcategory has been chosen.
	 * Unchecking it keeps the stored choice for later reuse.
	 */
	private void chkCategoriaItemStateChanged(ItemEvent e)
	{ if (categoria == null && subcategoria == null) chkCategoria.setSelected(false); }  

	private void chkBodegaItemStateChanged(ItemEvent e)
	{
	  // Same rule for the warehouse. The state is then refreshed, because a single warehouse hides
	  // the display options.
	  if (bodega == null) chkBodega.setSelected(false);
	  actualizarEstado();
	}
	
	private void txtCodigoDescActionPerformed(ActionEvent e)
	{	btnConsultarActionPerformed(null); }
	
	/**
	 * The selector is modal, so its result is read after it closes; a null result leaves
	 * everything unchanged. Checking chkBodega fires its handler, which refreshes the state again.
	 */
	private void btnBodegaActionPerformed(ActionEvent e)
	{
		WarehouseSelectDialog d = new WarehouseSelectDialog(this, true);
		if (d.getResult() == null) return;
		bodega = (Warehouse) d.getResult();
		txtBodega.setText(bodega.name);
		chkBodega.setSelected(true);
		actualizarEstado();
	}

	/**
	 * Without "permitir modificar stock", a double click opens the product detail. With it, the
	 * user is asked for the new stock, which is saved for the last queried warehouse. Only the
	 * cell is updated locally, and the table is refilled with the stored widths without querying
	 * again. The selected table row index is used as the report row, so table order must match
	 * report order.
	 */
	private void tablaStockMouseClicked(MouseEvent e)
	{
		if (e.getClickCount() != 2) return;
		int y = tablaStock.getSelectedRow();
		if (y == -1) return;
		int id = (Integer) datosStock.getExtra(y, "IdProducto");

		if (!chkModificarStock.isSelected())
		{
		  new ProductDetailDialog(this, false, id);
		  return;		  
		}
		
		int x = datosStock.getNCol("Producto");
		int z = datosStock.getNCol("Stock");

		String producto = "" + datosStock.get(y, x);
		// Long names are shortened for the prompt. A 60-character name becomes its first 44
		// characters plus "...", 47 characters in all.
		if (producto.length() > 45) producto = producto.substring(0, 44) + "...";
		BigDecimal oldStock = datosStock.getBigDecimal(y, z);
		String msg = "Indique el STOCK del ítem\n(" + producto + ")\n" +
		  "Luego de modificar este stock, el informe lo mostrará,\n" +
		  "pero no se recargará entero (para que varias modificaciones se puedan hacer rápido),\n" +
		  "Si desea recargarlo presione nuevamente \"Consultar\".";
		
		BigDecimal newValue = UtilI.askDecimal(this, msg, Util.quitarCeros(oldStock), 0L, true, DocumentTypes.FORMATO_CANTIDAD);
		// On a null answer the method returns without saving anything.
		if (newValue == null) return;
		
		BigDecimal newStock = Util.quitarCeros(newValue);
		try {
			AppContext.CatalogService.updateStock(AppContext.Session, id, bodegaId, newStock);
		} catch (Exception e1) {
			UtilI.showError(this, e1);
			return;
		}
		// The local cell is updated only after the service call succeeds, so a failed save leaves
		// the table as it was.
		datosStock.set(y, z, newStock);
		UtilI.fillTable(tablaStock, columnasStock, datosStock);
	}
  
	/**
	 * Only reachable once a query has filled datosStock, since actualizarEstado disables the
	 * button until then.
	 */
	private void btnExportarActionPerformed(ActionEvent e)
	{
	  try {
	    datosStock.exportar(this, "Informe_Stock.html");
	  } catch (Exception ex) { UtilI.showError(this, ex); }
	}

	private void btnConsultarActionPerformed(ActionEvent e)
	{
	  consultarStock();
	}

	/**
	 * Reads every control into the arguments of generateStock, where -1 or null means "no filter".
	 * It returns early, without querying, on invalid month text. After a successful query it fills
	 * the stock table using widths that match the columns the options produce, then fills the
	 * totals and refreshes the state.
	 */
	private void consultarStock()
	{
	  // Pending edits in text fields are committed first so their typed values are read below.
	  UtilI.commitEdits(this);
	  int idBodega, idCategoria, idSubcategoria;
	  String codigoDesc;
	  boolean soloStockPositivos, motrarSinStockCero, soloStockNegativos, mostrarStockNegativo2, 
	    soloConStock, soloConStockFaltante, soloCantidadVendidaYminimo; 
	  int estado = DocumentTypes.ESTADO_AMBOS;
	  int ventaTipo;
	  boolean cantidadVendida, duracionStock; 
	  int meses, mesesFaltante; 
	  boolean bajoStockMinimo, soloCantidadVendida, fechaProxLlegada;
	  
	  
	  idBodega = -1;
		idCategoria = -1;
		idSubcategoria = -1;
		codigoDesc = null;
	  soloStockPositivos = chkStockMayorCero.isSelected();
	  motrarSinStockCero = chkStockMinimo.isSelected();
	  soloStockNegativos = chkStockMenorCero.isSelected();
	  mostrarStockNegativo2 = chkStockMenorIgualCero.isSelected();
	  soloConStock = chkStockDistintoCero.isSelected();
	  bajoStockMinimo = chkBajoStockMinimo.isSelected();
	  soloCantidadVendidaYminimo = chkBajoMinimoVendida.isSelected();
		
		if (rbActivos.isSelected()) estado = DocumentTypes.ESTADO_ACTIVOS;
		else if (rbInactivos.isSelected()) estado = DocumentTypes.ESTADO_INACTIVOS;

		// Relies on chkCategoria being selectable only when one of categoria or subcategoria is
		// set. categoria wins when present.
		if (chkCategoria.isSelected())
		{
		  if (categoria != null) idCategoria = categoria.id;
		  else idSubcategoria = subcategoria.id;
		}

		if (this.chkBodega.isSelected()) idBodega = bodega.id;
		if (this.chkCodigoDesc.isSelected()) codigoDesc = txtCodigoDesc.getText();

		// ventaTipo is "without VAT" by default and is still sent when no sale prices are
		// requested. The server also receives conPrecioVenta to tell these cases apart.
		boolean conPrecioVenta = (rbVentaSinIva.isSelected() || rbVentaConIva.isSelected());
		ventaTipo = DocumentTypes.VENTA_SIN_IVA; // se reasigna mas abajo si corresponde
		if (rbVentaConIva.isSelected()) ventaTipo = DocumentTypes.VENTA_CON_IVA;
		
		cantidadVendida = false;
		duracionStock = false;
		meses = -1;
		mesesFaltante = -1;
		soloCantidadVendida = false;
		fechaProxLlegada = false;
		boolean cantidadVendidaONROT = false;
		// Month options count only when the panel is visible and no single warehouse is chosen;
		// otherwise they go out as false and -1. An empty month field silently turns the option
		// off. Text that Validador.esInt rejects shows a warning and aborts the query.
		if (panelMostrar.isVisible() && !this.chkBodega.isSelected())
		{
			if (chkDuracionStock.isSelected() && txtMesesVenta.getText().length() > 0)
			{
				duracionStock = true;
				fechaProxLlegada = chkFechaProxLlegada.isSelected();
				if (!Validador.esInt(txtMesesVenta.getText(), 1))
				{
					UtilI.showWarning(this, "Indique correcta cantidad de meses de última venta o desactive opción.");
					return;
				}
				meses = Integer.parseInt(txtMesesVenta.getText());
			}
			// Sold quantity and stock duration share txtMesesVenta. For example, "3" with both
			// boxes checked gives meses = 3 and sets both flags.
			if (chkCantidadVendida.isSelected() && txtMesesVenta.getText().length() > 0)
			{
				if (!Validador.esInt(txtMesesVenta.getText(), 1))
				{
					UtilI.showWarning(this, "Indique correcta cantidad de meses de última venta o desactive opción.");
					return;
				}
				meses = Integer.parseInt(txtMesesVenta.getText());
				cantidadVendida = true;
				soloCantidadVendida = this.chkSoloCantidadVendida.isSelected();
			}
			// cantidadVendidaONROT records that the stock-shortage column will be present, which
			// the width selection below needs.
			if (chkStockFaltante.isSelected() && txtMesesFaltante.getText().length() > 0)
			{
				if (!Validador.esInt(txtMesesFaltante.getText(), 1))
				{
					UtilI.showWarning(this, "Indique correcta cantidad de meses de " + 
							"duración para criterio de stock faltante o desactive opción.");
					return;
				}
				mesesFaltante = Integer.parseInt(txtMesesFaltante.getText());
				cantidadVendidaONROT = true;
			}
		}

		// If the service throws, the error is shown and the previous report and table stay as they
		// were.
		try {
			datosStock = AppContext.ReportService.generateStock(AppContext.Session, this.comboOrdenamiento.getSelectedIndex(),
			idBodega, clasificacion.id, idCategoria, idSubcategoria, codigoDesc, soloStockPositivos, 
		motrarSinStockCero, soloStockNegativos, mostrarStockNegativo2, soloConStock, 
		listaPrecios.id, rbCosto.isSelected(), rbUltCosto.isSelected(), conPrecioVenta, ventaTipo, 
		rbLlevaSi.isSelected(), estado, cantidadVendida, soloCantidadVendida, duracionStock, 
		meses, mesesFaltante, chkSoloStockFaltante.isSelected(), bajoStockMinimo, 
		soloCantidadVendidaYminimo, fechaProxLlegada);
		} catch (Exception ex) { UtilI.showError(this, ex); return; }
		
		// anchos de columna según las columnas de costo y venta que se muestran
		if (idBodega != -1) // una sola bodega
		{
		  // The braceless nesting binds the first else to the inner if. So: both cost and sale
		  // "NO" gives 7 widths, exactly one "NO" gives 9, and neither gives 10. These counts must
		  // match the columns the report returns.
		  if (rbCostoNo.isSelected() || rbVentaNo.isSelected())
		    if (rbCostoNo.isSelected() && rbVentaNo.isSelected())
		    {
          // no hay costo y no hay valor de venta 
          int[] values = { 13, 10, 13, 44, 9, 7, 4 };
          UtilI.fillTable(tablaStock, values, datosStock);
          columnasStock = values;
		    }
		    else
		    {
		    // hay costo y no hay valor de venta 
		    // ó no hay costo y hay valor de venta
        int[] values = { 13, 10, 13, 26, 9, 9, 9, 7, 4 };
        UtilI.fillTable(tablaStock, values, datosStock, 740);
        columnasStock = values;
		    }
		  else
		  {
		   // hay costo y hay valor de venta
       int[] values = { 13, 10, 13, 26, 9, 9, 10, 10, 7, 4 };
       UtilI.fillTable(tablaStock, values, datosStock, 740);
       columnasStock = values;
		  }
		}
		else // para todas las bodegas
		{
      // For all warehouses, the list starts with 17 widths, the last four being the optional
      // month-based columns. Those are removed from the highest index down, so the fixed offsets
      // z-2, z-3 and z-4 stay valid after each earlier removal.
      Vector v = Util.toVector(new int[] { 12, 9, 13, 25, 9, 9, 9, 9, 9, 9, 9, 7, 4, 10, 10, 10, 18 });
      final int z = v.size();
      
      // lo que no se mostrará
      if (!fechaProxLlegada) v.removeElementAt(z - 1);
      if (cantidadVendidaONROT == false) v.removeElementAt(z - 2); // sin stock faltante
      if (!duracionStock) v.removeElementAt(z - 3);
      if (!cantidadVendida) v.removeElementAt(z - 4); // sin cantidad vendida

      // Each price choice set to "NO" removes two widths at positions 4 and 5. All widths from
      // position 4 to 10 are 9, so which pair goes does not change the result.
      if (rbCostoNo.isSelected()) { v.removeElementAt(5); v.removeElementAt(4); } // ambas columnas de costo
      if (rbVentaNo.isSelected()) { v.removeElementAt(5); v.removeElementAt(4); } // ambas columnas de venta
      
      // A size of 9 occurs only when all four optional and all four price widths were removed (17
      // - 8). That case uses a fixed array and the shorter fillTable call.
      if (v.size() == 9) // sin costo ni precio de venta
      {
        int[] values = { 13, 10, 13, 26, 9, 9, 9, 7, 4 };
        UtilI.fillTable(tablaStock, values, datosStock);
        columnasStock = values;
      }
      else
      {
        int[] values = Util.aArregloInt(v);
        UtilI.fillTable(tablaStock, values, datosStock, 740);
        columnasStock = values;
      }
		}
		// Stored only after a successful query, so stock edits target the warehouse shown.
		bodegaId = idBodega;
		
		// The totals table always has two columns.
		int[] values2 = { 61, 39 };
		UtilI.fillTable(tablaTotales, values2, datosStock.getInfTotales());
		actualizarEstado();
	}

	/**
	 * The tree dialog returns either a category or a subcategory node. The other field is cleared
	 * so consultarStock sees only one. Checking chkCategoria afterwards passes its guard because
	 * one of them is now set.
	 */
	private void btnCategoriaActionPerformed(ActionEvent e)
	{
	  CategoryTreeDialog selector = new CategoryTreeDialog(this, true);
	  if (selector.getSelected() == null) return;

	  if (selector.isCategoryNode())
	  {
	    categoria = (Category) selector.getSelected();
	    subcategoria = null;
	  }
	  else
	  {
      subcategoria = (Subcategory) selector.getSelected();
      categoria = null;	    
	  }
	  txtCategoria.setText(selector.getSelectedText());
	  chkCategoria.setSelected(true);
	}

	/**
	 * A null selection means the dialog was closed without a choice, and the current
	 * classification is kept.
	 */
	private void btnClasificacionActionPerformed(ActionEvent e)
	{
		ClassificationListDialog d = new ClassificationListDialog(this, true);
		if (d.getSelectedValue() == null) return;
		clasificacion = d.getSelectedValue();
		txtClasificacion.setText(clasificacion.name);
	}

	/**
	 * Deselection events also arrive here; only selection triggers a refresh.
	 */
	private void rbCostoItemStateChanged(ItemEvent e)
	{
		if (rbCosto.isSelected()) actualizarEstado();
	}

	/**
	 * Stock > 0 and stock < 0 clear each other. Checking stock <= 0 or stock <> 0 also clears
	 * stock > 0, but checking stock > 0 does not clear those two.
	 */
	private void chkStockMayorCeroItemStateChanged(ItemEvent e)
	{
		if (chkStockMayorCero.isSelected()) chkStockMenorCero.setSelected(false);
	}

	private void chkStockMenorCeroItemStateChanged(ItemEvent e)
	{
		if (chkStockMenorCero.isSelected()) chkStockMayorCero.setSelected(false);
	}

	/**
	 * The selected list replaces the current one only if the dialog returns a result.
	 */
	private void btnListaPreciosActionPerformed(ActionEvent e)
	{
		PriceListDialog d = new PriceListDialog(this, true, -1, false);
		if (d.getResult() == null) return;
		listaPrecios = (PriceList) d.getResult();
		txtListaPrecios.setText(listaPrecios.name);		
	}
	
	private void rbVentaSinIvaItemStateChanged(ItemEvent e)
	{
		if (rbVentaSinIva.isSelected()) actualizarEstado();
	}

	private void rbVentaConIvaItemStateChanged(ItemEvent e)
	{
		if (rbVentaConIva.isSelected()) actualizarEstado();
	}

	/**
	 * Sends the product ids of all selected rows to the history recalculation and reports "Listo."
	 * when it succeeds.
	 */
	private void btnRecalcularHistorialActionPerformed(ActionEvent e)
	{
	  int[] rows = UtilI.getSelectedRows(tablaStock);
	  Vector itemsList = new Vector();
	  for (int i = 0; i < rows.length; i++) 
	    itemsList.add(datosStock.getExtraInt(rows[i], "idProducto").intValue());
		try {
			AppContext.CatalogService.recalculateHistory(AppContext.Session, itemsList);
		} catch (Exception e1) {
			UtilI.showError(this, e1);
			return;
		}
		UtilI.showMessage(this, "Listo.");
	}

	private void chkStockMenorIgualCeroItemStateChanged(ItemEvent e)
	{ if (chkStockMenorIgualCero.isSelected()) chkStockMayorCero.setSelected(false); }

	/**
	 * Product ids are collected before the prompt. A null answer cancels. After a successful
	 * assignment the report is queried again so the new location appears.
	 */
	private void btnAsignarUbicacionActionPerformed(ActionEvent e)
	{
	  Vector v = obtenerSeleccionados();

		String msg = "Ubicación?";
		String ubicacion = UtilI.askText(this, msg);
		if (ubicacion == null) return;
		
		try {
			AppContext.CatalogService.assignLocation(AppContext.Session, v, ubicacion);
		} catch (Exception e1) {
			UtilI.showError(this, e1);
			return;
		}
		
	  consultarStock();
	}
	
  // devuelve Vector con objetos Integer del ID del Producto
	private Vector obtenerSeleccionados()
	{
    Vector v = new Vector();
		int[] rows = UtilI.getSelectedRows(tablaStock);
		for (int i = 0; i < rows.length; i++) {
		  int y = rows[i];
		  v.add(datosStock.getExtraInt(y, "idProducto"));
		}
    
    return v;		
	}
	
  private void rbVentaNoItemStateChanged(ItemEvent e)
  { actualizarEstado(); }

  private void txtMesesVentaActionPerformed(ActionEvent e)
  { consultarStock(); }

  private void txtMesesFaltanteActionPerformed(ActionEvent e)
  { consultarStock(); }

  private void chkStockFaltanteItemStateChanged(ItemEvent e)
  {
    if (!chkStockFaltante.isSelected()) chkSoloStockFaltante.setSelected(false);
    
    actualizarEstado();
  }

  private void chkCantidadVendidaItemStateChanged(ItemEvent e)
  { actualizarEstado(); }

  /**
   * Turning duration off also clears every option that depends on it. Their own handlers then
   * cascade the clearing further.
   */
  private void chkDuracionStockItemStateChanged(ItemEvent e)
  {
    if (!chkDuracionStock.isSelected())
    {
      chkCantidadVendida.setSelected(false);
      chkSoloCantidadVendida.setSelected(false);
      chkStockFaltante.setSelected(false);
      chkSoloStockFaltante.setSelected(false);
      chkFechaProxLlegada.setSelected(false);
    }
    
    actualizarEstado();
  }

  private void chkStockDistintoCeroItemStateChanged(ItemEvent e)
  { if (chkStockDistintoCero.isSelected()) chkStockMayorCero.setSelected(false); }

  private void btnMenuActionPerformed(ActionEvent e)
  { // el menú se despliega al presionar el mouse sobre el botón
  }

  /**
   * The popup appears at the press point, relative to the button.
   */
  private void btnMenuMousePressed(MouseEvent e) { menuPopup.show(e.getComponent(), e.getX(), e.getY()); }

  /**
   * Builds one DocumentLine per selected row, with the product id and the row's current Stock
   * value as quantity. These go to a non-modal barcode printing dialog.
   */
  private void itemImprimirCodigosActionPerformed(ActionEvent e)
  {
    int colPS = datosStock.getNCol("Stock");
    Vector items = new Vector();
    
    int[] rows = tablaStock.getSelectedRows();
    for (int i = 0; i < rows.length; i++)
    {
      int y = rows[i];
      DocumentLine dl = new DocumentLine();
      dl.productId = datosStock.getExtraInt(y, "idProducto");
      dl.quantity = datosStock.getBigDecimal(y, colPS);
      
      items.add(dl);
    }
    
    new BarcodePrintDialog(this, false, items);
  }

  /**
   * Opens the detail report for the selected row's product. The button is enabled only while a row
   * is selected.
   */
  private void btnVerDetalleActionPerformed(ActionEvent e)
  {
    int y = tablaStock.getSelectedRow();
    int productId = datosStock.getExtraInt(y, "idProducto");
    new DetailReportDialog(this, false, -1, null, productId, -1,-1,-1);
  }

  /**
   * Unchecking "solo stock faltante" also clears "bajo stock mínimo", which only applies together
   * with it.
   */
  private void chkSoloStockFaltanteItemStateChanged(ItemEvent e)
  { if (!chkSoloStockFaltante.isSelected()) chkBajoStockMinimo.setSelected(false); 
    actualizarEstado();
  }

  /**
   * Shows a tooltip only over the "producto" column (compared without regard to case). A name
   * longer than 25 characters is wrapped into an HTML tooltip; shorter names clear it.
   */
  private void tablaStockMouseMoved(MouseEvent e)
  { // muestra el nombre largo del producto como tooltip
    int y = tablaStock.rowAtPoint(e.getPoint());
    int c = tablaStock.columnAtPoint(e.getPoint());
    if (!tablaStock.getColumnName(c).equalsIgnoreCase("producto"))
    {
      tablaStock.setToolTipText(null);
      return;
    }
    
    String prod = "" + datosStock.get(y, datosStock.getNCol("producto"));
    if (prod.length() > 25)
    {
      prod = Util.wrapText(prod, true);
      tablaStock.setToolTipText(Util.toDisplayText("<html>" + prod + "</html>"));
    }
    else tablaStock.setToolTipText(null);
  }
  
  ///// VARIABLES PROPIAS /////
	private JButton btnAsignarUbicacion;
	/**
	 * All widget fields below are assigned in crearComponentes and are read by the handlers and by
	 * consultarStock.
	 */
	private JButton btnBodega;
	private JButton btnCategoria;
	private JButton btnClasificacion;
	private JButton btnConsultar;
	private JButton btnExportar;
	private ButtonGroup grupoEstado;
	private ButtonGroup grupoLlevaStock;
	private ButtonGroup grupoCosto;
	private ButtonGroup grupoVenta;
	private JButton btnVerDetalle;
	private JButton btnListaPrecios;
	private JButton btnMenu;
	private JButton btnRecalcularHistorial;
	private JComboBox comboOrdenamiento;
	private JCheckBox chkBodega;
	private JCheckBox chkCategoria;
	private JCheckBox chkCodigoDesc;
	private JCheckBox chkModificarStock;
	private JCheckBox chkCantidadVendida;
	private JCheckBox chkDuracionStock;
	private JCheckBox chkFechaProxLlegada;
	private JCheckBox chkStockFaltante;
	private JCheckBox chkStockMenorIgualCero;
	private JCheckBox chkSoloCantidadVendida;
	private JCheckBox chkStockMayorCero;
	private JCheckBox chkSoloStockFaltante;
	private JCheckBox chkStockMinimo;
	private JCheckBox chkStockMenorCero;
	private JCheckBox chkBajoStockMinimo;
	private JCheckBox chkBajoMinimoVendida;
	private JCheckBox chkStockDistintoCero;
	private JLabel lblOrdenamiento;
	private JLabel lblValoresCosto;
	private JLabel lblValoresVenta;
	private JLabel lblClasificacion;
	private JLabel lblMostrar;
	private JLabel lblLlevaStock;
	private JLabel lblMesesVenta;
	private JLabel lblMesesFaltante;
	private JLabel lblActivoInactivo;
	private JPanel panelPrincipal;
	private JPanel panelFiltroStock;
	private JPanel panelFechaLlegada;
	private JPanel panelCantidadVendida;
	private JPanel panelStockFaltanteMinimo;
	private JPanel panelDuracionStock;
	private JPanel panelSoloVendido;
	private JPanel panelEstado;
	private JPanel panelOpciones;
	private JPanel panelStock;
	private JPanel panelFiltros;
	private JPanel panelBotonesOpciones;
	private JPanel panelBotonesStock;
	private JPanel panelCosto;
	private JPanel panelContenidoOpciones;
	private JPanel panelVenta;
	private JScrollPane scrollTotales;
	private JScrollPane scrollFiltros;
	private JLabel lblListaPrecios;
	private JMenuItem itemImprimirCodigos;
	private JPanel panelMesesVenta;
	private JPanel panelMostrar;
	private JPopupMenu menuPopup;
	private JRadioButton rbAmbos;
	private JRadioButton rbActivos;
	private JRadioButton rbCosto;
	private JRadioButton rbVentaConIva;
	private JRadioButton rbVentaSinIva;
	private JRadioButton rbUltCosto;
	private JRadioButton rbInactivos;
	private JRadioButton rbLlevaNo;
	private JRadioButton rbLlevaSi;
	private JRadioButton rbCostoNo;
	private JRadioButton rbVentaNo;
	private JScrollPane scrollStock;
	private JTable tablaStock;
	private JTable tablaTotales;
	private JTextField txtBodega;
	private JTextField txtCategoria;
	private JTextField txtClasificacion;
	private JTextField txtCodigoDesc;
	private JTextField txtListaPrecios;
	private JTextField txtMesesVenta;
	private JTextField txtMesesFaltante;
}
