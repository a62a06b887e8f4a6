/*
 * Shows the last purchase prices of one item from one supplier and lets the user take the price
 * and amount of a row. The constructor stores the item and supplier ids, builds the widgets, asks
 * the data access service for the last 10 records and shows the window. Accept is enabled only by
 * mouse clicks that leave a row selected. Accept or a double-click copies columns 5 and 6 of the
 * selected row into the fields that getSelectedPrice and getSelectedAmount return, then closes the
 * dialog.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.app.AppContext;
import reutil.Informe;
import reutil.UtilI;

public class PriceSelectionDialog2 extends JDialog implements ActionListener, MouseListener, WindowListener {

    /**
     * Both results stay null when the dialog is cancelled or closed without a pick.
     */
    private BigDecimal selectedPrice = null;
    private BigDecimal selectedAmount = null;
    private int itemId;
    private int supplierId;
    /**
     * Rows exactly as the service returned them; priceTable row indices index straight into it
     * because no filtering is done.
     */
    private Informe priceRecords;
    private JButton acceptButton;
    private JButton cancelButton;
    private JLabel infoLabel;
    private JPanel mainPanel;
    private JScrollPane tableScroll;
    private JTable priceTable;
    
    public PriceSelectionDialog2(JDialog parent, boolean modal, int itemId, int supplierId) {
        super(parent, modal);
        this.itemId = itemId;
        this.supplierId = supplierId;

        initComponents();
        loadPrices();
        updateAcceptEnabled();
        
        UtilI.showWindow(this);
    }
    
    private void updateAcceptEnabled() {
        acceptButton.setEnabled(priceTable.getSelectedRow() != -1);
    }
    
    private void loadPrices() {
        try {
            // The 10 passed here is the count the label text names; on failure the error is shown
            // and the table stays empty.
            this.priceRecords = AppContext.DataAccess.getLastPurchasePrices(AppContext.Session, 10, this.itemId, this.supplierId);
        }
        catch (Exception e) {
            UtilI.showError(this, e);
            return;
        }

        // Seven widths, one per column of the records; selectRow later reads columns 5 and 6 by
        // index.
        int[] columns = {
            11, 10, 11,
            11, 37, 11,
            9
        };
        UtilI.fillTable(priceTable, columns, priceRecords);
    }
    
    private void initComponents() {
        mainPanel = new JPanel();
        cancelButton = new JButton();
        tableScroll = new JScrollPane();
        priceTable = new JTable();
        acceptButton = new JButton();
        infoLabel = new JLabel();

        getContentPane().setLayout(new AbsoluteLayout());

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Selección de Precio");
        addWindowListener(this);
        mainPanel.setLayout(new AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        mainPanel.add(cancelButton, new AbsoluteConstraints(378, 198, -1, -1));

        priceTable.setModel(new DefaultTableModel(new Object[][]{
        },
                new String[]{}));
        // Only a mouse listener is attached to the table, so the Accept state is refreshed from
        // onMouseClick rather than from a selection listener.
        priceTable.addMouseListener(this);
        tableScroll.setViewportView(priceTable);

        mainPanel.add(tableScroll, new AbsoluteConstraints(18, 36, 680, 153));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        mainPanel.add(acceptButton, new AbsoluteConstraints(297, 198, -1, -1));

        infoLabel.setText("Puede seleccionar precio de últimas 10 Compras del ítem al Proveedor :");
        mainPanel.add(infoLabel, new AbsoluteConstraints(18, 18, -1, -1));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 720, 234));

        pack();
    }

    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource() == cancelButton)
            onCancelButton(evt);
        else if(evt.getSource() == acceptButton)
            onAcceptButton(evt);
    }
    
    public void mouseClicked(MouseEvent evt) {
        if(evt.getSource() == priceTable)
            onMouseClick(evt);
    }
    
    public void mouseEntered(MouseEvent mouseevent) {
    }
    
    public void mouseExited(MouseEvent mouseevent) {
    }
    
    public void mousePressed(MouseEvent mouseevent) {
    }
    
    public void mouseReleased(MouseEvent mouseevent) {
    }
    
    public void windowActivated(WindowEvent windowevent) {
    }
    
    public void windowClosed(WindowEvent windowevent) {
    }
    
    public void windowClosing(WindowEvent evt) {
        if(evt.getSource() == this)
            onWindowClosing(evt);
    }
    
    public void windowDeactivated(WindowEvent windowevent) {
    }
    
    public void windowDeiconified(WindowEvent windowevent) {
    }
    
    public void windowIconified(WindowEvent windowevent) {
    }
    
    public void windowOpened(WindowEvent windowevent) {
    }

    private void onMouseClick(MouseEvent evt) {
        // Recomputed on every click, single or double, because clicking is what changes the
        // selection here.
        updateAcceptEnabled();

        if(evt.getClickCount() != 2)
            return;
        selectRow();
    }
    
    private void onAcceptButton(ActionEvent evt) {
        // With no row selected the dialog just stays open.
        if(priceTable.getSelectedRow() == -1)
            return;
        selectRow();
    }

    private void selectRow() {
        // Get the selected price and amount
        int row = priceTable.getSelectedRow();
        if(row == -1)
            return;
        // Column 5 holds the price and is cast to BigDecimal.
        selectedPrice = (BigDecimal) priceRecords.get(row, 5);
        // When column 6 holds text rather than a number the amount becomes zero; otherwise it is
        // read as a BigDecimal.
        if (priceRecords.get(row, 6) instanceof String)
            selectedAmount = new BigDecimal("0");
        else
            selectedAmount = (BigDecimal) priceRecords.get(row, 6);
        // Hide and dispose self, user can retrieve value via getSelectedPrice
        setVisible(false);
        dispose();
    }

    private void onCancelButton(ActionEvent evt) {
        setVisible(false);
        dispose();
    }
    
    /** Returns the price selection, or null if cancelled */
    public BigDecimal getSelectedPrice() {
        return selectedPrice;
    }

    /**
     * Null if cancelled; zero when the chosen row's amount column held text.
     */
    public BigDecimal getSelectedAmount() {
        return selectedAmount;
    }
    
    /** WindowClosing event handler */
    private void onWindowClosing(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
}
