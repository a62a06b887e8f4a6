/*
 * Shows a read-only summary of a received invoice, with its identification fields and a table of
 * its lines, and lets the user send a receipt acknowledgement for it. The constructor fills the
 * summary, defaults the receipt date and opens in mode 3, where the receipt date, place and send
 * controls are active. The place is typed in or filled from a branch or warehouse picker.
 * sendReceipt builds one receipt line from the invoice, the constructor's document type, the
 * receipt date and the place, and sends it through facturacion.app.AppContext.DataAccess. On
 * success it switches to mode 2, which locks every input.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class ReceiptAcknowledgementDialog extends JDialog
        implements ActionListener, WindowListener {
    
    // Modes: 2 View, 3 EditOrInsert
    private int mode=3;
    /**
     * Branch id passed unchanged to sendReceiptAcknowledgement together with the receipt.
     */
    private int branchId;
    /**
     * Document type given by the caller and written as the receipt line's documentType. The
     * invoice's own type goes separately into invoiceType.
     */
    private int documentType;
    private facturacion.ent.Invoice invoice;
    /**
     * Receipt date sent with the line. It starts as a freshly constructed reutil.Fecha and is
     * replaced whenever the date picker returns a date.
     */
    private reutil.Fecha receiptDate;
    /**
     * Rows built from the invoice lines and handed to the details table.
     */
    private reutil.Informe tableData;
    
    public ReceiptAcknowledgementDialog(JDialog parent,
            boolean modal, int branchId, int documentType, facturacion.ent.Invoice invoice) {
        // loadInvoice also builds the components, so it must run before updateButtonStates and
        // before txtReceiptDate and txtPlace are used. If it reports failure, the dialog is
        // disposed and the constructor returns without showing it. The place field gets focus
        // before showWindow, so typing can start there.
        super(parent,modal);
        
        this.branchId = branchId;
        this.documentType = documentType;
        this.invoice  = invoice;
        
        if( !loadInvoice(invoice) ) {
            this.dispose();
            return;
        }
        updateButtonStates();
        
        receiptDate = new reutil.Fecha();
        txtReceiptDate.setText(""+receiptDate);
        txtPlace.requestFocus();
        reutil.UtilI.showWindow(this);
    }
    
    /**
     * The document field joins the type name from DocumentTypes with the number formatted by
     * reutil.Util.getCifraConPuntos, and the total is formatted the same way. Each invoice line
     * becomes one row of quantity, code, item, unit price and total, matching the order of the
     * column titles set after the loop.
     */
    private boolean loadInvoice(facturacion.ent.Invoice invoice) {
        buildComponents();
        
        txtDocument.setText(
                facturacion.ent.DocumentTypes.getName(invoice.documentType) + " N°" +
                reutil.Util.getCifraConPuntos(invoice.number) );
        txtSupplierRut.setText(invoice.supplier.rut);
        txtSupplierName.setText(invoice.supplier.name);
        txtDocumentDate.setText(""+invoice.date);
        txtAmount.setText(""+reutil.Util.getCifraConPuntos(invoice.totals.total));
        
        tableData = new reutil.Informe();
        facturacion.ent.DocumentLine line;
        
        for( int i=0; i<invoice.getLines().size(); i++ ) {
            line = (facturacion.ent.DocumentLine)invoice.getLines().get(i);
            Object[] row = new Object[]{
                line.quantity, line.code, line.item, line.unitPrice, line.total };
            tableData.agregarComoFila(row);
        }
        tableData.setTitulosColumnas(new String[] {
            "Cantidad", "Código", "Ítem", "Precio U.", "Total" });
        // One width for each of the five columns, summing to 100; the item column gets the largest
        // share, 58.
        int[] jj = new int[] { 10, 12, 58, 10, 10 };
        reutil.UtilI.fillTable(tableDetails,jj,tableData);
        return true;
    }
    
    /**
     * Every input and both buttons are enabled only in mode 3. After a successful send, mode 2
     * turns them all off, Cancel included, so the window's close control, handled by
     * windowClosing, is the way left to close.
     */
    private void updateButtonStates() {
        btnSelectDate.setEnabled( mode==3 );
        btnBranch.setEnabled( mode==3 );
        btnWarehouse.setEnabled( mode==3 );
        txtPlace.setEditable( mode==3 );
        
        btnSend.setEnabled( mode==3 );
        btnCancel.setEnabled( mode==3 );
    }
    
    private void buildComponents() {
        buttonGroup = new ButtonGroup();
        panelMain = new JPanel();
        panelIdentification = new JPanel();
        lblDocument = new JLabel();
        lblSupplierName = new JLabel();
        lblDate = new JLabel();
        lblSupplierRut = new JLabel();
        txtDocumentDate = new JTextField();
        txtSupplierRut = new JTextField();
        txtSupplierName = new JTextField();
        txtDocument = new JTextField();
        lblAmount = new JLabel();
        lblCurrency = new JLabel();
        txtAmount = new JTextField();
        panelDetails = new JPanel();
        scrollPane = new JScrollPane();
        tableDetails = new JTable();
        panelReceipt = new JPanel();
        panelButtons = new JPanel();
        btnSend = new JButton();
        btnCancel = new JButton();
        lblReceiptDate = new JLabel();
        txtReceiptDate = new JTextField();
        btnSelectDate = new JButton();
        lblPlace = new JLabel();
        txtPlace = new JTextField();
        btnBranch = new JButton();
        btnWarehouse = new JButton();
        lblLegalLine1 = new JLabel();
        lblLegalLine2 = new JLabel();
        lblLegalLine3 = new JLabel();
        lblNote1 = new JLabel();
        lblNote2 = new JLabel();
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Acuse de Recibo según Ley 19.983");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        
        panelMain.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        
        panelIdentification.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Identificación del Documento", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelIdentification.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        
        lblDocument.setText("Documento");
        panelIdentification.add(lblDocument, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 27, -1, -1));
        
        lblSupplierName.setText("Nombre Proveedor");
        panelIdentification.add(lblSupplierName, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 54, -1, -1));
        
        lblDate.setText("Fecha");
        panelIdentification.add(lblDate, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 108, -1, -1));
        
        lblSupplierRut.setText("RUT Proveedor");
        panelIdentification.add(lblSupplierRut, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 81, -1, -1));
        
        txtDocumentDate.setEditable(false);
        panelIdentification.add(txtDocumentDate, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 108, 90, -1));
        
        txtSupplierRut.setEditable(false);
        panelIdentification.add(txtSupplierRut, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 81, 90, -1));
        
        txtSupplierName.setEditable(false);
        panelIdentification.add(txtSupplierName, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 54, 297, -1));
        
        txtDocument.setEditable(false);
        panelIdentification.add(txtDocument, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 27, 297, -1));
        
        lblAmount.setText("Monto");
        panelIdentification.add(lblAmount, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 135, -1, -1));
        
        lblCurrency.setText("$");
        panelIdentification.add(lblCurrency, new org.netbeans.lib.awtextra.AbsoluteConstraints(126, 135, -1, -1));
        
        txtAmount.setEditable(false);
        panelIdentification.add(txtAmount, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 135, 90, -1));
        
        panelMain.add(panelIdentification, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 459, 171));
        
        panelDetails.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles (productos y servicios)", 0, 0, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        panelDetails.setLayout(new java.awt.BorderLayout());
        
        // Placeholder four-column model. loadInvoice later passes this table to
        // reutil.UtilI.fillTable with the five titled columns of invoice lines.
        tableDetails.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String [] {
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
                ));
        scrollPane.setViewportView(tableDetails);
        
        panelDetails.add(scrollPane, java.awt.BorderLayout.CENTER);
        
        panelMain.add(panelDetails, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 207, 459, 225));
        
        panelReceipt.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "ACUSE DE RECIBO SEGÚN LEY 19.983", 0, 0, new java.awt.Font("Tahoma", 1, 14), new java.awt.Color(255, 0, 0)));
        panelReceipt.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        
        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 10, 5));
        
        btnSend.setFont(new java.awt.Font("Tahoma", 1, 11));
        btnSend.setText("ENVIAR ACUSE DE RECIBO");
        btnSend.addActionListener(this);
        panelButtons.add(btnSend);
        
        btnCancel.setText("Cancelar");
        btnCancel.addActionListener(this);
        panelButtons.add(btnCancel);
        
        panelReceipt.add(panelButtons, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 180, 477, 36));
        
        lblReceiptDate.setText("Fecha Recibo");
        panelReceipt.add(lblReceiptDate, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));
        
        txtReceiptDate.setEditable(false);
        panelReceipt.add(txtReceiptDate, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 36, 90, -1));
        
        btnSelectDate.setText("...");
        btnSelectDate.addActionListener(this);
        panelReceipt.add(btnSelectDate, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 36, -1, -1));
        
        lblPlace.setText("Recinto");
        panelReceipt.add(lblPlace, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));
        
        // Enter in the place field sends the acknowledgement when Send is enabled.
        txtPlace.addActionListener(this);
        panelReceipt.add(txtPlace, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 63, 324, -1));
        
        btnBranch.setText("Sucursal...");
        btnBranch.addActionListener(this);
        panelReceipt.add(btnBranch, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 90, -1, -1));
        
        btnWarehouse.setText("Bodega...");
        btnWarehouse.addActionListener(this);
        panelReceipt.add(btnWarehouse, new org.netbeans.lib.awtextra.AbsoluteConstraints(387, 90, -1, -1));
        
        lblLegalLine1.setText("\"El acuse de recibo que se declara en este acto, de acuerdo a lo dispuesto");
        panelReceipt.add(lblLegalLine1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));
        
        lblLegalLine2.setText("en la letra b) del Art. 4, y la letra c) del Art. 5 de la Ley 19.983,");
        panelReceipt.add(lblLegalLine2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 135, -1, -1));
        
        lblLegalLine3.setText("acredita que la entrega de mercaderías o servicio(s) prestado(s) ha(n) sido recibido(s).\"");
        panelReceipt.add(lblLegalLine3, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 153, -1, -1));
        
        panelMain.add(panelReceipt, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 207, 504, 225));
        
        lblNote1.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblNote1.setForeground(new java.awt.Color(0, 0, 255));
        lblNote1.setText("Debe verificar contenido del documento en la pantalla anterior.");
        panelMain.add(lblNote1, new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 72, -1, -1));
        
        lblNote2.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblNote2.setForeground(new java.awt.Color(0, 0, 255));
        lblNote2.setText("Esto es sólo un resumen.");
        panelMain.add(lblNote2, new org.netbeans.lib.awtextra.AbsoluteConstraints(513, 90, -1, -1));
        
        getContentPane().add(panelMain, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 1008, 450));
        
        pack();
    }
    
    /**
     * Dispatches by event source to the send, cancel, date, place, branch and warehouse handlers;
     * buildComponents registers all six controls.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        if( ev.getSource() == btnSend ) {
            onSendClicked(ev);
        }
        else if( ev.getSource() == btnCancel ) {
            onCancel(ev);
        }
        else if( ev.getSource() == btnSelectDate ) {
            selectReceiptDate(ev);
        }
        else if( ev.getSource() == txtPlace ) {
            onPlaceEntered(ev);
        }
        else if( ev.getSource() == btnBranch ) {
            selectBranch(ev);
        }
        else if( ev.getSource() == btnWarehouse ) {
            selectWarehouse(ev);
        }
    }
    
    @Override
    public void windowActivated(WindowEvent ev) {}
    @Override
    public void windowClosed(WindowEvent ev) {}
    
    @Override
    public void windowClosing(java.awt.event.WindowEvent ev) {
        // Only closing events whose source is this dialog hide and dispose it.
        if( ev.getSource() == this )
            closeDialog(ev);
    }
    
    @Override
    public void windowDeactivated(WindowEvent ev) {}
    
    @Override
    public void windowDeiconified(WindowEvent ev) {}
    
    @Override
    public void windowIconified(WindowEvent ev) {}
    
    @Override
    public void windowOpened(WindowEvent ev) {}
    
    private void onPlaceEntered(ActionEvent ev) {
        // Checking btnSend keeps Enter from sending again once mode 2 has been reached.
        if( btnSend.isEnabled() )
            sendReceipt();
    }
    
    /**
     * The picker opens without an initial date. Dismissing it returns null and keeps the previous
     * receiptDate. After a choice, focus moves to the place field.
     */
    private void selectReceiptDate(ActionEvent ev) {
        reutil.VObtFecha picker;
        picker = new reutil.VObtFecha(this,true);
        if( picker.get() == null ) return;
        receiptDate = picker.get();
        txtReceiptDate.setText(""+receiptDate);
        txtPlace.requestFocus();
    }
    
    /**
     * Closes without sending, so nothing is written. closeDialog does not use its event argument,
     * so null is passed.
     */
    private void onCancel(ActionEvent ev) {
        closeDialog(null);
    }
    
    private void onSendClicked(ActionEvent ev) {
        sendReceipt();
    }
    
    /**
     * Pending edits are committed first so txtPlace.getText() sees the typed text. Confirmation is
     * asked before the place check, so an empty place is reported only after the user agrees. On a
     * failed send, the error is shown and mode stays 3, so the user can retry. On success, a
     * message is shown and mode 2 locks the form.
     */
    private void sendReceipt() {
        reutil.UtilI.commitEdits(this);
        if( !reutil.UtilI.confirm(this,"Está SEGURO de enviar el ACUSE DE RECIBO ?") )
            return;
        
        facturacion.ent.Receipt r = new facturacion.ent.Receipt();
        
        // Place
        if( txtPlace.getText().length()==0 ) {
            reutil.UtilI.showWarning(this,"Debe indicar el RECINTO");
            txtPlace.requestFocus();
            return;
        }
        // The line carries documentType from the constructor, the invoice number, type and date,
        // the chosen receipt date and the place text.
        facturacion.ent.ReceiptLine line = new facturacion.ent.ReceiptLine();
        line.documentType = documentType;
        line.number = invoice.number;
        line.invoiceType = invoice.documentType;
        line.invoiceDate = invoice.date;
        line.receiptDate = receiptDate;
        line.place = txtPlace.getText();
        r.lines.add(line);
        
        try {
            // branchId and the invoice are passed along with the receipt.
            facturacion.app.AppContext.DataAccess.sendReceiptAcknowledgement(facturacion.app.AppContext.Session,r,branchId,invoice);
        }
        catch(Exception x) {
            reutil.UtilI.showError(this,x); return;
        }
        reutil.UtilI.showMessage(this,"Listo");
        mode=2;
        updateButtonStates();
    }
    
    /**
     * Hides and disposes the dialog; the event argument is not read.
     */
    private void closeDialog(java.awt.event.WindowEvent ev) {
        setVisible(false);
        dispose();
    }
    
    /**
     * A null result means the branch picker was dismissed. The street is fetched by branch.id, and
     * the place becomes the branch nombre, a comma and a space, then the street. If the fetch
     * fails, the error is shown and the place is left unchanged.
     */
    private void selectBranch(ActionEvent ev) {
        reutil.Sucursal branch;
        SeleccionSucursalDialog sd;
        
        String street;
        sd = new SeleccionSucursalDialog(this,true);
        if( sd.obtenerSucursal()==null ) return;
        branch = (reutil.Sucursal)sd.obtenerSucursal();
        
        try {
            street = facturacion.app.AppContext.DataAccess.getStreet(facturacion.app.AppContext.Session,branch.id);
        }
        catch(Exception x) {
            reutil.UtilI.showError(this,x); return;
        }
        txtPlace.setText(branch.nombre+", "+street);
    }
    
    /**
     * Follows the same pattern as selectBranch, except that the street comes from the warehouse's
     * own address field with no data-access call. The place becomes the warehouse name, a comma
     * and a space, then that address.
     */
    private void selectWarehouse(ActionEvent ev) {
        WarehouseSelectDialog d;
        facturacion.ent.Warehouse warehouse;
        String street;
        
        d = new WarehouseSelectDialog(this,true);
        if( d.getResult()==null ) return;
        warehouse = (facturacion.ent.Warehouse)d.getResult();
        
        try {
            street = warehouse.address;
        }
        catch(Exception x) {
            reutil.UtilI.showError(this,x); return;
        }
        txtPlace.setText(warehouse.name+", "+street);
    }
    
    // Attributes
    private ButtonGroup buttonGroup;
    private JPanel panelButtons;
    private JPanel panelDetails;
    private JPanel panelIdentification;
    private JPanel panelMain;
    private JPanel panelReceipt;
    private JScrollPane scrollPane;
    private JButton btnBranch;
    private JButton btnCancel;
    private JButton btnSelectDate;
    private JButton btnSend;
    private JButton btnWarehouse;
    private JLabel lblAmount;
    private JLabel lblCurrency;
    private JLabel lblDate;
    private JLabel lblDocument;
    private JLabel lblLegalLine1;
    private JLabel lblLegalLine2;
    private JLabel lblLegalLine3;
    private JLabel lblNote1;
    private JLabel lblNote2;
    private JLabel lblPlace;
    private JLabel lblReceiptDate;
    private JLabel lblSupplierName;
    private JLabel lblSupplierRut;
    private JTable tableDetails;
    private JTextField txtAmount;
    private JTextField txtDocument;
    private JTextField txtDocumentDate;
    private JTextField txtPlace;
    private JTextField txtReceiptDate;
    private JTextField txtSupplierName;
    private JTextField txtSupplierRut;
    // End of variables declaration

}
