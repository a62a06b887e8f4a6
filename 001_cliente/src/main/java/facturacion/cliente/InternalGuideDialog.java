/*
 * Dialog for browsing, adding, editing, deleting and renumbering internal guides through
 * AppContext.CatalogService. The integer mode drives the screen: each handler changes the loaded
 * guide or the mode, then calls updateButtons to recompute which buttons and fields are active.
 * loadGuide replaces guide, clears the fields and fills them from the service, including the
 * client name, the quotation number and the related-documents table. Callers set mode themselves
 * after loadGuide. When built with viewOnly, the dialog opens straight into adding and disposes
 * itself once mode leaves adding, whether by save or cancel. A successful save is returned through
 * getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.ent.Client;
import facturacion.ent.GuideRecord;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class InternalGuideDialog extends JDialog implements ActionListener, MouseListener, WindowListener {

    // 1: no guide loaded, 2: guide shown, 3: adding, 4: editing
    private int mode;

    /**
     * Record being shown or edited. loadGuide replaces it only when the fetch succeeds, so
     * selectGuide can detect a failed load by comparing object identity.
     */
    private GuideRecord guide;

    /**
     * Related-document rows from the last successful loadGuide. onRowSelected maps a table row
     * index back to a row here, so its row order must match itemsTable.
     */
    private Informe detailData = null;

    /**
     * When true, the dialog exists only to add one guide, and updateButtons closes it as soon as
     * mode is no longer 3.
     */
    private boolean viewOnly = false;

    /**
     * Stays null until saveGuide succeeds, then holds the saved guide.
     */
    private Object result = null;

    private JButton addButton;
    private JButton searchButton;
    private JButton cancelButton;
    private JButton clientButton;
    private JButton deleteButton;
    private JButton dateButton;
    private JButton saveButton;
    private JButton menuButton;
    private JButton editButton;
    private JButton consultButton;
    private JLabel purchaseOrderLabel;
    private JLabel observationLabel;
    private JLabel numberLabel;
    private JLabel clientLabel;
    private JLabel dateLabel;
    private JLabel detailLabel;
    private JLabel workOrderLabel;
    private JLabel relatedLabel;
    private JLabel quoteLabel;
    private JLabel invoiceLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JScrollPane tableScroll;
    private JMenuItem fixNumberItem;
    private JPopupMenu popupMenu;
    private JTable itemsTable;
    private JTextField clientNameField;
    private JTextField quoteField;
    private JTextField dateField;
    private JTextField detailField;
    private JTextField numberField;
    private JTextField purchaseOrderField;
    private JTextField workOrderField;
    private JTextField observationField;

    /**
     * With viewOnly false, guide id is loaded (-1 for none). With viewOnly true, id is not used
     * and an empty new guide is started.
     */
    public InternalGuideDialog(javax.swing.JDialog parent, boolean modal, int id, boolean viewOnly) {
        super(parent, modal);
        this.viewOnly = viewOnly;
        init(id);
    }

    /**
     * Opens with no guide loaded (mode 1) and every action available, subject to permissions.
     */
    public InternalGuideDialog(javax.swing.JFrame parent, boolean modal) {
        super(parent, modal);
        init(-1);
    }

    /**
     * Components must exist before loading, because loadGuide and newGuide write into them.
     * updateButtons runs only after mode is set, because it reads mode.
     */
    private void init(int id) {
        buildComponents();
        if (viewOnly) {
            // newGuide sets mode 3 and calls updateButtons itself, so no mode is assigned here.
            newGuide(null);
        } else {
            loadGuide(id);
            if (id == -1) {
                mode = 1;
            } else {
                mode = 2;
            }
        }
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Modes 1 and 2 are browsing and modes 3 and 4 are editing: searching and adding are open only
     * while browsing, and saving, cancelling and input only while editing. For example, mode 2
     * with an empty quote field enables edit and delete but disables Consultar.
     */
    private void updateButtons() {
        // In viewOnly use, any mode other than adding ends the dialog. The return skips the
        // enabling logic for a window already disposed.
        if (viewOnly && (mode != 3)) {
            setVisible(false);
            dispose();
            return;
        }
        searchButton.setEnabled((mode == 2) || (mode == 1));
        addButton.setEnabled((mode == 2) || (mode == 1));
        cancelButton.setEnabled((mode == 3) || (mode == 4));
        editButton.setEnabled(mode == 2);
        saveButton.setEnabled((mode == 3) || (mode == 4));
        deleteButton.setEnabled(mode == 2);
        dateButton.setEnabled((mode == 3) || (mode == 4));
        purchaseOrderField.setEditable((mode == 3) || (mode == 4));
        clientButton.setEnabled((mode == 3) || (mode == 4));
        detailField.setEditable((mode == 3) || (mode == 4));
        workOrderField.setEditable((mode == 3) || (mode == 4));
        observationField.setEditable((mode == 3) || (mode == 4));
        fixNumberItem.setEnabled(mode == 2);
        consultButton.setEnabled((mode == 2) && (quoteField.getText().length() != 0));
        // Checked after the mode rules so it overrides them: an annulled guide can't be edited or
        // renumbered even in mode 2.
        if (guide.annulled == 1) {
            editButton.setEnabled(false);
            fixNumberItem.setEnabled(false);
        }
        // Applied last, so a user failing Permiso.ok(1440) loses add, delete, edit and renumber in
        // every mode.
        if (!Permiso.ok(1440)) {
            addButton.setEnabled(false);
            deleteButton.setEnabled(false);
            editButton.setEnabled(false);
            fixNumberItem.setEnabled(false);
        }
    }

    /**
     * Loads guide guiId into guide and the fields, or starts a blank GuideRecord for -1. If the
     * fetch fails, the error is shown and both guide and the fields are left as they were.
     */
    private void loadGuide(int guiId) {
        if (guiId == -1) {
            guide = new GuideRecord();
            UtilI.clearFields(this, true);
            return;
        }
        try {
            guide = facturacion.app.AppContext.CatalogService.findInternalGuide(facturacion.app.AppContext.Session, guiId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Fields are cleared before filling, so values left by the previous guide don't remain
        // where the new one has none.
        UtilI.clearFields(this, true);
        // Shows the requested id rather than a number read back from the record.
        numberField.setText("" + guiId);
        dateField.setText("" + guide.issueDate);
        // For an annulled guide only the number, the date and the marker text are shown. The
        // client, quotation and related documents are not fetched.
        if (guide.annulled == 1) {
            clientNameField.setText("***  N U L A  ***");
            return;
        }
        purchaseOrderField.setText("" + guide.purchaseOrder);
        clientNameField.setText("");
        // A quoteId of -1 means no quotation. The quote field then stays empty from clearFields,
        // and that keeps Consultar disabled.
        int quoteId = -1;
        String client;
        try {
            client = facturacion.app.AppContext.DataAccess.getClientName(facturacion.app.AppContext.Session, guide.clientId);
            quoteId = facturacion.app.AppContext.CatalogService.getQuotationNumber(facturacion.app.AppContext.Session, guide.number);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        clientNameField.setText(client);
        detailField.setText(guide.workDetail);
        workOrderField.setText(guide.workOrder);
        observationField.setText(guide.observation);
        if (quoteId != -1) {
            quoteField.setText("" + quoteId);
        }
        try {
            detailData = facturacion.app.AppContext.CatalogService.getRelatedDocuments(facturacion.app.AppContext.Session, guide.number);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The table is refilled from detailData. Row i of the table corresponds to row i of
        // detailData, which onRowSelected relies on.
        int[] columns = {33, 35, 32};
        UtilI.fillTable(itemsTable, columns, detailData);
    }

    /**
     * Builds every component at fixed pixel positions with AbsoluteLayout and registers this
     * dialog as the listener for its buttons, fields, table, window and menu button.
     */
    private void buildComponents() {
        popupMenu = new javax.swing.JPopupMenu();
        fixNumberItem = new javax.swing.JMenuItem();
        mainPanel = new javax.swing.JPanel();
        purchaseOrderLabel = new javax.swing.JLabel();
        purchaseOrderField = new javax.swing.JTextField();
        clientLabel = new javax.swing.JLabel();
        clientNameField = new javax.swing.JTextField();
        clientButton = new javax.swing.JButton();
        buttonPanel = new JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        menuButton = new javax.swing.JButton();
        numberField = new javax.swing.JTextField();
        numberLabel = new javax.swing.JLabel();
        dateLabel = new javax.swing.JLabel();
        dateField = new javax.swing.JTextField();
        detailLabel = new javax.swing.JLabel();
        detailField = new javax.swing.JTextField();
        dateButton = new javax.swing.JButton();
        workOrderLabel = new javax.swing.JLabel();
        workOrderField = new javax.swing.JTextField();
        relatedLabel = new javax.swing.JLabel();
        quoteLabel = new javax.swing.JLabel();
        quoteField = new javax.swing.JTextField();
        invoiceLabel = new javax.swing.JLabel();
        observationLabel = new javax.swing.JLabel();
        observationField = new javax.swing.JTextField();
        consultButton = new javax.swing.JButton();
        tableScroll = new javax.swing.JScrollPane();
        itemsTable = new javax.swing.JTable();

        // Renumbering is reachable only through this popup, which opens from menuButton.
        fixNumberItem.setText("Corregir el número del documento");
        fixNumberItem.addActionListener(this);
        popupMenu.add(fixNumberItem);

        // DISPOSE_ON_CLOSE and closeDialog both dispose the window, so closing works whether or
        // not windowClosing reaches closeDialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Guía Interna");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        purchaseOrderLabel.setText("Orden Compra");
        mainPanel.add(purchaseOrderLabel, new AbsoluteConstraints(18, 126, -1, -1));
        mainPanel.add(purchaseOrderField, new AbsoluteConstraints(108, 126, 90, -1));

        clientLabel.setText("Cliente relac.");
        mainPanel.add(clientLabel, new AbsoluteConstraints(18, 72, -1, -1));

        clientNameField.setEditable(false);
        mainPanel.add(clientNameField, new AbsoluteConstraints(108, 72, 279, -1));

        clientButton.setText("...");
        clientButton.addActionListener(this);
        mainPanel.add(clientButton, new AbsoluteConstraints(387, 72, -1, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        buttonPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        menuButton.setText("...");
        // A mouse listener rather than an action listener, so the popup can open at the press
        // position.
        menuButton.addMouseListener(this);
        buttonPanel.add(menuButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(0, 216, 549, 36));

        numberField.setEditable(false);
        mainPanel.add(numberField, new AbsoluteConstraints(108, 18, 90, -1));

        numberLabel.setText("Número Guía");
        mainPanel.add(numberLabel, new AbsoluteConstraints(18, 18, -1, -1));

        dateLabel.setText("Fecha emisión");
        mainPanel.add(dateLabel, new AbsoluteConstraints(18, 45, -1, -1));

        dateField.setEditable(false);
        mainPanel.add(dateField, new AbsoluteConstraints(108, 45, 90, -1));

        detailLabel.setText("Detalle trabajo");
        mainPanel.add(detailLabel, new AbsoluteConstraints(18, 99, -1, -1));

        mainPanel.add(detailField, new AbsoluteConstraints(108, 99, 279, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        mainPanel.add(dateButton, new AbsoluteConstraints(198, 45, -1, -1));

        workOrderLabel.setText("Orden Trabajo");
        mainPanel.add(workOrderLabel, new AbsoluteConstraints(18, 153, -1, -1));

        mainPanel.add(workOrderField, new AbsoluteConstraints(108, 153, 90, -1));

        relatedLabel.setText("Más documentos relacionados:");
        mainPanel.add(relatedLabel, new AbsoluteConstraints(18, 261, -1, -1));

        quoteLabel.setText("Cotización");
        mainPanel.add(quoteLabel, new AbsoluteConstraints(18, 288, -1, -1));

        quoteField.setEditable(false);
        mainPanel.add(quoteField, new AbsoluteConstraints(108, 288, 90, -1));

        invoiceLabel.setText("Facturas y Guías");
        mainPanel.add(invoiceLabel, new AbsoluteConstraints(18, 315, -1, -1));

        observationLabel.setText("Observación ");
        mainPanel.add(observationLabel, new AbsoluteConstraints(18, 180, -1, -1));

        // Pressing Enter here goes to onObservationChanged, which does nothing.
        observationField.addActionListener(this);
        mainPanel.add(observationField, new AbsoluteConstraints(108, 180, 279, -1));

        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        mainPanel.add(consultButton, new AbsoluteConstraints(198, 288, -1, -1));

        // Placeholder model with four empty rows and no columns, shown until loadGuide fills the
        // table.
        itemsTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {
                    {},
                    {},
                    {},
                    {}
                },
                new String [] {

                }
        ));
        // Row clicks open the related document, via mouseClicked and onRowSelected.
        itemsTable.addMouseListener(this);
        tableScroll.setViewportView(itemsTable);

        mainPanel.add(tableScroll, new AbsoluteConstraints(18, 333, 279, 81));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 549, 432));

        pack();
    }

    /**
     * Dispatches by event source. The handlers accept the event, but none of them read it.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == clientButton) {
            selectClient(ev);
        } else if (ev.getSource() == searchButton) {
            selectGuide(ev);
        } else if (ev.getSource() == deleteButton) {
            deleteGuide(ev);
        } else if (ev.getSource() == addButton) {
            newGuide(ev);
        } else if (ev.getSource() == editButton) {
            enterEditMode(ev);
        } else if (ev.getSource() == saveButton) {
            saveGuide(ev);
        } else if (ev.getSource() == cancelButton) {
            cancelEdit(ev);
        } else if (ev.getSource() == dateButton) {
            chooseDate(ev);
        } else if (ev.getSource() == observationField) {
            onObservationChanged(ev);
        } else if (ev.getSource() == consultButton) {
            openRelatedDocuments(ev);
        } else if (ev.getSource() == fixNumberItem) {
            fixNumber(ev);
        }
    }

    /**
     * Only clicks on the related-documents table are acted on.
     */
    @Override
    public void mouseClicked(MouseEvent ev) {
        if (ev.getSource() == itemsTable) {
            onRowSelected(ev);
        }
    }

    @Override
    public void mouseEntered(MouseEvent ev) {
    }

    @Override
    public void mouseExited(MouseEvent ev) {
    }

    /**
     * The popup opens on press rather than on click, so it appears while the button is held.
     */
    @Override
    public void mousePressed(MouseEvent ev) {
        if (ev.getSource() == menuButton) {
            showPopup(ev);
        }
    }

    @Override
    public void mouseReleased(MouseEvent ev) {
    }

    @Override
    public void windowActivated(WindowEvent ev) {
    }

    @Override
    public void windowClosed(WindowEvent ev) {
    }

    /**
     * Closing through the title bar hides and disposes the dialog without saving.
     */
    @Override
    public void windowClosing(WindowEvent ev) {
        if (ev.getSource() == this) {
            closeDialog(ev);
        }
    }

    @Override
    public void windowDeactivated(WindowEvent ev) {
    }

    @Override
    public void windowDeiconified(WindowEvent ev) {
    }

    @Override
    public void windowIconified(WindowEvent ev) {
    }

    @Override
    public void windowOpened(WindowEvent ev) {
    }

    /**
     * The picker is modal, and a null result means it was cancelled. Only the client id goes into
     * guide, and the name is shown for display; focus then moves to the next required field.
     */
    private void selectClient(ActionEvent ev) {
        ClientSelectDialog dlg = new ClientSelectDialog(this, true);
        if (dlg.getResult() == null) {
            return;
        }
        Client client = (Client) dlg.getResult();
        guide.clientId = client.id;
        clientNameField.setText(client.name);
        updateButtons();
        detailField.requestFocus();
    }

    /**
     * The guide is reloaded by number from the service rather than taken from the search result.
     * If the reload fails, guide is still the same object, so the mode is left unchanged. For
     * example, searching from mode 1 when the fetch throws keeps mode 1.
     */
    private void selectGuide(ActionEvent ev) {
        GuideSearchDialog dlg = new GuideSearchDialog(this, true);
        if (dlg.getResult() == null) {
            return;
        }
        GuideRecord previous = guide;
        loadGuide(((GuideRecord) dlg.getResult()).number);
        if (guide == previous) {
            return;
        }
        mode = 2;
        updateButtons();
    }

    /**
     * Clears to a fresh record and enters adding before the date is set. The date is written after
     * loadGuide because clearFields would otherwise blank the date field.
     */
    private void newGuide(ActionEvent ev) {
        loadGuide(-1);
        mode = 3;
        updateButtons();
        guide.issueDate = new Fecha();
        dateField.setText("" + guide.issueDate);
    }

    /**
     * Keeps the loaded values and only makes the fields editable.
     */
    private void enterEditMode(ActionEvent ev) {
        mode = 4;
        updateButtons();
    }

    /**
     * Asks for confirmation first. If deletion fails, the guide stays shown in mode 2. If it
     * succeeds, the screen is cleared to mode 1.
     */
    private void deleteGuide(ActionEvent ev) {
        if (!UtilI.confirm(this, "Está seguro de eliminar?")) {
            return;
        }
        try {
            facturacion.app.AppContext.CatalogService.deleteInternalGuide(facturacion.app.AppContext.Session, guide.number);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadGuide(-1);
        mode = 1;
        updateButtons();
    }

    /**
     * While editing (mode 4), the guide is refetched to discard edits, including a client or date
     * already written into guide. While adding, the new record is dropped and the screen returns
     * to mode 1.
     */
    private void cancelEdit(ActionEvent ev) {
        if (mode == 4) {
            loadGuide(guide.number);
            mode = 2;
        } else {
            loadGuide(-1);
            mode = 1;
        }
        updateButtons();
    }

    /**
     * Checks that a client and a work detail are present, copies the text fields into guide, then
     * inserts or updates depending on mode. The client and date are already in guide from their
     * pickers.
     */
    private void saveGuide(ActionEvent ev) {
        UtilI.commitEdits(this);
        // A clientId of 0 is treated as no client chosen.
        if (guide.clientId == 0) {
            UtilI.showMessage(this, "Debe indicar el CLIENTE");
            clientButton.requestFocus();
            return;
        }
        if (detailField.getText().length() == 0) {
            UtilI.showMessage(this, "Debe indicar un DETALLE DE TRABAJO");
            detailField.requestFocus();
            return;
        }
        guide.workDetail = detailField.getText();
        guide.purchaseOrder = purchaseOrderField.getText();
        guide.workOrder = workOrderField.getText();
        guide.observation = observationField.getText();
        try {
            if (mode == 3) {
                // Insert returns the number assigned to the new guide, and that number is shown. A
                // failure keeps mode 3, so the user can retry.
                guide.number = facturacion.app.AppContext.CatalogService.insertInternalGuide(facturacion.app.AppContext.Session, guide);
                numberField.setText("" + guide.number);
            } else {
                facturacion.app.AppContext.CatalogService.updateInternalGuide(facturacion.app.AppContext.Session, guide);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Reached only after the service call succeeds. Moving to mode 2 also closes a viewOnly
        // dialog, which leaves result for the caller.
        result = guide;
        mode = 2;
        updateButtons();
    }

    /**
     * Returns null unless a save succeeded, otherwise the saved GuideRecord typed as Object.
     */
    public Object getResult() {
        return result;
    }

    private void closeDialog(WindowEvent ev) {
        setVisible(false);
        dispose();
    }

    /**
     * The picker starts at the guide's current date. A null result means cancel and keeps the old
     * date.
     */
    private void chooseDate(ActionEvent ev) {
        VObtFecha dlg = new VObtFecha(this, true, guide.issueDate);
        if (dlg.get() == null) {
            return;
        }
        guide.issueDate = dlg.get();
        dateField.setText("" + guide.issueDate);
        updateButtons();
    }

    private void onObservationChanged(ActionEvent ev) {
    }

    /**
     * Shows the popup at the press point, relative to menuButton.
     */
    private void showPopup(MouseEvent ev) {
        popupMenu.show(ev.getComponent(), ev.getX(), ev.getY());
    }

    /**
     * Asks for a new number, rejects text failing Validador.esInt and confirms before calling the
     * service. For example, guide 57 with input "58" calls changeInternalGuideNumber(57, 58), then
     * shows 58. The local number changes only after the service succeeds.
     */
    private void fixNumber(ActionEvent ev) {
        String res = JOptionPane.showInputDialog(this, "Nuevo número para la guía interna:");
        if (res == null) {
            return;
        }
        if (!Validador.esInt(res, 0)) {
            UtilI.showMessage(this, "Ingrese un _número_");
            return;
        }
        int num = Integer.parseInt(res);
        if (!UtilI.confirm(this, "Está seguro de modificar el número de la guía interna a " + num + "?")) {
            return;
        }
        try {
            facturacion.app.AppContext.CatalogService.changeInternalGuideNumber(facturacion.app.AppContext.Session, guide.number, num);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        numberField.setText("" + num);
        guide.number = num;
    }

    /**
     * Consultar is enabled only in mode 2 with a non-empty quote field, so parseInt reads the
     * number that loadGuide wrote.
     */
    private void openRelatedDocuments(ActionEvent ev) {
        int quoteId = Integer.parseInt(quoteField.getText());
        new QuotationDialog(this, false, quoteId);
    }

    /**
     * Opens the document whose idDoc is stored in the matching row of detailData. A selected row
     * of -1 means no selection, and nothing happens.
     */
    private void onRowSelected(MouseEvent ev) {
        int row = itemsTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        InvoiceHelper.openDocumentById(this, false, detailData.getExtraInt(row, "idDoc").intValue());
    }
}
