package facturacion.cliente;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import facturacion.app.AppContext;
import facturacion.ent.Client;
import facturacion.ent.CreditNote;
import facturacion.ent.Detalle;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Impuesto;
import facturacion.ent.Invoice;
import facturacion.ent.Order;
import facturacion.ent.Price;
import facturacion.ent.PriceList;
import facturacion.ent.Product2;
import facturacion.ent.Summary;
import facturacion.ent.ValeEntrada;
import facturacion.ent.VoucherDetail;
import reutil.Util;
import reutil.UtilI;

/**
 * Dialog for editing a dispatch guide: its lines, prices, references, header and footer texts, and
 * the step-by-step save and print.
 */
public class GuideDialog extends JDialog
      implements ActionListener, ComponentListener, ItemListener,
      KeyListener, MouseListener, MouseMotionListener, WindowListener {
   private int currentStep = 0;
   private int editMode;
   private boolean changed = false;
   DispatchGuide document;
   private PriceList notaOrigen = null;
   private PriceList notaDestino = null;
   private int selectedIndex = 0;
   private DetailEditor helper;
   private boolean loading = false;
   private boolean confirmed = false;
   private CreditNote currentPayment = null;
   private Order currentItem = null;
   private Summary totals = new Summary();
   public SalesFrame owner = null;
   public OrdersFrame ordersFrame = null;
   private JProgressBar progressBar;
   private JButton sourceDocumentButton;
   private JButton resetPricesButton;
   private JButton acceptButton;
   private JMenuItem paramsMenuItem;
   private JButton selectDetailButton;
   private JButton referenceBoletaButton;
   private JButton recalculateButton;
   private JButton addByCodeButton;
   private JButton moveDownButton;
   private JButton moveUpButton;
   private JButton factorButton;
   private JButton valeEntradaButton;
   private JButton supplierImportButton;
   private JButton headerTextButton;
   private JButton footerTextButton;
   private JButton printButton;
   private JButton remainderButton;
   private JButton botonReferencia;
   private JButton closeButton;
   private JCheckBox checkBox5;
   private JCheckBox applyTaxCheck;
   private JCheckBox batchCheck;
   private JPopupMenu popupMenu2;
   private JScrollPane itemScroll;
   private JTable itemTable;
   private JTextField extraReferenceField;
   private JTextField campoCliente;
   private JTextField campoDireccion;
   private JTextField detailField;

   private void openParamsDialog(ActionEvent e) {
      UtilI.beginAction(this);

      Order values = new Order();
      values.address = this.campoDireccion.getText();
      values.clientId = document.clientId;
      values.date = new reutil.Fecha();
      values.time = new reutil.Hora();
      // Only lines of kind 0 are copied into the order.
      for (int i = 0; i < document.lines.size(); i++) {
         DocumentLine d = (DocumentLine) document.lines.get(i);
         if (d.kind == 0)
            values.addLine(d);
      }
      values.status = Order.INITIAL_STATUS;
      values.info.text = this.document.info.text;
      OrderDetailDialog2 dialog = new OrderDetailDialog2(this, true, values);
      // A null order means the dialog was cancelled, and currentItem is left unchanged.
      if (dialog.getOrder() == null)
         return;
      this.currentItem = dialog.getOrder();
   }

   private void pickSourceDocument(ActionEvent e) {
      InvoiceReferenceDialog d = new InvoiceReferenceDialog(this, true);
      // A number of 0 or below means nothing was chosen.
      if (d.getNumber() <= 0)
         return;
      this.armarObservaciones(d.getObservations());
      this.currentPayment = new CreditNote(d.getType(), d.getNumber(), d.getDate());
      // The source document and the extra reference are exclusive: setting one clears the other.
      this.detailField.setText(DocumentTypes.nameOf(this.currentPayment.type) + " "
            + this.currentPayment.number);
      this.extraReferenceField.setText("");
      this.refreshControls();
   }

   private void loadHeaderInfo(MouseEvent e) {
      try {
         this.totals.balance = AppContext.DataAccess
               .getClientTotal(AppContext.Session, document.clientId);
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }
      this.refreshTotal();
   }

   private void showPopup2(MouseEvent evt) {
      // The popup is shown only while the reference button is enabled.
      if (!this.botonReferencia.isEnabled())
         return;
      this.popupMenu2.show(evt.getComponent(), evt.getX(), evt.getY());
   }

   /**
    * Quantities are kept. Only the price, discount and total of each line are set to zero.
    */
   private void resetQuantities(ActionEvent evt) {
      for (int i = 0; i < this.document.lines.size(); i++) {
         DocumentLine line = (DocumentLine) this.document.lines.get(i);
         line.price = BigDecimal.ZERO;
         line.discountAmount = line.discount = BigDecimal.ZERO;
         line.total = BigDecimal.ZERO;
      }
      this.document.recalculate();
      this.refreshSummary();
      this.refreshControls();
   }

   /**
    * Moves forward through the steps until step 4 or until refresh() leaves the step unchanged. At
    * step 4 the document is saved, and it is printed or sent only after a confirmed save.
    */
   private void refreshUntilStable(ActionEvent e) {
      // Avanza de paso hasta llegar al último o hasta que el paso no cambie.
      while (true) {
         if (this.currentStep == 4) {
            this.saveDocument();
            this.refreshControls();
            if (!this.confirmed)
               return;
            this.printOrSend();
            return;
         }
         int step = this.currentStep;
         this.refresh();
         // Stop when the step did not advance, so the loop cannot spin forever.
         if (step == this.currentStep)
            return;
      }
   }

   private void doNothing(ActionEvent evt) {
   }

   private void selectDetail(ActionEvent evt) {
      PurchasedProductDialog dlg = new PurchasedProductDialog(this, true);
      if (dlg.getProduct() == null)
         return;

      Product2 product = dlg.getProduct();
      BigDecimal quantity = dlg.getQuantity();
      // A catalog product is added only when its kind is 0. Other kinds are ignored without a
      // message.
      if (product.id != 0) {
         if (product.kind != 0)
            return;
         this.addItemFromProduct(product, quantity);
         return;
      }
      // Si se usó ítem libre.
      if (!reutil.Permiso.ok(2205)) {
         UtilI.showMessage(this, "En el detalle indicado se utilizó ítem libre y usted no tiene permiso para hacer lo mismo.");
         return;
      }
      this.addItemFromDescription(product.description, quantity);
   }

   private void selectReferenceBoleta(ActionEvent e) {
      DocumentReferenceDialog d = new DocumentReferenceDialog(this, true);
      if (d.getNumber() <= 0)
         return;
      // If the observations are rejected, stop before the reference is replaced.
      if (!this.armarObservaciones(d.getObservations()))
         return;

      this.currentPayment = new CreditNote(d.getType(), d.getNumber(), d.getDate());
      this.extraReferenceField.setText(DocumentTypes.nameOf(this.currentPayment.type)
            + " " + this.currentPayment.number);
      this.detailField.setText("");

      this.refreshControls();
   }

   private void recalculateDetails(ActionEvent e) {
      for (int i = 0; i < this.document.lines.size(); i++) {
         DocumentLine line = (DocumentLine) this.document.lines.get(i);
         // Lines whose kind cannot carry a price are skipped.
         if (!Product2.isPriceable(line.kind))
            continue;
         if (this.batchCheck.isSelected()) {
            reutil.Informe data;
            try {
               data = AppContext.DataAccess.getLastPrices(
                     AppContext.Session, this.client.id, line.productId, this.document.priceMode);
            } catch (Exception ex) {
               UtilI.showError(this, ex);
               return;
            }
            // With no previous sale, the line keeps its current price and discount.
            if (data.size() != 0) {
               line.price = (BigDecimal) data.get(0, 0);
               line.discount = (BigDecimal) data.get(0, 1);
            }
         }

         // Only lines still at zero price get a list price. A last price found in batch mode takes
         // precedence, but a last price of zero still falls through to the list.
         if (line.price.compareTo(BigDecimal.ZERO) == 0) {
            int originListId = -1;
            if (this.notaOrigen != null)
               originListId = this.notaOrigen.id;
            try {
               Price p = AppContext.DataAccess.getPrice(
                     AppContext.Session, DocumentTypes.Defaults.store,
                     this.document.clientId, line.productId, this.notaDestino.id,
                     originListId, this.document.priceMode, line.quantity,
                     this.checkBox5.isSelected());
               line.price = p.value;
               line.discount = p.discount;
            } catch (Exception ex) {
               UtilI.showError(this, ex);
               return;
            }
         }
      }
      this.document.recalculate();
      this.refreshSummary();
      this.refreshControls();
   }

   private void addProductByCode(ActionEvent e) {
      // Normalize the code in the field itself before the lookup. An empty code does nothing.
      this.campoCliente.setText(Util.normalize(this.campoCliente
            .getText()));
      String code = this.campoCliente.getText();
      if (code.length() == 0)
         return;

      Product2 product;
      try {
         product = AppContext.CatalogService
               .findProductByCode(AppContext.Session, code);
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }
      if (product == null) {
         UtilI.showMessage(this, "NO EXISTE producto");
         return;
      }

      DocumentLine line = new DocumentLine();
      line.kind = product.kind;
      line.quantity = BigDecimal.ONE;
      // Record that the line was entered by code.
      line.addedByCode = true;
      line.description = product.description;
      line.productId = product.id;
      line.code = product.code;
      line.unit = product.unit.name;
      line.tax = new Impuesto(product.taxCode);
      // Tax-exempt document types get a line with the tax removed.
      if (DocumentTypes.isTaxExempt(this.document.documentType))
         line.tax.removeTax();
      line.basePrice = product.cost;
      int originListId = -1;
      if (this.notaOrigen != null)
         originListId = this.notaOrigen.id;
      Price p;
      try {
         p = AppContext.DataAccess.getPriceUsingLast(
               AppContext.Session, DocumentTypes.Defaults.store,
               this.document.clientId, product.id, this.notaDestino.id,
               originListId, this.document.priceMode, line.quantity,
               this.checkBox5.isSelected(), this.batchCheck.isSelected());
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }
      line.applyPrice(p);

      this.document.addLine(line);
      this.refreshSummary();
      this.campoCliente.setText("");
      this.refreshControls();
      // Clear the field and refocus it so the next code can be typed straight away.
      this.campoCliente.requestFocus();
   }

   private void moveRowDown(ActionEvent evt) {
      int selectedRow = itemTable.getSelectedRow();
      DocumentLine item = (DocumentLine) this.document.lines
            .get(selectedRow);
      this.document.lines.remove(item);
      this.document.lines.insertElementAt(item, selectedRow + 1);
      this.document.recalculate();
      this.refreshItems2();
      // The selection follows the moved line when it landed on the new row. Otherwise the
      // selection stays on the old row.
      if (this.document.lines.get(selectedRow + 1) == item)
         this.itemTable.setRowSelectionInterval(selectedRow + 1,
               selectedRow + 1);
      else
         this.itemTable.setRowSelectionInterval(selectedRow,
               selectedRow);
      this.refreshControls();
   }

   private void moveRowUp(ActionEvent evt) {
      int index = this.itemTable.getSelectedRow();
      DocumentLine item = (DocumentLine) this.document.lines
            .get(index);
      this.document.lines.remove(item);
      this.document.lines.insertElementAt(item, index - 1);
      this.document.recalculate();
      this.refreshItems2();
      // Same selection rule as moving down, one row up.
      if (this.document.lines.get(index - 1) == item)
         this.itemTable.setRowSelectionInterval(index - 1, index - 1);
      else
         this.itemTable.setRowSelectionInterval(index, index);
      this.refreshControls();
   }

   private void applyFactor(ActionEvent e) {
      BigDecimal factor = UtilI.askDecimal(this,
            "Condiderar hacer esto sólo después de agregar todos los detalles,\nya que no se conservan los valores originales, ni guardará el factor.\n\nSolamente se multiplicarán todos los valores por el factor a indicar.\n\nFactor?",
            null, 0, false, 2);
      if (factor == null)
         return;

      // Multiplies every value in place, and the originals are not kept. Applying it twice
      // compounds: 1.10 then 1.10 gives 1.21.
      this.document.multiplyBy(factor);
      this.refreshSummary();
      this.refreshControls();
   }

   private void importValeEntrada(ActionEvent evt) {
      Integer idValeEntrada = UtilI.askInteger(this,
            "N° Vale de Entrada?", null, 1);
      if (idValeEntrada == null)
         return;

      ValeEntrada valeEntrada;
      try {
         valeEntrada = AppContext.CatalogService.getEntryVoucher(
               AppContext.Session, (long) idValeEntrada.intValue());
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }
      if (valeEntrada == null) {
         UtilI.showMessage(this,
               "No hay Vale de Entrada registrado con N°" + idValeEntrada + ".");
         return;
      }

      for (int i = 0; i < valeEntrada.lines.size(); i++) {
         VoucherDetail d = (VoucherDetail) valeEntrada.lines.get(i);
         DocumentLine line = new DocumentLine();
         line.quantity = d.quantity;
         line.productId = d.productId;
         line.basePrice = line.price = d.price;
         try {
            line.code = AppContext.CatalogService
                  .getProductCode(AppContext.Session, d.productId);
            line.description = AppContext.CatalogService
                  .getProductDescription(AppContext.Session, d.productId);
            line.tax = new Impuesto(AppContext.CatalogService.getProductTax(
                  AppContext.Session, d.productId), this.document.documentType); // Porcentaje de impuesto.
         } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
         }
         if (this.applyTaxCheck.isSelected()) {
            if (line.tax.type == 0) {
               // Agregar impuesto
               line.price = line.price.multiply(new BigDecimal(100).add(this.document.tax.rate))
                     .divide(new BigDecimal(100), 6, 4);
               line.price = Util.round(line.price);
            }
         }
         this.document.addLine(line);
      }

      // Conservar solo los detalles seleccionados.
      LineSelectionDialog dlg = new LineSelectionDialog(this, true,
            this.document.copyLines());
      if ((dlg.getSelectedLines() == null) || (dlg.getSelectedLines().size() == 0))
         return;
      // The selection dialog was given every line of the document, not just the voucher lines. Any
      // line left unselected, including lines added earlier, is dropped here.
      this.document.lines.clear();
      for (int i = 0; i < dlg.getSelectedLines().size(); i++) {
         DocumentLine line = (DocumentLine) dlg.getSelectedLines().get(i);
         this.document.addLine(line);
      }

      this.recalculateTotals();
      this.refreshSummary();
      this.refreshControls();
   }

   private void importFromSupplier(ActionEvent e) {
      InvoiceSearchDialog dialog = new InvoiceSearchDialog(this, true);
      if (dialog.getNumber() == -1)
         return;
      Invoice invoice;
      try {
         invoice = AppContext.DataAccess.findSupplierDocument(
               AppContext.Session, dialog.getNumber(), dialog.getType(), dialog.getSupplier());
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }
      if (invoice == null) {
         UtilI.showMessage(this,
               "No hay "
                     + DocumentTypes
                           .supplierDocumentName(dialog.getType()) + " N°" + dialog.getNumber() + " de tal proveedor registrada.");
         return;
      }

      // Seleccionar ítems deseados antes de agregarlos.
      LineSelectionDialog dlg = new LineSelectionDialog(this, true,
            invoice.copyLines());
      if ((dlg.getSelectedLines() == null) || (dlg.getSelectedLines().size() == 0))
         return;
      java.util.Vector detalle = dlg.getSelectedLines();

      // Agregar.
      PriceSelectionDialog priceDlg = new PriceSelectionDialog(this, true);
      if (priceDlg.isCancelled())
         return; // Importación cancelada.

      for (int i = 0; i < detalle.size(); i++) {
         DocumentLine line = (DocumentLine) detalle.get(i);
         // The base price is taken from the supplier's price before any recalculation.
         line.basePrice = line.sourcePrice;
         // Clear the links so imported lines do not keep links to the supplier document.
         line.links.clear();
         Impuesto oldTax = line.tax;
         try {
            if (line.productId != 0) {
               line.code = AppContext.CatalogService
                     .getProductCode(AppContext.Session, line.productId);
               line.description = AppContext.CatalogService
                     .getProductDescription(AppContext.Session, line.productId);
               line.tax = new Impuesto(AppContext.CatalogService.getProductTax(
                     AppContext.Session, line.productId), this.document.documentType);
            }

            // Free items (product id 0) always keep the supplier's prices, because there is no
            // catalog product to price them from.
            if (priceDlg.keepSourcePrices() || line.productId == 0) {
               if (this.document.priceMode != 0 && line.tax.type != 1) {
                  // Use gross prices when the document's price mode is not 0 and the tax type is
                  // not 1. If both the tax and the rate match the supplier document, reuse its
                  // gross price as it is, so it is not rounded a second time.
                  if (oldTax.sameAs(line.tax)
                        && this.document.tax.rate.compareTo(invoice.tax.rate) == 0)
                     line.price = line.sourceGrossPrice;
                  else {
                     // Gross up by the document's tax rate at scale 6, half up (rounding mode 4).
                     // For example, 10.00 at 19 gives 10 × 119 / 100 = 11.900000 before
                     // Util.round.
                     line.price = line.price.multiply(new BigDecimal(100).add(this.document.tax.rate))
                           .divide(new BigDecimal(100), 6, 4);
                     line.price = Util.round(line.price);
                  }
               } else
                  line.price = line.sourcePrice;
            } else if (priceDlg.useCurrentPrices()) { // Precios actuales de productos.
               line.price = AppContext.CatalogService
                     .getProductPrice(AppContext.Session, line.productId);
               // Current catalog prices are grossed up only in price mode 1 and for tax type 0.
               if (this.document.priceMode == 1 && line.tax.type == 0) {
                  line.price = line.price.multiply(new BigDecimal(100).add(this.document.tax.rate))
                        .divide(new BigDecimal(100), 6, 4);
                  line.price = Util.round(line.price);
               }
            } else {
               // With neither option chosen, price from the lists, optionally using the client's
               // last prices.
               int originListId = -1;
               if (this.notaOrigen != null)
                  originListId = this.notaOrigen.id;
               Price p = AppContext.DataAccess.getPriceUsingLast(
                     AppContext.Session, DocumentTypes.Defaults.store,
                     this.document.clientId, line.productId, this.notaDestino.id,
                     originListId, this.document.priceMode, line.quantity,
                     this.checkBox5.isSelected(), this.batchCheck.isSelected());
               line.price = p.value;
               line.discount = p.discount;
            }
         } catch (Exception ex) {
            UtilI.showError(this, ex);
            return;
         }

         this.document.addLine(line);
      }

      // The adjustment is applied once, after every selected line has been added.
      if (priceDlg.getAdjustment() != null) {
         BigDecimal v = priceDlg.getAdjustment();
         this.document.applyAdjustment(v);
      }

      this.refreshSummary();
      this.refreshControls();
   }

   private void editHeaderText(ActionEvent evt) {
      String text = this.document.headerText;
      reutil.TextEditor te = new reutil.TextEditor(this, true, "Texto al inicio de detalles", text,
            this.editMode, false);
      if (te.getText() == null)
         return;
      this.document.headerText = te.getText();
      this.refreshItems2();
      this.refreshControls();
   }

   private void editFooterText(ActionEvent evt) {
      String text = this.document.footerText;
      // An empty footer is opened in the editor as "//". Accepting it unchanged stores "//".
      if (text.length() == 0)
         text = "//";
      reutil.TextEditor te = new reutil.TextEditor(this, true, "Texto al final de detalles", text,
            this.editMode, false);
      if (te.getText() == null)
         return;
      this.document.footerText = te.getText();
      this.refreshItems2();
      // The footer is the last text, so scroll to the end to show it.
      UtilI.scrollToEnd(this.itemScroll);
      this.refreshControls();

   }

   private void openPrintDialog(ActionEvent evt) {
      PackingListReport print = new PackingListReport(this, null);
      print.setGuide(this.document);
      print.print();
   }

   private void addRemainderDetail(ActionEvent evt) {
      ProductPickerDialog d = new ProductPickerDialog(this, true);
      if (d.getProduct() == null)
         return;

      Product2 product = d.getProduct();
      java.util.Vector resto;
      try {
         resto = AppContext.DataAccess.getRemainders(AppContext.Session,
               product.id);
      } catch (Exception ex) {
         UtilI.showError(this, ex);
         return;
      }
      if (resto.size() == 0) {
         UtilI.showMessage(this, "No tiene resto.");
         return;
      }
      // Sum the open remainders, for example 3 + 2.5 = 5.5. The sum is offered as the default
      // quantity.
      BigDecimal maxQuantity = BigDecimal.ZERO;
      for (int i = 0; i < resto.size(); i++)
         maxQuantity = maxQuantity.add(((Detalle) resto.get(i)).quantity);
      BigDecimal quantity = UtilI.askDecimal(this, "Cantidad",
            maxQuantity,
            0,
            false,
            DocumentTypes.QUANTITY_DECIMALS);
      if (quantity == null)
         return;
      // The quantity may not exceed the sum of all remainders for the product.
      if (quantity.compareTo(maxQuantity) > 0) {
         UtilI.showMessage(this,
               "Ha indicado más que el saldo. No se puede agregar detalle.");
         return;
      }

      DocumentLine line = new DocumentLine();
      line.quantity = quantity;
      line.productId = product.id;
      line.sources = new java.util.Vector();
      Detalle remainder = new Detalle();
      // Mark the line's source as a remainder rather than a document.
      remainder.source = DocumentTypes.REMAINDER_SOURCE;
      line.sources.add(remainder);
      line.code = product.code;
      line.unit = product.unit.name;
      line.description = product.description;

      // Obtener precio.
      if (this.document.mode == DispatchGuide.MODE_PRICED) {
         if (this.batchCheck.isSelected()) {
            reutil.Informe data;
            try {
               data = AppContext.DataAccess.getLastPrices(
                     AppContext.Session, this.client.id, product.id,
                     this.document.priceMode);
            } catch (Exception ex) {
               UtilI.showError(this, ex);
               return;
            }
            if (data.size() != 0) {
               line.price = (BigDecimal) data.get(0, 0);
               // The discount column can come back as a String. In that case the line's discount
               // is left unchanged.
               if (!(data.get(0, 1) instanceof String))
                  line.discount = (BigDecimal) data.get(0, 1);
            }
         }
         if (line.price.compareTo(BigDecimal.ZERO) == 0) {
            int originListId = -1;
            if (this.notaOrigen != null)
               originListId = this.notaOrigen.id;
            Price p;
            try {
               p = AppContext.DataAccess.getPrice(
                     AppContext.Session, DocumentTypes.Defaults.store,
                     this.document.clientId, product.id, this.notaDestino.id,
                     originListId, this.document.priceMode, line.quantity,
                     this.checkBox5.isSelected());
            } catch (Exception ex) {
               UtilI.showError(this, ex);
               return;
            }
            // A null price leaves the line unpriced.
            if (p != null)
               line.applyPrice(p);
         }
      }
      line.tax = new Impuesto(product.taxCode);

      this.document.addLine(line);

      this.refreshSummary();

      UtilI.scrollToEnd(this.itemScroll);
      this.refreshControls();
   }

   /**
    * A blank client by default. Its id is what the last-price lookups use.
    */
   private Client client = new Client();
}
