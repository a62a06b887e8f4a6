package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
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
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import facturacion.ent.InventoryCount;
import facturacion.ent.Product2;
import facturacion.ent.VoucherDetail;
import facturacion.ent.VoucherRevision;
import facturacion.ent.Warehouse;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilFechas;
import reutil.Permiso;
import reutil.Informe;
import reutil.UtilI;

/**
 * Corrección de Detalles de Toma de Inventario
 */
public class InventoryDetailCorrectionDialog extends JDialog implements
   ActionListener, KeyListener, MouseListener {

   /**
    * Edit states: refreshButtons enables Save, Cancel, the warehouse panel and "corregir
    * bodega..." in CREANDO or MODIFICANDO, and Agregar only in VISUALIZANDO.
    */
   private final static int VISUALIZANDO = 2; // sólo visualizando
   private final static int CREANDO = 3; // creando nuevo
   private final static int MODIFICANDO = 4; // Modificando

   /**
    * Every button rule in refreshButtons reads this value, so change it only through paths that
    * call refreshButtons afterwards.
    */
   private int wState;
   /**
    * When true, the dialog exists to create one revision and closes as soon as the state leaves
    * CREANDO.
    */
   private boolean wCreatingNew = false;

   private InventoryCount wInventoryTake;
   private VoucherRevision wRevision;
   private Warehouse wWarehouse;

   private Informe wTableModel;

   /** Si está activo, el usuario no puede modificar ni borrar detalles
    * de otra bodega que no sea la suya.
    */
   private boolean wLimitedToOwnWarehouse = false;

   private JButton addButton;
   private JButton warehouseButton;
   private JButton cancelButton;
   private JButton nextButton;
   private JButton saveButton;
   private JButton previousButton;
   private JButton menuButton;
   private JButton productButton;

   private JLabel voucherLabel;
   private JLabel addLabel;
   private JLabel userLabel;
   private JLabel warehouseLabel;
   private JLabel dateLabel;
   private JLabel typeLabel;
   private JLabel revisionLabel;

   private JPanel mainPanel;
   private JPanel buttonPanel;
   private JPanel detailPanel;
   private JMenuItem correctWarehouseItem;
   private JPanel warehousePanel;
   private JPopupMenu popupMenu;
   private JScrollPane scrollPane;
   private JTable detailTable;
   private JTextField warehouseField;
   private JTextField dateField;
   private JTextField revisionField;
   private JTextField voucherField;
   private JTextField typeField;
   private JTextField userField;

   public InventoryDetailCorrectionDialog(JDialog pParent, boolean pModal,
      InventoryCount pInventoryTake, boolean pCreatingNew) {
      super(pParent, pModal);

      wInventoryTake = pInventoryTake;
      wCreatingNew = pCreatingNew;

      init();
   }

   private void init() {
      buildComponents();

      // With permission 7022 the user's own warehouse becomes the fixed target for new details,
      // and edits and deletes are limited to it.
      if (Permiso.ok(7022)) {
         // limitar stock a bodega de usuario
         try {
            wWarehouse = AppContext.DataAccess.getUserWarehouse(AppContext.Session, -1);
         } catch (Exception ex) {
            UtilI.showError(this, ex);
            // On failure the rest of initialisation is skipped, including loading any revision.
            return;
         }
         warehouseField.setText(wWarehouse.name);
         wLimitedToOwnWarehouse = true;
      }

      // Row selection drives whether "corregir bodega..." is enabled, so buttons are refreshed on
      // each selection change.
      detailTable.getSelectionModel().addListSelectionListener(
         new DetailSelectionListener2(this));

      // cargar información para el vale
      voucherField.setText("" + wInventoryTake.number);

      // cargar revisión, ya sea la existente o la nueva
      if (wCreatingNew) {
         // el usuario se quiere empezar a editar los datos, debería
         // crear una nueva revisión
         startNewRevision();
      } else {
         // cargar ultima revisión para visualizarla
         loadLatestRevision();

         // cargar botones para uso de vale en revisión
         wState = VISUALIZANDO;
         refreshButtons();
      }

      // centrar ventana con respecto a pantalla
      UtilI.showWindow(this);
   }

   /**
    * Actualizar botones de acuerdo a estado
    */
   /*package*/ void refreshButtons() {
      // After a save or cancel the state is VISUALIZANDO, so a dialog opened for creating closes
      // instead of switching to browsing.
      if (wCreatingNew && wState != CREANDO) {
         setVisible(false);
         dispose();
         return;
      }

      addButton.setEnabled(wState == VISUALIZANDO);
      cancelButton.setEnabled(wState == CREANDO || wState == MODIFICANDO);
      saveButton.setEnabled(wState == CREANDO || wState == MODIFICANDO);
      warehousePanel.setVisible(wState == CREANDO || wState == MODIFICANDO);

      // Revision 0 is the first, so "<" is disabled there; ">" stops at the inventory take's last
      // revision.
      previousButton.setEnabled(wState == VISUALIZANDO && wRevision != null
         && wRevision.number > 0);
      nextButton.setEnabled(wState == VISUALIZANDO && wRevision != null
         && wRevision.number < wInventoryTake.lastRevision);

      int rowSelected = detailTable.getSelectedRow();
      correctWarehouseItem.setEnabled((wState == CREANDO ||
         wState == MODIFICANDO) && rowSelected != -1);

      // inventario toma y fecha en revision debe ser la misma 
      // o debe tener el permiso necesario
      if (wState == VISUALIZANDO
         && !Permiso.ok(504)
         && !(Permiso.ok(518) && 
            UtilFechas.esHoy(wInventoryTake.fecha))) {
         addButton.setEnabled(false);
      }

      // chequear limitación por bodega propia por parte de usuario, si
      // posee la limitación, la bodega de destino es automáticamente la suya,
      // mas no puede modificar
      if (wLimitedToOwnWarehouse) {
         // Limited users always add to their own warehouse, so the chooser stays disabled.
         warehouseButton.setEnabled(false);
      }
   }

   /**
    * Construir todos los componentes del dialog.
    */
   private void buildComponents() {
      popupMenu = new JPopupMenu();
      correctWarehouseItem = new JMenuItem();
      mainPanel = new JPanel();
      voucherLabel = new JLabel();
      voucherField = new JTextField();
      detailPanel = new JPanel();
      scrollPane = new JScrollPane();
      detailTable = new JTable();
      warehousePanel = new JPanel();
      warehouseLabel = new JLabel();
      warehouseField = new JTextField();
      warehouseButton = new JButton();
      addLabel = new JLabel();
      productButton = new JButton();
      revisionLabel = new JLabel();
      revisionField = new JTextField();
      buttonPanel = new JPanel();
      addButton = new JButton();
      saveButton = new JButton();
      cancelButton = new JButton();
      menuButton = new JButton();
      userLabel = new JLabel();
      userField = new JTextField();
      dateLabel = new JLabel();
      dateField = new JTextField();
      previousButton = new JButton();
      nextButton = new JButton();
      typeLabel = new JLabel();
      typeField = new JTextField();

      correctWarehouseItem.setText("corregir bodega...");
      correctWarehouseItem.addActionListener(this);
      popupMenu.add(correctWarehouseItem);

      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setTitle("Corrección Detalles de Toma de Inventario");
      getContentPane().setLayout(new AbsoluteLayout());

      mainPanel.setLayout(new AbsoluteLayout());

      voucherLabel.setFont(new Font("Tahoma", 1, 12));
      voucherLabel.setText("N° Vale");
      mainPanel.add(voucherLabel,
         new AbsoluteConstraints(144, 9, -1, -1));

      voucherField.setEditable(false);
      mainPanel.add(voucherField,
         new AbsoluteConstraints(144, 27, 72, -1));

      detailPanel.setBorder(BorderFactory.createTitledBorder("Detalles"));
      detailPanel.setLayout(new BorderLayout());

      // Empty placeholder model, replaced by fillDetailTable through UtilI.fillTable.
      detailTable.setModel(new DefaultTableModel(new Object[][] {},
         new String[] {}));
      detailTable.addMouseListener(this);
      detailTable.addKeyListener(this);
      scrollPane.setViewportView(detailTable);

      detailPanel.add(scrollPane, BorderLayout.CENTER);

      warehousePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

      warehouseLabel.setText("EN LA BODEGA :    ");
      warehousePanel.add(warehouseLabel);

      warehouseField.setEditable(false);
      warehouseField.setPreferredSize(new Dimension(190, 20));
      warehousePanel.add(warehouseField);

      warehouseButton.setText("...");
      warehouseButton.addActionListener(this);
      warehousePanel.add(warehouseButton);

      addLabel.setText("     AGREGAR :  ");
      warehousePanel.add(addLabel);

      productButton.setText("Producto");
      productButton.addActionListener(this);
      warehousePanel.add(productButton);

      detailPanel.add(warehousePanel, BorderLayout.SOUTH);

      mainPanel.add(detailPanel,
         new AbsoluteConstraints(9, 63, 648, 207));

      revisionLabel.setFont(new Font("Tahoma", 1, 12));
      revisionLabel.setText("N° Revisión");
      mainPanel.add(revisionLabel,
         new AbsoluteConstraints(234, 9, -1, -1));

      revisionField.setEditable(false);
      mainPanel.add(revisionField,
         new AbsoluteConstraints(234, 27, 72, -1));

      buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 1));

      addButton.setText("Agregar");
      addButton.addActionListener(this);
      buttonPanel.add(addButton);

      saveButton.setText("Guardar");
      saveButton.addActionListener(this);
      buttonPanel.add(saveButton);

      cancelButton.setText("Cancelar");
      cancelButton.addActionListener(this);
      buttonPanel.add(cancelButton);

      menuButton.setText("...");
      // The popup opens on mouse press at the pointer position, so this button uses a mouse
      // listener instead of an action listener.
      menuButton.addMouseListener(this);
      buttonPanel.add(menuButton);

      mainPanel.add(buttonPanel, new AbsoluteConstraints(108, 333, 486, 27));

      userLabel.setText("Usuario");
      mainPanel.add(userLabel,
         new AbsoluteConstraints(27, 288, -1, -1));

      userField.setEditable(false);
      mainPanel.add(userField,
         new AbsoluteConstraints(99, 288, 99, -1));

      dateLabel.setFont(new Font("Tahoma", 1, 12));
      dateLabel.setText("Fecha");
      mainPanel.add(dateLabel,
         new AbsoluteConstraints(324, 9, -1, -1));

      dateField.setEditable(false);
      mainPanel.add(dateField,
         new AbsoluteConstraints(324, 27, 90, -1));

      previousButton.setText("<");
      previousButton.addActionListener(this);
      mainPanel.add(previousButton,
         new AbsoluteConstraints(567, 27, -1, -1));

      nextButton.setText(">");
      nextButton.addActionListener(this);
      mainPanel.add(nextButton,
         new AbsoluteConstraints(612, 27, -1, -1));

      typeLabel.setFont(new Font("Tahoma", 1, 12));
      typeLabel.setText("Tipo Vale");
      mainPanel.add(typeLabel,
         new AbsoluteConstraints(18, 9, -1, -1));

      typeField.setEditable(false);
      mainPanel.add(typeField,
         new AbsoluteConstraints(18, 27, 108, -1));

      getContentPane().add(mainPanel,
         new AbsoluteConstraints(0, 0, 666, 369));

      pack();
   }

   // reacciones al actionPerformed
   public void actionPerformed(ActionEvent evt) {
      if (evt.getSource() == warehouseButton) {
         chooseWarehouse(evt);
      } else if (evt.getSource() == productButton) {
         addProduct(evt);
      } else if (evt.getSource() == addButton) {
         onAddRevision(evt);
      } else if (evt.getSource() == saveButton) {
         save(evt);
      } else if (evt.getSource() == cancelButton) {
         cancel(evt);
      } else if (evt.getSource() == previousButton) {
         previousRevision(evt);
      } else if (evt.getSource() == nextButton) {
         nextRevision(evt);
      } else if (evt.getSource() == correctWarehouseItem) {
         correctWarehouse(evt);
      }
   }

   // reacciones a las teclas
   public void keyPressed(KeyEvent evt) {
      if (evt.getSource() == detailTable) {
         deleteSelectedDetail(evt);
      }
   }

   public void keyReleased(KeyEvent evt) {
   }

   public void keyTyped(KeyEvent evt) {
   }

   // reacciones a los mouse clicks
   public void mouseClicked(MouseEvent evt) {
      if (evt.getSource() == detailTable) {
         editDetail(evt);
      }
   }

   public void mouseEntered(MouseEvent evt) {
   }

   public void mouseExited(MouseEvent evt) {
   }

   public void mousePressed(MouseEvent evt) {
      if (evt.getSource() == menuButton) {
         showPopup(evt);
      }
   }

   public void mouseReleased(MouseEvent evt) {
   }

   /**
    * Cargar todos los detalles en la tabla
    */
   private void fillDetailTable() {
      // Column 2 holds the stock quantity and is the only numeric column; "sc" shows the entry
      // count only when a detail has more than one entry.
      String[] cols = {" ", "Bodega", "Stock", "Código", "Ítem", "sc"};
   
      wTableModel = new Informe(cols);
      wTableModel.setTipoCol(2, Informe.COL_CANT);
      wTableModel.formatearCifras(new int[] {2});

      // One width per column, six in total, summing to 100.
      int[] colWidths = {6, 17, 11, 15, 45, 6};

      for (int i = 0; i < wRevision.details.size(); i++) {
         Vector row = new Vector();
         // Rows are numbered from 1, but table row i is details index i; delete, edit and
         // warehouse correction use the selected row directly as that index.
         row.add((i + 1) + ".-");

         VoucherDetail detail = (VoucherDetail) wRevision.details.get(i);
         String warehouse;
         try {
            warehouse = AppContext.DataAccess.getWarehouseName(AppContext.Session, detail.warehouseId);
         } catch (Exception ex) {
            UtilI.showError(this, ex);
            // A failed lookup stops the fill before UtilI.fillTable, so the table keeps its
            // previous model.
            return;
         }

         row.add(warehouse);
         row.add(detail.quantity);

         String productCode;
         String productName;

         try {
            productCode = AppContext.CatalogService.getProductCode(
               AppContext.Session, detail.productId);
            productName = AppContext.CatalogService.getProductName(
                  AppContext.Session, detail.productId);
         } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
         }
         row.add(productCode);
         row.add(productName);

         if (detail.entries.size() > 1) {
            row.add(Integer.valueOf(detail.entries.size()));
         } else {
            row.add("");
         }

         wTableModel.agregarFila(row);
      }

      UtilI.fillTable(detailTable, colWidths, wTableModel);
   }

   /**
    * Cargar la última revisión de la toma de inventario, si es que existe,
    * de otro modo solamente mostrar la toma de inventario vacía. Retorna
    * verdadero si es capaz de cargar una revisión.
    */
   private boolean loadLatestRevision() {
      VoucherRevision revision;

      try {
         revision = AppContext.CatalogService.getLastRevision(
            AppContext.Session, wInventoryTake.number);
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return false;
      }

      wRevision = revision;
      // The loaded revision's number becomes the upper bound for ">".
      wInventoryTake.lastRevision = revision.number;
      showRevision();
      return true;
   }

   /**
    * Cargar una revisión específica, si es encontrada visualizar, de otro modo
    * mostrar error. Retorna verdadero si es capaz de cargar revisión.
    */
   private boolean loadRevision(int pRevisionNumber) {
      VoucherRevision revision;

      try {
         revision = AppContext.CatalogService.getRevision(
            AppContext.Session, wInventoryTake.number, pRevisionNumber);
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return false;
      }

      // A missing revision number comes back as null; wRevision and the display then stay
      // unchanged.
      if (revision == null) {
         UtilI.showMessage(this, "NO EXISTE Revisión N°" + pRevisionNumber);
         return false;
      }

      wRevision = revision;
      showRevision();
      return true;
   }

   /**
    * Configurar antes de comenzar a cargar los detalles de la revisión, limpiar
    * todo campo que sea necesario, etc.
    */
   private void beginLoad() {
      UtilI.clearFields(this, true);
      fillDetailTable();
   }

   /**
    * Mostrar la revisión que ha sido cargada previamente.
    */
   private void showRevision() {
      beginLoad();

      // An id of 0 marks an empty history; the header fields are left as cleared by beginLoad.
      if (wRevision.id == 0L) {
         // historial está vacío
         return;
      }

      // Datos de cabecera
      typeField.setText("Toma de Inventario");
      voucherField.setText("" + wInventoryTake.number);
      dateField.setText("" + wRevision.date);
      revisionField.setText("N/A");
      // Revision 0 is shown as "N/A"; only numbers above 0 are displayed.
      if (wRevision.number > 0) {
         revisionField.setText("" + wRevision.number);
      }
      if (wRevision.user != null) {
         userField.setText(wRevision.user);
      }

      // Datos de detalle
      refreshDetails();
   }

   private void refreshDetails() {
      fillDetailTable();
   }

   /**
    * Guardar revisión
    */
   private void save(ActionEvent evt) {
      UtilI.commitEdits(this);

      int revisionNumber = -1;
      try {
         // The returned number replaces the locally incremented one set in startNewRevision.
         revisionNumber = AppContext.CatalogService.saveRevision(
            AppContext.Session, wRevision);
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }

      wRevision.number = revisionNumber;
      // As in showRevision, revision 0 is not written to the field.
      if (revisionNumber > 0) {
         revisionField.setText("" + revisionNumber);
      }

      // Cuando se ha guardado, se ha incrementado la última revisión
      // del inventario y debe reflejarse
      wInventoryTake.lastRevision = wRevision.number;

      // In creating-new mode this refresh closes the dialog.
      wState = VISUALIZANDO;
      refreshButtons();
   }

   /**
    * Cancelar modificación o adiciones, recargando la última revisión.
    */
   private void cancel(ActionEvent evt) {
      // cargar ultima revisión
      loadLatestRevision();

      // actualizar estado y actualizar botones
      wState = VISUALIZANDO;
      // In creating-new mode this refresh closes the dialog.
      refreshButtons();
   }

   /**
    * Borrar un detalle escuchando la tecla 'supr'. Sólo válido cuando
    * está creando o modificando, en cualquier otro caso ignorar evento.
    */
   private void deleteSelectedDetail(KeyEvent pEvt) {
      if (wState != CREANDO && wState != MODIFICANDO) {
         return;
      }

      // asegurarse que la tecla sea la supr
      if (pEvt.getKeyCode() != KeyEvent.VK_DELETE) {
         return;
      }
      int row = detailTable.getSelectedRow();
      if (row == -1) {
         return;
      }

      // si está limitado a su bodega sólo permitir borrar si se está
      // borrando aquélla bodega
      if (wLimitedToOwnWarehouse
         && ((VoucherDetail) wRevision.details.get(row)).warehouseId != wWarehouse.id) {
         // está intentando borrar un ítem que no es de su bodega
         UtilI.showWarning(this, "No se puede eliminar detalle pues ud está "
            + "limitado detalles de vales de stock de su bodega");
         return;
      }

      wRevision.removeDetail(row);
      // Rebuild so row numbers match the shifted details list again.
      fillDetailTable();

      // actualizar botones
      refreshButtons();
   }

   /**
    * Editar detalle con doble click
    */
   private void editDetail(MouseEvent pEvt) {
      if (pEvt.getClickCount() != 2) {
         return;
      }
   
      int row = detailTable.getSelectedRow();
      if (row == -1) {
         return;
      }

      VoucherDetail detail = (VoucherDetail) wRevision.details.get(row);

      // A viewing-mode double click only opens the product reference, and that dialog is not
      // modal.
      if (wState == VISUALIZANDO) {
         // mostrar referencia de producto, pues está visualizando solamente.
         // prohibido editar
         new ProductDetailDialog(this, false, detail.productId);
         return;
      } 

      // forzar a estado visualizar si usuario posee únicamente privilegios
      // por su bodega
      int state = wState;
      // A limited user gets a read-only view of details from other warehouses.
      if (wLimitedToOwnWarehouse && detail.warehouseId != wWarehouse.id) {
         // limitado y está intentando cambiar un ítem de otra
         // bodega: prohibido editar
         state = VISUALIZANDO;
      }

      // mostrar editable
      StockDetailDialog dialog = new StockDetailDialog(
         this, true, detail.copy(), state);
      if (dialog.getResult() == null) {
         // ha cancelado la modificación
         return;
      }

      // A copy again, so the revision does not share the object returned by the dialog.
      VoucherDetail modifiedDetail = (VoucherDetail) dialog.getResult().copy();

      // reemplazar
      wRevision.replaceDetail(modifiedDetail, row);
      refreshDetails();
      refreshButtons();
   }

   /**
    * Elegir una bodega. Si es usuario de bodega es solamente una.
    */
   private void chooseWarehouse(ActionEvent evt) {
      // bloquear ventana e invocar lista de bodegas.
      WarehouseSelectDialog dialog = new WarehouseSelectDialog(
         this, true);

      // A null selection means cancelled; the previous warehouse is kept.
      if (dialog.getResult() == null) {
         return;
      }

      wWarehouse = (Warehouse) dialog.getResult();
      warehouseField.setText(wWarehouse.name);
   }

   /**
    * Agregar un producto al vale. Si la toma de inventario no tiene bodega,
    * no es posible agregar el ítem. Tiene que indicar la bodega primero.
    * Si es usuario de bodega es automáticamente su bodega.
    */
   private void addProduct(ActionEvent evt) {
      // New details take the current warehouse, so one has to be chosen before a product is added.
      if (wWarehouse == null) {
         UtilI.showWarning(this, "Indique la BODEGA primero");
         warehouseButton.requestFocus();
         return;
      }

      BigDecimal stockValue = UtilI.askDecimal(this, "Cantidad", "1", 0L, true, 
         DocumentTypes.QUANTITY_FORMAT);
      // Null means the quantity prompt was cancelled and nothing is added.
      if (stockValue == null) {
         // canceló la digitación del valor
         return;
      }

      // crear detalle ya con los datos de cantidad y bodega
      VoucherDetail detail = new VoucherDetail();
      detail.quantity = stockValue;
      detail.warehouseId = wWarehouse.id;

      ProductSearchDialog searchDialog = new ProductSearchDialog(this, true);
      if (searchDialog.getSelectedProduct() == null) {
         // no se realizó consulta satisfactoriamente
         return;
      }

      Product2 product = searchDialog.getSelectedProduct();

      // antes que nada encontrar si existe un stock existente con
      // aquel producto y bodega
      if (wRevision.findStock(product.id, wWarehouse.id) != -1) {
         // el producto ya existe en el listado, en el mismo bodega
         // preguntar si desea sumar cantidades
         if (UtilI.confirm(this, "Stock de producto YA ESTÁ INDICADO para la "
            + "misma bodega. Desea sumar cantidades?")) {

            // encontrar stock donde se debe sumar
            int row = wRevision.findStock(product.id, wWarehouse.id);

            // findStock returns a zero-based index, which also selects the table row, while
            // addQuantity is given that index plus one.
            wRevision.addQuantity(row + 1, detail.quantity);

            // actualizar detalles e ir a la fila nuevamente
            refreshDetails();
            refreshButtons();

            // The table was rebuilt, so the row is looked up again before it is selected.
            row = wRevision.findStock(product.id, wWarehouse.id);
            detailTable.setRowSelectionInterval(row, row);

            return;
         } else {
            // If the user declines to sum, nothing is added and the existing row is selected.
            int row = wRevision.findStock(product.id, wWarehouse.id);
            detailTable.setRowSelectionInterval(row, row);
            return;
         }
      }

      // el stock no está repetido, crear nuevo
      detail.reference = product.reference;
      detail.productId = product.id;

      // agregar a la revisión vigente
      wRevision.addDetail(detail);
      refreshDetails();
      refreshButtons();
   }

   /**
    * Comenzar a editar una nueva revisión, para ello primero
    * crear revisión con nuevo número. Siempre está al final del historial; por
    * lo tanto es necesario sacar la última revisión y agregarle uno.
    */
   private void onAddRevision(ActionEvent evt) {
      // comenzar a editar nueva revisión
      startNewRevision();
   }

   /**
    * Ir a la revisión anterior: número de revisión actual - 1.
    */
   private void previousRevision(ActionEvent evt) {
      // cargar revisión y configurar estado
      loadRevision(wRevision.number - 1);
      // The state goes back to viewing even when loading fails and the current revision stays
      // shown.
      wState = VISUALIZANDO;

      // actualizar botones
      refreshButtons();
   }

   /**
    * Ir a la revisión siguiente: número de revisión actual + 1.
    */
   private void nextRevision(ActionEvent evt) {
      // cargar revisión y configurar estado
      loadRevision(wRevision.number + 1);
      // The state goes back to viewing even when loading fails and the current revision stays
      // shown.
      wState = VISUALIZANDO;

      // actualizar botones
      refreshButtons();
   }

   /**
    * Mostrar popup para opciones
    */
   private void showPopup(MouseEvent pEvt) {
      popupMenu.show(pEvt.getComponent(), pEvt.getX(), pEvt.getY());
   }

   /**
    * Corregir bodega de los ítems seleccionados. Puede ser múltiple selección
    * o simple.
    */
   private void correctWarehouse(ActionEvent pEvt) {
      // bloquear ventana e invocar lista de bodegas.
      WarehouseSelectDialog dialog = new WarehouseSelectDialog(
         this, true);

      if (dialog.getResult() == null) {
         return;
      }

      // corregir bodega de ítems seleccionados en la revisión
      Warehouse warehouse = (Warehouse) dialog.getResult();
      // Every selected row is corrected; the menu item is enabled only in edit states with at
      // least one row selected.
      int[] rows = detailTable.getSelectedRows();

      // si está limitado a su bodega sólo permitir corregir detalles de aquélla bodega
      for (int i = 0; wLimitedToOwnWarehouse && i < rows.length; i++) {
         if (((VoucherDetail) wRevision.details.get(rows[i])).warehouseId != wWarehouse.id) {
            UtilI.showWarning(this, "No se puede corregir detalle pues ud está "
               + "limitado detalles de vales de stock de su bodega");
            return;
         }
      }

      wRevision.setWarehouse(rows, warehouse.id);

      // recargar la tabla
      fillDetailTable();
      refreshButtons();
   }

   /**
    * Comenzar una nueva revisión. Retorna verdadero si es capaz de comenzar
    * con una nueva revisión.
    */
   private boolean startNewRevision() {
      // A new revision starts from the latest revision's details; if it can't be loaded, the state
      // is not changed.
      if (!loadLatestRevision()) {
         return false;
      }

      // The number is provisional until saveRevision returns the stored one.
      wRevision.number++;
      revisionField.setText("" + wRevision.number);

      // Limited users keep the warehouse fixed during init; everyone else starts at the default
      // warehouse.
      if (!wLimitedToOwnWarehouse) {
         wWarehouse = DocumentTypes.defaultWarehouse;
         warehouseField.setText(wWarehouse.name);
      }

      userField.setText(AppContext.Session.nick);

      wState = CREANDO;
      refreshButtons();

      return true;
   }
}
