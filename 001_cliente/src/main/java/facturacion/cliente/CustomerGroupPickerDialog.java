/*
 * Lets the user pick an active customer group, narrow the list by typing part of a name, or create
 * a new group, and hands the chosen group back through getResult. The whole list is loaded once
 * into fullModel. Each filterRows call copies only the matching rows into filteredModel, which
 * keeps the id as a hidden extra. CustomerGroupSelectionListener passes selection changes to
 * updateButtonState. Accept, Enter and double click all end in confirmSelectedRow, which loads the
 * full group by id before closing. Cancel or closing the window leaves the result null.
 */
package facturacion.cliente;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ExcludedClient;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialogo de seleccion de CustomerGroup.
 */
public class CustomerGroupPickerDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, java.awt.event.KeyListener, java.awt.event.MouseListener, java.awt.event.WindowListener {
    /**
     * Null until confirmSelectedRow loads a group or the new-group form returns one; callers read
     * it through getResult after the dialog closes.
     */
    private Object result;
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addNewButton;
    private javax.swing.JButton cancelButton;
    /**
     * Rebuilt on every filterRows call. Its row indexes match the table rows, so a selected row
     * number is used directly to read the hidden group id.
     */
    private Informe filteredModel = null;
    /**
     * Esto contiene todos los registros cargados desde la base de datos
     */
    private Informe fullModel = null;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JButton detailsButton;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JLabel listLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JTable table;
    private javax.swing.JTextField searchField;

    /**
     * Crea un nuevo dialogo de seleccion de CustomerGroup
     */
    public CustomerGroupPickerDialog(javax.swing.JDialog parent, boolean modal) {
        super(parent, modal);
        initialize();
    }

    /**
     * Components must exist before the selection and document listeners can be attached to the
     * table and search field.
     */
    private void initialize() {
        initComponents();
        table.getSelectionModel().addListSelectionListener(new CustomerGroupSelectionListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        loadAllRows();
        updateButtonState();
        // Focus starts in the search field so the user can type a name at once; the down arrow
        // then moves into the table.
        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Actualizar estado de los botones
     */
    final void updateButtonState() {
        // Accept and Details both need a selected row to read its id, so they follow the
        // selection; -1 means no row is selected.
        int row = table.getSelectedRow();
        acceptButton.setEnabled(row != -1);
        detailsButton.setEnabled(row != -1);
        // Add New is only ever switched off here, never back on, so a failed permission check
        // keeps it disabled for the life of the dialog.
        if (!reutil.Permiso.ok(4008)) {
            addNewButton.setEnabled(false);
        }
    }

    /**
     * Cargar todos los registros desde la base de datos
     */
    private void loadAllRows() {
        // Only active groups are listed; unlike the gerencia picker, this dialog has no control to
        // change the status.
        int status = DocumentTypes.active;
        java.util.Vector rows;
        try {
            rows = AppContext.DataAccess.listCustomerGroups(
                    AppContext.Session, status);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        fullModel = new Informe();
        for (int idx = 0; idx < rows.size(); idx++) {
            // Each record is read through ExcludedClient's id and name fields and added as a
            // two-column row [id, name].
            ExcludedClient records = (ExcludedClient)
                    rows.get(idx);
            fullModel.agregarComoFila(new Object[] {
                records.id,
                records.name
            });
        }
        // Moving column 0 to the extras leaves the name as column 0, which is why filterRows reads
        // the name with get(index, 0).
        fullModel.pasarAExtra(0, "id");
        filterRows();
        updateButtonState();
    }

    /**
     * Mostrar los registros que coinccidan con la consulta, segun el campo de busqueda
     */
    final void filterRows() {
        String[] columnNames = {"Nombre"};
        filteredModel = new Informe(columnNames);

        String query;
        try {
            // The whole text of the field is read from its document, from offset 0 to its length.
            query = searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The typed text is normalized with Util.formatearMay before it is matched against each
        // name.
        query = Util.formatearMay(Util.formatearMay(query));

        for (int index = 0; index < fullModel.size(); index++) {
            int id = ((Integer) fullModel.getExtra(index, "Id")).intValue();
            String name = "" + fullModel.get(index, 0);
            boolean keep = false;

            // Util.matches decides whether the name is kept; rows that fail are skipped and never
            // reach the table.
            if (Util.matches(query, name)) {
                keep = true;
            }
            if (!keep) {
                continue;
            }

            // The row is built as [name, id] so that after column 1 is moved to the extras only
            // the name is visible. For example, with three loaded groups of which one matches, the
            // table shows one row whose hidden id is that group's id.
            java.util.Vector arr = new java.util.Vector();
            arr.add(name);
            arr.add(new Integer(id));
            filteredModel.agregarFila(arr);
        }
        filteredModel.pasarAExtra(1, "Id");

        // The single visible column, Nombre, gets the full width.
        int[] filteredPercentages = new int[] {100};
        UtilI.fillTable(table, filteredPercentages, filteredModel);
    }

    private void initComponents() {
        buttonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        addNewButton = new javax.swing.JButton();
        listLabel = new javax.swing.JLabel();
        searchField = new javax.swing.JTextField();
        searchLabel = new javax.swing.JLabel();
        tableScroll = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        buttonPanel = new javax.swing.JPanel();
        detailsButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing the window also runs closeDialog through windowClosing; both paths leave result
        // untouched.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Grupo de Clientes");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        addNewButton.setText("Agregar Nuevo");
        addNewButton.addActionListener(this);
        mainPanel.add(addNewButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 288, -1, -1));

        listLabel.setText("o seleccione de la lista :");
        mainPanel.add(listLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        searchField.addKeyListener(this);
        mainPanel.add(searchField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 110, -1));

        searchLabel.setText("Busque por parte del nombre :");
        mainPanel.add(searchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Tipo", "Descripción"
            }
        ));
        // The table handles Enter and double click to confirm the selected row.
        table.addKeyListener(this);
        table.addMouseListener(this);
        tableScroll.setViewportView(table);

        mainPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 576, 198));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        detailsButton.setText("Ver Detalles");
        detailsButton.addActionListener(this);
        buttonPanel.add(detailsButton);

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 288, 396, 36));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 612, -1));

        pack();
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent event) {
        // Each button is told apart by comparing the event source with the field that holds it.
        if (event.getSource() == cancelButton) {
            onCancelClicked(event);
        } else if (event.getSource() == acceptButton) {
            onAcceptClicked(event);
        } else if (event.getSource() == addNewButton) {
            openNewGroupDialog(event);
        } else if (event.getSource() == detailsButton) {
            onDetailsClicked(event);
        }
    }

    @Override
    public void keyPressed(java.awt.event.KeyEvent event) {
        // The search field reacts only to the down arrow and the table only to Enter; both
        // handlers ignore other keys.
        if (event.getSource() == searchField) {
            onSearchArrowDown(event);
        } else if (event.getSource() == table) {
            onTableEnter(event);
        }
    }

    @Override
    public void keyReleased(java.awt.event.KeyEvent event) {
    }

    @Override
    public void keyTyped(java.awt.event.KeyEvent event) {
    }

    @Override
    public void mouseClicked(java.awt.event.MouseEvent event) {
        if (event.getSource() == table) {
            onTableDoubleClick(event);
        }
    }

    @Override
    public void mouseEntered(java.awt.event.MouseEvent event) {
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent event) {
    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent event) {
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent event) {
    }

    @Override
    public void windowActivated(java.awt.event.WindowEvent event) {
    }

    @Override
    public void windowClosed(java.awt.event.WindowEvent event) {
    }

    @Override
    public void windowClosing(java.awt.event.WindowEvent event) {
        if (event.getSource() == this) {
            closeDialog(event);
        }
    }

    @Override
    public void windowDeactivated(java.awt.event.WindowEvent event) {
    }

    @Override
    public void windowDeiconified(java.awt.event.WindowEvent event) {
    }

    @Override
    public void windowIconified(java.awt.event.WindowEvent event) {
    }

    @Override
    public void windowOpened(java.awt.event.WindowEvent event) {
    }

    /**
     * Cuando se hace clic en la tabla
     */
    private void onTableDoubleClick(java.awt.event.MouseEvent event) {
        // Only a click count of exactly 2 confirms; single and triple clicks are ignored here.
        if (event.getClickCount() != 2) {
            return;
        }
        if (table.getSelectedRow() == -1) {
            return;
        }
        confirmSelectedRow();
    }

    /**
     * Cuando se presiona Enter en la tabla
     */
    private void onTableEnter(java.awt.event.KeyEvent event) {
        // Keys other than Enter are left to the table's normal handling.
        if (event.getKeyCode() != java.awt.event.KeyEvent.VK_ENTER) {
            return;
        }
        if (table.getSelectedRow() == -1) {
            return;
        }
        confirmSelectedRow();
    }

    /**
     * Cuando se presiona la flecha abajo
     * en el campo de texto de busqueda
     */
    private void onSearchArrowDown(java.awt.event.KeyEvent event) {
        if (event.getKeyCode() != java.awt.event.KeyEvent.VK_DOWN) {
            return;
        }
        // Moves the selection one row down. Example: with 5 rows and none selected, row 0 is
        // selected; with row 2 selected, row 3 is selected; with row 4, the last, the selection
        // stays.
        int row = table.getSelectedRow();
        if (row == -1) {
            if (filteredModel.size() > 0) {
                table.setRowSelectionInterval(0, 0);
            }
        } else if (row < filteredModel.size() - 1) {
            table.setRowSelectionInterval(row + 1, row + 1);
        }
        // Focus moves to the table even when it is empty or unchanged, so the user can press Enter
        // there.
        table.requestFocus();
    }

    /**
     * Cuando hay que cargar el CustomerGroup seleccionada desde BD
     */
    private void confirmSelectedRow() {
        // Callers make sure a row is selected first. Accept is enabled only then, and the Enter
        // and double-click paths return on -1.
        int idx = table.getSelectedRow();
        int id = ((Integer) filteredModel.getExtra(idx, "Id")).
                intValue();

        try {
            // The list row carries only id and name, so the full group is fetched by id before it
            // becomes the result.
            this.result = AppContext.DataAccess.obtenerGrupoClientes(
                    AppContext.Session, id);
        } catch (Exception ex) {
            // On failure the dialog stays open and result keeps its previous value.
            UtilI.showError(this, ex);
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Mostrar el dialogo para registrar un nuevo Grupo de Clientes
     */
    private void openNewGroupDialog(java.awt.event.ActionEvent event) {
        GrupoClientesForm dialog = new GrupoClientesForm(this, true, -1, true);
        // If the form gives no result, this picker stays open. Otherwise the newly created group
        // becomes the result and the picker closes without a further load.
        if (dialog.getResultado() == null) {
            return;
        }
        this.result = dialog.getResultado();
        setVisible(false);
        dispose();
    }

    /**
     * Cuando el usuario presiona Aceptar
     */
    private void onAcceptClicked(java.awt.event.ActionEvent event) {
        confirmSelectedRow();
    }

    /**
     * Cuando el usuario presiona Cancelar
     */
    private void onCancelClicked(java.awt.event.ActionEvent event) {
        setVisible(false);
        dispose();
    }

    /**
     * Devuelve el Grupo de Clientes seleccionado
     */
    public Object getResult() {
        // Returns the loaded or newly created group, or null when the dialog was cancelled or
        // closed without a choice.
        return this.result;
    }

    /**
     * Cerrar el formulario
     */
    private void closeDialog(java.awt.event.WindowEvent event) {
        setVisible(false);
        dispose();
    }

    /**
     * Cuando el usuario presiona Detalles
     */
    private void onDetailsClicked(java.awt.event.ActionEvent event) {
        // Opens the group's form non-modally for viewing; this picker stays open and its result is
        // unchanged. Details is enabled only while a row is selected.
        int row = table.getSelectedRow();
        int id = filteredModel.getExtraInt(row, "id");
        new GrupoClientesForm(this, false, id, false);
    }
}
