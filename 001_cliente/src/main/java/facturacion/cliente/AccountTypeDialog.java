/*
 * Shows a fixed list of three AccountType entries in a dialog and records the one the user
 * confirms. The constructor builds the widgets, fills the list, sets the accept button's state and
 * then hands the dialog to UtilI.showWindow. The dialog is itself the listener for every button,
 * key, mouse, window and list-selection event it registers, and routes each by comparing the event
 * source. Enter on the list, a double click on it, or the accept button copy the selected value
 * into selectedItem and dispose the dialog. Cancel or closing the window dispose it without
 * setting selectedItem, so getSelectedItem stays null.
 */
package facturacion.cliente;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.ent.AccountType;
import reutil.UtilI;

public class AccountTypeDialog extends javax.swing.JDialog implements ActionListener, KeyListener, MouseListener, WindowListener, ListSelectionListener {

    /**
     * Set only by the three accept paths; it stays null after cancel or window close, which is how
     * a caller tells the outcomes apart.
     */
    private Object selectedItem;

    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JScrollPane listScrollPane;
    private javax.swing.JList typeList;

    public AccountTypeDialog(JDialog parent, boolean modal) {
        super(parent, modal);

        // The widgets must exist before loadTypes and updateButtons touch typeList and
        // acceptButton, and both run before the dialog is shown so it opens filled with accept
        // disabled.
        this.initComponents();

        this.loadTypes();
        this.updateButtons();

        UtilI.showWindow(this);
    }

    /**
     * The entries are built here rather than loaded, so each opening shows the same three entries
     * in this order; setListData replaces any earlier content.
     */
    private void loadTypes() {
        Vector items = new Vector();

        items.add(new AccountType("CT", "Cuenta Corriente"));
        items.add(new AccountType("AH", "Cuenta de Ahorro"));
        items.add(new AccountType("OT", "Otra"));

        typeList.setListData(items);
    }

    /**
     * Accept is enabled only while the list has a selection; getSelectedIndex returns -1 when
     * nothing is selected.
     */
    private void updateButtons() {
        this.acceptButton.setEnabled(this.typeList.getSelectedIndex() != -1);
    }

    private void initComponents() {

        this.contentPanel = new javax.swing.JPanel();
        this.cancelButton = new javax.swing.JButton();
        this.listScrollPane = new javax.swing.JScrollPane();
        this.typeList = new javax.swing.JList<>();
        this.acceptButton = new javax.swing.JButton();

        this.getContentPane().setLayout(new AbsoluteLayout());

        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Seleccione Tipo de Cuenta");
        this.addWindowListener(this);

        this.contentPanel.setLayout(new AbsoluteLayout());

        this.cancelButton.setText("Cancelar");
        this.cancelButton.addActionListener(this);
        this.contentPanel.add(this.cancelButton, new AbsoluteConstraints(243, 297, -1, -1));

        this.typeList.addKeyListener(this);
        this.typeList.addListSelectionListener(this);
        this.typeList.addMouseListener(this);

        this.listScrollPane.setViewportView(this.typeList);

        this.contentPanel.add(this.listScrollPane, new AbsoluteConstraints(20, 20, 297, 270));

        this.acceptButton.setText("Aceptar");
        this.acceptButton.addActionListener(this);

        this.contentPanel.add(this.acceptButton, new AbsoluteConstraints(162, 297, -1, -1));

        this.getContentPane().add(this.contentPanel, new AbsoluteConstraints(0, 0, 333, 333));

        this.pack();
    }

    /**
     * One listener serves both buttons, so the source decides which handler runs.
     */
    public void actionPerformed(java.awt.event.ActionEvent event) {
        if (event.getSource() == this.cancelButton)
            onCancelClicked(event);
        else if (event.getSource() == this.acceptButton)
            onAcceptClicked(event);
    }

    public void keyPressed(KeyEvent event) {
        if (event.getSource() == this.typeList)
            onListEnter(event);

    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }

    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == this.typeList)
            onListClicked(event);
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
        if (event.getSource() == this)
            onClosing(event);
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
        if (event.getSource() == this.typeList)
            onSelectionChanged(event);
    }

    private void onListEnter(java.awt.event.KeyEvent event) {
        // Enter with no selection does nothing and the dialog stays open.
        if (event.getKeyCode() == KeyEvent.VK_ENTER && this.typeList.getSelectedIndex() != -1) {
            this.selectedItem = this.typeList.getSelectedValue();

            this.setVisible(false);
            this.dispose();

        }
    }

    /**
     * Runs on every selection change, including keyboard moves; ensureIndexIsVisible scrolls so
     * the selected row stays in view.
     */
    private void onSelectionChanged(javax.swing.event.ListSelectionEvent event) {

        this.updateButtons();

        if (this.typeList.getSelectedIndex() != -1)
            this.typeList.ensureIndexIsVisible(this.typeList.getSelectedIndex());

    }

    private void onAcceptClicked(java.awt.event.ActionEvent event) {

        if (this.typeList.getSelectedIndex() == -1)
            return;

        selectedItem = this.typeList.getSelectedValue();

        this.setVisible(false);
        this.dispose();

    }

    /**
     * A single click on a selection only enables accept; the second click of a double click
     * (getClickCount() == 2) also copies the value and closes.
     */
    private void onListClicked(java.awt.event.MouseEvent event) {

        if (this.typeList.getSelectedIndex() == -1)
            return;

        this.acceptButton.setEnabled(true);

        if (event.getClickCount() == 2) {
            selectedItem = this.typeList.getSelectedValue();

            this.setVisible(false);
            this.dispose();

        }
    }

    /**
     * Leaves selectedItem null, since no accept path ran before this close.
     */
    private void onCancelClicked(java.awt.event.ActionEvent event) {
        AccountTypeDialog.this.setVisible(false);
        AccountTypeDialog.this.dispose();
    }

    public Object getSelectedItem() {
        return this.selectedItem;
    }

    /**
     * Hides and disposes without setting selectedItem, the same outcome as cancel.
     */
    private void onClosing(java.awt.event.WindowEvent event) {
        this.setVisible(false);
        this.dispose();
    }

}
