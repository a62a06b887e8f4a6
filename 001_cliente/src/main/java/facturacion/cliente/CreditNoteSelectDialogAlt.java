/*
 * Dialog, modal when the caller asks for it, that lets the user pick one credit note of an account
 * by typing its number or choosing it from a table. The constructor loads the notes once into
 * srcData through AppContext.CatalogService.getAccountCreditNotes, and refreshTable builds the
 * filtered copy data from the search text and fills the table. Enter in the search field, Enter in
 * the table, a double click and the accept button all lead to acceptSelection, which turns the
 * selected row into a CreditNote tagged with the account id and disposes the dialog. Callers read
 * the result through getSelected after it closes.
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
import java.math.BigDecimal;

import javax.swing.JDialog;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Serves as its own listener for buttons, keys, mouse and window events, sending each event to a
 * private handler chosen by its source.
 */
public class CreditNoteSelectDialogAlt extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener {

    /**
     * Set only by acceptSelection; null after cancelling, closing, or a failed load.
     */
    private CreditNote selected;
    /**
     * Full list from the catalog service, loaded once and never filtered in place.
     */
    private Informe srcData;
    /**
     * Filtered rows behind the table; acceptSelection indexes it by table row, so the table must
     * show exactly these rows in this order.
     */
    private Informe data;
    /**
     * Although named clientId, this is passed to getAccountCreditNotes and stored in the note's
     * accountId.
     */
    private int clientId;

    public CreditNoteSelectDialogAlt(JDialog parent, boolean modal, int clientId) {
        super(parent, modal);
        // initComponents must come first, since the listener registrations below use the table and
        // search field it creates.
        initComponents();
        this.clientId = clientId;
        table.getSelectionModel().addListSelectionListener(new CreditNoteSelectionAltListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        try {
            // On a load error, the message is shown and the dialog is disposed before it is ever
            // shown, leaving getSelected null.
            loadData();
        } catch (Exception e) {
            UtilI.showError(this, e);
            dispose();
            return;
        }
        // No row is selected yet, so the accept button starts disabled.
        updateButtonState();
        UtilI.showWindow(this);
    }

    /**
     * Invoked by CreditNoteSelectionAltListener after each settled selection change; accept is
     * enabled only while a row is selected.
     */
    final void updateButtonState() {
        acceptButton.setEnabled(table.getSelectedRow() != -1);
    }

    private void loadData() throws Exception {
        srcData = AppContext.CatalogService.getAccountCreditNotes(AppContext.Session, clientId);
        refreshTable();
    }

    /**
     * Takes the full search text from the document, passes it through Util.formatear, and copies
     * each srcData row whose column 2 number, in decimal, starts with that text. Typing 7 keeps
     * notes 7, 70 and 712 but not 17, and empty text keeps every row because every string starts
     * with the empty string. If the document cannot be read, the error is shown and the previous
     * data and table stay as they were.
     */
    final void refreshTable() {
        String s;
        try {
            s = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        s = Util.formatear(s);
        data = new Informe();
        data.copiarProps(srcData);
        data.agregarColumna("idDoc", null);
        // Extra values read back by acceptSelection, appended with each row so that their
        // positions match the row positions.
        data.agregarColumna("tipoDoc", null);
        // keep only the rows whose number starts with the typed text
        for (int i = 0; i < srcData.size(); i++) {
            int n = srcData.getInt(i, 2);
            if (("" + n).startsWith(s)) {
                data.agregarFila(srcData.getFila(i));
                data.agregarAColExtra("idDoc", srcData.getExtra(i, "idDoc"));
                data.agregarAColExtra("tipoDoc", srcData.getExtra(i, "tipoDoc"));
            }
        }
        // Only the filtered copy is formatted; the filter above reads column 2 from the untouched
        // srcData.
        data.formatearCifras(new int[]{2, 3, 4});
        // Width of each table column, given to UtilI.fillTable with the filtered rows.
        int[] w = {10, 21, 14, 16, 16, 23};
        UtilI.fillTable(table, w, data);
    }

    /**
     * Creates the widgets at fixed positions and registers the dialog as listener on the table,
     * buttons, search field and window, so all events return through the dispatch methods below.
     */
    private void initComponents() {

        buttonGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        tableScroll = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        searchLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        listLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Nota de Crédito");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        // Empty model until refreshTable fills the table from data.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
            },
            new String [] {

            }
        ));
        table.addMouseListener(this);
        table.addKeyListener(this);
        tableScroll.setViewportView(table);

        contentPanel.add(tableScroll, new AbsoluteConstraints(18, 81, 495, 189));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new AbsoluteConstraints(261, 279, 252, 27));

        searchLabel.setText("Busque por NÚMERO :");
        contentPanel.add(searchLabel, new AbsoluteConstraints(18, 18, -1, -1));

        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        contentPanel.add(searchField, new AbsoluteConstraints(18, 36, 110, -1));

        listLabel.setText("o seleccione de la lista :");
        contentPanel.add(listLabel, new AbsoluteConstraints(18, 63, -1, -1));

        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 531, 315));

        pack();
    }

    /**
     * Enter in a JTextField fires an action, so it arrives here alongside the two button clicks.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == acceptButton) {
            onAcceptAction(e);
        } else if (e.getSource() == cancelButton) {
            onCancelAction(e);
        } else if (e.getSource() == searchField) {
            onSearchAction(e);
        }
    }

    /**
     * Down arrow in the search field hands off to the table; Enter in the table accepts.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == searchField) {
            onKeyNavigate(e);
        } else if (e.getSource() == table) {
            onEnterKey(e);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == table) {
            onTableMouseClick(e);
        }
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

    /**
     * Closing through the window frame only hides and disposes the dialog, so selected is not set.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            onWindowClose(e);
        }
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
     * A single click only changes the selection; two clicks accept the row.
     */
    private void onTableMouseClick(MouseEvent e) {
        int n = e.getClickCount();
        if (n != 2) {
            return;
        }
        acceptSelection();
    }

    private void onAcceptAction(ActionEvent e) {
        acceptSelection();
    }

    /**
     * Returns without change when nothing is selected. Otherwise it builds a new CreditNote from
     * row r of data: the number from column 2, the document type and id from the extra columns,
     * the amount from column 3, and the balance as amount minus column 4, so 200.00 with 50.00
     * used gives 150.00. The dialog then hides and disposes itself.
     */
    private void acceptSelection() {
        if (table.getSelectedRow() == -1) {
            return;
        }
        int r = table.getSelectedRow();
        selected = new CreditNote();
        selected.number = data.getInt(r, 2);
        selected.docType = data.getExtraInt(r, "tipoDoc");
        selected.docId = data.getExtraInt(r, "idDoc");
        selected.amount = (data.getBigDecimal(r, 3));
        BigDecimal i2 = (data.getBigDecimal(r, 4));
        selected.balance = selected.amount.subtract(i2);
        selected.accountId = clientId;
        setVisible(false);
        dispose();
    }

    private void onCancelAction(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Non-null only after a row was accepted; read it once the dialog has closed.
     */
    public CreditNote getSelected() {
        return selected;
    }

    private void onWindowClose(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Rewrites the text through Util.formatear, then accepts only when it parses as an int and
     * exactly one row remains with that same number. Empty text is ignored, and several rows
     * prompt the user to pick from the list. A lone row with a different number, such as 90 when 9
     * was typed, is reported as not found.
     */
    private void onSearchAction(ActionEvent e) {
        searchField.setText(Util.formatear(searchField.getText()));
        if (searchField.getText().length() == 0) {
            return;
        }
        int n;
        try {
            // Non-numeric text or a value outside int range counts as not found.
            n = Integer.parseInt(searchField.getText());
        } catch (NumberFormatException ex) {
            UtilI.showMessage(this, "No se encuentra");
            return;
        }
        if (data.size() == 0) {
            UtilI.showMessage(this, "No se encuentra");
            return;
        }
        if (data.size() > 1) {
            UtilI.showMessage(this, "Elija de la lista");
            return;
        }
        if (data.size() == 1 && n == data.getInt(0, 2)) {
            // acceptSelection reads the table selection, so the single row is selected first.
            table.setRowSelectionInterval(0, 0);
            acceptSelection();
            return;
        }
        UtilI.showMessage(this, "No se encuentra");
    }

    /**
     * The first Down arrow selects the first row and each later one moves down a row, stopping at
     * the last; focus then goes to the table so that Enter accepts there.
     */
    private void onKeyNavigate(KeyEvent e) {
        // Protects against a key arriving before data has been built.
        if (data == null) {
            return;
        }
        if (e.getKeyCode() == KeyEvent.VK_DOWN) { // DOWN
            int r = table.getSelectedRow();
            if (r == -1) {
                if (data.size() > 0) {
                    table.setRowSelectionInterval(0, 0);
                }
            } else {
                if (r < data.size() - 1) {
                    table.setRowSelectionInterval(r + 1, r + 1);
                }
            }
            table.requestFocus();
        }
    }

    /**
     * Gives the same result as a double click on the selected row.
     */
    private void onEnterKey(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            acceptSelection();
        }
    }

    /**
     * Widgets are assigned in initComponents, which runs before any other use.
     */
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel listLabel;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JTextField searchField;
    private javax.swing.JTable table;
    private javax.swing.JScrollPane tableScroll;
}
