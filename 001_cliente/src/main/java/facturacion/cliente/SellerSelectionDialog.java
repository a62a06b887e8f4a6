/*
 * Lets the user pick a seller, either by typing a code or RUT and pressing Enter, or by choosing
 * from a table filtered as they type. The full list is loaded once into sellers. filterSellers
 * rebuilds filteredSellers from the current search text and refills the table, so table row i and
 * filteredSellers row i always match. Every way of accepting stores a Seller, or the result of
 * SellerDialog, in selected and disposes the dialog; the caller then reads it through getSelected.
 * Cancelling or closing the window leaves selected null.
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

import javax.swing.JDialog;
import javax.swing.ListSelectionModel;

import facturacion.app.AppContext;
import facturacion.ent.Seller;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class SellerSelectionDialog
    extends JDialog
    implements ActionListener, KeyListener, MouseListener, WindowListener {

    /**
     * Result handed to the caller. It stays null unless a search, an add or an accepted row
     * succeeds.
     */
    private Object selected;
    /**
     * Full seller list from the service; stays null when loading fails.
     */
    private Informe sellers= null;
    /**
     * Rows currently shown, in the same order as the table rows, so a selected view index can be
     * used directly as an index here.
     */
    private Informe filteredSellers= null;
    private boolean hideInactive= false;

    public SellerSelectionDialog(javax.swing.JDialog parent, boolean modal) {
        super(parent, modal);
        initialize();
    }

    /**
     * Listeners are attached before loading so selection and search changes are tracked from the
     * first fill. updateButtons runs after the fill so that Aceptar starts disabled, since nothing
     * is selected yet.
     */
    private void initialize() {
        initComponents();

        ListSelectionModel rowSelModel= sellerTable.getSelectionModel();
        rowSelModel.addListSelectionListener(new SellerSelectionHandler(this));

        javax.swing.text.Document searchDcm= searchField.getDocument();
        searchDcm.addDocumentListener(new SearchDocumentListener(this));

        loadSellers();
        updateButtons();
        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Aceptar follows the table selection. The add button is only ever switched off here, when
     * Permiso.ok rejects 702, and never switched back on.
     */
    final void updateButtons() {
        acceptButton.setEnabled(sellerTable.getSelectedRow() != -1);

        if (!Permiso.ok(702))
            addButton.setEnabled(false);
    }

    private void loadSellers() {
        // On failure sellers stays null and filterSellers is not called, so the table keeps its
        // initial empty model.
        try {sellers= AppContext.CatalogService.getSellers(AppContext.Session);}
        catch (Exception ex) {UtilI.showError(this,ex); return;}

        filterSellers();
    }


    /**
     * Rebuilds the visible rows from the whole list on every call, using the current text of the
     * search field.
     */
    final void filterSellers() {
        filteredSellers= new Informe();
        // A fresh empty Informe is assigned before this check, so callers never see rows left over
        // from an earlier search.
        if (sellers == null) return;

        String s, s1;
        try {s=searchField.getDocument().getText(0, searchField.getDocument().
                getLength());}
        catch (Exception ex) {UtilI.showError(this,ex); return;}

        s= Util.formatearMay(s);
        // the RUT is compared without dots and dashes
        s1= s.replace(".", "");
        s1= s1.replace("-", "");
        s1= s1.trim();

        for (int i=0; i < sellers.size(); i++) {
            String code= "" + sellers.get(i,0);
            String rut= "" + sellers.get(i,1);
            String name= "" + sellers.get(i,2);
            int sid= sellers.getExtraInt(i,"id");

            String upperCode= code.toUpperCase();
            String plainRut= rut.replace(".", "");
            plainRut= plainRut.replace("-", "");

            boolean addIt= false;
            // A row is kept if any one test passes: the punctuation-free RUT starts with s1, or
            // the upper-cased code starts with s, or Util.matches accepts s against the name.
            if (plainRut.startsWith(s1)) addIt= true;
            else if (upperCode.startsWith(s)) addIt= true;
            else if (Util.matches(s,name)) addIt= true;

            if (hideInactive)
                if (sid == 1) addIt= false;

            if (addIt) {
                // Row layout is code, RUT, name, id, so the id sits at index 3.
                Vector row= new Vector();
                row.add(code);
                row.add(rut);
                row.add(name);
                row.add(sid);

                filteredSellers.agregarFila(row);
            }
        }

        // Index 3 and the key id are what acceptSelectedRow later reads back through
        // getExtraInt(i,"id").
        filteredSellers.pasarAExtra(3,"id");

        String columnas[]= new String[]{"C\u00f3digo","RUT","Nombre"};
        filteredSellers.setTitulosColumnas(columnas);
        // One width per title, three in total, summing to 100.
        int[] anchos= new int[]{12,16,72};
        UtilI.fillTable(sellerTable, anchos, filteredSellers);
    }


    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        listLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        hintLabel = new javax.swing.JLabel();
        tableScroll = new javax.swing.JScrollPane();
        sellerTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Vendedor");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 432, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        contentPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 432, -1, -1));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);

        contentPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 432, -1, -1));

        listLabel.setText("o seleccione de la lista :");

        contentPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        // Enter in the search field fires the action event handled by onSearchSubmit, and key
        // presses go to keyPressed for arrow-down navigation.
        searchField.addActionListener(this);
        searchField.addKeyListener(this);

        contentPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));

        hintLabel.setText("Busque por C\u00f3digo, RUT o parte del nombre :");

        contentPanel.add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        // This two-column model is only the initial state; once sellers are loaded, filterSellers
        // passes its own three titles and widths to UtilI.fillTable.
        sellerTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "RUT", "Raz\u00f3n Social"
            }
        ));
        sellerTable.addKeyListener(this);
        sellerTable.addMouseListener(this);

        tableScroll.setViewportView(sellerTable);

        contentPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 531, 351));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 567, 468));

        pack();
    }//GEN-END:initComponents

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == cancelButton) onCancel(evt);
        else if (evt.getSource() == acceptButton) onAccept(evt);
        else if (evt.getSource() == addButton) onAddNew(evt);
        else if (evt.getSource() == searchField) onSearchSubmit(evt);
    }

    /**
     * Key presses are routed by source: the search field handles arrow down and the table handles
     * Enter.
     */
    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == searchField) onSearchArrowDown(evt);
        else if (evt.getSource() == sellerTable) onTableEnterKey(evt);
    }

    public void keyReleased(KeyEvent evt) {
    }

    public void keyTyped(KeyEvent evt) {
    }

    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == sellerTable) onTableMouseClick(evt);
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    public void windowActivated(WindowEvent evt) {
    }

    public void windowClosed(WindowEvent evt) {
    }

    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) closeDialog(evt);
    }

    public void windowDeactivated(WindowEvent evt) {
    }

    public void windowDeiconified(WindowEvent evt) {
    }

    public void windowIconified(WindowEvent evt) {
    }

    public void windowOpened(WindowEvent evt) {
    }

    /**
     * A double click accepts only when a row is selected; single clicks only change the selection,
     * which the selection handler picks up.
     */
    private void onTableMouseClick(MouseEvent evt) {//GEN-FIRST:event_onTableMouseClick
        if (evt.getClickCount() == 2)
            if (sellerTable.getSelectedRow() != -1)
                {acceptSelectedRow(); return;}
    }//GEN-LAST:event_onTableMouseClick

    private void onTableEnterKey(KeyEvent evt) {//GEN-FIRST:event_onTableEnterKey
        if (evt.getKeyCode() != KeyEvent.VK_ENTER) return;
        // si estoy en fila selecc
        if (sellerTable.getSelectedRow() != -1) {acceptSelectedRow(); return;}
    }//GEN-LAST:event_onTableEnterKey

    /**
     * Moves the selection one row down and gives the table focus. With no selection and 5 rows,
     * row 0 is selected. With row 2 selected, row 3 is selected. On the last row, row 4, the
     * selection stays where it is. Focus moves to the table in every case.
     */
    private void onSearchArrowDown(KeyEvent evt) {//GEN-FIRST:event_onSearchArrowDown
        if (evt.getKeyCode() != KeyEvent.VK_DOWN) return;
        int i= sellerTable.getSelectedRow();
        if (i == -1) {
            if (filteredSellers.size() > 0)
                sellerTable.setRowSelectionInterval(0,0);
        }
        else if (i < filteredSellers.size()-1) {
            sellerTable.setRowSelectionInterval(i+1,i+1);
        }
        sellerTable.requestFocus();
    }//GEN-LAST:event_onSearchArrowDown

    /**
     * Looks up one seller directly from the typed text through findSeller, independently of the
     * filtered table.
     */
    private void onSearchSubmit(ActionEvent evt) {//GEN-FIRST:event_onSearchSubmit
        // setText changes the field's document, so the registered SearchDocumentListener is
        // notified of the reformatted text as well.
        searchField.setText(Util.formatear(searchField.getText()));

        Seller s;
        try {
            s= AppContext.CatalogService.findSeller(AppContext.Session,
                    searchField.getText());
        }
        catch (Exception ex) {UtilI.showError(this,ex); return;}

        // A null result means no match. A warning is shown, the dialog stays open and selected is
        // unchanged.
        if (s == null) {
            UtilI.showWarning(this, 
                    "No hay vendedor con ese C\u00f3digo o RUT");
            return;
        }
        selected= s;
        this.setVisible(false);
        this.dispose();
    }//GEN-LAST:event_onSearchSubmit

    private void onAddNew(ActionEvent evt) {//GEN-FIRST:event_onAddNew
        // A null result from SellerDialog leaves this dialog open; any other result becomes the
        // selection and closes the dialog.
        SellerDialog sellerDialog= new SellerDialog(this,true, -1, true);
        if (sellerDialog.getResult() == null) return;
        selected= sellerDialog.getResult();
        this.setVisible(false);
        this.dispose();
    }//GEN-LAST:event_onAddNew

    private void onAccept(ActionEvent evt) {//GEN-FIRST:event_onAccept
        acceptSelectedRow();
    }//GEN-LAST:event_onAccept

    private void onCancel(ActionEvent evt) {//GEN-FIRST:event_onCancel
        this.setVisible(false);
        this.dispose();
    }//GEN-LAST:event_onCancel


    /**
     * Precondition: a row is selected. Every caller checks for this, and onAccept is reachable
     * only while updateButtons keeps Aceptar enabled.
     */
    private void acceptSelectedRow() {
        int i= sellerTable.getSelectedRow();

        // The view row is used as an index into filteredSellers without conversion, which relies
        // on the table showing filteredSellers in its own order.
        int sid= filteredSellers.getExtraInt(i,"id");
        // The full seller record is fetched again by id. If that fails, the error is shown,
        // selected keeps its previous value and the dialog stays open.
        try {selected= AppContext.CatalogService.getSellerById(AppContext.Session, sid);}
        catch (Exception ex) {UtilI.showError(this,ex); return;}

        this.setVisible(false);
        this.dispose();
    }


    /**
     * Returns a Seller from the lookup or the accepted row, or whatever SellerDialog returned, or
     * null if the dialog was cancelled or closed.
     */
    public Object getSelected() {
        return selected;
    }


    /**
     * Closing the window ends the dialog like Cancelar, leaving selected unchanged.
     */
    private void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
        this.setVisible(false);
        this.dispose();
    }//GEN-LAST:event_closeDialog

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JLabel listLabel;
    private javax.swing.JTextField searchField;
    private javax.swing.JTable sellerTable;
    private javax.swing.JScrollPane tableScroll;
    // End of variables declaration//GEN-END:variables

}
