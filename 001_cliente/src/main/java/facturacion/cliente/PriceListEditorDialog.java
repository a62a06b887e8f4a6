package facturacion.cliente;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.AssignmentTarget;
import facturacion.ent.Category;
import facturacion.ent.Classification;
import facturacion.ent.DocumentTypes;
import facturacion.ent.ItemLine;
import facturacion.ent.PriceList;
import facturacion.ent.PriceListResult;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import reutil.MiCellRenderer;
import reutil.VObtCualquierCosa;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Pantalla de mantenimiento de una lista de precios. Permite consultar los precios de una lista y realizar cambios en la misma.
 */
public class PriceListEditorDialog extends JDialog implements ActionListener, ItemListener, MouseListener, MouseMotionListener {

	// <editor-fold defaultstate="collapsed" desc=" Propiedades/Variables ">
	private PriceList selectedPriceList;
	private Classification classification;// clasificación seleccionada
	private Category category;// la que eligió el usuario, puede ser null
	private Subcategory subcategory;// la que eligió el usuario, puede ser
										// null
	private AssignmentTarget quantityRule;// la regla que eligió el usuario, puede
									  // ser null
	private Periodo salePeriod;// el período de venta que eligió el usuario,
									// puede ser null
	private Product2 selectedProduct;// el que eligió el usuario, puede ser null
	private boolean onlyOffer;// "ver sólo en oferta" (se refresca cuando se consulta)
	private int catalogueType;// filtro Activo/Inactivo (se refresca cuando se
					// consulta)
	private int sellableFilter;// para controlar si se filtra por vendible (-1:
						// ambos/1: sí/0: no, se refresca cuando se consulta)
	private Informe resultData;// el resultado de la consulta actual

	// parámetros de la última consulta, para volver a consultar
	private int orderIndex = -1;
	private PriceList loadedPriceList = null;// se refresca cuando se consulta
	private int classificationId = -1;
	private int categoryId = -1;
	private int subcategoryId = -1;
	private String searchText = null;
	private int priceView = -1;
	private boolean includeProducts = false;
	private boolean includeServices = false;
	private boolean showPxC = false;
	private int quantityRuleId = -1;
	private int productId = -1;
	private boolean stockOnly = false;// filtro "con Stock > 0" (se refresca
								// cuando se consulta)
	private Periodo salePeriodFilter = null;
	private JButton addProductButton;
	private JButton addServiceButton;
	private JButton deltaButton;
	private JButton marginButton;
	private JButton popupButton;
	private JButton directPriceButton;
	private JButton categoryBrowseButton;
	private JButton classificationBrowseButton;
	private JButton queryButton;
	private JButton exportButton;
	private ButtonGroup activeGroup;
	private ButtonGroup typeGroup;
	private ButtonGroup sellableGroup;
	private ButtonGroup viewGroup;
	private JButton priceListBrowseButton;
	private JButton maxDiscountButton;
	private JButton salePeriodBrowseButton;
	private JButton quantityRuleBrowseButton;
	private JButton productBrowseButton;
	private JButton removeButton;
	private JComboBox orderCombo;
	private JCheckBox categoryCheck;
	private JCheckBox stockCheck;
	private JCheckBox codeCheck;
	private JCheckBox onlyOfferCheck;
	private JCheckBox showPxCCheck;
	private JCheckBox salePeriodCheck;
	private JCheckBox quantityRuleCheck;
	private JCheckBox productCheck;
	private JLabel orderLabel;
	private JLabel priceViewLabel;
	private JLabel priceListLabel;
	private JLabel classificationLabel;
	private JLabel assignLabel;
	private JLabel addLabel;
	private JLabel viewLabel;
	private JLabel activeLabel;
	private JLabel sellableLabel;
	private JPanel contentPanel;
	private JPanel westPanel;
	private JPanel activePanel;
	private JPanel pricesPanel;
	private JPanel optionsPanel;
	private JPanel filterPanel;
	private JPanel buttonPanel;
	private JPanel actionPanel;
	private JPanel typePanel;
	private JPanel viewPanel;
	private JPanel eastPanel;
	private JScrollPane summaryScroll;
	private JScrollPane filterScroll;
	private javax.swing.JPopupMenu.Separator firstSeparator;
	private javax.swing.JPopupMenu.Separator secondSeparator;
	private javax.swing.JPopupMenu.Separator thirdSeparator;
	private JMenuItem categoryMenuItem;
	private JMenuItem quantityRuleMenuItem;
	private JMenuItem copyPricesMenuItem;
	private JMenuItem copyProductsMenuItem;
	private JMenuItem unmarkOfferMenuItem;
	private JMenuItem markOfferMenuItem;
	private JMenuItem costMenuItem;
	private JMenuItem qmMenuItem;
	private JMenuItem marginMenuItem;
	private JPanel addPanel;
	private JPopupMenu popupMenu;
	private JRadioButton activeBothRadio;
	private JRadioButton activeRadio;
	private JRadioButton typeBothRadio;
	private JRadioButton inactiveRadio;
	private JRadioButton viewBothRadio;
	private JRadioButton withIvaRadio;
	private JRadioButton withoutIvaRadio;
	private JRadioButton productsRadio;
	private JRadioButton sellableBothRadio;
	private JRadioButton sellableNoRadio;
	private JRadioButton sellableYesRadio;
	private JRadioButton servicesRadio;
	private JScrollPane pricesScroll;
	private JTable priceTable;
	private JTable summaryTable;
	private JTextField categoryField;
	private JTextField classificationField;
	private JTextField codeField;
	private JTextField priceListField;
	private JTextField salePeriodField;
	private JTextField quantityRuleField;
	private JTextField productField;
// </editor-fold>


 // <editor-fold defaultstate="collapsed" desc=" Abrir ventana ">

	public PriceListEditorDialog(JFrame frame, boolean modal) {
		super(frame, modal);
		open(-1, -1);
	}

	/**
	 * Inicializa la pantalla con la lista y la clasificación de la sesión.
	 * @param priceListId id de la lista a abrir o -1 para usar la de la sesión
	 * @param productId id de un producto por el que filtrar y consultar, o -1
	 */
	private void open(int priceListId, int productId) {
		// construye los componentes de la pantalla
		buildComponents();

		// The extra-margin menu item exists only when that feature is enabled.
		marginMenuItem.setVisible(AppContext.extraMarginEnabled);

		priceTable.getSelectionModel().addListSelectionListener(new PriceDetailSelectionListener(this));

		// muestra la clasificación actual en classificationField y la lista
		// de precios actual en priceListField
		PriceListResult result;
		try {
			// -1 asks for the session's list and classification.
			result = AppContext.DataAccess.findPriceListSelection(AppContext.Session, -1);
		} catch (Exception e) {
			UtilI.showError(this, e);// error al acceder a los datos de la lista
			// On failure the window is disposed and never shown, since showWindow is only reached
			// at the end.
			dispose();// descarto esta ventana
			return;
		}
		classification = result.classification;
		classificationField.setText(classification.name);
		selectedPriceList = result.priceList;
		priceListField.setText(selectedPriceList.name);

		// The session list is replaced only when a different list id was requested.
		if (priceListId != -1 && selectedPriceList.id != priceListId) {
			try {
				selectedPriceList = AppContext.DataAccess.getPriceList(AppContext.Session, priceListId, false);
			} catch (Exception e) {
				UtilI.showError(this, e);
				dispose();// descarto esta ventana
				return;
			}
			priceListField.setText(selectedPriceList.name);
		}

		if (productId != -1) {
			try {
				selectedProduct = AppContext.CatalogService.getProduct(AppContext.Session, productId);
			} catch (Exception e) {
				UtilI.showError(this, e);
				dispose();// descarto esta ventana
				return;
			}
			// If the product is not found, no product filter is set and no automatic query runs.
			if (selectedProduct != null) {
				productField.setText(selectedProduct.description);
				productCheck.setSelected(true);
			}
		}

		// la vista de precios inicial ("con IVA", "sin IVA" o ambos)
		if (result.priceView == DocumentTypes.VIEW_WITHOUT_IVA) {
			withoutIvaRadio.setSelected(true);
		} else if (result.priceView == DocumentTypes.VIEW_WITH_IVA) {
			withIvaRadio.setSelected(true);
		} else {
			viewBothRadio.setSelected(true);
		}

		// determina qué botones se deben habilitar
		refreshButtons();

		// Selecting the check fires onCodeToggled, which makes codeField editable and focuses it.
		codeCheck.setSelected(true);
		// When opened for a product, the list is queried right away and the first result is
		// selected.
		if (selectedProduct != null) {
			search();
			if (resultData.size() > 0)
				priceTable.setRowSelectionInterval(0, 0);
		}

		// Shown only after all fields and the optional first query are set up.
		UtilI.showWindow(this);
	}

	/**
	 * Refresca el estado de los botones de la pantalla, según la consulta actual y la fila que se tenga seleccionada de la tabla.
	 */
	final void refreshButtons() {
		// no se puede exportar hasta que no se haya hecho la primera consulta
		exportButton.setEnabled(resultData != null);

		// agregar/quitar sólo se muestra si la lista consultada es base y no
		// derivada
		addPanel.setVisible(loadedPriceList != null && loadedPriceList.type == PriceList.BASE && loadedPriceList.baseListId == 0);

		// la fila seleccionada actual de la tabla de productos
		int selectedRow = priceTable.getSelectedRow();
		// rowType stays -1 when nothing is selected, so the rowType == 0 checks fail as well.
		int rowType = -1;
		if (selectedRow != -1)
			rowType = resultData.getExtraInt(selectedRow, "tipo");

		// si la lista es derivada el botón "% Delta" está visible
		deltaButton.setVisible(loadedPriceList != null && loadedPriceList.baseListId > 0);

		// estos botones están habilitados si hay un renglón seleccionado y
		// además...
		if (!AppContext.servicesEnabled) {
			marginButton.setEnabled(selectedRow != -1);
			directPriceButton.setEnabled(selectedRow != -1);
			deltaButton.setEnabled(selectedRow != -1 && loadedPriceList.baseListId > 0);
			marginMenuItem.setEnabled(selectedRow != -1 && loadedPriceList.baseListId == 0);
		} else {
			// sólo si la fila seleccionada es un producto (tipo 0)
			marginButton.setEnabled(selectedRow != -1 && rowType == 0);
			directPriceButton.setEnabled(selectedRow != -1 && rowType == 0);
			marginMenuItem.setEnabled(selectedRow != -1 && rowType == 0);
			deltaButton.setEnabled(selectedRow != -1 && loadedPriceList.baseListId > 0);
		}

		// agregar sólo si la lista consultada es base
		addServiceButton.setEnabled(resultData != null && loadedPriceList.type == PriceList.BASE);
		addProductButton.setEnabled(resultData != null && loadedPriceList.type == PriceList.BASE);

		// quitar si hay un renglón seleccionado y la lista es base
		removeButton.setEnabled(selectedRow != -1 && loadedPriceList.type == PriceList.BASE);

		// estos botones están habilitados si hay un renglón seleccionado
		maxDiscountButton.setEnabled(selectedRow != -1);

		// estos botones están habilitados si hay un renglón seleccionado
		quantityRuleMenuItem.setEnabled(selectedRow != -1);
		costMenuItem.setEnabled(selectedRow != -1);
		markOfferMenuItem.setEnabled(selectedRow != -1);
		unmarkOfferMenuItem.setEnabled(selectedRow != -1);
		qmMenuItem.setEnabled(selectedRow != -1);
		copyProductsMenuItem.setEnabled(selectedRow != -1);
		copyPricesMenuItem.setEnabled(selectedRow != -1);
		categoryMenuItem.setEnabled(selectedRow != -1);
		// además dependen de los permisos del usuario
		if (!Permiso.ok(120)) {
			categoryMenuItem.setEnabled(false);
		}
		// Changing cost needs either of the two permissions.
		if (!Permiso.ok(730) && !Permiso.ok(731)) {
			costMenuItem.setEnabled(false);
		}
		if (!Permiso.ok(783)) {
			markOfferMenuItem.setEnabled(false);
			unmarkOfferMenuItem.setEnabled(false);
		}
	}

	private void buildComponents() {
		viewGroup = new ButtonGroup();
		typeGroup = new ButtonGroup();
		popupMenu = new JPopupMenu();
		costMenuItem = new JMenuItem();
		quantityRuleMenuItem = new JMenuItem();
		qmMenuItem = new JMenuItem();
		marginMenuItem = new JMenuItem();
		thirdSeparator = new javax.swing.JPopupMenu.Separator();
		markOfferMenuItem = new JMenuItem();
		unmarkOfferMenuItem = new JMenuItem();
		secondSeparator = new javax.swing.JPopupMenu.Separator();
		copyProductsMenuItem = new JMenuItem();
		copyPricesMenuItem = new JMenuItem();
		firstSeparator = new javax.swing.JPopupMenu.Separator();
		categoryMenuItem = new JMenuItem();
		activeGroup = new ButtonGroup();
		sellableGroup = new ButtonGroup();
		contentPanel = new JPanel();
		pricesPanel = new JPanel();
		pricesScroll = new JScrollPane();
		priceTable = new JTable();
		actionPanel = new JPanel();
		addPanel = new JPanel();
		removeButton = new JButton();
		addLabel = new JLabel();
		addProductButton = new JButton();
		addServiceButton = new JButton();
		assignLabel = new JLabel();
		deltaButton = new JButton();
		marginButton = new JButton();
		directPriceButton = new JButton();
		maxDiscountButton = new JButton();
		popupButton = new JButton();
		optionsPanel = new JPanel();
		eastPanel = new JPanel();
		summaryScroll = new JScrollPane();
		summaryTable = new JTable();
		westPanel = new JPanel();
		filterScroll = new JScrollPane();
		filterPanel = new JPanel();
		orderCombo = new JComboBox();
		orderLabel = new JLabel();
		categoryCheck = new JCheckBox();
		categoryField = new JTextField();
		categoryBrowseButton = new JButton();
		codeField = new JTextField();
		codeCheck = new JCheckBox();
		viewPanel = new JPanel();
		withoutIvaRadio = new JRadioButton();
		withIvaRadio = new JRadioButton();
		viewBothRadio = new JRadioButton();
		priceViewLabel = new JLabel();
		priceListLabel = new JLabel();
		priceListField = new JTextField();
		priceListBrowseButton = new JButton();
		classificationField = new JTextField();
		classificationBrowseButton = new JButton();
		classificationLabel = new JLabel();
		viewLabel = new JLabel();
		typePanel = new JPanel();
		productsRadio = new JRadioButton();
		servicesRadio = new JRadioButton();
		typeBothRadio = new JRadioButton();
		showPxCCheck = new JCheckBox();
		quantityRuleCheck = new JCheckBox();
		quantityRuleField = new JTextField();
		quantityRuleBrowseButton = new JButton();
		productCheck = new JCheckBox();
		productField = new JTextField();
		productBrowseButton = new JButton();
		onlyOfferCheck = new JCheckBox();
		stockCheck = new JCheckBox();
		salePeriodCheck = new JCheckBox();
		salePeriodField = new JTextField();
		salePeriodBrowseButton = new JButton();
		sellableLabel = new JLabel();
		sellableYesRadio = new JRadioButton();
		sellableNoRadio = new JRadioButton();
		sellableBothRadio = new JRadioButton();
		activePanel = new JPanel();
		activeRadio = new JRadioButton();
		inactiveRadio = new JRadioButton();
		activeBothRadio = new JRadioButton();
		activeLabel = new JLabel();
		buttonPanel = new JPanel();
		queryButton = new JButton();
		exportButton = new JButton();

		costMenuItem.setText("Modificar Costo...");
		costMenuItem.addActionListener(this);
		popupMenu.add(costMenuItem);

		quantityRuleMenuItem.setText("Asignar pond. precios x cantidad...");
		quantityRuleMenuItem.addActionListener(this);
		popupMenu.add(quantityRuleMenuItem);

		qmMenuItem.setText("Modificar QM...");
		qmMenuItem.addActionListener(this);
		popupMenu.add(qmMenuItem);

		marginMenuItem.setText("Asignar Margen Adicional (valor en $)...");
		marginMenuItem.addActionListener(this);
		popupMenu.add(marginMenuItem);
		popupMenu.add(thirdSeparator);

		markOfferMenuItem.setText("Marcar Oferta");
		markOfferMenuItem.addActionListener(this);
		popupMenu.add(markOfferMenuItem);

		unmarkOfferMenuItem.setText("Desmarcar Oferta");
		unmarkOfferMenuItem.addActionListener(this);
		popupMenu.add(unmarkOfferMenuItem);
		popupMenu.add(secondSeparator);

		copyProductsMenuItem.setText("Copiar Productos a otra Lista...");
		copyProductsMenuItem.addActionListener(this);
		popupMenu.add(copyProductsMenuItem);

		copyPricesMenuItem.setText("Copiar Precios a otra Lista...");
		copyPricesMenuItem.addActionListener(this);
		popupMenu.add(copyPricesMenuItem);
		popupMenu.add(firstSeparator);

		categoryMenuItem.setText("Asignar Categoría...");
		categoryMenuItem.addActionListener(this);
		popupMenu.add(categoryMenuItem);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Lista de Precios (modificación)");
		contentPanel.setPreferredSize(new java.awt.Dimension(790, 500));
		contentPanel.setLayout(new java.awt.BorderLayout());

		pricesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Precios", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
		pricesPanel.setLayout(new java.awt.BorderLayout());

		// Both tables start with empty models until the first query.
		priceTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
		priceTable.addMouseListener(this);
		priceTable.addMouseMotionListener(this);
		pricesScroll.setViewportView(priceTable);
		pricesPanel.add(pricesScroll, java.awt.BorderLayout.CENTER);
		actionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

		removeButton.setText("Quitar");
		removeButton.addActionListener(this);
		addPanel.add(removeButton);

		addLabel.setText("Agregar :  ");
		addPanel.add(addLabel);
		addProductButton.setText("Producto");
		addProductButton.addActionListener(this);
		addPanel.add(addProductButton);

		addServiceButton.setText("Servicio");
		addServiceButton.addActionListener(this);
		addPanel.add(addServiceButton);
		actionPanel.add(addPanel);

		assignLabel.setText("Asignar :  ");
		actionPanel.add(assignLabel);

		deltaButton.setText("% Delta");
		deltaButton.addActionListener(this);
		actionPanel.add(deltaButton);

		marginButton.setText("% Margen");
		marginButton.addActionListener(this);
		actionPanel.add(marginButton);

		directPriceButton.setText("Precio directo");
		directPriceButton.addActionListener(this);
		actionPanel.add(directPriceButton);

		maxDiscountButton.setText("% Máx.Descto");
		maxDiscountButton.addActionListener(this);
		actionPanel.add(maxDiscountButton);

		popupButton.setText("...");
		// Opened on mouse press rather than as an action, so the popup appears where the button
		// was pressed.
		popupButton.addMouseListener(this);//popup->mouse pressed
		actionPanel.add(popupButton);
		pricesPanel.add(actionPanel, java.awt.BorderLayout.SOUTH);
		contentPanel.add(pricesPanel, java.awt.BorderLayout.CENTER);

		optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, null, new java.awt.Color(0, 0, 255)));
		optionsPanel.setPreferredSize(new java.awt.Dimension(673, 250));
		optionsPanel.setLayout(new java.awt.BorderLayout());

		eastPanel.setLayout(new java.awt.BorderLayout());

		summaryScroll.setPreferredSize(new java.awt.Dimension(225, 402));
		summaryTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] {}));
		summaryScroll.setViewportView(summaryTable);

		eastPanel.add(summaryScroll, java.awt.BorderLayout.EAST);
		optionsPanel.add(eastPanel, java.awt.BorderLayout.EAST);
		westPanel.setPreferredSize(new java.awt.Dimension(500, 257));
		westPanel.setLayout(new java.awt.BorderLayout());

		filterScroll.setBorder(null);
		filterPanel.setLayout(new AbsoluteLayout());

		orderCombo.setModel(new DefaultComboBoxModel(new String[] { "Producto(descripción)", "Producto(código)", "Categoría->Subcategoría->Descripción", "Categoría->Subcategoría->Código", "Margen->Producto(descripción)", "QM->Producto(descripción)", "% máx.desc.->Producto(descripción)", "Costo->Producto(descripción)", "Precio->Producto(descripción)", "% delta->Producto(descripción)" }));
		// The entry text matters too: search() looks for "delta" in it to require a derived list.
		filterPanel.add(orderCombo, new AbsoluteConstraints(135, 9, 288, -1));

		orderLabel.setText("Ordenamiento");
		filterPanel.add(orderLabel, new AbsoluteConstraints(27, 9, -1, -1));

		categoryCheck.setText("Categoría");
		categoryCheck.addItemListener(this);
		filterPanel.add(categoryCheck, new AbsoluteConstraints(9, 90, -1, -1));

		categoryField.setEditable(false);
		filterPanel.add(categoryField, new AbsoluteConstraints(135, 90, 288, -1));

		categoryBrowseButton.setText("...");
		categoryBrowseButton.addActionListener(this);
		filterPanel.add(categoryBrowseButton, new AbsoluteConstraints(423, 90, -1, -1));

		// Enter in this field runs a query through onCodeFieldAction.
		codeField.addActionListener(this);
		filterPanel.add(codeField, new AbsoluteConstraints(135, 117, 135, -1));

		codeCheck.setText("Código / Desc.");
		codeCheck.addItemListener(this);
		filterPanel.add(codeCheck, new AbsoluteConstraints(9, 117, -1, -1));

		viewPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

		viewGroup.add(withoutIvaRadio);
		withoutIvaRadio.setSelected(true);
		withoutIvaRadio.setText("Precios s/IVA");
		viewPanel.add(withoutIvaRadio);

		viewGroup.add(withIvaRadio);
		withIvaRadio.setText("Precios c/IVA");
		viewPanel.add(withIvaRadio);

		viewGroup.add(viewBothRadio);
		viewBothRadio.setText("Ambos");
		viewPanel.add(viewBothRadio);
		filterPanel.add(viewPanel, new AbsoluteConstraints(135, 144, 324, 27));

		priceViewLabel.setText("Vista de Precios :");
		filterPanel.add(priceViewLabel, new AbsoluteConstraints(27, 147, -1, -1));

		priceListLabel.setText("Lista Precios");
		filterPanel.add(priceListLabel, new AbsoluteConstraints(27, 36, -1, -1));

		priceListField.setEditable(false);
		filterPanel.add(priceListField, new AbsoluteConstraints(135, 36, 135, -1));

		priceListBrowseButton.setText("...");
		priceListBrowseButton.addActionListener(this);
		filterPanel.add(priceListBrowseButton, new AbsoluteConstraints(270, 36, -1, -1));

		classificationField.setEditable(false);
		filterPanel.add(classificationField, new AbsoluteConstraints(135, 252, 135, -1));

		classificationBrowseButton.setText("...");
		classificationBrowseButton.addActionListener(this);
		filterPanel.add(classificationBrowseButton, new AbsoluteConstraints(270, 252, -1, -1));

		classificationLabel.setText("Clasificación");
		filterPanel.add(classificationLabel, new AbsoluteConstraints(27, 252, -1, -1));

		viewLabel.setText("Ver :");
		filterPanel.add(viewLabel, new AbsoluteConstraints(27, 173, -1, -1));

		typePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

		typeGroup.add(productsRadio);
		productsRadio.setText("Productos");
		typePanel.add(productsRadio);

		typeGroup.add(servicesRadio);
		servicesRadio.setText("Servicios");
		typePanel.add(servicesRadio);

		typeGroup.add(typeBothRadio);
		typeBothRadio.setSelected(true);
		typeBothRadio.setText("Ambos");
		typePanel.add(typeBothRadio);
		filterPanel.add(typePanel, new AbsoluteConstraints(135, 171, 324, 27));

		showPxCCheck.setText("mostrar PxC");
		// The option has no listener and is only read when a query runs.
		filterPanel.add(showPxCCheck, new AbsoluteConstraints(333, 63, -1, -1));

		quantityRuleCheck.setText("Pond.precios x cant");
		quantityRuleCheck.addItemListener(this);
		filterPanel.add(quantityRuleCheck, new AbsoluteConstraints(9, 63, -1, -1));

		quantityRuleField.setEditable(false);
		filterPanel.add(quantityRuleField, new AbsoluteConstraints(135, 63, 135, -1));

		quantityRuleBrowseButton.setText("...");
		quantityRuleBrowseButton.addActionListener(this);
		filterPanel.add(quantityRuleBrowseButton, new AbsoluteConstraints(270, 63, -1, -1));

		productCheck.setText("Producto");
		productCheck.addItemListener(this);
		filterPanel.add(productCheck, new AbsoluteConstraints(9, 225, -1, -1));

		productField.setEditable(false);
		filterPanel.add(productField, new AbsoluteConstraints(135, 225, 288, -1));

		productBrowseButton.setText("...");
		productBrowseButton.addActionListener(this);
		filterPanel.add(productBrowseButton, new AbsoluteConstraints(423, 225, -1, -1));

		onlyOfferCheck.setText("ver sólo en oferta");
		filterPanel.add(onlyOfferCheck, new AbsoluteConstraints(333, 36, -1, -1));

		stockCheck.setText("con Stock > 0");
		filterPanel.add(stockCheck, new AbsoluteConstraints(333, 117, -1, -1));

		salePeriodCheck.setText("Período Venta/Desp");
		salePeriodCheck.addItemListener(this);
		filterPanel.add(salePeriodCheck, new AbsoluteConstraints(9, 198, -1, -1));

		salePeriodField.setEditable(false);
		filterPanel.add(salePeriodField, new AbsoluteConstraints(135, 198, 288, -1));

		salePeriodBrowseButton.setText("...");
		salePeriodBrowseButton.addActionListener(this);
		filterPanel.add(salePeriodBrowseButton, new AbsoluteConstraints(423, 198, -1, -1));

		sellableLabel.setText("se Vende?");
		filterPanel.add(sellableLabel, new AbsoluteConstraints(27, 306, -1, -1));

		sellableGroup.add(sellableYesRadio);
		sellableYesRadio.setSelected(true);
		sellableYesRadio.setText("SÍ");
		filterPanel.add(sellableYesRadio, new AbsoluteConstraints(135, 306, -1, -1));

		sellableGroup.add(sellableNoRadio);
		sellableNoRadio.setText("NO");
		filterPanel.add(sellableNoRadio, new AbsoluteConstraints(198, 306, -1, -1));

		sellableGroup.add(sellableBothRadio);
		sellableBothRadio.setText("Ambos");
		filterPanel.add(sellableBothRadio, new AbsoluteConstraints(270, 306, -1, -1));

		activePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

		activeGroup.add(activeRadio);
		activeRadio.setSelected(true);
		activeRadio.setText("Activos");
		activePanel.add(activeRadio);

		activeGroup.add(inactiveRadio);
		inactiveRadio.setText("Inactivos");
		activePanel.add(inactiveRadio);

		activeGroup.add(activeBothRadio);
		activeBothRadio.setText("Ambos");
		activePanel.add(activeBothRadio);
		filterPanel.add(activePanel, new AbsoluteConstraints(126, 279, 252, 27));

		activeLabel.setText("Activo/Inactivo :");
		filterPanel.add(activeLabel, new AbsoluteConstraints(27, 279, -1, -1));
		filterScroll.setViewportView(filterPanel);
		westPanel.add(filterScroll, java.awt.BorderLayout.CENTER);

		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));

		queryButton.setText("Consultar");
		queryButton.addActionListener(this);
		buttonPanel.add(queryButton);

		exportButton.setText("Exportar");
		exportButton.addActionListener(this);
		buttonPanel.add(exportButton);

		westPanel.add(buttonPanel, java.awt.BorderLayout.SOUTH);
		optionsPanel.add(westPanel, java.awt.BorderLayout.WEST);

		contentPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);
		getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);
		pack();
	}
// </editor-fold>


 // <editor-fold defaultstate="collapsed" desc=" EVENTOS ">

	// ---------------------------------------------------------------------------------------------------------------
	// eventos

	@Override
	public void actionPerformed(ActionEvent event) {
		// The dialog is the listener for all its controls, and each handler dispatches on the
		// event source.
		if (event.getSource() == removeButton) {
			removeProducts(event);// quita los productos seleccionados de la lista
		} else if (event.getSource() == addProductButton) {
			addProducts(event);// agrega un producto a la lista (búsqueda)
		} else if (event.getSource() == addServiceButton) {
			addServices(event);// agrega un servicio a la lista (búsqueda)
		} else if (event.getSource() == deltaButton) {
			setDeltaPercent(event);// pide porcentaje delta y quién manda
		} else if (event.getSource() == marginButton) {
			setMarginPercent(event);// pide porcentaje margen y quién manda
		} else if (event.getSource() == directPriceButton) {
			setDirectPrice(event);// pide precios y quién manda
		} else if (event.getSource() == maxDiscountButton) {
			setMaxDiscount(event);// asigna el máximo descuento
		} else if (event.getSource() == categoryBrowseButton) {
			chooseCategory(event);// permite seleccionar una categoría
		} else if (event.getSource() == codeField) {
			onCodeFieldAction(event);// consultar
		} else if (event.getSource() == priceListBrowseButton) {
			choosePriceList(event);// permite seleccionar otra lista
		} else if (event.getSource() == classificationBrowseButton) {
			chooseClassification(event);// permite seleccionar otra clasificación
		} else if (event.getSource() == quantityRuleBrowseButton) {
			chooseQuantityRule(event);// permite seleccionar otra regla
		} else if (event.getSource() == productBrowseButton) {
			chooseProduct(event);// permite seleccionar a otro producto
		} else if (event.getSource() == salePeriodBrowseButton) {
			choosePeriod(event);// permite seleccionar otro período
		} else if (event.getSource() == queryButton) {
			refreshList(event);// carga el reporte con los controles de la pantalla
		} else if (event.getSource() == exportButton) {
			exportReport(event);// exporta el reporte
		} else if (event.getSource() == costMenuItem) {
			changeCost(event);// cambia el costo del producto cuya fila está seleccionada
		} else if (event.getSource() == quantityRuleMenuItem) {
			assignQuantityRule(event);// asigna la regla a los productos seleccionados y refresca la lista
		} else if (event.getSource() == qmMenuItem) {
			changeQm(event);// cambia la QM de los productos seleccionados
		} else if (event.getSource() == marginMenuItem) {
			setMarginAmount(event);// asigna un margen adicional en pesos
		} else if (event.getSource() == markOfferMenuItem) {
			markOffer(event);// marca con el indicador de oferta a los productos seleccionados
		} else if (event.getSource() == unmarkOfferMenuItem) {
			unmarkOffer(event);// desmarca el indicador de oferta a los productos seleccionados
		} else if (event.getSource() == copyProductsMenuItem) {
			copyProducts(event);// copia los productos seleccionados a otra lista de precios
		} else if (event.getSource() == copyPricesMenuItem) {
			copyPrices(event);// copia los precios de los productos seleccionados a otra lista de precios
		} else if (event.getSource() == categoryMenuItem) {
			assignCategory(event);// asigna a los productos seleccionados la misma categoría/subcategoría y refresca la lista
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == categoryCheck) {
			onCategoryToggled(event);// si se quiere chequear pero no hay categoría lo "des"chequea
		} else if (event.getSource() == codeCheck) {
			onCodeToggled(event);// si se selecciona/deselecciona el checkbox permite/deshabilita escribir código/descripción
		} else if (event.getSource() == quantityRuleCheck) {
			onQuantityRuleToggled(event);// si se quiere chequear pero no hay regla lo "des"chequea
		} else if (event.getSource() == productCheck) {
			onProductToggled(event);// si se quiere chequear pero no hay producto lo "des"chequea
		} else if (event.getSource() == salePeriodCheck) {
			onPeriodToggled(event);// si se quiere chequear pero no hay período lo "des"chequea
		}
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		if (event.getSource() == priceTable) {
			onTableDoubleClick(event);// abre la ficha del producto con doble click
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) { }
	@Override
	public void mouseExited(MouseEvent event) { }

	@Override
	public void mousePressed(MouseEvent event) {
		if (event.getSource() == popupButton) {
			showPopup(event);// muestra el menú flotante con el "..."
		}
	}

	@Override
	public void mouseReleased(MouseEvent event) { }
	@Override
	public void mouseDragged(MouseEvent event) { }

	@Override
	public void mouseMoved(MouseEvent event) {
		if (event.getSource() == priceTable) {
			showTooltip(event);// tooltip sobre el item
		}
	}

// </editor-fold>


 // <editor-fold defaultstate="collapsed" desc=" LOGICA ">

	// ---------------------------------------------------------------------------------------------------------------
	// eventos mouse

	/**
	 * Abre la ficha del producto cuando el usuario hizo un doble click sobre la tabla de precios.
	 * @param event
	 */
	private void onTableDoubleClick(MouseEvent event) {
		// mouseClicked sends every click on the table here, so single clicks are filtered out.
		if (event.getClickCount() != 2)
			return;// ignora si no es doble click
		int selectedRow = priceTable.getSelectedRow();
		if (selectedRow == -1)
			return;
		// The record is opened by the row's hidden product id and type (0 product, 1 service).
		InvoiceHelper.openDialogForKind(this, false, (Integer) resultData.getExtra(selectedRow, "idProducto"), (Integer) resultData.getExtra(selectedRow, "tipo"));// se abre la ficha del producto
	}

	// ---------------------------------------------------------------------------------------------------------------
	// eventos changed

	/**
	 * Exporta el reporte actual.
	 * @param event
	 */
	private void exportReport(ActionEvent event) {
		try {
			// Only reachable after a query, because exportButton stays disabled while resultData
			// is null.
			resultData.exportar(this, "Informe_ListaPrecios.html");
		} catch (Exception e) {
			UtilI.showError(this, e);
		}
	}

	/**
	 * Carga el reporte con los controles de la pantalla.
	 * @param event
	 */
	private void refreshList(ActionEvent event) {
		search();
	}

	private void search() {
		UtilI.commitEdits(this);

		// el ordenamiento por delta sólo procede con una lista derivada
		String text = orderCombo.getSelectedItem() + "";
		// Ordering by "% delta" needs a derived list (baseListId > 0). It is checked against the
		// list in the field, before anything is queried, and returning here keeps the previous
		// results and saved parameters.
		if (selectedPriceList.baseListId == 0 && text.indexOf("delta") != -1) {
			UtilI.showWarning(this, "El ordenamiento seleccionado sólo procede con una lista derivada");
			return;
		}

		// junta en variables los parámetros de la consulta según el estado de
		// la pantalla
		int categoryValue = -1;
		int subcategoryValue = -1;
		int type = DocumentTypes.VIEW_BOTH;
		String searchValue = null;
		Periodo period = null;

		// onCategoryToggled unchecks the box while both category and subcategory are null, and
		// chooseCategory keeps exactly one of them non-null. So when the box is checked, one of
		// these branches has a value.
		if (categoryCheck.isSelected()) {
			if (category != null) {
				categoryValue = category.id;
			} else {
				subcategoryValue = subcategory.id;
			}
		}
		if (withoutIvaRadio.isSelected()) {
			type = DocumentTypes.VIEW_WITHOUT_IVA;
		} else if (withIvaRadio.isSelected()) {
			type = DocumentTypes.VIEW_WITH_IVA;
		}
		// An empty code/description field means no text filter (null), not a search for "".
		if (codeCheck.isSelected() && codeField.getText().length() != 0) {
			searchValue = codeField.getText();
		}
		int quantityRuleValue = -1;
		// The check boxes for rule, product and period can only stay checked while their object is
		// set, because of the toggle handlers below. So these dereferences rely on that.
		if (quantityRuleCheck.isSelected()) {
			quantityRuleValue = quantityRule.id;
		}
		int productValue = -1;
		if (productCheck.isSelected()) {
			productValue = selectedProduct.id;
		}
		if (salePeriodCheck.isSelected()) {
			period = salePeriod;
		}
		int viewMode = DocumentTypes.STATUS_ALL;
		if (activeRadio.isSelected()) {
			viewMode = DocumentTypes.STATUS_ACTIVE;
		} else if (inactiveRadio.isSelected()) {
			viewMode = DocumentTypes.STATUS_INACTIVE;
		}
		// Sellable filter values: -1 both, 1 yes, 0 no.
		int sellableValue = -1;
		if (sellableYesRadio.isSelected()) {
			sellableValue = 1;
		} else if (sellableNoRadio.isSelected()) {
			sellableValue = 0;
		}

		try {
			// The combo's selected index is passed as the ordering code, so the order of the combo
			// entries must match what queryPriceList expects.
			resultData = AppContext.ReportService.queryPriceList(AppContext.Session, orderCombo.getSelectedIndex(), selectedPriceList.id, classification.id, categoryValue, subcategoryValue, searchValue, type, productsRadio.isSelected(), servicesRadio.isSelected(), showPxCCheck.isSelected(), quantityRuleValue, productValue, onlyOfferCheck.isSelected(), stockCheck.isSelected(), period, sellableValue, viewMode);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		// se cargó ok: guarda los datos de la última consulta que se
		// realizó
		orderIndex = orderCombo.getSelectedIndex();
		// Price edits use loadedPriceList, so choosing another list in the field has no effect on
		// them until the next query.
		loadedPriceList = selectedPriceList;
		classificationId = classification.id;
		categoryId = categoryValue;
		subcategoryId = subcategoryValue;
		searchText = searchValue;
		priceView = type;
		includeProducts = productsRadio.isSelected();
		includeServices = servicesRadio.isSelected();
		showPxC = showPxCCheck.isSelected();
		quantityRuleId = quantityRuleValue;
		productId = productValue;
		onlyOffer = onlyOfferCheck.isSelected();
		this.stockOnly = stockCheck.isSelected();
		salePeriodFilter = period;
		sellableFilter = sellableValue;
		catalogueType = viewMode;
		updateTable();
	}

	/**
	 * Reconsulta con los últimos datos de consulta
	 */
	private void reloadTable() {
		try {
			// Uses only the saved parameters from the last successful search. Any filter changes
			// made since then are ignored.
			resultData = AppContext.ReportService.queryPriceList(AppContext.Session, orderIndex, loadedPriceList.id, classificationId, categoryId, subcategoryId, searchText, priceView, includeProducts, includeServices, showPxC, quantityRuleId, productId, onlyOffer, stockOnly, salePeriodFilter, sellableFilter, catalogueType);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		updateTable();
	}

 // <editor-fold defaultstate="collapsed" desc=" Actualiza tabla ">
	/**
	 * Toma los datos de ReportData y los "prepara" para mostrarlos en pantalla. Se usa cuando se consulta y cuando se agrega un renglón sin reconsultar.
	 */
	private void updateTable() {
		// en una lista base sin columna % Delta se agrega una para mantener
		// la misma disposición de columnas
		if (loadedPriceList.baseListId == 0 && resultData.getNCol("% Delta") == -1) {
			int index = resultData.getNCol("$ s/IVA");
			if (index != -1) {
				resultData.insertarCol(index, "% Delta");
			} else {
				index = resultData.getNCol("$ c/IVA");
				resultData.insertarCol(index, "% Delta");
			}
		}

		// Every column defaults to width 11. The arrays below overwrite only the leading columns,
		// and System.arraycopy throws if the report has fewer columns than the array copied (12,
		// 11, 11 or 10).
		int[] widths = new int[resultData.getNCols()];
		for (int i = 0; i < resultData.getNCols(); i++) {
			widths[i] = 11;
		}
		if (AppContext.extraMarginEnabled) {
			if (priceView == DocumentTypes.VIEW_BOTH) {
				System.arraycopy(new int[] { 10, 8, 13, 24, 9, 6, 9, 6, 9, 9, 5, 6 }, 0, widths, 0, 12);
			} else {
				System.arraycopy(new int[] { 10, 8, 13, 33, 9, 6, 9, 6, 9, 5, 6 }, 0, widths, 0, 11);
			}
		} else {
			if (priceView == DocumentTypes.VIEW_BOTH) {
				System.arraycopy(new int[] { 9, 8, 13, 20, 9, 6, 6, 9, 9, 5, 6 }, 0, widths, 0, 11);
			} else {
				System.arraycopy(new int[] { 10, 9, 13, 27, 9, 6, 6, 9, 5, 6 }, 0, widths, 0, 10);
			}
		}

		// Columns 0 and 1 show "* sin clasificar *" for items without category or subcategory, and
		// it is blanked here.
		resultData.reemplazar(0, "* sin clasificar *", "");
		resultData.reemplazar(1, "* sin clasificar *", "");
		// en una lista base se oculta la columna % Delta y su ancho pasa a
		// la descripción
		if (loadedPriceList.baseListId == 0) {
			// The inserted column is hidden and its width entry removed, so widths again has one
			// entry per visible column. The description column (index 3) is widened by 6 to take
			// up the space.
			int index = resultData.getNCol("% Delta");
			resultData.eliminarColumna("% Delta", true);
			Vector vtemp = Util.toVector(widths);
			vtemp.removeElementAt(index);
			widths = Util.aArregloInt(vtemp);
			widths[3] += 6;
		}
		// The wider, fixed-total layout (740) is used whenever extra columns can appear: extra
		// margin, PxC or a derived list's delta.
		if (AppContext.extraMarginEnabled || showPxC || loadedPriceList.baseListId > 0) {
			UtilI.fillTable(priceTable, widths, resultData, 740);
		} else {
			UtilI.fillTable(priceTable, widths, resultData);
		}

		// marca con rojo los productos en oferta
		for (int i = 0; i < resultData.size(); i++) {
			// Rows flagged "enOferta" = 1 are painted red cell by cell. The cast requires
			// fillTable/fillTableWithWidth to have installed a CellColorRenderer on every column.
			if (resultData.getExtraInt(i, "enOferta") == 1) {
				for (int j = 0; j < resultData.getNCols(); j++) {
					((MiCellRenderer) priceTable.getColumnModel().getColumn(j).getCellRenderer()).agregarColorLetra(i, j, Color.RED);
				}
			}
		}
		priceTable.doLayout();

		// Widths for the two summary columns: 60 for the label and 40 for the value.
		int[] widths1 = new int[] { 60, 40 };
		UtilI.fillTable(summaryTable, widths1, resultData.getInfTotales());
		refreshButtons();
	}

// </editor-fold>


 // <editor-fold defaultstate="collapsed" desc=" Categorías/Regla/Producto/Lista/Clasificación/Período ">

	// ---------------------------------------------------------------------------------------------------------------
	// categorías
	private void onCategoryToggled(ItemEvent event) {
		// controla que pueda efectivamente chequear "Categoría"
		if (category == null && subcategory == null) {
			// Keeps the box from staying checked with nothing chosen, which search() relies on.
			categoryCheck.setSelected(false);
		}
	}

	/**
	 * Permite seleccionar una categoría o subcategoría.
	 * @param event
	 */
	private void chooseCategory(ActionEvent event) {
		CategoryTreeDialog dialog = new CategoryTreeDialog(this, true);
		if (dialog.getSelected() == null)
			return;// se canceló la búsqueda
		// Only one of category and subcategory is kept non-null. search() uses category first and
		// otherwise subcategory.
		if (dialog.isCategoryNode()) {
			category = (Category) dialog.getSelected();
			subcategory = null;
		} else {
			subcategory = (Subcategory) dialog.getSelected();
			category = null;
		}
		categoryField.setText(dialog.getSelectedText());
		categoryCheck.setSelected(true);// debe ir después porque al chequearlo se asigna false si está vacío
	}

	// ---------------------------------------------------------------------------------------------------------------
	// código/descripción
	private void onCodeFieldAction(ActionEvent event) {
		// The event is not used by refreshList, so null is passed. Pressing Enter in the code
		// field runs the query.
		refreshList((ActionEvent) null);
	}

	private void onCodeToggled(ItemEvent event) {
		if (codeCheck.isSelected()) {
			codeField.setEditable(true);
			codeField.requestFocus();
		} else {
			codeField.setEditable(false);
		}
	}

	/**
	 * Procedimiento para seleccionar otra lista.
	 * @param event
	 */
	private void choosePriceList(ActionEvent event) {
		PriceListDialog dialog = new PriceListDialog(this, true, -1, false);
		if (dialog.getResult() == null)
			return;// no se seleccionó ninguna lista
		// Only the list in the field changes. Queries and edits keep using loadedPriceList until
		// the next search.
		selectedPriceList = (PriceList) dialog.getResult();
		priceListField.setText(selectedPriceList.name);
	}

	/**
	 * Procedimiento para seleccionar otra clasificación.
	 * @param event
	 */
	private void chooseClassification(ActionEvent event) {
		ClassificationListDialog dialog = new ClassificationListDialog(this, true);
		if (dialog.getSelectedValue() == null)
			return;// no se seleccionó ninguna clasificación
		// Affects the next search and assignCategory right away.
		classification = dialog.getSelectedValue();
		classificationField.setText(classification.name);
	}

	// ---------------------------------------------------------------------------------------------------------------
	// precios

	/**
	 * Permite modificar el porcentaje margen de las filas seleccionadas de la tabla.
	 * @param event
	 */
	private void setMarginPercent(ActionEvent event) {
		int[] selectedRows = priceTable.getSelectedRows();
		// todas las filas deben ser del mismo tipo (0 = producto, 1 = servicio)
		int type = resultData.getExtraInt(selectedRows[0], "tipo");
		Vector ids = new Vector();
		for (int i = 0; i < selectedRows.length; i++) {
			int row = selectedRows[i];
			ids.add((Integer) resultData.getExtra(row, "idProducto"));
			if (resultData.getExtraInt(row, "tipo") != type) {
				UtilI.showWarning(this, "Debe seleccionar sólo productos, o sólo servicios.");
				return;// se seleccionaron productos y servicios
			}
		}

		// pide el nuevo porcentaje de margen partiendo del de la primera fila
		BigDecimal margin = resultData.getBigDecimal(selectedRows[0], 5);

		MarginDialog dialog = new MarginDialog(this, true, margin, type, loadedPriceList.baseListId > 0);
		BigDecimal newMargin = dialog.getMargin();
		if (newMargin == null)
			return;// se canceló

		int hacerQueMande = dialog.getSelection();
		try {
			if (type == 0) {
				AppContext.DataAccess.saveMargin(AppContext.Session, ids, loadedPriceList.id, newMargin, hacerQueMande);
			} else {
				AppContext.DataAccess.saveMargin(AppContext.Session, ids, loadedPriceList.id, newMargin, hacerQueMande);
			}
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		reloadTable();
		// vuelve a seleccionar las filas
		for (int i = 0; i < selectedRows.length; i++) {
			priceTable.addRowSelectionInterval(selectedRows[i], selectedRows[i]);
		}
	}

	/**
	 * Permite modificar el precio directo de las filas seleccionadas de la tabla y su modo de facturar.
	 * @param event
	 */
	private void setDirectPrice(ActionEvent event) {
		// se arma la lista de los productos/servicios seleccionados
		int[] selectedRows = priceTable.getSelectedRows();
		Vector ids = new Vector();
		for (int i = 0; i < selectedRows.length; i++) {
			int row = selectedRows[i];
			ids.add((Integer) resultData.getExtra(row, "idProducto"));
		}

		// The first selected item is used to prefill the dialog, and the chosen prices are applied
		// to all selected items.
		PriceChangeDialog dialog = new PriceChangeDialog(this, true, loadedPriceList.id, loadedPriceList.baseListId > 0, (Integer) ids.get(0));
		BigDecimal newNetPrice = dialog.getNetPrice();
		BigDecimal newGrossPrice = dialog.getGrossPrice();
		// Only a null net price is treated as cancel.
		if (newNetPrice == null)
			return;// se canceló

		int drivenBy = dialog.getSelectedMode();
		try {
			AppContext.DataAccess.savePrices(AppContext.Session, ids, loadedPriceList.id, newNetPrice, newGrossPrice, drivenBy);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		reloadTable();
		for (int i = 0; i < selectedRows.length; i++) {
			priceTable.addRowSelectionInterval(selectedRows[i], selectedRows[i]);// vuelve a seleccionar las filas
		}
	}

	/**
	 * Permite asignarle el porcentaje de máximo descuento a todas las filas seleccionadas de la tabla de precios.
	 * @param event
	 */
	private void setMaxDiscount(ActionEvent event) {
		BigDecimal newDiscount = UtilI.askDecimal(this, "% Descuento?", (Object) null, 0L, true, 2);
		if (newDiscount == null)
			return;

		// se arma la lista de los productos/servicios seleccionados
		Vector ids = new Vector();
		int[] selectedRows = priceTable.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			int row = selectedRows[i];
			ids.add((Integer) resultData.getExtra(row, "idProducto"));
		}

		try {
			AppContext.DataAccess.setMaxDiscount(AppContext.Session, loadedPriceList.id, ids, newDiscount);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		reloadTable();
		for (int i = 0; i < selectedRows.length; i++) {
			priceTable.addRowSelectionInterval(selectedRows[i], selectedRows[i]);
		}
	}

	/**
	 * Procedimiento para quitar de la lista los productos seleccionados de la tabla.
	 * @param event
	 */
	private void removeProducts(ActionEvent event) {
		// se arma la lista de los productos/servicios seleccionados
		Vector ids = new Vector();
		int[] selectedRows = priceTable.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			int row = selectedRows[i];
			ids.add((Integer) resultData.getExtra(row, "idProducto"));
		}

		try {
			AppContext.DataAccess.removeProducts(AppContext.Session, loadedPriceList.id, ids);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		// Removed rows disappear on reload, so nothing is reselected.
		reloadTable();
	}

	/**
	 * Procedimiento para agregar un producto (búsqueda) cuando el usuario presiona el botón `addProductButton`.
	 * @param event
	 */
	private void addProducts(ActionEvent event) {
		ProductSearchDialog dialog = new ProductSearchDialog(this, true);
		if (dialog.getSelectedProduct() == null)
			return;// se canceló la búsqueda

		// The row is added locally with addRow instead of re-querying, so the current filters and
		// ordering are not applied to it.
		addRow(dialog.getSelectedProduct());
	}

	/**
	 * Procedimiento para agregar un servicio cuando el usuario presiona el botón `addServiceButton`.
	 * @param event
	 */
	private void addServices(ActionEvent event) {
		ServiceSearchDialog dialog = new ServiceSearchDialog(this, true);
		if (dialog.getResult() == null)
			return;// se canceló la búsqueda
		addRow(dialog.getResult());
	}

	/**
	 * Permite seleccionar otra regla.
	 * @param event
	 */
	private void chooseQuantityRule(ActionEvent event) {
		EntitySelectionDialog dialog = new EntitySelectionDialog(this, true);
		if (dialog.getResult() == null)
			return;// no se seleccionó ninguna regla
		quantityRule = (AssignmentTarget) dialog.getResult();
		quantityRuleField.setText(quantityRule.name);
		quantityRuleCheck.setSelected(true);// debe ir después porque al chequearlo se asigna false si está vacío
	}

	private void onQuantityRuleToggled(ItemEvent event) {
		// controla que pueda efectivamente chequear "Pond.precios x cant"
		if (quantityRule == null) {
			// Same guard for the quantity rule, relied on by search().
			quantityRuleCheck.setSelected(false);
		}
	}

	/**
	 * Muestra el menú flotante con el "...".
	 * @param event
	 */
	private void showPopup(MouseEvent event) {
		popupMenu.show(event.getComponent(), event.getX(), event.getY());
	}

	/**
	 * Asigna la regla a los productos seleccionados y refresca la lista.
	 * @param event
	 */
	private void assignQuantityRule(ActionEvent event) {
		// obtiene la lista de ids de los productos que deben ser
		// modificados
		Vector productIds = selectedProductIds();

		// el usuario selecciona la regla que desea asignar a los productos
		// seleccionados
		EntitySelectionDialog dialog = new EntitySelectionDialog(this, true);
		if (dialog.getResult() == null)
			return;// se canceló la búsqueda
		AssignmentTarget newQuantityRule = (AssignmentTarget) dialog.getResult();

		if (!UtilI.confirm(this, "Está SEGURO de asignar lo seleccionado a " + newQuantityRule.name + "?")) {
			return;
		}
		try {
			AppContext.CatalogService.assignQuantityRule(AppContext.Session, productIds, newQuantityRule.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		reloadTable();
	}

	/**
	 * Devuelve la lista de los ids de los productos a los que pertenecen los renglones seleccionados de la tabla de los productos.
	 * @return
	 */
	private Vector selectedProductIds() {
		int[] selectedRows = priceTable.getSelectedRows();
		Vector productIds = new Vector();
		for (int i = 0; i < selectedRows.length; i++) {
			productIds.add(resultData.getExtraInt(selectedRows[i], "idProducto"));
		}
		return productIds;
	}

	private void onProductToggled(ItemEvent event) {
		if (selectedProduct == null) {
			productCheck.setSelected(false);
		}
	}

	private void chooseProduct(ActionEvent event) {
		ProductSearchDialog dialog2 = new ProductSearchDialog(this, true);
		if (dialog2.getSelectedProduct() == null)
			return;// se canceló la búsqueda
		selectedProduct = dialog2.getSelectedProduct();
		productField.setText(selectedProduct.description);
		// The check is set after selectedProduct is assigned, because onProductToggled unchecks it
		// while selectedProduct is null.
		productCheck.setSelected(true);
	}

	/**
	 * Cambia el costo del producto cuya fila está seleccionada.
	 * @param event
	 */
	private void changeCost(ActionEvent event) {
		int selectedRow = priceTable.getSelectedRow();
		if (selectedRow == -1)
			return;

		// This local productId hides the field of the same name, which holds the last query's
		// product filter.
		int productId = resultData.getExtraInt(selectedRow, "idProducto");
		// Prefills with the current cost from column 4, asking with up to 6 decimals.
		BigDecimal newCost = UtilI.askDecimal(this, "Costo U. Neto?", Util.formatPlain(resultData.getBigDecimal(selectedRow, 4)), 1L, true, 6);
		if (newCost == null)// se canceló
			return;

		try {
			AppContext.CatalogService.updateCost(AppContext.Session, productId, newCost);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		reloadTable();
		refreshButtons();
	}

	/**
	 * Marca con el indicador de oferta a los productos seleccionados.
	 * @param event
	 */
	private void markOffer(ActionEvent event) {
		if (!UtilI.confirm(this, "Se marcarán como en oferta los productos seleccionados. Desea continuar?")) {
			return;
		}
		// The confirmation comes before reading the selection. The ids are taken from the rows
		// selected when the user confirms.
		Vector ids = selectedProductIds();// obtiene la lista de ids de los productos seleccionados
		try {
			AppContext.DataAccess.markOffer(AppContext.Session, loadedPriceList.id, ids);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		reloadTable();
		refreshButtons();
	}

	/**
	 * Quita el indicador de oferta a los productos seleccionados.
	 * @param event
	 */
	private void unmarkOffer(ActionEvent event) {
		if (!UtilI.confirm(this, "Se les quitará el indicador de oferta a los productos seleccionados. Desea continuar?")) {
			return;
		}
		Vector ids = selectedProductIds();// obtiene la lista de ids de los productos seleccionados
		try {
			AppContext.DataAccess.unmarkOffer(AppContext.Session, loadedPriceList.id, ids);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		reloadTable();
		refreshButtons();
	}

	/**
	 * Asigna quién manda (margen, precio o delta) a los productos seleccionados.
	 * @param event
	 */
	private void changeQm(ActionEvent event) {
		int[] selectedRows = priceTable.getSelectedRows();
		Vector ids = new Vector();
		for (int i = 0; i < selectedRows.length; i++) {
			ids.add(resultData.getExtraInt(selectedRows[i], "idProducto"));
		}

		// The option order defines the mapping below: 0 margin, 1 price and 2 delta. Delta is
		// offered only for derived lists, so index 2 can only come back for them.
		Vector qm = Util.toVector(new Object[] {"SU MARGEN (precio(s) se actualizará(n) automáticamente cuando cambie costo)", "SU PRECIO (precio(s) fijo(s), el programa no lo(s) modificará)"});
		if (loadedPriceList.baseListId > 0) {
			qm.add("EL DELTA (precio se actualizará automáticamente cuando cambie precio en lista base)");// sólo en listas derivadas
		}
		VObtCualquierCosa dialog = new VObtCualquierCosa(this, true, "Qué mandará?", qm);
		if (dialog.getISel() == -1)
			return;// se canceló
		int drivenBy = PriceList.DRIVEN_BY_MARGIN;
		if (dialog.getISel() == 1) {
			drivenBy = PriceList.DRIVEN_BY_PRICE;
		} else if (dialog.getISel() == 2) {
			drivenBy = PriceList.DRIVEN_BY_DELTA;
		}

		try {
			AppContext.DataAccess.setDrivenBy(AppContext.Session, ids, loadedPriceList.id, drivenBy);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		reloadTable();
		refreshButtons();
	}

	/**
	 * Copia los productos seleccionados a otra lista de precios.
	 * @param event
	 */
	private void copyProducts(ActionEvent event) {
		int[] selectedRows = priceTable.getSelectedRows();
		Vector ids = new Vector();
		for (int i = 0; i < selectedRows.length; i++) {
			ids.add(resultData.getExtraInt(selectedRows[i], "idProducto"));
		}
		// The copy dialog receives the source list id and the selected product ids.
		new CopiarProductosDialog(this, true, loadedPriceList.id, ids);
	}

	/**
	 * Copia los precios de los productos seleccionados a otra lista de precios.
	 * @param event
	 */
	private void copyPrices(ActionEvent event) {
		int[] selectedRows = priceTable.getSelectedRows();
		Vector ids = new Vector();
		for (int i = 0; i < selectedRows.length; i++) {
			ids.add(resultData.getExtraInt(selectedRows[i], "idProducto"));
		}
		new CopiarPreciosDialog(this, true, loadedPriceList.id, ids);
	}

	/**
	 * Le asigna a los productos de las filas seleccionadas la categoría/subcategoría dada por el usuario y refresca la tabla.
	 * @param event
	 */
	private void assignCategory(ActionEvent event) {
		// Uses the classification currently shown in the field, not the one saved by the last
		// query.
		CategoryTreeDialog treeDialog = new CategoryTreeDialog(this, true, classification.id, false);
		if (treeDialog.getSelected() == null)
			return;// no se seleccionó ninguna categoría
		int newCategoryId1 = -1;
		int newSubcategoryId1 = -1;
		int categoryIdAssigned = -1;
		int subcategoryIdAssigned = -1;
		if (treeDialog.getSelected() instanceof Category) {
			// si se eligió una categoría se usa su primera subcategoría
			Category category2 = (Category) treeDialog.getSelected();
			newCategoryId1 = category2.id;
			// When a whole category is chosen, its first subcategory is assigned. This requires
			// the category to have at least one subcategory.
			subcategoryIdAssigned = ((Subcategory) category2.subcategories.get(0)).id;
		} else {
			Subcategory subcategory2 = (Subcategory) treeDialog.getSelected();
			newCategoryId1 = subcategory2.categoryId;
			subcategoryIdAssigned = subcategory2.id;
		}

		// obtiene la lista de ids de los productos que deben ser modificados
		int[] selectedRows = priceTable.getSelectedRows();
		Vector productIds1 = new Vector();
		for (int i : selectedRows) {
			productIds1.add((Integer) resultData.getExtra(i, "idProducto"));
		}

		try {
			AppContext.CatalogService.moveProducts(AppContext.Session, productIds1, classification.id, newCategoryId1, subcategoryIdAssigned);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		reloadTable();
		refreshButtons();
	}

	/**
	 * Permite seleccionar otro período.
	 * @param event
	 */
	private void choosePeriod(ActionEvent event) {
		VObtPeriodo dialog = new VObtPeriodo(this, true, salePeriod);
		if (dialog.get() == null)
			return;// no se seleccionó ningún período

		salePeriod = dialog.get();
		salePeriodField.setText(salePeriod + "");
		// The check is set after salePeriod is assigned, because onPeriodToggled unchecks it while
		// salePeriod is null.
		salePeriodCheck.setSelected(true);
	}

	private void onPeriodToggled(ItemEvent event) {
		if (salePeriod == null) {
			salePeriodCheck.setSelected(false);
		}
	}

	/**
	 * Asigna un margen adicional (en pesos) a los productos seleccionados.
	 * @param event
	 */
	private void setMarginAmount(ActionEvent event) {
		// -1 is the cancel value, so an amount of -1 cannot be applied.
		long amount = UtilI.askLong(this, "Margen adicional? (en pesos)", null, 0L);
		if (amount == -1L)
			return;// se canceló
		Vector ids = selectedProductIds();
		try {
			// Built from a long, so the amount is exact with no decimals.
			AppContext.DataAccess.addExtraMargin(AppContext.Session, ids, loadedPriceList.id, new BigDecimal(amount));
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		reloadTable();
		refreshButtons();
	}

	/**
	 * Permite modificar el porcentaje delta de las filas seleccionadas de la tabla.
	 * @param event
	 */
	private void setDeltaPercent(ActionEvent event) {
		int[] selectedRows = priceTable.getSelectedRows();
		// todas las filas deben ser del mismo tipo (0 = producto, 1 = servicio)
		int type = resultData.getExtraInt(selectedRows[0], "tipo");
		Vector ids = new Vector();
		for (int i = 0; i < selectedRows.length; i++) {
			int row = selectedRows[i];
			ids.add((Integer) resultData.getExtra(row, "idProducto"));
			if (resultData.getExtraInt(row, "tipo") != type) {
				UtilI.showWarning(this, "Debe seleccionar sólo productos, o sólo servicios.");
				return;// se seleccionaron productos y servicios
			}
		}

		// el delta actual puede venir como número o como texto formateado
		BigDecimal delta;
		// Column 6 is the delta in the row layout built by addRow, where 4 is cost, 5 margin and 6
		// delta.
		if (resultData.get(selectedRows[0], 6) instanceof BigDecimal) {
			delta = resultData.getBigDecimal(selectedRows[0], 6);
		} else {
			// Rows added with addRow hold the delta as text from ItemLine.formatDelta, not as a
			// number. The text is normalised before parsing, so "+5,25%" becomes "5.25".
			delta = new BigDecimal(("" + resultData.get(selectedRows[0], 6)).replace(",", ".").replace("%", "").replace("+", ""));
		}

		DeltaDialog dialog = new DeltaDialog(this, true, delta, type);
		BigDecimal newDelta = dialog.getFactor();
		if (newDelta == null)
			return;// se canceló

		int drivenBy = dialog.getSelectedType();
		try {
			AppContext.DataAccess.saveDelta(AppContext.Session, ids, loadedPriceList.id, newDelta, drivenBy);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}
		reloadTable();
		for (int i = 0; i < selectedRows.length; i++) {
			priceTable.addRowSelectionInterval(selectedRows[i], selectedRows[i]);
		}
	}

	/**
	 * Muestra la descripción completa del ítem como tooltip cuando es larga.
	 * @param event
	 */
	private void showTooltip(MouseEvent event) {
		int rowAtPoint = priceTable.rowAtPoint(event.getPoint());
		int columnAtPoint = priceTable.columnAtPoint(event.getPoint());
		// The tooltip is only for the "ítem" column. Any other column clears it, so a tooltip from
		// an earlier cell does not linger.
		if (!priceTable.getColumnName(columnAtPoint).equalsIgnoreCase("ítem")) {
			priceTable.setToolTipText(null);
			return;
		}
		String text = "" + resultData.get(rowAtPoint, resultData.getNCol("ítem"));
		// Only descriptions longer than 25 characters get a wrapped tooltip, since shorter ones
		// fit in the cell.
		if (text.length() > 25) {
			String wrapped = Util.wrapText(text, true);
			priceTable.setToolTipText(Util.toDisplayText("<html>" + wrapped + "</html>"));
		} else {
			priceTable.setToolTipText(null);
		}
	}

// </editor-fold>


 // <editor-fold defaultstate="collapsed" desc=" addRow() ">
	/**
	 * Agrega un producto a la tabla con los datos de su precio en la lista consultada.
	 * @param product
	 */
	private void addRow(Product2 product) {
		// obtiene los datos del precio del producto en la lista consultada
		ItemLine item;
		try {
			item = AppContext.DataAccess.getItemLine(AppContext.Session, loadedPriceList.id, product.id);
		} catch (Exception e) {
			UtilI.showError(this, e);
			return;
		}

		// quién manda: M = margen, P = precio, D = delta
		String drivenByText = "M";
		if (item.drivenBy == PriceList.DRIVEN_BY_PRICE) {
			drivenByText = "P";
		} else if (item.drivenBy == PriceList.DRIVEN_BY_DELTA) {
			drivenByText = "D";
		}
		Object[] data = null;
		// The value order per price view matches the width tables in updateTable. Without-IVA and
		// with-IVA rows have 10 values, and "both" rows have 11 because they carry both prices.
		if (priceView == DocumentTypes.VIEW_WITHOUT_IVA) {
			data = new Object[] { "", "", product.code, product.description, product.cost, item.margin, item.delta, item.priceWithoutIva, drivenByText, item.maxDiscount };
		} else if (priceView == DocumentTypes.VIEW_WITH_IVA) {
			data = new Object[] { "", "", product.code, product.description, product.cost, item.margin, item.delta, item.priceWithIva, drivenByText, item.maxDiscount };
		} else {
			data = new Object[] { "", "", product.code, product.description, product.cost, item.margin, item.delta, item.priceWithoutIva, item.priceWithIva, drivenByText, item.maxDiscount };
		}
		Vector newRow = Util.toVector(data);// de Object[] a Vector

		// en una lista base no va el % delta
		if (loadedPriceList.baseListId == 0) {
			// In a base list the delta value is dropped from the row. In a derived list it is
			// stored as formatted text, which setDeltaPercent parses back.
			newRow.removeElementAt(6);
		} else {
			newRow.set(6, ItemLine.formatDelta(item.delta));
		}

		// completa las columnas restantes
		for (int i = newRow.size(); i < resultData.getNCols(); i++) {
			newRow.add("?");
		}

		Object[] temp = newRow.toArray();
		resultData.agregarComoFila(temp);

		// guarda también los datos que no se muestran
		resultData.agregarAColExtra("tipo", product.type);
		resultData.agregarAColExtra("idProducto", product.id);
		resultData.agregarAColExtra("quienManda", item.drivenBy);
		resultData.agregarAColExtra("enOferta", 0);
		updateTable();
		// After updateTable refills the table, the new row is the last one, so it is selected so
		// that the action buttons apply to it.
		priceTable.addRowSelectionInterval(resultData.size() - 1, resultData.size() - 1);
	}
	// </editor-fold>

// </editor-fold>

}
