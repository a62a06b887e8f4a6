/*
 * Modal picker for a local that lists entries fetched for a given id and returns the chosen list
 * element itself, not a reloaded copy. The constructor stores the id before loading because
 * loadLocales passes it to getLocales. It also disables Accept until something is selected, and
 * disables "Agregar Nuevo" when the permission check fails. Accept or a double click returns the
 * selected element. Add opens LocaleDialog with the same id and passes back its result. Cancel or
 * closing leaves the result null.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.LocalItem;
import reutil.UtilI;

public class LocalListDialog extends JDialog implements ActionListener, MouseListener, WindowListener, ListSelectionListener
{

    public LocalListDialog(JDialog jdialog, boolean flag, int i)
    {
        super(jdialog, flag);
        result = null;
        initComponents();
        // Must be set before loadLocales, which sends it to the data layer, and before any add,
        // which hands it to LocaleDialog.
        selectedId = i;
        loadLocales();
        // Accept starts disabled; the selection listener and the mouse handler enable it once an
        // entry is selected.
        acceptButton.setEnabled(false);
        // Without permission 802 the add button stays disabled, so only entries already listed can
        // be chosen.
        if(!reutil.Permiso.ok(802))
            addButton.setEnabled(false);
        UtilI.showWindow(this);
    }

    private void loadLocales()
    {
        try
        {
            // On failure the error is shown and the list stays empty; the dialog still opens.
            localList.setListData(AppContext.DataAccess.getLocales(AppContext.Session, selectedId));
            return;
        }
        catch(Exception exception)
        {
            UtilI.showError(this, exception);
        }
    }

    private void initComponents()
    {
        mainPanel = new JPanel();
        cancelButton = new JButton();
        listScrollPane = new JScrollPane();
        localList = new JList();
        acceptButton = new JButton();
        addButton = new JButton();
        getContentPane().setLayout(new AbsoluteLayout());
        // 2 is DISPOSE_ON_CLOSE, so the window is released when closed.
        setDefaultCloseOperation(2);
        setTitle("Seleccione Local");
        addWindowListener(this);
        mainPanel.setLayout(new AbsoluteLayout());
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new AbsoluteConstraints(230, 280, -1, -1));
        localList.addListSelectionListener(this);
        localList.addMouseListener(this);
        listScrollPane.setViewportView(localList);
        mainPanel.add(listScrollPane, new AbsoluteConstraints(20, 20, 290, 250));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new AbsoluteConstraints(150, 280, -1, -1));
        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);
        mainPanel.add(addButton, new AbsoluteConstraints(18, 279, -1, -1));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 330, 320));
        pack();
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        if(actionevent.getSource() == cancelButton)
            onCancel(actionevent);
        else
        if(actionevent.getSource() == acceptButton)
            onAccept(actionevent);
        else
        if(actionevent.getSource() == addButton)
            onAddNew(actionevent);
    }

    public void mouseClicked(MouseEvent mouseevent)
    {
        if(mouseevent.getSource() == localList)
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

    public void valueChanged(ListSelectionEvent listselectionevent)
    {
        // Interim selection events are not filtered here, so the button state is refreshed on
        // every change, including those while the selection is still adjusting.
        if(listselectionevent.getSource() == localList)
            updateButtons(listselectionevent);
    }

    private void onAddNew(ActionEvent actionevent)
    {
        // A null result from LocaleDialog keeps this dialog open; otherwise that result becomes
        // this dialog's result and this dialog closes.
        LocaleDialog localedialog = new LocaleDialog(this, true, selectedId, true);
        if(localedialog.getResult() == null)
        {
            return;
        } else
        {
            result = localedialog.getResult();
            setVisible(false);
            dispose();
            return;
        }
    }

    private void updateButtons(ListSelectionEvent listselectionevent)
    {
        acceptButton.setEnabled(localList.getSelectedIndex() != -1);
    }

    private void onAccept(ActionEvent actionevent)
    {
        // Guards against Accept being pressed with nothing selected.
        if(localList.getSelectedIndex() == -1)
        {
            return;
        } else
        {
            // The selected list element is returned as it is, with no reload from the data layer.
            result = localList.getSelectedValue();
            setVisible(false);
            dispose();
            return;
        }
    }

    private void handleMouseClick(MouseEvent mouseevent)
    {
        if(localList.getSelectedIndex() == -1)
            return;
        // Enables Accept on click as well as through valueChanged; the second click of a double
        // click accepts at once, again with no reload.
        acceptButton.setEnabled(true);
        if(mouseevent.getClickCount() == 2)
        {
            result = localList.getSelectedValue();
            setVisible(false);
            dispose();
        }
    }

    private void onCancel(ActionEvent actionevent)
    {
        setVisible(false);
        dispose();
    }

    /**
     * The cast requires every stored result to be a LocalItem, both list elements and
     * LocaleDialog's result; null passes through and means cancelled.
     */
    public LocalItem getResult()
    {
        return (LocalItem)result;
    }

    private void closeDialog(WindowEvent windowevent)
    {
        setVisible(false);
        dispose();
    }

    int selectedId;
    private Object result;
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JList localList;
    private javax.swing.JScrollPane listScrollPane;
    private javax.swing.JPanel mainPanel;
}
