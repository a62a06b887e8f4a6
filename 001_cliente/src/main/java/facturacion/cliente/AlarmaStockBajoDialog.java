/*
 * Shows products whose stock is below their assigned minimum in two tables, an upper list and a
 * lower list, while a background thread polls the server for changes. The constructor starts that
 * thread. Each pass sets the volatile blinking flag, beeps when it is set, and asks the main
 * window to repaint its alert indicator, which reads isAlarmActive. refreshData loads one report
 * whose first annex is the lower list, and refreshTables paints both tables from it. Moving rows
 * first tells the server, then moves the rows and their hidden ids between the two reports in
 * memory; stop ends the poll loop, which then hides and disposes the dialog.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import reutil.Informe;
import reutil.UtilI;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class AlarmaStockBajoDialog extends JDialog
    implements ActionListener, MouseListener, WindowListener, Runnable {

    /**
     * Main window; it parents the dialog and is asked to repaint its alert indicator after every
     * poll and refresh.
     */
    private Programa programa;
    /**
     * Passed unchanged to both server queries and never changed here, so it is always true.
     */
    private boolean isSuc= true;
    /**
     * Set by the poll thread and cleared by refreshData; volatile so the GUI thread calling
     * isAlarmActive sees the latest value.
     */
    private volatile boolean blinking= false;
    /**
     * Report behind the upper table; its first annex is the report behind the lower table. It
     * stays null until the first successful refreshData, so refreshTables paints nothing before
     * then.
     */
    private Informe rd;
    /**
     * Checked by the poll loop on its own thread; volatile so a stop() from another thread is seen
     * at the next check.
     */
    private volatile boolean stop= false;

    /**
     * updateButtons runs once here so both move buttons start disabled, since neither table has a
     * selection yet. The thread is started last, after programa is assigned, because every poll
     * pass calls programa.updateAlertIndicator.
     */
    public AlarmaStockBajoDialog(Programa pro,boolean modal){
        super(pro,modal);
        initComponents();
        upperTable.getSelectionModel().addListSelectionListener(
            new StockSelectionListener2(this)
        );
        lowerTable.getSelectionModel().addListSelectionListener(
            new StockSelectionListener2(this)
        );
        this.programa=pro;
        updateButtons();
        
        new Thread(this).start();
    }

    /**
     * Only raises the flag; the loop notices it after its current sleep or query, up to about 11
     * seconds later, and then hides and disposes the dialog itself.
     */
    public void stop(){
        stop=true;
    }

    public void run(){

        // first stays false on the first pass so the initial check runs at once; every later pass
        // waits 11000 ms before querying.
        boolean first=false;
        while(!stop){

            if (first){
                try{
                    Thread.sleep(11000);
                }catch(Exception ex){}
            }
            first=true;

            // Checked again after the sleep so a dialog stopped during the wait does not query
            // once more.
            if(stop)break;
            try{
                blinking=facturacion.app.AppContext.DataAccess.hasLowStockChanges(
                    facturacion.app.AppContext.Session,
                    isSuc
                );
            }catch(Exception ex2){
                ex2.printStackTrace();
                // A failed query skips the beep and the indicator update; continue returns to the
                // loop top, where the next attempt still waits the full interval.
                continue;
            }

            if(blinking)Toolkit.getDefaultToolkit().beep();
            programa.updateAlertIndicator();
        }

        // Reached only after stop(); hideDialog repaints the indicator one last time before the
        // window is released.
        hideDialog();
        this.dispose();
    }

    /**
     * Clears the alarm before loading so the indicator repaint at the end shows it off. On a
     * failed load it shows the error and returns, leaving rd and both tables as they were, with
     * blinking already cleared.
     */
    public void refreshData(){
        blinking=false;
        try{
            rd= facturacion.app.AppContext.DataAccess.getLowStockAlerts(
                facturacion.app.AppContext.Session,
                isSuc
            );
        }catch(Exception ex){
            UtilI.showError(this,ex);
            return;
        }
        refreshTables();
        programa.updateAlertIndicator();
    }

    /**
     * Loads fresh data before showing, so the dialog opens with current lists.
     */
    public void reloadAndCenter(){
        refreshData();
        UtilI.showWindow(this);
    }

    public void refreshTables(){
        // Column widths for the six columns of each table; both tables use the same layout.
        int[] anchos={5,13,48,11,10,13};
        int[] anchos2={5,13,48,11,10,13};
        if(rd!=null){
            UtilI.fillTable(upperTable,  anchos,  rd);
            // The lower table is filled from the first annex of rd, so rd must carry at least one
            // annex.
            UtilI.fillTable(
                lowerTable,
                anchos2,
                rd.getInfAnexos().get(0)
            );
        }
    }

    /**
     * Read by the main window when it paints the alert indicator.
     */
    public boolean isAlarmActive(){
        return blinking;
    }

    /**
     * Package-visible so StockSelectionListener2 can call it. Moving down acts on the upper
     * selection and moving up on the lower one, so each button is enabled only while its source
     * table has a selected row.
     */
    final void updateButtons(){
        int f1=upperTable.getSelectedRow();
        int f2=lowerTable.getSelectedRow();
        moveDownButton.setEnabled(f1!= -1);
        moveUpButton.setEnabled(f2!= -1);
    }

    //Variables declaration
    private JPopupMenu popupMenu;
    private JMenuItem exportMenuItem;
    private JPanel mainPanel;
    private JPanel upperPanel;
    private JScrollPane upperScrollPane;
    private JTable upperTable;
    private JButton closeButton;
    private JLabel titleLabel;
    private JButton updateButton;
    private JLabel hintLabel;
    private JPanel lowerPanel;
    private JScrollPane lowerScrollPane;
    private JTable lowerTable;
    private JPanel movePanel;
    private JLabel moveToLabel;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private JPanel exportPanel;
    private JLabel exportLabel;
    private JButton exportLowerButton;
    private JButton exportUpperButton;
    private JButton exportBothButton;
    //End of variables declaration

    private void initComponents() {
        popupMenu = new JPopupMenu();
        exportMenuItem = new JMenuItem();
        mainPanel = new JPanel();
        upperPanel = new JPanel();
        upperScrollPane = new JScrollPane();
        upperTable = new JTable();
        closeButton = new JButton();
        titleLabel = new JLabel();
        updateButton = new JButton();
        hintLabel = new JLabel();
        lowerPanel = new JPanel();
        lowerScrollPane = new JScrollPane();
        lowerTable = new JTable();
        movePanel = new JPanel();
        moveToLabel = new JLabel();
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        exportPanel = new JPanel();
        exportLabel = new JLabel();
        exportLowerButton = new JButton();
        exportUpperButton = new JButton();
        exportBothButton = new JButton();

        exportMenuItem.setText("Exportar");
        exportMenuItem.addActionListener(this);

        popupMenu.add(exportMenuItem);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Alarma de Stock Bajo");
        addWindowListener(this);
        // Absolute layout: every component below is placed by fixed pixel constraints.
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setPreferredSize(new Dimension(790, 494));
        mainPanel.setLayout(new AbsoluteLayout());

        upperPanel.setLayout(new BorderLayout());

        // Empty placeholder model; refreshTables fills the table through UtilI.fillTable.
        upperTable.setModel(new DefaultTableModel(new Object [][] {
            
            },
            new String [] {
                
            }
        ));
        // This dialog also handles clicks on both tables, where a double click opens the record.
        upperTable.addMouseListener(this);
        upperScrollPane.setViewportView(upperTable);

        upperPanel.add(upperScrollPane, BorderLayout.CENTER);

        mainPanel.add(upperPanel, new AbsoluteConstraints(18, 36, 756, 162));

        closeButton.setText("Cerrar");
        closeButton.addActionListener(this);
        mainPanel.add(closeButton, new AbsoluteConstraints(711, 423, -1, -1));
        titleLabel.setText("Productos cuyo stock es MENOR a STOCK MÍNIMO asignado:");
        mainPanel.add(titleLabel, new AbsoluteConstraints(18, 18, -1, -1));

        updateButton.setText("Actualizar");
        updateButton.addActionListener(this);

        mainPanel.add(updateButton, new AbsoluteConstraints(612, 423, -1, -1));

        hintLabel.setText("Si lo desea, puede pasar productos de la lista superior a la inferior.");
        mainPanel.add(hintLabel, new AbsoluteConstraints(18, 216, -1, -1));

        lowerPanel.setLayout(new BorderLayout());

        lowerTable.setModel(new DefaultTableModel(new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {
                
            }
        ));
        lowerTable.addMouseListener(this);
        lowerScrollPane.setViewportView(lowerTable);

        lowerPanel.add(lowerScrollPane, BorderLayout.CENTER);

        mainPanel.add(lowerPanel, new AbsoluteConstraints(18, 234, 756, 144));

        movePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        moveToLabel.setText("Pasar hacia:  ");
        movePanel.add(moveToLabel);

        moveUpButton.setText("< arriba");
        moveUpButton.addActionListener(this);
        movePanel.add(moveUpButton);

        moveDownButton.setText("abajo >");
        moveDownButton.addActionListener(this);
        movePanel.add(moveDownButton);

        mainPanel.add(movePanel, new AbsoluteConstraints(441, 198, 333, 36));

        exportPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        exportLabel.setText("Exportar Lista:");
        exportPanel.add(exportLabel);

        exportLowerButton.setText("La de abajo");
        exportLowerButton.addActionListener(this);
        exportPanel.add(exportLowerButton);

        exportUpperButton.setText("La de arriba");
        exportUpperButton.addActionListener(this);
        exportPanel.add(exportUpperButton);

        exportBothButton.setText("Ambas");
        exportBothButton.addActionListener(this);
        exportPanel.add(exportBothButton);

        mainPanel.add(exportPanel, new AbsoluteConstraints(18, 423, 468, 27));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 795, 459));

        pack();
    }

    /**
     * One listener serves all buttons and the menu item, so the source is compared with each
     * component to pick the handler.
     */
    public void actionPerformed(ActionEvent event) {
        if ( event.getSource() == closeButton ){
            onCloseAction( event );
        }
        else if ( event.getSource() == updateButton ){
            onUpdateAction( event );
        }
        else if ( event.getSource() == moveUpButton ){
            onMoveUp( event );
        }
        else if ( event.getSource() == moveDownButton ){
            onMoveDown( event );
        }
        else if ( event.getSource() == exportMenuItem ){
            onExportMenu( event );
        }
        else if ( event.getSource() == exportBothButton ){
            onExportBoth( event );
        }
        else if ( event.getSource() == exportUpperButton ){
            onExportUpper( event );
        }
        else if ( event.getSource() == exportLowerButton ){
            onExportLower( event );
        }
    }

    public void mouseClicked( MouseEvent event) {
        if ( event.getSource() == upperTable ){
            onUpperTableClick( event );
        }
        else if ( event.getSource() == lowerTable ){
            onLowerTableClick( event );
        }
    }

    public void mouseEntered(MouseEvent event) { 
    }

    public void mouseExited(MouseEvent event) {

    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowClosed(WindowEvent event) {
    }

    /**
     * Closing the window only hides it through hideDialog; the poll thread keeps running until
     * stop is called.
     */
    public void windowClosing(WindowEvent event) {
        if ( event.getSource() == this ){
            onWindowClose( event );
        }
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }

    /**
     * Needs a double click and a selected row. The table row index is used as the row of rd to
     * read its hidden "id", which is passed to InvoiceHelper.openRecordDialog as an int.
     */
    private void onUpperTableClick(MouseEvent event) {
        if (event.getClickCount()!= 2) return;
        int f= upperTable.getSelectedRow();
        if (f== -1) return;
        InvoiceHelper.openRecordDialog(
            this,false,rd.getExtraLong(f,"id").intValue(), 0
        );
    }

    private void onCloseAction(ActionEvent event) {
        hideDialog();
    }

    private void onWindowClose(WindowEvent event) {
        hideDialog();
    }

    /**
     * Same as the upper table, but the id is read from the first annex of rd.
     */
    private void onLowerTableClick( MouseEvent event) {
        if (event.getClickCount()!= 2) return;
        int f= lowerTable.getSelectedRow();
        if (f== -1) return;
        Informe rd2=
        (rd.getInfAnexos().get(0));
        InvoiceHelper.openRecordDialog(
            this,false,rd2.getExtraLong(f,"id").intValue(), 0
        );
    }

    private void onUpdateAction( ActionEvent event) {
        refreshData();
    }

    /**
     * Collects the ids of the selected upper rows and sends them to the server before touching
     * local data, so a failed call moves nothing. Each row and its "id" extra are then appended to
     * the lower report and removed from rd.
     */
    private void onMoveDown( ActionEvent event) {
        Vector ids=new Vector();
        int[] s=UtilI.getSelectedRows(upperTable);
        for(int i=0;i<s.length;i++){
            int f=s[i];
            ids.add(
                rd.getExtraLong(f,"id")
            );
        }
        try{
            facturacion.app.AppContext.DataAccess.moveToLowerList(
                facturacion.app.AppContext.Session,ids
            );
        }catch(Exception ex3){
            UtilI.showError(this,ex3);
            return;
        }
        Informe rd2=
        (rd.getInfAnexos().get(0));
        // Walks the selection from last to first so removing a row does not shift the indexes
        // still to be read, given ascending indexes. For a selection of {1,3}, row 3 moves first
        // and row 1 is still at index 1. Moved rows therefore land in the lower list in reverse
        // selection order.
        for(int i=s.length-1;i>=0;i--){
            int f=s[i];
            rd2.agregarFila(
                rd.getFila(f)
            );
            // Appends the hidden id together with its row so double clicks and later moves read
            // the right id for each row.
            rd2.agregarAColExtra(
                "id",
                rd.getExtra(f,"id")
            );
            rd.eliminarFila(f);
        }
        // Repaints both tables from the changed reports, then recomputes the button states for the
        // new selections.
        refreshTables();
        updateButtons();
    }

    /**
     * Mirror of onMoveDown: the server is told first, then the lower rows and their ids move back
     * into rd, walking from the last selected index down.
     */
    private void onMoveUp( ActionEvent event) {
        Informe rd2=
        (rd.getInfAnexos().get(0));
        Vector ids=new Vector();
        int[] s=UtilI.getSelectedRows(lowerTable);
        for(int i=0;i<s.length;i++){
            ids.add(
                rd2.getExtraLong(s[i],"id")
            );
        }
        try{
            facturacion.app.AppContext.DataAccess.moveToUpperList(facturacion.app.AppContext.Session,ids);
        }catch(Exception ex2){
            UtilI.showError(this,ex2);
            return;
        }
        for(int i=s.length-1;i>=0;i--){
            int f=s[i];
            Vector lin=rd2.getFila(f);
            rd.agregarFila(lin);
            rd.agregarAColExtra(
                "id",rd2.getExtra(f,"id")
            );
            rd2.eliminarFila(f);
        }
        refreshTables();

        updateButtons();
    }

    /**
     * Exports rd together with its annexes, the same content as onExportBoth but under a different
     * file name.
     */
    private void onExportMenu( ActionEvent event) {
        rd.setTitulo("Elementos Aviso stock bajo.");
        try{
            rd.exportar(this,"Informe_avisoStockBajoRecientes.html");
        }catch(Exception ex){
            UtilI.showError(this,ex);
        }
    }

    private void onExportBoth( ActionEvent event) {
        // rd2 is rd itself, not a copy, so the title is set on the live report and both lists are
        // exported, the lower one as its annex.
        Informe rd2=rd;
        rd2.setTitulo("Elementos Aviso stock bajo.");
        try{
            rd2.exportar(this,"Informe_avisoStockBajoListaReciente.html");
        }catch(Exception ex){
            UtilI.showError(this,ex);
        }
    }

    private void onExportUpper(ActionEvent event) {
        // Works on a clone and empties the clone's annexes, so only the upper list is exported and
        // rd keeps its lower list.
        Informe rd2=rd.clon();
        rd2.setInformesAnexos(new Vector());
        rd2.setTitulo(
            "Elementos Aviso stock bajo, lista superior."
        );
        try{
            rd2.exportar(
                this,"Informe_avisoStockBajoListaReciente.html"
            );
        }catch(Exception ex3){
            UtilI.showError(this,ex3);
        }
    }

    private void onExportLower( ActionEvent event) {
        // Clones the lower report so the title change does not touch the annex held by rd.
        Informe rd2=rd.getInfAnexos().get(0).clon();
        rd2.setTitulo(
            "Elementos Aviso stock bajo, lista inferior."
        );
        try{
            rd2.exportar(
                this,"Informe_avisoStockBajoListaAbajo.html"
            );
        }catch(Exception ex3){
            UtilI.showError(this,ex3);
        }
    }

    /**
     * Repaints the indicator before hiding; the poll thread is not stopped here.
     */
    private void hideDialog(){

        programa.updateAlertIndicator();

        setVisible(false);
    }
}
