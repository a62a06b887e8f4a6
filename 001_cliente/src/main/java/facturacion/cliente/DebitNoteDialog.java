/*
 * Runs a Swing dialog that looks up, edits, prints, emails, annuls and deletes one debit note at a
 * time. The note is held in the debitNote Invoice, together with the DebitNoteRecord returned by
 * the data-access service. A note arrives through searchDocument or the constructor number and
 * passes through loadDocument, which checks permissions before fillFields, refreshDisplay,
 * fillTotals and refreshItemsTable redraw the form from it. The mode field drives updateButtons,
 * and every state-changing action calls it afterwards: a successful load sets mode 2,
 * modifyDocument sets 4, and saving or cancelling an edit returns to 2. Selection dialogs write
 * straight into debitNote, while free-text fields are copied back only in saveDocument.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AccountingPeriod;
import facturacion.ent.Concept;
import facturacion.ent.CostCenter;
import facturacion.ent.DebitNoteRecord;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.LineDetail;
import facturacion.ent.Payment;
import facturacion.ent.PaymentCondition;
import facturacion.ent.PaymentTermConfig;
import facturacion.ent.PrintRequest;
import facturacion.ent.Product2;
import facturacion.ent.Seller;
import reutil.Sucursal;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Fecha;
import reutil.VObtEmail;
import reutil.Archivo;
import reutil.Validador;
import reutil.PdfViewer;
import reutil.Permiso;
import reutil.Impresora;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Serves as its own listener for every button, menu item and both tables, so all user input
 * funnels into actionPerformed and the mouse methods below, which route by event source.
 */
public class DebitNoteDialog extends JDialog implements ActionListener,
													    MouseListener {
	// 1: no document loaded, 2: viewing a document, 4: editing
	private int mode;
    /**
     * Written only by modifyDocument, from the server's lock check. While true, updateButtons
     * keeps the dates, payment terms and free-text fields locked, and editItem opens line dialogs
     * in view mode 2 even during an edit.
     */
    private boolean readOnly=false;
	/**
	 * The note shown and edited. The selector handlers mutate it in place, so unsaved changes
	 * exist only here until saveDocument sends it. cancelEdit discards them by reloading, and
	 * deleteDocument replaces it with a blank Invoice whose number is 0.
	 */
	private Invoice debitNote;
	/**
	 * The full record from findDebitNote. It supplies periodName, the layout flag that picks the
	 * item columns, and relatedDocs for the related-documents table. It is null when no note is
	 * loaded, and refreshRelatedTable and refreshItemsTable check for that before reading it.
	 */
	private DebitNoteRecord docRecord;
	
   
    /**
     * Opens with no note: load(-1, -1) creates a blank note, puts the dialog in mode 1 and
     * immediately shows the search dialog.
     */
    public DebitNoteDialog(JFrame parent, boolean modal) {
        super(parent, modal);
		load(-1, -1/*type*/);
    }
    
    /**
     * Opens directly on the note with this number and type, without the search dialog. In the
     * evaluation version, load refuses and disposes the dialog before it is ever shown.
     */
    public DebitNoteDialog(JDialog parent, boolean modal, long number,
						   int type) {
		super(parent, modal);
		load(number, type);
	}
	
    /**
     * initComponents must run first, because the visibility calls and updateButtons dereference
     * widget fields that are null until then. The window is shown only at the very end, after the
     * note, mode and button states are in place.
     */
    private void load(long docNumber, int docType) {
        initComponents();
        // Items hidden here stay hidden for the life of the dialog. updateButtons only enables or
        // disables controls and never makes one visible again.
        if (AppContext.isExternalDte)
			fixTypeItem.setVisible(false);
		menuSeparator.setVisible(false);
        sendSiiItem.setVisible(false);
		assignPdfItem.setVisible(false);
		if (!AppContext.electronicInvoicing)
			emailXmlItem.setVisible(false);
        // All three related-document buttons are hidden, so the Documentos relacionados tab shows
        // only the table for browsing.
        addInvoiceButton.setVisible(false);
        addCreditNoteButton.setVisible(false);
        removeRelatedButton.setVisible(false);
		
		// extraContainer has a null layout and extraDataPanel fixed bounds from initComponents.
		// This call centres the panel inside that container.
		UtilI.centerPanel(extraDataPanel, extraContainer);
        
		// A number of -1 means none was given. A blank Invoice is created so that updateButtons
		// can read its fields. If the user cancels the search, the dialog stays in mode 1 with
		// only Buscar enabled.
		if (docNumber==-1) {
			debitNote = new Invoice();
			mode = 1;
			updateButtons();
			searchDocument(null);
		}
		else {
			if (UtilI.versionEvaluacion) {
				UtilI.showMessage(this, "En versión de evaluación no puede revisar Nota de Débito");
				dispose();
				return;
			}
			// A failed load (missing note, no permission, server error) falls back to mode 1, so
			// the user can still search for another note.
			if (loadDocument(docNumber, docType))
				mode = 2;
			else
				mode = 1;
			updateButtons();
		}
		UtilI.showWindow(this);
    }
	
    /**
     * First sets each control from the mode alone: 1 allows only searching, 2 allows viewing
     * actions, and 4 allows editing controls. It then applies overrides that only disable: an
     * annulled note (status 1), the readOnly lock, electronic invoicing for the period, and
     * permission checks. Since nothing is re-enabled after the mode block, that block must stay
     * first. It reads debitNote fields directly, so a note object must be present when this runs.
     */
    private void updateButtons() {
        cancelEditButton.setEnabled(mode==4);
        searchButton.setEnabled(mode==2 ||
								mode==1);
        previewButton.setEnabled(mode==2);
        printButton.setEnabled(mode==2);
        modifyButton.setEnabled(mode==2);
        saveButton.setEnabled(mode==4);
        deleteButton.setEnabled(mode==2);
        cancelDocButton.setEnabled(mode==2);
        issueDateButton.setEnabled(mode==4);
        dueDateButton.setEnabled(mode==4);
        paymentTermsButton.setEnabled(mode==4);
        // The clear button needs edit mode and a payment condition that has some text to clear. It
        // is recomputed after selectPaymentTerms and clearPaymentTerms.
        clearPaymentButton.setEnabled(mode==4 && 
			debitNote.paymentCondition.length()!=0);
        menuButton.setEnabled(mode==2);
        fixNumberItem.setEnabled(mode==2);
        fixTypeItem.setEnabled(mode==2);
		// Address viewing, PDF and XML email, sending to SII and assigning a PDF all require a
		// displayed note whose status is 0. fillFields treats status 1 as annulled.
		viewAddressItem.setEnabled(mode==2 &&
			debitNote.status==0);
		emailPdfItem.setEnabled(mode==2 &&
			debitNote.status==0);
        emailXmlItem.setEnabled(mode==2 && debitNote.status==0 &&
			DocumentTypes.isElectronic(debitNote.documentType));
        viewDataButton.setEnabled(mode==2 && debitNote.clientId!=0);
		// fillFields writes modalityValueLabel only for the three known modalities, and
		// refreshDisplay blanks it first. The caption is therefore shown only when a modality text
		// is present.
		modalityLabel.setVisible(modalityValueLabel.getText().length()>0);
		sendSiiItem.setEnabled(mode==2 &&
			DocumentTypes.isElectronic(debitNote.documentType) && debitNote.status==0);
		assignPdfItem.setEnabled(mode==2 &&
			DocumentTypes.isElectronic(debitNote.documentType) && debitNote.status==0);
        periodButton.setEnabled(mode==4);
        sellerButton.setEnabled(mode==4);
		// Changing the branch needs edit mode and also permission 3.
		branchButton.setEnabled(mode==4 && Permiso.ok(3));
        attentionField.setEditable(mode==4);
        costCenterButton.setEnabled(mode==4);
        conceptButton.setEnabled(mode==4);
        commentField.setEditable(mode==4);
        dispatchField.setEditable(mode==4);
        relatedInvField.setEditable(mode==4);
        orderField.setEditable(mode==4);
        addInvoiceButton.setEnabled(mode==2 &&
            debitNote.status==0 ? false : false);
        addCreditNoteButton.setEnabled(mode==2 &&
            debitNote.status==0 ? false : false);
        // For a status-1 note, which fillFields shows as annulled, modifying, previewing, printing
        // and annulling again are switched off whatever the mode allowed.
        if (debitNote!=null && debitNote.status==1) {
            modifyButton.setEnabled(false);
            previewButton.setEnabled(false);
            printButton.setEnabled(false);
            cancelDocButton.setEnabled(false);
        }
		// The lock covers only the date buttons, payment terms and free-text fields. The period,
		// seller, branch, cost-centre and concept selectors keep their mode-based state.
		if (readOnly) {
			issueDateButton.setEnabled(false);
			dueDateButton.setEnabled(false);
			paymentTermsButton.setEnabled(false);
			clearPaymentButton.setEnabled(false);
			attentionField.setEditable(false);
			commentField.setEditable(false);
			dispatchField.setEditable(false);
			relatedInvField.setEditable(false);
			orderField.setEditable(false);
		}
        // With electronic invoicing the accounting period can never be changed here, even in edit
        // mode.
        if (AppContext.electronicInvoicing)
            periodButton.setEnabled(false);
        // Without permission 920, a user who also lacks 921 loses modify, delete and annul
        // entirely. With 921, the user keeps them only when the issue-date field shows today's
        // date. Both sides of that comparison are the string form of a Fecha, because fillFields
        // wrote the field from ""+issueDate.
        if (!Permiso.ok(920)) {
            if (!Permiso.ok(921)) {
                modifyButton.setEnabled(false);
                deleteButton.setEnabled(false);
                cancelDocButton.setEnabled(false);
                addInvoiceButton.setEnabled(false);
                addCreditNoteButton.setEnabled(false);
            }
            else {
                Fecha hoy=new Fecha();
                if (!issueDateField.getText().equals(""+hoy)) {
                    modifyButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                    cancelDocButton.setEnabled(false);
                    addInvoiceButton.setEnabled(false);
                    addCreditNoteButton.setEnabled(false);
                }
            }
        }
        // Holding permission 7005 takes away delete and annul. Holding 7007 takes away
        // payment-term selection. These checks run last, so they win over every earlier rule.
        if (Permiso.ok(7005)) {
            deleteButton.setEnabled(false);
            cancelDocButton.setEnabled(false);
        }
        if (Permiso.ok(7007)) {
            paymentTermsButton.setEnabled(false);
        }
    }
	
    /**
     * Builds every widget with absolute pixel positions. Each button and menu item registers this
     * dialog as its ActionListener; the two tables and the menu button register it as
     * MouseListener instead.
     */
    private void initComponents() {
        contextMenu = new JPopupMenu();
        viewAddressItem = new JMenuItem();
        fixNumberItem = new JMenuItem();
        fixTypeItem = new JMenuItem();
        emailXmlItem = new JMenuItem();
        emailPdfItem = new JMenuItem();
        menuSeparator = new JPopupMenu.Separator();
        sendSiiItem = new JMenuItem();
        assignPdfItem = new JMenuItem();
        contentPanel = new JPanel();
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
        paymentTermsLabel = new JLabel();
        paymentTermsField = new JTextField();
        clearPaymentButton = new JButton();
        paymentTermsButton = new JButton();
        itemsScroll = new JScrollPane();
        itemsTable = new JTable();
        totalsPanel = new JPanel();
        netLabel = new JLabel();
        vatLabel = new JLabel();
        totalLabel = new JLabel();
        netField = new JTextField();
        vatField = new JTextField();
        totalField = new JTextField();
        exemptLabel = new JLabel();
        exemptField = new JTextField();
        taxLabel = new JLabel();
        taxField = new JTextField();
        globalDiscountLabel = new JLabel();
        globalDiscountField = new JTextField();
        surchargeField = new JTextField();
        globalSurchargeLabel = new JLabel();
        viewDataButton = new JButton();
        commentPanel = new JPanel();
        commentLabel = new JLabel();
        commentField = new JTextField();
        docTypeLabel = new JLabel();
        docTypeField = new JTextField();
        modalityValueLabel = new JLabel();
        modalityLabel = new JLabel();
        extraContainer = new JPanel();
        extraDataPanel = new JPanel();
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
        dispatchPanel = new JPanel();
        dispatchLabel = new JLabel();
        dispatchField = new JTextField();
        relatedInvPanel = new JPanel();
        relatedInvoicesLabel = new JLabel();
        relatedInvField = new JTextField();
        orderPanel = new JPanel();
        purchaseOrderLabel = new JLabel();
        orderField = new JTextField();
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
        relatedPanel = new JPanel();
        relatedTablePanel = new JPanel();
        relatedScroll = new JScrollPane();
        relatedTable = new JTable();
        relatedButtonsPanel = new JPanel();
        buttonsPanel = new JPanel();
        addLabel = new JLabel();
        addInvoiceButton = new JButton();
        addCreditNoteButton = new JButton();
        removeRelatedButton = new JButton();
        deleteButton = new JButton();
        searchButton = new JButton();
        modifyButton = new JButton();
        printButton = new JButton();
        saveButton = new JButton();
        cancelEditButton = new JButton();
        cancelDocButton = new JButton();
        previewButton = new JButton();
        menuButton = new JButton();
        // The popup's items appear in this order. The separator and the last two items are hidden
        // again by load, and fixTypeItem is hidden there too when documents come from an external
        // DTE source.
        viewAddressItem.setText("Ver la dirección en el documento");     
        viewAddressItem.addActionListener(this);
        contextMenu.add(viewAddressItem);
        fixNumberItem.setText("Corregir el Número del documento");        
        fixNumberItem.addActionListener(this);
        contextMenu.add(fixNumberItem);
        fixTypeItem.setText("Corregir el Tipo del Documento");        
        fixTypeItem.addActionListener(this);
        contextMenu.add(fixTypeItem);
        emailXmlItem.setText("Enviar por E-mail (XML) a receptor electrónico");       
        emailXmlItem.addActionListener(this);
        contextMenu.add(emailXmlItem);
        emailPdfItem.setText("Enviar por E-mail (PDF)");    
        emailPdfItem.addActionListener(this);
        contextMenu.add(emailPdfItem);
        contextMenu.add(menuSeparator);
        sendSiiItem.setText("Mandar al SII");    
        sendSiiItem.addActionListener(this);
        contextMenu.add(sendSiiItem);
        assignPdfItem.setText("Asignar PDF...");    
        assignPdfItem.addActionListener(this);
        contextMenu.add(assignPdfItem);
        // Closing the window disposes the dialog without any save prompt. Unsaved edits held in
        // debitNote are then lost.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Nota de Débito");
        getContentPane().setLayout(new AbsoluteLayout());
        contentPanel.setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());
        numberLabel.setFont(new Font("Tahoma", 1, 12));
        numberLabel.setText("Número");
        mainPanel.add(numberLabel, new AbsoluteConstraints(225, 9, -1, -1));
        numberField.setEditable(false);
        mainPanel.add(numberField, new AbsoluteConstraints(225, 27, 70, -1));
        clientLabel.setFont(new Font("Tahoma", 1, 12));
        clientLabel.setText("Cliente");
        mainPanel.add(clientLabel,
                new AbsoluteConstraints(315, 9, -1, -1));
        clientField.setEditable(false);
        mainPanel.add(clientField,
                new AbsoluteConstraints(315, 27, 306, -1));
        datesPanel.setBorder(BorderFactory.
                createTitledBorder(null, "Fechas", 0,
                0, new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));
        datesPanel.setLayout(new AbsoluteLayout());
        issueDateLabel.setText("Emisión");
        datesPanel.add(issueDateLabel,
                new AbsoluteConstraints(18, 27, -1, -1));
        dueDateLabel.setText("Vencimiento");
        datesPanel.add(dueDateLabel,
                new AbsoluteConstraints(18, 81, -1, -1));
        issueDateField.setEditable(false);
        datesPanel.add(issueDateField,
                new AbsoluteConstraints(99, 27, 108, -1));
        issueDateButton.setText("...");
        issueDateButton.addActionListener(this);
        datesPanel.add(issueDateButton,
                new AbsoluteConstraints(207, 27, -1, -1));
        dueDateField.setEditable(false);
        datesPanel.add(dueDateField,
                new AbsoluteConstraints(99, 81, 108, -1));
        dueDateButton.setText("...");
        dueDateButton.addActionListener(this);
        datesPanel.add(dueDateButton,
                new AbsoluteConstraints(207, 81, -1, -1));
        paymentTermsLabel.setText("Cond. Pago");
        datesPanel.add(paymentTermsLabel,
                new AbsoluteConstraints(18, 54, -1, -1));
        paymentTermsField.setEditable(false);
		// The field is never made editable. Its text comes from selectPaymentTerms or fillFields,
		// or is emptied by clearPaymentTerms, and saveDocument copies it back into
		// paymentCondition.
		paymentTermsField.setToolTipText("En días. Cada vez que lo modifica, "
			+ "la condición de pago de la factura es modificada automáticamente.");
        datesPanel.add(paymentTermsField,
                new AbsoluteConstraints(99, 54, 108, -1));
        clearPaymentButton.setText("x");
        clearPaymentButton.addActionListener(this);
        datesPanel.add(clearPaymentButton,
                new AbsoluteConstraints(261, 54, -1, -1));
        paymentTermsButton.setText("...");
        paymentTermsButton.addActionListener(this);
        datesPanel.add(paymentTermsButton,
                new AbsoluteConstraints(207, 54, -1, -1));
        mainPanel.add(datesPanel,
                new AbsoluteConstraints(18, 63, 315, 117));
        // The items table starts with an empty model. refreshItemsTable later replaces its
        // contents through UtilI.fillTable, and the mouse listener added next handles double-click
        // editing.
        itemsTable.setModel(new DefaultTableModel(
                new Object[][]{
                },
                new String[]{
                }));
        itemsTable.addMouseListener(this);
        itemsScroll.setViewportView(itemsTable);
        mainPanel.add(itemsScroll,
                new AbsoluteConstraints(18, 225, 693, 180));
        totalsPanel.setBorder(BorderFactory.
                createTitledBorder(null, "Totales", 0,
                0, new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));
        totalsPanel.setLayout(new AbsoluteLayout());
        netLabel.setText("Neto");
        totalsPanel.add(netLabel,
                new AbsoluteConstraints(210, 50, -1, -1));
        vatLabel.setText("IVA");
        totalsPanel.add(vatLabel,
                new AbsoluteConstraints(210, 70, -1, -1));
        totalLabel.setText("Total");
        totalsPanel.add(totalLabel,
                new AbsoluteConstraints(210, 110, -1, -1));
        netField.setEditable(false);
        netField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(netField,
                new AbsoluteConstraints(270, 50, 80, -1));
        vatField.setEditable(false);
        vatField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(vatField,
                new AbsoluteConstraints(270, 70, 80, -1));
        totalField.setEditable(false);
        totalField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(totalField,
                new AbsoluteConstraints(270, 110, 80, -1));
        exemptLabel.setText("Exento");
        totalsPanel.add(exemptLabel,
                new AbsoluteConstraints(210, 30, -1, -1));
        exemptField.setEditable(false);
        exemptField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(exemptField,
                new AbsoluteConstraints(270, 30, 80, -1));
        taxLabel.setText("+ IMP.");
        totalsPanel.add(taxLabel,
                new AbsoluteConstraints(210, 90, -1, -1));
        taxField.setEditable(false);
        taxField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(taxField,
                new AbsoluteConstraints(270, 90, 80, -1));
        globalDiscountLabel.setText("Dcto global");
        totalsPanel.add(globalDiscountLabel,
                new AbsoluteConstraints(30, 30, -1, -1));
        globalDiscountField.setEditable(false);
        globalDiscountField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(globalDiscountField,
                new AbsoluteConstraints(100, 30, 80, -1));
        surchargeField.setEditable(false);
        surchargeField.setHorizontalAlignment(JTextField.RIGHT);
        totalsPanel.add(surchargeField,
                new AbsoluteConstraints(100, 50, 80, -1));
        globalSurchargeLabel.setText("Rcgo global");
        totalsPanel.add(globalSurchargeLabel,
                new AbsoluteConstraints(30, 50, -1, -1));
        mainPanel.add(totalsPanel,
                new AbsoluteConstraints(342, 63, 369, 150));
        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);
        mainPanel.add(viewDataButton,
                new AbsoluteConstraints(621, 27, -1, -1));
        commentPanel.setLayout(new BorderLayout());
        commentLabel.setText("Comentario   ");
        commentPanel.add(commentLabel, BorderLayout.WEST);
        commentPanel.add(commentField, BorderLayout.CENTER);
        mainPanel.add(commentPanel,
                new AbsoluteConstraints(18, 414, 693, -1));
        docTypeLabel.setFont(new Font("Tahoma", 1, 12));
        docTypeLabel.setText("Tipo Documento");
        mainPanel.add(docTypeLabel,
                new AbsoluteConstraints(27, 9, -1, -1));
        docTypeField.setEditable(false);
        mainPanel.add(docTypeField,
                new AbsoluteConstraints(27, 27, 180, -1));
        modalityValueLabel.setFont(new Font("Tahoma", 1, 11));
        modalityValueLabel.setText("modalidad...");
        mainPanel.add(modalityValueLabel,
          new AbsoluteConstraints(117, 189, -1, -1));
        modalityLabel.setText("Modalidad:");
        mainPanel.add(modalityLabel,
          new AbsoluteConstraints(36, 189, -1, -1));
        tabs.addTab("Datos Principales", mainPanel);
        // A null layout makes the explicit bounds set on extraDataPanel below take effect; load
        // then recentres it.
        extraContainer.setLayout(null);
        extraDataPanel.setBorder(BorderFactory.
                createTitledBorder(null, "Más Datos", 0,
                0, new Font("Tahoma", 0, 11),
                new Color(0, 0, 255)));
        extraDataPanel.setLayout(new BoxLayout(extraDataPanel,
                BoxLayout.Y_AXIS));
        attentionPanel.setLayout(new AbsoluteLayout());
        attentionLabel.setText("Atención");
        attentionPanel.add(attentionLabel,
                new AbsoluteConstraints(18, 9, -1, -1));
        attentionPanel.add(attentionField,
                new AbsoluteConstraints(153, 9, 315, -1));
        extraDataPanel.add(attentionPanel);
        costCenterPanel.setLayout(new AbsoluteLayout());
        costCenterLabel.setText("Centro de Costo");
        costCenterPanel.add(costCenterLabel,
                new AbsoluteConstraints(18, 9, -1, -1));
        costCenterField.setEditable(false);
        costCenterPanel.add(costCenterField,
                new AbsoluteConstraints(153, 9, 315, -1));
        costCenterButton.setText("...");
        costCenterButton.addActionListener(this);
        costCenterPanel.add(costCenterButton,
                new AbsoluteConstraints(468, 9, -1, -1));
        extraDataPanel.add(costCenterPanel);
        conceptPanel.setLayout(new AbsoluteLayout());
        conceptLabel.setText("Concepto Contable");
        conceptPanel.add(conceptLabel,
                new AbsoluteConstraints(18, 4, -1, -1));
        conceptField.setEditable(false);
        conceptPanel.add(conceptField,
                new AbsoluteConstraints(153, 5, 315, -1));
        conceptButton.setText("...");
        conceptButton.addActionListener(this);
        conceptPanel.add(conceptButton,
                new AbsoluteConstraints(468, 5, -1, -1));
        extraDataPanel.add(conceptPanel);
        dispatchPanel.setLayout(new AbsoluteLayout());
        dispatchLabel.setText("Despacho a");
        dispatchPanel.add(dispatchLabel,
                new AbsoluteConstraints(18, 9, -1, -1));
        dispatchPanel.add(dispatchField,
                new AbsoluteConstraints(153, 9, 315, -1));
        extraDataPanel.add(dispatchPanel);
        relatedInvPanel.setLayout(new AbsoluteLayout());
        relatedInvoicesLabel.setText("Facturas relac.");
        relatedInvPanel.add(relatedInvoicesLabel,
                new AbsoluteConstraints(18, 9, -1, -1));
        relatedInvPanel.add(relatedInvField,
                new AbsoluteConstraints(153, 9, 110, -1));
        extraDataPanel.add(relatedInvPanel);
        orderPanel.setLayout(new AbsoluteLayout());
        purchaseOrderLabel.setText("Orden de Compra");
        orderPanel.add(purchaseOrderLabel,
                new AbsoluteConstraints(18, 9, -1, -1));
        orderPanel.add(orderField,
                new AbsoluteConstraints(153, 9, 110, -1));
        extraDataPanel.add(orderPanel);
        periodPanel.setLayout(new AbsoluteLayout());
        periodLabel.setText("Período Contable");
        periodPanel.add(periodLabel,
                new AbsoluteConstraints(18, 9, -1, -1));
        periodField.setEditable(false);
        periodPanel.add(periodField,
                new AbsoluteConstraints(153, 9, 144, -1));
        periodButton.setText("...");
        periodButton.addActionListener(this);
        periodPanel.add(periodButton,
                new AbsoluteConstraints(297, 9, 45, -1));
        extraDataPanel.add(periodPanel);
        branchPanel.setLayout(new AbsoluteLayout());
        branchLabel.setText("Sucursal");
        branchPanel.add(branchLabel,
                new AbsoluteConstraints(18, 9, -1, -1));
        branchField.setEditable(false);
        branchPanel.add(branchField,
                new AbsoluteConstraints(153, 9, 144, -1));
        branchButton.setText("...");
        branchButton.addActionListener(this);
        branchPanel.add(branchButton,
                new AbsoluteConstraints(297, 9, 45, -1));
        extraDataPanel.add(branchPanel);
        sellerPanel.setLayout(new AbsoluteLayout());
        sellerLabel.setText("Vendedor");
        sellerPanel.add(sellerLabel,
                new AbsoluteConstraints(18, 9, -1, -1));
        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        sellerPanel.add(sellerButton,
                new AbsoluteConstraints(468, 9, -1, -1));
        sellerField.setEditable(false);
        sellerPanel.add(sellerField,
                new AbsoluteConstraints(153, 9, 315, -1));
        extraDataPanel.add(sellerPanel);
        extraContainer.add(extraDataPanel);
        extraDataPanel.setBounds(99, 63, 540, 297);
        tabs.addTab("Más Datos", extraContainer);
        relatedPanel.setLayout(new AbsoluteLayout());
        relatedTablePanel.setLayout(new BorderLayout());
        // Starts with three headings. refreshRelatedTable later refills the table from
        // docRecord.relatedDocs, or with three blank headings when there is no record.
        relatedTable.setModel(new ColumnTypedTableModel(this,
                new Object[][]{
                },
                new String[]{
                    "Número", "Observación", "Queda facturada?"
                }));
        relatedTable.addMouseListener(this);
        relatedScroll.setViewportView(relatedTable);
        relatedTablePanel.add(relatedScroll, BorderLayout.CENTER);
        relatedButtonsPanel.setLayout(new BorderLayout());
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 2));
        addLabel.setText("Agregar   ");
        buttonsPanel.add(addLabel);
        addInvoiceButton.setText("Factura");
        addInvoiceButton.addActionListener(this);
        buttonsPanel.add(addInvoiceButton);
        addCreditNoteButton.setText("NC");
        addCreditNoteButton.addActionListener(this);
        buttonsPanel.add(addCreditNoteButton);
        removeRelatedButton.setText("Quitar");
        removeRelatedButton.addActionListener(this);
        buttonsPanel.add(removeRelatedButton);
        relatedButtonsPanel.add(buttonsPanel, BorderLayout.EAST);
        relatedTablePanel.add(relatedButtonsPanel, BorderLayout.SOUTH);
        relatedPanel.add(relatedTablePanel,
                new AbsoluteConstraints(144, 63, 396, 189));
        tabs.addTab("Documentos relacionados", relatedPanel);
        contentPanel.add(tabs, new AbsoluteConstraints(5, 5, 740, 470));
        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        contentPanel.add(deleteButton,
                new AbsoluteConstraints(100, 480, -1, -1));
        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        contentPanel.add(searchButton,
                new AbsoluteConstraints(20, 480, -1, -1));
        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        contentPanel.add(modifyButton,
                new AbsoluteConstraints(260, 480, -1, -1));
        printButton.setText("Imprimir");
        printButton.addActionListener(this);
        contentPanel.add(printButton,
                new AbsoluteConstraints(610, 480, -1, -1));
        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        contentPanel.add(saveButton,
                new AbsoluteConstraints(350, 480, -1, -1));
        cancelEditButton.setText("Cancelar");
        cancelEditButton.addActionListener(this);
        contentPanel.add(cancelEditButton,
                new AbsoluteConstraints(430, 480, -1, -1));
        cancelDocButton.setText("Anular");
        cancelDocButton.addActionListener(this);
        contentPanel.add(cancelDocButton,
                new AbsoluteConstraints(180, 480, -1, -1));
        previewButton.setText("Preview");
        previewButton.addActionListener(this);
        contentPanel.add(previewButton,
                new AbsoluteConstraints(520, 480, -1, -1));
        menuButton.setText("...");
        // The menu button uses a mouse listener, not an action listener, so the popup can open at
        // the point where the button was pressed.
        menuButton.addMouseListener(this);
        contentPanel.add(menuButton,
                new AbsoluteConstraints(690, 480, -1, -1));
        // The content panel has a fixed 750 by 510 size, so pack sizes the dialog to fit it.
        getContentPane().add(contentPanel,
                new AbsoluteConstraints(0, 0, 750, 510));
        pack();
    }
    
    /**
     * Matches the event source by identity against each control, and each control maps to exactly
     * one handler. Adding a control means registering this listener in initComponents and adding a
     * branch here.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource()==issueDateButton)
            chooseIssueDate(evt);
        else if (evt.getSource()==dueDateButton)
            chooseDueDate(evt);
        else if (evt.getSource()==clearPaymentButton)
            clearPaymentTerms(evt);
        else if (evt.getSource()==paymentTermsButton)
            selectPaymentTerms(evt);
        else if (evt.getSource()==viewDataButton)
            viewData(evt);
        else if (evt.getSource()==costCenterButton)
            selectCostCenter(evt);
        else if (evt.getSource()==periodButton)
            selectPeriod(evt);
        else if (evt.getSource()==branchButton)
            selectBranch(evt);
        else if (evt.getSource()==sellerButton)
            selectSeller(evt);
        else if (evt.getSource()==addInvoiceButton)
            addInvoice(evt);
        else if (evt.getSource()==addCreditNoteButton)
            addCreditNote(evt);
        else if (evt.getSource()==removeRelatedButton)
            removeRelated(evt);
        else if (evt.getSource()==deleteButton)
            deleteDocument(evt);
        else if (evt.getSource()==searchButton)
            searchDocument(evt);
        else if (evt.getSource()==modifyButton)
            modifyDocument(evt);
        else if (evt.getSource()==printButton)
            printDocument(evt);
        else if (evt.getSource()==saveButton)
            saveDocument(evt);
        else if (evt.getSource()==cancelEditButton)
            cancelEdit(evt);
        else if (evt.getSource()==cancelDocButton)
            cancelDocument(evt);
        else if (evt.getSource()==previewButton)
            previewDocument(evt);
        else if (evt.getSource()==viewAddressItem)
            viewAddress(evt);
        else if (evt.getSource()==fixNumberItem)
            fixNumber(evt);
        else if (evt.getSource()==fixTypeItem)
            changeDocType(evt);
        else if (evt.getSource()==emailXmlItem)
            emailXml(evt);
        else if (evt.getSource()==emailPdfItem)
            emailPdf(evt);
        else if (evt.getSource()==sendSiiItem)
            sendToSii(evt);
        else if (evt.getSource()==assignPdfItem)
            assignPdf(evt);
        else if (evt.getSource()==conceptButton)
            selectConcept(evt);
    }

    /**
     * Single clicks reach the handlers too. editItem and openRelatedDocument act only on a double
     * click, and a click on the menu button does nothing here because the popup opens on press.
     */
    @Override
    public void mouseClicked(MouseEvent me) {
        if (me.getSource()==itemsTable)
            editItem(me);
        else if (me.getSource()==relatedTable)
            openRelatedDocument(me);
        else if (me.getSource()==menuButton)
            onEmptyMouse(me);
    }

    @Override
    public void mouseEntered(MouseEvent me) {}
    @Override
    public void mouseExited(MouseEvent me) {}

    /**
     * Opening on press shows the popup before the button is released. The position comes from the
     * event, relative to the button.
     */
    @Override
    public void mousePressed(MouseEvent me) {
        if (me.getSource()==menuButton)
            showContextMenu(me);
    }

    @Override
    public void mouseReleased(MouseEvent me) {}

    /**
     * The payment-term configuration is fetched before anything is changed, so if that call fails
     * the note keeps its old terms. After setPaymentTerm, setPaymentDays recomputes the due date
     * from the issue date and the term's days. updateButtons then re-evaluates the clear button.
     */
    private void selectPaymentTerms(ActionEvent e) {
        PaymentTermSearchDialog dlg = new
            PaymentTermSearchDialog(this, true);
        if (dlg.getResult()==null)
            return;
		PaymentCondition pt = (PaymentCondition)dlg.getResult();
		PaymentTermConfig config;
		try {
			config = AppContext.CatalogService.getPaymentTermConfig(
				AppContext.Session,
				pt.configId);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
        debitNote.setPaymentTerm(pt, config);
        paymentTermsField.setText(pt.description);
        setPaymentDays(pt.days);
		updateButtons();
    }

    /**
     * Clears the term on the note and empties the field. updateButtons then switches off the clear
     * button if paymentCondition is now empty.
     */
    private void clearPaymentTerms(ActionEvent e) {
        debitNote.clearPaymentTerm();
        paymentTermsField.setText("");
		updateButtons();
    }

    /**
     * Stores two values from the chosen seller: the employee id in sellerId and the seller
     * reference in salesData.sellerCode. The field shows the employee's full name, and fillFields
     * later looks the name up again by sellerId.
     */
    private void selectSeller(ActionEvent e) {
        SellerSelectionDialog dlg = new SellerSelectionDialog(this, true);
        if (dlg.getSelected()==null)
            return;
        Seller seller = (Seller)dlg.getSelected();
        debitNote.sellerId = seller.employee.employeeId;
        debitNote.salesData.sellerCode = seller.sellerRef;
        sellerField.setText(seller.employee.fullName);
    }

    /**
     * Only the period key is stored on the note. The field shows the period's string form now, but
     * after a reload fillFields shows docRecord.periodName instead.
     */
    private void selectPeriod(ActionEvent e) {
        AccountingPeriodPicker dlg = new AccountingPeriodPicker(this, true);
        if (dlg.getSelected()==null)
            return;
        AccountingPeriod period = (AccountingPeriod)dlg.getSelected();
        debitNote.periodId = period.periodKey;
        periodField.setText(""+period);
    }

    /**
     * Opens the client dialog non-modal (second argument false), so it can stay open while the
     * user keeps working here.
     */
    private void viewData(ActionEvent e) {
        new ClientDialog(this, false, debitNote.clientId, false);
    }

    private void showContextMenu(MouseEvent me) {
        contextMenu.show(me.getComponent(), me.getX(), me.getY());
    }

    private void onEmptyMouse(MouseEvent me) {
        // nop
    }

    /**
     * Hands the whole note to a modal AddressDialog for display.
     */
    private void viewAddress(ActionEvent e) {
		new AddressDialog(this, true, debitNote);
    }

    /**
     * A cancelled prompt returns null and changes nothing. parseInt runs only after the Validador
     * check has passed. The server renames the note using its old number and type as the key, and
     * the form and debitNote take the new number only after that call succeeds, so a failure
     * leaves both unchanged.
     */
    private void fixNumber(ActionEvent e) {
        String rs=JOptionPane.showInputDialog(this, "Nuevo número"+
            " para la Nota de Débito:");
        if (rs==null)
            return;
        if (!Validador.esInt(rs, 1)) {
            UtilI.showMessage(this, "Ingrese un _número_ para la Nota de Débito");
            return;
        }
        int n = Integer.parseInt(rs);
        if (!UtilI.confirm(this, "Está seguro de modificar el número de " +
            "la Nota de Débito a "+n+"?"))
            return;
        try {
            AppContext.DataAccess.changeDocumentNumber(AppContext.Session, debitNote.number,
                debitNote.documentType, n);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        numberField.setText(""+n);
        debitNote.number = n;
    }

    /**
     * Electronic types use ElectronicPrinter when electronic invoicing is on, previewing one page.
     * Every other case goes to DebitNotePrinter.
     */
    private void previewDocument(ActionEvent e) {
        if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(debitNote.documentType)) {
            ElectronicPrinter ep = new ElectronicPrinter(this, null, debitNote.documentType);
            ep.setDocument(debitNote);
            ep.setPages(1, false);
            ep.showPreview(true);
            return;
        }
        DebitNotePrinter dnp = new DebitNotePrinter(this, null);
        dnp.setNote(debitNote);
        dnp.showPreview();
    }

    /**
     * An annulment must pass up to three gates. When the type is electronic and annulling is
     * allowed, the server must report the document as rejected, or the dialog explains that only a
     * credit note can cancel it. A payment shared with other documents blocks the annulment
     * outright. Existing payments of the note itself need an explicit confirmation, because they
     * are deleted along with it.
     */
    private void cancelDocument(ActionEvent e) {
        if (DocumentTypes.isElectronic(debitNote.documentType) &&
            AppContext.canAnnul) {
            boolean cancellable;
            try {
                cancellable = AppContext.DataAccess.isRejected(AppContext.Session,
                    debitNote.documentId);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            if (!cancellable) {
                UtilI.showMessage(this,
                    "No se puede anular este documento directamente."+
                    "\nSólo podría emitir una Nota de Crédito por Anulación"+
                    " de Nota de Débito."+
                    "\n\nEl documento no ha sido rechazado por el SII."+
                    "\nRecuerde que no se puede eliminar ni anular directamente"+
                    " un documento electrónico válidamente emitido,"+
                    "\ntampoco si la respuesta de aceptación del SII está pendiente.");
                return;
            }
        }
        int tipo;
        try {
            tipo = AppContext.CatalogService.getPaymentStatus(
                AppContext.Session,
                debitNote.documentId);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The payment-status check is the same one deleteDocument uses, and it is looked up by
        // documentId rather than by number.
        if (tipo==Payment.SHARED_PAYMENT) {
            UtilI.showWarning(this, "No se puede anular la nota de "+
                "débito porque registra un PAGO que también abarca "+
                "otros documentos.");
            return;
        }
        if (tipo==Payment.HAS_PAYMENTS) {
            if (!UtilI.confirm(this, "Está seguro de ANULAR esta nota de "+
                "débito?\n\nLa nota de débito registra PAGOS y éstos también "+
                "se eliminarán."))
                return;
        }
        else if (!UtilI.confirm(this, "Está seguro de ANULAR esta nota de "+
            "débito?"))
            return;
        try {
            AppContext.DataAccess.annulDocument(AppContext.Session, debitNote.number,
                debitNote.documentType, -1);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        // The local reminder appears only after the server annulment has succeeded, because the
        // folio must still be annulled by hand on the SII portal.
        if (DocumentTypes.isElectronic(debitNote.documentType) &&
            AppContext.canAnnul)
            UtilI.showTextDialog(this,
                true,
                "La nota de débito se anuló, pero recuerde que este " +
                    "evento no es en línea con el SII, es decir, se debe ahora " +
                    "en el portal del SII anular este folio para que no figure como " +
                    "disponible.");
        // The note is reloaded from the server so the form shows its annulled state, and
        // updateButtons then disables further actions because its status is 1. If the reload
        // fails, the annulment still stands, but the dialog drops to mode 1.
        if (!loadDocument(debitNote.number, debitNote.documentType)) {
            UtilI.showWarning(this, "La nota se anuló, pero no se pudo "+
                "volver a recuperar.");
            mode = 1;
            updateButtons();
            return;
        }
        mode = 2;
        updateButtons();
    }

    /**
     * Acts only on a double click. The selected row index equals the line index because
     * refreshItemsTable adds one row per line, in order. The dialog depends on lineType: 0 opens
     * ProductLineDialog, 4 opens DocumentLineDialog, and any other type opens
     * DocumentChargeDialog. A null result means the user cancelled. In mode 2 the returned line is
     * discarded; otherwise it replaces the old line and the totals are redrawn.
     */
    private void editItem(MouseEvent me) {
        if (me.getClickCount()!=2)
            return;
        int index = itemsTable.getSelectedRow();
        DocumentLine line = (DocumentLine)debitNote.lines.get(index);
        if (line.lineType==0) {
			// readOnly forces view mode 2, so a locked note's lines can be inspected but not
			// changed during an edit.
			int editMode=mode;
			if (readOnly)
				editMode=2;
            ProductLineDialog dlg = new ProductLineDialog(this, true,
                line, debitNote, editMode);
            if (dlg.getResult()==null)
                return;
            line = (DocumentLine)dlg.getResult();
        }
        else if (line.lineType==4) {
			int editMode=mode;
			if (readOnly)
				editMode=2;
            DocumentLineDialog dlg = new DocumentLineDialog(this, true,
                line, debitNote, editMode);
            if (dlg.getResult()==null)
                return;
            line = (DocumentLine)dlg.getResult();
        }
        else {
			int editMode=mode;
			if (readOnly)
				editMode=2;
            DocumentChargeDialog dlg = new DocumentChargeDialog(this, true,
                line, editMode);
            if (dlg.getResult()==null)
                return;
            line = dlg.getResult();
        }
        if (mode!=2) {
            debitNote.replaceLine(line, index);
            fillTotals();
        }
        updateButtons();
    }

    /**
     * Builds one report row per note line in eight columns: line label, origin detail, quantity,
     * code, item, unit price, discount and total. It formats the numeric columns and fills the
     * table with widths that depend on docRecord.layout. Then it refreshes the cost-centre text,
     * since the centres also come from the note.
     */
    private void refreshItemsTable() {
        Vector v = debitNote.getLines();
        Informe rd = new Informe();
        int lineNum = 0;
        for (int i=0; i<v.size(); i++) {
            DocumentLine dl = (DocumentLine)v.get(i);
            Object[] row = new Object[8];
            String detStr = "";
            // Origins are joined with commas. An origin with docType above 0 uses its own type,
            // number and line; otherwise its source fields are used. For example, two origins from
            // the same document render as that type's prefix followed by 12-1, then a comma, then
            // the same prefix followed by 12-2.
            for (int j=0; j<dl.origins.size(); j++) {
                if (detStr.length() > 0)
                    detStr += ",";
                LineDetail lf = (LineDetail)dl.origins.get(j);
                if (lf.docType > 0)
                    detStr +=
                        DocumentTypes.getPrefix(lf.docType)+
                            lf.docNumber+"-"+lf.lineNumber;
                else
                    detStr +=
                        DocumentTypes.getPrefix(lf.sourceDocType)+
                            lf.sourceDocNumber+"-"+lf.sourceLineNumber;
            }
            // A line with no origin entries but an originNumber above 0 shows only the origin's
            // prefix and number, without a line part.
            if (dl.origins.size()==0 && dl.originNumber>0)
                detStr = DocumentTypes.getPrefix(dl.originType) + dl.originNumber;
            row[1] = detStr;
            // Only product lines get a sequential number. For the sequence product, discount,
            // product, the labels are "1.-", "Descuento (neto)" and "2.-". Discount lines (type 2)
            // show their total negated, and a non-zero percentage gets a leading minus and a
            // trailing %. Surcharge lines (type 1) show theirs unsigned. A taxType of 1 switches
            // the label to the exento wording.
            if (Product2.isProduct(dl.lineType)) {
                row[0] = (++lineNum)+".-";
                row[2] = dl.quantity;
                row[5] = dl.unitPrice;
                row[7] = dl.total;
            }
            else {
                row[2] = "";
                row[5] = "";
                if (dl.lineType==2) {
                    row[0] = "Descuento (neto)";
                    if (dl.taxCode.taxType==1)
                        row[0] = "Descuento (exento)";
                    row[7] = dl.total.negate();
                    if (dl.percentage.compareTo(new BigDecimal("0"))!=0)
                        row[5] = "-"+Util.getCifraConPuntos(dl.percentage, 0)+"%";
                }
                else if (dl.lineType==1) {
                    row[0] = "Recargo (neto)";
                    if (dl.taxCode.taxType==1)
                        row[0] = "Recargo (exento)";
                    row[7] = dl.total;
                    if (dl.percentage.compareTo(new BigDecimal("0"))!=0)
                        row[5] = Util.getCifraConPuntos(dl.percentage, 0)+"%";
                }
            }
            row[3] = dl.code;
            row[4] = dl.description;
            // Each line linked to a product is checked against the catalog's current code and
            // description. A differing value is prefixed with "(*)", so the user can see the line
            // text no longer matches the catalog. A lookup error abandons the whole refresh: the
            // table keeps its previous contents and the cost-centre text is not updated.
            if (dl.productId!=0) {
				String code;
				String desc;
				try {
					code = AppContext.CatalogService.getProductCode(
						AppContext.Session, dl.productId);
					desc = AppContext.CatalogService.getProductDescription(
						AppContext.Session, dl.productId);
                }
				catch (Exception ex) {
					UtilI.showError(this, ex);
					return;
				}
                if (!code.equals(dl.code))
                    row[3] = "(*)"+dl.code;
                if (!desc.equals(dl.description))
                    row[4] = "(*)"+dl.description;
            }
            row[6] = "";
            // A percentage discount takes priority over an amount discount. The amount is rounded
            // by Util.round with 0 before formatting.
            if (dl.discountPercent.compareTo(BigDecimal.ZERO)!=0)
                row[6] = "-" + Util.getCifraConPuntos(dl.discountPercent, 0) + "%";
            else if (dl.discountAmount.compareTo(BigDecimal.ZERO)!=0)
                row[6] = "-"+Util.getCifraConPuntos(Util.round(dl.discountAmount, 0));
            rd.agregarFila(Util.toVector(row));
        }
        rd.setTitulosColumnas(new String[] { "Línea", "Det.Orig", "Cantidad", "Código",
            "Ítem", "Precio Unit.", "desc", "Total" });
        rd.setTipoCol(2, Informe.COL_CANT);
        rd.setTipoCol(5, Informe.COL_PREC);
        rd.formatearCifras(new int[] { 2, 5, 6, 7 });
		// Layout 1 shows all eight columns, with widths summing to 100. Any other layout removes
		// Código, and the seven remaining widths also sum to 100: Cantidad gains 1 and Ítem grows
		// from 30 to 41, absorbing Código's 12.
		if (docRecord!=null && docRecord.layout==1) {
			int[] widths = { 6, 13, 10, 12, 30, 10, 8, 11 };
			UtilI.fillTable(itemsTable, widths, rd);
		}
		else {
			rd.eliminarColumna("Código", true);
			int[] widths = {6, 13, 11, 41, 10, 8, 11};
			UtilI.fillTable(itemsTable, widths, rd);
		}
        refreshCostCenterText();
    }

    /**
     * Joins every cost centre on the note with "; ", writing each as its code and name, or as the
     * name alone when the code is empty. For example, centres (C1, Ventas) and ("", Admin) give
     * "C1 Ventas; Admin". A lookup failure stops before the field is written, so it keeps its old
     * text.
     */
    private void refreshCostCenterText() {
        Vector v = debitNote.getCostCenterIds();
        String str = "";
        for (int i=0; i<v.size(); i++) {
            int id = ((Integer)v.get(i)).intValue();
            String code;
            String name;
            try {
                code = AppContext.DataAccess.getCostCenterCode(
                    AppContext.Session, id);
                name = AppContext.DataAccess.getCostCenterName(AppContext.Session, id);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            if (i>0)
                str += "; ";
            if (code.length()>0)
                str += code+" "+name;
            else
                str += name;
        }
        costCenterField.setText(str);
    }

    /**
     * Fetches the note and returns false with a warning when it is missing. A user with permission
     * 930 or 920 may see any date. Otherwise, 921 is required and the issue date must be today.
     * debitNote and docRecord are assigned only after every check passes, so a failed load leaves
     * the previous note on screen. Callers set the mode from the return value.
     */
    private boolean loadDocument(long n, int tipo) {
        DebitNoteRecord rec = null;
        try {
            rec = AppContext.DataAccess.findDebitNote(
                AppContext.Session, n, tipo);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return false;
        }
        if (rec==null) {
            UtilI.showWarning(this, "No existe Nota de Débito número "+n);
            return false;
        }
        Invoice cr = rec.invoice;
        if ((!Permiso.ok(930)) &&
            (!Permiso.ok(920))) {
            if (!Permiso.ok(921)) {
                UtilI.showWarning(this, "No tiene permiso para consultar Notas de Débito");
                return false;
            }
            if (!UtilFechas.esHoy(cr.issueDate)) {
                UtilI.showWarning(this,
                    "No tiene permiso para consultar Notas de Débito de fecha no actual");
                return false;
            }
        }
        debitNote = cr;
        docRecord = rec;
        // The items table is put into the scroll pane when the note is annulled or has no
        // electronic data. The layout is then revalidated, packed and repainted so the size of the
        // scroll pane's contents takes effect.
        if (cr.status==1 || cr.electronicData.length()==0)
            itemsScroll.setViewportView(itemsTable);
        itemsScroll.revalidate();
        this.pack();
        this.repaint();
        fillFields();
        return true;
    }

	/**
	 * UtilI.clearFields empties the form before both tables are redrawn from the current note and
	 * record. The modality text is blanked so that updateButtons hides its caption unless
	 * fillFields sets a value.
	 */
	private void refreshDisplay() {
		UtilI.clearFields(this, true);
		refreshRelatedTable();
        refreshItemsTable();
		modalityValueLabel.setText("");
	}

    /**
     * Fills header fields in order. Any lookup failure stops filling, and the later fields stay
     * blank from refreshDisplay.
     */
    private void fillFields() {
		refreshDisplay();
        // A note with number 0 is a blank new Invoice, as after a delete. The form stays empty and
        // docRecord, cleared with the deleted note, lists no related documents.
        if (debitNote.number==0)
            return;
        docTypeField.setText(DocumentTypes.getName(debitNote.documentType));
        numberField.setText(""+debitNote.number);
        issueDateField.setText(""+debitNote.issueDate);
        if (debitNote.dueDate!=null)
            dueDateField.setText(""+debitNote.dueDate);
        if (debitNote.clientId!=0) {
            try {
                String xx = AppContext.DataAccess.getClientName(AppContext.Session,
                    debitNote.clientId);
                clientField.setText(xx);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
		if (debitNote.branchId>0) {
			try {
				String x = AppContext.CatalogService.getBranchName(
					AppContext.Session, debitNote.branchId);
				branchField.setText(x);
			}
			catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
		}
        // The period name comes from docRecord rather than from a lookup, so docRecord must belong
        // to the same note as debitNote here.
        if (debitNote.periodId!=0)
            periodField.setText(""+docRecord.periodName);
        // An annulled note shows a marker in the client field and stops here. Its comment, terms,
        // seller, concept and totals stay blank.
        if (debitNote.status==1) {
            clientField.setText("***  N U L A  ***");
			modalityValueLabel.setText("");
            return;
        }
		// Any modality other than these three leaves the label empty, and updateButtons then hides
		// its caption.
		if (debitNote.modality==Invoice.CANCELS_CREDIT_NOTE)
			modalityValueLabel.setText("ANULACIÓN DE N.CRÉD.");
		else if (debitNote.modality==Invoice.FIXES_QUANTITY)
			modalityValueLabel.setText("CORRECCIÓN DE CANTIDAD");
		else if (debitNote.modality==Invoice.FIXES_PRICE)
			modalityValueLabel.setText("CORRECCIÓN DE PRECIO");
        commentField.setText(debitNote.comment);
        attentionField.setText(debitNote.attention);
        paymentTermsField.setText(debitNote.paymentCondition);
        dispatchField.setText(debitNote.dispatchTo);
        relatedInvField.setText(debitNote.relatedInvoices);
        orderField.setText(debitNote.purchaseOrder);
        try {
            if (debitNote.sellerId!=0) {
                String n = AppContext.DataAccess.getSellerName(AppContext.Session,
                    debitNote.sellerId);
                sellerField.setText(n);
            }
            if (debitNote.conceptId!=0) {
                String n = AppContext.DataAccess.getConceptName(AppContext.Session,
                    debitNote.conceptId);
                conceptField.setText(n);
            }
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        fillTotals();
    }

    /**
     * Copies each total from debitNote.totals into its field as text. It then redraws the items
     * table, so rows and totals stay in step after editItem replaces a line.
     */
    private void fillTotals() {
        globalDiscountField.setText(""+debitNote.totals.globalDiscount);
        surchargeField.setText(""+debitNote.totals.globalSurcharge);
        vatField.setText(""+debitNote.totals.vat);
        exemptField.setText(""+debitNote.totals.exempt);
        netField.setText(""+debitNote.totals.net);
        vatField.setText(""+debitNote.totals.vat);
        taxField.setText(""+debitNote.totals.otherTaxes);
        totalField.setText(""+debitNote.totals.total);
        refreshItemsTable();
    }

    /**
     * Uses the same payment gates as cancelDocument but has no electronic-document check. After a
     * successful delete, the note becomes a blank Invoice with number 0 and docRecord is cleared.
     * fillFields then only empties the form, and mode 1 leaves just the search available.
     */
    private void deleteDocument(ActionEvent e) {
        int tipo;
        try {
            tipo = AppContext.CatalogService.getPaymentStatus(
                AppContext.Session,
                debitNote.documentId);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        if (tipo==Payment.SHARED_PAYMENT) {
            UtilI.showWarning(this, "No se puede eliminar la nota de "+
                "débito porque registra un PAGO que también abarca "+
                "otros documentos.");
            return;
        }
        if (tipo==Payment.HAS_PAYMENTS) {
            if (!UtilI.confirm(this, "Está seguro de ELIMINAR esta nota de "+
                "débito?\n\nLa nota de débito registra PAGOS y éstos también "+
                "se eliminarán."))
                return;
        }
        else if (!UtilI.confirm(this, "Está seguro de ELIMINAR esta nota de "+
            "débito?"))
            return;
        try {
            AppContext.DataAccess.deleteDocument(
                AppContext.Session, debitNote.number, debitNote.documentType);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        debitNote = new Invoice();
        docRecord = null;
        fillFields();
        mode = 1;
        updateButtons();
    }

    /**
     * The due date is derived as UtilFechas.sumarDias(issueDate, nDays) and is kept together with
     * the day count on the note. Every date or term change goes through here, so paymentDays and
     * dueDate never drift apart.
     */
    private void setPaymentDays(int nDays) {
        debitNote.paymentDays = nDays;
        debitNote.dueDate = UtilFechas.sumarDias(debitNote.issueDate, nDays);
        dueDateField.setText(""+debitNote.dueDate);
    }

    /**
     * The day count is the difference between the chosen date and the issue date. A negative
     * count, meaning a due date before the issue date, is rejected with a message and nothing
     * changes.
     */
    private void chooseDueDate(ActionEvent e) {
        VObtFecha dlg = new VObtFecha(this, true,
            debitNote.dueDate);
        if (dlg.get()==null)
            return;
        int nDays = UtilFechas.getDiasDif(dlg.get(), debitNote.issueDate);
        if (nDays<0) {
            UtilI.showMessage(this, "La fecha de vencimiento no puede ser "+
                "anterior a la de emisión");
            return;
        }
        setPaymentDays(nDays);
    }

    /**
     * Without permission 920, only today's date is accepted. After the issue date changes,
     * setPaymentDays reapplies the existing day count, so the due date moves with it and the term
     * length is kept.
     */
    private void chooseIssueDate(ActionEvent e) {
        VObtFecha dlg = new VObtFecha(this, true,
            debitNote.issueDate);
        if (dlg.get()==null)
            return;
        if ((!Permiso.ok(920)) &&
			(!UtilFechas.esHoy(dlg.get()))) {
            UtilI.showMessage(this, "No tiene permiso para "+
                "registrar notas de débito de fecha no actual.");
            return;
        }
        debitNote.issueDate = dlg.get();
        issueDateField.setText(""+debitNote.issueDate);
        setPaymentDays(debitNote.paymentDays);
    }

    /**
     * Pending edits are committed before the text fields are read. Only the free-text fields are
     * copied here, because the selectors have already written their values into debitNote. A
     * failed save leaves the dialog in mode 4 with all edits intact. A successful one goes to mode
     * 2 without reloading.
     */
    private void saveDocument(ActionEvent e) {
        UtilI.commitEdits(this);
        debitNote.attention = attentionField.getText();
        debitNote.comment = commentField.getText();
        debitNote.paymentCondition = paymentTermsField.getText();
        debitNote.dispatchTo = dispatchField.getText();
        debitNote.relatedInvoices = relatedInvField.getText();
        debitNote.purchaseOrder = orderField.getText();
        try {
            AppContext.DataAccess.saveDebitNote(AppContext.Session,
                debitNote);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        mode = 2;
        updateButtons();
    }

    /**
     * Reloading from the server throws away every in-memory change, including those the selector
     * dialogs made directly on debitNote.
     */
    private void cancelEdit(ActionEvent e) {
        loadDocument(debitNote.number, debitNote.documentType);
        mode = 2;
        updateButtons();
    }

    /**
     * Asks the server whether the note is locked before entering edit mode. The local readOnly
     * shadows the field, and the field is set only after the query succeeds, so an error leaves
     * both the mode and the lock state unchanged.
     */
    private void modifyDocument(ActionEvent e) {
        boolean readOnly=false;
        try {
            readOnly=AppContext.DataAccess.isLocked(
                AppContext.Session,
                debitNote.documentId);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        mode = 4;
		this.readOnly=readOnly;
        updateButtons();
    }

    /**
     * Takes one of three exclusive routes, tried in order. With electronic invoicing and an
     * electronic type, the document goes to InvoiceHelper. With stored PDFs enabled and an
     * electronic type, the stored file is opened. Otherwise it goes to the custom printer or to a
     * server print job. The first route asks for a copy count, defaulting to 2 or 3 by
     * configuration, and a count of 0 or less cancels.
     */
    private void printDocument(ActionEvent e) {
        if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(debitNote.documentType)) {
            try {
                if (!AppContext.printTwoCopies && !AppContext.printThreeCopies)
                    InvoiceHelper.openDocument(this, debitNote.getKey(), true, false);
                else {
                    int copies;
                    if (AppContext.printTwoCopies)
                        copies = UtilI.askInt(this, "Cuantas Copias?", Integer.valueOf(2), 1);
                    else
                        copies = UtilI.askInt(this, "Cuantas Copias?", Integer.valueOf(3), 1);
                    if (copies<=0)
                        return;
                    InvoiceHelper.openDocumentMode(this, debitNote.getKey(), copies, false);
                }
                return;
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        // The stored PDF is read with kind 1 and the documentId, which is the same key assignPdf
        // stores under. The file is written to the temp directory as the type name with spaces
        // replaced by underscores, then an underscore and the number. For example, type name "A B"
        // and number 15 give A_B_15.pdf.
        if (AppContext.storedPdfEnabled && DocumentTypes.isElectronic(debitNote.documentType)) {
            Archivo pdf;
            try {
                pdf = AppContext.DataAccess.getStoredPdf(AppContext.Session, 1,
                    debitNote.documentId);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            if (pdf==null) {
                UtilI.showWarning(this,
                    "No se encuentra archivo PDF. Use intermediario para obtener PDF.\n\nConsidere asignar PDF a esta "
                    + DocumentTypes.getShortName(debitNote.documentType) + " con la opción \"Asignar PDF\"");
                return;
            }
            File file = new File(Util.getTempDir()+File.separator+
                DocumentTypes.getName(debitNote.documentType).replace(" ", "_")+"_"+
                debitNote.number+".pdf");
            try {
                pdf.guardarComo(file);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            UtilI.openFile(file);
            return;
        }
        if (AppContext.customPrinter) {
            DebitNotePrinter dnp = new DebitNotePrinter(this, null);
            dnp.setNote(debitNote);
            dnp.confirmPrint();
        }
        else {
            // Types outside FIXED_FORMAT_TYPES need a print format picked by the user, and
            // cancelling that choice aborts printing. The request sent to the server carries only
            // the note's number, type and format id.
            Impresora format = DocumentTypes.getPrinter(debitNote.documentType);
            if (!DocumentTypes.FIXED_FORMAT_TYPES.contains(debitNote.documentType)) {
                ClientSelectDialog4 dlg = new ClientSelectDialog4(this, true);
                if (dlg.getSelectedClient()==null)
                    return;
                format = (Impresora)dlg.getSelectedClient();
            }
            PrintRequest req = new PrintRequest();
            req.documentNumber = debitNote.number;
            req.documentType = debitNote.documentType;
            req.formatId = format.id;
            try {
                AppContext.DataAccess.sendPrintJob(AppContext.Session, req);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
    }

    /**
     * DebitNoteDialog2 returns -1 when cancelled. A failed load returns without touching the mode,
     * so the current note and buttons stay as they were.
     */
    private void searchDocument(ActionEvent evt) {
        if (UtilI.versionEvaluacion) {
            UtilI.showMessage(this, "En versión de evaluación no puede revisar este documento");
            return;
        }
        DebitNoteDialog2 dlg = new DebitNoteDialog2(this, true);
        if (dlg.getNumber()==-1)
            return;
        if (!loadDocument(dlg.getNumber(), dlg.getDocType()))
            return;
        mode = 2;
        updateButtons();
    }

    /**
     * For electronic types with an external DTE source, InvoiceHelper exports the PDF itself.
     * Otherwise the note is exported to the temp directory, opened in a non-modal viewer and
     * attached to a new mail to the customer's address. For number 15 that means
     * nota_debito_15.pdf, the subject "Nota débito, No.15" and an empty body.
     */
    private void emailPdf(ActionEvent evt) {
        if (AppContext.isExternalDte && DocumentTypes.isElectronic(debitNote.documentType)) {
            try {
                InvoiceHelper.exportDocumentPdf(this, debitNote.getKey(), true, false);
                return;
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
        }
        else {
            DebitNotePrinter dnp = new DebitNotePrinter(this, null);
            dnp.setNote(debitNote);
            try {
                dnp.exportPdf(Util.getTempDir()+File.separator+"nota_debito_"+
                    debitNote.number+".pdf");
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            String path = new
                File(Util.getTempDir()+File.separator+"nota_debito_"+
                    debitNote.number+".pdf").getAbsolutePath();
            // Collapses doubled separators by mapping them to '>' and back. For example,
            // "/tmp//nota_debito_15.pdf" becomes "/tmp/nota_debito_15.pdf" before it is quoted for
            // the viewer.
            path = path.replace(File.separatorChar, '>').
                replace(">>", ">");
            path = path.replace('>', File.separatorChar);
            PdfViewer pv = new PdfViewer(this, false,
                "\""+path+"\"");
            UtilI.composeEmail(debitNote.customer.email,
                "Nota débito, No."+
                debitNote.number,
                "");
        }
        updateButtons();
    }

	/**
	 * Stores only the branch id on the note and shows its nombre. fillFields later looks the name
	 * up again by branchId.
	 */
	private void selectBranch(ActionEvent evt) {
		SeleccionSucursalDialog dlg = new SeleccionSucursalDialog(this, true);
		if (dlg.obtenerSucursal()==null)
			return;
		Sucursal x = (Sucursal)dlg.obtenerSucursal();
        debitNote.branchId = x.id;
		branchField.setText(x.nombre);
	}

    /**
     * Offers only the two debit-note types. The server changes the type using the old number and
     * type as the key, and the field and note are updated only after that call succeeds.
     */
    private void changeDocType(ActionEvent evt) {
        int[] types = {
			DocumentTypes.DEBIT_NOTE,
            DocumentTypes.ELECTRONIC_DEBIT_NOTE
        };
        DocumentTypeChooser dlg = new DocumentTypeChooser(this, true, types);
        if (dlg.getSelectedId()==-1)
            return;
        int tipo = dlg.getSelectedId();
        if (!UtilI.confirm(this, "Está seguro de modificar el tipo del "+
            "documento a\n"+
            DocumentTypes.getName(tipo)+"?"))
            return;
        try {
            AppContext.DataAccess.changeDocumentType(AppContext.Session,
                debitNote.number, debitNote.documentType, tipo);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        docTypeField.setText(DocumentTypes.getName(tipo));
        debitNote.documentType = tipo;
    }

    /**
     * Each selected centre is added to the note's list, and the text is then rebuilt from all the
     * ids on the note. Focus moves to the comment field afterwards.
     */
    private void selectCostCenter(ActionEvent evt) {
        CostCenterDialog2 dlg = new CostCenterDialog2(this, true);
        if (dlg.getResult()==null)
            return;
        CostCenter cc = (CostCenter)dlg.getResult();
        debitNote.addCostCenter(cc.centerId);
        refreshCostCenterText();
        commentField.requestFocus();
    }

    /**
     * Loads the chosen file into an Archivo and stores it under kind 1 with the documentId.
     * printDocument reads exactly that key when stored PDFs are enabled.
     */
    private void assignPdf(ActionEvent evt) {
        File f = UtilI.chooseFile(this,
            "PDF del documento electrónico?", "pdf");
        if (f==null)
            return;
        Archivo lp = new Archivo();
        try {
            lp.cargar(f);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        try {
            AppContext.DataAccess.storePdf(AppContext.Session,
                1, debitNote.documentId,
                lp);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        UtilI.showMessage(this, "Listo.");
    }

    /**
     * After the server accepts the note, a PdfDocumentTask for its key runs on a new thread, so
     * the dialog does not wait for it.
     */
    private void sendToSii(ActionEvent e) {
        try {
            AppContext.DataAccess.sendToSii(AppContext.Session,
                debitNote);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        PdfDocumentTask dt = new PdfDocumentTask(
                debitNote.getKey(),
                null);
        Thread t = new Thread(dt);
        t.start();
    }

    /**
     * Acts only on a double click on a selected row. The document id comes from the row's idDoc
     * extra value in docRecord.relatedDocs.
     */
    private void openRelatedDocument(MouseEvent me) {
        if (me.getClickCount()!=2)
            return;
        int row = relatedTable.getSelectedRow();
        if (row==-1)
            return;
        InvoiceHelper.openDocumentById(this, false,
            docRecord.relatedDocs.getExtraInt(row, "idDoc").intValue());
    }

    /**
     * Links the chosen invoice by the record id the dialog returns, keyed by this note's number
     * and type. The related list is then re-read from the server.
     */
    private void addInvoice(ActionEvent evt) {
        SalesInvoiceDialog dlg = new SalesInvoiceDialog(this, true);
        if (dlg.getInvoiceNumber()==-1)
            return;
        long n=dlg.getInvoiceNumber();
        dlg.getDocType();
        int idDoc=dlg.getRecordId();
        try {
            AppContext.DataAccess.addRelatedDocument(AppContext.Session,
                debitNote.number, debitNote.documentType, idDoc);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadRelatedDocs();
        updateButtons();
    }

    /**
     * The selected row's idDoc extra value identifies the link to remove. After the server removes
     * it, the list is re-read.
     */
    private void removeRelated(ActionEvent e) {
        if (!UtilI.confirm(this, "Está seguro de dejar de relacionar "+
            "el documento?"))
            return;
        int row = relatedTable.getSelectedRow();
        int idDoc = ((Integer)docRecord.relatedDocs.getExtra(row, "idDoc")).
            intValue();
        try {
            AppContext.DataAccess.removeRelatedDocument(AppContext.Session,
                debitNote.number, debitNote.documentType,
                idDoc);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadRelatedDocs();
        updateButtons();
    }

    /**
     * Links the chosen credit note the same way addInvoice does, using the id the dialog returns,
     * and then re-reads the list.
     */
    private void addCreditNote(ActionEvent e) {
        CreditNoteTypeDialog dlg = new CreditNoteTypeDialog(this, true);
        if (dlg.getNumber()==-1)
            return;
        long n=dlg.getNumber();
        dlg.getDocType();
        int idDoc = dlg.getCount();
        try {
            AppContext.DataAccess.addRelatedDocument(AppContext.Session,
                debitNote.number, debitNote.documentType, idDoc);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        reloadRelatedDocs();
        updateButtons();
    }

    /**
     * Prefills the receiver's registered XML address. If the user keeps it, null is sent; only a
     * changed address is passed to sendXmlMail. For example, keeping the registered address sends
     * null, while typing a different one sends that new address.
     */
    private void emailXml(ActionEvent evt) {
        if (AppContext.electronicInvoicing && DocumentTypes.isElectronic(debitNote.documentType)) {
            String str;
            try {
                str = AppContext.DataAccess.getReceiverEmail(AppContext.Session,
                    debitNote.clientId);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            VObtEmail dlg = new VObtEmail(this, true,
                "E-mail del receptor electrónico(XML)?",
                str);
            if (dlg.get()==null)
                return;
            String email = dlg.get();
            if (email.compareTo(str)!=0)
                str = email;
            else
                str = null;
            try {
                AppContext.DataAccess.sendXmlMail(
                    AppContext.Session,
                    debitNote.getKey(),
                    str);
            }
            catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }
            UtilI.showMessage(this, "De acuerdo, se enviará el XML del documento "+
                "dentro de pocos segundos.");
        }
    }

    /**
     * Stores the concept id on the note and shows its name. fillFields later looks the name up
     * again by conceptId.
     */
    private void selectConcept(ActionEvent evt) {
        ConceptSelectDialog dlg = new ConceptSelectDialog(this, true);
        if (dlg.getSelectedConcept()==null)
            return;
        Concept concepto = dlg.getSelectedConcept();
        debitNote.conceptId = concepto.conceptId;
        conceptField.setText(concepto.name);
    }

    /**
     * Replaces the related list inside docRecord and redraws the table, so docRecord must be
     * non-null. On a server error the old list and table are kept.
     */
    private void reloadRelatedDocs() {
        try {
            docRecord.relatedDocs =
                AppContext.DataAccess.findRelatedDocuments(AppContext.Session,
                    debitNote.documentId);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }
        refreshRelatedTable();
    }

	/**
	 * The widths 32, 36 and 32 sum to 100. Without a record, three blank headings keep the table's
	 * three-column shape. updateButtons runs at the end because every caller changes what is
	 * shown.
	 */
	private void refreshRelatedTable() {
		int[] widths = {32, 36, 32};
		if (docRecord!=null && docRecord.relatedDocs!=null)
			UtilI.fillTable(relatedTable, widths, docRecord.relatedDocs);
		else {
			Informe rd = new Informe();
			rd.setTitulosColumnas(new String[]{" ", " ", " "});
			UtilI.fillTable(relatedTable, widths, rd);
		}
		updateButtons();
	}
	
    /**
     * Widget references created in initComponents. They are null until it runs, which is why load
     * calls it before anything else.
     */
    private javax.swing.JButton addCreditNoteButton;
    private javax.swing.JLabel addLabel;
    private javax.swing.JButton addInvoiceButton;
    private javax.swing.JMenuItem assignPdfItem;
    private javax.swing.JLabel attentionLabel;
    private javax.swing.JPanel attentionPanel;
    private javax.swing.JTextField attentionField;
    private javax.swing.JButton branchButton;
    private javax.swing.JLabel branchLabel;
    private javax.swing.JPanel branchPanel;
    private javax.swing.JTextField branchField;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JTextField relatedInvField;
    private javax.swing.JLabel relatedInvoicesLabel;
    private javax.swing.JPanel relatedInvPanel;
    private javax.swing.JTable relatedTable;
    private javax.swing.JButton costCenterButton;
    private javax.swing.JLabel globalSurchargeLabel;
    private javax.swing.JLabel costCenterLabel;
    private javax.swing.JPanel costCenterPanel;
    private javax.swing.JPopupMenu contextMenu;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JLabel vatLabel;
    private javax.swing.JButton previewButton;
    private javax.swing.JTextField clientField;
    private javax.swing.JLabel netLabel;
    private javax.swing.JButton removeRelatedButton;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTextField conceptField;
    private javax.swing.JLabel conceptLabel;
    private javax.swing.JPanel conceptPanel;
    private javax.swing.JButton conceptButton;
    private javax.swing.JLabel exemptLabel;
    private javax.swing.JPanel relatedTablePanel;
    private javax.swing.JPanel extraContainer;
    private javax.swing.JPanel relatedButtonsPanel;
    private javax.swing.JLabel dispatchLabel;
    private javax.swing.JPanel datesPanel;
    private javax.swing.JTextField costCenterField;
    private javax.swing.JPanel dispatchPanel;
    private javax.swing.JButton cancelDocButton;
    private javax.swing.JMenuItem sendSiiItem;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JButton cancelEditButton;
    private javax.swing.JLabel docTypeLabel;
    private javax.swing.JTextField docTypeField;
    private javax.swing.JButton deleteButton;
    private javax.swing.JLabel dueDateLabel;
    private javax.swing.JTextField dueDateField;
    private javax.swing.JButton dueDateButton;
    private javax.swing.JLabel taxLabel;
    private javax.swing.JTextField exemptField;
    private javax.swing.JTextField dispatchField;
    private javax.swing.JLabel clientLabel;
    private javax.swing.JTextField commentField;
    private javax.swing.JLabel modalityValueLabel;
    private javax.swing.JLabel modalityLabel;
    private javax.swing.JTextField paymentTermsField;
    private javax.swing.JMenuItem fixTypeItem;
    private javax.swing.JButton paymentTermsButton;
    private javax.swing.JPanel commentPanel;
    private javax.swing.JButton modifyButton;
    private javax.swing.JMenuItem fixNumberItem;
    private javax.swing.JLabel paymentTermsLabel;
    private javax.swing.JButton menuButton;
    private javax.swing.JButton printButton;
    private javax.swing.JTextField netField;
    private javax.swing.JButton viewDataButton;
    private javax.swing.JPanel relatedPanel;
    private javax.swing.JScrollPane relatedScroll;
    private javax.swing.JButton clearPaymentButton;
    private javax.swing.JTextField periodField;
    private javax.swing.JLabel periodLabel;
    private javax.swing.JButton periodButton;
    private javax.swing.JPanel periodPanel;
    private javax.swing.JLabel globalDiscountLabel;
    private javax.swing.JButton issueDateButton;
    private javax.swing.JPanel extraDataPanel;
    private javax.swing.JMenuItem viewAddressItem;
    private javax.swing.JScrollPane itemsScroll;
    private javax.swing.JTextField orderField;
    private javax.swing.JPanel orderPanel;
    private javax.swing.JLabel purchaseOrderLabel;
    private javax.swing.JTextField surchargeField;
    private javax.swing.JPopupMenu.Separator menuSeparator;
    private javax.swing.JTextField taxField;
    private javax.swing.JTextField globalDiscountField;
    private javax.swing.JLabel issueDateLabel;
    private javax.swing.JLabel commentLabel;
    private javax.swing.JPanel sellerPanel;
    private javax.swing.JButton sellerButton;
    private javax.swing.JLabel sellerLabel;
    private javax.swing.JTextField sellerField;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JMenuItem emailPdfItem;
    private javax.swing.JTextField totalField;
    private javax.swing.JMenuItem emailXmlItem;
    private javax.swing.JButton searchButton;
    private javax.swing.JTextField numberField;
    private javax.swing.JTextField issueDateField;
    private javax.swing.JTextField vatField;
    private javax.swing.JTable itemsTable;
    private javax.swing.JButton saveButton;
    private javax.swing.JPanel totalsPanel;
    private javax.swing.JPanel contentPanel;
}
