/*
 * Lets the user pick one or more dispatch guides for a document and returns them as a vector of
 * loaded DispatchGuide objects. The constructor loads the guides listed for the given id and
 * merges in related guides when a source document is set. It then removes the guides the caller
 * passed as already chosen and shows the rest in a table whose hidden extra holds each guide's
 * type. Accept or a double click loads each selected guide by number and type and then closes.
 * Cancel closes with an empty vector.
 */
package facturacion.cliente;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.DispatchGuide;
import reutil.Informe;
import reutil.UtilI;

/**
 * Dialogo de seleccion de GuiaList
 */
public class GuidePickerDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, java.awt.event.MouseListener {
    /**
     * When non-null, guides related to it are merged into the list in loadGuides.
     */
    private CreditNote sourceDocument;
    private int documentId;
    /**
     * Guides the caller already holds; each is matched by number and type and removed from the
     * list.
     */
    private java.util.Vector excludedItems;
    private Informe itemModel;

    /**
     * Un vector de GuiaList seleccionadas
     */
    private java.util.Vector result = new java.util.Vector();
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JTable table;

    /**
     * Crea un dialogo de seleccion de GuiaList
     */
    public GuidePickerDialog(javax.swing.JDialog parent, boolean modal, int id, java.util.Vector guias) {
        super(parent, modal);
        // Components are built before the fields are set and the rows loaded, since loadGuides
        // fills the table.
        initComponents();
        this.documentId = id;
        this.excludedItems = guias;
        try {
            loadGuides();
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            dispose();
            return;
        }
        updateAcceptState();
        // The listener is attached after the table is filled, so the fill does not reach it; the
        // call above sets the starting state of Accept.
        table.getSelectionModel()
                .addListSelectionListener(
                        new GuideSelectionListener(this));
        UtilI.showWindow(this);
    }

    /**
     * Cargar los registros de GuiaList, sin los que ya
     * fueron seleccionados
     */
    private void loadGuides() throws Exception {
        java.util.Vector rows = AppContext.DataAccess.listGuides(
                AppContext.Session, this.documentId);

        if (sourceDocument != null) {
            java.util.Vector autoRows = AppContext.DataAccess.
                    listRelatedGuides(AppContext.Session,
                            this.sourceDocument);

            // A related guide is added only if no listed guide has the same number and type, so a
            // guide present in both lists shows once.
            for (int idx = 0; idx < autoRows.size(); idx++) {
                boolean found = false;
                for (int index = 0; index < rows.size(); index++) {
                    if (((CreditNote) rows.get(index)).number == ((CreditNote) autoRows.get(idx)).number &&
                            ((CreditNote) rows.get(index)).type == ((CreditNote) autoRows.get(idx)).type) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    rows.add(autoRows.get(idx));
                }
            }
        }

        // Each excluded guide removes at most one row, the first with the same number and type.
        // The break right after removeElementAt keeps the shifted indexes from being skipped.
        for (int idx = 0; idx < excludedItems.size(); idx++) {
            for (int index = 0; index < rows.size(); index++) {
                if (((CreditNote) rows.get(index)).number == ((CreditNote) excludedItems.get(idx)).number &&
                        ((CreditNote) rows.get(index)).type == ((CreditNote) excludedItems.get(idx)).type) {
                    rows.removeElementAt(index);
                    break;
                }
            }
        }

        String[] columnNames = {"Doc.", "Fecha", "Número", "Monto"};
        // Column 3, Monto, is the index passed to formatearCifras.
        itemModel = new Informe(columnNames);
        itemModel.formatearCifras(new int[] {3});

        for (int idx = 0; idx < rows.size(); idx++) {
            CreditNote entry = (CreditNote)
                    rows.get(idx);

            // Each row is [type name, date, number, amount, type code]. The type code in column 4
            // is then moved to the Tipo extra so that four columns show, and the number stays in
            // column 2 for onAcceptClicked.
            java.util.Vector arr = new java.util.Vector();
            arr.add(DocumentTypes.typeName(entry.type));
            arr.add(entry.date);
            arr.add(new Long(entry.number));
            arr.add(entry.amount);
            arr.add(new Integer(entry.type));
            itemModel.agregarFila(arr);
        }
        itemModel.pasarAExtra(4, "Tipo");

        // Widths for the four visible columns, adding up to 100.
        int[] percentages = new int[] {16, 26, 29, 29};
        UtilI.fillTable(table, percentages, itemModel);
    }

    final void updateAcceptState() {
        // Accept needs at least one selected row.
        acceptButton.setEnabled(table.getSelectedRow() != -1);
    }

    /**
     * Cuando el usuario cierra el dialogo, este devuelve UN
     * VECTOR de GuiaList seleccionadas por el usuario
     */
    public java.util.Vector getResult() {
        // Empty when the user cancels, closes the window, or loading failed; it is replaced only
        // after every selected guide has loaded.
        return this.result;
    }

    private void initComponents() {
        mainPanel = new javax.swing.JPanel();
        tableScroll = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Closing the window disposes it without touching result, the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Guías");
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // The table handles double click to accept the selected rows.
        table.addMouseListener(this);
        tableScroll.setViewportView(table);

        mainPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 315, 270));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 297, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 297, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 351, 333));

        pack();
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent event) {
        if (event.getSource() == acceptButton) {
            onAcceptClicked(event);
        } else if (event.getSource() == cancelButton) {
            onCancelClicked(event);
        }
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

    /**
     * Cuando se hace doble clic en la tabla
     */
    private void onTableDoubleClick(java.awt.event.MouseEvent event) {
        // Only a click count of exactly 2 on a selected row accepts. onAcceptClicked does not use
        // its event argument, so null is passed.
        if (event.getClickCount() != 2) {
            return;
        }
        if (table.getSelectedRow() == -1) {
            return;
        }
        onAcceptClicked(null);
    }

    /**
     * Cuando se presiona Aceptar
     */
    private void onAcceptClicked(java.awt.event.ActionEvent event) {
        java.util.Vector rows = new java.util.Vector();
        // All selected rows are taken, so several guides can be returned at once. Example: with
        // rows 0 and 2 selected, two guides are loaded, each by the number in column 2 and the
        // type in the Tipo extra.
        int[] indexes = table.getSelectedRows();
        for (int idx = 0; idx < indexes.length; idx++) {
            int index = indexes[idx];
            long numero = itemModel.getLong(index, 2);
            int tipo = ((Integer) itemModel.getExtra(index,
                    "Tipo")).intValue();

            DispatchGuide entry;
            try {
                entry = AppContext.DataAccess.loadGuide(
                        AppContext.Session, numero, tipo).guide;
            } catch (Exception ex) {
                // If any load fails, the error is shown and the method returns before result is
                // set. Guides already loaded in the loop are discarded and the dialog stays open.
                UtilI.showError(this, ex);
                return;
            }
            rows.add(entry);
        }
        // The result is replaced only once all selected guides have loaded.
        this.result = rows;
        setVisible(false);
        dispose();
    }

    /**
     * Cuando se presiona Cancelar
     */
    private void onCancelClicked(java.awt.event.ActionEvent event) {
        setVisible(false);
        dispose();
    }
}
