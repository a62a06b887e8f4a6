/*
 * Modal picker that shows commission lists by name in a one-column table and returns the fully
 * loaded list the user picks. The constructor builds the widgets, attaches a
 * CommissionSelectionListener so Accept follows the table selection, fills the table from the data
 * layer and then shows itself; callers read getResult afterwards. Accept, Enter and double click
 * all go through acceptSelection, which fetches the complete list by id. "Agregar Nueva" instead
 * opens CommissionListDialog and passes its result through. Cancel or closing the window leaves
 * the result null.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.CommissionItem;
import reutil.UtilI;

public class CommissionListDialog2 extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener
{

    public CommissionListDialog2(JDialog jdialog, boolean flag)
    {
        super(jdialog, flag);
        // result starts null, so any close without a choice reads as no selection; items starts as
        // an empty vector and stays that way if loading fails.
        result = null;
        items = new Vector();
        initComponents();
        table.getSelectionModel().addListSelectionListener(new CommissionSelectionListener(this));
        loadItems();
        // Runs after loading, so Accept matches whatever selection the filled table has before the
        // dialog is shown.
        updateButtons();
        UtilI.showWindow(this);
    }

    /**
     * Package-private and final so CommissionSelectionListener can call it; Accept is enabled only
     * while a row is selected, because getSelectedRow returns -1 when none is.
     */
    final void updateButtons()
    {
        acceptButton.setEnabled(table.getSelectedRow() != -1);
    }

    private void loadItems()
    {
        try
        {
            // On failure the error is shown and the table keeps its empty model, so the dialog
            // still opens but has nothing to accept.
            items = AppContext.DataAccess.getCommissionLists(AppContext.Session);
        }
        catch(Exception exception)
        {
            UtilI.showError(this, exception);
            return;
        }
        reutil.Informe reportdata = new reutil.Informe(new String[] {
            "Nombre"
        });
        // One row per item, in the same order as items, so a table row index is also the index
        // into items in acceptSelection; reordering or filtering rows would break that mapping.
        for(int i = 0; i < items.size(); i++)
        {
            CommissionItem commissionitem = (CommissionItem)items.get(i);
            Vector vector = new Vector();
            vector.add(commissionitem.name);
            reportdata.agregarFila(vector);
        }

        // A single width for the single "Nombre" column.
        int widths[] = {
            100
        };
        UtilI.fillTable(table, widths, reportdata);
    }

    private void initComponents()
    {
        buttonGroup = new ButtonGroup();
        mainPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        table = new JTable();
        addButton = new JButton();
        buttonPanel = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        // 2 is DISPOSE_ON_CLOSE, so the window is released when closed; windowClosing also routes
        // to closeDialog.
        setDefaultCloseOperation(2);
        setTitle("Seleccione Lista de Comisiones seg\u00fan Producto");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());
        table.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        table.addKeyListener(this);
        table.addMouseListener(this);
        jScrollPane1.setViewportView(table);
        mainPanel.add(jScrollPane1, new AbsoluteConstraints(18, 18, 405, 180));
        addButton.setText("Agregar Nueva");
        addButton.addActionListener(this);
        mainPanel.add(addButton, new AbsoluteConstraints(18, 207, -1, -1));
        // Alignment 2 is FlowLayout.RIGHT, which puts Accept and Cancel at the right edge with a 5
        // px horizontal gap and no vertical gap.
        buttonPanel.setLayout(new FlowLayout(2, 5, 0));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        mainPanel.add(buttonPanel, new AbsoluteConstraints(207, 207, 225, 36));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 441, 252));
        pack();
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // The dialog is the one listener for all three buttons, so the event source picks the
        // handler.
        if(actionevent.getSource() == cancelButton)
            onCancel(actionevent);
        else
        if(actionevent.getSource() == acceptButton)
            onAccept(actionevent);
        else
        if(actionevent.getSource() == addButton)
            addNew(actionevent);
    }

    public void keyPressed(KeyEvent keyevent)
    {
        if(keyevent.getSource() == table)
            handleKeyPress(keyevent);
    }

    public void keyReleased(KeyEvent keyevent)
    {
    }

    public void keyTyped(KeyEvent keyevent)
    {
    }

    public void mouseClicked(MouseEvent mouseevent)
    {
        if(mouseevent.getSource() == table)
            handleMouseClick(mouseevent);
    }

    public void mouseEntered(MouseEvent mouseevent)
    {
    }

    public void mouseExited(MouseEvent mouseevent)
    {
    }

    public void mousePressed(MouseEvent mouseevent)
    {
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
    }

    public void windowActivated(WindowEvent windowevent)
    {
    }

    public void windowClosed(WindowEvent windowevent)
    {
    }

    public void windowClosing(WindowEvent windowevent)
    {
        if(windowevent.getSource() == this)
            closeDialog(windowevent);
    }

    public void windowDeactivated(WindowEvent windowevent)
    {
    }

    public void windowDeiconified(WindowEvent windowevent)
    {
    }

    public void windowIconified(WindowEvent windowevent)
    {
    }

    public void windowOpened(WindowEvent windowevent)
    {
    }

    private void handleKeyPress(KeyEvent keyevent)
    {
        // Key code 10 is VK_ENTER; any other key is ignored here.
        if(keyevent.getKeyCode() != 10)
            return;
        acceptSelection();
    }

    private void handleMouseClick(MouseEvent mouseevent)
    {
        // Only a double click accepts; a single click just changes the selection, which the
        // selection listener turns into an enabled Accept button.
        if(mouseevent.getClickCount() != 2)
            return;
        acceptSelection();
    }

    private void addNew(ActionEvent actionevent)
    {
        // The result is read as soon as the child's constructor returns; a null result keeps this
        // dialog open so an existing list can still be picked.
        CommissionListDialog commissionlistdialog = new CommissionListDialog(this, true, -1, true);
        if(commissionlistdialog.getResult() == null)
        {
            return;
        } else
        {
            // A list from the child dialog becomes this dialog's result directly, with no second
            // fetch by id.
            result = commissionlistdialog.getResult();
            setVisible(false);
            dispose();
            return;
        }
    }

    private void onAccept(ActionEvent actionevent)
    {
        acceptSelection();
    }

    private void onCancel(ActionEvent actionevent)
    {
        setVisible(false);
        dispose();
    }

    private void acceptSelection()
    {
        // Covers Accept or Enter with nothing selected, including an empty table.
        if(table.getSelectedRow() == -1)
            return;
        Object obj = items.get(table.getSelectedRow());
        try
        {
            // Fetches the complete list by the row's id; if that throws, the error is shown,
            // result is left as it was and the dialog stays open for another try.
            result = AppContext.DataAccess.getCommissionList(AppContext.Session, ((CommissionItem)obj).id);
        }
        catch(Exception exception)
        {
            UtilI.showError(this, exception);
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Null after cancel, close or a failed fetch; otherwise the object from getCommissionList or
     * from CommissionListDialog.
     */
    public Object getResult()
    {
        return result;
    }

    /**
     * Behaves like Cancel: hides and disposes without touching result.
     */
    private void closeDialog(WindowEvent windowevent)
    {
        setVisible(false);
        dispose();
    }

    private Object result;
    private Vector items;
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTable table;
}
