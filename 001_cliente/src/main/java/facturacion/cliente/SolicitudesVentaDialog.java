/*
 * Polls the server for the number of pending sale-note requests on a thread started by the
 * constructor, so the main window can show a blinking status. Between polls it calls
 * programa.paintMessageStatus every 800 ms, and isBlinking returns a state that flips every 600
 * ms. A beep sounds when the count rises above the previous poll's count. stop ends the loop,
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class SolicitudesVentaDialog extends JDialog
implements ActionListener, MouseListener, WindowListener, Runnable{

    private Programa programa;
    private boolean stop=false;

    /**
     * Count from the previous successful poll. It starts at 0, so the first poll that finds any
     * request beeps.
     */
    private int pCount= 0;
    private int count=  0;
    /**
     * Time of the last beep in milliseconds; it starts at 0.
     */
    private long lastBlinkTime=  0l;

    public SolicitudesVentaDialog(Programa pro,boolean modal){
        super(pro,modal);
        initComponents();
        this.programa=pro;

        initExtra();
        new Thread(this).start();
    }

    public void stop(){
        stop=true;
    }

    public void run(){
        // After the first pass, each wait is 12 sleeps of 800 ms, about 9.6 s between polls, with
        // a status repaint after each sleep so the phase from isBlinking shows on screen. A failed
        // query continues without touching pCount.
        boolean first=false;
        while(!stop){

            if (first){
                for(int i=0;i<12;i++){
                    try{
                        Thread.sleep(800);
                    }catch(Exception ex){}
                    programa.paintMessageStatus();
                }
            }
            first=true;

            if(stop)break;
            try{
                count=facturacion.app.AppContext.DataAccess.countSaleRequests(
                    facturacion.app.AppContext.Session
                );
            }catch(Exception ex2){
                ex2.printStackTrace();
                continue;
            }
            if(stop)break;

            // Beeps only when the count grows: 3 to 5 beeps and 5 to 4 does not, but pCount then
            // becomes 4, so a later 4 to 5 beeps again.
            if (count>pCount){
                Toolkit.getDefaultToolkit().beep();
                lastBlinkTime=System.currentTimeMillis();
            }
            programa.paintMessageStatus();

            pCount=count;
        }

        hideDialog();
        this.dispose();
    }

    /**
     * Divides the milliseconds elapsed since lastBlinkTime by 600 and tests the parity: 1300 ms
     * gives 2, so true; 700 ms gives 1, so false. The result alternates every 600 ms however long
     * ago the beep was; lastBlinkTime only sets the phase.
     */
    public boolean isBlinking(){
        if(( (System.currentTimeMillis()-lastBlinkTime)/600l)%2l==0l)
            return true;
        return false;
    }


    //Variables declaration - do not modify
    private JPanel panel;
    private JPanel tablePanel;
    private JScrollPane scrollPane;
    private JTable table;
    private JButton closeButton;
    private JLabel label;
    //End of variables declaration

    private void initExtra(){
    }

    private void initComponents() {
        panel = new JPanel();
        tablePanel = new JPanel();
        scrollPane = new JScrollPane();
        table = new JTable();
        closeButton = new JButton();
        label = new JLabel();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Solicitudes de Notas de Venta");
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

    public void mouseClicked( MouseEvent event){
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

    private void onTableClick( MouseEvent event) {
    }

    private void onCloseAction( ActionEvent event) {
        hideDialog();
    }

    private void onWindowClose( WindowEvent event) {
        hideDialog();
    }

    /**
     * Count from the last successful poll, written by the poll thread.
     */
    public int getCount(){
        return count;
    }

    /**
     * Repaints the main window's status before hiding; the poll thread keeps running.
     */
    private void hideDialog(){
        programa.paintMessageStatus();
        setVisible(false);
    }
}
