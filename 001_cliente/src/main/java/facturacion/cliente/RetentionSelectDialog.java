/*
 * Lets the user pick a retention from a searchable table, or create a new one, and exposes the
 * result through getSelected. refreshList reads the filter from the radio buttons and loads the
 * full list through AppContext.CatalogService into allItems. It skips the load when the filter is
 * unchanged and the new search text contains the last one. populateTable then copies the matching
 * rows into listModel and the table. Double-click, Enter in the table, Enter in the search field
 * with exactly one match, and the accept button all end in acceptSelection, which fetches the full
 * record by the row's Id and closes. TableSelectionListener6 keeps the accept button in step with
 * the table selection.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

/**
 * Permite encontrar y seleccionar Retenciones existentes por código o nombre, o crear
 * un nuevo Retention.
 *
 */

public class RetentionSelectDialog extends javax.swing.JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

    // Propiedades de esta clase :
    private reutil.Informe listModel = null;
    /**
     * The chosen retention, set by acceptSelection or addNew. It stays null if the dialog closes
     * any other way, and getSelected casts it to Retention.
     */
    private Object selected;
    /**
     * Full list last loaded from CatalogService for lastFilter. populateTable filters it locally
     * on every call.
     */
    private reutil.Informe allItems = null;
    /**
     * Starts at -1 and is reset to -1 when the service returns null, which forces the next
     * refreshList to reload.
     */
    private int lastFilter = -1;
    /**
     * Search text used for the last load. A later search that contains it is served from allItems
     * without reloading: after loading with "ab", typing "abc" reuses the list, but "ac" reloads.
     */
    private String lastSearch = "";

    //** CONSTRUCTORES **//
    public RetentionSelectDialog(javax.swing.JDialog parent, boolean modal) {
        super(parent,modal);
        setup();
    }

    /**
     * Order matters: the components exist before listeners are attached, the list is filled before
     * updateButtons reads the selection, and showWindow runs last.
     */
    private void setup() {

        initComponents();

        // The radio buttons are hidden, so unless this panel is shown, the filter stays on the
        // preselected active radio.
        filterPanel.setVisible(false);
        
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener6(this));
        
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

        refreshList();

        updateButtons();

        searchField.requestFocus();

        reutil.UtilI.showWindow(this);

    }
    
    final void updateButtons() {
        acceptButton.setEnabled(table.getSelectedRow() != -1);
        // Adding is turned off when permission 402 is not granted. Nothing in this class enables
        // it again, so this check only ever disables the button.
        if (!reutil.Permiso.ok(402)) {
            addButton.setEnabled(false);
        }

    }

    final void refreshList() {

        System.out.println("0: " + System.currentTimeMillis());

        // Defaults to active; the inactive and both radios override it.
        int filter = facturacion.ent.DocumentTypes.FILTER_ACTIVE;
        
        if (inactiveRadio.isSelected()) {
            filter = facturacion.ent.DocumentTypes.FILTER_INACTIVE;
        } else if (bothRadio.isSelected()) {
            filter = facturacion.ent.DocumentTypes.FILTER_BOTH;
        }
        
        String search = "";
        try {
            search = searchField.getDocument().getText(0,searchField.getDocument().getLength());
        } catch (Exception e) {
            reutil.UtilI.showError(this,e);
            return;
        }

        // Same filter and a narrower search: reuse the loaded list
        if (lastFilter == filter && search.indexOf(lastSearch) != -1) {
            // Still re-filters against the current text, since the text changed even when the list
            // did not.
            populateTable();
            return;
        }

        try {
            // Loads the whole list for the filter. The search text is applied afterwards by
            // populateTable, not by the service.
            allItems = facturacion.app.AppContext.CatalogService.listRetentions(facturacion.app.AppContext.Session,filter);
        } catch (Exception e) {
            reutil.UtilI.showError(this,e);
            return;
        }

        // A null list shows the "be more specific" hint in place of the table, and clears
        // lastFilter so the next edit reloads.
        if (allItems == null) {
            scrollPane.setVisible(false);
            hintLabel.setVisible(false);
            specificHintLabel.setVisible(true);
            lastFilter = -1;
            return;
        }
        
        scrollPane.setVisible(true);
        hintLabel.setVisible(true);
        specificHintLabel.setVisible(false);

        // Recorded only after a successful, non-null load.
        lastFilter = filter;
        lastSearch = search;

        populateTable();

    }
    
    /**
     * Rebuilds listModel from scratch on each call, so its row indexes match the table rows, which
     * acceptSelection relies on. A row matches when its first column, uppercased, starts with the
     * search text, or when Util.matches accepts the search against the name and description joined
     * with a space.
     */
    private void populateTable() {
        
        String columnNames[] = {"Cód.SII","Nombre","Descripción"};

        listModel = new reutil.Informe(columnNames);

        String search = "";
        try {
            search = searchField.getDocument().getText(0,searchField.getDocument().getLength());
        } catch (Exception e) {
            reutil.UtilI.showError(this,e);
            return;
        }
        search = reutil.Util.formatearMay(reutil.Util.formatearMay(search));

        for (int i=0; i < allItems.size(); i++) {
            boolean matchOk = false;

            // Evalúa búsqueda :
            if ((("" + allItems.get(i,0)).toUpperCase()).startsWith(search)) {
                matchOk = true;
            } else if (reutil.Util.matches(search,"" + allItems.get(i,1)
                    + " " + allItems.get(i,2))) {
                matchOk = true;
            }

            if (!matchOk) continue;

            // The fourth value is the Id, which pasarAExtra below takes from index 3 under the
            // name that acceptSelection reads back with getExtra.
            Vector line = new Vector();
            line.add(allItems.get(i,0));
            line.add(allItems.get(i,1));
            line.add(allItems.get(i,2));
            line.add(allItems.getExtra(i,"Id"));
            listModel.agregarFila(line);
        }

        listModel.pasarAExtra(3,"Id");
        int columnLengths[] = {14,21,65};

        reutil.UtilI.fillTable(table,columnLengths,listModel);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        filterGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        addButton = new javax.swing.JButton();
        hintLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        filterPanel = new javax.swing.JPanel();
        radioPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        specificHintLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Retención");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);
        mainPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        hintLabel.setText("o seleccione de la lista :");
        mainPanel.add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        searchField.addActionListener(this);
        // The search field handles Enter through selectByCode and the down key through
        // handleDownKey.
        searchField.addKeyListener(this);
        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 110, -1));

        searchLabel.setText("Busque por CÓDIGO o parte del nombre o descripción :");
        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        filterGroup.add(activeRadio);
        // Preselected, matching refreshList's default filter.
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);
        radioPanel.add(activeRadio);

        filterGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);
        radioPanel.add(inactiveRadio);

        filterGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);
        radioPanel.add(bothRadio);

        filterPanel.add(radioPanel);

        mainPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 432, 351, -1));

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Código", "Descripción", "Stock"
            }
        ));
        // The table handles Enter through keyPressed and double-clicks through mouseClicked.
        table.addKeyListener(this);
        table.addMouseListener(this);
        scrollPane.setViewportView(table);

        mainPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 477, 351));

        specificHintLabel.setForeground(new java.awt.Color(255, 0, 0));
        specificHintLabel.setText("<-  SEA MÁS ESPECÍFICO");
        mainPanel.add(specificHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 8, 0));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 468, 261, 36));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 513, 504));

        pack();
    }// </editor-fold>//GEN-END:initComponents

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addButton) {
            addNew(e);
        } else if (e.getSource() == searchField) {
            selectByCode(e);
        } else if (e.getSource() == acceptButton) {
            accept(e);
        } else if (e.getSource() == cancelButton) {
            cancel(e);
        }
    }

    /**
     * An ItemEvent fires both for the radio losing selection and for the one gaining it. Each
     * handler checks its own radio, so a switch refreshes the list only once.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == activeRadio) {
            onActiveSelected(e);
        } else if (e.getSource() == inactiveRadio) {
            onInactiveSelected(e);
        } else if (e.getSource() == bothRadio) {
            onBothSelected(e);
        }
    }

    public void keyPressed(KeyEvent e) {
        if (e.getSource() == searchField) {
            handleDownKey(e);
        } else if (e.getSource() == table) {
            handleEnterKey(e);
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == table) {
            handleDoubleClick(e);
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

    private void handleDoubleClick(MouseEvent e) {
        // Needs exactly two clicks and a selected row.
        if (e.getClickCount() != 2) {
            return;
        }

        if (table.getSelectedRow() == -1) {
            return;
        }

        acceptSelection();
    }

    /**
     * Reads the hidden Id of the selected row, fetches the full record and closes the dialog. On a
     * service error the dialog stays open and selected is unchanged. Callers arrive with a row
     * selected: accept is disabled otherwise, and the other callers check for a selection or
     * select first.
     */
    private void acceptSelection() {
        int selectedRow = table.getSelectedRow();
        int selectedId = ((Integer)listModel.getExtra(selectedRow,"Id")).intValue();
        
        try {
            selected = facturacion.app.AppContext.CatalogService.getRetention(facturacion.app.AppContext.Session,selectedId);
        } catch (Exception e) {
            reutil.UtilI.showError(this,e);
            return;
        }

        setVisible(false);
        dispose();
    }
    
    private void handleEnterKey(KeyEvent e) {

        // 10 is KeyEvent.VK_ENTER; every other key is ignored.
        if (e.getKeyCode() != 10) {
            return;
        }

        if (table.getSelectedRow() == -1) {
            return;
        }

        acceptSelection();
    }

    private void onBothSelected(ItemEvent e) {
        if (bothRadio.isSelected()) {
            refreshList();
            updateButtons();
            searchField.requestFocus();
        }
    }

    private void onInactiveSelected(ItemEvent e) {
        if (inactiveRadio.isSelected()) {
            refreshList();
            updateButtons();
            searchField.requestFocus();
        }
    }

    private void onActiveSelected(ItemEvent e) {
        if (activeRadio.isSelected()) {
            refreshList();
            updateButtons();
            searchField.requestFocus();
        }
    }

    private void handleDownKey(KeyEvent e) {
        // 40 is KeyEvent.VK_DOWN. With no selection it selects the first row; otherwise it moves
        // down one row and stays put on the last one. With 3 rows and row 2 selected, nothing
        // changes. Focus then moves to the table, so Enter can accept.
        if (e.getKeyCode() == 40) {
            int selectedRow = table.getSelectedRow();
            if (selectedRow == -1) {
                if (listModel != null && listModel.size() > 0) {
                    table.setRowSelectionInterval(0,0);
                }
            } else if (selectedRow < listModel.size()-1) {
                table.setRowSelectionInterval(selectedRow+1,selectedRow+1);
            }
            table.requestFocus();
        }
    }

    private void selectByCode(ActionEvent e) {

        // Enter in the search field accepts only when exactly one row matches. Zero or several
        // matches give the same warning.
        if (listModel == null || listModel.size() != 1) {
            reutil.UtilI.showWarning(this,"NO EXISTE Retención con ese código");
            return;
        }

        // With a single row, selectAll selects row 0, which acceptSelection then reads.
        table.selectAll();

        acceptSelection();
    }

    private void addNew(ActionEvent e) {

        RetentionDialog dialog = new RetentionDialog(this,true,-1,true);
        // A null result means nothing was created, and this dialog stays open; otherwise the new
        // retention becomes the selection.
        if (dialog.getSelected() == null) {
            return;
        }

        selected = dialog.getSelected();

        setVisible(false);
        dispose();
    }

    private void accept(ActionEvent e) {
        acceptSelection();
    }

    private void cancel(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Null when the dialog was cancelled or closed without a choice.
     */
    public facturacion.ent.Retention getSelected() {
        return (facturacion.ent.Retention)selected;
    }
    
    private void close(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.ButtonGroup filterGroup;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTextField searchField;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JLabel specificHintLabel;
    private javax.swing.JTable table;
    // End of variables declaration//GEN-END:variables
}
