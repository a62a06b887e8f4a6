/*
 * Lets a user browse the numbered revisions of an entry voucher's detail lines and build a new
 * revision from the latest stored one. The constructor builds the widgets, loads the last revision
 * or starts a new one, and shows the dialog. Most later actions change the in-memory revision,
 * redraw the table with fillDetailTable and call updateButtons, which derives every widget state
 * from mode. A user holding permission 7022 is bound to one warehouse: new details go there, and
 * details of other warehouses can't be deleted or moved and open in viewing mode. Saving sends the
 * whole revision to the catalog service and returns to viewing.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.ValeEntrada;
import facturacion.ent.VoucherDetail;
import facturacion.ent.VoucherRevision;
import facturacion.ent.Warehouse;
import reutil.UtilFechas;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

public class RevisionesDialog extends JDialog implements ActionListener,KeyListener,MouseListener {

    // 2 = viewing a revision; 3 and 4 = editing
    private int mode;
    /**
     * True when the dialog is opened only to create one revision; updateButtons then closes it as
     * soon as mode leaves 3, that is after a save or a cancel.
     */
    private boolean creating=false;
    private ValeEntrada voucher;
    private VoucherRevision revision;
    /**
     * Credit note looked up for vouchers tied to an invoice or credit note; its document type can
     * hide the button panel so that no revision can be started.
     */
    private CreditNote invoice=null;
    /**
     * Warehouse given to newly added details; for restricted users it is fixed to the one found
     * for the session and is the only warehouse whose details they may change.
     */
    private Warehouse warehouse;
    /**
     * Rebuilt on each fillDetailTable call; its row i mirrors revision.details index i, which is
     * why selected row indices are used directly on that list.
     */
    private Informe detailModel;
    /**
     * Set when permission 7022 is granted; limits changes to details of the session's warehouse
     * and locks the warehouse chooser.
     */
    private boolean restricted=false;
    
    /**
     * Builds, loads and shows the dialog in one step; creating chooses between opening straight
     * into a new revision and viewing the latest one.
     */
    public RevisionesDialog(JDialog parent, boolean modal,ValeEntrada voucher,boolean creating) {
        super(parent, modal);
        this.voucher=voucher;
        this.creating=creating;
        initComponents();
    }

    private void initComponents() {
        buildComponents();
        // Permission 7022 binds the user to the warehouse the data layer returns for -1; if that
        // lookup fails the dialog is closed before anything is loaded.
        if(Permiso.ok(7022))
        {
           try {
            this.warehouse=AppContext.DataAccess.findWarehouse(AppContext.Session,-1);
           } catch (Exception ex) {
               UtilI.showError(this,ex);
               dispose();
               return;
           }           
           warehouseField.setText(warehouse.name);
           restricted=true;
        }
        this.reloadItem.setVisible(false);
        // Selection changes re-run updateButtons so the fix-warehouse menu item follows whether a
        // row is selected.
        detailTable.getSelectionModel().addListSelectionListener(new RevisionSelectionListener(this));
        // Only vouchers linked to an invoice or credit note look up a credit note, using the
        // voucher number; a lookup failure closes the dialog.
        if(voucher.invoiceId>0||voucher.creditNoteId>0)
            try {
            this.invoice=AppContext.CatalogService.loadCreditNote(AppContext.Session,voucher.numero);
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            dispose();
            return;
        }
        // Document types that forbid revisions hide the button panel, leaving the dialog
        // view-only.
        if(invoice!=null&&DocumentTypes.impideRevision(invoice.documentType))
            buttonPanel.setVisible(false);
       this.voucherField.setText(""+voucher.numero);

       // Creating mode goes straight to editing in mode 3; otherwise a failed load of the last
       // revision disposes the dialog before it is shown.
       if(this.creating)
           beginNewRevision();
       else {
           if(!loadLastRevision()) {
               dispose();
               return;
           }
           this.mode=2;
           updateButtons();
       }
       UtilI.showWindow(this);
    }
    
    /**
     * Recomputes the buttons from mode, the voucher and the current revision; it runs after each
     * state change and on table selection changes. Example: viewing revision 0 of a voucher whose
     * lastRevision is 2 disables < and enables >.
     */
    final void updateButtons() {
        // A creating dialog exists for one revision only, so leaving editing closes it.
        if(this.creating&&mode!=3)
        {
            this.setVisible(false);
            dispose();
            return;
        }
        // A new revision may only start while viewing a voucher with status 0 and an empty note.
        addButton.setEnabled(mode==2&&voucher.status==0&&voucher.note.length()==0);
        cancelButton.setEnabled(mode==3||mode==4);
        saveButton.setEnabled(mode==3||mode==4);
        addPanel.setVisible(mode==3||mode==4);
        prevRevisionButton.setEnabled(mode==2&&revision.number>0);
        nextRevisionButton.setEnabled(mode==2&&revision.number<voucher.lastRevision);
        int selRow=detailTable.getSelectedRow();
        fixWarehouseItem.setEnabled((mode==3||mode==4)&&selRow!=-1);
        // Without permission 520, adding also needs permission 521 and a voucher dated today; a
        // user holding only 521 can revise today's vouchers but not yesterday's.
        if(mode==2&&!Permiso.ok(520)&&(!Permiso.ok(521)||!UtilFechas.esHoy(voucher.fecha))) 
            addButton.setEnabled(false);
        // Restricted users keep the warehouse set in initComponents.
        if(restricted) 
            this.warehouseButton.setEnabled(false);
    }
    
    // Creates the dialog's widgets and lays them out.
    private void buildComponents() {
        popupMenu = new javax.swing.JPopupMenu();
        fixWarehouseItem = new javax.swing.JMenuItem();
        reloadItem = new javax.swing.JMenuItem();
        mainPanel = new javax.swing.JPanel();
        voucherLabel = new javax.swing.JLabel();
        voucherField = new javax.swing.JTextField();
        detailsPanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        detailTable = new javax.swing.JTable();
        addPanel = new javax.swing.JPanel();
        warehouseLabel = new javax.swing.JLabel();
        warehouseField = new javax.swing.JTextField();
        warehouseButton = new javax.swing.JButton();
        addLabel = new javax.swing.JLabel();
        productButton = new javax.swing.JButton();
        revisionLabel = new javax.swing.JLabel();
        revisionField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        addButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        contextButton = new javax.swing.JButton();
        userLabel = new javax.swing.JLabel();
        userField = new javax.swing.JTextField();
        dateLabel = new javax.swing.JLabel();
        dateField = new javax.swing.JTextField();
        prevRevisionButton = new javax.swing.JButton();
        nextRevisionButton = new javax.swing.JButton();
        typeLabel = new javax.swing.JLabel();
        typeField = new javax.swing.JTextField();

        fixWarehouseItem.setText("corregir bodega en filas seleccionadas...");
        fixWarehouseItem.addActionListener(this);
        popupMenu.add(fixWarehouseItem);

        reloadItem.setText("recargar de invoice original...");
        reloadItem.addActionListener(this);
        popupMenu.add(reloadItem);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Correcci\u00f3n Detalles Vale de Entrada");
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        voucherLabel.setFont(new java.awt.Font("Tahoma", 1, 12));       voucherLabel.setText("N\u00b0 Vale");
        mainPanel.add(voucherLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 9, -1, -1));

        voucherField.setEditable(false);
        mainPanel.add(voucherField, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 27, 72, -1));

        detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Detalles", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        detailsPanel.setLayout(new java.awt.BorderLayout());

        detailTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Key and mouse events on the table come back to this dialog for Delete and double-click
        // handling.
        detailTable.addKeyListener(this);
        detailTable.addMouseListener(this);
        scrollPane.setViewportView(detailTable);

        detailsPanel.add(scrollPane, java.awt.BorderLayout.CENTER);

        addPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Agregar detalle", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0, 11), new java.awt.Color(0, 0, 255)));
        addPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        warehouseLabel.setText("A LA BODEGA :    ");
        addPanel.add(warehouseLabel);

        warehouseField.setEditable(false);
        warehouseField.setPreferredSize(new java.awt.Dimension(190, 20));
        addPanel.add(warehouseField);

        warehouseButton.setText("...");
        warehouseButton.addActionListener(this);
        addPanel.add(warehouseButton);

        addLabel.setText("     AGREGAR :  ");
        addPanel.add(addLabel);

        productButton.setText("Producto");
        productButton.addActionListener(this);
        addPanel.add(productButton);

        detailsPanel.add(addPanel, java.awt.BorderLayout.SOUTH);

        mainPanel.add(detailsPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 63, 774, 234));

        revisionLabel.setFont(new java.awt.Font("Tahoma", 1, 12));       revisionLabel.setText("N\u00b0 Revisi\u00f3n");
        mainPanel.add(revisionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 9, -1, -1));

        revisionField.setEditable(false);
        mainPanel.add(revisionField, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 27, 72, -1));

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        contextButton.setText("...");
        // The context button listens for mouse presses rather than actions so the popup can open
        // at the press coordinates.
        contextButton.addMouseListener(this);
        buttonPanel.add(contextButton);

        mainPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(108, 360, 603, 27));

        userLabel.setText("Usuario");
        mainPanel.add(userLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 315, -1, -1));

        userField.setEditable(false);
        mainPanel.add(userField, new org.netbeans.lib.awtextra.AbsoluteConstraints(99, 315, 99, -1));

        dateLabel.setFont(new java.awt.Font("Tahoma", 1, 12));       dateLabel.setText("Fecha");
        mainPanel.add(dateLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 9, -1, -1));

        dateField.setEditable(false);
        mainPanel.add(dateField, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 27, 90, -1));

        prevRevisionButton.setText("<");
        prevRevisionButton.addActionListener(this);
        mainPanel.add(prevRevisionButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(693, 27, -1, -1));

        nextRevisionButton.setText(">");
        nextRevisionButton.addActionListener(this);
        mainPanel.add(nextRevisionButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(738, 27, -1, -1));

        typeLabel.setFont(new java.awt.Font("Tahoma", 1, 12));       typeLabel.setText("Tipo Vale");
        mainPanel.add(typeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        typeField.setEditable(false);
        mainPanel.add(typeField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, 108, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 792, 396));

        pack();
    }

    /**
     * Routes each button and menu item to its handler by comparing the event source.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
       if(evt.getSource()==warehouseButton)
           chooseWarehouse(evt);
       else if(evt.getSource()==productButton)
           addProduct(evt);
       else if(evt.getSource()==addButton)
           handleAddButton(evt);
       else if(evt.getSource()==saveButton)
           saveVoucher(evt);
       else if(evt.getSource()==cancelButton)
           cancelEditing(evt);
       else if(evt.getSource()==prevRevisionButton)
           showPreviousRevision(evt);
       else if(evt.getSource()==nextRevisionButton)
           showNextRevision(evt);
       else if(evt.getSource()==fixWarehouseItem)
           changeWarehouseOfSelected(evt);
       else if(evt.getSource()==reloadItem)
           reloadFromInvoice(evt);
    }

    @Override
    public void keyPressed(KeyEvent evt) {
       // Only key presses on the detail table are handled; deleteSelectedDetail then filters for
       // the Delete key.
       if(evt.getSource()==detailTable)
           deleteSelectedDetail(evt);
    }

    @Override
    public void keyReleased(KeyEvent evt) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        if(evt.getSource()==detailTable)
            openDetailEditor(evt);
    }

    @Override
    public void mouseEntered(MouseEvent evt) {
    }

    @Override
    public void mouseExited(MouseEvent evt) {
    }

    @Override
    public void mousePressed(MouseEvent evt) {
       if(evt.getSource()==contextButton)
         showPopup(evt);
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
    }
    
    /**
     * Rebuilds the table from revision.details, looking up each warehouse name and product code
     * and name through the services. Columns 2, 5 and 6 are formatted as figures and column 2 as a
     * quantity. If any lookup throws, the error is shown and the table keeps its previous content.
     */
    private void fillDetailTable() {
        String[] cols={" ","Bodega","Movimiento","Código","Ítem","Costo U.","Costo Total"};
        detailModel=new Informe(cols);
        detailModel.setTipoCol(2,Informe.COL_CANT);
        detailModel.formatearCifras(new int[] {2,5,6});
        // Column widths, one per header in cols.
        int []size={6,15,11,15,31,11,11};
        
        for(int i = 0;i<revision.details.size();i++) {
            Vector row =new Vector();
            VoucherDetail dt =(VoucherDetail) revision.details.get(i);
            // The first column is a 1-based row label, so the third detail shows "3.-".
            row.add(i+1+".-");
            String warehouseName;
            try {
                warehouseName=AppContext.DataAccess.getWarehouseName(AppContext.Session,dt.warehouseId);
            } catch (Exception ex) {
                UtilI.showError(this,ex);
                return;
            }
            
            row.add(warehouseName);
            row.add(dt.quantity);
            String productName; String productId;
            try {
                productName=AppContext.CatalogService.getProductName(AppContext.Session,dt.productId);
                productId=AppContext.CatalogService.getProductCode(AppContext.Session,dt.productId);
            } catch (Exception ex) {
               UtilI.showError(this,ex);
               return;
            }
            row.add(productId);
            row.add(productName);
            row.add(dt.unitCost);
            row.add(dt.totalCost);           
            detailModel.agregarFila(row);
        }        
        UtilI.fillTable(detailTable,size,detailModel);
    }
    
    /**
     * Fetches the newest revision and makes it current, also syncing voucher.lastRevision so the >
     * button stops at it; on failure the error is shown and false lets callers abort.
     */
    private boolean loadLastRevision() {
        VoucherRevision nrevision;
        try {
            nrevision=AppContext.CatalogService.getLastRevision(AppContext.Session,voucher.numero);
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return false;
        }
        revision=nrevision;
        voucher.lastRevision=revision.number;
        refreshDetails();
        return true;
    }

    /**
     * Loads one revision by number; on an error or a missing revision the current revision stays
     * displayed and false is returned.
     */
    private boolean loadRevision(int number) { 
        VoucherRevision nrevision;
        try {
            nrevision=AppContext.CatalogService.getRevision(AppContext.Session,voucher.numero,number);
        } catch (Exception ex) {
            UtilI.showError(this,ex);
            return false;
        }
        if(nrevision==null) {
            UtilI.showMessage(this,"NO EXISTE Revisión N°"+number);
            return false;
        }
        revision=nrevision;
        refreshDetails();
        return true;
    }

    private void refreshDetailView() {
        UtilI.enableComponents(this,true);
        fillDetailTable();
    }

    /**
     * Redraws the table, then fills the header fields unless the revision's id is 0. A revision
     * number of 0 is shown as N/A.
     */
    private void refreshDetails() {
        refreshDetailView();
        if(revision.id == 0)
            return;
        typeField.setText("Vale de Entrada");
        voucherField.setText(""+voucher.numero);
        dateField.setText(""+revision.date);
        revisionField.setText("N/A");
        if(revision.number>0)
          revisionField.setText(""+revision.number);
        if(revision.user!=null)
            userField.setText(revision.user);
        showRevision();
    }
    
    private void showRevision() {
       fillDetailTable();
    }

    /**
     * Commits pending cell edits first so they reach the revision, then stores it; the number the
     * service returns becomes the voucher's last revision. On failure the dialog stays in editing
     * mode. In creating mode the final updateButtons call closes the dialog.
     */
    private void saveVoucher(ActionEvent evt) {
        UtilI.commitEdits(this);
        try {
            revision.number=AppContext.CatalogService.saveRevision(AppContext.Session,revision);
        } catch (Exception ex) {
          UtilI.showError(this,ex);
          return;
        }
        if(revision.number>0)
          revisionField.setText(""+revision.number);
        voucher.lastRevision=revision.number;
        this.mode=2;
        updateButtons();
    }

    /**
     * Drops local changes by reloading the latest stored revision over the edited one, then
     * returns to viewing.
     */
    private void cancelEditing(ActionEvent evt) {
        loadLastRevision();
        this.mode=2;
        updateButtons();
    }

    /**
     * Acts only in editing modes, for the Delete key, with a row selected. Restricted users may
     * delete only details of their own warehouse.
     */
    private void deleteSelectedDetail(KeyEvent evt) {
        if(mode!=3&&mode!=4)
            return;
        if(evt.getKeyCode()!=KeyEvent.VK_DELETE)
            return;
        int selectedRow=detailTable.getSelectedRow();
        if(selectedRow==-1)
          return;
        if(restricted)
        {
            VoucherDetail detail=(VoucherDetail) revision.details.get(selectedRow);
            if(detail.warehouseId!=warehouse.id)
            {
               UtilI.showWarning(this,"No se puede eliminar detalle pues ud está limitado detalles de vales de stock de su bodega");
               return;
            }
        }
        revision.removeDetail(selectedRow);
        fillDetailTable();
        updateButtons();       
    }

    /**
     * A double-click in viewing mode opens a product window; in editing mode the detail editor
     * opens modally, and a null result means it was dismissed.
     */
    private void openDetailEditor(MouseEvent evt) {
        if(evt.getClickCount()!=2)
            return;
        int selectedRow=detailTable.getSelectedRow();
        if(selectedRow==-1)
          return;
        VoucherDetail detail=(VoucherDetail) revision.details.get(selectedRow);
        if(mode==2)
        {
            new ProductDetailDialog(this,false,detail.productId);
            return;
        }
        // Restricted users get the editor in viewing mode 2 for details of another warehouse.
        int cMode=mode;
        if(restricted)
        {
            if(detail.warehouseId!=warehouse.id)
                cMode=2;
        }
        VoucherDetailDialog dialog=new VoucherDetailDialog(this,true,DocumentTypes.detailKind,detail,cMode);
        if(dialog.getResultado()==null)
            return;
        VoucherDetail mtDetail=dialog.getResultado();
        // The edited detail replaces the one at the same index, which relies on table rows
        // following revision.details order.
        revision.setDetail(mtDetail,selectedRow);
        showRevision();
        updateButtons();
    }

    /**
     * Picks the warehouse used for new details; cancelling the chooser keeps the previous choice.
     */
    private void chooseWarehouse(ActionEvent evt) {
        WarehouseSelectDialog dialog=new WarehouseSelectDialog(this,true);
        if((Warehouse) dialog.getResult() ==null)
            return;
        this.warehouse=(Warehouse) dialog.getResult();
        warehouseField.setText(warehouse.name);
    }
    
    /**
     * Restricted users get a warehouse in initComponents and others in beginNewRevision, so this
     * warning appears only when neither supplied one. Adding then runs three prompts in order:
     * quantity with default 1, product search, and the detail editor; cancelling any of them adds
     * nothing.
     */
    private void addProduct(ActionEvent evt) {
        if(warehouse==null) {
            UtilI.showWarning(this,"Indique la BODEGA primero");
            warehouseButton.requestFocus();
            return;
        }
        BigDecimal quantity=UtilI.askDecimal(this,"Cantidad","1",0L,false,DocumentTypes.quantityType);
        if(quantity==null)
            return;
        VoucherDetail detail=new VoucherDetail();
        detail.quantity=quantity;
        detail.warehouseId=warehouse.id;
        ProductSearchDialog dialog;
        dialog=new ProductSearchDialog(this,true);
        if(dialog.getSelectedProduct()==null)
            return;
        Product2 product=dialog.getSelectedProduct();
        detail.productCode=product.code;
        detail.productId=product.id;
        VoucherDetailDialog detailDialog=new VoucherDetailDialog(this,true,DocumentTypes.detailKind,detail,mode);
        if(detailDialog.getResultado() ==null)
            return;
        VoucherDetail mtDetail=detailDialog.getResultado();
        revision.addDetail(mtDetail);
        showRevision();
        updateButtons();
    }

    private void handleAddButton(ActionEvent evt) {
        beginNewRevision();
    }

    /**
     * Steps back one revision; if the load fails the current revision stays and the mode still
     * becomes viewing.
     */
    private void showPreviousRevision(ActionEvent evt) {
        loadRevision(revision.number-1);
        this.mode=2;
        updateButtons();
    }

    /**
     * Steps forward one revision, with the same fallback as the previous-revision handler.
     */
    private void showNextRevision(ActionEvent evt) {
       loadRevision(revision.number+1);
       this.mode=2;
       updateButtons();
    }

    /**
     * The popup opens at the press point inside the context button.
     */
    private void showPopup(MouseEvent evt) {
        popupMenu.show(evt.getComponent(),evt.getX(),evt.getY());
    }

    /**
     * Moves the selected details to one chosen warehouse. For restricted users every selected row
     * is checked before any change, so a single row from another warehouse aborts the change for
     * all rows.
     */
    private void changeWarehouseOfSelected(ActionEvent evt) {
        WarehouseSelectDialog dialog=new WarehouseSelectDialog(this,true);
        if((Warehouse) dialog.getResult() ==null)
            return;
        Warehouse newWarehouse=(Warehouse) dialog.getResult();
        int rows[]=detailTable.getSelectedRows();
        if(restricted)
        {
            for(int i=0;i<rows.length;i++)
            {
                VoucherDetail detail=(VoucherDetail) revision.details.get(rows[i]);
                if(detail.warehouseId!=warehouse.id)
                {
                    UtilI.showWarning(this,"No se puede modificar detalle pues ud está limitado detalles de vales de stock de su bodega");
                    return;
                }
            }
        }
        revision.setWarehouse(rows,newWarehouse.id);
        fillDetailTable();
        updateButtons();
    }
    //metodo no habilitado
    private void reloadFromInvoice(ActionEvent evt) {
      // Replaces all details of the current revision with the invoice's lines for a chosen
      // warehouse, fetched by the invoice's series and number; the chosen warehouse also becomes
      // the one used for new details.
      Invoice invoice;
       try {
           invoice=AppContext.DataAccess.getFactura(AppContext.Session,voucher.invoiceId);
       } catch (Exception ex) {
           UtilI.showError(this,ex);
           return;
       }
       if(invoice==null)
       {
           UtilI.showMessage(this,"Ya no existe la invoice asignada al vale.");
           return;
       }
       WarehouseSelectDialog dialog=new WarehouseSelectDialog(this,true);
       if((Warehouse) dialog.getResult() ==null)
            return;
       this.warehouse=(Warehouse) dialog.getResult();
       warehouseField.setText(warehouse.name);
       try {
            revision.details=AppContext.CatalogService.fetchInvoiceDetails(AppContext.Session, invoice.series,invoice.number,this.warehouse.id);
       } catch (Exception ex) {
            UtilI.showError(this,ex);
            return;
       }
       // Totals are recalculated because the details list was swapped wholesale instead of being
       // changed through the revision's detail methods.
       revision.recalculateTotals();
       showRevision();
       updateButtons();
    }

    /**
     * Starts a new revision from the latest stored one with its number increased, so a latest
     * revision 2 becomes draft 3 until saved. Unrestricted users are reset to the default
     * warehouse; restricted users keep theirs.
     */
    private boolean beginNewRevision() {
        if(!loadLastRevision())
            return false;
        revision.number++;
        revisionField.setText(""+revision.number);
        if(!restricted)
        {
            warehouse=DocumentTypes.defaultWarehouse;
            warehouseField.setText(warehouse.name);
        }
         // The draft is shown as belonging to the session's user.
         userField.setText(AppContext.Session.nick);
        this.mode=3;
        updateButtons();
        return true;
    }
    
    private JButton addButton;
    private javax.swing.JLabel addLabel;
    private javax.swing.JPanel addPanel;
    private javax.swing.JButton warehouseButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton contextButton;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JTextField dateField;
    private javax.swing.JTable detailTable;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JMenuItem fixWarehouseItem;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton nextRevisionButton;
    private javax.swing.JPopupMenu popupMenu;
    private javax.swing.JButton prevRevisionButton;
    private javax.swing.JButton productButton;
    private javax.swing.JMenuItem reloadItem;
    private javax.swing.JLabel revisionLabel;
    private javax.swing.JTextField revisionField;
    private javax.swing.JButton saveButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JLabel typeLabel;    
    private javax.swing.JTextField typeField;
    private javax.swing.JLabel userLabel;
    private javax.swing.JTextField userField;
    private javax.swing.JLabel voucherLabel;
    private javax.swing.JTextField voucherField;
    private javax.swing.JLabel warehouseLabel;
    private javax.swing.JTextField warehouseField;
    
}
