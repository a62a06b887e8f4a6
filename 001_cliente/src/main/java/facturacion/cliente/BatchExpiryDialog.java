/*
 * Lets the user pick a stock lot of one product by its expiry date and hands the chosen lot back
 * through getResult. The constructor loads the product's code and description, then applyFilter
 * fetches the lots and fillTable copies the rows whose date text matches the search field into a
 * second Informe that backs the table. Selection changes reach updateAcceptState through
 * BatchSelectionListener, and SearchDocumentListener watches the search field's document. Accept,
 * Enter or double-click turn the selected row's hidden lot id into a ProductLot; Agregar Nuevo
 * opens ProductLotDialog instead, and both paths close the dialog only after result is set.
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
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
import facturacion.ent.ProductLot;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class BatchExpiryDialog extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener {
    
    /**
     * Stays null until selectRow fetches a lot or ProductLotDialog returns one, so cancelling or
     * closing the window leaves getResult returning null.
     */
    private Object result;
    /**
     * Lots fetched for the product; while it is null, applyFilter must query the data layer.
     */
    private Informe candidates = null;
    /**
     * Rows shown in the table, in table order, so a selected table row index finds its lot id
     * here.
     */
    private Informe filtered = null;
    private int itemId = -1;
    /**
     * Search text at the time candidates was last loaded; applyFilter checks the current text
     * against it to decide whether to reload.
     */
    private String lastFilter = "";
    private JButton acceptButton;
    private JButton newButton;
    private JButton cancelButton;
    private ButtonGroup buttonGroup;
    private JLabel dateLabel;
    private JLabel codeLabel;
    private JLabel descLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JPanel productPanel;
    private JLabel hintLabel;
    private JScrollPane scrollPane;
    private JTable table;
    private JTextField codeField;
    private JTextField descField;
    private JTextField searchField;

    
    /**
     * itemId names the product whose lots are listed; all setup and the showing of the window
     * happen in initialize.
     */
    public BatchExpiryDialog(JDialog parent, boolean modal, int itemId) {
        super(parent, modal);
        this.itemId = itemId;
        initialize();
    }

    /**
     * Listeners are attached only after buildUi has created the table and the search field. If the
     * product lookup fails, the error is shown and the dialog is disposed before it is ever shown,
     * leaving result null.
     */
    private void initialize() {
        buildUi();
        table.getSelectionModel().addListSelectionListener(new BatchSelectionListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        String code = "";
        String name = "";
        try {
            code = AppContext.CatalogService.getProductCode(AppContext.Session, itemId);
            name = AppContext.CatalogService.getProductDescription(AppContext.Session, itemId);
        } catch (Exception err) {
            UtilI.showError(this, err);
            dispose();
            return;
        }
        codeField.setText(code);
        this.descField.setText(name);
        // The table is filled before updateAcceptState runs, so Aceptar starts disabled when
        // nothing is selected.
        applyFilter();
        updateAcceptState();
        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Aceptar is enabled only while a row is selected; onAccept relies on this, since it calls
     * selectRow with no check of its own.
     */
    final void updateAcceptState() {
        acceptButton.setEnabled((table.getSelectedRow() == -1) ? false : true);
    }

    /**
     * Refreshes the table from the search text and reloads lots from the data layer only when
     * needed. The lot query passes an empty string, so the text filtering happens in fillTable.
     */
    final void applyFilter() {
        String query = "";
        try {
            query = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }
        // The loaded lots are reused while the text still contains the previous filter
        if (candidates != null) {
            // Example: after a load made with text 12, typing 12-05 keeps the cached lots because
            // it contains 12, while deleting back to 1 does not and triggers a reload.
            if (query.indexOf(lastFilter) != -1) {
                fillTable();
                return;
            }
        }
        try {
            candidates = AppContext.DataAccess.getProductLots(AppContext.Session, itemId, "");
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }
        // A null result hides the table and its hint and leaves the table contents as they were.
        if (candidates == null) {
            scrollPane.setVisible(false);
            hintLabel.setVisible(false);
            return;
        }
        scrollPane.setVisible(true);
        hintLabel.setVisible(true);
        // Stores the text this load was made for, for the containment check above.
        lastFilter = query;
        fillTable();
    }

    /**
     * Builds a new filtered Informe on every call, so rows that no longer match drop out. Each
     * kept row holds the expiry date, the stock and the lot id. pasarAExtra moves the id out of
     * the visible columns under the key Id, and selectRow reads it back with getExtraInt.
     */
    private void fillTable() {
        filtered = new Informe();
        String query = "";
        try {
            query = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }
        String pattern = Util.formatearMay(Util.formatearMay(query));
        for (int i = 0; i < candidates.size(); i++) {
            String dateText = "" + candidates.get(i, 0);
            boolean accepted = false;
            // Only the first column, the date text, is checked against the search pattern.
            if (Util.matches(pattern, dateText)) {
                accepted = true;
            }
            if (!accepted) {
                continue;
            }
            Vector row = new Vector();
            row.add(candidates.get(i, 0));
            row.add(candidates.get(i, 1));
            row.add(candidates.getExtra(i, "Id"));
            filtered.agregarFila(row);
        }
        filtered.pasarAExtra(2, "Id");
        // Two headers and two widths match the two visible columns that remain once the id is
        // moved to the extra.
        String[] headers = {"Fecha Vcto", "Stock"};
        filtered.setTitulosColumnas(headers);
        int[] widths = {50, 50};
        UtilI.fillTable(table, widths, filtered);
        UtilI.scrollToTop(scrollPane);
    }

    /**
     * Creates every component and places it with AbsoluteLayout at a fixed x, y, width and height,
     * where -1 keeps the component's preferred size. The dialog registers itself as the listener
     * for button, key, mouse and window events, and the handlers below sort them by event source.
     */
    private void buildUi() {
        buttonGroup = new ButtonGroup();
        mainPanel = new JPanel();
        hintLabel = new JLabel();
        searchField = new JTextField();
        dateLabel = new JLabel();
        scrollPane = new JScrollPane();
        table = new JTable();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        productPanel = new JPanel();
        codeField = new JTextField();
        descField = new JTextField();
        codeLabel = new JLabel();
        descLabel = new JLabel();
        newButton = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Seleccione Lote Vencimiento");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());
        hintLabel.setText("o seleccione de la lista :");
        mainPanel.add(hintLabel, new AbsoluteConstraints(18, 153, -1, -1));
        searchField.addKeyListener(this);
        mainPanel.add(searchField, new AbsoluteConstraints(18, 126, 110, -1));
        dateLabel.setText("Busque por fecha(D-M-A) :");
        mainPanel.add(dateLabel, new AbsoluteConstraints(18, 108, -1, -1));
        table.setModel(new DefaultTableModel(new Object[][] {
        }, new String[] {
                "RUT", "Raz\u00f3n Social"
        }));
        table.addKeyListener(this);
        table.addMouseListener(this);
        scrollPane.setViewportView(table);
        mainPanel.add(scrollPane, new AbsoluteConstraints(18, 171, 423, 225));
        
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 5));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, new AbsoluteConstraints(207, 405, 243, 36));
        

        productPanel.setBorder(BorderFactory.createTitledBorder("Producto referido"));
        productPanel.setLayout(new AbsoluteLayout());
        
        codeField.setEditable(false);
        productPanel.add(codeField, new AbsoluteConstraints(54, 27, 108, -1));
        descField.setEditable(false);
        productPanel.add(descField, new AbsoluteConstraints(54, 54, 351, -1));
        codeLabel.setText("Cod");
        productPanel.add(codeLabel, new AbsoluteConstraints(18, 27, -1, -1));
        descLabel.setText("Desc");
        productPanel.add(descLabel, new AbsoluteConstraints(18, 54, -1, -1));
        mainPanel.add(productPanel, new AbsoluteConstraints(18, 9, 423, 90));
        
        newButton.setText("Agregar Nuevo");
        newButton.addActionListener(this);
        mainPanel.add(newButton, new AbsoluteConstraints(18, 410, -1, -1));
        
        
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 459, 450));
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // One listener serves all three buttons, so the event source picks the action.
        if (e.getSource() == acceptButton) onAccept(e);
        else if (e.getSource() == cancelButton) onCancel(e);
        else if (e.getSource() == newButton) onAddNew(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Down in the search field moves into the table; Enter in the table accepts the selected
        // row.
        if (e.getSource() == searchField) moveDownInTable(e);
        else if (e.getSource() == table) acceptOnEnter(e);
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
     * Only the second click of a double-click accepts, and only when a row is selected.
     */
    private void acceptOnDoubleClick(MouseEvent e) {
        if (e.getClickCount() != 2) return;
        if (table.getSelectedRow() == -1) return;
        selectRow();
    }

    private void acceptOnEnter(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_ENTER) return;
        if (table.getSelectedRow() == -1) return;
        selectRow();
    }

    /**
     * Example with 3 rows: with no selection, row 0 is selected; row 1 moves to row 2; row 2 stays
     * because it is the last. Focus moves to the table on every Down press, so further arrow keys
     * act on the table directly.
     */
    private void moveDownInTable(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_DOWN) return;
        int selected = table.getSelectedRow();
        if (selected == -1) {
            if (table.getRowCount() > 0) table.setRowSelectionInterval(0, 0);
        } else {
            if (selected < table.getRowCount() - 1) table.setRowSelectionInterval(selected + 1, selected + 1);
        }
        table.requestFocus();
    }

    private void onAccept(ActionEvent e) {
        selectRow();
    }

    private void onCancel(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Maps the selected table row to the lot id stored in filtered and fetches the full lot. If
     * the fetch fails, the dialog stays open with result unchanged; if it succeeds, the dialog
     * hides and disposes so the caller can read getResult.
     */
    private void selectRow() {
        int row = table.getSelectedRow();
        int lotId = filtered.getExtraInt(row, "Id");
        try {
            result = AppContext.DataAccess.getProductLot(AppContext.Session, lotId);
        } catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Returns null when no lot was chosen; the stored Object is cast to ProductLot here.
     */
    public ProductLot getResult() {
        return (ProductLot) result;
    }

    private void onClose(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Opens ProductLotDialog for the same product and reads its result right after constructing
     * it. If it produced nothing, this dialog stays open; otherwise its result becomes this
     * dialog's result and the dialog closes.
     */
    private void onAddNew(ActionEvent e) {
        ProductLotDialog dlg = new ProductLotDialog(this, true, true, itemId);
        if (dlg.getResult() == null) return;
        result = dlg.getResult();
        setVisible(false);
        dispose();
    }
}
