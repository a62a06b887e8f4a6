/*
 * Swing dialog that queries documents with a driver attached, filtered by optional client,
 * emission period, seller, driver and dispatch sector, and acts on the selected rows. Each filter
 * has a checkbox, a read-only text field and a "..." button: the button opens a selection dialog,
 * stores the picked entity in a field and checks the box, and the item handlers uncheck any box
 * whose entity is still null. cargarDocumentos turns the checked boxes into ids and stores the
 * returned Informe in documentos. That result fills both tables and is the source for export,
 * double-click opening, driver correction and the two PDF reports. refrescarBotones runs after
 * each query, selection change or key release, and enables row actions only while a row is
 * selected.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.DispatchRoute;
import facturacion.ent.DispatchSector;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Seller;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.ImprimidorInforme;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for every button, checkbox and table event, and each handler
 * dispatches by comparing the event source with the component fields.
 */
public class DocumentosChoferDialog extends JDialog implements ActionListener,ItemListener,KeyListener,MouseListener{
	/**
	 * Entities picked through the selection dialogs; each stays null until picked, and
	 * cargarDocumentos reads one only while its checkbox is selected.
	 */
	private Client cliente;
	private Periodo periodo;
	private Seller vendedor;
	private Employee chofer;
	private DispatchSector sector;
	private DispatchRoute ruta;
	
	/**
	 * Result of the last successful query, null before the first one. Column 2 holds the document
	 * id and the extras "tipo" and "idCliente" hold the type and client id; abrirDocumentoDoble
	 * and obtenerDocumentosSeleccionados rely on this layout.
	 */
	private Informe documentos;
	
	
	private JButton botonVendedor;
	private JButton botonCliente;
	private JButton botonConsultar;
	private JButton botonCorregirChofer;
	private JButton botonPeriodo;
	private JButton botonExportar;
	private JButton botonImprimirChofer;
	private JButton botonImprimirProductos;
	private JButton botonRuta;
	private JButton botonSector;
	private JButton botonChofer;
	private JComboBox cmbOrdenamiento;
	private JCheckBox chkChofer;
	private JCheckBox chkCliente;
	private JCheckBox chkIncluirSinChofer;
	private JCheckBox chkPeriodo;
	private JCheckBox chkRuta;
	private JCheckBox chkSector;
	private JCheckBox chkVendedor;
	private JLabel lblSoloFacturas;
	private JLabel lblConDespacho;
	private JLabel lblOrdenamiento;
	private JPanel panelPrincipal;
	private JPanel panelOpciones;
	private JPanel panelDocumentos;
	private JPanel panelFiltros;
	private JPanel panelBotonesDocumentos;
	private JPanel panelBotonesConsulta;
	private JScrollPane scrollTotales;
	private JScrollPane scrollDocumentos;
	private JTable tablaDocumentos;
	private JTable tablaTotales;
	private JTextField txtChofer;
	private JTextField txtCliente;
	private JTextField txtPeriodo;
	private JTextField txtRuta;
	private JTextField txtSector;
	private JTextField txtVendedor;
	
	/**
	 * Package-private so DocumentosSelectionListener can call it. Export needs a query result, and
	 * the three row actions need a selected row (getSelectedRow gives -1 when none is selected).
	 * Nothing here shows the correction button again, so without permission 159 it stays hidden
	 * for the dialog's lifetime.
	 */
	final void refrescarBotones()
	{
		this.botonExportar.setEnabled(this.documentos!=null);
		int ric=this.tablaDocumentos.getSelectedRow();
		this.botonCorregirChofer.setEnabled(ric!=-1);
		this.botonImprimirChofer.setEnabled(ric!=-1);
		this.botonImprimirProductos.setEnabled(ric!=-1);
		
		// permiso para corregir el chofer asignado
		if(!Permiso.ok(159))
			this.botonCorregirChofer.setVisible(false);
	}
	
	public DocumentosChoferDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		inicializarComponentes();
		
		// The route filter is hidden, and its button is the only place that checks chkRuta, so
		// queries from this dialog always send idRuta as -1.
		this.chkRuta.setVisible(false);
		this.txtRuta.setVisible(false);
		this.botonRuta.setVisible(false);
		
		// Registered after the components exist so that mouse or keyboard selection changes keep
		// the row buttons in step.
		this.tablaDocumentos.getSelectionModel().addListSelectionListener(new DocumentosSelectionListener(this));
		// documentos is still null here, so export and all row actions start disabled.
		refrescarBotones();
		UtilI.showWindow(this);
	}
	
	/**
	 * Builds the layout: the filter panel uses absolute positions, and both tables start with
	 * empty models that cargarDocumentos later fills.
	 */
	private void inicializarComponentes() {

        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        scrollTotales = new JScrollPane();
        tablaTotales = new JTable();
        panelFiltros = new JPanel();
        botonVendedor = new JButton();
        botonCliente = new JButton();
        txtCliente = new JTextField();
        botonPeriodo = new JButton();
        txtPeriodo = new JTextField();
        txtVendedor = new JTextField();
        cmbOrdenamiento = new JComboBox();
        lblOrdenamiento = new JLabel();
        chkCliente = new JCheckBox();
        chkPeriodo = new JCheckBox();
        chkVendedor = new JCheckBox();
        chkIncluirSinChofer = new JCheckBox();
        panelBotonesConsulta = new JPanel();
        botonConsultar = new JButton();
        botonExportar = new JButton();
        chkRuta = new JCheckBox();
        txtRuta = new JTextField();
        botonRuta = new JButton();
        chkChofer = new JCheckBox();
        txtChofer = new JTextField();
        botonChofer = new JButton();
        lblSoloFacturas = new JLabel();
        botonSector = new JButton();
        txtSector = new JTextField();
        chkSector = new JCheckBox();
        lblConDespacho = new JLabel();
        panelDocumentos = new JPanel();
        scrollDocumentos = new JScrollPane();
        tablaDocumentos = new JTable();
        panelBotonesDocumentos = new JPanel();
        botonCorregirChofer = new JButton();
        botonImprimirChofer = new JButton();
        botonImprimirProductos = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Documentos con Chofer asociado");

        panelPrincipal.setPreferredSize(new Dimension(770, 510));
        panelPrincipal.setLayout(new BorderLayout());

        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOpciones.setPreferredSize(new Dimension(484, 288));
        panelOpciones.setLayout(new BorderLayout());

        scrollTotales.setPreferredSize(new Dimension(235, 402));

        tablaTotales.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        scrollTotales.setViewportView(tablaTotales);

        panelOpciones.add(scrollTotales, BorderLayout.EAST);

        panelFiltros.setLayout(new AbsoluteLayout());

        botonVendedor.setText("...");
        botonVendedor.addActionListener(this);
        panelFiltros.add(botonVendedor, new AbsoluteConstraints(423, 90, -1, -1));

        botonCliente.setText("...");
        botonCliente.addActionListener(this);
        panelFiltros.add(botonCliente, new AbsoluteConstraints(423, 36, -1, -1));

        txtCliente.setEditable(false);
        panelFiltros.add(txtCliente, new AbsoluteConstraints(135, 36, 288, -1));

        botonPeriodo.setText("...");
        botonPeriodo.addActionListener(this);
        panelFiltros.add(botonPeriodo, new AbsoluteConstraints(306, 63, -1, -1));

        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo, new AbsoluteConstraints(135, 63, 171, -1));

        txtVendedor.setEditable(false);
        panelFiltros.add(txtVendedor, new AbsoluteConstraints(135, 90, 288, -1));

        // The selected index, not the text, is sent to listDocumentsWithDriver, so reordering
        // these items changes which ordering is requested.
        cmbOrdenamiento.setModel(new DefaultComboBoxModel(new String[] { "Fecha->Tipo Doc.->Número", "Tipo Doc.->Número", "Chofer->Tipo Doc.->Número", "Cliente->Tipo Doc.->Número", "Monto->Fecha" }));
        panelFiltros.add(cmbOrdenamiento, new AbsoluteConstraints(135, 9, 216, -1));

        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new AbsoluteConstraints(27, 9, -1, -1));

        chkCliente.setText("Cliente");
        chkCliente.addItemListener(this);
        panelFiltros.add(chkCliente, new AbsoluteConstraints(9, 36, -1, -1));

        chkPeriodo.setText("Período Emisión");
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new AbsoluteConstraints(9, 63, -1, -1));

        chkVendedor.setText("Vendedor");
        chkVendedor.addItemListener(this);
        panelFiltros.add(chkVendedor, new AbsoluteConstraints(9, 90, -1, -1));

        // Checked by default, so the first query includes documents that have no driver assigned.
        chkIncluirSinChofer.setSelected(true);
        chkIncluirSinChofer.setText("Incluir s/chofer asignado");
        panelFiltros.add(chkIncluirSinChofer, new AbsoluteConstraints(9, 198, -1, -1));

        panelBotonesConsulta.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 1));

        botonConsultar.setText("Consultar");
        botonConsultar.addActionListener(this);
        panelBotonesConsulta.add(botonConsultar);

        botonExportar.setText("Exportar");
        botonExportar.addActionListener(this);
        panelBotonesConsulta.add(botonExportar);

        panelFiltros.add(panelBotonesConsulta, new AbsoluteConstraints(0, 225, 252, 27));

        chkRuta.setText("Ruta Despacho");
        chkRuta.addItemListener(this);
        panelFiltros.add(chkRuta, new AbsoluteConstraints(9, 171, -1, -1));

        txtRuta.setEditable(false);
        panelFiltros.add(txtRuta, new AbsoluteConstraints(135, 171, 171, -1));

        botonRuta.setText("...");
        botonRuta.addActionListener(this);
        panelFiltros.add(botonRuta, new AbsoluteConstraints(306, 171, -1, -1));

        chkChofer.setText("Chofer");
        chkChofer.addItemListener(this);
        panelFiltros.add(chkChofer, new AbsoluteConstraints(9, 117, -1, -1));

        txtChofer.setEditable(false);
        panelFiltros.add(txtChofer, new AbsoluteConstraints(135, 117, 288, -1));

        botonChofer.setText("...");
        botonChofer.addActionListener(this);
        panelFiltros.add(botonChofer, new AbsoluteConstraints(423, 117, -1, -1));

        lblSoloFacturas.setFont(new Font("Tahoma", 1, 12));
        lblSoloFacturas.setForeground(new Color(255, 0, 0));
        lblSoloFacturas.setText("sólo se consideran FACTURAS");
        panelFiltros.add(lblSoloFacturas, new AbsoluteConstraints(261, 207, -1, -1));

        botonSector.setText("...");
        botonSector.addActionListener(this);
        panelFiltros.add(botonSector, new AbsoluteConstraints(306, 144, -1, -1));

        txtSector.setEditable(false);
        panelFiltros.add(txtSector, new AbsoluteConstraints(135, 144, 171, -1));

        chkSector.setText("Sector Despacho");
        chkSector.addItemListener(this);
        panelFiltros.add(chkSector, new AbsoluteConstraints(9, 144, -1, -1));

        lblConDespacho.setFont(new Font("Tahoma", 1, 12));
        lblConDespacho.setForeground(new Color(255, 0, 0));
        lblConDespacho.setText("con despacho");
        panelFiltros.add(lblConDespacho, new AbsoluteConstraints(261, 225, -1, -1));

        panelOpciones.add(panelFiltros, BorderLayout.WEST);

        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);

        panelDocumentos.setBorder(BorderFactory.createTitledBorder(null, "Documentos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelDocumentos.setLayout(new BorderLayout());

        tablaDocumentos.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Key releases refresh the buttons, and double clicks open the selected document.
        tablaDocumentos.addKeyListener(this);
        tablaDocumentos.addMouseListener(this);
        scrollDocumentos.setViewportView(tablaDocumentos);

        panelDocumentos.add(scrollDocumentos, BorderLayout.CENTER);

        panelBotonesDocumentos.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        botonCorregirChofer.setText("corregir chofer asignado...");
        botonCorregirChofer.addActionListener(this);
        panelBotonesDocumentos.add(botonCorregirChofer);

        botonImprimirChofer.setText("Imprimir listado seleccionadas p/Chofer");
        botonImprimirChofer.addActionListener(this);
        panelBotonesDocumentos.add(botonImprimirChofer);

        botonImprimirProductos.setText("Imprimir productos de seleccionadas");
        botonImprimirProductos.addActionListener(this);
        panelBotonesDocumentos.add(botonImprimirProductos);

        panelDocumentos.add(panelBotonesDocumentos, BorderLayout.SOUTH);

        panelPrincipal.add(panelDocumentos, BorderLayout.CENTER);

        getContentPane().add(panelPrincipal, BorderLayout.CENTER);

        pack();
    }

	/**
	 * Routes each button to its handler; the route button is never reachable because it is hidden
	 * in the constructor.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		if(evt.getSource()==this.botonVendedor)
		{
			seleccionarVendedor(evt);
		}else
		if(evt.getSource()==this.botonCliente)
		{
			seleccionarCliente(evt);
		}else
		if(evt.getSource()==this.botonPeriodo)
		{
			seleccionarPeriodo(evt);
		}else
		if(evt.getSource()==this.botonConsultar)
		{
			consultarDocumentos(evt);
		}else
		if(evt.getSource()==this.botonExportar)
		{
			exportarListado(evt);
		}else
		if(evt.getSource()==this.botonRuta)
		{
			seleccionarRuta(evt);
		}else
		if(evt.getSource()==this.botonChofer)
		{
			seleccionarChofer(evt);
		}else
		if(evt.getSource()==this.botonCorregirChofer)
		{
			corregirChofer(evt);
		}else
		if(evt.getSource()==this.botonImprimirChofer)
		{
			imprimirListadoChofer(evt);
		}else
		if(evt.getSource()==this.botonImprimirProductos)
		{
			imprimirProductos(evt);
		}else
		if(evt.getSource()==this.botonSector)
		{
			seleccionarSector(evt);
		}
		
	}

	/**
	 * Fires on both checking and unchecking; each handler acts only when its entity is null, so
	 * unchecking a filter with a picked entity leaves that entity stored.
	 */
	@Override
	public void itemStateChanged(ItemEvent evt) {
		if(evt.getSource()==this.chkCliente)
		{
			desmarcarCliente(evt);
		}else
		if(evt.getSource()==this.chkPeriodo)
		{
			desmarcarPeriodo(evt);
		}else
		if(evt.getSource()==this.chkVendedor)
		{
			desmarcarVendedor(evt);
		}else
		if(evt.getSource()==this.chkRuta)
		{
			desmarcarRuta(evt);
		}else
		if(evt.getSource()==this.chkChofer)
		{
			desmarcarChofer(evt);
		}else
		if(evt.getSource()==this.chkSector)
		{
			desmarcarSector(evt);
		}
		
	}

	@Override
	public void keyPressed(KeyEvent evt) {
		
	}

	/**
	 * Arrow-key navigation changes the selection, so the buttons are refreshed once the key is
	 * released.
	 */
	@Override
	public void keyReleased(KeyEvent evt) {
		if(evt.getSource()==this.tablaDocumentos)
		{
			refrescarBotonesTecla(evt);
		}
	}

	@Override
	public void keyTyped(KeyEvent evt) {
		
	}

	@Override
	public void mouseClicked(MouseEvent evt) {
		if(evt.getSource()==this.tablaDocumentos)
		{
			abrirDocumentoDoble(evt);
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
		
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		
	}

    /**
     * Keeps the rule that a checked seller filter always has a seller: a box checked by hand
     * before any pick is unchecked at once. cargarDocumentos depends on this to avoid
     * dereferencing a null seller.
     */
    private void desmarcarVendedor(ItemEvent evt) {
    	if(this.vendedor==null)this.chkVendedor.setSelected(false);
    }

    /**
     * The modal dialog blocks until closed, and a cancel (null result) leaves the previous seller
     * and checkbox untouched. The field shows the seller's person name, and the query later uses
     * person.id.
     */
    private void seleccionarVendedor(ActionEvent evt) {
    	SellerSelectionDialog cli=new SellerSelectionDialog(this,true);
    	if(cli.getSelected()==null)return;
    	this.vendedor=(Seller)cli.getSelected();
		this.txtVendedor.setText(this.vendedor.person.name);
		this.chkVendedor.setSelected(true);
    }

    /**
     * Needs two clicks and a prior query. The document id is read from column 2 and the type and
     * client from the row extras, each cast to Integer before opening the record dialog.
     */
    private void abrirDocumentoDoble(MouseEvent evt) {
    	if(evt.getClickCount()==2 && this.documentos!=null)
    	{
    		int ric=this.tablaDocumentos.getSelectedRow();
    		if(ric==-1)return;
    		
			InvoiceHelper.openRecordDialogWithIndex(this,false,((Integer)this.documentos.get(ric,2)).intValue(),((Integer)this.documentos.getExtra(ric,"tipo")).intValue(),((Integer)this.documentos.getExtra(ric,"idCliente")).intValue());
    	}
    }

    private void refrescarBotonesTecla(KeyEvent evt) {
    	refrescarBotones();
    }

    /**
     * Only reachable once documentos is set, because refrescarBotones disables export until then.
     * Any failure is shown to the user instead of propagating.
     */
    private void exportarListado(ActionEvent evt) {
    	try
    	{
    		this.documentos.exportar(this,"Informe_ListadoDocsConChoferes.html");
    	}catch(Exception e)
    	{
    		UtilI.showError(this,e);
    	}
    }

    private void desmarcarCliente(ItemEvent evt) {
    	if(this.cliente==null)this.chkCliente.setSelected(false);
    }
    
    /**
     * Same invariant as the seller filter: a checked period box must have a period to send.
     */
    private void desmarcarPeriodo(ItemEvent evt) {
    	if(this.periodo==null)this.chkPeriodo.setSelected(false);
    }

    /**
     * The current period is passed in as the dialog's starting value; the text field shows the
     * period's string form.
     */
    private void seleccionarPeriodo(ActionEvent evt) {
    	VObtPeriodo pd=new VObtPeriodo(this,null,this.periodo);
    	if(pd.get()==null)return;
    	this.periodo=pd.get();
		this.txtPeriodo.setText(this.periodo+"");
		this.chkPeriodo.setSelected(true);
    }

    private void consultarDocumentos(ActionEvent evt) {
    	cargarDocumentos();
    }
    
    /**
     * Unchecked filters are sent as -1 (ids) or null (period). For example, with only Cliente
     * checked and client id 42, the call gets idCli=42, idVend=idChof=idRuta=idSector=-1 and
     * per=null.
     */
    private void cargarDocumentos()
    {
    	int idCli=-1;
    	int idVend=-1;
    	Periodo per=null;
    	boolean conSinChofer=this.chkIncluirSinChofer.isSelected();
    	int idChof=-1;
    	int idSector=-1;
    	int idRuta=-1;
    	
    	// Safe to dereference because a box can only stay checked once its entity has been picked.
    	if(this.chkCliente.isSelected())idCli=this.cliente.id;
    	if(this.chkPeriodo.isSelected())per=this.periodo;
    	if(this.chkVendedor.isSelected())idVend=this.vendedor.person.id;
    	if(this.chkChofer.isSelected())idChof=this.chofer.id;
    	if(this.chkSector.isSelected())idSector=this.sector.id;
    	if(this.chkRuta.isSelected())idRuta=this.ruta.id;
    	
    	try
    	{
    		// On failure the error is shown and the method returns, so documentos and both tables
    		// keep the previous result.
    		this.documentos=AppContext.ReportService.listDocumentsWithDriver(AppContext.Session, this.cmbOrdenamiento.getSelectedIndex(), idVend, idCli, idChof,idRuta,idSector, per, conSinChofer);
    	}catch(Exception e)
    	{
    		UtilI.showError(this,e);
    		return;
    	}

		// Eight relative widths for the documents table, spread over a total width of 740.
		int _w[]=new int[]{7,10,9,10,20,25,19,14};
		
		UtilI.fillTable(this.tablaDocumentos,_w,this.documentos,740);
		// A y offset far beyond any normal table height moves the view toward the last rows.
		this.scrollDocumentos.getViewport().setViewPosition(new Point(0, 1000000));
		
		int _wt[]=new int[]{60,40};
		// The totals table gets the report's totals block with two columns in a 60/40 split.
		UtilI.fillTable(this.tablaTotales, _wt, this.documentos.getInfTotales());
		
		// Export becomes enabled now that documentos holds a result.
		refrescarBotones();
    }

    /**
     * A null result means cancel and changes nothing; otherwise the client's name is shown and its
     * id is used in the next query.
     */
    private void seleccionarCliente(ActionEvent evt) {
    	ClientSelectDialog cli=new ClientSelectDialog(this,true,true);
    	if(cli.getResult()==null)return;
    	this.cliente=(Client)cli.getResult();
		this.txtCliente.setText(this.cliente.name);
		this.chkCliente.setSelected(true);
    }

    /**
     * The selected documents are gathered before the employee dialog opens, and a cancel leaves
     * them unchanged. On success every selected document gets the chosen employee's id as driver.
     * The list is then reloaded with the same filters so the table shows the new assignment. On
     * failure the table is not reloaded.
     */
    private void corregirChofer(ActionEvent evt) {
    	Vector docs=obtenerDocumentosSeleccionados();
    	EmployeeSelectDialog q=new EmployeeSelectDialog(this,true,true);
    	if(q.getSelectedEmployee()==null)return;
    	Employee emp=q.getSelectedEmployee();
    	
    	try
    	{
    		AppContext.DataAccess.updateDriver(AppContext.Session, docs, emp.id);
    	}catch(Exception e)
    	{
    		UtilI.showError(this,e);
    		return;
    	}
    	cargarDocumentos();
    	
    	refrescarBotones();
    }

    private void desmarcarRuta(ItemEvent evt) {
    	if(this.ruta==null)this.chkRuta.setSelected(false);
    }

    /**
     * Stores the picked route and checks its box, following the same pattern as the other filters.
     */
    private void seleccionarRuta(ActionEvent evt) {
    	RutaDespachoDialog rd=new RutaDespachoDialog(this,true);
    	if(rd.getResult()==null)return;
    	this.ruta=(DispatchRoute)rd.getResult();
		this.txtRuta.setText(this.ruta.name);
		this.chkRuta.setSelected(true);
		refrescarBotones();
    }

    /**
     * Same invariant as the other filters: a checked driver box must have a driver.
     */
    private void desmarcarChofer(ItemEvent evt) {
    	if(this.chofer==null)this.chkChofer.setSelected(false);
    }

    /**
     * Uses the same employee dialog as corregirChofer; here the pick only sets the driver filter,
     * whose id goes into the next query.
     */
    private void seleccionarChofer(ActionEvent evt) {
    	EmployeeSelectDialog q=new EmployeeSelectDialog(this,true,true);
    	if(q.getSelectedEmployee()==null)return;
    	this.chofer=q.getSelectedEmployee();
		this.txtChofer.setText(this.chofer.name);
		this.chkChofer.setSelected(true);
		refrescarBotones();
    }

    /**
     * Wraps each selected row's id (column 2, read as long) and its "tipo" extra in a CreditNote.
     * These pairs are what updateDriver, listByDriver and listProducts receive. An empty selection
     * gives an empty Vector.
     */
    private Vector obtenerDocumentosSeleccionados() {
    	Vector L=new Vector();
    	int[] ss=UtilI.getSelectedRows(tablaDocumentos);
    	for(int i=0;i<ss.length;i++)
    	{
    		int row=ss[i];
    		long idDoc=this.documentos.getLong(row,2);
    		int tip=this.documentos.getExtraInt(row,"tipo");
    		CreditNote nota=new CreditNote(idDoc,tip);
    		L.add(nota);
    	}
    	
    	return L;
    }

    /**
     * Builds a driver report for the selected documents, chooses its columns and totals, adds one
     * "Firma Recibidor" signature line and writes a PDF to the temp directory. For a title
     * "Listado Chofer" and a random value of 4821 the file is inf_Listado_Chofer_4821.pdf.
     */
    private void imprimirListadoChofer(ActionEvent evt) {
    	Vector docs=obtenerDocumentosSeleccionados();
    	Informe rd=null;
    	try
    	{
    		rd=AppContext.ReportService.listByDriver(AppContext.Session, 0, docs);
    	}catch(Exception e)
    	{
    		UtilI.showError(this,e);
    		return;
    	}
    	rd.setColumns(new int[]{17,20,23,2,3});
    	// Totals cover the column range from Util.range(3, 4), labelled with resource text 185.
    	rd.setTotals(Util.range(3, 4), UtilI.getResource(185));
    	
    	ImprimidorInforme pr=new ImprimidorInforme(this,null,DocumentTypes.reportHeaders);
    	pr.setPorteLetraDetalles(9);
    	pr.agregarFirma("","Firma Recibidor");
    	
		String _nom= rd.getTitulo();
		// Spaces become underscores so the report title can go into the file name.
		_nom=_nom.replace(" ","_");
		String path=""+Util.getTempDir()+java.io.File.separator+"inf_"+_nom+"_"+Util.random(1000000)+".pdf";
		
		try
		{
			pr.setDatosYGeneraPDF(this, rd,path);
		}catch(Exception e)
		{
			UtilI.showError(this,e);
			return;
		}
    }

    /**
     * Same flow as imprimirListadoChofer, but uses the products report with its own columns,
     * totals over Util.range(1, 3), and two signature lines, one for the deliverer and one for the
     * receiver.
     */
    private void imprimirProductos(ActionEvent evt) {
    	Vector docs=obtenerDocumentosSeleccionados();
    	Informe rd=null;
    	try
    	{
    		rd=AppContext.ReportService.listProducts(AppContext.Session, 0, docs);
    	}catch(Exception e)
    	{
    		UtilI.showError(this,e);
    		return;
    	}
    	rd.setColumns(new int[]{23,3,22,2});
    	rd.setTotals(Util.range(1, 3), UtilI.getResource(185));
    	
    	ImprimidorInforme pr=new ImprimidorInforme(this,null,DocumentTypes.reportHeaders);
    	pr.setPorteLetraDetalles(9);
    	pr.agregarFirma("","Firma Entregador");
    	pr.agregarFirma("","Firma Recibidor");
    	
		String _nom= rd.getTitulo();
		_nom=_nom.replace(" ","_");
		String path=""+Util.getTempDir()+java.io.File.separator+"inf_"+_nom+"_"+Util.random(1000000)+".pdf";
		
		try
		{
			pr.setDatosYGeneraPDF(this, rd,path);
		}catch(Exception e)
		{
			UtilI.showError(this,e);
			return;
		}
    }

    /**
     * A cancel returns early; otherwise the sector is stored, shown and checked, and its id is
     * sent by the next query.
     */
    private void seleccionarSector(ActionEvent evt) {
    	SectorSelectDialog sd=new SectorSelectDialog(this,true);
    	if(sd.getSelectedEntity()==null)return;
    	this.sector=sd.getSelectedEntity();
		this.txtSector.setText(this.sector.name);
		this.chkSector.setSelected(true);
		refrescarBotones();
    }

    /**
     * Same invariant as the other filters: a checked sector box must have a sector.
     */
    private void desmarcarSector(ItemEvent evt) {
    	if(this.sector==null)this.chkSector.setSelected(false);
    }
}
