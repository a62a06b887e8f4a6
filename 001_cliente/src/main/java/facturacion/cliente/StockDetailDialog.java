/*
 * A modal dialog that edits one stock-count line (DetalleToma): its warehouse, its total quantity
 * and the subquantities that can make up that total. The constructor delegates to load, which
 * builds the widgets, copies the line, looks up the warehouse and product names, fills the
 * quantity and the subquantity table, sets the controls and shows the dialog. The quantity can be
 * set outright, which clears the subquantities, or changed by adding or deleting subquantities.
 * Accepting, or Enter in a field, runs validateAndSave, which stores the copy as the result.
 * getResult returns that copy, or null.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.DetalleToma;
import facturacion.ent.DocumentTypes;
import facturacion.ent.SubQuantity;
import facturacion.ent.Warehouse;
import reutil.Validador;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog listens to its own buttons and fields, and to key presses on the subquantity table.
 */
public class StockDetailDialog extends JDialog implements ActionListener, KeyListener {

    /**
     * Mode 3 or 4 as described in the comment below. It controls which buttons are enabled and
     * whether Delete in the table removes a row.
     */
    private int mode;
    /**
     * The working copy of the line. The warehouse, quantity and subquantity changes are all made
     * on it.
     */
    private DetalleToma line;
    /**
     * The object passed in, kept next to the working copy.
     */
    private DetalleToma original;

    /**
     * Modo:
     * 3 = edicion.
     * 4 = agregar.
     *
     * Se edita una copia del DetalleToma recibido. Si se acepta, getResult
     * entrega esa copia.
     */
    private Object result = null;

    /**
     * All setup is done in load, including showing the dialog.
     */
    public StockDetailDialog(JDialog parent, boolean modal, DetalleToma line, int mode) {
        super(parent, modal);
        load(line, mode);
    }

    /**
     * initComponents runs before the copy is made, because every later step writes into
     * components. If either name lookup throws, the error is shown and the dialog is disposed
     * before it is ever displayed, so getResult returns null.
     */
    private void load(DetalleToma line, int mode) {

        initComponents();
        this.line = line.copy();
        this.original = line;
        this.mode = mode;
        // The price panel, with its price field and tax radios, starts hidden.
        pricePanel.setVisible(false);

        try {
            String warehouseDescription = AppContext.DataAccess.getWarehouseName(AppContext.Session, line.warehouseId);
            String productDescription = AppContext.CatalogService.getProductDescription(AppContext.Session, line.productId);
            warehouseField.setText(warehouseDescription);
            descriptionArea.setText(Util.toDisplayText(productDescription));
        } catch (Exception e) {
            UtilI.showError(this, e);
            setVisible(false);
            dispose();
            return;
        }

        // The absolute value is shown, so -3 appears as 3. Accepting without change writes 3 back,
        // because validateAndSave reads the quantity from this field.
        BigDecimal quantity = line.quantity.abs();
        quantityField.setText(Util.formatPlain(Util.round(quantity, Informe.N_DEC_MIN_VISTOS_CANT)));
        
        refreshTable();
        updateControls();

        // In mode 3 a zero quantity is replaced by "1" and selected. In every other case focus
        // simply goes to the quantity field.
        if (mode == 3) {
            if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                quantityField.setText("1");
                quantityField.requestFocus();
                quantityField.selectAll();
            } else {
                quantityField.requestFocus();
            }
        } else if (mode == 4) {
            quantityField.requestFocus();
        }

        UtilI.showWindow(this);
    }

    /**
     * The quantity and add buttons and the warehouse button are enabled in modes 3 and 4. The
     * price field is editable only in mode 3. The tax radios are enabled only in mode 3 on a line
     * whose productId is 0. The permission check runs last, so when Permiso.ok(7022) is true it
     * disables the warehouse button whatever the mode.
     */
    private void updateControls() {

        quantityButton.setEnabled(mode == 3 || mode == 4);
        addQuantityButton.setEnabled(mode == 3 || mode == 4);
        priceField.setEditable(mode == 3);
        warehouseButton.setEnabled(mode == 3 || mode == 4);

        acceptButton.setEnabled(mode != 2);
        cancelButton.setEnabled(mode != 2);

        exemptRadio.setEnabled(mode == 3 && line.productId == 0);
        netRadio.setEnabled(mode == 3 && line.productId == 0);

        if (Permiso.ok(7022)) {
            warehouseButton.setEnabled(false);
        }
    }

        /**
         * Builds the components with absolute positions. It registers this dialog as the action
         * listener for the buttons and the quantity and price fields, and as the key listener for
         * the table.
         */
        private void initComponents()
    {
                contentPanel = new javax.swing.JPanel();
                warehouseField = new javax.swing.JTextField();
                quantityLabel = new javax.swing.JLabel();
                descriptionLabel = new javax.swing.JLabel();
                viewProductButton = new javax.swing.JButton();
                viewProductLabel = new javax.swing.JLabel();
                warehouseLabel = new javax.swing.JLabel();
                quantityField = new javax.swing.JTextField();
                warehouseButton = new javax.swing.JButton();
                buttonPanel = new javax.swing.JPanel();
                acceptButton = new javax.swing.JButton();
                cancelButton = new javax.swing.JButton();
                pricePanel = new javax.swing.JPanel();
                priceField = new javax.swing.JTextField();
                priceLabel = new javax.swing.JLabel();
                currencyLabel = new javax.swing.JLabel();
                exemptRadio = new javax.swing.JRadioButton();
                netRadio = new javax.swing.JRadioButton();
                taxLabel = new javax.swing.JLabel();
                descriptionScroll = new javax.swing.JScrollPane();
                descriptionArea = new javax.swing.JTextArea();
                subquantitiesLabel = new javax.swing.JLabel();
                tablePanel = new javax.swing.JPanel();
                tableScroll = new javax.swing.JScrollPane();
                subquantityTable = new javax.swing.JTable();
                addPanel = new javax.swing.JPanel();
                addQuantityButton = new javax.swing.JButton();
                quantityButton = new javax.swing.JButton();

                setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                setTitle("Detalle del Stock");
                getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                // The quantity field is read only, so its text changes only through setQuantity,
                // addQuantity or row deletion. Enter in it still fires an action.
                quantityField.setEditable(false);
        quantityField.addActionListener(this);
        contentPanel.add(quantityField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 63, 81, -1));

        quantityLabel.setText("Cantidad");
        contentPanel.add(quantityLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        descriptionLabel.setText("Descripci\u00f3n");
        contentPanel.add(descriptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 90, -1, -1));

        viewProductButton.setText("...");
        viewProductButton.addActionListener(this);
        contentPanel.add(viewProductButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 342, -1, -1));

        viewProductLabel.setText("Ver datos del producto");
        contentPanel.add(viewProductLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 342, -1, -1));

        warehouseLabel.setText("Bodega");
        contentPanel.add(warehouseLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

        warehouseField.setEditable(false);
        contentPanel.add(warehouseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 36, 126, -1));

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        contentPanel.add(warehouseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 36, -1, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        contentPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 342, 225, 36));

        pricePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        priceField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        priceField.addActionListener(this);
        pricePanel.add(priceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 80, -1));

        priceLabel.setText("Precio U.");
        pricePanel.add(priceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        currencyLabel.setText("$");
        pricePanel.add(currencyLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 27, -1, -1));

        exemptRadio.setText("exento");
        pricePanel.add(exemptRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 54, -1, -1));

        netRadio.setText("neto");
        pricePanel.add(netRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 27, -1, -1));

        taxLabel.setText("\u00bfIVA?");
        pricePanel.add(taxLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 9, -1, -1));

        contentPanel.add(pricePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(342, 0, 180, 90));

        descriptionArea.setColumns(20);
        descriptionArea.setEditable(false);
        descriptionArea.setLineWrap(true);
        descriptionArea.setRows(5);
        descriptionScroll.setViewportView(descriptionArea);

        contentPanel.add(descriptionScroll, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 90, 441, 90));

        subquantitiesLabel.setText("subcantidades");
        contentPanel.add(subquantitiesLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 189, -1, -1));

        tablePanel.setLayout(new java.awt.BorderLayout());

        // A placeholder model. load replaces it through refreshTable before the dialog is shown.
        subquantityTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String [] {
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        // This listener is what makes the Delete key in the table reach removeSelectedRow.
        subquantityTable.addKeyListener(this);
        tableScroll.setViewportView(subquantityTable);

        tablePanel.add(tableScroll, java.awt.BorderLayout.CENTER);

        contentPanel.add(tablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 189, 441, 99));

        addPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        addQuantityButton.setText("Agregar cantidad");
        addQuantityButton.addActionListener(this);
        addPanel.add(addQuantityButton);

        contentPanel.add(addPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(351, 288, 198, 27));

        quantityButton.setText("...");
        quantityButton.addActionListener(this);
        contentPanel.add(quantityButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(180, 63, -1, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 558, 387));

        pack();
    }

        @Override
        public void actionPerformed(ActionEvent e) {

                if (e.getSource() == quantityField) {
            onQuantityAction(e);
        } else if (e.getSource() == viewProductButton) {
            openProductInfo(e);
        } else if (e.getSource() == warehouseButton) {
            chooseWarehouse(e);
        } else if (e.getSource() == acceptButton) {
            onAccept(e);
        } else if (e.getSource() == cancelButton) {
            onCancel(e);
        } else if (e.getSource() == priceField) {
            onPriceAction(e);
        } else if (e.getSource() == addQuantityButton) {
            addQuantity(e);
        } else if (e.getSource() == quantityButton) {
            setQuantity(e);
        }

        }

        @Override
        public void keyPressed(KeyEvent e) {
                if (e.getSource() == subquantityTable) {
            removeSelectedRow(e);
        }
        }

        @Override
        public void keyReleased(KeyEvent e) { }

        @Override
        public void keyTyped(KeyEvent e) { }

    
    /**
     * Opens the product detail for line.productId as a modal child. Nothing is read back from it.
     */
    private void openProductInfo(ActionEvent e) {
        ProductDetailDialog rsd = new ProductDetailDialog(this, true, line.productId);
    }

    private void onQuantityAction(ActionEvent e) {
        validateAndSave();
    }

    private void onCancel(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    private void onAccept(ActionEvent e) {
        validateAndSave();
    }

    /**
     * Cancelling the warehouse chooser returns early and leaves everything as it was. Otherwise
     * only the copy's warehouseId and the displayed name change, and focus returns to the quantity
     * field.
     */
    private void chooseWarehouse(ActionEvent e) {

        WarehouseSelectDialog wsd =
                new WarehouseSelectDialog(this, true);
        if (wsd.getResult() == null) {
            return;
        }
        Warehouse w = (Warehouse) wsd.getResult();

        line.warehouseId = w.id;
        warehouseField.setText(w.name);
        quantityField.requestFocus();
    }

    private void onPriceAction(ActionEvent e) {
        validateAndSave();
    }

    /**
     * Asks for a quantity, defaulting to "1", with at most DocumentTypes.quantityDecimals
     * decimals. Cancelling adds nothing. After addSubQuantity, the field is refreshed from
     * line.quantity, and the table and controls are rebuilt.
     */
    private void addQuantity(ActionEvent e) {

        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1",
                0L, false, DocumentTypes.quantityDecimals);
        if (quantity == null) {
            return;
        }
        line.addSubQuantity(quantity);
        UtilI.setFieldText(quantityField, Util.formatPlain(Util.round(line.quantity, Informe.N_DEC_MIN_VISTOS_CANT)));
        refreshTable();
        updateControls();
    }

    /**
     * Acts only in modes 3 and 4, with a row selected and the Delete key pressed; any other key is
     * ignored. refreshTable adds rows in subQuantities order, so the selected row index addresses
     * the same element. The total is then recomputed from the remaining subquantities. For
     * example, 2, 3 and 5 with the middle row deleted gives 7.
     */
    private void removeSelectedRow(KeyEvent e) {

        if (mode != 3 && mode != 4) {
            return;
        }

        int row = subquantityTable.getSelectedRow();

        if (row == -1 || e.getKeyCode() != KeyEvent.VK_DELETE) {
            return;
        }

        line.subQuantities.removeElementAt(row);
        line.quantity = line.sumSubQuantities();
        UtilI.setFieldText(quantityField, Util.formatPlain(Util.round(line.quantity, Informe.N_DEC_MIN_VISTOS_CANT)));
        refreshTable();
        updateControls();
    }

    /**
     * Sets the total directly and clears every subquantity, so the table is left empty and the
     * total no longer comes from a sum. Cancelling the prompt changes nothing.
     */
    private void setQuantity(ActionEvent e) {

        BigDecimal quantity = UtilI.askDecimal(this, "Cantidad", "1",
                0L, true, DocumentTypes.quantityDecimals);

        if (quantity == null) {
            return;
        }

        line.quantity = quantity;
        UtilI.setFieldText(quantityField, Util.formatPlain(Util.round(quantity, Informe.N_DEC_MIN_VISTOS_CANT)));
        line.subQuantities.clear();
        refreshTable();
        updateControls();
    }

    /**
     * Rebuilds the whole table from the copy's subquantities, one row per entry with its quantity
     * and note, under the titles Cantidad and Obs. Column widths 19 and 81 are passed to
     * UtilI.fillTable. It is called after every change to the subquantity list.
     */
    private void refreshTable() {

        Informe rd = new Informe();

        for (int i = 0; i < line.subQuantities.size(); i++) {

            SubQuantity sq = (SubQuantity) line.subQuantities.get(i);
            rd.agregarComoFila(new Object[] {
                sq.quantity,
                sq.note
            });
        }

        rd.setTitulosColumnas(new String[] {
            "Cantidad",
            "Obs"
        });

        int[] widths = new int[] {
            19,
            81
        };

        UtilI.fillTable(subquantityTable, widths, rd);
    }

    /**
     * commitEdits runs first so that getText sees any pending edits. An invalid quantity or an
     * empty description shows a message and keeps the dialog open. The description holds the
     * product text and is read only, so an empty product description blocks accepting.
     */
    private void validateAndSave() {

        UtilI.commitEdits(this);

        if (!Validador.esBD(quantityField.getText(), 0L, true, DocumentTypes.quantityDecimals)) {
            UtilI.showMessage(this, "Ingrese la cantidad. M\u00e1ximo "
                    + DocumentTypes.quantityDecimals + " decimales.");
            return;
        }
        // Unlike the quantity, an invalid price does not block saving. The price text is reset to
        // "0" and validation continues.
        if (!Validador.esBD(priceField.getText(), 0L, true, DocumentTypes.priceDecimals)) {
            priceField.setText("0");
        }
        if (Util.formatear(descriptionArea.getText()).length() == 0) {
            UtilI.showMessage(this, "Debe ingresar una descripci\u00f3n");
            return;
        }

        // The total is taken from the field. If the subquantities no longer add up to it, they are
        // all dropped. For example, 2 + 3 against a total of 5 keeps both, but against 6 clears
        // the list.
        line.quantity = Util.toBigDecimal(quantityField.getText());
        if (line.sumSubQuantities().compareTo(line.quantity) != 0) {
            line.subQuantities.clear();
        }
        result = line;
        setVisible(false);
        dispose();
    }

    /**
     * @return the result
     */
    public DetalleToma getResult() {

        if (result == null) {
            return null;
        } else {
            return (DetalleToma) result;
        }
    }

        /**
         * Every component field is assigned only in initComponents, which load calls before
         * anything else.
         */
        private javax.swing.JButton acceptButton;
        private javax.swing.JPanel addPanel;
        private javax.swing.JButton addQuantityButton;
        private javax.swing.JPanel buttonPanel;
        private javax.swing.JButton cancelButton;
        private javax.swing.JPanel contentPanel;
        private javax.swing.JLabel currencyLabel;
        private javax.swing.JTextArea descriptionArea;
        private javax.swing.JLabel descriptionLabel;
        private javax.swing.JScrollPane descriptionScroll;
        private javax.swing.JRadioButton exemptRadio;
        private javax.swing.JRadioButton netRadio;
        private javax.swing.JPanel pricePanel;
        private javax.swing.JTextField priceField;
        private javax.swing.JLabel priceLabel;
        private javax.swing.JButton quantityButton;
        private javax.swing.JTextField quantityField;
        private javax.swing.JLabel quantityLabel;
        private javax.swing.JLabel subquantitiesLabel;
        private javax.swing.JTable subquantityTable;
        private javax.swing.JPanel tablePanel;
        private javax.swing.JScrollPane tableScroll;
        private javax.swing.JLabel taxLabel;
        private javax.swing.JButton viewProductButton;
        private javax.swing.JLabel viewProductLabel;
        private javax.swing.JButton warehouseButton;
        private javax.swing.JLabel warehouseLabel;
        private javax.swing.JTextField warehouseField;

}
