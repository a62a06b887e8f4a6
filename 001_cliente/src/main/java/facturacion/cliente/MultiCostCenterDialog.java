/*
 * Modal dialog for giving cost centers to several document lines at once, working on copies of the
 * lines. setup copies every line into details, fills the table and shows the window. The assign
 * button gives one chosen cost center to every selected line, while the multi button opens
 * CostCenterDialog3 on one line and swaps in its accepted result. Accept checks every line with
 * isCostCenterValid and hands details back through getResult; cancel or closing leaves result
 * null. A constructor flag can hide the multi-assignment panel.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.CostCenter;
import facturacion.ent.DetailLine;
import facturacion.ent.DocumentLine;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/** Manejo de multiples C Costo.
 */
public class MultiCostCenterDialog extends javax.swing.JDialog
        implements ActionListener, MouseListener, WindowListener
{
    /**
     * Copies of the caller's lines in the caller's order; table row i shows element i, and all
     * edits land on these copies.
     */
    private Vector details;
    /**
     * Set to details only when confirm finds every line valid; null after cancel or close.
     */
    private Vector result;

    /**
     * Replaced by a new model on every reloadTable call.
     */
    private Informe model = null;
    /**
     * When false, setup hides multiPanel, which holds the multiple cost center button and its
     * hint.
     */
    private boolean multiEnabled = true;

    /** Creates new form MultiCostCenterDialog */
    public MultiCostCenterDialog(JDialog Parent, boolean modal, Vector aDetails, boolean aMultiEnabled) {
        super(Parent, modal);

        multiEnabled = aMultiEnabled;
        setup(aDetails);
    }

    /** Common startup for constructors.
     */
    private void setup(Vector lineas) {
        initComponents();

        // Each line is stored as its copy() result in a new Vector, so replacing elements here
        // never touches the caller's Vector.
        details = new Vector();

        for(int i = 0; i<lineas.size(); i++)
        {
           DocumentLine l = (DocumentLine)lineas.get(i); 
           details.add(l.copy());
        }
        

        // The listener calls updateButtons whenever the selection settles.
        table.getSelectionModel().addListSelectionListener(new MultiRowSelectionListener(this));
        reloadTable();
        if(multiEnabled==false)
        {
         multiPanel.setVisible(false);
        }
        
        // Sets the assign buttons from the current selection, so they start disabled while no row
        // is selected.
        updateButtons();

        UtilI.showWindow(this);
    }

    final void updateButtons()
    {
        int row = table.getSelectedRow();
        // Both assign buttons need a selected row; -1 means none.
        assignButton.setEnabled(row != -1);
        assignMultiButton.setEnabled(row != -1);
    }


    /** Reload from detail.
     */
    private void reloadTable()
    {
		// Each row shows the line's quantity, code, description and a text listing its cost
		// centers. If a name lookup throws, the error is shown and the method returns before
		// fillTable, leaving the previous table contents.
		String[] columns = { "Cantidad", "Código", "Descripción", "Centro de Costo"};
		model = new Informe(columns);

        // Cargo datos ...
        for (int i = 0; i < details.size(); i++)
        {
            DocumentLine linea = (DocumentLine)details.get(i);
            
            String centros = "";
            for (int j = 0; j < linea.costCenterLines.size(); j++)
            {
               DetailLine cc = (DetailLine)linea.costCenterLines.get(j);
               String name;
               
               try
            {
               name = AppContext.DataAccess.getCostCenterName(AppContext.Session,cc.costCenterId);
            }
            catch(Exception aE)
            {
               UtilI.showError(this, aE);
               return;
            }
               
               // "; " goes before every name after the first.
               if(j>0)
                 centros += "; ";
               
               centros += name;               
               // Example: a line with one center shows just "A"; a line with two shows "A(q1);
               // B(q2)", each amount formatted by getCifraConPuntos.
               if(linea.costCenterLines.size()>1) // Se muestra solo si mas de 1 C Costo asignado al 1 detalle
               {
                 centros += "(" + Util.getCifraConPuntos(cc.quantity)+")";
               }
                  
            }
             
            // Rows follow details order, so selected row indexes are used directly as indexes into
            // details.
            model.agregarComoFila(new Object[] {linea.quantity, linea.code, linea.description, centros});
        }

		// Percent widths of the four columns; they add up to 100.
		int[] widths = { 10, 14, 36, 40}; // %
		UtilI.fillTable(table, widths, model);

        updateButtons();
    }

    /** Init GUI widgets.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        tablePanel = new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        assignButton = new javax.swing.JButton();
        hintLabel = new javax.swing.JLabel();
        cancelButton = new javax.swing.JButton();
        arrowLabel = new javax.swing.JLabel();
        multiPanel = new javax.swing.JPanel();
        assignMultiButton = new javax.swing.JButton();
        multiHintLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Centros de Costo relacionados");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        tablePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles y Centro(s) de Costo asignado(s)", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        tablePanel.setLayout(new java.awt.BorderLayout());

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        scrollPane.setViewportView(table);

        tablePanel.add(scrollPane, java.awt.BorderLayout.CENTER);

        contentPanel.add(tablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 639, 216));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(432, 423, 234, 36));

        hintLabel.setForeground(new java.awt.Color(0, 0, 255));
        hintLabel.setText("Puede seleccionar detalle(s) y asignarles 1 SOLO Centro de Costo usando el botón siguiente:");
        contentPanel.add(hintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(36, 261, -1, -1));

        assignButton.setText("Asignar Centro de Costo");
        assignButton.addActionListener(this);
        contentPanel.add(assignButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 297, -1, -1));

        arrowLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        arrowLabel.setForeground(new java.awt.Color(0, 0, 188));
        arrowLabel.setText("-> -> ->");
        contentPanel.add(arrowLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(171, 301, -1, -1));

        multiPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        assignMultiButton.setText("Asignar varios Centros de Costo");
        assignMultiButton.addActionListener(this);
        multiPanel.add(assignMultiButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 45, -1, -1));

        multiHintLabel.setForeground(new java.awt.Color(0, 0, 255));
        multiHintLabel.setText("Si desea asignar MÁS DE 1 Centro de Costo a un detalle, selecciónelo y use botón siguiente:");
        multiPanel.add(multiHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        contentPanel.add(multiPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 324, 585, 81));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 675, 468));

        pack();
    }//GEN-END:initComponents


    public void actionPerformed(ActionEvent aE)
    {
        // All four buttons share this listener and are told apart by event source.
        if (aE.getSource() == acceptButton)
        {
            onAccept(aE);
        }
        else if (aE.getSource() == cancelButton)
        {
            onCancel(aE);
        }
        else if (aE.getSource() == assignButton)
        {
            assignCostCenter(aE);
        }
        else if (aE.getSource() == assignMultiButton)
        {
            assignMultiple(aE);
        }
    }

    public void mouseClicked(java.awt.event.MouseEvent evt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mousePressed(java.awt.event.MouseEvent evt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseReleased(java.awt.event.MouseEvent evt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseEntered(java.awt.event.MouseEvent evt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void mouseExited(java.awt.event.MouseEvent evt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void windowActivated(WindowEvent aWE)
    {
    }

    public void windowClosed(WindowEvent aWE)
    {
    }

    public void windowClosing(WindowEvent aWE)
    {
        // Closing from the title bar leaves result null, like cancel.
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

      // Lines are checked in order; the first that fails isCostCenterValid is reported by its
      // 1-based number (index 0 shows "número 1"), and the dialog stays open with result null.
      for(int i=0;i<details.size();i++)
      {
        DocumentLine dl = (DocumentLine)details.get(i);
        if(dl.isCostCenterValid() == false)
        {
		   UtilI.showMessage(this, "La cantidad asignada a Centro de Costo SUPERA la cantidad del detalle número "+(i+1)+", fíjese y corrija por favor.");
           return;
        }
         

      }
      
      
      // The Vector of working copies is handed back, not the caller's Vector.
      result = details;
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
    public Vector getResult() {
        return result;
    }

    private void closeWindow(WindowEvent aWE)
    {
        setVisible(false);
        dispose();
    }


    private void assignCostCenter(ActionEvent aAE)
    {
      int row;
      
      // The chooser is shown before the selection is read; a null result means it was cancelled
      // and no line changes.
      CostCenterDialog2 frm = new CostCenterDialog2(this,true);
      if(frm.getResult() == null)
        return;
      
      CostCenter cc = (CostCenter)frm.getResult();
      
      // Recorre filas selecionadas
      int rows[] = table.getSelectedRows();

      // Every selected row gets the same center through assignSingleCostCenter; for example, rows
      // 0 and 2 selected change details elements 0 and 2.
      for(int i = 0; i < rows.length; i++)
      {
         row = rows[i];
         
         DocumentLine dl = (DocumentLine)details.get(row);
         dl.assignSingleCostCenter(cc.id);
         
      }
      
      
      reloadTable();
      updateButtons();
      
      
    }

    private void assignMultiple(ActionEvent aE)
    {
        int row;
 
       // Selecciono 1 detalle ...
        row = table.getSelectedRow();
        // getSelectedRow gives the lowest selected index, so with several rows selected only the
        // first goes to CostCenterDialog3.
        DocumentLine linea = (DocumentLine)details.get(row);
       // Paso a dialogo de Multi C Costo
        CostCenterDialog3 frm = new CostCenterDialog3(this,true, linea);
        // Null means the line dialog was not accepted; since that dialog edits its own copy, the
        // element in details is left as it was.
        if(frm.getResult() == null)
           return;

        // The accepted line replaces the element at the same index, then the table is rebuilt to
        // show its cost centers.
        details.set(row, frm.getResult());
   
        reloadTable();
        updateButtons();     
         
    }
    
    



// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton assignButton;
    private javax.swing.JButton assignMultiButton;
    private javax.swing.JLabel arrowLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel hintLabel;
    private javax.swing.JLabel multiHintLabel;
    private javax.swing.JPanel multiPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTable table;
    private javax.swing.JPanel tablePanel;
    // End of variables declaration//GEN-END:variables
}
