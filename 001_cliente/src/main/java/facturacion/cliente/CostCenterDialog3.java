/*
 * Modal dialog that edits how one document line's quantity is split among cost centers. setup
 * copies the line, fills the table from the copy's cost center lines and shows the window. The
 * Delete key, a double click and the add button each change the copy and then rebuild the table
 * through reloadTable. Accept stores the copy in result only when isCostCenterValid passes; cancel
 * or closing the window leave result null. Callers such as MultiCostCenterDialog read getResult as
 * soon as the constructor returns.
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
import java.math.BigDecimal;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.CostCenter;
import facturacion.ent.DetailLine;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/** Manejo de multiples C Costo.
 */
public class CostCenterDialog3 extends javax.swing.JDialog
        implements ActionListener, KeyListener, MouseListener, WindowListener
{
    /**
     * Working copy of the line being edited; every change made in the dialog goes here, and table
     * row i shows element i of its costCenterLines.
     */
    private DocumentLine detail;
    /**
     * Set to detail only by confirm; it stays null after cancel or window close, which is how
     * callers tell an accepted edit from an abandoned one.
     */
    private DocumentLine result;

    /**
     * Replaced by a new model on every reloadTable call rather than updated in place.
     */
    private Informe model = null;

    /** Creates new form CostCenterDialog3 */
    public CostCenterDialog3(JDialog Parent, boolean modal, DocumentLine aDetail) {
        super(Parent, modal);

        setup(aDetail);
    }

    /** Common startup for constructors.
     */
    private void setup(DocumentLine original) {
        initComponents();

        // Edits apply to the object returned by copy(), not to the argument, so the caller's line
        // is changed only if it takes getResult after acceptance.
        detail = original.copy();

        // The listener calls updateSelection once the selection stops adjusting.
        table.getSelectionModel().addListSelectionListener(new RowSelectionListener3(this));
        reloadTable();
        updateSelection();

        // Shown as the last step, after the copy and the table are ready.
        UtilI.showWindow(this);
    }

    final void updateSelection() {
        int row = table.getSelectedRow();
    }


    /** Reload from detail.
     */
    private void reloadTable() {
		// Builds the table model from costCenterLines in list order, looking up code and name by
		// cost center id and taking the quantity from the line. If any lookup throws, the error is
		// shown and the method returns before fillTable, so the table keeps what it showed before.
		String[] columns = { "Código", "Nombre", "Cantidad asignada"};
		model = new Informe(columns);

        // Cargo datos ...
        for (int i = 0; i < detail.costCenterLines.size(); i++)
        {
            DetailLine linea;
            String cod, name;

            linea = (DetailLine)detail.costCenterLines.get(i);
            try
            {
                cod = AppContext.DataAccess.getCostCenterCode(AppContext.Session, linea.costCenterId);
                name = AppContext.DataAccess.getCostCenterName(AppContext.Session,linea.costCenterId);
            }
            catch(Exception aE)
            {
                UtilI.showError(this, aE);
                return;
            }

            // Rows are appended in costCenterLines order; deleteRow and editQuantity use the
            // selected row index directly as the list index.
            model.agregarComoFila(new Object[] {cod, name, linea.quantity});
        }

       	// Column index 2 is the assigned quantity column.
       	model.formatearCifras(new int[] {2});

		// Percent widths of the three columns; they add up to 100 (15 + 67 + 18).
		int[] widths = { 15, 67, 18 }; // %
		UtilI.fillTable(table, widths, model);

        updateSelection();
    }

    /** Init GUI widgets.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        contentPanel = new javax.swing.JPanel();
        tablePanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        assignedLabel = new javax.swing.JLabel();
        hintLabel = new javax.swing.JLabel();
        addButton = new javax.swing.JButton();
        editHintLabel = new javax.swing.JLabel();
        arrowLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Centros de Costo relacionados");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        tablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Centro(s) de Costo", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        tablePanel.setLayout(new java.awt.BorderLayout());

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        table.addMouseListener(this);
        table.addKeyListener(this);
        scrollPane.setViewportView(table);

        tablePanel.add(scrollPane, java.awt.BorderLayout.CENTER);

        contentPanel.add(tablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, 603, 117));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(396, 324, 234, 36));

        assignedLabel.setText("Lo asignado al detalle es:");
        contentPanel.add(assignedLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 18, -1, -1));

        hintLabel.setForeground(new java.awt.Color(0, 0, 255));
        hintLabel.setText("Si desea Agregar un Centro de Costo, presione botón siguiente:");
        contentPanel.add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 189, -1, -1));

        addButton.setText("Agregar Centro de Costo");
        addButton.addActionListener(this);
        contentPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(216, 216, -1, -1));

        editHintLabel.setForeground(new java.awt.Color(0, 0, 255));
        editHintLabel.setText("Si desea corregir cantidad ya asignada a un Centro de Costo, hágale doble click");
        contentPanel.add(editHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 261, -1, -1));

        arrowLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        arrowLabel.setForeground(new java.awt.Color(0, 0, 188));
        arrowLabel.setText("-> -> ->");
        contentPanel.add(arrowLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 220, -1, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 639, 369));

        pack();
    }//GEN-END:initComponents


    public void actionPerformed(ActionEvent aE)
    {
        // All three buttons share this listener and are told apart by event source.
        if (aE.getSource() == acceptButton)
        {
            onAccept(aE);
        }
        else if (aE.getSource() == cancelButton)
        {
            onCancel(aE);
        }
        else if (aE.getSource() == addButton)
        {
            addCostCenter(aE);
        }
    }

    public void keyPressed(KeyEvent aKE)
    {
        // Every key press on the table reaches deleteRow, which ignores anything but the Delete
        // key.
        if(aKE.getSource() == table)
            deleteRow(aKE);
    }

    public void keyReleased(KeyEvent aKE)
    {
    }

    public void keyTyped(KeyEvent aKE)
    {
    }

    public void mouseClicked(MouseEvent aME)
    {
        // Every click on the table reaches editQuantity, which acts only on a double click.
        if(aME.getSource() == table)
           editQuantity(aME);
    }

    public void mouseEntered(MouseEvent aME)
    {
    }

    public void mouseExited(MouseEvent aME)
    {
    }

    public void mousePressed(MouseEvent aME)
    {
    }

    public void mouseReleased(MouseEvent aME)
    {
    }

    public void windowActivated(WindowEvent aWE)
    {
    }

    public void windowClosed(WindowEvent aWE)
    {
    }

    public void windowClosing(WindowEvent aWE)
    {
        if(aWE.getSource() == this)
            closeWindow(aWE);
    }

    public void windowDeactivated(WindowEvent aWE)
    {
    }

    public void windowDeiconified(WindowEvent aWE)
    {
    }

    public void windowIconified(WindowEvent aWE)
    {
    }

    public void windowOpened(WindowEvent aWE)
    {
    }

    /** The Accept button.
     */
    private void confirm()
    {
        // Per the message, a failed isCostCenterValid means the cost center amounts exceed the
        // line's quantity; the dialog stays open with result still null so the user can correct
        // it.
        if(detail.isCostCenterValid()== false)
        {
		   UtilI.showMessage(this, "La cantidad asignada a Centro de Costo SUPERA la cantidad del detalle, fíjese por favor.");
           return;
        }


        // The working copy itself is handed back, not a further copy.
        result = detail;
        setVisible(false);
        dispose();
    }

    private void onAccept(ActionEvent aE) {
        confirm();
    }

    /** The Cancel button.
     */
    private void onCancel(ActionEvent aE) {
        // Leaves result null, so getResult reports the dialog as not accepted.
        setVisible(false);
        dispose();
    }


    /** Result, or null if the dialog was not accepted.
     */
    public DocumentLine getResult() {
        return result;
    }

    private void closeWindow(WindowEvent aWE)
    {
        // Same effect as cancel: closing from the title bar leaves result null.
        setVisible(false);
        dispose();
    }

    /** Removes the selected cost center when Delete is pressed.
     */
    private void deleteRow(KeyEvent aKE)
    {
        if (aKE.getKeyCode() != java.awt.event.KeyEvent.VK_DELETE)
		{
            return;
        }

        // With no row selected the key press does nothing.
        int row = table.getSelectedRow();

        if (row == -1)
		{
            return;
		}

		// Removal is by table row index, which matches costCenterLines order; the table is then
		// rebuilt from the changed copy.
		detail.removeCostCenter(row);
		reloadTable();
		updateSelection();
    }

    private void addCostCenter(ActionEvent aAE)
    {
      BigDecimal bd;

      // The quantity is asked first, prefilled with "1"; cancelling this prompt (null) or the cost
      // center chooser that follows leaves the copy unchanged.
      bd = UtilI.askDecimal(this, "Cantidad", "1",0l,false, DocumentTypes.QUANTITY_FORMAT);
      if(bd == null)
         
         return;
      
      // getResult is read as soon as the constructor returns; null means no cost center was
      // chosen.
      CostCenterDialog2 frm = new CostCenterDialog2(this,true);
      if(frm.getResult() == null)
        return;
      
      CostCenter cc = (CostCenter)frm.getResult();
      // A cost center that already holds more than zero needs the user's confirmation; declining
      // returns without touching the copy. Example: a center with 5 assigned, the user enters 2
      // and confirms, and setCostCenterQuantity is called with that id and 2.
      if(detail.getCostCenterQuantity(cc.id).compareTo(BigDecimal.ZERO)>0)
         if(UtilI.confirm(this, "El centro de costo "+cc.name+" ya estaba agregado ya. Desea asignar esta cantidad?")== false)
           return;
         else
           detail.setCostCenterQuantity(cc.id, bd);
      
      
      detail.setCostCenterQuantity(cc.id, bd);
      // Rebuilt so the new or changed row shows; row order again follows costCenterLines.
      reloadTable();
      updateSelection();
      
      
    }

    private void editQuantity(MouseEvent aME)
    {
      int row;
      DetailLine aDL;
      BigDecimal bd;
      
      row = table.getSelectedRow();
      
      if (row == -1)
	     return;

      // Single clicks only select; a double click opens the quantity prompt prefilled with the
      // row's current amount in plain format, and cancelling it changes nothing.
      if(aME.getClickCount()==2)
      {
        // The row index maps straight to costCenterLines because reloadTable adds rows in list
        // order.
        aDL = ((DetailLine)detail.costCenterLines.get(row));
        bd = UtilI.askDecimal(this, "Cantidad", Util.formatPlain(aDL.quantity),0l,false, DocumentTypes.QUANTITY_FORMAT);
        if(bd == null)
           return;
        
        // Stored by cost center id rather than by row, then the table is rebuilt.
        detail.setCostCenterQuantity(aDL.costCenterId, bd);
        reloadTable();
        updateSelection();
      }

    }



// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JLabel arrowLabel;
    private javax.swing.JLabel assignedLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel editHintLabel;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTable table;
    private javax.swing.JPanel tablePanel;
    // End of variables declaration//GEN-END:variables
}
