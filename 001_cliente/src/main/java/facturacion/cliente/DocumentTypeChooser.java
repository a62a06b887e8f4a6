package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Chooser showing one list row per entry of ids, in the same order. The caller reads the chosen id
 * with getSelectedId after the dialog closes.
 */
public class DocumentTypeChooser extends JDialog implements
    ActionListener,KeyListener,MouseListener,WindowListener,ListSelectionListener {

    /**
     * Holds a document type id, not a list index. It stays -1 when the dialog is cancelled or
     * closed without accepting.
     */
    private int SelectedIndex=-1; // salida es el id del Tipo de Documento
    private int[] ids; // ids de los tipos de documentos posibles para elegir

    public DocumentTypeChooser(JDialog parent, boolean modal, int[] ids) {
        super(parent,modal);

        // The list must exist before fillList uses it, and ids must be set before fillList reads
        // it, so these calls keep this order.
        this.initComponents();
        this.ids = ids;
        this.fillList();
        // Nothing is selected after filling, so Accept starts disabled.
        this.updateAcceptButton();
        
        UtilI.showWindow(this);
    }
    
    /**
     * Row i shows the name of ids[i]. Every accept path maps the list index back through ids, so
     * the list and ids must stay in the same order. A null ids array throws NullPointerException
     * here. An empty one leaves Cancel as the only usable button.
     */
    private void fillList() {
        Vector v = new Vector();
        for (int i=0; i<ids.length; i++) {
        	v.add(facturacion.ent.DocumentTypes.getName (ids[i]).toUpperCase());
	}
        list.setListData (v);
    }
    
    private void updateAcceptButton () {
        acceptButton.setEnabled(list.getSelectedIndex()!=-1);
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        contentPanel = new JPanel();
        cancelButton = new JButton();
        listScrollPane = new JScrollPane();
        list = new JList();
        acceptButton = new JButton();

        getContentPane().setLayout(new AbsoluteLayout());

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Seleccione el Tipo de Documento");
        addWindowListener(this);

        contentPanel.setLayout(new AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        contentPanel.add(cancelButton, new AbsoluteConstraints(252, 216, -1, -1));

        list.addKeyListener(this);
        list.addListSelectionListener(this);
        list.addMouseListener(this);

        listScrollPane.setViewportView(list);

        contentPanel.add(listScrollPane, new AbsoluteConstraints(14, 12, 315, 198));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        contentPanel.add(acceptButton, new AbsoluteConstraints(171, 216, -1, -1));

        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 340, 252));

        pack();
    }//GEN-END:initComponents

    // <editor-fold defaultstate="collapsed" desc="Generated Variables">
    //GEN-BEGIN:variables
    private JButton acceptButton;
    private JButton cancelButton;
    private JPanel contentPanel;
    private JScrollPane listScrollPane;
    private JList list;
    //GEN-END:variables
    // </editor-fold>

    //GEN-FIRST:event_actionPerformed
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (evt.getSource() == cancelButton) {
            cancelSelection (evt);
        }
        else if (evt.getSource() == acceptButton) {
            acceptSelection (evt);
        }
    }
    // </editor-fold>
    //GEN-LAST:event_actionPerformed

    //GEN-FIRST:event_keyPressed
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void keyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getSource() == list) {
            acceptOnEnterKey (evt);
        }
    }
    // </editor-fold>
    //GEN-LAST:event_keyPressed

    //GEN-FIRST:event_keyReleased
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void keyReleased(java.awt.event.KeyEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_keyReleased

    //GEN-FIRST:event_keyTyped
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void keyTyped(java.awt.event.KeyEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_keyTyped

    //GEN-FIRST:event_mouseClicked
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void mouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getSource() == list) {
            acceptOnDoubleClick (evt);
        }
    }
    // </editor-fold>
    //GEN-LAST:event_mouseClicked

    //GEN-FIRST:event_mouseEntered
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void mouseEntered(java.awt.event.MouseEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_mouseEntered

    //GEN-FIRST:event_mouseExited
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void mouseExited(java.awt.event.MouseEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_mouseExited

    //GEN-FIRST:event_mousePressed
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void mousePressed(java.awt.event.MouseEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_mousePressed

    //GEN-FIRST:event_mouseReleased
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void mouseReleased(java.awt.event.MouseEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_mouseReleased

    //GEN-FIRST:event_windowActivated
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void windowActivated(java.awt.event.WindowEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_windowActivated

    //GEN-FIRST:event_windowClosed
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void windowClosed(java.awt.event.WindowEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_windowClosed

    //GEN-FIRST:event_windowClosing
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void windowClosing(java.awt.event.WindowEvent evt) {
        if (evt.getSource() == this) {
            closeDialog(evt);
        }
    }
    // </editor-fold>
    //GEN-LAST:event_windowClosing

    //GEN-FIRST:event_windowDeactivated
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void windowDeactivated(java.awt.event.WindowEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_windowDeactivated

    //GEN-FIRST:event_windowDeiconified
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void windowDeiconified(java.awt.event.WindowEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_windowDeiconified

    //GEN-FIRST:event_windowIconified
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void windowIconified(java.awt.event.WindowEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_windowIconified

    //GEN-FIRST:event_windowOpened
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void windowOpened(java.awt.event.WindowEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_windowOpened

    //GEN-FIRST:event_valueChanged
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
        if (evt.getSource() == list) {
            this.onSelectionChanged (evt);
        }
    }
    // </editor-fold>
    //GEN-LAST:event_valueChanged

    /**Acepta la selección al presionar Enter
     *@param evt
     */    
    private void acceptOnEnterKey (KeyEvent evt) {
        if (evt.getKeyCode() != KeyEvent.VK_ENTER) return;
        // Enter with no selection does nothing and the dialog stays open.
        if (list.getSelectedValue() == null) return;
        
        // The list index becomes the id at the same position in ids.
        this.SelectedIndex = this.ids[list.getSelectedIndex()];
        this.setVisible(false);
        this.dispose();
    }
    
    private void onSelectionChanged (ListSelectionEvent args) {
        this.updateAcceptButton();
    }
    
    /**Acepta la seleccion al presionar el botón
     *@param args evento
     */    
    private void acceptSelection (ActionEvent args) {
        // Accept with no selection is ignored, so SelectedIndex keeps -1.
        if (list.getSelectedIndex() == -1) return;
        this.SelectedIndex = this.ids[list.getSelectedIndex()];
        this.setVisible(false);
        this.dispose();
    }
    
    private void acceptOnDoubleClick (MouseEvent args) {
        if (list.getSelectedIndex() == -1) return;

        // A click on a selected row enables Accept, in addition to the selection listener.
        acceptButton.setEnabled(true);

        // el doble click acepta la selección
        if (args.getClickCount() == 2) { 
            this.SelectedIndex = this.ids[list.getSelectedIndex()];
            this.setVisible(false);
            this.dispose();
        }
    }
    
    private void cancelSelection (ActionEvent args) {
        this.setVisible(false);
        this.dispose();
    }
    
    /**Devuelve el id seleccionado. -1 si fue cancelado.<br>
     *@return int
     */    
    public int getSelectedId() {
        // -1 means nothing was accepted.
        return this.SelectedIndex;
    }
    
    private void closeDialog (WindowEvent args) {
        this.setVisible(false);
        this.dispose();
    }
}
