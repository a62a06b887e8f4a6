/*
 * A modal dialog for viewing and editing the internal surcharges on a working invoice. Global
 * surcharges apply to the whole sale and per-line surcharges apply to the selected detail line.
 * The constructor keeps the result of copying the invoice (or of converting a dispatch guide),
 * builds the Swing layout, runs sale.process() and fills the three tables. Each edit changes that
 * working invoice, usually reprocesses it, and rebuilds the tables from it, so the tables are
 * views of the sale object and their row indexes are list indexes. Only Accept publishes the
 * sale's global surcharges and detail lines through getGlobalSurcharges and getDetails.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import facturacion.ent.DetailSurcharge;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.GlobalSurcharge;
import facturacion.ent.Invoice;
import facturacion.ent.Product2;
import facturacion.ent.SurchargeConcept;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * Acts as its own listener for buttons, menu items, keys and the window, and routes each event by
 * comparing its source against the component fields.
 */
public class SurchargeDialog2 extends JDialog implements ActionListener,KeyListener,
                                                         MouseListener,WindowListener{
  /**
   * Every action edits and reprocesses this invoice, and every table is rebuilt from it.
   */
  private Invoice sale; /** venta (contiene globales y detail surcharges) */
  /**
   * Set only by saveAndClose, so it stays null when the dialog is cancelled or closed.
   */
  private Vector globalSurcharges;
  /**
   * Set only by saveAndClose from sale.getDetails(), so it stays null unless the user accepts.
   */
  private Vector details;
  /**
   * Replaced by a new model on each loadDetails call.
   */
  private Informe tableModel=null;
  
  /**
   * The dialog is shown from inside the constructor, at the end of initComponents.
   */
  public SurchargeDialog2(JDialog parent,boolean modal,Invoice sale){
    super(parent,modal);
    this.sale=sale.copy();
    initComponents();
  }
  
  /**
   * Converting the guide to an invoice lets the same invoice-based surcharge logic serve both
   * document types.
   */
  public SurchargeDialog2(JDialog parent,boolean modal,DispatchGuide dispatchGuide){
    super(parent,modal);
    this.sale=dispatchGuide.toInvoice();
    initComponents();    
  }

  /**
   * The components must exist before the selection listener is attached. sale.process() must run
   * before the loads so the Total Neto column already includes surcharges.
   */
  private void initComponents(){
    buildComponents();
    //carga handlers
    detailTable.getSelectionModel().addListSelectionListener(new TableSelectionListener13(this));

    //carga datos
    sale.process(); // the lines' net (Total Neto) with the surcharges they carry
    loadDetails();
    loadGlobalSurcharges();
    // No detail row is selected yet, so this only clears the per-line surcharge table.
    loadDetailSurcharges();
    updateButtons();
    UtilI.showWindow(this);
  }


  /**
   * The per-line add buttons need a selected detail line, while the global add buttons stay
   * enabled at all times.
   */
  final void updateButtons(){
    int selectedRow=detailTable.getSelectedRow();
    addDetailPercentButton.setEnabled(selectedRow!=-1);
    addDetailAmountButton.setEnabled(selectedRow!=-1);
  }

    /**
     * Rebuilds the detail table, one row per entry of sale.getDetails() in list order, so a table
     * row index equals the line's list index. On the first catalog lookup failure it shows the
     * error and returns false before the table is refilled.
     */
    private boolean loadDetails() {
        String[] fieldNames={" ","Cantidad","Código","Descripción","$ Unit.Neto",
                             "desc","Total Neto","Recargos"};
        tableModel=new Informe(fieldNames);
      
        for(int i=0;i<sale.getDetails().size();i++){
            DocumentLine saleDetail=(DocumentLine)sale.getDetails().get(i);
            Vector row=new Vector();
            // Gives a row counter such as "1.-" for the first line and "2.-" for the second.
            row.add((i+1)+".-"); //contador detalle
            row.add(saleDetail.quantity);

            String providerCode,shortDescription;
            try{
                // Makes two catalog lookups per line, so a failure on any line aborts the whole
                // reload.
                providerCode=AppContext.CatalogService.getProviderCode(AppContext.Session,saleDetail.productId);
                shortDescription=AppContext.CatalogService.getShortDescription(AppContext.Session,saleDetail.productId);
            } catch(Exception e){
                UtilI.showError(this,e);
                return false;
            }
            row.add(providerCode);
            // A "(*)" prefix marks a line whose description differs from the catalog's short
            // description, ignoring case, for example a description edited by hand.
            if(saleDetail.description.equalsIgnoreCase(shortDescription))
                row.add(saleDetail.description);
            else
                row.add("(*)"+saleDetail.description);
            row.add(saleDetail.unitNetPrice);

            // The percent discount takes priority, so a line with percent 10 shows "-10%" even if
            // an amount is also set. An amount-only discount is rounded to zero decimals before
            // formatting, and a line with no discount shows zero.
            if(saleDetail.discountPercent.compareTo(java.math.BigDecimal.ZERO)!=0)
               row.add("-"+Util.getCifraConPuntos(saleDetail.discountPercent)+"%");
            else if(saleDetail.discountAmount.compareTo(java.math.BigDecimal.ZERO)!=0)
               row.add("-"+Util.getCifraConPuntos(Util.round(saleDetail.discountAmount, 0))); //quita decimales
            else
               row.add(java.math.BigDecimal.ZERO);
            row.add(saleDetail.netTotal);
            //ubica los recargos
            String surchargeMessage="";
            // Builds the Recargos text by joining all surcharges with ", ". A non-zero percent
            // prints as "5%". Otherwise the amount is printed after Util.signoPesos, with "(u)"
            // when amountType is 1 and "(t)" for any other type. Two surcharges, 5 percent and 100
            // of type 1, give "5%, " followed by signoPesos and "100(u)".
            for(int s=0;s<saleDetail.surcharges.size();s++){
                DetailSurcharge detailSurcharge=(DetailSurcharge)saleDetail.surcharges.get(s);
                if(s>0)
                    surchargeMessage+=", ";
                if(detailSurcharge.percent.compareTo(java.math.BigDecimal.ZERO)!=0)
                   surchargeMessage+=(Util.getCifraConPuntos(detailSurcharge.percent)+"%");
                else if(detailSurcharge.amountType==1)
                   surchargeMessage+=(Util.signoPesos+ Util.getCifraConPuntos(detailSurcharge.amount)+"(u)");
                else
                   surchargeMessage+=(Util.signoPesos+ Util.getCifraConPuntos(detailSurcharge.amount)+"(t)");
            }
            row.add(surchargeMessage);
            tableModel.agregarFila(row);
        }
        // Column indexes match fieldNames: quantity, unit price, discount, net total and
        // surcharges.
        tableModel.formatearCifras(new int[] {1/*cant*/,4/*precio*/,5/*desc*/,6/*neto*/,
                                    7/*recargos*/});


         // One width per column, eight in all, in the same order as fieldNames.
         int[] columnWidths={4,9,12,37,9,7,9,13};
         UtilI.fillTable(detailTable,columnWidths,tableModel);
         updateButtons();
         return true;
    }
    
    /**
     * Fills the global table, one row per entry of sale.globalSurcharges in list order, so a row
     * index is the index later passed to removeGlobalSurcharge. It returns false on the first
     * concept-name lookup failure.
     */
    private boolean loadGlobalSurcharges(){
      String[] fieldNames={"Concepto","Obs"," ","Valor"};
      Informe model=new Informe(fieldNames);
      for(int i=0;i<sale.globalSurcharges.size();i++){
         GlobalSurcharge globalSurcharge=(GlobalSurcharge)sale.globalSurcharges.get(i);
         Vector row=new Vector();
         String concepto;
         try{
            concepto=AppContext.DataAccess.getSurchargeConceptName(AppContext.Session,globalSurcharge.conceptId);
         } catch(Exception e){
            UtilI.showError(this,e);
            return false;         
         }
         row.add(concepto);
         row.add(globalSurcharge.observation);
         // A percent above zero is shown as a percentage. A zero or negative percent falls through
         // to the amount display.
         if(globalSurcharge.percent.compareTo(java.math.BigDecimal.ZERO)>0){
            row.add("%");
            row.add(Util.getCifraConPuntos(globalSurcharge.percent)+"%");
         } else {
            row.add(Util.signoPesos);            
            row.add(Util.getCifraConPuntos(globalSurcharge.amount));
         }
         model.agregarFila(row);
      }
      model.formatearCifras(new int[] {3/*monto*/});
      int[] columnWidths={33,34,6,27};
      UtilI.fillTable(globalTable,columnWidths,model);
      updateButtons();
      return true;
    }
    
    /** carga los recargos al detail seteado */    
    final boolean loadDetailSurcharges(){ 
      String[] fieldNames={"Concepto","Obs"," ","Valor"};
      Informe model=new Informe(fieldNames);
      int selectedRow;
      // With no selected detail line, an empty model is applied, which blanks the per-line table.
      if((selectedRow=detailTable.getSelectedRow())==-1){//borra datos y sale
         int[] columnWidths={32,33,6,29};
         UtilI.fillTable(detailSurchargeTable,columnWidths,model);//borra
         return true;
      }
     
      //carga recargos
      DocumentLine saleDetail=(DocumentLine)sale.getDetails().get(selectedRow);
      for(int i=0;i<saleDetail.surcharges.size();i++){
         DetailSurcharge detailSurcharge=(DetailSurcharge)saleDetail.surcharges.get(i);
         Vector row=new Vector();
         String concepto;
         try{
            concepto=AppContext.DataAccess.getSurchargeConceptName(AppContext.Session,detailSurcharge.conceptId);
         } catch(Exception e){
            UtilI.showError(this,e);
            return false;         
         }
         row.add(concepto);
         row.add(detailSurcharge.observation);
         
         // The same percent-then-amount rule as the global table, with the amount text also tagged
         // "(u)" when amountType is 1 and "(t)" for any other type.
         if(detailSurcharge.percent.compareTo(java.math.BigDecimal.ZERO)>0){
            row.add("%");
            row.add(Util.getCifraConPuntos(detailSurcharge.percent)+"%");
         } else {
            row.add(Util.signoPesos);//$            
            if(detailSurcharge.amountType==1)
               row.add(Util.signoPesos+" "+Util.getCifraConPuntos(detailSurcharge.amount)+"(u)");
            else
               row.add(Util.signoPesos+" "+Util.getCifraConPuntos(detailSurcharge.amount)+"(t)");
         }
         model.agregarFila(row);
      }
      
      model.formatearCifras(new int[] {3/*monto*/});
      int[] columnWidths={32,33,6,29};
      UtilI.fillTable(detailSurchargeTable,columnWidths,model);
      updateButtons();
      return true;
    }

    /**
     * Creates every component and places the panels at fixed pixel bounds with AbsoluteLayout. The
     * table models set here are placeholders that the load methods replace.
     */
    private void buildComponents() {
        popupMenu=new JPopupMenu();
        deleteAllItem=new JMenuItem();
        deleteAllDetailItem=new JMenuItem();
        mainPanel=new JPanel();
        detailPanel=new JPanel();
        detailScroll=new JScrollPane();
        detailTable=new JTable();
        buttonPanel=new JPanel();
        acceptButton=new JButton();
        cancelButton=new JButton();
        detailSurchargePanel=new JPanel();
        detailSurchargeScroll=new JScrollPane();
        detailSurchargeTable=new JTable();
        detailAddPanel=new JPanel();
        detailAddLabel=new JLabel();
        addDetailPercentButton=new JButton();
        addDetailAmountButton=new JButton();
        globalPanel=new JPanel();
        globalScroll=new JScrollPane();
        globalTable=new JTable();
        globalAddPanel=new JPanel();
        globalAddLabel=new JLabel();
        addGlobalPercentButton=new JButton();
        addGlobalAmountButton=new JButton();

        deleteAllItem.setText("borrar todos los recargos");
        deleteAllItem.addActionListener(this);

        popupMenu.add(deleteAllItem);

        deleteAllDetailItem.setText("borrar todos los recargos al detalle");
        deleteAllDetailItem.addActionListener(this);

        popupMenu.add(deleteAllDetailItem);

        // Closing disposes the window, and windowClosing also calls onWindowClosing, which hides
        // and disposes it without publishing results.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Recargos Internos para aumentar valor de Costo en el Stock");
        addWindowListener(this);

        getContentPane().setLayout(new AbsoluteLayout());

        mainPanel.setLayout(new AbsoluteLayout());

        detailPanel.setBorder(BorderFactory.createTitledBorder(null, "Detalles y Recargos al Detalle", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        detailPanel.setLayout(new BorderLayout());

        // An empty placeholder model; loadDetails installs the real one.
        detailTable.setModel(new DefaultTableModel(new Object [][] {

            }, new String [] {

            }));
        detailScroll.setViewportView(detailTable);

        detailPanel.add(detailScroll, "Center");

        mainPanel.add(detailPanel, new AbsoluteConstraints(18, 18, 756, 225));

        // FlowLayout(2) is FlowLayout.RIGHT, so Accept and Cancel align to the right edge.
        buttonPanel.setLayout(new FlowLayout(2));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);

        buttonPanel.add(acceptButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);

        buttonPanel.add(cancelButton);

        mainPanel.add(buttonPanel, new AbsoluteConstraints(549, 423, 234, 36));

        detailSurchargePanel.setBorder(BorderFactory.createTitledBorder(null, "Otros Recargos sólo al Detalle seleccionado", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        detailSurchargePanel.setLayout(new BorderLayout());

        detailSurchargeTable.setModel(new DefaultTableModel(new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            }, new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }));
        // The Delete key on this table removes the selected per-line surcharge through keyPressed.
        detailSurchargeTable.addKeyListener(this);

        detailSurchargeScroll.setViewportView(detailSurchargeTable);

        detailSurchargePanel.add(detailSurchargeScroll, "Center");

        detailAddPanel.setLayout(new FlowLayout(2, 5, 1));

        detailAddLabel.setText("Agregar : ");
        detailAddPanel.add(detailAddLabel);

        addDetailPercentButton.setText("en %");
        addDetailPercentButton.addActionListener(this);

        detailAddPanel.add(addDetailPercentButton);

        addDetailAmountButton.setText("en $");
        addDetailAmountButton.addActionListener(this);

        detailAddPanel.add(addDetailAmountButton);

        detailSurchargePanel.add(detailAddPanel, "South");

        mainPanel.add(detailSurchargePanel, new AbsoluteConstraints(405, 252, 369, 144));

        globalPanel.setBorder(BorderFactory.createTitledBorder(null, "Recargos internos GLOBALES", 0, 0, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        globalPanel.setLayout(new BorderLayout());

        globalTable.setModel(new DefaultTableModel(new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            }, new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }));
        // The Delete key on this table removes the selected global surcharge through keyPressed.
        globalTable.addKeyListener(this);

        globalScroll.setViewportView(globalTable);

        globalPanel.add(globalScroll, "Center");

        globalAddPanel.setLayout(new FlowLayout(2, 5, 1));

        globalAddLabel.setText("Agregar : ");
        globalAddPanel.add(globalAddLabel);

        addGlobalPercentButton.setText("en %");
        addGlobalPercentButton.addActionListener(this);

        globalAddPanel.add(addGlobalPercentButton);

        addGlobalAmountButton.setText("en $");
        addGlobalAmountButton.addActionListener(this);

        globalAddPanel.add(addGlobalAmountButton);

        globalPanel.add(globalAddPanel, "South");

        mainPanel.add(globalPanel, new AbsoluteConstraints(18, 252, 378, 144));

        getContentPane().add(mainPanel, new AbsoluteConstraints(0, 0, 792, 468));

        pack();
    }

    /**
     * Matches by reference, so only the components registered in buildComponents reach a handler,
     * and any other source is ignored.
     */
    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource()==acceptButton)
            onAccept(evt);
        else if(evt.getSource()==cancelButton)
            onCancel(evt);
        else if(evt.getSource()==addDetailPercentButton)
            addDetailPercent(evt);
        else if(evt.getSource()==addDetailAmountButton)
            addDetailAmount(evt);
        else if(evt.getSource()==addGlobalPercentButton)
            addGlobalPercent(evt);
        else if(evt.getSource()==addGlobalAmountButton)
            addGlobalAmount(evt);
        else if(evt.getSource()==deleteAllItem)
            deleteAllGlobal(evt);
        else if(evt.getSource()==deleteAllDetailItem)
            deleteAllDetail(evt);
    }

    /**
     * Only the two surcharge tables are routed; the key handlers then check for the Delete key
     * themselves.
     */
    public void keyPressed(KeyEvent evt) {
        if(evt.getSource()==detailSurchargeTable)
            onDetailKeyDelete(evt);
        else if(evt.getSource()==globalTable)
            onGlobalKeyDelete(evt);
    }

    public void keyReleased(KeyEvent evt) {
    }

    public void keyTyped(KeyEvent evt) {
    }

    public void windowActivated(WindowEvent evt) {
    }

    public void windowClosed(WindowEvent evt) {
    }

    /**
     * Reacts only to this dialog's own closing event.
     */
    public void windowClosing(WindowEvent evt) {
        if(evt.getSource()==this)
            onWindowClosing(evt);
    }

    public void windowDeactivated(WindowEvent evt) {
    }

    public void windowDeiconified(WindowEvent evt) {
    }

    public void windowIconified(WindowEvent evt) {
    }

    public void windowOpened(WindowEvent evt) {
    }

    /**
     * Publishes results by storing references to the sale's global surcharge list and to its
     * getDetails() result, then closes the dialog.
     */
    private void saveAndClose() {
        //datos ya están en la venta, sólo se devuelven
        globalSurcharges=sale.globalSurcharges;
        details=sale.getDetails();
        this.setVisible(false);
        this.dispose();
    }

    private void onAccept(ActionEvent evt) {
        saveAndClose();
    }

    /**
     * Closes without calling saveAndClose, so both result getters return null.
     */
    private void onCancel(ActionEvent evt) {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Returns null unless the user closed the dialog with Accept.
     */
    public Vector getGlobalSurcharges() {
        return globalSurcharges;
    }

    /**
     * Returns null unless the user closed the dialog with Accept.
     */
    public Vector getDetails() {
        return details;
    }

    private void onWindowClosing(WindowEvent evt) {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Only the Delete key with a selected row removes anything. The sale is then reprocessed and
     * both tables reloaded, because global surcharges change the line net totals shown in the
     * detail table.
     */
    private void onGlobalKeyDelete(KeyEvent evt) {
        if(evt.getKeyCode()!=KeyEvent.VK_DELETE)
            return;
        int selectedRow=globalTable.getSelectedRow();
        if(selectedRow==-1)
            return;
        sale.removeGlobalSurcharge(selectedRow);
        sale.process();
        loadDetails();
        loadGlobalSurcharges();
        updateButtons();
    }

    /**
     * The surcharge table only has rows while a detail line is selected, so detailRow names the
     * line whose surcharges are on screen. After removal, only the per-line table is reloaded.
     */
    private void onDetailKeyDelete(KeyEvent evt) {
        if(evt.getKeyCode()!= KeyEvent.VK_DELETE)
           return;
           
        int selected=detailSurchargeTable.getSelectedRow();
        if(selected==-1)
           return;
        int detailRow=detailTable.getSelectedRow();
        //borra el DetailSurcharge en la posición i-ésima
        DocumentLine saleDetail=(DocumentLine)sale.getDetails().get(detailRow);
        saleDetail.removeSurcharge(selected);
        loadDetailSurcharges(); //recarga
        updateButtons();
    }

    /**
     * Adds a global surcharge as a percent of the net. A null result from the concept picker or a
     * null from the number prompt means the user cancelled, and then nothing changes. After
     * adding, the sale is reprocessed and both tables reloaded.
     */
    private void addGlobalPercent(ActionEvent evt) {
        ClientSelectDialog2 surchargeSearch=new ClientSelectDialog2(this,true);
        if(surchargeSearch.getSelectedObject()==null)
            return;

        SurchargeConcept sc=(SurchargeConcept)surchargeSearch.getSelectedObject();
        java.math.BigDecimal percent=UtilI.askDecimal(this,"Porcentaje del neto? (%)",
                                                  null,0,false,2);
        if(percent==null)
            return;

        //añade recargo y lo procesa
        GlobalSurcharge globalSurcharge=new GlobalSurcharge();
        globalSurcharge.conceptId=sc.id; //id
        globalSurcharge.percent=percent;
        // Flags the surcharge so sale.process() includes it in its calculation, as every surcharge
        // added in this dialog is.
        globalSurcharge.process=1; //lo procesa
        sale.addGlobalSurcharge(globalSurcharge);
        sale.process();
        //recarga datos
        loadDetails();
        loadGlobalSurcharges();
        updateButtons();
    }

    /**
     * Works like addGlobalPercent, but stores the entered value as a fixed amount and leaves the
     * percent at its default.
     */
    private void addGlobalAmount(ActionEvent evt) {
        ClientSelectDialog2 surchargeSearch=new ClientSelectDialog2(this,true);
        if(surchargeSearch.getSelectedObject()==null)
            return;
     
        SurchargeConcept sc=(SurchargeConcept)surchargeSearch.getSelectedObject();
        java.math.BigDecimal total=UtilI.askDecimal(this,"Total NETO? ($)",
                                                null,0,false,6);
        if(total==null)
            return;

        //añade recargo y lo procesa
        GlobalSurcharge globalSurcharge=new GlobalSurcharge();
        globalSurcharge.conceptId=sc.id; //id
        globalSurcharge.amount=total;
        globalSurcharge.process=1; // lo procesa
        sale.addGlobalSurcharge(globalSurcharge);
        sale.process();
        loadDetails();
        loadGlobalSurcharges();
        updateButtons();
    }

    /**
     * Only lines that Product2.isItem accepts take a surcharge. InternalSurchargeDialog supplies
     * the whole DetailSurcharge, and a null result means the user cancelled.
     */
    private void addDetailAmount(ActionEvent evt) {
        int selectedRow=detailTable.getSelectedRow();
        // Relies on updateButtons keeping this button disabled while no detail row is selected, so
        // selectedRow is not -1 here.
        DocumentLine saleDetail=(DocumentLine)sale.getDetailLines().get(selectedRow);
        if(!Product2.isItem(saleDetail.lineType))
            return;//si no es procesable
        InternalSurchargeDialog surchargeDialog=new InternalSurchargeDialog(this,true);
        if(surchargeDialog.getResult() == null)
            return;//cancela
        //añade recargo al detail y lo procesa
        DetailSurcharge detailSurcharge=surchargeDialog.getResult();
        detailSurcharge.process=1; //si procesa
        saleDetail.addSurcharge(detailSurcharge); //procesa
        sale.process();
        loadDetails();
        // Reselects the same line after the reload, so through the selection listener the per-line
        // table and the buttons follow that line again.
        detailTable.setRowSelectionInterval(selectedRow,selectedRow);
        updateButtons();
    }

    /**
     * Adds a percent surcharge to the selected line, using the same line-type check, concept
     * picker and cancel rules as the global percent case. It then reprocesses the sale and
     * reselects the line after the reload.
     */
    private void addDetailPercent(ActionEvent evt) {
       int selectedRow=detailTable.getSelectedRow();
       DocumentLine saleDetail=(DocumentLine)sale.getDetailLines().get(selectedRow);
       if(!Product2.isItem(saleDetail.lineType))
          return;//si no es procesable
       ClientSelectDialog2 surchargeSearch=new ClientSelectDialog2(this,true);
       if(surchargeSearch.getSelectedObject()==null)
          return;
     
       SurchargeConcept sc=(SurchargeConcept)surchargeSearch.getSelectedObject();
       java.math.BigDecimal percent=UtilI.askDecimal(this,"Porcentaje? (%)",null,
                                                  0,false,2);
       if(percent==null)
          return;

      //añade recargo al detail y lo procesa
      DetailSurcharge detailSurcharge=new DetailSurcharge();
      detailSurcharge.conceptId=sc.id;
      detailSurcharge.percent=percent;
      detailSurcharge.process=1;
      saleDetail.addSurcharge(detailSurcharge);
      sale.process(); //reprocesa
      
      loadDetails();
      detailTable.setRowSelectionInterval(selectedRow,selectedRow);
      updateButtons();
    }

    /**
     * Clears every global surcharge through the sale, then rebuilds the detail and global tables.
     */
    private void deleteAllGlobal(ActionEvent evt) {
        //borra todos los recargos globales y procesa        
        sale.removeAllGlobalSurcharges();
        loadDetails();
        loadGlobalSurcharges();
        updateButtons();        
    }

    /**
     * Clears every per-line surcharge through the sale and rebuilds the detail table.
     */
    private void deleteAllDetail(ActionEvent evt) {
        //borra todos los recargos al detalle y procesa
        sale.removeAllDetailSurcharges();
        loadDetails();
        updateButtons();
    }


    public void mouseClicked(MouseEvent e) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    public void mousePressed(MouseEvent e) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    public void mouseReleased(MouseEvent e) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    public void mouseEntered(MouseEvent e) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    public void mouseExited(MouseEvent e) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton acceptButton;
    /**
     * Enabled at all times; adds a global amount surcharge.
     */
    private JButton addGlobalAmountButton;
    private JButton addGlobalPercentButton;
    /**
     * Enabled only while a detail row is selected; see updateButtons.
     */
    private JButton addDetailPercentButton;
    private JButton addDetailAmountButton;
    private JButton cancelButton;
    private JLabel globalAddLabel;
    private JLabel detailAddLabel;
    private JPanel mainPanel;
    private JPanel detailPanel;
    private JPanel buttonPanel;
    private JPanel detailSurchargePanel;
    private JPanel detailAddPanel;
    private JPanel globalPanel;
    private JPanel globalAddPanel;
    private JScrollPane detailSurchargeScroll;
    private JScrollPane globalScroll;
    /**
     * Routed to deleteAllGlobal; popupMenu holds this item.
     */
    private JMenuItem deleteAllItem;
    /**
     * Routed to deleteAllDetail; popupMenu holds this item.
     */
    private JMenuItem deleteAllDetailItem;
    private JPopupMenu popupMenu;
    private JScrollPane detailScroll;
    /**
     * Row i shows sale.globalSurcharges entry i.
     */
    private JTable globalTable;
    /**
     * Shows the surcharges of the line selected in detailTable, and is empty when no line is
     * selected.
     */
    private JTable detailSurchargeTable;
    /**
     * Row i shows entry i of sale.getDetails(), and selecting a row drives
     * TableSelectionListener13.
     */
    private JTable detailTable;
    // End of variables declaration//GEN-END:variables

}
