/*
 * Shows a table of catalog items of kind 2 fetched from the catalog service, filtered by status
 * with three radio buttons and optionally by whether each item has a percentage. The user confirms
 * a row with Accept, Enter or a double-click; the full item is then fetched again by id and stored
 * as the selection. Adding a new item through ComponentSheet stores that item as the selection
 * instead. The rows vector must stay index-aligned with the table rows, because confirmSelection
 * maps the selected table row straight into it. DiscountSelectionListener2 calls updateButtons
 * after each finished selection change.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import reutil.Permiso;
import reutil.UtilI;

public class SelectDiscountDialog extends JDialog
    implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener
{
    /**
     * When true, items whose percentage is zero are dropped from the list.
     */
    private boolean hideZeroRate = false;
    /**
     * When true, items with a non-zero percentage are dropped; setting both flags leaves the table
     * empty.
     */
    private boolean hideNonZeroRate = false;

    public SelectDiscountDialog(JDialog parent, boolean modal)
    {
        super(parent, modal);
        initialize(false, false);
    }
    public SelectDiscountDialog(JDialog parent, boolean modal, boolean hideZero, boolean hideNonZero)
    {
        super(parent, modal);
        initialize(hideZero, hideNonZero);
    }
    /**
     * The order matters: components must exist before the flags are read by loadTable, and the
     * buttons are set only after the table has been filled.
     */
    public void initialize(boolean hideZero, boolean hideNonZero) 
    {
        initComponents();
        hideZeroRate = hideZero;
        hideNonZeroRate = hideNonZero;
        // The listener keeps Accept in step with the table selection.
        table.getSelectionModel().addListSelectionListener(new DiscountSelectionListener2(this));
        loadTable();
        updateButtons();
        UtilI.showWindow(this);
    }
    
    /**
     * Accept needs a selected row. The add button is only ever disabled here, so without
     * permission 103 or 180 it stays off.
     */
    final void updateButtons()
    {
        acceptButton.setEnabled(table.getSelectedRow() != -1);
        if( ! (Permiso.ok(103) || Permiso.ok(180)))
            addButton.setEnabled(false);
    }
    
    private void loadTable()
    {
        // Active is the default; the initial radio state makes the first load use active items.
        int status = DocumentTypes.STATUS_ACTIVE;
        if(inactiveRadio.isSelected())
            status = DocumentTypes.STATUS_INACTIVE;
        else if(bothRadio.isSelected())
            status = DocumentTypes.STATUS_ALL;
        try
        {
            // If the fetch fails, rows keeps its previous contents and the table is not refilled,
            // so both stay aligned.
            rows = AppContext.CatalogService.getItems(AppContext.Session, 2, status);
        }catch(Exception exc)
        {
            UtilI.showError(this, exc);
            return;
        }
        reutil.Informe rd = new reutil.Informe(new String[] {
            "Descripción", "%", "$ s/IVA", "$ c/IVA", "Aplica a"
        });
        // Filtered items are removed from rows itself rather than only skipped, so each remaining
        // index matches its table row.
        for(int i=0;i < rows.size(); i++)
        {
            Product2 p = (Product2)rows.get(i);
            //filter rows by whether they have a percentage
            if(
                (hideZeroRate && p.percentage.compareTo(BigDecimal.ZERO) == 0) ||
                (hideNonZeroRate && p.percentage.compareTo(BigDecimal.ZERO) != 0))
            {
                // After a removal the next item shifts into index i, and i-- makes the loop look
                // at it. With [A 0%, B 5%] and hideZeroRate, A is removed, i goes to -1 and then
                // back to 0, and B is checked.
                rows.removeElementAt(i);
                i--;
                continue;
            }                
            Vector<Object> data = new Vector<Object>();
            data.add(p.description);
            // A percentage item fills the % column and blanks both amounts; a fixed-amount item
            // does the reverse.
            if(p.percentage.compareTo(BigDecimal.ZERO) != 0)
            {
                data.add(p.percentage);
                data.add("");
                data.add("");
            }else
            {
                data.add("");
                data.add(p.amountWithoutVat);
                data.add(p.amountWithVat);
            }
            // appliesTo 3 and 2 have their own labels, 0 has a combined label, and any other value
            // gets the remaining label.
            if(p.appliesTo == 3)
                data.add("Exento");
            else
                if(p.appliesTo == 2)
                    data.add("Neto");
                else
                    if(p.appliesTo == 0)
                        data.add("Neto y/o Exento");
                    else
                        data.add("Neto ó Exento");
            rd.agregarFila(data);
        }
        // One width per header column, five in all, summing to 100.
        int[] columns = new int[] {
            37, 10, 15, 15, 23
        };
        UtilI.fillTable(table, columns, rd);
    }

    private void initComponents() {
        filterGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        acceptButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        filterPanel = new javax.swing.JPanel();
        radioPanel = new javax.swing.JPanel();
        activeRadio = new javax.swing.JRadioButton();
        inactiveRadio = new javax.swing.JRadioButton();
        bothRadio = new javax.swing.JRadioButton();

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Descuento");
        addWindowListener(this);

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 387, -1, -1));

        // Starts empty; loadTable replaces the contents through fillTable.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        table.addKeyListener(this);
        table.addMouseListener(this);
        scrollPane.setViewportView(table);

        contentPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 477, 324));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        contentPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 387, -1, -1));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);
        contentPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 387, -1, -1));

        filterPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 1));

        radioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        filterGroup.add(activeRadio);
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);
        radioPanel.add(activeRadio);

        filterGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);
        radioPanel.add(inactiveRadio);

        filterGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);
        radioPanel.add(bothRadio);

        filterPanel.add(radioPanel);

        contentPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(207, 342, 297, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 513, 423));

        pack();
    }

    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == cancelButton)
            cancel(e);
        else
            if(e.getSource() == acceptButton)
                acceptSelection(e);
            else
                if(e.getSource() == addButton)
                    addNewDiscount(e);
    }

    /**
     * Switching radios fires a deselect for the old button and a select for the new one; each
     * handler checks isSelected, so the table is reloaded once.
     */
    public void itemStateChanged(ItemEvent e)
    {
        if(e.getSource() == activeRadio)
            onActiveSelected(e);
        else
            if(e.getSource() == inactiveRadio)
                onInactiveSelected(e);
            else
                if(e.getSource() == bothRadio)
                    onBothSelected(e);
    }

    public void keyPressed(KeyEvent keyevent)
    {
        if(keyevent.getSource() == table)
            acceptOnEnter(keyevent);
    }

    public void keyReleased(KeyEvent keyevent)
    {
    }

    public void keyTyped(KeyEvent keyevent)
    {
    }

    public void mouseClicked(MouseEvent e)
    {
        if(e.getSource() == table)
            acceptOnDoubleClick(e);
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

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
        if(e.getSource() == this)
            closeDialog(e);
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }

    private void acceptOnEnter(KeyEvent keyevent)
    {
        // Key code 10 is the Enter key.
        if(keyevent.getKeyCode() != 10)
            return;
        else
            confirmSelection();
    }

    private void acceptOnDoubleClick(MouseEvent mouseevent)
    {
        // The first click already selects the row, so the second click confirms that row.
        if(mouseevent.getClickCount() != 2)
            return;
        else
            confirmSelection();
    }

    private void onBothSelected(ItemEvent itemevent)
    {
        if(bothRadio.isSelected())
        {
            loadTable();
            updateButtons();
        }
    }

    private void onInactiveSelected(ItemEvent itemevent)
    {
        if(inactiveRadio.isSelected())
        {
            loadTable();
            updateButtons();
        }
    }

    private void onActiveSelected(ItemEvent itemevent)
    {
        if(activeRadio.isSelected())
        {
            loadTable();
            updateButtons();
        }
    }

    private void addNewDiscount(ActionEvent e)
    {
        ComponentSheet dlg = new ComponentSheet(this, true, -1, -1);
        // A null result means the new-item sheet was cancelled, so this dialog stays open.
        if(dlg.getResult() == null)
            return;
        selectedValue = dlg.getResult();
        setVisible(false);
        dispose();
    }

    private void acceptSelection(ActionEvent event)
    {
        confirmSelection();
    }

    private void cancel(ActionEvent e)
    {
        setVisible(false);
        dispose();
    }

    private void confirmSelection()
    {
        if(table.getSelectedRow() == -1)
            return;
        // Valid only because loadTable removed filtered items from rows as well.
        Object item = rows.get(table.getSelectedRow());
        try
        {
            // The full item is fetched again by id; on error the dialog stays open and the
            // selection is unchanged.
            selectedValue = AppContext.CatalogService.getItem(AppContext.Session,
                ((Product2)item).id);
        }catch(Exception exc)
        {
            UtilI.showError(this, exc);
            return;
        }
        setVisible(false);
        dispose();
    }

    /**
     * Returns null when the dialog was cancelled or closed without a choice.
     */
    public Object getSelection()
    {
        return selectedValue;
    }

    private void closeDialog(WindowEvent evt)                                 
    {
        setVisible(false);
        dispose();
    }

    private Object selectedValue;
    /**
     * Starts empty so that confirmSelection has a vector to index even when the first load fails.
     */
    private Vector rows = new Vector();
    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.ButtonGroup filterGroup;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JPanel radioPanel;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JRadioButton activeRadio;
    private javax.swing.JRadioButton bothRadio;
    private javax.swing.JRadioButton inactiveRadio;
    private javax.swing.JTable table;
}
