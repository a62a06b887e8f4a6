/*
 * A Swing dialog to view, create, edit and delete one collection follow-up record for a given
 * client. The constructor either loads an existing record by id or starts a new one, then shows
 * the window. A private state value (list, display, new, modify) decides which controls
 * refreshButtons enables. actionPerformed sends each click to a handler that writes into the
 * shared followUp object, either directly or through modal picker dialogs. saveRecord copies the
 * remaining controls into followUp, inserts or updates it through AppContext.DataAccess, and
 * exposes the saved record through getResult.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CollectionFollowUp;
import facturacion.ent.Contact;
import facturacion.ent.ClientSummary;
import facturacion.ent.FollowUpStatus;
import reutil.VObtFecha;
import reutil.TimePicker;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own ActionListener and WindowListener, so every registered button, the subject
 * field and the window close event all route back into this instance.
 */
public class ContactoDialog extends javax.swing.JDialog implements ActionListener, WindowListener
{
    /**
     * This is the owning client. Its name fills the client field, and its id is compared with each
     * loaded record and assigned to new ones. It must be non-null, because initialize dereferences
     * it before anything else.
     */
    private Client client = null;
    /**
     * This is the record shown and edited, shared by every handler and replaced on each loadRecord
     * call. The pickers write their choices straight into it, while saveRecord copies the subject,
     * status and notes from the controls only at save time.
     */
    private CollectionFollowUp followUp;
    /**
     * When true, refreshButtons disposes the dialog in every state except st_new. An existing
     * record therefore closes right after loading, and a new one closes right after it is saved or
     * cancelled.
     */
    private boolean viewOnly;


    /**
     * This stays null until a save succeeds, and then holds the saved followUp. Deleting
     * afterwards does not clear it.
     */
    private Object result;
    /**
     * An idFu of -1 asks for a new record; any other value is the id of a follow-up to load.
     */
    public ContactoDialog( javax.swing.JDialog parent, boolean modal, Client client, int idFu, boolean viewOnly )
    {
        super(parent, modal);
        initialize(client, idFu, viewOnly);
    }

    /**
     * initComponents must run first because every later step touches the components. client must
     * be set before loadRecord, which compares the loaded clientId against it. If loading fails,
     * the dialog is disposed and the method returns before showWindow. The new-record path passes
     * a null event, which addRecord ignores.
     */
    private void initialize(Client client, int idFu, boolean viewOnly)
    {
        initComponents();
        this.client = client;
        this.viewOnly = viewOnly;

        this.clientField.setText( client.name );
        if( idFu != -1 ) {
            if( !loadRecord(idFu) ) {
                UtilI.showMessage(this, "YA NO EXISTE el futuro contacto");
                dispose();
                return;
            }
            state = st_displayOne;
        } else {
            addRecord( (ActionEvent)null );
        }
        refreshButtons();
        UtilI.showWindow(this);
    }

    /**
     * st_list means no record is on screen, which happens after a delete or after cancelling a new
     * record. st_displayOne shows a stored record read-only. st_new and st_modify are the two
     * editing states.
     */
    private final static int st_list        = 1;
    private final static int st_displayOne  = 2;
    private final static int st_new         = 3;
    private final static int st_modify      = 4;

    /**
     * initialize always replaces this starting value, with st_displayOne after a successful load
     * or st_new through addRecord.
     */
    private int state = st_list;

    /**
     * This reads followUp.time and followUp.contactId, so followUp must be non-null when it runs.
     * The two clear buttons also depend on there being something to clear. That is why selectTime,
     * clearTime, selectContact and clearContact each call it again after changing those fields.
     */
    private void refreshButtons()
    {
        // in view-only mode the dialog stays open only while entering a new record
        if( viewOnly && state != st_new ) {
            this.setVisible(false);
            this.dispose();
            return;
        }
        // Adding is offered only when nothing is being edited, so a half-entered record cannot be
        // silently replaced.
        addButton.setEnabled(state == st_displayOne || state == st_list);
        cancelButton.setEnabled(state == st_new || state == st_modify);
        editButton.setEnabled(state == st_displayOne);

        saveButton.setEnabled(state == st_new || state == st_modify);
        deleteButton.setEnabled(state == st_displayOne );

        dateButton.setEnabled( state == st_new || state == st_modify );
        timeButton.setEnabled( state == st_new || state == st_modify );
        clearTimeButton.setEnabled( (state == st_new || state == st_modify) && followUp.time != null );
        modeButton.setEnabled(state == st_new || state == st_modify);
        contactButton.setEnabled(state == st_new || state == st_modify);
        clearContactButton.setEnabled( (state == st_new || state == st_modify) && followUp.contactId != 0 );
        subjectField.setEditable(state == st_new || state == st_modify);
        notesArea.setEditable( state == st_new || state == st_modify );

        pendingRadio.setEnabled( state == st_new || state == st_modify );
        doneRadio.setEnabled( state == st_new || state == st_modify );
        cancelledRadio.setEnabled( state == st_new || state == st_modify );
    }

    /**
     * With -1, this builds a fresh empty record, clears the fields and restores the client name,
     * returning false, which callers ignore on that path. Otherwise it fetches the record, looks
     * up the contact name only for a nonzero contactId, and looks up the mode name. It returns
     * false if the record is missing, if a lookup throws, or if the record belongs to another
     * client. After a false return, followUp may be null or a foreign record, so callers follow up
     * with dispose or loadRecord(-1).
     */
    private boolean loadRecord(int idFu)
    {
        if( idFu == -1) {
            followUp = new CollectionFollowUp();
            UtilI.clearFields(this, true);
            clientField.setText(client.name);
            return false;
        }

        String contact = "", mode;
        try {
            followUp = AppContext.DataAccess.getFollowUp( AppContext.Session, idFu);
            if( followUp == null) {
                UtilI.showMessage(this, "YA NO EXISTE el futuro contacto de cobranza indicado");
                return false;
            }
            if( followUp.contactId != 0) {
                contact = AppContext.DataAccess.getContactName( AppContext.Session, followUp.contactId);
            }
            mode = AppContext.DataAccess.getModoName( AppContext.Session, followUp.modeId);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        // A record of a different client is reported with the same message as a missing one and is
        // not displayed.
        if( followUp.clientId != client.id) {
            UtilI.showMessage(this, "YA NO EXISTE el futuro contacto de cobranza indicado");
            return false;
        }
        // The time is optional, so the field is cleared first and filled only when followUp.time
        // is set.
        dateField.setText(""+followUp.date);
        timeField.setText("");
        if( followUp.time != null)
            timeField.setText(""+followUp.time.toString());
        subjectField.setText(followUp.subject);
        contactField.setText(contact);
        modeField.setText(mode);
        notesArea.setText( Util.toDisplayText(followUp.notes) );
        registeredDateField.setText(""+followUp.registeredDate);
        userField.setText(followUp.user);
        // Pending is selected first and then overridden. Any status other than DONE or CANCELLED
        // is therefore displayed as pending.
        pendingRadio.setSelected(true);
        if( followUp.status == FollowUpStatus.DONE )
            doneRadio.setSelected(true);
        else if( followUp.status == FollowUpStatus.CANCELLED )
            cancelledRadio.setSelected(true);
        return true;
    }



    /**
     * This builds the absolute-positioned form and registers this dialog as listener on every
     * button and on subjectField. Nothing else may touch a component before it runs.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        statusGroup = new ButtonGroup();
        contentPanel = new JPanel();
        buttonPanel = new JPanel();
        deleteButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        clientLabel = new JLabel();
        clientField = new JTextField();
        notesScroll = new JScrollPane();
        notesArea = new JTextArea();
        notesLabel = new JLabel();
        contactLabel = new JLabel();
        modeLabel = new JLabel();
        subjectLabel = new JLabel();
        dateLabel = new JLabel();
        dateField = new JTextField();
        dateButton = new JButton();
        subjectField = new JTextField();
        modeField = new JTextField();
        modeButton = new JButton();
        contactField = new JTextField();
        contactButton = new JButton();
        clearContactButton = new JButton();
        registeredDateLabel = new JLabel();
        userLabel = new JLabel();
        registeredDateField = new JTextField();
        userField = new JTextField();
        statusLabel = new JLabel();
        statusPanel = new JPanel();
        pendingRadio = new JRadioButton();
        cancelledRadio = new JRadioButton();
        doneRadio = new JRadioButton();
        timeLabel = new JLabel();
        timeField = new JTextField();
        timeButton = new JButton();
        clearTimeButton = new JButton();
        viewDataButton = new JButton();

        // Both DISPOSE_ON_CLOSE and windowClosing, through closeDialog, end up disposing the
        // dialog when the user closes the window.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Futuro Contacto de Cobranza");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        // The first FlowLayout argument 1 is FlowLayout.CENTER, which centres the action buttons.
        buttonPanel.setLayout(new FlowLayout(1, 8, 5));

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

        contentPanel.add(buttonPanel, new AbsoluteConstraints(0, 396, 531, 36));

        clientLabel.setText("Cliente");
        contentPanel.add(clientLabel, new AbsoluteConstraints(18, 27, -1, -1));

        // The client, date, mode, contact and time fields are read-only. Their values change only
        // through the pickers, which keeps the text in step with the ids stored in followUp.
        clientField.setEditable(false);
        contentPanel.add(clientField, new AbsoluteConstraints(135, 27, 261, -1));

        notesArea.setColumns(20);
        notesArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        notesArea.setLineWrap(true);
        notesArea.setRows(5);
        notesScroll.setViewportView(notesArea);

        contentPanel.add(notesScroll, new AbsoluteConstraints(135, 189, 360, 90));

        notesLabel.setText("Observaciones");
        contentPanel.add(notesLabel, new AbsoluteConstraints(18, 189, -1, -1));

        contactLabel.setText("Contacto");
        contentPanel.add(contactLabel, new AbsoluteConstraints(18, 162, -1, -1));

        modeLabel.setText("Modo");
        contentPanel.add(modeLabel, new AbsoluteConstraints(18, 135, -1, -1));

        subjectLabel.setText("Asunto");
        contentPanel.add(subjectLabel, new AbsoluteConstraints(18, 108, -1, -1));

        dateLabel.setText("Fecha");
        contentPanel.add(dateLabel, new AbsoluteConstraints(18, 54, -1, -1));

        dateField.setEditable(false);
        contentPanel.add(dateField, new AbsoluteConstraints(135, 54, 90, -1));

        dateButton.setText("...");
        dateButton.addActionListener(this);
        contentPanel.add(dateButton, new AbsoluteConstraints(225, 54, -1, -1));

        // Pressing Enter in the subject field fires an action that onSubjectAction turns into
        // opening the mode picker.
        subjectField.addActionListener(this);
        contentPanel.add(subjectField, new AbsoluteConstraints(135, 108, 180, -1));

        modeField.setEditable(false);
        contentPanel.add(modeField, new AbsoluteConstraints(135, 135, 180, -1));

        modeButton.setText("...");
        modeButton.addActionListener(this);
        contentPanel.add(modeButton, new AbsoluteConstraints(315, 135, -1, -1));

        contactField.setEditable(false);
        contentPanel.add(contactField, new AbsoluteConstraints(135, 162, 261, -1));

        contactButton.setText("...");
        contactButton.addActionListener(this);
        contentPanel.add(contactButton, new AbsoluteConstraints(396, 162, -1, -1));

        clearContactButton.setText("x");
        clearContactButton.addActionListener(this);
        contentPanel.add(clearContactButton, new AbsoluteConstraints(450, 162, -1, -1));

        registeredDateLabel.setText("Fecha Registro");
        contentPanel.add(registeredDateLabel, new AbsoluteConstraints(18, 315, -1, -1));

        userLabel.setText("Usuario(AG)");
        contentPanel.add(userLabel, new AbsoluteConstraints(18, 342, -1, -1));

        registeredDateField.setEditable(false);
        contentPanel.add(registeredDateField, new AbsoluteConstraints(135, 315, 90, -1));

        userField.setEditable(false);
        contentPanel.add(userField, new AbsoluteConstraints(135, 342, 180, -1));

        statusLabel.setText("Estado:");
        contentPanel.add(statusLabel, new AbsoluteConstraints(18, 288, -1, -1));

        // The first FlowLayout argument 0 is FlowLayout.LEFT, which left-aligns the status radio
        // buttons.
        statusPanel.setLayout(new FlowLayout(0, 5, 1));

        statusGroup.add(pendingRadio);
        pendingRadio.setSelected(true);
        pendingRadio.setText("Pendiente");
        statusPanel.add(pendingRadio);

        statusGroup.add(cancelledRadio);
        cancelledRadio.setText("Cancelado");
        statusPanel.add(cancelledRadio);

        statusGroup.add(doneRadio);
        doneRadio.setText("Efectuado");
        statusPanel.add(doneRadio);

        contentPanel.add(statusPanel, new AbsoluteConstraints(126, 279, 387, 27));

        timeLabel.setText("Hora");
        contentPanel.add(timeLabel, new AbsoluteConstraints(18, 81, -1, -1));

        timeField.setEditable(false);
        contentPanel.add(timeField, new AbsoluteConstraints(135, 81, 90, -1));

        timeButton.setText("...");
        timeButton.addActionListener(this);
        contentPanel.add(timeButton, new AbsoluteConstraints(225, 81, -1, -1));

        clearTimeButton.setText("x");
        clearTimeButton.addActionListener(this);
        contentPanel.add(clearTimeButton, new AbsoluteConstraints(279, 81, -1, -1));

        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);
        contentPanel.add(viewDataButton, new AbsoluteConstraints(396, 27, -1, -1));

        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 531, 441));

        pack();
    }//GEN-END:initComponents

    /**
     * This dispatches on the identity of the event source. Any source not listed here is ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        if( e.getSource() == deleteButton ) {
            deleteRecord(e);
        } else if( e.getSource() == addButton ) {
            addRecord(e);
        } else if( e.getSource() == editButton ) {
            editRecord(e);
        } else if( e.getSource() == saveButton ) {
            saveClicked(e);
        } else if( e.getSource() == cancelButton ) {
            cancelEdit(e);
        } else if( e.getSource() == dateButton ) {
            selectDate(e);
        } else if( e.getSource() == subjectField ) {
            onSubjectAction(e);
        } else if( e.getSource() == modeButton ) {
            selectMode(e);
        } else if( e.getSource() == contactButton ) {
            selectContact(e);
        } else if( e.getSource() == clearContactButton ) {
            clearContact(e);
        } else if( e.getSource() == timeButton ) {
            selectTime(e);
        } else if( e.getSource() == clearTimeButton ) {
            clearTime(e);
        } else if( e.getSource() == viewDataButton ) {
            viewData(e);
        }
    }

    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}

    /**
     * This closes through closeDialog only when the event comes from this dialog itself.
     */
    public void windowClosing(WindowEvent e) {
        if( e.getSource() == this )
            closeDialog(e);
    }

    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

    /**
     * Cancelling the picker leaves modeId unchanged. On a choice, the selected id and nombre fill
     * the mode. Focus then moves to the contact button, completing the keyboard chain date → time
     * → subject → Enter → mode → contact.
     */
    private void selectMode(ActionEvent e) {
        ContactSelectDialog2 diag = new ContactSelectDialog2(this, true);
        if( diag.getResult() == null )
            return;
        ClientSummary con = (ClientSummary)diag.getResult();
        followUp.modeId = con.id;
        modeField.setText(con.nombre);
        contactButton.requestFocus();
    }

    /**
     * The current date is passed as the picker's starting value. A null answer means cancel and
     * changes nothing.
     */
    private void selectDate(ActionEvent e) {
        VObtFecha diag = new VObtFecha(this, true, followUp.date);
        if( diag.get() == null )
            return;

        followUp.date = diag.get();
        dateField.setText(""+followUp.date);
        timeButton.requestFocus();
    }

    /**
     * loadRecord(-1) replaces followUp with an empty record, so clientId must be set afterwards.
     * That id is what the contact picker filters by and what insertFollowUp stores.
     */
    private void addRecord(ActionEvent e) {
        loadRecord(-1);
        followUp.clientId = client.id;
        pendingRadio.setSelected(true);
        state = st_new;
        refreshButtons();
    }

    /**
     * Only the state changes, because the displayed fields already mirror followUp.
     */
    private void editRecord(ActionEvent e) {
        state = st_modify;
        refreshButtons();
    }

    /**
     * A delete failure leaves the record and state as they were. Only a successful delete resets
     * to an empty record in st_list.
     */
    private void deleteRecord(ActionEvent e) {
        if( !UtilI.confirm(this , "Está seguro de eliminarlo?" ) )
            return;
        try {
             AppContext.DataAccess.deleteFollowUp( AppContext.Session, followUp.id );
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        loadRecord(-1);
        state = st_list;
        refreshButtons();
    }

    /**
     * In st_modify, the pickers have already written into followUp, so the record is reloaded from
     * storage to discard those edits. If it has vanished in the meantime, the dialog drops to an
     * empty st_list. Cancelling a new record simply discards it.
     */
    private void cancelEdit(ActionEvent e) {
        if( state == st_modify ) {
            if( loadRecord(followUp.id) ) {
                state = st_displayOne;
            } else {
                loadRecord(-1);
                state = st_list;
            }
        } else {
            loadRecord(-1);
            state = st_list;
        }

        refreshButtons();
    }

    private void saveClicked(ActionEvent e) {
        saveRecord();
    }

    /**
     * The guard on saveButton restricts saving to st_new and st_modify. Validation requires a date
     * and a nonzero modeId, and each failure returns early without saving or changing state.
     */
    private void saveRecord() {
        if( !saveButton.isEnabled() )
            return;

        UtilI.showWindow(this);
        if( followUp.date == null ) {
            UtilI.showWarning(this, "Debe indicar la FECHA");
            return;
        }
        if( followUp.modeId == 0 ) {
            UtilI.showMessage(this, "Debe indicar el MODO de contacto");
            return;
        }
        followUp.subject = subjectField.getText();
        // The status defaults to PENDING and is overridden by whichever of the done or cancelled
        // radios is selected.
        followUp.status = FollowUpStatus.PENDING;
        if( doneRadio.isSelected() )
            followUp.status = FollowUpStatus.DONE;
        else if( cancelledRadio.isSelected() )
            followUp.status = FollowUpStatus.CANCELLED;

        // Notes are stored after passing through Util.formatear, and loadRecord reverses this for
        // display with Util.toDisplayText.
        followUp.notes = Util.formatear( notesArea.getText() );

        try {
            if( state == st_new ) {
                // The id returned by the insert is kept in followUp.id. Together with the switch
                // to st_displayOne, this makes a later Modificar and Guardar perform an update
                // instead of a second insert.
                followUp.id = AppContext.DataAccess.insertFollowUp( AppContext.Session, followUp );
            } else {
                AppContext.DataAccess.updateFollowUp( AppContext.Session, followUp);
            }
        } catch(Exception ex) {
            UtilI.showError(this, ex );
            return;
        }

        // result is assigned only after the store call succeeds, so a failed save leaves the
        // previous result in place.
        result = followUp;
        state = st_displayOne;
        refreshButtons();
    }


    /**
     * This returns null if nothing has been saved; otherwise it returns the last successfully
     * saved record as an Object.
     */
    public Object getResult() {
        return result;
    }

    private void closeDialog(WindowEvent evt) {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * The contact picker is limited to followUp.clientId. refreshButtons runs afterwards so the
     * clear-contact button becomes enabled once contactId is nonzero.
     */
    private void selectContact(ActionEvent e) {
        ClientContactSelectDialog diag = new ClientContactSelectDialog(this, true, followUp.clientId);
        if( diag.getResult() == null )
            return;
        Contact con = (Contact)diag.getResult();
        followUp.contactId = con.id;
        contactField.setText(con.name);
        refreshButtons();
    }

    /**
     * A contactId of 0 means no contact. Both loadRecord and refreshButtons treat zero this way.
     */
    private void clearContact(ActionEvent e) {
        followUp.contactId = 0;
        contactField.setText("");
        refreshButtons();
    }

    /**
     * The subject field can fire an action outside editing, so this check opens the mode picker
     * only in st_new or st_modify.
     */
    private void onSubjectAction(ActionEvent e) {
        if( state != st_new && state != st_modify )
            return;
        selectMode(null);
    }

    /**
     * The current time is passed as the picker's starting value. After a choice, refreshButtons
     * enables the clear-time button and focus moves to the subject field.
     */
    private void selectTime(ActionEvent e) {
        TimePicker diag = new TimePicker(this, true, followUp.time);
        if( diag.getTime() == null )
            return;
        followUp.time = diag.getTime();
        timeField.setText( followUp.time.toString() );
        refreshButtons();
        subjectField.requestFocus();
    }

    /**
     * A null time is valid and is shown as an empty field. refreshButtons then disables the
     * clear-time button again.
     */
    private void clearTime(ActionEvent e) {
        followUp.time = null;
        timeField.setText("");
        refreshButtons();
    }

    /**
     * This opens a non-modal client dialog for client.id. No state disables this button, so it
     * works in every mode.
     */
    private void viewData(ActionEvent e) {
        new ClientDialog(this, false, client.id, false);
    }

    /**
     * These component references are all assigned in initComponents.
     */
    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton contactButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton dateButton;
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton timeButton;
    private javax.swing.JButton editButton;
    private javax.swing.JButton modeButton;
    private javax.swing.JButton clearContactButton;
    private javax.swing.JButton clearTimeButton;
    private javax.swing.JButton viewDataButton;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel notesLabel;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JLabel subjectLabel;
    private javax.swing.JLabel contactLabel;
    private javax.swing.JLabel modeLabel;
    private javax.swing.JLabel registeredDateLabel;
    private javax.swing.JLabel userLabel;
    private javax.swing.JLabel timeLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JScrollPane notesScroll;
    private javax.swing.JLabel clientLabel;
    private javax.swing.JRadioButton cancelledRadio;
    private javax.swing.JRadioButton doneRadio;
    private javax.swing.JRadioButton pendingRadio;
    private javax.swing.JTextField subjectField;
    private javax.swing.JTextField clientField;
    private javax.swing.JTextField contactField;
    private javax.swing.JTextField dateField;
    private javax.swing.JTextField registeredDateField;
    private javax.swing.JTextField timeField;
    private javax.swing.JTextField modeField;
    private javax.swing.JTextArea notesArea;
    private javax.swing.JTextField userField;
    // End of variables declaration
}
