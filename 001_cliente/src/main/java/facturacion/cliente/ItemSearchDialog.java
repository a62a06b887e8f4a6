/*
 * Loads the records once in the constructor, runs a first search, and then shows the dialog. Each
 * search rebuilds both the list of shown items and a fresh one-column table model from them, so
 * table row i is always the i-th shown item. accept reads that item and closes. Subclasses replace
 * load and pass their own title through the package constructor to search other records.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.Ciudad;
import reutil.Util;
import reutil.UtilI;

/**
 * Search of cities: Buscar lists those whose name holds every word typed (all of them for no text),
 * Aceptar or a double click returns the chosen one; getSelectedItem is null (getSelectedId -1) when
 * the dialog was cancelled. SubstrateSearchDialog is the same search over the substrates.
 */
public class ItemSearchDialog extends JDialog implements ActionListener {

    /**
     * Every loaded record; stays an empty vector when load throws.
     */
    private Vector items = new Vector();
    /**
     * The filtered records, kept parallel to the table rows.
     */
    private Vector shown = new Vector();
    /**
     * Stays null unless accept runs.
     */
    private Object selected;

    public ItemSearchDialog(JDialog parent, boolean modal) {
        this(parent, modal, "Seleccione Ciudad");
    }

    ItemSearchDialog(JDialog parent, boolean modal, String title) {
        super(parent, modal);
        initComponents(title);
        try {
            // On failure the error is shown and the dialog still opens, with an empty list.
            items = load();
        } catch (Exception e) {
            UtilI.showError(this, e);
        }
        // Fills the table before the window is shown.
        search();
        UtilI.showWindow(this);
    }

    /** The records searched, each listed by its toString. */
    Vector load() throws Exception {
        return AppContext.DataAccess.getCities(AppContext.Session, 0);
    }

    private void search() {
        DefaultTableModel model = new DefaultTableModel(new Object[] {"Nombre"}, 0) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        // A new vector on every search, so indexes match the model built alongside it.
        shown = new Vector();
        for (Object item : items) {
            // Matches against the same string form that is displayed.
            if (Util.matches(searchField.getText(), "" + item)) {
                shown.add(item);
                model.addRow(new Object[] {"" + item});
            }
        }
        table.setModel(model);
        // Setting a new model drops the selection, so Aceptar waits for a new choice.
        acceptButton.setEnabled(false);
    }

    private void accept() {
        // Needs a selected row; the button and the double click only reach here when one exists.
        selected = shown.get(table.getSelectedRow());
        setVisible(false);
        dispose();
    }

    public Object getSelectedItem() {
        return selected;
    }

    public int getSelectedId() {
        // Casts to Ciudad, so it holds only while the loaded records are cities; for other
        // records, read getSelectedItem.
        return selected == null ? -1 : ((Ciudad) selected).id;
    }

    public void actionPerformed(ActionEvent e) {
        // Enter in the text field fires an action event and searches, just like the Buscar button.
        if (e.getSource() == searchButton || e.getSource() == searchField) {
            search();
        } else if (e.getSource() == acceptButton) {
            accept();
        } else if (e.getSource() == cancelButton) {
            // Cancelling leaves selected null.
            setVisible(false);
            dispose();
        }
    }

    private void initComponents(String title) {
        mainPanel = new JPanel();
        searchLabel = new JLabel();
        searchField = new JTextField();
        searchButton = new JButton();
        scrollPane = new JScrollPane();
        table = new JTable();
        acceptButton = new JButton();
        cancelButton = new JButton();

        getContentPane().setLayout(new AbsoluteLayout());
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(title);

        mainPanel.setLayout(new AbsoluteLayout());

        searchLabel.setText("Buscar");
        mainPanel.add(searchLabel, new AbsoluteConstraints(20, 20, -1, -1));

        searchField.addActionListener(this);
        mainPanel.add(searchField, new AbsoluteConstraints(70, 18, 170, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        mainPanel.add(searchButton, new AbsoluteConstraints(245, 16, -1, -1));

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Aceptar is enabled only while a row is selected.
        table.getSelectionModel().addListSelectionListener(e -> acceptButton.setEnabled(table.getSelectedRow() != -1));
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click on a selected row accepts without using the button.
                if (e.getClickCount() == 2 && table.getSelectedRow() != -1) accept();
            }
        });
        scrollPane.setViewportView(table);
        mainPanel.add(scrollPane, new AbsoluteConstraints(20, 50, 297, 240));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new AbsoluteConstraints(162, 297, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new AbsoluteConstraints(243, 297, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 333, 333));

        pack();
    }

    private JButton acceptButton;

    private JButton cancelButton;

    private JButton searchButton;

    private JLabel searchLabel;

    private JPanel mainPanel;

    private JScrollPane scrollPane;

    private JTable table;

    private JTextField searchField;
}
