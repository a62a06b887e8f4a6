/*
 * Maintains price-factor tables, each a named record holding up to ten ranges that pair a starting
 * quantity with a price factor. The int mode drives the whole screen: 1 means nothing loaded, 2
 * means a stored record is shown, 3 means a new record is being added and 4 means a stored record
 * is being edited, both unsaved. Every action sets mode and then calls updateButtons. Records are
 * read, inserted, updated and deleted through AppContext.CatalogService with the shared Session.
 * Range changes only alter currentRecord.ranges in memory; refreshTable redraws them, and they
 * reach the service only on save.
 */
package facturacion.cliente;

import java.util.Iterator;

import facturacion.ent.AssignmentTarget;
import facturacion.ent.FactorRange;

/** Catalogo de ponderadores de precio. */
public class PriceFactorDialog extends javax.swing.JDialog implements java.awt.event.ActionListener {
    /**
     * Starts at 1, the initial state; the constructor calls updateButtons before any record has
     * been loaded.
     */
    private int mode = 1;
    /**
     * Stays null until the first loadRecord call; updateButtons reads it only behind mode checks
     * that are false in mode 1, so the short-circuiting && keeps it from being dereferenced.
     */
    private AssignmentTarget currentRecord;
    
    /** Crea el dialogo de ponderamientos. */
    public PriceFactorDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        
        // inicializar componentes generados por el form
        initComponents();
        
        // asociar listener (para que botones se habiliten/deshabiliten)
        rangeTable.getSelectionModel().addListSelectionListener(new RowSelectionHandler2(this));
        
        // arreglar visibilidad y centrar
        updateButtons();
        reutil.UtilI.showWindow(this);
    }
    
    // Variables
    private String[] columnNames = {"Desde", "Factor"};
    
    // Metodos de la logica
    /** Activar/desactivar botones y campos segun mode. */
    final void updateButtons() { 
        // Search and Agregar are available whenever nothing is pending (modes 1 and 2);
        // record-level Modificar and Eliminar also need a loaded record with a non-zero id.
        searchButton.setEnabled(mode==1 || mode==2);
        addButton.setEnabled(mode==1 || mode==2);
        editButton.setEnabled(mode==2 && currentRecord.id!=0);
        deleteButton.setEnabled(mode==2 && currentRecord.id!=0);
        saveButton.setEnabled(mode==3 || mode==4);
        cancelButton.setEnabled(mode==3 || mode==4); 
        
        // Range buttons work only while adding or editing; with ten ranges already present,
        // Agregar is disabled, which enforces the limit shown in the label.
        addRangeButton.setEnabled((mode==3 || mode==4) && currentRecord.ranges.size()<10); // maximo 10
        editRangeButton.setEnabled(addRangeButton.isEnabled() && rangeTable.getSelectedRow()!=-1);
        // Row 0 can never be deleted, because the condition is > 0 rather than != -1. startAdd
        // creates the zero-quantity range the record starts with.
        deleteRangeButton.setEnabled(addRangeButton.isEnabled() && rangeTable.getSelectedRow()>0); // no eliminar el primero
        
        nameField.setEditable(mode==3 || mode==4);
    }
    

    /** Carga un registro, o uno nuevo si es -1. */
    private void loadRecord(int id) {
        
        // nuevo registro?
        if(id == -1) {
            // A blank record for adding; its ranges list is what startAdd appends the initial
            // range to.
            currentRecord = new AssignmentTarget();
            nameField.setText("");
            // A fresh empty model with the two column headers, so ranges of a previously shown
            // record do not remain visible.
            rangeTable.setModel(new javax.swing.table.DefaultTableModel(new java.util.Vector(), reutil.Util.toVector(columnNames))); // limpiar tabla
            return;
        }
        
        // si todo bien, cargar objeto actual
        try {currentRecord = facturacion.app.AppContext.CatalogService.getPriceFactorTable(facturacion.app.AppContext.Session, id);} catch(Exception e) {reutil.UtilI.showError(this, e); return;}
        
        // cargar atributos del bean comun a campos de la interfaz grafica
        nameField.setText(currentRecord.name);
        
        // cargar tabla
        refreshTable();
    }
    
    /** Actualizar la tabla de rangos. */
    private void refreshTable() {
        // Cargar los rangos en el JTable
        reutil.Informe data = new reutil.Informe(this.columnNames);
        // Both columns are set up as numeric figures; column 0 is typed as a quantity and column 1
        // gets its own decimal setting, matching the 2 decimals used for the factor below.
        data.formatearCifras(new int[] {0, 1});
        data.setTipoCol(0, reutil.Informe.COL_CANT);
        data.setMinDec(1, 2);
        
        // cargar datos
        for(int i=0; i<currentRecord.ranges.size(); i++) {
            // Table row i is built from ranges index i, and editRange and deleteRange depend on
            // this one-to-one order when they use the selected row as a list index.
            FactorRange range = (FactorRange)currentRecord.ranges.get(i);
            java.util.Vector row = new java.util.Vector();
            row.add(reutil.Util.getCifraConPuntos(range.fromQuantity, reutil.Informe.N_DEC_MIN_VISTOS_CANT));
            row.add(reutil.Util.getCifraConPuntos(range.factor, 2));
            data.agregarFila(row);
        }
        
        // poblar JTable
        int[] widths = {50, 50};
        // Replaces the table contents. The selection listener then fires, so range-button states
        // follow.
        reutil.UtilI.fillTable(rangeTable, widths, data);
    }
    
    // Metodos generados por el IDE
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        nameField = new javax.swing.JTextField();
        nameLabel = new javax.swing.JLabel();
        searchButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        rangeLabel = new javax.swing.JLabel();
        tableScroll = new javax.swing.JScrollPane();
        rangeTable = new javax.swing.JTable();
        rangePanel = new javax.swing.JPanel();
        deleteRangeButton = new javax.swing.JButton();
        addRangeButton = new javax.swing.JButton();
        editRangeButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();

        // Closing only disposes the dialog; unsaved changes are dropped without a prompt.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ponderamientos de Precio según Cantidad");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        nameField.addActionListener(this);
        mainPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 40, 414, -1));

        nameLabel.setText("Nombre");
        mainPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, -1, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);

        mainPanel.add(searchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(370, 10, -1, -1));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);

        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);

        buttonPanel.add(addButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);

        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);

        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 270, 450, 36));

        rangeLabel.setText("Ponderaciones especiales : (hasta 10)");
        mainPanel.add(rangeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 70, -1, -1));

        // Placeholder empty model; loadRecord or refreshTable replaces it before any data is
        // shown.
        rangeTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Desde", "Factor"
            }
        ));
        tableScroll.setViewportView(rangeTable);

        mainPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, 414, 126));

        rangePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        deleteRangeButton.setText("Eliminar");
        deleteRangeButton.addActionListener(this);

        rangePanel.add(deleteRangeButton);

        addRangeButton.setText("Agregar");
        addRangeButton.addActionListener(this);

        rangePanel.add(addRangeButton);

        editRangeButton.setText("Modificar");
        editRangeButton.addActionListener(this);

        rangePanel.add(editRangeButton);

        mainPanel.add(rangePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 216, 423, 30));

        helpButton.setText("?");
        helpButton.addActionListener(this);

        mainPanel.add(helpButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 63, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 450, 306));

        pack();
    }
    
    /**
     * Dispatches on the event source; each branch handles one component, and helpButton is the
     * last one checked.
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent event) {
        
        // rangos
        if (event.getSource() == deleteRangeButton) deleteRange(event); // deleteRangeButton -> deleteRange
        else if (event.getSource() == addRangeButton) addRange(event); // addRangeButton -> addRange
        else if (event.getSource() == editRangeButton) editRange(event); // editRangeButton -> editRange
        
        // nombre
        else if (event.getSource() == nameField) saveOnNameAction(event); // nombre -> saveOnNameAction
        
        // botones
        else if (event.getSource() == searchButton) search(event); // searchButton -> search
        else if (event.getSource() == deleteButton) deleteRecord(event); // deleteButton -> deleteRecord
        else if (event.getSource() == addButton) startAdd(event); // addButton -> startAdd
        else if (event.getSource() == editButton) startEdit(event); // editButton -> startEdit
        else if (event.getSource() == saveButton) save(event); // saveButton -> save
        else if (event.getSource() == cancelButton) cancel(event); // cancelButton -> cancel
        
        else if (event.getSource() == helpButton) showExample(event);
    } 
    
    /** Mostrar ejemplo de como actua el ponderamiento. */
    private void showExample(java.awt.event.ActionEvent event) {
        // obtener tipo de ponderamiento
        String rankType = null;
        // If the mode cannot be read, the error is shown and no example appears. Otherwise "M"
        // means multiply, so 1000 × 0.90 = 900, and any other value means divide, so 1000 / 1.30 ≈
        // 769.
        try {rankType = facturacion.app.AppContext.CatalogService.getPriceFactorMode(facturacion.app.AppContext.Session);} catch(Exception e) {reutil.UtilI.showError(this, e); return;}
        
        // segun tipo, mostrar mensaje
             if(rankType.equals("M")) reutil.UtilI.showMessage(this, "Por ejemplo, un factor de 0,90 desde 200 unidades, indica que\nsi se venden 200 o más unidades de un producto con precio de $ 1000,\nse usará un precio de $ 900 (1000 X 0,90, o sea se da descuento de 10%).");
        else                          reutil.UtilI.showMessage(this, "Por ejemplo, un factor de 1,30 desde 200 unidades, indica que\nsi se venden 200 o más unidades de un producto con precio de $ 1000,\nse usará un precio de $ 769 (1000 / 1,30).");
    }

    /**
     * Reached only when a row is selected, because editRangeButton requires getSelectedRow() !=
     * -1.
     */
    private void editRange(java.awt.event.ActionEvent event) {
        FactorRange range = (FactorRange)currentRecord.ranges.get(rangeTable.getSelectedRow());
        
        // obtener rango (que no se repita); el rango desde cero no se cambia
        java.math.BigDecimal A = java.math.BigDecimal.ZERO;
        // The range starting at zero keeps its quantity: A stays ZERO and only the factor is asked
        // for. Other ranges are asked for a new minimum of at least 0.
        if(range.fromQuantity.compareTo(new java.math.BigDecimal("0")) != 0) {
            A = reutil.UtilI.askDecimal(this, "Cantidad Mínima?", range.fromQuantity, 0L, true, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
            if(A==null) return;
            // The duplicate scan runs only when the quantity actually changed, so confirming the
            // same value does not match the range being edited.
            if(range.fromQuantity.compareTo(A) != 0) for(Iterator i=currentRecord.ranges.iterator(); i.hasNext(); ) if(((FactorRange)i.next()).fromQuantity.compareTo(A)==0) {reutil.UtilI.showWarning(this, "El rango ya está agregado"); return;}
        }
        // obtener factor
        java.math.BigDecimal B = reutil.UtilI.askDecimal(this, "Ponderación?", range.factor, 0L, false, 4);
        // Cancelling either prompt returns before anything is assigned, so the range is left
        // untouched.
        if(B==null) return;

        
        // actualizar datos
        range.fromQuantity = A;
        range.factor = B;
        // Re-sorting after a quantity change keeps the list order, and thus the row-to-index
        // mapping, consistent with the table rebuilt next.
        currentRecord.sortRanges(); // ordenar
        refreshTable(); // refrescar vista
        updateButtons(); // actualizar botonera
    }

    private void deleteRange(java.awt.event.ActionEvent event) {
        // Removes by the selected row index, relying on rows matching list order; row 0 is
        // protected by updateButtons.
        currentRecord.ranges.remove(rangeTable.getSelectedRow());
        refreshTable(); // refrescar vista
        updateButtons(); // actualizar botonera
    }

    private void addRange(java.awt.event.ActionEvent event) {
        // obtener rango (que no se repita)
        java.math.BigDecimal A = reutil.UtilI.askDecimal(this, "Cantidad Mínima?", "", 0L, true, facturacion.ent.DocumentTypes.QUANTITY_DECIMALS);
        if(A==null) return;
        // BigDecimal.compareTo ignores scale, so 200 and 200.00 count as the same starting
        // quantity and the second one is rejected.
        for(Iterator i=currentRecord.ranges.iterator(); i.hasNext(); ) if(((FactorRange)i.next()).fromQuantity.compareTo(A)==0) {reutil.UtilI.showWarning(this, "El rango ya está agregado"); return;}
        // obtener factor
        java.math.BigDecimal B = reutil.UtilI.askDecimal(this, "Ponderación?", "", 0L, false, 4);
        if(B==null) return;
        
        // crear nuevo rango
        FactorRange range = new FactorRange();
        range.fromQuantity = A;
        range.factor = B;
        // Added in memory only; nothing is sent to the service until save.
        currentRecord.addRange(range);
        refreshTable(); // refrescar vista
        updateButtons(); // actualizar botonera
    }
    
    
    private void saveOnNameAction(java.awt.event.ActionEvent event) {
        // Pressing Enter in the name field saves only when saving is allowed, that is in mode 3 or
        // 4.
        if(saveButton.isEnabled()) save(null);
    }
    
    // Metodos de la botonera y la interaccion con el usuario
    private void search(java.awt.event.ActionEvent event) {
        // mostrar cuadro de dialogo para escoger
        EntitySelectionDialog dialog = new EntitySelectionDialog(this, true);
        
        // obtener resultados
        if(dialog.getResult()==null) return;
        // The selected entry supplies only the id; the full record, ranges included, is fetched
        // again through loadRecord.
        loadRecord(((AssignmentTarget)dialog.getResult()).id);
        // Stops without changing mode if no record is held after loading.
        if(currentRecord==null) return;
        mode = 2;
        updateButtons();
    }
    private void startEdit(java.awt.event.ActionEvent event) {
        mode = 4;
        updateButtons();
    }
    private void cancel(java.awt.event.ActionEvent event) {
        // Cancelling an add clears everything; cancelling an edit reloads the stored record,
        // discarding in-memory range changes.
        if(mode == 3) { loadRecord(-1); mode = 1; }
        else { loadRecord(currentRecord.id); mode = 2; }
        updateButtons();
    }
    private void deleteRecord(java.awt.event.ActionEvent event) {
        // confirmar
        if(!reutil.UtilI.confirm(this, "Está seguro de eliminarla?")) return;     
          
        // borrar registro
        try {facturacion.app.AppContext.CatalogService.deletePriceFactorTable(facturacion.app.AppContext.Session, currentRecord.id);} catch(Exception e) {reutil.UtilI.showError(this, e); return;}
        // After deletion the screen is cleared and returned to the initial state.
        loadRecord(-1);
        mode = 1;
        updateButtons();
    }
    private void save(java.awt.event.ActionEvent event) {
        // si hay celdas en edicion, dejar cargados los objetos con el contenido del control
        reutil.UtilI.commitEdits(this);
        
        // capturar nombre
        currentRecord.name = nameField.getText();
        // The name is copied into the record before this check; if validation fails, the record
        // keeps that text but mode stays the same.
        if(nameField.getText().length()==0) { reutil.UtilI.showMessage(this, "Debe indicar un nombre"); return; }
        // At least one range is required; in practice startAdd's zero range, which cannot be
        // deleted, satisfies this.
        if(currentRecord.ranges.size()==0) { reutil.UtilI.showMessage(this, "Debe indicar algún rango"); return; }
        
        // grabar
        if(mode == 3) { // nuevo
            // The id returned by the insert is stored so later edits update, and deletes remove,
            // the same row.
            try {currentRecord.id = facturacion.app.AppContext.CatalogService.insertPriceFactorTable(facturacion.app.AppContext.Session, currentRecord);} catch(Exception e) {reutil.UtilI.showError(this, e); return;}
        } else { // modificar
            // Edits (mode 4) send the whole record, including its current list of ranges.
            try {facturacion.app.AppContext.CatalogService.updatePriceFactorTable(facturacion.app.AppContext.Session, currentRecord);} catch(Exception e) {reutil.UtilI.showError(this, e); return;}
        }
       
        // confirmar
        mode = 2;
        // Mode 2 re-enables Modificar and Eliminar, now that a non-zero id is held.
        updateButtons(); // recalcular estados de los botones despues de grabar
    }
    /**
     * Starts with a range from quantity 0 and factor 1, so every new table covers all quantities;
     * a factor of 1 leaves the price unchanged under either mode.
     */
    private void startAdd(java.awt.event.ActionEvent event) { 
        loadRecord(-1);
        mode = 3;
        // agregar primer rango desde cero y ponderamiento unitario
        FactorRange range = new FactorRange();
        range.fromQuantity = java.math.BigDecimal.ZERO;
        range.factor = java.math.BigDecimal.ONE;
        currentRecord.addRange(range);
        refreshTable();
        updateButtons();
        nameField.requestFocus();
    }
    
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton addButton;
    private javax.swing.JButton addRangeButton;
    private javax.swing.JButton helpButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton deleteRangeButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton editButton;
    private javax.swing.JButton editRangeButton;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JLabel rangeLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel rangePanel;
    private javax.swing.JTextField nameField;
    private javax.swing.JScrollPane tableScroll;
    /**
     * The rows mirror currentRecord.ranges by index, and its selection model drives
     * RowSelectionHandler2.
     */
    private javax.swing.JTable rangeTable;
}
