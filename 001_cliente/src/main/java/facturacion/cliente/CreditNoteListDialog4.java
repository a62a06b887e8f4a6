/*
 * Shows sales credit notes in a filterable table, with totals, per-line details of the selected
 * note, and links to its payments. A search reads the client, seller and period filters, the order
 * and the unapplied flag, asks the report service for a table model, and fills the notes and
 * totals tables from it. Selection changes go through a separate listener, which loads the chosen
 * note, fills the detail table, then refreshes button states. Apply and unapply send every
 * selected row's id and type to the catalog service and then repeat the search, so the table shows
 * the new state.
 */
package facturacion.cliente;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.Employee;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import reutil.VObtCualquierCosa;
import reutil.Periodo;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own listener for buttons, filter checkboxes and table clicks; each handler picks its
 * action by comparing the event source with a component field.
 */
public class CreditNoteListDialog4 extends javax.swing.JDialog
implements
ActionListener, ItemListener, MouseListener{
	/**
	 * Last client picked in the chooser. It stays set after its checkbox is cleared, so
	 * re-checking reuses it.
	 */
	private Client client;
    private Periodo period;
    private Employee seller;
    /**
     * Stays null until the first successful search. Export, apply, unapply and view payment read
     * rows from it, and the button states guard those reads.
     */
    private Informe notesModel;
    /**
     * Cache of the note whose lines fill the detail table, matched against the selected row by id
     * and type.
     */
    private Invoice selectedNote;
    
    /**
     * Step order matters: components exist only after buildUi, and the listener can only be
     * attached once the table exists.
     */
    public CreditNoteListDialog4(JFrame parent, boolean modal) {
        super(parent, modal);
        
        buildUi();
        
        // Selection changes reach loadSelectedNote and updateButtons through this listener, not
        // through the mouse handler.
        notesTable.getSelectionModel().addListSelectionListener(new CreditNoteSelectionListener3(this));
        
        // At this point notesModel is null and no row is selected, so only search and the chooser
        // buttons start enabled.
        updateButtons();
        
        UtilI.showWindow(
                this);
    }
    
    /**
     * Recomputes enabled states from the model, the selected row and the permission checks; the
     * permission checks run last so they can only disable a button.
     */
    final void updateButtons(){
        exportButton.setEnabled(notesModel!=null);
        
        int row = notesTable.getSelectedRow();
        
        applyButton.setEnabled(row!=-1);
        unapplyButton.setEnabled(row!=-1);
        
        // Column 6 of the notes model is read as a boolean that must be true to enable viewing
        // payments. Testing row != -1 first keeps getBoolean from being reached while notesModel
        // is still null.
        viewPaymentButton.setEnabled(row!=-1 && notesModel.getBoolean(row, 6));
        
        // Both force-mark buttons need permission 201 regardless of the selection.
        if(!Permiso.ok(201))
            applyButton.setEnabled(false);
        if(!Permiso.ok(201))
            unapplyButton.setEnabled(false);
        // Viewing a payment needs at least one of these six permissions.
        if(!( 
                Permiso.ok(200)
                ||
                Permiso.ok(201)
                ||
                Permiso.ok(220)
                ||
                Permiso.ok(221)
                ||
                Permiso.ok(222)
                ||
                Permiso.ok(223)

                ))
            viewPaymentButton.setEnabled(false);

        
    }
    
    /**
     * Creates and lays out every component; it must run before any field below is used. The notes,
     * totals and detail tables start with empty models until a search or selection fills them.
     */
    private void buildUi(){
        mainPanel = new JPanel();
        topPanel = new JPanel();
        totalsScroll = new JScrollPane();
        totalsTable = new JTable();
        optionsPanel = new JPanel();
        clientButton = new JButton();
        clientField = new JTextField();
        periodButton = new JButton();
        periodField = new JTextField();
        periodCheck = new JCheckBox();
        clientCheck = new JCheckBox();
        unappliedCheck = new JCheckBox();
        optionButtonsPanel = new JPanel();
        searchButton = new JButton();
        exportButton = new JButton();
        orderLabel = new JLabel();
        orderCombo = new JComboBox();
        sellerCheck = new JCheckBox();
        sellerField = new JTextField();
        sellerButton = new JButton();
        notesPanel = new JPanel();
        notesScroll = new JScrollPane();
        notesTable = new JTable();
        notesButtonsPanel = new JPanel();
        viewPaymentButton = new JButton();
        spacerLabel = new JLabel();
        markLabel = new JLabel();
        applyButton = new JButton();
        unapplyButton = new JButton();
        detailPanel = new JPanel();
        detailScroll = new JScrollPane();
        detailTable = new JTable();

        // Closing disposes the dialog, so a new instance is needed to show the list again.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Listado de Notas de Crédito de Ventas, vista c/info de pagos");
        mainPanel.setPreferredSize(new java.awt.Dimension(770, 510));
        mainPanel.setLayout(new java.awt.BorderLayout());

        topPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        topPanel.setPreferredSize(new java.awt.Dimension(493, 210));
        topPanel.setLayout(new java.awt.BorderLayout());

        totalsScroll.setPreferredSize(new java.awt.Dimension(225, 402));

        totalsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        totalsScroll.setViewportView(totalsTable);

        topPanel.add(totalsScroll, java.awt.BorderLayout.EAST);

        // The filter controls sit at fixed pixel positions, so moving or adding one means
        // adjusting its coordinates by hand.
        optionsPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        clientButton.setText("...");
        clientButton.addActionListener(this);
        optionsPanel.add(clientButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 36, -1, -1));

        clientField.setEditable(false);
        optionsPanel.add(clientField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 288, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        optionsPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

        periodField.setEditable(false);
        optionsPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

        periodCheck.setText("Período Emisión");
        periodCheck.addItemListener(this);
        optionsPanel.add(periodCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

        clientCheck.setText("Cliente");
        clientCheck.addItemListener(this);
        optionsPanel.add(clientCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

        unappliedCheck.setText("Sin Aplicar");
        // This box gets no listener; loadNotes reads its state only when a search runs.
        optionsPanel.add(unappliedCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

        optionButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 1));

        searchButton.setText("Consultar");
        searchButton.addActionListener(this);
        optionButtonsPanel.add(searchButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        optionButtonsPanel.add(exportButton);

        optionsPanel.add(optionButtonsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 153, 396, 27));

        orderLabel.setText("Ordenamiento");
        optionsPanel.add(orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

        // Index 0 orders by date, document type, number and index 1 by document type, number;
        // loadNotes passes the index as is, so reordering these entries changes the query order.
        orderCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Fecha->Tipo Doc->Número", "Tipo Doc->Número" }));
        optionsPanel.add(orderCombo, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 198, -1));

        sellerCheck.setText("Vendedor");
        sellerCheck.addItemListener(this);
        optionsPanel.add(sellerCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

        sellerField.setEditable(false);
        optionsPanel.add(sellerField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 288, -1));

        sellerButton.setText("...");
        sellerButton.addActionListener(this);
        optionsPanel.add(sellerButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 90, -1, -1));

        topPanel.add(optionsPanel, java.awt.BorderLayout.WEST);

        mainPanel.add(topPanel, java.awt.BorderLayout.NORTH);

        notesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Notas de Crédito", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        notesPanel.setLayout(new java.awt.BorderLayout());

        notesTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Double clicks on rows reach mouseClicked; single-click selection is handled by the
        // selection listener.
        notesTable.addMouseListener(this);
        notesScroll.setViewportView(notesTable);

        notesPanel.add(notesScroll, java.awt.BorderLayout.CENTER);

        notesButtonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 2));

        viewPaymentButton.setText("Ver Pago");
        viewPaymentButton.addActionListener(this);
        notesButtonsPanel.add(viewPaymentButton);

        spacerLabel.setText("                    ");
        notesButtonsPanel.add(spacerLabel);

        markLabel.setText("Marcar como Aplicada a la Fuerza:");
        notesButtonsPanel.add(markLabel);

        applyButton.setText("Aplicar");
        applyButton.addActionListener(this);
        notesButtonsPanel.add(applyButton);

        unapplyButton.setText("Desaplicar");
        unapplyButton.addActionListener(this);
        notesButtonsPanel.add(unapplyButton);

        notesPanel.add(notesButtonsPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(notesPanel, java.awt.BorderLayout.CENTER);

        detailPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles de la Nota seleccionada", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255))); // NOI18N
        detailPanel.setPreferredSize(new java.awt.Dimension(468, 120));
        detailPanel.setLayout(new java.awt.BorderLayout());

        detailTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, java.awt.BorderLayout.CENTER);

        mainPanel.add(detailPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Sends each button's event to its handler by comparing the event source with each button in
     * turn.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == clientButton)
            chooseClient(e);
        else if(e.getSource() == periodButton)
            choosePeriod(e);
        else if(e.getSource() == searchButton)
            search(e);
        else if(e.getSource() == exportButton)
            openReport(e);
        else if(e.getSource() == sellerButton)
            chooseSeller(e);
        else if(e.getSource() == viewPaymentButton)
            viewPayment(e);
        else if(e.getSource() == applyButton)
            markApplied(e);
        else if(e.getSource() == unapplyButton)
            markUnapplied(e);
        
    }

    /**
     * The three filter checkboxes share this handler; each refuses to stay checked while its value
     * is still null.
     */
    public void itemStateChanged(ItemEvent e) {
        if(e.getSource() == periodCheck)
            onPeriodToggled(e);
        else if(e.getSource()==clientCheck)
            onClientToggled(e);
        else if(e.getSource()==sellerCheck)
            onSellerToggled(e);

    }

    /**
     * Only the notes table is registered, and openSelectedNote acts only on double clicks.
     */
    public void mouseClicked(MouseEvent e) {
        if(e.getSource()==notesTable)
            openSelectedNote(e);
        
    }

    public void mouseEntered(MouseEvent e) {
        
    }

    public void mouseExited(MouseEvent e) {
        
    }

    public void mousePressed(MouseEvent e) {
        
    }

    public void mouseReleased(MouseEvent e) {
        
    
    }
    
    /**
     * Reads the id and type of the selected row, fetches that note when it differs from the cached
     * one, and redraws the details.
     */
    final void loadSelectedNote(){
        int row = notesTable.getSelectedRow();
        // With no model or no selection the cache is cleared, so the detail table shows headers
        // only.
        if(notesModel==null || row==-1){
            selectedNote = null;
            refreshDetails();
            return;
        }
        // Column 2 holds the note id and the hidden extra "tipo" its document type; both are
        // needed because ids are matched per type.
        int iD = notesModel.getInt(row, 2);
        int type = notesModel.getExtraInt(row, "tipo");
        
        // Skips the service call when the same note is still selected, for example when the
        // selection event repeats for one row.
        if( selectedNote!=null && selectedNote.id==iD && selectedNote.type==type )
            return;
        
        // On failure the previous note and its details stay in place and only an error is shown.
        try{
            selectedNote = AppContext.DataAccess.findInvoice(AppContext.Session, iD, type);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        
        refreshDetails();
        
    }
    /**
     * Rebuilds the detail table from selectedNote with six columns: quantity, code, item, unit
     * price, discount and total.
     */
    private void refreshDetails(){
        String [] headers = { "Cantidad","Código","Ítem","Precio Unit.","% descto","Total"};
        Informe data = new Informe(headers);
        data.setAlignCol(0, Util.DERECHA);
        data.setAlignCol(3, Informe.COL_PREC);
        data.formatearCifras(new int [] { 0,3,4,5});
        // An empty report still sets the headers and widths, so the table looks the same with
        // nothing selected.
        if(selectedNote==null){
            int [] widths = { 10,13,50,10,7,10};
            UtilI.fillTable(detailTable, widths, data);
            return;
        }
        Vector factLines = selectedNote.getLines();
        Object [][] rows = new Object[factLines.size()][6];
        for(int i=0;i<factLines.size();i++){
            DocumentLine line = (DocumentLine)factLines.get(i);
            // Quantity and unit price are shown only for stock items; for other lines both cells
            // are empty strings.
            if(Product2.isStockItem(line.code)){
                rows[i][0] = line.quantity;
                rows[i][3] = line.unitPrice;
            }else{
                rows[i][3] = rows[i][0] = "";
            }
            rows[i][2] = line.description;
            String code;
            String name;
            try{
                // Two catalog calls per line; if either fails the method returns before setDatos,
                // so the table keeps its earlier contents.
                code = AppContext.CatalogService.getProductCode(AppContext.Session, line.productId);
                name = AppContext.CatalogService.getProductName(AppContext.Session, line.productId);
            }catch(Exception ex){
                UtilI.showError(this, ex);
                return;
            }
            
            rows[i][1] = code;
            // Marks lines whose description differs from the catalog product name; for example a
            // product named "Tornillo" billed as "Tornillo especial" shows "(*)Tornillo especial".
            if(!name.equals(line.description))
                rows[i][2] =  "(*)" + line.description;
            rows[i][4] = "";
            // compareTo ignores scale, so a discount stored as 0.00 also counts as zero and leaves
            // the cell empty, where equals would not.
            if ( line.discountPercent.compareTo(new BigDecimal("0")) != 0 )
                rows[i][4]=  Util.getCifraConPuntos(line.discountPercent, 0) + "%";
            rows[i][5] = line.total;
        }
        data.setDatos(rows);
        int [] widths = { 10,13,50,10,7,10};
        UtilI.fillTable(detailTable, widths, data);
        
    }
    
    /**
     * Opens the cached note in a non-modal dialog, so the list stays usable; it does nothing
     * before a note has loaded.
     */
    private void openSelectedNote(MouseEvent e) {
        if(e.getClickCount()==2 && selectedNote !=null){
            CreditNoteDialog dialog = new CreditNoteDialog(this, false, selectedNote.id, selectedNote.type);
        }
        
    }


    /**
     * Runs only from the export button, which updateButtons keeps disabled until notesModel
     * exists.
     */
    private void openReport(ActionEvent e) {
        try{
            notesModel.exportar(this, "Informe_ListadoNotasCreditoVenta_vistaPagos.html");
        }catch(Exception ex){
            UtilI.showError(this, ex);
        }
        
    }

    /**
     * Unchecks the box at once if no client has been picked, so a checked box always means client
     * is set and loadNotes can read client.id.
     */
    private void onClientToggled(ItemEvent e) {
        if(client==null)
            clientCheck.setSelected(false);
        
    }

    private void onPeriodToggled(ItemEvent e) {
        if(period==null)
            periodCheck.setSelected(false);
        
    }

    
    

    /**
     * A cancelled chooser returns null, which keeps the previous period; a new period turns on its
     * filter.
     */
    private void choosePeriod(ActionEvent e) {
        VObtPeriodo dialog = new VObtPeriodo(this, null, period);
        if(dialog.get()==null)
            return;
        period = dialog.get();
        periodField.setText(""+period);
        periodCheck.setSelected(true);
        
    }

    private void search(ActionEvent e) {
        loadNotes();

        
    }
    
    /**
     * Turns each checked filter into a service argument, loads the report, then fills the notes
     * and totals tables from the same model.
     */
    private void loadNotes(){
        // An id of -1 and a null period stand for no filter on that field.
        int clientId = -1;
        int sellerId = -1;
        Periodo per = null;
        if(clientCheck.isSelected())
            clientId = client.id;
        if(sellerCheck.isSelected())
            sellerId = seller.id;
        if(periodCheck.isSelected())
            per = period;
        try{
            // A failed search keeps the previous model and tables and does not reach
            // updateButtons.
            notesModel = AppContext.ReportService.buildCreditNoteReport(AppContext.Session, orderCombo.getSelectedIndex(), clientId, sellerId, per, unappliedCheck.isSelected());
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        
        int [] widths = { 7,10,8,24,11,9,10,12,9};
        UtilI.fillTable(notesTable, widths, notesModel);
        // A y offset far beyond any table height pushes the view to the bottom, so the last rows
        // of the list show first.
        notesScroll.getViewport().setViewPosition(new Point(0,1000000));
        
        int [] totalsWidths = { 60,40};
        // The totals table uses a second report that the same model produces, so totals always
        // match the rows listed.
        UtilI.fillTable(totalsTable, totalsWidths, notesModel.getInfTotales());

        // Needed because the new model can make export available and can change or drop the
        // selected row.
        updateButtons();

    }

    private void chooseClient(ActionEvent e) {
        ClientSelectDialog dialog = new ClientSelectDialog(this, true);
        if(dialog.getResult()==null)
            return;
        client = (Client) dialog.getResult();
        clientField.setText(client.name);
        clientCheck.setSelected(true);
        
    }

    
    /**
     * After a confirmation, sends every selected row, not just the lead row, to the service as
     * applied, then reloads the list.
     */
    private void markApplied(ActionEvent e) {
        if( !UtilI.confirm(
                this,
                "Está seguro de marcar las notas de crédito seleccionadas como ya aplicadas?"))
            return;
        Vector notes = new Vector();
        // Each selected row becomes a CreditNote built from its id in column 2 and its "tipo"
        // type, the same pair loadSelectedNote uses.
        int [] selected = UtilI.getSelectedRows(notesTable);
        for(int i=0;i<selected.length;i++){
            int rowNr = selected[i];
            int iD = notesModel.getInt(rowNr, 2);
            int type = notesModel.getExtraInt(rowNr, "tipo");
            notes.add(new CreditNote(iD, type));
            
        }
        try{
            // One call for the whole batch; if it fails, no reload happens and the table shows the
            // old states.
            AppContext.CatalogService.setApplied(AppContext.Session, notes, true);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        // Reloading refreshes the applied column, which the "Sin Aplicar" filter may also use to
        // drop the changed rows.
        loadNotes();

        
    }
    
    /**
     * Same steps as markApplied, but passes false to setApplied.
     */
    private void markUnapplied(ActionEvent e) {
        if( !UtilI.confirm(
                this,
                "Está seguro de marcar las notas de crédito seleccionadas como NO aplicadas?"))
            return;
        Vector notes = new Vector();
        int [] selected = UtilI.getSelectedRows(notesTable);
        for(int i=0;i<selected.length;i++){
            int rowNr = selected[i];
            int iD = notesModel.getInt(rowNr, 2);
            int type = notesModel.getExtraInt(rowNr, "tipo");
            notes.add(new CreditNote(iD, type));
            
        }
        try{
            AppContext.CatalogService.setApplied(AppContext.Session, notes, false);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        loadNotes();
        
    }
    
    private void onSellerToggled(ItemEvent e) {
        if(seller==null)
            sellerCheck.setSelected(false);
         
    }
    
    /**
     * Modal chooser; when nothing is chosen the earlier seller and filter state stay unchanged.
     */
    private void chooseSeller(ActionEvent e) {
        EmployeeSelectDialog dialog = new EmployeeSelectDialog(this, true);
        if(dialog.getSelectedEmployee()==null)
            return;
        seller = dialog.getSelectedEmployee();
        sellerField.setText(seller.name);
        sellerCheck.setSelected(true);
        
    }
    
    /**
     * Lists the payments linked to the selected note and opens one of them in a modal payment
     * dialog.
     */
    private void viewPayment(ActionEvent e) {
        int row = notesTable.getSelectedRow();
        // Uses the hidden "idDoc" value, not the visible id in column 2, to look up payments.
        int noteId = notesModel.getExtraInt(row, "idDoc");
        Vector paymentIds = null;
        try{
            paymentIds = AppContext.CatalogService.getPaymentIds(AppContext.Session, noteId);
        }catch(Exception ex){
            UtilI.showError(this, ex);
            return;
        }
        // With exactly one payment its dialog opens at once; otherwise the user picks an id from a
        // list first.
        if(paymentIds.size()==1)
            new CustomerPaymentDialog(this, true, 
                    ((Integer)paymentIds.get(0)).intValue()
            );
        else{
            VObtCualquierCosa dialog2 = new VObtCualquierCosa(this, true, "Cual ID Pago?", paymentIds);
            // Returns when the picker closes without a choice, signalled by index -1.
            if( dialog2.getISel() ==-1 )
                return;
            
            CustomerPaymentDialog dialog = new CustomerPaymentDialog(this, true, 
                    ((Integer)paymentIds.get(dialog2.getISel())).intValue()
                    
            );
            
        }
    }
    
    
    // Variables declaration
    private javax.swing.JButton applyButton;
    private javax.swing.JButton clientButton;
    private javax.swing.JTextField clientField;
    private javax.swing.JCheckBox clientCheck;
    private javax.swing.JPanel detailPanel;
    private javax.swing.JScrollPane detailScroll;
    private javax.swing.JTable detailTable;
    private javax.swing.JButton exportButton;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JLabel markLabel;
    private javax.swing.JButton viewPaymentButton;
    private javax.swing.JPanel notesButtonsPanel;
    private javax.swing.JPanel notesPanel;
    private javax.swing.JScrollPane notesScroll;
    private javax.swing.JTable notesTable;
    private javax.swing.JComboBox orderCombo;
    private javax.swing.JLabel orderLabel;
    private javax.swing.JButton periodButton;
    private javax.swing.JCheckBox periodCheck;
    private javax.swing.JTextField periodField;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton sellerButton;
    private javax.swing.JTextField sellerField;
    private javax.swing.JCheckBox sellerCheck;
    private javax.swing.JLabel spacerLabel;
    private javax.swing.JPanel topPanel;
    private javax.swing.JButton unapplyButton;
    private javax.swing.JCheckBox unappliedCheck;
    private javax.swing.JPanel optionButtonsPanel;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JScrollPane totalsScroll;
    private javax.swing.JTable totalsTable;
    // End of variables declaration

    
}
