package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.ent.GoalEntry;
import facturacion.ent.Seller;
import facturacion.app.AppContext;
import reutil.Fecha;
import reutil.VObtMes;
import reutil.Mes;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

public class SalesGoalsDialog extends JDialog
                              implements ActionListener, MouseListener {
    /**
     * @see loadedMonth
     */
    private Mes selectedMonth;
    /**
     * Month whose goals are in the tables, set only after a successful loadGoals. All edits use
     * it, so picking another month without querying cannot redirect them.
     */
    private Mes loadedMonth;
    /**
     * Null until the first successful query. Export, add and copy stay disabled while it is null.
     */
    private Informe goalsData;

    public SalesGoalsDialog(JFrame f, boolean modal) {
        super(f, modal);
        initComponents();
        // Starts at the current month, but nothing is loaded until the query button is pressed.
        selectedMonth = new Mes(new Fecha().mes, new Fecha().año);
        monthField.setText(""+selectedMonth);
        // Delete and edit depend on the row selection, so button states are recomputed whenever it
        // settles.
        goalsTable.getSelectionModel().addListSelectionListener(new SelectionRefreshListener(this));
        updateButtonStates();
        UtilI.showCentered(this);
    }

    /**
     * Enables buttons by loaded data and selection first, then narrows them by permission. Export
     * is never disabled by permission.
     */
    void updateButtonStates() {
        exportButton.setEnabled(goalsData != null);
        addSellerButton.setEnabled(goalsData != null);
        copyButton.setEnabled(goalsData != null);
        int selected = goalsTable.getSelectedRow();
        deleteButton.setEnabled(selected != -1);
        editGoalButton.setEnabled(selected != -1);
        // Permission 125 keeps the states set above.
        if (Permiso.ok(125)) return;
        // With only permission 124, months before the current one are read-only.
        if (Permiso.ok(124)) {
            // meses anteriores al actual: solo lectura
            if (loadedMonth != null) {
                // limite is the first day of the current month and dolomite the first day of the
                // loaded month. Example: in month 6, a loaded month 5 of the same year compares
                // lower and is locked. A loaded month 6 is equal and stays editable.
                Fecha limite = new Fecha();
                limite.dia = 1;
                Fecha dolomite = new Fecha(1, loadedMonth.numero, loadedMonth.ano);
                if (dolomite.compareTo(limite) < 0) {
                    copyButton.setEnabled(false);
                    addSellerButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                    editGoalButton.setEnabled(false);
                }
            }
            return;
        }
        // sin permiso: no editar, no agregar, etc
        copyButton.setEnabled(false);
        addSellerButton.setEnabled(false);
        deleteButton.setEnabled(false);
        editGoalButton.setEnabled(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        rootPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        filterPanel = new javax.swing.JPanel();
        pickMonthButton = new javax.swing.JButton();
        monthField = new javax.swing.JTextField();
        queryPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        monthLabel = new javax.swing.JLabel();
        sellersScroll = new javax.swing.JScrollPane();
        sellersTable = new javax.swing.JTable();
        goalsPanel = new javax.swing.JPanel();
        goalsScroll = new javax.swing.JScrollPane();
        goalsTable = new javax.swing.JTable();
        goalButtonPanel = new javax.swing.JPanel();
        copyButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addSellerButton = new javax.swing.JButton();
        editGoalButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Metas Mensuales para Vendedores");

        rootPanel.setPreferredSize(new java.awt.Dimension(766, 521));
        rootPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setAlignmentX(0.0F);
        optionsPanel.setAlignmentY(0.0F);
        optionsPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 150));
        optionsPanel.setMinimumSize(new java.awt.Dimension(738, 155));
        optionsPanel.setPreferredSize(new java.awt.Dimension(738, 132));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        pickMonthButton.setText("...");
        pickMonthButton.addActionListener(this);
        filterPanel.add(pickMonthButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 18, -1, -1));

        monthField.setEditable(false);
        filterPanel.add(monthField, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 18, 162, -1));

        queryPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        queryPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        queryPanel.add(exportButton);

        filterPanel.add(queryPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 72, 387, 27));

        monthLabel.setText("Mes");
        filterPanel.add(monthLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

        optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

        sellersScroll.setPreferredSize(new java.awt.Dimension(230, 402));

        sellersTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        sellersScroll.setViewportView(sellersTable);

        optionsPanel.add(sellersScroll, java.awt.BorderLayout.EAST);

        rootPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        goalsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Metas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        goalsPanel.setAlignmentX(0.0F);
        goalsPanel.setAlignmentY(0.0F);
        goalsPanel.setLayout(new java.awt.BorderLayout());

        goalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        goalsTable.addMouseListener(this);
        goalsScroll.setViewportView(goalsTable);

        goalsPanel.add(goalsScroll, java.awt.BorderLayout.CENTER);

        goalButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        copyButton.setText("Copiar Todo de Mes Anterior");
        copyButton.addActionListener(this);
        goalButtonPanel.add(copyButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        goalButtonPanel.add(deleteButton);

        addSellerButton.setText("Agregar Vendedor");
        addSellerButton.addActionListener(this);
        goalButtonPanel.add(addSellerButton);

        editGoalButton.setText("Modificar Meta");
        editGoalButton.addActionListener(this);
        goalButtonPanel.add(editGoalButton);

        goalsPanel.add(goalButtonPanel, java.awt.BorderLayout.SOUTH);

        rootPanel.add(goalsPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(rootPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == pickMonthButton)
            onPickMonth(ae);
        else if (ae.getSource() == queryButton)
            onQuery(ae);
        else if (ae.getSource() == exportButton)
            onExport(ae);
        else if (ae.getSource() == copyButton)
            onCopyPreviousMonth(ae);
        else if (ae.getSource() == deleteButton)
            onDeleteGoal(ae);
        else if (ae.getSource() == addSellerButton)
            onAddSeller(ae);
        else if (ae.getSource() == editGoalButton)
            onEditGoal(ae);
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        if (me.getSource() == goalsTable)
            onTableClicked(me);
    }

    @Override
    public void mouseEntered(MouseEvent me) { }

    @Override
    public void mouseExited(MouseEvent me) { }

    @Override
    public void mousePressed(MouseEvent me) { }

    @Override
    public void mouseReleased(MouseEvent me) { }

    private void onTableClicked(MouseEvent me) {
    }

    /**
     * Reachable only with goalsData loaded, since the button is disabled while it is null.
     */
    private void onExport(ActionEvent ae) {
        try {
            goalsData.exportar(this, "Informe_MetasVendedores.html");
        }
        catch (Exception e) {
            UtilI.showError(this, e);
        }
    }

    private void onPickMonth(ActionEvent ae) {
        VObtMes monthPicker =
            new VObtMes(this, true, selectedMonth);
        // A null month means the picker was cancelled, and the field keeps its month.
        if (monthPicker.get() == null) return;
        selectedMonth = monthPicker.get();
        monthField.setText(""+selectedMonth);
    }

    private void onQuery(ActionEvent ae) {
        loadGoals();
    }

    /**
     * Loads the picked month. goalsData changes only on success, and loadedMonth is updated last,
     * after both tables are filled.
     */
    private void loadGoals() {
        if (selectedMonth == null) {
            UtilI.showWarning(this, "Indique el MES");
            return;
        }
        try {
            goalsData = AppContext.ReportService.getSalesGoals(AppContext.Session, 0, selectedMonth);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // Column widths for the goals table. Each width set sums to 100.
        int fips[] = { 11, 78, 11 };
        UtilI.fillTable(goalsTable, fips, goalsData);
        // Requests a view position far below the top, aiming at the last rows.
        goalsScroll.getViewport().setViewPosition(new java.awt.Point(0,1000000));

        // The sellers table shows the summary of the same data.
        int sfips[] = { 60, 40 };
        UtilI.fillTable(sellersTable, sfips,
                     goalsData.getInfTotales());
        loadedMonth = selectedMonth;
        updateButtonStates();
    }

    /**
     * Refreshes the already loaded month after a change. selectedMonth is not read, so a month
     * that was picked but not queried stays unloaded.
     */
    private void reloadGoals() {
        try {
            goalsData = AppContext.ReportService.getSalesGoals(AppContext.Session, 0, loadedMonth);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        int fips[] = { 11, 78, 11 };
        UtilI.fillTable(goalsTable, fips, goalsData);
        goalsScroll.getViewport().setViewPosition(new java.awt.Point(0,1000000));

        int sfips[] = { 60, 40 };
        UtilI.fillTable(sellersTable, sfips,
                     goalsData.getInfTotales());
        updateButtonStates();
    }

    private void onAddSeller(ActionEvent ae) {
        SellerSelectionDialog sd =
            new SellerSelectionDialog(this, true);
        if (sd.getSelected() == null) return;
        Seller s = (Seller) sd.getSelected();
        // A null answer means the prompt was dismissed and nothing is added.
        Long supposedGoal = UtilI.askLong(this, "Meta($)?", null, 0L);
        if (supposedGoal == null) return;
        GoalEntry ge = new GoalEntry();
        ge.sellerId = s.person.id;
        ge.amount = supposedGoal;
        // The goal is filed under the loaded month, not the picked one.
        Mes ym = loadedMonth;
        ge.month = ym.numero;
        ge.year = ym.ano;
        try {
            AppContext.DataAccess.addGoal(AppContext.Session, ge);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        reloadGoals();
    }

    private void onDeleteGoal(ActionEvent ae) {
        // Asks for confirmation before reading the selection. The button is enabled only while a
        // row is selected.
        if (!UtilI.confirm(this, "Está seguro de eliminar la meta seleccionada?"))
            return;
        int selection = goalsTable.getSelectedRow();
        int goalId = goalsData.getExtraInt(selection, "id");
        try {
            AppContext.DataAccess.deleteGoal(AppContext.Session,
                    loadedMonth.numero,
                    loadedMonth.ano,
                    goalId);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        reloadGoals();
    }

    private void onEditGoal(ActionEvent ae) {
        int selection = goalsTable.getSelectedRow();
        // The prompt starts from the value in column 2 of the selected row.
        Long reuoneDecimal = UtilI.askLong(this, "Meta($)?", ""+goalsData.getInt(selection, 2), 0L);
        if (reuoneDecimal == null) return;
        GoalEntry ge = new GoalEntry();
        ge.sellerId = goalsData.getExtraInt(selection, "id");
        ge.amount = reuoneDecimal;
        Mes ym = loadedMonth;
        ge.month = ym.numero;
        ge.year = ym.ano;
        try {
            AppContext.DataAccess.updateGoal(AppContext.Session, ge);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        reloadGoals();
    }

    private void onCopyPreviousMonth(ActionEvent ae) {
        // The server copies into the loaded month, and the tables are reloaded afterwards.
        Mes ym = loadedMonth;
        try {
            AppContext.DataAccess.copyPreviousMonthGoals(AppContext.Session,
                    ym.numero,
                    ym.ano);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        reloadGoals();
    }

    // Variables declaration
    private javax.swing.JButton addSellerButton;
    private javax.swing.JButton copyButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton editGoalButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JPanel goalButtonPanel;
    private javax.swing.JPanel goalsPanel;
    private javax.swing.JScrollPane goalsScroll;
    private javax.swing.JTable goalsTable;
    private javax.swing.JLabel monthLabel;
    private javax.swing.JTextField monthField;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JButton pickMonthButton;
    private javax.swing.JPanel queryPanel;
    private javax.swing.JButton queryButton;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JScrollPane sellersScroll;
    private javax.swing.JTable sellersTable;
    // End of variables declaration

}
