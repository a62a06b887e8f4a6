/*
 * Lists the users returned by the data access layer in a modal dialog and records every user
 * selected when the user accepts. The constructor builds the components, fills the list, disables
 * Accept and shows the window. Accept and a double-click both run accept, which copies all
 * selected rows into a vector and disposes the dialog, while Cancel and closing dispose it without
 * copying. The getters then read that vector: two return only its first user, one returns every
 * nick.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import reutil.Usuario2;
import reutil.UtilI;

/**
 * Modal picker over the users of the company. The caller reads getSelectedUser (or the nicks)
 * after the dialog closes; all stay null when it was cancelled.
 */
public class UsuarioSelectionDialog extends JDialog implements ActionListener, ListSelectionListener {

    /**
     * Null until accept runs. Accept is reachable only with a row selected, so once set the vector
     * is never empty.
     */
    private Vector<Usuario2> selected;

    public UsuarioSelectionDialog(JDialog owner, boolean modal) {
        super(owner, modal);

        initComponents();
        loadUsers();
        acceptButton.setEnabled(false);

        UtilI.showWindow(this);
    }

    private void loadUsers() {
        Vector users;
        try {
            users = facturacion.app.AppContext.DataAccess.getUsers(facturacion.app.AppContext.Session);
        } catch (Exception e) {
            // After a load error the list stays empty, so Accept never enables and the getters
            // return null or an empty vector.
            UtilI.showError(this, e);
            return;
        }
        userList.setListData(users);
    }

    private void initComponents() {
        mainPanel = new JPanel();
        listScrollPane = new JScrollPane();
        userList = new JList<Object>();
        acceptButton = new JButton();
        cancelButton = new JButton();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Usuario");

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        userList.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
            public java.awt.Component getListCellRendererComponent(JList l, Object v, int i, boolean s, boolean f) {
                // Each element is cast to Usuario2; rows show nick and name separated by " - ".
                Usuario2 u = (Usuario2) v;
                return super.getListCellRendererComponent(l, u.nick + " - " + u.nombre, i, s, f);
            }
        });
        // No selection mode is set, so the JList default allows several rows to be chosen at once.
        userList.addListSelectionListener(this);
        userList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double-click accepts only when some row is selected.
                if (e.getClickCount() == 2 && userList.getSelectedIndex() != -1) accept();
            }
        });
        listScrollPane.setViewportView(userList);
        mainPanel.add(listScrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, 297, 270));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 297, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 297, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 333, 333));

        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == acceptButton) {
            accept();
        } else if (e.getSource() == cancelButton) {
            setVisible(false);
            dispose();
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Enabled whenever at least one row is selected, whatever the count.
        acceptButton.setEnabled(userList.getSelectedIndex() != -1);
    }

    private void accept() {
        // A new vector per accept, filled in list order from getSelectedValuesList.
        selected = new Vector<Usuario2>();
        for (Object o : userList.getSelectedValuesList()) selected.add((Usuario2) o);
        setVisible(false);
        dispose();
    }

    /** The first chosen user, or null if the dialog was cancelled. */
    public Usuario2 getSelectedUser() {
        // get(0) cannot fail here, because accept only runs with a selection.
        return selected == null ? null : selected.get(0);
    }

    public String getSelectedNick() {
        // Same rule as getSelectedUser: the first selected user's nick, or null after a cancel.
        return selected == null ? null : selected.get(0).nick;
    }

    /** The nicks of every chosen user (the list allows several). */
    public Vector<String> getSelectedNicks() {
        // Unlike the single-user getters, a cancel yields an empty vector, not null.
        Vector<String> nicks = new Vector<String>();
        if (selected != null) for (Usuario2 u : selected) nicks.add(u.nick);
        return nicks;
    }

    private JButton acceptButton;

    private JButton cancelButton;

    private JPanel mainPanel;

    private JScrollPane listScrollPane;

    private JList<Object> userList;
}
