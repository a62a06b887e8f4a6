/*
 * Lets the user pick a tax from a list fetched with AppContext.DataAccess.getTaxes, using the
 * radio-chosen state and the optional kind. The fetched list is cached in taxList, and fillTable
 * filters it locally into tableModel against the search text. loadTaxes decides from
 * lastFilterKind and lastFilterText whether a new fetch is needed. Row double-click, Enter on a
 * row, Aceptar, or Enter in the search box with exactly one match all go through confirmSelection.
 * confirmSelection fetches the full Tax by the row's id, while Agregar Nuevo returns a TaxDialog's
 * result instead.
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
import facturacion.ent.Tax;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class TaxSelectDialog2 extends javax.swing.JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener {

    /**
     * The chosen tax, set by confirmSelection or onAddNew. getSelectedTax returns it cast to Tax,
     * and it is null if the user cancelled.
     */
    private Object selectedTax;
    /**
     * Filtered rows currently shown. fillTable rebuilds it on every call, with each tax id held as
     * the extra "Id".
     */
    private Informe tableModel = null;
    /**
     * Unfiltered list from the last non-null getTaxes call, and the source fillTable filters from.
     */
    private Informe taxList = null;
    /**
     * Stays -1 unless the three-argument constructor sets it. It is passed to getTaxes and chooses
     * the title in setup.
     */
    private int taxKind = -1;
    /**
     * State flag of the cached taxList, compared with the current radio state before reuse. It
     * starts at -1 and is set back to -1 after a null fetch.
     */
    private int lastFilterKind = -1;
    /**
     * Filter text in effect when taxList was fetched; a later text containing it can reuse the
     * cache.
     */
    private String lastFilterText = "";

    /** Creates new form TaxSelectDialog2 */
    public TaxSelectDialog2(JDialog parent, boolean modal) {
        super(parent, modal);
        setup();
    }

    public TaxSelectDialog2(JDialog parent, boolean modal, int taxKind) {
        super(parent, modal);
        this.taxKind = taxKind;
        setup();
    }

    private void setup() {
        initComponents();
        // Any other taxKind, including the default -1, keeps the generic title set in
        // initComponents.
        if (taxKind == Tax.ADDITIONAL) {
            setTitle("Seleccione Impuesto Adicional");
        } else if (taxKind == Tax.SPECIFIC) {
            setTitle("Seleccione Impuesto Específico");
        }
        table.getSelectionModel().addListSelectionListener(new TaxTableSelectionListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        loadTaxes();
        updateButtons();
        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    final void updateButtons() {
        acceptButton.setEnabled(table.getSelectedRow() != -1);
        if (!Permiso.ok(402)) {
            addButton.setEnabled(false);
        }
    }

    final void loadTaxes() {
        // Preparo variables
        System.out.println("0: " + System.currentTimeMillis());
        // Active is the default. The button group starts with activeRadio selected and keeps
        // exactly one radio on, so this chain covers every case.
        int taxStateFlag = DocumentTypes.ACTIVE;
        if (inactiveRadio.isSelected()) {
            taxStateFlag = DocumentTypes.INACTIVE;
        } else if (bothRadio.isSelected()) {
            taxStateFlag = DocumentTypes.BOTH;
        }
        // Obtengo el filtro
        String filterText = "";
        try {
            // Reads the whole document text, from offset 0 to its length.
            filterText = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // Si el filtro y estado no son nuevos, uso los cacheados
        if (lastFilterKind == taxStateFlag && filterText.indexOf(lastFilterText) != -1) {
            fillTable();
            return;
        }

        // Llamo al método
        try {
            // The fetch uses only state and kind, not the text; narrowing by text happens in
            // fillTable.
            taxList = AppContext.DataAccess.getTaxes(AppContext.Session, taxStateFlag, taxKind);
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // ¿devolvió coincidencia?
        if (taxList == null) {
            // A null list hides the table and hint and shows the red label asking for a more
            // specific search.
            scrollPane.setVisible(false);
            hintLabel.setVisible(false);
            warningLabel.setVisible(true);
            lastFilterKind = -1;  // tengo que buscar de nuevo
            return;
        }

        scrollPane.setVisible(true);
        hintLabel.setVisible(true);
        warningLabel.setVisible(false);
        // The cache key is updated only after a non-null fetch, together with the list it
        // describes.
        lastFilterKind = taxStateFlag;
        lastFilterText = filterText;
        fillTable();
    }

    /** LLena la tabla con los impuestos cargados */
    private void fillTable() {
        // Elementos del grid
        String[] cols = new String[]{"Cód.SII", "Nombre", "Descripción"};
        // A fresh model is built on each call, so rows from a previous filter never linger.
        tableModel = new Informe(cols);
        // Filtro en texto
        String filterText = "";
        try {
            filterText = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }
        // The search text is normalized with Util.formatearMay before matching, and the code
        // column is compared in upper case.
        filterText = Util.formatearMay(Util.formatearMay(filterText));
        // Lleno la tabla con los impuestos
        for (int i = 0; i < taxList.size(); i++) {
            // ¿entra?
            boolean enter = false;
            // A row enters if its code, column 0, starts with the filter; filter "1" keeps "14"
            // and "15" but not "21". When the filter is empty, startsWith is true for every code,
            // so all rows show.
            if(("" + taxList.get(i, 0)).toUpperCase().startsWith(filterText))  {
                enter = true;
            }
            else {
                // Otherwise Util.matches is tried against the name and description joined by one
                // space.
                if(Util.matches(filterText, "" + taxList.get(i, 1) + " " + taxList.get(i, 2))) {
                    enter = true;
                }
            }
            if (enter) {
                Vector vct = new Vector();
                vct.add(taxList.get(i, 0));
                vct.add(taxList.get(i, 1));
                vct.add(taxList.get(i, 2));
                // The id is copied from taxList's extra as a fourth value. pasarAExtra(3, "Id")
                // then moves it out of the visible columns for confirmSelection to read.
                vct.add(taxList.getExtra(i, "Id"));
                tableModel.agregarFila(vct);
            }
        }
        tableModel.pasarAExtra(3, "Id");

        int[] colWidths = new int[]{14, 21, 65};
        // One width per visible column, in title order, summing to 100.
        UtilI.fillTable(table, colWidths, tableModel);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        typeGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        addButton = new javax.swing.JButton();
        hintLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        radioPanel = new javax.swing.JPanel();
        radioInnerPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        warningLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Impuesto");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);

        mainPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        hintLabel.setText("o seleccione de la lista :");
        mainPanel.add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        // Enter in the search box goes to onSearchEnter through the ActionListener, and the Down
        // arrow goes to onSearchKeyDown through the KeyListener.
        searchField.addActionListener(this);
        searchField.addKeyListener(this);

        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 110, -1));

        searchLabel.setText("Busque por CÓDIGO o parte del nombre o descripción :");
        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        radioInnerPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        typeGroup.add(activeRadio);
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);

        radioInnerPanel.add(activeRadio);

        typeGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);

        radioInnerPanel.add(inactiveRadio);

        typeGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);

        radioInnerPanel.add(bothRadio);

        radioPanel.add(radioInnerPanel);

        mainPanel.add(radioPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 432, 351, -1));

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Código", "Descripción", "Stock"
            }
        ));
        table.addKeyListener(this);
        table.addMouseListener(this);

        scrollPane.setViewportView(table);

        mainPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 477, 351));

        warningLabel.setForeground(new java.awt.Color(255, 0, 0));
        warningLabel.setText("<-  SEA MÁS ESPECÍFICO");
        // The red label sits beside the search box; loadTaxes shows it instead of the table and
        // hint.
        mainPanel.add(warningLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, -1, -1));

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
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == addButton) {
            onAddNew(evt);
        } else if (evt.getSource() == searchField) {
            onSearchEnter(evt);
        } else if (evt.getSource() == acceptButton) {
            onAccept(evt);
        } else if (evt.getSource() == cancelButton) {
            onCancel(evt);
        }
    }

    public void itemStateChanged(ItemEvent evt) {
        // Selecting a radio fires a deselect event for the old one and a select event for the new
        // one. Each handler checks isSelected and ignores the deselect, so the list reloads once
        // per switch.
        if (evt.getSource() == activeRadio) {
            onActiveSelected(evt);
        } else if (evt.getSource() == inactiveRadio) {
            onInactiveSelected(evt);
        } else if (evt.getSource() == bothRadio) {
            onBothSelected(evt);
        }
    }

    public void keyPressed(KeyEvent evt) {
        if (evt.getSource() == searchField) {
            onSearchKeyDown(evt);
        } else if (evt.getSource() == table) {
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
        // Only a click count of exactly 2 confirms; single clicks just select.
        if (evt.getClickCount() != 2) {
            return;
        }
        if (table.getSelectedRow() == -1) {
            return;
        }
        confirmSelection();
    }

    /** Obtiene el impuesto seleccionado y termina el diálogo */
    private void confirmSelection() {
        // Obtengo el id de la tabla y lo uso para consultar el impuesto
        int row = table.getSelectedRow();
        // The id lives in the row's extra "Id", and the cast relies on it being an Integer.
        int taxId = ((Integer) tableModel.getExtra(row, "Id")).intValue();
        try {
            selectedTax = AppContext.DataAccess.getTax(AppContext.Session, taxId);
        } catch (Exception e) {
            // A failed lookup keeps the dialog open with selectedTax unchanged.
            UtilI.showError(this, e);
            return;
        }
        setVisible(false);
        dispose();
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

    private void onBothSelected(ItemEvent evt) {
        if (bothRadio.isSelected()) {
            loadTaxes();
            // updateButtons runs after the reload so Aceptar matches the new table's selection,
            // and focus returns to the search box for more typing.
            updateButtons();
            searchField.requestFocus();
        }
    }

    private void onInactiveSelected(ItemEvent evt) {
        if (inactiveRadio.isSelected()) {
            loadTaxes();
            updateButtons();
            searchField.requestFocus();
        }
    }

    private void onActiveSelected(ItemEvent evt) {
        if (activeRadio.isSelected()) {
            loadTaxes();
            updateButtons();
            searchField.requestFocus();
        }
    }

    private void onSearchKeyDown(KeyEvent evt) {
        // Pongo el foco en la tabla
        if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
            // With no selection, Down selects row 0; otherwise it moves to the next row unless the
            // current one is last. With 5 rows and row 4 selected, the selection stays on row 4.
            // Focus moves to the table in every case.
            int selectedRow = table.getSelectedRow();
            if (selectedRow == -1) {
                // tableModel is still null if fillTable has never run.
                if (tableModel != null && tableModel.size() > 0) {
                    table.setRowSelectionInterval(0, 0);
                }
            } else {
                if (selectedRow < tableModel.size() - 1) {
                    table.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
                }
            }
            table.requestFocus();
        }
    }

    /** Preselecciona el Impuesto que coincide con lo
     * escrito en el cuadro de búsqueda y sale del diálogo */
    private void onSearchEnter(ActionEvent evt) {
        // Confirms only when the filter leaves exactly one row. Zero rows and several rows both
        // give the same not-found message.
        if (tableModel == null || tableModel.size() != 1) {
            UtilI.showMessage(this, "NO EXISTE Impuesto con ese código");
            return;
        }
        // With a single row, selectAll selects it, so confirmSelection reads row 0.
        table.selectAll();
        confirmSelection();
    }

    private void onAddNew(ActionEvent evt) {
        TaxDialog dialog = new TaxDialog(this, true, -1, true);
        // The result is read right after construction; null means no tax came back, and this
        // dialog stays open.
        if (dialog.getResult() == null) {
            return;
        }
        selectedTax = dialog.getResult();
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
    
    /* Impuesto seleccionado o null
     * si se canceló o no se devolvió ninguno */
    public Tax getSelectedTax() {
        // Null when the dialog was cancelled or closed without a confirmed tax.
        return (Tax) selectedTax;
    }

    private void onWindowClosing(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel radioInnerPanel;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JTextField searchField;
    private javax.swing.JTable table;
    private javax.swing.ButtonGroup typeGroup;
    private javax.swing.JLabel warningLabel;

}
