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

import facturacion.app.AppContext;
import reutil.Impresora;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/** Diálogo para la selección de impresoras */
public class ClientSelectDialog4 extends javax.swing.JDialog implements ActionListener, KeyListener, MouseListener, WindowListener {
    
    /**
     * Holds the printer from the data layer or from the new-printer dialog. It stays null on
     * cancel, on close, or when the lookup fails.
     */
    private Object selectedClient;
    /**
     * Each row holds name, description and the printer id in column 2. confirmSelection reads that
     * id through the key "id".
     */
    private Informe tableModel = null;

    /** Creates new form ClientSelectDialog4 */
    public ClientSelectDialog4(JDialog parent, boolean modal) {
        super(parent, modal);
        // Order matters: components must exist before the listener is attached, and the table must
        // be loaded before updateButtons reads its selection.
        setup();
        UtilI.initWindow(this);
    }
    
    private void setup() {
        initComponents();
        // Each settled selection change re-runs updateButtons, so Aceptar tracks whether a row is
        // selected.
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener3(this));
        loadClients();
        updateButtons();
    }
    
    /**
     * Package-visible so the selection listener can call it. Without permission 401 the add button
     * is disabled, and nothing here enables it again.
     */
    final void updateButtons() {
        acceptButton.setEnabled(table.getSelectedRow() != -1);
        if (!Permiso.ok(401)) {
            addButton.setEnabled(false);
        }
    }
    
    /** Carga la lista de impresoras */
    private void loadClients() {
        // Variables
        Vector clients = null;
        
        // Busco en la base
        try {
            // On error the table keeps its empty initial model and tableModel stays null.
            clients = AppContext.DataAccess.getPrinters(AppContext.Session);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        
        // Lleno la tabla
        tableModel = new Informe();
        for (int i = 0; i < clients.size(); i++) {
            Impresora entry = (Impresora)clients.get(i);
            Vector vct = new Vector();
            vct.add(entry.nombre);
            vct.add(entry.descripcion);
            // Boxed as Integer because confirmSelection casts the key value back to Integer.
            vct.add(Integer.valueOf(entry.id));
            tableModel.agregarFila(vct);
        }
        tableModel.pasarAExtra(2, "id");
        // Only two names are given for three values per row. The id is reached by its key, not by
        // a header.
        tableModel.setTitulosColumnas(new String[] {
            "Nombre", "Descripcion"
        });
        int[] colWidths = new int[] {
            40, 60
        };
        UtilI.loadTable(table, colWidths, tableModel);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        buttonGroup = new javax.swing.ButtonGroup();
        panel = new javax.swing.JPanel();
        addButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Impresora");
        addWindowListener(this);

        panel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        panel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 261, -1, -1));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        panel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 261, -1, -1));

        addButton.setText("Agregar Nueva");
        addButton.addActionListener(this);

        panel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 261, -1, -1));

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

        panel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 531, 234));

        getContentPane().add(panel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 567, 297));

        pack();
    }
    
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == cancelButton) {
            onCancel(evt);
        }
        else if (evt.getSource() == acceptButton) {
            onAccept(evt);
        }
        else if (evt.getSource() == addButton) {
            onAddNew(evt);
        }
    }
    
    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == table) {
            onRowKeyPressed(evt);
        }
    }
    
    public void keyReleased(KeyEvent evt) {
    }
    
    public void keyTyped(KeyEvent evt) {
    }
    
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == table) {
            onRowDoubleClick(evt);
        }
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
        if (evt.getSource() == this) {
            onWindowClosing(evt);
        }
    }
    
    public void windowDeactivated(WindowEvent evt) {
    }
    
    public void windowDeiconified(WindowEvent evt) {
    }
    
    public void windowIconified(WindowEvent evt) {
    }
    
    public void windowOpened(WindowEvent evt) {
    }
    
    private void onRowDoubleClick(MouseEvent evt) {
        // mouseClicked fires for every click. Only the second click of a double click confirms.
        if (evt.getClickCount() != 2) {
            return;
        }
        // A click can land below the last row, leaving nothing selected.
        if (table.getSelectedRow() == -1) {
            return;
        }
        confirmSelection();
    }
    
    private void onRowKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }
        if (table.getSelectedRow() == -1) {
            return;
        }
        confirmSelection();
    }
    
    private void onAddNew(ActionEvent evt) {
        PrinterConfigDialog dialog = new PrinterConfigDialog(this, true, true);
        // A null result means no printer was created, and this dialog stays open.
        if (dialog.getResult() == null) {
            return;
        }
        // The new printer is returned as is, with no second lookup.
        selectedClient = dialog.getResult();
        setVisible(false);
        dispose();
    }
    
    private void onAccept(ActionEvent evt) {
        confirmSelection();
    }
    
    private void onCancel(ActionEvent evt) {
        setVisible(false);
        dispose();
    }
    
    /** Obtiene la impresora seleccionada en la tabla
     * y sale del diálogo */
    private void confirmSelection() {
        // Callers guarantee a selected row: the key and mouse paths check for -1, and Aceptar is
        // enabled only with a selection.
        int row = table.getSelectedRow();
        int selectedId = ((Integer)tableModel.getExtra(row, "id")).intValue();
        try {
            selectedClient = AppContext.DataAccess.getPrinter(
                    AppContext.Session, selectedId);
        }
        catch (Exception e) {
            // On error the dialog stays open and selectedClient keeps its previous value.
            UtilI.showError(this, e);
            return;
        }
        setVisible(false);
        dispose();
    }
    
    /** Impresora seleccionada o null si se canceló o no se devolvió ninguna */
    public Object getSelectedClient() {
        return selectedClient;
    }
    
    private void onWindowClosing(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JPanel panel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTable table;
    
}
