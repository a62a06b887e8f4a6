/*
 * Lets the user pick a Mandante and hands it back through getResult, which stays null when the
 * dialog is cancelled or closed. The constructor builds the widgets, loads rows for the selected
 * Activos/Inactivos/Ambos filter, fills the table and shows the window. fillTable filters the
 * cached rows against the search text without a server call, while a filter change fetches them
 * again. A choice ends in one of three ways: a confirmed table row fetched by id, Enter in the
 * search field resolved by key or text, or a new Mandante from MandanteDialog. Each of them stores
 * result, then hides and disposes the dialog.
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
import facturacion.ent.DocumentTypes;
import facturacion.ent.Mandante;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog para seleccionar mandante
 * */

public class MandanteSelectDialog extends JDialog implements ActionListener,ItemListener,KeyListener,MouseListener,WindowListener {

    /**
     * Chosen Mandante, or MandanteDialog's result from addNew; stays null until a confirming path
     * succeeds, which is how a caller of getResult tells a cancel apart.
     */
    private Object result;
    /**
     * Mandante objects from the last successful load; fillTable filters this list locally, and a
     * failed reload leaves the old list in place.
     */
    private Vector rows=new Vector();
    /**
     * Model for the rows currently shown, rebuilt by each fillTable; confirmSelection and
     * moveSelectionDown index it with the table's selected row and use its size as the row count.
     */
    private Informe tableModel=null;
    private boolean restricted=false;

    public MandanteSelectDialog(JDialog parent,boolean modal) {
        super(parent,modal);
        init();
    }

    /**
     * Order matters: buildComponents creates every widget field that the listeners, loadRows and
     * updateAcceptButton then use, and the window is shown only after the table is filled and the
     * buttons are set.
     */
    private void init() {
        buildComponents();

        if (restricted==true)
            newButton.setVisible(false);

        table.getSelectionModel().addListSelectionListener(new MandanteSelectionListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));

        loadRows();
        updateAcceptButton();

        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Runs at start-up, after each filter reload and from MandanteSelectionListener; Aceptar is
     * enabled only while a row is selected, which is the precondition confirmSelection relies on.
     */
    final void updateAcceptButton() {
        acceptButton.setEnabled(table.getSelectedRow()!=-1);

        // Without permission 1802, Agregar Nuevo is disabled; nothing here enables it again, so
        // once it is off it stays off for the life of the dialog.
        if (!Permiso.ok(1802))
            newButton.setEnabled(false);
    }

    private void loadRows() {
        int type=DocumentTypes.ACTIVE;
        if (inactiveRadio.isSelected())
            type=DocumentTypes.INACTIVE;
        else if (bothRadio.isSelected())
            type=DocumentTypes.BOTH;
        // restricted picks getRestrictedMandantes over getMandantes. On a data error the message
        // is shown and fillTable is skipped, so the table keeps showing the previous result.
        try { if (restricted) rows=AppContext.DataAccess.getRestrictedMandantes(AppContext.Session,type); else rows=AppContext.DataAccess.getMandantes(AppContext.Session,type); } catch (Exception e) { UtilI.showError(this,e); return; }
        fillTable();
    }

    /**
     * A mandante is kept when its RUT or code starts with the prepared search text, or, failing
     * that, when Util.matches accepts the text against its name.
     */
    final void fillTable() {
        tableModel=new Informe();

        // Obtiene lo que se ha escrito en search field
        String searchText="";
        try { searchText=searchField.getDocument().getText(0,searchField.getDocument().getLength()); } catch (Exception e) { UtilI.showError(this,e); return; }
        // Dots and hyphens are stripped here and from each RUT below, so punctuation on either
        // side does not affect the prefix test.
        searchText=Util.formatearMay(Util.formatearMay(searchText).replace(".","").replace("-",""));   // Lo prepara para comparacion, sin puntos ni guiones

        // Busca dentro de cada mandante si coincide con lo buscado
        for (int i=0;i<rows.size();i++) {
            Mandante mandante=(Mandante)rows.get(i);
            boolean match=false;

            // Example: a stored RUT 12.345.678-9 becomes 123456789 here, and a search text of
            // 12345 is a prefix of it; the code is only uppercased and keeps its own punctuation.
            String rut=mandante.rut.toUpperCase().replace(".","").replace("-","");
            String code=mandante.code.toUpperCase();
            // String.startsWith is true for an empty argument, so when the prepared search text is
            // empty, every row passes this test.
            if (rut.startsWith(searchText) || code.startsWith(searchText)) match=true;
            else if (Util.matches(searchText,mandante.name)) match=true;

            // Si hay match
            if (match==true) {
                Vector row=new Vector();
                row.add(mandante.code);
                row.add(mandante.rut);
                row.add(mandante.name);
                row.add(mandante.id);
                tableModel.agregarFila(row);
            }
        }

        // Index 3 is the id added last to each row; it goes under the key "id" that
        // confirmSelection reads with getExtraInt. The three titles and the widths, which sum to
        // 100, cover code, RUT and name.
        tableModel.pasarAExtra(3,"id"); // Ubica columna con ID

        tableModel.setTitulosColumnas(new String[]{"Código","RUT","Razón Social"});

        int widths[]={12,16,72};
        UtilI.fillTable(table,widths,tableModel);
    }

    private void buildComponents() {
        filterGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        newButton = new javax.swing.JButton();
        hintLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        filterPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Mandante");
        addWindowListener(this);
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 468, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 468, -1, -1));

        newButton.setText("Agregar Nuevo");
        newButton.addActionListener(this);
        mainPanel.add(newButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        hintLabel.setText("o seleccione de la lista :");
        mainPanel.add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));

        searchLabel.setText("Busque por RUT o parte de razón social :");
        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        // Empty two-column placeholder; loadRows in init passes the table to UtilI.fillTable with
        // the three-column data.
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

        mainPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 531, 360));

        filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        filterGroup.add(activeRadio);
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);
        filterPanel.add(activeRadio);

        filterGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);
        filterPanel.add(inactiveRadio);

        filterGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);
        filterPanel.add(bothRadio);

        mainPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 432, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 567, 504));

        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==cancelButton) {
            cancel(e);
        } else if (e.getSource()==acceptButton) {
            accept(e);
        } else if (e.getSource()==newButton) {
            addNew(e);
        } else if (e.getSource()==searchField) {
            selectByCode(e);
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
    private javax.swing.ButtonGroup filterGroup;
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
     * ItemEvents fire for the radio being deselected as well as for the one being selected; the
     * isSelected check lets only the new one reload, so one switch causes one load, not two. The
     * other two handlers work the same way.
     */
    private void onBothFilter(ItemEvent e) {
        if (bothRadio.isSelected()) {
            loadRows();
            updateAcceptButton();
            searchField.requestFocus();
        }
    }

    private void onInactiveFilter(ItemEvent e) {
        if (inactiveRadio.isSelected()) {
            loadRows();
            updateAcceptButton();
            searchField.requestFocus();
        }
    }

    private void onActiveFilter(ItemEvent e) {
        if (activeRadio.isSelected()) {
            loadRows();
            updateAcceptButton();
            searchField.requestFocus();
        }
    }

    /**
     * Down arrow in the search field: with nothing selected it selects row 0 if any rows exist,
     * otherwise it moves down one row and stops at the last. Example: with 5 rows and row 4
     * selected, 4 < 4 is false, so the selection stays. Focus moves to the table in every case.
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
     * Enter in the search field looks the mandante up in DataAccess without using the table: first
     * by the formatearMay key, then by the rewritten field text. When both return null, a message
     * is shown and the dialog stays open.
     */
    private void selectByCode(ActionEvent e) {
        searchField.setText(Util.formatear(searchField.getText()));
        String code=Util.formatearMay(searchField.getText());
        Mandante mandante;

        try { mandante=AppContext.DataAccess.findMandanteByKey(AppContext.Session,code); } catch (Exception ex) { UtilI.showError(this,ex); return; }

        // Si no encontro, busca con el texto ingresado
        if (mandante==null) {
            try { mandante=AppContext.DataAccess.findMandanteByText(AppContext.Session,searchField.getText()); } catch (Exception ex) { UtilI.showError(this,ex); return; }
        }

        if (mandante==null) {
            UtilI.showMessage(this,"No hay mandante con ese RUT o Código");
            return;
        }

        // Cierra
        result=mandante;
        setVisible(false);
        dispose();
    }

    /**
     * MandanteDialog is created modal with -1 and true, and its getResult is read right after the
     * constructor returns; a null result leaves this dialog open so the user can still pick from
     * the list.
     */
    private void addNew(ActionEvent e) {
        MandanteDialog dialog=new MandanteDialog(this,true,-1,true);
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
     * Expects a selected row: the double-click and Enter paths check for -1, and Aceptar is
     * enabled only with a selection. If getMandante fails, the error is shown and the dialog stays
     * open.
     */
    private void confirmSelection() {
        int row=table.getSelectedRow();
        // The id comes from the extras set by pasarAExtra in fillTable, so the full Mandante is
        // fetched again by id instead of being taken from rows.
        int id=tableModel.getExtraInt(row,"id");

        // Obtiene objeto
        try { result=AppContext.DataAccess.getMandante(AppContext.Session,id); } catch (Exception e) { UtilI.showError(this,e); return; }

        // Cierra
        setVisible(false);
        dispose();
    }

    /**
     * Null after a cancel or a window close without a choice; otherwise the Mandante found or
     * created by one of the paths above.
     */
    public Object getResult() {
        return result;
    }

    private void close(WindowEvent e) {
        setVisible(false);
        dispose();
    }

}
