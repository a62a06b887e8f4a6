/*
 * Shows a list of cargos fetched from facturacion.app.AppContext.DataAccess and lets the user pick
 * one with Aceptar, Enter or a double-click, or create one through CargoDialog. The constructor
 * builds the widgets, loads the list, sets the button state and only then shows the window, so a
 * caller reads getSelectedValue after the constructor returns, the same way addNew reads
 * CargoDialog's result. Each way of choosing stores selectedValue and then hides and disposes the
 * dialog. Cancelar and the window close box dispose without storing anything, so the value stays
 * null.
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

import reutil.UtilI;

public class CargoSelectDialog extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener, ListSelectionListener {

    /**
     * Null until a choice is made. It is set only on paths that dispose the dialog right
     * afterwards, so a non-null value means a cargo was picked or created.
     */
    private Object selectedValue;

    public CargoSelectDialog(JDialog owner, boolean modal) {
        super(owner, modal);

        // The order is required because loadItems and updateButtons read itemList and the buttons,
        // which exist only after initComponents.
        initComponents();
        loadItems();
        updateButtons();

        UtilI.showWindow(this);
    }

    private void loadItems() {
        Vector items;
        try {
            items = facturacion.app.AppContext.DataAccess.listCargos(facturacion.app.AppContext.Session);
        } catch (Exception e) {
            // On failure the error is shown and setListData is skipped, so the list stays empty
            // and Aceptar stays disabled.
            UtilI.showError(this, e);
            return;
        }

        itemList.setListData(items);
    }

    private void updateButtons() {
        // Aceptar is usable only while a row is selected; an index of -1 means no selection.
        acceptButton.setEnabled(itemList.getSelectedIndex() != -1);

        // When the check with 408 fails, Agregar Nuevo is disabled, and nothing in this class
        // enables it again.
        if (!reutil.Permiso.ok(408)) {
            addButton.setEnabled(false);
        }
    }

    private void initComponents() {
        mainPanel = new JPanel();
        cancelButton = new JButton();
        listScrollPane = new JScrollPane();
        itemList = new JList<Object>();
        acceptButton = new JButton();
        addButton = new JButton();

        // The AbsoluteConstraints below give x, y, width and height in pixels, where -1 means the
        // component's preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Cargo");
        addWindowListener(this);

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 297, -1, -1));

        itemList.addKeyListener(this);
        itemList.addListSelectionListener(this);
        itemList.addMouseListener(this);
        listScrollPane.setViewportView(itemList);

        mainPanel.add(listScrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, 297, 270));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 297, -1, -1));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);
        mainPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 297, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 333, 333));

        pack();
    }

    /**
     * Routes clicks by comparing the event source with each button field; a source matching none
     * of them is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelButton) {
            cancel(e);
        } else if (e.getSource() == acceptButton) {
            acceptSelection(e);
        } else if (e.getSource() == addButton) {
            addNew(e);
        }
    }

    /**
     * Every key press in the list arrives here, and onEnterKey ignores every key except Enter.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == itemList) {
            onEnterKey(e);
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == itemList) {
            onDoubleClick(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            close(e);
        }
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == itemList) {
            onSelectionChanged(e);
        }
    }

    private void onEnterKey(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }

        // Pressing Enter with no row selected does nothing and the dialog stays open.
        if (itemList.getSelectedIndex() == -1) {
            return;
        }

        selectedValue = itemList.getSelectedValue();
        setVisible(false);
        dispose();
    }

    private void addNew(ActionEvent e) {
        // Reads CargoDialog's result right after its constructor returns. A null result means
        // nothing was created, and this dialog stays open.
        CargoDialog dialog = new CargoDialog(this, true, -1, true);
        if (dialog.getResult() == null) {
            return;
        }

        // The created cargo is returned as given, in place of a list entry.
        selectedValue = dialog.getResult();
        setVisible(false);
        dispose();
    }

    private void onSelectionChanged(ListSelectionEvent e) {
        // Keeps Aceptar in step with the selection and scrolls the selected row into view, for
        // example after arrow keys move past the visible rows.
        acceptButton.setEnabled(itemList.getSelectedIndex() != -1);
        itemList.ensureIndexIsVisible(itemList.getSelectedIndex());
    }

    private void acceptSelection(ActionEvent e) {
        if (itemList.getSelectedIndex() == -1) {
            return;
        }

        selectedValue = itemList.getSelectedValue();
        setVisible(false);
        dispose();
    }

    private void onDoubleClick(MouseEvent e) {
        if (itemList.getSelectedIndex() == -1) {
            return;
        }

        // A click on a selected row enables Aceptar. With click count 1 the method stops here;
        // with count 2 it stores the row and closes.
        acceptButton.setEnabled(true);

        if (e.getClickCount() != 2) {
            return;
        }

        selectedValue = itemList.getSelectedValue();
        setVisible(false);
        dispose();
    }

    /**
     * selectedValue is left untouched and is still null, since every path that sets it also
     * disposes the dialog.
     */
    private void cancel(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Returns null after Cancelar or closing the window; otherwise it returns the chosen list
     * entry or the cargo created through CargoDialog.
     */
    public Object getSelectedValue() {
        return selectedValue;
    }

    private JButton acceptButton;

    private JButton addButton;

    private JButton cancelButton;

    private JPanel mainPanel;

    private JScrollPane listScrollPane;

    /**
     * Raw JList holding whatever listCargos returned; its entries reach the caller untyped.
     */
    private JList itemList;

    /**
     * The window close box has the same effect as Cancelar: the dialog is disposed and no value is
     * stored.
     */
    private void close(WindowEvent e) {
        setVisible(false);
        dispose();
    }

}
