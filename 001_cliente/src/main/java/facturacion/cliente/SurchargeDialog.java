/*
 * Lets the user choose a surcharge from the catalog, or create a new one, and returns it through
 * getResult. The table is loaded from CatalogService.getItems, filtered by the Active, Inactive or
 * Both radio buttons. Its rows follow the order of the surcharges Vector, so a selected row index
 * picks the matching Product2. Accepting by button, Enter or double-click fetches the full item
 * again with getItem before closing, while Add New takes the result from SurchargeDialog3 instead.
 * Cancelling or closing the window leaves the result null.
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
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import facturacion.app.AppContext;
import facturacion.ent.Product2;
import facturacion.ent.DocumentTypes;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

public class SurchargeDialog extends JDialog
implements ActionListener, ItemListener, KeyListener,
    MouseListener, WindowListener {
    // nullable
    private Object result;

    /**
     * Product2 entries in table order. The list starts empty and is replaced only when getItems
     * succeeds, so after a failed load the old list and the old table remain.
     */
    private Vector surcharges = new Vector();

    public SurchargeDialog(JDialog owner, boolean isModalFlag) {
        super(owner, isModalFlag);
        initComponents();
        surchargeTable.getSelectionModel().addListSelectionListener(
            new SurchargeSelectionListener(this));
        loadSurcharges();
        updateButtonStates();
        UtilI.showWindow(this); // center dialog
    }

    /**
     * Accept follows whether a row is selected. Add New is disabled when neither Permiso.ok check
     * passes, and nothing in this class enables it again.
     */
    final void updateButtonStates() {
        acceptButton.setEnabled(surchargeTable.getSelectedRow() != -1);

        if (!Permiso.ok(103) &&
            !Permiso.ok(180)) {
            addNewButton.setEnabled(false);
        }
    }

    /**
     * Picks the filter from the radios, falling back to active items when neither Inactive nor
     * Both is checked, then rebuilds every row.
     */
    private void loadSurcharges() {
        int showType = DocumentTypes.SHOW_ACTIVE;

        if (inactiveRadio.isSelected()) {
            showType = DocumentTypes.SHOW_INACTIVE;
        }
        else if (bothRadio.isSelected()) {
            showType = DocumentTypes.SHOW_BOTH;
        }

        try {
            surcharges = AppContext.CatalogService.getItems(
                AppContext.Session,
                1, // surcharges
                showType);
        }
        catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        String[] colNames = new String[] { "Descripción",
            "%", "$ s/IVA", "$ c/IVA", "Aplica a"
        };
        Informe report = new Informe(colNames);
        for (int i = 0; i < surcharges.size(); i++) {
            Product2 product = (Product2)surcharges.get(i);
            Vector row = new Vector();
            row.add(product.description);
            // A row shows either a percentage or fixed amounts. compareTo treats 0.00 as zero.
            // Example: percentage 5 gives [description, 5, "", "", ...]. Percentage 0 with net 100
            // and gross 110 gives [description, "", 100, 110, ...].
            if (product.percentage.compareTo(BigDecimal.ZERO) != 0) {
                row.add(product.percentage);
                row.add("");
                row.add("");
            }
            else {
                row.add("");
                row.add(product.netAmount);
                row.add(product.grossAmount);
            }

            // appliesTo 3, 2 and 0 each have their own label; every other value, including
            // negative ones, gets the last label.
            if (product.appliesTo == 3) {
                row.add("Exento");
            }
            else if (product.appliesTo == 2) {
                row.add("Neto");
            }
            else if (product.appliesTo == 0) {
                row.add("Neto y/o Exento");
            }
            else {
                row.add("Neto ó Exento");
            }
            report.agregarFila(row);
        }
        // Widths for the five columns named above, from left to right.
        int[] columnWidths = new int[] {37, 10, 15, 15, 23};
        UtilI.fillTable(surchargeTable, columnWidths, report);
    }

    private void initComponents()
    {
        statusGroup = new ButtonGroup();
        mainPanel = new JPanel();
        cancelButton = new JButton();
        tableScroll = new JScrollPane();
        surchargeTable = new JTable();
        acceptButton = new JButton();
        addNewButton = new JButton();
        filterPanel = new JPanel();
        radioPanel = new JPanel();
        activeRadio = new JRadioButton();
        inactiveRadio = new JRadioButton();
        bothRadio = new JRadioButton();

        getContentPane().setLayout(new AbsoluteLayout());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Recargo");
        addWindowListener(this);
        mainPanel.setLayout(new AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new AbsoluteConstraints(423, 387, -1, -1));

        surchargeTable.setModel(new DefaultTableModel(
            new Object [][] {

        },
        new String [] {

    }
        ));
        // The key and mouse listeners sit on the table itself, so pressing Enter or
        // double-clicking a row accepts that row.
        surchargeTable.addKeyListener(this);
        surchargeTable.addMouseListener(this);
        tableScroll.setViewportView(surchargeTable);

        mainPanel.add(tableScroll, new AbsoluteConstraints(18, 18, 477, 324));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new AbsoluteConstraints(342, 387, -1, -1));

        addNewButton.setText("Agregar Nuevo");
        addNewButton.addActionListener(this);
        mainPanel.add(addNewButton, new AbsoluteConstraints(18, 387, -1, -1));

        filterPanel.setLayout(new FlowLayout(2, 5, 1));

        radioPanel.setLayout(new FlowLayout(1, 5, 1));

        statusGroup.add(activeRadio);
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

        mainPanel.add(filterPanel, new AbsoluteConstraints(207, 342, 297, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 513, 423));

        pack();
    }

public void actionPerformed(ActionEvent e)
{
    if (e.getSource() == cancelButton)
    {
        onCancel(e);
    }
    else if (e.getSource() == acceptButton)
    {
        onAccept(e);
    }
    else if (e.getSource() == addNewButton)
    {
        addNew(e);
    }
}

/**
 * A radio switch fires events both for the button being unchecked and for the one being checked.
 * Each handler reloads only when its own button is selected, so the list loads once per switch.
 */
public void itemStateChanged(ItemEvent e)
{
    if (e.getSource() == activeRadio)
    {
        onActiveSelected(e);
    }
    else if (e.getSource() == inactiveRadio)
    {
        onInactiveSelected(e);
    }
    else if (e.getSource() == bothRadio)
    {
        onBothSelected(e);
    }
}

/**
 * Every key press on the table arrives here; onEnterKey ignores every key except Enter.
 */
public void keyPressed(KeyEvent e)
{
    if (e.getSource() == surchargeTable)
    {
        onEnterKey(e);
    }
}

public void keyReleased(KeyEvent e)
{
}

public void keyTyped(KeyEvent e)
{
}

public void mouseClicked(MouseEvent e)
{
    if (e.getSource() == surchargeTable)
    {
        onDoubleClick(e);
    }
}

public void mouseEntered(MouseEvent e)
{
}

public void mouseExited(MouseEvent e)
{
}

public void mousePressed(MouseEvent e)
{
}

public void mouseReleased(MouseEvent e)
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
    if (e.getSource() == SurchargeDialog.this)
    {
        onWindowClosing(e);
    }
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

private void onEnterKey(KeyEvent e)
{
    final int eventKey = e.getKeyCode();
    if (eventKey != KeyEvent.VK_ENTER)
    {
        return;
    }

    // Aceptar
    acceptSelection();
}

/**
 * Only a click count of exactly two accepts; single and triple clicks are ignored.
 */
private void onDoubleClick(MouseEvent e)
{
    final int clickCount = e.getClickCount();
    if (clickCount != 2)
    {
        return;
    }

    // aceptar
    acceptSelection();
}

private void onBothSelected(ItemEvent e)
{
    if (bothRadio.isSelected())
    {
        loadSurcharges();
        updateButtonStates();
    }
}

private void onInactiveSelected(ItemEvent e)
{
    if (inactiveRadio.isSelected())
    {
        loadSurcharges();
        updateButtonStates();
    }
}

private void onActiveSelected(ItemEvent e)
{
    if (activeRadio.isSelected())
    {
        loadSurcharges();
        updateButtonStates();
    }
}

/**
 * Opens SurchargeDialog3 to create a surcharge. Its result, when not null, becomes this dialog's
 * result directly, without the getItem reload used for rows picked in the table.
 */
private void addNew(ActionEvent e)
{
    SurchargeDialog3 d = new SurchargeDialog3(this, true, -1, -1);
    if (d.getResult() == null)
    {
        // accion cancelada
        return;
    }

    result = d.getResult();
    setVisible(false);
    dispose();
}

private void onAccept(ActionEvent e)
{
    acceptSelection();
}

private void onCancel(ActionEvent e)
{
    setVisible(false);
    dispose();
}

/**
 * Does nothing without a selected row. The row index picks from surcharges, which matches the
 * table because loadSurcharges adds rows in Vector order. The item is fetched again by id, and
 * result is set only if that succeeds; on failure the error is shown and the dialog stays open.
 */
private void acceptSelection()
{
    if (surchargeTable.getSelectedRow() == -1)
    {
        return;
    }

    Object found = surcharges.get(surchargeTable.getSelectedRow());
    try
    {
        result = AppContext.CatalogService.getItem(
            AppContext.Session, ((Product2)found).id);
    }
    catch (Exception ex)
    {
        UtilI.showError(this, ex);
        return;
    }

    setVisible(false);
    dispose();
}

/**
 * Null after Cancel or a window close; otherwise the item returned by getItem or by
 * SurchargeDialog3.
 */
public Object getResult()
{

    return result;
}

private void onWindowClosing(WindowEvent e)
{
    setVisible(false);
    dispose();
}

    private ButtonGroup statusGroup;
    private JButton acceptButton;
    private JButton addNewButton;
    private JButton cancelButton;
    private JPanel mainPanel;
    private JScrollPane tableScroll;
    private JPanel radioPanel;
    private JPanel filterPanel;
    private JRadioButton activeRadio;
    private JRadioButton bothRadio;
    private JRadioButton inactiveRadio;
    private JTable surchargeTable;
}
