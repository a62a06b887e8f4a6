/*
 * A Swing dialog that views, searches, adds, edits and deletes one contact record through the
 * application's shared data-access object and session. An integer mode drives the form. Each
 * button handler sets the mode and fills or clears the fields through loadContact, then calls
 * refreshButtons, which enables buttons and makes fields editable to match. Viewing requires
 * either permission check to pass, and adding, editing and deleting also require the first one. A
 * successful save stores the contact in result, which the caller reads through getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The dialog listens to its own buttons and its own window events, so all user input arrives
 * through actionPerformed and windowClosing.
 */
public
class ContactDialog extends JDialog
    implements ActionListener, WindowListener
{
    // 1 = empty, 2 = contact loaded, 3 = adding, 4 = editing
    private int mode;
    /**
     * The contact the form is showing. loadContact replaces it, and onSave writes the field values
     * into this same object before inserting or updating it.
     */
    private facturacion.ent.Contact2 contact;
    /**
     * When true, initialize starts add mode at once, and refreshButtons disposes the dialog as
     * soon as the mode is no longer 3 (adding). That happens after a save or a cancel. The JFrame
     * constructor leaves it false.
     */
    private boolean newOnOpen = false;
    /**
     * Stays null until onSave succeeds, then refers to the same object as contact.
     */
    private Object result = null;
    /**
     * Set when the last loadContact could not read the contact and fell back to a blank one.
     */
    private boolean loadFailed = false;


    /**
     * An id of -1 opens a blank form; any other id is loaded from the data-access object.
     */
    public
    ContactDialog( JDialog parent, boolean modal, int id, boolean autoadd )
    {
        super( parent, modal );

        newOnOpen = autoadd;
        initialize( id );
    }

    /**
     * Constructor --> add Contact
     */
    public
    ContactDialog( JFrame parent, boolean modal )
    {
        super( parent, modal );

        // Passing -1 opens the dialog with a blank form in mode 1.
        initialize( -1 );
    }


    private
    void initialize( int id )
    {
        // The components must exist before the permission check and loadContact, since both write
        // to the fields.
        buildComponents();

        // The nested checks pass if either permission is granted. If both fail, the dialog is
        // disposed before it is ever shown.
        if ( !reutil.Permiso.ok(2400) )
            if ( !reutil.Permiso.ok(2401) )
            {
                reutil.UtilI.showMessage
                    (  this, "No tiene permiso para ver datos de contactos"  );
                dispose();
                return;
            }

        loadContact( id );

        // If the load failed, the form is blank, so the dialog drops to mode 1 even though an id
        // was given.
        if ( id != -1 && !loadFailed )
            mode = 2;						// contact loaded
        else
            mode = 1;						// empty

        // The handlers never read their event argument, so passing null is enough here.
        if ( newOnOpen == true )
            onAdd( (ActionEvent) null );

        refreshButtons();
        reutil.UtilI.showWindow(this);
    }

    private
    void refreshButtons()
    {
        // In auto-add mode, initialize has already set mode 3. A save (mode 2) or a cancel (mode
        // 1) then lands here and closes the dialog instead of refreshing it.
        if ( newOnOpen && mode != 3 )
        {
            setVisible( false );
            dispose();
            return;
        }

        activeCheckBox  .setEnabled   (  mode == 3 || mode == 4  );
		
        searchButton    .setEnabled   (  mode == 2 || mode == 1  );
        addButton       .setEnabled   (  mode == 2 || mode == 1  );

        editButton      .setEnabled   (  mode == 2   );
        saveButton      .setEnabled   (  mode == 3 || mode == 4  );
        // Cancel and every text field follow saveButton's state, so they are active only in modes
        // 3 and 4.
        cancelButton    .setEnabled   (  saveButton.isEnabled()  );

        deleteButton    .setEnabled   (  mode == 2  );

        nameField .setEditable 
			(  mode == 3 || mode == 4  );

        phone1Field.setEditable( saveButton.isEnabled() );
        phone2Field.setEditable( saveButton.isEnabled() );
		faxField   .setEditable( saveButton.isEnabled() );
		cellField  .setEditable( saveButton.isEnabled() );
		emailField .setEditable( saveButton.isEnabled() );

        notesArea.setEditable ( saveButton.isEnabled() );

        // This runs after the mode rules above. Without this permission, add, edit and delete stay
        // disabled in every mode, while search, save and cancel keep their mode-based state.
        if ( reutil.Permiso.ok(2400) == false )
        {
            addButton    .setEnabled( false );
            editButton   .setEnabled( false );
            deleteButton .setEnabled( false );
        }
    }

    private
    void loadContact( int id )
    {
        // The flag is cleared at the start so it reports only this call's outcome.
        loadFailed = false;
		// 'add' mode
        if ( id == -1 )
        {
            // A fresh entity is created so a later save in add mode starts from an empty record
            // rather than the one shown before.
            contact = new facturacion.ent.Contact2();

            activeCheckBox.setSelected( false );
             nameField.setText( "" );
            phone1Field.setText( "" );
            phone2Field.setText( "" );
			faxField   .setText( "" );
			cellField  .setText( "" );
			emailField .setText( "" );
            notesArea  .setText( "" );

            return;
        }

        try
        {
            // A failure here is caught below rather than passed on to the caller.
            contact = facturacion.app.AppContext.DataAccess.getContact( facturacion.app.AppContext.Session, id );
        }
        catch ( Exception e )
        {
            reutil.UtilI.showError( this, e );
            // The form falls back to a blank contact. The flag is set after this call because the
            // recursive call clears it at its start.
            loadContact( -1 );
            loadFailed = true;
            return;
        }

        // Status 0 is shown as a ticked Activo box; onSave writes 0 back for ticked and 1 for
        // unticked.
        activeCheckBox.setSelected( contact.status == 0 );
         nameField.setText( contact.name );
        phone1Field.setText( contact.phone1 );
        phone2Field.setText( contact.phone2 );
		faxField   .setText( contact.fax );
		cellField  .setText( contact.cell );
		emailField .setText( contact.email );
        // Notes are converted with toDisplayText on load and passed through formatear on save, so
        // the stored form and the edited form can differ.
        notesArea  .setText( reutil.Util.toDisplayText(contact.notes) );
    }



    ///////////////////////////////////
    // Components
    //


    // Instance Variables
    // --

    private JButton searchButton;
    private JButton addButton;
    private JButton editButton;
    private JButton saveButton;
    private JButton cancelButton;
    private JButton deleteButton;

    private JCheckBox activeCheckBox;

    private JLabel phone2Label;
    private JLabel faxLabel;
    private JLabel nameLabel;
    private JLabel cellLabel;
    private JLabel emailLabel;
    private JLabel phone1Label;
    private JLabel notesLabel;

    private JPanel mainPanel;
    private JPanel fieldsPanel;
    private JPanel buttonPanel;

    private JScrollPane notesScroll;

    private JTabbedPane tabs;

    private JTextArea  notesArea;

    private JTextField phone1Field;
    private JTextField phone2Field;
    private JTextField faxField;
    private JTextField cellField;
    private JTextField emailField;
     private JTextField nameField;



    // Component setup
    // --

    private
    void buildComponents()
    {
		/* Components */
		mainPanel    = new JPanel();
		tabs         = new JTabbedPane();
		fieldsPanel  = new JPanel();
		nameLabel    = new JLabel();
		nameField    = new JTextField();
		phone1Label  = new JLabel();
		phone1Field  = new JTextField();
		phone2Field  = new JTextField();
		phone2Label  = new JLabel();
		cellLabel    = new JLabel();
		cellField    = new JTextField();
		notesLabel   = new JLabel();
		faxField     = new JTextField();
		faxLabel     = new JLabel();
		emailLabel   = new JLabel();
		emailField   = new JTextField();
		notesScroll  = new JScrollPane();
		notesArea    = new JTextArea();
		activeCheckBox=new JCheckBox();
		buttonPanel	 = new JPanel();
		searchButton = new JButton();
		deleteButton = new JButton();
		addButton	 = new JButton();
		editButton   = new JButton();
		saveButton   = new JButton();
		cancelButton = new JButton();

		/* Content pane */
		setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
		setTitle( "Datos de Contactos" );
		addWindowListener( this );
		// Fixed pixel coordinates are used throughout. The field rows sit 27 pixels apart,
		// starting at y = 27.
		getContentPane().setLayout( new org.netbeans.lib.awtextra.AbsoluteLayout() );
		mainPanel.setLayout( new org.netbeans.lib.awtextra.AbsoluteLayout() );
		fieldsPanel.setLayout( new org.netbeans.lib.awtextra.AbsoluteLayout() );
		nameLabel.setText( "Nombre" );
		fieldsPanel.add( nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 27, -1, -1 ) );
		fieldsPanel.add( nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints( 108, 27, 306, -1 ) );
		phone1Label.setText( "Fono 1" );
		fieldsPanel.add( phone1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 54, -1, -1 ) );
		fieldsPanel.add( phone1Field, new org.netbeans.lib.awtextra.AbsoluteConstraints( 108, 54, 90, -1 ) );
		fieldsPanel.add( phone2Field, new org.netbeans.lib.awtextra.AbsoluteConstraints( 108, 81, 90, -1 ) );
		phone2Label.setText( "Fono 2" );
		fieldsPanel.add( phone2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 81, -1, -1 ) );
		cellLabel.setText( "Celular" );
		fieldsPanel.add( cellLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 135, -1, -1 ) );
		fieldsPanel.add( cellField, new org.netbeans.lib.awtextra.AbsoluteConstraints( 108, 135, 90, -1 ) );
		notesLabel.setText( "Observaciones" );
		fieldsPanel.add( notesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 189, -1, -1 ) );
		fieldsPanel.add( faxField, new org.netbeans.lib.awtextra.AbsoluteConstraints( 108, 108, 90, -1 ) );
		faxLabel.setText( "Fax" );
		fieldsPanel.add( faxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 108, -1, -1 ) );
		emailLabel.setText( "E-mail" );
		fieldsPanel.add( emailLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 162, -1, -1 ) );
		fieldsPanel.add( emailField, new org.netbeans.lib.awtextra.AbsoluteConstraints( 108, 162, 270, -1 ) );
		notesArea.setLineWrap( true );
		notesScroll.setViewportView( notesArea );
		fieldsPanel.add( notesScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints( 108, 189, 369, 90 ) );
		activeCheckBox.setText( "Activo" );
		activeCheckBox.setBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0) );
		activeCheckBox.setFocusable( false );
		activeCheckBox.setMargin( new java.awt.Insets(0, 0, 0, 0) );
		fieldsPanel.add( activeCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints( 432, 9, -1, -1 ) );
		tabs.addTab( "Datos", fieldsPanel );
		mainPanel.add( tabs, new org.netbeans.lib.awtextra.AbsoluteConstraints( 0, 0, 504, 333 ) );
		searchButton.setText( "Buscar" );
		searchButton.addActionListener( this );
		buttonPanel.add( searchButton );
		deleteButton.setText( "Eliminar" );
		deleteButton.addActionListener( this );
		buttonPanel.add( deleteButton );
		addButton.setText( "Agregar" );
		addButton.addActionListener( this );
		buttonPanel.add( addButton );
		editButton.setText( "Modificar" );
		editButton.addActionListener( this );
		buttonPanel.add( editButton );
		saveButton.setText( "Guardar" );
		saveButton.addActionListener( this );
		buttonPanel.add( saveButton );
		cancelButton.setText( "Cancelar" );
		cancelButton.addActionListener( this );
		buttonPanel.add( cancelButton );
		mainPanel.add( buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints( 0, 342, 504, 36 ) );
		getContentPane().add( mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints( 0, 1, 504, 387 ) );
		pack();
    }


    // Event handlers
    // --

    public
    void actionPerformed( ActionEvent e )
    {
        // Events are routed by comparing the source's identity with each button field; a source
        // that matches none is ignored.
        if ( e.getSource() == searchButton )
            onSearch( e );

        else if ( e.getSource() == deleteButton )
            onDelete( e );

        else if ( e.getSource() == addButton )
            onAdd( e );

        else if ( e.getSource() == editButton )
            onEdit( e );

        else if ( e.getSource() == saveButton )
            onSave( e );

        else if ( e.getSource() == cancelButton )
            onCancel( e );
    }

    public void windowActivated( WindowEvent e ) {}
    public void windowClosed( WindowEvent e ) {}

    public
    void windowClosing( WindowEvent e )
    {
        // The dialog registers only itself as window listener, so this check matches its own close
        // requests.
        if ( e.getSource() == this )
            closeDialog(e);
    }

    public void windowDeactivated( WindowEvent e ) {}
    public void windowDeiconified( WindowEvent e ) {}
    public void windowIconified( WindowEvent e ) {}
    public void windowOpened( WindowEvent e ) {}



    // Callback defs
    // --

    private
    void onSearch( ActionEvent e )
    {
        // The select dialog is created as modal with this dialog as parent; a null selection means
        // the user chose nothing, and the form is left as it was.
        ContactSelectDialog dialog = new ContactSelectDialog( this, true );
        if ( dialog.getSelectedContact() == null )
            return;
        contact = (facturacion.ent.Contact2) dialog.getSelectedContact();

        // The form reloads by id instead of showing the selected object, so the fields come from a
        // fresh read through the data-access object.
        loadContact( contact.id );
        mode = loadFailed ? 1 : 2;
        refreshButtons();
    }

    private
    void onAdd( ActionEvent e )
    {
        // The mode is set before loadContact and refreshButtons so the fields become editable for
        // the new entry.
        mode = 3;

        loadContact( -1 );

        refreshButtons();
        // loadContact(-1) unticks the box, so it is ticked again here, making new contacts default
        // to active.
        activeCheckBox.setSelected( true );
         nameField.requestFocus();
    }

    private
    void onEdit( ActionEvent e )
    {
        mode = 4;
        refreshButtons();
    }

    private
    void onDelete( ActionEvent e )
    {
        // If the user declines, nothing changes.
        if ( !reutil.UtilI.confirm( this, "Está seguro de eliminarlo?" ) )
            return;

        try
        {
            // Delete is enabled only in mode 2, so contact is the one currently loaded. On
            // failure, the form and mode stay as they were.
            facturacion.app.AppContext.DataAccess.deleteContact(  facturacion.app.AppContext.Session, contact.id  );
        }
        catch ( Exception ex )
        {
            reutil.UtilI.showError( this, ex );
            return;
        }

        // After a successful delete, the form is cleared and the dialog returns to the empty
        // state.
        loadContact( -1 );
        mode = 1;
        refreshButtons();
    }

    private
    void onCancel( ActionEvent e )
    {
        // Cancelling an edit reloads the stored values and discards the typed changes. Cancelling
        // an add clears the form. For example, if an edit of id 7 is cancelled and the reload of
        // id 7 fails, the dialog ends in mode 1 with a blank form.
        if ( mode == 4 )
        {
            loadContact(  contact.id  );
            mode = loadFailed ? 1 : 2;
        }
        else
        {
            loadContact( -1 );
            mode = 1;
        }

        refreshButtons();
    }

    private
    void onSave( ActionEvent e )
    {
        // Pending edits are committed first so the getText calls below see what the user typed.
        reutil.UtilI.commitEdits(this);

        // Only an empty name is rejected; a name made of spaces passes.
        if (  nameField.getText().length() == 0  )
        {
            reutil.UtilI.showWarning( this, "Debe indicar el nombre" );
            return;
        }

		// Validate email field
		if (  emailField.getText().length() != 0	&&
			  !reutil.Validador.esEmail(  emailField.getText()  )
		   )
		{
            // The e-mail is optional, but when it is present it must pass
            // reutil.Validador.esEmail.
            reutil.UtilI.showWarning( this, "El e-mail no es correcto" );
			return;
		}

        // The default is active (0), and it becomes 1 when the box is unticked.
        contact.status = 0;
        if ( activeCheckBox.isSelected() == false )
            contact.status = 1;

         contact.name = nameField.getText();
        contact.phone1 = phone1Field.getText();
        contact.phone2 = phone2Field.getText();
		contact.fax = faxField.getText();
		contact.cell = cellField.getText();
		contact.email = emailField.getText();
        contact.notes = reutil.Util.formatear( notesArea.getText() );

        try
        {
            // An insert returns the new id. It is stored on the contact so that a later edit,
            // cancel or delete in mode 2 targets the new record.
            if ( mode == 3 )
                contact.id = facturacion.app.AppContext.DataAccess.insertContact( facturacion.app.AppContext.Session, contact );
            else
                facturacion.app.AppContext.DataAccess.updateContact( facturacion.app.AppContext.Session, contact );
        }
        catch ( Exception ex )
        {
            // On failure the mode is unchanged, so the user can correct the fields and save again.
            // The contact object already holds the new values.
            reutil.UtilI.showError( this, ex );
            return;
        }

        // result is set only after the insert or update succeeds.
        result = contact;

        // With newOnOpen set, this mode change makes refreshButtons close the dialog.
        mode = 2;
        refreshButtons();
    }

    /**
     * Get the last saved Contact, or null if none was saved
     */
    public
    Object getResult() { return result; }

    private
    void closeDialog( WindowEvent e )
    {
        // The dialog is hidden and disposed without saving; result keeps whatever the last
        // successful save stored.
        setVisible( false );
        dispose();
    }
}
