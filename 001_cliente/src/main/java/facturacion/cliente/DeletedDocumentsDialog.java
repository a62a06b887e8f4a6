/*
 * Shows a filterable list of voided and deleted tax documents, with totals, the lines of the
 * selected document, export and permanent deletion. Each filter pairs a checkbox with a value
 * picked in a modal dialog, and the checkbox handlers untick the box while no value exists, so
 * search() can read the value whenever its box is ticked. search() stores the result in
 * documentModel, which feeds the document table, the totals table and the export. A row selection
 * reaches loadSelectedDocument through DocumentSelectionListener, which fetches that document and
 * rebuilds the detail table, and a deletion re-runs search() to refresh the list.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import reutil.Util;
import reutil.UtilI;

/**
 * The dialog itself is the listener for every button, checkbox, radio, the number field and the
 * document table; the interface methods dispatch on the event source to the private handlers
 * below.
 */
public class DeletedDocumentsDialog extends JDialog  implements ActionListener, ItemListener, KeyListener, MouseListener
{
	public DeletedDocumentsDialog(JFrame parentFrame, boolean modal)
	{
		super(parentFrame, modal);
		init();
	}
	
	private void init()
	{
		initComponents();

		
		// Starts with the sale/purchase filter off, so search() sends false for both natures until
		// a radio is clicked or the box is ticked.
		documentNatureCheck.setSelected(false);

		// Attached after initComponents so the table exists; each settled selection change reloads
		// the detail table and the buttons.
		documentTable.getSelectionModel().addListSelectionListener(new DocumentSelectionListener(this));
		
		// Before any search documentModel is null and no row is selected, so both export and
		// delete start disabled.
		updateButtons();
		
		reutil.UtilI.showWindow(this);
	}
	
	
	
	/**
	 * Export needs a loaded result and delete needs a selected row; when reutil.Permiso.ok(721) is
	 * false the delete button is hidden whatever its enabled state.
	 */
	void updateButtons()
	{
		exportButton.setEnabled(documentModel != null);
		
		int iRow = documentTable.getSelectedRow();
		deleteButton.setEnabled(iRow != -1);
		
		if(!reutil.Permiso.ok(721)) deleteButton.setVisible(false);
	}
	



	/**
	 * Fetches the voided document behind the selected row and shows its lines; with no result or
	 * no selection it clears selectedDocument and empties the detail table.
	 */
	void loadSelectedDocument()
	{
		int iRow = documentTable.getSelectedRow();
		
		deleteButton.setEnabled(iRow != -1);		
				
		if(documentModel == null || iRow == -1)
		{
			selectedDocument = null;
			updateDetailTable();
			return;
		}
		
		// The document id comes from the row's "id" extra, not from a visible cell; a repeated
		// event for the row already loaded returns before any server call.
		int iId = documentModel.getExtraInt(iRow, "id").intValue();
		if(	selectedDocument != null &&
			selectedDocument.id == iId) return;
		
		try
		{
			selectedDocument = facturacion.app.AppContext.DataAccess.getVoidedDocument(facturacion.app.AppContext.Session, iId);
		}
		catch(Exception e)
		{
			// On failure selectedDocument keeps its previous value and the detail table is not
			// redrawn.
			UtilI.showError(this, e);
			return;
		}
		
		updateDetailTable();
	}
	
	
	/**
	 * Rebuilds the detail table from selectedDocument, one row per document line; with no document
	 * it still fills the table, giving headers and no rows.
	 */
	private void updateDetailTable()
	{
		String[] vColumnsNames = {"No.", "Cantidad","Código", "Descripción", "Precio Unit.", "desc", "Total"};
		// Seven widths matching the seven column names; they add up to 100.
		int[] vColumnsWidths = {5, 9, 13, 49, 9, 6, 9};
		reutil.Informe model = new reutil.Informe(vColumnsNames);
		model.setTipoCol(1, reutil.Informe.COL_CANT);
		// The discount column holds built strings such as "-10%", so it is typed as text rather
		// than as a figure.
		model.setTipoCol(5, reutil.Informe.COL_TEXTO);
		model.formatearCifras(new int[]{1, 4, 5, 6});
		if(selectedDocument == null)
		{
			UtilI.fillTable(detailTable, vColumnsWidths, model);
			return;
		}
		Vector vItems = selectedDocument.lines;
		Object[][] mData = new Object[vItems.size()][7];
		for(int iItem = 0; iItem < vItems.size(); iItem++)
		{
			mData[iItem][0] = new Integer(iItem + 1);
			facturacion.ent.DocumentLine item = (facturacion.ent.DocumentLine)vItems.get(iItem);
			// Line types without a quantity show blank quantity and unit price cells instead of
			// values.
			if(facturacion.ent.Product2.hasQuantity(item.lineType))
			{
				mData[iItem][1] = item.quantity;
				mData[iItem][4] = item.unitPrice;
			}
			else
				mData[iItem][1] = mData[iItem][4] = "";
				
			String sItemCode = "", sItemDescription = "";
			try
			{
				// Code and catalog description are fetched per line, so a document with n lines
				// makes 2n catalog calls.
				sItemCode = facturacion.app.AppContext.CatalogService.getProductCode(facturacion.app.AppContext.Session, item.productId);
				sItemDescription = facturacion.app.AppContext.CatalogService.getProductDescription(facturacion.app.AppContext.Session, item.productId);
			}
			catch(Exception e)
			{
				UtilI.showError(this, e);
				// A failure on any line abandons the whole rebuild, so setDatos and fillTable are
				// skipped and the table keeps its previous contents.
				return;
			}
			mData[iItem][2] = sItemCode;
			mData[iItem][3] = item.description;
			// Mark lines whose description differs from the catalog
			if(!sItemDescription.equalsIgnoreCase(item.description))
				mData[iItem][3] = "(*)" + item.description;
			
			mData[iItem][5] = "";
			// A percentage discount wins over an amount: percent 10 shows "-" plus 10 formatted
			// with no decimals, then "%"; only when the percent is zero is an amount such as
			// 1500.4 rounded to 0 places and shown as "-" plus the formatted 1500; both zero
			// leaves the cell blank.
			if(item.discountPercent.compareTo(BigDecimal.ZERO) != 0)
			{
				mData[iItem][5] = "-" + Util.getCifraConPuntos(item.discountPercent, 0)  + "%";
			}
			else if(item.discountAmount.compareTo(BigDecimal.ZERO) != 0)
				mData[iItem][5] = "-" + Util.getCifraConPuntos(Util.round(item.discountAmount, 0));
			
			mData[iItem][6] = item.total;
		}
		model.setDatos(mData);
		UtilI.fillTable(detailTable, vColumnsWidths, model);
	}
	
	
	/**
	 * Lays out filters (west) and totals (east) on top, the document list with the delete button
	 * in the centre, and the line detail at the bottom; the filter controls sit at fixed
	 * AbsoluteLayout coordinates.
	 */
	private void initComponents()
	{
		documentTypeGroup = new ButtonGroup();
		mainPanel = new JPanel();
		optionsPanel = new JPanel();
		totalsScroll = new JScrollPane();
		totalsTable = new JTable();
		filtersPanel = new JPanel();
		clientSearchButton = new JButton();
		clientField = new JTextField();
		issueDateButton = new JButton();
		issueDateField = new JTextField();
		orderCombo = new JComboBox<>();
		orderLabel = new JLabel();
		clientCheck = new JCheckBox();
		issueDateCheck = new JCheckBox();
		userField = new JTextField();
		userSearchButton = new JButton();
		documentNumberCheck = new JCheckBox();
		queryButtonsPanel = new JPanel();
		queryButton = new JButton();
		exportButton = new JButton();
		deleteDateCheck = new JCheckBox();
		deleteDateField = new JTextField();
		deleteDateButton = new JButton();
		supplierCheck = new JCheckBox();
		supplierField = new JTextField();
		supplierButton = new JButton();
		documentNumberField = new JTextField();
		userCheck = new JCheckBox();
		saleRadio = new JRadioButton();
		purchaseRadio = new JRadioButton();
		documentNatureCheck = new JCheckBox();
		documentsPanel = new JPanel();
		documentsScroll = new JScrollPane();
		documentTable = new JTable();
		deletePanel = new JPanel();
		deleteButton = new JButton();
		detailPanel = new JPanel();
		detailScroll = new JScrollPane();
		detailTable = new JTable();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Listado de Documentos Tributarios Anulados y Eliminados");

		mainPanel.setPreferredSize(new Dimension(770, 510));
		mainPanel.setLayout(new BorderLayout());

		optionsPanel.setBorder(BorderFactory.createTitledBorder(null, "Opciones y Totales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		optionsPanel.setPreferredSize(new Dimension(484, 291));
		optionsPanel.setLayout(new BorderLayout());

		totalsScroll.setPreferredSize(new Dimension(235, 402));

		totalsTable.setModel(new DefaultTableModel(
				new Object[][] { },
				new String[] { }
				));
		totalsScroll.setViewportView(totalsTable);

		optionsPanel.add(totalsScroll, BorderLayout.EAST);

		filtersPanel.setLayout(new AbsoluteLayout());

		clientSearchButton.setText("...");
		clientSearchButton.addActionListener(this);
		filtersPanel.add(clientSearchButton, new AbsoluteConstraints(423, 90, -1, -1));

		clientField.setEditable(false);
		filtersPanel.add(clientField, new AbsoluteConstraints(135, 90, 288, -1));

		issueDateButton.setText("...");
		issueDateButton.addActionListener(this);
		filtersPanel.add(issueDateButton, new AbsoluteConstraints(306, 36, -1, -1));

		issueDateField.setEditable(false);
		filtersPanel.add(issueDateField, new AbsoluteConstraints(135, 36, 171, -1));

		// The selected index, not the text, is passed to listDeletedDocuments as the ordering, so
		// the order of these two entries matters.
		orderCombo.setModel(new DefaultComboBoxModel<>(new String[] {"Fecha elim.->Hora elim.", "Monto" }));
		filtersPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 171, -1));

		orderLabel.setText("Ordenamiento");
		filtersPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

		clientCheck.setText("Cliente");
		clientCheck.addItemListener(this);
		filtersPanel.add(clientCheck, new AbsoluteConstraints(9, 90, -1, -1));

		issueDateCheck.setText("Período Emisión");
		issueDateCheck.addItemListener(this);
		filtersPanel.add(issueDateCheck, new AbsoluteConstraints(9, 36, -1, -1));

		userField.setEditable(false);
		filtersPanel.add(userField, new AbsoluteConstraints(135, 171, 171, -1));

		userSearchButton.setText("...");
		userSearchButton.addActionListener(this);
		filtersPanel.add(userSearchButton, new AbsoluteConstraints(306, 171, -1, -1));

		// Ticked from the start, so typing a number and pressing Enter filters at once; search()
		// ignores the box while the field is empty.
		documentNumberCheck.setSelected(true);
		documentNumberCheck.setText("N°Documento");
		documentNumberCheck.addItemListener(this);
		filtersPanel.add(documentNumberCheck, new AbsoluteConstraints(9, 144, -1, -1));

		queryButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

		queryButton.setText("Consultar");
		queryButton.addActionListener(this);
		queryButtonsPanel.add(queryButton);

		exportButton.setText("Exportar");
		exportButton.addActionListener(this);
		queryButtonsPanel.add(exportButton);

		filtersPanel.add(queryButtonsPanel, new AbsoluteConstraints(0, 234, 234, 27));

		deleteDateCheck.setText("Período Eliminación");
		deleteDateCheck.addItemListener(this);
		filtersPanel.add(deleteDateCheck, new AbsoluteConstraints(9, 63, -1, -1));

		deleteDateField.setEditable(false);
		filtersPanel.add(deleteDateField, new AbsoluteConstraints(135, 63, 171, -1));

		deleteDateButton.setText("...");
		deleteDateButton.addActionListener(this);
		filtersPanel.add(deleteDateButton, new AbsoluteConstraints(306, 63, -1, -1));

		supplierCheck.setText("Proveedor");
		supplierCheck.addItemListener(this);
		filtersPanel.add(supplierCheck, new AbsoluteConstraints(9, 117, -1, -1));

		supplierField.setEditable(false);
		filtersPanel.add(supplierField, new AbsoluteConstraints(135, 117, 288, -1));

		supplierButton.setText("...");
		supplierButton.addActionListener(this);
		filtersPanel.add(supplierButton, new AbsoluteConstraints(423, 117, -1, -1));

		// Enter in the number field fires an action event that runs search() directly.
		documentNumberField.addActionListener(this);
		filtersPanel.add(documentNumberField, new AbsoluteConstraints(135, 144, 81, -1));

		userCheck.setText("Usuario eliminador");
		userCheck.addItemListener(this);
		filtersPanel.add(userCheck, new AbsoluteConstraints(9, 171, -1, -1));

		// The two radios share one ButtonGroup, so exactly one nature is selected; clicking either
		// ticks documentNatureCheck through the item listener.
		documentTypeGroup.add(saleRadio);
		saleRadio.setSelected(true);
		saleRadio.setText("Venta o traslado propio");
		saleRadio.addItemListener(this);
		filtersPanel.add(saleRadio, new AbsoluteConstraints(135, 198, -1, -1));

		documentTypeGroup.add(purchaseRadio);
		purchaseRadio.setText("Compra u otro");
		purchaseRadio.addItemListener(this);
		filtersPanel.add(purchaseRadio, new AbsoluteConstraints(288, 198, -1, -1));

		documentNatureCheck.setText("Carácter del doc.");
		// This box has no listener of its own; search() reads it to decide whether the radios
		// count at all.
		filtersPanel.add(documentNatureCheck, new AbsoluteConstraints(9, 198, -1, -1));

		optionsPanel.add(filtersPanel, BorderLayout.WEST);

		mainPanel.add(optionsPanel, BorderLayout.NORTH);

		documentsPanel.setBorder(BorderFactory.createTitledBorder(null, "Documentos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		documentsPanel.setLayout(new BorderLayout());

		documentTable.setModel(new DefaultTableModel(
				new Object[][] { },
				new String[] { }
				));
		// Key release refreshes the buttons and a double click opens the row's document.
		documentTable.addKeyListener(this);
		documentTable.addMouseListener(this);
		documentsScroll.setViewportView(documentTable);

		documentsPanel.add(documentsScroll, BorderLayout.CENTER);

		deletePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

		deleteButton.setText("Eliminar");
		deleteButton.addActionListener(this);
		deletePanel.add(deleteButton);

		documentsPanel.add(deletePanel, BorderLayout.SOUTH);

		mainPanel.add(documentsPanel, BorderLayout.CENTER);

		detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles del Documento seleccionado", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
		detailPanel.setAlignmentX(0.0F);
		detailPanel.setAlignmentY(0.0F);
		detailPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 155));
		detailPanel.setMinimumSize(new Dimension(35, 155));
		detailPanel.setPreferredSize(new Dimension(464, 90));
		detailPanel.setLayout(new BorderLayout());

		detailTable.setModel(new DefaultTableModel(
				new Object[][] { },
				new String[] { }
				));
		detailScroll.setViewportView(detailTable);

		detailPanel.add(detailScroll, BorderLayout.CENTER);

		mainPanel.add(detailPanel, BorderLayout.SOUTH);

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		pack();
	}

	

	
	/**
	 * queryButton and Enter in documentNumberField both end in search().
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if(ae.getSource() == clientSearchButton)
			pickClient(ae);
		else if(ae.getSource() == issueDateButton)
			pickIssueDate(ae);
		else if(ae.getSource() == supplierButton)
			pickSupplier(ae);
		else if(ae.getSource() == queryButton)
			onSearchClicked(ae);
		else if(ae.getSource() == exportButton)
			exportReport(ae);
		else if(ae.getSource() == deleteDateButton)
			pickDeleteDate(ae);
		else if(ae.getSource() == userSearchButton)
			pickDeletedByUser(ae);	
		else if(ae.getSource() == documentNumberField)
			onDocumentNumberEntered(ae);
		else if(ae.getSource() == deleteButton)
			deleteSelected(ae);
	}


	
	/**
	 * The toggle handlers call setSelected(false) from inside this event, which raises a second
	 * item event; on that pass the box is already clear, so the call changes nothing and the
	 * recursion stops.
	 */
	public void itemStateChanged(ItemEvent ie)
	{
		if(ie.getSource() == clientCheck)
			onClientToggled(ie);
		else if(ie.getSource() == issueDateCheck)
			onIssueDateToggled(ie);
		else if(ie.getSource() == documentNumberCheck)
			onDocumentNumberToggled(ie);
		else if(ie.getSource() == deleteDateCheck)
			onDeleteDateToggled(ie);
		else if(ie.getSource() == supplierCheck)
			onSupplierToggled(ie);
		else if(ie.getSource() == userCheck)
			onUserToggled(ie);
		else if(ie.getSource() == purchaseRadio)
			onPurchaseSelected(ie);
		else if(ie.getSource() == saleRadio)
			onSaleSelected(ie);
	}
	
	
	
	public void keyPressed(KeyEvent ke)
	{
		
	}


	
	/**
	 * Only the document table is registered for keys, so only its key releases refresh the
	 * buttons.
	 */
	public void keyReleased(KeyEvent ke)
	{
		if(ke.getSource() == documentTable)
			onTableKey(ke);
	}


	
	public void keyTyped(KeyEvent ke)
	{
		
	}


	
	public void mouseClicked(MouseEvent me)
	{
		if(me.getSource() == documentTable)
			openDocumentOnDoubleClick(me);
	}



	public void mouseEntered(MouseEvent me)
	{
		
	}


	
	public void mouseExited(MouseEvent me)
	{
		
	}


	
	public void mousePressed(MouseEvent me)
	{
		
	}
	


	public void mouseReleased(MouseEvent me)
	{
		
	}
	
	
	
	/**
	 * Ticking the box moves focus to the field so a number can be typed straight away.
	 */
	private void onDocumentNumberToggled(ItemEvent ie)
	{
		if(documentNumberCheck.isSelected())
			documentNumberField.requestFocus();
	}
	
	
	
	/**
	 * A cancelled picker returns null and leaves the previous user and checkbox unchanged; the
	 * field shows the user's nombre, while search() filters by nick.
	 */
	private void pickDeletedByUser(ActionEvent ae)
	{
		UsuarioSelectionDialog dlg = new UsuarioSelectionDialog(this, true);
		if(dlg.getSelectedUser() == null) return;
		deletedByUser = dlg.getSelectedUser();
		userField.setText(deletedByUser.nombre);
		userCheck.setSelected(true);
	}



	/**
	 * Exactly two clicks open the row's document in a non-modal VoidedDocumentDialog, so several
	 * can stay open beside the list.
	 */
	private void openDocumentOnDoubleClick(MouseEvent me)
	{
		if(me.getClickCount() != 2) return;
		if(documentModel == null) return;
		int iRow = documentTable.getSelectedRow();
		if(iRow == -1) return;
		Integer iId = documentModel.getExtraInt(iRow, "id");
		new VoidedDocumentDialog(this, false, iId.intValue());
	}


	
	private void onTableKey(KeyEvent ke)
	{
		updateButtons();
	}



	/**
	 * Reached only through exportButton, which updateButtons enables once documentModel is set.
	 */
	private void exportReport(ActionEvent ae)
	{
		try
		{
			documentModel.exportar(this, "Informe_ListadoDocsEliminados.html");
		}
		catch(Exception e)
		{
			UtilI.showError(this, e);
			return;
		}
	}


	
	/**
	 * Unticks the box when no client has been picked, which keeps search() from reading client.id
	 * on a null client.
	 */
	private void onClientToggled(ItemEvent ie)
	{
		if(client == null) clientCheck.setSelected(false);
	}

	

	/**
	 * Same guard as onClientToggled, for the issue period.
	 */
	private void onIssueDateToggled(ItemEvent ie)
	{
		if(issueDateRange == null) issueDateCheck.setSelected(false);
	}



	/**
	 * The current range is passed in as the starting value; a null result means cancel, keeping
	 * the old range and checkbox state.
	 */
	private void pickIssueDate(ActionEvent ae)
	{
		reutil.VObtPeriodo dlg = new reutil.VObtPeriodo(this, null, issueDateRange);
		if(dlg.get() == null) return;
		issueDateRange = dlg.get();
		issueDateField.setText("" + issueDateRange);
		issueDateCheck.setSelected(true);
	}



	private void onSearchClicked(ActionEvent ae)
	{
		search();
	}
	

	
	/**
	 * Turns each ticked filter into an argument, with -1 or null meaning that filter is off, asks
	 * ReportService for the list and refills both tables.
	 */
	private void search()
	{
		// Pending edits are committed before any field is read.
		UtilI.commitEdits(this);
		int iPurchaser = -1;
		int iSupplier = -1;
		reutil.Periodo issueDateRange = null;
		reutil.Periodo deleteDateRange = null;
		int iDocumentNumber = -1;
		String sUser = null;
		// Both flags are false when the nature box is off; otherwise exactly one is true,
		// following the radio group.
		boolean bSale = documentNatureCheck.isSelected() ? saleRadio.isSelected() : false;
		boolean bPurchase = documentNatureCheck.isSelected() ? purchaseRadio.isSelected() : false;
		if(clientCheck.isSelected())
			iPurchaser = client.id;
		if(supplierCheck.isSelected())
			iSupplier = supplier.id;
		if(issueDateCheck.isSelected())
			issueDateRange = this.issueDateRange;
		if(deleteDateCheck.isSelected())
			deleteDateRange = this.deleteDateRange;
		// A ticked box with "123" filters on document 123; text rejected by Validador.esInt shows
		// a message and returns before the query, leaving the previous results on screen.
		if(documentNumberCheck.isSelected() && documentNumberField.getText().length() != 0)
		{
			if(!reutil.Validador.esInt(documentNumberField.getText(), 1))
			{
				UtilI.showMessage(this, "Ingrese un N° Documento válido");
				documentNumberField.requestFocus();
				return;
			}
			iDocumentNumber = Integer.parseInt(documentNumberField.getText());
		}
		if(userCheck.isSelected())
			sUser = this.deletedByUser.nick;
			
		try
		{
			// On failure documentModel keeps the previous result, so the tables and export still
			// match what is shown.
			documentModel = facturacion.app.AppContext.ReportService.listDeletedDocuments(facturacion.app.AppContext.Session, orderCombo.getSelectedIndex(), iPurchaser, iSupplier, issueDateRange, deleteDateRange, iDocumentNumber, null, sUser, bSale, bPurchase);
		}
		catch(Exception e)
		{
			UtilI.showError(this, e);
			return;
		}
		
		// Nine document columns whose widths add up to 100.
		int[] cwidths = {10, 9, 10, 10, 8, 9, 5, 30, 9};
		UtilI.fillTable(documentTable, cwidths, documentModel);
		UtilI.scrollToTop(documentsScroll);
		
		int[] vTotalsWidths = {60, 40};
		// The totals come from the same report through getInfTotales and fill a two-column table.
		UtilI.fillTable(totalsTable, vTotalsWidths, documentModel.getInfTotales());
		
		// A successful search always leaves documentModel set, so export becomes enabled here.
		updateButtons();
	}
	

	
	/**
	 * A null result means cancel; otherwise the client is stored for later searches and its box is
	 * ticked.
	 */
	private void pickClient(ActionEvent ae)
	{
		ClientSelectDialog dlg = new ClientSelectDialog(this, true);
		if(dlg.getResult() == null) return;
		client = (facturacion.ent.Client)dlg.getResult();
		clientField.setText(client.name);
		clientCheck.setSelected(true);
	}



	/**
	 * Same guard as onClientToggled, for the deletion period.
	 */
	private void onDeleteDateToggled(ItemEvent ie)
	{
		if(deleteDateRange == null) deleteDateCheck.setSelected(false);
	}



	/**
	 * Works like pickIssueDate, for the deletion period.
	 */
	private void pickDeleteDate(ActionEvent ae)
	{
		reutil.VObtPeriodo dlg = new reutil.VObtPeriodo(this, null, deleteDateRange);
		if(dlg.get() == null) return;
		deleteDateRange = dlg.get();
		deleteDateField.setText("" + deleteDateRange);
		deleteDateCheck.setSelected(true);
	}



	/**
	 * Same guard as onClientToggled, for the supplier.
	 */
	private void onSupplierToggled(ItemEvent ie)
	{
		if(supplier == null) supplierCheck.setSelected(false);
	}



	/**
	 * Works like pickClient; the result is cast to Supplier2 and its name is shown.
	 */
	private void pickSupplier(ActionEvent ae)
	{
		SupplierSelectDialog dlg = new SupplierSelectDialog(this, true);
		if(dlg.getSelected() == null) return;
		supplier = (facturacion.ent.Supplier2)dlg.getSelected();
		supplierField.setText(supplier.name);
		supplierCheck.setSelected(true);
	}


	private void onDocumentNumberEntered(ActionEvent ae)
	{
		search();
	}



	/**
	 * Same guard as onClientToggled, for the deleting user.
	 */
	private void onUserToggled(ItemEvent ie)
	{
		if(deletedByUser == null) userCheck.setSelected(false);
	}

	
	
	/**
	 * Picking a nature radio also turns the nature filter on, so the choice takes effect without
	 * ticking the box by hand.
	 */
	private void onPurchaseSelected(ItemEvent ie)
	{
		if(purchaseRadio.isSelected()) documentNatureCheck.setSelected(true);
	}



	private void onSaleSelected(ItemEvent ie)
	{
		if(saleRadio.isSelected()) documentNatureCheck.setSelected(true);
	}



	/**
	 * Deletes every selected row, not only the lead one; the ids are gathered before the
	 * confirmation, and only a successful delete re-runs search() with the current filters.
	 */
	private void deleteSelected(ActionEvent ae)
	{
		Vector vSelected = selectedIds();
		if(!UtilI.confirm(this, "Está SEGURO de eliminar definitivamente todos los registros seleccionados?")) return;
		try
		{
			facturacion.app.AppContext.DataAccess.deleteDocuments(facturacion.app.AppContext.Session, vSelected);
		}
		catch(Exception e)
		{
			UtilI.showError(this, e);
			return;
		}
		search();
	}
	
	
	
	/**
	 * Maps each selected table row to the "id" extra stored for that row in documentModel;
	 * selecting rows 2 and 5 yields those two ids in that order.
	 */
	private Vector selectedIds()
	{
		Vector v = new Vector();
		int[] vRows = documentTable.getSelectedRows();
		for(int i = 0; i < vRows.length; i++)
		{
			int iRow = vRows[i];
			Integer iId = documentModel.getExtraInt(iRow, "id");
			v.add(new Integer(iId.intValue()));
		}
		return v;
	}


	/**
	 * Picked filter values persist after their box is unticked, so ticking the box again reuses
	 * the last pick.
	 */
	private reutil.Periodo issueDateRange;
	private reutil.Periodo deleteDateRange;
	private facturacion.ent.Client client;
	private facturacion.ent.Supplier2 supplier;
	private reutil.Usuario2 deletedByUser;
	/**
	 * The document whose lines are shown; loadSelectedDocument compares its id to skip reloading
	 * the same row.
	 */
	private facturacion.ent.SalesDocument selectedDocument;
	/**
	 * Null until the first successful search; updateButtons keeps export disabled while it is
	 * null.
	 */
	private reutil.Informe documentModel;

	
	private javax.swing.JButton clientSearchButton;
	private javax.swing.JButton queryButton;
	private javax.swing.JButton deleteButton;
	private javax.swing.JButton exportButton;
	private javax.swing.ButtonGroup documentTypeGroup;
	private javax.swing.JButton deleteDateButton;
	private javax.swing.JButton issueDateButton;
	private javax.swing.JButton supplierButton;
	private javax.swing.JButton userSearchButton;
	private javax.swing.JComboBox orderCombo;
	private javax.swing.JCheckBox documentNatureCheck;
	private javax.swing.JCheckBox clientCheck;
	private javax.swing.JCheckBox documentNumberCheck;
	private javax.swing.JCheckBox deleteDateCheck;
	private javax.swing.JCheckBox issueDateCheck;
	private javax.swing.JCheckBox supplierCheck;
	private javax.swing.JCheckBox userCheck;
	private javax.swing.JLabel orderLabel;
	private javax.swing.JPanel detailPanel;
	private javax.swing.JPanel deletePanel;
	private javax.swing.JPanel documentsPanel;
	private javax.swing.JPanel filtersPanel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JPanel optionsPanel;
	private javax.swing.JPanel queryButtonsPanel;
	private javax.swing.JRadioButton purchaseRadio;
	private javax.swing.JRadioButton saleRadio;
	private javax.swing.JScrollPane detailScroll;
	private javax.swing.JScrollPane documentsScroll;
	private javax.swing.JScrollPane totalsScroll;
	private javax.swing.JTable detailTable;
	private javax.swing.JTable documentTable;
	private javax.swing.JTable totalsTable;
	private javax.swing.JTextField userField;
	private javax.swing.JTextField clientField;
	private javax.swing.JTextField deleteDateField;
	private javax.swing.JTextField documentNumberField;
	private javax.swing.JTextField issueDateField;
	private javax.swing.JTextField supplierField;
}
