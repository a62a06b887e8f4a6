/*
 * Lists the units from the catalog service in a modal dialog and records the one the user accepts.
 * The constructor builds the components, fills the list, disables Accept and then shows the
 * window. The Accept button and a double-click both go through accept, which stores the selected
 * unit and disposes the dialog. Cancel and the window close button dispose it without storing
 * anything.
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

import facturacion.app.AppContext;
import facturacion.ent.Unidad;
import reutil.UtilI;

/**
 * Modal picker over the units. The caller reads getSelected after the dialog closes; it is null
 * when the dialog was cancelled.
 */
public class UnidadSelectionDialog extends JDialog implements ActionListener, ListSelectionListener {

    /**
     * Written only by accept; Cancel and DISPOSE_ON_CLOSE leave it null.
     */
    private Unidad selected;

    public UnidadSelectionDialog(JDialog owner, boolean modal) {
        super(owner, modal);

        initComponents();
        loadItems();
        // Nothing is selected yet, so Accept starts off until valueChanged sees a selected row.
        acceptButton.setEnabled(false);

        // Runs last so the dialog opens with its list filled and Accept already set.
        UtilI.showWindow(this);
    }

    private void loadItems() {
        Vector items;
        try {
            items = AppContext.CatalogService.getUnidades(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        itemList.setListData(items);
    }

    private void initComponents() {
        mainPanel = new JPanel();
        listScrollPane = new JScrollPane();
        itemList = new JList<Object>();
        acceptButton = new JButton();
        cancelButton = new JButton();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Unidad");

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        itemList.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
            public java.awt.Component getListCellRendererComponent(JList l, Object v, int i, boolean s, boolean f) {
                // Every list element is cast to Unidad; any other element type would throw while
                // the row is painted.
                Unidad u = (Unidad) v;
                return super.getListCellRendererComponent(l, u.shortName + "  " + u.description, i, s, f);
            }
        });
        // Single selection makes getSelectedValue in accept the only chosen unit.
        itemList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        itemList.addListSelectionListener(this);
        itemList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The index check ignores a double-click when no row is selected, such as on an
                // empty list.
                if (e.getClickCount() == 2 && itemList.getSelectedIndex() != -1) accept();
            }
        });
        listScrollPane.setViewportView(itemList);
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
        // Re-evaluated on every selection event, so clearing the selection disables Accept again.
        acceptButton.setEnabled(itemList.getSelectedIndex() != -1);
    }

    private void accept() {
        selected = (Unidad) itemList.getSelectedValue();
        setVisible(false);
        dispose();
    }

    /** The chosen unit, or null if the dialog was cancelled. */
    public Object getSelected() {
        // Typed as Object, so callers cast the result to Unidad.
        return selected;
    }

    private JButton acceptButton;

    private JButton cancelButton;

    private JPanel mainPanel;

    private JScrollPane listScrollPane;

    private JList<Object> itemList;
}
