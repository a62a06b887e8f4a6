/*
 * A Swing dialog that lists sales invoices matching optional filters, shows their totals, and
 * shows the items of the selected invoice. It can also change the document type or dispatch status
 * of the selected rows. Each filter is a check box paired with a read-only field and a "..."
 * chooser. The chooser stores the entity and ticks the box, and the check-box handlers untick any
 * box whose entity is null, so loadInvoices can read the entity of every ticked filter. A search
 * stores the Informe from AppContext.ReportService.listInvoices in invoiceResult and fills the
 * invoice and summary tables. Row selection, via InvoiceSelectionListener3, fetches the chosen
 * invoice; every change through AppContext.DataAccess is followed by a fresh search.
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import facturacion.ent.CostCenter;
import facturacion.ent.CreditNote;
import facturacion.ent.CustomerType;
import facturacion.ent.DispatchRoute;
import facturacion.ent.DispatchSector;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Seller;
import reutil.Sucursal;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * The dialog is its own action, item and mouse listener; each component registers this instance,
 * and the callbacks route the event by its source to that component's private handler.
 */
public class InvoiceListDialog4 extends JDialog implements ActionListener,ItemListener,MouseListener
{
    /**
     * Constructor
     */    
    public InvoiceListDialog4( JFrame parent,boolean modal )
    {
        super( parent,modal );
        init( null );
    }

    /**
     * With a non-null period the dialog opens with that period ticked and runs a search before it
     * is shown; passing null behaves like the two-argument constructor.
     */
    public InvoiceListDialog4( JFrame parent,boolean modal,Periodo period )
    {
        super( parent,modal );
        init( period );
    }

    /**
     * Components are built first because every later step touches them. The period is stored
     * before periodCheckBox is ticked, because the tick fires periodCheckBoxItemStateChanged,
     * which unticks the box while period is null.
     */
    private void init( Periodo period )
    {
        loadAll();

        if( period!=null )
        {
            this.period=period;
            periodField.setText( ""+this.period );
            periodCheckBox.setSelected( true );
        }

        // buttonPanel, which holds the document-type and dispatch-status buttons, starts hidden.
        buttonPanel.setVisible( false );

        // The route row is hidden, so the user cannot tick routeCheckBox and loadInvoices sends -1
        // for the route.
        routeCheckBox.setVisible( false );
        routeField.setVisible( false );    
        chooseRouteButton.setVisible( false );    

        // Selection changes reach loadSelectedInvoice and updateButtonStates through
        // InvoiceSelectionListener3, which skips events while the selection is still adjusting.
        invoicesTable.getSelectionModel().addListSelectionListener( 
            new InvoiceSelectionListener3(this ));

        //Verifico los permisos sobre los vendedores
        if( !Permiso.ok( 105 ))
        {
            // Without permission 105, the seller filter is fixed to the seller linked to the
            // session's employee id. The field is filled, and the box is ticked after seller is
            // set so its handler keeps the tick. Both the box and its chooser are then disabled.
            try
            {
                seller=AppContext.CatalogService.
                    getSellerByUser( AppContext.Session,
                       AppContext.Session.idEmpleado 
                      );
            }
            catch( Exception e )
            {
                UtilI.showError( this,e ); 
                // On failure the error is shown and init returns at once, so updateButtonStates,
                // the initial search and UtilI.showWindow are not reached.
                return; 
            }
            //Establezco el vendedor
            sellerField.setText( seller.user.name );
            sellerCheckBox.setSelected( true );
            sellerCheckBox.setEnabled( false );
            chooseSellerButton.setEnabled( false );
        }
      
        // invoiceResult is still null here, so Exportar starts disabled.
        updateButtonStates();

        if( period!=null )
        {
            search();
        }
        // The window is shown only after the optional search, so a preset period opens with its
        // results already loaded.
        UtilI.showWindow( this );
    }

    /**
     * Called after each search, after each settled selection change, and from the route and sector
     * choosers. Selection enables the two modify buttons first; the permission checks that follow
     * can only switch them off. For example, with permission 656 missing, Tipo Doc stays disabled
     * even while a row is selected.
     */
    final void updateButtonStates()
    {
        exportButton.setEnabled( invoiceResult!=null );

        // getSelectedRow is -1 with no selection; any selected row, alone or among several,
        // enables both modify buttons.
        int selectedRow=invoicesTable.getSelectedRow();
        changeDocumentTypeButton.setEnabled( selectedRow!=-1 );
        changeDispatchStatusButton.setEnabled( selectedRow!=-1 );

        if( !Permiso.ok( 656 ))
        {
            changeDocumentTypeButton.setEnabled( false );
        }

        // Either permission 7500 or 7501 is enough; the dispatch-status button is forced off only
        // when both are missing.
        if( !Permiso.ok( 7500 ) &&
            !Permiso.ok( 7501 ))
        {
            changeDispatchStatusButton.setEnabled( false );
        }

    }

    /**
     * Este método se llama desde el constructor del objeto para hacer que el formulario 
     * se genere en el código. Es no está diseñado para modificarse a mano.
     */
    private void loadAll()
    {
        // All components are created first and then configured and nested. northPanel holds the
        // options panel at the north, the invoices table in the centre and the details table at
        // the south. The options panel has the summary table on its east side and the filters in
        // its centre, with Consultar and Exportar at bottom left and the modify buttons at bottom
        // right.
        northPanel=new JPanel();
        optionsPanel=new JPanel();
        summaryScroll=new JScrollPane();
        summaryTable=new JTable();
        filterContainerPanel=new JPanel();
        actionsPanel=new JPanel();
        exportPanel=new JPanel();
        searchButton=new JButton();
        exportButton=new JButton();
        buttonPanel=new JPanel();
        modifyLabel=new JLabel();
        changeDocumentTypeButton=new JButton();
        changeDispatchStatusButton=new JButton();
        spacerLabel=new JLabel();
        filtersScroll=new JScrollPane();
        filtersPanel=new JPanel();
        sellerField=new JTextField();
        sellerCheckBox=new JCheckBox();
        periodCheckBox=new JCheckBox();
        clientCheckBox=new JCheckBox();
        clientField=new JTextField();
        chooseClientButton=new JButton();
        choosePeriodButton=new JButton();
        periodField=new JTextField();
        chooseSellerButton=new JButton();
        branchCheckBox=new JCheckBox();
        branchField=new JTextField();
        chooseBranchButton=new JButton();
        costCenterCheckBox=new JCheckBox();
        costCenterField=new JTextField();
        chooseCostCenterButton=new JButton();
        showCostCenterCheckBox=new JCheckBox();
        customerTypeCheckBox=new JCheckBox();
        customerTypeField=new JTextField();
        chooseCustomerTypeButton=new JButton();
        routeCheckBox=new JCheckBox();
        routeField=new JTextField();
        chooseRouteButton=new JButton();
        sectorCheckBox=new JCheckBox();
        sectorField=new JTextField();
        chooseSectorButton=new JButton();
        invoicesPanel=new JPanel();
        invoicesScroll=new JScrollPane();
        invoicesTable=new JTable();
        detailsPanel=new JPanel();
        detailsScroll=new JScrollPane();
        detailsTable=new JTable();
        setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        setTitle( "Listado de Facturas" );
        northPanel.setPreferredSize( new Dimension( 766,521 ));
        northPanel.setLayout( new BorderLayout());

        optionsPanel.setBorder( BorderFactory.createTitledBorder( 
                (javax.swing.border.Border)null,"Opciones y Totales",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,new Font( "Tahoma",0,11 ),new Color( 0,0,255 )));
        optionsPanel.setAlignmentX( 0.0F );
        optionsPanel.setAlignmentY( 0.0F );
        optionsPanel.setMaximumSize( new Dimension( Integer.MAX_VALUE,150 ));
        optionsPanel.setMinimumSize( new Dimension( 738,155 ));
        // northPanel's BorderLayout sizes its NORTH component by preferred height, so 222 is the
        // height the options area gets.
        optionsPanel.setPreferredSize( new Dimension( 738,222 ));
        optionsPanel.setLayout( new BorderLayout());

        summaryScroll.setPreferredSize( new Dimension( 230,402 ));
        // All three tables start with empty models. UtilI.fillTable fills the invoice and summary
        // tables after a search, and InvoiceHelper.loadItemTable fills the details table.
        summaryTable.setModel( new DefaultTableModel( new Object[][] {
            },
            new String[] {
            }
        ));
        summaryScroll.setViewportView( summaryTable );

        optionsPanel.add( summaryScroll,BorderLayout.EAST );

        filterContainerPanel.setLayout( new BorderLayout());

        actionsPanel.setLayout( new BorderLayout());

        exportPanel.setLayout( new FlowLayout( FlowLayout.LEFT,5,0 ));

        searchButton.setText( "Consultar" );
        // Buttons register this dialog as their action listener, and actionPerformed tells them
        // apart by source.
        searchButton.addActionListener( this );
        exportPanel.add( searchButton );

        exportButton.setText( "Exportar" );
        exportButton.addActionListener( this );
        exportPanel.add( exportButton );

        actionsPanel.add( exportPanel,BorderLayout.WEST );

        buttonPanel.setLayout( new FlowLayout( FlowLayout.CENTER,5,1 ));

        modifyLabel.setText( "modificar:" );
        buttonPanel.add( modifyLabel );

        changeDocumentTypeButton.setText( "Tipo Doc" );
        changeDocumentTypeButton.addActionListener( this );
        buttonPanel.add( changeDocumentTypeButton );

        changeDispatchStatusButton.setText( "en ruta/desp." );
        changeDispatchStatusButton.addActionListener( this );
        buttonPanel.add( changeDispatchStatusButton );

        spacerLabel.setText( "    " );
        buttonPanel.add( spacerLabel );

        actionsPanel.add( buttonPanel,BorderLayout.EAST );

        filterContainerPanel.add( actionsPanel,BorderLayout.SOUTH );

        filtersScroll.setBorder( null );
        // AbsoluteLayout places each filter row at a fixed x,y, with rows 27 pixels apart: branch
        // at y=9, then period 36, client 63, seller 90, cost center 117, customer type 144, sector
        // 171 and route 198. Boxes sit at x=9 and fields at x=144. Each "..." button starts where
        // its field ends: 144+288=432 for wide fields and 144+171=315 for narrow ones. A width or
        // height of -1 takes the preferred size.
        filtersPanel.setLayout( new AbsoluteLayout());

        // Filter fields are read-only; their text is set only in code, from the chosen entity.
        sellerField.setEditable( false );
        filtersPanel.add( sellerField,new AbsoluteConstraints( 144,90,288,-1 ));

        sellerCheckBox.setText( "Vendedor" );
        sellerCheckBox.addItemListener( this );
        filtersPanel.add( sellerCheckBox,new AbsoluteConstraints( 9,90,-1,-1 ));

        periodCheckBox.setText( "Período" );
        periodCheckBox.addItemListener( this );
        filtersPanel.add( periodCheckBox,new AbsoluteConstraints( 9,36,-1,-1 ));

        clientCheckBox.setText( "Cliente" );
        clientCheckBox.addItemListener( this );
        filtersPanel.add( clientCheckBox,new AbsoluteConstraints( 9,63,-1,-1 ));

        clientField.setEditable( false );
        filtersPanel.add( clientField,new AbsoluteConstraints( 144,63,288,-1 ));

        chooseClientButton.setText( "..." );
        chooseClientButton.addActionListener( this );
        filtersPanel.add( chooseClientButton,new AbsoluteConstraints( 432,63,-1,-1 ));

        choosePeriodButton.setText( "..." );
        choosePeriodButton.addActionListener( this );
        filtersPanel.add( choosePeriodButton,new AbsoluteConstraints( 315,36,-1,-1 ));

        periodField.setEditable( false );
        filtersPanel.add( periodField,new AbsoluteConstraints( 144,36,171,-1 ));

        chooseSellerButton.setText( "..." );
        chooseSellerButton.addActionListener( this );
        filtersPanel.add( chooseSellerButton,new AbsoluteConstraints( 432,90,-1,-1 ));

        branchCheckBox.setText( "Sucursal" );
        branchCheckBox.addItemListener( this );
        filtersPanel.add( branchCheckBox,new AbsoluteConstraints( 9,9,-1,-1 ));

        branchField.setEditable( false );
        filtersPanel.add( branchField,new AbsoluteConstraints( 144,9,171,-1 ));

        chooseBranchButton.setText( "..." );
        chooseBranchButton.addActionListener( this );
        filtersPanel.add( chooseBranchButton,new AbsoluteConstraints( 315,9,-1,-1 ));

        costCenterCheckBox.setText( "Centro Costo" );
        costCenterCheckBox.addItemListener( this );
        filtersPanel.add( costCenterCheckBox,new AbsoluteConstraints( 9,117,-1,-1 ));

        costCenterField.setEditable( false );
        filtersPanel.add( costCenterField,new AbsoluteConstraints( 144,117,288,-1 ));

        chooseCostCenterButton.setText( "..." );
        chooseCostCenterButton.addActionListener( this );
        filtersPanel.add( chooseCostCenterButton,new AbsoluteConstraints( 432,117,-1,-1 ));

        showCostCenterCheckBox.setText( "mostrar CC" );
        // showCostCenterCheckBox has no item listener and no entity; loadInvoices reads it at
        // search time, both for the query and for the column widths.
        filtersPanel.add( showCostCenterCheckBox,new AbsoluteConstraints( 405,18,-1,-1 ));

        customerTypeCheckBox.setText( "Tipo Cliente" );
        customerTypeCheckBox.addItemListener( this );
        filtersPanel.add( customerTypeCheckBox,new AbsoluteConstraints( 9,144,-1,-1 ));

        customerTypeField.setEditable( false );
        filtersPanel.add( customerTypeField,new AbsoluteConstraints( 144,144,171,-1 ));

        chooseCustomerTypeButton.setText( "..." );
        chooseCustomerTypeButton.addActionListener( this );
        filtersPanel.add( chooseCustomerTypeButton,new AbsoluteConstraints( 315,144,-1,-1 ));

        routeCheckBox.setText( "Ruta Despacho" );
        routeCheckBox.addItemListener( this );
        filtersPanel.add( routeCheckBox,new AbsoluteConstraints( 9,198,-1,-1 ));

        routeField.setEditable( false );
        filtersPanel.add( routeField,new AbsoluteConstraints( 144,198,171,-1 ));

        chooseRouteButton.setText( "..." );
        chooseRouteButton.addActionListener( this );
        filtersPanel.add( chooseRouteButton,new AbsoluteConstraints( 315,198,-1,-1 ));

        sectorCheckBox.setText( "Sector Despacho" );
        sectorCheckBox.addItemListener( this );
        filtersPanel.add( sectorCheckBox,new AbsoluteConstraints( 9,171,-1,-1 ));

        sectorField.setEditable( false );
        filtersPanel.add( sectorField,new AbsoluteConstraints( 144,171,171,-1 ));

        chooseSectorButton.setText( "..." );
        chooseSectorButton.addActionListener( this );
        filtersPanel.add( chooseSectorButton,new AbsoluteConstraints( 315,171,-1,-1 ));

        filtersScroll.setViewportView( filtersPanel );

        filterContainerPanel.add( filtersScroll,BorderLayout.CENTER );

        optionsPanel.add( filterContainerPanel,BorderLayout.CENTER );

        northPanel.add( optionsPanel,BorderLayout.NORTH );

        invoicesPanel.setBorder( BorderFactory.createTitledBorder( 
                (javax.swing.border.Border)null,"Facturas",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,new Font( "Tahoma",0,11 ),new Color( 0,0,255 )));
        invoicesPanel.setAlignmentX( 0.0F );
        invoicesPanel.setAlignmentY( 0.0F );
        invoicesPanel.setLayout( new BorderLayout());

        invoicesTable.setModel( new DefaultTableModel( new Object[][] {
            },
            new String[] {
            }
        ));
        // Only the invoices table gets the mouse listener, for the double-click detail view.
        invoicesTable.addMouseListener( this );
        invoicesScroll.setViewportView( invoicesTable );

        invoicesPanel.add( invoicesScroll,BorderLayout.CENTER );

        northPanel.add( invoicesPanel,BorderLayout.CENTER );

        detailsPanel.setBorder( BorderFactory.createTitledBorder( 
                (javax.swing.border.Border)null,"Detalles de la Factura seleccionada",TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,new Font( "Tahoma",0,11 ),new Color( 0,0,255 )));
        detailsPanel.setAlignmentX( 0.0F );
        detailsPanel.setAlignmentY( 0.0F );
        detailsPanel.setMaximumSize( new Dimension( Integer.MAX_VALUE,155 ));
        detailsPanel.setMinimumSize( new Dimension( 35,155 ));
        detailsPanel.setPreferredSize( new Dimension( 464,130 ));
        detailsPanel.setLayout( new BorderLayout());

        detailsTable.setModel( new DefaultTableModel( new Object[][]{},new String[] { } ));
        detailsScroll.setViewportView( detailsTable );

        detailsPanel.add( detailsScroll,BorderLayout.CENTER );

        northPanel.add( detailsPanel,BorderLayout.SOUTH );

        getContentPane().add( northPanel,BorderLayout.CENTER );

        // pack sizes the dialog from the preferred sizes set above, e.g. 766x521 for northPanel.
        pack();
    }

    /**
     * Sources are compared by reference with each button in turn; an unlisted source is ignored.
     */
    @Override
    public void actionPerformed( ActionEvent evt )
    {
        if( evt.getSource()==searchButton )
        {
            searchButtonActionPerformed( evt );
        }
        else if( evt.getSource()==exportButton )
        {
            exportButtonActionPerformed( evt );
        }
        else if( evt.getSource()==changeDocumentTypeButton )
        {
            changeDocumentTypeButtonActionPerformed( evt );
        }
        else if( evt.getSource()==changeDispatchStatusButton )
        {
            changeDispatchStatusButtonActionPerformed( evt );
        }
        else if( evt.getSource()==chooseClientButton )
        {
            chooseClientButtonActionPerformed( evt );
        }
        else if( evt.getSource()==choosePeriodButton )
        {
            choosePeriodButtonActionPerformed( evt );
        }
        else if( evt.getSource()==chooseSellerButton )
        {
            chooseSellerButtonActionPerformed( evt );
        }
        else if( evt.getSource()==chooseBranchButton )
        {
            chooseBranchButtonActionPerformed( evt );
        }
        else if( evt.getSource()==chooseCostCenterButton )
        {
            chooseCostCenterButtonActionPerformed( evt );
        }
        else if( evt.getSource()==chooseCustomerTypeButton )
        {
            chooseCustomerTypeButtonActionPerformed( evt );
        }
        else if( evt.getSource()==chooseRouteButton )
        {
            chooseRouteButtonActionPerformed( evt );
        }
        else if( evt.getSource()==chooseSectorButton )
        {
            chooseSectorButtonActionPerformed( evt );
        }
    }

    /**
     * Same source dispatch for the filter check boxes; showCostCenterCheckBox never arrives here
     * because it has no listener.
     */
    @Override
    public void itemStateChanged( ItemEvent e )
    {
        if( e.getSource()==sellerCheckBox )
        {
            sellerCheckBoxItemStateChanged( e );
        }
        else if( e.getSource()==periodCheckBox )
        {
            periodCheckBoxItemStateChanged( e );
        }
        else if( e.getSource()==clientCheckBox )
        {
            clientCheckBoxItemStateChanged( e );
        }
        else if( e.getSource()==branchCheckBox )
        {
            branchCheckBoxItemStateChanged( e );
        }
        else if( e.getSource()==costCenterCheckBox )
        {
            costCenterCheckBoxItemStateChanged( e );
        }
        else if( e.getSource()==customerTypeCheckBox )
        {
            customerTypeCheckBoxItemStateChanged( e );
        }
        else if( e.getSource()==routeCheckBox )
        {
            routeCheckBoxItemStateChanged( e );
        }
        else if( e.getSource()==sectorCheckBox )
        {
            sectorCheckBoxItemStateChanged( e );
        }
    }
    
    /**
     * Only invoicesTable registers this listener, so any other source is ignored.
     */
    @Override
    public void mouseClicked( MouseEvent e )
	{
		if( e.getSource()==invoicesTable )
		{
            invoicesTableMouseClicked( e );
		}
	}
	
    /**
     * The remaining MouseListener methods are required by the interface and do nothing.
     */
    @Override
	public void mouseEntered( MouseEvent e ){}
	
    @Override
	public void mouseExited( MouseEvent e ){}
	
    @Override
	public void mousePressed( MouseEvent e ){}
	
    @Override
	public void mouseReleased( MouseEvent e ){}

    /**
     * Keeps the filter rule that the box cannot stay ticked without a chosen seller. The handler
     * also runs on unticking, where setSelected(false) changes nothing. Unticking does not clear
     * seller, so ticking again reuses the last choice. The other filter boxes follow the same
     * rule.
     */
    private void sellerCheckBoxItemStateChanged( ItemEvent evt )
    {
        if( seller==null )
        {
            sellerCheckBox.setSelected( false );
        }
    }

    /**
     * A null result means nothing was chosen, and the filter stays as it was. The seller is stored
     * before the box is ticked so the tick survives sellerCheckBoxItemStateChanged.
     */
    private void chooseSellerButtonActionPerformed( ActionEvent evt )
    {
        SellerSelectionDialog dlg=
            new SellerSelectionDialog( this,true );
        if( dlg.getSelected()==null )
        {
            return;
        }
        seller=( Seller )dlg.getSelected();
        sellerField.setText( seller.user.name );
        sellerCheckBox.setSelected( true );
    }

    /**
     * Keeps selectedInvoice in step with the selected row, using the table row index directly as
     * the row of invoiceResult. The invoice is fetched only when its id or type differs from the
     * cached one. For example, selecting a row with id 1200 twice in a row triggers one fetch, and
     * the second selection leaves the details table as it is.
     */
    final void loadSelectedInvoice()
    {
        int selectedRow=invoicesTable.getSelectedRow();

        // No results or no selection clears the cache and empties the details view through
        // showInvoiceDetails.
        if( invoiceResult==null || selectedRow<0 )
        {
            selectedInvoice=null;
            showInvoiceDetails();
            return;
        }

        // Column 2 holds the document id, and the row's extra value "tipo" holds the document
        // type; the change handlers identify documents by the same pair.
        int DocumentId=invoiceResult.getInt( selectedRow,2 );
        int documentType=(Integer)invoiceResult.getExtra( selectedRow,"tipo" );

        // The cache key is the pair of id and type, so a matching id alone does not reuse the
        // cached invoice.
        if( selectedInvoice==null || selectedInvoice.documentId!=DocumentId
            || selectedInvoice.documentType!=documentType )
        {
            try
            {
                selectedInvoice=AppContext.DataAccess.
                    getInvoice( AppContext.Session,
                           DocumentId, 
                           documentType
                          );
            }
            catch( Exception e )
            {
                UtilI.showError( this,e ); 
                // On failure the previous selectedInvoice and its details stay on screen.
                return;
            }
            showInvoiceDetails();
        }
    }

    private void showInvoiceDetails()
    {
        // selectedInvoice may be null here, on the no-selection path of loadSelectedInvoice.
        InvoiceHelper.loadItemTable( this,detailsTable,selectedInvoice,true );
    }

    /**
     * A double click opens a non-modal InvoiceDetailDialog using the id and type of
     * selectedInvoice, the invoice last loaded by the selection listener; when none is cached,
     * nothing opens.
     */
    private void invoicesTableMouseClicked( MouseEvent evt )
    {
        if( evt.getClickCount()==2 )
        {
            if( selectedInvoice==null )
            {
                return;
            }
            InvoiceDetailDialog invoiceDetailDlg=
                new InvoiceDetailDialog( this,false,
                                             selectedInvoice.documentId,
                                             selectedInvoice.documentType
                                           );
        }
    }

    /**
     * Exportar is enabled only once invoiceResult is set, so this exports the rows of the last
     * successful search, passing Informe_ListadoFacturasVenta.html as the name.
     */
    private void exportButtonActionPerformed( ActionEvent evt )
    {
        try
        {
            //Llamo al método que exporta la lista de facturas
            invoiceResult.exportar( this,"Informe_ListadoFacturasVenta.html" );
        }
        catch( Exception e )
        {
            UtilI.showError( this,e ); 
            return;
        }
    }

    /**
     * Same rule as the seller box: the client filter cannot stay ticked while client is null.
     */
    private void clientCheckBoxItemStateChanged( ItemEvent evt )
    {
        if( client==null )
        {
            clientCheckBox.setSelected( false );
        }
    }

    private void periodCheckBoxItemStateChanged( ItemEvent evt )
    {
        if( period==null )
        {
            periodCheckBox.setSelected( false );
        }
    }

    /**
     * VObtPeriodo opens with the current period, which is null until one is chosen; a null result
     * leaves the filter unchanged.
     */
    private void choosePeriodButtonActionPerformed( ActionEvent evt )
    {
        VObtPeriodo dlg=new VObtPeriodo( this,null,period );
        if( dlg.get()==null )
        {
            return;
        }
        period=dlg.get();
        // The field shows the period's string form, as init does for a preset period.
        periodField.setText( ""+period );
        periodCheckBox.setSelected( true );
    }
    
    private void searchButtonActionPerformed( ActionEvent evt )
    {
        search();
    }

    /**
     * Used by Consultar and by the preset-period path of init; scrolling to the top shows the
     * first row of the new results.
     */
    private void search()
    {
        loadInvoices();
        UtilI.scrollToTop( invoicesScroll );
    }

    /**
     * Builds the query from the ticked filters only. Each id defaults to -1 and the period to
     * null, which means that filter is off. For example, with only Cliente and Sucursal ticked,
     * the call gets clientId and branchId and -1 for seller, cost center, customer type, sector
     * and route. Reading a ticked box's entity relies on the handlers that untick boxes whose
     * entity is null.
     */
    private void loadInvoices()
    {
        int clientId=-1;
        int seller_id=-1;
        Periodo pe=null;

        if( clientCheckBox.isSelected() )
        {
            clientId=client.id;
        }
        if( periodCheckBox.isSelected() )
        {
            pe=period;
        }
        if( sellerCheckBox.isSelected() )
        {
            // The seller filter sends seller.user.id, the id of the seller's user record.
            seller_id=seller.user.id;
        }

        int branchId=-1;
        if( branchCheckBox.isSelected() )
        {
            branchId=branch.id;
        }

        int costCenterId=-1;
        if( costCenterCheckBox.isSelected() )
        {
            costCenterId=costCenter.id;
        }

        int customerTypeId=-1;
        if( customerTypeCheckBox.isSelected() )
        {
            customerTypeId=customerType.id;
        }

        int sectorId=-1;
        if( sectorCheckBox.isSelected() )
        {
            sectorId=dispatchSector.id;
        }

        int routeId=-1;
        if( routeCheckBox.isSelected() )
        {
            routeId=dispatchRoute.id;
        }

        //Obtengo el listado de las facturas a partir de los parametros
        //de búsqueda que he obtenido
        try
        {
            // The second argument is fixed at 0. The show-cost-center flag is passed here, and the
            // same flag decides below how many column widths are applied.
            invoiceResult=AppContext.ReportService.listInvoices( 
                AppContext.Session,
                   0,
                   clientId,
                   pe,
                   seller_id,
                   branchId,
                   costCenterId,
                   customerTypeId,
                   sectorId,
                   routeId,
                   showCostCenterCheckBox.isSelected()
                  );
        }
        catch( Exception e )
        {
            UtilI.showError( this,e ); 
            // On failure the previous invoiceResult and tables are kept, and the button states are
            // not refreshed.
            return;
        }

        // The ten shared widths sum to 100. With cost centers shown, two more entries, 11 and 23,
        // make 12 in total, and fillTable also gets the argument 740.
        if( showCostCenterCheckBox.isSelected() )
        {
            int columnWidths[]={ 6,10,9,19,11,9,9,9,9,9,11,23 };
            UtilI.fillTable( invoicesTable,columnWidths,invoiceResult,740 );
        }
        else
        {
            int columnWidths[]={ 6,10,9,19,11,9,9,9,9,9 };
            UtilI.fillTable( invoicesTable,columnWidths,invoiceResult );
        }

        int columnWidths[]={ 60,40 };
        // getInfTotales supplies the totals rows, shown in two columns with widths 60 and 40.
        UtilI.fillTable( summaryTable,columnWidths,invoiceResult.getInfTotales() );
        // Now that invoiceResult is set, this refresh enables Exportar.
        updateButtonStates();
    }

    /**
     * Same chooser pattern as for sellers: null means cancelled, and the client is stored before
     * the box is ticked.
     */
    private void chooseClientButtonActionPerformed( ActionEvent evt )
    {
       ClientSelectDialog dlg=new ClientSelectDialog( this,true );
       if( dlg.getResult()==null )
       {
           return;
       }
       client=( Client )dlg.getResult();

       clientField.setText( client.name );
       clientCheckBox.setSelected( true );
    }

    /**
     * The branch box is unticked whenever no branch has been chosen.
     */
    private void branchCheckBoxItemStateChanged( ItemEvent evt )
    {
        if( branch==null )
        {
            branchCheckBox.setSelected( false );
        }
    }

    /**
     * obtenerSucursal is read twice, once to test for cancel and once to store the branch.
     */
    private void chooseBranchButtonActionPerformed( ActionEvent evt )
    {
        SeleccionSucursalDialog dlg=new
            SeleccionSucursalDialog( this,true );
        if( dlg.obtenerSucursal()==null )
        {
            return;
        }
        branch=( Sucursal )dlg.obtenerSucursal();
        branchField.setText( branch.nombre );
        branchCheckBox.setSelected( true );
    }

    /**
     * The cost-center box is unticked whenever costCenter is null.
     */
    private void costCenterCheckBoxItemStateChanged( ItemEvent evt )
    {
        if( costCenter==null )
        {
            costCenterCheckBox.setSelected( false );
        }
    }

    /**
     * Same chooser pattern, for cost centers.
     */
    private void chooseCostCenterButtonActionPerformed( ActionEvent evt )
    {
        CostCenterDialog2 dlg=
            new CostCenterDialog2( this,true );
        if( dlg.getResult()==null )
        {
            return;
        }
        costCenter=( CostCenter )dlg.getResult();
        costCenterField.setText( costCenter.name );
        costCenterCheckBox.setSelected( true );
    }

    /**
     * Offers only the four invoice document types and confirms the change using the chosen type's
     * name. It then sends every selected row to changeDocumentType and reloads. A result of -1
     * from getSelectedId means no type was chosen.
     */
    private void changeDocumentTypeButtonActionPerformed( ActionEvent evt )
    {
        //Tipos de documento a los que se puede cambiar
        int types[]={
                     DocumentTypes.INVOICE,
                     DocumentTypes.EXEMPT_INVOICE,
                     DocumentTypes.ELECTRONIC_INVOICE,
                     DocumentTypes.ELECTRONIC_EXEMPT_INVOICE
                    };
        DocumentTypeChooser dlg=new DocumentTypeChooser( this,true,types );
        if( dlg.getSelectedId()==-1 )
        {
            return;
        }

        //Obtengo el id del tipo de transacción seleccionado
        int trans_id=dlg.getSelectedId();

        if( !UtilI.confirm( this,"Está seguro de modificar el tipo de "+
            "todos los documentos seleccionados a\n"+
            DocumentTypes.getName( trans_id )+
            "?" ))
        {
            return;
        }

        //Creo el objeto vector en el cual almacenaré las id de los documentos
        //seleccionados en la tabla de documentos
        Vector v=new Vector();

        //Obtengo la referencia a las filas seleccionados
        int rows[]=UtilI.getSelectedRows( invoicesTable );
        // Each selected row becomes a CreditNote holding only documentId and documentType, read
        // from column 2 and the "tipo" extra as in loadSelectedInvoice.
        for( int i=0; i<rows.length; i++ )
        {
            int row=rows[i];
            CreditNote docId=new CreditNote();
            docId.documentId=( (Integer) invoiceResult.get( row,2 )).intValue();
            docId.documentType=invoiceResult.getExtraInt( row,"tipo" );
            v.add( docId );
        }

        //Invoco al método que cambia el tipo de los documentos
        //seleccionados.
        try
        {
            AppContext.DataAccess.
            changeDocumentType( AppContext.Session,v,trans_id );
        }
        catch( Exception e )
        {
            UtilI.showError( this,e ); 
            return;
        }
        // Reloads with the current filters so the new types appear; a failed change returns before
        // this reload.
        loadInvoices();
    }

    /**
     * The last column of invoiceResult holds each row's dispatch flag. When all selected rows
     * share one flag, the new status is its opposite: "s" gives false and any other value gives
     * true. When the flags differ, the user is asked. For example, rows "s","s" are set to false,
     * while rows "s" and "n" lead to the question.
     */
    private void changeDispatchStatusButtonActionPerformed( ActionEvent evt )
    {
        Vector v=new Vector();

        int rows[]=UtilI.getSelectedRows( invoicesTable );

        //Establezco una bandera para indicar si todos los documentos 
        //seleccionados tienen el mismo estado.  Si esto es
        //cierto entonces se invierte ese estado.
        boolean sameValue=true;

        // rows[0] is read for every row, so at least one selected row is needed; the button is
        // enabled only while a row is selected.
        for( int i=0; i<rows.length; i++ )
        {
            int row=rows[i];
            CreditNote creditNote=new CreditNote();
            creditNote.documentId=( (Integer) invoiceResult.get( row,2 )).intValue();
            creditNote.documentType=invoiceResult.getExtraInt( row,"tipo" );
            v.add( creditNote );

            Object value1=invoiceResult.get( row,invoiceResult.getNCols()-1 );
            Object value2=invoiceResult.get( rows[0],invoiceResult.getNCols()-1 );
            // Values are compared as strings, so a null flag is compared as the text "null".
            if( !( value1+"" ).equals( value2+"" ))
            {
                sameValue=false;
            }
        }

        boolean dispatched=false;
        if( sameValue==true )
        {
            Object value1=invoiceResult.get( rows[0],invoiceResult.getNCols()-1 );
            if( ( value1+"" ).equals( "s" ))
            {
                dispatched=false;
            }
            else
            {
                dispatched=true;
            }
        }
        else
        {
            // The confirm result is used directly as the new status, so declining sets false.
            dispatched=UtilI.confirm( this,"en ruta/despachados?" );
        }

        try
        {
            AppContext.DataAccess.
                setDispatchStatus( AppContext.Session,v,dispatched );
        }
        catch( Exception e )
        {
            UtilI.showError( this,e ); 
            return;
        }
        // Reloads so the last column shows the new flags.
        loadInvoices();
    }

    /**
     * The customer-type box is unticked whenever customerType is null.
     */
    private void customerTypeCheckBoxItemStateChanged( ItemEvent evt )
    {
        if( customerType==null )
        {
            customerTypeCheckBox.setSelected( false );
        }
    }

    /**
     * Customer types are picked through ClientSearchDialog, whose selected item is cast to
     * CustomerType.
     */
    private void chooseCustomerTypeButtonActionPerformed( ActionEvent evt )
    {
        ClientSearchDialog dlg=new ClientSearchDialog( this,true );
        if( dlg.getSelectedItem()==null )
        {
            return;
        }
        customerType=( CustomerType )dlg.getSelectedItem();
        customerTypeField.setText( customerType.name );
        customerTypeCheckBox.setSelected( true );
    }

    /**
     * The route box is unticked whenever dispatchRoute is null.
     */
    private void routeCheckBoxItemStateChanged( ItemEvent evt )
    {
        if( dispatchRoute==null )
        {
            routeCheckBox.setSelected( false );
        }
    }

    /**
     * Route chooser, hidden by init; it stores the route, ticks the box and refreshes the buttons.
     */
    private void chooseRouteButtonActionPerformed( ActionEvent evt )
    {
        RutaDespachoDialog dlg=new RutaDespachoDialog( this,true );
        if( dlg.getResult()==null )
        {
            return;
        }
        dispatchRoute=( DispatchRoute )dlg.getResult();
        routeField.setText( dispatchRoute.name );
        routeCheckBox.setSelected( true );
        updateButtonStates();
    }

    private void chooseSectorButtonActionPerformed( ActionEvent evt )
    {
        // getSelectedEntity is assigned to dispatchSector without a cast; null means nothing was
        // chosen.
        SectorSelectDialog dlg=new SectorSelectDialog( this,true );
        if( dlg.getSelectedEntity()==null )
        {
            return;
        }
        dispatchSector=dlg.getSelectedEntity();
        sectorField.setText( dispatchSector.name );
        sectorCheckBox.setSelected( true );
        updateButtonStates();
    }

    /**
     * The sector box is unticked whenever dispatchSector is null.
     */
    private void sectorCheckBoxItemStateChanged( ItemEvent evt )
    {
        if( dispatchSector==null )
        {
            sectorCheckBox.setSelected( false );
        }
    }
    

    // Declaración de variables - No modificar//GEN-BEGIN:variables
    private CostCenter costCenter;
    /**
     * The entity fields hold each chooser's last choice. They stay set when a box is unticked, and
     * loadInvoices reads one only while its box is ticked.
     */
    private CustomerType customerType;
    private DispatchRoute dispatchRoute;
    private DispatchSector dispatchSector;
    private JButton chooseClientButton,changeDocumentTypeButton;
    private JButton chooseCostCenterButton,choosePeriodButton;
    private JButton chooseRouteButton,exportButton;
    private JButton chooseCustomerTypeButton;
    private JButton chooseSectorButton,searchButton;
    private JButton chooseBranchButton,changeDispatchStatusButton;
    private JButton chooseSellerButton;
    private JCheckBox showCostCenterCheckBox,branchCheckBox;
    private JCheckBox costCenterCheckBox,clientCheckBox;
    private JPanel filtersPanel,actionsPanel,exportPanel;
    private JCheckBox routeCheckBox,sectorCheckBox;
    private JPanel optionsPanel,invoicesPanel;
    private JCheckBox customerTypeCheckBox;
    private JPanel filterContainerPanel;
    private JCheckBox periodCheckBox;
    private JCheckBox sellerCheckBox;
    private JScrollPane detailsScroll;
    private JLabel modifyLabel;
    private JPanel buttonPanel;
    private JTextField sectorField;
    private JTextField branchField;
    private JTable detailsTable;
    private JLabel spacerLabel;
    private JTextField clientField;
    private JTable summaryTable;
    private JTextField routeField;
    private JPanel detailsPanel;
    private JScrollPane filtersScroll;
    private Client client;
    private JTextField costCenterField;
    private JTextField periodField;
    /**
     * Result of the last successful search, null until then; the selection and change handlers use
     * its row indexes as invoicesTable rows.
     */
    private Informe invoiceResult;
    private JScrollPane invoicesScroll;
    private JPanel northPanel;
    /**
     * Set by the constructor argument or the period chooser; it stays null if neither provides
     * one.
     */
    private Periodo period;
    private Sucursal branch;
    private JTextField customerTypeField;
    /**
     * The invoice shown in the details table, cached by documentId and documentType.
     */
    private Invoice selectedInvoice;
    private JTextField sellerField;
    private JTable invoicesTable;
    /**
     * Either the chooser's result or, without permission 105, the seller of the logged-in
     * employee.
     */
    private Seller seller;
    private JScrollPane summaryScroll;

    // Fin de Declaración de variables//GEN-END:variables

}
// vim:sw=4:ai
