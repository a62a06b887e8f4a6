/*
 * Loads a tab-separated text file of suppliers, lets the user line its columns up with fixed field
 * titles and clean the cells, then sends the chosen rows to the catalog service in one batch; a
 * second tab manages commune aliases. The file rows live in datos and are shown in tablaDatos,
 * while tablaCabecera above it holds the titles, which the user drags into place. mapearColumnas
 * turns that title arrangement into a data column for each field, and it runs before every action
 * that reads fields by meaning. Editing actions work on the selected rows and write each change to
 * both the visible table and datos. The dialog listens to its own buttons, keys and mouse, and
 * keeps column widths in step between the two tables through the copiarAnchos methods.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Proveedor;
import reutil.Alias;
import reutil.Comuna;
import reutil.LectorArchTab;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Implements the three listener interfaces itself, so every widget registered with
 * addActionListener(this), addKeyListener(this) or addMouseListener(this) lands in the dispatch
 * methods below, which pick a handler by comparing the event source with each field.
 */
public class ProveedorImportDialog extends JDialog implements
		ActionListener, KeyListener, MouseListener {
	/**
	 * Rows read from the chosen file; null until a file with at least one row is loaded, and set
	 * back to null when a file turns out empty. A row index here is used directly as the table row
	 * index.
	 */
	private Informe datos = null;
	/**
	 * Model of the title row; crearCabecera rebuilds it on every load, so any dragged title order
	 * is lost when another file is opened.
	 */
	private Informe cabecera = null;

	// indices de columnas de datos
	private int colRut;
	/**
	 * These col fields hold data model column indexes per field and are only meaningful right
	 * after mapearColumnas has run.
	 */
	private int colNombre;
	private int colDireccion;
	private int colComuna;
	private int colGiro;
	private int colFono;
	private int colFono2;
	private int colFax;
	private int colContacto;
	private int colEmailContacto;
	private int colFonoContacto;
	private int colObs;
	private int colCondPago;

	/**
	 * Alias list as returned by the data layer; each row carries an extra "id" value that
	 * tablaAliasKeyPressed uses to delete it.
	 */
	private Informe modeloAlias;
	private JButton btnAgregarAlias;
	private JButton btnAbrirArchivo;
	private JButton btnRevisarComunas;
	private JButton btnFusionarColumnas;
	private ButtonGroup grupoBotones;
	private JButton btnGuardar, btnListarRutsMalos, btnMenuPuntos;
	private JButton btnDigitoVerificador;
	private JButton btnBorrarColumna, btnEliminar;
	private JButton btnValidas, btnInvalidas, btnTodas, btnExplicacion;
	/**
	 * Both flags go to importarProveedores to say what to update when a supplier already exists;
	 * chkResto is passed as the first flag, chkCondPago as the second.
	 */
	private JCheckBox chkCondPago;
	private JCheckBox chkResto;
	private JLabel lblPaso4;
	private JLabel lblColumnas, lblPaso1, lblPaso2, lblActualizar;
	private JLabel lblPaso3, lblSeleccionarFilas, lblLeeran, lblInfoAlias;
	private JPanel panelDatos, panelPaso1, panelPrincipal, panelAlias;
	private JPanel panelListaAlias, panelBotonesAlias, panelPaso2;
	private JPanel panelContenido, panelFilas, panelPasos34, panelPasos12;
	private JPanel panelSeleccionFilas, panelActualizar, panelColumnas;
	private JScrollPane scrollCabecera;
	private JScrollPane scrollAlias;
	private JTabbedPane pestanas;
	private JMenuItem itemBorrarNull;
	private JPopupMenu menuContextual;
	private JScrollPane scrollDatos;
	private JTable tablaAlias;
	private JTable tablaDatos;
	private JTable tablaCabecera;
	private JTextField txtArchivo, txtNumColumnas;

	/**
	 * Works in two passes over the two tables: first finds the header view slot where each field
	 * title (header model columns 0 to 12) was dragged, then reads which data model column is
	 * displayed in that slot. Needs at least 13 columns in both tables, which abrirArchivo
	 * guarantees by padding.
	 */
	private void mapearColumnas() {
		colRut = tablaCabecera.convertColumnIndexToView(0);
		colNombre = tablaCabecera.convertColumnIndexToView(1);
		colDireccion = tablaCabecera.convertColumnIndexToView(2);
		colComuna = tablaCabecera.convertColumnIndexToView(3);
		colGiro = tablaCabecera.convertColumnIndexToView(4);
		colFono = tablaCabecera.convertColumnIndexToView(5);
		colFono2 = tablaCabecera.convertColumnIndexToView(6);
		colFax = tablaCabecera.convertColumnIndexToView(7);
		colContacto = tablaCabecera.convertColumnIndexToView(8);
		colEmailContacto = tablaCabecera.convertColumnIndexToView(9);
		colFonoContacto = tablaCabecera.convertColumnIndexToView(10);
		colObs = tablaCabecera.convertColumnIndexToView(11);
		colCondPago = tablaCabecera.convertColumnIndexToView(12);

		// Example: title Nombre (header model 1) dragged to slot 3 while data column 3 is unmoved
		// gives colNombre = 3, so names are read from the fourth file column.
		colRut = tablaDatos.convertColumnIndexToModel(colRut);
		colNombre = tablaDatos.convertColumnIndexToModel(colNombre);
		colDireccion = tablaDatos.convertColumnIndexToModel(colDireccion);
		colComuna = tablaDatos.convertColumnIndexToModel(colComuna);
		colGiro = tablaDatos.convertColumnIndexToModel(colGiro);
		colFono = tablaDatos.convertColumnIndexToModel(colFono);
		colFono2 = tablaDatos.convertColumnIndexToModel(colFono2);
		colFax = tablaDatos.convertColumnIndexToModel(colFax);
		colContacto = tablaDatos.convertColumnIndexToModel(colContacto);
		colEmailContacto = tablaDatos.convertColumnIndexToModel(colEmailContacto);
		colFonoContacto = tablaDatos.convertColumnIndexToModel(colFonoContacto);
		colObs = tablaDatos.convertColumnIndexToModel(colObs);
		colCondPago = tablaDatos.convertColumnIndexToModel(colCondPago);
	}

	/**
	 * Order matters: widgets must exist before listeners are attached to their models, and aliases
	 * and button states are set before the window is shown.
	 */
	public ProveedorImportDialog(JFrame parent, boolean modal) {
		super(parent, modal);

		inicializarComponentes();

		// The data table's header cannot be resized; widths are set on the title table and copied
		// across with copiarAnchosADatos and copiarAnchosACabecera.
		tablaDatos.getTableHeader().setResizingAllowed(false);
		// Each listener receives this dialog; habilitarBotones, copiarAnchosACabecera and
		// copiarAnchosADatos are package-visible, so classes of this package can call them.
		tablaCabecera.getTableHeader().getColumnModel()
				.addColumnModelListener(new ItemColumnMarginListener(this));

		tablaDatos.getTableHeader().getColumnModel()
				.addColumnModelListener(new ItemColumnMoveListener(this));

		tablaDatos.getSelectionModel().addListSelectionListener(
				new ItemSelectionListener5(this));

		// On a load failure an error is shown and the alias table keeps its initial model.
		cargarAlias();
		// With datos still null and no rows, every button this method handles starts disabled.
		habilitarBotones();
		UtilI.showWindow(this);
	}

	/**
	 * Two rules: buttons that scan the whole file need datos, and buttons that act on selected
	 * rows need a selected row; getSelectedRow returns -1 when nothing is selected.
	 */
	final void habilitarBotones() {
		btnTodas.setEnabled(datos != null);
		btnValidas.setEnabled(datos != null);
		btnInvalidas.setEnabled(datos != null);

		int fila = tablaDatos.getSelectedRow();
		btnGuardar.setEnabled(fila != -1);
		btnEliminar.setEnabled(fila != -1);
		btnBorrarColumna.setEnabled(fila != -1);
		btnDigitoVerificador.setEnabled(fila != -1);
		itemBorrarNull.setEnabled(fila != -1);
		btnFusionarColumnas.setEnabled(fila != -1);
		btnBorrarColumna.setEnabled(fila != -1);
		btnListarRutsMalos.setEnabled(datos != null);
		btnRevisarComunas.setEnabled(datos != null);
	}

	/**
	 * crea cabecera de tabla de datos; en parametro indico numero de columnas
	 */
	private void crearCabecera(int col) {
		// Needs col of at least 13, since the first 13 slots are written unconditionally;
		// abrirArchivo pads the file to 13 columns before calling this.
		String titulos[] = new String[col];
		titulos[0] = "RUT";
		titulos[1] = "Nombre";
		titulos[2] = "Direcci" + ((char) 243) + "n";
		titulos[3] = "Comuna";
		titulos[4] = "Giro";
		titulos[5] = "Fono";
		titulos[6] = "Fono 2";
		titulos[7] = "Fax";
		titulos[8] = "Contacto";
		titulos[9] = "E-mail contacto";
		titulos[10] = "Fono contacto";

		titulos[11] = "Obs";
		titulos[12] = "Cond.Pago";

		// Columns past the 13 fields get a blank title, so they can be dragged but map to no
		// field.
		for (int i = 13; i < col; i++) {
			titulos[i] = " ";
		}

		cabecera = new Informe(titulos);

		// Equal integer shares: 13 columns give 7 each, 18 give 5.
		int anchos[] = new int[col];
		for (int i = 0; i < col; i++) {
			anchos[i] = 100 / col;
		} // for

		UtilI.fillTable(tablaCabecera, anchos, cabecera);

		// Without data there are no widths to copy, so the header keeps its equal shares.
		if (datos == null) {
			return;
		}

		copiarAnchosACabecera();
	}

	/**
	 * Copies preferred widths by view position from the data table to the title table, bounded by
	 * the smaller column count so neither table is indexed past its end; doLayout applies the new
	 * widths at once.
	 */
	final void copiarAnchosACabecera() {
		int c = tablaDatos.getColumnCount();
		if (tablaCabecera.getColumnCount() < c) {
			c = tablaCabecera.getColumnCount();
		}

		for (int i = 0; i < c; i++) {
			tablaCabecera.getColumnModel().getColumn(i)
					.setPreferredWidth(tablaDatos.getColumnModel().getColumn(i)
							.getPreferredWidth());
		}

		tablaCabecera.doLayout();
	}

	/**
	 * Reverse copy, title table to data table, with the same bound.
	 */
	final void copiarAnchosADatos() {
		int c = tablaDatos.getColumnCount();

		if (tablaCabecera.getColumnCount() < c) {
			c = tablaCabecera.getColumnCount();
		}

		for (int i = 0; i < c; i++) {
			TableColumn col = tablaCabecera.getColumnModel().getColumn(i);
			tablaDatos.getColumnModel().getColumn(i)
					.setPreferredWidth(col.getPreferredWidth());
		}

		tablaDatos.doLayout();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings({ "unchecked", "serial", "rawtypes" })
	private void inicializarComponentes() {

		// Builds the whole form with absolute coordinates; every widget used elsewhere in the
		// class is created here, so this must run before listeners are attached or tables are
		// filled.
		menuContextual = new JPopupMenu();
		itemBorrarNull = new JMenuItem();
		grupoBotones = new ButtonGroup();
		panelPrincipal = new JPanel();
		pestanas = new JTabbedPane();
		panelDatos = new JPanel();
		panelContenido = new JPanel();
		scrollDatos = new JScrollPane();
		tablaDatos = new JTable();
		scrollCabecera = new JScrollPane();
		tablaCabecera = new JTable();
		panelFilas = new JPanel();
		lblPaso3 = new JLabel();
		btnGuardar = new JButton();
		panelSeleccionFilas = new JPanel();
		btnBorrarColumna = new JButton();
		btnDigitoVerificador = new JButton();
		btnEliminar = new JButton();
		btnFusionarColumnas = new JButton();
		btnMenuPuntos = new JButton();
		panelColumnas = new JPanel();
		lblSeleccionarFilas = new JLabel();
		btnValidas = new JButton();
		btnInvalidas = new JButton();
		btnTodas = new JButton();
		lblPaso4 = new JLabel();
		btnListarRutsMalos = new JButton();
		btnRevisarComunas = new JButton();
		panelActualizar = new JPanel();
		lblActualizar = new JLabel();
		chkCondPago = new JCheckBox();
		chkResto = new JCheckBox();
		panelPasos12 = new JPanel();
		panelPaso2 = new JPanel();
		txtArchivo = new JTextField();
		btnAbrirArchivo = new JButton();
		lblPaso2 = new JLabel();
		panelPasos34 = new JPanel();
		lblLeeran = new JLabel();
		txtNumColumnas = new JTextField();
		lblColumnas = new JLabel();
		panelPaso1 = new JPanel();
		lblPaso1 = new JLabel();
		btnExplicacion = new JButton();
		panelAlias = new JPanel();
		lblInfoAlias = new JLabel();
		panelListaAlias = new JPanel();
		tablaAlias = new JTable();
		scrollAlias = new JScrollPane();
		panelBotonesAlias = new JPanel();
		btnAgregarAlias = new JButton();

		// The popup holds the NULL-clearing item; it opens from the data table or from the "..."
		// button.
		itemBorrarNull.setText("Borrar celdas que digan \"NULL\"");
		itemBorrarNull.addActionListener(this);
		menuContextual.add(itemBorrarNull);

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Ingreso de Proveedores por Archivo");
		getContentPane().setLayout(new AbsoluteLayout());

		panelPrincipal.setLayout(new AbsoluteLayout());

		panelDatos.setPreferredSize(new java.awt.Dimension(795, 520));
		panelDatos.setLayout(new AbsoluteLayout());

		panelContenido.setBorder(javax.swing.BorderFactory
				.createTitledBorder(null, "=> Contenido del archivo",
						javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
						javax.swing.border.TitledBorder.DEFAULT_POSITION,
						new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(
								0, 0, 255)));
		panelContenido.setLayout(new java.awt.BorderLayout());

		scrollDatos
				.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// The data table starts with an empty model, so no row can be selected until a file is
		// loaded.
		tablaDatos.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] {}, new String[] {}));
		tablaDatos.addKeyListener(this);
		tablaDatos.addMouseListener(this);
		scrollDatos.setViewportView(tablaDatos);

		panelContenido.add(scrollDatos, java.awt.BorderLayout.CENTER);

		scrollCabecera
				.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollCabecera.setMinimumSize(new java.awt.Dimension(23, 21));
		scrollCabecera.setPreferredSize(new java.awt.Dimension(452, 21));

		// The title table starts with a 4x4 model that crearCabecera replaces once a file is read.
		tablaCabecera.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] { { null, null, null, null },
						{ null, null, null, null },
						{ null, null, null, null }, { null, null, null, null } },
				new String[] { "Title 1", "Title 2", "Title 3", "Title 4" }));
		scrollCabecera.setViewportView(tablaCabecera);

		// The title table sits in the NORTH slot right above the data table, so each header slot
		// lines up with the data column beneath it.
		panelContenido.add(scrollCabecera, java.awt.BorderLayout.NORTH);

		panelDatos.add(panelContenido, new AbsoluteConstraints(0, 72,
				783, 252));

		panelFilas.setMinimumSize(new java.awt.Dimension(619, 150));
		panelFilas.setPreferredSize(new java.awt.Dimension(511, 175));
		panelFilas.setLayout(new AbsoluteLayout());

		lblPaso3.setForeground(new java.awt.Color(0, 0, 255));
		lblPaso3.setText("PASO 3: Haga coincidir datos con t" + ((char)237) + "tulos (arrastre los t" + ((char)237) + "tulos.)");
		panelFilas.add(lblPaso3, new AbsoluteConstraints(18, 9, -1, -1));

		btnGuardar.setText("GUARDAR Proveedores Seleccionados");
		btnGuardar.addActionListener(this);
		panelFilas.add(btnGuardar, new AbsoluteConstraints(540, 117,
				-1, -1));

		panelSeleccionFilas
				.setBorder(javax.swing.BorderFactory
						.createTitledBorder("A Filas Seleccionadas:"));
		panelSeleccionFilas
				.setLayout(new java.awt.FlowLayout(
						java.awt.FlowLayout.LEFT, 5, 0));

		btnBorrarColumna.setText("Borrar COLUMNA..");
		btnBorrarColumna.addActionListener(this);
		panelSeleccionFilas.add(btnBorrarColumna);

		btnDigitoVerificador.setText("Poner D"+((char)237)+"gito Verificador a COLUMNA..");
		btnDigitoVerificador.addActionListener(this);
		panelSeleccionFilas.add(btnDigitoVerificador);

		btnEliminar.setText("ELIMINAR");
		btnEliminar.addActionListener(this);
		panelSeleccionFilas.add(btnEliminar);

		btnFusionarColumnas.setText("Fusionar columnas..");
		btnFusionarColumnas.addActionListener(this);
		panelSeleccionFilas.add(btnFusionarColumnas);

		btnMenuPuntos.setText("...");
		// This button gets a mouse listener, not an action listener, so the popup opens at the
		// press point through btnMenuPuntosMousePressed.
		btnMenuPuntos.addMouseListener(this);
		panelSeleccionFilas.add(btnMenuPuntos);

		panelFilas.add(panelSeleccionFilas, new AbsoluteConstraints(9,
				81, 522, 72));

		panelColumnas.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.LEFT, 5, 1));

		lblSeleccionarFilas.setText("Seleccionar filas:");
		panelColumnas.add(lblSeleccionarFilas);

		btnValidas.setText("V"+((char)225)+"lidas");
		btnValidas.addActionListener(this);
		panelColumnas.add(btnValidas);

		btnInvalidas.setText("Inv"+((char)225)+"lidas");
		btnInvalidas.addActionListener(this);
		panelColumnas.add(btnInvalidas);

		btnTodas.setText("Todas");
		btnTodas.addActionListener(this);
		panelColumnas.add(btnTodas);

		panelFilas.add(panelColumnas, new AbsoluteConstraints(9, 45,
				396, 27));

		lblPaso4.setForeground(new java.awt.Color(0, 0, 255));
		lblPaso4.setText("PASO 4: Proceda usando opciones facilitadas.");
		panelFilas.add(lblPaso4,
				new AbsoluteConstraints(387, 9, -1, -1));

		btnListarRutsMalos.setText("Listar RUTs malos");
		btnListarRutsMalos.addActionListener(this);
		panelFilas.add(btnListarRutsMalos, new AbsoluteConstraints(576,
				27, -1, -1));

		btnRevisarComunas.setText("Revisar Comunas no registradas");
		btnRevisarComunas.addActionListener(this);
		panelFilas.add(btnRevisarComunas, new AbsoluteConstraints(576,
				54, -1, -1));

		panelActualizar.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.RIGHT, 5, 1));

		lblActualizar.setText("Si proveedor se repite, actualizar:");
		panelActualizar.add(lblActualizar);

		chkCondPago.setText("cond.pago");
		panelActualizar.add(chkCondPago);

		chkResto.setText("resto");
		panelActualizar.add(chkResto);

		panelFilas.add(panelActualizar, new AbsoluteConstraints(289,
				153, 495, 27));

		panelDatos.add(panelFilas, new AbsoluteConstraints(0, 324, 796,
				-1));

		panelPasos12.setLayout(new java.awt.BorderLayout());

		panelPaso2.setLayout(new AbsoluteLayout());

		txtArchivo.setEditable(false);
		panelPaso2.add(txtArchivo, new AbsoluteConstraints(216, 45,
				216, -1));

		btnAbrirArchivo.setText("...");
		btnAbrirArchivo.addActionListener(this);
		panelPaso2.add(btnAbrirArchivo, new AbsoluteConstraints(432,
				45, -1, -1));

		lblPaso2.setForeground(new java.awt.Color(0, 0, 255));
		lblPaso2.setText("PASO 2: Indique el archivo generado");
		panelPaso2.add(lblPaso2, new AbsoluteConstraints(18, 45, -1,
				-1));

		panelPasos34.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.LEFT, 5, 2));

		lblLeeran.setText("(se leer" + ((char)225) + "n");
		panelPasos34.add(lblLeeran);

		txtNumColumnas.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		// The default 13 matches the number of fixed field titles; abrirArchivo accepts 2 to 18
		// and pads smaller counts to 13.
		txtNumColumnas.setText("13");
		txtNumColumnas.setPreferredSize(new java.awt.Dimension(30, 20));
		panelPasos34.add(txtNumColumnas);

		lblColumnas.setText("columnas)");
		panelPasos34.add(lblColumnas);

		panelPaso2.add(panelPasos34, new AbsoluteConstraints(477, 45,
				207, 27));

		panelPaso1.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.LEFT, 8, 1));

		lblPaso1.setForeground(new java.awt.Color(0, 0, 255));
		lblPaso1.setText("PASO 1: Genere archivo seg" + ((char)250) + "n explicaci" + ((char)243) + "n");
		panelPaso1.add(lblPaso1);

		btnExplicacion.setText("explicaci"+((char)243)+"n...");
		// The action command text is changed, but actionPerformed dispatches by source, so it has
		// no effect there.
		btnExplicacion.setActionCommand("Ver explicaci"+((char)243)+"n");
		btnExplicacion.addActionListener(this);
		panelPaso1.add(btnExplicacion);

		panelPaso2.add(panelPaso1, new AbsoluteConstraints(9, 9, 423,
				27));

		panelPasos12.add(panelPaso2, java.awt.BorderLayout.WEST);

		panelDatos.add(panelPasos12, new AbsoluteConstraints(0, 0, 796,
				-1));

		pestanas.addTab("Datos", panelDatos);

		panelAlias.setLayout(new AbsoluteLayout());

		lblInfoAlias
				.setText("Muchas veces una comuna se escribe de distintas formas.");
		panelAlias.add(lblInfoAlias, new AbsoluteConstraints(90, 27,
				-1, -1));

		panelListaAlias.setBorder(javax.swing.BorderFactory
				.createTitledBorder("Lista de Alias para COMUNAS"));
		panelListaAlias.setLayout(new java.awt.BorderLayout());

		tablaAlias.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] { {}, {}, {}, {} }, new String[] {}));
		// Key presses on the alias table reach tablaAliasKeyPressed, where Delete removes the
		// selected alias.
		tablaAlias.addKeyListener(this);
		scrollAlias.setViewportView(tablaAlias);

		panelListaAlias.add(scrollAlias, java.awt.BorderLayout.CENTER);

		panelBotonesAlias.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.RIGHT, 5, 0));

		btnAgregarAlias.setText("Agregar");
		btnAgregarAlias.addActionListener(this);
		panelBotonesAlias.add(btnAgregarAlias);

		panelListaAlias.add(panelBotonesAlias, java.awt.BorderLayout.SOUTH);

		panelAlias.add(panelListaAlias, new AbsoluteConstraints(81, 54,
				252, 405));

		pestanas.addTab("Alias", panelAlias);

		panelPrincipal.add(pestanas, new AbsoluteConstraints(0, 0, 792,
				531));

		getContentPane().add(panelPrincipal, new AbsoluteConstraints(0,
				0, 792, 531));

		pack();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Dispatch is by identity of the event source; a new button needs both
		// addActionListener(this) and a branch here.
		if (evt.getSource() == btnGuardar) {
			guardarProveedores(evt);
		} else if (evt.getSource() == btnBorrarColumna) {
			borrarColumnas(evt);
		} else if (evt.getSource() == btnDigitoVerificador) {
			ponerDigitoVerificador(evt);
		} else if (evt.getSource() == btnEliminar) {
			eliminarFilas(evt);
		} else if (evt.getSource() == btnFusionarColumnas) {
			fusionarColumnas(evt);
		} else if (evt.getSource() == btnValidas) {
			seleccionarValidas(evt);
		} else if (evt.getSource() == btnInvalidas) {
			seleccionarInvalidas(evt);
		} else if (evt.getSource() == btnTodas) {
			seleccionarTodas(evt);
		} else if (evt.getSource() == btnListarRutsMalos) {
			listarRutsMalos(evt);
		} else if (evt.getSource() == btnRevisarComunas) {
			revisarComunas(evt);
		} else if (evt.getSource() == btnAbrirArchivo) {
			abrirArchivo(evt);
		} else if (evt.getSource() == btnExplicacion) {
			verExplicacion(evt);
		} else if (evt.getSource() == btnAgregarAlias) {
			agregarAlias(evt);
		} else if (evt.getSource() == itemBorrarNull) {
			borrarCeldasNull(evt);
		}

	}

	@Override
	public void keyPressed(KeyEvent evt) {
		if (evt.getSource() == tablaAlias) {
			tablaAliasKeyPressed(evt);
		}
	}

	@Override
	public void keyReleased(KeyEvent evt) {
		// tablaDatosKeyReleased has an empty body, so key releases on the data table do nothing.
		if (evt.getSource() == tablaDatos) {
			tablaDatosKeyReleased(evt);
		}
	}

	@Override
	public void keyTyped(KeyEvent evt) {
	}

	@Override
	public void mouseClicked(MouseEvent evt) {
		if (evt.getSource() == tablaDatos) {
			tablaDatosMouseClicked(evt);
		}
	}

	@Override
	public void mouseEntered(MouseEvent evt) {
	}

	@Override
	public void mouseExited(MouseEvent evt) {
	}

	@Override
	public void mousePressed(MouseEvent evt) {
		// Popup requests are checked on both press and release because Swing reports
		// isPopupTrigger on press on some platforms and on release on others.
		if (evt.getSource() == tablaDatos) {
			tablaDatosMousePressed(evt);
		} else if (evt.getSource() == btnMenuPuntos) {
			btnMenuPuntosMousePressed(evt);
		}
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		if (evt.getSource() == tablaDatos) {
			tablaDatosMouseReleased(evt);
		}
	}

	private void tablaDatosMouseReleased(MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			// No popup opens while no column is selected.
			if (tablaDatos.getSelectedColumn() == -1) {
				return;
			}
			menuContextual.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}

	private void tablaDatosMousePressed(MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			if (tablaDatos.getSelectedColumn() == -1) {
				return;
			}
			menuContextual.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}

	private void verExplicacion(ActionEvent evt) {
		UtilI.showMessage(this, "Con Microsoft Excel, OpenOffice Calc, u otro programa de planillas de c"+((char)225)+"lculo,\n"
				+ "debe GUARDAR la planilla que tiene informaci"+((char)243)+"n de los proveedores a registrar\n"
				+ "como un Archivo de TEXTO separado por TABULACIONES, SIN usar comillas para delimitar el texto.");
		return;
	}

	private void tablaDatosMouseClicked(MouseEvent evt) {
	}

	private void tablaDatosKeyReleased(KeyEvent evt) {
	}

	/**
	 * Builds one Proveedor per selected row from the mapped columns, checks them all, then imports
	 * the batch.
	 */
	private void guardarProveedores(ActionEvent evt) {
		// Refreshes the col fields from the current title arrangement before any cell is read.
		mapearColumnas();
		int filas[] = UtilI.getSelectedRows(tablaDatos);

		Vector vProveedores = new Vector();
		Proveedor proveedor;
		for (int i = 0; i < filas.length; i++) {
			int row = filas[i];

			proveedor = new Proveedor();
			// String concatenation turns each cell value into text before it is stored in the
			// supplier.
			proveedor.rut = "" + datos.get(row, colRut);
			proveedor.name = "" + datos.get(row, colNombre);
			proveedor.address = "" + datos.get(row, colDireccion);
			proveedor.commune = "" + datos.get(row, colComuna);
			proveedor.giro = "" + datos.get(row, colGiro);
			proveedor.fono = "" + datos.get(row, colFono);
			proveedor.fono2 = "" + datos.get(row, colFono2);
			proveedor.fax = "" + datos.get(row, colFax);
			proveedor.contact = "" + datos.get(row, colContacto);
			proveedor.emailContacto = "" + datos.get(row, colEmailContacto);
			proveedor.fonoContacto = "" + datos.get(row, colFonoContacto);
			proveedor.obs = "" + datos.get(row, colObs);
			proveedor.condPago = "" + datos.get(row, colCondPago);

			// An empty RUT after cleaning is accepted; a non-empty one must pass Validador.esRut.
			// The first bad row stops the whole save, and since the service is only called after
			// the loop, nothing is sent.
			proveedor.rut = Util.cleanRut(proveedor.rut);
			if (proveedor.rut.length() != 0) {
				if (!Validador.esRut(proveedor.rut)) {
					UtilI.showWarning(this, "RUT inv"+((char)225)+"lido: " + proveedor.rut);
					return;
				}
			}

			// A supplier without a name also stops the save before any import.
			if (proveedor.name.length() == 0) {
				UtilI.showWarning(this, "Hay un proveedor sin NOMBRE");
				return;
			}

			vProveedores.add(proveedor);
		}


		try {
			// All collected suppliers go in one call; on any exception an error is shown and the
			// buttons are left as they were.
			AppContext.CatalogService.importarProveedores(AppContext.Session, vProveedores, chkResto.isSelected(), chkCondPago.isSelected());
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		UtilI.showMessage(this, "Listo. Importaci"+((char)243)+"n realizada seg" + ((char)250) + "n las filas seleccionadas.");

		// habilitarBotones would re-enable Guardar while rows are still selected, so Guardar is
		// switched off afterwards and stays off until habilitarBotones runs again.
		this.habilitarBotones();
		btnGuardar.setEnabled(false);
	}

	/**
	 * Reads the chosen file into datos and shows it, then rebuilds the title row to the same
	 * column count.
	 */
	private void abrirArchivo(ActionEvent evt) {
		// The count must be an integer from 2 to 18, as the warning states.
		if (!Validador.esInt(txtNumColumnas.getText(), 2, 18)) {
			UtilI.showWarning(this, "Indique correcta cantidad de columnas, de 2 a 18");
			return;
		}
		int nCol = Integer.parseInt(txtNumColumnas.getText());
		File archivo = UtilI.chooseFile(this, "Abrir archivo de texto con tabulaciones");
		if (archivo == null) {
			return;
		}

		LectorArchTab lat = new LectorArchTab(archivo, nCol);

		try {
			// If reading throws, the assignment never happens and datos keeps what it held, so a
			// previous file stays on screen.
			datos = lat.leer();
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		// An empty file resets datos to null, which disables the file-wide buttons the next time
		// habilitarBotones runs.
		if (datos.size() == 0) {
			datos = null;
			UtilI.showWarning(this, "El archivo no tiene nada");
			return;
		} // si no hay datos

		// Padding guarantees the 13 columns the fixed titles and mapearColumnas need. Example: a
		// 5-column file gets 8 empty columns and nCol becomes 13.
		if (nCol < 13) {
			datos.agregarCols(13 - nCol, "");
			nCol = 13;
		}

		datos.inicializarColumnas(nCol);
		datos.ponerTitulosLetras();
		txtArchivo.setText(archivo.getName());

		int anchos[] = new int[nCol];

		for (int i = 0; i < nCol; i++) {
			anchos[i] = 100 / nCol;
		} // for

		UtilI.fillTable(tablaDatos, anchos, datos);

		// crearCabecera runs after the data table is filled so it can copy the data widths to the
		// titles.
		crearCabecera(nCol);
		this.habilitarBotones();
	}

	/**
	 * Removes the selected rows from datos and refills the table without losing the user's column
	 * order.
	 */
	private void eliminarFilas(ActionEvent evt) {
		int[] filas = UtilI.getSelectedRows(tablaDatos);

		// Walks the selection from the end so removing a row never shifts a row still to be
		// removed, provided the indexes come in ascending order as JTable gives them.
		for (int i = filas.length - 1; i >= 0; i--) {
			int fila = filas[i];
			datos.eliminarFila(fila);
		}

		// ajustar anchos
		int nCol = datos.getNCols();
		// Records which model column sits at each view slot, because refilling the table resets
		// the column order.
		int[] cols = new int[nCol];
		for (int i = 0; i < nCol; i++) {
			cols[i] = tablaDatos.convertColumnIndexToModel(i);
		}

		int anchos[] = new int[nCol];
		for (int i = 0; i < nCol; i++) {
			anchos[i] = 100 / nCol;
		} // for
		UtilI.fillTable(tablaDatos, anchos, datos);

		// Moves each model column back to its recorded slot. Example: saved order 2,0,1 comes back
		// as 0,1,2; at i=0 column 2 is found at slot 2 and moved to slot 0, giving 2,0,1, and
		// slots 1 and 2 then already match.
		for (int i = 0; i < nCol; i++) {
			int col = tablaDatos.convertColumnIndexToView(cols[i]);
			if (col != i) {
				tablaDatos.moveColumn(col, i);
			}
		}

		tablaDatos.doLayout();
		// The title table then takes the data table's fresh equal widths.
		copiarAnchosACabecera();
	}

	/**
	 * Clears, on the selected rows, every column named in a comma-separated list of letters such
	 * as "A, C"; each letter is trimmed.
	 */
	private void borrarColumnas(ActionEvent evt) {

		String letras = UtilI.askText(this, "Letra de Columna a borrar contenido?\n\n"
				+ "(pueden ser varias separadas por coma)");

		if (letras == null) {
			return;
		}

		Vector vLetras = Util.getPartesString(letras, ",");
		int col[] = new int[vLetras.size()];

		// Every letter is resolved before anything is cleared, so one unknown letter leaves all
		// cells untouched.
		for (int i = 0; i < vLetras.size(); i++) {
			String letra = ((String) vLetras.get(i)).trim();
			col[i] = datos.getNColLetra(letra);
			if (col[i] == -1) {
				UtilI.showWarning(this, "NO HAY columna con letra '" + letra + "'");
				return;
			}
		}

		for (int i = 0; i < col.length; i++) {
			int colum = col[i];
			// setValueAt needs the view slot while datos takes the model index; both are written
			// so the display and the data agree.
			int colTabla = tablaDatos.convertColumnIndexToView(colum);
			int filas[] = UtilI.getSelectedRows(tablaDatos);
			for (int f = 0; f < filas.length; f++) {
				int fila = filas[f];
				tablaDatos.setValueAt("", fila, colTabla);
				datos.set(fila, colum, "");
			}
		}

	}

	/**
	 * Applies the same two checks as guardarProveedores, so rows selected here pass the save
	 * checks.
	 */
	private void seleccionarValidas(ActionEvent evt) {

		mapearColumnas();
		// Clears any previous selection first. The button is only enabled with data loaded, but
		// deleting every row can leave it empty, so the interval is only cleared when rows exist.
		if (datos.size() > 0) {
			tablaDatos.removeRowSelectionInterval(0, datos.size() - 1);
		}

		for (int i = 0; i < datos.size(); i++) {
			boolean ok = true;
			String rut = "" + datos.get(i, colRut);
			String nomb = "" + datos.get(i, colNombre);
			String contacto = "" + datos.get(i, colContacto);
			String mailCont = "" + datos.get(i, colEmailContacto);

			// RUT correcto
			rut = Util.cleanRut(rut);
			// An empty RUT counts as valid; a non-empty one must pass esRut.
			if (rut.length() != 0) {
				if (!Validador.esRut(rut)) {
					ok = false;
				}
			}// con rut

			if (nomb.length() == 0) {
				ok = false;
			}

			if (ok) {
				tablaDatos.addRowSelectionInterval(i, i);
			}
		}// for i

	}

	/**
	 * Mirror of seleccionarValidas: clears the selection, then selects each row that fails the RUT
	 * or the name check.
	 */
	private void seleccionarInvalidas(ActionEvent evt) {

		mapearColumnas();
		if (datos.size() > 0) {
			tablaDatos.removeRowSelectionInterval(0, datos.size() - 1);
		}

		for (int i = 0; i < datos.size(); i++) {
			boolean ok = true;
			String rut = "" + datos.get(i, colRut);
			String nomb = "" + datos.get(i, colNombre);
			String contacto = "" + datos.get(i, colContacto);
			String mailCont = "" + datos.get(i, colEmailContacto);

			// RUT correcto
			rut = Util.cleanRut(rut);
			if (rut.length() != 0) {
				if (!Validador.esRut(rut)) {
					ok = false;
				}
			}// con rut

			if (nomb.length() == 0) {
				ok = false;
			}

			if (!ok) {
				tablaDatos.addRowSelectionInterval(i, i);
			}
		}// for i

	}

	/**
	 * Adds every row to the current selection; the size check avoids an interval ending at -1
	 * after all rows were deleted.
	 */
	private void seleccionarTodas(ActionEvent evt) {

		if (datos.size() > 0) {
			tablaDatos.addRowSelectionInterval(0, datos.size() - 1);
		}
	}

	/**
	 * Deletes the selected alias when the Delete key is pressed; 127 is the value of
	 * KeyEvent.VK_DELETE.
	 */
	private void tablaAliasKeyPressed(KeyEvent evt) {
		// tecla Supr
		if (evt.getKeyCode() != 127) {
			return;
		}

		int fila = tablaAlias.getSelectedRow();
		if (fila == -1) {
			return;
		}

		// The selected view row is used directly as the model row, and the alias id is taken from
		// that row's extra "id" value.
		int id = modeloAlias.getExtraInt(fila, "id");

		try {
			AppContext.DataAccess.eliminarAlias(AppContext.Session, id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		// The list is reloaded from the data layer after each change rather than edited in place.
		cargarAlias();
	}

	private void agregarAlias(ActionEvent evt) {

		// The dialog is opened modal, so getSelected is read after the user closes it; null means
		// no commune was chosen.
		CommuneSelectDialog dlg = new CommuneSelectDialog(this, true);
		if (dlg.getSelected() == null) {
			return;
		}
		Comuna comuna = (Comuna) dlg.getSelected();

		String validstr = "ALIAS para la comuna " + comuna.nombre + "?";
		String id = UtilI.askText(this, validstr);
		// A cancelled or empty answer adds nothing.
		if (id == null || id.length() == 0) {
			return;
		}

		Alias alias = new Alias(comuna.id, id);
		try {
			AppContext.DataAccess.agregarAlias(AppContext.Session, alias);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		cargarAlias();
	}

	/**
	 * Appends a dash and the digit from Util.calcDV to each non-empty cell of the named column in
	 * the selected rows, e.g. 12345678 becomes 12345678- followed by that digit.
	 */
	private void ponerDigitoVerificador(ActionEvent evt) {
		int filas[] = UtilI.getSelectedRows(tablaDatos);

		String letraCol = UtilI.askText(this, "Letra de Columna" + " que contiene RUT sin d" + ((char)237) + "gito verificador?");
		if (letraCol == null) {
			return;
		}

		// The letter is looked up as typed, without the trim that borrarColumnas applies.
		int col = datos.getNColLetra(letraCol);
		if (col == -1) {
			UtilI.showWarning(this, "NO HAY columna con letra " + letraCol);
			return;
		}
		int colTabla = tablaDatos.convertColumnIndexToView(col);

		for (int i = 0; i < filas.length; i++) {
			int fila = filas[i];
			String rut = "" + datos.get(fila, col);

			// Empty cells are left as they are.
			if (rut.length() == 0) {
				// sin nada
			} else {
				rut = rut + "-" + Util.calcDV(rut);
				tablaDatos.setValueAt(rut, fila, colTabla);
				datos.set(fila, col, rut);
			}

		} // for filas i
	}

	/**
	 * Scans every row, not just the selection; blank RUTs are skipped and each failing one is
	 * listed as typed but trimmed, one per line.
	 */
	private void listarRutsMalos(ActionEvent evt) {
		mapearColumnas();
		String rutsMal = "";

		for (int i = 0; i < datos.size(); i++) {
			String rut = ("" + datos.get(i, colRut)).trim();
			if (rut.length() == 0) {
				continue;
			}

			if (!Validador.esRut(Util.cleanRut(rut))) {
				rutsMal = rutsMal + rut + "\n";
			}
		}// for i

		UtilI.showTextDialog(this, "RUTs incorrectos", rutsMal);
	}

	/**
	 * Collects the non-blank commune names of the selected rows, duplicates included, and asks the
	 * data layer which of them are not registered.
	 */
	private void revisarComunas(ActionEvent evt) {
		mapearColumnas();
		Vector vNombreComuna = new Vector();
		String nombreComuna;

		// Reads the JTable selection directly, where the other actions go through
		// UtilI.getSelectedRows.
		int[] sel = tablaDatos.getSelectedRows();

		for (int i = 0; i < sel.length; i++) {
			int fila = sel[i];
			nombreComuna = ("" + datos.get(fila, colComuna)).trim();
			if (nombreComuna.length() <= 0) {
				continue;
			}

			vNombreComuna.add(nombreComuna);
		}

		Vector vProblemas;

		try {
			vProblemas = AppContext.DataAccess.findUnregisteredCommunes(AppContext.Session, vNombreComuna);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		if (vProblemas.size() == 0) {
			UtilI.showMessage(this, "No hay comunas no identificadas en las filas seleccionadas.");
			return;
		}

		if (!UtilI.confirm(this, "En las filas seleccionadas hay " + vProblemas.size()
				+ " comunas escritas mal, o no registradas con ese nombre.\n"
				+ "Desea revisarlas?")) {
			return;
		}

		// The review dialog opens non-modal with the problem list, and this method returns right
		// away.
		new CommuneNameReviewDialog(this, false, vProblemas);
	}

	/**
	 * Clears every cell of the selected rows, over all model columns, whose whole text is the word
	 * NULL.
	 */
	private void borrarCeldasNull(ActionEvent evt) {
		if (!UtilI.confirm(this, "Se limpiar"+((char)225)+"n celdas cuyo contenido sea "
				+ ((char)250) + "nicamente la palabra 'NULL'. Continuar?")) {
			return;
		}

		int filas[] = UtilI.getSelectedRows(tablaDatos);

		for (int i = 0; i < filas.length; i++) {
			int fila = filas[i];

			for (int col = 0; col < datos.getNCols(); col++) {
				String texto = "" + datos.get(fila, col);
				if (texto.length() == 0) {
					continue;
				}
				// The match ignores case, so null or Null are cleared, but text with spaces around
				// the word is not.
				if (texto.toUpperCase().equals("NULL")) {
					int colTabla = tablaDatos.convertColumnIndexToView(col);
					tablaDatos.setValueAt("", fila, colTabla);
					datos.set(fila, col, "");
				}
			}// for col
		} // for filas i

	}

	/**
	 * Appends one column to another on the selected rows and empties the source column.
	 */
	private void fusionarColumnas(ActionEvent evt) {
		String letraCol = UtilI.askText(this, "Letra de la Columna a la cual se le agregar"+((char)225)+" el contenido de otra?");
		if (letraCol == null) {
			return;
		}
		int col = datos.getNColLetra(letraCol);
		if (col == -1) {
			UtilI.showWarning(this, "NO HAY columna con letra " + letraCol);
			return;
		}

		String letraColBorrar = UtilI.askText(this, "Letra de la Columna cuyo contenido se anexar"+((char)225)+" a la otra?");
		if (letraColBorrar == null) {
			return;
		}
		int colBorrar = datos.getNColLetra(letraColBorrar);
		if (colBorrar == -1) {
			UtilI.showWarning(this, "NO HAY columna con letra " + letraColBorrar);
			return;
		}
		// With one column for both, the cell would be joined with itself and then cleared, so the
		// request is refused.
		if (col == colBorrar) {
			UtilI.showWarning(this, "Ha indicado LA MISMA COLUMNA");
			return;
		}

		int colTabla = tablaDatos.convertColumnIndexToView(col);
		int colTablaBorrar = tablaDatos.convertColumnIndexToView(colBorrar);
		int filas[] = UtilI.getSelectedRows(tablaDatos);

		for (int i = 0; i < filas.length; i++) {
			int fila = filas[i];
			String cont1 = "" + datos.get(fila, col);
			String cont2 = "" + datos.get(fila, colBorrar);
			String fusion;

			// Four cases: both empty skips the row, one empty keeps the other, both filled join
			// with a space; e.g. "Av. Central" and "123" give "Av. Central 123".
			if (cont1.length() == 0) {
				if (cont2.length() == 0) {
					continue;
				}
				fusion = cont2;
			} else {
				if (cont2.length() == 0) {
					fusion = cont1;
				} else {
					fusion = cont1 + " " + cont2;
				}
			}

			// View and model cells are both written; the source cell ends empty in every processed
			// row.
			tablaDatos.setValueAt(fusion, fila, colTabla);
			tablaDatos.setValueAt("", fila, colTablaBorrar);
			datos.set(fila, col, fusion);
			datos.set(fila, colBorrar, "");
		} // for filas i

		for (int i = 0; i < datos.size(); i++) {
		}
	}

	/**
	 * Opens the popup at the press point without checking for a selected column; its NULL item
	 * stays disabled by habilitarBotones until a row is selected.
	 */
	private void btnMenuPuntosMousePressed(MouseEvent evt) {
		menuContextual.show(evt.getComponent(), evt.getX(), evt.getY());
	}

	@SuppressWarnings("rawtypes")
	private void cargarAlias() {
		// On failure the error is shown and both modeloAlias and the alias table keep their
		// previous contents; otherwise the table is filled with two columns at width 50 each.
		try {
			modeloAlias = AppContext.DataAccess.listarAlias(AppContext.Session);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		int anchos[] = new int[] { 50, 50 };
		UtilI.fillTable(tablaAlias, anchos, modeloAlias);
	}
}
