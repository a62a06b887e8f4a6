/*
 * Lists consumption vouchers that match up to five optional filters: issue period, warehouse, cost
 * center, and two employees held in `bodeguero` and `quienRetira`. Each filter has a picker button
 * that stores an entity in a field and checks its checkbox. Each checkbox listener unchecks its
 * box while the matching field is still null, and search relies on that when it reads the fields.
 * Consultar turns the checked filters into arguments for ReportService.listConsumptionVouchers,
 * keeps the resulting report in `vales`, and fills the results and totals tables from it. Exportar
 * writes that report to HTML, and a double click on a row opens that voucher.
 */
package facturacion.cliente;

import reutil.UtilI;

public class ConsumptionVoucherListDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, java.awt.event.ItemListener, java.awt.event.KeyListener, java.awt.event.MouseListener {

    // fields


    private facturacion.ent.Warehouse bodega;
    /**
     * Filter values, this one and its neighbours, stay null until their picker returns a choice;
     * search reads a field only when its checkbox is checked.
     */
    private facturacion.ent.CostCenter obra;
    private reutil.Periodo periodo;
    private facturacion.ent.Employee bodeguero;
    private facturacion.ent.Employee quienRetira;
    /**
     * Last report loaded by search. While it is null, Exportar stays disabled and double clicks on
     * the table are ignored.
     */
    private reutil.Informe vales;

    // UI Components
    private javax.swing.JButton btnBodega;
    private javax.swing.JButton btnBodeguero;
    private javax.swing.JButton btnObra;
    private javax.swing.JButton btnConsultar;
    private javax.swing.JButton btnExportar;
    private javax.swing.JButton btnPeriodo;
    private javax.swing.JButton btnQuienRetira;
    private javax.swing.JCheckBox chkBodega;
    private javax.swing.JCheckBox chkBodeguero;
    private javax.swing.JCheckBox chkObra;
    private javax.swing.JCheckBox chkPeriodo;
    private javax.swing.JCheckBox chkQuienRetira;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel resultsPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JScrollPane optionsScroll;
    private javax.swing.JScrollPane resultsScroll;
    private javax.swing.JTable resultsTable;
    private javax.swing.JTable totalsTable;
    private javax.swing.JTextField txtBodega;
    private javax.swing.JTextField txtBodeguero;
    private javax.swing.JTextField txtObra;
    private javax.swing.JTextField txtPeriodo;
    private javax.swing.JTextField txtQuienRetira;


    // constructions

    public ConsumptionVoucherListDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        // initialize builds the components and ends by calling showWindow, so every setting,
        // including the warehouse lock, is in place before the dialog appears.
        initialize();
    }


    private void initialize() {
        buildUi();

        // Turns Exportar off at start, because no report has been loaded yet.
        this.updateButtons();

        // without the permission the listing is locked to the user's own warehouse
        if (!reutil.Permiso.ok(552)) {
            // If the user's warehouse cannot be looked up, the dialog is disposed and never shown,
            // instead of opening without the restriction.
            try {
                this.bodega = facturacion.app.AppContext.DataAccess.findWarehouseByUser(facturacion.app.AppContext.Session,
                        facturacion.app.AppContext.Session.nick);
            } catch (Exception exception) {
                UtilI.showError(this, exception);

                this.setVisible(false);
                this.dispose();

                return;
            }

            // When no warehouse is linked to the user, the warehouse filter stays open to pick, so
            // the lock applies only when a match is found.
            if (this.bodega != null) {
                this.txtBodega.setText(this.bodega.name);

                // Checking the box before disabling both it and its picker fixes the filter, so
                // every search passes this warehouse's id.
                this.chkBodega.setSelected(true);
                this.chkBodega.setEnabled(false);
                this.btnBodega.setEnabled(false);
            }
        }

        // Reached only on the normal path; the early return after a lookup failure skips it.
        UtilI.showWindow(this);
    }


    // private members

    private void updateButtons() {
        // Exportar is enabled only once search has stored a report. This runs at startup, after
        // each successful search and on each key release in the results table.
        this.btnExportar.setEnabled(this.vales != null);
    }


    /**
     * Creates every component before configuring any of them, then registers this dialog as the
     * listener. Events are dispatched by comparing the source in actionPerformed,
     * itemStateChanged, keyReleased and mouseClicked.
     */
    private void buildUi() {
        this.mainPanel = new javax.swing.JPanel();
        this.optionsPanel = new javax.swing.JPanel();
        this.optionsScroll = new javax.swing.JScrollPane();
        this.totalsTable = new javax.swing.JTable();
        this.filterPanel = new javax.swing.JPanel();
        this.btnQuienRetira = new javax.swing.JButton();
        this.btnBodeguero = new javax.swing.JButton();
        this.txtBodeguero = new javax.swing.JTextField();
        this.btnPeriodo = new javax.swing.JButton();
        this.txtPeriodo = new javax.swing.JTextField();
        this.txtQuienRetira = new javax.swing.JTextField();
        this.chkBodeguero = new javax.swing.JCheckBox();
        this.chkQuienRetira = new javax.swing.JCheckBox();
        this.chkPeriodo = new javax.swing.JCheckBox();
        this.btnConsultar = new javax.swing.JButton();
        this.btnExportar = new javax.swing.JButton();
        this.txtObra = new javax.swing.JTextField();
        this.btnObra = new javax.swing.JButton();
        this.chkObra = new javax.swing.JCheckBox();
        this.chkBodega = new javax.swing.JCheckBox();
        this.txtBodega = new javax.swing.JTextField();
        this.btnBodega = new javax.swing.JButton();
        this.resultsPanel = new javax.swing.JPanel();
        this.resultsScroll = new javax.swing.JScrollPane();
        this.resultsTable = new javax.swing.JTable();

        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Listado de Vales de Consumo");

        this.mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        this.mainPanel.setLayout(new java.awt.BorderLayout());

        this.optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        this.optionsPanel.setPreferredSize(new java.awt.Dimension(484, 220));
        this.optionsPanel.setLayout(new java.awt.BorderLayout());

        this.optionsScroll.setPreferredSize(new java.awt.Dimension(235, 402));

        // The table starts with an empty model; its content comes from fillTable in search.
        this.totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        this.optionsScroll.setViewportView(this.totalsTable);

        this.optionsPanel.add(this.optionsScroll, java.awt.BorderLayout.EAST);

        // Each filter sits on a fixed row: period at y 9, warehouse at 36, cost center at 63,
        // `bodeguero` at 90 and `quienRetira` at 117. The checkbox is at x 9 and the text field at
        // x 135. Each 243-wide field ends at 378, where its picker button is placed; the 171-wide
        // period field ends at 306, where the period button sits.
        this.filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        this.btnQuienRetira.setText("...");
        this.btnQuienRetira.addActionListener(this);
        this.filterPanel.add(this.btnQuienRetira, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 117, -1, -1));

        this.btnBodeguero.setText("...");
        this.btnBodeguero.addActionListener(this);
        this.filterPanel.add(this.btnBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 90, -1, -1));

        // Text fields are read-only, so they change only through the pickers and always show the
        // chosen entity.
        this.txtBodeguero.setEditable(false);
        this.filterPanel.add(this.txtBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 243, -1));

        this.btnPeriodo.setText("...");
        this.btnPeriodo.addActionListener(this);
        this.filterPanel.add(this.btnPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 9, -1, -1));

        this.txtPeriodo.setEditable(false);
        this.filterPanel.add(this.txtPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        this.txtQuienRetira.setEditable(false);
        this.filterPanel.add(this.txtQuienRetira, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 243, -1));

        this.chkBodeguero.setText("Bodeguero");
        this.chkBodeguero.addItemListener(this);
        this.filterPanel.add(this.chkBodeguero, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        this.chkPeriodo.setText("Período Emisión");
        this.chkPeriodo.addItemListener(this);
        this.filterPanel.add(this.chkPeriodo, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        this.chkQuienRetira.setText("Quien Retira");
        this.chkQuienRetira.addItemListener(this);
        this.filterPanel.add(this.chkQuienRetira, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        this.btnConsultar.setText("Consultar");
        this.btnConsultar.addActionListener(this);
        // Consultar and Exportar share the row at y 162, below the filters.
        this.filterPanel.add(this.btnConsultar, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 162, -1, -1));

        this.btnExportar.setText("Exportar");
        this.btnExportar.addActionListener(this);
        this.filterPanel.add(this.btnExportar, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 162, -1, -1));

        this.txtObra.setEditable(false);
        this.filterPanel.add(this.txtObra, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 243, -1));

        this.btnObra.setText("...");
        this.btnObra.addActionListener(this);
        this.filterPanel.add(this.btnObra, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 63, -1, -1));

        this.chkObra.setText("Obra");
        this.chkObra.addItemListener(this);
        this.filterPanel.add(this.chkObra, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        this.chkBodega.setText("Bodega");
        this.chkBodega.addItemListener(this);
        this.filterPanel.add(this.chkBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        this.txtBodega.setEditable(false);
        this.filterPanel.add(this.txtBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 243, -1));

        this.btnBodega.setText("...");
        this.btnBodega.addActionListener(this);
        this.filterPanel.add(this.btnBodega, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 36, -1, -1));

        this.optionsPanel.add(this.filterPanel, java.awt.BorderLayout.WEST);

        this.mainPanel.add(this.optionsPanel, java.awt.BorderLayout.NORTH);

        this.resultsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Vales de Consumo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        this.resultsPanel.setLayout(new java.awt.BorderLayout());

        this.resultsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Key and mouse events on the results table reach onTableKey and onTableDoubleClick
        // through keyReleased and mouseClicked.
        this.resultsTable.addKeyListener(this);
        this.resultsTable.addMouseListener(this);
        this.resultsScroll.setViewportView(this.resultsTable);

        this.resultsPanel.add(this.resultsScroll, java.awt.BorderLayout.CENTER);

        this.mainPanel.add(this.resultsPanel, java.awt.BorderLayout.CENTER);

        this.getContentPane().add(this.mainPanel, java.awt.BorderLayout.CENTER);

        this.pack();
    }


    /**
     * Sends each button to its handler by identity; any other source is ignored.
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
        if (actionEvent.getSource() == this.btnQuienRetira) {
            this.selectQuienRetira(actionEvent);
        } else if (actionEvent.getSource() == this.btnBodeguero) {
            this.selectBodeguero(actionEvent);
        } else if (actionEvent.getSource() == this.btnPeriodo) {
            this.selectPeriodo(actionEvent);
        } else if (actionEvent.getSource() == this.btnConsultar) {
            this.search(actionEvent);
        } else if (actionEvent.getSource() == this.btnExportar) {
            this.exportReport(actionEvent);
        } else if (actionEvent.getSource() == this.btnObra) {
            this.selectObra(actionEvent);
        } else if (actionEvent.getSource() == this.btnBodega) {
            this.selectBodega(actionEvent);
        }
    }


    /**
     * Every change of a checkbox, checking or unchecking, goes to a guard that clears the box
     * again if its entity is still null.
     */
    @Override
    public void itemStateChanged(java.awt.event.ItemEvent itemEvent) {
        if (itemEvent.getSource() == this.chkBodeguero) {
            this.onBodegueroToggled(itemEvent);
        } else if (itemEvent.getSource() == this.chkPeriodo) {
            this.onPeriodoToggled(itemEvent);
        } else if (itemEvent.getSource() == this.chkQuienRetira) {
            this.onQuienRetiraToggled(itemEvent);
        } else if (itemEvent.getSource() == this.chkObra) {
            this.onObraToggled(itemEvent);
        } else if (itemEvent.getSource() == this.chkBodega) {
            this.onBodegaToggled(itemEvent);
        }
    }


    @Override
    public void keyPressed(java.awt.event.KeyEvent keyEvent) {
    }


    /**
     * Only key releases on the results table are handled, and they only refresh the Exportar
     * state.
     */
    @Override
    public void keyReleased(java.awt.event.KeyEvent keyEvent) {
        if (keyEvent.getSource() == this.resultsTable) {
            this.onTableKey(keyEvent);
        }
    }


    @Override
    public void keyTyped(java.awt.event.KeyEvent keyEvent) {
    }


    @Override
    public void mouseClicked(java.awt.event.MouseEvent mouseEvent) {
        // Every click on the table is forwarded; onTableDoubleClick drops all but double clicks.
        if (mouseEvent.getSource() == this.resultsTable) {
            this.onTableDoubleClick(mouseEvent);
        }
    }


    @Override
    public void mouseEntered(java.awt.event.MouseEvent mouseEvent) {
    }


    @Override
    public void mouseExited(java.awt.event.MouseEvent mouseEvent) {
    }


    @Override
    public void mousePressed(java.awt.event.MouseEvent mouseEvent) {
    }


    @Override
    public void mouseReleased(java.awt.event.MouseEvent mouseEvent) {
    }


    /**
     * The picker's result is read right after construction. A null result leaves the current
     * warehouse and checkbox unchanged. Otherwise the warehouse is stored before the box is
     * checked, so the toggle guard sees a non-null value and lets the check stand.
     */
    private void selectBodega(java.awt.event.ActionEvent actionEvent) {
        WarehouseSelectDialog dialog = new WarehouseSelectDialog(this, true);

        if (dialog.getResult() == null) {
            return;
        }

        this.bodega = (facturacion.ent.Warehouse) dialog.getResult();
        this.txtBodega.setText(this.bodega.name);

        this.chkBodega.setSelected(true);
    }


    /**
     * Stops the box from being checked by hand before a warehouse is chosen. Calling
     * setSelected(false) fires one more item event, which comes back here and changes nothing.
     */
    private void onBodegaToggled(java.awt.event.ItemEvent itemEvent) {
        if (this.bodega == null) {
            this.chkBodega.setSelected(false);
        }
    }


    /**
     * Same guard for the cost center, so search never reads `obra.id` while `obra` is null.
     */
    private void onObraToggled(java.awt.event.ItemEvent itemEvent) {
        if (this.obra == null) {
            this.chkObra.setSelected(false);
        }
    }


    /**
     * Same steps as the warehouse picker: cast the result to CostCenter, store it and show its
     * name, then check the box.
     */
    private void selectObra(java.awt.event.ActionEvent actionEvent) {
        CostCenterDialog2 dialog = new CostCenterDialog2(this, true);

        if (dialog.getResult() == null) {
            return;
        }

        this.obra = (facturacion.ent.CostCenter) dialog.getResult();
        this.txtObra.setText(this.obra.name);

        this.chkObra.setSelected(true);
    }


    /**
     * Guard for the `quienRetira` checkbox; it is unchecked while no employee has been picked.
     */
    private void onQuienRetiraToggled(java.awt.event.ItemEvent itemEvent) {
        if (this.quienRetira == null) {
            this.chkQuienRetira.setSelected(false);
        }
    }


    /**
     * A null from getSelectedEmployee keeps the earlier choice. The employee is stored before the
     * box is checked, so the guard does not undo the check.
     */
    private void selectQuienRetira(java.awt.event.ActionEvent actionEvent) {
        EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true);

        if (dialog.getSelectedEmployee() == null) {
            return;
        }

        this.quienRetira = dialog.getSelectedEmployee();
        this.txtQuienRetira.setText(this.quienRetira.name);

        this.chkQuienRetira.setSelected(true);
    }


    /**
     * Opens the clicked voucher. Single clicks, clicks before any search, and double clicks with
     * no selected row (index -1) all return early.
     */
    private void onTableDoubleClick(java.awt.event.MouseEvent mouseEvent) {
        if ((mouseEvent.getClickCount() != 2) || (this.vales == null)) {
            return;
        }
        
        final int selectedRow = this.resultsTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        // Uses the table's row index directly on the report, so table row i must match report row
        // i. Column 1 holds the voucher code as an Integer: a double click on row 3 opens the code
        // stored at vales.get(3, 1).
        final int codigo = (Integer) this.vales.get(selectedRow, 1);

        new ConsumptionVoucherDialog(this, false, codigo);
    }


    /**
     * Any key release only re-evaluates whether export is available.
     */
    private void onTableKey(java.awt.event.KeyEvent keyEvent) {
        this.updateButtons();
    }


    /**
     * Runs only while Exportar is enabled, which means a search has set `vales`. An export error
     * is shown to the user and does not propagate.
     */
    private void exportReport(java.awt.event.ActionEvent actionEvent) {
        try {
            this.vales.exportar(this, "Informe_ListadoValesConsumo.html");
        } catch (Exception exception) {
            UtilI.showError(this, exception);
        }
    }


    /**
     * Guard for `bodeguero`: its box cannot stay checked until an employee has been picked.
     */
    private void onBodegueroToggled(java.awt.event.ItemEvent itemEvent) {
        if (this.bodeguero == null) {
            this.chkBodeguero.setSelected(false);
        }
    }


    /**
     * Keeps the period box unchecked until a period has been chosen.
     */
    private void onPeriodoToggled(java.awt.event.ItemEvent itemEvent) {
        if (this.periodo == null) {
            this.chkPeriodo.setSelected(false);
        }
    }


    /**
     * The current period is passed in as the picker's starting value. A null result keeps the old
     * period, and the text field shows the period's string form.
     */
    private void selectPeriodo(java.awt.event.ActionEvent actionEvent) {
        reutil.VObtPeriodo dialog = new reutil.VObtPeriodo(this, null, this.periodo);
        if (dialog.get() == null) {
            return;
        }

        this.periodo = dialog.get();
        this.txtPeriodo.setText("" + this.periodo);

        this.chkPeriodo.setSelected(true);
    }


    /**
     * Each filter argument starts at -1, or null for the period, meaning the filter is not
     * applied; a checked box replaces it with its entity's key. Example: with only Obra checked
     * and a cost center whose id is 7, the call sends 7, null, -1, -1, -1.
     */
    private void search(java.awt.event.ActionEvent actionEvent) {
        reutil.Periodo periodo = null;
        int codigoBodega = -1;
        int codigoObra = -1;
        int codigoBodeguero = -1;
        int codigoQuienRetira = -1;

        // These reads rely on the toggle guards, which never let a box stay checked while its
        // entity is null.
        if (this.chkObra.isSelected()) {
            codigoObra = this.obra.id;
        }
        if (this.chkPeriodo.isSelected()) {
            periodo = this.periodo;
        }
        if (this.chkBodega.isSelected()) {
            codigoBodega = this.bodega.id;
        }
        // Employees are identified by `code`, while warehouse and cost center use `id`.
        if (this.chkBodeguero.isSelected()) {
            codigoBodeguero = this.bodeguero.code;
        }
        if (this.chkQuienRetira.isSelected()) {
            codigoQuienRetira = this.quienRetira.code;
        }

        // On failure the error is shown and the method returns, leaving the previous report and
        // both tables as they were.
        try {
            this.vales = facturacion.app.AppContext.ReportService.listConsumptionVouchers(facturacion.app.AppContext.Session,
                codigoObra, periodo, codigoBodega, codigoBodeguero, codigoQuienRetira);
        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;
        }

        // Seven widths, one for each result column in order.
        final int columnWidths [] = { 10, 9, 17, 17, 17, 17, 11 };
        UtilI.fillTable(this.resultsTable, columnWidths, this.vales);
        // scroll to the last row
        this.resultsScroll.getViewport().setViewPosition(new java.awt.Point(0, 1000000));

        final int totalsColumnWidths [] = { 60, 40 };
        // The totals table is filled from the report's totals, which have two columns.
        UtilI.fillTable(this.totalsTable, totalsColumnWidths, this.vales.getInfTotales());

        // Now that `vales` is set, Exportar is enabled.
        this.updateButtons();
    }


    /**
     * Same employee picker as the `quienRetira` filter, but it fills `bodeguero`. The employee is
     * stored before the box is checked, so the guard keeps the check.
     */
    private void selectBodeguero(java.awt.event.ActionEvent actionEvent) {
        EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true);

        if (dialog.getSelectedEmployee() == null) {
            return;
        }

        this.bodeguero = dialog.getSelectedEmployee();
        this.txtBodeguero.setText(this.bodeguero.name);

        this.chkBodeguero.setSelected(true);
    }


}
