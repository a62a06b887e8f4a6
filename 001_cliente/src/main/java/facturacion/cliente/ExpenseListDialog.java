/*
 * Shows a filtered list of expenses with a totals table, and lets the user export it, open one
 * expense, or print it. The dialog is its own action, item and mouse listener, and sends each
 * event to a handler chosen by which component fired it. Each filter is a stored value, a
 * read-only text field, a "..." chooser button and a checkbox. The item handlers clear a checkbox
 * while its value is null, so runQuery can read the value of any checked box. runQuery asks
 * ReportService for a reutil.Informe and keeps it in report, which the table click, export and
 * print handlers then read.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;

/**
 * The dialog registers itself as the listener on its own components. Each interface method
 * compares event.getSource() with the component fields, so a new control needs a registration in
 * initComponents and a branch in the matching dispatcher.
 */
public class ExpenseListDialog extends JDialog implements ActionListener, ItemListener, java.awt.event.MouseListener
{
    /**
     * Date range filter. The constructor always gives it a value, either the current date when
     * permission 2007 is missing or a default range, and choosePeriod can replace it.
     */
    private reutil.Periodo    period;
    private facturacion.ent.ExpenseType expenseType;
    private facturacion.ent.CostCenter  costCenter;
    private facturacion.ent.Account     account;
    /**
     * User filter. The constructor sets it from the session when permission 2004 is missing, and
     * chooseUser can replace it. runQuery sends only its nick.
     */
    private reutil.Usuario2         user;
    private reutil.Sucursal        branch;
    /**
     * Result of the last successful query. It stays null until runQuery succeeds, and the export
     * and print buttons are enabled only while it is set.
     */
    private reutil.Informe    report;
    
    public ExpenseListDialog(JFrame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        updateButtonState();
        
        // When neither permission 2000 nor 2001 is granted, the period and user filters can be
        // locked to the current date and the session user. Each of those two locks has its own
        // permission check.
        if (!reutil.Permiso.ok(2000) && !reutil.Permiso.ok(2001))
        {            
            if (!reutil.Permiso.ok(2007))
            {
                // The period is built from today's date alone, and because it is now non-null the
                // default range below is skipped.
                period = new reutil.Periodo(new reutil.Fecha());
                periodField.setText("" + period);
                periodCheckBox.setSelected(true);
                
                // Disabling the checkbox keeps it selected, so every query for this user is
                // limited to that period.
                periodCheckBox.setEnabled(false);
            }
            
            if (!reutil.Permiso.ok(2004))
            {
                // Builds the user from the session, then asks AuthService for the display name
                // that goes in the text field. The filter itself uses user.nick.
                user = new reutil.Usuario2(AppContext.Session);
                try
                { user.nombre = AppContext.AuthService.getNombrePorId(AppContext.Session, user.nick); }
                catch (Exception error)
                {
                    // If the name lookup fails, the error is shown and the dialog is disposed.
                    // Returning here skips showWindow, so the dialog never appears.
                    reutil.UtilI.showError(this, error);
                    dispose();
                    return;
                }
                
                userField.setText(user.nombre);
                userCheckBox.setSelected(true);
                
                userCheckBox.setEnabled(false);
            }
        }
        
        // Runs when no permission lock set the period. It puts a default range in place and checks
        // its box.
        if (period == null)
        {
            reutil.Fecha current = new reutil.Fecha();

            reutil.Fecha day = reutil.UtilFechas.sumarMeses(current, -1);
            // The start is the date that sumarMeses returns for -1 months from today, moved to day
            // 1, and the end is today. For example, if the call gives 15 Feb for 15 Mar, the range
            // is 1 Feb to 15 Mar.
            day.dia = 1;

            period = new reutil.Periodo(day, current);
            periodField.setText("" + period);
            periodCheckBox.setSelected(true);
        }
        
        // The print button is hidden here, so printReport can't be reached from the screen, even
        // though updateButtonState still toggles its enabled state.
        printButton.setVisible(false);
        
        // The box starts checked, but runQuery ignores the description while the field is empty,
        // so this adds no filter until text is typed.
        descriptionCheckBox.setSelected(true);
        reutil.UtilI.showWindow(this);
    }
    
    /**
     * Export and print need a report to read from, so both buttons follow whether report is set.
     */
    private void updateButtonState()
    {
        exportButton.setEnabled(report != null);
        printButton.setEnabled(report != null);
    }
    /**
     * Builds the component tree: a results table in the centre, and above it an options panel that
     * holds the filter form, the buttons and a totals table. Each interactive control is wired to
     * this dialog as its listener.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        formatGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        expensesPanel = new javax.swing.JPanel();
        tableScrollPane = new javax.swing.JScrollPane();
        expensesTable = new javax.swing.JTable();
        optionsPanel = new javax.swing.JPanel();
        bodyPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        formScrollPane = new javax.swing.JScrollPane();
        formPanel = new javax.swing.JPanel();
        orderLabel = new javax.swing.JLabel();
        orderComboBox = new javax.swing.JComboBox();
        costCenterCheckBox = new javax.swing.JCheckBox();
        costCenterField = new javax.swing.JTextField();
        accountCheckBox = new javax.swing.JCheckBox();
        accountField = new javax.swing.JTextField();
        accountButton = new javax.swing.JButton();
        costCenterButton = new javax.swing.JButton();
        branchButton = new javax.swing.JButton();
        userField = new javax.swing.JTextField();
        userButton = new javax.swing.JButton();
        periodField = new javax.swing.JTextField();
        typeField = new javax.swing.JTextField();
        periodButton = new javax.swing.JButton();
        descriptionField = new javax.swing.JTextField();
        descriptionCheckBox = new javax.swing.JCheckBox();
        typeCheckBox = new javax.swing.JCheckBox();
        periodCheckBox = new javax.swing.JCheckBox();
        userCheckBox = new javax.swing.JCheckBox();
        branchField = new javax.swing.JTextField();
        branchCheckBox = new javax.swing.JCheckBox();
        typeButton = new javax.swing.JButton();
        formatLabel = new javax.swing.JLabel();
        shortFormatRadio = new javax.swing.JRadioButton();
        longFormatRadio = new javax.swing.JRadioButton();
        totalsScrollPane = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Gastos");

        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        expensesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Gastos", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        expensesPanel.setLayout(new java.awt.BorderLayout());

        // The table starts with no columns or rows. runQuery replaces its contents through
        // UtilI.fillTable.
        expensesTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // The table's mouse clicks go to mouseClicked, which opens the expense under a double
        // click.
        expensesTable.addMouseListener(this);
        tableScrollPane.setViewportView(expensesTable);

        expensesPanel.add(tableScrollPane, java.awt.BorderLayout.CENTER);

        mainPanel.add(expensesPanel, java.awt.BorderLayout.CENTER);

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Total", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(673, 248));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        bodyPanel.setLayout(new java.awt.BorderLayout());

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        buttonPanel.add(printButton);

        bodyPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);

        formScrollPane.setBorder(null);

        // An absolute layout places every filter row at fixed pixel coordinates, so a new row
        // needs its own position and the rows below it must be moved by hand.
        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        orderLabel.setText("Ordenamiento");
        formPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        // The selected index, not the text, is sent to listExpenses as the sort order, so
        // reordering or inserting entries changes which order the service receives.
        orderComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Fecha->Tipo", "Fecha->Cuenta Contable", "Tipo->Fecha", "Cuenta Contable->Fecha", "Monto->Fecha" }));
        formPanel.add(orderComboBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

        costCenterCheckBox.setText("Centro de Costo");
        costCenterCheckBox.addItemListener(this);
        formPanel.add(costCenterCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        // The filter fields are read-only, so their text changes only through the chooser
        // handlers.
        costCenterField.setEditable(false);
        formPanel.add(costCenterField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 252, -1));

        accountCheckBox.setText("Cuenta Contable");
        accountCheckBox.addItemListener(this);
        formPanel.add(accountCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        accountField.setEditable(false);
        formPanel.add(accountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 252, -1));

        accountButton.setText("...");
        accountButton.addActionListener(this);
        formPanel.add(accountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 63, -1, -1));

        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        formPanel.add(costCenterButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 36, -1, -1));

        userButton.setText("...");
        userButton.addActionListener(this);
        formPanel.add(userButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 198, -1, -1));

        userField.setEditable(false);
        formPanel.add(userField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 198, 252, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        formPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 90, -1, -1));

        periodField.setEditable(false);
        formPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 171, -1));

        typeField.setEditable(false);
        formPanel.add(typeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 171, -1));

        typeButton.setText("...");
        typeButton.addActionListener(this);
        formPanel.add(typeButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 117, -1, -1));

        // Pressing Enter in the description field runs the query directly.
        descriptionField.addActionListener(this);
        formPanel.add(descriptionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 171, 117, -1));

        descriptionCheckBox.setText("Descripción");
        descriptionCheckBox.addItemListener(this);
        formPanel.add(descriptionCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 171, -1, -1));

        typeCheckBox.setText("Tipo");
        typeCheckBox.addItemListener(this);
        formPanel.add(typeCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        periodCheckBox.setText("Período");
        periodCheckBox.addItemListener(this);
        formPanel.add(periodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        userCheckBox.setText("Usuario(ag)");
        userCheckBox.addItemListener(this);
        formPanel.add(userCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 198, -1, -1));

        branchField.setEditable(false);
        formPanel.add(branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 171, -1));

        branchCheckBox.setText("Sucursal");
        branchCheckBox.addItemListener(this);
        formPanel.add(branchCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        formPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 144, -1, -1));

        formatLabel.setText("formato cols:");
        formPanel.add(formatLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 144, -1, -1));

        // Putting both radios in one group makes them exclusive. runQuery reads longFormatRadio
        // for the service call and shortFormatRadio to pick the table widths.
        formatGroup.add(shortFormatRadio);
        shortFormatRadio.setSelected(true);
        shortFormatRadio.setText("corto");
        formPanel.add(shortFormatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 171, -1, -1));

        formatGroup.add(longFormatRadio);
        longFormatRadio.setText("largo");
        formPanel.add(longFormatRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 171, -1, -1));

        formScrollPane.setViewportView(formPanel);

        bodyPanel.add(formScrollPane, java.awt.BorderLayout.CENTER);

        optionsPanel.add(bodyPanel, java.awt.BorderLayout.CENTER);

        totalsScrollPane.setPreferredSize(new java.awt.Dimension(225, 402));

        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScrollPane.setViewportView(totalsTable);

        optionsPanel.add(totalsScrollPane, java.awt.BorderLayout.EAST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Routes each action by comparing its source with the component fields. A source with no
        // branch is ignored.
        if (event.getSource() == queryButton)
            onQueryClicked(event);
        else if (event.getSource() == exportButton)
            exportReport(event);
        else if (event.getSource() == accountButton)
            chooseAccount(event);
        else if (event.getSource() == costCenterButton)
            chooseCostCenter(event);
        else if (event.getSource() == userButton)
            chooseUser(event);
        else if (event.getSource() == periodButton)
            choosePeriod(event);
        else if (event.getSource() == typeButton)
            chooseExpenseType(event);
        else if (event.getSource() == descriptionField)
            onDescriptionEnter(event);
        else if (event.getSource() == branchButton)
            chooseBranch(event);
        else if (event.getSource() == printButton)
            printReport(event);
    }

    @Override
    public void itemStateChanged(ItemEvent event)
    {
        // Item events also fire when code calls setSelected, so the chooser handlers that check a
        // box pass through these guards too.
        if (event.getSource() == costCenterCheckBox)
            onCostCenterItem(event);
        else if (event.getSource() == accountCheckBox)
            onAccountItem(event);
        else if (event.getSource() == descriptionCheckBox)
            onDescriptionItem(event);
        else if (event.getSource() == typeCheckBox)
            onTypeItem(event);
        else if (event.getSource() == periodCheckBox)
            onPeriodItem(event);
        else if (event.getSource() == userCheckBox)
            onUserItem(event);
        else if (event.getSource() == branchCheckBox)
            onBranchItem(event);
    }

    @Override
    public void mouseClicked(MouseEvent event)
    {
        // Only clicks on the results table are handled. The other mouse callbacks are empty
        // because the interface requires them.
        if (event.getSource() == expensesTable)
            onExpenseRowClicked(event);
    }

    @Override
    public void mousePressed(MouseEvent event)
    { }

    @Override
    public void mouseReleased(MouseEvent event)
    { }

    @Override
    public void mouseEntered(MouseEvent event)
    { }

    @Override
    public void mouseExited(MouseEvent event)
    { }

    private void onCostCenterItem(ItemEvent event)
    {
        // Refuses to leave the box checked without a chosen cost centre, so runQuery can
        // dereference costCenter whenever the box is selected.
        if (costCenter == null)
            costCenterCheckBox.setSelected(false);
    }

    private void chooseCostCenter(ActionEvent event)
    {
        // The result is read right after construction. A null result leaves the current filter as
        // it was.
        CostCenterDialog2 dialog = new CostCenterDialog2(this, true);
        if (dialog.getResult() == null)
            return;
        
        this.costCenter = (facturacion.ent.CostCenter) dialog.getResult();
        // The text field shows the object's string form, while runQuery sends only its id.
        this.costCenterField.setText("" + costCenter);
        this.costCenterCheckBox.setSelected(true);
    }

    private void choosePeriod(ActionEvent event)
    {
        reutil.VObtPeriodo dialog = new reutil.VObtPeriodo(this, null, period);
        if (dialog.get() == null)
            return;
        
        this.period = dialog.get();
        this.periodField.setText("" + this.period);
        this.periodCheckBox.setSelected(true);
    }

    private void onPeriodItem(ItemEvent event)
    {
        if (period == null)
            periodCheckBox.setSelected(false);
    }

    private void onExpenseRowClicked(MouseEvent event)
    {
        // Only double clicks open an expense, and nothing happens when no row is selected.
        if (event.getClickCount() != 2)
            return;
        
        int row = expensesTable.getSelectedRow();
        if (row == -1)
            return;
        
        // Column 0 of the report row is taken as the expense id. Table row indexes are used
        // directly as report rows, so the table must show rows in report order.
        int idGasto = report.getInt(row, 0);
        // Opens the expense in a non-modal dialog, so the list stays usable behind it.
        new ExpenseDialog(this, false, idGasto, false);
    }

    private void exportReport(ActionEvent event)
    {
        // Writes the report under a fixed default file name, and shows any failure in an error
        // dialog.
        try
        { report.exportar(this, "Informe_ListadoGastos.html"); }
        catch (Exception error)
        { reutil.UtilI.showError(this, error); }
    }

    private void onTypeItem(ItemEvent event)
    {
        if (expenseType == null)
            typeCheckBox.setSelected(false);
    }

    private void onQueryClicked(ActionEvent event)
    { runQuery(); }

    private void chooseExpenseType(ActionEvent event)
    {
        // Same pattern as the other choosers: a null result leaves the type filter as it was, and
        // a result fills the field with its name and checks the box.
        ExpenseTypeDialog2 dialog = new ExpenseTypeDialog2(this, true);
        if (dialog.getResult() == null)
            return;
        
        this.expenseType = (facturacion.ent.ExpenseType) dialog.getResult();
        this.typeField.setText(expenseType.name);
        this.typeCheckBox.setSelected(true);
    }

    private void onAccountItem(ItemEvent event)
    {
        if (account == null)
            accountCheckBox.setSelected(false);
    }

    private void chooseAccount(ActionEvent event)
    {
        // A null selection means nothing was chosen, and the account filter keeps its previous
        // value.
        ChartAccountDialog dialog = new ChartAccountDialog(this, true);
        if (dialog.getSelectedAccount() == null)
            return;
        
        this.account = dialog.getSelectedAccount();
        this.accountField.setText(account.name);
        this.accountCheckBox.setSelected(true);
    }

    private void onDescriptionItem(ItemEvent event)
    {
        // When the description box becomes checked, focus moves to its field so the user can type
        // the filter text.
        updateButtonState();
        if (descriptionCheckBox.isSelected())
            descriptionField.requestFocus();
    }

    private void onDescriptionEnter(ActionEvent event)
    { runQuery(); }

    private void chooseUser(ActionEvent event)
    {
        // The chosen user replaces any previous one. Its name is displayed, and runQuery later
        // sends its nick.
        UsuarioSelectionDialog dialog = new UsuarioSelectionDialog(this, true);
        if (dialog.getSelectedUser() == null)
            return;
        
        user = dialog.getSelectedUser();
        userField.setText(user.nombre);
        userCheckBox.setSelected(true);
    }

    private void onUserItem(ItemEvent event)
    {
        // Unlike the other guards, this one acts only when the box is being selected. A box that
        // permission 2004 locked stays checked, because user is already set.
        if (userCheckBox.isSelected() && user == null)
            userCheckBox.setSelected(false);
    }

    private void onBranchItem(ItemEvent event)
    {
        if (branch == null)
            branchCheckBox.setSelected(false);
    }

    private void chooseBranch(ActionEvent event)
    {
        // The result is cast to reutil.Sucursal. runQuery sends only its id.
        SeleccionSucursalDialog dialog = new SeleccionSucursalDialog(this, true);
        if (dialog.obtenerSucursal() == null)
            return;
        
        branch = (reutil.Sucursal) dialog.obtenerSucursal();
        branchField.setText(branch.nombre);
        branchCheckBox.setSelected(true);
        updateButtonState();
    }

    private void printReport(ActionEvent event)
    {
        // The printer is built with the document report headers. Column widths, alignments and
        // style are set on the report and the printer before the data is handed over.
        reutil.ImprimidorInforme dialog =
          new reutil.ImprimidorInforme(this, null, facturacion.ent.DocumentTypes.reportHeaders);

        // Nine width units, one per printed column. The next line then replaces column 3's width
        // with a value taken from the printer's page size.
        int[] columns = {13, 18, 26, 1, 15, 15, 9, 19, 17};
        report.setAnchosCol(columns);
        // column 3 takes the page width minus both margins
        report.setAnchoCol(3, dialog.pif.porteX - 2*dialog.MARGEN_H);
        
        final int left = reutil.Util.IZQUIERDA;
        final int right = reutil.Util.DERECHA;
        final int center = reutil.Util.CENTRO;
        // One alignment per column in the same order as the widths: columns 0, 1 and 6 left,
        // column 4 centred, the rest right.
        int[] alignments = {
          left, left, right, right, center, right, left, right, right
        };
        report.setAlignsCol(alignments);
        
        // Both calls set the detail font size in turn. The second value is the one left in place.
        dialog.setPorteLetraDetalles(7);
        dialog.setPorteLetraDetalles(8);
        dialog.setTableStyle(reutil.TablaDoc.ESTILORAYAS_TODAS);
        dialog.setDatos(report);
        dialog.mostrarPreviewAparte(true);
    }

    private void runQuery()
    {
        // Commits pending edits in the dialog's fields, so values still being typed are included
        // in the query.
        reutil.UtilI.commitEdits(this);

        // These defaults stand for "no filter": null for the period, description and user, and -1
        // for each id. A filter changes only when its box is checked.
        reutil.Periodo fechas = null;
        int idTipo = -1;
        int idCentroCosto = -1;
        int idCuentaContable = -1;
        String descripcion = null;
        String usuario = null;

        if (periodCheckBox.isSelected())
            fechas = period;
        // expenseType cannot be null here, because onTypeItem unchecks the box whenever it is
        // null. The same holds for costCenter, account and branch with their own guards.
        if (typeCheckBox.isSelected())
            idTipo = expenseType.id;
        if (costCenterCheckBox.isSelected())
            idCentroCosto = costCenter.id;
        if (accountCheckBox.isSelected())
            idCuentaContable = account.id;
        // An empty description is sent as null, so a checked box with a blank field does not
        // filter by description.
        if (descriptionCheckBox.isSelected()
          && descriptionField.getText().length() != 0)
            descripcion = descriptionField.getText();
        // user is set whenever this box is checked, because the constructor, chooseUser or
        // onUserItem make sure of it.
        if (userCheckBox.isSelected())
            usuario = user.nick;

        int idSucursal = -1;
        if (branchCheckBox.isSelected())
            idSucursal = branch.id;
        
        try
        {
            // Arguments go in the service's order: order index, period, cost centre, type,
            // account, description, user, branch, then the long-format flag. The cost centre comes
            // before the type, unlike the order of the checks above.
            report = AppContext.ReportService.listExpenses
                    (AppContext.Session, orderComboBox.getSelectedIndex(),
                     fechas, idCentroCosto, idTipo, idCuentaContable, descripcion, usuario
                      , idSucursal, longFormatRadio.isSelected());
        }
        catch (Exception error)
        {
            // On failure the previous report and table contents stay, and the button state is left
            // unchanged.
            reutil.UtilI.showError(this, error);
            return;
        }

        // The short format fills seven width values. The long format fills sixteen and passes 740
        // as an extra argument to fillTable.
        if (shortFormatRadio.isSelected())
        {
            int[] anchos = {7, 10, 16, 18, 15, 24, 10};
            reutil.UtilI.fillTable(expensesTable, anchos, report);
        }
        else
        {
            int[] anchos = {7, 10, 16, 18, 15, 24, 10, 10, 10, 14, 14, 12, 8,
                            11, 11, 10};
            reutil.UtilI.fillTable(expensesTable, anchos, report, 740);
        }

        // The totals table shows the report's totals sub-report with two width values.
        int[] anchos = {60, 40};
        reutil.UtilI.fillTable(totalsTable, anchos, report.getInfTotales());

        // Runs last, so the export and print buttons are enabled only after a report was returned.
        updateButtonState();
    }

    /**
     * Component fields created in initComponents. The handlers compare event sources with them.
     */
    private javax.swing.JButton accountButton;
    private javax.swing.JCheckBox accountCheckBox;
    private javax.swing.JTextField accountField;
    private javax.swing.JScrollPane totalsScrollPane;
    private javax.swing.JButton branchButton;
    private javax.swing.JCheckBox branchCheckBox;
    private javax.swing.JTextField branchField;
    private javax.swing.JPanel bodyPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton costCenterButton;
    private javax.swing.JCheckBox costCenterCheckBox;
    private javax.swing.JTextField costCenterField;
    private javax.swing.JCheckBox descriptionCheckBox;
    private javax.swing.JTextField descriptionField;
    private javax.swing.JPanel expensesPanel;
    private javax.swing.JTable expensesTable;
    private javax.swing.JButton exportButton;
    private javax.swing.JPanel formPanel;
    private javax.swing.JScrollPane formScrollPane;
    private javax.swing.ButtonGroup formatGroup;
    private javax.swing.JLabel formatLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JComboBox orderComboBox;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JButton periodButton;
    private javax.swing.JCheckBox periodCheckBox;
    private javax.swing.JTextField periodField;
    private javax.swing.JButton printButton;
    private javax.swing.JButton queryButton;
    private javax.swing.JRadioButton longFormatRadio;
    private javax.swing.JRadioButton shortFormatRadio;
    private javax.swing.JScrollPane tableScrollPane;
    private javax.swing.JTable totalsTable;
    private javax.swing.JButton typeButton;
    private javax.swing.JCheckBox typeCheckBox;
    private javax.swing.JTextField typeField;
    private javax.swing.JButton userButton;
    private javax.swing.JCheckBox userCheckBox;
    private javax.swing.JTextField userField;
}
