/*
 * Runs a four-step wizard that builds, saves and sends a cover letter (CartaPresentacion). Tab 0
 * picks a client and address, tab 1 sets the issue date and body paragraphs, tab 2 takes contact,
 * department and seller, and tab 3 saves, previews, prints or emails the letter. Every button
 * routes through actionPerformed to one handler. The handlers share currentStep, letter, client,
 * selectedAddress and the saved/printed/emailed flags, and most end by calling updateButtons so
 * the controls match that state. newLetter resets the wizard to step 0; it runs at construction,
 * when the user finishes, on cancel, and before an older letter is loaded.
 */
package facturacion.cliente;

import facturacion.app.AppContext;
import facturacion.ent.CartaPresentacion;
import facturacion.ent.Client;
import facturacion.ent.CoverLetterItem;
import facturacion.ent.Seller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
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
import javax.swing.JTextPane;

import reutil.Sucursal;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.Validador;
import reutil.TextoRico;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Util;
import reutil.UtilI;
import reutil.VObtTextoRico;

/**
 * Dialogo para emisión de la Carta de Presentación
 *
 */
public class CoverLetterDialog extends JDialog implements ActionListener{

    /**
     * Index of the only tab the user may see (0 to 3). goNext raises it, goBack lowers it and
     * newLetter resets it, and updateButtons enables and selects the matching tab.
     */
    private int currentStep = 0;
    /**
     * Stays null when Permiso.ok(830) passes. Otherwise it holds the logged-in employee's seller:
     * only clients assigned to that seller load, sellerButton is disabled, and letters of other
     * sellers are refused unless Permiso.ok(834) passes.
     */
    private Seller seller = null;
    /**
     * The client shown on tab 0. clearForm replaces it with an empty Client and loadClient swaps
     * in the loaded one, which is shared with letter.client.
     */
    private Client client = new Client();
    /**
     * Null means the client's main (headquarters) address is used. Non-null is the chosen branch,
     * which refreshAddress displays and goNext copies into the letter's snapshot.
     */
    private Sucursal selectedAddress;
    private CartaPresentacion letter;
    private PreviewPager preview;
    /**
     * printed and emailed only decide whether finishing asks for confirmation. saved locks editing
     * after the letter is stored and unlocks print, email and finish.
     */
    private boolean printed = false;
    private boolean emailed = false;
    private boolean saved = false;

    /**
     * Crea e inicializa el dialogo
     *
     */
    public CoverLetterDialog(JFrame parent, boolean modal) {
        // Components must exist before PreviewPager gets previewPanel. The pager in turn must
        // exist before newLetter, which reads preview.config and the preview page counts.
        super(parent, modal);
        initComponents();

        preview = new PreviewPager(this, previewPanel);

        UtilI.centerPanel(moreDataPanel, moreDataTab);

        // Without permission 830 the dialog is tied to the logged-in employee as seller. If that
        // lookup fails, the dialog is disposed and the constructor returns before any letter is
        // created or the window is shown.
        if (!Permiso.ok(830)) {
            try {
                seller = AppContext.CatalogService.getSeller(AppContext.Session, AppContext.Session.idEmpleado);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                dispose();
                return;
            }
        }

        // Prepares a blank letter with the default paragraphs before the window appears, so the
        // first screen already has a body and correct button states.
        newLetter();

        UtilI.showWindow(this);
    }

    /**
     * Refresca los botones y algunos items del diálogo dependiendo de
     * ciertas diciones del diálogo, los steps y configuración
     */
    private void updateButtons(){
        // Back is blocked on step 0 and after saving, so a saved letter cannot be edited and
        // stored again from earlier tabs.
        backButton.setEnabled(currentStep >= 1 && !saved);

        // A non-empty name field is the test for whether a client is loaded, because loadClient
        // fills it and clearForm empties it.
        viewClientButton.setEnabled(nameField.getText().length() != 0);

        // Steps 0 and 1 need a loaded client to move on. From step 2 Next is always enabled,
        // though on step 3 the else branch below overrides it.
        nextButton.setEnabled(currentStep > 1 || nameField.getText().length() != 0 );

        headquartersButton.setEnabled(nameField.getText().length() != 0);
        branchButton.setEnabled(nameField.getText().length() != 0);

        // Every tab is disabled and then only the current one is re-enabled, so the user moves
        // between tabs only with Back and Next. The bound 3 matches the four tabs added in
        // initComponents.
        for (int i = 0; i <= 3; i++) {
            tabbedPane.setEnabledAt(i, false);
        }

        tabbedPane.setEnabledAt(currentStep, true);
        tabbedPane.setSelectedIndex(currentStep);

        // Save, email and print are updated only on the last step; on earlier steps they keep
        // whatever state they last had. On step 3 Next becomes TERMINAR and stays disabled until
        // the letter is saved.
        if (currentStep < 3) {
            nextButton.setText("Siguiente >");
        }else{
            saveButton.setEnabled(!saved);
            sendEmailButton.setEnabled(saved);
            printButton.setEnabled(saved);

            nextButton.setText("TERMINAR");
            nextButton.setEnabled(saved);
        }

        sellerButton.setEnabled(seller == null);

        // getCurrentPage is zero-based. With 2 pages and current page 0, next is enabled (0+1 < 2)
        // and previous is disabled (0+1 > 1 is false). On page 1 the two states swap.
        nextPageButton.setEnabled(preview.getCurrentPage() + 1 < preview.getPageCount());
        prevPageButton.setEnabled(preview.getCurrentPage() + 1 > 1);

        savedMessageLabel.setVisible(saved);

    }

    /**
     * Esta funcion deja todos los controles del diálogo
     * para crear una nueva carta
     */
    private void newLetter(){
        // Returns the wizard to the client tab with a fresh letter. Every exit path (finish,
        // cancel, loading another letter) comes through here.
        currentStep = 0;

        Fecha date;
        // The previous letter's issue date is carried over, so only the first letter of the
        // session starts with today's date. After the user picks a date, later letters reuse it.
        if (letter != null && letter.issueDate != null) {
            date = letter.issueDate;
        }else{
            date = new Fecha();
        }
        
        letter = new CartaPresentacion();
        letter.issueDate = date;
        // fillHeader clears the header text fields and shows the kept issue date. clearForm below
        // then resets the client and address parts.
        fillHeader();

        //obtenemos la configuracion
        for(TextoRico p : preview.config.defaultParagraphs){
            CoverLetterItem item = new CoverLetterItem();

            item.paragraph = p;

            letter.items.add(item);
        }
        refreshBody();

        // The flags are reset before updateButtons, so save, print and email return to their
        // unsaved states for the new letter.
        printed = false;
        emailed = false;
        saved = false;
        updateButtons();

        clearForm();
    }

    /**
     * Rellena el cuerpo de la carta en el JTextPane llamando a utilidades de vuelco de ParrafoRico...
     */
    private void refreshBody() {
        // Renders the body from letter.items in their stored order. A rendering error is only
        // reported; the items themselves stay unchanged.
        Vector<TextoRico> parrafos = new Vector<TextoRico>();
        for(CoverLetterItem i : letter.items){
            parrafos.add(i.paragraph);
        }

        try {
            UtilI.setRichText(bodyPane, parrafos);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
        }
    }

    /**
     * Empties the client and address parts of tab 0 and forgets any chosen branch. It leaves
     * letter, issue date and body alone.
     */
    private void clearForm() {
        client = new Client();

        rutField.setText("");
        nameField.setText("");
        shortNameField.setText("");
        observationsArea.setText("");

        selectedAddress = null;

        addressField.setText("");
        comunaField.setText("");
        phoneField.setText("");
        phone2Field.setText("");
        // Both arrows are hidden until refreshAddress marks which address source (headquarters or
        // branch) is in use.
        arrowLabel1.setVisible(false);
        arrowLabel2.setVisible(false);

            defaultBillingCheck.setSelected(false);

        attentionField.setText("");

        // Refreshes buttons because the name field is now empty, which disables client-dependent
        // buttons and Next on steps 0 and 1.
        updateButtons();
    }

    /**
     * Construir la interfaz del diálogo
     *
     */
    private void initComponents() {
        // Builds the four tabs in wizard order (client, letter data, more data, printing), so tab
        // indices match currentStep.
        buttonGroup = new ButtonGroup();

        //crear controles
        contentPanel = new JPanel();
        tabbedPane = new JTabbedPane();
        clientTab = new JPanel();
        clientPanel = new JPanel();
        rutField = new JTextField();
        nameField = new JTextField();
        rutLabel = new JLabel();
        nameLabel = new JLabel();
        observationsLabel = new JLabel();
        shortNameLabel = new JLabel();
        shortNameField = new JTextField();
        viewClientButton = new JButton();
        observationsScroll = new JScrollPane();
        observationsArea = new JTextArea();
        selectClientLabel = new JLabel();
        newClientButton = new JButton();
        searchClientButton = new JButton();
        addressPanel = new JPanel();
        addressLabel = new JLabel();
        addressField = new JTextField();
        comunaField = new JTextField();
        comunaLabel = new JLabel();
        phoneLabel = new JLabel();
        phoneField = new JTextField();
        phone2Field = new JTextField();
        arrowLabel1 = new JLabel();
        branchButton = new JButton();
        headquartersButton = new JButton();
        arrowLabel2 = new JLabel();
        defaultBillingCheck = new JCheckBox();
        verifyAddressLabel = new JLabel();
        searchLetterButton = new JButton();
        loadLetterLabel = new JLabel();
        optionalLabel = new JLabel();
        bodyPanel = new JPanel();
        datesPanel = new JPanel();
        issueDateLabel = new JLabel();
        issueDateField = new JTextField();
        pickDateButton = new JButton();
        bodyBorderPanel = new javax.swing.JPanel();
        bodyScroll = new javax.swing.JScrollPane();
        bodyPane = new JTextPane();
        bodyButtonPanel = new javax.swing.JPanel();
        editBodyButton = new JButton();
        moreDataTab = new JPanel();
        moreDataPanel = new JPanel();
        attentionPanel = new JPanel();
        attentionLabel = new JLabel();
        attentionField = new JTextField();
        departmentPanel = new JPanel();
        departmentLabel = new JLabel();
        departmentField = new JTextField();
        sellerPanel = new JPanel();
        sellerLabel = new JLabel();
        sellerField = new JTextField();
        sellerButton = new JButton();
        printTab = new JPanel();
        printButton = new JButton();
        step2Label = new JLabel();
        step1Label = new JLabel();
        previewPanel = new JPanel();
        saveButton = new JButton();
        sendEmailButton = new JButton();
        savedMessageLabel = new JLabel();
        pagerPanel = new javax.swing.JPanel();
        pageLabel = new JLabel();
        spacerPanel = new javax.swing.JPanel();
        prevPageButton = new JButton();
        nextPageButton = new JButton();
        buttonPanel = new JPanel();
        backButton = new JButton();
        nextButton = new JButton();
        cancelButton = new JButton();

        // Closing the window disposes the dialog; only the Cancelar button keeps it open and
        // resets the wizard.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Emisión de Carta de Presentación");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        clientTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        clientPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Cliente Seleccionado", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255))); // NOI18N
        clientPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        rutField.setEditable(false);
        clientPanel.add(rutField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 36, 108, -1));

        nameField.setEditable(false);
        clientPanel.add(nameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 63, 288, -1));

        rutLabel.setText("RUT");
        clientPanel.add(rutLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        nameLabel.setText("Nombre");
        clientPanel.add(nameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        observationsLabel.setText("Observaciones");
        clientPanel.add(observationsLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

        shortNameLabel.setText("Nombre corto");
        clientPanel.add(shortNameLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1, -1));

        shortNameField.setEditable(false);
        clientPanel.add(shortNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 90, 135, -1));

        viewClientButton.setText("ver datos");
        // Each button registers this dialog as its listener, and actionPerformed tells them apart
        // by source.
        viewClientButton.addActionListener(this);
        clientPanel.add(viewClientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 18, -1, -1));

        observationsArea.setEditable(false);
        observationsArea.setLineWrap(true);
        observationsScroll.setViewportView(observationsArea);

        clientPanel.add(observationsScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 117, 288, 72));

        clientTab.add(clientPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 414, 207));

        selectClientLabel.setForeground(new java.awt.Color(0, 0, 255));
        selectClientLabel.setText("2.- SELECCIONE CLIENTE");
        clientTab.add(selectClientLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 207, -1, -1));

        newClientButton.setText("NUEVO");
        newClientButton.addActionListener(this);
        clientTab.add(newClientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(504, 252, -1, -1));

        searchClientButton.setText("BUSCAR");
        searchClientButton.addActionListener(this);
        clientTab.add(searchClientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 252, -1, -1));

        addressPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Dirección para Cotización", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        addressPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        addressLabel.setText("Dirección");
        addressPanel.add(addressLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 80, -1, -1));

        addressField.setEditable(false);
        addressPanel.add(addressField, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 80, 280, -1));

        comunaField.setEditable(false);
        addressPanel.add(comunaField, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 110, 160, -1));

        comunaLabel.setText("Comuna");
        addressPanel.add(comunaLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 110, -1, -1));

        phoneLabel.setText("Fonos");
        addressPanel.add(phoneLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 140, -1, -1));

        phoneField.setEditable(false);
        addressPanel.add(phoneField, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 140, 110, -1));

        phone2Field.setEditable(false);
        addressPanel.add(phone2Field, new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 140, 110, -1));

        arrowLabel1.setText("->");
        addressPanel.add(arrowLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 40, -1, -1));

        branchButton.setText("SUCURSAL");
        branchButton.addActionListener(this);
        addressPanel.add(branchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 40, -1, -1));

        headquartersButton.setText("CASA MATRIZ");
        headquartersButton.addActionListener(this);
        addressPanel.add(headquartersButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 40, -1, -1));

        arrowLabel2.setText("->");
        addressPanel.add(arrowLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 40, -1, -1));

        defaultBillingCheck.setText("Facturación por defecto es aquí");
        // The checkbox is display-only; refreshAddress ticks it to show whether the shown address
        // is the billing default.
        defaultBillingCheck.setEnabled(false);
        addressPanel.add(defaultBillingCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(110, 170, -1, -1));

        clientTab.add(addressPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 234, 414, 210));

        verifyAddressLabel.setForeground(new java.awt.Color(0, 0, 255));
        verifyAddressLabel.setText("3.- VERIFIQUE DIRECCIÓN A LA QUE SE DIRIGE");
        clientTab.add(verifyAddressLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 315, -1, -1));

        searchLetterButton.setText("BUSCAR");
        searchLetterButton.addActionListener(this);
        clientTab.add(searchLetterButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(549, 144, -1, -1));

        loadLetterLabel.setForeground(new java.awt.Color(0, 0, 255));
        loadLetterLabel.setText("1.- ¿CARGAR DATOS DE OTRA CARTA?");
        clientTab.add(loadLetterLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 108, -1, -1));

        optionalLabel.setForeground(new java.awt.Color(0, 0, 255));
        optionalLabel.setText("(opcional)");
        clientTab.add(optionalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 126, -1, -1));

        tabbedPane.addTab("Datos Cliente", clientTab);

        bodyPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        datesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Fechas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        datesPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        issueDateLabel.setText("Emisión");
        datesPanel.add(issueDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));

        issueDateField.setEditable(false);
        datesPanel.add(issueDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 108, -1));

        pickDateButton.setText("...");
        pickDateButton.addActionListener(this);
        datesPanel.add(pickDateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 27, -1, -1));

        bodyPanel.add(datesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 279, 63));
        
        bodyBorderPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Cuerpo de la Carta"));
        bodyBorderPanel.setLayout(new BorderLayout());

        // The body pane is read-only; the body changes only through editBody and the rich text
        // editor, which keeps letter.items and the pane in step.
        bodyPane.setEditable(false);
        
        bodyScroll.setViewportView(bodyPane);
        
        bodyBorderPanel.add(bodyScroll, BorderLayout.CENTER);

        editBodyButton.setText("Modificar...");
        editBodyButton.addActionListener(this);
        bodyButtonPanel.add(editBodyButton);
        
        bodyBorderPanel.add(bodyButtonPanel, BorderLayout.SOUTH);

        bodyPanel.add(bodyBorderPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 81, 702, 351));

        tabbedPane.addTab("Datos Carta", bodyPanel);

        // This tab uses no layout manager, so moreDataPanel is placed by the explicit setBounds
        // below.
        moreDataTab.setLayout(null);

        moreDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Más Datos"));
        moreDataPanel.setLayout(new javax.swing.BoxLayout(moreDataPanel, javax.swing.BoxLayout.Y_AXIS));

        attentionPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        attentionLabel.setText("Atención (contacto)");
        attentionPanel.add(attentionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        attentionPanel.add(attentionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(attentionPanel);

        departmentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        departmentLabel.setText("Departamento");
        departmentPanel.add(departmentLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));
        departmentPanel.add(departmentField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(departmentPanel);

        sellerPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        sellerLabel.setText("Vendedor");
        sellerPanel.add(sellerLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        sellerField.setEditable(false);
        sellerPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 9, 315, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        sellerPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 9, -1, -1));

        moreDataPanel.add(sellerPanel);

        moreDataTab.add(moreDataPanel);
        moreDataPanel.setBounds(90, 153, 540, 126);

        tabbedPane.addTab("Más Datos", moreDataTab);

        printTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        printTab.add(printButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(594, 360, -1, -1));

        step2Label.setForeground(new java.awt.Color(0, 0, 255));
        step2Label.setText("PASO 2: ¿Enviar por E-MAIL? ¿IMPRIMIR?");
        printTab.add(step2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 315, -1, -1));

        step1Label.setForeground(new java.awt.Color(0, 0, 255));
        step1Label.setText("PASO 1: GUARDAR");
        printTab.add(step1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 198, -1, -1));

        previewPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Preview", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        previewPanel.setLayout(new BorderLayout());
        // previewPanel is handed to PreviewPager in the constructor, which draws the letter pages
        // inside it.
        printTab.add(previewPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 370, 405));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        printTab.add(saveButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 243, -1, -1));

        sendEmailButton.setText("Enviar por E-mail");
        sendEmailButton.addActionListener(this);
        printTab.add(sendEmailButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 360, -1, -1));

        savedMessageLabel.setFont(new Font("Tahoma", 1, 11));
        savedMessageLabel.setForeground(new Color(0, 160, 0));
        savedMessageLabel.setText("CARTA GUARDADA CON EL NÚMERO ...");
        printTab.add(savedMessageLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 270, -1, -1));

        // Placeholder text; goNext and the page handlers rewrite it with the one-based current
        // page and page count.
        pageLabel.setText("Página 1 de 1");
        pagerPanel.add(pageLabel);
        pagerPanel.add(spacerPanel);

        prevPageButton.setText("<");
        prevPageButton.addActionListener(this);
        pagerPanel.add(prevPageButton);

        nextPageButton.setText(">");
        nextPageButton.addActionListener(this);
        pagerPanel.add(nextPageButton);

        printTab.add(pagerPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 414, 342, 36));

        tabbedPane.addTab("Impresión", printTab);

        // Tab order here must match the 0 to 3 range used by updateButtons and goNext.
        contentPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(5, -1, 729, 480));

        buttonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT));

        backButton.setText("< Atrás");
        backButton.addActionListener(this);
        buttonPanel.add(backButton);

        nextButton.setText("Siguiente >");
        nextButton.addActionListener(this);
        buttonPanel.add(nextButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(405, 477, 320, 30));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 738, 513));

        pack();
    }
    
    private JPanel contentPanel;
    private JButton backButton;
    private JButton searchClientButton;
    private JButton cancelButton;
    private JButton headquartersButton;
    private JButton viewClientButton;
    private JButton searchLetterButton;
    private JButton pickDateButton;
    private ButtonGroup buttonGroup;
    private JButton saveButton;
    private JButton sendEmailButton;
    private JButton printButton;
    private JButton nextPageButton;
    private JButton prevPageButton;
    private JButton editBodyButton;
    private JButton newClientButton;
    private JButton nextButton;
    private JButton branchButton;
    private JButton sellerButton;
    private JCheckBox defaultBillingCheck;
    private JLabel selectClientLabel;
    private JLabel loadLetterLabel;
    private JLabel step2Label;
    private JLabel rutLabel;
    private JLabel nameLabel;
    private JLabel shortNameLabel;
    private JLabel issueDateLabel;
    private JLabel observationsLabel;
    private JLabel optionalLabel;
    private JLabel step1Label;
    private JLabel verifyAddressLabel;
    private JPanel bodyPanel;
    private JPanel bodyBorderPanel;
    private JPanel pagerPanel;
    private JPanel spacerPanel;
    private JPanel bodyButtonPanel;
    private JPanel clientTab;
    private JPanel printTab;
    private JPanel addressPanel;
    private JPanel clientPanel;
    private JPanel buttonPanel;
    private JScrollPane observationsScroll;
    private JScrollPane bodyScroll;
    private JLabel attentionLabel;
    private JLabel arrowLabel1;
    private JLabel comunaLabel;
    private JLabel departmentLabel;
    private JLabel addressLabel;
    private JLabel phoneLabel;
    private JLabel pageLabel;
    private JLabel savedMessageLabel;
    private JLabel arrowLabel2;
    private JLabel sellerLabel;
    private JPanel attentionPanel;
    private JPanel departmentPanel;
    private JPanel datesPanel;
    private JPanel moreDataPanel;
    private JPanel moreDataTab;
    private JPanel previewPanel;
    private JTabbedPane tabbedPane;
    private JPanel sellerPanel;
    private JTextField comunaField;
    private JTextField attentionField;
    private JTextPane bodyPane;
    private JTextField departmentField;
    private JTextArea observationsArea;
    private JTextField addressField;
    private JTextField issueDateField;
    private JTextField phoneField;
    private JTextField phone2Field;
    private JTextField nameField;
    private JTextField shortNameField;
    private JTextField rutField;
    private JTextField sellerField;

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Compares the event source by identity against each button. An event from any other
        // source is ignored.
        if(ae.getSource() == viewClientButton){
            viewClient(ae);
        }else if(ae.getSource() == newClientButton){
            newClient(ae);
        }else if(ae.getSource() == searchClientButton){
            chooseClientByCode(ae);
        }else if(ae.getSource() == branchButton){
            chooseAddress(ae);
        }else if(ae.getSource() == headquartersButton){
            useHeadquarters(ae);
        }else if(ae.getSource() == searchLetterButton){
            loadLetterByNumber(ae);
        }else if(ae.getSource() == pickDateButton){
            editIssueDate(ae);
        }else if(ae.getSource() == editBodyButton){
            editBody(ae);
        }else if(ae.getSource() == sellerButton){
            chooseSeller(ae);
        }else if(ae.getSource() == printButton){
            printLetter(ae);
        }else if(ae.getSource() == saveButton){
            saveLetter(ae);
        }else if(ae.getSource() == sendEmailButton){
            sendEmail(ae);
        }else if(ae.getSource() == prevPageButton){
            prevPage(ae);
        }else if(ae.getSource() == nextPageButton){
            nextPage(ae);
        }else if(ae.getSource() == backButton){
            goBack(ae);
        }else if(ae.getSource() == nextButton){
            goNext(ae);
        }else if(ae.getSource() == cancelButton){
            cancel(ae);
        }        
    }

    /**
     * Opens the rich text editor on the current paragraphs. A null result means the user
     * cancelled, and the letter stays untouched.
     */
    private void editBody(ActionEvent evt) {
        Vector<TextoRico> parrafos = new Vector<TextoRico>();
        for (CoverLetterItem i : letter.items) {
            parrafos.add(i.paragraph);
        }

        VObtTextoRico x = new VObtTextoRico(this, true, parrafos);
        if (x.get() == null) {
            return;
        }
        
        //copiamos
        letter.items.clear();
        for (TextoRico p : x.get()) {
            CoverLetterItem item = new CoverLetterItem();
            item.paragraph = p;

            letter.items.add(item);
        }

        try {
            // If rendering fails, the method returns before updateButtons, but letter.items
            // already holds the edited paragraphs.
            UtilI.setRichText(bodyPane, x.get());
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        
        updateButtons();
    }

    private void loadLetterByNumber(ActionEvent evt){
        // A null answer means the prompt was cancelled.
        String rp = UtilI.askText(this, "Número de Carta?");
        if(rp == null) return;

        // Text that Validador.esInt rejects is refused before parseInt runs, so parseInt is not
        // reached with invalid input.
        if (!Validador.esInt( rp,1)) {
            UtilI.showMessage(this, "Ingrese un número válido");
            return;
        }

        int n = Integer.parseInt(rp);
        CartaPresentacion temp;
        try {
            temp = AppContext.DataAccess.getCoverLetter(AppContext.Session, n);
        } catch (Exception ex) {
           UtilI.showError(this, ex);
           return;
        }

        // A null result means no letter has that number. Status 1 is refused with the annulled
        // message.
        if (temp == null) {
            UtilI.showMessage(this, "La carta de presentación " + n + " no existe");
            return;
        }

        if (temp.status == 1) {
            UtilI.showMessage(this, "La carta de presentación " + n + " está anulada");
            return;
        }

        // A restricted seller without permission 834 may load only letters whose sellerId equals
        // their own employee id.
        if (seller != null && !Permiso.ok(834)) {
            if (temp.sellerId != AppContext.Session.idEmpleado) {
                UtilI.showMessage(this, "La carta de presentación " + n + " no lo tiene a usted como vendedor. " +
                        "No puede consultarla.");
                return;
            }
        }

        //limpiamos
        newLetter();

        //cargamos el cliente
        loadClient(temp.idCliente);

        //cargamos el cuerpo de la carta
        letter.items = temp.items;

        refreshBody();
        
        updateButtons();
    }

    private void prevPage(ActionEvent evt){
        // The pager buttons are enabled only when a neighbouring page exists, so the index stays
        // in range. The label shows the page one-based, e.g. index 1 of 3 pages reads "Página 2 de
        // 3".
        preview.setCurrentPage(preview.getCurrentPage()-1);

        pageLabel.setText("Página " + (preview.getCurrentPage()+1) + " de " + preview.getPageCount());
        repaint();
        
        updateButtons();
    }

    private void nextPage(ActionEvent evt){
        // Same as prevPage but forward; the index is bounded by updateButtons disabling the button
        // on the last page.
        preview.setCurrentPage(preview.getCurrentPage()+1);

        pageLabel.setText("Página " + (preview.getCurrentPage()+1) + " de " + preview.getPageCount());
        repaint();

        updateButtons();
    }

    private void sendEmail(ActionEvent evt){
        try{
            // Exports the previewed letter as a PDF in the work directory named after the saved
            // number, e.g. letter 57 becomes carta_presentacion_57.pdf. The email button is
            // enabled only after saving, so the number is set by then.
            preview.exportPdf(Util.getWorkDir() + File.separator + "carta_presentacion_" + letter.numero + ".pdf");
        }catch(Exception e){
            UtilI.showError(this, e);
            return;
        }

        File f = new File(Util.getWorkDir() + File.separator + "carta_presentacion_" + letter.numero + ".pdf");

        // Marks the letter as sent once the PDF exists. This lets the finish step skip its
        // confirmation even though the mail itself is composed outside this dialog.
        emailed = true;

        // Collapses doubled separators. Every separator becomes '>', each pair ">>" becomes one
        // '>', and they are turned back, so "/tmp//carta_presentacion_57.pdf" becomes
        // "/tmp/carta_presentacion_57.pdf".
        String path = f.getAbsolutePath().replace(File.separatorChar, '>').replace(">>", ">");
        path = path.replace('>', File.separatorChar);

        // The path is wrapped in double quotes before going to the non-modal PdfViewer, so paths
        // with spaces reach it as one argument.
        new PdfViewer(this, false, "\"" + path + "\"");
        
        // Opens a new mail to the client's stored address with a fixed subject and an empty body.
        UtilI.composeEmail(client.email, "Carta de Presentación", "");

        updateButtons();        
    }

    private void chooseAddress(ActionEvent evt){
        // The branch picker is scoped to the current client's id. A null branch means the user
        // cancelled, and the current address stays.
        SeleccionClienteDialog x = new SeleccionClienteDialog(this, true, client.id);
        if(x.obtenerSucursal() == null) return;

        selectedAddress = x.obtenerSucursal();


        //cargamos las direcciones de facturación de este cliente
        try{
            // Reloads the client's branches before redisplaying. If loading fails, the chosen
            // branch is still shown before returning.
            client.branches = AppContext.DataAccess.getBranches(AppContext.Session, client.id);
        }catch(Exception er){
            UtilI.showError(this, er);
            refreshAddress();
            return;
        }

        refreshAddress();
    }

    private void useHeadquarters(ActionEvent evt){
        // Null selects the client's headquarters address; refreshAddress reads it from the client
        // record.
        selectedAddress = null;

        refreshAddress();
    }

    /**
     * Shows either the headquarters data from client or the chosen branch. The arrow labels point
     * at whichever button is active, and the checkbox shows whether that address is the default
     * for billing.
     */
    private void refreshAddress() {
        if (selectedAddress == null) {
            addressField.setText(client.address);

            String comuna;
            try {
                // If the commune lookup fails, the method returns with the address field already
                // updated but the commune and phones still showing the previous values.
                comuna = AppContext.DataAccess.getCommuneName(AppContext.Session, client.communeId);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }

            comunaField.setText(comuna);
            phoneField.setText(client.phone);
            phone2Field.setText(client.phone2);

            arrowLabel1.setVisible(true);
            arrowLabel2.setVisible(false);
            // Headquarters counts as the billing default only when no branch has facturacionAqui
            // == 1. For branch flags [0, 1] the box ends unchecked; for [0, 0] it stays checked.
            defaultBillingCheck.setSelected(true);

            for (int i = 0; i < client.branches.size(); i++) {
                Sucursal z = (Sucursal) client.branches.get(i);
                if (z.facturacionAqui == 1) {
                    defaultBillingCheck.setSelected(false);
                    break;
                }
            }


            return;
        }

        addressField.setText(selectedAddress.direccion);

        String comuna;
        try {
            comuna = AppContext.DataAccess.getCommuneName(AppContext.Session, selectedAddress.idComuna);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        comunaField.setText(comuna);
        phoneField.setText(selectedAddress.fono1);
        phone2Field.setText(selectedAddress.fono2);

        arrowLabel1.setVisible(false);
        arrowLabel2.setVisible(true);

        // For a branch, the box mirrors that branch's own facturacionAqui flag.
        defaultBillingCheck.setSelected(selectedAddress.facturacionAqui == 1 ? true : false);
    }

    private void saveLetter(ActionEvent evt) {
        try {
            // The number returned by saveCoverLetter is stored on the letter, and the email PDF
            // name and the saved message use it. On failure saved stays false, so saving can be
            // retried.
            letter.numero = AppContext.DataAccess.saveCoverLetter(AppContext.Session, letter);
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        saved = true;

        savedMessageLabel.setText("CARTA GUARDADA CON NÚMERO " + letter.numero);

        // The preview is refreshed after the number is assigned, and updateButtons then locks Back
        // and Save and unlocks print, email and finish.
        preview.refresh();
        updateButtons();
    }

    private void printLetter(ActionEvent ae) {
        // If printDocument returns false, printed stays unchanged, so finishing may still ask for
        // confirmation.
        if (!preview.printDocument()) {
            return;
        }

        printed = true;
        nextButton.requestFocus();
    }

    private void chooseClientByCode(ActionEvent ae) {
        // An id of -1 means nothing was chosen. If loadClient rejects the client, focus stays
        // where it was.
        ClientSelectDialog x = new ClientSelectDialog(this, true);
        if (x.getSelectedId() == -1) return;

        if (!loadClient(x.getSelectedId())) return;
        
        nextButton.requestFocus();
    }

    private void newClient(ActionEvent ae) {
        // After the client dialog opened with id -1 closes, a null result means nothing was
        // returned. Otherwise the returned client is reloaded through loadClient by its id, so the
        // seller check applies to it too.
        ClientDialog x = new ClientDialog(this, true, -1, true);
        if (x.getResult() == null) return;

        if (!loadClient(((Client) x.getResult()).id)) return;

        nextButton.requestFocus();
    }

    private void viewClient(ActionEvent ae) {
        // Shows the current client in ClientDialog, then reloads it from DataAccess so data saved
        // there replaces the fields. If the client no longer exists, the form is cleared.
        new ClientDialog(this, true, client.id, false);

        loadClient(client.id);

        updateButtons();
    }

    private void chooseSeller(ActionEvent ae){
        // Reachable only when no fixed seller applies, since updateButtons disables sellerButton
        // otherwise. A null selection leaves the current seller.
        SellerSelectionDialog x = new SellerSelectionDialog(this, true);
        if(x.getSelected() == null) return;

        Seller z = (Seller) x.getSelected();
        // Only the letter's sellerId changes; the client's own assigned seller is not updated
        // here.
        letter.sellerId = z.user.id;
        sellerField.setText(z.user.name);
    }

    private void goBack(ActionEvent ae){
        // Back is enabled only for steps 1 and up, so the step never drops below 0.
        currentStep--;

        updateButtons();
    }

    /**
     * Loads a client by id into the form and the letter. It returns true only when the client,
     * address and seller were all set, and callers use false to stop moving focus on.
     */
    private boolean loadClient(int clientNumber) {

        Client temp;
        try {
            temp = AppContext.DataAccess.getClient(AppContext.Session, clientNumber);
            // A missing client clears the form rather than leaving an earlier client shown.
            if (temp == null) {
                clearForm();
                return false;
            }
        } catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }

        // A restricted seller may only take clients whose sellerCode matches their own code. A
        // mismatch is refused before any field or letter data changes.
        if (seller != null && seller.user.code != temp.sellerCode) {
            UtilI.showMessage(this, "El Cliente se encuentra asignado a otro Vendedor");
            return false;
        }

        // The same Client object is kept by the dialog and the letter, so later changes to
        // client.branches in chooseAddress are visible through letter.client too.
        client = letter.client = temp; // the letter's printer reads its client

        rutField.setText(temp.rut);
        nameField.setText(temp.name);
        shortNameField.setText(temp.shortName);

        observationsArea.setText(Util.toDisplayText(temp.observations));
        
        attentionField.setText(temp.contact);

        letter.idCliente = temp.id;

        // Default address: the first branch flagged facturacionAqui == 1, or headquarters (null)
        // when none is flagged.
        selectedAddress = null;


        for (int i = 0; i < temp.branches.size(); i++) {
            Sucursal z = (Sucursal) temp.branches.get(i);
            if (z.facturacionAqui == 1) {
                //esta es la direccion de facturacion
                selectedAddress = z;
                break;
            }
        }

        refreshAddress();

        // The contact is written again after refreshAddress; this is the value golast later copies
        // into the snapshot unless the user edits it.
        attentionField.setText(temp.contact);

        //obtenemos el vendedor
        Seller target = seller;
        if (target == null) {
            try {
                target = AppContext.CatalogService.getSeller(AppContext.Session, temp.sellerCode);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return false;
            }
        }

        letter.sellerId = target.user.id;
        sellerField.setText(target.user.name);

        updateButtons();

        return true;
    }

    private void fillHeader() {

        // The date is shown through string concatenation, which uses Fecha's own text form.
        if (letter.issueDate != null) {
            issueDateField.setText("" + letter.issueDate);
        } else {
            issueDateField.setText("");
        }

        // Also clears department and seller, which clearForm does not touch, so only newLetter
        // fully blanks tab 2.
        rutField.setText("");
        nameField.setText("");
        shortNameField.setText("");
        observationsArea.setText("");

        attentionField.setText("");

        departmentField.setText("");
        sellerField.setText("");

    }

    private void editIssueDate(ActionEvent ae) {
        // The date picker opens on the current issue date. A null result means cancel, and the
        // date stays unchanged.
        VObtFecha x = new VObtFecha(this, true, letter.issueDate);
        if (x.get() == null) {
            return;
        }

        letter.issueDate = x.get();

        issueDateField.setText("" + letter.issueDate);

    }

    private void goNext(ActionEvent ae){
        // Pending edits in text fields are committed first, so the checks and copies below read
        // what the user typed.
        UtilI.commitEdits(this);

        if (currentStep == 0) {//paso 1: llevar al cliente a la entidad
            try {
                // Leaving step 0 copies the client and the chosen address (null for headquarters)
                // into letter.clientSnapshot. A failure keeps the wizard on step 0.
                InvoiceHelper.fillSnapshotFromEntity(letter.clientSnapshot, client, selectedAddress);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        } else if (currentStep == 1) {
            // An empty body blocks step 1. editBody can leave zero items if the user removes every
            // paragraph.
            if (letter.items.size() == 0) {
                UtilI.showMessage(this, "Debe agregar algún Texto.");
                return;
            }
        } else if (currentStep == 2) {                                        
            // Leaving step 2 copies contact and department into the snapshot, then loads the
            // letter into the pager and sets the page label. This branch increments the step
            // itself and returns, skipping the shared increment below.
            golast();
            preview.setLetter(letter);

            pageLabel.setText("Página " + (preview.getCurrentPage()+1) + " de " + preview.getPageCount());            

            currentStep++;
            updateButtons();
            return;

        }else{
            // Step 3 is the finish action; Next is enabled here only after saving. If the letter
            // was neither printed nor emailed, the user must confirm before newLetter starts a
            // fresh letter.
            if (!printed && !emailed) {
                if (!UtilI.confirm(this, "No ha impreso ni enviado por e-mail, desea aún así terminar?")) return;
            }

            newLetter();
            return;
        }

        
        currentStep++;        
        updateButtons();
    }

    private void golast() {
        // Contact and department are stored only in the snapshot, overwriting what the step 0 copy
        // put there. The Client record is left untouched.
        letter.clientSnapshot.contact = attentionField.getText();
        letter.clientSnapshot.department = departmentField.getText();
    }

    private void cancel(ActionEvent ae){
        // Cancel does not close the dialog; it discards the current letter and returns to step 0
        // with a blank one.
        newLetter();
    }
}
