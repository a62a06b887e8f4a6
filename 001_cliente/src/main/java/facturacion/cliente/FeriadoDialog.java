/*
 * Shows the holidays returned by AppContext.DataAccess.listHolidays in a two-column table and lets
 * the user choose one with Accept, Enter or a double click, or create one through HolidayDialog.
 * Rows are built into a reutil.Informe whose hidden id column lets acceptSelection fetch the full
 * holiday by id before closing. HolidaySelectionListener watches the table's selection and calls
 * updateButtons to keep Accept in step. A holiday created through HolidayDialog is stored as
 * returned, without that extra fetch. Callers read the outcome through getSelected, which is null
 * when the dialog is cancelled or closed.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import reutil.UtilI;

public class FeriadoDialog extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener {
    /**
     * Last fetched list, read by fillTable; stays null if the first fetch fails.
     */
    private java.util.Vector holidays;
    /**
     * Keeps its rows in the same order as the table, so a selected row index can look up that
     * row's hidden id here.
     */
    private reutil.Informe tableModel;
    private Object selected;
    /**
     * Initializes a new FeriadoDialog component.
     */
    public FeriadoDialog(javax.swing.JDialog owner, boolean modal) {
        super(owner,modal);
        initComponents();
        // The listener goes on the table's selection model, and only after initComponents has
        // created the table.
        table.getSelectionModel().addListSelectionListener(new HolidaySelectionListener(this));
        loadHolidays();
        updateButtons();
        UtilI.showWindow(this);
    }
    
    /**
     * Package-private so HolidaySelectionListener can call it. Accept follows the selection; Add
     * goes off for good once the permission check for code 1516 fails.
     */
    void updateButtons(){
        acceptButton.setEnabled(!(table.getSelectedRow()==-1));
        if(!reutil.Permiso.ok(1516))addButton.setEnabled(false);
    }
    private void loadHolidays(){
        try{
            holidays=AppContext.DataAccess.listHolidays(AppContext.Session);
        }catch(Exception ex){UtilI.showError(this,ex);return;}
        fillTable();
    }
    
    private void fillTable(){
        // A new Informe on each fill, so rows from an earlier fill are not carried over.
        tableModel=new reutil.Informe();
        boolean include;
        java.util.Vector row;
        for(int i=0; i<holidays.size();i++){
            facturacion.ent.Holiday record=(facturacion.ent.Holiday)holidays.get(i);
            include=true;
            if(include){
                row=new java.util.Vector();
                    row.add(record.date);
                    row.add(record.observation);
                    row.add(Integer.valueOf(record.id));
                    tableModel.agregarFila(row);
            }
        }
        // the third column holds the id, read back by name on selection
        tableModel.pasarAExtra(2, "id");
        String headers[]={"Fecha","Observaci\u00f3n"};
        tableModel.setTitulosColumnas(headers);
        // One width per visible column, matching the two headers left once the id column has moved
        // to the extras.
        int widths[]={22,78};
        UtilI.fillTable(table, widths, tableModel);
        
    }
    
    private void initComponents() {
    contentPanel = new javax.swing.JPanel();
    scrollPane = new javax.swing.JScrollPane();
    table = new javax.swing.JTable();
    addButton = new javax.swing.JButton();
    buttonPanel = new javax.swing.JPanel();
    acceptButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    this.setTitle("Seleccione Feriado");

    this.addWindowListener(this);

    getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

    // Placeholder model with four empty rows and no columns; the real rows are built in fillTable.
    table.setModel(new javax.swing.table.DefaultTableModel(
      new Object [][] {
          {},
          {},
          {},
          {}

      },
      new String [] {

      }
  ));
  table.addKeyListener(this);
  table.addMouseListener(this);

  scrollPane.setViewportView(table);

  contentPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 21, 333, 315));

  addButton.setText("Agregar Nuevo");
  addButton.addActionListener(this);

  contentPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 351, -1, -1));

  buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

  acceptButton.setText("Aceptar");
  acceptButton.addActionListener(this);

  buttonPanel.add(acceptButton);

  cancelButton.setText("Cancelar");
  cancelButton.addActionListener(this);

  buttonPanel.add(cancelButton);

  contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 351, 207, 27));

  getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 378, 387));

  pack();
}

    public void actionPerformed(ActionEvent event) {
    if(event.getSource()==addButton)onAddNew(event);
     else if(event.getSource()==acceptButton)onAccept(event);
    else if(event.getSource()==cancelButton)onCancel(event);
}

    public void keyPressed(KeyEvent event) {
    if(event.getSource()==table)handleKey(event);
}

    public void keyReleased(KeyEvent event) {
}

    public void keyTyped(KeyEvent event) {
}

    public void mouseClicked(MouseEvent event) {
    if(event.getSource()==table)handleMouse(event);
}

    public void mouseEntered(MouseEvent event) {
}

    public void mouseExited(MouseEvent event) {
}

    public void mousePressed(MouseEvent event) {
}

    public void mouseReleased(MouseEvent event) {
}

    public void windowActivated(WindowEvent event) {
}

    public void windowClosed(WindowEvent event) {
}

    public void windowClosing(WindowEvent event) {
    if(event.getSource()==this)close(event);
}

    public void windowDeactivated(WindowEvent event) {
}

    public void windowDeiconified(WindowEvent event) {
}

    public void windowIconified(WindowEvent event) {
}

    public void windowOpened(WindowEvent event) {
}
    
    private void handleKey(KeyEvent event){
        // Enter with no row selected does nothing, because acceptSelection returns early.
        if(event.getKeyCode()!=KeyEvent.VK_ENTER)return;
        acceptSelection();
    }
    private void handleMouse(MouseEvent event){
         // Any click count other than two is ignored; a double click with no row selected is also
         // a no-op through acceptSelection.
         if(event.getClickCount()!=2)return;
            acceptSelection();
    }
    private void onAddNew(ActionEvent event){
        // A null result keeps this dialog open; otherwise the new holiday is returned as
        // HolidayDialog gave it.
        HolidayDialog dialog=new HolidayDialog(this,true,-1,true);
        if(dialog.getResult()==null)return;
        selected=dialog.getResult();
        setVisible(false);
        dispose();
    }
    private void onAccept(ActionEvent event){
        acceptSelection();
    } 
    private void onCancel(ActionEvent event){
        setVisible(false);
        dispose();
    }
    private void acceptSelection(){
        int selectedRow=table.getSelectedRow();
        if(selectedRow==-1)return;
        // Relies on table rows keeping the Informe order: for example, selected row 2 yields the
        // id of the third holiday added in fillTable.
        int id=tableModel.getExtraInt(selectedRow, "id");
        try{
            selected=AppContext.DataAccess.getHoliday(AppContext.Session,id);
        }catch(Exception ex){UtilI.showError(this,ex);return;}
        setVisible(false);
        dispose();
    }
    public Object getSelected(){
        return selected;
    }
     private void close(WindowEvent event){
        setVisible(false);
        dispose();
    }
    
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTable table;
}
