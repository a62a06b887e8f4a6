/*
 * Maintains print profiles: each profile holds a name, a branch, an active flag, a default flag,
 * and a printer id and show-dialog flag for each of sixteen document types. The dialog runs as a
 * small state machine in mode. Each action handler changes or reloads the working profile, sets
 * mode, and calls updateButtons so only the controls valid for that mode are enabled. loadProfile
 * and fillPrinterTable copy the profile into the form and into printerModel, whose rows carry the
 * document type and printer id as hidden extras so selected rows can be mapped back to profile
 * fields. Saving validates the form, inserts or updates through the catalog service, and exposes
 * the saved profile through getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PrintProfile;
import reutil.Impresora;
import reutil.Sucursal;
import reutil.Informe;
import reutil.UtilI;

/**
 * Receives events from its own buttons and window; Swing runs all these handlers on the event
 * thread, and they share profile, printerModel and mode.
 */
public class PrintProfileDialog extends JDialog implements ActionListener, WindowListener {
    // 1 = sin perfil, 2 = perfil cargado, 3 = agregando, 4 = modificando
    private int mode;
    /**
     * Working copy of the profile on screen; assignPrinter, toggleShowDialog and chooseBranch
     * change it in memory, and only saveProfile sends it to the service.
     */
    private PrintProfile profile;
    /**
     * Backing data for printerTable, rebuilt on every load; each row has three visible columns
     * plus the hidden tipoDoc and idImpresora extras.
     */
    private Informe printerModel = null;
    /**
     * When true, updateButtons disposes the dialog whenever mode is anything other than 3, so the
     * dialog closes after the first save or cancel.
     */
    private boolean closeWhenDone =false;
    /**
     * Stays null until a save succeeds, then holds the saved profile for getResult.
     */
    private Object result =null;

    /**
     * Opens on the given profile id, or empty when the id is -1; with closeW true and -1 it goes
     * straight into adding a new profile.
     */
    public PrintProfileDialog(JDialog parent, boolean modal,int gboProfileId,boolean closeW) {
        super(parent,modal);
        closeWhenDone=closeW;
        initialize(gboProfileId);
    }
    /**
     * Opens with no profile loaded and does not close itself after saving.
     */
    public PrintProfileDialog(JFrame parent,boolean modal) {
        super(parent,modal);
        initialize(-1);
    }
    private void initialize(int gboProfileId) {
        // Components must exist before the selection listener is attached and before loadProfile
        // writes into them.
        buildUi();
        printerTable.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
        // Returns false only when fetching the profile, its branch or a printer name failed, and
        // the error has already been shown.
        boolean dataOk = loadProfile(gboProfileId);

        // permitir cerrar si hay un error con los datos iniciales
        if (!dataOk) {
            dispose();
            return;
        }
        // al partir...
        if (gboProfileId != -1)
            mode = 2;
        else {
            mode = 1;
            // Switches at once to adding (mode 3), so the updateButtons call below keeps an
            // auto-closing dialog open.
            if (closeWhenDone) addProfile(null);
        }
        updateButtons();
        UtilI.showWindow(this);
    }
    /**
     * Package-private because RowSelectionListener calls it on every settled selection change.
     * Example: in mode 2, Buscar, Agregar, Modificar and Eliminar are on and every editing control
     * is off; in modes 3 and 4 only Guardar, Cancelar and the form controls are on.
     */
    void updateButtons() {
        // For an auto-closing dialog, every mode except adding closes it, including mode 2 after a
        // save and mode 1 after a cancel.
        if (closeWhenDone&&mode!=3) {
            setVisible(false);
            dispose();
            return;
        }
        // botones
        searchButton.setEnabled( mode == 2  || mode == 1 );
        addButton.setEnabled   ( mode == 2  || mode == 1  );
        cancelButton.setEnabled( mode == 3 || mode == 4  );
        
        editButton.setEnabled  ( mode == 2 );
        saveButton.setEnabled  ( mode == 3 || mode == 4  );
        deleteButton.setEnabled( mode == 2 );
        // editables al agregar o modificar
        activeCheckBox.setEnabled( mode == 3 || mode == 4  );
        defaultCheckBox.setEnabled( mode == 3 || mode == 4  );
        
        nameField.setEditable( mode == 3 || mode == 4  );
        branchButton.setEnabled( mode == 3 || mode == 4  );
        
        // Assigning a printer and toggling the dialog flag work on the selected rows, so both also
        // require at least one selected row.
        int row = printerTable.getSelectedRow();
        assignButton.setEnabled(row != -1 && (mode == 3 || mode == 4 ));
        toggleDialogButton.setEnabled(row != -1 && (mode == 3 || mode == 4 ));
        
        
    }


    /**
     * Carga datos del perfil en los componentes de la pantalla.
     */
    private boolean loadProfile(int gboProfileId) {
        // With -1, the form is cleared and a new PrintProfile becomes the working copy; otherwise
        // the profile and its branch name are fetched and the table is rebuilt from the profile's
        // sixteen printer slots.
        printerModel =new Informe("Impresoras" );
        printerModel.setTitulosColumnas(new String[]{"Tipo Documento","Impresora","mostrar diálogo impresión?" });
        // Relative widths of the three visible columns; together they add up to 100.
        final int []iAnchos= { 37,34,29};

        // A new profile gets a table with headers and no rows, which is why addProfile calls
        // fillPrinterTable afterwards.
        if (gboProfileId == -1) {
            profile=new PrintProfile();
            nameField.setText("");
            branchField.setText("");
            activeCheckBox.setSelected(false);
            UtilI.enableComponents(this,true);
            defaultCheckBox.setSelected(false);
            // ajustar anchos de columna, y cargar datos en la tabla
           UtilI.fillTable(printerTable,iAnchos,printerModel);
            return true;
        } else
            UtilI.enableComponents(this,true);

        // obtener datos del perfil
        try {
            // If either service call fails, the error is shown and false is returned before the
            // checkboxes, the name or the table are touched.
            profile = AppContext.CatalogService.getPrintProfile(AppContext.Session,gboProfileId);
            String branchName=AppContext.CatalogService.getBranchName(AppContext.Session,profile.branchId);
            branchField.setText(branchName );            
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return false;
        }
        // marca checkboxes de activo y por defecto
        activeCheckBox.setSelected(profile.state==0);
        defaultCheckBox.setSelected(profile.byDefault==1);
        nameField.setText(profile.name);
      
        return fillPrinterTable();
    }
    // Pone impresoras en la tabla
    private boolean fillPrinterTable() {
        // Builds a new model instead of clearing the old one, so printerModel always matches the
        // current profile fields; rows follow document types 01 to 16 in order.
        try {
            printerModel = new Informe("Impresoras" );
            printerModel.setTitulosColumnas(new String[]{"Tipo Documento","Impresora","mostrar diálogo impresión?"});

            // Each call may ask the data service for a printer name, so one failed lookup stops
            // the whole rebuild and returns false.
            addPrinterRow(DocumentTypes.DOC_TYPE_01,profile.printerId01,profile.showDialog01 );
            addPrinterRow( DocumentTypes.DOC_TYPE_02,profile.printerId02,profile.showDialog02 );
            addPrinterRow( DocumentTypes.DOC_TYPE_03,profile.printerId03,profile.showDialog03 );
            addPrinterRow( DocumentTypes.DOC_TYPE_04,profile.printerId04,profile.showDialog04 );
            addPrinterRow( DocumentTypes.DOC_TYPE_05,profile.printerId05,profile.showDialog05 );
            addPrinterRow( DocumentTypes.DOC_TYPE_06,profile.printerId06,profile.showDialog06 );
            addPrinterRow( DocumentTypes.DOC_TYPE_07,profile.printerId07,profile.showDialog07 );

            addPrinterRow( DocumentTypes.DOC_TYPE_08,profile.printerId08,profile.showDialog08 );
            addPrinterRow( DocumentTypes.DOC_TYPE_09,profile.printerId09,profile.showDialog09 );
            addPrinterRow( DocumentTypes.DOC_TYPE_10,profile.printerId10,profile.showDialog10 );
            addPrinterRow( DocumentTypes.DOC_TYPE_11,profile.printerId11,profile.showDialog11 );
            addPrinterRow( DocumentTypes.DOC_TYPE_12,profile.printerId12,profile.showDialog12 );
            addPrinterRow( DocumentTypes.DOC_TYPE_13,profile.printerId13,profile.showDialog13 );
            addPrinterRow( DocumentTypes.DOC_TYPE_14,profile.printerId14,profile.showDialog14 );
            addPrinterRow( DocumentTypes.DOC_TYPE_15,profile.printerId15,profile.showDialog15 );
            addPrinterRow( DocumentTypes.DOC_TYPE_16,profile.printerId16,profile.showDialog16 );
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return false;
        }
        // Moves the hidden values out of the visible columns under the names that assignPrinter
        // and toggleShowDialog read back with getExtraInt, leaving three columns for the three
        // widths.
        printerModel.pasarAExtra(4,"idImpresora" );        
        printerModel.pasarAExtra(3,"tipoDoc" );
        final int []iAnchos= { 37,34,29 };
        UtilI.fillTable(printerTable,iAnchos,printerModel);
        return true;
    }    
    /**
     * Adds one row: the document name; the printer name, left empty without any lookup when the id
     * is 0 or less; SÍ or NO; then the type and id for the hidden extras. Example: forma 1 shows
     * SÍ, while 0 or any other value shows NO.
     */
    private void addPrinterRow(int tipoDoc,int idImpresora,int forma ) throws Exception {
        String s="";
        if (idImpresora>0 )s=AppContext.DataAccess.getPrinterName( AppContext.Session,idImpresora);
        String sForma=forma==1?"SÍ":"NO";
        
        printerModel.agregarComoFila(new Object[]
                { DocumentTypes.getName(tipoDoc), s,sForma,Integer.valueOf(tipoDoc),Integer.valueOf(idImpresora) });        
    }

    /**
     * Creates every component, registers this dialog as each button's listener, and places
     * everything at absolute pixel positions; the first UtilI.fillTable call replaces the
     * four-column placeholder table model.
     */
    private void buildUi() {
        mainPanel = new JPanel();
        buttonPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        activeCheckBox = new JCheckBox();
        nameLabel = new JLabel();
        nameField = new JTextField();
        branchLabel = new JLabel();
        branchField = new JTextField();
        branchButton = new JButton();
        defaultCheckBox = new JCheckBox();
        defaultNoteLabel = new JLabel();
        printerNoteLabel = new JLabel();
        instructionLabel = new JLabel();
        tablePanel = new JPanel();
        tableScroll = new JScrollPane();
        printerTable = new JTable();
        actionPanel = new JPanel();
        assignButton = new JButton();
        toggleDialogButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Perfiles de Impresión");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 8, 5));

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

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 477, 594, 36));

        activeCheckBox.setText("Activo");
        mainPanel.add(activeCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 9, -1, -1));

        nameLabel.setText("Nombre para perfil:");
        mainPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 27, -1, -1));

        mainPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 27, 198, -1));

        branchLabel.setText("Sucursal");
        mainPanel.add(branchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 54, -1, -1));

        branchField.setEditable(false);
        mainPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 54, 198, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);

        mainPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(360, 54, -1, -1));

        defaultCheckBox.setText("Por defecto(*)");
        mainPanel.add(defaultCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 9, -1, -1));

        defaultNoteLabel.setText("(*) para usuarios nuevos. Los usuarios pueden luego escoger otro, si hay.");
        mainPanel.add(defaultNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 432, -1, -1));

        printerNoteLabel.setText("(**) Las impresoras normales(tinta, láser), podrían no imprimir bien sin confirmación. Efectúe pruebas.");
        mainPanel.add(printerNoteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 450, -1, -1));

        instructionLabel.setForeground(new java.awt.Color(0, 0, 255));
        instructionLabel.setText("SELECCIONE IMPRESORA PARA CADA DOCUMENTO:");
        mainPanel.add(instructionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

        tablePanel.setLayout(new java.awt.BorderLayout());

        printerTable.setModel(new javax.swing.table.DefaultTableModel(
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
        tableScroll.setViewportView(printerTable);

        tablePanel.add(tableScroll, java.awt.BorderLayout.CENTER);

        actionPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        assignButton.setText("asignar Impresora...");
        assignButton.addActionListener(this);

        actionPanel.add(assignButton);

        toggleDialogButton.setText("cambiar mostrar diálogo");
        toggleDialogButton.addActionListener(this);

        actionPanel.add(toggleDialogButton);

        tablePanel.add(actionPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(tablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 99, 558, 297));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 594, 513));

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the identity of the source component: each button leads to exactly one
        // handler, and other sources are ignored.
        if (e.getSource() == searchButton)
            searchProfile(e);
        else if (e.getSource() == deleteButton)
            deleteProfile(e);
        else if (e.getSource() == addButton)
            addProfile(e);
        else if (e.getSource() == editButton)
            editProfile(e);
        else if (e.getSource() == saveButton)
            saveProfile(e);
        else if (e.getSource() == cancelButton)
            cancelEdit(e);
        else if (e.getSource() == branchButton)
            chooseBranch(e);
        else if (e.getSource() == assignButton)
            assignPrinter(e);
        else if (e.getSource() == toggleDialogButton)
            toggleShowDialog(e);
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Closing the window hides and disposes the dialog without saving; result keeps whatever
        // the last successful save stored.
        if (e.getSource() == this)
            closeDialog(e);
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }


    /**
     * Muestra "selector" de profile. Al elegir uno, lo despliega en pantalla.
     */
    private void searchProfile(ActionEvent e) {
        // A null selection leaves the current profile and mode untouched.
        ProfileSelectionDialog profilePicker =
                new ProfileSelectionDialog(this,true);
        if (profilePicker.getSelectedResult() == null)
            return;
        profile = (PrintProfile)profilePicker.getSelectedResult();
        // Only the chosen profile's id is used; the full profile is fetched again from the
        // service.
        loadProfile(profile.id);
        mode=2;
        updateButtons();
    }

    /**
     * Prepara adicion de nuevo perfil.
     */
    private void addProfile(ActionEvent e) {
        // Clears the form and makes a new PrintProfile the working copy before the rows are built.
        loadProfile(-1);
        fillPrinterTable(); // una fila por documento, para asignarle su impresora
        // New profiles start active; the user can untick the box before saving.
        activeCheckBox.setSelected(true);

        mode= 3;
        updateButtons();
        nameField.requestFocus();
    }
    /**
     * Only unlocks editing; the loaded profile stays the working copy until a save or cancel.
     */
    private void editProfile(ActionEvent e) {
        mode= 4;updateButtons();
    }
    private void deleteProfile(ActionEvent e) {
        // Nothing is deleted unless the user confirms.
        if (!UtilI.confirm( this,"Está seguro de eliminarlo?"))
            return;
        try {
              // If the delete fails, the profile stays loaded in mode 2.
              AppContext.CatalogService.deletePrintProfile(AppContext.Session,profile.id);
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return;
        }
        // After a successful delete, the form returns to the no-profile state.
        loadProfile(-1);
        mode= 1;
        updateButtons();
    }

    private void cancelEdit(ActionEvent e) {
        // Cancelling a modification reloads the profile from the service, dropping in-memory
        // printer, flag and branch changes; cancelling an addition clears the form instead.
        if (mode==4) {
            loadProfile(profile.id);
            mode=2;
        } else {
            loadProfile(-1);
            mode=1;
        }
        updateButtons();
    }

    private void saveProfile(ActionEvent e) {
        UtilI.commitEdits(this);
        // Checks run in the order name, branch, printers and stop at the first failure; the
        // profile's name, state and default flag are written only after all checks pass.
        if (UtilI.warnIfEmpty(this,nameField,"Debe indicar un NOMBRE") ) return;
        
        // A branchId of 0 counts as no branch chosen.
        if (profile.branchId==0) {
            UtilI.showMessage(this,"Debe indicar la SUCURSAL"); return;
        }
        // Every profile must have a printer for all document types, whether or not it is the
        // default.
        if (profile.hasMissingPrinter()) {
            UtilI.showMessage(this,"Indique impresora para TODOS los documentos.");
            return ;
        }
        if (defaultCheckBox.isSelected() && profile.hasMissingPrinter()) {
            UtilI.showMessage(this,"Para perfil por defecto, indique impresora para TODOS los documentos.");
            return ;
        }
        
        profile.name=nameField.getText();        
        // A ticked Activo box maps to state 0 and an unticked one to 1; a ticked default box maps
        // to byDefault 1, otherwise 0.
        profile.state = 0;
        if (! activeCheckBox.isSelected() ) profile.state = 1;

        profile.byDefault = 0;
        if (defaultCheckBox.isSelected()  ) profile.byDefault = 1;


        try {
            // Adding inserts the profile and stores the returned id in the working copy, so a
            // later modification updates that same record; other modes update by the existing id.
            if (mode==3)
                profile.id = AppContext.CatalogService.insertPrintProfile(AppContext.Session,profile);
            else AppContext.CatalogService.updatePrintProfile(AppContext.Session,profile);
        } catch (Exception ex) {
            // A failed save keeps the current mode, so the user can correct the data and retry, or
            // cancel.
            UtilI.showError(this,ex);
            return;
        }
        // With closeWhenDone, the updateButtons call below disposes the dialog because mode
        // becomes 2.
        result=profile;
        mode=2;
        updateButtons();
    }    
    /**
     * Returns null unless a save succeeded while this dialog was open.
     */
    public Object getResult(  ) { return result;}    

    private void closeDialog(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    private void assignPrinter(ActionEvent e) {
        // Writes the chosen printer's id for the document type of every selected row; a null
        // choice changes nothing.
        final ClientSelectDialog4 printerPicker= new ClientSelectDialog4(this,true);
        if (printerPicker.getSelectedClient() == null)
            return;
        final Impresora printer= (Impresora)printerPicker.getSelectedClient();

        int [] iFilas= printerTable.getSelectedRows();
        for (int i=0;i<iFilas.length;i++) {
            int fila= iFilas[i];
            // The row's hidden tipoDoc picks which of the sixteen profile fields gets the id.
            // Example: selected rows of types 03 and 10 set printerId03 and printerId10.
            int tipoDoc= printerModel.getExtraInt(fila,"tipoDoc"  );

            if (tipoDoc==DocumentTypes.DOC_TYPE_01) profile.printerId01=printer.id;
            if (tipoDoc==DocumentTypes.DOC_TYPE_02) profile.printerId02=printer.id;
            if (tipoDoc==DocumentTypes.DOC_TYPE_08) profile.printerId08=printer.id;
            if (tipoDoc==DocumentTypes.DOC_TYPE_09) profile.printerId09=printer.id;

            if (tipoDoc==DocumentTypes.DOC_TYPE_03) profile.printerId03=printer.id;
            if (tipoDoc==DocumentTypes.DOC_TYPE_10) profile.printerId10=printer.id;
            if (tipoDoc==DocumentTypes.DOC_TYPE_04) profile.printerId04=printer.id;
            if (tipoDoc==DocumentTypes.DOC_TYPE_11) profile.printerId11=printer.id;
            if (tipoDoc==DocumentTypes.DOC_TYPE_05) profile.printerId05=printer.id;
            if (tipoDoc==DocumentTypes.DOC_TYPE_12) profile.printerId12=printer.id;
            if (tipoDoc==DocumentTypes.DOC_TYPE_06) profile.printerId06=printer.id;
            if (tipoDoc==DocumentTypes.DOC_TYPE_07) profile.printerId07=printer.id;
            if (tipoDoc==DocumentTypes.DOC_TYPE_13) profile.printerId13=printer.id;
            if (tipoDoc==DocumentTypes.DOC_TYPE_14) profile.printerId14=printer.id;
            if (tipoDoc==DocumentTypes.DOC_TYPE_15) profile.printerId15=printer.id;
            
            if (tipoDoc==DocumentTypes.DOC_TYPE_16) profile.printerId16=printer.id;
        }
        // Rebuilding the table looks up the printer names for the new ids; updateButtons then
        // matches the button state to whatever selection remains.
        fillPrinterTable();
        updateButtons();
    }
    /**
     * Obtiene sucursal desde el selector y la muestra
     */
    private void chooseBranch(ActionEvent e) {
        // Sets the branch on the working copy and shows it in the read-only field; it is stored
        // only when the profile is saved.
        final SeleccionSucursalDialog printerPicker= new SeleccionSucursalDialog(this,true);
        if (printerPicker.obtenerSucursal() == null)
            return;
        final Sucursal branch= (Sucursal)printerPicker.obtenerSucursal();
        profile.branchId=branch.id;
        branchField.setText(branch.nombre);
    }
    /**
     * Cambia si se muestra el diálogo de impresión en las filas seleccionadas
     */
    private void toggleShowDialog(ActionEvent e) {
        // -1 from the prompt cancels; any other answer code is stored unchanged in each selected
        // row's flag, and the table shows SÍ only for 1.
        int iSi= UtilI.askYesNo(this,"Mostrar diálogo?");
        if (iSi==-1) return;
        int [] iFilas= printerTable.getSelectedRows();
        for (int i=0;i<iFilas.length;i++) {
            int fila= iFilas[i];
            // Uses the same type-to-field mapping as assignPrinter, here for the show-dialog
            // flags.
            int tipoDoc= printerModel.getExtraInt(fila,"tipoDoc"  );

            if (tipoDoc==DocumentTypes.DOC_TYPE_01) profile.showDialog01=iSi;
            if (tipoDoc==DocumentTypes.DOC_TYPE_02) profile.showDialog02=iSi;
            if (tipoDoc==DocumentTypes.DOC_TYPE_08) profile.showDialog08=iSi;
            if (tipoDoc==DocumentTypes.DOC_TYPE_09) profile.showDialog09=iSi;

            if (tipoDoc==DocumentTypes.DOC_TYPE_03) profile.showDialog03=iSi;
            if (tipoDoc==DocumentTypes.DOC_TYPE_10) profile.showDialog10=iSi;
            if (tipoDoc==DocumentTypes.DOC_TYPE_04) profile.showDialog04=iSi;
            if (tipoDoc==DocumentTypes.DOC_TYPE_11) profile.showDialog11=iSi;
            if (tipoDoc==DocumentTypes.DOC_TYPE_05) profile.showDialog05=iSi;
            if (tipoDoc==DocumentTypes.DOC_TYPE_12) profile.showDialog12=iSi;
            if (tipoDoc==DocumentTypes.DOC_TYPE_06) profile.showDialog06=iSi;
            if (tipoDoc==DocumentTypes.DOC_TYPE_07) profile.showDialog07=iSi;
            if (tipoDoc==DocumentTypes.DOC_TYPE_13) profile.showDialog13=iSi;
            if (tipoDoc==DocumentTypes.DOC_TYPE_14) profile.showDialog14=iSi;
            if (tipoDoc==DocumentTypes.DOC_TYPE_15) profile.showDialog15=iSi;

            if (tipoDoc==DocumentTypes.DOC_TYPE_16) profile.showDialog16=iSi;
        }
        fillPrinterTable();
        updateButtons();
    }    
    /**
     * These components are created in buildUi; none of them exists before initialize runs it.
     */
    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton deleteButton;
    private JButton saveButton;
    private JButton assignButton;
    private JButton editButton;
    private JButton toggleDialogButton;
    private JButton branchButton;
    private JCheckBox activeCheckBox;
    private JCheckBox defaultCheckBox;
    private JLabel defaultNoteLabel;
    private JLabel printerNoteLabel;
    private JLabel instructionLabel;
    private JLabel branchLabel;
    private JLabel nameLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel tablePanel;
    private JPanel actionPanel;
    private JScrollPane tableScroll;
    private JTable printerTable;
    private JTextField nameField;
    private JTextField branchField;

}
