/*
 * Shows and edits the purchase-order settings held in a PurchaseOrderConfig fetched through
 * AppContext.DataAccess for the current session. The constructor builds the Swing components,
 * takes out tabs that are not to be shown and loads the settings. loadConfig copies the config
 * into the controls and the three employee tables, then switches to read mode. The dialog listens
 * to its own buttons and tables and sends each event by source to a private handler. Add and
 * delete handlers change the config's employee-id lists in place, save sends everything in one
 * call, and cancel discards changes by fetching the config again.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Employee;
import facturacion.ent.PurchaseOrderConfig;
import reutil.CuentaEmail;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class PurchaseOrderOptionsDialog extends JDialog implements ActionListener, KeyListener, MouseListener
{
    /**
     * Starts at Create until loadConfig succeeds. updateControls compares only against Read and
     * Edit, so in Create every guarded control is locked, including the Modify button.
     */
    private int mode=Create;
    /**
     * Settings from the last successful fetch. The three notify lists and emailAccountId are
     * changed directly by the handlers, and each list's order matches the rows of its table.
     */
    private PurchaseOrderConfig config;
	/**
	 * Order matters here: initComponents must create every component before tabs are removed and
	 * before loadConfig writes into the fields. If loading fails, the dialog is disposed and the
	 * constructor returns without showing it.
	 */
	public PurchaseOrderOptionsDialog(JFrame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
        // The email tab is removed from the tab set, but loadConfig still fills its fields and
        // save still sends their contents.
        optionsTabs.remove(emailPanel);
        allowSignatureEditCheck.setVisible(false);
        allowObservationsCheck.setVisible(false);
        allowSubjectTextCheck.setVisible(false);
        // The print-mode tab stays only when AppContext.printModeEnabled is set. Its radio buttons
        // are still loaded and saved either way.
        if(!AppContext.printModeEnabled)
            optionsTabs.remove(printModePanel);
        if(!loadConfig())
        {
            dispose();
            return;
        }
        UtilI.showWindow(this);
	}
    /**
     * Returns false only when the fetch throws; the error is shown and no control is touched. On
     * success it replaces config, refills every control and table, and leaves the dialog in Read
     * mode.
     */
    private boolean loadConfig()
    {
        try
        {
            config=AppContext.DataAccess.getPurchaseOrderConfig(AppContext.Session);
        }
        catch(Exception e)
        {
            UtilI.showError(this, e);
            return false;
        }
        folioStartField.setText(""+config.folioStart);
        folioIncrementField.setText(""+config.folioIncrement);
        // A stored printMode of 1 selects PARCIAL, and any other value selects TOTAL. Save writes
        // 1 for PARCIAL and 0 for TOTAL, so a stored 3 comes back as 0 after a save.
        if(config.printMode==1)
            partialRadio.setSelected(true);
        else
            totalRadio.setSelected(true);
        // Each flag is checked only when it equals exactly 1. A stored 2 shows unchecked and is
        // saved back as 0.
        revisionCheck.setSelected(config.revisionNumber==1);
        otherCurrencyCheck.setSelected(config.otherCurrency==1);
        requireCurrencyCheck.setSelected(config.requireCurrency==1);
        // The tables are filled from config's lists, so they must load after config has been
        // replaced above.
        loadUnapprovedTable();
        loadApprovedTable();
        loadUserApprovedTable();
        emailAccountField.setText(config.emailAccountName);
        headerArea.setText(Util.formatear(config.messageHeader));
        signatureArea.setText(Util.formatear(config.messageSignature));
        replyToField.setText(config.replyTo);
        // Read is set last so the controls are locked only after every value is in place. This
        // applies both on first load and when cancel reloads.
        mode=Read;
        updateControls();
        return true;
    }
    /**
     * Derives every control's enabled or editable state from mode and the current email account.
     * In Edit, the general fields and add buttons open while Modify is disabled; in Read, only
     * Modify is enabled.
     */
    private void updateControls()
    {
        folioStartField.setEditable(mode==Edit);
        folioIncrementField.setEditable(mode==Edit);
        partialRadio.setEnabled(mode==Edit);
        totalRadio.setEnabled(mode==Edit);
        revisionCheck.setEnabled(mode==Edit);
        otherCurrencyCheck.setEnabled(mode==Edit);
        requireCurrencyCheck.setEnabled(mode==Edit);
        addUnapprovedButton.setEnabled(mode==Edit);
        addApprovedButton.setEnabled(mode==Edit);
        addUserApprovedButton.setEnabled(mode==Edit);
        selectEmailAccountButton.setEnabled(mode==Edit);
        // The email controls that depend on an account also need emailAccountId > 0. For example,
        // in Edit with id 0, the select button is enabled but the clear button, header, signature
        // and reply-to are locked. Once a selection sets the id to 7, all of them unlock.
        clearEmailAccountButton.setEnabled(mode==Edit && config.emailAccountId>0);
        headerArea.setEditable(mode==Edit && config.emailAccountId>0);
        signatureArea.setEditable(mode==Edit && config.emailAccountId>0);
        replyToField.setEditable(mode==Edit && config.emailAccountId>0);
        modifyButton.setEnabled(mode==Read);
        saveButton.setEnabled(mode==Edit);
        cancelButton.setEnabled(mode==Edit);
    }
    /**
     * Builds all components with fixed pixel positions and wires the dialog itself as the listener
     * for its buttons and tables. The tables get placeholder models here, which the load methods
     * replace.
     */
    private void initComponents()
    {
        printModeGroup=new ButtonGroup();
        mainPanel=new JPanel();
        buttonPanel=new JPanel();
        modifyButton=new JButton();
        saveButton=new JButton();
        cancelButton=new JButton();
        optionsTabs=new JTabbedPane();
        printModePanel=new JPanel();
        printModeLabel=new JLabel();
        totalRadio=new JRadioButton();
        partialRadio=new JRadioButton();
        totalInfoLabel1=new JLabel();
        totalInfoLabel2=new JLabel();
        partialInfoLabel1=new JLabel();
        partialInfoLabel2=new JLabel();
        totalBulletLabel=new JLabel();
        partialBulletLabel=new JLabel();
        folioPanel=new JPanel();
        folioTruncPanel=new JPanel();
        folioStartLabel=new JLabel();
        folioIncrementLabel=new JLabel();
        folioStartField=new JTextField();
        folioIncrementField=new JTextField();
        revisionInfoLabel1=new JLabel();
        revisionCheck=new JCheckBox();
        revisionInfoLabel2=new JLabel();
        revisionInfoLabel3=new JLabel();
        otherPanel=new JPanel();
        otherCurrencyCheck=new JCheckBox();
        requireCurrencyCheck=new JCheckBox();
        noticesPanel=new JPanel();
        noticesLabel=new JLabel();
        noticesTabs=new JTabbedPane();
        unapprovedPanel=new JPanel();
        unapprovedScroll=new JScrollPane();
        unapprovedTable=new JTable();
        unapprovedButtonPanel=new JPanel();
        addUnapprovedButton=new JButton();
        approvedPanel=new JPanel();
        approvedScroll=new JScrollPane();
        approvedTable=new JTable();
        approvedButtonPanel=new JPanel();
        addApprovedButton=new JButton();
        userApprovedPanel=new JPanel();
        userApprovedScroll=new JScrollPane();
        userApprovedTable=new JTable();
        userApprovedButtonPanel=new JPanel();
        addUserApprovedButton=new JButton();
        emailPanel=new JPanel();
        emailInfoLabel1=new JLabel();
        emailInfoLabel2=new JLabel();
        emailAccountField=new JTextField();
        selectEmailAccountButton=new JButton();
        allowSignatureEditCheck=new JCheckBox();
        allowObservationsCheck=new JCheckBox();
        allowSubjectTextCheck=new JCheckBox();
        clearEmailAccountButton=new JButton();
        replyToLabel=new JLabel();
        replyToField=new JTextField();
        messagePanel=new JPanel();
        messageTabs=new JTabbedPane();
        headerScroll=new JScrollPane();
        headerArea=new JTextArea();
        signatureScroll=new JScrollPane();
        signatureArea=new JTextArea();
        // Closing the window disposes it without saving, so edits not yet saved are lost.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opciones sobre \u00d3rdenes de Compra");
        // AbsoluteLayout places each child at the x, y, width, height given in its constraints; a
        // width or height of -1 uses the component's preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));
        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);
        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        // The button row sits at y 324, just below the options tabs, which end at height 315.
        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 324, 306, 36));
        printModePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        printModeLabel.setText("Indique la modalidad de impresi\u00f3n");
        printModePanel.add(printModeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));
        // Sharing one ButtonGroup keeps TOTAL and PARCIAL mutually exclusive. Save reads only
        // partialRadio, so any state other than PARCIAL is saved as TOTAL.
        printModeGroup.add(totalRadio);
        totalRadio.setText("TOTAL");
        totalRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        totalRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        printModePanel.add(totalRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 63, -1, -1));
        printModeGroup.add(partialRadio);
        partialRadio.setText("PARCIAL");
        partialRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        partialRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        printModePanel.add(partialRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 63, -1, -1));
        totalInfoLabel1.setText("La impresi\u00f3n total imprime todo el contenido del documento,");
        printModePanel.add(totalInfoLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));
        totalInfoLabel2.setText("incluyendo datos y formato.");
        printModePanel.add(totalInfoLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 135, -1, -1));
        partialInfoLabel1.setText("La impresi\u00f3n parcial s\u00f3lo imprime s\u00f3lo los datos,");
        printModePanel.add(partialInfoLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 162, -1, -1));
        partialInfoLabel2.setText("de forma similar a las facturas, por ejemplo.");
        printModePanel.add(partialInfoLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 180, -1, -1));
        totalBulletLabel.setText("*");
        printModePanel.add(totalBulletLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));
        partialBulletLabel.setText("*");
        printModePanel.add(partialBulletLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 162, -1, -1));
        optionsTabs.addTab("Modalidad Impresi\u00f3n", printModePanel);
        folioPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        folioTruncPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Truncado de Folio", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        folioTruncPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        folioStartLabel.setText("Inicio de Numeraci\u00f3n");
        folioTruncPanel.add(folioStartLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));
        folioIncrementLabel.setText("Incremento");
        folioTruncPanel.add(folioIncrementLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));
        folioStartField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        folioTruncPanel.add(folioStartField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 36, 54, -1));
        folioIncrementField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        folioTruncPanel.add(folioIncrementField, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 63, 54, -1));
        folioPanel.add(folioTruncPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 45, 261, 99));
        revisionInfoLabel1.setText("Esto significa que, en el m\u00f3dulo de emisi\u00f3n de Ordenes,");
        folioPanel.add(revisionInfoLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 207, -1, -1));
        revisionCheck.setText("Usar N\u00b0 de Revisi\u00f3n");
        folioPanel.add(revisionCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 180, -1, -1));
        revisionInfoLabel2.setText("si usa la opci\u00f3n que permite hacerla a partir de otra orden");
        folioPanel.add(revisionInfoLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 225, -1, -1));
        revisionInfoLabel3.setText("para modificar, quedar\u00e1 registro de como estaba antes.");
        folioPanel.add(revisionInfoLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 243, -1, -1));
        optionsTabs.addTab("Folio", folioPanel);
        otherPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        otherCurrencyCheck.setText("Dar opci\u00f3n de usar otro tipo de moneda.");
        otherPanel.add(otherCurrencyCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 90, -1, -1));
        requireCurrencyCheck.setText("Obligar a usuario a especificar la moneda.");
        otherPanel.add(requireCurrencyCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(63, 117, -1, -1));
        optionsTabs.addTab("Otros", otherPanel);
        noticesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        noticesLabel.setText("Notificaci\u00f3n a Usuarios mediante Mensaje, de:");
        noticesPanel.add(noticesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        unapprovedPanel.setLayout(new java.awt.BorderLayout());
        // This 4x4 model of nulls is only a placeholder; loadUnapprovedTable replaces the contents
        // through UtilI.fillTable during loadConfig.
        unapprovedTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        // Mouse and key events from all three tables come to this dialog and are told apart by
        // source in mouseClicked and keyPressed.
        unapprovedTable.addMouseListener(this);
        unapprovedTable.addKeyListener(this);
        unapprovedScroll.setViewportView(unapprovedTable);
        unapprovedPanel.add(unapprovedScroll, java.awt.BorderLayout.CENTER);
        unapprovedButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));
        addUnapprovedButton.setText("Agregar");
        addUnapprovedButton.addActionListener(this);
        unapprovedButtonPanel.add(addUnapprovedButton);
        unapprovedPanel.add(unapprovedButtonPanel, java.awt.BorderLayout.SOUTH);
        noticesTabs.addTab("Orden de Compra sin Aprobar", unapprovedPanel);
        approvedPanel.setLayout(new java.awt.BorderLayout());
        approvedTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        approvedTable.addMouseListener(this);
        approvedTable.addKeyListener(this);
        approvedScroll.setViewportView(approvedTable);
        approvedPanel.add(approvedScroll, java.awt.BorderLayout.CENTER);
        approvedButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));
        addApprovedButton.setText("Agregar");
        addApprovedButton.addActionListener(this);
        approvedButtonPanel.add(addApprovedButton);
        approvedPanel.add(approvedButtonPanel, java.awt.BorderLayout.SOUTH);
        noticesTabs.addTab("Orden de Compra Aprobada", approvedPanel);
        userApprovedPanel.setLayout(new java.awt.BorderLayout());
        userApprovedTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        userApprovedTable.addMouseListener(this);
        userApprovedTable.addKeyListener(this);
        userApprovedScroll.setViewportView(userApprovedTable);
        userApprovedPanel.add(userApprovedScroll, java.awt.BorderLayout.CENTER);
        userApprovedButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));
        addUserApprovedButton.setText("Agregar");
        addUserApprovedButton.addActionListener(this);
        userApprovedButtonPanel.add(addUserApprovedButton);
        userApprovedPanel.add(userApprovedButtonPanel, java.awt.BorderLayout.SOUTH);
        noticesTabs.addTab("Orden de Compra Aprobada emitida por usuario", userApprovedPanel);
        // All three notification lists share one inner tab pane, each tab pairing a table with its
        // Agregar button.
        noticesPanel.add(noticesTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 342, 225));
        optionsTabs.addTab("Avisos", noticesPanel);
        emailPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        emailInfoLabel1.setText("Si desea permitir que se env\u00eden \u00d3rdenes de Compra");
        emailPanel.add(emailInfoLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
        emailInfoLabel2.setText("por e-mail de forma m\u00e1s expedita, indique cuenta de e-mail a usar");
        emailPanel.add(emailInfoLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));
        // The account field is never typed into. Its text comes only from loadConfig or from the
        // select and clear handlers.
        emailAccountField.setEditable(false);
        emailPanel.add(emailAccountField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, 234, -1));
        selectEmailAccountButton.setText("...");
        selectEmailAccountButton.addActionListener(this);
        emailPanel.add(selectEmailAccountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 54, -1, -1));
        allowSignatureEditCheck.setText("permitir modificar firma del mensaje");
        // These three options start disabled, and the constructor also hides them.
        allowSignatureEditCheck.setEnabled(false);
        emailPanel.add(allowSignatureEditCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(45, 252, -1, -1));
        allowObservationsCheck.setSelected(true);
        allowObservationsCheck.setText("permitir agregar observaciones en el e-mail");
        allowObservationsCheck.setEnabled(false);
        emailPanel.add(allowObservationsCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 252, -1, -1));
        allowSubjectTextCheck.setSelected(true);
        allowSubjectTextCheck.setText("permitir agregar m\u00e1s texto en t\u00edtulo del mensaje");
        allowSubjectTextCheck.setEnabled(false);
        emailPanel.add(allowSubjectTextCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 252, -1, -1));
        clearEmailAccountButton.setText("x");
        clearEmailAccountButton.addActionListener(this);
        emailPanel.add(clearEmailAccountButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 54, -1, -1));
        replyToLabel.setText("E-mail respuestas (campo \"Responder A\"):");
        emailPanel.add(replyToLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 180, -1, -1));
        // replyToField starts editable, but updateControls runs at the end of loadConfig and sets
        // its editability before the dialog is shown.
        emailPanel.add(replyToField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 198, 234, -1));
        messagePanel.setLayout(new java.awt.BorderLayout());
        headerArea.setColumns(20);
        headerArea.setRows(5);
        headerScroll.setViewportView(headerArea);
        messageTabs.addTab("Parte superior del mensaje", headerScroll);
        signatureArea.setColumns(20);
        signatureArea.setRows(5);
        signatureScroll.setViewportView(signatureArea);
        messageTabs.addTab("Firma (parte inferior)", signatureScroll);
        messagePanel.add(messageTabs, java.awt.BorderLayout.CENTER);
        emailPanel.add(messagePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 351, 99));
        optionsTabs.addTab("Env\u00edo por E-mail", emailPanel);
        mainPanel.add(optionsTabs, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 387, 315));
        // The main panel is 387 by 360 pixels, enough for the 315-pixel tab area plus the button
        // row. pack then sizes the dialog to fit.
        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 387, 360));
        pack();
	}
    /**
     * Compares the event source by identity against each button and calls the matching handler. A
     * source that matches none is ignored.
     */
    public void actionPerformed(ActionEvent evt)
    {
        if(evt.getSource()==modifyButton)
            modifyActionPerformed(evt);
        else
        if(evt.getSource()==saveButton)
            saveActionPerformed(evt);
        else
        if(evt.getSource()==cancelButton)
            cancelActionPerformed(evt);
        else
        if(evt.getSource()==addUnapprovedButton)
            addUnapprovedActionPerformed(evt);
        else
        if(evt.getSource()==addApprovedButton)
            addApprovedActionPerformed(evt);
        else
        if(evt.getSource()==addUserApprovedButton)
            addUserApprovedActionPerformed(evt);
        else
        if(evt.getSource()==selectEmailAccountButton)
            selectEmailAccountActionPerformed(evt);
        else
        if(evt.getSource()==clearEmailAccountButton)
            clearEmailAccountActionPerformed(evt);
    }
    /**
     * Only key presses matter; keyReleased and keyTyped are left empty. Each table routes to its
     * own handler, which reacts only to Delete.
     */
    public void keyPressed(KeyEvent evt)
    {
        if(evt.getSource()==unapprovedTable)
            unapprovedTableKeyPressed(evt);
        else
        if(evt.getSource()==approvedTable)
            approvedTableKeyPressed(evt);
        else
        if(evt.getSource()==userApprovedTable)
            userApprovedTableKeyPressed(evt);
    }
    public void keyReleased(KeyEvent evt)
    {
    }
    public void keyTyped(KeyEvent evt)
    {
    }
    /**
     * Sends the click to the handler of the table it came from. Clicks from any other source are
     * ignored.
     */
    public void mouseClicked(MouseEvent evt)
    {
        if(evt.getSource()==unapprovedTable)
        {
            unapprovedTableMouseClicked(evt);
            return;
        }
        if(evt.getSource()==approvedTable)
        {
            approvedTableMouseClicked(evt);
            return;
        }
        if(evt.getSource()==userApprovedTable)
        {
            userApprovedTableMouseClicked(evt);
            return;
        }
    }
    public void mouseEntered(MouseEvent evt)
    {
    }
    public void mouseExited(MouseEvent evt)
    {
    }
    public void mousePressed(MouseEvent evt)
    {
    }
    public void mouseReleased(MouseEvent evt)
    {
    }
    /**
     * Edits to the notify lists and the email account were already written into config, so undoing
     * them means fetching the config again. A successful reload replaces config, refills every
     * control and returns to Read. If the reload fails, the error is shown and the dialog stays in
     * Edit.
     */
    private void cancelActionPerformed(ActionEvent evt)
    {
        loadConfig();
    }
    /**
     * Validates the typed values, turns the controls into the integers the save call expects and
     * stores them. The first failed check shows a warning and returns, leaving the dialog in Edit
     * so the user can correct it.
     */
    private void saveActionPerformed(ActionEvent evt)
    {
        // Runs before any field is read, so the checks below see the text as it was committed.
        UtilI.commitEdits(this);
        if(!Validador.esInt(folioStartField.getText(), 1))
        {
            UtilI.showWarning(this, "Ingrese un inicio de numeraci\u00f3n de folio correcto.");
            return;
        }
        if(!Validador.esInt(folioIncrementField.getText(), 1))
        {
            UtilI.showWarning(this, "Ingrese un incremento de folio correcto.");
            return;
        }
        // An empty reply-to address is accepted; only non-empty text has to pass the email check,
        // and on failure focus moves to that field.
        if(replyToField.getText().length()>0 && !Validador.esEmail(replyToField.getText()))
        {
            UtilI.showWarning(this, "Por favor corrija el email en el campo 'Responder A'");
            replyToField.requestFocus();
            return;
        }
        // Parsing happens only after both fields passed Validador.esInt. For example, start "100",
        // increment "2", PARCIAL selected and only revision checked give v=100, inc=2, c=1, r=1,
        // mon=0, moneda=0.
        int v=Integer.parseInt(folioStartField.getText());
        int inc=Integer.parseInt(folioIncrementField.getText());
        int c=0;
        if(partialRadio.isSelected())
            c=1;
        int r=0;
        if(revisionCheck.isSelected())
            r=1;
        int mon=0;
        if(otherCurrencyCheck.isSelected())
            mon=1;
        int moneda=0;
        if(requireCurrencyCheck.isSelected())
            moneda=1;
        String header=Util.formatear(headerArea.getText());
        String signature=Util.formatear(signatureArea.getText());
        String emr=Util.formatear(replyToField.getText());
        try
        {
            // The three employee lists and the email account id come from config, because the add,
            // delete, select and clear handlers have already stored them there. Header, signature
            // and reply-to are passed through Util.formatear first.
            AppContext.DataAccess.savePurchaseOrderConfig(AppContext.Session, v, inc, c, r, mon, moneda, config.unapprovedNotify, config.approvedNotify, config.userApprovedNotify, config.emailAccountId, header, signature, emr);
        }
        catch(Exception e)
        {
            UtilI.showError(this, e);
            return;
        }
        // Read mode is restored only when the save call returns without throwing.
        mode=Read;
        updateControls();
    }
    /**
     * Only unlocks the controls; nothing is read or changed until save or cancel.
     */
    private void modifyActionPerformed(ActionEvent evt)
    {
        mode=Edit;
        updateControls();
    }
    /**
     * Table rows map by position to config.unapprovedNotify, because loadUnapprovedTable adds one
     * row per list entry in list order. A double click opens a non-modal detail dialog for that
     * employee id; a single click does nothing.
     */
    private void unapprovedTableMouseClicked(MouseEvent evt)
    {
        int row=unapprovedTable.getSelectedRow();
        if(row==-1)
            return;
        if(evt.getClickCount()==2)
        {
            int idEmpleado=((Integer)config.unapprovedNotify.get(row)).intValue();
            new EmployeeDetailDialog(this, false, idEmpleado);
            return;
        }
    }
    /**
     * Only the Delete key acts. Because row is an int, remove(row) drops the entry at that
     * position rather than an equal value. The table is then refilled so its rows line up with the
     * list again.
     */
    private void unapprovedTableKeyPressed(KeyEvent evt)
    {
        if(evt.getKeyCode()!=KeyEvent.VK_DELETE)
            return;
        int row;
        row=unapprovedTable.getSelectedRow();
        if(row==-1)
            return;
        config.unapprovedNotify.remove(row);
        loadUnapprovedTable();
        updateControls();
    }
    /**
     * The selector is modal, so its result is ready once the constructor returns; a null result
     * means nothing was chosen. An employee id already in the list is refused with a message, so
     * the list holds no duplicates.
     */
    private void addUnapprovedActionPerformed(ActionEvent evt)
    {
        EmployeeSelectDialog selector=new EmployeeSelectDialog(this, true);
        if(selector.getSelectedEmployee()==null)
            return;
        Employee employee=selector.getSelectedEmployee();
        if(Util.estaAqui(employee.id, config.unapprovedNotify))
        {
            UtilI.showMessage(this, "Ya est\u00e1 agregado");
            return;
        }
        config.unapprovedNotify.add(Integer.valueOf(employee.id));
        loadUnapprovedTable();
        updateControls();
    }
    /**
     * Same row-to-position mapping and double-click behavior as the unapproved table, using
     * config.approvedNotify.
     */
    private void approvedTableMouseClicked(MouseEvent evt)
    {
        int row=approvedTable.getSelectedRow();
        if(row==-1)
            return;
        if(evt.getClickCount()==2)
        {
            int idEmpleado=((Integer)config.approvedNotify.get(row)).intValue();
            new EmployeeDetailDialog(this, false, idEmpleado);
            return;
        }
    }
    /**
     * Deletes the entry at the selected position of config.approvedNotify, then refills the
     * approved table to keep rows and list aligned.
     */
    private void approvedTableKeyPressed(KeyEvent evt)
    {
        if(evt.getKeyCode()!=KeyEvent.VK_DELETE)
            return;
        int row;
        row=approvedTable.getSelectedRow();
        if(row==-1)
            return;
        config.approvedNotify.remove(row);
        loadApprovedTable();
        updateControls();
    }
    /**
     * Adds the chosen employee's id to config.approvedNotify unless Util.estaAqui reports it is
     * already there.
     */
    private void addApprovedActionPerformed(ActionEvent evt)
    {
        EmployeeSelectDialog selector=new EmployeeSelectDialog(this, true);
        if(selector.getSelectedEmployee()==null)
            return;
        Employee employee=selector.getSelectedEmployee();
        if(Util.estaAqui(employee.id, config.approvedNotify))
        {
            UtilI.showMessage(this, "Ya est\u00e1 agregado");
            return;
        }
        config.approvedNotify.add(Integer.valueOf(employee.id));
        loadApprovedTable();
        updateControls();
    }
    /**
     * Row positions follow config.userApprovedNotify, since loadUserApprovedTable fills rows in
     * list order.
     */
    private void userApprovedTableMouseClicked(MouseEvent evt)
    {
        int row=userApprovedTable.getSelectedRow();
        if(row==-1)
            return;
        if(evt.getClickCount()==2)
        {
            int idEmpleado=((Integer)config.userApprovedNotify.get(row)).intValue();
            new EmployeeDetailDialog(this, false, idEmpleado);
            return;
        }
    }
    /**
     * Delete removes the entry at the selected position of config.userApprovedNotify and refills
     * its table.
     */
    private void userApprovedTableKeyPressed(KeyEvent evt)
    {
        if(evt.getKeyCode()!=KeyEvent.VK_DELETE)
            return;
        int row;
        row=userApprovedTable.getSelectedRow();
        if(row==-1)
            return;
        config.userApprovedNotify.remove(row);
        loadUserApprovedTable();
        updateControls();
    }
    /**
     * Adds the chosen employee to config.userApprovedNotify, refusing an id already present.
     */
    private void addUserApprovedActionPerformed(ActionEvent evt)
    {
        EmployeeSelectDialog selector=new EmployeeSelectDialog(this, true);
        if(selector.getSelectedEmployee()==null)
            return;
        Employee employee=selector.getSelectedEmployee();
        if(Util.estaAqui(employee.id, config.userApprovedNotify))
        {
            UtilI.showMessage(this, "Ya est\u00e1 agregado");
            return;
        }
        config.userApprovedNotify.add(Integer.valueOf(employee.id));
        loadUserApprovedTable();
        updateControls();
    }
    /**
     * A null result from the modal selector leaves the current account untouched. Otherwise the
     * account id goes into config and its address into the field, and updateControls runs because
     * a positive id unlocks the message fields.
     */
    private void selectEmailAccountActionPerformed(ActionEvent evt)
    {
        EmailSelectDialog selector=new EmailSelectDialog(this, true);
        if(selector.getResult()==null)
            return;
        CuentaEmail account=selector.getResult();
        config.emailAccountId=account.id;
        emailAccountField.setText(account.email);
        updateControls();
    }
    /**
     * Setting the id to 0 makes updateControls lock the clear button and the header, signature and
     * reply-to fields, although their text stays.
     */
    private void clearEmailAccountActionPerformed(ActionEvent evt)
    {
        config.emailAccountId=0;
        config.emailAccountName="";
        emailAccountField.setText("");
        updateControls();
    }
    /**
     * Looks up one employee name per id in list order and builds one row per id holding the id and
     * the name. If any lookup throws, the error is shown and the method returns before fillTable,
     * so the table keeps its previous contents.
     */
    private void loadUnapprovedTable()
    {
        Informe data=new Informe();
        for(int i=0; i<config.unapprovedNotify.size(); i++)
        {
            int idEmpleado=((Integer)config.unapprovedNotify.get(i)).intValue();
            String name;
            try
            {
                name=AppContext.DataAccess.getEmployeeName(AppContext.Session, idEmpleado);
            }
            catch(Exception e)
            {
                UtilI.showError(this, e);
                return;
            }
            data.agregarComoFila(new Object[]{Integer.valueOf(idEmpleado), name});
        }
        // The id column is given to pasarAExtra under the name idEmpleado before the titles are
        // set. The single title and single width of 100 are then supplied for the remaining name
        // column.
        data.pasarAExtra(0, "idEmpleado");
        data.setTitulosColumnas(new String[]{"Empleado"});
        int[] widths={100};
        UtilI.fillTable(unapprovedTable, widths, data);
    }
    /**
     * Builds the approved table the same way, from config.approvedNotify, one name lookup per id;
     * a failed lookup leaves the table as it was.
     */
    private void loadApprovedTable()
    {
        Informe data=new Informe();
        for(int i=0; i<config.approvedNotify.size(); i++)
        {
            int idEmpleado=((Integer)config.approvedNotify.get(i)).intValue();
            String name;
            try
            {
                name=AppContext.DataAccess.getEmployeeName(AppContext.Session, idEmpleado);
            }
            catch(Exception e)
            {
                UtilI.showError(this, e);
                return;
            }
            data.agregarComoFila(new Object[]{Integer.valueOf(idEmpleado), name});
        }
        data.pasarAExtra(0, "idEmpleado");
        data.setTitulosColumnas(new String[]{"Empleado"});
        int[] widths={100};
        UtilI.fillTable(approvedTable, widths, data);
    }
    /**
     * Builds the user-approved table from config.userApprovedNotify in list order, so row
     * positions match list positions for the click and delete handlers.
     */
    private void loadUserApprovedTable()
    {
        Informe data=new Informe();
        for(int i=0; i<config.userApprovedNotify.size(); i++)
        {
            int idEmpleado=((Integer)config.userApprovedNotify.get(i)).intValue();
            String name;
            try
            {
                name=AppContext.DataAccess.getEmployeeName(AppContext.Session, idEmpleado);
            }
            catch(Exception e)
            {
                UtilI.showError(this, e);
                return;
            }
            data.agregarComoFila(new Object[]{Integer.valueOf(idEmpleado), name});
        }
        data.pasarAExtra(0, "idEmpleado");
        data.setTitulosColumnas(new String[]{"Empleado"});
        int[] widths={100};
        UtilI.fillTable(userApprovedTable, widths, data);
    }
    // Dialog states: before loading, viewing, editing
    private static final int Create=1;
    /**
     * The three states hold distinct values and are only compared with ==.
     */
    private static final int Read=2;
    private static final int Edit=4;
    /**
     * Groups the TOTAL and PARCIAL radios so selecting one clears the other.
     */
    private javax.swing.ButtonGroup printModeGroup;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton addApprovedButton;
    private javax.swing.JButton addUserApprovedButton;
    private javax.swing.JButton addUnapprovedButton;
    private javax.swing.JButton selectEmailAccountButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton modifyButton;
    private javax.swing.JButton clearEmailAccountButton;
    private javax.swing.JCheckBox requireCurrencyCheck;
    private javax.swing.JCheckBox otherCurrencyCheck;
    private javax.swing.JCheckBox revisionCheck;
    private javax.swing.JCheckBox allowSignatureEditCheck;
    private javax.swing.JCheckBox allowObservationsCheck;
    private javax.swing.JCheckBox allowSubjectTextCheck;
    private javax.swing.JLabel folioStartLabel;
    private javax.swing.JLabel folioIncrementLabel;
    private javax.swing.JLabel revisionInfoLabel3;
    private javax.swing.JLabel emailInfoLabel1;
    private javax.swing.JLabel emailInfoLabel2;
    private javax.swing.JLabel printModeLabel;
    private javax.swing.JLabel totalInfoLabel1;
    private javax.swing.JLabel revisionInfoLabel1;
    private javax.swing.JLabel totalInfoLabel2;
    private javax.swing.JLabel partialInfoLabel1;
    private javax.swing.JLabel partialInfoLabel2;
    private javax.swing.JLabel noticesLabel;
    private javax.swing.JLabel replyToLabel;
    private javax.swing.JLabel totalBulletLabel;
    private javax.swing.JLabel partialBulletLabel;
    private javax.swing.JLabel revisionInfoLabel2;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel approvedPanel;
    private javax.swing.JPanel approvedButtonPanel;
    private javax.swing.JPanel userApprovedPanel;
    private javax.swing.JPanel userApprovedButtonPanel;
    private javax.swing.JPanel messagePanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel folioTruncPanel;
    private javax.swing.JPanel folioPanel;
    private javax.swing.JPanel noticesPanel;
    private javax.swing.JPanel unapprovedPanel;
    private javax.swing.JPanel otherPanel;
    private javax.swing.JPanel unapprovedButtonPanel;
    private javax.swing.JScrollPane signatureScroll;
    private javax.swing.JScrollPane unapprovedScroll;
    private javax.swing.JScrollPane approvedScroll;
    private javax.swing.JScrollPane userApprovedScroll;
    private javax.swing.JScrollPane headerScroll;
    private javax.swing.JTabbedPane noticesTabs;
    private javax.swing.JTabbedPane messageTabs;
    private javax.swing.JPanel emailPanel;
    private javax.swing.JPanel printModePanel;
    private javax.swing.JRadioButton partialRadio;
    private javax.swing.JRadioButton totalRadio;
    private javax.swing.JTabbedPane optionsTabs;
    /**
     * Each of the three tables shows one employee-id list from config, one row per entry in list
     * order.
     */
    private javax.swing.JTable approvedTable;
    private javax.swing.JTable userApprovedTable;
    private javax.swing.JTable unapprovedTable;
    /**
     * Shows the selected account's address; it is set only by code, never typed into.
     */
    private javax.swing.JTextField emailAccountField;
    private javax.swing.JTextField folioIncrementField;
    /**
     * Both folio fields must pass the integer check in save before they are parsed.
     */
    private javax.swing.JTextField folioStartField;
    /**
     * An empty value is saved as is; non-empty text must pass the email check.
     */
    private javax.swing.JTextField replyToField;
    private javax.swing.JTextArea signatureArea;
    private javax.swing.JTextArea headerArea;
}
