/*
 * Lets the user pick one document type from the catalog service, by code prefix or by name, and
 * returns it through getSelectedEntity. The constructor builds the widgets and loads the list for
 * the status chosen by the radio buttons into sourceTable. fillResultTable then copies the rows
 * that match the search text into resultTable and the JTable, so the row order of the two stays
 * the same. Enter, a double click, the accept button or a search with exactly one hit stores the
 * chosen ids and disposes the dialog. The add button takes a newly created type from
 * ReferenceDocTypeDialog instead. Cancelling, closing or a failed load leaves no selection, so
 * getSelectedEntity returns null.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;
import facturacion.ent.DocType;
import facturacion.ent.DocumentTypes;
import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**Dialog to search document types.
 */
public class DocumentSearchDialog extends JDialog implements ActionListener,ItemListener,KeyListener,MouseListener,WindowListener {
    
    // <editor-fold defaultstate="collapsed" desc="Member variables">
    
    // result
    private Vector selectedEntities = new Vector(); // only one element
    /**
     * Holds ids read from resultTable's "id" extra when rows are accepted; getSelectedEntity uses
     * only the first, while selectedEntities caches the DocType loaded for it or created by
     * addNewDocument.
     */
    private Vector selectedIds = new Vector(); // only one element
    
    /**
     * Holds the whole list returned by the catalog service for the current status filter; it is
     * reloaded only on a radio change and keeps its old content if a reload fails.
     */
    private Informe sourceTable = null;
    /**
     * Holds the filtered copy of sourceTable that backs the JTable, so a JTable row index is used
     * directly as a resultTable row index when accepting.
     */
    private Informe resultTable = null;
    
    // </editor-fold>
    
    
    /**Creates new DocumentSearchDialog.
     * If initialization fails, the dialog automatically disposed.
     * After invoking this constructor you should invoke {@link #getSelectedEntity}
     * to get result.
     *@param parent parent dialog
     *@param modal true to open modal dialog
     */
    public DocumentSearchDialog(JDialog parent, boolean modal) {
        super(parent,modal);

        // If initialization fails, the dialog is disposed without ever being shown, so selectedIds
        // stays empty and getSelectedEntity returns null.
        boolean ok = this.initialize();
        if (!ok) {
            this.dispose();
            return;
        }

        this.updateButtons();
        UtilI.showWindow(this);
    }
    
    private boolean initialize () {
        // The widgets must exist before loadDocuments reads the radio buttons and before listeners
        // are attached to the table and the text field.
        this.initComponents();
        
        // The listener calls updateButtons whenever the table selection settles, which keeps the
        // accept button in step with the selection.
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener7(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        
        // A failed load makes the constructor dispose the dialog.
        boolean ok = this.loadDocuments();
        if (!ok) return false;
        
        this.updateButtons();
        searchField.requestFocus();

        return true;
    }
    
    final void updateButtons () {
        // Accept is available only while a table row is selected.
        acceptButton.setEnabled(table.getSelectedRow() != -1);

        // adding new document types requires permission 676
        if (!Permiso.ok(676)) {
            // Nothing in this class enables the button again, so once the check fails it stays
            // disabled for the dialog's lifetime; otherwise it keeps the JButton default state.
            addNewButton.setEnabled(false);
        }
    }
    
    
    private boolean loadDocuments () {
        // Which documents to get?
        int active = DocumentTypes.STATUS_ACTIVE;
        // The radios share statusGroup, so only one is selected at a time; active is the fallback
        // when neither of the other two is.
        if (inactiveRadio.isSelected()) active = DocumentTypes.STATUS_INACTIVE;
        else if (bothRadio.isSelected()) active = DocumentTypes.STATUS_ALL;
        else active = DocumentTypes.STATUS_ACTIVE;

        // Get
        try {
            // Filtering by the search text happens on the client, in fillResultTable, against this
            // list.
            this.sourceTable = AppContext.CatalogService.listDocumentTypes(AppContext.Session, (String) null, active);
        } catch (Exception ex) {
            // On failure the error is shown and fillResultTable is skipped, so the table keeps the
            // rows from the previous filter.
            UtilI.showError(this,ex);
            return false;
        }
        
        this.fillResultTable();
        return true;
    }

    /**Fills resultTable with the document types matching the search text
     * and shows them in the UI table.
     */
    final void fillResultTable () {
        // Create matching item list
        String[] columns = {"Código", "Nombre", "Observación"};
        // A new Informe on each call means matches from an earlier query never remain.
        this.resultTable = new Informe(columns);
        String query = null;
        try {
            query = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception ex) {
            UtilI.showError(this,ex); // this will never happen, but compiler does not know it
            return;
        }
        // The query and each code go through the same formatear then formatearMay steps, so the
        // prefix test compares like with like; an empty normalized query is a prefix of every
        // code, which lists all rows.
        query = Util.formatearMay(Util.formatear(query));
        
        for (int i=0; i<this.sourceTable.size(); i++) {
            boolean add = false;
            // String concatenation turns a null cell into the text "null" instead of throwing.
            String n = "" + this.sourceTable.get(i, 0);
            String m = "" + this.sourceTable.get(i, 1);
            String o = "" + this.sourceTable.get(i, 2);

            // A row is kept when its normalized code starts with the query, or else when
            // Util.matches accepts the query against the name; for example, the query "1" keeps
            // codes "1" and "10", and keeps "21" only if its name matches.
            if (Util.formatearMay(Util.formatear(n)).startsWith(query)) add = true;
            else if (Util.matches(query, m)) add = true;
            
            if (add) {
                Vector row = new Vector();
                // The id is placed at index 0, the index pasarAExtra(0,"id") is given below, and
                // acceptSelectedRows reads it back with getExtra(row,"id").
                row.add (this.sourceTable.getExtra(i,"id"));
                row.add (n);
                row.add (m);
                row.add (o);
                this.resultTable.agregarFila(row);
            }
        }
        this.resultTable.pasarAExtra(0,"id");
        
        // Show result
        int[] widths = {10, 45, 45};
        // Supplies one width for each of the three named columns: a narrow code column, with name
        // and observation sharing the rest.
        reutil.UtilI.fillTable( this.table, widths, this.resultTable );
    }
    
    
    private void initComponents() {//GEN-BEGIN:initComponents
        // Lays out every widget at absolute coordinates inside a main panel of 585 by 504.
        this.statusGroup = new ButtonGroup();
        mainPanel = new JPanel();
        listLabel = new JLabel();
        this.searchField = new JTextField();
        this.searchLabel = new JLabel();
        this.radioWrapperPanel = new JPanel();
        this.radioPanel = new JPanel();
        this.activeRadio = new JRadioButton();
        this.inactiveRadio = new JRadioButton();
        this.bothRadio = new JRadioButton();
        tableScrollPane = new JScrollPane();
        this.table = new JTable();
        this.addNewButton = new JButton();
        this.buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Tipo de Documento");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        listLabel.setText("o seleccione de la lista :");

        mainPanel.add(listLabel, new AbsoluteConstraints(18, 63, -1, -1));

        // Pressing Enter in the field fires an action event that runs applySearch, and key presses
        // reach keyPressed for arrow navigation.
        this.searchField.addActionListener(this);
        this.searchField.addKeyListener(this);

        mainPanel.add(this.searchField, new AbsoluteConstraints(18, 36, 110, -1));

        this.searchLabel.setText("Busque por código o parte(s) del nombre :");

        mainPanel.add(this.searchLabel, new AbsoluteConstraints(18, 18, -1, -1));

        this.radioWrapperPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        this.radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        this.statusGroup.add(this.activeRadio);
        // activeRadio is selected before its item listener is attached, so no reload fires while
        // the widgets and sourceTable are still being built; active types form the first list.
        this.activeRadio.setSelected(true);
        this.activeRadio.setText("Activos");
        this.activeRadio.addItemListener(this);

        this.radioPanel.add(this.activeRadio);

        this.statusGroup.add(this.inactiveRadio);
        this.inactiveRadio.setText("Inactivos");
        this.inactiveRadio.addItemListener(this);

        this.radioPanel.add(this.inactiveRadio);

        this.statusGroup.add(this.bothRadio);
        this.bothRadio.setText("Ambos");
        this.bothRadio.addItemListener(this);

        this.radioPanel.add(this.bothRadio);

        this.radioWrapperPanel.add(this.radioPanel);

        mainPanel.add(this.radioWrapperPanel, new AbsoluteConstraints(225, 432, 351, -1));

        // This placeholder model stays until fillResultTable passes resultTable to
        // UtilI.fillTable.
        this.table.setModel(new DefaultTableModel(new Object [][] {

            },
        new String [] {"Código", "Descripción", "Stock"}
        ));
        // A double click and Enter on the table both lead to acceptSelectedRows through the
        // handlers below.
        this.table.addMouseListener(this);
        this.table.addKeyListener(this);

        tableScrollPane.setViewportView(this.table);

        mainPanel.add(tableScrollPane, new AbsoluteConstraints(18, 81, 549, 351));

        this.addNewButton.setText("Agregar Nuevo");
        this.addNewButton.addActionListener(this);

        mainPanel.add(this.addNewButton, new AbsoluteConstraints(18, 468, -1, -1));

        this.buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        this.buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        this.buttonPanel.add(cancelButton);

        mainPanel.add(this.buttonPanel, new AbsoluteConstraints(324, 468, 252, 36));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 585, 504));

        pack();
    }//GEN-END:initComponents

    // <editor-fold defaultstate="collapsed" desc="Generated Variables">
    //GEN-BEGIN:variables
    private JButton acceptButton;
    private JButton addNewButton;
    private JButton cancelButton;
    private ButtonGroup statusGroup;
    private JLabel searchLabel;
    private JLabel listLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JScrollPane tableScrollPane;
    private JPanel radioPanel;
    private JPanel radioWrapperPanel;
    private JRadioButton activeRadio;
    private JRadioButton bothRadio;
    private JRadioButton inactiveRadio;
    private JTable table;
    private JTextField searchField;
    //GEN-END:variables
    // </editor-fold>
    
    //GEN-FIRST:event_actionPerformed
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        // One dispatcher serves all four action sources, telling them apart by identity.
        if (evt.getSource() == searchField) {
            this.applySearch (evt);
        }
        else if (evt.getSource() == addNewButton) {
            this.addNewDocument (evt);
        }
        else if (evt.getSource() == acceptButton) {
            this.onAcceptClicked (evt);
        }
        else if (evt.getSource() == cancelButton) {
            this.onCancelClicked (evt);
        }
    }
    // </editor-fold>
    //GEN-LAST:event_actionPerformed

    //GEN-FIRST:event_itemStateChanged
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void itemStateChanged(java.awt.event.ItemEvent evt) {
        // Item events arrive for the radio that loses the selection as well as the one that gains
        // it; each reload method checks isSelected, so a switch runs only one reload.
        if (evt.getSource() == activeRadio) {
            this.reloadOnActiveSelected (evt);
        }
        else if (evt.getSource() == inactiveRadio) {
            this.reloadOnInactiveSelected (evt);
        }
        else if (evt.getSource() == bothRadio) {
            this.reloadOnBothSelected(evt);
        }
    }
    // </editor-fold>
    //GEN-LAST:event_itemStateChanged

    //GEN-FIRST:event_keyPressed
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void keyPressed(java.awt.event.KeyEvent evt) {
        // The Down arrow in the search field moves into the table; Enter on the table accepts.
        if (evt.getSource() == searchField) {
            this.moveDownInTable (evt);
        }
        else if (evt.getSource() == table) {
            this.acceptOnEnterKey (evt);
        }
    }
    // </editor-fold>
    //GEN-LAST:event_keyPressed

    //GEN-FIRST:event_keyReleased
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void keyReleased(java.awt.event.KeyEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_keyReleased

    //GEN-FIRST:event_keyTyped
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void keyTyped(java.awt.event.KeyEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_keyTyped

    //GEN-FIRST:event_mouseClicked
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void mouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getSource() == table) {
            this.acceptOnDoubleClick (evt);
        }
    }
    // </editor-fold>
    //GEN-LAST:event_mouseClicked

    //GEN-FIRST:event_mouseEntered
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void mouseEntered(java.awt.event.MouseEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_mouseEntered

    //GEN-FIRST:event_mouseExited
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void mouseExited(java.awt.event.MouseEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_mouseExited

    //GEN-FIRST:event_mousePressed
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void mousePressed(java.awt.event.MouseEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_mousePressed

    //GEN-FIRST:event_mouseReleased
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void mouseReleased(java.awt.event.MouseEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_mouseReleased

    //GEN-FIRST:event_windowActivated
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void windowActivated(java.awt.event.WindowEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_windowActivated

    //GEN-FIRST:event_windowClosed
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void windowClosed(java.awt.event.WindowEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_windowClosed

    //GEN-FIRST:event_windowClosing
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void windowClosing(java.awt.event.WindowEvent evt) {
        // Closing from the title bar follows the cancel path and stores no selection.
        if (evt.getSource() == this) {
            closeDialog(evt);
        }
    }
    // </editor-fold>
    //GEN-LAST:event_windowClosing

    //GEN-FIRST:event_windowDeactivated
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void windowDeactivated(java.awt.event.WindowEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_windowDeactivated

    //GEN-FIRST:event_windowDeiconified
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void windowDeiconified(java.awt.event.WindowEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_windowDeiconified

    //GEN-FIRST:event_windowIconified
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void windowIconified(java.awt.event.WindowEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_windowIconified

    //GEN-FIRST:event_windowOpened
    // <editor-fold defaultstate="collapsed" desc="Generated Event Handling">
    public void windowOpened(java.awt.event.WindowEvent evt) {
    }
    // </editor-fold>
    //GEN-LAST:event_windowOpened

    private void acceptOnDoubleClick (MouseEvent args) {
        // A single click only changes the selection; the second click of a double click accepts
        // it.
        if (args.getClickCount() != 2) return;
        if (table.getSelectedRow() == -1) return;
        this.acceptSelectedRows();
    }

    private void acceptSelectedRows () {
        // All selected rows are collected, but getSelectedEntity uses only the first stored id.
        int[] rows = UtilI.getSelectedRows (table);
        // With nothing selected, the dialog stays open.
        if (rows == null || rows.length == 0) return;

        for (int i=0; i<rows.length; i++) {
            int indexSel = rows[i];
            // The view row index is used directly on resultTable, which relies on the JTable rows
            // keeping resultTable's order.
            this.selectedIds.add (this.resultTable.getExtra(indexSel,"id"));
        }
        
        // The stored ids outlive disposal, so getSelectedEntity can still read them afterwards.
        this.setVisible(false);
        this.dispose();
    }

    private void acceptOnEnterKey (KeyEvent args) {
        // Keys other than Enter are ignored and keep their normal table behavior.
        if (args.getKeyCode() != KeyEvent.VK_ENTER) return;
        if (table.getSelectedRow() == -1) return;
        this.acceptSelectedRows();
    }

    private void reloadOnBothSelected (ItemEvent e) {
        // Ignores the deselection event, so the list is reloaded only when "both" becomes the
        // selected filter.
        if (!bothRadio.isSelected()) return;
        
        this.loadDocuments();
        this.updateButtons();
        this.searchField.requestFocus();
    }

    private void reloadOnInactiveSelected (ItemEvent e) {
        if (inactiveRadio.isSelected()) {
            this.loadDocuments();
            this.updateButtons();
            this.searchField.requestFocus();
        }
    }

    private void reloadOnActiveSelected (ItemEvent e) {
        if (activeRadio.isSelected()) {
            this.loadDocuments();
            this.updateButtons();
            this.searchField.requestFocus();
        }
    }

    private void moveDownInTable (KeyEvent args) {
        if (args.getKeyCode() != KeyEvent.VK_DOWN) return;
        
        // With no selection, Down selects row 0 if any result exists. With 3 results and row 1
        // selected, it moves to row 2; on row 2 it stays. In every case focus moves to the table,
        // which then handles further arrows and Enter.
        int indexSel = table.getSelectedRow();
        if (indexSel == -1) {
            if (resultTable.size() > 0) table.setRowSelectionInterval(0, 0);
        }
        else {
            if (indexSel < resultTable.size() -1) {
                table.setRowSelectionInterval(indexSel+1, indexSel+1);
            }
        }
        table.requestFocus();
    }

    private void applySearch (ActionEvent args) {
        // Clean up the entered text first
        String text = Util.formatear(searchField.getText());
        // The cleaned text replaces what was typed before the checks below.
        searchField.setText(text);
        
        if (searchField.getText().length() == 0) {
            // nothing entered
            return;
        }
        
        // Enter accepts only an unambiguous search: zero or several results leave the dialog open
        // for a manual choice.
        if (resultTable.size() != 1) {
            // nothing to do: multiple search results
            return;
        }
        
        // only one result, select it and continue
        table.setRowSelectionInterval(0, 0);
        this.acceptSelectedRows();
    }

    private void onAcceptClicked (ActionEvent args) {
        this.acceptSelectedRows();
    }
    
    private void onCancelClicked (ActionEvent args) {
        // Cancel stores nothing, so getSelectedEntity returns null.
        this.setVisible(false);
        this.dispose();
    }

    
    /**Get selected item.<br>
     * If only its id is known, the item is loaded and cached.
     *@return selected document type, or null if none
     */
    public DocType getSelectedEntity() {
        // An entity cached by an earlier call or by addNewDocument is returned without another
        // service call.
        if (this.selectedEntities.size() > 0) {
            return (DocType) this.selectedEntities.get(0);
        }
        
        if (this.selectedIds.size() == 0) return null;

        
        // Load by id
        DocType item = null;
        try {
            // The id must have been stored as an Integer, otherwise this cast throws.
            item = AppContext.CatalogService.getDocumentType(AppContext.Session, (Integer) this.selectedIds.get(0));
        } catch (Exception ex) {
            // On failure the id is kept, so a later call tries the lookup again.
            UtilI.showError(this,ex);
            return null;
        }
        // A null lookup clears the ids, so later calls return null without calling the service.
        if (item != null) this.selectedEntities.add(item);
        else this.selectedIds.clear();
        return item;
    }
    
    private void closeDialog (WindowEvent args) {
        this.setVisible(false);
        this.dispose();
    }

    private void addNewDocument (ActionEvent args) {
        // Opens the creation dialog with these arguments; if it returns no result, this dialog
        // stays open.
        ReferenceDocTypeDialog dialog2 = new ReferenceDocTypeDialog (this,true, -1, true);
        if (dialog2.getResult() == null) return;

        DocType item = (DocType) dialog2.getResult();
        // Storing both the id and the entity lets getSelectedEntity return the new type without
        // fetching it.
        this.selectedIds.add(item.id);
        this.selectedEntities.add(item);

        this.setVisible(false);
        this.dispose();
    }
}
