/*
 * Lists the fund requests of one employee and lets the user choose one with Accept, Enter or a
 * double click. The constructor stores EmployeeId before loadRequests uses it, and the rows come
 * back as the Rows report. acceptSelection reads the hidden id of the selected row from Rows and
 * fetches the full request with findRequest. It stores the request in Result and disposes the
 * dialog, and the caller then reads it through getResult.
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
import reutil.Informe;
import reutil.UtilI;

/**
 * Each widget event is routed by its source to a private handler.
 */
public class SolicitudSelectDialog extends JDialog
	implements ActionListener, KeyListener, MouseListener, WindowListener
{	
	/**
	 * Widgets are built first, because the listener registration and the table fill below use
	 * them.
	 */
	public SolicitudSelectDialog(JDialog Parent, boolean Modality, int EmployeeId)
	{
		super(Parent, Modality);
		initComponents();
		
		// Must be set before loadRequests, which passes it to listFundRequests.
		this.EmployeeId = EmployeeId;
		
		table.getSelectionModel().addListSelectionListener(new RowSelectionListener11(this));
		loadRequests();
		updateButtons();
		UtilI.showWindow(this);
	}
	
	/**
	 * Called by RowSelectionListener11. Accept is enabled only while a row is selected.
	 */
	final void updateButtons()
	{
		acceptButton.setEnabled(table.getSelectedRow() != -1);
	}

	/**
	 * Loads every request of the employee, with no status filter. On failure the error is shown
	 * and the table keeps its initial model.
	 */
	private void loadRequests()
	{
		try
		{
			Rows = AppContext.CatalogService.listFundRequests(AppContext.Session, EmployeeId);
		}
		catch(Exception Ex)
		{
			UtilI.showError(this, Ex);
			return ;
		}
		
		// One width for each column of the report, six in all.
		int[] Widths = new int[]{10, 10, 30, 30, 10, 10};
		UtilI.fillTable(table, Widths, Rows);
	}	
	
    private void initComponents() {//GEN-BEGIN:initComponents
        mainPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        tableScroll = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        acceptButton = new javax.swing.JButton();
        titleLabel = new javax.swing.JLabel();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Solicitud de Fondos");
        addWindowListener(this);
        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(648, 288, -1, -1));

        // Placeholder with four empty rows and no columns, replaced by fillTable in loadRequests.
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

        tableScroll.setViewportView(table);

        mainPanel.add(tableScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 37, 702, 243));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(567, 288, -1, -1));

        titleLabel.setText("Solicitudes de Fondos del Empleado :");
        mainPanel.add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 738, 320));

        pack();
    }//GEN-END:initComponents
    
    //PUBLIC METHODS
    //Listener handling methods
	public void actionPerformed(ActionEvent E)
	{
		if(E.getSource() == cancelButton)
		{
			onCancel(E);
		}
		else if(E.getSource() == acceptButton)
		{
			onAccept(E);
		}
	}
	
	public void keyPressed(KeyEvent E)
	{
		if(E.getSource() == table)
		{
			onTableKey(E);
		}
	}
	public void keyReleased(KeyEvent E)
	{
	}
	public void keyTyped(KeyEvent E)
	{
	}

	public void mouseClicked(MouseEvent E)
	{
		if(E.getSource() == table)
		{
			onTableClick(E);
		}
	}
	public void mouseEntered(MouseEvent E)
	{
	}
	public void mouseExited(MouseEvent E)
	{
	}
	public void mousePressed(MouseEvent E)
	{
	}
	public void mouseReleased(MouseEvent E)
	{
	}
	
	public void windowActivated(WindowEvent E)
	{
	}
	public void windowClosed(WindowEvent E)
	{
	}
	public void windowClosing(WindowEvent E)
	{
		if(E.getSource() == this)
		{
			onClose(E);
		}
	}
	public void windowDeactivated(WindowEvent E)
	{
	}
	public void windowDeiconified(WindowEvent E)
	{
	}
	public void windowIconified(WindowEvent E)
	{
	}
	public void windowOpened(WindowEvent E)
	{
	}	
	
	/**
	 * Only Enter leads to a selection. The check that a row is selected happens in
	 * acceptSelection.
	 */
	private void onTableKey(KeyEvent E)
	{
		if(E.getKeyCode() != KeyEvent.VK_ENTER)
		{
			return ;
		}
		acceptSelection();
	}
	/**
	 * Single clicks only move the selection. A double click picks the row.
	 */
	private void onTableClick(MouseEvent E)
	{
		if(E.getClickCount() != 2)
		{
			return;
		}
		acceptSelection();
	}
	
	private void onAccept(ActionEvent E)
	{
		acceptSelection();
	}
	
	private void onCancel(ActionEvent E)
	{
		setVisible(false);
		dispose();
	}
	
	/**
	 * All three ways of choosing end here, so the selected-row check lives in this one place. The
	 * hidden value is read under the key "Id", with a capital I. On failure the dialog stays open
	 * and Result is not changed.
	 */
	private void acceptSelection()
	{
		if(table.getSelectedRow() == -1)
		{
			return ;
		}
		
		int SolicitudId = ((Integer) Rows.getExtra(table.getSelectedRow(), "Id")).intValue();
		
		try
		{
			Result = AppContext.CatalogService.findRequest(AppContext.Session, SolicitudId);
		}
		catch(Exception Ex)
		{
			UtilI.showError(this, Ex);
			return ;
		}
		setVisible(false);
		dispose();
	}
	
	/**
	 * Result is set only right before the dialog disposes, so cancelling or closing yields null.
	 */
	public Object getResult()
	{
		return Result;
	}
	private void onClose(WindowEvent E)
	{
		setVisible(false);
		dispose();
	}
	//MEMBERS
	private int EmployeeId;
	/**
	 * Request returned by findRequest for the chosen row.
	 */
	private Object Result;
	/**
	 * Report from listFundRequests. Its rows match the table rows used by acceptSelection.
	 */
	private Informe Rows;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JTable table;
    // End of variables declaration//GEN-END:variables
}
