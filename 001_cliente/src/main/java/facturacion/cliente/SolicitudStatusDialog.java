/*
 * Offers a fixed choice of three request states, listed in order as EMITIDA, ACEPTADA and
 * RECHAZADA, and reports the choice as a list index rather than as text. The constructor fills the
 * list and sets Accept's state before passing the dialog to UtilI.showWindow. Accept, Enter and
 * double-click store the selected index and close; Cancel and window close leave it at -1. Callers
 * read getSelectedIndex and map the number back to a state, for example 1 for ACEPTADA.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import reutil.Util;
import reutil.UtilI;

public class SolicitudStatusDialog extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener, ListSelectionListener {
    /**
     * -1 until a state is confirmed, otherwise 0, 1 or 2, following the order set in loadStatuses.
     */
    private int selectedIndex = -1;
    /**
     * Initializes a new SolicitudStatusDialog component.
     */
    public SolicitudStatusDialog(javax.swing.JDialog owner, boolean modal) {
        super(owner,modal);
        initComponents();
        loadStatuses();
        updateAcceptButton();
        UtilI.showWindow(this);
    }
    
    private void loadStatuses(){
        // This array order is the contract for getSelectedIndex; reordering it changes what each
        // returned index means.
        statusList.setListData(Util.toVector(new String[]{"EMITIDA", "ACEPTADA", "RECHAZADA"}));
    }
     private void updateAcceptButton(){
         // Accept is enabled only while a state is highlighted.
         acceptButton.setEnabled(!(statusList.getSelectedIndex()==-1));
    }
    private void initComponents() {
    contentPanel = new javax.swing.JPanel();
    cancelButton = new javax.swing.JButton();
    scrollPane = new javax.swing.JScrollPane();
    statusList = new javax.swing.JList();
    acceptButton = new javax.swing.JButton();
    this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    this.setTitle("Seleccione Estado de la Solicitud");

    this.addWindowListener(this);

    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    cancelButton.setText("Cancelar");
    cancelButton.addActionListener(this);

    contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 153, -1, -1));

    statusList.addKeyListener(this);
    statusList.addListSelectionListener(this);
    statusList.addMouseListener(this);

    scrollPane.setViewportView(statusList);

    contentPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(14, 12, 252, 135));

    acceptButton.setText("Aceptar");
    acceptButton.addActionListener(this);

    contentPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 153, -1, -1));

    getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 279, 189));

    pack();
}

    public void actionPerformed(ActionEvent event) {
    if(event.getSource()==cancelButton)onCancel(event);
     else if(event.getSource()==acceptButton)onAccept(event);
}

    public void keyPressed(KeyEvent event) {
    if(event.getSource()==statusList)handleKey(event);
}

    public void keyReleased(KeyEvent event) {
}

    public void keyTyped(KeyEvent event) {
}

    public void mouseClicked(MouseEvent event) {
    if(event.getSource()==statusList)handleMouse(event);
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
    // Closing from the title bar acts like Cancel and leaves selectedIndex at -1.
    if(event.getSource()==this)close(event);
}

    public void windowDeactivated(WindowEvent event) {
}

    public void windowDeiconified(WindowEvent event) {
}

    public void windowIconified(WindowEvent event) {
}

    public void windowOpened(WindowEvent event) {
}

    public void valueChanged(ListSelectionEvent event) {
if(event.getSource()==statusList)onSelectionChanged(event);
}
    
    private void handleKey(KeyEvent event){
        if(event.getKeyCode()!=KeyEvent.VK_ENTER)return;
        // Enter with nothing highlighted is ignored; other keys are not consumed and still drive
        // the list's own navigation.
        if(statusList.getSelectedValue()==null)return;
        selectedIndex=statusList.getSelectedIndex();
        setVisible(false);
        dispose();
    }
    
    private void onSelectionChanged(ListSelectionEvent event){
        updateAcceptButton();
    }
    private void onAccept(ActionEvent event){
        if(statusList.getSelectedIndex()==-1)return;
        selectedIndex=statusList.getSelectedIndex();
        setVisible(false);
        dispose();
    }
    private void handleMouse(MouseEvent event){
        if(statusList.getSelectedIndex()==-1)return;
        // A double click on a highlighted state confirms at once; single clicks fall through to
        // refresh Accept.
        if(event.getClickCount()==2){
            selectedIndex=statusList.getSelectedIndex();
            setVisible(false);
            dispose();
            return;
        }
        updateAcceptButton();
    }
    private void onCancel(ActionEvent event){
        setVisible(false);
        dispose();
    }
  
     /**
      * Meaningful only after the dialog has closed; -1 means it was cancelled or closed without a
      * choice.
      */
     public int getSelectedIndex(){
        return selectedIndex;
    }
     private void close(WindowEvent event){
        setVisible(false);
        dispose();
    }
     private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JList statusList;
}
