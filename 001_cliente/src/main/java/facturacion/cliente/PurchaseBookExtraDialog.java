/*
 * Shows and edits the extra purchase-book data of one invoice: extra tax lines, non-recoverable
 * VAT entries, fixed-asset net and VAT, and tobacco and vehicle tax amounts. The constructor works
 * on the result of the invoice's copy(), fills both tables and the text fields, and attaches two
 * selection listeners that call updateControls. The dialog starts in view mode (2); Modificar
 * switches to edit mode (4), where the add and remove handlers change the record's lists and
 * redraw the tables. Guardar validates the fields, recomputes totals into purchaseRecord, stores
 * it through AppContext.DataAccess and returns to mode 2. All button and Enter-key events arrive
 * through actionPerformed, which dispatches by event source.
 */
package facturacion.cliente;

import java.math.BigDecimal;

public class PurchaseBookExtraDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, java.awt.event.WindowListener {
    
    /**
     * Order matters: addNonRecoverable maps the picked index 0, 1, 2 to cause codes 1, 3, 4, and
     * fillNonRecoverableTable maps those codes back to these labels.
     */
    private String[] causeLabels = {"Compras destinadas a generar operaciones exentas",
    "Gastos rechazados",
    "Otro motivo"};
    /**
     * Working copy that every handler reads and changes and that save() stores; getPurchaseRecord
     * returns its purchaseRecord.
     */
    private facturacion.ent.Invoice document;
    private facturacion.ent.Invoice sourceDocument;
    /**
     * Form mode read by updateControls: 2 is view, where only Modificar is usable, and 4 is edit.
     * enableEditing sets 4, and a successful save sets 2 again.
     */
    private int mode = 2;
    /**
     * Copy of the record taken after each successful store; null until then.
     */
    private facturacion.ent.PurchaseRecord savedRecord=null;
    
    public PurchaseBookExtraDialog(javax.swing.JDialog parent, boolean modal, facturacion.ent.Invoice document) {
        super(parent, modal);
        // Must run first, because every component field used below is created there.
        initComponents();
        
        // The total-tax panel is hidden, so taxTotalField is filled and toggled but not shown.
        taxTotalPanel.setVisible(false);
        
        sourceDocument = document;
        this.document = sourceDocument.copy();
        
        // Inside the constructor, document names the argument rather than the field, so these text
        // fields read the argument while the two tables read the field.
        taxTotalField.setText(""+document.purchaseRecord.totalTaxes);
        
        fillTaxTable();
        fillNonRecoverableTable();
        // BigDecimal.longValue drops any fractional part, so these fields show whole amounts.
        fixedAssetNetField.setText(""+document.purchaseRecord.fixedAssetNet.longValue());
        fixedAssetVatField.setText(""+document.purchaseRecord.fixedAssetVat.longValue());
        cigarsField.setText(""+document.purchaseRecord.cigars);
        cigarettesField.setText(""+document.purchaseRecord.cigarettes);
        tobaccoField.setText(""+document.purchaseRecord.processedTobacco);
        vehicleTaxField.setText(""+document.purchaseRecord.vehicleTax);
        
        // Listeners are attached after the tables are filled. Each one calls updateControls once a
        // selection settles, so the remove buttons follow the selected row.
        taxTable.getSelectionModel().addListSelectionListener(
                new TaxTableSelectionListener2(this));
        nonRecoverableTable.getSelectionModel().addListSelectionListener(
                new NonRecoverableTableSelectionListener(this));
        
        // Sets the initial view-mode state before the dialog is shown.
        updateControls();
        
        reutil.UtilI.showWindow(this);
    }
    
    /**
     * Enables or disables the controls according to the current mode.
     */
    final void updateControls() {
        // Modificar is usable only in view mode, and the permission check at the end can still
        // turn it off.
        modifyButton.setEnabled(mode == 2);
        
        saveButton.setEnabled(mode==4);
        cancelButton.setEnabled(mode==4);
        fillAllButton.setEnabled(mode==4);
        fixedAssetNetField.setEditable(mode==4);
        fixedAssetVatField.setEditable(mode==4);
        cigarsField.setEditable(mode==4);
        cigarettesField.setEditable(mode==4);
        tobaccoField.setEditable(mode==4);
        vehicleTaxField.setEditable(mode==4);
        
        int row = taxTable.getSelectedRow();
        int row2 = nonRecoverableTable.getSelectedRow();
        
        // Add buttons depend only on mode != 2. The remove buttons also need a selected row,
        // because getSelectedRow returns -1 when none is selected, so the remove handlers are
        // reached with a selected row.
        addTaxButton.setEnabled(mode!=2);
        
        removeTaxButton.setEnabled(mode!=2&&row!=-1);
        
        addNonRecoverableButton.setEnabled(mode!=2);
        removeNonRecoverableButton.setEnabled(mode!=2&&row2!=-1);
        
        taxTotalField.setEditable(mode!=2);
        
        // This runs last so that lacking both permission codes overrides the mode and keeps
        // Modificar disabled. Since Modificar is the only way to reach mode 4, such a user cannot
        // enter edit mode.
        if (!reutil.Permiso.ok(693)&&!reutil.Permiso.ok(1125))modifyButton.setEnabled(false);
    }
    
    /**
     * Rebuilds the tax table from purchaseRecord.taxLines, one row per Discount in list order, so
     * a row index equals a list index for removeTaxLine.
     */
    private void fillTaxTable() {
        reutil.Informe taxTableData = new reutil.Informe();
        for (int i = 0; i < document.purchaseRecord.taxLines.size(); i++) {
            facturacion.ent.Discount disc = (facturacion.ent.Discount) document.purchaseRecord.taxLines.get(i);
            
            // A rate of zero or below leaves the Tasa cell empty (null); for example, a line with
            // rate 0 shows no percentage.
            BigDecimal taxRate = null;
            if (disc.rate.compareTo(BigDecimal.ZERO) > 0)
                taxRate = disc.rate;
            // Only fiscalCredit == 1 shows Sí; any other value shows no.
            String credit = "no";
            if (disc.fiscalCredit == 1) credit = "Sí";
            
            // This method always fills the fourth cell, titled $ Neto Afecto, with an empty
            // string.
            taxTableData.agregarComoFila(new Object[]{
                disc.siiCode,
                disc.kind,
                disc.name,
                "",
                taxRate,
                disc.amount,
                credit});
        }
        // Column 1 holds the raw kind, and these calls label the kinds 0 and 1 as Adicional and
        // Específico.
        taxTableData.reemplazar(1, "0", "Adicional");
        taxTableData.reemplazar(1, "1", "Específico");
        
        taxTableData.setTitulosColumnas(new String[]{
            "Código SII", "Tipo", "Nombre", "$ Neto Afecto",
            "Tasa(%)", "$ Impuesto", "da crédito?"
        });
        
        // align some columns to the right
        taxTableData.formatearCifras(new int[]{3,4,5});
        
        // One width per column, seven in all, matching the seven titles set above.
        int sizes[] = new int[]{
            11, 11, 35, 13, 9, 11, 10,
        };
        reutil.UtilI.fillTable(taxTable, sizes, taxTableData);
    }
    
    /**
     * Rebuilds the non-recoverable table from nonRecoverableEntries in list order, so row i is
     * entry i for removeNonRecoverable.
     */
    private void fillNonRecoverableTable() {
        reutil.Informe taxTableData = new reutil.Informe();
        for (int i = 0; i < document.purchaseRecord.nonRecoverableEntries.size(); i++) {
            facturacion.ent.Discount2 disc = (facturacion.ent.Discount2) document.purchaseRecord.nonRecoverableEntries.get(i);
            
            // Cause 3 shows the second label and 4 the third. Any other code, including the 1
            // written for the first choice, shows the first label.
            String cause = causeLabels[0];
            if (disc.cause==3)
                cause = causeLabels[1];
            else if (disc.cause==4)
                cause = causeLabels[2];
            
            taxTableData.agregarComoFila(new Object[]{cause, disc.amount});
        }
        
        taxTableData.setTitulosColumnas(new String[]{
            "Causa", "$ IVA no rec"});
        
        // align some columns to the right
        taxTableData.formatearCifras(new int[]{1});
        
        // Two widths for the two columns, cause and amount.
        int sizes[] = new int[]{
            65, 35
        };
        reutil.UtilI.fillTable(nonRecoverableTable, sizes, taxTableData);
    }
    
    /** Builds the form.
     */
    private void initComponents() {
        buttonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        modifyButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        tabs = new javax.swing.JTabbedPane();
        taxTotalsTab = new javax.swing.JPanel();
        taxTablePanel = new javax.swing.JPanel();
        taxScrollPane = new javax.swing.JScrollPane();
        taxTable = new javax.swing.JTable();
        taxActionPanel = new javax.swing.JPanel();
        taxButtonPanel = new javax.swing.JPanel();
        addTaxButton = new javax.swing.JButton();
        removeTaxButton = new javax.swing.JButton();
        taxTotalPanel = new javax.swing.JPanel();
        taxTotalField = new javax.swing.JTextField();
        taxTotalSignLabel = new javax.swing.JLabel();
        nonRecoverableTab = new javax.swing.JPanel();
        nonRecoverablePanel = new javax.swing.JPanel();
        nonRecoverableScrollPane = new javax.swing.JScrollPane();
        nonRecoverableTable = new javax.swing.JTable();
        nonRecoverableButtonPanel = new javax.swing.JPanel();
        nonRecoverableActionPanel = new javax.swing.JPanel();
        addNonRecoverableButton = new javax.swing.JButton();
        removeNonRecoverableButton = new javax.swing.JButton();
        observationLabel = new javax.swing.JLabel();
        fixedAssetTab = new javax.swing.JPanel();
        fixedAssetGroupPanel = new javax.swing.JPanel();
        fixedAssetNetLabel = new javax.swing.JLabel();
        fixedAssetNetField = new javax.swing.JTextField();
        fixedAssetVatLabel = new javax.swing.JLabel();
        fixedAssetVatSignLabel = new javax.swing.JLabel();
        fixedAssetNetSignLabel = new javax.swing.JLabel();
        fixedAssetVatField = new javax.swing.JTextField();
        fillAllButton = new javax.swing.JButton();
        tobaccoVehiclePanel = new javax.swing.JPanel();
        vehicleTaxLabel = new javax.swing.JLabel();
        vehicleTaxSignLabel = new javax.swing.JLabel();
        tobaccoLabel = new javax.swing.JLabel();
        cigarettesLabel = new javax.swing.JLabel();
        cigarsLabel = new javax.swing.JLabel();
        tobaccoSignLabel = new javax.swing.JLabel();
        cigarettesSignLabel = new javax.swing.JLabel();
        cigarsSignLabel = new javax.swing.JLabel();
        cigarsField = new javax.swing.JTextField();
        article3Label = new javax.swing.JLabel();
        article4Label = new javax.swing.JLabel();
        cigarettesField = new javax.swing.JTextField();
        tobaccoField = new javax.swing.JTextField();
        article64Label = new javax.swing.JLabel();
        vehicleTaxField = new javax.swing.JTextField();
        article5Label = new javax.swing.JLabel();

        // The close box disposes the dialog both through this setting and through windowClosing.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Información extra para Libro Compras");
        // The dialog listens to its own window events; windowClosing is the only callback with a
        // body.
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Alignment 1 is FlowLayout.CENTER, with the buttons spaced 10 pixels apart horizontally.
        buttonPanel.setLayout(new java.awt.FlowLayout(1, 10, 0));

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 288, 684, 36));

        taxTotalsTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        taxTablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Impuestos en el documento", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        taxTablePanel.setLayout(new java.awt.BorderLayout());

        // Placeholder four-column model; the constructor's fillTaxTable later passes this table to
        // UtilI.fillTable with the real rows.
        taxTable.setModel(new javax.swing.table.DefaultTableModel(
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
        taxScrollPane.setViewportView(taxTable);

        taxTablePanel.add(taxScrollPane, java.awt.BorderLayout.CENTER);

        taxActionPanel.setLayout(new java.awt.BorderLayout());

        taxButtonPanel.setLayout(new java.awt.FlowLayout(1, 5, 2));

        addTaxButton.setText("Agregar");
        addTaxButton.addActionListener(this);
        taxButtonPanel.add(addTaxButton);

        removeTaxButton.setText("Eliminar");
        removeTaxButton.addActionListener(this);
        taxButtonPanel.add(removeTaxButton);

        taxActionPanel.add(taxButtonPanel, java.awt.BorderLayout.WEST);

        taxTablePanel.add(taxActionPanel, java.awt.BorderLayout.SOUTH);

        taxTotalsTab.add(taxTablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, 648, 135));

        taxTotalPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        taxTotalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        taxTotalPanel.add(taxTotalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 9, 81, -1));

        taxTotalSignLabel.setText("$");
        taxTotalPanel.add(taxTotalSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 9, -1, -1));

        // This panel is made invisible by the constructor right after initComponents.
        taxTotalsTab.add(taxTotalPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(585, 189, 45, 18));

        // The order of addTab fixes the tab indexes: 0 for taxes, 1 for non-recoverable VAT, 2 for
        // fixed assets. save() selects index 1 when the VAT total is exceeded.
        tabs.addTab("Total Impuestos", taxTotalsTab);

        nonRecoverableTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        nonRecoverablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "IVA(s) no recuperable(s) en el documento", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        nonRecoverablePanel.setLayout(new java.awt.BorderLayout());

        // Placeholder model, replaced in the same way by fillNonRecoverableTable.
        nonRecoverableTable.setModel(new javax.swing.table.DefaultTableModel(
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
        nonRecoverableScrollPane.setViewportView(nonRecoverableTable);

        nonRecoverablePanel.add(nonRecoverableScrollPane, java.awt.BorderLayout.CENTER);

        nonRecoverableButtonPanel.setLayout(new java.awt.BorderLayout());

        nonRecoverableActionPanel.setLayout(new java.awt.FlowLayout(1, 5, 2));

        addNonRecoverableButton.setText("Agregar");
        addNonRecoverableButton.addActionListener(this);
        nonRecoverableActionPanel.add(addNonRecoverableButton);

        removeNonRecoverableButton.setText("Eliminar");
        removeNonRecoverableButton.addActionListener(this);
        nonRecoverableActionPanel.add(removeNonRecoverableButton);

        nonRecoverableButtonPanel.add(nonRecoverableActionPanel, java.awt.BorderLayout.WEST);

        nonRecoverablePanel.add(nonRecoverableButtonPanel, java.awt.BorderLayout.SOUTH);

        nonRecoverableTab.add(nonRecoverablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 630, 135));

        observationLabel.setText("Obs: NO indique IVA no recuperable por una factura a declarar fuera de plazo, eso es automático.");
        nonRecoverableTab.add(observationLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 189, -1, -1));

        tabs.addTab("IVA no recuperable", nonRecoverableTab);

        fixedAssetTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        fixedAssetGroupPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Activo Fijo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        fixedAssetGroupPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        fixedAssetNetLabel.setText("Neto Activo Fijo");
        fixedAssetGroupPanel.add(fixedAssetNetLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        fixedAssetNetField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Pressing Enter in the net field fires an action event, which actionPerformed routes to
        // computeFixedAssetVat. The VAT field has no such listener.
        fixedAssetNetField.addActionListener(this);
        fixedAssetGroupPanel.add(fixedAssetNetField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 27, 72, -1));

        fixedAssetVatLabel.setText("IVA Activo Fijo");
        fixedAssetGroupPanel.add(fixedAssetVatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        fixedAssetVatSignLabel.setText("$");
        fixedAssetGroupPanel.add(fixedAssetVatSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 54, -1, -1));

        fixedAssetNetSignLabel.setText("$");
        fixedAssetGroupPanel.add(fixedAssetNetSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 27, -1, -1));

        fixedAssetVatField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        fixedAssetGroupPanel.add(fixedAssetVatField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 54, 72, -1));

        fillAllButton.setText("todo");
        fillAllButton.addActionListener(this);
        fixedAssetGroupPanel.add(fillAllButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 81, -1, -1));

        fixedAssetTab.add(fixedAssetGroupPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 216, 117));

        tobaccoVehiclePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Tabacos y Vehículos Automóviles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        tobaccoVehiclePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        vehicleTaxLabel.setText("Imp.Vehículos Aut.");
        tobaccoVehiclePanel.add(vehicleTaxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));

        vehicleTaxSignLabel.setText("$");
        tobaccoVehiclePanel.add(vehicleTaxSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 108, -1, -1));

        tobaccoLabel.setText("Tabaco Elaborado");
        tobaccoVehiclePanel.add(tobaccoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));

        cigarettesLabel.setText("Cigarrillos");
        tobaccoVehiclePanel.add(cigarettesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));

        cigarsLabel.setText("Cigarros Puros");
        tobaccoVehiclePanel.add(cigarsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        tobaccoSignLabel.setText("$");
        tobaccoVehiclePanel.add(tobaccoSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 81, -1, -1));

        cigarettesSignLabel.setText("$");
        tobaccoVehiclePanel.add(cigarettesSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, -1, -1));

        cigarsSignLabel.setText("$");
        tobaccoVehiclePanel.add(cigarsSignLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, -1, -1));

        cigarsField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        tobaccoVehiclePanel.add(cigarsField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 27, 72, -1));

        article3Label.setText("(Art.3, DL 828)");
        tobaccoVehiclePanel.add(article3Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 27, -1, -1));

        article4Label.setText("(Art.4, DL 828)");
        tobaccoVehiclePanel.add(article4Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 54, -1, -1));

        cigarettesField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        tobaccoVehiclePanel.add(cigarettesField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 54, 72, -1));

        tobaccoField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        tobaccoVehiclePanel.add(tobaccoField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 81, 72, -1));

        article64Label.setText("(Art.64 (46), DL 824/74)");
        tobaccoVehiclePanel.add(article64Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 108, -1, -1));

        vehicleTaxField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        tobaccoVehiclePanel.add(vehicleTaxField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 108, 72, -1));

        article5Label.setText("(Art.5, DL 828)");
        tobaccoVehiclePanel.add(article5Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 81, -1, -1));

        fixedAssetTab.add(tobaccoVehiclePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 18, 369, 144));

        tabs.addTab("Activo Fijo y otros Impuestos", fixedAssetTab);

        mainPanel.add(tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 5, 675, 252));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 693, 324));

        // Sizes the dialog to the absolute-layout bounds of its content.
        pack();
    }
    
    /**
     * Single listener for all buttons and the net field. Each branch compares the event source by
     * identity and calls one handler; events from any other source do nothing.
     */
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (evt.getSource() == modifyButton) {
            enableEditing(evt);
        } else if (evt.getSource() == saveButton) {
            onSaveClicked(evt);
        } else if (evt.getSource() == cancelButton) {
            onCancelClicked(evt);
        } else if (evt.getSource()==addTaxButton) {
            addTaxLine(evt);
        } else if (evt.getSource()==removeTaxButton) {
            removeTaxLine(evt);
        } else if (evt.getSource() == addNonRecoverableButton) {
            addNonRecoverable(evt);
        } else if (evt.getSource() == removeNonRecoverableButton) {
            removeNonRecoverable(evt);
        } else if (evt.getSource() == fixedAssetNetField) {
            computeFixedAssetVat(evt);
        } else if (evt.getSource() == fillAllButton) {
            fillFixedAssetAmounts(evt);
        }
    }
    public void windowActivated(java.awt.event.WindowEvent evt) {
    }
    public void windowClosed(java.awt.event.WindowEvent evt) {
    }
    /**
     * Only events for this dialog close it.
     */
    public void windowClosing(java.awt.event.WindowEvent evt) {
        if (evt.getSource() == this) {
            closeWindow(evt);
        }
    }
    public void windowDeactivated(java.awt.event.WindowEvent evt) {
    }
    public void windowDeiconified(java.awt.event.WindowEvent evt) {
    }
    public void windowIconified(java.awt.event.WindowEvent evt) {
    }
    public void windowOpened(java.awt.event.WindowEvent evt) {
    }
    
    /**
     * Guardar; if any check in save fails, the dialog stays in mode 4 so the user can correct the
     * field and try again.
     */
    private void onSaveClicked(java.awt.event.ActionEvent evt) {
        save();
    }
    
    /**
     * Closes without calling DataAccess, so nothing from this session is stored by this path.
     */
    private void onCancelClicked(java.awt.event.ActionEvent evt) {
        setVisible(false);
        dispose();
    }
    
    /**
     * Validates the form and writes results into document.purchaseRecord in this order: fixed
     * asset, non-recoverable VAT total, other-tax totals, tobacco and vehicle amounts, then the
     * remote update. Each failed check shows a message and returns while mode stays 4. Values
     * written to the record before the failing step keep their new contents.
     */
    private void save() {
        // Pushes pending text-field edits before any text is read.
        reutil.UtilI.commitEdits(this);
        // save activo fijo
        document.purchaseRecord.fixedAssetNet = document.purchaseRecord.fixedAssetVat = BigDecimal.ZERO;
        // Zeroing first makes an empty net field mean no fixed asset.
        if (fixedAssetNetField.getText().length() > 0) {
            if (!reutil.Validador.esInt(fixedAssetNetField.getText(), 0)) {
                reutil.UtilI.showMessage(this, "Indique un correcto neto de ACTIVO FIJO");
                fixedAssetNetField.requestFocus();
                return;
            }
            if (!reutil.Validador.esInt(fixedAssetVatField.getText(), 0)) {
                reutil.UtilI.showMessage(this, "Indique un correcto iva de ACTIVO FIJO");
                fixedAssetVatField.requestFocus();
                return;
            }
            
            // Converted through long, so the stored amounts are whole numbers.
            document.purchaseRecord.fixedAssetNet = new BigDecimal(reutil.UtilI.getLong(fixedAssetNetField));
            document.purchaseRecord.fixedAssetVat = new BigDecimal(reutil.UtilI.getLong(fixedAssetVatField));
            
            // The fixed-asset net may not exceed the document net, and its VAT may not exceed the
            // document VAT. For example, a document net of 1000 with 1200 entered is refused.
            if (document.purchaseRecord.fixedAssetNet.compareTo(document.purchaseRecord.net)>0) {
                reutil.UtilI.showMessage(this, "Indique un correcto neto de ACTIVO FIJO, no puede ser superior al del documento.");
                fixedAssetNetField.requestFocus();
                return;
            }
            
            if (document.purchaseRecord.fixedAssetVat.compareTo(document.purchaseRecord.vat)>0) {
                reutil.UtilI.showMessage(this, "Indique un correcto iva de ACTIVO FIJO, no puede ser superior al del documento.");
                fixedAssetVatField.requestFocus();
                return;
            }
        } else if (fixedAssetVatField.getText().length() > 0) {
            reutil.UtilI.showMessage(this, "No puede indicar iva de ACTIVO FIJO sin indicar NETO");
            return;
        }
        // save non-recoverable iva
        document.purchaseRecord.nonRecoverableVat = 0;
        // The running sum is checked after each entry against the document VAT as a long. For
        // example, VAT 1900 with entries of 1000 and 1000 fails on the second entry (2000 > 1900)
        // and switches to tab index 1.
        for (int i=0; i<document.purchaseRecord.nonRecoverableEntries.size(); i++) {
            facturacion.ent.Discount2 disc = (facturacion.ent.Discount2) document.purchaseRecord.nonRecoverableEntries.get(i);
            document.purchaseRecord.nonRecoverableVat = document.purchaseRecord.nonRecoverableVat+disc.amount;
            if (document.purchaseRecord.nonRecoverableVat>document.purchaseRecord.vat.longValue()) {
                reutil.UtilI.showMessage(this, "El monto de IVA No Recuperable no puede ser superior al IVA del documento.");
                tabs.setSelectedIndex(1);
                return;
            }
        }
        
        // otherTaxes sums every tax line, and creditableTaxes sums only the lines with
        // fiscalCredit 1. For example, lines of 500 with credit and 300 without give 800 and 500.
        document.purchaseRecord.otherTaxes = BigDecimal.ZERO;
        document.purchaseRecord.creditableTaxes = BigDecimal.ZERO;
        for (int i=0; i<document.purchaseRecord.taxLines.size(); i++) {
            facturacion.ent.Discount disc = (facturacion.ent.Discount) document.purchaseRecord.taxLines.get(i);
            document.purchaseRecord.otherTaxes = document.purchaseRecord.otherTaxes.add(disc.amount);
            if (disc.fiscalCredit==1)
                document.purchaseRecord.creditableTaxes = document.purchaseRecord.creditableTaxes.add(disc.amount);
        }
        
        // Reset so that a blank field stores 0; each non-blank field must pass esInt before it is
        // read.
        document.purchaseRecord.cigars = document.purchaseRecord.cigarettes = document.purchaseRecord.processedTobacco = document.purchaseRecord.vehicleTax = 0;
        
        if (cigarsField.getText().length()>0) {
            if (!reutil.Validador.esInt(cigarsField.getText(), 0)) {
                reutil.UtilI.showMessage(this, "Indique un correcto valor en CIGARROS PUROS");
                cigarsField.requestFocus();
                return;
            }
            document.purchaseRecord.cigars = reutil.UtilI.getLong(cigarsField);
        }

        if (cigarettesField.getText().length()>0) {
            if (!reutil.Validador.esInt(cigarettesField.getText(), 0)) {
                reutil.UtilI.showMessage(this, "Indique un correcto valor en CIGARRILLOS");
                cigarettesField.requestFocus();
                return;
            }
            document.purchaseRecord.cigarettes = reutil.UtilI.getLong(cigarettesField);
        }

        if (tobaccoField.getText().length()>0) {
            if (!reutil.Validador.esInt(tobaccoField.getText(), 0)) {
                reutil.UtilI.showMessage(this, "Indique un correcto valor en TABACO ELABORADO");
                tobaccoField.requestFocus();
                return;
            }
            document.purchaseRecord.processedTobacco = reutil.UtilI.getLong(tobaccoField);
        }

        if (vehicleTaxField.getText().length()>0) {
            if (!reutil.Validador.esInt(vehicleTaxField.getText(), 0)) {
                reutil.UtilI.showMessage(this, "Indique un correcto valor en Impuesto Vehículos Automóviles");
                vehicleTaxField.requestFocus();
                return;
            }
            document.purchaseRecord.vehicleTax = reutil.UtilI.getLong(vehicleTaxField);
        }
        
        // store the purchase record
        try {
            // Stores the record under the invoice key with the current session. Any exception is
            // shown to the user and leaves the dialog in edit mode.
            facturacion.app.AppContext.DataAccess.updatePurchaseRecord(
                    facturacion.app.AppContext.Session,
                    document.getKey(),
                    document.purchaseRecord);
        } catch (Exception ex) {
            reutil.UtilI.showError(this, ex);
            return;
        }
        
        // Reached only after the store succeeds.
        savedRecord = document.purchaseRecord.copy();
        
        // Back to view mode: the fields become read-only, and Modificar becomes usable again if
        // the permission check allows it.
        mode = 2;
        updateControls();
    }
    
    /**
     * Returns the working copy's record, including any changes made in the dialog, whether or not
     * they were saved.
     */
    public facturacion.ent.PurchaseRecord getPurchaseRecord() {
        return document.purchaseRecord;
    }
    
    /**
     * Called from windowClosing, with the same effect as Cancelar.
     */
    private void closeWindow(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    /**
     * Asks for a cause and then an amount, and appends a Discount2 entry; stopping at either step
     * adds nothing.
     */
    private void addNonRecoverable(java.awt.event.ActionEvent evt) {
        reutil.VObtCualquierCosa dlg = new reutil.VObtCualquierCosa(this, true, causeLabels);
        // -1 means no label was chosen.
        if (dlg.getISel()==-1) return;
        
        int cause;
        // Index 0 becomes cause 1, index 1 becomes cause 3, and index 2 becomes cause 4.
        if (dlg.getISel()==0)
            cause = 1;
        else if (dlg.getISel()==1)
            cause = 3;
        else
            cause = 4;
        
        String initial = "";
        // The first entry is pre-filled with the whole document VAT, formatted by
        // getCifraConPuntos; later entries start empty.
        if (document.purchaseRecord.nonRecoverableEntries.size()==0) {
            initial = reutil.Util.getCifraConPuntos(document.purchaseRecord.vat);
        }
        long amount = reutil.UtilI.askLong(this, "$ IVA no recuperable", initial, 1);
        
        // Zero or negative amounts are ignored.
        if (amount<=0) return;
        
        facturacion.ent.Discount2 disc = new facturacion.ent.Discount2(cause, amount);
        document.purchaseRecord.nonRecoverableEntries.add(disc);
        
        // Redraws the table, then recomputes the button states.
        fillNonRecoverableTable();
        updateControls();
    }
    
    /**
     * Removes the entry at the selected row, relying on rows and list entries sharing the same
     * order.
     */
    private void removeNonRecoverable(java.awt.event.ActionEvent evt) {
        int row = nonRecoverableTable.getSelectedRow();
        document.purchaseRecord.nonRecoverableEntries.remove(row);
        fillNonRecoverableTable();
        updateControls();
    }

    /**
     * Lets the user pick a tax and gets its value from a dialog chosen by tax kind. The resulting
     * line is appended to taxLines.
     */
    private void addTaxLine(java.awt.event.ActionEvent evt) {
        // select the tax
        TaxSelectDialog2 dlg = new TaxSelectDialog2(this, true);

        // No tax chosen, so nothing changes.
        if (dlg.getSelectedTax() == null) return;

        facturacion.ent.Tax tax = dlg.getSelectedTax();

        // Starting line built from the tax; the value dialog receives it and returns the filled
        // line.
        facturacion.ent.Discount taxLine = new facturacion.ent.Discount(tax);
        
        if (tax.kind==facturacion.ent.Tax.ADDITIONAL) {
            // additional tax: ask for the value using the net of the document lines for this tax
            TaxValueDialog dlg2 = new TaxValueDialog(this, true,
                tax.getName(), 
                facturacion.ent.DocumentLine.netForTax(document.lines,
                tax.code), taxLine);

            // A null result adds nothing; the message goes only to standard output.
            if (dlg2.getResult() == null) {
                System.out.println("null");
                return;
            }
            taxLine = dlg2.getResult();
        } else {
            // other taxes: ask for the value directly
            SpecificTaxDialog dlg2 = new SpecificTaxDialog(this, true, 
                    tax.getName(), taxLine);
            if (dlg2.getResult()==null) {
                System.out.println("null");
                return;
            }
            taxLine = dlg2.getResult();
        }
        // Appended at the end, so it becomes the last table row.
        document.purchaseRecord.taxLines.add(taxLine);
        
        fillTaxTable();
        updateControls();
    }
    
    /**
     * Uses the same row-equals-index rule as removeNonRecoverable.
     */
    private void removeTaxLine(java.awt.event.ActionEvent evt) {
        int row = taxTable.getSelectedRow();
        document.purchaseRecord.taxLines.remove(row);
        fillTaxTable();
        updateControls();
    }
    
    private void enableEditing(java.awt.event.ActionEvent evt) {
        mode = 4;
        updateControls();
    }
    
    /**
     * Components created by initComponents; each one is null until the constructor has called it.
     */
    private javax.swing.JButton addNonRecoverableButton;
    private javax.swing.JButton removeNonRecoverableButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton modifyButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JButton fillAllButton;
    private javax.swing.JTextField fixedAssetVatField;
    private javax.swing.JTextField fixedAssetNetField;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton addTaxButton;
    private javax.swing.JButton removeTaxButton;
    private javax.swing.JTextField taxTotalField;
    private javax.swing.JTextField vehicleTaxField;
    private javax.swing.JTextField tobaccoField;
    private javax.swing.JTable taxTable;
    private javax.swing.JTextField cigarettesField;
    private javax.swing.JTextField cigarsField;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane nonRecoverableScrollPane;
    private javax.swing.JPanel tobaccoVehiclePanel;
    private javax.swing.JTable nonRecoverableTable;
    private javax.swing.JScrollPane taxScrollPane;
    private javax.swing.JPanel taxActionPanel;
    private javax.swing.JLabel fixedAssetNetLabel;
    private javax.swing.JPanel fixedAssetTab;
    private javax.swing.JPanel taxTotalPanel;
    private javax.swing.JPanel nonRecoverableButtonPanel;
    private javax.swing.JLabel taxTotalSignLabel;
    private javax.swing.JPanel taxButtonPanel;
    private javax.swing.JPanel taxTotalsTab;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel nonRecoverablePanel;
    private javax.swing.JLabel tobaccoSignLabel;
    private javax.swing.JLabel fixedAssetNetSignLabel;
    private javax.swing.JLabel cigarettesSignLabel;
    private javax.swing.JLabel fixedAssetVatSignLabel;
    private javax.swing.JLabel observationLabel;
    private javax.swing.JPanel nonRecoverableActionPanel;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JLabel fixedAssetVatLabel;
    private javax.swing.JPanel fixedAssetGroupPanel;
    private javax.swing.JLabel vehicleTaxLabel;
    private javax.swing.JLabel tobaccoLabel;
    private javax.swing.JLabel cigarsLabel;
    private javax.swing.JLabel vehicleTaxSignLabel;
    private javax.swing.JPanel nonRecoverableTab;
    private javax.swing.JLabel cigarsSignLabel;
    private javax.swing.JPanel taxTablePanel;
    private javax.swing.JLabel cigarettesLabel;
    private javax.swing.JLabel article64Label;
    private javax.swing.JLabel article3Label;
    private javax.swing.JLabel article4Label;
    private javax.swing.JLabel article5Label;
    
    /**
     * Triggered by Enter in the net field. It fills the VAT field with VAT_RATE percent of the
     * net, computed by Util.percentOf. Non-integer text leaves the VAT field unchanged.
     */
    private void computeFixedAssetVat(java.awt.event.ActionEvent evt) {
        // Commit first so that the typed net is the value that gets read.
        reutil.UtilI.commitEdits(this);
        if (!reutil.Validador.esInt(fixedAssetNetField.getText(), 0)) return;
        long iva = reutil.Util.percentOf(reutil.UtilI.getLong(fixedAssetNetField), facturacion.ent.DocumentTypes.VAT_RATE);
        fixedAssetVatField.setText(""+iva);
    }
    
    /**
     * Copies the document's full net and VAT as whole numbers, which exactly meet the upper limits
     * checked in save().
     */
    private void fillFixedAssetAmounts(java.awt.event.ActionEvent evt) {
        fixedAssetNetField.setText(""+document.purchaseRecord.net.longValue());
        fixedAssetVatField.setText(""+document.purchaseRecord.vat.longValue());
    }
    
}
