/*
 * Modal picker for a price list. It fetches the session's price lists, keeps those of the
 * requested type, and reloads the chosen list in full before returning it. The constructor stores
 * priceFlag before loading because acceptSelection passes it to getPriceList. If loading fails,
 * the error is shown and the dialog is disposed without being displayed, so the caller gets a null
 * result. Enter, double click and Accept all reach acceptSelection, and each first checks that an
 * entry is selected.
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
import java.util.Vector;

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
import facturacion.ent.PriceList;
import reutil.UtilI;

public class PriceListDialog extends JDialog implements ActionListener, KeyListener, MouseListener, WindowListener, ListSelectionListener
{

    public PriceListDialog(JDialog jdialog, boolean flag, int i, boolean priceFlag)
    {
        super(jdialog, flag);
        result = null;
        initComponents();
        this.priceFlag = priceFlag;
        try
        {
            // i is the type filter, where -1 means no filter; see loadPrices.
            loadPrices(i);
        }
        catch(Exception exception)
        {
            UtilI.showError(this, exception);
            // Disposed before it is ever shown, so getResult returns null to the caller.
            dispose();
            return;
        }
        updateButtons();
        UtilI.showWindow(this);
    }

    private void loadPrices(int i)
        throws Exception
    {
        Vector vector = AppContext.DataAccess.getPriceLists(AppContext.Session);
        // -1 keeps every list; otherwise only lists of the given type remain
        for(int j = 0; j < vector.size(); j++)
        {
            PriceList pricelist = (PriceList)vector.get(j);
            // Example with types [1, 2, 1] and i = 1: j=0 is kept; j=1 is removed, then j-- sets j
            // back to 0 and the loop's j++ revisits index 1, which now holds the former third
            // entry and keeps it; without j-- that entry would be skipped.
            if(i == -1 || i == pricelist.type)
                continue;
            vector.remove(j);
            j--;
        }

        // The filtered vector itself becomes the list's data.
        priceList.setListData(vector);
    }

    private void updateButtons()
    {
        // Accept is enabled only while an entry is selected; getSelectedIndex is -1 otherwise.
        acceptButton.setEnabled(priceList.getSelectedIndex() != -1);
    }

    private void initComponents()
    {
        mainPanel = new JPanel();
        cancelButton = new JButton();
        listScrollPane = new JScrollPane();
        priceList = new JList();
        acceptButton = new JButton();
        // 2 is DISPOSE_ON_CLOSE, so the window is released when closed.
        setDefaultCloseOperation(2);
        setTitle("Seleccione Lista de Precios");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());
        mainPanel.setLayout(new AbsoluteLayout());
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new AbsoluteConstraints(243, 297, -1, -1));
        priceList.addKeyListener(this);
        priceList.addListSelectionListener(this);
        priceList.addMouseListener(this);
        listScrollPane.setViewportView(priceList);
        mainPanel.add(listScrollPane, new AbsoluteConstraints(20, 20, 297, 270));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new AbsoluteConstraints(162, 297, -1, -1));
        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 333, 333));
        pack();
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        if(actionevent.getSource() == cancelButton)
            onCancel(actionevent);
        else
        if(actionevent.getSource() == acceptButton)
            onAccept(actionevent);
    }

    public void keyPressed(KeyEvent keyevent)
    {
        if(keyevent.getSource() == priceList)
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
        if(mouseevent.getSource() == priceList)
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
        if(listselectionevent.getSource() == priceList)
            onSelectionChanged(listselectionevent);
    }

    private void handleKeyPress(KeyEvent keyevent)
    {
        // Key code 10 is VK_ENTER; it accepts only when an entry is selected, because
        // acceptSelection reads the selected value without a check.
        if(keyevent.getKeyCode() == 10 && priceList.getSelectedIndex() != -1)
        {
            acceptSelection();
            return;
        } else
        {
            return;
        }
    }

    private void onSelectionChanged(ListSelectionEvent listselectionevent)
    {
        updateButtons();
        // Scrolls the newly selected entry into view, for example after moving through the list
        // with the keyboard.
        priceList.ensureIndexIsVisible(priceList.getSelectedIndex());
    }

    private void onAccept(ActionEvent actionevent)
    {
        if(priceList.getSelectedIndex() == -1)
            return;
        acceptSelection();
    }

    private void handleMouseClick(MouseEvent mouseevent)
    {
        if(priceList.getSelectedIndex() == -1)
            return;
        // Also enables Accept on a click; the second click of a double click accepts.
        acceptButton.setEnabled(true);
        if(mouseevent.getClickCount() == 2)
            acceptSelection();
    }

    private void onCancel(ActionEvent actionevent)
    {
        setVisible(false);
        dispose();
    }

    private void acceptSelection()
    {
        // Precondition: an entry is selected, and every caller checks getSelectedIndex first, so
        // pricelist is not null here.
        PriceList pricelist = (PriceList)priceList.getSelectedValue();
        PriceList loaded = null;
        try
        {
            // Reloads the chosen list by id, with priceFlag passed through; on failure the error
            // is shown, result is left unchanged and the dialog stays open.
            loaded = AppContext.DataAccess.getPriceList(AppContext.Session, pricelist.id, priceFlag);
        }
        catch(Exception exception)
        {
            UtilI.showError(this, exception);
            return;
        }
        result = loaded;
        setVisible(false);
        dispose();
    }

    public Object getResult()
    {
        // Null unless acceptSelection succeeded, in which case it is the PriceList returned by
        // getPriceList.
        return result;
    }

    private void closeDialog(WindowEvent windowevent)
    {
        setVisible(false);
        dispose();
    }

    private Object result;
    private boolean priceFlag;
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JScrollPane listScrollPane;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JList priceList;
}
