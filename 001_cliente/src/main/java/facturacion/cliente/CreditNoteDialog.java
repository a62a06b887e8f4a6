/*
 * Swing dialog for finding, viewing, editing, voiding, deleting, printing and mailing one credit
 * note, held as an Invoice together with the DocumentRecord it was loaded from. Each button and
 * menu event goes through actionPerformed or the mouse handlers to one private handler, which
 * calls AppContext.DataAccess or AppContext.CatalogService, updates creditNote or record, and
 * usually ends in updateControls so that enabled and visible states follow modo. loadNote is the
 * one path that brings a note in: it checks view permissions, swaps in the note and its record,
 * picks the lines or errata card, and has showNote refill every field, the totals, the line table
 * and the related-documents table. Editing runs in two steps: modifyNote switches to mode 4, then
 * saveNote copies the free-text fields back into the note and persists it, or cancelEdit reloads
 * the stored copy; both return to mode 2.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Concept;
import facturacion.ent.CostCenter;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentRecord;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.LineDetail;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PaymentConditionDetail;
import facturacion.ent.PrintRequest;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import reutil.Impresora;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.VObtEmail;
import reutil.Archivo;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own ActionListener and MouseListener, so every control registers this instance
 * and the handlers tell events apart by comparing the event source against the component fields.
 */
public class CreditNoteDialog extends JDialog implements ActionListener, MouseListener
{
    // 1 = sin nota, 2 = consultando una nota, 4 = editando
    private int modo;
    /**
     * Set from DataAccess.isLocked each time modifyNote runs. While it is true, updateControls
     * keeps the dates, the payment condition and the free-text fields read-only, and the line
     * editors are opened with mode 2 even though modo is 4.
     */
    private boolean soloLectura = false;
    /**
     * The note on screen. The no-argument path and deleteNote set it to a blank Invoice. With the
     * second constructor it stays null until loadNote succeeds, which updateControls survives only
     * because its reads of the note are guarded by modo checks that are false in mode 1.
     */
    private Invoice creditNote;
    /**
     * The record behind the note, giving periodName, detailLayout and the related-documents
     * report. It is null until a note loads and again after a delete; loadLines and showRelated
     * check for null before reading it.
     */
    private DocumentRecord record;
    
    /**
     * Starts with no note and goes straight to the search dialog, through init with -1 for both
     * number and type.
     */
    public CreditNoteDialog(JFrame parent, boolean modal)
    {
        super(parent, modal);
        init(-1, -1);
    }
    
    /**
     * Opens directly on the given note number and document type, which are handed on to loadNote.
     */
    public CreditNoteDialog(JDialog parent, boolean modal, long creditNoteNumber, int docType)
    {
        super(parent, modal);
        init(creditNoteNumber, docType);
    }
    
    /**
     * Builds the widgets, hides the options that do not apply to this installation, then either
     * starts a blank search or loads the requested note before showing the window.
     */
    private void init(long creditNoteNumber, int docType)
    {
        // The components must exist before any of the setVisible or updateControls calls below.
        initComponents();
        // Correcting the document type is not offered when external electronic documents are in
        // use.
        if( AppContext.isExternalDte )
            fixTypeItem.setVisible(false);
        // The separator and the SII-send and PDF-assignment items are hidden here and nothing in
        // this class shows them again; updateControls still sets whether they are enabled.
        popupSeparator.setVisible(false);
        sendSiiItem.setVisible(false);
        assignPdfItem.setVisible(false);
        if( !AppContext.emailDteEnabled )
        {
            mailXmlItem.setVisible(false);
        }
        // updateControls only enables or disables these two buttons, so their visibility is
        // decided here alone.
        addInvoiceButton.setVisible(false);
        removeRelatedButton.setVisible(false);
        UtilI.centerPanel(moreDataPanel, moreDataTab);
        // -1 marks the no-argument constructor. It starts on a blank Invoice in mode 1 and opens
        // the search, and searchNote moves to mode 2 itself if a note is picked and loads.
        if( creditNoteNumber == -1 )
        {
            creditNote = new Invoice();
            modo = 1;
            // The controls are set for the blank state before the search runs, so the window is
            // consistent if the search is cancelled.
            updateControls();
            searchNote(null);            
        }
        else
        {
            // Evaluation builds may not open a specific note. This branch returns before
            // showWindow, with creditNote still null and the controls set for mode 1.
            if( UtilI.versionEvaluacion )
            {
                UtilI.showMessage(this, "En versión de evaluación no puede revisar Nota de Crédito");
                modo = 1;
                updateControls();
                return;
            }
            // A failed load, whether the note is missing, the lookup fails or permission is
            // denied, leaves the dialog in mode 1 rather than closing it.
            if( loadNote(creditNoteNumber, docType) )
                modo = 2;
            else
                modo = 1;
            updateControls();            
        }
        // Called last, so any first load or search has already filled the form.
        UtilI.showWindow(this);
    }

    /**
     * Recomputes the state of every button, menu item and editable field from modo, the note's
     * status, modality, document type and totals, soloLectura and the user's permission codes. The
     * base rules come first, and every later block only switches controls off, so a later status,
     * lock or permission check always overrides the mode rules above it. Keep that order when
     * adding rules.
     */
    private void updateControls()
    {
        // Cancel and save exist only while editing, and searching for another note is turned off
        // in mode 4.
        cancelButton.setEnabled(modo == 4);
        searchButton.setEnabled(modo == 2 || modo == 1);
        previewButton.setEnabled(modo == 2);
        printButton.setEnabled(modo == 2);
        modifyButton.setEnabled(modo == 2);
        saveButton.setEnabled(modo == 4);
        deleteButton.setEnabled(modo == 2);
        voidButton.setEnabled(modo == 2);
        // The VAT-reduction label shows for a loaded note that is not voided, is not an errata
        // note and has non-zero VAT. For example, a note with vat 19000 shows it, and one with vat
        // 0 hides it.
        vatReductionLabel.setVisible( modo != 1 && creditNote.status == 0 && 
                       creditNote.modality != Invoice.ERRATA &&
                       creditNote.totals.vat.compareTo(BigDecimal.ZERO) != 0 );            
        // The change button also needs mode 2 and a note that is not a price correction. It reads
        // vatReductionLabel.isVisible(), so the line above must run first.
        changeVatButton.setVisible( modo == 2 && creditNote.status == 0 && vatReductionLabel.isVisible() &&
                      creditNote.modality != Invoice.PRICE_CORRECTION );
        changeVatButton.setEnabled(modo == 2);
        issueDateButton.setEnabled(modo == 4);
        dueDateButton.setEnabled(modo == 4);
        paymentConditionButton.setEnabled(modo == 4);
        // Clearing is offered only while editing and only when the note has some payment-condition
        // text.
        clearPaymentConditionButton.setEnabled(modo == 4 && creditNote.paymentCondition.length() != 0);
        // The payment-condition and due-date widgets appear only when the note has lines, so the
        // blank note and any note without lines hide all seven of them.
        paymentConditionLabel.setVisible( creditNote != null && creditNote.lines.size() != 0 );
        paymentConditionField.setVisible( creditNote != null && creditNote.lines.size() != 0 );
        paymentConditionButton.setVisible( creditNote != null && creditNote.lines.size() != 0 );
        clearPaymentConditionButton.setVisible( creditNote != null && creditNote.lines.size() != 0 );
        dueDateLabel.setVisible( creditNote != null && creditNote.lines.size() != 0 );
        dueDateField.setVisible( creditNote != null && creditNote.lines.size() != 0 );
        dueDateButton.setVisible( creditNote != null && creditNote.lines.size() != 0 );
        moreButton.setEnabled(modo == 2);
        fixNumberItem.setEnabled(modo == 2);
        fixTypeItem.setEnabled(modo == 2);
        addressItem.setEnabled( modo == 2 && creditNote.status == 0);
        mailPdfItem.setEnabled(modo == 2 && creditNote.status == 0);
        mailXmlItem.setEnabled(modo == 2 && creditNote.status == 0 && DocumentTypes.isElectronic(creditNote.docType));
        clientDataButton.setEnabled( modo == 2 && creditNote.clientId != 0 );
        // The caption follows whatever text showNote or clearForm left in modalityLabel; an empty
        // text hides it.
        modalityCaptionLabel.setVisible( modalityLabel.getText().length() > 0 );
        
        // Sending to the SII and assigning a PDF are offered only for electronic, non-voided notes
        // in mode 2.
        sendSiiItem.setEnabled( modo == 2 && DocumentTypes.isElectronic(creditNote.docType) && creditNote.status == 0);
        assignPdfItem.setEnabled( modo == 2 && DocumentTypes.isElectronic(creditNote.docType) && creditNote.status == 0);
        attentionField.setEditable( modo == 4 );
        costCenterButton.setEnabled( modo == 4 );
        conceptButton.setEnabled( modo == 4 );
        commentField.setEditable( modo == 4 );
        shipToField.setEditable( modo == 4 );
        relatedInvoicesField.setEditable( modo == 4 );
        purchaseOrderField.setEditable( modo == 4 );
        periodButton.setEnabled( modo == 4 );
        sellerButton.setEnabled( modo == 4 );
        // Changing the branch needs permission code 3 as well as edit mode.
        branchButton.setEnabled( modo == 4 && Permiso.ok(3) );
        // The errata text can be edited only while editing a non-voided, non-electronic note.
        errataArea.setEditable(modo == 4 && creditNote.status == 0 &&
                        !DocumentTypes.isElectronic(creditNote.docType));

        // Relating another invoice is offered only for a saved, non-voided errata note.
        addInvoiceButton.setEnabled( modo == 2 && creditNote.status == 0 
                    && creditNote.modality == Invoice.ERRATA );
        
        // Status 1 is the voided state that showNote marks as NULA. Such a note cannot be
        // modified, previewed, printed or voided again, whatever the mode.
        if( creditNote != null && creditNote.status == 1 )
        {
            modifyButton.setEnabled(false);
            previewButton.setEnabled(false);
            printButton.setEnabled(false);
            voidButton.setEnabled(false);        
        }
        // A locked document still enters mode 4, but only these date, condition and free-text
        // controls are forced off. Cost center, concept, period, seller, branch and errata keep
        // their mode-4 state.
        if( soloLectura )
        {
            issueDateButton.setEnabled( false );
            dueDateButton.setEnabled( false );
            paymentConditionButton.setEnabled( false );
            clearPaymentConditionButton.setEnabled( false );
            attentionField.setEditable( false );
            commentField.setEditable( false );
            shipToField.setEditable( false );
            relatedInvoicesField.setEditable( false );
            purchaseOrderField.setEditable( false );
        }

        // When e-mailing of electronic documents is enabled, the accounting period cannot be
        // changed from this dialog.
        if( AppContext.emailDteEnabled )
            periodButton.setEnabled( false );

        if( modo == 4 )
        {
        }
        
        // Permission 900 gives full change rights. Without it, 901 allows changes only to notes
        // issued today, and without either every changing action is off. The date test compares
        // the issue-date field text with new Fecha() as text, so both must print in the same
        // format.
        if( Permiso.ok(900) == false )
        {
            if( Permiso.ok(901) == false )
            {
                modifyButton.setEnabled(false);
                fixNumberItem.setEnabled(false);
                fixTypeItem.setEnabled(false);
                deleteButton.setEnabled(false);
                voidButton.setEnabled(false);
                addInvoiceButton.setEnabled(false);
            }
            else
            {
                // sólo se pueden modificar las notas con fecha de hoy
                if( !issueDateField.getText().equals( "" + new Fecha()) )
                {
                    modifyButton.setEnabled(false);
                    fixNumberItem.setEnabled(false);
                    fixTypeItem.setEnabled(false);
                    deleteButton.setEnabled(false);
                    voidButton.setEnabled(false);
                    addInvoiceButton.setEnabled(false);
                }
            }
        }
        // Permission 692 is needed to toggle whether the note reduces VAT.
        if( Permiso.ok(692) == false )
            changeVatButton.setEnabled(false);
        // Unlike the checks above, codes 7005 and 7007 switch controls off when the user has the
        // permission.
        if( Permiso.ok(7005) )
        {
            deleteButton.setEnabled(false);
            voidButton.setEnabled(false);
        }
        if( Permiso.ok(7007) )
            paymentConditionButton.setEnabled(false);
    }
    
    /**
     * Fills the read-only references field with the text DocumentTypes builds from the note's
     * other referenced documents.
     */
    private void showOtherReferences()
    {
        String nombreDoc = DocumentTypes.describeReferences(creditNote.otherReferences);
        otherReferencesField.setText(nombreDoc);
    }

    /**
     * Builds the whole widget tree with absolute positions. Every button and menu item registers
     * this dialog as ActionListener, while the two tables and moreButton register it as
     * MouseListener, which is how the dispatch methods below receive their events.
     */
    private void initComponents()
    {
        popupMenu = new JPopupMenu();
        addressItem = new JMenuItem();
        fixNumberItem = new JMenuItem();
        fixTypeItem = new JMenuItem();
        mailXmlItem = new JMenuItem();
        mailPdfItem = new JMenuItem();
        popupSeparator = new JPopupMenu.Separator();
        sendSiiItem = new JMenuItem();
        assignPdfItem = new JMenuItem();
        rootPanel = new JPanel();
        tabs = new JTabbedPane();
        mainPanel = new JPanel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        clientLabel = new JLabel();
        clientField = new JTextField();
        datesPanel = new JPanel();
        issueDateLabel = new JLabel();
        dueDateLabel = new JLabel();
        issueDateField = new JTextField();
        issueDateButton = new JButton();
        dueDateField = new JTextField();
        dueDateButton = new JButton();
        paymentConditionLabel = new JLabel();
        paymentConditionField = new JTextField();
        paymentConditionButton = new JButton();
        clearPaymentConditionButton = new JButton();
        totalsPanel = new JPanel();
        netLabel = new JLabel();
        vatLabel = new JLabel();
        totalLabel = new JLabel();
        netField = new JTextField();
        vatField = new JTextField();
        totalField = new JTextField();
        exemptLabel = new JLabel();
        exemptField = new JTextField();
        otherTaxesLabel = new JLabel();
        otherTaxesField = new JTextField();
        globalDiscountLabel = new JLabel();
        globalDiscountField = new JTextField();
        globalSurchargeField = new JTextField();
        globalSurchargeLabel = new JLabel();
        vatReductionLabel = new JLabel();
        changeVatButton = new JButton();
        clientDataButton = new JButton();
        commentPanel = new JPanel();
        commentLabel = new JLabel();
        commentField = new JTextField();
        docTypeLabel = new JLabel();
        docTypeField = new JTextField();
        modalityCaptionLabel = new JLabel();
        modalityLabel = new JLabel();
        cardPanel = new JPanel();
        detailsPanel = new JPanel();
        linesScroll = new JScrollPane();
        linesTable = new JTable();
        errataPanel = new JPanel();
        errataScroll = new JScrollPane();
        errataArea = new JTextArea();
        moreDataTab = new JPanel();
        moreDataPanel = new JPanel();
        attentionPanel = new JPanel();
        attentionLabel = new JLabel();
        attentionField = new JTextField();
        costCenterPanel = new JPanel();
        costCenterLabel = new JLabel();
        costCenterField = new JTextField();
        costCenterButton = new JButton();
        conceptPanel = new JPanel();
        conceptLabel = new JLabel();
        conceptField = new JTextField();
        conceptButton = new JButton();
        shipToPanel = new JPanel();
        shipToLabel = new JLabel();
        shipToField = new JTextField();
        relatedInvoicesPanel = new JPanel();
        relatedInvoicesLabel = new JLabel();
        relatedInvoicesField = new JTextField();
        purchaseOrderPanel = new JPanel();
        purchaseOrderLabel = new JLabel();
        purchaseOrderField = new JTextField();
        otherReferencesPanel = new JPanel();
        otherReferencesLabel = new JLabel();
        otherReferencesField = new JTextField();
        periodPanel = new JPanel();
        periodLabel = new JLabel();
        periodField = new JTextField();
        periodButton = new JButton();
        branchPanel = new JPanel();
        branchLabel = new JLabel();
        branchField = new JTextField();
        branchButton = new JButton();
        sellerPanel = new JPanel();
        sellerLabel = new JLabel();
        sellerButton = new JButton();
        sellerField = new JTextField();
        relatedTab = new JPanel();
        relatedPanel = new JPanel();
        relatedScroll = new JScrollPane();
        relatedTable = new JTable();
        relatedSouthPanel = new JPanel();
        addButtonsPanel = new JPanel();
        addLabel = new JLabel();
        addInvoiceButton = new JButton();
        removeRelatedButton = new JButton();
        deleteButton = new JButton();
        searchButton = new JButton();
        modifyButton = new JButton();
        printButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();
        voidButton = new JButton();
        previewButton = new JButton();
        moreButton = new JButton();

        // Popup entries for the more button. Each one routes through actionPerformed, and
        // updateControls sets whether it is enabled.
        addressItem.setText("Ver la dirección en el documento");
        addressItem.addActionListener(this);
        popupMenu.add(addressItem);

        fixNumberItem.setText("Corregir el Número del documento");
        fixNumberItem.addActionListener(this);
        popupMenu.add(fixNumberItem);

        fixTypeItem.setText("Corregir el Tipo del Documento");
        fixTypeItem.addActionListener(this);
        popupMenu.add(fixTypeItem);

        mailXmlItem.setText("Enviar por E-mail (XML) a receptor electrónico");
        mailXmlItem.addActionListener(this);
        popupMenu.add(mailXmlItem);

        mailPdfItem.setText("Enviar por E-mail (PDF)");
        mailPdfItem.addActionListener(this);
        popupMenu.add(mailPdfItem);
        popupMenu.add(popupSeparator);

        sendSiiItem.setText("Mandar al SII");
        sendSiiItem.addActionListener(this);
        popupMenu.add(sendSiiItem);

        assignPdfItem.setText("Asignar PDF...");
        assignPdfItem.addActionListener(this);
        popupMenu.add(assignPdfItem);

        // Closing the window disposes the dialog straight away; unsaved mode-4 changes are not
        // asked about.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Nota de Crédito");
        getContentPane().setLayout(new AbsoluteLayout());

        rootPanel.setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        numberLabel.setText("Número");
        mainPanel.add(numberLabel, new AbsoluteConstraints(225, 9, -1, -1));

        numberField.setEditable(false);
        mainPanel.add(numberField, new AbsoluteConstraints(225, 27, 70, -1));

        clientLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        clientLabel.setText("Cliente");
        mainPanel.add(clientLabel, new AbsoluteConstraints(315, 9, -1, -1));

        clientField.setEditable(false);
        mainPanel.add(clientField, new AbsoluteConstraints(315, 27, 306, -1));

        datesPanel.setBorder(BorderFactory.createTitledBorder(null, "Fechas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        datesPanel.setLayout(new AbsoluteLayout());

        issueDateLabel.setText("Emisión");
        datesPanel.add(issueDateLabel, new AbsoluteConstraints(18, 27, -1, -1));

        dueDateLabel.setText("Vencimiento");
        datesPanel.add(dueDateLabel, new AbsoluteConstraints(18, 81, -1, -1));

        issueDateField.setEditable(false);
        datesPanel.add(issueDateField, new AbsoluteConstraints(99, 27, 108, -1));

        issueDateButton.setText("...");
        issueDateButton.addActionListener(this);
        datesPanel.add(issueDateButton, new AbsoluteConstraints(207, 27, -1, -1));

        dueDateField.setEditable(false);
        datesPanel.add(dueDateField, new AbsoluteConstraints(99, 81, 108, -1));

        dueDateButton.setText("...");
        dueDateButton.addActionListener(this);
        datesPanel.add(dueDateButton, new AbsoluteConstraints(207, 81, -1, -1));

        paymentConditionLabel.setText("Cond. Pago");
        datesPanel.add(paymentConditionLabel, new AbsoluteConstraints(18, 54, -1, -1));

        paymentConditionField.setEditable(false);
        paymentConditionField.setToolTipText("En días. Cada vez que lo modifica, la condición de pago de la factura es modificada automáticamente.");
        datesPanel.add(paymentConditionField, new AbsoluteConstraints(99, 54, 108, -1));

        paymentConditionButton.setText("...");
        paymentConditionButton.addActionListener(this);
        datesPanel.add(paymentConditionButton, new AbsoluteConstraints(207, 54, -1, -1));

        clearPaymentConditionButton.setText("x");
        clearPaymentConditionButton.addActionListener(this);
        datesPanel.add(clearPaymentConditionButton, new AbsoluteConstraints(261, 54, -1, -1));

        mainPanel.add(datesPanel, new AbsoluteConstraints(18, 63, 315, 117));

        totalsPanel.setBorder(BorderFactory.createTitledBorder(null, "Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        totalsPanel.setLayout(new AbsoluteLayout());

        netLabel.setText("Neto");
        totalsPanel.add(netLabel, new AbsoluteConstraints(210, 50, -1, -1));

        vatLabel.setText("IVA");
        totalsPanel.add(vatLabel, new AbsoluteConstraints(210, 70, -1, -1));

        totalLabel.setText("Total");
        totalsPanel.add(totalLabel, new AbsoluteConstraints(210, 110, -1, -1));

        netField.setEditable(false);
        netField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(netField, new AbsoluteConstraints(270, 50, 80, -1));

        vatField.setEditable(false);
        vatField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(vatField, new AbsoluteConstraints(270, 70, 80, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(totalField, new AbsoluteConstraints(270, 110, 80, -1));

        exemptLabel.setText("Exento");
        totalsPanel.add(exemptLabel, new AbsoluteConstraints(210, 30, -1, -1));

        exemptField.setEditable(false);
        exemptField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(exemptField, new AbsoluteConstraints(270, 30, 80, -1));

        otherTaxesLabel.setText("+ IMP.");
        totalsPanel.add(otherTaxesLabel, new AbsoluteConstraints(210, 90, -1, -1));

        otherTaxesField.setEditable(false);
        otherTaxesField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(otherTaxesField, new AbsoluteConstraints(270, 90, 80, -1));

        globalDiscountLabel.setText("Dcto global");
        totalsPanel.add(globalDiscountLabel, new AbsoluteConstraints(30, 30, -1, -1));

        globalDiscountField.setEditable(false);
        globalDiscountField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(globalDiscountField, new AbsoluteConstraints(100, 30, 80, -1));

        globalSurchargeField.setEditable(false);
        globalSurchargeField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        totalsPanel.add(globalSurchargeField, new AbsoluteConstraints(100, 50, 80, -1));

        globalSurchargeLabel.setText("Rcgo global");
        totalsPanel.add(globalSurchargeLabel, new AbsoluteConstraints(30, 50, -1, -1));

        vatReductionLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        vatReductionLabel.setText("SÍ rebaja IVA");
        totalsPanel.add(vatReductionLabel, new AbsoluteConstraints(27, 90, -1, -1));

        changeVatButton.setText("cambiar");
        changeVatButton.addActionListener(this);
        totalsPanel.add(changeVatButton, new AbsoluteConstraints(27, 108, -1, -1));

        mainPanel.add(totalsPanel, new AbsoluteConstraints(345, 63, 369, 150));

        clientDataButton.setText("ver datos");
        clientDataButton.addActionListener(this);
        mainPanel.add(clientDataButton, new AbsoluteConstraints(621, 27, -1, -1));

        commentPanel.setLayout(new BorderLayout());

        commentLabel.setText("Comentario   ");
        commentPanel.add(commentLabel, BorderLayout.WEST);
        commentPanel.add(commentField, BorderLayout.CENTER);

        mainPanel.add(commentPanel, new AbsoluteConstraints(18, 414, 693, -1));

        docTypeLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        docTypeLabel.setText("Tipo Documento");
        mainPanel.add(docTypeLabel, new AbsoluteConstraints(27, 9, -1, -1));

        docTypeField.setEditable(false);
        mainPanel.add(docTypeField, new AbsoluteConstraints(27, 27, 180, -1));

        modalityCaptionLabel.setText("Modalidad:");
        mainPanel.add(modalityCaptionLabel, new AbsoluteConstraints(36, 189, -1, -1));

        modalityLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        modalityLabel.setText("modalidad...");
        mainPanel.add(modalityLabel, new AbsoluteConstraints(117, 189, -1, -1));

        // The card layout switches between the lines table and the errata text. loadNote selects a
        // card by the names cardDetalles and cardFE given in the two add calls below, so those
        // strings must stay in step.
        cardPanel.setLayout(new CardLayout());

        detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        detailsPanel.setLayout(new BorderLayout());

        // The model starts empty; loadLines puts in real rows and column titles through
        // UtilI.fillTable.
        linesTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        linesTable.addMouseListener(this);
        linesScroll.setViewportView(linesTable);

        detailsPanel.add(linesScroll, BorderLayout.CENTER);

        cardPanel.add(detailsPanel, "cardDetalles");

        errataPanel.setBorder(BorderFactory.createTitledBorder(null, "Fe de Erratas", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        errataPanel.setLayout(new BorderLayout());

        errataArea.setColumns(20);
        errataArea.setLineWrap(true);
        errataArea.setRows(5);
        errataScroll.setViewportView(errataArea);

        errataPanel.add(errataScroll, BorderLayout.CENTER);

        cardPanel.add(errataPanel, "cardFE");

        mainPanel.add(cardPanel, new AbsoluteConstraints(18, 225, 702, 180));

        tabs.addTab("Datos Principales", mainPanel);

        // With a null layout, moreDataPanel is placed by the setBounds call further down instead
        // of by constraints.
        moreDataTab.setLayout(null);

        moreDataPanel.setBorder(BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        // A vertical box layout stacks the field rows below in the order they are added.
        moreDataPanel.setLayout(new BoxLayout(moreDataPanel, BoxLayout.Y_AXIS));

        attentionPanel.setLayout(new AbsoluteLayout());

        attentionLabel.setText("Atención");
        attentionPanel.add(attentionLabel, new AbsoluteConstraints(18, 9, -1, -1));
        attentionPanel.add(attentionField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(attentionPanel);

        costCenterPanel.setLayout(new AbsoluteLayout());

        costCenterLabel.setText("Centro de Costo");
        costCenterPanel.add(costCenterLabel, new AbsoluteConstraints(18, 9, -1, -1));

        costCenterField.setEditable(false);
        costCenterPanel.add(costCenterField, new AbsoluteConstraints(153, 9, 315, -1));

        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        costCenterPanel.add(costCenterButton, new AbsoluteConstraints(468, 9, -1, -1));

        moreDataPanel.add(costCenterPanel);

        conceptPanel.setLayout(new AbsoluteLayout());

        conceptLabel.setText("Concepto Contable");
        conceptPanel.add(conceptLabel, new AbsoluteConstraints(18, 4, -1, -1));

        conceptField.setEditable(false);
        conceptPanel.add(conceptField, new AbsoluteConstraints(153, 5, 315, -1));

        conceptButton.setText("...");
        conceptButton.addActionListener(this);
        conceptPanel.add(conceptButton, new AbsoluteConstraints(468, 5, -1, -1));

        moreDataPanel.add(conceptPanel);

        shipToPanel.setLayout(new AbsoluteLayout());

        shipToLabel.setText("Despacho a");
        shipToPanel.add(shipToLabel, new AbsoluteConstraints(18, 9, -1, -1));
        shipToPanel.add(shipToField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(shipToPanel);

        relatedInvoicesPanel.setLayout(new AbsoluteLayout());

        relatedInvoicesLabel.setText("Facturas relac.");
        relatedInvoicesPanel.add(relatedInvoicesLabel, new AbsoluteConstraints(18, 9, -1, -1));
        relatedInvoicesPanel.add(relatedInvoicesField, new AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(relatedInvoicesPanel);

        purchaseOrderPanel.setLayout(new AbsoluteLayout());

        purchaseOrderLabel.setText("Orden de Compra");
        purchaseOrderPanel.add(purchaseOrderLabel, new AbsoluteConstraints(18, 9, -1, -1));
        purchaseOrderPanel.add(purchaseOrderField, new AbsoluteConstraints(153, 9, 110, -1));

        moreDataPanel.add(purchaseOrderPanel);

        otherReferencesPanel.setLayout(new AbsoluteLayout());

        otherReferencesLabel.setText("Otros Doc.Referidos");
        otherReferencesPanel.add(otherReferencesLabel, new AbsoluteConstraints(18, 9, -1, -1));

        otherReferencesField.setEditable(false);
        otherReferencesPanel.add(otherReferencesField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(otherReferencesPanel);

        periodPanel.setLayout(new AbsoluteLayout());

        periodLabel.setText("Período Contable");
        periodPanel.add(periodLabel, new AbsoluteConstraints(18, 9, -1, -1));

        periodField.setEditable(false);
        periodPanel.add(periodField, new AbsoluteConstraints(153, 9, 144, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        periodPanel.add(periodButton, new AbsoluteConstraints(297, 9, 45, -1));

        moreDataPanel.add(periodPanel);

        branchPanel.setLayout(new AbsoluteLayout());

        branchLabel.setText("Sucursal");
        branchPanel.add(branchLabel, new AbsoluteConstraints(18, 9, -1, -1));

        branchField.setEditable(false);
        branchPanel.add(branchField, new AbsoluteConstraints(153, 9, 144, -1));

        branchButton.setText("...");
        branchButton.addActionListener(this);
        branchPanel.add(branchButton, new AbsoluteConstraints(297, 9, 45, -1));

        moreDataPanel.add(branchPanel);

        sellerPanel.setLayout(new AbsoluteLayout());

        sellerLabel.setText("Vendedor");
        sellerPanel.add(sellerLabel, new AbsoluteConstraints(18, 9, -1, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        sellerPanel.add(sellerButton, new AbsoluteConstraints(468, 9, -1, -1));

        sellerField.setEditable(false);
        sellerPanel.add(sellerField, new AbsoluteConstraints(153, 9, 315, -1));

        moreDataPanel.add(sellerPanel);

        moreDataTab.add(moreDataPanel);

        moreDataPanel.setBounds(117, 45, 531, 333);

        tabs.addTab("Más Datos", moreDataTab);

        relatedTab.setLayout(new AbsoluteLayout());

        relatedPanel.setLayout(new BorderLayout());

        // Three columns: number, remark and whether the document stays invoiced. showRelated later
        // fills the table with either blank headers or the record's related-documents report.
        relatedTable.setModel( new TypedTableModel( this, 
                                          new Object [][]
                                                      {

                                                      },
            new String [] {
                "Número", "Observación", "Queda facturada?"
            }
        ));
        relatedTable.addMouseListener(this);
        relatedScroll.setViewportView(relatedTable);

        relatedPanel.add(relatedScroll, BorderLayout.CENTER);

        relatedSouthPanel.setLayout(new BorderLayout());

        addButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 1, 2));

        addLabel.setText("Agregar   ");
        addButtonsPanel.add(addLabel);

        addInvoiceButton.setText("Factura");
        addInvoiceButton.addActionListener(this);
        addButtonsPanel.add(addInvoiceButton);

        removeRelatedButton.setText("Quitar");
        removeRelatedButton.addActionListener(this);
        addButtonsPanel.add(removeRelatedButton);

        relatedSouthPanel.add(addButtonsPanel, BorderLayout.EAST);

        relatedPanel.add(relatedSouthPanel, BorderLayout.SOUTH);

        relatedTab.add(relatedPanel, new AbsoluteConstraints(144, 63, 396, 189));

        tabs.addTab("Documentos relacionados", relatedTab);

        rootPanel.add(tabs, new AbsoluteConstraints(5, 5, 740, 470));

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        rootPanel.add(deleteButton, new AbsoluteConstraints(100, 480, -1, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        rootPanel.add(searchButton, new AbsoluteConstraints(20, 480, -1, -1));

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        rootPanel.add(modifyButton, new AbsoluteConstraints(260, 480, -1, -1));

        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        rootPanel.add(printButton, new AbsoluteConstraints(610, 480, -1, -1));

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        rootPanel.add(saveButton, new AbsoluteConstraints(350, 480, -1, -1));

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        rootPanel.add(cancelButton, new AbsoluteConstraints(430, 480, -1, -1));

        voidButton.setText("Anular");
        voidButton.addActionListener(this);
        rootPanel.add(voidButton, new AbsoluteConstraints(180, 480, -1, -1));

        previewButton.setText("Preview");
        previewButton.addActionListener(this);
        rootPanel.add(previewButton, new AbsoluteConstraints(520, 480, -1, -1));

        moreButton.setText("...");
        // moreButton uses a mouse listener rather than an action listener, so mousePressed can
        // open the popup at the pointer position.
        moreButton.addMouseListener(this);
        rootPanel.add(moreButton, new AbsoluteConstraints(690, 480, -1, -1));

        getContentPane().add(rootPanel, new AbsoluteConstraints(0, 0, 750, 510));

        pack();
    }

    /**
     * Dispatches on the identity of the event source, one handler per control; a source not listed
     * here is ignored. The event is passed on, but none of the handlers reads it.
     */
    public void actionPerformed(ActionEvent evt)
    {
        if( evt.getSource() == issueDateButton )
        {
            chooseIssueDate(evt);
        }
        else if( evt.getSource() == dueDateButton )
        {
            chooseDueDate(evt);
        }
        else if( evt.getSource() == paymentConditionButton )
        {
            choosePaymentCondition(evt);
        }
        else if( evt.getSource() == clearPaymentConditionButton )
        {
            clearPaymentCondition(evt);
        }
        else if( evt.getSource() == changeVatButton )
        {
            toggleVatReduction(evt);
        }
        else if( evt.getSource() == clientDataButton )
        {
            showClientData(evt);
        }
        else if( evt.getSource() == costCenterButton )
        {
            chooseCostCenter(evt);
        }
        else if( evt.getSource() == conceptButton )
        {
            chooseConcept(evt);
        }
        else if( evt.getSource() == periodButton )
        {
            choosePeriod(evt);
        }
        else if( evt.getSource() == branchButton )
        {
            chooseBranch(evt);
        }
        else if( evt.getSource() == sellerButton )
        {
            chooseSeller(evt);
        }
        else if( evt.getSource() == addInvoiceButton )
        {
            addRelatedInvoice(evt);
        }
        else if( evt.getSource() == removeRelatedButton )
        {
            removeRelated(evt);
        }
        else if( evt.getSource() == deleteButton )
        {
            deleteNote(evt);
        }
        else if( evt.getSource() == searchButton )
        {
            searchNote(evt);
        }
        else if( evt.getSource() == modifyButton )
        {
            modifyNote(evt);
        }
        else if( evt.getSource() == printButton )
        {
            printNote(evt);
        }
        else if( evt.getSource() == saveButton )
        {
            saveNote(evt);
        }
        else if( evt.getSource() == cancelButton )
        {
            cancelEdit(evt);
        }
        else if( evt.getSource() == voidButton )
        {
            voidNote(evt);
        }
        else if( evt.getSource() == previewButton )
        {
            preview(evt);
        }
        else if( evt.getSource() == addressItem )
        {
            showAddress(evt);
        }
        else if( evt.getSource() == fixNumberItem )
        {
            fixNumber(evt);
        }
        else if( evt.getSource() == fixTypeItem )
        {
            fixDocType(evt);
        }
        else if( evt.getSource() == mailXmlItem )
        {
            mailXml(evt);
        }
        else if( evt.getSource() == mailPdfItem )
        {
            sendPdfMail(evt);
        }
        else if( evt.getSource() == sendSiiItem )
        {
            submitToSii(evt);
        }
        else if( evt.getSource() == assignPdfItem )
        {
            assignPdf(evt);
        }
    }

    /**
     * The table handlers act only on double clicks. The more button's click handler is empty,
     * because its popup opens from mousePressed.
     */
    public void mouseClicked(MouseEvent evt)
    {
        if( evt.getSource() == linesTable )
        {
            linesTableClicked(evt);
        }
        else if( evt.getSource() == relatedTable )
        {
            relatedTableClicked(evt);
        }
        else if( evt.getSource() == moreButton )
        {
            moreButtonClicked(evt);
        }
    }

    public void mouseEntered(MouseEvent evt)
    {
    }

    public void mouseExited(MouseEvent evt)
    {
    }

    /**
     * Opening on press rather than click shows the popup as soon as the button goes down, at the
     * press coordinates.
     */
    public void mousePressed(MouseEvent evt)
    {
        if( evt.getSource() == moreButton )
        {
            showPopup(evt);
        }
    }

    public void mouseReleased(MouseEvent evt)
    {
    }

    /**
     * Clears the condition on the note and in its field, then refreshes the controls so the clear
     * button follows the note's paymentCondition text.
     */
    private void clearPaymentCondition(ActionEvent evt)
    {
        creditNote.clearPaymentCondition();
        paymentConditionField.setText("");
        updateControls();
    }

    /**
     * Picks a payment condition, fetches its detail by conditionId, stores both on the note and
     * recomputes the due date from the condition's days. A cancelled pick (null result) or a
     * failed detail lookup leaves the note untouched.
     */
    private void choosePaymentCondition(ActionEvent evt)
    {
        PaymentTermSearchDialog dlg;
        dlg = new PaymentTermSearchDialog(this, true);
        if( dlg.getResult() == null )
            return;
        PaymentCondition pc;
        pc = (PaymentCondition)dlg.getResult();
        PaymentConditionDetail detail;
        try
        {
            detail = AppContext.CatalogService.getPaymentConditionDetail(AppContext.Session, pc.conditionId);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        // setPaymentDays runs after setPaymentCondition, so paymentDays and dueDate end up taken
        // from pc.days. For example, a 30-day condition puts the due date 30 days after the issue
        // date.
        creditNote.setPaymentCondition(pc, detail);
        paymentConditionField.setText(pc.description);
        setPaymentDays(pc.days);
        updateControls();
    }

    /**
     * Copies the seller's employee id and commission onto the in-memory note; they are persisted
     * only when saveNote runs.
     */
    private void chooseSeller(ActionEvent evt)
    {
        SellerSelectionDialog sel;
        sel = new SellerSelectionDialog(this, true);
        if( sel.getSelected() == null )
            return;
        Seller vend = (Seller)sel.getSelected();
        creditNote.sellerId = vend.employee.id;
        creditNote.salesData.commission = vend.commission;
        sellerField.setText(vend.employee.name);
    }

    /**
     * Stores only the period id on the note. The field shows the period's own text form, while
     * showNote later shows record.periodName.
     */
    private void choosePeriod(ActionEvent evt)
    {
        AccountingPeriodPicker app;
        app = new AccountingPeriodPicker(this, true);
        if( app.getSelected() == null )
            return;
        AccountingPeriod period = (AccountingPeriod)app.getSelected();
        creditNote.periodId = period.id;
        periodField.setText("" + period);
    }

    /**
     * Opens the client's record without tying it to this note's edit state; the note's clientId
     * must be non-zero, which updateControls checks before enabling the button.
     */
    private void showClientData(ActionEvent evt)
    {
        new ClientDialog(this, false, creditNote.clientId, false);
    }

    private void showPopup(MouseEvent evt)
    {
        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    private void moreButtonClicked(MouseEvent evt)
    {
    }

    /**
     * Passes the whole in-memory note, so the address shown is the one stored on this document.
     */
    private void showAddress(ActionEvent evt)
    {
        new AddressDialog(this, true, creditNote);
    }

    /**
     * Renumbers the stored note at once through DataAccess, outside the edit cycle. The prompt
     * returns null on cancel, and any text Validador.esInt rejects is refused before
     * Integer.parseInt runs.
     */
    private void fixNumber(ActionEvent evt)
    {
        String txt;
        txt = JOptionPane.showInputDialog(this, "Nuevo número para la Nota de Crédito:");
        if( txt == null )
            return;
        if( Validador.esInt(txt, 1) == false )
        {
            UtilI.showMessage(this, "Ingrese un _número_ para la Nota de Crédito");
            return;
        }
        int num = Integer.parseInt(txt);

        if( !UtilI.confirm(this, 
                        "Está seguro de modificar el número de la Nota de Crédito a "+num+"?" )
         )
        {
            return;
        }

        try
        {
            // The current number and type identify the stored row, so the in-memory number changes
            // only after this call succeeds; later calls such as void or delete then use the new
            // number.
            AppContext.DataAccess.changeNumber(AppContext.Session, creditNote.number, creditNote.docType, num);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        numberField.setText("" + num);
        creditNote.number = num;
    }

    /**
     * Electronic types, when electronic invoicing is on, preview through ElectronicPrinter; every
     * other case previews through InvoicePrinter4 from the in-memory note, so unsaved edits show
     * too.
     */
    private void preview(ActionEvent evt)
    {
        boolean factElec = false;
        if( AppContext.electronicInvoicing && DocumentTypes.isElectronic(creditNote.docType) )
            factElec = true;
        if( factElec )
        {
            ElectronicPrinter printer = new ElectronicPrinter(this, null, creditNote.docType);
            printer.setDocument(creditNote);
            printer.setPages(1, false);
            printer.showPreview(true);
        }
        else
        {
            InvoicePrinter4 printer = new InvoicePrinter4(this, null);
            printer.setCreditNote(creditNote);
            printer.showPreview();
        }
    }

    /**
     * For electronic notes where canAnnul is set, voiding is allowed only when isRejected reports
     * the document as rejected; otherwise the user is told to issue a debit note instead. After
     * confirmation the stored note is voided and reloaded so its new status shows, and the dialog
     * returns to mode 2. If the reload fails it drops to mode 1.
     */
    private void voidNote(ActionEvent evt)
    {
        if( DocumentTypes.isElectronic(creditNote.docType) && AppContext.canAnnul )
        {
            boolean puede;
            try
            {
                puede = AppContext.DataAccess.isRejected(AppContext.Session, creditNote.documentId);
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
            if( !puede )
            {
                UtilI.showMessage(this, 
                         "No se puede anular este documento directamente.\n" + 
                         "Sólo puede emitir una Nota de Débito por Anulación de Nota de Crédito.\n\n" + 
                         "El documento no ha sido rechazado por el SII.\n" + 
                         "Recuerde que no se puede eliminar ni anular directamente un documento electrónico válidamente emitido,\n"+
                         "tampoco si la respuesta de aceptación del SII está pendiente." );
                return;
            }
        }
        if( !UtilI.confirm(this, 
                        "Está seguro de ANULAR esta Nota de Crédito?" )
         )
        {
            return;
        }

        try
        {
            AppContext.DataAccess.voidDocument(AppContext.Session, creditNote.number, creditNote.docType, -1 );
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return; 
        }
        // Voiding here changes only local data. For electronic notes the user is reminded to void
        // the folio in the SII portal as well.
        if( DocumentTypes.isElectronic(creditNote.docType) && AppContext.canAnnul )
        {
            UtilI.showTextDialog(this, true,
                        "La nota de crédito se anuló, pero recuerde que este evento no es en línea con el SII, es decir, "+
                        "se debe ahora en el portal del SII anular este folio para que no figure como disponible.");
        }
        // Reloading picks up status 1, so updateControls then turns off modify, preview, print and
        // void.
        if( !loadNote(creditNote.number, creditNote.docType) )
        {
            UtilI.showError(this,
                     "La nota se anuló, pero no se pudo volver a recuperar.");
            modo = 1;
            updateControls();
            return;
        }
        modo = 2;
        updateControls();
    }

    /**
     * A double click on a line opens an editor chosen by lineType: 0 opens ProductLineDialog, 4
     * opens DocumentLineDialog, and any other type opens DocumentDiscountDialog. A locked document
     * passes mode 2 to the editor even while modo is 4. A null result means the editor was closed
     * without a change.
     */
    private void linesTableClicked(MouseEvent evt)
    {
        if( evt.getClickCount() != 2 )
            return;

        int fila = linesTable.getSelectedRow();

        if( fila == -1 )
            return;
        
        // The selected row index is used as an index into creditNote.lines. This depends on
        // loadLines having added exactly one row per line, in the same order as getLines().
        DocumentLine ll = (DocumentLine)creditNote.lines.get(fila);
        DocumentLine nl;
        
        if( ll.lineType == 0 )
        {
            int modoOp = modo;
            if( soloLectura )
                modoOp = 2;
            ProductLineDialog pd;
            pd = new ProductLineDialog(this, true, ll, creditNote, modoOp);
            if( pd.getResult() == null )
                return;            
            nl = (DocumentLine)pd.getResult();
        }
        else if( ll.lineType == 4 )
        {
            int modoOp = modo;
            if( soloLectura )
                modoOp = 2;
            DocumentLineDialog dlg;
            dlg = new DocumentLineDialog(this, true, ll, creditNote, modoOp);
            if( dlg.getResult() == null )
                return;            
            nl = (DocumentLine)dlg.getResult();
        }
        else
        {
            int modoOp = modo;
            if( soloLectura )
                modoOp = 2;
            DocumentDiscountDialog dd;
            dd = new DocumentDiscountDialog(this, true, ll, modoOp);
            if( dd.getResult() == null )
                return;
            nl = dd.getResult();
        }

        // A changed line is written back and the totals recomputed only when modo is not 2. In
        // mode 2 the editor's result is dropped.
        if( modo != 2 )
        {
            creditNote.setLine(nl, fila);
            showTotals();
        }
        updateControls();        
    }

    /**
     * Rebuilds the lines table from creditNote.getLines(). Each line becomes an eight-column row:
     * a running number for product lines, an origin text built from its sources or references,
     * quantity, code, name, unit price or percent, line discount, and total. Codes and names that
     * no longer match the catalog get a (*) prefix. The column set depends on record.detailLayout,
     * and the method ends by refreshing the cost-center field.
     */
    private void loadLines()
    {
        // The rebuild is skipped while the table has no parent component.
        if( linesTable.getParent() == null )
            return;
        Vector dls = creditNote.getLines();
        Informe rd = new Informe();
        // Only product lines increase nline, so discount and surcharge rows have no number. For
        // example, product, discount, product gives 1.-, blank, 2.-.
        int nline = 0;
        for( int i = 0; i < dls.size(); i++ )
        {
            DocumentLine dl = (DocumentLine)dls.get(i);
            Object row[] = new Object[8];
            String origin = "";
            for( int j = 0; j < dl.origins.size(); j++ )
            {
                if( origin.length() > 0 )
                    origin += ",";
                LineDetail ld = (LineDetail)dl.origins.get(j);

                if( ld.invoiceType > 0 )
                {
                    origin += DocumentTypes.getPrefix(ld.invoiceType) + ld.invoiceNumber + "-" + ld.invoiceLine;
                }
                else if( ld.guideType > 0 )
                {
                    origin += DocumentTypes.getPrefix(ld.guideType) + ld.guideNumber + "-" + ld.guideLine;
                }
                else
                {
                    origin += DocumentTypes.getPrefix(ld.otherType) + ld.otherNumber + "-" + ld.otherLine;
                }
            }
            // A line with no sources falls back to its main reference and then its alternate one;
            // with neither, the origin stays empty.
            if( dl.origins.size() == 0 )
            {
                if( dl.refNumber > 0 )
                    origin = DocumentTypes.getPrefix(dl.refType) + dl.refNumber;
                else if( dl.altRefNumber > 0 )
                    origin = DocumentTypes.getPrefix(dl.altRefType) + dl.altRefNumber;                
            }
            row[1] = origin;
            if( Product2.isProduct(dl.lineType) )
            {
                nline++;
                row[0] = nline + ".-";
                row[2] = dl.quantity;
                row[5] = dl.unitPrice;
                row[7] = dl.total;
            }
            else
            {
                row[2] = "";
                row[5] = "";
                // Type 2 rows are discounts with their total negated, type 1 rows are surcharges,
                // and a taxType code of 1 switches the label to the exempt variant. A non-zero
                // percent goes in the unit-price column: a 10 percent discount shows -10% and a 10
                // percent surcharge shows 10%.
                if( dl.lineType == 2 )
                {
                    row[0] = "Descuento (neto)";
                    if( dl.taxType.code == 1 )
                        row[0] = "Descuento (exento)";
                    row[7] = dl.total.negate();
                    if( dl.percent.compareTo(new BigDecimal("0")) != 0 )
                        row[5] = "-" + Util.getCifraConPuntos(dl.percent, 0) + "%";
                }
                else if( dl.lineType == 1 )
                {
                    row[0] = "Recargo (neto)";
                    if( dl.taxType.code == 1 )
                        row[0] = "Recargo (exento)";
                    row[7] = dl.total;
                    if( dl.percent.compareTo(new BigDecimal("0")) != 0 )
                        row[5] = Util.getCifraConPuntos(dl.percent, 0) + "%";
                }
            }
            row[3] = dl.code;
            row[4] = dl.name;
            // Lines tied to a catalog item compare the stored code and name with the current
            // catalog values. Any lookup error is shown and ends the whole rebuild before
            // fillTable, so the table and the cost-center field keep their old contents.
            if( dl.itemId != 0 )
            {
                // si tiene una referencia, controlamos que no haya cambiado el item códigos en el original
                String dNewCode, dNewName;
                try
                {
                    dNewCode = AppContext.CatalogService.getItemCode(AppContext.Session, dl.itemId);
                    dNewName = AppContext.CatalogService.getItemName(AppContext.Session, dl.itemId);
                }
                catch(Exception ex)
                {
                    UtilI.showError(this, ex);
                    return;
                }
                if( !dNewCode.equals(dl.code) )
                    row[3] = "(*)" + dl.code;
                if( !dNewName.equals(dl.name) )
                    row[4] = "(*)" + dl.name;
            }

            // The discount column shows the percent when it is non-zero and the amount otherwise,
            // both with a leading minus. A line with neither shows nothing.
            row[6] = "";
            if( dl.discountPercent.compareTo(BigDecimal.ZERO) != 0 )
            {
                row[6] = "-" + Util.getCifraConPuntos(dl.discountPercent, 0) + "%";
            }
            else if( dl.discountAmount.compareTo(BigDecimal.ZERO) != 0 )
            {
                row[6] = "-" + Util.getCifraConPuntos(dl.discountAmount, 0);
            }

            rd.agregarFila(Util.toVector(row));
        }
        rd.setTitulosColumnas(new String[]{ "Línea", "Det.Orig",
                           "Cantidad", "Código",
                           "Ítem", "Precio Unit.",  "desc", "Total" });
        rd.setTipoCol( 2, Informe.COL_CANT ); // cantidad
        rd.setTipoCol( 5, Informe.COL_PREC ); // p.unit.
        // Columns 2, 5, 6 and 7 (quantity, price, discount, total) get number formatting after the
        // column types for quantity and price are set.
        rd.formatearCifras(new int[] { 2, 5, 6, 7 });
        // Layout 1 keeps the code column. Any other layout, or no record, drops that column and
        // gives its width to the item name. Both width sets add up to 100.
        if( record != null && record.detailLayout == 1 )
        {
            int widths[] = { 6, 13, 10, 12, 30, 10, 8, 11 };
            UtilI.fillTable(linesTable, widths, rd);
        }
        else
        {
            rd.eliminarColumna("Código", true);
            int widths[] = { 6, 13, 11, 41, 10, 8, 11 };
            UtilI.fillTable(linesTable, widths, rd);
        }
        showCostCenters();
    }

    /**
     * Joins the note's cost centers with semicolons, each shown as code and name or as the name
     * alone when the code is empty. For example, two centers coded A1 and with no code give "A1
     * Ventas; Bodega". A lookup error stops the loop and leaves the field as it was.
     */
    private void showCostCenters()
    {
        Vector ccs = creditNote.getCostCenterIds();
        String txt = "";
        for( int i = 0; i < ccs.size(); i++ )
        {
            int ccId = (Integer)ccs.get(i);
            try
            {
                String ccRut = AppContext.DataAccess.getCostCenterCode(AppContext.Session, ccId);
                String ccName = AppContext.DataAccess.getCostCenterName(AppContext.Session, ccId);
                if( i > 0 )
                    txt += "; ";
                if( ccRut.length() > 0 )
                    txt += ccRut + " "+ccName;
                else
                    txt += ccName;
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
        }
        costCenterField.setText(txt);
    }
    
    /**
     * Fetches the record and checks view permission before replacing creditNote and record, so a
     * missing or refused note leaves the current one on screen. Permission 910 or 900 lets any
     * note be viewed; otherwise 901 allows only notes issued today. It returns true only after
     * showNote has run, and callers set modo themselves.
     */
    private boolean loadNote(long numNota, int tipoDoc)
    {
        DocumentRecord rec = null;
        try
        {
            rec = AppContext.DataAccess.findCreditNoteRecord(AppContext.Session, numNota, tipoDoc );
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return false;
        }
        if( rec == null )
        {
            UtilI.showError(this,
                    "No existe " + DocumentTypes.getName(tipoDoc) +
                    " número " + numNota);
            return false;
        }
        Invoice cn = rec.note;
        
        if( Permiso.ok(910) == false && Permiso.ok(900) == false )
        {
            if( Permiso.ok(901) == false )
            {
                UtilI.showError(this, "No tiene permiso para consultar Notas de Crédito");
                return false;
            }
            if( UtilFechas.esHoy(cn.issueDate) == false )
            {
                UtilI.showError(this, "No tiene permiso para consultar Notas de Crédito de fecha no actual");
                return false;
            }
        }
        
        creditNote = cn;
        record = rec;        

        // A non-voided note with errata text opens on the errata card. A voided note, or one with
        // no errata text, shows the lines card.
        if( cn.status != 1 && cn.errataText.length() != 0 )
            UtilI.showCard(cardPanel, "cardFE");
        else
            UtilI.showCard(cardPanel, "cardDetalles");
        repaint();
        showNote();
        return true;
    }
    
    /**
     * Empties the fields through UtilI.clearFields, then redraws the related documents and the
     * lines from the current note and record, so both must already be assigned when this runs.
     */
    private void clearForm()
    {
        UtilI.clearFields(this, true);
        showRelated();
        loadLines();
        modalityLabel.setText("");
    }
    
    /**
     * Fills the form in stages: identity and dates, then names looked up by id, then either the
     * void marker or the modality, free text, seller, concept, errata and totals. It starts from a
     * cleared form, and a note numbered 0 stops right there. A failed lookup shows an error and
     * returns, leaving the later stages empty.
     */
    private void showNote()
    {
        clearForm();
        
        if( creditNote.number == 0 )
            return;

        docTypeField.setText( DocumentTypes.getName(creditNote.docType));
        numberField.setText("" + creditNote.number);
        issueDateField.setText("" + creditNote.issueDate);
        if (creditNote.dueDate != null)
            dueDateField.setText("" + creditNote.dueDate);
        showOtherReferences();
        
        if( creditNote.clientId != 0 )
        {
            try
            {
                String nc = AppContext.DataAccess.getClientName(AppContext.Session, creditNote.clientId);
                clientField.setText(nc);
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
        }
        
        if( creditNote.branchId > 0 )
        {
            try
            {
                String suc = AppContext.CatalogService.getBranchName(AppContext.Session, creditNote.branchId);
                branchField.setText(suc);
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
        }
        
        // The period text comes from record.periodName rather than a lookup, so the record must
        // belong to this note.
        if( creditNote.periodId != 0 )
        {
            periodField.setText("" + record.periodName);
        }
        
        // A voided note shows the NULA marker in the client field and returns early, so free text,
        // errata and totals stay cleared.
        if( creditNote.status == 1 )
        {
            clientField.setText("***  N U L A  ***");
            modalityLabel.setText("");
            return;            
        }

        // A modality outside these five leaves the label empty, and updateControls then hides its
        // caption too.
        if( creditNote.modality == Invoice.CANCELLATION )
            modalityLabel.setText("ANULACIÓN");
        else if( creditNote.modality == Invoice.QUANTITY_CORRECTION )
            modalityLabel.setText("CORRECCIÓN DE CANTIDAD");
        else if( creditNote.modality == Invoice.RETURN )
            modalityLabel.setText("DEVOLUCIÓN");
        else if( creditNote.modality == Invoice.PRICE_CORRECTION )
            modalityLabel.setText("CORRECCIÓN DE PRECIO");
        else if( creditNote.modality == Invoice.ERRATA )
            modalityLabel.setText("FE DE ERRATAS");

        commentField.setText(creditNote.comment);
        attentionField.setText(creditNote.attention);
        paymentConditionField.setText(creditNote.paymentCondition);
        shipToField.setText(creditNote.shipTo);
        relatedInvoicesField.setText(creditNote.relatedInvoices);
        purchaseOrderField.setText(creditNote.purchaseOrder);

        try
        {
            if( creditNote.sellerId != 0 )
            {
                String nomVend = AppContext.DataAccess.getSellerName(AppContext.Session, creditNote.sellerId);
                sellerField.setText(nomVend);
            }
            if( creditNote.conceptId != 0 )
            {
                String nomCC = AppContext.DataAccess.getConceptName(AppContext.Session, creditNote.conceptId);
                conceptField.setText(nomCC);
            }
            
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        
        if( creditNote.status == 0 )
            errataArea.setText( Util.toDisplayText(creditNote.errataText) );

        showTotals();
    }
    
    /**
     * Copies the totals into their read-only fields, then rebuilds the lines table and the
     * VAT-reduction label. This is why a line edit only needs to call this method after setLine.
     */
    private void showTotals()
    {
        globalDiscountField.setText("" + creditNote.totals.globalDiscount);
        globalSurchargeField.setText("" + creditNote.totals.globalSurcharge);
        vatField.setText("" + creditNote.totals.vat);
        exemptField.setText("" + creditNote.totals.exempt);
        netField.setText("" + creditNote.totals.net);
        vatField.setText("" + creditNote.totals.vat);
        otherTaxesField.setText("" + creditNote.totals.otherTaxes);
        totalField.setText("" + creditNote.totals.total);
        loadLines();
        showVatReduction();
    }
    
    /**
     * After confirmation, a note with status 0 is removed with deleteDocument and any other status
     * with deleteVoidedDocument. The dialog then switches to a blank Invoice with no record,
     * clears the form and returns to mode 1.
     */
    private void deleteNote(ActionEvent evt)
    {
        if( !UtilI.confirm(this, 
                        "Está seguro de ELIMINAR esta Nota de Crédito?" )
         )
        {
            return;
        }
                
        try
        {
            if( creditNote.status == 0 )
                AppContext.DataAccess.deleteDocument(AppContext.Session, creditNote.number, creditNote.docType);
            else
                AppContext.DataAccess.deleteVoidedDocument( AppContext.Session, creditNote.number, creditNote.docType);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
            
        creditNote = new Invoice();
        record = null;
        showNote();
        modo = 1;
        updateControls();
    }
    
    /**
     * Stores the days and sets the due date to the issue date plus that many days; with 0 days the
     * due date equals the issue date.
     */
    private void setPaymentDays(int valorDiasPago)
    {
        creditNote.paymentDays = valorDiasPago;
        creditNote.dueDate = UtilFechas.sumarDias(creditNote.issueDate, valorDiasPago);
        dueDateField.setText("" + creditNote.dueDate);
    }
    
    /**
     * Turns a picked due date back into days from the issue date and refuses negative results.
     * setPaymentDays then recomputes the date, so paymentDays and dueDate always agree. For
     * example, a due date 15 days after issue stores 15.
     */
    private void chooseDueDate(ActionEvent evt)
    {
        VObtFecha dlg;
        dlg = new VObtFecha(this, true, creditNote.dueDate );
        if( dlg.get() == null )
            return;
        int days = UtilFechas.getDiasDif(dlg.get(), creditNote.issueDate);
        if( days < 0 )
        {
            UtilI.showMessage(this,
                    "La fecha de vencimiento no puede ser anterior a la de emisión");
            return;
        }
        setPaymentDays(days);
    }

    /**
     * Without permission 900 only today's date is accepted. After a change, the stored paymentDays
     * are applied again, so the due date moves with the issue date: moving the issue date 3 days
     * later also moves a 30-day due date 3 days later.
     */
    private void chooseIssueDate(ActionEvent evt)
    {
        VObtFecha dlg;
        dlg = new VObtFecha(this, true, creditNote.issueDate );
        if( dlg.get() == null )
            return;
        if( Permiso.ok(900) == false 
                && UtilFechas.esHoy(dlg.get()) == false )
        {
            UtilI.showMessage(this, "No tiene permiso para registrar notas de crédito de fecha no actual.");
            return;
        }
        creditNote.issueDate = dlg.get();
        issueDateField.setText("" + creditNote.issueDate);
        setPaymentDays(creditNote.paymentDays);
    }

    /**
     * Commits pending edits and copies the free-text fields into the note before persisting it. An
     * errata note must have text, which is formatted with Util.formatear before saving. If the
     * save fails, the dialog stays in mode 4 with the edits kept so the user can retry.
     */
    private void saveNote(ActionEvent evt)
    {
        UtilI.commitEdits(this);
        creditNote.attention = attentionField.getText();
        creditNote.comment = commentField.getText();
        // The field text replaces the note's condition text; choosePaymentCondition and
        // clearPaymentCondition keep the field in step with the note.
        creditNote.paymentCondition = paymentConditionField.getText();
        creditNote.shipTo = shipToField.getText();
        creditNote.relatedInvoices = relatedInvoicesField.getText();
        creditNote.purchaseOrder = purchaseOrderField.getText();
        if( creditNote.modality == Invoice.ERRATA )
        {
            if( errataArea.getText().length() == 0 )
            {
                UtilI.showMessage(this, "Debe indicar el texto de la fe de erratas");
                return;
            }
            creditNote.errataText = Util.formatear(errataArea.getText());
        }

        try
        {
            AppContext.DataAccess.saveCreditNote( AppContext.Session, creditNote );
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        // The form is not reloaded after a save, so the screen keeps showing the in-memory note
        // that was just persisted.
        modo = 2;
        updateControls();
    }

    /**
     * Throws away in-memory edits by reloading the stored note, then returns to consulting mode
     * without checking loadNote's result.
     */
    private void cancelEdit(ActionEvent evt)
    {
        loadNote(creditNote.number, creditNote.docType);
        modo = 2;
        updateControls();
    }

    /**
     * Asks whether the stored document is locked before entering edit mode; if that check fails,
     * the mode stays as it was. A locked document still enters mode 4, with soloLectura set.
     */
    private void modifyNote(ActionEvent evt)
    {
        boolean sL;
        try
        {
            sL = AppContext.DataAccess.isLocked(AppContext.Session, creditNote.documentId);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        modo = 4;
        soloLectura = sL;
        updateControls();
    }

    /**
     * Takes one of three paths. With electronic invoicing and an electronic type, InvoiceHelper
     * opens the document, asking for a copy count when two- or three-copy printing is set. With
     * stored PDFs and an electronic type, the stored file is saved to the temp directory and
     * opened. Otherwise the note prints directly or a print request is sent.
     */
    private void printNote(ActionEvent evt)
    {
        if( AppContext.electronicInvoicing && DocumentTypes.isElectronic(creditNote.docType) )
        {
            try
            {
                if( AppContext.printTwoCopies || AppContext.printThreeCopies )
                {
                    int copies = 0;
                    // Two-copy printing is checked before three-copy when both are set. A count of
                    // 0 or less cancels without printing.
                    if( AppContext.printTwoCopies )
                        copies = UtilI.askInt(this, "Cuantas Copias?", 2, 1);
                    else
                        copies = UtilI.askInt(this, "Cuantas Copias?", 3, 1);
                    if( copies <= 0 )
                        return;
                    InvoiceHelper.openDocumentMode( this, creditNote.getKey(), copies, false );
                }
                else
                {
                    InvoiceHelper.openDocument(this, creditNote.getKey(), true, false);
                }
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
        }
        else if( AppContext.storedPdfEnabled && DocumentTypes.isElectronic(creditNote.docType) )
        {
            Archivo uploader;
            try
            {
                uploader = AppContext.DataAccess.getStoredPdf(AppContext.Session, 1, creditNote.documentId);
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return; 
            }
            if( uploader == null )
            {
                UtilI.showWarning(this, "No se encuentra archivo PDF. Use intermediario para obtener PDF.\n\n" + 
                              "Considere asignar PDF a esta " + DocumentTypes.getShortName(creditNote.docType) + " con la opción \"Asignar PDF\"");
                return; 
            } 
            // The file name is the type name with spaces turned into underscores, then the number.
            // For example, a type named Nota de Credito with number 45 gives
            // Nota_de_Credito_45.pdf in the temp directory.
            File file = new File(Util.getTempDir()+File.separator+DocumentTypes.getName(creditNote.docType).replace(" ", "_")+"_"+creditNote.number+".pdf");
            try
            {
                uploader.guardarComo(file);
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
            UtilI.openFile(file);
        }
        else
        {
            if( AppContext.directPrinting )
            {
                InvoicePrinter4 printer = new InvoicePrinter4(this, null);
                printer.setCreditNote(creditNote);
                printer.printDocument();
            }
            else
            {
                Impresora buyer = DocumentTypes.getPrinter(creditNote.docType);
                // Document types outside FIXED_FORMAT_TYPES need the user to pick the
                // assignee. Cancelling that choice cancels the print request.
                if( !DocumentTypes.FIXED_FORMAT_TYPES.contains(creditNote.docType) )
                {
                    ClientSelectDialog4 dlg;
                    dlg = new ClientSelectDialog4(this, true);
                    if( dlg.getSelectedClient() == null )
                        return;
                    buyer = (Impresora)dlg.getSelectedClient();
                }
                // The request carries only the note number, its type and the id of the chosen
                // printer or assignee.
                PrintRequest pr = new PrintRequest();
                pr.number = creditNote.number;
                pr.docType = creditNote.docType;
                pr.assigneeId = buyer.id;
                try
                {
                    AppContext.DataAccess.sendPrintRequest(AppContext.Session, pr);
                }
                catch(Exception ex)
                {
                    UtilI.showError(this, ex);
                    return;
                }
            }
        }
    }

    /**
     * Opens the search dialog, where -1 from getNumber means it was cancelled. If the chosen note
     * fails to load, the previous note and mode are kept, because loadNote replaces nothing on
     * failure.
     */
    private void searchNote(ActionEvent evt)
    {
        if( UtilI.versionEvaluacion )
        {
            UtilI.showMessage(this, "En versión de evaluación no puede revisar este documento");
            return;
        }
        CreditNoteDialog2 dlg;
        dlg = new CreditNoteDialog2(this, true);
        if( dlg.getNumber() == -1 )
            return;
        if( loadNote(dlg.getNumber(), dlg.getDocType()) == false )
            return;
        modo = 2;
        updateControls();
    }

    /**
     * Uses the same three-way split as printNote. External electronic documents export through
     * InvoiceHelper. Stored-PDF mode saves the stored file and shows it. Otherwise InvoicePrinter4
     * writes nota_credito_<number>.pdf to the temp directory, shows it and opens a mail draft to
     * the client's e-mail.
     */
    private void sendPdfMail(ActionEvent evt)
    {
        if( AppContext.isExternalDte && DocumentTypes.isElectronic(creditNote.docType) )
        {
            try
            {
                InvoiceHelper.exportDocumentPdf( this, 
                                 creditNote.getKey(), true, false );
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return; 
            }            
        }
        else if( AppContext.storedPdfEnabled && DocumentTypes.isElectronic(creditNote.docType) )
        {
            Archivo uploader;
            try
            {
                uploader = AppContext.DataAccess.getStoredPdf(AppContext.Session, 1, creditNote.getKey().id);
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return; 
            }
            if( uploader == null )
            {
                UtilI.showWarning(this, "No se encuentra archivo PDF. Use intermediario para obtener PDF.\n\n" + 
                              "Considere asignar PDF a esta " + DocumentTypes.getShortName(creditNote.docType) + " con la opción \"Asignar PDF\"");
                return; 
            }
            // Unlike printNote, this name keeps the spaces of the type name, and the path is
            // wrapped in quotes when passed to PdfViewer.
            String f = Util.getTempDir()+File.separator+DocumentTypes.getName(creditNote.docType)+"_"+creditNote.number+".pdf";
            try
            {
                uploader.guardarComo( new File(f) );
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
            new PdfViewer(this, false, "\""+f+"\"");
        }
        else
        {
            InvoicePrinter4 printer = new InvoicePrinter4(this, null);
            printer.setCreditNote(creditNote);
            try
            {
                printer.exportPdf(Util.getTempDir()+File.separator+"nota_credito_"+creditNote.number+".pdf");
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
            String path = new File(Util.getTempDir()+File.separator+"nota_credito_"+creditNote.number+".pdf").getAbsolutePath();
            // Routing separators through '>' collapses each doubled separator pair into one. For
            // example, /tmp//nota_credito_7.pdf becomes /tmp/nota_credito_7.pdf.
            path = path.replace(File.separatorChar, '>');
            path = path.replace(">>", ">");
            path = path.replace('>', File.separatorChar);
            new PdfViewer(this, false, "\""+path+"\"");
            // The draft is addressed to the note's client e-mail, with the note number in the
            // subject and an empty body.
            UtilI.composeEmail(creditNote.client.email, "Nota Crédito, No. "+creditNote.number, "");
            updateControls();
        }
    }

    /**
     * Stores only the branch id on the in-memory note; the field shows the branch name until the
     * next save or reload.
     */
    private void chooseBranch(ActionEvent evt)
    {
        SeleccionSucursalDialog dlg;
        dlg = new SeleccionSucursalDialog(this, true);
        if( dlg.obtenerSucursal() == null )
            return;
        Sucursal branch = (Sucursal)dlg.obtenerSucursal();
        creditNote.branchId = branch.id;
        branchField.setText( branch.nombre);
    }

    /**
     * Lets the user switch between the two credit-note types. The stored document changes at once,
     * and only after that succeeds are the field and the in-memory type updated, since the old
     * type is part of the key for the call.
     */
    private void fixDocType(ActionEvent evt)
    {
        int tiposNota[] = { DocumentTypes.CREDIT_NOTE, 
                            DocumentTypes.ELECTRONIC_CREDIT_NOTE };
        DocumentTypeChooser choose;
        choose = new DocumentTypeChooser(this, true, tiposNota);
        if( choose.getSelectedId() == -1 )
            return;
        int newTipo = choose.getSelectedId();

        if( !UtilI.confirm(this, 
                        "Está seguro de modificar el tipo del documento a\n" +
                        DocumentTypes.getName(newTipo) + "?")
         )
        {
            return;
        }
        
        try
        {
            AppContext.DataAccess.changeDocumentType(AppContext.Session, creditNote.number, creditNote.docType, newTipo);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        docTypeField.setText( DocumentTypes.getName(newTipo));
        creditNote.docType = newTipo;
    }

    /**
     * Passes the picked center's id to the note's addCostCenter and then redraws the list from
     * getCostCenterIds, so the field shows whatever the note now holds.
     */
    private void chooseCostCenter(ActionEvent evt)
    {
        CostCenterDialog2 dlg;
        dlg = new CostCenterDialog2(this, true);
        if( dlg.getResult() == null )
            return;
        CostCenter cc;
        cc = (CostCenter)dlg.getResult();
        creditNote.addCostCenter(cc.id);
        showCostCenters();
        commentField.requestFocus();
    }

    /**
     * A double click opens the related document by the hidden idDoc value of that row in
     * record.related; the row index must match the order in which showRelated filled the table.
     */
    private void relatedTableClicked(MouseEvent evt)
    {
        if( evt.getClickCount() != 2 )
            return;
        
        int fila = relatedTable.getSelectedRow();
        
        if( fila == -1 )
            return;
                
        InvoiceHelper.openDocumentById(this, false, record.related.getExtraInt(fila, "idDoc").intValue() );
    }

    /**
     * Relates the chosen invoice to this note in storage at once, outside the edit cycle, using
     * the invoice's record id, then reloads the list from storage.
     */
    private void addRelatedInvoice(ActionEvent evt)
    {
        SalesInvoiceDialog idlg;
        idlg = new SalesInvoiceDialog(this, true);
        if( idlg.getInvoiceNumber() == -1 )
            return;
        idlg.getInvoiceNumber();
        idlg.getDocType();
        int valor = idlg.getRecordId();

        try
        {
            AppContext.DataAccess.addRelatedDocument(AppContext.Session, creditNote.number, creditNote.docType, valor);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        
        reloadRelated();
        updateControls();
    }

    /**
     * Replaces record.related with a fresh query keyed by the note's documentId; on error the old
     * list stays on screen.
     */
    private void reloadRelated()
    {
        try
        {
            record.related = AppContext.DataAccess.findRelatedDocuments(AppContext.Session, creditNote.documentId);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return; 
        }
        showRelated();
    }

    /**
     * With no record or no related report, shows an empty table with three blank headers so the
     * layout stays in place. The widths 32, 36 and 32 add up to 100. It ends with updateControls,
     * so clearForm and reloadRelated both refresh the control state through this method.
     */
    private void showRelated()
    {
        int[] cols = { 32, 36, 32 };
        if( record == null || record.related == null )
        {
            Informe rd = new Informe();
            rd.setTitulosColumnas(new String[]{" ", " ", " "});
            UtilI.fillTable(relatedTable, cols, rd);            
        }
        else
            UtilI.fillTable(relatedTable, cols, record.related);
        updateControls();
    }

    /**
     * After confirmation, reads the selected row's idDoc from record.related, removes that
     * relation in storage and reloads the list.
     */
    private void removeRelated(ActionEvent evt)
    {
        if( !UtilI.confirm(this, 
                        "Está seguro de dejar de relacionar el documento?" )
         )
        {
            return;
        }
                
        int fila = relatedTable.getSelectedRow();
        int id = (Integer)record.related.getExtra(fila, "idDoc");
        try
        {
            AppContext.DataAccess.removeRelatedDocument(AppContext.Session, creditNote.number, creditNote.docType, id);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        reloadRelated();
        updateControls();
    }

    /**
     * Loads the chosen PDF into an Archivo and stores it under the note's documentId with the same
     * first argument, 1, that printNote and sendPdfMail pass to getStoredPdf, so those paths then
     * find it.
     */
    private void assignPdf(ActionEvent evt)
    {
        File f = UtilI.chooseFile(this, "PDF del documento electrónico?", "pdf");
        if( f == null )
            return;
        Archivo xmlLoader = new Archivo();
        try
        {
            xmlLoader.cargar(f);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }            
        try
        {
            AppContext.DataAccess.storePdf( AppContext.Session, 1, creditNote.documentId, xmlLoader );
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        UtilI.showMessage(this, "Listo.");
    }

    /**
     * Sends the in-memory note to the SII. On success it starts PdfDocumentTask on its own thread,
     * so the dialog does not wait for that task.
     */
    private void submitToSii(ActionEvent evt)
    {
        try
        {
            AppContext.DataAccess.sendToSii(AppContext.Session, creditNote);
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return; 
        }
        PdfDocumentTask pdft = new PdfDocumentTask(creditNote.getKey(), null);
        new Thread(pdft).start();
    }

    /**
     * Acts only when electronic invoicing is on and the note type is electronic. It offers the
     * receiver's registered address for editing, and any other address entered is passed on as an
     * override.
     */
    private void mailXml(ActionEvent evt)
    {
        if( AppContext.electronicInvoicing && DocumentTypes.isElectronic(creditNote.docType) )
        {
            String emailReceptor;
            try
            {
                emailReceptor = AppContext.DataAccess.getReceiverEmail(AppContext.Session, creditNote.clientId);
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
            VObtEmail dlg;
            dlg = new VObtEmail(this, true, "E-mail del receptor electrónico(XML)?", emailReceptor);
            if( dlg.get() == null )
                return;
            String newEmail = dlg.get();
            // null indica que se usa el e-mail registrado del receptor
            if( newEmail.compareTo(emailReceptor) == 0 )
                newEmail = null;
            try
            {
                AppContext.DataAccess.sendXmlMail( AppContext.Session, creditNote.getKey(), newEmail );
            }
            catch(Exception ex)
            {
                UtilI.showError(this, ex);
                return;
            }
            UtilI.showMessage(this, "De acuerdo, se enviará el XML del documento dentro de pocos segundos.");
        }
    }

    private void chooseConcept(ActionEvent evt)
    {
        ConceptSelectDialog sd;
        sd = new ConceptSelectDialog(this, true);
        if( sd.getSelectedConcept() == null )
            return;
        Concept c = sd.getSelectedConcept();
        creditNote.conceptId = c.id;
        conceptField.setText(c.name);
    }

    /**
     * vatNotReduced is zero when the note reduces VAT. The stored flag is set to true when
     * vatNotReduced is currently non-zero, which is the opposite of the present state. After
     * success the in-memory amount flips the same way: 0 becomes the VAT, say 19000, and 19000
     * becomes 0.
     */
    private void toggleVatReduction(ActionEvent evt)
    {
        if( !UtilI.confirm(this, 
                        "Está seguro de cambiar el hecho de si la Nota de Crédito REBAJA IVA?" )
         )
        {
            return;
        }
                        
        try
        {
            AppContext.DataAccess.setReducesVat(AppContext.Session, creditNote.number, creditNote.docType,
                             creditNote.totals.vatNotReduced.compareTo(BigDecimal.ZERO) != 0 );
        }
        catch(Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }
        if( creditNote.totals.vatNotReduced.compareTo(BigDecimal.ZERO) == 0 )
            creditNote.totals.vatNotReduced = creditNote.totals.vat;
        else
            creditNote.totals.vatNotReduced = BigDecimal.ZERO;
        showVatReduction();
    }

    /**
     * The label text depends only on whether vatNotReduced is zero; its visibility is decided in
     * updateControls.
     */
    private void showVatReduction()
    {
        if( creditNote.totals.vatNotReduced.compareTo(BigDecimal.ZERO) == 0 )
            vatReductionLabel.setText("SÍ rebaja IVA");
        else
            vatReductionLabel.setText("NO rebaja IVA");        
    }
    
    /**
     * Widget fields created in initComponents. updateControls reads many of them, so
     * initComponents must run before it is first called.
     */
    private JButton addInvoiceButton;
    private JButton voidButton;
    private JButton searchButton;
    private JButton changeVatButton;
    private JButton cancelButton;
    private JButton costCenterButton;
    private JButton conceptButton;
    private JButton paymentConditionButton;
    private JButton deleteButton;
    private JButton issueDateButton;
    private JButton dueDateButton;
    private JButton saveButton;
    private JButton printButton;
    private JButton moreButton;
    private JButton modifyButton;
    private JButton periodButton;
    private JButton previewButton;
    private JButton clearPaymentConditionButton;
    private JButton removeRelatedButton;
    private JButton branchButton;
    private JButton sellerButton;
    private JButton clientDataButton;
    private JLabel numberLabel;
    private JLabel relatedInvoicesLabel;
    private JLabel globalSurchargeLabel;
    private JLabel issueDateLabel;
    private JLabel docTypeLabel;
    private JLabel exemptLabel;
    private JLabel commentLabel;
    private JLabel otherTaxesLabel;
    private JLabel netLabel;
    private JLabel vatLabel;
    private JLabel totalLabel;
    private JPanel mainPanel;
    private JPanel addButtonsPanel;
    private JPanel commentPanel;
    private JPanel rootPanel;
    private JPanel relatedTab;
    private JPanel relatedPanel;
    private JScrollPane errataScroll;
    private JScrollPane relatedScroll;
    private JTabbedPane tabs;
    private JLabel attentionLabel;
    private JLabel periodLabel;
    private JLabel branchLabel;
    private JLabel costCenterLabel;
    private JLabel conceptLabel;
    private JLabel paymentConditionLabel;
    private JLabel globalDiscountLabel;
    private JLabel shipToLabel;
    private JLabel dueDateLabel;
    private JLabel otherReferencesLabel;
    private JLabel modalityCaptionLabel;
    private JLabel modalityLabel;
    private JLabel purchaseOrderLabel;
    private JLabel clientLabel;
    private JLabel vatReductionLabel;
    private JLabel addLabel;
    private JLabel sellerLabel;
    private JMenuItem assignPdfItem;
    private JMenuItem mailPdfItem;
    private JMenuItem mailXmlItem;
    private JMenuItem sendSiiItem;
    private JMenuItem fixNumberItem;
    private JMenuItem fixTypeItem;
    private JMenuItem addressItem;
    private JPanel attentionPanel;
    private JPanel cardPanel;
    private JPanel costCenterPanel;
    private JPanel conceptPanel;
    private JPanel shipToPanel;
    private JPanel detailsPanel;
    private JPanel relatedInvoicesPanel;
    private JPanel errataPanel;
    private JPanel datesPanel;
    private JPanel moreDataPanel;
    private JPanel relatedSouthPanel;
    private JPanel purchaseOrderPanel;
    private JPanel otherReferencesPanel;
    private JPanel moreDataTab;
    private JPanel periodPanel;
    private JPanel branchPanel;
    private JPanel totalsPanel;
    private JPanel sellerPanel;
    private JPopupMenu popupMenu;
    private JScrollPane linesScroll;
    private JPopupMenu.Separator popupSeparator;
    private JTable linesTable;
    private JTable relatedTable;
    private JTextField attentionField;
    private JTextField costCenterField;
    private JTextField clientField;
    private JTextField commentField;
    private JTextField conceptField;
    private JTextField paymentConditionField;
    private JTextField globalDiscountField;
    private JTextField shipToField;
    private JTextField exemptField;
    private JTextField relatedInvoicesField;
    private JTextArea errataArea;
    private JTextField issueDateField;
    private JTextField dueDateField;
    private JTextField otherTaxesField;
    private JTextField vatField;
    private JTextField netField;
    private JTextField numberField;
    private JTextField purchaseOrderField;
    private JTextField otherReferencesField;
    private JTextField periodField;
    private JTextField globalSurchargeField;
    private JTextField branchField;
    private JTextField docTypeField;
    private JTextField totalField;
    private JTextField sellerField;

}
