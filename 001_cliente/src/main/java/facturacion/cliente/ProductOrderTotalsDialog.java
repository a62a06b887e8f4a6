/*
 * Lets the user filter order totals per product by client, category or subcategory, weekday and
 * shift, choose a sort order, and run the query through AppContext.ReportService. The constructor
 * builds the controls, preselects today's weekday and disables printing until a report exists. The
 * dialog listens to its own buttons, checkboxes and product table, and routes each event by its
 * source to a private handler. The picker handlers store the chosen client and category or
 * subcategory, consulting turns them into ids and replaces the report and both tables, printing
 * exports the report, and a double click opens that row's product. A filter checkbox stays checked
 * only once its entity has been picked.
 */
package facturacion.cliente;

/** Dialogo para mostrar el informe de pedidos totales por producto. */
public class ProductOrderTotalsDialog extends javax.swing.JDialog
    implements java.awt.event.ActionListener, java.awt.event.ItemListener,
    java.awt.event.MouseListener
{
    /** creates new form ProductOrderTotalsDialog */
    public ProductOrderTotalsDialog(javax.swing.JFrame parent, boolean modal)
    {
        super(parent, modal);
        // initComponents must run first because the day radios selected just below are created
        // there. allDaysRadio stays selected if the computed day number falls outside 1..7.
        initComponents();
        /* ponemos seleccionado el dia actual */
        int intDayOfWeek= reutil.UtilFechas.diaSemana(new reutil.Fecha())+1;
        /* lunes=1 y domingo=7 */
        if(intDayOfWeek==1)
            mondayRadio.setSelected(true);
        else if(intDayOfWeek==2)
            tuesdayRadio.setSelected(true);
        else if(intDayOfWeek==3)
            wednesdayRadio.setSelected(true);
        else if(intDayOfWeek==4)
            thursdayRadio.setSelected(true);
        else if(intDayOfWeek==5)
            fridayRadio.setSelected(true);
        else if(intDayOfWeek==6)
            saturdayRadio.setSelected(true);
        else if(intDayOfWeek==7)
            sundayRadio.setSelected(true);
        /* configuramos controles de acuerdo al resultado */
        updateButtons();
        // Called after the day selection and the button state are set.
        reutil.UtilI.showWindow(this);
    }
    
    /** configura los botones */
    private void updateButtons()
    {
        /* podemos imprimir si existe el informe */
        printButton.setEnabled(report!=null);
    }
    
    private void initComponents()
    {
        // The exclusive groups guarantee at most one selected day and one selected shift, which
        // consultButtonActionPerformed relies on.
        shiftGroup = new javax.swing.ButtonGroup();
        dayGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        tablePanel = new javax.swing.JPanel();
        tableScroll = new javax.swing.JScrollPane();
        productsTable = new javax.swing.JTable();
        optionsPanel = new javax.swing.JPanel();
        filterPanel = new javax.swing.JPanel();
        categoryButton = new javax.swing.JButton();
        clientButton = new javax.swing.JButton();
        clientField = new javax.swing.JTextField();
        categoryField = new javax.swing.JTextField();
        categoryCheck = new javax.swing.JCheckBox();
        clientCheck = new javax.swing.JCheckBox();
        sortCombo = new javax.swing.JComboBox();
        sortLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        consultButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        dayPanel = new javax.swing.JPanel();
        allDaysRadio = new javax.swing.JRadioButton();
        mondayRadio = new javax.swing.JRadioButton();
        tuesdayRadio = new javax.swing.JRadioButton();
        wednesdayRadio = new javax.swing.JRadioButton();
        thursdayRadio = new javax.swing.JRadioButton();
        fridayRadio = new javax.swing.JRadioButton();
        saturdayRadio = new javax.swing.JRadioButton();
        sundayRadio = new javax.swing.JRadioButton();
        shiftPanel = new javax.swing.JPanel();
        bothShiftsRadio = new javax.swing.JRadioButton();
        morningRadio = new javax.swing.JRadioButton();
        afternoonRadio = new javax.swing.JRadioButton();
        dayLabel = new javax.swing.JLabel();
        shiftLabel = new javax.swing.JLabel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Totales Pedidos por Producto");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());
        
        // The products table fills the center of the dialog and takes the space left after the
        // options panel at the top.
        tablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Pedidos x Producto", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        tablePanel.setLayout(new java.awt.BorderLayout());
        
        // The table starts with no rows, so a double click cannot read report before a query has
        // filled it.
        productsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {}));
        productsTable.addMouseListener(this);
        
        tableScroll.setViewportView(productsTable);
        
        tablePanel.add(tableScroll, java.awt.BorderLayout.CENTER);
        
        mainPanel.add(tablePanel, java.awt.BorderLayout.CENTER);
        
        // The options panel holds the filters on its west side and the totals table on its east
        // side.
        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Total", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(673, 217));
        optionsPanel.setLayout(new java.awt.BorderLayout());
        
        // AbsoluteLayout fixes every control at pixel coordinates, so adding a filter row means
        // shifting the controls below it by hand.
        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        
        categoryButton.setText("...");
        categoryButton.addActionListener(this);
        
        filterPanel.add(categoryButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 63, -1, -1));
        
        clientButton.setText("...");
        clientButton.addActionListener(this);
        
        filterPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(414, 36, -1, -1));
        
        // The client and category fields are read-only and are written only by their picker
        // handlers.
        clientField.setEditable(false);
        filterPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 279, -1));
        
        categoryField.setEditable(false);
        filterPanel.add(categoryField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 279, -1));
        
        categoryCheck.setText("Categoría");
        categoryCheck.addItemListener(this);
        
        filterPanel.add(categoryCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));
        
        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);
        
        filterPanel.add(clientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));
        
        // The position of each entry matters: consult sends getSelectedIndex, so "Cantidad" is 0,
        // "Ítem (nombre)" is 1 and "Ítem (código)" is 2. Reordering or inserting entries changes
        // the sort that is requested.
        sortCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Cantidad", "Ítem (nombre)", "Ítem (código)" }));
        filterPanel.add(sortCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));
        
        sortLabel.setText("Ordenamiento");
        filterPanel.add(sortLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 9, -1, -1));
        
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));
        
        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        
        buttonPanel.add(consultButton);
        
        printButton.setText("Generar Página para Impresión");
        printButton.addActionListener(this);
        
        buttonPanel.add(printButton);
        
        // The button row sits at y=162, below the sort, client, category, day and shift rows.
        filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 162, 387, 27));
        
        dayPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 1));
        
        dayGroup.add(allDaysRadio);
        // The constructor replaces this default with today's weekday whenever that number is in
        // 1..7.
        allDaysRadio.setSelected(true);
        allDaysRadio.setText("todos");
        dayPanel.add(allDaysRadio);
        
        dayGroup.add(mondayRadio);
        mondayRadio.setText("Lu");
        dayPanel.add(mondayRadio);
        
        dayGroup.add(tuesdayRadio);
        tuesdayRadio.setText("Ma");
        dayPanel.add(tuesdayRadio);
        
        dayGroup.add(wednesdayRadio);
        wednesdayRadio.setText("Mi");
        dayPanel.add(wednesdayRadio);
        
        dayGroup.add(thursdayRadio);
        thursdayRadio.setText("Ju");
        dayPanel.add(thursdayRadio);
        
        dayGroup.add(fridayRadio);
        fridayRadio.setText("Vi");
        dayPanel.add(fridayRadio);
        
        dayGroup.add(saturdayRadio);
        saturdayRadio.setText("Sá");
        dayPanel.add(saturdayRadio);
        
        dayGroup.add(sundayRadio);
        sundayRadio.setText("Do");
        dayPanel.add(sundayRadio);
        
        filterPanel.add(dayPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 90, 405, 27));
        
        shiftPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));
        
        shiftGroup.add(bothShiftsRadio);
        // "Ambos" leaves morningRadio and afternoonRadio both unselected, so both shift flags go
        // to the query as false.
        bothShiftsRadio.setSelected(true);
        bothShiftsRadio.setText("Ambos");
        shiftPanel.add(bothShiftsRadio);
        
        shiftGroup.add(morningRadio);
        morningRadio.setText("Mañana");
        shiftPanel.add(morningRadio);
        
        shiftGroup.add(afternoonRadio);
        afternoonRadio.setText("Tarde");
        shiftPanel.add(afternoonRadio);
        
        filterPanel.add(shiftPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(127, 117, 369, 27));
        
        dayLabel.setText("Día de la Semana");
        filterPanel.add(dayLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 94, -1, -1));
        
        shiftLabel.setText("Mañana/Tarde?");
        filterPanel.add(shiftLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 123, -1, -1));
        
        optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);
        
        // The totals table is given a fixed preferred width of 225 on the east side of the options
        // panel.
        totalsScroll.setPreferredSize(new java.awt.Dimension(225, 402));
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {}));
        totalsScroll.setViewportView(totalsTable);
        
        optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);
        
        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);
        
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
        
        // pack sizes the dialog from the main panel's preferred size of 770x510.
        pack();
    }
    
    /** Dispatches on the event source. */
    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Dispatch compares the source by identity; an event from any other source is ignored.
        if(e.getSource()==categoryButton)
            categoryButtonActionPerformed(e);
        else if(e.getSource()==clientButton)
            clientButtonActionPerformed(e);
        else if(e.getSource()==consultButton)
            consultButtonActionPerformed(e);
        else if(e.getSource()==printButton)
            printButtonActionPerformed(e);
    }
    
    /**
     * Programmatic setSelected calls from the picker handlers also arrive here.
     */
    public void itemStateChanged(java.awt.event.ItemEvent e)
    {
        if(e.getSource()==categoryCheck)
            categoryCheckItemStateChanged(e);
        else if(e.getSource()==clientCheck)
            clientCheckItemStateChanged(e);
    }
    
    /**
     * Only clicks on productsTable are forwarded.
     */
    public void mouseClicked(java.awt.event.MouseEvent e)
    {
        if(e.getSource()==productsTable)
            productsTableMouseClicked(e);
    }
    /**
     * These empty methods are required by MouseListener and are intentionally inert.
     */
    public void mouseEntered(java.awt.event.MouseEvent e) {}
    public void mouseExited(java.awt.event.MouseEvent e) {}
    public void mousePressed(java.awt.event.MouseEvent e) {}
    public void mouseReleased(java.awt.event.MouseEvent e) {}
    
    /** alguien cliento click en un checkbox */
    private void categoryCheckItemStateChanged(java.awt.event.ItemEvent e)
    {
        /* si no se ha seleccionado todavia una categoría o una subcategoría */
        if(category==null && subcategory==null)
            categoryCheck.setSelected(false);
    }
    
    /** alguien cliento click en un checkbox */
    private void clientCheckItemStateChanged(java.awt.event.ItemEvent e)
    {
        /* si no se ha seleccionado todavia el cliente */
        if(client==null)
            clientCheck.setSelected(false);
    }
    
    /** genera un reporte en la forma de una página de html */
    private void printButtonActionPerformed(java.awt.event.ActionEvent e)
    {
        try
        {
            // Runs only when report is not null, because printButton is enabled only after a
            // successful query. The report is exported under this fixed HTML file name.
            report.exportar(this, "Informe_PedidosPorProducto.html");
        }catch(Exception exc)
        {
            // An export failure is shown to the user, and nothing else changes.
            reutil.UtilI.showError(this, exc);
        }
    }
    
    /** se solicita una categoría o una subcategoría, dependiendo de la opción elegida */
    private void categoryButtonActionPerformed(java.awt.event.ActionEvent e)
    {
        /* obtenemos la categoria o subcategoría */
        CategoryTreeDialog pickerCategory= new CategoryTreeDialog(this, true);
        /* si se cancelo la operación */
        if(pickerCategory.getSelected()==null) return;
        /* obtenemos la categoría o subcategoría, seún lo que se haya elegido */
        if(pickerCategory.isCategoryNode())
        {
            // Category and subcategory are kept mutually exclusive, so consult can tell which id
            // to send. Both are assigned before categoryCheck is checked below; otherwise the item
            // listener would see both as null and clear the checkbox again.
            category= (facturacion.ent.Category)pickerCategory.getSelected();
            subcategory= null;
        }else
        {
            // A node that is not a category is treated as a subcategory, and the cast fails if the
            // picker returns any other type.
            subcategory= (facturacion.ent.Subcategory)pickerCategory.getSelected();
            category= null;
        }
        /* obtenemos el nombre de la categoría o subcategoría */
        categoryField.setText(pickerCategory.getSelectedText());
        /* marcamos la opción de categoría o subcategoría */
        categoryCheck.setSelected(true);
    }
    
    /** se solicita un cliente */
    private void clientButtonActionPerformed(java.awt.event.ActionEvent e)
    {
        /* desplegamos el cliente */
        ClientSelectDialog clientPicker= new ClientSelectDialog(this, true, true);
        /* si se ha cancelado la operacion decimos que no ha pasado nada */
        if(clientPicker.getResult()==null) return;
        /* obtenemos el cliente */
        client= (facturacion.ent.Client)clientPicker.getResult();
        /* ponemos el nombre del cliente */
        clientField.setText(client.name);
        /* marcamos que se desea consultar por cliente */
        clientCheck.setSelected(true);
    }
    
    /**
     * Acts only on a double click over a selected row. The row index is used as the report row to
     * read the "idProducto" extra value as an Integer, and the product opens in a non-modal
     * ProductDetailDialog.
     */
    private void productsTableMouseClicked(java.awt.event.MouseEvent e)
    {
        // Both locals are set below before they are used; intProductID is read only after the
        // click and row checks pass.
        int intSelectedRow, intProductID;
        
        /* si no se hizo un doble click salimos */
        if(e.getClickCount()!=2) return;
        /* obtenemos el registro seleccionado */
        intSelectedRow= productsTable.getSelectedRow();
        /* si no se ha seleccioando nada nos salimos */
        if(intSelectedRow==-1) return;
        /* obtenemos el id del producto seleccionado */
        intProductID= ((java.lang.Integer)report.getExtra(intSelectedRow, "idProducto")).intValue();
        /* desplegamos los detalles del producto */
        new ProductDetailDialog(this, false, intProductID);
    }
    
    /** se solicita la consulta del reporte */
    private void consultButtonActionPerformed(java.awt.event.ActionEvent e)
    {
        // -1 in any of these ids is what gets sent when that filter does not apply.
        int intCategoryID;
        int intSubcategoryID;
        int intClientID;
        
        /* obtenemos el id de la categoria a usar */
        intCategoryID= -1;
        // At most one of the category and subcategory ids ends up different from -1.
        intSubcategoryID= -1;
        // While categoryCheck is selected, the item listener guarantees that category or
        // subcategory is set, so the else branch has a subcategory. For example, a picked
        // subcategory with id 8 sends category -1 and subcategory 8.
        if(categoryCheck.isSelected())
        {
            if(category!=null)
                intCategoryID= category.id;
            else
                intSubcategoryID= subcategory.id;
        }
        /* obtenemos el id del cliente */
        intClientID= -1;
        // client is set whenever clientCheck is selected, because clientCheckItemStateChanged
        // clears the box while client is null.
        if(clientCheck.isSelected())
            intClientID= client.id;
        
        /* obtenemos los dias de la semana */
        java.util.Vector vecDays= new java.util.Vector();
        if(!allDaysRadio.isSelected())
        {
            if(mondayRadio.isSelected())
                vecDays.add(new Integer(1));
            if(tuesdayRadio.isSelected())
                vecDays.add(new Integer(2));
            if(wednesdayRadio.isSelected())
                vecDays.add(new Integer(3));
            if(thursdayRadio.isSelected())
                vecDays.add(new Integer(4));
            if(fridayRadio.isSelected())
                vecDays.add(new Integer(5));
            if(saturdayRadio.isSelected())
                vecDays.add(new Integer(6));
            if(sundayRadio.isSelected())
                vecDays.add(new Integer(7));
        }
        
        // The sort index, the filter ids, the days and the two shift flags are all sent in one
        // call. If it throws, report keeps the previous result.
        try
        {
            /* realizamos la consulta */
            report= facturacion.app.AppContext.ReportService.queryProductOrderTotals(facturacion.app.AppContext.Session, sortCombo.getSelectedIndex(), intClientID, intCategoryID, intSubcategoryID, vecDays, morningRadio.isSelected(), afternoonRadio.isSelected());
        }catch(Exception exc)
        {
            reutil.UtilI.showError(this, exc);
            // The return leaves both tables and the print button as they were before this attempt.
            return;
        }
        
        /* ajustamos el ancho de columnas de la tabla */
        int intaXWidthPercent[] ={13, 77, 10};
        /* llenamos la tabla */
        reutil.UtilI.fillTable(productsTable, intaXWidthPercent, report);
        /* ajustamos el ancho de columnas de la tabla resultante */
        int intaXWidthPercent2[] ={60, 40};
        /* llenamos la tabla con los nombres de las columnas y el total de la consulta */
        reutil.UtilI.fillTable(totalsTable, intaXWidthPercent2, report.getInfTotales());
        /* configuramos los botones */
        updateButtons();
    }
    
    /**
     * All the Swing fields below are created in initComponents.
     */
    private javax.swing.JRadioButton allDaysRadio;
    private javax.swing.JRadioButton afternoonRadio;
    private javax.swing.JRadioButton bothShiftsRadio;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton categoryButton;
    private javax.swing.JCheckBox categoryCheck;
    private javax.swing.JTextField categoryField;
    private javax.swing.JButton clientButton;
    private javax.swing.JCheckBox clientCheck;
    private javax.swing.JTextField clientField;
    private javax.swing.JButton consultButton;
    private javax.swing.JLabel dayLabel;
    private javax.swing.ButtonGroup dayGroup;
    private javax.swing.JPanel dayPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JRadioButton fridayRadio;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JRadioButton mondayRadio;
    private javax.swing.JRadioButton morningRadio;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JButton printButton;
    private javax.swing.JTable productsTable;
    private javax.swing.JRadioButton saturdayRadio;
    private javax.swing.JLabel shiftLabel;
    private javax.swing.ButtonGroup shiftGroup;
    private javax.swing.JPanel shiftPanel;
    private javax.swing.JComboBox sortCombo;
    private javax.swing.JLabel sortLabel;
    private javax.swing.JRadioButton sundayRadio;
    private javax.swing.JRadioButton thursdayRadio;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JTable totalsTable;
    private javax.swing.JRadioButton tuesdayRadio;
    private javax.swing.JRadioButton wednesdayRadio;
    
    /* variables usadas por el reporte */
    private facturacion.ent.Client client;
    /**
     * This and subcategory are never both non-null after a pick. Either one being set lets
     * categoryCheck stay checked.
     */
    private facturacion.ent.Category category;
    /**
     * It is sent as the subcategory filter only when category is null and categoryCheck is
     * selected.
     */
    private facturacion.ent.Subcategory subcategory;
    /**
     * null until the first successful query. It is used for printing, to fill both tables, and to
     * find the product id of a double-clicked row.
     */
    private reutil.Informe report;
}
