/*
 * A dialog that builds a dispatch-by-item report from optional filters (client, client branch,
 * period, category or subcategory, code/description text, document type) plus an ordering choice,
 * fetches it from AppContext.ReportService, and shows its rows in a main table and its totals in a
 * side table. Picker buttons open selection dialogs, store the chosen entity in a field and tick
 * the matching checkbox. Checkbox listeners untick a box whose stored value is null. The branch
 * filter depends on the client filter: picking a client clears the branch, ticking the branch
 * ticks the client, and unticking the client unticks the branch. Export and the double-click
 * detail both read the last report kept in resultado.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Client;
import facturacion.ent.Subcategory;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class InformeDespachosPorItem
    extends JDialog
    implements ActionListener, ItemListener, MouseListener
{
    /**
     * Order matters: the components must exist before actualizarBotones touches them, and ticking
     * chkCodigo fires itemStateChanged, so codigoCambiado runs and moves focus to the code field.
     */
    public InformeDespachosPorItem( JFrame padre, boolean modal )
    {
        super( padre, modal );
        inicializarComponentes();
        actualizarBotones();
        chkCodigo.setSelected( true );
        UtilI.showWindow( this );
    }

    // <editor-fold defaultstate="collapsed" desc="Datos">
    private Client cliente;
    /**
     * Branch of the current client; set to null whenever a new client is picked, because a branch
     * belongs to one client.
     */
    private Sucursal sucursal;
    /**
     * Last chosen period; it is kept when chkPeriodo is unticked and is passed back to VObtPeriodo
     * as the starting value.
     */
    private Periodo periodo;
    /**
     * After seleccionarCategoria, at most one of categoria and producto is non-null;
     * ejecutarConsulta tests categoria first to decide which id to send.
     */
    private Category categoria;
    private Subcategory producto;
    /**
     * Last successful report; null until the first query succeeds, and left unchanged when a later
     * query throws.
     */
    private Informe resultado;
    // </editor-fold>

    private void actualizarBotones()
    {
        // Export needs a report, and the branch picker needs a client id, so seleccionarSucursal
        // can read cliente.id only once this button is enabled.
        btnExportar.setEnabled( resultado != null );
        btnSucursal.setEnabled( cliente != null );
    }

    /**
     * Routes every button, and Enter in txtCodigo, to its handler by comparing the event source.
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        if( e.getSource() == btnCategoria )
            seleccionarCategoria( e );
        else if( e.getSource() == btnCliente )
            seleccionarCliente( e );
        else if( e.getSource() == btnPeriodo )
            seleccionarPeriodo( e );
        else if( e.getSource() == btnConsultar )
            consultar( e );
        else if( e.getSource() == btnExportar )
            exportar( e );
        else if( e.getSource() == txtCodigo )
            consultarPorEnter( e );
        else if( e.getSource() == btnSucursal )
            seleccionarSucursal( e );
        else if( e.getSource() == btnAyuda )
            mostrarAyudaFiltro( e );
    }

    /**
     * Fires on both select and deselect, including setSelected calls made by this class, so
     * handlers may run again from their own setSelected calls.
     */
    @Override
    public void itemStateChanged( ItemEvent e )
    {
        if( e.getSource() == chkCategoria )
            categoriaCambiada( e );
        else if( e.getSource() == chkPeriodo )
            periodoCambiado( e );
        else if( e.getSource() == chkCliente )
            clienteCambiado( e );
        else if( e.getSource() == chkCodigo )
            codigoCambiado( e );
        else if( e.getSource() == chkSucursal )
            sucursalCambiada( e );
    }

    /**
     * Only tablaItems registers this dialog as its mouse listener.
     */
    @Override
    public void mouseClicked( MouseEvent e )
    {
        if( e.getSource() == tablaItems )
            abrirDetalle( e );
    }

    /**
     * This and the next three callbacks are empty; MouseListener requires them, and only clicks
     * are used.
     */
    @Override
    public void mouseEntered( MouseEvent e )
    {
    }

    @Override
    public void mouseExited( MouseEvent e )
    {
    }

    @Override
    public void mousePressed( MouseEvent e )
    {
    }

    @Override
    public void mouseReleased( MouseEvent e )
    {
    }

    /**
     * A category box cannot stay ticked with nothing chosen. Unticking keeps the stored choice, so
     * ticking again restores the same filter.
     */
    private void categoriaCambiada( ItemEvent e )
    {
        if( categoria == null && producto == null )
            chkCategoria.setSelected( false );
    }

    private void periodoCambiado( ItemEvent e )
    {
        if( periodo == null )
            chkPeriodo.setSelected( false );
    }

    /**
     * Unticking the client also unticks the branch, because ejecutarConsulta reads the branch only
     * inside the client check.
     */
    private void clienteCambiado( ItemEvent e )
    {
        if( cliente == null )
            chkCliente.setSelected( false );
        else
            if( ! chkCliente.isSelected() )
                chkSucursal.setSelected( false );
    }

    /**
     * Reachable only while resultado is non-null, since actualizarBotones disables the button
     * otherwise.
     */
    private void exportar( ActionEvent e )
    {
        try {
            resultado.exportar( this, "Informe_DespachosPorItem.html" );
        } catch( Exception ex ) {
            UtilI.showError( this, ex );
        }
    }

    /**
     * The selection is read right after the dialog is built. A null selection means nothing was
     * picked, and the earlier filter is kept.
     */
    private void seleccionarCategoria( ActionEvent e )
    {
        CategoryTreeDialog d = new CategoryTreeDialog( this, true );
        if( d.getSelected() == null )
            return;
        // The tree node kind decides which field is set, and the other is cleared, so the two
        // never both hold a value.
        if( d.isCategoryNode() ) {
            categoria = (Category)d.getSelected();
            producto = null;
        }
        else {
            producto = (Subcategory)d.getSelected();
            categoria = null;
        }
        txtCategoria.setText( d.getSelectedText() );
        chkCategoria.setSelected( true );
    }

    /**
     * A null result keeps the previous period and leaves the checkbox as it was.
     */
    private void seleccionarPeriodo( ActionEvent e )
    {
        VObtPeriodo d = new VObtPeriodo( this, null, periodo );
        if( d.get() == null )
            return;
        periodo = d.get();
        txtPeriodo.setText( "" + periodo );
        chkPeriodo.setSelected( true );
    }

    /**
     * Picking a client resets the branch text, field and checkbox, then enables the branch picker
     * through actualizarBotones.
     */
    private void seleccionarCliente( ActionEvent e )
    {
        ClientSelectDialog d =
            new ClientSelectDialog( this, true, true );
        if( d.getResult() == null )
            return;
        cliente = (Client)d.getResult();
        txtCliente.setText( cliente.name );
        chkCliente.setSelected( true );
        sucursal = null;
        txtSucursal.setText( "" );
        chkSucursal.setSelected( false );
        actualizarBotones();
    }

    /**
     * Acts only on a double click on a selected row. The row index is used as the index into
     * resultado, whose rows filled the table, to get the product id.
     */
    private void abrirDetalle( MouseEvent e )
    {
        if( e.getClickCount() != 2 )
            return;
        int iSeleccionado = tablaItems.getSelectedRow();
        if( iSeleccionado == -1 )
            return;
        int idProducto = (Integer)resultado.getExtra( iSeleccionado, "IdProducto" );
        new ProductDetailDialog( this, false, idProducto );
    }

    private void consultar( ActionEvent e )
    {
        ejecutarConsulta();
    }

    /**
     * Unused id filters are sent as -1, and unused period and code filters as null. Example:
     * client id 15 ticked, branch and period unticked, subcategory 7 ticked gives idCliente 15,
     * idSucursal -1, pd null, idCategoria -1, idProducto 7.
     */
    private void ejecutarConsulta()
    {
        // Runs before any checkbox or text field is read.
        UtilI.commitEdits( this );
        int idCategoria = -1, idProducto = -1;
        // A ticked category box implies categoria or producto is non-null, since categoriaCambiada
        // unticks it otherwise.
        if( chkCategoria.isSelected() ) {
            if( categoria != null )
                idCategoria = categoria.id;
            else
                idProducto = producto.id;
        }
        int idCliente = -1, idSucursal = -1;
        Periodo pd = null;
        String codItem = null;
        // The branch is sent only when the client box is ticked too; a ticked client box implies
        // cliente is non-null.
        if( chkCliente.isSelected() ) {
            idCliente = cliente.id;
            if( chkSucursal.isSelected() )
                idSucursal = sucursal.id;
        }
        if( chkPeriodo.isSelected() )
            pd = periodo;
        // Ticked but empty text sends null, the same as no text filter.
        if( chkCodigo.isSelected() )
            if( txtCodigo.getText().length() != 0 )
                codItem = txtCodigo.getText();
        // The two booleans are both false when "todas" is selected. The ordering is sent as the
        // combo index, 0 to 3, in the order of the labels set in inicializarComponentes.
        try {
            resultado = AppContext.ReportService
                .getDispatchesByItem( AppContext.Session,
                    cmbOrden.getSelectedIndex(), idCliente,
                    idSucursal, pd, idCategoria, idProducto,
                    codItem, rbElectronica.isSelected(),
                    rbNoElectronica.isSelected() );
        } catch( Exception ex ) {
            // On failure the return skips the refresh, so the tables and resultado keep the
            // previous report.
            UtilI.showError( this, ex );
            return;
        }
        // Seven column widths for the item table; the totals table uses two.
        int[] anchos = { 12, 28, 9, 9, 24, 9, 9 };
        UtilI.fillTable( tablaItems, anchos, resultado );
        anchos = new int[] { 60, 40 };
        UtilI.fillTable( tablaTotales, anchos, resultado.getInfTotales() );
        actualizarBotones();
    }

    /**
     * Also runs from the constructor, when chkCodigo is ticked there.
     */
    private void codigoCambiado( ItemEvent e )
    {
        actualizarBotones();
        if( chkCodigo.isSelected() )
            txtCodigo.requestFocus();
    }

    /**
     * Enter runs the query even when chkCodigo is unticked; in that case the typed text is
     * ignored.
     */
    private void consultarPorEnter( ActionEvent e )
    {
        ejecutarConsulta();
    }

    /**
     * Looks up the branch's city name by idComuna before storing anything, so a failed lookup
     * keeps the previous branch and checkbox states.
     */
    private void seleccionarSucursal( ActionEvent e )
    {
        SeleccionClienteDialog d = new SeleccionClienteDialog( this, true, cliente.id, true );
        if( d.obtenerSucursal() == null )
            return;
        Sucursal direccion = d.obtenerSucursal();
        String ciudad = null;
        try {
            ciudad = AppContext.DataAccess.getCityName( AppContext.Session,
                direccion.idComuna );
        } catch( Exception ex ) {
            UtilI.showError( this, ex );
            return;
        }
        sucursal = direccion;
        txtSucursal.setText( direccion.direccion + ", " + ciudad );
        // Ticking the branch before the client also ticks the client through sucursalCambiada; the
        // explicit call below covers both orders.
        chkSucursal.setSelected( true );
        chkCliente.setSelected( true );
    }

    /**
     * Both rules apply in turn: with no branch stored the box is unticked, and a ticked branch box
     * forces the client box on.
     */
    private void sucursalCambiada( ItemEvent e )
    {
        if( sucursal == null )
            chkSucursal.setSelected( false );
        if( chkSucursal.isSelected() )
            chkCliente.setSelected( true );
    }

    /**
     * The button sits on the branch row. Its message changes with the AppContext.PortalMipyme
     * flag.
     */
    private void mostrarAyudaFiltro( ActionEvent e )
    {
        if( AppContext.PortalMipyme )
            UtilI.showMessage( this, "Este filtro no funciona correctamente para " +
                "guías de despacho antiguas o guías de despacho cargadas " +
                "del portal mipyme" );
        else
            UtilI.showMessage( this, "Este filtro no funciona correctamente para " +
                "guías de despacho antiguas" );
    }

    // <editor-fold defaultstate="collapsed"
    // desc="Generated Code">//GEN-BEGIN:initComponents
    private void inicializarComponentes()
    {
        // The group makes the three document type radios exclusive; rbTodas starts selected, which
        // sends false for both flags.
        grupoTipo = new ButtonGroup();
        panelPrincipal = new JPanel();
        panelTabla = new JPanel();
        scrollTabla = new JScrollPane();
        tablaItems = new JTable();
        panelOpciones = new JPanel();
        panelFiltros = new JPanel();
        btnCategoria = new JButton();
        btnCliente = new JButton();
        txtCliente = new JTextField();
        btnPeriodo = new JButton();
        txtPeriodo = new JTextField();
        txtCategoria = new JTextField();
        chkCategoria = new JCheckBox();
        chkPeriodo = new JCheckBox();
        chkCliente = new JCheckBox();
        cmbOrden = new JComboBox<>();
        lblOrden = new JLabel();
        panelBotones = new JPanel();
        btnConsultar = new JButton();
        btnExportar = new JButton();
        chkCodigo = new JCheckBox();
        txtCodigo = new JTextField();
        chkSucursal = new JCheckBox();
        txtSucursal = new JTextField();
        btnSucursal = new JButton();
        btnAyuda = new JButton();
        panelTipoDoc = new JPanel();
        rbElectronica = new JRadioButton();
        rbNoElectronica = new JRadioButton();
        rbTodas = new JRadioButton();
        lblTipoDoc = new JLabel();
        scrollDerecha = new JScrollPane();
        tablaTotales = new JTable();
        setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        setTitle( "Informe de Despachos por Ítem" );
        panelPrincipal.setPreferredSize( new Dimension(770, 510) );
        panelPrincipal.setLayout( new BorderLayout() );
        panelTabla.setBorder( BorderFactory.createTitledBorder( null, "Despachos por Ítem", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255) ) );
        panelTabla.setLayout( new BorderLayout() );
        // Starts with an empty model; UtilI.fillTable fills it after each query.
        tablaItems.setModel( new DefaultTableModel( new Object [][] {},
            new String [] {} ) );
        // Needed for the double-click detail in abrirDetalle.
        tablaItems.addMouseListener( this );
        scrollTabla.setViewportView( tablaItems );
        panelTabla.add( scrollTabla, BorderLayout.CENTER );
        panelPrincipal.add( panelTabla, BorderLayout.CENTER );
        panelOpciones.setBorder( BorderFactory.createTitledBorder( null, "Opciones y Total", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 255) ) );
        panelOpciones.setPreferredSize( new Dimension(673, 260) );
        panelOpciones.setLayout( new BorderLayout() );
        // Absolute layout with fixed pixel coordinates; the filter rows sit at y 9, 36, 63, 90,
        // 117, 144 and 171, and the buttons at 207.
        panelFiltros.setLayout( new org.netbeans.lib.awtextra.AbsoluteLayout() );
        btnCategoria.setText( "..." );
        btnCategoria.addActionListener( this );
        panelFiltros.add( btnCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 117, -1, -1) );
        btnCliente.setText( "..." );
        btnCliente.addActionListener( this );
        panelFiltros.add( btnCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 36, -1, -1) );
        // The client, period, category and branch text fields are read-only; only the picker
        // handlers write to them.
        txtCliente.setEditable( false );
        panelFiltros.add( txtCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 270, -1) );
        btnPeriodo.setText( "..." );
        btnPeriodo.addActionListener( this );
        panelFiltros.add( btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 90, -1, -1) );
        txtPeriodo.setEditable( false );
        panelFiltros.add( txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 171, -1) );
        txtCategoria.setEditable( false );
        panelFiltros.add( txtCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 270, -1) );
        chkCategoria.setText( "Categoría" );
        chkCategoria.addItemListener( this );
        panelFiltros.add( chkCategoria, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1) );
        chkPeriodo.setText( "Período" );
        chkPeriodo.addItemListener( this );
        panelFiltros.add( chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1) );
        chkCliente.setText( "Cliente" );
        chkCliente.addItemListener( this );
        panelFiltros.add( chkCliente, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1) );
        // The index of each label is what the report service receives as the ordering, so
        // reordering or inserting labels changes the meaning of every index.
        cmbOrden.setModel( new DefaultComboBoxModel<>( new String [] { "Ítem (nombre)", "Ítem (código)", "Cantidad", "Kilos" } ) );
        panelFiltros.add( cmbOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1) );
        lblOrden.setText( "Ordenamiento" );
        panelFiltros.add( lblOrden, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 9, -1, -1) );
        panelBotones.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 1 ) );
        btnConsultar.setText( "Consultar" );
        btnConsultar.addActionListener( this );
        panelBotones.add( btnConsultar );
        btnExportar.setText( "Exportar" );
        btnExportar.addActionListener( this );
        panelBotones.add( btnExportar );
        panelFiltros.add( panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 207, 387, 27) );
        chkCodigo.setText( "Código / desc." );
        chkCodigo.addItemListener( this );
        panelFiltros.add( chkCodigo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1) );
        // The Enter key in this field raises an action event, which actionPerformed routes to
        // consultarPorEnter.
        txtCodigo.addActionListener( this );
        panelFiltros.add( txtCodigo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 117, -1) );
        chkSucursal.setText( "Sucursal Cliente" );
        chkSucursal.addItemListener( this );
        panelFiltros.add( chkSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1) );
        txtSucursal.setEditable( false );
        panelFiltros.add( txtSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 270, -1) );
        btnSucursal.setText( "..." );
        btnSucursal.addActionListener( this );
        panelFiltros.add( btnSucursal, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 63, -1, -1) );
        btnAyuda.setText( "*" );
        btnAyuda.addActionListener( this );
        panelFiltros.add( btnAyuda, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 63, -1, -1) );
        panelTipoDoc.setLayout( new FlowLayout( FlowLayout.LEFT, 5, 1 ) );
        // The radios have no listeners; they are read only when a query runs.
        grupoTipo.add( rbElectronica );
        rbElectronica.setText( "electrónica" );
        panelTipoDoc.add( rbElectronica );
        grupoTipo.add( rbNoElectronica );
        rbNoElectronica.setText( "no electrónica" );
        panelTipoDoc.add( rbNoElectronica );
        grupoTipo.add( rbTodas );
        rbTodas.setSelected( true );
        rbTodas.setText( "todas" );
        panelTipoDoc.add( rbTodas );
        panelFiltros.add( panelTipoDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 171, 396, 27) );
        lblTipoDoc.setText( "Tipo doc :" );
        panelFiltros.add( lblTipoDoc, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 175, -1, -1) );
        panelOpciones.add( panelFiltros, BorderLayout.WEST );
        scrollDerecha.setPreferredSize( new Dimension(225, 402) );
        // Empty until a query succeeds; then it shows resultado.getInfTotales().
        tablaTotales.setModel( new DefaultTableModel( new Object [][] {},
            new String [] {} ) );
        scrollDerecha.setViewportView( tablaTotales );
        panelOpciones.add( scrollDerecha, BorderLayout.EAST );
        panelPrincipal.add( panelOpciones, BorderLayout.NORTH );
        getContentPane().add( panelPrincipal, BorderLayout.CENTER );
        // Sizes the dialog from the preferred sizes set above, including the 770 by 510 main
        // panel.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup grupoTipo;
    private JButton btnCategoria;
    private JButton btnCliente;
    private JButton btnConsultar;
    private JButton btnPeriodo;
    private JButton btnExportar;
    private JButton btnSucursal;
    private JComboBox cmbOrden;
    private JCheckBox chkCategoria;
    private JCheckBox chkCliente;
    private JCheckBox chkCodigo;
    private JCheckBox chkPeriodo;
    private JCheckBox chkSucursal;
    private JButton btnAyuda;
    private JLabel lblOrden;
    private JLabel lblTipoDoc;
    private JPanel panelPrincipal;
    private JPanel panelTipoDoc;
    private JPanel panelTabla;
    private JPanel panelOpciones;
    private JPanel panelFiltros;
    private JPanel panelBotones;
    private JScrollPane scrollDerecha;
    private JRadioButton rbElectronica;
    private JRadioButton rbNoElectronica;
    private JRadioButton rbTodas;
    private JScrollPane scrollTabla;
    private JTable tablaItems;
    private JTable tablaTotales;
    private JTextField txtCategoria;
    private JTextField txtCliente;
    private JTextField txtCodigo;
    private JTextField txtPeriodo;
    private JTextField txtSucursal;

    // End of variables declaration//GEN-END:variables
}
