/*
 * Swing dialog that lists stock vouchers from AppContext.ReportService under optional filters,
 * shows the lines of the selected voucher, and lets the user reorder, recreate or merge vouchers
 * through AppContext.CatalogService. loadVouchers fills voucherTable and totalsTable from one
 * Informe report. That report stays in voucherTableModel and is the source of every later row
 * lookup. updateSelectedVoucher uses the row's tipoVale and nVale extras to fetch the document
 * into one of five fields, and showDetails renders whichever field is set into detailTable. Each
 * reorder or recreate action reads keys from the selection, calls the service, reloads the list
 * and reselects the same vouchers by number and type, while updateButtonStates re-derives the
 * enabled actions from the selection and permission checks after each step.
 */
package facturacion.cliente;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JFrame;

import facturacion.app.AppContext;
import facturacion.ent.AdjustmentVoucher;
import facturacion.ent.CorrectionDetail;
import facturacion.ent.Correccion;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Product2;
import facturacion.ent.TransferVoucher;
import facturacion.ent.ValeEntrada;
import facturacion.ent.ValeSalida;
import facturacion.ent.VoucherDetail;
import facturacion.ent.Warehouse;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.Fecha;
import reutil.Validador;
import reutil.VObtPeriodo;
import reutil.Permiso;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * The dialog is its own listener for every button, check box, menu item, the invoice field, the
 * voucher table and the popup button. The four interface methods below dispatch on the event
 * source by identity, so a new control needs both a listener registration in createComponents and
 * a branch in the matching dispatcher.
 */
public class StockMovementDialog2 extends javax.swing.JDialog implements ActionListener, ItemListener, KeyListener, MouseListener {

    /** Creates new form */
    public StockMovementDialog2(JFrame parent, boolean modal) {

        super(parent, modal);

        initialize();

    }

    /**
     * Order matters here: the components must exist before their visibility, the default period
     * and the button states are set. updateButtonStates runs while voucherTableModel is still
     * null, which works because no row is selected yet, so the model is never read.
     */
    private void initialize(){

        createComponents();

        // The lots action is shown only when AppContext.lotsEnabled is set, and the recreate
        // action starts hidden.
        assignLotsMenuItem.setVisible(AppContext.lotsEnabled);
        
        recreateMenuItem.setVisible(false);


        Fecha currentDate = new Fecha();

        //   Set initial search voucherPeriod
        this.voucherPeriod = new Periodo(currentDate.mes, currentDate.año);
        // The default voucher period is built from today's month and year. Its start date then
        // comes from UtilFechas.sumarMeses with -2, and its day is forced to 1. The box is ticked
        // so that the first query is already limited by this period.
        this.voucherPeriod.fechaIni = UtilFechas.sumarMeses(currentDate, -2);
        this.voucherPeriod.fechaIni.dia = 1;   //  first day
        this.voucherPeriodField.setText("" + this.voucherPeriod);
        this.voucherPeriodCheckBox.setSelected(true);

        updateButtonStates();

        //  selection listener
        voucherTable.getSelectionModel().addListSelectionListener(new RefrescoSeleccionListener(this));

        //  focus invoice number
        invoiceField.requestFocus();

        UtilI.showWindow(this);

    }



    /**
     * Recomputes the enabled state of export, the three move buttons, recreate and merge from the
     * current selection and from permission checks. It is called from initialize, after each list
     * load, from updateSelectedVoucher and on key releases in the table, so any new action that
     * depends on the selection belongs here.
     */
    final void updateButtonStates(){

        // Export needs a loaded list, because voucherTableModel stays null until loadVouchers
        // succeeds for the first time.
        exportButton.setEnabled(voucherTableModel != null);

        int selectedRow = voucherTable.getSelectedRow();

        moveUpButton.setEnabled(selectedRow != -1);
        moveDownButton.setEnabled(selectedRow != -1);
        moveToButton.setEnabled(selectedRow != -1);

        // voucherType keeps -1 when no row is selected. Otherwise it is the selected row's
        // tipoVale extra, which decides which permission governs the move buttons further down.
        int voucherType = -1;
        if(selectedRow != -1)
            voucherType = voucherTableModel.getExtraInt(selectedRow, "tipoVale");

        recreateMenuItem.setEnabled(selectedRow != -1);

        //  merging needs exactly two selected inventory counts
        if(selectedRow != -1){

            // Merge is offered only when exactly two rows are selected and both carry tipoDoc
            // INVENTORY_COUNT. One row, three or more rows, or a mix of types disables it. Unlike
            // the permission check, this reads the tipoDoc extra rather than tipoVale.
            int[] selectedRows = UtilI.getSelectedRows(voucherTable);

            if(selectedRows.length == 2){

                int type1 = voucherTableModel.getExtraInt(selectedRows[0], "tipoDoc"),
                    type2 = voucherTableModel.getExtraInt(selectedRows[1], "tipoDoc");


                mergeMenuItem.setEnabled(type1 == DocumentTypes.INVENTORY_COUNT && type2 == DocumentTypes.INVENTORY_COUNT);
            }else
                mergeMenuItem.setEnabled(false);
        }else
            mergeMenuItem.setEnabled(false);

        //   validate if reorganization permission exists
        if(voucherType == DocumentTypes.RESTRICTED_VOUCHER && !Permiso.ok(516)){

            // Restricted vouchers need permission 516 to be reordered, and every other type needs
            // 515. Lacking the right one disables all three move buttons even with a row selected.
            // With no selection voucherType is -1 and falls into the second branch, but the
            // buttons were already switched off above.
            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
            moveToButton.setEnabled(false);
        }else if(voucherType != DocumentTypes.RESTRICTED_VOUCHER && !Permiso.ok(515)){

            moveUpButton.setEnabled(false);
            moveDownButton.setEnabled(false);
            moveToButton.setEnabled(false);
        }

        // Recreating needs permission 548 as well. This check runs last, so it overrides the
        // selection-based enable set earlier.
        if(!Permiso.ok(548)){

            recreateMenuItem.setEnabled(false);
        }

    }


    /** Builds the form's components. */
    private void createComponents() {
        // All controls are created first and only then configured and placed, because later
        // statements refer to components in other panels. The dialog registers itself as the
        // listener on each interactive control here.
        this.contextMenu = new javax.swing.JPopupMenu();
        this.recreateMenuItem = new javax.swing.JMenuItem();
        this.mergeMenuItem = new javax.swing.JMenuItem();
        this.assignLotsMenuItem = new javax.swing.JMenuItem();
        this.mainPanel = new javax.swing.JPanel();
        this.optionsPanel = new javax.swing.JPanel();
        this.optionsScroll = new javax.swing.JScrollPane();
        this.totalsTable = new javax.swing.JTable();
        this.filterPanel = new javax.swing.JPanel();
        this.voucherPeriodButton = new javax.swing.JButton();
        this.voucherPeriodField = new javax.swing.JTextField();
        this.voucherPeriodCheckBox = new javax.swing.JCheckBox();
        this.warehouseCheckBox = new javax.swing.JCheckBox();
        this.warehouseField = new javax.swing.JTextField();
        this.warehouseButton = new javax.swing.JButton();
        this.queryPanel = new javax.swing.JPanel();
        this.queryButton = new javax.swing.JButton();
        this.exportButton = new javax.swing.JButton();
        this.productField = new javax.swing.JTextField();
        this.productCheckBox = new javax.swing.JCheckBox();
        this.productButton = new javax.swing.JButton();
        this.withDetailsCheckBox = new javax.swing.JCheckBox();
        this.withoutRelatedDocCheckBox = new javax.swing.JCheckBox();
        this.invoiceCheckBox = new javax.swing.JCheckBox();
        this.invoiceField = new javax.swing.JTextField();
        this.registrationPeriodCheckBox = new javax.swing.JCheckBox();
        this.registrationPeriodField = new javax.swing.JTextField();
        this.registrationPeriodButton = new javax.swing.JButton();
        this.orderLabel = new javax.swing.JLabel();
        this.orderComboBox = new javax.swing.JComboBox<>();
        this.reviewPeriodCheckBox = new javax.swing.JCheckBox();
        this.reviewPeriodField = new javax.swing.JTextField();
        this.reviewPeriodButton = new javax.swing.JButton();
        this.voucherPanel = new javax.swing.JPanel();
        this.voucherScroll = new javax.swing.JScrollPane();
        this.voucherTable = new javax.swing.JTable();
        this.movePanel = new javax.swing.JPanel();
        this.noteLabel = new javax.swing.JLabel();
        this.moveUpButton = new javax.swing.JButton();
        this.moveDownButton = new javax.swing.JButton();
        this.incrementField = new javax.swing.JTextField();
        this.placesLabel = new javax.swing.JLabel();
        this.moveToButton = new javax.swing.JButton();
        this.popupButton = new javax.swing.JButton();
        this.detailPanel = new javax.swing.JPanel();
        this.detailScroll = new javax.swing.JScrollPane();
        this.detailTable = new javax.swing.JTable();

        this.recreateMenuItem.setText("Recrear Vales por Documento");
        this.recreateMenuItem.addActionListener(this);

        this.contextMenu.add(this.recreateMenuItem);

        this.mergeMenuItem.setText("Fundir tomas de inventario");
        this.mergeMenuItem.addActionListener(this);

        this.contextMenu.add(this.mergeMenuItem);

        this.assignLotsMenuItem.setText("Asignar Lotes Vencimiento");
        this.assignLotsMenuItem.addActionListener(this);

        this.contextMenu.add(this.assignLotsMenuItem);

        // Closing disposes the dialog instead of hiding it for reuse.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Historial de Movimientos de Stock (lista vales)");


        this.mainPanel.setPreferredSize(new java.awt.Dimension(795, 528));
        this.mainPanel.setLayout(new java.awt.BorderLayout());

        this.optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Opciones y Totales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        this.optionsPanel.setPreferredSize(new java.awt.Dimension(484, 235));
        this.optionsPanel.setLayout(new java.awt.BorderLayout());

        this.optionsScroll.setPreferredSize(new java.awt.Dimension(215, 402));
        // Both result tables start with an empty model. loadVouchers later fills them with the
        // report and with its totals.
        this.totalsTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {

                }
            ));
            this.optionsScroll.setViewportView(this.totalsTable);

            this.optionsPanel.add(this.optionsScroll, "East");

            // The filter panel places each control at fixed pixel coordinates with AbsoluteLayout,
            // in rows at y 9, 36, 63, 90, 117, 144 and 180. A width or height of -1 keeps the
            // preferred size, and moving a control means editing its constraints by hand.
            this.filterPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

            this.voucherPeriodButton.setText("...");
            this.voucherPeriodButton.addActionListener(this);

            this.filterPanel.add(this.voucherPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 36, -1, -1));

            // The period, warehouse and product text fields are read-only. Their values come only
            // from the "..." buttons, which also tick the matching check box.
            this.voucherPeriodField.setEditable(false);
            this.filterPanel.add(this.voucherPeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 36, 171, -1));

            this.voucherPeriodCheckBox.setText("Per\u00edodo Vale");
            this.voucherPeriodCheckBox.addItemListener(this);

            this.filterPanel.add(this.voucherPeriodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 36, -1, -1));

            this.warehouseCheckBox.setText("Bodega");
            this.warehouseCheckBox.addItemListener(this);

            this.filterPanel.add(this.warehouseCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 117, -1, -1));

            this.warehouseField.setEditable(false);
            this.filterPanel.add(this.warehouseField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 117, 243, -1));

            this.warehouseButton.setText("...");
            this.warehouseButton.addActionListener(this);

            this.filterPanel.add(this.warehouseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 117, -1, -1));

            this.queryPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 0));

            this.queryButton.setText("Consultar");
            this.queryButton.addActionListener(this);

            this.queryPanel.add(this.queryButton);

            this.exportButton.setText("Exportar");
            this.exportButton.addActionListener(this);

            this.queryPanel.add(this.exportButton);

            this.filterPanel.add(this.queryPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 180, 216, 27));

            this.productField.setEditable(false);
            this.filterPanel.add(this.productField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 144, 243, -1));

            this.productCheckBox.setText("Producto");
            this.productCheckBox.addItemListener(this);

            this.filterPanel.add(this.productCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 144, -1, -1));

            this.productButton.setText("...");
            this.productButton.addActionListener(this);

            this.filterPanel.add(this.productButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 144, -1, -1));

            this.withDetailsCheckBox.setSelected(true);
            this.withDetailsCheckBox.setText("Vales s\u00f3lo c/detalles");
            this.filterPanel.add(this.withDetailsCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 9, -1, -1));

            this.withoutRelatedDocCheckBox.setText("Vales s\u00f3lo SIN DT relacionado");
            this.filterPanel.add(this.withoutRelatedDocCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 36, -1, -1));

            // The invoice filter starts ticked, so every query sends whatever the invoice field
            // holds unless the user unticks it.
            this.invoiceCheckBox.setSelected(true);
            this.invoiceCheckBox.setText("N\u00b0 Factura u otro DT:");
            this.filterPanel.add(this.invoiceCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 180, -1, -1));

            this.invoiceField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
            // Pressing Enter in the invoice field runs the query directly through
            // invoiceFieldAction.
            this.invoiceField.addActionListener(this);

            this.filterPanel.add(this.invoiceField, new org.netbeans.lib.awtextra.AbsoluteConstraints(378, 180, 81, -1));

            this.registrationPeriodCheckBox.setText("Per\u00edodo Registro");
            this.registrationPeriodCheckBox.setToolTipText("Per\u00edodo de Registro o de \u00faltima Revisi\u00f3n");
            this.registrationPeriodCheckBox.addItemListener(this);

            this.filterPanel.add(this.registrationPeriodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, -1, -1));

            this.registrationPeriodField.setEditable(false);
            this.filterPanel.add(this.registrationPeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 63, 171, -1));

            this.registrationPeriodButton.setText("...");
            this.registrationPeriodButton.addActionListener(this);

            this.filterPanel.add(this.registrationPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 63, -1, -1));

            this.orderLabel.setText("Ordenamiento");
            this.filterPanel.add(this.orderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 9, -1, -1));

            // The selected index of this combo box (0 for the id order, 1 for registration date
            // and time) is passed straight to listVouchers as the ordering argument, so reordering
            // these entries changes the query.
            this.orderComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Orden Id", "Fecha/Hora de Registro" }));
            this.filterPanel.add(this.orderComboBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 9, 171, -1));

            this.reviewPeriodCheckBox.setText("Per\u00edodo Ult.Rev");
            this.reviewPeriodCheckBox.setToolTipText("Per\u00edodo de Registro o de \u00faltima Revisi\u00f3n");
            this.reviewPeriodCheckBox.addItemListener(this);

            this.filterPanel.add(this.reviewPeriodCheckBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 90, -1, -1));

            this.reviewPeriodField.setEditable(false);
            this.filterPanel.add(this.reviewPeriodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(135, 90, 171, -1));

            this.reviewPeriodButton.setText("...");
            this.reviewPeriodButton.addActionListener(this);

            this.filterPanel.add(this.reviewPeriodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(306, 90, -1, -1));

            this.optionsPanel.add(this.filterPanel, "West");

            this.mainPanel.add(this.optionsPanel, "North");

            this.voucherPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Vales", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
            this.voucherPanel.setLayout(new java.awt.BorderLayout());

            this.voucherTable.setModel(new javax.swing.table.DefaultTableModel(
                    new Object [][] {

                    },
                    new String [] {

                    }
                ));
                // Key releases on the voucher table refresh the button states, and double clicks
                // open the voucher editor.
                this.voucherTable.addKeyListener(this);
                this.voucherTable.addMouseListener(this);

                this.voucherScroll.setViewportView(this.voucherTable);

                this.voucherPanel.add(this.voucherScroll, "Center");

                this.movePanel.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT, 5, 2));

                this.noteLabel.setText("Orden afecta el c\u00e1lculo de costo promedio de los productos.");
                this.movePanel.add(this.noteLabel);

                this.moveUpButton.setText("<-Subir");
                this.moveUpButton.addActionListener(this);

                this.movePanel.add(this.moveUpButton);

                this.moveDownButton.setText("Bajar->");
                this.moveDownButton.addActionListener(this);

                this.movePanel.add(this.moveDownButton);

                this.incrementField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
                // This is the step used by the up and down buttons. It defaults to 1 and must pass
                // the integer check against 1 before any move is made.
                this.incrementField.setText("1");
                this.incrementField.setPreferredSize(new java.awt.Dimension(36, 20));
                this.movePanel.add(this.incrementField);

                this.placesLabel.setText("lugar(es)");
                this.movePanel.add(this.placesLabel);

                this.moveToButton.setText("Mover a");
                this.moveToButton.addActionListener(this);

                this.movePanel.add(this.moveToButton);

                this.popupButton.setText("...");
                // The popup button listens for mouse presses rather than actions, so the context
                // menu can open at the point where it was pressed.
                this.popupButton.addMouseListener(this);

                this.movePanel.add(this.popupButton);

                this.voucherPanel.add(this.movePanel, "South");

                this.mainPanel.add(this.voucherPanel, "Center");

                this.detailPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
                this.detailPanel.setPreferredSize(new java.awt.Dimension(590, 133));
                this.detailPanel.setLayout(new java.awt.BorderLayout());

                this.detailScroll.setPreferredSize(new java.awt.Dimension(100, 90));
                // The detail table starts with four blank rows and no columns until showDetails
                // sets its model.
                this.detailTable.setModel(new javax.swing.table.DefaultTableModel(
                        new Object [][] {
                            {},
                            {},
                            {},
                            {}
                        },
                        new String [] {

                        }
                    ));
                    this.detailScroll.setViewportView(this.detailTable);

                    this.detailPanel.add(this.detailScroll, "Center");

                    this.mainPanel.add(this.detailPanel, "South");

                    getContentPane().add(this.mainPanel, "Center");

                    pack();
    }

    /**
     * Routes each action to its handler by comparing the source with the stored components. Events
     * from any other source are ignored.
     */
    public void actionPerformed(ActionEvent evt) {

        if(evt.getSource() == this.voucherPeriodButton)
            this.chooseVoucherPeriod(evt);
        else if(evt.getSource() == this.warehouseButton)
            this.chooseWarehouse(evt);
        else if(evt.getSource() == this.queryButton)
            queryActionPerformed(evt);
        else if(evt.getSource() == this.exportButton)
            this.exportVouchers(evt);
        else if(evt.getSource() == this.productButton)
            chooseProduct(evt);
        else if(evt.getSource() == this.invoiceField){

            invoiceFieldAction(evt);
        }else if(evt.getSource() == moveUpButton){

            moveUp(evt);
        }else if(evt.getSource() == this.moveDownButton){

            moveDown(evt);
        }else if(evt.getSource() == moveToButton)
            moveTo(evt);
        else if(evt.getSource() == recreateMenuItem)
            recreateSelectedVouchers(evt);
        else if(evt.getSource() == mergeMenuItem)
            mergeSelectedInventoryCounts(evt);
        else if(evt.getSource() == assignLotsMenuItem)
            assignLots(evt);
        else if(evt.getSource() == registrationPeriodButton)
            chooseRegistrationPeriod(evt);
        else if(evt.getSource() == reviewPeriodButton)
            chooseReviewPeriod(evt);

    }

    /**
     * Item events fire both on ticking and on unticking. The handlers untick any filter whose
     * value has not been chosen yet.
     */
    public void itemStateChanged(ItemEvent evt) {

        if(evt.getSource() == this.voucherPeriodCheckBox)
            voucherPeriodCheckBoxChanged(evt);
        else if(evt.getSource() == this.warehouseCheckBox)
            warehouseCheckBoxChanged(evt);
        else if(evt.getSource() == this.productCheckBox)
            productCheckBoxChanged(evt);
        else if(evt.getSource() == this.registrationPeriodCheckBox)
            registrationPeriodCheckBoxChanged(evt);
        else if(evt.getSource() == this.reviewPeriodCheckBox)
            reviewPeriodCheckBoxChanged(evt);

    }



    public void keyPressed(KeyEvent evt){}

    /**
     * Only key releases on the voucher table are handled. They re-run updateButtonStates, so
     * selection changes made with the keyboard also update the available actions.
     */
    public void keyReleased(KeyEvent evt){

        if(evt.getSource() == this.voucherTable)
            this.voucherTableKeyReleased(evt);
    }

    public void keyTyped(KeyEvent evt){}

    /**
     * Clicks on the voucher table are forwarded, and voucherTableClicked itself ignores anything
     * but a double click.
     */
    public void mouseClicked(MouseEvent evt){
        if(evt.getSource() == this.voucherTable)
            this.voucherTableClicked(evt);
    }

    public void mouseEntered(MouseEvent evt){}

    public void mouseExited(MouseEvent evt){}

    /**
     * A press on the popup button, not a full click, is what opens the context menu.
     */
    public void mousePressed(MouseEvent evt){

        if(evt.getSource() == this.popupButton)
            this.showContextMenu(evt);

    }

    public void mouseReleased(MouseEvent evt){}




    /**
     * WarehouseSelectDialog is opened modal, so getResult is read only after the user closes it. A
     * null result leaves the previous warehouse and the check box unchanged. A choice is stored,
     * its name is shown and the filter is ticked.
     */
    private void chooseWarehouse(java.awt.event.ActionEvent evt) {

        WarehouseSelectDialog d = new WarehouseSelectDialog(this, true);

        if(d.getResult() == null)
            return;

        this.selectedWarehouse = (Warehouse) d.getResult();

        warehouseField.setText(selectedWarehouse.name);

        warehouseCheckBox.setSelected(true);

    }

    /**
     * Ticking the warehouse filter before any warehouse has been chosen is undone at once. This
     * keeps loadVouchers from reading the id of a null selectedWarehouse.
     */
    private void warehouseCheckBoxChanged(java.awt.event.ItemEvent evt) {

        if(this.selectedWarehouse == null) {
            warehouseCheckBox.setSelected(false);
        }

    }

    /**
     * This is the warehouse used by the filter. It is null until chooseWarehouse succeeds and is
     * never reset afterwards in this class.
     */
    private Warehouse selectedWarehouse;


    /**
     * On a double click with a row selected, opens a non-modal editor for the document field that
     * updateSelectedVoucher last filled. The fields are checked in the order inventoryCount,
     * transferDocument, adjustmentDocument, purchaseDocument and finally dispatchDocument. The
     * editor receives the loaded document's id.
     */
    private void voucherTableClicked(java.awt.event.MouseEvent evt){

        if(evt.getClickCount() != 2)
        	return;

        if(voucherTable.getSelectedRow() == -1)
            return;

        //   open the editor of the loaded voucher
        if(inventoryCount != null)
            new InventoryCountDialog(this, false, inventoryCount.id);
        else if(transferDocument != null)
            new ValeEntradaDialog(this, false, transferDocument.id);
        else if(adjustmentDocument != null)
            new ValeSalidaDialog(this, false, adjustmentDocument.id);
        else if(purchaseDocument != null)
            new AdjustmentVoucherDialog(this, false, purchaseDocument.id);
        else
            new TransferVoucherDialog(this, false, dispatchDocument.id);
    }

    /**
     * updateButtonStates re-reads the selection here, after arrow keys or similar keys have moved
     * it.
     */
    private void voucherTableKeyReleased(java.awt.event.KeyEvent evt){

        updateButtonStates();
    }



    /**
     * Delegates to the report's exportar with a fixed HTML file name and shows any exception to
     * the user. It is reachable only after a load, because updateButtonStates keeps the button
     * disabled while voucherTableModel is null.
     */
    private void exportVouchers(java.awt.event.ActionEvent evt){

        try{

            voucherTableModel.exportar(this, "Informe_ListadoValesMaestro.html");

        }catch(Exception e){

            UtilI.showError(this, e);
        }
    }

    private void queryActionPerformed(java.awt.event.ActionEvent evt){

        query();
    }


    private void voucherPeriodCheckBoxChanged(java.awt.event.ItemEvent evt){

        if(this.voucherPeriod == null)
            this.voucherPeriodCheckBox.setSelected(false);
    }


    /**
     * VObtPeriodo is seeded with the current voucher period. A null answer keeps that period.
     * Otherwise the new period is stored, displayed through its string form and the filter is
     * ticked. The registration and review choosers follow the same steps but pass true as the
     * second argument.
     */
    private void chooseVoucherPeriod(java.awt.event.ActionEvent evt) {

        VObtPeriodo d = new VObtPeriodo(this, null, this.voucherPeriod);

        if(d.get() == null)
            return;

        this.voucherPeriod = d.get();
        this.voucherPeriodField.setText("" + this.voucherPeriod);
        this.voucherPeriodCheckBox.setSelected(true);
    }

    /**
     * voucherPeriod is set in initialize, while the other two stay null until chosen. The check
     * box guards stop a ticked box from pointing at a null period.
     */
    private Periodo voucherPeriod, registrationPeriod, reviewPeriod;






    /**
     * Full reload that scrolls to the end of the list. The move actions call loadVouchers(false)
     * instead, so the view stays where it was.
     */
    private void query(){

        loadVouchers(true);
    }



    /**
     * Collects the filter values, asks ReportService.listVouchers for a report and lays it out in
     * both tables. An unticked filter is sent as null for the periods and the invoice, or as -1
     * for the warehouse and the product. If the service throws, the error is shown and the
     * previous voucherTableModel and tables are kept.
     */
    private void loadVouchers(boolean scrollToEnd){


        UtilI.commitEdits(this);

        //  get date parameters

        Periodo rangeDB = null, rangeDR = null, rangeUR = null;

        int warehouseId = -1, productId = -1;

        String invoice = null;

        if(this.voucherPeriodCheckBox.isSelected())
            rangeDB = this.voucherPeriod;

        if(this.registrationPeriodCheckBox.isSelected())
            rangeDR = this.registrationPeriod;

        if(this.reviewPeriodCheckBox.isSelected())
            rangeUR = this.reviewPeriod;

        // The check box guards make selectedWarehouse and product non-null whenever their boxes
        // are ticked, and these reads depend on that.
        if(this.warehouseCheckBox.isSelected())
            warehouseId = this.selectedWarehouse.id;

        if(this.productCheckBox.isSelected())
            productId = this.product.id;

        if(this.invoiceCheckBox.isSelected())
            invoice = this.invoiceField.getText();


        try{

            // listVouchers takes its arguments in a fixed order: session, order index, the three
            // periods, warehouse id, product id, the details-only flag, the
            // without-related-document flag and the invoice text.
            voucherTableModel = AppContext.ReportService.listVouchers(AppContext.Session,
                this.orderComboBox.getSelectedIndex(), rangeDB, rangeDR, rangeUR, warehouseId,
                productId, this.withDetailsCheckBox.isSelected(), this.withoutRelatedDocCheckBox.isSelected(), invoice);

        }catch(Exception e){

            UtilI.showError(this, e);
            return;
        }

        // There are eleven widths for the voucher list, one per column index, and they add up to
        // 100.
        int[] rightColumnWidths = new int[11];

           rightColumnWidths[0] = 7;
           rightColumnWidths[1] = 9;
           rightColumnWidths[2] = 7;
           rightColumnWidths[3] = 8;
           rightColumnWidths[4] = 3;
           rightColumnWidths[5] = 21;
           rightColumnWidths[6] = 9;
           rightColumnWidths[7] = 9;
           rightColumnWidths[8] = 8;
           rightColumnWidths[9] = 15;
           rightColumnWidths[10] = 4;



        UtilI.fillTable(voucherTable,  rightColumnWidths, voucherTableModel);

        // The same variable is reused with two widths, 60 and 40, for the totals report that
        // getInfTotales returns.
        rightColumnWidths = new int[2];

        rightColumnWidths[0] = 60;
        rightColumnWidths[1] = 40;

        UtilI.fillTable(this.totalsTable, rightColumnWidths, voucherTableModel.getInfTotales());


        // A y offset of 1000000 pushes the viewport toward the bottom of the list.
        if(scrollToEnd)
            this.voucherScroll.getViewport().setViewPosition(new Point(0, 1000000));

        updateButtonStates();

    }

    /**
     * This report backs voucherTable. Table row indexes are used directly as indexes into it,
     * reading the extras nVale, tipoVale and tipoDoc and the id in column 0. It is null until the
     * first successful load.
     */
    private reutil.Informe voucherTableModel;


    /**
     * Moves the selected vouchers up by the increment through CatalogService.moveVouchersUp, then
     * reloads without scrolling and reselects them. Nothing happens with no selection. An
     * increment that fails the check shows a message. More than two selected rows first asks for
     * confirmation, because the message warns that the move can take long and block other users.
     */
    private void moveUp(java.awt.event.ActionEvent evt){

        int rows[] = UtilI.getSelectedRows(voucherTable);

        if(rows.length == 0)
            return;

        if(!Validador.esInt(incrementField.getText(), 1)){

            UtilI.showMessage(this, "Indique un incremento correcto, de 1 o más.");
            return;
        }

        if(rows.length > 2)
            if(!UtilI.confirm(this, "Está seguro de mover todos los vales seleccionados?\nEsta operación puede llegar a tomar mucho tiempo si involucra vales muy antiguos o muchos productos.\nY los demás usuarios no podrán usar el programa mientras se ejecuta.\nDesea continuar?"))
                return;


        // The text is parsed only after Validador.esInt has accepted it against 1.
        int increment = Integer.parseInt(incrementField.getText());

        Vector keys = selectedVoucherKeys();

        try{

            AppContext.CatalogService.moveVouchersUp(AppContext.Session, keys, increment);

        }catch(Exception e){

            UtilI.showError(this, e);
            return;
        }

        loadVouchers(false);

        // Keys, not row indexes, drive the reselection, because the move changes the rows'
        // positions in the reloaded list.
        selectVouchers(keys);
    }

    /**
     * Builds one CreditNote key per selected row from its nVale and tipoVale extras and sets the
     * key's id to column 0 of that row, which is the value moveTo compares against the requested
     * order number. The keys follow the order that UtilI.getSelectedRows returns.
     */
    private Vector selectedVoucherKeys(){

        int[] rows = UtilI.getSelectedRows(voucherTable);

        Vector keys = new Vector();

        for(int i = 0; i < rows.length; i++){

            int row = rows[i];

            int number = (Integer) voucherTableModel.getExtra(row, "nVale");
            int type = (Integer) voucherTableModel.getExtra(row, "tipoVale");

            CreditNote key = new CreditNote(number, type);

            key.id = (Integer) voucherTableModel.get(row, 0);

            keys.add(key);
        }

        return keys;
    }

    /**
     * Works like moveUp but calls moveVouchersDown, and takes its rows from
     * JTable.getSelectedRows. Here confirmation is asked only above three selected rows, so
     * selecting exactly three asks in moveUp and moveTo but not here.
     */
    private void moveDown(java.awt.event.ActionEvent evt){

        int rows[] = this.voucherTable.getSelectedRows();

        if(rows.length == 0)
            return;

        if(!Validador.esInt(incrementField.getText(), 1)){

            UtilI.showMessage(this, "Indique un incremento correcto, de 1 o más.");
            return;
        }

        if(rows.length > 3)
            if(!UtilI.confirm(this, "Está seguro de mover todos los vales seleccionados?\nEsta operación puede llegar a tomar mucho tiempo si involucra vales muy antiguos o muchos productos.\nY los demás usuarios no podrán usar el programa mientras se ejecuta.\nDesea continuar?"))
                return;


        int increment = Integer.parseInt(incrementField.getText());


        Vector keys = selectedVoucherKeys();

        try{

            AppContext.CatalogService.moveVouchersDown(AppContext.Session, keys, increment);

        }catch(Exception e){

            UtilI.showError(this, e);
            return;
        }

        loadVouchers(false);

        selectVouchers(keys);
    }

    /**
     * Scans every report row and adds each row whose number and type CreditNote.find locates in
     * keys to the table selection. Rows are added one interval at a time, so several matching rows
     * all end up selected.
     */
    private void selectVouchers(Vector keys){

        for(int row = 0; row < voucherTableModel.size(); row++){

            int voucherNumber = (Integer) this.voucherTableModel.getExtra(row, "nVale");
            int type = (Integer) this.voucherTableModel.getExtra(row, "tipoVale");

            if(CreditNote.find(keys, voucherNumber, type) != null)
                this.voucherTable.addRowSelectionInterval(row, row);
        }
    }

    private void productCheckBoxChanged(java.awt.event.ItemEvent evt) {

        if(this.product == null)
            this.productCheckBox.setSelected(false);
    }


    /**
     * Opens a modal product search. A null selection keeps the current product. Otherwise the
     * product is stored, its name shown and the filter ticked, which productCheckBoxChanged would
     * refuse while product is null.
     */
    private void chooseProduct(java.awt.event.ActionEvent evt) {

        ProductSearchDialog d = new ProductSearchDialog(this, true);

        if(d.getSelectedProduct() == null)
            return;

        this.product = d.getSelectedProduct();

        productField.setText(product.name);

        this.productCheckBox.setSelected(true);
    }


    /**
     * This is the product used by the filter. It is null until chosen and is not reset afterwards.
     */
    private Product2 product;


    /**
     * The confirmation comes before the selection check, so it is shown even with nothing
     * selected. Every selected voucher is recreated against DocumentTypes.defaultWarehouse, as the
     * message warns.
     */
    private void recreateSelectedVouchers(java.awt.event.ActionEvent evt){

       if(!UtilI.confirm(this, "Esto recreará AUTOMÁTICAMENTE las actualizaciones de stock para los documentos tributarios seleccionados.\nSe asumirá el uso de la Bodega de Trabajo indicada abajo a la derecha en el programa.\nEstá seguro?"))
            return;

        // After the confirmation, an empty selection simply ends the action, and more than ten
        // rows asks a second time.
        int rows[] = this.voucherTable.getSelectedRows();

        if(rows.length == 0)
            return;

        if(rows.length > 10)
            if(!UtilI.confirm(this, "Está seguro de recrear todos los vales seleccionados?\nEsta operación puede llegar a tomar mucho tiempo si involucra vales muy antiguos o muchos productos.\nY los demás usuarios no podrán usar el programa mientras se ejecuta.\nDesea continuar?"))
                return;


        Vector keys = selectedVoucherKeys();

        try{

            AppContext.CatalogService.recreateVouchers(AppContext.Session, keys, DocumentTypes.defaultWarehouse.id);

        }catch(Exception e){

            UtilI.showError(this, e);
            return;
        }

        // The reload goes through query(), so the list scrolls to the end before the recreated
        // vouchers are reselected by number and type.
        this.query();

        selectVouchers(keys);
    }


    /**
     * The menu opens at the press point relative to the popup button. Which items are enabled
     * depends on the last updateButtonStates call.
     */
    private void showContextMenu(java.awt.event.MouseEvent evt){

        this.contextMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }

    private void invoiceFieldAction(java.awt.event.ActionEvent evt){

        query();
    }

    /**
     * Asks for the order number where the first selected voucher should end up, then turns it into
     * an up or down move by the difference from that voucher's id. Cancelling the prompt returns
     * before any selection check. With a first selected id of 40, target 35 calls moveVouchersUp
     * with 5, target 47 calls moveVouchersDown with 7, and target 40 only shows a warning.
     */
    private void moveTo(java.awt.event.ActionEvent evt){

        Integer size = UtilI.askInteger(this, "N°Orden donde quedará el primer vale seleccionado?", (Object) null, 1);

        if(size == null)
            return;

        int newVoucherId = size;


        int rows[] = UtilI.getSelectedRows(voucherTable);

        if(rows.length == 0)
            return;

        if(!Validador.esInt(incrementField.getText(), 1)){

            UtilI.showMessage(this, "Indique un incremento correcto, de 1 o más.");
            return;
        }

        if(rows.length > 2)
            if(!UtilI.confirm(this, "Está seguro de mover todos los vales seleccionados?\nEsta operación puede llegar a tomar mucho tiempo si involucra vales muy antiguos o muchos productos.\nY los demás usuarios no podrán usar el programa mientras se ejecuta.\nDesea continuar?"))
                return;

        Vector keys = selectedVoucherKeys();

        //   compare with the current position of the first selected voucher
        try{


            // Only the first key's id is compared with the target. All the keys are passed on
            // together with that one distance.
            if(newVoucherId < ((CreditNote) keys.get(0)).id)
                AppContext.CatalogService.moveVouchersUp(AppContext.Session, keys, ((CreditNote) keys.get(0)).id - newVoucherId);
            else if(newVoucherId > ((CreditNote) keys.get(0)).id)
                AppContext.CatalogService.moveVouchersDown(AppContext.Session, keys, newVoucherId - ((CreditNote) keys.get(0)).id);
            else{
               UtilI.showWarning(this, "Ha indicado la misma posición en que ya está");
               return;
            }

        }catch(Exception e){

            UtilI.showError(this, e);
            return;
        }

        loadVouchers(false);

        selectVouchers(keys);
    }

    /**
     * The menu item is enabled only when exactly two inventory counts are selected, which is what
     * lets rows[0] and rows[1] be read without checks. The column-0 ids of both rows go to
     * mergeInventoryCounts in selection order, and only the first row's key is kept for
     * reselection after the reload.
     */
    private void mergeSelectedInventoryCounts(java.awt.event.ActionEvent evt){

        if(!UtilI.confirm(this, "Las tomas de inventario seleccionadas se fundirán en una sola.\nEn realidad la primera se anulará y la segunda absorverá los detalles que hagan falta de la primera (sólo pares producto-bodega no mencionados).\n\nDesea continuar?"))
            return;

        int[] rows = UtilI.getSelectedRows(voucherTable);

        int id1 = voucherTableModel.getInt(rows[0], 0);
        int id2 = voucherTableModel.getInt(rows[1], 0);

        Vector keys = new Vector();

        keys.add(selectedVoucherKeys().get(0));

        try{

            AppContext.CatalogService.mergeInventoryCounts(AppContext.Session, id1, id2);

        }catch(Exception e){

            UtilI.showError(this, e);
            return;
        }

        query();

        selectVouchers(keys);
    }

    /**
     * Opens a non-modal LotAssignmentDialog for the first loaded document in the order
     * transferDocument, adjustmentDocument, purchaseDocument and otherwise dispatchDocument.
     * inventoryCount is not among the choices.
     */
    private void assignLots(java.awt.event.ActionEvent evt){

       if(transferDocument != null)
           new LotAssignmentDialog(this, false, transferDocument);
       else if(this.adjustmentDocument != null)
           new LotAssignmentDialog(this, false, adjustmentDocument);
       else if(purchaseDocument != null)
           new LotAssignmentDialog(this, false, purchaseDocument);
       else
           new LotAssignmentDialog(this, false, dispatchDocument);

    }




    /**
     * This is the same guard as for warehouse and product: the registration filter cannot stay
     * ticked until a period has been chosen. The review filter below works the same way.
     */
    private void registrationPeriodCheckBoxChanged(java.awt.event.ItemEvent evt){

        if(this.registrationPeriod == null)
            this.registrationPeriodCheckBox.setSelected(false);
    }


    /**
     * On the first call VObtPeriodo receives a null period, since none has been chosen yet. A
     * non-null result is stored and shown, and the filter is ticked.
     */
    private void chooseRegistrationPeriod(java.awt.event.ActionEvent evt){

        VObtPeriodo d = new VObtPeriodo(this, true, this.registrationPeriod);

        if(d.get() == null)
            return;

        this.registrationPeriod = d.get();
        this.registrationPeriodField.setText("" + this.registrationPeriod);
        this.registrationPeriodCheckBox.setSelected(true);
    }

    private void reviewPeriodCheckBoxChanged(java.awt.event.ItemEvent evt){

        if(this.reviewPeriod == null)
            this.reviewPeriodCheckBox.setSelected(false);
    }


    private void chooseReviewPeriod(java.awt.event.ActionEvent evt){

        VObtPeriodo d = new VObtPeriodo(this, true, this.reviewPeriod);

        if(d.get() == null)
            return;

        this.reviewPeriod = d.get();
        this.reviewPeriodField.setText("" + this.reviewPeriod);
        this.reviewPeriodCheckBox.setSelected(true);
    }






    /**
     * Loads the document behind the selected row into the one of five fields that matches its
     * tipoVale, clears the other four, then refreshes the details and the buttons. With no
     * selection all five are cleared, so showDetails draws the empty layout. On a service error
     * the method returns after showing the message. Nothing in this class calls it; it is
     * package-visible.
     */
    final void updateSelectedVoucher(){

        int selectedRow = voucherTable.getSelectedRow();

        if(selectedRow == -1){

            this.inventoryCount = null;
            this.transferDocument = null;
            this.adjustmentDocument = null;
            this.purchaseDocument = null;
            this.dispatchDocument = null;

            showDetails();

            updateButtonStates();

            return;
        }

        int voucherType = (Integer) voucherTableModel.getExtra(selectedRow, "tipoVale"),
            voucherId = (Integer) voucherTableModel.getExtra(selectedRow, "nVale");

        // Entry vouchers load into transferDocument through obtenerValeEntrada. Each branch first
        // compares the loaded id with nVale, so repeated events for the same row cost no service
        // call and also skip the detail and button refresh.
        if(voucherType == DocumentTypes.ENTRY_VOUCHER){

            if(transferDocument != null)
                if(transferDocument.id == voucherId)
                    return;


            try{

                transferDocument = AppContext.CatalogService.obtenerValeEntrada(AppContext.Session, (long) voucherId);

            }catch(Exception e){
                UtilI.showError(this, e);
                return;
            }

            adjustmentDocument = null;
            purchaseDocument = null;
            dispatchDocument = null;
            inventoryCount = null;

        }else if(voucherType == DocumentTypes.EXIT_VOUCHER){

            if(adjustmentDocument != null)
                if(adjustmentDocument.id == voucherId)
                    return;

            try{

                adjustmentDocument = AppContext.CatalogService.getVale(AppContext.Session, (long) voucherId);

            }catch(Exception e){
                UtilI.showError(this, e);
                return;
            }

            transferDocument = null;
            purchaseDocument = null;
            dispatchDocument = null;
            inventoryCount = null;

        }else if(voucherType == DocumentTypes.ADJUSTMENT_VOUCHER){

            // Adjustment vouchers need two calls. getAdjustmentMovements fills detailMovements,
            // which showDetails displays for this type, and findAdjustment then replaces
            // purchaseDocument, which was first created holding only the id.
            if(purchaseDocument != null)
                if(purchaseDocument.id == voucherId)
                    return;

            try{

                this.detailMovements = AppContext.CatalogService.getAdjustmentMovements(AppContext.Session, voucherId);

            }catch(Exception e){
                UtilI.showError(this, e);
                return;
            }

            purchaseDocument = new AdjustmentVoucher();
            purchaseDocument.id = voucherId;

              try{

                purchaseDocument = AppContext.CatalogService.findAdjustment(AppContext.Session, (long) voucherId);

             }catch(Exception e){
                UtilI.showError(this, e);
                return;
            }


            transferDocument = null;
            adjustmentDocument = null;
            dispatchDocument = null;
            inventoryCount = null;

        }else if(voucherType == DocumentTypes.TRANSFER_VOUCHER){

            if(dispatchDocument != null)
                if(dispatchDocument.id == voucherId)
                    return;

            try{

                dispatchDocument = AppContext.CatalogService.getTransferVoucher(AppContext.Session, (long) voucherId);

            }catch(Exception e){
                UtilI.showError(this, e);
                return;
            }

            transferDocument = null;
            adjustmentDocument = null;
            purchaseDocument = null;
            inventoryCount = null;

        }else{

            // Any tipoVale not matched above is read as a Correccion through
            // DataAccess.getCorrection rather than through CatalogService.
            if(inventoryCount != null)
                if(inventoryCount.id == voucherId)
                    return;

            try{

                inventoryCount = AppContext.DataAccess.getCorrection(AppContext.Session, voucherId);

            }catch(Exception e){
                UtilI.showError(this, e);
                return;
            }

            transferDocument = null;
            adjustmentDocument = null;
            purchaseDocument = null;
            dispatchDocument = null;
        }

        showDetails();

        this.updateButtonStates();
    }


    /**
     * A successful updateSelectedVoucher leaves exactly one of these five set and the rest null.
     * showDetails, voucherTableClicked and assignLots each choose their action from whichever one
     * is set.
     */
    private Correccion inventoryCount;

    private ValeEntrada transferDocument;

    private ValeSalida adjustmentDocument;

    private AdjustmentVoucher purchaseDocument;

    private TransferVoucher dispatchDocument;

    /**
     * This is the movement report for an adjustment voucher. It is fetched in
     * updateSelectedVoucher and shown as it is by showDetails.
     */
    private reutil.Informe detailMovements;





    /**
     * Builds a three-column report of code, item name and net unit cost, one row per correction
     * line. Each row makes two CatalogService calls. A failing lookup shows the error and returns
     * before fillTable, so the detail table keeps whatever it showed before.
     */
    private void showCorrectionDetails(){

        String[] headers = new String[3];
        int[] rightColumnWidths = new int[3];

        headers[0] = "Código";
        headers[1] = "Ítem";
        headers[2] = "Costo U. Neto";

        rightColumnWidths[0] = 12;
        rightColumnWidths[1] = 78;
        rightColumnWidths[2] = 10;

        Informe reportData = new Informe(headers);
        // Column 2, the unit cost, is the only column passed to formatearCifras. The three widths
        // add up to 100.
        reportData.formatearCifras(new int[]{2});

        Vector details = inventoryCount.getDetails();

        for(int i = 0; i < details.size(); i++){

            Vector values = new Vector();
            CorrectionDetail detail = ((CorrectionDetail) details.get(i));

            String code, name;

            try{

                code = AppContext.CatalogService.getProductCode(AppContext.Session, detail.productId);
                name = AppContext.CatalogService.getProductName(AppContext.Session, detail.productId);

            }catch(Exception e){

                UtilI.showError(this, e);
                return;
            }
                values.add(code);
                values.add(name);
                values.add(detail.costoUnitario);

                reportData.agregarFila(values);
        }

        UtilI.fillTable(this.detailTable, rightColumnWidths, reportData);

    }


    /**
     * Picks a layout from the loaded document. An inventory count comes first. When nothing is
     * loaded, the table gets eight empty columns. Next comes purchaseDocument with the prebuilt
     * detailMovements, then transfer or adjustment vouchers built line by line. The dispatch
     * voucher comes last, with origin and destination columns.
     */
    private void showDetails(){

        if(this.inventoryCount != null){

            showCorrectionDetails();

            return;
        }

        if(this.transferDocument == null && this.adjustmentDocument == null && this.purchaseDocument == null && this.dispatchDocument == null){

            String[] headers = new String[8];
            int[] rightColumnWidths = new int[8];

            headers[0] = "Bodega";
            headers[1] = "Movimiento";
            headers[2] = "Código";
            headers[3] = "Ítem";
            headers[4] = "S.Ant.Bod.";
            headers[5] = "S.Post.Bod.";
            headers[6] = "S.Ant.Tot.";
            headers[7] = "S.Post.Tot.";

            rightColumnWidths[0] = 15;
            rightColumnWidths[1] = 10;
            rightColumnWidths[2] = 11;
            rightColumnWidths[3] = 24;
            rightColumnWidths[4] = 10;
            rightColumnWidths[5] = 10;
            rightColumnWidths[6] = 10;
            rightColumnWidths[7] = 10;

            // With nothing loaded, the table gets headers but no rows, so the column layout stays
            // in place while the selection is empty.
            detailTable.setModel(new javax.swing.table.DefaultTableModel(new Vector(), Util.toVector(headers)));

            UtilI.setColumnWidths(this.detailTable, rightColumnWidths, true);

        }else{

            if(this.purchaseDocument != null){

                int[] rightColumnWidths = new int[8];

                rightColumnWidths[0] = 15;
                rightColumnWidths[1] = 10;
                rightColumnWidths[2] = 11;
                rightColumnWidths[3] = 24;
                rightColumnWidths[4] = 10;
                rightColumnWidths[5] = 10;
                rightColumnWidths[6] = 10;
                rightColumnWidths[7] = 10;

                // Adjustment vouchers show the service-built movement report as it is, using the
                // same eight widths, which add up to 100.
                UtilI.fillTable(this.detailTable, rightColumnWidths, this.detailMovements);

            }else if(this.transferDocument != null || this.adjustmentDocument != null || this.purchaseDocument != null){

                String[] headers = new String[8];
                int[] rightColumnWidths = new int[8];

                headers[0] = "Bodega";
                headers[1] = "Movimiento";
                headers[2] = "Código";
                headers[3] = "Ítem";
                headers[4] = "S.Ant.Bod.";
                headers[5] = "S.Post.Bod.";
                headers[6] = "S.Ant.Tot.";
                headers[7] = "S.Post.Tot.";

                rightColumnWidths[0] = 15;
                rightColumnWidths[1] = 10;
                rightColumnWidths[2] = 11;
                rightColumnWidths[3] = 24;
                rightColumnWidths[4] = 10;
                rightColumnWidths[5] = 10;
                rightColumnWidths[6] = 10;
                rightColumnWidths[7] = 10;

                Informe reportData = new Informe(headers);
                reportData.setTipoCol(1, Informe.COL_CANT);
                reportData.setTipoCol(4, Informe.COL_CANT);
                reportData.setTipoCol(5, Informe.COL_CANT);
                reportData.setTipoCol(6, Informe.COL_CANT);
                reportData.setTipoCol(7, Informe.COL_CANT);
                // Columns 1 and 4 to 7 (the movement and the four stock figures) are typed
                // Informe.COL_CANT and passed to formatearCifras.
                reportData.formatearCifras(new int[]{1, 4, 5, 6, 7});

                // transferDocument takes precedence over adjustmentDocument, and purchaseDocument
                // comes last.
                Vector details = this.transferDocument != null? this.transferDocument.getDetails()
                                    : (this.adjustmentDocument != null? this.adjustmentDocument.getDetails()
                                        : this.purchaseDocument.getDetails());

                for(int i = 0; i < details.size(); i++){

                    Vector values = new Vector();
                    VoucherDetail detail = ((VoucherDetail) details.get(i));

                    String wareHouse, code, name;

                    try{

                        // Each line needs three lookups: the warehouse name from DataAccess, and
                        // the code and name from CatalogService. Any failure stops the whole
                        // rendering before fillTable.
                        wareHouse = AppContext.DataAccess.getWarehouseName(AppContext.Session, detail.warehouseId);

                    }catch(Exception e){

                        UtilI.showError(this, e);
                        return;
                    }

                    values.add(wareHouse);
                    values.add(detail.movementType);

                    try{

                        code = AppContext.CatalogService.getProductCode(AppContext.Session, detail.productId);
                        name = AppContext.CatalogService.getProductName(AppContext.Session, detail.productId);

                    }catch(Exception e){

                        UtilI.showError(this, e);
                        return;
                    }
                    values.add(code);
                    values.add(name);
                    values.add(detail.stockBefore);
                    values.add(detail.stockAfter);
                    values.add(detail.totalStockBefore);
                    values.add(detail.totalStockAfter);

                    reportData.agregarFila(values);
                }

                UtilI.fillTable(this.detailTable, rightColumnWidths, reportData);

            }else if(this.dispatchDocument != null){

                // Transfer vouchers get nine columns: origin and destination warehouse, movement,
                // code, item, and stock before and after on each side. The widths again add up to
                // 100.
                String[] headers = new String[9];

                headers[0] = "Bod.Origen";
                headers[1] = "Bod.Destino";
                headers[2] = "Movimiento";
                headers[3] = "Código";
                headers[4] = "Ítem";
                headers[5] = "S.Ant.Orig.";
                headers[6] = "S.Ant.Des.";
                headers[7] = "S.Post.Orig.";
                headers[8] = "S.Post.Des.";

                int[] rightColumnWidths = new int[9];

                rightColumnWidths[0] = 10;
                rightColumnWidths[1] = 10;
                rightColumnWidths[2] = 10;
                rightColumnWidths[3] = 10;
                rightColumnWidths[4] = 20;
                rightColumnWidths[5] = 10;
                rightColumnWidths[6] = 10;
                rightColumnWidths[7] = 10;
                rightColumnWidths[8] = 10;

                Informe reportData = new Informe(headers);
                reportData.setTipoCol(2, Informe.COL_CANT);
                reportData.setTipoCol(5, Informe.COL_CANT);
                reportData.setTipoCol(6, Informe.COL_CANT);
                reportData.setTipoCol(7, Informe.COL_CANT);
                reportData.setTipoCol(8, Informe.COL_CANT);
                reportData.formatearCifras(new int[]{2, 5, 6, 7, 8});

                Vector details = this.dispatchDocument.getDetails();
                String wareHouse = "", wareHouse2 = "";

                // The origin and destination names are read once from the first line and repeated
                // on every row. With no lines, both stay empty and the loop adds nothing.
                if(details.size() != 0){

                    VoucherDetail detail = (VoucherDetail) details.get(0);

                    try{

                        wareHouse = AppContext.DataAccess.getWarehouseName(AppContext.Session, detail.warehouseId);
                        wareHouse2 = AppContext.DataAccess.getWarehouseName(AppContext.Session, detail.destinationWarehouseId);

                    }catch(Exception e){

                        UtilI.showError(this, e);
                        return;
                    }
                }

                for(int i = 0; i < details.size(); i++){

                    Vector values = new Vector();
                    VoucherDetail detail = ((VoucherDetail) details.get(i));

                    String code, name;

                    values.add(wareHouse);
                    values.add(wareHouse2);
                    values.add(detail.movementType);

                    try{

                        code = AppContext.CatalogService.getProductCode(AppContext.Session, detail.productId);
                        name = AppContext.CatalogService.getProductName(AppContext.Session, detail.productId);

                    }catch(Exception e){

                        UtilI.showError(this, e);
                        return;
                    }
                    values.add(code);
                    values.add(name);
                    values.add(detail.stockBefore);
                    // The stock values are added in header order: origin before, destination
                    // before, origin after, destination after.
                    values.add(detail.destinationStockBefore);

                    values.add(detail.stockAfter);
                    values.add(detail.destinationStockAfter);

                    reportData.agregarFila(values);

                }

                UtilI.fillTable(this.detailTable, rightColumnWidths, reportData);
            }
        }

    }

    private javax.swing.JButton exportButton;

    private javax.swing.JButton moveDownButton;

    private javax.swing.JButton moveUpButton;

    private javax.swing.JButton moveToButton;

    private javax.swing.JButton popupButton;

    private javax.swing.JButton productButton;

    private javax.swing.JButton queryButton;

    private javax.swing.JButton warehouseButton;

    private javax.swing.JButton voucherPeriodButton;

    private javax.swing.JButton registrationPeriodButton;

    private javax.swing.JButton reviewPeriodButton;

    private javax.swing.JComboBox orderComboBox;

    private javax.swing.JCheckBox productCheckBox;

    private javax.swing.JCheckBox voucherPeriodCheckBox;

    private javax.swing.JCheckBox withDetailsCheckBox;

    private javax.swing.JCheckBox invoiceCheckBox;

    private javax.swing.JCheckBox withoutRelatedDocCheckBox;

    private javax.swing.JCheckBox warehouseCheckBox;

    private javax.swing.JCheckBox registrationPeriodCheckBox;

    private javax.swing.JCheckBox reviewPeriodCheckBox;

    private javax.swing.JLabel orderLabel;

    private javax.swing.JLabel noteLabel;

    private javax.swing.JLabel placesLabel;

    private javax.swing.JPanel mainPanel;

    private javax.swing.JPanel optionsPanel;

    private javax.swing.JPanel voucherPanel;

    private javax.swing.JPanel detailPanel;

    private javax.swing.JPanel filterPanel;

    private javax.swing.JPanel movePanel;

    private javax.swing.JPanel queryPanel;

    private javax.swing.JScrollPane optionsScroll;

    private javax.swing.JScrollPane detailScroll;

    private javax.swing.JScrollPane voucherScroll;

    private javax.swing.JTable detailTable;

    private javax.swing.JTable voucherTable;

    private javax.swing.JTable totalsTable;

    private javax.swing.JTextField warehouseField;

    private javax.swing.JTextField invoiceField;

    /**
     * The step for moveUp and moveDown. Its text is checked in all three move actions before
     * anything is sent to the service.
     */
    private javax.swing.JTextField incrementField;

    private javax.swing.JTextField voucherPeriodField;

    private javax.swing.JTextField registrationPeriodField;

    private javax.swing.JTextField reviewPeriodField;

    private javax.swing.JTextField productField;

    private javax.swing.JMenuItem mergeMenuItem;

    private javax.swing.JMenuItem assignLotsMenuItem;

    private javax.swing.JMenuItem recreateMenuItem;

    /**
     * Holds the recreate, merge and lots items in that order. It is opened only from the popup
     * button's mouse press.
     */
    private javax.swing.JPopupMenu contextMenu;
}
