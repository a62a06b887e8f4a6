/*
 * Shows prices for a price list broken down by quantity tiers, optionally filtered by a category
 * or subcategory, and lets the user open the product behind a row or export the result. The
 * constructor loads the price list and any category filter stored for the prices-by-quantity
 * screen before the window is shown. The pick methods fill the private selection fields and call
 * updateButtons, which gates Consultar on having both a price list and a target and gates Exportar
 * on having a report. consult sends the selections to the report service and fills the detail and
 * totals tables, and double-clicking a detail row reads hidden values from that report to choose
 * which product window to open.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.AssignmentTarget;
import facturacion.ent.Category;
import facturacion.ent.PriceList;
import facturacion.ent.PriceListResult;
import facturacion.ent.Screens;
import facturacion.ent.Subcategory;
import reutil.Informe;
import reutil.UtilI;

/**
 * The dialog is its own action, item, key and mouse listener, and each handler routes an event by
 * comparing its source with the component fields.
 */
public class PriceListByQuantityDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener
{   

    /**
     * Set by the constructor from the stored selection and replaced by pickPriceList; consult
     * reads its id.
     */
    private PriceList priceList = null;
    /**
     * Stays null until pickTarget succeeds; consult needs it both for its id and for its tier
     * count, which picks the detail column widths.
     */
    private AssignmentTarget target = null;
    /**
     * At most one of category and subcategory is non-null after pickCategory; consult sends the
     * category id when it is set and otherwise the subcategory id.
     */
    private Category category = null;
    private Subcategory subcategory = null;
    /**
     * Null until the first successful consult; it gates the export button and double-click
     * handling.
     */
    private Informe report;

    public PriceListByQuantityDialog(JFrame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();

        PriceListResult result;
        
        try
        {
            // The stored selection is looked up by this screen's id, so other screens can keep
            // their own price list and filter.
            result = AppContext.DataAccess.findPriceListSelection(
                AppContext.Session,
                Screens.PRICES_BY_QUANTITY.id
            );
        }
        catch (Exception ex)
        {
            // On failure the dialog is disposed before it is ever shown, and the return keeps the
            // code below from reading the unset result.
            UtilI.showError(this, ex);
            dispose();
            return;
        }
        
        this.priceList = result.priceList;
        priceListField.setText(priceList.name);

        // A stored subcategory takes precedence over a stored category; when either is present the
        // check is locked on and the picker disabled, so the user cannot change or drop that
        // filter.
        if (result.subcategory != null)
        {
            this.subcategory = result.subcategory;
            this.categoryField.setText(subcategory.name);
            this.categoryCheck.setSelected(true);
            this.categoryCheck.setEnabled(false);
            this.categoryButton.setEnabled(false);
        }
        else if (result.category != null)
        {
            this.category = result.category;
            this.categoryField.setText(category.name);
            this.categoryCheck.setSelected(true);
            this.categoryCheck.setEnabled(false);
            this.categoryButton.setEnabled(false);
        }

        priceListField.setText(priceList.name);
        
        // No target has been chosen yet, so this leaves Consultar disabled.
        updateButtons();

        UtilI.showWindow(this);
    }

    private void updateButtons()
    {
        // Query needs both selections; export needs only a prior report.
        queryButton.setEnabled(priceList != null && target != null);
        exportButton.setEnabled(report != null);
    }
    
    /**
     * Builds the layout; both tables start with empty models and get their columns later from
     * UtilI.fillTable.
     */
    private void initComponents()
    {
        viewGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        targetScroll = new javax.swing.JScrollPane();
        targetTable = new javax.swing.JTable();
        filterPanel = new javax.swing.JPanel();
        targetButton = new javax.swing.JButton();
        priceListButton = new javax.swing.JButton();
        priceListField = new javax.swing.JTextField();
        targetField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        priceListLabel = new javax.swing.JLabel();
        weightingLabel = new javax.swing.JLabel();
        viewLabel = new javax.swing.JLabel();
        withoutTax = new javax.swing.JRadioButton();
        withTax = new javax.swing.JRadioButton();
        categoryCheck = new javax.swing.JCheckBox();
        categoryField = new javax.swing.JTextField();
        categoryButton = new javax.swing.JButton();
        detailPanel = new javax.swing.JPanel();
        detailScroll = new javax.swing.JScrollPane();
        detailTable = new javax.swing.JTable();

        // Closing the window disposes the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listas de Precios según Cantidad");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(484, 195));
        optionsPanel.setLayout(new java.awt.BorderLayout());

        targetScroll.setPreferredSize(new java.awt.Dimension(235, 402));
        targetTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] { },
            new String [] {

            }
        ));
        targetScroll.setViewportView(targetTable);

        optionsPanel.add(targetScroll, java.awt.BorderLayout.EAST);

        // Children below are placed with AbsoluteConstraints (x, y, width, height), where -1 keeps
        // the component's preferred size.
        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        targetButton.setText("...");
        targetButton.addActionListener(this);
        filterPanel.add(targetButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 45, -1, -1));

        priceListButton.setText("...");
        priceListButton.addActionListener(this);
        filterPanel.add(priceListButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 18, -1, -1));

        priceListField.setEditable(false);
        filterPanel.add(priceListField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 18, 171, -1));

        targetField.setEditable(false);
        filterPanel.add(targetField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 45, 288, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 4));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 135, 351, 27));

        priceListLabel.setText("Lista de Precios");
        filterPanel.add(priceListLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

        weightingLabel.setText("Ponderamiento");
        filterPanel.add(weightingLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 45, -1, -1));

        viewLabel.setText("Vista de Precios");
        filterPanel.add(viewLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 102, -1, -1));

        // Both radio buttons share one group so only one is selected; the default without-tax
        // choice makes consult send vatView 0.
        viewGroup.add(withoutTax);
        withoutTax.setSelected(true);
        withoutTax.setText("sin IVA");
        filterPanel.add(withoutTax, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 99, -1, -1));

        viewGroup.add(withTax);
        withTax.setText("con IVA");
        filterPanel.add(withTax, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 99, -1, -1));

        categoryCheck.setText("Categoría");
        // Toggling the check runs onCategoryToggled, which clears it when nothing has been picked.
        categoryCheck.addItemListener(this);
        filterPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 72, -1, -1));

        categoryField.setEditable(false);
        filterPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 72, 288, -1));

        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        filterPanel.add(categoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 72, -1, -1));

        optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);

        detailPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalle de Precios", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        detailPanel.setLayout(new java.awt.BorderLayout());

        detailTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] { },
            new String [] {

            }
        ));
        // Key and mouse events on the detail table drive button refresh and double-click opening.
        detailTable.addKeyListener(this);
        detailTable.addMouseListener(this);
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(detailPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Compares the event source with each button and calls the matching handler; other sources are
     * ignored.
     */
    public void actionPerformed(java.awt.event.ActionEvent evt) 
    {
        if (evt.getSource() == targetButton)
        {
            pickTarget(evt);
        }
        else if (evt.getSource() == priceListButton)
        {
            pickPriceList(evt);
        }
        else if (evt.getSource() == queryButton)
        {
            consult(evt);
        }
        else if (evt.getSource() == exportButton)
        {
            exportReport(evt);
        }
        else if (evt.getSource() == categoryButton)
        {
            pickCategory(evt);
        }
    }

    public void itemStateChanged(ItemEvent evt)
    {
        if (evt.getSource() == categoryCheck)
        {
            onCategoryToggled(evt);
        }
    }

    public void keyPressed(KeyEvent evt)
    {
    }

    /**
     * Only key releases on the detail table are handled.
     */
    public void keyReleased(KeyEvent evt)
    {
        if (evt.getSource() == detailTable)
        {
            onKeyReleased(evt);
        }
    }

    public void keyTyped(KeyEvent evt)
    {
    }

    /**
     * Clicks on the detail table go to onDetailDoubleClick, which itself ignores anything but
     * double clicks.
     */
    public void mouseClicked(MouseEvent evt)
    {
        if (evt.getSource() == detailTable)
        {
            onDetailDoubleClick(evt);
        }
    }

    public void mouseEntered(MouseEvent evt)
    {
    }

    public void mouseExited(MouseEvent evt)
    {
    }

    public void mousePressed(MouseEvent evt)
    {
    }

    public void mouseReleased(MouseEvent evt)
    {
    }

    

    private void pickTarget(ActionEvent evt)
    {
        EntitySelectionDialog dlg = new EntitySelectionDialog(
            this,
            true
        );
        
        // A null result leaves the current target and its field unchanged.
        if (dlg.getResult() == null) return;

        this.target = (AssignmentTarget) dlg.getResult();
        targetField.setText(target.name);

        updateButtons();
    }
    
    /**
     * Opens the product behind the double-clicked detail row, read from hidden values the report
     * keeps per row.
     */
    private void onDetailDoubleClick(MouseEvent evt)
    {
        if (evt.getClickCount() != 2) return;
        if (report == null) return;
        
        // The selected table row index is passed to report.getExtra as is, so it is used as the
        // report's row index.
        int row = detailTable.getSelectedRow();

        if (row == -1) return;
        
        int productId = (Integer) report.getExtra(row, "IdProducto");
        int productType = (Integer) report.getExtra(row, "Tipo");
        
        // Type 0 opens the simple product detail; any other type opens the complex product editor.
        // Both are opened non-modal.
        if (productType == 0) {
            new ProductDetailDialog(this, false, productId);
        } else {
            new ComplexProductEditor(this, false, productId);
        }
    }
    
    private void onKeyReleased(KeyEvent evt)
    {
        // Refreshes button state after each key release in the detail table.
        updateButtons();
    }
    
    private void exportReport(ActionEvent evt)
    {
        // Only reachable once a report exists, since the export button stays disabled until then;
        // export errors are shown in a message rather than thrown.
        try
        {
            report.exportar(this, "Informe_PreciosSegunCantidad.html");
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
        }
    }
    
    private void pickPriceList(ActionEvent evt)
    {
        PriceListDialog dlg = new PriceListDialog(
            this,
            true,
            -1, false
        );
        
        // A null result keeps the previous price list.
        if (dlg.getResult() == null) return;

        this.priceList = (PriceList) dlg.getResult();
        priceListField.setText(priceList.name);

        updateButtons();
    }
    
    /**
     * Builds the report from the current selections and fills both tables; runs only when the
     * query button is enabled, i.e. with a price list and a target set.
     */
    private void consult(ActionEvent evt)
    {
        // vatView is 0 for prices without tax and 1 when "con IVA" is selected.
        int vatView = 0;
        
        if (withTax.isSelected())
        {
            vatView = 1;
        }

        // Both ids stay -1 when the check is off; when it is on, only the id matching the picked
        // filter is replaced.
        int categoryId = -1, subcategoryId = -1;

        if (categoryCheck.isSelected())
        {
            if (category != null)
            {
                categoryId = category.id;
            }
            else
            {
                subcategoryId = subcategory.id;
            }
        }

        try
        {
            // report is assigned only on success, so after an error the previous report and tables
            // remain.
            report = AppContext.ReportService.pricesByQuantity(
                AppContext.Session,
                priceList.id,
                target.id,
                categoryId, subcategoryId,
                vatView
            );
        }
        catch (Exception ex)
        {
            UtilI.showError(this, ex);
            return;
        }

        // column widths depend on the number of quantity tiers
        if (target.tiers.size() == 1)
            UtilI.fillTable(detailTable, new int[]{ 11, 78, 11 }, report);

        // Each width array has tier count plus two entries and sums to 100; for 3 tiers,
        // 11+56+11+11+11 = 100 over five columns, and the second entry shrinks as tier columns are
        // added.
        if (target.tiers.size() == 2)
            UtilI.fillTable(detailTable, new int[]{ 11, 67, 11, 11 }, report);

        if (target.tiers.size() == 3)
            UtilI.fillTable(detailTable, new int[]{ 11, 56, 11, 11, 11 }, report);

        if (target.tiers.size() == 4)
            UtilI.fillTable(detailTable, new int[]{ 11, 45, 11, 11, 11, 11 }, report);

        if (target.tiers.size() == 5)
            UtilI.fillTable(detailTable, new int[]{ 11, 34, 11, 11, 11, 11, 11 }, report);

        if (target.tiers.size() == 6)
            UtilI.fillTable(detailTable, new int[]{ 10, 30, 10, 10, 10, 10, 10, 10 }, report);

        if (target.tiers.size() == 7)
            UtilI.fillTable(detailTable, new int[]{ 9, 28, 9, 9, 9, 9, 9, 9, 9 }, report);

        if (target.tiers.size() == 8)
            UtilI.fillTable(detailTable, new int[]{ 8, 28, 8, 8, 8, 8, 8, 8, 8, 8 }, report);

        if (target.tiers.size() == 9)
            UtilI.fillTable(detailTable, new int[]{ 8, 20, 8, 8, 8, 8, 8, 8, 8, 8, 8 }, report);

        // For 10 tiers, 7+23+ten 7s = 100 over twelve columns; a tier count outside 1 to 10
        // matches no branch and the detail table keeps its earlier contents.
        if (target.tiers.size() == 10)
            UtilI.fillTable(detailTable, new int[]{ 7, 23, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 }, report);

        // The totals table has two columns with widths 60 and 40.
        int[] s = new int[]{ 60, 40 };

        UtilI.fillTable(targetTable, s, report.getInfTotales());

        // Enables Exportar now that a report exists.
        updateButtons();
    }
    
    /**
     * Lets the check stay on only once a category or subcategory has been picked; with nothing
     * picked it is switched straight back off. With a pick present the user may still uncheck it,
     * and consult then sends no filter ids.
     */
    private void onCategoryToggled(ItemEvent evt)
    {
        if (category != null || subcategory != null) return;
        
        categoryCheck.setSelected(false);
    }
    
    /**
     * Picking a node sets one of category or subcategory and clears the other, so consult sees
     * exactly one of them.
     */
    private void pickCategory(ActionEvent evt)
    {
        CategoryTreeDialog dlg = new CategoryTreeDialog(
            this,
            true
        );

        if (dlg.getSelected() == null) return;

        if (dlg.isCategoryNode())
        {
            this.category = (Category) dlg.getSelected();
            this.subcategory = null;
        }
        else
        {
            this.subcategory = (Subcategory) dlg.getSelected();
            this.category = null;
        }

        // The field shows the dialog's text for the chosen node, and setting the check on stays in
        // effect because a pick is now present.
        this.categoryField.setText(dlg.getSelectedText());
        categoryCheck.setSelected(true);
    }

    /**
     * Component fields created in initComponents and referenced by the handlers.
     */
    private JButton categoryButton;
    private JButton queryButton;
    private JButton exportButton;
    private javax.swing.ButtonGroup viewGroup;
    private JButton priceListButton;
    private JButton targetButton;
    private JCheckBox categoryCheck;
    private JLabel priceListLabel;
    private JLabel weightingLabel;
    private JLabel viewLabel;
    private JPanel mainPanel;
    private JPanel optionsPanel;
    private JPanel detailPanel;
    private JPanel filterPanel;
    private JPanel buttonPanel;
    private JScrollPane targetScroll;
    private JRadioButton withTax;
    private JRadioButton withoutTax;
    private JScrollPane detailScroll;
    private JTable detailTable;
    private JTable targetTable;
    private JTextField categoryField;
    private JTextField priceListField;
    private JTextField targetField;

}
