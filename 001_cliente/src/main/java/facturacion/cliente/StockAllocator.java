/*
 * Works out, for the product lines of a document, the quantities still to be moved out of stock,
 * and splits each product's quantity among warehouses. load turns the document lines into
 * per-product quantity entries and asks the catalog service for what is still pending. It
 * subtracts what the transfer documents already moved, then groups the entries by product with
 * their stock levels and runs allocate. Most mutators (adding an item, changing a quantity,
 * switching warehouse or mode) rebuild or reuse the shared groups and re-run allocate, so each
 * group's updates follow the current warehouse order and mode. The report builders and copyUpdates
 * read those updates, and groupIndexOf maps a row of the update table, which runs across all
 * groups, back to its group.
 */
package facturacion.cliente;

import facturacion.app.AppContext;
import facturacion.ent.CreditNote;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.MissingItem;
import facturacion.ent.Product2;
import facturacion.ent.ProductStock;
import facturacion.ent.QuantityEntry;
import facturacion.ent.StockLevel;
import facturacion.ent.Warehouse;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Vector;

import reutil.Informe;
import reutil.CException;

public class StockAllocator{

  /**
   * Transfer documents whose moved quantities load subtracted from the allocations.
   */
  private Vector documents;
  /**
   * One QuantityEntry per product; the raw input from which groups are rebuilt, and the list
   * setItemQuantity and removeGroup edit directly.
   */
  private Vector allocations;
  /**
   * ProductStock per product from groupByProduct, each carrying its stock levels and the updates
   * that allocate writes into it.
   */
  private Vector groups = new Vector();
  
  /**
   * -1 means no warehouse is selected; moveWarehouseFirst then sorts the list by priority instead
   * of moving one entry to the front.
   */
  private int selectedWarehouseId = -1;
  /**
   * Candidate warehouses in the order allocate draws from them; in automatic mode only the first
   * one is used.
   */
  private Vector warehouses = new Vector();

  /**
   * True gives a group's whole quantity to the first warehouse; false splits it by available stock
   * and marks the remainder unassigned.
   */
  private boolean autoAllocate = true;
  private int documentId;
  
  private CreditNote document = null;
  
  public boolean isManual(){
  
    return !this.autoAllocate;
    
  }
  
  /**
   * All constructors delegate to load; these two use document id -1 and no credit note.
   */
  public StockAllocator(Vector documentItems,Vector transferDocuments,boolean defaultWarehouse) throws Exception {
    load(-1, null, documentItems, transferDocuments, defaultWarehouse, null);
  }
  
  public StockAllocator(Vector documentItems,Vector transferDocuments,boolean defaultWarehouse,Vector returnedItems) throws Exception {
    load(-1, null, documentItems, transferDocuments, defaultWarehouse, returnedItems);
  }
  
  public StockAllocator(int documentId,CreditNote document,Vector documentItems,Vector transferDocuments,boolean defaultWarehouse,Vector returnedItems) throws Exception {
    load(documentId,document, documentItems, transferDocuments, defaultWarehouse, returnedItems);
  }

  /**
   * Order matters: allocations must be final before buildGroups, and groups must exist before
   * changeWarehouse allocates into them.
   */
  private void load(int documentId,CreditNote document,Vector documentItems,Vector transferDocuments,boolean defaultWarehouse,Vector returnedItems) throws Exception {
    this.documentId = documentId;
    this.document = document;
    this.documents = transferDocuments;
    this.autoAllocate = defaultWarehouse;
    
    this.warehouses = new Vector();
    this.warehouses.add(DocumentTypes.defaultWarehouse);
    // The other warehouses a window passes (the boleta's, the purchase invoices', the debit note's) follow it, so changeWarehouse can put one
    // first and keep the rest, and the step can name every warehouse the split dialog offers.
    if (returnedItems != null) for (Iterator it = returnedItems.iterator(); it.hasNext(); ) {
      Warehouse warehouse = (Warehouse) it.next();
      if (warehouse.id != DocumentTypes.defaultWarehouse.id) this.warehouses.add(warehouse);
    }
    
    this.allocations = new Vector();
    for (Iterator it = documentItems.iterator(); it.hasNext(); ) {
    
      DocumentLine li = (DocumentLine)it.next();
      
      // Only lines with line type 0 and a nonzero product id become entries; every other line is
      // skipped.
      if ((li.lineType == 0) && (li.productId != 0)) {
      
        QuantityEntry allocation = new QuantityEntry();
            
        allocation.productId  = li.productId;
        allocation.quantity    = li.quantity;
        
        this.allocations.add(allocation);
      }
    }
    // The service returns the list that replaces the entries just built, so later steps see only
    // its quantities.
    this.allocations = AppContext.CatalogService.getPendingQuantities(AppContext.Session, documentId, document, this.allocations);
    
    // subtracts the quantities already moved by the given documents
    if (transferDocuments.size() > 0)
    {
      Vector returned;

      // The first transfer document alone decides whether the whole vector is looked up by origin
      // or by document.
      if (((CreditNote)transferDocuments.get(0)).originId > 0)
      {
        returned = AppContext.CatalogService.getQuantitiesByOrigin(AppContext.Session, transferDocuments);
      }
      else
      {
        returned = AppContext.CatalogService.getQuantitiesByDocument(AppContext.Session, transferDocuments);
      }

      // Each returned quantity is consumed against entries of the same product in list order:
      // allocation 10 with returned 4 leaves 6; equal amounts drop the entry; allocation 3 with
      // returned 5 drops it and carries 2 on to later entries for that product.
      for (int i = 0; i < returned.size(); i++)
      {
        QuantityEntry qtyReturned = (QuantityEntry)returned.get(i);

        for (int j = 0; j < this.allocations.size(); j++)
        {
          QuantityEntry qtyDocument = (QuantityEntry)this.allocations.get(j);

          if (qtyDocument.productId == qtyReturned.productId)
          {
            if (qtyDocument.quantity.compareTo(qtyReturned.quantity) > 0)
            {
              qtyDocument.quantity = qtyDocument.quantity.subtract(qtyReturned.quantity);
              qtyReturned.quantity = BigDecimal.ZERO;                                                                             
              break;
            }
            else if (qtyDocument.quantity.compareTo(qtyReturned.quantity) == 0)
            {
              qtyReturned.quantity = BigDecimal.ZERO;
              this.allocations.removeElementAt(j);
              break;
            }
            else
            {
              qtyReturned.quantity = qtyReturned.quantity.subtract(qtyDocument.quantity);

              this.allocations.removeElementAt(j);
              // removeElementAt shifts later entries down one place; without stepping back the
              // next entry would be skipped.
              j--;
            }
          }
        }
      }
    }
    this.buildGroups();
    this.changeWarehouse(-1);
  }

  private void buildGroups() throws Exception{      
  
    this.groups = AppContext.CatalogService.groupByProduct(AppContext.Session,this.allocations);
    
  }
    
  /**
   * Replaces the list with one warehouse and clears the selection, so allocation uses only that
   * warehouse.
   */
  public void useWarehouse(Warehouse warehouse) throws Exception{

    this.warehouses.clear();
    this.warehouses.add(warehouse);
    
    this.changeWarehouse(-1);
    
  }
  
  /**
   * Does nothing when the mode is unchanged; otherwise reallocates keeping the current selection.
   */
  public void setAutoAllocate(boolean defaultWarehouse) throws CException{
  
    if (this.autoAllocate == defaultWarehouse) return;
    
    this.autoAllocate = defaultWarehouse;
    
    this.changeWarehouse(this.selectedWarehouseId);
    
  }
  
  /**
   * Skips reordering because the list now holds only this warehouse, but remembers it as the
   * selection for later reallocations.
   */
  public void selectWarehouse(Warehouse warehouse) throws CException{
  
    this.warehouses.clear();
    this.warehouses.add(warehouse);
    this.selectedWarehouseId = warehouse.id;
    
    this.allocate();
    
  }
  
  /**
   * The selection must be stored before moveWarehouseFirst reads it, and the order fixed before
   * allocate walks it.
   */
  public void changeWarehouse(int warehouseId) throws CException{
  
    this.selectedWarehouseId = warehouseId;
    
    this.moveWarehouseFirst();
    
    this.allocate();
    
  }

  /**
   * Rebuilds every group's updates. Manual: for qty 10 with warehouses A (4 available) then B (3),
   * the updates are A 4, B 3 and 3 with warehouse -1. Automatic: one update with the whole
   * quantity for the first warehouse.
   */
  public void allocate(){
  
    for (int i = 0; i < this.groups.size(); i++){
    
      ProductStock ps = (ProductStock) this.groups.get(i);
      Vector updates = new Vector();
      
      if (this.autoAllocate == false){
      
        BigDecimal remainingQty = ps.quantity;
        
        for (int m = 0; m < this.warehouses.size(); m++){
        
          Warehouse warehouse = (Warehouse) this.warehouses.get(m);
          
          //busca stock en esta bodega
          for (int n = 0; n < ps.stockLevels.size();){  
          
            StockLevel sl = (StockLevel) ps.stockLevels.get(n);
            
            if (sl.warehouseId != warehouse.id){
              n++;
              continue;
            }
            // A warehouse whose matching level has no stock contributes nothing and the next
            // warehouse is tried.
            if (sl.available.compareTo(BigDecimal.ZERO)<=0){
              break;
            }
            
            MissingItem updateItem = new MissingItem();
            
            updateItem.productId = ps.productId;
            updateItem.warehouseId = warehouse.id;
            
            if (remainingQty.compareTo(sl.available) <= 0){
              updateItem.quantity = remainingQty;
              remainingQty = BigDecimal.ZERO;
            }else{
            
              updateItem.quantity = sl.available;
              remainingQty = remainingQty.subtract(sl.available);
            }
            
            updates.add(updateItem);
            
            break;
          }
          
          // Stops once fully covered, so later warehouses get no zero-quantity updates.
          if (remainingQty.compareTo(BigDecimal.ZERO) <= 0) break;
        }
        
        // The uncovered rest gets warehouse -1, which buildUpdateTable shows as "!!" and
        // getUnassignedUpdates returns.
        if (remainingQty.compareTo(BigDecimal.ZERO) > 0){
        
          MissingItem updateItem = new MissingItem();
          updateItem.productId = ps.productId;
          updateItem.warehouseId = -1;
          updateItem.quantity = remainingQty;
          
          updates.add(updateItem);
        }
        
        ps.updates = updates;
        
      }else{
        
        MissingItem updateItem = new MissingItem();
          
        updateItem.productId = ps.productId;
        updateItem.quantity = ps.quantity;
        // Needs at least one warehouse in the list; load always adds the default one.
        updateItem.warehouseId = ((Warehouse) this.warehouses.get(0)).id;;
          
        updates.add(updateItem);
        
        ps.updates = updates;
      }
      
    }
    
  }
  
  /**
   * One row per update; only a group's first row shows its quantity and description, so a split
   * product reads as one item over several rows.
   */
  public Informe buildUpdateTable(){
  
    String[] columnNames = new String[]{"Cantidad","Ítem","Bodega","Cantidad"};
    
    Informe report = new Informe("Generación de Actualización de Stock para Factura",columnNames);
    
    report.setTipoCol(0, Informe.COL_CANT);
    report.setTipoCol(3, Informe.COL_CANT);
    
    report.formatearCifras(new int[]{0,3});
    
    for (int i = 0; i < this.groups.size(); i++){
    
      ProductStock group = (ProductStock) this.groups.get(i);
      
      for (int m = 0; m < group.updates.size(); m++){
      
        MissingItem update = (MissingItem) group.updates.get(m);
        Vector row  = new Vector();
        
        if (m == 0){
        
          row.add(group.quantity);
          row.add(group.description);
          
        }else{
          row.add("");
          row.add("");
        }
        
        if (update.warehouseId != -1){
          row.add(Warehouse.findById(this.warehouses, update.warehouseId).name);
        }
        else{
          row.add("    !!");
        }
        
        row.add(update.quantity);
        // The product id is added as a fifth value and handed to pasarAExtra under "idProducto"
        // below.
        row.add(new Integer(update.productId));
        
        report.agregarFila(row);
        
      }
    }
    
    report.pasarAExtra(4, "idProducto");
    
    return report;
  }
  
  
  /**
   * Counts updates group by group: with groups holding 2, 1 and 3 updates, row 2 reaches n = 3 at
   * group 1 and returns 1; row 6 or more returns -1.
   */
  public int groupIndexOf(int itemIndex){
    
    int n = 0;
    
    for (int i = 0; i < this.groups.size(); i++){
    
      n +=  ((ProductStock) this.groups.get(i)).updates.size();
      
      if (itemIndex < n) return i;

    }
    
    return -1;
  }
  
  
  /**
   * Returns only the headers for -1; otherwise lists every warehouse of the default branch with
   * the stock the selected group's levels give for it.
   */
  public Informe buildStockTable(int itemIndex) throws Exception{
  
    String[] columnNames = new String[]{"Bodega","Stock"};
    
    Informe report = new Informe(columnNames);
    
    report.setTipoCol(1, Informe.COL_CANT);
    
    report.formatearCifras(new int[]{1});
    
    if (itemIndex == -1) return report;
    
    // itemIndex must be a row of the update table; -1 from groupIndexOf would make get throw.
    ProductStock group = (ProductStock) this.groups.get(this.groupIndexOf(itemIndex));
    
    Product2 product = new Product2();
    product.stockLevels = group.stockLevels;
    
    Vector allWarehouses = AppContext.DataAccess.getWarehouses(AppContext.Session, DocumentTypes.defaultBranch.id);
    
    for (int m = 0; m < allWarehouses.size(); m++){
    
      Warehouse warehouse = (Warehouse) allWarehouses.get(m);
      
      Vector row  = new Vector();
      
      row.add(warehouse.name);
      row.add(product.stockIn(warehouse.id));
      
      report.agregarFila(row);
    }
    
    return report;
    
  }
  
  /**
   * A product already in the allocations raises an exception and nothing is added; otherwise
   * groups are rebuilt and reallocated with the current selection.
   */
  public void addItem(BigDecimal qty,Product2 product) throws Exception{
  
    for (Iterator it = this.allocations.iterator(); it.hasNext();){
    
      QuantityEntry entry = (QuantityEntry) it.next();
      
      if (entry.productId == product.id){
      
        throw new Exception("El ítem ya está agregado.");
      }
    }
    
    QuantityEntry entry = new QuantityEntry();
    
    entry.quantity = qty;
    entry.productId = product.id;
    
    this.allocations.add(entry);
    
    this.buildGroups();
    this.changeWarehouse(this.selectedWarehouseId);
  }
  
  /**
   * Removes the group and the allocations of its product without reallocating.
   */
  public void removeGroup(int itemIndex){
    
    // itemIndex is a row of the update table, mapped to the group that owns it.
    int index = this.groupIndexOf(itemIndex);
    
    ProductStock group = (ProductStock) this.groups.remove(index);
    for (Iterator it = this.allocations.iterator(); it.hasNext();){
      if (((QuantityEntry) it.next()).productId == group.productId) it.remove();
    }
    
  }
  
  public ProductStock getGroup(int i){
    
    return (ProductStock) this.groups.get(i);
    
  }
  
  public void setItemQuantity(int index,BigDecimal quantity) throws Exception{
  
    // index es el indice de la lista que no ha sido filtrada
    
    ((QuantityEntry) this.allocations.get(index)).quantity = quantity;
    
    // Group quantities are derived from the allocations, so they must be regrouped before
    // reallocating.
    this.buildGroups();    
    this.changeWarehouse(this.selectedWarehouseId);
    
  }
  
  /**
   * Returns fresh copies, so changes by the caller leave the groups' updates untouched.
   */
  public Vector copyUpdates(){
  
    Vector updates = new Vector();
    
    for (int i = 0; i < this.groups.size(); i++){
    
      Vector groupUpdates = ((ProductStock) this.groups.get(i)).updates;
      
      for (int m = 0; m < groupUpdates.size(); m++){
      
        MissingItem updateItem = new MissingItem();
        
        updateItem.quantity = ((MissingItem) groupUpdates.get(m)).quantity;
        updateItem.warehouseId = ((MissingItem) groupUpdates.get(m)).warehouseId;
        updateItem.productId = ((MissingItem) groupUpdates.get(m)).productId;
        
        updates.add(updateItem);
      }
      
    }
    
    return updates;
  }
  
  /**
   * warehouseId below 1 catches the -1 remainders; these are the groups' own objects, not copies.
   */
  public Vector getUnassignedUpdates(){
  
    Vector updateItems = new Vector();
    
    for (int i = 0; i < this.groups.size(); i++){
    
      Vector groupUpdates = ((ProductStock) this.groups.get(i)).updates;
      
      for (Iterator it = groupUpdates.iterator(); it.hasNext();){
      
        MissingItem updateItem = (MissingItem) it.next();
        
        if (updateItem.warehouseId < 1) updateItems.add(updateItem);
      }
      
    }
    
    return updateItems;
  }
  
  /**
   * With a selection, the search starts at index 1 because index 0 is already first; the found
   * warehouse moves to the front and the others keep their order. If it is absent the order is
   * unchanged.
   */
  private void moveWarehouseFirst(){
  
    if (this.selectedWarehouseId > 0){
      // mueve la bodega seleccionada al primer deposito con prioridad
      // en la selección
      
      for (int m = 1; m < this.warehouses.size(); m++){
      
        Warehouse warehouse = (Warehouse) this.warehouses.get(m);
      
        if (warehouse.id == this.selectedWarehouseId){
      
          this.warehouses.remove(m);
          this.warehouses.add(0,warehouse);
          break;
        }
        
      }
      
    }else
    {
      Warehouse.sortByPriority(this.warehouses);
    }
    
  }
  
  /**
   * Flips the mode unconditionally, unlike setAutoAllocate, then reallocates with the current
   * selection.
   */
  public void toggleManual() throws CException{
  
    this.autoAllocate = !this.autoAllocate;
    
    this.changeWarehouse(this.selectedWarehouseId);
    
  }
  
}
