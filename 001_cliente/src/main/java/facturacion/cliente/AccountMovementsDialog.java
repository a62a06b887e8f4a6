/*
 * A dialog that queries the movements of one bank account and shows them in a table, with a side
 * table of totals. loadData fills in the default account and a starting period, then shows the
 * dialog. Consultar sends the account, the optional period and the two projection flags to the
 * report service and keeps the returned Informe in movements. Exportar and the double-click detail
 * view both read that stored Informe. The dialog registers itself as the listener for every
 * control, and each listener method passes the event to a handler chosen by its source.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class AccountMovementsDialog extends JDialog implements ActionListener,ItemListener,KeyListener,MouseListener{
    /**
     * Selected account, or null until a default or chosen account is set; consultMovements refuses
     * to run while it is null.
     */
    private facturacion.ent.BankAccount account;
    /**
     * Last period set at load or picked through the period dialog; it is kept even when the period
     * checkbox is cleared, so it can be reused.
     */
    private reutil.Periodo period;
    /**
     * Result of the last successful query, or null before one; export, the totals table and the
     * detail lookup all read it.
     */
    private reutil.Informe movements;
    private JButton consultButton;
    private JButton accountButton;
    private JButton exportButton;
    private JButton periodButton;
    private JCheckBox periodCheckBox;
    private JCheckBox projectChecksCheckBox;
    private JCheckBox projectFuturesCheckBox;
    private JLabel accountLabel;
    private JPanel contentPanel;
    private JPanel optionsPanel;
    private JPanel movementsPanel;
    private JPanel filtersPanel;
    private JPanel buttonPanel;
    private JScrollPane totalsScrollPane;
    private JScrollPane movementsScrollPane;
    private JTable movementsTable;
    private JTable totalsTable;
    private JTextField accountField;
    private JTextField periodField;
@SuppressWarnings("CallToThreadDumpStack")
public AccountMovementsDialog(JFrame frame,boolean modal) {
    super(frame,modal);
    // The constructor only calls super, so this work runs from inside the constructor. A load
    // failure therefore disposes the dialog before it is ever shown.
    loadData();
}
@SuppressWarnings("CallToThreadDumpStack")
private void loadData(){
    // Must come first, because every later step writes into the fields and widgets created here.
    initComponents();
    facturacion.ent.BankAccount b;
    reutil.Fecha today;
    try{
        b=facturacion.app.AppContext.DataAccess.getDefaultAccount(facturacion.app.AppContext.Session);
        today=facturacion.app.AppContext.DataAccess.getToday(facturacion.app.AppContext.Session);
    }
    catch(Exception e){
        reutil.UtilI.showError(this,e);
        // Both the default account and today's date are required; if either lookup fails, the
        // dialog closes without being shown.
        dispose();
        return;
        }
    // With no default account, account stays null and the account field stays empty until the user
    // picks one.
    if(b!=null){
        String bankName;
        try{
            bankName=facturacion.app.AppContext.DataAccess.getBankName(facturacion.app.AppContext.Session,b.bankId);
        }
        catch(Exception e){
            reutil.UtilI.showError(this,e);
            dispose();
            return;
            }
        // The account is stored only after the bank name lookup succeeds, so the field text and
        // the stored account always match.
        this.account=b;
        this.accountField.setText(bankName+" - "+b.number);
        }
    // Permisos
    if(reutil.Permiso.ok(452)){
        // Set period
        reutil.Fecha from=reutil.UtilFechas.sumarMeses(today,-1);
        // With permission 452, the start date is moved to day 1 of the month that sumarMeses
        // returns, and the user may change the period.
        from.dia=1;
        this.period=new reutil.Periodo(from,today);
        }
    else{
        // Without that permission, the start keeps the day that sumarMeses returns, and the period
        // checkbox is disabled. The period stays fixed on, since changePeriod also reselects the
        // box.
        reutil.Fecha from=reutil.UtilFechas.sumarMeses(today,-1);
        this.period=new reutil.Periodo(from,today);
        this.periodCheckBox.setEnabled(false);
        }
    System.out.println("dia es "+today.dia);
    this.periodCheckBox.setSelected(true);
    this.periodField.setText(""+this.period);
    // Update buttons
    updateButtonState();
    // Showing the window is the last step, after the fields, the period and the button states are
    // set.
    reutil.UtilI.showWindow(this);
    }
private void updateButtonState(){
    // Exportar is enabled only once a query has stored an Informe.
    this.exportButton.setEnabled(this.movements!=null);
    }
/** This method is called from within the constructor to
 * initialize the form.
 */
private void initComponents(){
    this.contentPanel = new JPanel();
    this.optionsPanel = new JPanel();
    this.totalsScrollPane = new JScrollPane();
    this.totalsTable = new JTable();
    this.filtersPanel = new JPanel();
    this.accountButton = new JButton();
    this.accountField = new JTextField();
    this.periodButton = new JButton();
    this.periodField = new JTextField();
    this.accountLabel = new JLabel();
    this.projectFuturesCheckBox = new JCheckBox();
    this.periodCheckBox = new JCheckBox();
    this.buttonPanel = new JPanel();
    this.consultButton = new JButton();
    this.exportButton = new JButton();
    this.projectChecksCheckBox = new JCheckBox();
    this.movementsPanel = new JPanel();
    this.movementsScrollPane = new JScrollPane();
    this.movementsTable = new JTable();
    // Closing the window disposes it instead of hiding it, so each use needs a new instance.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Movimientos en Cuenta");
    this.contentPanel.setPreferredSize(new Dimension(770, 510));
    this.contentPanel.setLayout(new BorderLayout());
    this.optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    this.optionsPanel.setPreferredSize(new Dimension(484, 199));
    this.optionsPanel.setLayout(new BorderLayout());
    this.totalsScrollPane.setPreferredSize(new Dimension(265, 402));
    // Both tables start with an empty model; fillTable replaces their contents after each query.
    this.totalsTable.setModel(new DefaultTableModel(
        new Object [][] {},
        new String [] {
        }
    ));
    this.totalsScrollPane.setViewportView(this.totalsTable);
    this.optionsPanel.add(this.totalsScrollPane, BorderLayout.EAST);
    this.filtersPanel.setLayout(new AbsoluteLayout());
    this.accountButton.setText("...");
    this.accountButton.addActionListener(this);
    this.filtersPanel.add(this.accountButton, new AbsoluteConstraints(315, 18, -1, -1));
    this.accountField.setEditable(false);
    this.filtersPanel.add(this.accountField, new AbsoluteConstraints(135, 18, 180, -1));
    this.periodButton.setText("...");
    this.periodButton.addActionListener(this);
    this.filtersPanel.add(this.periodButton, new AbsoluteConstraints(315, 45, -1, -1));
    this.periodField.setEditable(false);
    this.filtersPanel.add(this.periodField, new AbsoluteConstraints(135, 45, 180, -1));
    this.accountLabel.setText("Cuenta");
    this.filtersPanel.add(this.accountLabel, new AbsoluteConstraints(27, 18, -1, -1));
    this.projectFuturesCheckBox.setText("Proyectar cheques, y futuros pagos de facturas, boletas, etc.");
    this.projectFuturesCheckBox.addItemListener(this);
    this.filtersPanel.add(this.projectFuturesCheckBox, new AbsoluteConstraints(9, 99, -1, -1));
    this.periodCheckBox.setText("Período");
    this.periodCheckBox.addItemListener(this);
    this.filtersPanel.add(this.periodCheckBox, new AbsoluteConstraints(9, 45, -1, -1));
    this.buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));
    this.consultButton.setText("Consultar");
    this.consultButton.addActionListener(this);
    this.buttonPanel.add(this.consultButton);
    this.exportButton.setText("Exportar");
    this.exportButton.addActionListener(this);
    this.buttonPanel.add(this.exportButton);
    this.filtersPanel.add(this.buttonPanel, new AbsoluteConstraints(0, 144, 360, 27));
    this.projectChecksCheckBox.setText("Proyectar cheques por cobrar/pagarse");
    this.projectChecksCheckBox.addItemListener(this);
    this.filtersPanel.add(this.projectChecksCheckBox, new AbsoluteConstraints(9, 72, -1, -1));
    this.optionsPanel.add(this.filtersPanel, BorderLayout.WEST);
    this.contentPanel.add(this.optionsPanel, BorderLayout.NORTH);
    this.movementsPanel.setBorder(BorderFactory.createTitledBorder(null, "Movimientos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
    this.movementsPanel.setLayout(new BorderLayout());
    this.movementsTable.setModel(new DefaultTableModel(
        new Object [][] {},
        new String [] {
        }
    ));
    // Mouse and key listeners are attached only to the movements table; the listener methods check
    // the source again before acting.
    this.movementsTable.addMouseListener(this);
    this.movementsTable.addKeyListener(this);
    this.movementsScrollPane.setViewportView(this.movementsTable);
    this.movementsPanel.add(this.movementsScrollPane, BorderLayout.CENTER);
    this.contentPanel.add(this.movementsPanel, BorderLayout.CENTER);
    getContentPane().add(this.contentPanel, BorderLayout.CENTER);
    pack();
}
@Override
public void actionPerformed(ActionEvent ae) {
    // Events are routed by comparing the source to each field by identity, so every control must
    // be created in initComponents before it is registered.
    if(ae.getSource()==this.accountButton){
        chooseAccount(ae);
    }
    else if(ae.getSource()==this.periodButton){
        changePeriod(ae);
    }
    else if(ae.getSource()==this.consultButton){
        consultMovements(ae);
        }
    else if(ae.getSource()==this.exportButton){
        exportReport(ae);
        }
    }
@Override
public void itemStateChanged(ItemEvent ie) {
    if(ie.getSource()==this.periodCheckBox){
        periodToggled(ie);
    }
    else if(ie.getSource()==this.projectChecksCheckBox){
        projectChecksToggled(ie);
    }
    else if(ie.getSource()==this.projectFuturesCheckBox){
        projectFuturesToggled(ie);
        }
    }
@Override
public void keyPressed(KeyEvent ke) {
}
    @Override
    public void keyReleased(KeyEvent ke) {
if(ke.getSource()==this.movementsTable){
    handleKeyReleased(ke);
    }
}
@Override
public void keyTyped(KeyEvent ke) {
    }
    @Override
    public void mouseClicked(MouseEvent me) {
if(me.getSource()==this.movementsTable){
    openMovementDetail(me);
    }
    }
@Override
public void mouseEntered(MouseEvent me) {
    }
    @Override
    public void mouseExited(MouseEvent me) {
}
@Override
public void mousePressed(MouseEvent me) {
}
    @Override
    public void mouseReleased(MouseEvent me) {
}
@SuppressWarnings("CallToThreadDumpStack")
private void openMovementDetail(MouseEvent me){
// Only a double-click opens a detail dialog; single clicks just change the selection.
if(me.getClickCount()!=2){
    return;
    }
int row=this.movementsTable.getSelectedRow();
if(row==-1){
    return;
    }
// The tipo extra is read up front because the deposit branch below needs it to choose between two
// dialogs.
int tipo = this.movements.getExtraInt(row, "tipo");
System.out.println("tipo es "+tipo);
int id;
// The id extras are checked in a fixed order, and the first non-zero one decides which dialog
// opens. Each key must hold an Integer, because the cast is unboxed into an int. A row with all
// ids at zero opens nothing.
id=(Integer)this.movements.getExtra(row,"IdAbono");
if(id!=0){
    // The dialog is built and then dropped; the constructor call is the whole action here.
    BankDepositDialog bd=new BankDepositDialog(this,false,id,false);
    return;
    }
id=(Integer)this.movements.getExtra(row,"IdCargo");
if(id!=0){
    BankChargeDialog cd=new BankChargeDialog(this,false,id,false);
    return;
    }
id=(Integer)this.movements.getExtra(row,"IdTransferenciaInt");
if(id!=0){
    int tt = this.movements.getExtraInt(row,"tipoTransferencia");
    // An internal transfer opens a different dialog depending on whether its transfer type equals
    // CashTransfer.SPECIAL_TRANSFER.
    if(tt == facturacion.ent.CashTransfer.SPECIAL_TRANSFER){
        TransferDialog3 cd=new TransferDialog3(this,false,id);
    }else{
        CashTransferDialog cd=new CashTransferDialog(this,false,id);
    }
    return;
    }
id=(Integer)this.movements.getExtra(row,"idDeposito");
if(id!=0){
    // Deposits with tipo 32 or 33 open DepositDialog2, and tipo 6 opens DialogoDeposito. Any other
    // tipo opens nothing, but the method still returns and skips the later keys.
    if(tipo == 32 || tipo == 33)
    {
        DepositDialog2 dd=new DepositDialog2(this,false,id);
    }else if(tipo == 6)
    {
        DialogoDeposito dd=new DialogoDeposito(this,false,id,false, new Vector());
    }
    return;
    }
id=(Integer)this.movements.getExtra(row,"idGiro");
if(id!=0){
    GiroDialog gd=new GiroDialog(this,false,id);
    return;
    }
id=(Integer)this.movements.getExtra(row,"IdGasto");
if(id!=0){
    ExpenseDialog fd=new ExpenseDialog(this,false,id,false);
    return;
    }
id=(Integer)this.movements.getExtra(row,"IdPagoV");
if(id!=0){
    CustomerPaymentDialog sd=new CustomerPaymentDialog(this,false,id);
    return;
    }
id=(Integer)this.movements.getExtra(row,"IdPagoC");
if(id!=0){
    ProviderPaymentDialog td=new ProviderPaymentDialog(this,false,id);
    return;
    }
id=(Integer)this.movements.getExtra(row,"IdSolicitudFondos");
if(id!=0){
    FundRequestDialog sd=new FundRequestDialog(this,false,id);
    return;
    }
id=(Integer)this.movements.getExtra(row,"IdCuadreRF");
if(id!=0){
    CuadreRendiciones cr=new CuadreRendiciones(this,false,id);
    return;
    }
}
private void handleKeyReleased(KeyEvent ke){
    // Any key released in the table only refreshes the Exportar button state from movements.
    updateButtonState();
    }
/**
 @param ae The action event.
 */
@SuppressWarnings("CallToThreadDumpStack")
private void exportReport(ActionEvent ae){
    try {
        // Exportar is enabled only after a query, so movements is set here. The report is written
        // under this fixed HTML name.
        this.movements.exportar(this,"Informe_MovimientosCuenta.html");
    } catch(Exception e){
reutil.UtilI.showError(this,e);
}
}
private void changePeriod(ActionEvent ae){
    // Open dialog
    reutil.VObtPeriodo dialog=new reutil.VObtPeriodo(this,null,this.period);
    // A null result means the period dialog was cancelled, and the stored period stays as it was.
    if(dialog.get()==null){
        return;
        }
    this.period=dialog.get();
    this.periodField.setText(""+this.period);
    // Picking a new period also turns the filter on, so the next query uses it.
    this.periodCheckBox.setSelected(true);
    }
@SuppressWarnings("CallToThreadDumpStack")
private void consultMovements(ActionEvent ae){
    // Check account
    if(this.account==null){
        // The query needs an account, so it stops with a message instead of calling the service.
        reutil.UtilI.showMessage(this,"Indique una cuenta");
        return;
        }
    // Get period
    reutil.Periodo period=null;
    int selectedItem=-1;
    // When the checkbox is cleared, null is passed in place of the stored period, which stays set
    // in the field.
    if(this.periodCheckBox.isSelected()){
        period=this.period;
        }
    int account=this.account.id;
    // Search
    try{
        // The two projection flags are passed as their current states. The checkbox handlers keep
        // at most one of them selected.
        this.movements=facturacion.app.AppContext.ReportService.getAccountMovements(facturacion.app.AppContext.Session,0,account,period,this.projectChecksCheckBox.isSelected(),this.projectFuturesCheckBox.isSelected());
    }
    catch(Exception e){
        // On failure, the previous Informe and table contents are kept as they were.
        reutil.UtilI.showError(this,e);
        return;
        }
    // One width per movement column that fillTable lays out; the totals table below uses two.
    int[] widths={11,11,11,11,14,18,12,12};
    reutil.UtilI.fillTable(this.movementsTable,widths,this.movements);
    // Asks for a view position far below the first row, so the end of the filled table is what
    // comes into view.
    this.movementsScrollPane.getViewport().setViewPosition(new Point(0,1000000));
    // Update
    int[] twidths={60,40};
    reutil.UtilI.fillTable(this.totalsTable,twidths,this.movements.getInfTotales());
    this.updateButtonState();
    }
private void chooseAccount(ActionEvent ae){
    // Open window
    AccountSelectDialog dialog=new AccountSelectDialog(this,true,facturacion.ent.BankAccount.SELECTION_TYPE);
    if(dialog.getResult()==null){
        return;
        }
    facturacion.ent.BankAccount b=(facturacion.ent.BankAccount)dialog.getResult();
    String name;
    try{
        name=facturacion.app.AppContext.DataAccess.getAccountName(facturacion.app.AppContext.Session,b);
    }
    catch(Exception e){
        reutil.UtilI.showError(this,e);
        return;
        }
    // The account changes only after its display name is found, so a failed lookup keeps the
    // previous selection.
    this.account=b;
    this.accountField.setText(name);
    }
private void periodToggled(ItemEvent ie){
    // The box cannot stay checked without a period to apply. Clearing it fires this handler again,
    // but that second call changes nothing.
    if(this.period==null){
        this.periodCheckBox.setSelected(false);
        return;
        }
    }
private void projectChecksToggled(ItemEvent ie){
    // The two projection options exclude each other. Checking one clears the other, and the
    // other's handler then does nothing because its box is no longer selected.
    if(this.projectChecksCheckBox.isSelected()){
        this.projectFuturesCheckBox.setSelected(false);
        }
    }
private void projectFuturesToggled(ItemEvent ie){
    // Same rule as projectChecksToggled: selecting futures clears the checks option.
    if(this.projectFuturesCheckBox.isSelected()){
        this.projectChecksCheckBox.setSelected(false);
        }
    }
}
