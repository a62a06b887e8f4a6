/*
 * Swing dialog for looking up, showing, editing, annulling, printing, e-mailing and valuing one
 * stock adjustment voucher held in the shared voucher field. Construction runs initialize, which
 * either prompts for a number through searchVoucher or loads a given number. loadVoucher fetches
 * the voucher and its related credit note from AppContext.CatalogService and hands them to
 * showVoucherData, which fills the fields and the detail table. The mode field (1, 2 or 4), the
 * voucher's state and the permission codes decide which controls are live, so refreshButtonStates
 * must run after every change of mode or voucher. Button and menu events are dispatched by source
 * to one private handler each.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.CardLayout;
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
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import facturacion.ent.AdjustmentVoucher;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Invoice;
import facturacion.ent.VoucherDetail;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.VInfoTabla;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own ActionListener and MouseListener; dispatch compares event sources by
 * identity, so a component only reaches its handler if initComponents registered it with
 * addActionListener(this) or addMouseListener(this).
 */
public class AdjustmentVoucherDialog extends JDialog
	implements ActionListener, MouseListener{

	/**
	 * Passes -1 as the voucher number, which initialize treats as "no voucher given": it starts
	 * from an empty voucher and prompts for a number.
	 */
	public AdjustmentVoucherDialog(JFrame padre, boolean modal){
		super(padre, modal);
		initialize(-1);
	}
	/**
	 * Opens the given voucher number directly; initialize may still dispose the dialog before it
	 * is shown, for lack of permission or in the evaluation version.
	 */
	public AdjustmentVoucherDialog(JDialog padre, boolean modal, long voucherNumber){
		super(padre, modal);
		initialize(voucherNumber);
	}
	/**
	 * initComponents must run first because every later step reads or writes the component fields.
	 * Each early exit disposes the dialog before UtilI.showWindow is reached, so the dialog is
	 * never displayed in those cases.
	 */
	private void initialize(long voucherNumber) {
		initComponents();
		menuFixNumber.setVisible(false);
		// The dialog opens only if at least one of permission codes 570, 571 or 573 is granted;
		// loadVoucher later applies a finer per-voucher test.
		if(!Permiso.ok(570) &&
			!Permiso.ok(571) &&
			!Permiso.ok(573) ){
			UtilI.showWarning(this, "NO TIENE PERMISO para consultar vales de ajuste");
			setVisible(false); dispose();
			return;
		}
		// -1 is the sentinel from the JFrame constructor; buttons are refreshed for mode 1 before
		// the prompt, so they are consistent even if the user cancels it.
		if(voucherNumber==-1){
			voucher = new AdjustmentVoucher();
			mode = 1;
			refreshButtonStates();
			searchVoucher(null);
		}else{
			if(UtilI.versionEvaluacion){
				UtilI.showMessage(this, "En versión de evaluación no puede revisar vale de ajuste");
				dispose(); return;
			}else{
				// If loading fails, the voucher field stays null in mode 1; refreshButtonStates
				// tolerates this because each voucher access in it is guarded by mode 2 or 4 or by
				// a null check.
				if(loadVoucher(voucherNumber)){
					mode = 2;
				}else{
					mode = 1;
				}
				refreshButtonStates();
			}
		}
		UtilI.showWindow(this);
	}

	/**
	 * Works in two passes: first each control gets its base state from mode, then later blocks can
	 * only switch controls off. For example, a state-1 voucher in mode 2 first gets btnModify
	 * enabled, then the state-1 block disables it, so new rules must keep that order.
	 */
	private void refreshButtonStates() {
		btnCancel.setEnabled(mode==4);
		btnSearch.setEnabled(mode==2 ||
			mode==1);
		btnPreview.setEnabled(mode==2);
		btnPrint.setEnabled(mode==2);
		btnModify.setEnabled(mode==2);
		btnSave.setEnabled(mode==4);
		btnAnnul.setEnabled(mode==2);
		// Revisions can be added only to a voucher in state 0 that has no related document.
		btnRevisions.setEnabled(
			mode==2 &&
			voucher.state==0 &&
			!voucher.hasRelatedDocument());
		menuAddReview.setEnabled(
			mode==2 &&
			voucher.state==0 &&
			!voucher.hasRelatedDocument());

		// Viewing revisions needs at least one revision and a zero countId.
		menuViewReviews.setEnabled(mode==2 &&
			voucher.revisionNumber>0 && voucher.countId==0);

		btnDate.setEnabled(mode==4);
		btnViewRelated.setEnabled(mode==2 &&
			voucher.hasRelatedDocument());
		// Title and observations become editable only in mode 4, and never for a voucher tied to
		// another document.
		txtTitle.setEditable(mode==4 &&
			!voucher.hasRelatedDocument());
		txtObservations.setEditable(mode==4 &&
			!voucher.hasRelatedDocument());

		btnMore.setEnabled(mode==2);
		menuFixNumber.setEnabled(mode==2);
		menuSendEmail.setEnabled(mode==2 &&
			voucher.state==0);
		menuValuation.setEnabled(mode==2 &&
			voucher.state==0);

		btnStorekeeper.setEnabled(mode==4);
		btnClearStorekeeper.setEnabled(mode==4 &&
			voucher.storekeeperId!=0);

		// The voucher can be null in mode 1, so the state-based overrides check it first.
		if(voucher!=null && voucher.isActive()==false){
			btnModify.setEnabled(false);
			btnAnnul.setEnabled(false);
			menuAddReview.setEnabled(false);
		}
		// State 1 is the state showVoucherData marks with the "*** N U L O ***" title; such a
		// voucher can be neither changed nor printed.
		if(voucher!=null && voucher.state==1){
			btnModify.setEnabled(false);
			btnPreview.setEnabled(false);
			btnPrint.setEnabled(false);
			btnAnnul.setEnabled(false);
			menuAddReview.setEnabled(false);
		}

		// In mode 2, a user without code 570 who lacks code 571, or has it but the voucher's date
		// is not in the current month, loses modify, number fix, add review and annul. For
		// example, a user holding only 571 who views a voucher dated last month sees all four
		// disabled.
		if(mode==2 &&
			!Permiso.ok(570) &&
			(!Permiso.ok(571) ||
				!UtilFechas.esMesActual(voucher.date))){
			btnModify.setEnabled(false);
			menuFixNumber.setEnabled(false);
			menuAddReview.setEnabled(false);
			boolean hasPermisoSegundaClave=false;
			AppContext.checkSession();
			if(!hasPermisoSegundaClave) btnAnnul.setEnabled(false);
		}
		// The same permission test in mode 4 only locks the storekeeper chooser, leaving the other
		// edit controls as set above.
		if(mode==4 &&
			!Permiso.ok(570) &&
			(!Permiso.ok(571) ||
				!UtilFechas.esMesActual(voucher.date))){
			btnStorekeeper.setEnabled(false);
		}

		// The valuation menu item additionally needs permission code 533, whatever the mode.
		if(Permiso.ok(533)==false){
			menuValuation.setEnabled(false);
		}
	}

	/**
	 * Builds every component and places it with AbsoluteLayout pixel constraints; the detail table
	 * starts with an empty model that fillDetailTable later replaces.
	 */
	private void initComponents() {
		detailsPopup = new JPopupMenu();
		menuFixNumber = new JMenuItem();
		menuSendEmail = new JMenuItem();
		menuValuation = new JMenuItem();
		reviewsPopup = new JPopupMenu();
		menuAddReview = new JMenuItem();
		menuViewReviews = new JMenuItem();
		contentPanel = new JPanel();
		tabbedPane = new JTabbedPane();
		mainPanel = new JPanel();
		lblNumber = new JLabel();
		txtNumber = new JTextField();
		lblTitle = new JLabel();
		txtTitle = new JTextField();
		observationsPanel = new JPanel();
		observationsScroll = new JScrollPane();
		txtObservations = new JTextArea();
		detailsPanel = new JPanel();
		tableScroll = new JScrollPane();
		detailsTable = new JTable();
		txtDate = new JTextField();
		btnDate = new JButton();
		lblDate = new JLabel();
		lblRevisionNumber = new JLabel();
		txtRevisionNumber = new JTextField();
		btnRevisions = new JButton();
		relatedDocPanel = new JPanel();
		existingDocPanel = new JPanel();
		lblRelatedDate = new JLabel();
		lblRelatedTypeNumber = new JLabel();
		txtRelatedDate = new JTextField();
		txtRelatedDoc = new JTextField();
		btnViewRelated = new JButton();
		lblRelatedClient = new JLabel();
		txtRelatedClient = new JTextField();
		deletedDocPanel = new JPanel();
		txtDeletedDoc = new JTextField();
		moreDataTab = new JPanel();
		moreDataPanel = new JPanel();
		lblStorekeeper = new JLabel();
		txtStorekeeper = new JTextField();
		btnStorekeeper = new JButton();
		txtUser = new JTextField();
		lblUser = new JLabel();
		btnClearStorekeeper = new JButton();
		lblRegistrationDate = new JLabel();
		txtRegistrationDate = new JTextField();
		txtLastRevisionDate = new JTextField();
		lblLastRevisionDate = new JLabel();
		buttonPanel = new JPanel();
		btnSearch = new JButton();
		btnAnnul = new JButton();
		btnModify = new JButton();
		btnSave = new JButton();
		btnCancel = new JButton();
		btnPreview = new JButton();
		btnPrint = new JButton();
		btnMore = new JButton();

		// The three items on detailsPopup and the two on reviewsPopup are opened from btnMore and
		// btnRevisions in mousePressed, not from an action event.
		menuFixNumber.setText("Corregir el número del documento");
		menuFixNumber.addActionListener(this);
		detailsPopup.add(menuFixNumber);

		menuSendEmail.setText("Enviar por E-mail");
		menuSendEmail.addActionListener(this);
		detailsPopup.add(menuSendEmail);

		menuValuation.setText("Ver Valorizado a costo actual");
		menuValuation.addActionListener(this);
		detailsPopup.add(menuValuation);

		menuAddReview.setText("Agregar Revisión(de detalles del vale)");
		menuAddReview.addActionListener(this);
		reviewsPopup.add(menuAddReview);

		menuViewReviews.setText("Ver Revisiones");
		menuViewReviews.addActionListener(this);
		reviewsPopup.add(menuViewReviews);

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Vale de Ajuste");
		getContentPane().setLayout(new AbsoluteLayout());

		contentPanel.setLayout(new AbsoluteLayout());

		mainPanel.setLayout(new AbsoluteLayout());

		lblNumber.setFont(new java.awt.Font("Tahoma", 1, 12));
		lblNumber.setText("Número");
		mainPanel.add(lblNumber, new AbsoluteConstraints(18, 9, -1, -1));

		txtNumber.setEditable(false);
		mainPanel.add(txtNumber, new AbsoluteConstraints(18, 27, 70, -1));

		lblTitle.setFont(new java.awt.Font("Tahoma", 1, 12));
		lblTitle.setText("Título");
		mainPanel.add(lblTitle, new AbsoluteConstraints(261, 9, -1, -1));

		txtTitle.setEditable(false);
		mainPanel.add(txtTitle, new AbsoluteConstraints(261, 27, 324, -1));

		observationsPanel.setBorder(BorderFactory.createTitledBorder("Observaciones"));
		observationsPanel.setLayout(new BorderLayout());

		txtObservations.setFont(new Font("Courier", Font.PLAIN, 12));
		observationsScroll.setViewportView(txtObservations);
		observationsPanel.add(observationsScroll, BorderLayout.CENTER);

		mainPanel.add(observationsPanel, new AbsoluteConstraints(9, 315, 729, 117));

		detailsPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		detailsPanel.setLayout(new BorderLayout());

		// Empty placeholder model; UtilI.fillTable installs the real columns and rows when a
		// voucher is shown.
		detailsTable.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String [] {
			}
		));
		// Registered for mouse events so that a double click opens the selected detail in
		// editSelectedDetail.
		detailsTable.addMouseListener(this);
		tableScroll.setViewportView(detailsTable);
		detailsPanel.add(tableScroll, BorderLayout.CENTER);

		mainPanel.add(detailsPanel, new AbsoluteConstraints(9, 135, 729, 171));

		txtDate.setEditable(false);
		mainPanel.add(txtDate, new AbsoluteConstraints(108, 27, 90, -1));

		btnDate.setText("...");
		btnDate.addActionListener(this);
		mainPanel.add(btnDate, new AbsoluteConstraints(198, 27, -1, -1));

		lblDate.setFont(new java.awt.Font("Tahoma", 1, 12));
		lblDate.setText("Fecha");
		mainPanel.add(lblDate, new AbsoluteConstraints(108, 9, -1, -1));

		lblRevisionNumber.setFont(new java.awt.Font("Tahoma", 1, 12));
		lblRevisionNumber.setText("N° Revisión");
		mainPanel.add(lblRevisionNumber, new AbsoluteConstraints(603, 9, -1, -1));

		txtRevisionNumber.setEditable(false);
		mainPanel.add(txtRevisionNumber, new AbsoluteConstraints(603, 27, 72, -1));

		// Uses a mouse listener instead of an action listener so that the reviews popup can be
		// shown at the press position.
		btnRevisions.setText("...");
		btnRevisions.addMouseListener(this);
		mainPanel.add(btnRevisions, new AbsoluteConstraints(675, 27, -1, -1));

		relatedDocPanel.setBorder(BorderFactory.createTitledBorder("Doc. relacionado"));
		// The two cards are named "cardDocRelExiste" and "cardDocRelEliminado"; showVoucherData
		// switches between them by these exact names.
		relatedDocPanel.setLayout(new CardLayout());

		existingDocPanel.setLayout(new AbsoluteLayout());

		lblRelatedDate.setText("Fecha");
		existingDocPanel.add(lblRelatedDate, new AbsoluteConstraints(207, 0, -1, -1));

		lblRelatedTypeNumber.setText("Tipo y Número");
		existingDocPanel.add(lblRelatedTypeNumber, new AbsoluteConstraints(18, 0, -1, -1));

		txtRelatedDate.setEditable(false);
		existingDocPanel.add(txtRelatedDate, new AbsoluteConstraints(207, 18, 81, -1));

		txtRelatedDoc.setEditable(false);
		existingDocPanel.add(txtRelatedDoc, new AbsoluteConstraints(18, 18, 171, -1));

		btnViewRelated.setText("ver");
		btnViewRelated.addActionListener(this);
		existingDocPanel.add(btnViewRelated, new AbsoluteConstraints(639, 18, -1, -1));

		lblRelatedClient.setText("Cliente");
		existingDocPanel.add(lblRelatedClient, new AbsoluteConstraints(306, 0, -1, -1));

		txtRelatedClient.setEditable(false);
		existingDocPanel.add(txtRelatedClient, new AbsoluteConstraints(306, 18, 324, -1));

		relatedDocPanel.add(existingDocPanel, "cardDocRelExiste");

		deletedDocPanel.setLayout(new AbsoluteLayout());

		txtDeletedDoc.setEditable(false);
		deletedDocPanel.add(txtDeletedDoc, new AbsoluteConstraints(27, 18, 639, -1));

		relatedDocPanel.add(deletedDocPanel, "cardDocRelEliminado");

		mainPanel.add(relatedDocPanel, new AbsoluteConstraints(18, 54, 711, 72));

		tabbedPane.addTab("Datos Principales", mainPanel);

		moreDataTab.setLayout(new AbsoluteLayout());

		moreDataPanel.setBorder(BorderFactory.createTitledBorder(null, "Más Datos", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		moreDataPanel.setLayout(new AbsoluteLayout());

		lblStorekeeper.setText("Bodeguero");
		moreDataPanel.add(lblStorekeeper, new AbsoluteConstraints(27, 27, -1, -1));

		txtStorekeeper.setEditable(false);
		moreDataPanel.add(txtStorekeeper, new AbsoluteConstraints(135, 27, 252, -1));

		btnStorekeeper.setText("...");
		btnStorekeeper.addActionListener(this);
		moreDataPanel.add(btnStorekeeper, new AbsoluteConstraints(387, 27, -1, -1));

		txtUser.setEditable(false);
		moreDataPanel.add(txtUser, new AbsoluteConstraints(135, 54, 252, -1));

		lblUser.setText("Usuario(AG)");
		moreDataPanel.add(lblUser, new AbsoluteConstraints(27, 54, -1, -1));

		btnClearStorekeeper.setText("x");
		btnClearStorekeeper.addActionListener(this);
		moreDataPanel.add(btnClearStorekeeper, new AbsoluteConstraints(441, 27, -1, -1));

		lblRegistrationDate.setText("Fech.Registro");
		moreDataPanel.add(lblRegistrationDate, new AbsoluteConstraints(27, 81, -1, -1));

		txtRegistrationDate.setEditable(false);
		moreDataPanel.add(txtRegistrationDate, new AbsoluteConstraints(135, 81, 189, -1));

		txtLastRevisionDate.setEditable(false);
		moreDataPanel.add(txtLastRevisionDate, new AbsoluteConstraints(135, 108, 189, -1));

		lblLastRevisionDate.setText("Fech.Últ.Revisión");
		moreDataPanel.add(lblLastRevisionDate, new AbsoluteConstraints(27, 108, -1, -1));

		moreDataTab.add(moreDataPanel, new AbsoluteConstraints(126, 135, 495, 144));

		tabbedPane.addTab("Más Datos", moreDataTab);

		contentPanel.add(tabbedPane, new AbsoluteConstraints(5, 5, 756, 470));

		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 9, 1));

		btnSearch.setText("Buscar");
		btnSearch.addActionListener(this);
		buttonPanel.add(btnSearch);

		btnAnnul.setText("Anular");
		btnAnnul.addActionListener(this);
		buttonPanel.add(btnAnnul);

		btnModify.setText("Modificar");
		btnModify.addActionListener(this);
		buttonPanel.add(btnModify);

		btnSave.setText("Guardar");
		btnSave.addActionListener(this);
		buttonPanel.add(btnSave);

		btnCancel.setText("Cancelar");
		btnCancel.addActionListener(this);
		buttonPanel.add(btnCancel);

		btnPreview.setText("Preview");
		btnPreview.addActionListener(this);
		buttonPanel.add(btnPreview);

		btnPrint.setText("Imprimir");
		btnPrint.addActionListener(this);
		buttonPanel.add(btnPrint);

		// Like btnRevisions, this button opens a popup at the press position through mousePressed.
		btnMore.setText("...");
		btnMore.addMouseListener(this);
		buttonPanel.add(btnMore);

		contentPanel.add(buttonPanel, new AbsoluteConstraints(9, 486, 747, 27));

		getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 765, 513));

		// pack sizes the dialog from the content panel's absolute constraints, 765 by 513 pixels.
		pack();
	}

	/**
	 * Each branch matches exactly one component, so the order of the tests does not change the
	 * result.
	 */
	public void actionPerformed(ActionEvent evt) {
		if(evt.getSource()==btnDate) changeDate(evt);
		else if(evt.getSource()==btnViewRelated) openRelatedDocument(evt);

		else if(evt.getSource()==btnStorekeeper) chooseStorekeeper(evt);
		else if(evt.getSource()==btnClearStorekeeper) clearStorekeeper(evt);

		else if(evt.getSource()==btnSearch) searchVoucher(evt);
		else if(evt.getSource()==btnAnnul) annulVoucher(evt);
		else if(evt.getSource()==btnModify) startEdit(evt);
		else if(evt.getSource()==btnSave) saveVoucher(evt);
		else if(evt.getSource()==btnCancel) cancelEdit(evt);
		else if(evt.getSource()==btnPreview) previewVoucher(evt);
		else if(evt.getSource()==btnPrint) printVoucher(evt);
		else if(evt.getSource()==menuFixNumber) changeNumber(evt);
		else if(evt.getSource()==menuSendEmail) sendByEmail(evt);
		else if(evt.getSource()==menuValuation) showValuation(evt);
		else if(evt.getSource()==menuAddReview) addReview(evt);
		else if(evt.getSource()==menuViewReviews) showReviews(evt);
	}
	/**
	 * Only detailsTable is registered for clicks here; the button mouse listeners act in
	 * mousePressed instead.
	 */
	public void mouseClicked(MouseEvent evt) {
		if(evt.getSource()==detailsTable) editSelectedDetail(evt);
	}
	public void mouseEntered(MouseEvent evt) {	}
	public void mouseExited(MouseEvent evt) { }
	public void mousePressed(MouseEvent evt) {
		if(evt.getSource()==btnRevisions) showReviewsPopup(evt);
		else if(evt.getSource()==btnMore) showDetailsPopup(evt);
	}
	public void mouseReleased(MouseEvent evt) {	}

	/**
	 * The selection dialog is modal, so its result is ready when the constructor returns; with no
	 * selection the voucher is left unchanged. The new storekeeper id is only in memory until
	 * saveVoucher sends it.
	 */
	private void chooseStorekeeper(ActionEvent evt) {
		EmployeeSelectDialog empDlg = new EmployeeSelectDialog(this, true);
		if(empDlg.getSelectedEmployee()==null) return;
		Employee p = empDlg.getSelectedEmployee();
		voucher.storekeeperId = p.id;
		txtStorekeeper.setText(p.name);
	}
	/**
	 * Exports the voucher to a PDF named "vale_ajuste_<number>.pdf" in the work directory and then
	 * opens a mail composer with a prefilled subject. The mail gets no attachment, so the user is
	 * given the file path to attach by hand.
	 */
	private void sendByEmail(ActionEvent evt) {
		VoucherPrinter printer = new VoucherPrinter(this, null);
		printer.loadVoucher(voucher);
		try{
			printer.exportPdf(Util.getWorkDir()+
				File.separator+"vale_ajuste_"+voucher.number+".pdf");
		}catch(Exception e){ UtilI.showError(this, e); return; }
		String path = (new File(Util.getWorkDir()+File.separator+
			"vale_ajuste_"+voucher.number+".pdf")).getAbsolutePath();
		// Collapses a doubled separator left by joining the work directory and the file name. For
		// example, "C:\work\\vale_ajuste_12.pdf" becomes "C:>work>>vale_ajuste_12.pdf", then
		// "C:>work>vale_ajuste_12.pdf", then "C:\work\vale_ajuste_12.pdf".
		path = path.replace(File.separatorChar, '>');
		path = path.replace(">>", ">");
		path = path.replace('>', File.separatorChar);
		boolean pathInClipboard=true;
		try{
			// The path is quoted so that it can be pasted whole even if it contains spaces; if the
			// clipboard is unavailable, the path is shown in the message instead.
			UtilI.copyToClipboard("\""+path+"\"");
		}catch(Exception e){ pathInClipboard=false; }
		if(pathInClipboard) UtilI.showMessage(this, "UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
		else UtilI.showMessage(this, "UBICACIÓN DE ARCHIVO :\n"+path);
		UtilI.composeEmail("", "Vale de Ajuste, No. "+voucher.number, "");
		refreshButtonStates();
	}
	/**
	 * Renumbers the voucher on the server first; the text field and voucher.number change only
	 * after the service call succeeds, so the screen never shows a number the server refused.
	 */
	private void changeNumber(ActionEvent evt) {
		String sNew = JOptionPane.showInputDialog(this,
			   "Nuevo número para el vale de ajuste:");
		if(sNew==null) return;
		if(Validador.esInt(sNew, 0)==false){
			UtilI.showMessage(this, "Ingrese un _número_ para el vale de ajuste");
			return;
		}
		int newNumber=Integer.parseInt(sNew);
		if(UtilI.confirm(this, "Está seguro de modificar el número del vale de ajuste a "
			+newNumber+"?")==false) return;
		try{
			AppContext.CatalogService.updateAdjustmentNumber(AppContext.Session, voucher.number,
				(long)newNumber);
		}catch(Exception e){ UtilI.showError(this, e); return; }
		txtNumber.setText(""+newNumber);
		voucher.number = (long)newNumber;
	}
	private void showDetailsPopup(MouseEvent me) {
		detailsPopup.show(me.getComponent(), me.getX(), me.getY());
	}
	private void previewVoucher(ActionEvent evt) {
		VoucherPrinter vpr = new VoucherPrinter(this, null);
		vpr.loadVoucher(voucher);
		vpr.showPreview(true);
	}
	/**
	 * After the service annuls the voucher it is reloaded, so the new revision and state come from
	 * the server. If that reload fails, the dialog drops to mode 1 and keeps the stale voucher
	 * object.
	 */
	private void annulVoucher(ActionEvent evt) {
		if( UtilI.confirm(this,
					"Está seguro de \"ANULAR\" este Vale de Ajuste?\n" +
					"Se creará una nueva REVISIÓN pero SIN detalles."
				) == false )
		{
			return;
		}
		try{
			AppContext.CatalogService.annulAdjustment(AppContext.Session, voucher.number);
		}catch(Exception e){ UtilI.showError(this, e); return; }
		if(!loadVoucher(voucher.number)){
			UtilI.showWarning(this,"El vale se anuló, pero no se pudo volver a recuperar.");
			mode = 1;
			refreshButtonStates();
			return;
		}
		mode = 2;
		refreshButtonStates();
	}
	/**
	 * Reacts only to double clicks on a selected row. The row index is used directly as an index
	 * into voucher.details, which relies on fillDetailTable adding rows in detail order.
	 */
	private void editSelectedDetail(MouseEvent evt) {
		if(evt.getClickCount()!=2) return;
		int i = detailsTable.getSelectedRow(); if(i==-1) return;
		VoucherDetail det = (VoucherDetail)voucher.details.get(i);
		// The current mode is passed to the detail dialog; in mode 2 any result is discarded, so
		// viewing never alters the voucher.
		VoucherDetailDialog medd = new VoucherDetailDialog(
			this, true, DocumentTypes.ADJUSTMENT, det, mode);
		if(medd.getResultado()==null) return;
		if(mode==2) return;
		det = medd.getResultado();
		voucher.replaceDetail(det, i);
		reloadTable();
		refreshButtonStates();
	}
	/**
	 * Builds one row per detail in detail order, looking up the warehouse name, product code and
	 * product name for each row. On the first lookup failure it shows the error and returns before
	 * UtilI.fillTable, leaving the table as it was.
	 */
	private void fillDetailTable() {
		String[] headers=new String[]{
			"Bodega", "Movimiento",
			"Código", "Ítem", "S.Ant.Bod.",
			"S.Post.Bod.", "S.Ant.Tot.","S.Post.Tot."
		};
		// Eight widths, one per header; the arrays must change together.
		int[] columnWidths = new int[]{ 15, 10, 11, 24, 10, 10, 10, 10 };
		reutil.Informe data = new reutil.Informe(headers);
		// Columns 1 and 4 to 7 hold quantities and are marked COL_CANT, then formatted as figures.
		data.setTipoCol(1, Informe.COL_CANT);
		data.setTipoCol(4, Informe.COL_CANT);
		data.setTipoCol(5, Informe.COL_CANT);
		data.setTipoCol(6, Informe.COL_CANT);
		data.setTipoCol(7, Informe.COL_CANT);
		data.formatearCifras(new int[]{1, 4, 5, 6, 7});
		Vector dets = voucher.getDetails();
		for(int i=0; i<dets.size(); i++){
			Vector v = new Vector();
			VoucherDetail det = (VoucherDetail)dets.get(i);
			String warehouseName;
			try{
				warehouseName = AppContext.DataAccess.getWarehouseName(AppContext.Session, det.warehouseId);
			}catch(Exception e){ UtilI.showError(this, e); return; }
			v.add(warehouseName);
			v.add(det.movement);
			String productCode, productName;
			try{
				productCode = AppContext.CatalogService.getProductCode(AppContext.Session, det.productId);
				productName = AppContext.CatalogService.getProductName(AppContext.Session, det.productId);
			}catch(Exception e){ UtilI.showError(this, e); return; }
			v.add(productCode);
			v.add(productName);
			v.add(det.stockBefore);
			v.add(det.stockAfter);
			v.add(det.totalBefore);
			v.add(det.totalAfter);
			data.agregarFila(v);
		}
		UtilI.fillTable(detailsTable, columnWidths, data);
	}
	/**
	 * Set only by loadVoucher, together with voucher, and read by showVoucherData to fill the
	 * related-document card.
	 */
	private CreditNote relatedDocument;
	/**
	 * Returns false, leaving voucher and relatedDocument untouched, on a service error, an unknown
	 * number or missing access. Only on success are both fields replaced together and shown.
	 * Callers set mode themselves based on the result.
	 */
	private  boolean loadVoucher(long number) {
		AdjustmentVoucher av;
		try{
			av = AppContext.CatalogService.findAdjustment(AppContext.Session, number);
		}catch(Exception e){ UtilI.showError(this, e); return false; }
		if(av==null){
			UtilI.showWarning(this, "NO EXISTE vale de ajuste número "+number);
			return false;
		}
		boolean hasPermisoSegundaClave = false;
		// Access needs code 570 or 573, or code 571 when the voucher's date is in the current
		// month.
		if(!Permiso.ok(570) &&
			!Permiso.ok(573) &&
			(!Permiso.ok(571) || !UtilFechas.esMesActual(av.date)) &&
			!hasPermisoSegundaClave
		){
			UtilI.showWarning(this, "No tiene permiso para consultar este vale de ajuste");
			return false;
		}
		// This local shadows the field, so the field is assigned through this only after both
		// lookups succeed.
		CreditNote relatedDocument;
		try{
			relatedDocument = AppContext.CatalogService.findRelatedDocument(AppContext.Session, number);
		}catch(Exception e){ UtilI.showError(this, e); return false; }
		this.voucher = av; this.relatedDocument = relatedDocument;
		showVoucherData(); return true;
	}
	/**
	 * Re-enables every component before refilling the detail table.
	 */
	private void reloadDetails() {
		UtilI.enableComponents(this, true);
		fillDetailTable();
	}
	/**
	 * A voucher number of 0 stops after the table refresh, leaving the header fields as they were.
	 * For a state-1 voucher it returns right after the title, so related document, observations
	 * and storekeeper are not refreshed.
	 */
	private void showVoucherData() {
		reloadDetails();
		if(voucher.number==0) return;
		txtNumber.setText(""+voucher.number);
		txtDate.setText(""+voucher.date);
		// "N/A" is shown unless revisionNumber is positive.
		txtRevisionNumber.setText("N/A");
		if(voucher.revisionNumber > 0)
			txtRevisionNumber.setText(""+voucher.revisionNumber);
		if(voucher.storekeeperName != null)
			txtUser.setText(voucher.storekeeperName);
		txtRegistrationDate.setText(""+voucher.registrationDate);
		txtLastRevisionDate.setText(""+voucher.lastRevisionDate);

		if(voucher.state==1){
			txtTitle.setText("*** N U L O ***");
			return;
		}else if(voucher.deletedDocText.length()!=0){
			((CardLayout)relatedDocPanel.getLayout()).
				show(relatedDocPanel, "cardDocRelEliminado");
			txtDeletedDoc.setText(voucher.deletedDocText);
		}else{
			((CardLayout)relatedDocPanel.getLayout()).
				show(relatedDocPanel, "cardDocRelExiste");
			if(relatedDocument!=null){
				txtRelatedDoc.setText(
					DocumentTypes.nameOf(relatedDocument.documentType)+
					" N°"+relatedDocument.number);
				txtRelatedDate.setText(""+relatedDocument.date);
				// A clientId of 0 shows the null marker in the client field unless the related
				// document type is NONE, in which case the field is left as it was.
				if(relatedDocument.clientId!=0){
					String clientCode;
					try{
						clientCode = AppContext.DataAccess.getClientName(AppContext.Session,
							relatedDocument.clientId);
					}catch(Exception e){ UtilI.showError(this, e); return; }
					txtRelatedClient.setText(clientCode);
				}else if(relatedDocument.documentType!=DocumentTypes.NONE){
					txtRelatedClient.setText("***  N U L O  ***");
				}
			}
		}
		txtTitle.setText(voucher.title);
		txtObservations.setText(Util.toDisplayText(voucher.observations));
		// A failed lookup of the employee name returns before the table is refilled.
		String storeKeeperName;
		try{
			storeKeeperName = AppContext.DataAccess.
				getEmployeeName(AppContext.Session, voucher.storekeeperId);
		}catch(Exception e){ UtilI.showError(this, e); return; }
		txtStorekeeper.setText(storeKeeperName);
		fillDetailTable();
	}
	private void reloadTable() {
		fillDetailTable();
	}

	/**
	 * The chosen date changes only the in-memory voucher; nothing is sent until saveVoucher.
	 */
	private void changeDate(ActionEvent evt) {
		VObtFecha dpd = new VObtFecha(this, true, voucher.date);
		if(dpd.get()==null) return;
		voucher.date = dpd.get();
		txtDate.setText(""+voucher.date);
	}
	/**
	 * commitEdits runs first so that any pending field edit reaches the components before they are
	 * read. An empty title blocks the save. On a service error the dialog stays in mode 4, so the
	 * user can correct the input and retry.
	 */
	private void saveVoucher(ActionEvent evt) {
		UtilI.commitEdits(this);
		if(txtTitle.getText().length()==0){
			UtilI.showWarning(this, "Debe indicar un TÍTULO.");
			return;
		}
		voucher.title = txtTitle.getText();
		// Observations are stored through Util.formatear and shown back through Util.toDisplayText
		// in showVoucherData.
		voucher.observations=Util.formatear(txtObservations.getText());
		try{
			AppContext.CatalogService.saveAdjustment(AppContext.Session, voucher);
		}catch(Exception e){ UtilI.showError(this, e); return; }
		mode = 2;
		refreshButtonStates();
	}
	/**
	 * Discards unsaved edits by reloading the voucher from the server; mode returns to 2 whatever
	 * the reload result.
	 */
	private void cancelEdit(ActionEvent evt) {
		loadVoucher(voucher.number);
		mode = 2;
		refreshButtonStates();
	}
	/**
	 * Only switches the mode; which fields become editable is decided entirely by
	 * refreshButtonStates.
	 */
	private void startEdit(ActionEvent evt) {
		mode = 4;
		refreshButtonStates();
	}
	private void printVoucher(ActionEvent evt) {
		VoucherPrinter vp = new VoucherPrinter(this, null);
		vp.loadVoucher(voucher);
		vp.printDocument();		
	}
	/**
	 * Cancelling the prompt, invalid input or a failed load leave mode and voucher unchanged. Only
	 * a successful load moves to mode 2.
	 */
	private void searchVoucher(ActionEvent evt) {
		if(UtilI.versionEvaluacion){
			UtilI.showMessage(this, "En versión de evaluación no puede revisar vale de ajuste");
			return;
		}
		String sNumber = JOptionPane.showInputDialog(this,
		                   "Ingrese el número del vale de ajuste:");
		if(sNumber==null) return;
		if(Validador.esInt(sNumber, 1)==false){
			UtilI.showWarning(this, "Ingrese un número correcto.");
			return;
		}
		if(loadVoucher(Integer.parseInt(sNumber))==false) return;
		mode = 2;
		refreshButtonStates();
	}
	private void showReviewsPopup(MouseEvent me) {
		reviewsPopup.show(me.getComponent(), me.getX(), me.getY());
	}
	/**
	 * The detail dialog is modal with the flag set to true for adding a revision; once it closes,
	 * the voucher is reloaded so the new revision number and details appear.
	 */
	private void addReview(ActionEvent evt) {
		new AdjustmentVoucherDetailDialog(this, true, voucher, true);
		loadVoucher(voucher.number);
		refreshButtonStates();
	}
	/**
	 * Same dialog with the flag set to false, followed by the same reload and refresh.
	 */
	private void showReviews(ActionEvent evt) {
		new AdjustmentVoucherDetailDialog(this, true, voucher, false);
		loadVoucher(voucher.number);
		refreshButtonStates();
	}
	/**
	 * Checks the ids in a fixed order: production order, inventory count, credit note, then
	 * detail. The first non-zero id wins, and with all four at zero nothing opens.
	 */
	private void openRelatedDocument(ActionEvent evt) {
		if(voucher.orderId!=0)
			new ProductionOrderDialog(this, false, voucher.orderId);
		else if(voucher.countId!=0)
			new InventoryCountDialog(this, false, voucher.countId);
		else if(voucher.creditNoteId!=0)
			InvoiceHelper.openDocumentById(this, false, voucher.creditNoteId);
		else if(voucher.detailId!=0)
			InvoiceHelper.openDetailById(this, false, voucher.detailId);
	}
	/**
	 * Refreshing after the id is cleared disables the "x" button, whose enabled state depends on
	 * storekeeperId being non-zero.
	 */
	private void clearStorekeeper(ActionEvent evt) {
		voucher.storekeeperId=0;
		txtStorekeeper.setText("");
		refreshButtonStates();
	}
	/**
	 * Values the voucher's details at current cost. Product ids are collected in detail order and
	 * the returned costs are matched back to details by index. The loop runs over costs.size(), so
	 * the report has as many lines as costs returned.
	 */
	private void showValuation(ActionEvent evt) {
		reutil.Informe data = new reutil.Informe(
			"Vale Ajuste N°"+voucher.number+" valorizado a costo actual."
		);
		Vector items = new Vector();// java.lang.Integer product ids
		for(int i=0; i<voucher.details.size(); i++)
			items.add(Integer.valueOf(((VoucherDetail)voucher.details.get(i)).productId));
		Vector costs;// BigDecimal
		try{
			costs = AppContext.CatalogService.getCurrentCosts(AppContext.Session, items);
		}catch(Exception e){ UtilI.showError(this, e); return; }
		System.out.println(""+costs.size());
		Invoice inv = new Invoice();
		inv.documentType = DocumentTypes.VALUATION;
		// The invoice total starts at zero, and each line added through addLine feeds
		// inv.getTotal, which is used for both the total row and the footer.
		inv.totals.amount = BigDecimal.ZERO;
		for(int i=0; i<costs.size(); i++){
			// Each line comes from its detail, with the unit cost replaced by the current cost at
			// the same index.
			DocumentLine dl = ((VoucherDetail)voucher.details.get(i)).toDocumentLine();
			dl.unitCost = (BigDecimal)costs.get(i);
			inv.addLine(dl);
			try{
				dl.code = AppContext.CatalogService.getProductCode(AppContext.Session, dl.productId);
				dl.description = AppContext.CatalogService.getProductName(AppContext.Session, dl.productId);
			}catch(Exception e){ UtilI.showError(this, e); return; }

			data.agregarComoFila(new Object[]{
				dl.quantity,
				dl.code,
				dl.description,
				dl.unitCost,
				dl.total
			});
		}
		// The total is added as a formatted figure; the raw value of inv.getTotal goes into the
		// table dialog's footer text.
		data.agregarTotal("Total $", Util.getCifraConPuntos(inv.getTotal()));
		data.setTitulosColumnas(new String[]{"Cantidad", "Código", "Descripción",
			"Costo Unit.", "Total"});
		// Columns 0, 3 and 4 (quantity, unit cost, total) are formatted as figures, matching the
		// five widths passed to VInfoTabla.
		data.formatearCifras(new int[]{0,3,4});
		new VInfoTabla(this, true, data.getTitulo(), data.getTitulo(),
			"Total $ "+inv.getTotal(), true, data,
			new int[]{11,13,56,10,10});
	}

	//ViewData
	private int mode;// 1 = new, 2 = viewing, 4 = editing
	/**
	 * The voucher on screen; loadVoucher replaces it whole, while edits in mode 4 change it in
	 * place until saveVoucher sends it.
	 */
	private AdjustmentVoucher voucher;


	//components
	private JButton btnAnnul;
	private JButton btnStorekeeper;
	private JButton btnSearch;
	private JButton btnCancel;
	private JButton btnDate;
	private JButton btnSave;
	private JButton btnPrint;
	private JButton btnMore;
	private JButton btnModify;
	private JButton btnPreview;
	private JButton btnClearStorekeeper;
	private JButton btnRevisions;
	private JButton btnViewRelated;

	private JLabel lblNumber;
	private JLabel lblLastRevisionDate;
	private JLabel lblTitle;
	private JLabel lblDate;
	private JLabel lblRelatedDate;
	private JLabel lblRegistrationDate;
	private JLabel lblUser;
	private JLabel lblRelatedTypeNumber;
	private JLabel lblRelatedClient;
	private JLabel lblRevisionNumber;

	private JPanel mainPanel;
	private JPanel observationsPanel;
	private JPanel contentPanel;
	private JPanel detailsPanel;
	private JPanel buttonPanel;
	private JPanel deletedDocPanel;
	private JPanel existingDocPanel;

	private JScrollPane observationsScroll;

	private JTabbedPane tabbedPane;
	private JLabel lblStorekeeper;
	private JMenuItem menuAddReview;
	private JMenuItem menuSendEmail;
	private JMenuItem menuFixNumber;
	private JMenuItem menuViewReviews;
	private JMenuItem menuValuation;
	private JPanel moreDataPanel;
	private JPanel relatedDocPanel;
	private JPanel moreDataTab;
	private JPopupMenu detailsPopup;
	private JPopupMenu reviewsPopup;
	private JScrollPane tableScroll;
	private JTable detailsTable;
	private JTextField txtStorekeeper;
	private JTextField txtRelatedClient;
	private JTextArea txtObservations;
	private JTextField txtDeletedDoc;
	private JTextField txtRegistrationDate;
	private JTextField txtLastRevisionDate;
	private JTextField txtRelatedDate;
	private JTextField txtDate;
	private JTextField txtRelatedDoc;
	private JTextField txtRevisionNumber;
	private JTextField txtNumber;
	private JTextField txtTitle;
	private JTextField txtUser;

}
