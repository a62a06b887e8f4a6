/*
 * Swing dialog for showing, searching, adding, editing and deleting a catalog product through the
 * catalog service in AppContext. Construction builds the widgets, checks permissions and loads the
 * price mode, tax type and IVA rate. It then shows a product, starts blank, or goes straight to
 * adding. An integer mode (search, showing, adding, editing) is shared by all handlers; those that
 * change state set it and then call updateButtonStates, which enables widgets for that mode.
 * Saving copies the fields into the item, fills in whichever of net and gross price is missing,
 * validates, inserts or updates, and reloads the saved product.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for the buttons, the price and cost fields, the tax radio, keys
 * in the description and window closing; each callback routes by event source.
 */
public class ComplexProductEditor
extends JDialog
implements ActionListener, ItemListener, KeyListener, WindowListener {

	/**
	 * Read by updateButtonStates to decide what is enabled and by saveItemData to choose insert
	 * (3) or update (any other value); it starts at 1 or 2 in loadItem.
	 */
	private int mode;
	// 1 buscar
	// 2 mostrando (con posibilidad de borrar, modificar, agregar)
	// 3 agregando
	// 4 editando

	private facturacion.ent.Product2 item;
	/**
	 * Passed to the service only when a product is inserted; -1 when the dialog was opened without
	 * a context.
	 */
	private int contextId;
	private int contextSubId;

	/** Dialog only adds a new item; it closes as soon as it is no longer adding. */
	private boolean viewOnly;

	/**
	 * Stays null until a save succeeds, then holds the saved item; a caller in add-only use can
	 * tell a cancelled dialog from a saved one this way.
	 */
	private Object result;

	/** Price entry mode: DocumentTypes.PRICE_MODE_NET (net only),
		DocumentTypes.PRICE_MODE_GROSS (gross only), otherwise both. */
	private int priceMode = facturacion.ent.DocumentTypes.PRICE_MODE_NET;

	/**
	 * Loaded from the catalog service in loadItem and passed with ivaRate to the net/gross price
	 * conversions.
	 */
	private int taxType = 0;

	/**
	 * Holds the default rate only until loadItem replaces it with the service value.
	 */
	private BigDecimal ivaRate = facturacion.ent.DocumentTypes.DEFAULT_IVA_RATE;

	private JButton addButton;
	private JButton searchButton;
	private JButton cancelButton;
	private JButton deleteButton;
	private ButtonGroup taxGroup;
	private ButtonGroup listGroup;
	private JButton saveButton;
	private JButton taxSearchButton;
	private JButton editButton;
	private JButton clearTaxButton;
	private JCheckBox activeCheck;
	private JCheckBox soldCheck;
	private JLabel descriptionLabel;
	private JLabel costNetLabel;
	private JLabel priceLabel;
	private JLabel taxQuestionLabel;
	private JLabel dollarLabel;
	private JLabel extraTaxLabel;
	private JLabel grossDollarLabel;
	private JLabel grossLabel;
	private JLabel costRefLabel;
	private JLabel costDollarLabel;
	private JPanel mainPanel;
	private JPanel taxPanel;
	private JPanel dataPanel;
	private JPanel buttonPanel;
	private JScrollPane descriptionScroll;
	private JScrollPane priceTableScroll;
	private JLabel codeLabel;
	private JLabel netLabel;
	private JPanel costPanel;
	private JPanel listPricesPanel;
	private JRadioButton exemptRadio;
	private JRadioButton taxYesRadio;
	private JTable priceTable;
	private JTextField codeField;
	private JTextField costField;
	private JTextArea descriptionArea;
	private JTextField taxField;
	private JTextField grossPriceField;
	private JTextField netPriceField;


	public ComplexProductEditor(JFrame parent, boolean modal) {
		super(parent, modal);
		// Each constructor returns without showing the window when loadItem fails, because
		// loadItem has already disposed the dialog in that case.
		if (! loadItem(-1, -1, -1, false)) return;
		UtilI.showWindow(this);
	}


	/** Opens showing an existing product.
		@param id product id. */
	public ComplexProductEditor(JDialog parent, boolean modal, int id) {
		super(parent, modal);
		if (! loadItem(id, -1, -1, false)) return;
		UtilI.showWindow(this);
	}

	/** Opens adding a new product.
		@param contextId context sent to the service when the product is inserted
		@param contextSubId context sent to the service when the product is inserted */
	public ComplexProductEditor(JDialog parent, boolean modal, int contextId, int contextSubId) {
		super(parent, modal);
		if (! loadItem(-1, contextId, contextSubId, true)) return;
		UtilI.showWindow(this);
	}
		

	/** Opens adding a new product with initial values.
		@param code initial product code, may be null.
		@param description initial description, may be null.
		@param cost initial cost, may be null. */
	public ComplexProductEditor(JDialog parent, boolean modal, String code, 
	String description, BigDecimal cost) {
		super(parent, modal);
		// The initial values are applied after loadItem because buildUi, called there, creates the
		// fields, and newItem inside it clears them.
		if (! loadItem(-1, -1, -1, true)) return;
		if (code != null) codeField.setText(code);
		if (description != null) descriptionArea.setText(reutil.Util.toDisplayText(description));
		if (cost != null) UtilI.setDecimal(costField, cost);
		UtilI.showWindow(this);
	}

	/** @param id product to show, -1 for none.
		@param contextId context sent on insertion
		@param contextSubId context sent on insertion
		@param viewOnly only add a new item, closing when done.
		getResult() returns the last saved item. */
	private boolean loadItem(int id, int contextId, int contextSubId, boolean viewOnly) {
		// The widgets must exist before the permission check, because the error dialog and
		// disposal use this window and costPanel is hidden afterwards.
		buildUi();
		this.contextId = contextId;
		this.contextSubId = contextSubId;
		// Access is refused unless at least one of the permissions 103, 111, 120 or 180 is
		// granted; the dialog is then disposed and never shown.
		if (! reutil.Permiso.ok(103)
		&& ! reutil.Permiso.ok(111)
		&& ! reutil.Permiso.ok(120)
		&& ! reutil.Permiso.ok(180)) {
			UtilI.showError(this, "No tiene permiso para ver detalles del \u00edtem.");
			dispose();
			return false;
		}
		if (reutil.Permiso.ok(7000)) {
			costPanel.setVisible(false);
		}
		this.viewOnly = viewOnly;
		try {
			// These three settings decide which price fields can be edited, the columns of the
			// price table and how net and gross convert; without them the dialog cannot work, so a
			// failure closes it.
			priceMode = facturacion.app.AppContext.CatalogService.getPriceMode(facturacion.app.AppContext.Session);
			taxType =  facturacion.app.AppContext.CatalogService.getTaxType(facturacion.app.AppContext.Session);
			ivaRate =  facturacion.app.AppContext.CatalogService.getIvaRate(facturacion.app.AppContext.Session);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			dispose();
			return false;
		}
		fillFields(id);
		// Mode 2 applies only when an id was given and fillFields produced an item; otherwise the
		// blank item from fillFields(-1) is shown in search mode.
		if (id != -1 && item != null) mode = 2;
		else mode = 1;
		// A context or add-only flag sends the dialog straight into adding mode, on top of
		// whatever fillFields loaded.
		if (contextId != -1 || viewOnly) newItem(null);
		updateButtonStates();
		return true;
	}

	/**
	 * Besides enabling widgets, this is how add-only use ends: any mode other than 3 (after a save
	 * or a cancel) closes the dialog. It runs again whenever the mode, the tax radio or the
	 * extra-tax list changes.
	 */
	private void updateButtonStates() {
		if (viewOnly && mode != 3) {
			setVisible(false);
			dispose();
			return;
		}
		searchButton.setEnabled(mode == 2 || mode == 1);
		addButton.setEnabled(mode == 2 || mode == 1);
		cancelButton.setEnabled(mode == 3 || mode == 4);
		editButton.setEnabled(mode == 2);
		saveButton.setEnabled(mode == 3 || mode == 4);
		// Deleting is offered only for a shown product whose inUse count is zero.
		deleteButton.setEnabled(mode == 2 && item.inUse == 0);
		activeCheck.setEnabled(mode == 3 || mode == 4);
		soldCheck.setEnabled(mode == 3 || mode == 4);
		descriptionArea.setEditable(mode == 3 || mode == 4);
		codeField.setEditable(mode == 3 || mode == 4);
		costField.setEditable(mode == 3 || mode == 4);
		// In net-only mode the gross field is never editable and in gross-only mode the net field
		// is never editable; the other price is derived by the calc methods.
		netPriceField.setEditable((mode == 3 || mode == 4) && priceMode != facturacion.ent.DocumentTypes.PRICE_MODE_GROSS);
		grossPriceField.setEditable((mode == 3 || mode == 4) && priceMode != facturacion.ent.DocumentTypes.PRICE_MODE_NET);
		exemptRadio.setEnabled(mode == 3 || mode == 4);
		taxYesRadio.setEnabled(mode == 3 || mode == 4);
		// Additional taxes can be picked only while editing and with "Sí" selected, since an
		// exempt product cannot carry them.
		taxSearchButton.setEnabled((mode == 3 || mode == 4) && taxYesRadio.isSelected());
		clearTaxButton.setEnabled((mode == 3 || mode == 4) && item.taxInfo.extraTaxes.size() != 0);
		if (facturacion.app.AppContext.hidePriceLists) listPricesPanel.setVisible(false);
		// Permission checks run last so they override the mode rules: without 103, editing and
		// deleting are off, and adding also needs 180.
		if (! reutil.Permiso.ok(103)) {
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
			if (! reutil.Permiso.ok(180)) {
				addButton.setEnabled(false);
			}
		}
		
	}
	
	/** If id = -1 creates new blank Item, else loads specified id. */
	private void fillFields(int id) {
		// A new Product2 becomes the working item; the table gets an empty two-column model and
		// "Sí" is selected as the default tax choice.
		if (id == -1) {
			item = new facturacion.ent.Product2();
			activeCheck.setSelected(false);
			soldCheck.setSelected(false);
			UtilI.clearFields(this, true);
			String[] cols = new String[] {
				"Lista", "Precio"
			};
			priceTable.setModel(new DefaultTableModel(cols, 0));
			taxYesRadio.setSelected(true);
			return;
		}

		// If the service call fails the error is shown and item and fields are left as they were;
		// searchItem depends on this by comparing item identity.
		try {
			item = facturacion.app.AppContext.CatalogService.getProduct(facturacion.app.AppContext.Session, id);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		activeCheck.setSelected(item.inactive == 0);
		soldCheck.setSelected(item.forSale == 1);
		codeField.setText(item.code);
		descriptionArea.setText(reutil.Util.toDisplayText(item.description));
		// Prices and cost are rounded to the minimum shown decimals of Informe before display, so
		// the text may differ from the stored value.
		netPriceField.setText(reutil.Util.formatPlain(reutil.Util.round(item.netPrice, reutil.Informe.N_DEC_MIN_VISTOS_CANT)));
		grossPriceField.setText(reutil.Util.formatPlain(reutil.Util.round(item.grossPrice, reutil.Informe.N_DEC_MIN_VISTOS_CANT)));
		costField.setText(reutil.Util.formatPlain(reutil.Util.round(item.cost, reutil.Informe.N_DEC_MIN_VISTOS_CANT)));
		if (item.taxInfo.exempt == 1) {
			exemptRadio.setSelected(true);
		}
		else {
			taxYesRadio.setSelected(true);
		}
		showFirstTax();
		reutil.Informe model;
		// The price table mirrors priceMode: one net column, one gross column, or both; column 0
		// always holds the list name.
		if (priceMode == facturacion.ent.DocumentTypes.PRICE_MODE_NET) {
			model = new reutil.Informe(new String[] {
				"Lista", "$ s/IVA"
			});	
			model.setTipoCol(1, reutil.Informe.COL_PREC);
			model.formatearCifras(new int[] {1});
		}
		else if (priceMode == facturacion.ent.DocumentTypes.PRICE_MODE_GROSS) {
			model = new reutil.Informe(new String[] {
				"Lista", "$ c/IVA"
			});	
			model.setTipoCol(1, reutil.Informe.COL_PREC);
			model.formatearCifras(new int[] {1});
		}
		else {
			model = new reutil.Informe(new String[] {
				"Lista", "$ s/IVA", "$ c/IVA"
			});	
			model.setTipoCol(1, reutil.Informe.COL_PREC);
			model.setTipoCol(2, reutil.Informe.COL_PREC);
			model.formatearCifras(new int[] {1, 2});
		}
		for (int i = 0; i < item.priceLines.size(); i++) {
			facturacion.ent.ItemLine line = (facturacion.ent.ItemLine) item.priceLines.get(i);
			Vector newd = new Vector();
			try {
				// Each row looks up the list name through DataAccess; a failure aborts the loop
				// before the model is applied, so the table keeps its previous content.
				newd.add(facturacion.app.AppContext.DataAccess.getPriceListName(facturacion.app.AppContext.Session, line.listId)); // visualiza nombre lista
			}
			catch (Exception e) {
				UtilI.showError(this, e);
				return;
			}
			if (priceMode == facturacion.ent.DocumentTypes.PRICE_MODE_NET) {
				newd.add(line.netPrice);
			}
			else if (priceMode == facturacion.ent.DocumentTypes.PRICE_MODE_GROSS) {
				newd.add(line.grossPrice);
			}
			else {
				newd.add(line.netPrice);
				newd.add(line.grossPrice);
			}
			model.agregarFila(newd);
		}
		// Column widths follow the column count: 60/40 for two columns, 40/30/30 for three.
		if (priceMode == facturacion.ent.DocumentTypes.PRICE_MODE_NET || priceMode == facturacion.ent.DocumentTypes.PRICE_MODE_GROSS) {
			int[] widths = new int[] {
				60, 40
			};
			UtilI.fillTable(priceTable, widths, model);
		}
		else {
			int[] widths = new int[] {
				40, 30, 30
			};
			UtilI.fillTable(priceTable, widths, model);
		}
	}

	/** Show first tax in item in fields.
		Assumes item.taxInfo != null. */
	private void showFirstTax() {
		// Only the name of the first extra tax ever reaches taxField; an empty list clears the
		// field.
		if (item.taxInfo.extraTaxes.size() == 0) {
			taxField.setText("");
			return;
		}
		Vector shown = new Vector();
		for (int i = 0; i < item.taxInfo.extraTaxes.size(); i++) {
			shown.add(((facturacion.ent.Tax) item.taxInfo.extraTaxes.get(i)).name);
		}
		taxField.setText((String) shown.get(0));
	}

	private void buildUi() {
		taxGroup = new ButtonGroup();
		listGroup = new ButtonGroup();
		mainPanel = new JPanel();
		taxPanel = new JPanel();
		exemptRadio = new JRadioButton();
		taxYesRadio = new JRadioButton();
		taxSearchButton = new JButton();
		taxField = new JTextField();
		taxQuestionLabel = new JLabel();
		extraTaxLabel = new JLabel();
		clearTaxButton = new JButton();
		dataPanel = new JPanel();
		codeField = new JTextField();
		codeLabel = new JLabel();
		descriptionLabel = new JLabel();
		priceLabel = new JLabel();
		dollarLabel = new JLabel();
		netPriceField = new JTextField();
		netLabel = new JLabel();
		descriptionScroll = new JScrollPane();
		descriptionArea = new JTextArea();
		activeCheck = new JCheckBox();
		grossPriceField = new JTextField();
		grossDollarLabel = new JLabel();
		grossLabel = new JLabel();
		costPanel = new JPanel();
		costRefLabel = new JLabel();
		costDollarLabel = new JLabel();
		costField = new JTextField();
		costNetLabel = new JLabel();
		soldCheck = new JCheckBox();
		buttonPanel = new JPanel();
		searchButton = new JButton();
		deleteButton = new JButton();
		addButton = new JButton();
		editButton = new JButton();
		saveButton = new JButton();
		cancelButton = new JButton();
		listPricesPanel = new JPanel();
		priceTableScroll = new JScrollPane();
		priceTable = new JTable();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Ficha de Servicios");
		addWindowListener(this);
		// Every panel except the button row and the price-list panel uses absolute positions, so
		// moving a widget means editing its constraint coordinates.
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		taxPanel.setBorder(BorderFactory.createTitledBorder(null, "Impuestos", 
		javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,
		new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		taxPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		taxGroup.add(exemptRadio);
		exemptRadio.setText("No(Exento)");
		taxPanel.add(exemptRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 45, -1, -1));

		taxGroup.add(taxYesRadio);
		taxYesRadio.setText("S\u00ed");
		// Only the "Sí" radio has an item listener; because the two radios share a group, choosing
		// "No(Exento)" deselects it and still triggers the refresh.
		taxYesRadio.addItemListener(this);
		taxPanel.add(taxYesRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 45, -1, -1));

		taxSearchButton.setText("...");
		taxSearchButton.addActionListener(this);
		taxPanel.add(taxSearchButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 108, -1, -1));

		// The tax field is read-only; it changes only through the tax search dialog, the clear
		// button or showFirstTax.
		taxField.setEditable(false);
		taxPanel.add(taxField, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, 153, -1));

		taxQuestionLabel.setText("\u00bfAfecto a IVA?");
		taxPanel.add(taxQuestionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

		extraTaxLabel.setText("Impuesto Adicional:");
		taxPanel.add(extraTaxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

		clearTaxButton.setText("x");
		clearTaxButton.addActionListener(this);
		taxPanel.add(clearTaxButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 108, -1, -1));

		mainPanel.add(taxPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 279, 288, 144));

		dataPanel.setBorder(BorderFactory.createTitledBorder(null, "Datos", 
		javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,
		new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		dataPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		dataPanel.add(codeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 27, 110, -1));

		codeLabel.setText("C\u00f3digo");
		dataPanel.add(codeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

		descriptionLabel.setText("Descripci\u00f3n");
		dataPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 54, -1, -1));

		priceLabel.setText("Precio Venta");
		dataPanel.add(priceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 207, -1, -1));

		dollarLabel.setText("$");
		dataPanel.add(dollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 207, -1, -1));

		netPriceField.setHorizontalAlignment(SwingConstants.RIGHT);
		// Pressing Enter in the net, gross or cost field fires an action that leads to a save
		// attempt.
		netPriceField.addActionListener(this);
		dataPanel.add(netPriceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 207, 81, -1));

		netLabel.setText("(s/iva)");
		dataPanel.add(netLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 207, -1, -1));

		descriptionArea.setFont(new Font("Monospaced", 0, 12));
		descriptionArea.setLineWrap(true);
		descriptionArea.setToolTipText("La misma que se imprime en Facturas.");
		// The key listener supports F1 to insert a description template; see
		// insertDescriptionText.
		descriptionArea.addKeyListener(this);
		descriptionScroll.setViewportView(descriptionArea);

		dataPanel.add(descriptionScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 54, 410, 117));

		activeCheck.setText("Activo");
		dataPanel.add(activeCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(486, 9, -1, -1));

		grossPriceField.setHorizontalAlignment(SwingConstants.RIGHT);
		grossPriceField.addActionListener(this);
		dataPanel.add(grossPriceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 234, 81, -1));

		grossDollarLabel.setText("$");
		dataPanel.add(grossDollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 234, -1, -1));

		grossLabel.setText("(c/iva)");
		dataPanel.add(grossLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 234, -1, -1));

		costPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		costRefLabel.setText("Costo referencia");
		costPanel.add(costRefLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 0, -1, -1));

		costDollarLabel.setText("$");
		costPanel.add(costDollarLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 0, -1, -1));

		costField.setHorizontalAlignment(SwingConstants.RIGHT);
		costField.addActionListener(this);
		costPanel.add(costField, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 0, 81, -1));

		costNetLabel.setText("(s/iva)");
		costPanel.add(costNetLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 0, -1, -1));

		dataPanel.add(costPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 180, 198, 25));

		soldCheck.setText("se vende");
		dataPanel.add(soldCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 9, -1, -1));

		mainPanel.add(dataPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 558, 270));

		buttonPanel.setLayout(new FlowLayout(1, 8, 5));

		searchButton.setText("Buscar");
		searchButton.addActionListener(this);
		buttonPanel.add(searchButton);

		deleteButton.setText("Eliminar");
		deleteButton.addActionListener(this);
		buttonPanel.add(deleteButton);

		addButton.setText("Agregar");
		addButton.addActionListener(this);
		buttonPanel.add(addButton);

		editButton.setText("Modificar");
		editButton.addActionListener(this);
		buttonPanel.add(editButton);

		saveButton.setText("Guardar");
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);

		cancelButton.setText("Cancelar");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 441, 558, 36));

		listPricesPanel.setBorder(BorderFactory.createTitledBorder(null, "Precios por Lista", 
		javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,
		new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
		listPricesPanel.setLayout(new BorderLayout());

		priceTable.setModel(new DefaultTableModel(
			new Object [][] {
				
			},
			new String [] {
				"Lista", "Precio"
			}
		));
		priceTableScroll.setViewportView(priceTable);

		listPricesPanel.add(priceTableScroll, BorderLayout.CENTER);

		mainPanel.add(listPricesPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 279, 261, 144));

		getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 585, 486));

		// pack sizes the dialog from the absolute constraints, including the 585 by 486 main
		// panel.
		pack();
	}

	/**
	 * Dispatch is by identity of the event source, so each widget must be one of the fields
	 * created in buildUi.
	 */
	public void actionPerformed (ActionEvent ev) {
		if (ev.getSource() == taxSearchButton) { openTaxSearch(ev); }
		else if (ev.getSource() == clearTaxButton) { clearTax(ev); }
		else if (ev.getSource() == netPriceField) { onNetPriceAction(ev); }
		else if (ev.getSource() == grossPriceField) { onGrossPriceAction(ev); }
		else if (ev.getSource() == costField) { saveFromPriceField(ev); }
		else if (ev.getSource() == searchButton) { searchItem(ev); }
		else if (ev.getSource() == deleteButton) { deleteItem(ev); }
		else if (ev.getSource() == addButton) { newItem(ev); }
		else if (ev.getSource() == editButton) { editItem(ev); }
		else if (ev.getSource() == saveButton) { saveItem(ev); }
		else if (ev.getSource() == cancelButton) { cancelEdit(ev); }
	}

	public void itemStateChanged (java.awt.event.ItemEvent ev) {
		if (ev.getSource() == taxYesRadio) { onTaxToggle(ev); }
		return;
	}

	/**
	 * Only keyPressed is used; F1 is a non-character key and is seen there, not in keyTyped.
	 */
	public void keyPressed (KeyEvent ev) {
		if (ev.getSource() == descriptionArea) {
			insertDescriptionText(ev);
		}
	}
	public void keyReleased (KeyEvent ev) {}
	public void keyTyped (KeyEvent ev) {}

	public void windowActivated (WindowEvent ev) {}
	public void windowClosed (WindowEvent ev) {}
	public void windowClosing (WindowEvent ev) {
		if (ev.getSource() == this) closeDialog(ev);
	}
	public void windowDeactivated (WindowEvent ev) {}
	public void windowDeiconified (WindowEvent ev) {}
	public void windowIconified (WindowEvent ev) {}
	public void windowOpened (WindowEvent ev) {}

	private void onTaxToggle(java.awt.event.ItemEvent ev) {
		updateButtonStates();
	}
	
	private void clearTax (ActionEvent ev) {
		// A new empty list replaces the old one; showFirstTax then clears the field and
		// updateButtonStates turns the clear button off.
		item.taxInfo.extraTaxes = new Vector();
		showFirstTax();
		updateButtonStates();
	}

	private void onGrossPriceAction (ActionEvent ev) {
		// The net price is derived before saving so that a gross entered alone still produces both
		// prices.
		calcNetFromGross();
		saveItemData();
	}
	
	private void searchItem (ActionEvent ev) {
		ServiceSearchDialog search = new ServiceSearchDialog(this, true);
		if (search.getResult() == null) return;
		facturacion.ent.Product2 previous = item;
		// fillFields replaces item only on success; if the load failed, item is still the previous
		// object and the mode is left alone.
		fillFields(search.getResult().id);
		if (item == previous) return;
		mode = 2;
		updateButtonStates();
	}

	private void insertDescriptionText(KeyEvent ev) {
		// Templates can be inserted only while the description is editable, that is in modes 3 and
		// 4.
		if (! descriptionArea.isEditable()) return;
		if (ev.getKeyCode() != KeyEvent.VK_F1) return;
		CommentChooser diag = new CommentChooser(this, true);
		if (diag.getSelection() == null) return;
		facturacion.ent.DescriptionTemplate c = (facturacion.ent.DescriptionTemplate) diag.getSelection();
		// The chosen template text is appended to the current description, not inserted at the
		// caret.
		descriptionArea.setText(descriptionArea.getText() + reutil.Util.toDisplayText(c.text));
		descriptionArea.requestFocus();
	}
	
	private void onNetPriceAction (ActionEvent ev) {
		calcGrossFromNet();
		saveItemData();
	}

	/** Fills the net price from the gross one, when net is empty or only gross is entered. */
	private void calcNetFromGross() {
		// In gross-only mode the net price is always recomputed; otherwise an existing net price
		// is kept. Example: in net-only mode with net "1000", nothing changes.
		if (netPriceField.getText().length() != 0
		&& priceMode != facturacion.ent.DocumentTypes.PRICE_MODE_GROSS) return;
		// Gross text that is not a valid decimal with at most PRICE_DECIMALS decimals leaves the
		// net field as it is.
		if (! reutil.Validador.esBD(grossPriceField.getText(), 0L, false, 
		facturacion.ent.DocumentTypes.PRICE_DECIMALS)) {
			return;
		}
		// An exempt product has equal net and gross prices, so gross "1190" becomes net "1190"
		// unchanged.
		if (exemptRadio.isSelected()) {
			netPriceField.setText(grossPriceField.getText());
			return;
		}
		BigDecimal netPrice = facturacion.ent.PriceList.netFromGross(
			reutil.Util.toBigDecimal(grossPriceField.getText()), // precio
			ivaRate, // tasa iva
			taxType);
		// The converted price is rounded to zero decimals before display.
		netPriceField.setText(reutil.Util.formatPlain(reutil.Util.round(netPrice, 0)));
	}

	/** Fills the gross price from the net one, unless gross is already set and editable. */
	private void calcGrossFromNet() {
		// A gross value is kept only when gross is editable and the mode is not net-only; in
		// net-only mode gross is always derived from net.
		if (grossPriceField.getText().length() != 0
		&& priceMode != facturacion.ent.DocumentTypes.PRICE_MODE_NET
		&& grossPriceField.isEditable()) {
			return;
		}
		if (! reutil.Validador.esBD(netPriceField.getText(), 0L, false, 
		facturacion.ent.DocumentTypes.PRICE_DECIMALS)) {
			return;
		}
		if (exemptRadio.isSelected()) {
			grossPriceField.setText(netPriceField.getText());
			return;
		}
		BigDecimal grossPrice = facturacion.ent.PriceList.grossFromNet(
			reutil.Util.toBigDecimal(netPriceField.getText()), // precio
			ivaRate, // tasa iva
			taxType);
		grossPriceField.setText(reutil.Util.formatPlain(reutil.Util.round(grossPrice, 0)));
	}
	
	private void openTaxSearch(ActionEvent ev) {
		TaxSelectDialog2 diag = new TaxSelectDialog2(this, true);
		if (diag.getSelectedTax() == null) return;
		facturacion.ent.Tax t = diag.getSelectedTax();
		taxField.setText(t.name);
		// The selected tax replaces any earlier ones, so the item carries at most one extra tax
		// chosen here.
		item.taxInfo.extraTaxes.clear();
		item.taxInfo.extraTaxes.add(t);
		showFirstTax();
		updateButtonStates();
	}
	
	private void newItem(ActionEvent ev) {
		// fillFields(-1) unchecks both boxes, so they are checked again afterwards; new items
		// start active and for sale.
		fillFields(-1);
		activeCheck.setSelected(true);
		soldCheck.setSelected(true);
		// kind is fixed at 4 for every product created in this dialog.
		item.kind = 4;
		mode = 3;
		updateButtonStates();
		codeField.requestFocus();
	}
	
	private void editItem(ActionEvent ev) {
		mode = 4;
		updateButtonStates();
	}
	
	private void deleteItem(ActionEvent ev) {
		if (! UtilI.confirm(this, "Est\u00e1 SEGURO de eliminarlo?")) return;
		try {
			// Deletion uses the id of the item currently shown; the form is then blanked and
			// returned to search mode.
			facturacion.app.AppContext.CatalogService.deleteProduct(facturacion.app.AppContext.Session, item.id);
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		fillFields(-1);
		mode = 1;
		updateButtonStates();
	}
	
	private void cancelEdit(ActionEvent ev) {
		// Cancelling an edit reloads the stored product from the service, discarding changes;
		// cancelling an add blanks the form, which also closes the dialog in add-only use.
		if (mode == 4) {
			fillFields(item.id);
			mode = 2;
		}
		else {
			fillFields(-1);
			mode = 1;
		}
		updateButtonStates();
	}
	
	private void saveItem(ActionEvent ev) {
		saveItemData();
	}
	
	private void saveItemData() {
		// The price and cost fields reach this method on Enter even outside editing; the check
		// limits saving to modes 3 and 4, where the save button is enabled.
		if (! saveButton.isEnabled()) return;
		UtilI.commitEdits(this);
		item.code = codeField.getText();
		// The description is normalised through Util.formatear and written back to the area, so
		// the user sees what will be stored before the empty check.
		item.description = reutil.Util.formatear(descriptionArea.getText());
		descriptionArea.setText(reutil.Util.toDisplayText(item.description));
		if (item.description.length() == 0) {
			UtilI.showWarning(this, "Debe indicar una descripci\u00f3n");
			return;
		}
		item.inactive = activeCheck.isSelected() ? 0 : 1;
		item.forSale = soldCheck.isSelected() ? 1 : 0;
		// Extra taxes and exemption exclude each other; the save stops with a warning instead of
		// dropping the taxes.
		if (item.taxInfo.extraTaxes.size() != 0	&& ! taxYesRadio.isSelected()) {
			UtilI.showWarning(this, "El producto es EXENTO, no puede llevar impuesto adicional.");
			return;
		}
		item.taxInfo.exempt = 0;
		if (exemptRadio.isSelected()) item.taxInfo.exempt = 1;
		// The net-from-gross step runs first, so in gross-only mode net is filled from gross and
		// the next step keeps that gross. In net-only mode the order is reversed in effect: net
		// stays and gross is derived.
		calcNetFromGross();
		calcGrossFromNet();
		// A product for sale, or one with any price typed, needs both prices to be valid decimals
		// with at most PRICE_DECIMALS decimals.
		if (soldCheck.isSelected() || netPriceField.getText().length() > 0
		|| grossPriceField.getText().length() > 0) {
			if (! reutil.Validador.esBD(netPriceField.getText(), 0L, false, 
			facturacion.ent.DocumentTypes.PRICE_DECIMALS)) {
				UtilI.showWarning(this, "Debe indicar un precio de venta. M\u00e1ximo " + facturacion.ent.DocumentTypes.PRICE_DECIMALS + " decimales.");
				return;
			}
			if (! reutil.Validador.esBD(grossPriceField.getText(), 0L, false, 
			facturacion.ent.DocumentTypes.PRICE_DECIMALS)) {
				UtilI.showWarning(this, "Debe indicar un precio de venta. M\u00e1ximo " + facturacion.ent.DocumentTypes.PRICE_DECIMALS + " decimales.");
				return;
			}
			item.netPrice = reutil.Util.toBigDecimal(netPriceField.getText());
			item.grossPrice = reutil.Util.toBigDecimal(grossPriceField.getText());
		}
		else {
			// Otherwise both prices default to one, each replaced by its field value when that
			// value is valid.
			item.netPrice = item.grossPrice = BigDecimal.ONE;
			if (reutil.Validador.esBD(netPriceField.getText(), 0L, false, 
			facturacion.ent.DocumentTypes.PRICE_DECIMALS)) {
				item.netPrice = reutil.Util.toBigDecimal(netPriceField.getText());
			}
			if (reutil.Validador.esBD(grossPriceField.getText(), 0L, false, 
			facturacion.ent.DocumentTypes.PRICE_DECIMALS)) {
				item.grossPrice = reutil.Util.toBigDecimal(grossPriceField.getText());
			}
		}
		// An empty cost is filled with "1" before validation; cost allows up to 6 decimals,
		// independent of PRICE_DECIMALS.
		if (costField.getText().length() == 0) costField.setText("1");
		if (! reutil.Validador.esBD(costField.getText(), 0L, false, 6)) {
			UtilI.showWarning(this, "Debe indicar un correcto COSTO. M\u00e1ximo 6 decimales.");
			return;
		}
		item.cost = reutil.Util.toBigDecimal(costField.getText());
		try {
			// Mode 3 inserts, sending the context and storing the returned id; every other mode
			// that gets here updates the existing product.
			if (mode == 3) {
				// context only sent on insertion
				item.id = facturacion.app.AppContext.CatalogService.insertProduct(facturacion.app.AppContext.Session, 
					item, contextId, contextSubId);
			}
			else {
				facturacion.app.AppContext.CatalogService.updateProduct(facturacion.app.AppContext.Session, item);
			}
		}
		catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		// The item is reloaded from the service after saving, so the form shows the stored values;
		// with mode set to 2, updateButtonStates closes an add-only dialog.
		result = item;
		fillFields(item.id);
		mode = 2;
		updateButtonStates();
	}

	public Object getResult() { return result; }	

	private void closeDialog(WindowEvent ev) {
		setVisible(false);
		dispose();
	}

	private void saveFromPriceField (ActionEvent ev) {
		saveItemData();
	}

}
