/*
 * Lets the user pick a product of type Product2.TYPE_CRANE_EXPENSE from a list that radio buttons
 * filter to active, inactive or both, and each radio change reloads the list through
 * DataAccess.listProducts. Enter, Aceptar, a double-click and Agregar Nuevo (via
 * MovementDetailDialog) all store a Product2 in selectedValue and call confirmSelection.
 * confirmSelection reloads the product by id and disposes the dialog only if that succeeds. A
 * failed reload leaves the dialog open with the unreloaded value still stored. Cancelar and the
 * window close box clear that value, so getSelectedValue is non-null only after confirmSelection
 * succeeds.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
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
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import reutil.UtilI;

public class CraneExpenseSelectDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener, ListSelectionListener {

    /**
     * Holds the last successful listProducts result and is only passed on to the list.
     */
    private Vector items = new Vector();

    /**
     * After a failed reload this may hold an unreloaded entry while the dialog stays open; cancel
     * and close clear it.
     */
    private Object selectedValue;

    public CraneExpenseSelectDialog(JDialog owner, boolean modal) {
        super(owner, modal);

        initComponents();
        // initComponents must run first because it creates the widgets and selects Activos, so the
        // first load uses ACTIVE.
        loadItems();
        updateButtons();

        UtilI.showWindow(this);
    }

    private void updateButtons() {
        acceptButton.setEnabled(itemList.getSelectedIndex() != -1);

        // When the check on 103 fails, Agregar Nuevo is disabled, and nothing in this class
        // enables it again.
        if (!reutil.Permiso.ok(103)) {
            addButton.setEnabled(false);
        }
    }

    private void loadItems() {
        // ACTIVE is the fallback, so only the Inactivos and Ambos radios need testing.
        int statusFilter = DocumentTypes.ACTIVE;
        if (inactiveRadio.isSelected()) {
            statusFilter = DocumentTypes.INACTIVE;
        } else if (bothRadio.isSelected()) {
            statusFilter = DocumentTypes.BOTH;
        }

        try {
            items = facturacion.app.AppContext.DataAccess.listProducts(facturacion.app.AppContext.Session, Product2.TYPE_CRANE_EXPENSE, statusFilter);
        } catch (Exception e) {
            // A failed load skips setListData, so the list keeps its previous rows.
            UtilI.showError(this, e);
            return;
        }

        // setListData replaces the model and clears the selection, so Aceptar must be refreshed
        // afterwards, as each radio handler does with updateButtons.
        itemList.setListData(items);
    }

    private void initComponents() {
        statusGroup = new ButtonGroup();
        mainPanel = new JPanel();
        cancelButton = new JButton();
        listScrollPane = new JScrollPane();
        itemList = new JList<Object>();
        acceptButton = new JButton();
        addButton = new JButton();
        filterPanel = new JPanel();
        radioPanel = new JPanel();
        activeRadio = new JRadioButton();
        inactiveRadio = new JRadioButton();
        bothRadio = new JRadioButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Gasto de Grúa");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(243, 279, -1, -1));

        itemList.addKeyListener(this);
        itemList.addListSelectionListener(this);
        itemList.addMouseListener(this);
        listScrollPane.setViewportView(itemList);

        mainPanel.add(listScrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, 300, 216));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(162, 279, -1, -1));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);
        mainPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 279, -1, -1));

        filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));

        radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

        statusGroup.add(activeRadio);
        // Exactly one radio in statusGroup is selected at any time, starting with Activos.
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);
        radioPanel.add(activeRadio);

        statusGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);
        radioPanel.add(inactiveRadio);

        statusGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);
        radioPanel.add(bothRadio);

        filterPanel.add(radioPanel);

        mainPanel.add(filterPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 234, 297, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 340, 315));

        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelButton) {
            cancel(e);
        } else if (e.getSource() == acceptButton) {
            acceptSelection(e);
        } else if (e.getSource() == addButton) {
            addNew(e);
        }
    }

    /**
     * A switch such as Inactivos to Ambos sends a deselect event for inactiveRadio and a select
     * event for bothRadio. Each handler returns unless its own radio is selected, so the list
     * reloads once.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == activeRadio) {
            onActiveSelected(e);
        } else if (e.getSource() == inactiveRadio) {
            onInactiveSelected(e);
        } else if (e.getSource() == bothRadio) {
            onBothSelected(e);
        }
    }

    public void keyPressed(KeyEvent e) {
        if (e.getSource() == itemList) {
            onEnterKey(e);
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getSource() == itemList) {
            onDoubleClick(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        if (e.getSource() == this) {
            close(e);
        }
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == itemList) {
            onSelectionChanged(e);
        }
    }

    private void onBothSelected(ItemEvent e) {
        if (!bothRadio.isSelected()) {
            return;
        }

        loadItems();
        updateButtons();
    }

    private void onInactiveSelected(ItemEvent e) {
        if (!inactiveRadio.isSelected()) {
            return;
        }

        loadItems();
        updateButtons();
    }

    private void onActiveSelected(ItemEvent e) {
        if (!activeRadio.isSelected()) {
            return;
        }

        loadItems();
        updateButtons();
    }

    private void onEnterKey(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_ENTER) {
            return;
        }

        // With no selected row, Enter does nothing.
        if (itemList.getSelectedValue() == null) {
            return;
        }

        selectedValue = itemList.getSelectedValue();

        confirmSelection();
    }

    // Reloads the chosen entry by its id before closing the dialog.
    private void confirmSelection() {
        try {
            // The cast and the id read apply to list rows and to MovementDetailDialog's result
            // alike, so both have to be Product2 instances.
            selectedValue = facturacion.app.AppContext.DataAccess.loadProduct(facturacion.app.AppContext.Session, ((Product2)selectedValue).id);
        } catch (Exception ex) {
            // selectedValue is not cleared here. It keeps the unreloaded entry until another pick,
            // Cancelar or the close box replaces or clears it.
            UtilI.showError(this, ex);
            return;
        }

        setVisible(false);
        dispose();
    }

    private void addNew(ActionEvent e) {
        // A newly created entry is reloaded by id like a picked one, with its amount and tax.
        MovementDetailDialog dialog = new MovementDetailDialog(this, true, -1, -1, true);
        // A null result means nothing was created, and this dialog stays open with the list as it
        // was.
        if (dialog.getResult() == null) {
            return;
        }

        selectedValue = dialog.getResult();
        confirmSelection();
    }

    private void onSelectionChanged(ListSelectionEvent e) {
        // updateButtons also reapplies the permission check on every selection change.
        updateButtons();

        // When a reload has cleared the selection, there is no row to scroll to.
        if (itemList.getSelectedIndex() == -1) {
            return;
        }

        itemList.ensureIndexIsVisible(itemList.getSelectedIndex());
    }

    private void acceptSelection(ActionEvent e) {
        if (itemList.getSelectedIndex() == -1) {
            return;
        }

        selectedValue = itemList.getSelectedValue();

        confirmSelection();
    }

    private void onDoubleClick(MouseEvent e) {
        if (itemList.getSelectedIndex() == -1) {
            return;
        }

        // Single clicks are ignored; only a click count of 2 on a selected row picks it.
        if (e.getClickCount() != 2) {
            return;
        }

        selectedValue = itemList.getSelectedValue();
        confirmSelection();
    }

    private void cancel(ActionEvent e) {
        // This clear is needed because a failed confirmSelection can leave an unreloaded entry
        // here. Without it, the caller could receive a product that never passed the reload.
        selectedValue = null;
        setVisible(false);
        dispose();
    }

    private JButton acceptButton;

    private JButton addButton;

    private JButton cancelButton;

    private ButtonGroup statusGroup;

    private JPanel mainPanel;

    private JScrollPane listScrollPane;

    /**
     * Raw JList of listProducts results; confirmSelection casts the chosen entry to Product2.
     */
    private JList itemList;

    private JRadioButton inactiveRadio;

    private JRadioButton activeRadio;

    private JPanel radioPanel;

    private JPanel filterPanel;

    private JRadioButton bothRadio;

    /**
     * Returns null after Cancelar or closing the window; otherwise it returns the product reloaded
     * by confirmSelection.
     */
    public Product2 getSelectedValue() {
        return (Product2)selectedValue;
    }

    private void close(WindowEvent e) {
        // The window close box performs the same reset as Cancelar, so a value left by a failed
        // reload is never returned.
        selectedValue = null;
        setVisible(false);
        dispose();
    }

}
