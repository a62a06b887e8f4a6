/*
 * Lists remittances ("giros") for an optional period and bank account, with a totals table, and
 * lets the user export the result or open one remittance by double-clicking it. The dialog is its
 * own action, item and mouse listener, and sends each event to a handler chosen by its source.
 * Chooser handlers store the period or the BankAccount and check the matching box. The item
 * handlers uncheck a box while its value is null, so runQuery can read the value of any checked
 * box. runQuery stores the returned reutil.Informe in report, which export and the row click then
 * read. A RemittanceSelectionListener calls updateButtonState whenever the table selection
 * settles.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;

public class RemittanceListDialog extends JDialog implements ActionListener,
  ItemListener, MouseListener
{
    /**
     * period and bankAccount stay null until chosen. report stays null until a query succeeds.
     */
    private reutil.Periodo        period;
    private facturacion.ent.BankAccount     bankAccount;
    private reutil.Informe       report;
    
    public RemittanceListDialog(JFrame parent, boolean modal)
    {
        super(parent, modal);
        setupDialog();
    }
    
    /**
     * The components must exist before the selection listener is attached and before the button
     * state is set. showWindow runs last, once everything is wired.
     */
    private void setupDialog()
    {
        initComponents();
        // The listener is a separate class holding this dialog, and it calls updateButtonState
        // after each finished selection change.
        listTable.getSelectionModel().addListSelectionListener
          (new RemittanceSelectionListener(this));
        updateButtonState();
        reutil.UtilI.showWindow(this);
    }

    /**
     * Package-visible so RemittanceSelectionListener can call it. Export is enabled only once a
     * report exists.
     */
    final void updateButtonState()
    {
        exportButton.setEnabled(report != null);
        listTable.getSelectedRow();
    }
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup = new javax.swing.ButtonGroup();
        secondaryButtonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        listPanel = new javax.swing.JPanel();
        totalsScrollPane = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        formPanel = new javax.swing.JPanel();
        periodButton = new javax.swing.JButton();
        periodField = new javax.swing.JTextField();
        periodCheckBox = new javax.swing.JCheckBox();
        buttonPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        accountCheckBox = new javax.swing.JCheckBox();
        accountField = new javax.swing.JTextField();
        accountButton = new javax.swing.JButton();
        optionsPanel = new javax.swing.JPanel();
        listScrollPane = new javax.swing.JScrollPane();
        listTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Giros");

        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setMinimumSize(new java.awt.Dimension(493, 220));
        optionsPanel.setPreferredSize(new java.awt.Dimension(493, 139));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        totalsScrollPane.setPreferredSize(new java.awt.Dimension(225, 402));

        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScrollPane.setViewportView(totalsTable);

        optionsPanel.add(totalsScrollPane, java.awt.BorderLayout.EAST);

        // Fixed pixel positions. The button panel sits at y=81 below the two filter rows, inside
        // this form rather than in its own area.
        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        periodButton.setText("...");
        periodButton.addActionListener(this);
        formPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 9, -1, -1));

        periodField.setEditable(false);
        formPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 180, -1));

        periodCheckBox.setText("Período");
        periodCheckBox.addItemListener(this);
        formPanel.add(periodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        formPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 81, 450, 27));

        accountCheckBox.setText("Cuenta");
        accountCheckBox.addItemListener(this);
        formPanel.add(accountCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        accountField.setEditable(false);
        formPanel.add(accountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 180, -1));

        accountButton.setText("...");
        accountButton.addActionListener(this);
        formPanel.add(accountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 36, -1, -1));

        optionsPanel.add(formPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        listPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Listado de Giros", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        listPanel.setLayout(new java.awt.BorderLayout());

        listTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Double clicks on the list table reach openRemittanceDetail through mouseClicked.
        listTable.addMouseListener(this);
        listScrollPane.setViewportView(listTable);

        listPanel.add(listScrollPane, java.awt.BorderLayout.CENTER);

        mainPanel.add(listPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // The account "..." button leads to chooseRemittance, which picks a bank account.
        if (event.getSource() == periodButton)
            choosePeriod(event);
        else if (event.getSource() == queryButton)
            runQuery(event);
        else if (event.getSource() == exportButton)
            exportReport(event);
        else if (event.getSource() == accountButton)
            chooseRemittance(event);
    }

    @Override
    public void itemStateChanged(ItemEvent event)
    {
        // Item events also fire when code calls setSelected, so these guards run after each
        // chooser too.
        if (event.getSource() == periodCheckBox)
            onPeriodItem(event);
        else if (event.getSource() == accountCheckBox)
            onAccountItem(event);
    }

    @Override
    public void mouseClicked(MouseEvent event)
    {
        if (event.getSource() == listTable)
            openRemittanceDetail(event);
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

    private void openRemittanceDetail(MouseEvent event)
    {
        int row = listTable.getSelectedRow();
        // Acts only on a double click with a selected row.
        if (row == -1 || event.getClickCount() !=2)
            return;
        
        // The id comes from the report's extra "Id" value for that row, not from a visible column.
        // Table rows are used directly as report rows.
        int idGiro = report.getExtraInt(row, "Id");
        new GiroDialog(this, false, idGiro);
    }

    private void exportReport(ActionEvent event)
    {
        // Any export failure is shown in an error dialog, and the dialog stays open.
        try
        { report.exportar(this, "Informe_ListadoGiros.html"); }
        catch (Exception error)
        { reutil.UtilI.showError(this, error); }
    }

    private void onPeriodItem(ItemEvent event)
    {
        // Keeps the period box unchecked until a period exists, so runQuery can use period
        // whenever the box is selected.
        if (period == null)
            periodCheckBox.setSelected(false);
    }

    private void choosePeriod(ActionEvent event)
    {
        // The current period is passed to the period dialog. A null result leaves the filter as it
        // was.
        reutil.VObtPeriodo dialog = new reutil.VObtPeriodo(this, null, period);
        if (dialog.get() == null)
            return;
        
        this.period = dialog.get();
        this.periodField.setText("" + this.period);
        this.periodCheckBox.setSelected(true);
    }

    /**
     * Unchecked filters stay at null or -1, meaning no restriction.
     */
    private void runQuery(ActionEvent event)
    {
        reutil.Periodo date = null;
        int idAccount = -1;
        
        if (accountCheckBox.isSelected())
            idAccount = bankAccount.id;
        if (periodCheckBox.isSelected())
            date = period;
        
        try
        {
            // The sort order is fixed at 0. On failure the previous report and table are kept.
            report = AppContext.ReportService.listRemittances(AppContext.Session, 0, idAccount, date);
        }
        catch (Exception error)
        {
            reutil.UtilI.showError(this, error);
            return;
        }
        
        // mostrar el informe en la tabla:
        int[] anchos = {10, 10, 15, 12, 10, 43};
        reutil.UtilI.fillTable(listTable, anchos, report);
        // Asking for a very large vertical offset moves the view toward the last rows of the list.
        listScrollPane.getViewport().setViewPosition(new java.awt.Point(0, 1000000));

        // mostrar totales:
        int[] totalsAnchos = {60, 40};
        reutil.UtilI.fillTable(totalsTable, totalsAnchos, report.getInfTotales());

        // botones:
        updateButtonState();
    }

    private void chooseRemittance(ActionEvent event)
    {
        // The dialog is asked for entries of BankAccount.TYPE, and its result is cast to
        // BankAccount.
        AccountSelectDialog dialog =
          new AccountSelectDialog(this, true, facturacion.ent.BankAccount.TYPE);
        if (dialog.getResult() == null)
            return;
        
        facturacion.ent.BankAccount cuenta =
          (facturacion.ent.BankAccount) dialog.getResult();
        String nombreBanco = null;
    
        // The bank name is looked up before anything is stored. If the lookup fails, the previous
        // account filter stays in place.
        try
        { nombreBanco = AppContext.DataAccess.getBankName
            (AppContext.Session, cuenta.bankId); }
        catch (Exception error)
        { reutil.UtilI.showError(this, error); return; }

        this.bankAccount = cuenta;
        // The field shows "bank name - account number", and runQuery sends only the account id.
        accountField.setText(nombreBanco + " - " + cuenta.number);
        accountCheckBox.setSelected(true);
    }

    private void onAccountItem(ItemEvent event)
    {
        // Unchecks the box while no account is chosen, so runQuery can read bankAccount.id
        // whenever the box is selected.
        if (bankAccount == null)
            accountCheckBox.setSelected(false);
    }

    // Variables declaration - do not modify
    private javax.swing.JButton accountButton;
    private javax.swing.JCheckBox accountCheckBox;
    private javax.swing.JTextField accountField;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton exportButton;
    private javax.swing.JPanel formPanel;
    private javax.swing.JPanel listPanel;
    private javax.swing.JScrollPane listScrollPane;
    private javax.swing.JTable listTable;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JButton periodButton;
    private javax.swing.JCheckBox periodCheckBox;
    private javax.swing.JTextField periodField;
    private javax.swing.JButton queryButton;
    private javax.swing.ButtonGroup secondaryButtonGroup;
    private javax.swing.JScrollPane totalsScrollPane;
    private javax.swing.JTable totalsTable;
    // End of variables declaration
}
