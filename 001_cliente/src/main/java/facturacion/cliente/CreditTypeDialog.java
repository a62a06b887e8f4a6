/*
 * Lets the user pick a credit type from a list loaded through AppContext.CatalogService and
 * filtered by the Activos, Inactivos and Ambos radio buttons. The constructor builds the widgets,
 * loads the active entries, sets the Aceptar state and hands the dialog to UtilI.showWindow. The
 * dialog is its own listener for every event interface, and each callback checks the event source
 * before routing to a private handler. Aceptar, Enter and a double click all put the list row in
 * selected and call acceptSelection, which swaps it for the record from findCreditType and closes.
 * Agregar Nuevo instead takes the result of a BankAccountTypeDialog, and callers read the outcome
 * through getSelected.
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

import facturacion.app.AppContext;
import facturacion.ent.BankAccountTypeRecord;
import facturacion.ent.DocumentTypes;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilI;

public class CreditTypeDialog extends JDialog implements ActionListener, ItemListener, KeyListener, MouseListener, WindowListener, ListSelectionListener {
    /**
     * Starts null. It holds the chosen list row while acceptSelection runs, and afterwards the
     * record from findCreditType or the result of the new-entry dialog.
     */
    private Object selected;
    private JButton acceptButton;
    private JButton newButton;
    private JButton cancelButton;
    private ButtonGroup typeGroup;
    private JPanel panel;
    private JScrollPane scrollPane;
    private JList list;
    private JPanel radioPanel;
    private JPanel filterPanel;
    private JRadioButton activeRadio;
    private JRadioButton bothRadio;
    private JRadioButton inactiveRadio;

    public CreditTypeDialog(JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Must run after initComponents because it reads the radio buttons and fills list.
        // activeRadio is already selected by then, so the first load asks for
        // DocumentTypes.ACTIVE.
        loadItems();
        updateAcceptButton();
        UtilI.showWindow (this);
    }

    /**
     * Aceptar is enabled only while a row is selected. It is called after each reload and each
     * selection change.
     */
    private void updateAcceptButton() {
        acceptButton.setEnabled (list.getSelectedIndex () != -1);
    }

    private void loadItems() {
        int  state;
        Vector items;

        // Falls back to ACTIVE when neither of the other two radios is selected. The ButtonGroup
        // keeps at most one radio on.
        state = DocumentTypes.ACTIVE;
        if (inactiveRadio.isSelected ()) {
            state = DocumentTypes.INACTIVE;
        } else if (bothRadio.isSelected ()) {
            state = DocumentTypes.BOTH;
        }

        try {
            items = AppContext.CatalogService.listCreditTypes (AppContext.Session, state);
        } catch (Exception ex) {
            // On failure the error is shown and list keeps its previous rows and selection, so the
            // updateAcceptButton call that follows still matches what is on screen.
            UtilI.showError (this, ex);
            return;
        }

        // setListData installs a new model, which clears any selection. The updateAcceptButton
        // call after loadItems then disables Aceptar until the user picks again.
        list.setListData (items);
    }

    private void initComponents() {
        typeGroup = new ButtonGroup();
        panel = new JPanel();
        cancelButton = new JButton();
        scrollPane = new JScrollPane();
        list = new JList();
        acceptButton = new JButton();
        filterPanel = new JPanel();
        radioPanel = new JPanel();
        activeRadio = new JRadioButton();
        inactiveRadio = new JRadioButton();
        bothRadio = new JRadioButton();
        newButton = new JButton();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Tipo de Abono en Cuenta");
        addWindowListener(this);
        // AbsoluteLayout places each child at a fixed x, y, width and height; a width or height of
        // -1 means the component's preferred size.
        getContentPane().setLayout(new AbsoluteLayout());
        panel.setLayout(new AbsoluteLayout());
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        panel.add(cancelButton, new AbsoluteConstraints(243, 387, -1, -1));
        list.addKeyListener(this);
        list.addListSelectionListener(this);
        list.addMouseListener(this);
        scrollPane.setViewportView(list);
        // The list area runs from y 18 to y 342 (18 + 324), and the filter row below is placed at
        // y 342 so it sits directly under it.
        panel.add(scrollPane, new AbsoluteConstraints(18, 18, 300, 324));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        panel.add(acceptButton, new AbsoluteConstraints(162, 387, -1, -1));
        filterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 1));
        radioPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));
        typeGroup.add(activeRadio);
        // This radio is selected before its item listener is attached two lines down, so no reload
        // fires during construction; the constructor loads explicitly instead.
        activeRadio.setSelected(true);
        activeRadio.setText("Activos");
        activeRadio.addItemListener(this);
        radioPanel.add(activeRadio);
        typeGroup.add(inactiveRadio);
        inactiveRadio.setText("Inactivos");
        inactiveRadio.addItemListener(this);
        radioPanel.add(inactiveRadio);
        typeGroup.add(bothRadio);
        bothRadio.setText("Ambos");
        bothRadio.addItemListener(this);
        radioPanel.add(bothRadio);
        filterPanel.add(radioPanel);
        panel.add(filterPanel, new AbsoluteConstraints(27, 342, 297, -1));
        newButton.setText("Agregar Nuevo");
        newButton.addActionListener(this);
        panel.add(newButton, new AbsoluteConstraints(18, 387, -1, -1));
        getContentPane().add(panel, new AbsoluteConstraints(0, 0, 340, 423));
        pack();
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == cancelButton) {
            handleCancel(event);
        } else if (event.getSource() == acceptButton) {
            handleAccept(event);
        } else if (event.getSource() == newButton) {
            openNewDialog(event);
        }
    }

    /**
     * An ItemListener gets one event for the radio losing selection and one for the radio gaining
     * it. The isSelected guard in each handler makes a switch reload only once, for the new
     * choice.
     */
    public void itemStateChanged(ItemEvent event) {
        if (event.getSource() == activeRadio) {
            onActiveSelected(event);
        } else if (event.getSource() == inactiveRadio) {
            onInactiveSelected(event);
        } else if (event.getSource() == bothRadio) {
            onBothSelected(event);
        }
    }

    public void keyPressed(KeyEvent event) {
        if (event.getSource() == list) {
            handleKeyAccept(event);
        }
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }

    public void mouseClicked(MouseEvent event) {
        if (event.getSource() == list) {
            handleMouseAccept(event);
        }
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
        if (event.getSource() == this) {
            handleWindowClose(event);
        }
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }

    public void valueChanged(ListSelectionEvent event) {
        if (event.getSource() == list) {
            handleSelectionChanged(event);
        }
    }

    private void openNewDialog(ActionEvent event) {
        BankAccountTypeDialog  dialog;

        // getResult is read as soon as the constructor returns. A null result leaves this dialog
        // open with nothing changed.
        dialog = new BankAccountTypeDialog (this, true, -1, true);
        if (dialog.getResult () == null) {
            return;
        }
        // The new dialog's result is stored as it is, without the findCreditType lookup that
        // acceptSelection does for list rows.
        selected = dialog.getResult ();

        setVisible (false);
        dispose ();
    }

    /**
     * For example, switching from Activos to Ambos sends a deselect event for activeRadio, which
     * does nothing, and a select event for bothRadio, which reloads with DocumentTypes.BOTH.
     */
    private void onBothSelected(ItemEvent event) {
        if (bothRadio.isSelected ()) {
            loadItems ();
            updateAcceptButton ();
        }
    }

    private void onInactiveSelected(ItemEvent event) {
        if (inactiveRadio.isSelected ()) {
            loadItems ();
            updateAcceptButton ();
        }
    }

    private void onActiveSelected(ItemEvent event) {
        if (activeRadio.isSelected ()) {
            loadItems ();
            updateAcceptButton ();
        }
    }

    private void handleKeyAccept(KeyEvent event) {
        // Enter accepts only when a row is selected; otherwise the key press has no effect here.
        if ((event.getKeyCode () == KeyEvent.VK_ENTER) && (list.getSelectedValue () != null)) {
            selected = list.getSelectedValue ();
            acceptSelection ();
            return;
        }
    }

    /**
     * Casts the stored row to BankAccountTypeRecord and replaces selected with the full record
     * fetched by its id. A failed cast or lookup is shown as an error, and the dialog stays open
     * so the user can retry or cancel.
     */
    private void acceptSelection() {
        BankAccountTypeRecord  rec;

        try {
            rec = (BankAccountTypeRecord)selected;
            selected = AppContext.CatalogService.findCreditType (AppContext.Session, rec.id);
        } catch (Exception ex) {
            UtilI.showError (this, ex);
            return;
        }

        setVisible (false);
        dispose ();
    }

    private void handleSelectionChanged(ListSelectionEvent event) {
        updateAcceptButton ();

        // Scrolls the selected row into view, which matters when the keyboard moves the selection
        // past the visible part of the list.
        if (list.getSelectedIndex () != -1) {
            list.ensureIndexIsVisible (list.getSelectedIndex ());
        }
    }

    private void handleAccept(ActionEvent event) {
        if (list.getSelectedIndex () == -1) {
            return;
        }

        selected = list.getSelectedValue ();
        acceptSelection ();
    }

    private void handleMouseAccept(MouseEvent event) {
        // A click with no selected row does nothing. A single click on a row only changes the
        // selection, which valueChanged handles, and the second click of a double click accepts.
        if (list.getSelectedIndex () == -1) {
            return;
        }

        if (event.getClickCount () == 2) {
            selected = list.getSelectedValue ();
            acceptSelection ();
        }
    }

    /**
     * Closes without assigning selected.
     */
    private void handleCancel(ActionEvent event) {
        setVisible (false);
        dispose ();
    }


    /**
     * Called by the caller after the dialog has closed. It returns null if no accept path ever
     * assigned a value.
     */
    public Object getSelected() {
        return selected;
    }

    /**
     * Closing from the window frame behaves the same as Cancelar.
     */
    private void handleWindowClose(WindowEvent event) {
        setVisible (false);
        dispose ();
    }
}
