/*
 * Lists one supplier's branches from the catalog service in a table and lets the user pick one.
 * The constructor loads the rows, starts with Aceptar disabled and shows the window; the selection
 * listener enables Aceptar while a row is selected. Aceptar or a double click stores the branch at
 * the selected row in result and closes the dialog. Cancelar and the window's close box only close
 * it.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import reutil.Informe;
import reutil.Sucursal;
import reutil.UtilI;

/**
 * Modal picker for one branch of a supplier. getSelected holds the chosen Sucursal; it stays null
 * if the dialog is cancelled or closed.
 */
public class BranchListDialog extends JDialog implements ActionListener, MouseListener, WindowListener, ListSelectionListener
{

    public BranchListDialog(JDialog parent, boolean modal, int supplierId)
    {
        super(parent, modal);
        initComponents();
        // supplierId must be set before loadBranches reads it; initComponents runs first because
        // loading fills branchTable.
        this.supplierId = supplierId;
        loadBranches();
        // Nothing is selected after the load, so Aceptar starts disabled until valueChanged sees a
        // row.
        acceptButton.setEnabled(false);
        UtilI.showWindow(this);
    }

    private void loadBranches()
    {
        try
        {
            branches = AppContext.CatalogService.getSupplierBranches(AppContext.Session, supplierId);
        }
        catch(Exception exception)
        {
            // On a failed fetch the error is shown, branches stays the empty Vector and the table
            // is left unfilled, so no branch can be picked.
            UtilI.showError(this, exception);
            return;
        }
        Informe model = new Informe(new String[] { "C\u00f3digo", "Nombre", "Direcci\u00f3n" });
        // Rows are added in the order of branches, so a table row index is also an index into
        // branches, which onAccept relies on.
        for(int i = 0; i < branches.size(); i++)
        {
            Sucursal s = (Sucursal) branches.get(i);
            Vector row = new Vector();
            row.add(s.codigo);
            row.add(s.nombre);
            row.add(s.direccion);
            model.agregarFila(row);
        }
        // The column widths 20, 30 and 50 add up to 100.
        UtilI.fillTable(branchTable, new int[] { 20, 30, 50 }, model);
    }

    private void initComponents()
    {
        mainPanel = new JPanel();
        cancelButton = new JButton();
        tableScrollPane = new JScrollPane();
        branchTable = new JTable();
        acceptButton = new JButton();
        getContentPane().setLayout(new AbsoluteLayout());
        // 2 is DISPOSE_ON_CLOSE.
        setDefaultCloseOperation(2);
        setTitle("Seleccione Sucursal del Proveedor");
        addWindowListener(this);
        mainPanel.setLayout(new AbsoluteLayout());
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new AbsoluteConstraints(400, 280, -1, -1));
        branchTable.getSelectionModel().addListSelectionListener(this);
        branchTable.addMouseListener(this);
        tableScrollPane.setViewportView(branchTable);
        mainPanel.add(tableScrollPane, new AbsoluteConstraints(20, 20, 460, 250));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new AbsoluteConstraints(320, 280, -1, -1));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 500, 320));
        pack();
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        if(actionevent.getSource() == cancelButton)
            closeDialog();
        else if(actionevent.getSource() == acceptButton)
            onAccept();
    }

    public void mouseClicked(MouseEvent mouseevent)
    {
        // A double click accepts; onAccept itself does nothing when no row is selected.
        if(mouseevent.getSource() == branchTable && mouseevent.getClickCount() == 2)
            onAccept();
    }

    public void mouseEntered(MouseEvent mouseevent) {}

    public void mouseExited(MouseEvent mouseevent) {}

    public void mousePressed(MouseEvent mouseevent) {}

    public void mouseReleased(MouseEvent mouseevent) {}

    public void windowActivated(WindowEvent windowevent) {}

    public void windowClosed(WindowEvent windowevent) {}

    public void windowClosing(WindowEvent windowevent)
    {
        // Closing through the window frame leaves result null, the same as Cancelar.
        if(windowevent.getSource() == this)
            closeDialog();
    }

    public void windowDeactivated(WindowEvent windowevent) {}

    public void windowDeiconified(WindowEvent windowevent) {}

    public void windowIconified(WindowEvent windowevent) {}

    public void windowOpened(WindowEvent windowevent) {}

    public void valueChanged(ListSelectionEvent listselectionevent)
    {
        acceptButton.setEnabled(branchTable.getSelectedRow() != -1);
    }

    private void onAccept()
    {
        int row = branchTable.getSelectedRow();
        if(row == -1)
            return;
        // result holds the Sucursal stored in branches at the selected row.
        result = branches.get(row);
        closeDialog();
    }

    private void closeDialog()
    {
        // Every way out of the dialog ends here: Cancelar, the close box and a successful accept.
        setVisible(false);
        dispose();
    }

    public Object getSelected()
    {
        return result;
    }

    private int supplierId;
    private Vector branches = new Vector();
    /**
     * Stays null unless onAccept ran with a row selected.
     */
    private Object result = null;
    private JButton acceptButton;
    private JButton cancelButton;
    private JTable branchTable;
    private JScrollPane tableScrollPane;
    private JPanel mainPanel;
}
