/*
 * Lets the user pick a delivery address from the list the data layer returns, filtered by the
 * search text, and hands the chosen address back through getResult. The constructor builds the
 * components, attaches the selection and document listeners, loads the addresses once into rows
 * and then shows the window. applyFilter rebuilds tableData, which backs the table and keeps each
 * row's address id as a hidden extra. Selection changes reach updateButtons through
 * AddressSelectionListener2. Enter, double-click or Aceptar call confirmSelection, which fetches
 * the address by that id; Agregar Nueva opens SpecialDispatchAddressDialog and takes its result
 * instead.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.DeliveryAddress;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ShippingAddressDialog extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener {
    
    
    
    /**
     * All delivery addresses, loaded once by loadAddresses; stays null if that load fails, and
     * then applyFilter does nothing.
     */
    private Vector rows;
    /**
     * Rows shown in the table, in table order; confirmSelection and moveDownInTable index it with
     * the table's row numbers.
     */
    private Informe tableData;
    /**
     * Null until an address is confirmed or created, so cancelling leaves getResult returning
     * null.
     */
    private Object result;
    private JButton acceptButton;
    private JButton newButton;
    private JButton cancelButton;
    private JLabel hintLabel;
    private JLabel listLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JScrollPane scrollPane;
    private JTable table;
    private JTextField searchField;

    
    /**
     * Listeners are attached after initialize has created the table and the search field.
     * updateButtons runs after the first fill, so Aceptar starts disabled when nothing is
     * selected.
     */
    public ShippingAddressDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        initialize();
        table.getSelectionModel().addListSelectionListener(new AddressSelectionListener2(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        loadAddresses();
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Aceptar follows the selection. If Permiso.ok(406) is false, Agregar Nueva is disabled;
     * nothing in this class enables it again, so it stays disabled for the life of the dialog.
     */
    final void updateButtons() {
        acceptButton.setEnabled((table.getSelectedRow() == -1) ? false : true);
        if (!Permiso.ok(406)) {
            newButton.setEnabled(false);
        }
    }

    /**
     * A failed load shows the error and skips the first fill, leaving rows null.
     */
    private void loadAddresses() {
        try {
            rows = AppContext.DataAccess.getDeliveryAddresses(AppContext.Session);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        applyFilter();
    }

    /**
     * Rebuilds tableData from rows on each call. The commune name is fetched from the data layer
     * for every address on every pass. Any failure shows the error and returns before the table is
     * refilled, so the previous contents stay visible.
     */
    final void applyFilter() {
        if (rows == null) return;
        String query = "";
        try {
            query = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }
        String pattern = Util.formatearMay(Util.formatearMay(query));
        tableData = new Informe();
        for (int i = 0; i < rows.size(); i++) {
            DeliveryAddress addr = (DeliveryAddress) rows.get(i);
            String communeName = "";
            try {
                communeName = AppContext.DataAccess.getCommuneName(AppContext.Session, addr.comunaId);
            } catch (Exception err) {
                UtilI.showError(this, err);
                return;
            }
            boolean accepted = false;
            // An address is kept if its RUT starts with the pattern; otherwise it is kept if the
            // pattern matches the receiver name, commune and address joined with spaces. With
            // empty search text, startsWith is true for every RUT, so every address is listed.
            if (addr.rut.startsWith(pattern)) {
                accepted = true;
            } else {
                String combined = addr.receiverName + " " + communeName + " " + addr.address;
                if (Util.matches(pattern, combined)) {
                    accepted = true;
                }
            }
            if (!accepted) {
                continue;
            }
            Vector row = new Vector();
            row.add(addr.rut);
            row.add(addr.receiverName);
            row.add(addr.address);
            row.add(communeName);
            // The id goes in as a fifth column and is then moved to the extra named id, the same
            // key confirmSelection reads. The four visible columns match the four headers and four
            // widths below.
            row.add(Integer.valueOf(addr.id));
            tableData.agregarFila(row);
        }
        tableData.pasarAExtra(4, "id");
        String[] cols = {"RUT", "Nombre Receptor", "Direcci\u00f3n", "Comuna"};
        tableData.setTitulosColumnas(cols);
        int[] widths = {12, 36, 36, 16};
        UtilI.fillTable(table, widths, tableData);
    }

    private void initialize() {
        mainPanel = new JPanel();
        scrollPane = new JScrollPane();
        table = new JTable();
        newButton = new JButton();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        hintLabel = new JLabel();
        searchField = new JTextField();
        listLabel = new JLabel();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Seleccione Direcci\u00f3n de Despacho");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());
        // Placeholder model with four empty rows and no columns, set before any data is loaded.
        table.setModel(new DefaultTableModel(new Object[][] {
            new Object[0],
            new Object[0],
            new Object[0],
            new Object[0]
        }, new String[0]));
        
        
        table.addKeyListener(this);
        table.addMouseListener(this);
        scrollPane.setViewportView(table);
        mainPanel.add(scrollPane, new AbsoluteConstraints(20, 75, 690, 261));
        newButton.setText("Agregar Nueva");
        newButton.addActionListener(this);
        mainPanel.add(newButton, new AbsoluteConstraints(18, 351, -1, -1));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, new AbsoluteConstraints(468, 351, 243, 36));
        hintLabel.setText("Busque por RUT, receptor, direcci\u00f3n o comuna :");
        mainPanel.add(hintLabel, new AbsoluteConstraints(18, 9, -1, -1));
        searchField.addKeyListener(this);
        mainPanel.add(searchField, new AbsoluteConstraints(18, 27, 110, -1));
        listLabel.setText("o seleccione de la lista :");
        mainPanel.add(listLabel, new AbsoluteConstraints(18, 54, -1, -1));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 730, 387));
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // One listener serves all three buttons, so the event source picks the action.
        if (e.getSource() == cancelButton) onCancel(e);
        else if (e.getSource() == acceptButton) onAccept(e);
        else if (e.getSource() == newButton) onAddNew(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Enter in the table accepts; Down in the search field moves into the table.
        if (e.getSource() == table) acceptOnEnter(e);
        else if (e.getSource() == searchField) moveDownInTable(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == table) acceptOnDoubleClick(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    
    @Override
    public void windowClosing(WindowEvent e) {
        // Closing through the window frame takes the same path as Cancelar and leaves result
        // untouched.
        if (e.getSource() == this) onClose(e);
    }

    
    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    /**
     * Enter and double-click both go to confirmSelection, which ignores them when no row is
     * selected.
     */
    private void acceptOnEnter(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_ENTER) return;
        confirmSelection();
    }

    private void acceptOnDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) return;
        confirmSelection();
    }

    private void onAddNew(ActionEvent e) {
        // The -1 and the two flags are passed straight to the other dialog. Its result is read
        // right after construction, and a null result keeps this dialog open.
        SpecialDispatchAddressDialog dlg = new SpecialDispatchAddressDialog(this, true, -1, true);
        if (dlg.getResult() == null) return;
        result = dlg.getResult();
        setVisible(false);
        dispose();
    }

    private void onAccept(ActionEvent e) {
        confirmSelection();
    }

    private void onCancel(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Fetches the full address for the selected row's id. A fetch error leaves the dialog open and
     * result unchanged; success closes it.
     */
    private void confirmSelection() {
        int row = table.getSelectedRow();
        if (row == -1) return;
        int addressId = tableData.getExtraInt(row, "id");
        try {
            result = AppContext.DataAccess.getDeliveryAddress(AppContext.Session, addressId);
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Returns what the last successful path stored, either the fetched address or the other
     * dialog's result.
     */
    public Object getResult() {
        return result;
    }

    private void onClose(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Down in the search field selects row 0 when nothing is selected, or else the next row unless
     * the last one is selected, then moves focus to the table. The bounds come from the size of
     * tableData rather than from the table's row count.
     */
    private void moveDownInTable(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_DOWN) return;
        int selected = table.getSelectedRow();
        if (selected == -1) {
            if (tableData.size() > 0) table.setRowSelectionInterval(0, 0);
        } else {
            if (selected < tableData.size() - 1) table.setRowSelectionInterval(selected + 1, selected + 1);
        }
        table.requestFocus();
    }
}
