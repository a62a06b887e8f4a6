/*
 * Lets the user filter order totals per client by product, client, weekday and shift, runs the
 * query through AppContext.ReportService, and shows the result in two tables. The constructor
 * builds the controls, preselects today's weekday and disables printing until a report exists. The
 * dialog listens to its own buttons, checkboxes and orders table, and routes each event by its
 * source to a private handler. The handlers share the chosen filter entities and the last report:
 * consulting replaces the report and fills both tables, printing exports it to HTML, and a double
 * click on a row opens that row's client. A filter checkbox stays checked only once its entity has
 * been chosen.
 */
package facturacion.cliente;

/**
 * Dialogo para mostrar el informe de totales de pedidos por cliente.
 */
public class ClientOrderTotalsDialog extends javax.swing.JDialog
    implements java.awt.event.ActionListener, java.awt.event.ItemListener,
    java.awt.event.MouseListener
{
    /** creates new form ClientOrderTotalsDialog */
    public ClientOrderTotalsDialog(javax.swing.JFrame parent, boolean modal)
    {
        super(parent, modal);
        // initComponents must run first because the day radios selected just below are created
        // there. It leaves allDaysRadio selected, and that stays the choice when the computed day
        // number falls outside 1..7.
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
        // Called last, so the window appears with today's day already selected and the print
        // button already disabled.
        reutil.UtilI.showWindow(this);
    }
    
    /** configura los botones de acuerdo a los resultados previos */
    private void updateButtons()
    {
        /* podemos imprimir si existe el informe */
        printButton.setEnabled(report!=null);
    }
    
    private void initComponents()
    {
        // Because the groups are exclusive, at most one day radio and one shift radio can be
        // selected, and consultButtonActionPerformed relies on that.
        dayGroup = new javax.swing.ButtonGroup();
        shiftGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        optionsPanel = new javax.swing.JPanel();
        totalsScroll = new javax.swing.JScrollPane();
        totalsTable = new javax.swing.JTable();
        filterPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        consultButton = new javax.swing.JButton();
        printButton = new javax.swing.JButton();
        productCheck = new javax.swing.JCheckBox();
        productField = new javax.swing.JTextField();
        productButton = new javax.swing.JButton();
        clientCheck = new javax.swing.JCheckBox();
        clientField = new javax.swing.JTextField();
        clientButton = new javax.swing.JButton();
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
        shiftLabel = new javax.swing.JLabel();
        dayLabel = new javax.swing.JLabel();
        ordersPanel = new javax.swing.JPanel();
        ordersScroll = new javax.swing.JScrollPane();
        ordersTable = new javax.swing.JTable();
        
        // Closing the dialog disposes it; the report is not kept after that.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Totales Pedidos por Cliente");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());
        
        // The options panel sits at the top of the main panel, with the filters on its west side
        // and the totals table on its east side.
        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        optionsPanel.setPreferredSize(new java.awt.Dimension(484, 192));
        optionsPanel.setLayout(new java.awt.BorderLayout());
        
        totalsScroll.setPreferredSize(new java.awt.Dimension(235, 402));
        // Both tables start with no rows or columns, so no row can be selected and no double click
        // opens a client before the first query.
        totalsTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {}));
        totalsScroll.setViewportView(totalsTable);
        
        optionsPanel.add(totalsScroll, java.awt.BorderLayout.EAST);
        
        // AbsoluteLayout places each control at fixed pixel coordinates, so moving or adding a
        // filter row means editing the constraints of the controls around it.
        filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));
        
        consultButton.setText("Consultar");
        consultButton.addActionListener(this);
        
        buttonPanel.add(consultButton);
        
        printButton.setText("Generar Página para Impresión");
        printButton.addActionListener(this);
        
        buttonPanel.add(printButton);
        
        // The button row is placed at y=135, below the product, client, day and shift rows.
        filterPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 135, 423, 27));
        
        productCheck.setText("Producto");
        productCheck.addItemListener(this);
        
        filterPanel.add(productCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, -1, -1));
        
        // The field is read-only; only productButtonActionPerformed writes the product name into
        // it.
        productField.setEditable(false);
        filterPanel.add(productField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 288, -1));
        
        productButton.setText("...");
        productButton.addActionListener(this);
        
        filterPanel.add(productButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 9, -1, -1));
        
        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);
        
        filterPanel.add(clientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));
        
        // Read-only, like productField; no handler shown here writes to it.
        clientField.setEditable(false);
        filterPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 288, -1));
        
        clientButton.setText("...");
        clientButton.addActionListener(this);
        
        filterPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));
        
        dayPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 1));
        
        dayGroup.add(allDaysRadio);
        // This default is replaced in the constructor by today's weekday whenever that number
        // falls in 1..7.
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
        
        filterPanel.add(dayPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 63, 405, 27));
        
        shiftPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));
        
        shiftGroup.add(bothShiftsRadio);
        // With "Ambos" selected, morningRadio and afternoonRadio are both unselected, so the query
        // receives false for both shift flags.
        bothShiftsRadio.setSelected(true);
        bothShiftsRadio.setText("Ambos");
        shiftPanel.add(bothShiftsRadio);
        
        shiftGroup.add(morningRadio);
        morningRadio.setText("Mañana");
        shiftPanel.add(morningRadio);
        
        shiftGroup.add(afternoonRadio);
        afternoonRadio.setText("Tarde");
        shiftPanel.add(afternoonRadio);
        
        filterPanel.add(shiftPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 90, 369, 27));
        
        shiftLabel.setText("Mañana/Tarde?");
        filterPanel.add(shiftLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 96, -1, -1));
        
        dayLabel.setText("Día de la Semana");
        filterPanel.add(dayLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 69, -1, -1));
        
        optionsPanel.add(filterPanel, java.awt.BorderLayout.WEST);
        
        mainPanel.add(optionsPanel, java.awt.BorderLayout.NORTH);
        
        ordersPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Pedidos", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        ordersPanel.setLayout(new java.awt.BorderLayout());
        
        ordersTable.setModel(new javax.swing.table.DefaultTableModel(new Object [][] {}, new String [] {}));
        // Only mouseClicked acts on this listener; it opens a client detail on a double click.
        ordersTable.addMouseListener(this);
        
        ordersScroll.setViewportView(ordersTable);
        
        ordersPanel.add(ordersScroll, java.awt.BorderLayout.CENTER);
        
        mainPanel.add(ordersPanel, java.awt.BorderLayout.CENTER);
        
        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
        
        // pack sizes the dialog from the main panel's preferred size of 770x510.
        pack();
    }
    
    /** Dispatches by comparing the event source to each button. */
    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        // Dispatch compares the source by identity; an event from any other source is ignored.
        if(e.getSource()==consultButton)
            consultButtonActionPerformed(e);
        else if(e.getSource()==printButton)
            printButtonActionPerformed(e);
        else if(e.getSource()==productButton)
            productButtonActionPerformed(e);
        else if(e.getSource()==clientButton)
            clientButtonActionPerformed(e);
    }
    
    /**
     * Item events from both checkboxes pass through here, including those fired when a handler
     * calls setSelected.
     */
    public void itemStateChanged(java.awt.event.ItemEvent e)
    {
        if(e.getSource()==productCheck)
            productCheckItemStateChanged(e);
        else if(e.getSource()==clientCheck)
            clientCheckItemStateChanged(e);
    }
    
    /**
     * Only clicks on ordersTable are forwarded; any other source is ignored.
     */
    public void mouseClicked(java.awt.event.MouseEvent e)
    {
        if(e.getSource()==ordersTable )
            ordersTableMouseClicked(e);
    }
    
    /**
     * These empty methods are required by MouseListener; press, release, enter and exit are
     * ignored.
     */
    public void mouseEntered(java.awt.event.MouseEvent e) {}
    public void mouseExited(java.awt.event.MouseEvent e) {}
    public void mousePressed(java.awt.event.MouseEvent e) {}
    public void mouseReleased(java.awt.event.MouseEvent e) {}
    
    /**
     * Acts only on a double click over a selected row. The row index is used directly as the
     * report row to read the "idCliente" extra value, and the client opens in a non-modal
     * ClientDialog. Rows exist only after fillTable has loaded a report, so report is set whenever
     * a row can be selected.
     */
    private void ordersTableMouseClicked(java.awt.event.MouseEvent e)
    {
        /* si lo que se presiono no fue el doble click... salimos sin hacer nada */
        if(e.getClickCount()!=2) return;
        /* obtenemos el registro seleccionado */
        int intSelectedRow= ordersTable.getSelectedRow();
        /* si no hay nada seleccionado salimos */
        if(intSelectedRow==-1) return;
        /* obtenemos el id del cliente */
        int intClientID= report.getExtraInt(intSelectedRow, "idCliente");
        /* mostramos el detalle del cliente */
        new ClientDialog(this, false, intClientID, false);
    }
    
    /** genera una página de html para imprimir el informe */
    private void printButtonActionPerformed(java.awt.event.ActionEvent e)
    {
        try
        {
            // Reachable only after a successful query, because updateButtons enables printButton
            // only when report is not null. The report is exported under this fixed HTML file
            // name.
            report.exportar(this, "Informe_PedidosPorCliente.html");
        }catch(Exception exc)
        {
            // Any export failure is shown to the user, and the dialog stays as it was.
            reutil.UtilI.showError(this, exc);
        }
    }
    
    /** se solicita la consulta del reporte */
    private void consultButtonActionPerformed(java.awt.event.ActionEvent e)
    {
        // -1 is passed for a filter whose checkbox is unchecked. The checkbox listeners keep a box
        // unchecked while its entity is null, so client or product is set whenever it is read
        // below.
        int intClientID= -1;
        int intProductID= -1;
        
        /* si se seleccionó la opción de cliente */
        if(clientCheck.isSelected())
            /* obtenemos el id del cliente */
            intClientID= client.id;
        /* si se seleccionó la opción de producto */
        if(productCheck.isSelected())
            /* obtenemos el id del producto */
            intProductID= product.id;
        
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
        
        // If the service throws, the assignment never happens, so report keeps the previous result
        // and both tables keep showing it.
        try
        {
            /* realizamos la consulta */
            report= facturacion.app.AppContext.ReportService.queryClientOrderTotals(facturacion.app.AppContext.Session, intClientID, intProductID, vecDays,
                        morningRadio.isSelected(), afternoonRadio.isSelected());
        }catch(Exception exc)
        {
            reutil.UtilI.showError(this, exc);
            // The return skips filling the tables and updateButtons, so the print button keeps its
            // previous state.
            return;
        }
        
        /* ajustamos el ancho de columnas de la tabla */
        int intaXWidthPercent[] ={30, 70};
        /* llenamos la tabla */
        reutil.UtilI.fillTable(ordersTable, intaXWidthPercent, report);
        /* ajustamos el ancho de columnas de la tabla resultante */
        int intaXWidthPercent2[] ={60, 40};
        /* llenamos la tabla con los nombres de las columnas y el total de la consulta */
        reutil.UtilI.fillTable(totalsTable, intaXWidthPercent2, report.getInfTotales());
        // The first successful query enables the print button, and later queries keep it enabled.
        updateButtons();
    }
    
    /** se solicita un producto */
    private void productButtonActionPerformed(java.awt.event.ActionEvent e)
    {
        // The search dialog is modal, so the result is read after it closes. A null result means
        // nothing was picked, and the current product, field text and checkbox are left unchanged.
        ProductSearchDialog dialog= new ProductSearchDialog(this, true);
        /* si no se seleccionó un producto salimos */
        if(dialog.getSelectedProduct()==null) return;
        /* obtenemos el producto que se seleccionó */
        product= dialog.getSelectedProduct();
        /* ponemos el texto que represente al producto */
        productField.setText(product.name);
        /* seleccionamos la opcion para producto */
        productCheck.setSelected(true);
        // The print state depends only on report, so picking a product does not change it.
        updateButtons();
    }
    
    /** botón de cliente; no realiza ninguna acción */
    private void clientButtonActionPerformed(java.awt.event.ActionEvent e)
    {
    }
    
    /** alguien ha hecho un click en el checkbox */
    private void productCheckItemStateChanged(java.awt.event.ItemEvent e)
    {
        /* si no se ha seleccionado todavia el producto */
        if(product==null)
            productCheck.setSelected(false);
    }
    
    /** alguien cliento click en un checkbox */
    private void clientCheckItemStateChanged(java.awt.event.ItemEvent e)
    {
        /* si no se ha seleccionado todavia el cliente */
        if(client==null)
            clientCheck.setSelected(false);
    }
    
    /**
     * All the Swing fields below are created in initComponents and must not be used before it
     * runs.
     */
    private javax.swing.JRadioButton allDaysRadio;
    private javax.swing.JRadioButton afternoonRadio;
    private javax.swing.JRadioButton bothShiftsRadio;
    private javax.swing.JPanel buttonPanel;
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
    private javax.swing.JScrollPane ordersScroll;
    private javax.swing.JTable ordersTable;
    private javax.swing.JPanel ordersPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JButton printButton;
    private javax.swing.JButton productButton;
    private javax.swing.JCheckBox productCheck;
    private javax.swing.JTextField productField;
    private javax.swing.JRadioButton saturdayRadio;
    private javax.swing.JLabel shiftLabel;
    private javax.swing.ButtonGroup shiftGroup;
    private javax.swing.JPanel shiftPanel;
    private javax.swing.JRadioButton sundayRadio;
    private javax.swing.JRadioButton thursdayRadio;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JTable totalsTable;
    private javax.swing.JRadioButton tuesdayRadio;
    private javax.swing.JRadioButton wednesdayRadio;
    
    /* variables usadas para almacenar los filtros de la consulta */
    private facturacion.ent.Client client;
    /**
     * In the code shown, it is assigned only by productButtonActionPerformed. Its id is sent as
     * the product filter when productCheck is selected.
     */
    private facturacion.ent.Product2 product;
    /**
     * null until the first successful query. It enables printing, is the source of both tables,
     * and supplies the client id for a double-clicked row.
     */
    private reutil.Informe report;
}
