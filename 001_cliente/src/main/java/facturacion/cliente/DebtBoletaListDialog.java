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
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.Seller;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

/**
 * Lists receipts together with their payments. There is no detail panel here; a document is loaded
 * only when a row is double-clicked.
 */
public class DebtBoletaListDialog extends JDialog
    implements ActionListener, ItemListener, MouseListener
{
    private Client cliente;
    private Periodo periodo;
    private Seller vendedor;
    private Informe boletas;
    private JButton btnCliente;
    private JButton btnConsultar;
    private JButton btnPeriodo;
    private JButton btnExportar;
    private JButton btnVendedor;
    private JComboBox ordenamiento;
    private JCheckBox chkCliente;
    private JCheckBox chkPeriodo;
    private JCheckBox chkSoloDeuda;
    private JCheckBox chkVendedor;
    private JLabel lblOrdenamiento;
    private JPanel panelPrincipal;
    private JPanel panelOpciones;
    private JPanel panelBoletas;
    private JPanel panelFiltros;
    private JPanel panelBotones;
    private JScrollPane scrollTotales;
    private JScrollPane scrollBoletas;
    private JTable tablaBoletas;
    private JTable tablaTotales;
    private JTextField txtCliente;
    private JTextField txtPeriodo;
    private JTextField txtVendedor;

    public DebtBoletaListDialog(JFrame parent, boolean modal)
    {
        super(parent, modal);
        
        construirComponentes();
        // Added after the combo exists. The index, not the text, is sent to
        // listReceiptsWithPayments, so this order is the sort code.
        ordenamiento.addItem("Tipo Doc.->Número");
        ordenamiento.addItem("Cliente->Tipo Doc.->Número");
        ordenamiento.addItem("Monto");
        
        // boletas is still null, so export starts disabled.
        habilitarExportar();

        // posicionamiento:
        UtilI.positionWindow(this);
        return;
    }
    
    private void habilitarExportar()
    {
       btnExportar.setEnabled(boletas != null);
       return;
    }

    private void construirComponentes()
    {
        panelPrincipal = new JPanel();
        panelOpciones = new JPanel();
        scrollTotales = new JScrollPane();
        tablaTotales = new JTable();
        panelFiltros = new JPanel();
        btnVendedor = new JButton();
        btnCliente = new JButton();
        txtCliente = new JTextField();
        btnPeriodo = new JButton();
        txtPeriodo = new JTextField();
        txtVendedor = new JTextField();
        ordenamiento = new JComboBox();
        lblOrdenamiento = new JLabel();
        chkCliente = new JCheckBox();
        chkPeriodo = new JCheckBox();
        chkVendedor = new JCheckBox();
        chkSoloDeuda = new JCheckBox();
        panelBotones = new JPanel();
        btnConsultar = new JButton();
        btnExportar = new JButton();
        panelBoletas = new JPanel();
        scrollBoletas = new JScrollPane();
        tablaBoletas = new JTable();
 
        // 2 is WindowConstants.DISPOSE_ON_CLOSE.
        setDefaultCloseOperation(2);
        setTitle("Listado de Boletas");
        panelPrincipal.setPreferredSize(new Dimension(760, 510));
        panelPrincipal.setLayout(new BorderLayout());
 
        // The two zeros are TitledBorder.DEFAULT_JUSTIFICATION and DEFAULT_POSITION; font style 0
        // is Font.PLAIN.
        panelOpciones.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelOpciones.setAlignmentX(0.0F);
        panelOpciones.setAlignmentY(0.0F);
        // 2147483647 is Integer.MAX_VALUE, so the width is unbounded.
        panelOpciones.setMaximumSize(new Dimension(2147483647, 245));
        panelOpciones.setMinimumSize(new Dimension(493, 245));
        panelOpciones.setPreferredSize(new Dimension(493, 212));
        panelOpciones.setLayout(new BorderLayout());
 
        scrollTotales.setPreferredSize(new Dimension(230, 140));
        tablaTotales.setModel(new DefaultTableModel(new Object[][] {  }, new String[] {  }));
        scrollTotales.setViewportView(tablaTotales);
 
        panelOpciones.add(scrollTotales, BorderLayout.EAST);
 
        panelFiltros.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
 
        btnVendedor.setText("...");
        btnVendedor.addActionListener(this);
        panelFiltros.add(btnVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 90, -1, -1));
 
        btnCliente.setText("...");
        btnCliente.addActionListener(this);
        panelFiltros.add(btnCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 36, -1, -1));
 
        txtCliente.setEditable(false);
        panelFiltros.add(txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 288, -1));
 
        btnPeriodo.setText("...");
        btnPeriodo.addActionListener(this);
        panelFiltros.add(btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 63, -1, -1));
 
        txtPeriodo.setEditable(false);
        panelFiltros.add(txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 171, -1));
 
        txtVendedor.setEditable(false);
        panelFiltros.add(txtVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 90, 288, -1));
        panelFiltros.add(ordenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, 216, -1));
 
        lblOrdenamiento.setText("Ordenamiento");
        panelFiltros.add(lblOrdenamiento, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));
 
        chkCliente.setText("Cliente");
        chkCliente.addItemListener(this);
        panelFiltros.add(chkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));
 
        chkPeriodo.setText("Período Emisión");
        chkPeriodo.addItemListener(this);
        panelFiltros.add(chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));
 
        chkVendedor.setText("Vendedor");
        chkVendedor.addItemListener(this);
        panelFiltros.add(chkVendedor, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));
 
        chkSoloDeuda.setText("Sólo Boletas con Deuda");
        // No item listener is needed: this box depends on no chosen object and is read only when
        // the query runs.
        panelFiltros.add(chkSoloDeuda, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));
 
        // 0 is FlowLayout.LEFT.
        panelBotones.setLayout(new FlowLayout(0, 5, 1));
 
        btnConsultar.setText("Consultar");
        btnConsultar.addActionListener(this);
        panelBotones.add(btnConsultar);
 
        btnExportar.setText("Exportar");
        btnExportar.addActionListener(this);
        panelBotones.add(btnExportar);
 
        panelFiltros.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 153, 378, 27));
 
        panelOpciones.add(panelFiltros, BorderLayout.WEST);
 
        panelPrincipal.add(panelOpciones, BorderLayout.NORTH);
 
        panelBoletas.setBorder(BorderFactory.createTitledBorder(null, "Boletas", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelBoletas.setAlignmentX(0.0F);
        panelBoletas.setAlignmentY(0.0F);
        panelBoletas.setLayout(new BorderLayout());
 
        tablaBoletas.setModel(new DefaultTableModel(new Object[][] {  }, new String[] {  }));
        tablaBoletas.setToolTipText("Un (*) en Pagos, significa que si bien la factura registra pagos, tiene saldo pendiente.");
        // The dialog receives table clicks so that a double-click opens the document of that row.
        tablaBoletas.addMouseListener(this);
        scrollBoletas.setViewportView(tablaBoletas);
 
        panelBoletas.add(scrollBoletas, BorderLayout.CENTER);
 
        panelPrincipal.add(panelBoletas, BorderLayout.CENTER);
 
        getContentPane().add(panelPrincipal, BorderLayout.CENTER);
 
        pack();
    }
    
    /**
     * Each branch returns, so an event reaches at most one handler.
     */
    @Override
    public void actionPerformed( ActionEvent evt )
    {
        if( evt.getSource()==this.btnVendedor )
        {
            seleccionarVendedor( evt );
            return;
        }
        
        if( evt.getSource()==this.btnCliente )
        {
            seleccionarCliente( evt );
            return;
        }
        
        if( evt.getSource()==this.btnPeriodo )
        {
            seleccionarPeriodo( evt );
            return;
        }
        
        if( evt.getSource()==this.btnConsultar )
        {
            consultar( evt );
            return;
        }
        
        if(evt.getSource()==this.btnExportar )
        {
            exportarInforme( evt );
            return;
        }
        
        return;
    }
    
    @Override
    public void itemStateChanged( ItemEvent evt )
    {
        if( evt.getSource()==this.chkCliente )
        {
            verificarCliente( evt );
            return;
        }
        
        if( evt.getSource()==this.chkPeriodo )
        {
            verificarPeriodo( evt );
            return;
        }
        
        if( evt.getSource()==this.chkVendedor )
        {
            verificarVendedor( evt );
            return;
        }
        
        return;
    }
    
    @Override
    public void mouseClicked( MouseEvent evt )
    {
        if( evt.getSource()==this.tablaBoletas )
        {
            abrirDetalle( evt );
            return;
        }
        
        return;
    }
    
    @Override
    public void mouseEntered( MouseEvent evt ){}
    @Override
    public void mouseExited( MouseEvent evt ){}
    @Override
    public void mousePressed( MouseEvent evt ){}
    @Override
    public void mouseReleased( MouseEvent evt ){}
    
    /**
     * Undoes ticking the box while no seller is chosen. Unticking then changes nothing, so no loop
     * follows.
     */
    private void verificarVendedor( ItemEvent evt )
    {
        if( vendedor==null )
        {
            this.chkVendedor.setSelected(false);
        }
        
        return;
    }
    
    private void seleccionarVendedor(ActionEvent evt)
    {
        SellerSelectionDialog dlg;
        
        dlg = new SellerSelectionDialog(this, true);
        
        if( dlg.getSelected()==null )
        {
            return;
        }
        
        // Stored before ticking the box, so verificarVendedor does not untick it.
        vendedor = (Seller)dlg.getSelected();
        this.txtVendedor.setText( vendedor.person.name );
        this.chkVendedor.setSelected(true);
        
        return;
    }
    
    private void abrirDetalle( MouseEvent evt )
    {
        int row,tid,id;
        
        // Only double-clicks open a document. There is no cache, so each double-click opens a new
        // viewer.
        if( evt.getClickCount()!=2 )
        {
            return;
        }
        
        row = tablaBoletas.getSelectedRow();
        
        // With no selected row, nothing opens. Before the first query the table is empty, so
        // boletas is never read while null.
        if( row==-1 )
        {
            return;
        }
        
        // Column index 3 holds the document number in this report, one later than in
        // BoletaListDialog. The view row must match the report row, and both cells must hold
        // Integer values.
        id = (Integer)boletas.get(row, 3 );
        tid = (Integer)boletas.getExtra(row,"Tipo");
        
        new ReceiptViewDialog(this,false,id,tid);
        return;
    }
    
    private void exportarInforme( ActionEvent evt )
    {
        try
        {
            // Reached only through Exportar, which is enabled only while boletas is non-null.
            boletas.exportar( this, "Informe_ListadoBoletasVentaConPagos.html" );
        }
        catch( Exception ex )
        {
            UtilI.showError(this,ex);
            return;
        }
        
        return;
    }
    
    private void verificarCliente( ItemEvent evt )
    {
        if( cliente==null )
        {
            this.chkCliente.setSelected( false );
        }
        
        return;
    }
    
    /**
     * Undoes ticking the box while no period is chosen.
     */
    private void verificarPeriodo( ItemEvent evt )
    {
        if( periodo==null )
        {
            this.chkPeriodo.setSelected( false );
        }
        
        return;
    }
    
    private void seleccionarPeriodo( ActionEvent evt )
    {
        VObtPeriodo dlg;
        
        dlg = new VObtPeriodo( this, null, periodo );
        
        if( dlg.get()==null )
        {
            return;
        }
        
        // Stored before ticking the box, so verificarPeriodo does not untick it.
        periodo = dlg.get();
        this.txtPeriodo.setText( periodo+"" );
        this.chkPeriodo.setSelected( true );
        
        return;
    }
    
    private void consultar( ActionEvent evt )
    {
        int idCliente; // -1 si no debe incluirse
        int idVendedor; // -1 si no debe incluirse
        Periodo rango; // null si no debe incluirse
        boolean sd; // sólo boletas con deuda
        
        // -1 and a null range mean "no filter". Each object is read only when its box is ticked,
        // which guarantees it is non-null.
        idCliente = -1;
        idVendedor = -1;
        rango = null;
        // Read at query time. Unlike the other filters, it needs no selected object.
        sd = this.chkSoloDeuda.isSelected();
        
        if( this.chkCliente.isSelected()==true )
        {
            idCliente = cliente.id;
        }
        
        if( chkPeriodo.isSelected()==true )
        {
            rango = periodo;
        }
        
        if( chkVendedor.isSelected()==true )
        {
            idVendedor = vendedor.person.id;
        }
        
        try
        {
            // On failure, boletas, both tables and the export button keep their previous state.
            boletas = AppContext.ReportService.listReceiptsWithPayments(AppContext.Session,ordenamiento.getSelectedIndex(),idCliente,rango,idVendedor,sd);
        }
        catch( Exception ex )
        {
            UtilI.showError( this, ex );
            return;
        }
        
        {
            int[] columnWidths = {6,10,10,9,25,9,9,22};
            UtilI.fillTable( this.tablaBoletas, columnWidths, boletas );
        }
        // para desplazar el scroll al final
        this.scrollBoletas.getViewport().setViewPosition( new Point(0,1000*1000) );
        
        {
            int[] columnWidths = {60,40};
            // Totals come from the same report as the rows, so both tables show the same query.
            UtilI.fillTable( this.tablaTotales, columnWidths, boletas.getInfTotales() );
        }
        
        // confirmar opcion de exportar:
        this.habilitarExportar();
        
        return;
    }
    
    private void seleccionarCliente( ActionEvent evt )
    {
        ClientSelectDialog dlg;
        
        dlg = new ClientSelectDialog( this, true );
        
        if( dlg.getResult()==null )
        {
            return;
        }
        
        // Stored before ticking the box, so verificarCliente does not untick it.
        cliente = (Client)dlg.getResult();
        this.txtCliente.setText( cliente.name );
        this.chkCliente.setSelected( true );
        
        return;
    }
    
}
