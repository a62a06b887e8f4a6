/*
 * Lets the user pick a payment condition from a filterable table or create a new one, and holds
 * the outcome in result, read through getResult. The constructor builds the widgets, attaches the
 * selection and search listeners, loads all conditions once through AppContext.DataAccess and
 * fills the table. filterTable then narrows that in-memory list against the search text without
 * querying again. Accepting a row fetches the full condition by its hidden id, and each successful
 * pick, cancel or close hides and disposes the dialog.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.PaymentCondition;
import facturacion.app.AppContext;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class PaymentTermSearchDialog
extends JDialog
implements ActionListener, KeyListener, MouseListener, WindowListener {

    public PaymentTermSearchDialog(JDialog jdialog, boolean flag)  {
        super(jdialog, flag);
        initComponents();
        table.getSelectionModel().addListSelectionListener(new PaymentTermSelectionListener(this));
        searchField.getDocument().addDocumentListener(new SearchDocumentListener(this));
        loadData();
        updateButtons();
        searchField.requestFocus();
        UtilI.showWindow(this);
    }

    /**
     * Aceptar is enabled only while a row is selected. Agregar Nueva is disabled without
     * Permiso.ok(413) and is never re-enabled here.
     */
    final void updateButtons()
    {
        acceptButton.setEnabled(table.getSelectedRow() != -1);
        if(!reutil.Permiso.ok(413))
            addNewButton.setEnabled(false);
    }

    /**
     * On a load failure, items becomes an empty Vector before filtering, so filterTable has a list
     * to iterate and the table shows no rows.
     */
    private void loadData() {
        try {
            items = AppContext.DataAccess.getPaymentConditions(AppContext.Session);
        } catch (Exception exception) {
            UtilI.showError(this, exception);
            items = new Vector();
            filterTable();
            return;
        }
        filterTable();
    }

    /**
     * Builds a fresh Informe with the two titles and keeps a condition when the search text, after
     * Util.formatear and Util.formatearMay, matches its description and day count joined by a
     * space. For example, a condition described as Neto with 30 days is tested against "Neto 30",
     * so days are searchable too. If reading the text fails, the previous table is left in place.
     */
    final void filterTable()  {
        String pattern;
        try {
            pattern=searchField.getDocument().getText(0, searchField.getDocument().getLength());
        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;
        }
        String s = Util.formatearMay(Util.formatear(pattern));
        String columns[] = {
            "Descripci\u00f3n", "D\u00edas plazo"
        };
        tableModel = new Informe(columns);
        for(int i = 0; i < items.size(); i++) {
            PaymentCondition termSearchInfo = (PaymentCondition)items.get(i);
            if(Util.matches(s, termSearchInfo.description + " " + termSearchInfo.days)) {
                Vector v = new Vector();
                v.add(termSearchInfo.description);
                v.add(Integer.valueOf(termSearchInfo.days));
                v.add(Integer.valueOf(termSearchInfo.id));
                tableModel.agregarFila(v);
            }
        }

        // the third column carries the condition id, looked up by name on selection
        tableModel.pasarAExtra(2, "id");
        // The widths 79 and 21 add up to 100 and apply to the description and days columns.
        int anchos[] = {
            79, 21
        };
        UtilI.fillTable(table, anchos, tableModel);
    }

    /**
     * Lays out the widgets at fixed coordinates inside a 387 by 423 panel. Close operation 2 is
     * WindowConstants.DISPOSE_ON_CLOSE, and windowClosing also routes to onClose.
     */
    private void initComponents()
    {
        contentPanel = new JPanel();
        cancelButton = new JButton();
        scrollPane = new JScrollPane();
        table = new JTable();
        acceptButton = new JButton();
        addNewButton = new JButton();
        searchLabel = new JLabel();
        searchField = new JTextField();
        listLabel = new JLabel();

        setDefaultCloseOperation(2);
        setTitle("Seleccione Condici\u00f3n de Pago");
        addWindowListener(this);
        getContentPane().setLayout(new AbsoluteLayout());

        contentPanel.setLayout(new AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        contentPanel.add(cancelButton, new AbsoluteConstraints(297, 387, -1, -1));

        table.setModel(new DefaultTableModel(
            new Object[][] {
                new Object[0], new Object[0], new Object[0], new Object[0]
            },
            new String[0]
        ));
        table.addKeyListener(this);
        table.addMouseListener(this);
        scrollPane.setViewportView(table);

        contentPanel.add(scrollPane, new AbsoluteConstraints(18, 72, 351, 306));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        contentPanel.add(acceptButton, new AbsoluteConstraints(216, 387, -1, -1));

        addNewButton.setText("Agregar Nueva");
        addNewButton.addActionListener(this);

        contentPanel.add(addNewButton, new AbsoluteConstraints(18, 387, -1, -1));

        searchLabel.setText("Busque por descripci\u00f3n o n\u00b0 de d\u00edas");
        contentPanel.add(searchLabel, new AbsoluteConstraints(18, 9, -1, -1));

        searchField.addKeyListener(this);
        contentPanel.add(searchField, new AbsoluteConstraints(18, 27, 108, -1));

        listLabel.setText("o seleccione de la lista:");
        contentPanel.add(listLabel, new AbsoluteConstraints(18, 54, -1, -1));

        getContentPane().add(contentPanel, new AbsoluteConstraints(0, 0, 387, 423));

        pack();
    }


    /**
     * The search field gets only a key listener here, so its Enter key does not reach this method.
     */
    public void actionPerformed(ActionEvent actionevent)  {
        if(actionevent.getSource() == cancelButton)
            onCancel(actionevent);
        else
        if(actionevent.getSource() == acceptButton)
            onAccept(actionevent);
        else
        if(actionevent.getSource() == addNewButton)
            onAddNew(actionevent);
    }

    /**
     * Enter in the table accepts the selected row; Down in the search field moves the selection
     * into the table.
     */
    public void keyPressed(KeyEvent keyevent)  {
        if(keyevent.getSource() == table)
            onEnterKey(keyevent);
        else
        if(keyevent.getSource() == searchField)
            onArrowDown(keyevent);
    }

    public void keyReleased(KeyEvent keyevent)  {
    }

    public void keyTyped(KeyEvent keyevent)  {
    }

    public void mouseClicked(MouseEvent mouseevent)  {
        if(mouseevent.getSource() == table)
            onDoubleClick(mouseevent);
    }

    public void mouseEntered(MouseEvent mouseevent)  {
    }

    public void mouseExited(MouseEvent mouseevent)  {
    }

    public void mousePressed(MouseEvent mouseevent)  {
    }

    public void mouseReleased(MouseEvent mouseevent)  {
    }

    public void windowActivated(WindowEvent windowevent)  {
    }

    public void windowClosed(WindowEvent windowevent)  {
    }

    public void windowClosing(WindowEvent windowevent)  {
        if(windowevent.getSource() == this)
            onClose(windowevent);
    }

    public void windowDeactivated(WindowEvent windowevent)  {
    }

    public void windowDeiconified(WindowEvent windowevent)  {
    }

    public void windowIconified(WindowEvent windowevent)  {
    }

    public void windowOpened(WindowEvent windowevent)  {
    }

    /**
     * Key code 10 is VK_ENTER; the check for a selected row is left to acceptSelection.
     */
    private void onEnterKey(KeyEvent keyevent)  {
        if(keyevent.getKeyCode() != 10)
            return;
        else
        {
            acceptSelection();
            return;
        }
    }

    /**
     * Any double click on the table tries to accept; with no row selected, acceptSelection does
     * nothing.
     */
    private void onDoubleClick(MouseEvent mouseevent)  {
        if(mouseevent.getClickCount() != 2)
            return;
        else
        {
            acceptSelection();
            return;
        }
    }

    /**
     * The new-condition dialog's result is read right after construction. Only a non-null result
     * becomes this dialog's result and closes it.
     */
    private void onAddNew(ActionEvent actionevent)  {
        PaymentTermDialog paymenttermdialog = new PaymentTermDialog(this, true, -1, true);
        if(paymenttermdialog.getResult() == null) {
            return;
        } else {
            result = paymenttermdialog.getResult();
            setVisible(false);
            dispose();
            return;
        }
    }

    private void onAccept(ActionEvent actionevent)  {
        acceptSelection();
    }

    private void onCancel(ActionEvent actionevent)  {
        setVisible(false);
        dispose();
    }

    /**
     * Returns without effect when no row is selected. The id comes from the hidden "id" extra at
     * the same row index, and the stored result is the PaymentCondition fetched again through
     * DataAccess. If that fetch fails, the error is shown and the dialog stays open.
     */
    private void acceptSelection()  {
        int i = table.getSelectedRow();
        if(i == -1)
            return;
        int j = tableModel.getExtraInt(i, "id");
        try {
            result = AppContext.DataAccess.getPaymentCondition(AppContext.Session,j);
        } catch (Exception exception) {
            UtilI.showError(this, exception);
            return;
        }
        setVisible(false);
        dispose();
    }

    public Object getResult() {
        return result;
    }

    private void onClose(WindowEvent windowevent)  {
        setVisible(false);
        dispose();
    }

    /**
     * Key code 40 is VK_DOWN. With no selection, the first row is selected if any exist; otherwise
     * the selection advances one row and stays on the last. For example, with 5 rows and row 4
     * selected, row 4 stays selected. Focus moves to the table in either case.
     */
    private void onArrowDown(KeyEvent keyevent)  {
        if(keyevent.getKeyCode() == 40) {
            int i = table.getSelectedRow();
            if(i == -1) {
                if(tableModel.size() > 0)
                    table.setRowSelectionInterval(0, 0);
            } else
            if(i < tableModel.size() - 1)
                table.setRowSelectionInterval(i + 1, i + 1);
            table.requestFocus();
        }
    }

    /**
     * PaymentCondition entries from the single load in the constructor; filterTable only reads
     * this list.
     */
    private Vector items;
    /**
     * Null until a row is accepted or a new condition is created; cancel and close leave it null.
     */
    private Object result;
    private Informe tableModel;
    private JButton acceptButton;
    private JButton addNewButton;
    private JButton cancelButton;
    private JLabel searchLabel;
    private JLabel listLabel;
    private JPanel contentPanel;
    private JScrollPane scrollPane;
    private JTable table;
    private JTextField searchField;
}
