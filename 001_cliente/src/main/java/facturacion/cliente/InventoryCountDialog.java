/*
 * Shows one inventory count and its detail rows in a Swing dialog, and lets the user look it up,
 * edit, annul, renumber, delete, preview, print or mail it through AppContext.CatalogService and
 * AppContext.DataAccess. The integer field mode drives the screen: 1 for a fresh empty count, 2
 * for a loaded count being viewed, and 4 while editing. Every change of mode or of the count is
 * followed by updateButtons, which re-derives which controls are live. Only loadCount replaces the
 * shown count: it fetches the count, checks permissions, fetches the related voucher, then has
 * showCount clear the fields and refill them. actionPerformed, mouseClicked and mousePressed
 * compare the event source with the component fields and pass the event to a private handler.
 */
package facturacion.cliente;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DetalleToma;
import facturacion.ent.Employee;
import facturacion.ent.InventoryCount;
import reutil.UtilFechas;
import reutil.VObtFecha;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Diálogo para Manejar una Toma de Inv.
 */
public class InventoryCountDialog extends javax.swing.JDialog implements ActionListener, MouseListener {

	/** objeto que lo abrió */
	private Window owner;

	/* modos */
	private int mode;

	/** obj entidad */
	private InventoryCount count;
	/**
	 * Adjustment voucher fetched in loadCount from the count's number, just before count itself is
	 * replaced, so the two change together and a failed fetch leaves both as they were; its number
	 * fills relatedDocField and viewRelated opens it.
	 */
	private CreditNote voucher;

	/**
	 * Constructor principal.
	 */
	public InventoryCountDialog(JFrame owner, boolean modal) {
		// Opened from a frame, the dialog starts with a blank count in mode 1; -1 tells initialize
		// to build that count instead of loading one.
		super(owner, modal);
		// Kept so that deleteCount can also close an opening AdjustmentVoucherDialog.
		this.owner = owner;
		initialize(-1);
	}

	/**
	 * Constructor de llamada.
	 */
	public InventoryCountDialog(JDialog owner, boolean modal, long id) {
		// Opened from another dialog with a count number; if that count cannot be loaded or may
		// not be viewed, the dialog disposes itself without being shown.
		super(owner, modal);
		this.owner = owner;
		initialize(id);
	}

	/**
	 * Establece los valores iniciales.
	 */
	private void initialize(long id) {
		// buildUi must run first, because the selection listener and loadCount both write into
		// components it creates.
		buildUi();
		detailTable.getSelectionModel().addListSelectionListener(new InventoryCountSelectionListener(this));

		// A user holding none of the three permissions is turned away before anything is fetched;
		// loadCount then applies a per-count check on the date.
		if (Permiso.ok(504) == false
				&& Permiso.ok(518) == false
				&& Permiso.ok(519) == false) {
			UtilI.showWarning(this, "NO TIENE PERMISO para consultar tomas de inventario");
			setVisible(false);
			dispose();
			return;
		}

		if (id == -1) {
			// With -1, loadCount only builds a blank count and returns false, so its result is
			// ignored on this path.
			loadCount(-1);
			mode = 1;
			updateButtons();
		} else {
			// On failure loadCount has already shown its own warning or error, so the dialog just
			// closes.
			if (!loadCount(id)) {
				dispose();
				return;
			}
			mode = 2;
			updateButtons();
		}

		// Mode and buttons are set before this call, so the dialog is shown with controls that
		// already match the mode.
		UtilI.showWindow(this);

	} // fin initialize

	/**
	 * Define qué buttons se activan dado un modo.
	 */
	final void updateButtons() {
		// Derives each control's enabled or editable state from mode and the current count. Mode 2
		// enables the document actions. Mode 4 enables only Guardar, Cancelar, the date and keeper
		// pickers, the title and notes fields and the related-document button. Mode 1 leaves only
		// Buscar. The tests on count.details and count.revision come after mode == 2 in an &&
		// chain, so they are evaluated only for a loaded count.
		searchButton.setEnabled(mode == 2 || mode == 1);
		editButton.setEnabled(mode == 2);
		annulButton.setEnabled(mode == 2);
		// Deletion is offered only for a count with exactly one detail row.
		deleteButton.setEnabled(mode == 2 && count.details.size() == 1);
		saveButton.setEnabled(mode == 4);
		cancelButton.setEnabled(mode == 4);
		previewButton.setEnabled(mode == 2);
		printButton.setEnabled(mode == 2);
		warehouseButton.setEnabled(mode == 4);
		revisionButton.setEnabled(mode == 2);
		addReviewItem.setEnabled(mode == 2);
		viewReviewsItem.setEnabled(mode == 2 && count.revision > 0);
		viewRelatedButton.setEnabled(mode == 2 || mode == 4);
		titleField.setEditable(mode == 4);
		notesArea.setEditable(mode == 4);
		moreButton.setEnabled(mode == 2);
		fixNumberItem.setEnabled(mode == 2);
		sendEmailItem.setEnabled(mode == 2);
		keeperButton.setEnabled(mode == 4);
		// The clear button is live only while editing and only when a keeper is set; chooseKeeper
		// and clearKeeper call this method again, so the button follows the change.
		clearKeeperButton.setEnabled(mode == 4 && count.keeperId != 0);

		// Extra restriction in view mode: without 504, renumbering, adding a review and annulling
		// stay off unless the user holds 518 and the count is dated in the current month. Example:
		// a user holding only 519 can open a count from a past month, but these three actions are
		// disabled.
		if (mode == 2 && Permiso.ok(504) == false
				&& (Permiso.ok(518) == false || UtilFechas.esMesActual(count.fecha) == false)) {
			fixNumberItem.setEnabled(false);
			addReviewItem.setEnabled(false);
			annulButton.setEnabled(false);
		}

	}

	/**
	 * Descripción de la Interfaz UI.
	 */
	private void buildUi() {
		// Builds the widget tree with absolute positions. The buttons, the menu items, the title
		// field and the detail table register this dialog itself as their listener, so their
		// events arrive in actionPerformed, mouseClicked or mousePressed.
		documentMenu = new javax.swing.JPopupMenu();
		fixNumberItem = new javax.swing.JMenuItem();
		sendEmailItem = new javax.swing.JMenuItem();
		reviewMenu = new javax.swing.JPopupMenu();
		addReviewItem = new javax.swing.JMenuItem();
		viewReviewsItem = new javax.swing.JMenuItem();
		contentPanel = new javax.swing.JPanel();
		tabbedPane = new javax.swing.JTabbedPane();
		mainPanel = new javax.swing.JPanel();
		dateField = new javax.swing.JTextField();
		dateLabel = new javax.swing.JLabel();
		titleLabel = new javax.swing.JLabel();
		titleField = new javax.swing.JTextField();
		numberLabel = new javax.swing.JLabel();
		numberField = new javax.swing.JTextField();
		warehouseButton = new javax.swing.JButton();
		detailsPanel = new javax.swing.JPanel();
		tableScroll = new javax.swing.JScrollPane();
		detailTable = new javax.swing.JTable();
		notesPanel = new javax.swing.JPanel();
		notesScroll = new javax.swing.JScrollPane();
		notesArea = new javax.swing.JTextArea();
		reviewNumberLabel = new javax.swing.JLabel();
		reviewNumberField = new javax.swing.JTextField();
		revisionButton = new javax.swing.JButton();
		relatedDocPanel = new javax.swing.JPanel();
		relatedDocField = new javax.swing.JTextField();
		viewRelatedButton = new javax.swing.JButton();
		moreDataPanel = new javax.swing.JPanel();
		extraDataPanel = new javax.swing.JPanel();
		keeperLabel = new javax.swing.JLabel();
		keeperField = new javax.swing.JTextField();
		keeperButton = new javax.swing.JButton();
		userLabel = new javax.swing.JLabel();
		userField = new javax.swing.JTextField();
		clearKeeperButton = new javax.swing.JButton();
		registrationDateLabel = new javax.swing.JLabel();
		registrationDateField = new javax.swing.JTextField();
		lastReviewDateField = new javax.swing.JTextField();
		lastReviewDateLabel = new javax.swing.JLabel();
		buttonPanel = new javax.swing.JPanel();
		searchButton = new javax.swing.JButton();
		editButton = new javax.swing.JButton();
		annulButton = new javax.swing.JButton();
		deleteButton = new javax.swing.JButton();
		saveButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		previewButton = new javax.swing.JButton();
		printButton = new javax.swing.JButton();
		moreButton = new javax.swing.JButton();

		fixNumberItem.setText("Corregir el número del documento");
		fixNumberItem.addActionListener(this);
		documentMenu.add(fixNumberItem);

		sendEmailItem.setText("Enviar por E-mail");
		sendEmailItem.addActionListener(this);
		documentMenu.add(sendEmailItem);

		addReviewItem.setText("Agregar Revisión(de detalles del vale)");
		addReviewItem.addActionListener(this);
		reviewMenu.add(addReviewItem);

		viewReviewsItem.setText("Ver Revisiones");
		viewReviewsItem.addActionListener(this);
		reviewMenu.add(viewReviewsItem);

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Toma de Inventario");
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		dateField.setEditable(false);
		mainPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, 81, -1));

		dateLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		dateLabel.setText("Fecha");
		mainPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 9, -1, -1));

		titleLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		titleLabel.setText("Título");
		mainPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 9, -1, -1));

		titleField.setEditable(false);
		titleField.addActionListener(this);
		mainPanel.add(titleField, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 27, 333, -1));

		numberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		numberLabel.setText("Número");
		mainPanel.add(numberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

		numberField.setEditable(false);
		numberField.setToolTipText("Número correlativo que se obtiene automáticamente");
		mainPanel.add(numberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 72, -1));

		warehouseButton.setText("...");
		warehouseButton.addActionListener(this);
		mainPanel.add(warehouseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(189, 27, -1, -1));

		detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		detailsPanel.setLayout(new java.awt.BorderLayout());

		// The table starts with an empty model; fillTable later fills it through UtilI.fillTable.
		detailTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][]{}, new String[]{ }));
		detailTable.addMouseListener(this);
		tableScroll.setViewportView(detailTable);

		detailsPanel.add(tableScroll, java.awt.BorderLayout.CENTER);

		mainPanel.add(detailsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 135, 720, 198));

		notesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Observaciones"));
		notesPanel.setLayout(new java.awt.BorderLayout());

		notesArea.setColumns(20);
		notesArea.setRows(3);
		notesScroll.setViewportView(notesArea);

		notesPanel.add(notesScroll, java.awt.BorderLayout.CENTER);

		mainPanel.add(notesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 342, 720, 99));

		reviewNumberLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
		reviewNumberLabel.setText("N° Revisión");
		mainPanel.add(reviewNumberLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 9, -1, -1));

		reviewNumberField.setEditable(false);
		mainPanel.add(reviewNumberField, new org.netbeans.lib.awtextra.AbsoluteConstraints(603, 27, 72, -1));

		revisionButton.setText("...");
		// The revision button and the trailing '...' button use a mouse listener instead of an
		// action listener, because their popup menus are placed at the pointer coordinates carried
		// by the MouseEvent.
		revisionButton.addMouseListener(this);
		mainPanel.add(revisionButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(675, 27, -1, -1));

		relatedDocPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Doc. relacionado"));
		relatedDocPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		relatedDocField.setEditable(false);
		relatedDocPanel.add(relatedDocField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 243, -1));

		viewRelatedButton.setText("ver");
		viewRelatedButton.addActionListener(this);
		relatedDocPanel.add(viewRelatedButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(270, 27, -1, -1));

		mainPanel.add(relatedDocPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, 333, 63));

		tabbedPane.addTab("Datos Principales", mainPanel);

		moreDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		extraDataPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Más Datos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		extraDataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		keeperLabel.setText("Bodeguero");
		extraDataPanel.add(keeperLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

		keeperField.setEditable(false);
		extraDataPanel.add(keeperField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 252, -1));

		keeperButton.setText("...");
		keeperButton.addActionListener(this);
		extraDataPanel.add(keeperButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 36, -1, -1));

		userLabel.setText("Usuario(AG)");
		extraDataPanel.add(userLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

		userField.setEditable(false);
		extraDataPanel.add(userField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 252, -1));

		clearKeeperButton.setText("x");
		clearKeeperButton.addActionListener(this);
		extraDataPanel.add(clearKeeperButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(441, 36, -1, -1));

		registrationDateLabel.setText("Fech.Registro");
		extraDataPanel.add(registrationDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 90, -1, -1));

		registrationDateField.setEditable(false);
		extraDataPanel.add(registrationDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 189, -1));

		lastReviewDateField.setEditable(false);
		extraDataPanel.add(lastReviewDateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 189, -1));

		lastReviewDateLabel.setText("Fech.Últ.Revisión");
		extraDataPanel.add(lastReviewDateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));

		moreDataPanel.add(extraDataPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 144, 495, 153));

		tabbedPane.addTab("Más Datos", moreDataPanel);

		contentPanel.add(tabbedPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 747, 477));

		searchButton.setText("Buscar");
		searchButton.addActionListener(this);
		buttonPanel.add(searchButton);

		editButton.setText("Modificar");
		editButton.addActionListener(this);
		buttonPanel.add(editButton);

		annulButton.setText("Anular");
		annulButton.addActionListener(this);
		buttonPanel.add(annulButton);

		deleteButton.setText("Eliminar");
		deleteButton.addActionListener(this);
		buttonPanel.add(deleteButton);

		saveButton.setText("Guardar");
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		previewButton.setText("Preview");
		previewButton.addActionListener(this);
		buttonPanel.add(previewButton);

		printButton.setText("Imprimir");
		printButton.addActionListener(this);
		buttonPanel.add(printButton);

		moreButton.setText("...");
		moreButton.addMouseListener(this);
		buttonPanel.add(moreButton);

		contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 486, 747, 36));

		getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 747, 522));

		pack();
	}

	// manejadores
	@Override
	public void actionPerformed(ActionEvent e) {
		// Enter in the title field reaches save just as Guardar does, and Cancelar reloads the
		// count instead of closing the dialog.
		if (e.getSource() == titleField)
			saveFromField(e);
		else if (e.getSource() == warehouseButton)
			chooseWarehouse(e);
		else if (e.getSource() == viewRelatedButton)
			viewRelated(e);
		else if (e.getSource() == keeperButton)
			chooseKeeper(e);
		else if (e.getSource() == clearKeeperButton)
			clearKeeper(e);
		else if (e.getSource() == searchButton)
			searchCount(e);
		else if (e.getSource() == editButton)
			startEdit(e);
		else if (e.getSource() == annulButton)
			annulCount(e);
		else if (e.getSource() == deleteButton)
			deleteCount(e);
		else if (e.getSource() == saveButton)
			saveFromButton(e);
		else if (e.getSource() == cancelButton)
			reloadCount(e);
		else if (e.getSource() == previewButton)
			preview(e);
		else if (e.getSource() == printButton)
			printCount(e);
		else if (e.getSource() == fixNumberItem)
			fixNumber(e);
		else if (e.getSource() == sendEmailItem)
			sendByEmail(e);
		else if (e.getSource() == addReviewItem)
			addReview(e);
		else if (e.getSource() == viewReviewsItem)
			viewReviews(e);
	}

	/**
	 * Only clicks on the detail table are handled; openDetail then ignores anything but a
	 * double-click.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == detailTable)
			openDetail(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Popups open on press, at the point where the button was pressed.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// mostrar menús
		if (e.getSource() == revisionButton)
			showReviewMenu(e);
		else if (e.getSource() == moreButton)
			showDocumentMenu(e);

	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Annuls on the server after confirmation, then reloads the count so the new revision, which
	 * the prompt says has no details, is displayed.
	 */
	private void annulCount(ActionEvent e) {
		if (UtilI.confirm(this,
				"Está seguro de \"ANULAR\" esta toma de inventario?\nSe creará una nueva REVISIÓN pero SIN detalles.") == false)
			return;
		try {
			AppContext.CatalogService.annulInventoryCount(AppContext.Session, count.number);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// If the reload fails, the dialog drops to mode 1, where only Buscar stays usable, so no
		// action runs against stale data.
		if (!loadCount(count.number)) {
			UtilI.showWarning(this, "La toma de inventario se anuló, pero no se pudo volver a recuperar.");
			mode = 1;
			updateButtons();
			return;
		}
		mode = 2;
		updateButtons();
	}

	// mostrar un selector de calendario
	private void chooseWarehouse(ActionEvent e) {
		// Opens VObtFecha seeded with count.fecha and writes the chosen date into the count and
		// the date field; nothing is stored on the server until save runs. A null result keeps the
		// old date.
		VObtFecha dialog = new VObtFecha(this, true, count.fecha);
		if (dialog.get() == null)
			return;
		count.fecha = dialog.get();
		dateField.setText("" + count.fecha);
	}

	/** Editar detalle. */
	private void openDetail(MouseEvent e) {
		// Only a double-click on a selected row opens a detail. The view row number is used
		// directly as the index into count.details, so rows must stay in the order fillTable wrote
		// them.
		if (e.getClickCount() != 2)
			return;
		int row = detailTable.getSelectedRow();
		if (row == -1)
			return;
		DetalleToma d = (DetalleToma) count.details.get(row);
		new StockDetailDialog(this, true, d, 2);
	}

	/**
	 * Enter in the title field; save itself refuses to run outside edit mode.
	 */
	private void saveFromField(ActionEvent e) {
		save();
	}

	// llena tabla de detalles
	private void fillTable() {
		// Builds the six-column table from count.getDetails(), asking the server for the warehouse
		// name and the product code and name of every row. A failed lookup shows the error and
		// returns before UtilI.fillTable, so the table is not refilled.
		Vector v = count.getDetails();
		String label[] = {" ", "Bodega", "Stock", "Código", "Producto", "sc"};
		Object datos[][] = new Object[v.size()][6]; // 6 es inamovible
		for (int i = 0; i < v.size(); i++) {
			DetalleToma d = (DetalleToma) v.get(i);
			// The row label is the 1-based position, e.g. index 0 becomes "1.-".
			datos[i][0] = (i + 1) + ".-";
			String wh = "";
			try {
				wh = AppContext.DataAccess.getWarehouseName(AppContext.Session, d.warehouseId);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
			datos[i][1] = wh;
			datos[i][2] = d.stock;
			String code;
			String name;
			try {
				code = AppContext.CatalogService.getProductCode(AppContext.Session, d.productId);
				name = AppContext.CatalogService.getProductName(AppContext.Session, d.productId);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				return;
			}
			datos[i][3] = code;
			datos[i][4] = name;
			datos[i][5] = "";
			// The sc column shows the entry count only when a detail has more than one entry; e.g.
			// 3 entries show 3, and a single entry leaves the cell blank.
			if (d.entries.size() > 1) {
				datos[i][5] = d.entries.size();
			}
		} // fin for

		// reporte
		Informe rep = new Informe(label);
		// Indices 2 and 5 must match the Stock and sc positions in label.
		rep.setTipoCol(2, Informe.COL_CANT);
		rep.formatearCifras(new int[]{
					2,
					5
				});
		rep.setDatos(datos);
		// One width per column, in the same order as label; the array must keep six entries to
		// match datos.
		int w[] = new int[]{
			6,
			20,
			11,
			13,
			44,
			6
		};
		UtilI.fillTable(detailTable, w, rep);
	}

	/**
	 * INICIALIZACIÓN SECUNDARIA.
	 */
	private boolean loadCount(long id) {
		// construir para ingreso
		if (id == -1) {
			// Id -1 builds a blank count for entry and clears the view. It returns false even
			// though nothing failed, so its result must not be read as an error on this path.
			count = new InventoryCount();
			refreshView();
			return false;
		}
		// cargar una toma
		InventoryCount ct = null;
		try {
			// Otherwise the count is fetched, then checked for existence and permission, then its
			// voucher is fetched. Each failure reports to the user and returns false before count
			// is touched, so the previous count stays shown.
			ct = AppContext.CatalogService.getInventoryCount(AppContext.Session, id);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return false;
		}
		if (ct == null) {
			UtilI.showWarning(this, "NO EXISTE Toma de Inventario N°" + id);
			return false;
		}
		// verificar permiso
		boolean yes = false;
		// si puede ver todos
		if (Permiso.ok(504) || Permiso.ok(519))
			yes = true;
		// si puede la de este periodo
		else if (Permiso.ok(518) && UtilFechas.esMesActual(ct.fecha))
			yes = true;
		// Any count may be viewed with 504 or 519; with 518 only a count dated in the current
		// month may be viewed. E.g. 518 alone and a count from last month are refused.
		if (yes == false) {
			UtilI.showWarning(this, "NO TIENE PERMISO para consultar esta toma de inventario");
			return false;
		}
		// obtener el vale para esta revisión
		try {
			voucher = AppContext.CatalogService.getVoucher(AppContext.Session, ct.number);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return false;
		}
		// reasignar datos
		count = ct;
		// Only at this point is count replaced and the whole view redrawn.
		showCount();
		return true;
	}

	/* empaquetador de refreshing */
	private void refreshView() {
		// Calls UtilI.clearFields and then rebuilds the detail table from count; used both for a
		// blank count and at the start of showCount.
		UtilI.clearFields(this, true);
		fillTable();
	}

	/* mostrar información */
	private void showCount() {
		// actualizar
		refreshView();
		// campos
		numberField.setText("" + count.number);
		// The number and the three dates are filled for every count, annulled or not.
		dateField.setText("" + count.fecha);
		registrationDateField.setText("" + count.registrationDate);
		lastReviewDateField.setText("" + count.lastRevisionDate);
		// si nula
		if (count.annulled == 1) {
			// An annulled count shows only the marker title; revision, user, notes, related
			// document and keeper keep the state refreshView left them in.
			titleField.setText("***  N U L A  ***");
			return;
		}
		// caso contrario.
		reviewNumberField.setText("N/A");
		if (count.revision > 0)
			reviewNumberField.setText("" + count.revision);
		// mostrar el usuario
		if (count.userName != null) {
			userField.setText(count.userName);
		}
		titleField.setText(count.title);
		notesArea.setText(Util.toDisplayText(count.notes));
		// voucher was fetched in the same loadCount call, so it belongs to this count.
		relatedDocField.setText("VALE DE AJUSTE N°" + voucher.number);
		// encargado
		if (count.keeperId != 0) {
			// A keeper id of 0 means no keeper and leaves the field empty. If the name lookup
			// fails, the whole dialog closes, not just this field.
			String s = "";
			try {
				s = AppContext.DataAccess.getEmployeeName(AppContext.Session, count.keeperId);
			} catch (Exception ex) {
				UtilI.showError(this, ex);
				setVisible(false);
				dispose();
				return;
			}
			keeperField.setText(s);
		}

	} // fin de información

	private void saveFromButton(ActionEvent e) {
		save();
	}

	/** Salvar revisiones. */
	private void save() {
		// Runs only while Guardar is enabled, that is in mode 4; this also keeps Enter in the
		// title field from saving outside edit mode.
		if (saveButton.isEnabled() == false)
			return;
		UtilI.commitEdits(this);
		// validar
		if (titleField.getText().length() == 0) {
			UtilI.showWarning(this, "Debe indicar un Título.");
			titleField.requestFocus();
			return;
		}
		// tomar estos datos
		count.title = titleField.getText();
		// Only title and notes are read from the form here; the date and keeper were already
		// written into count by their pickers.
		count.notes = Util.formatear(notesArea.getText());
		//guardar
		try {
			// On a server error the dialog stays in mode 4, so the user can retry or cancel.
			AppContext.CatalogService.saveTomaInventario(AppContext.Session, count);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		//notificar
		mode = 2;
		// The count is not reloaded after saving, so the fields keep what was typed.
		updateButtons();
	}

	/** Recargar toma de inventario actual. */
	private void reloadCount(ActionEvent e) {
		// Cancelar discards in-memory changes to the date and keeper by reloading the count from
		// the server; if the reload fails, mode stays 4.
		if (loadCount(count.number) == false)
			return;
		mode = 2;
		updateButtons();
	}

	// cargar datos específicos para buscar
	private void searchCount(ActionEvent e) {
		// Cancel returns null and leaves everything as it was.
		String num = JOptionPane.showInputDialog(this, "Ingrese el Número de la Toma de Inventario:");
		if (num == null) // cancelar
			return;
		// validar número
		if (Validador.esInt(num, 1) == false) {
			UtilI.showWarning(this, "Ingrese un número correcto.");
			return;
		}
		int n = Integer.parseInt(num);
		// A failed load leaves the previous count and mode unchanged.
		if (loadCount(n) == false) {
			UtilI.showWarning(this, "No existe Toma de Inventario N°" + n + ".");
			return;
		}
		// cambiar
		mode = 2;
		updateButtons();
	}

	/** Intentar editar. */
	private void startEdit(ActionEvent e) {
		// Switches to edit mode without contacting the server; changes stay local until save.
		mode = 4;
		updateButtons();
	}

	/** Pintar menú. */
	private void showReviewMenu(MouseEvent e) {
		reviewMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	/** Escoger encargado */
	private void chooseKeeper(ActionEvent e) {
		// invocar el diálogo
		EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true);
		// obtener
		Employee e2 = dialog.getSelectedEmployee();
		// A null selection means the picker was closed without a choice. The keeper is stored only
		// in the in-memory count until Guardar.
		if (e2 == null) // cancelar
			return;
		count.keeperId = e2.id;
		keeperField.setText(e2.name);
		// Runs again so the clear button becomes enabled now that a keeper is set.
		updateButtons();
	}

	// limpiar encargado
	private void clearKeeper(ActionEvent e) {
		// 0 is the no-keeper value tested by updateButtons and showCount; like the picker, this
		// changes only the in-memory count.
		count.keeperId = 0;
		keeperField.setText("");
		updateButtons();
	}

	/** Corregir número. */
	private void fixNumber(ActionEvent e) {
		// Renumbers the shown count on the server; Cancel (null) aborts.
		String num = JOptionPane.showInputDialog(this, "Nuevo número para el documento:");
		if (num == null) // cancelar
			return;
		// validar número
		if (Validador.esInt(num, 0) == false) {
			UtilI.showMessage(this, "Ingrese un _número_ para el documento");
			return;
		}
		// confirmar
		int n = Integer.parseInt(num);
		if (UtilI.confirm(this, "Está seguro de modificar el número del documento a " + n + "?") == false)
			return;
		// realizar el cambio
		try {
			// The server receives the old number and the new one. count.number is updated only
			// after the call succeeds, so later reloads, prints and mails use the new number.
			AppContext.CatalogService.changeInventoryCountNumber(AppContext.Session, count.number, (long) n);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// confirmar
		numberField.setText("" + n);
		count.number = n;
	}

	/** Enviar por correo */
	private void sendByEmail(ActionEvent e) {
		// imprimir sin preguntar en archivo temporal para ser enviado
		InventoryVoucherPrinter printer = new InventoryVoucherPrinter(this, null);
		// Exports the count to a PDF in the temp directory, named after its number, e.g. number 57
		// gives toma_inventario_57.pdf. It then puts the path on the clipboard and opens a mail
		// draft with the number in the subject and an empty recipient and body.
		printer.setInventory(count);
		try {
			printer.exportPdf(Util.getTempDir() + File.separator + "toma_inventario_" + count.number + ".pdf");
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		// copiar la ubicación de este archivo al portapapeles para facilidad
		String file = new File(Util.getTempDir() + File.separator + "toma_inventario_" + count.number + ".pdf").getAbsolutePath().replace(
				File.separatorChar, '>').replace(">>", ">").replace('>', File.separatorChar);
		// The path above is turned into '>' separators and back, so each pair of adjacent
		// separators left in the absolute path is merged into one.
		boolean copied = true;
		try {
			// The path is wrapped in double quotes. If copying fails, the path is shown in the
			// message instead.
			UtilI.copyToClipboard("\"" + file + "\"");
		} catch (Exception ex) {
			copied = false;
		}
		if (copied) {
			UtilI.showMessage(this, "UBICACIÓN DE ARCHIVO EN PORTAPAPELES");
		} else {
			UtilI.showMessage(this, "UBICACIÓN DE ARCHIVO :\n" + file);
		}
		// enviar de una vez
		UtilI.composeEmail("", "Toma de Inventario, No. " + count.number, "");
		// actualizar visualmente esto
		updateButtons();
	}

	/** Agregar una revisión. */
	private void addReview(ActionEvent e) {
		// Opens the correction dialog on the current count with true; viewReviews passes false.
		// Once its constructor returns, the count is reloaded so a new revision and its number
		// appear. The reload result is ignored, so on failure the old data stays shown.
		new InventoryDetailCorrectionDialog(this, true, count, true);
		// actualizar datos
		loadCount(count.number);
		// actualizar botones
		updateButtons();
	}

	// ver revisiones
	private void viewReviews(ActionEvent e) {
		// Same reload-and-refresh step as addReview, after the correction dialog's constructor
		// returns.
		new InventoryDetailCorrectionDialog(this, true, count, false);
		loadCount(count.number);
		updateButtons();
	}

	/** Ver vale relacionado. */
	private void viewRelated(ActionEvent e) {
		// The voucher number comes from the last successful loadCount.
		new AdjustmentVoucherDialog(this, false, voucher.number);
	}

	/** Imprimir previsualización. */
	private void preview(ActionEvent e) {
		// Preview and print each build a fresh InventoryVoucherPrinter from the in-memory count,
		// which can include unsaved date or keeper changes only if they were made in mode 4, where
		// these buttons are disabled.
		InventoryVoucherPrinter printer = new InventoryVoucherPrinter(this, null);
		printer.setInventory(count);
		printer.showPreview(true);
	}

	/** Imprimir directamente. */
	private void printCount(ActionEvent e) {
		InventoryVoucherPrinter printer = new InventoryVoucherPrinter(this, null);
		printer.setInventory(count);
		printer.printInventory();
	}

	/** Pintar menú secundario. */
	private void showDocumentMenu(MouseEvent e) {
		documentMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	/** Eliminar por completo. */
	private void deleteCount(ActionEvent e) {
		// Offered only for a count with a single detail. After the server deletes it, this dialog
		// closes, and if it was opened from an AdjustmentVoucherDialog, that dialog closes too,
		// since it would show a removed document.
		if (UtilI.confirm(this,
				"Está seguro de ELIMINAR por completo esta toma de inventario?\n"
				+ "\n"
				+ "Sólo se puede en caso de ser ésta la única constancia de ya no llevar stock para un producto que nunca tuvo stock.\n"
				+ "\n"
				+ "(Estas constancias se generan automáticamente en forma de tomas de inventario.)") == false)
			return;
		try {
			AppContext.CatalogService.deleteInventoryCount(AppContext.Session, count.number);
		} catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		//notificar
		UtilI.showMessage(this, "Listo.");
		setVisible(false);
		dispose();
		//cerrar padre
		if (owner instanceof AdjustmentVoucherDialog) {
			owner.setVisible(false);
			owner.dispose();
		}
	}

	// componentes
	private javax.swing.JButton annulButton;
	private javax.swing.JMenuItem addReviewItem;
	private javax.swing.JButton keeperButton;
	private javax.swing.JButton searchButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton deleteButton;
	private javax.swing.JButton warehouseButton;
	private javax.swing.JButton saveButton;
	private javax.swing.JButton printButton;
	private javax.swing.JButton moreButton;
	private javax.swing.JButton editButton;
	private javax.swing.JButton previewButton;
	private javax.swing.JButton clearKeeperButton;
	private javax.swing.JButton revisionButton;
	private javax.swing.JButton viewRelatedButton;
	private javax.swing.JLabel numberLabel;
	private javax.swing.JLabel lastReviewDateLabel;
	private javax.swing.JLabel dateLabel;
	private javax.swing.JLabel titleLabel;
	private javax.swing.JLabel registrationDateLabel;
	private javax.swing.JLabel userLabel;
	private javax.swing.JLabel reviewNumberLabel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel detailsPanel;
	private javax.swing.JPanel notesPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JPanel moreDataPanel;
	private javax.swing.JPanel relatedDocPanel;
	private javax.swing.JScrollPane notesScroll;
	private javax.swing.JTabbedPane tabbedPane;
	private javax.swing.JLabel keeperLabel;
	private javax.swing.JMenuItem fixNumberItem;
	private javax.swing.JMenuItem sendEmailItem;
	private javax.swing.JMenuItem viewReviewsItem;
	private javax.swing.JPanel extraDataPanel;
	private javax.swing.JPopupMenu documentMenu;
	private javax.swing.JPopupMenu reviewMenu;
	private javax.swing.JScrollPane tableScroll;
	private javax.swing.JTable detailTable;
	private javax.swing.JTextField keeperField;
	private javax.swing.JTextField relatedDocField;
	private javax.swing.JTextField registrationDateField;
	private javax.swing.JTextField lastReviewDateField;
	private javax.swing.JTextField dateField;
	private javax.swing.JTextField reviewNumberField;
	private javax.swing.JTextField numberField;
	private javax.swing.JTextArea notesArea;
	private javax.swing.JTextField titleField;
	private javax.swing.JTextField userField;

}
