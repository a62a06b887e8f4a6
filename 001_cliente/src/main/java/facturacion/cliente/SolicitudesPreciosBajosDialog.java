/*
 * Lists pending low-price requests and polls the server for them every 4 seconds on a thread
 * started by the constructor. The query filter comes from two check boxes on the main window. Each
 * result is applied on the Swing event thread, where the table is refilled, the previous selection
 * is restored, a beep sounds if a request is new, and the main window's secondary indicator is
 * repainted. Rows are identified by the first letter of column 0 and the number in column 1: type
 * P opens a SolicitudVentaDialog, any other type opens a SaleRequestDialog. stop ends the loop,
 * after which the dialog hides and disposes itself.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import facturacion.ent.AuthRequest;
import facturacion.ent.AuthorizationRequest;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class SolicitudesPreciosBajosDialog extends JDialog
implements ActionListener, MouseListener, WindowListener, Runnable{

    /**
     * Main window; supplies the filter check boxes and is asked to repaint its secondary
     * indicator.
     */
    private Programa programa;

    /**
     * Result of the previous poll. It starts as an empty report so that, on the first poll,
     * hasChanges treats every row as new.
     */
    private Informe previous=                new Informe();
    /**
     * Latest poll result; it stays null until the poll thread's first successful update.
     */
    private Informe current;

    private boolean stop=false;

    /**
     * programa is assigned before the thread starts, because every poll pass reads its check
     * boxes.
     */
    public SolicitudesPreciosBajosDialog(
        Programa pro,
        boolean modal){

        super(pro ,modal );
        initComponents();
        this.programa=pro;

        initExtra();
        new Thread(this).start();
    }

    public void stop(){
        stop=true;
    }

    public void run(){

        // first stays false for the first pass, so the first query runs at once and later ones
        // wait 4000 ms; a failed query only prints the trace and goes on to the next pass.
        boolean first=false;
        while(!stop){

            if (first){
                try{
                    Thread.sleep(4000);
                }catch(Exception ex){}
            }
            first=true;

            if(stop)break;
            Informe data;
            try{
                boolean selectedA=programa.checkBoxEstadoA.isSelected();
                boolean selectedB=programa.checkBoxEstadoB.isSelected();
                data=facturacion.app.AppContext.DataAccess.getLowPriceRequests(
                    facturacion.app.AppContext.Session,
                    selectedA,selectedB
                );
            }catch(Exception ex2){
                ex2.printStackTrace();
                continue;
            }

            // A null result is replaced by an empty report with eight column titles, matching the
            // eight widths used in refreshTable, so the table still shows its headers.
            if (data==null){
                data= new Informe();
                data.setTitulosColumnas(
                    new String[]{
                        "Tipo Sol",
                        "Número",
                        "Fecha",
                        "Hora",
                        "Monto",
                        "Solicitante",
                        "Observación",
                        "Sucursal"
                    }
                );
            }

            // Checked again after the query so a stopped dialog does not update the table.
            if(stop)break;
            final Informe fresh=data;
            try{
                // invokeAndWait runs the update on the event thread and blocks this thread until
                // it ends, so current, previous and the table change only there and the next sleep
                // starts after painting. The order matters: refreshTable runs while previous still
                // holds the old data, hasChanges then compares the two, and previous=current comes
                // last.
                SwingUtilities.invokeAndWait(new Runnable(){
                    public void run(){
                        current=fresh;
                        refreshTable();
                        if(hasChanges())
                            Toolkit.getDefaultToolkit().beep();
                        programa.updateSecondaryIndicator();
                        previous=current;
                    }
                });
            }catch(Exception ex3){
                ex3.printStackTrace();
            }
        }

        hideDialog();
        this.dispose();
    }

    /**
     * Reports a change when current has more rows, or when any current row's number is missing
     * from the previous numbers of its group. Numbers are grouped by whether the type starts with
     * "P", since the same number can occur under both groups. For previous {P 5, N 5} and current
     * {P 5, N 7}, the sizes are equal but N 7 is not found, so the result is true. Rows that were
     * only removed give false.
     */
    private boolean hasChanges(){
        if(current.size()>previous.size())return true;
        Vector numerosP=new Vector();
        Vector numerosOtros=new Vector();
        for(int i=0;i<previous.size();i++) {
            int n=previous.getInt(i,1);
            if((previous.get(i,0)+"").startsWith("P"))numerosP.add(n);
            else numerosOtros.add(n);
        }
        for(int i=0;i<current.size();i++) {
            int n=current.getInt(i,1);
            if((current.get(i,0)+"").startsWith("P")){
                if(! Util.estaAqui(n,numerosP))return true;
            }else{
                if(! Util.estaAqui(n,numerosOtros))return true;
            }
        }
        return false;
    }


    public void centerDialog(){
        UtilI.showWindow(this);
    }

    public void refreshTable(){
        if(current==null || current.size()==0){
            int[] anchos= {11,8,10,6,10,16,27,12};
            UtilI.fillTable(table,anchos,current);
        }
        String tipo="";
        int nro=-1;
        // The selected index points into previous, because the table still shows the older report
        // when the poll calls this. That row's type letter and number are looked up in current and
        // the matching row is selected again, so the selection follows its request when rows
        // shift. With no selection nro stays -1, and with no match nothing is selected.
        int fil= table.getSelectedRow();
        if(fil!= -1) try{
            tipo=(""+previous.get(fil,0));
            tipo= tipo.substring(0,1);
            nro= previous.getInt(fil,1);
        }catch(Exception exe){}
         int[] anchos= {11,8,10,6,10,16,27,12};
         UtilI.fillTable(table,anchos,current);
         try{
             for(int i=0;i<current.size();i++){
                 String tipoFila=(""+current.get(i,0));
                 tipoFila=tipoFila.substring(0,1);
                 int n=current.getInt(i,1);
                 if(tipoFila.equals(tipo) && n== nro){
                     table.setRowSelectionInterval(i,i);
                     return;
                 }
             }
         }catch(Exception ex2){}
    }

    /**
     * Expects current to have been set by at least one poll.
     */
    public int getCount(){
        return current.size();
    }

    private void initExtra(){
    }
    
    /**
     * Opens the request in row 0 of current and then hides the dialog; an empty list does nothing.
     */
    public void openFirstItem(){
        if (current.size()==0)
        return;
        String tipo="";
        int nro=-1;
        try {
            tipo=("" +current.get(0,0));
            tipo=tipo.substring(0,1);
            nro=current.getInt(0,1);
        }catch(Exception ex){
            UtilI.showMessage(
                this,
                "Ya no existe"
            );
            return;
        }
        openItem(tipo,nro);
        hideDialog();
    }

    /**
     * Type letter "P" fetches an AuthRequest using the number as a long; any other letter fetches
     * an AuthorizationRequest using the int. A server error shows the error and a null result
     * shows "Ya no existe"; in both cases no dialog opens.
     */
    private void openItem(String tipo,int nro){
        if (tipo.equals("P")){
            AuthRequest p=null;
            try{
                p=facturacion.app.AppContext.CatalogService.getAuthRequest(
                    facturacion.app.AppContext.Session,
                    (long)nro
                );
            }catch(Exception ex){
                UtilI.showError(
                    this,
                    ex
                );
                return;
            }
            if (p==null){
                UtilI.showMessage(
                    this,
                    "Ya no existe"
                );
                return;
            }
            new SolicitudVentaDialog(
                programa,
                true,
                p
            );
        }else{
            AuthorizationRequest r=
            null;
            try{
                r=facturacion.app.AppContext.CatalogService.getAuthorizationRequest(
                    facturacion.app.AppContext.Session,
                    nro
                );
            }catch(Exception ex2){
                UtilI.showError(
                    this,
                    ex2
                );
                return;
            }
            if (r==null){
                UtilI.showMessage(
                    this,
                    "Ya no existe"
                );
                return;
            }
            
            new SaleRequestDialog(
                programa,
                true,
                r
            );
        }
    }

    private JPanel panel;
    private JPanel tablePanel;
    private JScrollPane scrollPane;
    private JTable table;
    private JButton closeButton;
    private JLabel label;

    private void initComponents() {
        panel = new JPanel();
        tablePanel = new JPanel();
        scrollPane = new JScrollPane();
        table = new JTable();
        closeButton = new JButton();
        label = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Solicitudes de Precios Bajos");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        panel.setPreferredSize(new Dimension(790, 494));
        panel.setLayout(new AbsoluteLayout());

        tablePanel.setLayout(new BorderLayout());

        table.setModel(new DefaultTableModel(new Object [][] {
            
            },
            new String [] {
                
            }
        ));
        table.addMouseListener(this);
        scrollPane.setViewportView(table);

        tablePanel.add(scrollPane, BorderLayout.CENTER);

        panel.add(tablePanel, new AbsoluteConstraints(12, 32, 774, 180));

        closeButton.setText("Cerrar");
        closeButton.addActionListener(this);

        panel.add(closeButton, new AbsoluteConstraints(396, 225, -1, -1));

        label.setText("Haga doble click sobre la que desee atender:");
        panel.add(label, new AbsoluteConstraints(9, 9, -1, -1));

        getContentPane().add(panel, new AbsoluteConstraints(0, 0, 795, 252));

        pack();
    }

    public void actionPerformed(ActionEvent event) {
        if ( event.getSource() == closeButton ){
            onCloseAction( event );
        }
    }

    public void mouseClicked( MouseEvent event) {
        if ( event.getSource() == table ){
            onTableClick( event );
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
     * A double click on a selected row reads its type and number from current at the same index.
     * If reading fails it shows "Ya no existe". After opening, it hides the dialog only when
     * current holds no rows.
     */
    private void onTableClick(MouseEvent event) {
        if(event.getClickCount()!=2) return;
        String tipo="";
        int nro=-1;
        int fil= table.getSelectedRow();
        if(fil== -1) return;
        try{tipo=(""+current.get(fil,0));
            tipo=tipo.substring(0,1);
            nro=current.getInt(fil,1);
        }catch(Exception ex){
            UtilI.showMessage(
                this,
                "Ya no existe"
            );
            return;
        }
        openItem(tipo,nro);
        if(current.size()==0)hideDialog();
    }

    private void onCloseAction(ActionEvent event) {
        hideDialog();
    }

    private void onWindowClose(WindowEvent event) {
        hideDialog();
    }

    /**
     * Repaints the main window's secondary indicator before hiding; the poll thread keeps running.
     */
    private void hideDialog(){

        programa.updateSecondaryIndicator();

        setVisible(false);
    }
}
