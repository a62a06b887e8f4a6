/*
 * Shows the pending work orders and lets the user pick one. Picking can be done by typing an order
 * number, typing a plate, or choosing from the list. The list can be narrowed by a text search, a
 * plate prefix and three optional filters for client, issue period and employee. loadPendingOrders
 * fetches the list once into pendingOrders. applyFilters then rebuilds filteredOrders in memory
 * and refills orderTable from it, so table row indices always index filteredOrders. A selection
 * change reaches loadSelectedOrder through RowSelectionHandler3, which loads that order and fills
 * the detail table. Each way of accepting stores the result in chosenOrder and disposes the
 * dialog; otherwise getChosenOrder returns null.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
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
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Employee;
import facturacion.ent.Product2;
import facturacion.ent.WorkOrder5;
import reutil.Periodo;
import reutil.Fecha;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class SelectWorkOrderDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

    /**
     * Stays set after its checkbox is cleared, so checking the box again reapplies the same client
     * without asking again.
     */
    private Client selectedClient;
    private Periodo dateRange;
    private Employee selectedEmployee;
    /**
     * Read-only source for applyFilters. Every filter pass starts again from this full list.
     */
    private Informe pendingOrders;   // Pendientes TODAS
    private Informe filteredOrders;  // Filtradas por todos los medios
    private WorkOrder5 selectedOrder;   // OT seleccionada para ver sus detalles
    /**
     * Only holds the order number and type, never the loaded order. It stays null unless one of
     * the accept paths runs.
     */
    private CreditNote chosenOrder;     // OT escogida
    
    /** Creates new form SelectWorkOrderDialog */
    public SelectWorkOrderDialog(JDialog owner, boolean modal) {
        super(owner, modal);
        this.setup();
    }

    private void setup() {
        this.initComponents();
        
        // The selection listener is attached after initComponents and refresh, and before the
        // first fillTable in loadPendingOrders.
        this.refresh();
                
        this.orderTable.getSelectionModel().addListSelectionListener(new RowSelectionHandler3(this));
        
        this.searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        // The same listener class is registered on both the search field and the plate field.
        this.plateField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        
        // A failed load has already shown its error. Disposing before UtilI.showWindow means the
        // dialog never appears, and getChosenOrder returns null.
        if (!this.loadPendingOrders()) {
            this.dispose();
            return;
        }
        
        this.searchField.requestFocus();
        
        UtilI.showWindow(this);
    }
    
    /** Reservado para actualizar controles segun la seleccion; no hace nada */
    final void refresh() {
    }
    
    /** Carga datos de la OT seleccionada desde la base de datos, incluyendo sus items */
    final void loadSelectedOrder() {
        int row = this.orderTable.getSelectedRow();
        
        // When no row is selected, or no list has loaded yet, the cached order is cleared.
        // fillDetailTable then shows an empty table with headers only.
        if (this.filteredOrders == null || row == -1) {
            this.selectedOrder = null;
            this.fillDetailTable();
            return;
        }
        
        // Column 1 of the listing holds the order number. The type is always WORK_ORDER, since
        // only work orders are listed.
        long num = this.filteredOrders.getLong(row, 1);
        int tipo = DocumentTypes.WORK_ORDER;
        
        // Busca OT
        if (this.selectedOrder!=null && this.selectedOrder.number==num && this.selectedOrder.type==tipo)
            return;
        
        // If the load fails, the error is shown and the method returns early. selectedOrder and
        // the detail table then keep what they held before.
        try {
            this.selectedOrder = AppContext.CatalogService.loadWorkOrder(AppContext.Session, num, tipo);
        } catch (Exception e) {
            UtilI.showError(this, e); return;
        }
        
        this.fillDetailTable();
    }
     
    /** Llena tabla de lineas segun contenido de data en variable selectedOrder
        Si data es NULL, limpia la tabla */
    private void fillDetailTable() {
        // Columns by index: 0 row marker, 1 quantity, 2 code, 3 description, 4 unit price, 5
        // discount text, 6 total. Both branches fill the table with the same widths.
        String[] headers = new String[] {" ", "Cantidad", "Codigo", "Descripci\u00f3n", "Precio U.", "desc", "Total"};
        Informe table = new Informe(headers);
        table.setTipoCol(1, Informe.COL_CANT);
        table.setTipoCol(4, Informe.COL_PREC);
        table.formatearCifras(new int[] {1, 4, 5, 6});
        
        if (this.selectedOrder==null) {
            int[] w = new int[] {5, 9, 13, 45, 10, 8, 10};
            UtilI.fillTable(this.detailTable, w, table);
            return;
        }

        Vector<DocumentLine> lines = selectedOrder.getLines();
        Object[][] x = new Object[lines.size()][7];

        for (int i=0; i<lines.size(); i++) {
            DocumentLine line = lines.get(i);
            
            // Product lines are numbered by their position in the order, so the third line shows
            // "3.-". Other lines leave quantity and price blank and show "DES" for type 2 or "REC"
            // for any other type.
            if (Product2.isProduct(line.lineType)) {
                // Producto: linea de detalle
                x[i][0] = (i+1) + ".-";
                x[i][1] = line.quantity;               // cant
                x[i][4] = line.unitPrice;         // precio
            }
            else {
                // Descuento (tipo 2) o recargo 
                x[i][4] = x[i][1] = "";
                if (line.lineType == 2)
                    x[i][0] = "DES";
                else
                    x[i][0] = "REC";
            }
            
            String nombre;
            // Each line makes two catalog calls by productId. If either fails, the method returns
            // before setDatos, and the detail table keeps its previous contents.
            try {
                x[i][2] = AppContext.CatalogService.getProductCode(AppContext.Session, line.productId);     // codigo
                nombre = AppContext.CatalogService.getProductName(AppContext.Session, line.productId);      // descripcion
            } catch (Exception e) {
                UtilI.showError(this, e); return;
            }
            
            // "(*)" is added when the catalog name differs from the line text, ignoring case. For
            // example, a catalog name "Filtro aceite" with line text "filtro aceite" shows no
            // mark, while "Filtro de aceite" shows "(*)Filtro de aceite".
            x[i][3] = line.description;         // descripcion
            
            /* Averigua si nombre es igual al que viene en la linea. */
            if (!nombre.equalsIgnoreCase(line.description))
                x[i][3] = "(*)" + line.description;
           
            // Si el item tiene descuento, pondrá fórmula 
            x[i][5] = "";

            // A percentage discount takes priority over an amount. The amount is used only when
            // the percentage is exactly zero, and it is rounded to 0 decimals. When both are zero,
            // the column stays empty.
            if (line.discountPercent.compareTo(BigDecimal.ZERO) != 0)
                x[i][5] = "-" + Util.getCifraConPuntos(line.discountPercent, 0) + "%";
            else
            if (line.discountAmount.compareTo(BigDecimal.ZERO) != 0)
                x[i][5] = "-" + Util.getCifraConPuntos(Util.round(line.discountAmount, 0));
            
            x[i][6] = line.total;
        }
        
        table.setDatos(x);
        
        int[] w = new int[] {5, 9, 13, 45, 10, 8, 10};
        
        UtilI.fillTable(this.detailTable, w, table);
    }
    
    /** Este bloque inicializa las variables de instancia declaradas en FORM */
    private void initComponents() {
        this.mainPanel = new JPanel();
        this.detailPanel = new JPanel();
        this.detailScroll = new JScrollPane();
        this.detailTable = new JTable();
        this.searchLabel = new JLabel();
        this.searchField = new JTextField();
        this.listLabel = new JLabel();
        this.filterPanel = new JPanel();
        this.employeeButton = new JButton();
        this.clientButton = new JButton();
        this.clientField = new JTextField();
        this.dateButton = new JButton();
        this.dateField = new JTextField();
        this.employeeField = new JTextField();
        this.clientCheck = new JCheckBox();
        this.dateCheck = new JCheckBox();
        this.employeeCheck = new JCheckBox();
        this.orderScroll = new JScrollPane();
        this.orderTable = new JTable();
        this.plateLabel = new JLabel();
        this.plateField = new JTextField();
        
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Seleccione Orden de Trabajo");
        this.getContentPane().setLayout(new AbsoluteLayout());
        
        this.mainPanel.setPreferredSize(new Dimension(770, 510));
        this.mainPanel.setLayout(new AbsoluteLayout());
        
        // The detail panel sits at y=369, under the order list that ends at y=360 (126 + 234).
        this.detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles de la OT seleccionada", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        this.detailPanel.setAlignmentX(0.0F);
        this.detailPanel.setAlignmentY(0.0F);
        this.detailPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 155));
        this.detailPanel.setMinimumSize(new Dimension(35, 155));
        this.detailPanel.setPreferredSize(new Dimension(464, 115));
        this.detailPanel.setLayout(new BorderLayout());
        
        this.detailTable.setModel(new DefaultTableModel(new Object[][] {
            
        }, new String [] {
            
        }));
        this.detailScroll.setViewportView(this.detailTable);
        
        this.detailPanel.add(this.detailScroll, BorderLayout.CENTER);
        
        this.mainPanel.add(this.detailPanel, new AbsoluteConstraints(18, 369, 765, 126));
        
        this.searchLabel.setText("Busque por N° de OT, o Nombre Cliente :");
        this.mainPanel.add(this.searchLabel, new AbsoluteConstraints(18, 18, -1, -1));
        // Enter in searchField fires an action event (acceptOrderNumber), while arrow keys reach
        // keyPressed (onSearchKey). plateField below is wired the same way.
        this.searchField.addActionListener(this);
        this.searchField.addKeyListener(this);

        this.mainPanel.add(this.searchField, new AbsoluteConstraints(18, 36, 108, -1));
        
        this.listLabel.setText("o seleccione de la lista :");
        this.mainPanel.add(this.listLabel, new AbsoluteConstraints(18, 108, -1, -1));
        
        this.filterPanel.setBorder(BorderFactory.createTitledBorder("Filtros"));
        this.filterPanel.setLayout(new AbsoluteLayout());
        this.employeeButton.setText("...");
        this.employeeButton.addActionListener(this);
        this.filterPanel.add(this.employeeButton, new AbsoluteConstraints(432, 81, -1, -1));
        
        this.clientButton.setText("...");
        this.clientButton.addActionListener(this);
        this.filterPanel.add(this.clientButton, new AbsoluteConstraints(432, 27, -1, -1));
        this.clientField.setEditable(false);
        this.filterPanel.add(this.clientField, new AbsoluteConstraints(144, 27, 288, -1));
        
        this.dateButton.setText("...");
        this.dateButton.addActionListener(this);
        this.filterPanel.add(this.dateButton, new AbsoluteConstraints(315, 54, -1, -1));
        this.dateField.setEditable(false);
        this.filterPanel.add(this.dateField, new AbsoluteConstraints(144, 54, 171, -1));
        this.employeeField.setEditable(false);
        this.filterPanel.add(this.employeeField, new AbsoluteConstraints(144, 81, 288, -1));
        
        this.clientCheck.setText("Cliente");
        this.clientCheck.addItemListener(this);
        this.filterPanel.add(this.clientCheck, new AbsoluteConstraints(18, 27, -1, -1));
        
        this.dateCheck.setText("Período Emisión");
        this.dateCheck.addItemListener(this);
        this.filterPanel.add(this.dateCheck, new AbsoluteConstraints(18, 54, -1, -1));

        this.employeeCheck.setText("Encargado");
        this.employeeCheck.addItemListener(this);
        
        this.filterPanel.add(this.employeeCheck, new AbsoluteConstraints(18, 81, -1, -1));
        
        this.mainPanel.add(this.filterPanel, new AbsoluteConstraints(288, 0, 495, 117));
        
        this.orderTable.setModel(new DefaultTableModel(new Object[][] {
            
        }, new String [] {
            
        }));
        // Only this table reports mouse events to this dialog. Double clicks are handled in
        // onTableDoubleClick.
        this.orderTable.addMouseListener(this);
        this.orderTable.addKeyListener(this);
        this.orderScroll.setViewportView(this.orderTable);
        
        this.mainPanel.add(this.orderScroll, new AbsoluteConstraints(18, 126, 765, 234));
        
        this.plateLabel.setText("o por N° de Patente");
        this.mainPanel.add(this.plateLabel, new AbsoluteConstraints(18, 63, -1, -1));
        this.plateField.addActionListener(this);
        this.plateField.addKeyListener(this);
        
        this.mainPanel.add(this.plateField, new AbsoluteConstraints(18, 81, 108, -1));
        
        this.getContentPane().add(this.mainPanel, new AbsoluteConstraints(0, 0, 795, 500));
        
        this.pack();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Each event is routed by comparing its source with a specific field. Components that do
        // not register this dialog as a listener never reach these handlers.
        if (event.getSource() == this.searchField) {
            this.acceptOrderNumber(event);
        }
        else if (event.getSource() == this.employeeButton) {
            this.chooseEmployee(event);
        }
        else if (event.getSource() == this.clientButton) {
            this.chooseClient(event);
        }
        else if (event.getSource() == this.dateButton) {
            this.chooseDateRange(event);
        }
        else if (event.getSource() == this.plateField) {
            this.acceptPlateNumber(event);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == this.clientCheck) {
            this.onClientToggled(event);
        }
        else if (event.getSource() == this.dateCheck) {
            this.onDateToggled(event);
        }
        else if (event.getSource() == this.employeeCheck) {
            this.onEmployeeToggled(event);
        }
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.getSource() == this.searchField) {
            this.onSearchKey(event);
        }
        else if (event.getSource() == this.orderTable) {
            this.onTableKey(event);
        }
        else if (event.getSource() == this.plateField) {
            this.onPlateKey(event);
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == this.orderTable) {
            this.onTableDoubleClick(event);
        }
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    /**
     * Event Handlers
     */
    private void onEmployeeToggled(java.awt.event.ItemEvent evt) {
        // Checking the box before a client has been chosen unchecks it again. The second event
        // that causes finds the box already cleared and stops there. Clearing the box while an
        // employee is set reruns applyFilters without the employee filter.
        if (this.selectedEmployee == null) {
            this.employeeCheck.setSelected(false); return;
        }
        
        this.applyFilters();
    }
    private void chooseEmployee(java.awt.event.ActionEvent evt) {
        EmployeeSelectDialog employeeSelector = new EmployeeSelectDialog(this, true);

        // Closing the chooser without a choice leaves the previous employee and the filter state
        // as they were.
        if (employeeSelector.getSelectedEmployee()==null)
            return;

        this.selectedEmployee = employeeSelector.getSelectedEmployee();

        this.employeeField.setText(this.selectedEmployee.name);

        // If the box is not checked, checking it fires itemStateChanged, which runs
        // onEmployeeToggled and so applyFilters. The else branch filters directly, so each path
        // filters exactly once.
        if (!this.employeeCheck.isSelected())
            this.employeeCheck.setSelected(true);
        else
            this.applyFilters();
    }
    private void onTableDoubleClick(java.awt.event.MouseEvent evt) {
        // Requires the order to have been loaded for details. A double click on a row whose load
        // failed does nothing.
        if (evt.getClickCount()==2 && this.selectedOrder!=null)
            // Acepta cuando hace doble clic en la lista
            this.acceptSelectedOrder();
    }
    /**
     * Same guard as onEmployeeToggled: the box can only stay checked once a client has been chosen
     * through chooseClient.
     */
    private void onClientToggled(java.awt.event.ItemEvent evt) {
        if (this.selectedClient == null) {
            this.clientCheck.setSelected(false); return;
        }
        
        this.applyFilters();
    }
    private void onDateToggled(java.awt.event.ItemEvent evt) {
        // The box can only stay checked once a period has been chosen through chooseDateRange.
        if (this.dateRange == null) {
            this.dateCheck.setSelected(false); return;
        }
        
        this.applyFilters();
    }
    private void chooseDateRange(java.awt.event.ActionEvent evt) {
        // The current period is passed in as the starting value of the period chooser. A null
        // result means the user picked nothing, and the method leaves everything unchanged.
        VObtPeriodo dateSelector = new VObtPeriodo(this, null, this.dateRange);
        
        if (dateSelector.get() == null)
            return;
        
        this.dateRange = dateSelector.get();
        // The field shows the period through its toString, since it is concatenated with an empty
        // string.
        this.dateField.setText("" + this.dateRange);
        
        if (!this.dateCheck.isSelected())
            this.dateCheck.setSelected(true);
        else
            this.applyFilters();
    }
    
    private boolean loadPendingOrders() {
        Informe data;
          
        try {
            // The returned Informe lists orders with the columns used elsewhere: 0 issue date, 1
            // order number, 2 plate, 3 client name. Each row also carries the extra values
            // idCliente and idEncargado.
            data = AppContext.CatalogService.listWorkOrders(AppContext.Session, 0, -1, -1, null, -1, null, true);
        } 
        catch (Exception e) {
            UtilI.showError(this, e); return false;
        }
        
        int[] w = new int[] {10, 8, 10, 22, 11, 9, 9, 15, 5, 17};
        UtilI.fillTable(this.orderTable, w, data, 740);
        
        // Both fields point to the same object until the first applyFilters, which gives
        // filteredOrders a fresh Informe.
        this.pendingOrders = this.filteredOrders = data;
        
        return true;
    }
    
    /**
      Filtra en memoria la lista de OTs pendientes segun los filtros indicados.
     */
    final void applyFilters() {
        String s;
        String s2;
        
        try {
            // Las siguientes filtran por campos diferentes, simultáneamente

            // 1a) Texto para marcar OTs cuyo numero COMIENZA con lo ingresado, o cuyo cliente lo contiene
            s = Util.formatear(this.searchField.getDocument().getText(0, this.searchField.getDocument().getLength()));

            // 1b) Marca OTs en las cuales la patente COMIENZA C/LO INGRESADO
            // (Ejemplo, si se ingresa "AA" se muestran aquellas ordenes con patentes "AAA111", "AAA112", etc)
            s2 = Util.formatear(this.plateField.getDocument().getText(0, this.plateField.getDocument().getLength()));
        } catch (Exception e) {
            UtilI.showError(this, e); return;
        }
        
        // Normaliza el texto de busqueda
        s = Util.formatear(Util.formatearMay(s));
        
        // The value -1 or null means a filter is off. The client and employee ids are read only
        // while their checkbox is checked, and the guards in the toggle handlers keep those
        // objects non-null then.
        int k = -1, encargado = -1;
        Periodo dr = null;
        // n stays -1 when the text does not pass Validador.esLong(s, 1L). Then only the
        // client-name match below can keep a row.
        long n = -1;
        String patente = null;
        
        if (this.clientCheck.isSelected())
            k = this.selectedClient.id;
        if (this.dateCheck.isSelected())
            dr = this.dateRange;
        if (this.employeeCheck.isSelected())
            encargado = this.selectedEmployee.id;
                    
        // 1) Filtro por numero OT        
        if (s.length() > 0) {
            // Solo numeros validos
            if (Validador.esLong(s, 1L))
                n = Long.parseLong(s);
        }
        
        // 2) Patente
        if (s2.length() > 0) 
            patente = s2;
        
        // Identifica registros que cumplen con la condición

        this.filteredOrders = new Informe();

        // Copia headers y columnas
        this.filteredOrders.copiarProps(pendingOrders);   
        // copiarProps takes the headers and column setup from pendingOrders, so filtered rows show
        // under the same columns.
        this.filteredOrders.formatearCifras(new int[] {1, 5, 6, 7});

        // The plate, client, employee and date checks are chained with else-if. The first failing
        // check rejects the row and skips the rest. The date check is inclusive at both ends: an
        // order issued on the period's last day passes.
        for (int i=0; i<pendingOrders.size(); i++) {
            // En esta rutina hago todo en memoria, sin ir a la base de datos
            
            // Marca OTs que cumplan las condiciones 
            boolean acc = true;

            // 2) Patente. Case insensitive.
            if (patente != null && !("" + pendingOrders.get(i, 2)).toUpperCase().startsWith(patente.toUpperCase()))
                acc = false;
            else
            if (k != -1 && pendingOrders.getExtraLong(i, "idCliente").intValue() != k)
                acc = false;
            else
            if (encargado != -1 && pendingOrders.getExtraLong(i, "idEncargado").intValue() != encargado)
                acc = false;
            else                
            if (dr != null) {
                Fecha fecha = pendingOrders.getFecha(i, 0);    // emision
            
                if (fecha.compareTo(dr.fechaIni)<0 || fecha.compareTo(dr.fechaFin)>0)
                    acc = false;
            }
            
            // 1) Marca OTs cuyo numero COMIENZA con lo ingresado
            // Ejemplo, si se ingresa 35 seran mostradas las ordenes 35, 352, etc         
            if (acc && s.length() > 0) {
                // The order number is compared as text. With "35" typed, orders 35 and 352 pass,
                // but 135 does not. A row that fails the number check, or any row when the text is
                // not a valid number, is kept only if Util.matches accepts the text against the
                // client name in column 3.
                if (n==-1 || !("" + pendingOrders.getLong(i, 1)).startsWith(n + "")) {
                    // Chequea que nombre contenga todas las palabras del filtro
                    if (!Util.matches(s, "" + pendingOrders.get(i, 3)))
                        acc = false;
                }
            }

            if (acc) 
                // Copia fila completa a filteredOrders, que se usara para refrescar la tabla
                this.filteredOrders.agregarFila(pendingOrders.getFila(i));
        }

        int[] w = new int[] {10, 8, 10, 22, 11, 9, 9, 15, 5, 17};
        // Refilling the table from filteredOrders keeps row indices in step with it.
        // loadSelectedOrder and the accept methods rely on this.
        UtilI.fillTable(this.orderTable, w, this.filteredOrders, 740);

        this.refresh();
    }
    
    /**
     * Acepta la OT seleccionada en la lista y cierra el dialogo
     */ 
    private void acceptSelectedOrder() {
        // Reads from filteredOrders, not pendingOrders, because the table shows the filtered rows.
        int row = this.orderTable.getSelectedRow();

        if (row == -1)
            return;
        
        // Solo si el nro OT es valido
        if (!Validador.esLong("" + this.filteredOrders.get(row, 1), 1L)) return;
        
        long n = this.filteredOrders.getLong(row, 1);
         
        int tipo = DocumentTypes.WORK_ORDER;

        // The result records the order number and WORK_ORDER type in a CreditNote.
        this.chosenOrder = new CreditNote(n, tipo);
        
        this.setVisible(false);
        this.dispose();
    }
    
    public CreditNote getChosenOrder() {
        return this.chosenOrder;
    }
    
    private void chooseClient(java.awt.event.ActionEvent evt) {
        // Unlike the employee chooser, the result arrives untyped and is cast to Client.
        ClientSelectDialog clientSelector = new ClientSelectDialog(this, true);
        if (clientSelector.getResult()==null)
            return;
                    
        this.selectedClient = (Client) clientSelector.getResult();
        
        this.clientField.setText(this.selectedClient.name);
        
        if (!this.clientCheck.isSelected())
            this.clientCheck.setSelected(true);
        else
            this.applyFilters();
    }
    
    /** El usuario ingresa un numero, se trata de encontrar la OT correspondiente */
    private void acceptOrderNumber(java.awt.event.ActionEvent evt) {
        // UtilI.commitEdits runs before the field text is checked and parsed.
        UtilI.commitEdits(this);

        // Numero de OT debe ser numerico y valido
        if (!Validador.esLong(this.searchField.getText(), 1L)) {
            UtilI.showMessage(this, "Indique un número correto");
            this.searchField.requestFocus();
            return;
        }
        
        // Only listed rows are searched. An order hidden by the active filters is reported as not
        // found even if it is pending. With no filter active, this list is the full pending list.
        long n = Long.parseLong(this.searchField.getText());
        
        // Busca el registro entre las OT listadas, en memoria
        for (int i=0; i<this.filteredOrders.size(); i++) {
            long x = this.filteredOrders.getLong(i, 1);
            
            if (x == n) {
                // Ok, lo encontró
                this.chosenOrder = new CreditNote(x, DocumentTypes.WORK_ORDER);
                
                this.setVisible(false);
                this.dispose();
                return;
            }
        }
        
        UtilI.showMessage(this, "No hay OT pendiente registrada con el número " + n);
    }
    
    private void onSearchKey(java.awt.event.KeyEvent evt) {
        // Si aprieta tecla flecha-abajo en el filtro, pasa foco a la lista
        if (this.filteredOrders == null || evt.getKeyCode() != KeyEvent.VK_DOWN)
            return;
        
        int row = this.orderTable.getSelectedRow();
        
        if (row == -1) {
            if (this.filteredOrders.size() > 0)
                orderTable.setRowSelectionInterval(0, 0);
        }
        else {
            if (row < this.filteredOrders.size() - 1) 
                orderTable.setRowSelectionInterval(row+1, row+1);
        }
            
        this.orderTable.requestFocus();

    }
    
    private void onTableKey(java.awt.event.KeyEvent evt) {
        // Si aprieta enter en la lista, SOLO hace accept si hay registro seleccionado
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && this.orderTable.getSelectedRow() != -1)
            this.acceptSelectedOrder();
    }
    
    /** El usuario ingresa texto patente y se trata de encontrar la OT correspondiente */
    private void acceptPlateNumber(java.awt.event.ActionEvent evt) {
        // Exact case-insensitive match on column 2, among listed rows only, unlike the prefix
        // filter used while typing. Exactly one match accepts; none or several show a message and
        // keep the dialog open.
        UtilI.commitEdits(this);
        
        if (this.plateField.getText().length()==0)  return;

        String patente = "" + this.plateField.getText();
        
        // The same number is added once for each matching row, so two rows for one order would
        // count as two matches.
        Vector<Long> ids = new Vector();
        
        // Recorre los registros listados, y busca los que coincidan con la patente (sin distinguir mayusculas)
        for (int i=0; i<this.filteredOrders.size(); i++) {
            if (patente.equalsIgnoreCase("" + this.filteredOrders.get(i, 2)))
                ids.add(this.filteredOrders.getLong(i, 1));
        }
        
        /* Si hay una unica OT con la patente, se escoge. Si hubiera más de una OT,
           no es posible identificarla, por lo que deberá pasar a busqueda manual.
        */
        
        if (ids.size() == 0) {
            UtilI.showMessage(this, "No hay OT pendiente que registre Patente relacionada " + patente);
            return;
        }
        
        if (ids.size() == 1) {
            // With exactly one match, the order is chosen and the dialog closes. With two or more,
            // the message below is shown and the dialog stays open for a manual choice.
            this.chosenOrder = new CreditNote(ids.get(0), DocumentTypes.WORK_ORDER);
            
            this.setVisible(false);
            this.dispose();
            return;
        }
            
        UtilI.showMessage(this, "Hay MÁS DE UNA OT pendiente que registra Patente relacionada " + patente);
    }
    
    private void onPlateKey(java.awt.event.KeyEvent evt) {
        // Si aprieta tecla flecha-abajo en el filtro, pasa foco a la lista
        if (this.filteredOrders == null || evt.getKeyCode() != KeyEvent.VK_DOWN)
            return;
        
        int row = this.orderTable.getSelectedRow();
        
        if (row == -1) {
            if (this.filteredOrders.size() > 0)
                orderTable.setRowSelectionInterval(0, 0);
        }
        else {
            if (row < this.filteredOrders.size() - 1) 
                orderTable.setRowSelectionInterval(row+1, row+1);
        }
            
        this.orderTable.requestFocus();
    }
    
    // Variables declaration
    private JButton clientButton;
    private JButton dateButton;
    private JButton employeeButton;
    private JCheckBox clientCheck;
    private JCheckBox employeeCheck;
    private JCheckBox dateCheck;
    private JLabel searchLabel;
    private JLabel listLabel;
    private JLabel plateLabel;
    private JPanel mainPanel;
    private JPanel filterPanel;
    private JScrollPane detailScroll;
    private JPanel detailPanel;
    private JScrollPane orderScroll;
    /**
     * Rows are filled from filteredOrders. The selected row index is used directly as an index
     * into it.
     */
    private JTable orderTable;
    private JTable detailTable;
    private JTextField clientField;
    private JTextField employeeField ;
    private JTextField searchField;
    private JTextField plateField;
    private JTextField dateField;
    // End of variables declaration
}
