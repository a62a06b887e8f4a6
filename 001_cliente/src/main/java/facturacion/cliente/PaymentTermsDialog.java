/*
 * Lets the user pick a payment term from a list loaded once through
 * AppContext.CatalogService.listPaymentTerms, with no filter and no way to add a new entry. The
 * constructor builds the widgets, loads the list, sets the Aceptar state and passes the dialog to
 * UtilI.showWindow. Aceptar, Enter and a double click each store the selected list value directly
 * in selected and close, with no second catalog lookup. Cancelar and the window close button
 * dispose the dialog without assigning anything, and callers read the choice through getSelected.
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
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

public class PaymentTermsDialog extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener, ListSelectionListener {
    /**
     * Null unless the user accepted a row; it then holds the list value exactly as returned by
     * listPaymentTerms.
     */
    private Object selected;
    private JButton acceptButton;
    private JButton cancelButton;
    private JPanel panel;
    private JScrollPane scrollPane;
    private JList list;

    public PaymentTermsDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        loadItems();
        updateAcceptButton();
        UtilI.showWindow (this);
    }

    private void loadItems() {
        Vector items;

        try {
            items = AppContext.CatalogService.listPaymentTerms (AppContext.Session);
        } catch (Exception ex) {
            // On failure the error is shown and the list stays empty, because this is the only
            // load.
            UtilI.showError (this, ex);
            return;
        }

        list.setListData (items);
    }

    /**
     * Aceptar is enabled only while a row is selected.
     */
    private void updateAcceptButton() {
        acceptButton.setEnabled (list.getSelectedIndex () != -1);
    }

    private void initComponents() {
        panel = new JPanel();
        cancelButton = new JButton();
        scrollPane = new JScrollPane();
        list = new JList();
        acceptButton = new JButton();
        // In AbsoluteLayout a width or height of -1 means the preferred size. The 297 by 198 list
        // at (20, 20) ends at y 218, and the buttons sit below it at y 225.
        getContentPane().setLayout(new AbsoluteLayout());
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Términos de Pago");
        addWindowListener(this);
        panel.setLayout(new AbsoluteLayout());
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        panel.add(cancelButton, new AbsoluteConstraints(243, 225, -1, -1));
        list.addKeyListener(this);
        list.addListSelectionListener(this);
        list.addMouseListener(this);
        scrollPane.setViewportView(list);
        panel.add(scrollPane, new AbsoluteConstraints(20, 20, 297, 198));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        panel.add(acceptButton, new AbsoluteConstraints(162, 225, -1, -1));
        getContentPane().add(panel, new AbsoluteConstraints(0, 0, 333, 261));
        pack();
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == cancelButton) {
            handleCancel(event);
        } else if (event.getSource() == acceptButton) {
            handleAccept(event);
        }
    }

    public void keyPressed(KeyEvent event) {
        if (event.getSource() == list) {
            handleKeyAccept(event);
        }
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }

    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == list) {
            handleMouseAccept(event);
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
        if (event.getSource() == this) {
            handleWindowClose(event);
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

    public void valueChanged(ListSelectionEvent event) {
        if (event.getSource() == list) {
            handleSelectionChanged(event);
        }
    }

    private void handleKeyAccept(KeyEvent event) {
        // Enter accepts only with a selected row; the value is taken straight from the list.
        if ((event.getKeyCode () == KeyEvent.VK_ENTER) && (list.getSelectedIndex () != -1)) {
            selected = list.getSelectedValue ();
            setVisible (false);
            dispose ();
            return;
        }
    }

    private void handleSelectionChanged(ListSelectionEvent event) {
        updateAcceptButton ();

        // Brings the selected row into view when the keyboard moves the selection past the visible
        // area.
        if (list.getSelectedIndex () != -1) {
            list.ensureIndexIsVisible (list.getSelectedIndex ());
        }
    }

    private void handleAccept(ActionEvent event) {
        // Returns without change when nothing is selected.
        if (list.getSelectedIndex () == -1) {
            return;
        }

        selected = list.getSelectedValue ();
        setVisible (false);
        dispose ();
    }

    private void handleMouseAccept(MouseEvent event) {
        // A click with no selected row does nothing. Any click on a selected row enables Aceptar,
        // and a double click also accepts and closes.
        if (list.getSelectedIndex () == -1) {
            return;
        }
        acceptButton.setEnabled (true);
        if (event.getClickCount () == 2) {
            selected = list.getSelectedValue ();
            setVisible (false);
            dispose ();
        }
    }

    /**
     * Closes without assigning selected, so getSelected returns null unless a row was accepted.
     */
    private void handleCancel(ActionEvent event) {
        setVisible (false);
        dispose ();
    }


    /**
     * Read by the caller once the dialog has closed.
     */
    public Object getSelected() {
        return selected;
    }

    /**
     * Closing from the frame behaves the same as Cancelar.
     */
    private void handleWindowClose(WindowEvent event) {
        setVisible (false);
        dispose ();
    }
}
