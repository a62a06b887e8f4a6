/*
 * Shows purchase credit notes, with each note's lines and links to its payments, in a dialog. The
 * user sets the sort order and may turn on a supplier filter, an issue-period filter and an
 * unapplied-only flag; Consultar passes these to ReportService.listCreditNotes. The resulting
 * Informe fills the notes table and the totals table and stays in creditNotes, where row indexes
 * are used to read each note's id, type and supplier. Selecting a row makes NoteSelectionListener
 * load that document into selectedNote, fill the detail table and refresh the buttons. Apply and
 * Unapply send the selected notes to CatalogService.setApplied and then run the query again.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.Supplier2;
import reutil.VObtCualquierCosa;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class CreditNotePurchaseListDialog extends JDialog implements ActionListener, ItemListener, MouseListener {

	/**
	 * The selection listener is attached only after initComponents has created notesTable.
	 * refreshButtons runs before the dialog is shown, so with no result and no selection only the
	 * permission rules can affect the starting state.
	 */
	public CreditNotePurchaseListDialog(JFrame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		notesTable.getSelectionModel().addListSelectionListener(new NoteSelectionListener(this));
		this.refreshButtons();
		UtilI.showWindow(this);
	}
	

	/**
	 * Export needs a query result, and Apply, Unapply and Ver Pago need a selected row. Ver Pago
	 * also needs the boolean in column 6 of that row to be true. The permission checks come last
	 * so they override everything above them: Apply and Unapply need code 1201, and Ver Pago stays
	 * available if any one of the six listed codes is granted.
	 */
	final void refreshButtons() {
		exportButton.setEnabled(creditNotes != null);
		int noSelRow = notesTable.getSelectedRow();
		applyButton.setEnabled(noSelRow != -1);
		unapplyButton.setEnabled(noSelRow != -1);
		// Short-circuit evaluation means creditNotes is read only when a row is selected, and rows
		// exist only after a query has filled creditNotes.
		viewPaymentButton.setEnabled(noSelRow != -1 && creditNotes.getBoolean(noSelRow, 6));
		
		if (!Permiso.ok(1201)) {
			applyButton.setEnabled(false);
			unapplyButton.setEnabled(false);
		}
		if (!Permiso.ok(1200) && !Permiso.ok(1201) && !Permiso.ok(1220) &&
			!Permiso.ok(1221) && !Permiso.ok(1222) && !Permiso.ok(1223))
			viewPaymentButton.setEnabled(false);
	}

    /**
     * The options panel sits at the top, with filters on the west and totals on the east. The
     * notes table is in the center with the action buttons below it, and the detail table is at
     * the bottom. All three tables start with empty models and are filled later through
     * UtilI.fillTable. The dialog itself listens to the buttons, to two of the check boxes and to
     * mouse clicks on notesTable. unappliedCheckBox has no listener and is read only when a query
     * runs.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
        mainPanel = new JPanel();
        optionsPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        filterPanel = new JPanel();
        supplierButton = new JButton();
        supplierField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        periodCheckBox = new JCheckBox();
        supplierCheckBox = new JCheckBox();
        unappliedCheckBox = new JCheckBox();
        queryButtonPanel = new JPanel();
        queryButton = new JButton();
        exportButton = new JButton();
        orderLabel = new JLabel();
        orderCombo = new JComboBox<>();
        notesPanel = new JPanel();
        notesScroll = new JScrollPane();
        notesTable = new JTable();
        actionPanel = new JPanel();
        viewPaymentButton = new JButton();
        forceLabel = new JLabel();
        applyButton = new JButton();
        unapplyButton = new JButton();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Notas de Crédito de Compras, vista c/info de pagos");
        mainPanel.setPreferredSize(new Dimension(770, 510));
        mainPanel.setLayout(new BorderLayout());

        optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new Dimension(493, 184));
        optionsPanel.setLayout(new BorderLayout());

        totalsScroll.setPreferredSize(new Dimension(225, 402));
        totalsTable.setModel(new DefaultTableModel(new Object [][] {

                }, new String [] {

                }
));
        totalsScroll.setViewportView(totalsTable);

        optionsPanel.add(totalsScroll, BorderLayout.EAST);

        filterPanel.setLayout(new AbsoluteLayout());

        supplierButton.setText("...");
        supplierButton.addActionListener(this);
        filterPanel.add(supplierButton, new AbsoluteConstraints(423, 36, -1, -1));

        supplierField.setEditable(false);
        filterPanel.add(supplierField, new AbsoluteConstraints(135, 36, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        filterPanel.add(periodButton, new AbsoluteConstraints(306, 63, -1, -1));

        periodField.setEditable(false);
        filterPanel.add(periodField, new AbsoluteConstraints(135, 63, 171, -1));

        periodCheckBox.setText("Período Emisión");
        periodCheckBox.addItemListener(this);
        filterPanel.add(periodCheckBox, new AbsoluteConstraints(9, 63, -1, -1));

        supplierCheckBox.setText("Proveedor");
        supplierCheckBox.addItemListener(this);
        filterPanel.add(supplierCheckBox, new AbsoluteConstraints(9, 36, -1, -1));

        unappliedCheckBox.setText("Sin Aplicar");
        filterPanel.add(unappliedCheckBox, new AbsoluteConstraints(9, 90, -1, -1));

        queryButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        queryButtonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        queryButtonPanel.add(exportButton);

        filterPanel.add(queryButtonPanel, new AbsoluteConstraints(0, 126, 396, 27));

        orderLabel.setText("Ordenamiento");
        filterPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

        // The selected index is passed as orderBy to listCreditNotes, so the order of these
        // entries decides the sort: index 0 sorts by date first and index 1 by document type
        // first.
        orderCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Fecha->Tipo Doc->Número->Proveedor", "Tipo Doc->Número->Proveedor"}));
        filterPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 288, -1));

        optionsPanel.add(filterPanel, BorderLayout.WEST);

        mainPanel.add(optionsPanel, BorderLayout.NORTH);

        notesPanel.setBorder(BorderFactory.createTitledBorder(null, "Notas de Crédito", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
        notesPanel.setLayout(new BorderLayout());

        notesTable.setModel(new DefaultTableModel(new Object [][] {

                }, new String [] {

                }
));
        notesTable.addMouseListener(this);
        notesScroll.setViewportView(notesTable);

        notesPanel.add(notesScroll, BorderLayout.CENTER);

        actionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));

        viewPaymentButton.setText("Ver Pago");
        viewPaymentButton.addActionListener(this);
        actionPanel.add(viewPaymentButton);

        forceLabel.setText("                    Marcar como Aplicada a la Fuerza:");
        actionPanel.add(forceLabel);

        applyButton.setText("Aplicar");
        applyButton.addActionListener(this);
        actionPanel.add(applyButton);

        unapplyButton.setText("Desaplicar");
        unapplyButton.addActionListener(this);
        actionPanel.add(unapplyButton);

        notesPanel.add(actionPanel, BorderLayout.SOUTH);

        mainPanel.add(notesPanel, BorderLayout.CENTER);

        detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de la Nota seleccionada", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", Font.PLAIN, 11), new Color(0, 0, 255)));
        detailPanel.setPreferredSize(new Dimension(468, 120));
        detailPanel.setLayout(new BorderLayout());

        detailTable.setModel(new DefaultTableModel(new Object [][] {

                }, new String [] {

                }
));
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, BorderLayout.CENTER);

        mainPanel.add(detailPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents
 
	/**
	 * Dispatch compares the event source by identity, which is why every button registers this
	 * dialog as its listener.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == supplierButton)
			chooseSupplier(e);
		else if (e.getSource() == periodButton)
			choosePeriod(e);
		else if (e.getSource() == queryButton)
			onQueryClicked(e);
		else if (e.getSource() == exportButton)
			printReport(e);
		else if (e.getSource() == applyButton)
			markApplied(e);
		else if (e.getSource() == unapplyButton)
			markUnapplied(e);
		else if (e.getSource() == viewPaymentButton)
			viewPayment(e);
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == periodCheckBox)
			onPeriodToggled(e);
		else if (e.getSource() == supplierCheckBox)
			onSupplierToggled(e);
	}
	
	/**
	 * Only double clicks on the notes table do anything; the remaining MouseListener methods are
	 * empty because the interface requires them.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == notesTable)
			openSelectedNote(e);
	} 

	public void mouseEntered(MouseEvent evt) { }
	public void mouseExited(MouseEvent evt) { }
	public void mousePressed(MouseEvent evt) { }
	public void mouseReleased(MouseEvent evt) { }
	

	/**
	 * A note is identified by three values together: the doc id from column 2 and the extra fields
	 * "tipo" and "idProveedor". When there is no result or no selection, selectedNote becomes null
	 * and the detail table is redrawn with headers only.
	 */
	final void loadSelectedNote() {
		int selectedRow = notesTable.getSelectedRow();
		
		if (creditNotes == null || selectedRow == -1)
			selectedNote = null;
		
		else {
			int idDoc = creditNotes.getInt(selectedRow, 2);
			int type = creditNotes.getExtraInt(selectedRow, "tipo");
			int idSupplier = creditNotes.getExtraInt(selectedRow, "idProveedor");
			
			// If the same note is already loaded, the method returns before both the server call
			// and fillDetailTable, so repeated selection events for one row cost nothing.
			if (selectedNote != null && selectedNote.idDoc == idDoc && selectedNote.type == type && selectedNote.idSupplier == idSupplier)
				return;
			
			try {									//Session, int docId, int type, int idSupp
				selectedNote = AppContext.DataAccess.loadDocument(AppContext.Session, idDoc, type, idSupplier);
			}
			catch (Exception e) {
				// On failure no note stays loaded and the detail table is cleared.
				selectedNote = null;
				UtilI.showError(this, e);
			}
		}
		
		fillDetailTable();
	}
	
	
	/**
	 * Builds a six-column report, with columns 0, 3, 4 and 5 formatted as figures. Quantity and
	 * unit price are shown only for lines whose type Product2.isItem accepts; other lines leave
	 * those cells blank.
	 */
	private void fillDetailTable() {		
		String[] headers = { "Cantidad", "Código", "Ítem", "Precio Unit.", "% descto", "Total" }; 
		Informe data = new Informe(headers);
		data.setTipoCol(0, Informe.COL_CANT);
		data.setTipoCol(3, Informe.COL_PREC);
		data.formatearCifras(new int[] { 0, 3, 4, 5});
	
		if (selectedNote == null) {
			int[] widths = { 10, 13, 50, 10, 7, 10 };
			UtilI.fillTable(detailTable, widths, data);
			return;
		}
		
		Vector lines = selectedNote.getLines();							
		Object[][] rows = new Object[lines.size()][6];
		
		for (int i = 0; i < lines.size(); i++) {

			DocumentLine l = (DocumentLine) lines.get(i);
			if (Product2.isItem(l.lineType)) {
				rows[i][0] = l.quantity;
				rows[i][3] = l.unitPrice;
			}
			else
				rows[i][3] = rows[i][0] = "";

			rows[i][2] = l.description;
			String realCode, realDesc;
			try {
				// Each line makes two catalog calls. If one fails, the error is shown and the
				// method returns before setDatos, so the detail table keeps whatever it showed
				// before.
				realCode = AppContext.CatalogService.getProductCode(AppContext.Session, l.idProduct);
				realDesc = AppContext.CatalogService.getProductDescription(AppContext.Session, l.idProduct);
			} 
			catch (Exception e) { UtilI.showError(this, e);	return; }
			
			rows[i][1] = realCode;
			// mark lines whose description differs from the product's current one
			if (!realDesc.equals(l.description)) rows[i][2] = "(*)" + l.description;	 
			rows[i][4] = "";
			// compareTo is used so that a discount of 0.00 also counts as zero, which
			// BigDecimal.equals would not do. A zero discount leaves the cell blank, and any other
			// value is shown with no decimals and a "%" sign.
			if (l.discount.compareTo(new BigDecimal("0")) != 0)
				rows[i][4] = Util.getCifraConPuntos(l.discount, 0) + "%";
			rows[i][5] = l.total;
		}
		data.setDatos(rows);
		int [] widths = { 10, 13, 50, 10, 7, 10 };
		UtilI.fillTable(detailTable, widths, data);
	}
	
	
	/**
	 * The first click of a double click has already selected the row and loaded it, so this uses
	 * the cached selectedNote. If that load failed, nothing opens. The note window is non-modal.
	 */
	private void openSelectedNote(MouseEvent e) {
		if (e.getClickCount() != 2) return;
		if (selectedNote == null) return;
		new ConsultaNotaCreditoProveedor(this, false, selectedNote.idDoc, selectedNote.type, selectedNote.idSupplier);
	}

	
	/**
	 * The Export button is enabled only when creditNotes is non-null, so a query must have
	 * succeeded before this runs.
	 */
	private void printReport(ActionEvent e) {
		try {
			creditNotes.exportar(this, "Informe_ListadoNotasCreditoCompra_vistaPagos.html");
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
		}
	}

	
	/**
	 * The supplier box cannot stay checked until a supplier has been chosen. Unchecking it keeps
	 * supplier, so checking it again reuses the last choice.
	 */
	private void onSupplierToggled(ItemEvent e) {
		if (supplier == null)
			supplierCheckBox.setSelected(false);
	}
	
	private void onPeriodToggled(ItemEvent e) {
		if (issuePeriod == null)
			periodCheckBox.setSelected(false);
	}
	
	/**
	 * Cancelling the chooser, which makes get() return null, keeps the previous period and the
	 * check box as they were.
	 */
	private void choosePeriod(ActionEvent e) {
		VObtPeriodo d = new VObtPeriodo(this, null, issuePeriod);
		if (d.get() == null) return;
		issuePeriod = d.get();
		periodField.setText("" + issuePeriod);
		// issuePeriod is assigned before the box is checked; otherwise the item listener would see
		// null and uncheck the box again.
		periodCheckBox.setSelected(true);
	}
	
	private void onQueryClicked(ActionEvent e) {
		reloadNotes();
	}

	/** Queries the credit notes with the selected filters and also fills the totals table. */
	private void reloadNotes() {

		// This local issuePeriod hides the field and stays null when the period box is unchecked.
		// The supplier id is read only when its box is checked, and onSupplierToggled keeps the
		// box checked only while supplier is set.
		int idSupplier = -1;				// -1 = all suppliers.
		Periodo issuePeriod = null;
		if (supplierCheckBox.isSelected())
			idSupplier = supplier.id;
		if (periodCheckBox.isSelected())
			issuePeriod = this.issuePeriod;
	
		try {							//int orderBy, int idSupplier, DateRange dateFilter, boolean unappliedOnly
			// If the query fails, the method returns early, so creditNotes and all the tables keep
			// their previous contents.
			creditNotes = AppContext.ReportService.listCreditNotes(AppContext.Session, orderCombo.getSelectedIndex(), 
					idSupplier, issuePeriod, unappliedCheckBox.isSelected());	
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		
		// These are relative widths for the nine columns of the listing.
		int[] widths = { 7, 10, 8, 24, 11, 9, 10, 12, 9 }; 
		UtilI.fillTable(notesTable, widths, creditNotes);
		// A very large y position scrolls the view toward the end of the list, so the last rows
		// are the ones in view.
		notesScroll.getViewport().setViewPosition(new Point(0, 1000000));
			
		widths = new int[] { 60, 40 };
		UtilI.fillTable(totalsTable, widths, creditNotes.getInfTotales());
		// This runs after the tables are filled so the new creditNotes can enable Export.
		refreshButtons();
	}


	/**
	 * This follows the same pattern as choosePeriod: supplier is set before the box is checked, so
	 * onSupplierToggled accepts the change.
	 */
	private void chooseSupplier(ActionEvent e) {
		SupplierSelectDialog sel = new SupplierSelectDialog(this, true);
		if (sel.getSelected() == null) return;
		supplier = (Supplier2)sel.getSelected();
		supplierField.setText(supplier.name);
		supplierCheckBox.setSelected(true);
	}
	
	/**
	 * Each selected row becomes a CreditNote that carries only its id, type and supplier, and all
	 * of them are sent in one setApplied call with apply=true. The query runs again afterwards so
	 * the applied state and the unapplied-only filter reflect the change. On failure the list is
	 * not reloaded.
	 */
	private void markApplied(ActionEvent e) {
	    if (!UtilI.confirm(this, "Está seguro de marcar las notas de crédito seleccionadas como ya aplicadas?"))
	    	return;
	  	
		Vector notes = new Vector();
		
		int[] selRows = UtilI.getSelectedRows(notesTable);
		for (int i = 0; i < selRows.length; i++) {
			int selectedRow = selRows[i];
			int idDoc = creditNotes.getInt(selectedRow, 2);
			int type = creditNotes.getExtraInt(selectedRow, "tipo");
			int idSupplier = creditNotes.getExtraInt(selectedRow, "idProveedor");
			
			CreditNote note = new CreditNote(idDoc, type);
			note.idSupplier = idSupplier;
			notes.add(note);
		}
		
		try {									//Session, Vector notes, boolean apply
			AppContext.CatalogService.setApplied(AppContext.Session, notes, true);
		} 
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		reloadNotes();
	}
	
	/**
	 * This mirrors markApplied, but passes apply=false to setApplied.
	 */
	private void markUnapplied(ActionEvent e) {
	    if (!UtilI.confirm(this, "Está seguro de marcar las notas de crédito seleccionadas como NO aplicadas?"))
	    	return;
	  	
		Vector notes = new Vector();
		
		int[] selRows = UtilI.getSelectedRows(notesTable);
		for (int i = 0; i < selRows.length; i++) {
			int selectedRow = selRows[i];
			int idDoc = creditNotes.getInt(selectedRow, 2);
			int type = creditNotes.getExtraInt(selectedRow, "tipo");
			int idSupplier = creditNotes.getExtraInt(selectedRow, "idProveedor");
			
			CreditNote note = new CreditNote(idDoc, type);
			note.idSupplier = idSupplier;
			notes.add(note);
		}
		
		try {									//Session, Vector notes, boolean apply
			AppContext.CatalogService.setApplied(AppContext.Session, notes, false);
		} 
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		reloadNotes();
	}

	/** If more than one payment is linked to this note, asks which one to show. */
	private void viewPayment(ActionEvent e) {
		int selectedRow = notesTable.getSelectedRow();
		int idDoc = creditNotes.getExtraInt(selectedRow, "idDoc");
		Vector ids;
		
		try {
			ids = AppContext.CatalogService.getPaymentIds(AppContext.Session, idDoc);
		}
		catch (Exception ex) {
			UtilI.showError(this, ex);
			return;
		}
		
		if (ids.size() == 1)
			new ProviderPaymentDialog(this, true, (Integer)ids.get(0));
		else {
			VObtCualquierCosa s = new VObtCualquierCosa(this, true, "Cual ID Pago?", ids);
			if (s.getISel() == -1)
				return;
			new ProviderPaymentDialog(this, true, (Integer)ids.get(s.getISel()));
		}
	}


    // <editor-fold defaultstate="collapsed" desc=" Declarations ">//GEN-BEGIN:variables
    private Supplier2 supplier;
    /**
     * This is the last period chosen. It is kept while the period box is unchecked and is used
     * only when the box is checked.
     */
    private Periodo issuePeriod;
    /**
     * This holds the last query result. Row indexes of notesTable are used directly to read it, so
     * the table must show it in the same row order.
     */
    private Informe creditNotes;
    /**
     * This caches the loaded note, and loadSelectedNote compares it against the selected row to
     * skip reloading the same note.
     */
    private Invoice selectedNote;
    private JButton applyButton;
    private JButton exportButton;
    private JButton periodButton;
    private JButton queryButton;
    private JButton supplierButton;
    private JButton unapplyButton;
    private JButton viewPaymentButton;
    private JCheckBox periodCheckBox;
    private JCheckBox supplierCheckBox;
    private JCheckBox unappliedCheckBox;
    private JComboBox orderCombo;
    private JLabel forceLabel;
    private JLabel orderLabel;
    private JPanel actionPanel;
    private JPanel detailPanel;
    private JPanel filterPanel;
    private JPanel mainPanel;
    private JPanel notesPanel;
    private JPanel optionsPanel;
    private JPanel queryButtonPanel;
    private JScrollPane detailScroll;
    private JScrollPane notesScroll;
    private JScrollPane totalsScroll;
    private JTable detailTable;
    private JTable notesTable;
    private JTable totalsTable;
    private JTextField periodField;
    private JTextField supplierField;
    // </editor-fold>//GEN-END:variables
}
