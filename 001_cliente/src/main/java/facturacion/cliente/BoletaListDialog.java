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
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CostCenter;
import facturacion.ent.Invoice;
import facturacion.ent.Seller;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Dialogo para el listado de boletas emitidas.
 */

public class BoletaListDialog
    extends JDialog
    implements ActionListener, ItemListener, MouseListener
{
    /**
     * Each filter object stays null until chosen in its selection dialog. The verificar methods
     * untick any box whose object is still null, so a ticked box always has a non-null object
     * behind it.
     */
    private Client cliente;
    private Periodo periodo;
    private Seller vendedor;
    private Sucursal sucursal;
    private CostCenter centroCosto;
    /**
     * Result of the last successful query, null until then. It backs the table rows and the export
     * button. A failed query leaves the previous value in place.
     */
    private Informe boletas;
    /**
     * Document shown in the detail table. It is kept so that reselecting the same row does not
     * load it again.
     */
    private Invoice boletaSeleccionada;
    private JButton btnCentroCosto;
    private JButton btnCliente;
    private JButton btnConsultar;
    private JButton btnPeriodo;
    private JButton btnExportar;
    private JButton btnSucursal;
    private JButton btnVendedor;
    private JComboBox ordenamiento;
    private JCheckBox chkCentroCosto;
    private JCheckBox chkCliente;
    private JCheckBox chkPeriodo;
    private JCheckBox chkSucursal;
    private JCheckBox chkVendedor;
    private JLabel lblOrdenamiento;
    private JPanel panelBoletas;
    private JPanel panelDetalles;
    private JPanel panelOpciones;
    private JPanel panelFiltros;
    private JPanel panelBotones;
    private JScrollPane scrollTotales;
    private JScrollPane scrollDetalles;
    private JPanel panelPrincipal;
    private JScrollPane scrollBoletas;
    private JTable tablaDetalles;
    private JTable tablaBoletas;
    private JTable tablaTotales;
    private JTextField txtCentroCosto;
    private JTextField txtCliente;
    private JTextField txtPeriodo;
    private JTextField txtSucursal;
    private JTextField txtVendedor;
    
    /** Creates new form */
    
    public BoletaListDialog( JFrame parent, boolean modal )
    {
        super( parent, modal );
        
        // Opens with no period, so nothing is queried until Consultar is pressed.
        inicializar( null );
        
        return;
    }
    
    /**
     * Builds the form. When periodoInicial is non-null, it becomes the period filter and the query
     * runs at once. Each call builds a fresh set of components and adds another selection
     * listener.
     */
    public void inicializar( Periodo periodoInicial )
    {
        construirComponentes();
        
        // Added after construirComponentes because tablaBoletas is created there.
        tablaBoletas.getSelectionModel().addListSelectionListener( new BoletaSelectionListener( this ) );
        
        // boletas is still null on the first call, so export starts disabled.
        habilitarExportar();
        
        if( periodoInicial != null )
        {
            // periodo must be set before the box is ticked. Ticking fires verificarPeriodo, which
            // unticks the box while periodo is null.
            this.periodo = periodoInicial;
            this.txtPeriodo.setText( periodo + "" );
            this.chkPeriodo.setSelected( true );
            
            cargarBoletas();
        }
        
        // posicionamiento:
        UtilI.positionWindow( this );
        
        return;
    }
    
    /**
     * Export is available only once a query has returned a report. This is package-private so
     * BoletaSelectionListener can call it.
     */
    final void habilitarExportar()
    {
        this.btnExportar.setEnabled( this.boletas != null );
        
        return;
    }
    
    private void construirComponentes()
    {
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        panelFiltros = new JPanel();
        txtVendedor = new JTextField();
        chkSucursal = new JCheckBox();
        chkPeriodo = new JCheckBox();
        chkCliente = new JCheckBox();
        txtCliente = new JTextField();
        btnCliente = new JButton();
        btnPeriodo = new JButton();
        txtPeriodo = new JTextField();
        btnVendedor = new JButton();
        panelBotones = new JPanel();
        btnConsultar = new JButton();
        btnExportar = new JButton();
        chkVendedor = new JCheckBox();
        txtSucursal = new JTextField();
        btnSucursal = new JButton();
        ordenamiento = new JComboBox();
        lblOrdenamiento = new JLabel();
        chkCentroCosto = new JCheckBox();
        txtCentroCosto = new JTextField();
        btnCentroCosto = new JButton();
        scrollTotales = new JScrollPane();
        tablaTotales = new JTable();
        panelBoletas = new JPanel();
        scrollBoletas = new JScrollPane();
        tablaBoletas = new JTable();
        panelDetalles = new JPanel();
        scrollDetalles = new JScrollPane();
        tablaDetalles = new JTable();
 
        setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        setTitle( "Listado de Boletas" );
 
        panelPrincipal.setPreferredSize( new Dimension( 786, 512 ) );
        panelPrincipal.setLayout( new BorderLayout() );
 
        panelOpciones.setBorder( BorderFactory.createTitledBorder( null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font( "Tahoma", Font.PLAIN, 11 ), new Color( 0, 0, 255 ) ) );
        panelOpciones.setAlignmentX( 0.0F );
        panelOpciones.setAlignmentY( 0.0F );
        panelOpciones.setMaximumSize( new Dimension( Integer.MAX_VALUE, 150 ) );
        panelOpciones.setMinimumSize( new Dimension( 738, 155 ) );
        panelOpciones.setPreferredSize( new Dimension( 738, 237 ) );
        panelOpciones.setLayout( new BorderLayout() );
 
        panelFiltros.setLayout( new org.netbeans.lib.awtextra.AbsoluteLayout() );
 
        txtVendedor.setEditable( false );
        panelFiltros.add( txtVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints( 135, 117, 288, -1 ) );
 
        chkVendedor.setText( "Vendedor" );
        chkVendedor.addItemListener( this );
        panelFiltros.add( chkVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints( 9, 117, -1, -1 ) );
 
        chkPeriodo.setText( "Período" );
        chkPeriodo.addItemListener( this );
        panelFiltros.add( chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints( 9, 63, -1, -1 ) );
 
        chkCliente.setText( "Cliente" );
        chkCliente.addItemListener( this );
        panelFiltros.add( chkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints( 9, 90, -1, -1 ) );
 
        txtCliente.setEditable( false );
        panelFiltros.add( txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints( 135, 90, 288, -1 ) );
 
        btnCliente.setText( "..." );
        btnCliente.addActionListener( this );
        panelFiltros.add( btnCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints( 423, 90, -1, -1 ) );
 
        btnPeriodo.setText( "..." );
        btnPeriodo.addActionListener( this );
        panelFiltros.add( btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints( 306, 63, -1, -1 ) );
 
        txtPeriodo.setEditable( false );
        panelFiltros.add( txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints( 135, 63, 171, -1 ) );
 
        btnVendedor.setText( "..." );
        btnVendedor.addActionListener( this );
        panelFiltros.add( btnVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints( 423, 117, -1, -1 ) );
 
        panelBotones.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 1 ) );
 
        btnConsultar.setText( "Consultar" );
        btnConsultar.addActionListener( this );
        panelBotones.add( btnConsultar );
 
        btnExportar.setText( "Exportar" );
        btnExportar.addActionListener( this );
        panelBotones.add( btnExportar );
 
        panelFiltros.add( panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints( 0, 180, 441, 27 ) );
 
        chkSucursal.setText( "Sucursal" );
        chkSucursal.addItemListener( this );
        panelFiltros.add( chkSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints( 9, 36, -1, -1 ) );
 
        txtSucursal.setEditable( false );
        panelFiltros.add( txtSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints( 135, 36, 171, -1 ) );
 
        btnSucursal.setText( "..." );
        btnSucursal.addActionListener( this );
        panelFiltros.add( btnSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints( 306, 36, -1, -1 ) );
 
        // The selected index, not the text, is sent to listReceipts, so reordering these items
        // changes the sort requested.
        ordenamiento.setModel( new DefaultComboBoxModel( new String[]{ "Tipo->Número", "Fecha->Tipo->Número" } ) );
        panelFiltros.add( ordenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints( 135, 9, 171, -1 ) );
 
        lblOrdenamiento.setText( "Ordenamiento" );
        panelFiltros.add( lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints( 27, 9, -1, -1 ) );
 
        chkCentroCosto.setText( "Centro Costo" );
        chkCentroCosto.addItemListener( this );
        panelFiltros.add( chkCentroCosto, new org.netbeans.lib.awtextra.AbsoluteConstraints( 9, 144, -1, -1 ) );
 
        txtCentroCosto.setEditable( false );
        panelFiltros.add( txtCentroCosto, new org.netbeans.lib.awtextra.AbsoluteConstraints( 135, 144, 288, -1 ) );
 
        btnCentroCosto.setText( "..." );
        btnCentroCosto.addActionListener(this);
        panelFiltros.add( btnCentroCosto, new org.netbeans.lib.awtextra.AbsoluteConstraints( 423, 144, -1, -1 ) );
 
        panelOpciones.add( panelFiltros, BorderLayout.WEST );
 
        scrollTotales.setPreferredSize( new Dimension( 230, 402 ) );
        tablaTotales.setModel( new DefaultTableModel( new Object[ 0][], new String[ 0] ) );
        scrollTotales.setViewportView( tablaTotales );
 
        panelOpciones.add( scrollTotales, BorderLayout.EAST );
 
        panelPrincipal.add( panelOpciones, BorderLayout.NORTH );
 
        panelBoletas.setBorder( BorderFactory.createTitledBorder( null, "Boletas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font( "Tahoma", Font.PLAIN, 11 ), new Color( 0, 0, 255 ) ) );
        panelBoletas.setAlignmentX( 0.0F );
        panelBoletas.setAlignmentY( 0.0F );
        panelBoletas.setLayout( new BorderLayout() );
 
        // Starts with no rows or columns; cargarBoletas fills it.
        tablaBoletas.setModel( new DefaultTableModel( new Object[ 0][], new String[ 0] ) );
        // The dialog receives table clicks so that a double-click can open the selected document.
        tablaBoletas.addMouseListener( this );
 
        scrollBoletas.setViewportView( tablaBoletas );
 
        panelBoletas.add( scrollBoletas, BorderLayout.CENTER );
 
        panelPrincipal.add( panelBoletas, BorderLayout.CENTER );
 
        panelDetalles.setBorder( BorderFactory.createTitledBorder( null, "Detalles de la Boleta seleccionada", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font( "Tahoma", Font.PLAIN, 11 ), new Color( 0, 0, 255 ) ) );
        panelDetalles.setAlignmentX( 0.0F );
        panelDetalles.setAlignmentY( 0.0F );
        panelDetalles.setMaximumSize( new Dimension( Integer.MAX_VALUE, 155 ) );
        panelDetalles.setMinimumSize( new Dimension( 35, 155 ) );
        panelDetalles.setPreferredSize( new Dimension( 464, 120 ) );
        panelDetalles.setLayout( new BorderLayout() );
 
        tablaDetalles.setModel( new DefaultTableModel( new Object[ 0][], new String[ 0] ) );
        scrollDetalles.setViewportView( tablaDetalles );
 
        panelDetalles.add( scrollDetalles, BorderLayout.CENTER );
 
        panelPrincipal.add( panelDetalles, BorderLayout.SOUTH );
 
        getContentPane().add( panelPrincipal, BorderLayout.CENTER );
 
        pack();
    }
    
    @Override
    public void actionPerformed( ActionEvent evt )
    {
        if( evt.getSource()==this.btnCliente )
        {
            seleccionarCliente( evt );
        }
        else
        if( evt.getSource()==this.btnPeriodo )
        {
            seleccionarPeriodo( evt );
        }
        else
        if( evt.getSource()==this.btnVendedor )
        {
            seleccionarVendedor( evt );
        }
        else
        if( evt.getSource()==this.btnConsultar )
        {
            consultar( evt );
        }
        else
        if(evt.getSource()==this.btnExportar )
        {
            exportarInforme( evt );
        }
        else
        if( evt.getSource()==this.btnSucursal )
        {
            seleccionarSucursal( evt );
        }
        else
        if( evt.getSource()==this.btnCentroCosto )
        {
            seleccionarCentroCosto( evt );
        }
        
        return;
    }
    
    @Override
    public void itemStateChanged( ItemEvent evt )
    {
        if( evt.getSource()==this.chkVendedor )
        {
            verificarVendedor( evt );
        }
        else
        if( evt.getSource()==this.chkPeriodo )
        {
            verificarPeriodo( evt );
        }
        else
        if( evt.getSource()==this.chkCliente )
        {
            verificarCliente( evt );
        }
        else
        if( evt.getSource()==this.chkSucursal )
        {
            verificarSucursal( evt );
        }
        else
        if( evt.getSource()==this.chkCentroCosto )
        {
            verificarCentroCosto( evt );
        }
        
        return;
    }
    
    @Override
    public void mouseClicked( MouseEvent evt )
    {
        if( evt.getSource()==this.tablaBoletas )
        {
            abrirDetalle( evt );
        }
        
        return;
    }
    
    @Override
    public void mouseEntered( MouseEvent evt ) {}
    
    @Override
    public void mouseExited( MouseEvent evt ){}
    
    @Override
    public void mousePressed( MouseEvent evt ) {}
    
    @Override
    public void mouseReleased( MouseEvent evt ) {}
    
    /**
     * Undoes ticking the box while no seller is chosen. Unticking fires this again, but the box is
     * already false by then, so no further event follows.
     */
    private void verificarVendedor(ItemEvent evt)
    {
        if( vendedor==null )
        {
            chkVendedor.setSelected( false );
        }
        
        return;
    }
    
    private void seleccionarVendedor( ActionEvent evt )
    {
        SellerSelectionDialog dlg;
        
        dlg = new SellerSelectionDialog( this, true );
        
        // A null result means the dialog was cancelled; the previous seller and box state stay as
        // they were.
        if( dlg.getSelected()==null )
        {
            return;
        }
        
        // The seller is stored before the box is ticked, because ticking runs verificarVendedor,
        // which unticks it while vendedor is null.
        vendedor = (Seller)dlg.getSelected();
        txtVendedor.setText( vendedor.person.name );
        chkVendedor.setSelected( true );
        
        return;
    }
    
    /**
     * Loads the document of the selected row into boletaSeleccionada and the detail table. Called
     * by BoletaSelectionListener.
     */
    final void actualizarDetalle()
    {
        int row,iTipo,docid;
        
        // The view row is used directly as a row of boletas, so the table must keep the report's
        // row order.
        row = tablaBoletas.getSelectedRow();
        
        // With no report or no selected row, the detail table is cleared.
        if( boletas==null || row<0 )
        {
            boletaSeleccionada = null;
            actualizarTablaDetalle();
            return;
        }
        
        // Column index 2 holds the document number in this report. Both cells must hold Integer
        // values, or the cast or the unboxing throws.
        docid = (Integer)boletas.get(row,2);
        iTipo = (Integer)boletas.getExtra(row,"Tipo");
        
        if( boletaSeleccionada!=null && boletaSeleccionada.number==docid && boletaSeleccionada.type==iTipo )
        {
            // evitar recargar la misma factura/boleta
            return;
        }
        
        try
        {
            // On failure, the previous document stays in boletaSeleccionada and the detail table
            // is not refreshed.
            boletaSeleccionada = AppContext.DataAccess.loadDocument(AppContext.Session,docid,iTipo);
        }
        catch( Exception ex )
        {
            UtilI.showError(this,ex);
            return;
        }
        
        actualizarTablaDetalle();
        
        return;
    }
    
    private void actualizarTablaDetalle()
    {
        InvoiceHelper.loadItemTable(this,tablaDetalles,boletaSeleccionada,true);
        
        return;
    }
    
    private void abrirDetalle( MouseEvent evt )
    {
        // Only a double-click opens the viewer. It shows boletaSeleccionada, the last document the
        // selection listener loaded, so nothing opens before any load.
        if( evt.getClickCount()!=2 || this.boletaSeleccionada==null )
        {
            return;
        }

        // Opened non-modal, and no reference to it is kept.
        new ReceiptViewDialog( this, false, this.boletaSeleccionada.number, this.boletaSeleccionada.type );

        return;
    }
    
    private void exportarInforme( ActionEvent evt )
    {
        try
        {
            // Reached only through Exportar, which is enabled only while boletas is non-null. The
            // file name is fixed.
            boletas.exportar( this, "Informe_ListadoBoletasVenta.html" );
        }
        catch( Exception ex )
        {
            UtilI.showError( this, ex );
            return;
        }
        
        return;
    }
    
    private void verificarCliente( ItemEvent evt )
    {
        if( cliente==null )
        {
            chkCliente.setSelected( false );
        }
        
        return;
    }
    
    private void verificarPeriodo( ItemEvent evt )
    {
        if( periodo==null )
        {
            chkPeriodo.setSelected( false );
        }
        
        return;
    }
    
    private void seleccionarPeriodo( ActionEvent evt )
    {
        VObtPeriodo dlg;
        
        // The current period is offered as the starting value; a null result means cancel.
        dlg = new VObtPeriodo( this, null, periodo );
        
        if( dlg.get()==null )
        {
            return;
        }
        
        // Stored before ticking the box, for the same reason as in inicializar.
        periodo = dlg.get();
        txtPeriodo.setText( periodo + "" );
        chkPeriodo.setSelected( true );

        return;
    }
    
    private void consultar( ActionEvent evt )
    {
        cargarBoletas();
        
        return;
    }
    
    private void cargarBoletas()
    {
        int idCliente; // -1 si no debe incluirse
        int idVendedor; // -1 si no debe incluirse
        int idSucursal;
        // This local int shadows the centroCosto field, so the selected object is read below
        // through this.centroCosto.
        int centroCosto;
        Periodo rango; // null si no debe incluirse

        // -1 and a null range mean "no filter". Each object is read only when its box is ticked,
        // which guarantees it is non-null.
        idCliente = -1;
        idVendedor = -1;
        rango = null;

        if( this.chkCliente.isSelected()==true )
        {
            idCliente = this.cliente.id;
        }

        if( this.chkPeriodo.isSelected()==true )
        {
            rango = this.periodo;
        }

        if( chkVendedor.isSelected()==true )
        {
            idVendedor = vendedor.person.id;
        }

        idSucursal = -1;

        if( chkSucursal.isSelected()==true )
        {
            idSucursal = sucursal.id;
        }

        centroCosto = -1;

        if( chkCentroCosto.isSelected() )
        {
            centroCosto = this.centroCosto.id;
        }

        try
        {
            // On failure, boletas, both tables and the export button keep their previous state.
            this.boletas = AppContext.ReportService.listReceipts(AppContext.Session,ordenamiento.getSelectedIndex(),idCliente,rango,idVendedor,idSucursal,centroCosto,null);
        }
        catch( Exception ex )
        {
            UtilI.showError( this, ex );
            return;
        }

        {
            int[] columnWidths = { 7, 10, 9, 50, 11, 9 };

            UtilI.fillTable( this.tablaBoletas, columnWidths, this.boletas );
        }

        // para desplazar el scroll al final
        this.scrollBoletas.getViewport().setViewPosition( new Point( 0, 1000*1000 ) );

        {
        int[] columnWidths = { 60, 40 };
        // Totals come from the same report as the rows, so both tables show the same query.
        UtilI.fillTable( this.tablaTotales, columnWidths, this.boletas.getInfTotales() );
        }

        // confirmar opcion de exportar:
        this.habilitarExportar();

        return;
    }

    private void seleccionarCliente( ActionEvent evt )
    {
        ClientSelectDialog dlg;

        dlg = new ClientSelectDialog( this, true, true  );

        if( dlg.getResult() == null )
        {
            return;
        }

        // Stored before ticking the box, so verificarCliente does not untick it.
        this.cliente = (Client)dlg.getResult();
        this.txtCliente.setText( cliente.name );
        this.chkCliente.setSelected( true );

        return;
    }
  
    /**
     * Undoes ticking the box while no branch is chosen.
     */
    private void verificarSucursal( ItemEvent evt )
    {
        if( sucursal==null )
        {
            chkSucursal.setSelected( false );
        }
        
        return;
    }
    
    private void seleccionarSucursal( ActionEvent evt )
    {
        SeleccionSucursalDialog dlg;
        
        dlg = new SeleccionSucursalDialog( this, true );
        
        if( dlg.obtenerSucursal()==null)
        {
            return;
        }
        
        // Stored before ticking the box, so verificarSucursal does not untick it.
        sucursal = (Sucursal)dlg.obtenerSucursal();
        txtSucursal.setText( sucursal.nombre );
        chkSucursal.setSelected( true );
        
        return;
    }
    
    private void verificarCentroCosto( ItemEvent evt )
    {
        // Here centroCosto is the CostCenter field, not the int local of cargarBoletas.
        if( centroCosto==null )
        {
            chkCentroCosto.setSelected( false );
        }
        
        return;
    }
    
    private void seleccionarCentroCosto( ActionEvent evt )
    {
        CostCenterDialog2 dlg;
        
        dlg = new CostCenterDialog2( this, true );
        
        if( dlg.getResult()==null )
        {
            return;
        }
        
        // Stored before ticking the box, so verificarCentroCosto does not untick it.
        centroCosto = (CostCenter)dlg.getResult();
        txtCentroCosto.setText( centroCosto.name );
        chkCentroCosto.setSelected( true );
        
        return;
    }
    
}
