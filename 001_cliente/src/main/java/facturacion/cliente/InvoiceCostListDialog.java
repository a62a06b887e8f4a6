package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CustomerType;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ExcludedClient;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;

/**
 * Vista de listado de documentos de venta que muestra, junto a los totales, informacion propia de las lineas,
 * especificamente los costos, y Costo Manual
 */
public class InvoiceCostListDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

    private Sucursal branch;
    private Client client;
    private Periodo period;
    private Product2 product;
    private Seller seller;

    private ExcludedClient excludedClient;
    
    private CustomerType clientType;

    private Informe invoiceModel;

    private Invoice salesDocument;

    private javax.swing.JButton assignCostButton;
    private JButton clientButton;
    private JButton queryButton;
    private javax.swing.JButton periodButton;
    private javax.swing.JButton exportButton;
    private javax.swing.ButtonGroup priceViewGroup;
    private JButton excludedClientButton;
    private javax.swing.JButton productButton;
    private javax.swing.JButton removeCostButton;
    private javax.swing.JButton branchButton;
    private javax.swing.JButton clientTypeButton;
    private javax.swing.JButton sellerButton;
    private JComboBox orderCombo;
    private javax.swing.JCheckBox clientCheck;
    private javax.swing.JCheckBox excludeVoidedCheck;
    private JCheckBox excludedClientCheck;
    private javax.swing.JCheckBox periodCheck;
    private javax.swing.JCheckBox productCheck;
    private javax.swing.JCheckBox branchCheck;
    private javax.swing.JCheckBox clientTypeCheck;
    private javax.swing.JCheckBox sellerCheck;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JLabel manualCostLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel invoicesPanel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel filtersPanel;
    private javax.swing.JPanel detailButtonsPanel;
    private javax.swing.JPanel optionsButtonsPanel;
    private javax.swing.JPanel optionsBottomPanel;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JScrollPane detailsScroll;
    private javax.swing.JScrollPane filtersScroll;
    private javax.swing.JLabel priceViewLabel;
    private javax.swing.JRadioButton withVatRadio;
    private javax.swing.JRadioButton withoutVatRadio;
    private javax.swing.JScrollPane invoicesScroll;
    private javax.swing.JTable detailsTable;
    private javax.swing.JTable invoicesTable;
    private javax.swing.JTable totalsTable;
    private JTextField clientField;
    private JTextField excludedClientField;
    private javax.swing.JTextField periodField;
    private javax.swing.JTextField productField;
    private javax.swing.JTextField branchField;
    private javax.swing.JTextField clientTypeField;
    private javax.swing.JTextField sellerField;
    
    /**
     * Constructor, recibe como parametro la ventana padre sobre la cual es mostrado, y el
     * modo de presentacion. Declara los manejadores (listeners) para los eventos
     * ListSelectionEvent de cada una de las tablas
     */
    public InvoiceCostListDialog(JFrame aparent, boolean acentrado) {

        // The constructor runs initComponents before anything else, because every later step reads
        // the widgets it creates.
        super(aparent, acentrado);

        this.initComponents();

        // Por defecto se filtra por los anteriores 6 meses
        Fecha dv = UtilFechas.sumarMeses( new Fecha(), -6 );
        // Default range runs from the first day of the month six months back up to today. For
        // example, a run on the 20th starts the range on the 1st, six months earlier.
        dv.dia = 1;
        this.period = new Periodo( dv, new Fecha() );

        // The period must be assigned before the checkbox is ticked. Ticking fires
        // onPeriodToggled, which would untick it again while period is null.
        this.periodField.setText( period.toString() );
        this.periodCheck.setSelected( true );

        // Al seleccionar una nueva fila, mostramos el detalle del documento, en la tabla directamente inferior
        invoicesTable.getSelectionModel().addListSelectionListener( new InvoiceSelectionListener4( this ) );

        // Al seleccionar un item, se habilitan los botones de costo manual
        detailsTable.getSelectionModel().addListSelectionListener( new DetailSelectionListener8( this ) );

        // When AppContext.PricesWithVat is false the VAT choice is hidden. The without-VAT radio
        // stays selected from initComponents, so queries always use prices without VAT.
        if( AppContext.PricesWithVat ) {
            this.withVatRadio.setSelected(true);
        } else {
            this.priceViewLabel.setVisible(false);
            this.withVatRadio.setVisible(false);
            this.withoutVatRadio.setVisible(false);
        }
        
        // If the default exclusion list cannot be read, the dialog is disposed and the rest of the
        // setup, including prepareWindow, is skipped.
        try { excludedClient = AppContext.DataAccess.obtenerGrupoClienteExcluido( AppContext.Session ); }
        catch(Exception error) {
            reutil.UtilI.showError( this, error );
            this.dispose();
            return;
        }

        // The list is stored before the checkbox is ticked, for the same reason as the period.
        // With no default list, the exclusion filter starts off.
        if( excludedClient != null ) {
            this.excludedClientField.setText( excludedClient.name );
            this.excludedClientCheck.setSelected(true);
        }

        // Export starts disabled, since no report exists yet.
        this.updateButtonState();
        
        reutil.UtilI.showWindow( this );
        
    }

    /**
     * Habilitamos/Deshabilitamos el boton de exportacion
     */
    final void updateButtonState() {

        // Si existe un reporte generado, es posible exportarlo
        this.exportButton.setEnabled( invoiceModel != null );

        // Si existe una fila de detalles seleccionada, habilitamos la asignaciony eliminacion de Costos Manuales
        int row = this.detailsTable.getSelectedRow();
        // Both manual cost buttons need a selected detail row, because they act on
        // salesDocument.lines at that index.
        this.assignCostButton.setEnabled( row != -1 );
        this.removeCostButton.setEnabled( row != -1 );

        // Si el usuario no cuenta con acceso, expresamente, a la asignacion de costos manuales, lo deshabilitamos
        if( !Permiso.ok( 3566 ) ) {
            this.assignCostButton.setEnabled( false );
            this.removeCostButton.setEnabled( false );
        }

    }

    /**
     * Loads the document behind the selected report row into salesDocument and rebuilds the detail
     * table. With no report or no selection, it clears both.
     */
    final void loadSelectedDocument() {

        // Se encuentra seleccionada una fila en en la tabla del informe?
        int row = this.invoicesTable.getSelectedRow();

        if( invoiceModel == null || row < 0 ) {
            
            salesDocument = null;
            
            // Vaciamos la tabla inferior
            fillDetailTable();
            
            return;
        }

        // Column 2 holds the document number. The number, the "tipo" column and the "idCliente"
        // column together identify the document.
        int idNumber = (Integer) invoiceModel.get( row, 2 );
        int type = (Integer) invoiceModel.getExtra( row, "tipo" );
        int idClient = invoiceModel.getExtraInt( row, "idCliente" );

        // Si se encuentra cargado en la memoria el documento seleccionado, recuperamos los detalles de la memoria.
        if( salesDocument != null && salesDocument.matches( idNumber, type, idClient ) )
            return;

        // Standalone and note types are loaded by number and type only. Every other type also
        // needs the client id.
        try {
            if( DocumentTypes.isStandaloneType( type ) )
                salesDocument = AppContext.DataAccess.loadStandaloneDocument( AppContext.Session, idNumber, type );
            else if( DocumentTypes.isNoteType( type ) )
                salesDocument = AppContext.DataAccess.loadStandaloneDocument( AppContext.Session, idNumber, type );
            else
                salesDocument = AppContext.DataAccess.loadClientDocument( AppContext.Session, idNumber, type, idClient );
        } catch (Exception error) {
            // On a load error, salesDocument keeps its previous value and the detail table is left
            // as it was.
            reutil.UtilI.showError( this, error );
            return;
        }

        // Armamos la tabla inferior
        this.fillDetailTable();

    }

    /**
     * Contiene los detalles de la factura previamente seleccionada mas arriba
     */
    private void fillDetailTable() {

        // Builds the detail model. The eight titles, the column formats and the eight widths in
        // measures must stay in step by index.
        String[] titles = new String[]{ "Cantidad", "C\u00f3d.", "\u00cdtem", "$ Venta U.(*)", "Costo Promedio", "Costo Referencia", "Costo Manual", "Tipo Costo" };
        Informe detailsModel = new Informe( titles );
        detailsModel.setTipoCol( 0, Informe.COL_CANT );
        detailsModel.setTipoCol( 3, Informe.COL_PREC );
        detailsModel.formatearCifras( new int[]{ 0, 3, 4, 5, 6 } );
        detailsModel.setMinDec( 3, 2 );
        detailsModel.setMinDec( 4, 2 );
        detailsModel.setMinDec( 5, 2 );
        detailsModel.setMinDec( 6, 2 );

        // With no document, the table is loaded with headers and no rows.
        if( salesDocument == null ) {
            int[] measures = new int[]{ 9, 11, 30, 9, 9, 9, 9, 6 };
            reutil.UtilI.fillTable( detailsTable, measures, detailsModel );
            return;
        }

        Vector lines = this.salesDocument.getLines();

        // Por cada linea del documento en memoria, generamos una fila en el modelo de esta tabla
        Object[][] rows = new Object[ lines.size() ][ titles.length ];

        for( int index = 0; index < lines.size(); index++ ) {

            DocumentLine line = (DocumentLine) lines.get( index );

            // Products that do not use quantity show an empty quantity cell.
            if( Product2.hasQuantity( line.lineType ) )
                rows[ index ][ 0 ] = line.quantity;
            else
                rows[ index ][ 0 ] = "";

            rows[ index ][ 2 ] = line.summary;

            String productId;
            String productDescription;

            // If either catalog lookup fails, the method returns before setRows. The detail table
            // then keeps whatever it showed before.
            try {
                productId = AppContext.CatalogService.getProductCode( AppContext.Session, line.productId );
                productDescription = AppContext.CatalogService.getProductDescription( AppContext.Session, line.productId );
            } catch(Exception error) {
                reutil.UtilI.showError( this, error);
                return;
            }

            rows[ index ][ 1 ] = productId;

            // Mostramos la descripcion de la linea, marcada con "(*)" si difiere de la descripcion del item
            // en el catalogo
            rows[ index ][ 2 ] = line.description;
            // A line whose description differs from the catalog description gets a "(*)" prefix.
            // This matches the "(*)" in the sale price column title.
            if( !productDescription.equals( line.description ) )
                rows[ index ][ 2 ] = "(*)" + line.description;

            // El valor con el que fue vendido este item
            rows[ index ][ 3 ] = line.unitPrice;

            // Costos de este item, incluido el Costo Manual, en caso de haber sido designado
            rows[ index ][ 4 ] = line.averageCost;
            rows[ index ][ 5 ] = line.referenceCost;
            rows[ index ][ 6 ] = line.manualCost;
            
            // Any cost type other than these three leaves the "Tipo Costo" cell empty.
            if( line.costType == DocumentTypes.COST_AVERAGE )
                rows[ index ][ 7 ] = "PRO";
            else if( line.costType == DocumentTypes.COST_MANUAL )
                rows[ index ][ 7 ] = "MAN";
            else if( line.costType == DocumentTypes.COST_REFERENCE )
                rows[ index ][ 7 ] = "REF";

        }

        detailsModel.setDatos( rows );

        int[] measures = new int[]{ 9, 11, 30, 9, 9, 9, 9, 6 };
        reutil.UtilI.fillTable( detailsTable, measures, detailsModel );

    }

    /**
     * Este metodo es llamado desde el constructor de la clase para inicializar el formulario.
     */
    private void initComponents() {

        priceViewGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        optionsBottomPanel = new javax.swing.JPanel();
        optionsButtonsPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        filtersScroll = new javax.swing.JScrollPane();
        filtersPanel = new javax.swing.JPanel();
        sellerField = new javax.swing.JTextField();
        sellerCheck = new javax.swing.JCheckBox();
        periodCheck = new javax.swing.JCheckBox();
        clientCheck = new javax.swing.JCheckBox();
        clientField = new javax.swing.JTextField();
        clientButton = new javax.swing.JButton();
        periodButton = new javax.swing.JButton();
        periodField = new javax.swing.JTextField();
        sellerButton = new javax.swing.JButton();
        orderLabel = new javax.swing.JLabel();
        orderCombo = new javax.swing.JComboBox<>();
        productCheck = new javax.swing.JCheckBox();
        productField = new javax.swing.JTextField();
        productButton = new javax.swing.JButton();
        withoutVatRadio = new javax.swing.JRadioButton();
        withVatRadio = new javax.swing.JRadioButton();
        priceViewLabel = new javax.swing.JLabel();
        branchCheck = new javax.swing.JCheckBox();
        branchField = new javax.swing.JTextField();
        branchButton = new javax.swing.JButton();
        excludedClientCheck = new javax.swing.JCheckBox();
        excludedClientField = new javax.swing.JTextField();
        excludedClientButton = new javax.swing.JButton();
        clientTypeButton = new javax.swing.JButton();
        clientTypeField = new javax.swing.JTextField();
        clientTypeCheck = new javax.swing.JCheckBox();
        excludeVoidedCheck = new javax.swing.JCheckBox();
        invoicesPanel = new javax.swing.JPanel();
        invoicesScroll = new javax.swing.JScrollPane();
        invoicesTable = new javax.swing.JTable();
        detailsPanel = new javax.swing.JPanel();
        detailsScroll = new javax.swing.JScrollPane();
        detailsTable = new javax.swing.JTable();
        detailButtonsPanel = new javax.swing.JPanel();
        manualCostLabel = new javax.swing.JLabel();
        assignCostButton = new javax.swing.JButton();
        removeCostButton = new javax.swing.JButton();

        // DISPOSE_ON_CLOSE releases the dialog on close rather than hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Facturas y Boletas, vista con Costos");

        mainPanel.setPreferredSize(new java.awt.Dimension(766, 521));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        optionsPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 150));
        optionsPanel.setMinimumSize(new java.awt.Dimension(738, 155));
        optionsPanel.setPreferredSize(new java.awt.Dimension(738, 222));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        totalsScroll.setPreferredSize(new java.awt.Dimension(230, 402));

        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

        optionsBottomPanel.setLayout(new java.awt.BorderLayout());

        optionsButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        optionsButtonsPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        optionsButtonsPanel.add(exportButton);

        optionsBottomPanel.add(optionsButtonsPanel, java.awt.BorderLayout.SOUTH);

        filtersScroll.setBorder(null);

        filtersPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        sellerField.setEditable(false);
        filtersPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 288, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        filtersPanel.add(sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        periodCheck.setText("Per\u00edodo");
        periodCheck.addItemListener(this);
        filtersPanel.add(periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);
        filtersPanel.add(clientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        clientField.setEditable(false);
        filtersPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 288, -1));

        clientButton.setText("...");
        clientButton.addActionListener(this);
        filtersPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 90, -1, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filtersPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 63, -1, -1));

        periodField.setEditable(false);
        filtersPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 162, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        filtersPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 144, -1, -1));

        orderLabel.setText("Ordenamiento");
        filtersPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        // The selected index of this list is passed to buildCostReport as the ordering. Reordering
        // or inserting entries changes which ordering each index requests.
        orderCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Fecha emisi\u00f3n->tipo doc.->n\u00famero", "Tipo doc.->n\u00famero", "Cliente->tipo doc.->n\u00famero", "% Margen->fecha->tipo doc->n\u00famero", "% Margen->tipo doc->n\u00famero" }));
        filtersPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 288, -1));

        productCheck.setText("Producto");
        productCheck.addItemListener(this);
        filtersPanel.add(productCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        productField.setEditable(false);
        filtersPanel.add(productField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 288, -1));

        productButton.setText("...");
        productButton.addActionListener(this);
        filtersPanel.add(productButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 117, -1, -1));

        // Without VAT is the preselected view. The constructor switches to with VAT only when
        // AppContext.PricesWithVat is set.
        priceViewGroup.add(withoutVatRadio);
        withoutVatRadio.setSelected(true);
        withoutVatRadio.setText("s/IVA");
        filtersPanel.add(withoutVatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 36, -1, -1));

        priceViewGroup.add(withVatRadio);
        withVatRadio.setText("c/IVA");
        filtersPanel.add(withVatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 36, -1, -1));

        priceViewLabel.setText("Vista $ Venta");
        filtersPanel.add(priceViewLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 63, -1, -1));

        branchCheck.setText("Sucursal");
        branchCheck.addItemListener(this);
        filtersPanel.add(branchCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        branchField.setEditable(false);
        filtersPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 162, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        filtersPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 36, -1, -1));

        excludedClientCheck.setText("Clientes Excluidos");
        excludedClientCheck.addItemListener(this);
        filtersPanel.add(excludedClientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

        excludedClientField.setEditable(false);
        // This action goes to onExcludedClientAction, which does nothing.
        excludedClientField.addActionListener(this);
        filtersPanel.add(excludedClientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, 288, -1));

        excludedClientButton.setText("...");
        excludedClientButton.addActionListener(this);
        filtersPanel.add(excludedClientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 171, -1, -1));

        clientTypeButton.setText("...");
        clientTypeButton.addActionListener(this);
        filtersPanel.add(clientTypeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(297, 198, -1, -1));

        clientTypeField.setEditable(false);
        filtersPanel.add(clientTypeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 198, 162, -1));

        clientTypeCheck.setText("Tipo Cliente");
        clientTypeCheck.addItemListener(this);
        filtersPanel.add(clientTypeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 198, -1, -1));

        // Voided documents are excluded by default.
        excludeVoidedCheck.setSelected(true);
        excludeVoidedCheck.setText("Excluir anuladas");
        filtersPanel.add(excludeVoidedCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 225, -1, -1));

        filtersScroll.setViewportView(filtersPanel);

        optionsBottomPanel.add(filtersScroll, java.awt.BorderLayout.CENTER);

        optionsPanel.add(optionsBottomPanel, java.awt.BorderLayout.CENTER);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        invoicesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Facturas y Boletas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        invoicesPanel.setAlignmentX(0.0F);
        invoicesPanel.setAlignmentY(0.0F);
        invoicesPanel.setLayout(new java.awt.BorderLayout());

        invoicesTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Mouse clicks on the report table are routed to mouseClicked, which opens the document on
        // a double click.
        invoicesTable.addMouseListener(this);
        invoicesScroll.setViewportView(invoicesTable);

        invoicesPanel.add(invoicesScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(invoicesPanel, java.awt.BorderLayout.CENTER);

        detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        detailsPanel.setPreferredSize(new java.awt.Dimension(100, 142));
        detailsPanel.setLayout(new java.awt.BorderLayout());

        detailsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        detailsScroll.setViewportView(detailsTable);

        detailsPanel.add(detailsScroll, java.awt.BorderLayout.CENTER);

        detailButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        manualCostLabel.setText("Costo Manual :   ");
        detailButtonsPanel.add(manualCostLabel);

        assignCostButton.setText("Asignar...");
        assignCostButton.addActionListener(this);
        detailButtonsPanel.add(assignCostButton);

        removeCostButton.setText("Quitar");
        removeCostButton.addActionListener(this);
        detailButtonsPanel.add(removeCostButton);

        detailsPanel.add(detailButtonsPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(detailsPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    @Override
    public void actionPerformed( java.awt.event.ActionEvent e ) {

        if( e.getSource() == this.queryButton )
            this.queryDocuments(e);
        else if( e.getSource() == this.exportButton )
            this.exportReport(e);
        else if( e.getSource() == this.clientButton )
            this.chooseClient(e);
        else if( e.getSource() == this.periodButton )
            this.choosePeriod(e);
        else if( e.getSource() == this.sellerButton )
            this.chooseSeller(e);
        else if( e.getSource() == this.productButton )
            this.chooseProduct(e);
        else if( e.getSource() == this.branchButton )
            this.chooseBranch(e);
        else if( e.getSource() == this.excludedClientField )
            this.onExcludedClientAction(e);
        else if( e.getSource() == this.excludedClientButton )
            this.chooseExcludedClient(e);
        else if( e.getSource() == this.clientTypeButton )
            this.chooseClientType(e);
        else if( e.getSource() == this.assignCostButton )
            this.assignManualCost(e);
        else if( e.getSource() == this.removeCostButton )
            this.removeManualCost(e);
        
    }

    @Override
    public void itemStateChanged( ItemEvent ie ) {
        
        if( ie.getSource() == this.sellerCheck )
            this.onSellerToggled(ie);
        else if( ie.getSource() == this.periodCheck )
            this.onPeriodToggled(ie);
        else if( ie.getSource() == this.clientCheck )
            this.onClientToggled(ie);
        else if( ie.getSource() == this.productCheck )
            this.onProductToggled(ie);
        else if( ie.getSource() == this.branchCheck )
            this.onBranchToggled(ie);
        else if( ie.getSource() == this.excludedClientCheck )
            this.onExcludedToggled(ie);
        else if( ie.getSource() == this.clientTypeCheck )
            this.onClientTypeToggled(ie);
        
    }

    @Override
    public void mouseClicked( java.awt.event.MouseEvent e ) {
        
        // Mostramos los detalles del documento seleccionado
        if( e.getSource() == this.invoicesTable )
            this.openDocumentOnDoubleClick(e);
        
    }

    /**
     * These empty methods are required by MouseListener. Only clicks are handled.
     */
    public void mouseEntered ( java.awt.event.MouseEvent e ) {}
    public void mouseExited ( java.awt.event.MouseEvent e ) {}
    public void mousePressed ( java.awt.event.MouseEvent e ) {}
    public void mouseReleased ( java.awt.event.MouseEvent e ) {}

    /**
     * Each toggle handler unticks its checkbox while no value has been chosen. A filter can
     * therefore only be active with a non-null value, which reloadDocuments relies on when it
     * reads the value's id.
     */
    private void onSellerToggled( java.awt.event.ItemEvent event ) {

        // Estamos activando el filtro por vendedor, ha sido previamente seleccionado por el usuario algun vendedor?
        if( this.seller == null )
            this.sellerCheck.setSelected(false);
        
    }

    private void chooseSeller( ActionEvent event ) {

        // Mostramos la lista de Vendedores existentes y permitimos al usuario la seleccion de uno
        SellerSelectionDialog frame = new SellerSelectionDialog( this, true );

        // Se ha seleccionado algun vendedor de la lista?
        if( frame.getSelected() == null )
            return;

        // Recuperamos la informacion del vendedor seleccionado
        this.seller = (Seller) frame.getSelected();

        // Text is set and the value stored before ticking, so the toggle handler sees a non-null
        // seller and keeps the check.
        this.sellerField.setText( seller.user.name );

        this.sellerCheck.setSelected(true);
        
    }

    /**
     * Needs exactly two clicks and a selected row. The document is identified by the same three
     * columns that loadSelectedDocument uses.
     */
    private void openDocumentOnDoubleClick( java.awt.event.MouseEvent e ) {

        // Ha sido un doble click de mouse?
        if( e.getClickCount() != 2 || this.invoicesTable.getSelectedRow() == -1 )
            return;

        int row = this.invoicesTable.getSelectedRow();

        // Mostramos los detalles del documento seleccionado
        InvoiceHelper.openRecordDialogWithIndex( this, false,
                        (Integer) invoiceModel.get( row, 2 ),
                        (Integer) invoiceModel.getExtra( row, "tipo" ),
                        invoiceModel.getExtraInt( row, "idCliente" )
                );
        
    }

    /**
     * Reached only when the export button is enabled, which updateButtonState allows only while
     * invoiceModel is non-null.
     */
    private void exportReport( java.awt.event.ActionEvent e ) {
        
        try { this.invoiceModel.exportar( this, "Informe_ListadoFacturasYBoletasVentaConCostos.html" ); }
        catch(Exception error) {
            reutil.UtilI.showError( this, error );
            return;
        }
        
    }

    private void onClientToggled( java.awt.event.ItemEvent event ) {
        
        // Estamos activando el filtro por cliente, ha sido previamente seleccionado por el usuario algun cliente?
        if( this.client == null )
            this.clientCheck.setSelected(false);
        
    }

    private void onPeriodToggled( java.awt.event.ItemEvent event ) {

        // Estamos activando el filtro por periodo, hay un periodo definido?
        if( this.period == null )
            this.periodCheck.setSelected(false);
        
    }

    /**
     * Cancelling the period dialog keeps the previous period and leaves the checkbox state
     * unchanged.
     */
    private void choosePeriod( java.awt.event.ActionEvent event ) {

        // Permitimos al usuario definir un periodo para la vista
        VObtPeriodo pvDialog = new VObtPeriodo( this, null, this.period );

        // Es posible contar con un nuevo periodo definido por el usuario?
        if( pvDialog.get() == null )
            return;

        // Recuperamos el nuevo periodo definido por el usuario
        this.period = pvDialog.get();
        this.periodField.setText( "" + this.period );

        this.periodCheck.setSelected(true);
        
    }
    
    private void queryDocuments(java.awt.event.ActionEvent event) {
        
        // Creamos la vista por primera vez, o refrescamos en caso de existir
        reloadDocuments();

        // A very large vertical offset moves the view toward the last rows of the report.
        this.invoicesScroll.getViewport().setViewPosition( new java.awt.Point( 0, 1000000 ) );
        
    }

    private void reloadDocuments() {

        // The value -1 means no filter for the id parameters, and a null period means no period
        // filter.
        int branch = -1;
        int client = -1;
        int seller = -1;
        Periodo period = null;
        int product = -1;
        int clientType = -1;

        // Sucursal
        if( this.branchCheck.isSelected() )
            branch = this.branch.id;

        // Cliente
        if( this.clientCheck.isSelected() )
            client = this.client.id;

        // Periodo
        if( this.periodCheck.isSelected() )
            period = this.period;

        // Producto
        if( this.productCheck.isSelected() )
            product = this.product.id;

        // Vendedor
        if( this.sellerCheck.isSelected() )
            seller = this.seller.user.id;

        // Vista de $ venta; por defecto, sin IVA
        int priceView = DocumentTypes.PRICE_WITHOUT_VAT;

        // En caso de haber seleccionado IVA para la visualizacion de precios de venta, entonces lo consideramos
        if( this.withVatRadio.isSelected() )
            priceView = DocumentTypes.PRICE_WITH_VAT;
        
        // The exclusion filter passes the list's id, with -1 when the filter is off.
        int exclusionList = -1;
        
        // Lista de Exclusion
        if( this.excludedClientCheck.isSelected() )
            exclusionList = this.excludedClient.id;

        if( this.clientTypeCheck.isSelected() )
            clientType = this.clientType.id;

        // Creamos la vista por primera vez, o refrescamos en caso de existir
        try { invoiceModel = AppContext.ReportService.buildCostReport( AppContext.Session, 
                this.orderCombo.getSelectedIndex(), branch, client,
                period, product, seller, priceView, exclusionList, clientType,
                this.excludeVoidedCheck.isSelected()
            );
        } catch(Exception error) {
            // On a query error, invoiceModel and both tables keep their previous contents, and the
            // button state is not refreshed.
            reutil.UtilI.showError( this, error );
            return;
        }

        // There are nine widths for the report columns and two for the totals table, taken from
        // the model's totals.
        int[] measures = new int[]{ 6, 10, 10, 25, 11, 10, 10, 10, 8 };
        reutil.UtilI.fillTable( this.invoicesTable, measures, invoiceModel );
        
        measures = new int[]{ 60, 40 };
        reutil.UtilI.fillTable( this.totalsTable, measures, invoiceModel.getInfTotales() );

        // Verificamos el estado apropiado de los botones "Exportar", "Asignar...", "Quitar"
        this.updateButtonState();
        
    }

    private void chooseClient( ActionEvent event ) {

        // Mostramos la lista de Clientes existentes y permitimos al usuario la seleccion de uno
        ClientSelectDialog frame = new ClientSelectDialog( this, true );

        // Se ha seleccionado algun cliente de la lista?
        if( frame.getResult() == null )
            return;

        // Recuperamos la informacion del cliente seleccionado
        this.client = (Client) frame.getResult();
        this.clientField.setText( client.name );

        this.clientCheck.setSelected(true);
        
    }

    /**
     * Saves a manual cost for the selected detail line, then reloads the report with the same
     * selection.
     */
    private void assignManualCost(java.awt.event.ActionEvent event) {

        // Recuperamos el item actualmente seleccionado
        int row = this.detailsTable.getSelectedRow();
        if( row == -1 )
            return;

        // The detail row index is used directly as the line index. This relies on fillDetailTable
        // building one row per line in the same order.
        DocumentLine item = (DocumentLine) this.salesDocument.lines.get( row );

        java.math.BigDecimal cost = null;

        // Si el item ya cuenta con un costo manual, lo proponemos
        if( item.manualCost.compareTo( java.math.BigDecimal.ZERO ) != 0 )
            cost = item.manualCost;

        // Permitimos que el usuario registre el costo manual de este item
        cost = reutil.UtilI.askDecimal( this, "Costo (unitario neto)", cost, 0L, false, 6 );
        // A null result means the prompt was cancelled, so nothing is saved.
        if( cost == null )
            return;

        // Guardamos el costo manual para este item
        try { AppContext.CatalogService.saveManualCost( AppContext.Session, item.documentId, item.documentType, item.lineNumber, cost ); }
        catch(Exception error) {
            reutil.UtilI.showError( this, error );
            return;
        }

        // Refrescamos la vista
        this.reloadPreservingSelection();
        
    }

    private void removeManualCost(java.awt.event.ActionEvent event) {

        // Recuperamos el item actualmente seleccionado
        int row = this.detailsTable.getSelectedRow();
        if( row == -1 )
            return;

        // Uses the same row-to-line mapping as assignManualCost.
        DocumentLine item = (DocumentLine) this.salesDocument.lines.get( row );

        // Eliminamos el costo manual de este item
         try { AppContext.CatalogService.deleteManualCost( AppContext.Session, item.documentId, item.documentType, item.lineNumber ); }
        catch(Exception error) {
            reutil.UtilI.showError( this, error );
            return;
        }

        // Refrescamos la vista
        this.reloadPreservingSelection();
        
    }

    private void chooseProduct(java.awt.event.ActionEvent event) {
        
        // Mostramos la lista de productos existentes y permitimos la seleccion de uno
        ProductSearchDialog psDialog = new ProductSearchDialog( this, true );

        // Se encuentra cargado algun producto en el sistema?
        if( psDialog.getSelectedProduct() == null )
            return;

        // Recuperamos la informacion del producto seleccionado
        this.product = psDialog.getSelectedProduct();

        this.productField.setText( this.product.name );

        this.productCheck.setSelected(true);
        
    }

    private void onProductToggled(java.awt.event.ItemEvent event) {
        
        // Activar el filtro por producto, tiene algun producto seleccionado el usuario?
        if( this.product == null )
            this.productCheck.setSelected(false);
        
    }

    private void onBranchToggled(java.awt.event.ItemEvent event) {
        
        // Activar el filtro por sucursal, existe algun sucursal seleccionada?
        if( this.branch == null )
            this.branchCheck.setSelected(false);
        
    }

    private void chooseBranch(java.awt.event.ActionEvent event) {
        
        // Mostrar la lista de sucursales
        SeleccionSucursalDialog ssDialog = new SeleccionSucursalDialog( this, true );

        // Ha sido seleccionada una sucursal?
        if( ssDialog.obtenerSucursal() == null )
            return;

        // Recuperamos la sucursal seleccionada
        this.branch = (Sucursal) ssDialog.obtenerSucursal();

        this.branchField.setText( this.branch.nombre );

        this.branchCheck.setSelected(true);
        
    }

    /**
     * Cancelling the picker keeps the current exclusion list and checkbox state.
     */
    private void chooseExcludedClient(java.awt.event.ActionEvent event) {

        // Permitimos al usuario buscar una Lista de Exclusion
        CustomerGroupPickerDialog cgDialog = new CustomerGroupPickerDialog( this, true );

        // Ha sido seleccionada alguna Lista de Exclusion?
        if( cgDialog.getResult() == null )
            return;

        // Guardamos la informacion de la Lista de Exclusion
        excludedClient = (ExcludedClient) cgDialog.getResult();
        this.excludedClientField.setText( excludedClient.name );
        this.excludedClientCheck.setSelected(true);
        
    }

    private void onExcludedToggled(java.awt.event.ItemEvent event) {
        
        // Estamos activando el filtro por clientes excluidos, tenemos alguno seleccionado ya?
        if( excludedClient == null )
            excludedClientCheck.setSelected(false);
        
    }

    private void chooseClientType(java.awt.event.ActionEvent event) {
        
        // Mostramos la lista de Tipos de Clientes
        ClientSearchDialog frame = new ClientSearchDialog( this, true );

        // Se ha seleccionado algun Tipo de Cliente de la lista?
        if( frame.getSelectedItem() == null )
            return;

        // Recuperamos la informacion del Tipo de Cliente seleccionado
        this.clientType = (CustomerType) frame.getSelectedItem();
        this.clientTypeField.setText( clientType.name );

        this.clientTypeCheck.setSelected(true);
        
    }

    private void onClientTypeToggled(java.awt.event.ItemEvent event) {
        
        // Activamos el filtrar por Tipo de Cliente, existe alguno seleccionado?
        if( clientType == null )
            this.clientTypeCheck.setSelected(false);
        
    }

    private void onExcludedClientAction(java.awt.event.ActionEvent event) {
    }

    /**
     * Both selected rows are captured before the reload, since reloading replaces the table
     * models.
     */
    private void reloadPreservingSelection() {
        
        // Mantener siempre la misma fila seleccionda del reporte
        Invoice selectedDocument = this.salesDocument;
        int selectedItem = this.detailsTable.getSelectedRow();

        // Refrescamos la vista
        this.reloadDocuments();

        // The row of the same document is restored first, found by number, type and client, since
        // the reload may reorder rows. Selecting it goes through InvoiceSelectionListener4,
        // which rebuilds the detail table before the detail row is reselected.
        // loadSelectedDocument reuses salesDocument when it still matches that row's number, type
        // and client.
        for( int row = 0; selectedDocument != null && row < this.invoicesTable.getRowCount(); row++ ) {
            if( selectedDocument.matches( (Integer) invoiceModel.get( row, 2 ), (Integer) invoiceModel.getExtra( row, "tipo" ), invoiceModel.getExtraInt( row, "idCliente" ) ) ) {
                this.invoicesTable.setRowSelectionInterval( row, row );
                this.detailsTable.setRowSelectionInterval( selectedItem, selectedItem );
                break;
            }
        }
        
    }
    
}
