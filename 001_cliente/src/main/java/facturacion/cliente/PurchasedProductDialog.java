/*
 * Lets the user filter purchase detail lines by period, supplier, category or subcategory, product
 * and code or description, then runs the query through the report service and shows the rows and,
 * for most users, a totals summary. Each filter is a checkbox paired with a value chosen in a
 * sub-dialog. The toggle handlers keep a box from being checked while its value is still null, so
 * search() reads a checked box's value without a null check. search() stores the result in
 * resultModel and the product filter it used in lastProductId, which a later double-click reads to
 * find the description column. A double-click resolves the row to a Product2 and a price and
 * closes the dialog, and the caller then reads them through the two getters.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.Category;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.Subcategory;
import facturacion.ent.Supplier2;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.Fecha;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Serves as its own action, item and mouse listener; each handler compares the event source by
 * identity and passes the event to one private method.
 */
public class PurchasedProductDialog extends JDialog implements ActionListener, ItemListener, MouseListener
{

public PurchasedProductDialog(JDialog parent, boolean modal)
 {
	super(parent,modal);

	initComponents();

	detailTable.getSelectionModel().addListSelectionListener(new TableSelectionListener5(this));
	// The default period covers seven days, today minus six days through today. It is assigned
	// before periodCheck is selected because selecting the box fires onPeriodToggled, which would
	// uncheck it again while period is still null.
	period=new Periodo(UtilFechas.sumarDias(new Fecha(),-6),new Fecha());
	periodField.setText(""+period);
	periodCheck.setSelected(true);
	
	// When Permiso.ok(7002) is true the totals summary and the price view choice are hidden, so
	// the price view stays at its as-is default; search() also drops columns and skips the summary
	// in that case.
	if(Permiso.ok(7002))
	{
		summaryScroll.setVisible(false);
		asIsRadio.setVisible(false);
		withIvaRadio.setVisible(false);
		withoutIvaRadio.setVisible(false);
		priceViewLabel.setVisible(false);
	}

	// No row is selected yet, so the view button starts disabled.
	updateViewButton();
	// Selecting the box fires onCodeToggled, which also moves focus to codeField.
	codeCheck.setSelected(true);
	UtilI.showWindow(this);
 }

	/**
	 * Enables the view button only while a detail row is selected; called at startup, by the
	 * table's selection listener, when the code filter is toggled and after an unrestricted
	 * search.
	 */
	final void updateViewButton()
	{	int row=detailTable.getSelectedRow();
		btnViewProduct.setEnabled(row!=-1);
	}

	// GEN-BEGIN:initComponents
		private void initComponents()
		 {
				priceViewGroup=new ButtonGroup();
				descriptionGroup=new ButtonGroup();
				topPanel=new JPanel();
				detailsPanel=new JPanel();
				detailsScroll=new JScrollPane();
				detailTable=new JTable();
				footerPanel=new JPanel();
				hintLabel=new JLabel();
				btnViewProduct=new JButton();
				optionsPanel=new JPanel();
				filterPanel=new JPanel();
				btnSupplier=new JButton();
				supplierField=new JTextField();
				btnPeriod=new JButton();
				periodField=new JTextField();
				periodCheck=new JCheckBox();
				supplierCheck=new JCheckBox();
				btnProduct=new JButton();
				productField=new JTextField();
				productCheck=new JCheckBox();
				orderCombo=new JComboBox();
				orderLabel=new JLabel();
				priceViewLabel=new JLabel();
				asIsRadio=new JRadioButton();
				withIvaRadio=new JRadioButton();
				withoutIvaRadio=new JRadioButton();
				categoryCheck=new JCheckBox();
				categoryField=new JTextField();
				btnCategory=new JButton();
				buttonPanel=new JPanel();
				btnSearch=new JButton();
				codeCheck=new JCheckBox();
				codeField=new JTextField();
				docDescRadio=new JRadioButton();
				officialDescRadio=new JRadioButton();
				includeGuidesCheck=new JCheckBox();
				summaryScroll=new JScrollPane();
				summaryTable=new JTable();

				setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
				setTitle("Busque y seleccione producto comprado");

				topPanel.setPreferredSize(new java.awt.Dimension(770, 510));
				topPanel.setLayout(new BorderLayout());

				detailsPanel.setBorder(BorderFactory.createTitledBorder(null,"Detalles de Compras",
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,new java.awt.Font("Tahoma",0,11),new Color(0,0,255)));
				detailsPanel.setLayout(new BorderLayout());

				// Both tables start with an empty model; search() later fills them through
				// UtilI.fillTable.
				detailTable.setModel(new DefaultTableModel(new Object [][]{},new String [] {}));
				detailTable.addMouseListener(this);
				detailsScroll.setViewportView(detailTable);

				detailsPanel.add(detailsScroll,BorderLayout.CENTER);

				footerPanel.setLayout(new BorderLayout());

				hintLabel.setFont(new java.awt.Font("Tahoma",1,11));
				hintLabel.setForeground(new Color(0,0,255));
				hintLabel.setText("Haga doble click en detalle para seleccionar");
				footerPanel.add(hintLabel,BorderLayout.EAST);

				btnViewProduct.setText("Ver producto");
				btnViewProduct.addActionListener(this);
				footerPanel.add(btnViewProduct,BorderLayout.BEFORE_LINE_BEGINS);

				detailsPanel.add(footerPanel,BorderLayout.SOUTH);

				topPanel.add(detailsPanel,BorderLayout.CENTER);

				optionsPanel.setBorder(BorderFactory.createTitledBorder(null,"Opciones y Total",
					TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,new java.awt.Font("Tahoma",0,11),new Color(0,0,255)));
				optionsPanel.setPreferredSize(new java.awt.Dimension(673, 270));
				optionsPanel.setLayout(new BorderLayout());

				filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

				btnSupplier.setText("...");
				btnSupplier.addActionListener(this);
				filterPanel.add(btnSupplier,new org.netbeans.lib.awtextra.AbsoluteConstraints(423,36,-1,-1));

				supplierField.setEditable(false);
				filterPanel.add(supplierField,new org.netbeans.lib.awtextra.AbsoluteConstraints(135,36,288,-1));

				btnPeriod.setText("...");
				btnPeriod.addActionListener(this);
				filterPanel.add(btnPeriod,new org.netbeans.lib.awtextra.AbsoluteConstraints(306,63,-1,-1));

				periodField.setEditable(false);
				filterPanel.add(periodField,new org.netbeans.lib.awtextra.AbsoluteConstraints(135,63,171,-1));

				periodCheck.setText("Período");
				periodCheck.addItemListener(this);
				filterPanel.add(periodCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,63,-1,-1));

				supplierCheck.setText("Proveedor");
				supplierCheck.addItemListener(this);
				filterPanel.add(supplierCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,36,-1,-1));

				btnProduct.setText("...");
				btnProduct.addActionListener(this);
				filterPanel.add(btnProduct,new org.netbeans.lib.awtextra.AbsoluteConstraints(423,117,-1,-1));

				productField.setEditable(false);
				filterPanel.add(productField,new org.netbeans.lib.awtextra.AbsoluteConstraints(135,117,288,-1));

				productCheck.setText("Producto");
				productCheck.addItemListener(this);
				filterPanel.add(productCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,117,-1,-1));

				// The selected index of this list is passed as-is to queryPurchases, so entry
				// positions matter; search() also treats indices 0 to 2, the date-first orders,
				// specially.
				orderCombo.setModel(new DefaultComboBoxModel(new String[] {"Fecha->Proveedor->Factura","Fecha->Producto(desc.oficial)","Fecha->Producto(desc.en doc.)","Proveedor->Factura","Producto(desc.oficial)->Proveedor->Factura","Producto(desc.en doc.)->Proveedor->Factura"}));
				filterPanel.add(orderCombo,new org.netbeans.lib.awtextra.AbsoluteConstraints(135,9,288,-1));

				orderLabel.setText("Ordenamiento");
				filterPanel.add(orderLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(27,9,-1,-1));

				priceViewLabel.setText("Vista Precios");
				filterPanel.add(priceViewLabel,new org.netbeans.lib.awtextra.AbsoluteConstraints(27,176,-1,-1));

				priceViewGroup.add(asIsRadio);
				asIsRadio.setSelected(true);
				asIsRadio.setText("tal cual son");
				filterPanel.add(asIsRadio,new org.netbeans.lib.awtextra.AbsoluteConstraints(135,171,-1,-1));

				priceViewGroup.add(withIvaRadio);
				withIvaRadio.setText("con iva");
				filterPanel.add(withIvaRadio,new org.netbeans.lib.awtextra.AbsoluteConstraints(297,171,-1,-1));

				priceViewGroup.add(withoutIvaRadio);
				withoutIvaRadio.setText("sin iva");
				filterPanel.add(withoutIvaRadio,new org.netbeans.lib.awtextra.AbsoluteConstraints(225,171,-1,-1));

				categoryCheck.setText("Categoría");
				categoryCheck.addItemListener(this);
				filterPanel.add(categoryCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,90,-1,-1));

				categoryField.setEditable(false);
				filterPanel.add(categoryField,new org.netbeans.lib.awtextra.AbsoluteConstraints(135,90,288,-1));

				btnCategory.setText("...");
				btnCategory.addActionListener(this);
				filterPanel.add(btnCategory,new org.netbeans.lib.awtextra.AbsoluteConstraints(423,90,-1,-1));

				buttonPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT,5,1));

				btnSearch.setText("Consultar");
				btnSearch.addActionListener(this);
				buttonPanel.add(btnSearch);

				filterPanel.add(buttonPanel,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,207,216,27));

				codeCheck.setText("Código / desc.");
				codeCheck.addItemListener(this);
				filterPanel.add(codeCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(9,144,-1,-1));

				// Pressing Enter in the code field runs the search directly.
				codeField.addActionListener(this);
				filterPanel.add(codeField,new org.netbeans.lib.awtextra.AbsoluteConstraints(135,144,117,-1));

				descriptionGroup.add(docDescRadio);
				docDescRadio.setSelected(true);
				docDescRadio.setText("desc.en doc.");
				docDescRadio.addItemListener(this);
				filterPanel.add(docDescRadio,new org.netbeans.lib.awtextra.AbsoluteConstraints(342,144,-1,-1));

				descriptionGroup.add(officialDescRadio);
				officialDescRadio.setText("desc.oficial");
				officialDescRadio.addItemListener(this);
				filterPanel.add(officialDescRadio,new org.netbeans.lib.awtextra.AbsoluteConstraints(252,144,-1,-1));

				includeGuidesCheck.setSelected(true);
				includeGuidesCheck.setText("Incluir Guías");
				filterPanel.add(includeGuidesCheck,new org.netbeans.lib.awtextra.AbsoluteConstraints(369,207,-1,-1));

				optionsPanel.add(filterPanel,BorderLayout.WEST);

				summaryScroll.setPreferredSize(new java.awt.Dimension(225, 402));

				summaryTable.setModel(new DefaultTableModel(new Object [][]{},new String [] {}));
				summaryScroll.setViewportView(summaryTable);

				optionsPanel.add(summaryScroll,BorderLayout.EAST);

				topPanel.add(optionsPanel,BorderLayout.NORTH);

				getContentPane().add(topPanel,BorderLayout.CENTER);

				pack();
		 }
	// GEN-END:initComponents



	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==btnViewProduct)
			viewProduct(e);
		else
		if(e.getSource()==btnSupplier)
			chooseSupplier(e);
		else
		if(e.getSource()==btnPeriod)
			choosePeriod(e);
		else
		if(e.getSource()==btnProduct)
			chooseProduct(e);
		else
		if(e.getSource()==btnCategory)
			chooseCategory(e);
		else
		if(e.getSource()==btnSearch)
			onSearchClicked(e);
		else
		if(e.getSource()==codeField)
			onCodeEntered(e);
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		if(e.getSource()==periodCheck)
			onPeriodToggled(e);
		else
		if(e.getSource()==supplierCheck)
			onSupplierToggled(e);
		else
		if(e.getSource()==productCheck)
			onProductToggled(e);
		else
		if(e.getSource()==categoryCheck)
			onCategoryToggled(e);
		else
		if(e.getSource()==codeCheck)
			onCodeToggled(e);
		else
		if(e.getSource()==docDescRadio)
			onDocToggled(e);
		else
		if(e.getSource()==officialDescRadio)
			onOfficialToggled(e);
	}

	@Override
   	public void mouseClicked(MouseEvent e)
	{
		if(e.getSource()==detailTable)
			onRowDoubleClick(e);
	}

	@Override public void mouseEntered(MouseEvent e){}
	@Override public void mouseExited(MouseEvent e){}
	@Override public void mousePressed(MouseEvent e){}
	@Override public void mouseReleased(MouseEvent e){}



	/**
	 * Product filter of the last successful search, -1 if it had none or no search has run yet;
	 * onRowDoubleClick uses it to pick the description column.
	 */
	private int lastProductId=-1;
	/**
	 * Stays null when the dialog is closed without a successful pick.
	 */
	private Product2 selectedProduct=null;
	private BigDecimal selectedPrice=null;


	/**
	 * Keeps the box from being checked while no period exists. The nested setSelected(false) fires
	 * this handler again with period still null, which changes nothing, so it does not loop.
	 */
	private void onPeriodToggled(ItemEvent e)
	{
		if(period==null)
			periodCheck.setSelected(false);
	}

	/**
	 * Same guard as onPeriodToggled, for the supplier.
	 */
	private void onSupplierToggled(ItemEvent e)
	{
		if(supplier==null)
			supplierCheck.setSelected(false);
	}

	private void choosePeriod(ActionEvent e)
	{
		// The period dialog is seeded with the current period; a null result means nothing was
		// chosen and every filter value stays as it was.
		VObtPeriodo dialog=new VObtPeriodo(this,null,period);

		if(dialog.get()==null)
			return;

		period=dialog.get();
		periodField.setText(""+period);
		periodCheck.setSelected(true);
	}

	private void chooseSupplier(ActionEvent e)
	{
		SupplierSelectDialog dialog=new SupplierSelectDialog(this,true);

		if(dialog.getSelected()==null)
			return;

		// The cast relies on the selection dialog returning a Supplier2.
		supplier=(facturacion.ent.Supplier2)dialog.getSelected();
		supplierField.setText(supplier.name);
		supplierCheck.setSelected(true);
	}

	private void onRowDoubleClick(MouseEvent e)
	{
		// Single clicks only change the selection; a pick needs exactly two clicks.
		if(e.getClickCount()!=2)
			return;

		int row=detailTable.getSelectedRow();
		if(row==-1)
			return;

		// Product id and type come from hidden extras of the row, not from visible columns. Column
		// 4 holds the price in every layout search() produces, since no branch removes it.
		int id=(Integer)resultModel.getExtra(row,"idProducto");
		int type=(Integer)resultModel.getExtra(row,"tipoProducto");
		selectedPrice=resultModel.getBigDecimal(row,4);

		String desc;
		// When the last search filtered by one product the description is read from column 5,
		// otherwise from column 6; both survive every column removal in search().
		if(lastProductId!=-1)
			desc=""+resultModel.get(row,5);
		else
			desc=""+resultModel.get(row,6);

		// A leading "(*)" marker is stripped, for example "(*)Clavo" becomes "Clavo"; a value of
		// just "(*)" is kept as it is.
		if(desc.startsWith("(*)") && desc.length()>3)
			desc=desc.substring(3);

		// Id 0 means the row has no catalog product: a bare Product2 carrying only the description
		// is returned with the row price, without a service call.
		if(id==0)
		{
		    selectedProduct=new facturacion.ent.Product2();
		    selectedProduct.description=desc;
		    setVisible(false);
		    dispose();
			return;
		}

		try
		{
			// On failure the error is shown and the dialog stays open.
			selectedProduct=AppContext.CatalogService.getProduct(AppContext.Session,id);
		}
		catch(Exception e2){UtilI.showError(this,e2);return;}

		// A missing product, or one whose type no longer matches the row, leaves the dialog open
		// with no product or price selected.
		if(selectedProduct==null || type!=selectedProduct.productType)
		{
			selectedProduct=null;
			selectedPrice=null;
			UtilI.showMessage(this,"YA NO EXISTE el producto referenciado.");
			return;
		}

		// The row text replaces the catalog description, so the caller receives exactly what was
		// shown in the row.
		selectedProduct.description=desc;
		setVisible(false);
		dispose();
	}

	private void onSearchClicked(ActionEvent evt)
	{
		search();
	}

	private void search()
	{
		UtilI.commitEdits(this);

		// filtros

		int catId=-1;
		int subcatId=-1;
		int supplierId=-1;
		Periodo period=null;
		int productId=-1;
		String codeOrDesc=null;
		int ivaMode=DocumentTypes.PRICE_VIEW_AS_IS;

		// onCategoryToggled keeps the box unchecked until a category or subcategory is set, and
		// chooseCategory keeps at most one of them non-null, so exactly one of catId and subcatId
		// gets filled.
		if(categoryCheck.isSelected())
		{
			if(category!=null)
				catId=category.id;
			else
				subcatId=productGroup.id;
		}
		// The same toggle guards make supplier, period and product non-null whenever their box is
		// checked; the local period shadows the field, hence this.period.
		if(supplierCheck.isSelected())
			supplierId=supplier.id;
		if(periodCheck.isSelected())
			period=this.period;
		if(productCheck.isSelected())
			productId=product.id;
		// An empty code field counts as no filter even when its box is checked.
		if(codeCheck.isSelected() && codeField.getText().length()!=0)
			codeOrDesc=codeField.getText();

		if(withoutIvaRadio.isSelected())
			ivaMode=DocumentTypes.PRICE_VIEW_NO_IVA;
		else
		if(withIvaRadio.isSelected())
			ivaMode=DocumentTypes.PRICE_VIEW_WITH_IVA;

		// consulta

		try
		{ resultModel=AppContext.ReportService.queryPurchases(AppContext.Session,orderCombo.getSelectedIndex(),supplierId,period,catId,subcatId,productId,codeOrDesc,officialDescRadio.isSelected(),ivaMode,includeGuidesCheck.isSelected(),new int[]{0},-1,-1,-1,-1, false,false,false);}
		catch(Exception e){UtilI.showError(this,e);return;}
		// Recorded only after a successful query, so it always matches the rows in resultModel; on
		// failure both keep their previous values.
		lastProductId=productId;

		// detalle; with restricted prices the summary is not filled

		if(productId!=-1)
    	{
			// Columns are removed from the highest index down so each removal leaves the indices
			// still to remove unchanged; removing 6 first would shift the old column 7 into 6. The
			// width array has one entry per remaining column, six here against ten in the
			// unrestricted branch.
			if(Permiso.ok(7002))
			{
				resultModel.eliminarColumna(9,true);
				resultModel.eliminarColumna(8,true);
				resultModel.eliminarColumna(7,true);
				resultModel.eliminarColumna(6,true);

				int[] alis={9,5,9,22,9,46};
				UtilI.fillTable(detailTable,alis,resultModel);
				// Returning here also skips the scroll and the view button refresh below.
				return;
			}
        	else
        	{
        		int[] alis={9,5,9,19,9,20,9,7,9,4};
				UtilI.fillTable(detailTable,alis,resultModel);
			}
    	}
    	else
    	{
    		if(Permiso.ok(7002))
			{
				// Same descending removal one index higher than in the product branch: columns 7
				// to 10 go, leaving seven widths against eleven unrestricted.
				resultModel.eliminarColumna(10,true);
				resultModel.eliminarColumna(9,true);
				resultModel.eliminarColumna(8,true);
				resultModel.eliminarColumna(7,true);

        		int[] alis={9,5,9,19,9,16,33};
				UtilI.fillTable(detailTable,alis,resultModel);
				return;
			}
        	else
        	{
    		    int[] alis={9,5,8,13,9,12,17,8,6,9,4};
				UtilI.fillTable(detailTable,alis,resultModel);
			}
    	}

		// resumen

		int[] alis={60,40};
		// The totals summary comes from the same query result through getInfTotales.
		UtilI.fillTable(summaryTable,alis,resultModel.getInfTotales());

		// scroll

		if(orderCombo.getSelectedIndex()<=2)
			detailsScroll.getViewport().setViewPosition(new java.awt.Point(0,1000000));

		// varios

		updateViewButton();
	}


	/**
	 * Null unless a double-click resolved a row; the caller reads it after the dialog closes.
	 */
	public Product2 getSelectedProduct()
	{
		return selectedProduct;
	}

	/**
	 * Taken from column 4 of the double-clicked row, in the price view that search used.
	 */
	public BigDecimal getSelectedPrice()
	{
		return selectedPrice;
	}


	/**
	 * Filter values chosen in the sub-dialogs; search() reads each one only while its checkbox is
	 * checked.
	 */
	private Supplier2 supplier;
	private Periodo period;

	/**
	 * chooseCategory keeps at most one of category and productGroup non-null.
	 */
	private Category category;
	private Subcategory productGroup;
	private Product2 product;
	/**
	 * Last successful query result; the double-click and the view button read its rows and hidden
	 * extras by the table's selected row index.
	 */
	private Informe resultModel;


	/**
	 * Also refreshes the view button and focuses the code field when the filter is switched on.
	 */
	private void onCodeToggled(ItemEvent e)
	{
		updateViewButton();
		if(codeCheck.isSelected())
			codeField.requestFocus();
	}

	private void onCodeEntered(ActionEvent e)
	{
		search();
	}



	private void chooseCategory(ActionEvent e)
	{
		CategoryTreeDialog dialog=new CategoryTreeDialog(this,true);
		if(dialog.getSelected()==null)
			return;

		// The node kind decides which field is set; clearing the other one keeps search() from
		// seeing both.
		if(dialog.isCategoryNode())
		{
			category=(facturacion.ent.Category)dialog.getSelected();
			productGroup=null;
		}
		else
		{
			productGroup=(facturacion.ent.Subcategory)dialog.getSelected();
			category=null;
		}

		categoryField.setText(dialog.getSelectedText());
		categoryCheck.setSelected(true);
	}

	private void onCategoryToggled(ItemEvent e)
	{
		if(category==null && productGroup==null)
			categoryCheck.setSelected(false);
	}

	private void chooseProduct(ActionEvent e)
	{
		ProductSearchDialog dialog=new ProductSearchDialog(this,true);

		if(dialog.getSelectedProduct()==null)
			return;

		product=dialog.getSelectedProduct();
		productField.setText(""+product);
		productCheck.setSelected(true);
	}

	private void onProductToggled(ItemEvent e)
	{
		if(product==null)
			productCheck.setSelected(false);
	}

	private void viewProduct(ActionEvent e)
	{
		int row=detailTable.getSelectedRow();
		if(row==-1)
			return;

		// Uses the same hidden id and type extras as the double-click; does nothing without a
		// selection.
		InvoiceHelper.openDialogForKind(this,false,resultModel.getExtraInt(row,"idProducto").intValue(),resultModel.getExtraInt(row,"tipoProducto").intValue());
	}


	/**
	 * Switching the description mode puts focus back in the code field; the guard ignores the
	 * deselection event the other radio receives.
	 */
	private void onOfficialToggled(ItemEvent e)
	{
		if(officialDescRadio.isSelected())
			codeField.requestFocus();
	}

	/**
	 * Same as onOfficialToggled, for the document-description radio.
	 */
	private void onDocToggled(ItemEvent e)
	{
		if(docDescRadio.isSelected())
			codeField.requestFocus();
	}


	// GEN-BEGIN:variables
    private ButtonGroup descriptionGroup;
    private ButtonGroup priceViewGroup;
    private JButton btnProduct;
    private JButton btnSupplier;
    private JButton btnViewProduct;
    private JComboBox orderCombo;
    private JCheckBox categoryCheck;
    private JCheckBox codeCheck;
    private JCheckBox includeGuidesCheck;
    private JCheckBox periodCheck;
    private JCheckBox productCheck;
    private JCheckBox supplierCheck;
    private JLabel hintLabel;
    private JLabel orderLabel;
    private JLabel priceViewLabel;
    private JPanel buttonPanel;
    private JPanel detailsPanel;
    private JPanel filterPanel;
    private JPanel footerPanel;
    private JPanel optionsPanel;
    private JPanel topPanel;
    private JRadioButton asIsRadio;
    private JRadioButton docDescRadio;
    private JRadioButton officialDescRadio;
    private JRadioButton withIvaRadio;
    private JRadioButton withoutIvaRadio;
    private JScrollPane detailsScroll;
    private JScrollPane summaryScroll;
    private JTable detailTable;
    private JTable summaryTable;
    private JTextField categoryField;
    private JTextField codeField;
    private JTextField periodField;
    private JTextField productField;
    private JTextField supplierField;
    private JButton btnCategory;
    private JButton btnSearch;
    private JButton btnPeriod;
	// GEN-END:variables
}
