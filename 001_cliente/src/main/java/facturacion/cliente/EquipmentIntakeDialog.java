/*
 * A Swing dialog for looking up, creating, editing, voiding, renumbering and deleting one
 * equipment intake record, along with its equipment, client, branch, technician, reception and
 * delivery documents and the equipment's history entries. A single mode field drives the screen.
 * loadIntake fills the shared intake and quote objects through AppContext.DataAccess, and
 * showIntakeData copies them into read-only fields. The chooser handlers write their picks
 * straight into intake, and saveIntake reads the remaining text fields back before inserting or
 * updating. fillHistoryTable rebuilds the grid from intake.history, and historyModel keeps each
 * row's item number so row-based handlers can find the entry. Most handlers that change data or
 * mode end with updateButtonStates, which sets every control from mode, the intake's state and the
 * session's permissions.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Equipment;
import facturacion.ent.IngresoEquipo;
import facturacion.ent.Movimiento;
import reutil.Sucursal;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog registers itself as listener on its own controls in initComponents, and
 * actionPerformed, itemStateChanged and the mouse methods dispatch on the event source to one
 * private handler per control.
 */
public class EquipmentIntakeDialog extends JDialog
    implements ActionListener, ItemListener, MouseListener {

    // 1: nothing loaded, 2: viewing, 3: adding, 4: editing
    private int mode = 1;
    /**
     * The record being shown and edited; chooser handlers and saveIntake write directly into its
     * fields, so unsaved changes live here until a save or a reload replaces it. It stays null
     * until the first loadIntake, which updateButtonStates tolerates because in mode 1 every
     * dereference of it is short-circuited or null-checked.
     */
    private IngresoEquipo intake;
    /**
     * Equipment belonging to the intake, loaded with it or replaced by chooseQuote and
     * chooseEquipment; the serial, brand and model fields come from it, and its id is copied into
     * intake.equipmentId.
     */
    private Equipment quote;
    /**
     * Last Informe built by fillHistoryTable. One history entry can span several grid rows, so the
     * handlers read the entry's item number from this model's extra data instead of using the row
     * index.
     */
    private Informe historyModel = null;

    /**
     * With mode 3 the dialog opens straight into a new intake; any other value prompts for an
     * intake number. If nothing gets loaded, numberField stays empty and the dialog is disposed
     * without ever being shown. The parameter only selects the path; the mode field itself is set
     * by newIntake or searchIntakeByNumber.
     */
    public EquipmentIntakeDialog(JFrame parentFrame, boolean modal, int mode) {

        super(parentFrame, modal);
        // With -1, initialize builds the controls and loads nothing, so it returns true here and
        // mode is still 1.
        if (!initialize(-1)) {
            return;
        }
        updateButtonStates();
        if (mode == 3) {
            newIntake(null);
        } else {
            searchIntakeByNumber(null);
            // numberField is only written for a loaded intake with a nonzero number or after a
            // save or renumber, so an empty field means the prompt was cancelled, rejected or the
            // load failed.
            if (numberField.getText().length() == 0) {
                dispose();
                return;
            }
        }
        UtilI.showWindow(this);
    }

    /**
     * Opens the dialog on a given intake id. If the evaluation-version check stops the load,
     * initialize has already disposed the dialog and it is not shown; a failed load still shows
     * the dialog, empty and in mode 1.
     */
    public EquipmentIntakeDialog(
        JDialog parentDialog,
        boolean modal,
        int intakeId
    ) {
        super(parentDialog, modal);
        if (!initialize(intakeId)) {
            return;
        }
        updateButtonStates();
        UtilI.showWindow(this);
    }

    /**
     * Builds the controls and, for an id other than -1, loads that intake, setting mode 2 on
     * success or 1 on failure. It returns false only in the evaluation version with an id given,
     * after disposing the dialog.
     */
    private boolean initialize(int intakeId) {

        initComponents();
        // The history edit and delete buttons depend on the selected row, which updateButtonStates
        // reads; selection changes are passed to a ReportSelectionListener given this dialog.
        historyTable.getSelectionModel()
            .addListSelectionListener(
                new ReportSelectionListener(this)
        );
        if (intakeId != -1) {
            if (UtilI.versionEvaluacion) {
                UtilI.showWarning(this,
                    "En versión de evaluación no puede "
                    + "revisar este documento"
                );
                dispose();
                return false;
            }
            if (loadIntake(intakeId)) {
                mode = 2;
            } else {
                mode = 1;
            }
            updateButtonStates();
        }
        return true;
    }

    /**
     * Recomputes each control's enabled or visible state from mode, the selected history row,
     * intake.state (1 marks a voided intake, 0 allows editing) and the permissions. The mode-based
     * settings come first; the permission block at the end can only switch controls off, never on.
     */
    final void updateButtonStates() {

        // -1 when no row is selected, which keeps the history edit and delete buttons off.
        int row = historyTable.getSelectedRow();

        // Intake fields
        tpmhLabel.setVisible(
            mode != 1 && intake.technicianId > 1);
        // Technician 1 is the value loadIntake(-1) and newIntake give a new intake, so the tpmh
        // label and toggle only appear once another technician is set. Toggling also needs view
        // mode and a non-voided intake.
        toggleTpmhButton.setVisible(
            mode != 1 && intake.technicianId > 1);
        toggleTpmhButton.setEnabled(
            mode == 2 && intake.state == 0);
        // Search and add are available while viewing or with nothing loaded, but not while adding
        // or editing, so unsaved input is only left through save or cancel.
        searchButton.setEnabled(
            mode == 2 || mode == 1);
        addButton.setEnabled(
            mode == 2 || mode == 1);
        cancelButton.setEnabled(
            mode == 3 || mode == 4);
        voidButton.setEnabled(mode == 2);
        editButton.setEnabled(
            mode == 2 && intake.state == 0);
        saveButton.setEnabled(
            mode == 3 || mode == 4);
        deleteButton.setEnabled(mode == 2);
        dateButton.setEnabled(
            mode == 3 || mode == 4);
        menuButton.setEnabled(
            mode == 3 || mode == 4);
        branchButton.setEnabled(
            mode == 3 || mode == 4);
        technicianButton.setEnabled(
            mode == 3 || mode == 4);
        // Notes, like the chooser buttons and document fields, are editable only while adding or
        // editing.
        notesField.setEnabled(
            mode == 3 || mode == 4);
        newButton.setEnabled(
            mode == 3);
        findButton.setEnabled(
            mode == 3);

        // Equipment fields
        historyButton.setEnabled(intake != null && intake.equipmentId != 0);

        // Documents
        receptionInvoiceRadio.setEnabled(
            mode == 3 || mode == 4);
        receptionGuideRadio.setEnabled(
            mode == 3 || mode == 4);
        receptionOtherRadio.setEnabled(
            mode == 3 || mode == 4);
        receptionNumberField.setEnabled(
            mode == 3 || mode == 4);
        deliveryInvoiceRadio.setEnabled(
            mode == 3 || mode == 4);
        deliveryGuideRadio.setEnabled(
            mode == 3 || mode == 4);
        deliveryOtherRadio.setEnabled(
            mode == 3 || mode == 4);
        deliveryNumberField.setEnabled(
            mode == 3 || mode == 4);

        // History
        enterButton.setEnabled(
            mode == 2 && intake.state == 0);
        // History entries can be added only to a non-voided intake in view mode. Editing also
        // needs a selected row, while deletion needs just the row and is allowed on voided intakes
        // too.
        editHistoryButton.setEnabled(
            mode == 2 && intake.state == 0 && row != -1);
        deleteHistoryButton.setEnabled(mode == 2 && row != -1);

        // Client data, print, preview
        viewDataButton.setEnabled(mode == 2 && intake.state == 0);
        // Client data, print, preview and e-mail require a saved, non-voided intake; renumbering
        // is allowed in view mode whatever the state.
        previewButton.setEnabled(mode == 2 && intake.state == 0);
        printButton.setEnabled(mode == 2 && intake.state == 0);
        emailMenuItem.setEnabled(mode == 2 && intake.state == 0);
        correctNumberMenuItem.setEnabled(mode == 2);

        // Disable modify data if not permitted
        if (!Permiso.ok(1402)) {
            // Without permission 1402, the modifying actions are turned off regardless of mode.
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            voidButton.setEnabled(false);
            correctNumberMenuItem.setEnabled(false);
            toggleTpmhButton.setEnabled(false);

            // Lacking 1403 as well, the already loaded client and branch names are blanked and the
            // client data button is disabled.
            if (!Permiso.ok(1403)) {
                clientField.setText("");
                branchField.setText("");
                viewDataButton.setEnabled(false);
            }
            // History changes stay allowed with 1404, or in view mode when the user has 1408, tpmh
            // is 1 and the session's employee is the intake's technician. Example: employee 12
            // holding 1408 but not 1404 may add entries only to intakes assigned to 12 with tpmh
            // 1. mode == 2 is tested first, so intake is not dereferenced while null.
            if (!Permiso.ok(1404)
                && !(
                    mode == 2
                    && Permiso.ok(1408)
                    && intake.tpmh == 1
                    && AppContext.Session.idEmpleado == intake.technicianId)
            ) {
                enterButton.setEnabled(false);
                editHistoryButton.setEnabled(false);
                deleteHistoryButton.setEnabled(false);
            }
        }
    }

    // Data viewing methods ***************************************************

    private void loadHistory() {
        // Reads the history for this intake number and equipment. On failure the error is shown
        // and the grid and lastStateId keep their previous values.
        try {
            intake.history = AppContext.DataAccess.loadHistoryEntries(
                AppContext.Session, intake.number, intake.equipmentId);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // lastStateId becomes the state of the last entry in the returned list, or 0 when the list
        // is empty.
        intake.lastStateId = 0;
        if (intake.history.size() != 0) {
            intake.lastStateId = ((Movimiento)intake.history
                .lastElement()).stateId;
        }
        fillHistoryTable();
    }

    /**
     * Builds a fresh Informe from the in-memory intake.history and installs it in the grid;
     * storage is read only for the state names.
     */
    private void fillHistoryTable() {

        Vector history = intake.history;

        Informe table = new Informe();
        Movimiento trx;

        // Add rows
        for (int i = 0; i < history.size(); i++) {
            trx = (Movimiento)history.get(i);
            // Each comment is split into lines, one grid row per line. Example: an entry with item
            // 3 and a three-line comment yields three rows, only the first showing date and state,
            // all three carrying item 3, so any of them leads back to the same entry.
            Vector comment = UtilI.getLineas(trx.comment);

            for (int c = 0; c < comment.size(); c++) {
                String text = (String)comment.get(c);
                if (c == 0) {
                    // First row of entry - date and state
                    String state = "";
                    // The state name is looked up once per entry. If the lookup fails, the method
                    // returns before fillTable, so the grid and historyModel both keep their
                    // previous rows.
                    try {
                        state = AppContext.DataAccess.getStateName(
                            AppContext.Session, trx.stateId);
                    } catch (Exception ex) {
                        UtilI.showError(this, ex);
                        return;
                    }
                    // Row values are intake number, date, comment line, state name and item
                    // number; the fifth becomes hidden extra data below.
                    table.agregarComoFila(
                        new Object[] {
                            Integer.valueOf(trx.intakeNumber), trx.date,
                            text, state,
                            Integer.valueOf(trx.item)
                        });
                } else {
                    // Following rows of entry
                    table.agregarComoFila(
                        new Object[] {
                            Integer.valueOf(trx.intakeNumber), "",
                            text, "",
                            Integer.valueOf(trx.item)
                        });
                }
            }
        }

        // Setup header and column widths
        int[] widths = new int[] { 10, 11, 65, 14};
        // Moves the item column, index 4, into the Informe's extra data under the key nItem, which
        // showCommentOnDoubleClick, editHistoryEntry and deleteHistoryEntry read back with
        // getExtra. The four remaining columns get the four titles and the four widths.
        table.pasarAExtra(4, "nItem");
        table.setTitulosColumnas(
            new String[] {
                "Ingreso", "Fecha", "Comentario", "Estado"
            }
        );
        // Stored before filling, so row lookups use the same rows the grid displays.
        historyModel = table;
        UtilI.fillTable(historyTable, widths, table);
    }

    /**
     * Returns true when an intake is now in place. It returns false on a lookup error, an unknown
     * id or a missing permission, and then intake, quote and the fields keep what they held
     * before. Callers pick the mode from this result.
     */
    private boolean loadIntake(int id) {

        Equipment equipment = null;
        IngresoEquipo qt = null;


        // -1 builds an empty intake and equipment without querying storage; technician 1 is the
        // default that hides the tpmh controls.
        if (id == -1) {
            intake = new IngresoEquipo();
            quote = new Equipment();
            intake.technicianId = 1;
            refreshForm();
            clearEquipmentAndDocumentFields();
            return true;
        }

        // Find intake and its equipment
        try {
            qt = AppContext.DataAccess.findIntake(AppContext.Session, id);
            // The equipment is fetched only for an intake that exists, by the intake's equipment
            // id.
            if (qt != null) {
                equipment = AppContext.DataAccess.getEquipment(
                                    AppContext.Session, qt.equipmentId);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        // Check if not found
        if (qt == null) {
            UtilI.showMessage(this, "NO EXISTE el presupuesto indicado");
            return false;
        }

        // Viewing needs any of 1402, 1403 or 1404, or 1407 when the session's employee is the
        // intake's technician. Example: a user holding only 1407 can open intakes assigned to them
        // and is refused all others.
        if (!Permiso.ok(1402)
            && !Permiso.ok(1403)
            && !Permiso.ok(1404)
            && !(
                Permiso.ok(1407)
                && AppContext.Session.idEmpleado == qt.technicianId
            )) {
            UtilI.showMessage(this,
                "No tiene permiso para consultar este ingreso de equipo");
            return false;
        }

        // Setup data
        intake = qt;
        quote = equipment;
        showIntakeData();
        loadHistory();

        return true;
    }

    /**
     * Redraws the grid from the current intake.history. Every path that reaches this method goes
     * on to call updateButtonStates, which settles which controls are enabled.
     */
    private void refreshForm() {
        UtilI.enableComponents(this, true);
        fillHistoryTable();
    }

    /**
     * Copies intake and quote into the display fields; whether those fields are enabled is left to
     * updateButtonStates.
     */
    private void showIntakeData() {

        refreshForm();

        // A new intake has number 0 until insertIntake assigns one, so nothing of it is displayed.
        if (intake.number == 0) {
            return;
        }

        numberField.setText("" + intake.number);
        receiptDateField.setText("" + intake.receiptDate);

        // For a voided intake (state 1) the client field shows the void marker. Branch,
        // technician, equipment, documents and notes are cleared and the method returns.
        if (intake.state == 1) {
            clientField.setText("***  N U L O  ***");
            branchField.setText("");
            technicianField.setText("");
            clearEquipmentAndDocumentFields();
            return;
        }

        // If a name lookup fails, the error is shown and the method stops, so tpmh, equipment,
        // documents and notes keep what they showed before.
        try {
            String clientName = AppContext.DataAccess.getClientName(
                                    AppContext.Session, intake.clientId);
            clientField.setText(clientName);
            String branchName = ("");
            // A branch id of 0 or below means no branch, and the field is left blank.
            if (intake.branchId > 0) {
                branchName = AppContext.CatalogService.getBranchName(
                                 AppContext.Session, intake.branchId);
            }
            branchField.setText(branchName);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        if (intake.tpmh == 1) {
            tpmhLabel.setText("t.p.m.h.?:  SÍ");
        } else {
            tpmhLabel.setText("t.p.m.h.?:  NO");
        }

        serialField.setText(quote.serialNumber);

        try {
            String brandName = AppContext.DataAccess.getBrandName(
                                        AppContext.Session, quote.brandId);
            String modelName = AppContext.DataAccess.getModelName(
                                        AppContext.Session, quote.modelId);
            brandField.setText(brandName);
            modelField.setText(modelName);
            String technicianName =
                AppContext.DataAccess.getEmployeeName(
                    AppContext.Session, intake.technicianId);
            technicianField.setText(technicianName);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Any document type other than INVOICE or GUIDE selects the third radio. saveIntake maps
        // the radios back to INVOICE, GUIDE and OTHER the same way.
        if (intake.receptionDocType == DocumentTypes.INVOICE) {
            receptionInvoiceRadio.setSelected(true);
        } else if (intake.receptionDocType == DocumentTypes.GUIDE) {
            receptionGuideRadio.setSelected(true);
        } else {
            receptionOtherRadio.setSelected(true);
        }
        // A document number of 0 means none. In that case the field is cleared.
        if (intake.receptionDocNumber != 0) {
            receptionNumberField.setText("" + intake.receptionDocNumber);
        } else {
            receptionNumberField.setText("");
        }

        if (intake.deliveryDocType == DocumentTypes.INVOICE) {
            deliveryInvoiceRadio.setSelected(true);
        } else if (intake.deliveryDocType == DocumentTypes.GUIDE) {
            deliveryGuideRadio.setSelected(true);
        } else {
            deliveryOtherRadio.setSelected(true);
        }
        if (intake.deliveryDocNumber != 0) {
            deliveryNumberField.setText("" + intake.deliveryDocNumber);
        } else {
            deliveryNumberField.setText("");
        }

        notesField.setText(intake.notes);
    }

    private void clearEquipmentAndDocumentFields() {
        serialField.setText("");
        brandField.setText("");
        modelField.setText("");
        receptionNumberField.setText("");
        deliveryNumberField.setText("");
        notesField.setText("");
    }

    // Event methods **********************************************************

    @Override
    public void actionPerformed(ActionEvent e) {
        // clientButton is absent here because it only has a mouse listener and opens the popup
        // menu; the two menu items come back through this method.
        if (e.getSource() == viewDataButton) {
            viewClientData(e);
        } else if (e.getSource() == dateButton) {
            chooseReceiptDate(e);
        } else if (e.getSource() == enterButton) {
            addHistoryEntry(e);
        } else if (e.getSource() == editHistoryButton) {
            onEditHistoryClick(e);
        } else if (e.getSource() == deleteHistoryButton) {
            deleteHistoryEntry(e);
        } else if (e.getSource() == newButton) {
            chooseQuote(e);
        } else if (e.getSource() == findButton) {
            chooseEquipment(e);
        } else if (e.getSource() == historyButton) {
            openHistoryList(e);
        } else if (e.getSource() == menuButton) {
            chooseClient(e);
        } else if (e.getSource() == branchButton) {
            chooseBranch(e);
        } else if (e.getSource() == technicianButton) {
            chooseTechnician(e);
        } else if (e.getSource() == searchButton) {
            searchIntakeByNumber(e);
        } else if (e.getSource() == deleteButton) {
            deleteIntake(e);
        } else if (e.getSource() == voidButton) {
            voidIntake(e);
        } else if (e.getSource() == addButton) {
            newIntake(e);
        } else if (e.getSource() == editButton) {
            startEditing(e);
        } else if (e.getSource() == saveButton) {
            saveIntake(e);
        } else if (e.getSource() == cancelButton) {
            cancelEdit(e);
        } else if (e.getSource() == previewButton) {
            previewIntake(e);
        } else if (e.getSource() == printButton) {
            printIntake(e);
        } else if (e.getSource() == correctNumberMenuItem) {
            changeIntakeNumber(e);
        } else if (e.getSource() == emailMenuItem) {
            emailIntake(e);
        } else if (e.getSource() == toggleTpmhButton) {
            toggleTpmh(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Item events fire on deselection as well, so each focus handler checks isSelected and
        // only the newly chosen radio moves focus to its document number field.
        if (e.getSource() == deliveryInvoiceRadio) {
            focusDeliveryNumberOnInvoice(e);
        } else if (e.getSource() == deliveryGuideRadio) {
            focusDeliveryNumberOnGuide(e);
        } else if (e.getSource() == deliveryOtherRadio) {
            focusDeliveryNumberOnOther(e);
        } else if (e.getSource() == receptionInvoiceRadio) {
            focusReceptionNumberOnInvoice(e);
        } else if (e.getSource() == receptionGuideRadio) {
            focusReceptionNumberOnGuide(e);
        } else if (e.getSource() == receptionOtherRadio) {
            focusReceptionNumberOnOther(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Every click reaches the handler, which ignores all but the second click of a
        // double-click.
        if (e.getSource() == historyTable) {
            showCommentOnDoubleClick(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) { }

    @Override
    public void mouseExited(MouseEvent e) { }

    @Override
    public void mousePressed(MouseEvent e) {
        // The menu is shown on press, at the pointer position over clientButton.
        if (e.getSource() == clientButton) {
            showPopupMenu(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) { }

    private void viewClientData(ActionEvent e) {

        // Opened non-modal, so the intake dialog stays usable alongside it.
        new ClientDialog(this, false, intake.clientId, false);
    }

    private void showCommentOnDoubleClick(MouseEvent e) {

        // getClickCount counts quick successive clicks; 2 is the second click of a double-click.
        if (e.getClickCount() != 2) { return; }

        int row = historyTable.getSelectedRow();
        if (row == -1) { return; }

        // The row index maps to an item number through historyModel, not to a position in
        // intake.history, because entries span several rows.
        int item = ((Integer)historyModel.getExtra(row, "nItem"))
                        .intValue();
        // Shows the entry's whole comment, with all its lines, whichever of the entry's rows was
        // clicked.
        UtilI.showTextDialog(this, "Comentario",
            Util.toDisplayText(intake.findHistoryEntry(item).comment));

        updateButtonStates();
    }

    /**
     * A null employee means the chooser closed without a pick, and nothing changes. Otherwise only
     * intake and the field change, and storage is written at saveIntake. updateButtonStates
     * follows because the technician id decides whether the tpmh controls appear.
     */
    private void chooseTechnician(ActionEvent e) {

        EmployeeSelectDialog dg = new EmployeeSelectDialog(this, true, true);
        if (dg.getSelectedEmployee() == null) {
            return;
        }
        Employee employee = dg.getSelectedEmployee();
        intake.technicianId = employee.id;
        technicianField.setText(employee.name);

        updateButtonStates();
    }

    private void chooseBranch(ActionEvent e) {

        // The branch chooser is opened for the intake's current client, so choosing the client
        // first narrows the branches offered.
        SeleccionClienteDialog dg = new SeleccionClienteDialog(
                this, true, intake.clientId);
        if (dg.obtenerSucursal() == null) {
            return;
        }
        Sucursal branch = dg.obtenerSucursal();
        intake.branchId = branch.id;
        branchField.setText(branch.nombre);

        updateButtonStates();
    }

    private void chooseClient(ActionEvent e) {

        // A null result means nothing was picked. Otherwise only clientId and the displayed name
        // change, and nothing is stored until saveIntake.
        ClientSelectDialog dg = new ClientSelectDialog(this, true);
        if (dg.getResult() == null) {
            return;
        }
        Client client = (Client)dg.getResult();
        intake.clientId = client.id;
        clientField.setText(client.name);
    }

    private void openHistoryList(ActionEvent e) {

        // Non-modal view of the equipment's history, using intake.equipmentId.
        new EquipmentDialog(this, false, intake.equipmentId, false, true);
    }

    private void addHistoryEntry(ActionEvent e) {

        // The new entry is tied to this intake and its equipment up front. HistoryDetailDialog is
        // opened with 3 here and with 4 when editing an existing entry, and a null result means it
        // was cancelled.
        Movimiento trx = new Movimiento();
        trx.intakeNumber = intake.number;
        trx.equipmentId = intake.equipmentId;
        HistoryDetailDialog dg = new HistoryDetailDialog(
            this, true, trx, 3);
        if (dg.getResult() == null) {
            return;
        }
        trx = dg.getResult();
        try {
            AppContext.DataAccess.insertHistoryEntry(AppContext.Session, trx);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // Reloading from storage, instead of appending locally, keeps the grid, the entry list and
        // lastStateId matching what was stored.
        loadHistory();

        updateButtonStates();
    }

    private void onEditHistoryClick(ActionEvent e) {
        editHistoryEntry();
    }

    private void editHistoryEntry() {

        // Without a selected row nothing happens.
        int row = historyTable.getSelectedRow();
        if (row == -1) { return; }
        int item = ((Integer)historyModel.getExtra(row, "nItem"))
                        .intValue();

        // The entry is looked up by its item number in the loaded history and passed to the dialog
        // for editing.
        Movimiento trx = intake.findHistoryEntry(item);
        HistoryDetailDialog dg = new HistoryDetailDialog(
            this, true, trx, 4);
        if (dg.getResult() == null) {
            return;
        }
        trx = dg.getResult();
        try {
            AppContext.DataAccess.updateHistoryEntry(AppContext.Session, trx);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadHistory();

        updateButtonStates();
    }

    private void deleteHistoryEntry(ActionEvent e) {

        // The confirmation is asked before the selection is checked.
        if (!UtilI.confirm(this,
                "Está seguro de ELIMINAR EL DETALLE DEL HISTORIAL?"
        )) {
            return;
        }

        int row = historyTable.getSelectedRow();
        if (row == -1) { return; }
        int item = ((Integer)historyModel.getExtra(row, "nItem"))
                        .intValue();

        // Rows are deleted by equipment id and item number, not by intake number.
        try {
            AppContext.DataAccess.deleteHistoryEntry(
                AppContext.Session, intake.equipmentId, item);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadHistory();

        updateButtonStates();
    }

    private void saveIntake(ActionEvent e) {

        // The checks below stop at the first missing value, in the order date, client, equipment.
        // The equipment is judged by the serial field, which only a chosen or loaded equipment
        // fills.
        UtilI.commitEdits(this);

        // Check required fields
        if (intake.receiptDate == null) {
            UtilI.showMessage(this,
                "Indique la FECHA DE RECEPCIÓN");
            return;
        }
        if (intake.clientId == 0) {
            UtilI.showMessage(this,
                "Indique el CLIENTE");
            return;
        }
        if (serialField.getText().length() == 0) {
            UtilI.showMessage(this,
                "Indique el EQUIPO");
            return;
        }

        // The document types are written into intake before the numbers are validated. A save
        // stopped by a bad number therefore still leaves the new types on intake until a reload.
        if (receptionInvoiceRadio.isSelected()) {
            intake.receptionDocType = DocumentTypes.INVOICE;
        } else if (receptionGuideRadio.isSelected()) {
            intake.receptionDocType = DocumentTypes.GUIDE;
        } else {
            intake.receptionDocType = DocumentTypes.OTHER;
        }
        // An empty field stores 0, which showIntakeData displays as blank. Example: "1520" stores
        // 1520, "" stores 0, and text that esInt rejects stops the save.
        intake.receptionDocNumber = 0;
        if (receptionNumberField.getText().length() != 0) {
            if (!Validador.esInt(receptionNumberField.getText(), 1)) {
                UtilI.showMessage(this,
                    "Indique un correcto NÚMERO DE DOCUMENTO DE RECEPCIÓN");
                return;
            }
            intake.receptionDocNumber = Integer.parseInt(receptionNumberField.getText());
        }

        if (deliveryInvoiceRadio.isSelected()) {
            intake.deliveryDocType = DocumentTypes.INVOICE;
        } else if (deliveryGuideRadio.isSelected()) {
            intake.deliveryDocType = DocumentTypes.GUIDE;
        } else {
            intake.deliveryDocType = DocumentTypes.OTHER;
        }
        intake.deliveryDocNumber = 0;
        if (deliveryNumberField.getText().length() != 0) {
            if (!Validador.esInt(deliveryNumberField.getText(), 1)) {
                UtilI.showMessage(this,
                    "Indique un correcto NÚMERO DE DOCUMENTO DE ENTREGA");
                return;
            }
            intake.deliveryDocNumber = Integer.parseInt(deliveryNumberField.getText());
        }

        intake.notes = notesField.getText();

        // Save intake
        try {
            // In mode 3, insertIntake returns the new intake number, which is kept on intake and
            // displayed. In mode 4, the existing number identifies the record to update.
            if (mode == 3) {
                intake.number = AppContext.DataAccess.insertIntake(AppContext.Session, intake);
                numberField.setText(""+intake.number);
            } else {
                AppContext.DataAccess.updateIntake(AppContext.Session, intake);
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // A successful save ends in view mode, whether it was an insert or an update, and the grid
        // is redrawn from the history already in memory.
        mode = 2;
        updateButtonStates();
        fillHistoryTable();
    }

    private void cancelEdit(ActionEvent e) {

        // Edits go straight into intake, so leaving edit mode reloads the stored record to discard
        // them. Leaving add mode starts over with an empty intake and nothing loaded.
        if (mode == 4) {
            loadIntake(intake.number);
            mode = 2;
        } else {
            loadIntake(-1);
            mode = 1;
        }
        updateButtonStates();
    }

    private void startEditing(ActionEvent e) {

        // Only the mode changes; updateButtonStates then unlocks the choosers and document fields.
        mode = 4;
        updateButtonStates();
    }

    private void newIntake(ActionEvent e) {

        // -1 means no client to carry over.
        int clientId = -1;
        int branchId = -1;
        String clientName = clientField.getText();
        String branchName = branchField.getText();

        // The current client, branch and their displayed names are captured before loadIntake(-1)
        // replaces intake. Example: after viewing an intake for client 57, branch 4, the new
        // intake starts with client 57, branch 4 and the same names shown.
        if (intake != null && intake.clientId > 0) {
            clientId  = intake.clientId;
            branchId  = intake.branchId;
        }

        loadIntake(-1);
        intake.technicianId = 1;
        // A new intake gets a fresh Fecha, so the date check in saveIntake passes without the user
        // picking a date.
        intake.receiptDate = new Fecha();
        receiptDateField.setText("" + intake.receiptDate);

        if (clientId > 0) {
            intake.clientId = clientId;
            intake.branchId = branchId;
            clientField.setText(clientName);
            branchField.setText(branchName);
        }

        mode = 3;
        updateButtonStates();
    }

    private void searchIntakeByNumber(ActionEvent e) {

        // The evaluation version blocks lookups by number altogether and leaves the dialog as it
        // was.
        if (UtilI.versionEvaluacion) {
            UtilI.showWarning(this,
                "En versión de evaluación no puede "
                + "revisar este documento"
            );
            return;
        }

        // A null result means the prompt was cancelled.
        String text = JOptionPane.showInputDialog(this,"Número?");
        if (text == null) {
            return;
        }
        if (!Validador.esInt(text, 1)) {
            UtilI.showMessage(this,"Ingrese un número correcto.");
            return;
        }
        // On a failed load, both the mode and the shown intake stay as they were.
        if (!loadIntake(Integer.parseInt(text))) {
            return;
        }
        mode = 2;
        updateButtonStates();
    }

    private void chooseReceiptDate(ActionEvent e) {

        // The chooser opens on the current receipt date. A null result leaves the date unchanged,
        // and a new date is stored only at saveIntake.
        VObtFecha dg = new VObtFecha(
           this, true, intake.receiptDate);
        if (dg.get() == null) {
            return;
        }
        Fecha d = dg.get();

        intake.receiptDate = d;
        receiptDateField.setText("" + intake.receiptDate);
    }

    private void deleteIntake(ActionEvent e) {

        if (!UtilI.confirm(this, "Está seguro de ELIMINARLO?")) {
            return;
        }

        try {
            // Deleted by number; afterwards the dialog shows an empty intake in mode 1.
            AppContext.DataAccess.deleteIntake(AppContext.Session, intake.number);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadIntake(-1);
        mode = 1;
        updateButtonStates();
    }

    private void voidIntake(ActionEvent e) {

        if (!UtilI.confirm(this, "Está seguro de ANULAR?")) {
            return;
        }

        try {
            // After voiding, the record is reloaded so that its state 1 shows the void marker and
            // turns off editing, printing and new history entries.
            AppContext.DataAccess.voidIntake(AppContext.Session, intake.number);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadIntake(intake.number);
        mode = 2;
        updateButtonStates();
    }

    private void toggleTpmh(ActionEvent e) {

        try {
            // 1 - tpmh turns 0 into 1 and 1 into 0. Storage is written first and the local flag
            // flips only on success, so the screen matches what was stored. updateButtonStates
            // follows because tpmh affects the 1408 history permission.
            AppContext.DataAccess.setTpmh(
                AppContext.Session, intake.number, 1 - intake.tpmh
            );
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        intake.tpmh = 1 - intake.tpmh;
        updateButtonStates();
        if (intake.tpmh == 1) {
            tpmhLabel.setText("t.p.m.h.?:  SÍ");
        } else {
            tpmhLabel.setText("t.p.m.h.?:  NO");
        }
    }

    private void printIntake(ActionEvent e) {

        // Print, preview and e-mail are enabled only in view mode, where intake holds what was
        // loaded or last saved.
        ImpresorIngreso printer = new ImpresorIngreso(this, null);
        printer.cargarIngreso(intake);
        printer.mostrarFormulario();
    }

    private void previewIntake(ActionEvent e) {

        ImpresorIngreso printer = new ImpresorIngreso(this, null);
        printer.cargarIngreso(intake);
        printer.mostrarVistaPrevia(true);
    }

    private void focusDeliveryNumberOnInvoice(ItemEvent e) {
        if (deliveryInvoiceRadio.isSelected()) {
            deliveryNumberField.requestFocus();
        }
    }

    private void focusDeliveryNumberOnGuide(ItemEvent e) {
        if (deliveryGuideRadio.isSelected()) {
            deliveryNumberField.requestFocus();
        }
    }

    private void focusDeliveryNumberOnOther(ItemEvent e) {
        if (deliveryOtherRadio.isSelected()) {
            deliveryNumberField.requestFocus();
        }
    }

    private void focusReceptionNumberOnInvoice(ItemEvent e) {
        if (receptionInvoiceRadio.isSelected()) {
            receptionNumberField.requestFocus();
        }
    }

    private void focusReceptionNumberOnGuide(ItemEvent e) {
        if (receptionGuideRadio.isSelected()) {
            receptionNumberField.requestFocus();
        }
    }

    private void focusReceptionNumberOnOther(ItemEvent e) {
        if (receptionOtherRadio.isSelected()) {
            receptionNumberField.requestFocus();
        }
    }

    private void changeIntakeNumber(ActionEvent e) {

        // The replacement number must pass esInt(text, 0) and a confirmation before storage is
        // asked to renumber. The field and intake.number change only when that call succeeds.
        String text = JOptionPane.showInputDialog(this,"Nuevo número:");
        if (text == null) {
            return;
        }

        if (!Validador.esInt(text, 0)) {
            UtilI.showWarning(this,
                "Ingrese un _número_");
            return;
        }
        int number = Integer.parseInt(text);

        String message = "Está seguro de "
            + "modificar el número a "
            + number + "?";
        if (!UtilI.confirm(this, message)) {
            return;
        }

        try {
            AppContext.DataAccess.changeIntakeNumber(
                AppContext.Session, number, intake.number);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        numberField.setText("" + number);
        intake.number = number;
    }

    private void emailIntake(ActionEvent e) {

        // The PDF is written to the work directory as ingreso_equipo_ followed by the number, for
        // example ingreso_equipo_125.pdf for intake 125. An export failure stops before the viewer
        // opens.
        ImpresorIngreso printer = new ImpresorIngreso(this, null);
        printer.cargarIngreso(intake);
        try {
            printer.exportarPdf(
                Util.getWorkDir() + File.separator
                    + "ingreso_equipo_"
                    + intake.number + ".pdf"
            );
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        String filePath = new File(
            Util.getWorkDir() + File.separator
            + "ingreso_equipo_"
            + intake.number + ".pdf"
        ).getAbsolutePath();

        // Doubled separators are collapsed by swapping the separator for '>', so replaceAll needs
        // no regex escaping of a backslash, and then swapping back. Example on Windows:
        // C:\work\\ingreso_equipo_125.pdf becomes C:\work\ingreso_equipo_125.pdf. Each pair
        // becomes one, so a run of three leaves two.
        filePath = filePath.replace(File.separatorChar, '>');
        filePath = filePath.replaceAll(">>",">");
        filePath = filePath.replace('>', File.separatorChar);

        new PdfViewer(
            this, false, "\"" + filePath + "\"");

        UtilI.composeEmail(
            "", "", "");

        updateButtonStates();
    }

    private void chooseQuote(ActionEvent e) {

        // Opened modally with the intake's client and branch; a null result means nothing was
        // chosen.
        EquipmentDialog dg = new EquipmentDialog(
            this, true, -1, true, intake.clientId, intake.branchId);
        if (dg.getResult() == null) {
            return;
        }
        quote = (Equipment)dg.getResult();

        // Complete intake data
        if (intake.clientId == 0 && quote.clientId > 0) {

            // Client and branch are copied from the equipment only when the intake has no client
            // yet, so an intake that already has a client keeps it and its branch. The branch is
            // copied only when the equipment's branch id is above 0.
            Client client = null;
            try {
                client = AppContext.DataAccess.getClient( AppContext.Session, quote.clientId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            intake.clientId = quote.clientId;
            clientField.setText(client.name);

            if (quote.branchId > 0) {
                Sucursal branch = null;
                try {
                    branch = AppContext.DataAccess.getBranch( AppContext.Session, quote.branchId);
                } catch (Exception ex) {
                    UtilI.showError(this, ex);
                    return;
                }
                intake.branchId = quote.branchId;
                branchField.setText(branch.nombre);
            }
        }

        // The link between intake and equipment is stored only at saveIntake.
        intake.equipmentId = quote.id;

        refreshEquipmentFields();

        updateButtonStates();
    }

    private void chooseEquipment(ActionEvent e) {

        // Completes the intake the same way as chooseQuote, except that any nonzero client on the
        // equipment is copied and the branch is never taken from it.
        EquipmentSelectDialog dg = new EquipmentSelectDialog(this, true);
        if (dg.getResult() == null) {
            return;
        }
        quote = dg.getResult();

        // Complete intake data
        if (intake.clientId == 0 && quote.clientId != 0) {
            Client client = null;
            try {
                client = AppContext.DataAccess.getClient(
                    AppContext.Session, quote.clientId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            intake.clientId = quote.clientId;
            clientField.setText(client.name);
        }

        intake.equipmentId = quote.id;

        refreshEquipmentFields();

        updateButtonStates();
    }

    /**
     * Fills serial, brand and model from quote. The client field is written with the intake's
     * client name.
     */
    private void refreshEquipmentFields() {
        // Equipment details
        serialField.setText(quote.serialNumber);
        // All three names are fetched before any field is set. A failed lookup therefore leaves
        // brand, model and client as they were, while the serial already shows the new equipment.
        try {
            String brandName = AppContext.DataAccess.getBrandName(
                                        AppContext.Session, quote.brandId);
            String modelName = AppContext.DataAccess.getModelName(
                                        AppContext.Session, quote.modelId);
            String clientName =
                AppContext.DataAccess.getClientName(AppContext.Session, intake.clientId);
            brandField.setText(brandName);
            modelField.setText(modelName);
            clientField.setText(clientName);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
    }

    private void showPopupMenu(MouseEvent e) {

        // Shown at the press coordinates, relative to clientButton.
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    // UI construction ********************************************************

    private void initComponents() {
        // Creates every control, wires this dialog as listener and places the controls at fixed
        // pixel positions with AbsoluteLayout. It must run before any other method touches a
        // component field, which is why initialize calls it first.
        deliveryGroup = new ButtonGroup();
        popupMenu = new JPopupMenu();
        correctNumberMenuItem = new JMenuItem();
        emailMenuItem = new JMenuItem();
        receptionGroup = new ButtonGroup();
        mainPanel = new JPanel();
        tabs = new JTabbedPane();
        dataPanel = new JPanel();
        clientLabel = new JLabel();
        clientField = new JTextField();
        viewDataButton = new JButton();
        receiptDateLabel = new JLabel();
        receiptDateField = new JTextField();
        dateButton = new JButton();
        historyPanel = new JPanel();
        historyScroll = new JScrollPane();
        historyTable = new JTable();
        historyButtonsPanel = new JPanel();
        historyDetailLabel = new JLabel();
        enterButton = new JButton();
        editHistoryButton = new JButton();
        deleteHistoryButton = new JButton();
        numberLabel = new JLabel();
        numberField = new JTextField();
        equipmentPanel = new JPanel();
        modelLabel = new JLabel();
        brandLabel = new JLabel();
        serialLabel = new JLabel();
        serialField = new JTextField();
        brandField = new JTextField();
        modelField = new JTextField();
        equipmentButtonsPanel = new JPanel();
        newButton = new JButton();
        findButton = new JButton();
        historyButton = new JButton();
        menuButton = new JButton();
        deliveryPanel = new JPanel();
        deliveryInvoiceRadio = new JRadioButton();
        deliveryGuideRadio = new JRadioButton();
        deliveryOtherRadio = new JRadioButton();
        deliveryNumberField = new JTextField();
        receptionPanel = new JPanel();
        receptionInvoiceRadio = new JRadioButton();
        receptionGuideRadio = new JRadioButton();
        receptionOtherRadio = new JRadioButton();
        receptionNumberField = new JTextField();
        notesLabel = new JLabel();
        notesField = new JTextField();
        branchLabel = new JLabel();
        branchField = new JTextField();
        branchButton = new JButton();
        technicianLabel = new JLabel();
        technicianField = new JTextField();
        technicianButton = new JButton();
        tpmhLabel = new JLabel();
        toggleTpmhButton = new JButton();
        bottomPanel = new JPanel();
        searchButton = new JButton();
        deleteButton = new JButton();
        voidButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        previewButton = new JButton();
        printButton = new JButton();
        clientButton = new JButton();

        correctNumberMenuItem.setText("Corregir el número del documento");
        correctNumberMenuItem.addActionListener(this);
        popupMenu.add(correctNumberMenuItem);

        emailMenuItem.setText("Enviar por E-mail");
        emailMenuItem.addActionListener(this);
        popupMenu.add(emailMenuItem);

        // Closing the window disposes the dialog instead of hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ingreso de Equipo");
        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        dataPanel.setLayout(new AbsoluteLayout());

        // Font style 1 is Font.BOLD; only the top-row captions use it.
        clientLabel.setFont(new Font("Tahoma", 1, 12));
        clientLabel.setText("Cliente");
        dataPanel.add(clientLabel, new AbsoluteConstraints(261, 9, -1, -1));

        // Client, date, number, equipment, branch and technician fields are read-only; their
        // values come only from the chooser buttons or loaded data.
        clientField.setEditable(false);
        dataPanel.add(clientField, new AbsoluteConstraints(261, 27, 288, -1));

        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);
        dataPanel.add(viewDataButton, new AbsoluteConstraints(468, 0, -1, -1));

        receiptDateLabel.setFont(new Font("Tahoma", 1, 12));
        receiptDateLabel.setText("Fecha Recibo");
        dataPanel.add(receiptDateLabel, new AbsoluteConstraints(117, 9, -1, -1));

        receiptDateField.setEditable(false);
        dataPanel.add(receiptDateField, new AbsoluteConstraints(117, 27, 81, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        dataPanel.add(dateButton, new AbsoluteConstraints(198, 27, -1, -1));

        // 0 and 0 are TitledBorder's default justification and title position; the title is drawn
        // in blue.
        historyPanel.setBorder(BorderFactory.createTitledBorder(null, "Historial de Equipo", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        historyPanel.setLayout(new BorderLayout());

        // An empty placeholder model; fillHistoryTable installs the real rows through
        // UtilI.fillTable.
        historyTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{}));
        // The mouse listener on the table serves the double-click that opens a comment.
        historyTable.addMouseListener(this);
        historyScroll.setViewportView(historyTable);

        historyPanel.add(historyScroll, "Center");

        dataPanel.add(historyPanel, new AbsoluteConstraints(18, 216, 747, 153));

        historyButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        historyDetailLabel.setText("Detalle Historial :    ");
        historyButtonsPanel.add(historyDetailLabel);

        enterButton.setText("Ingresar");
        enterButton.addActionListener(this);
        historyButtonsPanel.add(enterButton);

        editHistoryButton.setText("Corregir");
        editHistoryButton.addActionListener(this);
        historyButtonsPanel.add(editHistoryButton);

        deleteHistoryButton.setText("Eliminar");
        deleteHistoryButton.addActionListener(this);
        historyButtonsPanel.add(deleteHistoryButton);

        dataPanel.add(historyButtonsPanel, new AbsoluteConstraints(351, 369, 414, 27));

        numberLabel.setFont(new Font("Tahoma", 1, 12));
        numberLabel.setText("Número");
        dataPanel.add(numberLabel, new AbsoluteConstraints(27, 9, -1, -1));

        numberField.setEditable(false);
        dataPanel.add(numberField, new AbsoluteConstraints(27, 27, 72, -1));

        equipmentPanel.setBorder(BorderFactory.createTitledBorder(null, "Datos Equipo", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        equipmentPanel.setLayout(new AbsoluteLayout());

        modelLabel.setText("Modelo");
        equipmentPanel.add(modelLabel, new AbsoluteConstraints(18, 81, -1, -1));

        brandLabel.setText("Marca");
        equipmentPanel.add(brandLabel, new AbsoluteConstraints(18, 54, -1, -1));

        serialLabel.setText("N° Serie");
        equipmentPanel.add(serialLabel, new AbsoluteConstraints(18, 27, -1, -1));

        serialField.setEditable(false);
        equipmentPanel.add(serialField, new AbsoluteConstraints(81, 27, 207, -1));

        brandField.setEditable(false);
        equipmentPanel.add(brandField, new AbsoluteConstraints(81, 54, 207, -1));

        modelField.setEditable(false);
        equipmentPanel.add(modelField, new AbsoluteConstraints(81, 81, 207, -1));

        equipmentButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        newButton.setText("Nuevo");
        newButton.addActionListener(this);
        equipmentButtonsPanel.add(newButton);

        findButton.setText("Buscar");
        findButton.addActionListener(this);
        equipmentButtonsPanel.add(findButton);

        historyButton.setText("Ver Historial");
        historyButton.addActionListener(this);
        equipmentButtonsPanel.add(historyButton);

        equipmentPanel.add(equipmentButtonsPanel, new AbsoluteConstraints(9, 108, 288, 27));

        dataPanel.add(equipmentPanel, new AbsoluteConstraints(18, 63, 306, 144));

        menuButton.setText("...");
        menuButton.addActionListener(this);
        dataPanel.add(menuButton, new AbsoluteConstraints(549, 27, -1, -1));

        deliveryPanel.setBorder(BorderFactory.createTitledBorder("Documento Entrega"));
        deliveryPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 0));

        // The group makes the three delivery radios mutually exclusive. factura starts selected,
        // so a new intake saves INVOICE unless another radio is picked.
        deliveryGroup.add(deliveryInvoiceRadio);
        deliveryInvoiceRadio.setSelected(true);
        deliveryInvoiceRadio.setText("factura");
        deliveryInvoiceRadio.addItemListener(this);
        deliveryPanel.add(deliveryInvoiceRadio);

        deliveryGroup.add(deliveryGuideRadio);
        deliveryGuideRadio.setText("guía");
        deliveryGuideRadio.addItemListener(this);
        deliveryPanel.add(deliveryGuideRadio);

        deliveryGroup.add(deliveryOtherRadio);
        deliveryOtherRadio.setText("otro");
        deliveryOtherRadio.addItemListener(this);
        deliveryPanel.add(deliveryOtherRadio);

        deliveryNumberField.setPreferredSize(new Dimension(90, 20));
        deliveryPanel.add(deliveryNumberField);

        dataPanel.add(deliveryPanel, new AbsoluteConstraints(441, 126, 324, 54));

        receptionPanel.setBorder(BorderFactory.createTitledBorder("Documento Recepción"));
        receptionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 0));

        // Same arrangement for reception: exclusive radios, with factura selected by default.
        receptionGroup.add(receptionInvoiceRadio);
        receptionInvoiceRadio.setSelected(true);
        receptionInvoiceRadio.setText("factura");
        receptionInvoiceRadio.addItemListener(this);
        receptionPanel.add(receptionInvoiceRadio);

        receptionGroup.add(receptionGuideRadio);
        receptionGuideRadio.setText("guía");
        receptionGuideRadio.addItemListener(this);
        receptionPanel.add(receptionGuideRadio);

        receptionGroup.add(receptionOtherRadio);
        receptionOtherRadio.setText("otro");
        receptionOtherRadio.addItemListener(this);
        receptionPanel.add(receptionOtherRadio);

        receptionNumberField.setPreferredSize(new Dimension(90, 20));
        receptionPanel.add(receptionNumberField);

        dataPanel.add(receptionPanel, new AbsoluteConstraints(441, 63, 324, 54));

        notesLabel.setText("Observaciones");
        dataPanel.add(notesLabel, new AbsoluteConstraints(27, 396, -1, -1));
        // The notes field and the two document number fields are plain editable text that
        // saveIntake reads directly.
        dataPanel.add(notesField, new AbsoluteConstraints(117, 396, 648, -1));

        branchLabel.setFont(new Font("Tahoma", 1, 12));
        branchLabel.setText("Sucursal de Cliente");
        dataPanel.add(branchLabel, new AbsoluteConstraints(612, 9, -1, -1));

        branchField.setEditable(false);
        dataPanel.add(branchField, new AbsoluteConstraints(612, 27, 117, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        dataPanel.add(branchButton, new AbsoluteConstraints(729, 27, -1, -1));

        technicianLabel.setText("Técnico:");
        dataPanel.add(technicianLabel, new AbsoluteConstraints(459, 189, -1, -1));

        technicianField.setEditable(false);
        dataPanel.add(technicianField, new AbsoluteConstraints(513, 189, 216, -1));

        technicianButton.setText("...");
        technicianButton.addActionListener(this);
        dataPanel.add(technicianButton, new AbsoluteConstraints(729, 189, -1, -1));

        // Placeholder text that showIntakeData and toggleTpmh replace with SÍ or NO.
        tpmhLabel.setText("t.p.m.h.?:  SÍ");
        dataPanel.add(tpmhLabel, new AbsoluteConstraints(342, 153, -1, -1));

        toggleTpmhButton.setText("cambiar");
        toggleTpmhButton.addActionListener(this);
        dataPanel.add(toggleTpmhButton, new AbsoluteConstraints(342, 171, -1, -1));

        tabs.addTab("Datos", dataPanel);

        mainPanel.add(tabs, new AbsoluteConstraints(5, 5, 792, 450));

        bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 0));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        bottomPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        bottomPanel.add(deleteButton);

        voidButton.setText("Anular");
        voidButton.addActionListener(this);
        bottomPanel.add(voidButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        bottomPanel.add(addButton);

        editButton.setText("Modificar");
        editButton.addActionListener(this);
        bottomPanel.add(editButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        bottomPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        bottomPanel.add(cancelButton);

        previewButton.setText("Preview");
        previewButton.addActionListener(this);
        bottomPanel.add(previewButton);

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        bottomPanel.add(printButton);

        clientButton.setText("...");
        // Registered only as a mouse listener, not an action listener, so a press opens the popup
        // menu through mousePressed.
        clientButton.addMouseListener(this);
        bottomPanel.add(clientButton);

        mainPanel.add(bottomPanel, new AbsoluteConstraints(0, 459, 792, 27));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 801, 486));

        pack();
    }

    // Components
    private JButton addButton;
    private JButton enterButton;
    private JButton voidButton;
    private JButton searchButton;
    private JButton findButton;
    private JButton cancelButton;
    /**
     * Opens the menu for renumbering and e-mailing the intake.
     */
    private JButton clientButton;
    private JButton deleteButton;
    private JButton deleteHistoryButton;
    private JButton dateButton;
    private ButtonGroup deliveryGroup;
    private ButtonGroup receptionGroup;
    private JButton saveButton;
    private JButton printButton;
    private JButton menuButton;
    private JButton editButton;
    private JButton editHistoryButton;
    private JButton newButton;
    private JButton previewButton;
    private JButton branchButton;
    private JButton toggleTpmhButton;
    private JButton technicianButton;
    private JButton viewDataButton;
    private JButton historyButton;
    private JLabel historyDetailLabel;
    private JLabel numberLabel;
    private JLabel receiptDateLabel;
    private JLabel serialLabel;
    private JLabel brandLabel;
    private JLabel notesLabel;
    private JLabel branchLabel;
    private JLabel technicianLabel;
    private JLabel modelLabel;
    private JPanel dataPanel;
    private JPanel historyPanel;
    private JPanel mainPanel;
    private JPanel historyButtonsPanel;
    private JPanel bottomPanel;
    private JPanel equipmentPanel;
    private JPanel equipmentButtonsPanel;
    private JPanel deliveryPanel;
    private JPanel receptionPanel;
    private JTabbedPane tabs;
    private JLabel clientLabel;
    private JLabel tpmhLabel;
    private JMenuItem emailMenuItem;
    private JMenuItem correctNumberMenuItem;
    private JPopupMenu popupMenu;
    private JRadioButton deliveryInvoiceRadio;
    private JRadioButton receptionInvoiceRadio;
    private JRadioButton deliveryGuideRadio;
    private JRadioButton receptionGuideRadio;
    private JRadioButton deliveryOtherRadio;
    private JRadioButton receptionOtherRadio;
    private JScrollPane historyScroll;
    /**
     * Its rows do not map one-to-one to history entries; historyModel provides the item number for
     * each row.
     */
    private JTable historyTable;
    private JTextField clientField;
    private JTextField receiptDateField;
    private JTextField brandField;
    private JTextField modelField;
    private JTextField deliveryNumberField;
    private JTextField receptionNumberField;
    private JTextField serialField;
    /**
     * Empty until a numbered intake is shown or saved; the mode constructor checks this to decide
     * whether to stay open.
     */
    private JTextField numberField;
    private JTextField notesField;
    private JTextField branchField;
    private JTextField technicianField;
}
