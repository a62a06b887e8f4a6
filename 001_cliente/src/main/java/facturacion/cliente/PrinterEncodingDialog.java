/*
 * Shows the printer encodings from the database in a one-column table and returns either the one
 * the user confirms or one newly created through DotMatrixCodesDialog. The constructor builds the
 * form, registers PrinterEncodingListener so each settled selection refreshes the notes area and
 * the accept button, loads the rows, and then shows the window. Each row keeps its notes and id in
 * hidden extras. Confirming by Enter, double click or Aceptar reloads the full encoding by that
 * id. Every successful exit hides and disposes the dialog itself, and getResult then returns
 * whatever was stored, or null after a cancel.
 */
package facturacion.cliente;

import java.util.Vector;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.CodImp;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Lists printer encodings to pick one, or creates a new one through DotMatrixCodesDialog. Unlike
 * ClientSelectDialog, it closes itself directly, with no polling thread.
 */
public class PrinterEncodingDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, java.awt.event.KeyListener, java.awt.event.MouseListener, java.awt.event.WindowListener {

    //Listado de codificaciones
    private Informe codeTable;

    //Se elegirá una codificación en caso de que exista o bien se creará una nueva ...
    private Object selectedResult;

    //Creates new form PrinterEncodingDialog
    public PrinterEncodingDialog(javax.swing.JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // Registered before the rows are loaded, so from here on every settled selection change
        // updates both the notes and Aceptar.
        table.getSelectionModel().addListSelectionListener(new PrinterEncodingListener(this));

        //Cargo las codificaciones
        loadCodes();

        // Runs after loading, so Aceptar is enabled only if a row is already selected once the
        // table is filled.
        updateButtonState();

        UtilI.showWindow(this);
    }

    final void updateButtonState() {
        //Ver que si tenga algo marcado
        acceptButton.setEnabled(table.getSelectedRow() != -1);
    }

    /**
     * Builds codeTable with three values per row (name, notes, id), moves the notes and id into
     * hidden extras keyed "obs" and "id", and puts the result into the table. If the database call
     * throws, the error is shown and both codeTable and the table are left as they were.
     */
    private void loadCodes() {
        //Las obtengo desde la base de datos
        Vector v = null;
        try {
            v = AppContext.DataAccess.getPrinterEncodings(AppContext.Session);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        String[] header = {"Nombre"};
        codeTable = new Informe(header);
        for (int i = 0; i < v.size(); i++) {
            CodImp item = (CodImp) v.get(i);
            Vector rowData = new Vector();
            rowData.add(item.nombre);                 //Nombre
            rowData.add(item.obs);                //Observaciones
            // Boxed here because confirmSelection later reads the id back with an (Integer) cast.
            rowData.add(Integer.valueOf(item.id));  //Id Codificacion
            codeTable.agregarFila(rowData);
        }
        // Index 2 is moved before index 1, highest first, so that index 1 still refers to the
        // notes when it is moved. Afterwards each row lines up with the single Nombre header.
        codeTable.pasarAExtra(2, "id");
        codeTable.pasarAExtra(1, "obs");

        //Las agrego a la tabla
        int[] ts = {100};
        // One width for the one visible column.
        UtilI.fillTable(table, ts, codeTable);
    }

    //Se llamará una vez que se seleccione en la lista [ o si se cambió la lista ]
    final void showNotes() {
        // With no row selected, the notes area is cleared so that text from an earlier row does
        // not stay on screen.
        int row = table.getSelectedRow();
        if (row == -1) {
            notesArea.setText("");
            return;
        }

        // Concatenating with an empty string always yields a String, and a null note becomes the
        // text null.
        String obs = "" + codeTable.getExtra(row, "obs");
        obs = Util.toDisplayText(obs);
        notesArea.setText(obs);
    }

    //This method is called from within the constructor to
    //initialize the form.
    private void initComponents()
    {
        mainPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        tableScroll = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        acceptButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        noteScroll = new javax.swing.JScrollPane();
        notesArea = new javax.swing.JTextArea();
        noteLabel = new javax.swing.JLabel();

        getContentPane().setLayout(new AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Codificación para Impresora");
        addWindowListener(this);

        mainPanel.setLayout(new AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        mainPanel.add(cancelButton, new AbsoluteConstraints(414, 405, -1, -1));

        // A placeholder with four empty rows and no columns. loadCodes fills the table from
        // codeTable once initComponents returns.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        table.addKeyListener(this);
        table.addMouseListener(this);
        tableScroll.setViewportView(table);

        mainPanel.add(tableScroll, new AbsoluteConstraints(20, 19, 468, 279));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        mainPanel.add(acceptButton, new AbsoluteConstraints(333, 405, -1, -1));

        addButton.setText("Agregar Nueva");
        addButton.addActionListener(this);

        mainPanel.add(addButton, new AbsoluteConstraints(18, 405, -1, -1));

        notesArea.setColumns(20);
        // Display only, because showNotes rewrites this text on every selection change.
        notesArea.setEditable(false);
        notesArea.setLineWrap(true);
        notesArea.setRows(5);
        noteScroll.setViewportView(notesArea);

        mainPanel.add(noteScroll, new AbsoluteConstraints(18, 324, 468, 72));

        noteLabel.setText("Observaciones / Compatible con :");
        mainPanel.add(noteLabel, new AbsoluteConstraints(18, 306, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 504, 441));

        pack();
    }

    //-----------------------------------------------------------------
    // ---- WINDOW LISTENER
    //-----------------------------------------------------------------
    @Override
    public void windowActivated(java.awt.event.WindowEvent windowEvent)
    {
    }

    @Override
    public void windowClosed(java.awt.event.WindowEvent windowEvent)
    {
    }

    @Override
    public void windowClosing(java.awt.event.WindowEvent windowEvent)
    {
        // The close box goes through closeDialog, which leaves selectedResult untouched, so
        // closing the window reads as a cancel.
        if (windowEvent.getSource() == this)
        {
            closeDialog(windowEvent);
        }
    }

    @Override
    public void windowDeactivated(java.awt.event.WindowEvent windowEvent)
    {
    }

    @Override
    public void windowDeiconified(java.awt.event.WindowEvent windowEvent)
    {
    }

    @Override
    public void windowIconified(java.awt.event.WindowEvent windowEvent)
    {
    }

    @Override
    public void windowOpened(java.awt.event.WindowEvent windowEvent)
    {
    }

    //-----------------------------------------------------------------
    //---- MOUSE LISTENER
    //-----------------------------------------------------------------
    @Override
    public void mouseClicked(java.awt.event.MouseEvent mouseEvent)
    {
        if (mouseEvent.getSource() == table)
        {
            onTableClick(mouseEvent);
        }
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent mouseEvent)
    {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent mouseEvent)
    {
    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent mouseEvent)
    {
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent mouseEvent)
    {
    }

    //-----------------------------------------------------------------
    //---- KEY LISTENER
    //-----------------------------------------------------------------
    @Override
    public void keyPressed(java.awt.event.KeyEvent keyEvent)
    {
        if (keyEvent.getSource() == table)
        {
            onTableKey(keyEvent);
        }
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent keyEvent)
    {
    }

    @Override
    public void keyTyped(java.awt.event.KeyEvent keyEvent)
    {
    }

    //-----------------------------------------------------------------
    //---- ACTION LISTENER
    //-----------------------------------------------------------------
    @Override
    public void actionPerformed(java.awt.event.ActionEvent actionEvent)
    {
        if (actionEvent.getSource() == cancelButton)
        {
            onCancel(actionEvent);
        }
        else if (actionEvent.getSource() == acceptButton)
        {
            onAccept(actionEvent);
        }
        else if (actionEvent.getSource() == addButton) {
            onAddNew(actionEvent);
        }
    }

    /**
     * Only Enter confirms. confirmSelection itself ignores the key when no row is selected.
     */
    private void onTableKey(java.awt.event.KeyEvent evt)
    {
        //Si presionan enter sobre la lista, selecciono el actual
        if (evt.getKeyCode() != java.awt.event.KeyEvent.VK_ENTER)
            return;

        confirmSelection();
    }

    /**
     * Only a click count of exactly 2 confirms. For example, a triple click reports 3 and is
     * ignored.
     */
    private void onTableClick(java.awt.event.MouseEvent evt)
    {
        //Si hicieron doble click sobre la tabla tambien selecciono
        if (evt.getClickCount() != 2)
            return;

        confirmSelection();
    }

    /**
     * If the creation dialog returns null, nothing was created and this dialog stays open.
     * Otherwise the new encoding becomes the result directly, with no database reload, unlike
     * confirmSelection.
     */
    private void onAddNew(java.awt.event.ActionEvent evt)
    {
        //Abrir el diálogo para crear una nueva codificación
        DotMatrixCodesDialog dlg = new DotMatrixCodesDialog(this, true, true);
        if (dlg.getResult() == null)
            return;

        selectedResult = dlg.getResult();

        //Salgo
        setVisible(false);
        dispose();
    }

    private void onAccept(java.awt.event.ActionEvent evt)
    {
        confirmSelection();
    }

    private void onCancel(java.awt.event.ActionEvent evt)
    {
        //Salgo
        setVisible(false);
        // selectedResult is not touched here, so getResult returns null after Cancelar.
        dispose();
    }

    //Confirmo la selección de la tabla .. y salgo ..
    private void confirmSelection() {
        // Shared by Enter, double click and Aceptar. With no selected row it returns without
        // closing, which covers the Enter and double-click paths that do not check the selection
        // themselves.
        int row = table.getSelectedRow();
        if (row == -1)
            return;

        //Obtengo desde la base de datos
        int id = (Integer) codeTable.getExtra(row, "id");
        // The hidden id from the selected row fetches the full encoding. If the call fails, the
        // error is shown, the previous result is kept and the dialog stays open.
        try {
            selectedResult = AppContext.DataAccess.getPrinterEncoding(AppContext.Session, id);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        //Salgo
        setVisible(false);
        // Runs only after selectedResult has been set, so a caller reading getResult after the
        // dialog closes sees the chosen encoding.
        dispose();
    }

    //Codificación elegida o creada, null si se canceló
    public Object getResult() {
        // Returns the stored value without any database access, unlike
        // ClientSelectDialog.getResult, which loads the client by id on demand.
        return selectedResult;
    }

    //----------------------------------------------------------------------------
    // Método para cerrar
    //----------------------------------------------------------------------------
    private void closeDialog(java.awt.event.WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }

    // Variables declaration
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel noteLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane noteScroll;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JTable table;
    private javax.swing.JTextArea notesArea;
    // End of variables declaration

}
