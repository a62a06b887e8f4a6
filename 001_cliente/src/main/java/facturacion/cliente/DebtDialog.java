/*
 * Shows a selected supplier's outstanding debts, its unapplied credit notes and a net summary, all
 * fetched through AppContext.ReportService for the current session. A supplier can be given to the
 * constructor or picked with the "..." button, and either way loadData fills the three tables and
 * sets the fields that the other handlers read. The dialog routes all button, mouse and window
 * events through its single listener methods. Selecting debt rows updates a running total via
 * DebtSelectionListener2. Double-clicking a row opens the matching document, and Exportar writes
 * the debt report with the credit notes attached.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.Supplier2;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog that is its own action, mouse and window listener, with dispatch done by comparing the
 * event source to each component.
 */
public class DebtDialog extends JDialog implements ActionListener, MouseListener, WindowListener{
    /**
     * Starts as IN, meaning no supplier data has been loaded yet, and becomes OUT once loadData
     * has filled the tables; updateButtonStates enables "ver datos" only in OUT.
     */
    private int mode = IN;
    private static final int IN = 1;
    private static final int OUT = 2;
    private Supplier2 supplier;
    /**
     * Debt report shown in debtTable; loadData replaces its totals with the summary rows, and
     * exportReport exports this same object.
     */
    private Informe debtData = null;
    /**
     * Credit-note report after column removal and the balance rewrite in loadData; row indexes
     * match creditNotesTable.
     */
    private Informe creditNotesData = null;
    /** Creates the dialog without a preselected supplier. */
    public DebtDialog(JFrame parent, boolean modal){
        super(parent, modal);
        // -1 means no preselected supplier, so only the empty form is built and shown.
        loadSupplier(-1);
    }
    
    /**
     * supp is a supplier id looked up through CatalogService before the dialog is shown.
     */
    public DebtDialog(JDialog parent, boolean modal, int supp){
        super(parent, modal);
        loadSupplier(supp);
    }
    
    /**
     * Builds the widgets, optionally loads the supplier and its data, wires the selection listener
     * and shows the window, in that order, because the listener and button states need the
     * components to exist first.
     */
    private void loadSupplier(int supp) {
        initComponents();
        if (supp != -1) {
            try{
                supplier = AppContext.CatalogService.getSupplier(AppContext.Session,supp);
            }catch(Exception ex){UtilI.showError(this,ex);dispose();return;}
            // A failed lookup or a null supplier disposes the dialog and returns before it is
            // shown.
            if (supplier == null) {dispose();return;}
            supplierField.setText(supplier.name);
            
            loadData();
            mode = OUT;
        }
        
        // hooks / listeners
        
        debtTable.getSelectionModel().addListSelectionListener(new DebtSelectionListener2(this));
        
        updateButtonStates();
        
        UtilI.showWindow(this);
    }
    
    /**
     * Sums column 6 of debtData over the selected rows, e.g. selected rows holding 1000 and 2500
     * give 3500, which Util.getCifraConPuntos then formats; an empty selection shows "0".
     */
    final void updateTotal() {
        int[] ix = debtTable.getSelectedRows();
        if (ix.length == 0) {
            totalField.setText("0"); return;
        }
        
        // long accumulator, so the sum of many large amounts does not overflow int.
        long perro = 0;
        for (int r : ix) perro += debtData.getLong(r,6);
        totalField.setText(Util.getCifraConPuntos(perro));
    }
    
    /**
     * Recomputed after every selection change and data load; Consultar needs a supplier, Exportar
     * needs loaded debt data, and the total widgets show only while some debt row is selected.
     */
    final void updateButtonStates() {
        selectButton.setEnabled(mode == OUT || mode == IN);
        viewDataButton.setEnabled(mode == OUT);
        
        totalLabel.setVisible(debtTable.getSelectedRow()!=-1);
        currencyLabel.setVisible(debtTable.getSelectedRow()!=-1);
        totalField.setVisible(debtTable.getSelectedRow()!=-1);
        
        queryButton.setEnabled(supplier != null);
        exportButton.setEnabled(debtData != null);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        buttonGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        supplierField = new javax.swing.JTextField();
        debtScroll = new javax.swing.JScrollPane();
        debtTable = new javax.swing.JTable();
        payableLabel = new javax.swing.JLabel();
        selectButton = new javax.swing.JButton();
        supplierLabel = new javax.swing.JLabel();
        viewDataButton = new javax.swing.JButton();
        totalLabel = new javax.swing.JLabel();
        currencyLabel = new javax.swing.JLabel();
        totalField = new javax.swing.JTextField();
        summaryScroll = new javax.swing.JScrollPane();
        summaryTable = new javax.swing.JTable();
        buttonPanel = new javax.swing.JPanel();
        queryButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();
        creditNotesLabel = new javax.swing.JLabel();
        creditNotesScroll = new javax.swing.JScrollPane();
        creditNotesTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Deuda");
        addWindowListener(this);

        // AbsoluteLayout places every component at fixed pixel coordinates, so moving one widget
        // means editing its constraints by hand.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        supplierField.setEditable(false);
        contentPanel.add(supplierField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 324, -1));

        debtTable.addMouseListener(this);

        debtScroll.setViewportView(debtTable);

        contentPanel.add(debtScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(17, 135, 747, 198));

        payableLabel.setForeground(new java.awt.Color(0, 0, 255));
        payableLabel.setText("-> POR PAGAR :");
        contentPanel.add(payableLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

        selectButton.setText("...");
        selectButton.addActionListener(this);
        contentPanel.add(selectButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 36, -1, -1));

        supplierLabel.setBackground(new java.awt.Color(255, 0, 102));
        supplierLabel.setForeground(new java.awt.Color(0, 0, 255));
        supplierLabel.setText("1.- SELECCIONE PROVEEDOR");
        contentPanel.add(supplierLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        viewDataButton.setText("ver datos");
        viewDataButton.addActionListener(this);
        contentPanel.add(viewDataButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 36, -1, -1));

        totalLabel.setText("Total Selec. :");
        contentPanel.add(totalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(567, 342, -1, -1));

        currencyLabel.setText("$");
        contentPanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(657, 342, -1, -1));

        totalField.setEditable(false);
        totalField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        contentPanel.add(totalField, new org.netbeans.lib.awtextra.AbsoluteConstraints(666, 342, 99, -1));

        // Placeholder model with four empty rows and no columns; loadData replaces it via
        // UtilI.fillTable.
        summaryTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        summaryScroll.setViewportView(summaryTable);

        contentPanel.add(summaryScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(495, 9, 270, 117));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        queryButton.setText("Consultar");
        queryButton.addActionListener(this);
        buttonPanel.add(queryButton);

        exportButton.setText("Exportar");
        exportButton.addActionListener(this);
        buttonPanel.add(exportButton);

        contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 72, 333, 27));

        creditNotesLabel.setForeground(new java.awt.Color(0, 0, 255));
        creditNotesLabel.setText("-> NOTAS DE CRÉDITO SIN APLICAR :");
        contentPanel.add(creditNotesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 351, -1, -1));

        creditNotesTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        creditNotesTable.addMouseListener(this);

        creditNotesScroll.setViewportView(creditNotesTable);

        contentPanel.add(creditNotesScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 369, 747, 63));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 783, 441));

        pack();
    }
    
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == selectButton) chooseSupplier(evt);
        else if (evt.getSource() == viewDataButton) showSupplierData(evt);
        else if (evt.getSource() == queryButton) queryDebts(evt);
        else if (evt.getSource() == exportButton) exportReport(evt);
    }
    
    public void mouseClicked(MouseEvent evt) {
        if (evt.getSource() == creditNotesTable) openCreditNote(evt);
        else if (evt.getSource() == debtTable) openDebt(evt);
    }
    
    public void mouseEntered(MouseEvent evt) {}
    
    public void mouseExited(MouseEvent evt) {}
    
    public void mousePressed(MouseEvent evt) {}
    
    public void mouseReleased(MouseEvent evt) {}
    
    public void windowActivated(WindowEvent evt) {}
    
    public void windowClosed(WindowEvent evt) {}
    
    /**
     * Only the dialog's own closing event triggers closeWindow, which hides and disposes it.
     */
    public void windowClosing(WindowEvent evt) {
        if (evt.getSource() == this) closeWindow(evt);
    }
    
    public void windowDeactivated(WindowEvent evt) {}
    
    public void windowDeiconified(WindowEvent evt) {}
    
    public void windowIconified(WindowEvent evt) {}
    
    public void windowOpened(WindowEvent evt) {}
    
    // Variables declaration
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel creditNotesLabel;
    private javax.swing.JScrollPane creditNotesScroll;
    private javax.swing.JTable creditNotesTable;
    private javax.swing.JLabel currencyLabel;
    private javax.swing.JScrollPane debtScroll;
    private javax.swing.JTable debtTable;
    private javax.swing.JButton exportButton;
    private javax.swing.JLabel payableLabel;
    private javax.swing.JButton queryButton;
    private javax.swing.JButton selectButton;
    private javax.swing.JScrollPane summaryScroll;
    private javax.swing.JTable summaryTable;
    private javax.swing.JLabel supplierLabel;
    private javax.swing.JTextField supplierField;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JTextField totalField;
    private javax.swing.JButton viewDataButton;
    // End of variables declaration
    
    private void showSupplierData(ActionEvent evt){
        SupplierDialog cgd = new SupplierDialog(this,false,supplier.id,false);
    }
    
    /**
     * Does nothing when no supplier comes back from SupplierSelectDialog; otherwise it switches
     * supplier and reloads everything.
     */
    private void chooseSupplier(ActionEvent evt) {
        SupplierSelectDialog sgc = new SupplierSelectDialog(this,true);
        if (sgc.getSelected() == null) return;
        supplier = (Supplier2)sgc.getSelected();
        supplierField.setText(supplier.name);
        loadData();
        mode = OUT;
        updateButtonStates();
    }
    
    /**
     * Fetches debts and unapplied credit notes together; if either call throws, the error is shown
     * and the previous reports and tables stay as they were.
     */
    private void loadData() {
        Informe rd;
        Informe rd2;
        try{
            rd = AppContext.ReportService.getDebts(AppContext.Session,supplier.id);
            rd2 = AppContext.ReportService.getCreditNotes(AppContext.Session,0,supplier.id,null,true);
        }catch (Exception e){
            UtilI.showError(this,e); return;
        }

        // Both fields are assigned before the reports are reshaped, so later handlers see the same
        // objects that get modified below.
        debtData=rd;
        creditNotesData=rd2;
        
        // The credit-note report loses its totals and filters and gets a fixed title, which
        // matters when it is exported as an annex.
        rd2.eliminarTotales();
        rd2.setFiltros(new Vector());
        rd2.setTitulo("Notas de Crédito Sin Aplicar");
        
        int[] val1 = new int[] {10,13,13,13,12,12,12,15};
        UtilI.fillTable(debtTable,val1,rd);
        
        // Columns are removed from highest index to lowest, so if removal shifts later columns
        // left, each index still refers to the original column.
        rd2.eliminarColumna(8,true);
        rd2.eliminarColumna(7,true);
        rd2.eliminarColumna(4,true);
        rd2.eliminarColumna(3,true);
        // After removal, column 4 of each row is overwritten with the row's "saldo" extra value,
        // so the table and its column total show the unapplied balance.
        for (int i = 0; i < rd2.size(); i++) {
            rd2.set(i,4,Long.valueOf(rd2.getExtraLong(i,"saldo").longValue()));
        }
        rd2.setTituloCol(4,"Monto sin Aplicar");
        
        int[] val2 = new int[] {10,22,22,22,24};
        UtilI.fillTable(creditNotesTable,val2,rd2);
        
        // Net summary: total debt minus the unapplied credit-note total, e.g. 100000 of debt and
        // 15000 of notes gives 85000 on the first summary row.
        long perro = (Long)rd.getTotal(0);
        long perro2 = rd2.getTotalColumna(4);
        // The debt report's totals are rebuilt as net, a blank separator, gross debt and credit
        // notes; summaryTable shows these rows, and the export uses them too.
        rd.eliminarTotales();
        rd.agregarTotal("Total Deudas - N.C.pendientes",perro - perro2);
        rd.agregarTotal("","");
        rd.agregarTotal("Total Deudas",perro);
        rd.agregarTotal("Total N.C.pendientes",perro2);
        
        int[] val3 = new int[] {70,30};
        UtilI.fillTable(summaryTable,val3,rd.getInfTotales());
        
        mode = OUT;
        
        updateButtonStates();
    }
    
    private void closeWindow(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    private void queryDebts(ActionEvent evt) {
        loadData();
    }
    
    /**
     * A new one-element Vector is attached on each export, so repeated exports do not pile up
     * annexes.
     */
    private void exportReport(ActionEvent evt) {
        Vector vc = new Vector();
        vc.add(creditNotesData);
        debtData.setInformesAnexos(vc);
        try{
            debtData.exportar(this,"informe_deudaDeCliente.html");
        }catch(Exception ex){UtilI.showError(this,ex);}
    }
    
    /**
     * Acts only on a double click with a row selected; column 2 survives the column removal in
     * loadData unchanged, so it still holds the note number, and "tipo" is passed along with the
     * supplier id.
     */
    private void openCreditNote(MouseEvent evt) {
        int z = creditNotesTable.getSelectedRow();
        if (z == -1) return;
        if (evt.getClickCount() != 2) return;
        int on = creditNotesData.getInt(z,2);
        int dt = creditNotesData.getExtraInt(z,"tipo");
        ConsultaNotaCreditoProveedor cgb = new ConsultaNotaCreditoProveedor
            (this,false,on,dt,supplier.id);
    }
    
    /**
     * Double click on a debt row opens it through InvoiceHelper using the row's column 1 value and
     * its "tipo" extra.
     */
    private void openDebt(MouseEvent evt) {
        int z = debtTable.getSelectedRow();
        if (z == -1) return;
        if (evt.getClickCount() != 2) return;
        InvoiceHelper.openSecondaryDialogWithIndex(this,false,debtData.getLong(z,1),debtData.getExtraInt(z,"tipo").intValue(),supplier.id);
    }
}
