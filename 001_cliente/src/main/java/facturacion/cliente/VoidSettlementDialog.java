/*
 * Records a document number as void ("nula") for a chosen document type, issue date and branch.
 * The constructor builds the widgets, preselects a branch, a type and a date, then shows the
 * dialog. The intended flow is: type the number, press Enter to pick the date, then press
 * Registrar. The fields issueDate and branch hold the current date and branch; the chooser dialogs
 * update them and register() reads them. Each successful registration clears only the number, so
 * several numbers can be entered in a row with the same date, type and branch.
 */
package facturacion.cliente;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.Sucursal;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.UtilI;

/**
 * Registrar una liquidación nula
 */
public class VoidSettlementDialog extends JDialog implements ActionListener, ItemListener {

    /**
     * Widgets must exist before the preselection steps below touch them, so initComponents() runs
     * first.
     */
    public VoidSettlementDialog( Frame parent, boolean modal ) {
        super( parent, modal );

        initComponents();

        // The plain Liquidación option stays in the button group but is hidden. It can still be
        // selected from code, as the type check below does for DocumentTypes.bV.
        settlementRadio.setVisible( false );

        //preseleccionar sucursal...
        branch = DocumentTypes.defaultBranch;
        branchField.setText( branch.nombre );

        //preseleccionar tipo documento
        int type;
        // If reading the default type throws, the error is shown and the dialog is disposed before
        // it is ever displayed.
        try {
            type = DocumentTypes.bX;
        }
        catch ( Exception e ) {
            UtilI.showError( this, e );
            dispose();
            return;
        }
        // Selects the radio that matches the default type. Any value other than bV or bX falls
        // back to Liquidación-Factura.
        if ( type == DocumentTypes.bV ) settlementRadio.setSelected( true );
        else if ( type == DocumentTypes.bX ) electronicInvoiceRadio.setSelected( true );
        else settlementInvoiceRadio.setSelected( true );

        //preseleccionar fecha
        issueDate = new Fecha();
        // The date field is read-only, so this text and chooseDate() are the only ways it changes.
        dateField.setText( issueDate + "" );

        //preseleccionar text de N
        numberField.requestFocus();

        // Shown only after every preselection and the focus request, so the dialog opens fully
        // filled in.
        UtilI.showWindow( this );
    }

    /**
     * Lays out every widget at fixed pixel positions with AbsoluteLayout, then packs the dialog
     * around the 405x243 content panel.
     */
    private void initComponents() {
        contentPanel = new JPanel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        registerButton = new JButton();
        dateLabel = new JLabel();
        dateField = new JTextField();
        chooseDateButton = new JButton();
        typeLabel = new JLabel();
        settlementRadio = new JRadioButton();
        settlementInvoiceRadio = new JRadioButton();
        electronicInvoiceRadio = new JRadioButton();
        branchLabel = new JLabel();
        branchField = new JTextField();
        chooseBranchButton = new JButton();

        typeGroup = new ButtonGroup();

        setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
        setTitle( "Registro de Liquidación Nula" );
        getContentPane().setLayout( new org.netbeans.lib.awtextra.AbsoluteLayout() );
        contentPanel.setLayout( new org.netbeans.lib.awtextra.AbsoluteLayout() );

        numberLabel.setText( "N\u00famero" );
        contentPanel.add( numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 108, -1, -1 ) );

        numberField.setHorizontalAlignment( javax.swing.SwingConstants.RIGHT );
        // Pressing Enter in the number field fires this listener, which goes on to the date
        // chooser.
        numberField.addActionListener( this );
        contentPanel.add( numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints( 126, 108, 90, -1 ) );

        registerButton.setText( "Registrar" );
        registerButton.addActionListener( this );
        contentPanel.add( registerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints( 162, 207, -1, -1 ) );

        dateLabel.setText( "Fecha Emisi\u00f3n" );
        contentPanel.add( dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 135, -1, -1 ) );

        dateField.setEditable( false );
        dateField.setHorizontalAlignment( javax.swing.SwingConstants.RIGHT );
        contentPanel.add( dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints( 126, 135, 90, -1 ) );

        chooseDateButton.setText( "..." );
        chooseDateButton.addActionListener( this );
        contentPanel.add( chooseDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints( 216, 135, -1, -1 ) );

        typeLabel.setText( "TIPO de documento :" );
        typeLabel.setVerticalAlignment( javax.swing.SwingConstants.TOP );
        typeLabel.setVerticalTextPosition( javax.swing.SwingConstants.TOP );
        contentPanel.add( typeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 18, -1, -1 ) );

        typeGroup.add( settlementRadio );
        settlementRadio.setText( "Liquidaci\u00f3n" );
        // Only this radio and Liquidación-Factura get item listeners, and itemStateChanged()
        // dispatches only those two.
        settlementRadio.addItemListener( this );
        contentPanel.add( settlementRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints( 54, 72, -1, -1 ) );

        typeGroup.add( settlementInvoiceRadio );
        settlementInvoiceRadio.setText( "Liquidaci\u00f3n-Factura" );
        settlementInvoiceRadio.addItemListener( this );
        contentPanel.add( settlementInvoiceRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints( 54, 45, -1, -1 ) );

        typeGroup.add( electronicInvoiceRadio );
        // Selected here as the initial state. The constructor may then replace it with the radio
        // that matches the default type.
        electronicInvoiceRadio.setSelected( true );
        electronicInvoiceRadio.setText( "Liquidaci\u00f3n-Factura Electr\u00f3nica" );
        contentPanel.add( electronicInvoiceRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints( 198, 45, -1, -1 ) );

        branchLabel.setText( "Sucursal" );
        contentPanel.add( branchLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints( 18, 162, -1, -1 ) );

        branchField.setEditable( false );
        contentPanel.add( branchField, new org.netbeans.lib.awtextra.AbsoluteConstraints( 126, 162, 162, -1 ) );

        chooseBranchButton.setText( "..." );
        chooseBranchButton.addActionListener( this );
        contentPanel.add( chooseBranchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints( 288, 162, -1, -1 ) );

        getContentPane().add( contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints( 0, 0, 405, 243 ) );

        pack();
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        // One listener serves all four action sources. The event source picks the handler, and
        // unknown sources are ignored.
        if ( e.getSource() == numberField ) onNumberFieldAction( e );
        else if ( e.getSource() == registerButton ) register( e );
        else if ( e.getSource() == chooseDateButton ) chooseDate( e );
        else if ( e.getSource() == chooseBranchButton ) chooseBranch( e );
    }

    @Override
    public void itemStateChanged( ItemEvent e ) {
        if ( e.getSource() == settlementRadio ) onSettlementToggled( e );
        else if ( e.getSource() == settlementInvoiceRadio ) onInvoiceToggled( e );
    }

    private void onNumberFieldAction( ActionEvent e ) {
        // Reuses the date chooser, so Enter on the number moves the user straight to the date.
        chooseDate( null );
    }

    private void chooseDate( ActionEvent e ) {
        VObtFecha dlg = new VObtFecha( this, true, issueDate );

        // A null result means no date was chosen. The previous issueDate and field text are kept.
        if ( dlg.get() == null ) return;

        issueDate = dlg.get();
        dateField.setText( issueDate + "" );

        // Focus moves to Registrar, so one more Enter after the date completes the entry.
        registerButton.requestFocus();
    }

    private void register( ActionEvent e ) {
        // Rejects text that Validador.esInt does not accept, so the Integer.parseInt call below
        // runs only after this check passes.
        if ( !Validador.esInt( numberField.getText(), 1 ) ) {
            UtilI.showError( this, "Ingrese un número de liquidación-factura." );
            return;
        }
        // issueDate starts as null in its field declaration, so this check stops register() if no
        // date has been set.
        if ( issueDate == null ) {
            UtilI.showError( this, "Ingrese una fecha." );
            return;
        }

        //preocesar
        int tipo, numero;
        numero = Integer.parseInt( numberField.getText() );
        // Starts from bV and is overwritten by whichever visible radio is selected. bV is sent
        // only when neither of those two is selected.
        tipo = DocumentTypes.bV; //default
        if ( settlementInvoiceRadio.isSelected() ) tipo = DocumentTypes.bW;
        else if ( electronicInvoiceRadio.isSelected() ) tipo = DocumentTypes.bX;

        try {
            // Sends the number, type code, date and branch id to DataAccess, with 0 as the last
            // argument. On an exception the error is shown and every input is left as typed for
            // retry.
            AppContext.DataAccess.registerNullInvoice( AppContext.Session, numero, tipo, issueDate, branch.id, 0 );
        }
        catch ( Exception ex ) {
            UtilI.showError( this, ex );
            return;
        }
        // The message names the type through DocumentTypes.getNombre(tipo), so it always matches
        // the code that was sent, not the radio label.
        UtilI.showMessage( this, "Se ha registrado la " + DocumentTypes.getNombre( tipo ) + " " + numero + " como NULA." );

        //dejar preparado para el próximo ingreso
        numberField.setText( "" );
        // Date, type and branch stay as they are. Only the number is cleared and refocused for the
        // next entry.
        numberField.requestFocus();
    }

    //al seleccionar el tipo, devolver el foco al número
    private void onSettlementToggled( ItemEvent e ) {
        if ( settlementRadio.isSelected() ) numberField.requestFocus();
    }

    private void onInvoiceToggled( ItemEvent e ) {
        if ( settlementInvoiceRadio.isSelected() ) numberField.requestFocus();
    }

    private void chooseBranch( ActionEvent e ) {
        SeleccionSucursalDialog dlg = new SeleccionSucursalDialog( this, true );

        // A null result means the branch chooser returned nothing. The current branch and its
        // displayed name are kept.
        if ( dlg.obtenerSucursal() == null ) return;

        branch = (Sucursal)dlg.obtenerSucursal();
        branchField.setText( branch.nombre );
    }

    /**
     * Shared between the choosers, which replace these values, and register(), which reads them.
     * branch comes from DocumentTypes.defaultBranch in the constructor.
     */
    private Fecha issueDate = null;
    private Sucursal branch = null;

    //botones y campos de datos
    private JButton chooseDateButton;
    private ButtonGroup typeGroup;
    private JButton registerButton;
    private JButton chooseBranchButton;
    private JLabel numberLabel;
    private JLabel dateLabel;
    private JLabel typeLabel;
    private JLabel branchLabel;
    private JPanel contentPanel;
    private JRadioButton settlementInvoiceRadio;
    private JRadioButton electronicInvoiceRadio;
    private JRadioButton settlementRadio;
    private JTextField dateField;
    private JTextField numberField;
    private JTextField branchField;
}
