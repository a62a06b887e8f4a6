/*
 * A Swing dialog that walks the user through creating a work order in four steps, each on one tab
 * of mainTabs: choose a client and delivery address, enter lines, notes and totals, fill in
 * contact and delivery data, then number, save, print or email the order. The field o holds the
 * order being built. goNext checks the current tab, copies its fields into o and advances
 * currentStep, while updateButtons keeps only the current tab enabled so steps can't be taken out
 * of order. Client, payment and numbering data come from AppContext.DataAccess and
 * AppContext.CatalogService, and the printer object paginates, previews, prints and exports the
 * order. The saved flag splits the last step: before saving only the number and Guardar are
 * usable, and after saving printing, emailing, renumbering and TERMINAR open up while going back
 * or cancelling is blocked.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PaymentPlan;
import facturacion.ent.Product2;
import facturacion.ent.WorkOrder4;
import reutil.Sucursal;
import reutil.Comuna;
import reutil.Fecha;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Implements all five listener interfaces itself; each callback compares evt.getSource() against
 * the widgets and forwards to one private handler, so a new widget needs both a listener
 * registration in initComponents and a branch in the matching callback.
 */
public class WorkOrderDialog6 extends JDialog implements ActionListener, FocusListener, ItemListener, KeyListener, MouseListener
{
    /**
     * Index of the wizard step, 0 to 3, which is also the index of the only enabled tab in
     * mainTabs; goNext increments it after its checks pass, goBack decrements it and startNew
     * resets it to 0.
     */
    private int currentStep;
    /**
     * Mode handed to every WeightLineDialog opened for a line; startNew sets it to 3 and nothing
     * else in this class changes it.
     */
    private int itemMode;
    /**
     * Client chosen on the first tab; it starts as an empty Client so the branch dialog and
     * refreshAddressFields can read it before any selection, and loadClient also stores it into
     * o.client.
     */
    private Client client = new Client();
    /**
     * Branch whose address is used for the order; null means the client's main address, which is
     * how refreshAddressFields chooses what to show and what goNext step 0 snapshots.
     */
    private Sucursal deliveryBranch;
    /**
     * Order under construction, replaced by a new WorkOrder4 in startNew or by a loaded order in
     * loadOrderNumber; handlers write into it and the printer reads it from step 2 on.
     */
    private WorkOrder4 o;
    /**
     * Created once in the constructor against previewPanel and reused for every order; its
     * settings supply the default notes and its page index drives the page buttons.
     */
    private WorkOrderPrinter5 printer;
    /**
     * Set only after printDocument reports success; together with sentPdfFlag it decides whether
     * finishing asks for confirmation.
     */
    private boolean printedFlag = false;
    /**
     * Set as soon as the PDF is exported and the email composer opened, whether or not the mail is
     * actually sent.
     */
    private boolean sentPdfFlag = false;
    /**
     * True once saveWorkOrder succeeds; updateButtons uses it to lock the order number, Guardar,
     * Atrás and Cancelar and to unlock printing, emailing, renumbering and TERMINAR.
     */
    private boolean saved = false;


    public WorkOrderDialog6(JFrame parent, boolean modal)
    {
        super(parent, modal);
        // Builds every widget first, since all later steps read them.
        initComponents();

        // Must exist before startNew: loadFields reads printer.settings and updateButtons reads
        // the printer's page index and count.
        printer = new WorkOrderPrinter5(this, previewPanel);

        // jPanel36 has no layout manager and extraDataPanel2 has fixed bounds from initComponents,
        // so its placement beyond those bounds is left to UtilI.centerPanel.
        UtilI.centerPanel(extraDataPanel2, jPanel36);
        
        try
        {
            // Stores the document types in the static DocumentTypes.types, which is shared beyond
            // this dialog.
            DocumentTypes.types = AppContext.CatalogService.loadDocumentTypes(AppContext.Session);
        }
        catch (Exception ex)
        {
            // Without the document types the dialog is disposed and the constructor returns before
            // startNew and before the window is shown.
            UtilI.showError(this, ex);
            dispose();
            return;
        }
        
        // Puts the dialog in its initial state (step 0, empty order, default validity days) before
        // it becomes visible.
        startNew();
        UtilI.showWindow(this);
    }

    
    
    /*** PRIVATE METHODS ***/
    
    
    private void updateButtons()
    {
        // Atrás works from step 1 on but never after saving, so a saved order can't be edited
        // again.
        backBtn.setEnabled( currentStep >= 1 && !saved );
        viewDataBtn.setEnabled( clientNameTf.getText().length() != 0 );
        // On steps 0 and 1 this needs a client name to be shown; from step 2 on it is true here,
        // and step 3 overrides it below.
        nextBtn.setEnabled( currentStep >1 || clientNameTf.getText().length() != 0 );
        cancelBtn.setEnabled(!saved);
        mainBranchBtn.setEnabled( clientNameTf.getText().length() != 0 );
        branchBtn.setEnabled( clientNameTf.getText().length() != 0 );

        // We don't want the user to click desired tab, but instead force him to click
        // the next wanted button.
        for (int i=0; i<=3; i++)
            mainTabs.setEnabledAt(i, false);

        // The loop above disables the four tabs built in initComponents (client, order data, extra
        // data, printing) and only the tab at currentStep is re-enabled and shown, which is why
        // currentStep must stay within 0 to 3.
        mainTabs.setEnabledAt(currentStep, true);
        mainTabs.setSelectedIndex(currentStep);

        // Steps 0 to 2 only relabel the button; the printing step's widgets are set in the else
        // branch and keep whatever state they had while earlier steps are shown.
        if (currentStep < 3)
            nextBtn.setText("Siguiente >");
        else
        {
            // Before saving, the number is typed and Guardar is the only action; after saving, the
            // number can change only through Corregir...
            orderNumberTf.setEditable(!saved);
            fixNumberBtn.setEnabled(saved);
            saveBtn.setEnabled(!saved);
            sendEmailBtn.setEnabled(saved);
            printBtn.setEnabled(saved);

            nextBtn.setText("TERMINAR");
            // TERMINAR is usable only after saving, so goNext's step 3 branch is never reached
            // with an unsaved order.
            nextBtn.setEnabled(saved);
        }
        
        // Enabled only while o has a delivery date, so ticking INMEDIATA or clearing the date
        // greys it out.
        clearDeliveryBtn.setEnabled( o != null && o.deliveryDate != null );
        // The page index is zero-based: with 3 pages and index 2 the next button is disabled, and
        // the previous button is enabled whenever the index is above 0.
        nextPageBtn.setEnabled(printer.getPageIndex() +1 < printer.getPageCount() );
        prevPageBtn.setEnabled(printer.getPageIndex() +1 > 1 );
        
        // When permission 2205 is refused the free-text button is disabled whatever the step, and
        // nothing in this class enables it again.
        if ( !Permiso.ok(2205) )
            addFreeTextBtn.setEnabled( false );
    }



    private void startNew()
    {
        // Returns the wizard to the client tab.
        currentStep = 0;

        // Keep the emission date of the previous order
        Fecha oldDate;
        
        // Carries the previous order's emission date over, so consecutive orders keep the date the
        // user picked; the first order, or one without a date, gets a freshly constructed Fecha.
        if ( o != null && o.emissionDate != null )
            oldDate = o.emissionDate;
        else
            oldDate = new Fecha();
            
        o = new WorkOrder4();
        o.emissionDate = oldDate;
        // Clears every field for the new empty order, including resetting notes to the printer
        // defaults.
        loadFields();

        // Default validity days from the database
        int validDays = 0;
        try
        {
            // A failed lookup is reported but doesn't stop the reset; validDays stays 0 and the
            // field stays empty.
            validDays = AppContext.CatalogService.getDefaultValidityDays(AppContext.Session);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
        }
        
        // Zero means no default, so the field emptied by loadFields stays empty instead of showing
        // 0.
        if ( validDays != 0 )
            validDaysTf.setText(""+validDays);

        // Resets the finish-confirmation flags and the saved state so the printing step starts
        // locked again.
        printedFlag = false;
        sentPdfFlag = false;
        saved = false;
        itemMode = 3;
        
        // Runs before clearClient, which calls it again after emptying the client and address
        // fields.
        updateButtons();
        // Done last: besides the fields loadFields already emptied, this clears the address and
        // contact fields, drops the delivery branch and replaces client with an empty Client.
        clearClient();
    }



    /**
     * Forgets the chosen client completely; used by startNew and by loadClient when the client no
     * longer exists, and unlike clearClient(ActionEvent) it leaves o untouched.
     */
    private void clearClient()
    {
        client = new Client();
        rutTf.setText("");
        clientNameTf.setText("");
        shortNameTf.setText("");
        observationsTa.setText("");
        // A null branch makes a later refreshAddressFields show the main address.
        deliveryBranch = null;

        addressTf.setText("");
        comuneTf.setText("");
        
        fonoTf.setText("");
        fono2Tf.setText("");
        // With both arrows hidden, neither the main address nor a branch is marked as in use.
        arrow1Lbl.setVisible(false);
        arrow2Lbl.setVisible(false);
        billingDefaultCkbx.setSelected(false);
        contactoTf.setText("");
        contactPhoneTf.setText("");
        contactEmailTf.setText("");
        
        // With the name now empty, Siguiente (on steps 0 and 1), ver datos and both address
        // buttons become disabled.
        updateButtons();
    }



    /**
     * Builds the fixed-position layout of the four tabs and the Atrás/Siguiente/Cancelar bar, and
     * registers this dialog as listener of every interactive widget; the order of addTab calls
     * here is the order currentStep indexes.
     */
    private void initComponents() // GEN-BEGIN:initComponents
    {
        rootPanel = new JPanel();
        mainTabs = new JTabbedPane();
        clientTabPanel = new JPanel();
        selectedClientPanel = new JPanel();
        rutTf = new JTextField();
        clientNameTf = new JTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel6 = new JLabel();
        jLabel5 = new JLabel();
        shortNameTf = new JTextField();
        viewDataBtn = new JButton();
        observationsScrlPane = new JScrollPane();
        observationsTa = new JTextArea();
        jLabel9 = new JLabel();
        newClientBtn = new JButton();
        searchClientBtn = new JButton();
        addressPanel = new JPanel();
        addressLbl = new JLabel();
        addressTf = new JTextField();
        comuneTf = new JTextField();
        communeLbl = new JLabel();
        fonosLbl = new JLabel();
        fonoTf = new JTextField();
        fono2Tf = new JTextField();
        arrow1Lbl = new JLabel();
        branchBtn = new JButton();
        mainBranchBtn = new JButton();
        arrow2Lbl = new JLabel();
        billingDefaultCkbx = new JCheckBox();
        jLabel3 = new JLabel();
        branchSelectBtn1 = new JButton();
        jLabel25 = new JLabel();
        jLabel26 = new JLabel();
        mainOrderPanel = new JPanel();
        datesPanel1 = new JPanel();
        emissionLbl = new JLabel();
        emissionTf = new JTextField();
        emissionBtn = new JButton();
        branchSelectBtn = new JButton();
        paymentConditionTf = new JTextField();
        paymentConditionLbl = new JLabel();
        validDaysLbl = new JLabel();
        validDaysTf = new JTextField();
        jPanel4 = new JPanel();
        netoLbl = new JLabel();
        taxLbl = new JLabel();
        totalLbl = new JLabel();
        netoTf = new JTextField();
        taxTf = new JTextField();
        totalTf = new JTextField();
        jPanel5 = new JPanel();
        jLabel7 = new JLabel();
        addProductBtn = new JButton();
        addFreeTextBtn = new JButton();
        itemsNotesTabbedPane = new JTabbedPane();
        itemsPanel2 = new JPanel();
        jScrollPane2 = new JScrollPane();
        itemsTbl2 = new JTable();
        notesPanel2 = new JPanel();
        jScrollPane3 = new JScrollPane();
        notesTa2 = new JTextArea();
        firsRowTitleCkbx = new JCheckBox();
        jPanel36 = new JPanel();
        extraDataPanel2 = new JPanel();
        jPanel17 = new JPanel();
        contactoLbl = new JLabel();
        contactoTf = new JTextField();
        jPanel18 = new JPanel();
        jLabel15 = new JLabel();
        contactEmailTf = new JTextField();
        jPanel19 = new JPanel();
        jLabel17 = new JLabel();
        contactPhoneTf = new JTextField();
        jPanel20 = new JPanel();
        jLabel19 = new JLabel();
        deliveryConditionTf = new JTextField();
        jPanel22 = new JPanel();
        jLabel21 = new JLabel();
        deliveryDateTf = new JTextField();
        fixDeliveryDateBtn = new JButton();
        clearDeliveryBtn = new JButton();
        immediateChkbx = new JCheckBox();
        jPanel23 = new JPanel();
        jLabel23 = new JLabel();
        deliveryPlaceTf = new JTextField();
        jPanel24 = new JPanel();
        jLabel27 = new JLabel();
        ordenCompTf = new JTextField();
        printPanel = new JPanel();
        previewPanel = new JPanel();
        jLabel10 = new JLabel();
        jPanel3 = new JPanel();
        pageLabel = new JLabel();
        jPanel12 = new JPanel();
        prevPageBtn = new JButton();
        nextPageBtn = new JButton();
        jLabel29 = new JLabel();
        jLabel11 = new JLabel();
        saveBtn = new JButton();
        orderNumberTf = new JTextField();
        printBtn = new JButton();
        sendEmailBtn = new JButton();
        fixNumberBtn = new JButton();
        jPanel1 = new JPanel();
        backBtn = new JButton();
        nextBtn = new JButton();
        cancelBtn = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Orden de Trabajo");
        getContentPane().setLayout(new AbsoluteLayout());

        rootPanel.setLayout(new AbsoluteLayout());

        clientTabPanel.setLayout(new AbsoluteLayout());

        selectedClientPanel.setBorder(BorderFactory.createTitledBorder(null, "Cliente Seleccionado", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        selectedClientPanel.setLayout(new AbsoluteLayout());

        // The client fields are read-only; only loadClient fills them and only clearClient or
        // loadFields empties them.
        rutTf.setEditable(false);
        selectedClientPanel.add(rutTf, new AbsoluteConstraints(108, 36, 108, -1));

        clientNameTf.setEditable(false);
        selectedClientPanel.add(clientNameTf, new AbsoluteConstraints(108, 63, 288, -1));

        jLabel1.setText("RUT");
        selectedClientPanel.add(jLabel1, new AbsoluteConstraints(18, 36, -1, -1));

        jLabel2.setText("Nombre");
        selectedClientPanel.add(jLabel2, new AbsoluteConstraints(18, 63, -1, -1));

        jLabel6.setText("Observaciones");
        selectedClientPanel.add(jLabel6, new AbsoluteConstraints(18, 117, -1, -1));

        jLabel5.setText("Nombre corto");
        selectedClientPanel.add(jLabel5, new AbsoluteConstraints(18, 90, -1, -1));

        shortNameTf.setEditable(false);
        selectedClientPanel.add(shortNameTf, new AbsoluteConstraints(108, 90, 135, -1));

        viewDataBtn.setText("ver datos");
        viewDataBtn.addActionListener(this);
        selectedClientPanel.add(viewDataBtn, new AbsoluteConstraints(315, 18, -1, -1));

        observationsTa.setEditable(false);
        observationsTa.setLineWrap(true);
        observationsScrlPane.setViewportView(observationsTa);

        selectedClientPanel.add(observationsScrlPane, new AbsoluteConstraints(108, 117, 288, 72));

        clientTabPanel.add(selectedClientPanel, new AbsoluteConstraints(18, 18, 414, 207));

        jLabel9.setForeground(new Color(0, 0, 255));
        jLabel9.setText("2.- SELECCIONE CLIENTE");
        clientTabPanel.add(jLabel9, new AbsoluteConstraints(450, 207, -1, -1));

        newClientBtn.setText("NUEVO");
        newClientBtn.addActionListener(this);
        clientTabPanel.add(newClientBtn, new AbsoluteConstraints(504, 252, -1, -1));

        searchClientBtn.setText("BUSCAR");
        searchClientBtn.addActionListener(this);
        clientTabPanel.add(searchClientBtn, new AbsoluteConstraints(603, 252, -1, -1));

        addressPanel.setBorder(BorderFactory.createTitledBorder(null, "Dirección para O.T.", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        addressPanel.setLayout(new AbsoluteLayout());

        addressLbl.setText("Dirección");
        addressPanel.add(addressLbl, new AbsoluteConstraints(20, 80, -1, -1));

        addressTf.setEditable(false);
        addressPanel.add(addressTf, new AbsoluteConstraints(110, 80, 280, -1));

        comuneTf.setEditable(false);
        addressPanel.add(comuneTf, new AbsoluteConstraints(110, 110, 160, -1));

        communeLbl.setText("Comuna");
        addressPanel.add(communeLbl, new AbsoluteConstraints(20, 110, -1, -1));

        fonosLbl.setText("Fonos");
        addressPanel.add(fonosLbl, new AbsoluteConstraints(20, 140, -1, -1));

        fonoTf.setEditable(false);
        addressPanel.add(fonoTf, new AbsoluteConstraints(110, 140, 110, -1));

        fono2Tf.setEditable(false);
        addressPanel.add(fono2Tf, new AbsoluteConstraints(230, 140, 110, -1));

        // The arrows sit beside CASA MATRIZ and SUCURSAL; refreshAddressFields shows one of them
        // to mark which address is in use.
        arrow1Lbl.setText("->");
        addressPanel.add(arrow1Lbl, new AbsoluteConstraints(90, 40, -1, -1));

        branchBtn.setText("SUCURSAL");
        branchBtn.addActionListener(this);
        addressPanel.add(branchBtn, new AbsoluteConstraints(270, 40, -1, -1));

        mainBranchBtn.setText("CASA MATRIZ");
        mainBranchBtn.addActionListener(this);
        addressPanel.add(mainBranchBtn, new AbsoluteConstraints(110, 40, -1, -1));

        arrow2Lbl.setText("->");
        addressPanel.add(arrow2Lbl, new AbsoluteConstraints(250, 40, -1, -1));

        billingDefaultCkbx.setText("Facturación por defecto es aquí");
        // Display only: refreshAddressFields sets it from the facturacionAqui flags.
        billingDefaultCkbx.setEnabled(false);
        addressPanel.add(billingDefaultCkbx, new AbsoluteConstraints(110, 170, -1, -1));

        clientTabPanel.add(addressPanel, new AbsoluteConstraints(18, 234, 414, 210));

        jLabel3.setForeground(new Color(0, 0, 255));
        jLabel3.setText("3.- VERIFIQUE DIRECCIÓN A LA QUE SE DIRIGE");
        clientTabPanel.add(jLabel3, new AbsoluteConstraints(450, 315, -1, -1));

        branchSelectBtn1.setText("BUSCAR");
        // This BUSCAR button, beside the optional step-1 label, is dispatched to loadOrderNumber.
        branchSelectBtn1.addActionListener(this);
        clientTabPanel.add(branchSelectBtn1, new AbsoluteConstraints(549, 144, -1, -1));

        jLabel25.setForeground(new Color(0, 0, 255));
        jLabel25.setText("1.- ¿CARGAR DATOS DE OTRA O.T.?");
        clientTabPanel.add(jLabel25, new AbsoluteConstraints(450, 108, -1, -1));

        jLabel26.setForeground(new Color(0, 0, 255));
        jLabel26.setText("(opcional)");
        clientTabPanel.add(jLabel26, new AbsoluteConstraints(468, 126, -1, -1));

        // Tab 0; tabs 1, 2 and 3 follow in the same order as the wizard steps.
        mainTabs.addTab("Datos Cliente", clientTabPanel);

        mainOrderPanel.setLayout(new AbsoluteLayout());

        datesPanel1.setBorder(BorderFactory.createTitledBorder(null, "Fechas", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        datesPanel1.setLayout(new AbsoluteLayout());

        emissionLbl.setText("Emisión");
        datesPanel1.add(emissionLbl, new AbsoluteConstraints(27, 27, -1, -1));

        // The emission date changes only through the ... button next to it, handled by
        // editEmissionDate.
        emissionTf.setEditable(false);
        datesPanel1.add(emissionTf, new AbsoluteConstraints(108, 27, 108, -1));

        emissionBtn.setText("...");
        emissionBtn.addActionListener(this);
        datesPanel1.add(emissionBtn, new AbsoluteConstraints(216, 27, -1, -1));

        // This ... button beside Cond. Pago is dispatched to selectBranch, which picks a payment
        // condition.
        branchSelectBtn.setText("...");
        branchSelectBtn.addActionListener(this);
        datesPanel1.add(branchSelectBtn, new AbsoluteConstraints(216, 81, -1, -1));

        paymentConditionTf.setEditable(false);
        datesPanel1.add(paymentConditionTf, new AbsoluteConstraints(108, 81, 108, -1));

        paymentConditionLbl.setText("Cond. Pago");
        datesPanel1.add(paymentConditionLbl, new AbsoluteConstraints(27, 81, -1, -1));

        validDaysLbl.setText("Días Validez");
        datesPanel1.add(validDaysLbl, new AbsoluteConstraints(27, 54, -1, -1));

        // Editable; startNew prefills it and goNext step 1 parses it into o.validDays.
        datesPanel1.add(validDaysTf, new AbsoluteConstraints(108, 54, 45, -1));

        mainOrderPanel.add(datesPanel1, new AbsoluteConstraints(9, 9, 279, 117));

        jPanel4.setBorder(BorderFactory.createTitledBorder(null, "Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        jPanel4.setLayout(new AbsoluteLayout());

        netoLbl.setText("Neto");
        jPanel4.add(netoLbl, new AbsoluteConstraints(216, 63, -1, -1));

        taxLbl.setText("IVA");
        jPanel4.add(taxLbl, new AbsoluteConstraints(216, 90, -1, -1));

        totalLbl.setText("Total");
        jPanel4.add(totalLbl, new AbsoluteConstraints(216, 117, -1, -1));

        netoTf.setHorizontalAlignment(SwingConstants.RIGHT);
        // Enter on the net field always computes tax and total, while losing focus does it only
        // when tax is still empty.
        netoTf.addActionListener(this);
        netoTf.addFocusListener(this);
        jPanel4.add(netoTf, new AbsoluteConstraints(279, 63, 80, -1));

        // Tax and total stay editable so computed values can be overridden before goNext checks
        // them.
        taxTf.setHorizontalAlignment(SwingConstants.RIGHT);
        taxTf.addActionListener(this);
        jPanel4.add(taxTf, new AbsoluteConstraints(279, 90, 80, -1));

        totalTf.setHorizontalAlignment(SwingConstants.RIGHT);
        // The total has no listener; it is filled by fillTaxFromNet or typed, and goNext saves it
        // as shown without comparing it to net plus tax.
        jPanel4.add(totalTf, new AbsoluteConstraints(279, 117, 80, -1));

        mainOrderPanel.add(jPanel4, new AbsoluteConstraints(324, 9, 387, 162));

        jPanel5.setLayout(new FlowLayout(FlowLayout.RIGHT));

        jLabel7.setText("AGREGAR :  ");
        jPanel5.add(jLabel7);

        addProductBtn.setText("Producto");
        addProductBtn.addActionListener(this);
        jPanel5.add(addProductBtn);

        addFreeTextBtn.setText("Texto libre");
        addFreeTextBtn.addActionListener(this);
        jPanel5.add(addFreeTextBtn);

        mainOrderPanel.add(jPanel5, new AbsoluteConstraints(9, 414, 702, 36));

        itemsPanel2.setLayout(new BorderLayout());

        // Starts with no columns; refreshItemTable installs headers and rows through
        // UtilI.fillTable.
        itemsTbl2.setModel(new DefaultTableModel(new Object[][] {

            }, new String[] {

            }));
        // Delete removes the selected line and a double click edits it; both handlers use the
        // selected row directly as the line index.
        itemsTbl2.addKeyListener(this);
        itemsTbl2.addMouseListener(this);
        jScrollPane2.setViewportView(itemsTbl2);

        itemsPanel2.add(jScrollPane2, BorderLayout.CENTER);

        itemsNotesTabbedPane.addTab("Detalles", itemsPanel2);

        notesPanel2.setLayout(new BorderLayout());

        notesTa2.setFont(new Font("Courier", 0, 12));
        jScrollPane3.setViewportView(notesTa2);

        notesPanel2.add(jScrollPane3, BorderLayout.CENTER);

        // Saved as o.firstRowTitle (1 or 0) in goNext step 1; its starting state comes from
        // printer.settings.
        firsRowTitleCkbx.setText("Primera fila del texto es T\u00edtulo");
        notesPanel2.add(firsRowTitleCkbx, BorderLayout.SOUTH);

        itemsNotesTabbedPane.addTab("Notas", notesPanel2);

        mainOrderPanel.add(itemsNotesTabbedPane, new AbsoluteConstraints(9, 189, 702, 216));

        mainTabs.addTab("Datos O.T.", mainOrderPanel);

        // No layout manager: extraDataPanel2 is placed by setBounds below and then handed to
        // UtilI.centerPanel by the constructor.
        jPanel36.setLayout(null);

        extraDataPanel2.setBorder(BorderFactory.createTitledBorder(null, "Más Datos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        // Stacks the seven extra-data rows vertically.
        extraDataPanel2.setLayout(new BoxLayout(extraDataPanel2, BoxLayout.Y_AXIS));

        jPanel17.setLayout(new AbsoluteLayout());

        contactoLbl.setText("Atención (contacto)");
        jPanel17.add(contactoLbl, new AbsoluteConstraints(18, 9, -1, -1));
        jPanel17.add(contactoTf, new AbsoluteConstraints(153, 9, 315, -1));

        extraDataPanel2.add(jPanel17);

        jPanel18.setLayout(new AbsoluteLayout());

        jLabel15.setText("E-mail Contacto");
        jPanel18.add(jLabel15, new AbsoluteConstraints(36, 9, -1, -1));
        jPanel18.add(contactEmailTf, new AbsoluteConstraints(153, 9, 315, -1));

        extraDataPanel2.add(jPanel18);

        jPanel19.setLayout(new AbsoluteLayout());

        jLabel17.setText("Fono Contacto");
        jPanel19.add(jLabel17, new AbsoluteConstraints(36, 9, -1, -1));
        jPanel19.add(contactPhoneTf, new AbsoluteConstraints(153, 9, 315, -1));

        extraDataPanel2.add(jPanel19);

        jPanel20.setLayout(new AbsoluteLayout());

        jLabel19.setText("Cond. de Entrega");
        jPanel20.add(jLabel19, new AbsoluteConstraints(18, 9, -1, -1));
        jPanel20.add(deliveryConditionTf, new AbsoluteConstraints(153, 9, 315, -1));

        extraDataPanel2.add(jPanel20);

        jPanel22.setLayout(new AbsoluteLayout());

        jLabel21.setText("Fecha de Entrega");
        jPanel22.add(jLabel21, new AbsoluteConstraints(18, 9, -1, -1));

        // The delivery date is set only through the ... button and cleared by x or by ticking
        // INMEDIATA.
        deliveryDateTf.setEditable(false);
        jPanel22.add(deliveryDateTf, new AbsoluteConstraints(153, 9, 108, -1));

        fixDeliveryDateBtn.setText("...");
        fixDeliveryDateBtn.addActionListener(this);
        jPanel22.add(fixDeliveryDateBtn, new AbsoluteConstraints(261, 9, -1, -1));

        clearDeliveryBtn.setText("x");
        clearDeliveryBtn.addActionListener(this);
        jPanel22.add(clearDeliveryBtn, new AbsoluteConstraints(315, 9, -1, -1));

        immediateChkbx.setText("INMEDIATA");
        immediateChkbx.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        immediateChkbx.setMargin(new Insets(0, 0, 0, 0));
        // Item events reach onImmediateToggled, including those caused by setSelected calls made
        // in code.
        immediateChkbx.addItemListener(this);
        jPanel22.add(immediateChkbx, new AbsoluteConstraints(369, 11, -1, -1));

        extraDataPanel2.add(jPanel22);

        jPanel23.setLayout(new AbsoluteLayout());

        jLabel23.setText("Lugar de Entrega");
        jPanel23.add(jLabel23, new AbsoluteConstraints(18, 9, -1, -1));
        jPanel23.add(deliveryPlaceTf, new AbsoluteConstraints(153, 9, 315, -1));

        extraDataPanel2.add(jPanel23);

        jPanel24.setLayout(new AbsoluteLayout());

        jLabel27.setText("Referencia");
        jPanel24.add(jLabel27, new AbsoluteConstraints(18, 9, -1, -1));
        jPanel24.add(ordenCompTf, new AbsoluteConstraints(153, 9, 315, -1));

        extraDataPanel2.add(jPanel24);

        jPanel36.add(extraDataPanel2);
        extraDataPanel2.setBounds(90, 99, 540, 270);

        mainTabs.addTab("Más Datos", jPanel36);

        printPanel.setLayout(new AbsoluteLayout());

        printBtn.setText("Imprimir");
        printBtn.addActionListener(this);
        printPanel.add(printBtn, new AbsoluteConstraints(594, 360, -1, -1));

        jLabel11.setForeground(new Color(0, 0, 255));
        jLabel11.setText("PASO 3: ¿Enviar por E-MAIL? ¿IMPRIMIR?");
        printPanel.add(jLabel11, new AbsoluteConstraints(450, 315, -1, -1));

        jLabel29.setForeground(new Color(0, 0, 255));
        jLabel29.setText("PASO 2: GUARDAR");
        printPanel.add(jLabel29, new AbsoluteConstraints(450, 198, -1, -1));

        previewPanel.setBorder(BorderFactory.createTitledBorder(null, "Preview", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        previewPanel.setLayout(new BorderLayout());
        // The printer draws its preview into this panel, which the constructor passes to
        // WorkOrderPrinter5.
        printPanel.add(previewPanel, new AbsoluteConstraints(10, 10, 370, 405));

        saveBtn.setText("Guardar");
        saveBtn.addActionListener(this);
        printPanel.add(saveBtn, new AbsoluteConstraints(522, 243, -1, -1));

        sendEmailBtn.setText("Enviar por E-mail");
        sendEmailBtn.addActionListener(this);
        printPanel.add(sendEmailBtn, new AbsoluteConstraints(459, 360, -1, -1));

        // Initial text only; goNext step 2 and the page buttons rewrite it with the real page
        // count.
        pageLabel.setText("Página 1 de 1");
        jPanel3.add(pageLabel);
        jPanel3.add(jPanel12);

        prevPageBtn.setText("<");
        prevPageBtn.addActionListener(this);
        jPanel3.add(prevPageBtn);

        nextPageBtn.setText(">");
        nextPageBtn.addActionListener(this);
        jPanel3.add(nextPageBtn);

        printPanel.add(jPanel3, new AbsoluteConstraints(36, 414, 342, 27));

        jLabel10.setForeground(new Color(0, 0, 255));
        jLabel10.setText("PASO 1: Ingresar NÚMERO de O.T.");
        printPanel.add(jLabel10, new AbsoluteConstraints(450, 90, -1, -1));

        orderNumberTf.setHorizontalAlignment(SwingConstants.RIGHT);
        // Editable only before saving; goNext step 2 proposes the next free number here.
        printPanel.add(orderNumberTf, new AbsoluteConstraints(522, 135, 72, -1));

        fixNumberBtn.setText("Corregir...");
        fixNumberBtn.addActionListener(this);
        printPanel.add(fixNumberBtn, new AbsoluteConstraints(594, 135, -1, -1));

        mainTabs.addTab("Impresión", printPanel);

        rootPanel.add(mainTabs, new AbsoluteConstraints(5, -1, 729, 480));      
            
        jPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));

        backBtn.setText("< Atrás");
        backBtn.addActionListener(this);
        jPanel1.add(backBtn);

        nextBtn.setText("Siguiente >");
        nextBtn.addActionListener(this);
        jPanel1.add(nextBtn);

        cancelBtn.setText("Cancelar");
        cancelBtn.addActionListener(this);
        jPanel1.add(cancelBtn);

        rootPanel.add(jPanel1, new AbsoluteConstraints(405, 477, 320, 30));    
        
        getContentPane().add(rootPanel, new AbsoluteConstraints(0, 0, 738, 513));
        pack();
    } // GEN-END:initComponents

    /**
     * The mapping here, not the widget names, defines what each button does: branchBtn goes to
     * selectClient, mainBranchBtn to clearClient(ActionEvent), branchSelectBtn1 to
     * loadOrderNumber, branchSelectBtn to selectBranch, printBtn to previewNext and sendEmailBtn
     * to previewPdf. Only the first matching branch runs.
     */
    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == viewDataBtn)
            editClient(evt);
        else if (evt.getSource() == newClientBtn)
            createClient(evt);
        else if (evt.getSource() == searchClientBtn)
            searchClientDialog(evt);
        else if (evt.getSource() == branchBtn)
            selectClient(evt);
        else if (evt.getSource() == mainBranchBtn)
            clearClient(evt);
        else if (evt.getSource() == branchSelectBtn1)
            loadOrderNumber(evt);
        else if (evt.getSource() == emissionBtn)
            editEmissionDate(evt);
        else if (evt.getSource() == branchSelectBtn)
            selectBranch(evt);
        else if (evt.getSource() == netoTf)
            onNetEntered(evt);
        else if (evt.getSource() == taxTf)
            onIvaEntered(evt);
        else if (evt.getSource() == addProductBtn)
            addProduct(evt);
        else if (evt.getSource() == addFreeTextBtn)
            addFreeText(evt);
        else if (evt.getSource() == fixDeliveryDateBtn)
            editDeliveryDate(evt);
        else if (evt.getSource() == clearDeliveryBtn)
            clearDeliveryDate(evt);
        else if (evt.getSource() == printBtn)
            previewNext(evt);
        else if (evt.getSource() == saveBtn)
           saveOrder(evt);
        else if (evt.getSource() == sendEmailBtn)
            previewPdf(evt);
        else if (evt.getSource() == prevPageBtn)
            goPreviousPage(evt);
        else if (evt.getSource() == nextPageBtn)
            goNextPage(evt);
        else if (evt.getSource() == fixNumberBtn)
            renumberOrder(evt);
        else if (evt.getSource() == backBtn)
            goBack(evt);
        else if (evt.getSource() == nextBtn)
            goNext(evt);
        else if (evt.getSource() == cancelBtn)
            cancelOrder(evt);
    }


    public void focusGained(FocusEvent evt) {
    }

    /**
     * Only the net field has a focus listener.
     */
    public void focusLost(FocusEvent evt)
    {
        if (evt.getSource() == netoTf)
            onNetFocusLost(evt);
    }

    public void itemStateChanged(ItemEvent evt)
    {
        if (evt.getSource() == immediateChkbx)
            onImmediateToggled(evt);
    }
    
    /**
     * Only the items table has a key listener; the handler itself filters for the Delete key.
     */
    public void keyPressed(KeyEvent evt)
    {
        if (evt.getSource() == itemsTbl2)
            onDeleteItemKey(evt);
    }
    
    public void keyReleased(KeyEvent evt) {
    }

    public void keyTyped(KeyEvent evt) {
    }


    /**
     * Every click on the table reaches the handler, which ignores all but double clicks.
     */
    public void mouseClicked(MouseEvent evt)
    {
        if (evt.getSource() == itemsTbl2)
            onEditItemDoubleClick(evt);
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }



    /*** EVENT HANDLING METHODS ****/

    private void onImmediateToggled(ItemEvent evt)
    {
        // Only ticking has an effect: the date is dropped, while unticking leaves it empty until
        // one is picked. o.immediateDelivery itself is written later from the checkbox in goNext
        // step 2.
        if (immediateChkbx.isSelected())
        {
            o.deliveryDate = null;
            deliveryDateTf.setText("");
        }
        
        // Disables the x button now that there is no date.
        updateButtons();
    }


    /**
     * Replaces the current order with an existing one loaded by id: rejects invalid, missing or
     * annulled ids, resets the dialog, then fills every tab from the loaded order, leaving the
     * wizard on step 0.
     */
    private void loadOrderNumber(ActionEvent evt)
    {
        String sWorkNumber = UtilI.askText(this, "Número de Orden de Trabajo?");
        
        // Null means the input dialog was cancelled.
        if ( sWorkNumber == null )
            return;
            
        // Only text accepted by Validador.esInt with bound 1 gets past this, so parseInt below
        // sees accepted input.
        if ( !Validador.esInt(sWorkNumber, 1) )
        {
            UtilI.showMessage(this, "Ingrese un número válido");
            return;
        }
        
        int workOrderId = Integer.parseInt(sWorkNumber);
        WorkOrder4 workOrder;
        
        try
        {
            workOrder = AppContext.CatalogService.loadWorkOrder(AppContext.Session, workOrderId);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        
        // The service returns null for an unknown id, which is reported as a message rather than
        // as an error.
        if (workOrder == null)
        {
            UtilI.showMessage(this, "La orden de trabajo " +workOrderId +" no existe");
            return;
        }
        
        // Orders marked annulled (annulled == 1) can't be loaded.
        if (workOrder.annulled == 1)
        {
            UtilI.showMessage(this, "La orden de trabajo " +workOrderId +" está anulada");
            return;
        }
        
        // Resets step, flags and fields first; startNew also leaves the previous emission date in
        // emissionTf, which is read back below.
        startNew();
        
        // From here on the loaded order itself is the order being edited.
        o = workOrder;
        
        // Fills the client fields, o.client, o.clientId, the default delivery branch and the
        // client's current payment condition; its boolean result is ignored here.
        loadClient(workOrder.clientId);
        
        // The loaded order takes the emission date currently shown, the one carried over by
        // startNew, not the date it was loaded with.
        this.o.emissionDate = new Fecha( this.emissionTf.getText() );
        // Replaces the text loadClient put in the field with the condition text stored on the
        // loaded order, while o's payment condition stays as loadClient set it.
        this.paymentConditionTf.setText(o.paymentConditionText);
        
        if ( o.validDays != 0 )
            validDaysTf.setText("" +o.validDays);
        
        // Stored notes pass through Util.toDisplayText before display, as the printer defaults do
        // in loadFields.
        notesTa2.setText( Util.toDisplayText(o.notes) );
        firsRowTitleCkbx.setSelected( o.firstRowTitle == 1 );
        
        refreshItems();
        
        // These overwrite the contact values loadClient took from the client, so the loaded
        // order's own contact snapshot wins.
        contactoTf.setText(o.clientData.contactName);
        contactPhoneTf.setText(o.clientData.contactPhone);
        contactEmailTf.setText(o.clientData.contactEmail);
        deliveryConditionTf.setText(o.deliveryCondition);
        
        // An immediate order shows the ticked box and no date; ticking here also runs
        // onImmediateToggled, which sets o.deliveryDate to null. Otherwise the stored date is
        // shown when there is one.
        if (o.immediateDelivery == 1)
            immediateChkbx.setSelected(true);
        else if (o.deliveryDate != null)
            deliveryDateTf.setText("" +o.deliveryDate);
            
        deliveryPlaceTf.setText(o.deliveryPlace);
        ordenCompTf.setText(o.reference);
        
        updateButtons();
    }
    
    
    /**
     * Moves the preview one page back; there is no bounds check here, so it relies on
     * updateButtons disabling the button on the first page.
     */
    private void goPreviousPage(ActionEvent evt)
    {
        printer.setPageIndex( printer.getPageIndex() -1 );
        // The label is one-based: index 1 of 3 pages reads Página 2 de 3.
        pageLabel.setText("Página " +(printer.getPageIndex() +1) + " de " +printer.getPageCount());
        // Repaints so the preview panel draws the newly selected page.
        repaint();
        updateButtons();
    }



    /**
     * Mirror of goPreviousPage; updateButtons disables this button on the last page.
     */
    private void goNextPage(ActionEvent evt)
    {
        printer.setPageIndex( printer.getPageIndex() +1 );
        pageLabel.setText("Página " +(printer.getPageIndex() +1) + " de " +printer.getPageCount());
        repaint();
        updateButtons();
    }


    /**
     * Exports the saved order to temp/ot_<number>.pdf under the working directory, opens it in
     * PdfViewer, then opens an email composer for the contact with the order number in the
     * subject.
     */
    private void previewPdf(ActionEvent evt)
    {
        String path;
        
        try
        {
            // If the export fails nothing is opened and sentPdfFlag stays false.
            printer.exportPdf("temp" +File.separator +"ot_" +o.number + ".pdf");
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        File file = new File("temp" +File.separator +"ot_" +o.number + ".pdf");
        // Counts as sent for the finish confirmation as soon as the PDF exists.
        sentPdfFlag = true;

        // Collapse doubled separators in the absolute path before opening it
        path = file.getAbsolutePath();
        // Each separator becomes '>' so a plain text replace can merge a doubled separator, then
        // is swapped back: C:\app\\temp\ot_7.pdf becomes C:\app\temp\ot_7.pdf.
        path = path.replace(File.separatorChar, '>');
        path = path.replaceAll(">>", ">");
        path = path.replace('>', File.separatorChar);

        new PdfViewer(this, false, "\"" +path +"\"");
        
        
        // ==== Send
        
        UtilI.composeEmail(o.clientData.contactEmail, "Orden de Trabajo, No." +o.number, "");
        // Refreshes the buttons after the export.
        updateButtons();
    }



    /**
     * Lets the user pick one of the client's branches as the delivery address (SUCURSAL button).
     */
    private void selectClient(ActionEvent evt)
    {
        SeleccionClienteDialog dlgSelBranch = new SeleccionClienteDialog(this, true, client.id);

        // A null branch means the dialog closed without a choice, and the current address stays.
        if (dlgSelBranch.obtenerSucursal() == null)
            return;

        deliveryBranch = dlgSelBranch.obtenerSucursal();

        try
        {
            // Reload the client's branches, since they might have changed
            client.branches = AppContext.DataAccess.getClientBranches(AppContext.Session, client.id);
        }
        catch (Exception ex)
        {
            // If reloading fails, the new deliveryBranch is already set but the address fields
            // still show the old address.
            UtilI.showError(this, ex);
            return;
        }
        
        // Runs after the reload so the billing-default check reads the fresh branch list.
        refreshAddressFields();
    }


    /**
     * Switches the delivery address back to the client's main address (CASA MATRIZ button) without
     * forgetting the client.
     */
    private void clearClient(ActionEvent evt)
    {
        deliveryBranch = null;
        refreshAddressFields();
    }



    /**
     * Shows either the client's main address or deliveryBranch's address, looks up the commune
     * name for it, and marks the choice with its arrow and the billing-default box.
     */
    private void refreshAddressFields()
    {
        if (deliveryBranch == null)
        {
            addressTf.setText(client.address);
            
            Comuna city;
            try
            {
                // If the commune lookup fails the address text has already changed, but commune,
                // phones, arrows and checkbox keep their previous values.
                city = AppContext.DataAccess.getComuna(AppContext.Session, client.communeId);
            }
            catch (Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
            
            comuneTf.setText(city.nombre);
            fonoTf.setText(client.phone1);
            fono2Tf.setText(client.phone2);
            arrow1Lbl.setVisible(true);
            arrow2Lbl.setVisible(false);
            // The main address counts as billing default only when no branch has facturacionAqui
            // == 1: with branches flagged 0 and 1 the loop reaches the second and unticks the box.
            billingDefaultCkbx.setSelected(true);
            for (int i=0; i<client.branches.size(); i++)
                if (((Sucursal)client.branches.get(i)).facturacionAqui == 1)
                {
                    billingDefaultCkbx.setSelected(false);
                    break;
                }
        }
        else
        {
            addressTf.setText(deliveryBranch.direccion);
            
            Comuna city;
            try
            {
                city = AppContext.DataAccess.getComuna(AppContext.Session, deliveryBranch.idComuna);
            }
            catch (Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
            
            comuneTf.setText(city.nombre);
            fonoTf.setText(deliveryBranch.fono1);
            fono2Tf.setText(deliveryBranch.fono2);
            arrow1Lbl.setVisible(false);
            arrow2Lbl.setVisible(true);
            // For a branch, the box simply mirrors that branch's own flag.
            billingDefaultCkbx.setSelected(deliveryBranch.facturacionAqui == 1);
        }
    }


    /**
     * Drops the delivery date without touching INMEDIATA, so the order can end up with neither.
     */
    private void clearDeliveryDate(ActionEvent evt)
    {
        o.deliveryDate = null;
        deliveryDateTf.setText("");
        updateButtons();
    }


    /**
     * Opens a date picker preloaded with the current delivery date; a null result means cancel and
     * leaves everything unchanged.
     */
    private void editDeliveryDate(ActionEvent evt)
    {
        VObtFecha dlgDate = new VObtFecha(this, true, o.deliveryDate);

        if (dlgDate.get() == null)
            return;

        o.deliveryDate = dlgDate.get();
        // A concrete date excludes immediate delivery; unticking fires onImmediateToggled, which
        // does nothing on deselection, so the new date survives.
        o.immediateDelivery = 0;
        immediateChkbx.setSelected(false);
        deliveryDateTf.setText("" +o.deliveryDate);
        updateButtons();
    }


    /**
     * Stores the order under the typed number and prepares the paginated preview used by the page
     * buttons, printing and PDF export.
     */
    private void saveOrder(ActionEvent evt)
    {
        // ==== Validate
        
        if ( !Validador.esInt( orderNumberTf.getText(), 1) )
        {
            UtilI.showMessage(this, "Ingrese un número válido para la O.T.");
            return;
        }
        
        
        // The number is written into o before saving, so a failed save leaves o.number changed but
        // saved false and Guardar still enabled for another try.
        o.number = Integer.parseInt(orderNumberTf.getText());

        try
        {
            AppContext.CatalogService.saveWorkOrder(AppContext.Session, o);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // From here the order counts as persisted; the paginate call that follows runs only after
        // a successful save.
        saved = true;

        // ==== Initialize paginator:

        printer.paginate();
        
        // Runs after paginate so the page buttons reflect the new page count.
        updateButtons();
    }



    /**
     * Prints through the printer (Imprimir button); when printDocument returns false, printedFlag
     * is left unchanged.
     */
    private void previewNext(ActionEvent evt)
    {
        if (!printer.printDocument())
            return;

        printedFlag = true;
        // Focus moves to TERMINAR, the usual next action.
        nextBtn.requestFocus();
    }


    /**
     * Lets the user search for an existing client and loads it; on success focus moves to
     * Siguiente.
     */
    private void searchClientDialog(ActionEvent evt)
    {
        ClientSelectDialog dlgClient = new ClientSelectDialog(this, true);

        if (dlgClient.getResult() == null)
            return;

        // The client is reloaded by id rather than used as returned, so branches and payment
        // condition come from the data layer.
        if (!loadClient(((Client) dlgClient.getResult()).id))
            return;

        nextBtn.requestFocus();
    }



    /**
     * Creates a client through ClientDialog (id -1, last flag true) and loads it the same way as a
     * search result.
     */
    private void createClient(ActionEvent evt)
    {
        ClientDialog dlgClient = new ClientDialog(this, true, -1, true);

        if (dlgClient.getResult() == null)
            return;

        if (!loadClient(((Client) dlgClient.getResult()).id))
            return;

        nextBtn.requestFocus();
    }


    /**
     * Opens the current client for editing and reloads it whatever the dialog returns, so edits
     * show up; the reload also resets the delivery address to the default billing branch.
     */
    private void editClient(ActionEvent evt)
    {
        new ClientDialog(this, true, client.id, false);
        loadClient(client.id);
        updateButtons();
    }


    /**
     * Moves one tab back without undoing anything already copied into o.
     */
    private void goBack(ActionEvent evt)
    {
        currentStep--;
        updateButtons();
    }


    /**
     * Loads a client by id into the first tab and into o: fields, default delivery branch, contact
     * data and payment condition. Returns false when the client doesn't exist (after clearing it)
     * or a lookup fails, true otherwise.
     */
    private boolean loadClient(int nClient)
    {
        Client cliente;

        try
        {
            cliente = AppContext.DataAccess.getClient(AppContext.Session, nClient);

            // A missing client clears the selection so Siguiente can't advance with stale data.
            if (cliente == null)
            {
                clearClient();
                return false;
            }
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return false;
        }
        
        // Both the dialog and the order refer to the same Client object from here on.
        client = o.client = cliente; // the order's printer reads its client

        Sucursal defaultBranch = null;

        // Clients without a RUT show an empty field.
        if (cliente.hasRut())
            rutTf.setText(cliente.rut);
        else
            rutTf.setText("");

        clientNameTf.setText(cliente.name);
        shortNameTf.setText(cliente.shortName);
        observationsTa.setText(Util.toDisplayText(cliente.observations));
        contactoTf.setText(cliente.contactName);
        contactPhoneTf.setText(cliente.contactPhone);
        contactEmailTf.setText(cliente.contactEmail);
        o.clientId = cliente.id;
        
        // Default billing branch
        for (int i=0; i<cliente.branches.size(); i++)
            if (((Sucursal)cliente.branches.get(i)).facturacionAqui == 1)
            {
                defaultBranch = (Sucursal)cliente.branches.get(i);
                break;
            }

        // The first branch flagged facturacionAqui == 1 becomes the delivery address; with no
        // flagged branch, deliveryBranch is null and the main address is used.
        deliveryBranch = defaultBranch;

        refreshAddressFields();

        contactoTf.setText(cliente.contactName);
        contactEmailTf.setText(cliente.contactEmail);
        contactPhoneTf.setText(cliente.contactPhone);


        PaymentCondition paymentCond;
        PaymentPlan nOrdenReferencia = null;

        try
        {
            // Two lookups in order: the client's payment condition, then the payment plan it
            // names. On failure false is returned, though the client fields and o.client are
            // already updated.
            paymentCond = AppContext.DataAccess.getPaymentCondition(AppContext.Session, cliente.paymentConditionId);
            nOrdenReferencia = AppContext.CatalogService.getPaymentPlan(AppContext.Session, paymentCond.paymentPlanId);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return false;
        }

        // o gets condition and plan together, while the field shows the description that goNext
        // step 2 later copies into o.paymentConditionText.
        o.setPaymentCondition(paymentCond, nOrdenReferencia);
        paymentConditionTf.setText(paymentCond.description);

        updateButtons();
        return true;
    }


    /**
     * Rebuilds the items table from o's lines, one row per line in list order, which lets the
     * delete and edit handlers use the selected row as the line index.
     */
    private void refreshItemTable()
    {
        Vector vLineas = o.getLines();
        Informe data = new Informe();

        // ==== Add each item line
        
        for (int i = 0; i < vLineas.size(); i++)
        {
            DocumentLine item = (DocumentLine) vLineas.get(i);

            Object row[] = new Object[4];

            // The Ítem column is one-based, so the first line shows 1.
            row[0] = i +1;
            row[1] = item.quantity;
            
            // A zero weight is shown blank; compareTo ignores scale, so 0.00 also counts as zero.
            if (item.weight.compareTo(BigDecimal.ZERO) != 0 )
                row[2] = item.weight;
            else
                row[2] = "";
            
            row[3] = item.description;

            // Check if the item is out of sync with the product
            String productName;
            try
            {
                // Looked up per line, so n lines cost n service calls; any failure aborts before
                // fillTable and leaves the previous table contents.
                productName = AppContext.CatalogService.getProductName(AppContext.Session, item.productId);
            }
            catch (Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }

            // Lines whose description differs from the product's current name are marked:
            // description Perno against product name Perno 10mm shows (*)Perno.
            if (!productName.equals(item.description))
                row[3] = "(*)" +item.description;

            data.agregarFila( Util.toVector(row) );
        }

        // ==== Copy the items to the table

        data.setTitulosColumnas(new String[] { "Ítem", "Cantidad", "Kilos", "Descripción" });
        // Columns 1 and 2, Cantidad and Kilos, are formatted as numbers.
        data.formatearCifras(new int[] { 1, 2 });

        // Relative widths for the four columns, adding up to 100.
        int anchos[] = new int[] { 7, 11, 11, 71 };
        UtilI.fillTable(itemsTbl2, anchos, data);
    }


    /**
     * Resets the visible fields for the current o: emission date from the order, notes and
     * first-row flag from the printer defaults, most other fields empty, then redraws the item
     * table.
     */
    private void loadFields()
    {
        if (o.emissionDate != null )
            emissionTf.setText( "" +o.emissionDate );
        else
            emissionTf.setText("");

        validDaysTf.setText("");
        rutTf.setText("");
        clientNameTf.setText("");
        shortNameTf.setText("");
        observationsTa.setText("");

        netoTf.setText("");
        taxTf.setText("");
        totalTf.setText("");

        // Every new order starts with the default notes from printer.settings.
        notesTa2.setText( Util.toDisplayText(printer.settings.defaultNotes) );
        firsRowTitleCkbx.setSelected(printer.settings.defaultFirstRowTitle == 1);
        deliveryConditionTf.setText("");
        paymentConditionTf.setText("");

        contactoTf.setText("");
        contactEmailTf.setText("");
        contactPhoneTf.setText("");
        deliveryPlaceTf.setText("");

        ordenCompTf.setText("");
        immediateChkbx.setSelected(false);
        // With a fresh order this leaves an empty table showing only the headers.
        refreshItemTable();
    }



    /**
     * Single entry point used after line changes; it only delegates to refreshItemTable.
     */
    private void refreshItems()
    {
        refreshItemTable();
    }


    /**
     * Computes tax from net and o.totals.taxRate and shows total as net plus tax. Callers must
     * have checked the net text, since parseLong throws on anything else; if percentOf gives 190
     * for a net of 1000, the total shows 1190.
     */
    private void fillTaxFromNet()
    {
        long iNetValue = Long.parseLong(netoTf.getText());
        long ivaValue = Util.percentOf(iNetValue, o.totals.taxRate);

        taxTf.setText("" +ivaValue);
        totalTf.setText("" + (iNetValue + ivaValue));
    }


    /**
     * Changes the emission date through a picker, where null means cancel; the chosen date then
     * carries over to later orders via startNew.
     */
    private void editEmissionDate(ActionEvent evt)
    {
        VObtFecha dlgDate = new VObtFecha(this, true, o.emissionDate);

        if (dlgDate.get() == null)
            return;

        o.emissionDate = dlgDate.get();
        emissionTf.setText("" + o.emissionDate);
    }


    /**
     * Picks a payment condition for the order (the ... button beside Cond. Pago): the user chooses
     * one, its payment plan is fetched, and both are set on o.
     */
    private void selectBranch(ActionEvent evt)
    {
        PaymentTermSearchDialog dlgPTerms = new PaymentTermSearchDialog(this, true);

        if (dlgPTerms.getResult() == null)
            return;

        PaymentCondition paymentCond = (PaymentCondition) dlgPTerms.getResult();
        PaymentPlan nOrdenReferencia;

        try
        {
            // If the plan lookup fails, neither o nor the field changes.
            nOrdenReferencia = AppContext.CatalogService.getPaymentPlan(AppContext.Session, paymentCond.paymentPlanId);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        o.setPaymentCondition(paymentCond, nOrdenReferencia);
        paymentConditionTf.setText(paymentCond.description);
    }


    /**
     * Checks the current tab, copies its fields into o and advances currentStep; any failed check
     * shows a message and returns before the increment, keeping the user on the same tab.
     */
    private void goNext(ActionEvent evt)
    {
        UtilI.commitEdits(this);

        // ==== Validations

        if (currentStep == 0)
        {
            try
            {
                // Step 0 snapshots the client and the chosen branch into o.clientData; a client is
                // present because Siguiente stays disabled on this step until a client name is
                // shown.
                InvoiceHelper.fillSnapshotFromEntity(o.clientData, client, deliveryBranch);
            }
            catch (Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
        }
        else if (currentStep == 1)
        {
            // Step 1 needs at least one line.
            if (o.getLines().size() == 0)
            {
                UtilI.showMessage(this, "Debe agregar algún Detalle.");
                return;
            }

            // Validity days
            o.validDays = 0;
            // An empty field means 0 validity days; anything typed must pass esInt with bound 1 or
            // the step is refused.
            if (this.validDaysTf.getText().length() != 0)
            {
                if (!Validador.esInt(validDaysTf.getText(), 1))
                {
                UtilI.showMessage(this, "Ingrese una correcta cantidad de días de validez");
                    return;
                }

                o.validDays = Integer.parseInt(validDaysTf.getText());
            }

            // Notes are stored through Util.formatear and the title flag as 1 or 0.
            o.notes = Util.formatear(notesTa2.getText());
            o.firstRowTitle = 0;
            if (firsRowTitleCkbx.isSelected())
                o.firstRowTitle = 1;

            // Net, tax and total are each checked with Validador.esLong before any of them is
            // stored, so a bad value leaves o.totals untouched.
            if (!Validador.esLong(netoTf.getText(), 1L))
            {
                UtilI.showMessage(this, "Ingrese un correcto valor NETO");
                return;
            }

            if (!Validador.esLong(taxTf.getText(), 0L))
            {
                UtilI.showMessage(this, "Ingrese un correcto valor de IVA");
                return;
            }
            
            if ( !Validador.esLong(totalTf.getText(), 1L))
            {
                UtilI.showMessage(this, "Ingrese un correcto monto total");
                return;
            }

            // The amounts are saved as typed; the total is not recomputed from net and tax here.
            o.totals.net = new BigDecimal(Long.parseLong(netoTf.getText()));
            o.totals.tax = new BigDecimal(Long.parseLong(taxTf.getText()));
            o.totals.total = new BigDecimal(Long.parseLong(totalTf.getText()));
        }
        else if (currentStep == 2)
        {
            // ==== Check e-mail address

            if (contactEmailTf.getText().length() != 0 && !Validador.esEmail(contactEmailTf.getText()))
            {
                // Step 2: an email is optional, but a non-empty one must pass Validador.esEmail.
                UtilI.showWarning(this, "El e-mail no es correcto");
                return;
            }

            // A contact email or phone requires a contact name: phone 221234 with an empty
            // Atención field stops here.
            if (contactEmailTf.getText().length() + contactPhoneTf.getText().length() > 0)
                if (contactoTf.getText().length() == 0)
                {
                    UtilI.showMessage(this, "Si indicará email o fono del contacto, indique el contacto");
                    return;
                }
                
            // ==== Save next fields

            o.deliveryCondition = deliveryConditionTf.getText();
            // The payment text comes from the field, which loadClient, selectBranch or
            // loadOrderNumber last set.
            o.paymentConditionText = paymentConditionTf.getText();
            o.clientData.contactName = contactoTf.getText();
            o.clientData.contactEmail = contactEmailTf.getText();
            o.clientData.contactPhone = contactPhoneTf.getText();
            o.deliveryPlace = deliveryPlaceTf.getText();
            o.reference = ordenCompTf.getText();

            o.immediateDelivery = 0;
            if (immediateChkbx.isSelected())
                o.immediateDelivery = 1;

            // The printer gets the finished order before step 3, so the preview and page count
            // exist when the printing tab opens.
            printer.setWorkOrder(o);
            pageLabel.setText("Página " + (printer.getPageIndex() +1) + " de " +printer.getPageCount());
            
            int nOrdenNumber;
            try
            {
                // Proposes the next free number, which the user may edit before Guardar; a failed
                // lookup keeps the wizard on step 2.
                nOrdenNumber = AppContext.CatalogService.getNextWorkOrderNumber(AppContext.Session);
            }
            catch (Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
            
            orderNumberTf.setText("" +nOrdenNumber);
        }
        else // currentStep == 3
        {
            // We ask for confirmation if he hasn't printed or sent by email
            if (!printedFlag && !sentPdfFlag)
                if (!UtilI.confirm(this, "No ha impreso ni enviado por e-mail, desea aún así terminar?"))
                    return;

            // Step 3 (TERMINAR, enabled only after saving) asks for confirmation when the order
            // was neither printed nor exported, then starts a new order and returns without
            // incrementing currentStep.
            this.startNew();
            return;
        }


        // ==== Everything looks ok, goto next step ok
        currentStep++;
        // Shows the next tab and sets the buttons for it.
        updateButtons();
    }


    /**
     * Discards the order in progress and restarts at step 0; Cancelar is disabled once the order
     * is saved.
     */
    private void cancelOrder(ActionEvent evt)
    {
        startNew();
    }


    /**
     * Removes the selected line when Delete (key code 127, KeyEvent.VK_DELETE) is pressed on the
     * table; with no row selected nothing happens.
     */
    private void onDeleteItemKey(KeyEvent evt)
    {
        if (evt.getKeyCode() != 127) // del key
            return;

        int nItemIndex = itemsTbl2.getSelectedRow();

        if (nItemIndex == -1)
            return;

        // The row index is the line index because refreshItemTable adds rows in line order.
        o.removeLine(nItemIndex);

        refreshItems();
        updateButtons();
    }


    /**
     * A double click edits the selected line through WeightLineDialog; a null result means cancel
     * and keeps the line as it was.
     */
    private void onEditItemDoubleClick(MouseEvent evt)
    {
        if (evt.getClickCount() != 2)
            return;

        int nItemIndex = itemsTbl2.getSelectedRow();

        if (nItemIndex == -1)
                return;

        // The selected row index is used as the position in o.lines.
        DocumentLine item = (DocumentLine) o.lines.get(nItemIndex);

        WeightLineDialog dlgWeightLine = new WeightLineDialog(this, true, item, itemMode);
        if (dlgWeightLine.getResult() == null)
            return;

        // Replace item
        item = (DocumentLine) dlgWeightLine.getResult();

        // The edited line replaces the old one at the same position, so numbering in the table
        // doesn't shift.
        o.setLine(item, nItemIndex);

        refreshItems();
        updateButtons();
    }


    /**
     * Adds a line with no product: asks the quantity (default 1), then the rest through
     * WeightLineDialog; cancelling either prompt adds nothing.
     */
    private void addFreeText(ActionEvent evt)
    {
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.quantityFormat );
        if (quantity == null)
            return;

        DocumentLine item = new DocumentLine();
        item.quantity = quantity;

        WeightLineDialog dlgWeightLine = new WeightLineDialog(this, true, item, itemMode);
        if (dlgWeightLine.getResult() == null)
            return;

        // Add item
        item = (DocumentLine) dlgWeightLine.getResult();
        o.addLine(item);

        refreshItems();
        updateButtons();
    }


    /**
     * Adds a product line in three prompts: quantity, product search, then WeightLineDialog. The
     * product's description, id and code are copied onto the line before the last dialog, and
     * cancelling any prompt adds nothing.
     */
    private void addProduct(ActionEvent evt)
    {
        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1", 0L, false, DocumentTypes.quantityFormat );
        if (quantity == null)
            return;

        DocumentLine item = new DocumentLine();
        item.quantity = quantity;

        ProductSearchDialog dlgProductos = new ProductSearchDialog(this, true);

        if (dlgProductos.getSelectedProduct() == null)
            return;

        Product2 product = dlgProductos.getSelectedProduct();
        item.description = product.description;
        item.productId = product.id;
        item.productCode = product.code;

        // ==== Add weights if necessary

        WeightLineDialog dlgWeightLine = new WeightLineDialog(this, true, item, itemMode);
        if (dlgWeightLine.getResult() == null)
            return;

        // ==== Add item
        item = (DocumentLine) dlgWeightLine.getResult();
        o.addLine(item);

        refreshItems();
        updateButtons();
    }


    /**
     * Leaving the net field fills tax and total only while tax is still empty, so a typed tax
     * isn't overwritten; an invalid net is ignored here without a message.
     */
    private void onNetFocusLost(FocusEvent evt)
    {
        if (!Validador.esLong(netoTf.getText(), 1L))
            return;

        if (taxTf.getText().length() == 0)
            fillTaxFromNet();
    }


    /**
     * Enter always recomputes tax and total from net, overwriting a typed tax, then moves focus to
     * Siguiente; an invalid net shows a warning instead.
     */
    private void onNetEntered(ActionEvent evt)
    {
        if (!Validador.esLong(netoTf.getText(), 1L))
        {
            UtilI.showWarning(this, "Ingrese neto correcto");
            return;
        }

        fillTaxFromNet();
        nextBtn.requestFocus();
    }


    private void onIvaEntered(ActionEvent evt)
    {
    }

    /**
     * Changes the number of the saved order (Corregir..., enabled only after saving): asks for and
     * checks the new number, asks for confirmation, renumbers through the service, then updates
     * the field, o.number and the preview.
     */
    private void renumberOrder(ActionEvent evt)
    {
        String documentNumber = JOptionPane.showInputDialog(this, "Nuevo número para el documento:");

        if (documentNumber == null)
            return;

        if (!Validador.esInt(documentNumber, 1))
        {
            UtilI.showWarning(this, "Ingrese un _número_ válido");
            return;
        }
        
        int nuevoDocumento = Integer.parseInt(documentNumber);

        if ( !UtilI.confirm(this, "Está seguro de modificar el número de la O.T. a " +nuevoDocumento +"?" ) )
            return;

        try
        {
            // The service receives the old o.number and the new one; on failure nothing local
            // changes.
            AppContext.CatalogService.changeWorkOrderNumber(AppContext.Session, o.number, nuevoDocumento);
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        
        orderNumberTf.setText("" +nuevoDocumento);
        o.number = nuevoDocumento;
        // Repaginating and repainting make the preview show the new number.
        printer.paginate();
        repaint();
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addFreeTextBtn;
    private JButton addProductBtn;
    private JLabel addressLbl;
    private JPanel addressPanel;
    private JTextField addressTf;
    private JButton backBtn;
    private JLabel arrow1Lbl;
    private JLabel arrow2Lbl;
    private JCheckBox billingDefaultCkbx;
    /**
     * SUCURSAL button, dispatched to selectClient.
     */
    private JButton branchBtn;
    /**
     * The ... button beside Cond. Pago, dispatched to selectBranch.
     */
    private JButton branchSelectBtn;
    /**
     * Step-1 BUSCAR button on the client tab, dispatched to loadOrderNumber.
     */
    private JButton branchSelectBtn1;
    private JButton cancelBtn;
    private JButton clearDeliveryBtn;
    private JTextField clientNameTf;
    private JPanel clientTabPanel;
    private JLabel communeLbl;
    private JTextField comuneTf;
    private JTextField contactEmailTf;
    private JTextField contactPhoneTf;
    private JTextField contactoTf;
    private JLabel contactoLbl;
    private JTextField deliveryConditionTf;
    private JTextField deliveryDateTf;
    private JTextField deliveryPlaceTf;
    private JPanel datesPanel1;
    private JButton emissionBtn;
    private JLabel emissionLbl;
    private JTextField emissionTf;
    private JPanel extraDataPanel2;
    private JButton fixDeliveryDateBtn;
    private JButton fixNumberBtn;
    private JTextField fono2Tf;
    private JTextField fonoTf;
    private JLabel fonosLbl;
    private JCheckBox firsRowTitleCkbx;
    private JCheckBox immediateChkbx;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel15;
    private JLabel jLabel17;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel21;
    private JLabel jLabel23;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel29;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel12;
    private JPanel jPanel17;
    private JPanel jPanel18;
    private JPanel jPanel19;
    private JPanel jPanel20;
    private JPanel jPanel22;
    private JPanel jPanel23;
    private JPanel jPanel24;
    private JPanel jPanel3;
    private JPanel jPanel36;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTable itemsTbl2;
    private JTabbedPane itemsNotesTabbedPane;
    private JPanel itemsPanel2;
    private JPanel mainOrderPanel;
    private JTabbedPane mainTabs;
    /**
     * CASA MATRIZ button, dispatched to clearClient(ActionEvent).
     */
    private JButton mainBranchBtn;
    private JButton newClientBtn;
    private JButton nextBtn;
    private JButton nextPageBtn;
    private JTextArea notesTa2;
    private JPanel notesPanel2;
    private JLabel netoLbl;
    private JTextField netoTf;
    private JScrollPane observationsScrlPane;
    private JTextArea observationsTa;
    private JTextField ordenCompTf;
    private JTextField orderNumberTf;
    private JLabel pageLabel;
    private JLabel paymentConditionLbl;
    private JTextField paymentConditionTf;
    private JButton prevPageBtn;
    /**
     * Imprimir button, dispatched to previewNext.
     */
    private JButton printBtn;
    private JPanel printPanel;
    private JPanel previewPanel;
    private JPanel rootPanel;
    private JTextField rutTf;
    private JButton saveBtn;
    private JButton searchClientBtn;
    private JPanel selectedClientPanel;
    /**
     * Enviar por E-mail button, dispatched to previewPdf.
     */
    private JButton sendEmailBtn;
    private JTextField shortNameTf;
    private JLabel taxLbl;
    private JTextField taxTf;
    private JLabel totalLbl;
    private JTextField totalTf;
    private JLabel validDaysLbl;
    private JTextField validDaysTf;
    private JButton viewDataBtn;
    // End of variables declaration//GEN-END:variables

}
