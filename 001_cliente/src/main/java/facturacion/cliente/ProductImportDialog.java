/*
 * A Swing dialog that reads a tab-separated text file into an editable grid and saves the chosen
 * rows as products. The grid is held in datos and shown in sourceTable. The mappingTable above it
 * carries one header per product field, and the user drags those headers over the matching data
 * columns. Edit actions change cells, rows or columns, and each writes to both datos (model column
 * indexes) and sourceTable (view column indexes) so the two stay in step. openTextFile must run
 * before any other data action. refreshColumnIndexes turns the header positions into datos columns
 * before saveProducts parses the selected rows and sends them in one importProducts call.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.table.TableColumn;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PriceList;
import facturacion.ent.ProductRow;
import facturacion.ent.Subcategory;
import facturacion.ent.Warehouse;
import reutil.LectorArchTab;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for buttons, menu items, the category checkbox and mouse presses.
 * Each handler tells its sources apart by comparing object identity against the component fields.
 */
@SuppressWarnings("serial")
public class ProductImportDialog extends JDialog implements ActionListener,ItemListener,MouseListener{

    

    /**
     * Upper limit on rows sent by one save; saveProducts refuses larger selections, and
     * shortenSelection offers it as the default cut-off.
     */
    private static int maxSelectedRows=2500;
    
    
    /**
     * Price list whose id goes to importProducts; loaded in the constructor and replaced only by
     * pickPriceList.
     */
    private PriceList lp;//lista de precio
    /**
     * Warehouse whose id goes to importProducts; starts as DocumentTypes.defaultWarehouse and is
     * replaced only by pickWarehouse.
     */
    private Warehouse bodega;
    /**
     * Classification whose id goes to importProducts; the constructor resets it to id 1 named
     * "General", and pickClassification replaces it.
     */
    private Classification rama = new Classification();
    /**
     * At most one of categoria and subcategoria is non-null after pickCategory, which sets one and
     * clears the other; saveProducts sends the category id when categoria is set, otherwise the
     * subcategory id.
     */
    private Category categoria;//opcional
    private Subcategory subcategoria=null;//opcional
    
    
    /**
     * Cell grid read from the file; column arguments are model indexes, and row indexes taken from
     * the sourceTable selection are used on it directly.
     */
    private Informe datos=null;//incluye columna ID (opcional)
    /**
     * Header model for mappingTable, rebuilt by buildMappingHeaders whenever the source column
     * count changes.
     */
    private Informe encabezado=null;

    /**
     * When true, a fourteenth mapping header "ID" exists, the grid is padded to at least 14
     * columns, and each saved row must carry an integer ID.
     */
    private boolean archIDTITEM=false;//dato que indica si importará ID
    /**
     * Model column indexes into datos for each product field, valid only right after
     * refreshColumnIndexes has run.
     */
    private int colIDTITEM,colCOD,colCB,colDESC,colUM,colCO,colPV,colSTOCK,colLOCAL,colTAXADD,colKILOS,colFAB,colCAT1,colCAT2;
    
    

    /** Creates new form ProductImportDialog */
    public ProductImportDialog(JFrame parent, boolean modal) {
        // initComponents must run before any line below, because every later step uses the
        // components it creates.
        super(parent,modal);
        initComponents();
        // Default classification, so a save works even when the user never opens the
        // classification picker.
        rama=new Classification();
        rama.id=1;
        rama.name="General";
        classificationField.setText(rama.name);
        
        // The subtitle-row button, the "move subtitles" menu item and their help text are hidden;
        // updateButtonStates still sets their enabled state.
        subtitleRowsButton.setVisible(false);
        moveSubtitlesItem.setVisible(false);
        helpRowsScroll.setVisible(false);
        
        // With header resizing disabled on sourceTable, users change column widths only on the
        // mappingTable headers.
        sourceTable.getTableHeader().setResizingAllowed(false);
        
        // Each listener receives this dialog, which gives it the package-visible width-copy
        // methods and updateButtonStates.
        mappingTable.getTableHeader().getColumnModel().addColumnModelListener(new CardColumnMarginListener(this));
        sourceTable.getTableHeader().getColumnModel().addColumnModelListener(new CardColumnMoveListener(this));
        sourceTable.getSelectionModel().addListSelectionListener(new CardSelectionListener(this) );

        

        // A failure loading the price list shows the error, disposes the dialog and returns before
        // the fields are filled or the window is shown.
        try{
            bodega=DocumentTypes.defaultWarehouse;
            lp=AppContext.DataAccess.loadPriceList(AppContext.Session, false);
        }catch(Exception e){UtilI.showError(this,e);dispose();return;}
        
        // Reached only when bodega and lp were both set by the block above.
        warehouseField.setText(bodega.name);
        priceListField.setText(lp.name);

        // With no file loaded and no row selected, every button listed in updateButtonStates
        // starts disabled.
        updateButtonStates();

        // The window is shown last, after all fields and button states are set.
        UtilI.showWindow(this);
    }


    /**
     * Two groups: buttons that need a loaded file (datos not null), and actions that need at least
     * one selected row. Save and all column edits belong to the second group.
     */
    final void updateButtonStates(){

        // JTable returns -1 here when no row is selected.
        int fROW=sourceTable.getSelectedRow();

        invalidRowsButton.setEnabled( datos!=null );
        subtitleRowsButton.setEnabled( datos!=null );
        containingButton.setEnabled( datos!=null );
        exportButton.setEnabled( datos!=null );
        validRowsButton.setEnabled(datos!=null );
        selectAllButton.setEnabled( datos!=null );

        saveButton.setEnabled( fROW!= -1 );
        deleteRowsButton.setEnabled( fROW!= -1 );
        deleteColumnButton.setEnabled( fROW!= -1 );
        mergeColumnsButton.setEnabled( fROW!= -1 );
        shortenSelectionItem.setEnabled( fROW!= -1 );
        addPrefixItem.setEnabled( fROW!= -1 );
        moveSubtitlesItem.setEnabled( fROW!= -1 );
        clearNullItem.setEnabled( fROW!= -1 );
        splitColumnItem.setEnabled( fROW!= -1 );

    }

/**
 * Arma los títulos de la tabla de mapeo para la cantidad de columnas indicada.
 */

    private void buildMappingHeaders(int numColumnas){

        // Callers must pass at least 13 columns (14 with ID), since indexes 0 to 12 are written
        // unconditionally; openTextFile pads the grid to that size first.
        String headers[] = new String[numColumnas];
        // The position of each title in this array is the field order refreshColumnIndexes depends
        // on: 0 code, 1 barcode, 2 description and so on up to 12 subcategory.
        headers[0]="Código";
        headers[1]="Código Barras";
        headers[2]="Descripción";
        headers[3]="Unidad";
        headers[4]="Costo u.";
        headers[5]="Precio u.";
        headers[6]="Stock";
        headers[7]="Ubicación";
        headers[8]="Imp.Adic.";
        headers[9]="Kilos";
        headers[10]="Proveedor";
        headers[11]="Categoría";
        headers[12]="SubCategoría";


        // Headers past the known fields are a single space, so surplus file columns map to no
        // field.
        if (archIDTITEM){
            headers[13]="ID";
            for(int x=14;x<numColumnas;x++){
                headers[x]=" ";
            }
        }else{
            for(int x=13;x<numColumnas;x++){
                headers[x]=" ";
            }
        }


        encabezado=new Informe(headers);

        // Each column gets 100 / numColumnas by integer division; for example 13 columns give 7
        // each, a total of 91.
        int ALTCOLS[] =new int[numColumnas];
        for (int x=0;x<ALTCOLS.length;x++){
            ALTCOLS[x]=100/numColumnas;
        }

        UtilI.fillTable(mappingTable,ALTCOLS,encabezado);

        // Only copies widths once a grid exists to copy from.
        if (datos==null) return;

        copySourceWidthsToMapping();
        
    }

    /**
     * Iguala el ancho de columnas de la tabla de mapeo con la de datos
     */
    final void copySourceWidthsToMapping(){

        // Uses the smaller of the two column counts so neither getColumn call goes past a table's
        // last column. For example, 15 source columns against 14 headers copies 14 widths. Columns
        // are taken by view position, so widths follow the displayed order.
        int widthsCount=sourceTable.getColumnCount();
        if(mappingTable.getColumnCount()<widthsCount) widthsCount=mappingTable.getColumnCount();

        for(int x=0;x<widthsCount;x++){
            mappingTable.getColumnModel().getColumn(x).setPreferredWidth(
                                            sourceTable.getColumnModel().getColumn(x).getPreferredWidth());
        }

        // doLayout applies the new preferred widths immediately rather than on the next layout
        // pass.
        mappingTable.doLayout();        

    }
    /**
     * Iguala el ancho de columnas de la tabla de datos con la del mapeo
     */
    final void copyMappingWidthsToSource(){

        // Mirror of copySourceWidthsToMapping: it has the same bound on the column count and
        // copies in the opposite direction.
        int widthsCount=sourceTable.getColumnCount();
        if(mappingTable.getColumnCount()<widthsCount) widthsCount=mappingTable.getColumnCount();

        TableColumn col;

        for(int x=0;x<widthsCount;x++){
            col=mappingTable.getColumnModel().getColumn(x);
            sourceTable.getColumnModel().getColumn(x).setPreferredWidth(col.getPreferredWidth());
        }

        // Lays out sourceTable at once so its columns line up under the mapping headers.
        sourceTable.doLayout();

    }



    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Popup items for column editing; the popup opens from sourceTable's popup trigger or from
        // the "..." button in the row-actions panel.
        popupMenu = new javax.swing.JPopupMenu();
        shortenSelectionItem = new javax.swing.JMenuItem();
        addPrefixItem = new javax.swing.JMenuItem();
        moveSubtitlesItem = new javax.swing.JMenuItem();
        clearNullItem = new javax.swing.JMenuItem();
        splitColumnItem = new javax.swing.JMenuItem();
        numberFormatGroup = new javax.swing.ButtonGroup();
        tabbedPane = new javax.swing.JTabbedPane();
        importTab = new javax.swing.JPanel();
        sourcePanel = new javax.swing.JPanel();
        sourceScroll = new javax.swing.JScrollPane();
        sourceTable = new javax.swing.JTable();
        mappingScroll = new javax.swing.JScrollPane();
        mappingTable = new javax.swing.JTable();
        mappingPanel = new javax.swing.JPanel();
        step2Label = new javax.swing.JLabel();
        saveButton = new javax.swing.JButton();
        step3Label = new javax.swing.JLabel();
        byCategoryCheck = new javax.swing.JCheckBox();
        categoryField = new javax.swing.JTextField();
        pickCategoryButton = new javax.swing.JButton();
        selectRowsPanel = new javax.swing.JPanel();
        validRowsButton = new javax.swing.JButton();
        invalidRowsButton = new javax.swing.JButton();
        selectAllButton = new javax.swing.JButton();
        containingButton = new javax.swing.JButton();
        subtitleRowsButton = new javax.swing.JButton();
        formatPanel = new javax.swing.JPanel();
        commaDecimalRadio = new javax.swing.JRadioButton();
        dotDecimalRadio = new javax.swing.JRadioButton();
        costsTaxIncludedCheck = new javax.swing.JCheckBox();
        pricesTaxIncludedCheck = new javax.swing.JCheckBox();
        roundCostsCheck = new javax.swing.JCheckBox();
        roundPricesCheck = new javax.swing.JCheckBox();
        costsLabel = new javax.swing.JLabel();
        pricesLabel = new javax.swing.JLabel();
        step5Label = new javax.swing.JLabel();
        rowActionsPanel = new javax.swing.JPanel();
        deleteRowsButton = new javax.swing.JButton();
        deleteColumnButton = new javax.swing.JButton();
        mergeColumnsButton = new javax.swing.JButton();
        moreRowActionsButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        step4Label = new javax.swing.JLabel();
        priceListLabel = new javax.swing.JLabel();
        priceListField = new javax.swing.JTextField();
        priceListButton = new javax.swing.JButton();
        warehouseLabel = new javax.swing.JLabel();
        warehouseField = new javax.swing.JTextField();
        warehouseButton = new javax.swing.JButton();
        removeColumnHintLabel = new javax.swing.JLabel();
        updateHintLabel = new javax.swing.JLabel();
        priceOptionsPanel = new javax.swing.JPanel();
        costsCheck = new javax.swing.JCheckBox();
        providerCostsCheck = new javax.swing.JCheckBox();
        pricesCheck = new javax.swing.JCheckBox();
        taxCheck = new javax.swing.JCheckBox();
        restCheck = new javax.swing.JCheckBox();
        zeroNegativeStockCheck = new javax.swing.JCheckBox();
        deactivateOthersCheck = new javax.swing.JCheckBox();
        classificationLabel = new javax.swing.JLabel();
        classificationField = new javax.swing.JTextField();
        classificationButton = new javax.swing.JButton();
        northPanel = new javax.swing.JPanel();
        filePanel = new javax.swing.JPanel();
        fileNameField = new javax.swing.JTextField();
        openFileButton = new javax.swing.JButton();
        step1Label = new javax.swing.JLabel();
        columnsPanel = new javax.swing.JPanel();
        readColumnsLabel = new javax.swing.JLabel();
        columnCountField = new javax.swing.JTextField();
        columnsSuffixLabel = new javax.swing.JLabel();
        helpTab = new javax.swing.JPanel();
        helpScroll = new javax.swing.JScrollPane();
        helpText = new javax.swing.JTextArea();
        helpRowsScroll = new javax.swing.JScrollPane();
        helpRowsText = new javax.swing.JTextArea();

        shortenSelectionItem.setText("Acortar selección");
        // Every menu item and button registers this dialog as its ActionListener, so
        // actionPerformed routes all of them.
        shortenSelectionItem.addActionListener(this);

        popupMenu.add(shortenSelectionItem);

        addPrefixItem.setText("Agregar Prefijo a Columna");
        addPrefixItem.addActionListener(this);

        popupMenu.add(addPrefixItem);

        moveSubtitlesItem.setText("Mover Subtítulos");
        moveSubtitlesItem.addActionListener(this);

        popupMenu.add(moveSubtitlesItem);

        clearNullItem.setText("Borrar celdas que digan \"NULL\"");
        clearNullItem.addActionListener(this);

        popupMenu.add(clearNullItem);

        splitColumnItem.setText("Subdividir columna");
        splitColumnItem.addActionListener(this);

        popupMenu.add(splitColumnItem);

        // Closing disposes the dialog; no state is kept between openings.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ingreso de Productos por Archivo");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        importTab.setPreferredSize(new java.awt.Dimension(795, 520));
        importTab.setLayout(new java.awt.BorderLayout());

        sourcePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "=> Contenido del archivo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        sourcePanel.setPreferredSize(new java.awt.Dimension(481, 415));
        sourcePanel.setLayout(new java.awt.BorderLayout());

        sourceScroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // sourceTable starts with an empty model; its contents come from UtilI.fillTable after a
        // file is read.
        sourceTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Mouse presses and releases on the grid are checked for a popup trigger in mousePressed
        // and mouseReleased.
        sourceTable.addMouseListener(this);

        sourceScroll.setViewportView(sourceTable);

        sourcePanel.add(sourceScroll, java.awt.BorderLayout.CENTER);

        mappingScroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        mappingScroll.setMinimumSize(new java.awt.Dimension(23, 21));
        mappingScroll.setPreferredSize(new java.awt.Dimension(452, 21));

        // Four placeholder columns, shown until buildMappingHeaders fills the table with the field
        // headers.
        mappingTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        mappingScroll.setViewportView(mappingTable);

        // The header table sits directly above the grid in the same panel, so each field header
        // lines up over a data column.
        sourcePanel.add(mappingScroll, java.awt.BorderLayout.NORTH);

        importTab.add(sourcePanel, java.awt.BorderLayout.CENTER);

        mappingPanel.setMinimumSize(new java.awt.Dimension(619, 150));
        mappingPanel.setPreferredSize(new java.awt.Dimension(511, 256));
        mappingPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        step2Label.setForeground(new java.awt.Color(0, 0, 255));
        step2Label.setText("PASO 2: Haga coincidir datos con títulos (arrastre los títulos.)");
        mappingPanel.add(step2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        // Bold font marks the one action that writes to the catalog service.
        saveButton.setFont(new java.awt.Font("Tahoma", 1, 11));
        saveButton.setText("GUARDAR Productos");
        saveButton.addActionListener(this);
        mappingPanel.add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(837, 180, -1, -1));

        step3Label.setForeground(new java.awt.Color(255, 0, 99));
        step3Label.setText("PASO 3: Fíjese bien en el FORMATO de PRECIOS y STOCK!");
        mappingPanel.add(step3Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        byCategoryCheck.setText("A la Categoría:");
        // Toggling this checkbox reaches onCategoryToggled through itemStateChanged.
        byCategoryCheck.addItemListener(this);
        mappingPanel.add(byCategoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(666, 90, -1, -1));

        // Read-only; only pickCategory writes the chosen name here.
        categoryField.setEditable(false);
        mappingPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(774, 90, 171, -1));

        pickCategoryButton.setText("...");
        pickCategoryButton.addActionListener(this);
        mappingPanel.add(pickCategoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(945, 90, -1, -1));

        selectRowsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Puede seleccionar Filas:", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        selectRowsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        validRowsButton.setText("Válidas");
        validRowsButton.addActionListener(this);
        selectRowsPanel.add(validRowsButton);

        invalidRowsButton.setText("Inválidas");
        invalidRowsButton.addActionListener(this);
        selectRowsPanel.add(invalidRowsButton);

        selectAllButton.setText("Todas");
        selectAllButton.addActionListener(this);
        selectRowsPanel.add(selectAllButton);

        containingButton.setText("Que contengan...");
        containingButton.addActionListener(this);
        selectRowsPanel.add(containingButton);

        subtitleRowsButton.setText("Con subtítulos...");
        subtitleRowsButton.addActionListener(this);
        selectRowsPanel.add(subtitleRowsButton);

        mappingPanel.add(selectRowsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 126, 576, 54));

        formatPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Formato Precios, Costos y Stock:", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(255, 0, 99)));
        formatPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Exactly one decimal format is chosen. Comma-decimal is the default, and saveProducts and
        // isRowValid read it to normalise cost, price, stock and kilos.
        numberFormatGroup.add(commaDecimalRadio);
        commaDecimalRadio.setSelected(true);
        commaDecimalRadio.setText("12.345,00");
        formatPanel.add(commaDecimalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

        numberFormatGroup.add(dotDecimalRadio);
        dotDecimalRadio.setText("12,345.00");
        formatPanel.add(dotDecimalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 18, -1, -1));

        // The two "tax included" flags go straight to importProducts unchanged.
        costsTaxIncludedCheck.setText("c/IVA inc.");
        formatPanel.add(costsTaxIncludedCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 45, -1, -1));

        pricesTaxIncludedCheck.setText("c/IVA inc.");
        formatPanel.add(pricesTaxIncludedCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 72, -1, -1));

        // Costs are not rounded by default, while prices are (roundPricesCheck starts selected);
        // both round to zero decimals in saveProducts.
        roundCostsCheck.setText("aproximar");
        formatPanel.add(roundCostsCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 45, -1, -1));

        roundPricesCheck.setSelected(true);
        roundPricesCheck.setText("aproximar");
        formatPanel.add(roundPricesCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 72, -1, -1));

        costsLabel.setText("Costos:");
        formatPanel.add(costsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 48, -1, -1));

        pricesLabel.setText("Precios:");
        formatPanel.add(pricesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 75, -1, -1));

        mappingPanel.add(formatPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 9, 261, 108));

        step5Label.setForeground(new java.awt.Color(0, 0, 255));
        step5Label.setText("PASO 5: Proceda usando opciones facilitadas.");
        mappingPanel.add(step5Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        rowActionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "A Filas Seleccionadas:", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
        rowActionsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        deleteRowsButton.setText("Eliminar");
        deleteRowsButton.addActionListener(this);
        rowActionsPanel.add(deleteRowsButton);

        deleteColumnButton.setText("Borrar COLUMNA..");
        deleteColumnButton.addActionListener(this);
        rowActionsPanel.add(deleteColumnButton);

        mergeColumnsButton.setText("Fusionar columnas..");
        mergeColumnsButton.addActionListener(this);
        rowActionsPanel.add(mergeColumnsButton);

        moreRowActionsButton.setText("...");
        // This button uses the mouse listener instead of an action listener, so the popup opens at
        // the press point on any mouse button.
        moreRowActionsButton.addMouseListener(this);
        rowActionsPanel.add(moreRowActionsButton);

        mappingPanel.add(rowActionsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 180, 486, 54));

        exportButton.setText("exportar");
        exportButton.addActionListener(this);
        mappingPanel.add(exportButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(927, 0, -1, -1));

        step4Label.setForeground(new java.awt.Color(0, 0, 255));
        step4Label.setText("PASO 4: Si importará stock/precios, indique Bodega/Lista Precios");
        mappingPanel.add(step4Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

        priceListLabel.setText("Lista Precios:");
        mappingPanel.add(priceListLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(684, 117, -1, -1));

        priceListField.setEditable(false);
        mappingPanel.add(priceListField, new org.netbeans.lib.awtextra.AbsoluteConstraints(774, 117, 171, -1));

        priceListButton.setText("...");
        priceListButton.addActionListener(this);
        mappingPanel.add(priceListButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(945, 117, -1, -1));

        warehouseLabel.setText("Bodega:");
        mappingPanel.add(warehouseLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(684, 144, -1, -1));

        warehouseField.setEditable(false);
        mappingPanel.add(warehouseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(774, 144, 171, -1));

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        mappingPanel.add(warehouseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(945, 144, -1, -1));

        removeColumnHintLabel.setForeground(new java.awt.Color(0, 0, 255));
        removeColumnHintLabel.setText("Use \"borrar columna\" para las que no deben leerse.");
        mappingPanel.add(removeColumnHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

        // The five update checkboxes below go to importProducts as booleans and all start
        // selected.
        updateHintLabel.setText("Si producto se repite, actualizar:(stock de todas formas)");
        mappingPanel.add(updateHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(684, 207, -1, -1));

        priceOptionsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        costsCheck.setSelected(true);
        costsCheck.setText("Costos");
        priceOptionsPanel.add(costsCheck);

        providerCostsCheck.setSelected(true);
        providerCostsCheck.setText("Costos prov");
        priceOptionsPanel.add(providerCostsCheck);

        pricesCheck.setSelected(true);
        pricesCheck.setText("Precios");
        priceOptionsPanel.add(pricesCheck);

        taxCheck.setSelected(true);
        taxCheck.setText("Impuesto");
        priceOptionsPanel.add(taxCheck);

        restCheck.setSelected(true);
        restCheck.setText("Resto");
        priceOptionsPanel.add(restCheck);

        mappingPanel.add(priceOptionsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 225, 486, 27));

        // When ticked, saveProducts replaces any negative stock with zero before sending.
        zeroNegativeStockCheck.setText("stock negativo dejar como cero.");
        mappingPanel.add(zeroNegativeStockCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(657, 9, -1, -1));

        // Passed to importProducts; saveProducts asks for an extra confirmation when it is ticked.
        deactivateOthersCheck.setText("INACTIVAR todos los productos no mencionados!");
        mappingPanel.add(deactivateOthersCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(657, 36, -1, -1));

        classificationLabel.setText("Clasificación:");
        mappingPanel.add(classificationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(684, 63, -1, -1));

        classificationField.setEditable(false);
        mappingPanel.add(classificationField, new org.netbeans.lib.awtextra.AbsoluteConstraints(774, 63, 171, -1));

        classificationButton.setText("...");
        classificationButton.addActionListener(this);
        mappingPanel.add(classificationButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(945, 63, -1, -1));

        importTab.add(mappingPanel, java.awt.BorderLayout.SOUTH);

        northPanel.setLayout(new java.awt.BorderLayout());

        filePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        fileNameField.setEditable(false);
        filePanel.add(fileNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 18, 216, -1));

        openFileButton.setText("...");
        openFileButton.addActionListener(this);
        filePanel.add(openFileButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 18, -1, -1));

        step1Label.setForeground(new java.awt.Color(0, 0, 255));
        step1Label.setText("PASO 1: Indique el archivo generado");
        filePanel.add(step1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        columnsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 2));

        readColumnsLabel.setText("(se leerán");
        columnsPanel.add(readColumnsLabel);

        columnCountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Default column count read by openTextFile, which accepts only 2 to 15.
        columnCountField.setText("13");
        columnCountField.setPreferredSize(new java.awt.Dimension(30, 20));
        columnsPanel.add(columnCountField);

        columnsSuffixLabel.setText("columnas)");
        columnsPanel.add(columnsSuffixLabel);

        filePanel.add(columnsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 18, 207, 27));

        northPanel.add(filePanel, java.awt.BorderLayout.WEST);

        importTab.add(northPanel, java.awt.BorderLayout.NORTH);

        tabbedPane.addTab("Importación", importTab);

        helpTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        helpScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        helpText.setColumns(20);
        helpText.setEditable(false);
        helpText.setFont(new java.awt.Font("Tahoma", 0, 10));
        helpText.setLineWrap(true);
        helpText.setRows(5);
        // States the expected input: tab-separated text without quote delimiters, matching the tab
        // reader used in openTextFile.
        helpText.setText("Las planillas Excel (o de Openoffice o similar), NO son importables directamente. Usted debe primero generar un archivo intermedio.\n\nPara eso, en dicho programa debe GUARDAR la planilla que tiene información de los productos a registrar, como un Archivo de TEXTO separado por TABULACIONES, SIN usar comillas para delimitar el texto.\n\nSe asume todos los productos afectos a IVA.");
        helpScroll.setViewportView(helpText);

        helpTab.add(helpScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 531, 162));

        helpRowsText.setColumns(20);
        helpRowsText.setFont(new java.awt.Font("Tahoma", 0, 10));
        helpRowsText.setLineWrap(true);
        helpRowsText.setRows(5);
        // Help text for moveSubtitles; its scroll pane is hidden in the constructor.
        helpRowsText.setText("Sobre la función \"Mover subtítulos\":\n------------------------------------------\nEsta función pone los subtítulos en las filas siguientes en una nueva columna.\nTrate de usarla al principio porque desordena las columnas.\nY úsela para todo lo que pueda de una vez porque cada vez que la use ocurre eso, además de crearse una nueva columna.\nEl algoritmo se da cuenta hasta donde debe llegar porque termina antes de que haya una línea con la celda para precio vacía.");
        helpRowsScroll.setViewportView(helpRowsText);

        helpTab.add(helpRowsScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 216, 531, 144));

        tabbedPane.addTab("Ayuda", helpTab);

        getContentPane().add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 1017, 531));

        pack();
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem addPrefixItem;
    private javax.swing.JTextField categoryField;
    private javax.swing.JPanel formatPanel;
    private javax.swing.JRadioButton dotDecimalRadio;
    private javax.swing.JCheckBox providerCostsCheck;
    private javax.swing.JCheckBox costsTaxIncludedCheck;
    private javax.swing.JCheckBox roundCostsCheck;
    private javax.swing.JCheckBox roundPricesCheck;
    private javax.swing.JPanel columnsPanel;
    private javax.swing.JCheckBox byCategoryCheck;
    private javax.swing.JLabel readColumnsLabel;
    private javax.swing.JScrollPane helpScroll;
    private javax.swing.JButton mergeColumnsButton;
    private javax.swing.JCheckBox pricesCheck;
    private javax.swing.JLabel step5Label;
    private javax.swing.JButton openFileButton;
    private javax.swing.JScrollPane mappingScroll;
    private javax.swing.JButton warehouseButton;
    private javax.swing.JRadioButton commaDecimalRadio;
    private javax.swing.JLabel columnsSuffixLabel;
    private javax.swing.JTextArea helpText;
    private javax.swing.JLabel updateHintLabel;
    private javax.swing.JCheckBox deactivateOthersCheck;
    private javax.swing.JButton priceListButton;
    private javax.swing.JLabel step2Label;
    private javax.swing.JScrollPane sourceScroll;
    private javax.swing.JPanel rowActionsPanel;
    private javax.swing.JButton validRowsButton;
    private javax.swing.JTextField warehouseField;
    private javax.swing.JPanel helpTab;
    private javax.swing.JPanel importTab;
    private javax.swing.JPanel priceOptionsPanel;
    private javax.swing.JLabel pricesLabel;
    private javax.swing.JLabel removeColumnHintLabel;
    private javax.swing.JLabel step4Label;
    private javax.swing.JPanel mappingPanel;
    private javax.swing.JPanel sourcePanel;
    private javax.swing.JTable sourceTable;
    private javax.swing.JLabel classificationLabel;
    private javax.swing.JLabel warehouseLabel;
    private javax.swing.JButton moreRowActionsButton;
    private javax.swing.JButton deleteRowsButton;
    private javax.swing.JTextField priceListField;
    private javax.swing.JCheckBox zeroNegativeStockCheck;
    private javax.swing.JCheckBox costsCheck;
    private javax.swing.JButton deleteColumnButton;
    private javax.swing.JTextArea helpRowsText;
    private javax.swing.JLabel priceListLabel;
    private javax.swing.JButton containingButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JPanel selectRowsPanel;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JButton pickCategoryButton;
    private javax.swing.JTextField classificationField;
    private javax.swing.JMenuItem clearNullItem;
    private javax.swing.JButton selectAllButton;
    private javax.swing.JTextField fileNameField;
    private javax.swing.JCheckBox taxCheck;
    private javax.swing.JPanel filePanel;
    private javax.swing.JButton exportButton;
    private javax.swing.JMenuItem moveSubtitlesItem;
    private javax.swing.JMenuItem shortenSelectionItem;
    private javax.swing.JButton classificationButton;
    private javax.swing.JScrollPane helpRowsScroll;
    private javax.swing.JButton subtitleRowsButton;
    private javax.swing.JLabel step1Label;
    private javax.swing.JLabel step3Label;
    private javax.swing.JCheckBox restCheck;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JCheckBox pricesTaxIncludedCheck;
    private javax.swing.JMenuItem splitColumnItem;
    private javax.swing.JTable mappingTable;
    private javax.swing.JButton invalidRowsButton;
    private javax.swing.JLabel costsLabel;
    private javax.swing.JPanel northPanel;
    private javax.swing.JTextField columnCountField;
    private javax.swing.ButtonGroup numberFormatGroup;
    // End of variables declaration//GEN-END:variables

    @Override
    public void actionPerformed(ActionEvent evt) {

        // Each branch forwards the event to one handler; a source that matches no branch is
        // ignored.
        if (evt.getSource()==saveButton){
            saveProducts(evt);
        }else if (evt.getSource()==pickCategoryButton){
            pickCategory(evt);
        }else if (evt.getSource()==validRowsButton){
            selectValidRows(evt);
        }else if (evt.getSource()==invalidRowsButton){
            selectInvalidRows(evt);
        }else if (evt.getSource()==selectAllButton){
            selectAllRows(evt);
        }else if (evt.getSource()==containingButton){
            selectRowsContaining(evt);
        }else if (evt.getSource()==subtitleRowsButton){
            selectSubtitleRows(evt);
        }else if (evt.getSource()==deleteRowsButton){
            deleteSelectedRows(evt);
        }else if (evt.getSource()==deleteColumnButton){
            clearColumnContent(evt);
        }else if (evt.getSource()==mergeColumnsButton){
            mergeColumns(evt);
        }else if (evt.getSource()==exportButton){
            exportProducts(evt);
        }else if (evt.getSource()==priceListButton){
            pickPriceList(evt);
        }else if (evt.getSource()==warehouseButton){
            pickWarehouse(evt);
        }else if (evt.getSource()==openFileButton){
            openTextFile(evt);
        }else if (evt.getSource()==shortenSelectionItem){
            shortenSelection(evt);
        }else if (evt.getSource()==addPrefixItem){
            addColumnPrefix(evt);
        }else if (evt.getSource()==moveSubtitlesItem){
            moveSubtitles(evt);
        }else if (evt.getSource()==clearNullItem){
            removeNullCells(evt);
        }else if (evt.getSource()==splitColumnItem){
            splitColumn(evt);
        }else if (evt.getSource()==classificationButton){
            pickClassification(evt);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // Only the category checkbox registers an item listener.
        if (evt.getSource()==byCategoryCheck){
            onCategoryToggled(evt);
        }

    }



    /**
     * Clicks are not used; popups are handled on both press and release, because Swing platforms
     * differ in which of the two reports isPopupTrigger.
     */
    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    /**
     * A press on the grid opens the popup only if it is a popup trigger; a press on the "..."
     * button opens it with any button.
     */
    @Override
    public void mousePressed(MouseEvent e) {

        if (e.getSource()==sourceTable){
            onMousePressedPopup(e);
        }else if (e.getSource()==moreRowActionsButton){
            showPopupMenu(e);
        }
        
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Only the grid needs the release check; the "..." button already opened the popup on
        // press.
        if (e.getSource()==sourceTable){
            onMouseReleasedPopup(e);
        }
        
    }


    private void onMouseReleasedPopup(MouseEvent e){


        // The popup only opens while a column is selected, i.e. some cell is selected; otherwise
        // the trigger is ignored.
        if (e.isPopupTrigger()){

            if (sourceTable.getSelectedColumn()==-1){
                return;
            }

            popupMenu.show(e.getComponent(), e.getX(), e.getY());

        }

    }

    private void onMousePressedPopup(MouseEvent e) {

        // Same rule as onMouseReleasedPopup, for platforms that report the trigger on press.
        if (e.isPopupTrigger()){

            if (sourceTable.getSelectedColumn()==-1) {
                return;
            }

            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }

    }


/**
 * Guarda los productos de las filas seleccionadas.
 */
    private void saveProducts(ActionEvent evt) {

        // Runs first so the field-to-column mapping matches the current header and column
        // positions, which the user may have dragged since the last save.
        refreshColumnIndexes();

        int fSRows[]=UtilI.getSelectedRows(sourceTable);


        // For example, 3000 selected rows with the limit 2500 stop the save with a warning, and
        // nothing is sent.
        if (fSRows.length > maxSelectedRows){
            UtilI.showWarning(this,"Son demasiadas filas. Máximo "+maxSelectedRows+" cada vez.\n"+
                                                                    "Debe acortar la selección." );
            return;
        }

        
        // Collects one ProductRow per selected row; it is sent only after every row has parsed, so
        // one bad row aborts the whole save.
        Vector dataRows=new Vector();

        for(int x=0;x<fSRows.length;x++){
            
            int fRow=fSRows[x];


            ProductRow productRow=new ProductRow();


            //ID
            if (archIDTITEM){
                // The user is shown fRow + 1, a row number that starts at 1.
                String idText=""+datos.get(fRow,colIDTITEM);
                if (!Validador.esInt(idText,1)){
                    UtilI.showWarning(this,"En la fila N°"+(fRow+1)+" hay un ID no numérico");
                    return;
                }
                productRow.id=Integer.parseInt(idText);
            }
            
            //Código
            productRow.code=""+datos.get(fRow,colCOD);
            // A code of "0,00" becomes empty, and a trailing ",00" is cut. For example "1234,00"
            // becomes "1234".
            if (productRow.code.equals("0,00")) {
                productRow.code="";
            }
            if (productRow.code.endsWith(",00")){
                productRow.code=productRow.code.substring(0,productRow.code.length()-3);
            }


            productRow.barcode=""+datos.get(fRow,colCB);//código de barras
            productRow.location=""+datos.get(fRow,colLOCAL);//ubicación
            productRow.additionalTax=""+datos.get(fRow,colTAXADD);

            //Descripción
            productRow.description=""+datos.get(fRow,colDESC);//siempre debe traer descripción
            // An empty description stops the whole save at the first such row.
            if(productRow.description.length()==0){
                UtilI.showWarning(this,"Hay un producto sin DESCRIPCIÓN");
                return;
            }

            //costo
            productRow.cost=null;//por defecto
            String costoTexto=""+datos.get(fRow,colCO);
            // For example, with comma-decimal chosen, "$ 1.234,50" becomes "1.234,50", then
            // "1234,50", then "1234.50". With dot-decimal, "1,234.50" becomes "1234.50".
            costoTexto=costoTexto.replace("$", "").trim();
            if (commaDecimalRadio.isSelected()){
                costoTexto=costoTexto.replace(".", "");
                costoTexto=costoTexto.replace(",", ".");
            }else{
                costoTexto=costoTexto.replace(",", "");
            }
            if (costoTexto.length()==0 || costoTexto.equals("-")){
                
            }else if (!Validador.esBD(costoTexto, 0,true,6)) {
                UtilI.showWarning(this,"Hay un Costo inválido:"+datos.get(fRow,colCO));
                return;
            }else{
                productRow.cost=new BigDecimal(costoTexto);
                if (roundCostsCheck.isSelected()){
                    // Util.round with 0 rounds the parsed cost to zero decimal places.
                    productRow.cost=Util.round(productRow.cost,0);
                }
            }


            // Stock gets no "$" stripping. Empty or "-" leaves it null, and "stock out" in any
            // letter case becomes zero.
            productRow.stock=null;
            String stockText=""+datos.get(fRow,colSTOCK);
            if (commaDecimalRadio.isSelected()){
                stockText=stockText.replace(".", "");
                stockText=stockText.replace(",", ".");
            }else{
                stockText=stockText.replace(",", "");
            }
            if (stockText.length()==0 || stockText.equals("-")){

            }else if (stockText.equalsIgnoreCase("stock out")){                
                productRow.stock=BigDecimal.ZERO;
            }else if (!Validador.esBD(stockText, -1000000000L,true,6)){
                UtilI.showWarning(this,"Hay una cantidad de STOCK inválida:"+datos.get(fRow,colSTOCK));
                return;
            }else{
                productRow.stock=new BigDecimal(stockText);

                // For example, -5 becomes 0 only when zeroNegativeStockCheck is ticked; otherwise
                // -5 is sent as is.
                if (zeroNegativeStockCheck.isSelected() && productRow.stock.compareTo(BigDecimal.ZERO)<0){
                    productRow.stock=BigDecimal.ZERO;
                }

            }


            // Kilos have no "-" case and no "$" stripping; an empty cell leaves productRow.kilos
            // unassigned, and the final esBD argument here is 3 rather than 6.
            String kilosText=""+datos.get(fRow,colKILOS);
            if (commaDecimalRadio.isSelected()){
                kilosText=kilosText.replace(".", "");
                kilosText=kilosText.replace(",", ".");
            }else{
                kilosText=kilosText.replace(",", "");
            }
            if (kilosText.length()==0){

            }else if (!Validador.esBD(kilosText, 0,true,3)){
                UtilI.showWarning(this,"Hay una cantidad de KILOS inválida:"+datos.get(fRow,colKILOS));
                return;
            }else{
                productRow.kilos=new BigDecimal(kilosText);
            }


            // Price follows the cost rules, except that rounding is governed by roundPricesCheck.
            String precioTexto=""+datos.get(fRow,colPV);
            precioTexto=precioTexto.replace("$", "").trim();
            if (commaDecimalRadio.isSelected()){
                precioTexto=precioTexto.replace(".", "");
                precioTexto=precioTexto.replace(",", ".");
            }else{
                precioTexto=precioTexto.replace(",", "");
            }
            if (precioTexto.length()==0 || precioTexto.equals("-")){
                productRow.price=null;
            }else if (!Validador.esBD(precioTexto, 0,true,6)) {
                UtilI.showWarning(this,"Hay un Precio inválido:"+datos.get(fRow,colPV));
                return;
            }else{
                
                productRow.price=new BigDecimal(precioTexto);
                if (roundPricesCheck.isSelected()){
                    productRow.price=Util.round(productRow.price,0);
                }


            }


            // Unit, provider, category and subcategory are copied as raw cell text, with no
            // validation.
            productRow.unit=""+datos.get(fRow,colUM);


            productRow.provider=""+datos.get(fRow,colFAB); //Proveedor


            //categoría, subcategoría
            productRow.category=""+datos.get(fRow,colCAT1);
            productRow.subcategory=""+datos.get(fRow,colCAT2);
            

            dataRows.add(productRow);//se agrega


        }//for-> revisión y carga de datos a objetos en grilla

        // -1 means no category or subcategory is chosen; at most one of the two is set below.
        int onCat=-1;//por defecto
        int onCat2=-1;

        // When the checkbox is ticked, one of categoria and subcategoria is non-null:
        // onCategoryToggled unticks it while both are null, and pickCategory always sets exactly
        // one.
        if (byCategoryCheck.isSelected()){
            if (categoria!=null){
                onCat=categoria.id;
            }else {
                onCat2=subcategoria.id;
            }
        }


        // Declining the confirmation returns and drops the parsed rows; nothing has been sent yet.
        if (deactivateOthersCheck.isSelected()) {
            if (!UtilI.confirmWarning(this,"TODOS los productos no seleccionados en este momento se inactivarán.\n\nEstá SEGURO de hacer tal cosa?")){
                return;
            }
        }

        try{
            // All rows and options go in one call. On an exception the error is shown and the
            // method returns, leaving the selection and save button as they were.
            AppContext.CatalogService.importProducts(AppContext.Session,  dataRows, rama.id,  onCat, onCat2, lp.id, bodega.id,
                                                        costsTaxIncludedCheck.isSelected(), pricesTaxIncludedCheck.isSelected(),
                                                        costsCheck.isSelected(),providerCostsCheck.isSelected(), pricesCheck.isSelected(),taxCheck.isSelected(),restCheck.isSelected(),deactivateOthersCheck.isSelected() );
        }catch(Exception e){UtilI.showError(this,e);return;}


        
        UtilI.showMessage(this,"Listo. Se han grabado los productos según las filas seleccionadas.");

        // Save is disabled after updateButtonStates, which would otherwise re-enable it while rows
        // remain selected, so a second click cannot resend the same rows.
        updateButtonStates();
        saveButton.setEnabled(false);

        
    }

    private void openTextFile(ActionEvent evt) {

        // The text must be an integer from 2 to 15; for example "20" or "abc" stops here.
        if(!Validador.esInt(columnCountField.getText(),2,15)){
            UtilI.showWarning(this,"Indique correcta cantidad de columnas, de 2 a 15");
            return;
        }

        // Despite its name, filas holds the column count.
        int filas=Integer.parseInt(columnCountField.getText());

        File f=UtilI.chooseFile(this,"Abrir archivo de texto con tabulaciones");

        // A null file means the chooser was cancelled.
        if (f==null) return;


        // The reader gets the file and the number of columns to read.
        LectorArchTab reader=new LectorArchTab(f,filas);

        // If reading throws, datos keeps whatever grid it held before.
        try{
            datos=reader.leer();
        }catch(Exception e){UtilI.showError(this,e);return;}

        // An empty read clears datos, so actions that check for a loaded file see none.
        if (datos.size()==0){
            datos=null;
            UtilI.showWarning(this,"El archivo no tiene nada");
            return;
        }

        datos.formatear();

        //completa columnas hasta las que espera la tabla de mapeo
        if (archIDTITEM){
            if (filas<14){
                datos.agregarCols(14-filas, "");
                filas=14;
            }
        }else if (filas<13){
            datos.agregarCols(13-filas, "");
            filas=13;
        }

        // Column titles become letters; the letter prompts of the edit actions resolve those
        // letters to model indexes through datos.getNCol.
        datos.inicializarColumnas(filas);

        datos.ponerTitulosLetras();

        fileNameField.setText(f.getName());

        // Equal widths of 100 / filas each, e.g. 7 for 13 columns.
        int ALTCOLS[] =new int[filas];
        for (int x=0;x<ALTCOLS.length;x++){
            ALTCOLS[x]=100/filas;
        }

        UtilI.fillTable(sourceTable,ALTCOLS,datos);
        
        // Built after the grid is filled, so copySourceWidthsToMapping finds the new source
        // columns.
        buildMappingHeaders(filas);

        updateButtonStates();

    }

    private void pickCategory(ActionEvent evt) {

        CategoryTreeDialog catWin=new CategoryTreeDialog(this,true);//levanto win modal

        // A null selection keeps the current category choice and the checkbox state.
        if (catWin.getSelected()==null) return;//no se eligió nada

        // Keeps the rule that only one of categoria and subcategoria is set.
        if (catWin.isCategoryNode()) {
            categoria=(Category)catWin.getSelected();
            subcategoria=null;
        }else{
            subcategoria=(Subcategory)catWin.getSelected();
            categoria=null;
        }
            
        categoryField.setText(catWin.getSelectedText());
        // Ticking the box fires onCategoryToggled, which leaves it ticked because a choice now
        // exists.
        byCategoryCheck.setSelected(true);

        
    }

    private void onCategoryToggled(ItemEvent evt) {

        // The box cannot be ticked before a category or subcategory is picked; unticking keeps the
        // choice, so it can be ticked again later.
        if (categoria==null && subcategoria==null){
            byCategoryCheck.setSelected(false);
        }

    }

    private void selectValidRows(ActionEvent evt) {

        // isRowValid reads the column fields, so they are refreshed first.
        refreshColumnIndexes();
        
        // Clears the selection over all rows (0 to size-1) before adding the valid ones one at a
        // time.
        sourceTable.removeRowSelectionInterval(0, datos.size()-1);

        for (int x=0;x<datos.size();x++){

            if (isRowValid(x)){
                sourceTable.addRowSelectionInterval(x, x);
            }

        }

    }

    private void selectInvalidRows(ActionEvent evt) {

        refreshColumnIndexes();

        // Same flow as selectValidRows, adding the rows that fail isRowValid.
        sourceTable.removeRowSelectionInterval(0, datos.size()-1);

        for (int x=0;x<datos.size();x++){
            if ( !isRowValid(x)){
                sourceTable.addRowSelectionInterval(x, x);
            }
        }

    }

    /**
     * Applies the parsing rules of saveProducts without building a ProductRow, returning false at
     * the first failing field. An empty description fails, while empty cost, kilos, stock and
     * price pass. For example, with comma-decimal chosen, a cost of "12,5" becomes "12.5" and
     * passes.
     */
    private boolean isRowValid(int row){

        if( (""+datos.get(row, colDESC)).length()==0 ){
            return false;
        }
        
        String costoTexto=""+datos.get(row,colCO);
        costoTexto=costoTexto.replace("$", "").trim();
        // An empty cost passes without a check, as in saveProducts.
        if (costoTexto.length()==0){

        }else{
            if (commaDecimalRadio.isSelected()){
                costoTexto=costoTexto.replace(".", "");
                costoTexto=costoTexto.replace(",", ".");
            }else{
                costoTexto=costoTexto.replace(",", "");
            }
            if (!Validador.esBD(costoTexto, 0,true,6)) return false;

        }

        String kilosText=""+datos.get(row,colKILOS);
        if (commaDecimalRadio.isSelected()){
            kilosText=kilosText.replace(".", "");
            kilosText=kilosText.replace(",", ".");
        }else{
            kilosText=kilosText.replace(",", "");
        }
        // Kilos are optional; only a non-empty value is checked.
        if (kilosText.length()!=0 && !Validador.esBD(kilosText, 0,true,3)){
            return false;
        }


        String stockText=""+datos.get(row,colSTOCK);
        if (commaDecimalRadio.isSelected()){
            stockText=stockText.replace(".", "");
            stockText=stockText.replace(",", ".");
        }else{
            stockText=stockText.replace(",", "");
        }
        // Empty, "-" or "stock out" in any case skip the number check, matching the cases
        // saveProducts accepts without parsing.
        if (stockText.length()==0 || stockText.equals("-") || stockText.compareToIgnoreCase("stock out")==0){

        }else if (!Validador.esBD(stockText, -1000000000L,true,6)){
            return false;
        }

        String precioTexto=""+datos.get(row,colPV);
        precioTexto=precioTexto.replace("$", "").trim();
        if (precioTexto.length()==0){

        }else{

            if (commaDecimalRadio.isSelected()){
                precioTexto=precioTexto.replace(".", "");
                precioTexto=precioTexto.replace(",", ".");
            }else{
                precioTexto=precioTexto.replace(",", "");
            }

            // Same esBD arguments as the price check in saveProducts.
            if (!Validador.esBD(precioTexto, 0,true,6)) return false;

        }

        return true;
    }

    private void selectAllRows(ActionEvent evt) {

        // Adds rows 0 to size-1 to the selection in one interval.
        sourceTable.addRowSelectionInterval(0, datos.size()-1);
        
    }

/**
 * Para borrar el contenido de cada celda de las columnas indicadas, pero NO la columna.
 */
    private void clearColumnContent(ActionEvent evt) {

        // Accepts one letter or several separated by commas, e.g. "B, D"; each part is trimmed.
        String letras=UtilI.askText(this, "Letra de Columna a borrar contenido?\n\n(pueden ser varias separadas por coma)" );
        
        if (letras==null) return;

        Vector variasletras=Util.getPartesString(letras, ",");
        int columnExcel[]=new int[variasletras.size()];
        for(int x=0;x<variasletras.size();x++){
            letras=((String)variasletras.get(x)).trim();
            int iModelCol=datos.getNCol(letras);
            // Every letter is resolved before any cell changes, so one unknown letter aborts with
            // no edits.
            if (iModelCol==-1){
                UtilI.showWarning(this,"NO HAY columna con letra '"+letras+"'");
                return;
            }
            columnExcel[x]=iModelCol;
        }

        for(int x=0;x<columnExcel.length;x++){

            int iModelCol=columnExcel[x];
            // The view index is needed for the table because columns may have been dragged; datos
            // keeps the model index.
            int iViewCol=sourceTable.convertColumnIndexToView(iModelCol);

            int filas[]= UtilI.getSelectedRows(sourceTable);

            for (int x2=0;x2<filas.length;x2++){
                int fr=filas[x2];
                // Both the table cell and the grid are cleared, so the display and the saved data
                // agree.
                sourceTable.setValueAt("",fr,iViewCol);
                datos.set(fr,iModelCol,"");
            }

        }


    }

/**
 * Elimina las filas seleccionadas (sólo en memoria)
 */
    private void deleteSelectedRows(ActionEvent evt) {
        
        int fSRows[]=UtilI.getSelectedRows(sourceTable);

        // Walks the selection backwards, so removing a later row does not shift the index of an
        // earlier one still to be removed.
        for(int x=fSRows.length-1;x>=0;x--){

            int fModelRow=fSRows[x];

            datos.eliminarFila(fModelRow);//sólo en memoria

        }

        //refrescar vista (es una tabla nueva)

        int columnCount=datos.getNCols();
        // Records which model column each view position showed, because refilling the table resets
        // the column order.
        int columnIndexes[]=new int[columnCount];

        for (int x=0;x<columnCount;x++){

            int modelCol=sourceTable.convertColumnIndexToModel(x);
            columnIndexes[x]=modelCol;

        }

        int anchocol[]=new int[columnCount];
        for(int x=0;x<anchocol.length;x++){
            anchocol[x]=100/columnCount;
        }


        // Refills the table from the grid, now without the deleted rows.
        UtilI.fillTable(sourceTable,anchocol,datos);

        //falta posicionarla igual que antes -> puede haber quedado desordenada
        for (int x=0;x<columnCount;x++){

            // Moves each remembered model column back to its former view position. For example, if
            // view 0 showed model column 2, after the refill model 2 sits at view 2 and is moved
            // to 0.
            int oldViewColumnIndex=sourceTable.convertColumnIndexToView( columnIndexes[x] );

            if (oldViewColumnIndex!=x){

                sourceTable.moveColumn(oldViewColumnIndex, x);

            }
        }


        sourceTable.doLayout();

        // The mapping headers take the source widths again so they stay aligned.
        copySourceWidthsToMapping();

    }

    private void exportProducts(ActionEvent evt) {


        try{
            // The grid is exported under the name "productos.html"; a failure is shown as an
            // error.
            datos.exportar(this, "productos.html");
        }catch(Exception e){UtilI.showError(this,e);return;}

    }


/**
 * el contenido de una columna se agrega al contenido de la otra, uniéndolos (pudiendo eliminar palabra repetida)
 * El contenido de la columna anexada, en las celdas seleccionadas, se deja en blanco
 */
    private void mergeColumns(ActionEvent evt) {


        // The first letter names the column that receives the text; the second names the column
        // appended to it and then cleared.
        String letrax = UtilI.askText(this, "Letra de la Columna a la cual se le agregará el contenido de otra?");
        if (letrax==null) return;
        int xColExcel=datos.getNCol(letrax);
        if (xColExcel==-1){
            UtilI.showWarning(this, "NO HAY columna con letra "+letrax );
            return;
        }


        String letrax2 = UtilI.askText(this, "Letra de la Columna cuyo contenido se anexará a la otra?" );
        if (letrax2==null) return;
        int xColExcel2=datos.getNCol(letrax2);
        if (xColExcel2==-1){
            UtilI.showWarning(this, "NO HAY columna con letra "+letrax2 );
            return;
        }


        // Both letters resolving to the same model column is rejected before any change.
        if (xColExcel == xColExcel2){
            UtilI.showWarning(this, "Ha indicado LA MISMA COLUMNA");
            return;
        }

        // The answer applies to every selected row of this merge.
        boolean DELETE2=UtilI.confirm(this, "Borrar palabra repetida?\n(sólo si se repite en la primera palabra de cada columna)");


        // sourceColIndex is the view position of the receiving column, and targetColIndex that of
        // the appended column.
        int sourceColIndex=sourceTable.convertColumnIndexToView(xColExcel);
        int targetColIndex=sourceTable.convertColumnIndexToView(xColExcel2);


        int fSRows[]= UtilI.getSelectedRows(sourceTable);


        for (int x=0;x<fSRows.length;x++){

            int fRow=fSRows[x];

            String sourceText=""+datos.get(fRow,xColExcel);
            String targetText=""+datos.get(fRow,xColExcel2);


            // Removes a repeated leading word from the appended text. txtCut is the upper-cased,
            // formatted appended text, cut at the first space, dot, comma, semicolon or colon. For
            // example, with formatted texts "TORNILLO ACERO" and "TORNILLO" and appended "Tornillo
            // 3mm", the cut word has 8 characters and starts the receiving text, so the appended
            // text becomes "3mm".
            if (DELETE2){
                //si la primera palabra de target coincide con el inicio de source, se borra de target dejando lo que sigue

                String SEPS=" .,;:";
                String txtBase=sourceText.toUpperCase();
                txtBase=Util.formatear(txtBase);
                String txtCut=targetText.toUpperCase();
                txtCut=Util.formatear(txtCut);

                //la palabra a comparar es hasta el primer separador de target
                for (int y=0;y<targetText.length();y++){
                    int iSepOk=-1;
                    String carx=""+targetText.charAt(y);
                    iSepOk=SEPS.indexOf(carx);
                    if (iSepOk!=-1){
                        txtCut=txtCut.substring(0, y);
                        break;
                    }
                }

                // The branches in order: empty texts keep the appended text; an exact match drops
                // it; a word shorter than 3 letters or one not starting the receiving text keeps
                // it; a word that fills the appended text, or leaves only a separator after it,
                // drops it; otherwise the word and one separator are cut off.
                if (txtBase.length()==0 || txtCut.length()==0){

                }else if (txtBase.compareTo(txtCut)==0){
                    targetText="";//se borra todo
                }else if (txtCut.length() < 3 || !txtBase.startsWith(txtCut)){

                }else if (   ( txtCut.length() + 1 ) >= targetText.length()){
                    targetText="";//quedaría en blanco o con un separador
                }else{
                    targetText=targetText.substring( txtCut.length() + 1 );//dejo fuera la propia palabra
                }


            }//borro palabra repetida



            // Rows where both texts are empty are skipped; otherwise the non-empty parts are
            // joined by one space, e.g. "Tornillo acero" + "3mm" gives "Tornillo acero 3mm".
            String nuevotxt="";
            if (sourceText.length()==0){
                if (targetText.length()==0){
                    continue;
                }  
                nuevotxt=targetText;
            }else{
                if (targetText.length()==0){
                    nuevotxt=sourceText;
                }else{
                    nuevotxt = sourceText+" "+targetText;
                }
            }


            // The table takes the view indexes and datos the model indexes, as in the other edit
            // actions.
            sourceTable.setValueAt(nuevotxt, fRow, sourceColIndex );//se agrega en la primera celda
            sourceTable.setValueAt("", fRow, targetColIndex);//se borra celda agregada a la primera

            datos.set(fRow, xColExcel,nuevotxt);
            datos.set(fRow, xColExcel2,"");

        }
        
    }

    private void pickWarehouse(ActionEvent evt) {

        WarehouseSelectDialog bodegaWin=new WarehouseSelectDialog(this,true);//levanto win modal

        // A null result keeps the current warehouse.
        if (bodegaWin.getResult()==null) return;//no se cerró exitosamente

        bodega=(Warehouse)bodegaWin.getResult();
        warehouseField.setText(bodega.name);

        
    }

    private void pickPriceList(ActionEvent evt) {
        

        PriceListDialog lpWin=new PriceListDialog(this,true,PriceList.DEFAULT_TYPE,false);//levanto win modal


        // A null result keeps the current price list.
        if (lpWin.getResult()==null) return;//no se cerró exitosamente

        lp=(PriceList)lpWin.getResult();
        priceListField.setText(lp.name);

    }

    private void shortenSelection(ActionEvent evt) {

        int maxAllowed=UtilI.askInt(this, "Se acortará la cantidad de filas seleccionadas.\n\nCual será el tope máximo de filas seleccionadas? (puede ser hasta "+maxSelectedRows+")", Integer.valueOf(maxSelectedRows), 1);

        // A value of 0 or less leaves the selection unchanged.
        if (maxAllowed<=0){

            return;
        }

        int fSRows[]=UtilI.getSelectedRows(sourceTable);


        // Keeps the first maxAllowed entries of the selection array and deselects the rest. For
        // example, 3000 selected with 2500 allowed deselects the last 500 in array order.
        for(int x=maxAllowed;x<fSRows.length;x++){

            int rowx=fSRows[x];

            sourceTable.removeRowSelectionInterval(rowx, rowx);

        }
        

        UtilI.showMessage(this,"Listo. Se han seleccionado sólo hasta "+maxAllowed+" filas.");


    }

    private void showPopupMenu(MouseEvent evt) {
        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    private void selectRowsContaining(ActionEvent evt) {

        String buscado=UtilI.askText(this, "Contenido de celda?");

        // Null or empty input stops before the selection is touched.
        if (buscado==null || buscado.length()==0) return;

        refreshColumnIndexes();

        // The selection is cleared first, so only matching rows end up selected.
        sourceTable.removeRowSelectionInterval(0, datos.size()-1);

        for (int x=0;x<datos.size();x++){

            // datos.filaTieneCeldaCon decides whether a row matches the search text.
            if ( datos.filaTieneCeldaCon(x, buscado ) ){

                sourceTable.addRowSelectionInterval(x, x);

            }
        }


        updateButtonStates();

        

    }

/**
 * Selecciona todas las filas en que el único dato existente de la fila está en una letra específica.
 */
   private void selectSubtitleRows(ActionEvent evt) {

        String letrax=UtilI.askText(this, "Letra de Columna con los subtítulos?\n(sólo se seleccionarán si es la única columna con algo.)");
        if (letrax==null) return;
        // The letter resolves to a model index, and the rows are read from datos.getFila, so
        // dragged columns do not change the result.
        int xColExcel=datos.getNCol(letrax);//NO trabaja con vista, sino con modelo
        if (xColExcel==-1){
            UtilI.showWarning(this, "NO HAY columna con letra "+letrax );
            return;
        }

        refreshColumnIndexes();

        sourceTable.removeRowSelectionInterval(0, datos.size()-1);

        for (int xRow=0;xRow<datos.size();xRow++){

            Vector rowCells=datos.getFila(xRow);

            
            String subtitleContent=""+rowCells.get(xColExcel);
            // A row with an empty cell in the subtitle column is skipped at once.
            if (subtitleContent.length()==0) continue;//no hay nada en el campo

            boolean onlySubtitle = true;

            // Any other non-empty cell disqualifies the row. For example, with letter C, the row
            // ["", "", "HERRAMIENTAS", ""] is selected and ["X", "", "HERRAMIENTAS", ""] is not.
            for (int x=0;x<rowCells.size();x++){

                if (xColExcel==x) continue;//ya revisé subtitleContent anteriormente

                if ( ("" + rowCells.get(x) ).length() != 0 ){
                    onlySubtitle = false;
                    break;
                }

            }


            if (!onlySubtitle) continue;

            //es subtítulo
            sourceTable.addRowSelectionInterval(xRow,xRow);

        }


        // Refreshes the buttons, since the selection may have gone from empty to non-empty or
        // back.
        updateButtonStates();
   
    }

/**
 * Le agrega un texto al inicio de cada celda de una columna, ignorando las celdas vacías
 */

    private void addColumnPrefix(ActionEvent evt) {

        // The selection is read before the prompts and used as it was then.
        int selectedRows[]=UtilI.getSelectedRows(sourceTable);


        String letrax=UtilI.askText(this, "Letra de Columna a ponerle un prefijo?");
        if (letrax==null) return;
        int xColExcel=datos.getNCol(letrax);
        if (xColExcel==-1){
            UtilI.showWarning(this, "NO HAY columna con letra "+letrax );
            return;
        }


        String prefix = UtilI.askText(this, "Prefijo para la columna "+letrax+"?" );
        if (prefix==null) return;

        int xColViewTable=sourceTable.convertColumnIndexToView(xColExcel);

        for(int x=0;x<selectedRows.length;x++){

            int row=selectedRows[x];

            String cellText=""+datos.get(row, xColExcel);

            // Empty cells are skipped; the others get the prefix and one space, e.g. prefix "ABC"
            // on "123" gives "ABC 123".
            if (cellText.length()==0) continue;

            String newCellText=prefix+" "+cellText;
            sourceTable.setValueAt( newCellText, row, xColViewTable);
            datos.set(row, xColExcel, newCellText);

        }

        
    }

/**
* Copia el subtítulo de cada fila seleccionada a una nueva columna en las filas siguientes,
* hasta la próxima fila seleccionada o hasta una fila sin precio.
* Afecta sólo a las filas SELECCIONADAS.
*/

    private void moveSubtitles(ActionEvent evt) {


        int selectedRows[]=UtilI.getSelectedRows(sourceTable);

        // Needs at least one selected row, which the menu item's enabled state requires.
        // datos.getNColLlena on the first selected row picks the subtitle column used for every
        // selected row. The new column goes at the end of the grid, index getNCols() - 1.
        int subtitleCol=datos.getNColLlena(selectedRows[0]);

        //nueva columna donde quedan los subtítulos
        datos.agregarColumna("Z","");
        //cada fila..
        for (int x=0;x<selectedRows.length;x++){

            int targetRow=selectedRows[x];
            String subtitleStr=""+datos.get(targetRow, subtitleCol);
            // Copies the subtitle down from the next row until the next selected row, the end of
            // the grid, or a row whose price cell is empty. Here colPV comes from the last
            // refreshColumnIndexes call. For example, with rows 3 and 10 selected and row 7
            // lacking a price, rows 4 to 6 get row 3's subtitle.
            int modelRow=targetRow+1;

            while( modelRow < datos.size() ){

                if(x<(selectedRows.length-1) && modelRow==selectedRows[x+1] ) break;//ya la tengo en próxima iteración


                String priceText=""+datos.get(modelRow, colPV);
                if(priceText.length() == 0 ){
                    break;
                }

                datos.set(modelRow, datos.getNCols() - 1, subtitleStr );

                modelRow++;

            }

        }//ciclo filas seleccionadas

        // The new column count requires new letter titles, a refilled grid and rebuilt mapping
        // headers, so earlier column drags and widths are reset.
        datos.ponerTitulosLetras();



        int ANCHOS_COL[]=new int[ datos.getNCols() ];
        for (int x=0;x<ANCHOS_COL.length;x++){
            ANCHOS_COL[x]=100/ANCHOS_COL.length;
        }

        UtilI.fillTable(sourceTable,ANCHOS_COL,datos);


        buildMappingHeaders(datos.getNCols());


        updateButtonStates();


    }
    /**
     * Deja en blanco las celdas que digan NULL
     */
    private void removeNullCells(ActionEvent evt) {

        // Nothing changes unless the user confirms.
        if (!UtilI.confirm(this, "Seguro de continuar?" ) ) return;

        int selectedRows[]=UtilI.getSelectedRows(sourceTable);

        for(int x=0;x<selectedRows.length;x++){

            int row=selectedRows[x];

            for(int c=0;c<datos.getNCols();c++){
                
                String cellText=""+datos.get(row, c);

                if (cellText.length()==0) continue;

                // The match is whole-cell and case-insensitive: "null" and "Null" are cleared,
                // while "NULL 5" is kept.
                if (!cellText.toUpperCase().equals("NULL")) continue;

                int xColViewTable=sourceTable.convertColumnIndexToView(c);

                sourceTable.setValueAt( "", row, xColViewTable);
                datos.set(row, c, "");
            }

        }



    }

    /**
     * Parte el contenido de una columna en dos por un caracter; la parte derecha queda en otra columna
     */
    private void splitColumn(ActionEvent evt) {

        String leterax = UtilI.askText(this, "(1 de 3) Letra de Columna cuyo contenido subdividir?");
        if (leterax==null) return;
        int fromColIndex=datos.getNCol(leterax);
        if (fromColIndex==-1){
            UtilI.showWarning(this, "NO HAY columna con letra "+leterax );
            return;
        }

        String leterax2 = UtilI.askText(this, "(2 de 3) Letra de Columna a la cual irá parte derecha del contenido original?" );
        if (leterax2==null) return;
        int toColIndex=datos.getNCol(leterax2);
        if (toColIndex==-1){
            UtilI.showWarning(this, "NO HAY columna con letra "+leterax2 );
            return;
        }

        String SEP=UtilI.askText(this, "(3 de 3) Caracter que subdivide contenido?");
        if (SEP==null || SEP.length()==0 ) return;

        if (!UtilI.confirm(this, "Se subdividirá el contenido de la columna "+leterax+" en dos por el caracter "+SEP+"\n y la parte derecha quedará en columna "+leterax2+". Desea continuar?")) return;
        
        // Both the separator and the cell text are lower-cased for the search, so a letter
        // separator matches in either case.
        SEP=SEP.toLowerCase();

        int filasAf[]=UtilI.getSelectedRows(sourceTable);

        for (int x=0;x<filasAf.length;x++){

            int fModelRow=filasAf[x];
            String workText=""+datos.get(fModelRow, fromColIndex);

            // Only the first occurrence splits the cell; rows without the separator are left
            // alone.
            int posx=workText.toLowerCase().indexOf(SEP);
            if (posx==-1) continue;

            // The left part stays in the original column and the part after the separator
            // character goes to the second column, overwriting what it held. For example,
            // "Caja/12" with "/" gives "Caja" and "12".
            String cell1Txt=workText.substring(0, posx);
            String cell2Txt=workText.substring(posx+1);


            int xColViewTable=sourceTable.convertColumnIndexToView(fromColIndex);
            int xColViewTable2=sourceTable.convertColumnIndexToView(toColIndex);

            sourceTable.setValueAt( cell1Txt, fModelRow, xColViewTable);
            sourceTable.setValueAt( cell2Txt, fModelRow, xColViewTable2);
            datos.set(fModelRow, fromColIndex, cell1Txt);
            datos.set(fModelRow, toColIndex, cell2Txt);
        }


    }

    private void pickClassification(ActionEvent evt) {
        ClassificationListDialog ramaWin=new ClassificationListDialog(this,true);//levanto win modal

        // A null value keeps the current classification.
        if (ramaWin.getSelectedValue()==null) return;//no se cerró exitosamente

        rama=ramaWin.getSelectedValue();
        classificationField.setText(rama.name);

    }


    /**
     * Maps each field to a datos column in two steps. First, field k's header (model index k in
     * the order built by buildMappingHeaders) gives its view position in mappingTable. That
     * position, taken as a sourceTable view position, then converts to a source model column. For
     * example, if "Descripción" is dragged to position 5 and the source column shown at 5 is model
     * column 7, colDESC becomes 7.
     */
    private void refreshColumnIndexes(){

        
        colCOD=mappingTable.convertColumnIndexToView(0);
        colCB=mappingTable.convertColumnIndexToView(1);
        colDESC=mappingTable.convertColumnIndexToView(2);
        colUM=mappingTable.convertColumnIndexToView(3);
        colCO=mappingTable.convertColumnIndexToView(4);
        colPV=mappingTable.convertColumnIndexToView(5);
        colSTOCK=mappingTable.convertColumnIndexToView(6);
        colLOCAL=mappingTable.convertColumnIndexToView(7);
        colTAXADD=mappingTable.convertColumnIndexToView(8);
        colKILOS=mappingTable.convertColumnIndexToView(9);
        colFAB=mappingTable.convertColumnIndexToView(10);
        colCAT1=mappingTable.convertColumnIndexToView(11);
        colCAT2=mappingTable.convertColumnIndexToView(12);


        if (archIDTITEM){
            // The ID column is mapped only when the ID header exists.
            colIDTITEM=mappingTable.convertColumnIndexToView(13);
            colIDTITEM=sourceTable.convertColumnIndexToModel(colIDTITEM);
        }


        // Second step for the other fields: view positions in sourceTable become model indexes
        // into datos.
        colCOD=sourceTable.convertColumnIndexToModel(colCOD);
        colCB=sourceTable.convertColumnIndexToModel(colCB);
        colDESC=sourceTable.convertColumnIndexToModel(colDESC);
        colUM=sourceTable.convertColumnIndexToModel(colUM);
        colCO=sourceTable.convertColumnIndexToModel(colCO);
        colPV=sourceTable.convertColumnIndexToModel(colPV);
        colSTOCK=sourceTable.convertColumnIndexToModel(colSTOCK);
        colLOCAL=sourceTable.convertColumnIndexToModel(colLOCAL);
        colTAXADD=sourceTable.convertColumnIndexToModel(colTAXADD);
        colKILOS=sourceTable.convertColumnIndexToModel(colKILOS);
        colFAB=sourceTable.convertColumnIndexToModel(colFAB);
        colCAT1=sourceTable.convertColumnIndexToModel(colCAT1);
        colCAT2=sourceTable.convertColumnIndexToModel(colCAT2);

    }

}
