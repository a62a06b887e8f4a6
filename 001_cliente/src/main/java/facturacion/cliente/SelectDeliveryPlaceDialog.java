/*
 * Lets the user pick a delivery place belonging to the client that getClient returns for mode, or
 * create one, and returns it through getResult, which is null on a cancel or close. The
 * constructor builds the widgets, sets restricted, loads the client into place and its delivery
 * places into allRows, then decides whether Agregar Nuevo may be used. fillTable filters allRows
 * into tableModel by the search text. Confirming a shown row fetches the place by its hidden id
 * through findDeliveryPlace. Every filter change reloads both the client and the places before
 * filtering again.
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

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class SelectDeliveryPlaceDialog extends JDialog implements ActionListener,ItemListener,KeyListener,MouseListener,WindowListener {

    /**
     * Chosen place from findDeliveryPlace, or ClientPlaceDialog's result; null until a confirming
     * path succeeds.
     */
    private Object result;
    /**
     * Filtered rows on screen, built as id, address, town, name and comment before the id is moved
     * to extras; indexed by the table's selected row.
     */
    private Informe tableModel=null;
    /**
     * Unfiltered places from getDeliveryPlaces: cells 0 to 3 hold address, town, name and comment,
     * and the id sits under the extra key "id". A failed reload keeps the previous set.
     */
    private Informe allRows=null;
    /**
     * Client returned by getClient for mode; read only by init, when deciding whether Agregar
     * Nuevo stays enabled.
     */
    private Client place=null;
    private boolean restricted=false;
    /**
     * Passed unchanged as the second argument to getClient, getDeliveryPlaces and
     * ClientPlaceDialog.
     */
    private int mode;

    public SelectDeliveryPlaceDialog(JDialog parent,boolean modal,int mode) {
        super(parent,modal);
        this.mode=mode;
        init();
    }

    /**
     * buildComponents runs first because every later step uses its widgets; the newButton decision
     * comes after loadPlace because it reads place.
     */
    private void init() {
        buildComponents();

        // restricted becomes true only when AppContext.secondaryPermissionEnabled is set and permission 767 is held.
        if (AppContext.secondaryPermissionEnabled) {
            if (Permiso.ok(767)==true)
                restricted=true;
        }

        table.getSelectionModel().addListSelectionListener(new DeliveryPlaceSelectionListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

        loadPlace();
        updateAcceptButton();

        // Sin permiso 102 solo se puede agregar en clientes propios que no esten en ese estado
        if (!Permiso.ok(102)) {
            if (restricted && place!=null && place.ownerId==AppContext.Session.idEmpleado) {
                if (place.state==Client.STATE_PENDING)
                    newButton.setEnabled(false);
            } else
                newButton.setEnabled(false);
        }

        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Aceptar follows whether a row is selected, the precondition confirmSelection relies on;
     * called at start, after each filter reload and from DeliveryPlaceSelectionListener.
     */
    final void updateAcceptButton() {
        acceptButton.setEnabled(table.getSelectedRow()!=-1);
    }

    /**
     * The client is fetched first and the rows second; if getClient fails, the error is shown and
     * the place list is not reloaded either.
     */
    private void loadPlace() {
        try { place=AppContext.DataAccess.getClient(AppContext.Session,mode); } catch (Exception e) { UtilI.showError(this,e); return; }
        loadRows();
    }

    private void loadRows() {
        int type=DocumentTypes.ACTIVE;
        if (inactiveRadio.isSelected())
            type=DocumentTypes.INACTIVE;
        else if (bothRadio.isSelected())
            type=DocumentTypes.BOTH;
        try { allRows=AppContext.DataAccess.getDeliveryPlaces(AppContext.Session,mode,type); } catch (Exception e) { UtilI.showError(this,e); return; }
        fillTable();
    }

    /**
     * Rebuilds tableModel from allRows without a server call. A place is kept when Util.matches
     * accepts the search text against name, town and address joined by spaces; the comment is
     * copied but never searched.
     */
    final void fillTable() {
        tableModel=new Informe();

        // Obtiene lo que se ha escrito en search field
        String searchText="";
        try { searchText=searchField.getDocument().getText(0,searchField.getDocument().getLength()); } catch (Exception e) { UtilI.showError(this,e); return; }
        searchText=Util.formatearMay(Util.formatearMay(searchText));   // Lo prepara para comparacion

        // Busca dentro de cada lugar si coincide con lo buscado
        for (int i=0;i<allRows.size();i++) {
            // Concatenating with "" turns each cell into text; a null cell becomes the text null
            // and takes part in the match.
            String address=""+allRows.get(i,0);
            String town=""+allRows.get(i,1);
            String name=""+allRows.get(i,2);

            boolean match=false;

            // Example: name Bodega, town Maipu and address Av. Uno 10 reach Util.matches as the
            // single string Bodega Maipu Av. Uno 10.
            if (Util.matches(searchText,name+" "+town+" "+address)) match=true;

            // Si hay match
            if (match==true) {
                String comment=""+allRows.get(i,3);
                // The id extra is cast to Integer, so it must hold an Integer. It is placed first
                // in the row so that pasarAExtra(0,"id") can move it out below.
                int id=(Integer)allRows.getExtra(i,"id");

                Vector row=new Vector();
                row.add(id);
                row.add(address);
                row.add(town);
                row.add(name);
                row.add(comment);
                tableModel.agregarFila(row);
            }
        }

        // Column 0 is the id inserted first in each row and is stored under "id" for
        // confirmSelection; address, town, name and comment remain for the four titles, whose
        // widths sum to 100.
        tableModel.pasarAExtra(0,"id"); // Ubica columna con ID

        tableModel.setTitulosColumnas(new String[]{"Dirección","Comuna","Nombre","Comentario"});

        int widths[]={29,15,21,35};
        UtilI.fillTable(table,widths,tableModel);
    }

    private void buildComponents() {
        buttonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        newButton = new javax.swing.JButton();
        hintLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        filterPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Lugar de Entrega");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        newButton.setText("Agregar Nuevo");
        newButton.addActionListener(this);
        mainPanel.add(newButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 387, -1, -1));

        hintLabel.setText("o seleccione de la lista :");
        mainPanel.add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        searchField.addActionListener(this);
        searchField.addKeyListener(this);

        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));

        searchLabel.setText("Busque por parte del nombre, dirección o comuna :");
        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "RUT", "Razón Social"
            }
        ));
        table.addKeyListener(this);
        table.addMouseListener(this);

        scrollPane.setViewportView(table);

        mainPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 648, 279));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 387, 261, 27));

        filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        buttonGroup.add(activeRadio);
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);
        filterPanel.add(activeRadio);

        buttonGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);
        filterPanel.add(inactiveRadio);

        buttonGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);
        filterPanel.add(bothRadio);

        mainPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 351, 297, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 684, 423));

        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==newButton) {
            addNew(e);
        } else if (e.getSource()==searchField) {
            selectSingleMatch(e);
        } else if (e.getSource()==acceptButton) {
            accept(e);
        } else if (e.getSource()==cancelButton) {
            cancel(e);
        }
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getSource()==activeRadio) {
            onActiveFilter(e);
        } else if (e.getSource()==inactiveRadio) {
            onInactiveFilter(e);
        } else if (e.getSource()==bothRadio) {
            onBothFilter(e);
        }
    }

    public void keyPressed(KeyEvent e) {
        if (e.getSource()==searchField) {
            moveSelectionDown(e);
        } else if (e.getSource()==table) {
            confirmOnEnter(e);
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource()==table) {
            confirmOnDoubleClick(e);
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
        if (e.getSource()==this) {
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
    private javax.swing.JButton acceptButton;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton newButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTextField searchField;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JTable table;
    // End of variables declaration

    private void confirmOnDoubleClick(MouseEvent e) {
        if (e.getClickCount()!=2) return;
        int index=table.getSelectedRow();
        if (index==-1) return;

        // Ok
        confirmSelection();
    }

    private void confirmOnEnter(KeyEvent e) {
        if (e.getKeyCode()!=e.VK_ENTER) return;
        int index=table.getSelectedRow();
        if (index==-1) return;

        // Ok
        confirmSelection();
    }

    /**
     * With no selection, Down picks row 0 if there are rows; otherwise it moves down one row and
     * stops at the last. Example: with 3 rows and row 1 selected, 1 < 2, so row 2 is selected.
     * Focus goes to the table either way.
     */
    private void moveSelectionDown(KeyEvent e) {
        if (e.getKeyCode()!=e.VK_DOWN) return;

        int selected=table.getSelectedRow();
        if (selected==-1) {
            if (tableModel.size()>0)
                table.setRowSelectionInterval(0,0);
        } else {
            if (selected<tableModel.size()-1)
                table.setRowSelectionInterval(selected+1,selected+1);
        }
        table.requestFocus();
    }

    /**
     * Enter confirms only when the filter leaves exactly one row: that row is selected and
     * confirmed. With 0 rows, or 2 or more, nothing happens.
     */
    private void selectSingleMatch(ActionEvent e) {
        if (tableModel.size()==1) {
            table.setRowSelectionInterval(0,0);
            confirmSelection();
        }
    }

    /**
     * ClientPlaceDialog is created modal with mode and true, and its getResult is read right after
     * construction; a null result keeps this dialog open for a choice from the list.
     */
    private void addNew(ActionEvent e) {
        ClientPlaceDialog dialog=new ClientPlaceDialog(this,true,mode,true);
        if (dialog.getResult()==null) return;
        result=dialog.getResult();

        // Cierra
        setVisible(false);
        dispose();
    }

    private void accept(ActionEvent e) {
        confirmSelection();
    }

    private void cancel(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Expects a selected row: Enter and double-click check for -1, selectSingleMatch selects row 0
     * first, and Aceptar is enabled only with a selection. If findDeliveryPlace fails, the error
     * is shown and the dialog stays open.
     */
    private void confirmSelection() {
        int row=table.getSelectedRow();
        int id=(Integer)tableModel.getExtra(row,"id");

        // Obtiene objeto
        try { result=AppContext.DataAccess.findDeliveryPlace(AppContext.Session,id); } catch (Exception e) { UtilI.showError(this,e); return; }

        // Cierra
        setVisible(false);
        dispose();
    }

    public Object getResult() {
        return result;
    }

    private void close(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    /**
     * Each filter radio reloads through loadPlace, so the client and its places are both fetched
     * again. The isSelected check ignores the deselect event of the radio being switched off, so
     * one switch means one reload.
     */
    private void onActiveFilter(ItemEvent e) {
        if (activeRadio.isSelected()) {
            loadPlace();
            updateAcceptButton();
            searchField.requestFocus();
        }
    }

    private void onInactiveFilter(ItemEvent e) {
        if (inactiveRadio.isSelected()) {
            loadPlace();
            updateAcceptButton();
            searchField.requestFocus();
        }
    }

    private void onBothFilter(ItemEvent e) {
        if (bothRadio.isSelected()) {
            loadPlace();
            updateAcceptButton();
            searchField.requestFocus();
        }
    }

}
