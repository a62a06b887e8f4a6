/*
 * Shows guide books returned by the report service in a table, optionally limited to the last six
 * months or to a typed year, and lets the user reload, export the list as HTML, create a book for
 * a chosen month or delete the selected one. Every reload goes through cargarLibros, which
 * replaces the shared Informe tabla and refills the table from it. Row actions read the hidden
 * "id" and "tipo" extras of tabla at the selected row index. actualizarEstado sets the buttons
 * after each reload and, through LibroGuiasSelectionListener, after each settled selection change.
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
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Libro;
import reutil.Archivo;
import reutil.VObtMes;
import reutil.Mes;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class LibroGuiasDialog extends JDialog implements
		ActionListener, ItemListener, MouseListener
{
	/**
	 * Last list loaded by cargarLibros; null until the first successful query. A failed query or a
	 * rejected year leaves it unchanged, so the shown rows and the extras read from it stay in
	 * step.
	 */
	private Informe tabla;
	private JButton btnConsultar, btnCrear, btnEliminar, btnExportar, btnXml;
	private ButtonGroup grupoRespaldo, grupoPeriodo;
	private JPanel panelBotones, panelCrearEliminar, panelOpciones, panelControles, panelPeriodo, 
		panelPrincipal, panelTabla, panelAcciones, panelXml;
	private JCheckBox chkPeriodos;

	private JLabel etiquetaVer;
	private JRadioButton radioAnioSiguiente, radioUltimos6Meses;
	private JScrollPane scrollTabla;
	private JTable tablaLibros;
	private JTextField campoAnio;

	public LibroGuiasDialog(JFrame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();

		// Hides the "Ver: XML" panel, so btnXml and exportarXml cannot be reached while it stays
		// hidden.
		panelXml.setVisible(false);
		
		tablaLibros.getSelectionModel().addListSelectionListener(
			new LibroGuiasSelectionListener(this));

		// The first load uses the defaults from initComponents (Períodos ticked, last six months
		// chosen), so the dialog opens with recent books.
		cargarLibros();

		actualizarEstado();
		UtilI.showWindow(this);
	}
	
	/**
	 * Export needs loaded data, and XML and delete need a selected row. The permission check runs
	 * last, so when neither 692 nor 693 is granted it overrides the row rule and turns off create
	 * and delete whatever is selected.
	 */
	final void actualizarEstado()
	{
		btnExportar.setEnabled(tabla != null);
		
		int fila = tablaLibros.getSelectedRow();
		btnXml.setEnabled(fila != -1);
		btnEliminar.setEnabled(fila != -1);
		
		if(!Permiso.ok(692) && 
			!Permiso.ok(693))
		{
			btnCrear.setEnabled(false);
			btnEliminar.setEnabled(false);
		}
	}

	/**
	 * Places the period checkbox, the period radios with the year field and the Consultar/Exportar
	 * buttons at fixed AbsoluteLayout positions. Below them sits the table, which starts with an
	 * empty model, with create/delete on the left and the XML panel on the right.
	 */
	private void initComponents()
	{
		grupoPeriodo = new ButtonGroup();
		grupoRespaldo = new ButtonGroup();

		panelPrincipal = new JPanel();
		panelOpciones = new JPanel();
		panelControles = new JPanel();
		panelBotones = new JPanel();
		btnConsultar = new JButton();
		btnExportar = new JButton();
		panelPeriodo = new JPanel();
		radioUltimos6Meses = new JRadioButton();
		radioAnioSiguiente = new JRadioButton();
		campoAnio = new JTextField();
		chkPeriodos = new JCheckBox();
		panelTabla = new JPanel();
		scrollTabla = new JScrollPane();
		tablaLibros = new JTable();
		panelAcciones = new JPanel();
		panelXml = new JPanel();
		etiquetaVer = new JLabel();
		btnXml = new JButton();
		panelCrearEliminar = new JPanel();
		btnCrear = new JButton();
		btnEliminar = new JButton();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Listado de Libros de Guía de Despacho");
		panelPrincipal.setPreferredSize(new Dimension(406, 500));
		panelPrincipal.setLayout(new BorderLayout());

		panelOpciones.setBorder(BorderFactory.createTitledBorder(null,
			"Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION,
			TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11),
			new Color(0, 0, 255)));
		panelOpciones.setAlignmentX(0.0F);
		panelOpciones.setAlignmentY(0.0F);
		panelOpciones.setMaximumSize(new Dimension(2147483647, 150));
		panelOpciones.setMinimumSize(new Dimension(738, 155));
		panelOpciones.setPreferredSize(new Dimension(738, 121));
		panelOpciones.setLayout(new BorderLayout());

		panelControles.setLayout(new AbsoluteLayout());

		panelBotones.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));

		btnConsultar.setText("Consultar");
		btnConsultar.addActionListener(this);
		panelBotones.add(btnConsultar);

		btnExportar.setText("Exportar");
		btnExportar.addActionListener(this);
		panelBotones.add(btnExportar);

		panelControles.add(panelBotones, new AbsoluteConstraints(0, 63, 360, 27));

		panelPeriodo.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

		// The two radios share grupoPeriodo, so only one period mode can be chosen, and the last
		// six months is the default.
		grupoPeriodo.add(radioUltimos6Meses);
		radioUltimos6Meses.setSelected(true);
		radioUltimos6Meses.setText("últ.6 meses");
		panelPeriodo.add(radioUltimos6Meses);

		grupoPeriodo.add(radioAnioSiguiente);
		radioAnioSiguiente.setText("año sgte:");
		radioAnioSiguiente.addItemListener(this);
		panelPeriodo.add(radioAnioSiguiente);

		campoAnio.setHorizontalAlignment(JTextField.RIGHT);
		campoAnio.setPreferredSize(new Dimension(55, 20));
		campoAnio.addActionListener(this);
		panelPeriodo.add(campoAnio);

		panelControles.add(panelPeriodo, new AbsoluteConstraints(126, 9, 297, 27));

		chkPeriodos.setSelected(true);
		chkPeriodos.setText("Períodos");
		panelControles.add(chkPeriodos, new AbsoluteConstraints(9, 9, -1, -1));

		panelOpciones.add(panelControles, BorderLayout.WEST);

		panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

		panelTabla.setBorder(BorderFactory.createTitledBorder(null,
			"Libros de Guías de Despacho", TitledBorder.DEFAULT_JUSTIFICATION,
			TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(
				0, 0, 255)));
		panelTabla.setAlignmentX(0.0F);
		panelTabla.setAlignmentY(0.0F);
		panelTabla.setLayout(new BorderLayout());

		tablaLibros.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
		tablaLibros.addMouseListener(this);
		scrollTabla.setViewportView(tablaLibros);

		panelTabla.add(scrollTabla, BorderLayout.CENTER);

		panelAcciones.setLayout(new BorderLayout());

		etiquetaVer.setText("Ver:");
		panelXml.add(etiquetaVer);

		btnXml.setText("XML");
		btnXml.addActionListener(this);
		panelXml.add(btnXml);

		panelAcciones.add(panelXml, BorderLayout.EAST);

		btnCrear.setText("crear");
		btnCrear.addActionListener(this);
		panelCrearEliminar.add(btnCrear);

		btnEliminar.setText("eliminar");
		btnEliminar.addActionListener(this);
		panelCrearEliminar.add(btnEliminar);

		panelAcciones.add(panelCrearEliminar, BorderLayout.WEST);

		panelTabla.add(panelAcciones, BorderLayout.SOUTH);

		panelPrincipal.add(panelTabla, BorderLayout.CENTER);

		getContentPane().add(panelPrincipal, BorderLayout.CENTER);
		pack();
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if(event.getSource() == btnConsultar)
			consultar(event);
		else if(event.getSource() == btnExportar)
			exportarInforme(event);
		else if(event.getSource() == campoAnio)
			consultarPorAnio(event);
		else if(event.getSource() == btnXml)
			exportarXml(event);
		else if(event.getSource() == btnCrear)
			crearLibro(event);
		else if(event.getSource() == btnEliminar)
			eliminarLibro(event);
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		if(event.getSource() == radioAnioSiguiente)
			enfocarAnio(event);
	}

	@Override
	public void mouseClicked(MouseEvent event)
	{
		if(event.getSource() == tablaLibros)
			abrirDetalle(event);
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

	/**
	 * Only double clicks act; single clicks just change the selection. The id comes from tabla's
	 * "id" extra at the selected row and is passed with this dialog and false to
	 * DespatchGuideBookDialog.
	 */
	private void abrirDetalle(MouseEvent event)
	{
		if(event.getClickCount() != 2)
			return;
		
		int fila = tablaLibros.getSelectedRow();
		if(fila == -1)
			return;
		
		int libroId = tabla.getExtraInt(fila, "id");
		
		new DespatchGuideBookDialog(this, false, libroId);
	}

	private void exportarInforme(ActionEvent event)
	{
		try {
			tabla.exportar(this, "Informe_ListadoLibrosGuias.html");
		} catch(Exception e) {
			UtilI.showError(this, e);
		}
	}

	private void consultar(ActionEvent event)
	{
		cargarLibros();
	}
	
	/**
	 * Unticked Períodos sends false and -1. Last six months sends true and -1. Year mode first
	 * checks the field with Validador.esInt(text, 1000), then sends false and the parsed number. A
	 * failed check warns, refocuses the field and keeps the previous results.
	 */
	private void cargarLibros()
	{
		int anio = -1;
		boolean ultimos6Meses = false;
		if(chkPeriodos.isSelected()){
			ultimos6Meses = radioUltimos6Meses.isSelected();
			if(radioAnioSiguiente.isSelected()){
				if(!Validador.esInt(campoAnio.getText(), 1000)){
					UtilI.showWarning(this, "Indique un correcto año");
					campoAnio.requestFocus();
					return;
				}
				anio = Integer.parseInt(campoAnio.getText());
			}
		}
		
		try {
			// On a service error tabla keeps its old value and the table is not refilled.
			tabla = AppContext.ReportService.listadoLibrosGuias(AppContext.Session, 0, ultimos6Meses, anio);
		} catch(Exception e) {
			UtilI.showError(this, e);
			return;
		}
		
		// The three width values sum to 100. After the fill the view scrolls to the end so the
		// newest rows show, and the button state is recomputed for the new data.
		final int[] anchos = new int[] { 45, 26, 29 };
		UtilI.fillTable(tablaLibros, anchos, tabla);
		UtilI.scrollToEnd(scrollTabla);

		actualizarEstado();
	}

	/**
	 * itemStateChanged fires on both selection and deselection, so focus moves to the year field
	 * only on selection.
	 */
	private void enfocarAnio(ItemEvent event)
	{
		if(radioAnioSiguiente.isSelected())
			campoAnio.requestFocus();
	}

	private void consultarPorAnio(ActionEvent event)
	{
		cargarLibros();
	}

	/**
	 * Turning "tipo" into text with "" + means a null extra becomes "null" and takes the else
	 * branch. Both branches fetch the XML by the same id and differ only in which book lookup
	 * supplies the period and in the file name prefix. A null XML shows a warning, and nothing is
	 * written or opened.
	 */
	private void exportarXml(ActionEvent event)
	{
		int fila = tablaLibros.getSelectedRow();
		int libroId = tabla.getExtraInt(fila, "id");
		String lvs = "" + tabla.getExtra(fila, "tipo"); // "V" ventas, otro compras
		
		try {
			byte[] archivoXml;
			File archivo;
			if(lvs.equals("V")){ // libro ven
				Libro libro = AppContext.DataAccess.getLibroVentas(AppContext.Session, libroId);
				archivoXml = AppContext.DataAccess.getBookXml(AppContext.Session, libroId);
				if(archivoXml == null){
					UtilI.showWarning(this, "No hay XML disponible hasta que se declare el libro");
					return;
				}
				Archivo cargador = new Archivo(archivoXml);
				archivo = new File(Util.getWorkDir() + File.separator + "libroVentas_" + libro.getPeriod() + ".xml");
				cargador.guardarComo(archivo);
			}
			else{ // libro com
				Libro libro = AppContext.DataAccess.getLibroCompras(AppContext.Session, libroId);
				archivoXml = AppContext.DataAccess.getBookXml(AppContext.Session, libroId);
				if(archivoXml == null){
					UtilI.showWarning(this, "No hay XML disponible hasta que se declare el libro");
					return;
				}
				Archivo cargador = new Archivo(archivoXml);
				archivo = new File(Util.getWorkDir() + File.separator + "libroCompras_" + libro.getPeriod() + ".xml");
				cargador.guardarComo(archivo);
			}
			UtilI.openFile(archivo);
		} catch(Exception e) {
			UtilI.showError(this, e);
		}		
	}
	
	/**
	 * A null month from VObtMes means the user cancelled. tipo only changes the wording of the
	 * confirmation, since crearLibroGuias gets just the session and the month. Success reloads the
	 * list so the new book appears, while a failure shows the error and leaves the list unchanged.
	 */
	private void crearLibro(ActionEvent event)
	{
		VObtMes f = new VObtMes(this, true);
		if(f.get() == null)
			return;
		Mes respaldo = f.get();
		String tipo = "";
		
		if(Permiso.ok(692) && Permiso.ok(693))
            tipo = "G";

		String tipoDte = tipo.equals("C") ? "Compra" : "Venta";
		if(!UtilI.confirm(this, "Está seguro de crear Libro de Guías Electrónicas " + tipoDte + " para " + respaldo))
			return;

		try {
			AppContext.DataAccess.crearLibroGuias(AppContext.Session, respaldo);
		} catch(Exception e) {
			UtilI.showError(this, e);
			return;
		}

		cargarLibros();
		actualizarEstado();
	}

	/**
	 * The button is enabled only with a selected row and at least one of the two permissions. The
	 * book is deleted by its "id" extra after confirmation. Success reloads the list, dropping the
	 * row, and a failure leaves it as it was.
	 */
	private void eliminarLibro(ActionEvent event)
	{
		int fila = tablaLibros.getSelectedRow();
		int libroId = tabla.getExtraInt(fila, "id");
		String lvs = "" + tabla.getExtra(fila, "tipo"); // "V" ventas, otro compras
		
		if(!UtilI.confirm(this, "Está seguro de eliminar el Libro de" +
			" Guías Electrónicas seleccionado?"))
			return;
		try {
			AppContext.DataAccess.eliminarLibroGuias(AppContext.Session, libroId);
		} catch(Exception e) {
			UtilI.showError(this, e);
			return;
		}
		
		cargarLibros();
		actualizarEstado();
	}
}
