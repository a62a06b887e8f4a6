/*
 * Creates, shows, edits and deletes a CashTransfer of bank-transfer type that moves an amount
 * between two bank accounts. A mode field (idle, view, new, edit) decides what updateButtons
 * enables, and each action handler sets the mode and then calls it. Records are read, inserted,
 * updated and deleted through AppContext.CatalogService, while accounts and bank names come from
 * AppContext.DataAccess. The pick buttons write account codes and the date straight into the
 * transfer object, and saveTransfer copies the typed reference, amount and observation into it
 * before validating and storing.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.BankAccount;
import facturacion.ent.CashTransfer;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;

/**
 * Transferencia interna de fondos entre cuentas bancarias
 */
public class TransferDialog3 
        extends JDialog 
        implements ActionListener, WindowListener
{
    // Estado inicial, sin registro
    private static int MODE_IDLE = 1;
    // Registro mostrado, campos deshabilitados
    private static int MODE_VIEW = 2;
    // Alta de un nuevo registro
    private static int MODE_NEW = 3;
    // Modificacion del registro mostrado
    private static int MODE_EDIT = 4;

    /**
     * Opening from a frame starts with a new blank transfer.
     */
    public TransferDialog3( JFrame frame, boolean modal )
    {
        super( frame, modal );
        initialize( -1 );
    } //TransferDialog3

    /**
     * Opening from a dialog loads the given code; passing -1 behaves like the frame constructor.
     */
    public TransferDialog3( JDialog dialog, boolean modal, int transferCode )
    {
        super( dialog, modal );
        initialize( transferCode );
    } //TransferDialog3

    private void initialize(
            int transferCode )
    {
        // The controls must exist before loading, because both branches write into them.
        buildUi();
        if ( transferCode == -1 )
            newTransfer();
        else
        {
            loadTransfer( transferCode );
            // A failed load leaves transfer null, so the dialog opens idle with only Agregar
            // usable.
            mode = transfer != null ? MODE_VIEW : MODE_IDLE;
            updateButtons();
        }
        UtilI.showWindow( this );
    } //initialize

    /**
     * Code -1 replaces the record with an empty CashTransfer and clears the fields. Any other code
     * is fetched from the catalog service; on a fetch error the message is shown and the previous
     * transfer and fields stay as they were.
     */
    private void loadTransfer( int code )
    {
        if ( code == -1 )
        {
            transfer = new CashTransfer();
            UtilI.clearFields( this, true );
            return;
        }

        try
        {
            transfer = facturacion.app.AppContext.CatalogService.getTransfer( AppContext.Session, code );
        }
        catch ( Exception e )
        {
            UtilI.showError( this, e );
            return;
        }
        populateFields();
    } //loadTransfer

    private void populateFields()
    {
        BankAccount originAccount;
        String accountOrigBankName;

        BankAccount destinationAccount;
        String accountDestBankName;

        // Both accounts and both bank names are resolved before any field is written, so one
        // lookup error leaves the whole form unchanged.
        try
        {
            originAccount = AppContext.DataAccess.getBankAccount( AppContext.Session, transfer.originAccount );
            accountOrigBankName = AppContext.DataAccess.
                getBankName( AppContext.Session, originAccount.bankCode );

            destinationAccount = AppContext.DataAccess.getBankAccount( AppContext.Session, transfer.destinationAccount );
            accountDestBankName = AppContext.DataAccess.
                getBankName( AppContext.Session, destinationAccount.bankCode );

        }
        catch ( Exception e )
        {
            UtilI.showError( this, e );
            return;
        }
        originField.setText( accountOrigBankName + " - " + originAccount.number );
        destinationField.setText( accountDestBankName + " - " + destinationAccount.number );

        // numberField holds the date because it sits at row 18 beside the Fecha label, while
        // referenceField sits beside the Número label.
        numberField.setText( transfer.date+"" );
        referenceField.setText( "" );
        // A transfer number of zero means no reference and shows as an empty field.
        if ( transfer.transferNumber > 0 )
            referenceField.setText( transfer.transferNumber+"" );
        amountField.setText( transfer.amount+"" );
        observationField.setText( transfer.observation );
    } //populateFields

    /**
     * The origin, destination and date fields are never editable. In new or edit mode their values
     * change only through the "..." pick buttons.
     */
    private void updateButtons()
    {
        addButton.setEnabled( mode == MODE_VIEW || mode == MODE_IDLE );
        saveButton.setEnabled( mode == MODE_NEW || mode == MODE_EDIT );
        cancelButton.setEnabled( mode == MODE_NEW || mode == MODE_EDIT );
        editButton.setEnabled( mode == MODE_VIEW );
        deleteButton.setEnabled( mode == MODE_VIEW );
        originPickButton.setEnabled( mode == MODE_NEW || mode == MODE_EDIT );
        destinationPickButton.setEnabled( mode == MODE_NEW || mode == MODE_EDIT );
        numberPickButton.setEnabled( mode == MODE_NEW || mode == MODE_EDIT );
        referenceField.setEditable( mode == MODE_NEW || mode == MODE_EDIT );

        amountField.setEditable( mode == MODE_NEW || mode == MODE_EDIT );
        observationField.setEditable( mode == MODE_NEW || mode == MODE_EDIT );

        // The permission check runs last so it overrides the mode: when Permiso.ok(450) is false,
        // edit and delete stay disabled even in view mode.
        if ( !Permiso.ok( 450 ) )
        {
            editButton.setEnabled( false );
            deleteButton.setEnabled( false );
        }
    } //updateButtons

    /**
     * Construye los controles del formulario
     */
    private void buildUi()
    {
        buttonGroup = new ButtonGroup();
        contentPanel = new JPanel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        numberPickButton = new JButton();
        amountLabel = new JLabel();
        currencyLabel = new JLabel();
        amountField = new JTextField();
        observationField = new JTextField();
        observationLabel = new JLabel();
        dateLabel = new JLabel();
        referenceField = new JTextField();
        buttonPanel = new JPanel();
        addButton = new JButton();
        deleteButton = new JButton();
        editButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        originLabel = new JLabel();
        originField = new JTextField();
        originPickButton = new JButton();
        destinationLabel = new JLabel();
        destinationField = new JTextField();
        destinationPickButton = new JButton();
        optionalLabel = new JLabel();

        //---- [this] ----
        setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        setTitle( "Transferencia interna entre Bancos" );
        // Besides DISPOSE_ON_CLOSE, closing the window also goes through windowClosing, which
        // hides and disposes the dialog via onClose.
        addWindowListener( this );

        // Every control is placed by x, y, width and height, where -1 keeps the preferred size.
        getContentPane().setLayout( new AbsoluteLayout() );

        //---- contentPanel ----
        contentPanel.setLayout( new AbsoluteLayout() );

        numberLabel.setText( "N\u00famero" );
        contentPanel.add( numberLabel, new AbsoluteConstraints( 18, 45, -1, -1 ) );

        numberField.setEditable( false );
        contentPanel.add( numberField, new AbsoluteConstraints( 117, 18, 90, -1 ) );

        numberPickButton.setText( "..." );
        numberPickButton.addActionListener( this );
        contentPanel.add( numberPickButton, new AbsoluteConstraints( 207, 18, -1, -1 ) );

        amountLabel.setText( "Monto" );
        contentPanel.add( amountLabel, new AbsoluteConstraints( 18, 126, -1, -1 ) );

        currencyLabel.setText( "$" );
        contentPanel.add( currencyLabel, new AbsoluteConstraints( 108, 126, -1, -1 ) );

        amountField.addActionListener( this );
        contentPanel.add( amountField, new AbsoluteConstraints( 117, 126, 90, -1 ) );

        observationField.addActionListener( this );
        contentPanel.add( observationField, new AbsoluteConstraints( 117, 153, 234, -1 ) );

        observationLabel.setText( "Observaci\u00f3n" );
        contentPanel.add( observationLabel, new AbsoluteConstraints( 18, 153, -1, -1 ) );

        dateLabel.setText( "Fecha" );
        contentPanel.add( dateLabel, new AbsoluteConstraints( 18, 18, -1, -1 ) );

        referenceField.addActionListener( this );
        contentPanel.add( referenceField, new AbsoluteConstraints( 117, 45, 90, -1 ) );

        //======== buttonPanel ========
        
        addButton.setText( "Agregar" );
        addButton.addActionListener( this );
        buttonPanel.add( addButton );

        deleteButton.setText( "Eliminar" );
        deleteButton.addActionListener( this );
        buttonPanel.add( deleteButton );

        editButton.setText( "Modificar" );
        editButton.addActionListener( this );
        buttonPanel.add( editButton );

        saveButton.setText( "Guardar" );
        saveButton.addActionListener( this );
        buttonPanel.add( saveButton );

        cancelButton.setText( "Cancelar" );
        cancelButton.addActionListener( this );
        buttonPanel.add( cancelButton );

        // The button row spans the full 468-pixel width below the fields.
        contentPanel.add( buttonPanel, new AbsoluteConstraints( 0, 198, 468, 36 ) );

        originLabel.setText( "Cuenta origen" );
        contentPanel.add( originLabel, new AbsoluteConstraints( 18, 72, -1, -1 ) );

        originField.setEditable( false );
        contentPanel.add( originField, new AbsoluteConstraints( 117, 72, 189, -1 ) );

        originPickButton.setText( "..." );
        originPickButton.addActionListener( this );
        contentPanel.add( originPickButton, new AbsoluteConstraints( 306, 72, -1, -1 ) );

        destinationLabel.setText( "Cuenta destino" );
        contentPanel.add( destinationLabel, new AbsoluteConstraints( 18, 99, -1, -1 ) );

        destinationField.setEditable( false );
        contentPanel.add( destinationField, new AbsoluteConstraints( 117, 99, 189, -1 ) );

        destinationPickButton.setText( "..." );
        destinationPickButton.addActionListener( this );
        contentPanel.add( destinationPickButton, new AbsoluteConstraints( 306, 99, -1, -1 ) );

        optionalLabel.setText( "(opcional)" );
        contentPanel.add( optionalLabel, new AbsoluteConstraints( 207, 45, -1, -1 ) );

        getContentPane().add( contentPanel, new AbsoluteConstraints( 0, 0, 468, 243 ) );

        pack();
    } //buildUi

    /**
     * Manejador de eventos
     */
    public void actionPerformed( ActionEvent event )
    {
        // Enter in the amount or observation field saves, and Enter in the reference field opens
        // the origin picker. This gives a keyboard path of reference, origin, destination, amount,
        // then save.
        if ( event.getSource() == numberPickButton )
            onPickNumber( event );
        else if ( event.getSource() == amountField )
            onAmountEnter( event );
        else if ( event.getSource() == observationField )
            onObservationEnter( event );
        else if ( event.getSource() == addButton )
            onAdd( event );
        else if ( event.getSource() == deleteButton )
            onDelete( event );
        else if ( event.getSource() == editButton )
            onEdit( event );
        else if ( event.getSource() == saveButton )
            onSave( event );
        else if ( event.getSource() == cancelButton )
            onCancel( event );
        else if ( event.getSource() == originPickButton )
            onPickOrigin( event );
        else if ( event.getSource() == destinationPickButton )
            onPickDestination( event );
        else if ( event.getSource() == referenceField )
            onReferenceEnter( event );
    } //actionPerformed

    public void windowActivated( WindowEvent event )
    {
    } //windowActivated

    public void windowClosed( WindowEvent event )
    {
    } //windowClosed

    public void windowClosing( WindowEvent event )
    {
        if ( event.getSource() == this )
            onClose( event );
    } //windowClosing

    public void windowDeactivated( WindowEvent event )
    {
    } //windowDeactivated

    public void windowDeiconified( WindowEvent event )
    {
    } //windowDeiconified

    public void windowIconified( WindowEvent event )
    {
    } //windowIconified

    public void windowOpened( WindowEvent event )
    {
    } //windowOpened

    private void onAdd( ActionEvent event )
    {
        newTransfer();
    } //onAdd

    private void newTransfer()
    {
        // loadTransfer(-1) must run first because it replaces the transfer object that the type
        // and today's date are then written into.
        loadTransfer( -1 );
        transfer.type = CashTransfer.TYPE_BANK_TRANSFER;
        transfer.date = new Fecha();
        numberField.setText( transfer.date+"" );
        mode = MODE_NEW;
        updateButtons();
        referenceField.requestFocus();
    } //newTransfer

    private void onCancel( ActionEvent event )
    {
        // Cancelling a new record discards it. Cancelling an edit reloads the stored record by
        // code, dropping any accounts, date or values changed in memory.
        if ( mode == MODE_NEW )
        {
            loadTransfer( -1 );
            mode = MODE_IDLE;
        }
        else
        {
            loadTransfer( transfer.code );
            mode = MODE_VIEW;
        }
        updateButtons();
    } //onCancel

    private void onEdit( ActionEvent event )
    {
        // Editing only unlocks the fields; nothing is stored until Guardar or Enter in the amount
        // or observation field.
        mode = MODE_EDIT;
        updateButtons();
    } //onEdit

    private void onDelete( ActionEvent event )
    {
        // The dialog closes only after the catalog service deletes the record; on an error it
        // stays open in view mode.
        if ( !UtilI.confirm( this, "Está seguro de eliminarlo?" ) )
            return;

        try
        {
            AppContext.CatalogService.deleteTransfer( AppContext.Session, transfer.code );
        }
        catch ( Exception e )
        {
            UtilI.showError( this, e );
            return;
        }
        setVisible( false );
        dispose();
    } //onDelete

    private void onPickNumber( ActionEvent event )
    {
        VObtFecha picker = new VObtFecha( this, true, transfer.date );
        // A null result means the picker closed without a choice, so the date stays as it was.
        if ( picker.get() == null )
            return;
        transfer.date = picker.get();
        numberField.setText( transfer.date+"" );
        // Focus returns to the reference field, where Enter continues to the origin picker.
        referenceField.requestFocus();
    } //onPickNumber

    private void onSave( ActionEvent event )
    {
        saveTransfer();
    } //onSave

    private void saveTransfer()
    {
        // Saves are ignored outside new and edit mode. This matters because Enter in the amount
        // and observation fields reaches here in any mode.
        if ( mode != MODE_NEW && mode != MODE_EDIT )
            return;

        UtilI.commitEdits( this );

        // The reference is reset first so that clearing the field removes an earlier number; an
        // empty field stores 0.
        transfer.transferNumber = 0L;
        if ( !referenceField.getText().equals( "" ) )
        {
            if ( !Validador.esLong( referenceField.getText(), 1L ) )
            {
                UtilI.showMessage( this, "Indique un correcto numero de transferencia" );
                return;
            }
            transfer.transferNumber = Util.getLong( referenceField.getText() );
        }

        // Zero is treated as no account chosen; only the pick dialogs set these codes.
        if ( transfer.originAccount == 0 )
        {
            UtilI.showMessage( this, "Indique cuenta de ORIGEN" );
            return;
        }

        if ( transfer.destinationAccount == 0 )
        {
            UtilI.showMessage( this, "Indique cuenta de DESTINO" );
            return;
        }

        // For example, origin and destination both set to code 7 stop the save with a message.
        if ( transfer.originAccount == transfer.destinationAccount )
        {
            UtilI.showMessage( this, "Las cuentas de ORIGEN y DESTINO no pueden ser IGUALES" );
            return;
        }

        // Checks stop at the first failure and keep the current mode. Values already copied into
        // transfer, such as the reference, keep their new contents until a cancel reloads them.
        if ( !Validador.esLong( amountField.getText(), 1L ) )
        {
            UtilI.showMessage( this, "Indique un correcto MONTO" );
            return;
        }
        transfer.amount = Util.getLong( amountField.getText() );

        transfer.observation = observationField.getText();

        try
        {
            // An insert stores the code returned by the service, which later cancel, edit and
            // delete calls rely on.
            if ( mode == MODE_NEW )
                transfer.code = AppContext.CatalogService.insertTransfer( AppContext.Session, transfer );
            else
                AppContext.CatalogService.updateTransfer( AppContext.Session, transfer );
        }
        catch ( Exception e )
        {
            UtilI.showError( this, e );
            return;
        }

        // Only a successful insert or update returns the dialog to view mode.
        mode = MODE_VIEW;
        updateButtons();
    } //saveTransfer

    private void onClose( WindowEvent event )
    {
        setVisible( false );
        dispose();
    } //onClose

    private void onAmountEnter( ActionEvent event )
    {
        saveTransfer();
    } //onAmountEnter

    private void onObservationEnter( ActionEvent event )
    {
        saveTransfer();
    } //onObservationEnter

    /**
     * Elegir cuenta origen
     */
    private void onPickOrigin( ActionEvent event )
    {
        // A null result means the selection was cancelled. The account code and text are written
        // only after the bank name lookup succeeds, so a failed lookup keeps the previous origin.
        AccountSelectDialog dialog = new AccountSelectDialog( this, true, BankAccount.ENTITY_TYPE );
        if ( dialog.getResult() == null )
            return;
        BankAccount account = (BankAccount)dialog.getResult();

        String bankName;
        try
        {
            bankName = AppContext.DataAccess.
                getBankName( AppContext.Session, account.bankCode );
        }
        catch ( Exception e )
        {
            UtilI.showError( this, e );
            return;
        }
        transfer.originAccount = account.code;
        originField.setText( bankName+" - "+account.number );
    } //onPickOrigin

    private void onPickDestination( ActionEvent event )
    {
        // This works the same way as the origin picker, but for the destination account.
        AccountSelectDialog dialog = new AccountSelectDialog( this, true, BankAccount.ENTITY_TYPE );
        if ( dialog.getResult() == null )
            return;
        BankAccount account = (BankAccount)dialog.getResult();

        String bankName;
        try
        {
            bankName = AppContext.DataAccess.
                getBankName( AppContext.Session, account.bankCode );
        }
        catch ( Exception e )
        {
            UtilI.showError( this, e );
            return;
        }
        transfer.destinationAccount = account.code;
        destinationField.setText( bankName+" - "+account.number );
        // Focus moves to the amount to continue the keyboard path toward saving.
        amountField.requestFocus();
    } //onPickDestination

    private void onReferenceEnter( ActionEvent event )
    {
        // Outside new or edit mode, Enter in the reference field does nothing. The null event is
        // never read by onPickOrigin.
        if ( mode != MODE_NEW && mode != MODE_EDIT )
            return;
        onPickOrigin( null );
    } //onReferenceEnter


    private ButtonGroup buttonGroup;
    private JLabel observationLabel;
    private JLabel destinationLabel;
    private JLabel originLabel;
    private JLabel dateLabel;
    private JLabel amountLabel;
    private JLabel currencyLabel;
    private JLabel optionalLabel;
    private JPanel contentPanel;
    private JPanel buttonPanel;
    private JLabel numberLabel;

    private JTextField destinationField;


    /**
     * The record being shown or edited; it is null only when the initial load failed.
     */
    private CashTransfer transfer;
    /**
     * The current mode, compared against the MODE_ constants by updateButtons and every handler.
     */
    private int mode = MODE_IDLE;

    private JButton addButton;
    private JButton cancelButton;
    private JButton destinationPickButton;
    private JButton originPickButton;
    private JTextField originField;
    private JButton deleteButton;
    private JButton numberPickButton;
    private JButton saveButton;
    private JButton editButton;
    private JTextField numberField;
    private JTextField amountField;
    private JTextField referenceField;
    private JTextField observationField;

} //class TransferDialog3
