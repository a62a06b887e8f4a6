/*
 * Shows records loaded by status in a table, narrows them by the search text, and records the ids
 * of the rows the user picks. The status radios reload the data. Each change to the search text
 * rebuilds the filtered rows. The user picks with Enter, a double click, Aceptar, Enter in the
 * search field when exactly one row matches, or Agregar Nuevo, which takes the id of a newly
 * created record. Each accepting path stores ids in selectedIds and closes the dialog.
 * getSelectedClient then turns the first stored id into an entity and caches it.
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

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.Concepto;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ClienteSelectorDialog
extends JDialog
implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

    /**
     * If initialize fails, the load error has already been shown, and the dialog is disposed
     * without being displayed. selectedIds stays empty, so getSelectedClient returns null.
     */
    public ClienteSelectorDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        if (!initialize()) {
            dispose();
            return;
        }
        updateAcceptButton();
        UtilI.showWindow(this);
    }

    private boolean initialize() {
        buildUi();
        // Both listeners are attached before the first load. The selection listener keeps
        // Aceptar's enabled state in step with the table selection from the start.
        clientTable.getSelectionModel().addListSelectionListener(new SelectionRefresher2(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        if (!loadClients()) {
            return false;
        }
        updateAcceptButton();
        searchField.requestFocus();
        return true;
    }

    /**
     * Aceptar is enabled only while a row is selected. It runs after each reload and from
     * SelectionRefresher2 when a selection change settles.
     */
    final void updateAcceptButton() {
        acceptButton.setEnabled(clientTable.getSelectedRow() != -1);
    }

    /**
     * Maps the selected radio to a status, with active as the default. On a data-access error it
     * shows the error and returns false, leaving clientes and the table unchanged. The radio
     * handlers ignore that result, and only initialize acts on it.
     */
    private boolean loadClients() {
        // Estado segun el filtro seleccionado.
        int estado = DocumentTypes.ACTIVE;
        if (inactiveRadio.isSelected()) {
            estado = DocumentTypes.INACTIVE;
        }
        else if (bothRadio.isSelected()) {
            estado = DocumentTypes.BOTH;
        }
        try {
            clientes = AppContext.DataAccess.listByStatus(AppContext.Session, estado);
        }
        catch (Exception err) {
            UtilI.showError(this, err);
            return false;
        }
        fillTable();
        return true;
    }

    // Filtra los datos segun el texto ingresado y llena el componente de seleccion.
    final void fillTable() {
        // resultData is rebuilt on every call. Only name and observation are shown. The id is
        // appended as a third value and then moved into the row extras by pasarAExtra(2, "id"), so
        // acceptSelection can recover it by row index.
        String[] columns = {"Nombre", "Observaci\u00f3n"};
        resultData = new Informe( columns);
        String texto = "";
        // If the search text cannot be read, the error is shown and the method returns before the
        // table is refilled.
        try {
            texto = searchField.getDocument()
                    .getText(0, searchField.getDocument().getLength());
        }
        catch (Exception err) {
            UtilI.showError(this, err);
            return;
        }
        // The normalized text is matched against name and observation joined by a space. For
        // example, a name "ACME" with observation "norte" is tested as "ACME norte".
        texto = Util.formatearMay(Util.formatearMay(texto));
        for (int i = 0; i < clientes.size(); i++) {
            boolean incluir = false;
            // Concatenating with "" turns a null cell into the text "null", which is then both
            // matched and displayed.
            String nombre = "" + clientes.get(i, 0);
            String observacion = "" + clientes.get(i, 1);
            if (Util.matches( texto, nombre + " " + observacion)) {
                incluir = true;
            }
            if (incluir) {
                Vector fila = new Vector();
                fila.add(nombre);
                fila.add(observacion);
                fila.add(clientes.getExtra(i, "id"));
                resultData.agregarFila(fila);
            }
        }
        resultData.pasarAExtra(2, "id");
        // Relative column widths for name and observation, in the same order as the columns array.
        int[] ar = new int[]{30, 70};
        UtilI.fillTable(clientTable, ar, resultData);
    }

    // Crea y ubica los componentes del dialogo.
    private void buildUi() {
        statusGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        listLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        filterPanel = new javax.swing.JPanel();
        radioPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();
        scrollPane = new javax.swing.JScrollPane();
        clientTable = new javax.swing.JTable();
        addButton = new javax.swing.JButton();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The three-column model below is only the initial model, and fillTable fills the table
        // from resultData afterwards.
        setTitle("Seleccione Motivo");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        listLabel.setText("o seleccione de la lista :");
        mainPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

        // Enter in the search field arrives through actionPerformed, and key presses arrive
        // through keyPressed, where the Down arrow moves into the table.
        searchField.addActionListener(this);
        searchField.addKeyListener(this);
        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 110, -1));

        searchLabel.setText("Busque por parte(s) del nombre :");
        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        statusGroup.add(activeRadio);
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);
        radioPanel.add(activeRadio);

        statusGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);
        radioPanel.add(inactiveRadio);

        statusGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);
        radioPanel.add(bothRadio);

        filterPanel.add(radioPanel);

        mainPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 432, 351, -1));

        clientTable.setModel(new DefaultTableModel(
            new Object [][] {
            },
            new String [] {
                "C\u00f3digo", "Descripci\u00f3n", "Stock"
            }
        ));
        clientTable.addMouseListener(this);
        clientTable.addKeyListener(this);
        scrollPane.setViewportView(clientTable);

        mainPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, 450, 360));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);
        mainPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(224, 468, 252, 36));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 486, 504));

        pack();
    }

    /**
     * Routes each event by its source component, because this dialog is the single listener for
     * all of them.
     */
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == searchField) {
            onSearch(ev);
        } else if (ev.getSource() == addButton) {
            onAddNew(ev);
        } else if (ev.getSource() == acceptButton) {
            onAccept(ev);
        } else if (ev.getSource() == cancelButton) {
            onCancel(ev);
        }
    }

    public void itemStateChanged(ItemEvent ev) {
        if (ev.getSource() == activeRadio) {
            onActiveSelected(ev);
        } else if (ev.getSource() == inactiveRadio) {
            onInactiveSelected(ev);
        } else if (ev.getSource() == bothRadio) {
            onBothSelected(ev);
        }
    }

    /**
     * onArrowDown and onTableEnter each check the key code themselves, so other keys fall through
     * with no effect.
     */
    public void keyPressed(KeyEvent ev) {
        if (ev.getSource() == searchField) {
            onArrowDown(ev);
        } else if (ev.getSource() == clientTable) {
            onTableEnter(ev);
        }
    }

    public void keyReleased(KeyEvent ev) {
    }

    public void keyTyped(KeyEvent ev) {
    }

    public void mouseClicked(MouseEvent ev) {
        if (ev.getSource() == clientTable) {
            onTableDoubleClick(ev);
        }
    }

    public void mouseEntered(MouseEvent ev) {
    }

    public void mouseExited(MouseEvent ev) {
    }

    public void mousePressed(MouseEvent ev) {
    }

    public void mouseReleased(MouseEvent ev) {
    }

    public void windowActivated(WindowEvent ev) {
    }

    public void windowClosed(WindowEvent ev) {
    }

    public void windowClosing(WindowEvent ev) {
        if (ev.getSource() == this) {
            onClose(ev);
        }
    }

    public void windowDeactivated(WindowEvent ev) {
    }

    public void windowDeiconified(WindowEvent ev) {
    }

    public void windowIconified(WindowEvent ev) {
    }

    public void windowOpened(WindowEvent ev) {
    }

    /**
     * Acts only on the second click of a double click, and only when a row is selected.
     */
    private void onTableDoubleClick(MouseEvent ev) {
        if (ev.getClickCount() != 2) {
            return;
        }
        if (clientTable.getSelectedRow() == -1) {
            return;
        }
        acceptSelection();
    }

    /**
     * The selected row indices index resultData, whose extras hold the ids. Every selected row's
     * id is appended to selectedIds before the dialog is hidden and disposed. With no selection it
     * returns and the dialog stays open.
     */
    private void acceptSelection() {
        // Aceptar seleccion.
        int[] indices = UtilI.getSelectedRows(clientTable);
        if (indices == null || indices.length ==0)
        {
            return;
        }
        for (int i = 0; i < indices.length; i++) {
            int filten = indices[i];
            // Guardar el id de cada fila seleccionada.
            selectedIds.add(resultData.getExtra(filten, "id"));
            
        }
        setVisible(false);
        dispose();
    }

    private void onTableEnter(KeyEvent ev) {
        if (ev.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }
        if (clientTable.getSelectedRow() == -1) {
            return;
        }
        acceptSelection();
    }

    /**
     * Item events fire for both deselection and selection. Switching from Activos to Ambos fires a
     * deselect on Activos, which is ignored, and a select on Ambos, which reloads once.
     */
    private void onBothSelected(ItemEvent ev) {
        if (bothRadio.isSelected()) {
            loadClients();
            updateAcceptButton();
            searchField.requestFocus();
        }
    }

    private void onInactiveSelected(ItemEvent ev) {
        if (inactiveRadio.isSelected()) {
            loadClients();
            updateAcceptButton();
            searchField.requestFocus();
        }
    }

    private void onActiveSelected(ItemEvent ev) {
        if (activeRadio.isSelected()) {
            loadClients();
            updateAcceptButton();
            searchField.requestFocus();
        }
    }

    /**
     * With no selection, Down selects the first row if any exist. Otherwise it selects the next
     * row, stopping at the last: with 5 rows and row 4 selected, the selection stays on row 4.
     * Focus moves to the table either way.
     */
    private void onArrowDown(KeyEvent ev) {
        if (ev.getKeyCode() == KeyEvent.VK_DOWN) {
            // Obtener la fila seleccionada.
            int fila = clientTable.getSelectedRow();
            if (fila == -1) {
                // Seleccionar primera fila.
                if (resultData.size() > 0) {
                    clientTable.setRowSelectionInterval(0, 0);
                }
            }
            else {
                if (fila < resultData.size() - 1) {
                    // Seleccionar siguiente fila en la vista de la tabla.
                    clientTable.setRowSelectionInterval(fila + 1, fila + 1);
                }
            }
            clientTable.requestFocus();
        }
    }

    /**
     * The text is normalized through Util.formatear and written back to the field. Selection is
     * accepted immediately only when the text is non-empty and resultData holds exactly one row.
     */
    private void onSearch(ActionEvent ev) {
        searchField.setText(Util.formatear(searchField.getText()));
        if (searchField.getText().length() == 0) {
            return;
        }
        if (resultData.size() != 1) {
            return;
        }
        clientTable.setRowSelectionInterval(0, 0);
        acceptSelection();
    }

    private void onAccept(ActionEvent ev) {
        acceptSelection();
    }

    private void onCancel(ActionEvent ev) {
        setVisible(false);
        dispose();
    }

    /**
     * Repeated calls return the cached entity without querying again. Only the first stored id is
     * used, even when several rows were accepted. A load error shows the message and returns null.
     * A null entity clears selectedIds, so later calls return null without a query.
     */
    public Concepto getSelectedClient() {
        if (cachedResults.size() > 0) {
            return (Concepto)cachedResults.get(0);
        }
        if (selectedIds.size() == 0) {
            return null;
        }
        Concepto entidad = null;
        try {
            entidad = AppContext.DataAccess.getPaymentListMotive(AppContext.Session,
                    (Integer)selectedIds.get(0));
        }
        catch (Exception err) {
            UtilI.showError(this, err);
            return null;
        }
        if (entidad != null) {
            cachedResults.add(entidad);
        }
        else {
            selectedIds.clear();
        }
        return entidad;
    }

    private void onClose(WindowEvent ev) {
        setVisible(false);
        dispose();
    }

    /**
     * clientes holds the unfiltered records for the current status, and resultData holds the
     * filtered rows currently shown.
     */
    private Informe clientes = null;
    private Informe resultData = null;
    private JButton acceptButton;
    private JButton addButton;
    private JButton cancelButton;
private ButtonGroup statusGroup;
private JLabel searchLabel;
private JLabel listLabel;
private JPanel mainPanel;
private JPanel buttonPanel;

    private JScrollPane scrollPane;
    private JPanel radioPanel;
    private JPanel filterPanel;
    private JRadioButton activeRadio;
    private JRadioButton bothRadio;
    private JRadioButton inactiveRadio;
    private JTable clientTable;
    private JTextField searchField;
    /**
     * Holds at most one entity, because getSelectedClient adds to it only while it is empty.
     */
    private Vector cachedResults = new Vector();
    private Vector selectedIds = new Vector();

    /**
     * If the creation dialog yields no result, this dialog stays open. Otherwise the new record's
     * id becomes the selection, and the dialog closes just as an accepted row would.
     */
    private void onAddNew(ActionEvent ev) {
        PaymentListMotiveDialog dialogoMotivo = new PaymentListMotiveDialog(
            this, true, -1, true);
        if (dialogoMotivo.getResult() == null)
        {
            return;
        }
        // Guardar el id del registro creado.
        selectedIds.add(((Concepto)dialogoMotivo.getResult()).id);
        setVisible(false);
        dispose();
    }
}
