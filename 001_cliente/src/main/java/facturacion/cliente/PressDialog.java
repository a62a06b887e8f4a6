package facturacion.cliente;

import facturacion.ent.ItemLista;

/** Catalogo de prensas. */
public class PressDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, java.awt.event.WindowListener {
    /*
        Notas: 
        * 'mode' controla la botonera:
        *    1. Incial
        *    2. Despues de guardar modificacion/agregar nuevo o buscar y obtener otro
        *    3. Agregar nuevo (aun no se guarda)
        *    4. Luego de editar un registro mode2 (aun no se guarda)
    */
    private int mode;
    /**
     * Null only if loadRecord fails on the first load. Otherwise it is a fresh record or the one
     * fetched by id.
     */
    private ItemLista currentRecord;
    
    // abrir directamente en modo agregar
    private boolean addOnOpen;
    /**
     * Stays null until a save succeeds, then points to the saved record.
     */
    private Object result;
    
    // construccion normal, sin agregar item inicialmente
    /** Crea el dialogo de prensas. */
    public PressDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        // Id -1 starts blank in mode 1, without add-on-open.
        setupDialog(-1, false);
    }
    
    // construccion especial, mostrada la primera ventana lista para agregar
    /** Crea el dialogo de prensas con un registro inicial y, si se pide, listo para agregar. */
    public PressDialog(javax.swing.JDialog parent, boolean modal, int id, boolean addOnOpen) {
        super(parent, modal);
        setupDialog(id, addOnOpen);
    }
    
    /**
     * Components must exist before loadRecord fills them. addOnOpen is set before startAdd because
     * updateButtons reads it.
     */
    private void setupDialog(int id, boolean addOnOpen) {
        // inicializar componentes generados por el form
        initComponents();
        
        // opciones de operacion de agregar inmediato
        this.addOnOpen = addOnOpen;
        loadRecord(id); // si no se manda un id, es nuevo registro
        if(id != -1 && currentRecord != null) mode = 2;  // modificar o borrar
        else         mode = 1;  // inicial
        // With addOnOpen, mode must already be 3 when updateButtons runs, or the dialog closes at
        // once. startAdd sets it.
        if(addOnOpen) startAdd(null); // agregar nuevo registro
     
        // arreglar visibilidad, y centrar
        updateButtons();
        reutil.UtilI.showWindow(this);
    }
    
    /** Activar/desactivar botones y campos segun mode. */
    private void updateButtons() { 
        // cerrar inmediatamente si se abrio solo para agregar y ya no se esta agregando
        if(addOnOpen && mode != 3) {setVisible(false); dispose(); return;}
        
        searchButton.setEnabled(mode==2 || mode==1);
        addButton.setEnabled(mode==2 || mode==1);
        cancelButton.setEnabled(mode==3 || mode==4);
        // Edit and delete need a record with a nonzero id, as with a fresh record after
        // loadRecord(-1).
        editButton.setEnabled(mode==2 && currentRecord.id!=0);
        saveButton.setEnabled(mode==3 || mode==4);
        deleteButton.setEnabled(mode==2 && currentRecord.id!=0);
        activeCheckBox.setEnabled(mode==3 || mode==4);
        nameField.setEditable(mode==3 || mode==4);
    }
    

    /** Carga un registro, o uno nuevo si la id es -1. */
    private void loadRecord(int id) {
        
        // nuevo registro?
        if(id == -1) {
            // A blank record with the box unchecked. startAdd checks it afterwards for new
            // presses.
            currentRecord = new ItemLista();
            activeCheckBox.setSelected(false);
            nameField.setText("");
            return;
        }
        
        // si todo bien, cargar objeto actual
        try {currentRecord = facturacion.app.AppContext.CatalogService.getPress(facturacion.app.AppContext.Session, id);} catch(Exception e) {reutil.UtilI.showError(this, e); return;}
        
        // cargar atributos del bean comun a campos de la interfaz grafica
        activeCheckBox.setSelected(currentRecord.inactive==0);
        nameField.setText(currentRecord.name);
    }
    
    
    // Metodos generados por el IDE
    private void initComponents() {

        activeGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        activeCheckBox = new javax.swing.JCheckBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Prensas");
        // Closing the window goes through windowClosing, which hides and disposes the dialog.
        // result keeps whatever was last saved.
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        nameLabel.setText("Nombre");
        mainPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 45, -1, -1));

        nameField.addActionListener(this);
        mainPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 45, 351, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);

        buttonPanel.add(searchButton);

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

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 81, 495, 36));

        activeCheckBox.setText("Activa");
        mainPanel.add(activeCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 495, 126));

        pack();
    }
    
    @Override
    public void actionPerformed(java.awt.event.ActionEvent event) {
        if (event.getSource() == searchButton) search(event); // searchButton -> search
        else if (event.getSource() == deleteButton) deleteRecord(event); // deleteButton -> deleteRecord
        else if (event.getSource() == addButton) startAdd(event); // addButton -> startAdd
        else if (event.getSource() == editButton) startEdit(event); // editButton -> startEdit
        else if (event.getSource() == saveButton) saveFromButton(event); // saveButton -> saveFromButton
        else if (event.getSource() == cancelButton) cancel(event); // cancelButton -> cancel
        else if (event.getSource() == nameField) nameFieldAction(event); // nombre -> nameFieldAction
    } 

    @Override
    public void windowOpened(java.awt.event.WindowEvent event) {}
    @Override
    public void windowActivated(java.awt.event.WindowEvent event) {}
    @Override
    public void windowDeactivated(java.awt.event.WindowEvent event) {}
    @Override
     public void windowClosed(java.awt.event.WindowEvent event) {}
    @Override
    public void windowClosing(java.awt.event.WindowEvent event) {
        if (event.getSource() == this) closeDialog(event);
    }
    @Override
    public void windowIconified(java.awt.event.WindowEvent event) {}
    @Override
    public void windowDeiconified(java.awt.event.WindowEvent event) {}
    
    private void closeDialog(java.awt.event.WindowEvent event) {setVisible(false); dispose();}

    private void nameFieldAction(java.awt.event.ActionEvent event) {
        // Enter saves only while the name is editable, which matches the modes where saving is
        // enabled.
        if(nameField.isEditable()) save();
    }
    private void search(java.awt.event.ActionEvent event) {
        // mostrar cuadro de dialogo para escoger
        SeleccionPrensaDialog dialog = new SeleccionPrensaDialog(this, true);
        
        // obtener resultados
        if(dialog.getResultado()==null) return;
        loadRecord(((ItemLista)dialog.getResultado()).id);
        mode = 2;
        updateButtons();
    }
    private void startAdd(java.awt.event.ActionEvent event) { 
        loadRecord(-1);
        // New presses default to active.
        activeCheckBox.setSelected(true);
        mode = 3;
        updateButtons();
        nameField.requestFocus();
    }
    private void startEdit(java.awt.event.ActionEvent event) {
        mode = 4;
        updateButtons();
    }
    private void deleteRecord(java.awt.event.ActionEvent event) {
        // confirmar
        if(!reutil.UtilI.confirm(this, "Está seguro de eliminarla?")) return;     
          
        // borrar registro
        try {facturacion.app.AppContext.CatalogService.deletePress(facturacion.app.AppContext.Session, currentRecord.id);} catch(Exception e) {reutil.UtilI.showError(this, e); return;}
        loadRecord(-1);
        mode = 1;
        updateButtons();
    }    
    private void cancel(java.awt.event.ActionEvent event) {
        // Cancelling an edit reloads the stored record. Any other cancel clears the form. With
        // addOnOpen this sets mode 1, so updateButtons closes the dialog and result stays null.
        if(mode == 4) { loadRecord(currentRecord.id); mode = 2; }
        else { loadRecord(-1); mode = 1; }
        updateButtons();
    }
    
    // enlaza el boton con el guardar real
    private void saveFromButton(java.awt.event.ActionEvent event) {
        save();
    }
    private void save() {
        // grabar inmediatamente lo que este editando
        reutil.UtilI.commitEdits(this);        
        
        // checkeos de ingreso de datos
        if(nameField.getText().length() == 0) {reutil.UtilI.showMessage(this, "Debe indicar un nombre. Posteriormente distinguirá a la prensa por su nombre."); return;}
      
        // capturar atributos de la interfaz grafica a objetos ItemLista
        currentRecord.inactive = 0; // false
        // inactive is stored as 0 for active and 1 for inactive, the inverse of the checkbox.
        if(!activeCheckBox.isSelected()) currentRecord.inactive = 1;  // true
        currentRecord.name = nameField.getText();
        
        // grabar
        try {
            // On insert the new id is written into currentRecord. result is the same object, so
            // the caller sees the id.
            if(mode == 3) currentRecord.id = facturacion.app.AppContext.CatalogService.insertPress(facturacion.app.AppContext.Session, currentRecord);
            else          facturacion.app.AppContext.CatalogService.updatePress(facturacion.app.AppContext.Session, currentRecord);
        } catch(Exception e) {reutil.UtilI.showError(this, e); return;}
       
        // dejar el registro guardado como resultado
        result = currentRecord;
        // With addOnOpen, leaving mode 3 makes updateButtons close the dialog right after a save.
        mode = 2;
        updateButtons();
    }
    
    
    /** Se obtiene el resultado. Si es nuevo, se modifica el objeto obtenido, para tener su ID. */
    public Object getResult() {
        // Null if nothing was saved while the dialog was open.
        return this.result;
    }
    
    // variables
    private javax.swing.JButton addButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton editButton;
    private javax.swing.ButtonGroup activeGroup;
    private javax.swing.JCheckBox activeCheckBox;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JTextField nameField;
}
