package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.Parametros;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import facturacion.ent.Subcategory;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Report dialog for sales detail. Each filter is a checkbox plus a chosen object, and a checkbox
 * only stays checked while its object is set.
 */
public class DetalleVentasDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

	public DetalleVentasDialog(JFrame frmOwner, boolean blModal)
	{
		super(frmOwner, blModal);
		initComponents();

		// The default period must be stored before chkPeriodo is checked. Otherwise validarPeriodo
		// would see a null period and clear the box again.
		periodo = UtilFechas.periodoPorDefecto();
		txtPeriodo.setText("" + periodo);
		// The item listener is already registered in initComponents, so this call runs
		// validarPeriodo.
		chkPeriodo.setSelected(true);
		// Added after initComponents because the table must exist. The listener refreshes state on
		// every settled selection change.
		tablaDetalles.getSelectionModel().addListSelectionListener(
			new SeleccionTablaListener3(this));
		// Runs before any query, so resultado is null and Export starts disabled.
		actualizarEstado();
		// This fires alCambiarCodigo, which refreshes state and moves focus to txtCodigo.
		chkCodigo.setSelected(true);
		UtilI.showWindow(this, 950, -1);

	}

	/**
	 * Called from the constructor, after each query, after choosing a branch and on each settled
	 * table selection. Export is enabled only while a query result exists.
	 */
	final void actualizarEstado()
	{
		btnExportar.setEnabled(resultado!=null);
		// los filtros por número de serie quedan ocultos
		chkSerie.setVisible(false);
		txtSerie.setVisible(false);
		chkMostrarSerie.setVisible(false);
		int rowSel=tablaDetalles.getSelectedRow();
	}



	private void initComponents()
	{
		grupoDescripcion = new javax.swing.ButtonGroup();
		grupoVerDetalle = new javax.swing.ButtonGroup();
		panelPrincipal = new javax.swing.JPanel();
		panelDetalles = new javax.swing.JPanel();
		scrollDetalles = new javax.swing.JScrollPane();
		tablaDetalles = new javax.swing.JTable();
		panelAcciones = new javax.swing.JPanel();
		panelVerDetalle = new javax.swing.JPanel();
		lblDobleClick = new javax.swing.JLabel();
		radioVerDoc = new javax.swing.JRadioButton();
		radioVerFicha = new javax.swing.JRadioButton();
		panelOpciones = new javax.swing.JPanel();
		scrollTotales = new javax.swing.JScrollPane();
		tablaTotales = new javax.swing.JTable();
		panelInferior = new javax.swing.JPanel();
		panelBotones = new javax.swing.JPanel();
		btnConsultar = new javax.swing.JButton();
		btnExportar = new javax.swing.JButton();
		scrollFiltros = new javax.swing.JScrollPane();
		panelFiltros = new javax.swing.JPanel();
		btnCliente = new javax.swing.JButton();
		txtCliente = new javax.swing.JTextField();
		btnPeriodo = new javax.swing.JButton();
		txtPeriodo = new javax.swing.JTextField();
		chkPeriodo = new javax.swing.JCheckBox();
		chkCliente = new javax.swing.JCheckBox();
		btnItem = new javax.swing.JButton();
		txtItem = new javax.swing.JTextField();
		chkItem = new javax.swing.JCheckBox();
		lblOrden = new javax.swing.JLabel();
		chkCategoria = new javax.swing.JCheckBox();
		txtCategoria = new javax.swing.JTextField();
		btnCategoria = new javax.swing.JButton();
		chkVendedor = new javax.swing.JCheckBox();
		txtVendedor = new javax.swing.JTextField();
		btnVendedor = new javax.swing.JButton();
		chkCodigo = new javax.swing.JCheckBox();
		txtCodigo = new javax.swing.JTextField();
		radioDescDoc = new javax.swing.JRadioButton();
		radioDescOficial = new javax.swing.JRadioButton();
		comboOrden = new javax.swing.JComboBox<>();
		chkIL = new javax.swing.JCheckBox();
		txtSucursal = new javax.swing.JTextField();
		chkSucursal = new javax.swing.JCheckBox();
		btnSucursal = new javax.swing.JButton();
		chkSerie = new javax.swing.JCheckBox();
		txtSerie = new javax.swing.JTextField();
		chkMostrarSerie = new javax.swing.JCheckBox();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Informe de Detalle Entradas y Salidas para Ministerio"); // NOI18N

		panelPrincipal.setPreferredSize(new java.awt.Dimension(770, 510));
		panelPrincipal.setLayout(new java.awt.BorderLayout());

		panelDetalles.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
			"Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
			javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255))); // NOI18N
		panelDetalles.setLayout(new java.awt.BorderLayout());

		tablaDetalles.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		// Double-clicks on a row open the document or the product card.
		tablaDetalles.addMouseListener(this);
		scrollDetalles.setViewportView(tablaDetalles);

		panelDetalles.add(scrollDetalles, java.awt.BorderLayout.CENTER);

		panelAcciones.setLayout(new java.awt.BorderLayout());

		lblDobleClick.setText("al doble click:");
		panelVerDetalle.add(lblDobleClick);

		grupoVerDetalle.add(radioVerDoc);
		// By default a double-click opens the document rather than the card.
		radioVerDoc.setSelected(true);
		radioVerDoc.setText("ver doc");
		panelVerDetalle.add(radioVerDoc);

		grupoVerDetalle.add(radioVerFicha);
		radioVerFicha.setText("ver ficha");
		panelVerDetalle.add(radioVerFicha);

		panelAcciones.add(panelVerDetalle, java.awt.BorderLayout.WEST);

		panelDetalles.add(panelAcciones, java.awt.BorderLayout.SOUTH);

		panelPrincipal.add(panelDetalles, java.awt.BorderLayout.CENTER);

		panelOpciones.setBorder(javax.swing.BorderFactory.createTitledBorder(null,
			"Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
			javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255))); // NOI18N
		panelOpciones.setPreferredSize(new java.awt.Dimension(673, 300));
		panelOpciones.setLayout(new java.awt.BorderLayout());

		scrollTotales.setPreferredSize(new java.awt.Dimension(225, 402));

		tablaTotales.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {

			}
		));
		scrollTotales.setViewportView(tablaTotales);

		panelOpciones.add(scrollTotales, java.awt.BorderLayout.EAST);

		panelInferior.setLayout(new java.awt.BorderLayout());

		panelBotones.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

		btnConsultar.setText("Consultar");
		btnConsultar.addActionListener(this);
		panelBotones.add(btnConsultar);

		btnExportar.setText("Exportar");
		btnExportar.addActionListener(this);
		panelBotones.add(btnExportar);

		panelInferior.add(panelBotones, java.awt.BorderLayout.SOUTH);

		scrollFiltros.setBorder(null);

		// Absolute layout with filter rows 27 px apart (y = 9, 36, 63 ... 225). A new row has to
		// fit this grid by hand.
		panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		btnCliente.setText("...");
		btnCliente.addActionListener(this);
		panelFiltros.add(btnCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 90, -1, -1));

		txtCliente.setEditable(false);
		panelFiltros.add(txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 279, -1));

		btnPeriodo.setText("...");
		btnPeriodo.addActionListener(this);
		panelFiltros.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

		txtPeriodo.setEditable(false);
		panelFiltros.add(txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

		chkPeriodo.setText("Período");
		chkPeriodo.addItemListener(this);
		panelFiltros.add(chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

		chkCliente.setText("Cliente");
		chkCliente.addItemListener(this);
		panelFiltros.add(chkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

		btnItem.setText("...");
		btnItem.addActionListener(this);
		panelFiltros.add(btnItem, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 144, -1, -1));

		txtItem.setEditable(false);
		panelFiltros.add(txtItem, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 279, -1));

		chkItem.setText("Ítem");
		chkItem.addItemListener(this);
		panelFiltros.add(chkItem, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

		lblOrden.setText("Ordenamiento");
		panelFiltros.add(lblOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

		chkCategoria.setText("Categoría");
		chkCategoria.addItemListener(this);
		panelFiltros.add(chkCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

		txtCategoria.setEditable(false);
		panelFiltros.add(txtCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 279, -1));

		btnCategoria.setText("...");
		btnCategoria.addActionListener(this);
		panelFiltros.add(btnCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 117, -1, -1));

		chkVendedor.setText("Vendedor");
		chkVendedor.addItemListener(this);
		panelFiltros.add(chkVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

		txtVendedor.setEditable(false);
		panelFiltros.add(txtVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, 279, -1));

		btnVendedor.setText("...");
		btnVendedor.addActionListener(this);
		panelFiltros.add(btnVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 171, -1, -1));

		chkCodigo.setText("Código / desc.");
		chkCodigo.addItemListener(this);
		panelFiltros.add(chkCodigo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 198, -1, -1));

		// Pressing Enter in the code field runs the query directly.
		txtCodigo.addActionListener(this);
		panelFiltros.add(txtCodigo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 198, 117, -1));

		grupoDescripcion.add(radioDescDoc);
		// Document description is the default, so the query gets false for official description
		// until the other radio is chosen.
		radioDescDoc.setSelected(true);
		radioDescDoc.setText("desc.en doc.");
		radioDescDoc.addItemListener(this);
		panelFiltros.add(radioDescDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 198, -1, -1));

		grupoDescripcion.add(radioDescOficial);
		radioDescOficial.setText("desc.oficial");
		radioDescOficial.addItemListener(this);
		panelFiltros.add(radioDescOficial, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 198, -1, -1));

		// Entry order matters because the selected index is sent to the report service. Indices 0
		// to 2 must stay the date-first orders, since generarInforme scrolls to the bottom only
		// for those.
		comboOrden.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]
			{
			"Fecha->Tipo Doc.->Número",
			"Fecha->Producto(desc.oficial)",
			"Fecha->Producto(desc.en doc.)",
			"Producto(desc.oficial)->Tipo Doc.->Número",
			"Producto(desc.en doc.)->Tipo Doc.->Número",
			"Cliente->Tipo Doc.->Número"
			}));
		panelFiltros.add(comboOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 288, -1));

		chkIL.setText("I.L.");
		chkIL.addItemListener(this);
		panelFiltros.add(chkIL, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 144, -1, -1));

		txtSucursal.setEditable(false);
		panelFiltros.add(txtSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 171, -1));

		chkSucursal.setText("Sucursal");
		chkSucursal.addItemListener(this);
		panelFiltros.add(chkSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

		btnSucursal.setText("...");
		btnSucursal.addActionListener(this);
		panelFiltros.add(btnSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

		chkSerie.setSelected(true);
		chkSerie.setText("N°Serie");
		chkSerie.addItemListener(this);
		panelFiltros.add(chkSerie, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 225, -1, -1));

		txtSerie.addActionListener(this);
		panelFiltros.add(txtSerie, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 225, 117, -1));

		chkMostrarSerie.setText("mostrar N°s serie");
		chkMostrarSerie.addItemListener(this);
		panelFiltros.add(chkMostrarSerie, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 225, -1, -1));

		scrollFiltros.setViewportView(panelFiltros);

		panelInferior.add(scrollFiltros, java.awt.BorderLayout.CENTER);

		panelOpciones.add(panelInferior, java.awt.BorderLayout.CENTER);

		panelPrincipal.add(panelOpciones, java.awt.BorderLayout.NORTH);

		getContentPane().add(panelPrincipal, java.awt.BorderLayout.CENTER);

		pack();
	}



	// Variables declaration - do not modify
	private javax.swing.JButton btnCategoria;
	private javax.swing.JButton btnCliente;
	private javax.swing.JButton btnConsultar;
	private javax.swing.JButton btnPeriodo;
	private javax.swing.JButton btnExportar;
	private javax.swing.ButtonGroup grupoVerDetalle;
	private javax.swing.ButtonGroup grupoDescripcion;
	private javax.swing.JButton btnItem;
	private javax.swing.JButton btnSucursal;
	private javax.swing.JButton btnVendedor;
	private javax.swing.JComboBox comboOrden;
	private javax.swing.JCheckBox chkCategoria;
	private javax.swing.JCheckBox chkCliente;
	private javax.swing.JCheckBox chkCodigo;
	private javax.swing.JCheckBox chkIL;
	private javax.swing.JCheckBox chkMostrarSerie;
	private javax.swing.JCheckBox chkSerie;
	private javax.swing.JCheckBox chkPeriodo;
	private javax.swing.JCheckBox chkItem;
	private javax.swing.JCheckBox chkSucursal;
	private javax.swing.JCheckBox chkVendedor;
	private javax.swing.JLabel lblOrden;
	private javax.swing.JLabel lblDobleClick;
	private javax.swing.JPanel panelPrincipal;
	private javax.swing.JPanel panelVerDetalle;
	private javax.swing.JPanel panelDetalles;
	private javax.swing.JPanel panelOpciones;
	private javax.swing.JPanel panelFiltros;
	private javax.swing.JPanel panelBotones;
	private javax.swing.JPanel panelInferior;
	private javax.swing.JPanel panelAcciones;
	private javax.swing.JScrollPane scrollTotales;
	private javax.swing.JScrollPane scrollFiltros;
	private javax.swing.JRadioButton radioVerDoc;
	private javax.swing.JRadioButton radioDescOficial;
	private javax.swing.JRadioButton radioVerFicha;
	private javax.swing.JScrollPane scrollDetalles;
	private javax.swing.JTable tablaDetalles;
	private javax.swing.JTable tablaTotales;
	private javax.swing.JTextField txtCategoria;
	private javax.swing.JTextField txtCliente;
	private javax.swing.JTextField txtCodigo;
	private javax.swing.JTextField txtSerie;
	private javax.swing.JTextField txtPeriodo;
	private javax.swing.JTextField txtItem;
	private javax.swing.JTextField txtSucursal;
	private javax.swing.JTextField txtVendedor;
	private javax.swing.JRadioButton radioDescDoc;
	// End of variables declaration

	private Sucursal sucursal;
	private Client cliente;
	private Periodo periodo;
	private Category categoria;
	private Subcategory producto;
	private Product2 item;
	private Seller vendedor;
	private Informe resultado;

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Dispatches on the event source's identity. Every button and text field here registers
		// this dialog as its listener.
		if(e.getSource()==btnConsultar)
			consultar(e);
		else if(e.getSource()==btnExportar)
			exportarInforme(e);
		else if(e.getSource()==btnCliente)
			seleccionarCliente(e);
		else if(e.getSource()==btnPeriodo)
			seleccionarPeriodo(e);
		else if(e.getSource()==btnItem)
			seleccionarItem(e);
		else if(e.getSource()==btnCategoria)
			seleccionarCategoria(e);
		else if (e.getSource()==btnVendedor)
			seleccionarVendedor(e);
		else if(e.getSource()==txtCodigo)
			consultarDesdeCodigo(e);
		else if(e.getSource()==btnSucursal)
			seleccionarSucursal(e);
		else if(e.getSource()==txtSerie)
			consultarDesdeSerie(e);
	}

	/**
	 * Fires on both check and uncheck, including changes made by code. Each validar handler clears
	 * its box when the matching object is still null.
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		if (e.getSource() == chkPeriodo)
			validarPeriodo(e);
		else if (e.getSource() == chkCliente)
			validarCliente(e);
		else if (e.getSource() == chkItem)
			validarItem(e);
		else if (e.getSource() == chkCategoria)
			validarCategoria(e);
		else if (e.getSource() == chkVendedor)
			validarVendedor(e);				
		else if(e.getSource()==chkCodigo)
			alCambiarCodigo(e);
		else if(e.getSource()==radioDescDoc)
			enfocarDescDocumento(e);
		else if(e.getSource()==radioDescOficial)
			enfocarDescOficial(e);
		else if(e.getSource()==chkIL)
			validarIL(e);
		else if(e.getSource()==chkSucursal)
			validarSucursal(e);
		else if(e.getSource()==chkSerie)
			enfocarSerie(e);	
		else if(e.getSource()==chkMostrarSerie)
			enfocarMostrarSerie(e);	
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (e.getSource() == tablaDetalles)
			abrirDetalle(e);
	}


	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}



	/**
	 * The chooser is modal, so getSeleccionado is read after it closes. A null result leaves the
	 * previous seller untouched.
	 */
	private void seleccionarVendedor(java.awt.event.ActionEvent evt) {
		VendedorDialog dlg=new VendedorDialog(this,true);
		if (dlg.getSeleccionado()==null) return;
		vendedor=(Seller)dlg.getSeleccionado();
		txtVendedor.setText(vendedor.persona.name);
		// Checked only after vendedor is set, so validarVendedor keeps the box checked.
		chkVendedor.setSelected(true);
	}

	/**
	 * When this handler unchecks the box, the event fires again. The box is then already
	 * unchecked, so the second call changes nothing.
	 */
	private void validarVendedor(ItemEvent evt) {
		if (vendedor==null)
			chkVendedor.setSelected(false);
	}

	/**
	 * categoria and producto exclude each other: a selection sets one and nulls the other.
	 * generarInforme relies on this, reading producto whenever categoria is null.
	 */
	private void seleccionarCategoria(java.awt.event.ActionEvent evt) {
		CategoriaProductoDialog dlg=new CategoriaProductoDialog(this,true);
		if (dlg.getSeleccionado()==null) return;
		if (dlg.esCategoria()) {
			categoria=(Category)dlg.getSeleccionado();
			producto=null;
		}
		else {
			producto=(Subcategory)dlg.getSeleccionado();
			categoria=null;
		}
		txtCategoria.setText(dlg.getTexto());
		chkCategoria.setSelected(true);
	}

	/**
	 * The box may stay checked if either a category or a subcategory is set.
	 */
	private void validarCategoria(ItemEvent evt) {
		if (categoria==null && producto==null)
			chkCategoria.setSelected(false);
	}

	private void seleccionarItem(java.awt.event.ActionEvent evt) {
		ProductoDialog dlg=new ProductoDialog(this,true);
		if (dlg.getSeleccionado()==null) return;
		item=dlg.getSeleccionado();
		txtItem.setText(""+item);
		chkItem.setSelected(true);
	}

	/**
	 * chkItem and chkIL exclude each other. Checking one clears the other.
	 */
	private void validarItem(ItemEvent evt) {
		if (item==null)
			chkItem.setSelected(false);
		else if(chkItem.isSelected())
			chkIL.setSelected(false);
	}

	private void validarPeriodo(ItemEvent evt) {
		if (periodo==null)
			chkPeriodo.setSelected(false);
	}

	private void validarCliente(ItemEvent evt) {
		if (cliente==null)
			chkCliente.setSelected(false);
	}

	/**
	 * Reachable only while Export is enabled, which means resultado is non-null. Errors are shown
	 * in a dialog.
	 */
	private void exportarInforme(java.awt.event.ActionEvent evt) {
		try {
			resultado.exportar(this,"Informe_DetallesDeVentas.html");
		}
		catch(Exception ex)
		{
			UtilI.showError(this,ex);
		}
	}

	private void seleccionarPeriodo(java.awt.event.ActionEvent evt) {
		// The chooser opens with the current period preset.
		VObtPeriodo dlg=new VObtPeriodo(this,null,periodo);
		if (dlg.get()==null) return;
		periodo=dlg.get();
		
		txtPeriodo.setText(""+periodo);
		chkPeriodo.setSelected(true);
	}

	private void seleccionarCliente(java.awt.event.ActionEvent evt) {
		ClienteDialog dlg=new ClienteDialog(this,true,true);
		if (dlg.getSeleccionado()==null) return;
		cliente=(Client)dlg.getSeleccionado();
		txtCliente.setText(cliente.name);
		chkCliente.setSelected(true);
	}

	/**
	 * Reacts only to double-clicks, and only when a row is selected (-1 means none).
	 */
	private void abrirDetalle(MouseEvent e) {
		if(e.getClickCount()!=2) return;
		int row=tablaDetalles.getSelectedRow();
		if(row==-1) return;
		if(radioVerFicha.isSelected())
			InvoiceHelper.openDialogForKind(this,false, resultado.getExtraInt(row, "IdProducto"), 0);
		else
		{
			// Column 2 of the result holds the document id.
			long idFactura=resultado.getLong(row, 2);
			int tipoDoc=resultado.getExtraInt(row, "tipoDoc");
			int idProveedor=resultado.getExtraInt(row, "idProveedor");
			// A positive supplier id opens the supplier's document. Zero or negative opens a sales
			// document.
			if(idProveedor>0)
				InvoiceHelper.openSecondaryDialogWithIndex(this,false, idFactura,tipoDoc,idProveedor);
			else
				InvoiceHelper.openRecordDialog(this,false, idFactura, tipoDoc);
		}
		
	}

	private void consultar(java.awt.event.ActionEvent evt) {
		generarInforme();
	}

	private void alCambiarCodigo(ItemEvent evt) {
		actualizarEstado();
		if(chkCodigo.isSelected()) txtCodigo.requestFocus();
	}

	private void consultarDesdeCodigo(java.awt.event.ActionEvent evt) {
		generarInforme();
	}

	private void  enfocarDescOficial(ItemEvent evt) {
		if(radioDescOficial.isSelected())
			txtCodigo.requestFocus();
	}

	private void  enfocarDescDocumento(ItemEvent evt) {
		if(radioDescDoc.isSelected())
			txtCodigo.requestFocus();
	}

	/**
	 * Checking I.L. drops any specific item filter. validarItem handles the reverse.
	 */
	private void validarIL(ItemEvent evt) {
		if(chkIL.isSelected())
			chkItem.setSelected(false);
	}

	private void seleccionarSucursal(java.awt.event.ActionEvent evt) {
		SucursalDialog dlg=new SucursalDialog(this,true);
		if (dlg.getSeleccionado()==null) return;
		sucursal=(Sucursal)dlg.getSeleccionado();
		txtSucursal.setText(sucursal.nombre);
		chkSucursal.setSelected(true);
		// Refreshes the enabled state after a branch is chosen.
		actualizarEstado();
	}

	private void validarSucursal(ItemEvent evt) {
		if(sucursal==null)
			chkSucursal.setSelected(false);
	}

	private void enfocarSerie(ItemEvent evt) {
		if (chkSerie.isSelected())
			txtSerie.requestFocus();
	}

	private void consultarDesdeSerie(java.awt.event.ActionEvent evt) {
		generarInforme();
	}

	private void enfocarMostrarSerie(ItemEvent evt) {
		if (chkMostrarSerie.isSelected())
			txtSerie.requestFocus();
	}

	/**
	 * Runs the report from the current filters. Every id defaults to -1, meaning that filter is
	 * off.
	 */
	private void generarInforme() {
		UtilI.commitEdits(this);
		// A period is mandatory. Without it no query runs and the previous result stays shown.
		if(!chkPeriodo.isSelected()) {
			UtilI.showTextDialog(this,true,"Por favor indique el período");
			return;
		}

		int pro=-1;
		int cat=-1;
		int categoriaId=-1;
		if(chkCategoria.isSelected())
			if(categoria!=null)
				cat=categoria.id;
			else
				categoriaId=producto.id;

		int vendedorId=-1;
		if(chkVendedor.isSelected()) vendedorId = vendedor.persona.id;
		int tipoDoc=Parametros.tipoDocumento;
		int idSucursal=-1;
		if(chkSucursal.isSelected()) idSucursal = sucursal.id;

		int idCliente=-1;
		if(chkCliente.isSelected()) idCliente = cliente.id;
		Periodo p=null;
		if(chkPeriodo.isSelected()) p=periodo;
		// Product filter: the chosen item's id takes precedence, 0 selects I.L., and -1 means no
		// product filter.
		if(chkItem.isSelected())
			pro=item.id;
		else if(chkIL.isSelected())
			pro=0;
		String codigo=null;
		if(chkCodigo.isSelected()) codigo=txtCodigo.getText();

		String serie=null;
		if(chkSerie.isSelected()){ 
			if(txtSerie.getText().length()>0)
				serie=txtSerie.getText();
		
		}
		try
            {
				// resultado is replaced only on success. If the call throws, the old table and
				// totals remain and the method returns before reloading anything.
				resultado=AppContext.ReportService.consultarDetalleVentas(AppContext.Session,comboOrden.getSelectedIndex(),idSucursal,idCliente,p,cat,categoriaId,pro,codigo,radioDescOficial.isSelected(),vendedorId);
        	}
		catch(Exception ex) {
			UtilI.showError(this,ex);
			return;
		}
		// The width array depends on pro. A product or I.L. filter loads nine column widths
		// (summing to 100); otherwise eleven widths (summing to 119) are fitted to 740.
		if(pro!=-1) UtilI.fillTable(tablaDetalles,new int[]{5,9,8,10,19,9,21,9,10},resultado);
		else UtilI.fillTable(tablaDetalles,new int[]{5,9,8,10,13,9,13,13,20,9,10},resultado,740);
		// con los ordenamientos por fecha se muestran primero los registros más recientes
		if(comboOrden.getSelectedIndex()<=2) {
			// A y of 1,000,000 is far past any table height, which moves the view to the last
			// rows.
			scrollDetalles.getViewport().setViewPosition(new Point(0, 1000000));
		}

	      	int []anchos={60,40};
	      	// The totals table has two columns with widths 60 and 40.
	      	UtilI.fillTable(tablaTotales,anchos,resultado.getInfTotales());

		// A result now exists, so Export becomes enabled.
		actualizarEstado();

	} // FIN JMETODO

}
